/*
 * Tests the app's WebSocket client against the test server: a call request from a second client,
 * heartbeats and the rebuilding of a lost socket, release and reconnect, and the report of a paid
 * order. The @Before step releases any client left by an earlier test. It then stores the new
 * user's token and profile in DataManager, and only after that fetches a client, waiting until
 * exactly one socket has been opened for this user. The socket tests count from that one socket.
 */
package com.zalvidex.momo.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.fragment.CallFragment;
import com.zalvidex.momo.server.MomoServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

@RunWith(RobolectricTestRunner.class)
public class WsClientTest {
    /**
     * The server's per-user counters of opened and open sockets are the main evidence of what the
     * client did.
     */
    private MomoServer server;
    private MomoServer.Account me;

    /** Logged in as a new user whose socket is connected. */
    @Before
    public void connect() throws Exception {
        server = TestServer.get();
        me = server.registerUser("Me");
        // Any earlier client is released before this user's token is stored.
        WsClient.getInstance().release();
        UserBean user = new UserBean();
        user.setUid(me.uid);
        DataManager.getInstance().setToken(me.token);
        DataManager.getInstance().setUserInfo(user);
        final WsClient client = WsClient.getInstance();
        // One opened socket for this uid is the starting count; a rebuild or a new client makes it
        // 2.
        TestServer.await(() -> client.isConnected() && server.socketsOpened(me.uid) == 1);
    }

    @Test
    public void incomingCallFromAnotherClientOpensTheCallPage() throws Exception {
        final MomoServer.Account caller = server.registerUser("Caller");
        buyDiamonds(caller);
        // The second client sends its token as a query parameter on the socket URL taken from
        // resources.
        String url = RuntimeEnvironment.getApplication().getString(R.string.socket_url) + "?token=" + caller.token;
        // An empty listener is enough, because this client only sends.
        WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(),
                new WebSocketListener() {
                });
        TestServer.await(() -> server.socketsOpened(caller.uid) == 1);
        // The call request has key SC and type COM, is addressed to this user's uid, and carries
        // chat number c1 and price 10.
        other.send("{\"key\":\"SC\",\"type\":\"COM\",\"remoteUid\":\"" + me.uid
                + "\",\"version\":1,\"chatNo\":\"c1\",\"price\":10}");

        final Application app = RuntimeEnvironment.getApplication();
        // The call is expected to start an activity whose extras name CallFragment and carry the
        // caller as the first base bean.
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(CallFragment.class.getName(), page.getStringExtra("FRAGMENT_NAME"));
        UserBean callerBean = (UserBean) page.getSerializableExtra("key_base_bean_1");
        // The bean must carry the caller's uid and the nickname it registered with.
        assertEquals(caller.uid, callerBean.getUid());
        assertEquals("Caller", callerBean.getNickname());
        // 1000 is the normal-closure code of WebSocket.
        other.close(1000, null);
    }

    /** The second client pays for 100 diamonds, so that it can afford a call. */
    private void buyDiamonds(MomoServer.Account account) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        // Creates a Stripe order for momo_diamond_100 through the REST API with the caller's
        // token; the response's data field holds the order number.
        Request create = new Request.Builder().url(base + "api/stripe/payment/init").header("token", account.token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"productIosId\":\"momo_diamond_100\"}"))
                .build();
        // try-with-resources closes the response once the order number is read.
        try (Response response = new OkHttpClient().newCall(create).execute()) {
            String orderNo = new JSONObject(response.body().string()).getString("data");
            assertTrue(server.markOrderPaid(orderNo));
        }
    }

    @Test
    public void heartbeatIsAnsweredAndALostSocketIsRebuilt() throws Exception {
        WsClient first = WsClient.getInstance();
        // Advancing the main looper by 10 s is expected to make the client send exactly one
        // heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestServer.await(() -> server.heartbeatsFrom(me.uid) == 1);

        // no heartbeat reply for more than 30 s (real time) makes the next tick rebuild; the old
        // socket, which the app never closed, is closed then
        server.closeSocketOf(me.uid);
        // 31 s is just past the 30 s limit.
        Thread.sleep(31000);
        // The next 10 s tick is where the rebuild is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Two sockets opened but only one open: the new socket is up and the old one has been
        // closed.
        TestServer.await(() -> server.socketsOpened(me.uid) == 2 && server.socketsOpen(me.uid) == 1);
        // The rebuild replaces the singleton instance itself, not only its socket.
        assertNotSame(first, WsClient.getInstance());
    }

    @Test
    public void aReleasedClientClosesItsSocket() throws Exception {
        // The next getInstance must open a second socket while the first is closed, which leaves
        // one open.
        WsClient.getInstance().release();
        final WsClient second = WsClient.getInstance();
        TestServer.await(() -> second.isConnected() && server.socketsOpened(me.uid) == 2 && server.socketsOpen(me.uid) == 1);
    }

    @Test
    public void paidOrderIsReportedAndTheBalanceUpdated() throws Exception {
        // A one-element array, so that the anonymous callback can store the order number.
        final String[] orderNo = new String[1];
        ApiClient.getInstance().createOrder("card", 100, 0.99, "momo_diamond_100", 1,
                new ApiCallback<String>(new ResultCallback<String>() {
                    @Override
                    public void onResult(String data, String msg) {
                        orderNo[0] = data;
                    }
                }, RuntimeEnvironment.getApplication()));
        TestServer.await(() -> orderNo[0] != null);

        // Marking the order paid on the server is what the client must then learn of and report.
        assertTrue(server.markOrderPaid(orderNo[0]));
        // The order must be reported, and the balance in DataManager must match the server's.
        TestServer.await(() -> server.isOrderReported(orderNo[0])
                && DataManager.getInstance().getUserInfo().getDiamond() == server.diamondsOf(me.uid));
        // The balance must equal the 100 diamonds of the paid pack.
        assertEquals(100, server.diamondsOf(me.uid));
        // Every message sent to this user must end up acknowledged by the client.
        TestServer.await(() -> server.unacknowledgedMessages(me.uid).isEmpty());
    }
}
