/*
 * Wraps a single list of WatchAwardBean entries, stored and returned by reference and null until
 * setWatchAward is called.
 */
package com.zalvidex.momo.bean;

import java.util.List;

public class WatchAwardListBean {
    private List<WatchAwardBean> watchAward;

    public List<WatchAwardBean> getWatchAward() {
        return watchAward;
    }

    public void setWatchAward(List<WatchAwardBean> watchAward) {
        this.watchAward = watchAward;
    }
}
