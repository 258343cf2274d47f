/*
 * Robolectric tests of the splash routing. Each test starts signed out, launches
 * SplashActivityMOMO, runs the main looper and inspects the activity it started. Without a
 * session, the login fragment is opened in EmptyActivityMOMO through the FRAGMENT_NAME extra, and
 * this also happens when the dynamic-link lookup fails. With a token and a user, the main activity
 * opens, and each of its four bottom-bar children shows its own tab fragment.
 */
package com.zalvidex.momo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.zalvidex.momo.R;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.fragment.BaseFragment;
import com.zalvidex.momo.fragment.MainHomeFragment;
import com.zalvidex.momo.fragment.MeFragment;
import com.zalvidex.momo.fragment.MessageCenterFragment;
import com.zalvidex.momo.fragment.OtherMomentFragment;
import com.zalvidex.momo.fragment.PhoneLoginFragment;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityMOMOTest {

    /**
     * Clearing first keeps a test from depending on a session left by another.
     */
    @Before
    public void signedOut() {
        DataManager.getInstance().clearSession();
    }

    private Intent launch() {
        SplashActivityMOMO splash = Robolectric.buildActivity(SplashActivityMOMO.class).setup().get();
        // Idling runs the work the splash posts, so the next activity has been started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutTokenOpensLoginPage() {
        Intent next = launch();
        assertEquals(EmptyActivityMOMO.class.getName(), next.getComponent().getClassName());
        assertEquals(PhoneLoginFragment.class.getName(), next.getStringExtra("FRAGMENT_NAME"));
    }

    @Test
    public void failedLinkLookupStillOpensLoginPage() {
        // Every lookup fails from here; the finally block passes null to turn failing off, so
        // later tests see normal lookups.
        FirebaseDynamicLinks.getInstance().failLookups(new java.io.IOException("no network"));
        try {
            assertEquals(PhoneLoginFragment.class.getName(), launch().getStringExtra("FRAGMENT_NAME"));
        } finally {
            FirebaseDynamicLinks.getInstance().failLookups(null);
        }
    }

    @Test
    public void withTokenAndUserOpensMainWithFourTabs() {
        // The splash routing needs only a stored user and token here; uid 7 and "token-7" are not
        // checked against the server.
        UserBean user = new UserBean();
        user.setUid(7);
        user.setAnonymous(true);
        DataManager.getInstance().setUserInfo(user);
        DataManager.getInstance().setToken("token-7");

        Intent next = launch();
        assertEquals(MainActivityMOMO.class.getName(), next.getComponent().getClassName());

        MainActivityMOMO main = Robolectric.buildActivity(MainActivityMOMO.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup bottomBar = main.findViewById(R.id.llBottom);
        Class<?>[] tabs = {MainHomeFragment.class, OtherMomentFragment.class,
                MessageCenterFragment.class, MeFragment.class};
        // The bar must have exactly one child per tab, in the order of the tabs array.
        assertEquals(tabs.length, bottomBar.getChildCount());
        for (int i = 0; i < tabs.length; i++) {
            bottomBar.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabs[i], visibleTab(main));
        }
    }

    /**
     * Returns the class of the first visible BaseFragment, or null if none is visible.
     */
    private static Class<?> visibleTab(MainActivityMOMO main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }
}
