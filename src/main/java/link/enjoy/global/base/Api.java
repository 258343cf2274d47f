package link.enjoy.global.base;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;

import link.enjoy.global.base.util.net.HttpRequestCallBack;

/**
 * The SDK's own background reports: app start and usage time.
 */
public class Api extends ApiBase {

    public static void appStart(Context context) {
        // The reply is ignored, and errors go to HttpRequestCallBack's default, which only logs
        // them.
        httpRequest.post(context, APP_START, getCommonParams(context), new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject response) {
            }
        });
    }

    /**
     * @param json a JSON array of usage records, one per session
     */
    public static void appTime(Context context, String json, HttpRequestCallBack callBack) {
        Map<String, String> params = getCommonParams(context);
        // Put after the common params, so it would replace a common key named "data".
        params.put("data", json);
        httpRequest.post(context, APP_TIME, params, callBack);
    }
}
