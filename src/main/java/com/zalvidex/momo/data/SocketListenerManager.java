/*
 * Process-wide holder for socket-related callbacks. It keeps a list of ConnectionListener objects,
 * each told of every connection change through notifyConnectionChanged, plus single slots for a
 * SocketClient and a RandomListener. Listeners stay until removed.
 */
package com.zalvidex.momo.data;

import com.zalvidex.momo.websocket.ConnectionListener;
import com.zalvidex.momo.websocket.RandomListener;
import com.zalvidex.momo.websocket.SocketClient;

import java.util.ArrayList;

/**
 * socket 连接监听管理器
 * 通过 addListener 注册 ConnectionListener，
 * 连接状态变化时调用 notifyConnectionChanged 通知所有监听器
 */
public class SocketListenerManager {

    private static SocketListenerManager instance;
    // 连接监听器
    private ArrayList<ConnectionListener> listeners;
    // socket
    SocketClient danmuListener;
    // socket 监听
    RandomListener randomListener;

    private SocketListenerManager() {
    }

    public static SocketListenerManager getInstance() {
        if (instance == null) {
            synchronized ("SocketListenerManager") {
                if (instance == null)
                    instance = new SocketListenerManager();
            }
        }
        return instance;
    }

    public SocketClient getDanmuListener() {
        return this.danmuListener;
    }

    /**
     * Replaces any earlier listener; passing null clears the slot.
     */
    public void setRandomListener(RandomListener listener) {
        this.randomListener = listener;
    }

    public RandomListener getRandomListener() {
        return this.randomListener;
    }

    public void addListener(ConnectionListener listener) {
        if (listeners == null)
            listeners = new ArrayList<>();
        // Ignores duplicates; a listener stays registered until removeListener takes it out.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        // Removing a listener that is not registered, or before any was added, does nothing.
        if (listeners != null)
            listeners.remove(listener);
    }

    public void notifyConnectionChanged(boolean connected) {
        // Each listener gets the same flag in registration order; changing the list from inside
        // onConnectionChanged would throw ConcurrentModificationException.
        if (listeners != null) {
            for (ConnectionListener listener : listeners) {
                listener.onConnectionChanged(connected);
            }
        }
    }
}
