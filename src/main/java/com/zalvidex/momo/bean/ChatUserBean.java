package com.zalvidex.momo.bean;

import java.io.Serializable;

/**
 * One conversation of the chat list (the other user, the last message and the unread count).
 * Serializable because it is passed to the chat page in a Bundle.
 */
public class ChatUserBean implements Serializable {
    /**
     * Every field is a primitive or String, so the class serializes as it is. A new field must
     * also be Serializable, or the Bundle passing fails.
     */
    private long relateUid;
    private String nickname;
    private String avatar;
    private String lastMessage;
    private int messageType;
    private long timestamp;
    private int diamond;
    /**
     * An omitted count stays 0, which reads as no unread messages.
     */
    private int unReadCount;

    public long getRelateUid() {
        return relateUid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDiamond() {
        return diamond;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setRelateUid(long relateUid) {
        this.relateUid = relateUid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
