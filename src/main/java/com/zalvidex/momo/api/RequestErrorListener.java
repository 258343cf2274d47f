/*
 * Callback pair separating server-reported error codes from connection failures.
 */
package com.zalvidex.momo.api;

/**
 * 请求错误回调接口
 */
public interface RequestErrorListener {

    void onServerError(int errorCode, String msg);

    void onConnectError(Throwable e);
}
