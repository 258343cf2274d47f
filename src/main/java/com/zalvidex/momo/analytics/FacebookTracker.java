/*
 * Logs plain events and purchases through the Facebook app-events SDK. Each call creates a new
 * AppEventsLogger on the application context.
 */
package com.zalvidex.momo.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.data.DataManager;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookTracker {
	public static void logEvent(String eventName){
		AppEventsLogger logger =  AppEventsLogger.newLogger(BaseApplication.getAppContext());
		logger.logEvent(eventName);
	}

	public static void logPurchase(String orderId,double revenue,String contentType,String contentId){
		AppEventsLogger logger =  AppEventsLogger.newLogger(BaseApplication.getAppContext());
		Bundle parameters = new Bundle();
		parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		parameters.putString("orderNo", ""+orderId);
		// The user id is added as fb_content, for example "uid=123", only when DataManager holds
		// user info. Without it the purchase is still logged, just without that parameter.
		if (DataManager.getInstance().getUserInfo()!=null)
			parameters.putString("fb_content", "uid="+DataManager.getInstance().getUserInfo().getUid());
		Currency currency = Currency.getInstance("USD");
		// The revenue double becomes a BigDecimal and is sent in USD, the same currency
		// AppsFlyerTracker uses.
		logger.logPurchase(new BigDecimal(revenue), currency, parameters);
	}
}
