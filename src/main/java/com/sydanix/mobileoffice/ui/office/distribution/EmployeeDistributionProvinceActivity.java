/*
 * Shows how employees are spread over provinces and cities, and how many of them have not clocked
 * in today. The province tree comes from a serialized "groupList" extra. When that extra is
 * absent, it comes from a POST request for the user's organization, parsed with Gson. initData
 * walks province, city, district and person, stores an unclocked count at each level plus a grand
 * total, and refreshes the expandable list. Each province row expands into one child holding a
 * nested list of its cities, and tapping a city opens the district screen for that city.
 */
package com.sydanix.mobileoffice.ui.office.distribution;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.City;
import com.sydanix.mobileoffice.data.DistributionPerson;
import com.sydanix.mobileoffice.data.District;
import com.sydanix.mobileoffice.data.Province;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.widget.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeDistributionProvinceActivity extends BaseActivity {
	private MyAdapter myAdapter;
	private Gson gson = new Gson();
	/**
	 * The same list object is handed to MyAdapter, so adding to it and calling
	 * notifyDataSetChanged updates the list without creating a new adapter.
	 */
	private ArrayList<Province> groupList;
	private TextView tvUnclocks;
	private LoadingView mLoadingView;
	private ExpandableListView mLv;
	/**
	 * Running total of unclocked people over the whole tree, shown in tvUnclocks; only initData
	 * adds to it.
	 */
	private int allUnclocks = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee_distribution_province);
		setLeftTitle("省市分布情况");
		Intent intent = getIntent();
		groupList = (ArrayList<Province>) intent.getSerializableExtra("groupList");
		// Without an extra, the list starts empty and is bound to the adapter before the request
		// fills it. init must run before loadData because the response listener uses mLoadingView
		// and mLv.
		if (null == groupList) {
			groupList = new ArrayList<>();			
			init();
			loadData();
		} else {
			init();
			// With a supplied tree, counts are computed at once and the first province is opened.
			initData();
			mLv.expandGroup(0);
		}
		
	}
	
	private void init() {
		tvUnclocks = (TextView) findViewById(R.id.tv_employee_distribution_province_unclocks);
		
		//加载视图
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		// The failed state and the empty state of the loading view both retry by sending the same
		// request again.
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				loadData();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
			@Override
			public void onClick() {
				loadData();
			}
		});
		//列表
		mLv = (ExpandableListView) findViewById(R.id.lv_employee_distribution_province);
		// Passing null removes the default group indicator; the arrow image in each group row
		// shows the expanded state instead.
		mLv.setGroupIndicator(null);
		// While the adapter has no groups, the loading view is shown in place of the list.
		mLv.setEmptyView(mLoadingView);
		myAdapter = new MyAdapter(groupList);
		mLv.setAdapter(myAdapter);		
	}
	
	/**
	 * Posts the organization id; the reply arrives asynchronously in
	 * LocationRenderResponseListener, which switches the loading view's state and fills groupList.
	 */
	private void loadData() {
		Map<String, Object> params = new HashMap<>();
		params.put("orgId", UserInfo.getOrgId());
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_ALL_EMPLOYEE_LOCATIONS_NEW, params, new LocationRenderResponseListener());
		Netroid.addRequest(jsonObjectPostRequest);
	}
	
	/**
	 * A person counts as unclocked when clockTime is 0, or when that time formatted as yyyy-MM-dd
	 * differs from the current date. Example: a district with one person at 0, one clocked
	 * yesterday and one clocked today gets 2. Its city sums its districts, the province sums its
	 * cities, and each unclocked person also adds 1 to allUnclocks.
	 */
	private void initData() {
		for (int i = 0; i < groupList.size(); i++) {
			Province province = groupList.get(i);
			int unclocksProvince = 0;
			for (int j = 0; j < province.getCities().size(); j++) {
				City city = province.getCities().get(j);
				int unclocksCity = 0;
				for (int k = 0; k < city.getDistricts().size(); k++) {
					District district = city.getDistricts().get(k);
					int unclocksDistrict = 0;
					for (int l = 0; l < district.getLocations().size(); l++) {
						DistributionPerson person = district.getLocations().get(l);
						if (0 == person.getClockTime()) {
							unclocksDistrict++;
							allUnclocks++;
						} else {
							String date = DateUtil.getDateStr(person.getClockTime(), "yyyy-MM-dd");
							if (!date.equals(DateUtil.getCurrDate())) {
								unclocksDistrict++;
								allUnclocks++;
							}
						}
					}
					district.setUnclocks(unclocksDistrict);
					unclocksCity += unclocksDistrict;
				}
				city.setUnclocks(unclocksCity);
				unclocksProvince += unclocksCity;
			}
			province.setUnclocks(unclocksProvince);
		}
		// Notifying after the counts are stored lets the group and city rows show the new numbers.
		myAdapter.notifyDataSetChanged();
		tvUnclocks.setText("未打卡" + allUnclocks + "人");
	}
	
	/**
	 * Groups are provinces; each group has exactly one child, and that child's data is the
	 * province's whole city list.
	 */
	private class MyAdapter extends BaseExpandableListAdapter {
		
		private ArrayList<Province> groupList;
		
		private MyAdapter(ArrayList<Province> list) {
			this.groupList = list;
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A single child row per province, drawn as a nested list of all its cities.
			return 1;
		}

		@Override
		public Province getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public ArrayList<City> getChild(int groupPosition, int childPosition) {
			return groupList.get(groupPosition).getCities();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(EmployeeDistributionProvinceActivity.this).inflate(R.layout.listitem_employee_distribution_dept_group, null);
				groupHolder = new GroupHolder();
				groupHolder.tvName = (TextView) convertView.findViewById(R.id.tv_item_employee_distribution_dept_group_name);
				groupHolder.tvPersons = (TextView) convertView.findViewById(R.id.tv_item_employee_distribution_dept_group_persons);
				groupHolder.tvUnclocks = (TextView) convertView.findViewById(R.id.tv_item_employee_distribution_dept_group_unclocks);
				groupHolder.imgvArrow = (ImageView) convertView.findViewById(R.id.imgv_item_employee_distribution_dept_group_arrow);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			Province province = getGroup(groupPosition);
			// A province with an empty name is shown as "未知".
			groupHolder.tvName.setText("".equals(province.getName()) ? "未知" : province.getName());
			groupHolder.tvPersons.setText(String.valueOf(province.getAccount()));
			groupHolder.tvUnclocks.setText(String.valueOf(province.getUnclocks()));
			// A zero count uses the normal text color; any other count is shown in red.
			if (province.getUnclocks() == 0) {
				groupHolder.tvUnclocks.setTextColor(getResources().getColor(R.color.main_text));
			} else {
				groupHolder.tvUnclocks.setTextColor(getResources().getColor(R.color.money_red));
			}
			// The arrow points up while the group is expanded and down while it is collapsed.
			if (isExpanded) {
				groupHolder.imgvArrow.setBackgroundResource(R.mipmap.ic_arrow_up);
			} else {
				groupHolder.imgvArrow.setBackgroundResource(R.mipmap.ic_arrow_down);
			}
			return convertView;
		}
		
		private class GroupHolder {
			private TextView tvName;
			private TextView tvPersons;
			private TextView tvUnclocks;
			private ImageView imgvArrow;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(EmployeeDistributionProvinceActivity.this).inflate(R.layout.listitem_employee_distribution_province_child, null);
				childHolder = new ChildHolder();
				childHolder.lvChild = (MyListView) convertView.findViewById(R.id.lv_item_employee_distribution_province_child);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			// A new ChildAdapter is built on every bind, because a recycled child view may have
			// shown another province's cities.
			final ArrayList<City> list = getChild(groupPosition, childPosition);
			ChildAdapter childAdapter = new ChildAdapter(list);
			childHolder.lvChild.setAdapter(childAdapter);
			// Sets the nested list's height from its rows so the cities are laid out inside the
			// child row.
			ListviewUtility.setListViewHeightBasedOnChildren(childHolder.lvChild);
			// The listener is set again on each bind so it reads the city list of the province now
			// shown.
			childHolder.lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View itemView, int position,
						long id) {
					// EmployeeDistributionDistrictActivity reads these extras under the keys
					// cityName, list and cityUnclocks; the keys must match there.
					String cityName = list.get(position).getName();
					int cityUnclocks = list.get(position).getUnclocks();
					ArrayList<District> districts = list.get(position).getDistricts();
					Intent intent = new Intent();
					intent.setClass(EmployeeDistributionProvinceActivity.this, EmployeeDistributionDistrictActivity.class);
					intent.putExtra("cityName", cityName);
					intent.putExtra("list", districts);
					intent.putExtra("cityUnclocks", cityUnclocks);
					startActivity(intent);
				}
				
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		private class ChildHolder {
			private MyListView lvChild;
		}
	}
	
	/**
	 * Adapter for the nested city list, with one row per city showing its name, account value and
	 * unclocked count.
	 */
	private class ChildAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<City> list;
		
		private ChildAdapter(ArrayList<City> list) {
			this.list = list;
			mInflater = LayoutInflater.from(EmployeeDistributionProvinceActivity.this);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public City getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_listitem_employee_distribution_province_child, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_item_employee_distribution_province_child_name);
				holder.tvPersons = (TextView) convertView.findViewById(R.id.tv_item_item_employee_distribution_province_child_persons);
				holder.tvUnclocks = (TextView) convertView.findViewById(R.id.tv_item_item_employee_distribution_province_child_unclocks);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final City city = getItem(position);
			
			// Same color rule as the province rows: red only when the city has unclocked people.
			if (city.getUnclocks() == 0) {
				holder.tvUnclocks.setTextColor(getResources().getColor(R.color.main_text));
			} else {
				holder.tvUnclocks.setTextColor(getResources().getColor(R.color.money_red));
			}
			// Cities with an empty name are shown as "未知".
			holder.tvName.setText("".equals(city.getName()) ? "未知" : city.getName());
			holder.tvPersons.setText(String.valueOf(city.getAccount()));
			holder.tvUnclocks.setText(String.valueOf(city.getUnclocks()));
			return convertView;
		}
		
		class ViewHolder {
			private TextView tvName;
			private TextView tvPersons;
			private TextView tvUnclocks;
		}
	}
	
	/**
	 * Handles the distribution request: it shows the loading state before the call, then either
	 * fills the list or switches the loading view to its empty or failed state.
	 */
	private class LocationRenderResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// 0: loading, 1: empty, 2: failed
			mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				// getBoolean throws JSONException when "success" is missing or not a boolean, and
				// that exception leads to the failed state below.
				if (jsonObject.getBoolean("success")) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// An empty data array shows the empty state, whose click retries the request;
					// initData still runs, so the header text is set either way.
					if (0 == jsonArray.length()) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// The TypeToken keeps the generic element type, so Gson builds Province
						// objects with their nested cities, districts and people.
						Type type = new TypeToken<ArrayList<Province>>(){}.getType();
						ArrayList<Province> array = gson.fromJson(String.valueOf(jsonArray), type);
						// Appending into the shared list, rather than replacing it, keeps the
						// adapter pointing at the data it displays.
						groupList.addAll(array);
					}
					initData();
				} else {
					mLv.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (JSONException e) {
				// A malformed response ends in the same failed state as a reply with success set
				// to false.
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			// A timeout shows the network warning, and every other error shows the request-failed
			// message. The list is then hidden and the failed state is shown, which lets the user
			// retry.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(EmployeeDistributionProvinceActivity.this, R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(EmployeeDistributionProvinceActivity.this, R.string.warn_request_fail);
			} else {
				ToastUtil.toast(EmployeeDistributionProvinceActivity.this, R.string.warn_request_fail);
			}
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}
}
