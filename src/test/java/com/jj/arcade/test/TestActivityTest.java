/*
 * Covers TestActivity's netplay launch of GameAgainstActivity. With storage permission granted, it
 * shows a dialog whose positive button starts a host and whose negative button starts a client.
 * Each launch writes a config file named in the CONFIGFILE extra, which assertConfig reads. The
 * host room that the engine reports through updateHostRoom is sent to /api/userhostroom, and a
 * later client launch connects to that port. Without permission, it requests permission with code
 * 100 and shows a toast if it is denied.
 */
package com.jj.arcade.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import com.jj.arcade.game.GameAgainstActivity;
import com.jj.arcade.stubs.servers.StandInServers;
import com.jj.arcade.stubs.shadows.ShadowJNIUtil;

import io.flutter.plugin.common.DartSide;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        StandInServers.reset();
        ShadowJNIUtil.reset();
        DartSide.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void hostStartsTheGameAndReportsItsRoomThatAClientJoins() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        Robolectric.buildActivity(TestActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent host = shadowOf(app).getNextStartedActivity();
        assertEquals(GameAgainstActivity.class.getName(), host.getComponent().getClassName());
        assertConfig(host, "netplay_ip_port", "55435", "net_is_client", "false", "netplay_request_device_p1", "true");

        ShadowJNIUtil.fire("updateHostRoom", "7:host:10.0.0.5:40001");
        // The request is sent off the main thread, so the test polls in real time for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (StandInServers.requests().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(StandInServers.requests().get(0).path.startsWith("/api/userhostroom?unionid=7&roomid=888&ipaddress=10.0.0.5&ipport=40001"));
        // The static power value is set before the game activity is created.
        GameAgainstActivity.Companion.setPower(0);
        GameAgainstActivity game = Robolectric.buildActivity(GameAgainstActivity.class, host).setup().get();
        assertEquals(Lifecycle.State.RESUMED, game.getLifecycle().getCurrentState());

        Robolectric.buildActivity(TestActivity.class).setup();
        // The negative button launches the client; its start comes after asynchronous work, so the
        // test polls while running the looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        end = System.currentTimeMillis() + 5000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The client uses port 40001, the one the host reported above.
        assertConfig(shadowOf(app).getNextStartedActivity(), "netplay_ip_port", "40001", "net_is_client", "true",
                "netplay_request_device_p2", "true");
    }

    @Test
    public void withoutPermissionItIsAskedAndADenialShowsTheToast() {
        shadowOf(app).denyPermissions(STORAGE);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With no permission, no dialog is shown; the activity requests storage with code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(STORAGE, asked[0]);
        activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("打开相册失败，请允许存储权限后再试", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A later grant delivered with the same code shows the dialog.
        activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Each key of the key/value pairs holds that value in the config file the launch wrote. */
    private static void assertConfig(Intent intent, String... pairs) throws Exception {
        String config = new String(Files.readAllBytes(Paths.get(intent.getStringExtra("CONFIGFILE"))), "UTF-8");
        for (int i = 0; i < pairs.length; i += 2) {
            // Multiline mode anchors each key to the start of a line, allows spaces around '=',
            // and accepts a quoted or unquoted value. The whole config is the failure message.
            assertTrue(config, Pattern.compile("(?m)^" + pairs[i] + "\\s*=\\s*\"?" + pairs[i + 1] + "\"?\\s*$").matcher(config).find());
        }
    }
}
