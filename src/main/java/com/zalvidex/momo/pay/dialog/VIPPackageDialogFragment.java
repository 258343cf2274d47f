/*
 * Shows a dialog that sells VIP packages: a carousel of five fixed benefit slides above a list of
 * packages fetched from the server. onCreateView inflates the layout, sets the title and
 * initializes PayManager, then getProducts binds a VipAdapter to the RecyclerView and fills it
 * when getVipProducts returns, while getVipDes builds the slides locally. Tapping a package row
 * looks up its VipBean by the position stored on the row and starts a payment whose success is
 * reported through ClickCallBack.paySuccess. onReturnResult hands an activity result to Stripe
 * and, on success, adds the diamonds of mProductBean to the stored user info.
 */
package com.zalvidex.momo.pay.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.o;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.bean.VipBean;
import com.zalvidex.momo.bean.VipDesBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.BaseDialogFragment;
import com.zalvidex.momo.dialog.PurchaseDialog;
import com.zalvidex.momo.pay.PayManager;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.StripePaymentResultCallback;
import com.zalvidex.momo.utils.ToastUtils;
import com.stripe.android.Stripe;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择VIP套餐
 */
public class VIPPackageDialogFragment extends BaseDialogFragment {

    /**
     * Set only by the argument constructors.
     */
    Activity mContext;
    private View mView;
    private TextView tv_title;
    private String title;
    private XBanner xbanner;
    private LinearLayout ll_one_item;
    /**
     * onReturnResult calls onPaymentResult on it, so it must be non-null by the time a result is
     * delivered.
     */
    Stripe mStripe;

    /**
     * paySuccess is called from the package row's payment callback once a purchase succeeds.
     */
    public interface ClickCallBack {
        public void paySuccess();

        public void CallBack(String from);
    }

    /** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
    public VIPPackageDialogFragment() {
    }

    public VIPPackageDialogFragment(Activity mContext, ClickCallBack mClickCallBack) {
        this.mContext = mContext;
        this.mClickCallBack = mClickCallBack;
    }

    /**
     * The payment lambda calls it with no null check, so it must be set whenever a package can be
     * tapped.
     */
    ClickCallBack mClickCallBack;

    public VIPPackageDialogFragment(Activity mContext, ClickCallBack mClickCallBack, String title) {
        this.mContext = mContext;
        this.title = title;
        this.mClickCallBack = mClickCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_style_recharge);
    }

    private PurchaseDialog mPurchaseDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_vip_package_dialog, container, false);
        // The base class handles clicks on bg and tv_cancel; this class's onClick dismisses the
        // dialog on tv_cancel.
        setDialogViewsOnClickListener(mView, R.id.bg, R.id.tv_cancel);
        mView.findViewById(R.id.ll_swap).setVisibility(View.VISIBLE);
        xbanner = mView.findViewById(R.id.xbanner);
        // Must be assigned before getProducts, which dereferences it at once.
        recyclerView = mView.findViewById(R.id.recyclerView);
        // A null or empty title leaves the layout's own title text.
        setTitle(title);
        PayManager.getInstance().init(getActivity());
        getProducts();
        getVipDes();
        return mView;
    }

    private void getVipDes() {

        // Raw list because XBanner takes the slide models as plain objects and loadBanner casts
        // each back.
        List bannerList = new ArrayList<>();

        // Five fixed slides; the last two have an empty description.
        for (int i = 0; i < 5; i++) {
            VipDesBean slide = new VipDesBean();
            if (i == 0) {
                slide.setName("UNLIMITED SWIPES");
                slide.setDesc("Swipe as much you like");
            } else if (i == 1) {
                slide.setName("SEE WHO LIKES ME");
                slide.setDesc("Get to know who likes me");
            } else if (i == 2) {
                slide.setName("PERSONAL FILTER");
                slide.setDesc("Choose your favorite gender, age, type");
            } else if (i == 3) {
                slide.setName("RANDOM FILTER");
                slide.setDesc("");
            } else if (i == 4) {
                slide.setName("SEE POPULAR");
                slide.setDesc("");
            }
            bannerList.add(slide);
        }
        // The slide data must be set first; loadImage then supplies the binder that XBanner calls
        // for each slide view.
        xbanner.setBannerData(R.layout.item_vip_hint_slide, bannerList);
        xbanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView iv = view.findViewById(R.id.iv);
                VipDesBean slide = (VipDesBean) model;
                // A slide with an empty name is skipped entirely, so its image keeps whatever
                // visibility the view already had.
                if (!TextUtils.isEmpty(slide.getName())) {
                    iv.setVisibility(View.VISIBLE);
                    // Names are matched case-insensitively to pick a bundled drawable; a name that
                    // matches none falls back to the icon URL, or hides the image when there is no
                    // icon. All five slides built above match a drawable.
                    if (TextUtils.equals(slide.getName().toLowerCase(), "UNLIMITED SWIPES".toLowerCase())) {
                        MomoUtils.loadResourceImage(0, R.drawable.vip_hint_video, iv);
                    } else if (TextUtils.equals(slide.getName().toLowerCase(), "SEE WHO LIKES ME".toLowerCase())) {
                        MomoUtils.loadResourceImage(0, R.drawable.vip_hint_msg, iv);
                    } else if (TextUtils.equals(slide.getName().toLowerCase(), "PERSONAL FILTER".toLowerCase())) {
                        MomoUtils.loadResourceImage(0, R.drawable.vip_hint_see_photo, iv);
                    } else if (TextUtils.equals(slide.getName().toLowerCase(), "RANDOM FILTER".toLowerCase())) {
                        MomoUtils.loadResourceImage(0, R.drawable.vip_hint_random_filter, iv);
                    } else if (TextUtils.equals(slide.getName().toLowerCase(), "SEE POPULAR".toLowerCase())) {
                        MomoUtils.loadResourceImage(0, R.drawable.vip_hint_see_popular, iv);
                    } else if (!TextUtils.isEmpty(slide.getIcon())) {
                        iv.setVisibility(View.VISIBLE);
                        MomoUtils.loadUrlImage(0, slide.getIcon(), iv);
                    } else {
                        iv.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Read by onReturnResult to find how many diamonds to credit.
     */
    VipBean mProductBean;
    /**
     * Position of the tapped row, read from its tag.
     */
    int selectPosition;
    /**
     * Bean at selectPosition, passed to the payment call.
     */
    VipBean mSelectBean;

    private void initProductView(ArrayList<VipBean> list) {
        if (getView() == null || list == null || list.isEmpty()) {
            return;
        }
        ArrayList<VipBean> tmpSvipBeans = new ArrayList<>();
        // Removes type 2 items in place; the index advances only when nothing is removed, since
        // remove shifts later items left.
        for (int i = 0; i < list.size(); ) {
            if (list.get(i).getType() == 2) {
                tmpSvipBeans.add(list.get(i));
                list.remove(i);
                continue;
            } else {
                i++;
            }
        }
    }

    private VipAdapter vipAdapter;
    private RecyclerView recyclerView;

    public void getProducts() {
        // The adapter starts empty and is filled by setNewData when the response arrives.
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        vipAdapter = new VipAdapter();
        recyclerView.setAdapter(vipAdapter);
        ApiClient.getInstance().getVipProducts(new ApiCallback(new ResultCallback<ArrayList<VipBean>>() {
            @Override
            public void onResult(ArrayList<VipBean> result, String errorMsg) {
                vipAdapter.setNewData(result);
            }
        }, getActivity(), false, (BaseActivityMOMO) getActivity()));
    }

    private List<o> mSkuDetails;

    private int selectViewId;
    private com.android.billingclient.api.b_2 mBillingClient;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Base handling has already run via super.onClick; only tv_cancel adds a dismiss here.
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }

    }

    private static final String TAG = "VIPDialogFragment";

    public void onReturnResult(int requestCode, int resultCode, Intent data) {
        // A fresh callback is built for each result, so its listener always belongs to this call.
        final StripePaymentResultCallback stripePaymentResultCallback = new StripePaymentResultCallback();
        stripePaymentResultCallback.setListener(new StripePaymentResultCallback.PaymentResultListener() {
            @Override
            public void onPaymentSuccess() {
                UserBean userBean = DataManager.getInstance().getUserInfo();
                // Adds the bean's diamonds to the stored balance, e.g. 100 + 50 gives 150, then
                // writes the updated user back.
                userBean.setDiamond(userBean.getDiamond() + mProductBean.getDiamond());
                DataManager.getInstance().setUserInfo(userBean);
                ToastUtils.show(getResources().getString(R.string.buy_diamond_success));
            }

            @Override
            public void onPaymentFailed(String errorMsg) {
                ToastUtils.show(errorMsg);
            }

        });
        // Stripe checks the request code and data and reports the outcome through the listener
        // above.
        mStripe.onPaymentResult(requestCode, data, stripePaymentResultCallback);
    }


    @Override
    public void onDestroyView() {
        // The purchase dialog is dismissed before the view goes so it does not outlive this
        // fragment.
        if (mPurchaseDialog != null) {
            mPurchaseDialog.dismiss();
            mPurchaseDialog = null;
        }
        super.onDestroyView();
    }


    public void setTitle(String title) {
        if (mView != null && !TextUtils.isEmpty(title)) {
            tv_title = mView.findViewById(R.id.tv_title);
            tv_title.setText(title);
        }
    }

    /**
     * vip Adapter
     */
    public class VipAdapter extends BaseQuickAdapter<VipBean, BaseViewHolder> {
        public VipAdapter() {
            super(R.layout.item_vip_package);
        }

        @Override
        protected void convert(BaseViewHolder helper, VipBean item) {
            if (!TextUtils.isEmpty(item.getName())) {
                helper.setText(R.id.tv_time, "" + item.getName());
            }
            helper.setText(R.id.tv_time_unit, "" + item.getDesc());
            // The per-day price text gets the suffix "/day", e.g. "0.33/day".
            helper.setText(R.id.tv_price_day, item.getOneDay() + "/day");
            String currency = "USD";
            if (!TextUtils.isEmpty(item.getRegionUnitDesc())) {
                currency = item.getRegionUnitDesc();
            }
            double regionRate = item.getRegionRate();
            String showString;
            // Both branches reassign currency: rate 0 shows base money in USD, otherwise the
            // regional amount and unit, e.g. "6.0" plus the unit text.
            if (regionRate == 0) {
                currency = "USD";
                showString = item.getMoney() + "";
            } else {
                currency = item.getRegionUnitDesc();
                showString = item.getRegionMoney() + "";
            }
            helper.setText(R.id.tv_price, showString + " " + currency);
            // Only positions 0 to 2 get their own background and price color, and only position 0
            // shows iv_good; rows past 2 keep the styling of whatever view they reuse.
            if (helper.getAdapterPosition() == 0) {
                helper.setVisible(R.id.iv_good, true);
                helper.setTextColor(R.id.tv_price_day, getResources().getColor(R.color.color_FFEC00));
                helper.getView(R.id.iv_vip_bg).setBackground(getResources().getDrawable(R.drawable.bg_vip12m));
            } else if (helper.getAdapterPosition() == 1) {
                helper.setVisible(R.id.iv_good, false);
                helper.setTextColor(R.id.tv_price_day, getResources().getColor(R.color.color_FFEC00));
                helper.getView(R.id.iv_vip_bg).setBackground(getResources().getDrawable(R.drawable.bg_vip3m));
            } else if (helper.getAdapterPosition() == 2) {
                helper.setVisible(R.id.iv_good, false);
                helper.setTextColor(R.id.tv_price_day, getResources().getColor(R.color.color_FFEC00));
                helper.getView(R.id.iv_vip_bg).setBackground(getResources().getDrawable(R.drawable.bg_vip1m));

            }
            // The position is stored when the row is bound, and the click handler reads it back to
            // find the bean.
            helper.itemView.setTag(helper.getAdapterPosition());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition = (int) v.getTag();
                    mSelectBean = getData().get(selectPosition);
                    if (mSelectBean != null) {
                        // Only a non-null bean starts payment, and success is passed straight to
                        // ClickCallBack.paySuccess.
                        MomoUtils.payProductWithCallback(getActivity(), mSelectBean, () -> mClickCallBack.paySuccess());
                    }
                }

            });
        }
    }

}
