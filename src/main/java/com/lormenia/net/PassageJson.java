/*
 * Converts one text-feed entry into a GeneralModule appended to passagePageList, one entry per
 * call. Author data comes from the nested UserInfo object, and the post text from "Content".
 */
package com.lormenia.net;

import com.lormenia.net.base.BaseBean;
import com.lormenia.net.bean.GeneralModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 段子JSON解析  段子首页列表信息的获取
 */
public class PassageJson extends BaseBean<PassageJson>{

    private final String TAG = "PassageJson";

    public List<GeneralModule> passagePageList;

    public PassageJson() {
        passagePageList = new ArrayList<>();
    }
    @Override
    public PassageJson parseJSON(JSONObject json) throws JSONException {
        GeneralModule passagePageModule = new GeneralModule();
        passagePageModule.setDuanZiID(json.optInt("DuanziId"));
        passagePageModule.setCategoryId(json.optInt("CategoryId"));
        JSONObject userInfo = json.optJSONObject("UserInfo");
        passagePageModule.setUserAvatar(userInfo.optString("UserLogo"));
        passagePageModule.setUserName(userInfo.optString("UserName"));
        passagePageModule.setSendTime(json.optString("PulishTime"));
        // Stored as text content here, whereas the text detail parser puts the same key into the
        // title.
        passagePageModule.setTextContent(json.optString("Content"));

        JSONArray commentList = json.optJSONArray("CommentList");
        // Each element overwrites the single set of comment fields, so only the last comment
        // remains on the module.
        for (int i=0;i<commentList.length();i++){
            JSONObject comment = (JSONObject) commentList.get(i);
            JSONObject commentInfo = comment.optJSONObject("UserInfo");
            passagePageModule.setCommentUsername(commentInfo.optString("UserName"));
            passagePageModule.setCommentUserlogo(commentInfo.optString("UserLogo"));
            passagePageModule.setCommentContent(comment.optString("CommentContent"));
        }

        passagePageModule.setGoodCount(json.optInt("GoodCount"));
        passagePageModule.setBadCount(json.optInt("BadCount"));
        passagePageModule.setShareCount(json.optInt("SharedCount"));
        passagePageModule.setShareURL(json.optString("ShareUrl"));
        passagePageModule.setCommentCount(json.optInt("CommentCount"));
        // Appended last, after the counters are filled.
        passagePageList.add(passagePageModule);
        return this;
    }
}
