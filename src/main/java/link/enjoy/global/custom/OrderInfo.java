/*
 * Extracts the orderData string from a cached order JSON by re-serializing the JSON and letting
 * Gson map that one field.
 */
package link.enjoy.global.custom;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 本地订单缓存信息封装
 */
public class OrderInfo {
    public String orderData;

    public static OrderInfo parse(JsonObject info) {
        String json = info.toString();
        return new Gson().fromJson(json, OrderInfo.class);
    }
}
