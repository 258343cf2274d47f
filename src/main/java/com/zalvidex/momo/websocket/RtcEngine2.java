package com.zalvidex.momo.websocket;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.utils.MomoUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * The RTC engine of the random-match preview: one Agora engine with its local preview, capture and
 * a data stream to the peer. The session id is the channel the engine is in (null outside one).
 */
public class RtcEngine2 {
    private static final String TAG = "RtcEngine2";

    private static RtcEngine2 instance;

    private RtcEngine engine;
    private String sessionId;
    private int dataStreamId;

    private RtcEngine2() {
        try {
            // If creation throws, engine stays null and every method below does nothing.
            engine = RtcEngine.create(BaseApplication.getAppContext(),
                    BaseApplication.getAppContext().getString(R.string.agora_app_id),
                    new IRtcEngineEventHandler() {
                        @Override
                        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                            // Set from the engine's join callback, so it stays null until joining
                            // has actually succeeded.
                            sessionId = channel;
                        }
                    });
        } catch (Exception e) {
            MomoUtils.logMessage(1, TAG, "create engine failed " + e.getMessage());
        }
    }

    public static synchronized RtcEngine2 getInstance() {
        if (instance == null) {
            instance = new RtcEngine2();
        }
        return instance;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sends the bytes to the peer on the engine's data stream (opened on first use).
     */
    public void sendData(byte[] data) {
        if (engine == null) {
            return;
        }
        // Zero means no stream is open yet, and a failed creation leaves zero or a negative error,
        // so every send tries again until one opens.
        if (dataStreamId <= 0) {
            dataStreamId = engine.createDataStream(true, true);
        }
        if (dataStreamId > 0) {
            engine.sendStreamMessage(dataStreamId, data);
        } else {
            MomoUtils.logMessage(1, TAG, "sendData: no data stream, error " + dataStreamId);
        }
    }

    /**
     * Stops drawing the local camera preview.
     */
    public void stopPreview() {
        if (engine != null) {
            engine.setupLocalVideo(null);
        }
    }

    /**
     * Stops sending the captured camera and microphone.
     */
    public void stopCapture() {
        if (engine != null) {
            engine.muteLocalVideoStream(true);
            engine.muteLocalAudioStream(true);
        }
    }

    /**
     * Leaves the channel; the session ends.
     */
    public void closeConnection() {
        if (engine != null) {
            engine.leaveChannel();
        }
        // Cleared even when there is no engine, so the next session opens a fresh data stream.
        sessionId = null;
        dataStreamId = 0;
    }

    /**
     * Ends the session and drops this engine; the next getInstance makes a new one.
     */
    public void release() {
        // Leaves the channel before dropping the engine, so the session cannot outlive it.
        closeConnection();
        engine = null;
        // Locks the class, the same lock the static synchronized getInstance uses; the identity
        // check keeps an older instance from clearing a newer one.
        synchronized (RtcEngine2.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
