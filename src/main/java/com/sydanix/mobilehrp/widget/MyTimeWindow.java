/*
 * Popup for choosing a year and month, and optionally a day, built entirely in code. The
 * constructor lays the pickers side by side above an OK button. The caller attaches its click
 * action to that button and reads the chosen text with getTime. Every picker starts at the current
 * date.
 */
package com.sydanix.mobilehrp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年月(日)选择弹窗：withDay为true时选"yyyy-MM-dd"，否则选"yyyy-MM"，初值为今天
 */
public class MyTimeWindow extends PopupWindow {

	/**
	 * npDay stays null when days are not asked for, and getTime checks that.
	 */
	private NumberPicker npYear, npMonth, npDay;
	private Button btnOk;

	public MyTimeWindow(Context context, boolean withDay) {
		super(context);
		Calendar c = Calendar.getInstance();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout pickers = new LinearLayout(context);
		pickers.setGravity(Gravity.CENTER);
		// Years run from ten before to ten after the current year.
		npYear = picker(context, pickers, c.get(Calendar.YEAR) - 10, c.get(Calendar.YEAR) + 10, c.get(Calendar.YEAR));
		// Calendar months count from 0, so 1 is added to show 1 to 12.
		npMonth = picker(context, pickers, 1, 12, c.get(Calendar.MONTH) + 1);
		if (withDay) {
			// Days always run to 31, whatever month is picked; getTime corrects an impossible day.
			npDay = picker(context, pickers, 1, 31, c.get(Calendar.DAY_OF_MONTH));
		}
		root.addView(pickers);
		btnOk = new Button(context);
		btnOk.setText("确定");
		root.addView(btnOk);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key input, so back closes it; the background drawable is
		// what lets it draw and close on an outside tap.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	private NumberPicker picker(Context context, LinearLayout parent, int min, int max, int value) {
		NumberPicker np = new NumberPicker(context);
		np.setMinValue(min);
		np.setMaxValue(max);
		np.setValue(value);
		// Blocks focus on the picker's text field, so values change only by scrolling and no
		// keyboard appears.
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		parent.addView(np);
		return np;
	}

	public void setOnOkClickListener(View.OnClickListener listener) {
		// The window does not close on OK itself; the listener must call dismiss if needed.
		btnOk.setOnClickListener(listener);
	}

	/**
	 * 选中的时间文本
	 */
	public String getTime() {
		// Month is zero-padded, so month 3 shows as "-03".
		String time = String.format(Locale.CHINA, "%d-%02d", npYear.getValue(), npMonth.getValue());
		if (npDay != null) {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(npYear.getValue(), npMonth.getValue() - 1, 1);
			// The day is clamped to the month's real length: day 31 in February of a non-leap year
			// gives 28.
			int day = Math.min(npDay.getValue(), cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			time += String.format(Locale.CHINA, "-%02d", day);
		}
		return time;
	}
}
