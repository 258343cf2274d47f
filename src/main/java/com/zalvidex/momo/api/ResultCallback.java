/*
 * Generic callback delivering a typed result together with a message.
 */
package com.zalvidex.momo.api;

/**
 * 结果回调
 */
public interface ResultCallback<T> {

    void onResult(T data, String msg);

}
