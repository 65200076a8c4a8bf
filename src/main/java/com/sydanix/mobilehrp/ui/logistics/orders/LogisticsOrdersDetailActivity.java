/*
 * Shows the details of one order. onCreate reads eight string extras from the starting Intent into
 * fields. init then copies each field into its TextView and wires a button that opens
 * LogisticsOrdersGoodsActivity with the same "guid" extra. Nothing is fetched here, so the screen
 * shows only what the caller put in the Intent.
 */
package com.sydanix.mobilehrp.ui.logistics.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsOrdersDetailActivity extends BaseActivity {

	private String guid, code, date, company, tel, person, state, dept;
	private TextView tvId, tvCode, tvDate, tvCompany, tvPhone, tvPerson,
			tvStatus, tvDept;
	private Button btnGoods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_orders_detail);

		setLeftTitle("订单详情");

		// The extras are read before init runs because init copies these fields straight into the
		// views; a missing extra leaves its field null.
		guid = getIntent().getStringExtra("guid");
		code = getIntent().getStringExtra("code");
		date = getIntent().getStringExtra("date");
		company = getIntent().getStringExtra("company");
		tel = getIntent().getStringExtra("tel");
		person = getIntent().getStringExtra("person");
		state = getIntent().getStringExtra("state");
		dept = getIntent().getStringExtra("dept");

		init();
	}

	private void init() {
		tvId = (TextView) findViewById(R.id.tv_logistics_orders_detail_id);
		tvCode = (TextView) findViewById(R.id.tv_logistics_orders_detail_code);
		tvDate = (TextView) findViewById(R.id.tv_logistics_orders_detail_date);
		tvCompany = (TextView) findViewById(R.id.tv_logistics_orders_detail_company);
		tvPhone = (TextView) findViewById(R.id.tv_logistics_orders_detail_phone);
		tvPerson = (TextView) findViewById(R.id.tv_logistics_orders_detail_person);
		tvStatus = (TextView) findViewById(R.id.tv_logistics_orders_detail_status);
		tvDept = (TextView) findViewById(R.id.tv_logistics_orders_detail_dept);

		tvId.setText(guid);
		tvCode.setText(code);
		tvDate.setText(date);
		tvCompany.setText(company);
		tvPhone.setText(tel);
		tvPerson.setText(person);
		tvStatus.setText(state);
		tvDept.setText(dept);

		btnGoods = (Button) findViewById(R.id.btn_logistics_orders_detail_goods);
		// Only the order guid is passed on; the goods screen sends it as the "ladingGuid" request
		// parameter to load that order's items.
		btnGoods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(LogisticsOrdersDetailActivity.this,
						LogisticsOrdersGoodsActivity.class);
				it.putExtra("guid", guid);
				startActivity(it);
			}

		});
	}

}
