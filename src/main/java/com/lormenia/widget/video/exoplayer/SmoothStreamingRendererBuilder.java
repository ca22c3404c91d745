package com.lormenia.widget.video.exoplayer;

import android.content.Context;

import com.lormenia.widget.video.SmoothStreamingTestMediaDrmCallback;

/**
 * Source for a SmoothStreaming stream (.ism / .isml). The DRM callback is for protected streams.
 */
public class SmoothStreamingRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String userAgent;
    private final String url;

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url,
                                          SmoothStreamingTestMediaDrmCallback drmCallback) {
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }
}
