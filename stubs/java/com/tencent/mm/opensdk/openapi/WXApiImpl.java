/* Stand-in for the WeChat opensdk's sign-in path (the real SDK signs in only through the WeChat app,
   which no machine here has). "WeChat" is installed only when the system property wechat.account is
   set; an auth request is answered at once, as the WeChat app would: it starts
   <package>.wxapi.WXEntryActivity with the auth code (the value of wechat.account) and the state,
   and handleIntent turns those extras into a SendAuth.Resp. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

class WXApiImpl implements IWXAPI {

    private static final String TAG = "WXApi";
    static final String EXTRA_COMMAND = "wx_command_type";
    static final String EXTRA_CODE = "wx_auth_code";
    static final String EXTRA_STATE = "wx_auth_state";
    static final String EXTRA_ERR_CODE = "wx_err_code";

    private final Context context;
    private final String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        String account = System.getProperty("wechat.account");
        return account != null && !account.isEmpty();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // Only SendAuth.Req is sent; the real SDK also sends share and other requests.
        if (!(req instanceof SendAuth.Req) || !isWXAppInstalled()) {
            return false;
        }
        SendAuth.Req auth = (SendAuth.Req) req;
        if (auth.scope == null || auth.scope.isEmpty()) {
            return false;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_COMMAND, SendAuth.TYPE);
        // The code is the same every time; WeChat issues a fresh code per request.
        intent.putExtra(EXTRA_CODE, System.getProperty("wechat.account"));
        intent.putExtra(EXTRA_STATE, auth.state);
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        Log.i(TAG, "auth request for app " + appId + ", scope " + auth.scope);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null
                || intent.getIntExtra(EXTRA_COMMAND, 0) != SendAuth.TYPE) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(resp);
        return true;
    }
}
