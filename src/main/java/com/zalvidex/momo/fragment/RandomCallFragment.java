/*
 * Runs a one-to-one video call screen. It reads a RandomInfoBean from the fragment arguments and
 * asks for camera, microphone and storage permissions. Once they are granted, it creates the RTC
 * engine, shows the local preview, loops a ringtone and joins the channel named by the room id.
 * WsClient reports call state, chat errors, channel joins and call end back through the
 * CallListener methods, while engine callbacks drive the call timer, the remote video view and the
 * gift animations received over a data stream. Gifts are first submitted to the server through
 * ApiClient and then echoed to the peer on that data stream. hangUp, guarded by the hungUp flag,
 * tears the call down and finishes the activity, and most UI work is posted to the main thread
 * through runOnUiThread.
 */
package com.zalvidex.momo.fragment;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.RandomInfoBean;
import com.zalvidex.momo.bean.RewardMsgBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.enums.ThemeType;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.data.SocketListenerManager;
import com.zalvidex.momo.dialog.BaseDialogFragment;
import com.zalvidex.momo.dialog.GiftDialog;
import com.zalvidex.momo.dialog.RequestGiftStarDialog;
import com.zalvidex.momo.award.AwardRecord;
import io.agora.rtc.video.BeautyOptions;
import com.zalvidex.momo.utils.GiftTypeMapper;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.PermissionRequester;
import com.zalvidex.momo.utils.TimeFormatter;
import com.zalvidex.momo.utils.ToastUtils;
import com.zalvidex.momo.utils.ViewAnimUtils;
import com.zalvidex.momo.websocket.CallListener;
import com.zalvidex.momo.websocket.ConnectionListener;
import com.zalvidex.momo.websocket.RandomMode;
import com.zalvidex.momo.websocket.WsClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Random;

/**
 * Also acts as the WsClient CallListener, registered in initView, when the call is placed, and
 * again whenever the socket reports a disconnect.
 */
public class RandomCallFragment extends BaseFragment implements CallListener {
    private static final String TAG = RandomCallFragment.class.getSimpleName();
    /**
     * Stays null until initEngine runs after permissions are granted, so every engine call in this
     * class except sendReward first checks for null.
     */
    private RtcEngine engine;
    /**
     * Filled when the engine reports CONNECTED; a gift submitted before then is sent on stream id
     * 0.
     */
    private int dataStreamId;
    /**
     * Comes from the "key_base_bean_1" argument; when it is null, no channel is joined from
     * startCall and startChat sends nothing.
     */
    private RandomInfoBean roomInfo;
    /**
     * Non-null only between playRingtone and releaseRingtone, which is how onPause and onResume
     * know whether to touch it.
     */
    private MediaPlayer ringtonePlayer;
    /**
     * Requested together; all three must be granted before startCall runs.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionRequester permissionHelper = new PermissionRequester();

    private RelativeLayout remoteVideoContainer;
    private FrameLayout localVideoContainer;
    private SurfaceView remoteView, localView;
    private LinearLayout controlPanel;
    private ImageView giftAnimateImage, callButton, muteButton, videoButton, switchCameraButton, reportButton;
    /**
     * muted and videoMuted hold the toggle state of the mute and video buttons, and hungUp makes
     * hangUp run its teardown at most once.
     */
    private boolean channelJoined, connected, muted, videoMuted, hungUp;
    /**
     * Filled from roomInfo in initView and passed to every WsClient call, to reward submission,
     * blocking and reporting.
     */
    private UserBean remoteUser = new UserBean();

    /**
     * Nulling the field makes a second call a no-op and stops onResume from restarting a released
     * player.
     */
    private void releaseRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Creates a new looping player each time; it keeps playing until joinChannel calls
     * releaseRingtone.
     */
    private void playRingtone() {
        ringtonePlayer = MediaPlayer.create(getActivity(), R.raw.duo);
        ringtonePlayer.setLooping(true);
        ringtonePlayer.start();
    }

    /**
     * Ticks counted by ringHandler, one per second once the first what-0 message is posted.
     */
    int ringCount = 0;

    /**
     * Each what-0 message re-posts itself one second later before checking the count; when the
     * count passes 5 (on the sixth tick) it shows the call UI and removes the pending repost, so
     * the loop stops.
     */
    Handler ringHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ringCount++;
                    MomoUtils.logMessage(0, TAG, "count == " + ringCount);
                    ringHandler.sendEmptyMessageDelayed(0, 1000);
                    if (ringCount > 5) {
                        finishCallUi();
                        ringHandler.removeMessages(0);
                    }
                    break;
            }
        }
    };


    /**
     * callSeconds is the elapsed call time shown in timeText; waitCount counts what-2 ticks before
     * the call is placed.
     */
    int callSeconds = 0, waitCount = 0;
    // what 1: call timer tick, what 2: short wait before the call is placed over the socket
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // what 0 is accepted but does nothing here.
                case 0:
                    break;
                // Self-repeating one-second tick started when the engine reports CONNECTED; it
                // only stops when onDestroyView clears the handler. For example, after 65 ticks
                // timeText shows TimeFormatter.formatTime(65).
                case 1:
                    callSeconds++;
                    timeText.setText(TimeFormatter.formatTime(callSeconds));
                    uiHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    // With the check below, the first message reposts once and the second one goes
                    // on to place the call, so the wait is about two seconds.
                    waitCount++;
                    MomoUtils.logMessage(0, TAG, "count = " + waitCount);
                    if (waitCount < 2) {
                        uiHandler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        // If the socket is down, there is no way to place the call, so an error is
                        // shown and the page closes.
                        if (!WsClient.getInstance().isConnected()) {
                            ToastUtils.show(getResources().getString(R.string.error_template));
                            getActivity().finish();
                        } else {
                            // Re-registers this fragment first so the replies to callUser come
                            // back here.
                            WsClient.getInstance().setCallListener(RandomCallFragment.this);
                            long currentTime = System.currentTimeMillis();
                            // Joins the current time in milliseconds with a number from 1000 to
                            // 1199 (nextInt(200) gives 0 to 199); for example, millis 123456 and a
                            // draw of 57 give "1234561057".
                            String chatNo = "" + currentTime + (new Random().nextInt(200) + 1000);
                            remoteUser.setChatNo(chatNo);
                            WsClient.getInstance().callUser(remoteUser);
                            // Reports "SC" with value "0" to the server once the call request has
                            // gone out.
                            sendSocketCommit("SC", "0");
                        }
                    }
                    break;
            }
        }
    };
    private TextView timeText;

    /**
     * Posts ApiClient.commitSocket on the UI thread, so callers on engine or socket threads can
     * use it. Nothing is sent when the fragment is detached, and the result is only logged.
     */
    public void sendSocketCommit(String requestId, String value) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getInstance().commitSocket(requestId, value, new ApiCallback(new ResultCallback() {

                        @Override
                        public void onResult(Object result, String data) {
                            MomoUtils.logMessage(0, TAG, "commit socket");
                        }
                    }, getActivity(), false, (BaseActivityMOMO) getActivity()));
                }
            });
        }
    }

    /**
     * On a socket disconnect, re-registers this fragment as the WsClient call listener so later
     * call events still reach it; a reconnect, or a call with the view gone, does nothing.
     */
    private ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void onConnectionChanged(boolean connected) {

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (getView() != null) {
                            if (!connected) {
                                WsClient.getInstance().setCallListener(RandomCallFragment.this);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Layout containing the video containers, controls and overlays looked up in bindViews and
     * findView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_radom_call;
    }

    @Override
    public void loadData() {
    }

    /**
     * Sets up listeners and the remote user, binds views and then asks for permissions. The
     * permission request has to come last because startCall, run on grant, uses the containers and
     * timeText bound here.
     */
    @Override
    protected void initView(View view) {

        Bundle bundle = getArguments();

        // Without arguments there is no room to call, so the page closes at once.
        if (bundle == null) {
            getActivity().finish();
            return;
        }

        setClickListeners(R.id.tv_remove_mark);
        // The overlay container stays hidden until finishCallUi animates it in.
        findView(R.id.container).setVisibility(View.GONE);
        // May be null if the argument is missing or of another type; the steps below then leave
        // remoteUser empty.
        roomInfo = (RandomInfoBean) bundle.getSerializable("key_base_bean_1");

        if (roomInfo != null) {

            findView(R.id.tv_remove_mark).setOnClickListener((v) -> {
                findView(R.id.rl_mark).setVisibility(View.GONE);
            });

            // The remote uid arrives as a string and is parsed to a long; a non-numeric value
            // makes parseLong throw here.
            remoteUser.setUid(Long.parseLong(roomInfo.getRemoteUid()));
            remoteUser.setAvatar(roomInfo.getAvatar());
            remoteUser.setNickname(roomInfo.getNickname());
            remoteUser.setMinConsumeDiamond(roomInfo.getPrice());
        }

        // Registered before permissions are asked, so socket call events can arrive even before
        // the engine exists.
        WsClient.getInstance().setCallListener(this);
        ((EmptyActivityMOMO) getActivity()).setCanBackFinish(false);
        setClickListeners(
                R.id.btn_call,
                R.id.btn_switch_camera,
                R.id.btn_mute,
                R.id.tv_gift_box,
                R.id.iv_report,
                R.id.btn_video,
                R.id.iv_close,
                R.id.tv_request_gift

        );
        bindViews(view);
        requestPermissions();
        // Paired with removeListener in onDestroyView.
        SocketListenerManager.getInstance().addListener(connectionListener);
    }

    /**
     * Granting all permissions starts the call; denying any of them shows a toast and closes the
     * page, so no engine is ever created.
     */
    private void requestPermissions() {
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
     * Does nothing when the engine was never created, e.g. permissions denied, or the call was hung
     * up already; so endCallForUser and the status update go out once, and only for a started call.
     */
    private void hangUp() {
        if (engine != null && !hungUp) {
            // Setting the flag first makes the calls that follow from finish (onDestroyView calls
            // hangUp again) return early.
            hungUp = true;
            MomoUtils.logMessage(0, TAG, "endCall");
            // Views are detached before leaving the channel, and the socket and server are told
            // about the end only after that.
            removeLocalView();
            removeRemoteView();
            leaveChannel();
            WsClient.getInstance().endCallForUser(remoteUser);
            // Tells the server the room has ended through ApiClient.endChat.
            startChat();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Sends endChat for the current room id with an empty second argument; the result is only
     * logged, and nothing is sent without roomInfo.
     */
    private void startChat() {
        if (roomInfo != null) {
            ApiClient.getInstance().endChat(roomInfo.getRoomId(), "", new ApiCallback(new ResultCallback() {
                @Override
                public void onResult(Object result, String data) {
                    MomoUtils.logMessage(0, TAG, "startChat");
                }
            }, getActivity(), (BaseActivityMOMO) getActivity()));
        }
    }

    /**
     * The engine has to be created first, because configureVideo and startLocalPreview skip their
     * engine calls when it is null. The controls start hidden with only the call button showing;
     * joinChannel later flips them.
     */
    private void startCall() {
        initEngine();
        configureVideo();
        startLocalPreview();
        playRingtone();
        setControlsVisible(false);
        RandomInfoBean roomInfo = this.roomInfo;

        if (roomInfo != null) {
            // Joins the channel named by the room id; the socket can also trigger a join later
            // through onJoinChannel.
            joinChannel(roomInfo.getRoomId());
        }
    }

    /**
     * Enables video and encodes at 640x360 and 15 fps, locked to portrait.
     */
    private void configureVideo() {
        if (engine != null) {
            engine.enableVideo();
            engine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_640x360,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        }
    }

    /**
     * Creates the local renderer and attaches it with uid 0, which the engine uses for the local
     * user. The media-overlay Z order keeps this SurfaceView drawn above the remote one. VIP users
     * also get the call timer text shown here.
     */
    private void startLocalPreview() {
        localView = RtcEngine.CreateRendererView(getActivity());
        localView.setZOrderMediaOverlay(true);
        localVideoContainer.addView(localView);

        if (MomoUtils.isVip()) {
            timeText.setVisibility(View.VISIBLE);
        }

        if (engine != null) {
            engine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        }
    }

    /**
     * Builds the engine with the application context and the app id string resource; its event
     * handler is where the rest of the call flow is driven. Any creation failure is logged and
     * rethrown as a RuntimeException.
     */
    private void initEngine() {

        try {
            engine = RtcEngine.create(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.agora_app_id), new IRtcEngineEventHandler() {
                @Override
                public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                    // Masks the 32-bit uid to print it as unsigned; for example, a uid of -1 logs
                    // as 4294967295.
                    MomoUtils.logMessage(0, TAG, "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                    if (engine != null) {
                        // Audio is enabled only once the channel join has succeeded.
                        engine.enableAudio();
                    }
                }

                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    MomoUtils.logMessage(0, TAG, "onConnectionStateChanged state == " + state);
                    // On CONNECTED, it marks the call connected, shows the gift box only for
                    // non-VIP users, starts the call timer and opens the data stream that carries
                    // gift messages.
                    if (state == Constants.CONNECTION_STATE_CONNECTED) {
                        connected = true;
                        MomoUtils.logMessage(0, TAG, "CONNECTION_STATE_CONNECTED ");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    findView(R.id.tv_gift_box).setVisibility(MomoUtils.isVip() ? View.GONE : View.VISIBLE);
                                    uiHandler.sendEmptyMessageDelayed(1, 1000);
                                }
                            }
                        });

                        if (engine != null) {
                            // The two true flags ask for a reliable and ordered stream, so gift
                            // messages arrive once and in sequence.
                            dataStreamId = engine.createDataStream(true, true);
                        }

                    } else if (state == Constants.CONNECTION_STATE_DISCONNECTED
                            && reason != Constants.CONNECTION_CHANGED_LEAVE_CHANNEL) {
                        // A dropped RTC connection reports "CC" to the server and then closes the
                        // page; the user's own leave (hang-up) is no dropped connection.
                        sendSocketCommit("CC", "0");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getContext() != null) {
                                    ToastUtils.show(getContext().getResources().getString(R.string.error_template));
                                }
                                // Runs after the "CC" commit above, whether or not the toast could
                                // be shown.
                                finishPage();
                            }
                        });
                    }
                }

                @Override
                public void onUserJoined(int uid, int elapsed) {
                    super.onUserJoined(uid, elapsed);
                    MomoUtils.logMessage(0, TAG, "onUserJoined： " + uid);
                    finishCallUi();
                }

                @Override
                public void onUserOffline(int uid, int reason) {
                    MomoUtils.logMessage(0, TAG, "onUserOffline： " + uid);
                    handleRemoteUserLeft();
                }

                @Override
                public void onStreamMessage(int uid, int streamId, byte[] data) {
                    super.onStreamMessage(uid, streamId, data);
                    onStreamData(data);
                }

                @Override
                public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
                    super.onStreamMessageError(uid, streamId, error, missed, cached);
                    MomoUtils.logMessage(0, TAG, "uid == " + uid + "error==" + error);
                }

                @Override
                public void onRemoteVideoStateChanged(final int uid, final int state, int reason, int elapsed) {
                    super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
                    MomoUtils.logMessage(0, TAG, "onRemoteVideoStateChanged == " + state + " reason==" + reason);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (state == Constants.REMOTE_VIDEO_STATE_STOPPED) {
                                showViews(R.id.ivAvater1);
                                invisibleViews(R.id.remote_video_view_container);
                            }
                            else if (state == Constants.REMOTE_VIDEO_STATE_DECODING) {
                                hideViews(R.id.ivAvater1);
                                showViews(R.id.remote_video_view_container);
                            }
                        }
                    });

                }

                @Override
                public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
                    addRemoteView(uid);
                }
            });
        } catch (Exception e) {
            MomoUtils.logMessage(1, TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }

    }

    /**
     * Opens the recharge prompt; its onCharged callback does nothing, so the call carries on
     * unchanged after a recharge.
     */
    private void showChargeDialog() {
        MomoUtils.showChargeDialogFor(
                getActivity(),
                getResources().getString(R.string.charge_gift_title),
                new MomoUtils.ChargeCallback() {
                    @Override
                    public void onCharged(String from) {
                    }
                });
    }


    /**
     * The socket names the channel to join; the remote uid it passes is not used here.
     */
    @Override
    public void onJoinChannel(String remoteUid, String channelName) {
        joinChannel(channelName);
    }

    /**
     * Runs on the UI thread and skips work when the view is gone. A child tagged with the same uid
     * means a renderer already exists, so repeated decode events for one uid add only one view.
     */
    private void addRemoteView(final int uid) {
        if (getView() == null)
            return;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int count = remoteVideoContainer.getChildCount();
                    View existingView = null;
                    for (int i = 0; i < count; i++) {
                        View v = remoteVideoContainer.getChildAt(i);
                        // The Integer tag is unboxed and compared with the int uid.
                        if (v.getTag() instanceof Integer && ((Integer) v.getTag() == uid)) {
                            existingView = v;
                        }
                    }
                    if (existingView != null) {
                        return;
                    }
                    if (getActivity() != null) {
                        remoteView = RtcEngine.CreateRendererView(getActivity());
                        remoteVideoContainer.addView(remoteView);
                        if (engine != null) {
                            engine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                        }
                        // VIP users get the beauty effect switched on once the remote video
                        // appears.
                        if (MomoUtils.isVip()) {
                            setBeautyEffect(true);
                        }
                        // The tag is what the duplicate scan above matches on later.
                        remoteView.setTag(uid);
                    }
                }
            });
        }
    }

    /**
     * Passes the flag with the default beauty options; it does nothing before the engine exists.
     */
    public void setBeautyEffect(boolean enabled) {
        if (engine != null) {
            engine.setBeautyEffectOptions(enabled, BeautyOptions.DEFAULT_OPTIONS);
        }
    }


    /**
     * Nulling the field makes a second call a no-op.
     */
    private void removeRemoteView() {
        if (remoteView != null) {
            remoteVideoContainer.removeView(remoteView);
        }
        remoteView = null;
    }

    /**
     * Also hides the timer text. timeText is bound before the engine exists, and hangUp needs the
     * engine, so it is set by the time this runs from there.
     */
    private void removeLocalView() {
        if (localView != null) {
            localVideoContainer.removeView(localView);
        }
        localView = null;
        timeText.setVisibility(View.GONE);
    }

    private void leaveChannel() {
        if (engine != null) {
            engine.leaveChannel();
        }
    }

    /**
     * Does nothing when the fragment is detached. On the UI thread, it joins with a null token and
     * uid 0, then hides the avatar and background, shows the call controls and stops the ringtone.
     */
    private void joinChannel(final String channelName) {
        if (getActivity() == null || getView() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MomoUtils.logMessage(0, TAG, "joinAgoraChannel");
                // Recorded as soon as the join is attempted.
                channelJoined = true;
                if (engine != null) {
                    engine.enableWebSdkInteroperability(true);
                    engine.joinChannel(null, channelName, "Extra Data", 0);
                }
                hideViews(R.id.ivAvater1, R.id.bg);
                setControlsVisible(true);
                releaseRingtone();
            }
        });
    }

    /**
     * Empty states are ignored. The state string is mapped to RandomMode by name, NM and PCM show
     * the server message as a toast, and all other modes are ignored.
     */
    @Override
    public void handleCallState(String callState, String msg) {

        if (getActivity() == null || getView() == null)
            return;
        if (TextUtils.isEmpty(callState))
            return;

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                switch (RandomMode.valueOf(callState)) {
                    case NM:
                        showToast("" + msg + "");
                        break;
                    case PCM:
                        showToast("" + msg + "");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Opens the request-gift dialog for the remote user. Too few diamonds leads to the charge
     * dialog, an error shows a long toast, and the plain callback does nothing.
     */
    @Override
    public void showRechargeDialog(String callState) {

        RequestGiftStarDialog dialog = new RequestGiftStarDialog(remoteUser, new RequestGiftStarDialog.StarRatingCallback() {
            @Override
            public void onInsufficientDiamonds() {
                showChargeDialog();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void callBack() {

            }
        });

        dialog.show(getChildFragmentManager(), "MyDialogFragment");
    }

    /**
     * Handles socket chat errors on the UI thread; empty states and a detached fragment are
     * ignored.
     */
    @Override
    public void handleChatError(String chatState) {

        MomoUtils.logMessage(0, TAG, "chatMessage " + chatState);

        if (getActivity() == null || getView() == null)
            return;

        if (TextUtils.isEmpty(chatState))
            return;

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                switch (RandomMode.valueOf(chatState)) {
                    // The peer cannot take the call, so the user is told and the call is ended.
                    case EM_CANNOT_CHAT:
                        showToastRes(R.string.user_busy_or_offline);
                        hangUp();
                        break;
                    // Non-VIP users are sent to the wallet page. The explicit finish after hangUp
                    // still closes the page when hangUp returned early because the engine was
                    // never created or the call had already ended.
                    case EM_NOT_ENOUGH:
                        if (!MomoUtils.isVip()) {
                            showToastRes(R.string.purchase_diamonds);
                            startPage(WalletFragment.class, null);
                        }
                        hangUp();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * The call button always takes the opposite state from the in-call controls; for example,
     * false hides mute, video, report, switch camera and the panel, and shows the call button. For
     * VIP users, the request-gift button follows the controls too.
     */
    private void setControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        int callVisibility = visible ? View.GONE : View.VISIBLE;

        muteButton.setVisibility(visibility);
        videoButton.setVisibility(visibility);
        reportButton.setVisibility(visibility);
        switchCameraButton.setVisibility(visibility);
        controlPanel.setVisibility(visibility);
        callButton.setVisibility(callVisibility);

        if (MomoUtils.isVip()) {
            findView(R.id.tv_request_gift).setVisibility(visibility);
        }
    }

    /**
     * The socket's end-of-call is handled the same way as the remote user going offline in the
     * engine.
     */
    @Override
    public void onVideoChatEnd() {
        MomoUtils.logMessage(0, TAG, "endVideoChat： ");
        handleRemoteUserLeft();
    }

    /**
     * Removes the remote renderer and finishes the hosting activity when it is an
     * EmptyActivityMOMO. The resulting onDestroyView then runs hangUp to leave the channel and
     * notify the server.
     */
    private void handleRemoteUserLeft() {
        if (getView() == null || getActivity() == null) {
            MomoUtils.logMessage(0, TAG, "onRemoteUserLeft： null");
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeRemoteView();
                if (getActivity() != null && getActivity() instanceof EmptyActivityMOMO) {
                    MomoUtils.logMessage(0, TAG, "onRemoteUserLeft： EmptyActivity");
                    ((EmptyActivityMOMO) getActivity()).finish();
                }
            }
        });
    }

    /**
     * Looks up the views later code relies on; startLocalPreview and setControlsVisible need these
     * fields set. The diamond gift button is shown and made clickable only for VIP users.
     */
    private void bindViews(View view) {
        localVideoContainer = view.findViewById(R.id.local_video_view_container);
        timeText = view.findViewById(R.id.tv_time);
        remoteVideoContainer = view.findViewById(R.id.remote_video_view_container);
        callButton = view.findViewById(R.id.btn_call);
        muteButton = view.findViewById(R.id.btn_mute);
        videoButton = view.findViewById(R.id.btn_video);
        reportButton = view.findViewById(R.id.iv_report);
        switchCameraButton = view.findViewById(R.id.btn_switch_camera);
        giftAnimateImage = view.findViewById(R.id.iv_animate);
        TextView giftCount = view.findViewById(R.id.tv_gift_count);
        controlPanel = view.findViewById(R.id.control_panel);

        if (MomoUtils.isVip()) {
            showViews(R.id.tv_gift_diamond);
            setClickListeners(R.id.tv_gift_diamond);
        } else {
            hideViews(R.id.tv_gift_diamond);
        }
    }

    /**
     * Teardown order: the ringtone is released, then pending timer and wait ticks are dropped so
     * they do not touch a destroyed view, then hangUp leaves the channel while the engine still
     * exists. The socket listener is removed and the engine destroyed after that.
     */
    @Override
    public void onDestroyView() {
        releaseRingtone();
        MomoUtils.logMessage(0, TAG, "onDestroyView");
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.removeMessages(0);
        uiHandler.removeMessages(1);
        hangUp();
        SocketListenerManager.getInstance().removeListener(connectionListener);
        RtcEngine.destroy();
        super.onDestroyView();
    }


    /**
     * icon holds the drawable chosen for the toggle button that was tapped.
     */
    @Override
    public void onClick(View v) {
        int icon = 0;

        switch (v.getId()) {

            // Answers over the socket and switches straight to the in-call controls.
            case R.id.btn_call:
                WsClient.getInstance().answerCall(remoteUser);
                setControlsVisible(true);
                break;
            case R.id.iv_close:
                hangUp();
                break;
            case R.id.tv_request_gift:
                WsClient.getInstance().acceptRequest(remoteUser);
                break;
            // Both gift buttons open the same dialog. GiftTypeMapper returns 0 for views that are
            // not gifts, and those taps are ignored.
            case R.id.tv_gift_box:
            case R.id.tv_gift_diamond:
                BaseDialogFragment dialog = new GiftDialog();
                dialog.show(getChildFragmentManager(), "MyDialogFragment");
                dialog.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {

                    @Override
                    public void onViewCreated(View view) {

                    }

                    @Override
                    public void onClick(int viewId) {
                        int giftType = GiftTypeMapper.getGiftValue(viewId);
                        if (giftType != 0) {
                            sendGift(giftType);
                        }
                    }
                });
                break;
            case R.id.iv_report:
                showReportDialog();
                break;
            case R.id.btn_switch_camera:
                if (engine != null) engine.switchCamera();
                break;
            // Muting video also detaches the local SurfaceView and makes its container INVISIBLE;
            // unmuting re-attaches the same view. A second tap always reverses the first.
            case R.id.btn_video:
                videoMuted = !videoMuted;
                if (engine != null) engine.muteLocalVideoStream(videoMuted);
                if (videoMuted) {
                    if (localView != null) {
                        localVideoContainer.removeView(localView);
                    }
                    invisibleViews(R.id.local_video_view_container);
                } else {
                    if (localView != null) {
                        localVideoContainer.addView(localView);
                    }
                    showViews(R.id.local_video_view_container);
                }

                icon = videoMuted ? R.drawable.btn_video_unable : R.drawable.btn_video_enable;
                videoButton.setImageResource(icon);
                break;
            // Flips the local audio mute and swaps the icon to match.
            case R.id.btn_mute:
                muted = !muted;
                if (engine != null) engine.muteLocalAudioStream(muted);
                icon = muted ? R.drawable.btn_mute : R.drawable.btn_unmute;
                muteButton.setImageResource(icon);
                break;

            default:
                break;
        }
    }

    /**
     * Posts an AwardRecord on the default EventBus, animates in the overlay container and
     * recolours the status bar. It is reached from onUserJoined and from ringHandler's sixth tick.
     */
    private void finishCallUi() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AwardRecord());
                    ViewAnimUtils.showWithAnim(findView(R.id.container));
                    getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.color_262626));
                }
            });
        }
    }

    /**
     * Offers report, block and cancel for the remote user. Block opens a confirmation dialog whose
     * second button calls the block API. Report opens ReportFragment with the uid.
     */
    private void showReportDialog() {
        BaseDialogFragment widgetDialog = new BaseDialogFragment();
        widgetDialog.setLayout(R.layout.dialog_report);
        widgetDialog.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {

            @Override
            public void onViewCreated(View view) {
                TextView nameView = view.findViewById(R.id.tv_block);
                nameView.setText(String.format(getResources().getString(R.string.format_bolck), remoteUser.getNickname()));
                widgetDialog.setDialogViewsOnClickListener(view,
                        R.id.tv_report,
                        R.id.tv_block,
                        R.id.tv_cancel
                );
            }

            @Override
            public void onClick(int viewId) {
                switch (viewId) {
                    case R.id.tv_cancel:
                        widgetDialog.dismiss();
                        break;
                    case R.id.tv_block:
                        BaseDialogFragment blockDialog = new BaseDialogFragment();
                        blockDialog.setLayout(R.layout.layout_two_btn_dialog);
                        blockDialog.setOnMyDialogListener(new BaseDialogFragment.DialogListener() {

                            @Override
                            public void onViewCreated(View dialogView) {
                                ((TextView) (dialogView.findViewById(R.id.tv1))).setText(String.format(getResources().getString(R.string.format_bolck), remoteUser.getNickname()));
                                ((TextView) (dialogView.findViewById(R.id.tv2))).setText(String.format(getResources().getString(R.string.format_bolck_tip), remoteUser.getNickname()));
                                ((TextView) (dialogView.findViewById(R.id.btn1))).setText(BaseApplication.getAppContext().getString(R.string.cancel));
                                ((TextView) (dialogView.findViewById(R.id.btn2))).setText(BaseApplication.getAppContext().getString(R.string.ok_));
                                blockDialog.setDialogViewsOnClickListener(dialogView, R.id.btn1, R.id.btn2);
                            }

                            @Override
                            public void onClick(int viewId) {
                                switch (viewId) {
                                    case R.id.btn2:
                                        ApiClient.getInstance().blockUser("" + remoteUser.getUid(), new ApiCallback(new ResultCallback() {
                                            @Override
                                            public void onResult(Object result, String data) {
                                                ToastUtils.show("Block Success");
                                                // A missing stored list is replaced by a new one, so
                                                // the first block still gets saved.
                                                ArrayList<String> blockUsers = DataManager.getInstance().getBlockUserList();
                                                if (blockUsers == null) {
                                                    blockUsers = new ArrayList<>();
                                                }
                                                blockUsers.add(remoteUser.getUid() + "");
                                                DataManager.getInstance().setBlockUserList(blockUsers);
                                            }
                                        }, getActivity(), (BaseActivityMOMO) getActivity()));
                                        break;
                                }
                            }
                        });

                        blockDialog.show(getChildFragmentManager(), "MyDialogFragment");
                        break;
                    case R.id.tv_report:
                        // The uid is passed as a string under the "uid" key.
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", "" + remoteUser.getUid());
                        startPage(ReportFragment.class, bundle);
                        break;
                }
            }
        });

        widgetDialog.show(getChildFragmentManager(), "MyDialogFragment");
    }

    /**
     * The gift id sent to the peer comes from the tapped gift's value through GiftTypeMapper.
     */
    private void sendGift(int giftValue) {
        MomoUtils.logMessage(0, TAG, "sendGiftMsg ");
        sendReward("gift", GiftTypeMapper.getGiftId(giftValue), giftValue);
    }

    /**
     * Submits the reward to the server first, and only on success sends it as JSON on the data
     * stream so the peer's onStreamData can show it. Error code 1006 shows the server message and
     * the charge dialog; other server and connection errors are silent.
     */
    private void sendReward(final String rewardType, final int id, final int value) {
        ApiClient.getInstance().submitReward(rewardType, value, remoteUser.getUid(), new ApiCallback(new ResultCallback() {
            @Override
            public void onResult(Object result, String data) {
                MomoUtils.logMessage(0, TAG, "requsetReward onNext:" + data + "  type:" + rewardType);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", "DO");
                    jsonObject.put("value", value);
                    jsonObject.put("type", "SD");
                    jsonObject.put("remoteUid", "" + remoteUser.getUid());
                    jsonObject.put("reward_type", rewardType);
                    jsonObject.put("id", id);
                    // Encoded with the platform default charset, which on Android is UTF-8;
                    // onStreamData decodes the same way.
                    byte[] userData = jsonObject.toString().getBytes();
                    engine.sendStreamMessage(dataStreamId, userData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MomoUtils.logMessage(0, TAG, "requsetReward " + e.getMessage());
                }
            }
        }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onServerError(int errorCode, String msg) {
                if (errorCode == 1006) {
                    showToast(msg);
                    showChargeDialog();
                }
            }

            @Override
            public void onConnectError(Throwable e) {
            }
        }));
    }

    /**
     * Decodes one data-stream message on the UI thread and, when it maps to an icon, plays a
     * two-second grow animation and shows a toast with the value.
     */
    private void onStreamData(byte[] data) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String json = new String(data);
                MomoUtils.logMessage(0, TAG, "data == " + json);
                Gson gson = new Gson();
                RewardMsgBean entity;
                try {
                    entity = gson.fromJson(json, RewardMsgBean.class);
                } catch (JsonParseException e) {
                    MomoUtils.logMessage(1, TAG, "stream data parse error " + e.getMessage());
                    // Malformed JSON is logged and dropped without any UI change.
                    return;
                }
                // Gson returns null for an empty payload, which is dropped here as well.
                if (entity == null) {
                    return;
                }
                int value = entity.getValue();
                int icon;

                ThemeType themeType = null;
                // Any reward type other than "action", including null, is treated as a gift and
                // mapped by value. Only "action" looks its id up in ThemeType, and an unknown id
                // gives icon 0.
                if ("gift".equals(entity.getReward_type()) || !"action".equals(entity.getReward_type())) {
                    icon = GiftTypeMapper.getGiftIcon(value);
                } else if ((themeType = ThemeType.fromValue(entity.getId())) == null) {
                    icon = 0;
                } else {
                    switch (themeType) {
                        case FAIRY_HOLE:
                            icon = R.drawable.talent_fairy_hole;
                            break;
                        case ANGEL_KISS:
                            icon = R.drawable.talent_angel_kiss;
                            break;
                        case ALICE_IN_WONDERLAND:
                            icon = R.drawable.talent_alice_in_wonderland;
                            break;
                        default:
                            icon = 0;
                            break;
                    }
                }

                // Icon 0 means nothing to show, so neither the animation nor the toast appears.
                if (icon == 0) {
                    return;
                }

                giftAnimateImage.setVisibility(View.VISIBLE);
                giftAnimateImage.setImageDrawable(getResources().getDrawable(icon));
                AnimationSet animationSet = new AnimationSet(true);
                // Scales from 0 to 1 around the view's centre (0.5 is the midpoint).
                ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setFillAfter(true);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(2000L);
                // Clearing first restarts the animation when a new gift arrives while one is still
                // playing.
                giftAnimateImage.clearAnimation();
                giftAnimateImage.startAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The image is hidden when the animation ends, ready for the next gift.
                        giftAnimateImage.setVisibility(View.GONE);
                    }
                });

                Toast.makeText(getContext(), "Received  " + value + "  Diamonds", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Pauses the ringtone while the page is in the background; nothing happens once it has been
     * released.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ringtonePlayer != null) {
            ringtonePlayer.pause();
        }
    }

    /**
     * Forwards the result to PermissionRequester, which is what triggers onGranted or onDenied in
     * requestPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restarts a paused ringtone; after joinChannel the player is null, so nothing plays.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ringtonePlayer != null) {
            ringtonePlayer.start();
        }
    }
}
