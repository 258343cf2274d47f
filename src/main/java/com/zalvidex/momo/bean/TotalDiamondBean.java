/*
 * Holds four int counters and two string call counts, with getters and setters that read and write
 * the fields directly.
 */
package com.zalvidex.momo.bean;

public class TotalDiamondBean {
    /**
     * The int fields start at 0, so a value that was never set looks the same as a real zero.
     */
    private int totalDiamond;
    /**
     * The call counts for this week and last week are strings while the diamond and time figures
     * are ints, so comparing or summing call counts needs a parse first.
     */
    private String thisWeeklyCallNums;
    private int lastWeeklyTime;
    private int lastWeeklyDiamond;
    private String lastWeeklyCallNums;
    private int totalTime;

    public String getLastWeeklyCallNums() {
        return lastWeeklyCallNums;
    }

    public int getLastWeeklyDiamond() {
        return lastWeeklyDiamond;
    }

    public int getLastWeeklyTime() {
        return lastWeeklyTime;
    }

    public String getThisWeeklyCallNums() {
        return thisWeeklyCallNums;
    }

    public int getTotalDiamond() {
        return totalDiamond;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setLastWeeklyCallNums(String lastWeeklyCallNums) {
        this.lastWeeklyCallNums = lastWeeklyCallNums;
    }

    public void setLastWeeklyDiamond(int lastWeeklyDiamond) {
        this.lastWeeklyDiamond = lastWeeklyDiamond;
    }

    public void setLastWeeklyTime(int lastWeeklyTime) {
        this.lastWeeklyTime = lastWeeklyTime;
    }

    public void setThisWeeklyCallNums(String thisWeeklyCallNums) {
        this.thisWeeklyCallNums = thisWeeklyCallNums;
    }

    public void setTotalDiamond(int totalDiamond) {
        this.totalDiamond = totalDiamond;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
}
