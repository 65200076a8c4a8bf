/*
 * Lists stock-in records in pages fetched from a server, with pull-to-refresh, pull-to-load-more
 * and a search screen that supplies filters. onRefresh and onLoadMore post the same parameter set
 * and differ only in the offset held in page and in the mode flag. A single response listener
 * reads mode to decide whether to attach a fresh adapter or append to the current one. The filter
 * fields are shared state: the search screen returns new values through onActivityResult, which
 * clears the list and refreshes. Tapping a row hands its fields to the detail screen as string
 * extras.
 */
package com.sydanix.mobilehrp.ui.logistics.stockin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.sydanix.corelib.widget.dialog.LoadingView.OnLoadEmptyClickListener;
import com.sydanix.corelib.widget.dialog.LoadingView.OnLoadFailClickListener;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.corelib.widget.xlistview.XListView.IXListViewListener;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.MoneyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsStockInListActivity extends BaseActivity implements
		IXListViewListener {
	private XListView lvStockIn;
	private LoadingView mLoadingView;

	private StockInAdapter stockInAdapter;
	private ArrayList<Map<String, String>> stockInList;

	/**
	 * Offset of the first record requested, not a page number. It steps by size, so successive
	 * loads send 0, 20, 40.
	 */
	private int page;
	private String mode; // 读取数据后，刷新数据标志，refresh刷新数据，loadmore添加数据
	/**
	 * Search filters sent with every request. They are empty strings until the search screen
	 * returns values, and they are passed back to that screen so it opens prefilled.
	 */
	private String beginDate = "";
	private String endDate = "";
	private String wpgg = "";
	private String ph = "";
	private String providerName = "";
	private String goodsName = "";
	/**
	 * Set from the login data in init, but the search screen may replace it.
	 */
	private String dwbh = "";
	/**
	 * Rows per request. It is also the step for page and the threshold for deciding whether more
	 * rows may exist.
	 */
	private int size = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_logistics_stock_in_list);
		setLeftTitle("入库查询");
		init();
		onRefresh();
	}

	private void init() {
		dwbh = LoginMessage.getDwbh();

		// The loading view doubles as the list's empty view. Both its fail state and its empty
		// state retry through onRefresh, which restarts from offset 0.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new OnLoadFailClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new OnLoadEmptyClickListener() {

			@Override
			public void onClick() {
				onRefresh();
			}
		});

		// Request code 0 here is the one onActivityResult checks for.
		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(LogisticsStockInListActivity.this,
								LogisticsStockInSearchActivity.class);
						intent.putExtra("beginDate", beginDate);
						intent.putExtra("endDate", endDate);
						intent.putExtra("wpgg", wpgg);
						intent.putExtra("ph", ph);
						intent.putExtra("providerName", providerName);
						intent.putExtra("goodsName", goodsName);
						intent.putExtra("dwbh", dwbh);
						startActivityForResult(intent, 0);
					}
				});

		lvStockIn = (XListView) findViewById(R.id.lv_logistics_stock_in);
		lvStockIn.setPullRefreshEnable(true);
		lvStockIn.setPullLoadEnable(true);
		lvStockIn.setEmptyView(mLoadingView);
		lvStockIn.setXListViewListener(this);

		lvStockIn.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(LogisticsStockInListActivity.this,
						LogisticsStockInDetailActivity.class);
				// Adapter rows start at list position 1. The row is read through the list view,
				// which accounts for the header and uses the adapter currently shown.
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) parent
						.getItemAtPosition(position);
				// All ten keys are put into every row map by the response listener, so
				// String.valueOf only turns the stored strings into extras unchanged.
				intent.putExtra("code",
						String.valueOf(item
								.get("code")));
				intent.putExtra("date",
						String.valueOf(item
								.get("date")));
				intent.putExtra("company",
						String.valueOf(item.get(
								"company")));
				intent.putExtra("name",
						String.valueOf(item
								.get("name")));
				intent.putExtra("size",
						String.valueOf(item
								.get("size")));
				intent.putExtra("unit",
						String.valueOf(item
								.get("unit")));
				intent.putExtra("num",
						String.valueOf(item.get("num")));
				intent.putExtra("price",
						String.valueOf(item.get(
								"price")));
				intent.putExtra("quantity",
						String.valueOf(item.get(
								"quantity")));
				intent.putExtra("amount",
						String.valueOf(item.get(
								"amount")));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Resetting the offset and building a new list and adapter does not touch the list view
		// yet. The old adapter stays attached until the response arrives and setAdapter swaps in
		// the new one.
		page = 0;
		mode = "refresh";
		stockInList = new ArrayList<Map<String, String>>();
		stockInAdapter = new StockInAdapter(stockInList);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("dwbh", dwbh);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("wpgg", wpgg);
		params.put("ph", ph);
		params.put("providerName", providerName);
		params.put("goodsName", goodsName);
		params.put("page", page);
		params.put("size", size);
		// Login identity and an auth date from getDate are sent with each request alongside the
		// filters.
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_LOGISTICS_STOCK_IN_LIST, params,
				new getListResponseListener()));
	}

	@Override
	public void onLoadMore() {
		// Advances the offset by one page before the request. If the server answers with success
		// false, the listener subtracts size again, so the next pull retries the same offset.
		page += size;
		mode = "loadmore";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("dwbh", dwbh);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("wpgg", wpgg);
		params.put("ph", ph);
		params.put("providerName", providerName);
		params.put("goodsName", goodsName);
		params.put("page", page);
		params.put("size", size);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());

		Netroid.addRequest(new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_LOGISTICS_STOCK_IN_LIST, params,
				new getListResponseListener()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the search screen applies new filters. Any other result leaves
		// the filters and the rows as they were.
		if (requestCode == 0 && resultCode == 1) {
			beginDate = data.getExtras().getString("beginDate");
			endDate = data.getExtras().getString("endDate");
			wpgg = data.getExtras().getString("wpgg");
			ph = data.getExtras().getString("ph");
			providerName = data.getExtras().getString("providerName");
			goodsName = data.getExtras().getString("goodsName");
			dwbh = data.getExtras().getString("dwbh");

			// stockInList is the list wrapped by the attached adapter. Clearing it and notifying
			// empties the screen at once while the new request is in flight.
			mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
			stockInList.clear();
			stockInAdapter.notifyDataSetChanged();

			onRefresh();
		}
	}

	/**
	 * Holds its list by reference, so rows appended to stockInList appear after
	 * notifyDataSetChanged.
	 */
	private class StockInAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;

		private LayoutInflater mInflater;
		/**
		 * Shared across getView calls; it only carries the holder for the row currently being
		 * bound.
		 */
		private ViewHolder holder = null;

		class ViewHolder {
			private TextView tvNum;
			private TextView tvName;
			private TextView tvSize;
			private TextView tvUnit;
			private TextView tvQuantity;
			private TextView tvDate;
		}

		private StockInAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			this.mInflater = LayoutInflater.from(LogisticsStockInListActivity.this);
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

			// A new row inflates the layout once and caches its six TextViews in the tag. Recycled
			// rows fetch them from the tag and skip repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_logistics_stock_in_list, null);
				holder.tvNum = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_stock_in_num);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_stock_in_name);
				holder.tvSize = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_stock_in_size);
				holder.tvUnit = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_stock_in_unit);
				holder.tvQuantity = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_stock_in_quantity);
				holder.tvDate = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_stock_in_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvNum.setText(String.valueOf(list.get(position).get("num")));
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			holder.tvSize.setText(String.valueOf(list.get(position).get("size")));
			holder.tvUnit.setText(String.valueOf(list.get(position).get("unit")));
			holder.tvQuantity.setText(String.valueOf(list.get(position).get(
					"quantity")));
			holder.tvDate.setText(String.valueOf(list.get(position).get("date")));
			return convertView;
		}
	}

	/**
	 * Handles responses for both refresh and load-more, reading the mode set by whichever call ran
	 * last.
	 */
	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject response) {
			// Both indicators are stopped whichever mode issued the request.
			lvStockIn.stopRefresh();
			lvStockIn.stopLoadMore();
			try {
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success) {
					JSONObject object = response.getJSONObject("data");
					// Counts the rows in this page only, not a server-side total.
					int total = object.getJSONArray("root").length();

					// The empty state shows only when this page is empty and no earlier rows
					// exist. An empty load-more page falls through to the else branch, which
					// disables further loading.
					if (total <= 0 && stockInList.size() == 0) {
						lvStockIn.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// A short page marks the end. With size 20, a page of 7 rows turns
						// pull-to-load off, while exactly 20 rows keeps it on, so one more page,
						// possibly empty, can still be fetched.
						if (total < size) {
							lvStockIn.setPullLoadEnable(false);
						} else {
							lvStockIn.setPullLoadEnable(true);
						}

						JSONArray root = object.getJSONArray("root");
						for (int i = 0; i < root.length(); i++) {
							JSONObject item = root.getJSONObject(i);
							// Each field becomes an empty string when the JSON value is null or
							// the literal text "null", so rows never display that word.
							String code = item.isNull("code")
									|| "null".equals(item.getString("code")) ? ""
									: item.getString("code");
							String date = item.isNull("thedate")
									|| "null".equals(item.getString("thedate")) ? ""
									: item.getString("thedate");
							String company = item.isNull("dwname")
									|| "null".equals(item.getString("dwname")) ? ""
									: item.getString("dwname");
							String name = item.isNull("goods_name")
									|| "null".equals(item.getString("goods_name")) ? ""
									: item.getString("goods_name");
							String size = item.isNull("wpgg")
									|| "null".equals(item.getString("wpgg")) ? ""
									: item.getString("wpgg");
							String unit = item.isNull("unit3")
									|| "null".equals(item.getString("unit3")) ? ""
									: item.getString("unit3");
							String num = item.isNull("ph")
									|| "null".equals(item.getString("ph")) ? ""
									: item.getString("ph");
							String price = item.isNull("price")
									|| "null".equals(item.getString("price")) ? ""
									: item.getString("price");
							String quantity = item.isNull("quantity")
									|| "null".equals(item.getString("quantity")) ? ""
									: item.getString("quantity");
							String amount = item.isNull("amount")
									|| "null".equals(item.getString("amount")) ? ""
									: item.getString("amount");

							Map<String, String> map = new HashMap<String, String>();
							map.put("code", code);
							map.put("date", date);
							map.put("company", company);
							map.put("name", name);
							map.put("size", size);
							map.put("unit", unit);
							map.put("num", num);
							// Price and amount go through MoneyUtil before storage, so the detail
							// screen receives the converted strings.
							map.put("price", MoneyUtil.getMoneyWith2Decimal(price));
							map.put("quantity", quantity);
							map.put("amount", MoneyUtil.getMoneyWith2Decimal(amount));

							stockInList.add(map);
						}
						// Refresh attaches the adapter created in onRefresh, replacing the old
						// one. Load-more only notifies, since rows were appended to the list that
						// adapter already wraps.
						if (mode.equals("refresh")) {
							lvStockIn.setAdapter(stockInAdapter);
						} else {
							stockInAdapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(LogisticsStockInListActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					// Undoes the offset step taken in onLoadMore.
					if (mode.equals("loadmore")) {
						page = page - size;
					}
				}
			} catch (Exception e) {
				// Any JSON error, such as a missing success, msg or data key, lands here and
				// switches to the fail state.
				e.printStackTrace();
				lvStockIn.setVisibility(View.GONE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			// The error type only picks the toast text; the handling after it is the same for
			// every error.
			super.onError(error);

			if (error instanceof TimeoutError) {
				Toast.makeText(LogisticsStockInListActivity.this,
						"访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(LogisticsStockInListActivity.this,
						"服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LogisticsStockInListActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			lvStockIn.stopRefresh();
			lvStockIn.stopLoadMore();
			// The list is hidden and the fail view shown in both modes. Retrying from the fail
			// view calls onRefresh, which resets the offset to 0.
			lvStockIn.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}
}
