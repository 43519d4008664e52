package com.dalnovio.lineapp11;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.dalnovio.lineapp11.app.Application;
import com.dalnovio.lineapp11.db.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import squadserver.SquadServer;

/**
 * What the tests share: the launcher start, the squad server stand-in as the app's HTTP proxy,
 * waiting on the main looper, and closing what the app keeps in static fields between tests.
 */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, main).setup().get();
    }

    private static final AtomicInteger requestsInFlight = new AtomicInteger();

    /**
     * Starts the stand-in on a free port and makes it the proxy through which the app's URLs go;
     * counts the app's requests until their replies are handled.
     */
    static SquadServer startSquadServer() throws Exception {
        requestsInFlight.set(0);
        Application.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                requestsInFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                requestsInFlight.decrementAndGet();
            }
        });
        SquadServer server = new SquadServer(0, Paths.get(SquadServer.DEFAULT_DATA));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Runs the main looper 50 ms on, so that layout passes and posted work are done. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until every reply the app asked for has been handled, as a late one may change the screen. */
    static void waitForReplies() throws InterruptedException {
        waitFor("the replies", () -> requestsInFlight.get() == 0);
    }

    static void tearDown(SquadServer server) {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Application.getInstance().getRequestQueue().stop();
        DatabaseManager.getInstance(true).stop();
    }
}
