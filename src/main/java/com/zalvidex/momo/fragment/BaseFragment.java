/*
 * Abstract base for the app's fragments: it inflates the subclass layout, passes the view to
 * initView and runs loadData when the fragment starts. onCreateView inflates getLayoutId() into
 * rootView, onViewCreated calls initView, and onStart calls loadData when needsLoad is set; onStop
 * sets it again, so loadData runs on each start. Helpers look up views by id to set text, images,
 * visibility and click listeners, and most of them return quietly when the view is gone. Other
 * helpers cast the host activity to BaseActivityMOMO for paging, loading dialogs and going back.
 */
package com.zalvidex.momo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.pay.PayManager;

/**
 * 监听页面中view的点击
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected abstract void initView(View view);
	protected abstract int getLayoutId();
	public abstract void loadData();


	/**
	 * Set in onCreateView; findView falls back to it while getView() still returns null, as before
	 * onCreateView has returned.
	 */
	View rootView;

	/**
	 * 优先从当前视图查找，视图为空时从 rootView 查找
	 * 
	 * @param resId
	 *            资源Id
	 * @return 指定View
	 */
	protected <VT extends View> VT findView(int resId) {
		View view = getView() != null ? getView() : rootView;
		return view.findViewById(resId);
	}

	
	/**
	 * Call only while the fragment's view exists and contains targetViewId; neither getView() nor
	 * the found view is checked here.
	 */
	protected void setImageRes(int targetViewId, int imageRes) {
		ImageView view = getView().findViewById(
				targetViewId);
		view.setImageResource(imageRes);
	}
	
	/**
	 * 跳转到指定页面（仅当宿主为 BaseActivityMOMO 时）
	 * @param cls 目标页面
	 * @param args 传给目标页面的参数
	 */
	public void startPage(Class<?> cls, Bundle args) {
		if (getActivity() instanceof BaseActivityMOMO) {
			((BaseActivityMOMO) getActivity()).gotoPager(cls, args);
		}
	}
	
	/**
	 * 隐藏多个view（GONE）
	 * @param views 需要隐藏的view的Id
	 */
	protected void hideViews(int... views) {
		// Ids that match no view are skipped, and nothing happens when there is no view.
		if(null == views || null == getView())
			return;
		for (int resId : views) {
			View view = getView().findViewById(resId);
			if(null != view)
				view.setVisibility(View.GONE);
		}
	}

	
	protected String getTextValue(int targetViewId) {
		if (getView() == null) {
			// With no view the result is "", and text that is found is trimmed, so " 25 " becomes
			// "25".
			return "";
		}
		TextView v = getView().findViewById(targetViewId);
		return v.getText().toString().trim();
	}


	protected void setTextValue(int targetViewId, String text) {
		if (getView() == null) {
			return;
		}
		TextView v = getView().findViewById(targetViewId);
		// A null text is shown as an empty string.
		v.setText(text == null ? "" : text);
	}

	protected void setTextRes(int targetViewId, int textRes) {
		if (getView() == null) {
			return;
		}
		TextView v = getView().findViewById(targetViewId);
		v.setText(getString(textRes));
	}

	/**
	 * 将多个view设置为不可见（INVISIBLE）
	 * @param views 需要设为不可见的view的Id
	 */
	protected void invisibleViews(int... views) {
		if(null == views || null == getView())
			return;
		for (int resId : views) {
			View view = getView().findViewById(resId);
			if(null != view)
				view.setVisibility(View.INVISIBLE);
		}
	}

	public void showToastRes(int stringId) {
		if (getActivity() != null){
			Toast.makeText(getActivity(), getString(stringId),
					Toast.LENGTH_LONG).show();}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here so the first onStart after creation calls loadData.
		needsLoad = true;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent, so the root gets no layout params from a container; the
		// fragment framework attaches the returned view.
		rootView = inflater.inflate(getLayoutId(), null);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Passes each result to PayManager. Subclasses override this and call super first so
	 * PayManager still sees every result.
	 */
	public void onReturnResult(int requestCode, int resultCode, Intent data) {
		PayManager.getInstance().onReturnResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
		// needsLoad is cleared after loading, and onStop sets it again, so the next start reloads.
		if (needsLoad) {
			loadData();
			needsLoad = false;
		}
	}

	@Override
	public void onStop() {
		// The flag is set before super.onStop so the next onStart reloads the data.
		needsLoad = true;
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getView() already returns this view here, so initView can use the helpers that depend on
		// getView(), such as setClickListeners.
		initView(view);
	}

	/*
	  use for click view
	 */
	public void setClickListeners(int... resIds) {
		// Every found view uses this fragment as its listener, so subclasses tell the views apart
		// by id in onClick.
		if (resIds == null || getView() == null) {
			return;
		}
		for (int resId : resIds) {
			View v = getView().findViewById(resId);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	/**
	 * hide keyboard and go back through the host BaseActivityMOMO
	 */
	public void finishPage() {
		hideKeyboard();
		// The host must be a BaseActivityMOMO, because the cast is not checked.
		if (getActivity() != null) {
			((BaseActivityMOMO) getActivity()).goBack();
		}
	}
	
	/**
	 * hide loading dialog of the host BaseActivityMOMO
	 */
	public void hideLoading() {
		if (getActivity() != null) {
			((BaseActivityMOMO) getActivity()).hideLoadingDialog();
		}
	}

	/**
	 * show Toast
	 * @param text is Toast message
	 */
	public void showToast(String text) {
		if (getActivity() != null){
			Toast.makeText(getActivity(), text,
					Toast.LENGTH_LONG).show();}
	}

	/**
	 * 发送请求，忽略返回结果和错误
	 */
	public void sendFeedback(String targetUid, String picUrl) {
		// The result callback and both error callbacks are empty, so any outcome is dropped. A
		// null picUrl is sent as the text "null".
		ApiClient.getInstance().reportEvent(targetUid, "" + picUrl,
				new ApiCallback(new ResultCallback() {
					@Override
					public void onResult(Object result, String msg) {
					}
				}, getActivity(), false, new RequestErrorListener() {
					@Override
					public void onConnectError(Throwable e) {

					}

					@Override
					public void onServerError(int status, String msg) {

					}
				}));
	}

	/**
	 * show loading dialog of the host BaseActivityMOMO
	 */
	public void showLoading() {
		if (getActivity() != null) {
			((BaseActivityMOMO) getActivity()).showLoadingDialog();
		}
	}

	/**
	 * hide keyboard
	 */
	public void hideKeyboard() {
		if(getContext() != null){
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Needs getView() to be non-null whenever a context exists.
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	/**
	 * True from creation and after each stop; onStart clears it after calling loadData.
	 */
	private boolean needsLoad = true;
	private DisplayMetrics displayMetrics;
	public DisplayMetrics getDisplayMetrics() {
		// Filled on the first call and cached after that; the first call needs an attached
		// activity.
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		}
		return displayMetrics;
	}

	/**
	 * Counterpart of hideViews and invisibleViews: ids that match no view are skipped.
	 */
	protected void showViews(int... views) {
		if(null == views || null == getView())
			return;
		for (int resId : views) {
			View view = getView().findViewById(resId);
			if(null != view)
				view.setVisibility(View.VISIBLE);
		}
	}
}
