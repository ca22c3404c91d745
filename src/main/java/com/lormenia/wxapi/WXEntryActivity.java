/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent both pass the launching intent to
 * IWXAPI.handleIntent, which calls onReq or onResp on this activity. A successful SendAuth
 * response stores its code in MineFragmentPage's static field before the "authlogin" broadcast
 * goes out, so receivers can read the code. Any response finishes the activity.
 */
package com.lormenia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lormenia.fragment.MineFragmentPage;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调: 登录成功后把code交给MineFragmentPage, 并发送"authlogin"广播
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the latest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            MineFragmentPage.weChatCode = ((SendAuth.Resp) resp).code;
            sendBroadcast(new Intent("authlogin"));
        }
        finish();
    }
}
