/*
 * Shows one stock-in record on a read-only screen. onCreate copies ten string extras from the
 * launching intent into fields, then init looks up the matching TextViews and sets each one's
 * text. The extra keys must match those the list screen puts on its intent. An absent extra yields
 * null, which TextView shows as empty text.
 */
package com.sydanix.mobilehrp.ui.logistics.stockin;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsStockInDetailActivity extends BaseActivity {
	private String code;
	private String date;
	private String company;
	private String name;
	private String size;
	private String unit;
	private String num;
	private String price;
	private String quantity;
	private String amount;

	private TextView tvId;
	private TextView tvDate;
	private TextView tvCompany;
	private TextView tvName;
	private TextView tvSize;
	private TextView tvUnit;
	private TextView tvNum;
	private TextView tvPrice;
	private TextView tvQuantity;
	private TextView tvAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_logistics_stock_in_detail);
		setLeftTitle("入库单详情");

		// These keys mirror the putExtra calls in the list screen's item click. Every value
		// arrives as a string already formatted there, so nothing is parsed here.
		code = getIntent().getStringExtra("code");
		date = getIntent().getStringExtra("date");
		company = getIntent().getStringExtra("company");
		name = getIntent().getStringExtra("name");
		size = getIntent().getStringExtra("size");
		unit = getIntent().getStringExtra("unit");
		num = getIntent().getStringExtra("num");
		price = getIntent().getStringExtra("price");
		quantity = getIntent().getStringExtra("quantity");
		amount = getIntent().getStringExtra("amount");

		init();
	}

	/**
	 * Must run after setContentView, since findViewById searches the layout set there. Each
	 * TextView is written once and never updated afterwards.
	 */
	private void init() {
		tvId = (TextView) findViewById(R.id.tv_logistics_stock_in_detail_id);
		tvDate = (TextView) findViewById(R.id.tv_logistics_stock_in_detail_date);
		tvCompany = (TextView) findViewById(R.id.tv_logistics_stock_in_detail_company);
		tvName = (TextView) findViewById(R.id.tv_logistics_stock_in_detail_name);
		tvSize = (TextView) findViewById(R.id.tv_logistics_stock_in_detail_size);
		tvUnit = (TextView) findViewById(R.id.tv_logistics_stock_in_detail_unit);
		tvNum = (TextView) findViewById(R.id.tv_logistics_stock_in_detail_num);
		tvPrice = (TextView) findViewById(R.id.tv_logistics_stock_in_detail_price);
		tvQuantity = (TextView) findViewById(R.id.tv_logistics_stock_in_detail_quantity);
		tvAmount = (TextView) findViewById(R.id.tv_logistics_stock_in_detail_amount);

		tvId.setText(code);
		tvDate.setText(date);
		tvCompany.setText(company);
		tvName.setText(name);
		tvSize.setText(size);
		tvUnit.setText(unit);
		tvNum.setText(num);
		tvPrice.setText(price);
		tvQuantity.setText(quantity);
		tvAmount.setText(amount);
	}
}
