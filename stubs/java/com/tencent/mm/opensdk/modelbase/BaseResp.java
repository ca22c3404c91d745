/* Stand-in for the WeChat opensdk's sign-in path (the real SDK signs in only through the WeChat app,
   which no machine here has): base of WeChat's answers. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    /**
     * Only two codes here; the real ErrCode also has ERR_AUTH_DENIED (-4) and others.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
