/*
 * Shows the document-approval screen as three tile grids (process, assets, logistics), each filled
 * only when the logged-in user's permission flags in LoginMessage allow it. Each tile is a map
 * holding a name string resource, an icon, a function code, a target activity class and a badge
 * count. DocumentsAppAdapter draws these maps, and tapping a tile records a use of its code in the
 * local database before starting the target activity. The database handle is opened in onCreate
 * and closed in onDestroy, and init must run before initAppList because it creates the lists that
 * initAppList clears and fills.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.widget.NoScrollGridView;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.approve.DocumentListWebActivity;
import com.sydanix.mobilehrp.ui.asset.purchaseApprove.AssetsPurchaseApproveWebActivity;
import com.sydanix.mobilehrp.ui.logistics.approve.LogisticsPlanApproveWebActivity;
import com.sydanix.mobilehrp.util.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 单据审批功能模块页面
 */
public class DocumentsActivity extends BaseActivity {

	/**
	 * Helper and open database handle, shared by all three click listeners for updateFunctionCount
	 * and closed in onDestroy.
	 */
	private DBHelper db;
	private SQLiteDatabase database;

	// 单据审批模块编码
	public static String APP_CODE_ASSETS = "documents_assets";
	/**
	 * These codes go into each tile's "code" entry and are passed to updateFunctionCount to say
	 * which function was opened.
	 */
	public static String APP_CODE_CONTRACT = "documents_contract";
	public static String APP_CODE_LOGISTICS = "documents_logistics";
	public static String APP_CODE_PROCESS = "documents_process";


	private DocumentsAppAdapter processAppAdapter;
	private DocumentsAppAdapter assetsAppAdapter;
	private DocumentsAppAdapter logisticsAppAdapter;
	private NoScrollGridView gvProcess;
	private NoScrollGridView gvAssets;
	private NoScrollGridView gvLogistics;

	/**
	 * Each map uses the keys "name" (string resource id), "icon" (mipmap id), "code", "class"
	 * (activity to start) and "tips" (int badge count); the adapter and the click listeners cast
	 * these values, so the types must match.
	 */
	private ArrayList<Map<String, Object>> processAppList;
	private ArrayList<Map<String, Object>> assetsAppList;
	private ArrayList<Map<String, Object>> logisticsAppList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_documents);
		setLeftTitle("单据审批");

		db = new DBHelper(this);
		database = db.getWritableDatabase();

		// Swapping these two calls would make initAppList call clear on lists that are still null.
		init();
		initAppList();
	}

	private void init() {
		processAppList = new ArrayList<>();
		assetsAppList = new ArrayList<>();
		logisticsAppList = new ArrayList<>();

		gvProcess = (NoScrollGridView) findViewById(R.id.gv_documents_process);
		gvAssets = (NoScrollGridView) findViewById(R.id.gv_documents_assets);
		gvLogistics = (NoScrollGridView) findViewById(R.id.gv_documents_logistics);

		processAppAdapter = new DocumentsAppAdapter(this, processAppList);
		assetsAppAdapter = new DocumentsAppAdapter(this, assetsAppList);
		logisticsAppAdapter = new DocumentsAppAdapter(this, logisticsAppList);

		gvProcess.setAdapter(processAppAdapter);
		gvAssets.setAdapter(assetsAppAdapter);
		gvLogistics.setAdapter(logisticsAppAdapter);

		gvProcess.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// getView tags each cell with its map, so the click reads the tile data from the
				// view instead of looking it up by position.
				Map<String, Object> map = (Map<String, Object>) view.getTag();
				Class<?> cls = (Class<?>) map.get("class");
				String title = getString((Integer) map.get("name"));
				String code = String.valueOf(map.get("code"));
				// A tile without a target class ignores the tap and records no count.
				if (cls != null) {
					// The use count is keyed by the user's phone, organisation number, tile code
					// and user id, and is written before the next screen opens.
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code, LoginMessage.getUserId());
					Intent mIntent = new Intent(DocumentsActivity.this, cls);
					startActivity(mIntent);
				}
			}
		});

		gvAssets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Map<String, Object> map = (Map<String, Object>) view.getTag();
				Class<?> cls = (Class<?>) map.get("class");
				String title = getString((Integer) map.get("name"));
				String code = String.valueOf(map.get("code"));
				if (cls != null) {
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code, LoginMessage.getUserId());
					Intent mIntent = new Intent(DocumentsActivity.this, cls);
					startActivity(mIntent);
				}
			}
		});

		gvLogistics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Map<String, Object> map = (Map<String, Object>) view.getTag();
				Class<?> cls = (Class<?>) map.get("class");
				String title = getString((Integer) map.get("name"));
				String code = String.valueOf(map.get("code"));
				if (cls != null) {
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code, LoginMessage.getUserId());
					Intent mIntent = new Intent(DocumentsActivity.this, cls);
					startActivity(mIntent);
				}
			}
		});

	}

	private void initAppList() {
		// Clearing first lets this method run again without duplicating tiles; each run adds at
		// most one tile per grid.
		processAppList.clear();
		assetsAppList.clear();
		logisticsAppList.clear();



		//审批
		if (LoginMessage.getApproveTodo() || LoginMessage.getApproveDone()) {
			// The approval tile appears if the user may see either pending or finished approvals.
			Map<String, Object> map = new HashMap<>();
			map.put("name", R.string.document_approve);
			map.put("icon", R.mipmap.ic_documents_process);
			map.put("code", APP_CODE_PROCESS);
			map.put("class", DocumentListWebActivity.class);
			// A badge count of 0 keeps the badge hidden in getView.
			map.put("tips", 0);
			processAppList.add(map);
		}
		if (LoginMessage.getAssetPurchaseApprove()) {
			Map<String, Object> map = new HashMap<>();
			map.put("name", R.string.title_activity_assets_approve);
			map.put("icon", R.mipmap.ic_documents_assets);
			map.put("class", AssetsPurchaseApproveWebActivity.class);
			map.put("code", APP_CODE_ASSETS);
			map.put("tips", 0);
			assetsAppList.add(map);
		}
		// Any one of the four logistics plan approval levels is enough to show this tile.
		if (LoginMessage.getLogisticsPlanApprove1() || LoginMessage.getLogisticsPlanApprove2() || LoginMessage.getLogisticsPlanApprove3() || LoginMessage.getLogisticsPlanApprove4()) {
			Map<String, Object> map = new HashMap<>();
			map.put("name", R.string.title_activity_logistics_manage_approve);
			map.put("icon", R.mipmap.ic_documents_logistics);
			map.put("class", LogisticsPlanApproveWebActivity.class);
			map.put("code", APP_CODE_LOGISTICS);
			map.put("tips", 0);
			logisticsAppList.add(map);
		}

		// init has already created the adapters; notifying them redraws the grids from the
		// refilled lists.
		if (processAppAdapter != null) {
			processAppAdapter.notifyDataSetChanged();
		}
		if (assetsAppAdapter != null) {
			assetsAppAdapter.notifyDataSetChanged();
		}
		if (logisticsAppAdapter != null) {
			logisticsAppAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (database != null) {
			database.close();
		}
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Holds a reference to the activity's list rather than a copy, so changes made in initAppList
	 * appear after notifyDataSetChanged.
	 */
	private class DocumentsAppAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private ArrayList<Map<String, Object>> list;

		private DocumentsAppAdapter(Context context,
				ArrayList<Map<String, Object>> list) {
			mLayoutInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items have no ids of their own, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused and only inflated when none is given.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_assets_apps, parent, false);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon_iv);
			TextView name = (TextView) convertView.findViewById(R.id.name_tv);
			TextView tips = (TextView) convertView.findViewById(R.id.tv_assets_apps_tip);
			Map<String, Object> map = getItem(position);
			convertView.setTag(map);
			name.setText((int) map.get("name"));
			icon.setImageResource((int) map.get("icon"));

			// Badge rule: 0 hides it, 5 shows "5", and 150 shows "99+".
			int num = (int) map.get("tips");
			if (num == 0) {
				tips.setVisibility(View.GONE);
			} else {
				tips.setVisibility(View.VISIBLE);
				if (num > 99) {
					tips.setText("99+");
				} else {
					tips.setText(String.valueOf(num));
				}
			}

			return convertView;
		}
	}

}
