/*
 * A plain Dialog that shows a coin award with caller-supplied coin, button and optional body text.
 * OK posts an AwardTask on the default EventBus and closes. Cancel logs a Firebase event carrying
 * the user id and closes. The views are built in onCreate, so the constructor's texts are applied
 * when the dialog is first created.
 */
package com.zalvidex.momo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalvidex.momo.R;
import com.zalvidex.momo.analytics.FirebaseTracker;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.award.AwardTask;

import org.greenrobot.eventbus.EventBus;

public class AwardCoinsDialog extends Dialog implements View.OnClickListener{
    private TextView tvCoin,btnOk,tvContent,btnCancel;

    private String coinText,contentText,okText;
    private Handler handler;

    public AwardCoinsDialog(@NonNull Context context, String coinText,String okText,String contentText) {
        super(context, R.style.no_background_dialog);
        this.coinText = coinText;
        this.okText = okText;
        this.contentText = contentText;
        // Bound to the context's main looper. dismiss clears any pending messages and drops the
        // reference.
        handler = new Handler(context.getMainLooper());
    }

    private void setupViews(){
        final Window window = getWindow();
        // A centred content view on a transparent background, with width and height taken from the
        // two c_2 calls below.
        window.setContentView(R.layout.award_coins_dialog_layout);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);

        int width = c.d.a.j.c_2.b(getContext(), false);
        WindowManager.LayoutParams layoutParams= getWindow().getAttributes();
        layoutParams.width = width;
        layoutParams.height = c.d.a.j.c_2.a(getContext(),true);
        window.setAttributes(layoutParams);

        tvCoin = findViewById(R.id.tv_coin);
        tvCoin.setText(coinText);

        btnOk = findViewById(R.id.btn_ok);
        btnOk.setText(okText);

        tvContent = findViewById(R.id.tv_content);
        // A null or empty contentText hides the body view completely (GONE), so it takes no space
        // in the layout.
        if (!TextUtils.isEmpty(contentText)){
            tvContent.setText(contentText);
            tvContent.setVisibility(View.VISIBLE);
        }else {
            tvContent.setVisibility(View.GONE);
        }

        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects DataManager to hold user info. The uid is sent as "UID:<uid>" under
                // item_name.
                FirebaseTracker.logEvent("GOOGLE_AD_CLOSE_DIALOG","UID:"+ DataManager.getInstance().getUserInfo().getUid());
                dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever subscribes to AwardTask on the default EventBus handles the award. The
                // event is posted before the dialog closes.
                EventBus.getDefault().post(new AwardTask());
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }
}
