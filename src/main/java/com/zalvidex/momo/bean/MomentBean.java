/*
 * Holds one moment as mapped from a server answer. Only likeStatus and myClaps have setters, so
 * they are the only values code can change afterwards. Every other field keeps exactly what was
 * mapped in. Its images come as nested ImageBean entries, each holding one path.
 */
package com.zalvidex.momo.bean;

import java.util.List;

/**
 * A moment (post) with its images or video; likeStatus 1 means liked by me.
 */
public class MomentBean {
    private long id;
    private long uid;
    private String objectId;
    private String nickname;
    private String avatar;
    private int age;
    private int chatStatus;
    private String title;
    /**
     * Kept as text, so this class neither parses nor orders the creation time.
     */
    private String createdTime;
    /**
     * No list is created by default, so this stays null unless the answer supplies one; check it
     * before iterating.
     */
    private List<ImageBean> images;
    private String playUrl;
    private String thumbnailUrl;
    private int likeStatus;
    /**
     * A plain int count with a setter. A caller can overwrite it in place, and nothing here limits
     * its range.
     */
    private int myClaps;
    private int myComments;

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAge() {
        return age;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public int getMyClaps() {
        return myClaps;
    }

    public int getMyComments() {
        return myComments;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public void setMyClaps(int myClaps) {
        this.myClaps = myClaps;
    }

    /**
     * One image of a moment.
     */
    public static class ImageBean {
        /**
         * Has no setter, so the path is only what the answer mapped in, possibly null.
         */
        private String path;

        public String getPath() {
            return path;
        }
    }
}
