/*
 * Turns each share outcome reported by Umeng into a long Toast on the given activity; the start of
 * a share shows nothing.
 */
package com.lormenia.util;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 友盟分享回调: shows the share result as a Toast.
 */
public class ShareListener implements UMShareListener {

    /**
     * Context for the Toasts, held for the listener's lifetime.
     */
    private Activity activity;

    public ShareListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // If the throwable has no message, string concatenation appends the text null.
        Toast.makeText(activity, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Toast.makeText(activity, "分享取消", Toast.LENGTH_LONG).show();
    }
}
