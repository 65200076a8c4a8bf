/*
 * Asks the user to upgrade and shows the version and release notes. Confirm hands off to a
 * VersionDownDialog built up front with the same VersionInfo. Cancel closes the dialog only when
 * the update is optional. Callers must call setVersionInfo to fill in the text, since the
 * constructor does not.
 */
package com.sydanix.mobileoffice.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.VersionInfo;

/**
 * 版本升级
 *
 */
public class VersionUpdateDialog extends Dialog {

	private VersionInfo mVersionInfo;
	private TextView mVersionTv;
	private TextView mInfoTv;
	private View mConfirmView;
	private View mCancelView;
	private VersionDownDialog mVersionDownDialog;

	public VersionUpdateDialog(Context context,VersionInfo mVersionInfo) {
		super(context);
		this.mVersionInfo = mVersionInfo;
		initViews();
	}

	public void initViews() {

		// Built at construction with the constructor's VersionInfo; setVersionInfo later does not
		// change what it downloads.
		mVersionDownDialog = new VersionDownDialog(getContext(), mVersionInfo);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_version_update);

		getWindow().setBackgroundDrawableResource(R.color.none);

		mVersionTv = (TextView) findViewById(R.id.version_tv);
		mInfoTv = (TextView) findViewById(R.id.info_tv);
		// Lets long release notes scroll inside the text view.
		mInfoTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		mCancelView = findViewById(R.id.btn_cancel);
		mConfirmView = findViewById(R.id.btn_confirm);

		mCancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A necessary value of 0 means optional; any other value keeps the dialog open and
				// shows a toast.
				if (mVersionInfo.getNecessary() == 0) {
					dismiss();
				} else {
					ToastUtil.toast(getContext(), "请升级到最新版本");
				}
			}
		});
		mConfirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed first so that only the download dialog stays visible.
				dismiss();
				mVersionDownDialog.show();
			}
		});

	}

	public void setVersionInfo(VersionInfo versionInfo) {
		// Only the texts change here; mVersionInfo keeps the constructor's value, so the buttons
		// still follow it.
		mVersionTv.setText("V"+versionInfo.getVersionName());
		mInfoTv.setText(versionInfo.getInfo());
		
	}

}
