/*
 * Shows a paged list of logistics orders fetched from the server, lets the user filter it through
 * a search screen, and opens one order's goods on tap. onRefresh starts over at offset zero with a
 * fresh list and adapter, and onLoadMore advances the offset by size. Both post the same parameter
 * set to one endpoint. A single response listener parses the rows into string maps, then either
 * attaches the new adapter or notifies the existing one, depending on mode. Filter values live in
 * fields that the search screen returns through onActivityResult, after which the list is cleared
 * and reloaded.
 */
package com.sydanix.mobilehrp.ui.logistics.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物流部 - 订单管理
 */
public class LogisticsOrdersListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private LoadingView mLoadingView;
	private XListView lvOrders;
	private OrdersAdapter ordersAdapter;
	/**
	 * Set to "refresh" or "loadmore" just before a request is sent. The shared response listener
	 * reads it to decide whether to attach the new adapter or notify the existing one, and whether
	 * to roll back the offset when the server reports failure.
	 */
	private String mode;
	// 订单列表数据
	private ArrayList<Map<String, String>> ordersList;
	// 参数
	private int page;
	/**
	 * Filter values sent with each request. They start empty, are passed to the search screen, and
	 * are replaced by what it returns.
	 */
	private String beginDate = "";
	private String endDate = "";
	/**
	 * Sent as the ischeck filter unchanged until the search screen returns another value.
	 */
	private String ischeck = "-1";
	private String providerName = "";
	private String goodsName = "";
	/**
	 * Overwritten with the login value in init, and later by whatever the search screen returns.
	 */
	private String dwbh = "";
	/**
	 * Rows requested per call, and also the step by which page advances, so page works as a row
	 * offset: 0, 20, 40 and so on. A reply with fewer than size rows is taken as the last one.
	 */
	private int size = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_orders_list);
		setLeftTitle("订单管理");
		// init must run before the first request so that lvOrders and mLoadingView exist when the
		// response listener touches them.
		init();
		onRefresh();
	}

	private void init() {
		dwbh = LoginMessage.getDwbh();
		// The loading view with the standard empty id serves as the list's empty view. Both its
		// fail and its empty state retry by starting a full refresh from offset zero.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView
				.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {

					@Override
					public void onClick() {
						onRefresh();
					}
				});
		mLoadingView
				.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {

					@Override
					public void onClick() {
						onRefresh();
					}
				});

		// 搜索
		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 页面跳转
						Intent intent = new Intent();
						intent.setClass(LogisticsOrdersListActivity.this,
								LogisticsOrdersSearchActivity.class);
						// The current filters are handed to the search screen. Request code 0 is
						// what onActivityResult checks for.
						intent.putExtra("beginDate", beginDate);
						intent.putExtra("endDate", endDate);
						intent.putExtra("ischeck", ischeck);
						intent.putExtra("providerName", providerName);
						intent.putExtra("goodsName", goodsName);
						intent.putExtra("dwbh", dwbh);
						startActivityForResult(intent, 0);
					}
				});

		lvOrders = (XListView) findViewById(R.id.lv_logistics_orders);
		lvOrders.setPullRefreshEnable(true);
		lvOrders.setPullLoadEnable(true);
		lvOrders.setEmptyView(mLoadingView);
		lvOrders.setXListViewListener(this);

		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 页面跳转
				Intent intent = new Intent();
				intent.setClass(LogisticsOrdersListActivity.this,
						LogisticsOrdersGoodsActivity.class);
				// The row is read through the list view, so the guid comes from the adapter
				// that is currently displayed, with the header row already accounted for.
				intent.putExtra("guid", String.valueOf(((Map<?, ?>) parent
						.getItemAtPosition(position)).get("guid")));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Resets the offset and replaces both the list and the adapter. The new adapter is
		// attached only when a successful reply has filled the list, so until then the previously
		// attached adapter stays on screen.
		page = 0;
		mode = "refresh";
		ordersList = new ArrayList<Map<String, String>>();
		ordersAdapter = new OrdersAdapter(ordersList);
		// Credentials and unit values come from LoginMessage on every call, and authDate is
		// recomputed by getDate each time.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("hbdwbh", LoginMessage.getHbdwbh());
		map.put("dwbh", dwbh);
		map.put("beginDate", beginDate);
		map.put("endDate", endDate);
		map.put("ischeck", ischeck);
		map.put("providerName", providerName);
		map.put("goodsName", goodsName);
		map.put("page", page);
		map.put("size", size);
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getDate());
		map.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_LOGISTICS_ORDERS_LIST, map,
				new getListResponseListener());
		Netroid.addRequest(request);
	}

	@Override
	public void onLoadMore() {
		// Advances the row offset before sending. With size 20, the first load-more after a
		// refresh asks for 20 and the next for 40.
		page += size;
		mode = "loadmore";
		// Same parameters as onRefresh. The reply's rows are appended to the existing ordersList,
		// which the attached adapter already references.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("hbdwbh", LoginMessage.getHbdwbh());
		map.put("dwbh", dwbh);
		map.put("beginDate", beginDate);
		map.put("endDate", endDate);
		map.put("ischeck", ischeck);
		map.put("providerName", providerName);
		map.put("goodsName", goodsName);
		map.put("page", page);
		map.put("size", size);
		map.put("hrpId", LoginMessage.getUserId());
		map.put("hrpPwd", LoginMessage.getUserPwd());
		map.put("hrpUnitId", LoginMessage.getUserUnitId());
		map.put("authDate", getDate());
		map.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_LOGISTICS_ORDERS_LIST, map,
				new getListResponseListener());
		Netroid.addRequest(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 for request code 0 applies new filters. Any other result leaves the
		// current filters and list untouched.
		if (requestCode == 0 && resultCode == 1) {
			beginDate = data.getExtras().getString("beginDate");
			endDate = data.getExtras().getString("endDate");
			ischeck = data.getExtras().getString("ischeck");
			providerName = data.getExtras().getString("providerName");
			goodsName = data.getExtras().getString("goodsName");
			dwbh = data.getExtras().getString("dwbh");
			// 加载中
			mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
			// Clearing the old list and notifying its adapter removes stale rows at once, because
			// onRefresh swaps in a new adapter only once the reply arrives.
			ordersList.clear();
			ordersAdapter.notifyDataSetChanged();
			onRefresh();
		}
	}

	/**
	 * Wraps the same list object that ordersList held at construction, so rows appended by the
	 * listener appear after notifyDataSetChanged or setAdapter without copying.
	 */
	private class OrdersAdapter extends BaseAdapter {
		private ViewHolder holder = null;
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;

		private OrdersAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			this.mInflater = LayoutInflater.from(LogisticsOrdersListActivity.this);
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
			// Rows are inflated once and their text views cached in a tag. Recycled views reuse
			// the cached holder instead of searching the layout again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_logistics_orders_list, null);
				holder.tvId = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_orders_id);
				holder.tvStatus = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_orders_status);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_orders_person);
				holder.tvPhone = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_orders_phone);
				holder.tvDept = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_orders_dept);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_orders_time);
				holder.tvCompany = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_orders_company);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// String.valueOf turns a missing key into the text "null". The listener stores all
			// eight keys on every row, using blanks for null fields.
			holder.tvId.setText(String.valueOf(list.get(position).get("code")));
			holder.tvStatus.setText(String.valueOf(list.get(position).get(
					"state")));
			holder.tvName.setText(String.valueOf(list.get(position)
					.get("person")));
			holder.tvPhone
					.setText(String.valueOf(list.get(position).get("tel")));
			holder.tvDept
					.setText(String.valueOf(list.get(position).get("dept")));
			holder.tvTime
					.setText(String.valueOf(list.get(position).get("date")));
			holder.tvCompany.setText(String.valueOf(list.get(position).get(
					"company")));
			return convertView;
		}

		class ViewHolder {
			private TextView tvId;
			private TextView tvStatus;
			private TextView tvName;
			private TextView tvPhone;
			private TextView tvDept;
			private TextView tvTime;
			private TextView tvCompany;
		}
	}

	private class getListResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			// Both indicators are stopped on every successful reply, whichever mode sent the
			// request.
			lvOrders.stopRefresh();
			lvOrders.stopLoadMore();
			try {
				Boolean success = response.getBoolean("success");
				// msg is read before success is checked, so a reply lacking it throws and lands in
				// the catch block.
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					int len = data.getJSONArray("root").length();
					// On a refresh ordersList is new and empty, so zero rows means the empty
					// state. On a load-more with earlier rows present, zero rows falls through to
					// the else branch, which turns loading off and only notifies.
					if (len <= 0 && ordersList.size() == 0) {
						lvOrders.setVisibility(View.GONE);
						// 无数据
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// Fewer rows than size means nothing more to fetch. For example, 13 rows
						// with size 20 turns pull-to-load off, while exactly 20 keeps it on, so
						// one more request may come back empty.
						if (len < size) {
							lvOrders.setPullLoadEnable(false);
						} else {
							lvOrders.setPullLoadEnable(true);
						}
						JSONArray root = data.getJSONArray("root");
						for (int i = 0; i < root.length(); i++) {
							JSONObject jsonObject = root.getJSONObject(i);
							// A JSON null and the literal string "null" both become an empty
							// string. The same rule is applied to each text field below.
							String guid = jsonObject.isNull("lading_guid")
									|| "null".equals(jsonObject.getString("lading_guid")) ? ""
									: jsonObject.getString("lading_guid");
							String code = jsonObject.isNull("lading_code")
									|| "null".equals(jsonObject.getString("lading_code")) ? ""
									: jsonObject.getString("lading_code");
							String date = jsonObject.isNull("lading_time")
									|| "null".equals(jsonObject.getString("lading_time")) ? ""
									: jsonObject.getString("lading_time");
							String company = jsonObject.isNull("provider_name")
									|| "null".equals(jsonObject.getString("provider_name")) ? ""
									: jsonObject.getString("provider_name");
							String tel = jsonObject.isNull("contact_mobile")
									|| "null".equals(jsonObject.getString("contact_mobile")) ? ""
									: jsonObject.getString("contact_mobile");
							String person = jsonObject.isNull("input_name")
									|| "null".equals(jsonObject.getString("input_name")) ? ""
									: jsonObject.getString("input_name");
							// Status codes 0, 1 and 9 are turned into labels, and any other value
							// is shown as received.
							String state = jsonObject.getString("ischeck");
							if ("0".equals(state)) {
								state = "未开始";
							} else if ("1".equals(state)) {
								state = "开始采购";
							} else if ("9".equals(state)) {
								state = "完成采购";
							}
							String dept = jsonObject.isNull("bmnames")
									|| "null".equals(jsonObject.getString("bmnames")) ? ""
									: jsonObject.getString("bmnames");

							Map<String, String> map = new HashMap<String, String>();
							map.put("guid", guid);
							map.put("code", code);
							map.put("date", date);
							map.put("company", company);
							map.put("tel", tel);
							map.put("person", person);
							map.put("state", state);
							map.put("dept", dept);
							ordersList.add(map);
						}
						// A refresh attaches the adapter built in onRefresh, whose list now holds
						// the parsed rows. A load-more only notifies the adapter already attached.
						if (mode.equals("refresh")) {
							lvOrders.setAdapter(ordersAdapter);
						} else {
							ordersAdapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(LogisticsOrdersListActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					// Rolls the offset back so the next load-more requests the same rows again.
					// For example, 40 goes back to 20, and the next pull sends 40 once more.
					if (mode.equals("loadmore")) {
						page = page - size;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse failure hides the list and shows the fail state, whose tap handler
				// restarts from offset zero.
				lvOrders.setVisibility(View.GONE);
				// 加载失败
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			// The toast text is chosen by error type: timeout, server error, or anything else.
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(LogisticsOrdersListActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(LogisticsOrdersListActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LogisticsOrdersListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			// Indicators are stopped here as well, so a failed pull does not leave its spinner
			// running.
			lvOrders.stopRefresh();
			lvOrders.stopLoadMore();
			// In either mode the list is hidden and the fail state shown. The offset is left as it
			// was, but a retry tap calls onRefresh, which resets it to zero.
			lvOrders.setVisibility(View.GONE);
			// 加载失败
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}

	}
}
