/*
 * Parses a video post's detail response into one DetailModule plus the topComment and hotVideo
 * lists. The post's user, cover image, size and video source are all read. Each CommentList
 * element becomes a CommentModule, and each HotVideo element becomes a HotVideoModule with its own
 * cover and source URL. The lists are created in the constructor and only appended to.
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

/**
 * 视频详细json解析
 */

public class VideoDetailsJson extends JOBaseBean<VideoDetailsJson>{

    private final String TAG = "VideoDetailsJson";

    public DetailModule detailModule;
    public List<CommentModule> topComment;
    public List<HotVideoModule> hotVideo;

    public VideoDetailsJson() {
        detailModule = new DetailModule();
        topComment = new ArrayList<>();
        hotVideo=new ArrayList<>();
    }

    @Override
    public VideoDetailsJson parseJSON(JSONObject json) throws JSONException {
        detailModule.setDuanZiID(json.optInt("DuanziId"));
        detailModule.setTitle(json.optString("Title"));
        detailModule.setCategoryId(json.optInt("CategoryId"));
        // The video size is kept as the string the response sends.
        detailModule.setVideoSize(json.optString("VideoSize"));
        JSONObject userInfo = json.optJSONObject("UserInfo");
        detailModule.setUserAvatar(userInfo.optString("UserLogo"));
        detailModule.setUserName(userInfo.optString("UserName"));
        detailModule.setSendTime(json.optString("PulishTime"));
        // ImageInfo here describes the video's cover picture with its URL, dimensions and name.
        JSONObject imgInfo = json.optJSONObject("ImageInfo");
        detailModule.setImgURL(imgInfo.optString("SourceUrl"));
        detailModule.setImgWidth(imgInfo.optInt("Width"));
        detailModule.setImgHight(imgInfo.optInt("Height"));
        detailModule.setImgName(imgInfo.optString("ImgName"));
        JSONArray commentList = json.optJSONArray("CommentList");
        for (int i = 0; i<commentList.length();i++){
            // A non-object element throws JSONException, which ends parsing at that point.
            JSONObject comment = commentList.getJSONObject(i);
            CommentModule commentModule = new CommentModule();
            commentModule.setDuanZiID(comment.optInt("DuanziId"));
            JSONObject commentInfo = comment.optJSONObject("UserInfo");
            commentModule.setUserAvatar(commentInfo.optString("UserLogo"));
            commentModule.setUserName(commentInfo.optString("UserName"));
            commentModule.setUserID(commentInfo.optInt("UserId"));
            commentModule.setContent(comment.optString("CommentContent"));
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
            JSONObject hotImage = video.optJSONObject("ImageInfo");
            hotVideoModule.setImageURL(hotImage.optString("SourceUrl"));
            // Each hot video's playable source comes from its own "VideoSource" key.
            hotVideoModule.setVideoURL(video.optString("VideoSource"));
            hotVideo.add(hotVideoModule);
        }
        detailModule.setGoodCount(json.optInt("GoodCount"));
        detailModule.setBadCount(json.optInt("BadCount"));
        detailModule.setShareCount(json.optInt("SharedCount"));
        detailModule.setShareURL(json.optString("ShareUrl"));
        detailModule.setCommentCount(json.optInt("CommentCount"));
        // The main video's source URL is read from the top level, after the counters.
        detailModule.setVideoURL(json.optString("VideoSource"));
        return this;
    }
}
