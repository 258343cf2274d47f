package com.zalvidex.momo.pay;

import android.app.Activity;
import android.content.Intent;

import com.stripe.android.model.PaymentMethodCreateParams;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.dialog.PurchaseDialog;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Pays for products in the way chosen by init: pay way 1 (credit/debit card) opens the card
 * sheet (PurchaseDialog), pay way 2 goes to DokyPayImp, every other way (0 Google Pay, 3 PayPal,
 * or none given) to the payment SDK through EnjoyPayImp.
 */
public class PayManager {
    private static final String TAG = "PayManager";
    public static final int PAY_WAY_CARD = 1;
    public static final int PAY_WAY_DOKY = 2;

    private static PayManager instance;

    private Activity activity;
    private int payWay;
    private PayInterface payImpl;
    private ArrayList<ProductBean> disCountProducts;

    private PayManager() {
    }

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        // Pay way 0 selects EnjoyPayImp.
        init(activity, 0);
    }

    /**
     * Must run before Pay. Calling it again replaces the activity, the pay way and the
     * implementation.
     */
    public void init(Activity activity, int payWay) {
        this.activity = activity;
        this.payWay = payWay;
        // Only way 2 gets DokyPayImp. The card way still needs EnjoyPayImp for Google Pay from the
        // card sheet.
        payImpl = payWay == PAY_WAY_DOKY ? new DokyPayImp() : new EnjoyPayImp();
        payImpl.init(activity);
    }

    public void Pay(ProductBean bean, final PayCallBack.out callBack) {
        // Paying before init is only logged, and callBack is never called.
        if (payImpl == null) {
            MomoUtils.logMessage(1, TAG, "Pay before init");
            return;
        }
        // Each Pay replaces the implementation's callback, so only the latest caller is told of
        // success. A cancel is not passed to callBack.
        payImpl.setCallBack(new PayCallBack.inter() {
            @Override
            public void paySuccess() {
                if (callBack != null) {
                    callBack.paySuccess();
                }
            }

            @Override
            public void cancel() {
            }
        });
        // The card sheet needs a BaseActivityMOMO for its fragment manager. With any other
        // activity, way 1 falls back to payImpl.
        if (payWay == PAY_WAY_CARD && activity instanceof BaseActivityMOMO) {
            showCardSheet((BaseActivityMOMO) activity, bean);
        } else {
            payImpl.Pay(bean);
        }
    }

    /**
     * The card sheet creates the order on the server; Google Pay from the sheet goes to the
     * payment SDK. The card payment itself is then settled by the server, which reports a paid
     * order on the socket (PCU).
     */
    private void showCardSheet(BaseActivityMOMO activity, ProductBean bean) {
        PurchaseDialog dialog = new PurchaseDialog(activity, new PurchaseDialog.ClickCallback() {
            @Override
            public void onClick(int viewId) {
            }
        });
        dialog.setProduct(bean);
        dialog.setPurchaseListener(new PurchaseDialog.PurchaseCallback() {
            @Override
            public void onGooglePay(ProductBean product) {
                // Goes through the callback set in Pay, so success still reaches that caller.
                payImpl.Pay(product);
            }

            @Override
            public void onCardPay(ProductBean product, PaymentMethodCreateParams params, String id) {
                // Nothing more happens here, and callBack is not told of card payments.
                MomoUtils.logMessage(0, TAG, "card order created " + id);
            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(msg);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "PurchaseDialog");
    }

    public void onReturnResult(int requestCode, int resultCode, Intent data) {
        // Results arriving before init are ignored.
        if (payImpl != null) {
            payImpl.onReturnResult(requestCode, resultCode, data);
        }
    }

    /**
     * The products currently offered (with their discounts), as the charge pages show them.
     */
    public void setDisCountProduct(ArrayList<ProductBean> products) {
        // The list is kept as given, not copied.
        this.disCountProducts = products;
    }
}
