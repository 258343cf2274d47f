/*
 * Runs the screen shown after a match with another user: a looping ringtone, both avatars, and
 * buttons to video chat, message chat or keep matching. A video-chat tap registers the dialog as
 * WsClient's chat listener, and socket events then drive it. A connect joins the Agora channel for
 * the room, a rejection plays the matched user's intro video or resets, a notice containing
 * "limit" resets, and status text is shown. resetMatch is the shared teardown. The ringtone
 * follows the fragment's pause and resume and is released on dismiss and on destroy.
 */
package com.zalvidex.momo.dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.PermissionRequester;
import com.zalvidex.momo.websocket.CallEventListener;
import com.zalvidex.momo.websocket.WsClient;

import io.agora.rtc.RtcEngine;

public class MatchDialog extends BaseDialogFragment implements CallEventListener {
    View rootView;
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private TextView callHintText;
    private ImageView selfHeadImage, matcherHeadImage;
    private TextView titleText, messageText;
    private MediaPlayer ringtonePlayer;
    private UserBean user;
    private MatchCallback listener;
    private FrameLayout localVideoContainer;
    private RelativeLayout remoteVideoContainer;
    private SurfaceView localVideoView;
    private SurfaceView remoteVideoView;
    private RtcEngine rtcEngine;
    private LinearLayout progressLayout;
    private IjkVideoView videoPlayer;
    private StandardVideoController videoController;
    /**
     * Receives every permission result forwarded from onRequestPermissionsResult.
     */
    private PermissionRequester permissionHelper = new PermissionRequester();

    /** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
    public MatchDialog() {
    }

    public MatchDialog(UserBean user, MatchCallback listener) {
        this.user = user;
        this.listener = listener;
    }

    @Override
    public void onCallConnect(String sessionId, String roomId) {
        // roomId is used as the Agora channel name; sessionId is not used.
        joinChannel(roomId);
    }

    @Override
    public void onNotice(String event, String message) {
        // Like onRejected, a detached dialog has no activity to show the notice in.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getAppContext(), "" + message, Toast.LENGTH_LONG).show();
                // A notice whose text contains "limit" also tears down the match through
                // resetMatch, on the same UI-thread run as the toast.
                if (message.contains("limit")) {
                    resetMatch();
                }
            }
        });
    }

    @Override
    public void onCallEnd() {
    }

    @Override
    public void onRejected() {
        // The event is dropped when the dialog is no longer attached, because the video is started
        // through the activity's UI thread.
        if (getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMatchVideo();
                }
            });
        }
    }

    public void onMatchCanceled() { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MomoUtils.logMessage(0, "MatchDialogFragment", "onRequestPermissionsResult");
    }

    private void joinChannel(String channelId) {
        // Needs both an attached activity and a created view; otherwise the join request is
        // dropped.
        if (getActivity() == null || getView() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MomoUtils.logMessage(0, "MatchDialogFragment", "joinAgoraChannel:roomId=" + channelId);
                if (rtcEngine != null) {
                    rtcEngine.enableWebSdkInteroperability(true);
                    // With a null token and uid 0, the Agora SDK assigns the user id; web SDK
                    // interoperability is switched on just before joining.
                    rtcEngine.joinChannel(null, channelId, "Extra Data", 0);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.llVideoChat:
                // This registration is what routes socket call events into this dialog, until
                // onDestroy clears it.
                WsClient.getInstance().setChatListener(this);
                listener.onVideoChat();
                break;
            case R.id.ll_MessageChat:
                listener.onMessageChat();
                dismiss();
            case R.id.ll_continue:
                resetMatch();
                dismiss();
                releaseRingtone();
                break;
        }
    }

    private void initView() {
        selfHeadImage = rootView.findViewById(R.id.iv_self_head);
        matcherHeadImage = rootView.findViewById(R.id.iv_matcher_head);
        titleText = rootView.findViewById(R.id.tv_title);
        callHintText = rootView.findViewById(R.id.tv_call_hint);
        progressLayout = rootView.findViewById(R.id.ll_progress);
        ProgressBar progressBar = rootView.findViewById(R.id.progress);
        localVideoContainer = rootView.findViewById(R.id.local_video_view_container);
        remoteVideoContainer = rootView.findViewById(R.id.remote_video_view_container);
        videoPlayer = rootView.findViewById(R.id.video_player);

        messageText = rootView.findViewById(R.id.tv_msg);
        // Both texts put the matched user's nickname into format strings; the self avatar comes
        // from DataManager's stored user info, and each avatar falls back to the default head
        // image.
        titleText.setText(String.format(getResources().getString(R.string.format_match_title), user.getNickname()));
        callHintText.setText(String.format(getResources().getString(R.string.format_call_hint), user.getNickname()));
        MomoUtils.loadUrlImage(R.drawable.icon_default_head, DataManager.getInstance().getUserInfo().getAvatar(), selfHeadImage);
        MomoUtils.loadUrlImage(R.drawable.icon_default_head, user.getAvatar(), matcherHeadImage);
    }

    private void leaveRtcChannel() {
        if (rtcEngine != null){
            rtcEngine.leaveChannel();
        }
    }


    private void showMatchVideo() {
        // A non-empty show-video URL plays that clip in the remote container; without one, the
        // match is reset at once.
        if (!TextUtils.isEmpty(user.getShowVideo())) {
            remoteVideoContainer.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.VISIBLE);
            videoController = new StandardVideoController(getActivity());
            videoPlayer.setVideoController(videoController);
            videoPlayer.setUrl(user.getShowVideo());
            videoPlayer.setTag(0);
            // Registers the player with VideoViewManager, the same manager stopVideoPlayback asks
            // for the current player.
            videoPlayer.addToVideoViewManager();
            videoPlayer.start();
            removeRemoteView();
            selfHeadImage.setVisibility(View.VISIBLE);
        }else {
            matcherHeadImage.setVisibility(View.VISIBLE);
            selfHeadImage.setVisibility(View.VISIBLE);
            resetMatch();
        }
        progressLayout.setVisibility(View.GONE);
        // Both branches hide the progress layout and start the one-second countdown that the
        // handler below advances.
        handler.sendEmptyMessageDelayed(0, 1000);
    }


    /**
     * The countdown value, raised by 36 on each tick and set back to 0 by resetMatch.
     */
    int progress = 0;

    // Advances the match progress every second and resets the match once it passes 360
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                MomoUtils.logMessage(0, "MatchDialogFragment", "msg.what = " + msg.what + "progross = " + progress);
                // Drops any other pending tick, so only one chain of delayed messages stays alive
                // even if the countdown was started twice.
                handler.removeMessages(0);
                progressLayout.setVisibility(View.GONE);
                // Trace: ticks 1 to 10 raise progress to 36, 72 and so on up to 360, and each
                // schedules another tick; tick 11 reaches 396 and resets, about eleven seconds
                // after the first post.
                progress += 36L;
                if (progress <= 360) {
                    MomoUtils.logMessage(0, "progross", "progross = " + progress);
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    resetMatch();
                }
            }
        }
    };

    /**
     * Loops from view creation until releaseRingtone; pauseRingtone and resumeRingtone follow the
     * fragment's pause and resume.
     */
    private void startRingtone() {
        ringtonePlayer = MediaPlayer.create(getActivity(), R.raw.duo);
        ringtonePlayer.setLooping(true);
        ringtonePlayer.start();
    }

    /**
     * Removes the local SurfaceView from its container when one exists.
     */
    private void removeRemoteView() {
        if (localVideoView != null) {
            localVideoContainer.removeView(localVideoView);
        }
    }

    /**
     * Shared teardown: the countdown value goes back to 0, both avatars show, video views are
     * hidden and stopped, the Agora channel is left, and WsClient ends the call for this user.
     */
    private void resetMatch() {
        progress = 0;
        matcherHeadImage.setVisibility(View.VISIBLE);
        selfHeadImage.setVisibility(View.VISIBLE);
        if (remoteVideoView != null){
            remoteVideoView.setVisibility(View.GONE);
        }
        removeRemoteView();
        if (videoPlayer != null){
            videoPlayer.setVisibility(View.GONE);
        }
        stopVideoPlayback();
        leaveRtcChannel();
        WsClient.getInstance().endCallForUser(user);
    }

    private void stopVideoPlayback() {
        // Each step reads the current player from VideoViewManager, and nothing happens when none
        // is registered; a playing video is paused first, then released if it is still in a
        // playback state.
        if (VideoViewManager.instance().getCurrentVideoPlayer() == null) {
            return;
        }
        if (VideoViewManager.instance().getCurrentVideoPlayer().isPlaying()) {
            VideoViewManager.instance().getCurrentVideoPlayer().pause();
        }
        if (VideoViewManager.instance().getCurrentVideoPlayer().isInPlaybackState()) {
            VideoViewManager.instance().getCurrentVideoPlayer().release();
        }
    }

    private void releaseRingtone() {
        // Nulling the field after release turns repeat calls from dismiss, onDismiss and onDestroy
        // into no-ops, and stops pause and resume from touching a released player.
        if (ringtonePlayer != null) {
            if (ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop();
            }
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    private void pauseRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.pause();
        }
    }

    private void resumeRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.start();
        }
    }

    @Override
    public void onStatus(String msg) {
        // Null or empty status text is ignored, which leaves any earlier message on screen.
        if (!TextUtils.isEmpty(msg)) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(msg);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_match_style);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_match_dialog, container, false);
        // These three ids are the ones routed to onClick.
        setDialogViewsOnClickListener(rootView, R.id.llVideoChat, R.id.ll_MessageChat, R.id.ll_continue);
        initView();
        startRingtone();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseRingtone();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeRingtone();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Also covers dismissals that do not go through dismiss(), such as cancelling the dialog.
        releaseRingtone();
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        releaseRingtone();
        super.dismiss();
        // After dismissing, the title and hint are refilled with an empty nickname, and the
        // matcher avatar falls back to the default head through an empty URL.
        titleText.setText(String.format(getResources().getString(R.string.format_match_title), ""));
        callHintText.setText(String.format(getResources().getString(R.string.format_call_hint), ""));
        MomoUtils.loadUrlImage(R.drawable.icon_default_head, "", matcherHeadImage);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

    }

    /**
     * Releases audio before super and stops any intro video afterwards; the countdown stops and the
     * socket stops calling this dialog.
     */
    @Override
    public void onDestroy() {
        releaseRingtone();
        super.onDestroy();
        stopVideoPlayback();
        handler.removeCallbacksAndMessages(null);
        // The listener is cleared only while this dialog is still the registered one, so a
        // listener set afterwards by other code is kept.
        if (WsClient.getInstance().getChatListener() == this) {
            WsClient.getInstance().setChatListener(null);
        }
    }

    public interface MatchCallback {
        public void onMessageChat();
        public void onVideoChat();
    }
}
