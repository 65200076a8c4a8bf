/*
 * Shows one asset's details passed from ZcpdSearchResultActivity. onCreate copies nine string
 * extras (name, size, money, dept, time, remark, status, place and code) into fields, and init
 * then looks up nine EditTexts and fills each one with its value. Nothing is written to storage,
 * and the screen finishes without setting a result.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class ZcpdSearchResultDetailActivity extends BaseActivity
{
	private EditText etName, etSize, etMoney, etDept, etTime, etRemark, etStatus, etPlace, etCode;
	private String name, size, money, dept, time, remark, status, place, code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcpd_search_result_detail);
		setLeftTitle("资产详情");
		// Extras absent from the intent come back as null. Fields the list screen sent from empty
		// columns arrive as the text "null", because that screen converted them with
		// String.valueOf.
		name = getIntent().getStringExtra("name");
		size = getIntent().getStringExtra("size");
		money = getIntent().getStringExtra("money");
		dept = getIntent().getStringExtra("dept");
		time = getIntent().getStringExtra("time");
		remark = getIntent().getStringExtra("remark");
		status = getIntent().getStringExtra("status");
		place = getIntent().getStringExtra("place");
		code = getIntent().getStringExtra("code");
		
		// init must run after setContentView, because its findViewById calls find nothing before
		// the layout is set.
		init();
	}
	
	private void init()
	{
		etName = (EditText) findViewById(R.id.et_zcpd_search_result_detail_name);
		etSize = (EditText) findViewById(R.id.et_zcpd_search_result_detail_size);
		etMoney = (EditText) findViewById(R.id.et_zcpd_search_result_detail_money);
		etDept = (EditText) findViewById(R.id.et_zcpd_search_result_detail_dept);
		etTime = (EditText) findViewById(R.id.et_zcpd_search_result_detail_time);
		etRemark = (EditText) findViewById(R.id.et_zcpd_search_result_detail_remark);
		etStatus = (EditText) findViewById(R.id.et_zcpd_search_result_detail_status);
		etPlace = (EditText) findViewById(R.id.et_zcpd_search_result_detail_place);
		etCode = (EditText) findViewById(R.id.et_zcpd_search_result_detail_code);
		
		etName.setText(name);
		etSize.setText(size);
		etMoney.setText(money);
		etDept.setText(dept);
		etTime.setText(time);
		etRemark.setText(remark);
		etStatus.setText(status);
		etPlace.setText(place);
		etCode.setText(code);
	}
	
	/**
	 * 点击空白处隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch not consumed by any view hides the soft keyboard for the focused view's window.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
		{
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first Back event finishes the screen; repeats from a held key fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
