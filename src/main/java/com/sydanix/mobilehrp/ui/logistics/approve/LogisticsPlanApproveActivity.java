/*
 * Shows the logistics plans waiting at the current user's approval stage in a paged,
 * pull-to-refresh list, and opens a search screen or a detail screen from it. The list field, the
 * adapter, the mode string and the row offset are shared between the two request methods and the
 * response listener. Both methods post the same parameters, and the listener reads the mode to
 * choose how to show the rows. A refresh swaps in a fresh list and adapter, while a load-more
 * appends to the current list. A search result, or a detail screen returning result code 1, resets
 * the filter or the list and refreshes.
 */
package com.sydanix.mobilehrp.ui.logistics.approve;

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
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 库存计划管理-审核列表
 */
public class LogisticsPlanApproveActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Backing rows for the adapter. Each row is a map of display strings keyed storage, quantity,
	 * amount, mStatus, status, yshzzbGuid, inputName and date.
	 */
	private ArrayList<Map<String, String>> approveList;

	private XListView lvApprove;
	private ApproveAdapter approveAdapter;

	private LoadingView mLoadingView;

	private Calendar calendar;
	private int year, month, day;

	private String mode;// refresh loadmore
	/**
	 * Sent as the status filter. It is set by the first true approve flag in init; if none is true
	 * it keeps the int default 0.
	 */
	private int status;// 审核的单据
	private String beginDate = "";
	private String endDate = "";
	private String searchdwbh = "";
	private String goodsName = "";
	/**
	 * Row offset, not a page number: it starts at 0 and grows by size on each load-more, so the
	 * requests send 0, 20, 40 and so on.
	 */
	private int page;
	private int size = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this call
		// precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_plan_approve);
		setLeftTitle(R.string.title_activity_logistics_manage_approve);

		init();
		initDate();
		// The first load needs the dates from initDate and the views from init. It also creates
		// approveList and approveAdapter, which onActivityResult later depends on.
		onRefresh();
	}

	private void init() {
		// The checks run in order, so a user holding several approve flags gets the earliest
		// stage.
		if (LoginMessage.getLogisticsPlanApprove1()) {
			status = 0;// 仓库保存
		} else if (LoginMessage.getLogisticsPlanApprove2()) {
			status = 1;// 仓库审核
		} else if (LoginMessage.getLogisticsPlanApprove3()) {
			status = 3;// 采购审核
		} else if (LoginMessage.getLogisticsPlanApprove4()) {
			status = 5;// 主管审核
		}

		// Serves as the list's empty view, showing the loading, empty and failed states. Tapping
		// it in the failed or empty state reloads from offset 0.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
			@Override
			public void onClick() {
				onRefresh();
			}
		});

		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LogisticsPlanApproveActivity.this,
						LogisticsPlanApproveSearchActivity.class);
				// The current filter is sent so the search screen can start from it; its result
				// comes back under request code 0.
				intent.putExtra("beginDate", beginDate);
				intent.putExtra("endDate", endDate);
				intent.putExtra("goodsName", goodsName);
				intent.putExtra("dwbh", searchdwbh);
				startActivityForResult(intent, 0);
			}
		});

		lvApprove = (XListView) findViewById(R.id.lv_logistics_plan_approve);
		lvApprove.setPullRefreshEnable(true);// 设置下拉刷新
		lvApprove.setPullLoadEnable(true);// 设置加载更多
		lvApprove.setEmptyView(mLoadingView);
		lvApprove.setXListViewListener(this);
		// Opens the clicked plan's detail under request code 1, passing its guid, numeric status
		// and inputName from the row map.
		lvApprove.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.setClass(LogisticsPlanApproveActivity.this,
						LogisticsPlanApproveDetailActivity.class);
				intent.putExtra("yshzzbGuid", String.valueOf(item.get("yshzzbGuid")));
				intent.putExtra("status", String.valueOf(item.get("status")));
				intent.putExtra("inputName", String.valueOf(item.get("inputName")));
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * 初始化日期
	 */
	private void initDate() {
		// 搜索的默认时间为近一月
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);// Date月份+1
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// The end date is today as year-month-day. The month is zero-padded by getMonth and the
		// day is not, so the 5th of a month gives a day part of 5.
		endDate = year + "-" + getMonth(month) + "-" + day;

		// Calendar.add moves back one month and rolls the year when needed, so January becomes
		// December of the previous year.
		calendar.add(Calendar.MONTH, -1);// 月份减1
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);// Date月份+1
		// The start date reuses the day captured before the shift, joined to the shifted year and
		// month.
		beginDate = year + "-" + getMonth(month) + "-" + day;

	}

	/**
	 * Turns Calendar's 0-based month into a two-digit 1-based string. For example 0 gives "01", 8
	 * gives "09" and 9 gives "10".
	 */
	private String getMonth(int mon) {
		return mon < 9 ? "0" + (mon + (mon < 9 ? 1 : 1)) : String
				.valueOf(mon + (mon < 9 ? 1 : 1));
	}

	@Override
	public void onRefresh() {
		page = 0;
		mode = "refresh";
		// Swaps in a new list and adapter. The adapter is not attached until the response arrives
		// in refresh mode, so the old rows stay visible until then.
		approveList = new ArrayList<Map<String, String>>();
		approveAdapter = new ApproveAdapter(approveList);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("status", status);
		params.put("searchdwbh", searchdwbh);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("goodsName", goodsName);
		params.put("userGuid", LoginMessage.getUserGuid());
		params.put("page", page);
		params.put("size", size);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		// Login credentials and unit identifiers from LoginMessage go with every list request,
		// along with the value from getDate.
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_LOGISTICS_PLAN_APPROVE_LIST, params,
				new getListResponseListener()));
	}

	@Override
	public void onLoadMore() {
		// The offset advances before the request is sent. Rows that come back are appended to the
		// same approveList the current adapter holds.
		page += size;
		mode = "loadmore";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("status", status);
		params.put("searchdwbh", searchdwbh);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("goodsName", goodsName);
		params.put("userGuid", LoginMessage.getUserGuid());
		params.put("page", page);
		params.put("size", size);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_LOGISTICS_PLAN_APPROVE_LIST, params,
				new getListResponseListener()));
	}

	/**
	 * 解析列表
	 */
	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {// 返回true
					JSONObject data = response.getJSONObject("data");
					int lengthRoot = data.getJSONArray("root").length();
					// Rows are shown when this response has rows or earlier pages are already
					// loaded. A refresh starts with an empty list, so an empty refresh response
					// falls to the empty state, while an empty load-more keeps the existing rows.
					if (lengthRoot > 0 || approveList.size() != 0) {
						// A short page means the end was reached. With size 20, a response of 12
						// rows turns load-more off, while a full 20 leaves it on.
						if (lengthRoot < size) {
							lvApprove.setPullLoadEnable(false);
						} else {
							lvApprove.setPullLoadEnable(true);
						}
						JSONArray root = data.getJSONArray("root");
						for (int i = 0; i < root.length(); i++) {
							JSONObject item = root.getJSONObject(i);
							// Null fields become empty strings, so the row maps never hold null
							// for these keys.
							final String storage = item.isNull("dw_name") ? ""
									: StringUtils.getValue(item
											.getString("dw_name"));
							final String quantity = item.isNull("quantity") ? ""
									: StringUtils.getValue(item
											.getString("quantity"));
							final String amount = item.isNull("amount") ? ""
									: StringUtils.getValue(item
											.getString("amount"));
							final String yshzzbGuid = item.isNull("yshzzb_guid") ? ""
									: StringUtils.getValue(item
											.getString("yshzzb_guid"));
							final String inputName = item.isNull("inputname") ? ""
									: StringUtils.getValue(item
											.getString("inputname"));
							final String date = item.isNull("thedate") ? ""
									: StringUtils.getValue(item
											.getString("thedate"));
							// getInt throws if status is missing, and the catch below then marks
							// the whole load as failed.
							final int status1 = item.getInt("status");
							String s = ""; // 单据状态
							// Codes 0 to 7 pair a save step with an approve step for warehouse,
							// purchasing, supervisor and finance. Any other code leaves the label
							// empty.
							switch (status1) {
							case 0:
								s = "仓库保存";
								break;
							case 1:
								s = "仓库审核";
								break;
							case 2:
								s = "采购保存";
								break;
							case 3:
								s = "采购审核";
								break;
							case 4:
								s = "主管保存";
								break;
							case 5:
								s = "主管审核";
								break;
							case 6:
								s = "财务保存";
								break;
							case 7:
								s = "财务审核";
								break;
							}

							Map<String, String> map = new HashMap<String, String>();
							map.put("storage", storage);// 仓库
							map.put("quantity", quantity);// 数量
							// Amount is passed through MoneyUtil's two-decimal formatter before
							// display.
							map.put("amount", MoneyUtil
									.getMoneyWith2Decimal(amount));// 金额
							map.put("mStatus", s);// 单据状态
							map.put("status", String.valueOf(status1));
							map.put("yshzzbGuid", yshzzbGuid);
							map.put("inputName", inputName);
							map.put("date", date);
							approveList.add(map);
						}
						// On refresh the new adapter is attached here for the first time. On
						// load-more the adapter already holds this list, so a change notification
						// is enough.
						if (mode.equals("refresh")) {
							lvApprove.setAdapter(approveAdapter);
						} else {
							approveAdapter.notifyDataSetChanged();
						}
					} else {
						// Hiding the list leaves the LoadingView to show the empty state; its tap
						// handler refreshes again.
						lvApprove.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					}
				} else {
					// A false success flag shows the server's msg text and switches to the failed
					// state.
					Toast.makeText(LogisticsPlanApproveActivity.this,
							msg, Toast.LENGTH_SHORT)
							.show();
					lvApprove.setVisibility(View.GONE);
					mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				lvApprove.setVisibility(View.GONE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			// Picks the toast text by error type: timeout, server error, or any other failure. In
			// every case the list is hidden and the failed state is shown.
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(LogisticsPlanApproveActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(LogisticsPlanApproveActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LogisticsPlanApproveActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			lvApprove.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after both success and error. It stops both indicators because the listener
			// does not know which gesture started the request.
			lvApprove.stopRefresh();
			lvApprove.stopLoadMore();
		}
	};

	/**
	 * Binds row maps to list items. It keeps the list reference it was given, so rows added to
	 * approveList through that reference show up after notifyDataSetChanged.
	 */
	private class ApproveAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		/**
		 * One holder reference is shared across getView calls and reassigned on every call, either
		 * new or taken from the recycled view's tag.
		 */
		private ViewHolder holder = null;

		private ApproveAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			this.mInflater = LayoutInflater
					.from(LogisticsPlanApproveActivity.this);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new item view is inflated only when there is no recycled view. Its TextViews are
			// looked up once and cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_logistics_plan_approve_list, null);
				holder.tvStorage = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_plan_approve_storage);
				holder.tvQuantity = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_plan_approve_quantity);
				holder.tvAmount = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_plan_approve_amount);
				holder.tvStatus = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_plan_approve_status);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_plan_approve_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvStorage.setText(String.valueOf(list.get(position).get(
					"storage")));
			holder.tvQuantity.setText(String.valueOf(list.get(position).get(
					"quantity")));
			holder.tvAmount.setText(String.valueOf(list.get(position).get(
					"amount")));
			holder.tvStatus.setText(String.valueOf(list.get(position).get(
					"mStatus")));
			holder.tvTime.setText(String.valueOf(list.get(position).get("date")));

			return convertView;
		}

		class ViewHolder {
			private TextView tvStorage;
			private TextView tvQuantity;
			private TextView tvAmount;
			private TextView tvStatus;
			private TextView tvTime;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the search screen and 1 is the detail screen. Both act only on result
		// code 1 and ignore any other result.
		switch (requestCode) {
		case 0// 审核搜索
				:
			if (resultCode == 1) {
				// On result code 1 the search screen is expected to return all four extras; they
				// replace the current filter before the refresh.
				beginDate = data.getExtras().getString("beginDate");
				endDate = data.getExtras().getString("endDate");
				goodsName = data.getExtras().getString("goodsName");
				searchdwbh = data.getExtras().getString("dwbh");
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				// Clearing the old list and notifying the adapter empties the visible rows while
				// loading. Then onRefresh replaces both the list and the adapter.
				approveList.clear();
				approveAdapter.notifyDataSetChanged();
				onRefresh();
			}
			break;
		case 1:// 返回状态码
			// Result code 1 from the detail screen reloads from offset 0 with the current filter,
			// so the list shows the plans now at this stage.
			if (resultCode == 1) {
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				approveList.clear();
				approveAdapter.notifyDataSetChanged();
				onRefresh();
			}
			break;
		}
	}
}
