/*
 * Receives an HTTP request's response text through onFinish, or its failure through onError.
 */
package com.lormenia.util;

/**
 * Http请求返回回调接口
 */
public interface HttpCallBackListener {

    public void onFinish(String response);

    public void onError(Exception e);

}
