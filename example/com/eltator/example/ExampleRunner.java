/*
 * Runs one end-to-end check of the sample game. It reads api_host and eltator_app_key from the SDK
 * params, starts a local SdkServer on the port of api_host and seeds an account. It then drives
 * GameActivity through its lifecycle, pumping the main looper until the activity reports that both
 * login and pay answered or 20 seconds pass. The server is stopped in a finally block, so a failed
 * assertion or an exception still releases the port.
 */
package com.eltator.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvalio.pub.GSCPubCommon;
import com.eltator.game.sdk.TWSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;

import sdkserver.SdkServer;

/**
 * Starts the stand-in SDK server on the shipped api_host, then the app (TWApplication from the
 * manifest) and GameActivity under Robolectric, until the login and the pay have answered.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    @Test
    public void run() throws Exception {
        // If api_host names no explicit port, URL.getPort() returns -1, and that value is what
        // SdkServer receives.
        URL apiHost = new URL(TWSDK.getInstance().getSDKParams().getString("api_host"));
        SdkServer server = new SdkServer(apiHost.getPort(), TWSDK.getInstance().getSDKParams().getString("eltator_app_key"));
        server.start();
        try {
            GSCPubCommon.getInstance().setAccount("10001", "player", "channel_token", true);
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            GameActivity game = controller.get();
            // The 20000 ms deadline bounds the loop, so a login failure ends the test instead of
            // hanging it.
            long end = System.currentTimeMillis() + 20000;
            while (!game.isDone() && System.currentTimeMillis() < end) {
                // idle() runs the tasks already queued on the main looper, such as callbacks and
                // TwWorker's delayed messages, since TwWorker is bound to that looper; the short
                // sleep lets background work queue more.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The lifecycle is torn down before the assertion, so pause, stop and destroy reach
            // TWSDK even when the check fails.
            controller.pause().stop().destroy();
            assertTrue("the login and the pay answered", game.isDone());
        } finally {
            server.stop();
        }
    }
}
