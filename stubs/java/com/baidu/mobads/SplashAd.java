/* Stand-in for the Baidu mobads SDK (not served by any registry): there is no ad to show, so the
   listener gets onAdFailed on the main thread after the constructor has returned. */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

public class SplashAd {

    public SplashAd(Context context, ViewGroup adsParent, final SplashAdListener listener,
                    String adPlaceId, boolean canClick) {
        Log.i("SplashAd", "no ad for place " + adPlaceId);
        if (listener != null) {
            // Always fails. The Baidu SDK requests a real ad.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed("no ad");
                }
            });
        }
    }
}
