/*
 * Full-screen popup listing the status filters for one approval category and reporting the chosen
 * one. changeCategory picks one of four static label/code tables by category and installs a fresh
 * StatusAdapter over StatusItem copies of its rows. A tap on a row dismisses the popup and hands
 * that StatusItem to the registered OnConItemChooseListener; a tap on the overlay only dismisses.
 * The list has no adapter until changeCategory has been called.
 */
package com.sydanix.mobileoffice.ui.office.approval;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydanix.mobileoffice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 审批状态弹出
 */
public class ConStatusPopupWindow extends PopupWindow {

	private Context mContext;

	private ListView mStatusListView;

	/**
	 * Covers the area around the list; since outside touches are off, tapping it is how the user
	 * closes the popup.
	 */
	private View mOverlay;

	/* 我的申请 */
	public static final int CATEGORY_MY_APPLY = 0;
	/* 我的审批 */
	public static final int CATEGORY_MY_APPROVAL = 1;
	/* 抄送我的 */
	public static final int CATEGORY_MY_BROWSE = 2;
	/* 审批历史 */
	public static final int CATEGORY_MY_HISTORY = 3;

	/**
	 * Each row is {label, status code}; the label is shown and the code is what getStatus returns.
	 */
	private static final String[][] STATUS_MY_APPLY = new String[][] {
			{ "全部", "" }, { "草稿", "0" },
			{ "审批中", "1" }, { "同意", "2" },
			{ "不同意", "3" }, { "已撤回", "4" },
	};

	private static final String[][] STATUS_MY_APPROVAL = new String[][] {
			{ "全部", "" }, { "待处理", "1" },
			{ "同意", "2" }, { "不同意", "3" },
	};

	private static final String[][] STATUS_MY_BROWSE = new String[][] {
			{ "全部", "" }, { "审批中", "1" },
			{ "同意", "2" }, { "不同意", "3" },
	};

	private static final String[][] STATUS_MY_HISTORY = new String[][] {
			{ "全部", "" }, { "同意", "2" }, { "不同意", "3" },
	};

	public ConStatusPopupWindow(Context context) {
		super(context);

		this.mContext = context;
		init();
	}

	private void init() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_win_con_status, null);

		mStatusListView = (ListView) contentView.findViewById(R.id.status_lv);
		mStatusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set a tap does nothing at all, not even dismiss.
				if (mOnConItemChooseListener != null) {
					StatusItem item = (StatusItem) parent.getAdapter().getItem(position);
					// Dismissed first, so the callback runs with the popup already closed.
					dismiss();

					mOnConItemChooseListener.onChoose(item);
				}
			}
		});
		mOverlay = contentView.findViewById(R.id.overlay);
		mOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Fills the screen so the overlay can catch taps; focusable lets the popup take key input
		// such as back.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(false);
		setFocusable(true);
		setTouchable(true);
		update();
		// A transparent background leaves the look to the inflated layout.
		setBackgroundDrawable(new ColorDrawable(0));
		setContentView(contentView);
	}

	/**
	 * 切换子菜单
	 */
	public void changeCategory(int category) {
		// A new adapter replaces the old one on every call, so switching category fully resets the
		// list.
		List<StatusItem> sortItems = getSortItems(category);
		StatusAdapter adapter = new StatusAdapter(mContext, sortItems);
		mStatusListView.setAdapter(adapter);
	}

	/**
	 * 获取审批状态
	 */
	private List<StatusItem> getSortItems(int category) {
		List<StatusItem> list = new ArrayList<StatusItem>();
		// Unknown category values fall through the switch and keep this default table.
		String[][] arr = STATUS_MY_APPLY;
		switch (category) {
			case CATEGORY_MY_APPLY:	// 我的申请
				arr = STATUS_MY_APPLY;
				break;
			case CATEGORY_MY_APPROVAL:	// 我的审批
				arr = STATUS_MY_APPROVAL;
				break;
			case CATEGORY_MY_BROWSE:	// 抄送我的
				arr = STATUS_MY_BROWSE;
				break;
			case CATEGORY_MY_HISTORY:	// 审批历史
				arr = STATUS_MY_HISTORY;
				break;
		}

		StatusItem item;
		// Example: CATEGORY_MY_HISTORY yields three items in table order, so list position equals
		// table row.
		for (int i=0; i<arr.length; i++) {
			item = new StatusItem();
			item.name = arr[i][0];
			item.status = arr[i][1];
			list.add(item);
		}

		return list;
	}

	private class StatusAdapter extends BaseAdapter {
		private List<StatusItem> mItems;
		private LayoutInflater mLayoutInflater;

		public StatusAdapter(Context context, List<StatusItem> items) {
			this.mItems = items;
			this.mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public StatusItem getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_con_status, parent, false);
			}

			StatusItem item = getItem(position);
			// The row layout's root is the TextView itself, so convertView is cast directly.
			TextView nameTv = (TextView) convertView;
			nameTv.setText(item.name);

			return convertView;
		}
	}

	private OnConItemChooseListener mOnConItemChooseListener;

	public void setOnConItemChooseListener(OnConItemChooseListener listener) {
		this.mOnConItemChooseListener = listener;
	}

	public interface OnConItemChooseListener {
		void onChoose(StatusItem item);
	}

	/**
	 * Fields are written only by getSortItems; callers read them through the getters.
	 */
	public class StatusItem {
		private String name;
		private String status;

		public String getName() {
			return name;
		}

		public String getStatus() {
			return status;
		}
	}

}
