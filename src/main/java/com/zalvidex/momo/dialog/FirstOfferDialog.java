/*
 * A fragment dialog for a first-purchase discount. onCreateView binds the views and requests the
 * "first" discount from ApiClient. When the result arrives, initView runs on the UI thread. It
 * fills the title, the remark, the first product's diamonds and price, and a horizontal list of
 * daily rewards. Any registered view closes the dialog, and the buy area also passes the selected
 * product to BuyCallback.
 */
package com.zalvidex.momo.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.DiamondProductDto;
import com.zalvidex.momo.bean.PayDiscountInfoDto;

import java.util.ArrayList;
import java.util.List;

public class FirstOfferDialog extends BaseDialogFragment implements View.OnClickListener{
    private View rootView;
    private TextView titleView,descView,diamondView,diffView,moneyView;
    private RecyclerView recyclerView;
    private DayDiamondAdapter adapter;
    BuyCallback listener;

    private PayDiscountInfoDto discountInfo;
    private DiamondProductDto selectedProduct;

    /** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
    public FirstOfferDialog() {
    }

    /**
     * After system recreation the listener is lost, since fragments are rebuilt without
     * constructor arguments, and the dialog closes; onClick checks it for null.
     */
    public FirstOfferDialog(BuyCallback listener) {
        this.listener = listener;
    }

    /**
     * The result is stored before getActivity is checked. A detached fragment keeps the data but
     * draws nothing. err is ignored, so a null result leaves the layout's default texts. The host
     * activity is cast to BaseActivityMOMO for both ApiCallback arguments, so it must be that
     * type.
     */
    private void getFirstDiscount() {
        ApiClient.getInstance().getFirstDiscount("first", new ApiCallback(
                new ResultCallback<PayDiscountInfoDto>() {
                    @Override
                    public void onResult(PayDiscountInfoDto data, String err) {
                        discountInfo = data;
                        if (FirstOfferDialog.this.getActivity() != null) {
                            FirstOfferDialog.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initView();
                                }
                            });
                        }
                    }
                },
                (BaseActivityMOMO) getActivity(),
                (BaseActivityMOMO) getActivity()
        ));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * A new adapter is created on each call. It is attached only when the day list has entries, so
     * an empty list leaves the RecyclerView without an adapter.
     */
    private void initView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DayDiamondAdapter();
        if (discountInfo != null){
            if (!TextUtils.isEmpty(discountInfo.getTitle())) {
                titleView.setText(discountInfo.getTitle());
            }
            if (!TextUtils.isEmpty(discountInfo.getRemark())) {
                descView.setText(discountInfo.getRemark());
            }

            if (discountInfo.getProductList() != null && discountInfo.getProductList().size() > 0){
                // The first product is preselected and is what the buy button sends. If the list
                // is null or empty, selectedProduct stays null.
                selectedProduct = discountInfo.getProductList().get(0);
                //set data
                diamondView.setText(""+selectedProduct.getDiamond());
                // A diffDiamond of 100 shows "+100", and 0 shows an empty string.
                diffView.setText(selectedProduct.getDiffDiamond() == 0 ? "" : "+"+selectedProduct.getDiffDiamond());

                String showName = !TextUtils.isEmpty(selectedProduct.getRegionUnitDesc())? selectedProduct.getRegionUnitDesc() : "";
                String moneyStr = "";
                // A regionRate of 0 means no regional price, so the USD money field is shown;
                // otherwise the regional amount and unit (blank when it has none) are used.
                if (selectedProduct.getRegionRate() == 0){
                    showName = "USD";
                    moneyStr = selectedProduct.getMoney()+"";
                }else {
                    moneyStr = selectedProduct.getRegionMoney()+"";
                }
                // With regionRate 0 and money 4.99, this shows "4.99 USD". With a nonzero rate,
                // regionMoney 350 and regionUnitDesc "Rs", it shows "350 Rs".
                moneyView.setText(moneyStr+" "+showName);
            }

            if (discountInfo.getDayDiamondList() != null && discountInfo.getDayDiamondList().size() > 0){
                List<PayDiscountInfoDto.DayDiamond> dayDiamondList = discountInfo.getDayDiamondList();
                adapter.setNewData(dayDiamondList);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * The countdown that timerHandler lowers by 1000 ms per tick.
     */
    long remainingMillis;

    @Override
    public void onClick(View v) {
        dismiss();

        switch (v.getId()){
            case R.id.bg:
                break;
            case R.id.ll_buy:
                if (listener!=null)listener.callBack(selectedProduct);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_first_time_offer, container,false);
        // Registers this fragment's onClick for the background and the buy area.
        setDialogViewsOnClickListener(rootView, R.id.bg, R.id.ll_buy);

        titleView = rootView.findViewById(R.id.title);
        descView = rootView.findViewById(R.id.tv_desc);
        diamondView = rootView.findViewById(R.id.tv_diamond);
        diffView = rootView.findViewById(R.id.tv_diamond_diff);
        moneyView = rootView.findViewById(R.id.tv_money);
        recyclerView = rootView.findViewById(R.id.rv);

        getFirstDiscount();


        return rootView;
    }

    /**
     * Message 1 is a one-second tick. It removes any queued tick first so ticks do not stack,
     * subtracts 1000 ms, and dismisses only when the count equals exactly 0. For example, 3000 ms
     * dismisses on the third tick. It then always schedules the next tick. Message 0 does nothing.
     */
    Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;

                case 1:
                    timerHandler.removeMessages(1);
                    remainingMillis-=1000L;
                    if (remainingMillis==0){
                        dismiss();
                    }
                    timerHandler.sendEmptyMessageDelayed(1,1000L);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the product chosen at the moment of purchase, which can be null.
     */
    public interface BuyCallback{
        void callBack(DiamondProductDto dto);
    }

    /**
     * Starts with an empty list. initView supplies the daily rewards through setNewData, one item
     * per DayDiamond.
     */
    public class DayDiamondAdapter extends BaseQuickAdapter<PayDiscountInfoDto.DayDiamond, BaseViewHolder> {
        public DayDiamondAdapter(){
            super(R.layout.item_first_offer_day,new ArrayList<>());
        }
        @Override
        protected void convert(@NonNull BaseViewHolder helper, PayDiscountInfoDto.DayDiamond item) {
            helper.setText(R.id.tv_day_diamond,item.getDiamond());
            helper.setText(R.id.tv_day_desc,item.getDayDesc());
        }
    }
}
