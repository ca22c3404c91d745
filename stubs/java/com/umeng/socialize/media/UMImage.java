/* Stand-in for the Umeng share SDK (not served by any registry): a share thumbnail; keeps the
   resource id, URL or bitmap it was given. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final Object source;

    public UMImage(Context context, int resId) {
        this.source = resId;
    }

    public UMImage(Context context, String url) {
        this.source = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.source = bitmap;
    }

    /** The Integer resource id, String URL or Bitmap (possibly null) given to the constructor. */
    public Object getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "UMImage(" + source + ")";
    }
}
