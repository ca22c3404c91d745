/*
 * Parses a text post's detail response. The post text goes into DetailModule's title, and no
 * ImageInfo is read for the post itself. CommentList becomes topComment and HotVideo becomes
 * hotVideo, one module per element, appended in array order to lists made in the constructor. Hot
 * videos here get no size, but they still take a cover URL from their ImageInfo. Key names must
 * match the response exactly.
 */
package com.lormenia.net;

import com.lormenia.net.base.JOBaseBean;
import com.lormenia.net.bean.CommentModule;
import com.lormenia.net.bean.DetailModule;
import com.lormenia.net.bean.HotVideoModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassageDetailsJson extends JOBaseBean<PassageDetailsJson> {

    private final String TAG = "PassageDetailsJson";

    public DetailModule detailModule;
    public List<CommentModule> topComment;
    public List<HotVideoModule> hotVideo;

    public PassageDetailsJson() {
        detailModule = new DetailModule();
        topComment = new ArrayList<>();
        hotVideo=new ArrayList<>();
    }

    @Override
    public PassageDetailsJson parseJSON(JSONObject json) throws JSONException {
        detailModule.setDuanZiID(json.optInt("DuanziId"));
        // "Content" holds the text, and it is stored through setTitle for display as the heading.
        detailModule.setTitle(json.optString("Content"));
        detailModule.setCategoryId(json.optInt("CategoryId"));
        JSONObject userInfo = json.optJSONObject("UserInfo");
        detailModule.setUserAvatar(userInfo.optString("UserLogo"));
        detailModule.setUserName(userInfo.optString("UserName"));
        detailModule.setSendTime(json.optString("PulishTime"));
        // Every comment keeps its own user id, text and like count, so none overwrite each other.
        JSONArray commentList = json.optJSONArray("CommentList");
        for (int i = 0; i<commentList.length();i++){
            JSONObject comment = commentList.getJSONObject(i);
            CommentModule commentModule = new CommentModule();
            commentModule.setDuanZiID(comment.optInt("DuanziId"));
            JSONObject commentInfo = comment.optJSONObject("UserInfo");
            commentModule.setUserAvatar(commentInfo.optString("UserLogo"));
            commentModule.setUserName(commentInfo.optString("UserName"));
            commentModule.setUserID(commentInfo.optInt("UserId"));
            commentModule.setContent(comment.optString("CommentContent"));
            // "CommentGoodCount" is stored as the comment count.
            commentModule.setCommentCount(comment.optInt("CommentGoodCount"));
            topComment.add(commentModule);
        }

        JSONArray hotVideoList = json.optJSONArray("HotVideo");
        for (int i = 0; i<hotVideoList.length();i++){
            JSONObject video = hotVideoList.getJSONObject(i);
            HotVideoModule hotVideoModule = new HotVideoModule();
            hotVideoModule.setDuanZiID(video.optInt("DuanziId"));
            hotVideoModule.setTitle(video.optString("Title"));
            JSONObject hotInfo = video.optJSONObject("UserInfo");
            hotVideoModule.setUserAvatar(hotInfo.optString("UserLogo"));
            hotVideoModule.setUserName(hotInfo.optString("UserName"));
            hotVideoModule.setUserID(hotInfo.optInt("UserId"));
            // Nested ImageInfo supplies each hot video's cover picture URL.
            JSONObject hotImage = video.optJSONObject("ImageInfo");
            hotVideoModule.setImageURL(hotImage.optString("SourceUrl"));
            hotVideoModule.setVideoURL(video.optString("VideoSource"));
            hotVideo.add(hotVideoModule);
        }

        // Top-level counters are read after the lists; "SharedCount" maps to the share count.
        detailModule.setGoodCount(json.optInt("GoodCount"));
        detailModule.setBadCount(json.optInt("BadCount"));
        detailModule.setShareCount(json.optInt("SharedCount"));
        detailModule.setShareURL(json.optString("ShareUrl"));
        detailModule.setCommentCount(json.optInt("CommentCount"));
        return this;
    }
}
