/*
 * Checks that a user without VIP who hits the VIP check is shown the package dialog, buys the
 * first package through the card web page, and is then told of the purchase through the callback.
 * The dialog is found through the activity's fragment manager. The test waits for its three rows,
 * marks the new order paid on the test server and follows the pay page's return link before it
 * reads the recorded events.
 */
package com.zalvidex.momo.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.fragment.RateFragment;
import com.zalvidex.momo.server.MomoServer;
import com.zalvidex.momo.utils.MomoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VIPPackageDialogFragmentTest {

    @Test
    public void paidPackageUnlocksWhatTheVipCheckGuarded() throws Exception {
        MomoServer.Account me = PayPages.login("Not VIP yet");
        final EmptyActivityMOMO activity = PayPages.open(RateFragment.class);
        // Filled by the callback below; the first entry tells which of the two callbacks ran.
        final List<String> events = new ArrayList<>();
        boolean allowed = MomoUtils.checkVipOrShowDialog(activity, activity.getSupportFragmentManager(), new MomoUtils.VipCallback() {
            @Override
            public void onVipAllowed() {
                events.add("allowed");
            }

            @Override
            public void onPurchased() {
                events.add("purchased");
            }
        });
        // false means the caller is not let through yet, so the test goes on to look for the
        // dialog.
        assertFalse(allowed);
        // Both the fragment and its view must exist before its RecyclerView can be looked up.
        TestServer.await(() -> dialog(activity) != null && dialog(activity).getView() != null);
        RecyclerView rows = dialog(activity).getView().findViewById(R.id.recyclerView);
        // The test expects three packages to be loaded before a row is tapped.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 3);

        PayPages.tapRow(rows, 0);
        PayPages.choosePlatform("Card (web page)");
        // Waits until the pay page has been started for a result, so that the order exists before
        // the order list is read next.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // The first order of this user is marked paid, and the assertion needs markOrderPaid to
        // report success.
        assertTrue(TestServer.get().markOrderPaid(TestServer.get().ordersOf(me.uid).get(0)));
        // The return page must name momo_vip_7d, which ties the first row to that package.
        assertTrue(PayPages.followPayPage(activity, "return").contains("(momo_vip_7d)"));
        // The callback may arrive after the page; onPurchased, not onVipAllowed, must be the first
        // event.
        TestServer.await(() -> !events.isEmpty());
        assertEquals("purchased", events.get(0));
    }

    /**
     * Returns the first VIPPackageDialogFragment among the activity's fragments, or null when none
     * is attached yet; it is called again on every check inside the await conditions.
     */
    private static VIPPackageDialogFragment dialog(EmptyActivityMOMO activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VIPPackageDialogFragment) {
                return (VIPPackageDialogFragment) f;
            }
        }
        return null;
    }
}
