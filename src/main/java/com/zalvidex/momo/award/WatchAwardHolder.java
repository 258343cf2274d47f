/*
 * Holds one public, mutable WatchAwardBean field, null until a caller assigns it.
 */
package com.zalvidex.momo.award;

import com.zalvidex.momo.bean.WatchAwardBean;

public class WatchAwardHolder {
    public WatchAwardBean watchAward;
}
