/*
 * Counterpart of DataCallBack for bodies holding one JSON object. It yields the object's JSON text
 * when the type argument is String, and otherwise a new JOBaseBean subclass filled through
 * checkResponse. The same subclassing rule holds, with a concrete type argument such as new
 * JODataCallBack<WeChatUserInfo>() {}.
 */
package com.lormenia.net.base;

import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 将JSONObject调用类型变成各自的JOBaseBean子类
 */
public class JODataCallBack<T> extends Callback<T> {
    public JODataCallBack() {
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {

        String body = response.body().string();
        JSONObject object = new JSONObject(body);

        return parseJSON(object);
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(T t, int id) {

    }

    private T parseJSON(JSONObject object)
            throws IllegalAccessException, InstantiationException {

        // For String the object's JSON text is returned.
        T t = (T) object.toString();
        Type type = ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        Class<?> clazz = (Class<?>) type;
        if (clazz != String.class) {
            // Needs a public no-arg constructor; parse errors are swallowed by checkResponse, so a
            // bean is returned even when only partly filled.
            JOBaseBean bean = ((JOBaseBean) clazz.newInstance());
            bean.checkResponse(object);
            t = (T) bean;
        }
        return t;
    }

}
