/*
 * Binds each CallLogBean to an item_call_log row showing direction icon, avatar, name, formatted
 * time, duration and diamond count. The context is kept only to read the duration format string.
 */
package com.zalvidex.momo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvidex.momo.R;
import com.zalvidex.momo.bean.CallLogBean;
import com.zalvidex.momo.utils.MomoUtils;

public class CallLogAdapter extends BaseQuickAdapter<CallLogBean, BaseViewHolder> {

    Context context;

    public CallLogAdapter(Context context) {
        super(R.layout.item_call_log);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CallLogBean item) {
        // A callerType of 1 shows the outgoing icon; any other value shows the incoming one.
        MomoUtils.loadResourceImage(0, item.getCallerType() == 1 ? R.drawable.call_out : R.drawable.call_in, ((ImageView) helper.getView(R.id.iv_call_type)));
        MomoUtils.loadUrlImage(0, item.getAvatar(), ((ImageView) helper.getView(R.id.iv_avater)));
        helper.setText(R.id.tv_name, "" + item.getNickname());
        helper.setText(R.id.tv_time, "" + MomoUtils.formatDateTime(item.getCreateTimestamp()));
        // getSecondDesc is placed into the format_call_duration string's placeholder.
        helper.setText(R.id.tv_duration, String.format(context.getResources().getString(R.string.format_call_duration), "" + item.getSecondDesc()));
        helper.setText(R.id.tv_diamond_count, "" + item.getDiamond());
    }
}
