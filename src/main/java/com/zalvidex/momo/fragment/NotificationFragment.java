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
import com.scwang.smartrefresh.layout.b.h_2;
import com.scwang.smartrefresh.layout.h.d_2;

import java.util.ArrayList;

/**
 * Paged notification list driven by pull-to-refresh and load-more, 20 items per request.
 */
public class NotificationFragment extends BaseFragment implements d_2 {


    private NotificationAdapter adapter;
    private int currentPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification;
    }

    @Override
    protected void initView(View view) {
        SmartRefreshLayout refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        refreshLayout.a(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        getAdapter().bindToRecyclerView(recyclerView);
        refreshLayout.a(false);
        // The first load happens through this triggered refresh. loadData is empty, so this is the
        // only entry point for loading.
        refreshLayout.k();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadmore(h_2 refreshLayout1) {
        loadNotifications(currentPage + 1, refreshLayout1);
    }

    @Override
    public void onRefresh(h_2 refreshLayout) {
        loadNotifications(1, refreshLayout);
    }

    private void loadNotifications(int page, h_2 refreshLayout) {
        ApiClient.getInstance().getNotificationList(page, 20, new ApiCallback<>(new ResultCallback<RecordsBean>() {
            @Override
            public void onResult(RecordsBean result, String errorMessage) {
                if (getView() == null) return;
                // The layout is always the one passed from onRefresh or onLoadmore here, so it is
                // non-null.
                refreshLayout.h();
                refreshLayout.b();

                ArrayList commonBeans = result.getRecords();
                currentPage = page;
                // An empty or null page leaves the current list untouched, even on page 1.
                if (commonBeans != null && !commonBeans.isEmpty()) {
                    if (page == 1) {
                        getAdapter().setNewData(commonBeans);
                    } else {
                        getAdapter().addData(commonBeans);
                    }
                }

                // Unlike the moment lists, load-more stays enabled after any non-empty page,
                // including a short one. Only an empty page stops it.
                refreshLayout.a(commonBeans != null && commonBeans.size() > 0);
            }
        }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable error) {
                if (getView() == null) return;
                refreshLayout.h();
                refreshLayout.b();
            }

            @Override
            public void onServerError(int errorCode, String errorMessage) {
                if (getView() == null) return;
                refreshLayout.h();
                refreshLayout.b();
            }
        }));
    }

    /**
     * Creates the adapter lazily, once. It is public so other code can reach the same instance.
     */
    public NotificationAdapter getAdapter() {
        if (adapter == null) {
            adapter = new NotificationAdapter(getActivity());
        }
        return adapter;
    }
}
