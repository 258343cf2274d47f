/*
 * Gives the package name of the app that the given context belongs to.
 */
package com.zalvidex.momo.utils;

import android.content.Context;

public class AppUtils {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
