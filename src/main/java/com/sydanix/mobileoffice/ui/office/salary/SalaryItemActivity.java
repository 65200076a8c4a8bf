/*
 * Shows the full breakdown of one payslip passed in by SalaryActivity. It shows the final,
 * total-pay and total-deducted amounts, then one row per addition and one row per deduction. Each
 * list whose size is zero is hidden and replaced by its own empty-tip text.
 */
package com.sydanix.mobileoffice.ui.office.salary;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.SalaryExtItemValue;
import com.sydanix.mobileoffice.data.SalaryItem;

public class SalaryItemActivity extends BaseActivity {

	/**
	 * SalaryActivity puts the tapped SalaryItem under this key; it is read back here as a
	 * Serializable.
	 */
	public static final String EXTRA_SALARY_ITEM = "salary";
	private TextView mTipEmptyAddItemTv;
	private TextView mTipEmptyDeduteItemTv;
	private SalaryItem mSalaryItem;
	private TextView mAddItemsValueTv;
	private TextView mDeduteItemsValueTv;
	private TextView mFinalPayingAmountTv;
	private LinearLayout mAddItemsContainerView;
	private LinearLayout mDeduteItemsContainerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salary_item);
		setLeftTitle(R.string.title_salary_detail);
		initView();
	}

	private void initView() {
		mSalaryItem = (SalaryItem) getIntent().getSerializableExtra(
				EXTRA_SALARY_ITEM);
		// Without an item there is nothing to show, so the screen closes. The return also stops
		// the view setup below from using a null item.
		if (mSalaryItem == null) {
			finish();
			return;
		}

		mTipEmptyAddItemTv = (TextView) findViewById(R.id.tip_empty_add_item_tv);
		mTipEmptyDeduteItemTv = (TextView) findViewById(R.id.tip_empty_dedute_item_tv);

		mFinalPayingAmountTv = (TextView) findViewById(R.id.final_paying_amount_tv);
		mFinalPayingAmountTv.setText(getString(
				R.string.this_month_final_paying_amount,
				mSalaryItem.getFinalPayingAmount()));

		mAddItemsValueTv = (TextView) findViewById(R.id.add_items_value_tv);
		// The amount string is shown as received with "元" appended; for example, "5000.00" becomes
		// "5000.00元".
		mAddItemsValueTv.setText(mSalaryItem.getTotalPayAmount() + "元");

		mDeduteItemsValueTv = (TextView) findViewById(R.id.dedute_items_value_tv);
		mDeduteItemsValueTv.setText(mSalaryItem.getTotalDeductedAmount() + "元");

		mAddItemsContainerView = (LinearLayout) findViewById(R.id.container_add_items);
		mDeduteItemsContainerView = (LinearLayout) findViewById(R.id.container_dedute_items);

		// Calls size() directly on the list, so the list must not be null. SalaryActivity sets
		// both item lists, even empty ones, on every item it builds.
		if (mSalaryItem.getAddItems().size() == 0) {
			mAddItemsContainerView.setVisibility(View.GONE);
			mTipEmptyAddItemTv.setVisibility(View.VISIBLE);
		} else {
			mAddItemsContainerView.setVisibility(View.VISIBLE);
			mTipEmptyAddItemTv.setVisibility(View.GONE);
			for (SalaryExtItemValue extItemValue : mSalaryItem.getAddItems()) {
				View view = getLayoutInflater().inflate(
						R.layout.item_salary_item, mAddItemsContainerView,
						false);
				TextView itemContentTv = (TextView) view
						.findViewById(R.id.item_tv);
				TextView itemValueTv = (TextView) view
						.findViewById(R.id.value_tv);
				itemContentTv.setText(extItemValue.getItem());
				itemContentTv.setTextColor(getResources().getColor(
						R.color.main_text));
				// The text size is taken in pixels from the dimension resource, so it matches the
				// layout's sizing.
				itemContentTv
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
								R.dimen.textsize_28px));
				// The sign is added to the raw value text; for example, "300" becomes "+300".
				itemValueTv.setText("+" + extItemValue.getValue());
				itemValueTv.setTextColor(getResources().getColor(
						R.color.main_text));
				itemValueTv
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
								R.dimen.textsize_28px));
				mAddItemsContainerView.addView(view);
			}
		}
		// The same layout and steps as the addition list, except that values get a "-" prefix.
		if (mSalaryItem.getDeduteItems().size() == 0) {
			mDeduteItemsContainerView.setVisibility(View.GONE);
			mTipEmptyDeduteItemTv.setVisibility(View.VISIBLE);
		} else {
			mDeduteItemsContainerView.setVisibility(View.VISIBLE);
			mTipEmptyDeduteItemTv.setVisibility(View.GONE);
			for (SalaryExtItemValue extItemValue : mSalaryItem.getDeduteItems()) {
				View view = getLayoutInflater().inflate(
						R.layout.item_salary_item, mDeduteItemsContainerView,
						false);
				TextView itemContentTv = (TextView) view
						.findViewById(R.id.item_tv);
				TextView itemValueTv = (TextView) view
						.findViewById(R.id.value_tv);
				itemContentTv.setText(extItemValue.getItem());
				itemContentTv.setTextColor(getResources().getColor(
						R.color.main_text));
				itemContentTv
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
								R.dimen.textsize_28px));
				// For example, a deduction value of "120.50" is shown as "-120.50".
				itemValueTv.setText("-" + extItemValue.getValue());
				itemValueTv.setTextColor(getResources().getColor(
						R.color.main_text));
				itemValueTv
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
								R.dimen.textsize_28px));
				mDeduteItemsContainerView.addView(view);
			}
		}
	}
}
