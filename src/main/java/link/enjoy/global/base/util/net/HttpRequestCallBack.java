package link.enjoy.global.base.util.net;

import com.google.gson.JsonObject;

import link.enjoy.global.base.util.LogUtil;

/**
 * Result of one SDK request: the reply's data, or an error code and message.
 */
public abstract class HttpRequestCallBack {

    protected abstract void onResponse(JsonObject response);

    /**
     * The default only logs. A subclass overrides it to react to a failure.
     */
    public void onError(String code, String message) {
        LogUtil.e("EnjoyHttp", "error " + code + ": " + message);
    }
}
