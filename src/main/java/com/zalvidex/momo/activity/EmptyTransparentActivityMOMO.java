package com.zalvidex.momo.activity;

/**
 * EmptyActivityMOMO over a transparent window (theme in the manifest), so the page below stays
 * visible around the hosted fragment.
 */
public class EmptyTransparentActivityMOMO extends EmptyActivityMOMO {
}
