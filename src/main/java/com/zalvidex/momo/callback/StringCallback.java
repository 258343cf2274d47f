/*
 * Single-method callback that hands back one string result.
 */
package com.zalvidex.momo.callback;

public interface StringCallback {

    void onResult(String data);
}
