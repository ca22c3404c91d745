/*
 * Checks that both callback types, given String as their type argument, return the response body
 * text unchanged: one test body is a JSON array, the other a JSON object. The responses are built
 * in memory with OkHttp's builder, so nothing goes over the network.
 */
package com.lormenia.net.base;

import static org.junit.Assert.assertEquals;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;

public class CallBacksTest {

    private static Response reply(String body) {
        return new Response.Builder().request(new Request.Builder().url("http://api.example/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    @Test
    public void aStringCallBackGetsTheJsonText() throws Exception {
        // The empty braces make an anonymous subclass, so String is recorded in its generic
        // superclass, where reflection can read it at run time.
        Object array = new DataCallBack<String>() { }.parseNetworkResponse(reply("[{\"a\":1}]"), 0);
        Object object = new JODataCallBack<String>() { }.parseNetworkResponse(reply("{\"a\":1}"), 0);
        assertEquals("[{\"a\":1}]", array);
        assertEquals("{\"a\":1}", object);
    }
}
