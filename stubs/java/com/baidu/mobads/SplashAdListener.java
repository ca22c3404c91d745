/* Stand-in for the Baidu mobads SDK (not served by any registry): splash ad callbacks. */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String message);

    void onAdPresent();

    void onAdClick();
}
