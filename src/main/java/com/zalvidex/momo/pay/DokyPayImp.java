/*
 * Implements PayInterface with every method body empty, so init, Pay, result forwarding and
 * callback registration do nothing and no callback is ever invoked.
 */
package com.zalvidex.momo.pay;

import android.app.Activity;
import android.content.Intent;

import com.zalvidex.momo.bean.ProductBean;

public class DokyPayImp implements PayInterface {
    @Override
    public void init(Activity activity) {

    }

    @Override
    public void Pay(ProductBean productBean) {

    }

    @Override
    public void onReturnResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void setCallBack(PayCallBack.inter callBack) {

    }
}
