/*
 * Runs one emulated game session in which the final score is read from a screenshot, reported to a
 * server, and optionally followed by a save-state upload. onCreate reads crop rates and settings
 * from the intent, creates the OSS upload services and ends with checkResult, which starts a
 * periodic low-scale screenshot timer and routes native callbacks by type onto the UI thread.
 * Input code "111" captures a cropped frame, take-status 1 sends it as Base64 through HttpUtils,
 * and this activity's OkHttp callbacks turn the reply into an onScore call. onScore reports the
 * score, retries, or runs the later save check, and each save-upload path ends by stopping the
 * emulator.
 */
package com.jj.arcade.game

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.widget.Toast
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.jj.arcade.MainActivity
import com.jj.arcade.http.BaseApiServer
import com.jj.arcade.http.HttpRequest
import com.jj.arcade.http.HttpUtil
import com.jj.arcade.retroactivity.CmdType
import com.jj.arcade.retroactivity.RetroActivityCommon
import com.jj.arcade.utils.GlobalVars
import com.jj.arcade.utils.OssSaveService
import com.jj.arcade.utils.OssService
import com.jj.arcade.utils.RSAEncrypt
import com.jj.arcade.utils.ZipUtils
import com.zallalio.fbagame.util.HttpUtils
import com.zallalio.fbagame.util.JNIUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class GoldGameAgainstActivity : RetroActivityCommon(), Callback{

    /**
     * ossService uploads the periodic gameplay frames from the tmp folder, and ossScoreService
     * uploads the cropped score frame.
     */
    private var ossService: OssService? = null
    private var ossScoreService: OssService? = null
    /**
     * Uploads the zipped save state; its callback returns the remote path that is broadcast as
     * saveUrl.
     */
    private var ossSaveService: OssSaveService? = null

    /**
     * Only honoured together with isSave == 1; then loadFilePath and loadFileName are read in
     * onCreate and used when contentInited arrives.
     */
    private var isLoadSave = false
    private var loadFilePath: String? = null
    private var userId:String? =null
    private var gameId: String? = null

    /**
     * Holds the periodic screenshot loop so that onDestroy can remove it.
     */
    var handler: Handler? = null
    var runnable: Runnable? = null

    private var gameName:String? =null

    /**
     * Index of the current periodic frame file tmp/game<n>.jpg; it only advances when a
     * take-status 2 uploads that frame.
     */
    private var takeScreenCount = 0

    /**
     * Session start in millis, used as a key segment so that every image from one session shares
     * the prefix userId/startTime/.
     */
    private var startTime = 0L

    private var ossSaveImageService: OssSaveService? = null

    /**
     * Crop fractions passed to the native screenshot call for the score area.
     */
    private var widthRate: Float = 0f
    private var heightRate: Float = 0f
    private var xRate: Float = 0f
    private var yRate: Float = 0f
    /**
     * Time of the last accepted takeScreenPic() call, used for its one-second throttle.
     */
    private var analysePicTime: Long = 0

    /**
     * Gate for input code "111": it is cleared when a score capture starts and set again on status
     * 1, on a retry submit or after the final failed retry, so one press causes at most one
     * capture.
     */
    var goldUpload = true

    /**
     * When false, the periodic runnable returns without rescheduling itself; cleared once a
     * numeric score is parsed.
     */
    private var isUploadPic = true

    private var saveUrl: String? = null
    /**
     * Built in ossUpLoadSave; it must be set before the save-state command is sent, because
     * onUpdateSaveStatus dereferences it.
     */
    private var saveFileName: String? = null
    private var saveImageFileName: String? = null
    /**
     * 1 enables the save-upload flow; with 0, goldProductionModule stops the emulator itself after
     * reporting.
     */
    private var isSave = 0

    val baseApiServer: BaseApiServer = HttpRequest.getService(BaseApiServer::class.java)

    private var loadFileName: String? = null
    /**
     * Set just before the delayed check screenshot, so that the next onScore takes the
     * save-or-exit branch instead of reporting a score.
     */
    private var isCheckingUploadScore = false
    lateinit var exitGameDialog: ExitGameDialog

    /**
     * These three values are passed to JNIUtil.simKeyPress after a load-status callback.
     */
    private var scoreCount: Int =0
    private var inCoinSpeed: Int = 0
    private var startDelay: Int = 0
    /**
     * Counts the retry dialogs shown after failed score requests; capped at 10.
     */
    private var reUploadTimes = 0
    /**
     * Throttle timestamp for the scaled takeScreenPic overload, kept apart from analysePicTime so
     * the two overloads never block each other.
     */
    private var takeScreenTime: Long =0
    /**
     * Interval in ms between periodic frames; it is read on every reschedule, so a change from
     * onUpdateTakePerformance applies from the next cycle.
     */
    private var delayTimes = 20000

    /**
     * Sent unchanged as the identify field of the encrypted payload in goldProductionModule.
     */
    private var identify: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalVars.init(this)
        // 设置坐标
        xRate = intent.extras!!.getFloat("xRate")
        yRate = intent.extras!!.getFloat("yRate")
        widthRate = intent.extras!!.getFloat("widthRate")
        heightRate = intent.extras!!.getFloat("heightRate")
        gameName = intent.extras!!.getString("gameName")
        userId = intent.extras!!.getString("userId")
        gameId = intent.extras!!.getString("gameId")
        // Defaults to false when the key is absent, which skips the load-state path.
        isLoadSave  = intent.extras!!.getBoolean("isLoad",false)
        scoreCount  = intent.extras!!.getInt("scoreCount")
        inCoinSpeed  = intent.extras!!.getInt("inCoinSpeed")
        startDelay  = intent.extras!!.getInt("startDelay")
        isSave = intent.getIntExtra("isSave", 0)

        identify = intent.getStringExtra("identify")?:""

        showLoadingGame()
        exitGameDialog = ExitGameDialog(this)
        // Load location is needed only when the session both saves and loads.
        if (isSave == 1 && isLoadSave){
            loadFileName = intent.getStringExtra("fileName")
            loadFilePath = intent.getStringExtra("filePath")
        }
        takeScreenCount = 0
        startTime = System.currentTimeMillis()
        ossService = OssService(this)
        ossService!!.initOSSClient()
        ossScoreService = OssService(this)
        ossScoreService!!.initOSSClient()
        ossSaveService = OssSaveService(this)
        ossSaveService!!.initOSSClient()

        ossSaveImageService = OssSaveService(this)
        ossSaveImageService!!.initOSSClient()

        // Called last so that every upload service exists before any native callback can reach the
        // handlers.
        checkResult()
    }


    override fun onStart() {
        super.onStart()
        // setPackage limits the lifecycle broadcast to receivers in this app.
        sendBroadcast(Intent(MainActivity.CHANNEL).setPackage(packageName)
            .putExtra(MainActivity.CHANNEL, "AppLifecycleState").putExtra("state", "onStart2"))
    }

    override fun onStop() {
        super.onStop()
        sendBroadcast(Intent(MainActivity.CHANNEL).setPackage(packageName)
            .putExtra(MainActivity.CHANNEL, "AppLifecycleState").putExtra("state", "onStop2"))
    }

     /**
      * Crops the score area into tmp.jpg. Calls less than 1000 ms after the last accepted one are
      * dropped; for example, calls at t=0 and t=600 ms produce one shot. The image is picked up
      * later by getScore when the native side reports take-status 1.
      */
     fun takeScreenPic() {
         val currentTimeMillis = System.currentTimeMillis()
         if(currentTimeMillis - analysePicTime<1000){
             return
         }
         analysePicTime = currentTimeMillis
         val path: String = this.getExternalFilesDir(null)!!.path + "/tmp.jpg"
         JNIUtil.takeScreenShot(path, xRate, yRate, widthRate, heightRate)
     }

    /**
     * Same one-second throttle as the public overload, but it writes to a caller-given path with a
     * scale factor.
     */
    private fun takeScreenPic(path:String,scale:Float,xRate: Float, yRate: Float, widthRate: Float, heightRate: Float) {
        val currentTimeMillis = System.currentTimeMillis()
        if(currentTimeMillis - takeScreenTime<1000){
            return
        }
        takeScreenTime = currentTimeMillis
        JNIUtil.takeScreenShotScale(path, scale, true, xRate, yRate, widthRate, heightRate)
    }

    /**
     * status 0 means the OCR text parsed as a number, 1 means it did not, and 2 means the request
     * or the JSON parsing failed.
     */
    private fun onScore(status: Int, score: Int) {
        Log.e("onScore: ",""+score)
        if (isCheckingUploadScore) {
            // 识别成功时分数为0，或未识别到分数时保存存档，否则直接退出
            val needSave = if (status == 0) score == 0 else status == 1
            if (needSave) {
                JNIUtil.sendCMD(
                    CmdType.CMD_EVENT_SAVE_STATE,
                    this.getExternalFilesDir(null).toString() + "/saves/" + gameId + "/",
                    saveFileName
                );
            } else {
                runOnUiThread {
                    exitGameDialog.dismiss()
                }
                JNIUtil.stopEmu()
            }
            // Returning here keeps the check screenshot from reporting a second score.
            return
        }

        when (status) {
            0 -> {
                runOnUiThread {
                    // The dialog counts down from the score value; ossUpLoadSave waits
                    // score*10+2000 ms before it acts.
                    exitGameDialog.showPopupWindow()
                    exitGameDialog.setDownTimer(score.toLong())

                }
                // Stops the periodic frame loop at its next run.
                isUploadPic = false

                // 输出
                goldProductionModule(score, identify)

                // Save flow runs alongside reporting; it ends the session itself, which is why
                // goldProductionModule skips stopEmu when isSave is 1.
                if (isSave == 1) {
                    ossUpLoadSave(score)
                }
            }
            1 -> {
                runOnUiThread {
                    Toast.makeText(this, "请在押注界面退分", Toast.LENGTH_SHORT).show()
                    // Re-arms the "111" gate so that the player can retry the capture.
                    goldUpload = true
                }
            }
            2 -> {
                // The counter is never reset, so the dialog appears at most ten times per
                // activity; the eleventh failure takes the give-up branch.
                if (reUploadTimes < 10) {
                    reUploadTimes++
                    runOnUiThread {
                        AlertDialog.Builder(this)
                            .setTitle("网络故障")
                            .setMessage("请确保网络畅通后再次提交，[$reUploadTimes/10]")
                            .setPositiveButton("提交") { dialog, _ ->
                                uploadScore(reUploadData)
                                goldUpload = true
                                dialog.dismiss()
                            }
                            .show()
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(this, "多次提交失败，本局退分失败。", Toast.LENGTH_SHORT).show()
                        goldUpload = true
                        // 游戏退出
                        runOnUiThread {
                            exitGameDialog.dismiss()
                        }
                        JNIUtil.stopEmu()
                    }
                }
            }
        }
    }

    /**
     * Makes two chained calls. The first fetches a verification string, which is also sent as the
     * url field and as the first argument of the second call. The payload (type, identify, score,
     * url) is serialised with Gson and encrypted by RSAEncrypt. The second call's result is
     * broadcast with the score. A failure only shows a toast, so the emulator keeps running.
     */
    private fun goldProductionModule(score: Int, identify: String) {
        HttpUtil.launch(this, {
            baseApiServer.cryptographicVerification()!!
        }, onResult = {
            Log.e("Verification", it!!)
            val dataBody: MutableMap<String, Any> = HashMap()
            dataBody["payType"] = 4
            dataBody["identify"] = identify
            dataBody["payNumber"] = score
            dataBody["url"] = it
            Log.e("dataBody", dataBody.toString())
            val bodyResult = Gson().toJson(dataBody)

            Log.e("identify", bodyResult)
            Log.e("RSAEncrypt",RSAEncrypt.encrypt(bodyResult))

            val paramMap = HashMap<String, Any>()
            paramMap["identify"] = RSAEncrypt.encrypt(bodyResult)

            HttpUtil.launch(this, {
                baseApiServer.goldProductionModule(it, paramMap)
            }, onResult = { power ->
                val intent = Intent(MainActivity.CHANNEL)
                val b = Bundle()
                b.putString(MainActivity.CHANNEL, "GoldGamesStandAloneResultCallBack")
                b.putInt("payNumber", score)
                b.putString("power", power.toString())
                intent.putExtras(b)
                sendBroadcast(intent)

                LogUtils.e("goldProductionModule", power.toString())

                if (isSave == 0) {
                    // Only non-saving sessions end here; saving sessions end in the save or check
                    // path.
                    runOnUiThread {
                        exitGameDialog.dismiss()
                    }
                    JNIUtil.stopEmu()
                }
            }, onFailed = { code, msg ->
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            })


        })

    }



    /**
     * Last image sent for scoring; it is kept so that a status 2 retry can resend it.
     */
    private var reUploadData: String? =null

    /**
     * HttpUtils is given this activity as the OkHttp Callback, so the reply arrives in onResponse
     * or onFailure.
     */
    fun uploadScore(image: String?) {
        reUploadData=image
        HttpUtils.uploadScore(image,this)
    }

     /**
      * Reads the crop written by takeScreenPic(). If the file is missing or cannot be decoded, no
      * request is made and goldUpload stays false.
      */
     private fun getScore() {
         val path: String = this.getExternalFilesDir(null)!!.path + "/tmp.jpg"
         val bitmap = BitmapFactory.decodeFile(path)
         if (bitmap != null) {
             uploadScore(bitmap2String(bitmap))
             // Keeps a copy of the same crop in OSS; its progress callback deletes the local file.
             ossUploadScorePic(path)
        }
     }



    /**
     * Uploads the latest periodic frame. The posted runnable runs after this method returns, so it
     * already sees index = takeScreenCount. Example: with count 0, game0.jpg goes up as
     * userId/startTime/game0.jpg, count becomes 1, and the next timer shot is written as
     * game1.jpg.
     */
    private fun ossUploadPic(srcPath: String) {
        try{
            Handler().post {
                try{
                    if(ossService!=null){
                        // Deletes the local frame whose number the service reports.
                        ossService!!.setProgressCallback { number ->
                            val file = File(srcPath + "/game" + number + ".jpg")
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        ossService!!.beginupload(this@GoldGameAgainstActivity,
                            GlobalVars.getUserId() + "/" + startTime + "/game" + ossService!!.index + ".jpg",
                            srcPath + "/game" + ossService!!.index + ".jpg"
                        )
                    }

                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            ossService?.let {
                it.index = takeScreenCount
            }
            takeScreenCount++
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun ossUploadPic(name:String,srcPath: String) {
        try{
            Handler().post {
                try{
                    if(ossSaveImageService!=null){
                    }

                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }



    /**
     * The current millis in the key keeps several score images from one session apart.
     */
    private fun ossUploadScorePic(srcPath: String) {
        try{
            Handler().post {
                try{
                    if(ossScoreService!=null){
                        ossScoreService!!.setProgressCallback { number ->
                            val file = File(srcPath)
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        ossScoreService!!.beginupload(this@GoldGameAgainstActivity,
                            GlobalVars.getUserId() + "/" + startTime + "/ascore_" + System.currentTimeMillis() + ".jpg",
                            srcPath
                        )
                    }

                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Waits score*10+2000 ms. For example, a score of 150 triggers the check screenshot after 3500
     * ms, and 155 stops the emulator after 3550 ms without saving.
     */
    private fun ossUpLoadSave(score: Int) {
        if (isSave == 1) {

            //上传完分数后保存存档
            saveFileName =
                gameId + "_" + userId + "_" + System.currentTimeMillis() + ".sav"
            saveImageFileName = saveFileName!!.replace(".sav", ".jpg")
            // 分数为10的倍数时延时截图校验分数，否则延时退出
            if(score%10==0) {
                runOnUiThread {
                    Handler().postDelayed({
                        // The flag must be set before the capture so that the resulting onScore
                        // sees check mode.
                        isCheckingUploadScore = true
                        takeScreenPic()
                    }, score*10+2000L)
                }
            } else {
                runOnUiThread {
                    Handler().postDelayed({
                        JNIUtil.stopEmu()
                    }, score*10+2000L)
                }
            }
        }
    }

    /**
     * Creates the folder and file if needed and writes the bitmap as JPEG at quality 100,
     * replacing any earlier contents.
     */
    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, path: String, fileName: String) {
        val fileDir: File = File(path)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        val imageFile: File = File(fileDir, fileName)
        if (!imageFile.exists()) {
            imageFile.createNewFile()
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(imageFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        fos!!.flush()
        fos.close()
    }

    /**
     * Same as the overload above, but with a caller-chosen JPEG quality.
     */
    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, path: String, fileName: String,quality:Int) {
        val fileDir: File = File(path)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        val imageFile: File = File(fileDir, fileName)
        if (!imageFile.exists()) {
            imageFile.createNewFile()
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(imageFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        fos!!.flush()
        fos.close()
    }


    override fun onDestroy() {
        super.onDestroy()
        Log.e("onResult", "销毁退出")
        // Removes only the periodic screenshot runnable; delays posted with other Handler
        // instances are not affected.
        if (handler != null && runnable != null) {
            handler!!.removeCallbacks(runnable!!)
        }
    }

    /**
     * data is colon-separated, and only the first field is compared against the codes.
     */
    private fun onUpdateInputInfo(data: String?) {
        val datas = data?.split(":")?.toTypedArray()
        Log.e("updateInputInfo", data ?: "null")
        if (datas?.get(0) == "3") {
            val intent = Intent(MainActivity.CHANNEL)
            val b = Bundle()
            // Code "3" is forwarded to MainActivity as pressKey 1.
            b.putString(MainActivity.CHANNEL, "updateInputInfo")
            b.putString("pressKey", "1")
            intent.putExtras(b)
            sendBroadcast(intent)
        }
        // 告诉截图上传
        if (datas?.get(0) == "111") {
            if (goldUpload) {
                goldUpload = false
                takeScreenPic()
            }
        }
        if (datas?.get(0) == "49") {

        }

        Log.e("GoldGameAgainst", "updateInputInfo")
    }

    private fun onUpdateTakeStatus(data: String?) {
        val datas = data?.split(":")?.toTypedArray()
        // Needs at least two fields, although only the first is used as the status.
        if (datas?.size?: 0 < 2){
            return
        }
        val status = datas?.get(0)?.toInt()

        when(status) {
            0 -> {
                LogUtils.e("正常截图")
            }
            1 -> {
                getScore()
                Log.e("GoldGameAgainst", "updateScoreStatus")
            }
            2 -> {
                // Status 2 uploads the frame currently named by takeScreenCount.
                val path: String = this.getExternalFilesDir(null)!!.path + "/tmp"
                ossUploadPic(path)
            }
        }
    }


    /**
     * data is ignored; any call switches the periodic interval to 60 s.
     */
    private fun onUpdateTakePerformance(data: String?) {
        delayTimes = 60000
        Log.e("GoldGameAgainst", "updateTakePerformance")
        Log.e("GoldGameAgainst", "updateScoreStatus")
    }

    private fun onUpdateOverlay(data: String?) {
        val intent = Intent(MainActivity.CHANNEL)
        val b = Bundle()
        b.putString(MainActivity.CHANNEL, "keyConfig")
        // Null data is forwarded as an empty key config.
        b.putString("keyConfig", data ?: "")
        intent.putExtras(b)
        sendBroadcast(intent)
        Log.e("GoldGameAgainst", "updateOverlay")
    }

    /**
     * Runs after the native side has written saveFileName. The file is zipped next to itself with
     * .zip in place of .sav, the raw file is deleted, the zip goes to gameId/userId/<millis>.zip,
     * and the URL is broadcast. Each outcome, zip error, upload failure or success, dismisses the
     * dialog and stops the emulator.
     */
    private fun onUpdateSaveStatus(data: String?) {
        LogUtils.e("保存存档结束", data)

        val sourcePath: String =
            getFilesPath(this) + "/saves/" + gameId + "/" + saveFileName!!.replace(
                ".sav",
                ".zip"
            )

        val targetOssPath: String =
            gameId + "/" + userId + "/" + System.currentTimeMillis() + ".zip"

        ZipUtils.zipFolder(
            getFilesPath(this) + "/saves/" + gameId + "/" + saveFileName,
            sourcePath,
            object : ZipUtils.ZipCallBack {
                override fun error(e: Exception) {
                    LogUtils.e("压缩失败", e)
                    runOnUiThread {
                        exitGameDialog.dismiss()
                    }
                    JNIUtil.stopEmu()
                }

                override fun success() {
                    // 删除原文件
                    val file =
                        File(getFilesPath(this@GoldGameAgainstActivity) + "/saves/" + gameId + "/" + saveFileName)
                    if (file.exists()) {
                        file.delete()
                    }

                    ossSaveService!!.beginupload(
                        this@GoldGameAgainstActivity,
                        targetOssPath,
                        sourcePath,
                        object : OssSaveService.onResultCallBack {
                            override fun getpath(path: String) {
                                LogUtils.e("oss存档路径", path)
                                val intent = Intent(MainActivity.CHANNEL)
                                val b = Bundle()
                                b.putString(MainActivity.CHANNEL, "saveUpload")
                                b.putString("saveUrl", path)
                                intent.putExtras(b)
                                sendBroadcast(intent)

                                // 压缩文件删除
                                val zipFile = File(sourcePath)
                                if (zipFile.exists()) {
                                    zipFile.delete()
                                }

                                runOnUiThread {
                                    exitGameDialog.dismiss()
                                }
                                JNIUtil.stopEmu()
                            }

                            override fun onFailure(
                                request: PutObjectRequest?,
                                clientException: ClientException?,
                                serviceException: ServiceException?
                            ) {
                                LogUtils.e("oss上传失败:", clientException)
                                LogUtils.e("oss上传失败:", serviceException)
                                runOnUiThread {
                                    exitGameDialog.dismiss()
                                }
                                JNIUtil.stopEmu()
                            }
                        }
                    )
                }
            }
        )
    }

    private fun onUpdateLoadStatus(data: String?) {
        Handler().postDelayed({
            // The reset is sent 500 ms later, while simKeyPress starts at once with the intent's
            // count, speed and delay.
            JNIUtil.sendCMD(CmdType.CMD_EVENT_RESET,null,null)
        },500)
        JNIUtil.simKeyPress(53, scoreCount, inCoinSpeed, startDelay);
    }

    private fun onContentInited(data: String?) {

        // Loading happens only for saving sessions that asked to load, 500 ms after content init.
        if (isSave == 1 && isLoadSave) {
            Handler().postDelayed({
                JNIUtil.sendCMD(
                    CmdType.CMD_EVENT_LOAD_STATE,
                    loadFilePath + "/",
                    loadFileName
                );
            },500)
        }


    }

    /**
     * The runnable reschedules itself before capturing, so a failing capture does not stop the
     * loop; only a false isUploadPic ends it. Each cycle writes a 0.15-scale full frame (0,0,1,1)
     * into tmp/game<takeScreenCount>.jpg, overwriting it until a take-status 2 advances the index.
     */
    private fun checkResult() {
        handler = Handler()
        runnable = object : Runnable {
            override fun run() {
                if(!isUploadPic) return
                handler!!.postDelayed(this, delayTimes.toLong())


                // 截屏
                val path: String = getExternalFilesDir(null)!!.path + "/tmp"
                val file = File(path)
                if (!file.exists()) {
                    file.mkdirs()
                }
                JNIUtil.takeScreenShotScale(path+"/game"+takeScreenCount+".jpg",0.15f,true,0f,0f,1f,1f);

            }
        }
        handler!!.postDelayed(runnable!!, delayTimes.toLong())
        JNIUtil.subscribeCallback(object : JNIUtil.JniCallBack {
            override fun onReceiveCInfo(type: String?, data: String?) {
                // Native callbacks are moved onto the UI thread, so every handler below runs on
                // the main looper; that is also the looper the Handler().post calls in the upload
                // methods use.
                runOnUiThread {
                    when (type) {
                        "updateInputInfo" -> {
                            onUpdateInputInfo(data)
                        }
                        "updateTakeStatus" -> {
                            onUpdateTakeStatus(data)
                        }
                        "updateTakePerformance" -> {
                            onUpdateTakePerformance(data)
                        }
                        "updateOverlay" -> {
                            onUpdateOverlay(data)
                        }
                        "updateSaveStatus" -> {
                            onUpdateSaveStatus(data)
                        }
                        "updateLoadStatus" -> {
                            onUpdateLoadStatus(data)
                        }
                        "contentInited" -> {
                            onContentInited(data)
                            Log.e("GoldGameAgainst", "contentInited")
                        }
                    }
                }
            }
        })
    }

    override fun onFailure(call: Call, e: IOException) {
        // Any network failure is treated as status 2, which leads to the retry dialog.
        onScore(2, 0)
    }

    fun getFilesPath(context: Context): String {
        // Uses external app storage when it is mounted or not removable, otherwise internal
        // storage.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            context.getExternalFilesDir(null)!!.path
        } else {
            context.filesDir.path
        }
    }

    /**
     * Expects results[0] to be an array of {text, confidence} and keeps the entry with the highest
     * confidence. Example: "120" at 0.9 and "12O" at 0.95 gives "12O", which fails toInt and
     * becomes status 1. An empty array keeps "-", which is also status 1. Malformed JSON becomes
     * status 2. This runs on the OkHttp thread, so onScore wraps its UI work in runOnUiThread.
     */
    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val body = response.body!!.string()
        Log.d("GoldGameAgainstActivity", "onResponse: $body")
        try {
            val responseBody = JSONObject(body)
            val results = responseBody.getJSONArray("results").getJSONArray(0)
            var maxConfidence = "-"
            var maxConfidenceScore = 0.0
            for (i in 0 until results.length()) {
                val result = results.getJSONObject(i)
                val confidence = result.getDouble("confidence")
                if (confidence > maxConfidenceScore) {
                    maxConfidence = result.getString("text")
                    maxConfidenceScore = confidence
                }
            }

            try {
                onScore(0, maxConfidence.toInt())
                // Cleared only after a numeric score, so a retry never resends an image that was
                // already scored.
                reUploadData =null
            } catch (e: NumberFormatException) {
                // 未识别到分数
                onScore(1, 0)
            }
            Log.d("GoldGameAgainstActivity", "score: $maxConfidence origin: $body")
        } catch (e: Exception) {
            Log.e("score error", e.message!!)
            onScore(2, 0)
        }
    }

    companion object {
        /**
         * Separate from MainActivity.CHANNEL, which is the channel every broadcast here uses.
         */
        var CHANNEL = "com.jj.arcade.GoldGameAgainstActivity"

        private const val TAG = "GoldGameAgainstActivity"

        /**
         * JPEG quality 80 and Base64 NO_WRAP, giving a single-line string for the score request
         * body.
         */
        fun bitmap2String(bitmap: Bitmap): String {
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
            val array = outputStream.toByteArray()
            return Base64.encodeToString(array, Base64.NO_WRAP)

        }
    }
}
