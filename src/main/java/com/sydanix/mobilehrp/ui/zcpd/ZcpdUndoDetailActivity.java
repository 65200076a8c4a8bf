/*
 * Lets the user confirm one asset by hand, editing its storage location and remark, and writes the
 * result into the local ZCPD_INFO table. onCreate reads the asset values and keys from intent
 * extras and opens the database. init then fills the form, wires the buttons and loads every row
 * of ZCPD_DEPTS into tempCunfddList. initCunfddWindow, which must run after init, builds a
 * searchable popup list from those rows. Picking a name and committing copies it into the location
 * field. Save compares both fields with the original values, updates the row and returns result
 * code 1.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.ZcpdDeptAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.ChineseCharComp;
import com.sydanix.mobilehrp.util.DBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 资产详情
 */
public class ZcpdUndoDetailActivity extends BaseActivity
{
	private EditText etName, etSize, etMoney, etDept, etTime, etRemark, etStatus, etPlace, etCode;
	private String name, size, money, dept, time, remark, status, place, code;
	private Button btnSave, btnUnsave;
	private PopupWindow myCunfdd;
	/**
	 * Storage key, bound to dwbh in the update's where clause.
	 */
	private String storageNow;
	private DBHelper db; 
    private SQLiteDatabase database;
    /**
     * Asset number bound to zicbh in the update; it is read separately from code, which is only
     * displayed.
     */
    private String zicbh;
    private ZcpdDeptAdapter zcpdDeptAdapter;
    
    /**
     * Holds "true" or "false" as text and is written to cunfdd_c; both flags are reset on every
     * Save.
     */
    private String cunfddC; // 存放地点是否被修改
	private String remarkC; // 备注是否被修改
	private String deptNow;
	/**
	 * Comparator built with key "name"; every list the popup shows is sorted with it.
	 */
	private ChineseCharComp comp = new ChineseCharComp("name");
	/**
	 * Rows shown by the popup's adapter: always a sorted copy or filtered subset of
	 * tempCunfddList. It is changed in place, so the adapter keeps the same list object.
	 */
	private ArrayList<Map<String, String>> cunfddList;
    /**
     * All ZCPD_DEPTS rows as loaded in init. It is never filtered, so clearing the search restores
     * the full list from it.
     */
    private ArrayList<Map<String, String>> tempCunfddList;
    
    private int cunfddWidth;
    private int cunfddHeight;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcpd_undo_detail);
		setLeftTitle("资产详情");
		name = getIntent().getStringExtra("name");
		size = getIntent().getStringExtra("size");
		money = getIntent().getStringExtra("money");
		dept = getIntent().getStringExtra("dept");
		time = getIntent().getStringExtra("time");
		remark = getIntent().getStringExtra("remark");
		status = getIntent().getStringExtra("status");
		place = getIntent().getStringExtra("place");
		code = getIntent().getStringExtra("code");
		storageNow = getIntent().getStringExtra("storageNow");
		zicbh = getIntent().getStringExtra("zicbh"); 
		deptNow = getIntent().getStringExtra("deptNow"); 
		
		// The database is opened before init, because init queries ZCPD_DEPTS and Save writes
		// ZCPD_INFO through it.
		db = new DBHelper(this.getApplicationContext());
		database = db.getWritableDatabase();
		
		init();
		// Order matters: initCunfddWindow clears cunfddList and copies from tempCunfddList, both
		// created in init. myCunfdd must also exist before etPlace can be clicked.
		initCunfddWindow();
	}
	
	private void init()
	{
		etName = (EditText) findViewById(R.id.et_zcpd_undo_detail_name);
		etSize = (EditText) findViewById(R.id.et_zcpd_undo_detail_size);
		etMoney = (EditText) findViewById(R.id.et_zcpd_undo_detail_money);
		etDept = (EditText) findViewById(R.id.et_zcpd_undo_detail_dept);
		etTime = (EditText) findViewById(R.id.et_zcpd_undo_detail_time);
		etRemark = (EditText) findViewById(R.id.et_zcpd_undo_detail_remark);
		etStatus = (EditText) findViewById(R.id.et_zcpd_undo_detail_status);
		etPlace = (EditText) findViewById(R.id.et_zcpd_undo_detail_place);
		etCode = (EditText) findViewById(R.id.et_zcpd_undo_detail_code);
		btnSave = (Button) findViewById(R.id.btn_zcpd_undo_detail_save);
		btnUnsave = (Button) findViewById(R.id.btn_zcpd_undo_detail_unsave);
		
		etName.setText(name);
		etSize.setText(size);
		etMoney.setText(money);
		etDept.setText(dept);
		etTime.setText(time);
		etRemark.setText(remark);
		etStatus.setText(status);
		etPlace.setText(place);
		etCode.setText(code);
		
		// 保存
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cunfddC = "false";
				remarkC = "false";
				String s_cunfdd_show = String.valueOf(etPlace.getText());
				String s_remark_show = String.valueOf(etRemark.getText());
				// Compares against the values received in the intent. For example, place "Room A"
				// edited to "Room B" sets cunfddC to "true", while an untouched remark keeps
				// remarkC at "false". A null original always counts as changed, since the field
				// text is never null.
				if(!s_cunfdd_show.equals(place)){
					cunfddC = "true";
				}
				if(!s_remark_show.equals(remark)){
					remarkC = "true";
				}
				
				// Marks the matching row as inventoried by manual confirmation and stores the
				// edited location and remark, the current user id and both change flags. The row
				// is matched on name, zicbh, deptNow and storageNow together. If nothing matches,
				// no row changes, yet the screen still finishes with result 1.
				database.execSQL("update ZCPD_INFO set pandstate=?, pandway=?, cunfdd=?,remark=? , pandman=?,cunfdd_c=?,remark_c=? "
								+ "where zicmc=? and zicbh=? and shiybm=? and dwbh=?", new String[] { "已盘点", "手工确认",s_cunfdd_show,s_remark_show,
								LoginMessage.getUserId(), cunfddC,remarkC,name, zicbh,deptNow,storageNow });
				// Result code 1 tells the caller a save happened; Don't Save and Back finish
				// without setting it.
				setResult(1);
				finish();
			}
		});
		
		// 不保存
		btnUnsave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		etPlace.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 存放地点弹出框
				if(myCunfdd.isShowing()){
					myCunfdd.dismiss();
				}
				myCunfdd.showAtLocation((View) findViewById(R.id.ll_zcpd_undo_detail), Gravity.CENTER, 0, 0);
				
				//设置背景半透明
				backgroundAlpha(0.8f);
			}
		});
		
		cunfddList = new ArrayList<Map<String,String>>();
		tempCunfddList = new ArrayList<Map<String,String>>();
		// Loads every row of ZCPD_DEPTS without a department filter, storing names under "name"
		// and ids under "id".
		String sql_cunfdd = "select * from ZCPD_DEPTS";
		Cursor c = database.rawQuery(sql_cunfdd, null);
		while (c.moveToNext())
		{
			String cunfdd_name = c.getString(c.getColumnIndexOrThrow("dept_name"));
			String cunfdd_id = c.getString(c.getColumnIndexOrThrow("dept_id"));
			
			Map<String, String> cunfddMap = new HashMap<String, String>();
			cunfddMap.put("name", cunfdd_name);
			cunfddMap.put("id", cunfdd_id);
			
			tempCunfddList.add(cunfddMap);
		}
		c.close();
	}
    
    private void initCunfddWindow(){
    	cunfddList.clear();
		cunfddList.addAll(tempCunfddList);
		// Sorted once, so the popup opens in comparator order before any search text is typed.
		Collections.sort(cunfddList, comp);
		
		LayoutInflater cunfddInflater = getLayoutInflater();
		final View cunfddWindow = cunfddInflater.inflate(R.layout.zcpd_undo_detail_dept, null);
		final EditText et_zcpd_undo_detail_dept_search = (EditText) cunfddWindow.findViewById(R.id.et_zcpd_undo_detail_dept_search);
		final EditText et_zcpd_undo_detail_dept_input = (EditText) cunfddWindow.findViewById(R.id.et_zcpd_undo_detail_dept_input);
		TextView tv_zcpd_undo_detail_dept_commit = (TextView) cunfddWindow.findViewById(R.id.tv_zcpd_undo_detail_dept_commit);
		ListView lv_zcpd_undo_detail_dept = (ListView) cunfddWindow.findViewById(R.id.lv_zcpd_undo_detail_dept);
		// The adapter holds cunfddList itself, so clearing and refilling that list and then
		// calling notifyDataSetChanged refreshes the popup.
		zcpdDeptAdapter = new ZcpdDeptAdapter(ZcpdUndoDetailActivity.this, cunfddList, true);
		lv_zcpd_undo_detail_dept.setAdapter(zcpdDeptAdapter);
		
		lv_zcpd_undo_detail_dept.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes cunfddList, the currently filtered and sorted list, so the
				// chosen name matches the row on screen.
				String cunfdd_nameshow = String.valueOf(cunfddList.get(position).get("name"));
				et_zcpd_undo_detail_dept_input.setText(cunfdd_nameshow);
			}
		});
		
		tv_zcpd_undo_detail_dept_commit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the commit button copies the chosen or typed name into the location field;
				// closing the popup any other way leaves etPlace unchanged.
				etPlace.setText(String.valueOf(et_zcpd_undo_detail_dept_input.getText()));
					
				myCunfdd.dismiss();
			}
		});
		
		et_zcpd_undo_detail_dept_search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				String mContent = String.valueOf(et_zcpd_undo_detail_dept_search.getText());
				// Empty search text restores all rows. Otherwise the code keeps rows whose name
				// contains the text, ignoring case: "lab" matches both "Lab 2" and "Main LAB".
				// Matches are copied into new maps, then sorted and swapped into cunfddList.
				if(mContent.equals("")){
					cunfddList.clear();
					cunfddList.addAll(tempCunfddList);
					Collections.sort(cunfddList, comp);
					
					zcpdDeptAdapter.notifyDataSetChanged();
				}else{
					ArrayList<Map<String, String>> searchList = new ArrayList<Map<String, String>>();
					
					for (int i = 0; i < tempCunfddList.size(); i++)
					{
						Map<String, String> searchMap = new HashMap<String, String>();
						
						String zcpd_cunfdd_name = String.valueOf(tempCunfddList.get(i).get("name"));
						String zcpd_cunfdd_id = String.valueOf(tempCunfddList.get(i).get("id"));
						
						if (zcpd_cunfdd_name.toLowerCase().contains(mContent.toLowerCase()))
						{
							searchMap.put("name", zcpd_cunfdd_name);
							searchMap.put("id", zcpd_cunfdd_id);
							
							searchList.add(searchMap);
						}
					}
					
					cunfddList.clear();
					cunfddList.addAll(searchList);
					Collections.sort(cunfddList, comp);
					
					zcpdDeptAdapter.notifyDataSetChanged();
				}
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup takes 4/5 of the screen width and 5/9 of its height in pixels. A 1080 by 1920
		// screen gives 864 by 1066 after integer division.
		cunfddWidth = dm.widthPixels * 4 / 5;
		cunfddHeight = dm.heightPixels * 5 / 9;
		// The true argument makes the popup focusable, so its EditTexts can take keyboard input.
		myCunfdd = new PopupWindow(cunfddWindow, cunfddWidth, cunfddHeight, true);
		BitmapDrawable dw = new BitmapDrawable();
		myCunfdd.setBackgroundDrawable(dw);
		// 添加pop窗口关闭事件
		myCunfdd.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// Restores full opacity whenever the popup is dismissed, however it was closed.
				backgroundAlpha(1f);
			}
		});
    }
    
    // 设置添加屏幕的背景透明度
  	public void backgroundAlpha(float bgAlpha)
  	{
  		// Changes the alpha of this activity's whole window, so values below 1 dim the screen
  		// behind the popup.
  		WindowManager.LayoutParams lp = getWindow().getAttributes();
  		lp.alpha = bgAlpha; //0.0-1.0
  		getWindow().setAttributes(lp);
  	}
	
	/**
	 * 点击空白处隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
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
		// The first Back event finishes without saving or setting a result; repeats fall through
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
