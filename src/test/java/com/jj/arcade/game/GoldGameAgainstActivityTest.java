/*
 * Drives GoldGameAgainstActivity under Robolectric. start() sends a Dart call that makes
 * MainActivity launch the game, then builds the game from the intent MainActivity started. Native
 * engine callbacks are raised with ShadowJNIUtil.fire, and the engine commands the game issues are
 * read back with getCommands. OCR, payout and upload traffic goes to StandInServers, which returns
 * replies queued per path and records each request. Messages the game sends back to Dart are read
 * from DartSide.received(). Timed steps either advance the main looper's clock or poll with await.
 */
package com.jj.arcade.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.jj.arcade.MainActivity;
import com.jj.arcade.stubs.servers.StandInServers;
import com.jj.arcade.stubs.shadows.ShadowJNIUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.DartSide;

@RunWith(RobolectricTestRunner.class)
public class GoldGameAgainstActivityTest {
    /**
     * Set by start(); tests read the game's views through it.
     */
    private GoldGameAgainstActivity game;

    @Before
    public void setUp() throws Exception {
        // Reset runs after start so that queued replies and recorded requests from an earlier test
        // are cleared. MainActivity's flags are static and would otherwise carry over between
        // tests in the same JVM.
        StandInServers.start();
        StandInServers.reset();
        ShadowJNIUtil.reset();
        DartSide.reset();
        MainActivity.isStart = false;
        MainActivity.isGameStart = false;
    }

    /**
     * isSave is passed to Dart unchanged. When load is true, a loadSave call for folder /saves/7
     * and file old.sav comes first; the coins test later sees that pair in a load-state command.
     */
    private void start(int isSave, boolean load) {
        Robolectric.buildActivity(MainActivity.class).setup();
        if (load) {
            DartSide.callApp("com.jj.arcade", "loadSave", Map.of("filePath", "/saves/7", "fileName", "old.sav"));
        }
        // Map.of takes at most ten pairs, so the sixteen arguments are built in two maps. The
        // HashMap wrapper is what allows putAll.
        Map<String, Object> args = new HashMap<>(Map.of("gameId", "7", "isVip", false, "userId", "2",
                "gameName", "kof97", "scoreCount", 3, "token", "token-of-dart", "isSave", isSave,
                "inCoinSpeed", 4, "startDelay", 100, "contentName", "kof97.zip"));
        args.putAll(Map.of("xRate", "0.1", "yRate", "0.2", "widthRate", "0.3", "heightRate", "0.1",
                "contentPath", "kof97", "coreName", "fbneo.so"));
        DartSide.callApp("com.jj.arcade", "startGoldGameAgainstActivity", args);
        // The intent MainActivity started in answer to the Dart call carries the extras the game
        // reads on creation.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        game = Robolectric.buildActivity(GoldGameAgainstActivity.class, intent).setup().get();
    }

    /**
     * Background work such as HTTP posts its results to the main thread. Each of the up to 100
     * rounds therefore runs pending main-looper tasks and then sleeps 50 ms, about 5 s in all. The
     * final assert fails the test if the condition never became true.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the arguments of the first matching message on channel "com.jj.arcade", so a later
     * repeat of the same method is ignored; returns null when there is none.
     */
    private static Map<?, ?> dart(String method) {
        for (DartSide.Message m : DartSide.received()) {
            if (m.channel.equals("com.jj.arcade") && m.method.equals(method)) {
                return (Map<?, ?>) m.arguments;
            }
        }
        return null;
    }

    /**
     * Matches by prefix because commands end in file paths or generated names that a test cannot
     * predict exactly.
     */
    private static boolean sent(String prefix) {
        return ShadowJNIUtil.getCommands().stream().anyMatch(c -> c.startsWith(prefix));
    }

    /** Code 111: a screenshot, which the OCR service reads as the given texts (null: none). */
    private void cashOut(String text) throws Exception {
        ShadowJNIUtil.fire("updateInputInfo", "111:1");
        if (text != null) {
            // The reply is queued before the take status fires, because the OCR request is only
            // made after that status. text is spliced in as one or more JSON objects inside the
            // nested results array.
            StandInServers.reply("/predict/ocr_system", 200, "{\"results\":[[" + text + "]]}");
        }
        ShadowJNIUtil.fire("updateTakeStatus", "1:tmp.jpg");
    }

    /** Pays out 120 with a save, and waits the 120 * 10 + 2000 ms until the screen is re-checked. */
    private void payOutWithSave() throws Exception {
        start(1, false);
        cashOut("{\"text\":\"120\",\"confidence\":0.9}");
        await(() -> dart("GoldGamesStandAloneResultCallBack") != null);
        ShadowLooper.idleMainLooper(3200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void coinsAreInsertedAndTheChosenSaveLoaded() {
        // Loads a save, then signals that loading and content setup are done.
        start(1, true);
        ShadowJNIUtil.fire("updateLoadStatus", "");
        ShadowJNIUtil.fire("contentInited", "");
        // The last three numbers of the key press match scoreCount 3, inCoinSpeed 4 and startDelay
        // 100 from start's arguments.
        assertEquals(List.of("simKeyPress 53 3 4 100"), ShadowJNIUtil.getCommands());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // After 500 ms the game resets (CmdType 1, with no path or file) and then loads state
        // (CmdType 3) from the folder and file named by loadSave; a slash has been appended to the
        // folder.
        assertEquals(List.of("simKeyPress 53 3 4 100", "sendCMD 1 null null", "sendCMD 3 /saves/7/ old.sav"),
                ShadowJNIUtil.getCommands());
    }

    @Test
    public void theMostConfidentNumberIsPaidOut() throws Exception {
        start(0, false);
        // 120 has the highest confidence, 0.98 against 0.5 and 0.6, so it wins although it is not
        // listed first.
        cashOut("{\"text\":\"80\",\"confidence\":0.5},{\"text\":\"120\",\"confidence\":0.98},"
                + "{\"text\":\"95\",\"confidence\":0.6}");
        await(() -> dart("GoldGamesStandAloneResultCallBack") != null);
        Map<?, ?> result = dart("GoldGamesStandAloneResultCallBack");
        assertEquals(120, result.get("payNumber"));
        // power arrives as a string; here 120 pays out as power 12.0.
        assertEquals(12.0, Double.parseDouble((String) result.get("power")), 0);
        StandInServers.Request payout = StandInServers.requests().stream()
                .filter(r -> r.path.contains("/goldProductionModule/")).findFirst().get();
        // The last path segment of the payout request must come back as "url" inside the decrypted
        // body. payType is 4, and identify is the token from the Dart arguments.
        String id = payout.path.substring(payout.path.lastIndexOf('/') + 1);
        assertEquals("{\"payType\":4,\"payNumber\":120,\"identify\":\"token-of-dart\",\"url\":\"" + id + "\"}",
                payout.decrypted);
        assertTrue(game.exitGameDialog.tvExit.getText().toString().startsWith("退分中，正在检测分数"));
        await(() -> sent("stopEmu"));
    }

    @Test
    public void noNumberToastsAndNetworkFailuresAreRetriedTenTimes() throws Exception {
        start(0, false);
        // With no reply queued, the OCR answer holds no number, so the game shows a toast instead
        // of paying out.
        cashOut(null);
        await(() -> "请在押注界面退分".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Eleven failing replies: one for the first submission and one for each of the ten
        // retries.
        for (int i = 0; i < 11; i++) {
            StandInServers.reply("/predict/ocr_system", 0, "");
        }
        cashOut(null);
        for (int n = 1; n <= 10; n++) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            // Each failure opens a new dialog, so the test waits until the latest dialog is a
            // different object from before.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("请确保网络畅通后再次提交，[" + n + "/10]", shadowOf(dialog).getMessage().toString());
            // The positive button submits again and uses up the next queued failure.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        await(() -> "多次提交失败，本局退分失败。".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sent("stopEmu"));
        // Twelve OCR requests: one from the first cash-out plus eleven from the second (first try
        // and ten retries).
        assertEquals(12, StandInServers.requests().stream().filter(r -> r.server.equals("ocr")).count());
    }

    @Test
    public void aSaveIsZippedUploadedAndReportedThenTheGameStops() throws Exception {
        payOutWithSave();
        assertTrue(game.exitGameDialog.isShowing());
        cashOut(null);
        // Because isSave was 1, the re-check finds no number and saves state (CmdType 2). The file
        // name starts with gameId 7 and userId 2.
        await(() -> sent("sendCMD 2"));
        File saves = new File(game.getExternalFilesDir(null), "saves/7");
        assertTrue(sent("sendCMD 2 " + saves + "/ 7_2_"));
        // Reporting the save as done makes the game zip it, upload it and tell Dart the URL.
        ShadowJNIUtil.fire("updateSaveStatus", "1");
        await(() -> dart("saveUpload") != null);
        String url = (String) dart("saveUpload").get("saveUrl");
        assertTrue(url.matches("https://rxjj-screenshot.oss-cn-shanghai.aliyuncs.com/7/2/\\d+\\.zip"));
        // "PK" is the signature that starts every zip archive, so the uploaded object is a zip.
        assertEquals("PK", new String(StandInServers.object(url.substring(url.indexOf("/7/"))), 0, 2));
        await(() -> sent("stopEmu"));
        // The save folder is emptied once the upload finishes.
        assertEquals(0, saves.list().length);
    }

    @Test
    public void aFailedSaveUploadStopsTheGame() throws Exception {
        payOutWithSave();
        // A re-check that reads 0 also leads to a save, like a screen with no number.
        cashOut("{\"text\":\"0\",\"confidence\":0.9}");
        await(() -> sent("sendCMD 2"));
        // A 403 for the upload path makes the upload fail.
        StandInServers.reply("/7/2/", 403, "");
        ShadowJNIUtil.fire("updateSaveStatus", "1");
        await(() -> sent("stopEmu"));
        // Runs any posted task before checking that Dart never received saveUpload.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dart("saveUpload"));
    }

    @Test
    public void aScoreStillShownWhenRecheckingStopsWithoutSaving() throws Exception {
        payOutWithSave();
        // The re-check still reads 120, so the game stops without saving state.
        cashOut("{\"text\":\"120\",\"confidence\":0.9}");
        await(() -> sent("stopEmu"));
        assertFalse(sent("sendCMD 2"));
    }

    @Test
    public void screenshotsAreUploadedUnderTheUserAndStartTime() throws Exception {
        start(0, false);
        // After updateTakePerformance, the first screenshot is taken 20 s later, at scale 0.15,
        // into tmp/game0.jpg.
        ShadowJNIUtil.fire("updateTakePerformance", "");
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        File shot = new File(game.getExternalFilesDir(null), "tmp/game0.jpg");
        assertTrue(sent("takeScreenShotScale " + shot + " 0.15 true"));
        byte[] image = Files.readAllBytes(shot.toPath());
        // Status 2 marks a screenshot to upload. It is sent by PUT under userId 2 and a number,
        // and the local file is deleted afterwards.
        ShadowJNIUtil.fire("updateTakeStatus", "2:" + shot);
        await(() -> !shot.exists());
        StandInServers.Request put = StandInServers.requests().stream().filter(r -> r.method.equals("PUT")).findFirst().get();
        assertTrue(put.path.matches("/2/\\d+/game0\\.jpg"));
        assertArrayEquals(image, put.body);
        // The next shot, game1, is due 60 s of looper time after the first: it is absent at 59 s
        // and present at 60 s.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(sent("takeScreenShotScale " + shot.getParent() + "/game1.jpg"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(sent("takeScreenShotScale " + shot.getParent() + "/game1.jpg"));
    }

    @Test
    public void overlayAndInputInfoReachDart() {
        start(0, false);
        ShadowJNIUtil.fire("updateOverlay", "overlay-keys");
        ShadowJNIUtil.fire("updateInputInfo", "3:1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("keyConfig", "overlay-keys", "gameId", "7"), dart("keyConfig"));
        // The room key is built from gameId 7 and a room that this test never set, so it reads
        // null.
        assertEquals("game_7_room_null", dart("updateInputInfo").get("roomKeyValue"));
    }
}
