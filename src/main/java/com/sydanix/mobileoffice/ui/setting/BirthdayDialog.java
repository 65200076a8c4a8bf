/*
 * A title-less dialog on a transparent background that shows the wish text passed to it and the
 * organization name from LoginMessage. The commit and cancel images both just dismiss the dialog.
 */
package com.sydanix.mobileoffice.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.R;

public class BirthdayDialog extends Dialog {
	private TextView tvWish;
	private String mWish;
	private ImageView btnCommit;
	private ImageView btnCancel;
	private TextView tvOrg;

	public BirthdayDialog(Context context, String wishes) {
		super(context);
		// The wish must be stored before initViews, which reads it into the text view.
		mWish = wishes;
		initViews();
	}

	private void initViews() {
		// The title feature must be removed before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不标题
		setContentView(R.layout.dialog_birthday_msg);
		getWindow().setBackgroundDrawableResource(R.color.none); // 背景透明

		tvWish = (TextView) findViewById(R.id.tv_dialog_birthday_wish);
		tvWish.setText(mWish);

		tvOrg = (TextView) findViewById(R.id.tv_dialog_birthday_org);
		// The organization name is read once at construction, so later changes to LoginMessage are
		// not reflected.
		tvOrg.setText(LoginMessage.getOrgName());
		btnCommit = (ImageView) findViewById(R.id.imgv_dialog_birthday_commit);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		btnCancel = (ImageView) findViewById(R.id.imgv_dialog_birthday_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
