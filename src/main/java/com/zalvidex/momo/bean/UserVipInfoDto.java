/*
 * Holds VIP state, with timestamps as longs and counters as ints, and implements Serializable.
 * Besides the plain accessors, getType works out a type from callNums instead of returning a
 * stored field, choosing between the TYPE_CALL and TYPE_TIME constants.
 */
package com.zalvidex.momo.bean;

import java.io.Serializable;

public class UserVipInfoDto implements Serializable {

    private long endTimestamp;
    private int callNums;
    private int callDays;
    private String code;
    private int vipType;
    private long startTimestamp;
    private int surplusDays;
    private int surplusNums;
    /**
     * The field is named isCurrentVip, so its accessors are isCurrentVip and setCurrentVip, and
     * the setter assigns without this because the parameter name differs.
     */
    private boolean isCurrentVip;

    /**
     * These constants are public static but not final, so getType returns whatever they hold when
     * it is called.
     */
    public static int TYPE_CALL = 1;
    public static int TYPE_TIME = 2;

    public static int TYPE_PKG_VIP = 20618727;
    public static int TYPE_PKG_LUCKY = 20618777;

    public int getCallDays() {
        return callDays;
    }

    public int getCallNums() {
        return callNums;
    }

    public String getCode() {
        return code;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public int getSurplusDays() {
        return surplusDays;
    }

    public int getSurplusNums() {
        return surplusNums;
    }

    /**
     * Any positive callNums gives TYPE_CALL, and zero or a negative count gives TYPE_TIME. With
     * the constants at their initial values, callNums 3 yields 1 and callNums 0 yields 2.
     */
    public int getType() {
        if (callNums > 0) {
            return TYPE_CALL;
        } else {
            return TYPE_TIME;
        }
    }

    public int getVipType() {
        return vipType;
    }

    public boolean isCurrentVip() {
        return isCurrentVip;
    }

    public void setCallDays(int callDays) {
        this.callDays = callDays;
    }

    public void setCallNums(int callNums) {
        this.callNums = callNums;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrentVip(boolean currentVip) {
        isCurrentVip = currentVip;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setSurplusDays(int surplusDays) {
        this.surplusDays = surplusDays;
    }

    public void setSurplusNums(int surplusNums) {
        this.surplusNums = surplusNums;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }
}
