/*
 * Shows one counted asset's details, taken from the launching Intent, and lets the user change its
 * storage place and remark before writing those changes to the local ZCPD_INFO table. onCreate
 * reads the extras and opens a writable database. init then fills the fields, wires the buttons
 * and loads every ZCPD_DEPTS row into tempCunfddList. initCunfddWindow must run after init,
 * because it copies that list into cunfddList and builds the popup that the place field opens. In
 * the popup the user searches by case-insensitive substring, and the chosen name goes back into
 * the place field.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
 * @description 资产盘点资产单据
 * 
 */
public class ZcpdDetailActivity extends BaseActivity {

	private DBHelper db;
	private SQLiteDatabase database;
	// 让集合中的数据按照拼音排列
	private ChineseCharComp comp = new ChineseCharComp("name");
	// 查询数据库，用来保存部门结果集，同时作为初始数据存在
	private ArrayList<Map<String, String>> tempCunfddList;
	// 显示部门查询结果
	private ArrayList<Map<String, String>> cunfddList;

	// 自定义弹出窗体
	private PopupWindow myCunfdd;

	// 显示设备信息
	private EditText etName, etSize, etMoney, etDept, etTime, etRemark,
			etStatus, etPlace, etCode;
	// 将上诉数据获取
	private String name, size, money, dept, time, remark, status, place, code;
	/**
	 * With name, these three extras form the key of both updates: dwbh, zicbh and shiybm, with
	 * name matched against zicmc.
	 */
	private String storageNow, zicbh, deptNow;
	// 保存操作
	private Button btnSave, btnUnsave;
	// 记录是否在存放地点和备注上进行了修改
	private String cunfddC, remarkC;
	// 实现自定义适配器
	private ZcpdDeptAdapter zcpdCunfddAdapter;
	// 弹出窗的宽度和高度
	private int cunfddWidth, cunfddHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcpd_detail);
		setLeftTitle("资产详情");
		// 接受上一级传递的数据
		name = getIntent().getStringExtra("name");
		size = getIntent().getStringExtra("size");
		money = getIntent().getStringExtra("money");
		dept = getIntent().getStringExtra("dept");
		time = getIntent().getStringExtra("time");
		remark = getIntent().getStringExtra("remark");
		status = getIntent().getStringExtra("status");
		place = getIntent().getStringExtra("place");
		code = getIntent().getStringExtra("code");
		// 将当前仓库和id传递过来
		storageNow = getIntent().getStringExtra("storageNow");

		zicbh = getIntent().getStringExtra("zicbh");
		deptNow = getIntent().getStringExtra("deptNow");

		// 建立数据库连接
		db = new DBHelper(getApplicationContext());
		// A writable handle is needed because the save handler runs UPDATE statements on this same
		// connection.
		database = db.getWritableDatabase();
		// 初始化数据
		init();
		// Must follow init: it reads tempCunfddList, which init fills. It also creates myCunfdd,
		// which the place field's click listener dereferences.
		initCunfddWindow();
	}

	private void init() {
		// 获取数据实例
		etName = (EditText) findViewById(R.id.et_zcpd_detail_name);
		etSize = (EditText) findViewById(R.id.et_zcpd_detail_size);
		etMoney = (EditText) findViewById(R.id.et_zcpd_detail_money);
		etDept = (EditText) findViewById(R.id.et_zcpd_detail_dept);
		etTime = (EditText) findViewById(R.id.et_zcpd_detail_time);
		etRemark = (EditText) findViewById(R.id.et_zcpd_detail_remark);
		etStatus = (EditText) findViewById(R.id.et_zcpd_detail_status);
		etPlace = (EditText) findViewById(R.id.et_zcpd_detail_place);
		etCode = (EditText) findViewById(R.id.et_zcpd_detail_code);
		btnSave = (Button) findViewById(R.id.btn_zcpd_detail_save);
		btnUnsave = (Button) findViewById(R.id.btn_zcpd_detail_unsave);

		// 填写数据
		etName.setText(name);
		etSize.setText(size);
		etMoney.setText(money);
		etDept.setText(dept);
		etTime.setText(time);
		etRemark.setText(remark);
		etStatus.setText(status);
		etPlace.setText(place);
		etCode.setText(code);

		// 添加点击监听事件
		btnSave.setOnClickListener(new OnClickListener() {

			// Each of the two edited fields is compared with the value it was opened with, and
			// only a changed field is written. If the extra was null, equals(null) is false, so
			// any text counts as changed.
			@Override
			public void onClick(View v) {
				// 首先现将这两个数据值设为false
				cunfddC = "false";
				remarkC = "false";
				// 获取现在两种方式的数据
				String etPlaceData = String.valueOf(etPlace.getText());
				String etRemarkData = String.valueOf(etRemark.getText());
				// 如果这两个数据与原来的数据不满足则表示已经修改
				// 表示存在地点已经修改
				if (!etPlaceData.equals(place)) {
					cunfddC = "true";
				}
				// 表示备注文本框已经修改
				if (!etRemarkData.equals(remark)) {
					remarkC = "true";
				}
				// 判断有没有在存放地点上进行更改
				if (cunfddC.equals("true")) {
					// Marks the row with the fixed counted-state and manual-way strings, stores
					// the new place and the current user, and writes the string "true" into
					// cunfdd_c.
					database.execSQL(
							"update ZCPD_INFO set pandstate=?, pandway=?, cunfdd=?, pandman=?,cunfdd_c=? "
									+ "where zicmc=? and zicbh=? and shiybm=? and dwbh=?",
							new String[] { "已盘点", "手工确认", etPlaceData,
									LoginMessage.getUserId(), cunfddC,
									name,zicbh,deptNow,storageNow });
				}
				// 判断有没有在备注文本框进行数据修改
				if (remarkC.equals("true")) {
					// A separate statement from the place update. When both fields changed, both
					// run, and each sets pandstate, pandway and pandman again.
					database.execSQL(
							"update ZCPD_INFO set pandstate=?, pandway=?,remark=? , pandman=?,remark_c=? "
									+ "where zicmc=? and zicbh=? and shiybm=? and dwbh=?",
							new String[] { "已盘点", "手工确认", etRemarkData,
									LoginMessage.getUserId(), remarkC, name,zicbh,deptNow,storageNow });
				}
				// 返回值
				setResult(3);
				// 返回上一级
				finish();
			}
		});

		// 点击取消，不进行其他操作，只是返回上一级
		btnUnsave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is written and no result is set, so edits made on screen are dropped.
				finish();
			}
		});

		// 给存放地点加上动作监听事件，如果用户点击，则自定义窗体跳出
		etPlace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes an open popup before showing it again, centred over the layout root.
				if (myCunfdd.isShowing()) {
					myCunfdd.dismiss();
				}
				myCunfdd.showAtLocation((View) findViewById(R.id.ll_zcpd_detail),
						Gravity.CENTER, 0, 0);
				// Dims the activity to 0.8 while the popup is open. The dismiss listener restores
				// 1.
				backgroundAlpha(0.8f);
			}
		});

		cunfddList = new ArrayList<Map<String, String>>();
		tempCunfddList = new ArrayList<Map<String, String>>();
		// 获取存放地点
		Cursor cursor = database.rawQuery("select * from ZCPD_DEPTS", null);
		// 定义两个变量，用来存储查询数据
		String deptName, deptId;
		// 循环获取到所有数据
		while (cursor.moveToNext()) {
			deptName = cursor.getString(cursor.getColumnIndexOrThrow("dept_name"));
			deptId = cursor.getString(cursor.getColumnIndexOrThrow("dept_id"));
			// 定义散列集合对象，用来与ListView绑定数据
			Map<String, String> deptMap = new HashMap<String, String>();

			deptMap.put("name", deptName);
			deptMap.put("id", deptId);
			// 将数据添加到结果集中
			tempCunfddList.add(deptMap);
		}
		// 关掉指针
		cursor.close();
	}

	// 实现存放地点的初始化
	private void initCunfddWindow() {
		// 开始部门集合数据
		cunfddList.clear();
		// cunfddList is cleared and refilled in place rather than replaced, because the adapter
		// keeps this exact reference. notifyDataSetChanged then shows the new contents.
		cunfddList.addAll(tempCunfddList);
		// 设置集合为升序排序
		Collections.sort(cunfddList, comp);

		// 设置自定义弹出窗体
		View npwWindow = getLayoutInflater().inflate(R.layout.zcpd_cunfdd,
				null);
		final EditText etCunfddSearch = (EditText) npwWindow
				.findViewById(R.id.et_zcpd_cunfdd_search);
		final EditText etCunfddInput = (EditText) npwWindow
				.findViewById(R.id.et_zcpd_cunfdd_input);
		final TextView tvCunfddCommit = (TextView) npwWindow
				.findViewById(R.id.tv_zcpd_cunfdd_commit);
		ListView lvCunfdd = (ListView) npwWindow
				.findViewById(R.id.lv_zcpd_cunfdd);
		// 设置适配器
		zcpdCunfddAdapter = new ZcpdDeptAdapter(this, cunfddList, true);
		lvCunfdd.setAdapter(zcpdCunfddAdapter);

		lvCunfdd.setOnItemClickListener(new OnItemClickListener() {

			// position indexes the current filtered and sorted cunfddList, so it matches the row
			// the user tapped. Tapping only fills the input box; the place field changes on
			// commit.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取选中项的内容
				String name = String.valueOf(cunfddList.get(position).get(
						"name"));
				// 更新输入框中名称
				etCunfddInput.setText(name);
			}
		});

		// 点击确定
		tvCunfddCommit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 将其输入框内容写入到存放地点框中
				etPlace.setText(String.valueOf(etCunfddInput.getText()));
				myCunfdd.dismiss();
			}
		});

		// 给第一个搜索编辑框加上文本改变监听事件
		etCunfddSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 获取搜索框中的内容
				String content = String.valueOf(etCunfddSearch.getText());
				// 判断这个内容是否为空
				if (content.equals("")) {
					cunfddList.clear();
					cunfddList.addAll(tempCunfddList);
					Collections.sort(cunfddList, comp);
					zcpdCunfddAdapter.notifyDataSetChanged();
				} else {
					// 实现模糊查找
					ArrayList<Map<String, String>> vagueList = new ArrayList<Map<String, String>>();
					// Filters the full tempCunfddList, not the shown list, so shortening the query
					// widens the results again. Both sides are lower-cased, so "lab" matches "Lab
					// A".
					for (int i = 0; i < tempCunfddList.size(); i++) {
						Map<String, String> cunfddMap = new HashMap<String, String>();
						// 获取部门代码和名称
						String deptName = String.valueOf(tempCunfddList.get(i)
								.get("name"));
						String deptId = String.valueOf(tempCunfddList.get(i)
								.get("id"));
						// 实现模糊查找
						if (deptName.toLowerCase().contains(
								content.toLowerCase())) {
							// 将数据放到Map中
							cunfddMap.put("name", deptName);
							cunfddMap.put("id", deptId);
							// 放到集合中
							vagueList.add(cunfddMap);
						}
					}
					cunfddList.clear();
					// 将查询数据加入到结果集当中
					cunfddList.addAll(vagueList);
					// Matches are re-sorted after filtering so the popup keeps its ordering.
					Collections.sort(cunfddList, comp);
					zcpdCunfddAdapter.notifyDataSetChanged();
				}
			}
		});

		// 获取屏幕分辨率
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 进行自定义窗体的属性设定
		cunfddWidth = metrics.widthPixels * 4 / 5;
		cunfddHeight = 5 * metrics.heightPixels / 9;
		// The last argument makes the popup focusable, which lets its two EditTexts take keyboard
		// input.
		myCunfdd = new PopupWindow(npwWindow, cunfddWidth, cunfddHeight, true);
		myCunfdd.setBackgroundDrawable(new BitmapDrawable());
		// 设置透明度
		myCunfdd.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// 自定义窗体关闭后恢复为不透明
				backgroundAlpha(1f);
			}
		});
	}

	// 实现透明度的设置
	public void backgroundAlpha(float f) {
		// Changes the alpha of the whole activity window, not just one view; 1f is fully opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = f;
		getWindow().setAttributes(lp);
	}

	// 在屏幕范围内触屏，隐藏输入法
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 首先判断当前是否有获得焦点的控件
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			// 关闭键盘的操作
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
	// 捕捉手机的back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键时直接关闭当前页面
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
