/*
 * Persists one server order record per SKU as JSON text in the private "order_data" preferences,
 * under the key "order_" plus the SKU. saveOrder takes the SKU from the record's own "sku" field,
 * so a second order for the same SKU replaces the first. loadOrder returns the parsed record, or
 * null when none is stored.
 */
package link.enjoy.global.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 订单管理，主要实现订单文件持久化存储，找回本地订单作用
 */

public class OrderStore {
    public static JsonObject loadOrder(Context context, String goodsId) {
        String key = "order_" + goodsId;
        // The simple name of String is "String", so the value is read with getString. A missing
        // key returns the empty default, which leaves the result null.
        String cls = "".getClass().getSimpleName();
        JsonObject result = null;
        SharedPreferences sp = context.getSharedPreferences("order_data", Context.MODE_PRIVATE);
        String json = null;
        if ("String".equals(cls)) {
            json = sp.getString(key, "");
        } else if ("Integer".equals(cls)) {
            json = String.valueOf(sp.getInt(key, (Integer) (Object) ""));
        } else if ("Boolean".equals(cls)) {
            json = String.valueOf(sp.getBoolean(key, (Boolean) (Object) ""));
        } else if ("Float".equals(cls)) {
            json = String.valueOf(sp.getFloat(key, (Float) (Object) ""));
        } else if ("Long".equals(cls)) {
            json = String.valueOf(sp.getLong(key, (Long) (Object) ""));
        }
        if (!TextUtils.isEmpty(json)) {
            result = new Gson().fromJson(json, JsonObject.class);
        }
        return result;
    }


    public static void saveOrder(Context context, JsonObject orderInfo) {
        // A record without "sku" throws here before anything is written.
        String goodsId = orderInfo.get("sku").getAsString();
        String key = "order_" + goodsId;
        String cls = orderInfo.toString().getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences("order_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if ("String".equals(cls)) {
            editor.putString(key, orderInfo.toString());
        } else if ("Integer".equals(cls)) {
            editor.putInt(key, (Integer) (Object) orderInfo.toString());
        } else if ("Boolean".equals(cls)) {
            editor.putBoolean(key, (Boolean) (Object) orderInfo.toString());
        } else if ("Float".equals(cls)) {
            editor.putFloat(key, (Float) (Object) orderInfo.toString());
        } else if ("Long".equals(cls)) {
            editor.putLong(key, (Long) (Object) orderInfo.toString());
        }
        // apply() updates the in-memory preferences at once, so a loadOrder call right after sees
        // the new record while the disk write finishes in the background.
        editor.apply();
    }
}
