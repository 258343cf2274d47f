/*
 * Drives the random-call page through two PeerClient users: the signed-in "Me" and a connected
 * "Partner" who answers over the socket and joins the video channel. videoChatOnACard opens the
 * random page, lets the partner match on it and taps video chat on the card. It waits until the
 * partner has received PVSC and a call page has been started, then returns that page's intent. The
 * first test runs a free call: a 10-diamond gift from the gift box, a 100-diamond requested gift,
 * and a clean hang-up. The second test checks that a VIP's call to a priced partner shows a
 * running timer.
 */
package com.zalvidex.momo.fragment;

import static com.zalvidex.momo.fragment.PeerClient.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.activity.EmptyTransparentActivityMOMO;
import com.zalvidex.momo.dialog.GiftDialog;
import com.zalvidex.momo.dialog.RequestGiftStarDialog;
import com.zalvidex.momo.dialog.SendGiftDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import java.time.Duration;

import io.agora.rtc.RtcEngine;

@RunWith(RobolectricTestRunner.class)
public class RandomCallFragmentTest {

    /** "Video chat" tapped on a match card with that partner: the partner is asked, and the random call page starts. */
    private static Intent videoChatOnACard(final PeerClient partner) throws Exception {
        // The activity is returned already set up, so the card can be matched on it right away.
        final EmptyActivityMOMO random = PeerClient.openRandomPage().get();
        partner.matchOn(random);
        tap(random.findViewById(R.id.llVideoChat));
        // Both events must have happened: the partner holds a PVSC message and an activity start
        // is queued. Peeking leaves the start queued, so the next line can take it.
        TestServer.await(() -> partner.last("PVSC") != null && shadowOf(random).peekNextStartedActivity() != null);
        // Taking the intent removes it from the queue, so later peeks on this activity only see
        // newer starts.
        Intent call = shadowOf(random).getNextStartedActivity();
        assertEquals(RandomCallFragment.class.getName(), call.getStringExtra("FRAGMENT_NAME"));
        return call;
    }

    @Test
    public void videoChatOnAMatchCardJoinsThePartnerGetsAGiftAndARequestedGiftThenTheCallEnds() throws Exception {
        // Buys diamonds twice, so the balance covers both the 10-diamond gift and the 100-diamond
        // perfume below.
        final PeerClient me = new PeerClient("Me").buyDiamonds().buyDiamonds().logIn();
        final PeerClient partner = new PeerClient("Partner").connect();
        // a partner who takes calls for free: the card's video chat needs no VIP
        partner.post("api2/user/setProfile", "{\"preMinuteDiamond\":0}");
        // The call page is built from the returned intent. Until the partner accepts, it is only a
        // preview.
        Intent call = videoChatOnACard(partner);
        final EmptyTransparentActivityMOMO page = Robolectric.buildActivity(EmptyTransparentActivityMOMO.class, call)
                .setup().get();

        // the partner takes the preview and its video engine joins the pair's channel
        partner.send("{\"key\":\"PVAC\",\"type\":\"COM\",\"remoteUid\":\"" + me.account.uid + "\",\"value\":\"1\"}");
        TestServer.await(() -> partner.last("PVAC") != null);
        // The channel name comes from the roomId in the partner's PVSC message, so both engines
        // meet in the same room.
        RtcEngine partnerEngine = partner.joinVideo(partner.last("PVSC").getString("roomId"));
        // The call view and the gift box appear only once the partner's video is in the channel.
        TestServer.await(() -> page.findViewById(R.id.container).isShown() && page.findViewById(R.id.tv_gift_box).isShown());
        // the call's time is a VIP's
        assertFalse(page.findViewById(R.id.tv_time).isShown());

        // a gift from the gift box: paid on the server, shown to the partner over the data stream
        tap(page.findViewById(R.id.tv_gift_box));
        // Gift dialogs are shown by the fragment inside empty_container, so they are looked up in
        // its child fragment manager under the shared tag.
        final FragmentManager calls = page.getSupportFragmentManager().findFragmentById(R.id.empty_container)
                .getChildFragmentManager();
        TestServer.await(() -> calls.findFragmentByTag("MyDialogFragment") instanceof GiftDialog);
        tap(calls.findFragmentByTag("MyDialogFragment").getView().findViewById(R.id.gift_1));
        // The partner's data stream has received exactly one message: the gift, carrying a value
        // of 10.
        TestServer.await(() -> partner.video.size() == 1);
        assertTrue(partner.video.get(0).contains("\"value\":10"));
        // The partner bought nothing, so after the 10-diamond gift the server holds exactly 10 for
        // them.
        assertEquals(10, TestServer.get().diamondsOf(partner.account.uid));

        // the partner asks for a gift: two stars -> SendGiftDialog (a perfume, 100) -> send
        partner.send("{\"key\":\"RG\",\"type\":\"COM\",\"remoteUid\":\"" + me.account.uid + "\",\"value\":\"1\"}");
        // The partner's RG request opens the star dialog on the caller's side.
        TestServer.await(() -> calls.findFragmentByTag("MyDialogFragment") instanceof RequestGiftStarDialog);
        final Fragment stars = calls.findFragmentByTag("MyDialogFragment");
        tap(stars.getView().findViewById(R.id.star_2));
        // The send dialog is a child of the star dialog, one fragment manager deeper.
        TestServer.await(() -> stars.getChildFragmentManager().findFragmentByTag("MyDialogFragment") instanceof SendGiftDialog);
        tap(stars.getChildFragmentManager().findFragmentByTag("MyDialogFragment").getView().findViewById(R.id.tv_send));
        // 10 from the first gift plus 100 for the perfume gives 110.
        TestServer.await(() -> TestServer.get().diamondsOf(partner.account.uid) == 110);

        // the user's own end is no lost connection, and going into the call together was no break-off
        tap(page.findViewById(R.id.iv_close));
        // Closing sends "offline" over the data stream and finishes the page.
        TestServer.await(() -> partner.video.contains("offline") && page.isFinishing());
        // Runs any pending main-thread work, so a toast posted while ending is in place before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(page.getString(R.string.error_template), ShadowToast.getTextOfLatestToast());
        // Ending the call sends no PB break-off to the partner.
        assertNull(partner.last("PB"));
        partnerEngine.leaveChannel();
        partner.close();
    }

    @Test
    public void vipsVideoChatOnAPricedCardStartsTheRandomCallWhoseTimeCounts() throws Exception {
        final PeerClient me = new PeerClient("Me").buy("momo_vip_7d").logIn();
        final PeerClient partner = new PeerClient("Partner").connect();
        // At 60 diamonds a minute the partner is priced, and the caller only gets through as a
        // VIP.
        partner.post("api2/user/setProfile", "{\"preMinuteDiamond\":60}");
        final EmptyTransparentActivityMOMO page = Robolectric.buildActivity(EmptyTransparentActivityMOMO.class,
                videoChatOnACard(partner)).setup().get();
        partner.send("{\"key\":\"PVAC\",\"type\":\"COM\",\"remoteUid\":\"" + me.account.uid + "\",\"value\":\"1\"}");
        TestServer.await(() -> partner.last("PVAC") != null);
        RtcEngine partnerEngine = partner.joinVideo(partner.last("PVSC").getString("roomId"));
        TestServer.await(() -> page.findViewById(R.id.container).isShown());
        // Advances the main looper's clock by three seconds, so the call timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView time = page.findViewById(R.id.tv_time);
        assertTrue(time.isShown());
        // After three seconds of clock the timer has left its starting text.
        assertNotEquals("00:00", time.getText().toString());
        // The partner's engine leaves the channel and the socket closes, so neither carries over
        // into the next test.
        partnerEngine.leaveChannel();
        partner.close();
    }
}
