/*
 * Shows the goods detail form for one summary line. init binds eleven read-only text fields, one
 * editable approval field and a save button. Save finishes with result code 1, and the add-summary
 * screen answers that code with a toast saying the document was updated.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsDeptPlanCollectGoodsDetailActivity extends BaseActivity {

	private TextView tvCode;
	private TextView tvName;
	private TextView tvSize;
	private TextView tvUnit;
	private TextView tvStock;
	private TextView tvApply;
	private TextView tvPlan;
	private TextView tvPrice;
	private TextView tvMoney;
	private TextView tvRemark;
	private TextView tvCompany;
	private EditText etApprove;
	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_dept_plan_collect_goods_detail);
		setLeftTitle("物品详情");
		init();
	}

	/**
	 * 处理业务逻辑
	 */
	private void init() {
		tvCode = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_goods_detail_code);
		tvName = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_goods_detail_name);
		tvSize = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_goods_detail_size);
		tvUnit = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_goods_detail_unit);
		tvStock = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_goods_detail_stock);
		tvApply = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_goods_detail_apply);
		tvPlan = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_goods_detail_plan);
		tvPrice = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_goods_detail_price);
		tvMoney = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_goods_detail_money);
		tvRemark = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_goods_detail_remark);
		tvCompany = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_goods_detail_company);
		// The approval value is the only editable field on this screen; save does not read it or
		// send it back.
		etApprove = (EditText) findViewById(R.id.et_logistics_dept_plan_collect_goods_detail_approve);
		btnSave = (Button) findViewById(R.id.btn_logistics_dept_plan_collect_goods_detail_save);

		// 确定保存
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 1 is the value that the calling screen's onActivityResult checks for
				// request code 1. Leaving with Back returns RESULT_CANCELED instead, and no toast
				// is shown.
				setResult(1);
				LogisticsDeptPlanCollectGoodsDetailActivity.this.finish();
			}
		});
	}

}
