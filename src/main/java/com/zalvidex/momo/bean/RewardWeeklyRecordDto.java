/*
 * Groups a list of GiftLogBean records with two diamond totals, held and returned by plain
 * accessors.
 */
package com.zalvidex.momo.bean;

import java.util.List;

public class RewardWeeklyRecordDto {
    private List<GiftLogBean> recordList;
    /**
     * Both totals are Integer rather than int, so they read as null when never set, and unboxing a
     * null into an int throws NullPointerException.
     */
    private Integer lastWeeklyDiamond;
    private Integer totalDiamond;

    public Integer getLastWeeklyDiamond() {
        return lastWeeklyDiamond;
    }

    public List<GiftLogBean> getRecordList() {
        return recordList;
    }

    public Integer getTotalDiamond() {
        return totalDiamond;
    }

    public void setLastWeeklyDiamond(Integer lastWeeklyDiamond) {
        this.lastWeeklyDiamond = lastWeeklyDiamond;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show through
     * getRecordList.
     */
    public void setRecordList(List<GiftLogBean> recordList) {
        this.recordList = recordList;
    }

    public void setTotalDiamond(Integer totalDiamond) {
        this.totalDiamond = totalDiamond;
    }
}
