/*
 * Builds each row of a scrolling feed of video posts and wires every control in it: avatar and
 * text binding, an inline ExoPlayer-backed video started by tapping the cover, a seek bar, a
 * full-screen hand-off, collect, up and down votes, links to the detail screen, and a share board.
 * Data arrives through setList. The host feeds setPosition with the first visible index and the
 * visible count, so each row's progress thread can release its player once the row leaves that
 * window; stopVideo raises a static flag that the same thread reads. Collect results come back on
 * OkHttp threads and reach the UI through the handler as codes 1 to 4, which it shows in a
 * CustomDialog. Per-post collect and vote state lives in SharedPreferences keyed by the post id,
 * so a rebuilt row shows it again.
 */
package com.lormenia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.lormenia.R;
import com.lormenia.activity.FullScreenVideoActivity;
import com.lormenia.activity.VideoDetailsActivity;
import com.lormenia.net.EvaluationRequest;
import com.lormenia.net.base.StringCallBack;
import com.lormenia.net.bean.GeneralModule;
import com.lormenia.util.EncryptionAES;
import com.lormenia.util.ImageHelper;
import com.lormenia.util.ShareListener;
import com.lormenia.util.SharedPrefUtils;
import com.lormenia.widget.CustomDialog;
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
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Each inflated row's SurfaceView registers this adapter as its SurfaceHolder callback in
 * findViewByID. Playback state is handled by a per-player anonymous listener created in getView,
 * not by this class's own listener methods.
 */
public class VideoPageAdapter extends BaseAdapter implements SurfaceHolder.Callback, DemoPlayer.Listener {

    /**
     * One Universal Image Loader instance, shared by all adapters, loads both the post author's
     * and the commenter's avatars with the same options.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    private List<GeneralModule> list;
    private DisplayImageOptions options;
    private Activity activity;
    /**
     * Shared by every row: set to true just before a new player is prepared, cleared right after,
     * and cleared again whenever a player is released.
     */
    public boolean playerNeedsPrepare = false;
    /**
     * Cover image used for the share thumbnail. Each share resets it to null before the Fresco
     * subscriber can fill it.
     */
    private Bitmap firstBitmap;
    /**
     * Written by setPosition and read, without locking, by every row's progress thread to decide
     * whether that row is still in view.
     */
    private int firstVisiblePosition;
    private int visibleCount;
    /**
     * Static, so it is shared across all adapter instances. stopVideo sets it; the first progress
     * thread that sees it while playing resets it to false, and building a new player also resets
     * it.
     */
    private static boolean isStop = false;
    /**
     * Screen width in pixels, used in getView to compute the height of the video area.
     */
    private int screenWidth;

    /**
     * The avatar options show the default avatar while loading, for an empty URI and on failure,
     * round the image with radius 90, and cache it in memory and on disk.
     */
    public VideoPageAdapter(Activity activity, int screenW){
        this.activity = activity;
        this.screenWidth = screenW;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default_avatar)
                .showImageForEmptyUri(R.drawable.img_default_avatar)
                .showImageOnFail(R.drawable.img_default_avatar)
                .displayer(new RoundedBitmapDisplayer(90))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    public List<GeneralModule> getList() {
        return list;
    }

    /**
     * Keeps the caller's list reference and redraws all rows; later changes to that list show up
     * only after another notify.
     */
    public void setList(List<GeneralModule> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A list that was never set counts as zero rows, so the adapter can be attached before any
        // data arrives.
        return list == null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setList has been called and the position is in range.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    /**
     * Stores the scroll window that the progress threads check. Example: with position 3 and
     * vCount 2, a row at 3 or 4 keeps playing, while a row at 5 (beyond first + 1) or at 2 (above
     * the first) gets release code 4 on its next one-second tick.
     */
    public void setPosition(int position, int vCount){
        this.firstVisiblePosition = position;
        this.visibleCount = vCount;
    }

    /**
     * Takes effect only through a running progress thread whose player is playing; that thread
     * releases its player within about one second and clears the flag.
     */
    public static void stopVideo(){
        isStop = true;
    }


    /**
     * Created without a Looper argument, so it runs on the thread that built the adapter. Codes: 1
     * collect added, 2 collect removed (both with image type 2), 3 server reply other than "200"
     * with the body under "err" (image type 1), and 4 not logged in (image type 1). Any other code
     * leaves the message null and the image type 0.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String message = null;
            int imageType = 0;
            if (msg.what == 1){
                message = "收藏成功";
                imageType = 2;
            }else if (msg.what == 2){
                message = "取消成功";
                imageType = 2;
            }else if (msg.what == 3){
                String err = msg.getData().getString("err");
                message = "服务器返回错误:"+ err;
                imageType = 1;
            }else if (msg.what == 4){
                message = "亲，请先登录哦～";
                imageType = 1;
            }

            // Checked before building the dialog, so no dialog is attached to a finishing
            // activity's window.
            if (activity.isFinishing()) return;
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setImage(imageType);
            builder.setMessage(message);
            builder.create().show();
        }
    };


    /**
     * Inflates a new row and a new ViewHolder on every call, so all per-row state (player,
     * playerPosition, isTouch) lives only as long as this view. Every listener below captures this
     * holder and this position's post.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        View v = LayoutInflater.from(activity).inflate(R.layout.item_video_page, null);
        findViewByID(holder, v);
        final GeneralModule videoPageModule = list.get(position);
        // The URL is trimmed because surrounding whitespace would change the load key.
        imageLoader.displayImage(videoPageModule.getUserAvatar().trim(), holder.userAvatar, options);
        holder.userName.setText(videoPageModule.getUserName());
        holder.sendTime.setText(videoPageModule.getSendTime());
        holder.textContent.setText(videoPageModule.getTextContent());

        DraweeController mDraweeController =
                Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(videoPageModule.getImgURL().trim()))
                        .setAutoPlayAnimations(true)
                        .build();
        // Width over height of the video, e.g. 640 and 360 give about 1.778; it sets the height of
        // the video area below.
        float ratio = (float)(videoPageModule.getVideoWidth() * 1.0) / videoPageModule.getVideoHight();
        holder.draweeView.setController(mDraweeController);

        //设置RelativeLayout大小
        String[] videoSize = videoPageModule.getVideoSize().split("x");
        // Height over width parsed from a "WxH" string, e.g. "640x360" gives 360 / 640 = 0.5625.
        // It is passed on to the full-screen and detail screens.
        final float videoR = (float)(Integer.parseInt(videoSize[1]) * 1.0/Integer.parseInt(videoSize[0]));
        LinearLayout.LayoutParams paramsRl = (LinearLayout.LayoutParams) holder.videoRL.getLayoutParams();
        paramsRl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Example: screenWidth 1080 and ratio 1.778 give (1080 - 40) / 1.778 ≈ 585 px of height at
        // full width.
        paramsRl.height = (int)((screenWidth - 40) / ratio);
        holder.videoRL.setLayoutParams(paramsRl);

        // Toggles the collect state of this post; the stored flag under "collectData" decides
        // whether this tap adds or removes.
        holder.collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A stored isLogin of 0 means not logged in and only posts code 4.
                int isLogin = SharedPrefUtils.readIntFromSP(activity, "UserData", "isLogin", 0);
                if (isLogin != 0){
                    String requestUrl = "";
                    final String actionType;
                    // The icon and stored flag flip before the request is sent, so the row shows
                    // the new state while the request is in flight.
                    boolean isCollect = SharedPrefUtils.readBooleanFromSP(activity, "collectData", "" + videoPageModule.getDuanZiID(), false);
                    if (isCollect){
                        holder.collectImg.setImageResource(R.drawable.img_collect_btn);
                        SharedPrefUtils.deleteDataToSP(activity, "collectData", "" + videoPageModule.getDuanZiID());//删除用户数据

                        actionType = "DEL";
                        requestUrl = "http://api.backend.example/appcomment/deljokecollect";
                    }else {
                        holder.collectImg.setImageResource(R.drawable.img_collect_true);
                        SharedPrefUtils.writeBooleanToSP(activity, "collectData", "" + videoPageModule.getDuanZiID(), true);//保存用户数据
                        requestUrl = "http://api.backend.example/appcomment/addjokecollect";
                        actionType = "ADD";
                    }
                    // Effectively final copy so the runnable and callback can capture the chosen
                    // endpoint.
                    final String url = requestUrl;
                    // Preference reads and request building run off the UI thread; enqueue then
                    // moves the network call itself onto OkHttp's own threads.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //用http请求
                            int userID = SharedPrefUtils.readIntFromSP(activity, "UserData", "UserId", 0);
                            String thirdID = SharedPrefUtils.readStringFromSP(activity, "UserData", "userThirID");
                            // Minute-precision timestamp in yyyyMMddHHmm form, sent in plain text
                            // as "time" and, after EncryptionAES.Encrypt, as "sign".
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
                            String time = df.format(new Date());
                            String encryptTime = null;
                            try {
                                encryptTime = EncryptionAES.Encrypt(time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A new OkHttpClient is created for each tap.
                            OkHttpClient mOkHttpClient = new OkHttpClient();
                            RequestBody formBody = new FormBody.Builder()
                                    .add("userid", ""+ userID)
                                    .add("newsid", ""+videoPageModule.getDuanZiID())
                                    .add("categoryid", ""+videoPageModule.getCategoryId())
                                    .add("time", time)
                                    .add("thirdid", thirdID)
                                    .add("sign", encryptTime)
                                    .build();
                            final Request request = new Request.Builder()
                                    .url(url)
                                    .post(formBody)
                                    .build();
                            mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                                // A transport failure posts no message, so no dialog appears and
                                // the icon flip already made stays.
                                @Override
                                public void onFailure(Call call, IOException e) {

                                }
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Only the exact body text "200" counts as success; any other
                                    // body is forwarded verbatim as code 3.
                                    String body = response.body().string();
                                    Log.i("ImagePageAdapter", "return:" + body);
                                    if (body.equals("200")){
                                        // actionType, fixed when the tap was handled, picks the
                                        // success text shown by the handler.
                                        if (actionType.equals("ADD")){
                                            Log.i("ImagePageAdapter", "ADD");
                                            // Results go through the handler because this callback
                                            // runs on an OkHttp thread and cannot show a dialog.
                                            Message msg = new Message();
                                            msg.what = 1;
                                            handler.sendMessage(msg);
                                        }else {
                                            Message msg = new Message();
                                            msg.what = 2;
                                            handler.sendMessage(msg);
                                        }
                                    }else {
                                        Message msg = new Message();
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
                }else{
                    // Not logged in: no request is made and only the login prompt dialog is shown.
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }


            }
        });

        // Starts inline playback when the cover is tapped. It keeps the screen on, hides the cover
        // and the play overlay to reveal the SurfaceView, and infers the stream type from the
        // video URL's extension.
        holder.draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                holder.touchplayImg.setVisibility(View.GONE);
                holder.draweeView.setVisibility(View.GONE);
                holder.contentType = inferContentType(Uri.parse(videoPageModule.getVideoURL()));
                // Builds a player only when this row has none; a second tap on an existing player
                // only calls setBackgrounded(false).
                if (holder.player == null){
                    isStop = false;
                    holder.player = new DemoPlayer(getRendererBuilder(holder.contentType, Uri.parse(videoPageModule.getVideoURL())));
                    // Sets the play button icon from the new player's playWhenReady and flips that
                    // flag; setPlayWhenReady(true) further down runs in any case.
                    if(holder.player.getPlayWhenReady()){
                        holder.playBtn.setBackground(activity.getResources().getDrawable(R.drawable.img_play_video));
                        holder.player.setPlayWhenReady(false);
                    }else{
                        holder.playBtn.setBackground(activity.getResources().getDrawable(R.drawable.img_pause_video));
                        holder.player.setPlayWhenReady(true);
                    }

                    // Built inside a click listener, so it runs on the UI thread, where release
                    // and visibility changes must happen. Code 4 releases the player, rewinds the
                    // stored position to 0 and shows the cover again. The null check makes
                    // repeated code 4s from several triggers harmless.
                    final Handler videoHandler = new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 4){
                                if (holder.player != null){
                                    holder.player.release();
                                    holder.playerPosition = 0;
                                    holder.player = null;
                                    holder.touchplayImg.setVisibility(View.VISIBLE);
                                    holder.draweeView.setVisibility(View.VISIBLE);
                                    playerNeedsPrepare = false;
                                }
                            }
                        }
                    };



                    //监听视频播放状态
                    holder.player.addListener(new DemoPlayer.Listener() {
                        //进度线程每个播放器只启动一次
                        boolean first = true;
                        // ENDED and IDLE both release through code 4. READY hides the prompt, and
                        // only on its first call per player does it size the seek bar and start
                        // the progress thread, guarded by the first flag.
                        @Override
                        public void onStateChanged(boolean playWhenReady, int playbackState) {

                            switch (playbackState){
                                case ExoPlayer.STATE_ENDED:
                                    videoHandler.sendEmptyMessage(4);
                                    break;
                                case ExoPlayer.STATE_PREPARING:

                                    break;
                                case ExoPlayer.STATE_READY:
                                    holder.prompt.setVisibility(View.GONE);
                                    if(first){
                                        first = false;
                                        // Duration in milliseconds narrowed to int, e.g. a 90 s
                                        // clip gives a seek bar max of 90000, so progress and seek
                                        // values are in milliseconds.
                                        int duration = (int) holder.player.getDuration();
                                        holder.seekBar.setMax(duration);
                                        Log.e("Video","Duration:"+duration);
                                        // Progress thread: it runs until the row's player is
                                        // nulled or the position passes the duration. While
                                        // playing, it updates the seek bar, sleeps one second,
                                        // then checks the stop flag and the visible window,
                                        // posting code 4 to release.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DemoPlayer p;
                                                // holder.player is volatile and can be nulled by the
                                                // UI thread at any time, so each pass reads it once
                                                // into p.
                                                while ((p = holder.player) != null && p.getCurrentPosition() <= duration){
                                                    Log.i("视频位置：", "视频位置：" + position + " 当前位置：" + firstVisiblePosition + "可见数：" +
                                                            visibleCount);

                                                    // When paused, none of the checks below run.
                                                    if (p.getPlayWhenReady()){
                                                        holder.seekBar.setProgress((int) p.getCurrentPosition());
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Consumes the global stop request: this thread
                                                        // releases its player and clears the flag for every
                                                        // other row.
                                                        if (isStop){
                                                            if (holder.player != null ){
                                                                videoHandler.sendEmptyMessage(4);
                                                                isStop = false;
                                                            }

                                                        }

                                                        // Rows below the first visible one: with only one
                                                        // row visible any such row is released; otherwise
                                                        // only rows more than one past the first are
                                                        // released.
                                                        if (position > firstVisiblePosition && holder.player != null){
                                                            if (visibleCount == 1){
                                                                videoHandler.sendEmptyMessage(4);
                                                            }
                                                            if (position > firstVisiblePosition + 1){
                                                                videoHandler.sendEmptyMessage(4);
                                                            }

                                                        }

                                                        // A row scrolled above the first visible position is
                                                        // always released.
                                                        if (position < firstVisiblePosition && holder.player != null){
                                                            videoHandler.sendEmptyMessage(4);
                                                        }
                                                    }
                                                }
                                            }
                                        }).start();
                                    }
                                    break;
                                case ExoPlayer.STATE_BUFFERING:

                                    break;
                                case ExoPlayer.STATE_IDLE:
                                    videoHandler.sendEmptyMessage(4);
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
                    // Seeks to playerPosition, which is 0 for a new holder and after any release,
                    // before preparing.
                    holder.player.seekTo(holder.playerPosition);
                    // The flag is set just before the check, so prepare always runs on this path
                    // and the flag is false again afterwards.
                    playerNeedsPrepare = true;
                    if (playerNeedsPrepare){
                        holder.player.prepare();
                        playerNeedsPrepare = false;
                    }

                    // The surface comes from this row's SurfaceView, attached before playback is
                    // switched on.
                    holder.player.setSurface(holder.surfaceView.getHolder().getSurface());
                    holder.player.setPlayWhenReady(true);

                }else{
                    holder.player.setBackgrounded(false);
                }
            }
        });

        // Play/pause toggle; it does nothing until the cover tap has created a player. The icon
        // becomes img_play_video when pausing and img_pause_video when resuming.
        holder.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.player == null) return;
                if(holder.player.getPlayWhenReady()){
                    holder.playBtn.setBackground(activity.getResources().getDrawable(R.drawable.img_play_video));
                    holder.player.setPlayWhenReady(false);
                }else{
                    holder.playBtn.setBackground(activity.getResources().getDrawable(R.drawable.img_pause_video));
                    holder.player.setPlayWhenReady(true);
                }
            }
        });

        // Only the release of the thumb seeks; the progress is in milliseconds because the max was
        // set from the duration.
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (holder.player == null) return;
                holder.player.seekTo(seekBar.getProgress());
            }
        });

        // Hands playback to the full-screen screen and tears down the inline player first.
        holder.fullscreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FullScreenVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imgURL", videoPageModule.getImgURL());
                bundle.putString("videoURL", videoPageModule.getVideoURL());
                // The position is read before the release below, so the full-screen screen resumes
                // where inline playback stopped; with no player it sends the stored position.
                bundle.putLong("videoPosition", holder.player == null ? holder.playerPosition : holder.player.getCurrentPosition());
                bundle.putFloat("videoR", videoR);
                intent.putExtras(bundle);

                // The stored position, player and prepare flag are all reset, so returning to this
                // row starts from the cover again.
                holder.playerPosition = 0;
                if (holder.player != null) {
                    holder.player.release();
                    holder.player = null;
                }
                playerNeedsPrepare = false;
                activity.startActivity(intent);
                holder.touchplayImg.setVisibility(View.VISIBLE);
                holder.draweeView.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the video surface shows or hides the control bar, which findViewByID hides at
        // first.
        holder.video_skin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.video_control.setVisibility(holder.video_control.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                }else{
                }
            }
        });

        // A tap on the whole video area toggles the control bar the same way as a tap on the skin.
        holder.videoRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.video_control.setVisibility(holder.video_control.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                }else{
                }
            }
        });

        //判断评论是否为空
        if (videoPageModule.getCommentContent() != null){
            // The comment block is shown only when comment content is non-null; the commenter's
            // logo URL is trimmed like the author avatar.
            imageLoader.displayImage(videoPageModule.getCommentUserlogo().trim(), holder.commentUserAvatar, options);
            holder.commentUserName.setText(videoPageModule.getCommentUsername());
            holder.commentContent.setText(videoPageModule.getCommentContent());
            holder.commentArea.setVisibility(View.VISIBLE);
        }else {
            holder.commentArea.setVisibility(View.GONE);
        }

        // Up vote. isTouch blocks a second vote in this row. The stored int under the post id is 0
        // for none, 1 for up and 2 for down; a stored value other than 0, 1 or 2 is treated as no
        // vote and overwritten.
        holder.goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.isTouch) {
                    // This read uses the three-argument form keyed by the post id alone, unlike
                    // the named "collectData" file used for collecting.
                    int spData = SharedPrefUtils.readIntFromSP(activity, "" + videoPageModule.getDuanZiID(), 0);
                    if (spData != 0) {
                        if (spData != 1 && spData != 2) {
                            SharedPrefUtils.writeIntToSP(activity, "" + videoPageModule.getDuanZiID(), 1);
                            holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                            holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                            holder.isTouch = false;

                            // Fire-and-forget POST with type digg and the post id in the query;
                            // the request id 100 is handed to the Evaluation callback.
                            OkHttpUtils
                                    .post()
                                    .url("http://api.backend.example/duanzi/updatedata?type=digg&id=" + videoPageModule.getDuanZiID())
                                    .addParams("", "")
                                    .id(100)
                                    .build()
                                    .execute(new Evaluation());
                            // Shows the model's count plus one without changing the model; on
                            // rebind, the stored value 1 makes the vote-state block below show the
                            // same plus one.
                            holder.goodCount.setText("" + (videoPageModule.getGoodCount() + 1));
                        }

                    } else {
                        SharedPrefUtils.writeIntToSP(activity, "" + videoPageModule.getDuanZiID(), 1);
                        holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                        holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                        holder.isTouch = false;

                        OkHttpUtils
                                .post()
                                .url("http://api.backend.example/duanzi/updatedata?type=digg&id=" + videoPageModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        holder.goodCount.setText("" + (videoPageModule.getGoodCount() + 1));
                    }
                }
            }
        });

        // Down vote: the same rules as the up vote, storing 2 and posting type bury.
        holder.badLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.isTouch) {
                    int spData = SharedPrefUtils.readIntFromSP(activity, "" + videoPageModule.getDuanZiID(), 0);
                    if (spData != 0) {
                        if (spData != 1 && spData != 2) {
                            SharedPrefUtils.writeIntToSP(activity, "" + videoPageModule.getDuanZiID(), 2);
                            holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                            holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                            holder.isTouch = false;
                            OkHttpUtils
                                    .post()
                                    .url("http://api.backend.example/duanzi/updatedata?type=bury&id=" + videoPageModule.getDuanZiID())
                                    .addParams("", "")
                                    .id(100)
                                    .build()
                                    .execute(new Evaluation());
                            // The model's bad count plus one is shown only locally, as with up
                            // votes.
                            holder.badCount.setText("" + (videoPageModule.getBadCount() + 1));
                        }

                    } else {
                        SharedPrefUtils.writeIntToSP(activity, "" + videoPageModule.getDuanZiID(), 2);
                        holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                        holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                        holder.isTouch = false;
                        OkHttpUtils
                                .post()
                                .url("http://api.backend.example/duanzi/updatedata?type=bury&id=" + videoPageModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        holder.badCount.setText("" + (videoPageModule.getBadCount() + 1));
                    }
                }

            }
        });

        // Opens the detail screen with enterType 1 and, when playing, the current position; the
        // inline player keeps running here.
        holder.videoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", videoPageModule.getDuanZiID());
                if (holder.player != null){
                    bundle.putLong("videoPosition", holder.player.getCurrentPosition());
                }
                bundle.putInt("Type", 1);
                bundle.putInt("enterType", 1);

                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // Opens the detail screen with enterType 2 and the ratio under the key "VideoR", while
        // full screen reads "videoR".
        holder.commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", videoPageModule.getDuanZiID());
                bundle.putFloat("VideoR", videoR);
                bundle.putInt("Type", 1);
                bundle.putInt("enterType", 2);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        // Same extras as the comment area, so both entry points open the detail screen the same
        // way.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", videoPageModule.getDuanZiID());
                bundle.putFloat("VideoR", videoR);
                bundle.putInt("Type", 1);
                bundle.putInt("enterType", 2);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });



        // Opens a share board; the chosen platform builds a web link with a thumbnail made from
        // the cover plus an overlay logo.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // No platform chosen: nothing is shared.
                        if(share_media == null){

                        }else {
                            // Fetches the decoded cover through Fresco's pipeline, with the board
                            // listener as the caller context; the subscriber stores any result in
                            // firstBitmap.
                            ImageRequest imageRequest = ImageRequestBuilder
                                    .newBuilderWithSource(Uri.parse(videoPageModule.getImgURL()))
                                    .setProgressiveRenderingEnabled(true)
                                    .build();

                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                            DataSource<CloseableReference<CloseableImage>> dataSource =
                                    imagePipeline.fetchDecodedImage(imageRequest, this);
                            //封面未取到时不用上次分享的图片
                            firstBitmap = null;

                            dataSource.subscribe(new BaseBitmapDataSubscriber() {

                                @Override
                                public void onNewResultImpl(Bitmap bitmap) {
                                    firstBitmap = bitmap;
                                }

                                @Override
                                public void onFailureImpl(DataSource dataSource) {

                                }
                            }, CallerThreadExecutor.getInstance());


                            // The bundled play-logo drawable is merged onto the cover by
                            // ImageHelper.mergeBitmap to form the thumbnail.
                            Bitmap secondBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_video_play_logo);

                            Bitmap resultBitmap = ImageHelper.mergeBitmap(firstBitmap, secondBitmap);

                            UMImage thumb =  new UMImage(activity, resultBitmap);

                            // The shared link is the post's share URL, whatever the platform.
                            UMWeb web = new UMWeb(videoPageModule.getShareURL());
                            web.setThumb(thumb);

                            // For WEIXIN_CIRCLE the post title, or a fixed fallback when it is
                            // empty, becomes the link title. Every other target gets a fixed
                            // title, with the post title or the same fallback as the description.
                            if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE){

                                if(videoPageModule.getTitle().equals("")){
                                    web.setTitle("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                                }else {
                                    web.setTitle(videoPageModule.getTitle());
                                }


                                new ShareAction(activity)
                                        .setPlatform(share_media)//传入平台
                                        .setCallback(new ShareListener(activity))//回调监听器
                                        .withMedia(web)
                                        .share();
                            }else {
                                web.setTitle("辣眼睛");
                                if(videoPageModule.getTitle().equals("")){
                                    web.setDescription("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                                }else {
                                    web.setDescription(videoPageModule.getTitle());
                                }

                                new ShareAction(activity)
                                        .setPlatform(share_media)//传入平台
                                        .setCallback(new ShareListener(activity))//回调监听器
                                        .withMedia(web)
                                        .share();
                            }

                        }
                    }
                };

                // The board lists four platforms; the listener above runs only once one of them is
                // tapped.
                new ShareAction(activity)
                        .setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(shareBoardlistener)
                        .open();

            }
        });

        // Plain counts from the model; the vote-state block below may override the good or bad
        // text.
        holder.goodCount.setText("" + videoPageModule.getGoodCount());
        holder.badCount.setText("" + videoPageModule.getBadCount());
        holder.commonCount.setText("" + videoPageModule.getCommentCount());
        holder.shareCount.setText("" + videoPageModule.getShareCount());

        // Restores the collect icon from the stored flag, so the row shows what the last collect
        // tap set.
        boolean isCollect = SharedPrefUtils.readBooleanFromSP(activity, "collectData", "" + videoPageModule.getDuanZiID(), false);

        if(isCollect){
            holder.collectImg.setImageResource(R.drawable.img_collect_true);
        }else {
            holder.collectImg.setImageResource(R.drawable.img_collect_btn);
        }

        // Restores this device's vote. Example: stored 1 with goodCount 10 shows 11 in the
        // highlight colour, greys the down-vote side and clears isTouch so no further vote is
        // accepted. With 0 both sides are grey and voting stays open.
        int readData = SharedPrefUtils.readIntFromSP(activity, "" + videoPageModule.getDuanZiID(), 0);
        if (readData != 0){
            switch (readData){
                case 1:
                    holder.isTouch = false;
                    holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                    holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                    holder.goodCount.setText("" + (videoPageModule.getGoodCount() + 1));
                    holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
                    holder.badCount.setTextColor(Color.parseColor("#666666"));
                    break;
                case 2:
                    holder.isTouch = false;
                    holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                    holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                    holder.badCount.setText("" + (videoPageModule.getBadCount() + 1));
                    holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
                    holder.goodCount.setTextColor(Color.parseColor("#666666"));
                    break;
            }
        }else{
            holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
            holder.goodCount.setTextColor(Color.parseColor("#666666"));
            holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
            holder.badCount.setTextColor(Color.parseColor("#666666"));
        }

        return v;
    }

    /**
     * Binds every row view into the holder, hides the control bar until tapped, and registers this
     * adapter on the row's surface.
     */
    private void findViewByID(ViewHolder holder, View v) {
        holder.userAvatar = (ImageView) v.findViewById(R.id.video_user_avatar);//头像
        holder.userName = (TextView) v.findViewById(R.id.video_user_name);//用户名
        holder.sendTime = (TextView) v.findViewById(R.id.video_send_time);//发帖时间
        holder.collectBtn = (LinearLayout) v.findViewById(R.id.video_collect_ll);
        holder.collectImg = (ImageView) v.findViewById(R.id.video_collect_iv);
        holder.textContent = (TextView) v.findViewById(R.id.video_text_content);
        holder.videoRL = (RelativeLayout) v.findViewById(R.id.item_video_rl);
        holder.videoCard = (LinearLayout) v.findViewById(R.id.video_card_ll);
        holder.draweeView = (SimpleDraweeView) v.findViewById(R.id.video_img);//视频图片封面
        holder.touchplayImg = (ImageView) v.findViewById(R.id.video_touchplay);

        //生成SurfaceView
        holder.surfaceView = (SurfaceView) v.findViewById(R.id.surface_view);
        holder.surfaceView.getHolder().addCallback(this);

        holder.video_skin = (RelativeLayout) v.findViewById(R.id.video_exo_skin);//触摸view，点击显示和隐藏控制栏
        holder.prompt = (TextView) v.findViewById(R.id.video_prompt); //提示信息
        holder.video_control = (RelativeLayout) v.findViewById(R.id.video_control);//视频控制栏
        holder.video_control.setVisibility(View.GONE);
        holder.playBtn = (ImageButton) v.findViewById(R.id.video_play_btn);//播放键
        holder.seekBar = (SeekBar) v.findViewById(R.id.video_seek_bar);//进度条
        holder.fullscreenBtn = (ImageButton) v.findViewById(R.id.video_fullscreen_btn);//全屏播放按钮

        holder.commentArea = (RelativeLayout) v.findViewById(R.id.comment_area);
        holder.commentUserAvatar = (ImageView) v.findViewById(R.id.commentuser_avatar);//评论用户头像
        holder.commentUserName = (TextView) v.findViewById(R.id.commentuser_name);//评论用户名称
        holder.commentContent = (TextView) v.findViewById(R.id.comment_content);//评论内容

        holder.goodCount = (TextView) v.findViewById(R.id.video_good_count);
        holder.badCount = (TextView) v.findViewById(R.id.video_bad_count);
        holder.commonCount = (TextView) v.findViewById(R.id.video_common_count);
        holder.shareCount = (TextView) v.findViewById(R.id.video_share_count);

        holder.goodLayout = (LinearLayout) v.findViewById(R.id.video_good_ll);
        holder.badLayout = (LinearLayout) v.findViewById(R.id.video_bad_ll);
        holder.commentLayout = (LinearLayout) v.findViewById(R.id.video_comment_ll);
        holder.shareLayout = (LinearLayout) v.findViewById(R.id.video_share_ll);

        holder.imgDing = (ImageView) v.findViewById(R.id.video_ding);
        holder.imgBad = (ImageView) v.findViewById(R.id.video_cai);
    }



    //SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    //DemoPlayer.Listener 视频状态监听器
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Uses the text from the last dot onward, e.g. ".../clip.m3u8" gives ".m3u8", which
     * ExoPlayer's Util maps to HLS, while ".mp4" falls to TYPE_OTHER. A URL with no dot makes
     * lastIndexOf return -1, and substring(-1) throws.
     */
    private static int inferContentType(Uri uri) {
        String uriText = uri.toString();
        String extension = uriText.substring(uriText.lastIndexOf("."));
        return Util.inferContentType(extension);
    }
    //******************************exoPlayer主要代码********************************

    private DemoPlayer.RendererBuilder getRendererBuilder(int contentType, Uri uri) {
        // User agent for every renderer builder, built from the app context and the fixed name
        // "MyExoPlayer".
        String userAgent = Util.getUserAgent(activity, "MyExoPlayer");
        DemoPlayer.RendererBuilder rendererBuilder;
        // Smooth Streaming and DASH builders get their DRM callbacks, HLS gets a plain builder,
        // and TYPE_OTHER uses the extractor builder, which takes the Uri itself rather than its
        // string. Any other type throws.
        switch (contentType) {
            case Util.TYPE_SS:
                rendererBuilder = new SmoothStreamingRendererBuilder(activity, userAgent, uri.toString(),
                        new SmoothStreamingTestMediaDrmCallback());
                break;
            case Util.TYPE_DASH:
                rendererBuilder = new DashRendererBuilder(activity, userAgent, uri.toString(),
                        new WidevineTestMediaDrmCallback(null, null));
                break;
            case Util.TYPE_HLS:
                rendererBuilder = new HlsRendererBuilder(activity, userAgent, uri.toString());
                break;
            case Util.TYPE_OTHER:
                rendererBuilder = new ExtractorRendererBuilder(activity, userAgent, uri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
        return rendererBuilder;
    }

    /**
     * One instance per row view. The click listeners and the progress thread share it, so its
     * fields are read from both the UI thread and background threads.
     */
    public class ViewHolder {
        private ImageView userAvatar;
        private TextView userName;
        private TextView sendTime;
        private LinearLayout collectBtn;
        private ImageView collectImg;
        private TextView textContent;
        private RelativeLayout videoRL;
        private LinearLayout videoCard;
        private SimpleDraweeView draweeView;//视频控件
        private ImageView touchplayImg;//触摸播放按钮
        private RelativeLayout video_skin;//触摸view，点击显示和隐藏控制栏
        private SurfaceView surfaceView;
        /**
         * volatile because the UI thread nulls it on release while the progress thread polls it.
         */
        private volatile DemoPlayer player;//播放器
        private int contentType;
        /**
         * Start point for seekTo when a player is built; every release resets it to 0.
         */
        private long playerPosition;//播放器位置
        private TextView prompt; //提示信息
        private RelativeLayout video_control;//视频控制栏
        private ImageButton playBtn;//播放键
        private SeekBar seekBar;//进度条
        private ImageButton fullscreenBtn;//全屏播放按钮

        private RelativeLayout commentArea;
        private ImageView commentUserAvatar;//评论用户头像
        private TextView commentUserName;//评论用户名称
        private TextView commentContent;//评论内容

        private TextView goodCount;
        private TextView badCount;
        private TextView commonCount;
        private TextView shareCount;

        private LinearLayout goodLayout;
        private LinearLayout badLayout;
        private LinearLayout commentLayout;
        private LinearLayout shareLayout;

        private ImageView imgDing;
        private ImageView imgBad;

        /**
         * True until a vote is cast in this row or restored from preferences; both vote handlers
         * check it.
         */
        private boolean isTouch = true;
    }

    /**
     * Callback for the vote requests; it only forwards the result and request id to the base
     * StringCallBack.
     */
    public class Evaluation extends StringCallBack<EvaluationRequest> {

        @Override
        public void onResponse(EvaluationRequest result, int id) {
            super.onResponse(result, id);

        }
    }
}
