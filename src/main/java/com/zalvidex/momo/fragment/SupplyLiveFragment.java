/*
 * Screen with three photo slots. Tapping a slot stores its number, 1 to 3, in pickType and opens
 * PhotoPicker. When the fragment resumes, a String path in DataManager's extra data is kept as a
 * File for that slot and loaded into the slot's image view. Activity results go to PhotoPicker's
 * camera or album handler.
 */
package com.zalvidex.momo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.PhotoPicker;

import java.io.File;

public class SupplyLiveFragment extends BaseFragment {
	@Override
	protected void initView(View view) {
		setClickListeners(R.id.iv_left, R.id.iv_right_first, R.id.iv_right_second);
	}

	@Override
	public void loadData() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_supply_live;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_left:
				// pickType tells onResume which slot the next picked path belongs to.
				pickType = 1;
				if (getActivity() != null
						&& getActivity() instanceof BaseActivityMOMO) {
					PhotoPicker.pickPhoto((BaseActivityMOMO) getActivity(), 0);
				}
				break;
			case  R.id.iv_right_first:
				pickType = 2;
				if (getActivity() != null
						&& getActivity() instanceof BaseActivityMOMO) {
					PhotoPicker.pickPhoto((BaseActivityMOMO) getActivity(), 0);
				}
				break;
			case R.id.iv_right_second:
				pickType = 3;
				if (getActivity() != null
						&& getActivity() instanceof BaseActivityMOMO) {
					PhotoPicker.pickPhoto((BaseActivityMOMO) getActivity(), 0);

				}
		}
	}

	/**
	 * 0 until a slot is tapped; onResume ignores extra data while it is 0.
	 */
	private int pickType;
	private File leftPhoto;
	private File rightFirstPhoto;
	private File rightSecondPhoto;

	@Override
	public void onResume() {
		super.onResume();
		if (DataManager.getInstance().getExtraData() != null) {
			Object extraData = DataManager.getInstance().getExtraData();
			// The path goes to the slot whose number matches pickType; data that is not a String,
			// or pickType 0, hits the early return and stays unconsumed.
			if (pickType == 1 && extraData instanceof String) {
				leftPhoto = new File((String) DataManager.getInstance().getExtraData());
				MomoUtils.loadUriImage(0, Uri.fromFile(leftPhoto), findView(R.id.iv_left));
			} else if (pickType == 2 && extraData instanceof String){
				rightFirstPhoto = new File((String) DataManager.getInstance().getExtraData());
				MomoUtils.loadUriImage(0, Uri.fromFile(rightFirstPhoto), findView(R.id.iv_right_first));
			} else if (pickType == 3 && extraData instanceof  String){
				rightSecondPhoto = new File((String)DataManager.getInstance().getExtraData());
				MomoUtils.loadUriImage(0, Uri.fromFile(rightSecondPhoto), findView(R.id.iv_right_second));
			} else {
				return;
			}
			// Cleared so a later resume does not load the same path again.
			DataManager.getInstance().setExtraData(null);
		}
	}

	@Override
	public void onReturnResult(int requestCode, int resultCode, Intent data) {
		super.onReturnResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Same picker request codes as the profile screen, routed to PhotoPicker.
			if (requestCode == PhotoPicker.REQUEST_CAMERA) {
				super.onActivityResult(requestCode, resultCode, data);
				PhotoPicker.handleCameraResult((BaseActivityMOMO) getActivity());
			} else if (requestCode == PhotoPicker.REQUEST_ALBUM) {
				PhotoPicker.handleAlbumResult((BaseActivityMOMO) getActivity(),
						data);
			}
		}
	}
}
