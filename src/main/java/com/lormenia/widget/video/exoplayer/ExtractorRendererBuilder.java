package com.lormenia.widget.video.exoplayer;

import android.content.Context;
import android.net.Uri;

/**
 * Source for a plain media file (.mp4 and anything else); the stream builders hand their URL on
 * the same way.
 */
public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String userAgent;
    private final String url;

    /**
     * The context is not kept. The uri is turned into a string once, so a null uri throws here
     * rather than at prepare().
     */
    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.userAgent = userAgent;
        this.url = uri.toString();
    }

    /**
     * Always the string fixed at construction.
     */
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }
}
