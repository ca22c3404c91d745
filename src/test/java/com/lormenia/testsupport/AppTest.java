package com.lormenia.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormenia.activity.LaunchActivity;
import com.lormenia.activity.MainActivity;
import com.lormenia.server.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What the tests share: starting the app, running the main looper, waiting for the app's network
 * callbacks (OkHttp posts them to the main looper from its threads), reading the backend stand-in
 * and the latest dialog.
 */
public final class AppTest {
    private AppTest() {
    }

    /**
     * Starts the app as the system does: the backend stand-in, then the splash, which preloads image
     * page 1 (so no pull-to-refresh runs) and after its failed ad opens MainActivity.
     */
    public static MainActivity startMain() throws Exception {
        StubServer.launch();
        // Cleared first so that the wait below sees this launch's preload, not one left over from
        // an earlier test.
        LaunchActivity.list = null;
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitUntil("the preloaded image page", () -> LaunchActivity.list != null);
        // Five seconds of clock time let the splash get its failed-ad callback and start
        // MainActivity.
        idle(5000);
        // Built from the intent the splash actually started, so MainActivity gets whatever that
        // intent carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        idle(100);
        return main;
    }

    /**
     * Runs the main looper's work for the next {@code ms} of clock time: at most 20 due tasks, then
     * 10 ms on, a step at a time. ultra-ptr's scroller re-posts itself with no delay until its time
     * is up, so ShadowLooper.idle() or idleFor() would never return while a pull-to-refresh header moves.
     */
    public static void idle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (true) {
            // The cap keeps a task that re-posts itself with no delay from holding the loop. The
            // clock must move on for that task's time to run out.
            for (int i = 0; i < 20 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            // The last step is cut to what is left: idle(25) advances 10, 10, then 5 ms. idle(0)
            // runs at most 20 due tasks and never moves the clock.
            long step = Math.min(10, end - SystemClock.uptimeMillis());
            if (step <= 0) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(step));
        }
    }

    /** Runs the main looper by idle(), 20 ms of clock time a round, until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        waitUntil(what, condition, 20);
    }

    /**
     * Like waitUntil, but the clock stands still: for what a thread of the app samples in real time,
     * such as the seek bars the video players' threads move once a second.
     */
    public static void waitUntilWithClockStopped(String what, Callable<Boolean> condition) throws Exception {
        waitUntil(what, condition, 0);
    }

    private static void waitUntil(String what, Callable<Boolean> condition, long clockStepMs) throws Exception {
        // The timeout is wall time, because the looper clock may stand still.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle(clockStepMs);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Real time for the app's background threads to post their results.
            Thread.sleep(20);
        }
    }

    /** A body from the backend stand-in, e.g. "/duanzi/listjson-21-1.html" or "/stub/users". */
    public static String getFromServer(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** The backend stand-in's state of item `id`: its counts, who collected it, whether it is published. */
    public static JSONObject state(int id) throws Exception {
        return new JSONObject(getFromServer("/stub/state?item=" + id));
    }

    /** The message of the latest dialog (a CustomDialog's): its first shown, non-empty text. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet.
        return dialog == null ? null : textIn(dialog.getWindow().getDecorView());
    }

    /**
     * Depth first, returning the first match. Only a TextView's own visibility is checked, so text
     * inside a hidden group is still found.
     */
    private static String textIn(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            String text = ((TextView) view).getText().toString();
            return text.isEmpty() ? null : text;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
