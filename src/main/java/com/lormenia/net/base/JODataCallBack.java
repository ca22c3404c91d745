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

    /**
     * Expects a single JSON object body; an array or non-JSON text throws and goes to onError.
     */
    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {

        String paramString = response.body().string();
        JSONObject obj = new JSONObject(paramString);

        return parseJSON(obj);
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(T t, int id) {

    }

    private T parseJSON(JSONObject paramJSONObject)
            throws IllegalAccessException, InstantiationException {

        // For String the object's JSON text is returned.
        T t = (T) paramJSONObject.toString();
        // T is read from the generic superclass, so this must be subclassed with a concrete type
        // argument.
        Type localType = ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        Class<?> clazz = (Class<?>) localType;
        if (clazz != String.class) {
            // T must be a JOBaseBean with a public no-argument constructor.
            JOBaseBean paramClass = ((JOBaseBean) clazz.newInstance());
            paramClass.checkResponse(paramJSONObject);
            t = (T) paramClass;
        }
        return t;
    }

}
