/*
 * Sets a ListView's height to the measured total of its rows, either all of them or up to a cap.
 */
package com.sydanix.mobilehrp.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListviewUtility {

	/**
	 * 按全部子项设置ListView高度(嵌在ScrollView中时用)
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Integer.MAX_VALUE as the cap means every item is measured.
		setHeight(listView, Integer.MAX_VALUE);
	}

	/**
	 * ListView高度最多显示count行
	 */
	public static void setListViewHeight(ListView listView, int count) {
		setHeight(listView, count);
	}

	private static void setHeight(ListView listView, int maxCount) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = Math.min(adapter.getCount(), maxCount);
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 50 px with 2 px dividers give 150 + 2 × 2 =
		// 154; no rows give 0.
		params.height = totalHeight + listView.getDividerHeight() * (count > 0 ? count - 1 : 0);
		listView.setLayoutParams(params);
	}
}
