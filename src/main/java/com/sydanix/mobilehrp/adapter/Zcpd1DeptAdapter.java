/*
 * Backs a department and location list built from DeptDetail beans, inflating listitem_zcpd_dept
 * rows and reusing them through a ViewHolder kept in the view tag. Each row shows the name and,
 * unless hideState is set, the state text picked from STATES by the bean's state number.
 */
package com.sydanix.mobilehrp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.zcpd.DeptDetail;

import java.util.ArrayList;

/**
 * 在线盘点：科室/存放地选择列表，每行显示名称和盘点状态；hideState 为 true 时不显示状态
 */
public class Zcpd1DeptAdapter extends BaseAdapter {

	// pandian_str：0 未盘点，1 盘点中，2 已盘点
	private static final String[] STATES = {"未盘点", "盘点中", "已盘点"};

	private Context context;
	private ArrayList<DeptDetail> list;
	private boolean hideState;

	public Zcpd1DeptAdapter(Context context, ArrayList<DeptDetail> list, boolean hideState) {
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
		// A recycled row already carries its holder, so the text views are looked up only once per
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_zcpd_dept, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_zcpd_dept_name);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_item_zcpd_dept_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(list.get(position).getName());
		if (hideState) {
			holder.tvState.setVisibility(View.GONE);
		} else {
			holder.tvState.setVisibility(View.VISIBLE);
			// The state number indexes STATES directly, so it must be 0, 1 or 2; e.g. 1 selects
			// the middle entry.
			holder.tvState.setText(STATES[list.get(position).getState()]);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tvName, tvState;
	}
}
