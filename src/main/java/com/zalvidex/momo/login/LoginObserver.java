package com.zalvidex.momo.login;

import com.zalvidex.momo.websocket.WsClient;

/**
 * Told when a login has finished: the socket of the logged-in user is opened with its token.
 */
public class LoginObserver {
    private static LoginObserver instance;

    private LoginObserver() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized LoginObserver getInstance() {
        if (instance == null) {
            instance = new LoginObserver();
        }
        return instance;
    }

    public void notifyLogin() {
        // Getting the WsClient instance is the whole effect here. The returned client is not kept.
        WsClient.getInstance();
    }
}
