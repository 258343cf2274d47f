/*
 * Keeps one shared, static list of every live page so other code can reach all open activities,
 * and gives each activity a single lazily built loading dialog that ApiCallback shows and hides
 * around requests. As the RequestErrorListener of its calls it turns server and connection
 * failures into a short toast on the UI thread, closing the loading dialog first. Activity results
 * and permission answers reach the activity first and are then passed down to its fragments, so
 * pages can handle requests that were made through the activity.
 */
package com.zalvidex.momo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvidex.momo.R;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.fragment.BaseFragment;
import com.zalvidex.momo.utils.PhotoPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: opens pages (each page is a fragment in its own EmptyActivityMOMO),
 * shows the loading dialog, reports request errors, and hands activity and permission results on
 * to its fragments.
 */
public class BaseActivityMOMO extends AppCompatActivity implements RequestErrorListener {

    /**
     * Each BaseActivityMOMO is in this list from its onCreate until its onDestroy, in creation
     * order. Because it is static, all activities in the process share it and it outlives any one
     * of them.
     */
    private static final ArrayList<BaseActivityMOMO> mActivityList = new ArrayList<>();

    /**
     * Built by the first showLoadingDialog on this activity and reused after that; null until
     * then.
     */
    private Dialog loadingDialog;

    public static ArrayList<BaseActivityMOMO> getmActivityList() {
        // Hands out the live list itself, not a copy, so a caller that changes it changes the
        // tracking for everyone.
        return mActivityList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityList.add(this);
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog that is still showing before the activity and its window go
        // away.
        hideLoadingDialog();
        mActivityList.remove(this);
        super.onDestroy();
    }

    /**
     * Opens the fragment class as a new page, with args as its arguments.
     */
    public void gotoPager(Class<?> cls, Bundle args) {
        Intent intent = new Intent(this, EmptyActivityMOMO.class);
        if (args != null) {
            // FRAGMENT_NAME is put after the args, so it replaces any key of the same name that
            // the args carry.
            intent.putExtras(args);
        }
        intent.putExtra(EmptyActivityMOMO.FRAGMENT_NAME, cls.getName());
        startActivity(intent);
    }

    public void goBack() {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment transaction on the back stack is undone first; the activity finishes only
        // when none is left.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    public void showLoadingDialog() {
        // A finishing or destroyed activity has no window to show a dialog on, so the call is
        // ignored then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // Repeated calls show one dialog only, and a single hideLoadingDialog closes it for all of
        // them.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void requestPermission(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    public void setScreenFull(boolean full) {
        if (full) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showToast(int stringRes) {
        Toast.makeText(this, getString(stringRes), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onServerError(int errorCode, String msg) {
        // When the server sends a null or empty message, the generic request-failed text is shown
        // instead.
        showError(TextUtils.isEmpty(msg) ? getString(R.string.ui_request_failed) : msg);
    }

    @Override
    public void onConnectError(Throwable e) {
        showError(getString(R.string.ui_network_error));
    }

    private void showError(final String text) {
        // Error callbacks may arrive off the UI thread, and the dialog and toast need the UI
        // thread. runOnUiThread runs the code at once when the caller is already on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                if (!isFinishing()) {
                    Toast.makeText(BaseActivityMOMO.this, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Results keep the request code as the activity received it (a fragment's own request arrives
     * fragment-encoded, e.g. 65636 for 100) and go to the shown pages' onReturnResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The loop runs over a copy, so a fragment that adds or removes fragments in
        // onReturnResult does not disturb it.
        for (Fragment fragment : new ArrayList<>(getSupportFragmentManager().getFragments())) {
            if (fragment instanceof BaseFragment && fragment.isAdded() && !fragment.isHidden()) {
                ((BaseFragment) fragment).onReturnResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Requests made through the activity (ActivityCompat, PermissionRequester, requestPermission)
     * are answered here: PhotoPicker's camera request by PhotoPicker, the others by every fragment,
     * nested ones included. Requests a fragment made itself are already delivered to it by super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Fragment-made requests carry an index in the high 16 bits, for example 65636 >> 16 = 1,
        // and super has already delivered them. A plain 100 >> 16 = 0 goes on: PhotoPicker gets
        // the first chance, and only when it does not claim the code do the fragments get it.
        if ((requestCode >> 16) == 0 && !PhotoPicker.onRequestPermissionsResult(this, requestCode, grantResults)) {
            dispatchPermissionsResult(getSupportFragmentManager().getFragments(), requestCode, permissions, grantResults);
        }
    }

    private void dispatchPermissionsResult(List<Fragment> fragments, int requestCode, String[] permissions, int[] grantResults) {
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Recurses into each child manager, so nested fragments of any depth also receive the
            // result.
            dispatchPermissionsResult(fragment.getChildFragmentManager().getFragments(), requestCode, permissions, grantResults);
        }
    }
}
