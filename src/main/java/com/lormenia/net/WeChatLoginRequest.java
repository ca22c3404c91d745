/*
 * Holds the token fields of a WeChat OAuth token response, filled by parseJSON when
 * JOBaseBean.checkResponse passes it the parsed response object.
 */
package com.lormenia.net;

import android.util.Log;

import com.lormenia.net.base.JOBaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录请求（获取令牌Access Token、OpenID、unionID）
 */
public class WeChatLoginRequest extends JOBaseBean<WeChatLoginRequest> {

    /**
     * 接口调用凭证
     */
    public String access_token;

    /**
     * 用户openid
     */
    public String openid;

    /**
     * 用户刷新access_token
     */
    public String refresh_token;

    /**
     * 用户授权作用域
     */
    public String scope;

    /**
     * 接口调用凭证 : access_token
     * openid表示用户的唯一标识
     * refresh_token 用户刷新access_token
     * scope表示用户授权的作用域
     *
     * @param json
     * @return
     * @throws JSONException
     */
    @Override
    public WeChatLoginRequest parseJSON(JSONObject json) throws JSONException {

        // Logs only whether an object arrived, not its contents.
        Log.w("WeChatLoginRequest", "返回数据：" + (json != null));
        if (json != null) {
            // getString throws JSONException for a missing key instead of returning null, so a
            // missing key stops parsing there. Fields set earlier keep their values, later ones
            // stay null, and checkResponse catches the exception.
            if (json.getString("access_token") != null) {
                access_token = json.getString("access_token");
            }
            if (json.getString("openid") != null) {
                openid = json.getString("openid");
            }
            if (json.getString("refresh_token") != null) {
                refresh_token = json.getString("refresh_token");
            }
            if (json.getString("scope") != null) {
                scope = json.getString("scope");
            }
        }

        return this;
    }
}
