/*
 * Shows the detail screen for one summary document: onCreate hides the title bar, inflates the
 * layout, sets the header title, and then init looks up the seven text fields for id, department,
 * amount, money, status, person and time.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsDeptPlanCollectDetailActivity extends BaseActivity {

	private TextView tvId;
	private TextView tvDept;
	private TextView tvAmount;
	private TextView tvMoney;
	private TextView tvStatus;
	private TextView tvPerson;
	private TextView tvTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature request has to come before setContentView, so this order is fixed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_dept_plan_collect_detail);
		setLeftTitle("单据详情");
		init();
	}

	/**
	 * 处理业务逻辑
	 */
	private void init() {
		// Each field is looked up by its id in the layout inflated in onCreate, so init must run
		// after setContentView.
		tvId = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_detail_id);
		tvDept = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_detail_dept);
		tvAmount = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_detail_amount);
		tvMoney = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_detail_money);
		tvStatus = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_detail_status);
		tvPerson = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_detail_person);
		tvTime = (TextView) findViewById(R.id.tv_logistics_dept_plan_collect_detail_time);
	}

}
