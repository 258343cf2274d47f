/*
 * Holds seven string values and one int, each reached through a getter and setter pair with no
 * checks or conversions, so later reads return whatever a caller or mapper stored.
 */
package com.zalvidex.momo.bean;

public class QSBean {
    private String type;
    /**
     * An unset levelType reads as 0 because it is a primitive int, while the string fields read as
     * null until set, so callers cannot tell a missing level from a stored zero.
     */
    private int levelType;
    private String remoteUid;
    private String key;
    private String nickname;
    private String avatar;
    private String requestId;
    private String temp;

    public String getAvatar() {
        return avatar;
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

    public String getRemoteUid() {
        return remoteUid;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTemp() {
        return temp;
    }

    public String getType() {
        return type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public void setRemoteUid(String remoteUid) {
        this.remoteUid = remoteUid;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setType(String type) {
        this.type = type;
    }
}
