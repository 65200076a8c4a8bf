/*
 * Lets the user pick department purchase requests from a checkbox list and then confirm. Each row
 * is a map whose "isChecked" entry holds the text "true" or "false", and that text is the single
 * source of truth for both the row checkboxes and the select-all box. The select-all box rewrites
 * the flag on every map and refreshes the list. A row checkbox writes only its own map. Commit
 * finishes with result code 1, which the add-summary screen treats as a request to append a row.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.util.ChineseCharComp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LogisticsDeptPlanCollectDocumentsActivity extends BaseActivity {

	private ListView lvDocuments;
	private CheckBox cbAll;
	private Button btnCommit;

	private DocumentsAdapter documentsAdapter;
	private ArrayList<Map<String, String>> documentsList;
	private ArrayList<Map<String, String>> tempDocumentsList;
	private ChineseCharComp comp = new ChineseCharComp("name");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_dept_plan_collect_documents);
		setLeftTitle("科室申购列表");
		init();
	}

	/**
	 * 处理业务逻辑
	 */
	private void init() {
		documentsList = new ArrayList<Map<String, String>>();
		tempDocumentsList = new ArrayList<Map<String, String>>();
		lvDocuments = (ListView) findViewById(R.id.lv_logistics_dept_plan_collect_documents);
		cbAll = (CheckBox) findViewById(R.id.cb_logistics_dept_plan_collect_documents_all);
		btnCommit = (Button) findViewById(R.id.btn_logistics_dept_plan_collect_documents_commit);

		// 复选框全选
		cbAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Select-all overwrites every row's flag, so unchecking it also clears rows that
				// were ticked one by one. Ticking a single row never updates this box.
				if (isChecked) {
					for (int i = 0; i < documentsList.size(); i++) {
						documentsList.get(i).put("isChecked", "true");
					}
				} else {
					for (int i = 0; i < documentsList.size(); i++) {
						documentsList.get(i).put("isChecked", "false");
					}
				}

				// The flags change only in the maps, so the visible checkboxes redraw only after
				// this refresh.
				documentsAdapter.notifyDataSetChanged();
			}
		});

		// 确定选择
		btnCommit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the code 1 is returned and no data intent is attached, so the caller can
				// react to the code alone.
				setResult(1);
				LogisticsDeptPlanCollectDocumentsActivity.this.finish();
			}
		});
		
		// Fills the list with five rows that have identical fixed values, and each row starts with
		// "isChecked" set to "false".
		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "急诊输液厅");
			map.put("time", "2017-03-17 10:12:00");
			map.put("person", "小明");
			map.put("isChecked", "false");
			documentsList.add(map);
		}

		// The adapter gets the same documentsList reference, so the flag writes above and in
		// getView act on the rows it draws.
		documentsAdapter = new DocumentsAdapter(documentsList);
		lvDocuments.setAdapter(documentsAdapter);
	}

	// listitem适配器
	private class DocumentsAdapter extends BaseAdapter {

		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		private ViewHolder holder = null;

		public DocumentsAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(LogisticsDeptPlanCollectDocumentsActivity.this);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_logistics_dept_plan_collect_documents, null);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb_item_logistics_dept_plan_collect_documents);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_plan_collect_documents_name);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_plan_collect_documents_time);
				holder.tvPerson = (TextView) convertView.findViewById(R.id.tv_item_logistics_dept_plan_collect_documents_person);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Boolean.valueOf(String) is true only for "true", ignoring case. A missing flag
			// becomes "null" and reads as false.
			Boolean isChecked = Boolean.valueOf(String.valueOf(list.get(position).get("isChecked")));
			// A recycled row still carries the listener of the row it showed before. Detaching it
			// first stops setChecked from writing this row's state into that other row's map.
			holder.cb.setOnCheckedChangeListener(null);
			holder.cb.setChecked(isChecked);
			// The listener captures the final position, so each toggle updates exactly the map
			// this row was bound to.
			holder.cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The flag is stored back as "true" or "false", the same text that getView
					// parses when the row is redrawn.
					documentsList.get(position).put("isChecked", String.valueOf(isChecked));
				}
			});
			holder.tvName.setText(String.valueOf(list.get(position).get("name")));
			holder.tvTime.setText(String.valueOf(list.get(position).get("time")));
			holder.tvPerson.setText(String.valueOf(list.get(position).get("person")));
			return convertView;
		}

		class ViewHolder {
			public CheckBox cb;
			public TextView tvName;
			public TextView tvTime;
			public TextView tvPerson;
		}
	}

}
