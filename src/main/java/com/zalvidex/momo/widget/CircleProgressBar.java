/*
 * Draws a progress ring. update clamps the sweep to 0-360 degrees, stores the label and
 * invalidates. onDraw paints a full track ring, then the progress arc starting at twelve o'clock,
 * then the label centred inside.
 */
package com.zalvidex.momo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top by the given angle (0-360), with a text in its middle.
 */
public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int degrees;
    private String text = "";

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One 3dp stroke width is shared by both rings, and onDraw reads it back to inset the oval
        // so the stroke is not clipped at the view's edges.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#55FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF4F7A"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void update(int degrees, String text) {
        // The sweep is clamped, so update(400, ...) draws a full ring and update(-5, ...) draws
        // none. A null text is stored as empty so that onDraw can call length on it.
        this.degrees = Math.max(0, Math.min(360, degrees));
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = progressPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        // The ring fits the largest centred square, shrunk by half a stroke on each side. In a
        // 100x80 view with a 6px stroke, size is 80, left is 13 and top is 3, so the oval spans
        // 13..87 by 3..77.
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Canvas measures angles clockwise from three o'clock, so a start of -90 is the top and a
        // positive sweep fills clockwise.
        canvas.drawArc(oval, -90, degrees, false, progressPaint);
        if (text.length() > 0) {
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down far enough to put the glyphs' vertical middle on the ring's centre.
            float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, oval.centerX(), y, textPaint);
        }
    }
}
