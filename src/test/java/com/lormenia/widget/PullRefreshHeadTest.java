/*
 * Checks the pull-to-refresh header's last-update line across an app restart. The first run
 * refreshes the video page and keeps the time its header then shows. A second startMain() opens
 * the app again. Short pulls then read the line on the image page, which must show the no-time
 * text, and on the video page, which must show the kept time.
 */
package com.lormenia.widget;

import static com.lormenia.fragment.HomeFragmentPageTest.tab;
import static com.lormenia.testsupport.AppTest.idle;
import static com.lormenia.testsupport.AppTest.startMain;
import static com.lormenia.testsupport.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.activity.MainActivity;
import com.lormenia.fragment.home.ImageFragmentPage;
import com.lormenia.fragment.home.VideoFragmentPage;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshHeadTest {

    @Test
    public void aPullShowsTheLastUpdateTimeOfItsPageOrNone() throws Exception {
        MainActivity main = startMain();
        tab(main, 1).performClick();
        final PtrFrameLayout videos = VideoFragmentPage.mPtrFrameLayout;
        videos.autoRefresh();
        // autoRefresh() starts the refresh without a touch. The header's status text changing to
        // 更新完成 marks the end of the refresh, and only then does the time line hold the new value.
        waitUntil("the refresh to end", () -> "更新完成".equals(text(videos, R.id.loading_tv)));
        String time = text(videos, R.id.last_updata_time);
        idle(3000); // the header closes

        // The app opened again: the video header shows the stored time, the image header has none.
        main = startMain();
        assertEquals("暂无上次时间", pull(ImageFragmentPage.mPtrFrameLayout));
        tab(main, 1).performClick();
        assertEquals(time, pull(VideoFragmentPage.mPtrFrameLayout));
    }

    /** A short pull let go before the refresh point; returns the last-update line it showed. */
    private static String pull(final PtrFrameLayout frame) throws Exception {
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Four moves, each 20 px and 20 ms apart, take the finger from y 20 to y 100, an 80 px
        // drag. The assert below expects the header to still show its pull prompt, so this drag
        // must stay short of the refresh point.
        for (int k = 1; k <= 4; k++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, 100, 20 + 20 * k, 0));
        }
        assertEquals("下拉可以刷新", text(frame, R.id.loading_tv));
        String shown = text(frame, R.id.last_updata_time);
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        // When the content view's top is back at 0, the header is fully retracted, so the next
        // pull starts from rest.
        waitUntil("the header to close", () -> frame.getContentView().getTop() == 0);
        idle(100);
        return shown;
    }

    private static String text(PtrFrameLayout frame, int id) {
        return ((TextView) frame.getHeaderView().findViewById(id)).getText().toString();
    }
}
