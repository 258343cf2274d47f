/*
 * Shows short toasts with the application context by posting them to a handler on the main looper,
 * so callers on any thread get the same result.
 */
package com.zalvidex.momo.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalvidex.momo.BaseApplication;

/**
 * Short toasts from any thread; they are shown on the main thread.
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The application context outlives any page, so a queued toast keeps no activity
                // alive.
                Toast.makeText(BaseApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(String msg) {
        show(msg);
    }
}
