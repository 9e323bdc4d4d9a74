/*
 * Drives MainActivity from the Dart side through DartSide.callApp on its channel. Checks the
 * activities it starts and their extras, the engine config file it writes, its toasts, and the
 * messages it sends back to Dart. Each test starts from reset servers, JNI shadow, Dart log and
 * static flags, then builds a fresh MainActivity. call() runs the main looper until idle, so
 * posted work finishes before the next started activity is read.
 */
package com.jj.arcade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jj.arcade.game.GameAgainstActivity;
import com.jj.arcade.game.GoldGameAgainstActivity;
import com.jj.arcade.stubs.servers.StandInServers;
import com.jj.arcade.stubs.shadows.ShadowJNIUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.zallalio.fbagame.util.UserPreferences;

import io.flutter.plugin.common.DartSide;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Room with gamers 7 and 8, used by room(). Its roomKeyValue is the key that the room-bound
     * messages to Dart are expected to carry.
     */
    private static final String ROOM = "{\"roomId\":5,\"roomKeyValue\":\"game_12_room_5\",\"gamers\":"
            + "[{\"userId\":7,\"nickName\":\"Me\"},{\"userId\":8,\"nickName\":\"Ann\"}]}";
    private ActivityController<MainActivity> main;
    private MainActivity app;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        StandInServers.reset();
        ShadowJNIUtil.reset();
        DartSide.reset();
        // These statics outlive any activity instance, so they are cleared here; otherwise an
        // earlier test's game would change this one.
        MainActivity.isStart = MainActivity.isGameStart = false;
        GameAgainstActivity.Companion.setPower(0);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        app = main.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a map from alternating keys and values; an odd count throws on the last key.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * Baseline arguments for a solo game. Extra pairs are applied afterwards, so game("power", 0)
     * overrides the power of 3.
     */
    private static Map<String, Object> game(Object... extra) {
        Map<String, Object> args = map("gameId", "12", "power", 3, "isVip", false, "contentPath", "kof",
                "contentName", "kof97.zip", "coreName", "fbneo.so", "userId", "7", "gameName", "KOF 97",
                "newbaoname", "kof97", "keyConfig", 2);
        args.putAll(map(extra));
        return args;
    }

    /**
     * Adds the room fields to a game. netType and position decide which netplay keys the tests
     * expect in the config.
     */
    private static Map<String, Object> room(int netType, int position) {
        return game("roomId", "5", "position", position, "netType", netType, "ipAddress", "host.example",
                "port", 55435, "roomInfo", ROOM);
    }

    /**
     * Returns the activity MainActivity started, or null if it started none. Robolectric removes
     * it from the queue once it has been read.
     */
    private Intent call(String method, Object arguments) {
        DartSide.callApp(MainActivity.CHANNEL, method, arguments);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent start(Map<String, Object> arguments) {
        return call("startGameAgainstActivity", arguments);
    }

    /**
     * Arguments of each message MainActivity sent to Dart on its channel under this method, oldest
     * first.
     */
    private static List<Object> dart(String method) {
        return DartSide.received().stream().filter(m -> m.channel.equals(MainActivity.CHANNEL)
                && m.method.equals(method)).map(m -> m.arguments).collect(Collectors.toList());
    }

    /**
     * Joins the extras with spaces; a missing extra shows as "null" through String.valueOf.
     */
    private static String extras(Intent intent, String... keys) {
        return Stream.of(keys).map(k -> String.valueOf(intent.getExtras().get(k))).collect(Collectors.joining(" "));
    }

    /**
     * Each pair must appear as a whole key = "value" line, the form that ConfigFile.write
     * produces. Numbers and booleans are matched by their string form, so 0.7 must appear as
     * "0.7".
     */
    private void assertConfig(Object... pairs) throws Exception {
        String config = new String(Files.readAllBytes(Paths.get(UserPreferences.getDefaultConfigPath(app))));
        for (int i = 0; i < pairs.length; i += 2) {
            String line = pairs[i] + " = \"" + pairs[i + 1] + "\"\n";
            assertTrue(line, config.contains(line));
        }
    }

    private static String toast() {
        // Reads the text from the custom toast layout's tv_toast view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void startGameAloneWritesLocalKeysAndStartsTheGame() throws Exception {
        Intent intent = start(game());
        String dir = app.getExternalFilesDir(null).getPath() + "/kof";
        assertEquals(GameAgainstActivity.class.getName(), intent.getComponent().getClassName());
        // The ROM, overlay and cheat paths are expected under the external files dir plus
        // contentPath "kof". The core is expected in the cores folder beside the app's files dir.
        assertEquals(String.join(" ", dir + "/rom/kof97.zip", app.getFilesDir().getParent() + "/cores/fbneo.so",
                dir + "/conf/overlays/gamepads/flat/retropad.cfg", dir + "/conf/cheat/default.cht",
                UserPreferences.getDefaultConfigPath(app), "12 3 7 false"), extras(intent, "ROM", "LIBRETRO",
                "OVERLAY_PATH", "CHEATS_PATH", "CONFIGFILE", "gameId", "power", "userId", "isVip"));
        // overlay_index is expected to equal keyConfig 2, and resolution_fullwidth the display
        // width in pixels.
        assertConfig("netplay_enabled", false, "overlay_index", 2, "input_overlay_opacity", 0.7,
                "resolution_fullwidth", app.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void netGameKeysFollowNetTypeAndPositionAndStayForLaterLaunches() throws Exception {
        // netType 1 at position 2 is expected to make this launch a client that requests device
        // p2.
        Intent intent = start(room(1, 2));
        assertEquals("5 2 1 " + ROOM, extras(intent, "roomId", "position", "netplayType", "roomInfo"));
        assertConfig("netplay_enabled", true, "netplay_ip_address", "host.example",
                "netplay_ip_port", 55435, "net_is_client", true, "netplay_request_device_p2", true);
        // A solo launch turns netplay off but leaves net_is_client as the last room launch set it.
        // The config file is reloaded on each launch, so untouched keys carry over.
        start(game());
        assertConfig("netplay_enabled", false, "net_is_client", true);
        // netType 0 is expected to host. Position 1 requests p1 and turns the earlier p2 request
        // back off.
        start(room(0, 1));
        assertConfig("net_is_client", false, "netplay_request_device_p1", true, "netplay_request_device_p2", false);
        // netType 10 is expected to join as a spectating client, and position 0 clears the p1
        // request.
        start(room(10, 0));
        assertConfig("net_is_client", true, "netplay_start_as_spectator", true, "netplay_request_device_p1", false);
        // netType 2 is expected to be a client that does not spectate.
        start(room(2, 3));
        assertConfig("net_is_client", true, "netplay_start_as_spectator", false);
        // Position 4 is expected to request p4 and clear p1.
        start(room(5, 4));
        assertConfig("net_is_client", true, "netplay_request_device_p4", true, "netplay_request_device_p1", false);
    }

    @Test
    public void staminaRefusesNonVipPlayersWithoutPower() {
        // A non-VIP player with power 0 is expected to be refused: no activity starts, a toast
        // shows, and one powerInsufficient message with null arguments goes to Dart.
        assertNull(start(game("power", 0)));
        assertEquals("体力不足", toast());
        assertEquals(Collections.singletonList(null), dart("powerInsufficient"));
        // Stopping MainActivity is expected to report onStop, after the onStart sent during setup.
        main.pause().stop();
        idle();
        assertEquals(Arrays.asList("onStart", "onStop"), dart("AppLifecycleState"));
        // For gameId 10001, power -1 is refused but power 0 starts the game. A VIP starts even
        // with power 0.
        assertNull(start(game("gameId", "10001", "power", -1)));
        assertNotNull(start(game("gameId", "10001", "power", 0)));
        assertNotNull(start(game("power", 0, "isVip", true)));
        // Only the two refusals, power 0 on game 12 and power -1 on game 10001, are expected to
        // send powerInsufficient.
        assertEquals(2, dart("powerInsufficient").size());
    }

    @Test
    public void goldGameStartsWithCoinKeysRatesAndTheSave() throws Exception {
        // loadSave comes first, so the next gold launch carries that save's name and path with
        // isLoad true.
        call("loadSave", map("filePath", "/saves/12", "fileName", "s1.state"));
        Map<String, Object> arguments = game("xRate", "0.25", "yRate", "0.5", "widthRate", "0.1",
                "heightRate", "0.2", "scoreCount", 4, "inCoinSpeed", 6, "startDelay", 300, "isSave", 1, "token", "tk");
        Intent intent = call("startGoldGameAgainstActivity", arguments);
        assertEquals(GoldGameAgainstActivity.class.getName(), intent.getComponent().getClassName());
        // The token argument is expected to arrive as the identify extra. The rates and counts are
        // passed through unchanged.
        assertEquals("0.25 0.5 0.1 0.2 tk 4 6 300 1 s1.state /saves/12 true", extras(intent, "xRate", "yRate",
                "widthRate", "heightRate", "identify", "scoreCount", "inCoinSpeed", "startDelay", "isSave",
                "fileName", "filePath", "isLoad"));
        // The expected count, delay and skipped values come from scoreCount 4, inCoinSpeed 6 and
        // startDelay 300.
        assertConfig("input_sim_virtual_key", 53, "input_sim_virtual_key_count", 4,
                "input_sim_virtual_key_delay", 6, "input_sim_virtual_key_skipped", 300);
        // A second launch without a new loadSave is expected to leave out isLoad.
        assertFalse(call("startGoldGameAgainstActivity", arguments).hasExtra("isLoad"));
    }

    private static int windows(GameAgainstActivity game) {
        // Counts the views added through the game's window manager. A received emoji is expected
        // to add one.
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews().size();
    }

    @Test
    public void dartCallsReachTheRunningVersusGameOnlyForItsRoom() {
        Intent intent = start(room(0, 1));
        // The game is built from the intent MainActivity started, so it runs in room 5.
        GameAgainstActivity game = Robolectric.buildActivity(GameAgainstActivity.class, intent).setup().get();
        call("powerUpdate", map("power", 9));
        assertEquals(9, GameAgainstActivity.Companion.getPower());
        // A join for room_6 does not match the running room and is expected to be ignored, with no
        // toast.
        call("joinGameInfoMessage", map("nickname", "Ann", "otherUserId", "8",
                "serverUpdateRoom", ROOM.replace("room_5", "room_6")));
        assertNull(ShadowToast.getLatestToast());
        call("joinGameInfoMessage", map("nickname", "Ann", "otherUserId", "8", "serverUpdateRoom", ROOM));
        assertEquals("Ann加入战斗", toast());
        // Position 1 from room(0, 1) is expected to seat the user as 1 and the other player as 2.
        assertEquals("1 2", game.getUserNumType() + " " + game.getOtherUserNumType());
        int windows = windows(game);
        call("receiveEmoji", map("contentKey", "ic_face_3"));
        assertEquals(windows + 1, windows(game));
        call("initBugly", map());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }

    @Test
    public void gameBroadcastsReachDartWithTheirFields() {
        // room(1, 2) gives the game room game_12_room_5 and userNumType 2. Each room-bound message
        // below is expected to carry both.
        Robolectric.buildActivity(GameAgainstActivity.class, start(room(1, 2))).setup();
        String room = "game_12_room_5";
        // Each fire imitates an engine callback with a colon-separated payload.
        ShadowJNIUtil.fire("updateInputInfo", "3:0");
        ShadowJNIUtil.fire("updateHostRoom", "1:0:host.example:55436");
        ShadowJNIUtil.fire("updateOverlay", "3");
        ShadowJNIUtil.fire("updateNetStatus", "0:lost");
        idle();
        send("onResult", new Intent().putExtra("onResult", true));
        send("onStandAloneResult", new Intent());
        send("sendEmoji", new Intent().putExtra("otherUserId", "8").putExtra("contentKey", "ic_talk_2"));
        send("saveUpload", new Intent().putExtra("saveUrl", "s.zip"));
        send("GoldGamesStandAloneResultCallBack", new Intent().putExtra("payNumber", 120).putExtra("power", "12"));
        // Expected first arguments per method, in order. For example, "1:0:host.example:55436"
        // yields ipAddress and port from its last two fields, and onResult true becomes win 1,
        // lose 0.
        assertEquals(Arrays.asList(map("headType", "1", "userNumType", 2, "roomKeyValue", room),
                map("ipAddress", "host.example", "port", "55436", "userId", "7", "roomKeyValue", room),
                map("keyConfig", "3", "gameId", "12"),
                map("gameType", "0", "userNumType", 2, "roomKeyValue", room),
                map("roomKeyValue", room, "userNumType", 2),
                map("gameId", "12", "userId", "7", "win", 1, "lose", 0),
                map("gameId", "12", "userId", "7"),
                map("otherUserId", "8", "contentKey", "ic_talk_2"),
                map("gameId", "12", "gameName", "KOF 97", "image", null, "saveUrl", "s.zip"),
                map("token", null, "payNumber", 120, "gameID", "12", "gameName", "KOF 97", "power", "12")),
                Stream.of("updateInputInfo", "updateHostRoom", "keyConfig", "updateNetStatus", "exitInfoRoom",
                        "gamesResultCallBack", "gamesStandAloneResultCallBack", "sendEmoji", "saveUpload",
                        "GoldGamesStandAloneResultCallBack").map(m -> dart(m).get(0)).collect(Collectors.toList()));
    }

    /** Broadcasts to MainActivity what a game activity sends, with the extras given. */
    private void send(String what, Intent extras) {
        // setPackage keeps delivery inside this app. The CHANNEL extra names the event that
        // MainActivity is expected to act on.
        app.sendBroadcast(extras.setAction(MainActivity.CHANNEL).setPackage(app.getPackageName())
                .putExtra(MainActivity.CHANNEL, what));
        idle();
    }

    @Test
    public void leavingAndComingBackReachesDartFromMainActivityAndFromTheGame() {
        main.pause().stop();
        idle();
        // Coming back to the foreground adds one more onStart.
        main.restart().resume();
        idle();
        assertEquals(Arrays.asList("onStart", "onStop", "onStart"), dart("AppLifecycleState"));
        Intent intent = start(game());
        main.pause().stop();
        // The game launches while MainActivity is stopped. Its own stop and restart are expected
        // to reach Dart too, giving five events in all.
        ActivityController<?> game = Robolectric.buildActivity(GameAgainstActivity.class, intent).setup();
        idle();
        game.pause().stop();
        idle();
        game.restart().resume();
        idle();
        assertEquals(Arrays.asList("onStart", "onStop", "onStart", "onStop", "onStart"), dart("AppLifecycleState"));
    }

    @Test
    public void mainActivityBringsARunningGameBack() {
        // A running process named com.jj.arcade:game should make a new MainActivity reopen
        // GameAgainstActivity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo("com.jj.arcade:game", 2, null)));
        // Cleared first, so the final check sees only what the second MainActivity sent, which is
        // expected to be no lifecycle events.
        DartSide.clearReceived();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(GameAgainstActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, dart("AppLifecycleState").size());
    }
}
