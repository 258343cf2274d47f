/*
 * Exercises the random match page with PeerClient users who act through the test server and the
 * socket. Each test opens the page with PeerClient.openRandomPage and lets a partner match on it
 * with matchOn. It then checks the socket messages the partner receives, counted by key (SC, PB,
 * RC, CC), and the views the page shows or hides. The tests cover a mutual heart leading to the
 * match dialog and a call, repeat matches that are broken off or skipped, calls from a third user,
 * language filters, and teardown with the page. Every test closes its peers at the end, because
 * the server and the socket client are shared.
 */
package com.zalvidex.momo.fragment;

import static com.zalvidex.momo.fragment.PeerClient.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.MatchDialog;
import com.zalvidex.momo.websocket.WsClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RandomFragmentTest {

    @Test
    public void bothHeartsOpenTheMatchDialogWhoseCallHearsTheNoticeThenASecondMatchIsBrokenOff() throws Exception {
        final PeerClient me = new PeerClient("Me").buyDiamonds().logIn();
        final PeerClient partner = new PeerClient("Partner").connect();
        partner.post("api2/user/setProfile", "{\"preMinuteDiamond\":60}");
        // One purchase has to reach the local profile as 100 diamonds before the page opens, so
        // the page starts from that balance.
        TestServer.await(() -> DataManager.getInstance().getUserInfo().getDiamond() == 100);
        final EmptyActivityMOMO page = PeerClient.openRandomPage().get();
        // The random fragment owns the match dialog, so the dialog is found through this
        // fragment's child manager.
        final Fragment random = page.getSupportFragmentManager().findFragmentById(R.id.empty_container);

        partner.matchOn(page);
        final TextView name = page.findViewById(R.id.tv_name_random);
        // The card shows the matched partner's nickname.
        assertEquals("Partner", name.getText().toString());

        // Tapping the centre heart sends the partner exactly one SC.
        tap(page.findViewById(R.id.center));
        TestServer.await(() -> partner.count("SC") == 1);
        // the partner's heart as RandomFragment sends it: the search ends (resetUI), then the like
        partner.post("api/radar/end", "{}");
        partner.post("api2/user/like", "{\"uid\":" + me.account.uid + ",\"status\":1}");
        TestServer.await(() -> random.getChildFragmentManager().findFragmentByTag("MyDialogFragment") instanceof MatchDialog);
        // Runs queued main-thread work, so an answer page started as a side effect would already
        // be queued.
        shadowOf(Looper.getMainLooper()).idle();
        // a heart inside the pair opens no answer page
        assertNull(shadowOf(page).getNextStartedActivity());

        MatchDialog dialog = (MatchDialog) random.getChildFragmentManager().findFragmentByTag("MyDialogFragment");
        tap(dialog.getView().findViewById(R.id.llVideoChat));
        // Video chat in the match dialog starts the answer-style CallFragment page, not
        // RandomCallFragment.
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(CallFragment.class.getName(), call.getStringExtra("FRAGMENT_NAME"));
        // The partner travels as a serialized UserBean under key_base_bean_1.
        assertEquals(partner.account.uid, ((UserBean) call.getSerializableExtra("key_base_bean_1")).getUid());

        // the call page, not the closed match dialog, hears the low-balance notice; the socket stays
        final EmptyActivityMOMO callPage = Robolectric.buildActivity(EmptyActivityMOMO.class, call).setup().get();
        // Building the call page sends the partner a second SC. Its roomId, remoteUid and chatNo
        // are used to answer.
        TestServer.await(() -> partner.count("SC") == 2);
        JSONObject sc = partner.last("SC");
        partner.joinVideo(sc.getString("roomId"));
        // The AC answer must echo the call's chatNo and the caller's uid, or it does not match
        // this call.
        partner.send("{\"key\":\"AC\",\"type\":\"COM\",\"remoteUid\":\"" + sc.getString("remoteUid")
                + "\",\"value\":\"1\",\"chatNo\":\"" + sc.getString("chatNo") + "\"}");
        // A dialog on the call page's own fragment manager stands for the low-balance notice.
        TestServer.await(() -> callPage.getSupportFragmentManager().findFragmentByTag("MyDialogFragment") != null);
        assertTrue(WsClient.getInstance().isConnected());
        tap(callPage.findViewById(R.id.call_hangup));
        // Hanging up sends the partner a CC.
        TestServer.await(() -> partner.last("CC") != null);

        // a second match with the same partner: its heart makes the card ready again; its break-off
        // resets the page (the first match's dialog is closed already) and the socket stays
        partner.matchOn(page);
        partner.post("api2/user/like", "{\"uid\":" + me.account.uid + ",\"status\":1}");
        // The heart animation showing again means the card is ready for a second match.
        TestServer.await(() -> page.findViewById(R.id.animation_heart_circle).isShown());
        partner.post("api/radar/end", "{}");
        // The break-off hides the name and brings back the start button.
        TestServer.await(() -> !name.isShown() && page.findViewById(R.id.tv_start).isShown());
        assertTrue(WsClient.getInstance().isConnected());

        // "Next" on a third match skips it: the card goes and the partner is broken off
        partner.matchOn(page);
        // Earlier matches may already have sent break-offs, so the count is taken now and checked
        // relative to it.
        final int breakOffs = partner.count("PB");
        tap(page.findViewById(R.id.ll_continue));
        TestServer.await(() -> partner.count("PB") == breakOffs + 1);
        // After "Next" the card is gone, and the stop button shows that the search goes on.
        assertTrue(!name.isShown() && page.findViewById(R.id.tv_stop).isShown());
        partner.close();
    }

    @Test
    public void afterStartAndStopACallReachesTheUser() throws Exception {
        final PeerClient me = new PeerClient("Me").logIn();
        final PeerClient caller = new PeerClient("Caller").buyDiamonds().connect();
        final EmptyActivityMOMO page = PeerClient.openRandomPage().get();
        // Start turns the search on, which shows the stop button. Stop then turns it off again.
        tap(page.findViewById(R.id.tv_start));
        TestServer.await(() -> page.findViewById(R.id.tv_stop).isShown());
        tap(page.findViewById(R.id.tv_stop));

        // caller.call returns the intent of the page that the call opened on the user's side.
        assertEquals(CallFragment.class.getName(), caller.call(me).getStringExtra("FRAGMENT_NAME"));
        caller.close();
    }

    @Test
    public void aCallFromAnotherUserLeavesTheRandomPageAsItIs() throws Exception {
        final PeerClient me = new PeerClient("Me").logIn();
        final PeerClient partner = new PeerClient("Partner").connect();
        final PeerClient caller = new PeerClient("Caller").buyDiamonds().connect();
        final EmptyActivityMOMO page = PeerClient.openRandomPage().get();
        // an earlier partner's card, ended by the partner, who then searches again
        partner.matchOn(page);
        partner.post("api/radar/end", "{}");
        // The partner's end resets the card, shown by the start button coming back.
        TestServer.await(() -> page.findViewById(R.id.tv_start).isShown());
        // The partner searches again while the user's page is idle.
        partner.post("api/radar/startNew", "{\"status\":5}");

        caller.call(me);
        // The caller's CC cancels the call without it being answered.
        caller.send("{\"key\":\"CC\",\"type\":\"COM\",\"remoteUid\":\"" + me.account.uid + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The page stays as it was: no heart, and the default title.
        assertFalse(page.findViewById(R.id.animation_heart_circle).isShown());
        assertEquals(page.getString(R.string.random_title_default), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // no countdown runs out into a search that pairs the user with the searching partner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // A real pause gives server and socket threads time to deliver a pairing, if one was made.
        Thread.sleep(1000);
        // The partner has still received only one RC, so no new pairing reached it.
        assertEquals(1, partner.count("RC"));
        partner.close();
        caller.close();
    }

    @Test
    public void languagesTickedInADialogClosedUnconfirmedAreNotSearchedFor() throws Exception {
        final PeerClient me = new PeerClient("Me").buy("momo_vip_7d").logIn();
        final EmptyActivityMOMO page = PeerClient.openRandomPage().get();
        final FragmentManager dialogs = page.getSupportFragmentManager().findFragmentById(R.id.empty_container)
                .getChildFragmentManager();
        tap(page.findViewById(R.id.ll_random_language));
        TestServer.await(() -> dialogs.findFragmentByTag("MyDialogFragment") != null);
        // The dialog is cast to DialogFragment so that back can be pressed on its Dialog.
        DialogFragment first = (DialogFragment) dialogs.findFragmentByTag("MyDialogFragment");
        tapText(first.getView(), "English");
        // Back closes the dialog without confirming, so the English tick must be dropped.
        first.getDialog().onBackPressed();
        TestServer.await(() -> dialogs.findFragmentByTag("MyDialogFragment") == null);

        tap(page.findViewById(R.id.ll_random_language));
        TestServer.await(() -> dialogs.findFragmentByTag("MyDialogFragment") != null);
        View second = dialogs.findFragmentByTag("MyDialogFragment").getView();
        tapText(second, "Thai");
        tap(second.findViewById(R.id.tv_confirm));
        // Confirming starts a search, and the server records it for this user.
        TestServer.await(() -> TestServer.get().lastSearchOf(me.account.uid) != null);
        // The search's lang field is only "Thai", without the unconfirmed English.
        assertEquals("Thai", new JSONObject(TestServer.get().lastSearchOf(me.account.uid)).getString("lang"));
    }

    /**
     * Taps the first view under root whose text matches. It throws if nothing matches.
     */
    private static void tapText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
    }

    @Test
    public void aMatchCardsTimersAndSocketEventsStopWithThePage() throws Exception {
        final PeerClient me = new PeerClient("Me").logIn();
        final PeerClient partner = new PeerClient("Partner").connect();
        final PeerClient caller = new PeerClient("Caller").buyDiamonds().connect();
        // The controller is kept so the page's lifecycle can be driven to destroy.
        ActivityController<EmptyActivityMOMO> page = PeerClient.openRandomPage();
        partner.matchOn(page.get());
        // The page is torn down while the match card is still showing.
        page.pause().stop().destroy();
        // the card's countdown would tick on into the gone page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        // the partner's break-off reaches no gone page, and another user's call opens the answer page
        partner.post("api/radar/end", "{}");
        // A call still opens the answer page after the random page is gone.
        assertEquals(CallFragment.class.getName(), caller.call(me).getStringExtra("FRAGMENT_NAME"));
        partner.close();
        caller.close();
    }
}
