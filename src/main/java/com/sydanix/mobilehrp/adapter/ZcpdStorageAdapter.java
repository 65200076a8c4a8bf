/*
 * Backs the storage selection list built from string maps, inflating listitem_zcpd_storage rows
 * reused through a ViewHolder kept in the view tag; each row shows the map's id and name values.
 * Item ids are list positions, so they change if the list is reordered.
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
 * 离线盘点：仓库选择列表，每行显示仓库编号和名称
 */
public class ZcpdStorageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, String>> list;

	public ZcpdStorageAdapter(Context context, ArrayList<Map<String, String>> list) {
		this.context = context;
		this.list = list;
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
		// A new row is inflated and its two text views looked up only when the list view offers no
		// recycled row; otherwise the holder comes from the view tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_zcpd_storage, null);
			holder.tvId = (TextView) convertView.findViewById(R.id.tv_item_zcpd_storage_id);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_zcpd_storage_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvId.setText(list.get(position).get("id"));
		holder.tvName.setText(list.get(position).get("name"));
		return convertView;
	}

	private class ViewHolder {
		private TextView tvId, tvName;
	}
}
