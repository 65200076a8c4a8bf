/*
 * Radio group that works with buttons nested at any depth inside child layouts. Each button added
 * through addView, directly or inside a subtree, gets the shared child listener. When a button is
 * checked, the listener walks the whole tree and clears every other button, then reports to the
 * group's listener.
 */
package com.sydanix.mobilehrp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可以把RadioButton放在子布局(如多行LinearLayout)中的单选组：组内同时只有一个被选中
 */
public class MyRadioGroup extends LinearLayout {

	private OnCheckedChangeListener mOnCheckedChangeListener;
	/**
	 * Set while uncheckOthers runs, so state changes made by the group itself are ignored by the
	 * child listener.
	 */
	private boolean mProtectFromCheckedChange = false;

	public MyRadioGroup(Context context) {
		super(context);
		// Only the code constructor forces vertical; the XML one keeps the orientation given in
		// attributes.
		setOrientation(VERTICAL);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// ViewGroup sends its other addView overloads here, so buttons added by XML or code all
		// pass through attach.
		super.addView(child, index, params);
		attach(child);
	}

	private void attach(View view) {
		if (view instanceof RadioButton) {
			if (view.getId() == View.NO_ID) {
				// Buttons without an id get a generated one, so the id reported to the listener is
				// never NO_ID.
				view.setId(View.generateViewId());
			}
			((RadioButton) view).setOnCheckedChangeListener(mChildListener);
		} else if (view instanceof ViewGroup) {
			// Walks the whole subtree; only children present when it is added are visited.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				attach(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private void uncheckOthers(View view, View checked) {
		if (view instanceof RadioButton) {
			if (view != checked) {
				((RadioButton) view).setChecked(false);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				uncheckOthers(((ViewGroup) view).getChildAt(i), checked);
			}
		}
	}

	/**
	 * Setting this replaces any checked-change listener the button already had; listen on the
	 * group instead.
	 */
	private CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks are ignored, so the group listener fires only for a newly checked button.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			mProtectFromCheckedChange = true;
			uncheckOthers(MyRadioGroup.this, buttonView);
			// The guard is cleared before the listener is notified, so the listener may itself
			// check another button.
			mProtectFromCheckedChange = false;
			if (mOnCheckedChangeListener != null) {
				// 带tag的按钮把tag一并交给监听器
				if (buttonView.getTag() != null) {
					mOnCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, buttonView.getId(), buttonView.getTag());
				} else {
					mOnCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, buttonView.getId());
				}
			}
		}
	};

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);

		/**
		 * The default forwards to the two-argument form; override this one to receive the button's
		 * tag.
		 */
		default void onCheckedChanged(MyRadioGroup group, int checkedId, Object tag) {
			onCheckedChanged(group, checkedId);
		}
	}
}
