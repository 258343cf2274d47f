/*
 * Keeps custom.activities in step with the app's live activities through lifecycle callbacks, and
 * stops PayPalService once the last tracked activity is destroyed. Creation adds an activity at
 * most once, and destruction removes it and then checks whether any remain.
 */
package link.enjoy.global.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.paypal.android.sdk.payments.PayPalService;

import link.enjoy.global.base.ActivityLifecycleCallbacks;

public class ActivityLifecycleListener extends ActivityLifecycleCallbacks{
    public final GlobalCustom custom;

    public ActivityLifecycleListener(GlobalCustom custom) {
        this.custom = custom;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        if (!custom.activities.contains(activity)){
            custom.activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (custom.activities.contains(activity)){
            custom.activities.remove(activity);
            // Only reached when the destroyed activity was tracked, so destroying an untracked
            // activity never stops the service.
            if (custom.activities.isEmpty()){
                activity.stopService(new Intent(activity, PayPalService.class));
            }
        }

        super.onActivityDestroyed(activity);

    }
}
