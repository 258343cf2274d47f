/*
 * Builds a vertical gift cell in code: a 48dp icon above a 12sp white label. After inflation, it
 * finds the GiftType whose view id equals this view's id and shows that type's icon and price.
 * setValue may later replace the label.
 */
package com.zalvidex.momo.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidex.momo.enums.GiftType;

/**
 * One gift cell of the gift dialog: the icon of the gift whose slot is this view's id
 * (GiftType gift_1..gift_8) above the value set with setValue (its diamond price).
 */
public class GiftItemView extends LinearLayout {

    private final ImageView iconView;
    private final TextView valueView;

    public GiftItemView(Context context) {
        this(context, null);
    }

    public GiftItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        valueView = new TextView(context);
        valueView.setTextColor(Color.WHITE);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        valueView.setGravity(Gravity.CENTER);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Types with a view id of 0 are skipped, so they never match. The first matching type
        // wins, and a view with no match keeps an empty icon and label.
        for (GiftType type : GiftType.values()) {
            if (type.getViewId() != 0 && type.getViewId() == getId()) {
                iconView.setImageResource(type.getIconRes());
                valueView.setText(String.valueOf(type.getPrice()));
                break;
            }
        }
    }

    /**
     * Overwrites the price text that onFinishInflate set.
     */
    public void setValue(String value) {
        valueView.setText(value);
    }
}
