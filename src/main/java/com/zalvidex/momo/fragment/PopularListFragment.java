/*
 * Both refresh and load-more go through loadRecords. On a reply it stores the page number in
 * currentPage, then replaces or appends the adapter data. It allows load-more only if the page had
 * users, and it removes users whose uid is on DataManager's block list. Page 1 results are also
 * stored in DataManager as the user list. On resume, the unlock button is shown or hidden
 * depending on VIP status; tapping it opens a VIP package dialog, which dismisses itself after a
 * successful payment. A main-looper handler gets a message 30 seconds after setup, and its
 * messages are cleared in onDestroyView.
 */
package com.zalvidex.momo.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.adapter.PopularUserAdapter;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.RecordsBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.analytics.RemoteConfig;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.BaseDialogFragment;
import com.zalvidex.momo.pay.dialog.VIPPackageDialogFragment;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of users filled page by page from getRecommendedUsers; pull-to-refresh reloads page 1 and
 * load-more asks for the next page.
 */
public class PopularListFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    private RecyclerView recyclerView;
    private PopularUserAdapter adapter;

    /**
     * currentPage is set only inside a successful response, so it always holds the last page the
     * server actually returned.
     */
    private int currentPage;
    /**
     * The dialog is kept in a field so the paySuccess callback can dismiss the same instance.
     */
    private VIPPackageDialogFragment dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_popular_list;
    }

    @Override
    protected void initView(View parentView) {
        setClickListeners(
                R.id.tv_unlock
        );
        SmartRefreshLayout smartRefreshLayout = parentView.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);
        recyclerView = parentView.findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Each grid cell gets spacing of 10 on both axes from SpaceItemDecoration, in a two-column
        // layout.
        recyclerView.addItemDecoration(new SpaceItemDecoration(10, 10));
        recyclerView.setLayoutManager(gridLayoutManager);
        getAdapter().bindToRecyclerView(recyclerView);
        // autoRefresh fires onRefresh, which loads page 1. Load-more stays disabled until a
        // non-empty page arrives.
        smartRefreshLayout.autoRefresh();
        smartRefreshLayout.setEnableLoadmore(false);

        //启动定时任务
        handler.sendEmptyMessageDelayed(0, 30000);

        // Banner for list top

        String bannerUrl = RemoteConfig.getInstance().getValue(RemoteConfig.bannerHomePopularKey);
        // The banner image and its link both come from remote config values, and MomoUtils wires
        // the click on the image view.
        String bannerLkUrl = RemoteConfig.getInstance().getValue(RemoteConfig.bannerLkHomePopularKey);
        ImageView bannerView = findView(R.id.iv_banner);
        MomoUtils.bindClickableImage(getActivity(), bannerUrl, bannerLkUrl, bannerView);
    }

    /**
     * This handler receives the message with what 0 sent from initView; onDestroyView removes it
     * if it has not been delivered yet.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_unlock) {
            dialog = new VIPPackageDialogFragment(getActivity(), new VIPPackageDialogFragment.ClickCallBack() {
                @Override
                public void CallBack(String payResult) {

                }

                @Override
                public void paySuccess() {
                    dialog.dismiss();
                }
            });
            dialog.show(getChildFragmentManager(), "MyDialogFragment");
            dialog.setOnDismiss(new BaseDialogFragment.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // For example, after page 2 has loaded this asks for page 3. If that request fails,
        // currentPage stays 2, so the next load-more asks for page 3 again.
        loadRecords(currentPage + 1, refreshLayout);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadRecords(1, refreshLayout);
    }

    private PopularUserAdapter getAdapter() {
        if (adapter == null) {
            adapter = new PopularUserAdapter(getActivity());
        }
        return adapter;
    }

    private void loadRecords(int page, RefreshLayout refreshLayout) {
        // Pages are requested 20 users at a time, and the same callback serves both page 1 and
        // later pages.
        ApiClient.getInstance().getRecommendedUsers(page, 20, new ApiCallback<>(new ResultCallback<RecordsBean>() {
            @Override
            public void onResult(RecordsBean bean, String errMsg) {

                // 防止耗时操作后控件已经被回收了
                if (getView() == null) {
                    return;
                }
                // Both indicators are closed on every reply, because this callback does not know
                // whether a refresh or a load-more started it.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                ArrayList<UserBean> data = bean.getRecords();
                // currentPage moves forward even when the page is empty. For example, an empty
                // page 4 sets currentPage to 4, leaves the adapter unchanged and disables
                // load-more until the next refresh.
                currentPage = page;
                if (data != null && !data.isEmpty()) {
                    if (page == 1) {
                        DataManager.getInstance().setUserList(data);
                        getAdapter().setNewData(data);
                    } else {
                        getAdapter().addData(data);
                    }
                }
                // A null or empty page disables load-more, so paging stops at the first page that
                // has no users.
                refreshLayout.setEnableLoadmore(data != null && data.size() > 0);

                // 如果本地已经block的用户在本地也要过滤
                removeBlockedUsers(data);
            }
        }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable error) {

                // 防止耗时操作后控件已经被回收了
                if (getView() == null) {
                    return;
                }

                // On a connection or server error only the indicators are closed. The list and
                // currentPage stay as they were, so the user can retry.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();

            }

            @Override
            public void onServerError(int code, String errMsg) {
                // 防止耗时操作后控件已经被回收了
                if (getView() == null) {
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();

            }
        }));
    }

    private void removeBlockedUsers(ArrayList<UserBean> list) {
        if (list != null && list.size() > 0) {
            List<String> blockList = DataManager.getInstance().getBlockUserList();
            // A null block list is treated as empty, so no user is removed.
            if (blockList == null) {
                blockList = new ArrayList<>();
            }
            List<UserBean> removeList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // The numeric uid is turned into a string by appending "", because the block list
                // holds strings.
                if (blockList.contains(list.get(i).getUid() + "")) {
                    removeList.add(list.get(i));
                    MomoUtils.logMessage(0, "HomeFragment", ("" + list.get(i).getUid()));
                }
            }
            if (removeList.size() > 0) {
                // Blocked users are collected first and then removed together from the adapter's
                // own data list, followed by a full redraw.
                getAdapter().getData().removeAll(removeList);
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeMessages(0);
        // Passing null removes every pending message and callback, which also covers the
        // removeMessages(0) call above.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a valid VIP the unlock button is hidden; without it the button is shown. If the
        // view has already gone, both branches return without touching it.
        boolean hasVip = MomoUtils.hasValidVip();
        if (hasVip) {
            if (getView() == null) {
                return;
            }
            findView(R.id.tv_unlock).setVisibility(View.GONE);
        } else {
            if (getView() == null) {
                return;
            }
            findView(R.id.tv_unlock).setVisibility(View.VISIBLE);
        }
    }

}
