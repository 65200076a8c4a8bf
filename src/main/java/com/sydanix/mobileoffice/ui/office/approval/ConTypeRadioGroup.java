/*
 * Lays out the approval-type choices as radio buttons in rows of three, one button per TYPES
 * entry, each tagged with a TypeItem that carries the entry's label and code. changeCategory
 * rebuilds the whole grid. It clears the children and detaches the check listener, then fills the
 * rows and pads a short last row with disabled blank buttons. Finally it checks the first button
 * and only then reattaches the listener. That listener turns a checked button id, or an object
 * passed with the change, into a TypeItem and forwards it to the OnConItemChooseListener set by
 * the caller.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobilehrp.widget.MyRadioGroup;
import com.sydanix.mobileoffice.R;

/**
 * 审批类型单选框，每行3个
 * 
 * @Package com.sydanix.mobileoffice.ui.office.approval
 * 
 */
public class ConTypeRadioGroup extends MyRadioGroup {

	private static final Log logger = LogFactory
			.getLog(ConStatusRadioGroup.class);
	/**
	 * Each row is {label, code}; the six rows fill exactly two lines of three, so this table
	 * produces no padding buttons.
	 */
	private static final String[][] TYPES = { { "全部", "" }, { "请假", "0001" },
			{ "公出", "0002" }, { "补卡", "0003" }, { "出差", "0004" }, { "其他", "other" } };

	private Context mContext;
	private LinearLayout ll;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	private OnConItemChooseListener mOnConItemChooseListener;

	public ConTypeRadioGroup(Context context) {
		super(context);
		init(context);
	}

	public ConTypeRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		mContext = context;
		mOnCheckedChangeListener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup rg, int i) {
				logger.debug("i==" + i);
				if (mOnConItemChooseListener != null) {
					// Looks the button up by the checked id and hands over the TypeItem stored as
					// its tag; padding buttons get no tag, but they are disabled.
					RadioButton typeRbtn = (RadioButton) findViewById(i);
					mOnConItemChooseListener.onChoose((TypeItem) typeRbtn.getTag());
				}
			}

			@Override
			public void onCheckedChanged(MyRadioGroup rg, int i, Object obj) {
				logger.debug("i==" + i);
				if (mOnConItemChooseListener != null) {
					mOnConItemChooseListener.onChoose((TypeItem) obj);
				}
			}
		};
		// Runs after the listener object exists, so the rebuild can reattach it at its end.
		changeCategory();
	}

	public void changeCategory() {
		removeAllViews();
		// Detached while buttons are removed and added, so nothing done during the rebuild,
		// including the default check below, reaches this group's listener.
		setOnCheckedChangeListener(null);
		for (int i = 0; i < TYPES.length; i++) {
			final TypeItem item = new TypeItem();
			item.name = TYPES[i][0];
			item.code = TYPES[i][1];
			// 可自定义每列个数，这里取3
			int j = i % 3;
			// A new row starts at column 0, and its first button gets no left margin; columns 1
			// and 2 get a distance_10dp margin, and all three share the width by equal weight.
			if (j == 0) {
				LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ll = new LinearLayout(mContext);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setPadding(0, getResources().getDimensionPixelOffset(
						R.dimen.distance_10dp), 0, 0);
				ll.setLayoutParams(lllp);
				LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				RadioButton typeRbtn = (RadioButton) LayoutInflater.from(
						mContext).inflate(R.layout.item_check_btn, this, false);
				typeRbtn.setTag(item);
				typeRbtn.setText(item.name);
				typeRbtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				typeRbtn.setLayoutParams(btnlp);
				ll.addView(typeRbtn);
			} else {
				LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				btnlp.setMargins(
						getResources().getDimensionPixelOffset(
								R.dimen.distance_10dp), 0, 0, 0);
				RadioButton typeRbtn = (RadioButton) LayoutInflater.from(
						mContext).inflate(R.layout.item_check_btn, this, false);
				typeRbtn.setTag(item);
				typeRbtn.setText(item.name);
				typeRbtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				typeRbtn.setLayoutParams(btnlp);
				ll.addView(typeRbtn);
			}
			// A row is added to the group when its third button is placed; when the count is not a
			// multiple of three, the last row is added only after padding.
			if (TYPES.length % 3 == 0) {
				if (j == 2) {
					addView(ll);
				}
			} else {
				if (j == 2) {
					addView(ll);
				} else if (i == TYPES.length - 1) {
					// 最后一行不足3个时用不可用的空按钮补齐
					int x = 0;
					// Pads the last row to three columns. With 5 entries the last has i = 4 and j
					// = 1, so x = 1 blank; 1 entry (i = 0) gives x = 2, and 2 entries (i = 1) give
					// x = 1.
					if (TYPES.length < 3) {
						x = 2 - i;
					} else {
						x = 2 - j;
					}
					for (int k = 0; k < Math.abs(x); k++) {
						LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
						btnlp.setMargins(getResources().getDimensionPixelOffset(
								R.dimen.distance_10dp), 0, 0, 0);
						RadioButton typeRbtn = (RadioButton) LayoutInflater
								.from(mContext).inflate(R.layout.item_check_btn,
										ll, false);
						typeRbtn.setText("");
						typeRbtn.setBackgroundColor(getResources().getColor(
								R.color.none));
						typeRbtn.setEnabled(false);
						typeRbtn.setLayoutParams(btnlp);
						ll.addView(typeRbtn);
					}
					addView(ll);
				}
			}
		}

		// 默认选中第1个
		if (getChildCount() > 0) {
			// Row 0, column 0 holds the first TYPES entry, so a rebuilt grid starts with that
			// entry checked.
			LinearLayout ll = (LinearLayout) getChildAt(0);
			RadioButton typeRbtn = (RadioButton) ll.getChildAt(0);
			typeRbtn.setChecked(true);
		}
		setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	public void setOnConItemChooseListener(
			OnConItemChooseListener onConItemChooseListener) {
		mOnConItemChooseListener = onConItemChooseListener;
	}

	public class TypeItem {
		private String name;
		private String code;

		public String getName() {
			return name;
		}

		public String getCode() {
			return code;
		}

	}

	public interface OnConItemChooseListener {

		void onChoose(TypeItem item);

	}

}
