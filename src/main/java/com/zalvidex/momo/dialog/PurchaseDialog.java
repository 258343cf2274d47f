/*
 * Lets the user pay for the product set through setProduct, either with a card typed into a Stripe
 * CardMultilineWidget or through the callback's Google Pay path. Once the card validates,
 * startPayment asks the API to create an order. The order response and the widget's payment-method
 * params then go to the PurchaseCallback. Every click is first reported to the ClickCallback given
 * to the constructor. The dialog closes after an order result or error, a Google Pay choice, or a
 * tap on bg or tv1.
 */
package com.zalvidex.momo.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.ProductBean;
import com.stripe.android.model.Card;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.view.CardMultilineWidget;

public class PurchaseDialog extends BaseDialogFragment {
    /**
     * Used as the API call's host and for the invalid-card toast; it stays null when the dialog is
     * built with the no-argument constructor.
     */
    private BaseActivityMOMO activity;
    private ProductBean product;

    private PurchaseCallback purchaseListener;
    private ClickCallback clickListener;

    /** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
    public PurchaseDialog() {
    }

    public PurchaseDialog(BaseActivityMOMO activity, ClickCallback clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
    }

    /**
     * Needs a product from setProduct beforehand, since its diamond count, money and iOS product
     * id all go into the order request.
     */
    private void startPayment() {

        ApiClient.getInstance().createOrder("",
                product.getDiamond(),
                product.getMoney(),
                product.getProductIosId(),
                1,
                new ApiCallback<>(new ResultCallback<String>() {
                    @Override
                    public void onResult(String response, String tip) {

                        // If the view is already gone, the listener never hears of the order, but
                        // the dialog still closes below.
                        if (getView() != null) {

                            CardMultilineWidget MultilineWidget = getView().findViewById(R.id.cardWidget);


                            // The params are read here, when the order returns, not at the moment
                            // the button was tapped.
                            PaymentMethodCreateParams params = MultilineWidget.getPaymentMethodCreateParams();

                            if (PurchaseDialog.this.purchaseListener != null) {
                                // The order response string is what onCardPay receives as its id
                                // argument.
                                purchaseListener.onCardPay(product, params, response);
                            }
                        }

                        dismiss();
                    }
                }, activity, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable e) {
                // A connection failure reports the throwable's toString text, while a server error
                // reports only its message and drops the code; both paths dismiss before telling
                // the listener.
                dismiss();
                if (PurchaseDialog.this.purchaseListener != null) {
                    purchaseListener.onError(e.toString());
                }
            }


            @Override
            public void onServerError(int errCode, String errMsg) {
                dismiss();

                if (PurchaseDialog.this.purchaseListener != null) {
                    purchaseListener.onError(errMsg);
                }
            }
        }));
    }


    public void setProduct(ProductBean product) {
        this.product = product;
    }


    public void setPurchaseListener(PurchaseCallback purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCodeDialog", "requestCode==" + requestCode + "  resultCode==" + resultCode);
    }

    @Override
    public void onClick(View v) {
        // This runs before the switch, so the click listener hears of every registered view,
        // including the ones that close the dialog.
        clickListener.onClick(v.getId());
        switch (v.getId()) {
            case R.id.iv_pay_now:
                CardMultilineWidget MultilineWidget = getView().findViewById(R.id.cardWidget);

                Card card = MultilineWidget.getCard();
                // A card that is null or fails validateCard gets a toast, and no order is created.
                if (card != null && card.validateCard()) {

                    startPayment();

                } else {
                    activity.showToast(R.string.invalid_card);
                }
                break;
            case R.id.tv_pay_by_gp:
                // Without a purchase listener this button does nothing and does not close the
                // dialog.
                if (this.purchaseListener != null) {
                    dismiss();
                    purchaseListener.onGooglePay(product);
                }
                break;
            case R.id.bg:
            case R.id.tv1:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_purchase_dialog, container, false);
        // Only these four views get the click listener, so they are the only cases the switch can
        // see.
        setDialogViewsOnClickListener(rootView, R.id.iv_pay_now, R.id.tv_pay_by_gp, R.id.tv1, R.id.bg);
        return rootView;
    }

    public interface PurchaseCallback {
        void onGooglePay(ProductBean product);

        void onCardPay(ProductBean product, PaymentMethodCreateParams params, String id);

        void onError(String msg);
    }


    public interface ClickCallback {
        void onClick(int viewId);
    }

}
