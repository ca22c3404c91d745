/*
 * Parses an image post's detail response. It fills one DetailModule from top-level fields and from
 * the nested UserInfo and ImageInfo objects, then builds topComment from CommentList and hotVideo
 * from HotVideo, one module per array element in array order. The lists are created once in the
 * constructor and only appended to, so parsing twice into one instance repeats their entries.
 * Callers read the public fields after parseJSON returns.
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

public class ImageDetailsJson extends JOBaseBean<ImageDetailsJson>{

    private final String TAG = "ImageDetailsJson";

    public DetailModule detailModule;
    public List<CommentModule> topComment;
    public List<HotVideoModule> hotVideo;

    public ImageDetailsJson() {
        detailModule = new DetailModule();
        topComment = new ArrayList<>();
        hotVideo=new ArrayList<>();
    }

    @Override
    public ImageDetailsJson parseJSON(JSONObject json) throws JSONException {
        // Key strings must match the response exactly, including "PulishTime".
        detailModule.setDuanZiID(json.optInt("DuanziId"));
        detailModule.setTitle(json.optString("Title"));
        detailModule.setCategoryId(json.optInt("CategoryId"));
        // The author's avatar and name come from the nested UserInfo object, not from top-level
        // keys.
        JSONObject userInfo = json.optJSONObject("UserInfo");
        detailModule.setUserAvatar(userInfo.optString("UserLogo"));
        detailModule.setUserName(userInfo.optString("UserName"));
        detailModule.setSendTime(json.optString("PulishTime"));
        // ImageInfo supplies the picture URL, its pixel width and height, and its name.
        JSONObject imgInfo = json.optJSONObject("ImageInfo");
        detailModule.setImgURL(imgInfo.optString("SourceUrl"));
        detailModule.setImgWidth(imgInfo.optInt("Width"));
        detailModule.setImgHight(imgInfo.optInt("Height"));
        detailModule.setImgName(imgInfo.optString("ImgName"));
        JSONArray commentList = json.optJSONArray("CommentList");
        for (int i = 0; i<commentList.length();i++){
            // getJSONObject throws JSONException when an element is not an object, and that
            // exception propagates out of parseJSON.
            JSONObject comment = commentList.getJSONObject(i);
            CommentModule commentModule = new CommentModule();
            commentModule.setDuanZiID(comment.optInt("DuanziId"));
            JSONObject commentInfo = comment.optJSONObject("UserInfo");
            commentModule.setUserAvatar(commentInfo.optString("UserLogo"));
            commentModule.setUserName(commentInfo.optString("UserName"));
            commentModule.setUserID(commentInfo.optInt("UserId"));
            commentModule.setContent(comment.optString("CommentContent"));
            // The comment's like count, "CommentGoodCount", goes into the module's comment count.
            commentModule.setCommentCount(comment.optInt("CommentGoodCount"));
            topComment.add(commentModule);
        }

        JSONArray hotVideoList = json.optJSONArray("HotVideo");
        for (int i = 0; i<hotVideoList.length();i++){
            JSONObject video = hotVideoList.getJSONObject(i);
            HotVideoModule hotVideoModule = new HotVideoModule();
            hotVideoModule.setDuanZiID(video.optInt("DuanziId"));
            hotVideoModule.setTitle(video.optString("Title"));
            // Size is kept as the response's string, not converted to a number.
            hotVideoModule.setVideoSize(video.optString("VideoSize"));
            JSONObject hotInfo = video.optJSONObject("UserInfo");
            hotVideoModule.setUserAvatar(hotInfo.optString("UserLogo"));
            hotVideoModule.setUserName(hotInfo.optString("UserName"));
            hotVideoModule.setUserID(hotInfo.optInt("UserId"));
            // Each hot video's own ImageInfo gives only the cover URL.
            JSONObject hotImage = video.optJSONObject("ImageInfo");
            hotVideoModule.setImageURL(hotImage.optString("SourceUrl"));
            hotVideoModule.setVideoURL(video.optString("VideoSource"));
            hotVideo.add(hotVideoModule);
        }

        // Totals come from top-level keys; "SharedCount" is stored as the share count.
        detailModule.setGoodCount(json.optInt("GoodCount"));
        detailModule.setBadCount(json.optInt("BadCount"));
        detailModule.setShareCount(json.optInt("SharedCount"));
        detailModule.setShareURL(json.optString("ShareUrl"));
        detailModule.setCommentCount(json.optInt("CommentCount"));
        return this;
    }
}
