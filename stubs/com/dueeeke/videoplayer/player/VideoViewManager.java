// Stand-in for DKVideoPlayer 2.x's VideoViewManager: only what momo calls. Holds the current player
// registered by IjkVideoView.
package com.dueeeke.videoplayer.player;

public class VideoViewManager {

    private static final VideoViewManager INSTANCE = new VideoViewManager();

    private IjkVideoView current;

    private VideoViewManager() {
    }

    /**
     * The single manager.
     */
    public static VideoViewManager instance() {
        return INSTANCE;
    }

    /**
     * The current player, or null when none is registered.
     */
    public synchronized IjkVideoView getCurrentVideoPlayer() {
        return current;
    }

    synchronized void setCurrentVideoPlayer(IjkVideoView player) {
        current = player;
    }

    synchronized void clearIf(IjkVideoView player) {
        if (current == player) {
            current = null;
        }
    }
}
