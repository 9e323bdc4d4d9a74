/*
 * Hosts a Flutter screen inside a native Activity. `start` writes the Dart entry function name and
 * a channel name into the caller's bundle and launches this Activity. `onCreate` then reads them
 * back, creates an engine, caches it and runs the named entry function on it. It attaches a
 * FlutterFragment bound to that cached engine and opens a MethodChannel on the engine for two-way
 * calls. The three init steps must run in this order, because each reads lateinit fields set by
 * the one before. Host callbacks are forwarded to the fragment, and `onDestroy` releases the
 * engine.
 */
package com.jj.arcade.flutter

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.jj.arcade.R

import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterMain

class ContainerActivity : FragmentActivity() {

    companion object {
        const val FRAGMENT = "fragment"
        const val BUNDLE = "bundle"
        private const val TAG_FLUTTER_FRAGMENT = "flutter_fragment"

        /**
         * Mutates the passed bundle by adding the two routing keys; a null channel name is stored
         * as an empty string.
         */
        fun start(
            context: Context,
            dartEntrypointFunctionName: String,
            channelName: String?,
            bundle: Bundle
        ) {
            val intent = Intent(context, ContainerActivity::class.java)
            bundle.putString("dartEntrypointFunctionName", dartEntrypointFunctionName)
            bundle.putString("channelName", channelName ?: "")
            intent.putExtra(BUNDLE, bundle)
            context.startActivity(intent)
        }
    }

    private var flutterFragment: FlutterFragment? = null

    lateinit var flutterEngine: FlutterEngine

    lateinit var dartEntrypointFunctionName: String
    lateinit var channelName: String

    lateinit var channel: MethodChannel

    lateinit var bundle: Bundle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // `initView` needs `dartEntrypointFunctionName` from `initPram`, and `initObserver` needs
        // `flutterEngine` from `initView`; reordering throws UninitializedPropertyAccessException.
        initPram()
        initView()
        initObserver()
    }

    private fun initPram() {
        // The intent must carry the BUNDLE extra, as `start` provides, or this throws.
        bundle = intent.getBundleExtra(BUNDLE)!!
        dartEntrypointFunctionName = bundle.getString("dartEntrypointFunctionName", "")
        channelName = bundle.getString("channelName", "")
    }

    private fun initView() {

        //缓存引擎
        flutterEngine = FlutterEngine(applicationContext)
        // The fragment below looks the engine up under this same key, so both keys must match.
        // Each onCreate puts a fresh engine there, and onDestroy removes and destroys it.
        FlutterEngineCache.getInstance().put("ContainerActivity", flutterEngine)

        // Runs the Dart function named by the caller from the app bundle, rather than the default
        // main entry.
        flutterEngine.dartExecutor.executeDartEntrypoint(object : DartExecutor.DartEntrypoint(FlutterMain.findAppBundlePath(), dartEntrypointFunctionName) {})

        val fragmentManager = supportFragmentManager
        // After a configuration change the fragment manager restores the fragment under this tag,
        // so it is reused instead of adding a second one.
        flutterFragment = fragmentManager.findFragmentByTag(TAG_FLUTTER_FRAGMENT) as FlutterFragment?
        if (flutterFragment == null) {
            val newFragment = FlutterFragment.withCachedEngine("ContainerActivity").build<FlutterFragment>()
            flutterFragment = newFragment
            fragmentManager.beginTransaction()
                .add(R.id.content, newFragment, TAG_FLUTTER_FRAGMENT)
                .commit()

        }
    }

    //====== 设置主动通信 =======================================================================================================================================================
    fun initObserver() {
        channel = MethodChannel(
            flutterEngine.dartExecutor,
            channelName
        )
        //接收来自dart的通信
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "goback" -> {
                    finish()
                }
            }
        }

        //发送dart通信
        if (dartEntrypointFunctionName == "vipPayPage") {
            val map = HashMap<String, Any>()
            map["token"] = bundle.getString("token")!!
            map["index"] = bundle.getInt("index")
            channel.invokeMethod(
                "vipPayPage",
                map
            )
        }
    }

    /**
     * FlutterFragment relies on its host Activity to forward these callbacks, so this one and the
     * overrides below pass them through.
     */
    override fun onPostResume() {
        super.onPostResume()
        flutterFragment!!.onPostResume()
    }

    override fun onNewIntent(intent: Intent) {
        flutterFragment!!.onNewIntent(intent)
    }

    override fun onBackPressed() {
        flutterFragment!!.onBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        flutterFragment!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onUserLeaveHint() {
        flutterFragment!!.onUserLeaveHint()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache entry is dropped before the engine is destroyed, so the key never points at a
        // dead engine.
        FlutterEngineCache.getInstance().remove("ContainerActivity")
        flutterEngine.destroy()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        flutterFragment!!.onTrimMemory(level)
    }
}
