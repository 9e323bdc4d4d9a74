/*
 * Runs one arcade game in the emulator, checks its results and passes events to the rest of the
 * app as package-scoped broadcasts on MainActivity.CHANNEL, where an extra under that same key
 * names the event. onCreate reads the launch extras. When gameId is below 10000 it also registers
 * a receiver for this class's CHANNEL, loads the room and starts a two-second poll. The poll and
 * the native callback from JNIUtil turn changed values into calls to onResult, which charges power
 * and reports a win or loss. Power and the last polled values sit in the companion object, so
 * every instance of the activity in the process shares them.
 */
package com.jj.arcade.game

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.arcade.MainActivity
import com.jj.arcade.enity.GameRoomEnity
import com.jj.arcade.expression.ExpressionDialog
import com.jj.arcade.expression.ExpressionSelectDialog
import com.jj.arcade.expression.VsNameDialog
import com.jj.arcade.game.goldFinger.GoldFingerDialog
import com.jj.arcade.http.BaseApiServer
import com.jj.arcade.http.HttpRequest
import com.jj.arcade.http.HttpUtil
import com.jj.arcade.retroactivity.RetroActivityCommon
import com.zallalio.fbagame.util.JNIUtil
import razerdp.basepopup.BasePopupWindow

class GameAgainstActivity : RetroActivityCommon() {
    internal var expression: View? = null
    internal var goldFingerView: View? = null
    private var params: WindowManager.LayoutParams? = null
    private var vsNameDialog: VsNameDialog? = null
    private var expressionDialog: ExpressionSelectDialog? = null
    /**
     * Taken from getBoolean in onCreate, so it is non-null afterwards; the isVip!! calls rely on
     * onCreate having run first.
     */
    var isVip: Boolean? = null


    var receiver: BroadcastReceiver? = null
    var handler: Handler? = null
    /**
     * Used as an index into getKeys(), so onResult compares results against the key entry at this
     * position.
     */
    var position: Int = 0
    var gameId: String? = null
    var roomId: String? = null
    var gameName: String? = null
    var newbaoname: String? = null
    private var gameRoomEnity: GameRoomEnity? = null
    var userId: String? = null
    var roomInfo: String? = null
    var otherUserId: String? = null

    var runnable: Runnable? = null

    /**
     * Index 0 of each array is never parsed. Indices 1 and 2 are passed as ints to
     * JNIUtil.getResult, and their strings are also the result values that checkResult hands to
     * onResult.
     */
    var kof97Keys = arrayOf("请把地址放在后面", "43083", "43098")
    var kof98Keys = arrayOf("请把地址放在后面", "43084", "43103")
    var sf2ceKeys = arrayOf("请把地址放在后面", "34383", "35151")
    var samsho2Keys = arrayOf("请把地址放在后面", "2783", "2772")

    /**
     * Seat numbers that ExpressionDialog uses for the local player and the opponent. They stay 0
     * until a joinGameInfoMessage finds a matching gamer id.
     */
    var userNumType = 0;
    var otherUserNumType = 0;

    private val baseApiServer: BaseApiServer = HttpRequest.getService(BaseApiServer::class.java)


    /**
     * Requires launch extras, because extras!! throws without them. Power goes into the shared
     * companion field, so it replaces whatever an earlier instance left there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras!!
        power = extras.getInt("power")
        position = extras.getInt("position")
        gameId = extras.getString("gameId")
        gameName = extras.getString("gameName")
        newbaoname = extras.getString("newbaoname")
        isVip = extras.getBoolean("isVip")
        // Only these games get the handler, the receiver, the room setup and the emoji button. For
        // other ids, handler stays null, so checkResult never posts the poll.
        if (Integer.parseInt(gameId!!) < 10000) {
            handler = Handler()

            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    Log.e("TAG", "onReceive:")
                    val extras = intent.extras
                    if (extras != null) {
                        // The string extra under CHANNEL chooses the event. Unknown event names
                        // and broadcasts without extras do nothing.
                        when (extras.getString(CHANNEL)) {
                            "powerUpdate" -> {
                                power = extras.getInt("power")
                            }
                            // 表情接受事件
                            "receiveEmoji" -> {
                                var contentKey = extras.getString("contentKey")
                                // A received emoji is drawn at the opponent's seat. The local echo
                                // in showExpressionSelect uses userNumType instead.
                                ExpressionDialog(this@GameAgainstActivity, contentKey!!, otherUserNumType).showPopupWindow()
                            }
                            "joinGameInfoMessage" -> {
                                var nickname = extras.getString("nickname")
                                MainActivity.showToast(this@GameAgainstActivity, "${nickname}加入战斗");
                                otherUserId = extras.getString("otherUserId")
                                roomInfo = extras.getString("roomInfo")

                                val gson = Gson()
                                try {
                                    // If parsing throws, the catch only prints the error, and the
                                    // seat loop below runs on whatever gameRoomEnity held before.
                                    gameRoomEnity = gson.fromJson<GameRoomEnity>(
                                        roomInfo,
                                        object : TypeToken<GameRoomEnity>() {
                                        }.type
                                    )
                                    // Any previous versus popup is closed first, so only one is on
                                    // screen when players join again.
                                    if(vsNameDialog?.isShowing == true) vsNameDialog!!.dismiss()
                                    vsNameDialog = VsNameDialog(this@GameAgainstActivity, gameRoomEnity!!)
                                    vsNameDialog!!.showPopupWindow()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // Seat numbers are 1-based positions in the gamers list, so the
                                // first gamer is 1. They stay as they were when no id matches
                                // or the room has no gamers.
                                for (i in gameRoomEnity?.gamers?.indices ?: IntRange.EMPTY) {
                                    if (userId == gameRoomEnity?.gamers!![i].userId.toString()) {
                                        userNumType = i + 1
                                    }
                                    if (otherUserId!= null && otherUserId == gameRoomEnity?.gamers!![i].userId.toString()) {
                                        otherUserNumType = i + 1
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // Room mode is chosen by the presence of a roomId extra. Only in this case is userId
            // set, so without a room userNumType never matches a gamer.
            if (extras.getString("roomId") != null) {
                roomId = extras.getString("roomId")
                userId = extras.getString("userId")
                position = extras.getInt("position")
                gameId = extras.getString("gameId")
                roomInfo = extras.getString("roomInfo")
                val gson = Gson()
                gameRoomEnity = gson.fromJson<GameRoomEnity>(roomInfo,
                    object : TypeToken<GameRoomEnity>() {
                    }.type
                )
                roomId == gameRoomEnity?.roomId.toString()
            }
            val filter = IntentFilter()
            filter.addAction(CHANNEL)
            // Android 13 and later require an export flag. NOT_EXPORTED limits delivery to this
            // app, which matches the setPackage calls on every send; older versions get the same
            // from this app's signature permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(receiver, filter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
            }
            // Added only inside this branch, so the emoji button exists only for games with ids
            // below 10000.
            expressionButton()
        }
        // Added for every game, unlike the emoji button, and it reuses the params field that
        // expressionButton filled.
        goldFingerButton()
        checkResult()
    }


    /**
     * Reports the lifecycle to MainActivity as AppLifecycleState with the state onStart2; onStop
     * does the same with onStop2.
     */
    override fun onStart() {
        super.onStart()
        sendBroadcast(Intent(MainActivity.CHANNEL).setPackage(packageName)
            .putExtra(MainActivity.CHANNEL, "AppLifecycleState").putExtra("state", "onStart2"))
    }

    override fun onStop() {
        super.onStop()
        sendBroadcast(Intent(MainActivity.CHANNEL).setPackage(packageName)
            .putExtra(MainActivity.CHANNEL, "AppLifecycleState").putExtra("state", "onStop2"))
    }

    /**
     * Asks for 60 fps on Android R and later. On older versions it picks the display mode with the
     * highest refresh rate instead.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        super.surfaceCreated(holder)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            holder.surface.setFrameRate(60f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
        } else {
            // maxByOrNull is null only for an empty mode list, and only then is index 0 read.
            val bestMode =
                windowManager.defaultDisplay.supportedModes.maxByOrNull { it.refreshRate }
                    ?: windowManager.defaultDisplay.supportedModes[0]

            val params = window.attributes
            params.preferredDisplayModeId = bestMode.modeId //changing the mode
            window.attributes = params
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("onResult", "销毁退出")
        if (receiver != null) {
            // The receiver exists only for games with ids below 10000, which is why it is
            // null-checked.
            unregisterReceiver(receiver)
        }
        if (handler != null && runnable != null) {
            // Stops the self-reposting poll, which otherwise keeps running after the activity is
            // gone.
            handler!!.removeCallbacks(runnable!!)
        }
        // The floating buttons are windows of their own, so they go with the activity.
        expression?.let { windowManager.removeView(it) }
        // The floating buttons are missing when their inflate or branch did not run, hence the
        // null-safe lets.
        goldFingerView?.let { windowManager.removeView(it) }
    }

    /**
     * Decides whether the player lost and charges one power point for a loss. Non-VIP players see
     * a toast, but VIP players are charged as well. The outcome is then broadcast, and when a
     * non-VIP's power reaches 0 the emulator stops.
     */
    fun onResult(result: String) {
        Log.e("onResult", "游戏结果：" + result)
        var pResult = false
        // For sf2ce a loss is any result other than the key at position. With position 1, the
        // result "35151" costs a point and "34383" counts as a win.
        if (newbaoname == "sf2ce") {
            if (result != getKeys()[position]) {
                power -= 1
                runOnUiThread {
                    if (!isVip!!) {
                        MainActivity.showToast(this@GameAgainstActivity, "体力消耗1点")
                    }
                }
            } else {
                pResult = true
            }
        } else if (newbaoname == "samsho2") {
            // samsho2 ignores the passed result and re-reads the value for keys[2]; it is a win
            // only when that value equals position.
            val cResult3 = JNIUtil.getResult(Integer.parseInt(getKeys()[2]))
            if (cResult3 != position) {
                power -= 1
                runOnUiThread {
                    if (!isVip!!) {
                        MainActivity.showToast(this@GameAgainstActivity, "体力消耗1点")
                    }
                }
            } else {
                pResult = true
            }
        } else if (result == getKeys()[position]) {
            power -= 1
            runOnUiThread {
                if (!isVip!!) {
                    MainActivity.showToast(this@GameAgainstActivity, "体力消耗1点")
                }
            }
        } else {
            pResult = true
        }
        // In room mode both wins and losses are broadcast as onResult with the boolean.
        if (this.roomId != null) {
            Log.e("onReceiveCInfo", "房间对战")
            val intent = Intent(MainActivity.CHANNEL)
            val bundle = Bundle()
            bundle.putString(MainActivity.CHANNEL, "onResult")
            intent.setPackage(packageName)
            bundle.putBoolean("onResult", pResult)
            intent.putExtras(bundle)
            sendBroadcast(intent)
        } else {
            Log.e("onReceiveCInfo", "单机模式")
            // In stand-alone mode only a loss is reported, as onStandAloneResult.
            if (!pResult) {
                Log.e("onReceiveCInfo", "输了")
                val intent = Intent(MainActivity.CHANNEL)
                val bundle = Bundle()
                bundle.putString(MainActivity.CHANNEL, "onStandAloneResult")
                intent.setPackage(packageName)
                intent.putExtras(bundle)
                sendBroadcast(intent)
            }
        }

        // VIP players skip this check entirely, so their power can fall below 0 without stopping
        // the game.
        if (!isVip!! && power <= 0) {
            MainActivity.showToast(this, "体力不足")
            val intent = Intent(MainActivity.CHANNEL)
            val bundle = Bundle()
            bundle.putString(MainActivity.CHANNEL, "powerInsufficient")
            intent.setPackage(packageName)
            intent.putExtras(bundle)
            sendBroadcast(intent)
            JNIUtil.stopEmu()
        }
    }

    /**
     * Sets up two sources of game events: a two-second poll of native values, and a subscription
     * to native callbacks that are forwarded as broadcasts.
     */
    private fun checkResult() {
        Log.e("TAG", "checkResult: 检测内存数据，数据通过回调返回")
        runnable = object : Runnable {
            override fun run() {
                Log.e("TAG", "checkResult: 检测内存数据任务" + cResult1Temp)
                // Reposting comes first so that the early returns below still keep the poll alive.
                handler!!.postDelayed(this, 2000)
                var result: String? = null
                when (newbaoname) {
                    "kof97", "kof98" -> {
                        val cResult1 =
                            JNIUtil.getResult(Integer.parseInt(getKeys()[1]))
                        val cResult2 =
                            JNIUtil.getResult(Integer.parseInt(getKeys()[2]))
                        // When both values are unchanged since the last tick, the tick ends
                        // without touching the stored values.
                        if (cResult1Temp == cResult1 && cResult2Temp == cResult2) return

                        Log.e("TAG", "checkResult: 检测内存数据" + cResult1Temp)
                        Log.e("TAG", "checkResult: 检测内存数据" + cResult2Temp)
                        // Only a step from 2 to 3 produces a result, and the first slot wins when
                        // both change in the same tick. For example, stored 2 and read 3 for slot
                        // 1 gives keys[1], which is "43083" for kof97.
                        if (cResult1 == 3 && cResult1Temp == 2) {
                            result = getKeys()[1]
                        } else if (cResult2 == 3 && cResult2Temp == 2) {
                            result = getKeys()[2]
                        }

                        cResult1Temp = cResult1
                        cResult2Temp = cResult2
                    }
                    "samsho2" -> {
                        var cResult1 =
                            JNIUtil.getResult(Integer.parseInt(getKeys()[1]))
                        // samsho2 reports on any change that lands on 2 or 4. The stored value is
                        // updated before the test, so the same value never reports twice in a row.
                        if (cResult1Temp == cResult1) return
                        cResult1Temp = cResult1
                        if (cResult1 == 2 || cResult1 == 4) {
                            result = getKeys()[1]
                        }
                    }
                    "sf2ce" -> {
                        val cResult1 =
                            JNIUtil.getResult(Integer.parseInt(getKeys()[1]))
                        val cResult2 =
                            JNIUtil.getResult(Integer.parseInt(getKeys()[2]))
                        if (cResult1Temp == cResult1 && cResult2Temp == cResult2) return
                        // sf2ce uses a step from 1 to 2 instead of 2 to 3; otherwise it follows
                        // the kof rule.
                        if (cResult1 == 2 && cResult1Temp == 1) {
                            result = getKeys()[1]
                        } else if (cResult2 == 2 && cResult2Temp == 1) {
                            result = getKeys()[2]
                        }

                        cResult1Temp = cResult1
                        cResult2Temp = cResult2
                    }
                }
                if (result != null) {
                    onResult(result)
                }
            }
        }
        // handler exists only for these ids, so this check guards the handler!! dereference.
        if (Integer.parseInt(gameId!!) < 10000) {
            handler!!.postDelayed(runnable!!, 2000)
        }
        //回调方式
        JNIUtil.subscribeCallback(object : JNIUtil.JniCallBack {
            override fun onReceiveCInfo(type: String?, data: String?) {
                // Native callbacks are moved to the UI thread before toasts and broadcasts are
                // made. data is expected as fields separated by colons.
                runOnUiThread {
                    when (type) {
                        "updateNetStatus" -> {
                            // values[0] carries the network status and is forwarded as status.
                            val values = data!!.split(":").toTypedArray()
                            Log.e("updateNetStatus", data)
                            val intent = Intent(MainActivity.CHANNEL)
                            val bundle = Bundle()
                            bundle.putString(MainActivity.CHANNEL, "updateNetStatus")
                            intent.setPackage(packageName)
                            bundle.putString("status", values[0])
                            intent.putExtras(bundle)
                            sendBroadcast(intent)
                            // Status "0" means the connection dropped. The activity then shows a
                            // toast, asks the app to leave the room and stops the emulator.
                            if (values[0] == "0") {
                                runOnUiThread {
                                    MainActivity.showToast(
                                        this@GameAgainstActivity,
                                        "网络掉线啦！"
                                    )
                                }
                                val intent = Intent(MainActivity.CHANNEL)
                                val bundle = Bundle()
                                bundle.putString(MainActivity.CHANNEL, "exitInfoRoom")
                                intent.setPackage(packageName)
                                intent.putExtras(bundle)
                                sendBroadcast(intent)
                                JNIUtil.stopEmu()
                            }
                        }
                        "updateInputInfo" -> {
                            val values = data!!.split(":").toTypedArray()
                            Log.e("updateInputInfo", data)
                            // Only first field "3" is forwarded, and always as pressKey "1".
                            if (values[0] == "3") {
                                val intent = Intent(MainActivity.CHANNEL)
                                val bundle = Bundle()
                                bundle.putString(MainActivity.CHANNEL, "updateInputInfo")
                                intent.setPackage(packageName)
                                bundle.putString("pressKey", "1")
                                intent.putExtras(bundle)
                                sendBroadcast(intent)
                            }
                        }
                        "updateHostRoom" -> {
                            val values = data!!.split(":").toTypedArray()
                            Log.e("updateHostRoom", data)
                            val intent = Intent(MainActivity.CHANNEL)
                            val bundle = Bundle()
                            bundle.putString(MainActivity.CHANNEL, "updateHostRoom")
                            intent.setPackage(packageName)
                            // Requires at least four fields: the third is sent as ipAddress and
                            // the fourth as port.
                            bundle.putString("ipAddress", values[2])
                            bundle.putString("port", values[3])
                            intent.putExtras(bundle)
                            sendBroadcast(intent)
                        }
                        "updateOverlay" -> {
                            val intent = Intent(MainActivity.CHANNEL)
                            val bundle = Bundle()
                            bundle.putString(MainActivity.CHANNEL, "keyConfig")
                            intent.setPackage(packageName)
                            // The whole data string is passed unchanged as keyConfig.
                            bundle.putString("keyConfig", data)
                            intent.putExtras(bundle)
                            sendBroadcast(intent)
                        }
                    }
                }
            }
        })
    }


    /**
     * Adds a floating emoji button as its own window through windowManager, so onDestroy must
     * remove it.
     */
    private fun expressionButton() {
        params       = WindowManager.LayoutParams()
        params!!.gravity = Gravity.TOP
        params!!.width  = WindowManager.LayoutParams.WRAP_CONTENT
        params!!.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Offsets from the TOP gravity position. The gold finger button uses the same x and sits
        // 180 px lower, at 568.
        params!!.x = -1037
        params!!.y = 388
        params!!.format = PixelFormat.RGBA_8888
        // FLAG_NOT_TOUCH_MODAL lets touches outside the button reach the game window behind it.
        params!!.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

        expression = LayoutInflater.from(this).inflate(com.jj.arcade.R.layout.dialog_expression, null)
        if (expression != null) {
            expression!!.setOnClickListener {
                showExpressionSelect()
            }
        }
        // The button is added even when it has no listener, because the null check above guards
        // only setOnClickListener.
        windowManager.addView(expression, params)
    }

    /**
     * Same setup as expressionButton, but it overwrites the shared params field and opens the gold
     * finger request.
     */
    private fun goldFingerButton() {
        params       = WindowManager.LayoutParams()
        params!!.gravity = Gravity.TOP
        params!!.width  = WindowManager.LayoutParams.WRAP_CONTENT
        params!!.height = WindowManager.LayoutParams.WRAP_CONTENT
        params!!.x = -1037
        params!!.y = 568
        params!!.format = PixelFormat.RGBA_8888
        params!!.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

        goldFingerView = LayoutInflater.from(this).inflate(com.jj.arcade.R.layout.view_gold_finger, null)
        if (goldFingerView != null) {
            goldFingerView!!.setOnClickListener {
                toGoldFinger()
            }
        }
        windowManager.addView(goldFingerView, params)
    }

    /**
     * Requests gold finger data for this game and, in the onResult block, shows GoldFingerDialog.
     * Both floating buttons are hidden while the dialog is open and shown again on dismiss.
     */
    private fun toGoldFinger() {
        val map = HashMap<String, Any>()
        // A null gameId is sent as an empty string rather than left out of the map.
        map["gameId"] = gameId ?: ""
        HttpUtil.launch(this, {
            baseApiServer.goldFinger(map)
        }, {

        }, onResult = {
            LogUtils.e(it)
            val dialog = GoldFingerDialog(this)
            dialog.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    expression?.visibility = View.VISIBLE
                    goldFingerView?.visibility = View.VISIBLE
                }
            })
            //显示前隐藏游戏悬浮按钮
            expression?.visibility = View.GONE
            goldFingerView?.visibility = View.GONE

            dialog.showPopupWindow()
        })
    }

    /**
     * Shows the emoji picker, built once and reused. A second tap while it is open does nothing.
     */
    private fun showExpressionSelect() {
        if (expressionDialog == null) {
            expressionDialog = ExpressionSelectDialog(this, object : ExpressionSelectDialog.OnItemClick {
                    override fun onClick(resName: String) {
                        val intent = Intent(MainActivity.CHANNEL)
                        val bundle = Bundle()
                        bundle.putString(MainActivity.CHANNEL, "sendEmoji")
                        intent.setPackage(packageName)
                        // otherUserId stays null until a joinGameInfoMessage sets it, so emojis
                        // sent before then carry no recipient.
                        bundle.putString("otherUserId", otherUserId)
                        bundle.putString("contentKey", resName)
                        intent.putExtras(bundle)
                        sendBroadcast(intent)
                        // The sender sees its own emoji at its own seat number.
                        ExpressionDialog(this@GameAgainstActivity, resName, userNumType).showPopupWindow()
                    }
                })
        }
        if (!expressionDialog!!.isShowing) {
            expressionDialog!!.showPopupWindow()
        }
    }

    /**
     * Unknown or null package names fall back to the kof97 keys.
     */
    fun getKeys(): Array<String> {
        return when (newbaoname) {
            "kof97" -> kof97Keys
            "kof98" -> kof98Keys
            "sf2ce" -> sf2ceKeys
            "samsho2" -> samsho2Keys
            else -> kof97Keys
        }
    }

    companion object {
        @JvmField
        var CHANNEL = "com.jj.arcade.GameAgainstActivity"
        /**
         * Stored in the companion, so onResult's charges and onCreate's reset apply to one value
         * for the whole process.
         */
        var power = 0
        /**
         * The last polled values for slots 1 and 2. They survive the activity being recreated, so
         * a new instance compares its first poll against the old instance's values.
         */
        var cResult1Temp = 0
        var cResult2Temp = 0
    }
}
