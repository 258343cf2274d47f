/*
 * Tests the messages tab and the chat page against a running test server. A second account acts as
 * the other client, through REST calls sent by post. The first test follows one conversation: a
 * like and a question arrive, the list row opens the chat, a quick reply and a text are sent, and
 * a socket message shows in the open chat. It then reads the history back as the other side and
 * checks that the notification page lists the like. The second test recreates the chat page while
 * its quick-reply dialog is showing. tapTheQuestion, quickReply and layOut hold the lookups both
 * tests share.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.bean.ChatMessageBean;
import com.zalvidex.momo.bean.ChatUserBean;
import com.zalvidex.momo.bean.NotificationBean;
import com.zalvidex.momo.server.MomoServer;
import com.zalvidex.momo.utils.LanguageUtils;
import com.zalvidex.momo.websocket.WsClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterFragmentTest {

    @Test
    public void messageFromAnotherClientIsStoredListedAnsweredAndRepliedTo() throws Exception {
        final MomoServer server = TestServer.get();
        // The singleton socket is released first, so the WsClient fetched after sign-in is this
        // user's; the wait below expects exactly one socket opened for me.
        WsClient.getInstance().release();
        final MomoServer.Account me = TestServer.signIn("Me");
        MomoServer.Account bob = server.registerUser("Bob");
        // Bob likes me (a notification) while my socket is not open yet
        post(bob, "api2/user/like", "{\"uid\":" + me.uid + ",\"status\":1}");
        final WsClient socket = WsClient.getInstance();
        // Exactly one opened socket is required for me; a second connection from this login would
        // keep the condition false.
        TestServer.await(() -> socket.isConnected() && server.socketsOpened(me.uid) == 1);

        // Bob asks a question with two quick replies
        post(bob, "api/message/send", "{\"toUid\":" + me.uid + ",\"message\":\"Coffee?\",\"answerList\":[\"Yes\",\"No\"]}");
        // The wait ends once the question's text appears in the message_list value read through
        // LanguageUtils, that is, after the incoming message has been stored locally.
        TestServer.await(() -> LanguageUtils.getInstance().getString("message_list", "").contains("Coffee?"));

        // Messages tab: Bob's row with one unread message opens the chat page
        MainActivityMOMO main = Robolectric.buildActivity(MainActivityMOMO.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.llBottom)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView chats = main.findViewById(R.id.mc_recycler);
        // Checking the adapter's data size, not only the item count, requires exactly one
        // conversation row, Bob's; the like must not add a row.
        TestServer.await(() -> chats.getAdapter().getItemCount() > 0
                && ((BaseQuickAdapter<?, ?>) chats.getAdapter()).getData().size() == 1);
        // RecyclerView has no child rows until it is measured and laid out, so getChildAt(0) would
        // be null before this.
        layOut(chats);
        assertEquals("Bob", ((TextView) chats.getChildAt(0).findViewById(R.id.tvNick)).getText().toString());
        // The unread badge reads "1": only the question is counted, not the like.
        assertEquals("1", ((TextView) chats.getChildAt(0).findViewById(R.id.tvUnReadCount)).getText().toString());
        chats.getChildAt(0).findViewById(R.id.rlMessage).performClick();
        // The row's click is checked only through the started intent; the chat page is then built
        // separately from that same intent.
        Intent chatPage = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatFragment.class.getName(), chatPage.getStringExtra("FRAGMENT_NAME"));
        assertEquals(bob.uid, ((ChatUserBean) chatPage.getSerializableExtra("key_base_bean")).getRelateUid());

        // Chat page: the question's quick reply is answered, then a text is sent
        EmptyActivityMOMO chat = Robolectric.buildActivity(EmptyActivityMOMO.class, chatPage).setup().get();
        final RecyclerView history = chat.findViewById(R.id.chat_recycler);
        // Tapping the question opens the quick-reply dialog; the first row's answer view must be
        // visible because the message carried an answerList.
        tapTheQuestion(chat);
        assertEquals(View.VISIBLE, history.getChildAt(0).findViewById(R.id.chat_item_answer).getVisibility());
        // Choosing "Yes" sends it as a reply, so the history grows from 1 row to 2.
        quickReply(chat).getDialog().findViewById(R.id.tv_yes).performClick();
        TestServer.await(() -> history.getAdapter().getItemCount() == 2);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("See you at five");
        chat.findViewById(R.id.chat_send).performClick();
        TestServer.await(() -> history.getAdapter().getItemCount() == 3);
        // getData returns the adapter's own list, so the rows added later are read from `shown`
        // too.
        List<?> shown = ((BaseQuickAdapter<?, ?>) history.getAdapter()).getData();
        assertEquals("See you at five", ((ChatMessageBean) shown.get(2)).getMessage());
        // a message arriving over the socket shows in the open chat
        post(bob, "api/message/send", "{\"toUid\":" + me.uid + ",\"message\":\"On my way\"}");
        // Bob's text comes only over the socket and nothing reloads the page, so reaching four
        // rows shows that the open chat appends pushed messages.
        TestServer.await(() -> history.getAdapter().getItemCount() == 4);
        assertEquals("On my way", ((ChatMessageBean) shown.get(3)).getMessage());

        // Bob's view of the history, read from the server: question, Yes, the typed text, On my
        // way. Indexes 1 and 2 are therefore my two replies.
        JSONArray bobSees = post(bob, "api2/message/user/detail", "{\"relateUid\":" + me.uid + "}").getJSONArray("data");
        assertEquals(4, bobSees.length());
        assertEquals("Yes", bobSees.getJSONObject(1).getString("message"));
        assertEquals("See you at five", bobSees.getJSONObject(2).getString("message"));

        // Notifications page lists Bob's like
        main.findViewById(R.id.mc_notifications).performClick();
        Intent notices = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationFragment.class.getName(), notices.getStringExtra("FRAGMENT_NAME"));
        // NotificationFragment is built from the intent that the tap started, as the chat page
        // was.
        EmptyActivityMOMO noticePage = Robolectric.buildActivity(EmptyActivityMOMO.class, notices).setup().get();
        final RecyclerView noticeList = noticePage.findViewById(R.id.recyclerView);
        TestServer.await(() -> noticeList.getAdapter().getItemCount() == 1);
        NotificationBean notice = (NotificationBean) ((BaseQuickAdapter<?, ?>) noticeList.getAdapter()).getData().get(0);
        assertEquals(bob.uid, notice.getRelateUid());
        layOut(noticeList);
        // The like sent before the socket opened is shown as "Bob likes you".
        assertEquals("Bob likes you", ((TextView) noticeList.getChildAt(0).findViewById(R.id.tvMessage)).getText().toString());
        // Releases the socket so it does not carry over into the next test.
        WsClient.getInstance().release();
    }

    @Test
    public void aQuickReplyShownWhileTheChatPageIsRecreatedClosesAndANewOneAnswers() throws Exception {
        MomoServer.Account me = TestServer.signIn("Me");
        MomoServer.Account bob = TestServer.get().registerUser("Bob");
        // Sent before the page opens, so the chat history loads holding one message, the question.
        post(bob, "api/message/send", "{\"toUid\":" + me.uid + ",\"message\":\"Tea?\",\"answerList\":[\"Yes\",\"No\"]}");
        // A hand-built ChatUserBean takes the place of the row the message list would pass; only
        // relateUid and nickname are set.
        ChatUserBean row = new ChatUserBean();
        row.setRelateUid(bob.uid);
        row.setNickname("Bob");
        ActivityController<EmptyActivityMOMO> chat = Robolectric.buildActivity(EmptyActivityMOMO.class, new Intent()
                .putExtra("FRAGMENT_NAME", ChatFragment.class.getName()).putExtra("key_base_bean", row)).setup();
        tapTheQuestion(chat.get());
        assertNotNull(quickReply(chat.get()));

        // the screen turns: the page comes back without the quick reply, whose answer it had lost
        chat.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(quickReply(chat.get()));
        // A fresh tap on the rebuilt page must open a new dialog whose "Yes" is sent, bringing the
        // history to two rows.
        tapTheQuestion(chat.get());
        quickReply(chat.get()).getDialog().findViewById(R.id.tv_yes).performClick();
        final RecyclerView history = chat.get().findViewById(R.id.chat_recycler);
        TestServer.await(() -> history.getAdapter().getItemCount() == 2);
    }

    /** Taps the chat page's one message, a question, once the history has loaded. */
    private static void tapTheQuestion(EmptyActivityMOMO chat) throws Exception {
        final RecyclerView history = chat.findViewById(R.id.chat_recycler);
        // The wait requires exactly one item, so this helper fits only a chat that still holds
        // just the question.
        TestServer.await(() -> history.getAdapter().getItemCount() == 1);
        layOut(history);
        // chat_item_other_text is the bubble of the other user's message; idling lets the dialog
        // that the tap opens be shown.
        history.getChildAt(0).findViewById(R.id.chat_item_other_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment quickReply(EmptyActivityMOMO chat) {
        // The dialog is a child of the fragment in empty_container, found by the tag
        // QuickReplyDialog; the method returns null when no such dialog is attached.
        Fragment page = chat.getSupportFragmentManager().findFragmentById(R.id.empty_container);
        return (DialogFragment) page.getChildFragmentManager().findFragmentByTag("QuickReplyDialog");
    }

    /** Lays the list out on a phone-sized screen, so that its rows are there to tap. */
    static void layOut(RecyclerView list) {
        // Measuring and laying out within 1080 by 1920 makes the adapter bind the visible rows as
        // child views.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call of the other client (the test's second user) to the app's REST API. */
    private static JSONObject post(MomoServer.Account account, String path, String json) throws Exception {
        // The base URL comes from the app's api_base_url resource, so these calls reach the same
        // server the app uses.
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        // The account's token goes in the "token" header, which makes the call act as that
        // account.
        Request request = new Request.Builder().url(base + path).header("token", account.token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // try-with-resources closes the response; the whole body is parsed as one JSON object, so
        // a non-JSON answer throws.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
