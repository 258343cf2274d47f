/*
 * Binds moment posts to item_moment_pic cards: title, clap and comment counts, like icon, a delete
 * button on the viewer's own posts, and a preview image. The preview comes from the first image,
 * then the play URL, then the thumbnail URL. Clicks on clap and report are always registered;
 * delete is registered only for the owner and the preview only when it comes from the play URL.
 */
package com.zalvidex.momo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvidex.momo.R;
import com.zalvidex.momo.bean.MomentBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.utils.ImageUtils;
import com.zalvidex.momo.utils.MomoUtils;

public class MomentPicAdapter extends BaseQuickAdapter<MomentBean, BaseViewHolder> {
    public MomentPicAdapter(Context context) {
        super(R.layout.item_moment_pic);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentBean item) {
        helper.setText(R.id.tv_videoTitle, TextUtils.isEmpty(item.getTitle()) ? "" : "" + item.getTitle());
        helper.setText(R.id.bt_clap_tv, "" + item.getMyClaps());
        helper.setText(R.id.bt_comment_tv, "" + item.getMyComments());
        helper.addOnClickListener(R.id.bt_clap_iv);
        helper.addOnClickListener(R.id.rl_report);

        // Delete is shown and clickable only when a user is stored and its uid equals the post's
        // uid; otherwise it stays hidden.
        if (DataManager.getInstance().getUserInfo() != null && DataManager.getInstance().getUserInfo().getUid() == item.getUid()) {
            helper.setVisible(R.id.iv_delete, true);
            helper.addOnClickListener(R.id.iv_delete);
        } else {
            helper.setVisible(R.id.iv_delete, false);
        }

        // A likeStatus of 1 shows the clicked icon; any other value shows the default one.
        if (item.getLikeStatus() == 1) {
            MomoUtils.loadResourceImage(R.drawable.zan_default, R.drawable.zan_click, ((ImageView) helper.getView(R.id.bt_clap_iv)));
        } else {
            MomoUtils.loadResourceImage(R.drawable.zan_default, R.drawable.zan_default, ((ImageView) helper.getView(R.id.bt_clap_iv)));
        }

        if (item.getImages() != null && item.getImages().size() > 0) {
            String path = item.getImages().get(0).getPath();
            // A first path containing "mp4" anywhere, such as ".../clip.mp4", is treated as a
            // video, and its thumbnail URL from ImageUtils is loaded instead.
            if (path.contains("mp4")) {
                MomoUtils.loadUrlImage(R.drawable.default_icon, ImageUtils.getVideoThumbnailUrl(path), ((ImageView) helper.getView(R.id.iv)));
            } else {
                MomoUtils.loadUrlImage(R.drawable.default_icon, item.getImages().get(0).getPath(), ((ImageView) helper.getView(R.id.iv)));
            }
        } else {
            //先使用播放地址，没有时使用视频封面
            if (!TextUtils.isEmpty(item.getPlayUrl())) {
                MomoUtils.loadUrlImage(R.drawable.default_icon, item.getPlayUrl(), ((ImageView) helper.getView(R.id.iv)));
                // The preview is clickable only in this play-URL branch.
                helper.addOnClickListener(R.id.iv);
            } else {
                MomoUtils.loadUrlImage(R.drawable.default_icon, item.getThumbnailUrl(), ((ImageView) helper.getView(R.id.iv)));
            }
        }
    }
}
