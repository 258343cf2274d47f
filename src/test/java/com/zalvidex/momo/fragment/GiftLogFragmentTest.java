/*
 * Checks that received gifts are grouped by kind in the gift log. A second account buys diamonds
 * and sends the same gift twice to the logged-in user through the reward API. The page must then
 * show a single row named by GiftTypeMapper with the count "x 2", and a total of "100".
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.server.MomoServer;
import com.zalvidex.momo.utils.GiftTypeMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftLogFragmentTest {

    @Test
    public void receivedGiftsAreCountedByKind() throws Exception {
        MomoServer.Account me = PayPages.login("Gift taker");
        MomoServer.Account fan = TestServer.get().registerUser("Fan");
        PayPages.buyDiamonds(fan, "momo_diamond_550");
        // Two identical sends are expected to give one grouped row, not two rows.
        for (int i = 0; i < 2; i++) {
            PayPages.post(fan.token, "api/user/reward", "{\"type\":\"gift\",\"giftType\":1,\"giftId\":3,\"uid\":" + me.uid + "}");
        }

        EmptyActivityMOMO activity = PayPages.open(GiftLogFragment.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("100", ((TextView) activity.findViewById(R.id.tv_gift_total_count)).getText().toString());
        // Lays out the list so the view holder at position 0 exists before its text is read.
        PayPages.layout(list);
        assertEquals(GiftTypeMapper.getName("50"), ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_name)).getText().toString());
        assertEquals("x 2", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_gift_count)).getText().toString());
    }
}
