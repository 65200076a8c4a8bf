/*
 * Shows a grid of logistics entry points, one cell per feature that the logged-in user's
 * LoginMessage flags allow, and opens the matching screen on tap. onCreate opens a writable
 * database, then init creates the empty list and binds it to the grid through LogisticsAppAdapter,
 * and initLogisticsAppList fills that same list. Each entry is a map with name and icon resource
 * ids, a target Activity class and a usage code. The adapter tags every cell with its map, and the
 * click handler reads the tag back to record usage and start the target; onDestroy closes the
 * database.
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
import com.sydanix.corelib.widget.NoScrollGridView;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.logistics.apply.LogisticsApplyListActivity;
import com.sydanix.mobilehrp.ui.logistics.dept.LogisticsDeptBuyPlanActivity;
import com.sydanix.mobilehrp.ui.logistics.orders.LogisticsOrdersListActivity;
import com.sydanix.mobilehrp.ui.logistics.stock.LogisticsStockListActivity;
import com.sydanix.mobilehrp.ui.logistics.stockin.LogisticsStockInListActivity;
import com.sydanix.mobilehrp.ui.logistics.stockout.LogisticsStockOutListActivity;
import com.sydanix.mobilehrp.util.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LogisticsActivity extends BaseActivity {

	/**
	 * The adapter holds this same list object, so clearing and refilling the list and then
	 * notifying the adapter redraws the grid.
	 */
	private LogisticsAppAdapter checkAppAdapter;
	private NoScrollGridView gvCheck;
	private ArrayList<Map<String, Object>> checkAppList;

	/**
	 * The helper and the writable database it opens in onCreate; the click handler uses both to
	 * record usage, and onDestroy closes them.
	 */
	private DBHelper db;
	private SQLiteDatabase database;

	/**
	 * Usage codes stored under "code" in each entry and passed to updateFunctionCount when that
	 * entry is tapped.
	 */
	public static String APP_CODE_DEPT = "logistics_dept";
	public static String APP_CODE_APPLY = "logistics_apply";
	public static String APP_CODE_STOCK = "logistics_stock";
	public static String APP_CODE_STOCK_IN = "logistics_stock_in";
	public static String APP_CODE_STOCK_OUT = "logistics_stock_out";
	public static String APP_CODE_ORDER = "logistics_order";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		setLeftTitle("物流管理");

		db = new DBHelper(this);
		// Opened once here and kept for the life of the screen instead of being opened per click.
		database = db.getWritableDatabase();

		// Must run before initLogisticsAppList, which clears and fills checkAppList and would
		// throw on a null list.
		init();
		//获取物流树
		initLogisticsAppList();
	}

	private void init() {
		checkAppList = new ArrayList<Map<String, Object>>();
		//物流实体
		gvCheck = (NoScrollGridView) findViewById(R.id.gv_logistics_check);
		checkAppAdapter = new LogisticsAppAdapter(this, checkAppList);
		gvCheck.setAdapter(checkAppAdapter);
		gvCheck.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The tag is the entry map that getView set on this cell, so the handler gets the
				// entry that was drawn without indexing the list by position.
				Map appMap = (Map) view.getTag();
				Class targetClass = (Class) appMap.get("class");
				// The name value is a string resource id boxed as Integer; the cast unboxes it for
				// the lookup.
				String appName = getString((int) appMap.get("name"));
				String appCode = String.valueOf(appMap.get("code"));
				// An entry without a class would do nothing on tap; every entry built in
				// initLogisticsAppList sets one.
				if (targetClass != null) {
					//更新使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), appCode,
							LoginMessage.getUserId());
					Intent intent = new Intent(LogisticsActivity.this, targetClass);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Rebuilds the entry list from six independent permission flags in a fixed order: dept, apply,
	 * stock, stock in, stock out, order. Only entries whose flag is true are added, so a user with
	 * only the dept and stock flags gets two cells, at positions 0 and 1. With no flags set, the
	 * list stays empty and the grid shows nothing.
	 */
	private void initLogisticsAppList() {
		// Clearing first keeps entries from doubling if this runs again.
		checkAppList.clear();
		//物流管理部领用单
		if (LoginMessage.getLogisticsDept()) {
			Map<String, Object> appMap = new HashMap<>();
			appMap.put("name", R.string.title_activity_logistics_manage_dept);
			appMap.put("icon", R.mipmap.ic_logistics_dept);
			appMap.put("class", LogisticsDeptBuyPlanActivity.class);
			appMap.put("code", APP_CODE_DEPT);
			checkAppList.add(appMap);
		}
		//物流管理领用申请
		if (LoginMessage.getLogisticsApply()) {
			Map<String, Object> appMap = new HashMap<>();
			appMap.put("name", R.string.title_activity_logistics_manage_apply);
			appMap.put("icon", R.mipmap.ic_logistics_apply);
			appMap.put("class", LogisticsApplyListActivity.class);
			appMap.put("code", APP_CODE_APPLY);
			checkAppList.add(appMap);
		}
		//物流管理库存
		if (LoginMessage.getLogisticsStock()) {
			Map<String, Object> appMap = new HashMap<>();
			appMap.put("name", R.string.title_activity_logistics_manage_stock);
			appMap.put("icon", R.mipmap.ic_logistics_stock);
			appMap.put("class", LogisticsStockListActivity.class);
			appMap.put("code", APP_CODE_STOCK);
			checkAppList.add(appMap);
		}
		//物流管理添加入库单
		if (LoginMessage.getLogisticsStockIn()) {
			Map<String, Object> appMap = new HashMap<>();
			appMap.put("name", R.string.title_activity_logistics_manage_stock_in);
			appMap.put("icon", R.mipmap.ic_logistics_stock_in);
			appMap.put("class", LogisticsStockInListActivity.class);
			appMap.put("code", APP_CODE_STOCK_IN);
			checkAppList.add(appMap);
		}
		//物流管理出库单管理
		if (LoginMessage.getLogisticsStockOut()) {
			Map<String, Object> appMap = new HashMap<>();
			appMap.put("name", R.string.title_activity_logistics_manage_stock_out);
			appMap.put("icon", R.mipmap.ic_logistics_stock_out);
			appMap.put("class", LogisticsStockOutListActivity.class);
			appMap.put("code", APP_CODE_STOCK_OUT);
			checkAppList.add(appMap);
		}
		//物流管理采购合同
		if (LoginMessage.getLogisticsOrder()) {
			Map<String, Object> appMap = new HashMap<>();
			appMap.put("name", R.string.title_activity_logistics_manage_order);
			appMap.put("icon", R.mipmap.ic_logistics_order);
			appMap.put("class", LogisticsOrdersListActivity.class);
			appMap.put("code", APP_CODE_ORDER);
			checkAppList.add(appMap);
		}

		// The adapter is created in init, so this guard passes when called from onCreate;
		// notifying makes the grid pick up the new contents.
		if (this.checkAppAdapter != null) {
			this.checkAppAdapter.notifyDataSetChanged();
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
	 * Binds entry maps to grid cells by reading the activity's list directly, so the count and
	 * items always match its current contents.
	 */
	private class LogisticsAppAdapter extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;
		private LayoutInflater mLayoutInflater;

		private LogisticsAppAdapter(Context context, ArrayList<Map<String, Object>> arrayList) {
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
			// The position doubles as the id; the click handler ignores it and uses the view tag
			// instead.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Recycled cells are reused, and their tag, text and icon are all overwritten below,
			// so no stale entry remains.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.item_assets_apps, viewGroup, false);
			}
			ImageView iconIv = (ImageView) view.findViewById(R.id.icon_iv);
			TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
			Map<String, Object> appMap = getItem(i);
			// Tagging the view with its map is what lets the click handler find the entry.
			view.setTag(appMap);
			nameTv.setText((int) appMap.get("name"));
			iconIv.setImageResource((int) appMap.get("icon"));
			return view;
		}
	}
}
