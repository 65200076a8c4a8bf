/*
 * NumberPicker with a hook to recolour the selection divider of a picker to the app's main colour.
 */
package com.sydanix.mobilehrp.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.sydanix.mobileoffice.R;

import java.lang.reflect.Field;

/**
 * 分割线为主题色的NumberPicker
 */
public class MyNumberPicker extends NumberPicker {

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 把picker的分割线设为主题色
	 */
	public void setNumberPickerDividerColor(NumberPicker picker) {
		try {
			// The divider is a private framework field reached by reflection; if it cannot be
			// found or set, the error is printed and the picker keeps its default look.
			Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
			field.setAccessible(true);
			field.set(picker, new ColorDrawable(getResources().getColor(R.color.main_color)));
			// Redraws so the new divider shows at once.
			picker.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
