/*
 * Shows regional referral statistics for the logged-in organisation over a date range that the
 * user picks, defaulting to the whole previous month. On creation, and each time the commit button
 * is tapped, the two date texts and the organisation id are posted to the server, and
 * getInfoResponseListener parses the reply into groupList. Each group holds a count and a list of
 * per-organisation rows with a totals row added at the end. MyAdapter shows each group as a header
 * with a fixed label chosen by its position, and one child row holding a nested ListView driven by
 * ChildAdapter. The shared field timeType records which date row was tapped, so the picker's OK
 * button knows which text to fill; init must run before initData because initData reads those
 * texts.
 */
package com.sydanix.mobilehrp.ui.director;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobilehrp.widget.MyTimeWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the three referral groups in one expandable list, with a date-range filter that reloads
 * the data on demand.
 */
public class DirectorSearchTransferActivity extends BaseActivity {

	/**
	 * Shown when a request starts and dismissed when it finishes, through the listener's
	 * onPreExecute and onFinish.
	 */
	private LoadingDialog loadingDialog;

	private ExpandableListView mLv;

	private ArrayList<Map<String, Object>> groupList;
	private MyAdapter myAdapter;
	private ArrayList<Map<String, String>> childList;

	private TextView tvStarttime;
	private TextView tvEndtime;
	private TextView tvCommit;
	private LinearLayout llStarttime;
	private LinearLayout llEndtime;

	private MyTimeWindow myTimeWindow;
	/**
	 * 0 means the start-date row opened the picker; any other value means the end-date row did.
	 */
	private int timeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set; calling it after
		// setContentView raises an error.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_director_search_transfer);

		setLeftTitle("区域转诊");

		// Must come before initData, since initData reads the date text views that init looks up
		// and fills.
		init();
		initData();
	}

	private void init() {
		loadingDialog = new LoadingDialog(this);
		myTimeWindow = new MyTimeWindow(this, true);
		// Writes the picked time into the start or end text, based on timeType, which the row
		// click set before showing the window.
		myTimeWindow.setOnOkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timeType == 0) {
					tvStarttime.setText(myTimeWindow.getTime());
				}else{
					tvEndtime.setText(myTimeWindow.getTime());
				}
				myTimeWindow.dismiss();
			}
		});
		llStarttime = (LinearLayout) findViewById(R.id.ll_director_search_transfer_starttime);
		llEndtime = (LinearLayout) findViewById(R.id.ll_director_search_transfer_endtime);
		tvStarttime = (TextView) findViewById(R.id.tv_director_search_transfer_starttime);
		tvEndtime = (TextView) findViewById(R.id.tv_director_search_transfer_endtime);
		tvCommit = (TextView) findViewById(R.id.tv_director_search_transfer_commit);
		// Gives the first query a default range covering the whole previous month.
		tvStarttime.setText(getMonthStart());
		tvEndtime.setText(getMonthEnd());

		mLv = (ExpandableListView) findViewById(R.id.lv_director_search_transfer);
		// Clearing the built-in indicator leaves the arrow ImageView in each group view as the
		// only expand marker.
		mLv.setGroupIndicator(null); // 去掉默认带的箭头
		llStarttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeType = 0;
				// Closing a window that is already open, before showing it again, lets one picker
				// serve both rows.
				if(myTimeWindow.isShowing()){
					myTimeWindow.dismiss();
				}
				myTimeWindow.showAtLocation(
						(View) findViewById(R.id.ll_director_search_transfer),
						Gravity.BOTTOM, 0, 0);
			}
		});

		llEndtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeType = 1;
				if(myTimeWindow.isShowing()){
					myTimeWindow.dismiss();
				}
				myTimeWindow.showAtLocation(
						(View) findViewById(R.id.ll_director_search_transfer),
						Gravity.BOTTOM, 0, 0);
			}
		});

		tvCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a new query with the dates now shown; the list changes only once a
				// successful reply has built a new adapter.
				initData();
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The old adapter keeps its own reference to the earlier list, so the screen keeps showing
		// old data until onSuccess sets a new adapter.
		groupList = new ArrayList<Map<String, Object>>();

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Dates are sent exactly as they are displayed, so their yyyy-MM-dd text form is what the
		// server receives.
		paramsMap.put("startTime", String.valueOf(tvStarttime.getText()));
		paramsMap.put("endTime", String.valueOf(tvEndtime.getText()));
		paramsMap.put("orgId", LoginMessage.getOrgId());

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_DIRECTOR_SEARCH_TRANSFER, paramsMap,
				new getInfoResponseListener()));
	}

	/**
	 * 获取上月月初日期
	 * 
	 * @return
	 */
	private String getMonthStart() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		Calendar calendar = Calendar.getInstance();
		// Stepping back one month handles the year change: in January this gives December of the
		// previous year.
		calendar.add(Calendar.MONTH, -1);
		return format.format(calendar.getTime()) + "-" + "01";
	}

	/**
	 * 获取上月月末日期
	 * 
	 * @return
	 */
	private String getMonthEnd() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -1);
		// Gives the real length of that month, such as 28 or 29 for February and 30 or 31 for the
		// others; it is always two digits, so no padding is needed.
		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return format.format(calendar.getTime()) + "-" + lastDay;
	}

	/**
	 * Each group map carries "count" (shown in the header) and "child" (the list of row maps shown
	 * under it).
	 */
	private class MyAdapter extends BaseExpandableListAdapter {
		private ArrayList<Map<String, Object>> groupList;

		public MyAdapter(ArrayList<Map<String, Object>> groupList) {
			this.groupList = groupList;

		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group has exactly one child, a single row that holds the group's whole list in
			// a nested ListView.
			return 1;
		}

		@Override
		public Map<String, Object> getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public ArrayList<Map<String, String>> getChild(int groupPosition,
				int childPosition) {
			// The unchecked cast relies on onSuccess having stored an ArrayList of string maps
			// under "child".
			return (ArrayList<Map<String, String>>) groupList.get(groupPosition)
					.get("child");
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
			// Ids are the positions, which stay stable because the list is rebuilt only by setting
			// a new adapter.
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						DirectorSearchTransferActivity.this).inflate(
						R.layout.listitem_director_search_transfer_group, null);

				holder = new GroupHolder();
				holder.tvIcon = (TextView) convertView
						.findViewById(R.id.tv_item_director_search_transfer_icon);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_director_search_transfer_name);
				holder.tvCount = (TextView) convertView
						.findViewById(R.id.tv_item_director_search_transfer_count);
				holder.imgvArrow = (ImageView) convertView
						.findViewById(R.id.imgv_item_director_search_transfer_arrow);
				convertView.setTag(holder);

			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			String count = String.valueOf(
					getGroup(groupPosition).get("count"));

			if (groupPosition == 0) {
				Drawable drawable = getResources().getDrawable(
						R.mipmap.ic_director_dean_next);
				// setCompoundDrawables draws nothing unless the drawable's bounds are set, so they
				// are set here to its minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				holder.tvIcon.setText("总院下转");
				holder.tvIcon.setCompoundDrawables(null, drawable, null, null);
				holder.tvName.setText("下转人数");

			} else if (groupPosition == 1) {
				Drawable drawable = getResources().getDrawable(
						R.mipmap.ic_director_dean_upper);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				holder.tvIcon.setText("基卫上转");
				holder.tvIcon.setCompoundDrawables(null, drawable, null, null);
				holder.tvName.setText("上转人数");

			} else if (groupPosition == 2) {
				Drawable drawable = getResources().getDrawable(
						R.mipmap.ic_director_dean_abroad);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				holder.tvIcon.setText("总院转外");
				holder.tvIcon.setCompoundDrawables(null, drawable, null, null);
				holder.tvName.setText("转外人数");
			}

			// The arrow follows the expanded state on each bind, because recycled views would
			// otherwise keep the previous arrow.
			if (isExpanded) {
				holder.imgvArrow.setBackgroundResource(R.mipmap.ic_arrow_down);
			} else {
				holder.imgvArrow
						.setBackgroundResource(R.mipmap.ic_arrow_right);
			}

			holder.tvCount.setText(count);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						DirectorSearchTransferActivity.this).inflate(
						R.layout.listitem_director_search_transfer_child, null);
				holder = new ChildHolder();
				holder.lvChild = (ListView) convertView
						.findViewById(R.id.lv_item_director_search_transfer_child);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			ArrayList<Map<String, String>> child = getChild(groupPosition,
					childPosition);

			// A new ChildAdapter is made on every bind, so a recycled child view always shows the
			// rows of the group it is now bound to.
			holder.lvChild.setAdapter(new ChildAdapter(child));

			// Runs only after the adapter is set, so it works on the rows of the group just bound.
			ListviewUtility.setListViewHeightBasedOnChildren(holder.lvChild);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class GroupHolder {
			private TextView tvIcon;
			private TextView tvName;
			private TextView tvCount;
			private ImageView imgvArrow;
		}

		private class ChildHolder {
			private ListView lvChild;
		}
	}

	private class ChildAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * One holder field is reused by every getView call, which is reassigned from the view's
		 * tag or a new holder before use.
		 */
		private ViewHolder holder = null;
		private ArrayList<Map<String, String>> list;

		public ChildAdapter(ArrayList<Map<String, String>> list) {

			this.list = list;

			mInflater = LayoutInflater.from(DirectorSearchTransferActivity.this);

		}

		@Override
		public int getCount() {
			// Counts the per-organisation rows plus the totals row that onSuccess adds at the end.
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(
								R.layout.listitem_listitem_director_search_transfer_child,
								null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_item_director_search_transfer_name);
				holder.tvOutpatient = (TextView) convertView
						.findViewById(R.id.tv_item_item_director_search_transfer_outpatient);
				holder.tvInhospital = (TextView) convertView
						.findViewById(R.id.tv_item_item_director_search_transfer_inhospital);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// String.valueOf turns a missing key into the text "null" rather than throwing.
			String name = String.valueOf(list.get(position).get(
					"name"));
			String outpatient = String.valueOf(list.get(position).get(
					"outpatient"));
			String inhospital = String.valueOf(list.get(position).get(
					"inhospital"));

			holder.tvName.setText(name);
			holder.tvOutpatient.setText(outpatient);
			holder.tvInhospital.setText(inhospital);

			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
			public TextView tvOutpatient;
			public TextView tvInhospital;
		}

	}

	/**
	 * 获取区域转诊统计数据
	 */
	private class getInfoResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// getBoolean and getString throw if a key is missing, and so does reading "msg"
				// before the check; the catch below then only logs, leaving the earlier list and
				// showing no message.
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success) {
					JSONObject data = response.getJSONObject("data");

					// 下转转诊
					JSONObject objToDown = data.getJSONObject("toDown");
					Map<String, Object> childToDownMap = null;
					ArrayList<Map<String, String>> childToDown = null;

					childToDownMap = new HashMap<String, Object>();
					childToDown = new ArrayList<Map<String, String>>();

					JSONArray itemsToDown = objToDown.getJSONArray("items");

					// Runs one extra step past the array: for two items, i = 0 and 1 add
					// organisation rows and i = 2 adds the totals row, giving three rows in all.
					for (int i = 0; i < itemsToDown.length() + 1; i++) {
						if (i == itemsToDown.length()) {
							Map<String, String> childMapToDown = new HashMap<String, String>();
							// The totals row takes its outpatient and inpatient figures from the
							// section's mzTotalCount and zyTotalCount fields, not from summing the
							// items.
							childMapToDown.put("name", "合计");
							childMapToDown.put("outpatient",
									objToDown.getString("mzTotalCount"));
							childMapToDown.put("inhospital",
									objToDown.getString("zyTotalCount"));
							childToDown.add(childMapToDown);
						} else {
							JSONObject objectToDown = itemsToDown
									.getJSONObject(i);
							Map<String, String> childMapToDown = new HashMap<String, String>();
							childMapToDown.put("name",
									objectToDown.getString("orgName"));
							childMapToDown.put("outpatient",
									objectToDown.getString("mzCount"));
							childMapToDown.put("inhospital",
									objectToDown.getString("zyCount"));
							childToDown.add(childMapToDown);
						}
					}
					childToDownMap
							.put("count", objToDown.getString("allTotalCount"));
					childToDownMap.put("child", childToDown);
					// Added first, so it becomes group position 0.
					groupList.add(childToDownMap);

					// 上转转诊
					JSONObject objToUp = data.getJSONObject("toUp");
					Map<String, Object> childToUpMap = null;
					ArrayList<Map<String, String>> childToUp = null;

					childToUpMap = new HashMap<String, Object>();
					childToUp = new ArrayList<Map<String, String>>();

					JSONArray itemsToUp = objToUp.getJSONArray("items");

					for (int i = 0; i < itemsToUp.length() + 1; i++) {
						if (i == itemsToUp.length()) {
							Map<String, String> childMapToUp = new HashMap<String, String>();
							childMapToUp.put("name", "合计");
							childMapToUp.put("outpatient",
									objToUp.getString("mzTotalCount"));
							childMapToUp.put("inhospital",
									objToUp.getString("zyTotalCount"));
							childToUp.add(childMapToUp);
						} else {
							JSONObject objectToUp = itemsToUp.getJSONObject(i);
							Map<String, String> childMapToUp = new HashMap<String, String>();
							childMapToUp.put("name",
									objectToUp.getString("orgName"));
							childMapToUp.put("outpatient",
									objectToUp.getString("mzCount"));
							childMapToUp.put("inhospital",
									objectToUp.getString("zyCount"));
							childToUp.add(childMapToUp);
						}
					}
					childToUpMap.put("count", objToUp.getString("allTotalCount"));
					childToUpMap.put("child", childToUp);
					// Added second, so it becomes group position 1.
					groupList.add(childToUpMap);

					// 转外转诊
					JSONObject objOut = data.getJSONObject("toOut");
					Map<String, Object> childOutMap = null;
					ArrayList<Map<String, String>> childOut = null;

					childOutMap = new HashMap<String, Object>();
					childOut = new ArrayList<Map<String, String>>();

					JSONArray itemsOut = objOut.getJSONArray("items");

					for (int i = 0; i < itemsOut.length() + 1; i++) {
						if (i == itemsOut.length()) {
							Map<String, String> childMapOut = new HashMap<String, String>();
							childMapOut.put("name", "合计");
							childMapOut.put("outpatient",
									objOut.getString("mzTotalCount"));
							childMapOut.put("inhospital",
									objOut.getString("zyTotalCount"));
							childOut.add(childMapOut);
						} else {
							JSONObject objectOut = itemsOut.getJSONObject(i);
							Map<String, String> childMapOut = new HashMap<String, String>();
							childMapOut.put("name",
									objectOut.getString("orgName"));
							childMapOut.put("outpatient",
									objectOut.getString("mzCount"));
							childMapOut.put("inhospital",
									objectOut.getString("zyCount"));
							childOut.add(childMapOut);
						}
					}
					childOutMap.put("count", objOut.getString("allTotalCount"));
					childOutMap.put("child", childOut);
					// Added third, so it becomes group position 2.
					groupList.add(childOutMap);

					// A new adapter over the filled list replaces the old one, which also
					// collapses every group.
					myAdapter = new MyAdapter(groupList);
					mLv.setAdapter(myAdapter);

				} else {
					// On a reply with success false, the server's msg is shown and the list is
					// left as it was.
					Toast.makeText(
							DirectorSearchTransferActivity.this,
							msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// The base handler runs first; a toast then picks its wording by error type, checking
			// timeout, then server error, then any other failure.
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(DirectorSearchTransferActivity.this,
						"访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(DirectorSearchTransferActivity.this,
						"服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(DirectorSearchTransferActivity.this,
						"访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
