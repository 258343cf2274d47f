/*
 * Shows the VIP purchase screen: a back button, a title, a vertical list of VIP packages and a
 * sliding banner of VIP features. initView stores the root view, applies any pending title,
 * initializes PayManager with the host activity, and then fills the list and the banner.
 * getProducts loads packages from the server into VipPackageAdapter, and tapping a row passes that
 * package to MomoUtils.payProduct. getVipDes builds the banner slides locally and picks each
 * slide's image by matching its name.
 */
package com.zalvidex.momo.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.VipBean;
import com.zalvidex.momo.bean.VipDesBean;
import com.zalvidex.momo.dialog.PurchaseDialog;
import com.zalvidex.momo.pay.PayManager;
import com.zalvidex.momo.utils.MomoUtils;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class VipPackageFragment extends BaseFragment {

    private TextView titleView;
    private RecyclerView recyclerView;
    private XBanner banner;
    private View contentView;
    /**
     * Package and position of the row tapped last, set by the row click listener.
     */
    VipBean selectedVip;
    int selectedPosition;
    private VipPackageAdapter adapter;
    /**
     * Kept so a title set before initView can be applied once the view exists.
     */
    private String title;
    private PurchaseDialog loadingDialog;
    Activity activity;

    /**
     * Builds exactly five slides from the loop index; slides 3 and 4 get an empty description.
     */
    private void getVipDes(){
        List<VipDesBean> vovList = new ArrayList<>();
        for(int i=0; i<5; i++){
            VipDesBean desBean = new VipDesBean();
            if(i==0){
                desBean.setName("UNLIMITED SWIPES");
                desBean.setDesc("Swipe as much you like");
            }else if(i==1){
                desBean.setName("SEE WHO LIKES ME");
                desBean.setDesc("Get to know who likes me");
            }else if(i==2){
                desBean.setName("PERSONAL FILTER");
                desBean.setDesc("Choose your favorite gender, age, type");
            }else if(i==3){
                desBean.setName("RANDOM FILTER");
                desBean.setDesc("");
            }else if(i==4){
                desBean.setName("SEE POPULAR");
                desBean.setDesc("");
            }
            vovList.add(desBean);
        }


        // Each slide is inflated from item_vip_hint_slide, and loadBanner below runs for each
        // slide to set its image.
        banner.setBannerData(R.layout.item_vip_hint_slide, vovList);
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView imageView = view.findViewById(R.id.iv);
                VipDesBean bean = (VipDesBean) model;
                // Names are compared lower-cased, so "Unlimited Swipes" would match too; the five
                // built names all hit one of the first five branches, and only other names fall
                // back to the icon URL or hide the image.
                if(!TextUtils.isEmpty(bean.getName())) {
                    imageView.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(bean.getName().toLowerCase(), "UNLIMITED SWIPES".toLowerCase())) {
                        MomoUtils.loadResourceImage(0, R.drawable.vip_hint_video, imageView);
                    } else if (TextUtils.equals(bean.getName().toLowerCase(), "SEE WHO LIKES ME".toLowerCase())) {
                        MomoUtils.loadResourceImage(0, R.drawable.vip_hint_msg, imageView);
                    } else if (TextUtils.equals(bean.getName().toLowerCase(), "PERSONAL FILTER".toLowerCase())) {
                        MomoUtils.loadResourceImage(0,R.drawable.vip_hint_see_photo, imageView);
                    } else if (TextUtils.equals(bean.getName().toLowerCase(), "RANDOM FILTER".toLowerCase())) {
                        MomoUtils.loadResourceImage(0,R.drawable.vip_hint_random_filter, imageView);
                    } else if (TextUtils.equals(bean.getName().toLowerCase(), "SEE POPULAR".toLowerCase())) {
                        MomoUtils.loadResourceImage(0, R.drawable.vip_hint_see_popular, imageView);
                    } else if (!TextUtils.isEmpty(bean.getIcon())) {
                        imageView.setVisibility(View.VISIBLE);
                        MomoUtils.loadUrlImage(0, bean.getIcon(), imageView);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vip_package;
    }

    @Override
    protected void initView(View view) {
        // Must be set before setTitle below, which only looks up tv_title when contentView is
        // non-null.
        contentView = view;
        setClickListeners(R.id.ivBack);
        // Makes the ll_swap container visible, whatever its state in the layout.
        contentView.findViewById(R.id.ll_swap).setVisibility(View.VISIBLE );

        banner = contentView.findViewById(R.id.xbanner);
        recyclerView = contentView.findViewById(R.id.recyclerView);

        // The title is only applied once contentView is set; this applies one that setTitle stored
        // before initView.
        setTitle(title);

        // Gives PayManager the host activity before any package can be tapped and paid for.
        PayManager.getInstance().init(getActivity());


        // getProducts uses recyclerView, so it must run after the findViewById above.
        getProducts();
        getVipDes();
    }

    @Override
    public void loadData() {

    }


    public void getProducts() {
        // Builds a fresh adapter each call, so calling again drops the rows already shown until
        // the new reply arrives.
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VipPackageAdapter();
        recyclerView.setAdapter(adapter);
        // The product list comes from getVipProducts and replaces the adapter data on every result.
        // Errors are routed to the hosting BaseActivityMOMO, which means the host activity must be
        // of that type or the cast fails.
        ApiClient.getInstance().getVipProducts(new ApiCallback(new ResultCallback<ArrayList<VipBean>>() {
            @Override
            public void onResult(ArrayList<VipBean> originList, String statusText) {

                // The adapter shows the server's order as is, which matters because convert styles
                // rows by position.
                adapter.setNewData(originList);
            }
        }, getActivity(), false, (BaseActivityMOMO) getActivity()));
    }

    /**
     * Stores the title; shows it unless it is null or empty or the view does not exist yet.
     */
    public void setTitle(String title) {
        this.title = title;
        if (contentView != null && !TextUtils.isEmpty(title)) {
            // Looked up on each call, not cached in initView.
            titleView = contentView.findViewById(R.id.tv_title);
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            // Back leaves the page through the base class's finishPage.
            finishPage();
        }
    }




    @Override
    public void onDestroyView() {
        // Dismisses any dialog still showing before the view is torn down, and drops the reference
        // so it is not reused.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroyView();
    }


    /**
     * Binds each VipBean to an item_vip_package row and starts the purchase when the row is
     * tapped.
     */
    public class VipPackageAdapter extends BaseQuickAdapter<VipBean, BaseViewHolder> {


        public VipPackageAdapter() {

            super(R.layout.item_vip_package);
        }

        @Override
        protected void convert(BaseViewHolder helper, VipBean item) {

            // With an empty name the tv_time view keeps whatever text it already had.
            if(!TextUtils.isEmpty(item.getName())) {
                helper.setText(R.id.tv_time, "" + item.getName());
            }
            helper.setText(R.id.tv_time_unit,""+ item.getDesc());


            // Example: getOneDay of 0.33 shows "0.33/day".
            helper.setText(R.id.tv_price_day, item.getOneDay()+"/day");

            String regionUnitDesc="";
            if (!TextUtils.isEmpty(item.getRegionUnitDesc())){
                regionUnitDesc=item.getRegionUnitDesc();
            }

            String price;
            String unit;
            // A region rate of 0 means the plain USD price, for example money 9.99 gives "9.99
            // USD"; otherwise the regional amount is shown with the regional unit text.
            if(item.getRegionRate()==0){
                price=""+item.getMoney();
                unit="USD";
            }else{
                price=""+item.getRegionMoney();
                unit=item.getRegionUnitDesc();
            }

            helper.setText(R.id.tv_price, price+" "+unit);


            // Row 0 gets the badge and the 12-month background, rows 1 and 2 the 3- and 1-month
            // backgrounds in yellow with no badge, and rows from 3 on are left as the layout has
            // them.
            if (helper.getAdapterPosition() == 0) {
                helper.setVisible(R.id.iv_good, true);
                helper.getView(R.id.iv_vip_bg).setBackground(getResources().getDrawable(R.drawable.bg_vip12m));
            } else if (helper.getAdapterPosition() == 1) {
                helper.getView(R.id.iv_vip_bg).setBackground(getResources().getDrawable(R.drawable.bg_vip3m));
                helper.setVisible(R.id.iv_good, false);
                helper.setTextColor(R.id.tv_price_day, getResources().getColor(R.color.color_FFEC00));
            } else if (helper.getAdapterPosition() == 2) {
                helper.getView(R.id.iv_vip_bg).setBackground(getResources().getDrawable(R.drawable.bg_vip1m));
                helper.setVisible(R.id.iv_good, false);
                helper.setTextColor(R.id.tv_price_day, getResources().getColor(R.color.color_FFEC00));
            }


            // The item's position is kept in the tag for the click handler
            helper.itemView.setTag(helper.getAdapterPosition());
            // A new listener is set on each bind; it reads the position from the tag and looks the
            // package up in the current data.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   selectedPosition = (int) v.getTag();
                   selectedVip = getData().get(selectedPosition);
                   if (null != selectedVip) {
                       // Payment is handed to MomoUtils with the adapter's context; this fragment
                       // keeps only the selection.
                       MomoUtils.payProduct(mContext, selectedVip);

                   }
               }
           });
        }
    }


}
