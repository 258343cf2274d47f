/*
 * Shows an offer banner and starts a diamond purchase from it. show stores the context, makes the
 * layout visible with a click handler, then initializes PayManager. A click opens
 * FirstOfferDialog, and the product chosen there is copied into a ProductBean, with its iOS id and
 * money, and passed to MomoUtils.payProduct. The context must be a BaseActivityMOMO, because both
 * the dialog and PayManager cast it.
 */
package com.zalvidex.momo.data;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.bean.DiamondProductDto;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.bean.WatchAwardBean;
import com.zalvidex.momo.dialog.FirstOfferDialog;
import com.zalvidex.momo.pay.PayManager;
import com.zalvidex.momo.utils.MomoUtils;

public class WatchAwardHelper {

    Context context;
    // 推迟广告时间
    private Handler handler = new Handler();
    // 动画
    private static TranslateAnimation showAnimation, hideAnimation;

    /**
     * The static animations are replaced by each new instance. Show slides the view from one own
     * height above into place and hide slides it back up, each over 500 ms. The Handler field
     * binds to the constructing thread's Looper, so this must be built on a Looper thread such as
     * the main thread.
     */
    public WatchAwardHelper() {
        // 播放动画初始化
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(500);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f);
        hideAnimation.setDuration(500);
    }

    /**
     * 展示广告内容
     *
     * @param award award
     */
    private void bindAward(final ViewGroup watchAwardLayout, WatchAwardBean award) {
        // The layout is made visible here but not animated.
        watchAwardLayout.setVisibility(View.VISIBLE);
        // 点击购钻
        watchAwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstOfferDialog firstOfferDialog = new FirstOfferDialog(new FirstOfferDialog.BuyCallback() {
                    @Override
                    public void callBack(DiamondProductDto product) {
                        // A null product starts no payment.
                        if (product != null) {
                            ProductBean myProduct = new ProductBean();
                            myProduct.setProductIosId(product.getProductIosId());
                            myProduct.setMoney(product.getMoney());
                            MomoUtils.payProduct(context, myProduct);
                        }
                    }
                });
                // Reads the context stored by show, which show sets before calling bindAward.
                firstOfferDialog.show(((BaseActivityMOMO) context).getSupportFragmentManager(), "df");
            }
        });
        // 推迟广告时间
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (watchAwardLayout.getVisibility() != View.GONE && watchAwardLayout.getVisibility() == View.INVISIBLE) {
                }
            }
        }, 20 * 1000);
    }

    // 展示广告
    public void show(final Context context, ViewGroup watchAwardLayout, WatchAwardBean award) {
        // Set before bindAward so the click handler and the PayManager call below use this
        // context.
        this.context = context;
        // 绑定广告展示数据
        bindAward(watchAwardLayout, award);
        // A context that is not a BaseActivityMOMO throws ClassCastException here, after the
        // banner is already visible.
        PayManager.getInstance().init((BaseActivityMOMO) context);
    }
}
