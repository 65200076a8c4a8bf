/*
 * Lists purchase-summary rows and lets the user add rows, open a row's goods detail, and switch
 * between two button panels. The header add icon starts the document picker with request code 0,
 * and the list rows start the goods detail screen with request code 1. Both child screens finish
 * with result code 1 when confirmed, and onActivityResult uses the request code to decide what to
 * do. On the add path it appends a row to addList and refreshes the list. addList is the same list
 * object that AddAdapter holds, so a change made by the activity shows up once
 * notifyDataSetChanged is called.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LogisticsDeptPlanCollectAddActivity extends BaseActivity {

	private LinearLayout ll1;
	private LinearLayout ll2;
	private ListView lvAdd;
	private Button btnSave;
	private Button btnCommit;
	private Button btnRevoke;
	private Button btnNotice;

	private AddAdapter addAdapter;
	private ArrayList<Map<String, String>> addList;
	private int itemSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this call
		// has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_dept_plan_collect_add);
		setLeftTitle("新增采购汇总");
		init();
	}

	/**
	 * 处理业务逻辑
	 */
	private void init() {
		// The list must exist before AddAdapter is built below, because the adapter keeps this
		// exact reference and never receives a new list.
		addList = new ArrayList<Map<String, String>>();
		lvAdd = (ListView) findViewById(R.id.lv_logistics_dept_plan_collect_add);
		ll1 = (LinearLayout) findViewById(R.id.ll_logistics_dept_plan_collect_add_1);
		ll2 = (LinearLayout) findViewById(R.id.ll_logistics_dept_plan_collect_add_2);
		btnSave = (Button) findViewById(R.id.btn_logistics_dept_plan_collect_add_save);
		btnCommit = (Button) findViewById(R.id.btn_logistics_dept_plan_collect_add_commit);
		btnRevoke = (Button) findViewById(R.id.btn_logistics_dept_plan_collect_add_revoke);
		btnNotice = (Button) findViewById(R.id.btn_logistics_dept_plan_collect_add_notice);

		// 提交采购计划
		btnCommit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Commit only swaps which of the two panels is visible, and Revoke swaps them
				// back; neither one touches addList.
				ll1.setVisibility(View.GONE);
				ll2.setVisibility(View.VISIBLE);
			}
		});

		// 单据撤回
		btnRevoke.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll1.setVisibility(View.VISIBLE);
				ll2.setVisibility(View.GONE);
			}
		});

		// 新增单据
		setOnHeaderRightClickListener(R.mipmap.ic_top_add, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LogisticsDeptPlanCollectAddActivity.this, LogisticsDeptPlanCollectDocumentsActivity.class);
				// Request code 0 routes the picker's result to the add-row branch of
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});

		// 列表项的点击事件
		lvAdd.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the tapped position in a field before the goods detail screen is opened
				// with request code 1.
				itemSelected = position;
				Intent intent = new Intent();
				intent.setClass(LogisticsDeptPlanCollectAddActivity.this, LogisticsDeptPlanCollectGoodsDetailActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		addAdapter = new AddAdapter(addList);
		lvAdd.setAdapter(addAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child screens call setResult(1) on their confirm buttons. Leaving with Back gives
		// RESULT_CANCELED (0), which matches neither branch, so nothing changes.
		if (requestCode == 0 && resultCode == 1) {
			// 新增item
			Map<String, String> item = new HashMap<String, String>();
			// The keys name, size and dept are the exact keys AddAdapter.getView reads; a key
			// missing from the map would show up as the text "null".
			item.put("name", "医用棉签");
			item.put("size", "100根/盒");
			item.put("dept", "妇产科");
			addList.add(item);

			// Without this call the ListView keeps its old count and does not show the appended
			// row.
			addAdapter.notifyDataSetChanged();

		} else if (requestCode == 1 && resultCode == 1) {
			// 修改物品详情
			Toast.makeText(LogisticsDeptPlanCollectAddActivity.this, "单据已更新", Toast.LENGTH_SHORT).show();
		}
	}

	// listitem适配器
	private class AddAdapter extends BaseAdapter {

		/**
		 * This is the activity's addList itself, so getCount and getView always reflect rows the
		 * activity has appended.
		 */
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		/**
		 * A single holder field is overwritten on every getView call, and it is only valid during
		 * that call.
		 */
		private ViewHolder holder = null;

		public AddAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(LogisticsDeptPlanCollectAddActivity.this);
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
			// The row position serves as the row id, so ids are not stable if rows are ever
			// inserted or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means a fresh row. It is inflated and its three TextViews are
			// cached in the tag, so a recycled row can skip findViewById and reuse them through
			// getTag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_logistics_dept_plan_collect_add, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_plan_collect_add_name);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_plan_collect_add_size);
				holder.tvDept = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_plan_collect_add_dept);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// String.valueOf on a null map value returns the text "null". For example, a map
			// without "name" makes this row show null instead of an empty field.
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			holder.tvSize.setText(String.valueOf(list.get(position).get("size")));
			holder.tvDept.setText(String.valueOf(list.get(position).get("dept")));
			return convertView;
		}

		class ViewHolder {
			public TextView tvName;
			public TextView tvSize;
			public TextView tvDept;
		}
	}

}
