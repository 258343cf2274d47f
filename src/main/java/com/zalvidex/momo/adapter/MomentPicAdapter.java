package com.zalvidex.momo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.bean.MomentBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.utils.ImageUtils;
import com.zalvidex.momo.utils.MomoUtils;

/**
 * Moment cards: title, claps, comments, a delete button for the owner, and a cover image.
 */
public class MomentPicAdapter extends c.c.a.c.a.b_2<MomentBean, c.c.a.c.a.c_2> {
    public MomentPicAdapter(Context context) {
        super(R.layout.item_moment_pic);
    }

    @Override
    protected void convert(c.c.a.c.a.c_2 helper, MomentBean item) {
        helper.a(R.id.tv_videoTitle, TextUtils.isEmpty(item.getTitle()) ? "" : "" + item.getTitle());
        helper.a(R.id.bt_clap_tv, "" + item.getMyClaps());
        helper.a(R.id.bt_comment_tv, "" + item.getMyComments());
        helper.a(R.id.bt_clap_iv);
        helper.a(R.id.rl_report);

        // Delete is shown and clickable only when the current user's uid matches the moment's.
        if (DataManager.getInstance().getUserInfo() != null && DataManager.getInstance().getUserInfo().getUid() == item.getUid()) {
            helper.b(R.id.iv_delete, true);
            helper.a(R.id.iv_delete);
        } else {
            helper.b(R.id.iv_delete, false);
        }

        if (item.getLikeStatus() == 1) {
            MomoUtils.loadResourceImage(R.drawable.zan_default, R.drawable.zan_click, ((ImageView) helper.b(R.id.bt_clap_iv)));
        } else {
            MomoUtils.loadResourceImage(R.drawable.zan_default, R.drawable.zan_default, ((ImageView) helper.b(R.id.bt_clap_iv)));
        }

        if (item.getImages() != null && item.getImages().size() > 0) {
            String path = item.getImages().get(0).getPath();
            // A path containing "mp4" is treated as a video, and its thumbnail URL is loaded.
            if (path.contains("mp4")) {
                MomoUtils.loadUrlImage(R.drawable.default_icon, ImageUtils.getVideoThumbnailUrl(path), ((ImageView) helper.b(R.id.iv)));
            } else {
                MomoUtils.loadUrlImage(R.drawable.default_icon, item.getImages().get(0).getPath(), ((ImageView) helper.b(R.id.iv)));
            }
        } else {
            //先使用播放地址，没有时使用视频封面
            if (!TextUtils.isEmpty(item.getPlayUrl())) {
                MomoUtils.loadUrlImage(R.drawable.default_icon, item.getPlayUrl(), ((ImageView) helper.b(R.id.iv)));
                helper.a(R.id.iv);
            } else {
                MomoUtils.loadUrlImage(R.drawable.default_icon, item.getThumbnailUrl(), ((ImageView) helper.b(R.id.iv)));
            }
        }
    }
}
