package com.lormenia.widget.video.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.lormenia.widget.video.WidevineTestMediaDrmCallback;

/**
 * Source for a DASH stream (.mpd). The DRM callback is for protected streams; clear ones need none.
 */
public class DashRendererBuilder extends ExtractorRendererBuilder {

    public DashRendererBuilder(Context context, String userAgent, String url,
                               WidevineTestMediaDrmCallback drmCallback) {
        // Uri.parse throws on a null url. Otherwise the url reaches the player as given, the same
        // way as for a plain file.
        super(context, userAgent, Uri.parse(url));
    }
}
