/*
 * Binds each GiftLogBean to an item_gift_log row: GiftTypeMapper turns the gift's price into its
 * icon URL and name, and the count is shown as "x N".
 */
package com.zalvidex.momo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvidex.momo.R;
import com.zalvidex.momo.bean.GiftLogBean;
import com.zalvidex.momo.utils.GiftTypeMapper;
import com.zalvidex.momo.utils.MomoUtils;

public class GiftLogAdapter extends BaseQuickAdapter<GiftLogBean, BaseViewHolder> {

    public GiftLogAdapter(Context context) {
        super(R.layout.item_gift_log);
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftLogBean item) {
        // The price string is the single key used for both the icon and the name lookups.
        String price = item.getPrice();
        String picPath = GiftTypeMapper.getIconUrl(price);
        MomoUtils.loadUrlImage(0, picPath, ((ImageView) helper.getView(R.id.iv_img)));
        helper.setText(R.id.tv_name, GiftTypeMapper.getName(price));
        helper.setText(R.id.tv_gift_count, "x " + item.getNum());
    }
}
