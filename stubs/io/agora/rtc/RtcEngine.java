// Stand-in for the Agora RTC SDK's io.agora.rtc.RtcEngine (2.9-3.x): only what momo calls. No
// camera, codec or network can run here: the engine records its settings and state, and engines of
// this process that join the same channel name see each other. Every handler callback the code
// waits for is delivered on the main looper: joinChannel -> onConnectionStateChanged(CONNECTED) and
// onJoinChannelSuccess, and for each other user in the channel onUserJoined and (when that user
// sends video) onRemoteVideoStateChanged(DECODING) and onFirstRemoteVideoDecoded; leaveChannel ->
// onConnectionStateChanged(DISCONNECTED, LEAVE_CHANNEL) and, for the others,
// onRemoteVideoStateChanged(STOPPED) and onUserOffline;
// muteLocalVideoStream -> the others' onRemoteVideoStateChanged;
// sendStreamMessage -> the others' onStreamMessage. After destroy() nothing more is delivered.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RtcEngine {

    // Reasons and error codes as the SDK reports them.
    private static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    private static final int USER_OFFLINE_QUIT = 0;
    private static final int REMOTE_VIDEO_REASON_INTERNAL = 0;
    private static final int REMOTE_VIDEO_REASON_REMOTE_MUTED = 5;
    private static final int REMOTE_VIDEO_REASON_REMOTE_UNMUTED = 6;
    private static final int REMOTE_VIDEO_REASON_REMOTE_OFFLINE = 7;
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_INITIALIZED = -7;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final int ERR_NOT_IN_CHANNEL = -113;
    private static final int ERR_SIZE_TOO_LARGE = -114;
    private static final int MAX_STREAM_MESSAGE_BYTES = 1024;

    private static final Object LOCK = new Object();
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static final Random RANDOM = new Random();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler handler;
    private final String appId;

    private volatile boolean destroyed;
    private boolean videoEnabled;
    private boolean audioEnabled;
    private boolean webSdkInteroperability;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private boolean frontCamera = true;
    private boolean beautyEnabled;
    private BeautyOptions beautyOptions;
    private VideoEncoderConfiguration encoderConfiguration;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    private String channel;
    private int uid;
    private long joinTime;
    private int nextStreamId = 1;
    private final Set<Integer> streams = new HashSet<>();

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null) {
            throw new Exception("RtcEngine.create: context is null");
        }
        RtcEngine engine = new RtcEngine(appId, handler);
        synchronized (LOCK) {
            // Each call adds another engine, so several engines can live in one process and meet
            // in a channel. The Agora SDK supports only one RtcEngine per app.
            ENGINES.add(engine);
        }
        return engine;
    }

    /**
     * Destroys the engine (every engine of this process): each leaves its channel without a
     * callback of its own, and no callback is delivered afterwards.
     */
    public static void destroy() {
        synchronized (LOCK) {
            for (RtcEngine engine : ENGINES) {
                if (engine.channel != null) {
                    engine.leaveLocked();
                }
                engine.destroyed = true;
            }
            ENGINES.clear();
        }
    }

    /**
     * A view for setupLocalVideo / setupRemoteVideo; nothing is drawn into it here.
     */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            boolean wasSending = sendsVideo();
            videoEnabled = true;
            videoSendingChanged(wasSending, REMOTE_VIDEO_REASON_INTERNAL);
            return 0;
        }
    }

    public int enableAudio() {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            audioEnabled = true;
            return 0;
        }
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (config == null) return ERR_INVALID_ARGUMENT;
            encoderConfiguration = config;
            return 0;
        }
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            localCanvas = canvas;
            return 0;
        }
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (canvas == null) return ERR_INVALID_ARGUMENT;
            if (canvas.view == null) {
                remoteCanvases.remove(canvas.uid);
            } else {
                remoteCanvases.put(canvas.uid, canvas);
            }
            return 0;
        }
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            beautyEnabled = enabled;
            beautyOptions = options;
            return 0;
        }
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            webSdkInteroperability = enabled;
            return 0;
        }
    }

    public int switchCamera() {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            frontCamera = !frontCamera;
            return 0;
        }
    }

    public int muteLocalVideoStream(boolean muted) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            boolean wasSending = sendsVideo();
            localVideoMuted = muted;
            videoSendingChanged(wasSending, muted ? REMOTE_VIDEO_REASON_REMOTE_MUTED : REMOTE_VIDEO_REASON_REMOTE_UNMUTED);
            return 0;
        }
    }

    public int muteLocalAudioStream(boolean muted) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            localAudioMuted = muted;
            return 0;
        }
    }

    /**
     * Joins the channel; uid 0 lets the engine pick one. The join callbacks follow on the main
     * looper.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (TextUtils.isEmpty(channelName)) return ERR_INVALID_ARGUMENT;
            if (channel != null) return ERR_JOIN_CHANNEL_REJECTED;

            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            int newUid = optionalUid;
            while (newUid == 0 || uidTaken(members, newUid)) {
                newUid = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            }
            channel = channelName;
            uid = newUid;
            joinTime = SystemClock.elapsedRealtime();
            final String joined = channelName;
            final int myUid = newUid;
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS);
                    handler.onJoinChannelSuccess(joined, myUid, elapsed());
                }
            });
            for (RtcEngine other : members) {
                announceUser(this, other);
                announceUser(other, this);
            }
            members.add(this);
            return 0;
        }
    }

    /**
     * Leaves the channel: this engine gets onConnectionStateChanged(DISCONNECTED, LEAVE_CHANNEL),
     * the others in the channel see this user go offline.
     */
    public int leaveChannel() {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (channel != null) {
                leaveLocked();
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
                    }
                });
            }
            return 0;
        }
    }

    /**
     * Opens a data stream in the current channel and returns its id.
     */
    public int createDataStream(boolean reliable, boolean ordered) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (channel == null) return ERR_NOT_IN_CHANNEL;
            // Stream ids count up with no cap, and the reliable and ordered flags are ignored. The
            // Agora SDK lets a user create at most five data streams.
            int id = nextStreamId++;
            streams.add(id);
            return id;
        }
    }

    /**
     * Sends the bytes on an open data stream to every other user in the channel.
     */
    public int sendStreamMessage(final int streamId, byte[] message) {
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_INITIALIZED;
            if (channel == null) return ERR_NOT_IN_CHANNEL;
            if (message == null || !streams.contains(streamId)) return ERR_INVALID_ARGUMENT;
            // This stub checks only the 1024-byte size. The Agora SDK also limits a sender to 30
            // messages and 6 KB per second. Every message is delivered, so onStreamMessageError is
            // never called here.
            if (message.length > MAX_STREAM_MESSAGE_BYTES) return ERR_SIZE_TOO_LARGE;
            final int fromUid = uid;
            for (final RtcEngine other : CHANNELS.get(channel)) {
                if (other == this) continue;
                final byte[] copy = message.clone();
                other.post(new Runnable() {
                    @Override
                    public void run() {
                        other.handler.onStreamMessage(fromUid, streamId, copy);
                    }
                });
            }
            return 0;
        }
    }

    // ---- inside the stand-in (called with LOCK held) ----

    private boolean sendsVideo() {
        return videoEnabled && !localVideoMuted;
    }

    private static boolean uidTaken(List<RtcEngine> members, int candidate) {
        for (RtcEngine member : members) {
            if (member.uid == candidate) return true;
        }
        return false;
    }

    /**
     * Tells receiver that user joined its channel, and starts that user's video on it.
     */
    private static void announceUser(final RtcEngine receiver, final RtcEngine user) {
        final int userUid = user.uid;
        final boolean video = user.sendsVideo();
        final int[] size = user.videoSize();
        receiver.post(new Runnable() {
            @Override
            public void run() {
                receiver.handler.onUserJoined(userUid, receiver.elapsed());
                if (video) {
                    receiver.handler.onRemoteVideoStateChanged(userUid, Constants.REMOTE_VIDEO_STATE_DECODING, REMOTE_VIDEO_REASON_INTERNAL, receiver.elapsed());
                    receiver.handler.onFirstRemoteVideoDecoded(userUid, size[0], size[1], receiver.elapsed());
                }
            }
        });
    }

    private void videoSendingChanged(boolean wasSending, final int reason) {
        final boolean sending = sendsVideo();
        if (channel == null || sending == wasSending) return;
        final int myUid = uid;
        final int[] size = videoSize();
        for (final RtcEngine other : CHANNELS.get(channel)) {
            if (other == this) continue;
            other.post(new Runnable() {
                @Override
                public void run() {
                    other.handler.onRemoteVideoStateChanged(myUid,
                            sending ? Constants.REMOTE_VIDEO_STATE_DECODING : Constants.REMOTE_VIDEO_STATE_STOPPED,
                            reason, other.elapsed());
                    if (sending && reason == REMOTE_VIDEO_REASON_INTERNAL) {
                        other.handler.onFirstRemoteVideoDecoded(myUid, size[0], size[1], other.elapsed());
                    }
                }
            });
        }
    }

    private void leaveLocked() {
        List<RtcEngine> members = CHANNELS.get(channel);
        members.remove(this);
        if (members.isEmpty()) {
            CHANNELS.remove(channel);
        }
        final int myUid = uid;
        final boolean video = sendsVideo();
        for (final RtcEngine other : members) {
            other.post(new Runnable() {
                @Override
                public void run() {
                    if (video) {
                        other.handler.onRemoteVideoStateChanged(myUid, Constants.REMOTE_VIDEO_STATE_STOPPED, REMOTE_VIDEO_REASON_REMOTE_OFFLINE, other.elapsed());
                    }
                    other.handler.onUserOffline(myUid, USER_OFFLINE_QUIT);
                }
            });
        }
        channel = null;
        uid = 0;
        streams.clear();
        remoteCanvases.clear();
    }

    /**
     * Width and height of the video this engine sends (portrait when the configuration fixes it).
     */
    private int[] videoSize() {
        int width = 640;
        int height = 360;
        if (encoderConfiguration != null && encoderConfiguration.dimensions != null) {
            width = encoderConfiguration.dimensions.width;
            height = encoderConfiguration.dimensions.height;
            if (encoderConfiguration.orientationMode == VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
                    && width > height) {
                int swap = width;
                width = height;
                height = swap;
            }
        }
        return new int[]{width, height};
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinTime);
    }

    private void post(final Runnable callback) {
        if (handler == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.run();
                }
            }
        });
    }
}
