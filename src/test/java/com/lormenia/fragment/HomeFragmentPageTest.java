/*
 * Robolectric tests of the home screen's top tab bar and its ViewPager. They check that a tap or a
 * swipe moves the pager, checks the matching radio button and enlarges only that tab's text, and
 * that tapping the shown tab again refreshes its pull frame. They also check that leaving the
 * video tab stops a playing row. The public helpers tab, videoRow, play and swipe are reused by
 * HomePagesTest. settle drives the pager's scroll animation by stepping the clock and calling
 * computeScroll frame by frame, and swipe calls it on both sides so every fling starts and ends on
 * a resting page.
 */
package com.lormenia.fragment;

import static com.lormenia.testsupport.AppTest.idle;
import static com.lormenia.testsupport.AppTest.startMain;
import static com.lormenia.testsupport.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.activity.MainActivity;
import com.lormenia.fragment.home.CartoonFragmentPage;
import com.lormenia.fragment.home.ImageFragmentPage;
import com.lormenia.fragment.home.LiveFragmentPage;
import com.lormenia.fragment.home.PassageFragmentPage;
import com.lormenia.fragment.home.VideoFragmentPage;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentPageTest {

    @Test
    public void topTabsSwitchPagesByTapAndBySwipe() throws Exception {
        MainActivity main = startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_vp_content);
        Class<?>[] pages = {ImageFragmentPage.class, VideoFragmentPage.class, PassageFragmentPage.class,
                LiveFragmentPage.class, CartoonFragmentPage.class};
        // Indexed like pages and the tab buttons: position i is both the i-th radio child and the
        // i-th pager item.
        String[] titles = {"图片", "视频", "段子", "直播", "漫画"};
        // Taps: the click handler's case for each tab runs last and sets the marks.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            tab(main, i).performClick();
            idle(300);
            assertEquals(titles[i], tab(main, i).getText().toString());
            assertEquals(i, pager.getCurrentItem());
            assertMarked(main, i);
            // The pager animates to the new item, so scrollX only reaches its final value after
            // the scroll has been run to its end.
            settle(pager);
            // A resting page sits at a whole multiple of the pager width: with a pager W pixels
            // wide, page 3 rests at scrollX 3W.
            assertEquals("page " + i + " shown", i * pager.getWidth(), pager.getScrollX());
            // Compares exact classes, so a subclass of the expected page would fail.
            assertTrue(((HomeFragmentAdapter) pager.getAdapter()).getItem(i).getClass() == pages[i]);
        }
        // Swipes: the page listener's case for each page.
        for (int i : new int[]{1, 2, 3, 4, 3, 2, 1, 0}) {
            // A target below the current item means a swipe back (dir 1), otherwise forward (dir
            // -1). From item 4 to 3, 3 < 4 gives dir 1.
            swipe(pager, i < pager.getCurrentItem() ? 1 : -1);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tab(main, i).isChecked());
            assertMarked(main, i);
        }
    }

    @Test
    public void tappingTheShownTabAgainRefreshesItsPage() throws Exception {
        MainActivity main = startMain();
        // The first tap changes to the live tab; the second taps it while it is shown.
        tab(main, 3).performClick();
        tab(main, 3).performClick();
        idle(300);
        // The live tab has no pull frame, so the second tap leaves every other page's header at
        // its idle text.
        assertEquals("the live tab has no refresh", "下拉可以刷新", headerText(ImageFragmentPage.mPtrFrameLayout));
        assertEquals("下拉可以刷新", headerText(VideoFragmentPage.mPtrFrameLayout));
        assertEquals("下拉可以刷新", headerText(PassageFragmentPage.mPtrFrameLayout));
        tab(main, 2).performClick();
        idle(300);
        // The page's header must still show the idle text after a tap that switches to it.
        assertEquals("a tap that changes the tab does not refresh", "下拉可以刷新", headerText(PassageFragmentPage.mPtrFrameLayout));
        tab(main, 2).performClick();
        // Only this second tap on the already shown text tab starts a refresh, and the wait ends
        // when the header shows the completion text.
        waitUntil("the refresh to end", () -> "更新完成".equals(headerText(PassageFragmentPage.mPtrFrameLayout)));
    }

    private static String headerText(PtrFrameLayout frame) {
        // Reads the header's loading_tv text; the frames are static fields of the page classes, so
        // each one holds whichever page instance set it last.
        return ((TextView) frame.getHeaderView().findViewById(R.id.loading_tv)).getText().toString();
    }

    @Test
    public void leavingTheVideoTabStopsItsVideoAndALaterVideoPlaysOn() throws Exception {
        MainActivity main = startMain();
        // Row 0 of the video list plays; the row's cover image coming back into view is the sign
        // that playback stopped.
        final View row = videoRow(main, 0);
        play(row);
        tab(main, 0).performClick();
        waitUntil("the video to stop", () -> row.findViewById(R.id.video_img).getVisibility() == View.VISIBLE);

        // A tab change with nothing playing: the next video must not stop by itself.
        tab(main, 1).performClick();
        // Back on the video tab; the pair of taps above changed tabs while no row was playing.
        tab(main, 0).performClick();
        final View next = videoRow(main, 1);
        play(next);
        // Runs the main looper for 2.5 s of wall time with real sleeps, so that any stop posted by
        // the earlier tab change gets its chance to run.
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The cover still hidden means the second video is still playing.
        assertEquals(View.GONE, next.findViewById(R.id.video_img).getVisibility());
        tab(main, 0).performClick();
        waitUntil("the video to stop", () -> next.findViewById(R.id.video_img).getVisibility() == View.VISIBLE);
    }

    private static void assertMarked(MainActivity main, int shown) {
        for (int i = 0; i < 5; i++) {
            // Converts pixels back to sp: with scaledDensity 1.5, 24 px is 16 sp for the shown tab
            // and 21 px is 14 sp for the others.
            float sp = tab(main, i).getTextSize() / main.getResources().getDisplayMetrics().scaledDensity;
            assertEquals("tab " + i + " with " + shown + " shown", i == shown ? 16f : 14f, sp, 0.01f);
        }
    }

    // ---- helpers shared by the tests ----

    public static RadioButton tab(MainActivity main, int i) {
        // Relies on the radio group's children being the five tabs in page order.
        return (RadioButton) ((RadioGroup) main.findViewById(R.id.rg_top_navigation)).getChildAt(i);
    }

    /** Opens the video tab with row {@code position} at the top and returns that row. */
    public static View videoRow(MainActivity main, int position) throws Exception {
        // Taps the video tab; if it is already shown, this tap refreshes its feed.
        tab(main, 1).performClick();
        final ListView list = (ListView) main.findViewById(R.id.video_list_view);
        waitUntil("video rows", () -> list.getChildCount() > 0);
        list.setSelection(position);
        // Runs the pending layout so the selection takes effect, and the assertion below makes
        // getChildAt(0) the row at position.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, list.getFirstVisiblePosition());
        return list.getChildAt(0);
    }

    /** Taps the row's cover and waits until the video is ready (the prompt goes). */
    public static void play(final View row) throws Exception {
        // The cover image is the play control; the prompt view going GONE marks the video as
        // ready.
        row.findViewById(R.id.video_img).performClick();
        waitUntil("the video to load", () -> row.findViewById(R.id.video_prompt).getVisibility() == View.GONE);
    }

    /** A finger fling across the pager: dir -1 goes to the next page, 1 to the previous one. */
    public static void swipe(ViewPager pager, int dir) {
        settle(pager);
        long t = SystemClock.uptimeMillis();
        // Starts 20 px in from the side the finger leaves: on a 480 px pager, dir -1 touches down
        // at 460 and moves left.
        float x = dir < 0 ? pager.getWidth() - 20 : 20;
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 5; k++) {
            // Five moves of 40 px, 10 ms apart; with dir -1 from 460 they reach 420, 380, 340, 300
            // and 260.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x + dir * 40 * k, y, 0));
        }
        // Lifts 200 px from the start at 60 ms, which gives the pager enough distance and velocity
        // to fling to the next page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dir * 200, y, 0));
        settle(pager);
    }

    /** Runs the pager's page scroll to its end; the frames that would draw it call computeScroll. */
    private static void settle(ViewPager pager) {
        // Sixty 16 ms frames, about 960 ms of clock, for the pager's scroll to finish.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            pager.computeScroll();
        }
    }
}
