/*
 * Keeps ImageSpan's size but redraws the drawable centred between the line's top and bottom.
 */
package com.sydanix.corelib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan drawn vertically centred on the text line.
 */
public class CenterImageSpan extends ImageSpan {

	public CenterImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		// E.g. top 0, bottom 60 and a 40 px drawable shift it down 10; save and restore undo the
		// shift.
		canvas.translate(x, top + (bottom - top - d.getBounds().height()) / 2f);
		d.draw(canvas);
		canvas.restore();
	}
}
