/*
 * Robolectric tests that drive the main screen against the shared TestServer backend. Each test
 * signs in a new server user through a local helper, builds MainActivityMOMO and polls the main
 * looper until network replies have arrived before asserting. The tests cover the unread badge,
 * the pay-way reset and the offer countdown strip that leads to a card order, the back-key toast,
 * the countdown after the activity is destroyed, the banner web page, the rewarded-ad diamond and
 * the store-update dialog. State shared between tests lives in DataManager, LanguageUtils and the
 * one server, so each test sets what it relies on.
 */
package com.zalvidex.momo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.AwardCoinsDialog;
import com.zalvidex.momo.dialog.FirstOfferDialog;
import com.zalvidex.momo.dialog.VersionUpdateDialog;
import com.zalvidex.momo.server.MomoServer;
import com.zalvidex.momo.utils.LanguageUtils;
import com.zalvidex.momo.web.WebActivityMOMO;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * All tests share one server per JVM, so each registers its own users and checks only counts that
 * belong to them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMOMOTest {

    /**
     * TestServer.signIn stores the user; this reads it back, sets anonymous and stores it again,
     * so that the saved session carries the flag.
     */
    private static MomoServer.Account signIn(String name) throws Exception {
        MomoServer.Account me = TestServer.signIn(name);
        UserBean user = DataManager.getInstance().getUserInfo();
        user.setAnonymous(true);
        DataManager.getInstance().setUserInfo(user);
        return me;
    }

    @Test
    public void mainShowsBadgeAndPayWayAndItsOfferStripOpensTheFirstOffer() throws Exception {
        MomoServer server = TestServer.get();
        final MomoServer.Account me = signIn("Main user");
        MomoServer.Account friend = server.registerUser("Main friend");
        // The friend sends two messages, which is why the badge is expected to read "2".
        for (int i = 0; i < 2; i++) {
            new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "api/message/send")
                    .header("token", friend.token)
                    .post(new FormBody.Builder().add("toUid", "" + me.uid).add("message", "hi " + i).build())
                    .build()).execute().close();
        }
        // Pay way 3 is set before launch; the await below expects the start-up of the main screen
        // to turn it into 0.
        LanguageUtils.getInstance().setPayWay(3);
        // With remaining time 0, the test expects the countdown to begin near 24 hours: after the
        // 3 seconds idled below, 24:00:00 minus 3 s reads 23:59:57, which matches "23:59:5".
        DataManager.getInstance().setRemainingTime(0);

        ActivityController<MainActivityMOMO> controller = Robolectric.buildActivity(MainActivityMOMO.class).setup();
        final MainActivityMOMO main = controller.get();
        final TextView badge = main.findViewById(R.id.tvUnRead);
        TestServer.await(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        TestServer.await(() -> LanguageUtils.getInstance().getPayWay() == 0);

        View strip = main.findViewById(R.id.ll_flow);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // idleFor advances Robolectric's clock and runs the ticks posted in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((TextView) main.findViewById(R.id.tv_time)).getText().toString().startsWith("23:59:5"));

        strip.performClick();
        // offer() stays null until the dialog is added under tag "df", so the wait also covers its
        // view and the "600" diamond text.
        TestServer.await(() -> offer(main) != null && offer(main).getView() != null
                && "600".equals(((TextView) offer(main).getView().findViewById(R.id.tv_diamond)).getText().toString()));
        offer(main).getView().findViewById(R.id.ll_buy).performClick();
        // Paying by the card web page records exactly one order for this user on the server.
        PayPages.choosePlatform("Card (web page)");
        TestServer.await(() -> server.ordersOf(me.uid).size() == 1);

        // A single back press must not finish the activity; it only shows the toast asking for a
        // second press.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals("Double click to exit", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void closedMainStopsItsOfferCountdown() throws Exception {
        signIn("Leaver");
        DataManager.getInstance().setRemainingTime(0);
        // The first activity is destroyed, then two minutes of clock are run. The new activity
        // must still show a countdown near its start, so the destroyed one's countdown must not
        // have counted those minutes.
        Robolectric.buildActivity(MainActivityMOMO.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        MainActivityMOMO main = Robolectric.buildActivity(MainActivityMOMO.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) main.findViewById(R.id.tv_time)).getText().toString().startsWith("23:59:5"));
    }

    /**
     * Returns null until a fragment with tag "df" exists.
     */
    private static DialogFragment offer(MainActivityMOMO main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("df");
    }

    @Test
    public void homeBannerOpensItsPage() throws Exception {
        MomoServer.Account me = signIn("Banner viewer");
        ActivityController<MainActivityMOMO> controller = Robolectric.buildActivity(MainActivityMOMO.class).setup();
        MainActivityMOMO main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        View banner = main.findViewById(R.id.iv_banner);
        assertTrue(banner.isShown());
        banner.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        // The banner URL is the base URL plus "banner/home_new?token=" plus the session token;
        // with token "abc" it ends in "banner/home_new?token=abc".
        assertEquals(TestServer.get().baseUrl() + "banner/home_new?token=" + me.token, web.getStringExtra("URL"));
        WebActivityMOMO page = Robolectric.buildActivity(WebActivityMOMO.class, web).setup().get();
        // The web page must load exactly the URL passed in the "URL" extra.
        assertEquals(web.getStringExtra("URL"), shadowOf((WebView) page.findViewById(R.id.web_page)).getLastLoadedUrl());
        controller.destroy();
    }

    @Test
    public void popoverTapWatchesTheRewardedAdAndWinsADiamond() throws Exception {
        final MomoServer server = TestServer.get();
        final MomoServer.Account me = signIn("Ad watcher");
        // The count is read before the tap, because the reward must add exactly one diamond to it.
        final int before = server.diamondsOf(me.uid);
        ActivityController<MainActivityMOMO> controller = Robolectric.buildActivity(MainActivityMOMO.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        View popover = controller.get().findViewById(R.id.im_popovers);
        assertTrue(popover.isShown());
        popover.performClick();
        // No looper idle comes between the tap and this check, so the dialog must appear
        // synchronously.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AwardCoinsDialog);
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
        assertTrue(ok.isShown());
        ok.performClick();
        TestServer.await(() -> server.diamondsOf(me.uid) == before + 1);
        controller.destroy();
    }

    @Test
    public void newerPublishedVersionOffersTheStoreUpdate() throws Exception {
        signIn("Updater");
        // Version code 2 with force 0 is published before the activity starts; the dialog is
        // checked only after a later publish of code 1, so it is expected to stay shown.
        FirebaseRemoteConfig.getInstance().publish("app_version", "{\"code\":2,\"force\":0}");
        ActivityController<MainActivityMOMO> controller = Robolectric.buildActivity(MainActivityMOMO.class).setup();
        MainActivityMOMO main = controller.get();
        FirebaseRemoteConfig.getInstance().publish("app_version", "{\"code\":1}");

        VersionUpdateDialog dialog = (VersionUpdateDialog) ShadowDialog.getLatestDialog();
        View update = dialog.findViewById(R.id.submit);
        assertTrue(update.isShown());
        update.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button opens the store listing for the app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        controller.destroy();
    }
}
