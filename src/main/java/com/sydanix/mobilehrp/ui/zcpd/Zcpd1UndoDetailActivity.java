/*
 * Shows an asset still awaiting inventory, lets the user edit its name, size, place and remark,
 * and returns the edited asset to the caller. onCreate reads the asset and a department list from
 * the intent. init then fills the form and wires the buttons, and initCunfddWindow builds a popup
 * for picking the place. That order matters because the popup uses cunfddList and etPlace, which
 * init sets up. tempCunfddList keeps the full list from the caller, while cunfddList holds the
 * filtered, sorted entries the popup adapter displays.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.Zcpd1DeptAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.zcpd.AssetsDetail;
import com.sydanix.mobilehrp.bean.zcpd.DeptDetail;
import com.sydanix.mobilehrp.util.DeptChineseCharComp;
import com.sydanix.mobilehrp.util.ListviewUtility;

import java.util.ArrayList;
import java.util.Collections;

public class Zcpd1UndoDetailActivity extends BaseActivity {

	/**
	 * Comparator applied on every sort of cunfddList, so the popup keeps the same ordering after
	 * each filter.
	 */
	private DeptChineseCharComp comp = new DeptChineseCharComp();

	private AssetsDetail assetsDetail;
	/**
	 * tempCunfddList is the unfiltered source and is never modified here; cunfddList is cleared
	 * and refilled in place on each search, then the adapter is notified.
	 */
	private ArrayList<DeptDetail> tempCunfddList, cunfddList;

	private EditText etName, etSize, etMoney, etDept, etRemark, etTime, etStatus, etPlace, etCode;
	private PopupWindow myCunfdd;
	private Zcpd1DeptAdapter deptAdapter;
	private Button btnSave, btnUnsave;
	private CheckBox cbRemark;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcpd_undo_detail);
		setLeftTitle("资产详情");

		assetsDetail = (AssetsDetail) getIntent().getSerializableExtra("detail");
		// Unchecked cast of a serializable extra; the extra must be present, because init passes
		// it to addAll.
		tempCunfddList = (ArrayList<DeptDetail>) getIntent().getSerializableExtra("deptList");
		init();
		initCunfddWindow();
	}

	private void init(){
		cunfddList = new ArrayList<DeptDetail>();
		cunfddList.addAll(tempCunfddList);
		Collections.sort(cunfddList,comp);
		etName = (EditText) findViewById(R.id.et_zcpd_undo_detail_name);
		etSize = (EditText) findViewById(R.id.et_zcpd_undo_detail_size);
		etMoney = (EditText) findViewById(R.id.et_zcpd_undo_detail_money);
		etDept = (EditText) findViewById(R.id.et_zcpd_undo_detail_dept);
		etTime = (EditText) findViewById(R.id.et_zcpd_undo_detail_time);
		etRemark = (EditText) findViewById(R.id.et_zcpd_undo_detail_remark);
		etStatus = (EditText) findViewById(R.id.et_zcpd_undo_detail_status);
		etPlace = (EditText) findViewById(R.id.et_zcpd_undo_detail_place);
		etCode = (EditText) findViewById(R.id.et_zcpd_undo_detail_code);

		cbRemark = (CheckBox) findViewById(R.id.cb_zcpd_undo_remark);

		btnSave = (Button) findViewById(R.id.btn_zcpd_undo_detail_save);
		btnUnsave = (Button) findViewById(R.id.btn_zcpd_undo_detail_unsave);

		etName.setText(assetsDetail.getName());
		etSize.setText(assetsDetail.getSize());
		etMoney.setText(assetsDetail.getMoney());
		etDept.setText(assetsDetail.getDept());
		etTime.setText(assetsDetail.getTime());
		etRemark.setText(assetsDetail.getRemark());
		etStatus.setText(assetsDetail.getStatus());
		etPlace.setText(assetsDetail.getPlace());
		// This organization identifies assets by code instead of id
		if( "fjslyy".equals(LoginMessage.getOrgNo())){
			etCode.setText(assetsDetail.getCode());
		}else{
			etCode.setText(assetsDetail.getId());
		}

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only these four fields are copied back from the form; dept, time, status, money
				// and the identifier are returned as they arrived.
				assetsDetail.setName(String.valueOf(etName.getText()));
				assetsDetail.setSize(String.valueOf(etSize.getText()));
				assetsDetail.setPlace(String.valueOf(etPlace.getText()));
				assetsDetail.setRemark(String.valueOf(etRemark.getText()));
				Intent intent = new Intent();
				intent.putExtra("detail", assetsDetail);
				// Result code 1 carries the updated asset under "detail". The unsave button and
				// the back key finish without a result, so the caller gets RESULT_CANCELED.
				setResult(1, intent);
				finish();
			}
		});
		btnUnsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Checking the box fills the remark with the checkbox's label
		cbRemark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String temp = String.valueOf(cbRemark.getText());
				if (isChecked) {
					etRemark.setText(temp);
				} else {
					etRemark.setText("");
				}
				// Puts the cursor at the end of the new text: after the label when checked, or at
				// position 0 after clearing.
				etRemark.setSelection(String.valueOf(etRemark.getText()).length());
			}
		});
	}

	private void initCunfddWindow() {
		View view = getLayoutInflater().inflate(R.layout.zcpd_undo_detail_dept, null);
		final EditText etSearch = (EditText) view.findViewById(R.id.et_zcpd_undo_detail_dept_search);
		final EditText etInput = (EditText) view.findViewById(R.id.et_zcpd_undo_detail_dept_input);
		TextView tvCommit = (TextView) view.findViewById(R.id.tv_zcpd_undo_detail_dept_commit);
		ListView lvDept = (ListView) view.findViewById(R.id.lv_zcpd_undo_detail_dept);
		deptAdapter = new Zcpd1DeptAdapter(Zcpd1UndoDetailActivity.this, cunfddList, true);
		lvDept.setAdapter(deptAdapter);
		ListviewUtility.setListViewHeight(lvDept,6);
		lvDept.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// i indexes the current filtered and sorted list, so it picks the row the user
				// sees. The choice only fills etInput, which can still be edited before
				// committing.
				String str = cunfddList.get(i).getName();
				etInput.setText(str);
			}
		});
		tvCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whatever etInput holds, picked or typed, becomes the place; it is not checked
				// against the list.
				etPlace.setText(String.valueOf(etInput.getText()));
				myCunfdd.dismiss();
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i1, int i2, int i) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				final String str = String.valueOf(etSearch.getText());
				// An empty search restores the full list in sorted order.
				if (str.equals("")) {
					cunfddList.clear();
					cunfddList.addAll(tempCunfddList);
					Collections.sort(cunfddList, comp);
					deptAdapter.notifyDataSetChanged();
				} else {
					// Case-insensitive match on name, id or code
					ArrayList<DeptDetail> tempList = new ArrayList<DeptDetail>();
					for (int i = 0; i < tempCunfddList.size(); i++) {
						// Matches are copied into new DeptDetail objects that carry only name and
						// id. Every source entry needs non-null name, id and code for the
						// toLowerCase calls. For example, the search "ab" matches the name
						// "LAB-2", because "lab-2" contains "ab".
						DeptDetail deptDetail = new DeptDetail();
						String name = tempCunfddList.get(i).getName();
						String id = tempCunfddList.get(i).getId();
						String code = tempCunfddList.get(i).getCode();
						if (name.toLowerCase().contains(str.toLowerCase()) || id.toLowerCase().contains(str.toLowerCase()) || code.toLowerCase().contains(str.toLowerCase())) {
							deptDetail.setName(name);
							deptDetail.setId(id);
							tempList.add(deptDetail);
						}
					}
					cunfddList.clear();
					cunfddList.addAll(tempList);
					Collections.sort(cunfddList, comp);
					deptAdapter.notifyDataSetChanged();
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives 1080
		// * 4 / 5 = 864, whereas 4 / 5 alone is 0.
		int width = dm.widthPixels * 4 / 5;
		// The final true makes the popup focusable, so its search and input fields can receive
		// keyboard input.
		myCunfdd = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Gives the popup a background; older PopupWindow versions need one before outside touches
		// or the back key dismiss it.
		myCunfdd.setBackgroundDrawable(new BitmapDrawable());
		myCunfdd.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full window opacity whenever the popup closes, whether by commit or by
				// an outside touch.
				backgroundAlpha(1f);
			}
		});
		etPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the popup centered on the screen; etPlace only serves as the anchor that
				// supplies the window token.
				myCunfdd.showAtLocation(etPlace, Gravity.CENTER, 0, 0);
			}
		});
	}


	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
		// space hides the soft keyboard of the focused field.
		if ( getCurrentFocus() != null &&  getCurrentFocus().getWindowToken() != null )
		{
			InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			m .hideSoftInputFromWindow( getCurrentFocus().getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes without setResult, the same as the unsave button; repeats
		// from a held key go to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Zcpd1UndoDetailActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
