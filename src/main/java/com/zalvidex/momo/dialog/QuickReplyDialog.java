/*
 * Asks a yes/no question on two buttons whose texts can be replaced through the constructor. It
 * reports the choice to a QuickReplyCallback and then closes.
 */
package com.zalvidex.momo.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidex.momo.R;

public class QuickReplyDialog extends BaseDialogFragment {
    String yesText;
    String noText;
    private View rootView;
    private TextView yesView;
    private TextView noView;
    private QuickReplyCallback callback;

    /** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
    public QuickReplyDialog() {
    }

    public QuickReplyDialog(String yesText, String noText, QuickReplyCallback callback) {
        this.callback = callback;
        this.yesText = yesText;
        this.noText = noText;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A background tap closes the dialog without calling either answer.
            case R.id.bg:

                break;
            case R.id.tv_no:
                this.callback.onNo();
                break;
            case R.id.tv_yes:
                this.callback.onYes();
                break;
            default:
                // Any other view returns here, so it neither calls back nor closes.
                return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_quick_reply_dialog, container, false);

        setDialogViewsOnClickListener(rootView, R.id.bg, R.id.tv_yes, R.id.tv_no);

        this.rootView = rootView;

        yesView = rootView.findViewById(R.id.tv_yes);
        noView = rootView.findViewById(R.id.tv_no);

        // A null or empty text keeps the label from the layout.
        if (!TextUtils.isEmpty(yesText)) {
            yesView.setText(yesText);
        }

        if (!TextUtils.isEmpty(noText)) {
            noView.setText(noText);
        }

        return rootView;
    }

    public interface QuickReplyCallback {
        void onYes();

        void onNo();
    }

}
