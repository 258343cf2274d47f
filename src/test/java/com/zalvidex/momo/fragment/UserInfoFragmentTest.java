/*
 * Tests the user profile page against the in-process server from TestServer, signing in real
 * accounts and opening the page with only a uid in the intent. Each test waits for the server's
 * copy of the user to fill the page, then checks what taps on it lead to. Taps can start the chat,
 * moments or call pages, open the report and block flow, or open the gift and charge dialogs.
 * Other taps open the VIP offer, show the picture viewer or show the offline toast. The helpers
 * post a picture moment and create payment orders over plain OkHttp. They also reopen the page for
 * a uid, and click inside the dialog most recently added to the profile fragment's child manager.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.analytics.RemoteConfig;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.ChatUserBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.ExpandImageDialog;
import com.zalvidex.momo.pay.dialog.VIPPackageDialogFragment;
import com.zalvidex.momo.server.MomoServer;
import com.zalvidex.momo.utils.LanguageUtils;
import com.zalvidex.momo.websocket.WsClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {

    @Test
    public void profileShowsTheServerCopyOpensChatAndMomentsAndBlocks() throws Exception {
        MomoServer server = TestServer.get();
        MomoServer.Account me = TestServer.signIn("Me");
        MomoServer.Account other = server.registerUser("Alice");
        // The block list is cleared so that the later wait for a non-null list can only pass once
        // this block is stored.
        DataManager.getInstance().setBlockUserList(null);

        UserBean shown = new UserBean();
        shown.setUid(other.uid);
        Intent page = new Intent().putExtra("FRAGMENT_NAME", UserInfoFragment.class.getName())
                .putExtra("key_base_bean", shown);
        final EmptyActivityMOMO activity = Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup().get();
        final TextView name = activity.findViewById(R.id.tvName);
        // The intent carries only the uid, so a shown name of "Alice" proves the page loaded the
        // server's copy of the user.
        TestServer.await(() -> "Alice".equals(name.getText().toString()));

        activity.findViewById(R.id.ivMessageChat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatFragment.class.getName(), chat.getStringExtra("FRAGMENT_NAME"));
        // The chat page gets a ChatUserBean built from the profile, keyed by relate uid and
        // nickname rather than by uid.
        ChatUserBean chatUser = (ChatUserBean) chat.getSerializableExtra("key_base_bean");
        assertEquals(other.uid, chatUser.getRelateUid());
        assertEquals("Alice", chatUser.getNickname());

        activity.findViewById(R.id.iv_moment).performClick();
        Intent moments = shadowOf(activity).getNextStartedActivity();
        assertEquals(MomentFragment.class.getName(), moments.getStringExtra("FRAGMENT_NAME"));
        assertEquals(other.uid, ((UserBean) moments.getSerializableExtra("key_base_bean")).getUid());

        // report dialog -> block -> confirm
        activity.findViewById(R.id.iv_report).performClick();
        clickInDialog(activity, R.id.tv_block);
        clickInDialog(activity, R.id.btn2);
        TestServer.await(() -> DataManager.getInstance().getBlockUserList() != null);
        // The local block list stores uids as strings, so the expected value is the other user's
        // uid turned into text, at index 0.
        assertEquals(String.valueOf(other.uid), DataManager.getInstance().getBlockUserList().get(0));
        assertTrue(server.hasBlocked(me.uid, other.uid));
    }

    @Test
    public void giftToAHostWithoutDiamondsOpensTheChargeDialogAndWithDiamondsPaysTheHost() throws Exception {
        MomoServer server = TestServer.get();
        MomoServer.Account host = server.registerUser("Host");
        // A paid 7-day VIP order is recorded for the host before the page opens. The host's
        // diamond count is read only afterwards, so the later checks measure gifts alone.
        assertTrue(server.markOrderPaid(order(host, "momo_vip_7d")));
        int hostDiamonds = server.diamondsOf(host.uid);
        MomoServer.Account me = TestServer.signIn("Me");
        // The socket client is released and awaited again so that it is connected after signing in
        // as "Me" when the page opens.
        WsClient.getInstance().release();
        TestServer.await(() -> WsClient.getInstance().isConnected());

        UserBean shown = new UserBean();
        shown.setUid(host.uid);
        Intent page = new Intent().putExtra("FRAGMENT_NAME", UserInfoFragment.class.getName())
                .putExtra("key_base_bean", shown);
        final EmptyActivityMOMO activity = Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup().get();
        final View giftBox = activity.findViewById(R.id.tv_gift_box);
        TestServer.await(() -> giftBox.getVisibility() == View.VISIBLE);
        // the gift values that the console publishes, fetched as the main page does at its start
        FirebaseRemoteConfig.getInstance().publish("gift_values", "[\"10\",\"20\",\"50\",\"100\",\"250\",\"550\",\"750\",\"1100\"]");
        // RemoteConfig reads the published list when initialised. The published gift_values list
        // is "10","20","50","100","250",… and gift_N shows entry N−1, so gift_5 shows "250" and
        // gift_1 costs 10.
        RemoteConfig.getInstance().init(activity);

        giftBox.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment gifts = activity.getSupportFragmentManager().findFragmentById(R.id.empty_container)
                .getChildFragmentManager().findFragmentByTag("MyDialogFragment");
        // Child 1 of each gift cell is the TextView holding its price.
        assertEquals("250", ((TextView) ((ViewGroup) gifts.getView().findViewById(R.id.gift_5)).getChildAt(1)).getText().toString());
        // "Me" has no diamonds yet, so the 10-diamond gift cannot be paid and a dialog tagged
        // MyDialogFragment appears on the activity's own manager. The host's balance stays
        // unchanged.
        clickInDialog(activity, R.id.gift_1);
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag("MyDialogFragment") != null);
        assertEquals(hostDiamonds, server.diamondsOf(host.uid));

        // A paid 100-diamond order gives "Me" 100, so the same 10-diamond gift now goes through:
        // the host gets +10 and "Me" is left with 100 − 10 = 90.
        assertTrue(server.markOrderPaid(order(me, "momo_diamond_100")));
        giftBox.performClick();
        clickInDialog(activity, R.id.gift_1);
        TestServer.await(() -> server.diamondsOf(host.uid) == hostDiamonds + 10);
        assertEquals(90, server.diamondsOf(me.uid));
        // the refused gift brought the page's own prompt only, no offer of the server over it
        TestServer.await(() -> DataManager.getInstance().getUserInfo().getDiamond() == 90);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The idle lets any pending fragment transaction run before checking that no diamond
        // product dialog was added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DiamondProductDialog"));
    }

    @Test
    public void videoChatAndMediaAskForVipThenCallOnlyAnOnlineUserAndShowThePicture() throws Exception {
        final MomoServer server = TestServer.get();
        final MomoServer.Account other = server.registerUser("Callee");
        // The picture moment is posted under the callee's own token before "Me" signs in, so it
        // belongs to the callee's profile.
        postPicture(other);
        MomoServer.Account me = TestServer.signIn("Me");

        EmptyActivityMOMO offline = openProfile(other.uid, "Callee");
        PeerClient.tap(offline.findViewById(R.id.llVideoChat));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment profile = offline.getSupportFragmentManager().findFragmentById(R.id.empty_container);
        // Without VIP the video-chat tap shows the VIP package dialog as the profile's first child
        // fragment and starts no page.
        assertTrue(profile.getChildFragmentManager().getFragments().get(0) instanceof VIPPackageDialogFragment);
        assertNull(shadowOf(offline).getNextStartedActivity());

        // as a VIP: the picture opens in the viewer; the offline user is not called
        assertTrue(server.markOrderPaid(order(me, "momo_vip_7d")));
        // A one-element array lets the anonymous callback hand the fetched user back to the test
        // thread.
        final UserBean[] vip = new UserBean[1];
        ApiClient.getInstance().getUserInfo(me.uid, new ApiCallback<UserBean>(new ResultCallback<UserBean>() {
            @Override
            public void onResult(UserBean user, String msg) {
                vip[0] = user;
            }
        }, RuntimeEnvironment.getApplication()));
        TestServer.await(() -> vip[0] != null);
        // The refreshed user info carries the VIP from the paid order. It is stored locally before
        // the page is reopened, because the page reads it from DataManager.
        DataManager.getInstance().setUserInfo(vip[0]);
        offline = openProfile(other.uid, "Callee");
        // For a VIP viewer the video cover over the first picture is hidden, so the picture can be
        // tapped.
        assertEquals(View.GONE, offline.findViewById(R.id.rl_video_bg1).getVisibility());
        offline.findViewById(R.id.iv_pic1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The viewer opens as a dialog fragment tagged "DF" on the activity's manager.
        assertTrue(offline.getSupportFragmentManager().findFragmentByTag("DF") instanceof ExpandImageDialog);
        PeerClient.tap(offline.findViewById(R.id.llVideoChat));
        assertEquals(offline.getString(R.string.user_offline), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());

        // once the callee's socket is open the call page opens
        String url = RuntimeEnvironment.getApplication().getString(R.string.socket_url) + "?token=" + other.token;
        // A raw OkHttp socket opened with the callee's token makes the server count the callee as
        // online. No handlers are needed because only the open matters.
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
        });
        // Exactly one socket counted for the callee means this connection is the one the server
        // sees.
        TestServer.await(() -> server.socketsOpened(other.uid) == 1);
        EmptyActivityMOMO online = openProfile(other.uid, "Callee");
        PeerClient.tap(online.findViewById(R.id.llVideoChat));
        Intent call = shadowOf(online).getNextStartedActivity();
        assertEquals(CallFragment.class.getName(), call.getStringExtra("FRAGMENT_NAME"));
        // The call page receives the callee under "key_base_bean_1", not the "key_base_bean" key
        // used by the other pages.
        assertEquals(other.uid, ((UserBean) call.getSerializableExtra("key_base_bean_1")).getUid());
        // Code 1000 is a normal WebSocket closure, so the callee goes offline again after the
        // test.
        socket.close(1000, null);
    }

    @Test
    public void backRightAfterOpeningAProfileWithHobbiesLeavesTheAppRunning() throws Exception {
        TestServer.signIn("Me");
        PeerClient dancer = new PeerClient("Dancer");
        // The dancer's hobbies are saved on the server so that the page's later refresh also
        // carries them.
        dancer.post("api2/user/setProfile", "{\"hobby\":\"Dancing,Food\"}");
        // the user as a list hands it on: with its hobbies
        UserBean shown = new Gson().fromJson("{\"uid\":" + dancer.account.uid + ",\"hobby\":\"Dancing,Food\"}", UserBean.class);
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", UserInfoFragment.class.getName())
                .putExtra("key_base_bean", shown);
        ActivityController<EmptyActivityMOMO> page = Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup();
        assertTrue(page.get().findViewById(R.id.tv_i_like).isShown());
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        // The page is taken through the rest of its lifecycle before the looper advances, so the
        // delayed hobby build runs on a destroyed page. The test passes if no exception is thrown.
        page.pause().stop().destroy();
        // the hobby chips' delayed build finds the page gone
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aProfileOpenedFromTheChatListsAvatarShowsTheServerCopysHobbiesAndLookingFor() throws Exception {
        final PeerClient me = new PeerClient("Me").logIn();
        PeerClient bob = new PeerClient("Bob");
        bob.post("api2/user/setProfile", "{\"hobby\":\"Dancing,Sports\",\"genderInterest\":\"male\",\"likeType\":\"dating\",\"lookFor\":\"Lyon\"}");
        // Bob's message creates the chat row whose avatar opens his profile.
        bob.post("api/message/send", "{\"toUid\":" + me.account.uid + ",\"message\":\"Hi\"}");
        // The message list is cached under the "message_list" key of LanguageUtils, and the test
        // waits until it holds Bob's text.
        TestServer.await(() -> LanguageUtils.getInstance().getString("message_list", "").contains("Hi"));

        MainActivityMOMO main = Robolectric.buildActivity(MainActivityMOMO.class).setup().get();
        // Child 2 of the bottom bar is the tab that shows the message center list used next.
        PeerClient.tap(((LinearLayout) main.findViewById(R.id.llBottom)).getChildAt(2));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final RecyclerView chats = main.findViewById(R.id.mc_recycler);
        TestServer.await(() -> chats.getAdapter().getItemCount() == 1);
        // The list's children exist only after layout, so it is laid out before its first row's
        // avatar is tapped.
        MessageCenterFragmentTest.layOut(chats);
        PeerClient.tap(chats.getChildAt(0).findViewById(R.id.ivAvater));
        EmptyActivityMOMO profile = Robolectric.buildActivity(EmptyActivityMOMO.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final TextView like = profile.findViewById(R.id.tv_like);
        TestServer.await(() -> like.getText().toString().contains("Lyon"));
        // One more second of looper time lets the page's delayed hobby build finish before
        // visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(like.isShown());
        // likeType "dating", genderInterest "male" and lookFor "Lyon" combine into "Looking for
        // dating men for Lyon".
        assertEquals("Looking for dating men for Lyon", like.getText().toString());
        ViewGroup hobbies = profile.findViewById(R.id.flow_layout);
        assertTrue(hobbies.isShown());
        // "Dancing,Sports" is split on the comma into two hobby chips.
        assertEquals(2, hobbies.getChildCount());
    }

    /** The user posts a picture moment, as the app's moment posting does. */
    private static void postPicture(MomoServer.Account account) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        // A multipart form with a title and a three-byte PNG part is enough for the server to
        // store a picture moment.
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("title", "Beach")
                .addFormDataPart("file", "beach.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}))
                .build();
        Request request = new Request.Builder().url(base + "dynamic/uploadMedia").header("token", account.token).post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The HTTP status is not checked; the JSON body's "code" field must be 200.
            assertEquals(200, new JSONObject(response.body().string()).getInt("code"));
        }
    }

    /** Opens the profile page of the user and waits for the server's copy. */
    private static EmptyActivityMOMO openProfile(long uid, final String nickname) throws Exception {
        UserBean shown = new UserBean();
        shown.setUid(uid);
        Intent page = new Intent().putExtra("FRAGMENT_NAME", UserInfoFragment.class.getName())
                .putExtra("key_base_bean", shown);
        EmptyActivityMOMO activity = Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup().get();
        final TextView name = activity.findViewById(R.id.tvName);
        // The page is returned only after its name shows the server's nickname, so the caller sees
        // the loaded profile.
        TestServer.await(() -> nickname.equals(name.getText().toString()));
        return activity;
    }

    /** An order of the given product for the account, created as the app's card payment does. */
    private static String order(MomoServer.Account account, String product) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        Request create = new Request.Builder().url(base + "api/stripe/payment/init").header("token", account.token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"productIosId\":\"" + product + "\"}"))
                .build();
        try (Response response = new OkHttpClient().newCall(create).execute()) {
            // The order id comes back in the response's "data" field. Tests pass it to
            // markOrderPaid.
            return new JSONObject(response.body().string()).getString("data");
        }
    }

    /** Clicks a view of the dialog that the profile page shows last. */
    private static void clickInDialog(EmptyActivityMOMO activity, int id) {
        // Pending fragment transactions are run first so that a dialog shown by the previous click
        // is already added.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment profile = activity.getSupportFragmentManager().findFragmentById(R.id.empty_container);
        DialogFragment shown = null;
        // The loop keeps the last dialog still attached in the child fragment list, which is the
        // one added most recently. If none is found, the click below throws a
        // NullPointerException.
        for (Fragment f : profile.getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && !f.isRemoving()) {
                shown = (DialogFragment) f;
            }
        }
        shown.getDialog().findViewById(id).performClick();
        // Idling after the click lets any dialog or page it opens settle before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
