/*
 * Tests the login landing page, which EmptyActivityMOMO shows from PhoneLoginFragment, against the
 * test server. One test logs in anonymously and follows the app to the main screen's home list. It
 * then pays for an order, checks that the stored user is refreshed, and checks that the splash
 * screen goes straight to the main screen. Another test answers the Google and Facebook sign-in
 * requests with canned results through answer. The last opens a link in the age notice and the
 * login tips link in the web page. landing builds a fresh login page for each flow.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.activity.SplashActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.web.WebActivityMOMO;
import com.zalvidex.momo.websocket.WsClient;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.chad.library.adapter.base.BaseQuickAdapter;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginFragmentTest {

    @Test
    public void anonymousLoginReachesMainWhoseHomeListShowsTheOtherUser() throws Exception {
        // A second user is registered first, so the home list has someone besides the new
        // anonymous user to show.
        TestServer.get().registerUser("Second client");
        Intent page = new Intent().putExtra("FRAGMENT_NAME", PhoneLoginFragment.class.getName());
        final EmptyActivityMOMO login = Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup().get();

        login.findViewById(R.id.tv_login_with_anonymous).performClick();
        // peekNextStartedActivity does not remove the intent, so it is still there for
        // getNextStartedActivity.
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivityMOMO.class.getName(), next.getComponent().getClassName());
        UserBean me = DataManager.getInstance().getUserInfo();
        assertFalse(DataManager.getInstance().getToken().isEmpty());
        // The stored token must resolve on the server to the same uid as the stored profile.
        assertEquals(me.getUid(), TestServer.get().uidOfToken(DataManager.getInstance().getToken()));

        MainActivityMOMO main = Robolectric.buildActivity(MainActivityMOMO.class, next).setup().get();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        boolean seen = false;
        // `seen` ORs over every row, so the other user may appear at any position in the list.
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            seen |= "Second client".equals(((UserBean) o).getNickname());
        }
        assertEquals(true, seen);

        // a purchase notice refreshes the stored user from the server: still anonymous, same name
        WsClient.getInstance().release(); // the socket of an earlier test's login
        TestServer.await(() -> WsClient.getInstance().isConnected());
        // PayPages.post sends the REST call with this token, and the order number is read from the
        // answer's data field.
        String orderNo = PayPages.post(DataManager.getInstance().getToken(), "api/stripe/payment/init",
                "{\"productIosId\":\"momo_diamond_100\"}").get("data").getAsString();
        assertTrue(TestServer.get().markOrderPaid(orderNo));
        // The paid order must lead to a refreshed profile with chatRealStatus 1; the next lines
        // check that the refresh kept the anonymous flag and the nickname, which is the uid as
        // text.
        TestServer.await(() -> DataManager.getInstance().getUserInfo().getChatRealStatus() == 1);
        assertTrue(DataManager.getInstance().getUserInfo().isAnonymous());
        assertEquals(String.valueOf(me.getUid()), DataManager.getInstance().getUserInfo().getNickname());
        // With token and profile stored, the splash page starts the main activity once its pending
        // tasks have run.
        SplashActivityMOMO splash = Robolectric.buildActivity(SplashActivityMOMO.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivityMOMO.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static EmptyActivityMOMO landing() {
        Intent page = new Intent().putExtra("FRAGMENT_NAME", PhoneLoginFragment.class.getName());
        return Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup().get();
    }

    /** Answers the sign-in activity that the page started, as that activity would. */
    private static void answer(EmptyActivityMOMO page, String action, int resultCode, Intent data) {
        // The start for a result is also queued as a plain started activity; taking that one off
        // here keeps the later waits on peekNextStartedActivity from seeing it.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).getNextStartedActivity();
        assertEquals(action, request.getAction());
        // receiveResult delivers resultCode and data to the page as the result of that request.
        shadowOf(page).receiveResult(request, resultCode, data);
    }

    @Test
    public void googleAndFacebookSignInsLogInWithTheirAccounts() throws Exception {
        TestServer.get();
        final EmptyActivityMOMO page = landing();
        page.findViewById(R.id.ivGoogle).performClick();
        // A cancelled Google result must produce the google_login_failed toast.
        answer(page, GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_CANCELED, new Intent());
        assertEquals(page.getString(R.string.google_login_failed), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.ivGoogle).performClick();
        // nanoTime makes the email differ from those of earlier runs on the same server.
        String email = "g" + System.nanoTime() + "@gmail.example";
        answer(page, GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "http://img.example/g.png"));
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(MainActivityMOMO.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The email from the Google result becomes the stored user's nickname.
        assertEquals(email, DataManager.getInstance().getUserInfo().getNickname());
        long googleUid = DataManager.getInstance().getUserInfo().getUid();

        final EmptyActivityMOMO again = landing();
        again.findViewById(R.id.ivFacebook).performClick();
        answer(again, LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb" + System.nanoTime()));
        TestServer.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        // The Facebook login, answered with only a user id, goes to SetProfileFragment rather than
        // the main activity.
        assertEquals(SetProfileFragment.class.getName(), shadowOf(again).getNextStartedActivity().getStringExtra("FRAGMENT_NAME"));
        long facebookUid = TestServer.get().uidOfToken(DataManager.getInstance().getToken());
        assertEquals(DataManager.getInstance().getUserInfo().getUid(), facebookUid);
        // Distinct uids show that the two providers produced separate accounts.
        assertNotEquals(googleUid, facebookUid);
    }

    @Test
    public void ageNoticeAndPrivacyLinksOpenTheWebPage() throws Exception {
        EmptyActivityMOMO page = landing();
        Fragment login = page.getSupportFragmentManager().findFragmentById(R.id.empty_container);
        // The age notice is shown when the page is first built, as a child dialog of the login
        // fragment tagged MyDialogFragment.
        DialogFragment notice = (DialogFragment) login.getChildFragmentManager().findFragmentByTag("MyDialogFragment");
        TextView content = notice.getDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two clickable spans must be present; only the first is followed here.
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivityMOMO.class.getName(), web.getComponent().getClassName());
        // btn closes the notice; idling runs the dismissal so that isAdded turns false.
        notice.getDialog().findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isAdded());

        page.findViewById(R.id.tv_login_tips).performClick();
        web = shadowOf(page).getNextStartedActivity();
        WebActivityMOMO webPage = Robolectric.buildActivity(WebActivityMOMO.class, web).setup().get();
        WebView view = webPage.findViewById(R.id.web_page);
        // WebActivityMOMO must load the URL extra into its WebView unchanged, and that URL must
        // start with https.
        assertEquals(web.getStringExtra("URL"), shadowOf(view).getLastLoadedUrl());
        assertTrue(web.getStringExtra("URL").startsWith("https://"));
    }
}
