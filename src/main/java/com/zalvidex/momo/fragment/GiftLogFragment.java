/*
 * Shows the user's weekly gift rewards as a two-column grid under a pull-to-refresh layout, with
 * total and last-week diamond counts above it. The refresh layout calls back into onRefresh and
 * onLoadmore, and both go through loadRecords, which asks the server for the weekly reward record
 * and then updates the totals and the list. The page number stays local: it decides whether
 * results replace or extend the list and is stored in currentPage. initView switches load-more off
 * and starts an automatic refresh.
 */
package com.zalvidex.momo.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.adapter.GiftLogAdapter;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.GiftLogBean;
import com.zalvidex.momo.bean.RewardWeeklyRecordDto;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class GiftLogFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    private GiftLogAdapter adapter;
    /**
     * Last page whose result arrived; onLoadmore asks for currentPage + 1.
     */
    private int currentPage=1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift_log;
    }

    @Override
    protected void initView(View view) {
        setTextRes(R.id.tvTitle, R.string.gifts_logs);
        SmartRefreshLayout smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        getAdapter().bindToRecyclerView(recyclerView);
        // Load-more is switched off before autoRefresh, which fires onRefresh and so loads page 1.
        smartRefreshLayout.setEnableLoadmore(false);
        smartRefreshLayout.autoRefresh();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Finishes the refresh and load-more indicators on success and on both error paths, so the
     * spinner never stays up after a reply.
     */
    private void loadRecords(int page, RefreshLayout refreshLayout){
        ApiClient.getInstance().getWeeklyRewards(new ApiCallback(new ResultCallback<RewardWeeklyRecordDto>() {
            @Override
            public void onResult(RewardWeeklyRecordDto bean, String message) {
                // The reply can arrive after the fragment's view is gone; returning here keeps it
                // from touching destroyed views.
                if (getView()==null){
                    return;
                }
                // Indicators are finished before the null check, so an empty reply still stops the
                // spinner.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                if (bean==null){
                    return;
                }

                setTextValue(R.id.tv_gift_total_count, bean.getTotalDiamond()+"");
                setTextValue(R.id.tv_gift_total_count_last_week, bean.getLastWeeklyDiamond()+"");

                // The cast needs getRecordList to return an ArrayList, or it throws
                // ClassCastException.
                ArrayList<GiftLogBean> list= (ArrayList<GiftLogBean>) bean.getRecordList();
                // Set only on a non-null result: if loading page 3 fails while currentPage is 2,
                // the next load-more asks for page 3 again.
                currentPage = page;

                // Page 1 always replaces the data, even with a null list, while later pages append
                // only when they bring items.
                if (page==1){
                    getAdapter().setNewData(list);
                }else if (list!=null&&!list.isEmpty()){
                    getAdapter().addData(list);
                }
            }
        }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable error) {
                // Neither error path changes the list or currentPage; it only stops the
                // indicators.
                if (getView()==null){
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onServerError(int errorCode, String errorMessage) {
                if (getView()==null){
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        }));
    }

    /**
     * Creates the adapter on first use, so initView and loadRecords share one instance.
     */
    private BaseQuickAdapter getAdapter(){
        if (adapter==null){
            adapter = new GiftLogAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadRecords(1,refreshLayout);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Continues from the last page that arrived, not from a counter of requests.
        loadRecords(currentPage+1,refreshLayout);
    }
}
