package com.zalvidex.momo.websocket;

/**
 * Told by SocketListenerManager when the socket connects or drops.
 */
public interface ConnectionListener {
    /**
     * true on connect, false when the socket drops.
     */
    void onConnectionChanged(boolean connected);
}
