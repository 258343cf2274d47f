/*
 * Logs a named event to the application's Firebase Analytics instance, with the given value under
 * item_name.
 */
package com.zalvidex.momo.analytics;

import android.os.Bundle;

import com.zalvidex.momo.BaseApplication;

public class FirebaseTracker {
	public static void logEvent(String event,String value){
		Bundle bundle = new Bundle();
		bundle.putString("item_name", value);
		BaseApplication.getAppContext().getFirebaseAnalytics().logEvent(event, bundle);
	}
}
