/*
 * Runs a purchase through the link.enjoy.global SDK. init builds the EnjoyGlobal client and one
 * shared BuyProductListener; Pay then looks up the product's SKU and starts the payment on the UI
 * thread. Purchase outcomes hide the activity's loading dialog and report success through the
 * callback given to setCallBack, while error code 7013 instead queries existing purchases, which
 * can also report success. init must run before Pay, since both the lookup and the purchase use
 * the client and listener it creates, and onReturnResult hands activity results to that client.
 */
package com.zalvidex.momo.pay;

import android.app.Activity;
import android.content.Intent;

import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.ToastUtils;

import java.util.Arrays;
import java.util.List;

import link.enjoy.global.BuyProductListener;
import link.enjoy.global.EnjoyGlobal;
import link.enjoy.global.GetSkuDetailListener;
import link.enjoy.global.RetrieveOrderListener;
import link.enjoy.global.base.Purchase;
import link.enjoy.global.base.SkuDetails;

public class EnjoyPayImp implements PayInterface{
    private static final String TAG = "EnjoyPayImp";
    /**
     * SKU type sent to the lookup when the SDK supports subscriptions; it starts at 0 and
     * setSkuType overwrites it.
     */
    public int SkuType =0;
    public static int  SKU_TYPE_DEFAULT = 0;
    public static int  SKU_TYPE_SUB = 2;
    private EnjoyGlobal mEnjoyGlobal;
    private Activity mActivity;
    private PayCallBack.inter mPayCallBack;
    /**
     * Created once in init and reused by every productPay call, so all purchases share this
     * outcome handling.
     */
    private BuyProductListener mBuyProductListener;

    @Override
    public void init(Activity activity) {
        this.mActivity = activity;
        mEnjoyGlobal = new EnjoyGlobal.Builder(mActivity)
                .setDebug(false)
                .build();
         mBuyProductListener = new BuyProductListener() {
            @Override
            public void onBuySuccess(Purchase purchase) {
                MomoUtils.logMessage(0, TAG, "onBuySuccess");
                // Only BaseActivityMOMO has the loading dialog, so other activities skip hiding
                // it.
                if (mActivity instanceof BaseActivityMOMO) {
                    ((BaseActivityMOMO) mActivity).hideLoadingDialog();
                }
                // With no callback registered, a successful purchase is only logged.
                if (mPayCallBack!=null) {
                    mPayCallBack.paySuccess();
                }
            }

            @Override
            public void onBuyFailed(final String s, final String s1) {

                MomoUtils.logMessage(0, TAG, "onBuyFailed errorCode=" + s + "\nerrorMsg = " + s1);
                // Code 7013 goes to queryEnjoyPurchases instead of being treated as a plain
                // failure; the callback is not called from any failure branch.
                if (s.equals("7013")){
                    queryEnjoyPurchases();
                }else if (s.equals("1057")){
                    // Code 1057 shows a toast before hiding the dialog, while any other code only
                    // hides it.
                    ToastUtils.showToast("Paid in progress");
                    if (mActivity instanceof BaseActivityMOMO) {
                        ((BaseActivityMOMO) mActivity).hideLoadingDialog();
                    }
                }else {
                    if (mActivity instanceof BaseActivityMOMO) {
                        ((BaseActivityMOMO) mActivity).hideLoadingDialog();
                    }
                }


            }

            @Override
            public void onUserCancelled() {
                // Cancellation only logs and hides the dialog; the callback's cancel method is not
                // called here.
                MomoUtils.logMessage(0, TAG, "onUserCancelled");
                if (mActivity instanceof BaseActivityMOMO) {
                    ((BaseActivityMOMO) mActivity).hideLoadingDialog();
                }
            }
        };
    }

    /**
     * Asks the SDK for purchases it holds; a retrieved order is logged and reported to the
     * callback as a success, while a retrieval error is only logged.
     */
    private void queryEnjoyPurchases() {
        mEnjoyGlobal.queryPurchases(new RetrieveOrderListener() {
            @Override
            public void onOrderRetrieve(Purchase purchase) {
                MomoUtils.logMessage(0, TAG, "onOrderRetrieve OrderId=" + purchase.getOrderId() + "\nSku = " + purchase.getSku());

                if (mPayCallBack!=null) {
                    mPayCallBack.paySuccess();
                }
            }

            @Override
            public void onRetrieveError(String errorCode, String errorMsg) {
                MomoUtils.logMessage(0, TAG, "onRetrieveError errorCode=" + errorCode + "\nerrorMsg = " + errorMsg);
            }
        });
    }

    @Override
    public void Pay(ProductBean productBean){
        queryEnjoySkuAndPay(productBean);
    }

    /**
     * Shows the loading dialog, looks up the product's single SKU and, on success, starts
     * productPay with the first returned SKU detail and the current user's uid in string form.
     */
    public void queryEnjoySkuAndPay(final ProductBean productBean){

        // The dialog shown here is hidden by the purchase's result or a SKU lookup failure.
        if (mActivity instanceof BaseActivityMOMO) {
            ((BaseActivityMOMO) mActivity).showLoadingDialog();
        }
        // Arrays.asList on one value yields a fixed-size list of one element.
        final List<String> skuList = Arrays.asList(productBean.getProductIosId());

        //单点还是订阅商品请填写
        boolean isSupportSubscription = mEnjoyGlobal.isSupportSubscription();
        GetSkuDetailListener getSkuDetailListener = new GetSkuDetailListener() {
            @Override
            public void onGetSkuFailed(String error) {
                MomoUtils.logMessage(0, TAG, "productPay  onGetSkuFailed "+error);
                if (mActivity instanceof BaseActivityMOMO) {
                    ((BaseActivityMOMO) mActivity).hideLoadingDialog();
                }
            }

            @Override
            public void onGetSkuSuccess(final List<SkuDetails> list) {
                MomoUtils.logMessage(0, TAG, "productPay  onGetSkuSuccess size = " + (list != null ? list.size() : 0));
                // A null or empty list ends the flow here without starting a purchase.
                if (list !=null&& list.size()>0){
                    for (int i = 0 ;i<list.size();i++){
                        MomoUtils.logMessage(0, TAG, "productPay  onGetSkuSuccess "+list.get(i).getSku()+"mActivity  = "+String.valueOf(mActivity));
                        if (mActivity != null) {
                            // runOnUiThread posts the purchase call to the activity's main thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Without user info no purchase is started.
                                    if (DataManager.getInstance().getUserInfo()!=null) {
                                      mEnjoyGlobal.productPay(mActivity, "payload", list.get(0),
                                           DataManager.getInstance().getUserInfo().getUid()+"",
                                                mBuyProductListener);
                                    }


                                }
                            });
                        }
                    }
                }

            }
        };


        // With subscription support the lookup uses SkuType, e.g. 2 after setSkuType("2");
        // otherwise it uses SKU_TYPE_DEFAULT, which is 0.
        mEnjoyGlobal.getSkuDetail(skuList, getSkuDetailListener, isSupportSubscription? SkuType:SKU_TYPE_DEFAULT);
    }

    @Override
    public void onReturnResult(int requestCode, int resultCode, Intent data) {
        // The null check lets a result arrive before init without throwing.
        if (mEnjoyGlobal != null) {
            mEnjoyGlobal.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setSkuType(String sku) {
        // A non-numeric string throws NumberFormatException and leaves SkuType unchanged.
        SkuType = Integer.parseInt(sku);
    }

    @Override
    public void setCallBack(PayCallBack.inter callBack) {
        // Replaces any earlier callback; passing null turns off success reports.
        this.mPayCallBack = callBack;
    }
}
