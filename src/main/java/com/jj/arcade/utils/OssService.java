/*
 * Uploads local files to an OSS bucket through the OSS SDK. initOSSClient must run before
 * beginupload. It builds the client with timeout and retry settings and a credential provider that
 * fetches temporary credentials from a token server whenever the SDK asks for them. beginupload
 * checks its inputs and starts an asynchronous put. Its progress listener records the object's
 * public address in url when all bytes are sent, and success reports the current index to the
 * registered ProgressCallback. index and url are plain mutable fields that callers set and read
 * between uploads.
 */
package com.jj.arcade.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class OssService {
    private Context context;
    private OSS oss;

    private String bucketName = "rxjj-screenshot";
    private String endpoint = "http://oss-cn-shanghai.aliyuncs.com";
    private ProgressCallback progressCallback;


    /**
     * Never changed by an upload; the caller sets it, and it is reported back on success.
     */
    private int index = 0;//第n张图片
    private String url = "";//上传成功后的图片路径

    public OssService(Context context) {
        this.context = context;
    }

    // 初始化OSSClient
    public void initOSSClient() {
        // 注意这里是自己的应用服务端地址
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                // POSTs with an empty body and reads the whole response as UTF-8 JSON that must
                // carry all four string fields. Any failure is printed and null is returned to the
                // SDK.
                try {
                    String stsServer = "https://sts.example:11000/hallserver/GameApi/v1/VirtualUsers/getStsToken";
                    URL url = new URL(stsServer);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    InputStream input = conn.getInputStream();
                    String jsonText = IOUtils.readStreamAsString(input, "utf-8");
                    JSONObject jsonObject = new JSONObject(jsonText);
                    String accessKeyId = jsonObject.getString("accessKeyId");
                    String accessKeySecret = jsonObject.getString("accessKeySecret");
                    String securityToken = jsonObject.getString("securityToken");
                    String expireTime = jsonObject.getString("expiration");
                    return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expireTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        // Both timeouts are in milliseconds: 15 * 1000 = 15000.
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        oss = new OSSClient(context, endpoint, credentialProvider, conf);
    }

    /**
     * Set this before or during an upload. The value read when the upload succeeds is the one
     * reported, so changing it mid-upload changes what is reported.
     */
    public void setIndex(int number) {
        this.index = number;
    }

    public int getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public interface ProgressCallback {
        void onProgressCallback(int index);
    }

    /**
     * 异步上传。
     * <p>
     * 可以设置callback、进度条等。
     *
     * @param context    上下文对象
     * @param bucketName 存储空间名称
     * @param filename   上传的文件名称
     * @param path       上传文件的地址
     */
    public void beginupload(Context context, String bucketName, String filename, String path) {

        // A null or empty filename returns before any request exists.
        if (filename == null || filename.equals("")) {
            Log.d("OOS", "文件名不能为空");
            return;
        }
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucketName, filename, path);
        // An empty path is checked only after the request is built, so the request is simply
        // dropped.
        if (path == null || path.equals("")) {
            Log.d("OOS", "请选择图片....");
            return;
        }
        Log.d("OOS", "正在上传中....");
        // 异步上传时可以设置进度回调。
        put.setProgressCallback((request, currentSize, totalSize) -> {
            Log.d("OOS", "currentSize: " + currentSize + " totalSize: " + totalSize);
            // Fires on the SDK's progress thread once currentSize equals totalSize, for example
            // 4096 of 4096. It overwrites url with an address built from the bucket name and
            // filename, so the last upload to finish wins.
            if (currentSize == totalSize) {
                url = "https://" + bucketName + ".oss-cn-shanghai.aliyuncs.com/" + filename;
                Log.e("PutObjectRequest", url + filename);
            }
        });
        // Returns at once; exactly one of the two callbacks below runs later, off the calling
        // thread.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("OOS", "UploadSuccess");
                // Without a registered callback, success is only logged.
                if (null != progressCallback) {
                    progressCallback.onProgressCallback(index);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Log.d("OOS", "UploadFailure");
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    Log.e("OOS", "UploadFailure：表示向OSS发送请求或解析来自OSS的响应时发生错误。\n  " +
                            "*例如，当网络不可用时，这个异常将被抛出");
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("OOS", "UploadFailure：表示在OSS服务端发生错误");
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * 选择图片上传，默认bucket
     *
     * @param context  上下文对象
     * @param filename 上传的文件名称
     * @param path     上传文件的地址
     */
    public void beginupload(Context context, String filename, String path) {
        // Uses the bucketName field as the default bucket.
        beginupload(context, bucketName, filename, path);
    }

    public ProgressCallback getProgressCallback() {
        return progressCallback;
    }

    /**
     * Must be set before an upload succeeds for that success to be reported.
     */
    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }
}
