/*
 * Handles the custom pay status reply by turning its payTypeStatus array into PayPlatformBean
 * objects with Gson and passing each entry whose type is web to GlobalCustom.getPayPlatformOf;
 * other types are skipped.
 */
package link.enjoy.global.custom;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import link.enjoy.global.base.util.net.HttpRequestCallBack;

public class PayStatusCallBack extends HttpRequestCallBack {
    public final GlobalCustom custom;

    public PayStatusCallBack(GlobalCustom custom) {
        this.custom = custom;
    }

    @Override
    public void onResponse(JsonObject jsonObject) {
        List<PayPlatformBean> payTypeStatus = new Gson().fromJson(
                jsonObject.get("payTypeStatus"),
                new TypeToken<List<PayPlatformBean>>() {
                }.getType());
        for (PayPlatformBean platform : payTypeStatus) {
            // The comparison is exact and case-sensitive, so only the literal web matches.
            if (platform.type.equals("web")) {
                // The return value is dropped, so this call is kept only for its effect inside
                // getPayPlatformOf.
                GlobalCustom.getPayPlatformOf(custom, platform);
            }
        }
    }
}
