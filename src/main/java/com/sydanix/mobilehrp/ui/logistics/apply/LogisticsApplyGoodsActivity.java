/*
 * Lists goods to pick from: init fills goodsList with five rows carrying "name", "size" and
 * "stock" and shows them through GoodsAdapter. Tapping any row finishes with result code 1 and no
 * data, which LogisticsApplyAddActivity handles under request 0 by appending a row and opening the
 * detail screen.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.util.ChineseCharComp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LogisticsApplyGoodsActivity extends BaseActivity {
	private ListView lvGoods;
	private GoodsAdapter goodsAdapter;

	private ArrayList<Map<String, String>> goodsList;
	private ArrayList<Map<String, String>> tempGoodsList;

	private ChineseCharComp comp = new ChineseCharComp("name");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, since window features cannot be requested once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_apply_goods);
		setLeftTitle("新增物品");
		init();
	}

	private void init() {
		goodsList = new ArrayList<Map<String, String>>();
		tempGoodsList = new ArrayList<Map<String, String>>();

		lvGoods = (ListView) findViewById(R.id.lv_logistics_apply_goods);

		addSearchEditActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					return true;
				}
				return false;
			}
		});

		// Five rows with the same name and size and a stock of "0".
		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "医用棉签");
			map.put("size", "1g（SM0005）");
			map.put("stock", "0");
			goodsList.add(map);
		}
		goodsAdapter = new GoodsAdapter(goodsList);
		lvGoods.setAdapter(goodsAdapter);
		// Every row gives the same outcome: result code 1, then finish back to the caller.
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setResult(1);
				finish();
			}
		});
	}

	/**
	 * Adapter over the list passed in, which is goodsList itself; rows show name, size and stock,
	 * and changes to that list appear only after notifyDataSetChanged.
	 */
	private class GoodsAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		/**
		 * Shared across getView calls and refilled from the new or recycled row each time.
		 */
		private ViewHolder holder = null;

		public GoodsAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(LogisticsApplyGoodsActivity.this);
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
			// A fresh row is inflated and its three TextViews cached in a ViewHolder tag; a
			// recycled row returns its holder from the tag, skipping the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_logistics_apply_goods, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_apply_goods_name);
				holder.tvSize = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_apply_goods_size);
				holder.tvStock = (TextView) convertView
						.findViewById(R.id.tv_item_logistics_apply_goods_stock);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A key missing from the map shows as the text "null" through String.valueOf.
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			holder.tvSize.setText(String.valueOf(list.get(position).get("size")));
			holder.tvStock.setText(String.valueOf(list.get(position).get(
					"stock")));
			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
			public TextView tvSize;
			public TextView tvStock;
		}
	}
}
