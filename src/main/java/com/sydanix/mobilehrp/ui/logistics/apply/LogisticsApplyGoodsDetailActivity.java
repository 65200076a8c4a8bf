/*
 * Shows an editable form for one goods item and ends it with a result code for the screen that
 * started it. Delete finishes with result code 2 and no data. Save finishes with result code 1 and
 * an Intent whose "amount" extra holds the text typed into the amount field.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsApplyGoodsDetailActivity extends BaseActivity {

	private TextView tvName, tvSize, tvUnit, tvPrice, tvMoney, tvCompany,
			tvType;
	private EditText etAmount, etRemark;
	private Button btnDelete, btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before content is added, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_apply_goods_detail);
		setLeftTitle("物品详情");
		init();
	}

	private void init() {
		tvName = (TextView) findViewById(R.id.tv_logistics_apply_goods_detail_name);
		tvSize = (TextView) findViewById(R.id.tv_logistics_apply_goods_detail_size);
		tvUnit = (TextView) findViewById(R.id.tv_logistics_apply_goods_detail_unit);
		tvPrice = (TextView) findViewById(R.id.tv_logistics_apply_goods_detail_price);
		tvMoney = (TextView) findViewById(R.id.tv_logistics_apply_goods_detail_money);
		tvCompany = (TextView) findViewById(R.id.tv_logistics_apply_goods_detail_company);
		tvType = (TextView) findViewById(R.id.tv_logistics_apply_goods_detail_type);

		etAmount = (EditText) findViewById(R.id.et_logistics_apply_goods_detail_amount);
		etRemark = (EditText) findViewById(R.id.et_logistics_apply_goods_detail_remark);

		btnDelete = (Button) findViewById(R.id.btn_logistics_apply_goods_detail_delete);
		btnSave = (Button) findViewById(R.id.btn_logistics_apply_goods_detail_save);

		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// result code 2: item deleted
				setResult(2);
				finish();
			}

		});
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// String.valueOf turns the field's Editable into plain text, so an empty field
				// yields "" rather than null, and the value is sent unparsed.
				String amount = String.valueOf(etAmount.getText());
				Intent i = new Intent();
				
				// The caller reads this extra from the Intent passed to its onActivityResult,
				// alongside result code 1.
				i.putExtra("amount", amount);
				// result code 1: amount saved
				setResult(1,i);
				finish();
			}

		});
	}

}
