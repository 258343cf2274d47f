/*
 * Builds a dialog that offers diamond products from the remote config's insufficient-diamonds
 * info. The info's title and remark replace the layout texts when they are present, and each
 * product becomes a tappable row. Tapping a row starts payment for that product, tells the
 * CallBack which product was chosen and closes the dialog. Tapping the background or the close
 * button calls reset and closes it.
 */
package com.zalvidex.momo.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.analytics.RemoteConfig;
import com.zalvidex.momo.bean.DiamondProductDto;
import com.zalvidex.momo.bean.PayDiscountInfoDto;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.dialog.BaseDialogFragment;
import com.zalvidex.momo.utils.MomoUtils;

import java.util.List;

/**
 * "Insufficient diamonds" prompt: the diamond products of the remote "insufficient_diamonds"
 * offer; tapping one buys it, closing the prompt calls reset.
 */
public class InsufficientChargeDialogFragment extends BaseDialogFragment {

    public interface CallBack {
        void callBack(DiamondProductDto product);

        void reset();
    }

    /**
     * Passed to the payment call in buy; it is null when the dialog is built by the no-argument
     * constructor.
     */
    private final Activity mContext;
    private final CallBack mCallBack;

    /** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
    public InsufficientChargeDialogFragment() {
        this(null, null);
    }

    public InsufficientChargeDialogFragment(Activity context, CallBack callBack) {
        this.mContext = context;
        this.mCallBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog exists, so that the no-title transparent style takes
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.ui_dialog_transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_insufficient_charge, container, false);
        setDialogViewsOnClickListener(view, R.id.insufficient_bg, R.id.insufficient_close);
        PayDiscountInfoDto info = RemoteConfig.getInstance().getInsufficientDiamondsInfo();
        // Without remote info, the dialog keeps its layout texts and shows no products.
        if (info != null) {
            if (!TextUtils.isEmpty(info.getTitle())) {
                ((TextView) view.findViewById(R.id.insufficient_title)).setText(info.getTitle());
            }
            if (!TextUtils.isEmpty(info.getRemark())) {
                ((TextView) view.findViewById(R.id.insufficient_desc)).setText(info.getRemark());
            }
            bindProducts(inflater, view.findViewById(R.id.insufficient_products), info.getProductList());
        }
        return view;
    }

    /**
     * A null list adds no rows; otherwise rows are added in the list's order.
     */
    private void bindProducts(LayoutInflater inflater, LinearLayout list, List<DiamondProductDto> products) {
        if (products == null) {
            return;
        }
        for (final DiamondProductDto product : products) {
            // The bonus text is empty when diffDiamond is 0 and is otherwise prefixed with a plus;
            // for example, 50 gives "+50".
            View row = inflater.inflate(R.layout.item_insufficient_product, list, false);
            ((TextView) row.findViewById(R.id.insufficient_item_diamond)).setText(String.valueOf(product.getDiamond()));
            ((TextView) row.findViewById(R.id.insufficient_item_bonus)).setText(
                    product.getDiffDiamond() == 0 ? "" : "+" + product.getDiffDiamond());
            String price;
            // A regionRate of 0 shows the USD amount, for example money 4.99 gives "4.99 USD"; any
            // other rate shows the regional amount followed by its unit text.
            if (product.getRegionRate() == 0) {
                price = product.getMoney() + " USD";
            } else {
                price = product.getRegionMoney() + " " + product.getRegionUnitDesc();
            }
            ((TextView) row.findViewById(R.id.insufficient_item_price)).setText(price);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows have their own listener, so product taps never pass through onClick.
                    buy(product);
                }
            });
            list.addView(row);
        }
    }

    private void buy(DiamondProductDto product) {
        // Only the iOS product id, the money and the diamond count are copied into the ProductBean
        // that goes to payment.
        ProductBean productBean = new ProductBean();
        productBean.setProductIosId(product.getProductIosId());
        productBean.setMoney(product.getMoney());
        productBean.setDiamond(product.getDiamond());
        MomoUtils.payProduct(mContext, productBean);
        if (mCallBack != null) {
            mCallBack.callBack(product);
        }
        // The callback runs before dismiss, while the dialog is still attached.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The background and the close button act the same way: reset first, then close.
        if (id == R.id.insufficient_bg || id == R.id.insufficient_close) {
            if (mCallBack != null) {
                mCallBack.reset();
            }
            dismiss();
        }
    }
}
