package com.lormenia.widget.video.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.lormenia.widget.video.SmoothStreamingTestMediaDrmCallback;

/**
 * Source for a SmoothStreaming stream (.ism / .isml). The DRM callback is for protected streams.
 */
public class SmoothStreamingRendererBuilder extends ExtractorRendererBuilder {

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url,
                                          SmoothStreamingTestMediaDrmCallback drmCallback) {
        // Uri.parse throws on a null url. Otherwise the url reaches the player as given, the same
        // way as for a plain file.
        super(context, userAgent, Uri.parse(url));
    }
}
