package link.enjoy.global.base.util;

import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

public class DeviceUtil {

    /**
     * Language and country, e.g. "en_US".
     */
    public static String getLocale(Context context) {
        // Takes the first locale in the list. An empty country gives "en_".
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * An empty id when there is no context to ask.
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings becomes empty, so callers never get null.
        return id == null ? "" : id;
    }
}
