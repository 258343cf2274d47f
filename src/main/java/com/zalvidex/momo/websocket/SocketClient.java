package com.zalvidex.momo.websocket;

import com.zalvidex.momo.bean.DanmuSocketBean;

/**
 * Receives the danmu (SBM) messages of the socket.
 */
public interface SocketClient {
    void onDanmu(DanmuSocketBean bean);
}
