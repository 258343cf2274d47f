/*
 * Lists the moments of the user passed under "key_base_bean" in a pull-to-refresh list that pages
 * 20 records at a time. initView shows the camera button only when that user is the signed-in
 * user, binds the shared adapter and triggers the first refresh. onRefresh, onLoadmore and
 * onResume all call loadMoments, which replaces or appends adapter data and records currentPage.
 * Row child clicks go to clap, video, delete, author profile and report actions, and a delete is
 * followed by a full refresh. Picker results return through onReturnResult, and the current video
 * player is released in onDestroy.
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
import com.zalvidex.momo.adapter.MomentPicAdapter2;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.MomentBean;
import com.zalvidex.momo.bean.RecordsBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.VideoExpandDialog;
import com.zalvidex.momo.utils.PhotoPicker;
import com.zalvidex.momo.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

/**
 * Moment list for another user's profile. It uses MomentPicAdapter2 and the getMomentImages
 * endpoint, and adds an avatar tap that opens that author's profile.
 */
public class OtherMomentFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    /**
     * Kept as a field so the delete callback can start a new refresh.
     */
    private SmartRefreshLayout refreshLayout;
    private MomentPicAdapter2 adapter;
    /**
     * Last page number loadMoments got a result for. It advances even when that page came back
     * empty.
     */
    private int currentPage;
    /**
     * The user whose moments are listed, read in initView and used for the camera check and each
     * request's uid.
     */
    private UserBean user;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moment_other;
    }

    @Override
    protected void initView(View parentView) {
        setTextRes(R.id.tvTitle, R.string.moments);
        setClickListeners(R.id.iv_camera);

        // Precondition: arguments must hold a UserBean under "key_base_bean". Both the uid
        // comparison and every request depend on it.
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
        // Load-more stays off until a page returns exactly 20 records.
        refreshLayout.setEnableLoadmore(false);
        // Starts the first page-1 load through onRefresh with this layout, so the spinner is
        // finished and load-more is set from the result.
        refreshLayout.autoRefresh();

        getAdapter().setOnItemChildClickListener((adapter, view, position) -> {
            // position indexes the adapter's data, so this is the bean drawn in the tapped row.
            MomentBean momentBean = (MomentBean) adapter.getData().get(position);
            Bundle args;
            switch (view.getId()) {
                case R.id.bt_clap_iv:
                    clapMoment(momentBean);
                    break;
                case R.id.iv:
                    // Taps on this view open the video dialog only for a moment with a non-empty
                    // play URL.
                    if (!TextUtils.isEmpty(momentBean.getPlayUrl()) && !TextUtils.isEmpty(momentBean.getPlayUrl())) {
                        showVideoDialog(momentBean.getPlayUrl());
                    }
                    break;
                case R.id.iv_delete:
                    if (getAdapter().getData() != null) {
                        // Reads the row's bean again from the adapter at the same position, which
                        // is the same list the lambda's adapter exposes.
                        MomentBean momentToDelete = (MomentBean) getAdapter().getData().get(position);
                        if (momentToDelete != null) {
                            deleteMoment(momentToDelete.getId());
                        }
                    }
                    break;
                case R.id.ivAvater:
                    args = new Bundle();
                    // Builds a partial UserBean from the moment's author fields and passes it
                    // under the same "key_base_bean" key that this fragment reads its own user
                    // from.
                    UserBean userBean = new UserBean();
                    userBean.setUid(momentBean.getUid());
                    userBean.setAvatar(momentBean.getAvatar());
                    userBean.setAge(momentBean.getAge());
                    userBean.setNickname(momentBean.getNickname());
                    args.putSerializable("key_base_bean", userBean);
                    startPage(UserInfoFragment.class, args);
                    break;
                case R.id.rl_report:
                    args = new Bundle();
                    // The report page gets the author uid and the objectId as strings.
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
        if (v.getId() == R.id.iv_camera) {
            // pickPhoto takes a BaseActivityMOMO, so nothing happens under any other host.
            if (getActivity() != null && getActivity() instanceof BaseActivityMOMO)
                PhotoPicker.pickPhoto(((BaseActivityMOMO) getActivity()), 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player registered with VideoViewManager once this fragment is destroyed.
        releaseVideo();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Asks for page currentPage + 1. For example, page 3 follows two loaded pages.
        loadMoments(currentPage + 1, refreshLayout);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout1) {
        loadMoments(1, refreshLayout1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads page 1 without a layout. The callback then skips spinner and
        // load-more handling.
        loadMoments(1, null);
    }

    @Override
    public void onReturnResult(int requestCode, int resultCode, Intent data) {
        super.onReturnResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Other request codes, and results that are not OK, are ignored here.
            if (requestCode == PhotoPicker.REQUEST_CAMERA) {
                // Camera results also go to the platform onActivityResult. handleCameraResult
                // takes no Intent, while the album branch hands data to PhotoPicker.
                super.onActivityResult(requestCode, resultCode, data);
                PhotoPicker.handleCameraResult(((BaseActivityMOMO) getActivity()));
            } else if (requestCode == PhotoPicker.REQUEST_ALBUM) {
                PhotoPicker.handleAlbumResult(((BaseActivityMOMO) getActivity()), data);
            }
        }
    }

    private void loadMoments(int page, RefreshLayout refreshlayout) {
        // refreshlayout is null for the onResume load, so each use of it in the callbacks is
        // guarded.
        ApiClient.getInstance().getMomentImages(page, 20, user.getUid() + "", new ApiCallback<>(new ResultCallback<RecordsBean<MomentBean>>() {
            @Override
            public void onResult(RecordsBean<MomentBean> result, String errorMessage) {
                // Results that arrive after the view is gone are dropped.
                if (getView() == null) return;
                if (refreshlayout != null) {
                    refreshlayout.finishRefresh();
                    refreshlayout.finishLoadmore();
                }
                // data may be null. Page 1 passes it as it is, and later pages append only
                // non-empty lists.
                ArrayList<MomentBean> data = result.getRecords();

                currentPage = page;
                if (page == 1) {
                    getAdapter().setNewData(data);
                    // Page 1 also replaces DataManager's moment list. Later pages are never added
                    // there.
                    DataManager.getInstance().setMomentList(data);
                } else {
                    if (data != null && !data.isEmpty()) {
                        getAdapter().addData(data);
                    }
                }

                if (refreshlayout != null) {
                    // Load-more is enabled only for a full page. For example, 20 records turn it
                    // on, while 19 or null turn it off.
                    refreshlayout.setEnableLoadmore(data != null && data.size() == 20);
                }
            }
        }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable error) {
                // Errors only stop the spinners, and the list and currentPage are kept.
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
                if (getContext() != null) {
                    // getResources needs an attached fragment, hence the getContext check.
                    ToastUtils.showToast(getResources().getString(R.string.delete_success));
                }
                // Restarts from page 1 through onRefresh so the removed moment drops out of the
                // list.
                refreshLayout.autoRefresh();
            }
        }, getActivity(), true, (BaseActivityMOMO) getActivity()));
    }

    private void clapMoment(MomentBean momentBean) {
        ApiClient.getInstance().likeMoment(momentBean.getId() + "", new ApiCallback<>(new ResultCallback<MomentBean>() {
            @Override
            public void onResult(MomentBean result, String errorMessage) {
                // Only the like status and clap count are copied from the server reply onto the
                // row's bean before every row is redrawn.
                momentBean.setLikeStatus(result.getLikeStatus());
                momentBean.setMyClaps(result.getMyClaps());
                getAdapter().notifyDataSetChanged();
            }
        }, getActivity(), true, (BaseActivityMOMO) getActivity()));
    }

    private void showVideoDialog(String url) {
        VideoExpandDialog dialog = new VideoExpandDialog(getActivity());
        dialog.setUrl(url);
        // The dialog is attached to the host activity's fragment manager with the tag "DF".
        dialog.show(getActivity().getSupportFragmentManager(), "DF");
    }

    /**
     * Built once, with the empty_moment layout as the view shown when there is no data. Binding,
     * callbacks and click handling all use this instance.
     */
    private BaseQuickAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MomentPicAdapter2(getActivity());
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_moment, null);
            this.adapter.setEmptyView(emptyView);

        }
        return adapter;
    }

    private void releaseVideo() {
        // Returns when VideoViewManager has no current player. Each later step reads the player
        // again from the singleton.
        if (VideoViewManager.instance().getCurrentVideoPlayer() == null) return;
        if (VideoViewManager.instance().getCurrentVideoPlayer().isPlaying()) {
            VideoViewManager.instance().getCurrentVideoPlayer().pause();
        }
        // A player that was just paused is still in a playback state, so it is released too.
        if (VideoViewManager.instance().getCurrentVideoPlayer().isInPlaybackState()) {
            VideoViewManager.instance().getCurrentVideoPlayer().release();
        }
    }
}
