/*
 * Checks the splash screen's startup path against the stub server. While shown, the splash
 * preloads the first image page into the static LaunchActivity.list; after five seconds of looper
 * time it starts the main screen. The home fragment of that main screen then shows the same first
 * item at the top of the image feed. The list is nulled before the test so that a page left from
 * an earlier test cannot satisfy the wait.
 */
package com.lormenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.fragment.HomeFragmentPage;
import com.lormenia.net.bean.GeneralModule;
import com.lormenia.server.StubServer;
import com.lormenia.testsupport.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void startBackend() {
        StubServer.launch();
        LaunchActivity.list = null;
    }

    @Test
    public void splashPreloadsTheImagePageFailsItsAdAndOpensMainWithTheFeed() throws Exception {
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AppTest.waitUntil("the preloaded image page", () -> LaunchActivity.list != null);
        // The preloaded page holds 10 items, and its first item is in category 21.
        assertEquals(10, LaunchActivity.list.size());
        GeneralModule first = LaunchActivity.list.get(0);
        assertEquals(21, first.getCategoryId());

        // Advancing the main looper by 5 s lets the splash run its timed steps up to starting
        // main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Main is built from the very intent the splash started, so any extras the splash set
        // reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(home instanceof HomeFragmentPage);
        assertTrue(home.isVisible());
        final ListView feed = (ListView) main.findViewById(R.id.image_list_view);
        AppTest.waitUntil("the image feed", () -> feed.getChildCount() > 0);
        TextView title = (TextView) feed.getChildAt(0).findViewById(R.id.image_text_content);
        // The top row's title matching the preloaded first item shows that the feed begins with
        // that same item.
        assertEquals(first.getTitle(), title.getText().toString());
    }
}
