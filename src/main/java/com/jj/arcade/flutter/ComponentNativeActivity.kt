/*
 * Gives a NativeActivity an androidx Lifecycle by forwarding each of its own lifecycle callbacks
 * to a LifecycleRegistry. Observers then see the same states that the activity passes through.
 */
package com.jj.arcade.flutter

import android.app.NativeActivity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A NativeActivity that is a LifecycleOwner, so engines and coroutine scopes can follow it.
 */
open class ComponentNativeActivity : NativeActivity(), LifecycleOwner {
    /**
     * The activity owns this registry, and getLifecycle returns this single instance, so every
     * observer reads the same state.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The registry is told about create, start and resume after super. Observers react only
        // once the activity has done its own work for that step.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        // The registry is told about pause, stop and destroy before super. Observers tear down
        // while the activity is still fully valid.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }
}
