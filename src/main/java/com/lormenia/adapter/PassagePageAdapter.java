/*
 * Binds a list of GeneralModule text posts into list rows, each showing the author, send time,
 * text, an optional top comment, four counters and buttons to collect, vote up or down, share and
 * open the details screen. Collect state is kept per post ID as a boolean in the "collectData"
 * preferences, and vote state as an int preference keyed by the post ID (0 none, 1 up, 2 down).
 * getView reads both each time a row binds; click handlers write them before any request is sent.
 * Collect requests run through OkHttp and report back through the handler, which shows a
 * CustomDialog. Votes go through OkHttpUtils with the Evaluation callback.
 */
package com.lormenia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.activity.PassageDetailsActivity;
import com.lormenia.net.EvaluationRequest;
import com.lormenia.net.base.StringCallBack;
import com.lormenia.net.bean.GeneralModule;
import com.lormenia.util.EncryptionAES;
import com.lormenia.util.ShareListener;
import com.lormenia.util.SharedPrefUtils;
import com.lormenia.widget.CustomDialog;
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
import okhttp3.Response;

/**
 * 段子
 */
public class PassagePageAdapter extends BaseAdapter {
    /**
     * Backing data, null until setList is called. getCount treats null as empty, but getItem and
     * getView index it directly.
     */
    private List<GeneralModule> list;
    /**
     * Process-wide ImageLoader singleton used for both the author and the commenter avatars.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Activity activity;
    /**
     * Built once in the constructor and shared by every avatar load in every row.
     */
    private DisplayImageOptions options;

    /**
     * Created on the thread that constructs the adapter, which for an Activity is the main thread,
     * so the network callbacks post here instead of touching views. Codes: 1 collect added, 2
     * collect removed, 3 server error with the body under "err", 4 not logged in. imageType 2 is
     * the success image and 1 the error image; any other code shows a dialog with a null message
     * and image 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = null;
            int imageType = 0;
            if (msg.what == 1) {
                message = "收藏成功";
                imageType = 2;
            } else if (msg.what == 2) {
                message = "取消成功";
                imageType = 2;
            } else if (msg.what == 3) {
                String err = msg.getData().getString("err");
                message = "服务器返回错误:" + err;
                imageType = 1;
            } else if (msg.what == 4) {
                message = "亲，请先登录哦～";
                imageType = 1;
            }
            // Checked after the message is chosen so that no dialog is created on an activity that
            // is already finishing.
            if (activity.isFinishing()) return;
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setImage(imageType);
            builder.setMessage(message);
            builder.create().show();
        }
    };

    public List<GeneralModule> getList() {
        return list;
    }

    /**
     * Stores the caller's list reference as given, then asks the attached list view to query
     * getCount and getView again.
     */
    public void setList(List<GeneralModule> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The options show the default avatar while loading, for an empty URI and on failure. They
     * round corners with radius 90 and cache in memory and on disc.
     */
    public PassagePageAdapter(Activity act) {
        activity = act;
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
    public int getCount() {
        // With no list set, the view sees zero rows, so getView and getItem are not called yet.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Fails if no list has been set, so callers should only pass positions below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID refers to a different post after setList
        // replaces the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout's root parameters are not applied from
            // the list view.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_passage_page, null);
            // Runs only for a newly inflated row; recycled rows reuse the views already cached in
            // their holder.
            findViewByID(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous click handlers below capture this row's post and not
        // whichever post the row shows later.
        final GeneralModule passagePageModule = list.get(position);
        // The avatar URL is trimmed, so getUserAvatar must not return null.
        imageLoader.displayImage(passagePageModule.getUserAvatar().trim(), holder.userAvatar, options);
        holder.userName.setText(passagePageModule.getUserName());
        holder.sendTime.setText(passagePageModule.getSendTime());
        holder.textContent.setText(passagePageModule.getTextContent());

        //收藏
        holder.collectBtn.setOnClickListener(new View.OnClickListener() {
            // A logged-in user toggles the collect state, and the icon and preference change at
            // once. Without a login, code 4 is posted to the handler.
            @Override
            public void onClick(View v) {
                String requestUrl;
                final String requestType;
                // Any non-zero value is read as logged in.
                int loginStatus = SharedPrefUtils.readIntFromSP(activity, "UserData", "isLogin", 0); //获取登录状态
                if (loginStatus != 0) {
                    // Appending "" turns the stored boolean into "true" or "false". Any value
                    // other than "false" therefore means the post is already collected.
                    String collectValue = SharedPrefUtils.readBooleanFromSP(activity, "collectData", "" + passagePageModule.getDuanZiID(), false) + "";
                    if (!collectValue.equals("false")) { //已收藏
                        holder.collectImg.setImageResource(R.drawable.img_collect_btn);
                        // The key is removed rather than set to false. Because reads default to
                        // false, a removed key and false both mean not collected.
                        SharedPrefUtils.deleteDataToSP(activity, "collectData", "" + passagePageModule.getDuanZiID());
                        requestUrl = "https://api.jokes.example/appcomment/deljokecollect";
                        // requestType is final so the response callback can tell an add from a
                        // removal when it picks the handler code.
                        requestType = "DEL";
                    } else {
                        holder.collectImg.setImageResource(R.drawable.img_collect_true);
                        SharedPrefUtils.writeBooleanToSP(activity, "collectData", "" + passagePageModule.getDuanZiID(), true);
                        requestUrl = "https://api.jokes.example/appcomment/addjokecollect";
                        requestType = "ADD";
                    }
                    // The OkHttp call is enqueued, so onResponse runs on an OkHttp worker thread
                    // rather than the main thread. That is why results go through the handler
                    // instead of touching views.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int userID = SharedPrefUtils.readIntFromSP(activity, "UserData", "UserId", 0);
                            String thirdID = SharedPrefUtils.readStringFromSP(activity, "UserData", "userThirID");
                            // The timestamp has minute precision: twelve digits for year, month,
                            // day, hour and minute. It is sent in plain text as "time" and in
                            // encrypted form as "sign".
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");//设置日期格式
                            String time = df.format(new Date());
                            String encryptTime = null;
                            try {
                                // If encryption throws, the stack trace is printed and encryptTime
                                // stays null.
                                encryptTime = EncryptionAES.Encrypt(time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            OkHttpClient mOkHttpClient = new OkHttpClient();
                            // Sends the user ID and third-party ID from the "UserData"
                            // preferences, with the post's ID and category ID.
                            FormBody formBody = new FormBody.Builder()
                                    .add("userid", "" + userID)
                                    .add("newsid", "" + passagePageModule.getDuanZiID())
                                    .add("categoryid", "" + passagePageModule.getCategoryId())
                                    .add("time", time)
                                    .add("thirdid", thirdID)
                                    .add("sign",encryptTime)
                                    .build();
                            Request request = new Request.Builder()
                                    .url(requestUrl)
                                    .post(formBody)
                                    .build();
                            mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body can be read only once, so it is kept in a local for
                                    // both the check and the error message.
                                    String body = response.body().string();
                                    Log.i("ImagePageAdapter", "return:" + body);
                                    // Success is the exact body "200". Any other text, including
                                    // empty, is passed on as code 3 with the body under "err".
                                    if (body.equals("200")) {
                                        // ADD maps to code 1 and DEL to code 2, matching the
                                        // handler's two success messages.
                                        if (requestType.equals("ADD")) {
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
                    // Sent straight from the click on the main thread, so the dialog appears
                    // without any network call.
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }
        });
        // The comment block is shown only when comment content is non-null. In that case the
        // commenter logo must also be non-null, because it is trimmed.
        if (passagePageModule.getCommentContent() != null) {
            imageLoader.displayImage(passagePageModule.getCommentUserlogo().trim(), holder.commentUserAvatar, options);
            holder.commentUserName.setText(passagePageModule.getCommentUsername());
            holder.commentContent.setText(passagePageModule.getCommentContent());
            holder.commentArea.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly so that a recycled row which showed a comment does not keep it for
            // a post without one.
            holder.commentArea.setVisibility(View.GONE);
        }

        //踩，顶
        holder.goodLayout.setOnClickListener(new View.OnClickListener() {
            // isTouch blocks further taps on this row once a vote is made. The stored value then
            // blocks a second vote on the same post after the row is rebound.
            @Override
            public void onClick(View v) {
                if (holder.isTouch) {
                    // Uses the two-key overload, with the post ID as the key and a default of 0.
                    int readData = SharedPrefUtils.readIntFromSP(activity, "" + passagePageModule.getDuanZiID(), 0);
                    if(readData!=0)
                    {
                        // A stored 1 or 2 means a vote already exists, so nothing happens. Any
                        // other non-zero value is handled exactly like 0 below.
                        if (readData == 1 || readData == 2) {

                        } else {
                            // The vote is recorded locally before the request, and the request
                            // result does not change the row.
                            SharedPrefUtils.writeIntToSP(activity, "" + passagePageModule.getDuanZiID(), 1);
                            holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                            holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                            holder.isTouch = false;
                            OkHttpUtils
                                    .post()
                                    .url("http://api.jokes.example/duanzi/updatedata?type=digg&id=" + passagePageModule.getDuanZiID())
                                    .addParams("", "")
                                    .id(100)
                                    .build()
                                    .execute(new Evaluation());
                            // The model's count is not updated, so the row shows the count plus
                            // one. When a later bind reads state 1, it adds the same one again.
                            holder.goodCount.setText("" + (passagePageModule.getGoodCount() + 1));
                        }
                    }else {
                        SharedPrefUtils.writeIntToSP(activity, "" + passagePageModule.getDuanZiID(), 1);
                        holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                        holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                        holder.isTouch = false;
                        OkHttpUtils
                                .post()
                                .url("http://api.jokes.example/duanzi/updatedata?type=digg&id=" + passagePageModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        holder.goodCount.setText("" + (passagePageModule.getGoodCount() + 1));
                    }

                }
            }
        });
        holder.badLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the up-vote handler, writing state 2 and sending the bury type. A post
                // can hold only one of the two votes, because either stored state blocks both
                // buttons.
                if (holder.isTouch) {
                    int readData = SharedPrefUtils.readIntFromSP(activity, "" + passagePageModule.getDuanZiID(), 0);
                    if(readData!=0){
                        if (readData == 1 || readData == 2) {

                        } else {
                            SharedPrefUtils.writeIntToSP(activity, "" + passagePageModule.getDuanZiID(), 2);
                            holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                            holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                            holder.isTouch = false;
                            OkHttpUtils
                                    .post()
                                    .url("http://api.jokes.example/duanzi/updatedata?type=bury&id=" + passagePageModule.getDuanZiID())
                                    .addParams("", "")
                                    .id(100)
                                    .build()
                                    .execute(new Evaluation());
                            // For example, a post with a bad count of 7 shows 8 here and again
                            // after rebinding with state 2.
                            holder.badCount.setText("" + (passagePageModule.getBadCount() + 1));
                        }
                    } else{
                        SharedPrefUtils.writeIntToSP(activity, "" + passagePageModule.getDuanZiID(), 2);
                        holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                        holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                        holder.isTouch = false;
                        OkHttpUtils
                                .post()
                                .url("http://api.jokes.example/duanzi/updatedata?type=bury&id=" + passagePageModule.getDuanZiID())
                                .addParams("", "")
                                .id(100)
                                .build()
                                .execute(new Evaluation());
                        holder.badCount.setText("" + (passagePageModule.getBadCount() + 1));
                    }

                }
            }
        });

        // Opens the details screen with enterType 1. The comment area and the comment button pass
        // 2 instead.
        holder.passageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v ) {
                Intent intent = new Intent(activity, PassageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", passagePageModule.getDuanZiID());
                bundle.putInt("enterType", 1);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // Shown only when the post has a comment, because the area is hidden otherwise.
        holder.commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PassageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", passagePageModule.getDuanZiID());
                bundle.putInt("enterType", 2);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        // Same intent and enterType as the comment area.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PassageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", passagePageModule.getDuanZiID());
                bundle.putInt("enterType", 2);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });


        //分享
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            // Opens a share board for four platforms. The chosen platform is shared as a web link
            // with the post's share URL and the app logo as its thumbnail.
            @Override
            public void onClick(View v) {
                ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                        // A null platform from the board is ignored and nothing is shared.
                        if (share_media != null) {

                            UMImage thumb = new UMImage(activity, R.drawable.img_app_logo);
                            UMWeb web = new UMWeb(passagePageModule.getShareURL());
                            web.setThumb(thumb);
                            // WeChat moments gets the post text as its title. Every other platform
                            // gets a fixed title with the text as the description.
                            if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                web.setTitle(passagePageModule.getTextContent());
                                new ShareAction(activity).setPlatform(share_media).setCallback(new ShareListener(activity))
                                        .withMedia(web).share();

                            } else {
                                web.setTitle("辣眼睛");
                                web.setDescription(passagePageModule.getTextContent());
                                new ShareAction(activity).setPlatform(share_media).setCallback(new ShareListener(activity))
                                        .withMedia(web).share();
                            }
                        }
                    }

                };


                new ShareAction(activity).setDisplayList(
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(shareBoardlistener).open();
            }
        });

        // These plain counts are set on every bind. The vote-state block below may overwrite the
        // good or bad count with the count plus one.
        holder.goodCount.setText("" + passagePageModule.getGoodCount());
        holder.badCount.setText("" + passagePageModule.getBadCount());
        holder.commonCount.setText("" + passagePageModule.getCommentCount());
        holder.shareCount.setText("" + passagePageModule.getShareCount());

        //判断是否已收藏
        String collectValue = SharedPrefUtils.readBooleanFromSP(activity, "collectData", "" + passagePageModule.getDuanZiID(), false) + "";
        if (!collectValue.equals("false")) {
            holder.collectImg.setImageResource(R.drawable.img_collect_true);
        } else {
            holder.collectImg.setImageResource(R.drawable.img_collect_btn);
        }

        // State 0 unlocks the row and resets both icons and colours, undoing whatever a recycled
        // row showed.
        int readData = SharedPrefUtils.readIntFromSP(activity, "" + passagePageModule.getDuanZiID(), 0);
        if (readData == 0) {
            holder.isTouch = true;
            holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
            holder.goodCount.setTextColor(Color.parseColor("#666666"));
            holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
            holder.badCount.setTextColor(Color.parseColor("#666666"));
        } else {
            // States 1 and 2 lock the row and highlight one side. Other values match no case, so
            // the holder's previous isTouch and icons stay as they were.
            switch (readData) {
                case 1:
                    holder.isTouch = false;
                    holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                    holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                    holder.goodCount.setText("" + (passagePageModule.getGoodCount() + 1));
                    holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
                    holder.badCount.setTextColor(Color.parseColor("#666666"));
                    break;
                case 2:
                    holder.isTouch = false;
                    holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                    holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                    holder.badCount.setText("" + (passagePageModule.getBadCount() + 1));
                    holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
                    holder.goodCount.setTextColor(Color.parseColor("#666666"));
                    break;
            }
        }
        return convertView;
    }

    /**
     * Runs once per inflated row. Each ID must exist in the item layout, and each cast must match
     * that view's type there.
     */
    private void findViewByID(ViewHolder holder, View convertView) {
        holder.userAvatar = (ImageView) convertView.findViewById(R.id.passage_user_avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.passage_user_name);
        holder.sendTime = (TextView) convertView.findViewById(R.id.passage_send_time);

        holder.collectBtn = (LinearLayout) convertView.findViewById(R.id.passage_collect_ll);
        holder.collectImg = (ImageView) convertView.findViewById(R.id.passage_collect_iv);
        holder.passageCard = (LinearLayout) convertView.findViewById(R.id.passage_card_ll);
        holder.textContent = (TextView) convertView.findViewById(R.id.passage_text_content);
        holder.commentArea = (RelativeLayout) convertView.findViewById(R.id.comment_area);
        holder.commentUserAvatar = (ImageView) convertView.findViewById(R.id.commentuser_avatar);
        holder.commentUserName = (TextView) convertView.findViewById(R.id.commentuser_name);
        holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);

        holder.goodCount = (TextView) convertView.findViewById(R.id.passage_good_count);
        holder.badCount = (TextView) convertView.findViewById(R.id.passage_bad_count);
        holder.commonCount = (TextView) convertView.findViewById(R.id.passage_common_count);
        holder.shareCount = (TextView) convertView.findViewById(R.id.passage_share_count);
        holder.imgDing = (ImageView) convertView.findViewById(R.id.passage_ding);
        holder.imgBad = (ImageView) convertView.findViewById(R.id.passage_cai);

        holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.passage_good_ll);
        holder.badLayout = (LinearLayout) convertView.findViewById(R.id.passage_bad_ll);
        holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.passage_comment_ll);
        holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.passage_share_ll);
    }

    /**
     * Caches the row's views so that a recycled row skips the lookups. It belongs to the row, not
     * to a post, so getView resets its state on every bind.
     */
    class ViewHolder {
        ImageView userAvatar;
        TextView userName;
        TextView sendTime;

        LinearLayout collectBtn;
        ImageView collectImg;
        LinearLayout passageCard;
        TextView textContent;

        RelativeLayout commentArea;
        ImageView commentUserAvatar;
        TextView commentUserName;
        TextView commentContent;

        TextView goodCount;
        TextView badCount;
        TextView commonCount;
        TextView shareCount;

        ImageView imgDing;
        ImageView imgBad;

        LinearLayout goodLayout;
        LinearLayout badLayout;
        LinearLayout commentLayout;
        LinearLayout shareLayout;

        /**
         * Starts true for a new row, so taps work until a vote is made or a stored vote is found.
         */
        boolean isTouch = true;
    }

    /**
     * Callback for the vote requests. It adds nothing beyond the StringCallBack behaviour, and its
     * result is not shown in the row.
     */
    public class Evaluation extends StringCallBack<EvaluationRequest>
    {
        @Override
        public void onResponse(EvaluationRequest result, int id)
        {
            // Only delegates to the parent, so vote responses have no effect on this adapter.
            super.onResponse(result, id);

        }
    }
}
