/*
 * Shows one image at full screen width in a scrollable screen, with a back button and, only when a
 * share link is given, a share button. BaseActivity calls setLayout, initView and setListener in
 * that order, so the extras (ImgURL, isGIF, shareURL, imgTitle, ImgRatio, Imgheigh) and the views
 * are ready before any listener runs. The image height is worked out once from the extras, and the
 * image itself is loaded through a Fresco controller. Sharing opens the Umeng share board and
 * builds a web link card from the same fields.
 */
package com.lormenia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lormenia.R;
import com.lormenia.activity.base.BaseActivity;
import com.lormenia.util.ShareListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * 查看长图: 图片按屏幕宽度铺满, 高度按宽高比计算, 可上下滚动
 */
public class CheckImageActivity extends BaseActivity {
    private ImageView backBtn;
    private ImageView shareBtn;
    private SimpleDraweeView imageView;

    /**
     * Filled from the intent extras in initView and read again later by the share board callback.
     */
    private String imgURL;
    private boolean isGIF;
    private String shareURL;
    private String imgTitle;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_check_image);
    }

    @Override
    public void initView() {
        // getExtras gives null when the intent carries no extras; the empty Bundle lets every
        // lookup below fall back to its default.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        imgURL = bundle.getString("ImgURL", "");
        isGIF = bundle.getBoolean("isGIF", false);
        // No default here, so a missing key leaves shareURL null, and the share button below is
        // then hidden.
        shareURL = bundle.getString("shareURL");
        imgTitle = bundle.getString("imgTitle", "");
        if (imgTitle == null) {
            imgTitle = "";
        }
        backBtn = (ImageView) findViewById(R.id.nav_back);
        shareBtn = (ImageView) findViewById(R.id.nav_share);
        imageView = (SimpleDraweeView) findViewById(R.id.check_image_view);
        // 只有带分享链接时才显示分享按钮
        shareBtn.setVisibility(shareURL != null && !shareURL.equals("") ? View.VISIBLE : View.GONE);

        // Height from the width/height ratio; a missing or broken ratio (height 0) falls back
        // to Imgheigh, then to a square.
        float ratio = bundle.getFloat("ImgRatio", 0);
        int height;
        // Example: screen width 1080 and ratio 0.75 give a height of 1440 pixels. A NaN ratio also
        // fails the greater-than test and drops to the next branch.
        if (ratio > 0 && !Float.isInfinite(ratio)) {
            height = (int) (getScreenWidth() / ratio);
        } else if (bundle.getInt("Imgheigh", 0) > 0) {
            height = bundle.getInt("Imgheigh");
        } else {
            height = getScreenWidth();
        }
        // The width follows the parent while the height is the fixed pixel value chosen above.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        imageView.setLayoutParams(params);

        // Animations start on their own only when isGIF is true; otherwise an animated image is
        // not played.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(imgURL))
                .setAutoPlayAnimations(isGIF)
                .build();
        imageView.setController(controller);
    }

    @Override
    public void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFromUmeng();
            }
        });
    }

    /**
     * 分享面板, 规则与图片列表相同
     */
    private void shareFromUmeng() {
        ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // Nothing is shared when the board reports no platform.
                if (share_media != null) {
                    UMImage thumb;
                    // GIF items use the bundled app logo as thumbnail instead of the image URL.
                    if (isGIF) {
                        thumb = new UMImage(CheckImageActivity.this, R.drawable.img_app_logo);
                    } else {
                        thumb = new UMImage(CheckImageActivity.this, imgURL);
                    }
                    UMWeb web = new UMWeb(shareURL);
                    web.setThumb(thumb);
                    // For WeChat Moments the item title, or the default text when it is empty,
                    // becomes the card title; every other platform gets a fixed title with that
                    // text as description.
                    if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        web.setTitle(imgTitle.equals("") ? "好东西绝不私藏，分享给大家，涨姿势增内涵！" : imgTitle);
                    } else {
                        web.setTitle("辣眼睛");
                        web.setDescription(imgTitle.equals("") ? "好东西绝不私藏，分享给大家，涨姿势增内涵！" : imgTitle);
                    }
                    new ShareAction(CheckImageActivity.this).setPlatform(share_media)
                            .setCallback(new ShareListener(CheckImageActivity.this))
                            .withMedia(web)
                            .share();
                }
            }
        };
        // Only these four platforms appear on the board.
        new ShareAction(this).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the share SDK can finish a share it launched in another app and
        // report to ShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
