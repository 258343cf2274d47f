package com.zalvidex.momo.websocket;

import com.zalvidex.momo.bean.RandomInfoBean;

/**
 * Random-match events of the socket. WsClient calls the first three names; RandomFragment
 * implements the last three, which receive them, and overrides onIncomingCall: only a heart from
 * the partner of its match card is a match found.
 */
public interface RandomListener {

    /**
     * Defaults forward to the methods below; overriding one replaces the forwarding, as
     * RandomFragment does with onIncomingCall.
     */
    default void onRandomInfo(RandomMode mode, RandomInfoBean info) {
        onRandomMatch(mode, info);
    }

    default void onIncomingCall() {
        onMatchFound();
    }

    default void onBreak() {
        onCallCancelled();
    }

    void onRandomMatch(RandomMode mode, RandomInfoBean info);

    void onMatchFound();

    void onCallCancelled();
}
