/*
 * Checks that JNIUtil.startNetworkSync holds setNetworkConfig back until the engine reports it is
 * initialised. The config then arrives once, with its arguments in call order.
 */
package com.zallalio.fbagame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jj.arcade.stubs.shadows.ShadowJNIUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartNetworkSyncTest {
    private static List<String> configs() {
        return ShadowJNIUtil.getCommands().stream().filter(c -> c.startsWith("setNetworkConfig")).collect(Collectors.toList());
    }

    @Test
    public void sendsTheConfigOnceTwoTicksAfterTheEngineIsInitialised() throws Exception {
        ShadowJNIUtil.reset();
        JNIUtil.startNetworkSync(true, "netplay.example", 55435, 0, 1, "888", "p1");
        // The engine is not initialised yet, so after 1.5 s nothing has been sent.
        Thread.sleep(1500);
        assertEquals(0, configs().size());

        long initialised = System.currentTimeMillis();
        ShadowJNIUtil.setInitialized(true);
        while (configs().isEmpty() && System.currentTimeMillis() < initialised + 6000) {
            Thread.sleep(20);
        }
        // The send comes at least 1900 ms after initialisation, not at once.
        assertTrue(System.currentTimeMillis() - initialised >= 1900);
        // Waiting 1.5 s more shows that the config is sent only once.
        Thread.sleep(1500);
        assertEquals("[setNetworkConfig true netplay.example 55435 0 1 888 p1]", configs().toString());
    }
}
