/*
 * Shows or hides the soft keyboard for one EditText.
 */
package com.sydanix.mobilehrp.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardHandleUtil {

	/**
	 * type 1 打开软键盘，0 关闭软键盘
	 */
	public static void handle(EditText editText, int type) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (type == 1) {
			// The view is focused first, since showSoftInput acts only on the focused view; any
			// type other than 1 hides the keyboard.
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
