/*
 * Plain data holder shared by feed items, collection items and category entries, so a screen fills
 * only the fields it needs and the rest keep the Java defaults of 0 or null. Each accessor reads
 * or writes one field with no checks or conversion, so null and empty strings pass through as
 * given.
 */
package com.lormenia.net.bean;

/**
 * One item of a feed (image, video or text), of My Collection, or of the category list.
 */
public class GeneralModule {
    private int duanZiID;
    private int categoryId;
    /**
     * Title and textContent are separate fields; either can be null when the feed does not fill
     * it.
     */
    private String title;
    private String textContent;
    private String userAvatar;
    private String userName;
    private String sendTime;
    private String imgURL;
    /**
     * Image size as given; both stay 0 when unset, so any ratio built from them needs a zero check
     * first.
     */
    private int imgWidth;
    private int imgHight;
    private String imgName;
    private String videoURL;
    /**
     * Video size as separate numbers next to the videoSize text; nothing here keeps the two in
     * step.
     */
    private int videoWidth;
    private int videoHight;
    // "WxH", e.g. "640x360".
    private String videoSize;
    /**
     * Counters as given; no method here changes them.
     */
    private int goodCount;
    private int badCount;
    private int commentCount;
    private int shareCount;
    /**
     * May stay null when never set.
     */
    private String shareURL;
    /**
     * Name and avatar of the top comment's author; they go with commentContent and are meaningful
     * only when it is not null.
     */
    private String commentUsername;
    private String commentUserlogo;
    // Stays null when the item has no top comment; the adapters test it against null.
    private String commentContent = null;
    // Sort and SourceURL are filled by the category list only.
    private int sort;
    /**
     * Null for items not taken from the category list.
     */
    private String sourceURL;

    public int getDuanZiID() {
        return duanZiID;
    }

    public void setDuanZiID(int duanZiID) {
        this.duanZiID = duanZiID;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHight() {
        return imgHight;
    }

    public void setImgHight(int imgHight) {
        this.imgHight = imgHight;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHight() {
        return videoHight;
    }

    public void setVideoHight(int videoHight) {
        this.videoHight = videoHight;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public int getGoodCount() {
        return goodCount;
    }

    public void setGoodCount(int goodCount) {
        this.goodCount = goodCount;
    }

    public int getBadCount() {
        return badCount;
    }

    public void setBadCount(int badCount) {
        this.badCount = badCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public String getCommentUsername() {
        return commentUsername;
    }

    public void setCommentUsername(String commentUsername) {
        this.commentUsername = commentUsername;
    }

    public String getCommentUserlogo() {
        return commentUserlogo;
    }

    public void setCommentUserlogo(String commentUserlogo) {
        this.commentUserlogo = commentUserlogo;
    }

    public String getCommentContent() {
        return commentContent;
    }

    /**
     * Passing null marks the item as having no top comment again.
     */
    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }
}
