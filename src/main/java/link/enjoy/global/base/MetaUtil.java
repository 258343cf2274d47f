package link.enjoy.global.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the SDK settings from the application's manifest meta-data; a missing key gives null.
 */
public class MetaUtil {

    public static String getAppId(Context context) {
        return getMeta(context, "enjoy_app_id");
    }

    public static String getSecret(Context context) {
        return getMeta(context, "enjoy_secret");
    }

    public static String getMarket(Context context) {
        return getMeta(context, "enjoy_market");
    }

    /**
     * The config is a JSON text ("LoginArray", "PayArray", "paypal_iap" ...).
     */
    public static String getConfig(Context context) {
        return getMeta(context, "enjoy_config");
    }

    /**
     * The SDK server's base URL, ending with "/".
     */
    public static String getServerUrl(Context context) {
        return getMeta(context, "enjoy_server_url");
    }

    /**
     * The pay server's base URL, ending with "/".
     */
    public static String getPayServerUrl(Context context) {
        return getMeta(context, "enjoy_pay_server_url");
    }

    private static String getMeta(Context context, String key) {
        try {
            // Each call reads the whole meta-data bundle again, with nothing cached.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // No meta-data at all and no such key both give null.
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            Object value = metaData.get(key);
            // A value of any type becomes text. A number written in the manifest is stored as an
            // Integer and reads back as its digits.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // Asking for this app's own package; a failure gives null rather than throwing.
            return null;
        }
    }
}
