/*
 * Runtime permission requests for an activity. requestPermissions asks the system only for the
 * permissions not yet granted, using request code 100, and keeps the listener. The activity must
 * forward its onRequestPermissionsResult here, which then calls onGranted or onDenied with the
 * refused permissions. When everything is already granted, onGranted fires at once and no request
 * is made. Only one listener is kept, so a new request replaces a pending one.
 */
package com.zalvidex.momo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionRequester {

    /**
     * Set only when a system request is actually made.
     */
    private PermissionResultListener permissionListener;

    /**
     * Returns, in their input order, the permissions whose check is not PERMISSION_GRANTED.
     */
    private String[] filterDeniedPermissions(Context context, String[] permissions) {
        ArrayList<String> deniedPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            int result = androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
            }
        }
        return deniedPermissionList.toArray(new String[0]);
    }

    /**
     * Ignores other request codes and empty result arrays, such as those from an interrupted
     * request. permissions[i] is paired with grantResults[i].
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 100 && grantResults.length > 0) {
            if (permissionListener != null) {
                int i = 0;
                ArrayList<String> deniedPermissionList = new ArrayList<>();
                for (String permission : permissions) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        deniedPermissionList.add(permission);
                    }
                    i++;
                }

                if (deniedPermissionList.size() == 0) {
                    permissionListener.onGranted();
                } else {
                    permissionListener.onDenied(deniedPermissionList.toArray(new String[0]));
                }

            }
        }
    }

    public void requestPermissions(Activity activity, String[] permissions,
                                   PermissionResultListener permissionListener) {
        String[] deniedPermissions = filterDeniedPermissions(activity, permissions);

        if (deniedPermissions.length > 0) {
            ActivityCompat.requestPermissions(activity, deniedPermissions, 100);
            // Storing the listener right after the request is enough, because the result arrives
            // later through onRequestPermissionsResult.
            this.permissionListener = permissionListener;
        } else {
            if (permissionListener != null) {
                permissionListener.onGranted();
            }
        }
    }

    public interface PermissionResultListener {
        void onDenied(String[] deniedPermissions);

        void onGranted();
    }
}
