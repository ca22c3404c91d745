/*
 * Runs the launch screen: a full-screen splash ad, a background MultiDex install and an HTTP fetch
 * whose result lands in the static list. The app moves on to MainActivity after the ad is
 * dismissed, or 5 seconds after it fails. canJumpImmediately, set in onResume and cleared in
 * onPause, holds the jump until the screen is in front.
 */
package com.lormenia.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.lormenia.R;
import com.lormenia.activity.base.BaseActivity;
import com.lormenia.net.ImageJson;
import com.lormenia.net.base.DataCallBack;
import com.lormenia.net.bean.GeneralModule;
import com.lormenia.util.ExitUtil;
import com.lormenia.util.PermissionHelper;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LaunchActivity extends BaseActivity {
    /**
     * Static and null until DataCallback receives a non-null result. A null response leaves it as
     * it was.
     */
    public static List<GeneralModule> list;

    private RelativeLayout adsParent;
    /**
     * If the ad is dismissed while paused, the flag is false, so it only becomes true; the next
     * onResume then sees true and jumps. If it is dismissed while resumed, the jump is immediate.
     */
    public boolean canJumpImmediately = false;

    private PermissionHelper mPermissionHelper;
    @Override
    public void setLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);
    }

    @Override
    public void initView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultiDex.install(LaunchActivity.this);
            }
        }).start();
        // "mm" formats only the minutes, so at 14:07 the "nie" parameter is "07".
        SimpleDateFormat df = new SimpleDateFormat("mm");
        // The id 100 is passed back to DataCallback.onResponse as its id argument.
        OkHttpUtils.get().url("http://api.jokefeed.example/duanzi/listjson-21-1.html?appid=YOUR_APP_ID&ver=1.0").addParams("nie", df.format(new Date())).id(100).build().execute(new DataCallback());
        adsParent = (RelativeLayout) findViewById(R.id.splash_container);
        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                Log.i("RSplashActivity", "onAdDismissed");
                jumpWhenCanClick();
            }

            @Override
            public void onAdFailed(String message) {
                Log.i("RSplashActivity", "onAdFailed");
                jump();
            }

            @Override
            public void onAdPresent() {
                Log.i("RSplashActivity", "onAdPresent");
            }

            @Override
            public void onAdClick() {
                Log.i("RSplashActivity", "onAdClick");
            }

        };
        String adPlaceId = "YOUR_AD_PLACE_ID";
        // The splash ad is shown inside adsParent and reports through the listener above, which
        // decides when the app moves on.
        new SplashAd(this, adsParent, listener, adPlaceId, true);
    }

    private void jumpWhenCanClick() {
        Log.d("test", "this.hasWindowFocus():" + this.hasWindowFocus());
        if (this.canJumpImmediately) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            this.canJumpImmediately = true;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that an ad dismissed while this screen is hidden waits for onResume instead
        // of jumping.
        this.canJumpImmediately = false;
    }

    private void jump() {
        Message msg = new Message();
        // what 1 is the only message the handler acts on, and onDestroy removes it by the same
        // value.
        msg.what = 1;
        // After a failed ad, MainActivity opens 5 seconds later and this splash finishes.
        handler.sendMessageDelayed(msg, 5000);
    }

    /**
     * Created on the thread that builds the activity, the main thread, so the delayed jump runs
     * there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                startActivity(new Intent(LaunchActivity.this,
                        MainActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        // Set after every resume, so a later dismissal jumps straight away.
        canJumpImmediately = true;
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending jump, so a splash left before it does not open MainActivity.
        handler.removeMessages(1);
        ExitUtil.getInstance().remove(this);
    }

    /**
     * 初始化网络数据
     */
    public class DataCallback extends DataCallBack<ImageJson> {
        @Override
        public void onResponse(ImageJson result, int id) {
            super.onResponse(result, id);
            // A null result leaves the shared list unchanged.
            if (result!=null){
                list = result.imagePageList;
            }
        }
    }

}
