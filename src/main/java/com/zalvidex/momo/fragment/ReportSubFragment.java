/*
 * Second-level report screen. It reads a title, a uid and a type from its arguments and lists the
 * fixed reasons for that type. Type 1, 2 or 3 selects the illegal, fraud or abuse list; any other
 * type leaves the container empty. Tapping any reason calls submitReport, which sends only the
 * reported uid to blockUser, whichever reason was tapped. On success it shows a toast, adds the
 * uid to the stored block list and closes the page.
 */
package com.zalvidex.momo.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.utils.ToastUtils;

import java.util.ArrayList;

public class ReportSubFragment extends BaseFragment {
    /**
     * Rows for type 1, added to the container in this order.
     */
    String[] illegalItems = new String[]{
            "Illeagal or banned goods",
            "Gambling",
            "Political rumor",
            "Violence,terrorism or gore"
    };

    /**
     * Rows for type 2.
     */
    String[] fraudItems = new String[]{
            "Financial loan fraud",
            "Part-time online job scam",
            "Impersonation scam",
            "Free goods scam",
            "Other fraud or money scams",
    };

    /**
     * Rows for type 3.
     */
    String[] abuseItems = new String[]{
            "Pornography",
            "Forced or malicious to ask for a gift",
            "Endanger personal safety",
            "Other rule-breaking behavior",
    };

    /**
     * Read from the "type" argument; getInt gives 0 when the key is absent, and 0 matches no case
     * in initView.
     */
    private int reportType;
    /**
     * Defaults to "" when the "uid" argument is missing.
     */
    private String reportedUid;

    @Override
    public void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report_sub;
    }

    private void submitReport() {
        ApiClient.getInstance().blockUser("" + reportedUid,
                new ApiCallback(new ResultCallback(){
                    @Override
                    public void onResult(Object result, String msg) {
                        ToastUtils.show("Report Success");
                        // A missing stored list is replaced by a new one. A uid that is already in
                        // the list is appended again.
                        ArrayList<String> userList = DataManager.getInstance().getBlockUserList();
                        if (userList == null){
                            userList = new ArrayList<>();
                        }
                        userList.add(reportedUid + "");
                        DataManager.getInstance().setBlockUserList(userList);
                        // The page closes only after a successful response.
                        finishPage();
                    }
                },getActivity(),(BaseActivityMOMO) getActivity()));
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    protected void initView(View view) {
        // getArguments() must be non-null; the title falls back to the report string.
        String title = getArguments().getString("title", getResources().getString(R.string.report));
        reportedUid = getArguments().getString("uid", "");
        String dynamicObjectId = getArguments().getString("objectId", "");
        reportType = getArguments().getInt("type");

        setTextValue(R.id.tvTitle, title);

        ViewGroup container = view.findViewById(R.id.container);
        View layout = null;
        switch (reportType) {
            case 1:
                for (int i = 0; i < illegalItems.length; i++) {
                    // One row is inflated per label, with no parent, and appended to the container
                    // in array order.
                    layout = LayoutInflater.from(getContext()).inflate(R.layout.item_report_sub, null);
                    TextView tv = layout.findViewById(R.id.tv);
                    tv.setText(illegalItems[i]);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitReport();
                        }
                    });
                    container.addView(layout);
                }
                break;
            case 2:
                for (int i = 0; i < fraudItems.length; i++) {
                    layout = LayoutInflater.from(getContext()).inflate(R.layout.item_report_sub, null);
                    TextView tv = layout.findViewById(R.id.tv);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitReport();
                        }
                    });
                    // The text is set after the listener here; the result is the same as in the
                    // other branches.
                    tv.setText(fraudItems[i]);
                    container.addView(layout);
                }
                break;
            case 3:
                for (int i = 0; i < abuseItems.length; i++) {
                    layout = LayoutInflater.from(getContext()).inflate(R.layout.item_report_sub, null);
                    TextView tv = layout.findViewById(R.id.tv);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitReport();
                        }
                    });
                    tv.setText(abuseItems[i]);
                    container.addView(layout);
                }
                break;
        }
    }
}
