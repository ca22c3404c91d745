/*
 * Turns one video item JSON object into a GeneralModule and appends it to videoPageList. It
 * returns the same instance, so BaseBean.checkResponse can call parseJSON once per array element
 * and gather every parsed item in one list. Missing scalar keys fall back to the optInt and
 * optString defaults, 0 or an empty string. UserInfo and ImageInfo are read without null checks,
 * so an item lacking either ends in an exception that checkResponse catches, and that item is not
 * added.
 */
package com.lormenia.net;

import com.lormenia.net.base.BaseBean;
import com.lormenia.net.bean.GeneralModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoJson extends BaseBean<VideoJson> {

    private final String TAG = "VideoJson";

    /**
     * Grows by one entry for each item parsed without an exception, in array order, and is never
     * cleared here.
     */
    public List<GeneralModule> videoPageList = new ArrayList<GeneralModule>();

    /**
     * 解析单条视频数据并加入列表
     *
     * @param json
     * @return
     * @throws JSONException
     */
    @Override
    public VideoJson parseJSON(JSONObject json) throws JSONException {

        GeneralModule videoPageModule = new GeneralModule();
        //获取段子 - DuanziId
        videoPageModule.setDuanZiID(json.optInt("DuanziId"));
        //分类编号 - CategoryId
        videoPageModule.setCategoryId(json.optInt("CategoryId"));
        //视频尺寸
        videoPageModule.setVideoSize(json.optString("VideoSize"));
        //用户信息
        JSONObject userInfo = json.optJSONObject("UserInfo");
        //用户头像
        videoPageModule.setUserAvatar(userInfo.optString("UserLogo"));
        //用户用户名
        videoPageModule.setUserName(userInfo.optString("UserName"));
        //发送时间
        videoPageModule.setSendTime(json.optString("PulishTime"));
        //标题（即文本内容）
        videoPageModule.setTitle(json.optString("Title"));
        //文本内容
        videoPageModule.setTextContent(json.optString("Title"));
        //视频播放地址
        videoPageModule.setVideoURL(json.optString("VideoSource"));
        //图片信息对象
        JSONObject imgInfo = json.optJSONObject("ImageInfo");
        //视频宽度
        videoPageModule.setVideoWidth(imgInfo.optInt("Width"));
        //视频高度
        videoPageModule.setVideoHight(imgInfo.optInt("Height"));
        //视频缩略图
        videoPageModule.setImgURL(imgInfo.optString("SourceUrl"));
        //评论信息
        JSONArray commentList = json.optJSONArray("CommentList");
        JSONObject comment;
        //没有评论时 CommentList 为 null
        if (commentList != null) {
            // Each pass overwrites the same three comment fields, so only the last comment
            // remains: with three comments, the third one's user and content are kept.
            for (int i = 0; i < commentList.length(); i++) {
                comment = (JSONObject) commentList.get(i);
                //评论用户信息
                JSONObject commentUser = comment.optJSONObject("UserInfo");
                videoPageModule.setCommentUsername(commentUser.optString("UserName"));
                videoPageModule.setCommentUserlogo(commentUser.optString("UserLogo"));
                //评论内容
                videoPageModule.setCommentContent(comment.optString("CommentContent"));
            }
        }
        //点赞数
        videoPageModule.setGoodCount(json.optInt("GoodCount"));
        videoPageModule.setBadCount(json.optInt("BadCount"));
        //分享数
        videoPageModule.setShareCount(json.optInt("SharedCount"));
        //分享地址
        videoPageModule.setShareURL(json.optString("ShareUrl"));
        //评论数
        videoPageModule.setCommentCount(json.optInt("CommentCount"));

        // The module is added only after every field is set, so an exception earlier in this call
        // leaves the list unchanged.
        videoPageList.add(videoPageModule);

        return this;

    }
}
