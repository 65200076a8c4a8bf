/*
 * Lets the user pick a department and optional name, value and stock-check status, then opens the
 * result screen with those choices and an SQL condition fragment built from them. Department rows
 * come from the local ZCPD_DEPTS table: init loads a plain list, and tapping the department field
 * reloads it on a worker thread with per-department check progress from ZCPD_INFO. The worker
 * hands off to the Handler, which refreshes the popup list and shows it. The popup's search box
 * filters the same shared source list that the worker fills.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.ZcpdDeptAdapter;
import com.sydanix.mobilehrp.util.ChineseCharComp;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.widget.MyLoginDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ZcpdSearchActivity extends BaseActivity{
	private EditText et_zcpd_search_dept,//部门
	et_zcpd_search_name,//名称
	et_zcpd_search_money,//价值
	et_zcpd_search_status;//盘点状态
	/**
	 * Helper and the database it opens in init; both are closed in onDestroy, database first.
	 */
	private DBHelper db;
	private SQLiteDatabase database;
	private Button btn_zcpd_search_search;
	private LoadingDialog loadingDialog;
	private int width,height;
	/**
	 * Fixed query for the department table; the other strings hold the form values, the selected
	 * department and the extras copied from the launching intent.
	 */
	private String sql_search_dept = "select * from ZCPD_DEPTS",
				   name = "",
				   money = "",
				   status = "",
				   deptId = "",
				   deptName = "",
				   sql_search_condition,
				   hideTv,
				   storageNow,
				   shiystate;
	private ZcpdDeptAdapter zcpdDeptAdapter;
	/**
	 * tempDeptList is the full source list, filled by init and the worker; deptList is the sorted
	 * or filtered copy the adapter is built over, so it is only changed in place and then the
	 * adapter is notified.
	 */
	private ArrayList<Map<String, String>> deptList,
										   tempDeptList;
	private PopupWindow myDept;
	/**
	 * Set just before the worker starts and cleared once the popup is shown; the worker does
	 * nothing while it is false.
	 */
	private Boolean showingDept = false;
	/**
	 * Orders department maps by their "name" entry.
	 */
	private ChineseCharComp comp = new ChineseCharComp("name");
	private DisplayMetrics dm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcpd_search);
		setLeftTitle("条件查询");
		
        dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
		hideTv = getIntent().getStringExtra("hideTv");
		storageNow = getIntent().getStringExtra("storageNow");
		shiystate = getIntent().getStringExtra("shiystate");
		
		// init must run first: initDeptWindow copies tempDeptList into deptList, and both lists
		// are created in init.
		init();
		initDeptWindow();
	}
	
	private void init(){
		db = new DBHelper(getApplicationContext());
		database = db.getWritableDatabase();
		loadingDialog = new LoadingDialog(this);
		btn_zcpd_search_search = (Button) findViewById(R.id.btn_zcpd_search_search);
		et_zcpd_search_dept = (EditText) findViewById(R.id.et_zcpd_search_dept);
		et_zcpd_search_name = (EditText) findViewById(R.id.et_zcpd_search_name);
		et_zcpd_search_money = (EditText) findViewById(R.id.et_zcpd_search_money);
		et_zcpd_search_status = (EditText) findViewById(R.id.et_zcpd_search_status);
		
		// Clearing the source list first keeps the worker's reload from appending to the rows init
		// loaded.
		et_zcpd_search_dept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempDeptList.clear();
				loadingDialog.show();
				showingDept = true;
				new Thread(showDept).start();
			}
		});
		
		et_zcpd_search_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statusDialog(et_zcpd_search_status);
			}
		});
		
		btn_zcpd_search_search.setOnClickListener(new View.OnClickListener() {//执行查询
			@Override
			public void onClick(View v) {
				// String.valueOf turns each field's text into a string; an empty field yields ""
				// and adds no clause.
				name = String.valueOf(et_zcpd_search_name.getText());
				money = String.valueOf(et_zcpd_search_money.getText());
				status = String.valueOf(et_zcpd_search_status.getText());
				sql_search_condition = "";
				
				// A department is required; with none chosen nothing is built and the result
				// screen is not opened.
				if(deptId.equals("")){
					Toast.makeText(ZcpdSearchActivity.this, "请先选择科室", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// 单引号转义，避免输入破坏SQL语句
				if(!name.equals("")){
					// Each non-empty field appends " and column='value'" with quotes doubled, so
					// typing O'Neil produces zicmc='O''Neil'. Matches are exact, not partial.
					sql_search_condition += " and zicmc=" +"'"+ name.replace("'", "''") +"'";
				}
				if(!money.equals("")){
					sql_search_condition += " and zicjz=" +"'"+ money.replace("'", "''") +"'";
				}
				if(!status.equals("")){
					sql_search_condition += " and pandstate=" +"'"+ status.replace("'", "''") +"'";
				}
				
				Intent intent = new Intent();
				intent.setClass(ZcpdSearchActivity.this, ZcpdSearchResultActivity.class);
				intent.putExtra("sql_search_condition", sql_search_condition);
				intent.putExtra("deptId", deptId);
				intent.putExtra("deptName", deptName);
				intent.putExtra("hideTv", hideTv);
				intent.putExtra("storageNow", storageNow);
				startActivity(intent);
			}
		});
		
		// Startup load keeps only name and id; the "state" entry is added only by the worker
		// reload.
		deptList = new ArrayList<Map<String,String>>();
		tempDeptList = new ArrayList<Map<String,String>>();
		Cursor cursor = database.rawQuery(sql_search_dept, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndexOrThrow("dept_name"));
			String id = cursor.getString(cursor.getColumnIndexOrThrow("dept_id"));
			Map<String, String> unitMap = new HashMap<String, String>();
			unitMap.put("name", name);
			unitMap.put("id", id);
			
			tempDeptList.add(unitMap);
		}
		cursor.close();
	}
	
	private Runnable showDept = new Runnable() {
		@Override
		public void run() {
			if(showingDept){
				// Runs off the UI thread; one ZCPD_INFO query per department, filtered by
				// department id plus the storageNow and shiystate extras.
				Cursor cursor = database.rawQuery(sql_search_dept, null);
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndexOrThrow("dept_name"));
					String id = cursor.getString(cursor.getColumnIndexOrThrow("dept_id"));
					int done = 0,all;
					Cursor cursor_done =  database.rawQuery("select * from ZCPD_INFO where shiybm=? and dwbh=? and shiystate=?", new String[]{id,storageNow,shiystate});
					while (cursor_done.moveToNext()) {
						String pandstate = cursor_done.getString(cursor_done.getColumnIndexOrThrow("pandstate"));
						if(pandstate.equals("已盘点")){
							done++;
						}
					}
					all = cursor_done.getCount();
					cursor_done.close();
					
					Map<String, String> unitMap = new HashMap<String, String>();
					unitMap.put("name", name);
					unitMap.put("id", id);
					// done never exceeds all, so one branch always applies. No matching rows gives
					// 0 done and "未盘点"; three rows with two checked gives "盘点中"; three of three
					// gives "已盘点".
					if(done == 0){
						unitMap.put("state", "未盘点");
					}else if(done > 0 && done < all){
						unitMap.put("state", "盘点中");
					}else if(done == all){
						unitMap.put("state", "已盘点");
					}
					tempDeptList.add(unitMap);
				}
				cursor.close();
				
				Message message = new Message();
				Bundle bundle = new Bundle();
		    	bundle.putString("message", "成功");
		    	bundle.putString("result", "showDept");
		    	message.setData(bundle);
		    	// The result goes through the Handler so the list and popup are touched only on
		    	// the UI thread.
		    	handler.sendMessageDelayed(message, 200);
			}
		}
	};
	
	/**
	 * Built with the no-argument constructor while the activity is being created on the main
	 * thread, so messages are handled there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			String message = bundle.getString("message");
			// The loading dialog shown by the department click is closed whatever the message
			// says.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			if(result.equals("showDept") && message.equals("成功")){
				ChineseCharComp comp = new ChineseCharComp("name");
				
				deptList.clear();
				deptList.addAll(tempDeptList);
				Collections.sort(deptList, comp);
				zcpdDeptAdapter.notifyDataSetChanged();
				
				// Dismissing an already open popup before showing it again avoids a second show
				// call on a visible window.
				if (myDept.isShowing()) {
					myDept.dismiss();
				}
				myDept.showAtLocation((View) findViewById(R.id.ll_zcpd_search), Gravity.CENTER, 0, 0);
				// 设置背景颜色变暗
				backgroundAlpha(0.8f);
				
				showingDept = false;
			}
		}
	};
	
	private void initDeptWindow(){
		//科室列表数据
		deptList.clear();
		deptList.addAll(tempDeptList);
		Collections.sort(deptList, comp);
		
		//pop界面初始化
		View view = getLayoutInflater().inflate(R.layout.zcpd_search_dept, null);
		final EditText et_zcpd_search_dept_search = (EditText) view.findViewById(R.id.et_zcpd_search_dept_search);
		ListView lv_zcpd_search_dept = (ListView) view.findViewById(R.id.lv_zcpd_search_dept);
		zcpdDeptAdapter = new ZcpdDeptAdapter(this, deptList, true);
		
		//设置listview的adapter
		lv_zcpd_search_dept.setAdapter(zcpdDeptAdapter);
		lv_zcpd_search_dept.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes deptList, the sorted and possibly filtered list the adapter is
				// showing, not tempDeptList.
				deptId = String.valueOf(deptList.get(position).get("id"));
				deptName = String.valueOf(deptList.get(position).get("name"));
				et_zcpd_search_dept.setText(deptName);
				myDept.dismiss();
			}
		});
		
		//部门搜索输入框自动联想选择
		et_zcpd_search_dept_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty box restores the full source list; otherwise names are matched
				// case-insensitively by substring, so "lab" matches "Lab A".
				String temp = String.valueOf(et_zcpd_search_dept_search.getText());
				if(temp.equals("")){
					deptList.clear();
					deptList.addAll(tempDeptList);
					Collections.sort(deptList, comp);
					zcpdDeptAdapter.notifyDataSetChanged();
				}else{
					ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
					for (int index = 0; index < tempDeptList.size(); index++) {
						// Filtered maps carry only name and id, so any "state" from the worker
						// reload is absent from filtered rows.
						Map<String, String> map = new HashMap<String, String>();
						String name = String.valueOf(tempDeptList.get(index).get("name"));
						String id = String.valueOf(tempDeptList.get(index).get("id"));
						
						if(name.toLowerCase().contains(temp.toLowerCase())){
							map.put("name", name);
							map.put("id", id);
							list.add(map);
						}
					}
					
					deptList.clear();
					deptList.addAll(list);
					Collections.sort(deptList, comp);
					zcpdDeptAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Popup is three fifths of screen width and four ninths of height in integer pixels; on a
		// 1080 by 1920 screen that is 648 by 853.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels * 3/5;
		height = dm.heightPixels * 4/9;
		
		// The true argument makes the popup focusable so its search box can take typed input.
		myDept = new PopupWindow(view, width, height, true);
		myDept.setBackgroundDrawable(new BitmapDrawable());
		myDept.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	
	/**
	 * Lets the user pick one of two fixed status words, which the search then compares exactly
	 * against pandstate.
	 */
	private void statusDialog(final EditText et){
		View myLayout = getLayoutInflater().inflate(R.layout.dialog_zcpd_search_status, null);
		TextView tv_zcpd_search_status_done = (TextView) myLayout.findViewById(R.id.tv_zcpd_search_status_done),
				 tv_zcpd_search_status_undo = (TextView) myLayout.findViewById(R.id.tv_zcpd_search_status_undo);
		
		final MyLoginDialog mDialog = new MyLoginDialog(ZcpdSearchActivity.this, myLayout, R.style.login_dialog);
		mDialog.setCancelable(true);
		mDialog.show();
		
		tv_zcpd_search_status_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setText("已盘点");
				mDialog.dismiss();
			}
		});
		tv_zcpd_search_status_undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setText("未盘点");
				mDialog.dismiss();
			}
		});
	}
	
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Sets the whole activity window's opacity: 0.8 while the popup is open, 1 after it
		// closes.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	@Override
	protected void onDestroy() {
		if (database != null) {
			database.close();
		}
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity hide the soft keyboard for the focused view before
		// normal handling.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event finishes the activity; repeats from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	} 
}
