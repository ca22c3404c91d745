/*
 * Base for beans filled from one JSON object response: checkResponse passes non-null data to the
 * subclass's parseJSON once.
 */
package com.lormenia.net.base;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json对象
 *
 * @param <T>
 */
public abstract class JOBaseBean<T> implements Serializable {
    private static final String TAG = "JOBaseBean";

    public void checkResponse(JSONObject data) {
        try {
            if (data != null) {
                // Any exception is printed and swallowed, so the caller gets the bean with
                // whatever fields were set before it.
                parseJSON(data);
            } else {
                Log.i(TAG, "请求数据为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能：parseJSON
     * 描述：各个子类解析特别使用的接口
     *
     * @param json
     * @return T
     */
    public abstract T parseJSON(JSONObject json) throws JSONException;

}
