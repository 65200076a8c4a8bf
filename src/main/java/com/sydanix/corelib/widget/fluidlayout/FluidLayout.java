/*
 * Measures every child, splits the children into rows by width with rows(), and uses the same
 * split in onMeasure for size and in onLayout for placement. Gravity, left-top by default, shifts
 * each row within the free width and each child within its row's height. Only this class's
 * LayoutParams are accepted, so every child carries margins.
 */
package com.sydanix.corelib.widget.fluidlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out in rows, wrapping to a new row when one is full; the gravity places
 * each row horizontally and each child vertically within its row.
 */
public class FluidLayout extends ViewGroup {
	private int mGravity = Gravity.LEFT | Gravity.TOP;

	public FluidLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
		// requestLayout reruns measure and layout so the new gravity takes effect.
		requestLayout();
	}

	private List<List<View>> rows(int width) {
		List<List<View>> rows = new ArrayList<List<View>>();
		List<View> row = new ArrayList<View>();
		int rowWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children take no space; INVISIBLE ones still do.
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = outerWidth(child);
			// A child starts a new row only if the current row already holds one, so a child wider
			// than width sits alone instead of leaving an empty row. E.g. width 300 and children
			// of 120, 120 and 100 give rows [120, 120] and [100].
			if (!row.isEmpty() && rowWidth + w > width) {
				rows.add(row);
				row = new ArrayList<View>();
				rowWidth = 0;
			}
			row.add(child);
			rowWidth += w;
		}
		if (!row.isEmpty()) {
			rows.add(row);
		}
		return rows;
	}

	private static int outerWidth(View child) {
		// The cast holds because checkLayoutParams and the generate methods give every child these
		// LayoutParams.
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
	}

	private static int outerHeight(View child) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			// Children are measured first because rows() reads their measured widths.
			measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
		}
		// An UNSPECIFIED width allows any length, so all children fall into one row.
		int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int width = 0;
		int height = 0;
		for (List<View> row : rows(available)) {
			int rowWidth = 0;
			int rowHeight = 0;
			for (View child : row) {
				rowWidth += outerWidth(child);
				rowHeight = Math.max(rowHeight, outerHeight(child));
			}
			width = Math.max(width, rowWidth);
			height += rowHeight;
		}
		// resolveSize keeps the content size unless the spec is EXACTLY or a smaller AT_MOST.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Rows are recomputed from the final width, which matches onMeasure's split when the
		// layout got the width it measured.
		int available = r - l - getPaddingLeft() - getPaddingRight();
		int top = getPaddingTop();
		for (List<View> row : rows(available)) {
			int rowWidth = 0;
			int rowHeight = 0;
			for (View child : row) {
				rowWidth += outerWidth(child);
				rowHeight = Math.max(rowHeight, outerHeight(child));
			}
			// Absolute gravity turns START and END into LEFT or RIGHT for the current layout
			// direction.
			int horizontal = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
			int left = getPaddingLeft();
			if (horizontal == Gravity.RIGHT) {
				left += available - rowWidth;
			} else if (horizontal == Gravity.CENTER_HORIZONTAL) {
				// E.g. an available width of 300 and a row width of 240 start the row at padding
				// left + 30.
				left += (available - rowWidth) / 2;
			}
			int vertical = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
			for (View child : row) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int childTop = top + lp.topMargin;
				if (vertical == Gravity.CENTER_VERTICAL) {
					// E.g. a 30 px child in a 50 px row moves down 10; TOP adds nothing.
					childTop += (rowHeight - outerHeight(child)) / 2;
				} else if (vertical == Gravity.BOTTOM) {
					childTop += rowHeight - outerHeight(child);
				}
				int childLeft = left + lp.leftMargin;
				child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
				left += outerWidth(child);
			}
			// Rows stack with no gap, each as tall as its tallest child's outer height.
			top += rowHeight;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	public static class LayoutParams extends MarginLayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
