/*
 * Shows an age-requirement notice with a close button. In English locales, the 18 text,
 * Terms…Service and Privacy…Policy are coloured, and the last two become links. Taps on those
 * links are passed to the caller's UrlClickListener. onCreateView inflates the layout into
 * rootView before setupContent runs, because setupContent looks up its views there.
 */
package com.zalvidex.momo.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalvidex.momo.R;
import com.zalvidex.momo.utils.LocaleUtils;

public class AgeRequirementDialog extends BaseDialogFragment {
    UrlClickListener listener;
    View rootView;

    /** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
    public AgeRequirementDialog() {
    }

    /**
     * Fragments rebuilt by the system use the no-arg constructor, so after recreation the listener
     * is null; such a dialog closes at once (BaseDialogFragment.onCreate).
     */
    public AgeRequirementDialog(UrlClickListener listener) {
        this.listener = listener;
    }

    /**
     * Span ranges come from indexOf and lastIndexOf on the localized string. Terms…Service runs
     * from the first "Terms" to 7 characters past the last "Service", the length of that word.
     * Policy adds 6 and "18" adds 2. If a word is missing, indexOf returns -1 and setSpan throws,
     * so the English string must contain all of these words.
     */
    private void setupContent(){
        final TextView textView = rootView.findViewById(R.id.tv_content);

        String string = getResources().getString(R.string.age_requirement_content);
        SpannableString spannableString = new SpannableString(string);
        // Both clickable spans pass the same URL to the listener.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onUrlClick("https://privacy.example/privacy.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                listener.onUrlClick("https://privacy.example/privacy.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        if (!LocaleUtils.isNonEnglishLocale()){
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_e91075)),string.indexOf("18"),string.lastIndexOf("18") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_e91075)),string.indexOf("Terms"),string.lastIndexOf("Service") + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan2,string.indexOf("Terms"),string.lastIndexOf("Service") + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_e91075)),string.indexOf("Privacy"),string.lastIndexOf("Policy") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan1,string.indexOf("Privacy"),string.lastIndexOf("Policy") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);

        View button = rootView.findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root are not applied.
        rootView = inflater.inflate(R.layout.dialog_age_requirement, null);
        setupContent();

        return rootView;
    }

    /**
     * Receives the URL of a tapped link. The dialog does not open the link itself.
     */
    public interface UrlClickListener {
        void onUrlClick(String url);
    }
}
