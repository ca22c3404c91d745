package com.lormenia.widget.video.exoplayer;

import android.content.Context;

import com.lormenia.widget.video.WidevineTestMediaDrmCallback;

/**
 * Source for a DASH stream (.mpd). The DRM callback is for protected streams; clear ones need none.
 */
public class DashRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String userAgent;
    private final String url;

    public DashRendererBuilder(Context context, String userAgent, String url,
                               WidevineTestMediaDrmCallback drmCallback) {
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
