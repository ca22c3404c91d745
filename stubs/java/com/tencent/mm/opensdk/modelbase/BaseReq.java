/* Stand-in for the WeChat opensdk's sign-in path (the real SDK signs in only through the WeChat app,
   which no machine here has): base of requests sent to WeChat. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
