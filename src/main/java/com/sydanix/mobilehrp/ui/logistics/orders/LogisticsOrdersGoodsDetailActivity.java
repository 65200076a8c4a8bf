/*
 * Shows one goods item. onCreate reads eleven string extras from the Intent, and init copies each
 * of them into its TextView. Nothing is fetched or parsed here, so the values appear exactly as
 * the list screen sent them, with price and amount already formatted there.
 */
package com.sydanix.mobilehrp.ui.logistics.orders;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsOrdersGoodsDetailActivity extends BaseActivity {

	private String name, size, unit, quantity, price, amount;
	private String storageQuantity, company, num, address, summary;

	private TextView tvName, tvSize, tvUnit, tvBuy, tvPrice, tvMoney, tvAmount,
			tvCompany, tvCode, tvPlace, tvRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_orders_goods_detail);

		setLeftTitle("物品详情");

		// These keys must match the ones put by the row click handler in
		// LogisticsOrdersGoodsActivity; a missing key gives null.
		name = getIntent().getStringExtra("name");
		size = getIntent().getStringExtra("size");
		unit = getIntent().getStringExtra("unit");
		quantity = getIntent().getStringExtra("quantity");
		price = getIntent().getStringExtra("price");
		amount = getIntent().getStringExtra("amount");
		storageQuantity = getIntent().getStringExtra("storageQuantity");
		company = getIntent().getStringExtra("company");
		num = getIntent().getStringExtra("num");
		address = getIntent().getStringExtra("address");
		summary = getIntent().getStringExtra("summary");

		init();
	}

	private void init() {
		tvName = (TextView) findViewById(R.id.tv_logistics_orders_goods_detail_name);
		tvSize = (TextView) findViewById(R.id.tv_logistics_orders_goods_detail_size);
		tvUnit = (TextView) findViewById(R.id.tv_logistics_orders_goods_detail_unit);
		tvBuy = (TextView) findViewById(R.id.tv_logistics_orders_goods_detail_buy);
		tvPrice = (TextView) findViewById(R.id.tv_logistics_orders_goods_detail_price);
		tvMoney = (TextView) findViewById(R.id.tv_logistics_orders_goods_detail_money);
		tvAmount = (TextView) findViewById(R.id.tv_logistics_orders_goods_detail_amount);
		tvCompany = (TextView) findViewById(R.id.tv_logistics_orders_goods_detail_company);
		tvCode = (TextView) findViewById(R.id.tv_logistics_orders_goods_detail_code);
		tvPlace = (TextView) findViewById(R.id.tv_logistics_orders_goods_detail_place);
		tvRemark = (TextView) findViewById(R.id.tv_logistics_orders_goods_detail_remark);

		tvName.setText(name);
		tvSize.setText(size);
		tvUnit.setText(unit);
		// The view names differ from the data names: tvBuy shows quantity, tvMoney shows amount,
		// tvAmount shows storageQuantity, tvCode shows num, tvPlace shows address and tvRemark
		// shows summary.
		tvBuy.setText(quantity);
		tvPrice.setText(price);
		tvMoney.setText(amount);
		tvAmount.setText(storageQuantity);
		tvCompany.setText(company);
		tvCode.setText(num);
		tvPlace.setText(address);
		tvRemark.setText(summary);
	}
}
