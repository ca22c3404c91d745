/*
 * Passes the response body on unchanged when the type argument is String, and otherwise builds a
 * StringBaseBean subclass and feeds it the body. Unlike the other two base beans,
 * StringBaseBean.checkResponse rethrows parse failures, so they leave parseNetworkResponse instead
 * of yielding a half-filled bean.
 */
package com.lormenia.net.base;

import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 将String调用类型变成各自的StringBaseBean子类
 */
public class StringCallBack<T> extends Callback<T> {
    public StringCallBack() {
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {

        String body = response.body().string();

        return parseString(body);
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(T t, int id) {

    }

    private T parseString(String body)
            throws IllegalAccessException, InstantiationException {

        T t = (T) body;
        Type type = ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        Class<?> clazz = (Class<?>) type;
        if (clazz != String.class) {
            // The type argument must be a concrete StringBaseBean subclass with a public no-arg
            // constructor.
            StringBaseBean bean = ((StringBaseBean) clazz.newInstance());
            bean.checkResponse(body);
            t = (T) bean;
        }
        return t;
    }

}
