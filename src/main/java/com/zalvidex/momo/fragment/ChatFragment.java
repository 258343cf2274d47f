/*
 * Shows the conversation with one user and keeps it current from three sources. loadData replaces
 * the list with the server history. sendText and answer append a locally built copy of the user's
 * own message once the server call returns a result. messageListener appends socket messages whose
 * sender is the chat partner. chatUser, adapter and recyclerView are set in initView and used by
 * every other method, so none of those may run before it. Each asynchronous callback checks
 * getView() first, so it does nothing once the view is gone.
 */
package com.zalvidex.momo.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.ChatMessageBean;
import com.zalvidex.momo.bean.ChatUserBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataListener;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.ExpandImageDialog;
import com.zalvidex.momo.dialog.QuickReplyDialog;
import com.zalvidex.momo.dialog.VideoExpandDialog;
import com.zalvidex.momo.utils.MomoUtils;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * One-to-one messages with the user in "key_base_bean" (a ChatUserBean): the history, sending
 * text, answering a message's quick replies, and messages arriving over the socket.
 */
public class ChatFragment extends BaseFragment {

    private ChatUserBean chatUser;
    private ChatMessageAdapter adapter;
    private RecyclerView recyclerView;

    // WsClient hands each socket chat message (MC) on through DataManager's listeners, from the
    // socket's thread.
    private DataListener messageListener = new DataListener() {
        @Override
        public void onDataChanged(Object data) {
            // The listener receives any Object, so anything that is not a chat message is ignored.
            // getActivity() is needed below to reach the UI thread and is null once the fragment
            // is detached.
            if (!(data instanceof ChatMessageBean) || getActivity() == null) {
                return;
            }
            final ChatMessageBean message = (ChatMessageBean) data;
            // Messages from any other sender are dropped, including ones carrying the user's own
            // uid. Own messages are added by sendText and answer instead.
            if (message.getFromUid() != chatUser.getRelateUid()) {
                return;
            }
            // This callback runs on the socket's thread, but adapter changes must happen on the
            // main thread, so the add is posted. The view may be destroyed before the post runs,
            // hence the second getView() check.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        addMessage(message);
                    }
                }
            });
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initView(View view) {
        // Precondition: the fragment must be created with a ChatUserBean under "key_base_bean". It
        // is used here without a null check.
        chatUser = (ChatUserBean) getArguments().getSerializable("key_base_bean");
        setTextValue(R.id.chat_title, chatUser.getNickname());
        setClickListeners(R.id.chat_back, R.id.chat_send);

        recyclerView = view.findViewById(R.id.chat_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        // Fills the list from the bottom, so a short conversation sits at the foot of the screen
        // with the newest message last.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatMessageAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View v, int position) {
                // Fires only for views registered with addOnClickListener in convert, which is the
                // other user's text alone. Own messages therefore never open a dialog. A null item
                // is ignored by onMessageClicked.
                onMessageClicked(adapter.getItem(position));
            }
        });

        // Paired with removeListener in onDestroyView. Keep both in these view-lifecycle methods
        // so a re-created view does not register a second time.
        DataManager.getInstance().addListener(messageListener);
    }

    @Override
    public void loadData() {
        // Each API call casts the host to BaseActivityMOMO, so the hosting activity must be one.
        ApiClient.getInstance().getChatMessages(chatUser.getRelateUid(), new ApiCallback<ArrayList<ChatMessageBean>>(new ResultCallback<ArrayList<ChatMessageBean>>() {
            @Override
            public void onResult(ArrayList<ChatMessageBean> messages, String msg) {
                if (getView() == null) return;
                // setNewData replaces the whole list, so socket messages added before this answer
                // arrives are swapped for the server's copy.
                adapter.setNewData(messages);
                scrollToEnd();
            }
        }, getActivity(), false, (BaseActivityMOMO) getActivity()));
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, so no later socket message posts work to a fragment without a
        // view.
        DataManager.getInstance().removeListener(messageListener);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_back:
                finishPage();
                break;
            case R.id.chat_send:
                sendText();
                break;
        }
    }

    private void sendText() {
        final EditText input = findView(R.id.chat_input);
        // Trimmed so input of only spaces sends nothing. For example, "  hi " is sent as "hi".
        final String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The input is cleared and the message appended only inside the result callback, so
        // nothing is shown before the server answers.
        ApiClient.getInstance().sendMessage(chatUser.getRelateUid(), text, new ApiCallback<Object>(new ResultCallback<Object>() {
            @Override
            public void onResult(Object result, String msg) {
                if (getView() == null) return;
                input.setText("");
                // Built locally instead of reloaded, so it carries the device's time, not the
                // server's.
                addMessage(ownMessage(text));
            }
        }, getActivity(), true, (BaseActivityMOMO) getActivity()));
    }

    private void onMessageClicked(final ChatMessageBean message) {
        if (message == null) {
            return;
        }
        // Types 1 and 2 treat the message text as a URL for a viewer and return. Every other type,
        // including voice (4), falls through to the quick-reply check.
        switch (message.getMessageType()) {
            case 1:
                VideoExpandDialog videoDialog = new VideoExpandDialog(getActivity());
                videoDialog.setUrl(message.getMessage());
                videoDialog.show(getActivity().getSupportFragmentManager(), "DF");
                return;
            case 2:
                ExpandImageDialog imageDialog = new ExpandImageDialog();
                imageDialog.setImageUrl(message.getMessage());
                imageDialog.show(getActivity().getSupportFragmentManager(), "DF");
                return;
        }
        final List<String> answers = message.getAnswerList();
        if (answers == null || answers.isEmpty()) {
            return;
        }
        // The first answer is the yes option and the second, if present, is the no option. With
        // one answer, such as ["Sure"], no is null and onNo does nothing. Answers after the second
        // are never offered.
        final String yes = answers.get(0);
        final String no = answers.size() > 1 ? answers.get(1) : null;
        QuickReplyDialog dialog = new QuickReplyDialog(yes, no, new QuickReplyDialog.QuickReplyCallback() {
            @Override
            public void onYes() {
                answer(message, yes);
            }

            @Override
            public void onNo() {
                if (no != null) {
                    answer(message, no);
                }
            }
        });
        dialog.show(getChildFragmentManager(), "QuickReplyDialog");
    }

    private void answer(final ChatMessageBean message, final String answer) {
        ApiClient.getInstance().answerMessage(chatUser.getRelateUid(), message.getPreMessageId(), answer, new ApiCallback<Object>(new ResultCallback<Object>() {
            @Override
            public void onResult(Object result, String msg) {
                if (getView() == null) return;
                // A message is answered once.
                message.setAnswerList(null);
                // Redraws every row so the answered message loses its hint. addMessage then
                // appends the chosen answer as the user's own message.
                adapter.notifyDataSetChanged();
                addMessage(ownMessage(answer));
            }
        }, getActivity(), true, (BaseActivityMOMO) getActivity()));
    }

    private ChatMessageBean ownMessage(String text) {
        ChatMessageBean message = new ChatMessageBean();
        // getUserInfo must not be null here, unlike in convert, which checks it. The uid set here
        // puts the message on the right.
        message.setFromUid(DataManager.getInstance().getUserInfo().getUid());
        message.setMessage(text);
        message.setTimestamp(System.currentTimeMillis());
        return message;
    }

    private void addMessage(ChatMessageBean message) {
        List<ChatMessageBean> one = new ArrayList<>();
        one.add(message);
        // Appends at the end of the list, unlike setNewData, which replaces the whole list.
        adapter.addData(one);
        scrollToEnd();
    }

    private void scrollToEnd() {
        // An empty list has no last position (size - 1 would be -1), so nothing is scrolled.
        if (adapter.getData().size() > 0) {
            recyclerView.scrollToPosition(adapter.getData().size() - 1);
        }
    }

    /**
     * Own messages on the right, the other user's on the left with the avatar; media and voice
     * messages show a label, messages with quick replies a hint to answer them.
     */
    public class ChatMessageAdapter extends BaseQuickAdapter<ChatMessageBean, BaseViewHolder> {

        public ChatMessageAdapter() {
            super(R.layout.item_chat_message);
        }

        @Override
        protected void convert(BaseViewHolder helper, ChatMessageBean item) {
            // Read for each row. With no stored user, mine is false and every message is drawn as
            // the other user's.
            UserBean self = DataManager.getInstance().getUserInfo();
            boolean mine = self != null && item.getFromUid() == self.getUid();
            String text;
            // Media and voice rows show a fixed label instead of the raw message. For types 1 and
            // 2, that raw message is the URL opened on click.
            switch (item.getMessageType()) {
                case 1:
                    text = getString(R.string.chat_video);
                    break;
                case 2:
                    text = getString(R.string.chat_image);
                    break;
                case 4:
                    text = getString(R.string.chat_voice);
                    break;
                default:
                    text = item.getMessage();
                    break;
            }
            helper.setText(R.id.chat_item_time, MomoUtils.formatDateTime(item.getTimestamp()));
            // setGone shows the view when its flag is true, so exactly one of the two bubbles is
            // visible per row.
            helper.setGone(R.id.chat_item_mine, mine);
            helper.setGone(R.id.chat_item_other, !mine);
            // Own rows return here, so they get no click listener, answer hint or avatar.
            if (mine) {
                helper.setText(R.id.chat_item_mine_text, text);
                return;
            }
            helper.setText(R.id.chat_item_other_text, text);
            helper.addOnClickListener(R.id.chat_item_other_text);
            // The hint shows only while the answer list is non-empty, and answer() ends that by
            // setting the list to null.
            helper.setGone(R.id.chat_item_answer, item.getAnswerList() != null && !item.getAnswerList().isEmpty());
            // Every row from the other user shows chatUser's avatar, not one carried by the
            // message.
            MomoUtils.loadUrlImage(R.drawable.person, chatUser.getAvatar(), helper.getView(R.id.chat_item_avatar));
        }
    }
}
