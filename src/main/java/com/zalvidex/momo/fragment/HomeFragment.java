/*
 * Shows a two-column grid of users loaded from the server page by page, where pull-to-refresh
 * reloads page 1 and load-more asks for the page after currentPage. Each page result goes through
 * loadRecords, which fills or extends the shared UserGridAdapter and then strips out users on the
 * stored block list. A main-looper handler polls chat statuses, first 30 seconds after initView
 * and then every 60 seconds, merges them into the loaded rows and re-sorts the grid. For VIP
 * users, a switch asks the server to set the status to online or busy, and a socket connection
 * listener drives the same switch when the socket connects or drops. onDestroyView stops the
 * polling and detaches that listener.
 */
package com.zalvidex.momo.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.SearchActivityMOMO;
import com.zalvidex.momo.adapter.UserGridAdapter;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.RecordsBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.analytics.RemoteConfig;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.data.SocketListenerManager;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.SpaceItemDecoration;
import com.zalvidex.momo.utils.ToastUtils;
import com.zalvidex.momo.websocket.ConnectionListener;
import com.zalvidex.momo.websocket.WsClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    private RecyclerView recyclerView;
    private UserGridAdapter adapter;
    /**
     * Set to false when the socket reports a disconnect; changeStatus asks the socket client to
     * reconnect only when this is already false.
     */
    boolean firstLoad = true;
    private RelativeLayout switchLayout;
    private ImageView leftSwitchIcon;
    private ImageView rightSwitchIcon;
    /**
     * Last page number that loadRecords got a response for; onLoadmore requests currentPage + 1,
     * so after pages 1 and 2 have loaded the next load-more asks for page 3.
     */
    private int currentPage;
    private ConnectionListener connectionListener;
    /**
     * Runs on the main looper, so refreshUserStatus and its adapter updates happen on the UI
     * thread; message 0 reposts itself every 60 seconds, so once initView starts it, it keeps
     * repeating until onDestroyView removes it.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                refreshUserStatus();
                refreshHandler.sendEmptyMessageDelayed(0, 60000);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void loadData() {

    }

    /**
     * Requests 20 users for the page; page 1 replaces the adapter data and caches the list in
     * DataManager, while later pages are appended. Connection and server errors only stop the
     * refresh and load-more spinners, and leave currentPage and the grid unchanged.
     */
    private void loadRecords(final int page, final RefreshLayout refreshLayout) {
        ApiCallback<RecordsBean> apiCallback = new ApiCallback(
            new ResultCallback<RecordsBean>() {
                @Override
                public void onResult(RecordsBean result, String msg) {
                    // The response can arrive after the view is destroyed, and returning here
                    // avoids touching the refresh layout and adapter of a dead view.
                    if (getView() == null) {
                        return;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    ArrayList<UserBean> list = result.getRecords();
                    // Recorded even when the page is empty; load-more is then turned off below, so
                    // that page number is not asked for again until a refresh turns it back on.
                    currentPage = page;
                    if (list != null && !list.isEmpty()) {
                        if (page == 1) {
                            DataManager.getInstance().setUserList(list);
                            getAdapter().setNewData(list);
                        } else {
                            getAdapter().addData(list);
                        }
                    }
                    // Load-more stays on only while a page returns at least one row, so an empty
                    // page ends paging.
                    refreshLayout.setEnableLoadmore(list != null && list.size() > 0);
                    // Runs after the rows were added, so blocked users from this page are taken
                    // back out of the adapter's full data list.
                    removeBlockedUsers(list);
                }
            }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable e) {
                if (getView() == null) {
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onServerError(int code, String msg) {
                if (getView() == null) {
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
        ApiClient.getInstance().getUserList(page, 20, apiCallback);
    }

    /**
     * Remove blocked users
     */
    private void removeBlockedUsers(ArrayList<UserBean> list) {
        // A null or empty page does nothing, and a null block list counts as empty; only rows from
        // this page are checked against it.
        if (list != null && list.size() > 0) {
            List<String> blockList = DataManager.getInstance().getBlockUserList();
            if (blockList == null) {
                blockList = new ArrayList<>();
            }
            ArrayList<UserBean> blockedUsers = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // The block list holds strings, so the uid is turned into text first: uid 42
                // matches the entry "42".
                if (blockList.contains("" + list.get(i).getUid())) {
                    blockedUsers.add(list.get(i));
                    MomoUtils.logMessage(0, "HomeFragment", "" + list.get(i).getUid());
                }
            }
            if (blockedUsers.size() > 0) {
                // Removes the rows from the adapter's backing list, then redraws the grid.
                getAdapter().getData().removeAll(blockedUsers);
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends "online" or "busy" to the server, and only on success updates the switch: selected and
     * left icon for online, right icon with the busy drawable otherwise, each followed by a toast.
     * On a connection or server error it only toasts and logs, so the switch keeps its previous
     * state.
     */
    private void changeStatus(String code) {
        ApiCallback apiCallback = new ApiCallback(
            new ResultCallback() {
                @Override
                public void onResult(Object result, String msg) {
                    // Going online while the socket is down triggers a reconnect only after a
                    // disconnect has already cleared firstLoad.
                    if ("online".equals(code) && !WsClient.getInstance().isConnected()) {
                        if (!firstLoad) {
                            firstLoad = false;
                            WsClient.getInstance().reconnect();
                        }
                    }
                    switchLayout.setSelected("online".equals(code));
                    if (!switchLayout.isSelected()) {
                        leftSwitchIcon.setVisibility(View.GONE);
                        rightSwitchIcon.setVisibility(View.VISIBLE);
                        MomoUtils.loadResourceImage(0, R.drawable.oval_busy, rightSwitchIcon);
                        // getResources throws when the fragment is not attached to an activity, so
                        // the toast is skipped if the response arrives late.
                        if (getContext() != null && isAdded()) {
                            ToastUtils.showToast(getResources().getString(R.string.offline));
                        }
                    } else {
                        leftSwitchIcon.setVisibility(View.VISIBLE);
                        rightSwitchIcon.setVisibility(View.GONE);
                        if (getContext() != null && isAdded()) {
                            ToastUtils.showToast(getResources().getString(R.string.online));
                        }

                    }
                }
            }, getActivity(), true, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable error) {
                MomoUtils.logMessage(1, "HomeFragment", error.getMessage() + "===onConnectError");
                showToastRes(R.string.please_check_network);
            }

            @Override
            public void onServerError(int code, String msg) {
                showToast(msg);
                MomoUtils.logMessage(1, "HomeFragment", msg + "====onServerError");
            }
        });
        ApiClient.getInstance().updateUserStatus(code, apiCallback);
    }

    /**
     * Created lazily so that initView, loadRecords and refreshUserStatus share one instance; being
     * a field, it outlives a recreated view for as long as the fragment instance lives.
     */
    private UserGridAdapter getAdapter() {
        if (adapter == null) {
            adapter = new UserGridAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Fetches current chat statuses and copies both status fields onto each loaded row with the
     * same uid, then re-sorts the grid. Errors are ignored, and the handler keeps polling either
     * way.
     */
    private void refreshUserStatus() {
        ApiCallback<ArrayList<UserBean>> apiCallback = new ApiCallback(
                new ResultCallback<ArrayList<UserBean>>() {
                    @Override
                    public void onResult(ArrayList<UserBean> result, String msg) {
                        if (getView() == null) {
                            return;
                        }
                        if (result == null || result.isEmpty()) {
                            return;
                        }
                        List<UserBean> dataList = getAdapter().getData();
                        if (dataList == null || dataList.isEmpty()) {
                            return;
                        }
                        // Each matched entry is removed from result so later rows scan fewer
                        // entries, and the break leaves the inner loop right after the removal.
                        // For rows 1, 2, 3 and result [3, 1], row 1 takes the second entry, row 2
                        // finds nothing, and row 3 takes the only one left.
                        for (UserBean userBean : dataList) {
                            for (UserBean online : result) {
                                if (userBean.getUid() == online.getUid()) {
                                    userBean.setChatStatus(online.getChatStatus());
                                    userBean.setChatRealStatus(online.getChatRealStatus());
                                    result.remove(online);
                                    break;
                                }
                            }
                        }
                        getAdapter().sortByStatus();
                    }
                }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable error) {
            }

            @Override
            public void onServerError(int code, String msg) {
            }
        });
        ApiClient.getInstance().getChatStatus(apiCallback);
    }

    /**
     * Shows the list cached in DataManager at once, then autoRefresh triggers onRefresh and loads
     * page 1 to replace it; the first status poll follows 30 seconds later.
     */
    @Override
    protected void initView(View view) {
        setClickListeners(R.id.iv_search, R.id.ll_search);
        SmartRefreshLayout refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        refreshLayout.setOnRefreshLoadmoreListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10, 10));
        recyclerView.setLayoutManager(gridLayoutManager);
        getAdapter().bindToRecyclerView(recyclerView);
        getAdapter().setNewData(DataManager.getInstance().getUserList());
        refreshLayout.autoRefresh();
        // Paging stays off until loadRecords gets a non-empty page and turns it on.
        refreshLayout.setEnableLoadmore(false);
        refreshHandler.sendEmptyMessageDelayed(0, 30000);

        // Only VIP users get the status switch; it starts unselected and an online request is sent
        // right away, so it becomes selected once the server accepts.
        if (MomoUtils.isVip()) {
            switchLayout = findView(R.id.rl_switch);
            leftSwitchIcon = findView(R.id.iv_switch_left);
            rightSwitchIcon = findView(R.id.iv_switch_right);
            switchLayout.setVisibility(View.VISIBLE);
            switchLayout.setOnClickListener(this);
            leftSwitchIcon.setVisibility(View.VISIBLE);
            SocketListenerManager.getInstance().addListener(connectionListener = new ConnectionListener() {
                @Override
                public void onConnectionChanged(boolean ok) {
                    // The socket callback may come from another thread, so the work is moved to
                    // the UI thread and dropped once the activity or view is gone.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() == null) {
                                return;
                            }
                            // A connect goes through the server request, while a disconnect only
                            // switches the display to the offline drawable without calling the
                            // server.
                            if (ok) {
                                changeStatus("online");
                            } else {
                                firstLoad = false;
                                leftSwitchIcon.setVisibility(View.GONE);
                                rightSwitchIcon.setVisibility(View.VISIBLE);
                                MomoUtils.loadResourceImage(0, R.drawable.oval_offline, rightSwitchIcon);
                                switchLayout.setSelected(false);
                            }
                        }
                    });
                }
            });
            switchLayout.setSelected(false);
            changeStatus("online");
        }
        // The banner image and its click target both come from remote config values.
        String banner = RemoteConfig.getInstance().getValue(RemoteConfig.bannerHomeNewKey);
        String bannerLk = RemoteConfig.getInstance().getValue(RemoteConfig.bannerLkHomeNewKey);
        ImageView bannerView = findView(R.id.iv_banner);
        MomoUtils.bindClickableImage(getActivity(), banner, bannerLk, bannerView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
            case R.id.ll_search:
                    startActivity(new Intent(getActivity(), SearchActivityMOMO.class));
                break;
            case R.id.rl_switch:
                // The selected state means online, so a tap on an online switch asks for busy and
                // any other state asks for online; the display changes only when the server
                // accepts.
                changeStatus(switchLayout.isSelected() ? "busy" : "online");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the pending poll so the handler does not call back into a destroyed view, and
        // drops the VIP switch's socket listener, which the next initView adds again.
        refreshHandler.removeMessages(0);
        refreshHandler.removeCallbacksAndMessages(null);
        SocketListenerManager.getInstance().removeListener(connectionListener);
        super.onDestroyView();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Load-more and refresh share one loader and differ only in the page number they pass.
        loadRecords(currentPage + 1, refreshLayout);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadRecords(1, refreshLayout);
    }
}
