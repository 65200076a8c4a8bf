/*
 * Shows one requisition's header fields, each read as a string extra from the launching Intent and
 * written into its own TextView, with the "summary" extra going to the remark view. The goods
 * button opens LogisticsApplyGoodsListActivity and forwards only the "id" extra.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class LogisticsApplyDetailActivity extends BaseActivity {
	private TextView tvId;
	private TextView tvDate;
	private TextView tvDocId;
	private TextView tvCode;
	private TextView tvTypeId;
	private TextView tvTypeName;
	private TextView tvStatus;
	private TextView tvPerson;
	private TextView tvStoreId;
	private TextView tvStoreName;
	private TextView tvDeptId;
	private TextView tvDeptName;
	private TextView tvRemark;
	private Button btnGoods;

	/**
	 * Copies of the launch extras, kept as fields so the goods button's listener can still read id
	 * after onCreate returns; a missing extra leaves its field null.
	 */
	private String id;
	private String date;
	private String docId;
	private String code;
	private String typeId;
	private String typeName;
	private String status;
	private String person;
	private String storeId;
	private String storeName;
	private String deptId;
	private String deptName;
	private String summary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is added, hence before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_apply_detail);
		setLeftTitle("单据详情");

		// Extras are read before init() because init writes them into the views straight away.
		id = getIntent().getStringExtra("id");
		date = getIntent().getStringExtra("date");
		docId = getIntent().getStringExtra("docId");
		code = getIntent().getStringExtra("code");
		typeId = getIntent().getStringExtra("typeId");
		typeName = getIntent().getStringExtra("typeName");
		status = getIntent().getStringExtra("status");
		person = getIntent().getStringExtra("person");
		storeId = getIntent().getStringExtra("storeId");
		storeName = getIntent().getStringExtra("storeName");
		deptId = getIntent().getStringExtra("deptId");
		deptName = getIntent().getStringExtra("deptName");
		summary = getIntent().getStringExtra("summary");

		init();
	}

	/**
	 * Looks up every view and fills it from the extras; it must run after setContentView, since
	 * findViewById searches the layout set there.
	 */
	private void init() {
		tvId = (TextView) findViewById(R.id.tv_logistics_apply_detail_id);
		tvDate = (TextView) findViewById(R.id.tv_logistics_apply_detail_date);
		tvDocId = (TextView) findViewById(R.id.tv_logistics_apply_detail_doc_id);
		tvCode = (TextView) findViewById(R.id.tv_logistics_apply_detail_code);
		tvTypeId = (TextView) findViewById(R.id.tv_logistics_apply_detail_type_id);
		tvTypeName = (TextView) findViewById(R.id.tv_logistics_apply_detail_type);
		tvStatus = (TextView) findViewById(R.id.tv_logistics_apply_detail_status);
		tvPerson = (TextView) findViewById(R.id.tv_logistics_apply_detail_person);
		tvStoreId = (TextView) findViewById(R.id.tv_logistics_apply_detail_store_id);
		tvStoreName = (TextView) findViewById(R.id.tv_logistics_apply_detail_store_name);
		tvDeptId = (TextView) findViewById(R.id.tv_logistics_apply_detail_dept_id);
		tvDeptName = (TextView) findViewById(R.id.tv_logistics_apply_detail_dept_name);
		tvRemark = (TextView) findViewById(R.id.tv_logistics_apply_detail_remark);
		btnGoods = (Button) findViewById(R.id.btn_logistics_apply_detail_goods);

		tvId.setText(id);
		tvDate.setText(date);
		tvDocId.setText(docId);
		tvCode.setText(code);
		tvTypeId.setText(typeId);
		tvTypeName.setText(typeName);
		tvStatus.setText(status);
		tvPerson.setText(person);
		tvStoreId.setText(storeId);
		tvStoreName.setText(storeName);
		tvDeptId.setText(deptId);
		tvDeptName.setText(deptName);
		tvRemark.setText(summary);
		btnGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LogisticsApplyDetailActivity.this,
						LogisticsApplyGoodsListActivity.class);
				// Only the id travels on; the goods list screen receives none of the other header
				// fields.
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
	}
}
