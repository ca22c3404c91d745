/*
 * Shows the collected entries of the user whose ids are stored in the UserData preferences, in a
 * pull-to-refresh list that loads ten entries per request from a remote endpoint. A pull, which
 * onResume also starts automatically, requests page 1 and replaces the list, while scrolling near
 * the end requests the next page and appends it. Both paths decrypt the response with
 * EncryptionAES and parse a JSON array into GeneralModule objects. The network callbacks run off
 * the main thread and report back by sending integer codes to the handler field, which updates the
 * empty view, the adapter and the refresh header. The fields list and page are shared by the
 * refresh path, the paging path and the handler.
 */
package com.lormenia.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lormenia.R;
import com.lormenia.activity.base.BaseActivity;
import com.lormenia.adapter.GeneralAdapter;
import com.lormenia.net.bean.GeneralModule;
import com.lormenia.util.EncryptionAES;
import com.lormenia.util.SharedPrefUtils;
import com.lormenia.widget.CustomDialog;
import com.lormenia.widget.PullRefreshHead;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Entries the adapter shows. A refresh replaces it, paging appends to it, and code 1 sets it
     * to null when the server has no collections.
     */
    private List<GeneralModule> list;
    public PtrFrameLayout mPtrFrameLayout;
    private PullRefreshHead refreshHead;
    public LinearLayout noCollection;
    public ListView collectList;
    private GeneralAdapter generalAdapter;
    /**
     * First visible row, recorded on every scroll so that code 3 can return the user to the same
     * spot after the adapter is set again.
     */
    private int lastPosition;
    /**
     * Last page asked for by paging. A refresh resets it to 1, the scroll listener increments it
     * before each request, and a failed request rolls it back.
     */
    private int page=1;
    private ImageView navBack;
    /**
     * Base context used by both request paths to read the user ids from preferences.
     */
    private  Context context;
    @Override
    public void setLayout() {
        setContentView(R.layout.activity_my_collection);
        context=getBaseContext();

        refreshHead=new PullRefreshHead(getBaseContext(),4);
        mPtrFrameLayout=(PtrFrameLayout)findViewById(R.id.collcetion_ptr_frame);
        mPtrFrameLayout.setHeaderView(refreshHead);
        mPtrFrameLayout.addPtrUIHandler(refreshHead);
        // The frame and adapter are created here and dereferenced in initView, so setLayout has to
        // run before initView.
        generalAdapter=new GeneralAdapter(this,getScreenWidth(),getScreenHeight());
    }

    @Override
    public void initView() {
        navBack=(ImageView) findViewById(R.id.nav_back);
        noCollection=(LinearLayout)findViewById(R.id.no_collect_ll);
        collectList=(ListView)findViewById(R.id.collcetion_list_view);
        collectList.setAdapter(generalAdapter);

        // The header stays up at least 1000 ms per refresh, and a pull must reach 1.2 times the
        // header height to start one. Horizontal drags never start a pull.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToClose(500);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests collectList rather than the passed content view, so a pull can start only
                // when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,collectList,header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh always reloads page 1, so the next near-end scroll asks for page 2.
                page = 1;
                // A missing user id is sent as 0.
                int userID=SharedPrefUtils.readIntFromSP(context,"UserData", "UserId",0);
                String thirdID=SharedPrefUtils.readStringFromSP(context,"UserData", "userThirID");
                OkHttpClient mOkHttpClient=new OkHttpClient();
                RequestBody formBody=new FormBody.Builder()
                        .add("userid",userID+"")
                        .add("thirdid",thirdID)
                        .add("page","1")
                        .add("size", "10")
                        .build();
                final Request request=new Request.Builder()
                        .url("http://api.jokes-backend.example/appcomment/getjokecollect")
                        .post(formBody)
                        .build();
                Call call=mOkHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed refresh only closes the header and leaves the current list
                        // shown.
                        handler.sendEmptyMessage(5);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        List<GeneralModule> dataList=new ArrayList<GeneralModule>();
                        try{
                            // The body is decrypted before parsing. A result of exactly "[]" means
                            // the user has no collections and is reported as code 1.
                            String data= EncryptionAES.Decrypt(response.body().string());
                            if(data.equals("[]")){
                                Message msg=new Message();
                                msg.what=1;
                                handler.sendMessage(msg);

                            }else {
                                JSONArray dataArray=new JSONArray(data);
                                for(int i= 0;i<dataArray.length();i++){
                                    JSONObject json=dataArray.getJSONObject(i);
                                    GeneralModule general=new GeneralModule();
                                    // optInt and optString give 0 or an empty string for missing
                                    // keys. Any exception while parsing is caught below, so that
                                    // response sends no list code.
                                    general.setCategoryId(json.optInt("CategoryId"));
                                    general.setDuanZiID(json.optInt("DuanziId"));
                                    general.setTitle(json.optString("Title"));
                                    general.setGoodCount(json.optInt("GoodCount"));
                                    general.setBadCount(json.optInt("BadCount"));
                                    general.setCommentCount(json.optInt("CommentCount"));
                                    general.setShareCount(json.optInt("SharedCount"));
                                    general.setShareURL(json.optString("ShareUrl"));
                                    JSONObject userInfo=json.optJSONObject("UserInfo");
                                    general.setUserAvatar(userInfo.optString("UserLogo"));
                                    general.setUserName(userInfo.optString("UserName"));
                                    general.setSendTime(json.optString("PulishTime"));

                                    // Entries with CategoryId 21 take ImageInfo width and height
                                    // as image size. Entries with 22 store the same ImageInfo size
                                    // as video size and also take VideoSource.
                                    if(json.optInt("CategoryId")==21){
                                        JSONObject imgInfo=json.optJSONObject("ImageInfo");
                                        general.setImgURL(imgInfo.optString("SourceUrl"));
                                        general.setImgWidth(imgInfo.optInt("Width"));
                                        general.setImgHight(imgInfo.optInt("Height"));
                                        general.setImgName(imgInfo.optString("ImgName"));
                                    }
                                    if(json.optInt("CategoryId")==22){
                                        JSONObject imgInfo=json.optJSONObject("ImageInfo");
                                        general.setImgURL(imgInfo.optString("SourceUrl"));
                                        general.setVideoWidth(imgInfo.optInt("Width"));
                                        general.setVideoHight(imgInfo.optInt("Height"));
                                        general.setImgName(imgInfo.optString("ImgName"));
                                        general.setVideoURL(json.optString("VideoSource"));
                                    }
                                    dataList.add(general);
                                }
                                // Replaces the whole list rather than appending, because this
                                // response is page 1. It is assigned on the network thread and
                                // read later by the handler on the main thread.
                                list=dataList;
                                if(list!=null){
                                    Message msg= new Message();
                                    msg.what=2;
                                    handler.sendMessage(msg);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Sent after every response, including one whose parsing threw, so the
                        // refresh header always closes.
                        handler.sendEmptyMessage(5);
                    }
                });
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Paging is wired up in onStart, after initView has found collectList.
        collectList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops near the end of a list of at least 8
                // rows. With 10 rows, a last visible position of 7 or more (7 >= 10 - 3) requests
                // page page+1.
                if (view.getCount() >= 8 && scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= view.getCount() - 3) {
                        if (view.getCount() > 0) {
                            page++;
                            getListData(page);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the first visible position is kept; the other arguments are not used.
                lastPosition = firstVisibleItem;
            }
        });
    }
    // 1: no collections, 2: first page loaded, 3: further page appended, 4: nothing more to load,
    // 5: the pull-to-refresh request has ended
    private Handler handler=new Handler(){
        // The handler is created on the main thread with the activity, so every code sent from the
        // network callbacks is handled there and can touch views.
        @Override
        public void handleMessage(Message msg) {
            // Codes that arrive after the activity has started finishing are dropped.
            if (isFinishing()) return;
            if(msg.what==1){
                noCollection.setVisibility(View.VISIBLE);
                // Setting list to null sends the next paging result into the list==null branch of
                // getListData, which installs it as a fresh list.
                list=null;
                generalAdapter.setList(list);
                // The adapter is set again after each change so that the list redraws from the new
                // data.
                collectList.setAdapter(generalAdapter);
            }
            if(msg.what==2){
                noCollection.setVisibility(View.GONE);
                generalAdapter.setList(list);
                collectList.setAdapter(generalAdapter);
                CustomDialog.Builder builder = new CustomDialog.Builder(MyCollectionActivity.this);
                builder.setImage(2);
                builder.setMessage(  "加载完毕");
                builder.create().show();
            }else if (msg.what==3){
                noCollection.setVisibility(View.GONE);
                generalAdapter.setList(list);
                collectList.setAdapter(generalAdapter);
                // Setting the adapter again moves the list back to its top, so the row saved by
                // onScroll is selected to keep the user in place.
                collectList.setSelection(lastPosition);
                CustomDialog.Builder builder = new CustomDialog.Builder(MyCollectionActivity.this);
                builder.setImage(2);
                builder.setMessage(  "加载完毕");
                builder.create().show();
            }else if (msg.what==4){
                CustomDialog.Builder builder = new CustomDialog.Builder(MyCollectionActivity.this);
                builder.setImage(2);
                builder.setMessage(  "已经全部加载完毕");
                builder.create().show();
            }
            // Checked on its own, outside the 2/3/4 chain, because it only closes the
            // pull-to-refresh header.
            if(msg.what==5){
                mPtrFrameLayout.refreshComplete();
            }
        }
    };
    /**
     * Requests page pageNum for paging. On success it appends the parsed entries to list on the
     * main thread, and it reports through codes 3 and 4 only.
     */
    public void getListData(final int pageNum){
        int userID=SharedPrefUtils.readIntFromSP(context,"UserData", "UserId",0);
        String thirdID=SharedPrefUtils.readStringFromSP(context,"UserData", "userThirID");
        OkHttpClient mOkHttpClient=new OkHttpClient();
        RequestBody formBody=new FormBody.Builder()
                .add("userid",userID+"")
                .add("thirdid",thirdID)
                .add("page",pageNum+"")
                .add("size", "10")
                .build();
        final Request request=new Request.Builder()
                .url("http://api.jokes-backend.example/appcomment/getjokecollect")
                .post(formBody)
                .build();
        Call call=mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Rolls page back so that the same page is asked for again. If page 3 fails, page
                // becomes 2 and the next near-end scroll requests page 3 again.
                page=pageNum-1;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<GeneralModule> dataList=new ArrayList<GeneralModule>();
                try{
                    String data=EncryptionAES.Decrypt(response.body().string());
                    if(data.equals("[]")){
                        // An empty page leaves page at pageNum and shows the all-loaded dialog.
                        // Each later near-end scroll still asks for one page further.
                        page=pageNum;
                        Message msg=new Message();
                        msg.what=4;
                        handler.sendMessage(msg);
                    }else {
                        JSONArray dataArray=new JSONArray(data);
                        for(int i= 0;i<dataArray.length();i++){
                            JSONObject json=dataArray.getJSONObject(i);
                            GeneralModule general=new GeneralModule();
                            general.setCategoryId(json.optInt("CategoryId"));
                            general.setDuanZiID(json.optInt("DuanziId"));
                            general.setTitle(json.optString("Title"));
                            general.setGoodCount(json.optInt("GoodCount"));
                            general.setBadCount(json.optInt("BadCount"));
                            general.setCommentCount(json.optInt("CommentCount"));
                            general.setShareCount(json.optInt("SharedCount"));
                            general.setShareURL(json.optString("ShareUrl"));
                            JSONObject userInfo=json.optJSONObject("UserInfo");
                            general.setUserAvatar(userInfo.optString("UserLogo"));
                            general.setUserName(userInfo.optString("UserName"));
                            general.setSendTime(json.optString("PulishTime"));
                            if(json.optInt("CategoryId")==21){
                                JSONObject imgInfo=json.optJSONObject("ImageInfo");
                                general.setImgURL(imgInfo.optString("SourceUrl"));
                                general.setImgWidth(imgInfo.optInt("Width"));
                                general.setImgHight(imgInfo.optInt("Height"));
                                general.setImgName(imgInfo.optString("ImgName"));
                            }
                            if(json.optInt("CategoryId")==22){
                                JSONObject imgInfo=json.optJSONObject("ImageInfo");
                                general.setImgURL(imgInfo.optString("SourceUrl"));
                                general.setVideoWidth(imgInfo.optInt("Width"));
                                general.setVideoHight(imgInfo.optInt("Height"));
                                general.setImgName(imgInfo.optString("ImgName"));
                                general.setVideoURL(json.optString("VideoSource"));
                            }
                            dataList.add(general);
                        }
                        // The merge runs on the main thread so that list is not changed while the
                        // adapter is reading it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(list!=null){
                                    // The new entries are appended to the shared list, and code 3
                                    // then redraws the list and restores the saved position.
                                    list.addAll(dataList);
                                    Message msg= new Message();
                                    msg.what=3;
                                    handler.sendMessage(msg);
                                }
                                // Reached only when list is null, for example after code 1. The
                                // page becomes the whole list and is shown without a dialog.
                                if(list==null){
                                    list=dataList;
                                    generalAdapter.setList(list);
                                    collectList.setAdapter(generalAdapter);
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    // A parse failure leaves page at the incremented value, so the next scroll
                    // moves past that page.
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume triggers a refresh after a 100 ms delay, so returning to this screen always
        // reloads page 1 and resets paging.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh();
            }
        }, 100);
    }
    @Override
    public void setListener() {
        navBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_back:
                // The back button closes the screen; it is the only view with this click listener.
                finish();
                break;
        }
    }
}
