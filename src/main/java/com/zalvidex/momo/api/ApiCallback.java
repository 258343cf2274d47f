package com.zalvidex.momo.api;

import android.content.Context;

import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.bean.BasicResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives the answer of one ApiClient call (on the main thread) and unwraps its BasicResponse:
 * success goes to ResultCallback.onResult(data, msg), a failure code from the server to
 * RequestErrorListener.onServerError(code, msg), a failed connection to onConnectError. With
 * showLoading set and a BaseActivityMOMO as context, its loading dialog shows until the answer.
 */
public class ApiCallback<T> implements Observer<BasicResponse<T>> {

    private final ResultCallback<T> resultCallback;
    private final RequestErrorListener errorListener;
    /**
     * Null unless showLoading was set with a BaseActivityMOMO context. The dialog then shows from
     * construction, before the call is subscribed.
     */
    private final BaseActivityMOMO loadingActivity;

    public ApiCallback(ResultCallback<T> resultCallback, Context context) {
        this(resultCallback, context, false, null);
    }

    public ApiCallback(ResultCallback<T> resultCallback, Context context, RequestErrorListener errorListener) {
        this(resultCallback, context, false, errorListener);
    }

    public ApiCallback(ResultCallback<T> resultCallback, Context context, boolean showLoading,
                       RequestErrorListener errorListener) {
        this.resultCallback = resultCallback;
        this.errorListener = errorListener;
        if (showLoading && context instanceof BaseActivityMOMO) {
            loadingActivity = (BaseActivityMOMO) context;
            loadingActivity.showLoadingDialog();
        } else {
            loadingActivity = null;
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BasicResponse<T> response) {
        // Hidden on both the data path and the error path, because a Retrofit call ends with one
        // onNext or one onError.
        hideLoading();
        if (response.isSuccess()) {
            if (resultCallback != null) {
                resultCallback.onResult(response.getData(), response.getMsg());
            }
        } else if (errorListener != null) {
            errorListener.onServerError(response.getCode(), response.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        hideLoading();
        if (errorListener != null) {
            errorListener.onConnectError(e);
        }
    }

    @Override
    public void onComplete() {
    }

    private void hideLoading() {
        if (loadingActivity != null) {
            loadingActivity.hideLoadingDialog();
        }
    }
}
