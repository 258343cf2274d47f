/*
 * Checks the two-step report flow. The report page is opened for another user's uid and an
 * objectId. Tapping the second reason finishes that page and starts ReportSubFragment with type 2
 * and the same reason as its title. Tapping the fifth sub-reason there blocks the user on the
 * server and puts their uid in the local block list.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.server.MomoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    @Test
    public void reportingAReasonBlocksTheUserOnTheServerAndLocally() throws Exception {
        MomoServer server = TestServer.get();
        MomoServer.Account me = TestServer.signIn("Me");
        MomoServer.Account other = server.registerUser("Spammer");
        // The local block list is cleared, so the final check sees only this report's entry.
        DataManager.getInstance().setBlockUserList(null);

        Intent page = new Intent().putExtra("FRAGMENT_NAME", ReportFragment.class.getName())
                .putExtra("uid", String.valueOf(other.uid)).putExtra("objectId", "7");
        EmptyActivityMOMO report = Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup().get();
        // The reason's label is read before the tap, so the sub page's title can be compared with
        // it.
        String reason = ((TextView) report.findViewById(R.id.tv_2)).getText().toString();
        report.findViewById(R.id.ll_2).performClick();
        // The page finishes at once on tap, before any server call.
        assertTrue(report.isFinishing());
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(ReportSubFragment.class.getName(), next.getStringExtra("FRAGMENT_NAME"));
        // The reason's position (ll_2) travels as the int extra "type".
        assertEquals(2, next.getIntExtra("type", 0));

        final EmptyActivityMOMO sub = Robolectric.buildActivity(EmptyActivityMOMO.class, next).setup().get();
        assertEquals(reason, ((TextView) sub.findViewById(R.id.tvTitle)).getText().toString());
        ViewGroup reasons = sub.findViewById(R.id.container);
        // The sub page lists five reasons. The last one, at index 4, is tapped.
        assertEquals(5, reasons.getChildCount());
        reasons.getChildAt(4).findViewById(R.id.tv).performClick();
        // The sub page finishes only after the report has gone through.
        TestServer.await(sub::isFinishing);
        assertTrue(server.hasBlocked(me.uid, other.uid));
        assertEquals(Collections.singletonList(String.valueOf(other.uid)), DataManager.getInstance().getBlockUserList());
    }
}
