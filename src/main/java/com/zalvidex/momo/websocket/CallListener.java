package com.zalvidex.momo.websocket;

/**
 * Call events of the socket for the call screen. WsClient calls the first five names; the call
 * screen (RandomCallFragment) implements the last five, which receive them.
 */
public interface CallListener {

    /**
     * Each default only forwards to a method below; an implementer that overrides a default stops
     * that forwarding.
     */
    default void onCallConnect(String token, String channel) {
        onJoinChannel(token, channel);
    }

    default void onNotice(String key, String value) {
        handleCallState(key, value);
    }

    default void onRequest(String uid) {
        showRechargeDialog(uid);
    }

    default void onError(String name) {
        handleChatError(name);
    }

    default void onCallEnd() {
        onVideoChatEnd();
    }

    void onJoinChannel(String remoteUid, String channel);

    void handleCallState(String state, String msg);

    void showRechargeDialog(String uid);

    void handleChatError(String state);

    void onVideoChatEnd();
}
