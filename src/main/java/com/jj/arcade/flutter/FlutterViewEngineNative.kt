/*
 * Connects one FlutterEngine to a host activity and a FlutterView that can be attached and
 * detached in either order. hookActivityAndView wires the pair together once both are present.
 * unhookActivityAndView undoes that wiring when either one leaves while the other is still set.
 * While wired, the class observes the activity lifecycle and reports resume, pause and stop to the
 * engine's lifecycle channel. Activity callbacks reach the engine only while both are set.
 */
package com.jj.arcade.flutter

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.platform.PlatformPlugin

class FlutterViewEngineNative(
    val engine: FlutterEngine,
) : LifecycleObserver {
    private var activity: ComponentNativeActivity? = null
    private var flutterView: FlutterView? = null
    private var platformPlugin: PlatformPlugin? = null

    /**
     * Needs both fields set, or the !! throws. The observer is added last, so lifecycle events
     * reach the engine only after the view is attached.
     */
    private fun hookActivityAndView() {
        val activity = this.activity!!
        val view = flutterView!!
        platformPlugin = PlatformPlugin(activity, engine.platformChannel)
        engine.activityControlSurface.attachToActivity(activity, activity.lifecycle)
        view.attachToFlutterEngine(engine)
        activity.lifecycle.addObserver(this)
    }

    /**
     * Runs before either field is cleared, since the !! reads need both. The observer is removed
     * first, so no lifecycle event arrives while the engine is being detached.
     */
    private fun unhookActivityAndView() {
        val activity = this.activity!!
        activity.lifecycle.removeObserver(this)
        engine.activityControlSurface.detachFromActivity()
        platformPlugin!!.destroy()
        platformPlugin = null
        engine.lifecycleChannel.appIsDetached()
        flutterView!!.detachFromFlutterEngine()
    }

    fun attachToActivity(activity: ComponentNativeActivity) {
        this.activity = activity
        // Hooks only when this call completes the pair. For example, a view attached first waits,
        // then this call wires both.
        if (flutterView != null) hookActivityAndView()
    }

    fun detachActivity() {
        if (flutterView != null) unhookActivityAndView()
        activity = null
    }

    fun attachFlutterView(flutterView: FlutterView) {
        this.flutterView = flutterView
        if (activity != null) hookActivityAndView()
    }

    fun detachFlutterView() {
        // Unhooks before clearing the field, because unhookActivityAndView still reads
        // flutterView.
        if (activity != null) unhookActivityAndView()
        this.flutterView = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun resumeActivity() {
        if (activity != null) {
            engine.lifecycleChannel.appIsResumed()
        }
        // platformPlugin is null until hooked, so this step is skipped then.
        platformPlugin?.updateSystemUiOverlays()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun pauseActivity() {
        if (activity != null) {
            engine.lifecycleChannel.appIsInactive()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun stopActivity() {
        if (activity != null) {
            engine.lifecycleChannel.appIsPaused()
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        if (activity == null || flutterView == null) return
        engine.activityControlSurface.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        if (activity == null || flutterView == null) return
        engine.activityControlSurface.onActivityResult(requestCode, resultCode, data)
    }

    fun onUserLeaveHint() {
        if (activity == null || flutterView == null) return
        engine.activityControlSurface.onUserLeaveHint()
    }
}
