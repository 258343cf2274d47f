// Stand-in for DKVideoPlayer 2.x's StandardVideoController (obfuscated
// com.dueeeke.videocontroller.e_2): only what momo calls. An empty overlay view; no controls are
// drawn here.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.widget.FrameLayout;

public class e_2 extends FrameLayout {

    /**
     * A static reference the app clears (MainHomeFragment sets it to null).
     */
    public static Object I2;

    public e_2(Context context) {
        super(context);
    }
}
