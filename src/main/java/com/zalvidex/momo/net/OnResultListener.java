package com.zalvidex.momo.net;

/**
 * Success side of a BaseRequestListener: the call's data and the server's message.
 */
public interface OnResultListener<T> {

    /**
     * msg is the server's message for the call, passed along with data.
     */
    void onSuccess(T data, String msg);
}
