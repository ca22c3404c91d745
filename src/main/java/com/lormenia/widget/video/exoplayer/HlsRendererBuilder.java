package com.lormenia.widget.video.exoplayer;

import android.content.Context;

/**
 * Source for an HLS stream (.m3u8).
 */
public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {

    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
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
