package com.lormenia.widget.video;

/**
 * DRM settings for Widevine-protected DASH content: the content id and provider of the test
 * licence server. The app plays clear content and passes (null, null).
 */
public class WidevineTestMediaDrmCallback {

    /**
     * Fixed at construction. The getters return exactly what was passed, null included.
     */
    private final String contentId;
    private final String provider;

    public WidevineTestMediaDrmCallback(String contentId, String provider) {
        this.contentId = contentId;
        this.provider = provider;
    }

    public String getContentId() {
        return contentId;
    }

    public String getProvider() {
        return provider;
    }
}
