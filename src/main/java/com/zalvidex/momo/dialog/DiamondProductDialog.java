/*
 * Shows a dialog that lists diamond packs from a PayDiscountInfoDto and starts a purchase when a
 * row is tapped. initView binds the list, title and remark from the info passed to the
 * constructor. A row tap copies that row's product fields into a ProductBean and hands it, with
 * the host activity, to MomoUtils.payProduct. Clicks on the ids passed to
 * setDialogViewsOnClickListener arrive at onClick, which closes the dialog before checking the id.
 */
package com.zalvidex.momo.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.zalvidex.momo.R;
import com.zalvidex.momo.bean.DiamondProductDto;
import com.zalvidex.momo.bean.PayDiscountInfoDto;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.utils.MomoUtils;

import java.util.ArrayList;

public class DiamondProductDialog extends BaseDialogFragment implements View.OnClickListener {
    private View rootView;

    PayCallback callback;

    private RecyclerView recyclerView;
    private DiamondProductAdapter adapter;



    /**
     * Binds one DiamondProductDto to each item_gmd row; it starts with an empty list until
     * initView supplies the products.
     */
    public class DiamondProductAdapter extends BaseQuickAdapter<DiamondProductDto,BaseViewHolder>{


        public DiamondProductAdapter() {
            super(R.layout.item_gmd,new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder helper, DiamondProductDto item) {
            helper.setText(R.id.tv_diamond,""+item.getDiamond());
            // The bonus text is blank when getDiffDiamond() is 0 and otherwise gets a plus prefix,
            // so a diff of 50 shows "+50".
            helper.setText(R.id.tv_diamond_diff,item.getDiffDiamond() ==0?"" : ("+"+item.getDiffDiamond()));
            // Money and unit are joined with a space, and the unit falls back to USD when the
            // region unit is null or empty: money 4.99 with no unit shows "4.99 USD".
            helper.setText(R.id.tv_price,""+item.getMoney()+" "+(TextUtils.isEmpty(item.getRegionUnitDesc()) ? "USD" : item.getRegionUnitDesc()));
        }
    }
    @Override
    public void dismiss() {

        super.dismiss();
    }



    @Override
    public void onClick(View v) {
        // The dialog closes before the id is checked, so every click handled here also dismisses
        // it; a tap on bg does nothing more.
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
        rootView = inflater.inflate(R.layout.dialog_get_more_diamond, container, false);
        // bg is the only id passed here, so it is the only view this call routes to onClick.
        setDialogViewsOnClickListener(rootView, R.id.bg);
        initView();
        return rootView;
    }

    /** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
    public DiamondProductDialog() {
    }

    public DiamondProductDialog(PayDiscountInfoDto payDiscountInfo) {
        this.payDiscountInfo = payDiscountInfo;
    }

    PayDiscountInfoDto payDiscountInfo;



    private void initView(){
        // payDiscountInfo is null when the fragment manager re-creates the dialog through the
        // no-argument constructor; in that case nothing is bound and the layout shows as inflated.
        if (payDiscountInfo == null) {
            return;
        }
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        TextView tvDesc = rootView.findViewById(R.id.tv_desc);
        recyclerView = rootView.findViewById(R.id.rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new DiamondProductAdapter();
        adapter.setNewData(payDiscountInfo.getProductList());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener's own adapter parameter shadows the field, so the row is read by
                // position from the field's data list.
                selectedProduct  = DiamondProductDialog.this.adapter.getData().get(position);
                startPurchase(selectedProduct);
            }
        });

        // The title and remark replace the layout's text only when they are non-empty, so a
        // missing value keeps whatever the layout defines.
        if (!TextUtils.isEmpty(payDiscountInfo.getTitle())) {
            tvTitle.setText(payDiscountInfo.getTitle());
        }

        if (!TextUtils.isEmpty(payDiscountInfo.getRemark())) {
            tvDesc.setText(payDiscountInfo.getRemark());
        }
    }

    /**
     * The last row tapped, set just before startPurchase runs.
     */
    DiamondProductDto selectedProduct;

    /**
     * Builds a fresh ProductBean from only the iOS product id, the price and the diamond count;
     * other DiamondProductDto fields, such as the diff bonus, are not copied.
     */
    public void startPurchase(DiamondProductDto dto) {
        ProductBean productBean = new ProductBean();
        productBean.setProductIosId(dto.getProductIosId());
        productBean.setMoney(dto.getMoney());
        productBean.setDiamond(dto.getDiamond());
        MomoUtils.payProduct(getActivity(),productBean);
    }


    public interface PayCallback{
        void callBack();
    }
}
