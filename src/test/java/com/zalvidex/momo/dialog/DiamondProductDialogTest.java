package com.zalvidex.momo.dialog;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.fragment.WalletFragment;
import com.zalvidex.momo.server.MomoServer;
import com.zalvidex.momo.websocket.WsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiamondProductDialogTest {

    @Test
    public void failedSpendBringsTheFirstOfferWhoseRowStartsItsPurchase() throws Exception {
        final MomoServer server = TestServer.get();
        final MomoServer.Account me = PayPages.login("Short of diamonds");
        MomoServer.Account other = server.registerUser("Gift receiver");
        WsClient.getInstance().release();
        final WsClient socket = WsClient.getInstance();
        TestServer.await(() -> socket.isConnected());
        final EmptyActivityMOMO activity = PayPages.open(WalletFragment.class);

        // a gift that the balance (0) cannot pay: the server offers its first-purchase discount (PD)
        ApiClient.getInstance().submitGift("gift", 1, 3, other.uid, new ApiCallback<Object>(new ResultCallback<Object>() {
            @Override
            public void onResult(Object data, String msg) {
            }
        }, activity, false, activity));
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag("DiamondProductDialog") != null);
        DiamondProductDialog offer = (DiamondProductDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("DiamondProductDialog");
        RecyclerView rows = offer.getView().findViewById(R.id.rv);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 1);

        PayPages.tapRow(rows, 0);
        PayPages.choosePlatform("Card (web page)");
        assertTrue(PayPages.followPayPage(activity, "cancel").contains("(momo_first_offer): not paid"));
    }
}
