/*
 * Shows a personnel-management screen whose grid holds one entry, the salary lookup. onCreate
 * opens a writable database through DBHelper, binds the grid to an adapter over a shared list,
 * then fills that list with maps keyed name, icon, class, code and tips. A tap reads the tapped
 * cell's map from its view tag and records a usage count for the entry's code. It then starts the
 * mapped activity, passing the previous month string as "ym" when that activity is
 * SalaryWebActivity. onDestroy closes both the database and the helper.
 */
package com.sydanix.mobileoffice.ui.office;

import android.app.Activity;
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
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.ui.office.salary.SalaryWebActivity;
import com.sydanix.mobileoffice.util.MyDateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 人事管理首页面
 * */

public class PersonnelActivity extends BaseActivity {

	public static String APP_CODE_SALARY = "salary_check"; // 工资查询 功能标识
	private NoScrollGridView gvSalary; // 工资查询
	private SalaryAppAdapter salaryAppAdapter;
	private ArrayList<Map<String, Object>> salaryAppList; // 工资查询功能list
	private DBHelper db;
	private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content view is set, so it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personnel);
		setLeftTitle(R.string.personnel_manage);

		db = new DBHelper(this);
		// The handle stays open for the activity's lifetime so each tap can write its usage count;
		// onDestroy closes it.
		database = db.getWritableDatabase();

		// init must run first, because initSalaryAppList clears salaryAppList, which init creates.
		init();
		initSalaryAppList();
	}

	private void init() {
		salaryAppList = new ArrayList<Map<String, Object>>();
		gvSalary = (NoScrollGridView) findViewById(R.id.gv_personnel_salary);
		// The adapter keeps this same list object, so later changes to salaryAppList appear once
		// notifyDataSetChanged is called.
		salaryAppAdapter = new SalaryAppAdapter(this, salaryAppList);
		gvSalary.setAdapter(salaryAppAdapter);

		gvSalary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
				// The entry comes from the tag set in getView rather than from the position
				// argument.
				Map<String, Object> map = (Map<String, Object>) view.getTag();
				@SuppressWarnings("unchecked")
				Class<Activity> cls = (Class<Activity>) map.get("class");
				String name = PersonnelActivity.this.getString((Integer) map.get("name"));
				String code = String.valueOf(map.get("code"));

				// An entry with no class is ignored: no count is saved and nothing is started.
				if (null != cls) {
					// 保存访问次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(),
							LoginMessage.getOrgNo(), code, LoginMessage.getUserId());

					if (cls.equals(SalaryWebActivity.class)) {
						Intent intent = new Intent(PersonnelActivity.this, cls);
						intent.putExtra("ym", MyDateUtil.getLastMonthStr());
						startActivity(intent);
					} else {
						Intent intent = new Intent(PersonnelActivity.this, cls);
						startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * 初始化工资查询list
	 */
	private void initSalaryAppList() {
		// Clearing first lets the method run again without adding a duplicate entry.
		salaryAppList.clear();

		Map<String, Object> moreApp = new HashMap<String, Object>();
		moreApp.put("name", R.string.salary_check);
		moreApp.put("icon", R.mipmap.ic_personnel_salary);
		moreApp.put("class", SalaryWebActivity.class);
		moreApp.put("code", APP_CODE_SALARY);
		// A tips value of 0 hides the badge in getView.
		moreApp.put("tips", 0);
		salaryAppList.add(moreApp);

		// On the onCreate path the adapter already exists, so the grid redraws with the new entry.
		if (salaryAppAdapter != null)
			salaryAppAdapter.notifyDataSetChanged();
	}


	// 工资查询
	private class SalaryAppAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<Map<String, Object>> list;

		private SalaryAppAdapter(Context context,
								 ArrayList<Map<String, Object>> list) {
			this.mLayoutInflater = LayoutInflater.from(context);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused and only a missing one is inflated, so every field must be
			// set again below.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_assets_apps, parent, false);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon_iv);
			TextView name = (TextView) convertView.findViewById(R.id.name_tv);
			TextView tips = (TextView) convertView
					.findViewById(R.id.tv_assets_apps_tip);
			Map<String, Object> map = getItem(position);
			// The tag is reset on every bind so a recycled cell reports its current entry to the
			// click listener.
			convertView.setTag(map);
			name.setText((Integer) map.get("name"));
			icon.setImageResource((Integer) map.get("icon"));

			// tips的设值
			int tipsValue = (Integer) map.get("tips");
			// Badge rule: 0 hides it, 5 shows "5", and 120 shows "99+".
			if (tipsValue == 0) {
				tips.setVisibility(View.GONE);
			} else {
				tips.setVisibility(View.VISIBLE);
				if (tipsValue > 99) {
					tips.setText("99+");
				} else {
					tips.setText(String.valueOf(tipsValue));
				}
			}
			return convertView;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is closed before the helper that opened it.
		if (null != database) {
			database.close();
		}

		if (db != null) {
			db.close();
		}
	}
}
