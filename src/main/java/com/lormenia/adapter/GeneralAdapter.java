/*
 * Binds a list of GeneralModule posts to list rows in three layouts chosen by category: plain
 * rows, image rows (category 21) shown with Fresco and a progress ring, and video rows (category
 * 22) played inline by a per-row DemoPlayer. getView inflates or recycles a row, caches its views
 * in a ViewHolder, fills the shared header, counts and hot comment, and wires listeners for
 * voting, collecting, sharing and opening detail screens. Votes and collect flags live in
 * SharedPreferences keyed by post id, so a rebound row restores its state from there. Network
 * replies arrive on background threads and reach the UI through the handler. Each holder keeps its
 * own player, and a polling thread per player moves the seek bar and releases the player once its
 * row scrolls out of view.
 */
package com.lormenia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.jpeng.progress.CircleProgress;
import com.lormenia.R;
import com.lormenia.activity.CheckImageActivity;
import com.lormenia.activity.ImageDetailsActivity;
import com.lormenia.activity.PassageDetailsActivity;
import com.lormenia.activity.VideoDetailsActivity;
import com.lormenia.net.EvaluationRequest;
import com.lormenia.net.base.StringCallBack;
import com.lormenia.net.bean.GeneralModule;
import com.lormenia.util.EncryptionAES;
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
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SurfaceHolder.Callback and DemoPlayer.Listener methods implemented here have empty bodies;
 * each row's player reports to its own anonymous listener created in getView instead.
 */
public class GeneralAdapter extends BaseAdapter
        implements SurfaceHolder.Callback,
        DemoPlayer.Listener{
    /**
     * Held by reference as passed to setList and null until then. The collect reply removes items
     * from this same list, so the caller's list shrinks too.
     */
    private List<GeneralModule> list;
    private Activity activity;
    private DisplayImageOptions options;
    /**
     * ImageLoader is a process-wide singleton, and the library needs it initialised with a
     * configuration before displayImage is called from getView.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Screen size in pixels as passed in. Height caps tall images and width sizes video rows.
     */
    private int screenWidth,screenHeight;

    /**
     * Shared by every row, not kept per holder. It is set true just before a new player is
     * prepared and cleared right after, and again whenever a player goes idle or ends.
     */
    public boolean playerNeedsPrepare = false;

    /**
     * Each share click builds a fresh dialog into this one field, and shareListener shows and
     * closes whichever dialog was stored last.
     */
    private ProgressDialog dialog;

    /**
     * Both screen sizes must be real pixel sizes, since getView divides and multiplies by them to
     * size images and video frames.
     */
    public GeneralAdapter(Activity act,int screenW,int screenH){
        activity = act;
        screenWidth = screenW;
        screenHeight = screenH;
        // One option set is built once and reused for every user avatar and hot-comment avatar, so
        // all rows share the same placeholder, rounding and caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default_avatar) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.img_default_avatar)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_default_avatar)  //设置图片加载/解码过程中错误时候显示的图片
                .displayer(new RoundedBitmapDisplayer(90))  //显示圆形图片
                .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)  //设置下载的图片是否缓存在SD卡中
                .build();  //创建配置过得DisplayImageOption对象

    }
    public List<GeneralModule> getList() {
        return list;
    }

    /**
     * The list is swapped in without copying, and the redraw makes getCount and getView read the
     * new list at once.
     */
    public void setList(List<GeneralModule> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be attached before any data arrives.
        return list == null? 0: list.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType can return, 0, 1 and 2; a larger return
        // value there would break view recycling.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Needs a non-null list, which holds whenever position comes from the ListView, because
        // getCount is 0 until a list is set.
        int categoryId = list.get(position).getCategoryId();
        // For example, category 21 gives type 1, 22 gives type 2, and 20 or any other value gives
        // type 0. Since recycling stays within a type, a holder's categoryID stays valid for every
        // later item bound to it.
        return categoryId == 21 ? 1 : categoryId == 22 ? 2 : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position comes from the ListView and is within getCount, so no bounds check is
        // needed.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable when items are removed, as the
        // collect reply does.
        return position;
    }
    /**
     * This runs on the main thread. It refreshes the list and then, unless the activity is
     * finishing, shows a dialog for message codes 1 to 4: 1 means collected, 2 means removed, 3
     * means a server error carried in the "err" string, and 4 means login is required. Image type
     * 2 marks success, and 1 marks a failure or prompt. Any other code shows the dialog with a
     * null message and image type 0.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
            String message = null;
            int imageType = 0;
            if(msg.what == 1) {
                message = "收藏成功";
                imageType = 2;
            }else if(msg.what == 2){
                message = "取消成功";
                imageType = 2;
            }else if(msg.what == 3){
                String err = msg.getData().getString("err");
                message = "服务器返回错误:" + err;
                imageType = 1;
            }else if(msg.what == 4){
                message = "亲，请先登录哦～";
                imageType = 1;
            }

            // This check comes after the redraw, so the list refreshes even when no dialog is
            // shown on an activity that is closing.
            if (activity.isFinishing()) return;
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setImage(imageType);//图片类型
            builder.setMessage(message);//提示文本
            builder.create().show();
        };
    };
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The item is final so the click listeners created below capture the post this row is
        // bound to at this moment.
        final GeneralModule general = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent the layout's root layout parameters are ignored, and the ListView
            // assigns its own when it adds the row.
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_of_general_item,null);
            // The category is captured when a row is first inflated; rows are recycled only within
            // their view type, which is the category.
            holder.categoryID = general.getCategoryId();

            // Views that every category shares are looked up first; the image or video lookups
            // follow only for their category, so in other rows those holder fields stay null.
            generalFindViewByID(holder,convertView);

            if(holder.categoryID == 21){
                imgFindViewByID(holder,convertView);
            }
            if(holder.categoryID == 22){
                videoFindViewByID(holder,convertView);

                // The video block starts hidden in the layout and is shown once when a video row
                // is inflated; recycling within the video type keeps it visible.
                holder.videoLayout.setVisibility(View.VISIBLE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar URL must not be null, as trim is called on it before loading.
        imageLoader.displayImage(general.getUserAvatar().trim(), holder.userAvatar, options);
        holder.userName.setText(general.getUserName());
        holder.sendTime.setText(general.getSendTime());
        // An empty title hides the text row entirely instead of leaving a blank line, and the else
        // branch restores this for recycled rows.
        if(!general.getTitle().equals("")){
            holder.textContent.setVisibility(View.VISIBLE);
            holder.textContent.setText(general.getTitle());
        }else{
            holder.textContent.setVisibility(View.GONE);
        }

        /**
         * 搞笑图片初始化
         */
        if(holder.categoryID == 21) {
            // The file name is split on dots, and the last piece is taken as the image type. For
            // example, "a.b.gif" gives "gif"; a name without a dot gives the whole name.
            String[] imgName = general.getImgName().split("\\.");
            // Only an exact, case-sensitive "gif" suffix shows the gif badge, so "a.GIF" would
            // not.
            if(imgName[imgName.length - 1].equals("gif")){
                holder.gifFlag.setVisibility(View.VISIBLE);
            }else{
                holder.gifFlag.setVisibility(View.GONE);
            }


            // A new progress ring is built on every bind and drawn onto the Fresco view while the
            // image loads, replacing any ring from the row's previous item.
            CircleProgress progress1 = new CircleProgress.Builder()
                    //设置进度条字体颜色
                    .setTextColor(Color.parseColor("#AAAAAA"))
                    //设置进度条字体大小
                    .setTextSize(40)
                    //设置进度条圆圈宽度
                    .setCircleWidth(15)
                    //设置进度条的半径大小
                    .setCircleRadius(70)
                    //设置进度条圆圈的颜色
                    .setProgressColor(Color.parseColor("#CCCCCC"))
                    .build();
            progress1.injectFresco(holder.funnyImg);

            // Auto-play starts animated images such as gifs as soon as they are decoded.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(general.getImgURL().trim()))
                    .setAutoPlayAnimations(true)
                    .build();
            // Images taller than 35 percent of the screen are capped at 32 percent and fill the
            // width. For example, with a 2000-pixel screen, a 900-pixel image exceeds 700 and is
            // shown 640 high, and the long-image marker is shown unless it is a gif.
            if(general.getImgHight() > screenHeight * 0.30 && general.getImgHight() >screenHeight * 0.35){
                ViewGroup.LayoutParams params = holder.funnyImg.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) (screenHeight*0.32);
                holder.funnyImg.setLayoutParams(params);
                if(imgName[imgName.length - 1].equals("gif")){
                    holder.checkChangtu.setVisibility(View.GONE);
                }else{
                    holder.checkChangtu.setVisibility(View.VISIBLE);
                }
            }else{
                // A recycled row may still carry the capped height of a long image.
                ViewGroup.LayoutParams params = holder.funnyImg.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.funnyImg.setLayoutParams(params);
                holder.checkChangtu.setVisibility(View.GONE);
            }
            // The ratio is width over height in floating point; for example, a 600 by 900 image
            // gives about 0.667, so the view is one and a half times as tall as it is wide.
            holder.funnyImg.setAspectRatio((float) (general.getImgWidth()*1.0)/general.getImgHight());
            holder.funnyImg.setController(controller);
            // 每一项单独保存自己的图片类型
            final String imgType = imgName[imgName.length - 1];
            // A tap on the image opens the full viewer, passing the URL, gif flag, post id, the
            // same width-to-height ratio used here, and share data in one bundle.
            holder.funnyImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,CheckImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ImgURL",general.getImgURL().trim());
                    if(imgType.equals("gif")){
                        bundle.putBoolean("isGIF",true);
                    }else {
                        bundle.putBoolean("isGIF",false);
                    }
                    bundle.putInt("DuanZiID",general.getDuanZiID());
                    bundle.putFloat("ImgRatio",(float) (general.getImgWidth()*1.0)/general.getImgHight());
                    bundle.putString("shareURL",general.getShareURL());
                    bundle.putString("imgTitle",general.getTitle());
                    intent.putExtras(bundle);

                    activity.startActivity(intent);
                }
            });
        }
        /**
         * 视频列表初始化
         */
        if(holder.categoryID == 22){
            // The video row first shows a still thumbnail from the image URL; the SurfaceView
            // behind it plays only after the thumbnail is tapped.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(general.getImgURL().trim()))
                    .setAutoPlayAnimations(true)
                    .build();
            // Width over height of the video; for example, 1280 by 720 gives about 1.778.
            float ratio = (float) (general.getVideoWidth()*1.0)/general.getVideoHight();
            holder.videoImg.setController(controller);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.videoSkin.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The frame fills the width less 40 pixels and keeps the video's shape. With a
            // 1080-pixel screen and a ratio of 1.778 it is 1040 / 1.778, about 585 pixels high.
            params.height = (int) ((screenWidth-40)/ratio);
            holder.videoSkin.setLayoutParams(params);

            holder.videoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the screen on while a video plays. The flag is cleared again only when
                    // the polling thread releases a player that has left the screen or whose
                    // activity is finishing.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    holder.touchPlayImg.setVisibility(View.GONE);
                    holder.videoImg.setVisibility(View.GONE);

                    // The content type is worked out from the URL's suffix and stored in the
                    // holder before a player is built from it.
                    holder.contentType = inferContentType(Uri.parse(general.getVideoURL()));

                    // A new player is built only when the holder has none; a second tap on a row
                    // that is already playing just brings the existing player back to the
                    // foreground.
                    if (holder.player == null) {
                        holder.player = new DemoPlayer(getRendererBuilder(holder.contentType, Uri.parse(general.getVideoURL())));

                        if(holder.player.getPlayWhenReady()){
                            holder.videoPlayBtn.setBackground(activity.getResources()
                                    .getDrawable(R.drawable.img_play_video));
                            holder.player.setPlayWhenReady(false);
                        }else{
                            holder.videoPlayBtn.setBackground(activity.getResources()
                                    .getDrawable(R.drawable.img_pause_video));
                            holder.player.setPlayWhenReady(true);
                        }

                        // Add a listener
                        holder.player.addListener(new DemoPlayer.Listener() {
                            // The position thread is started once per player, at its first READY.
                            boolean first = true;
                            @Override
                            public void onStateChanged(boolean playWhenReady, int playbackState) {
                                switch (playbackState) {
                                    case ExoPlayer.STATE_IDLE:
                                        // The resume position is reset before release, so the next
                                        // player starts from the beginning.
                                        holder.playerPosition = 0;
                                        holder.player.release();
                                        holder.player = null;
                                        holder.touchPlayImg.setVisibility(View.VISIBLE);
                                        holder.videoImg.setVisibility(View.VISIBLE);
                                        playerNeedsPrepare = false;

                                        break;
                                    case ExoPlayer.STATE_BUFFERING:
                                        break;
                                    case ExoPlayer.STATE_READY:
                                        // The loading prompt is hidden at every READY, including
                                        // after a seek rebuffers.
                                        holder.prompt.setVisibility(View.GONE);
                                        if(first){
                                            first = false;
                                            // The duration in milliseconds is cast to int for the
                                            // seek bar maximum, and the same value bounds the
                                            // polling loop below.
                                            int duration = (int) holder.player.getDuration();
                                            holder.videoSeekBar.setMax(duration);
                                            // The player is captured so the polling thread can
                                            // tell by identity whether the holder still owns it;
                                            // after a release sets the holder's player to null,
                                            // the loop ends.
                                            final DemoPlayer p = holder.player;
                                            // A background thread polls the position once per
                                            // second. It stops when the holder no longer has this
                                            // player or the position passes the duration.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The loop runs while this player is the holder's
                                                    // current one and has not passed the duration,
                                                    // waking once a second.
                                                    while (holder.player == p && p.getCurrentPosition() <= duration) {
                                                        if (p.getPlayWhenReady()) {
                                                            // The seek bar moves only while playback is meant to
                                                            // run, so a paused video keeps its position on the
                                                            // bar.
                                                            holder.videoSeekBar.setProgress((int) p.getCurrentPosition());
                                                        }
                                                        // The visibility check runs on the UI thread because
                                                        // it reads the ListView's visible range and changes
                                                        // views.
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // A row scrolled out of the list, or a screen
                                                                // being left, releases its player, as the
                                                                // video page does.
                                                                if (holder.player == p && (activity.isFinishing()
                                                                        || position < ((AbsListView) parent).getFirstVisiblePosition()
                                                                        || position > ((AbsListView) parent).getLastVisiblePosition())) {
                                                                    holder.playerPosition = 0;
                                                                    p.release();
                                                                    holder.player = null;
                                                                    holder.touchPlayImg.setVisibility(View.VISIBLE);
                                                                    holder.videoImg.setVisibility(View.VISIBLE);
                                                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                                }
                                                            }
                                                        });
                                                        // An interrupted sleep is only logged, and the loop
                                                        // continues on its next check.
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }).start();
                                        }


                                        break;
                                    case ExoPlayer.STATE_ENDED:
                                        // Same cleanup as IDLE: a finished video resets to its
                                        // thumbnail and the next tap builds a new player from
                                        // position 0.
                                        holder.playerPosition = 0;
                                        holder.player.release();
                                        holder.player = null;
                                        holder.touchPlayImg.setVisibility(View.VISIBLE);
                                        holder.videoImg.setVisibility(View.VISIBLE);
                                        playerNeedsPrepare = false;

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

                        // The seek comes before prepare so the player starts from playerPosition,
                        // which release always sets back to 0.
                        holder.player.seekTo(holder.playerPosition);
                        playerNeedsPrepare = true;
                        if (playerNeedsPrepare) {
                            // Prepare must run before the surface is set and playback is
                            // requested; the flag is cleared at once, so other rows see false
                            // afterwards.
                            holder.player.prepare();
                            playerNeedsPrepare = false;
                        }
                        // The surface comes from this row's SurfaceView, so each row's video draws
                        // only into its own frame.
                        holder.player.setSurface(holder.surfaceView.getHolder().getSurface());
                        // Playback is requested last, after the listener, seek, prepare and
                        // surface are all in place.
                        holder.player.setPlayWhenReady(true);

                    }else{
                        // With a live player the tap only marks it as foreground; it does not
                        // restart or reposition it.
                        holder.player.setBackgrounded(false);
                    }
                }
            });

            holder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the thumbnail has started playback there is no player to toggle.
                    if (holder.player == null) return;
                    // The button shows the action a tap would take next: pausing sets the play
                    // icon, and resuming sets the pause icon.
                    if(holder.player.getPlayWhenReady()){
                        holder.videoPlayBtn.setBackground(activity.getResources()
                                .getDrawable(R.drawable.img_play_video));
                        holder.player.setPlayWhenReady(false);
                    }else{
                        holder.videoPlayBtn.setBackground(activity.getResources()
                                .getDrawable(R.drawable.img_pause_video));
                        holder.player.setPlayWhenReady(true);
                    }
                }
            });

            // Only the release of a drag seeks the player, so moving the thumb does not seek on
            // every step; with no player the release is ignored.
            holder.videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (holder.player == null) return;
                    // Progress is in milliseconds, the same scale the polling thread and setMax
                    // use.
                    holder.player.seekTo(seekBar.getProgress());
                }
            });

            // A tap on the video frame toggles the control bar between shown and hidden.
            holder.videoSkin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int visibility = View.GONE;
                    if(holder.videoControl.getVisibility() == View.GONE){
                        visibility = View.VISIBLE;
                    }
                        holder.videoControl.setVisibility(visibility);

                    if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    }
                }
            });
        }

        // Counts are converted to strings first, since setText with a bare int would be read as a
        // resource id.
        holder.goodCount.setText(general.getGoodCount() + "");
        holder.badCount.setText(general.getBadCount() + "");
        holder.commonCount.setText(general.getCommentCount() + "");
        holder.shareCount.setText(general.getShareCount() + "");

        // This button only removes a collection: the icon and the stored flag are cleared at once,
        // before the server replies, and the list entry is dropped once the server answers "200".
        holder.collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.collectImg.setImageResource(R.drawable.img_collect_btn);
                // Deleting the entry under the post id makes later binds read false from
                // collectData and show the empty icon.
                SharedPrefUtils.deleteDataToSP(activity,"collectData",general.getDuanZiID() + "");

                // The request is built on a new thread because it reads SharedPreferences and
                // encrypts the sign before the asynchronous call.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // With no stored user id, 0 is sent as the user id.
                        int userID = SharedPrefUtils.readIntFromSP(activity,"UserData","UserId",0);
                        String thirdID = SharedPrefUtils.readStringFromSP(activity,"UserData","userThirID");
                        // The timestamp has minute precision, 12 digits for year, month, day, hour
                        // and minute; the same string is sent as time and, encrypted, as sign.
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");//设置日期格式
                        final String time = df.format(new Date());
                        String encryptTime = null;
                        try {
                            // If encryption throws, the error is only logged and sign stays null.
                            encryptTime = EncryptionAES.Encrypt(time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A new OkHttpClient is created for each click, so no connection pool is
                        // shared between requests.
                        OkHttpClient mOkHttpClient = new OkHttpClient();
                        //创建一个请求对象
                        FormBody formBody = new FormBody.Builder()
                                .add("userid", userID+"")
                                .add("newsid",general.getDuanZiID() + "")
                                .add("categoryid",general.getCategoryId() + "")
                                .add("time", time)
                                .add("thirdid", thirdID)
                                .add("sign",encryptTime)
                                .build();
                        // The form is posted to the collection-removal endpoint with the post id
                        // and category of this row.
                        Request request = new Request.Builder().url("https://api.jokebox.example/appcomment/deljokecollect").post
                                (formBody).build();
                        //发送请求获取响应
                        mOkHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                //获得返回体
                                String body = response.body().string();
                                Log.i("ImagePageAdapter", "return:"+body);
                                // Only a body of exactly "200" counts as success; any other reply
                                // is logged and shows nothing.
                                if(body.equals("200")){
                                    if("DEL".equals("ADD")){
                                        Log.i("ImagePageAdapter", "ADD");
                                        Message msg = new Message();
                                        msg.what = 1;
                                        handler.sendMessage(msg);
                                    }else{
                                        // The item itself is removed, on the main thread, before
                                        // the handler redraws the list with notifyDataSetChanged.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                list.remove(general);
                                            }
                                        });
                                        Message msg = new Message();
                                        msg.what = 2;
                                        handler.sendMessage(msg);
                                    }
                                }

                            }
                        });

                    }
                }).start();
            }
        });


        /*判断是不是最热评论 if==null则不是最热评论*/
        if(general.getCommentContent() != null){
            // A hot comment exists only when its content is non-null; its avatar URL must then be
            // non-null too, as trim is called on it.
            imageLoader.displayImage(general.getCommentUserlogo().trim(),
                    holder.commentUserAvatar, options);
            holder.commentUserName.setText(general.getCommentUsername());
            holder.commentContent.setText(general.getCommentContent());
            // The area is shown or hidden on every bind, so a recycled row never keeps the
            // previous item's comment.
            holder.commentArea.setVisibility(View.VISIBLE);
        }else {
            holder.commentArea.setVisibility(View.GONE);
        }


        holder.goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTouch blocks repeated votes from this row. It is cleared after the first vote
                // and when a stored vote is found during binding, and set again when none is.
                if(holder.isTouch){
                    // The vote is stored under the post id as the key: 0 for none, 1 for up and 2
                    // for down.
                    int spData = SharedPrefUtils.readIntFromSP(activity,"" + general.getDuanZiID(),0);
                    // The vote goes through only when no up or down vote is stored, so a post
                    // voted once stays voted after the row is rebound.
                    if(spData == 0 || (spData != 1 && spData != 2)){
                        // The vote is saved before the request, so a later bind restores the
                        // highlighted icon whether or not the request succeeds.
                        SharedPrefUtils.writeIntToSP(activity,"" + general.getDuanZiID(),1);
                        holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                        holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                        holder.isTouch = false;
                        // The request is sent without waiting for an answer; Evaluation only hands
                        // the reply to its base class.
                        OkHttpUtils
                                .post()
                                .url("http://api.jokebox.example/duanzi/updatedata?type=digg&id=" +
                                        general.getDuanZiID())
                                .addParams("","")
                                .id(100)
                                .build()
                                .execute(new GeneralAdapter.Evaluation());
                        // The shown count is the model's count plus one, as the rebinding code
                        // does, since the model is not changed.
                        holder.goodCount.setText("" + (general.getGoodCount() + 1));
                    }


                }
            }
        });

        // Mirrors the up-vote handler with stored value 2, the down-vote icon and the bad count.
        holder.badLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.isTouch) {
                    int spData = SharedPrefUtils.readIntFromSP(activity,"" + general.getDuanZiID(),0);
                    if(spData == 0 || (spData != 1 && spData != 2)){
                        // Value 2 marks a down vote, which the rebinding code reads to highlight
                        // the down icon and raise the bad count by one.
                        SharedPrefUtils.writeIntToSP(activity,"" + general.getDuanZiID(),2);
                        holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                        holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                        holder.isTouch = false;
                        OkHttpUtils
                                .post()
                                .url("http://api.jokebox.example/duanzi/updatedata?type=bury&id=" +
                                        general.getDuanZiID())
                                .addParams("","")
                                .id(100)
                                .build()
                                .execute(new GeneralAdapter.Evaluation());
                        // The displayed bad count rises by one locally, matching what a rebind
                        // shows for stored value 2.
                        holder.badCount.setText("" + (general.getBadCount() + 1));
                    }
                }
            }
        });

        // A tap anywhere on the card opens the detail screen for the row's category, passing only
        // the post id.
        holder.generalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Category 20 and any unknown category open the same screen as the default.
                switch (holder.categoryID){
                    case 20: intent = new Intent(activity,PassageDetailsActivity.class);
                            break;
                    case 21: intent = new Intent(activity,ImageDetailsActivity.class);
                            break;
                    case 22: intent = new Intent(activity,VideoDetailsActivity.class);
                            break;
                    default:intent = new Intent(activity,PassageDetailsActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID",general.getDuanZiID());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // The hot-comment area opens the same detail screen as the card, chosen by the same
        // category switch.
        holder.commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                switch (holder.categoryID){
                    case 20: intent = new Intent(activity,PassageDetailsActivity.class);
                        break;
                    case 21: intent = new Intent(activity,ImageDetailsActivity.class);
                        break;
                    case 22: intent = new Intent(activity,VideoDetailsActivity.class);
                        break;
                    default:intent = new Intent(activity,PassageDetailsActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID",general.getDuanZiID());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // The comment button opens the same detail screen, with the same post id bundle.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                switch (holder.categoryID){
                    case 20: intent = new Intent(activity,PassageDetailsActivity.class);
                        break;
                    case 21: intent = new Intent(activity,ImageDetailsActivity.class);
                        break;
                    case 22: intent = new Intent(activity,VideoDetailsActivity.class);
                        break;
                    default:intent = new Intent(activity,PassageDetailsActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID",general.getDuanZiID());
                intent.putExtras(bundle);

                activity.startActivity(intent);
            }
        });

        // Sharing sends a web link made from the post's share URL and title to four platforms;
        // shareListener reports the outcome with a toast.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created before the share panel opens so shareListener has one to
                // show when sharing starts.
                dialog = new ProgressDialog(activity);
                UMWeb web = new UMWeb(general.getShareURL());
                web.setTitle(general.getTitle());
                new ShareAction(activity).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.SINA)
                        .setCallback(shareListener).open();
            }
        });

        // A stored true under the post id in collectData marks it as collected; a missing entry
        // reads as false.
        if(SharedPrefUtils.
                readBooleanFromSP(activity,"collectData",general.getDuanZiID() + "",false)){
            holder.collectImg.setImageResource(R.drawable.img_collect_true);
        }else{
            holder.collectImg.setImageResource(R.drawable.img_collect_btn);
        }

        // The stored vote decides both icons, text colours and counts, and whether the vote
        // buttons still accept taps.
        int readData = SharedPrefUtils.readIntFromSP(activity,"" + general.getDuanZiID(),0);
        if(readData != 0){
            switch (readData){
                case 1:{
                    // Value 1 locks voting, highlights the up icon with the count shown one
                    // higher, and resets the down side, which a recycled row may carry.
                    holder.isTouch = false;
                    holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                    holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                    holder.goodCount.setText("" + (general.getGoodCount() + 1));

                    holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
                    holder.badCount.setTextColor(Color.parseColor("#666666"));
                    break;
                }

                case 2:{
                    // Value 2 does the same for the down side and resets the up side.
                    holder.isTouch = false;
                    holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                    holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                    holder.badCount.setText("" + (general.getBadCount() + 1));

                    holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
                    holder.goodCount.setTextColor(Color.parseColor("#666666"));
                    break;
                }

            }
        }else{
            // No stored vote makes the row votable again and resets both icons and colours,
            // undoing whatever the recycled row last showed.
            holder.isTouch = true;
            holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
            holder.goodCount.setTextColor(Color.parseColor("#666666"));

            holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
            holder.badCount.setTextColor(Color.parseColor("#666666"));

        }

        return convertView;
    }
    /**
     * The callback for the up and down vote requests; it adds nothing to its base class's handling
     * of the reply.
     */
    public class Evaluation extends StringCallBack<EvaluationRequest> {

        @Override
        public void onResponse(EvaluationRequest result, int i) {
            super.onResponse(result, i);

        }
    }

    //友盟分享
    //创建回调监听
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The library's safe helper shows the dialog; the three callbacks below each close it
            // again.
            SocializeUtils.safeShowDialog(dialog);
        }
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(activity,"分享成功", Toast.LENGTH_LONG).show();
            SocializeUtils.safeCloseDialog(dialog);
        }
        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            // The error's message is appended to the toast text, so a null message shows as the
            // text "null".
            Toast.makeText(activity,"分享失败"+t.getMessage(),Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(activity,"分享取消",Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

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
     * Looks up the views that every category has, so the header, counts, comment area and actions
     * can be bound for any row.
     */
    private void generalFindViewByID(ViewHolder holder,View convertView){
        holder.userAvatar = (ImageView) convertView.findViewById(R.id.general_user_avatar);
        holder.collectBtn = (LinearLayout) convertView.findViewById(R.id.general_collect_btn);
        holder.collectImg = (ImageView) convertView.findViewById(R.id.general_collect_iv);
        holder.userName = (TextView) convertView.findViewById(R.id.general_user_name);
        holder.sendTime = (TextView) convertView.findViewById(R.id.general_send_time);

        holder.textLayout = (LinearLayout) convertView.findViewById(R.id.general_text_ll);
        holder.textContent = (TextView) convertView.findViewById(R.id.general_text_content);

        holder.commentArea = (RelativeLayout) convertView.findViewById(R.id.comment_area);
        holder.commentUserAvatar = (ImageView) convertView.findViewById(R.id.commentuser_avatar);
        holder.commentUserName = (TextView) convertView.findViewById(R.id.commentuser_name);
        holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);

        holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.general_good_ll);
        holder.badLayout = (LinearLayout) convertView.findViewById(R.id.general_bad_ll);
        holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.general_comment_ll);
        holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.general_share_ll);

        holder.imgDing = (ImageView) convertView.findViewById(R.id.general_ding);
        holder.imgBad = (ImageView) convertView.findViewById(R.id.general_cai);

        holder.goodCount = (TextView) convertView.findViewById(R.id.general_good_count);
        holder.badCount = (TextView) convertView.findViewById(R.id.general_bad_count);
        holder.commonCount = (TextView) convertView.findViewById(R.id.general_common_count);
        holder.shareCount = (TextView) convertView.findViewById(R.id.general_share_count);

        holder.generalCard = (LinearLayout) convertView.findViewById(R.id.general_card);
    }
    /**
     * Needed only for image rows; in other rows these holder fields stay null and are read only
     * under the category 21 check.
     */
    private void imgFindViewByID(ViewHolder holder,View convertView){
        holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.general_image_ll);
        holder.funnyImg = (SimpleDraweeView) convertView.findViewById(R.id.general_funny_img);
        holder.gifFlag = (ImageView) convertView.findViewById(R.id.general_gif_flag);
        holder.checkChangtu = (ImageView) convertView.findViewById(R.id.general_check_changtu);
    }
    /**
     * Needed only for video rows; the same rule holds under the category 22 check.
     */
    private void videoFindViewByID(ViewHolder holder,View convertView){
        holder.videoLayout = (LinearLayout) convertView.findViewById(R.id.general_video_ll);
        holder.videoSkin = (RelativeLayout) convertView.findViewById(R.id.general_video_skin);
        holder.videoFrame = (AspectRatioFrameLayout) convertView.findViewById(R.id.general_video_frame);
        holder.surfaceView = (SurfaceView) convertView.findViewById(R.id.general_surface_view);
        holder.prompt = (TextView)convertView.findViewById(R.id.general_video_prompt);
        holder.videoControl = (RelativeLayout) convertView.findViewById(R.id.general_video_control);
        holder.videoPlayBtn = (ImageButton) convertView.findViewById(R.id.general_video_playbtn);
        holder.videoSeekBar = (SeekBar) convertView.findViewById(R.id.general_video_seekbar);
        holder.videoImg = (SimpleDraweeView) convertView.findViewById(R.id.general_video_img);
        holder.touchPlayImg = (ImageView) convertView.findViewById(R.id.general_videoplay_img);

    }

    /**
     * Passes everything from the last dot onward to ExoPlayer's Util. For example, ".../clip.m3u8"
     * gives ".m3u8", which is typed as HLS; unrecognised suffixes such as ".mp4" become
     * TYPE_OTHER. The URL must contain a dot, or substring throws.
     */
    private static int inferContentType(Uri uri) {
        String uriText = uri.toString();
        String extension = uriText.substring(uriText.lastIndexOf("."));
        return Util.inferContentType(extension);
    }
    /**
     * Picks the renderer builder for the content type: DASH and SmoothStreaming get DRM callbacks,
     * HLS uses its own builder, and TYPE_OTHER uses the extractor builder that plays plain files.
     */
    private DemoPlayer.RendererBuilder getRendererBuilder(int contentType, Uri contentUri) {
        String userAgent = Util.getUserAgent(activity, "MyExoPlayer");
        switch (contentType) {
            case Util.TYPE_DASH:
                return new DashRendererBuilder(activity, userAgent, contentUri.toString(),
                        new WidevineTestMediaDrmCallback(null, null));
            case Util.TYPE_SS:
                return new SmoothStreamingRendererBuilder(activity, userAgent, contentUri.toString(),
                        new SmoothStreamingTestMediaDrmCallback());
            case Util.TYPE_HLS:
                return new HlsRendererBuilder(activity, userAgent, contentUri.toString());
            case Util.TYPE_OTHER:
                return new ExtractorRendererBuilder(activity, userAgent, contentUri);
            default:
                // Any type other than these four ends the tap with an exception instead of
                // building a player.
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }
    /**
     * Per-row state lives here, including the player and resume position, so playback follows the
     * recycled row view and not the list position.
     */
    public class ViewHolder{
        /**
         * Set once when the row is inflated; recycling within the same view type keeps it matching
         * every item later bound to the row.
         */
        private int categoryID;

        private TextView sendTime,badCount,goodCount,commonCount,shareCount;
        private TextView userName;
        private int contentType;
        private ImageView userAvatar,imgDing,imgBad,gifFlag,checkChangtu;
        private TextView textContent;
        RelativeLayout commentArea;
        ImageView commentUserAvatar;
        TextView commentUserName;
        TextView commentContent;
        private LinearLayout collectBtn;
        private LinearLayout textLayout, imageLayout, videoLayout;
        private LinearLayout goodLayout, badLayout, commentLayout, shareLayout;
        private LinearLayout generalCard;

        private ImageView collectImg;

        private SimpleDraweeView funnyImg;
        private AspectRatioFrameLayout videoFrame;
        private SurfaceView surfaceView;
        private TextView prompt;
        private RelativeLayout videoControl,videoSkin;
        private ImageButton videoPlayBtn,fullscreenBtn;
        private SeekBar videoSeekBar;
        /**
         * This is the position to resume from when a new player is built. Every release resets it
         * to 0.
         */
        public long playerPosition;
        /**
         * Volatile because the polling thread reads it while the UI thread and player callbacks
         * set it to a new player or null; the loop ends when it no longer matches its captured
         * player.
         */
        public volatile DemoPlayer player;

        public SimpleDraweeView videoImg;
        private ImageView touchPlayImg;
        /**
         * True lets one vote through from this row; after a vote, or a stored vote found during
         * binding, it is false until binding finds no vote.
         */
        private boolean isTouch = true;

       }
}
