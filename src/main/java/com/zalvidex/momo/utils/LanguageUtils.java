package com.zalvidex.momo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvidex.momo.BaseApplication;

/**
 * The app's local key-value store (SharedPreferences "momo").
 */
public class LanguageUtils {
    private static final String PREFS_NAME = "momo";
    private static final String KEY_PAY_WAY = "pay_way";

    private static LanguageUtils instance;

    private final SharedPreferences prefs;

    private LanguageUtils(Context context) {
        // Private file named "momo", shared by every key in the app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LanguageUtils getInstance() {
        if (instance == null) {
            // The application context is used, so no activity is held.
            instance = new LanguageUtils(BaseApplication.getAppContext());
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background. The value can be read back at once.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * The pay style the server gives (1099 several pay ways, 1002 two pay ways, other: pay at once).
     */
    public void setPayWay(Integer payWay) {
        // null is stored as 0, the same as nothing stored.
        prefs.edit().putInt(KEY_PAY_WAY, payWay == null ? 0 : payWay).apply();
    }

    /**
     * The stored pay style; 0 when none was stored.
     */
    public int getPayWay() {
        return prefs.getInt(KEY_PAY_WAY, 0);
    }
}
