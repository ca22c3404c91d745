/*
 * Maps one list entry from the image feed into a GeneralModule and appends it to imagePageList.
 * Comments are not collected as a list. Each CommentList element overwrites the same comment
 * fields, so a three-comment array leaves only the third comment's user and text. An empty array
 * leaves those fields unset.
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
 * 图片JSON解析 图片首页列表图片信息的获取
 */
public class ImageJson extends BaseBean<ImageJson> {

    private final String TAG = "ImageJson";

    public List<GeneralModule> imagePageList;

    public ImageJson() {
        imagePageList = new ArrayList<>();
    }

    @Override
    public ImageJson parseJSON(JSONObject json) throws JSONException {
        GeneralModule generalModule = new GeneralModule();
        generalModule.setDuanZiID(json.optInt("DuanziId"));
        generalModule.setTitle(json.optString("Title"));
        generalModule.setCategoryId(json.optInt("CategoryId"));
        JSONObject userInfo = json.optJSONObject("UserInfo");
        generalModule.setUserAvatar(userInfo.optString("UserLogo"));
        generalModule.setUserName(userInfo.optString("UserName"));
        generalModule.setSendTime(json.optString("PulishTime"));
        JSONObject imgInfo = json.optJSONObject("ImageInfo");
        generalModule.setImgURL(imgInfo.optString("SourceUrl"));
        generalModule.setImgWidth(imgInfo.optInt("Width"));
        generalModule.setImgHight(imgInfo.optInt("Height"));
        generalModule.setImgName(imgInfo.optString("ImgName"));
        JSONArray commentList = json.optJSONArray("CommentList");
        for (int i = 0; i<commentList.length();i++){
            // The cast throws ClassCastException if an element is not a JSON object.
            JSONObject comment = (JSONObject)commentList.get(i);
            JSONObject commentInfo = comment.optJSONObject("UserInfo");
            generalModule.setCommentUsername(commentInfo.optString("UserName"));
            generalModule.setCommentUserlogo(commentInfo.optString("UserLogo"));
            generalModule.setCommentContent(comment.optString("CommentContent"));
        }
        generalModule.setGoodCount(json.optInt("GoodCount"));
        generalModule.setBadCount(json.optInt("BadCount"));
        generalModule.setShareCount(json.optInt("SharedCount"));
        generalModule.setShareURL(json.optString("ShareUrl"));
        generalModule.setCommentCount(json.optInt("CommentCount"));
        // Added only after every field is set, so each call appends exactly one finished entry.
        imagePageList.add(generalModule);
        return this;
    }
}
