package com.lormenia.activity;

import static com.lormenia.testsupport.AppTest.idle;
import static com.lormenia.testsupport.AppTest.state;
import static com.lormenia.testsupport.AppTest.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.net.bean.GeneralModule;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Helpers: reach feed rows, open what a click starts, check the details screens. */
final class DetailsScreens {
    /** Activities a test built; destroyed after it, which also releases their players. */
    private static final List<ActivityController<?>> built = new ArrayList<>();

    private DetailsScreens() {
    }

    /**
     * setup() runs create, start and resume; idling the main looper then runs whatever the screen
     * posted, before a test reads it. The controller is kept so destroyAll can tear the screen
     * down.
     */
    static <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static void destroyAll() {
        // Destroys the newest screen first, as a back stack unwinds. A screen that already
        // finished may throw here; that is ignored so the rest still get destroyed.
        for (int i = built.size() - 1; i >= 0; i--) {
            try {
                built.get(i).pause().stop().destroy();
            } catch (RuntimeException finishedAlready) {
            }
        }
        // The list is static, so it is emptied for the next test.
        built.clear();
    }

    /** The feed of home tab `tab` (0 images, 1 videos, 2 texts) once its first page is in. */
    static ListView feed(MainActivity main, int tab, int listId) throws Exception {
        ((ViewPager) main.findViewById(R.id.id_vp_content)).setCurrentItem(tab);
        // Lets the pager switch and the page lay out before its list is looked up.
        idle(100);
        final ListView list = (ListView) main.findViewById(listId);
        // The first page comes over the network, so this waits for an adapter with at least one
        // row.
        waitUntil("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The first row whose item has (or has not) a top comment and no vote in the details screens. */
    static int row(ListView list, boolean withComment, Map<Integer, Integer> votes) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            GeneralModule item = item(list, i);
            // Items already in votes are skipped, so a test never starts from an item that already
            // holds a vote.
            if ((item.getCommentContent() != null) == withComment && !votes.containsKey(item.getDuanZiID())) {
                return i;
            }
        }
        // Fails at once rather than return a position the caller would use.
        throw new AssertionError("no row with comment=" + withComment);
    }

    static GeneralModule item(ListView list, int position) {
        return (GeneralModule) list.getAdapter().getItem(position);
    }

    /** Scrolls the feed to its end and stops, as a fling does, until the row of item `id` is in. */
    static int scrollTo(final ListView list, int id) throws Exception {
        // Each round first searches the rows loaded so far, then asks for one more page.
        while (true) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (item(list, i).getDuanZiID() == id) {
                    return i;
                }
            }
            final int count = list.getAdapter().getCount();
            // The listener is called with IDLE, the state a fling ends in, once the list sits on
            // its last row.
            list.setSelection(count - 1);
            idle(100);
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // count is taken before the call, so this waits for rows beyond those already shown.
            waitUntil("the next page", () -> list.getAdapter().getCount() > count);
        }
    }

    /** Clicks view `viewId` of row `position` and returns the intent the click started. */
    static Intent click(Activity from, AbsListView list, int position, int viewId) {
        // A null convertView builds a fresh row bound to this position, so no recycled row is
        // clicked.
        return click(from, list.getAdapter().getView(position, null, list).findViewById(viewId));
    }

    static Intent click(Activity from, int viewId) {
        return click(from, from.findViewById(viewId));
    }

    private static Intent click(Activity from, View view) {
        view.performClick();
        // Each call takes the started intent off the queue, so a second call gives the next one or
        // null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Builds the details screen an intent opens and waits for its item (its user name) to arrive. */
    static <T extends Activity> T details(Class<T> type, Intent intent, final int userNameId) throws Exception {
        // Checks that the click targets the expected screen before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        final T details = build(type, intent);
        // A non-empty user name is the sign that the item has arrived.
        waitUntil("the details", () -> text(details, userNameId).length() > 0);
        return details;
    }

    /** Taps the poster and waits for the player to be ready; returns the video's length in ms. */
    static int play(final VideoDetailsActivity details) throws Exception {
        details.findViewById(R.id.detail_video_img).performClick();
        // The poster and touch-to-play hide on the tap itself; the prompt hides only once the
        // player is ready.
        assertFalse(shown(details, R.id.detail_video_img));
        assertFalse(shown(details, R.id.detail_video_touchplay));
        waitUntil("the video", () -> !shown(details, R.id.detail_video_prompt));
        // The seek bar's max holds the video's length in ms.
        return ((SeekBar) details.findViewById(R.id.video_seek_bar)).getMax();
    }

    /** Good, bad, comment and share counts as the server holds them. */
    static void assertCounts(Activity details, int itemId, int good, int bad, int comment, int share) throws Exception {
        JSONObject state = state(itemId);
        // Each count is compared as the plain decimal text of the server's number.
        assertEquals(state.getInt("GoodCount") + "", text(details, good));
        assertEquals(state.getInt("BadCount") + "", text(details, bad));
        assertEquals(state.getInt("CommentCount") + "", text(details, comment));
        assertEquals(state.getInt("SharedCount") + "", text(details, share));
    }

    /** The top comments: one CommentAdapter row per comment, the feed's top comment among them. */
    static void assertComments(Activity details, GeneralModule item) throws Exception {
        ListView comments = (ListView) details.findViewById(R.id.details_comment_list);
        // One adapter row for each comment the server counts.
        assertEquals(state(item.getDuanZiID()).getInt("CommentCount"), comments.getAdapter().getCount());
        assertTrue(shown(details, R.id.details_comment_list));
        assertFalse(shown(details, R.id.no_comment_ll));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            View row = comments.getAdapter().getView(i, null, comments);
            texts.add(((TextView) row.findViewById(R.id.comment_text)).getText().toString());
        }
        assertTrue(texts + "", texts.contains(item.getCommentContent()));
    }

    /** Back at the top, waits out the screen's 800 ms, runs a frame: where the screen has gone. */
    static int scrollAfterLoad(Activity details, int scrollViewId) {
        ScrollView sv = (ScrollView) details.findViewById(scrollViewId);
        // Starts from the top, so any scroll seen afterwards comes from the screen itself.
        sv.scrollTo(0, 0);
        // 1000 ms covers the screen's 800 ms delay with room to spare.
        idle(1000);
        frame(details);
        return sv.getScrollY();
    }

    /** Where the comments are, as far as the scroll view can go. */
    static int commentsTop(Activity details, int scrollViewId) {
        ScrollView sv = (ScrollView) details.findViewById(scrollViewId);
        int top = details.findViewById(R.id.top_comment_ll).getTop();
        // A scroll view stops at child height minus its own height: with a 2000 px child and an
        // 800 px view it stops at 1200, so comments at 1500 give 1200.
        return Math.min(top, sv.getChildAt(0).getHeight() - sv.getHeight());
    }

    /** Draws the screen once, as a frame does, so running scroll animations take their place. */
    static void frame(Activity activity) {
        // Drawing calls computeScroll, which is where a smooth scroll moves; the 8x8 bitmap's size
        // does not matter.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
