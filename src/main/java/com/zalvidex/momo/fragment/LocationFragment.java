/*
 * Lets the user fill in a location field, either by typing or by a lookup through LocationHelper.
 * The Done button passes the address, latitude and longitude back through DataManager's extra data
 * and then finishes the activity. A broadcast receiver watches for changes to the location
 * providers. When GPS is on it sets needRefresh, and the next onResume runs a fresh lookup. The
 * receiver is registered in initView and unregistered in onDestroy, which also releases the
 * helper.
 */
package com.zalvidex.momo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.callback.StringCallback;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.location.LocationHelper;

public class LocationFragment extends BaseFragment {

    private LocationHelper locationHelper;
    private LocationReceiver receiver;
    private boolean needRefresh = false;

    /**
     * Latitude and longitude stay 0 until a lookup returns a non-empty address, so a typed-only
     * address is passed on with "0.0" for both.
     */
    private double latitude;
    private double longitude;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_position;
    }

    @Override
    protected void initView(View parentView) {
        setTextRes(R.id.tvTitle, R.string.locaition);
        TextView tvRight = parentView.findViewById(R.id.tvRight);
        tvRight.setText(getString(R.string.done));
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(Color.WHITE);
        // The title-bar text acts as the Done button, and onClick tells it apart from the locate
        // icon by view id.
        tvRight.setOnClickListener(this);
        setClickListeners(R.id.ivLocation);
        locationHelper = new LocationHelper();
        // The receiver is registered on the activity here and unregistered in onDestroy; without
        // that, the activity would keep a receiver that points back into this fragment.
        registerLocationReceiver();
    }

    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        receiver = new LocationReceiver();
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void loadData() {

    }

    public boolean isGpsEnabled(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivLocation) {
            // A lookup runs only when the field is empty; otherwise the typed text is written back
            // as it is. The click is logged as an analytics event in both cases.
            String address = getTextValue(R.id.etLocation);
            if (TextUtils.isEmpty(address)) {
                requestLocation();
            } else {
                setTextValue(R.id.etLocation, address);
            }
            Bundle bundle = new Bundle();
            bundle.putString("item_name", "location_click");
            BaseApplication.getAppContext().getFirebaseAnalytics().logEvent("location_click", bundle);

        } else if (id == R.id.tvRight) {
            String address = getTextValue(R.id.etLocation);
            // An empty address stops here with a toast, so DataManager never receives a location
            // without an address.
            if (TextUtils.isEmpty(address)) {
                showToastRes(R.string.input_position);
                return;
            }
            // The order is address, latitude, longitude, and PostMomentFragment reads the array by
            // that index order when it resumes.
            String[] data = new String[]{address, String.valueOf(latitude), String.valueOf(longitude)};
            DataManager.getInstance().setExtraData(data);
            getActivity().finish();
        }
    }

    private void requestLocation() {
        // Without a view there is nothing to post the lookup on, and no field to write the result
        // into.
        if (getView() == null) {
            return;
        }
        // A failure in showLoading is only printed, so the lookup still goes ahead.
        try {
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posting to the view defers the lookup to the view's message queue, after the current
        // work has finished.
        getView().post(new Runnable() {
            @Override
            public void run() {
                locationHelper.locate(getActivity(), new Handler(),
                        new StringCallback() {
                            @Override
                            public void onResult(String errMsg) {
                                // 防止耗时操作后控件已经被回收了
                                if (getActivity() == null || getView() == null) {
                                    return;
                                }
                                hideLoading();
                                // An empty address counts as a failed lookup, so the field and the
                                // stored coordinates keep their previous values. Only the loading
                                // indicator is hidden.
                                if (!TextUtils.isEmpty(locationHelper.getAddress())) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("item_name", "location_success");
                                    BaseApplication.getAppContext().getFirebaseAnalytics().logEvent("location_success", bundle);

                                    String location = locationHelper.getAddress();
                                    latitude = locationHelper.getLatitude();
                                    longitude = locationHelper.getLongitude();
                                    setTextValue(R.id.etLocation, location);
                                }
                            }
                        });
            }
        });
    }

    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // The receiver only raises the flag, so the lookup waits until the fragment is
                // resumed.
                if (isGpsEnabled(context)) {
                    // gps打开监听
                    needRefresh = true;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // Setting the receiver to null after unregistering stops a second onDestroy pass from
            // unregistering it twice.
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        if (locationHelper != null) {
            locationHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            // The flag is cleared before the request, so each time GPS is turned on the fragment
            // runs one lookup on the next resume.
            needRefresh = false;
            requestLocation();
        }
    }


}
