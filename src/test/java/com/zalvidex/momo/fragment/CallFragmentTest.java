/*
 * Drives the call page through Robolectric against the test server, with PeerClient objects acting
 * as the other party over the socket. Each test logs in a local user, connects a peer, opens
 * EmptyActivityMOMO hosting CallFragment, then waits for socket messages or UI state. The call
 * page is reached directly, from a profile, from a random-match preview or from a like dialog. The
 * tests cover outgoing, incoming, preview and quick-chat calls, and the two ways a call ends early
 * for lack of diamonds: on the wallet with a first-purchase offer, or back on the profile with the
 * insufficient dialog. Every test closes the peer it connected before it returns.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.websocket.CallType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallFragmentTest {

    /**
     * Builds the launch intent for an outgoing call. It carries the fragment class name, the call
     * type's int value under key_base_bean and the callee as a UserBean under key_base_bean_1,
     * with only the uid and a display name set. The quick-chat test asserts these same three
     * extras on the intent the app starts itself.
     */
    private static Intent callPage(PeerClient callee) {
        UserBean user = new UserBean();
        user.setUid(callee.account.uid);
        user.setNickname("Callee");
        return new Intent().putExtra("FRAGMENT_NAME", CallFragment.class.getName())
                .putExtra("key_base_bean", CallType.Call.getValue()).putExtra("key_base_bean_1", user);
    }

    /**
     * True when the call status view shows the call_connected string. The view is looked up on
     * every call, so this can sit inside a polling condition and see the latest text.
     */
    private static boolean connected(EmptyActivityMOMO page) {
        return RuntimeEnvironment.getApplication().getString(R.string.call_connected)
                .equals(((TextView) page.findViewById(R.id.call_status)).getText().toString());
    }

    @Test
    public void outgoingCallIsAnsweredBilledWithALowBalanceNoticeAndHungUp() throws Exception {
        // Only the caller buys diamonds before logging in. The callee just opens a socket so it
        // can receive SC from the page.
        new PeerClient("Me").buyDiamonds().logIn();
        final PeerClient callee = new PeerClient("Callee").connect();
        // Permissions are granted before setup so the page has them from its first lifecycle step.
        PeerClient.grantCallDevices();
        final EmptyActivityMOMO page = Robolectric.buildActivity(EmptyActivityMOMO.class, callPage(callee)).setup().get();

        // Once set up, the page sends SC to the callee. Its roomId, remoteUid and chatNo are read
        // back so the answer lands in the same room and chat.
        TestServer.await(() -> callee.last("SC") != null);
        JSONObject sc = callee.last("SC");
        callee.joinVideo(sc.getString("roomId"));
        // An AC with value "1" accepts the call. CallLogFragmentTest sends value "0" to decline.
        callee.send("{\"key\":\"AC\",\"type\":\"COM\",\"remoteUid\":\"" + sc.getString("remoteUid")
                + "\",\"value\":\"1\",\"chatNo\":\"" + sc.getString("chatNo") + "\"}");
        final FrameLayout remote = page.findViewById(R.id.call_remote_container);
        // Connected means both the status text and exactly one remote view added to the container.
        TestServer.await(() -> connected(page) && remote.getChildCount() == 1);

        // one minute billed (100 of 100); none left for the next one: the NM prompt
        TestServer.await(() -> DataManager.getInstance().getUserInfo().getDiamond() == 0
                && page.getSupportFragmentManager().findFragmentByTag("MyDialogFragment") != null);
        // The callee's balance holds the 100 billed from the caller, whose own balance was awaited
        // at 0 above.
        assertEquals(100, TestServer.get().diamondsOf(callee.account.uid));

        // Hanging up must send CC to the callee, show offline in its video record and finish the
        // page. All three are awaited together, so the order in which they happen does not matter.
        PeerClient.tap(page.findViewById(R.id.call_hangup));
        TestServer.await(() -> callee.last("CC") != null && callee.video.contains("offline") && page.isFinishing());
        callee.close();
    }

    @Test
    public void callWithoutEnoughDiamondsEndsOnTheWalletWithTheFirstOfferWhoseRowStartsItsPurchase() throws Exception {
        // No purchase here, so the caller's balance cannot pay for a call.
        new PeerClient("Me").logIn();
        final PeerClient callee = new PeerClient("Callee").connect();
        PeerClient.grantCallDevices();
        final EmptyActivityMOMO page = Robolectric.buildActivity(EmptyActivityMOMO.class, callPage(callee)).setup().get();

        // Instead of calling, the page finishes and starts the wallet for a result. Peeking leaves
        // that intent in place for the get on the next line.
        TestServer.await(() -> page.isFinishing() && shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent wallet = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(WalletFragment.class.getName(), wallet.getStringExtra("FRAGMENT_NAME"));
        // a user who never bought gets the server's first-purchase discount (PD), on the page that
        // the call leaves the user on
        final EmptyActivityMOMO walletPage = Robolectric.buildActivity(EmptyActivityMOMO.class, wallet).setup().get();
        // The discount dialog must be on the wallet page, not on the finishing call page. The
        // callee must also never have received SC.
        TestServer.await(() -> walletPage.getSupportFragmentManager().findFragmentByTag("DiamondProductDialog") != null);
        assertNull(page.getSupportFragmentManager().findFragmentByTag("DiamondProductDialog"));
        assertEquals(null, callee.last("SC"));
        callee.close();

        // The dialog offers one row. Tapping it, choosing the web card platform and cancelling on
        // the pay page must report the first-offer product as not paid, which shows the row starts
        // a purchase of that product.
        RecyclerView rows = walletPage.getSupportFragmentManager().findFragmentByTag("DiamondProductDialog").getView()
                .findViewById(R.id.rv);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 1);
        PayPages.tapRow(rows, 0);
        PayPages.choosePlatform("Card (web page)");
        assertTrue(PayPages.followPayPage(walletPage, "cancel").contains("(momo_first_offer): not paid"));
    }

    @Test
    public void vipCallerWithoutEnoughDiamondsIsLeftOnTheProfileWithTheInsufficientDialog() throws Exception {
        // The caller buys only momo_vip_7d, and the callee raises its per-minute price to 1000
        // diamonds, so the caller cannot afford a minute.
        new PeerClient("Me").buy("momo_vip_7d").logIn();
        final PeerClient callee = new PeerClient("Callee").connect();
        callee.post("api2/user/setProfile", "{\"preMinuteDiamond\":1000}");
        PeerClient.grantCallDevices();
        UserBean shown = new UserBean();
        shown.setUid(callee.account.uid);
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", UserInfoFragment.class.getName()).putExtra("key_base_bean", shown);
        final ActivityController<EmptyActivityMOMO> profile = Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup();
        final TextView name = profile.get().findViewById(R.id.tvName);
        // Wait for the profile to load the callee's name before tapping video chat.
        TestServer.await(() -> "Callee".equals(name.getText().toString()));
        PeerClient.tap(profile.get().findViewById(R.id.llVideoChat));
        Intent call = shadowOf(profile.get()).getNextStartedActivity();
        assertEquals(CallFragment.class.getName(), call.getStringExtra("FRAGMENT_NAME"));

        // The profile is paused while the call page runs, and resumed only after that page
        // finishes without starting anything. The InsufficientChargeDialog is then expected on the
        // profile, not on the call page.
        profile.pause();
        final EmptyActivityMOMO page = Robolectric.buildActivity(EmptyActivityMOMO.class, call).setup().get();
        TestServer.await(() -> page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
        profile.resume();
        TestServer.await(() -> profile.get().getSupportFragmentManager().findFragmentByTag("InsufficientChargeDialog") != null);
        callee.close();
    }

    @Test
    public void incomingCallIsAnsweredIntoTheCallersChannel() throws Exception {
        final PeerClient me = new PeerClient("Me").logIn();
        final PeerClient caller = new PeerClient("Caller").buyDiamonds().connect();
        PeerClient.grantCallDevices();

        // The intent from caller.call(me) is opened directly as the incoming call page. Tapping
        // answer must send AC back to the caller and connect the page.
        final EmptyActivityMOMO page = Robolectric.buildActivity(EmptyActivityMOMO.class, caller.call(me)).setup().get();
        PeerClient.tap(page.findViewById(R.id.call_answer));
        TestServer.await(() -> caller.last("AC") != null && connected(page));
        caller.close();
    }

    @Test
    public void previewFromTheRandomMatchPartnerIsAnsweredIntoThePairsChannel() throws Exception {
        final PeerClient me = new PeerClient("Me").logIn();
        final PeerClient partner = new PeerClient("Partner").connect();
        // The local user starts random matching and the partner starts with status 5. RC on the
        // partner's socket means the pair is matched, and its roomId is their channel.
        final EmptyActivityMOMO random = PeerClient.openRandomPage().get();
        PeerClient.tap(random.findViewById(R.id.tv_start));
        partner.post("api/radar/startNew", "{\"status\":5}");
        TestServer.await(() -> partner.last("RC") != null);

        // the partner's video chat with the match (RandomFragment.startVideoChat: api/radar/chat)
        partner.post("api/radar/chat", "{\"roomId\":\"" + partner.last("RC").getString("roomId") + "\"}");
        // The partner's chat request makes the match page start the preview page, which is built
        // from that intent.
        TestServer.await(() -> shadowOf(random).peekNextStartedActivity() != null);
        final EmptyActivityMOMO preview = Robolectric.buildActivity(EmptyActivityMOMO.class,
                shadowOf(random).getNextStartedActivity()).setup().get();
        PeerClient.tap(preview.findViewById(R.id.call_answer));
        TestServer.await(() -> partner.last("PVAC") != null && connected(preview));
        // PVAC value "1" is the acceptance. remoteUid arrives as a string and must name the local
        // user.
        assertEquals("1", partner.last("PVAC").getString("value"));
        assertEquals(me.account.uid, Long.parseLong(partner.last("PVAC").getString("remoteUid")));
        partner.close();
    }

    @Test
    public void quickChatFromALikeCallsTheLiker() throws Exception {
        // The liked user is VIP. RateFragment is only a host page: the QuickChatDialog must appear
        // on it when the liker's like arrives.
        final PeerClient me = new PeerClient("Me").buy("momo_vip_7d").logIn();
        final PeerClient liker = new PeerClient("Liker").connect();
        PeerClient.grantCallDevices();
        Intent any = new Intent().putExtra("FRAGMENT_NAME", RateFragment.class.getName());
        final EmptyActivityMOMO page = Robolectric.buildActivity(EmptyActivityMOMO.class, any).setup().get();

        liker.post("api2/user/like", "{\"uid\":" + me.account.uid + ",\"status\":1}");
        TestServer.await(() -> page.getSupportFragmentManager().findFragmentByTag("QuickChatDialog") != null);
        Fragment dialog = page.getSupportFragmentManager().findFragmentByTag("QuickChatDialog");
        PeerClient.tap(dialog.getView().findViewById(R.id.llVideoChat));

        // The dialog's video chat row starts the call page at once. Its extras must match what
        // callPage builds for an outgoing call to the liker, and 0 is only the default if the int
        // extra is absent.
        Intent call = shadowOf(page).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(CallFragment.class.getName(), call.getStringExtra("FRAGMENT_NAME"));
        assertEquals(CallType.Call.getValue(), call.getIntExtra("key_base_bean", 0));
        assertEquals(liker.account.uid, ((UserBean) call.getSerializableExtra("key_base_bean_1")).getUid());
        liker.close();
    }
}
