/*
 * Sets up each Robolectric SDK test: before each test it starts a fresh RecordingServer and takes
 * the application context. Subclasses point the SDK at that server through meta-data, with
 * setUpSdk, and collect listener results in results. After each test it waits for the AsyncTask
 * pool to go idle, tears the SDK down if it was initialized, turns debug mode off and stops the
 * server, so no work from one test spills into the next.
 */
package jp.zenvanex.omotenashi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Plays the host app: its meta-data points the SDK at a local server. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected RecordingServer server;
    protected Context context;
    protected final List<Boolean> results = new ArrayList<>();
    /**
     * Appends each result it hears to results, in the order heard.
     */
    protected final EventApiListener listener = results::add;

    @Before
    public void startServer() throws Exception {
        server = new RecordingServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws InterruptedException {
        // Waiting until no pool thread is active lets sends in flight finish before teardown and
        // before the server closes.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> executor.getActiveCount() == 0);
        // Tests that never called setUp have nothing to tear down.
        if (Component.isInitialized()) {
            Omotenashi.tearDown();
        }
        Omotenashi.setDebugMode(false);
        server.close();
    }

    /** Gives the app's meta-data: the app id (none when null), a salt and the server URL. */
    protected void giveMetaData(String appId, String serverUrl) {
        Bundle metaData = new Bundle();
        metaData.putString("OMOTENASHI_SDK_APP_ID", appId);
        metaData.putString("OMOTENASHI_SDK_APP_SALT", "salt");
        metaData.putString("OMOTENASHI_SDK_APP_OPTIONS", "test");
        metaData.putString("OMOTENASHI_SDK_SERVER_URL", serverUrl);
        // Writes into Robolectric's package info, so the SDK sees these values when it reads the
        // app's meta-data; this must happen before Omotenashi.setUp.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    protected void setUpSdk() {
        giveMetaData("APP1", server.url());
        Omotenashi.setUp(context);
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails the test with "timed out" after 20 seconds.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            // Runs the tasks posted to the main looper, which Robolectric otherwise leaves
            // pending; the sleep gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected RecordingServer.Request nextRequest() throws InterruptedException {
        // Takes and removes the oldest recorded request, waiting up to 20 seconds for one.
        RecordingServer.Request request = server.requests.poll(20, TimeUnit.SECONDS);
        assertTrue("no request arrived", request != null);
        return request;
    }
}
