/*
 * Lists employees for one allocation, chosen by dwbh and fpid from the intent, and opens the
 * detail screen for a tapped row. initData builds a fresh list and adapter and posts the request.
 * The listener's onSuccess fills the list from the response and attaches the adapter, or switches
 * the LoadingView to its empty or failed state. The LoadingView is the ListView's empty view, and
 * tapping it in either state calls initData again. Each row keeps the raw JSON of its server
 * record so the detail screen can read its columns.
 */
package com.sydanix.mobilehrp.ui.performance.secondary.dept;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.dialog.LoadingView.OnLoadEmptyClickListener;
import com.sydanix.corelib.widget.dialog.LoadingView.OnLoadFailClickListener;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 员工列表
 * 
 */
public class PerformanceSecondaryPersonListActivity extends BaseActivity {

	// 界面控件
	private LoadingView mLoadingView;
	/**
	 * Its empty view is mLoadingView, which shows whenever the adapter has no rows or none is
	 * attached.
	 */
	private ListView mLv;

	// 从上一级页面获取的参数
	private String dwbh;
	private String fpid;

	// 数据
	private PersonAdapter personAdapter;
	/**
	 * Rows with keys id, name, money and detail. Each initData call replaces the list rather than
	 * clearing it.
	 */
	private ArrayList<Map<String, String>> personList;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, which window features require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_secondary_person_list);
		setLeftTitle("员工列表");

		dwbh = getIntent().getStringExtra("dwbh");
		fpid = getIntent().getStringExtra("fpid");

		init();
		initData();
	}

	private void init() {
		loadingDialog = new LoadingDialog(this);

		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// Both retry listeners call initData, which restarts from an empty list.
		mLoadingView.setOnLoadFailClickListener(new OnLoadFailClickListener() {

			@Override
			public void onClick() {
				initData();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new OnLoadEmptyClickListener() {

			@Override
			public void onClick() {
				initData();
			}
		});

		mLv = (ListView) findViewById(R.id.lv_performance_secondary_person_list);
		mLv.setEmptyView(mLoadingView);
		mLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the row's fields as strings. detail carries the whole JSON record, which
				// the detail screen parses for its lm columns.
				Intent intent = new Intent();
				intent.setClass(PerformanceSecondaryPersonListActivity.this,
						PerformanceSecondaryPersonDetailActivity.class);
				intent.putExtra("detail",
						String.valueOf(personList.get(position).get("detail")));
				intent.putExtra("dwbh", dwbh);
				intent.putExtra("id",
						String.valueOf(personList.get(position).get("id")));
				intent.putExtra("name",
						String.valueOf(personList.get(position).get("name")));
				intent.putExtra("money",
						String.valueOf(personList.get(position).get("money")));
				startActivity(intent);
			}
		});

	}

	/**
	 * Public so the LoadingView listeners can rerun it. Each call replaces personList and
	 * personAdapter before the request, so a retry never appends to old rows.
	 */
	public void initData() {
		personList = new ArrayList<Map<String, String>>();
		personAdapter = new PersonAdapter(personList);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("dwbh", dwbh);
		// fpId is sent here but not in the detail screen's request.
		params.put("fpId", fpid);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid
				.addRequest(new JsonObjectPostRequest(
						AppConfig.NetWork.URI_GET_PERFORMANCE_SECONDARY_COMMON_DETAIL,
						params, new getListResponseListener()));
	}

	private class PersonAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Map<String, String>> list;
		/**
		 * A single holder field is reassigned on each getView call rather than kept per row.
		 */
		private ViewHolder holder = null;

		public PersonAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(PerformanceSecondaryPersonListActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since rows carry no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates the row and looks up its three text views only for a new view. Recycled
			// views get their holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.listitem_performance_secondary_person_list, null);
				holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_performance_secondary_person_list_id);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_performance_secondary_person_list_name);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_item_performance_secondary_person_list_money);
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvId.setText(String.valueOf(list.get(position).get("id")));
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			// String.valueOf turns a missing money value into the text null before MoneyUtil sees
			// it.
			holder.tvMoney.setText(MoneyUtil.getMoneyWith2Decimal(String.valueOf(list.get(position).get("money"))));
			
			return convertView;
		}

		/**
		 * ViewHolder设计模式Adapter 目的：减少findviewbyId的次数
		 * 
		 */
		class ViewHolder {
			public TextView tvId;
			public TextView tvName;
			public TextView tvMoney;
		}
		
	}

	/*
	 * 网络访问处理
	 */
	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				Boolean success = jsonObject.getBoolean("success");
				String msg = jsonObject.getString("msg");
				if (success) {
					// Builds rows when the data array is non-empty; otherwise the empty state is
					// shown, and tapping it retries. A missing data key throws and ends in the
					// catch below.
					if (jsonObject.getJSONArray("data").length() > 0
							|| personList.size() != 0) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String id = obj.getString("emp_card");
							String name = obj.getString("emp_name");
							String money = obj.getString("amount");
							Map<String, String> item = new HashMap<String, String>();
							item.put("id", id);
							item.put("name", name);
							item.put("money", money);
							// Stores the record's JSON text so every field, including the numbered
							// columns, reaches the detail screen.
							item.put("detail", String.valueOf(obj));
							personList.add(item);
						}
						// The adapter is attached only after all rows are added, so no change
						// notification is needed.
						mLv.setAdapter(personAdapter);
					} else {
						mLv.setVisibility(View.GONE);
						// 1：无数据
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				} else {
					// The server reported failure: its msg is shown, and the failed state lets the
					// user retry.
					Toast.makeText(PerformanceSecondaryPersonListActivity.this, msg, Toast.LENGTH_SHORT)
							.show();
					mLv.setVisibility(View.GONE);
					// 2：加载失败
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				// Any parse error is handled like a server failure, with the list hidden and retry
				// offered.
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError)
				Toast.makeText(PerformanceSecondaryPersonListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			else if (error instanceof ServerError)
				Toast.makeText(PerformanceSecondaryPersonListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(PerformanceSecondaryPersonListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();

			// Hiding the list and setting the failed state lets the user tap the LoadingView to
			// call initData again.
			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}
}
