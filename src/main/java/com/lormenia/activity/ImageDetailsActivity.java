/*
 * Shows the full detail page for one image post, whose ID arrives in the intent extras. getData
 * fetches the post asynchronously, and DataCallback then fills the user row, image, counters,
 * hot-video grid and top comments, replacing detailModule; until then, listeners that read
 * detailModule see an empty DetailModule. Favorites are mirrored in the "collectData" preferences
 * and sent to the server on a worker thread, and results come back through handler as dialogs. Up
 * and down votes are recorded per post ID in the static MainActivity.imgPressType map, which this
 * screen both reads and writes. Sharing goes through the Umeng share board.
 */
package com.lormenia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jpeng.progress.CircleProgress;
import com.lormenia.R;
import com.lormenia.activity.base.BaseActivity;
import com.lormenia.adapter.CommentAdapter;
import com.lormenia.adapter.HotVideoAdapter;
import com.lormenia.net.EvaluationRequest;
import com.lormenia.net.ImageDetailsJson;
import com.lormenia.net.base.JODataCallBack;
import com.lormenia.net.base.StringCallBack;
import com.lormenia.net.bean.DetailModule;
import com.lormenia.util.EncryptionAES;
import com.lormenia.util.ShareListener;
import com.lormenia.util.SharedPrefUtils;
import com.lormenia.widget.CommentListView;
import com.lormenia.widget.CustomDialog;
import com.lormenia.widget.HotVideoGridView;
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
 * 图片详情类
 */
public class ImageDetailsActivity extends BaseActivity {

    private ImageView backBtn;//返回按钮
    private ImageView  homeBtn;//返回首页按钮

    /**
     * Hidden while the post loads and made visible by DataCallback; it is also scrolled
     * programmatically to the comment area.
     */
    private ScrollView commentSV;

    /**
     * Shown from initView until a non-null result arrives; a null result leaves it on screen.
     */
    private LinearLayout loadingLayout;

    //用户信息part
    private ImageView userAvatar;//用户头像
    private TextView userName;//用户名称
    private TextView sendTime;//发布时间
    private LinearLayout collectBtn;//收藏按钮
    /**
     * Its icon reflects the favorite flag stored in preferences, not server state.
     */
    private ImageView collectImg;

    //图片part
    private LinearLayout textArea;//文字区域
    private TextView textContent;//文字内容
    private SimpleDraweeView draweeView;//图片
    /**
     * Visible only when the image file name ends in the extension "gif".
     */
    private ImageView gifFlag;
    /**
     * Long-image hint, shown only for tall non-GIF images whose view height gets clamped in
     * DataCallback.
     */
    private ImageView checkImg;

    //图片底栏part
    private ImageView detailDing,detailCai;//点、踩按钮
    private TextView goodCount, badCount;//喜欢、讨厌数量显示
    private TextView commentCount,shareCount;//评论、分享数量显示
    /**
     * The whole row areas, rather than just the icons, receive the vote, comment and share clicks.
     */
    private LinearLayout goodLayout,badLayout,commentLayout,shareLayout;

    private ImageView shareBtn;//分享按钮

    //热门视频 part
    private HotVideoGridView hotVideoGridView;//热门视频
    private HotVideoAdapter hotVideoAdapter;
    //评论 part
    private LinearLayout commentArea,noComment;
    private CommentListView commentListView;
    private CommentAdapter commentAdapter;



    /**
     * Intent extras read throughout: "DuanZiID" (post ID), "Type" and "enterType". initView reads
     * it, so setLayout has to have run first, and the activity must be started with extras.
     */
    private Bundle bundle;
    //重写DisplayImageOptions以确保开启圆角显示
    private DisplayImageOptions options;
    //获取ImageLoader的实例
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Vote gate: cleared after a vote on this screen or when imgPressType already holds a vote for
     * the post, and never set back to true here.
     */
    private boolean isTouch = true;

    //详情数据
    private DetailModule detailModule = new DetailModule();
    /**
     * Inflates the layout and builds adapters and the round-avatar display options; it does no
     * view lookups.
     */
    @Override
    public void setLayout() {
        bundle = getIntent().getExtras();
        setContentView(R.layout.activity_image_details);
        // The hot-video adapter is given the screen width at construction.
        hotVideoAdapter = new HotVideoAdapter(this, getScreenWidth());
        commentAdapter = new CommentAdapter(this);
        //重写DisplayImageOptions以确保开启圆角显示
        options = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.img_default_avatar)
                .showImageForEmptyUri(R.drawable.img_default_avatar)
                .showImageOnFail(R.drawable.img_default_avatar)
                .displayer(new RoundedBitmapDisplayer(90))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

    }

    /**
     * Binds every view, shows the loading state, then starts the fetch; views must be bound before
     * getData because DataCallback writes to them.
     */
    @Override
    public void initView() {
        backBtn  = (ImageView)findViewById(R.id.nav_back);
        shareBtn = (ImageView)findViewById(R.id.nav_share);
        homeBtn = (ImageView)findViewById(R.id.nav_home);
        // Type 2 is what the comment row click in this class passes, so those nested screens get a
        // home button; a missing "Type" reads as 0 and hides it.
        if(bundle.getInt("Type") == 2){
            homeBtn.setVisibility(View.VISIBLE);
        }else{
            homeBtn.setVisibility(View.GONE);
        }
        commentSV = (ScrollView)findViewById(R.id.comment_sv);

        loadingLayout = (LinearLayout)findViewById(R.id.img_isLoading);
        userAvatar = (ImageView)findViewById(R.id.detailImg_avatar);
        userName = (TextView)findViewById(R.id.detailImg_user_name);
        sendTime = (TextView)findViewById(R.id.detailImg_send_time);
        collectBtn = (LinearLayout)findViewById(R.id.detailImg_collect_btn);
        collectImg = (ImageView)findViewById(R.id.detailImg_collect_iv);
        textArea = (LinearLayout)findViewById(R.id.detailImg_text_area);
        textContent = (TextView)findViewById(R.id.detailImg_text_content);
        draweeView  = (SimpleDraweeView)findViewById(R.id.detailImg_funnyImg);
        gifFlag = (ImageView)findViewById(R.id.img_gif_flag);
        checkImg = (ImageView)findViewById(R.id.img_check_changtu);
        detailDing = (ImageView)findViewById(R.id.detailImg_ding);
        detailCai = (ImageView)findViewById(R.id.detailImg_cai);
        goodCount = (TextView)findViewById(R.id.detailImg_good_count);
        badCount = (TextView)findViewById(R.id.detailImg_bad_count);
        commentCount = (TextView)findViewById(R.id.detailImg_comment_count);
        shareCount = (TextView)findViewById(R.id.detailImg_share_count);
        goodLayout = (LinearLayout)findViewById(R.id.detailImg_good_ll);
        badLayout = (LinearLayout)findViewById(R.id.detailImg_bad_ll);
        commentLayout = (LinearLayout)findViewById(R.id.detailImg_comment_ll);
        shareLayout = (LinearLayout)findViewById(R.id.detailImg_share_ll);
        hotVideoGridView = (HotVideoGridView)findViewById(R.id.detail_hot_video);
        commentArea = (LinearLayout)findViewById(R.id.top_comment_ll);
        commentListView = (CommentListView)findViewById(R.id.details_comment_list);
        noComment = (LinearLayout)findViewById(R.id.no_comment_ll);

        commentSV.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // Asynchronous; the content appears later through DataCallback.
        getData();

        // Favorite flags are keyed by the post ID as a string, so ID 42 is stored under "42"; an
        // absent key reads as false, which shows the plain icon.
        if(SharedPrefUtils.readBooleanFromSP(getBaseContext(), "collectData", bundle.getInt("DuanZiID") + "", false)){
            collectImg.setImageResource(R.drawable.img_collect_true);
        }else{
            collectImg.setImageResource(R.drawable.img_collect_btn);
        }


    }


    /**
     * Issues a GET for the current post ID and hands the parsed ImageDetailsJson to DataCallback.
     */
    public void getData(){
        // The pattern "mm" is minute-of-hour, so at 14:07 the "nie" parameter is "07".
        SimpleDateFormat df = new SimpleDateFormat("mm");
        OkHttpUtils
                .get()
                .url("http://api.jokes.example/duanzi/info-21-" + bundle.getInt("DuanZiID") + ".html?appid=YOUR_APP_ID&ver=1.0")
                .addParams("nie", df.format(new Date()))
                .build()
                .execute(new DataCallback());
    }


    /**
     * Wires all click handlers; favorite, vote and share handlers use detailModule as it stands at
     * click time.
     */
    @Override
    public void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens MainActivity and closes this screen, so back will not return here.
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ImageDetailsActivity.this, MainActivity.class));
                finish();
            }
        });
        collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any nonzero "isLogin" value counts as logged in; otherwise code 4 shows the
                // login prompt.
                if(SharedPrefUtils.readIntFromSP(getBaseContext(), "UserData", "isLogin", 0) != 0){
                    final String url ;
                    final String type;
                    // The toggle updates the icon and preference first, then contacts the server,
                    // so the local state changes even if the request later fails or gets a non-200
                    // body.
                    if(SharedPrefUtils.readBooleanFromSP(getBaseContext(), "collectData", bundle.getInt("DuanZiID") + "", false)){
                        collectImg.setImageResource(R.drawable.img_collect_btn);
                        SharedPrefUtils.deleteDataToSP(getBaseContext(), "collectData", bundle.getInt("DuanZiID")+"");
                        url = "http://api.jokes.example/appcomment/deljokecollect";
                        type = "DEL";
                    }else{
                        collectImg.setImageResource(R.drawable.img_collect_true);
                        SharedPrefUtils.writeBooleanToSP(getBaseContext(), "collectData", bundle.getInt("DuanZiID")+"", true);
                        url = "http://api.jokes.example/appcomment/addjokecollect";
                        type = "ADD";
                    }

                    // The request is built on a new thread and then enqueued, so the OkHttp
                    // callback runs off the main thread as well.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int userID = SharedPrefUtils.readIntFromSP(getBaseContext(), "UserData" , "UserId", 0);
                            String thirdID = SharedPrefUtils.readStringFromSP(getBaseContext(), "UserData" , "userThirID");
                            // A 12-digit year-to-minute string; it is sent raw as "time" and,
                            // after EncryptionAES.Encrypt, as "sign". If Encrypt throws, sign
                            // stays null.
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");//设置日期格式
                            String time = df.format(new Date());

                            String encryptTime = null;
                            try {
                                encryptTime = EncryptionAES.Encrypt(time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            OkHttpClient mOkHttpClient = new OkHttpClient();
                            // newsid and categoryid come from the loaded detailModule, not from
                            // the intent extras.
                            FormBody formBody = new FormBody.Builder()
                                    .add("userid",userID+"")
                                    .add("newsid", detailModule.getDuanZiID() + "")
                                    .add("categoryid", detailModule.getCategoryId() + "")
                                    .add("time", time)
                                    .add("thirdid", thirdID)
                                    .add("sign", encryptTime)
                                    .build();
                            final Request request = new Request.Builder()
                                    .url(url)
                                    .post(formBody)
                                    .build();
                            Call call = mOkHttpClient.newCall(request);
                            // A network failure reaches onFailure, which does nothing, so no
                            // dialog is shown and the local toggle stays.
                            call.enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    //失败

                                }
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The whole response body is compared with "200"; any other
                                    // body, such as an error text, is passed on as code 3 and
                                    // shown in the dialog.
                                    String status = response.body().string();
                                    Log.i("ImagePageAdapter", "return:" + status);
                                    if (status.equals("200")) {
                                        if (type.equals("ADD")) {
                                            Log.i("ImagePageAdapter", "ADD");
                                            // Messages go through handler because this callback is
                                            // not on the UI thread, and the dialog must be built
                                            // there.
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
                                        // This local Bundle shadows the bundle field inside this
                                        // callback.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("err", status);
                                        msg.setData(bundle);
                                        msg.what = 3;
                                        handler.sendMessage(msg);
                                    }
                                }
                            });
                        }
                    }).start();

                }else{
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }
        });
        // Opens the full image viewer with the image URL, height, aspect ratio and GIF flag.
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImageDetailsActivity.this, CheckImageActivity.class);
                final Bundle bundle = new Bundle();
                // Splitting on literal dots and taking the last piece gives the extension:
                // "cat.photo.gif" yields "gif". A name without a dot is compared whole, and "GIF"
                // does not match.
                String[] imgName = detailModule.getImgName().split("\\.");
                if (imgName[imgName.length - 1].equals("gif")){
                    bundle.putBoolean("isGIF", true);
                }else{
                    bundle.putBoolean("isGIF", false);
                }
                bundle.putInt("DuanZiID", detailModule.getDuanZiID());
                bundle.putString("ImgURL", detailModule.getImgURL().trim());
                bundle.putInt("Imgheigh", detailModule.getImgHight());
                // Width divided by height as a float; a 600 by 400 image gives 1.5.
                bundle.putFloat("ImgRatio", (float) (detailModule.getImgWidth() * 1.0) / detailModule.getImgHight());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFromUmeng();
            }
        });

        // A vote is accepted only when isTouch is true and the map holds neither 1 nor 2 for this
        // post, so each post can be voted once across screens sharing the map.
        goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTouch) {
                    // The null check must come first, because comparing a null Integer with 1
                    // would unbox it and throw.
                    if (MainActivity.imgPressType.get(detailModule.getDuanZiID()) == null ||
                            (MainActivity.imgPressType.get(detailModule.getDuanZiID()) != 1 &&
                            MainActivity.imgPressType.get(detailModule.getDuanZiID()) != 2)) {
                        // 1 marks an up vote; DataCallback reads the same code to restore the
                        // state.
                        MainActivity.imgPressType.put(detailModule.getDuanZiID(), 1);
                        detailDing.setImageResource(R.drawable.toolbar_ding_true);
                        goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                        isTouch = false;
                        OkHttpUtils
                                .post()
                                .url("http://api.jokes.example/duanzi/updatedata?type=digg&id=" + detailModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        // Shows the loaded count plus one; detailModule itself is not changed, so
                        // its count stays at the loaded value.
                        goodCount.setText((detailModule.getGoodCount() + 1) + "");
                    }
                }
            }
        });
        // Mirror of the up-vote handler, storing code 2 and posting type "bury".
        badLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTouch) {
                    if (MainActivity.imgPressType.get(detailModule.getDuanZiID()) == null ||
                            (MainActivity.imgPressType.get(detailModule.getDuanZiID()) != 1 && MainActivity.imgPressType.get(detailModule.getDuanZiID()) != 2)) {
                        MainActivity.imgPressType.put(detailModule.getDuanZiID(), 2);
                        detailCai.setImageResource(R.drawable.toolbar_cai_true);

                        badCount.setTextColor(Color.parseColor("#FF6F6F"));
                        isTouch = false;
                        OkHttpUtils
                                .post()
                                .url("http://api.jokes.example/duanzi/updatedata?type=bury&id=" + detailModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        badCount.setText((detailModule.getBadCount() + 1) + "");
                    }
                }
            }
        });
        // Opens another instance of this activity for the same post with Type 2. Since no
        // "enterType" is put, it reads as 0 there, and that screen scrolls to the comments once
        // loaded.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImageDetailsActivity.this, ImageDetailsActivity.class);
                final Bundle bundle = new Bundle();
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
    }

    /**
     * Opens the share board with four platforms; the shared content is built only after a platform
     * is picked.
     */
    private void shareFromUmeng(){
        ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                if(share_media!=null){
                    UMImage thumb;
                    String[] imgName = detailModule.getImgName().split("\\.");
                    // GIF posts use the bundled app logo as the thumbnail instead of the image
                    // URL.
                    if(imgName[imgName.length - 1].equals("gif")){
                        thumb =  new UMImage(ImageDetailsActivity.this, R.drawable.img_app_logo);
                    }else{
                        thumb =  new UMImage(ImageDetailsActivity.this, detailModule.getImgURL());
                    }

                    UMWeb web = new UMWeb(detailModule.getShareURL());
                    web.setThumb(thumb);
                    // For WeChat Moments the post title, or a fallback line, becomes the link
                    // title. Other platforms get a fixed title with the post title, or the
                    // fallback, as the description.
                    if(share_media == SHARE_MEDIA.WEIXIN_CIRCLE){
                        if(detailModule.getTitle().equals("")){
                            web.setTitle("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                        }else{
                            web.setTitle(detailModule.getTitle());
                        }
                        new ShareAction(ImageDetailsActivity.this).
                                setPlatform(share_media).
                                setCallback(new com.lormenia.util.ShareListener(ImageDetailsActivity.this)).
                                withMedia(web).
                                share();
                    }else{
                        web.setTitle("辣眼睛");
                        if(detailModule.getTitle().equals("")){
                            web.setDescription("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                        }else{
                            web.setDescription(detailModule.getTitle());
                        }
                        new ShareAction(ImageDetailsActivity.this).
                                setPlatform(share_media).
                                setCallback(new ShareListener(ImageDetailsActivity.this)).
                                withMedia(web).
                                share();
                    }

                }

            }
        };

        new ShareAction(this).
                setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA).
                setShareboardclickCallback(shareBoardlistener).
                open();
    }

    /**
     * Every result is also passed to UMShareAPI, which receives results for share flows it
     * launched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Turns worker-thread outcomes into dialogs: 1 favorite added, 2 favorite removed, 3 server
     * error with the body in "err", 4 not logged in.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = null;
            if(msg.what == 1){
                message = "收藏成功";
            }else if(msg.what == 2){
                message = "取消收藏";
            }else if(msg.what == 3){
                String err = msg.getData().getString("err");
                message = "服务器返回错误:"+err;
            }else if(msg.what == 4){
                message = "亲，请先登录哦～";
            }
            // Skips the dialog once the activity is finishing, since it needs a live window.
            if (isFinishing()) return;
            CustomDialog.Builder builder = new CustomDialog.Builder(ImageDetailsActivity.this);
            builder.setMessage(message);
            builder.create().show();
        }
    };


    /**
     * Callback for both vote requests (both use id 100); it only delegates to StringCallBack, and
     * the screen does not use the result.
     */
    public class Evaluation  extends StringCallBack<EvaluationRequest> {
        @Override
        public void onResponse(EvaluationRequest result, int id) {
            super.onResponse(result, id);
        }
    }


    /**
     * Fills every part of the page from one response; it writes views directly, so it relies on
     * the views bound in initView.
     */
    public class DataCallback
            extends JODataCallBack<ImageDetailsJson> {

        @Override
        public void onResponse(ImageDetailsJson result, int id) {
            super.onResponse(result, id);
            // A null result leaves the loading layout visible and the content hidden.
            if (result != null) {
                loadingLayout.setVisibility(View.GONE);
                detailModule = result.detailModule;
                commentSV.setVisibility(View.VISIBLE);
                imageLoader.displayImage(detailModule.getUserAvatar().trim(), userAvatar, options);
                userName.setText(detailModule.getUserName());
                sendTime.setText(detailModule.getSendTime());
                if (!detailModule.getTitle().equals("")){
                    textArea.setVisibility(View.VISIBLE);
                    textContent.setText(detailModule.getTitle());
                }else{
                    // Both the area and the text are hidden for an empty title.
                    textArea.setVisibility(View.GONE);
                    textContent.setVisibility(View.GONE);
                }
                String[] imgName = detailModule.getImgName().split("\\.");
                if (imgName[imgName.length - 1].equals("gif")){
                    gifFlag.setVisibility(View.VISIBLE);
                }else{
                    gifFlag.setVisibility(View.GONE);
                }

                // The progress ring is injected into draweeView, so it shows load progress for the
                // Fresco request set below.
                CircleProgress progress = new CircleProgress.Builder()
                        .setTextColor(Color.parseColor("#AAAAAA"))
                        .setTextSize(40)
                        .setCircleWidth(15)
                        .setCircleRadius(80)
                        .setProgressColor(Color.parseColor("#CCCCCC"))
                        .build();
                progress.injectFresco(draweeView);
                // Auto-play lets GIFs animate as soon as they load.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(detailModule.getImgURL().trim()))
                        .setAutoPlayAnimations(true)
                        .build();

                // Since both bounds must hold, the 0.35 one decides. On a 1920-pixel-high screen
                // the threshold is 672, so an 800-pixel image gets a full-width view clamped to
                // 576 pixels, plus the long-image hint unless it is a GIF.
                if(detailModule.getImgHight() > 0.3*getScreenHeight() && detailModule.getImgHight() > 0.35*getScreenHeight()){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) draweeView.getLayoutParams();
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.height = (int)(0.3*getScreenHeight());
                    draweeView.setLayoutParams(params);
                    if (imgName[imgName.length - 1].equals("gif")){
                        checkImg.setVisibility(View.GONE);
                    }else{
                        checkImg.setVisibility(View.VISIBLE);
                    }
                }else{
                    checkImg.setVisibility(View.GONE);
                }
                // Aspect ratio is width over height of the source image, such as 1.5 for 600 by
                // 400.
                draweeView.setAspectRatio((float)(detailModule.getImgWidth()*1.0)/detailModule.getImgHight());
                draweeView.setController(controller);
                goodCount.setText(""+detailModule.getGoodCount());
                badCount.setText(""+detailModule.getBadCount());
                commentCount.setText(""+detailModule.getCommentCount());
                shareCount.setText(""+detailModule.getShareCount());

                // The adapter is filled before being attached, so the grid gets its items on first
                // layout.
                hotVideoAdapter.setList(result.hotVideo);
                hotVideoGridView.setAdapter(hotVideoAdapter);

                // Reads commentArea.getTop() only when message 5 arrives, so the scroll target is
                // the area's position at that moment.
                final Handler moveHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if(msg.what == 5){
                            commentSV.smoothScrollTo(0, commentArea.getTop());
                        }
                    }
                };
                // With comments, the view first jumps to the top. Unless "enterType" is 1, it then
                // scrolls to the comment area 800 ms later.
                if(result.topComment.size() > 0){
                    commentAdapter.setList(result.topComment);
                    commentListView.setAdapter(commentAdapter);
                    commentSV.smoothScrollTo(0, 0);
                    // A missing "enterType" reads as 0, so the default is to scroll to the
                    // comments.
                    if(bundle.getInt("enterType") != 1) {
                        Message msg = new Message();
                        msg.what = 5;
                        moveHandler.sendMessageDelayed(msg, 800);
                    }
                    // Focus moves to the list after it is filled.
                    commentListView.requestFocus();

                }else{
                    // No comments hides the list and shows the empty-comment layout instead.
                    commentListView.setVisibility(View.GONE);
                    noComment.setVisibility(View.VISIBLE);
                }
                // Restores a vote made earlier from the shared map: 1 marks the up vote, 2 the
                // down vote, and either one shows the loaded count plus one and sets isTouch to
                // false. Other stored values match no case and leave the icons unchanged.
                if(MainActivity.imgPressType.get(detailModule.getDuanZiID()) != null){
                    switch (MainActivity.imgPressType.get(detailModule.getDuanZiID())) {
                        case 1:
                            isTouch = false;
                            detailDing.setImageResource(R.drawable.toolbar_ding_true);
                            goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                            goodCount.setText((detailModule.getGoodCount() + 1) + "");
                            detailCai.setImageResource(R.drawable.toolbar_cai_false);
                            badCount.setTextColor(Color.parseColor("#666666"));
                            break;
                        case 2:
                            isTouch = false;
                            detailCai.setImageResource(R.drawable.toolbar_cai_true);
                            badCount.setTextColor(Color.parseColor("#FF6F6F"));
                            badCount.setText((detailModule.getBadCount() + 1) + "");
                            detailDing.setImageResource(R.drawable.toolbar_ding_false);
                            goodCount.setTextColor(Color.parseColor("#666666"));
                            break;
                    }
                }else{
                    detailDing.setImageResource(R.drawable.toolbar_ding_false);
                    goodCount.setTextColor(Color.parseColor("#666666"));
                    detailCai.setImageResource(R.drawable.toolbar_cai_false);
                    badCount.setTextColor(Color.parseColor("#666666"));
                }
            }
        }
    }
}
