package com.dalnovio.lineapp11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.dalnovio.lineapp11.app.Application;
import com.dalnovio.lineapp11.db.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import squadserver.SquadServer;

/**
 * What the tests share: the launcher start, the squad server stand-in as the app's HTTP proxy,
 * waiting on the main looper, and closing what the app keeps in static fields between tests.
 */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static ActivityController<? extends Activity> startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, main).setup();
    }

    /**
     * Starts the screen that the old one started last, in Android's order: the old one is paused,
     * the new one created and resumed in the orientation its manifest entry asks for, and only
     * then the old one stopped.
     */
    static <T extends Activity> ActivityController<T> startNext(ActivityController<? extends Activity> old, Class<T> screen) throws Exception {
        Intent intent = shadowOf(old.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        old.pause();
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        RuntimeEnvironment.setQualifiers(info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        old.stop();
        idle();
        return next;
    }

    /** Taps the middle of the view through the window, which hands the touch to the view on top there. */
    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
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

    /**
     * Opens a screen with nothing cached while the request queue holds its requests, lays it out,
     * and only then lets the replies come, as over a slow network.
     */
    static <T> T openBeforeReplies(Supplier<T> open) {
        RequestQueue queue = Application.getInstance().getRequestQueue();
        queue.getCache().clear();
        queue.stop();
        T opened = open.get();
        idle();
        queue.start();
        return opened;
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
