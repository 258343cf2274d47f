/*
 * Reveals a view with a 300 ms animation that fades it in from transparent and grows it from 80%
 * size about its centre.
 */
package com.zalvidex.momo.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class ViewAnimUtils {

    /**
     * Makes the view visible, fading and growing it in.
     */
    public static void showWithAnim(View view) {
        if (view == null) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(300);
        // Visibility is set before the animation starts, so the first frame drawn is already
        // animated; a null view is ignored.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(set);
    }
}
