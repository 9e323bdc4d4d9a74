// Stand-in for the emulator engine's native library behind com.zallalio.fbagame.util.JNIUtil,
// as a Robolectric shadow. It holds the game's memory values that getResult reads, the callback
// the app subscribed (fire delivers an engine event to it), whether the engine is initialised,
// and every command the app sends, as a readable line. Screenshots are written as small JPEG
// files and save states as files of the memory values, where the app reads them; a load state
// reads such a file back. Stopping the engine finishes the running game activity.
package com.jj.arcade.stubs.shadows;

import com.jj.arcade.retroactivity.CmdType;
import com.jj.arcade.retroactivity.RetroActivityCommon;
import com.zallalio.fbagame.util.JNIUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIUtil.class)
public class ShadowJNIUtil {
    private static final Map<Integer, Integer> memory = new ConcurrentHashMap<>();
    private static final List<String> commands = new CopyOnWriteArrayList<>();
    private static volatile JNIUtil.JniCallBack callback;
    private static volatile boolean initialized;
    private static volatile Consumer<String> commandListener;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void simKeyPress(int key, int count, int delay, int skipped) {
        command("simKeyPress " + key + " " + count + " " + delay + " " + skipped);
    }

    @Implementation
    protected static void takeScreenShot(String path, float xRate, float yRate, float widthRate, float heightRate) {
        command("takeScreenShot " + path + " " + xRate + " " + yRate + " " + widthRate + " " + heightRate);
        writeJpeg(path);
    }

    @Implementation
    protected static void takeScreenShotScale(String path, float scale, boolean isV, float xRate,
                                              float yRate, float widthRate, float heightRate) {
        command("takeScreenShotScale " + path + " " + scale + " " + isV + " " + xRate + " " + yRate
                + " " + widthRate + " " + heightRate);
        writeJpeg(path);
    }

    @Implementation
    protected static void stopEmu() {
        command("stopEmu");
        RetroActivityCommon game = RetroActivityCommon.getRunning();
        if (game != null) {
            game.runOnUiThread(game::finish);
        }
    }

    @Implementation
    protected static int getResult(int type) {
        return memory.getOrDefault(type, 0);
    }

    @Implementation
    protected static void sendCMD(int id, String cmd, String arg) {
        command("sendCMD " + id + " " + cmd + " " + arg);
        try {
            if (id == CmdType.CMD_EVENT_SAVE_STATE) {
                File file = new File(cmd, arg);
                file.getAbsoluteFile().getParentFile().mkdirs();
                StringBuilder state = new StringBuilder();
                memory.forEach((type, value) -> state.append(type).append('=').append(value).append('\n'));
                Files.write(file.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
            } else if (id == CmdType.CMD_EVENT_LOAD_STATE && new File(cmd, arg).isFile()) {
                for (String line : Files.readAllLines(new File(cmd, arg).toPath(), StandardCharsets.UTF_8)) {
                    String[] pair = line.split("=");
                    if (pair.length == 2 && pair[0].matches("\\d+") && pair[1].matches("-?\\d+")) {
                        memory.put(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static void setNetworkConfig(boolean netplayEnabled, String netplayIpAddress, int netplayPort,
                                           int netType, int position, String roomId, String nickname) {
        command("setNetworkConfig " + netplayEnabled + " " + netplayIpAddress + " " + netplayPort + " "
                + netType + " " + position + " " + roomId + " " + nickname);
    }

    @Implementation
    protected static void subscribeCallback(JNIUtil.JniCallBack jniCallBack) {
        callback = jniCallBack;
    }

    @Implementation
    protected static void unsubscribeCallback() {
        callback = null;
    }

    @Implementation
    protected static boolean checkInit() {
        return initialized;
    }

    private static void command(String line) {
        commands.add(line);
        Consumer<String> listener = commandListener;
        if (listener != null) {
            listener.accept(line);
        }
    }

    private static void writeJpeg(String path) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, 0x3366CC);
            }
        }
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try {
            ImageIO.write(image, "jpg", file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivers an engine event to the subscribed callback; false when none is subscribed. */
    public static boolean fire(String key, String value) {
        JNIUtil.JniCallBack target = callback;
        if (target == null) {
            return false;
        }
        target.onReceiveCInfo(key, value);
        return true;
    }

    /** Sets the game memory value that getResult(type) returns (0 until set). */
    public static void setMemory(int type, int value) {
        memory.put(type, value);
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static JNIUtil.JniCallBack getCallback() {
        return callback;
    }

    /** Every command sent since the last reset, oldest first. */
    public static List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    /** Called with each command line as it is sent (null: none). */
    public static void setCommandListener(Consumer<String> listener) {
        commandListener = listener;
    }

    /** Clears memory, callback, commands, the listener and the initialised flag. */
    public static void reset() {
        memory.clear();
        commands.clear();
        callback = null;
        initialized = false;
        commandListener = null;
    }
}
