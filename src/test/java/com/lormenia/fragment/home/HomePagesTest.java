/*
 * Tests the image, video and text feeds on tabs 0, 1 and 2 (categories 21, 22 and 20), the video
 * row player and the two web tabs. Expected rows come from the server's JSON pages fetched with
 * getFromServer: page gets one, ids and text pull out what to compare, and shown reads the ids the
 * list's adapter holds. Scrolling is simulated by calling the list's OnScrollListener directly in
 * the states a real drag passes through, because that listener triggers the next-page load.
 * feedWorks holds the shared feed scenario that the three feed tests run with their own category
 * and view ids.
 */
package com.lormenia.fragment.home;

import static com.lormenia.fragment.HomeFragmentPageTest.play;
import static com.lormenia.fragment.HomeFragmentPageTest.tab;
import static com.lormenia.fragment.HomeFragmentPageTest.videoRow;
import static com.lormenia.testsupport.AppTest.getFromServer;
import static com.lormenia.testsupport.AppTest.idle;
import static com.lormenia.testsupport.AppTest.startMain;
import static com.lormenia.testsupport.AppTest.state;
import static com.lormenia.testsupport.AppTest.waitUntil;
import static com.lormenia.testsupport.AppTest.waitUntilWithClockStopped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.activity.FullScreenVideoActivity;
import com.lormenia.activity.MainActivity;
import com.lormenia.net.bean.GeneralModule;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    @Test
    public void imageFeedShowsItsPageRefreshesOnTopAndLoadsTheNextPage() throws Exception {
        MainActivity main = startMain();
        // Formatting the time before and after the refresh lets the header match either value, so
        // the test also passes across a minute boundary.
        String before = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
        PtrFrameLayout frame = feedWorks(main, 21, R.id.image_ptr_frame, R.id.image_list_view, R.id.image_text_content);
        String after = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
        String shown = ((TextView) frame.getHeaderView().findViewById(R.id.last_updata_time)).getText().toString();
        assertTrue("header time " + shown, shown.equals(before) || shown.equals(after));
    }

    @Test
    public void videoFeedShowsItsPageRefreshesOnTopAndLoadsTheNextPage() throws Exception {
        MainActivity main = startMain();
        // The video tab has to be tapped open first; the image tab is shown at start.
        tab(main, 1).performClick();
        feedWorks(main, 22, R.id.video_ptr_frame, R.id.video_list_view, R.id.video_text_content);
    }

    @Test
    public void textFeedShowsItsPageRefreshesOnTopAndLoadsTheNextPage() throws Exception {
        MainActivity main = startMain();
        tab(main, 2).performClick();
        feedWorks(main, 20, R.id.passage_ptr_frame, R.id.passage_list_view, R.id.passage_text_content);
    }

    @Test
    public void nextPagesLoadOnlyNearTheEndInOrderKeepingTheRowShown() throws Exception {
        MainActivity main = startMain();
        tab(main, 2).performClick();
        final ListView list = (ListView) main.findViewById(R.id.passage_list_view);
        waitUntil("the first page", () -> list.getCount() > 0);
        // An idle scroll while still at the top must not load anything; a second of wall time lets
        // any wrongly started load finish.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            idle(20);
        }
        // Ten rows is one page.
        assertEquals("a scroll at the top loads nothing", 10, list.getCount());
        for (int page = 2; page <= 3; page++) {
            final int before = list.getCount();
            // A drag to the last row loads the next page, and the ids appended after the old count
            // must be exactly that page.
            scrollTo(list, before - 1);
            int first = list.getFirstVisiblePosition();
            waitUntil("page " + page, () -> list.getCount() > before);
            assertEquals(ids(page(20, page)), shown(list, before));
            // Appending must not move the list: the first visible row stays where the drag left
            // it.
            assertEquals(first, list.getFirstVisiblePosition());
        }
    }

    @Test
    public void oneFlingNearTheEndOfEachFeedLoadsOnlyTheNextPage() throws Exception {
        MainActivity main = startMain();
        int[][] feeds = {{21, R.id.image_list_view}, {22, R.id.video_list_view}, {20, R.id.passage_list_view}};
        for (int tab : new int[]{1, 2, 0}) { // a tap on the shown tab would refresh it
            tab(main, tab).performClick();
            // feeds is indexed by tab number: tab 0 uses 21 and the image list, tab 1 uses 22 and
            // the video list, tab 2 uses 20 and the text list.
            final ListView list = (ListView) main.findViewById(feeds[tab][1]);
            waitUntil("the first page", () -> list.getCount() > 0);
            final int before = list.getCount();
            list.setSelection(before - 1);
            idle(50);
            // The states of one swipe that starts near the end.
            AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
            // Touch, fling and idle all arrive from one swipe; only one page load may result from
            // them.
            listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitUntil("the next page", () -> list.getCount() > before);
            // Waits a further second, so a second load would have time to append before the check.
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                idle(20);
            }
            // Only page 2 follows the old rows; a duplicate load would add more.
            assertEquals(ids(page(feeds[tab][0], 2)), shown(list, before));
        }
    }

    @Test
    public void videoRowPlaysPausesSeeksAndGoesFullscreenAtItsPosition() throws Exception {
        MainActivity main = startMain();
        final View row = videoRow(main, 0);
        JSONObject item = page(22, 1).getJSONObject(0);
        play(row);
        final SeekBar bar = (SeekBar) row.findViewById(R.id.video_seek_bar);
        // The seek bar's max is the duration in ms; at least 3000 keeps the quarter steps well
        // above the 100 ms tolerance.
        final int d = bar.getMax();
        assertTrue("duration " + d, d >= 3000);
        // Stepping the clock plays the video; with d = 8000, progress reaches 2000.
        idle(d / 4);
        assertProgress(bar, d / 4);

        row.findViewById(R.id.video_exo_skin).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_control).getVisibility());
        // The first tap on the play button pauses, so the following d / 4 must not advance
        // progress; the second tap resumes, and with d = 8000 progress ends near 2200.
        row.findViewById(R.id.video_play_btn).performClick();
        idle(d / 4);
        row.findViewById(R.id.video_play_btn).performClick();
        idle(200);
        assertProgress(bar, d / 4 + 200);

        bar.setProgress(d / 2);
        // Calls the seek listener directly, as at the end of a drag; with d = 8000 playback
        // resumes from 4000 and reaches 4300.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(300);
        assertProgress(bar, d / 2 + 300);

        row.findViewById(R.id.video_fullscreen_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The full-screen intent carries the current position within 100 ms, together with the
        // item's VideoSource as videoURL.
        assertEquals(d / 2 + 300, intent.getLongExtra("videoPosition", -1), 100);
        assertEquals(item.getString("VideoSource"), intent.getStringExtra("videoURL"));
        // The row shows its cover again after handing playback to the full-screen activity.
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_img).getVisibility());
    }

    @Test
    public void aPlayingRowStopsWhenScrolledAway() throws Exception {
        MainActivity main = startMain();
        final View row = videoRow(main, 0);
        play(row);
        ((ListView) main.findViewById(R.id.video_list_view)).setSelection(3);
        waitUntil("the row to stop", () -> row.findViewById(R.id.video_img).getVisibility() == View.VISIBLE);
    }

    @Test
    public void liveTabLoadsTheSort4Page() throws Exception {
        webTab(3, R.id.live_web_view, 4);
    }

    @Test
    public void cartoonTabLoadsTheSort5PageWithNoFileAccessNorMixedContent() throws Exception {
        WebView web = webTab(4, R.id.cartoon_web_view, 5);
        assertFalse(web.getSettings().getAllowFileAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    private static WebView webTab(int tab, int viewId, int sort) throws Exception {
        MainActivity main = startMain();
        tab(main, tab).performClick();
        final WebView web = (WebView) main.findViewById(viewId);
        // Waits for any load, then compares it with the URL of the category whose Sort matches.
        waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        JSONArray categories = new JSONArray(getFromServer("/duanzi/getcategorylist"));
        String url = null;
        for (int i = 0; i < categories.length(); i++) {
            // If several categories share the Sort, the last one wins.
            if (categories.getJSONObject(i).getInt("Sort") == sort) {
                url = categories.getJSONObject(i).getString("SourceUrl");
            }
        }
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /**
     * The feed shows the server's page 1; a pull puts what the server publishes on top and shows the
     * banner for a while; scrolling to the end appends page 2.
     */
    private static PtrFrameLayout feedWorks(MainActivity main, int cat, int frameId, int listId, int textId)
            throws Exception {
        final ListView list = (ListView) main.findViewById(listId);
        PtrFrameLayout frame = (PtrFrameLayout) main.findViewById(frameId);
        // The banner is a sibling of the pull frame inside the frame's parent.
        final View banner = ((View) frame.getParent()).findViewById(R.id.success_recommend);
        waitUntil("the first page", () -> list.getCount() > 0);
        JSONArray top = page(cat, 1);
        assertEquals(ids(top), shown(list, 0));
        assertEquals(text(top), ((TextView) list.getChildAt(0).findViewById(textId)).getText().toString());

        // Each category keeps five candidate items starting at firstPending; an item whose
        // Published is false is counted as pending.
        int firstPending = cat == 20 ? 30026 : cat == 21 ? 10026 : 20026;
        int pending = 0;
        for (int id = firstPending; id < firstPending + 5; id++) {
            pending += state(id).getBoolean("Published") ? 0 : 1;
        }
        frame.autoRefresh();
        waitUntil("the banner", () -> banner.getVisibility() == View.VISIBLE);
        top = page(cat, 1);
        // A refresh adds at most two rows: with three pending items, the list grows from 10 to 12.
        assertEquals(10 + Math.min(2, pending), list.getCount());
        // The first ten rows are the server's new page 1; the rows shown before follow them.
        assertEquals("the newest on top, then the rows shown before", ids(top), shown(list, 0).subList(0, 10));
        assertEquals(text(top), ((TextView) list.getChildAt(0).findViewById(textId)).getText().toString());
        waitUntil("the banner to go", () -> banner.getVisibility() == View.GONE);

        final int before = list.getCount();
        // Dragging to the last row loads page 2, which the check below finds after the old count.
        scrollTo(list, before - 1);
        waitUntil("the next page", () -> list.getCount() > before);
        assertEquals(ids(page(cat, 2)), shown(list, before));
        return frame;
    }

    /** A drag to row {@code position}, telling the list's scroll listener as the framework does. */
    private static void scrollTo(ListView list, int position) {
        // Touch scroll comes first, then the move, then idle, in the order the framework reports a
        // drag to the list's listener.
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(position);
        idle(50);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void assertProgress(final SeekBar bar, int position) throws Exception {
        // Within 100 ms: stepping the clock may run a layout frame a few ms past the end.
        waitUntilWithClockStopped("the seek bar at " + position, () -> bar.getProgress() >= position);
        // Within 100 ms of the target position.
        assertEquals(position, bar.getProgress(), 100);
    }

    private static JSONArray page(int cat, int page) throws Exception {
        // Category 20, page 2, for example, reads /duanzi/listjson-20-2.html.
        return new JSONArray(getFromServer("/duanzi/listjson-" + cat + "-" + page + ".html"));
    }

    private static String text(JSONArray page) throws Exception {
        JSONObject o = page.getJSONObject(0);
        // Text items carry Content; the other feeds show Title.
        return o.has("Content") ? o.getString("Content") : o.getString("Title");
    }

    private static List<Integer> ids(JSONArray page) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < page.length(); i++) {
            ids.add(page.getJSONObject(i).getInt("DuanziId"));
        }
        return ids;
    }

    private static List<Integer> shown(ListView list, int from) {
        List<Integer> ids = new ArrayList<>();
        for (int i = from; i < list.getCount(); i++) {
            // Each adapter item is a GeneralModule whose id matches the server's DuanziId.
            ids.add(((GeneralModule) list.getItemAtPosition(i)).getDuanZiID());
        }
        return ids;
    }
}
