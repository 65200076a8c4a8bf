/*
 * Dialog whose theme and content view are both fixed when it is constructed.
 */
package com.sydanix.mobilehrp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 以给定布局为内容、给定样式的对话框
 */
public class MyLoginDialog extends Dialog {

	public MyLoginDialog(Context context, View layout, int style) {
		super(context, style);
		setContentView(layout);
	}
}
