/*
 * Tests buying a diamond pack from the wallet with a card web-page payment. A new account starts
 * with a balance of "0". Tapping the first of five packs starts the pay page and creates one
 * order, which the server marks paid before the page returns. The app then shows "Successful",
 * ends the loading wait and credits exactly that pack's diamonds. A tracked wallet recharge event
 * with the buyer's uid is also expected.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.server.MomoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.chad.library.adapter.base.BaseQuickAdapter;

@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest {

    @Test
    public void tappedPackIsBoughtOnThePayPageOnceTheOrderIsPaid() throws Exception {
        MomoServer.Account me = PayPages.login("Wallet buyer");
        MomoServer server = TestServer.get();
        EmptyActivityMOMO activity = PayPages.open(WalletFragment.class);
        RecyclerView list = activity.findViewById(R.id.rv_diamond);
        TestServer.await(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("0", ((TextView) activity.findViewById(R.id.tvBalance)).getText().toString());

        PayPages.tapRow(list, 0);
        PayPages.choosePlatform("Card (web page)");
        // The order exists once the pay page has been started for a result, so the test waits for
        // that before reading the order id.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        String txId = server.ordersOf(me.uid).get(0);
        // The order is marked paid before the page returns, so the app's check after the return
        // finds it settled.
        assertTrue(server.markOrderPaid(txId));
        assertTrue(PayPages.followPayPage(activity, "return").contains(txId));

        TestServer.await(() -> "Successful".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PayPages.loadingShown());
        ProductBean pack = (ProductBean) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0);
        // The balance started at 0, so after one purchase the server's count must equal the
        // diamonds of the pack at index 0.
        assertEquals(pack.getDiamond(), server.diamondsOf(me.uid));
        // the tap was reported
        TestServer.await(() -> server.trackedEvents().stream().anyMatch(e -> e.contains("\"event\":\"Recharge_Wallet_GPay\"")
                && e.contains("\"uid\":" + me.uid)));
    }
}
