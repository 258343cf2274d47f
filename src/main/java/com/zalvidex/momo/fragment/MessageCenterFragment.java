/*
 * Shows the user's chat rows in a pull-to-refresh list and keeps them current. The rows are
 * fetched from the server when the tab is first loaded, when it is shown again, when it is pulled
 * down, and when a chat message arrives through the DataManager listener. Each fetch replaces the
 * adapter's whole list, and an adapter observer turns every change into a new unread total for the
 * main activity's badge. The message listener is registered in initView and removed in
 * onDestroyView, so it is tied to the lifetime of the view.
 */
package com.zalvidex.momo.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.adapter.ChatListAdapter;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.ChatMessageBean;
import com.zalvidex.momo.bean.ChatUserBean;
import com.zalvidex.momo.data.DataListener;
import com.zalvidex.momo.data.DataManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

/**
 * Tab 3 of the main screen: the chat list (one row per user talked to) and the entry to the
 * notifications. The unread total goes to the main screen's badge.
 */
public class MessageCenterFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    /**
     * Created in initView; loadChats and updateBadge use it, so they expect initView to have run
     * first.
     */
    private ChatListAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    // A chat message arriving over the socket changes the rows (last message, unread count).
    private DataListener messageListener = new DataListener() {
        @Override
        public void onDataChanged(Object data) {
            // Only chat messages trigger a reload, and a fragment without an activity is skipped.
            // The reload is posted to the UI thread because the listener may be called from
            // another thread.
            if (data instanceof ChatMessageBean && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadChats(null);
                    }
                });
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_center;
    }

    @Override
    protected void initView(View view) {
        setClickListeners(R.id.mc_notifications);

        RecyclerView recyclerView = view.findViewById(R.id.mc_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new ChatListAdapter(getActivity());
        adapter.bindToRecyclerView(recyclerView);
        // The adapter shows this text in place of rows when the list is empty, for example when
        // the server returns no chats.
        TextView emptyView = new TextView(getActivity());
        emptyView.setText(R.string.mc_empty);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(getResources().getColor(R.color.screens_text_light));
        adapter.setEmptyView(emptyView);
        // Every change of the rows (new list, a row's unread count cleared on tap) updates the badge.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateBadge();
            }
        });

        refreshLayout = view.findViewById(R.id.mc_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        // The chat list comes in one piece, so there is nothing to load more.
        refreshLayout.setEnableLoadmore(false);

        // Registered here rather than in loadData, so messages that arrive while the tab is hidden
        // still reload the rows; onDestroyView removes it again.
        DataManager.getInstance().addListener(messageListener);
    }

    @Override
    public void loadData() {
        loadChats(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A hidden tab is not refreshed, so the list is fetched again each time this tab is
            // shown.
            loadChats(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes, so that DataManager no longer holds this fragment once its
        // views are gone.
        DataManager.getInstance().removeListener(messageListener);
        super.onDestroyView();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadChats(refreshLayout);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Load-more is disabled in initView; if it is triggered anyway, this only ends the
        // footer's loading state.
        refreshLayout.finishLoadmore();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mc_notifications) {
            startPage(NotificationFragment.class, null);
        }
    }

    /**
     * A null refreshLayout means the load did not start from a pull, so there is no refresh
     * animation to stop. Each successful result replaces the whole list.
     */
    private void loadChats(final RefreshLayout refreshLayout) {
        ApiClient.getInstance().getChatUsers(new ApiCallback<ArrayList<ChatUserBean>>(new ResultCallback<ArrayList<ChatUserBean>>() {
            @Override
            public void onResult(ArrayList<ChatUserBean> chats, String msg) {
                // The reply can arrive after the view has been destroyed; in that case the adapter
                // and the layout are not touched.
                if (getView() == null) return;
                if (refreshLayout != null) refreshLayout.finishRefresh();
                adapter.setNewData(chats);
            }
        }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onServerError(int code, String msg) {
                if (getView() == null) return;
                if (refreshLayout != null) refreshLayout.finishRefresh();
                // Server errors show the server's message to the user, while connection errors
                // only stop the refresh and show nothing.
                showToast(msg);
            }

            @Override
            public void onConnectError(Throwable e) {
                if (getView() == null) return;
                if (refreshLayout != null) refreshLayout.finishRefresh();
            }
        }));
    }

    private void updateBadge() {
        // The badge belongs to the main activity; when the fragment is hosted by any other
        // activity, the total is not reported.
        if (getActivity() instanceof MainActivityMOMO) {
            ((MainActivityMOMO) getActivity()).resetUnreadMsg(adapter.getTotalUnReadCount());
        }
    }
}
