/*
 * Plays a video from a set URL in a bottom-anchored, full-width dialog with a standard controller.
 * Callers pass a context to the constructor and call setUrl before showing. onCreateView builds
 * the controller with that context and starts playback with videoUrl straight away. The video view
 * registers itself with the shared VideoViewManager, and onDestroy later pauses and releases
 * whatever player that manager holds. onStart styles the window each time the dialog starts.
 */
package com.zalvidex.momo.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;

public class VideoExpandDialog extends DialogFragment {
    /**
     * Used only to build the video controller; in onCreateView a local variable of the same name
     * hides it.
     */
    private Context context;
    private View rootView;

    private IjkVideoView videoView;
    private StandardVideoController videoController;
    private Window window;
    /**
     * Read once, by startPlayback, so setting it after the view is created does not change the
     * video that is playing.
     */
    String videoUrl;

    /** For the fragment manager, which re-creates a dialog with it; onCreate then closes it. */
    public VideoExpandDialog() {
    }

    public VideoExpandDialog(Context context) {

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created from saved state it has no context or video url, so it closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }


    private void setupPlaceholder() {
    }


    /**
     * Guards each step on the manager's current player; returns at once when none is registered,
     * so it is a no-op if playback never started.
     */
    private void releaseVideo() {
        // 整个播放器回收操作
        if (VideoViewManager.instance().getCurrentVideoPlayer() == null) {
            return;
        }
        // Only pauses while playing, then separately checks isInPlaybackState() before calling release(),
        // so a paused or idle player skips the pause.
        if (VideoViewManager.instance().getCurrentVideoPlayer().isPlaying()) {
            //播放器处于播放状态时
            VideoViewManager.instance().getCurrentVideoPlayer().pause();
        }
        if (VideoViewManager.instance().getCurrentVideoPlayer().isInPlaybackState()) {
            VideoViewManager.instance().getCurrentVideoPlayer().release();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    private void startPlayback() {
        videoView.setVideoController(videoController);
        videoView.setUrl(videoUrl);

        videoView.setTag(0);
        // The view joins the manager before it starts, which lets releaseVideo reach it later
        // through the manager.
        videoView.addToVideoViewManager();
        videoView.start();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置没有标题
        rootView = inflater.inflate(R.layout.dialog_video_expand, null);
        videoView = rootView.findViewById(R.id.video_player);
        // Uses the constructor's context, because the local app context below hides the field only
        // from the next line on.
        videoController = new StandardVideoController(context);
        Context context = BaseApplication.getAppContext();
        // The entrance animation is loaded with the application context; a null result skips it.
        Animation anim = AnimationUtils.loadAnimation(context,R.anim.show_dailog_anim);
        if (anim != null) {
            rootView.setAnimation(anim);
            anim.start();
        }
        // Playback starts as soon as the view is built, before the view is returned to the dialog.
        startPlayback();

        setupPlaceholder();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released through VideoViewManager, not through the videoView field.
        releaseVideo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.bottomDialog);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // The width is set to the display's full pixel width, so the dialog spans the screen
        // whatever width the style gives it.
        wlp.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(wlp);
    }
}
