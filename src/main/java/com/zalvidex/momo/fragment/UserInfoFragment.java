/*
 * Shows another user's profile and lets the viewer video-call, message, gift, report or block
 * them. initView binds the UserBean from the arguments at once, then loadUserInfo fetches the
 * server copy and binds again, so the list-building steps clear their containers before filling
 * them. Call events arrive through CallEventListener: a rejected call plays the user's show video
 * and starts a one-second countdown on progressHandler, which ends the preview; a notice
 * containing "limit" or the call ending can stop it sooner. Media viewing and video chat pass VIP
 * checks, and stopPreview and onDestroy release the player and leave the RTC channel.
 */
package com.zalvidex.momo.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.ChatUserBean;
import com.zalvidex.momo.bean.MediaUrlBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.BaseDialogFragment;
import com.zalvidex.momo.dialog.ExpandImageDialog;
import com.zalvidex.momo.dialog.GiftDialog;
import com.zalvidex.momo.dialog.VideoExpandDialog;
import com.zalvidex.momo.utils.GiftTypeMapper;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.PermissionRequester;
import com.zalvidex.momo.utils.ToastUtils;
import com.zalvidex.momo.websocket.CallEventListener;
import com.zalvidex.momo.websocket.CallType;
import com.zalvidex.momo.widget.CircleProgressBar;
import com.zalvidex.momo.widget.FlowLayout;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CallEventListener so call signalling reaches this page; of its callbacks, onStatus
 * does nothing.
 */
public class UserInfoFragment extends BaseFragment implements CallEventListener {
    private static final String TAG = UserInfoFragment.class.getSimpleName();
    private static final String[] defaultPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Starts as the argument copy and is replaced by the server copy in loadUserInfo, so click
     * handlers read whichever arrived last.
     */
    private UserBean userBean;
    private CircleProgressBar progressBar;
    private SurfaceView surfaceView;
    /**
     * Preview countdown angle in degrees; 0 means the countdown has not started or was just reset,
     * which is when the next tick sends the pv-start event.
     */
    int progress = 0;
    private RelativeLayout videoContainer;
    private LinearLayout previewLayout;
    private StandardVideoController videoController;
    private IjkVideoView videoPlayer;
    private RtcEngine rtcEngine;

    /**
     * Drives the preview countdown with message 0: each tick adds 36 degrees and reposts itself
     * one second later. From 0 the ring shows 36, 72, and so on up to 360 over ten ticks; the
     * eleventh tick reaches 396, past 360, so it sends pv-end and calls stopPreview.
     */
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // Drops any queued duplicate tick so only one countdown chain runs even if message
                // 0 was posted twice.
                progressHandler.removeMessages(0);
                if (progress == 0) {
                    sendFeedback("pv-start", "" + userBean.getUid());
                }
                showViews(R.id.ll_preview, R.id.tv_recharge_tips);
                hideViews(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
                // 360 * 1 / 10f is 36.0, cast to 36, so a full circle takes ten steps.
                progress += (int) (360 * 1 / 10f);

                if (progress <= 360) {
                    MomoUtils.logMessage(0, "progross", "progross = " + progress);
                    progressBar.update(progress, "");
                    progressHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    sendFeedback("pv-end", "" + userBean.getUid());
                    stopPreview();
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    /**
     * Receives the permission results forwarded from onRequestPermissionsResult.
     */
    private PermissionRequester permissionHelper = new PermissionRequester();

    @Override
    protected void initView(View v) {

        setClickListeners(R.id.llVideoChat, R.id.ivMessageChat, R.id.iv_moment, R.id.iv_report);
        // The arguments must hold a UserBean under "key_base_bean"; bindUserInfo and loadUserInfo
        // both read it, so it is set before either runs.
        userBean = (UserBean) getArguments().getSerializable("key_base_bean");
        // Binds the argument copy right away; loadUserInfo then rebinds once the server reply
        // arrives.
        bindUserInfo();
        loadUserInfo();
        progressBar = v.findViewById(R.id.progress_bar);
        videoContainer = v.findViewById(R.id.remote_video_view_container);
        previewLayout = v.findViewById(R.id.ll_preview);
        videoPlayer = v.findViewById(R.id.video_player);
    }

    @Override
    public void onCallConnect(String callId, String roomId) {
        // The server has paired the call into a room; joinAgoraChannel joins it on the UI thread.
        joinAgoraChannel(roomId);
    }

    @Override
    public void onStatus(String callId) {

    }

    @Override
    public void onNotice(String callId, String error) {
        // The toast and view changes are posted to the UI thread because views may only be changed
        // there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getAppContext(), error + "", Toast.LENGTH_LONG).show();
                // Only a notice whose text contains "limit" ends the preview; any other notice is
                // just shown.
                if (error.contains("limit"))
                    stopPreview();
            }
        });

    }

    @Override
    public void onCallEnd() {
        // The end of a call is handled the same way as the remote user leaving.
        handleRemoteUserLeft();
    }

    private void handleRemoteUserLeft() {
        // Skips all UI work and only logs when the fragment has no view or is detached.
        if (getView() != null && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeSurfaceView();
                    // The preview is stopped only when the host is EmptyActivityMOMO; in any other
                    // host only the remote surface is removed.
                    if (getActivity() != null && getActivity() instanceof EmptyActivityMOMO) {
                        MomoUtils.logMessage(0, TAG, "onRemoteUserLeft： EmptyActivity");
                        stopPreview();
                    }
                }
            });
        else
            MomoUtils.logMessage(0, TAG, "onRemoteUserLeft： null");
    }

    @Override
    public void onRejected() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A rejected call falls back to the user's recorded show video plus the timed
                // preview.
                startVideoPlayback();
            }
        });
    }


    /**
     * 开始视频播放
     * Start video playback
     */
    private void startVideoPlayback() {
        //显示视频
        if (!TextUtils.isEmpty(userBean.getShowVideo())) {
            // With a show-video URL, the player gets a fresh StandardVideoController each time and
            // starts; without one, the preview area is hidden until the first countdown tick shows
            // it again.
            videoContainer.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.VISIBLE);
            videoController = new StandardVideoController(getActivity());
            videoPlayer.setVideoController(videoController);
            videoPlayer.setUrl(userBean.getShowVideo());
            videoPlayer.setTag(0);
            // Registering with VideoViewManager is what lets stopVideoPlayer find and release this
            // player later through getCurrentVideoPlayer.
            videoPlayer.addToVideoViewManager();
            videoPlayer.start();

        } else {
            previewLayout.setVisibility(View.GONE);
        }
        // The countdown starts in both branches, so a user without a show video still goes through
        // the timed preview and its pv events.
        progressHandler.sendEmptyMessageDelayed(0, 1000);

    }

    private void removeSurfaceView() {
        if (surfaceView != null) {
            videoContainer.removeView(surfaceView);
        }
        // Cleared even when already null, so stopPreview never touches a view that has been
        // removed.
        surfaceView = null;
    }

    /**
     * Builds a two-level dialog: report opens ReportFragment with the uid as a string, block opens
     * a confirm dialog, and cancel dismisses.
     */
    private void showReportDialog() {
        final BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setLayout(R.layout.dialog_report);
        dialog.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onDialogView(View view) {
                ((TextView) view.findViewById(R.id.tv_block)).setText(String.format(getResources().getString(R.string.format_bolck), userBean.getNickname()));
                dialog.setDialogViewsOnClickListener(view, R.id.tv_report, R.id.tv_block, R.id.tv_cancel);
            }

            @Override
            public void onDialogClick(int viewId) {
                switch (viewId) {
                    case R.id.tv_report:
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", "" + userBean.getUid());
                        startPage(ReportFragment.class, bundle);
                        break;
                    case R.id.tv_block:
                        // bolck user


                        BaseDialogFragment confirmDialog = new BaseDialogFragment();
                        confirmDialog.setLayout(R.layout.layout_two_btn_dialog);
                        confirmDialog.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onDialogView(View view) {
                                ((TextView) view.findViewById(R.id.tv1)).setText(String.format(getResources().getString(R.string.format_bolck), userBean.getNickname()));
                                ((TextView) view.findViewById(R.id.tv2)).setText(String.format(getResources().getString(R.string.format_bolck_tip), userBean.getNickname()));
                                ((TextView) view.findViewById(R.id.btn1)).setText(BaseApplication.getAppContext().getString(R.string.cancel));
                                ((TextView) view.findViewById(R.id.btn2)).setText(BaseApplication.getAppContext().getString(R.string.ok_));
                                confirmDialog.setDialogViewsOnClickListener(view, R.id.btn1, R.id.btn2);
                            }

                            @Override
                            public void onDialogClick(int viewId) {
                                switch (viewId) {
                                    case R.id.btn2:
                                        // Confirming calls the block API with the uid as text; the
                                        // ApiCallback gets the activity cast to BaseActivityMOMO,
                                        // so the host must be of that type.
                                        ApiClient.getInstance().blockUser(userBean.getUid() + "", new ApiCallback(new ResultCallback() {
                                            @Override
                                            public void onResult(Object resultValue, String msg) {
                                                ToastUtils.showToast("Block Success");
                                                // On success the uid is appended to the block list
                                                // stored in DataManager, and a new list is created
                                                // when none is saved yet; blocking the same user
                                                // twice appends the uid twice.
                                                ArrayList<String> list = DataManager.getInstance().getBlockUserList();
                                                if (list == null) list = new ArrayList<>();
                                                list.add("" + userBean.getUid());
                                                DataManager.getInstance().setBlockUserList(list);
                                            }
                                        }, getActivity(), ((BaseActivityMOMO) getActivity())));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        confirmDialog.show(getChildFragmentManager(), "MyDialogFragment");
                        break;
                    case R.id.tv_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show(getChildFragmentManager(), "MyDialogFragment");
    }

    /**
     * Resets progress to 0 so the next countdown sends pv-start again, then releases the player,
     * hides the preview views and leaves the RTC channel.
     */
    private void stopPreview() {
        progress = 0;
        stopVideoPlayer();
        previewLayout.setVisibility(View.GONE);
        // Invisible rather than gone, so the tips keep their space in the layout.
        invisibleViews(R.id.tv_recharge_tips);
        progressBar.setVisibility(View.GONE);
        if (surfaceView != null)
            surfaceView.setVisibility(View.GONE);
        if (videoPlayer != null)
            videoPlayer.setVisibility(View.GONE);
        leaveChannel();

    }

    /**
     * 绑定用户信息
     * bind user information
     */

    private void bindUserInfo() {
        // Returns without binding when there is no view or no profile yet; the reply in
        // loadUserInfo calls this again.
        if (getView() == null) return;
        if (userBean == null) return;
        MomoUtils.loadUrlImage(R.drawable.default_icon, userBean.getAvatar(), findView(R.id.ivUserAvater));
        setTextValue(R.id.tvName, userBean.getNickname());
        // An age of 0 or less shows as empty text rather than a number.
        setTextValue(R.id.tvAge, userBean.getAge() > 0 ? String.valueOf(userBean.getAge()) : "");
        // VIP-type users show a numeric per-minute price and the gift box. Other users show one
        // diamond icon per unit of the per-minute price, so a price of 3 gives three item_diamonds
        // views, and a price of 0 hides the row.
        if (MomoUtils.isVipUserType(userBean.getUserType())) {
            showViews(R.id.ll_diamond_per_min, R.id.tv_gift_box);
            setClickListeners(R.id.tv_gift_box);
            hideViews(R.id.ll_diamond);
            setTextValue(R.id.tvPrice, String.valueOf(userBean.getPreMinuteDiamond()));
        } else {
            hideViews(R.id.ll_diamond_per_min, R.id.tv_gift_box);
            showViews(R.id.ll_diamond);
            if (userBean.getPreMinuteDiamond() > 0) {
                ((LinearLayout) findView(R.id.ll_diamond)).removeAllViews();
                for (int i = 0; i < userBean.getPreMinuteDiamond(); i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_diamonds, null);
                    ((LinearLayout) findView(R.id.ll_diamond)).addView(view);
                }
            } else {
                hideViews(R.id.ll_diamond);
            }
        }
        setTextValue(R.id.tvWhatUp, userBean.getRemark());
        if (!TextUtils.isEmpty(userBean.getTag())) {
            showViews(R.id.tv_tag);
            setTextValue(R.id.tv_tag, userBean.getTag());
        }

        String genderInterest = "";
        if (!TextUtils.isEmpty(userBean.getGenderInterest())) {
            genderInterest = userBean.getGenderInterest();
        }
        String likeType = "";
        if (!TextUtils.isEmpty(userBean.getLikeType())) {
            likeType = userBean.getLikeType();
        }
        String lookFor = "";
        if (!TextUtils.isEmpty(userBean.getLookFor())) {
            lookFor = userBean.getLookFor();
        }
        // With all three preferences empty the section is hidden. Otherwise a sentence is built:
        // likeType "serious", genderInterest "female" and lookFor "dating" give "Looking for
        // serious women for dating". Any gender value other than male or female becomes "new
        // friends".
        if (TextUtils.isEmpty(genderInterest) && TextUtils.isEmpty(likeType) && TextUtils.isEmpty(lookFor)) {
            findView(R.id.ll_look_for).setVisibility(View.GONE);
        } else {
            findView(R.id.ll_look_for).setVisibility(View.VISIBLE);
            findView(R.id.ll_iam).setVisibility(View.VISIBLE);
            findView(R.id.tv_like).setVisibility(View.VISIBLE);
            findView(R.id.tv_i_am).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(genderInterest)) {
                if (genderInterest.equals("male")) genderInterest = "men";
                else if (genderInterest.equals("female")) genderInterest = "women";
                else genderInterest = "new friends";
            }
            // Empty parts stay as blank gaps; for example, a lookFor of "chat" alone gives
            // "Looking for   for chat".
            String lookingForText = "Looking for " + likeType + " " + genderInterest;
            if (!TextUtils.isEmpty(lookFor)) lookingForText = lookingForText + " for " + lookFor;

            setTextValue(R.id.tv_like, lookingForText);
        }
        FlowLayout flowLayout = findView(R.id.flow_layout);
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(userBean.getHobby())) {
            findView(R.id.ll_hobby).setVisibility(View.VISIBLE);
            findView(R.id.ll_iam).setVisibility(View.VISIBLE);
            findView(R.id.tv_i_like).setVisibility(View.VISIBLE);
            findView(R.id.flow_layout).setVisibility(View.VISIBLE);


            // Hobbies come as a comma-separated string whose entries are not trimmed, so "Food,
            // Sports" keeps only Food. Only the five known names are kept, matched without regard
            // to case, while duplicates are dropped only when spelled exactly alike, so
            // "Food,food" keeps both.
            String[] hobbies = userBean.getHobby().split(",");
            if (hobbies != null && hobbies.length > 0) {
                for (int i = 0; i < hobbies.length; i++) {
                    if (("Food".toLowerCase().equals(hobbies[i].toLowerCase()) || "Dancing".toLowerCase().equals(hobbies[i].toLowerCase()) || "Travelling".toLowerCase().equals(hobbies[i].toLowerCase()) || "Meet New Friends".toLowerCase().equals(hobbies[i].toLowerCase()) || "Sports".toLowerCase().equals(hobbies[i].toLowerCase()))) {
                        if (!list.contains(hobbies[i]))
                            list.add(hobbies[i]);
                    }
                }
            }
            // The chips are built 500 ms later on the FlowLayout's queue, using the list captured
            // from this bind.
            flowLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Nothing to build once the page is gone.
                    if (getActivity() == null)
                        return;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (flowLayout != null)
                        flowLayout.removeAllViews();
                    int iconRes;
                    for (int i = 0; i < list.size(); i++) {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_hobby, null);
                        TextView textView = view.findViewById(R.id.tv_hobby);
                        ImageView imageView = view.findViewById(R.id.iv_hobby);
                        textView.setText("" + list.get(i));
                        textView.setMaxEms(20);
                        // TruncateAt.valueOf("END") is the END constant, so long hobby names end
                        // in an ellipsis.
                        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        textView.setSingleLine();
                        textView.setTextColor(getResources().getColor(R.color.color_262626));
                        // Each chip's icon is chosen by a case-insensitive match; exactly one of
                        // the five tests passes because the list only holds these names.
                        if ("Food".toLowerCase().equals(list.get(i).toLowerCase())) {
                            iconRes = R.drawable.hobby_food;
                            MomoUtils.loadResourceImage(0, iconRes, imageView);
                        }
                        if ("Dancing".toLowerCase().equals(list.get(i).toLowerCase())) {
                            iconRes = R.drawable.hobby_dancing;
                            MomoUtils.loadResourceImage(0, iconRes, imageView);
                        }
                        if ("Travelling".toLowerCase().equals(list.get(i).toLowerCase())) {
                            iconRes = R.drawable.hobby_traveling;
                            MomoUtils.loadResourceImage(0, iconRes, imageView);
                        }
                        if ("Meet New Friends".toLowerCase().equals(list.get(i).toLowerCase())) {
                            iconRes = R.drawable.hobby_meet_new_friends;
                            MomoUtils.loadResourceImage(0, iconRes, imageView);
                        }
                        if ("Sports".toLowerCase().equals(list.get(i).toLowerCase())) {
                            iconRes = R.drawable.hobby_sports;
                            MomoUtils.loadResourceImage(0, iconRes, imageView);
                        }
                        flowLayout.addView(view, layoutParams);
                    }
                }
            }, 500);
        } else {
            findView(R.id.ll_hobby).setVisibility(View.GONE);
        }
        setTextValue(R.id.tvFollowers, String.valueOf(userBean.getFollowerNum()));
        // Extra photos go to llPhone, and the media items go to ll_media.
        loadPhotos(findView(R.id.llPhone), userBean.getExtraImg());
        loadMedia(findView(R.id.ll_media), userBean.getExtraInfoList());

        // Hides the video-chat button on the viewer's own profile; this needs the logged-in user
        // to be stored in DataManager.
        long uid = DataManager.getInstance().getUserInfo().getUid();
        if (uid == userBean.getUid())
            hideViews(R.id.llVideoChat);
        else
            showViews(R.id.llVideoChat);
        // chatStatus 1 is online, 2 is busy and anything else is offline; startVideoChat uses the
        // same codes.
        int state = R.drawable.bg_user_state_offline;
        switch (userBean.getChatStatus()) {
            case 1:
                state = R.drawable.bg_user_state_online;
                setTextRes(R.id.tvState, R.string.online);
                break;
            case 2:
                state = R.drawable.bg_user_state_busy;
                setTextRes(R.id.tvState, R.string.busy);
                break;
            default:
                state = R.drawable.bg_user_state_offline;
                setTextRes(R.id.tvState, R.string.offline);
        }
        setImageRes(R.id.ivState, state);
    }

    /**
     * Lays out photos three to a row from an item_user_pics template, filling children 0, 2 and 4
     * of each row. For example, 5 URLs make two rows, and the fifth URL (i = 4, index 1) goes to
     * child 2 of the second row; any slot a row leaves unfilled keeps the visibility set in the
     * template.
     */
    private void loadPhotos(LinearLayout linearLayout, String imageUrls) {
        // The profile is bound twice (arguments, then the server copy): rows are replaced, not added.
        linearLayout.removeAllViews();
        // Empty or null URL text hides both the list and its tvPhone heading.
        if (TextUtils.isEmpty(imageUrls)) {
            linearLayout.setVisibility(View.GONE);
            hideViews(R.id.tvPhone);
            return;
        }
        linearLayout.setVisibility(View.VISIBLE);
        showViews(R.id.tvPhone);
        ArrayList<String> urlList = MomoUtils.splitToList(imageUrls);
        int size = urlList.size();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup row = null;
        for (int i = 0; i < size; i++) {
            int index = i % 3;
            if (index == 0) {
                row = (ViewGroup) inflater.inflate(R.layout.item_user_pics, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each row gets an 8 dp top margin, converted to pixels.
                lp.topMargin = MomoUtils.dpToPx(getActivity(), 8);
                linearLayout.addView(row, lp);
            }
            ImageView imageView = (ImageView) row.getChildAt(index * 2);
            imageView.setVisibility(View.VISIBLE);
            // Each URL is trimmed before loading, with default_icon passed as the placeholder.
            MomoUtils.loadUrlImage(R.drawable.default_icon, urlList.get(i).trim(), imageView);
        }
    }

    /**
     * Fills a single item_media view with up to three media slots and ignores any items past the
     * third. With no list, non-VIP viewers get an empty container, while VIP viewers get one
     * picture slot built from the avatar.
     */
    private void loadMedia(LinearLayout linearLayout, List<MediaUrlBean> mediaList) {
        linearLayout.removeAllViews();
        if (mediaList == null) {
            if (!MomoUtils.hasValidVip())
                return;
            else {
                mediaList = new ArrayList<>();
                for (int i = 0; i < 1; i++) {
                    MediaUrlBean urlBean = new MediaUrlBean();
                    // Type 0 is a picture, because bindMediaItem treats only type 1 as video.
                    urlBean.setType(0);
                    urlBean.setUrl(userBean.getAvatar());
                    mediaList.add(urlBean);
                }
            }
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_media, null);
        ImageView imageView = view.findViewById(R.id.iv_pic1);
        RelativeLayout relativeLayout = view.findViewById(R.id.rl_video_bg1);
        RelativeLayout rl1 = view.findViewById(R.id.rl_1);
        ImageView imageView2 = view.findViewById(R.id.iv_pic2);
        RelativeLayout relativeLayout2 = view.findViewById(R.id.rl_video_bg2);
        RelativeLayout rl2 = view.findViewById(R.id.rl_2);
        ImageView imageView3 = view.findViewById(R.id.iv_pic3);
        RelativeLayout relativeLayout3 = view.findViewById(R.id.rl_video_bg3);
        RelativeLayout rl3 = view.findViewById(R.id.rl_3);
        linearLayout.addView(view);
        // Each filled slot shows its rl_N wrapper before it is bound; slots without an item keep
        // the visibility set in the template.
        for (int i = 0; i < mediaList.size(); i++) {
            MediaUrlBean urlBean = mediaList.get(i);
            switch (i) {
                case 0:
                    rl1.setVisibility(View.VISIBLE);
                    bindMediaItem(urlBean, imageView, relativeLayout);
                    break;
                case 1:
                    rl2.setVisibility(View.VISIBLE);
                    bindMediaItem(urlBean, imageView2, relativeLayout2);
                    break;
                case 2:
                    rl3.setVisibility(View.VISIBLE);
                    bindMediaItem(urlBean, imageView3, relativeLayout3);
                    break;
            }
        }
    }

    /**
     * Type 1 shows the video overlay and opens the video dialog on tap; any other type opens the
     * image dialog. Both taps pass the VIP check, and both read the URL back from the tapped
     * view's tag_first, doing nothing when it is empty.
     */
    private void bindMediaItem(MediaUrlBean urlBean, ImageView imageView, RelativeLayout relativeLayout) {
        if (urlBean.getType() == 1) {//video
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setTag(R.id.tag_first, urlBean.getUrl());
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MomoUtils.checkVipOrShowDialog((BaseActivityMOMO) getActivity(), getChildFragmentManager(), new MomoUtils.VipCallback() {
                        @Override
                        public void onVipAllowed() {
                            String url = (String) v.getTag(R.id.tag_first);
                            if (!TextUtils.isEmpty(url)) {
                                showVideoDialog(url);
                            }
                        }

                        @Override
                        public void onPurchased() {
                            String url = (String) v.getTag(R.id.tag_first);
                            if (!TextUtils.isEmpty(url)) {
                                showVideoDialog(url);
                            }
                        }
                    });
                }
            });
        } else {//picture
            relativeLayout.setVisibility(View.GONE);
            imageView.setTag(R.id.tag_first, urlBean.getUrl());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MomoUtils.checkVipOrShowDialog((BaseActivityMOMO) getActivity(), getChildFragmentManager(), new MomoUtils.VipCallback() {
                        @Override
                        public void onVipAllowed() {
                            String url = (String) v.getTag(R.id.tag_first);
                            if (!TextUtils.isEmpty(url)) {
                                showImageDialog(url);
                            }
                        }

                        @Override
                        public void onPurchased() {
                            String url = (String) v.getTag(R.id.tag_first);
                            if (!TextUtils.isEmpty(url)) {
                                showImageDialog(url);
                            }
                        }
                    });
                }
            });
        }
        // VIP viewers see the real thumbnail, while all other viewers see a blurred one.
        boolean isVip = MomoUtils.hasValidVip();
        String url = urlBean.getUrl();
        if (isVip) {
            MomoUtils.loadUrlImage(0, url, imageView);

        } else {
            MomoUtils.loadBlurImage(0, url, imageView);


        }
    }

    /**
     * Sends a gift by id, mapped to its gift type, to the profile's uid. Server code 1006 opens
     * the gift-specific charge dialog, whose callback does nothing, and connection errors are
     * ignored.
     */
    private void sendGift(int giftId) {
        MomoUtils.logMessage(0, TAG, "sendGiftMsg ");
        ApiClient.getInstance().submitGift("gift", GiftTypeMapper.toGiftType(giftId), giftId, userBean.getUid(), new ApiCallback(new ResultCallback() {
            @Override
            public void onResult(Object resultValue, String msg) {
                MomoUtils.logMessage(0, TAG, "sendGiftMsg onNext" + msg);
                ToastUtils.showToast(getResources().getString(R.string.send_gift_success));

            }
        }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onServerError(int code, String message) {
                if (code == 1006) {
                    MomoUtils.showChargeDialogFor(getActivity(), getResources().getString(R.string.charge_gift_title), new MomoUtils.ChargeCallback() {
                        @Override
                        public void onCharged(String from) {
                        }
                    });
                }
            }

            @Override
            public void onConnectError(Throwable e) {

            }
        }));
    }

    /**
     * 加入声网通话
     *
     * @param roomId 需要加入的房间Id
     */
    private void joinAgoraChannel(String roomId) {
        // Does nothing if the fragment is detached or has no view.
        if (getActivity() == null || getView() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MomoUtils.logMessage(0, TAG, "joinAgoraChannel:roomId=" + roomId);
                if (rtcEngine != null) {
                    // Web SDK interoperability is switched on before joining.
                    rtcEngine.enableWebSdkInteroperability(true);
                    // Joins with a null token, the room id as the channel name, fixed extra info
                    // and uid 0, which the Agora SDK takes as a request to assign a uid.
                    rtcEngine.joinChannel(null, roomId, "Extra Data", 0);
                }
            }
        });
    }

    private void showImageDialog(String url) {
        ExpandImageDialog dialog = new ExpandImageDialog();
        dialog.setImageUrl(url);
        // Shown on the activity's fragment manager under tag "DF", not on this fragment's child
        // manager; showVideoDialog does the same.
        dialog.show(getActivity().getSupportFragmentManager(), "DF");
    }

    private void showVideoDialog(String url) {
        VideoExpandDialog dialog = new VideoExpandDialog(getActivity());
        dialog.setUrl(url);
        dialog.show(getActivity().getSupportFragmentManager(), "DF");
    }

    /**
     * Opens the general charge dialog; when a charge completes, a feedback event is sent with this
     * profile's uid. The diamond balance is logged right after the dialog opens, before any
     * charge.
     */
    private void promptRecharge() {
        MomoUtils.showChargeDialog(getActivity(), new MomoUtils.ChargeCallback() {
            @Override
            public void onCharged(String from) {
                // Where the charge came from (e.g. GPay) becomes part of the feedback event name.
                sendFeedback("Recharge_UserInfo_" + from, "" + userBean.getUid());
            }
        });

        Log.e("UserInfoFragment", "Diamond == " + DataManager.getInstance().getUserInfo().getDiamond());
    }

    /**
     * Only an online user (status 1) gets a call: CallFragment receives the Call type value under
     * "key_base_bean" and the profile under "key_base_bean_1", and a userInfoChat event is sent.
     * Busy and offline users get a toast.
     */
    private void startVideoChat() {
        switch (userBean.getChatStatus()) {
            case 1:
                Bundle bundle = new Bundle();
                bundle.putInt("key_base_bean", CallType.Call.getValue());
                bundle.putSerializable("key_base_bean_1", userBean);
                startPage(CallFragment.class, bundle);
                sendFeedback("userInfoChat", "" + userBean.getUid());
                break;
            case 2:
                showToastRes(R.string.user_busy);
                break;
            default:
                showToastRes(R.string.user_offline);
                break;
        }
    }

    /**
     * Fetches the fresh profile by uid; on reply it replaces userBean and rebinds, unless the view
     * is gone.
     */
    private void loadUserInfo() {
        ApiClient.getInstance().getUserInfo(userBean.getUid(), new ApiCallback(new ResultCallback<UserBean>() {
            @Override
            public void onResult(UserBean userInfo, String msg) {
                if (getView() == null) return;
                userBean = userInfo;
                bindUserInfo();
            }
        }, getActivity(), false, ((BaseActivityMOMO) getActivity())));
    }

    /**
     * Nothing is loaded here; loading starts from initView.
     */
    @Override
    public void loadData() {

    }

    private void leaveChannel() {
        if (rtcEngine != null)
            rtcEngine.leaveChannel();
    }

    /**
     * Works on the player registered through VideoViewManager, not on the videoPlayer field: it
     * pauses the player if it is playing, then releases it if it is in a playback state.
     */
    private void stopVideoPlayer() {
        // Returns at once when VideoViewManager.instance().getCurrentVideoPlayer() gives null.
        if (VideoViewManager.instance().getCurrentVideoPlayer() == null) return;
        if (VideoViewManager.instance().getCurrentVideoPlayer().isPlaying())
            VideoViewManager.instance().getCurrentVideoPlayer().pause();
        if (VideoViewManager.instance().getCurrentVideoPlayer().isInPlaybackState())
            VideoViewManager.instance().getCurrentVideoPlayer().release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llVideoChat:
                // Without a logged-in user in DataManager, the tap does nothing.
                UserBean currentUser = DataManager.getInstance().getUserInfo();
                if (currentUser != null) {
                    MomoUtils.checkVipOrShowDialog((BaseActivityMOMO) getActivity(), getChildFragmentManager(), new MomoUtils.VipCallback() {
                        @Override
                        public void onVipAllowed() {
                            startVideoChat();
                        }

                        @Override
                        public void onPurchased() {
                            // After a purchase, a non-VIP viewer is sent to recharge when their
                            // balance is 0 or below this user's minimum; for example, 5 diamonds
                            // against a minimum of 10 prompts a recharge, while 10 starts the
                            // chat. Because && binds tighter than ||, the null check guards only
                            // the minimum comparison.
                            if (!MomoUtils.isVip() && (currentUser.getDiamond() == 0 || UserInfoFragment.this.userBean != null && currentUser.getDiamond() < UserInfoFragment.this.userBean.getMinConsumeDiamond())) {
                                promptRecharge();
                            } else startVideoChat();
                        }
                    });
                }
                break;
            case R.id.ivMessageChat:
                Bundle bundle = new Bundle();
                ChatUserBean chatUser = new ChatUserBean(); //消息列表Item模型，因此需要转化
                chatUser.setRelateUid(userBean.getUid());
                chatUser.setAvatar(userBean.getAvatar());
                chatUser.setNickname(userBean.getNickname());
                // The chat page takes a ChatUserBean under "key_base_bean", built from the
                // profile's uid, avatar and nickname.
                bundle.putSerializable("key_base_bean", chatUser);
                startPage(ChatFragment.class, bundle);

                break;
            case R.id.tv_gift_box:
                BaseDialogFragment dialog = new GiftDialog();
                dialog.show(getChildFragmentManager(), "MyDialogFragment");
                // The listener is attached right after show; each tap maps its view id to a gift
                // id, and an id of 0 or a tap on the background sends nothing.
                dialog.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onDialogView(View view) {

                    }

                    @Override
                    public void onDialogClick(int viewId) {
                        int id = GiftTypeMapper.toGiftId(viewId);
                        if (id == 0 || viewId == R.id.bg) return;
                        sendGift(id);

                    }
                });
                break;
            case R.id.iv_moment:
                bundle = new Bundle();
                // The moments page gets the whole profile under "key_base_bean".
                bundle.putSerializable("key_base_bean", userBean);
                startPage(MomentFragment.class, bundle);
                break;
            case R.id.iv_report:
                showReportDialog();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the channel and stops playback and the preview countdown so none outlives the
        // fragment.
        progressHandler.removeCallbacksAndMessages(null);
        leaveChannel();
        stopVideoPlayer();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the PermissionRequester after the base handling.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onReturnResult(int requestCode, int resultCode, Intent data) {
        super.onReturnResult(requestCode, resultCode, data);
        // Returned results are only logged.
        Log.e(TAG, "onReturnResult requestCode==" + requestCode + "  resultCode==" + resultCode);
    }
}
