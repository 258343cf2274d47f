/*
 * Shows a gift panel whose item views take their values from the remote config's gift list.
 * onCreateView inflates the layout and registers its clicks. It stores the root in rootView and
 * only then calls bindGifts, which looks the rows up through that field. bindGifts walks the list
 * and hands each value to bindGiftItem together with the row that holds it. A tap on the
 * background closes the dialog.
 */
package com.zalvidex.momo.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidex.momo.R;
import com.zalvidex.momo.analytics.RemoteConfig;
import com.zalvidex.momo.widget.GiftItemView;

import java.util.List;

public class GiftDialog extends BaseDialogFragment {
    private View rootView;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bg:
                dismiss();
                break;
            default:
                break;
        }


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_gift_dialog, container, false);
        setDialogViewsOnClickListener(rootView, R.id.bg, R.id.gift_1, R.id.gift_2, R.id.gift_3, R.id.gift_4, R.id.gift_5, R.id.gift_6, R.id.gift_7, R.id.gift_8);
        this.rootView = rootView;
        bindGifts();
        return rootView;
    }

    /**
     * A null child is skipped, because instanceof is false for null. getChildAt returns null for a
     * position past the row's last child, and any child that is not a GiftItemView is skipped the
     * same way, so neither case throws.
     */
    private void bindGiftItem(List<String> data, int position, LinearLayout row) {
        // ll_gifts2's children hold values 4 onward, so its child position starts again at 0.
        View child = row.getChildAt(position < 4 ? position : position - 4);
        if (child instanceof GiftItemView) {
            ((GiftItemView) child).setValue(data.get(position));
        }
    }

    private void bindGifts() {
        // Values 0 to 3 fill ll_gifts and 4 onward fill ll_gifts2 (value 4 in its first child).
        List<String> list = RemoteConfig.getInstance().getGiftValues();
        // A null or empty list leaves every item showing its layout value.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (rootView != null) {
                    int id = R.id.ll_gifts;
                    if (i >= 4) id = R.id.ll_gifts2;

                    bindGiftItem(list, i, rootView.findViewById(id));
                }
            }
        }
    }
}
