/*
 * Shows three grids of budget entry points, for reimbursement, payment report and header
 * adjustment, filled from the logged-in user's LoginMessage data. init creates the three lists, a
 * loading dialog and the two section titles, and binds each list to its grid through its own
 * ReimburseAppAdapter; initReimburseAppList then fills the lists and notifies the adapters.
 * Reimbursement entries record a usage count through the database before opening their screen.
 * Report and adjust entries carry no target class, so tapping them shows a toast instead. The
 * writable database is opened in onCreate and closed in onDestroy.
 */
package com.sydanix.mobilehrp.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.NoScrollGridView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit.PaySubmitWebActivity;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelWebActivity;
import com.sydanix.mobilehrp.util.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReimburseActivity extends BaseActivity {

	/**
	 * Each adapter holds its list object itself, so clearing and refilling a list and then
	 * notifying its adapter updates that grid.
	 */
	private ReimburseAppAdapter reimburseAppAdapter;
	private NoScrollGridView gvReimburse;
	private ArrayList<Map<String, Object>> reimburseAppList;

	private ReimburseAppAdapter reportAppAdapter;
	private NoScrollGridView gvReport;
	private ArrayList<Map<String, Object>> reportAppList;

	private ReimburseAppAdapter adjustAppAdapter;
	private NoScrollGridView gvAdjust;
	private ArrayList<Map<String, Object>> adjustAppList;

	private LoadingDialog loadingDialog;

	/**
	 * Used only by the reimbursement click handler to record usage, and closed in onDestroy.
	 */
	private DBHelper db;
	private SQLiteDatabase database;

	/**
	 * Section titles for the report and adjust grids; initReimburseAppList makes them visible only
	 * in the branch that adds those entries.
	 */
	private TextView tvReportTitle;
	private TextView tvAdjustTitle;

	/**
	 * Usage codes for the two reimbursement entries; report and adjust entries have no code.
	 */
	public static String APP_CODE_NORMAL = "reimburse_normal";
	public static String APP_CODE_TRAVEL = "reimburse_travel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reimburse);
		setLeftTitle(R.string.budget_manager);

		db = new DBHelper(this);
		database = db.getWritableDatabase();

		// init has to run first, because initReimburseAppList clears the three lists and sets the
		// two titles' visibility, and init creates or looks up all of these.
		init();
		initReimburseAppList();
	}

	private void init() {
		reimburseAppList = new ArrayList<Map<String, Object>>();
		reportAppList = new ArrayList<Map<String, Object>>();
		adjustAppList = new ArrayList<Map<String, Object>>();

		loadingDialog = new LoadingDialog(this);

		tvReportTitle = (TextView) findViewById(R.id.tv_report_title);
		tvAdjustTitle = (TextView) findViewById(R.id.tv_adjust_title);

		//报销
		gvReimburse = (NoScrollGridView) findViewById(R.id.gv_reimburse);
		reimburseAppAdapter = new ReimburseAppAdapter(this, reimburseAppList);
		gvReimburse.setAdapter(reimburseAppAdapter);
		gvReimburse.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Reads back the entry map that getView tagged onto the tapped cell.
				Map appMap = (Map) view.getTag();
				Class targetClass = (Class) appMap.get("class");
				String appName = getString((int) appMap.get("name"));
				String appCode = String.valueOf(appMap.get("code"));
				// Both reimbursement entries set a class, so a tap records usage and then opens
				// the screen.
				if (targetClass != null) {
					//更新使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), appCode,
							LoginMessage.getUserId());
					Intent intent = new Intent(ReimburseActivity.this, targetClass);
					startActivity(intent);
				}
			}
		});
		//汇报
		gvReport = (NoScrollGridView) findViewById(R.id.gv_report);
		reportAppAdapter = new ReimburseAppAdapter(this, reportAppList);
		gvReport.setAdapter(reportAppAdapter);
		gvReport.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The report and adjust handlers record no usage count, since their entries carry
				// no "code" key.
				Map appMap = (Map) view.getTag();
				Class targetClass = (Class) appMap.get("class");
				String name = getString((int) appMap.get("name"));
				// Every entry added to this grid has a null class, so as built, each tap ends in
				// the toast branch.
				if (targetClass != null) {
					Intent intent = new Intent(ReimburseActivity.this, targetClass);
					startActivity(intent);
				} else {
					ToastUtil.toast(ReimburseActivity.this, "功能正在开发中");
				}
			}
		});
		//调整表头
		gvAdjust = (NoScrollGridView) findViewById(R.id.gv_adjust);
		adjustAppAdapter = new ReimburseAppAdapter(this, adjustAppList);
		gvAdjust.setAdapter(adjustAppAdapter);
		gvAdjust.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Map appMap = (Map) view.getTag();
				Class targetClass = (Class) appMap.get("class");
				String name = getString((int) appMap.get("name"));
				// As with the report grid, the only entry here has a null class, so taps show the
				// toast.
				if (targetClass != null) {
					Intent intent = new Intent(ReimburseActivity.this, targetClass);
					startActivity(intent);
				} else {
					ToastUtil.toast(ReimburseActivity.this, "功能正在开发中");
				}
			}
		});
	}

	/**
	 * Rebuilds all three lists. The reimbursement grid gets the normal entry, then the travel
	 * entry, each only when its LoginMessage flag is true. The report and adjust grids get one
	 * entry each only when the org number matches neither of the two codes checked below.
	 * Otherwise both grids stay empty and their titles are not touched, keeping whatever
	 * visibility the layout gives them.
	 */
	private void initReimburseAppList() {
		reimburseAppList.clear();

		reportAppList.clear();

		adjustAppList.clear();
		//预算报销
		if (LoginMessage.getReimburseNormal()) {
			Map<String, Object> appMap = new HashMap<>();
			appMap.put("name", R.string.title_reimburse_normal);
			appMap.put("icon", R.mipmap.ic_reimburse_normal);
			appMap.put("class", PaySubmitWebActivity.class);
			appMap.put("code", APP_CODE_NORMAL);
			reimburseAppList.add(appMap);
		}

		//预算差旅报销
		if (LoginMessage.getReimburseTravel()) {
			Map<String, Object> appMap = new HashMap<>();
			appMap.put("name", R.string.title_reimburse_travel);
			appMap.put("icon", R.mipmap.ic_reimburse_travel);
			appMap.put("class", ReimburseTravelWebActivity.class);
			appMap.put("code", APP_CODE_TRAVEL);
			reimburseAppList.add(appMap);
		}
		// 这两个机构不显示财务付款汇报和调整表头
		if (!"fjsermyy".equals(LoginMessage.getOrgNo()) && !"fjsermyy_test".equals(LoginMessage.getOrgNo())) {
			//财务付款汇报
			tvReportTitle.setVisibility(View.VISIBLE);
			Map<String, Object> appMap = new HashMap<>();
			appMap.put("name", R.string.title_report_payment);
			appMap.put("icon", R.mipmap.ic_assets_handle);
			// A null class sends taps on this entry to the toast in the report click handler.
			appMap.put("class", null);
			reportAppList.add(appMap);

			//调整表头
			tvAdjustTitle.setVisibility(View.VISIBLE);
			Map<String, Object> appMap2 = new HashMap<>();
			appMap2.put("name", R.string.title_adjust_header_add);
			appMap2.put("icon", R.mipmap.ic_assets_approve);
			appMap2.put("class", null);
			adjustAppList.add(appMap2);
		}

		// All three adapters are created in init, so these guards pass when this runs from
		// onCreate.
		if (this.reimburseAppAdapter != null) {
			this.reimburseAppAdapter.notifyDataSetChanged();
		}

		if (this.reportAppAdapter != null) {
			this.reportAppAdapter.notifyDataSetChanged();
		}

		if (this.adjustAppAdapter != null) {
			this.adjustAppAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is closed before the helper that opened it, and each is null-checked.
		if (this.database != null) {
			this.database.close();
		}
		if (this.db != null) {
			this.db.close();
		}
	}

	/**
	 * One adapter class serves all three grids, with each instance over its own list.
	 */
	private class ReimburseAppAdapter extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;

		private LayoutInflater mLayoutInflater;

		private ReimburseAppAdapter(Context context, ArrayList<Map<String, Object>> arrayList) {
			this.mLayoutInflater = LayoutInflater.from(context);
			this.list = arrayList;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Map<String, Object> getItem(int i) {
			return this.list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id; the click handlers use the view tag instead.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Recycled cells are reused, and their tag, text and icon are overwritten below, so no
			// stale entry remains.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.item_assets_apps, viewGroup, false);
			}
			ImageView iconIv = (ImageView) view.findViewById(R.id.icon_iv);
			TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
			Map<String, Object> appMap = getItem(i);
			// Tagging the view with its map is what lets each click handler find its entry.
			view.setTag(appMap);
			nameTv.setText((int) appMap.get("name"));
			iconIv.setImageResource((int) appMap.get("icon"));
			return view;
		}
	}

}
