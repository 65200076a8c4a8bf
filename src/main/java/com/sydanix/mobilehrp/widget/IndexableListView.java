/*
 * Declares only the XML-inflation constructor, so it behaves exactly as a plain ListView.
 */
package com.sydanix.mobilehrp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带字母索引的列表：适配器实现SectionIndexer，开启快速滚动后按分组索引跳转
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
