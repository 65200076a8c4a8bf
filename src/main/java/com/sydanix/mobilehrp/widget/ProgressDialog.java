/*
 * Wraps the platform progress dialog and keeps a message that can be set before or after the
 * dialog exists. setRoundDialog or setProgressDialog must run first, because setProgress,
 * startDialog and stopDialog call mDialog directly. Each setup call builds a fresh dialog and
 * drops the old reference.
 */
package com.sydanix.mobilehrp.widget;

import android.content.Context;

public class ProgressDialog {
	private Context context;
	private android.app.ProgressDialog mDialog;
	private String message;
	
	public ProgressDialog(Context context) {
		this.context = context;
	}
	
	public ProgressDialog(Context context, int messageid) {
		this.context = context;
		// Resolves the string resource through the context right away, so a later setup call can
		// reuse the text.
		this.message = context.getString(messageid);
	}
	
	public ProgressDialog(Context context, String message) {
		this.context = context;
		this.message = message;
	}
	
	public void setMessage(int messageid) {
		this.message = context.getString(messageid);
		if (mDialog != null) {
			mDialog.setMessage(message);
		}
	}
	
	public void setMessage(String message) {
		this.message = message;
		if (mDialog != null) {
			mDialog.setMessage(this.message);
		}
	}
	
	public void setRoundDialog() {
		mDialog = new android.app.ProgressDialog(context);
		mDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		mDialog.setIndeterminate(false);
		mDialog.setCancelable(false);
		mDialog.setMessage(message);
	}
	
	public void setProgressDialog() {
		mDialog = new android.app.ProgressDialog(context);
		mDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setIndeterminate(false);
		mDialog.setCancelable(false);
		// With a max of 100, setProgress takes percent values; for example, 40 fills two fifths of
		// the bar.
		mDialog.setMax(100);
		mDialog.setMessage(message);
	}
	
	public void setProgress(int progress) {
		mDialog.setProgress(progress);
	}
	
	public void startDialog() {
		mDialog.show();
	}
	
	public void stopDialog() {
		mDialog.dismiss();
	}
}
