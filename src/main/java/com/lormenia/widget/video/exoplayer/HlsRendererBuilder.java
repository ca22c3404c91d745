/*
 * Parses the HLS address into a Uri and hands it, with the user agent, to
 * ExtractorRendererBuilder.
 */
package com.lormenia.widget.video.exoplayer;

import android.content.Context;
import android.net.Uri;

/**
 * Source for an HLS stream (.m3u8).
 */
public class HlsRendererBuilder extends ExtractorRendererBuilder {

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        super(context, userAgent, Uri.parse(url));
    }
}
