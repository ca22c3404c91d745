/*
 * Writes the raw response text to the info log under the tag CollectResult and returns itself
 * without keeping the data.
 */
package com.lormenia.net;

import android.util.Log;

import com.lormenia.net.base.StringBaseBean;

import org.json.JSONException;

public class CollectResult extends StringBaseBean<CollectResult> {
    @Override
    public CollectResult parseString(String data) throws JSONException {

        Log.i("CollectResult",data);

        return this;
    }
}
