/*
 * Plain data holder for one hot video; only the id, title and image URL have getters, while the
 * other fields are only set and kept.
 */
package com.lormenia.net.bean;

/**
 * One hot video shown under a details screen.
 */
public class HotVideoModule {
    private int duanZiID;
    private String title;
    private String videoSize;
    private String userAvatar;
    private String userName;
    private int userID;
    /**
     * Cover image of the video, separate from videoURL, which has only a setter.
     */
    private String imageURL;
    private String videoURL;

    public int getDuanZiID() {
        return duanZiID;
    }

    public void setDuanZiID(int duanZiID) {
        this.duanZiID = duanZiID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Setters store values as given; videoSize is text, not parsed into width and height here.
     */
    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }
}
