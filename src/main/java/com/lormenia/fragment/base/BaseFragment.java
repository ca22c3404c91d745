/*
 * Builds each fragment's view once and reuses it. onCreateView inflates through onLayoutView only
 * while nothing is cached, detaches the cached view from its old parent, then passes it to
 * initView. onAttach stores the host activity, and the screen-size helpers read it, so they work
 * only after attachment.
 */
package com.lormenia.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected Activity activity;
    /**
     * Cached root view, kept across onCreateView calls so the layout is inflated once per fragment
     * instance.
     */
    private  View view;
    private final static String TAG = BaseFragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        this.activity=activity;
    }

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view==null){
            view=onLayoutView(inflater, container, savedInstanceState);
        }
        // A view can have only one parent, and adding one that already has a parent throws, so the
        // reused view is first removed from the container it was last attached to.
        ViewGroup parent = view != null ? (ViewGroup) view.getParent() : null;
        if (parent != null) {
            parent.removeView(view);
        }

        // initView runs on every onCreateView, including when the cached view is reused, so
        // subclass setup is repeated each time the view is recreated.
        if (view != null) {
            initView(view);
        }
        return view;
    }

    /**
     * 子类定义布局
     */
    protected abstract View onLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化数据到布局
     */
    protected abstract void initView(View view);

    /**
     * 获取屏幕的宽度
     */
    public int getScreenWidth(){
        DisplayMetrics dm=new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕的高度
     */
    public int getScreenHeight(){
        DisplayMetrics dm=new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
