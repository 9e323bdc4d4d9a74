/*
 * Checks that NetworkUtil.INSTANCE.isConnected answers from ConnectivityManager's active network:
 * a connected Wi-Fi network gives true, and no active network gives false.
 */
package com.jj.arcade.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    @Test
    public void answersFromTheActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.INSTANCE.isConnected());
        // Null active info stands for no network at all.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.INSTANCE.isConnected());
    }
}
