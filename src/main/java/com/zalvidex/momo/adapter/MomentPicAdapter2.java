/*
 * Binds one moment post to a row of item_moment_pic_other: title, clap and comment counts, like
 * icon, author avatar, name, time, age, online badge, and a main picture. BaseQuickAdapter calls
 * convert for each row it shows, and convert fills the views in order before choosing the main
 * picture. The clap icon, report area and avatar are registered as child click targets, so taps on
 * them reach whatever item-child listener the owner sets on this adapter.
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

public class MomentPicAdapter2 extends BaseQuickAdapter<MomentBean, BaseViewHolder> {

    public MomentPicAdapter2(Context context) {
        super(R.layout.item_moment_pic_other);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentBean item) {
        // A missing or empty title becomes an empty string, so a recycled row never keeps a
        // previous title.
        helper.setText(R.id.tv_videoTitle, TextUtils.isEmpty(item.getTitle()) ? "" : "" + item.getTitle());
        // Counts of zero or below are shown as "0".
        helper.setText(R.id.bt_clap_tv, item.getMyClaps() > 0 ? "" + item.getMyClaps() : "0");
        helper.setText(R.id.bt_comment_tv, "" + item.getMyComments());
        helper.addOnClickListener(R.id.bt_clap_iv);
        helper.addOnClickListener(R.id.rl_report);
        helper.addOnClickListener(R.id.ivAvater);
        if (null != DataManager.getInstance().getUserInfo()) {
            long uid = DataManager.getInstance().getUserInfo().getUid();
            long relateUid = item.getUid();
            int value = uid < relateUid ? -1 : (uid == relateUid ? 0 : 1);
        }
        // BaseQuickAdapter's setVisible(false) makes the view invisible, so the delete icon is
        // hidden in every row but still takes up its space.
        helper.setVisible(R.id.iv_delete,false);
        // An empty title is collapsed with GONE, so no blank gap is left above the picture.
        if (TextUtils.isEmpty(item.getTitle())) {
            helper.setGone(R.id.tv_videoTitle, false);
        } else {
            helper.setGone(R.id.tv_videoTitle, true);
        }
        // Only a like status of 1 shows the clicked drawable; any other value uses the default
        // drawable as both placeholder and image.
        if (item.getLikeStatus() == 1) {
            MomoUtils.loadResourceImage(R.drawable.zan_default, R.drawable.zan_click, (ImageView) helper.getView(R.id.bt_clap_iv));
        } else {
            MomoUtils.loadResourceImage(R.drawable.zan_default, R.drawable.zan_default, (ImageView) helper.getView(R.id.bt_clap_iv));
        }

        MomoUtils.loadUrlImage(R.drawable.default_icon, item.getAvatar(), helper.getView(R.id.ivAvater));
        helper.setText(R.id.tvName, item.getNickname());
        helper.setText(R.id.tv_time, item.getCreatedTime());
        helper.setText(R.id.tvAge, item.getAge() > 0 ? String.valueOf(item.getAge()) : "");
        int chatStatus = item.getChatStatus();
        // Starts as the offline badge, so any chat status other than 1 or 2 falls through to
        // offline.
        int chatState = R.drawable.bg_user_state_offline;
        switch (chatStatus) {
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
                break;
        }
        helper.setBackgroundRes(R.id.ivState, chatState);
        String url;
        // Hidden first, so a recycled row loses the video marker unless a play URL shows it below.
        helper.setGone(R.id.iv_video, false);
        // The main picture is chosen in this order: the first image's path, then the play URL,
        // then the thumbnail URL.
        if (item.getImages() != null && item.getImages().size() > 0) {
            url = item.getImages().get(0).getPath();
            // This is a substring test, so a path such as "a/b.mp4?t=1" counts as a video and
            // shows a thumbnail from ImageUtils instead of the path itself.
            if (url.contains("mp4")) {
                MomoUtils.loadUrlImage(R.drawable.default_icon, ImageUtils.getVideoThumbnailUrl(url), helper.getView(R.id.iv));
                // Returning here skips the final load at the bottom, so the row's image is not
                // loaded twice.
                return;
            }
            url = item.getImages().get(0).getPath();
        } else if (!TextUtils.isEmpty(item.getPlayUrl())) {
            // With no images, the play URL is loaded straight into the picture, the video marker
            // is shown and the picture becomes a click target.
            MomoUtils.loadUrlImage(R.drawable.default_icon, item.getPlayUrl(), helper.getView(R.id.iv));
            if (!TextUtils.isEmpty(item.getPlayUrl()))
            {
                helper.setVisible(R.id.iv_video, true);
            }
            helper.addOnClickListener(R.id.iv);

            return;
        } else {
            url = item.getThumbnailUrl();
        }
        // One shared load serves both the non-video first-image case and the thumbnail case.
        MomoUtils.loadUrlImage(R.drawable.default_icon, url, helper.getView(R.id.iv));
    }
}
