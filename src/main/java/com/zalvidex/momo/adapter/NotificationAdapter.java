/*
 * Lists notifications, each showing an avatar and the sender's nickname followed by the
 * notification title. The constructor installs an item-child click listener and convert registers
 * the row container as the tap target. A tap looks up the item at the tapped position, wraps its
 * related uid in a new UserBean, and asks the hosting activity to open UserInfoFragment with it.
 */
package com.zalvidex.momo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.bean.NotificationBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.fragment.UserInfoFragment;
import com.zalvidex.momo.utils.MomoUtils;

public class NotificationAdapter extends BaseQuickAdapter<NotificationBean, BaseViewHolder> {
    /**
     * Used only to reach the hosting activity; it must be a BaseActivityMOMO, or the cast in the
     * click listener throws.
     */
    private Context context;

    public NotificationAdapter(Context context) {
        super(R.layout.item_notification);
        this.context = context;
        // The clicked view is not checked, because convert registers only the container as a child
        // click target.
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                NotificationBean message = (NotificationBean) adapter.getItem(position);
                // Only the uid is set on this UserBean, so the profile page receives the id under
                // "key_base_bean" and nothing else about the user.
                UserBean userBean = new UserBean();
                userBean.setUid(message.getRelateUid());
                bundle.putSerializable("key_base_bean", userBean);
                ((BaseActivityMOMO) NotificationAdapter.this.context).gotoPager(UserInfoFragment.class, bundle);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, NotificationBean item)
    {
        helper.addOnClickListener(R.id.container);
        MomoUtils.loadUrlImage(R.drawable.icon_default_head_black,item.getAvatar(),helper.getView(R.id.ivAvater));
        // Nickname and title are joined with one space, e.g. "Ann" and "liked you" become "Ann
        // liked you".
        helper.setText(R.id.tvMessage,item.getNickname() + " " +item.getTitle());
    }
}
