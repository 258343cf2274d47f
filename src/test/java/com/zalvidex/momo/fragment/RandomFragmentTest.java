package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.MatchDialog;
import com.zalvidex.momo.websocket.WsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RandomFragmentTest {

    @Test
    public void bothHeartsOnAMatchOpenTheMatchDialogWhoseVideoChatCallsThePartner() throws Exception {
        final PeerClient me = new PeerClient("Me").buyDiamonds().logIn();
        final PeerClient partner = new PeerClient("Partner").connect();
        TestServer.await(() -> DataManager.getInstance().getUserInfo().getDiamond() == 100);
        PeerClient.grantCallDevices();
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", RandomFragment.class.getName());
        final EmptyActivityMOMO page = Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup().get();

        page.findViewById(R.id.tv_start).performClick();
        partner.post("api/radar/startNew", "{\"status\":5}");
        final TextView name = page.findViewById(R.id.tv_name_random);
        TestServer.await(() -> "Partner".equals(name.getText().toString()));

        page.findViewById(R.id.center).performClick();
        TestServer.await(() -> partner.last("SC") != null);
        // the partner's heart as RandomFragment sends it: the search ends (resetUI), then the like
        partner.post("api/radar/end", "{}");
        partner.post("api2/user/like", "{\"uid\":" + me.account.uid + ",\"status\":1}");
        final Fragment random = page.getSupportFragmentManager().findFragmentById(R.id.empty_container);
        TestServer.await(() -> random.getChildFragmentManager().findFragmentByTag("MyDialogFragment") instanceof MatchDialog);

        MatchDialog dialog = (MatchDialog) random.getChildFragmentManager().findFragmentByTag("MyDialogFragment");
        dialog.getView().findViewById(R.id.llVideoChat).performClick();
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(CallFragment.class.getName(), call.getStringExtra("FRAGMENT_NAME"));
        assertEquals(partner.account.uid, ((UserBean) call.getSerializableExtra("key_base_bean_1")).getUid());
        TestServer.await(() -> !PayPages.loadingShown());
        partner.close();
    }

    @Test
    public void partnerWhoEndsTheSearchBreaksTheMatchOff() throws Exception {
        new PeerClient("Me").logIn();
        final PeerClient partner = new PeerClient("Partner").connect();
        PeerClient.grantCallDevices();
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", RandomFragment.class.getName());
        final EmptyActivityMOMO page = Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup().get();
        page.findViewById(R.id.tv_start).performClick();
        partner.post("api/radar/startNew", "{\"status\":5}");
        TestServer.await(() -> page.findViewById(R.id.ll_random_call).getVisibility() == View.VISIBLE);

        partner.post("api/radar/end", "{}");
        TestServer.await(() -> page.findViewById(R.id.ll_random_call).getVisibility() == View.GONE
                && page.findViewById(R.id.tv_start).getVisibility() == View.VISIBLE);
        assertTrue(WsClient.getInstance().isConnected());
    }
}
