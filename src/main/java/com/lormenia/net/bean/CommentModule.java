/*
 * Plain data holder for one comment, filled through its setters and read by CommentAdapter.
 */
package com.lormenia.net.bean;

/**
 * One top comment of a details screen.
 */
public class CommentModule {
    /**
     * duanZiID and userID have only setters; CommentAdapter reads just the avatar, name, content
     * and like count.
     */
    private int duanZiID;
    private String userAvatar;
    private String userName;
    private int userID;
    private String content;
    // Likes of the comment (CommentGoodCount).
    private int commentCount;

    public void setDuanZiID(int duanZiID) {
        this.duanZiID = duanZiID;
    }

    /**
     * Returned as stored; CommentAdapter trims it and treats null as no avatar.
     */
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

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
