/*
 * Robolectric tests that start the SDK against a local stub server, check its ready and time-out
 * callbacks, and check the app status recorded as activities start and stop. Each init test points
 * the "warply.server" system property at the server before calling initAsync. It then pumps the
 * main looper until a callback has fired. tearDown stops the server and clears the property so one
 * test's setup does not carry into the next.
 */
package ly.warp.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ly.warp.sdk.io.callbacks.WarplyReadyCallback;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.managers.WarplySessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class WarplyTest {

    private final SdkServer server = new SdkServer();
    /**
     * One-element arrays let the anonymous callback bump counts that the tests then assert were
     * hit exactly once.
     */
    private final int[] ready = {0};
    private final int[] timeOut = {0};
    private final WarplyReadyCallback callback = new WarplyReadyCallback() {
        @Override
        public void onWarplyReady() {
            ready[0]++;
        }

        @Override
        public void onWarplyInitTimeOut() {
            timeOut[0]++;
        }
    };

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("warply.server");
    }

    @Test
    public void initAsyncRegistersAndIsReadyOnce() throws Exception {
        server.start();
        System.setProperty("warply.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        WarpUtils.setWebId(app, "");

        Warply.initAsync(app, callback);
        waitFor(() -> ready[0] + timeOut[0] > 0);
        // After the first callback, ten more simulated seconds on the main looper give a second
        // ready or a late time-out the chance to show up in the counts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(1, ready[0]);
        assertEquals(0, timeOut[0]);
        assertEquals(1, server.registrations().size());
        assertTrue(server.registrations().containsKey(WarpUtils.getWebId(app)));
    }

    @Test
    public void initAsyncTimesOutOnceWithoutServer() throws Exception {
        // Starting and then stopping the server yields a base URL with nothing listening, so init
        // cannot reach a server.
        server.start();
        String closed = server.baseUrl();
        server.stop();
        System.setProperty("warply.server", closed);

        Warply.initAsync(RuntimeEnvironment.getApplication(), callback);
        waitFor(() -> ready[0] + timeOut[0] > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(0, ready[0]);
        assertEquals(1, timeOut[0]);
    }

    @Test
    public void appGoesToBackgroundWhenLastActivityStops() {
        WarplyPreferences prefs = new WarplyPreferences(RuntimeEnvironment.getApplication());
        ActivityController<TrackedActivity> first = Robolectric.buildActivity(TrackedActivity.class).setup();
        assertEquals("foreground", prefs.getAppStatus());
        ActivityController<TrackedActivity> second = Robolectric.buildActivity(TrackedActivity.class).setup();

        // The second activity is still started, so stopping the first must leave the status at
        // foreground; only the last stop flips it.
        first.pause().stop();
        assertEquals("foreground", prefs.getAppStatus());
        second.pause().stop();
        assertEquals("background", prefs.getAppStatus());
    }

    /** Reports its starts and stops like the app's BaseActivity. */
    public static class TrackedActivity extends Activity {
        @Override
        protected void onStart() {
            super.onStart();
            WarplySessionManager.onStartActivity(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            WarplySessionManager.onStopActivity(this);
        }
    }

    /**
     * Polls for up to ten real seconds, running queued main-looper work between 20 ms sleeps. On
     * timeout it returns quietly and leaves the assertions to fail.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
