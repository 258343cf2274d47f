// Compile-only stand-in for an optional module of the payment SDK that momo does not ship. It is on
// javac's classpath only: the build removes its classes before anything runs, so ClassUtil finds
// no such module and the SDK takes the path it takes without it.
package link.enjoy.global.samsung;

import android.app.Activity;

import link.enjoy.global.custom.GlobalCustom;

public class GlobalSamsung extends GlobalCustom {
    public GlobalSamsung(Activity activity, boolean isDebug) {
        super(activity, isDebug);
    }
}
