/*
 * Shows a server-chosen web page in a WebView. initView configures the browser and requests the
 * category list, and the GetData callback loads the source URL of each category entry whose sort
 * value is 5. Links clicked inside the page keep loading in the same WebView.
 */
package com.lormenia.fragment.home;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormenia.R;
import com.lormenia.fragment.base.BaseFragment;
import com.lormenia.net.CategoryJson;
import com.lormenia.net.base.DataCallBack;
import com.lormenia.net.bean.GeneralModule;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CartoonFragmentPage extends BaseFragment{
    private WebView browser;
    private List<GeneralModule> list;
    @Override
    protected View onLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cartoon_fragment_page,null);
    }

    @Override
    protected void initView(View view) {
        // The WebView is looked up in the layout returned by onLayoutView, so that layout must
        // contain cartoon_web_view.
        browser=(WebView)view.findViewById(R.id.cartoon_web_view);
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDomStorageEnabled(true);//设置是否开启DOM存储API权限
        browser.getSettings().setAllowFileAccess(false);
        browser.getSettings().setAppCacheEnabled(true);
        // Mixed-content mode exists only from Lollipop on, so older devices skip this setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            browser.getSettings().setMixedContentMode(WebSettings.
                    MIXED_CONTENT_NEVER_ALLOW);
        }
        // Loading the URL here and returning true keeps every followed link inside this WebView
        // instead of handing it to another app.
        browser.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Pattern "mm" gives the two-digit minute of the hour, so the nie parameter changes once a
        // minute; at 14:07:30 it sends "07".
        SimpleDateFormat df = new SimpleDateFormat("mm");
        OkHttpUtils.get()
                .url("http://api.example/duanzi/getcategorylist?appid=YOUR_APP_ID&ver=1.0")
                .addParams("nie", df.format(new Date()))
                .id(100)
                .build()
                .execute(new GetData());
    }

    private class GetData extends DataCallBack<CategoryJson> {
        @Override
        public void onResponse(CategoryJson response, int id) {
            super.onResponse(response, id);
            if(response!=null){
                list=response.categoryList;
                // Each entry with sort 5 starts a loadUrl call, so when several entries match, the
                // last one starts the load that runs last.
                for(int i=0;i<list.size();i++){
                    int sort=list.get(i).getSort();
                    if(sort==5){
                        browser.loadUrl(list.get(i).getSourceURL());
                    }
                }
            }
        }
    }
}
