package com.zalvidex.momo.bean;

/**
 * One notification: the user it is about (relateUid) and its text.
 */
public class NotificationBean {
    /**
     * There are no setters; notifications are read only as they were mapped.
     */
    private long relateUid;
    private String nickname;
    private String avatar;
    private String title;

    public long getRelateUid() {
        return relateUid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }
}
