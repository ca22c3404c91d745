/*
 * Binds a list of image posts to list rows and handles each row's buttons. getView reuses a
 * ViewHolder per row and fills in the author, text, counts, an optional top comment and the image.
 * It then attaches listeners for favouriting, up-vote, down-vote, sharing and opening detail
 * screens. Vote and favourite state is kept in SharedPreferences keyed by the post id, so it
 * survives row recycling and restarts. The favourite request runs on a worker thread and reports
 * back through the handler field, which shows a CustomDialog on the thread that built the adapter.
 */
package com.lormenia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jpeng.progress.CircleProgress;
import com.lormenia.R;
import com.lormenia.activity.CheckImageActivity;
import com.lormenia.activity.ImageDetailsActivity;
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

public class ImagePageAdapter extends BaseAdapter {
    /**
     * Null until setList is called; getCount treats null as empty, but getItem and getView index
     * it directly.
     */
    private List<GeneralModule> list;
    private Activity activity;
    /**
     * Shared singleton loader, used only for the round avatars; the post image itself goes through
     * Fresco.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Screen height in pixels from the caller, used to decide when an image counts as a long
     * screenshot and to size its box.
     */
    private int screenHeight;
    private DisplayImageOptions options;

    public ImagePageAdapter(Activity activity, int screenH) {
        this.activity = activity;
        this.screenHeight = screenH;
        // Avatar display options: one placeholder for loading, empty URI and failure; corners
        // rounded with radius 90; memory and disc caching on.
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
     * Replaces the list reference (it does not copy it) and redraws every visible row.
     */
    public void setList(List<GeneralModule> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * An unset list reports zero rows, so the list can be shown before data arrives.
     */
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or recycles a row and rebinds every view from the post at this position. All
     * listeners are set again on each call, so a recycled row never acts on its previous post.
     * Vote and favourite visuals are restored from preferences near the end, after the listeners
     * are set.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its views looked up once and stored as the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the item root's layout params are not resolved against
            // the list.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_image_page, null);
            findViewByID(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /* 绑定条目内容 start */
        final GeneralModule imagePageModule = list.get(position);
        // The URL is trimmed because surrounding whitespace would make the loader treat it as a
        // different URI.
        imageLoader.displayImage(imagePageModule.getUserAvatar().trim(), holder.userAvatar, options);
        holder.userName.setText(imagePageModule.getUserName());
        holder.sendTime.setText(imagePageModule.getSendTime());
        // The text block is hidden when the title is the empty string, so a recycled row does not
        // show the previous post's text.
        if (!imagePageModule.getTitle().equals("")) {
            holder.textArea.setVisibility(View.VISIBLE);
            holder.textContent.setText(imagePageModule.getTitle());
        } else {
            holder.textArea.setVisibility(View.GONE);
        }
        // Splits the file name on dots and checks the last piece, e.g. "abc.gif" becomes
        // ["abc","gif"] and shows the GIF badge. "photo" becomes ["photo"], and "" becomes [""],
        // so neither matches. The match is case-sensitive, so "GIF" is not treated as a GIF.
        final String[] imgName = imagePageModule.getImgName().split("\\.");
        if (imgName[imgName.length - 1].equals("gif")) {
            holder.gifFlag.setVisibility(View.VISIBLE);
        } else {
            holder.gifFlag.setVisibility(View.GONE);
        }
        // Counts are shown as given; the vote block further down may overwrite the good and bad
        // counts with the count plus one.
        holder.goodCount.setText("" + imagePageModule.getGoodCount());
        holder.badCount.setText("" + imagePageModule.getBadCount());
        holder.commentCount.setText("" + imagePageModule.getCommentCount());
        holder.shareCount.setText("" + imagePageModule.getShareCount());
        /* 收藏事件 start*/
        holder.collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-zero "isLogin" value allows favouriting; otherwise message 4 asks the
                // user to log in. The icon and the local flag flip at once, before the server
                // answers, and a later server error does not undo them.
                if (SharedPrefUtils.readIntFromSP(activity, "UserData", "isLogin", 0) != 0) {
                    String url = "";
                    boolean isAdd = true;
                    // A stored true flag means the post is already a favourite, so this tap
                    // removes it and calls the remove endpoint. Otherwise it stores the flag and
                    // calls the add endpoint.
                    if (SharedPrefUtils.readBooleanFromSP(activity, "collectData", "" + imagePageModule.getDuanZiID(), false)) {
                        holder.collectImg.setImageResource(R.drawable.img_collect_btn);
                        SharedPrefUtils.deleteDataToSP(activity, "collectData", "" + imagePageModule.getDuanZiID());
                        url = "http://api.jokes.example/appcomment/deljokecollect";
                        isAdd = false;
                    } else {
                        holder.collectImg.setImageResource(R.drawable.img_collect_true);
                        SharedPrefUtils.writeBooleanToSP(activity, "collectData", "" + imagePageModule.getDuanZiID(), true);
                        url = "http://api.jokes.example/appcomment/addjokecollect";
                        isAdd = true;
                    }
                    // Final copies are needed because the anonymous Runnable and callback can only
                    // capture effectively final locals.
                    final String requestUrl = url;
                    final boolean isAddRequest = isAdd;
                    // Reading preferences and building the request happen off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int userID = SharedPrefUtils.readIntFromSP(activity, "UserData", "UserId", 0);
                            String thirdID = SharedPrefUtils.readStringFromSP(activity, "UserData", "userThirID");
                            // The timestamp has minute resolution (12 digits) and is sent both in
                            // plain form and encrypted as the sign field.
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");//设置日期格式
                            String time = df.format(new Date());
                            String encryptTime = null;
                            // If encryption throws, the stack trace is printed and encryptTime
                            // stays null.
                            try {
                                encryptTime = EncryptionAES.Encrypt(time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            OkHttpClient mOkHttpClient = new OkHttpClient();

                            // Form fields carry the user id, post id, category id, timestamp,
                            // third-party id and the encrypted sign.
                            FormBody formBody = new FormBody.Builder()
                                    .add("userid", "" + userID)
                                    .add("newsid", "" + imagePageModule.getDuanZiID())
                                    .add("categoryid", "" + imagePageModule.getCategoryId())
                                    .add("time", time)
                                    .add("thirdid", thirdID)
                                    .add("sign", encryptTime)
                                    .build();
                            Request request = new Request.Builder()
                                    .url(requestUrl)
                                    .post(formBody)
                                    .build();

                            // The callbacks run on an OkHttp worker thread, so results are posted
                            // to the handler rather than touching views here.
                            mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                                // A network failure sends no message, so the user sees no dialog
                                // in that case.
                                @Override
                                public void onFailure(Call call, IOException e) {
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body can be read only once; it is kept for both the log
                                    // line and the comparison.
                                    String body = response.body().string();
                                    Log.i("ImagePageAdapter", "return:" + body);
                                    // Success is signalled by a body that is exactly "200".
                                    // isAddRequest then picks message 1 (added) or 2 (removed).
                                    if (body.equals("200")) {
                                        if (isAddRequest) {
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
                                        // Any other body is passed to the dialog as the error text
                                        // under the "err" key, with code 3.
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
                    // Not logged in: code 4 is posted directly, since this branch is already on
                    // the thread that handles the click.
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }
        });
        /* 收藏事件 end */
        /* 处理评论部分 satrt */
        if (imagePageModule.getCommentContent() != null) {
            // The comment block is shown only when the post carries comment content; the avatar
            // uses the same rounded options as the author.
            imageLoader.displayImage(imagePageModule.getCommentUserlogo().trim(), holder.commentUserAvatar, options);
            holder.commentUserName.setText(imagePageModule.getCommentUsername());
            holder.commentContent.setText(imagePageModule.getCommentContent());
            holder.commentArea.setVisibility(View.VISIBLE);
        } else {
            holder.commentArea.setVisibility(View.GONE);
        }
        /* 处理评论部分 end */
        /* 点赞事件 start */
        holder.goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isTouch is false once this row's post has a vote, so a second tap on either
                // button does nothing.
                if (holder.isTouch) {
                    int status = SharedPrefUtils.readIntFromSP(activity, "" + imagePageModule.getDuanZiID(), 0);
                    //0 无操作 1代表点赞 2代表踩
                    if (status == 0 || status != 1 && status != 2) {
                        SharedPrefUtils.writeIntToSP(activity, "" + imagePageModule.getDuanZiID(), 1);
                        holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                        // The highlight colour matches the one restored for status 1 further down,
                        // so the row looks the same after rebinding.
                        holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                        holder.isTouch = false;
                        /* 更新后台 start */
                        String url = "http://api.jokes.example/duanzi/updatedata?type=digg&id=" + imagePageModule.getDuanZiID();
                        // Fire-and-forget POST with the vote type and id in the query string. The
                        // displayed count then becomes the post's count plus one (e.g. 12 shows as
                        // 13). The post object itself is not changed.
                        OkHttpUtils.post().url(url).addParams("", "").id(100).build().execute(new Evaluation());
                        /* 更新后台 end */
                        holder.goodCount.setText("" + (imagePageModule.getGoodCount() + 1));
                    }
                }
            }
        });
        /* 点赞事件 end */
        /* 踩事件 start */
        holder.badLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.isTouch) {
                    // Same flow as the up-vote, but it stores 2, switches the down-vote icon and
                    // bumps the bad count.
                    int status = SharedPrefUtils.readIntFromSP(activity, "" + imagePageModule.getDuanZiID(), 0);
                    //0 无操作 1代表点赞 2代表踩
                    if (status == 0 || status != 1 && status != 2) {
                        SharedPrefUtils.writeIntToSP(activity, "" + imagePageModule.getDuanZiID(), 2);
                        holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                        holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                        holder.isTouch = false;
                        /* 更新后台 start */
                        String url = "http://api.jokes.example/duanzi/updatedata?type=bury&id=" + imagePageModule.getDuanZiID();
                        OkHttpUtils.post().url(url).addParams("", "").id(100).build().execute(new Evaluation());
                        /* 更新后台 end */
                        holder.badCount.setText("" + (imagePageModule.getBadCount() + 1));
                    }
                }
            }
        });
        /* 踩事件 end */
        /* 卡片点击跳转详情 start */
        holder.imageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enterType 1 marks that the details screen was opened from the card itself.
                Intent intent = new Intent(activity, ImageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", imagePageModule.getDuanZiID());
                bundle.putInt("enterType", 1);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        /* 卡片点击跳转详情 end */
        /* 评论界面事件 start */
        holder.commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // enterType 2 marks that the details screen was opened from the comment preview;
                // the comment icon below sends the same value.
                Intent intent = new Intent(activity, ImageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", imagePageModule.getDuanZiID());
                bundle.putInt("enterType", 2);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        /* 评论界面事件 end */
        /* 评论图标跳转 start */
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same extras as the comment preview, so both comment entries lead to the same
                // details state.
                Intent intent = new Intent(activity, ImageDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", imagePageModule.getDuanZiID());
                bundle.putInt("enterType", 2);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        /* 评论图标跳转 end */
        /* 分享界面 start */
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This listener runs when a platform is picked on the share board built below; a
                // null platform does nothing.
                ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (share_media != null) {
                            UMImage image;
                            String[] imgNameParts = imagePageModule.getImgName().split("\\.");
                            // GIF posts share the app logo as the thumbnail instead of the image
                            // URL. The extension test is the same last-piece check as in the row
                            // binding.
                            if (imgNameParts[imgNameParts.length - 1].equals("gif")) {
                                image = new UMImage(activity, R.drawable.img_app_logo);
                            } else {
                                image = new UMImage(activity, imagePageModule.getImgURL());
                            }
                            UMWeb web = new UMWeb(imagePageModule.getShareURL());
                            web.setThumb(image);
                            // The WEIXIN_CIRCLE target gets the post title as the web title, or a
                            // fixed promotional line when the title is empty.
                            if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                if (imagePageModule.getTitle().equals("")) {
                                    web.setTitle("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                                } else {
                                    web.setTitle(imagePageModule.getTitle());
                                }
                                new ShareAction(activity).setPlatform(share_media)
                                        .setCallback(new ShareListener(activity))
                                        .withMedia(web)
                                        .share();
                            } else {
                                // Other targets get a fixed title, and the post title, or the same
                                // fallback line, as the description.
                                web.setTitle("辣眼睛");
                                if (imagePageModule.getTitle().equals("")) {
                                    web.setDescription("好东西绝不私藏，分享给大家，涨姿势增内涵！");
                                } else {
                                    web.setDescription(imagePageModule.getTitle());
                                }
                                new ShareAction(activity).setPlatform(share_media)
                                        .setCallback(new ShareListener(activity))
                                        .withMedia(web)
                                        .share();
                            }
                        }
                    }
                };
                // Opens the share board listing four targets; the choice goes to the listener
                // above.
                new ShareAction(activity).setDisplayList(
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                        .setShareboardclickCallback(shareBoardlistener)
                        .open();
            }
        });
        /* 分享界面 end */
        /* 判断收藏标志 start */
        if (SharedPrefUtils.readBooleanFromSP(activity, "collectData", "" + imagePageModule.getDuanZiID(), false)) {
            // The favourite icon is restored from the same preference flag that the click handler
            // toggles, so recycled rows show this post's state.
            holder.collectImg.setImageResource(R.drawable.img_collect_true);
        } else {
            holder.collectImg.setImageResource(R.drawable.img_collect_btn);
        }
        /* 判断收藏标志 end */
        /* 判断内容点踩情况 satrt */
        int status = SharedPrefUtils.readIntFromSP(activity, "" + imagePageModule.getDuanZiID(), 0);
        // The status stored under the post id decides the vote visuals. 1 highlights the up-vote
        // and shows the good count plus one; 2 does the same for the down-vote. Each branch also
        // resets the other button to its neutral look.
        if (status != 0) {
            //0 无操作 1代表点赞 2代表踩
            if (status == 1) {
                // Disabling taps here keeps a post voted earlier from being voted again after
                // recycling.
                holder.isTouch = false;
                holder.imgDing.setImageResource(R.drawable.toolbar_ding_true);
                holder.goodCount.setTextColor(Color.parseColor("#FF6F6F"));
                holder.goodCount.setText("" + (imagePageModule.getGoodCount() + 1));
                holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
                holder.badCount.setTextColor(Color.parseColor("#666666"));
            } else if (status == 2) {
                holder.isTouch = false;
                holder.imgBad.setImageResource(R.drawable.toolbar_cai_true);
                holder.badCount.setTextColor(Color.parseColor("#FF6F6F"));
                holder.badCount.setText("" + (imagePageModule.getBadCount() + 1));
                holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
                holder.goodCount.setTextColor(Color.parseColor("#666666"));
            }
        } else {
            // No vote yet: taps are re-enabled and both buttons reset. This is needed because a
            // recycled holder may have had isTouch cleared by a previous post.
            holder.isTouch = true;
            holder.imgDing.setImageResource(R.drawable.toolbar_ding_false);
            holder.goodCount.setTextColor(Color.parseColor("#666666"));
            holder.imgBad.setImageResource(R.drawable.toolbar_cai_false);
            holder.badCount.setTextColor(Color.parseColor("#666666"));
        }
        /* 判断内容点踩情况 end */
        /* 图片drawee加载 start */
        CircleProgress mProgress = new CircleProgress.Builder()
                .setTextColor(Color.parseColor("#AAAAAA"))
                .setTextSize(40)
                .setCircleWidth(15.0F)
                .setCircleRadius(70)
                .setProgressColor(Color.parseColor("#CCCCCC"))
                .build();
        // A new progress drawable is built on every bind and injected into the drawee to show load
        // progress while Fresco fetches the image.
        mProgress.injectFresco(holder.draweeView);
        // Animations play automatically, so GIFs start as soon as they are loaded.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(imagePageModule.getImgURL().trim()))
                .setAutoPlayAnimations(true)
                .build();
        // Both comparisons hold only when the height exceeds 0.35 of the screen. With a 2000 px
        // screen, an 800 px image passes and is boxed at 640 px (0.32). A 650 px image fails the
        // second test and keeps wrap-content height.
        if ((imagePageModule.getImgHight() > screenHeight * 0.30) && (imagePageModule.getImgHight() > screenHeight * 0.35)) {
            //长截图设置占屏幕高度0.32
            ViewGroup.LayoutParams params = holder.draweeView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) (screenHeight * 0.32);
            holder.draweeView.setLayoutParams(params);
            // The long-image marker is shown only for non-GIF long images.
            if (imgName[imgName.length - 1].equals("gif")) {
                holder.checkImg.setVisibility(View.GONE);
            } else {
                holder.checkImg.setVisibility(View.VISIBLE);
            }
        } else {
            //复用的条目可能还带着长截图的固定高度
            ViewGroup.LayoutParams params = holder.draweeView.getLayoutParams();
            // Resets the height because a recycled row may still carry the fixed long-screenshot
            // height.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.draweeView.setLayoutParams(params);
            holder.checkImg.setVisibility(View.GONE);
        }
        // Width over height as a float, e.g. 600 by 900 gives about 0.667. A zero height gives an
        // infinite ratio, or NaN if the width is also zero.
        holder.draweeView.setAspectRatio(((imagePageModule.getImgWidth() * 1.0f) / (imagePageModule.getImgHight())));
        // The controller is set after the size and ratio, so the image loads into the final box.
        holder.draweeView.setController(controller);
        /* 图片drawee加载 end */
        /* drawee点击跳转 start */
        holder.draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CheckImageActivity.class);
                Bundle bundle = new Bundle();
                // The trimmed image URL is put here and again further down with the same key and
                // value.
                bundle.putString("ImgURL", imagePageModule.getImgURL().trim());
                String[] imgNameParts = imagePageModule.getImgName().split("\\.");
                if (imgNameParts[imgNameParts.length - 1].equals("gif")) {
                    bundle.putBoolean("isGIF", true);
                } else {
                    bundle.putBoolean("isGIF", false);
                }
                // The same width/height ratio as in the row is passed on, so the viewer can size
                // the image before it loads.
                float imgRatio = (float) ((imagePageModule.getImgWidth() * 1.0) / (imagePageModule.getImgHight()));
                bundle.putInt("DuanZiID", imagePageModule.getDuanZiID());
                bundle.putString("ImgURL", imagePageModule.getImgURL().trim());
                bundle.putInt("Imgheigh", imagePageModule.getImgHight());
                bundle.putFloat("ImgRatio", imgRatio);
                bundle.putString("shareURL", imagePageModule.getShareURL());
                bundle.putString("imgTitle", imagePageModule.getTitle());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        /* drawee点击跳转 end */
        return convertView;
    }

    /**
     * Looks up every row view once per inflated row and stores it in the holder; the ids come from
     * the item_image_page layout.
     */
    private void findViewByID(ViewHolder holder, View convertView) {
        holder.userAvatar = (ImageView) convertView.findViewById(R.id.image_avatar);
        holder.userName = (TextView) convertView.findViewById(R.id.image_user_name);
        holder.sendTime = (TextView) convertView.findViewById(R.id.image_send_time);
        holder.imageCard = (LinearLayout) convertView.findViewById(R.id.image_card_ll);
        holder.collectBtn = (LinearLayout) convertView.findViewById(R.id.image_collect_ll);
        holder.collectImg = (ImageView) convertView.findViewById(R.id.image_collect_iv);
        holder.textArea = (LinearLayout) convertView.findViewById(R.id.image_text_area);
        holder.textContent = (TextView) convertView.findViewById(R.id.image_text_content);
        holder.gifFlag = (ImageView) convertView.findViewById(R.id.img_gif_flag);
        holder.draweeView = (SimpleDraweeView) convertView.findViewById(R.id.funny_img);
        holder.checkImg = (ImageView) convertView.findViewById(R.id.img_check_changtu);
        holder.imgDing = (ImageView) convertView.findViewById(R.id.image_ding);
        holder.imgBad = (ImageView) convertView.findViewById(R.id.image_cai);
        holder.commentArea = (RelativeLayout) convertView.findViewById(R.id.comment_area);
        holder.commentUserAvatar = (ImageView) convertView.findViewById(R.id.commentuser_avatar);
        holder.commentUserName = (TextView) convertView.findViewById(R.id.commentuser_name);
        holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
        holder.goodCount = (TextView) convertView.findViewById(R.id.image_good_count);
        holder.badCount = (TextView) convertView.findViewById(R.id.image_bad_count);
        holder.commentCount = (TextView) convertView.findViewById(R.id.image_comment_count);
        holder.shareCount = (TextView) convertView.findViewById(R.id.image_share_count);
        holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.image_good_ll);
        holder.badLayout = (LinearLayout) convertView.findViewById(R.id.image_bad_ll);
        holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.image_comment_ll);
        holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.image_share_ll);
        holder.advertLL = (LinearLayout) convertView.findViewById(R.id.ad_ll);
    }

    /**
     * Fills the advert fields of a holder from the same row view.
     */
    private void findAdvertID(ViewHolder holder, View convertView) {
        holder.advertLogo = (ImageView) convertView.findViewById(R.id.image_ad_logo);
        holder.advertName = (TextView) convertView.findViewById(R.id.advert_name);
        holder.advertDesc = (TextView) convertView.findViewById(R.id.advert_desc);
        holder.advertPoster = (ImageView) convertView.findViewById(R.id.advert_poster);
    }

    /**
     * Created at field initialisation with the default constructor, so it is bound to the Looper
     * of the thread that constructs the adapter. Maps codes 1–4 to a message and an image type for
     * CustomDialog; an unknown code would show a null message with type 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int imageType = 0;
            String message = null;
            // Codes 1 and 2 share image type 2; codes 3 and 4 use type 1.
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
            // Skips the dialog while the activity is finishing, since a late network reply could
            // otherwise try to show a dialog for a closing window.
            if (activity.isFinishing()) return;
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setImage(imageType);
            builder.setMessage(message);
            builder.create().show();
        }
    };

    /**
     * Callback for the vote requests; it only forwards to the base StringCallBack handling.
     */
    public class Evaluation extends StringCallBack<EvaluationRequest> {
        @Override
        public void onResponse(EvaluationRequest result, int i) {
            super.onResponse(result, i);
        }
    }

    /**
     * Holds a row's views plus the per-row isTouch flag; one instance lives in each inflated row's
     * tag and is reused when the row is recycled.
     */
    private class ViewHolder {
        LinearLayout imageCard;
        LinearLayout textArea;
        TextView textContent;
        ImageView imgDing;
        ImageView imgBad;
        LinearLayout collectBtn;
        ImageView userAvatar, gifFlag, checkImg;
        TextView userName, sendTime;
        SimpleDraweeView draweeView;
        TextView goodCount, badCount, commentCount, shareCount;
        LinearLayout goodLayout, badLayout, commentLayout, shareLayout;
        RelativeLayout commentArea;
        ImageView commentUserAvatar;
        TextView commentUserName, commentContent;
        //广告ID
        LinearLayout advertLL;
        ImageView advertLogo, advertPoster;
        TextView advertName, advertDesc;
        //点赞踩识别
        boolean isTouch = true;
        ImageView collectImg;
    }
}
