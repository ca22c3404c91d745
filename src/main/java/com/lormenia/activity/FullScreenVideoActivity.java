/*
 * Plays one video full screen from the intent extras: its URL, a start position in milliseconds, a
 * ratio that sets the skin's width from the screen height, and a preview image URL. setListener
 * reads the bundle and views that setLayout and initView stored, so it must run after both, and it
 * ends by calling playVideo. playVideo picks a renderer builder from the URL's extension, then
 * builds a DemoPlayer, seeks to the saved position, prepares it and attaches the surface. A
 * listener on that player releases and nulls it on ENDED or IDLE and shows the preview again, so a
 * tap can build a new one. On the first READY it sizes the seek bar and starts a thread that moves
 * the bar.
 */
package com.lormenia.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.util.Util;
import com.lormenia.R;
import com.lormenia.activity.base.BaseActivity;
import com.lormenia.widget.video.SmoothStreamingTestMediaDrmCallback;
import com.lormenia.widget.video.WidevineTestMediaDrmCallback;
import com.lormenia.widget.video.exoplayer.DashRendererBuilder;
import com.lormenia.widget.video.exoplayer.DemoPlayer;
import com.lormenia.widget.video.exoplayer.ExtractorRendererBuilder;
import com.lormenia.widget.video.exoplayer.HlsRendererBuilder;
import com.lormenia.widget.video.exoplayer.SmoothStreamingRendererBuilder;

/**
 * Full-screen player that resumes a video at the position passed in by the caller and releases the
 * player when playback ends, goes idle, the minimize button is pressed or the screen is closed.
 */
public class FullScreenVideoActivity extends BaseActivity implements SurfaceHolder.Callback, DemoPlayer.Listener, View.OnClickListener {
    /**
     * Trimmed URL from the extras; the text from its last '.' onward chooses the renderer builder.
     */
    private String videoURL;
    private SimpleDraweeView draweeView;
    private SurfaceView surfaceView;
    private ImageView fullScreen,playBtn;
    private LinearLayout detailTouchplayImg;
    /**
     * Volatile because the seek bar thread reads it while the main thread may null it. Null means
     * there is no playback, and the next playVideo builds a fresh player.
     */
    private volatile DemoPlayer player;
    private Bundle bundle;
    private AspectRatioFrameLayout videoFrame;
    private TextView prompt;
    private RelativeLayout videoRL,video_skin,videoControl;
    /**
     * Start position in milliseconds. It is set to 0 on end, idle or minimize, so a later
     * playVideo starts from the beginning.
     */
    private long playerPosition;
    private SeekBar seekBar;
    private int contentType;

    /**
     * Divides the screen height to give the skin's width: with a height of 1080 and 0.5625, the
     * width is 1920.
     */
    private float videoR;
    private int video_width;
    private int video_height;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_fullscreen_video);
        bundle = getIntent().getExtras();
        videoURL = bundle.getString("videoURL").trim();
        // getLong gives 0 when the caller passes no position, so playback then starts at the
        // beginning.
        playerPosition = bundle.getLong("videoPosition");
        videoR = bundle.getFloat("videoR");

    }

    @Override
    public void initView() {
        videoControl = (RelativeLayout) findViewById(R.id.fs_video_control);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.fs_video_frame);
        video_skin = (RelativeLayout) findViewById(R.id.fs_video_exo_skin);
        videoRL = (RelativeLayout) findViewById(R.id.fs_video_rl);
        prompt = (TextView) findViewById(R.id.fs_video_prompt);
        draweeView = (SimpleDraweeView) findViewById(R.id.fs_video_img);
        detailTouchplayImg = (LinearLayout) findViewById(R.id.fs_video_touchplay);
        surfaceView = (SurfaceView) findViewById(R.id.fs_surface_view);
        fullScreen = (ImageView) findViewById(R.id.fs_video_fullscreen_btn);
        playBtn = (ImageView) findViewById(R.id.fs_video_play_btn);
        seekBar = (SeekBar) findViewById(R.id.fs_video_seek_bar);
    }

    @Override
    public void setListener() {
        fullScreen.setOnClickListener(this);
        detailTouchplayImg.setOnClickListener(this);
        draweeView.setOnClickListener(this);
        // On this screen the button leaves full screen, since its click finishes the activity, so
        // it shows the minimize icon.
        fullScreen.setBackground(getResources().getDrawable(R.drawable.img_video_minimize));
        // The preview image is shown whenever there is no player. Tapping it or the touch-to-play
        // overlay calls playVideo again.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(bundle.getString("imgURL")))
                .setAutoPlayAnimations(true)
                .build();
        draweeView.setController(controller);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After playback ends or goes idle there is no player, and a tap here does nothing.
                if (player == null) return;
                // The icon shows what the next tap will do: while playing it shows play, and a tap
                // pauses.
                if (player.getPlayWhenReady()) {
                    playBtn.setBackground(getResources().getDrawable(R.drawable.img_play_video));
                    player.setPlayWhenReady(false);
                } else {
                    playBtn.setBackground(getResources().getDrawable(R.drawable.img_pause_video));
                    player.setPlayWhenReady(true);
                }

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because the bar's max is set to the duration in
                // milliseconds once the player is ready. With no player there is nothing to seek.
                if (player == null) return;
                player.seekTo(seekBar.getProgress());
            }
        });
        video_skin.setOnClickListener(this);
        videoRL.setOnClickListener(this);
        // Playback starts at once; the user does not need to tap the preview first.
        playVideo();
    }
    private void playVideo(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Fills the screen height and takes the width from videoR, as in the field's example.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) video_skin.getLayoutParams();
        layoutParams.height = getScreenHeight();
        layoutParams.width = (int) (getScreenHeight()/videoR);
        video_skin.setLayoutParams(layoutParams);
        // Read before any player is made. It is false only when a player already exists, and then
        // the player is just brought out of the background.
        boolean needNewPlayer = player == null;
        // Hides the overlays that the state listener shows again once the player is dropped.
        detailTouchplayImg.setVisibility(View.GONE);
        draweeView.setVisibility(View.GONE);
        contentType = inferContentType(Uri.parse(videoURL));
        if (needNewPlayer) {
            if (player == null) {
                player = new DemoPlayer(getRendererBuilder(contentType, Uri.parse(videoURL)));
                // Sets the icon from the new player's play-when-ready flag and inverts that flag;
                // play-when-ready is then set to true after the surface is attached.
                if (player.getPlayWhenReady()) {
                    playBtn.setBackground(getResources().getDrawable(R.drawable.img_play_video));
                    player.setPlayWhenReady(false);
                } else {
                    playBtn.setBackground(getResources().getDrawable(R.drawable.img_pause_video));
                    player.setPlayWhenReady(true);
                }
                player.addListener(new DemoPlayer.Listener() {
                    // The seek bar thread starts once per player, on its first READY.
                    boolean firstReady = true;
                    @Override
                    public void onStateChanged(boolean playWhenReady, int playbackState) {
                        switch (playbackState) {
                            case DemoPlayer.STATE_ENDED:
                                // Ending resets the position, releases and nulls the player, and
                                // shows the preview so a tap replays from the start.
                                playerPosition = 0;
                                player.release();
                                player = null;
                                detailTouchplayImg.setVisibility(View.VISIBLE);
                                draweeView.setVisibility(View.VISIBLE);
                                break;
                            case DemoPlayer.STATE_READY:
                                prompt.setVisibility(View.GONE);
                                if (firstReady){
                                    firstReady = false;
                                    // Duration in milliseconds, cut to int, so the seek bar's
                                    // progress and max share the player's units.
                                    final int duration = (int) player.getDuration();
                                    Log.e("TAG","Duration--" + duration);

                                    seekBar.setMax(duration);
                                    video_width = videoFrame.getWidth();
                                    video_height = videoFrame.getHeight();
                                    // Moves the seek bar along with playback, once a second while playing
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The loop stops once the player is nulled by end, idle
                                            // or leaving; while paused it spins without sleeping.
                                            // Each pass reads the player once, so the main thread
                                            // nulling it cannot make a call hit null.
                                            DemoPlayer p;
                                            // The loop also stops once the position passes the
                                            // duration read at the first READY.
                                            while ((p = player) != null && p.getCurrentPosition() <= duration){
                                                if (p.getPlayWhenReady()){
                                                    seekBar.setProgress((int) p.getCurrentPosition());
                                                    try {
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }

                                        }
                                    }).start();
                                }
                                break;
                            // Idle is handled like the end of playback: position reset, player
                            // released and dropped, preview shown.
                            case DemoPlayer.STATE_IDLE:
                                playerPosition = 0;
                                player.release();
                                player = null;
                                detailTouchplayImg.setVisibility(View.VISIBLE);
                                draweeView.setVisibility(View.VISIBLE);
                                break;
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                    }
                });
                // The seek happens before prepare, so loading begins at the position the caller
                // passed in.
                player.seekTo(playerPosition);

                needNewPlayer = true;
            }
            if (needNewPlayer) {
                // prepare hands the work to the renderer builder chosen from the content type.
                player.prepare();
            }
            // The surface comes from the SurfaceView's holder. The SurfaceHolder callbacks here
            // are empty, so nothing re-attaches it if it changes.
            player.setSurface(surfaceView.getHolder().getSurface());
            player.setPlayWhenReady(true);
        } else {
            player.setBackgrounded(false);
        }
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Clicks on the skin or the frame show or hide the controls, taps on the preview start
     * playback, and the minimize button leaves the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fs_video_exo_skin:
            case R.id.fs_video_rl:
                toggleControlsVisibility();
                break;
            case R.id.fs_video_img:
            case R.id.fs_video_touchplay:
                playVideo();
                break;
            case R.id.fs_video_fullscreen_btn:
                // The player is released before finish, so onDestroy then finds null and skips its
                // own release.
                if (player != null) {
                    playerPosition = 0;
                    player.release();
                    player = null;
                }
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player made in onCreate is released here, so it does not play on after the screen
        // is left with the back button.
        if (player != null) {
            player.release();
            player = null;
        }
    }
    private void toggleControlsVisibility(){
        // Flips the controls between GONE and VISIBLE; any other state becomes GONE.
        videoControl.setVisibility(videoControl.getVisibility() == View.GONE?View.VISIBLE:View.GONE);
    }
    private static int inferContentType(Uri uri) {
        String url = uri.toString();
        String extension = url.substring(url.lastIndexOf("."));
        return Util.inferContentType(extension);
    }
    /**
     * Maps the content type to a builder. Smooth Streaming and DASH get DRM callbacks, HLS gets
     * none, and other URLs use the extractor builder. Any other value throws.
     */
    private DemoPlayer.RendererBuilder getRendererBuilder(int contentType, Uri contentUri) {
        String userAgent = Util.getUserAgent(this, "MyExoPlayer");
        switch (contentType) {
            case Util.TYPE_SS:
                return new SmoothStreamingRendererBuilder(this, userAgent, contentUri.toString(),
                        new SmoothStreamingTestMediaDrmCallback());
            case Util.TYPE_DASH:
                return new DashRendererBuilder(this, userAgent, contentUri.toString(),
                        new WidevineTestMediaDrmCallback(null, null));
            case Util.TYPE_HLS:
                return new HlsRendererBuilder(this, userAgent, contentUri.toString());
            case Util.TYPE_OTHER:
                return new ExtractorRendererBuilder(this, userAgent, contentUri);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }
}
