/*
 * Offers one product at a limited-time price and reports a pay tap through OfferCallback. initView
 * builds the text from the ProductBean passed to the constructor. Clicks on the background, cancel
 * and pay views all close the dialog, and only the pay view also calls the callback.
 */
package com.zalvidex.momo.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalvidex.momo.R;
import com.zalvidex.momo.bean.ProductBean;

public class LimitTimeOfferDialog extends BaseDialogFragment implements View.OnClickListener {
    private View rootView;
    /** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
    public LimitTimeOfferDialog() {
    }

    public LimitTimeOfferDialog(ProductBean productBean, OfferCallback callback) {
        this.productBean = productBean;
        this.callback = callback;
    }

    ProductBean productBean;

    OfferCallback callback;

    @Override
    public void dismiss() {
        super.dismiss();
    }



    @Override
    public void onClick(View v) {
        // Every click dismisses first; bg, and tv_cancel through the default branch, do nothing
        // more.
        dismiss();
        switch (v.getId()) {
            case R.id.bg:
                break;
            case R.id.ll_pay:
                callback.callBack();
                break;
            default:
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_style);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_limit_time_offer, container, false);
        // These three ids are the ones routed to onClick.
        setDialogViewsOnClickListener(rootView, R.id.bg, R.id.tv_cancel, R.id.ll_pay);
        initView();
        return rootView;
    }

    private void initView(){
        TextView tvContent = rootView.findViewById(R.id.tv_content);
        TextView tvPrice = rootView.findViewById(R.id.tv_price);
        // The diamond count shown is pre plus diff, so 100 and 20 format as "120"; the price fills
        // the second placeholder.
        tvContent.setText(String.format(getResources().getString(R.string.format_limit_time_offer_hint), "" + (productBean.getPreDiamond()+productBean.getDiffDiamond()), ""+productBean.getMoney()));
        // Unlike the diamond list, price and unit are joined with no space, so 4.99 shows as
        // "4.99USD".
        tvPrice.setText(productBean.getMoney()+"USD");

    }

    public interface OfferCallback{
        public void callBack();
    }
}
