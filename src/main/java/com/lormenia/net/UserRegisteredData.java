/*
 * Writes the raw registration response to the info log under the tag UserRegisteredData and
 * returns itself without storing it.
 */
package com.lormenia.net;

import android.util.Log;

import com.lormenia.net.base.StringBaseBean;

import org.json.JSONException;

public class UserRegisteredData extends StringBaseBean<UserRegisteredData>{

    @Override
    public UserRegisteredData parseString(String data) throws JSONException {
        Log.i("UserRegisteredData",data);
        return this;
    }
}
