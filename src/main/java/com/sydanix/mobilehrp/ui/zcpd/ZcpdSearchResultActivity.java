/*
 * Runs a query over the local ZCPD_INFO table for one department and storage, adding filter text
 * supplied by the caller, and lists each matching asset with its code, name and inventory state.
 * onCreate reads the intent extras into fields before init runs. init opens the database, builds
 * searchList from the cursor and hands that same list to ResultAdapter, so the rows on screen and
 * the item-click lookup share one list by position. Tapping a row copies that asset's values into
 * extras for ZcpdSearchResultDetailActivity. The helper and connection opened in init stay open
 * until onDestroy closes them.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.util.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索结果列表
 */
public class ZcpdSearchResultActivity extends BaseActivity
{
	private ListView lv_zcpd_search_result;
	/**
	 * Rows read once in init, one map per cursor row with ten fixed keys; both the adapter and the
	 * click handler read it, so a list index equals a ListView position.
	 */
	private ArrayList<Map<String, String>> searchList;
	private DBHelper db;
	private SQLiteDatabase database;
	/**
	 * Extra SQL text appended verbatim after the two bound conditions. It must carry its own
	 * leading connector, such as " and ...", or be empty, because it is concatenated directly.
	 */
	private String sql_search_condition;
	private String deptName;
	private String deptId;
	/**
	 * When equal to "shbcode", both the list row and the detail screen show zicbh as the code; any
	 * other value, including null, shows shebeibh.
	 */
	private String hideTv;
	private String storageNow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before super.onCreate and setContentView, since window features can't be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcpd_search_result);
		setLeftTitle("查询结果");
		// Every extra is read before init, because init uses deptId, storageNow, deptName and
		// sql_search_condition at once.
		sql_search_condition = getIntent().getStringExtra("sql_search_condition");
		deptId = getIntent().getStringExtra("deptId");
		deptName = getIntent().getStringExtra("deptName");
		hideTv = getIntent().getStringExtra("hideTv");
		storageNow = getIntent().getStringExtra("storageNow");
		init();
	}
	
	private void init()
	{
		searchList = new ArrayList<Map<String, String>>();
		db = new DBHelper(this.getApplicationContext());
		database = db.getWritableDatabase();
		setSubtitle(deptName);
		lv_zcpd_search_result = (ListView) findViewById(R.id.lv_zcpd_search_result);

		// With condition " and pandstate='已盘点'" the query becomes "... where shiybm=? and dwbh=?
		// and pandstate='已盘点'", with deptId and storageNow bound to the two placeholders in that
		// order. A null condition would append the text "null".
		String sql = "select * from ZCPD_INFO where shiybm=? and dwbh=?" + sql_search_condition;
		
		Cursor c = database.rawQuery(sql, new String[] {deptId, storageNow});
		while (c.moveToNext())
		{
			String zicbh = c.getString(c.getColumnIndexOrThrow("zicbh"));
			String shebeibh = c.getString(c.getColumnIndexOrThrow("shebeibh"));
			String zicmc = c.getString(c.getColumnIndexOrThrow("zicmc"));
			String zicgg = c.getString(c.getColumnIndexOrThrow("zicgg"));
			// The department is taken from deptName in the intent rather than from the row, so
			// every row carries the name the caller passed.
			String shiybm = deptName;
			String zicjz = c.getString(c.getColumnIndexOrThrow("zicjz"));
			String pandstate = c.getString(c.getColumnIndexOrThrow("pandstate"));
			String cunfdd = c.getString(c.getColumnIndexOrThrow("cunfdd"));
			String gouzdate = c.getString(c.getColumnIndexOrThrow("gouzdate"));
			String remark = c.getString(c.getColumnIndexOrThrow("remark"));
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("zicbh", zicbh);
			map.put("shebeibh", shebeibh);
			map.put("zicmc", zicmc);
			map.put("zicgg", zicgg);
			map.put("shiybm", shiybm);
			map.put("zicjz", zicjz);
			map.put("pandstate", pandstate);
			map.put("cunfdd", cunfdd);
			map.put("gouzdate", gouzdate);
			map.put("remark", remark);
			searchList.add(map);
		}
		// Closed after the loop; an empty result leaves searchList empty and the list shows no
		// rows.
		c.close();
		
		ResultAdapter resultAdapter = new ResultAdapter(ZcpdSearchResultActivity.this, searchList);
		lv_zcpd_search_result.setAdapter(resultAdapter);
		
		lv_zcpd_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				Intent intent = new Intent();
				intent.setClass(ZcpdSearchResultActivity.this, ZcpdSearchResultDetailActivity.class);
				
				// String.valueOf turns a null column value into the text "null", so the detail
				// screen shows "null" rather than a blank for such fields.
				intent.putExtra("name", String.valueOf(searchList.get(position).get("zicmc")));
				intent.putExtra("size", String.valueOf(searchList.get(position).get("zicgg")));
				intent.putExtra("money", String.valueOf(searchList.get(position).get("zicjz")));
				intent.putExtra("dept", String.valueOf(searchList.get(position).get("shiybm")));
				intent.putExtra("time", String.valueOf(searchList.get(position).get("gouzdate")));
				intent.putExtra("remark", String.valueOf(searchList.get(position).get("remark")));
				intent.putExtra("status", String.valueOf(searchList.get(position).get("pandstate")));
				intent.putExtra("place", String.valueOf(searchList.get(position).get("cunfdd")));
				// Same choice as in getView, so the code shown in the detail matches the one shown
				// in the row.
				if ("shbcode".equals(hideTv))
				{
					intent.putExtra("code", String.valueOf(searchList.get(position).get("zicbh")));
				}
				else
				{
					intent.putExtra("code", String.valueOf(searchList.get(position).get("shebeibh")));
				}
				
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		// The connection is closed before its helper; both are null only if init never ran.
		if (database != null)
		{
			database.close();
		}
		if (db != null)
		{
			db.close();
		}
		super.onDestroy();
	}
	
	/**
	 * 点击空白处隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch not consumed by any view hides the soft keyboard, provided the focused view has
		// a window token.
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
		// Only the first Back event finishes the screen; auto-repeat events from a held key go to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class ResultAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<Map<String, String>> list;
		
		/**
		 * One holder shared across getView calls; every call reassigns it before use, so its value
		 * between calls means nothing.
		 */
		ViewHolder holder = null;
		
		public ResultAdapter(Context context, ArrayList<Map<String, String>> list)
		{
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		/**
		 * Returns the position itself, not the row map; code that needs row data reads searchList
		 * directly.
		 */
		@Override
		public Object getItem(int position)
		{
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new row only when the ListView offers no recycled view; otherwise the
			// holder kept as the tag spares repeated findViewById lookups.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_zcpd_search_result, null);
				holder.tv_item_zcpd_search_result_code = (TextView) convertView
						.findViewById(R.id.tv_item_zcpd_search_result_code);
				holder.tv_item_zcpd_search_result_status = (TextView) convertView
						.findViewById(R.id.tv_item_zcpd_search_result_status);
				holder.tv_item_zcpd_search_result_name = (TextView) convertView
						.findViewById(R.id.tv_item_zcpd_search_result_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// 根据hideTV来判断使用哪个标签显示到这里
			if ("shbcode".equals(hideTv))
			{
				holder.tv_item_zcpd_search_result_code.setText(String.valueOf(list.get(position).get("zicbh")));
			}
			else
			{
				holder.tv_item_zcpd_search_result_code.setText(String.valueOf(list.get(position).get("shebeibh")));
			}
			holder.tv_item_zcpd_search_result_status.setText(String.valueOf(list.get(position).get("pandstate")));
			holder.tv_item_zcpd_search_result_name.setText(String.valueOf(list.get(position).get("zicmc")));
			// 根据状态值是否为已盘点，设置盘点结果的颜色
			if (String.valueOf(list.get(position).get("pandstate")).equals("已盘点"))
			{
				holder.tv_item_zcpd_search_result_status.setTextColor(getResources()
						.getColor(R.color.main_color));
			}
			else
			{
				holder.tv_item_zcpd_search_result_status.setTextColor(getResources().getColor(
						R.color.zcpd_undo_search_text));
			}
			
			return convertView;
		}
		
		class ViewHolder
		{
			public TextView tv_item_zcpd_search_result_code;
			public TextView tv_item_zcpd_search_result_name;
			public TextView tv_item_zcpd_search_result_status;
		}
	}
}
