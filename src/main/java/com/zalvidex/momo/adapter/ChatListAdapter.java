/*
 * Shows the conversation list from ChatUserBean rows and handles taps on two child views. A row
 * tap opens ChatFragment and clears that row's unread count. An avatar tap opens UserInfoFragment
 * with a UserBean built from the row. convert registers both child ids so their clicks reach the
 * listener set in the constructor, and getTotalUnReadCount sums the counts shown on the badges.
 * The context must be a BaseActivityMOMO, because the listener casts it to navigate.
 */
package com.zalvidex.momo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.bean.ChatUserBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.fragment.ChatFragment;
import com.zalvidex.momo.fragment.UserInfoFragment;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.TimeFormatter;

import java.util.List;

public class ChatListAdapter extends BaseQuickAdapter<ChatUserBean, BaseViewHolder> {

    private Context context;

    public ChatListAdapter(Context context) {
        super(R.layout.item_message);
        this.context = context;

        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                switch (view.getId()) {
                    case R.id.rlMessage:
                        // The whole ChatUserBean is handed to ChatFragment under "key_base_bean".
                        bundle.putSerializable("key_base_bean", (ChatUserBean) adapter.getItem(position));
                        ((BaseActivityMOMO) context).gotoPager(ChatFragment.class, bundle);
                        // Clearing the count and redrawing hides this row's badge, and
                        // getTotalUnReadCount drops by the cleared amount.
                        ChatListAdapter.this.getItem(position).setUnReadCount(0);
                        ChatListAdapter.this.notifyDataSetChanged();
                        break;
                    case R.id.ivAvater:
                        ChatUserBean chatUserBean = (ChatUserBean) adapter.getItem(position);
                        // Only uid (taken from relateUid), avatar and nickname are copied; every
                        // other UserBean field keeps its default.
                        UserBean userBean = new UserBean();
                        userBean.setUid(chatUserBean.getRelateUid());
                        userBean.setAvatar(chatUserBean.getAvatar());
                        userBean.setNickname(chatUserBean.getNickname());
                        bundle.putSerializable("key_base_bean", userBean);
                        ((BaseActivityMOMO) context).gotoPager(UserInfoFragment.class, bundle);
                        break;
                }
            }
        });
    }


    /**
     * Adds one item_diamonds view per diamond, capped at five: a value of 3 gives 3 icons and 8
     * gives 5. removeAllViews runs first because a recycled row still holds the icons from its
     * previous bind. Visibility follows the bean's getDiamond, while the count follows the diamond
     * argument.
     */
    private void addDiamondViews(BaseViewHolder helper, int diamond, ChatUserBean chatUserBean) {
        if (chatUserBean.getDiamond() > 0) {
            helper.getView(R.id.ll1).setVisibility(View.VISIBLE);
            ((LinearLayout) helper.getView(R.id.ll1)).removeAllViews();
            int size = diamond > 5 ? 5 : diamond;
            for (int i = 0; i < size; i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_diamonds, null);
                ((LinearLayout) helper.getView(R.id.ll1)).addView(view);
            }
        } else {
            // INVISIBLE rather than GONE keeps the strip's space in the row.
            helper.getView(R.id.ll1).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns 0 for a null or empty list; otherwise adds each row's unread count.
     */
    public int getTotalUnReadCount() {
        int total = 0;
        List<ChatUserBean> list = getData();
        if (list != null && !list.isEmpty()) {
            for (ChatUserBean l : list) {
                total += l.getUnReadCount();
            }
        }
        return total;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ChatUserBean item) {
        // Registering these ids is what routes their clicks to the OnItemChildClickListener.
        helper.addOnClickListener(R.id.rlMessage);
        helper.addOnClickListener(R.id.ivAvater);
        helper.setText(R.id.tvNick, item.getNickname());
        helper.setText(R.id.tvMessage, item.getLastMessage());
        helper.setText(R.id.tvTime, MomoUtils.formatDateMinutes(item.getTimestamp()));
        // Message type 1 shows "[Video]", 2 shows "[Image]", 4 shows "[Voice]", and any other type
        // shows the raw last message. This replaces the text set just above.
        String content = item.getMessageType() == 1 ? "[Video]" : item.getMessageType() == 2 ? "[Image]" : item.getMessageType() == 4 ? "[Voice]" : item.getLastMessage();
        helper.setText(R.id.tvMessage, content);

        // The diamond strip appears only when the viewer is VIP; setGone with false hides it with
        // GONE.
        if (MomoUtils.isVip()) {
            helper.setVisible(R.id.ll1, true);
            addDiamondViews(helper, item.getDiamond(), item);
        } else {
            helper.setGone(R.id.ll1, false);
        }

        // If the last message contains a comma, only the part before the first comma is shown,
        // replacing even a type label: "hi,there" shows "hi".
        if (item.getLastMessage() != null) {
            String[] messages = item.getLastMessage().split(",");
            if (messages.length > 1) {
                helper.setText(R.id.tvMessage, messages[0]);
            }
        }

        TextView textView = (TextView) helper.getView(R.id.tvUnReadCount);
        if (item.getUnReadCount() > 0) {
            textView.setVisibility(View.VISIBLE);
            // Counts above 99 are capped in the badge text, so 150 shows "99+".
            textView.setText(item.getUnReadCount() > 99 ? "99+" : String.valueOf(item.getUnReadCount()));
        } else {
            textView.setVisibility(View.INVISIBLE);
        }

        MomoUtils.loadUrlImage(R.drawable.person, item.getAvatar(), ((ImageView) helper.getView(R.id.ivAvater)));
    }
}
