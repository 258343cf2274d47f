/*
 * Lets the user choose a diamond price per minute from a fixed list. loadData builds one radio
 * button for each option and checks the one that matches the current user's getPreMinuteDiamond. A
 * click on a button checks it, unchecks the others and remembers its index. The OK row sends the
 * chosen value through submitPrice, then finishes the activity and shows a toast.
 */
package com.zalvidex.momo.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.utils.ToastUtils;

public class RateFragment extends BaseFragment {

    /**
     * These are the prices offered, in diamonds per minute; the position in this array is the
     * index that selectedIndex holds.
     */
    int[] minuteOptions = new int[]{0, 10, 20, 50, 100, 150, 200, 300, 400, 500};
    /**
     * selectedIndex starts at 0. If the user's current price matches no option, for example 35, no
     * button is checked and submitting sends "0" unless the user picks another option.
     */
    private int selectedIndex;
    private RadioGroup radioGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rate;
    }

    @Override
    protected void initView(View parentView) {
        setTextRes(R.id.tvTitle, R.string.rate);
    }

    @Override
    public void loadData() {
        setClickListeners(
                R.id.ll_Ok
        );
        if(getView() == null){
            return;
        }
        radioGroup = findView(R.id.rg_rate);
        // The group is cleared first, so calling loadData again rebuilds the rows instead of
        // adding a second set.
        radioGroup.removeAllViews();
        for (int i = 0; i< minuteOptions.length;i++){
            View rateView = LayoutInflater.from(getContext()).inflate(R.layout.item_rate, null);
            RadioButton radioButton = rateView.findViewById(R.id.rb_rate);
            radioButton.setText(minuteOptions[i] + " Diamonds/Minutes");
            if (DataManager.getInstance().getUserInfo().getPreMinuteDiamond() == minuteOptions[i]) {
                radioButton.setChecked(true);
                selectedIndex = i;
            } else {
                radioButton.setChecked(false);
            }
            // The tag holds the option index, and the click handler uses it to find the matching
            // group child.
            radioButton.setTag(i);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    for (int j = 0; j < radioGroup.getChildCount(); j++) {
                        // The cast needs the root of each inflated item_rate view to be the
                        // RadioButton itself, because the group's children are those root views.
                        RadioButton rb = (RadioButton) radioGroup.getChildAt(j);
                        if (index == j) {
                            rb.setChecked(true);
                            selectedIndex = j;
                        } else {
                            rb.setChecked(false);
                        }
                    }
                }
            });
            radioGroup.addView(rateView);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_Ok) {
            submitRate();
        }
    }

    private void submitRate() {
        // The chosen option is sent as a string. For example, index 3 sends "50".
        ApiClient.getInstance().submitPrice("" + minuteOptions[selectedIndex], new ApiCallback<>(new ResultCallback<UserBean>() {
            @Override
            public void onResult(UserBean bean, String errMsg) {
                // 防止耗时操作后控件已经被回收了
                if (getView() == null) {
                    return;
                }
                // The activity is finished before the toast is shown, and both happen only while
                // the fragment's view still exists.
                getActivity().finish();
                ToastUtils.show(getResources().getString(R.string.rate_success));
            }
        }, getActivity(), (BaseActivityMOMO) getActivity()));
    }

}
