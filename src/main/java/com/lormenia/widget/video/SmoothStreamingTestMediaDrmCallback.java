package com.lormenia.widget.video;

/**
 * DRM settings for PlayReady-protected SmoothStreaming content. The app plays clear content, so
 * it holds nothing.
 */
public class SmoothStreamingTestMediaDrmCallback {

    /**
     * Holds no state, so every instance is equivalent.
     */
    public SmoothStreamingTestMediaDrmCallback() {
    }
}
