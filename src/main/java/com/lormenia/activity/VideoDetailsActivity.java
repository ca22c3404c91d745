/*
 * Shows one video post: it fetches the post's details by the id in the launch extras, fills the
 * header, counters, hot-video grid and top comments in DataCallback, and plays the video inline
 * through a DemoPlayer drawn on a SurfaceView. The activity also handles like and dislike,
 * collecting, sharing through the Umeng share board, and handing playback to the full-screen
 * activity. setLayout must run before initView, and initView before setListener: initView reads
 * the extras captured in setLayout, and the listeners use views bound in initView. Most handlers
 * read detailModule, which DataCallback replaces once the response arrives. The volatile player
 * field is created in playVideo, read by a seek-bar thread, and released on end, idle, full-screen
 * and destroy. Collect results come back on network threads and reach the UI only as Message codes
 * 1 to 4 sent to handler.
 */
package com.lormenia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.lormenia.R;
import com.lormenia.activity.base.BaseActivity;
import com.lormenia.adapter.CommentAdapter;
import com.lormenia.adapter.HotVideoAdapter;
import com.lormenia.net.EvaluationRequest;
import com.lormenia.net.VideoDetailsJson;
import com.lormenia.net.base.JODataCallBack;
import com.lormenia.net.base.StringCallBack;
import com.lormenia.net.bean.DetailModule;
import com.lormenia.util.EncryptionAES;
import com.lormenia.util.ImageHelper;
import com.lormenia.util.ShareListener;
import com.lormenia.util.SharedPrefUtils;
import com.lormenia.widget.CommentListView;
import com.lormenia.widget.CustomDialog;
import com.lormenia.widget.HotVideoGridView;
import com.lormenia.widget.video.SmoothStreamingTestMediaDrmCallback;
import com.lormenia.widget.video.WidevineTestMediaDrmCallback;
import com.lormenia.widget.video.exoplayer.DashRendererBuilder;
import com.lormenia.widget.video.exoplayer.DemoPlayer;
import com.lormenia.widget.video.exoplayer.ExtractorRendererBuilder;
import com.lormenia.widget.video.exoplayer.HlsRendererBuilder;
import com.lormenia.widget.video.exoplayer.SmoothStreamingRendererBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the player and surface callbacks itself; the SurfaceHolder methods are empty, so the
 * surface is attached directly in playVideo rather than tracked through its lifecycle.
 */
public class VideoDetailsActivity extends BaseActivity implements SurfaceHolder.Callback, DemoPlayer.Listener, View.OnClickListener {

    private ImageView backBtn, fullScreen, detailTouchplayImg, playBtn, detailDing, detailCai, shareBtn, collectImg, homeBtn;
    private TextView textContent, userName, sendTime, goodCount, badCount,
            commentCount, shareCount, prompt;
    /**
     * Written by the image pipeline subscriber in shareFromUmeng and merged with the play logo
     * into the share thumbnail; it is null until some fetch has delivered a bitmap.
     */
    private Bitmap firstBitmap;
    private ScrollView video_sv;
    private HotVideoGridView hotVideoGridView;
    private CommentListView commentListView;
    /**
     * Universal Image Loader singleton, used only for the round avatar with the options built in
     * setLayout.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private HotVideoAdapter hotVideoAdapter;
    private CommentAdapter commentAdapter;
    /**
     * collectBtn is the tappable wrapper; collectImg inside it shows the collected or uncollected
     * icon.
     */
    private LinearLayout userArea, toolBar, goodLayout, badLayout, commentLayout, shareLayout, commentArea, noComment, contentArea, collectBtn;
    private SimpleDraweeView draweeView;
    private SurfaceView surfaceView;
    private RelativeLayout videoRL, videoControl, video_skin;
    private AspectRatioFrameLayout videoFrame;
    /**
     * Size of the video frame captured on the first READY state. A value of 0 means it has not
     * been measured yet, and onConfigurationChanged skips restoring the portrait size while either
     * one is 0.
     */
    private int video_height, video_width;
    /**
     * Starts true and becomes false once a like or dislike is made on this screen, or when
     * DataCallback finds an earlier vote in MainActivity.videoPressType. While it is false, both
     * vote handlers do nothing.
     */
    private boolean isTouch = true;
    /**
     * Starts as an empty DetailModule and is replaced by the server's module in DataCallback.
     * Handlers that fire before the response arrives read the empty instance.
     */
    private DetailModule detailModule = new DetailModule();
    /**
     * Volatile because the seek-bar thread reads it while the main thread creates it or sets it to
     * null. A null player means there is no active playback; every release path sets it back to
     * null.
     */
    private volatile DemoPlayer player;
    /**
     * Reset to 0 on every release and sent as the full-screen start position whenever no player
     * exists.
     */
    private long playerPosition;
    private SeekBar seekBar;
    /**
     * Launch extras. The keys read are DuanZiID (post id), Type (2 shows the home button),
     * enterType and videoPosition. Bundle.getInt and getLong return 0 for absent keys, so missing
     * values behave as 0.
     */
    private Bundle bundle;
    /**
     * Stream type inferred from the video URL's extension each time playVideo runs; it selects the
     * renderer builder.
     */
    private int contentType;
    /**
     * Returned from the scroll view's touch listener. While it is false the ScrollView handles
     * touches normally; true would consume them and stop scrolling.
     */
    private boolean isLock = false;
    private DisplayImageOptions options;
    private ImageView userAvatar;

    /**
     * Builds the avatar options, inflates the layout, captures the extras and creates both
     * adapters before any view is bound. The hot-video adapter is given the screen width.
     */
    @Override
    public void setLayout() {
        options = new DisplayImageOptions.Builder()
                // 设置图片在下载期间显示的图片
                .showImageOnLoading(R.drawable.img_default_avatar)
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.img_default_avatar)
                // 设置图片加载或解码过程中发生错误显示的图片
                .showImageOnFail(R.drawable.img_default_avatar)
                // 使用圆角
                .displayer(new RoundedBitmapDisplayer(90))
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisc(true)
                .build();
        setContentView(R.layout.activity_video_details);
        // Every later read of bundle, in initView, the listeners, playVideo and DataCallback, goes
        // through this captured reference rather than calling getIntent again.
        bundle = getIntent().getExtras();
        hotVideoAdapter = new HotVideoAdapter(this, getScreenWidth());
        commentAdapter = new CommentAdapter(this);
    }

    /**
     * Binds all views, then starts the asynchronous details request and sets the collect icon from
     * local storage. The request's result is applied later in DataCallback, so every view must be
     * bound before the request is started.
     */
    @Override
    public void initView() {
        homeBtn = (ImageView) findViewById(R.id.nav_home);
        // Type 2 is what commentLayout's click handler puts when it opens another copy of this
        // activity, so only that nested copy shows the home button. Any other value, including an
        // absent key read as 0, hides it.
        if (bundle.getInt("Type") == 2) {
            homeBtn.setVisibility(View.VISIBLE);
        } else {
            homeBtn.setVisibility(View.GONE);
        }
        contentArea = (LinearLayout) findViewById(R.id.details_content_ll);
        backBtn = (ImageView) findViewById(R.id.nav_back);
        shareBtn = (ImageView) findViewById(R.id.nav_share);
        videoRL = (RelativeLayout) findViewById(R.id.dteail_video_rl);
        userArea = (LinearLayout) findViewById(R.id.details_user_area);
        toolBar = (LinearLayout) findViewById(R.id.details_tool_bar);
        collectBtn = (LinearLayout) findViewById(R.id.detailVideo_collect_btn);
        collectImg = (ImageView) findViewById(R.id.detailVideo_collect_iv);
        textContent = (TextView) findViewById(R.id.detailVideo_text_content);
        video_sv = (ScrollView) findViewById(R.id.video_detail_sv);
        userAvatar = (ImageView) findViewById(R.id.detailVideo_avatar);
        userName = (TextView) findViewById(R.id.detailVideo_user_name);
        sendTime = (TextView) findViewById(R.id.detailVideo_send_time);
        seekBar = (SeekBar) findViewById(R.id.video_seek_bar);
        videoControl = (RelativeLayout) findViewById(R.id.video_control);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        video_skin = (RelativeLayout) findViewById(R.id.video_exo_skin);
        prompt = (TextView) findViewById(R.id.detail_video_prompt);
        draweeView = (SimpleDraweeView) findViewById(R.id.detail_video_img);
        detailTouchplayImg = (ImageView) findViewById(R.id.detail_video_touchplay);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        fullScreen = (ImageView) findViewById(R.id.video_fullscreen_btn);
        playBtn = (ImageView) findViewById(R.id.detail_video_play_btn);
        detailDing = (ImageView) findViewById(R.id.detailVideo_ding);
        detailCai = (ImageView) findViewById(R.id.detailVideo_cai);
        goodCount = (TextView) findViewById(R.id.detailVideo_good_count);
        badCount = (TextView) findViewById(R.id.detailVideo_bad_count);
        commentCount = (TextView) findViewById(R.id.detailVideo_comment_count);
        shareCount = (TextView) findViewById(R.id.detailVideo_share_count);
        goodLayout = (LinearLayout) findViewById(R.id.detailVideo_good_ll);
        badLayout = (LinearLayout) findViewById(R.id.detailVideo_bad_ll);
        commentLayout = (LinearLayout) findViewById(R.id.detailVideo_comment_ll);
        shareLayout = (LinearLayout) findViewById(R.id.detailVideo_share_ll);
        hotVideoGridView = (HotVideoGridView) findViewById(R.id.detail_hot_video);
        commentArea = (LinearLayout) findViewById(R.id.top_comment_ll);
        commentListView = (CommentListView) findViewById(R.id.details_comment_list);
        noComment = (LinearLayout) findViewById(R.id.no_comment_ll);
        // The pattern "mm" formats only the minute of the hour, so the "nie" parameter is a
        // two-digit value from 00 to 59 that changes once a minute.
        SimpleDateFormat df = new SimpleDateFormat("mm");
        // Asynchronous GET with the post id concatenated into the path; DataCallback.onResponse
        // fills the screen when the JSON is parsed.
        OkHttpUtils.get().url("http://api.jokeapp.example/duanzi/info-22-" + bundle.getInt("DuanZiID") + ".html?appid=YOUR_APP_ID&ver=1.0").addParams("nie", df.format(new Date())).build().execute(new DataCallback());

        // Collected state is kept locally as a boolean in the "collectData" preferences, keyed by
        // the post id as a string, for example "123". It defaults to false when no entry exists.
        boolean isCollect = SharedPrefUtils.readBooleanFromSP(getBaseContext(), "collectData", "" + bundle.getInt("DuanZiID"), false);
        if (isCollect) {
            collectImg.setImageResource(R.drawable.img_collect_true);
        } else {
            collectImg.setImageResource(R.drawable.img_collect_btn);
        }
    }

    /**
     * Attaches every click, seek and touch handler. The home and full-screen buttons go to this
     * activity's own onClick; the rest use anonymous listeners.
     */
    @Override
    public void setListener() {
        homeBtn.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFromUmeng();
            }
        });
        collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An isLogin value of 0, which is also the default when nothing is stored, counts
                // as logged out and leads to message code 4, the login prompt.
                int isLogin = SharedPrefUtils.readIntFromSP(getBaseContext(), "UserData", "isLogin", 0);
                if (isLogin != 0) {
                    String url = "";
                    // The icon and the local flag flip at once, before the server answers. Neither
                    // a server error nor a network failure reverts them; the server's answer only
                    // selects which dialog is shown.
                    boolean isCollect = SharedPrefUtils.readBooleanFromSP(getBaseContext(), "collectData", "" + bundle.getInt("DuanZiID"), false);
                    // Final so the OkHttp callback can choose between codes 1 and 2 from it: "ADD"
                    // for a new collect, "DEL" for a removal.
                    final String type;
                    if (isCollect) {
                        collectImg.setImageResource(R.drawable.img_collect_btn);
                        SharedPrefUtils.deleteDataToSP(getBaseContext(), "collectData", "" + bundle.getInt("DuanZiID"));
                        url = "http://api.jokeapp.example/appcomment/deljokecollect";
                        type = "DEL";
                    } else {
                        collectImg.setImageResource(R.drawable.img_collect_true);
                        SharedPrefUtils.writeBooleanToSP(getBaseContext(), "collectData", "" + bundle.getInt("DuanZiID"), true);
                        url = "http://api.jokeapp.example/appcomment/addjokecollect";
                        type = "ADD";
                    }
                    final String collectUrl = url;
                    // Reading preferences and encrypting run on a plain worker thread. The OkHttp
                    // call below is enqueued, so its callback runs on an OkHttp thread, which is
                    // why results are posted to handler rather than shown directly.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int userID = SharedPrefUtils.readIntFromSP(getBaseContext(), "UserData", "UserId", 0);
                            String thirdID = SharedPrefUtils.readStringFromSP(getBaseContext(), "UserData", "userThirID");
                            // Minute-resolution timestamp of 12 digits. It is sent in plain as
                            // "time" and AES-encrypted as "sign", so both fields come from the
                            // same instant.
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
                            String time = df.format(new Date());
                            String encryptTime = null;
                            try {
                                // If Encrypt throws, the stack trace is printed and encryptTime
                                // keeps its null starting value.
                                encryptTime = EncryptionAES.Encrypt(time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            OkHttpClient mOkHttpClient = new OkHttpClient();
                            // The post and category ids come from detailModule, not from the
                            // extras, so they reflect whatever module DataCallback has loaded by
                            // the time of the click.
                            FormBody formBody = new FormBody.Builder()
                                    .add("userid", "" + userID)
                                    .add("newsid", "" + detailModule.getDuanZiID())
                                    .add("categoryid", "" + detailModule.getCategoryId())
                                    .add("time", time)
                                    .add("thirdid", thirdID)
                                    .add("sign", encryptTime)
                                    .build();
                            Request request = new Request.Builder().url(collectUrl).post(formBody).build();
                            mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // OkHttp response bodies can be read only once, so the string
                                    // is kept in body and reused. Success means a body of exactly
                                    // "200"; anything else, an empty body included, is passed on
                                    // as the error text for code 3.
                                    String body = response.body().string();
                                    Log.i("ImagePageAdapter", "return:" + body);
                                    if (body.equals("200")) {
                                        if (type.equals("ADD")) {
                                            Log.i("ImagePageAdapter", "ADD");
                                            Message msg = new Message();
                                            msg.what = 1;
                                            handler.sendMessage(msg);
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 2;
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        Message msg = new Message();
                                        // A local Bundle that shadows the activity's bundle field;
                                        // it only carries the server's reply to the dialog.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("err", body);
                                        msg.setData(bundle);
                                        msg.what = 3;
                                        handler.sendMessage(msg);
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    // The not-logged-in case posts code 4 straight from the main thread, without
                    // any network call.
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }
        });
        // Tapping the cover image starts playback; playVideo hides the cover and the touch-to-play
        // overlay.
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo();
            }
        });
        // Pause and resume without releasing the player. The pause icon shows while playing and
        // the play icon while paused. With no player the tap is ignored, for example after the
        // video has ended and the player was released.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                if (player.getPlayWhenReady()) {
                    playBtn.setBackground(getResources().getDrawable(R.drawable.img_play_video));
                    player.setPlayWhenReady(false);
                } else {
                    playBtn.setBackground(getResources().getDrawable(R.drawable.img_pause_video));
                    player.setPlayWhenReady(true);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the thumb is released. Progress is in milliseconds, because the
            // first READY state sets the bar's max to the player's duration, so a progress of
            // 15000 seeks to 15 s.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player == null) return;
                player.seekTo(seekBar.getProgress());
            }
        });
        // Both the video skin and the surrounding area toggle the control bar, so a tap anywhere
        // on the video shows or hides it.
        video_skin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControlsVisibility();
            }
        });
        videoRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControlsVisibility();
            }
        });
        // A vote counts once per post across screens. It needs isTouch and no stored 1 or 2 for
        // this id in MainActivity.videoPressType, and it records 1 for a like. The count shows one
        // more without waiting for the server: a good count of 41 displays as 42. The Evaluation
        // callback does nothing with the reply.
        goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTouch) {
                    // A stored value other than 1 or 2 is treated the same as no vote at all.
                    if (MainActivity.videoPressType.get(detailModule.getDuanZiID()) == null || (MainActivity.videoPressType.get(detailModule.getDuanZiID()) != 1 && MainActivity.videoPressType.get(detailModule.getDuanZiID()) != 2)) {
                        MainActivity.videoPressType.put(detailModule.getDuanZiID(), 1);
                        detailDing.setImageResource(R.drawable.toolbar_ding_true);
                        goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                        isTouch = false;

                        // Request id 100 is passed through to Evaluation.onResponse, which does
                        // not act on it.
                        OkHttpUtils.post()
                                .url("http://api.jokeapp.example/duanzi/updatedata?type=digg&id=" + detailModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        goodCount.setText("" + (detailModule.getGoodCount() + 1));
                    }
                }

            }
        });
        // Mirror of the like handler: it records 2, sends the "bury" type and shows the bad count
        // plus one. A like already stored for this id blocks it, and the other way round.
        badLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTouch) {
                    if (MainActivity.videoPressType.get(detailModule.getDuanZiID()) == null || (MainActivity.videoPressType.get(detailModule.getDuanZiID()) != 1 && MainActivity.videoPressType.get(detailModule.getDuanZiID()) != 2)) {
                        MainActivity.videoPressType.put(detailModule.getDuanZiID(), 2);
                        detailCai.setImageResource(R.drawable.toolbar_cai_true);
                        badCount.setTextColor(Color.parseColor("#FF6F6F"));
                        isTouch = false;
                        OkHttpUtils.post()
                                .url("http://api.jokeapp.example/duanzi/updatedata?type=bury&id=" + detailModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        badCount.setText("" + (detailModule.getBadCount() + 1));
                    }
                }
            }
        });
        // Opens a fresh copy of this activity for the same post with Type 2, which shows its home
        // button. enterType is not set, so it reads 0 there and DataCallback scrolls that copy
        // down to the comments after 800 ms.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoDetailsActivity.this, VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", detailModule.getDuanZiID());
                bundle.putInt("Type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFromUmeng();
            }
        });
        // Returning isLock means false lets the ScrollView scroll normally and true swallows every
        // touch event.
        video_sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isLock;
            }
        });

    }

    /**
     * Keeps the screen on, hides the cover, and either builds and prepares a new player or only
     * un-backgrounds the existing one. Building a player picks a renderer by URL type, registers
     * two listeners, seeks to the videoPosition extra, prepares, attaches the surface and starts
     * playback.
     */
    private void playVideo() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        detailTouchplayImg.setVisibility(View.GONE);
        draweeView.setVisibility(View.GONE);
        // Content type is inferred on every call, including when an existing player is reused and
        // the value is not needed.
        contentType = inferContentType(Uri.parse(detailModule.getVideoURL()));
        if (player == null) {
            boolean playerNeedsPrepare = false;
            // Repeats the outer null check. playerNeedsPrepare becomes true only when a new player
            // is built, so an existing player is never prepared a second time.
            if (player == null) {
                player = new DemoPlayer(getRendererBuilder(contentType, Uri.parse(detailModule.getVideoURL())));
                // Whichever branch runs, the setPlayWhenReady(true) call further down leaves the
                // new player playing; only the button icon depends on the player's starting value.
                if (player.getPlayWhenReady()) {
                    playBtn.setBackground(getResources().getDrawable(R.drawable.img_play_video));
                    player.setPlayWhenReady(false);
                } else {
                    playBtn.setBackground(getResources().getDrawable(R.drawable.img_pause_video));
                    player.setPlayWhenReady(true);
                }
                // The activity's own onStateChanged releases the player on the ENDED and IDLE
                // states and shows the cover again.
                player.addListener(VideoDetailsActivity.this);
                // A second listener on the same player handles READY: it hides the prompt and, on
                // the first READY only, sets up the seek bar and sizes the skin to the measured
                // frame.
                player.addListener(new DemoPlayer.Listener() {
                    // The seek bar thread starts once per player, on its first READY.
                    boolean first = true;
                    @Override
                    public void onStateChanged(boolean playWhenReady, int playbackState) {
                        switch (playbackState) {
                            case ExoPlayer.STATE_ENDED:
                                break;
                            case ExoPlayer.STATE_IDLE:
                                break;
                            case ExoPlayer.STATE_PREPARING:
                                break;
                            case ExoPlayer.STATE_READY:
                                prompt.setVisibility(View.GONE);
                                if (first) {
                                    first = false;
                                    // The duration is in milliseconds and is cast to int for
                                    // SeekBar.setMax. The seek-bar thread also captures this value
                                    // as its stop bound.
                                    int duration = (int) player.getDuration();
                                    Log.e("TAG", "Duration--" + duration);
                                    seekBar.setMax(duration);
                                    video_width = videoFrame.getWidth();
                                    video_height = videoFrame.getHeight();
                                    // The frame is read only after READY; if it has not been laid
                                    // out yet, its width or height is 0 and the skin keeps the
                                    // size DataCallback gave it.
                                    if (video_width != 0 && video_height != 0) {
                                        scaleLayout(video_skin, video_width, video_height);
                                    }
                                    // Updates the seek bar once a second while playing
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs off the main thread, setting progress from the
                                            // player position about once a second while playing.
                                            // It stops when the player is cleared or the position
                                            // passes the duration. Each pass reads the player once,
                                            // so the main thread clearing it cannot make a call hit null.
                                            DemoPlayer p;
                                            while ((p = player) != null && p.getCurrentPosition() <= duration) {
                                                if (p.getPlayWhenReady()) {
                                                    seekBar.setProgress((int) p.getCurrentPosition());
                                                    try {
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }).start();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    }
                });
                // Resume position from the launch extras, in milliseconds; an absent key reads as
                // 0, so playback starts from the beginning.
                player.seekTo(bundle.getLong("videoPosition"));
                playerNeedsPrepare = true;
            }
            if (playerNeedsPrepare) {
                player.prepare();
            }
            // Takes the surface directly from the holder. The SurfaceHolder callbacks here are
            // empty, so the surface must already exist when playVideo runs.
            player.setSurface(surfaceView.getHolder().getSurface());
            player.setPlayWhenReady(true);
        } else {
            // Reuse path: the existing player is only told it is no longer backgrounded; there is
            // no new seek, surface or prepare.
            player.setBackgrounded(false);
        }
    }

    /**
     * Handles only the home and full-screen buttons; other views use their own anonymous
     * listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Home starts MainActivity and finishes this screen, so back does not return to it.
            case R.id.nav_home:
                startActivity(new Intent(VideoDetailsActivity.this, MainActivity.class));
                finish();
                break;
            case R.id.video_fullscreen_btn:
                Intent intent = new Intent(VideoDetailsActivity.this, FullScreenVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imgURL", detailModule.getImgURL());
                bundle.putString("videoURL", detailModule.getVideoURL());
                // The current position (playerPosition, 0, with no player), image, video URL and
                // aspect ratio are handed to the full-screen screen. The local player is then
                // released, so only one player holds the stream.
                bundle.putLong("videoPosition", player == null ? playerPosition : player.getCurrentPosition());
                // getVideoSize is "WIDTHxHEIGHT" with integer parts. For "640x360", videoR = 360 /
                // 640 = 0.5625, height over width, the same ratio DataCallback uses to size the
                // skin.
                String[] videoSize = detailModule.getVideoSize().split("x");
                float videoR = (float) (Integer.parseInt(videoSize[1]) * 1.0 / Integer.parseInt(videoSize[0]));
                bundle.putFloat("videoR", videoR);
                intent.putExtras(bundle);
                releasePlayer();
                startActivity(intent);
                // Restores the cover and the touch-to-play overlay, so the screen comes back in
                // its tap-to-play state after full screen.
                detailTouchplayImg.setVisibility(View.VISIBLE);
                draweeView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Opens the share board. When a platform is picked, it builds a web-link share of the post's
     * share URL, with a thumbnail made from the cover image merged with the play logo.
     */
    private void shareFromUmeng() {
        ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // The board can report a null platform; nothing is shared then.
                if (share_media != null) {
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(detailModule.getImgURL())).setProgressiveRenderingEnabled(true).build();
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    // The cover is fetched through the Fresco pipeline. With CallerThreadExecutor,
                    // the subscriber runs on whatever thread delivers the result and stores the
                    // decoded bitmap in firstBitmap.
                    DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        public void onNewResultImpl(Bitmap bitmap) {
                            firstBitmap = bitmap;
                        }

                        @Override
                        public void onFailureImpl(DataSource dataSource) {
                        }
                    }, CallerThreadExecutor.getInstance());
                    Bitmap secondBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.img_video_play_logo);
                    // mergeBitmap reads firstBitmap at this moment, so the thumbnail uses whatever
                    // value the field holds then.
                    Bitmap resultBitmap = ImageHelper.mergeBitmap(firstBitmap, secondBitmap);
                    UMImage thumb = new UMImage(VideoDetailsActivity.this, resultBitmap);
                    UMWeb web = new UMWeb(detailModule.getShareURL());
                    web.setThumb(thumb);
                    // The WeChat Moments branch puts the post title, or a fixed fallback text when
                    // the title is empty, into the share title. The other platforms get a fixed
                    // title, and the post title or the same fallback goes into the description.
                    if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        if (detailModule.getTitle().equals("")) {
                            web.setTitle("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                        } else {
                            web.setTitle(detailModule.getTitle());
                        }
                        new ShareAction(VideoDetailsActivity.this).setPlatform(share_media)
                                .setCallback(new ShareListener(VideoDetailsActivity.this)).withMedia(web)
                                .share();
                    } else {
                        web.setTitle("辣眼睛");
                        if (detailModule.getTitle().equals("")) {
                            web.setDescription("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                        } else {
                            web.setDescription(detailModule.getTitle());
                        }
                        new ShareAction(VideoDetailsActivity.this).setPlatform(share_media)
                                .setCallback(new ShareListener(VideoDetailsActivity.this)).withMedia(web)
                                .share();
                    }
                }
            }
        };

        // Offers four platforms: WeChat, WeChat Moments, QQ and Sina Weibo. The board's click
        // callback is the listener built above.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA).setShareboardclickCallback(shareBoardlistener).open();

    }

    /**
     * Flips the control bar between GONE and VISIBLE. In portrait it also resizes the skin to the
     * frame's current size; a 0 width or height there falls back to the display size in
     * scaleLayout.
     */
    private void toggleControlsVisibility() {
        videoControl.setVisibility(videoControl.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scaleLayout(video_skin, videoFrame.getWidth(), videoFrame.getHeight());
        }
    }

    /**
     * Takes everything from the last "." to the end, dot included: a URL ending "video.m3u8"
     * yields ".m3u8". The URL must contain a dot, or substring(-1) throws. Anything after the last
     * dot, such as a query string, becomes part of the extension. ExoPlayer's Util maps the
     * extension to one of its TYPE_ constants.
     */
    private static int inferContentType(Uri uri) {
        String uriString = uri.toString();
        String extension = uriString.substring(uriString.lastIndexOf("."));
        return Util.inferContentType(extension);
    }

    /**
     * Builds a renderer builder for the given content.
     *
     * @param contentType The type of the content to play. One of
     *                    {@link Util#TYPE_DASH}, {@link Util#TYPE_HLS},
     *                    {@link Util#TYPE_SS} or {@link Util#TYPE_OTHER}.
     * @param contentUri  The uri of the content to play.
     * @return A new renderer builder.
     */
    private DemoPlayer.RendererBuilder getRendererBuilder(int contentType, Uri contentUri) {
        // ExoPlayer builds the user agent from the app's package information plus the given name,
        // and every renderer builder receives it.
        String userAgent = Util.getUserAgent(this, "MyExoPlayer");
        DemoPlayer.RendererBuilder builder;
        switch (contentType) {
            case Util.TYPE_DASH:
                builder = new DashRendererBuilder(this, userAgent, contentUri.toString(), new WidevineTestMediaDrmCallback(null, null));
                break;
            case Util.TYPE_SS:
                builder = new SmoothStreamingRendererBuilder(this, userAgent, contentUri.toString(), new SmoothStreamingTestMediaDrmCallback());
                break;
            case Util.TYPE_HLS:
                builder = new HlsRendererBuilder(this, userAgent, contentUri.toString());
                break;
            case Util.TYPE_OTHER:
                builder = new ExtractorRendererBuilder(this, userAgent, contentUri);
                break;
            // Reached only for an int outside the four TYPE_ constants handled above.
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
        return builder;
    }

    /**
     * Surface lifecycle events are ignored; playVideo attaches the surface directly, and releases
     * happen through player state changes and onDestroy.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * ENDED and IDLE both release the player, reset playerPosition, and bring back the cover and
     * play overlay, so the next tap builds a new player from scratch. Setting player to null also
     * ends the seek-bar thread's loop on its next check.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                playerPosition = 0;
                player.release();
                player = null;
                detailTouchplayImg.setVisibility(View.VISIBLE);
                draweeView.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_IDLE:
                playerPosition = 0;
                player.release();
                player = null;
                detailTouchplayImg.setVisibility(View.VISIBLE);
                draweeView.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_PREPARING:
                break;
            case ExoPlayer.STATE_READY:
                break;
            default:
                break;
        }
    }

    /**
     * Player errors are not handled here beyond whatever state change the player reports.
     */
    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Releasing here stops playback with the screen and clears player, which ends the seek-bar
     * thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Safe to call repeatedly: only a non-null player is released, and the field is cleared so
     * later callers and the seek-bar thread see no player.
     */
    private void releasePlayer() {
        if (player != null) {
            playerPosition = 0;
            player.release();
            player = null;
        }
    }

    /**
     * Applies the details response on success: it sizes the video area, fills the header,
     * counters, cover, hot videos and comments, restores any earlier vote, and auto-plays when
     * resuming. A null result leaves the screen unchanged.
     */
    public class DataCallback extends JODataCallBack<VideoDetailsJson> {
        @Override
        public void onResponse(VideoDetailsJson result, int id) {
            super.onResponse(result, id);
            if (result != null) {
                detailModule = result.detailModule;
                // The area height keeps the cover image's aspect at the screen width minus 40 px.
                // With a 1080 px screen and a 640x360 image, ratio = 1.778 and height = 1040 /
                // 1.778 = 585.
                float ratio = (float) (detailModule.getImgWidth() * 1.0) / detailModule.getImgHight();
                LinearLayout.LayoutParams paramsRl = (LinearLayout.LayoutParams) videoRL.getLayoutParams();
                paramsRl.width = LinearLayout.LayoutParams.MATCH_PARENT;
                paramsRl.height = (int) ((getScreenWidth() - 40) / ratio);
                videoRL.setLayoutParams(paramsRl);
                String[] videoSize = detailModule.getVideoSize().split("x");
                float videoR = (float) (Integer.parseInt(videoSize[1]) * 1.0 / Integer.parseInt(videoSize[0]));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video_skin.getLayoutParams();
                // The skin is as tall as the area and as wide as that height divided by the
                // video's height-to-width ratio. For a 640x360 video, videoR = 0.5625 and width =
                // 585 / 0.5625 = 1040, so the skin fills the width when image and video share an
                // aspect.
                params.width = (int) (((getScreenWidth() - 40) / ratio) / videoR);
                params.height = (int) ((getScreenWidth() - 40) / ratio);
                video_skin.setLayoutParams(params);
                userName.setText(detailModule.getUserName());
                sendTime.setText(detailModule.getSendTime());
                // The avatar URL is trimmed before loading; the options show the default avatar
                // while loading, for an empty URI or on failure.
                imageLoader.displayImage(detailModule.getUserAvatar().trim(), userAvatar, options);
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(detailModule.getImgURL().trim()))
                        .setAutoPlayAnimations(true)
                        .build();
                draweeView.setController(controller);
                textContent.setText(detailModule.getTitle());
                goodCount.setText("" + detailModule.getGoodCount());
                badCount.setText("" + detailModule.getBadCount());
                commentCount.setText("" + detailModule.getCommentCount());
                shareCount.setText("" + detailModule.getShareCount());
                hotVideoAdapter.setList(result.hotVideo);
                hotVideoGridView.setAdapter(hotVideoAdapter);
                // A handler created per response; message code 5 scrolls the page so the comment
                // area is at the top.
                final Handler moveHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 5) {
                            video_sv.smoothScrollTo(0, commentArea.getTop());
                        }
                    }
                };
                // Always starts at the top. When there are comments and enterType is not 1, the
                // page scrolls down to them 800 ms later, after the list adapter has been set.
                video_sv.smoothScrollTo(0, 0);
                if (result.topComment.size() > 0) {
                    commentAdapter.setList(result.topComment);
                    commentListView.setAdapter(commentAdapter);
                    // enterType 1 keeps the view at the top; any other value, including an absent
                    // key read as 0, scrolls to the comments.
                    if (bundle.getInt("enterType") != 1) {
                        Message msg = new Message();
                        msg.what = 5;
                        moveHandler.sendMessageDelayed(msg, 800);
                    }
                    commentListView.requestFocus();
                } else {
                    commentListView.setVisibility(View.GONE);
                    noComment.setVisibility(View.VISIBLE);
                }
                // Restores the vote stored for this id. The voted side shows its count plus one,
                // and further votes are blocked by clearing isTouch: a stored 1 with a good count
                // of 41 shows 42 in the vote color and greys the other side. With no stored vote,
                // both sides get the grey style.
                if (MainActivity.videoPressType.get(detailModule.getDuanZiID()) != null) {
                    switch (MainActivity.videoPressType.get(detailModule.getDuanZiID())) {
                        case 1:
                            isTouch = false;
                            detailDing.setImageResource(R.drawable.toolbar_ding_true);
                            goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                            goodCount.setText("" + (detailModule.getGoodCount() + 1));
                            detailCai.setImageResource(R.drawable.toolbar_cai_false);
                            badCount.setTextColor(Color.parseColor("#666666"));
                            break;
                        case 2:
                            isTouch = false;
                            detailCai.setImageResource(R.drawable.toolbar_cai_true);
                            badCount.setTextColor(Color.parseColor("#FF6F6F"));
                            badCount.setText("" + (detailModule.getBadCount() + 1));
                            detailDing.setImageResource(R.drawable.toolbar_ding_false);
                            goodCount.setTextColor(Color.parseColor("#666666"));
                            break;
                    }
                } else {
                    detailDing.setImageResource(R.drawable.toolbar_ding_false);
                    goodCount.setTextColor(Color.parseColor("#666666"));
                    detailCai.setImageResource(R.drawable.toolbar_cai_false);
                    badCount.setTextColor(Color.parseColor("#666666"));
                }
                // Auto-plays only for enterType 1 with a non-zero resume position; otherwise
                // playback waits for a tap on the cover.
                if (bundle.getInt("enterType") == 1 && bundle.getLong("videoPosition") != 0) {
                    playVideo();
                }
            }
        }
    }

    /**
     * Receives the like and dislike replies; nothing beyond the base class's handling is done with
     * the result.
     */
    public class Evaluation extends StringCallBack<EvaluationRequest> {
        @Override
        public void onResponse(EvaluationRequest result, int id) {
            super.onResponse(result, id);
        }
    }

    /**
     * Forwards activity results to UMShareAPI so the share library receives the results of the
     * screens it launched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Landscape hides the system UI and stretches the skin to the full display, since a 0 size
     * means display size in scaleLayout. Portrait shows the UI again and restores the frame size
     * from the first READY, if one was measured.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            scaleLayout(video_skin, 0, 0);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            if (video_width != 0 && video_height != 0) {
                scaleLayout(video_skin, video_width, video_height);
            }
        }
    }

    /**
     * A 0 width or height is replaced by the display's current size: scaleLayout(view, 0, 0) on a
     * 1920x1080 landscape display gives 1920x1080. Existing layout params are cast to
     * RelativeLayout params, so the view must sit in a RelativeLayout.
     */
    private void scaleLayout(View view, int width, int height) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        if (width == 0) {
            width = outMetrics.widthPixels;
        }
        if (height == 0) {
            height = outMetrics.heightPixels;
        }
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (param == null) {
            param = new RelativeLayout.LayoutParams(width, height);
        } else {
            param.height = height;
            param.width = width;
        }
        view.setLayoutParams(param);
    }

    /**
     * Created during field initialization on the activity's thread, so collect results posted from
     * network threads show their dialog on that thread. Codes: 1 collected, 2 collect removed, 3
     * server error with the returned body in the "err" data, 4 login required.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = null;
            if (msg.what == 1) {
                message = "收藏成功";
            } else if (msg.what == 2) {
                message = "取消收藏";
            } else if(msg.what==3){
                String err = msg.getData().getString("err");
                message = "服务器返回错误:" + err;
            }
            else if(msg.what==4){
                message = "亲，请先登录哦～";
            }
            // Each message builds and shows a new CustomDialog carrying the chosen text.
            CustomDialog.Builder builder = new CustomDialog.Builder(VideoDetailsActivity.this);
            builder.setMessage(message);
            builder.create().show();

        }
    };
}
