/*
 * Robolectric tests for the video-details screen. Each test starts the main screen, and open
 * switches to the video list, picks a row, stores its item in a field and opens the details
 * through the tapped view. The tests cover content and comments, inline playback, pause and seek
 * before fullscreen, controls tapped before playback, the poster returning when playback ends or
 * the network fails, and a hot-video cell of an image-details screen opening video details with a
 * home button.
 */
package com.lormenia.activity;

import static com.lormenia.activity.DetailsScreens.*;
import static com.lormenia.testsupport.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lormenia.R;
import com.lormenia.net.bean.GeneralModule;
import com.lormenia.net.bean.HotVideoModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** Video details, opened from the video feed's rows and from hot-video cells. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsActivityTest {
    private MainActivity main;
    /**
     * Set by open and read by the assertions that follow it, so a test must call open before using
     * it; the hot-video test never calls open and never reads it.
     */
    private GeneralModule item;

    @Before
    public void startTheApp() throws Exception {
        main = startMain();
    }

    @After
    public void close() {
        destroyAll();
    }

    /** The details of the first video row with top comments and no vote, opened by `viewId`. */
    private VideoDetailsActivity open(int viewId) throws Exception {
        // Page 1 of the main screen's pager holds the video list.
        ListView feed = feed(main, 1, R.id.video_list_view);
        int position = row(feed, true, MainActivity.videoPressType);
        item = item(feed, position);
        return details(VideoDetailsActivity.class, click(main, feed, position, viewId), R.id.detailVideo_user_name);
    }

    @Test
    public void commentIconOfAVideoRowOpensItsDetailsFromTheServerAndPlaysTheVideoInline() throws Exception {
        VideoDetailsActivity details = open(R.id.video_comment_ll);

        assertEquals(item.getTitle(), text(details, R.id.detailVideo_text_content));
        assertEquals(item.getUserName(), text(details, R.id.detailVideo_user_name));
        assertCounts(details, item.getDuanZiID(), R.id.detailVideo_good_count, R.id.detailVideo_bad_count,
                R.id.detailVideo_comment_count, R.id.detailVideo_share_count);
        assertFalse(shown(details, R.id.nav_home));
        assertComments(details, item);
        assertEquals(commentsTop(details, R.id.video_detail_sv), scrollAfterLoad(details, R.id.video_detail_sv));

        // Other tests use play's result as the video length, seeking to half of it or idling for
        // it plus 100 ms, so here it must be positive.
        assertTrue(play(details) > 0);
    }

    @Test
    public void pauseAndSeekSetThePositionFullscreenTakesAndThePosterComesBack() throws Exception {
        VideoDetailsActivity details = open(R.id.video_card_ll);
        int length = play(details);
        // Lets the player run for a second so that the pause below stops a video that is really
        // playing.
        idle(1000);
        details.findViewById(R.id.detail_video_play_btn).performClick();
        // After the pause, the play button's background is the play image again.
        assertEquals(R.drawable.img_play_video,
                shadowOf(details.findViewById(R.id.detail_video_play_btn).getBackground()).getCreatedFromResId());
        SeekBar seekBar = (SeekBar) details.findViewById(R.id.video_seek_bar);
        seekBar.setProgress(length / 2);
        // Setting the progress alone does not seek; the listener's stop-tracking callback is
        // called directly, as the end of a drag would call it. For a 10000 ms video, progress 5000
        // asks for a seek to 5000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(2000);

        Intent fullScreen = click(details, R.id.video_fullscreen_btn);
        assertEquals(FullScreenVideoActivity.class.getName(), fullScreen.getComponent().getClassName());
        // The fullscreen intent carries the seeked position. For a 10000 ms video that is 5000,
        // and the default of -1 would show that the extra is missing.
        assertEquals(length / 2, fullScreen.getLongExtra("videoPosition", -1));
        assertEquals(item.getVideoURL(), fullScreen.getStringExtra("videoURL"));
        String[] size = item.getVideoSize().split("x");
        // The size is split at "x" as width then height, and the extra is height over width. For
        // example, "640x360" gives 360 / 640 = 0.5625, compared within 0.001.
        assertEquals(Float.parseFloat(size[1]) / Float.parseFloat(size[0]), fullScreen.getFloatExtra("videoR", 0), 0.001);
        // Once fullscreen is requested, the inline view falls back to the poster and its
        // tap-to-play overlay.
        assertTrue(shown(details, R.id.detail_video_img));
        assertTrue(shown(details, R.id.detail_video_touchplay));
    }

    @Test
    public void beforePlaybackPlayAndSeekDoNothingAndFullscreenStartsAtTheBeginning() throws Exception {
        VideoDetailsActivity details = open(R.id.video_card_ll);
        // Neither the play button nor the seek bar starts anything before playback, so the poster
        // stays.
        details.findViewById(R.id.detail_video_play_btn).performClick();
        SeekBar seekBar = (SeekBar) details.findViewById(R.id.video_seek_bar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertTrue(shown(details, R.id.detail_video_img));

        Intent fullScreen = click(details, R.id.video_fullscreen_btn);
        // With no playback yet, fullscreen starts at position 0.
        assertEquals(0, fullScreen.getLongExtra("videoPosition", -1));
        assertEquals(item.getVideoURL(), fullScreen.getStringExtra("videoURL"));
        assertTrue(shown(details, R.id.detail_video_img));
    }

    @Test
    public void whenTheVideoEndsOrFailsToLoadThePosterComesBack() throws Exception {
        final VideoDetailsActivity details = open(R.id.video_card_ll);
        // Runs the clock 100 ms past the video's length so that playback reaches its end.
        idle(play(details) + 100);
        assertTrue(shown(details, R.id.detail_video_img));
        assertTrue(shown(details, R.id.detail_video_touchplay));

        // The network goes down: the player's proxy is a closed port.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 takes a free port, and the try block closes the socket, so the proxy then
        // points at a port with nothing listening. The previous value is kept in port.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        try {
            details.findViewById(R.id.detail_video_img).performClick();
            // Right after the tap the poster hides while the video loads; waitUntil then waits for
            // the failed load to bring it back.
            assertFalse(shown(details, R.id.detail_video_img));
            waitUntil("the poster", () -> shown(details, R.id.detail_video_img));
        } finally {
            // Restores the proxy port in finally, so the following steps and tests reach the
            // server even if an assertion above fails.
            System.setProperty("http.proxyPort", port);
        }
        assertTrue(shown(details, R.id.detail_video_touchplay));
    }

    @Test
    public void aHotVideoOfImageDetailsOpensItsVideoDetailsWithTheHomeButtonWhichOpensMain() throws Exception {
        // Page 0 holds the image list, and its first row opens the image-details screen.
        ListView images = feed(main, 0, R.id.image_list_view);
        ImageDetailsActivity image = details(ImageDetailsActivity.class,
                click(main, images, 0, R.id.image_card_ll), R.id.detailImg_user_name);
        GridView hot = (GridView) image.findViewById(R.id.detail_hot_video);
        // The first hot-video cell's item is read before the tap, so its id and title can be
        // compared with the intent and the opened screen.
        HotVideoModule cell = (HotVideoModule) hot.getAdapter().getItem(0);

        Intent intent = click(image, hot, 0, R.id.hot_video_rl);
        assertEquals(cell.getDuanZiID(), intent.getIntExtra("DuanZiID", 0));
        VideoDetailsActivity video = details(VideoDetailsActivity.class, intent, R.id.detailVideo_user_name);
        assertEquals(cell.getTitle(), text(video, R.id.detailVideo_text_content));
        // Opened from another details screen, the video details show the home button.
        assertTrue(shown(video, R.id.nav_home));

        Intent home = click(video, R.id.nav_home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(video.isFinishing());
    }
}
