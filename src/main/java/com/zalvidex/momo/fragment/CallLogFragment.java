/*
 * Shows a pull-to-refresh list of weekly call log records and this week's and last week's call
 * counts. initView binds the adapter and starts an automatic refresh, which goes through onRefresh
 * to fetch page 1; onLoadmore fetches the page after pageIndex. Each response replaces the rows
 * for page 1 or appends them for later pages. Every request callback stops both refresh
 * indicators, and does nothing once the fragment's view is gone.
 */
package com.zalvidex.momo.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalvidex.momo.R;
import com.zalvidex.momo.adapter.CallLogAdapter;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.CallLogBean;
import com.zalvidex.momo.bean.RecordsBean;
import com.zalvidex.momo.bean.TotalDiamondBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

public class CallLogFragment extends BaseFragment implements OnRefreshLoadmoreListener {
    private CallLogAdapter adapter;
    /**
     * Last page whose response carried a non-null record list; starts at 1.
     */
    private int pageIndex = 1;

    private void loadCallLogs(final int page, final RefreshLayout refreshLayout) {
        // Requests pages of 20 records each.
        ApiClient.getInstance().getWeeklyCallLogs(page, 20, new ApiCallback(new ResultCallback<RecordsBean<CallLogBean>>() {
            @Override
            public void onResult(RecordsBean<CallLogBean> bean, String message) {
                if (getView() == null) {
                    // view already destroyed, skip UI updates
                    return;
                }
                // Both indicators are stopped because either a refresh or a load-more may have
                // started this request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                ArrayList<CallLogBean> list = bean.getRecords();
                if (list != null) {
                    // Example: pageIndex is 1, so load-more asks for page 2; a non-null list sets
                    // pageIndex to 2, while a null list leaves it at 1, so the next load-more asks
                    // for page 2 again.
                    pageIndex = page;
                    if (page == 1) {
                        // Page 1 replaces every row, so a pull-to-refresh drops pages loaded
                        // earlier.
                        getAdapter().setNewData(list);
                    } else if (list != null && !list.isEmpty()) {
                        // An empty later page adds no rows, but pageIndex has already moved to it.
                        getAdapter().addData(list);
                    }
                }
                // Load-more is turned off only when the list is null; an empty list keeps it on.
                refreshLayout.setEnableLoadmore(list != null);
            }
        }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable error) {
                if (getView() == null) {
                    // view already destroyed, skip UI updates
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onServerError(int errorCode, String errorMsg) {
                if (getView() == null) {
                    // view already destroyed, skip UI updates
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        }));
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Created on first use and then reused, so initView and the response callbacks share one
     * adapter.
     */
    private BaseQuickAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CallLogAdapter(getActivity());
        }
        return adapter;
    }


    /**
     * Fills the two count labels; any result that is not a TotalDiamondBean is ignored, and
     * request errors go to the host activity as the listener.
     */
    private void loadTotalDiamond() {
        ApiClient.getInstance().getWeeklyCallTotal(new ApiCallback(new ResultCallback() {
            @Override
            public void onResult(Object result, String message) {
                if (result instanceof TotalDiamondBean) {
                    TotalDiamondBean totalDiamondBean = (TotalDiamondBean) result;
                    setTextValue(R.id.tv_gift_total_count, "" + totalDiamondBean.getThisWeeklyCallNums());
                    setTextValue(R.id.tv_gift_total_count_last_week, "" + totalDiamondBean.getLastWeeklyCallNums());
                }
            }
        }, getActivity(), (RequestErrorListener) getActivity()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_call_log;
    }

    @Override
    protected void initView(View view) {
        setTextRes(R.id.tvTitle, R.string.call_logs);
        SmartRefreshLayout smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        getAdapter().bindToRecyclerView(recyclerView);
        smartRefreshLayout.setEnableLoadmore(true);
        // Triggers onRefresh, which loads page 1.
        smartRefreshLayout.autoRefresh();
        loadTotalDiamond();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadCallLogs(1, refreshLayout);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Asks for the page after the last one loaded.
        loadCallLogs(pageIndex + 1, refreshLayout);
    }

}
