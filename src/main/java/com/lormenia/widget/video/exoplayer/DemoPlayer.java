package com.lormenia.widget.video.exoplayer;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an {@link ExoPlayer} for the video screens: the renderer builder names the source, the
 * listeners hear state changes, errors and the video size on the main thread.
 * Create it, add listeners, optionally seekTo a start position, then prepare().
 */
public class DemoPlayer implements ExoPlayer.Listener {

    /**
     * Names the source to play and the user agent to load it with.
     */
    public interface RendererBuilder {
        String getUrl();

        String getUserAgent();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    /**
     * These mirror ExoPlayer's values, so listeners can compare playbackState against them
     * directly.
     */
    public static final int STATE_IDLE = ExoPlayer.STATE_IDLE;
    public static final int STATE_PREPARING = ExoPlayer.STATE_PREPARING;
    public static final int STATE_BUFFERING = ExoPlayer.STATE_BUFFERING;
    public static final int STATE_READY = ExoPlayer.STATE_READY;
    public static final int STATE_ENDED = ExoPlayer.STATE_ENDED;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    /**
     * Copy-on-write lets a listener be added during a callback. A loop already running keeps the
     * snapshot taken at its start.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile, so a release() from another thread stops dispatch loops that are already running.
     */
    private volatile boolean released;
    private Surface surface;
    private boolean backgrounded;

    /**
     * Registers itself once here. All player events then pass through the three handlers at the
     * end of this class.
     */
    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = new ExoPlayer();
        player.addListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setSurface(Surface surface) {
        // Kept for the video renderer; the player draws nothing into it.
        this.surface = surface;
    }

    public void setBackgrounded(boolean backgrounded) {
        // In the background only the video would be switched off; playback goes on either way.
        this.backgrounded = backgrounded;
    }

    public void prepare() {
        // Reads the url and user agent from the builder on every call. A seekTo made earlier sets
        // the start position.
        player.prepare(rendererBuilder.getUrl(), rendererBuilder.getUserAgent());
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    /**
     * Position in ms; before prepare() it is where playback will start.
     */
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Stops the player; no listener hears anything afterwards. Safe inside a listener callback.
     */
    public void release() {
        released = true;
        // The surface reference is dropped so nothing uses it after release.
        surface = null;
        player.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (Listener listener : listeners) {
            // Checked before each listener, so a release() from an earlier listener in the same
            // round silences the ones after it.
            if (released) {
                return;
            }
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(Exception error) {
        for (Listener listener : listeners) {
            if (released) {
                return;
            }
            listener.onError(error);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        for (Listener listener : listeners) {
            if (released) {
                return;
            }
            // The wrapped player reports only width and height, so rotation 0 and square pixels
            // (1f) are passed on.
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }
}
