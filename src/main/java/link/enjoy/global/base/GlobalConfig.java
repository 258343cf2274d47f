/*
 * Holds the SDK version; the numeric code is sent as sdkVersion in the common request parameters.
 */
package link.enjoy.global.base;

public class GlobalConfig {
    public static final String SDK_VERSION_NAME = "0.4.0";
    public static final int SDK_VERSION_CODE = 4000;
}
