/*
 * Lists assets from the local ZCPD_INFO table that are still 未盘点 for one department (shiybm),
 * storage unit (dwbh) and usage state, all taken from the launching Intent, and lets the user mark
 * them counted. onCreate must call init, count and then the three popup builders in that order.
 * count needs the database and list view from init, and the search and storage-place popups need
 * the screen metrics and ZCPD_DEPTS rows that init loads. count fills tempUndoList with the full
 * result and undoList with the adapter's visible copy, and both search watchers rebuild undoList
 * from tempUndoList. A tap confirms a row through a dialog and reloads; a long press opens
 * ZcpdUndoDetailActivity, whose result code 1 triggers a reload; back navigation returns result
 * code 2.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.ZcpdDeptAdapter;
import com.sydanix.mobilehrp.adapter.ZcpdUndoAdapter;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.ChineseCharComp;
import com.sydanix.mobilehrp.util.DBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 未盘点资产list
 * 
 */
public class ZcpdUndoActivity extends BaseActivity {

	/**
	 * Helper opened in init; its writable database is kept in the database field and used by every
	 * query and update here.
	 */
	private DBHelper db;
	private SQLiteDatabase database;
	/**
	 * Rows currently shown. The adapter is built on this list, so the filters clear and refill it
	 * in place instead of replacing it.
	 */
	private ArrayList<Map<String, String>> undoList;
	/**
	 * Full result of the last count() query. Both search filters read from here, so clearing the
	 * search restores every row.
	 */
	private ArrayList<Map<String, String>> tempUndoList;
	/**
	 * Storage-place choices shown in the picker popup, filtered and sorted from tempCunfddList.
	 */
	private ArrayList<Map<String, String>> cunfddList;
	/**
	 * Every ZCPD_DEPTS row as a map with keys name and id, loaded once in init.
	 */
	private ArrayList<Map<String, String>> tempCunfddList;
	private ListView lv_zcpd_undo;
	private TextView tv_zcpd_undo_bh;
	private TextView tv_zcpd_undo_detail_code;
	private TextView tv_zcpd_undo_detail_status;
	private TextView tv_zcpd_undo_detail_name;
	private TextView tv_zcpd_undo_detail_size;
	private TextView tv_zcpd_undo_detail_dept;
	private TextView tv_zcpd_undo_detail_money;
	private TextView tv_zcpd_undo_detail_time;
	private TextView tv_zcpd_undo_detail_save;
	private TextView tv_zcpd_undo_detail_unsave;
	private EditText et_zcpd_undo_detail_place;
	private EditText et_zcpd_undo_detail_remark;
	private PopupWindow myDetail;
	private PopupWindow mySearch;
	private PopupWindow myCunfdd;
	private ZcpdUndoAdapter zcpdUndoAdapter;
	private ZcpdDeptAdapter zcpdDeptAdapter;
	/**
	 * Department key from the Intent, matched against the shiybm column in every query and update.
	 */
	private String deptNow;
	/**
	 * Department display name. It is also written as the storage place when an asset is confirmed
	 * from the dialog.
	 */
	private String deptName;
	/**
	 * Storage unit key from the Intent, matched against the dwbh column.
	 */
	private String storageNow;
	/**
	 * Chooses the code column. The header reads 资产编号 only for "shbcode", while the filters search
	 * shebeibh only for "code" and zicbh otherwise.
	 */
	private String hideTv;
	private DisplayMetrics dm;
	/**
	 * Detail popup width, 14/15 of the screen width; e.g. 1080 px gives 1008 px.
	 */
	private int width;
	private int titleWidth;
	/**
	 * Search popup width: the screen width minus a 16dp margin on each side.
	 */
	private int searchWidth;
	private int cunfddWidth; // Popupwindow宽度
	private int cunfddHeight; // Popupwindow高度
	/**
	 * Usage-state code from the Intent. It also filters the query in count(), so only assets in
	 * that state are listed.
	 */
	private String shiystate;

	/**
	 * Orders storage-place maps by their "name" entry; applied each time cunfddList is rebuilt.
	 */
	private ChineseCharComp comp = new ChineseCharComp("name");
	/**
	 * These four fields hold the last long-pressed row. The detail save compares the edited text
	 * against cunfdd and remark, and uses zicmc and zicbh in its WHERE clause.
	 */
	private String zicbh; // 资产编号
	private String cunfdd; // 存放地
	private String remark; // 备注
	private String zicmc; // 资产名称
	/**
	 * Stored as the strings "true" or "false" in the cunfdd_c and remark_c columns, and reset on
	 * each save.
	 */
	private String cunfddC; // 存放地是否修改
	private String remarkC; // 备注是否修改

	/**
	 * Reads the filter values from the Intent before building the screen. The subtitle is set only
	 * for the three listed usage codes; any other code leaves it unchanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcpd_undo);

		setLeftTitle("未盘点");
		deptNow = getIntent().getStringExtra("deptNow");
		deptName = getIntent().getStringExtra("deptName");
		storageNow = getIntent().getStringExtra("storageNow");
		hideTv = getIntent().getStringExtra("hideTv");
		shiystate = getIntent().getStringExtra("shiystate");
		if (shiystate.equals("0201")) {
			setSubtitle("0201 在用");
		} else if (shiystate.equals("04")) {
			setSubtitle("04 报废");
		} else if (shiystate.equals("05")) {
			setSubtitle("05 减少");
		}

		// Order matters here. count() needs the database and list view set in init(), initSearch()
		// reads the dm field that init() fills, and initCunfddWindow() needs the ZCPD_DEPTS rows
		// that init() loads.
		init();
		count();
		initDetailWindow();
		initSearch();
		initCunfddWindow();
	}

	/**
	 * Binds views and listeners, opens the database and loads all storage-place choices. Querying
	 * the assets themselves is left to count().
	 */
	private void init() {

		// Screen metrics are kept in the dm field, where initSearch later reads the width.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		db = new DBHelper(getApplicationContext());
		database = db.getWritableDatabase();

		lv_zcpd_undo = (ListView) findViewById(R.id.lv_zcpd_undo);
		tv_zcpd_undo_bh = (TextView) findViewById(R.id.tv_zcpd_undo_bh);
		if ("shbcode".equals(hideTv)) {
			tv_zcpd_undo_bh.setText("资产编号");
		} else {
			tv_zcpd_undo_bh.setText("设备编号");
		}

		// Result code 2 tells the caller the user left this list; the hardware back key in
		// onKeyDown does the same.
		setOnBackClickListener(new OnBackClickListener() {

			@Override
			public void onClick(View v) {
				setResult(2);
				finish();
			}
		});

		lv_zcpd_undo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes undoList, which is the adapter's list, so a tap on a filtered
				// list still reaches the tapped row.
				checkDialog(position);
			}
		});

		lv_zcpd_undo.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Captures the row's original values so a later save can tell whether storage
				// place or remark changed, and can find the row again.
				cunfdd = String.valueOf(undoList.get(position).get("cunfdd")); // 存放地
				remark = String.valueOf(undoList.get(position).get("remark")); // 备注
				zicmc = String
						.valueOf(undoList.get(position).get("zicmc"));
				zicbh = String.valueOf(undoList.get(position)
						.get("zicbh"));

				Intent intent = new Intent();
				intent.setClass(ZcpdUndoActivity.this,
						ZcpdUndoDetailActivity.class);
				intent.putExtra("name",
						String.valueOf(undoList.get(position).get("zicmc")));
				intent.putExtra("size",
						String.valueOf(undoList.get(position).get("zicgg")));
				intent.putExtra("money",
						String.valueOf(undoList.get(position).get("zicjz")));
				intent.putExtra("dept", deptName);
				intent.putExtra("deptNow", deptNow);
				intent.putExtra("time", String.valueOf(undoList.get(position)
						.get("gouzdate")));
				intent.putExtra("remark", String.valueOf(undoList.get(position)
						.get("remark")));
				intent.putExtra("status", String.valueOf(undoList.get(position)
						.get("pandstate")));
				intent.putExtra("place", String.valueOf(undoList.get(position)
						.get("cunfdd")));
				// The code extra follows the same hideTv choice as the list header: zicbh for
				// "shbcode", shebeibh otherwise. zicbh is still sent separately to identify the
				// row.
				if ("shbcode".equals(hideTv)) {
					intent.putExtra(
							"code",
							String.valueOf(undoList.get(position).get("zicbh")));
				} else {
					intent.putExtra("code", String.valueOf(undoList
							.get(position).get("shebeibh")));
				}
				intent.putExtra("storageNow", storageNow);
				intent.putExtra("zicbh", String.valueOf(undoList.get(position)
						.get("zicbh")));
				// Request code 0; onActivityResult reloads the list only when the detail screen
				// answers with result code 1.
				startActivityForResult(intent, 0);
				return true;
			}
		});

		// Filter wired to the search field supplied by BaseActivity. It matches the same way as
		// the popup search in initSearch.
		addSearchTextChangeListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String search = String.valueOf(getEtSearch().getText());
				// Empty text restores every row from tempUndoList.
				if (search.equals("")) {
					undoList.clear();
					undoList.addAll(tempUndoList);
					zcpdUndoAdapter.notifyDataSetChanged();
				} else {
					ArrayList<Map<String, String>> temp = new ArrayList<Map<String, String>>();
					for (int i = 0; i < tempUndoList.size(); i++) {
						String name = String.valueOf(tempUndoList.get(i).get(
								"zicmc"));
						String code = "";
						// The searched code depends on hideTv: shebeibh only for "code", otherwise
						// zicbh. This test uses a different value from the "shbcode" test used for
						// the header.
						if ("code".equals(hideTv)) {
							code = String.valueOf(tempUndoList.get(i).get(
									"shebeibh"));
						} else {
							code = String.valueOf(tempUndoList.get(i).get(
									"zicbh"));
						}

						// Case-insensitive substring match on name or code; e.g. typing "pc" keeps
						// a row named "Laptop PC". Each match is copied into a new map, and
						// String.valueOf turns a missing value into the text "null".
						if (name.toLowerCase()
								.contains(search.toLowerCase())
								|| code.toLowerCase().contains(
										search.toLowerCase())) {

							String shiystate_name = String
									.valueOf(tempUndoList.get(i).get(
											"shiystate_name"));
							String shebeibh = String
									.valueOf(tempUndoList.get(i).get(
											"shebeibh"));
							String zicmc = String.valueOf(tempUndoList.get(
									i).get("zicmc"));
							String card_guid = String.valueOf(tempUndoList
									.get(i).get("card_guid"));
							String shiystate = String.valueOf(tempUndoList
									.get(i).get("shiystate"));
							String zicjz = String.valueOf(tempUndoList.get(i)
									.get("zicjz"));
							String gouzdate = String.valueOf(tempUndoList.get(
									i).get("gouzdate"));
							String zicbh = String.valueOf(tempUndoList.get(i)
									.get("zicbh"));
							String dwbh = String.valueOf(tempUndoList.get(i)
									.get("dwbh"));
							String shiybm = String.valueOf(tempUndoList.get(i)
									.get("shiybm"));
							String zicgg = String.valueOf(tempUndoList.get(i)
									.get("zicgg"));
							String cunfdd = String.valueOf(tempUndoList.get(i)
									.get("cunfdd"));
							String hbdwbh = String.valueOf(tempUndoList.get(i)
									.get("hbdwbh"));
							String pandstate = String.valueOf(tempUndoList
									.get(i).get("pandstate"));
							String pandway = String.valueOf(tempUndoList.get(i)
									.get("pandway"));
							String isunusual = String.valueOf(tempUndoList
									.get(i).get("isunusual"));
							String pandman = String.valueOf(tempUndoList.get(i)
									.get("pandman"));
							String remark = String.valueOf(tempUndoList.get(i)
									.get("remark"));
							String cunfddC = String.valueOf(tempUndoList.get(i)
									.get("cunfddC"));
							String remarkC = String.valueOf(tempUndoList.get(i)
									.get("remarkC"));

							Map<String, String> map = new HashMap<String, String>();
							map.put("shiystate_name", shiystate_name);
							map.put("shebeibh", shebeibh);
							map.put("zicmc", zicmc);
							map.put("card_guid", card_guid);
							map.put("shiystate", shiystate);
							map.put("zicjz", zicjz);
							map.put("gouzdate", gouzdate);
							map.put("zicbh", zicbh);
							map.put("dwbh", dwbh);
							map.put("shiybm", shiybm);
							map.put("zicgg", zicgg);
							map.put("cunfdd", cunfdd);
							map.put("hbdwbh", hbdwbh);
							map.put("pandstate", pandstate);
							map.put("pandway", pandway);
							map.put("isunusual", isunusual);
							map.put("pandman", pandman);
							map.put("remark", remark);
							map.put("cunfddC", cunfddC);
							map.put("remarkC", remarkC);

							temp.add(map);
						}
					}
					// Refilled in place so the adapter, which holds undoList, sees the change.
					undoList.clear();
					undoList.addAll(temp);
					zcpdUndoAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		cunfddList = new ArrayList<Map<String, String>>();
		tempCunfddList = new ArrayList<Map<String, String>>();

		// All storage places are read once here; the picker only filters this copy afterwards.
		Cursor cursor = database.rawQuery("select * from ZCPD_DEPTS", null);
		while (cursor.moveToNext()) {
			String deptName = cursor.getString(cursor
					.getColumnIndexOrThrow("dept_name"));
			String deptId = cursor.getString(cursor
					.getColumnIndexOrThrow("dept_id"));

			Map<String, String> map = new HashMap<String, String>();
			map.put("name", deptName);
			map.put("id", deptId);
			tempCunfddList.add(map);
		}
		cursor.close();
	}

	/**
	 * Builds the popup for editing one asset's storage place and remark. Its save writes straight
	 * to ZCPD_INFO using the row values captured by the last long press.
	 */
	private void initDetailWindow() {
		View view = getLayoutInflater()
				.inflate(R.layout.zcpd_undo_detail, null);

		tv_zcpd_undo_detail_code = (TextView) view
				.findViewById(R.id.tv_zcpd_undo_detail_code);
		tv_zcpd_undo_detail_status = (TextView) view
				.findViewById(R.id.tv_zcpd_undo_detail_status);
		tv_zcpd_undo_detail_name = (TextView) view
				.findViewById(R.id.tv_zcpd_undo_detail_name);
		tv_zcpd_undo_detail_size = (TextView) view
				.findViewById(R.id.tv_zcpd_undo_detail_size);
		tv_zcpd_undo_detail_dept = (TextView) view
				.findViewById(R.id.tv_zcpd_undo_detail_dept);
		tv_zcpd_undo_detail_money = (TextView) view
				.findViewById(R.id.tv_zcpd_undo_detail_money);
		tv_zcpd_undo_detail_time = (TextView) view
				.findViewById(R.id.tv_zcpd_undo_detail_time);
		tv_zcpd_undo_detail_save = (TextView) view
				.findViewById(R.id.tv_zcpd_undo_detail_save);
		tv_zcpd_undo_detail_unsave = (TextView) view
				.findViewById(R.id.tv_zcpd_undo_detail_unsave);
		et_zcpd_undo_detail_place = (EditText) view
				.findViewById(R.id.et_zcpd_undo_detail_place);
		et_zcpd_undo_detail_remark = (EditText) view
				.findViewById(R.id.et_zcpd_undo_detail_remark);

		// Opens the storage-place picker. myCunfdd is created later in onCreate, but this runs
		// only on a click after onCreate has finished. Dismissing first lets an open picker be
		// shown again.
		et_zcpd_undo_detail_place.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myCunfdd.isShowing()) {
					myCunfdd.dismiss();
				}
				myCunfdd.showAtLocation((View) findViewById(R.id.ll_zcpd_undo),
						Gravity.CENTER, 0, 0);
			}
		});

		tv_zcpd_undo_detail_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both flags are reset on each save and set to "true" only when the edited text
				// differs from the value captured on long press. For example, an unchanged place
				// with a new remark gives cunfdd_c "false" and remark_c "true".
				cunfddC = "false";
				remarkC = "false";
				String place = String.valueOf(et_zcpd_undo_detail_place
						.getText()); // 存放地
				String remark = String.valueOf(et_zcpd_undo_detail_remark
						.getText()); // 备注
				if (!place.equals(cunfdd)) {
					cunfddC = "true";
				}
				if (!remark.equals(ZcpdUndoActivity.this.remark)) {
					remarkC = "true";
				}
				// Marks the matching row as counted by hand under the current user. Once pandstate
				// is no longer 未盘点, count() no longer selects the row, so it drops out of the
				// list.
				database.execSQL("update ZCPD_INFO set pandstate=?, pandway=?, cunfdd=?,remark=? , pandman=?,cunfdd_c=?,remark_c=? where zicmc=? and zicbh=? and shiybm=? and dwbh=?",
						new String[] { "已盘点", "手工确认", place, remark,
								LoginMessage.getUserId(),cunfddC,remarkC, zicmc, zicbh, deptNow,
								storageNow });
				myDetail.dismiss();
				// Rebuilds both lists and the adapter from the database.
				count();
			}
		});

		tv_zcpd_undo_detail_unsave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDetail.dismiss();
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels * 14 / 15;

		// The true argument makes the popup focusable so its EditTexts can take input.
		myDetail = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT, true);
		myDetail.setOutsideTouchable(false);
		// Restores full window opacity whenever the popup closes.
		myDetail.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Builds a popup with its own search box. Its watcher repeats the filter wired in init,
	 * reading tempUndoList and refilling undoList.
	 */
	private void initSearch() {
		View view = getLayoutInflater()
				.inflate(R.layout.zcpd_undo_search, null);
		final EditText et_zcpd_undo_search = (EditText) view
				.findViewById(R.id.et_zcpd_undo_search);
		et_zcpd_undo_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String search = String.valueOf(et_zcpd_undo_search.getText());
				if (search.equals("")) {
					undoList.clear();
					undoList.addAll(tempUndoList);
					zcpdUndoAdapter.notifyDataSetChanged();
				} else {
					ArrayList<Map<String, String>> temp = new ArrayList<Map<String, String>>();
					for (int i = 0; i < tempUndoList.size(); i++) {
						String name = String.valueOf(tempUndoList.get(i).get(
								"zicmc"));
						String code = "";
						// Same code-column choice as the filter in init.
						if ("code".equals(hideTv)) {
							code = String.valueOf(tempUndoList.get(i).get(
									"shebeibh"));
						} else {
							code = String.valueOf(tempUndoList.get(i).get(
									"zicbh"));
						}

						if (name.toLowerCase()
								.contains(search.toLowerCase())
								|| code.toLowerCase().contains(
										search.toLowerCase())) {
							String shiystate_name = String
									.valueOf(tempUndoList.get(i).get(
											"shiystate_name"));
							String shebeibh = String
									.valueOf(tempUndoList.get(i).get(
											"shebeibh"));
							String zicmc = String.valueOf(tempUndoList.get(
									i).get("zicmc"));
							String card_guid = String.valueOf(tempUndoList
									.get(i).get("card_guid"));
							String shiystate = String.valueOf(tempUndoList
									.get(i).get("shiystate"));
							String zicjz = String.valueOf(tempUndoList.get(i)
									.get("zicjz"));
							String gouzdate = String.valueOf(tempUndoList.get(
									i).get("gouzdate"));
							String zicbh = String.valueOf(tempUndoList.get(i)
									.get("zicbh"));
							String dwbh = String.valueOf(tempUndoList.get(i)
									.get("dwbh"));
							String shiybm = String.valueOf(tempUndoList.get(i)
									.get("shiybm"));
							String zicgg = String.valueOf(tempUndoList.get(i)
									.get("zicgg"));
							String cunfdd = String.valueOf(tempUndoList.get(i)
									.get("cunfdd"));
							String hbdwbh = String.valueOf(tempUndoList.get(i)
									.get("hbdwbh"));
							String pandstate = String.valueOf(tempUndoList
									.get(i).get("pandstate"));
							String pandway = String.valueOf(tempUndoList.get(i)
									.get("pandway"));
							String isunusual = String.valueOf(tempUndoList
									.get(i).get("isunusual"));
							String pandman = String.valueOf(tempUndoList.get(i)
									.get("pandman"));
							String remark = String.valueOf(tempUndoList.get(i)
									.get("remark"));
							String cunfddC = String.valueOf(tempUndoList.get(i)
									.get("cunfddC"));
							String remarkC = String.valueOf(tempUndoList.get(i)
									.get("remarkC"));

							Map<String, String> map = new HashMap<String, String>();
							map.put("shiystate_name", shiystate_name);
							map.put("shebeibh", shebeibh);
							map.put("zicmc", zicmc);
							map.put("card_guid", card_guid);
							map.put("shiystate", shiystate);
							map.put("zicjz", zicjz);
							map.put("gouzdate", gouzdate);
							map.put("zicbh", zicbh);
							map.put("dwbh", dwbh);
							map.put("shiybm", shiybm);
							map.put("zicgg", zicgg);
							map.put("cunfdd", cunfdd);
							map.put("hbdwbh", hbdwbh);
							map.put("pandstate", pandstate);
							map.put("pandway", pandway);
							map.put("isunusual", isunusual);
							map.put("pandman", pandman);
							map.put("remark", remark);
							map.put("cunfddC", cunfddC);
							map.put("remarkC", remarkC);

							temp.add(map);
						}
					}
					undoList.clear();
					undoList.addAll(temp);
					zcpdUndoAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Uses the dm field, so init() must have run. At density 3 on a 1080 px wide screen, this
		// gives 1080 − 2×48 = 984 px.
		searchWidth = dm.widthPixels
				- getResources().getDimensionPixelOffset(R.dimen.distance_16dp)
				* 2;
		mySearch = new PopupWindow(view, searchWidth,
				LayoutParams.WRAP_CONTENT, true);
		mySearch.setBackgroundDrawable(new BitmapDrawable());
		mySearch.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Builds the storage-place picker. Tapping a list item copies its name into the input box, and
	 * commit copies the input box into the detail popup's place field, so a typed place not in the
	 * list is accepted too.
	 */
	private void initCunfddWindow() {
		cunfddList.clear();
		cunfddList.addAll(tempCunfddList);
		// Sorted with comp before the adapter is built, so the first display is already ordered.
		Collections.sort(cunfddList, comp);

		View view = getLayoutInflater().inflate(
				R.layout.zcpd_undo_detail_dept, null);
		final EditText et_zcpd_undo_detail_dept_search = (EditText) view
				.findViewById(R.id.et_zcpd_undo_detail_dept_search);
		final EditText et_zcpd_undo_detail_dept_input = (EditText) view
				.findViewById(R.id.et_zcpd_undo_detail_dept_input);
		final TextView tv_zcpd_undo_detail_dept_commit = (TextView) view
				.findViewById(R.id.tv_zcpd_undo_detail_dept_commit);

		ListView lv_zcpd_undo_detail_dept = (ListView) view
				.findViewById(R.id.lv_zcpd_undo_detail_dept);
		// The adapter holds cunfddList, so the filter below refills that list in place.
		zcpdDeptAdapter = new ZcpdDeptAdapter(this, cunfddList, true);
		lv_zcpd_undo_detail_dept.setAdapter(zcpdDeptAdapter);

		lv_zcpd_undo_detail_dept
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes the filtered, sorted cunfddList that the adapter shows.
						String cunfdd = String.valueOf(cunfddList.get(position)
								.get("name"));
						et_zcpd_undo_detail_dept_input.setText(cunfdd);
					}
				});

		tv_zcpd_undo_detail_dept_commit
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only fills the place field; nothing reaches the database until the
						// detail popup's save.
						et_zcpd_undo_detail_place
								.setText(String
										.valueOf(et_zcpd_undo_detail_dept_input
												.getText()));
						myCunfdd.dismiss();
					}
				});

		et_zcpd_undo_detail_dept_search
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						String search = String
								.valueOf(et_zcpd_undo_detail_dept_search
										.getText());
						// Empty search restores and re-sorts all places.
						if (search.equals("")) {
							cunfddList.clear();
							cunfddList.addAll(tempCunfddList);
							Collections.sort(cunfddList, comp);
							zcpdDeptAdapter.notifyDataSetChanged();
						} else {
							ArrayList<Map<String, String>> temp = new ArrayList<Map<String, String>>();
							for (int i = 0; i < tempCunfddList.size(); i++) {
								Map<String, String> map = new HashMap<String, String>();

								String deptName = String.valueOf(tempCunfddList
										.get(i).get("name"));
								String deptId = String.valueOf(tempCunfddList
										.get(i).get("id"));
								// Case-insensitive substring match on the place name only; the id
								// is carried along unchanged.
								if (deptName.toLowerCase().contains(
										search.toLowerCase())) {
									map.put("name", deptName);
									map.put("id", deptId);

									temp.add(map);
								}
							}
							cunfddList.clear();
							cunfddList.addAll(temp);
							// Re-sorted after each filter because temp follows tempCunfddList's
							// database order.
							Collections.sort(cunfddList, comp);
							zcpdDeptAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A 1080×1920 screen gives 864 × 1066 px, since 1920×5/9 is truncated by integer division.
		cunfddWidth = dm.widthPixels * 4 / 5;
		cunfddHeight = dm.heightPixels * 5 / 9;

		myCunfdd = new PopupWindow(view, cunfddWidth, cunfddHeight, true);
		myCunfdd.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 查询未盘点资产并刷新列表
	 */
	private void count() {
		// Runs the 未盘点 query for the current department, storage unit and usage state, and
		// replaces both lists and the adapter with new objects on each call. Search text still
		// present is not reapplied, so the full list shows until the text changes again.
		undoList = new ArrayList<Map<String, String>>();
		tempUndoList = new ArrayList<Map<String, String>>();

		// pandstate is fixed to 未盘点, so rows saved as 已盘点 by this screen are excluded.
		Cursor cursor = database
				.rawQuery(
						"select * from ZCPD_INFO where shiybm=? and dwbh=? and pandstate=? and shiystate=?",
						new String[] { deptNow, storageNow, "未盘点", shiystate });
		while (cursor.moveToNext()) {
			String shiystate_name = cursor.getString(cursor
					.getColumnIndexOrThrow("shiystate_name"));
			String shebeibh = cursor.getString(cursor
					.getColumnIndexOrThrow("shebeibh"));
			String zicmc = cursor.getString(cursor.getColumnIndexOrThrow("zicmc"));
			String card_guid = cursor.getString(cursor
					.getColumnIndexOrThrow("card_guid"));
			String shiystate = cursor.getString(cursor
					.getColumnIndexOrThrow("shiystate"));
			String zicjz = cursor.getString(cursor.getColumnIndexOrThrow("zicjz"));
			String gouzdate = cursor.getString(cursor
					.getColumnIndexOrThrow("gouzdate"));
			String zicbh = cursor.getString(cursor.getColumnIndexOrThrow("zicbh"));
			String dwbh = cursor.getString(cursor.getColumnIndexOrThrow("dwbh"));
			String shiybm = cursor.getString(cursor
					.getColumnIndexOrThrow("shiybm"));
			String zicgg = cursor.getString(cursor.getColumnIndexOrThrow("zicgg"));
			String cunfdd = cursor
					.getString(cursor.getColumnIndexOrThrow("cunfdd"));
			String hbdwbh = cursor
					.getString(cursor.getColumnIndexOrThrow("hbdwbh"));
			String pandstate = cursor.getString(cursor
					.getColumnIndexOrThrow("pandstate"));
			String pandway = cursor.getString(cursor
					.getColumnIndexOrThrow("pandway"));
			String isunusual = cursor.getString(cursor
					.getColumnIndexOrThrow("isunusual"));
			String pandman = cursor.getString(cursor
					.getColumnIndexOrThrow("pandman"));
			String remark = cursor.getString(cursor.getColumnIndexOrThrow("remark"));
			// cunfdd_c and remark_c go into the maps under the keys cunfddC and remarkC, which are
			// the names the filters copy.
			String cunfddC = cursor.getString(cursor.getColumnIndexOrThrow("cunfdd_c"));
			String remarkC = cursor.getString(cursor.getColumnIndexOrThrow("remark_c"));

			Map<String, String> map = new HashMap<String, String>();
			map.put("shiystate_name", shiystate_name);
			map.put("shebeibh", shebeibh);
			map.put("zicmc", zicmc);
			map.put("card_guid", card_guid);
			map.put("shiystate", shiystate);
			map.put("zicjz", zicjz);
			map.put("gouzdate", gouzdate);
			map.put("zicbh", zicbh);
			map.put("dwbh", dwbh);
			map.put("shiybm", shiybm);
			map.put("zicgg", zicgg);
			map.put("cunfdd", cunfdd);
			map.put("hbdwbh", hbdwbh);
			map.put("pandstate", pandstate);
			map.put("pandway", pandway);
			map.put("isunusual", isunusual);
			map.put("pandman", pandman);
			map.put("remark", remark);
			map.put("cunfddC", cunfddC);
			map.put("remarkC", remarkC);

			tempUndoList.add(map);
		}
		cursor.close();

		undoList.clear();
		undoList.addAll(tempUndoList);
		// A new adapter is made on each call. The filters reach it through the zcpdUndoAdapter
		// field, so they follow the replacement.
		zcpdUndoAdapter = new ZcpdUndoAdapter(this, undoList, hideTv);
		lv_zcpd_undo.setAdapter(zcpdUndoAdapter);
	}

	/**
	 * 资产存在吗
	 */
	public void checkDialog(final int position) {
		// Asks whether the asset at position in the visible list exists. Confirming marks it
		// counted; cancelling leaves it untouched.
		AlertDialog.Builder builder = new Builder(this);
		builder.setCancelable(true);
		builder.setTitle("提示");
		builder.setMessage("资产存在吗？");

		builder.setPositiveButton("确认存在",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The row is read when the button is pressed, from undoList as it is at
						// that moment.
						String zicmc = String.valueOf(undoList.get(position)
								.get("zicmc"));
						String zicbh = String.valueOf(undoList.get(position)
								.get("zicbh"));
						String pandman = String.valueOf(undoList.get(position)
								.get("pandman"));

						// Unlike the detail save, this writes the department name as storage
						// place, leaves remark as it is and sets both change flags to "false".
						database.execSQL(
										"update ZCPD_INFO set pandstate=?, pandway=?, cunfdd=?, pandman=?,cunfdd_c=?,remark_c=? where zicmc=? and zicbh=? and shiybm=? and dwbh=?",
										new String[] { "已盘点", "手工确认",
												deptName, LoginMessage.getUserId(),"false","false",
												zicmc, zicbh, deptNow, storageNow });
						// Reloads so the confirmed row disappears.
						count();

						dialog.dismiss();
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Only result code 1 for request 0 reloads; any other result keeps the current list and
	 * filter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == 1) {
			count();
		}
	}

	/**
	 * Sets the whole window's alpha, where 1f is fully opaque; the popups' dismiss listeners use
	 * it to restore the background.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Runs for touches that no view consumed, so tapping empty screen space hides the soft
	 * keyboard of the focused view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager manager = ((InputMethodManager) this
					.getSystemService(Activity.INPUT_METHOD_SERVICE));
			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, and repeats from a held key fall through to the
		// default. Result 2 matches the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(2);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
