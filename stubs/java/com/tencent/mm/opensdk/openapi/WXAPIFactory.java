/* Stand-in for the WeChat opensdk's sign-in path (the real SDK signs in only through the WeChat app,
   which no machine here has): makes the API object. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored here; with true the real SDK checks the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }
}
