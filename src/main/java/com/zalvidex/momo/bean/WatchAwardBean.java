/*
 * Holds three int values, coins, interval and multiple, behind direct getters and setters. Each
 * reads as 0 until set, and zero or negative values pass through unchecked.
 */
package com.zalvidex.momo.bean;

public class WatchAwardBean {
    private int coins;
    private int interval;
    private int multiple;

    public int getCoins() {
        return coins;
    }

    public int getInterval() {
        return interval;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }
}
