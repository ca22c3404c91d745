/*
 * Tests the fullscreen player as reached from the video feed. Setup opens the first video row's
 * details, plays for 1.5 s of looper time, taps the fullscreen button and builds
 * FullScreenVideoActivity from the intent that tap started. The intent's videoPosition extra is
 * kept so the fullscreen seek bar can be compared with it. Each test then drives the play button,
 * the seek bar's listener or back, and reads seek bar progress and poster visibility. Every
 * activity is built through DetailsScreens.build, so destroyAll tears them all down after each
 * test.
 */
package com.lormenia.activity;

import static com.lormenia.activity.DetailsScreens.*;
import static com.lormenia.testsupport.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lormenia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fullscreen player, opened from a playing video's details. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoActivityTest {
    /**
     * The position, in ms, that the details screen put into the intent's videoPosition extra.
     */
    private long given;
    private FullScreenVideoActivity fullScreen;
    private SeekBar seekBar;

    /** Plays a video in its details for 1.5 s, goes fullscreen and waits for the player there. */
    @Before
    public void playFullScreen() throws Exception {
        MainActivity main = startMain();
        ListView feed = feed(main, 1, R.id.video_list_view);
        VideoDetailsActivity details = details(VideoDetailsActivity.class,
                click(main, feed, 0, R.id.video_card_ll), R.id.detailVideo_user_name);
        play(details);
        // Letting 1.5 s pass puts the handed-over position well past zero, which the next check
        // relies on.
        idle(1500);
        Intent intent = click(details, R.id.video_fullscreen_btn);
        given = intent.getLongExtra("videoPosition", 0);
        // Must be at least the 1.5 s played; getLongExtra falls back to 0 if the extra is missing,
        // which would fail here.
        assertTrue(given >= 1500);

        fullScreen = build(FullScreenVideoActivity.class, intent);
        seekBar = (SeekBar) fullScreen.findViewById(R.id.fs_video_seek_bar);
        // The prompt hides once the player is ready, the same signal play() waits for in the
        // details screen.
        waitUntil("the fullscreen video", () -> !shown(fullScreen, R.id.fs_video_prompt));
    }

    @After
    public void close() {
        // Pauses, stops and destroys every activity built, newest first.
        destroyAll();
    }

    @Test
    public void itPlaysFromTheGivenPositionAndItsButtonClosesIt() throws Exception {
        assertFalse(shown(fullScreen, R.id.fs_video_img));
        // Polls until progress has moved off 0, meaning fullscreen playback has started.
        waitUntilWithClockStopped("the seek bar", () -> seekBar.getProgress() > 0);
        // The seek bar shows the position the details handed over (give or take the frames since).
        assertTrue(seekBar.getProgress() + " from " + given, seekBar.getProgress() - given < 100);
        // Together with the line above, this bounds progress to [given, given + 100): for example,
        // a given of 1520 allows 1520 to 1619.
        assertTrue(seekBar.getProgress() >= given);

        fullScreen.findViewById(R.id.fs_video_fullscreen_btn).performClick();
        // The fullscreen button here closes the screen.
        assertTrue(fullScreen.isFinishing());
    }

    @Test
    public void pauseHoldsSeekMovesAndTheEndBringsThePosterBackWherePlayAndSeekDoNothing() throws Exception {
        // The seek bar's max is the video's length in ms, the same value play() returns.
        int length = seekBar.getMax();
        fullScreen.findViewById(R.id.fs_video_play_btn).performClick();
        // The play button's background becoming the play icon shows that the click paused
        // playback.
        assertEquals(R.drawable.img_play_video,
                shadowOf(fullScreen.findViewById(R.id.fs_video_play_btn).getBackground()).getCreatedFromResId());
        // A whole video length of looper time passes while paused; the poster staying hidden shows
        // playback did not reach the end.
        idle(length);
        assertFalse(shown(fullScreen, R.id.fs_video_img));

        seekBar.setProgress(length - 500);
        // Puts the bar 500 ms before the end and reports the release of the drag to the screen's
        // listener, as lifting a finger would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        fullScreen.findViewById(R.id.fs_video_play_btn).performClick();
        idle(300);
        assertFalse(shown(fullScreen, R.id.fs_video_img));
        // At 300 ms the end is not reached yet; by 600 ms the 500 ms left have passed, and the
        // poster and touch-to-play view are back.
        idle(300);
        assertTrue(shown(fullScreen, R.id.fs_video_img));
        assertTrue(shown(fullScreen, R.id.fs_video_touchplay));

        // With the poster back, pressing play and releasing the seek bar must leave the poster
        // shown.
        fullScreen.findViewById(R.id.fs_video_play_btn).performClick();
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertTrue(shown(fullScreen, R.id.fs_video_img));
    }

    @Test
    public void leavingWithBackReleasesThePlayer() throws Exception {
        waitUntilWithClockStopped("the seek bar", () -> seekBar.getProgress() > 0);
        int at = seekBar.getProgress();
        fullScreen.onBackPressed();
        // Back finishes the screen, and destroyAll takes it through pause, stop and destroy.
        destroyAll();
        // A player still playing would be 1 s on, and its thread would show it within a second.
        idle(1000);
        // The idle moves the clock 1 s and the real sleep gives the player's thread time to post;
        // a player still running would then be about 1000 ms past at, well over the 500 ms margin.
        Thread.sleep(1500);
        assertTrue(seekBar.getProgress() + " from " + at, seekBar.getProgress() < at + 500);
    }
}
