/*
 * Shows a dialog that lists diamond packages and starts a purchase when one is tapped.
 * onCreateView sizes the panel to a third of the screen, initializes PayManager, requests the
 * product list and sets the title. The list callback stores the products in DataManager and, if
 * the view still exists, passes them to initProductView, which removes type 2 entries and hands
 * the rest to initDiamondView to draw the rows. A row tap records its ProductBean, notifies the
 * ClickCallBack with "GPay" and calls Change2GooglePay, which forwards a successful payment to the
 * CallBack.
 */
package com.zalvidex.momo.pay.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.analytics.RemoteConfig;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.dialog.BaseDialogFragment;
import com.zalvidex.momo.dialog.PurchaseDialog;
import com.zalvidex.momo.pay.PayManager;
import com.zalvidex.momo.utils.MomoUtils;

import java.util.ArrayList;

/**
 * 选择钻石
 */
public class ChargeDialogFragmentM extends BaseDialogFragment {

	private static final String TAG = "WalletFragment";
	/**
	 * Set only by the argument constructors; onCreateView and getProducts dereference it, so it
	 * must be supplied before the view is created.
	 */
	Activity mContext;

	/**
	 * Set only by the three-argument CallBack constructor; Change2GooglePay notifies it after a
	 * payment succeeds.
	 */
	CallBack mCallBack;

	private String title;

	/** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
	public ChargeDialogFragmentM() {
	}

	public ChargeDialogFragmentM(Activity mContext, CallBack mCallBack, String title) {
		this.mContext = mContext;
		this.title = title;
		this.mCallBack = mCallBack;
	}

	public interface CallBack {
		//支付回调
		public void callBack();
	}

	public interface ClickCallBack {
		public void CallBack(String from);
	}

	/**
	 * Set by the ClickCallBack constructors and told "GPay" before each payment starts.
	 */
	ClickCallBack mClickCallBack;

	public ChargeDialogFragmentM(Activity mContext, ClickCallBack mClickCallBack) {
		this.mContext = mContext;
		this.mClickCallBack = mClickCallBack;
	}

	public ChargeDialogFragmentM(Activity mContext, ClickCallBack mClickCallBack, String title) {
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
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_pay_charge_dialog, container, false);
		setDialogViewsOnClickListener(mView, R.id.bg);
		LinearLayout panel = mView.findViewById(R.id.container);
		ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
		int screenHeight = MomoUtils.getScreenHeight(getContext());
		// Integer division, e.g. a 1920 px screen gives a 640 px panel.
		layoutParams.height = screenHeight / 3;
		panel.setLayoutParams(layoutParams);

		PayManager.getInstance().init(getActivity());
		getProducts();
		// The remote text is appended to the title, with the bundled hint string used when the
		// remote value is empty.
		String value = RemoteConfig.getInstance().getValue(RemoteConfig.titleChargeKey);
		if (TextUtils.isEmpty(value)) {
			value = mContext.getResources().getString(R.string.recharge_title_hint);
		}
		// The two parts are joined with no separator; with no title passed, the default recharge
		// title resource is the prefix.
		setTitle(TextUtils.isEmpty(title) ? mContext.getResources().getString(R.string.recharge_title) + "" + value : title + "" + value);
		return mView;
	}

	ProductBean mProductBean;

	private void initProductView(ArrayList<ProductBean> list) {
		// Guards against a response that arrives after the view is gone, and ignores a null or
		// empty result.
		if (getView() == null || list == null || list.isEmpty()) {
			return;
		}
		ArrayList<ProductBean> tmpSvipBeans = new ArrayList<>();
		// The index advances only when nothing is removed, because remove shifts later items left;
		// e.g. types [2,2,0] remove index 0 twice, then keep the type 0 item at index 0. The
		// passed list is changed in place.
		for (int i = 0; i < list.size(); ) {
			if (list.get(i).getType() == 2) {
				tmpSvipBeans.add(list.get(i));
				list.remove(i);
				continue;
			} else {
				i++;
			}
		}
		LinearLayout llDiamonds = mView.findViewById(R.id.llDiamonds);
		initDiamondView(llDiamonds, list);
	}

	private void initDiamondView(LinearLayout llDiamonds, ArrayList<ProductBean> list) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		int newSize = list.size();
		int i = 0;
		for (; i < newSize; i++) {
			ProductBean bean = list.get(i);
			View view;
			// Existing rows are reused and shown again, and a new row is inflated only when the
			// list is longer than the rows already present.
			if (i < llDiamonds.getChildCount()) {
				view = llDiamonds.getChildAt(i);
				view.setVisibility(View.VISIBLE);
			} else {
				view = inflater.inflate(R.layout.item_diamond, null);
				llDiamonds.addView(view);
			}
			// The bean rides on the view's tag so a reused row's click reads the bean bound to it
			// most recently.
			view.setTag(bean);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mProductBean = (ProductBean) v.getTag();
					if (mClickCallBack != null) {
						mClickCallBack.CallBack("GPay");
					}
					Change2GooglePay(mProductBean);
				}
			});
			TextView tvDiamond = view.findViewById(R.id.tvDiamonds);
			TextView tvActualDiamond = view.findViewById(R.id.tv_discount_diamonds);
			TextView tvAddDiamond = view.findViewById(R.id.tv_add_diamonds);
			TextView tvHot = view.findViewById(R.id.tvHot);
			TextView tvMoney = view.findViewById(R.id.tvMoney);
			// A zero bonus hides the "+N" label; otherwise, e.g., bonus 50 shows "+50".
			if (bean.getPreDiamond() == 0){
				tvDiamond.setText(String.valueOf(bean.getDiamond()));
				tvAddDiamond.setVisibility(View.GONE);
			}else {
				tvDiamond.setText(String.valueOf(bean.getDiamond()));
				tvAddDiamond.setText("+" +String.valueOf(bean.getPreDiamond()));
				tvAddDiamond.setVisibility(View.VISIBLE);
			}
			// Any non-zero type shows the hot badge.
			tvHot.setVisibility(bean.getType() != 0 ? View.VISIBLE : View.GONE);
			String currency = "USD";
			if (!TextUtils.isEmpty(bean.getRegionUnitDesc())) {
				currency = bean.getRegionUnitDesc();
			}
			double regionRate = bean.getRegionRate();
			String showString;
			// Both branches reassign currency, so the default set above is overwritten: rate 0
			// shows base money in USD, e.g. "4.99 USD"; otherwise the regional amount and unit.
			if (regionRate == 0) {
				currency = "USD";
				showString = bean.getMoney() + "";
			} else {
				currency = bean.getRegionUnitDesc();
				showString = bean.getRegionMoney() + "";
			}
            tvMoney.setText(showString +" "+ currency);
		}
		// Rows left over from an earlier, longer list are hidden rather than removed.
		while (i < llDiamonds.getChildCount()) {
			llDiamonds.getChildAt(i).setVisibility(View.GONE);
			i++;
		}
		PayManager.getInstance().setDisCountProduct(list);
	}



	public void getProducts() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ApiClient.getInstance().getProductList(new ApiCallback(new ResultCallback<ArrayList<ProductBean>>() {
					@Override
					public void onResult(ArrayList<ProductBean> result, String errorMsg) {
						// Stored before the view check, so DataManager is updated even when the
						// dialog has gone.
						DataManager.getInstance().setProductList(result);
						if (getView() != null) {
							initProductView(result);
						}
					}
				}, getActivity(), false, (BaseActivityMOMO) getActivity()));
			}
		});
	}


	@Override
	public void onDestroyView() {
		if (mPurchaseDialog != null) {
			mPurchaseDialog.dismiss();
			mPurchaseDialog = null;
		}
		super.onDestroyView();
	}

	public void onReturnResult(int requestCode, int resultCode, Intent data) {

	}

	private TextView tv_title;

	/**
	 * Empty titles, and calls made before the view exists, are ignored.
	 */
	public void setTitle(String title) {
		if (mView != null && !TextUtils.isEmpty(title)) {
			tv_title = mView.findViewById(R.id.tv_title);
			tv_title.setText(title);
		}
	}

	public void Change2GooglePay(ProductBean productBean) {
		mProductBean = productBean;
		MomoUtils.logMessage(0, TAG, "Change2GooglePay mProductBean==" + mProductBean);
		MomoUtils.payProductWithCallback(mContext, mProductBean, new MomoUtils.PaySuccessCallback() {
			@Override
			public void back() {
				if (mCallBack != null) mCallBack.callBack();
			}
		});
	}

}
