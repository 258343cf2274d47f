/*
 * Compares the version stored in DataManager with the installed app's version code. When the
 * stored code is higher, it shows a VersionUpdateDialog on the given activity. The dialog's update
 * and confirm actions open the app's store page, exit finishes the activity, and cancel does
 * nothing here. The singleton keeps the last dialog, so a repeated check does not open a second
 * one while the first is showing.
 */
package com.zalvidex.momo.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.bean.VersionBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.VersionUpdateDialog;
import com.zalvidex.momo.utils.MomoUtils;

/**
 * Offers the app update when the stored remote version (DataStore.getVersion) has a higher
 * version code than the installed app. Force 1 = update or exit, force 0 = update or go on.
 */
public class VersionManager {
    private static final String TAG = "VersionManager";

    private static VersionManager instance;

    private VersionUpdateDialog dialog;

    private VersionManager() {
    }

    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    public void checkVersion(final BaseActivityMOMO activity) {
        VersionBean version = DataManager.getInstance().getVersion();
        // Nothing is shown when there is no stored version, no activity, or the activity is
        // finishing.
        if (version == null || activity == null || activity.isFinishing()) {
            return;
        }
        long installed;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            installed = info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's package info cannot be read, no update is offered.
            return;
        }
        MomoUtils.logMessage(0, TAG, "remote version code " + version.getCode() + ", installed " + installed);
        // An update is offered only when the remote code is strictly higher; for example, remote
        // 120 against installed 118 shows the dialog, while an installed 120 or higher returns.
        if (version.getCode() <= installed) {
            return;
        }
        // Prevents a second dialog while one is on screen; a dismissed dialog is replaced by a new
        // one on the next check.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new VersionUpdateDialog(activity, 0, version, new VersionUpdateDialog.VersionUpdateCallback() {
            @Override
            public void onUpdate() {
                openStore(activity);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onExit() {
                // Exit closes only this activity.
                activity.finish();
            }

            @Override
            public void onConfirm() {
                openStore(activity);
            }
        });
        dialog.show();
    }

    private static void openStore(BaseActivityMOMO activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: link opens the installed store app; when no app handles it, the web page
            // of the same listing opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
