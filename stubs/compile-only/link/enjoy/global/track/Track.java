// Compile-only stand-in for an optional module of the payment SDK that momo does not ship. It is on
// javac's classpath only: the build removes its classes before anything runs, so ClassUtil finds
// no such module and the SDK takes the path it takes without it.
package link.enjoy.global.track;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class Track {
    public static Track initialization(Activity activity) {
        return new Track();
    }

    public static void setDebug(boolean debug) {
    }

    public void setUserId(Context context, String loginType, String unid) {
    }

    public void trackPurchase(Activity activity, Map<String, Object> sku) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
    }
}
