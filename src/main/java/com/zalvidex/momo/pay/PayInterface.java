package com.zalvidex.momo.pay;

import android.app.Activity;
import android.content.Intent;

import com.zalvidex.momo.bean.ProductBean;

/**
 * One way of paying for a product (EnjoyPayImp, DokyPayImp); PayManager picks one.
 */
public interface PayInterface {
    void init(Activity activity);

    /**
     * The outcome comes through the callback from setCallBack, so set that callback before calling
     * Pay.
     */
    void Pay(ProductBean productBean);

    /**
     * PayManager forwards the page's activity results here.
     */
    void onReturnResult(int requestCode, int resultCode, Intent data);

    void setCallBack(PayCallBack.inter callBack);
}
