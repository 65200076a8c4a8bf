/*
 * Shows one stock record read-only. onCreate copies eight string extras (name, size, unit, num,
 * quantity, price, amount, company) from the launching Intent into fields, and init binds each one
 * to its TextView in the detail layout. The keys match those LogisticsStockListActivity puts when
 * a row is tapped. An extra that is absent arrives as null.
 */
package com.sydanix.mobilehrp.ui.logistics.stock;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

/**
 * 库存详情
 */
public class LogisticsStockDetailActivity extends BaseActivity {

	private TextView tvName, tvSize, tvUnit, tvNum, tvQuantity, tvPrice, tvAmount, tvCompany;
	private String name, size, unit, num, quantity, company, price, amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView; requesting it afterwards makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_stock_detail);
		setLeftTitle("库存详情");
		name = getIntent().getStringExtra("name");
		size = getIntent().getStringExtra("size");
		unit = getIntent().getStringExtra("unit");
		num = getIntent().getStringExtra("num");
		quantity = getIntent().getStringExtra("quantity");
		price = getIntent().getStringExtra("price");
		amount = getIntent().getStringExtra("amount");
		company = getIntent().getStringExtra("company");
		// init looks views up with findViewById, so it must run after setContentView and after the
		// extras are read.
		init();
	}

	private void init()
	{
		tvName = (TextView) findViewById(R.id.tv_logistics_stock_detail_name);
		tvSize = (TextView) findViewById(R.id.tv_logistics_stock_detail_size);
		tvUnit = (TextView) findViewById(R.id.tv_logistics_stock_detail_unit);
		tvNum = (TextView) findViewById(R.id.tv_logistics_stock_detail_num);
		tvQuantity = (TextView) findViewById(R.id.tv_logistics_stock_detail_quantity);
		tvPrice = (TextView) findViewById(R.id.tv_logistics_stock_detail_price);
		tvAmount = (TextView) findViewById(R.id.tv_logistics_stock_detail_amount);
		tvCompany = (TextView) findViewById(R.id.tv_logistics_stock_detail_company);

		tvName.setText(name);
		tvSize.setText(size);
		tvUnit.setText(unit);
		tvNum.setText(num);
		tvQuantity.setText(quantity);
		tvPrice.setText(price);
		tvAmount.setText(amount);
		tvCompany.setText(company);

	}
}
