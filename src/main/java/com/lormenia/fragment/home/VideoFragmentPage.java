/*
 * Shows a pull-to-refresh list of video entries that loads page by page. onLayoutView inflates the
 * views and builds the adapter, initView requests page 1 and configures the refresh frame, and
 * onStart attaches a scroll listener that asks for the next page when scrolling stops near the
 * end. The two response callbacks merge results into the shared list: DataCallback replaces it for
 * page 1 or appends to it, and UpData prepends pull-down results. Each callback posts a message
 * code to the handler, which rebinds the adapter and later shows and hides a success banner.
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
import com.lormenia.adapter.VideoPageAdapter;
import com.lormenia.fragment.base.BaseFragment;
import com.lormenia.net.VideoJson;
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

public class VideoFragmentPage extends BaseFragment {
    private View view;
    private ListView videolist;
    private VideoPageAdapter videoPageAdapter;
    private List<GeneralModule> list;
    private LinearLayout recommendSuccess;
    private PullRefreshHead refreshHead;
    /**
     * Static, so every inflation replaces the one reference that all instances and the UpData
     * callback use.
     */
    public static PtrFrameLayout mPtrFrameLayout;
    /**
     * Read by DataCallback when a response arrives: 1 means replace the list, anything higher
     * means append.
     */
    private int page = 1;
    /**
     * First visible row, updated on every scroll, used to restore the position after an appended
     * page rebinds the adapter.
     */
    private int lastPosition;
    public int videoPosition = 0;
    @Override
    protected View onLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_fragment_page, null);
        refreshHead = new PullRefreshHead(getContext(),2);
        mPtrFrameLayout = (PtrFrameLayout)view.findViewById(R.id.video_ptr_frame);
        // Registered as both header view and UI handler so the header gets pull progress and
        // refresh state callbacks.
        mPtrFrameLayout.setHeaderView(refreshHead);
        mPtrFrameLayout.addPtrUIHandler(refreshHead);
        videolist = (ListView) view.findViewById(R.id.video_list_view);
        // Created here but attached to the ListView only when the handler processes the first
        // response.
        videoPageAdapter = new VideoPageAdapter(getActivity(), getScreenWidth());
        recommendSuccess = (LinearLayout)view.findViewById(R.id.success_recommend);
        return view;
    }

    @Override
    protected void initView(View view) {
        // Starts the page 1 load before the refresh frame is configured; DataCallback handles the
        // result.
        getListData(page);

        // Times are in milliseconds: the refresh state lasts at least 1000 ms, and the header
        // takes 1500 ms to close.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToClose(500);
        mPtrFrameLayout.setDurationToCloseHeader(1500);

        // A refresh starts once the pull reaches 1.2 times the header height.
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);

        // The header stays visible while refreshing, until UpData calls refreshComplete.
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);

        mPtrFrameLayout.disableWhenHorizontalMove(true);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks videolist instead of the passed content view, so a pull is allowed only
                // when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, videolist, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // "mm" is the minute of the hour, so at 14:07 the "nie" parameter is "07".
                SimpleDateFormat df = new SimpleDateFormat("mm");
                // Pull-down requests the update feed rather than a numbered page, and UpData
                // prepends what it returns.
                OkHttpUtils.get().url("http://api.jokes.example/duanzi/updatejson-22.html?appid=YOUR_APP_ID&ver=1.0").addParams("nie",df.format(new Date())).id(100).build().execute(new UpData());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so each start installs a fresh listener over the previous one.
        videolist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state that ends a gesture near the end counts, so one gesture
                // requests one page. The count check keeps an empty list from requesting page 2.
                if(scrollState==SCROLL_STATE_IDLE&&view.getLastVisiblePosition()>=view.getCount()-3&&view.getCount()>0) {
                    // The field is advanced before the request, so DataCallback sees the new
                    // value. With 20 rows and last visible row 17, 17 >= 17 triggers, and page 1
                    // becomes 2.
                    page++;
                    getListData(page);
                }
                // Image loading pauses only during a fling and resumes for idle and touch
                // scrolling.
                if(scrollState == SCROLL_STATE_FLING){
                    VideoPageAdapter.imageLoader.pause();
                }else {
                    VideoPageAdapter.imageLoader.resume();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastPosition = firstVisibleItem;
                // Passes the visible window to the adapter on every scroll event.
                videoPageAdapter.setPosition(firstVisibleItem,visibleItemCount);
            }
        });
    }

    /**
     * The parameter shadows the field: it only builds the URL, while DataCallback reads the field
     * to choose between replacing and appending.
     */
    public void getListData(int page) {
        SimpleDateFormat df = new SimpleDateFormat("mm");

        OkHttpUtils.get().url("http://api.jokes.example/duanzi/listjson-22-"+page+".html?appid=YOUR_APP_ID&ver=1.0").addParams("nie",df.format(new Date())).id(100).build().execute(new DataCallback());
    }

    /**
     * Handles pull-down responses: merges new entries at the top, closes the header, and times the
     * banner.
     */
    public class UpData extends DataCallBack<VideoJson>{
        @Override
        public void onResponse(VideoJson result, int id) {
            super.onResponse(result, id);
            if (result != null) {
                Message msg = new Message();
                if(list!=null){
                    // Inserting at index 0 places new entries above the ones already shown, in the
                    // same list object the adapter holds.
                    list.addAll(0,result.videoPageList);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }else {
                    // If a refresh finishes before any page load, the response list becomes the
                    // shared list.
                    list = result.videoPageList;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
                // The header closes first. The banner appears at 1000 ms (code 3) and is hidden at
                // 3000 ms (code 4), so it stays visible for about two seconds.
                mPtrFrameLayout.refreshComplete();
                Message okUpdata = new Message();
                okUpdata.what = 3;
                handler.sendMessageDelayed(okUpdata,1000);
                Message hintLL = new Message();
                hintLL.what = 4;
                handler.sendMessageDelayed(hintLL,3000);
            }else {
                // A null result starts another automatic refresh, which sends the update request
                // again.
                mPtrFrameLayout.autoRefresh();
            }
        }
    }

    public class DataCallback extends DataCallBack<VideoJson> {
        @Override
        public void onResponse(VideoJson result, int id) {
            super.onResponse(result, id);
            if (result != null) {
                Message msg = new Message();
                // Decided by the field at response time, not by the page that was requested.
                if (page == 1) {
                    list = result.videoPageList;
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    // Appending relies on the list having been set by an earlier page 1 or refresh
                    // response.
                    list.addAll(result.videoPageList);
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            } else {
                // A null result re-requests the current page number.
                getListData(page);
            }
        }
    }


    /**
     * Message codes: 1 binds the list, 2 binds and restores the scroll position, 3 shows the
     * banner, and 4 hides it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                videoPageAdapter.setList(list);
                // Setting the adapter again returns the list to its top, which is why code 2 also
                // restores lastPosition.
                videolist.setAdapter(videoPageAdapter);
            }else if(msg.what == 2){
                videoPageAdapter.setList(list);
                videolist.setAdapter(videoPageAdapter);
                videolist.setSelection(lastPosition);
            }
            // Banner codes are checked in a separate chain, so they never clash with the list
            // codes above.
            if(msg.what == 3){
                recommendSuccess.setVisibility(View.VISIBLE);
            }else if(msg.what == 4){
                recommendSuccess.setVisibility(View.GONE);
            }
        }
    };

}
