/*
 * Receives a product-list reply and passes it to a GetSkuDetailListenerBase: the skuList array is
 * read into SkuDetails objects of this package, and an error becomes one formatted failure
 * message.
 */
package link.enjoy.global.custom;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import link.enjoy.global.base.GetSkuDetailListenerBase;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

public class SkuDetailsCallback extends HttpRequestCallBack {
    public final GetSkuDetailListenerBase listener;

    public SkuDetailsCallback(CustomPayProcessor processor,
        GetSkuDetailListenerBase listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        super.onError(errorCode, errorMsg);
        if (listener != null) {
            listener.onGetSkuFailed(
                    String.format("Custom Pay GetSkuDetails Failed. ErrorCode:%s. ErrorMsg:%s.", errorCode, errorMsg));
        }
    }

    @Override
    public void onResponse(JsonObject object) {
        JsonArray skuArray = object.getAsJsonArray("skuList");
        // The TypeToken keeps the element type at runtime so Gson builds SkuDetails objects rather
        // than generic maps; the raw List is then handed to the listener.
        Type type = new TypeToken<List<SkuDetails>>() {}.getType();
        List list = new Gson().fromJson(skuArray, type);
        if (listener != null) {
            listener.onGetSkuSuccess(list);
        }
    }
}
