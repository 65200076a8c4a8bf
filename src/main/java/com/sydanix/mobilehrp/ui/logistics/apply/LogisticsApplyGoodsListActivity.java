/*
 * Loads the goods lines of one apply request and lists them, then opens a read-only detail screen
 * for the tapped line. initData builds an empty goodsList and a GoodsAdapter over that same list,
 * shows a progress dialog and posts a Netroid request keyed by the "id" extra.
 * getListResponseListener fills goodsList with one string map per JSON item and only then attaches
 * the adapter. A tap copies that row's map values into extras for
 * LogisticsApplyGoodsListDetailActivity. The listener, the adapter and the click handler all share
 * goodsList, so a list position means the same row in each.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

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

public class LogisticsApplyGoodsListActivity extends BaseActivity {

	private ListView lvGoods;

	private GoodsAdapter goodsAdapter;
	private ArrayList<Map<String, String>> goodsList;
	private ProgressDialog progressDialog;

	/**
	 * Taken from the "id" extra in onCreate; it is null if the extra was not given, and is then
	 * sent as-is in the request parameters.
	 */
	private String applyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_apply_goods_list);
		setLeftTitle("物品列表");
		applyId = getIntent().getStringExtra("id");
		init();
		initData();

	}

	private void init() {
		lvGoods = (ListView) findViewById(R.id.lv_logistics_apply_goods_list);

		// The position indexes goodsList directly because the adapter renders that same list in
		// order. String.valueOf turns a missing map key into the text "null".
		lvGoods.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				Intent i = new Intent();
				i.setClass(LogisticsApplyGoodsListActivity.this,
						LogisticsApplyGoodsListDetailActivity.class);
				i.putExtra("id",
						String.valueOf(goodsList.get(position).get("id")));
				i.putExtra("goodsId",
						String.valueOf(goodsList.get(position).get("goodsId")));
				i.putExtra("goodsCode",
						String.valueOf(goodsList.get(position).get("goodsCode")));
				i.putExtra("name",
						String.valueOf(goodsList.get(position).get("name")));
				i.putExtra("size",
						String.valueOf(goodsList.get(position).get("size")));
				i.putExtra("unit",
						String.valueOf(goodsList.get(position).get("unit")));
				i.putExtra("price",
						String.valueOf(goodsList.get(position).get("price")));
				i.putExtra("amount",
						String.valueOf(goodsList.get(position).get("amount")));
				i.putExtra("changePrice",
						String.valueOf(goodsList.get(position).get("changePrice")));
				i.putExtra(
						"changeAmount",
						String.valueOf(goodsList.get(position)
								.get("changeAmount")));
				i.putExtra("status",
						String.valueOf(goodsList.get(position).get("status")));
				startActivity(i);
			}

		});

	}

	private void initData() {
		// The list is created before the adapter so both hold the same reference. Rows the
		// response listener adds later are what the adapter renders.
		goodsList = new ArrayList<Map<String, String>>();
		goodsAdapter = new GoodsAdapter(goodsList);

		progressDialog = new ProgressDialog(this, R.string.loading_data);
		progressDialog.setRoundDialog();
		// The dialog stays up until the listener's onFinish stops it.
		progressDialog.startDialog();

		// The request body carries the apply id plus the login values from LoginMessage and an
		// authDate from getDate.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("applyId", applyId);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				AppConfig.NetWork.URI_GET_LOGISTICS_APPLY_GOODS, params,
				new getListResponseListener());
		// The request runs asynchronously; its result arrives in getListResponseListener, not
		// here.
		Netroid.addRequest(request);
	}

	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onFinish() {
			super.onFinish();
			progressDialog.stopDialog();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				String id, goodsId, goodsCode, name, size, unit, price, amount, changePrice, changeAmount, status;
				// A missing "success" or "msg" key throws here. The catch below only prints it, so
				// no row is added and no toast is shown. "msg" is read even on success, so it must
				// be present.
				Boolean isSuccess = response.getBoolean("success");
				String msg = response.getString("msg");
				if (isSuccess) {
					JSONObject result = response.getJSONObject("data");
					JSONArray data = result.getJSONArray("root");
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);

						// Each text field becomes "" when the key is absent, the value is JSON
						// null, or the value is the literal text "null". For example, "wpgg":
						// "null" gives size "". Otherwise the server string is kept.
						id = item.isNull("ioMxId")
								|| "null"
										.equals(item.getString("ioMxId")) ? ""
								: item.getString("ioMxId");
						goodsId = item.isNull("goodsid")
								|| "null".equals(item.getString("goodsid")) ? ""
								: item.getString("goodsid");
						goodsCode = item.isNull("goodsBh")
								|| "null".equals(item.getString("goodsBh")) ? ""
								: item.getString("goodsBh");
						name = item.isNull("goods_name")
								|| "null".equals(item
										.getString("goods_name")) ? ""
								: item.getString("goods_name");
						size = item.isNull("wpgg")
								|| "null".equals(item.getString("wpgg")) ? ""
								: item.getString("wpgg");
						unit = item.isNull("unit3")
								|| "null".equals(item.getString("unit3")) ? ""
								: item.getString("unit3");
						price = item.isNull("price")
								|| "null".equals(item.getString("price")) ? ""
								: item.getString("price");
						amount = item.isNull("amount")
								|| "null".equals(item.getString("amount")) ? ""
								: item.getString("amount");
						changePrice = item.isNull("changePrice")
								|| "null".equals(item
										.getString("changePrice")) ? ""
								: item.getString("changePrice");
						changeAmount = item.isNull("changeAmount")
								|| "null".equals(item
										.getString("changeAmount")) ? ""
								: item.getString("changeAmount");
						// Status has no null handling. A missing key throws and leaves the loop,
						// and setAdapter below is then skipped.
						status = item.getString("status");
						// Only codes "0", "1" and "3" are replaced by display labels. Any other
						// value, such as "2", is shown unchanged.
						if ("0".equals(status)) {
							status = "保存";
						} else if ("1".equals(status)) {
							status = "提交";
						} else if ("3".equals(status)) {
							status = "审核";
						}

						Map<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("goodsId", goodsId);
						map.put("goodsCode", goodsCode);
						map.put("name", name);
						map.put("size", size);
						map.put("unit", unit);
						// The four numeric fields go through MoneyUtil.getMoneyWith2Decimal before
						// storage, so the detail screen receives the formatted text. The other
						// fields are stored raw.
						map.put("price", MoneyUtil.getMoneyWith2Decimal(price));
						map.put("amount", MoneyUtil.getMoneyWith2Decimal(amount));
						map.put("changePrice", MoneyUtil.getMoneyWith2Decimal(changePrice));
						map.put("changeAmount", MoneyUtil.getMoneyWith2Decimal(changeAmount));
						map.put("status", status);
						goodsList.add(map);
					}
					// The adapter is attached only after every item is added, so the list first
					// appears with all rows.
					lvGoods.setAdapter(goodsAdapter);
				} else {
					// When success is false, the server's own msg text is what the user sees.
					Toast.makeText(LogisticsApplyGoodsListActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// The toast wording depends on the error type: timeout, server error, or any other
			// failure.
			if (error instanceof TimeoutError) {
				Toast.makeText(LogisticsApplyGoodsListActivity.this,
						"访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(LogisticsApplyGoodsListActivity.this,
						"服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(LogisticsApplyGoodsListActivity.this,
						"访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Renders goodsList rows; `list` is the same ArrayList the response listener appends to.
	 */
	private class GoodsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Map<String, String>> list;
		/**
		 * One holder field is shared across calls; getView reassigns it before each use.
		 */
		private ViewHolder holder = null;

		private GoodsAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(LogisticsApplyGoodsListActivity.this);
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
			// The position doubles as the row id; the click handler works from the position only.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated and its views cached in a tag only when there is none to
			// recycle. A recycled view gets its holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_logistics_apply_goods_list, null);
				holder.tvId = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_apply_goods_list_id);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_apply_goods_list_name);
				holder.tvStatus = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_apply_goods_list_status);
				holder.tvSize = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_apply_goods_list_size);
				holder.tvUnit = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_apply_goods_list_unit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The first column shows goodsCode, not the "id" value.
			holder.tvId.setText(String.valueOf((list.get(position)
					.get("goodsCode"))));
			holder.tvName.setText(String
					.valueOf((list.get(position).get("name"))));
			holder.tvStatus.setText(String.valueOf((list.get(position)
					.get("status"))));
			holder.tvSize.setText(String
					.valueOf((list.get(position).get("size"))));
			holder.tvUnit.setText(String
					.valueOf((list.get(position).get("unit"))));
			return convertView;
		}

		class ViewHolder {
			private TextView tvId;
			private TextView tvName;
			private TextView tvStatus;
			private TextView tvSize;
			private TextView tvUnit;
		}
	}
}
