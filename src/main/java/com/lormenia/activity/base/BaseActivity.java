/*
 * Base of the app's activities: onCreate registers the activity with ExitUtil and then runs
 * setLayout, initView and setListener, and onDestroy unregisters it. Subclasses also get helpers
 * for the screen size.
 */
package com.lormenia.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.lormenia.util.ExitUtil;

/**
 * 所有Activity的基类: onCreate依次调用 setLayout、initView、setListener
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitUtil.getInstance().add(this);
        // Order matters: initView looks up views, which needs the content view from setLayout, and
        // setListener uses the views that initView found.
        setLayout();
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing twice (LaunchActivity also removes itself) does nothing.
        ExitUtil.getInstance().remove(this);
    }

    /**
     * 设置布局
     */
    public abstract void setLayout();

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 设置监听
     */
    public abstract void setListener();

    /**
     * 获取屏幕的宽度
     */
    public int getScreenWidth() {
        // Pixels of the default display as reported to the app, read afresh on each call.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕的高度
     */
    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
