/*
 * Shows two grids of performance entry points, one for scoring and one for bonuses, each holding
 * only the features the logged-in user's LoginMessage flags allow, and opens the chosen screen on
 * tap. init creates both lists and binds each one to its grid through its own
 * PerformanceAppAdapter; initPerformanceAppList then fills the lists and notifies both adapters.
 * Each entry map carries name and icon resource ids, a target class and a usage code, and the
 * click handlers read that map back from the tapped cell's tag. Both grids share one writable
 * database, which is opened in onCreate and closed in onDestroy.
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
import com.sydanix.mobilehrp.ui.performance.once.PerformanceOnceMoneyActivity;
import com.sydanix.mobilehrp.ui.performance.score.PerformanceManageActivity;
import com.sydanix.mobilehrp.ui.performance.secondary.PerformanceSecondaryActivity;
import com.sydanix.mobilehrp.util.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PerformanceActivity extends BaseActivity {

	/**
	 * Each grid has its own adapter and list; the adapter holds the list object itself, so
	 * clearing the list, refilling it and notifying the adapter updates that grid.
	 */
	private PerformanceAppAdapter scoreAppAdapter;
	private NoScrollGridView gvScore;
	private ArrayList<Map<String, Object>> scoreAppList;
	private PerformanceAppAdapter bonusAppAdapter;
	private NoScrollGridView gvBonus;
	private ArrayList<Map<String, Object>> bonusAppList;

	/**
	 * Shared by both click handlers to record usage, and closed in onDestroy.
	 */
	private DBHelper db;
	private SQLiteDatabase database;

	/**
	 * Usage codes stored under "code" in each entry and passed to updateFunctionCount when that
	 * entry is tapped.
	 */
	public static String APP_CODE_SCORE = "performance_score";
	public static String APP_CODE_ONCE = "performance_once";
	public static String APP_CODE_SECONDARY = "performance_secondary";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance);
		setLeftTitle("绩效管理");

		db = new DBHelper(this);
		database = db.getWritableDatabase();

		// init must come first: it creates both lists and adapters that initPerformanceAppList fills.
		init();
		initPerformanceAppList();
	}

	private void init() {
		scoreAppList = new ArrayList<Map<String, Object>>();
		bonusAppList = new ArrayList<Map<String, Object>>();
		//绩效
		gvScore = (NoScrollGridView) findViewById(R.id.gv_performance_score);
		scoreAppAdapter = new PerformanceAppAdapter(this, scoreAppList);
		gvScore.setAdapter(scoreAppAdapter);
		gvScore.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Reads back the entry map that getView tagged onto the tapped cell.
				Map appMap = (Map) view.getTag();
				Class targetClass = (Class) appMap.get("class");
				String appName = getString((int) appMap.get("name"));
				String appCode = String.valueOf(appMap.get("code"));
				// A null class would make the tap do nothing; every entry built here has a class,
				// so usage is recorded and then the target starts.
				if (targetClass != null) {
					//更新使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), appCode,
							LoginMessage.getUserId());
					Intent intent = new Intent(PerformanceActivity.this, targetClass);
					startActivity(intent);
				}
			}
		});
		//奖金
		gvBonus = (NoScrollGridView) findViewById(R.id.gv_performance_bonus);
		bonusAppAdapter = new PerformanceAppAdapter(this, bonusAppList);
		gvBonus.setAdapter(bonusAppAdapter);
		gvBonus.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Handled the same way as the score grid: usage is recorded for the entry's code,
				// then its screen starts.
				Map appMap = (Map) view.getTag();
				Class targetClass = (Class) appMap.get("class");
				String appName = getString((int) appMap.get("name"));
				String appCode = String.valueOf(appMap.get("code"));
				if (targetClass != null) {
					//更新使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), appCode,
							LoginMessage.getUserId());
					Intent intent = new Intent(PerformanceActivity.this, targetClass);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Fills the two lists from LoginMessage flags. The score grid gets at most one entry, shown
	 * when any of the record, personal or dept flags is true. The bonus grid can get two entries
	 * in this order: once-money when its flag is true, then secondary when either the secondary
	 * dept flag or the secondary personal flag is true. For example, with only the personal and
	 * secondary personal flags set, each grid shows one cell.
	 */
	private void initPerformanceAppList() {
		// Both lists are cleared first, so a repeat call does not duplicate entries.
		scoreAppList.clear();
		bonusAppList.clear();
		//绩效打分
		if (LoginMessage.getPerformanceRecord() || LoginMessage.getPerformancePersonal()|| LoginMessage.getPerformanceDept()) {
			Map<String, Object> appMap = new HashMap<>();
			appMap.put("name", R.string.title_activity_performance_score);
			appMap.put("icon", R.mipmap.ic_performance_score);
			appMap.put("class", PerformanceManageActivity.class);
			appMap.put("code", APP_CODE_SCORE);
			scoreAppList.add(appMap);
		}

		//一次性奖金
		if (LoginMessage.getPerformanceOnceMoney()) {
			Map<String, Object> appMap = new HashMap<>();
			appMap.put("name", R.string.title_activity_performance_once);
			appMap.put("icon", R.mipmap.ic_performance_once);
			appMap.put("class", PerformanceOnceMoneyActivity.class);
			appMap.put("code", APP_CODE_ONCE);
			bonusAppList.add(appMap);
		}

		//二次分配奖金
		if (LoginMessage.getPerformanceSecondaryDept() || LoginMessage.getPerformanceSecondaryPersonal()) {
			Map<String, Object> appMap = new HashMap<>();
			appMap.put("name", R.string.title_activity_performance_secondary);
			appMap.put("icon", R.mipmap.ic_performance_secondary);
			appMap.put("class", PerformanceSecondaryActivity.class);
			appMap.put("code", APP_CODE_SECONDARY);
			bonusAppList.add(appMap);
		}

		// Both adapters are created in init, so these guards pass when this runs from onCreate.
		if (this.scoreAppAdapter != null) {
			this.scoreAppAdapter.notifyDataSetChanged();
		}

		if (this.bonusAppAdapter != null) {
			this.bonusAppAdapter.notifyDataSetChanged();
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
	 * Used by both grids, with each instance over its own list.
	 */
	private class PerformanceAppAdapter extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;
		private LayoutInflater mLayoutInflater;

		public PerformanceAppAdapter(Context context, ArrayList<Map<String, Object>> list) {
			this.mLayoutInflater = LayoutInflater.from(context);
			this.list = list;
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
			// Recycled cells are reused, and their tag, text and icon are overwritten below.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.item_assets_apps, viewGroup, false);
			}
			ImageView iconIv = (ImageView) view.findViewById(R.id.icon_iv);
			TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
			Map<String, Object> appMap = getItem(i);
			// Tagging the view with its map is what lets the click handlers find the entry.
			view.setTag(appMap);
			nameTv.setText((int) appMap.get("name"));
			iconIv.setImageResource((int) appMap.get("icon"));
			return view;
		}
	}
}
