/*
 * Accepts a string response and returns itself; the data is neither parsed nor stored.
 */
package com.lormenia.net;

import com.lormenia.net.base.StringBaseBean;

import org.json.JSONException;

public class EvaluationRequest extends StringBaseBean<EvaluationRequest> {
    @Override
    public EvaluationRequest parseString(String data) throws JSONException {

        return this;
    }
}
