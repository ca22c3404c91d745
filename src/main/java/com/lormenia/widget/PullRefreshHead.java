/*
 * Header view for a pull-to-refresh frame that shows an icon, a status text and the time of the
 * last finished refresh, updating them from the frame's UI callbacks. While the user drags,
 * onUIPositionChange switches between pull and release prompts, shows the stored last time and
 * turns the pull icon once the drag passes 175 pixels. onUIRefreshBegin starts a looping spin;
 * onUIRefreshComplete stops it and saves the finish time. Times are stored in shared preferences
 * under a key ending in type, so headers built with different type values keep separate times.
 */
package com.lormenia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.util.SharedPrefUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * 刷新时的头布局
 */
public class PullRefreshHead extends FrameLayout implements PtrUIHandler{
	private ImageView refreshImg;
	private TextView tvLoading;
	private TextView tvLastTime;
	private View view;
	private LinearLayout isRefreshLL;
	private int type;
	private Context ctx;
	/**
	 * True from refresh begin until complete; while true, drag rotation is skipped so it does not
	 * replace the spinning icon.
	 */
	private Boolean isBegin = false;


	/**
	 * ctx and type are assigned only here, after init has already inflated the layout.
	 */
	public PullRefreshHead(Context context, int type) {
		this(context, null);
		ctx = context;
		this.type = type;
	}


	public PullRefreshHead(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public PullRefreshHead(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflating with attachToRoot false and then calling addView makes the inflated root this
		// frame's child.
		view = LayoutInflater.from(getContext()).inflate(R.layout.pull_down_head, this, false);
		addView(view);
		refreshImg = (ImageView) findViewById(R.id.refresh_img);
		tvLoading = (TextView) view.findViewById(R.id.loading_tv);
		tvLastTime = (TextView) view.findViewById(R.id.last_updata_time);
		isRefreshLL = (LinearLayout) findViewById(R.id.isRefresh);

	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		isBegin = true;
		tvLoading.setText("正在更新数据");
		refreshImg.setImageResource(R.drawable.img_refresh);
		Animation operatingAnim = AnimationUtils.loadAnimation(ctx, R.anim.image_rotate_always);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			refreshImg.startAnimation(operatingAnim);
		}
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		isBegin = false;
		refreshImg.clearAnimation();
		refreshImg.setImageResource(R.drawable.img_refresh_complete);
		tvLoading.setText("更新完成");
		long time = System.currentTimeMillis();
		// The pattern has no year, giving text like "03-07 14:05", saved under a key such as
		// "upDataTime2" for type 2.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String updateTime = sdf.format(new Date(time));
		tvLastTime.setText(updateTime);
		SharedPrefUtils.writeStringToSP(ctx, "upDataTime" + type, updateTime);
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
		final int offsetToRefresh = frame.getOffsetToRefresh();
		final int currentPos = ptrIndicator.getCurrentPosY();
		ptrIndicator.getLastPosY();

		// A position exactly equal to offsetToRefresh matches neither branch, so the texts stay as
		// they were.
		if (currentPos < offsetToRefresh) {
			if (status == PtrFrameLayout.PTR_STATUS_PREPARE) {
				refreshImg.setImageResource(R.drawable.img_pull_down);
				tvLoading.setText("下拉可以刷新");
				String updateTime = SharedPrefUtils.readStringFromSP(ctx,"upDataTime"+type);
				// An empty value means no refresh has completed for this type yet, so a
				// placeholder text is shown.
				if(!"".equals(updateTime)){
					tvLastTime.setText(updateTime);
				}else {
					tvLastTime.setText("暂无上次时间");
				}
			}
			Log.i("currentPos", "currentPos:"+currentPos);
			// Example: currentPos 205 turns the icon (205 - 175) * 3 = 90 degrees, and each
			// further pixel adds 3 degrees.
			if(currentPos<offsetToRefresh && currentPos >175 && !isBegin) {
				Matrix matrix = new Matrix();
				Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_pull_down)).getBitmap();
				matrix.setRotate((currentPos - 175) * 3);//根据currentPos 值对图片进行相应的旋转
				// A new rotated copy of the bitmap is built on every position change; filtering
				// smooths the rotated edges.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				refreshImg.setImageBitmap(bitmap);
			}
		} else if (currentPos > offsetToRefresh && isUnderTouch) {
			if (status == PtrFrameLayout.PTR_STATUS_PREPARE){
				tvLoading.setText("松开立即刷新");
				refreshImg.setImageResource(R.drawable.img_pull_up);
			}
		}
	}
}
