/*
 * Finds one position for the device, turns it into a short address text and delivers a single
 * result to a StringCallback through the caller's Handler. locate first tries the newest
 * last-known fix from the enabled providers. Without one, it asks GPS, or else the network
 * provider, for live updates and posts a timeout on the same handler. A fix is geocoded on a
 * background thread, and finish posts the outcome back, where a check on the current callback lets
 * only the first outcome of the current request through. latitude and longitude keep the fix even
 * when no address is found.
 */
package com.zalvidex.momo.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.zalvidex.momo.callback.StringCallback;
import com.zalvidex.momo.utils.MomoUtils;

import java.util.List;
import java.util.Locale;

/**
 * Finds the device's position (last known fix, else one fresh fix within LOCATE_TIMEOUT_MS) and
 * its address. The callback runs on the given handler: with the address when one was found, or
 * with an error text, in which case getAddress() stays empty.
 */
public class LocationHelper {
    private static final String TAG = "LocationHelper";
    /**
     * After this many milliseconds without a fresh fix, the request ends with an error; 15000 is
     * 15 s.
     */
    private static final long LOCATE_TIMEOUT_MS = 15000;

    private LocationManager locationManager;
    private LocationListener listener;
    private Handler handler;
    private StringCallback callback;
    private String address;
    private double latitude;
    private double longitude;

    /**
     * Posted on the caller's handler by locate. finish removes it once a result is delivered, and
     * release removes it when the request is dropped.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
            finish(null, "No location fix");
        }
    };

    public void locate(Activity activity, Handler handler, StringCallback callback) {
        // Ends any earlier request first: its updates stop, its timeout is removed and its
        // callback is cleared, so its pending results fail the callback check in finish.
        release();
        this.handler = handler;
        this.callback = callback;
        // The application context is used for the location service and the geocoder, which keep
        // running on the background thread after this call returns.
        final Context context = activity.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the fix with the largest timestamp; for example, a network fix from 10 s
                // ago wins over a GPS fix from an hour ago.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                resolve(context, best);
                return;
            }
            // GPS is preferred, and the network provider is used only when GPS is off. With both
            // off, the request fails at once.
            String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER
                    : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
            if (provider == null) {
                finish(null, "Location is turned off");
                return;
            }
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Only one fix is wanted, so updates stop at the first one; the timeout stays
                    // posted until finish removes it.
                    stopUpdates();
                    resolve(context, location);
                }
            };
            // A minimum time and distance of zero deliver the first available fix, and the
            // listener runs on the main looper.
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            handler.postDelayed(timeout, LOCATE_TIMEOUT_MS);
        } catch (SecurityException e) {
            // Thrown by the location calls when location permission has not been granted.
            finish(null, "No location permission");
        }
    }

    /**
     * Looks the address of the fix up off the main thread.
     */
    private void resolve(final Context context, final Location location) {
        // Stored before the lookup, so the coordinates are available even when no address is
        // found.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String found = null;
                // Default error text, used when the geocoder returns no match; an exception
                // replaces it with the exception's message.
                String error = "No address for this location";
                try {
                    List<Address> list = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        found = addressText(list.get(0));
                    }
                } catch (Exception e) {
                    error = "Address lookup failed: " + e.getMessage();
                }
                // Runs on the worker thread; finish moves the delivery onto the handler.
                finish(found, error);
            }
        }).start();
    }

    /**
     * Joins locality, region and country with commas and skips null or empty parts; for example,
     * null, "Bavaria", "Germany" gives "Bavaria, Germany". If all three are missing, it falls back
     * to the first address line, and it returns null when that is missing too.
     */
    private static String addressText(Address address) {
        StringBuilder sb = new StringBuilder();
        String[] parts = {address.getLocality(), address.getAdminArea(), address.getCountryName()};
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(part);
            }
        }
        if (sb.length() == 0 && address.getMaxAddressLineIndex() >= 0) {
            sb.append(address.getAddressLine(0));
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Can be reached twice for one request, by the timeout and by a fix. The first posted run
     * clears callback, so the second run sees a different callback and returns.
     */
    private void finish(final String found, final String error) {
        final Handler h = handler;
        final StringCallback cb = callback;
        if (h == null || cb == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                // The same check drops results of a request that release or a new locate call has
                // already ended.
                if (callback != cb) {
                    return;
                }
                h.removeCallbacks(timeout);
                address = found;
                if (found == null) {
                    MomoUtils.logMessage(1, TAG, error);
                }
                callback = null;
                // The callback receives either the address or the error text. Callers tell the two
                // apart with getAddress(), which is null in the error case.
                cb.onResult(found != null ? found : error);
            }
        });
    }

    private void stopUpdates() {
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
        // Cleared even when no updates were registered, so a repeated call does nothing.
        listener = null;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Any result posted after this call finds callback null and is dropped, and no further timeout
     * fires.
     */
    public void release() {
        stopUpdates();
        if (handler != null) {
            handler.removeCallbacks(timeout);
        }
        callback = null;
    }
}
