// Stand-in for DKVideoPlayer 2.x (com.dueeeke.videoplayer.player.IjkVideoView): only what momo
// calls. No decoder or renderer can run here: a plain view that records its url, controller and
// playback state, and registers with the VideoViewManager stand-in.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;

public class IjkVideoView extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    private String url;
    private StandardVideoController controller;
    private int state = STATE_IDLE;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the controller over the video area, replacing a previous one.
     */
    public void setVideoController(StandardVideoController videoController) {
        if (controller != null) {
            removeView(controller);
        }
        controller = videoController;
        if (videoController != null) {
            if (videoController.getParent() instanceof ViewGroup) {
                ((ViewGroup) videoController.getParent()).removeView(videoController);
            }
            addView(videoController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Registers this view as the VideoViewManager's current player (getCurrentVideoPlayer()).
     */
    public void addToVideoViewManager() {
        VideoViewManager.instance().setCurrentVideoPlayer(this);
    }

    /**
     * Starts playback of the url; without a url nothing plays.
     */
    public void start() {
        if (!TextUtils.isEmpty(url)) {
            state = STATE_PLAYING;
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /**
     * Pauses a playing video.
     */
    public void pause() {
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
        }
    }

    /**
     * Whether the player holds a started video (playing or paused).
     */
    public boolean isInPlaybackState() {
        return state == STATE_PLAYING || state == STATE_PAUSED;
    }

    /**
     * Releases the player: playback stops and the manager no longer holds it.
     */
    public void release() {
        state = STATE_IDLE;
        VideoViewManager.instance().clearIf(this);
    }
}
