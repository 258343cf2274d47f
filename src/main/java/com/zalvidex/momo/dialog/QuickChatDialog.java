/*
 * Presents an incoming quick-chat prompt for the person described by a QSBean. On view creation it
 * shows their avatar and nickname, starts a looping ringtone and starts a 30-second countdown.
 * Accepting opens CallFragment either straight away or, in the gated case, after a VIP check and a
 * diamond check. The MediaPlayer and CountDownTimer are shared fields; releaseResources stops and
 * nulls both, and it runs from dismiss, onDismiss and onDestroy, so a repeat call finds nothing
 * left to free. The player pauses in onPause and starts again in onResume.
 */
package com.zalvidex.momo.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.bean.QSBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.fragment.CallFragment;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.TimeFormatter;
import com.zalvidex.momo.websocket.CallType;

public class QuickChatDialog extends BaseDialogFragment implements View.OnClickListener {
    Activity activity;
    private View rootView;
    private ImageView avatarView;
    private TextView infoView;
    private TextView timerView;

    private MediaPlayer player;
    private CountDownTimer countDownTimer;
    /**
     * Null when the fragment manager re-creates the dialog with the no-argument constructor;
     * initView and the call button then skip their work.
     */
    private QSBean qsBean;

    /** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
    public QuickChatDialog() {
    }

    public QuickChatDialog(QSBean qsBean) {
        this.qsBean = qsBean;
    }

    private void initView() {
        avatarView = rootView.findViewById(R.id.iv_avater);
        timerView = rootView.findViewById(R.id.tv_time);
        infoView = rootView.findViewById(R.id.info);
        if (qsBean != null) {
            MomoUtils.loadUrlImage(0, qsBean.getAvatar(), avatarView);
            infoView.setText(qsBean.getNickname());
        }

    }

    /**
     * Dismisses first, so the ringtone and countdown stop before the call screen opens.
     */
    private void startVideoChat() {
        dismiss();

        UserBean calleeBean = new UserBean();
        // Long.parseLong throws NumberFormatException if the remote uid is not a decimal number.
        calleeBean.setUid(Long.parseLong(qsBean.getRemoteUid()));
        calleeBean.setAvatar(qsBean.getAvatar());
        calleeBean.setNickname(qsBean.getNickname());

        Bundle bundle = new Bundle();
        // The call type and the callee go under these two keys, which the receiving fragment has
        // to read back.
        bundle.putInt("key_base_bean", CallType.Call.getValue());
        bundle.putSerializable("key_base_bean_1", calleeBean);

        // When the host is not a BaseActivityMOMO, the dialog has still closed but no call screen
        // opens.
        if (getActivity() instanceof BaseActivityMOMO) {
            ((BaseActivityMOMO) getActivity()).gotoPager(CallFragment.class, bundle);
        }
    }

    private void pausePlayer() {
        if (player != null) {

            player.pause();
        }
    }

    private void startRingtone() {
        player = MediaPlayer.create(getActivity(), R.raw.duo);
        // Looping keeps the ringtone going until releasePlayer stops it.
        player.setLooping(true);
        player.start();
    }

    private void releaseResources() {
        releasePlayer();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.start();
        }
    }

    private void showRechargePrompt() {
        // The charge callback does nothing, so after a recharge the user has to tap the call
        // button again.
        MomoUtils.showChargeDialog(getActivity(), new MomoUtils.ChargeCallback() {
            @Override
            public void onCharged(String from) {
            }
        });
    }

    private void startCountdown() {
        // Counts down 30000 ms in 1000 ms steps. onTick divides the time left with integers, so
        // 29400 ms is shown as 29 seconds.
        countDownTimer = new CountDownTimer(30 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                String formatDuration = TimeFormatter.formatDuration(millisUntilFinished / 1000);
                timerView.setText(formatDuration);
            }

            public void onFinish() {
                MomoUtils.logMessage(1, "QuickChatPhoneDialogM", "onFinish");

                // dismissAllowingStateLoss still closes the dialog after the host has saved its
                // state; once detached, getActivity is null and nothing is closed.
                if (null != getActivity()) dismissAllowingStateLoss();
            }
        }.start();
    }

    private void releasePlayer() {
        if (player != null) {
            // stop runs only while the player is playing, and release then frees it in either
            // case.
            if (player.isPlaying()) player.stop();

            player.release();
            player = null;
        }
    }

    @Override
    public void dismiss() {
        // Resources are freed before super.dismiss, so nothing keeps ringing or ticking while the
        // dialog closes.
        releaseResources();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llVideoChat:
                // A null bean ignores the tap and keeps the dialog open.
                if (qsBean == null) return;

                // A temp of "1" calls at once and "2" goes through the VIP check; any other value
                // does nothing. getTemp must not return null here.
                if (qsBean.getTemp().equals("1")) {

                    startVideoChat();

                } else if (qsBean.getTemp().equals("2")) {
                    // Both casts assume the host is a BaseActivityMOMO; any other host throws
                    // ClassCastException.
                    MomoUtils.checkVipOrShowDialog((BaseActivityMOMO) getActivity(), ((BaseActivityMOMO) getActivity()).getSupportFragmentManager(), new MomoUtils.VipCallback() {
                        @Override
                        public void onVipAllowed() {
                            startVideoChat();
                        }

                        @Override
                        public void onPurchased() {

                            // After a purchase the call goes ahead only with a positive diamond
                            // balance; at zero or below the recharge prompt opens instead.
                            if (DataManager.getInstance().getUserInfo().getDiamond() > 0) {
                                startVideoChat();
                            } else {
                                showRechargePrompt();
                            }

                        }
                    });

                }
                break;
            case R.id.bg:
                dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_style);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_quick_chat_phone, container, false);
        setDialogViewsOnClickListener(rootView, R.id.bg, R.id.llVideoChat);

        // initView must run before the countdown starts, because onTick writes into timerView.
        initView();
        startRingtone();
        startCountdown();
        return rootView;
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        releaseResources();
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the player, so onResume continues the same ringtone; after
        // releaseResources the player is null and both methods do nothing.
        pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayer();
    }
}
