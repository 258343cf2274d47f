/*
 * Checks that a declined call is listed in the call log with the caller's name. Two raw OkHttp
 * sockets to the test server stand in for both sides: the caller sends SC and the callee declines
 * with AC value "0". The test then waits until the weekly call list API returns a record, and only
 * after that opens CallLogFragment and reads its first row.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

@RunWith(RobolectricTestRunner.class)
public class CallLogFragmentTest {

    /**
     * Opens a socket for one account: the base URL's scheme becomes ws (or wss for https) and the
     * token goes in the query. Each text message is appended to received, which is a
     * CopyOnWriteArrayList because OkHttp calls onMessage on its own thread while the test reads
     * the list.
     */
    private static WebSocket socket(MomoServer.Account account, final List<String> received) throws Exception {
        String url = TestServer.get().baseUrl().replace("http", "ws") + "websocket?token=" + account.token;
        return new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }
        });
    }

    @Test
    public void declinedCallIsListedWithTheCaller() throws Exception {
        final MomoServer server = TestServer.get();
        final MomoServer.Account me = PayPages.login("Callee");
        final MomoServer.Account caller = server.registerUser("Caller");
        PayPages.buyDiamonds(caller, "momo_diamond_100");
        final List<String> mine = new CopyOnWriteArrayList<>();
        WebSocket callee = socket(me, mine);
        WebSocket other = socket(caller, new CopyOnWriteArrayList<String>());
        // Messages are sent only after the server counts an open socket for both users.
        TestServer.await(() -> server.socketsOpened(me.uid) > 0 && server.socketsOpened(caller.uid) > 0);
        other.send("{\"key\":\"SC\",\"type\":\"COM\",\"remoteUid\":\"" + me.uid + "\",\"version\":1,\"chatNo\":\"c1\",\"price\":60}");
        TestServer.await(() -> mine.toString().contains("\"SC\""));
        callee.send("{\"key\":\"AC\",\"remoteUid\":\"" + caller.uid + "\",\"value\":\"0\"}");
        // Polls the API until its response no longer contains an empty array, so the page opens
        // with the record already stored.
        TestServer.await(() -> !PayPages.post(me.token, "api/call/weekly/list", "{\"page\":1,\"size\":20}").toString().contains("[]"));
        callee.close(1000, null);
        other.close(1000, null);

        EmptyActivityMOMO activity = PayPages.open(CallLogFragment.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // One row and a count of "1" are awaited together before any view is read.
        TestServer.await(() -> list.getAdapter().getItemCount() == 1
                && "1".equals(((TextView) activity.findViewById(R.id.tv_gift_total_count)).getText().toString()));
        // Lays out the list so the view holder at position 0 exists.
        PayPages.layout(list);
        assertEquals("Caller", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_name)).getText().toString());
    }
}
