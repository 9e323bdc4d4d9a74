/*
 * Checks that after GameApplication.initApp, a service from HttpRequest sends its call to the
 * configured host and path. The call is expected to carry the Packagename, System and
 * Authorization headers. The token comes from the preferences store that the Dart side writes to.
 */
package com.jj.arcade;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.blankj.utilcode.util.SPUtils;
import com.jj.arcade.http.BaseApiServer;
import com.jj.arcade.http.HttpRequest;
import com.jj.arcade.stubs.servers.StandInServers;

import java.util.HashMap;

import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {
    @Before
    public void setUp() throws Exception {
        // Clears requests left over from earlier tests, so that get(0) below is this test's call.
        StandInServers.start();
        StandInServers.reset();
    }

    @Test
    public void everyRequestCarriesTheBaseUrlAndTheDefaultHeaders() throws Exception {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        // SPUtils keeps the preferences of the first Application in this JVM, so the token is saved
        // through it as the Dart side saves it to FlutterSharedPreferences.
        SPUtils.getInstance("FlutterSharedPreferences").put("flutter.token", "token-of-dart", true);
        // initApp runs after the token is saved, since the Authorization header is expected to
        // carry that token.
        GameApplication.initApp(app);

        BaseApiServer server = HttpRequest.INSTANCE.getService(BaseApiServer.class);
        // runBlocking drives the suspend call from Java: the lambda passes its continuation as the
        // service method's last argument.
        BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> server.goldFinger(new HashMap<>(), continuation));

        StandInServers.Request request = StandInServers.requests().get(0);
        assertEquals("game-server.example:11000", request.host);
        assertEquals("/hallserver/GameApi/v1/gameOptimization/goldFinger", request.path);
        assertEquals("1.6.1", request.headers.get("Packagename"));
        assertEquals("android", request.headers.get("System"));
        assertEquals("token-of-dart", request.headers.get("Authorization"));
    }
}
