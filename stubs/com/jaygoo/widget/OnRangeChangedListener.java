// Stand-in for RangeSeekBar 2.x (com.jaygoo.widget): only what momo overrides.
package com.jaygoo.widget;

public interface OnRangeChangedListener {

    /** The thumbs moved; min and max are the left and right values. */
    void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);

    /** A thumb (left or right) is picked up. */
    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    /** The thumb is let go. */
    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
