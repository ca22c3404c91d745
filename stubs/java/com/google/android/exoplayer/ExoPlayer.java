/*
 * Stand-in for ExoPlayer v1's com.google.android.exoplayer.ExoPlayer (ExoPlayer v1 is not served by
 * any registry). It decodes nothing and renders no frames: a player is a renderer. It does really
 * load its source: prepare() GETs the whole body over HttpURLConnection (so JVM proxy settings
 * apply) on a background thread. A failed load reports onPlayerError, then IDLE. A loaded source
 * is READY; its duration comes from the MP4 'mvhd' box, its video size from the first 'tkhd' box
 * with a size. While READY and playWhenReady the position follows SystemClock.elapsedRealtime(),
 * and reaching the duration reports ENDED.
 *
 * Listeners run on the main thread. Only playback-state changes are reported (not playWhenReady
 * changes, not seeks), so IDLE is never reported before prepare(). After release() nothing is
 * reported, even to the remaining listeners of an event being delivered. Getters are thread-safe.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A class here. In ExoPlayer v1 this is an interface, got from ExoPlayer.Factory.
 */
public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    /**
     * Never entered here. ExoPlayer passes through buffering before it is ready.
     */
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public static final long UNKNOWN_TIME = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /**
         * ExoPlayer passes an ExoPlaybackException here, not a plain Exception.
         */
        void onPlayerError(Exception error);

        /**
         * ExoPlayer reports video sizes through its video renderer's listener, not this one.
         */
        void onVideoSizeChanged(int width, int height);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            checkEnded();
        }
    };

    // Guarded by "this": written on the main thread, read from any thread.
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long basePositionMs;   // position at baseTimeMs
    private long baseTimeMs;       // elapsedRealtime of the last position change
    private boolean prepared;
    private HttpURLConnection connection;
    private volatile boolean released;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized int getPlaybackState() {
        return state;
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public synchronized long getDuration() {
        return durationMs;
    }

    public synchronized long getCurrentPosition() {
        return positionLocked();
    }

    public void setPlayWhenReady(boolean play) {
        synchronized (this) {
            if (play == playWhenReady || released) {
                return;
            }
            basePositionMs = positionLocked();
            baseTimeMs = SystemClock.elapsedRealtime();
            playWhenReady = play;
        }
        scheduleEndCheck();
    }

    /**
     * Before prepare() this sets the start position. Seeking back from ENDED makes the player READY.
     */
    public void seekTo(long positionMs) {
        boolean readyAgain = false;
        boolean play;
        synchronized (this) {
            if (released) {
                return;
            }
            long pos = Math.max(0, positionMs);
            if (durationMs != UNKNOWN_TIME) {
                pos = Math.min(pos, durationMs);
            }
            basePositionMs = pos;
            baseTimeMs = SystemClock.elapsedRealtime();
            if (state == STATE_ENDED && pos < durationMs) {
                state = STATE_READY;
                readyAgain = true;
            }
            play = playWhenReady;
        }
        if (readyAgain) {
            reportState(play, STATE_READY);
        }
        scheduleEndCheck();
    }

    /**
     * Starts loading the source; call once, on the main thread.
     */
    public void prepare(final String url, final String userAgent) {
        // Takes a URL and a user agent here. ExoPlayer's prepare takes the track renderers to
        // play.
        boolean play;
        synchronized (this) {
            if (prepared || released) {
                return;
            }
            prepared = true;
            state = STATE_PREPARING;
            play = playWhenReady;
        }
        reportState(play, STATE_PREPARING);
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                load(url, userAgent);
            }
        }, "ExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    /**
     * Stops everything; reports nothing, safe inside a listener callback.
     */
    public void release() {
        HttpURLConnection conn;
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
            basePositionMs = positionLocked();
            baseTimeMs = SystemClock.elapsedRealtime();
            state = STATE_IDLE;
            conn = connection;
            connection = null;
        }
        handler.removeCallbacks(endCheck);
        if (conn != null) {
            // Aborts a running download; the loader's result is dropped.
            conn.disconnect();
        }
    }

    private long positionLocked() {
        long pos = basePositionMs;
        if (state == STATE_READY && playWhenReady && !released) {
            pos += SystemClock.elapsedRealtime() - baseTimeMs;
        }
        return durationMs == UNKNOWN_TIME ? pos : Math.min(pos, durationMs);
    }

    // Loader thread: reads the whole body, then hands the result to the main thread.
    private void load(String url, String userAgent) {
        byte[] body = null;
        Exception error = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            synchronized (this) {
                if (released) {
                    return;
                }
                connection = conn;
            }
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("Response code " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // IOException, or a malformed / non-http URL.
            error = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            synchronized (this) {
                connection = null;
            }
        }
        final byte[] loaded = body;
        final Exception failure = error;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    onLoadFailed(failure);
                } else {
                    onLoaded(loaded);
                }
            }
        });
    }

    private void onLoadFailed(final Exception e) {
        boolean play;
        synchronized (this) {
            if (released) {
                return;
            }
            state = STATE_IDLE;
            play = playWhenReady;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    if (released) {
                        return;
                    }
                    listener.onPlayerError(e);
                }
            }
        });
        reportState(play, STATE_IDLE);
    }

    private void onLoaded(byte[] body) {
        Mp4Header header = new Mp4Header();
        header.read(body, 0, body.length);
        boolean play;
        synchronized (this) {
            if (released) {
                return;
            }
            // Duration from the MP4 'mvhd' box; without one (not an MP4, or a manifest / playlist)
            // the rule is 1 ms per 100 bytes of body.
            durationMs = header.durationMs >= 0 ? header.durationMs : body.length / 100;
            basePositionMs = Math.min(basePositionMs, durationMs);
            baseTimeMs = SystemClock.elapsedRealtime();
            state = STATE_READY;
            play = playWhenReady;
        }
        reportState(play, STATE_READY);
        if (header.width > 0 && header.height > 0) {
            final int width = header.width;
            final int height = header.height;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listeners) {
                        if (released) {
                            return;
                        }
                        listener.onVideoSizeChanged(width, height);
                    }
                }
            });
        }
        scheduleEndCheck();
    }

    // Arms endCheck for the moment the position reaches the duration.
    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        long remaining;
        synchronized (this) {
            if (released || state != STATE_READY) {
                return;
            }
            remaining = durationMs - positionLocked();
            if (remaining > 0 && !playWhenReady) {
                return;
            }
        }
        handler.postDelayed(endCheck, Math.max(0, remaining));
    }

    private void checkEnded() {
        boolean ended = false;
        boolean play;
        synchronized (this) {
            if (released || state != STATE_READY) {
                return;
            }
            if (positionLocked() >= durationMs) {
                basePositionMs = durationMs;
                state = STATE_ENDED;
                ended = true;
            }
            play = playWhenReady;
        }
        if (ended) {
            reportState(play, STATE_ENDED);
        } else {
            // Not there yet (e.g. the position moved back): wait for the rest.
            scheduleEndCheck();
        }
    }

    private void reportState(final boolean play, final int playbackState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    if (released) {
                        return;
                    }
                    listener.onPlayerStateChanged(play, playbackState);
                }
            }
        });
    }

    /**
     * Reads the movie duration ('mvhd') and the first track size ('tkhd') of an MP4 / QuickTime body.
     * Anything that is not such a file leaves durationMs at -1.
     */
    private static final class Mp4Header {
        long durationMs = -1;
        int width;
        int height;

        void read(byte[] b, int from, int to) {
            int pos = from;
            while (pos + 8 <= to) {
                long size = u32(b, pos);
                String type = new String(b, pos + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
                int headerSize = 8;
                if (size == 1) {
                    if (pos + 16 > to) {
                        return;
                    }
                    size = (u32(b, pos + 8) << 32) | u32(b, pos + 12);
                    headerSize = 16;
                } else if (size == 0) {
                    size = to - pos;
                }
                if (size < headerSize || size > to - pos) {
                    return;
                }
                int start = pos + headerSize;
                int end = (int) (pos + size);
                if (type.equals("moov") || type.equals("trak")) {
                    read(b, start, end);
                } else if (type.equals("mvhd")) {
                    readMvhd(b, start, end);
                } else if (type.equals("tkhd")) {
                    readTkhd(b, start, end);
                }
                pos = end;
            }
        }

        private void readMvhd(byte[] b, int start, int end) {
            boolean v1 = b[start] == 1;
            if (start + (v1 ? 32 : 20) > end) {
                return;
            }
            long timescale = u32(b, start + (v1 ? 20 : 12));
            long duration = v1 ? (u32(b, start + 24) << 32) | u32(b, start + 28) : u32(b, start + 16);
            boolean unknown = v1 ? duration == -1L : duration == 0xFFFFFFFFL;
            if (timescale > 0 && !unknown && duration >= 0) {
                durationMs = duration * 1000 / timescale;
            }
        }

        private void readTkhd(byte[] b, int start, int end) {
            int sizeAt = start + (b[start] == 1 ? 88 : 76);
            if (width > 0 || sizeAt + 8 > end) {
                return;
            }
            // 16.16 fixed point; audio tracks have 0 x 0.
            width = (int) (u32(b, sizeAt) >> 16);
            height = (int) (u32(b, sizeAt + 4) >> 16);
            if (width <= 0 || height <= 0) {
                width = 0;
                height = 0;
            }
        }

        private static long u32(byte[] b, int i) {
            return ((b[i] & 0xFFL) << 24) | ((b[i + 1] & 0xFFL) << 16) | ((b[i + 2] & 0xFFL) << 8)
                    | (b[i + 3] & 0xFFL);
        }
    }
}
