/*
 * Pages through stock records from the server and shows them in a pull-to-refresh list. onRefresh
 * and onLoadMore build the same POST parameters from the search fields and LoginMessage
 * credentials, then queue a JsonObjectPostRequest; they differ only in offset and mode.
 * getListResponseListener parses the reply into string maps in stockList, which StockAdapter
 * renders, and uses mode to choose between attaching a fresh adapter and appending. The search
 * icon opens LogisticsStockSearchActivity with the current filters, and its result replaces them
 * and restarts from the first page.
 */
package com.sydanix.mobilehrp.ui.logistics.stock;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 库存查询
 */
public class LogisticsStockListActivity extends BaseActivity implements XListView.IXListViewListener {
	private LoadingView mLoadingView;
	//以下都是请求参数
	private String wpgg = "", ph = "", providerName = "", goodsName = "", dwbh = "";
	/**
	 * page is sent as a row offset, not a page number: it starts at 0 and each load-more adds
	 * size, giving 0, 20, 40 with the default size of 20. size also decides when pull-to-load is
	 * turned off.
	 */
	private int page, size = 20;

	private XListView lvStock;
	/**
	 * Holds every row received since the last refresh; onRefresh replaces it with a new list and
	 * adapter, while load-more appends to it.
	 */
	private ArrayList<Map<String, String>> stockList;
	private StockAdapter stockAdapter;
	/**
	 * Set to "refresh" or "loadmore" by the method that sent the request and read by the listener
	 * when the reply arrives, so it reflects the most recently started request.
	 */
	private String mode;//用来设置adapter

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_stock_list);
		// 设置头部
		setLeftTitle("库存查询");
		// init must come first because onRefresh reads dwbh and the response listener uses lvStock
		// and mLoadingView, which init sets up.
		init();
		onRefresh();
	}

	private void init()
	{
		dwbh = LoginMessage.getDwbh();

		// The loading view doubles as the list's empty view; tapping it in the failed or empty
		// state retries from the first page.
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
		//带当前查询条件打开搜索页面
		setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LogisticsStockListActivity.this, LogisticsStockSearchActivity.class);
				intent.putExtra("wpgg", wpgg);
				intent.putExtra("ph", ph);
				intent.putExtra("providerName", providerName);
				intent.putExtra("goodsName", goodsName);
				intent.putExtra("dwbh", dwbh);
				startActivityForResult(intent, 0);
			}
		});

		lvStock = (XListView) findViewById(R.id.lv_logistics_stock);
		lvStock.setPullRefreshEnable(true);
		lvStock.setPullLoadEnable(true);
		lvStock.setEmptyView(mLoadingView);
		lvStock.setXListViewListener(this);
		lvStock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击进入详情，position减去列表头部
				Intent intent = new Intent();
				intent.setClass(LogisticsStockListActivity.this, LogisticsStockDetailActivity.class);
				// The XListView header takes position 0; the row comes from the shown adapter,
				// which accounts for it.
				@SuppressWarnings("unchecked")
				Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
				// String.valueOf turns a missing key into the text "null" rather than a null
				// extra.
				intent.putExtra("name", String.valueOf(item.get("name")));
				intent.putExtra("size", String.valueOf(item.get("size")));
				intent.putExtra("unit", String.valueOf(item.get("unit")));
				intent.putExtra("num", String.valueOf(item.get("num")));
				intent.putExtra("quantity", String.valueOf(item.get("quantity")));
				intent.putExtra("price", String.valueOf(item.get("price")));
				intent.putExtra("amount", String.valueOf(item.get("amount")));
				intent.putExtra("company", String.valueOf(item.get("company")));
				startActivity(intent);
			}
		});
	}

	/**
	 * onLoadFailClick和onRefresh后都会调用此方法。
	 */
	@Override
	public void onRefresh() {
		// Resetting the offset and giving the adapter a brand-new list keeps a refresh from mixing
		// old rows with new ones; the new adapter is attached to the list view only once a
		// successful reply arrives.
		page = 0;
		mode = "refresh";
		stockList = new ArrayList<Map<String, String>>();
		stockAdapter = new StockAdapter(stockList);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hbdwbh",LoginMessage.getHbdwbh());
		params.put("dwbh", dwbh);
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
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_LOGISTICS_STOCK_LIST, params,
				new getListResponseListener()));
	}

	/**
	 * 上拉加载更多数据
	 */
	@Override
	public void onLoadMore() {
		// Unlike onRefresh, this keeps stockList and stockAdapter, so the listener appends to the
		// rows already shown.
		page = page + size;
		mode = "loadmore";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("dwbh", dwbh);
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
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_LOGISTICS_STOCK_LIST, params,
				new getListResponseListener()));
	}

	//搜索页面返回查询条件后重新加载
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result of 1 for request 0 is acted on; the search page sets that code when its
		// button is pressed, so backing out of the search keeps the current filters.
		switch (requestCode) {
			case 0:
				if (resultCode == 1) {
					wpgg = data.getExtras().getString("wpgg");
					ph = data.getExtras().getString("ph");
					providerName = data.getExtras().getString("providerName");
					goodsName = data.getExtras().getString("goodsName");
					dwbh = data.getExtras().getString("dwbh");
					// Clearing the shown rows and switching to the loading state first keeps stale
					// results off screen while the filtered query runs.
					mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
					stockList.clear();
					stockAdapter.notifyDataSetChanged();
					onRefresh();
				}
				break;
		}
	}

	/**
	 * Handles replies to both refresh and load-more requests; a new instance is made per request,
	 * but all of them share the activity's stockList, stockAdapter, page and mode.
	 */
	private class getListResponseListener extends BasicResponseListener<JSONObject>
	{
		@Override
		public void onSuccess(JSONObject response) {
			lvStock.stopRefresh();
			lvStock.stopLoadMore();
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				int totalSize = 0;
				if (success) {
					JSONObject data = response.getJSONObject("data");
					
					JSONArray stockArray1 = data.getJSONArray("root");
					totalSize = stockArray1.length();
					// The empty state is shown only when the reply has no rows and nothing is
					// loaded yet; an empty load-more reply after earlier rows goes to the else
					// branch, turns pull-to-load off and keeps the list.
					if (totalSize <= 0 && stockList.size() == 0) {
						lvStock.setVisibility(View.GONE);
						mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
					} else {
						// A short page is taken as the last one: with size 20, a reply of 20 rows
						// keeps pull-to-load on, while 7 rows turns it off.
						if (totalSize < size) {
							lvStock.setPullLoadEnable(false);
						} else {
							lvStock.setPullLoadEnable(true);
						}
						JSONArray stockArray = data.getJSONArray("root");
						
						for (int i = 0; i < stockArray.length(); i++) {
							JSONObject object = stockArray.getJSONObject(i);
							// These locals shadow the size field inside the loop, so the size
							// compared above is the field and the one stored below is the row's
							// text.
							String name, size, unit, num, quantity, price, amount, company;

							// A field that is JSON null or the literal text "null" is stored as an
							// empty string, so none of the raw values read here is null.
							if (object.isNull("goods_name") || "null".equals(object.getString("goods_name"))) {
								name = "";
							} else {
								name = object.getString("goods_name");
							}
							if (object.isNull("wpgg") || "null".equals(object.getString("wpgg"))) {
								size = "";
							} else {
								size = object.getString("wpgg");
							}
							if (object.isNull("unit3") || "null".equals(object.getString("unit3"))) {
								unit = "";
							} else {
								unit = object.getString("unit3");
							}
							if (object.isNull("ph") || "null".equals(object.getString("ph"))) {
								num = "";
							} else {
								num = object.getString("ph");
							}
							if (object.isNull("quantity") || "null".equals(object.getString("quantity"))) {
								quantity = "";
							} else {
								quantity = object.getString("quantity");
							}
							if (object.isNull("price") || "null".equals(object.getString("price"))) {
								price = "";
							} else {
								price = object.getString("price");
							}
							if (object.isNull("amount") || "null".equals(object.getString("amount"))) {
								amount = "";
							} else {
								amount = object.getString("amount");
							}
							if (object.isNull("provider_name") || "null".equals(object.getString("provider_name"))) {
								company = "";
							} else {
								company = object.getString("provider_name");
							}
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", name);
							map.put("size", size);
							map.put("unit", unit);
							map.put("num", num);
							map.put("quantity", quantity);
							// Only price and amount pass through MoneyUtil.getMoneyWith2Decimal;
							// the other fields are kept as the server sent them.
							map.put("price", MoneyUtil.getMoneyWith2Decimal(price));
							map.put("amount", MoneyUtil.getMoneyWith2Decimal(amount));
							map.put("company", company);
							stockList.add(map);
						}
						
						
						// A refresh attaches the adapter built in onRefresh, whose list has just
						// been filled; a load-more only notifies the adapter already attached that
						// rows were appended.
						if (mode.equals("refresh")) {
							lvStock.setAdapter(stockAdapter);
						} else {
							stockAdapter.notifyDataSetChanged();
						}
					}
				}else{
					Toast.makeText(LogisticsStockListActivity.this, msg, Toast.LENGTH_SHORT).show();
					// On a rejected load-more the offset is stepped back, so the next pull asks
					// for the same rows again.
					if (mode.equals("loadmore")) {
						page = page - size;
					}
				}

			} catch (Exception e) {
				// Any parse failure, such as a missing success, msg or data key, hides the list
				// and shows the failed state, which retries through onRefresh when tapped.
				e.printStackTrace();
				lvStock.setVisibility(View.GONE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if(error instanceof TimeoutError) {
				Toast.makeText(LogisticsStockListActivity.this,"访问超时，请重新访问",Toast.LENGTH_SHORT).show();
			}else if(error instanceof ServerError){
				Toast.makeText(LogisticsStockListActivity.this,"服务端异常，请重新访问",Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(LogisticsStockListActivity.this,"访问失败，请重新访问",Toast.LENGTH_SHORT).show();
			}
			lvStock.stopRefresh();
			lvStock.stopLoadMore();

			lvStock.setVisibility(View.GONE);
			mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
		}
	}

	/**
	 * Binds stockList maps to list rows showing num, name, size, unit and quantity; price, amount
	 * and company appear only on the detail page.
	 */
	private class StockAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		private ViewHolder holder = null;

		private StockAdapter(ArrayList<Map<String, String>> list)
		{
			this.list = list;
			mInflater = LayoutInflater.from(LogisticsStockListActivity.this);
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
			// New row views are inflated once and their TextViews cached in a ViewHolder tag;
			// recycled views reuse that tag instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_logistics_stock_list, null);
				holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_logistics_stock_id);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_logistics_stock_name);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tv_item_logistics_stock_size);
				holder.tvUnit = (TextView) convertView.findViewById(R.id.tv_item_logistics_stock_unit);
				holder.tvQuantity = (TextView) convertView.findViewById(R.id.tv_item_logistics_stock_quantity);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvId.setText(String.valueOf(list.get(position).get("num")));
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			holder.tvSize.setText(String.valueOf(list.get(position).get("size")));
			holder.tvUnit.setText(String.valueOf(list.get(position).get("unit")));
			holder.tvQuantity.setText(String.valueOf(list.get(position).get("quantity")));
			return convertView;
		}

		class ViewHolder {
			private TextView tvId;
			private TextView tvName;
			private TextView tvSize;
			private TextView tvUnit;
			private TextView tvQuantity;
		}
	}
	
}
