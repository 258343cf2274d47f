package com.zalvidex.momo.utils;

import java.util.Locale;

/**
 * Tells whether the device language is other than English.
 */
public class LocaleUtils {

    public static boolean isNonEnglishLocale() {
        // Compares only the language, so en-US and en-GB both count as English. The default locale
        // is read on each call.
        return !Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
