/*
 * Shows the employees returned by a single POST request as expandable groups, one per distinct dn
 * value, with a header line giving how many people have not clocked in today. initData sends the
 * request and LocationRenderResponseListener turns each data row's "el" object into a
 * DistributionPerson and appends it to the matching group in groupList. It then sorts groupList
 * with comp and refreshes MyAdapter. groupList is the single list that the listener fills and that
 * MyAdapter reads. Each group renders one child row: a nested list driven by ChildAdapter, where
 * tapping a person opens a detail screen and the call area opens the dialer.
 */
package com.sydanix.mobileoffice.ui.office.distribution;

import android.content.Intent;
import android.net.Uri;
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
import android.widget.LinearLayout;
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
import com.sydanix.mobileoffice.data.DistributionDept;
import com.sydanix.mobileoffice.data.DistributionPerson;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.util.EmployeeDistributionDeptComp;
import com.sydanix.mobileoffice.widget.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns groupList and fills it from the response callback; the list adapter reads the
 * same list object.
 */
public class EmployeeDistributionDeptActivity extends BaseActivity{
	private ExpandableListView mLv;
	/**
	 * The same ArrayList instance is handed to MyAdapter in init, so later additions and sorting
	 * show up after notifyDataSetChanged without a new adapter.
	 */
	private ArrayList<DistributionDept> groupList;
	private MyAdapter myAdapter;
	private LoadingView mLoadingView;
	/**
	 * Shows the count of people not clocked in today, summed over all rows of one response.
	 */
	private TextView tvUnclocks;// 未打卡
	/**
	 * Sets group order in onSuccess through Collections.sort; the ordering rule lives in that
	 * comparator's class.
	 */
	private EmployeeDistributionDeptComp comp = new EmployeeDistributionDeptComp();

	@Override
	protected void onCreate(Bundle arg0) {
		// Window features must be requested before any content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.activity_employee_distribution_dept);
		setLeftTitle("部门人员分布情况");
		init();
		initData();
	}

	/**
	 * Binds the views and adapters; it must run before initData, because the response callback
	 * writes into groupList, tvUnclocks and mLoadingView.
	 */
	private void init() {
		groupList = new ArrayList<DistributionDept>();

		tvUnclocks = (TextView) findViewById(R.id.tv_employee_distribution_dept_unclocks);

		// The loading view doubles as the list's empty view; tapping it in the failed or empty
		// state reruns initData, which sends the same request again.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				initData();
			}
		});
		mLoadingView
				.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {

					@Override
					public void onClick() {
						initData();
					}
				});
		mLv = (ExpandableListView) findViewById(R.id.lv_employee_distribution_dept);
		// A null indicator hides the default expand arrow; getGroupView draws its own arrow from
		// isExpanded instead.
		mLv.setGroupIndicator(null);
		mLv.setEmptyView(mLoadingView);
		// The adapter wraps groupList by reference, so it is empty until onSuccess adds groups.
		myAdapter = new MyAdapter(groupList);
		mLv.setAdapter(myAdapter);
	}

	/**
	 * Sends the location request for the current user's org and op id; the result arrives
	 * asynchronously in LocationRenderResponseListener.
	 */
	private void initData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orgId", UserInfo.getOrgId());
		params.put("employeeId", UserInfo.getUserInfo().getEmployee()
				.getOpId());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_FETCH_EMPLOYEE_RECENT_LOCATIONS_NEW,
				params, new LocationRenderResponseListener()));
	}

	/**
	 * Handles the request's lifecycle: shows loading before the request, builds the groups on
	 * success, and shows the failure state on a server-reported failure, a JSON error or a network
	 * error.
	 */
	private class LocationRenderResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Switches the empty view to its loading state while the request is in flight.
			mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		/**
		 * When "success" is true, parses every row of "data" and groups rows by their dn string,
		 * creating a group the first time a dn appears. It counts a person as not clocked in when
		 * clockTime is 0 or falls on a day other than today. The per-group count goes into
		 * DistributionDept.unclocks and the overall count into unclock.
		 */
		@Override
		public void onSuccess(JSONObject response) {
			try {
				// The total across all groups; it stays 0 when data is empty, so the header then
				// reads zero.
				int unclock = 0;// 未打卡
				if (response.getBoolean("success")) {// 成功
					JSONArray data = response.getJSONArray("data");
					// An empty array keeps the list hidden and shows the empty state; the header
					// text below is still updated.
					if (data.length() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setVisibility(View.VISIBLE);
						// STATE_LOAD_EMPTY is used for an empty result. STATE_LOAD_FAIL below is used for
						// every failure path.
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// Any missing non-nullable key makes a get call throw JSONException, which
						// stops parsing and shows the failure state. Groups already added by
						// earlier rows remain in groupList.
						for (int i = 0; i < data.length(); i++) {
							String iconPath = data.getJSONObject(i)
									.getJSONObject("el").getString("iconPath");
							String phone = data.getJSONObject(i)
									.getJSONObject("el").getString("phone");
							double lon = data.getJSONObject(i)
									.getJSONObject("el").getDouble("lon");
							double lat = data.getJSONObject(i)
									.getJSONObject("el").getDouble("lat");
							// isNull is true both for an explicit JSON null and for an absent key,
							// so either case yields 0 here; the same goes for place, clockTime and
							// clockPlace. A clockTime of 0 then counts as not clocked in.
							long time = 0 ;
							if (data.getJSONObject(i).getJSONObject("el").isNull("time")) {
								 time = 0 ;
							} else {
								 time = data.getJSONObject(i)
										.getJSONObject("el").getLong("time");
							}
							String place = "";
							if (data.getJSONObject(i).getJSONObject("el").isNull("place")) {
								place = "";
							} else {
								place = data.getJSONObject(i)
										.getJSONObject("el").getString("place");
							}
							String province = data.getJSONObject(i)
									.getJSONObject("el").getString("province");
							String city = data.getJSONObject(i)
									.getJSONObject("el").getString("city");
							String district = data.getJSONObject(i)
									.getJSONObject("el").getString("district");
							long clockTime = 0 ;
							if (data.getJSONObject(i).getJSONObject("el").isNull("clockTime")) {
								clockTime = 0 ;
							} else {
								clockTime = data.getJSONObject(i).getJSONObject("el").getLong("clockTime");
							}
							String clockPlace = "";
							if (data.getJSONObject(i).getJSONObject("el").isNull("clockPlace")) {
								clockPlace = "";
							} else {
								clockPlace = data.getJSONObject(i)
										.getJSONObject("el")
										.getString("clockPlace");
							}
							int deptSort = data.getJSONObject(i)
									.getJSONObject("el").getInt("deptSort");
							String ei = data.getJSONObject(i)
									.getJSONObject("el").getString("ei");
							String url = data.getJSONObject(i)
									.getJSONObject("el").getString("url");
							String dn = data.getJSONObject(i)
									.getJSONObject("el").getString("dn");
							String en = data.getJSONObject(i)
									.getJSONObject("el").getString("en");
							String jt = data.getJSONObject(i)
									.getJSONObject("el").getString("jt");
							// The first row always starts a new group, because no groups have been
							// matched yet in this pass.
							if (i == 0) {// 新定义group和child
								DistributionDept group = new DistributionDept();
								ArrayList<DistributionPerson> childList = new ArrayList<DistributionPerson>();
								DistributionPerson child = new DistributionPerson();
								child.setIconPath(iconPath);
								child.setPhone(phone);
								child.setLon(lon);
								child.setLat(lat);
								child.setTime(time);
								child.setPlace(place);
								child.setProvince(province);
								child.setCity(city);
								child.setDistrict(district);
								child.setClockTime(clockTime);
								child.setClockPlace(clockPlace);
								child.setDeptSort(String.valueOf(deptSort));
								child.setEi(ei);
								child.setUrl(url);
								child.setDn(dn);
								child.setEn(en);
								child.setJt(jt);
								childList.add(child);
								// group赋值
								group.setName(dn);
								group.setPersons(1);
								group.setSort(deptSort);
								// A clockTime of 0 means no clock-in is recorded, so this person
								// counts toward both the group and the total.
								if (clockTime == 0) {
									group.setUnclocks(1);
									unclock++;
								} else {
									// The clock time is formatted as a yyyy-MM-dd date string and
									// compared with DateUtil.getCurrDate() as text. Only an exact
									// match counts as clocked in today.
									if (DateUtil
											.getDateStr(child.getClockTime(),
													"yyyy-MM-dd").equals(
													DateUtil.getCurrDate())) {
										group.setUnclocks(0);
									} else {
										group.setUnclocks(1);
										unclock++;
									}
								}
								group.setChildList(childList);
								groupList.add(group);
							} else {
								// 查询是否有同部门的group
								boolean hasSame = false;
								// Scans every existing group and compares names with dn
								// case-sensitively. Because a group is only created when no name
								// matched, each dn has exactly one group.
								for (int j = 0; j < groupList.size(); j++) {
									DistributionDept group = groupList.get(j);
									if (dn.equals(group.getName())) {// 有相同的部门
										ArrayList<DistributionPerson> childList = group
												.getChildList();
										DistributionPerson child = new DistributionPerson();
										child.setIconPath(iconPath);
										child.setPhone(phone);
										child.setLon(lon);
										child.setLat(lat);
										child.setTime(time);
										child.setPlace(place);
										child.setProvince(province);
										child.setCity(city);
										child.setDistrict(district);
										child.setClockTime(clockTime);
										child.setClockPlace(clockPlace);
										child.setDeptSort(String
												.valueOf(deptSort));
										child.setEi(ei);
										child.setUrl(url);
										child.setDn(dn);
										child.setEn(en);
										child.setJt(jt);
										childList.add(child);
										// Example: rows A (clockTime 0), A (clocked today) and B
										// (clocked yesterday) give A persons 2 with unclocks 1, B
										// persons 1 with unclocks 1, and a header of 2.
										group.setPersons(group.getPersons() + 1);
										// Reads the stored count and writes it back after the same
										// today test used for new groups, so existing and new
										// groups apply one rule.
										int unclocks = group.getUnclocks();
										if (clockTime == 0) {
											unclocks++;
											unclock++;
										} else {
											if (!DateUtil.getDateStr(
													child.getClockTime(),
													"yyyy-MM-dd").equals(
													DateUtil.getCurrDate())) {
												unclocks++;
												unclock++;
											}
										}
										group.setUnclocks(unclocks);
										group.setChildList(childList);
										hasSame = true;
									}
								}
								// 如果没有同部门的group
								if (!hasSame) {
									// Reached when no existing group name equals dn; it builds a
									// group the same way as the i == 0 branch.
									DistributionDept group = new DistributionDept();
									ArrayList<DistributionPerson> childList = new ArrayList<DistributionPerson>();
									DistributionPerson child = new DistributionPerson();
									child.setIconPath(iconPath);
									child.setPhone(phone);
									child.setLon(lon);
									child.setLat(lat);
									child.setTime(time);
									child.setPlace(place);
									child.setProvince(province);
									child.setCity(city);
									child.setDistrict(district);
									child.setClockTime(clockTime);
									child.setClockPlace(clockPlace);
									child.setDeptSort(String.valueOf(deptSort));
									child.setEi(ei);
									child.setUrl(url);
									child.setDn(dn);
									child.setEn(en);
									child.setJt(jt);
									childList.add(child);
									// group赋值
									group.setName(dn);
									group.setPersons(1);
									group.setSort(deptSort);
									if (clockTime == 0) {
										group.setUnclocks(1);
										unclock++;
									} else {
										if (DateUtil.getDateStr(
												child.getClockTime(),
												"yyyy-MM-dd").equals(
												DateUtil.getCurrDate())) {
											group.setUnclocks(0);
										} else {
											group.setUnclocks(1);
											unclock++;
										}
									}
									group.setChildList(childList);
									groupList.add(group);
								}
							}
						}
						// Sorting happens once, after all rows are added, so group positions are
						// final before the adapter is told to redraw.
						Collections.sort(groupList, comp);
						myAdapter.notifyDataSetChanged();
					}
					// Runs for both the empty and the non-empty success paths, but not when
					// "success" is false.
					tvUnclocks.setText("未打卡" + unclock + "人");
				} else {// 失败
					// A false "success" flag shows the same failure state as a parse or network
					// error.
					mLv.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (JSONException e) {
				// A JSON error shows the retryable failure state instead of propagating out of the
				// callback.
				e.printStackTrace();
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		/**
		 * Every error type shows a toast and the failure state. Only a timeout gets the
		 * network-check message; server and other errors share the request-failed text.
		 */
		@Override
		public void onError(NetroidError error) {
			if (error instanceof TimeoutError) {
				ToastUtil.toast(EmployeeDistributionDeptActivity.this,
						R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(EmployeeDistributionDeptActivity.this,
						R.string.warn_request_fail);
			} else {
				ToastUtil.toast(EmployeeDistributionDeptActivity.this,
						R.string.warn_request_fail);
			}
			mLv.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	/**
	 * Gives each group exactly one child row, and that row holds the group's whole person list, so
	 * expanding a group shows all its people at once.
	 */
	private class MyAdapter extends BaseExpandableListAdapter {
		private ArrayList<DistributionDept> groupList;

		/**
		 * Keeps a reference to the activity's list rather than a copy, which is why
		 * notifyDataSetChanged in onSuccess is enough to show new groups.
		 */
		private MyAdapter(ArrayList<DistributionDept> groupList) {
			this.groupList = groupList;
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public DistributionDept getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Reuses convertView through its GroupHolder tag and fills the name, person count and
		 * not-clocked-in count.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						EmployeeDistributionDeptActivity.this).inflate(
						R.layout.listitem_employee_distribution_dept_group,
						null);
				holder = new GroupHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_employee_distribution_dept_group_name);
				holder.tvPersons = (TextView) convertView
						.findViewById(R.id.tv_item_employee_distribution_dept_group_persons);
				holder.tvUnclocks = (TextView) convertView
						.findViewById(R.id.tv_item_employee_distribution_dept_group_unclocks);
				holder.imgvArrow = (ImageView) convertView
						.findViewById(R.id.imgv_item_employee_distribution_dept_group_arrow);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			DistributionDept group = getGroup(groupPosition);
			holder.tvName.setText(group.getName());
			holder.tvPersons.setText(String.valueOf(group.getPersons()));
			holder.tvUnclocks.setText(String.valueOf(group.getUnclocks()));
			// A zero count is drawn in the normal text color; any positive count is drawn in red.
			if (group.getUnclocks() == 0) {
				holder.tvUnclocks.setTextColor(getResources().getColor(
						R.color.main_text));
			} else {
				holder.tvUnclocks.setTextColor(getResources().getColor(
						R.color.money_red));
			}
			// The arrow image follows the expanded state, because the built-in group indicator is
			// turned off in init.
			if (isExpanded) {
				holder.imgvArrow.setBackgroundResource(R.mipmap.ic_arrow_up);
			} else {
				holder.imgvArrow.setBackgroundResource(R.mipmap.ic_arrow_down);
			}
			return convertView;
		}

		/**
		 * Always 1, regardless of how many persons the group has; the persons are laid out by the
		 * nested list in getChildView.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		/**
		 * Returns the group's full person list for the single child position, ignoring
		 * childPosition.
		 */
		@Override
		public ArrayList<DistributionPerson> getChild(int groupPosition,
				int childPosition) {
			return groupList.get(groupPosition).getChildList();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Builds the one child row of a group: a MyListView bound to a fresh ChildAdapter over
		 * that group's persons.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						EmployeeDistributionDeptActivity.this).inflate(
						R.layout.listitem_employee_distribution_dept_child,
						null);
				holder = new ChildHolder();
				holder.lvChild = (MyListView) convertView
						.findViewById(R.id.lv_item_employee_distribution_dept_child);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			final ArrayList<DistributionPerson> list = getChild(groupPosition,
					childPosition);
			// A new ChildAdapter is set on every bind, so a recycled row never shows a previous
			// group's people.
			holder.lvChild.setAdapter(new ChildAdapter(list));
			// Called after setAdapter, so the height helper works with the adapter that was just
			// set.
			ListviewUtility.setListViewHeightBasedOnChildren(holder.lvChild);
			holder.lvChild
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int pos, long arg3) {
							// list is the captured person list of this group, so pos indexes the
							// tapped person directly.
							DistributionPerson person = list.get(pos);
							Intent intent = new Intent();
							intent.setClass(
									EmployeeDistributionDeptActivity.this,
									EmployeeDistributionInfoActivity.class);
							// Passes the person as an intent extra, so DistributionPerson must be
							// storable in an intent (Serializable or Parcelable).
							intent.putExtra("person", person);
							startActivity(intent);
						}
					});
			return convertView;
		}

		private class GroupHolder {
			private TextView tvName;
			private TextView tvPersons;
			private TextView tvUnclocks;
			private ImageView imgvArrow;
		}

		private class ChildHolder {
			private MyListView lvChild;
		}
	}

	/**
	 * Renders one row per person in a group: name, job title, dn, place and a time line, plus a
	 * tip and a dial action.
	 */
	private class ChildAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<DistributionPerson> list;
		/**
		 * Set on every getView call, from a new ViewHolder or from the recycled view's tag, before
		 * any field is read.
		 */
		private ViewHolder holder = null;

		private ChildAdapter(ArrayList<DistributionPerson> list) {
			this.list = list;
			mInflater = LayoutInflater
					.from(EmployeeDistributionDeptActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public DistributionPerson getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates the row the first time and reuses the tagged ViewHolder afterwards, then binds
		 * the person at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(
								R.layout.listitem_listitem_employee_distribution_dept_child,
								null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_item_employee_distribution_dept_child_name);
				holder.tvTip = (TextView) convertView
						.findViewById(R.id.tv_item_item_employee_distribution_dept_child_tip);
				holder.tvJobTitle = (TextView) convertView
						.findViewById(R.id.tv_item_item_employee_distribution_dept_child_job_title);
				holder.tvDept = (TextView) convertView
						.findViewById(R.id.tv_item_item_employee_distribution_dept_child_dept);
				holder.tvPlace = (TextView) convertView
						.findViewById(R.id.tv_item_item_employee_distribution_dept_child_place);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_item_item_employee_distribution_dept_child_time);
				holder.llCall = (LinearLayout) convertView
						.findViewById(R.id.ll_item_item_employee_distribution_dept_child_call);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DistributionPerson person = getItem(position);
			holder.tvName.setText(person.getEn());
			// The tip is shown under the same rule the groups use for counting: no clockTime, or a
			// clockTime not dated today.
			if (person.getClockTime() == 0) {
				holder.tvTip.setVisibility(View.VISIBLE);
			} else {
				if (DateUtil.getDateStr(person.getClockTime(), "yyyy-MM-dd")
						.equals(DateUtil.getCurrDate())) {
					holder.tvTip.setVisibility(View.GONE);
				} else {
					holder.tvTip.setVisibility(View.VISIBLE);
				}
			}
			holder.tvJobTitle.setText(person.getJt());
			holder.tvDept.setText(person.getDn());
			holder.tvPlace.setText(person.getPlace());
			// Shows the last clock-in time only when the clock-in is dated today; otherwise it
			// shows the last location time from the time field.
			if (person.getClockTime() == 0) {
				holder.tvTime.setText("最后定位时间："
						+ DateUtil.getDateStr(person.getTime(),
								"yyyy-MM-dd HH:mm:ss"));
			} else {
				if (DateUtil.getDateStr(person.getClockTime(), "yyyy-MM-dd")
						.equals(DateUtil.getCurrDate())) {
					holder.tvTime.setText("最后打卡时间："
							+ DateUtil.getDateStr(person.getClockTime(),
									"yyyy-MM-dd HH:mm:ss"));
				} else {
					holder.tvTime.setText("最后定位时间："
							+ DateUtil.getDateStr(person.getTime(),
									"yyyy-MM-dd HH:mm:ss"));
				}
			}
			// A new listener is attached on each bind, so a recycled row dials the person it
			// currently shows.
			holder.llCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + person.getPhone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView tvName;
			private TextView tvTip;
			private TextView tvJobTitle;
			private TextView tvDept;
			private TextView tvPlace;
			private TextView tvTime;
			private LinearLayout llCall;
		}
	}
}
