/*
 * Searches users by the typed keyword and lists the results page by page in a RecyclerView inside
 * a SmartRefreshLayout. A refresh, started by the keyboard action or by tapping a hot keyword,
 * requests page 1 and replaces the list. A load-more requests the page after the last successful
 * one and appends it. While the list is empty, the adapter shows a header with hot keywords
 * fetched from the server, and the delete icon clears both the text and the results.
 */
package com.zalvidex.momo.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.adapter.UserGridAdapter;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.RecordsBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.List;

public class SearchActivityMOMO extends BaseActivityMOMO implements OnRefreshLoadmoreListener, View.OnClickListener, TextWatcher {

    private static final String TAG = "SearchActivity";
    EditText ed_search;
    ImageView im_del;
    private TextView tv_cancel;
    SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Keyword of the latest request, read from the search box each time a page is requested.
     */
    String key = "";
    /**
     * Page number of the last successful response. Failed requests leave it unchanged, so the next
     * load-more asks for the same page again.
     */
    private int mPageNo;
    private List<String> hotKeyWords;
    private UserGridAdapter mAdapter;
    /**
     * Header shown for an empty list, inflated once and reused when the hot keywords arrive.
     */
    private View recordView;

    private UserGridAdapter getAdapter() {
        if (mAdapter == null) mAdapter = new UserGridAdapter(SearchActivityMOMO.this);
        return mAdapter;
    }

    /**
     * Requests 20 users per page for the current text. Clearing focus triggers the focus listener,
     * which hides the keyboard. The refresh and load-more indicators are both stopped on success
     * and on either kind of error.
     */
    private void getUserList(int pageNo, RefreshLayout layout) {
        key = ed_search.getEditableText().toString();
        ed_search.clearFocus();
        ApiClient.getInstance().searchUsers(pageNo, 20, key, new ApiCallback<RecordsBean>(new ResultCallback<RecordsBean>() {
            @Override
            public void onResult(RecordsBean data, String msg) {
                layout.finishRefresh();
                layout.finishLoadmore();
                List list = data.getRecords();
                mPageNo = pageNo;
                // Page 1 replaces the data, and later pages are appended only when they are
                // non-empty.
                if (mPageNo == 1) {
                    getAdapter().setNewData(list);
                } else {
                    if (list != null && !list.isEmpty()) getAdapter().addData(list);
                }
                // Load-more stays enabled while pages return users. Example: page 3 returning an
                // empty list disables it.
                layout.setEnableLoadmore(list != null && list.size() > 0);
            }
        }, this, false, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable throwable) {
                layout.finishRefresh();
                layout.finishLoadmore();
            }

            @Override
            public void onServerError(int errorCode, String errorString) {
                layout.finishRefresh();
                layout.finishLoadmore();
            }
        }));
    }

    /**
     * Shows the hot keywords as single-line chips prefixed with '#' when there are any, and
     * otherwise hides that section. The chips are rebuilt from scratch on each call. Tapping a
     * chip puts the keyword, without the '#', into the search box and starts a refresh.
     */
    private void initEmptyView() {

        if (recordView == null) {
            recordView = LayoutInflater.from(this).inflate(R.layout.main_search_header_layout, null, false);
        }

        LinearLayout hotSearchLayout = recordView.findViewById(R.id.hotsearch_layout);
        if (hotKeyWords != null && hotKeyWords.size() > 0) {
            hotSearchLayout.setVisibility(View.VISIBLE);
            com.zalvidex.momo.widget.FlowLayout hotLayout = recordView.findViewById(R.id.hotsearch_flow_layout);

            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.setMargins(10, 5, 10, 5);

            if (hotLayout != null) {
                hotLayout.removeAllViews();
            }
            for (int i = 0; i < hotKeyWords.size(); i++) {
                final TextView textView = new TextView(this);
                textView.setPadding(28, 10, 28, 10);
                String value = hotKeyWords.get(i);
                textView.setText("#" + value);// 设置显示的内容
                textView.setMaxEms(20);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setSingleLine();
                textView.setTextColor(getResources().getColor(R.color.color_ffffff));
                textView.setLayoutParams(itemParams);
                hotLayout.addView(textView, itemParams);// 添加进入FlowLayout中

                final int index = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ed_search.setText(hotKeyWords.get(index));
                        smartRefreshLayout.autoRefresh();
                    }
                });
            }

        } else {
            hotSearchLayout.setVisibility(View.GONE);
        }
        com.zalvidex.momo.widget.FlowLayout mFlowLayout = recordView.findViewById(R.id.flow_layout);
        RelativeLayout rl_clear = recordView.findViewById(R.id.rl_clear);

        // The adapter shows this view whenever its data list is empty.
        getAdapter().setEmptyView(recordView);
    }

    /**
     * Once the server returns hot keywords, the empty view is rebuilt to include them.
     */
    private void initHotKeyWords() {
        ApiClient.getInstance().getHotKeyWords(new ApiCallback<List<String>>(new ResultCallback<List<String>>() {
            @Override
            public void onResult(List<String> list, String msg) {
                hotKeyWords = list;
                initEmptyView();
            }
        }, this, this));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The delete icon is visible only while the search box has text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        im_del.setVisibility(android.text.TextUtils.isEmpty(ed_search.getText().toString()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void closeKeyBoard(EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public void initView() {
        ed_search = findViewById(R.id.ed_search);
        im_del = findViewById(R.id.im_del);
        tv_cancel = findViewById(R.id.tv_cancel);
        im_del.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setOnRefreshLoadmoreListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        getAdapter().bindToRecyclerView(recyclerView);
        // Load-more stays off until the first successful page returns results.
        smartRefreshLayout.setEnableLoadmore(false);
        ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done, or an Enter key-down resets to page 1 and starts a refresh.
                // Returning false lets the editor's default handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                    mPageNo = 1;
                    smartRefreshLayout.autoRefresh();
                }
                else if ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())
                        && (KeyEvent.ACTION_DOWN == event.getAction())) {
                    mPageNo = 1;
                    smartRefreshLayout.autoRefresh();
                    return false;
                }
                return false;

            }
        });
        ed_search.addTextChangedListener(this);
        ed_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    closeKeyBoard(ed_search);
                }
            }
        });
        // The empty view is built first without hot keywords, then rebuilt when initHotKeyWords
        // receives them.
        initEmptyView();
        initHotKeyWords();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the adapter data brings back the empty view with the hot keywords.
            case R.id.im_del:
                ed_search.setText("");
                getAdapter().getData().clear();
                getAdapter().notifyDataSetChanged();
                break;
            case R.id.tv_cancel:
                this.finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    /**
     * Asks for the page after the last successful one.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        getUserList(mPageNo + 1, refreshlayout);
    }

    /**
     * Always restarts from page 1, replacing the current results.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        getUserList(1, refreshlayout);

    }
}
