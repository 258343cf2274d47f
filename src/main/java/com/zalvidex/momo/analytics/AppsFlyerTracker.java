/*
 * Sends analytics events to AppsFlyer and forwards each one to Facebook through FacebookTracker,
 * so every click or purchase reported here reaches both SDKs. Clicks go out under their own name,
 * and purchases go out as the AppsFlyer purchase event with revenue in USD.
 */
package com.zalvidex.momo.analytics;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.zalvidex.momo.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker {
    /**
     * Names passed to trackClickEvent. Each one is used as the AppsFlyer event name, as both key
     * and value of its parameter map, and as the Facebook event name.
     */
    public static String callEvent = "af_click_event_call";
    public static String randomEvent = "af_click_event_random";
    public static String msgEvent = "af_click_event_msg";
    public static String quickReplyEvent = "af_click_event_quick_reply";

    public static void trackClickEvent(String eventName){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(eventName, eventName);
        AppsFlyerLib.getInstance().trackEvent(BaseApplication.getAppContext(), eventName, eventValue);

        FacebookTracker.logEvent(eventName);
    }

    public static void trackPurchase(String orderId,double revenue,String contentType,String contentId){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
        // Appending an empty string turns a null contentType into the text "null" instead of a
        // null value. The same converted text goes to Facebook below, so both SDKs get matching
        // values.
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, contentType+"");
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, contentId);
        // The currency is always USD, which matches the currency FacebookTracker.logPurchase
        // reports.
        eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
        eventValue.put("orderNo", ""+orderId);
        AppsFlyerLib.getInstance().trackEvent(BaseApplication.getAppContext(), AFInAppEventType.PURCHASE, eventValue);

        FacebookTracker.logPurchase(orderId, revenue, contentType+"", contentId);
    }
}
