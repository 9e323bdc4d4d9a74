/*
 * Runs a two-player netplay session for a bundled arcade game once read-storage permission is
 * granted, either straight away in onCreate or later in onRequestPermissionsResult. A dialog lets
 * the user choose to host or to join. Hosting starts the emulator on defaultPort. Joining first
 * asks a room-list service, on a background thread, for the port registered under roomId. startEmu
 * hands the native layer the asset paths and netplay settings, then subscribes a callback; that
 * callback reports a newly hosted room's address back to the service. roomId, netplayIp and
 * defaultPort are the fixed values every step shares.
 */
package com.jj.arcade.test;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jj.arcade.MainActivity;
import com.jj.arcade.game.GameAgainstActivity;
import com.zallalio.fbagame.util.JNIUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

public class TestActivity extends Activity {

    private final String roomId = "888";
    private final String netplayIp = "netplay.example";

    /**
     * Acts as both the host's listening port and the marker startEmu uses to tell host from
     * joiner; any other port means "joining".
     */
    private final int defaultPort = 55435;

    /**
     * Request code that ties requestPermissions to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkReadPermission();
    }

    /**
     * Called on both permission paths, so the host-or-join dialog appears only after access to the
     * storage paths used by startEmu is granted.
     */
    private void onPermissionOK() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("choose host");
        dialog.setMessage("choose host press Yes");
        dialog.setPositiveButton("YES", (dialogInterface, i) -> {
            startGame(true);
            dialogInterface.dismiss();
        });
        dialog.setNegativeButton("NO", (dialog1, which) -> {
            startGame(false);
            dialog1.dismiss();
        });
        dialog.show();

    }

    /**
     * Host path is synchronous. The join path performs network I/O on a new thread, so startEmu is
     * reached from that thread only after a successful lookup.
     */
    private void startGame(boolean isHost) {
        if (isHost) {
            startEmu(defaultPort);
        } else {
            try {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            URL url = new URL("http://api.example/api/userhostroomlist?roomid=" + roomId);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            // A non-200 status is turned into an exception so that it is logged by
                            // the same catch as network and JSON errors. In either case no game
                            // starts.
                            if (conn.getResponseCode() == 200) {
                                InputStream in = conn.getInputStream();
                                StringBuilder responseBuilder = new StringBuilder();
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                                String line;
                                while ((line = bufferedReader.readLine()) != null) {
                                    responseBuilder.append(line);
                                }
                                bufferedReader.close();
                                String response = responseBuilder.toString();
                                JSONObject object = new JSONObject(response);
                                JSONObject data = object.getJSONObject("data");
                                if (data != null) {
                                    // The port arrives as a JSON string. A non-numeric value makes
                                    // parseInt throw, and the catch below logs it.
                                    String port = data.getString("ipport");
                                    int newPort = Integer.parseInt(port);
                                    // If the service returns the same value as defaultPort,
                                    // startEmu treats this joiner as the host.
                                    startEmu(newPort);
                                    Log.e("test", "start netplay with slave success, port is" + port);
                                } else {
                                    Log.e("test", "start netplay with slave failed");
                                }

                            } else {
                                throw new RuntimeException("请求url失败");
                            }
                        } catch (Exception e) {
                            Log.e("test", e.getMessage());
                        }
                    }
                }).start();

            } catch (Exception exception) {
                Log.e("test", exception.getMessage());
            }
        }
    }

    /**
     * Derives the netplay role from the port alone, builds the launch Intent and starts the native
     * game, then registers the callback that receives native events.
     */
    private void startEmu(int port) {
        int netplayType;
        String netplayId;
        String path = getFilesDir().getPath();
        // Takes the parent of the app's files directory and appends the core's relative path. For
        // example, ".../pkg/files" is cut after its last slash to ".../pkg/" and becomes
        // ".../pkg/cores/fba_libretro_android.so".
        String corePath = path.substring(0, path.lastIndexOf("/") + 1) + "cores/fba_libretro_android.so";
        if (port == defaultPort) {
            netplayType = 0;
            netplayId = "1";
        } else {
            netplayType = 1;
            // Joiner id is "2" followed by 0–9999. For example, nextInt returning 37 gives "237",
            // so the length varies from 2 to 5 characters.
            netplayId = "2" + new Random().nextInt(10000);
        }
        Intent intent = new Intent(this, GameAgainstActivity.class);
        intent.putExtra("gameId", "0");
        Log.e("test", "netplayType:" + netplayType + " netplayIp" + ":" + netplayIp + " netplayPort:" + port);
        // The argument before netplayId is 1 for the host port and 2 otherwise, which matches the
        // leading digit of netplayId.
        JNIUtil.startNetGame(this, intent, "/storage/emulated/0/Android/data/com.jj.arcade.test/files/kof97_package/rom/kof97.zip", corePath, "/storage/emulated/0/Android/data/com.jj.arcade.test/files/kof97_package/conf/overlays/gamepads/flat/retropad.cfg", "/storage/emulated/0/Android/data/com.jj.arcade.test/files/kof97_package/conf/cheat/default.cht", netplayIp, port, netplayType, port == defaultPort ? 1 : 2, netplayId, roomId);
        // Subscribes once per startEmu call.
        addCallback();
    }

    /**
     * Native events can arrive off the main thread, so each one is re-posted with runOnUiThread
     * before being dispatched on its type string. Unknown types are ignored.
     */
    private void addCallback() {
        Log.i("TAG", "checkResult: 检测内存数据，数据通过回调返回");
        JNIUtil.subscribeCallback(new JNIUtil.JniCallBack() {
            @Override
            public void onReceiveCInfo(String type, String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case "updateNetStatus":
                                Log.e("test", "updateNetStatus:" + data);
                                break;
                            case "updateHostRoom":  // 建立房间，上报房间地址
                                String[] result = data.split(":");
                                Log.e("updateHostRoom", data);
                                Intent intent = new Intent(MainActivity.CHANNEL);
                                Bundle bundle = new Bundle();
                                bundle.putString(MainActivity.CHANNEL, "updateHostRoom");
                                bundle.putString("ipAddress", result[2]);
                                bundle.putString("port", result[3]);
                                intent.putExtras(bundle);
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            // Registers the hosted room under the fixed roomId.
                                            // The parsed fields are concatenated into the query
                                            // without encoding.
                                            URL url = new URL("http://api.example/api/userhostroom?unionid=" + result[0] + "&roomid=" + roomId + "&ipaddress=" + result[2] + "&ipport=" + result[3]);
                                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                            conn.setRequestMethod("GET");
                                            if (conn.getResponseCode() == 200) {
                                                // Only the status matters; the body is closed
                                                // unread.
                                                conn.getInputStream().close();
                                            } else {
                                                throw new RuntimeException("请求url失败");
                                            }
                                        } catch (Exception e) {
                                            Log.e("test", e.getMessage());
                                        }
                                    }
                                }).start();

                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * If permission is already granted, the flow continues immediately. Otherwise both branches
     * issue the same request, and the flow resumes in onRequestPermissionsResult.
     */
    private void checkReadPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onPermissionOK();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            } else {
                Log.e("TAG", "requestPermissions");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            }
        }
    }

    /**
     * 权限请求回调方法
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 允许拒绝情况
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (REQUEST_STORAGE_PERMISSION == requestCode) {
            // An empty grantResults, as when the request is cancelled, is handled like a denial: a
            // toast is shown and the dialog never appears.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //拒绝或取消权限申请
                Toast.makeText(this, "打开相册失败，请允许存储权限后再试", Toast.LENGTH_SHORT).show();
            } else {
                onPermissionOK();
            }
        }
    }
}
