package com.lormenia.net.base;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;

/**
 * Base for beans that take the raw response text and parse it themselves.
 */
public abstract class StringBaseBean<T> implements Serializable {

    private static final String TAG = "StringBaseBean";

    /**
     * 功能：checkResponse
     * 描述：检查请求数据，并分发数据
     *
     * @param data
     * @return void
     */
    public void checkResponse(String data) {
        // A null response is only logged; an exception from parseString is passed on, so the
        // request ends in onError.
        try {
            if (data != null) {
                parseString(data);
            } else {
                Log.i(TAG, "请求数据为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 功能：parseString
     * 描述：各个子类解析特别使用的接口
     *
     * @param str
     * @return T
     */
    public abstract T parseString(String str) throws JSONException;
}
