/* Stand-in for the Umeng share SDK (not served by any registry). open() shows a real share board
   (an AlertDialog listing the display list); the chosen platform goes to the board listener, or,
   with none set, this action's own media is shared to it. share() logs what it was given, keeps
   it in lastShared, and reports onStart then onResult to the callback on the main thread. */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private static final String TAG = "ShareAction";

    /** The last action whose share() ran with a platform; read by tests. */
    public static volatile ShareAction lastShared;

    private final Activity activity;
    private SHARE_MEDIA[] displayList;
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public UMWeb getWeb() {
        return web;
    }

    /** Shows the share board. */
    public ShareAction open() {
        final SHARE_MEDIA[] list = (displayList != null && displayList.length > 0)
                ? displayList : SHARE_MEDIA.values();
        String[] names = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            names[i] = showWord(list[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA chosen = list[which];
                        if (boardListener != null) {
                            boardListener.onclick(new SnsPlatform(chosen, showWord(chosen)), chosen);
                        } else {
                            setPlatform(chosen);
                            share();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return this;
    }

    /** Shares the media to the platform set with setPlatform. */
    public ShareAction share() {
        final SHARE_MEDIA p = platform;
        final UMShareListener cb = callback;
        if (p == null) {
            Log.w(TAG, "share without a platform");
            if (cb != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(null, new IllegalStateException("no platform"));
                    }
                });
            }
            return this;
        }
        lastShared = this;
        Log.i(TAG, "share platform=" + p
                + " url=" + (web == null ? null : web.getUrl())
                + " title=" + (web == null ? null : web.getTitle())
                + " description=" + (web == null ? null : web.getDescription()));
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // This always reports success; the real SDK reports onError or onCancel when
                    // the platform app fails or the user backs out.
                    cb.onStart(p);
                    cb.onResult(p);
                }
            });
        }
        return this;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String showWord(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case QQ:
                return "QQ";
            case SINA:
                return "新浪微博";
            default:
                return media.name();
        }
    }
}
