/*
 * Writes settings into the default emulator config file and then starts the game activity with an
 * Intent, and declares the native entry points of the retroarch-activity library. Each public
 * start method follows the same path: refresh the config through UserPreferences, open it as a
 * ConfigFile, overwrite a fixed set of keys for its mode (single player, score, or netplay), write
 * it back, and only then call startGame. startGame fills the Intent with ROM, core, overlay,
 * cheat, config and storage paths and launches it. startNetworkSync polls checkInit once a second
 * on a Timer and pushes netplay settings to native code once it reports ready.
 */
package com.zallalio.fbagame.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class JNIUtil
{

    private static final String TAG = "JNIUtil";

    /**
     * Runs once, when the class is first used, so every native method below is bound before any
     * call; if the library cannot be loaded, class initialization fails with UnsatisfiedLinkError
     * and no method of this class is usable.
     */
    static
    {
        System.loadLibrary("retroarch-activity");
    }

    public static native void xxtea(byte[] cheats);

    public static native void simKeyPress(int key, int count,
                                          int delay, int skipped);

    public static native void simButtonPress(int key);

    public static native void takeScreenShot(
            String path,
            float xRate,
            float yRate,
            float widthRate,
            float heightRate);
    public static native void takeScreenShotScale(
            String path,
            float scale,
            boolean isV,
            float xRate,
            float yRate,
            float widthRate,
            float heightRate);

    public static native void changePosition(int position);
    public static native void stopEmu();
    public static native void setGameType(int gameType, int subType);
    public static native void startCheckResult(int checkResultType, int checkSecond);
    public static native int getResult(int type);
    public static native void stopCheckResult(int type);
    public static native void startCheckEqualResult(int checkResultType,int equal, int checkSecond);
    public static native void sendCMD(int id, String cmd, String arg);
    public static native boolean reloadCheat(String cheatPath);
    public static native void setNetworkConfig(boolean netplay_enabled,
                                               String netplay_ip_address,
                                               int netplay_port,
                                               int net_type,
                                               int position,
                                               String room_id,
                                               String nickname);
    public static native void subscribeCallback(JniCallBack jniCallBack);
    public static native void unsubscribeCallback();


    public static native void startNetwork();

    public static native void test();

    public static native void joinRoom(int room);
    public static native void quitRoom(int room);
    public static native void createRoom(int room);
    public static native boolean checkInit();

    /**
     * Returns at once; the work runs on the Timer's own thread. Trace: tick 0 at 0 ms finds
     * checkInit true and sets inited; tick 1 at about 1 s raises count to 1; tick 2 at about 2 s
     * raises count to 2, calls setNetworkConfig and cancels. So settings are sent about two ticks
     * after the first ready check. If checkInit never returns true, the timer keeps ticking every
     * second indefinitely.
     */
    public static void startNetworkSync(final boolean netplay_enabled,
                                        final String netplay_ip_address,
                                        final int netplay_port,
                                        final int net_type,
                                        final int position,
                                        final String room_id,
                                        final String nickname){
        final Timer timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            // Per-task state; a Timer runs its tasks one at a time on a single thread, so these
            // need no synchronization. Once inited is true it stays true, even if a later
            // checkInit returns false.
            boolean inited = false;
            int count = 0;
            @Override
            public void run() {
                try {
                    if (inited){
                        count++;
                    }
                    // Requiring count above 1 means settings are sent on the second tick after
                    // readiness, not on the first.
                    if (inited && count > 1){
                        JNIUtil.setNetworkConfig(netplay_enabled,netplay_ip_address,
                                netplay_port,net_type,position,room_id,nickname);
                        // cancel stops future ticks only; the rest of this run still executes, so
                        // checkInit is called once more after the settings are sent.
                        timer.cancel();
                    }

                    if (JNIUtil.checkInit()){
                        inited = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    public static interface JniCallBack {
        void onReceiveCInfo(String type, String data);
    }

    /**
     * Mutates the caller's Intent, which must already target the game activity. A null ROM path
     * only skips the ROM extra and the file check; every other extra is still put, even when its
     * value is null.
     */
    private static void startGame(Context context,
                                  Intent intent,
                                  String gameRomPath,
                                  String libretroSoFilePath,
                                  String overlayPath,
                                  String cheatsPath)
    {
        if(null!=gameRomPath)
        {
            intent.putExtra("ROM", gameRomPath);

            // 检测文件权限
            File file = new File(gameRomPath);
            // Prints the three permission flags as true or false joined by colons, for example
            // false:true:false, at error level.
            Log.e("Retro", file.canExecute()+":"+file.canRead()+":"+file.canWrite());
        }

        intent.putExtra("LIBRETRO", libretroSoFilePath);

        intent.putExtra("OVERLAY_PATH", overlayPath);
        intent.putExtra("CHEATS_PATH", cheatsPath);

        // Same path the start methods have just written to, so the launched activity reads the
        // values set moments before.
        intent.putExtra("CONFIGFILE", UserPreferences.getDefaultConfigPath(context));

        // Can be null when no default input method is set; it is passed on as-is.
        String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        String dataDir = context.getApplicationInfo().dataDir;
        String sourceDir = context.getApplicationInfo().sourceDir;

        intent.putExtra("IME", defaultInputMethod);
        intent.putExtra("DATADIR", dataDir);
        intent.putExtra("APK", sourceDir);
        intent.putExtra("SDCARD", Environment.getExternalStorageDirectory()
                .getAbsolutePath());
        intent.putExtra("DOWNLOADS", Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath());
        intent.putExtra("SCREENSHOTS", Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath());
        // Built by string joining, giving <external storage>/Android/data/<package name>/files.
        intent.putExtra("EXTERNAL", Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + context.getPackageName() + "/files");
        // When context is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK on the Intent;
        // this method does not add it, so the caller must.
        context.startActivity(intent);
    }

    /**
     * Delegates with overlay index 0.
     */
    public static void startPersonGame(Context context,
                                       Intent intent,
                                       String gameRomPath,
                                       String libretroSoFilePath,
                                       String overlayPath,
                                       String cheatsPath){
        startPersonGame(context, intent, gameRomPath, libretroSoFilePath,overlayPath,
                cheatsPath,0);
    }

    /**
     * Turns netplay off and empties the room id and nickname, so a previous net game's values in
     * the shared config file do not carry into single play. The file is written before startGame,
     * so the activity sees these values.
     */
    public static void startPersonGame(Context context,
                                       Intent intent,
                                       String gameRomPath,
                                       String libretroSoFilePath,
                                       String overlayPath,
                                       String cheatsPath,
                                       int overlayIndex)
    {
        UserPreferences.updateConfigFile(context);
        String path = UserPreferences.getDefaultConfigPath(context);
        ConfigFile configFile = new ConfigFile(path);
        configFile.setString("netplay_roomid", "");
        configFile.setBoolean("netplay_enabled", false);
        configFile.setString("netplay_nickname", "");
        configFile.setBoolean("netplay_require_slaves", false);
        configFile.setBoolean("netplay_use_mitm_server", false);
        configFile.setBoolean("netplay_public_announce", false);
        // Single play uses latency min 0 and range 20; startNetGame sets 2 and 2.
        configFile.setInt("netplay_input_latency_frames_min", 0);
        configFile.setInt("netplay_input_latency_frames_range", 20);
        configFile.setFloat("input_overlay_opacity", 0.7f);
        configFile.setInt("overlay_index", overlayIndex);
        // Single and net play set overlay_decode false; startScoreGame sets it true.
        configFile.setBoolean("overlay_decode", false);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels of the display in its orientation at call time, not the game's native size.
        configFile.setInt("resolution_fullwidth", dm.widthPixels);
        configFile.setInt("resolution_fullheight", dm.heightPixels);
        // A failed write is only printed; the game still starts and reads whatever the file held
        // before.
        try {
            configFile.write(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        startGame(context, intent, gameRomPath, libretroSoFilePath,overlayPath,cheatsPath);
    }

    /**
     * Differs from single play in fixing overlay index 0, setting overlay_decode true and writing
     * the four input_sim_virtual_key values. It leaves the netplay latency keys untouched, so they
     * keep their earlier values from the file.
     */
    public static void startScoreGame(Context context,
                                      Intent intent,
                                      String gameRomPath,
                                      String libretroSoFilePath,
                                      String overlayPath,
                                      String cheatsPath,
                                      int input_sim_virtual_key,
                                      int input_sim_virtual_key_count,
                                      int input_sim_virtual_key_delay,
                                      int input_sim_virtual_key_skipped){
        UserPreferences.updateConfigFile(context);
        String path = UserPreferences.getDefaultConfigPath(context);
        ConfigFile configFile = new ConfigFile(path);
        configFile.setString("netplay_roomid", "");
        configFile.setBoolean("netplay_enabled", false);
        configFile.setString("netplay_nickname", "");
        configFile.setBoolean("netplay_require_slaves", false);
        configFile.setBoolean("netplay_use_mitm_server", false);
        configFile.setBoolean("netplay_public_announce", false);
        configFile.setFloat("input_overlay_opacity", 0.7f);
        configFile.setInt("overlay_index", 0);
        configFile.setBoolean("overlay_decode", true);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        configFile.setInt("resolution_fullwidth", dm.widthPixels);
        configFile.setInt("resolution_fullheight", dm.heightPixels);
        // Written as given, with no range check.
        configFile.setInt("input_sim_virtual_key", input_sim_virtual_key);
        configFile.setInt("input_sim_virtual_key_count", input_sim_virtual_key_count);
        configFile.setInt("input_sim_virtual_key_delay", input_sim_virtual_key_delay);
        configFile.setInt("input_sim_virtual_key_skipped", input_sim_virtual_key_skipped);
        try {
            configFile.write(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        startGame(context, intent, gameRomPath, libretroSoFilePath,overlayPath,cheatsPath);
    }

    /**
     * Delegates with overlay index 0.
     */
    public static void startNetGame(Context context,
                                    Intent intent,
                                    String gameRomPath,
                                    String libretroSoFilePath,
                                    String overlayPath,
                                    String cheatsPath,
                                    String netAddress,
                                    int port,
                                    int netState,
                                    int position,
                                    String nickname,
                                    String roomid){
        startNetGame(context, intent, gameRomPath, libretroSoFilePath,overlayPath,
                cheatsPath, netAddress, port, netState, position, nickname, roomid,
                0);
    }

    /**
     * Enables netplay with room id, a randomized nickname, latency, video, audio and seat
     * settings, then picks the host or client role from netState before writing the file and
     * starting the game.
     */
    public static void startNetGame(Context context,
                                    Intent intent,
                                    String gameRomPath,
                                    String libretroSoFilePath,
                                    String overlayPath,
                                    String cheatsPath,
                                    String netAddress,
                                    int port,
                                    int netState,
                                    int position,
                                    String nickname,
                                    String roomid,
                                    int overlayIndex)
    {
        UserPreferences.updateConfigFile(context);
        String path = UserPreferences.getDefaultConfigPath(context);
        ConfigFile configFile = new ConfigFile(path);
        configFile.setString("netplay_roomid", roomid);
        Random random = new Random();
        // nextInt(100) gives 0 to 99. Example: nickname ann, roomid 42, suffix 7 gives ann_427,
        // with the suffix joined straight onto the room id. A null nickname or roomid becomes the
        // text null.
        int randomSuffix = random.nextInt(100);
        configFile.setBoolean("netplay_enabled", true);
        configFile.setString("netplay_nickname", nickname+"_"+roomid+String.valueOf(randomSuffix));
        configFile.setBoolean("netplay_require_slaves", true);
        configFile.setBoolean("netplay_use_mitm_server", true);
        configFile.setBoolean("netplay_public_announce", true);

        configFile.setInt("netplay_input_latency_frames_min", 2);
        configFile.setInt("netplay_input_latency_frames_range", 2);

        configFile.setBoolean("run_ahead_enabled", false);
        configFile.setBoolean("run_ahead_secondary_instance", false);
        configFile.setInt("run_ahead_frames", 2);

        configFile.setBoolean("rewind_enable", false);

        configFile.setBoolean("netplay_stateless_mode", false);
        // 默认都关闭
        configFile.setBoolean("fps_show", false);
        configFile.setBoolean("statistics_show", false);

        // 覆盖
        configFile.setInt("overlay_index", overlayIndex);
        configFile.setBoolean("overlay_decode", false);
        configFile.setFloat("input_overlay_opacity", 0.7f);
        configFile.setBoolean("sustained_performance_mode", true);

        configFile.setBoolean("video_threaded", true);
        configFile.setBoolean("video_smooth", true);
        configFile.setBoolean("video_hard_sync", true);
        configFile.setInt("video_hard_sync_frames", 1);
        configFile.setInt("video_frame_delay", 1);

        configFile.setBoolean("video_vsync", true);
        configFile.setInt("video_max_swapchain_images", 3);
        configFile.setInt("video_swap_interval", 1);
        configFile.setBoolean("video_adaptive_vsync", true);

        configFile.setBoolean("audio_sync", true);
        configFile.setInt("audio_latency", 512);

        configFile.setInt("input_poll_type_behavior", 0);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        configFile.setInt("resolution_fullwidth", dm.widthPixels);
        configFile.setInt("resolution_fullheight", dm.heightPixels);
        // Marks exactly one of the four seats when position is 1 to 4.
        setPosition(configFile, position);
        // Reset before the switch so only case 10 turns spectating on.
        configFile.setBoolean("netplay_start_as_spectator", false);
        // 0 gives host, 1 to 3 client, 10 spectating client. Any other value writes no
        // net_is_client, so the value already in the file stays.
        switch (netState){
            case 0:
                configFile.setBoolean("net_is_client", false);
                break;
            case 1:
            case 2:
            case 3:
                configFile.setBoolean("net_is_client", true);
                break;
            case 10:
                // 观战
                configFile.setBoolean("net_is_client", true);
                configFile.setBoolean("netplay_start_as_spectator", true);
                break;
            default:
                break;
        }
        // Written after the role, whatever netState is; the address and port are stored unchecked.
        configFile.setString("netplay_ip_address", netAddress);
        configFile.setInt("netplay_ip_port", port);
        try {
            configFile.write(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        startGame(context, intent, gameRomPath, libretroSoFilePath,overlayPath,cheatsPath);
    }
    /**
     * Writes all four keys netplay_request_device_p1 to p4 every time. Example: position 2 gives
     * p1 false, p2 true, p3 false, p4 false. Position 0, 5 or a negative value leaves all four
     * false.
     */
    private static void setPosition(ConfigFile configFile, int position){
        for (int i = 1; i <5 ; i++) {
            if (position == i){
                configFile.setBoolean("netplay_request_device_p"+i,true);
            }else{
                configFile.setBoolean("netplay_request_device_p"+i,false);
            }
        }
    }
}
