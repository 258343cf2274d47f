/*
 * Bundles an int id, an int value and three strings, and its getters and setters pass the values
 * straight through.
 */
package com.zalvidex.momo.bean;

public class RewardMsgBean {
    private int id;
    private String key;
    private String remoteUid;
    /**
     * The underscore in reward_type carries into the accessor names getReward_type and
     * setReward_type, so property mapping by accessor name sees it with the underscore.
     */
    private String reward_type;
    private int value;

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getRemoteUid() {
        return remoteUid;
    }

    public String getReward_type() {
        return reward_type;
    }

    public int getValue() {
        return value;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRemoteUid(String remoteUid) {
        this.remoteUid = remoteUid;
    }

    public void setReward_type(String reward_type) {
        this.reward_type = reward_type;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
