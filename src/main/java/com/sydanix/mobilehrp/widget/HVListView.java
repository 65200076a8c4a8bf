/*
 * Expandable list whose columns can be dragged sideways in step with a header row. The caller must
 * assign mListHead. A drag wider than 20 px is taken from the children in onInterceptTouchEvent,
 * and onTouchEvent then scrolls the header and column 2 of every visible row to the same offset.
 * The offset is measured from where the drag began.
 */
package com.sydanix.mobilehrp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * 可横向滚动的分组列表：横向拖动时表头mListHead和每行第3个子视图(横向部分)一起滚动
 */
public class HVListView extends ExpandableListView {

	/**
	 * Must be set by the owner; while it is null, horizontal drags are ignored.
	 */
	public LinearLayout mListHead;
	private float mStartX;
	private int mStartScrollX;
	private boolean mHorizontal;

	public HVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getHeadScrollX() {
		return mListHead == null ? 0 : mListHead.getScrollX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartX = ev.getX();
			// The header's offset is the shared scroll position, so the drag continues from
			// wherever the columns already sit.
			mStartScrollX = getHeadScrollX();
			mHorizontal = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mStartX) > 20) {
			mHorizontal = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHorizontal && mListHead != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
			int max = 0;
			for (int i = 0; i < mListHead.getChildCount(); i++) {
				max += mListHead.getChildAt(i).getWidth();
			}
			// Maximum scroll is the total child width minus the visible width: five 200 px columns
			// in a 600 px header allow 400.
			max = Math.max(0, max - mListHead.getWidth());
			// Dragging left 150 px from a start offset of 100 gives 250, clamped to the range 0 to
			// max.
			int x = Math.max(0, Math.min(max, mStartScrollX + (int) (mStartX - ev.getX())));
			mListHead.scrollTo(x, 0);
			// Only rows currently laid out are scrolled; each row's third child is its horizontal
			// part.
			for (int i = 0; i < getChildCount(); i++) {
				View row = getChildAt(i);
				if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 2) {
					((ViewGroup) row).getChildAt(2).scrollTo(x, 0);
				}
			}
			// Consuming the move here stops vertical scrolling during a sideways drag.
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
