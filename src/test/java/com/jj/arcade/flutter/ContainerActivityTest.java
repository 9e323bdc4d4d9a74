/*
 * Follows a ContainerActivity from start to destroy. Started through its companion with an
 * entrypoint and a channel name, it is expected to run that entrypoint on an engine cached under
 * "ContainerActivity". The engine should survive recreation with a single FlutterFragment
 * attached. Back keys, new intents and permission results are expected to be forwarded to the
 * engine. The activity should finish when "goback" arrives on the named channel. On destroy, the
 * entrypoint and the cache entry are expected to be gone.
 */
package com.jj.arcade.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jj.arcade.stubs.servers.StandInServers;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.DartSide;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {
    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        StandInServers.reset();
        DartSide.reset();
    }

    @Test
    public void runsTheNamedEntrypointOnTheCachedEngineAndForwardsToItsFragment() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start only fires an intent from the caller; the activity is built from that intent next.
        ContainerActivity.Companion.start(caller, "otherPage", "OtherWidget", new Bundle());
        ActivityController<ContainerActivity> controller =
                Robolectric.buildActivity(ContainerActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        ContainerActivity activity = controller.get();
        assertSame(activity.flutterEngine, FlutterEngineCache.getInstance().get("ContainerActivity"));
        assertEquals("otherPage", activity.flutterEngine.getDartExecutor().getEntrypointFunctionName());
        // Starting the page is expected to send nothing on the OtherWidget channel.
        assertTrue(DartSide.received().stream().noneMatch(m -> m.channel.equals("OtherWidget")));

        DartExecutor first = activity.flutterEngine.getDartExecutor();
        // recreate is expected to clear the first executor's entrypoint. The new instance should
        // still get the cached engine, with exactly one fragment.
        activity = controller.recreate().get();
        assertNull(first.getEntrypointFunctionName());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        FlutterFragment fragment = (FlutterFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertSame(activity.flutterEngine, fragment.getFlutterEngine());

        // A full back press, down and then up, is expected to reach Dart as popRoute.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(DartSide.received().stream().anyMatch(m -> m.method.equals("popRoute")));
        controller.newIntent(new Intent("again"));
        activity.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        List<String> events = activity.flutterEngine.getActivityControlSurface().getEvents();
        // The last two control-surface events are checked in order: onNewIntent, then the
        // permission result with code 7 and grant 0.
        assertTrue(events.toString(), events.get(events.size() - 2).startsWith("onNewIntent Intent { act=again"));
        assertEquals("onRequestPermissionsResult 7 [android.permission.CAMERA] [0]", events.get(events.size() - 1));

        // goback comes from Dart on the channel name that was given to start.
        DartSide.callApp(activity.flutterEngine.getDartExecutor(), "OtherWidget", "goback", null);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // After destroy, the entrypoint is cleared and the cache no longer holds the engine.
        assertNull(activity.flutterEngine.getDartExecutor().getEntrypointFunctionName());
        assertNull(FlutterEngineCache.getInstance().get("ContainerActivity"));
    }
}
