/*
 * Base for beans filled from a JSON array response: checkResponse hands each element to the
 * subclass's parseJSON and ignores its return value, so subclasses gather results in their own
 * fields.
 */
package com.lormenia.net.base;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBean<T> implements Serializable {

    private static final String TAG = "BaseBean";

    /**
     * 功能：checkResponse
     * 描述：检查请求数据，并分发数据
     *
     * @param data
     * @return void
     */
    public void checkResponse(JSONArray data) {
        try {
            if (data != null) {
                JSONObject item;
                for (int i = 0; i < data.length(); i++) {
                    // An element that is not a JSON object throws here, outside the inner try, so
                    // the outer catch ends the loop and later elements are skipped.
                    item = (JSONObject) data.get(i);
                    try {
                        // A failure inside one element's parse is printed and the loop moves on to
                        // the next element.
                        parseJSON(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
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
