package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.data.SocketListenerManager;
import com.zalvidex.momo.server.MomoServer;
import com.zalvidex.momo.websocket.WsClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Test helper: a user of the stand-in server, either the app's own (logIn) or a second client that
 * speaks the socket and the REST API directly, as WsClientTest does.
 */
class PeerClient {
    /**
     * The server account whose uid and token every REST call and socket of this user uses.
     */
    final MomoServer.Account account;
    /**
     * Written on OkHttp's listener thread and read by await lambdas on the test thread, hence a
     * copy-on-write list; a message that is not JSON is not kept.
     */
    final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /**
     * Written from the video engine's callbacks and read by the test thread, like received.
     */
    final List<String> video = new CopyOnWriteArrayList<>();
    /**
     * Null until connect(); send() before that throws NullPointerException, and close() does
     * nothing.
     */
    private WebSocket socket;
    /** The user that logIn made the app's user last, in this test JVM. */
    private static PeerClient loggedIn;

    PeerClient(String nickname) throws Exception {
        // Every construction registers a user; the nickname is what the other side's pages show,
        // as RandomFragmentTest reads "Partner" off the card.
        account = TestServer.get().registerUser(nickname);
    }

    /**
     * The device side of a call page: camera, microphone and storage granted, and the ringtone
     * playable (Robolectric's MediaPlayer plays only sources it has been told about).
     */
    static void grantCallDevices() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every data source gets an empty MediaInfo, so a ringtone prepares instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Makes this user the app's logged-in user (token and profile stored), with its socket connected. */
    PeerClient logIn() throws Exception {
        // the previous test's app user searches no more: it would be paired
        if (loggedIn != null) {
            // Ends the previous app user's search as that user, so the new app user's search
            // cannot be paired with it.
            loggedIn.post("api/radar/end", "{}");
        }
        loggedIn = this;
        // The earlier user's socket goes first; the await below passes only once a socket under
        // this user's uid is open.
        WsClient.getInstance().release();
        // Drops a random listener an earlier test's page may have left registered.
        SocketListenerManager.getInstance().setRandomListener(null);
        // Fetched as this user; "data" holds the profile JSON, which Gson turns into the stored
        // UserBean.
        String profile = new JSONObject(post("api/user/info", "{\"uid\":" + account.uid + "}")).getString("data");
        DataManager.getInstance().setToken(account.token);
        DataManager.getInstance().setUserInfo(new Gson().fromJson(profile, UserBean.class));
        final WsClient client = WsClient.getInstance();
        // The server's count may already be above zero if connect() ran first, so the app client's
        // own state is checked too.
        TestServer.await(() -> client.isConnected() && TestServer.get().socketsOpened(account.uid) > 0);
        return this;
    }

    /** The random page, opened as the app opens it, with the call devices granted. */
    static ActivityController<EmptyActivityMOMO> openRandomPage() {
        grantCallDevices();
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", RandomFragment.class.getName());
        // setup() runs create, start, resume and visible, so the views are laid out and isShown
        // can become true.
        return Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup();
    }

    /** This user calls the callee (SC); returns the page the app starts for it. */
    Intent call(PeerClient callee) throws Exception {
        // Goes over this user's own socket, so connect() must have run; chatNo is always "c1".
        send("{\"key\":\"SC\",\"type\":\"COM\",\"remoteUid\":\"" + callee.account.uid + "\",\"chatNo\":\"c1\"}");
        final Application app = RuntimeEnvironment.getApplication();
        // Returns whatever activity starts next, so earlier started activities must already have
        // been taken.
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens this user's socket as a second client; every message it gets is kept in received. */
    PeerClient connect() throws Exception {
        // The token travels in the query string; the await below waits until the server counts the
        // socket.
        String url = RuntimeEnvironment.getApplication().getString(R.string.socket_url) + "?token=" + account.token;
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    // A message that is not JSON throws here on the listener thread and is not
                    // stored.
                    received.add(new JSONObject(text));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        TestServer.await(() -> TestServer.get().socketsOpened(account.uid) > 0);
        return this;
    }

    /**
     * Joins the channel with this user's own video engine (the RTC stand-in); what the engine hears
     * goes to video: each data-stream message as text, and "offline" when the other side leaves.
     */
    RtcEngine joinVideo(String channel) throws Exception {
        // The handler keeps only data-stream text and "offline"; other engine events are ignored.
        RtcEngine engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "app", new IRtcEngineEventHandler() {
            @Override
            public void onStreamMessage(int uid, int streamId, byte[] data) {
                // Decoded with the platform charset.
                video.add(new String(data));
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                video.add("offline");
            }
        });
        engine.enableVideo();
        // No token, empty optional info, uid 0.
        engine.joinChannel(null, channel, "", 0);
        return engine;
    }

    void send(String json) {
        socket.send(json);
    }

    void close() {
        if (socket != null) {
            // 1000 is the WebSocket normal-closure code.
            socket.close(1000, null);
        }
    }

    /** A user's tap: only on a view that is shown. */
    static void tap(View view) {
        // performClick would also click a hidden view; this fails the test instead, as a real user
        // could not tap it.
        assertTrue(view.isShown());
        view.performClick();
    }

    /** A match with this user on the random page: "Start" tapped there, this user's search, the card shown. */
    void matchOn(Activity page) throws Exception {
        tap(page.findViewById(R.id.tv_start));
        // "Start" is tapped first, so the app is already searching when this user's search begins.
        post("api/radar/startNew", "{\"status\":5}");
        final View card = page.findViewById(R.id.ll_random_call);
        // The card becomes visible only once the two users are paired.
        TestServer.await(() -> card.isShown());
    }

    /** How many socket messages with that key came. */
    int count(String key) {
        int n = 0;
        for (JSONObject o : received) {
            // optString gives "" for a missing key, so messages without a key never count.
            if (key.equals(o.optString("key"))) {
                n++;
            }
        }
        return n;
    }

    /** The last socket message with that key, or null. */
    JSONObject last(String key) {
        // received keeps arrival order, so the last hit is the newest.
        JSONObject found = null;
        for (JSONObject o : received) {
            if (key.equals(o.optString("key"))) {
                found = o;
            }
        }
        return found;
    }

    /** A REST call as this user; returns the answer's body. */
    String post(String path, String json) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        Request request = new Request.Builder().url(base + path).header("token", account.token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // The response is closed after the body is read; the HTTP status is not checked.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Pays for 100 diamonds (markOrderPaid is the only way to pay). */
    PeerClient buyDiamonds() throws Exception {
        return buy("momo_diamond_100");
    }

    /** Pays for a product or VIP package. */
    PeerClient buy(String productIosId) throws Exception {
        // "data" holds the order number; the assert fails the test if the server does not accept
        // it as paid.
        String orderNo = new JSONObject(post("api/stripe/payment/init", "{\"productIosId\":\"" + productIosId + "\"}"))
                .getString("data");
        assertTrue(TestServer.get().markOrderPaid(orderNo));
        return this;
    }
}
