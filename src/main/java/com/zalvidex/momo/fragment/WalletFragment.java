/*
 * Shows the wallet: the user's diamond balance, a three-column grid of diamond products and a
 * banner taken from remote config. refreshBalance shows the cached balance and cached product list
 * at once, then fetches the product list from the server; the reply is cached in DataManager and
 * shown through initProductView. initProductView gives the first six products a diamond image by
 * position and passes the list to PayManager.setDisCountProduct. Tapping a product reports a
 * recharge event and hands the product to MomoUtils.payProduct.
 */
package com.zalvidex.momo.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.analytics.RemoteConfig;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.PurchaseDialog;
import com.zalvidex.momo.pay.PayManager;
import com.zalvidex.momo.utils.MomoUtils;

import java.util.ArrayList;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * @funciton 用于显示Wallet界面
 */
public class WalletFragment extends BaseFragment {

    private PurchaseDialog loadingDialog;
    private WalletDiamondAdapter adapter;

    /**
     * Product tapped last, set by the grid click and by Change2GooglePay.
     */
    ProductBean selectedProduct;
    private RecyclerView recyclerView;
    private ImageView bannerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_balance;
    }


    @Override
    protected void initView(View view) {

       recyclerView = findView(R.id.rv_diamond);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);

        adapter = new WalletDiamondAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks the product up by position in the adapter's current data, reports the
                // event, then starts the payment without waiting for the report.
                selectedProduct = WalletFragment.this.adapter.getData().get(position);
                    reportRecharge("Recharge_Wallet_GPay");
                    Change2GooglePay(selectedProduct);
            }
        });

        refreshBalance();

        // Logs this screen to Firebase Analytics with the class's simple name as both screen name
        // and class.
        BaseApplication.getAppContext().getFirebaseAnalytics()
                .setCurrentScreen(
                        getActivity(), WalletFragment.class.getSimpleName(),
                        WalletFragment.class.getSimpleName());

        PayManager.getInstance().init(getActivity());

        // Both remote-config values go to bindClickableImage, which decides the banner's image and
        // click target.
        String walletKey = RemoteConfig.getInstance().getValue(RemoteConfig.bannerWalletKey);
        String lkWalletKey = RemoteConfig.getInstance().getValue(RemoteConfig.bannerLkWalletKey);
        bannerView = findView(R.id.iv_banner);
        MomoUtils.bindClickableImage(getActivity(),walletKey,lkWalletKey,bannerView);

    }

    @Override
    public void loadData() {
    }

    /**
     * Sends a usage event with the user's uid as a string; without user info nothing is sent, and
     * the result and both errors are ignored.
     */
    private void reportRecharge(String eventType){
        UserBean userBean = DataManager.getInstance().getUserInfo();
        if (null != userBean) {
            ApiClient.getInstance().reportEvent(eventType,String.valueOf(userBean.getUid()), new ApiCallback(new ResultCallback() {
                @Override
                public void onResult(Object bean, String statusText) {

                }
            }, getActivity(), false, new RequestErrorListener() {
                @Override
                public void onConnectError(Throwable error) {

                }

                @Override
                public void onServerError(int errorCode, String errorMessage) {

                }
            }));
        }
    }

    /**
     * 获取商品列表
     */
    private void getProducts() {
        // Errors go to the host BaseActivityMOMO, so the host activity must be of that type or the
        // cast fails.
        ApiClient.getInstance().getProductList(new ApiCallback(new ResultCallback<ArrayList<ProductBean>>() {
            @Override
            public void onResult(ArrayList<ProductBean> products, String statusText) {
                // The list is cached before the view check, so a reply that arrives after the view
                // is gone still refreshes the cache for the next visit.
                DataManager.getInstance().setProductList(products);
                if (getView() == null) {
                    return;
                }
                initProductView(products);
            }
        }, getActivity(), false, (BaseActivityMOMO) getActivity()));
    }

    /**
     * 设置商品显示
     *
     * @param products 商品数据
     */
    private void initProductView(ArrayList<ProductBean> products) {

        // With no view, or a null or empty list, the grid keeps what it already shows.
        if (getView() == null) {
            return;
        }
        if (products == null || products.isEmpty()) {
            return;
        }
        // Six images for the first six positions: with eight products, items 0 to 5 get diamond1
        // to diamond6 and items 6 and 7 keep the drawable they already had.
        int[] diamondResources =
                {R.drawable.diamond1, R.drawable.diamond2, R.drawable.diamond3, R.drawable.diamond4, R.drawable.diamond5,R.drawable.diamond6};
        for (int index = 0; index < products.size(); index++) {
            if(index < diamondResources.length) {
                // This changes the beans themselves, which are the same objects cached in
                // DataManager after getProducts.
                products.get(index).setDrawableInt(diamondResources[index]);
            }
        }
        adapter.setNewData(products);

        // PayManager gets the same list the grid shows.
        PayManager.getInstance().setDisCountProduct(products);
    }

    private void refreshBalance() {
        // User info is read without a null check, so it must be loaded before this screen opens.
        setTextValue(R.id.tvBalance, String.valueOf(DataManager.getInstance().getUserInfo().getDiamond()));

        // The cached list fills the grid at once; the request below then replaces it when the
        // reply arrives.
        initProductView(DataManager.getInstance().getProductList());
        getProducts();
    }


    /**
     * Public entry point for paying for a product; it records the selection and logs it before
     * starting the payment.
     */
    public void Change2GooglePay(ProductBean productBean) {
        selectedProduct = productBean;
        MomoUtils.logMessage(0, "WalletFragment", "Change2GooglePay mProductBean==" + selectedProduct);
        MomoUtils.payProduct(getActivity(), selectedProduct);
    }


    @Override
    public void onClick(View v) {
    }



    @Override
    public void onDestroyView() {
        // Dismisses any dialog still showing before the view is destroyed, and clears the
        // reference.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Binds each ProductBean to an item_wallet_diamond cell; the adapter starts with an empty
     * list.
     */
    public class WalletDiamondAdapter extends BaseQuickAdapter<ProductBean, BaseViewHolder> {
        public WalletDiamondAdapter() {
            super(R.layout.item_wallet_diamond, new ArrayList());
        }

        @Override
        protected void convert(BaseViewHolder helper, ProductBean item) {

            // A bonus goes on a second line: diamond 100 with preDiamond 20 shows "100", a
            // newline, then "+20".
            if(item.getPreDiamond() == 0){
                helper.setText(R.id.tv_diamond, item.getDiamond()+"");
            }else{
                helper.setText(R.id.tv_diamond, item.getDiamond()+"\n"+"+"+item.getPreDiamond());
            }

            String regionUnitDesc="";
            if (!TextUtils.isEmpty(item.getRegionUnitDesc())){
                regionUnitDesc=item.getRegionUnitDesc();
            }

            String price;
            String unit;
            // Same price rule as the VIP list: a region rate of 0 gives money in USD, otherwise
            // regional money with the regional unit text.
            if(item.getRegionRate()==0){
                price=""+item.getMoney();
                unit="USD";
            }else{
                price=""+item.getRegionMoney();
                unit=item.getRegionUnitDesc();
            }

            helper.setText(R.id.tv_price, price+" "+unit);


            // Type 0 is the default style; any other type shows the hot badge, the hot background
            // and a pink price.
            if(item.getType() == 0){
                helper.setVisible(R.id.iv_hot, false);
                helper.getView(R.id.container).setBackground(getResources().getDrawable(R.drawable.diamond_bg_default));
                helper.setTextColor(R.id.tv_price, getContext().getResources().getColor(R.color.white));
            }else{
                helper.setVisible(R.id.iv_hot, true);
                helper.getView(R.id.container).setBackground(getResources().getDrawable(R.drawable.diamond_bg_hot));
                helper.setTextColor(R.id.tv_price, getContext().getResources().getColor(R.color.color_F04A82));
            }

            // Shows the bean's drawable, with diamond1 given as the first argument to
            // loadResourceImage.
            MomoUtils.loadResourceImage(R.drawable.diamond1, item.getDrawableInt(), helper.getView(R.id.iv_diamond));
        }
    }

}
