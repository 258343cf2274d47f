package com.zalvidex.momo.utils;

import java.util.Locale;

/**
 * Turns a number of seconds into clock text.
 */
public class TimeFormatter {

    /**
     * "HH:mm:ss", e.g. 3725 -> "01:02:05".
     */
    public static String format(long seconds) {
        // Negative input is shown as zero, not with a minus sign.
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours do not wrap at a day: 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * "mm:ss", e.g. 12 -> "00:12".
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Minutes are not wrapped into hours: 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A running call time: "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatTime(int seconds) {
        // Exactly 3600 already switches to the hour form: "01:00:00".
        return seconds >= 3600 ? format(seconds) : formatDuration(seconds);
    }
}
