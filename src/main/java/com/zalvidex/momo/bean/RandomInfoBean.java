/*
 * Carries eleven string values and two int values from the code that sets them to the code that
 * reads them; every accessor is a direct field read or write with no validation. It implements
 * Serializable but declares no serialVersionUID, so the runtime computes one from the class shape.
 * Adding, removing or retyping a field changes that computed id, and instances serialized before
 * the change can then fail to deserialize.
 */
package com.zalvidex.momo.bean;

import java.io.Serializable;

public class RandomInfoBean implements Serializable {
    private String remoteUid;
    private int levelType;
    private String nickname;
    private String avatar;
    private String type;
    private String key;
    /**
     * price is a primitive int, so an absent value reads as 0 and arithmetic on it needs no null
     * check.
     */
    private int price ;
    private String sdp;
    private String requestId;
    private String temp;
    private String roomId;
    private String chatNo;
    /**
     * value is kept as a String rather than a number, so any parsing is left to whoever reads it.
     */
    private String value ;

    public String getAvatar() {
        return avatar;
    }

    public String getChatNo() {
        return chatNo;
    }

    public String getKey() {
        return key;
    }

    public int getLevelType() {
        return levelType;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPrice() {
        return price;
    }

    public String getRemoteUid() {
        return remoteUid;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getSdp() {
        return sdp;
    }

    public String getTemp() {
        return temp;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChatNo(String chatNo) {
        this.chatNo = chatNo;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLevelType(int levelType) {
        this.levelType = levelType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRemoteUid(String remoteUid) {
        this.remoteUid = remoteUid;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
