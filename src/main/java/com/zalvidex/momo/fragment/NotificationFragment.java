/*
 * Shows a paged list of notifications in a pull-to-refresh RecyclerView. initView binds the lazily
 * created adapter, turns load-more off and starts a refresh. onRefresh loads page 1 and onLoadmore
 * loads currentPage + 1, both through loadNotifications, which requests 20 records, replaces or
 * appends adapter data and stops the layout's spinners on success or on either kind of error.
 */
package com.zalvidex.momo.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.adapter.NotificationAdapter;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.RecordsBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

public class NotificationFragment extends BaseFragment implements OnRefreshLoadmoreListener {


    private NotificationAdapter adapter;
    /**
     * Last page number a result came back for. It is set even when that page held no records.
     */
    private int currentPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification;
    }

    @Override
    protected void initView(View view) {
        SmartRefreshLayout refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        refreshLayout.setOnRefreshLoadmoreListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        getAdapter().bindToRecyclerView(recyclerView);
        // Load-more stays off until loadNotifications receives a page with records.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.autoRefresh();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout1) {
        // Requests the page after currentPage. For example, after page 1 has loaded, this asks for
        // page 2.
        loadNotifications(currentPage + 1, refreshLayout1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadNotifications(1, refreshLayout);
    }

    private void loadNotifications(int page, RefreshLayout refreshLayout) {
        // refreshLayout comes from the layout's own listener calls, so unlike the moment lists it
        // is used here without a null check.
        ApiClient.getInstance().getNotificationList(page, 20, new ApiCallback<>(new ResultCallback<RecordsBean>() {
            @Override
            public void onResult(RecordsBean result, String errorMessage) {
                // Results that arrive after the view is gone are ignored, which leaves the adapter
                // untouched.
                if (getView() == null) return;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();

                ArrayList commonBeans = result.getRecords();
                currentPage = page;
                // A null or empty page changes nothing, even for page 1, so a refresh that returns
                // no records keeps the rows already shown.
                if (commonBeans != null && !commonBeans.isEmpty()) {
                    if (page == 1) {
                        getAdapter().setNewData(commonBeans);
                    } else {
                        getAdapter().addData(commonBeans);
                    }
                }

                // Any non-empty page enables load-more. For example, a page of 3 records keeps it
                // on, and only an empty or null page turns it off.
                refreshLayout.setEnableLoadmore(commonBeans != null && commonBeans.size() > 0);
            }
        }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable error) {
                // Connection and server errors only stop the spinners. The list and currentPage
                // are left unchanged.
                if (getView() == null) return;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onServerError(int errorCode, String errorMessage) {
                if (getView() == null) return;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        }));
    }

    /**
     * Created on first use and reused for binding and for every data update.
     */
    public NotificationAdapter getAdapter() {
        if (adapter == null) {
            adapter = new NotificationAdapter(getActivity());
        }
        return adapter;
    }
}
