/*
 * Edits the stock search filters. onCreate reads the current filters from the Intent, and init
 * fills the text fields, builds a storage spinner from LoginMessage.getDwbhList and preselects the
 * entry whose code equals the incoming dwbh. The search button returns the edited filters to
 * LogisticsStockListActivity with result code 1.
 */
package com.sydanix.mobilehrp.ui.logistics.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

/**
 * 库存查询
 */
public class LogisticsStockSearchActivity extends BaseActivity {

	private Button btnSearch;
	private EditText etName, etSize, etNum, etCompany;
	private Spinner spStorage;
	private String dwbh, wpgg, ph, providerName, goodsName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_stock_search);
		setLeftTitle("查询");
		providerName = getIntent().getStringExtra("providerName");
		goodsName = getIntent().getStringExtra("goodsName");
		wpgg = getIntent().getStringExtra("wpgg");
		ph = getIntent().getStringExtra("ph");
		dwbh = getIntent().getStringExtra("dwbh");

		init();
	}

	private void init() {
		btnSearch = (Button) findViewById(R.id.btn_logistics_stock_search);
		etName = (EditText) findViewById(R.id.et_logistics_stock_search_name);
		etName.setText(goodsName);
		etCompany = (EditText) findViewById(R.id.et_logistics_stock_search_company);
		etCompany.setText(providerName);
		etSize = (EditText) findViewById(R.id.et_logistics_stock_search_size);
		etSize.setText(wpgg);
		etNum = (EditText) findViewById(R.id.et_logistics_stock_search_num);
		etNum.setText(ph);
		spStorage = (Spinner) findViewById(R.id.sp_logistics_stock_search_storage);
		// 仓库列表可能是"[a, b]"形式，也可能是逗号分隔
		String[] storages;
		// A bracketed list is split on comma-space after the brackets are removed, e.g. "[A01
		// East, B02]" gives "A01 East" and "B02"; otherwise it is split on bare commas.
		if (LoginMessage.getDwbhList().contains("[")) {
			storages = LoginMessage.getDwbhList().replace("[", "").replace("]", "").split(", ");
		} else {
			storages = LoginMessage.getDwbhList().split(",");
		}
		
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this,
				R.layout.sp_logistics_orders_search_status, storages);
		spAdapter.setDropDownViewResource(R.layout.sp_logistics_orders_search_status);
		spStorage.setAdapter(spAdapter);
		// A final alias so the anonymous listener below can read the array.
		final String[] storageSelect = storages;
		for (int i = 0; i < storages.length; i++) {
			// 仓库编号取第一个空格之前的部分
			String storageInit;
			if (storages[i].contains(" ")) {
				storageInit = storages[i].substring(0, storages[i].indexOf(" "));
			} else{
				storageInit = storages[i];
			}
			// Stops at the first entry whose code matches; if none matches, setSelection is never
			// called here.
			if (dwbh.equals(storageInit)) {
				spStorage.setSelection(i);
				break;
			}
		}
		spStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same code extraction as the preselect loop, so the dwbh sent back has
				// the form the loop compares against.
				dwbh = storageSelect[position].contains(" ") ? storageSelect[position].substring(0, storageSelect[position].indexOf(" ")) : storageSelect[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text fields are read only on click, so edits reach the list page only through
				// this button.
				wpgg = String.valueOf(etSize.getText());
				ph = String.valueOf(etNum.getText());
				goodsName = String.valueOf(etName.getText());
				providerName = String.valueOf(etCompany.getText());
				Intent intent = new Intent();
				intent.putExtra("wpgg", wpgg);
				intent.putExtra("ph", ph);
				intent.putExtra("goodsName", goodsName);
				intent.putExtra("providerName", providerName);
				intent.putExtra("dwbh", dwbh);
				// Result 1 with these five extras is what the list page's onActivityResult reads
				// before it refreshes.
				setResult(1, intent);
				finish();
			}
		});

	}
}
