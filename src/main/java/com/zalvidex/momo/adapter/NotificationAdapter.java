package com.zalvidex.momo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import c.c.a.c.a.b_2;
import c.c.a.c.a.c_2;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.bean.NotificationBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.fragment.UserInfoFragment;
import com.zalvidex.momo.utils.MomoUtils;

/**
 * Lists notifications; tapping a row child opens the related user's profile.
 */
public class NotificationAdapter extends b_2<NotificationBean, c_2> {
    private Context context;

    public NotificationAdapter(Context context) {
        super(R.layout.item_notification);
        // Kept so that clicks can cast it to BaseActivityMOMO, so the adapter must be built with
        // that activity.
        this.context = context;
        setOnItemChildClickListener(new h_2() {
            @Override
            public void a(b_2 adapter, View view, int position) {
                Bundle bundle = new Bundle();
                NotificationBean message = (NotificationBean) adapter.getItem(position);
                // Only the uid is filled in; the profile page receives a bean carrying nothing
                // else.
                UserBean userBean = new UserBean();
                userBean.setUid(message.getRelateUid());
                bundle.putSerializable("key_base_bean", userBean);
                ((BaseActivityMOMO) NotificationAdapter.this.context).gotoPager(UserInfoFragment.class, bundle);
            }
        });
    }

    @Override
    protected void convert(c_2 helper, NotificationBean item)
    {
        helper.a(R.id.container);
        MomoUtils.loadUrlImage(R.drawable.icon_default_head_black,item.getAvatar(),helper.b(R.id.ivAvater));
        // Nickname and title are joined with a single space; a null part appears as the text
        // "null".
        helper.a(R.id.tvMessage,item.getNickname() + " " +item.getTitle());
    }
}
