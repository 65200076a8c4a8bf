/*
 * Loads and lists the goods of one order. onCreate takes the "guid" extra, init sets the row click
 * handler, and initData shows a progress dialog and queues a JSON POST through Netroid.
 * getListResponseListener parses the reply into goodsList, a list of string maps, and only then
 * attaches GoodsAdapter to the ListView. Tapping a row copies that row's map values as string
 * extras into LogisticsOrdersGoodsDetailActivity. goodsList is shared by the adapter, the click
 * handler and the listener, so rows can only be shown or clicked after the listener has filled it.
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
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobilehrp.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 模块名：物品列表Activity<br>
 * 功能：物流模块物品列表<br>
 */
public class LogisticsOrdersGoodsActivity extends BaseActivity {

	/**
	 * Order id from the starting Intent; it is sent as "ladingGuid" so the reply holds that
	 * order's goods.
	 */
	private String guid;
	private ListView lvGoods;
	private GoodsAdapter goodsAdapter;
	/**
	 * Each row map gets the keys name, size, unit, quantity, price, amount, storageQuantity,
	 * company, num, address and summary; the listener puts all of them for every row, so the
	 * lookups in getView and the click handler always find a key.
	 */
	private ArrayList<Map<String, String>> goodsList;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_orders_goods);

		setLeftTitle("物品列表");

		guid = getIntent().getStringExtra("guid");

		init();

		initData();
	}

	private void init() {
		lvGoods = (ListView) findViewById(R.id.lv_logistics_orders_goods);
		// A click can only happen after the listener has set the adapter, and by then goodsList
		// holds the parsed rows, so position indexes it directly.
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent it = new Intent();
				it.setClass(LogisticsOrdersGoodsActivity.this,
						LogisticsOrdersGoodsDetailActivity.class);

				// These extra keys must match the ones LogisticsOrdersGoodsDetailActivity reads;
				// price and amount are passed on already formatted by the listener.
				it.putExtra("name", String.valueOf(goodsList.get(position)
						.get("name")));
				it.putExtra("size", String.valueOf(goodsList.get(position)
						.get("size")));
				it.putExtra("unit", String.valueOf(goodsList.get(position)
						.get("unit")));
				it.putExtra("quantity", String.valueOf(goodsList.get(position).get(
						"quantity")));
				it.putExtra("price", String.valueOf(goodsList.get(position).get(
						"price")));
				it.putExtra("amount", String.valueOf(goodsList.get(position).get(
						"amount")));
				it.putExtra("storageQuantity", String.valueOf(goodsList.get(position)
						.get("storageQuantity")));
				it.putExtra("company", String.valueOf(goodsList.get(position).get(
						"company")));
				it.putExtra("num", String
						.valueOf(goodsList.get(position).get("num")));
				it.putExtra("address", String.valueOf(goodsList.get(position).get(
						"address")));
				it.putExtra("summary", String.valueOf(goodsList.get(position).get(
						"summary")));

				startActivity(it);
			}

		});
	}

	/**
	 * 初始化物品列表数据
	 */
	private void initData() {
		// The list is created empty and handed to the adapter by reference, so the rows the
		// listener adds later are the ones the adapter shows.
		goodsList = new ArrayList<Map<String, String>>();
		goodsAdapter = new GoodsAdapter(goodsList);

		// 菊花
		progressDialog = new ProgressDialog(this, R.string.loading_data);
		// The dialog stays up until the listener's onSuccess or onError stops it.
		progressDialog.setRoundDialog();
		progressDialog.startDialog();

		// The request body holds the ids and credentials kept in LoginMessage, the order guid, and
		// the result of getDate() under "authDate".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("dwbh", LoginMessage.getDwbh());
		params.put("ladingGuid", guid);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());

		JsonObjectPostRequest getOrdersGoodsRequest = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_LOGISTICS_ORDERS_GOODS, params,
				new getListResponseListener());

		// The request is only queued and this method returns at once; the reply arrives later in
		// getListResponseListener.
		Netroid.addRequest(getOrdersGoodsRequest);
	}

	// goodsList的Adapter
	private class GoodsAdapter extends BaseAdapter {

		/**
		 * The adapter reads straight from the list it was given, so its count and items always
		 * follow goodsList.
		 */
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		private ViewHolder holder = null;

		private GoodsAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(LogisticsOrdersGoodsActivity.this);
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
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A new row view is inflated only when the ListView offers no recycled one. Its six
			// TextViews are looked up once and kept in a ViewHolder stored as the view's tag, so
			// recycled views skip findViewById.
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.listitem_logistics_orders_goods,
						null);
				holder.tvName = (TextView) view
						.findViewById(R.id.tv_item_logistics_orders_goods_name);
				holder.tvSize = (TextView) view
						.findViewById(R.id.tv_item_logistics_orders_goods_size);
				holder.tvUnit = (TextView) view
						.findViewById(R.id.tv_item_logistics_orders_goods_unit);
				holder.tvPrice = (TextView) view
						.findViewById(R.id.tv_item_logistics_orders_goods_price);
				holder.tvAmount = (TextView) view
						.findViewById(R.id.tv_item_logistics_orders_goods_amount);
				holder.tvQuantity = (TextView) view
						.findViewById(R.id.tv_item_logistics_orders_goods_quantity);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Every row's text is set here, because a recycled view would otherwise still show the
			// previous row's values.
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			holder.tvSize.setText(String.valueOf(list.get(position).get("size")));
			holder.tvUnit.setText(String.valueOf(list.get(position).get("unit")));
			holder.tvPrice.setText(String.valueOf(list.get(position).get("price")));
			holder.tvAmount.setText(String.valueOf(list.get(position).get("amount")));
			holder.tvQuantity.setText(String.valueOf(list.get(position).get(
					"quantity")));

			return view;
		}

		class ViewHolder {
			private TextView tvAmount, tvName, tvPrice, tvQuantity, tvSize,
					tvUnit;
		}
	}

	/**
	 * Handles the reply to the goods request; both the success path and the error path close the
	 * progress dialog.
	 */
	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			// The dialog is stopped first so it still closes when the parsing below throws.
			progressDialog.stopDialog();
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				// The reply is expected as {"success": ..., "msg": ..., "data": {"root": [...]}}.
				// When success is false, only msg is shown as a toast and the list stays empty
				// with no adapter set.
				if (success) {
					JSONObject record = response.getJSONObject("data");
					JSONArray array = record.getJSONArray("root");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);

						String name = "", size = "", unit = "", quantity = "", price = "", amount = "";
						String storageQuantity = "", company = "", num = "", address = "", summary = "";
						// Each field keeps "" when the key is missing, is JSON null (isNull covers
						// both), or holds the literal string "null"; for example {"goods_name":
						// "null"} gives name "" rather than the word null.
						if (!object.isNull("goods_name")
								&& !"null".equals(object
										.getString("goods_name"))) {
							name = object.getString("goods_name");
						}
						if (!object.isNull("wpgg")
								&& !"null".equals(object.getString("wpgg"))) {
							size = object.getString("wpgg");
						}
						if (!object.isNull("unit3")
								&& !"null".equals(object.getString("unit3"))) {
							unit = object.getString("unit3");
						}
						if (!object.isNull("goods_quantity")
								&& !"null".equals(object
										.getString("goods_quantity"))) {
							quantity = object.getString("goods_quantity");
						}
						if (!object.isNull("goods_price")
								&& !"null".equals(object
										.getString("goods_price"))) {
							price = object.getString("goods_price");
						}
						if (!object.isNull("goods_amount")
								&& !"null".equals(object
										.getString("goods_amount"))) {
							amount = object.getString("goods_amount");
						}
						if (!object.isNull("lkquantity")
								&& !"null".equals(object
										.getString("lkquantity"))) {
							storageQuantity = object.getString("lkquantity");
						}
						if (!object.isNull("cj_name")
								&& !"null".equals(object.getString("cj_name"))) {
							company = object.getString("cj_name");
						}
						if (!object.isNull("regist_num")
								&& !"null".equals(object
										.getString("regist_num"))) {
							num = object.getString("regist_num");
						}
						if (!object.isNull("makeaddr")
								&& !"null".equals(object
										.getString("makeaddr"))) {
							address = object.getString("makeaddr");
						}
						if (!object.isNull("summary")
								&& !"null".equals(object.getString("summary"))) {
							summary = object.getString("summary");
						}

						Map<String, String> map = new HashMap<String, String>();
						map.put("name", name);
						map.put("size", size);
						map.put("unit", unit);
						map.put("quantity", quantity);
						// Only price and amount go through MoneyUtil.getMoneyWith2Decimal; every
						// other value is stored as received.
						map.put("price", MoneyUtil.getMoneyWith2Decimal(price));
						map.put("amount", MoneyUtil.getMoneyWith2Decimal(amount));
						map.put("storageQuantity", storageQuantity);
						map.put("company", company);
						map.put("num", num);
						map.put("address", address);
						map.put("summary", summary);

						goodsList.add(map);
					}
					// The adapter is attached only after the whole array is parsed. If any row
					// throws, control jumps to the catch and skips this line, so no list is shown
					// even though earlier rows are already in goodsList.
					lvGoods.setAdapter(goodsAdapter);
				} else {
					Toast.makeText(LogisticsOrdersGoodsActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Parse failures are only printed; the user sees no message.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// The toast text depends on the error type: a timeout, a server error, or any other
			// failure.
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(LogisticsOrdersGoodsActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(LogisticsOrdersGoodsActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LogisticsOrdersGoodsActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
			progressDialog.stopDialog();
		}
	}
}
