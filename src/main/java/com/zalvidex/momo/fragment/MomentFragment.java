/*
 * Shows a paged list of moments for the user passed under "key_base_bean", with a header filled
 * from that user and a camera button visible only when that user is the signed-in user. initView
 * connects the pull-to-refresh layout to this fragment, binds the shared adapter and starts the
 * first refresh. onRefresh, onLoadmore and onResume all go through loadMoments, which fetches 20
 * records per page, replaces or appends adapter data and records currentPage. Row child clicks
 * lead to clap, video, delete and report actions. Photo picker results come back through
 * onReturnResult, and the current video player is released in onDestroy.
 */
package com.zalvidex.momo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.adapter.MomentPicAdapter;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.MomentBean;
import com.zalvidex.momo.bean.RecordsBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.VideoExpandDialog;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.PhotoPicker;
import com.zalvidex.momo.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

public class MomentFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    /**
     * Held as a field so deleteMoment's callback can call autoRefresh after a successful delete.
     */
    private SmartRefreshLayout refreshLayout;
    private MomentPicAdapter adapter;
    /**
     * Last page number a result was received for, which onLoadmore increments. It is set before
     * the records are checked, so a later page with no records still advances it.
     */
    private int currentPage;
    /**
     * The profile owner, read once in initView and then used for the camera check, every request's
     * uid and the header.
     */
    private UserBean user;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moment;
    }

    @Override
    protected void initView(View parentView) {
        setTextRes(R.id.tvTitle, R.string.moments);
        setClickListeners(R.id.iv_camera);

        // Precondition: the fragment is started with arguments holding a serializable UserBean
        // under "key_base_bean". The uid comparison below and every loadMoments request read it.
        user = (UserBean) getArguments().getSerializable("key_base_bean");
        if (DataManager.getInstance().getUserInfo().getUid() == user.getUid()) {
            showViews(R.id.iv_camera);
        } else {
            hideViews(R.id.iv_camera);
        }

        refreshLayout = parentView.findViewById(R.id.smartRefreshLayout);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        RecyclerView recyclerView = parentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        getAdapter().bindToRecyclerView(recyclerView);
        // Load-more starts off. loadMoments turns it on only after a page comes back with exactly
        // 20 records.
        refreshLayout.setEnableLoadmore(false);
        // autoRefresh goes through onRefresh, so page 1 loads with the layout passed in, its
        // spinner finishes and the load-more flag is set.
        refreshLayout.autoRefresh();
        // The header comes from the argument UserBean rather than from the moment list, so it can
        // show before any request returns.
        showUserInfo();

        getAdapter().setOnItemChildClickListener((adapter, view, position) -> {
            // position indexes the adapter's own data list, so the bean taken here is the row's
            // object, and clapMoment updates it in place.
            MomentBean momentBean = (MomentBean) adapter.getData().get(position);
            Bundle args;
            switch (view.getId()) {
                case R.id.bt_clap_iv:
                    clapMoment(momentBean);
                    break;
                case R.id.iv:
                    // Only a moment with a non-empty play URL opens the video dialog. Otherwise
                    // this tap does nothing.
                    if (!TextUtils.isEmpty(momentBean.getPlayUrl()) && !TextUtils.isEmpty(momentBean.getPlayUrl())) {
                        showVideoDialog(momentBean.getPlayUrl());
                    }
                    break;
                case R.id.iv_delete:
                    if (getAdapter().getData() != null && momentBean != null) {
                        // Nothing is removed locally. After a successful server delete,
                        // deleteMoment reloads from page 1.
                        deleteMoment(momentBean.getId());
                    }
                    break;
                case R.id.rl_report:
                    args = new Bundle();
                    // The report page receives the author uid and the objectId as strings built by
                    // concatenating with "".
                    args.putString("uid", momentBean.getUid() + "");
                    args.putString("objectId", momentBean.getObjectId() + "");
                    startPage(ReportFragment.class, args);
                    break;
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        // PhotoPicker takes a BaseActivityMOMO, so the pick starts only when the host activity is
        // that type.
        if (v.getId() == R.id.iv_camera) {
            if (getActivity() != null && getActivity() instanceof BaseActivityMOMO)
                PhotoPicker.pickPhoto(((BaseActivityMOMO) getActivity()), 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pauses and releases the player registered with VideoViewManager, if any, when this
        // fragment is destroyed.
        releaseVideo();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Asks for the page after the last one loaded. For example, after pages 1 and 2,
        // currentPage is 2 and this requests page 3.
        loadMoments(currentPage + 1, refreshLayout);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout1) {
        loadMoments(1, refreshLayout1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, including the first one after initView's autoRefresh.
        // With a null layout, the callback skips the spinner calls and leaves the load-more flag
        // as it was.
        loadMoments(1, null);
    }

    @Override
    public void onReturnResult(int requestCode, int resultCode, Intent data) {
        super.onReturnResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK results are forwarded to PhotoPicker.
            if (requestCode == PhotoPicker.REQUEST_CAMERA) {
                // Camera results also go to the platform onActivityResult before PhotoPicker
                // handles them. handleCameraResult takes no Intent, while album results pass data
                // along.
                super.onActivityResult(requestCode, resultCode, data);
                PhotoPicker.handleCameraResult(((BaseActivityMOMO) getActivity()));
            } else if (requestCode == PhotoPicker.REQUEST_ALBUM) {
                PhotoPicker.handleAlbumResult(((BaseActivityMOMO) getActivity()), data);
            }
        }
    }

    /**
     * refreshlayout is null when called from onResume, which is why every layout call in the
     * callbacks is guarded.
     */
    private void loadMoments(int page, RefreshLayout refreshlayout) {
        ApiClient.getInstance().getUserMoments(page, 20, user.getUid() + "", new ApiCallback<>(new ResultCallback<RecordsBean<MomentBean>>() {
            @Override
            public void onResult(RecordsBean<MomentBean> result, String errorMessage) {
                // Results that arrive after the view is gone are dropped, since the list and
                // layout belonged to that view.
                if (getView() == null) return;
                if (refreshlayout != null) {
                    refreshlayout.finishRefresh();
                    refreshlayout.finishLoadmore();
                }
                // data may be null. Page 1 passes it straight to setNewData and DataManager, while
                // later pages append only a non-empty list.
                ArrayList<MomentBean> data = result.getRecords();

                currentPage = page;
                if (page == 1) {
                    getAdapter().setNewData(data);
                    // DataManager only ever receives page-1 records. Later pages go to the adapter
                    // alone.
                    DataManager.getInstance().setMomentList(data);
                } else {
                    if (data != null && !data.isEmpty()) {
                        getAdapter().addData(data);
                    }
                }

                if (refreshlayout != null) {
                    // Load-more stays on only for a full page. For example, 20 records enable it,
                    // while 7 records or null disable it.
                    refreshlayout.setEnableLoadmore(data != null && data.size() == 20);
                }
            }
        }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable error) {
                // Errors only stop the spinners. The list contents and currentPage stay as they
                // were.
                if (getView() == null) return;
                if (refreshlayout != null) {
                    refreshlayout.finishRefresh();
                    refreshlayout.finishLoadmore();
                }
            }

            @Override
            public void onServerError(int errorCode, String errorMessage) {
                if (getView() == null) return;
                if (refreshlayout != null) {
                    refreshlayout.finishRefresh();
                    refreshlayout.finishLoadmore();
                }
            }
        }));
    }

    private void deleteMoment(long id) {
        ApiClient.getInstance().deleteMoment(id + "", new ApiCallback<>(new ResultCallback<Object>() {
            @Override
            public void onResult(Object result, String resultMessage) {
                // getResources needs an attached fragment, hence the getContext check before the
                // toast.
                if (getContext() != null) {
                    ToastUtils.showToast(getResources().getString(R.string.delete_success));
                }
                // Restarts paging from page 1 through onRefresh, so the deleted moment leaves the
                // list.
                refreshLayout.autoRefresh();
            }
        }, getActivity(), true, (BaseActivityMOMO) getActivity()));
    }

    private void clapMoment(MomentBean momentBean) {
        ApiClient.getInstance().likeMoment(momentBean.getId() + "", new ApiCallback<>(new ResultCallback<MomentBean>() {
            @Override
            public void onResult(MomentBean result, String errorMessage) {
                // Only the like status and clap count from the server's reply are copied onto the
                // bean in the list. Every row is then redrawn.
                momentBean.setLikeStatus(result.getLikeStatus());
                momentBean.setMyClaps(result.getMyClaps());
                getAdapter().notifyDataSetChanged();
            }
        }, getActivity(), true, (BaseActivityMOMO) getActivity()));
    }

    private void showVideoDialog(String url) {
        VideoExpandDialog dialog = new VideoExpandDialog(getActivity());
        dialog.setUrl(url);
        // Shown on the host activity's fragment manager with the tag "DF".
        dialog.show(getActivity().getSupportFragmentManager(), "DF");
    }

    /**
     * Creates the adapter once, with the empty_moment layout as its empty view. initView, the
     * request callbacks and the click handlers all use this instance.
     */
    private BaseQuickAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MomentPicAdapter(getActivity());
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_moment, null);
            this.adapter.setEmptyView(emptyView);

        }
        return adapter;
    }

    private void releaseVideo() {
        // Each step reads the current player again from the VideoViewManager singleton. The method
        // returns early when no player is registered.
        if (VideoViewManager.instance().getCurrentVideoPlayer() == null) return;
        if (VideoViewManager.instance().getCurrentVideoPlayer().isPlaying()) {
            VideoViewManager.instance().getCurrentVideoPlayer().pause();
        }
        // A player that was just paused is still in a playback state, so it is released as well.
        if (VideoViewManager.instance().getCurrentVideoPlayer().isInPlaybackState()) {
            VideoViewManager.instance().getCurrentVideoPlayer().release();
        }
    }

    private void showUserInfo() {
        // Needs the inflated view, which is available when initView calls this.
        if (getView() == null) return;

        if (user != null) {
            MomoUtils.loadUrlImage(R.drawable.default_icon, user.getAvatar(), findView(R.id.ivAvater));
            setTextValue(R.id.tvName, user.getNickname());
            // A positive age is shown as text, for example 25 shows "25", while 0 or less leaves
            // the field empty.
            String age = user.getAge() > 0 ? String.valueOf(user.getAge()) : "";
            setTextValue(R.id.tvAge, age);
        }
    }
}
