/*
 * TextView that shows its text vertically by putting every character on its own line.
 */
package com.sydanix.mobilehrp.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * 竖排文字：每个字单独一行
 */
public class VerticalTextView extends TextView {

	public VerticalTextView(Context context) {
		// Only the code constructor exists, so this view is created in code rather than inflated.
		super(context);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				if (i > 0) {
					// "AB" becomes "A\nB"; the text is rebuilt as plain characters, so spans are
					// not kept.
					sb.append('\n');
				}
				sb.append(text.charAt(i));
			}
		}
		super.setText(sb, type);
	}
}
