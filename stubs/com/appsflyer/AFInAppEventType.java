// Stand-in for the AppsFlyer SDK (com.appsflyer.AFInAppEventType): only what momo calls.
package com.appsflyer;

public interface AFInAppEventType {
    String PURCHASE = "af_purchase";
}
