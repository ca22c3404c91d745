/*
 * Shows a text passage list with pull-to-refresh and endless paging. initView requests page 1
 * directly, a pull refresh fetches an update feed and puts it in front of the list, and scrolling
 * near the end appends the next numbered page. The callbacks store results in the shared list
 * field and post message codes to the handler, which rebinds the adapter, restores the scroll
 * position after appends and shows the success banner for a short time.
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
import com.lormenia.adapter.PassagePageAdapter;
import com.lormenia.fragment.base.BaseFragment;
import com.lormenia.net.PassageJson;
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

public class PassageFragmentPage extends BaseFragment {
    /**
     * Static, so other classes can reach it without an instance; it always holds the frame from
     * the most recently inflated layout.
     */
    public static PtrFrameLayout mPtrFrameLayout;
    private ListView passageList;
    private PassagePageAdapter passagePageAdapter;
    private List<GeneralModule> list;
    /**
     * Last page requested; page 1 responses replace the list and later pages append to it.
     */
    private int page=1;
    /**
     * First visible row from the latest scroll event, restored after an append rebinds the
     * adapter.
     */
    private int lastPosition;
    private PullRefreshHead refreshHead;
    private View view;
    private LinearLayout recommendSuccess;
    @Override
    protected View onLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         view=inflater.inflate(R.layout.passage_fragment_page,null);
        refreshHead=new PullRefreshHead(getContext(),3);
        mPtrFrameLayout=(PtrFrameLayout)view.findViewById(R.id.passage_ptr_frame);
        mPtrFrameLayout.setHeaderView(refreshHead);
        // Registered as a UI handler as well as the header view, so the header receives the
        // frame's pull and refresh states.
        mPtrFrameLayout.addPtrUIHandler(refreshHead);
        passageList=(ListView)view.findViewById(R.id.passage_list_view);
        passagePageAdapter = new PassagePageAdapter(getActivity());
        recommendSuccess=(LinearLayout)view.findViewById(R.id.success_recommend);
        return view;
    }

    @Override
    protected void initView(View view) {
        // page is still 1 on the first call, so the first response replaces the list and posts
        // code 1.
        getListData(page);
        // The header stays at least 1000 ms during a refresh and takes 1500 ms to close, and a
        // refresh triggers at 1.2 times the header height.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToClose(500);
        mPtrFrameLayout.setDurationToCloseHeader(1500);
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull refresh is allowed only when the passage list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, passageList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                SimpleDateFormat df = new SimpleDateFormat("mm");
                OkHttpUtils.get()
                        .url("http://api.example/duanzi/updatejson-20.html?appid=YOUR_APP_ID&ver=1.0")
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
        passageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With 30 rows, a last visible position of 27 or more after scrolling stops
                // requests the next page. The count check is needed because an empty list reports
                // -1, which would pass the first test.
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
     * 获取文章列表数据
     */
    public void getListData(int page){
        SimpleDateFormat df = new SimpleDateFormat("mm");
        OkHttpUtils.get()
                .url("http://api.example/duanzi/listjson-20-"+page+".html?appid=YOUR_APP_ID&ver=1.0")
                .addParams("nie", df.format(new Date()))
                .id(100)
                .build()
                .execute(new DataCallback());
    }

    /**
     * 下拉刷新获取服务数据
     */
    public class UpData extends DataCallBack<PassageJson> {
        @Override
        public void onResponse(PassageJson response, int id) {
            super.onResponse(response, id);
            // The header is closed before the null check, so it also closes when the response is
            // null, and in that case no retry is made.
            mPtrFrameLayout.refreshComplete();
            if(response!=null){
                Message msg=new Message();
                // An existing list gets the fetched items inserted at index 0; with no list yet,
                // the response list becomes the list.
                if(list!=null){
                    list.addAll(0,response.passagePageList);
                    msg.what=1;
                    handler.sendMessage(msg);
                }else{
                    list=response.passagePageList;
                    msg.what=1;
                    handler.sendMessage(msg);
                }
                // The banner is shown 1 s after the response and hidden at 3 s, so it stays
                // visible for about 2 s.
                Message okUpdata=new Message();
                okUpdata.what=3;
                handler.sendMessageDelayed(okUpdata,1000);
                Message hintLL=new Message();
                hintLL.what=4;
                handler.sendMessageDelayed(hintLL,3000);
            }
        }

    }
    /**
     * 获取服务数据
     */
    public class DataCallback extends DataCallBack<PassageJson> {
        @Override
        public void onResponse(PassageJson response, int id) {
            super.onResponse(response, id);
            if(response!=null){
                Message msg=new Message();
                // Only page 1 replaces the list; later pages append and use code 2, so the handler
                // also scrolls back to lastPosition.
                if(page==1){
                    list=response.passagePageList;
                    msg.what=1;
                    handler.sendMessage(msg);
                }else{
                    list.addAll(response.passagePageList);
                    msg.what=2;
                    handler.sendMessage(msg);
                }
            }
        }
    }
    /**
     * Built without a looper argument, so it runs on the looper of the thread that creates the
     * fragment; the callbacks change views only through it. Codes 1 and 2 rebind the full list,
     * and code 2 then calls setSelection so the appended list keeps the user's place.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(msg.what==1){
                passagePageAdapter.setList(list);
                passageList.setAdapter(passagePageAdapter);
            }else if(msg.what==2){
                passagePageAdapter.setList(list);
                passageList.setAdapter(passagePageAdapter);
                passageList.setSelection(lastPosition);
            }
            if(msg.what==3){
                recommendSuccess.setVisibility(View.VISIBLE);
            }else if(msg.what==4){
                recommendSuccess.setVisibility(View.GONE);
            }
        }
    };

}
