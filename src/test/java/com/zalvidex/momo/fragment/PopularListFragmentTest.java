/*
 * Checks the popular grid end to end against the in-process test server. It signs in a viewer,
 * registers one more user and opens PopularListFragment in EmptyActivityMOMO. It then waits for
 * the grid's adapter to fill and checks its size and contents. Last, it taps the unlock view and
 * polls vipPackagesShown until the VIP package dialog lists three rows. That helper reaches the
 * dialog through the popular fragment's child fragment manager, so it only works after the
 * fragment is attached.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.pay.dialog.VIPPackageDialogFragment;
import com.zalvidex.momo.server.MomoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.chad.library.adapter.base.BaseQuickAdapter;

@RunWith(RobolectricTestRunner.class)
public class PopularListFragmentTest {

    @Test
    public void popularGridLoadsAndUnlockOffersTheVipPackages() throws Exception {
        MomoServer server = TestServer.get();
        MomoServer.Account me = TestServer.signIn("Popular viewer");
        server.registerUser("Popular one");

        // The host activity is told which fragment to show by passing the fragment's class name
        // under the FRAGMENT_NAME extra.
        Intent page = new Intent().putExtra("FRAGMENT_NAME", PopularListFragment.class.getName());
        final EmptyActivityMOMO activity = Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup().get();
        final BaseQuickAdapter<?, ?> grid = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        // The grid loads asynchronously after setup, so the checks below wait until its first item
        // has arrived.
        TestServer.await(() -> grid.getData().size() > 0);
        // One load brings at most 20 users.
        assertTrue(grid.getData().size() <= 20);
        // Each item is cast to UserBean, and none may be the signed-in viewer.
        for (Object o : grid.getData()) {
            assertNotEquals(me.uid, ((UserBean) o).getUid());
        }

        View unlock = activity.findViewById(R.id.tv_unlock);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        // The dialog builds its list after it is shown, so the test polls until exactly three
        // package rows exist.
        TestServer.await(() -> vipPackagesShown(activity) == 3);
    }

    private static int vipPackagesShown(EmptyActivityMOMO activity) {
        Fragment popular = activity.getSupportFragmentManager().findFragmentById(R.id.empty_container);
        Fragment dialog = popular.getChildFragmentManager().findFragmentByTag("MyDialogFragment");
        // The helper returns -1 while the dialog is missing, is of another type or has no view
        // yet, so the await keeps polling instead of throwing.
        if (!(dialog instanceof VIPPackageDialogFragment) || dialog.getView() == null) {
            return -1;
        }
        RecyclerView.Adapter<?> rows = ((RecyclerView) dialog.getView().findViewById(R.id.recyclerView)).getAdapter();
        // The list can exist before its adapter is set, which also counts as not ready.
        return rows == null ? -1 : rows.getItemCount();
    }
}
