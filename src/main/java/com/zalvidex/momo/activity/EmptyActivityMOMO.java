package com.zalvidex.momo.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zalvidex.momo.R;

/**
 * Hosts one page: the fragment class named by the extra "FRAGMENT_NAME", with the other intent
 * extras as its arguments.
 */
public class EmptyActivityMOMO extends BaseActivityMOMO {

    public static final String FRAGMENT_NAME = "FRAGMENT_NAME";

    private boolean canBackFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        String name = getIntent().getStringExtra(FRAGMENT_NAME);
        // With no fragment name the page closes without content.
        if (TextUtils.isEmpty(name)) {
            finish();
            return;
        }
        // After a re-creation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            // name must be a Fragment class the factory can create, with a public no-argument
            // constructor; otherwise this throws.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), name);
            // A copy, so removing FRAGMENT_NAME leaves the intent unchanged. Every other extra
            // becomes an argument.
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            args.remove(FRAGMENT_NAME);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.empty_container, fragment)
                    .commit();
        }
    }

    /**
     * With false the back key no longer closes the page (e.g. during a call).
     */
    public void setCanBackFinish(boolean canBackFinish) {
        this.canBackFinish = canBackFinish;
    }

    @Override
    public void onBackPressed() {
        // While canBackFinish is false the back key does nothing, not even pop a fragment.
        if (canBackFinish) {
            super.onBackPressed();
        }
    }
}
