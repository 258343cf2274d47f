// Compile-only stand-in for an optional module of the payment SDK that momo does not ship. It is on
// javac's classpath only: the build removes its classes before anything runs, so ClassUtil finds
// no such module and the SDK takes the path it takes without it.
package link.enjoy.global.amazon;

import android.app.Activity;

import link.enjoy.global.custom.GlobalCustom;

public class GlobalAmazon extends GlobalCustom {
    public GlobalAmazon(Activity activity, boolean isDebug) {
        super(activity, isDebug);
    }
}
