/*
 * Profile setup screen: the user picks an avatar, gender, age and location, and Next saves them
 * and opens MainActivityMOMO. Tapping the avatar sets pickType 1 and opens PhotoPicker. Picker
 * results arrive through onReturnResult, and onResume later reads a String from DataManager's
 * extra data as the avatar path. The location row checks permissions on API 23 and above, then
 * LocationHelper fills tvLocation and the coordinates. Next uploads a new avatar if there is one,
 * then submitProfile sends all fields and, on success, updates the cached UserBean before leaving.
 * The GPS receiver registered in initView is unregistered in onDestroy.
 */
package com.zalvidex.momo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.callback.StringCallback;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.location.LocationHelper;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.PhotoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetProfileFragment extends BaseFragment {

	/**
	 * Set in onResume from a picked path; null until a photo has been picked.
	 */
	private File avatarFile;
	/**
	 * Holds a String[] from extra data when pickType is 2; element 0 is shown as the location.
	 */
	private String[] pickedValues;

	@Override
	public void loadData() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_set_profile;
	}

	@Override
	protected void initView(View view) {
		setClickListeners(R.id.ivAvater,R.id.ivEditAvater, R.id.ll_female, R.id.ll_male, R.id.etAge,R.id.llLocation,R.id.tvNext);
		femaleView = findView(R.id.select_female);
		maleView = findView(R.id.select_male);
		locationHelper = new LocationHelper();
		// Registered on the host activity and undone in onDestroy, so the activity must still be
		// attached at both points.
		registerLocationReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivAvater:
			case R.id.ivEditAvater:
				// Tells onResume that the next String in extra data is the avatar path.
				pickType = 1;
				if (getActivity() != null
						&& getActivity() instanceof BaseActivityMOMO) {
					PhotoPicker.pickPhoto((BaseActivityMOMO) getActivity(), 0);
				}
				break;
			case R.id.tvNext:
				getTextValue(R.id.etAge);
				uploadAvatarAndSubmit();
				break;

			case R.id.llLocation:
				// Runtime permissions exist from API 23 on; older versions grant them at install,
				// so locating starts at once.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					checkLocationPermission();
				} else {
					startLocating();
				}
				break;

			case R.id.ll_female:
				// These selection states are what getGender reads later.
				femaleView.setSelected(true);
				maleView.setSelected(false);
				break;
			case R.id.ll_male:
				femaleView.setSelected(false);
				maleView.setSelected(true);
				break;
		}
	}

	private void uploadAvatarAndSubmit() {
		// Stops only when there is no usable new file and no stored avatar either.
		if ((avatarFile == null || !avatarFile.exists()) && TextUtils.isEmpty(DataManager.getInstance().getUserInfo().getAvatar())) {
			showToastRes(R.string.please_upload_profile);
			return;
		}
		// No new file (or one no longer there) means the existing avatar URL is resubmitted
		// instead of uploading.
		if (avatarFile == null || !avatarFile.exists()) {
			submitProfile(DataManager.getInstance().getUserInfo().getAvatar());
			return;
		}
		// The returned image URL becomes the avatar passed to submitProfile.
		ApiClient.getInstance().uploadImage(avatarFile,
				new ApiCallback(new ResultCallback<String>() {
					@Override
					public void onResult(String avatar, String msg) {
						submitProfile(avatar);
					}
				}, getActivity(), (BaseActivityMOMO) getActivity()));
	}

	private void submitProfile(final String avatar) {
		final String nickName = getTextValue(R.id.etNickname);
		String ageInput = getTextValue(R.id.etAge);
		final int age;
		// Empty input sends "" and stores 0. "abc" fails to parse, and 0 or 201 is out of range,
		// so each of these shows invalid_age. "25" is accepted.
		if (!TextUtils.isEmpty(ageInput)) {
			try {
				age = Integer.parseInt(ageInput);
				if (age <= 0 || age > 200) {
					showToastRes(R.string.invalid_age);
					return;
				}
			} catch (Exception e) {
				showToastRes(R.string.invalid_age);
				return;
			}
		} else {
			age = 0;
		}
		final String location = getTextValue(R.id.tvLocation);
		final int gender = getGender();
		// The raw ageInput string is sent, not the parsed age. Gender goes as "1", "2" or "0", and
		// latitude and longitude stay 0.0 until a location has been found.
		ApiClient.getInstance().updateProfileExtended("", nickName, "" + avatar, "" + gender, ageInput, location, latitude ,longitude,"","","",null,null,null,
				new ApiCallback(new ResultCallback<UserBean>() {
					@Override
					public void onResult(UserBean result, String msg) {
						// If the view is gone by the time the response arrives, nothing is updated
						// and the screen stays.
						if (getView() == null) {
							return;
						}
						UserBean user = DataManager.getInstance()
								.getUserInfo();
						// The server's avatar values replace the cached ones only when they are
						// non-empty.
						if (!TextUtils.isEmpty(result.getAvatar())) {
							user.setAvatar(result.getAvatar());
						}
						if (!TextUtils.isEmpty(result.getSmallAvatar())) {
							user.setSmallAvatar(result.getSmallAvatar());
						}
						user.setNickname(nickName);
						user.setAge(age);
						// Gender is read again from the current selection when the response
						// arrives.
						user.setGender(getGender());
						DataManager.getInstance().setUserInfo(
								user);
						Intent intent = new Intent(getActivity(),
								MainActivityMOMO.class);
						intent.putExtra("key_come_from_splash",
								true);
						startActivity(intent);
						finishPage();
					}
				}, getActivity(), (BaseActivityMOMO) getActivity()));
	}

	/**
	 * Male is checked first; with neither option selected the result is 0.
	 */
	private int getGender() {
		if (maleView.isSelected())
			return 1;
		else if (femaleView.isSelected()){
			return 2;
		}
		return 0;
	}

	/**
	 * Sets locationGranted when a provider change arrives and GPS is enabled.
	 */
	public class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
				if (isGpsEnabled(context)) {
					locationGranted = true;
				}
			}
		}
	}

	private void registerLocationReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		locationReceiver = new LocationReceiver();
		getActivity().registerReceiver(locationReceiver, intentFilter);
	}

	public boolean isGpsEnabled(Context context) {
		LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private void startLocating() {
		fetchLocation();
	}

	private void fetchLocation() {
		if (getView() != null) {
			// showLoading casts the host activity; any exception is caught so that locating still
			// starts.
			try {
				showLoading();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// Posted to the view's queue, so locate runs on the main thread after the current
			// message and gets a Handler bound to that thread.
			getView().post(new Runnable() {

				@Override
				public void run() {
					locationHelper.locate(getActivity(), new Handler(),
							new StringCallback() {
								@Override
								public void onResult(String location) {
									// The callback may arrive after the fragment has lost its view
									// or activity; in that case the result is dropped.
									if (getActivity() != null && getView() != null) {
										hideLoading();
										// With an empty address the loading dialog hides, but the
										// text and the earlier coordinates stay as they were.
										if (!TextUtils.isEmpty(locationHelper.getAddress())) {
											Bundle bundle = new Bundle();
											bundle.putString("item_name", "location_success");
											BaseApplication.getAppContext().getFirebaseAnalytics().logEvent("location_success", bundle);
											String address = locationHelper.getAddress();
											latitude = locationHelper.getLatitude();
											longitude = locationHelper.getLongitude();
											setTextValue(R.id.tvLocation, address);
										}
									}
								}
							});
				}
			});
		}
	}


	private int pickType;

	private TextView femaleView;
	private TextView maleView;
	private double latitude;
	private double longitude;

	private LocationHelper locationHelper;
	@Override
	public void onResume() {
		super.onResume();
		// Extra data is consumed only when its type matches pickType; otherwise the early return
		// leaves it in place for another reader.
		if (DataManager.getInstance().getExtraData() != null) {
			Object extraData = DataManager.getInstance().getExtraData();
			if (pickType == 1 && extraData instanceof String) {
				avatarFile = new File(
						(String) DataManager.getInstance().getExtraData());
				MomoUtils.loadUriImage(0,
						Uri.fromFile(avatarFile),
						findView(R.id.ivAvater));
			} else if (pickType == 2 && extraData instanceof String[]) {
				pickedValues = (String[]) DataManager.getInstance()
						.getExtraData();
				if (pickedValues != null)
					setTextValue(R.id.tvLocation, pickedValues[0]);
			} else {
				return;
			}
			// Cleared so that the next resume does not load the same pick again.
			DataManager.getInstance().setExtraData(null);
		}
	}
	@Override
	public void onReturnResult(int requestCode, int resultCode, Intent data) {
		super.onReturnResult(requestCode, resultCode, data);
		// super has already passed the result to PayManager; only successful picker results are
		// handled here.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PhotoPicker.REQUEST_CAMERA) {
				super.onActivityResult(requestCode, resultCode, data);
				PhotoPicker.handleCameraResult((BaseActivityMOMO) getActivity());
			} else if (requestCode == PhotoPicker.REQUEST_ALBUM) {
				PhotoPicker.handleAlbumResult((BaseActivityMOMO) getActivity(),
						data);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in initView; the field is nulled so the receiver is not
		// unregistered twice.
		if (locationReceiver != null) {
			getActivity().unregisterReceiver(locationReceiver);
			locationReceiver = null;
		}
		if (locationHelper != null) {
			locationHelper.release();
		}
		super.onDestroy();
	}

	private boolean locationGranted;
	private LocationReceiver locationReceiver;
	private static final String[] LOCATION_PERMISSIONS = new String[] {
			android.Manifest.permission.ACCESS_COARSE_LOCATION,
			android.Manifest.permission.ACCESS_FINE_LOCATION };
	//检测位置信息权限
	@RequiresApi(api = Build.VERSION_CODES.M)
	public void checkLocationPermission() {
		List<String> toApplyList = new ArrayList<String>();
		for (String perm : LOCATION_PERMISSIONS) {
			if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), perm)
					!= PackageManager.PERMISSION_GRANTED) {
				toApplyList.add(perm);
			}
		}
		// If every permission is already granted, locating starts without a request.
		if (toApplyList == null || toApplyList.isEmpty()) {
			startLocating();
			return;
		}
		String[] tmpList = new String[toApplyList.size()];
		// Request code 10 is the one onRequestPermissionsResult matches.
		ActivityCompat.requestPermissions(getActivity(), toApplyList
				.toArray(tmpList), 10);
	}
	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// grantResults are not checked, so any answer to request 10 starts locating.
		switch (requestCode) {
			case 10:
				startLocating();
				break;
		}
	}

}
