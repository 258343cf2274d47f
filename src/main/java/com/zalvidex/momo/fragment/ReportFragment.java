/*
 * Offers three report categories. A tap on any of the three rows copies uid and objectId from the
 * arguments and adds the row's type (1 to 3) and its label as the title. It then opens
 * ReportSubFragment and closes this page.
 */
package com.zalvidex.momo.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvidex.momo.R;

public class ReportFragment extends BaseFragment {

    private TextView typeOneView;
    private TextView typeTwoView;
    private TextView typeThreeView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report;
    }

    @Override
    protected void initView(View parentView) {
        setTextRes(R.id.tvTitle, R.string.report);
        typeOneView = parentView.findViewById(R.id.tv_1);
        typeTwoView = parentView.findViewById(R.id.tv_2);
        typeThreeView = parentView.findViewById(R.id.tv_3);
        setClickListeners(
                R.id.ll_1,
                R.id.ll_2,
                R.id.ll_3
        );
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // Missing keys default to empty strings, so ReportSubFragment always receives both values.
        String uid = getArguments().getString("uid", "");
        String objectId = getArguments().getString("objectId", "");
        bundle.putString("uid", uid);
        bundle.putString("objectId", objectId);
        //举报
        switch (v.getId()) {
            case R.id.ll_1:
                bundle.putInt("type", 1);
                bundle.putString("title", typeOneView.getText().toString());
                startPage(ReportSubFragment.class, bundle);
                break;
            case R.id.ll_2:
                bundle.putInt("type", 2);
                bundle.putString("title", typeTwoView.getText().toString());
                startPage(ReportSubFragment.class, bundle);
                break;
            case R.id.ll_3:
                bundle.putInt("type", 3);
                bundle.putString("title", typeThreeView.getText().toString());
                startPage(ReportSubFragment.class, bundle);
                break;
        }
        // This runs after the switch for every click, so this page closes once the detail page has
        // been opened.
        finishPage();
    }

}
