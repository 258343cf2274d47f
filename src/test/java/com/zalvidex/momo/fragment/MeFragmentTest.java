/*
 * Drives the Me tab of the main screen: a user signs in, the fourth entry of the bottom bar is
 * tapped, and the profile header must show that user's nickname. Each entry of the tab is then
 * clicked in turn. The page each one starts is checked by the fragment class name in its
 * FRAGMENT_NAME extra, so `entries` and `pages` must stay in the same order.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.server.MomoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Test
    public void eachEntryOfTheMeTabOpensItsPage() throws Exception {
        MomoServer.Account me = TestServer.signIn("Me");

        MainActivityMOMO main = Robolectric.buildActivity(MainActivityMOMO.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.llBottom)).getChildAt(3).performClick();
        // Runs the main looper's pending tasks so the tab switch and the header binding finish
        // before the nickname is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Me", ((TextView) main.findViewById(R.id.me_nickname)).getText().toString());

        int[] entries = {R.id.me_edit_profile, R.id.me_wallet, R.id.me_vip, R.id.me_moments, R.id.me_call_log,
                R.id.me_gift_log, R.id.me_rate, R.id.me_invite, R.id.me_supply};
        Class<?>[] pages = {EditProfileFragment.class, WalletFragment.class, VipPackageFragment.class,
                MomentFragment.class, CallLogFragment.class, GiftLogFragment.class, RateFragment.class,
                InviteFriendsFragment.class, SupplyLiveFragment.class};
        // entries[i] pairs with pages[i]; getNextStartedActivity removes the intent it returns, so
        // each click is checked against its own intent.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(pages[i].getName(), page.getStringExtra("FRAGMENT_NAME"));
        }
        // Moments is clicked again because the loop already took its intent; this time
        // key_base_bean must be a UserBean whose uid is the signed-in account's.
        main.findViewById(R.id.me_moments).performClick();
        UserBean owner = (UserBean) shadowOf(main).getNextStartedActivity().getSerializableExtra("key_base_bean");
        assertEquals(me.uid, owner.getUid());
    }
}
