package com.zalvidex.momo.websocket;

/**
 * Preview-call events of the socket (registered with WsClient.setChatListener).
 */
public interface CallEventListener {

    /**
     * PVBC: a status text for the call.
     */
    void onStatus(String status);

    /**
     * PVAC accepted: join the channel.
     */
    void onCallConnect(String callingId, String channelId);

    /**
     * NM and the like: a notice key and its text.
     */
    void onNotice(String key, String value);

    /**
     * CC: the call ended.
     */
    void onCallEnd();

    /**
     * PVAC with any value but "1": the preview was rejected.
     */
    void onRejected();
}
