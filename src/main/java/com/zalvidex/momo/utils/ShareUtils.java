/*
 * Builds share intents for the invite text. Most targets take one path: a plain-text send intent
 * pinned to one app's package, wrapped in a chooser and started for result with REQUEST_SHARE. The
 * result then returns to the activity or fragment that started it. SMS uses a send-to intent
 * without a result, and copying puts the text on the clipboard and shows a toast.
 */
package com.zalvidex.momo.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;

/**
 * Shares the invite text through other apps: a send intent aimed at the app's package, in a
 * chooser (started for result with REQUEST_SHARE), by SMS, or onto the clipboard.
 */
public class ShareUtils {
    /**
     * Request code for every share started for result; callers check it in onActivityResult to
     * know that the share screen has returned.
     */
    public static final int REQUEST_SHARE = 111;

    private static final String PACKAGE_GMAIL = "com.google.android.gm";
    private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGE_INSTAGRAM = "com.instagram.android";
    private static final String PACKAGE_WHATSAPP = "com.whatsapp";

    private static Intent sendIntent(String text, String subject, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // Limits the send to the named app, so only that app handles it rather than every app that
        // takes plain text.
        intent.setPackage(packageName);
        // The subject also serves as the chooser title; when it is null the system's default title
        // is shown.
        return Intent.createChooser(intent, subject);
    }

    public static void shareViaGoogle(String text, Activity activity) {
        activity.startActivityForResult(sendIntent(text, null, PACKAGE_GMAIL), REQUEST_SHARE);
    }

    /**
     * Returns the callback manager that takes the share's activity result.
     */
    public static CallbackManager shareToFacebook(String text, String title, Fragment fragment) {
        // Each call makes a fresh manager and hands it to the caller; the share itself is the same
        // pinned send intent as for the other apps.
        CallbackManager callbackManager = CallbackManager.Factory.create();
        fragment.startActivityForResult(sendIntent(text, title, PACKAGE_FACEBOOK), REQUEST_SHARE);
        return callbackManager;
    }

    public static void shareToInstagram(String text, Fragment fragment) {
        fragment.startActivityForResult(sendIntent(text, null, PACKAGE_INSTAGRAM), REQUEST_SHARE);
    }

    public static void shareToWhatsapp(String text, Fragment fragment) {
        fragment.startActivityForResult(sendIntent(text, null, PACKAGE_WHATSAPP), REQUEST_SHARE);
    }

    public static void shareViaMessage(String text, Activity activity) {
        // An smsto: URI with no number opens a messaging app with the body filled in and leaves
        // the recipient to the user; it is not started for result.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void copyLink(String text, Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "invite" names the clip; its content is the given text.
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", text));
        // ToastUtils posts the toast to the main thread.
        ToastUtils.show("Copied");
    }
}
