/*
 * Checks FlutterViewEngineNative, which joins a FlutterEngine to a ComponentNativeActivity and a
 * FlutterView. The engine is expected to attach to the activity and follow its lifecycle only
 * while both the activity and the view are attached. Detaching the view should release the
 * activity. The control surface's event list records which forwarded calls reached the engine.
 */
package com.jj.arcade.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.plugin.common.DartSide;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlutterViewEngineNativeTest {
    @Test
    public void engineFollowsTheActivityOnlyWhileActivityAndViewAreAttached() {
        DartSide.reset();
        ActivityController<ComponentNativeActivity> controller =
                Robolectric.buildActivity(ComponentNativeActivity.class).create().start();
        ComponentNativeActivity activity = controller.get();
        FlutterEngine engine = new FlutterEngine(activity);
        ActivityControlSurface surface = engine.getActivityControlSurface();
        LifecycleChannel lifecycle = engine.getLifecycleChannel();
        // A live list of calls the control surface has received; later asserts read it again.
        List<String> events = surface.getEvents();
        FlutterView view = new FlutterView(activity);
        FlutterViewEngineNative bridge = new FlutterViewEngineNative(engine);

        // With only the activity attached, nothing reaches the engine: the permission result and
        // the resume below leave no events and no lifecycle state.
        bridge.attachToActivity(activity);
        bridge.onRequestPermissionsResult(7, new String[]{"p"}, new int[]{0});
        controller.resume();
        assertNull(surface.getAttachedActivity());
        assertNull(lifecycle.getLastState());
        assertEquals(0, events.size());

        // Attaching the view completes the pair. The activity attaches, and its current resumed
        // state is sent straight away.
        bridge.attachFlutterView(view);
        assertSame(activity, surface.getAttachedActivity());
        assertSame(engine, view.getAttachedFlutterEngine());
        assertEquals("AppLifecycleState.resumed", lifecycle.getLastState());
        // Pause is expected to map to inactive, and stop to paused.
        controller.pause();
        assertEquals("AppLifecycleState.inactive", lifecycle.getLastState());
        controller.stop();
        assertEquals("AppLifecycleState.paused", lifecycle.getLastState());
        bridge.onRequestPermissionsResult(7, new String[]{"p"}, new int[]{0});
        bridge.onActivityResult(8, 1, null);
        // The permission result sent before the view was attached is absent; only calls made while
        // both were attached appear.
        assertEquals("[attachToActivity ComponentNativeActivity, onRequestPermissionsResult 7 [p] [0], "
                + "onActivityResult 8 1 null]", events.toString());

        // Detaching the view detaches the activity and sends detached. The later resume and
        // activity result are expected not to reach the engine, so detachFromActivity stays last.
        bridge.detachFlutterView();
        assertNull(surface.getAttachedActivity());
        assertNull(view.getAttachedFlutterEngine());
        controller.start().resume();
        bridge.onActivityResult(8, 1, null);
        assertEquals("AppLifecycleState.detached", lifecycle.getLastState());
        assertEquals("detachFromActivity", events.get(events.size() - 1));
    }
}
