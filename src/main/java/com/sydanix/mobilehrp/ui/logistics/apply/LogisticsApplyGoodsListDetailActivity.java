/*
 * Shows one goods line read-only, entirely from string extras set by the list screen, with no
 * network call. onCreate copies each extra into a field, then init looks up the text views and
 * writes the fields into them.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsApplyGoodsListDetailActivity extends BaseActivity {

	/**
	 * Each field holds one extra. An extra that was not sent reads as null, while the list screen
	 * sends String.valueOf of its map values, so a missing value arrives as the text "null".
	 */
	private String id, goodsId, goodsCode, name, size, unit, price, amount, changePrice, changeAmount, status;
	private TextView tvId, tvGoodsId, tvGoodsCode, tvName, tvSize, tvUnit, tvPrice, tvAmount, tvChangePrice, tvChangeAmount, tvStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_apply_goods_list_detail);
		setLeftTitle("物品详情");
		id = getIntent().getStringExtra("id");
		goodsId = getIntent().getStringExtra("goodsId");
		goodsCode = getIntent().getStringExtra("goodsCode");
		name = getIntent().getStringExtra("name");
		size = getIntent().getStringExtra("size");
		unit = getIntent().getStringExtra("unit");
		price = getIntent().getStringExtra("price");
		amount = getIntent().getStringExtra("amount");
		changePrice = getIntent().getStringExtra("changePrice");
		changeAmount = getIntent().getStringExtra("changeAmount");
		status = getIntent().getStringExtra("status");
		// init runs after the extras are read because it writes these fields straight into the
		// views.
		init();
	}

	private void init() {
		tvId = (TextView) findViewById(R.id.tv_logistics_apply_goods_list_detail_id);
		tvGoodsId = (TextView) findViewById(R.id.tv_logistics_apply_goods_list_detail_goods_id);
		tvGoodsCode = (TextView) findViewById(R.id.tv_logistics_apply_goods_list_detail_goods_code);
		tvName = (TextView) findViewById(R.id.tv_logistics_apply_goods_list_detail_name);
		tvSize = (TextView) findViewById(R.id.tv_logistics_apply_goods_list_detail_size);
		tvUnit = (TextView) findViewById(R.id.tv_logistics_apply_goods_list_detail_unit);
		tvPrice = (TextView) findViewById(R.id.tv_logistics_apply_goods_list_detail_price);
		tvAmount = (TextView) findViewById(R.id.tv_logistics_apply_goods_list_detail_amount);
		tvChangePrice = (TextView) findViewById(R.id.tv_logistics_apply_goods_list_detail_change_price);
		tvChangeAmount = (TextView) findViewById(R.id.tv_logistics_apply_goods_list_detail_change_amount);
		tvStatus = (TextView) findViewById(R.id.tv_logistics_apply_goods_list_detail_status);
		// A null value from an absent extra shows as empty text.
		tvId.setText(id);
		tvGoodsId.setText(goodsId);
		tvGoodsCode.setText(goodsCode);
		tvName.setText(name);
		tvSize.setText(size);
		tvUnit.setText(unit);
		tvPrice.setText(price);
		tvAmount.setText(amount);
		tvChangePrice.setText(changePrice);
		tvChangeAmount.setText(changeAmount);
		tvStatus.setText(status);
	}

}
