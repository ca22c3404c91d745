/*
 * Shows an image list with pull-to-refresh and endless paging. initView uses the list that
 * LaunchActivity already loaded, or starts a pull refresh when that list is null. A pull refresh
 * fetches an update feed and puts it in front of the list, and scrolling near the end fetches the
 * next numbered page and appends it. The callbacks store results in the shared list field and post
 * message codes to the handler, which rebinds the adapter and shows or hides the success banner.
 */
package com.lormenia.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lormenia.R;
import com.lormenia.activity.LaunchActivity;
import com.lormenia.adapter.ImagePageAdapter;
import com.lormenia.fragment.base.BaseFragment;
import com.lormenia.net.ImageJson;
import com.lormenia.net.base.DataCallBack;
import com.lormenia.net.bean.GeneralModule;
import com.lormenia.widget.PullRefreshHead;
import com.zhy.http.okhttp.OkHttpUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImageFragmentPage extends BaseFragment {
    /**
     * Static, so it can be reached without an instance; each onLayoutView call replaces it with
     * the frame from the newest inflated layout.
     */
    public static PtrFrameLayout mPtrFrameLayout;
    private ListView imageList;
    private List<GeneralModule> list;
    private ImagePageAdapter imagePageAdapter;
    private PullRefreshHead refreshHead;
    /**
     * Number of the last page requested; it starts at 1 and is raised before each load-more
     * request.
     */
    private int page=1;
    /**
     * First visible row, updated on every scroll, so the list can return there after an append
     * rebinds the adapter.
     */
    private int lastPosition;
    private LinearLayout recommendSuccess;
    @Override
    protected View onLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.image_fragment_page,null);
        refreshHead=new PullRefreshHead(getContext(),1);
        mPtrFrameLayout=(PtrFrameLayout)view.findViewById(R.id.image_ptr_frame);
        mPtrFrameLayout.setHeaderView(refreshHead);
        // The header is registered both as the header view and as a UI handler, so it receives the
        // frame's pull and refresh state changes.
        mPtrFrameLayout.addPtrUIHandler(refreshHead);
        imageList=(ListView)view.findViewById(R.id.image_list_view);
        // getScreenHeight reads the activity stored in onAttach, which has run by the time the
        // view is created.
        imagePageAdapter = new ImagePageAdapter(getActivity(),getScreenHeight());
        recommendSuccess=(LinearLayout)view.findViewById(R.id.success_recommend);
        return view;
    }

    @Override
    protected void initView(View view) {
        list= LaunchActivity.list;
        // With no preloaded list, autoRefresh starts the refresh header; otherwise code 1 is
        // posted so the handler rebinds the list.
        if(list==null){
            mPtrFrameLayout.autoRefresh();
        }else{
            Message msg=new Message();
            msg.what=1;
            handler.sendMessage(msg);
        }
        // The adapter is also bound right away, so the preloaded list appears without waiting for
        // the handler message.
        imagePageAdapter.setList(list);
        imageList.setAdapter(imagePageAdapter);
        // The header stays at least 1000 ms during a refresh, and a refresh triggers once the pull
        // reaches 1.2 times the header height.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToClose(500);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list cannot scroll further up, that is, when
                // its first row is at the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, imageList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                SimpleDateFormat df = new SimpleDateFormat("mm");
                OkHttpUtils.get()
                        .url("http://api.example/duanzi/updatejson-21.html?appid=YOUR_APP_ID&ver=1.0")
                        .addParams("nie", df.format(new Date()))
                        .id(100)
                        .build()
                        .execute(new UpData());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        imageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more fires when scrolling stops with one of the last three rows visible;
                // with 20 rows, a last visible position of 17 or more triggers it. On an empty
                // list the last visible position is -1, which passes the first test, so the count
                // check stops a request there.
                if(scrollState==SCROLL_STATE_IDLE&&view.getLastVisiblePosition()>=view.getCount()-3&&view.getCount()>0){
                    page=page+1;
                    getListData(page);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastPosition=firstVisibleItem;
            }
        });

    }

    /**
     * 获取图片列表数据
     */
    public void getListData(int page){
        SimpleDateFormat df = new SimpleDateFormat("mm");
        OkHttpUtils.get()
                .url("http://api.example/duanzi/listjson-21-"+page+".html?appid=YOUR_APP_ID&ver=1.0")
                .addParams("nie", df.format(new Date()))
                .id(100)
                .build()
                .execute(new DataCallback());
    }

    /**
     * 下拉刷新获取服务数据
     */
    public class UpData extends DataCallBack<ImageJson> {
        @Override
        public void onResponse(ImageJson response, int id) {
            super.onResponse(response, id);
            if(response!=null){
                Message msg=new Message();
                /**
                 * 如果以前是null
                 */
                if(list==null||list.size()==0){
                    list=response.imagePageList;
                    msg.what=1;
                    handler.sendMessage(msg);
                }else{
                    /**
                     * 如果以前不是null
                     */
                    list.addAll(0,response.imagePageList);
                    msg.what=1;
                    handler.sendMessage(msg);
                }
                // Codes 3 and 4 are delayed by 1 s and 3 s, so the success banner appears 1 s
                // after the refresh closes and disappears 2 s later.
                mPtrFrameLayout.refreshComplete();
                Message okUpdata=new Message();
                okUpdata.what=3;
                handler.sendMessageDelayed(okUpdata,1000);
                Message hintLL=new Message();
                hintLL.what=4;
                handler.sendMessageDelayed(hintLL,3000);
            }else{
               // A null response starts the refresh again, so the update request repeats until a
               // non-null response arrives.
               mPtrFrameLayout.autoRefresh();
            }
        }

    }

    /**
     * 上划获取服务数据实现Callback
     */
    public class DataCallback extends DataCallBack<ImageJson> {
        @Override
        public void onResponse(ImageJson response, int id) {
            super.onResponse(response, id);
            if(response!=null){
                Message msg=new Message();
                // The first page replaces the list; later pages append and post code 2 so the
                // handler also restores the scroll position.
                if(page==1){
                    list=response.imagePageList;
                    msg.what=1;
                    handler.sendMessage(msg);
                }else{
                    list.addAll(response.imagePageList);
                    msg.what=2;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A Handler built with no looper argument uses the looper of the thread that creates it, here
     * the fragment's, so every adapter and view change from the callbacks is made there. Codes 1
     * and 2 rebind the whole list, code 2 then scrolls back to lastPosition, and codes 3 and 4
     * show and hide the banner.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(msg.what==1){
                imagePageAdapter.setList(list);
                imageList.setAdapter(imagePageAdapter);
            }else if(msg.what==2){
                imagePageAdapter.setList(list);
                imageList.setAdapter(imagePageAdapter);
                imageList.setSelection(lastPosition);
            }
            if(msg.what==3){
               recommendSuccess.setVisibility(View.VISIBLE);
            }else if(msg.what==4){
                recommendSuccess.setVisibility(View.GONE);
            }
        }
    };
}
