/*
 * Grid of user cards built from UserBean. Each card is a third of the screen tall and shows chat
 * status, name, age, a hot badge and, for VIP viewers, up to five price diamonds. An avatar tap
 * opens UserInfoFragment. A video-chat tap goes through MomoUtils.checkVipOrShowDialog and then
 * startCall, which opens CallFragment for online users and shows a toast for busy or offline ones.
 * sortByStatus reorders the adapter's data in place. The context must be a BaseActivityMOMO,
 * because the click handlers cast it.
 */
package com.zalvidex.momo.adapter;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalvidex.momo.fragment.CallFragment;
import com.zalvidex.momo.fragment.UserInfoFragment;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.PermissionRequester;
import com.zalvidex.momo.utils.ToastUtils;
import com.zalvidex.momo.websocket.CallType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserGridAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {

    static final String[] APP_NEED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private PermissionRequester permissionRequester = new PermissionRequester();
    private Context context;

    public UserGridAdapter(Context context) {
        super(R.layout.item_home);
        this.context = context;

        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final UserBean item = (UserBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.iv:
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_base_bean", item);
                        ((BaseActivityMOMO) UserGridAdapter.this.context).gotoPager(UserInfoFragment.class, bundle);
                        break;

                    case R.id.iv_video_chat:
                        // With no stored user, the video-chat tap does nothing.
                        final UserBean currentUser = DataManager.getInstance().getUserInfo();
                        if (currentUser != null) {
                            MomoUtils.checkVipOrShowDialog((BaseActivityMOMO) context, ((BaseActivityMOMO) context).getSupportFragmentManager(), new MomoUtils.VipCallback() {
                                @Override
                                public void onVipAllowed() {
                                    startCall(item);
                                }

                                @Override
                                public void onPurchased() {
                                    // After a purchase, a non-VIP viewer with zero diamonds, or
                                    // with fewer than the callee's minimum, gets the charge
                                    // dialog. For example, 10 diamonds against a minimum of 20
                                    // opens it. VIP viewers go straight to startCall.
                                    if (!MomoUtils.isVip() && (currentUser.getDiamond() == 0 || (item != null && currentUser.getDiamond() < item.getMinConsumeDiamond()))) {
                                        showDiamondInsufficient();
                                    } else {
                                        startCall(item);
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * Same capped strip as the chat list: the number of views is the item's per-minute diamonds,
     * at most five. Recycled rows are emptied first.
     */
    private void addPreMinuteDiamonds(BaseViewHolder helper, int preMinuteDiamond, UserBean item) {
        if (item.getPreMinuteDiamond() > 0) {
            helper.getView(R.id.ll1).setVisibility(View.VISIBLE);
            ((LinearLayout) helper.getView(R.id.ll1)).removeAllViews();
            int size = item.getPreMinuteDiamond() > 5 ? 5 : item.getPreMinuteDiamond();
            for (int i = 0; i < size; i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_diamonds, null);
                ((LinearLayout) helper.getView(R.id.ll1)).addView(view);
            }
        } else {
            helper.getView(R.id.ll1).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sorts the adapter's own list in place, then redraws it. Status 1 comes first and status 2
     * second; all other statuses compare equal. Collections.sort is stable, so ties keep their
     * order: statuses [0,2,1,3] become [1,2,0,3].
     */
    public void sortByStatus() {
        List<UserBean> data = getData();
        if (data != null && !data.isEmpty()) {
            Collections.sort(data, new Comparator<UserBean>() {
                @Override
                public int compare(UserBean e1, UserBean e2) {
                    int status1 = e1.getChatStatus();
                    int status2 = e2.getChatStatus();

                    if (status1 == status2) {
                        return 0;
                    } else if (status1 == 1) {
                        return -1;
                    } else if (status2 == 1) {
                        return 1;
                    } else if (status1 == 2) {
                        return -1;
                    } else if (status2 == 2) {
                        return 1;
                    }
                    return 0;
                }
            });
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBean item) {
        RelativeLayout container = (RelativeLayout) helper.getView(R.id.container);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // The card height is reset on every bind from the screen height, so a 1920-pixel screen
        // gives 640-pixel cards.
        layoutParams.height = MomoUtils.getScreenHeight(context) / 3;
        container.setLayoutParams(layoutParams);

        // setGone with true shows the hot badge, and only a userStatus of 2 does so.
        if (item.getUserStatus() == 2) {
            helper.setGone(R.id.iv_hot, true);
        } else {
            helper.setGone(R.id.iv_hot, false);
        }

        helper.addOnClickListener(R.id.iv);
        helper.addOnClickListener(R.id.iv_video_chat);
        helper.setText(R.id.tvName, item.getNickname());
        // An age of zero or less shows blank text.
        helper.setText(R.id.tvAge, item.getAge() > 0 ? String.valueOf(item.getAge()) : "");

        if (MomoUtils.isVip()) {
            helper.setVisible(R.id.ll1, true);
            addPreMinuteDiamonds(helper, item.getPreMinuteDiamond(), item);
        } else {
            // Non-VIP viewers also lose ll_userType; the VIP branch leaves that view as it is.
            helper.setGone(R.id.ll1, false);
            helper.setGone(R.id.ll_userType, false);
        }

        int ivState = 0;
        // Status 1 is online and 2 is busy; anything else shows as offline. The same codes drive
        // sortByStatus and startCall.
        switch (item.getChatStatus()) {
            case 1:
                helper.setText(R.id.tvState, R.string.online);
                ivState = R.drawable.bg_user_state_online;
                break;
            case 2:
                helper.setText(R.id.tvState, R.string.busy);
                ivState = R.drawable.bg_user_state_busy;
                break;
            default:
                helper.setText(R.id.tvState, R.string.offline);
                ivState = R.drawable.bg_user_state_offline;
                break;
        }
        helper.setBackgroundRes(R.id.ivState, ivState);
        MomoUtils.loadUrlImage(R.drawable.icon_default_head, item.getAvatar(), ((ImageView) helper.getView(R.id.iv)));
    }

    private void showDiamondInsufficient() {
        // The charge callback's onCharged does nothing, so the call is not retried after charging.
        MomoUtils.showChargeDialog(((BaseActivityMOMO) context), new MomoUtils.ChargeCallback() {
            @Override
            public void onCharged(String from) {
            }
        });

        Log.e("UserInfoFragment", "Diamond == " + DataManager.getInstance().getUserInfo().getDiamond());
    }

    /**
     * Reads the status from the bean at tap time. Only status 1 opens CallFragment, passing the
     * call type value under "key_base_bean" and the user under "key_base_bean_1".
     */
    private void startCall(UserBean user) {
        int status = user.getChatStatus();
        switch (status) {
            case 1:
                Bundle bundle = new Bundle();
                bundle.putInt("key_base_bean", CallType.Call.getValue());
                bundle.putSerializable("key_base_bean_1", user);
                ((BaseActivityMOMO) context).gotoPager(CallFragment.class, bundle);
                break;

            case 2:
                ToastUtils.show(context.getResources().getString(R.string.user_busy));
                break;

            default:
                ToastUtils.show(context.getResources().getString(R.string.user_offline));
                break;
        }
    }

}
