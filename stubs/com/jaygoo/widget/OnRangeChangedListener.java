// Stand-in for RangeSeekBar 2.x (com.jaygoo.widget): only what momo overrides, under the
// (obfuscated) names it overrides them by.
package com.jaygoo.widget;

public interface OnRangeChangedListener {

    /** The thumbs moved; min and max are the left and right values. */
    void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);

    /** onStartTrackingTouch: a thumb (left or right) is picked up. */
    void a(RangeSeekBar view, boolean isLeft);

    /** onStopTrackingTouch: the thumb is let go. */
    void b(RangeSeekBar view, boolean isLeft);
}
