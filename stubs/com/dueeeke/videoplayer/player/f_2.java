// Stand-in for DKVideoPlayer 2.x's VideoViewManager (obfuscated com.dueeeke.videoplayer.player.f_2):
// only what momo calls. Holds the current player registered by IjkVideoView.
package com.dueeeke.videoplayer.player;

public class f_2 {

    private static final f_2 INSTANCE = new f_2();

    private IjkVideoView current;

    private f_2() {
    }

    /**
     * The single manager.
     */
    public static f_2 c() {
        return INSTANCE;
    }

    /**
     * The current player, or null when none is registered.
     */
    public synchronized IjkVideoView a() {
        return current;
    }

    synchronized void setCurrent(IjkVideoView player) {
        current = player;
    }

    synchronized void clearIf(IjkVideoView player) {
        if (current == player) {
            current = null;
        }
    }
}
