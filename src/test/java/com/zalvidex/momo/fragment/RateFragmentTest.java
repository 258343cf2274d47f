package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.server.MomoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateFragmentTest {

    @Test
    public void chosenPriceIsSavedOnTheServer() throws Exception {
        MomoServer.Account me = PayPages.login("Host");
        Intent page = new Intent().putExtra("FRAGMENT_NAME", RateFragment.class.getName());
        ActivityController<EmptyActivityMOMO> controller = Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup();
        // back on the page after it was stopped: the options are built again, not added twice
        controller.pause().stop().restart().start().resume();
        EmptyActivityMOMO activity = controller.get();
        RadioGroup options = activity.findViewById(R.id.rg_rate);
        assertEquals(10, options.getChildCount());

        RadioButton hundred = options.getChildAt(4).findViewById(R.id.rb_rate);
        assertEquals("100 Diamonds/Minutes", hundred.getText().toString());
        hundred.performClick();
        activity.findViewById(R.id.ll_Ok).performClick();

        TestServer.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.rate_success), ShadowToast.getTextOfLatestToast());
        assertTrue(PayPages.post(me.token, "api/user/profile", "{}").getAsJsonObject("data")
                .get("preMinuteDiamond").getAsInt() == 100);
    }
}
