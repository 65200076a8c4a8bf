/*
 * Shows a pull-to-refresh list of purchase summary rows and links to the add, search and detail
 * screens. The list is five identical fixed rows built in init and drawn by CollectAdapter. The
 * refresh and load-more callbacks only end the list's pull states. Retry taps on the loading view,
 * for either the failed or the empty state, go through onRefresh.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LogisticsDeptPlanCollectActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView lvCollect;
	private CollectAdapter collectAdapter;
	private ImageButton imgbtnCollect;
	private LoadingView mLoadingView;

	/**
	 * Each row is a map with the keys "id", "time" and "state", which CollectAdapter.getView
	 * reads.
	 */
	private ArrayList<Map<String, String>> collectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_dept_plan_collect);
		setLeftTitle("采购汇总");
		init();
	}

	private void init() {
		imgbtnCollect = (ImageButton) findViewById(R.id.imgbtn_logistics_dept_plan_collect_add);

		imgbtnCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LogisticsDeptPlanCollectActivity.this, LogisticsDeptPlanCollectAddActivity.class);
				startActivity(intent);

			}
		});

		// Uses the standard empty-view id; the list shows this view whenever the adapter has no
		// rows.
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
				intent.setClass(LogisticsDeptPlanCollectActivity.this, LogisticsDeptPlanCollectSearchActivity.class);
				startActivity(intent);
			}
		});

		lvCollect = (XListView) findViewById(R.id.lv_logistics_dept_plan_collect);
		// Both pull-down refresh and pull-up load are on, and this activity receives both
		// callbacks.
		lvCollect.setPullRefreshEnable(true);
		lvCollect.setPullLoadEnable(true);
		lvCollect.setEmptyView(mLoadingView);
		lvCollect.setXListViewListener(this);

		collectList = new ArrayList<Map<String, String>>();
		Map<String, String> map = null;
		// Adds the same three values five times, so getCount returns 5 and every row looks the
		// same.
		for (int i = 0; i < 5; i++) {
			map = new HashMap<String, String>();
			map.put("id", "CG2017030001");
			map.put("time", "2017-03-16");
			map.put("state", "审核通过");
			collectList.add(map);
		}

		collectAdapter = new CollectAdapter(collectList);
		lvCollect.setAdapter(collectAdapter);

		lvCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// No extras are added, so the detail screen is not told which row was tapped.
				intent.setClass(LogisticsDeptPlanCollectActivity.this, LogisticsDeptPlanCollectDetailActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onRefresh() {
		// Ends the refresh state of the header; collectList and the adapter are left unchanged.
		lvCollect.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Ends the load-more state of the footer without adding rows.
		lvCollect.stopLoadMore();
	}

	/**
	 * Adapter over the list reference it is given, which is the activity's collectList.
	 */
	private class CollectAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Map<String, String>> list;
		/**
		 * Kept as a field but reassigned on every getView call, so it is only meaningful inside
		 * one call.
		 */
		private ViewHolder holder = null;

		public CollectAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(LogisticsDeptPlanCollectActivity.this);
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
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its three TextViews are cached in the view tag. A recycled
			// row reuses the cached holder instead of looking the views up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_logistics_dept_plan_collect, null);
				holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_plan_collect_id);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_plan_collect_time);
				holder.tvState = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_plan_collect_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// String.valueOf turns a missing key into the text "null" rather than throwing.
			holder.tvId.setText(String.valueOf(list.get(position).get("id")));
			holder.tvTime.setText(String.valueOf(list.get(position).get("time")));
			holder.tvState.setText(String.valueOf(list.get(position).get("state")));
			return convertView;
		}

		class ViewHolder {
			public TextView tvId;
			public TextView tvTime;
			public TextView tvState;
		}
	}
}
