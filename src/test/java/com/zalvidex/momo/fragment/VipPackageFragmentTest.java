/*
 * Tests that buying a VIP package through the card web page can be abandoned. Tapping the second
 * of three packages creates one unpaid order and shows the loading wait. Cancelling on the pay
 * page reports the order as not paid and ends the wait.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.server.MomoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipPackageFragmentTest {

    @Test
    public void tappedPackageOpensItsUnpaidOrderAndCancelEndsTheWait() throws Exception {
        MomoServer.Account me = PayPages.login("VIP buyer");
        EmptyActivityMOMO activity = PayPages.open(VipPackageFragment.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list loads from the server, so the test waits for its three packages before tapping.
        TestServer.await(() -> list.getAdapter().getItemCount() == 3);

        PayPages.tapRow(list, 1);
        // Row 1 is "VIP 30 days", whose product id momo_vip_30d appears in the pay page text
        // below.
        assertEquals("VIP 30 days", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_time)).getText().toString());
        assertTrue(PayPages.loadingShown());
        PayPages.choosePlatform("Card (web page)");
        String page = PayPages.followPayPage(activity, "cancel");

        assertTrue(page.contains("(momo_vip_30d): not paid"));
        // Cancelling keeps the single order created by the tap and does not create another.
        assertEquals(1, TestServer.get().ordersOf(me.uid).size());
        assertFalse(PayPages.loadingShown());
    }
}
