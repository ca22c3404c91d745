/*
 * Turns one JSON object into a GeneralModule holding a sort value and a source URL, and appends it
 * to categoryList. Each call adds one entry, so repeated calls on the same instance accumulate.
 */
package com.lormenia.net;

import com.lormenia.net.base.BaseBean;
import com.lormenia.net.bean.GeneralModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryJson extends BaseBean<CategoryJson> {
    private final String TAG = "CategoryJson";

    public List<GeneralModule> categoryList;

    public CategoryJson() {
        categoryList = new ArrayList<>();
    }

    @Override
    public CategoryJson parseJSON(JSONObject json) throws JSONException {
        GeneralModule generalModule = new GeneralModule();
        // A missing key gives the org.json default value and raises no exception.
        generalModule.setSort(json.optInt("Sort"));
        generalModule.setSourceURL(json.optString("SourceUrl"));
        categoryList.add(generalModule);

        return this;
    }
}
