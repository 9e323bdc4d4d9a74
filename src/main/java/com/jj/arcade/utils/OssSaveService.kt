/*
 * Uploads local files to an Alibaba Cloud OSS bucket, using temporary credentials fetched from the
 * game server's STS endpoint. initOSSClient must run before beginupload, because beginupload
 * dereferences the client with !! and would throw otherwise. The SDK asks the credential provider
 * for a token when it needs one. The completion callback turns a success into the object's public
 * URL and passes a failure unchanged to the caller's onResultCallBack.
 */
package com.jj.arcade.utils

import android.content.Context
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class OssSaveService(val context: Context) {

    /**
     * This stays null until initOSSClient builds the client.
     */
    private  var oss: OSS? = null
    private val endpoint = "http://oss-cn-shanghai.aliyuncs.com"
    private val bucketName = "rxjj-screenshot"

    fun initOSSClient() {
        val credentialProvider: OSSCredentialProvider = object : OSSFederationCredentialProvider() {
            // The SDK calls this when it needs credentials; it makes a blocking POST and reads
            // four string fields from the JSON body, and a missing field throws JSONException.
            override fun getFederationToken(): OSSFederationToken? {
                try {
                    val stsUrl = "${Constant.BaseUrl}hallserver/GameApi/v1/VirtualUsers/getStsToken"
                    val stsServer = URL(stsUrl)
                    val conn: HttpURLConnection = stsServer.openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    val input = conn.inputStream
                    val jsonText = IOUtils.readStreamAsString(input, "utf-8")
                    val jsonObjs = JSONObject(jsonText)
                    val ak = jsonObjs.getString("accessKeyId")
                    val sk = jsonObjs.getString("accessKeySecret")
                    val token = jsonObjs.getString("securityToken")
                    val expiration = jsonObjs.getString("expiration")
                    return OSSFederationToken(ak, sk, token, expiration)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Any network, HTTP or JSON error ends here with a null token.
                return null
            }
        }

        val conf = ClientConfiguration()
        // Both timeouts are 15 seconds, at most 8 requests run at once, and a failed request is
        // retried up to 2 more times.
        conf.connectionTimeout = 15 * 1000
        conf.socketTimeout = 15 * 1000
        conf.maxConcurrentRequest = 8
        conf.maxErrorRetry = 2

        oss = OSSClient(context, endpoint, credentialProvider, conf)
    }

    /**
     * Results of beginupload: getpath receives the public URL on success, and onFailure receives
     * the SDK's error objects.
     */
    interface onResultCallBack{
        fun getpath(path: String)
        fun onFailure(
            request: PutObjectRequest?,
            clientException: ClientException?,
            serviceException: ServiceException?
        )
    }

    fun beginupload(context: Context?, filename: String, path: String?,  onResultCallBack: onResultCallBack) {

        // An empty filename returns without invoking either callback, so the caller gets no
        // result.
        if (filename == "") {
            Log.d("OOS", "文件名不能为空")
            return
        }

        // filename becomes the object key inside the bucket, and path is the local file to read.
        val put = PutObjectRequest(bucketName, filename, path)

        // A null or empty path also ends with only a log line and no callback.
        if (path != null && path != "") {
            Log.d("OOS", "正在上传中....")
            put.progressCallback = OSSProgressCallback { request, currentSize, totalSize ->
                Log.d("OOS", "currentSize: $currentSize totalSize: $totalSize")
            }

            // asyncPutObject returns at once, and one of the two methods below runs later when the
            // upload finishes.
            oss!!.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

                override fun onSuccess(`object`: PutObjectRequest?, result: PutObjectResult?) {
                    Log.d("OOS", "UploadSuccess")
                    onResultCallBack.getpath("https://$bucketName.oss-cn-shanghai.aliyuncs.com/$filename")
                }
                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    Log.d("OOS", "UploadFailure")
                    Log.e("OOS", "UploadFailure：表示向OSS发送请求或解析来自OSS的响应时发生错误。\n" +
                            "  *例如，当网络不可用时，这个异常将被抛出")
                    clientException?.printStackTrace()
                    if (serviceException != null) {
                        Log.e("OOS", "UploadFailure：表示在OSS服务端发生错误")
                        Log.e("ErrorCode", serviceException.errorCode)
                        Log.e("RequestId", serviceException.requestId)
                        Log.e("HostId", serviceException.hostId)
                        Log.e("RawMessage", serviceException.rawMessage)
                    }

                    // The SDK's error objects are passed on as received, so either exception may
                    // be null.
                    onResultCallBack.onFailure(request,clientException,serviceException)

                }
            })

        } else {
            Log.d("OOS", "请选择图片....")
        }
    }

}
