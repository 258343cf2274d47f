/*
 * Shows a grid of users, each cell one third of the screen tall, with a hot badge, name, age,
 * per-minute diamond icons, a status badge and an avatar. The avatar is shown clear or blurred
 * depending on whether the viewer has a valid VIP. Tapping the video-chat button first checks VIP:
 * a VIP viewer with diamonds goes to startChat, a VIP viewer with none gets the recharge dialog,
 * and a viewer without VIP gets the VIP package dialog. The context must be a BaseActivityMOMO,
 * because navigation and dialogs cast it.
 */
package com.zalvidex.momo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.BaseDialogFragment;
import com.zalvidex.momo.fragment.CallFragment;
import com.zalvidex.momo.pay.dialog.VIPPackageDialogFragment;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.ToastUtils;
import com.zalvidex.momo.websocket.CallType;

public class PopularUserAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {
    private Context context;
    /**
     * Holds the most recently opened VIP dialog so that its own paySuccess callback can dismiss
     * it; each non-VIP tap replaces it.
     */
    private   VIPPackageDialogFragment vipDialog;

    public PopularUserAdapter(Context context) {
        super(R.layout.item_popular_list);
        this.context = context;
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                UserBean userBean = (UserBean) adapter.getItem(position);

                // Only iv_video_chat has a case here, although convert also registers iv as a
                // click target.
                switch (view.getId()) {
                    case R.id.iv_video_chat:
                        UserBean user = DataManager.getInstance().getUserInfo();
                        // When the viewer has a valid VIP but no stored user info, the tap does
                        // nothing.
                        if (MomoUtils.hasValidVip())
                        {
                            if (null != user)
                            {
                                // A balance of zero or below opens the recharge dialog instead of
                                // a call.
                                if (user.getDiamond() > 0)
                                {
                                    startChat(userBean);
                                }
                                else
                                {
                                    showRechargeDialog();
                                }
                            }
                        }
                        else
                        {
                            vipDialog = new VIPPackageDialogFragment((BaseActivityMOMO) context, new VIPPackageDialogFragment.ClickCallBack() {

                                @Override
                                public void CallBack(String mType)
                                {

                                }

                                @Override
                                public void paySuccess() {
                                    vipDialog.dismiss();
                                }
                            });
                            // The dialog is attached to the hosting activity's support fragment
                            // manager under the tag "MyDialogFragment".
                            vipDialog.show(((BaseActivityMOMO) context).getSupportFragmentManager(), "MyDialogFragment");

                            vipDialog.setOnDismiss(new BaseDialogFragment.OnDismissListener() {
                                @Override
                                public void onDismiss()
                                {
                                }
                            });

                        }
                        break;

                }
            }
        });
    }


    private void showRechargeDialog()
    {
        MomoUtils.showChargeDialog(
                (BaseActivityMOMO) context, new MomoUtils.ChargeCallback() {
                    @Override
                    public void onCharged(String from) {
                    }
                });
        // Logs the viewer's current diamond balance after the charge dialog is opened.
        Log.e("UserInfoFragment","Diamond == "+ DataManager.getInstance().getUserInfo().getDiamond());
    }


    /**
     * Fills ll1 with one item_diamonds view per diamond, capped at five: a rate of 3 gives 3 icons
     * and a rate of 8 gives 5. A rate of zero or below hides the row but keeps its space. The row
     * is cleared first because a recycled holder still holds the icons of an earlier user, which
     * would otherwise pile up.
     */
    private void setupPreMinuteDiamonds(BaseViewHolder helper, int diamond,UserBean item) {
        if (item.getPreMinuteDiamond() > 0) {
            helper.getView(R.id.ll1).setVisibility(View.VISIBLE);
            ((LinearLayout) helper.getView(R.id.ll1)).removeAllViews();
            // at most five diamond icons are shown
            int max = 5;
            if (item.getPreMinuteDiamond() <= 5) {
                max = item.getPreMinuteDiamond();
            }
            for (int i = 0; i < max; i++) {
                View imgView = LayoutInflater.from(context).inflate(R.layout.item_diamonds, null);
                ((LinearLayout) helper.getView(R.id.ll1)).addView(imgView);
            }
        } else {
            helper.getView(R.id.ll1).setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Only a callee with chat status 1 gets a call. The bundle carries the call type's value under
     * "key_base_bean" and the callee under "key_base_bean_1" for CallFragment. Status 2 shows the
     * busy toast, and any other status shows the offline toast.
     */
    private void startChat(UserBean bean) {
        switch (bean.getChatStatus()) {
            case 1:
                Bundle bundle = new Bundle();
                bundle.putInt("key_base_bean", CallType.Call.getValue());
                bundle.putSerializable("key_base_bean_1",bean);
                ((BaseActivityMOMO)context).gotoPager(CallFragment.class, bundle);
                break;
            case 2:
                ToastUtils.showToast(context.getResources().getString(R.string.user_busy));
                break;
            default:
                ToastUtils.showToast(context.getResources().getString(R.string.user_offline));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBean item)
    {
        RelativeLayout layout = helper.getView(R.id.container);
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) layout.getLayoutParams();
        // The cell's height is set to a third of the screen height, e.g. 1920 gives 640. The cast
        // needs this adapter to run in a RecyclerView with a GridLayoutManager.
        params.height = MomoUtils.getScreenHeight(context) / 3;
        layout.setLayoutParams(params);

        // A user status of 2 shows the hot badge; any other value removes it with GONE.
        if (item.getUserStatus() == 2)
        {
            helper.setGone(R.id.iv_hot,true);
        }
        else
        {
            helper.setGone(R.id.iv_hot,false);
        }
        helper.addOnClickListener(R.id.iv);
        helper.addOnClickListener(R.id.iv_video_chat);

        helper.setText(R.id.tvName, item.getNickname());
        helper.setText(R.id.tvAge, item.getAge() > 0 ? String.valueOf(item.getAge()) : "");
        // The diamond row depends on isVip, while the avatar blur below depends on hasValidVip;
        // the two checks are separate calls.
        if (MomoUtils.isVip())
        {
            helper.setVisible(R.id.ll1,true);
            // This may turn ll1 back to invisible when the user's per-minute rate is zero or
            // below.
            setupPreMinuteDiamonds(helper, item.getPreMinuteDiamond(), item);

        }
        else
        {
            helper.setGone(R.id.ll1,false);
            // Viewers without VIP lose both the diamond row and the user-type row, collapsed with
            // GONE.
            helper.setGone(R.id.ll_userType, false);
        }

        // Every branch of the switch overwrites this, so the badge always gets one of the three
        // state drawables.
        int chatState = 0;
        switch (item.getChatStatus()) {
            case 1:
                helper.setText(R.id.tvState, R.string.online);
                chatState = R.drawable.bg_user_state_online;
                break;
            case 2:
                helper.setText(R.id.tvState, R.string.busy);
                chatState = R.drawable.bg_user_state_busy;
                break;
            default:
                helper.setText(R.id.tvState, R.string.offline);
                chatState = R.drawable.bg_user_state_offline;
                break;
        }
        helper.setBackgroundRes(R.id.ivState, chatState);

        boolean isPaying = MomoUtils.hasValidVip();
        String url = item.getAvatar();
        ImageView view = helper.getView(R.id.iv);
        if (isPaying) {
            MomoUtils.loadUrlImage(R.drawable.icon_default_head, url, view);
        } else {
            // Viewers without a valid VIP see the avatar blurred, with the same default head as
            // placeholder.
            MomoUtils.loadBlurImage(R.drawable.icon_default_head, url, view);
        }

    }
}
