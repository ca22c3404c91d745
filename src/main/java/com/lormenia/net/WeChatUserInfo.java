/*
 * Holds a WeChat user profile, filled field by field by parseJSON from the user-info response
 * object.
 */
package com.lormenia.net;

import android.util.Log;

import com.lormenia.net.base.JOBaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信用户信息
 */
public class WeChatUserInfo extends JOBaseBean<WeChatUserInfo> {

    /**
     * 用户的唯一标识
     */
    public String openid;

    /**
     * 用户昵称
     */
    public String nickname;

    /**
     * 用户的性别，值为1时是男性，值为2时是女性，值为0时是未知
     */
    public int sex;

    /**
     * 用户个人资料填写的省份
     */
    public String province;

    /**
     * 普通用户个人资料填写的城市
     */
    public String city;

    /**
     * 国家，如中国为CN
     */
    public String country;

    /**
     * 用户头像，最后一个数值代表正方形头像大小（有0、46、64、96、132数值可选，0代表640*640正方形头像），用户没有头像时该项为空
     */
    public String headimgurl;

    /**
     * 用户统一标识。针对一个微信开放平台帐号下的应用，同一用户的unionid是唯一的。
     */
    public String unionid;

    /**
     * 解析微信用户信息
     *
     * @param json
     * @return
     * @throws JSONException
     */
    @Override
    public WeChatUserInfo parseJSON(JSONObject json) throws JSONException {
        // Writes the whole response text to the log at warning level.
        Log.w("WeChatUserInfo", "" + json);
        // optString and optInt do not throw here: a missing key becomes an empty string rather
        // than null, and a missing sex becomes 0, the value the field documents as unknown. So a
        // response lacking unionid still yields a bean, with unionid empty.
        openid = json.optString("openid");
        nickname = json.optString("nickname");
        sex = json.optInt("sex");
        province = json.optString("province");
        city = json.optString("city");
        country = json.optString("country");
        headimgurl = json.optString("headimgurl");
        unionid = json.optString("unionid");

        return this;
    }
}
