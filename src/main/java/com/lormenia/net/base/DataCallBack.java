/*
 * okhttputils callback that reads the response body as a JSON array and yields either its JSON
 * text or a BaseBean subclass filled from it, depending on the type argument. It must be created
 * as a subclass with a concrete type argument, such as new DataCallBack<VideoJson>() {}. A plain
 * new DataCallBack<VideoJson>() reports only the type variable, and the cast to Class fails.
 */
package com.lormenia.net.base;

import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * 将JSONArray调用类型变成各自的BaseBean子类
 */
public class DataCallBack<T> extends Callback<T> {

    /**
     * 构造函数
     */
    public DataCallBack() {
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String body = response.body().string();
        // A body that is not a JSON array throws JSONException here, out of parseNetworkResponse.
        JSONArray array = new JSONArray(body);

        return parseJSON(array);
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(T t, int id) {

    }

    /**
     * 解析转换子类对象
     *
     * @param array
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    private T parseJSON(JSONArray array)
            throws IllegalAccessException, InstantiationException {
        // When T is String the array's JSON text is returned.
        T t = (T) array.toString();
        Type type = ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        Class<?> clazz = (Class<?>) type;
        if (clazz != String.class) {
            BaseBean bean = ((BaseBean) clazz.newInstance());
            bean.checkResponse(array);
            t = (T) bean;
        }
        return t;
    }

}
