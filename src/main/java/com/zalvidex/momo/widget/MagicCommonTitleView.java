/*
 * Provides a pager tab title for MagicIndicator. The navigator's onSelected and onDeselected calls
 * swap the text colour and switch between bold and normal weight.
 */
package com.zalvidex.momo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Tab title of the home pager's MagicIndicator: shows the selected colour (bold) on the current
 * page and the deselected colour on the others.
 */
public class MagicCommonTitleView extends AppCompatTextView implements IPagerTitleView {

    /**
     * Both colours default to 0. setSelectedColor only stores its colour, which first shows at the
     * next onSelected.
     */
    private int selectedColor;
    private int deselectedColor;

    public MagicCommonTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A single line keeps long titles from wrapping inside the tab.
        setSingleLine();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setDeselectedColor(int deselectedColor) {
        this.deselectedColor = deselectedColor;
        // Unlike setSelectedColor, this also paints the text now, so a new tab starts with the
        // deselected look.
        setTextColor(deselectedColor);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(deselectedColor);
        setTypeface(Typeface.DEFAULT);
    }
}
