package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyTransparentActivityMOMO;
import com.zalvidex.momo.bean.RandomInfoBean;
import com.zalvidex.momo.dialog.GiftDialog;
import com.zalvidex.momo.dialog.RequestGiftStarDialog;
import com.zalvidex.momo.dialog.SendGiftDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import io.agora.rtc.RtcEngine;

@RunWith(RobolectricTestRunner.class)
public class RandomCallFragmentTest {

    @Test
    public void partnerJoinsGetsAGiftAndARequestedGiftThenTheCallEnds() throws Exception {
        final PeerClient me = new PeerClient("Me").buyDiamonds().buyDiamonds().logIn();
        final PeerClient partner = new PeerClient("Partner").connect();
        PeerClient.grantCallDevices();
        RandomInfoBean room = new RandomInfoBean();
        room.setRemoteUid("" + partner.account.uid);
        room.setNickname("Partner");
        room.setRoomId("random-room-" + partner.account.uid);
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", RandomCallFragment.class.getName())
                .putExtra("key_base_bean_1", room);
        final EmptyTransparentActivityMOMO page = Robolectric.buildActivity(EmptyTransparentActivityMOMO.class, intent)
                .setup().get();

        // the partner's video engine joins the same channel
        RtcEngine partnerEngine = partner.joinVideo(room.getRoomId());
        TestServer.await(() -> page.findViewById(R.id.container).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.tv_gift_box).getVisibility() == View.VISIBLE);

        // a gift from the gift box: paid on the server, shown to the partner over the data stream
        page.findViewById(R.id.tv_gift_box).performClick();
        final FragmentManager calls = page.getSupportFragmentManager().findFragmentById(R.id.empty_container)
                .getChildFragmentManager();
        TestServer.await(() -> calls.findFragmentByTag("MyDialogFragment") instanceof GiftDialog);
        calls.findFragmentByTag("MyDialogFragment").getView().findViewById(R.id.gift_1).performClick();
        TestServer.await(() -> partner.video.size() == 1);
        assertTrue(partner.video.get(0).contains("\"value\":10"));
        assertEquals(10, TestServer.get().diamondsOf(partner.account.uid));

        // the partner asks for a gift: two stars -> SendGiftDialog (a perfume, 100) -> send
        partner.send("{\"key\":\"RG\",\"type\":\"COM\",\"remoteUid\":\"" + me.account.uid + "\",\"value\":\"1\"}");
        TestServer.await(() -> calls.findFragmentByTag("MyDialogFragment") instanceof RequestGiftStarDialog);
        final Fragment stars = calls.findFragmentByTag("MyDialogFragment");
        stars.getView().findViewById(R.id.star_2).performClick();
        TestServer.await(() -> stars.getChildFragmentManager().findFragmentByTag("MyDialogFragment") instanceof SendGiftDialog);
        stars.getChildFragmentManager().findFragmentByTag("MyDialogFragment").getView().findViewById(R.id.tv_send).performClick();
        TestServer.await(() -> TestServer.get().diamondsOf(partner.account.uid) == 110);

        page.findViewById(R.id.iv_close).performClick();
        TestServer.await(() -> partner.video.contains("offline") && page.isFinishing());
        partnerEngine.leaveChannel();
        partner.close();
    }
}
