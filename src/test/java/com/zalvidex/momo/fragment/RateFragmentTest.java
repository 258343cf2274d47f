/*
 * Tests the Call price page opened from the Me tab of MainActivityMOMO. openRate taps the me_rate
 * entry and sets up the EmptyActivityMOMO page that the tap started. option reads the radio button
 * inside one row of the rg_rate group. The test checks three things: the options survive a stop
 * and restart without duplicates, a chosen price is saved on the server, and a reopened page
 * checks the saved price once main has reloaded the profile.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.server.MomoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateFragmentTest {

    /** Taps the Me tab's Call price entry and opens the page that it starts. */
    private static ActivityController<EmptyActivityMOMO> openRate(MainActivityMOMO main) {
        // The entry must be visible, so the Me tab has to be open before calling.
        View entry = main.findViewById(R.id.me_rate);
        assertTrue(entry.isShown());
        entry.performClick();
        // Takes the started intent off main's queue, so each call opens the newest page.
        return Robolectric.buildActivity(EmptyActivityMOMO.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static RadioButton option(EmptyActivityMOMO page, int index) {
        // Each row of the group is a layout holding its own rb_rate button, so the lookup goes
        // through the row at index.
        return ((RadioGroup) page.findViewById(R.id.rg_rate)).getChildAt(index).findViewById(R.id.rb_rate);
    }

    @Test
    public void chosenPriceIsSavedOnTheServerAndCheckedWhenThePageOpensAgain() throws Exception {
        MomoServer.Account me = TestServer.signIn("Host");
        ActivityController<MainActivityMOMO> mainPage = Robolectric.buildActivity(MainActivityMOMO.class).setup();
        MainActivityMOMO main = mainPage.get();
        // The fourth child of the bottom bar is the Me tab.
        View meTab = ((LinearLayout) main.findViewById(R.id.llBottom)).getChildAt(3);
        assertTrue(meTab.isShown());
        meTab.performClick();
        // the Me tab stores the server's profile: a new user's price is one of the options
        TestServer.await(() -> DataManager.getInstance().getUserInfo().getPreMinuteDiamond() == 100);
        ActivityController<EmptyActivityMOMO> controller = openRate(main);
        // Main is stopped, so it can be restarted later to reload the profile.
        mainPage.pause().stop();
        // back on the page after it was stopped: the options are built again, not added twice
        controller.pause().stop().restart().start().resume();
        EmptyActivityMOMO activity = controller.get();
        assertEquals(10, ((RadioGroup) activity.findViewById(R.id.rg_rate)).getChildCount());
        // The fifth option (index 4) is checked because it matches the current price of 100.
        assertTrue(option(activity, 4).isChecked());

        RadioButton price = option(activity, 5);
        // The sixth option (index 5) reads as 150 diamonds a minute.
        assertEquals("150 Diamonds/Minutes", price.getText().toString());
        assertTrue(price.isShown());
        price.performClick();
        View ok = activity.findViewById(R.id.ll_Ok);
        assertTrue(ok.isShown());
        ok.performClick();

        // Saving finishes the page and shows the rate_success toast.
        TestServer.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.rate_success), ShadowToast.getTextOfLatestToast());
        // The server's profile now carries 150.
        assertTrue(PayPages.post(me.token, "api/user/profile", "{}").getAsJsonObject("data")
                .get("preMinuteDiamond").getAsInt() == 150);
        // Restarting main makes it fetch the profile again, so the local price becomes 150.
        mainPage.restart().start().resume();
        TestServer.await(() -> DataManager.getInstance().getUserInfo().getPreMinuteDiamond() == 150);
        // A freshly opened page checks the option that matches the new price.
        assertTrue(option(openRate(main).get(), 5).isChecked());
    }
}
