/*
 * Backs the list of assets not yet counted, built from string maps, inflating listitem_zcpd_undo
 * rows reused through a ViewHolder kept in the view tag. Each row shows the zicmc name, a code
 * picked by hideTv and the zicgg value. Unlike ZcpdAdapter, it offers no way to change hideTv
 * after construction.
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
 * 离线盘点：未盘点资产列表。hideTv 为 "shbcode" 时显示资产编号，为 "code" 时显示设备编号
 */
public class ZcpdUndoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, String>> list;
	private String hideTv;

	public ZcpdUndoAdapter(Context context, ArrayList<Map<String, String>> list, String hideTv) {
		this.context = context;
		this.list = list;
		this.hideTv = hideTv;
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
		// Rows are inflated without a parent, and the holder kept in the tag saves the three view
		// lookups when a row is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_zcpd_undo, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_zcpd_undo_name);
			holder.tvCode = (TextView) convertView.findViewById(R.id.tv_item_zcpd_undo_code);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_item_zcpd_undo_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.tvName.setText(map.get("zicmc"));
		// Only the exact string "code" shows shebeibh; anything else, null included, falls back to
		// zicbh.
		if ("code".equals(hideTv))
			holder.tvCode.setText(map.get("shebeibh"));
		else
			holder.tvCode.setText(map.get("zicbh"));
		holder.tvSize.setText(map.get("zicgg"));
		return convertView;
	}

	private class ViewHolder {
		private TextView tvName, tvCode, tvSize;
	}
}
