package com.zalvidex.momo.fragment;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.dialog.RequestGiftStarDialog;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.PermissionRequester;
import com.zalvidex.momo.utils.TimeFormatter;
import com.zalvidex.momo.utils.ToastUtils;
import com.zalvidex.momo.websocket.CallEventListener;
import com.zalvidex.momo.websocket.CallListener;
import com.zalvidex.momo.websocket.CallType;
import com.zalvidex.momo.websocket.RandomMode;
import com.zalvidex.momo.websocket.WsClient;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Random;

/**
 * One-to-one video call with the user in "key_base_bean_1" (a UserBean). "key_base_bean" is the
 * CallType value: CallType.Call places the call, CallType.Preview answers a preview request (socket
 * PVSC, its events come as CallEventListener), any other value is a call to answer. The optional
 * "key_mode" 1002 marks a call started from a random match.
 */
public class CallFragment extends BaseFragment implements CallListener, CallEventListener {
    private static final String TAG = CallFragment.class.getSimpleName();
    /**
     * The "key_mode" value that makes placeCall send callUserStatus instead of callUser.
     */
    private static final int MODE_RANDOM_MATCH = 1002;
    /**
     * All three must be granted before startCall runs; any denial finishes the activity.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionRequester permissionHelper = new PermissionRequester();
    private RtcEngine engine;
    private MediaPlayer ringtonePlayer;
    private FrameLayout remoteVideoContainer, localVideoContainer;
    private SurfaceView remoteView, localView;
    private UserBean remoteUser;
    private boolean outgoing, preview;
    private int mode;
    /**
     * joined means the page is in the channel. ended means the socket was told or the other side
     * ended, which keeps endOnSocket to at most one run. muted mirrors the mic button.
     */
    private boolean joined, ended, muted;

    /**
     * Seconds since the channel was joined; only the timer tick on the main looper increments it.
     */
    private int callSeconds = 0;
    // what 1: call timer tick, once per second while the call runs
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                callSeconds++;
                setTextValue(R.id.call_time, TimeFormatter.formatTime(callSeconds));
                // The tick reposts itself. leaveChannel and onDestroyView remove message 1 to stop
                // it, and each delay starts after handling, so small drift adds up.
                uiHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_call;
    }

    @Override
    public void loadData() {
    }

    @Override
    protected void initView(View view) {
        Bundle bundle = getArguments();
        // A missing argument or user closes the activity at once, before any listener or engine is
        // set up.
        remoteUser = bundle == null ? null : (UserBean) bundle.getSerializable("key_base_bean_1");
        if (remoteUser == null) {
            getActivity().finish();
            return;
        }
        // getInt gives 0 for a missing key. With distinct CallType values at most one flag is
        // true, and neither means answering an incoming call.
        outgoing = bundle.getInt("key_base_bean") == CallType.Call.getValue();
        preview = bundle.getInt("key_base_bean") == CallType.Preview.getValue();
        // Read as Serializable so an absent key gives null, which becomes mode 0, a normal call.
        Integer modeArg = (Integer) bundle.getSerializable("key_mode");
        mode = modeArg == null ? 0 : modeArg;

        remoteVideoContainer = view.findViewById(R.id.call_remote_container);
        localVideoContainer = view.findViewById(R.id.call_local_container);
        setTextValue(R.id.call_nickname, remoteUser.getNickname());
        setTextRes(R.id.call_status, outgoing ? R.string.call_calling : R.string.call_incoming);
        MomoUtils.loadUrlImage(R.drawable.person, remoteUser.getAvatar(), findView(R.id.call_avatar));
        // Only incoming calls and previews show the answer button.
        if (!outgoing) {
            showViews(R.id.call_answer);
        }
        setClickListeners(R.id.call_answer, R.id.call_hangup, R.id.call_mute, R.id.call_switch_camera);

        // Listeners are set before permissions are asked, so events may arrive before the engine
        // exists; onJoinChannel checks for that.
        WsClient.getInstance().setCallListener(this);
        // A preview's events come to this page; any other call takes over from the MatchDialog
        // that may have started it, so NM reaches only this page.
        WsClient.getInstance().setChatListener(preview ? this : null);
        // The call ends only through the hang-up button or the other side.
        if (getActivity() instanceof EmptyActivityMOMO) {
            ((EmptyActivityMOMO) getActivity()).setCanBackFinish(false);
        }
        // Either outcome ends here: granted starts the call, denied finishes the activity.
        permissionHelper.requestPermissions(getActivity(), PERMISSIONS, new PermissionRequester.PermissionResultListener() {
            @Override
            public void onGranted() {
                startCall();
            }

            @Override
            public void onDenied(String[] permissions) {
                showToast("Need permissions to access camera and mic, please set to continue.");
                getActivity().finish();
            }
        });
    }

    /**
     * The engine comes first because startLocalPreview needs it. The ringtone plays for every call
     * type until onJoinChannel releases it.
     */
    private void startCall() {
        initEngine();
        startLocalPreview();
        playRingtone();
        if (outgoing) {
            placeCall();
        }
    }

    private void placeCall() {
        // ended is set before finishing so onDestroyView, which sees a live engine, sends no end
        // message.
        if (!WsClient.getInstance().isConnected()) {
            ToastUtils.show(getResources().getString(R.string.error_template));
            ended = true;
            getActivity().finish();
            return;
        }
        // Same chat number as the random call: current millis followed by 1000..1199.
        remoteUser.setChatNo("" + System.currentTimeMillis() + (new Random().nextInt(200) + 1000));
        // For example, millis 1234 and draw 1042 give the chat number "12341042". The bean carries
        // it into either request.
        if (mode == MODE_RANDOM_MATCH) {
            WsClient.getInstance().callUserStatus(remoteUser);
        } else {
            WsClient.getInstance().callUser(remoteUser);
        }
    }

    private void initEngine() {
        try {
            // The handler's callbacks come on the SDK's thread, not the main thread, so view work
            // goes through runOnUi.
            engine = RtcEngine.create(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.agora_app_id), new IRtcEngineEventHandler() {
                @Override
                public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                    MomoUtils.logMessage(0, TAG, "Join channel success: " + channel);
                    if (engine != null) {
                        engine.enableAudio();
                    }
                }

                @Override
                public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            addRemoteView(uid);
                        }
                    });
                }

                @Override
                public void onUserOffline(int uid, int reason) {
                    MomoUtils.logMessage(0, TAG, "onUserOffline: " + uid);
                    onVideoChatEnd();
                }
            });
        } catch (Exception e) {
            // Rethrown unchecked, so a failed creation stops the app instead of leaving engine
            // null.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + e);
        }
        engine.enableVideo();
        // 640x360 at 15 fps. Bitrate 0 lets the SDK pick its standard rate, and the portrait
        // orientation stays fixed whatever the device does.
        engine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    private void startLocalPreview() {
        localView = RtcEngine.CreateRendererView(getActivity());
        // Keeps the small local view drawn above the remote SurfaceView that is added later.
        localView.setZOrderMediaOverlay(true);
        localVideoContainer.addView(localView);
        // Uid 0 stands for the local user.
        engine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    private void addRemoteView(int uid) {
        // Only the first remote video gets a view. A later decode, or one after the page's view is
        // gone, is ignored.
        if (getView() == null || remoteView != null) {
            return;
        }
        remoteView = RtcEngine.CreateRendererView(getActivity());
        remoteVideoContainer.addView(remoteView);
        engine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        // The info panel hides once the other side's video shows.
        hideViews(R.id.call_info);
    }

    private void playRingtone() {
        // create returns null when the sound cannot be prepared; the call then goes on without a
        // ringtone.
        ringtonePlayer = MediaPlayer.create(getActivity(), R.raw.duo);
        if (ringtonePlayer != null) {
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        }
    }

    private void releaseRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            // Nulled so onPause, onResume and a second release skip it.
            ringtonePlayer = null;
        }
    }

    /**
     * Ends the call from this side: tells the other side over the socket, leaves the channel and
     * closes the page.
     */
    private void hangUp() {
        // The guard sends the socket message at most once, whichever path ends the call first.
        if (!ended) {
            ended = true;
            endOnSocket();
        }
        // Leaving and finishing run every time, even when the other side already ended.
        leaveChannel();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Tells the other side that this side ends: a preview not yet answered is rejected.
     */
    private void endOnSocket() {
        // Before joining, a preview is rejected; an answered preview or any call is ended instead.
        if (preview && !joined) {
            WsClient.getInstance().rejectPreview(remoteUser);
        } else {
            WsClient.getInstance().endCallForUser(remoteUser);
        }
    }

    private void leaveChannel() {
        uiHandler.removeMessages(1);
        // Only a joined channel is left. joined is reset so a second call to this method skips it.
        if (engine != null && joined) {
            engine.leaveChannel();
        }
        joined = false;
    }

    private void runOnUi(Runnable runnable) {
        // A detached page drops the work, because callbacks can come after the activity is gone.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_answer:
                // Answering only asks the server; the channel is joined when onJoinChannel
                // arrives.
                if (preview) {
                    WsClient.getInstance().acceptPreview(remoteUser);
                } else {
                    WsClient.getInstance().answerCall(remoteUser);
                }
                hideViews(R.id.call_answer);
                break;
            case R.id.call_hangup:
                hangUp();
                break;
            case R.id.call_mute:
                // Only the local audio stream is muted; the other side's audio still plays.
                muted = !muted;
                if (engine != null) engine.muteLocalAudioStream(muted);
                setTextRes(R.id.call_mute, muted ? R.string.call_unmute : R.string.call_mute);
                break;
            case R.id.call_switch_camera:
                if (engine != null) engine.switchCamera();
                break;
        }
    }

    /**
     * The server connected both sides (AC/ST): join the channel and start the timer.
     */
    @Override
    public void onJoinChannel(String remoteUid, final String channelName) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Joins once only. A repeated join event, one after the end, or one before the
                // engine exists is ignored.
                if (getView() == null || engine == null || joined || ended) return;
                joined = true;
                releaseRingtone();
                engine.enableWebSdkInteroperability(true);
                // No token; the server's channel name; uid 0 so the SDK assigns one.
                engine.joinChannel(null, channelName, "Extra Data", 0);
                hideViews(R.id.call_answer);
                showViews(R.id.call_mute, R.id.call_switch_camera, R.id.call_time);
                setTextRes(R.id.call_status, R.string.call_connected);
                // The first tick comes one second after joining, so the timer counts time in the
                // channel.
                uiHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    @Override
    public void handleCallState(final String callState, final String msg) {
        // Empty states are dropped before anything is posted to the main thread.
        if (TextUtils.isEmpty(callState)) return;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) return;
                // Only NM and PCM show msg as a toast; other states are ignored here.
                if (RandomMode.NM.name().equals(callState) || RandomMode.PCM.name().equals(callState)) {
                    showToast("" + msg);
                }
            }
        });
    }

    /**
     * The other side asks for a gift.
     */
    @Override
    public void showRechargeDialog(String callState) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) return;
                RequestGiftStarDialog dialog = new RequestGiftStarDialog(remoteUser, new RequestGiftStarDialog.StarRatingCallback() {
                    @Override
                    public void onInsufficientDiamonds() {
                        MomoUtils.showChargeDialogFor(getActivity(), getResources().getString(R.string.charge_gift_title), new MomoUtils.ChargeCallback() {
                            @Override
                            public void onCharged(String from) {
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void callBack() {
                    }
                });
                // Shown in the child fragment manager so the dialog belongs to this page.
                dialog.show(getChildFragmentManager(), "MyDialogFragment");
            }
        });
    }

    @Override
    public void handleChatError(final String chatState) {
        if (TextUtils.isEmpty(chatState)) return;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) return;
                // Both errors end the call, and a shortage also sends non-VIP users to the wallet.
                // Other states are ignored.
                if (RandomMode.EM_CANNOT_CHAT.name().equals(chatState)) {
                    showToastRes(R.string.user_busy_or_offline);
                    hangUp();
                } else if (RandomMode.EM_NOT_ENOUGH.name().equals(chatState)) {
                    if (!MomoUtils.isVip()) {
                        showToastRes(R.string.purchase_diamonds);
                        // Opened before hangUp finishes this activity.
                        startPage(WalletFragment.class, null);
                    }
                    hangUp();
                }
            }
        });
    }

    /**
     * The other side ended the call (CC) or left the channel.
     */
    @Override
    public void onVideoChatEnd() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Set first so onDestroyView sends no end message back to the side that ended.
                ended = true;
                leaveChannel();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    // ---- preview events (CallEventListener, set by WsClient.setChatListener); the three names it
    // shares with CallListener hand on as CallListener's defaults do

    /**
     * PVAC accepted (or AC/ST of a call): join the channel.
     */
    @Override
    public void onCallConnect(String callingId, String channelId) {
        // Same path as a call's join, so the once-only guard in onJoinChannel covers both
        // listeners.
        onJoinChannel(callingId, channelId);
    }

    @Override
    public void onNotice(String key, String value) {
        // Preview notices go through the same NM/PCM filter as call states.
        handleCallState(key, value);
    }

    @Override
    public void onCallEnd() {
        onVideoChatEnd();
    }

    /**
     * PVBC: a status text of the preview.
     */
    @Override
    public void onStatus(final String status) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) setTextValue(R.id.call_status, status);
            }
        });
    }

    /**
     * The preview was turned down.
     */
    @Override
    public void onRejected() {
        // A rejection closes the page like an end from the other side, with no message sent back.
        onVideoChatEnd();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ringtone pauses and resumes with the page; once released, both steps skip it.
        if (ringtonePlayer != null) {
            ringtonePlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ringtonePlayer != null) {
            ringtonePlayer.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the requester can call onGranted or onDenied.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroyView() {
        // Order matters: first the sound and timer, then the socket message, then the channel. The
        // engine is destroyed last because leaveChannel still needs it.
        releaseRingtone();
        uiHandler.removeCallbacksAndMessages(null);
        // Leaving the page any other way still ends a call that was placed or answered.
        if (engine != null && !ended) {
            // A page closed before permissions were granted has no engine and sends nothing.
            ended = true;
            endOnSocket();
        }
        leaveChannel();
        // Cleared so socket events stop reaching this page.
        WsClient.getInstance().setCallListener(null);
        // Only a preview registered itself as chat listener; any other call set null at start.
        if (preview) {
            WsClient.getInstance().setChatListener(null);
        }
        if (engine != null) {
            // destroy is static and frees the one engine; nulling the field makes later engine
            // checks skip it.
            RtcEngine.destroy();
            engine = null;
        }
        super.onDestroyView();
    }
}
