/*
 * Backs the department and location list built from string maps, inflating listitem_zcpd_dept rows
 * reused through a ViewHolder kept in the view tag. Each row shows the map's name and, unless
 * hideState is set, its state string exactly as given, with no mapping.
 */
package com.sydanix.mobilehrp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.mobilehrp.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 离线盘点：科室/存放地选择列表，每行显示名称和盘点状态；hideState 为 true 时不显示状态
 */
public class ZcpdDeptAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, String>> list;
	private boolean hideState;

	public ZcpdDeptAdapter(Context context, ArrayList<Map<String, String>> list, boolean hideState) {
		this.context = context;
		this.list = list;
		this.hideState = hideState;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflating only when no recycled row is given limits the findViewById lookups to once per
		// row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_zcpd_dept, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_zcpd_dept_name);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_item_zcpd_dept_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(list.get(position).get("name"));
		// hideState is fixed at construction, so every row either hides or shows the state; a
		// missing "state" key shows as empty text.
		if (hideState) {
			holder.tvState.setVisibility(View.GONE);
		} else {
			holder.tvState.setVisibility(View.VISIBLE);
			holder.tvState.setText(list.get(position).get("state"));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tvName, tvState;
	}
}
