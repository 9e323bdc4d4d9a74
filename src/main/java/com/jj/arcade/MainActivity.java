/*
 * Hosts the Flutter UI and connects it to the native emulator game screens in both directions.
 * Flutter calls arrive on the MethodChannel named CHANNEL; these calls launch solo, room (net) or
 * gold games through JNIUtil using paths built from the app's storage directories, or pass power,
 * emoji and room updates on as broadcasts on GameAgainstActivity.CHANNEL. Game screens send
 * broadcasts back on CHANNEL, and the receiver registered in onCreate turns them into
 * MethodChannel calls to Flutter. Fields set at launch (gameId, userId, roomId, position) are
 * reused later to build those replies, and the static isStart/isGameStart flags together decide
 * the foreground/background state reported to Flutter.
 */
package com.jj.arcade;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jj.arcade.enity.GameRoomEnity;
import com.jj.arcade.game.GameAgainstActivity;
import com.jj.arcade.game.GoldGameAgainstActivity;
import com.jj.arcade.utils.GlobalVars;
import com.zallalio.fbagame.util.JNIUtil;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;

/**
 * Several fields are static, so their values outlive a single instance and can be read by other
 * classes in the package; the rest are filled by Flutter launch calls and read back when
 * broadcasts are answered.
 */
public class MainActivity extends FlutterActivity {
    /**
     * The same string serves as the MethodChannel name, as the broadcast action this activity
     * listens for, and as the bundle key that carries the event name.
     */
    public static String CHANNEL = "com.jj.arcade";
    BroadcastReceiver receiver;
    /**
     * isStart is true while this activity is started; isGameStart is true while a game screen is
     * running. The receiver reports the app as backgrounded only when both are false.
     */
    public static boolean isStart = false;
    public static boolean isGameStart = false;
    /**
     * Starts true (see the constructor), so the first foreground transition the receiver sees
     * sends "onStart" to Flutter.
     */
    private boolean isBackground;
    String newbaoname,token,gameName;
    MethodChannel methodChannel;
    String roomId, userId, gameId, roomKeyValue;
    String roomInfo;
    /**
     * Default netplay endpoint; startGameAgainstActivity replaces both port and type when Flutter
     * supplies a roomId.
     */
    int netplayPort = 55435;
    int netplayType = 0;
    /**
     * Player slot in a room game, taken from Flutter; the receiver sends it back to Flutter as
     * userNumType.
     */
    int position;
    /**
     * Remaining power. It is updated by powerUpdate and startGameAgainstActivity, and it gates the
     * non-VIP launch check.
     */
    public static int power;
    /**
     * Gold-game launch parameters; the constructor sets scoreKey 53, inCoinSpeed 3 and startDelay
     * 100 until a gold launch overwrites them.
     */
    int scoreKey,scoreCount,inCoinSpeed,isSave,startDelay;
    GameRoomEnity gameRoomEnity;
    /**
     * Static so that the last key configuration still applies on later launches when Flutter omits
     * the keyConfig argument.
     */
    static int keyConfig;
    boolean isVip = false;
    String netplayIp = "netplay.example";
    /**
     * Save location staged by loadSave; isLoad marks that it has not yet been attached to a
     * gold-game launch.
     */
    private String filePath,fileName;
    private boolean isLoad;



    /**
     * Gives default gold-game values and marks the app as backgrounded before any lifecycle
     * broadcast arrives.
     */
    public MainActivity() {
        scoreKey = 53;
        inCoinSpeed = 3;
        startDelay = 100;
        isBackground = true;
    }

    /**
     * Builds a centered short toast from the toast_view layout. The layout is inflated with no
     * parent because Toast.setView takes a standalone view.
     */
    public static void showToast(Context context, String msg ){
        Toast toast = new Toast(context );
        toast.setGravity( Gravity.CENTER, 0, 0);
        View  layout = LayoutInflater.from(context).inflate(R.layout.toast_view,null);
        TextView tv_toast = layout.findViewById(R.id.tv_toast);
        tv_toast.setText(msg);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * isStart is set first so it is already true if a game screen is brought forward. The running
     * processes are scanned for a name containing ":game" or ":gold", and the first match in list
     * order wins. On a match the matching game activity is started and the method returns without
     * broadcasting, so Flutter is not told about this start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isStart = true;
        Log.e("LifecycleState","MainActivity------------------onStart:");
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, in which case the scan is skipped and the
        // lifecycle broadcast is still sent.
        if (null != processes) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.contains(":game")){
                    Log.e("LifecycleState","find game process!");
                    Intent intent = new Intent();
                    intent.setClass(this, GameAgainstActivity.class);
                    startActivity(intent);
                    return;
                }else if (process.processName.contains(":gold")){
                    Log.e("LifecycleState","find gold process!");
                    Intent intent = new Intent();
                    intent.setClass(this, GoldGameAgainstActivity.class);
                    startActivity(intent);
                    return;
                }
            }
        }
        // The broadcast goes to this activity's own receiver. State "onStart" matches none of the
        // explicit state checks there, but isStart is already true, so the receiver reports
        // "onStart" to Flutter only if isBackground was still true.
        Intent intent = new Intent(CHANNEL);
        Bundle bundle = new Bundle();
        bundle.putString(CHANNEL,"AppLifecycleState");
        bundle.putString("state","onStart");
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * isStart is cleared before broadcasting, so the receiver sees the new value. If no game
     * screen has set isGameStart, the receiver then reports "onStop" to Flutter.
     */
    @Override
    public void onStop() {
        super.onStop();
        isStart = false;
        Log.e("LifecycleState","MainActivity------------------onStop:");
        Intent intent = new Intent(CHANNEL);
        Bundle bundle = new Bundle();
        bundle.putString(CHANNEL,"AppLifecycleState");
        bundle.putString("state","onStop");
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // GlobalVars is initialised with this activity before anything else here uses it.
            GlobalVars.init(this);

            // All app-internal events arrive here, keyed by the event name stored under CHANNEL in
            // the extras. Intents without extras are ignored.
            receiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    // runOnUiThread runs the block at once when already on the main thread; the
                    // MethodChannel calls to Flutter are made from that thread.
                    runOnUiThread(() -> {
                        Bundle bundleNew = intent.getExtras();
                        if (bundleNew == null) {
                            return;
                        }
                        // One map is built per event and passed as the arguments of the matching
                        // Flutter method call.
                        HashMap hashMap = new HashMap();
                        switch(bundleNew.getString(CHANNEL)) {
                            case "AppLifecycleState" :

                                // The suffixed states come from other senders:
                                // "onStart2"/"onStop2" track a game screen, and "onStart1" marks
                                // this activity visible again and clears the game flag.
                                if(bundleNew.getString("state").equals("onStart2")){
                                    isGameStart = true;
                                }
                                if(bundleNew.getString("state").equals("onStop2")){
                                    isGameStart = false;
                                }
                                if(bundleNew.getString("state").equals("onStart1")){
                                    isStart = true;
                                    isGameStart = false;
                                }
                                // This check is not guarded by isBackground, so Flutter receives
                                // "onStop" on every broadcast that finds both flags false while
                                // the channel exists. isBackground then stays true until one flag
                                // turns on.
                                if (!isStart&&!isGameStart) {
                                    if(methodChannel != null){
                                        Log.e("MyApplication", "onActivityStarted: 应用进入后台");
                                        methodChannel.invokeMethod("AppLifecycleState","onStop");
                                    }
                                    isBackground = true;
                                }

                                // Sends "onStart" once per background period. For example, after
                                // onStop leaves isBackground true, an "onStart2" sets isGameStart,
                                // this block clears isBackground and notifies Flutter, and later
                                // "onStart" broadcasts are skipped here.
                                if (isBackground&&(isGameStart||isStart)) {
                                    isBackground = false;
                                    if(methodChannel != null){
                                        Log.e("MyApplication", "onActivityStarted: 应用进入前台");
                                        methodChannel.invokeMethod("AppLifecycleState","onStart");
                                    }
                                }
                                break;
                            // Joins the gameId and gameName from the last launch with the image
                            // and saveUrl carried by the broadcast.
                            case "saveUpload" :
                                hashMap.put("gameId", gameId);
                                hashMap.put("gameName", gameName);
                                hashMap.put("image", bundleNew.getString("image"));
                                hashMap.put("saveUrl", bundleNew.getString("saveUrl"));
                                methodChannel.invokeMethod("saveUpload", hashMap);
                                break;
                            // payNumber is read as an int and power as a string; both are passed
                            // to Flutter with the stored token and game identity.
                            case "GoldGamesStandAloneResultCallBack" :
                                hashMap.put("token", token);
                                hashMap.put("payNumber", bundleNew.getInt("payNumber"));
                                hashMap.put("gameID", gameId);
                                hashMap.put("gameName", gameName);
                                hashMap.put("power", bundleNew.getString("power"));
                                Log.e("GoldGamesResultCallBack","金币游戏结果数量上传: "+ bundleNew.getInt("payNumber"));
                                methodChannel.invokeMethod("GoldGamesStandAloneResultCallBack", hashMap);
                                break;
                            // Bundle.get keeps whatever type the sender stored for ipAddress and
                            // port. The room key has the form game_<gameId>_room_<roomId>, so
                            // gameId "12" and roomId "7" give "game_12_room_7".
                            case "updateHostRoom":
                                Log.e("TAG", "updateHostRoom: " + bundleNew.get("ipAddress"));
                                Log.e("TAG", "update HostRoom: " + bundleNew.get("port"));
                                hashMap.put("ipAddress", bundleNew.get("ipAddress"));
                                hashMap.put("port", bundleNew.get("port"));
                                hashMap.put("userId", userId);
                                hashMap.put("roomKeyValue", "game_" + gameId + "_room_" + roomId);
                                methodChannel.invokeMethod("updateHostRoom", hashMap);
                                break;
                            // pressKey is only logged; Flutter receives a fixed headType "1", the
                            // player slot and the room key.
                            case "updateInputInfo":
                                Log.e("TAG", "updateInputInfo: " + bundleNew.get("pressKey"));
                                hashMap.put("headType", "1");
                                hashMap.put("userNumType", position);
                                hashMap.put("roomKeyValue", "game_" + gameId + "_room_" + roomId);
                                methodChannel.invokeMethod("updateInputInfo", hashMap);
                                break;
                            // Status "0" shows a toast before the status is forwarded to Flutter
                            // under the key gameType.
                            case "updateNetStatus":
                                Log.e("TAG", "updateNetStatus: " + bundleNew.get("status"));
                                if(bundleNew.get("status").equals("0")){
                                    showToast(MainActivity.this,"网络掉线啦！");
                                }
                                hashMap.put("gameType", bundleNew.get("status"));
                                hashMap.put("userNumType", position);
                                hashMap.put("roomKeyValue", "game_" + gameId + "_room_" + roomId);
                                methodChannel.invokeMethod("updateNetStatus", hashMap);
                                break;
                            case "uploadPic":
                                Log.e("TAG", "uploadPic: " + bundleNew.get("picPath"));
                                Log.e("TAG", "uploadPic: " + bundleNew.get("picName"));
                                hashMap.put("picPath", bundleNew.get("picPath"));
                                hashMap.put("picName", bundleNew.get("picName"));
                                methodChannel.invokeMethod("uploadPic", hashMap);
                                break;
                            // startGameAgainstActivity also broadcasts this event when it refuses
                            // a launch, so Flutter learns of a refusal through this case.
                            case "powerInsufficient"://体力不足
                                methodChannel.invokeMethod("powerInsufficient", null);
                                break;
                            // The onResult flag is only logged; Flutter receives just the game and
                            // user ids.
                            case "onStandAloneResult":
                                Log.e("TAG", "onReceive: " + bundleNew.getBoolean("onResult"));
                                hashMap.put("gameId",gameId);
                                hashMap.put("userId", userId);
                                methodChannel.invokeMethod("gamesStandAloneResultCallBack", hashMap);
                                break;
                            // win and lose are complementary: a true result sends win 1 and lose
                            // 0, and a false result sends win 0 and lose 1.
                            case "onResult":
                                Log.e("TAG", "onReceive: " + bundleNew.getBoolean("onResult"));
                                hashMap.put("gameId",gameId);
                                hashMap.put("userId", userId);
                                hashMap.put("win", bundleNew.getBoolean("onResult") ? 1 : 0);
                                hashMap.put("lose", !bundleNew.getBoolean("onResult") ? 1 : 0);
                                methodChannel.invokeMethod("gamesResultCallBack", hashMap);
                                break;
                            case "sendEmoji":
                                hashMap.put("otherUserId", bundleNew.getString("otherUserId"));
                                hashMap.put("contentKey", bundleNew.getString("contentKey"));
                                methodChannel.invokeMethod("sendEmoji", hashMap);
                                break;
                            // Without a roomId, the string "0" is sent for both the room key and
                            // the slot instead of the real values.
                            case "exitInfoRoom":
                                if(roomId != null) {
                                    hashMap.put("roomKeyValue", "game_" + gameId + "_room_" + roomId);
                                    hashMap.put("userNumType", position);
                                }else{
                                    hashMap.put("roomKeyValue", "0");
                                    hashMap.put("userNumType",  "0");
                                }
                                methodChannel.invokeMethod("exitInfoRoom", hashMap);
                                break;
                            // Passes the new configuration to Flutter with the current gameId; the
                            // static keyConfig field is not changed here.
                            case "keyConfig":
                                hashMap.put("keyConfig",bundleNew.get("keyConfig"));
                                hashMap.put("gameId",gameId);
                                methodChannel.invokeMethod("keyConfig", hashMap);
                                break;
                        }

                    });
                }
            };

            // Only intents whose action equals CHANNEL reach the receiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction(MainActivity.CHANNEL);
            // On Android 13 and later, dynamic receivers must declare whether other apps may reach
            // them; RECEIVER_NOT_EXPORTED limits delivery to this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Older versions have no export flag: only senders holding this app's signature
                // permission reach the receiver.
                registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
        /**
         * Unregisters the receiver registered in onCreate, so it does not outlive the activity.
         */
        @Override
        protected void onDestroy() {
            super.onDestroy();
            unregisterReceiver(receiver);
        }

        /**
         * Creates the channel that every Flutter-bound call in the receiver uses. The handler
         * checks call.method against each name in separate if statements.
         */
        @Override
        public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
            super.configureFlutterEngine(flutterEngine);
            methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
            methodChannel.setMethodCallHandler(
                    (call, result) -> {
                        // Stores the new power value statically and broadcasts it on
                        // GameAgainstActivity.CHANNEL, so a running game screen can update.
                        if(call.method.equals("powerUpdate")){
                            runOnUiThread(() -> {
                                if (call.argument("power") != null) {
                                    // The generic argument is unboxed into the int field, so
                                    // Flutter must send an integer.
                                    power = call.argument("power");
                                    Intent intent = new Intent(GameAgainstActivity.CHANNEL);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(GameAgainstActivity.CHANNEL, "powerUpdate");
                                    bundle.putInt("power", power);
                                    intent.putExtras(bundle);
                                    sendBroadcast(intent);
                                }
                            });
                        }
                        //读取存档路径，游戏启动前要把存档路径设置到启动参数里面
                        if(call.method.equals("loadSave")){
                            // Both values must be present; otherwise nothing is staged and any
                            // previously staged save stays pending.
                            if(call.argument("filePath") != null&&call.argument("fileName") != null){
                                isLoad = true;
                                filePath = call.argument("filePath");
                                fileName = call.argument("fileName");
                                LogUtils.e("读取存档");

                            }
                        }

                        if(call.method.equals("initBugly")){//初始化bugly
                            runOnUiThread(() -> {
                                // Starts Bugly crash reporting with the application context and
                                // the debug flag set to false.
                                CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
                                LogUtils.e("初始化Bugly");

                            });
                        }

                        // Parses the serverUpdateRoom JSON into gameRoomEnity and forwards the
                        // nickname, otherUserId and raw JSON to the game screen. This happens only
                        // when the parsed room key equals the roomKeyValue of the current room
                        // game, so updates for other rooms are dropped.
                        if(call.method.equals("joinGameInfoMessage")){
                            runOnUiThread(() -> {
                                if (call.argument("nickname") != null) {
                                    String nickName =  call.argument("nickname");
                                    Intent intent = new Intent(GameAgainstActivity.CHANNEL);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(GameAgainstActivity.CHANNEL, "joinGameInfoMessage");
                                    bundle.putString("nickname", nickName);
                                    bundle.putString("otherUserId", call.argument("otherUserId"));
                                    Gson gson = new Gson();
                                    try{
                                        gameRoomEnity = gson.fromJson((String) call.argument("serverUpdateRoom"), new TypeToken<GameRoomEnity>(){}.getType());
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    if(roomKeyValue != null && gameRoomEnity != null && roomKeyValue.equals(gameRoomEnity.getRoomKeyValue())){
                                        bundle.putString("roomInfo", call.argument("serverUpdateRoom"));
                                        intent.putExtras(bundle);
                                        sendBroadcast(intent);
                                    }
                                }
                            });
                        }
                        // Passes a received emoji key to the game screen; calls without contentKey
                        // are ignored.
                        if(call.method.equals("receiveEmoji")){
                            runOnUiThread(() -> {
                                if (call.argument("contentKey") != null) {
                                    String contentKey =  call.argument("contentKey");
                                    Intent intent = new Intent(GameAgainstActivity.CHANNEL);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(GameAgainstActivity.CHANNEL, "receiveEmoji");
                                    bundle.putString("contentKey", contentKey);
                                    intent.putExtras(bundle);
                                    sendBroadcast(intent);
                                }
                            });
                        }

                        // gameId is stored before the power check, so it is updated even when the
                        // launch is refused.
                        if(call.method.equals("startGameAgainstActivity")){
                            gameId = call.argument("gameId");
                            if(call.argument("power") != null){
                                power =  call.argument("power");
                            }
                            // VIP users skip the power check. Otherwise, games with numeric ids
                            // below 10000 need power above 0, and higher ids only need power of at
                            // least 0. For example, power 0 refuses game "123" but allows game
                            // "10001".
                            isVip = call.argument("isVip");
                            if(!isVip){
                                if(Integer.parseInt(gameId)<10000){
                                    if(power <=0){
                                        showToast(this, "体力不足");
                                        Intent intent = new Intent(CHANNEL);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(CHANNEL,"powerInsufficient");
                                        intent.putExtras(bundle);
                                        sendBroadcast(intent);

                                        // Stops the launch after the toast; the broadcast reaches
                                        // this activity's receiver, which passes powerInsufficient
                                        // on to Flutter.
                                        return;
                                    }
                                }else{
                                    if( power < 0){
                                        showToast(this, "体力不足");
                                        Intent intent = new Intent(CHANNEL);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(CHANNEL,"powerInsufficient");
                                        intent.putExtras(bundle);
                                        sendBroadcast(intent);

                                        return;
                                    }
                                }

                            }
                            // Marked before launching, so lifecycle broadcasts during the game
                            // keep the app counted as foreground.
                            isGameStart = true;
                            // ROM path: <external files dir>/<contentPath>/rom/<contentName>.
                            String retroPath = getExternalFilesDir(null).getPath();
                            String contentPath = retroPath + "/"+ call.argument("contentPath") + "/rom" + "/" + call.argument("contentName");

                            String pluginPath = getFilesDir().getPath();
                            // Cuts the files dir back to its parent, keeping the trailing slash.
                            // For example, "/data/user/0/pkg/files" becomes "/data/user/0/pkg/",
                            // so the core path is "/data/user/0/pkg/cores/<coreName>".
                            String pluginSubPath = pluginPath.substring(0, pluginPath.lastIndexOf("/") + 1);
                            String corePath = pluginSubPath + "cores/" + call.argument("coreName");

                            // The overlay config and cheat file sit under the same content
                            // directory's conf folder as the ROM.
                            String confPath = retroPath + "/"+ call.argument("contentPath") + "/conf" + "/overlays" + "/gamepads" + "/flat" + "/retropad" + ".cfg";
                            String cheatPath = retroPath + "/"+ call.argument("contentPath") + "/conf" + "/cheat" + "/default" + ".cht";

                            Log.e("contentPath",contentPath);
                            Log.e("corePath",corePath);
                            Log.e("confPath",confPath);
                            Log.e("emuType",  call.argument("emuType") + "");
                            Log.e("gameName",  call.argument("gameName") + "");
                            Log.e("gameId",  call.argument("gameId") + "");
                            // The intent is not started here; it is handed to JNIUtil together
                            // with the built paths.
                            Intent intent= new Intent(this, GameAgainstActivity.class);

                            userId = call.argument("userId");
                            gameName = call.argument("gameName");
                            newbaoname = call.argument("newbaoname");
                            // Solo games use slot 1; the room branch later puts the real position
                            // under the same key, which replaces this value.
                            intent.putExtra("position", 1);
                            intent.putExtra("power", power);
                            intent.putExtra("userId",  userId);
                            intent.putExtra("gameId",  gameId);
                            intent.putExtra("gameName",  gameName);
                            intent.putExtra("newbaoname",  newbaoname);
                            intent.putExtra("isVip",isVip);
                            Log.e("newbaoname", newbaoname);
                            // Without a keyConfig argument, the value from an earlier launch or
                            // broadcast-free default stays in use.
                            if(call.argument("keyConfig") != null){
                                keyConfig = call.argument("keyConfig");
                            }
                            // A roomId selects a net game, otherwise a solo game. The room fields
                            // stored here are what the receiver later uses to build room keys and
                            // player slots.
                            if(call.argument("roomId") != null) {
                                roomId = call.argument("roomId");
                                gameId = call.argument("gameId");
                                userId = call.argument("userId");
                                position = call.argument("position");
                                // netType and port are unboxed into int fields, so Flutter must
                                // send integers for them.
                                netplayType = call.argument("netType");
                                netplayIp = call.argument("ipAddress");
                                netplayPort = call.argument("port");
                                roomInfo = call.argument("roomInfo");
                                Gson gson = new Gson();
                                try{
                                    // The room key parsed from roomInfo is what
                                    // joinGameInfoMessage compares incoming room updates against.
                                    // A parse failure is printed and the launch continues.
                                    roomKeyValue = ((GameRoomEnity) gson.fromJson(roomInfo, new TypeToken<GameRoomEnity>(){}.getType())).getRoomKeyValue();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                Log.e("roomId",roomId);
                                Log.e("gameId",gameId);
                                Log.e("userId",userId);
                                Log.e("position",position + "");
                                Log.e("netplayType",netplayType + "");
                                Log.e("netplayIp", netplayIp);
                                Log.e("netplayPort",netplayPort + "");

                                // Re-putting gameId and userId stores the same values; position
                                // replaces the earlier slot 1.
                                intent.putExtra("roomId", roomId);
                                intent.putExtra("gameId",gameId);
                                intent.putExtra("userId",userId);
                                intent.putExtra("position",position);
                                intent.putExtra("netplayType",netplayType);
                                intent.putExtra("roomInfo",roomInfo);
                                // The net game receives the netplay endpoint, type, slot, user and
                                // room in addition to the paths and key configuration.
                                JNIUtil.startNetGame(this,intent, contentPath, corePath,confPath,cheatPath,netplayIp,netplayPort,netplayType,position,userId,roomId, keyConfig);
                            }else{
                                // The solo game receives only the paths and the key configuration.
                                JNIUtil.startPersonGame(this,intent, contentPath, corePath,confPath,cheatPath,keyConfig);
                            }
                        }
                        // Gold games have no power check. The user id is also stored in
                        // GlobalVars, and scoreKey is reset to 53 on every launch.
                        if(call.method.equals("startGoldGameAgainstActivity")){
                            Log.e("金币游戏","金币游戏启动");
                            isGameStart = true;
                            gameId = call.argument("gameId");
                            isVip = call.argument("isVip");
                            userId = call.argument("userId");
                            GlobalVars.setUserId(userId);
                            gameName = call.argument("gameName");
                            // scoreCount, isSave, inCoinSpeed and startDelay are unboxed into int
                            // fields, so Flutter must send integers.
                            scoreCount = call.argument("scoreCount");
                            token = call.argument("token");
                            isSave = call.argument("isSave");
                            LogUtils.e("isSave", isSave);
                            scoreKey = 53;
                            // The screen-region rates arrive as strings and are parsed to floats;
                            // for example, "0.5" becomes 0.5f.
                            float xRate = Float.valueOf((String)call.argument("xRate"));
                            float yRate = Float.valueOf((String)call.argument("yRate"));
                            float widthRate = Float.valueOf((String)call.argument("widthRate"));
                            float heightRate = Float.valueOf((String)call.argument("heightRate"));
                            inCoinSpeed = call.argument("inCoinSpeed");
                            startDelay = call.argument("startDelay");
                            String retroPath = getExternalFilesDir(null).getPath();
                            String contentPath = retroPath + "/"+ call.argument("contentPath") + "/rom" + "/" + call.argument("contentName");

                            String pluginPath = getFilesDir().getPath();
                            String pluginSubPath = pluginPath.substring(0, pluginPath.lastIndexOf("/") + 1);
                            String corePath = pluginSubPath + "cores/" + call.argument("coreName");

                            String confPath = retroPath + "/"+ call.argument("contentPath") + "/conf" + "/overlays" + "/gamepads" + "/flat" + "/retropad" + ".cfg";
                            String cheatPath = retroPath + "/"+ call.argument("contentPath") + "/conf" + "/cheat" + "/default" + ".cht";

                            Log.e("contentPath",contentPath);
                            Log.e("corePath",corePath);
                            Log.e("confPath",confPath);
                            Log.e("scoreKey",scoreKey+"");
                            Log.e("scoreCount",scoreCount+"");
                            Log.e("gameName",gameName);
                            Log.e("isVip",isVip+"");
                            Log.e("userId",userId);
                            Log.e("gameId",gameId);
                            Log.e("xRate",xRate+"");
                            Log.e("yRate",yRate+"");
                            Log.e("widthRate",widthRate+"");
                            Log.e("heightRate",heightRate+"");

                            Intent intent= new Intent(this, GoldGameAgainstActivity.class);
                            if(call.argument("keyConfig") != null){
                                keyConfig = call.argument("keyConfig");
                            }
                            // Attaches the save staged by loadSave, so loadSave has to be called
                            // before this method for the save to be used.
                            if(isLoad){
                                intent.putExtra("fileName", fileName);
                                intent.putExtra("filePath", filePath);
                                intent.putExtra("isLoad", isLoad);
                                // A loaded save goes to this launch only.
                                isLoad = false;
                            }
                            intent.putExtra("xRate", xRate);
                            intent.putExtra("yRate", yRate);
                            intent.putExtra("widthRate", widthRate);
                            intent.putExtra("heightRate", heightRate);
                            intent.putExtra("userId", userId);
                            // The token is passed under the extra name "identify".
                            intent.putExtra("identify", token);
                            intent.putExtra("gameId", gameId);
                            intent.putExtra("gameName", gameName);
                            intent.putExtra("scoreCount", scoreCount);
                            intent.putExtra("inCoinSpeed", inCoinSpeed);
                            intent.putExtra("startDelay", startDelay);
                            intent.putExtra("isSave", isSave);
                            // scoreKey and the coin and delay settings are passed as arguments as
                            // well as in the intent extras.
                            JNIUtil.startScoreGame(this,intent, contentPath, corePath,confPath,cheatPath,scoreKey,scoreCount,inCoinSpeed,startDelay);
                        }
                    }
            );
        }
    }
