package com.zalvidex.momo.net;

import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ResultCallback;

/**
 * An ApiCallback for callers without a Context (the socket client): no loading dialog, results
 * go to the OnResultListener, failures to the OnErrorListener.
 */
public class BaseRequestListener<T> extends ApiCallback<T> {

    /**
     * resultListener must not be null, because every result is passed straight to it.
     */
    public BaseRequestListener(final OnResultListener<T> resultListener, OnErrorListener errorListener) {
        super(new ResultCallback<T>() {
            @Override
            public void onResult(T data, String msg) {
                // Data and message are handed on unchanged.
                resultListener.onSuccess(data, msg);
            }
        }, null, errorListener);
    }
}
