/*
 * Drives the email login flow. landing() opens PhoneLoginFragment, emailPage taps its email entry
 * and builds the LoginFragment page it starts, and submit fills both fields and taps tvLogin. A
 * new address signs up, logs in, stores a token whose uid the server matches to DataManager's
 * user, and opens profile setup. The other tests cover the password eye toggle and rejected input
 * shown as toasts.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.data.DataManager;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private static EmptyActivityMOMO emailPage(EmptyActivityMOMO landing) {
        landing.findViewById(R.id.tv_login_with_email).performClick();
        Intent page = shadowOf(landing).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), page.getStringExtra("FRAGMENT_NAME"));
        return Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup().get();
    }

    private static EmptyActivityMOMO landing() {
        Intent page = new Intent().putExtra("FRAGMENT_NAME", PhoneLoginFragment.class.getName());
        return Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup().get();
    }

    private static void submit(EmptyActivityMOMO page, String email, String pwd) {
        ((EditText) page.findViewById(R.id.etEmail)).setText(email);
        ((EditText) page.findViewById(R.id.etPassword)).setText(pwd);
        page.findViewById(R.id.tvLogin).performClick();
    }

    @Test
    public void newEmailSignsUpLogsInAndOpensProfileSetup() throws Exception {
        TestServer.get();
        final EmptyActivityMOMO page = emailPage(landing());
        // nanoTime makes the address unique on each run, so it never names an existing account.
        String email = "new" + System.nanoTime() + "@mail.example";

        submit(page, email, "secret1");
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SetProfileFragment.class.getName(), next.getStringExtra("FRAGMENT_NAME"));
        String token = DataManager.getInstance().getToken();
        // The stored token must belong, on the server, to the stored user's uid.
        assertEquals(DataManager.getInstance().getUserInfo().getUid(), TestServer.get().uidOfToken(token));
        TestServer.await(page::isFinishing);
    }

    @Test
    public void eyeIconShowsThenHidesThePassword() {
        EmptyActivityMOMO page = emailPage(landing());
        EditText password = page.findViewById(R.id.etPassword);
        View eye = page.findViewById(R.id.ivPasVisible);
        // Each click on the eye flips the field between plain text and a
        // PasswordTransformationMethod.
        assertTrue(eye.isShown());
        eye.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void wrongPasswordOrBadEmailDoesNotLogIn() throws Exception {
        String email = "known" + System.nanoTime() + "@mail.example";
        // The account is created first, so the wrong password is what fails rather than an unknown
        // address.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        EmptyActivityMOMO page = emailPage(landing());

        submit(page, email, "wrong12");
        // The wrong-password result arrives asynchronously and is awaited. The bad email is
        // rejected at once with email_empty, and neither attempt starts a page.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(page.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        submit(page, "not-an-email", "secret1");
        assertEquals(page.getString(R.string.email_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).peekNextStartedActivity());
    }
}
