/*
 * Shows one text post fetched by ID, with its author, counts, related videos and top comments, and
 * lets the user like or dislike it, bookmark it and share it. The screen setup callbacks read the
 * intent extras, wire up the views and start a GET request whose DataCallBack fills the views and
 * replaces detailModule. Like and dislike both use the shared MainActivity.passagePressType map,
 * so only one press counts per post across screens. Bookmarks are kept locally under "collectData"
 * and also posted to the server from a worker thread, and the results come back through handler
 * messages that show a CustomDialog. Sharing goes through the Umeng share board.
 */
package com.lormenia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.activity.base.BaseActivity;
import com.lormenia.adapter.CommentAdapter;
import com.lormenia.adapter.HotVideoAdapter;
import com.lormenia.net.EvaluationRequest;
import com.lormenia.net.PassageDetailsJson;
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
 * Screen for a single post. detailModule starts as an empty DetailModule and holds server data
 * only after DataCallBack has run, so any click handler that fires earlier reads those defaults.
 */
public class PassageDetailsActivity extends BaseActivity {
    //顶部导航按钮
    private ImageView backBtn, shareBtn, homeBtn;
    /**
     * Whole bookmark area in the top bar; collectImg inside it shows the current bookmark state.
     */
    private LinearLayout collectBtn;
    //图片加载器
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar display options built in setLayout and used each time DataCallBack loads the author
     * avatar.
     */
    private DisplayImageOptions options;
    //用户信息
    private ImageView userAvatar;
    private TextView userName, sendTime;
    //顶部收藏按钮
    private ImageView collectImg;
    //段子内容
    private TextView textContent;
    //点踩按钮
    private ImageView detailDing, detailCai;
    //点赞、点踩、评论、分享布局及统计
    private LinearLayout goodLayout, badLayout, commentLayout, shareLayout;
    /**
     * Like, dislike, comment and share counts. The like and dislike counts may show the server
     * value plus one after a local press.
     */
    private TextView goodCount, badCount, commentCount, shareCount;
    //点踩是否有效标志
    private boolean isTouch = true;
    //精彩视频GirdView
    private HotVideoGridView hotVideoGridView;
    //精彩视频适配器
    private HotVideoAdapter hotVideoAdapter;
    //热门评论List
    private CommentListView commentListView;
    //评论list适配器
    private CommentAdapter commentAdapter;
    /**
     * Container whose top edge is the scroll target when the view jumps down to the comments.
     */
    private LinearLayout commentArea;
    private LinearLayout textArea;
    /**
     * Placeholder made visible in place of commentListView when the response has no top comments.
     */
    private LinearLayout noComment;
    //传入参数Bundle
    private Bundle bundle;

    /**
     * Outer scroll view, scrolled to the top and then to commentArea once comments load.
     */
    ScrollView passage_sv;
    //内容详情Module
    private DetailModule detailModule = new DetailModule();

    /**
     * Created on the thread that builds the activity, so network callbacks send messages here to
     * touch the UI. Codes: 1 bookmark added, 2 bookmark removed, 3 server error with the body text
     * under "err", 4 not logged in.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String message = null;
            if (msg.what == 1){
                message = "收藏成功";
            }else if (msg.what == 2){
                message = "取消收藏";
            }else if (msg.what == 3){
                String err = msg.getData().getString("err");
                message = "服务器返回错误:" + err;
            }else if (msg.what == 4){
                message = "亲，请先登录哦～";
            }

            // Skips the dialog once the activity is finishing, because showing a dialog on a
            // finishing activity can fail.
            if (isFinishing()) return;
            CustomDialog.Builder builder = new CustomDialog.Builder(PassageDetailsActivity.this);
            builder.setMessage(message);
            builder.create().show();
        }
    };

    @Override
    public void setLayout() {
        // Besides the layout, this builds both adapters and the avatar options: default avatar
        // while loading and on empty or failed URIs, rounded corners of radius 90, and caching in
        // memory and on disc.
        setContentView(R.layout.activity_passage_details);

        // The video adapter gets the screen width so it can size its grid cells.
        hotVideoAdapter = new HotVideoAdapter(this, getScreenWidth());
        commentAdapter = new CommentAdapter(this);
        //图片加载器设置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default_avatar)
                .showImageForEmptyUri(R.drawable.img_default_avatar)
                .showImageOnFail(R.drawable.img_default_avatar)
                .displayer(new RoundedBitmapDisplayer(90))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public void initView() {
        // The launching intent must carry extras with "DuanZiID". Later code reads "Type" and
        // "enterType" from it, and Bundle.getInt returns 0 for a missing key.
        bundle = getIntent().getExtras();

        backBtn = (ImageView) findViewById(R.id.nav_back);
        shareBtn = (ImageView) findViewById(R.id.nav_share);
        //返回主页按钮，仅在Type为2时显示
        homeBtn = (ImageView) findViewById(R.id.nav_home);
        // Only Type 2 shows the home button. The comment button on this screen launches a new
        // instance with Type 2, so nested copies offer a way back to MainActivity.
        if (bundle.getInt("Type") == 2){
            homeBtn.setVisibility(View.VISIBLE);
        }else {
            homeBtn.setVisibility(View.GONE);
        }

        passage_sv = (ScrollView) findViewById(R.id.comment_sv);
        userAvatar = (ImageView) findViewById(R.id.detailPsg_avatar);
        userName = (TextView) findViewById(R.id.detailPsg_user_name);
        sendTime = (TextView) findViewById(R.id.detailPsg_send_time);
        collectBtn = (LinearLayout) findViewById(R.id.detailPsg_collect_btn);
        collectImg = (ImageView) findViewById(R.id.detailPsg_collect_iv);
        textContent = (TextView) findViewById(R.id.detailPsg_text_content);
        detailDing = (ImageView) findViewById(R.id.detailPsg_ding);
        detailCai = (ImageView) findViewById(R.id.detailPsg_cai);
        goodCount = (TextView) findViewById(R.id.detailPsg_good_count);
        badCount = (TextView) findViewById(R.id.detailPsg_bad_count);
        commentCount = (TextView) findViewById(R.id.detailPsg_comment_count);
        shareCount = (TextView) findViewById(R.id.detailPsg_share_count);
        goodLayout = (LinearLayout) findViewById(R.id.detailPsg_good_ll);
        badLayout = (LinearLayout) findViewById(R.id.detailPsg_bad_ll);
        commentLayout = (LinearLayout) findViewById(R.id.detailPsg_comment_ll);
        shareLayout = (LinearLayout) findViewById(R.id.detailPsg_share_ll);
        hotVideoGridView = (HotVideoGridView) findViewById(R.id.detail_hot_video);
        commentArea = (LinearLayout) findViewById(R.id.top_comment_ll);

        commentListView = (CommentListView) findViewById(R.id.details_comment_list);
        noComment = (LinearLayout) findViewById(R.id.no_comment_ll);

        // "mm" formats only the current minute, zero-padded to two digits, so 7 minutes past the
        // hour gives "07".
        SimpleDateFormat df = new SimpleDateFormat("mm");
        // The post ID is put into the path and the minute value is sent as the "nie" parameter.
        // DataCallBack parses the reply into PassageDetailsJson.
        OkHttpUtils.get().url("http://api.jokes.example/duanzi/info-20-" + bundle.getInt("DuanZiID") + ".html?appid=YOUR_APP_ID&ver=1.0")
                .addParams("nie",df.format(new Date()))
                .build().execute(new DataCallBack());

        // The bookmark icon reflects local state only: a boolean in the "collectData" prefs, keyed
        // by the post ID as a string, defaulting to false.
        if (SharedPrefUtils.readBooleanFromSP(getBaseContext(),"collectData","" + bundle.getInt("DuanZiID"), false)) {
            collectImg.setImageResource(R.drawable.img_collect_true);
        }else {
            collectImg.setImageResource(R.drawable.img_collect_btn);
        }
    }

    @Override
    public void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Just closes this screen and returns to whatever launched it.
                PassageDetailsActivity.this.finish();
            }
        });
        //主页按钮
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity and finishes this screen, so back does not return here.
                startActivity(new Intent(PassageDetailsActivity.this, MainActivity.class));
                PassageDetailsActivity.this.finish();
            }
        });
        //顶部分享按钮
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFromUmeng();
            }
        });
        //顶部收藏按钮
        collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A nonzero "isLogin" in "UserData" counts as logged in. Otherwise code 4 shows
                // the login prompt and nothing is changed.
                if (SharedPrefUtils.readIntFromSP(getBaseContext(),"UserData","isLogin",0) != 0) {
                    String collectType;
                    String collectUrl;
                    // The icon and the local flag are toggled before the request is sent, and the
                    // server reply only decides which dialog appears. Example: an unsaved post
                    // gets its flag written as true, collectType "ADD" and the add endpoint.
                    if (SharedPrefUtils.readBooleanFromSP(getBaseContext(),"collectData","" + bundle.getInt("DuanZiID"), false)) {
                        collectImg.setImageResource(R.drawable.img_collect_btn);
                        SharedPrefUtils.deleteDataToSP(getBaseContext(),"collectData","" + bundle.getInt("DuanZiID"));
                        collectType = "DEL";
                        collectUrl = "http://api.jokes.example/appcomment/deljokecollect";
                    }else {
                        collectImg.setImageResource(R.drawable.img_collect_true);
                        SharedPrefUtils.writeBooleanToSP(getBaseContext(),"collectData","" + bundle.getInt("DuanZiID"), true);
                        collectType = "ADD";
                        collectUrl = "http://api.jokes.example/appcomment/addjokecollect";
                    }
                    // Reading prefs and building the request happen on a new thread. enqueue then
                    // runs the callback on OkHttp's own thread, so all UI feedback goes through
                    // handler.
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            int userID = SharedPrefUtils.readIntFromSP(getBaseContext(),"UserData","UserId", 0);
                            // The third-party ID is sent as stored. Its value when it was never
                            // saved depends on SharedPrefUtils.
                            String thirdID = SharedPrefUtils.readStringFromSP(getBaseContext(),"UserData","userThirID");

                            // The time is twelve digits: year, month, day, hour and minute. The
                            // same string goes out as "time" and, after EncryptionAES.Encrypt, as
                            // "sign".
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
                            String time = df.format(new Date());

                            String encryptTime = null;
                            try {
                                encryptTime = EncryptionAES.Encrypt(time);
                            } catch (Exception e) {
                                // If encryption throws, the trace is printed and encryptTime keeps
                                // its null value when the form is built.
                                e.printStackTrace();
                            }
                            OkHttpClient mOkHttpClient = new OkHttpClient();
                            // newsid and categoryid come from detailModule, so a bookmark click
                            // before the details load sends the defaults of an empty DetailModule.
                            FormBody formBody = new FormBody.Builder()
                                    .add("userid", userID + "")
                                    .add("newsid", detailModule.getDuanZiID() + "")

                                    .add("categoryid",detailModule.getCategoryId()+"")
                                    .add("time",time)
                                    .add("thirdid",thirdID)
                                    .add("sign",encryptTime)
                                    .build();
                            Request request = new Request.Builder()
                                    .url(collectUrl)
                                    .post(formBody)
                                    .build();
                            mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body is read once as text. Success means the text is
                                    // exactly "200", and anything else, including surrounding
                                    // whitespace, is reported as an error with the full body.
                                    String status = response.body().string();
                                    Log.i("ImagePageAdapter", "return:" + status);
                                    if (status.equals("200")){
                                        // collectType is fixed before the thread starts, so the
                                        // dialog matches the action that was sent.
                                        if (collectType.equals("ADD")) {
                                            Log.i("ImagePageAdapter", "ADD");
                                            Message msg = new Message();
                                            msg.what = 1;
                                            handler.sendMessage(msg);
                                        }else{
                                            Message msg = new Message();
                                            msg.what = 2;
                                            handler.sendMessage(msg);
                                        }
                                    }else {
                                        Message msg = new Message();
                                        // This local Bundle shadows the activity's bundle field
                                        // and only carries the error text to handler.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("err",status);
                                        msg.setData(bundle);


                                        msg.what = 3;
                                        handler.sendMessage(msg);
                                    }
                                }
                            });
                        }
                    }).start();
                }else {
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }
        });
        //点赞
        goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press counts only while isTouch is true and the shared map holds no 1 (liked)
                // or 2 (disliked) for this ID. The map's Integer values are unboxed for the !=
                // checks, so once either button is used, both are locked.
                if (isTouch && (MainActivity.passagePressType.get(detailModule.getDuanZiID()) == null || (MainActivity.passagePressType.get(detailModule.getDuanZiID()) != 1 && MainActivity.passagePressType.get(detailModule.getDuanZiID()) != 2))) {
                    // Records the like in the static map before the request, so this screen and
                    // others see the press even if the request fails.
                    MainActivity.passagePressType.put(detailModule.getDuanZiID(),1);

                    detailDing.setImageResource(R.drawable.toolbar_ding_true);
                    goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                    isTouch = false;

                    // Fire-and-forget digg request. Evaluation only passes the result to its base
                    // class, and the displayed count does not wait for it.
                    OkHttpUtils.post().url("http://api.jokes.example/duanzi/updatedata?type=digg&id=" + detailModule.getDuanZiID())
                            .addParams("", "").id(100)
                            .build().execute(new Evaluation());

                    // Shows the loaded count plus one without changing detailModule. Example: a
                    // loaded count of 41 shows 42, and repeated calls still show 42.
                    goodCount.setText("" + (detailModule.getGoodCount() + 1));
                }
            }
        });
        //点踩
        badLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the like button, so a like blocks a later dislike and the other
                // way around.
                if (isTouch && (MainActivity.passagePressType.get(detailModule.getDuanZiID()) == null || (MainActivity.passagePressType.get(detailModule.getDuanZiID()) != 1 && MainActivity.passagePressType.get(detailModule.getDuanZiID()) != 2))) {
                    MainActivity.passagePressType.put(detailModule.getDuanZiID(),2);

                    detailCai.setImageResource(R.drawable.toolbar_cai_true);
                    badCount.setTextColor(Color.parseColor("#FF6F6F"));
                    isTouch = false;

                    // Same request as the like, with type=bury. Its result is also only passed to
                    // Evaluation's base class.
                    OkHttpUtils.post().url("http://api.jokes.example/duanzi/updatedata?type=bury&id=" + detailModule.getDuanZiID())
                            .addParams("", "").id(100)
                            .build().execute(new Evaluation());

                    // Shows the loaded dislike count plus one, using the same arithmetic as the
                    // like count.
                    badCount.setText("" + (detailModule.getBadCount() + 1));
                }
            }
        });
        //评论
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new instance of this same screen for the same post with Type 2. No
                // "enterType" is set, so it reads as 0 and the new screen scrolls down to the
                // comments once they load.
                Intent intent = new Intent(PassageDetailsActivity.this, PassageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", detailModule.getDuanZiID());
                bundle.putInt("Type",2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //分享
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFromUmeng();
            }
        });
    }

    /**
     * Callback for the like and dislike requests. It adds nothing to StringCallBack, so their
     * responses are not shown or used here.
     */
    public class Evaluation extends StringCallBack<EvaluationRequest> {
        @Override
        public void onResponse(EvaluationRequest response, int id) {
            super.onResponse(response, id);
        }
    }

    /**
     * Fills the whole screen from the details response. A null response leaves every view and
     * detailModule unchanged.
     */
    public class DataCallBack extends JODataCallBack<PassageDetailsJson> {
        @Override
        public void onResponse(PassageDetailsJson response, int id) {
            super.onResponse(response, id);
            if (response != null){
                // From here on, every click handler reads the server's post ID, counts, title and
                // share URL from this object.
                detailModule = response.detailModule;

                // The avatar URL is trimmed before loading. The options show the default avatar
                // while it loads or when it fails.
                imageLoader.displayImage(detailModule.getUserAvatar().trim(),userAvatar,options);
                userName.setText(detailModule.getUserName());
                sendTime.setText(detailModule.getSendTime());
                textContent.setText(detailModule.getTitle());
                goodCount.setText("" + detailModule.getGoodCount());
                badCount.setText("" + detailModule.getBadCount());
                commentCount.setText("" + detailModule.getCommentCount());
                shareCount.setText("" + detailModule.getShareCount());
                hotVideoAdapter.setList(response.hotVideo);
                hotVideoGridView.setAdapter(hotVideoAdapter);
                // Local handler used only to delay the comment scroll. commentArea.getTop() is
                // read when the message runs, after the adapter set just above has had time to lay
                // out.
                final Handler moveHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 5){
                            passage_sv.smoothScrollTo(0,commentArea.getTop());
                        }
                    }
                };
                // With comments, the list is filled and the view first jumps to the top. Without
                // comments, the list is hidden and the placeholder is shown.
                if (response.topComment.size() > 0){
                    commentAdapter.setList(response.topComment);
                    commentListView.setAdapter(commentAdapter);
                    passage_sv.smoothScrollTo(0,0);
                    // enterType 1 keeps the view at the top. Any other value, including a missing
                    // key, scrolls to the comments 800 ms later.
                    if (bundle.getInt("enterType") != 1){
                        Message msg = new Message();
                        msg.what = 5;
                        moveHandler.sendMessageDelayed(msg,800);
                    }
                    commentListView.requestFocus();
                }else {
                    commentListView.setVisibility(View.GONE);
                    noComment.setVisibility(View.VISIBLE);
                }

                // Restores an earlier press from the shared map, so a post liked on another screen
                // opens locked, with the highlighted icon and the loaded count plus one, and the
                // other button greyed out.
                if (MainActivity.passagePressType.get(detailModule.getDuanZiID()) != null) {
                    switch (MainActivity.passagePressType.get(detailModule.getDuanZiID())){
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
                }else {
                    // No recorded press: both buttons stay clickable and start grey.
                    detailDing.setImageResource(R.drawable.toolbar_ding_false);
                    goodCount.setTextColor(Color.parseColor("#666666"));
                    detailCai.setImageResource(R.drawable.toolbar_cai_false);
                    badCount.setTextColor(Color.parseColor("#666666"));
                }
            }
        }
    }


    /**
     * Opens the share board with four targets. The chosen target gets a web link to the post's
     * share URL with the app logo as its thumbnail.
     */
    private void shareFromUmeng(){
        ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // Skips sharing if no target was chosen.
                if (share_media != null){
                    UMImage thumb =  new UMImage(PassageDetailsActivity.this, R.drawable.img_app_logo);
                    UMWeb web = new UMWeb(detailModule.getShareURL());
                    web.setThumb(thumb);

                    // The WEIXIN_CIRCLE target gets the post text as its title. Every other target
                    // gets a fixed title with the post text as the description.
                    if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        web.setTitle(detailModule.getTitle());
                        new ShareAction(PassageDetailsActivity.this).setPlatform(share_media)//分享到所选平台
                                .setCallback(new ShareListener(PassageDetailsActivity.this))//分享结果回调
                                .withMedia(web)//分享的网页内容
                                .share();//分享
                    }else {
                        web.setTitle("辣眼睛");
                        web.setDescription(detailModule.getTitle());
                        new ShareAction(PassageDetailsActivity.this).setPlatform(share_media)//分享到所选平台
                                .setCallback(new ShareListener(PassageDetailsActivity.this))//分享结果回调
                                .withMedia(web)//分享的网页内容
                                .share();//分享
                    }
                }
            }
        };
        //分享面板显示的渠道
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }

    /**
     * Passes activity results on to UMShareAPI so the share SDK receives the results of the
     * screens it started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
