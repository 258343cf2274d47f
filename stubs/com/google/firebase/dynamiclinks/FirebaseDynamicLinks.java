// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks.FirebaseDynamicLinks): only
// what momo calls. getDynamicLink reads the link that the launch intent carries (its data);
// short links made by buildShortDynamicLink are remembered here and resolved back to their link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    /** short link -> long dynamic link */
    private final Map<String, Uri> shortLinks = new HashMap<>();

    /** The error that lookups fail with, or null. */
    private Exception lookupError;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /**
     * For tests: lookups fail with this error from now on, as they do with no network or without
     * Play services; null makes them succeed again.
     */
    public synchronized void failLookups(Exception error) {
        lookupError = error;
    }

    /** The deep link of the intent's data, or a null result without one. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Task<PendingDynamicLinkData> task = new Task<>();
        synchronized (this) {
            if (lookupError != null) {
                task.setException(lookupError);
                return task;
            }
        }
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            task.setResult(null);
            return task;
        }
        Uri longLink;
        synchronized (this) {
            // Only short links made by this instance resolve; Firebase resolves any of the
            // project's short links through its service.
            longLink = shortLinks.get(data.toString());
        }
        if (longLink == null) {
            longLink = data;
        }
        Uri deepLink = longLink;
        if (longLink.isHierarchical()) {
            String link = longLink.getQueryParameter("link");
            if (link != null && !link.isEmpty()) {
                deepLink = Uri.parse(link);
            }
        }
        task.setResult(new PendingDynamicLinkData(deepLink));
        return task;
    }

    synchronized Uri shorten(Uri longLink, String domainUriPrefix) {
        String code = Integer.toString(shortLinks.size() + 1, 36)
                + Integer.toString(longLink.toString().hashCode() & 0x7fffffff, 36);
        String prefix = domainUriPrefix.endsWith("/")
                ? domainUriPrefix.substring(0, domainUriPrefix.length() - 1) : domainUriPrefix;
        Uri shortLink = Uri.parse(prefix + "/" + code);
        shortLinks.put(shortLink.toString(), longLink);
        return shortLink;
    }
}
