/*
 * Modal dialog that asks about an app update, with button labels and callbacks chosen by the force
 * flag of a VersionBean. onCreate sets the shared dialog layout, blocks closing by an outside tap,
 * then calls initViews, which binds both buttons to this listener and sets their labels. Taps
 * reach onClick, which calls one of the four VersionUpdateCallback methods. With force 0 the
 * buttons read cancel and confirm, and both close the dialog; with force 1 they read exit and
 * update now.
 */
package com.zalvidex.momo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.bean.VersionBean;

public class VersionUpdateDialog extends Dialog implements
		View.OnClickListener {
	private TextView cancelButton, submitButton;
	/**
	 * Must be non-null, because onClick calls it without a check.
	 */
	private VersionUpdateCallback callback;
	Activity activity;
	private VersionBean versionBean;
	public VersionUpdateDialog(Activity activity, int theme, VersionBean versionBean,VersionUpdateCallback callback) {
		super(activity, theme);
		this.activity = activity;
		this.callback = callback;
		this.versionBean = versionBean;
	}

	// 实例化视图资源
	private void initViews() {
		TextView content = findViewById(R.id.content);
		TextView title = findViewById(R.id.title);
		submitButton = findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		cancelButton = findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		// Without a bean the buttons keep the texts and colours from the layout.
		if(versionBean == null){
			return;
		}
		if(versionBean.getForce()==0){
			cancelButton.setText(activity.getResources().getString(R.string.cancel));
			submitButton.setText(activity.getResources().getString(R.string.confirm));
			cancelButton.setTextColor(activity.getResources().getColor(R.color.cancel));
		}
		else if(versionBean.getForce()==1){
			cancelButton.setText(activity.getResources().getString(R.string.exit));
			submitButton.setText(activity.getResources().getString(R.string.update_now));
			cancelButton.setTextColor(activity.getResources().getColor(R.color.exit));
		}
		else {
			return;
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Cancel always dismisses first; a force value other than 0 or 1 just closes without
			// any callback. Without version data the buttons act as for force 0, as their layout
			// texts (Cancel, OK) say.
			case R.id.cancel:
				dismiss();
				switch (versionBean == null ? 0 : versionBean.getForce()){
					case 0:
						callback.onCancel();
						break;
					case 1:
						callback.onExit();
						break;
				}
				break;
			case R.id.submit:
				// With force 1 the dialog is not dismissed, so it stays on screen while onUpdate
				// runs; with any other force value this button does nothing.
				switch (versionBean == null ? 0 : versionBean.getForce()){
					case 0:
						dismiss();
						callback.onConfirm();
						break;
					case 1:
						callback.onUpdate();
						break;
				}
				break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void dismissDialog() {
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_commom);
		// Only outside taps are blocked here; setCancelable is not called.
		setCanceledOnTouchOutside(false);
		initViews();
	}

	public interface VersionUpdateCallback {
		void onUpdate();
		void onCancel();
		void onExit();
		void onConfirm();
	}
}
