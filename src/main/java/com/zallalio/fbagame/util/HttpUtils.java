package com.zallalio.fbagame.util;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {
    // The OCR service's address; the system property arcade.ocr.url points it elsewhere.
    private static String PATH = System.getProperty("arcade.ocr.url", "http://203.0.113.72:8866/predict/ocr_system");
    private static URL url;
    // 类名
    private static String TAG = "HttpUtils";

    static {
        try {
            url = new URL(PATH);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传截图
     *
     * @param image 截图，Base64 编码的 JPEG
     */
    public static void uploadScore(String image, Callback callback) {
        // 转义引号和反斜杠，保证 JSON 合法
        String escaped = String.valueOf(image).replace("\\", "\\\\").replace("\"", "\\\"");
        // A null image passes through String.valueOf and is sent as the text null, giving
        // {"images": ["null"]}.
        String requestBody = "{\"images\": [\"" + escaped + "\"]}";
        // 创建一个 request 并添加到队列中
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json");
         Call call = client.newCall(new Request.Builder().url(url).post(RequestBody.create(mediaType, requestBody))
             .build());
         // enqueue returns at once, and the callback then runs on an OkHttp worker thread, not the
         // main thread, so it must not touch views directly.
         new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(callback);
                }catch (Exception e){
                    Log.e("score error",e.getMessage());
                }
            }
        }).start();

    }

    public static void uploadSave() {
    }
}
