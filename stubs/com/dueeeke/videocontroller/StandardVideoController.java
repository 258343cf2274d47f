// Stand-in for DKVideoPlayer 2.x's StandardVideoController: only what momo calls. An empty overlay
// view; no controls are drawn here.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.widget.FrameLayout;

public class StandardVideoController extends FrameLayout {

    /**
     * A static reference the app clears (MainHomeFragment sets it to null).
     */
    public static Object I2;

    public StandardVideoController(Context context) {
        super(context);
    }
}
