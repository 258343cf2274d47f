/*
 * Covers wallet payments that do not end in a sale, and a web order paid only after the app gave
 * up on it. Google Play fails without creating an order. PayPal creates an order, but cancelling
 * in its activity leaves it unpaid with no success toast. A product id the store does not sell
 * ends the wait without a new order. A card order returned before payment shows "Paid in
 * progress", and once the server marks it paid, querying purchases returns that order.
 */
package com.zalvidex.momo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.paypal.android.sdk.payments.PaymentActivity;
import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.fragment.WalletFragment;
import com.zalvidex.momo.server.MomoServer;
import com.zalvidex.momo.utils.MomoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import link.enjoy.global.EnjoyGlobal;
import link.enjoy.global.RetrieveOrderListener;
import link.enjoy.global.base.Purchase;

/** Paying through the SDK (PayManager -> EnjoyPayImp -> EnjoyGlobal -> GlobalCustom) from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    /**
     * Waits for the wallet list to load at least one pack, so a row tap never hits an empty list.
     */
    private static RecyclerView wallet(EmptyActivityMOMO activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_diamond);
        TestServer.await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void googlePlayFailsPayPalIsCancelledAndAnUnknownProductIsNotSold() throws Exception {
        MomoServer.Account me = PayPages.login("No store");
        EmptyActivityMOMO activity = PayPages.open(WalletFragment.class);
        RecyclerView list = wallet(activity);

        PayPages.tapRow(list, 1);
        PayPages.choosePlatform("Google Play");
        TestServer.await(() -> !PayPages.loadingShown());
        // The Google Play attempt ends its wait without creating an order on the server.
        assertTrue(TestServer.get().ordersOf(me.uid).isEmpty());

        PayPages.tapRow(list, 1);
        PayPages.choosePlatform("PayPal");
        ShadowActivity.IntentForResult started = PayPages.nextForResult(activity);
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        // The PayPal activity is built from the captured intent and its own result code is handed
        // back with no data, as a cancel with no payment would be.
        PaymentActivity paypal = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(paypal).getResultCode(), null);
        assertFalse(PayPages.loadingShown());
        // The PayPal attempt did create an order, the first and only one so far, and it stays
        // unpaid.
        String txId = TestServer.get().ordersOf(me.uid).get(0);
        assertFalse(TestServer.get().isOrderPaid(txId));
        assertNotEquals("Successful", ShadowToast.getTextOfLatestToast());

        // a product that the store does not sell: the lookup fails and the wait ends
        ProductBean unknown = new ProductBean();
        unknown.setProductIosId("momo_not_sold");
        // The product bypasses the list and goes straight to payProduct. The wait shows at once
        // and then ends when the lookup fails.
        MomoUtils.payProduct(activity, unknown);
        assertTrue(PayPages.loadingShown());
        TestServer.await(() -> !PayPages.loadingShown());
        // The count stays at the one PayPal order, so the unknown product created none.
        assertEquals(1, TestServer.get().ordersOf(me.uid).size());
    }

    @Test
    public void unpaidWebOrderIsRefusedAndRestoredOnceMarkedPaid() throws Exception {
        MomoServer.Account me = PayPages.login("Late payer");
        EmptyActivityMOMO activity = PayPages.open(WalletFragment.class);
        PayPages.tapRow(wallet(activity), 2);
        PayPages.choosePlatform("Card (web page)");
        // The pay page returns while the order is still unpaid, so the app reports it as in
        // progress rather than successful.
        PayPages.followPayPage(activity, "return");
        TestServer.await(() -> "Paid in progress".equals(ShadowToast.getTextOfLatestToast()));
        String txId = TestServer.get().ordersOf(me.uid).get(0);

        assertTrue(TestServer.get().markOrderPaid(txId));
        final List<String> restored = new ArrayList<>();
        // Querying purchases after the server marks the order paid lets the SDK find the order
        // that was refused on return. Errors are ignored, and the wait below fails if nothing
        // arrives.
        EnjoyGlobal.getInstance().queryPurchases(new RetrieveOrderListener() {
            @Override
            public void onOrderRetrieve(Purchase purchase) {
                restored.add(purchase.getOrderId());
            }

            @Override
            public void onRetrieveError(String code, String message) {
            }
        });
        // Exactly one restored purchase is expected, and it must be the same order id.
        TestServer.await(() -> restored.size() == 1);
        assertEquals(txId, restored.get(0));
    }
}
