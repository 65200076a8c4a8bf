/*
 * Lays out one child view per adapter item in a single horizontal row, shifted so the selected
 * child is centred. setSelection stores the index in mSelected, requests a layout and fires the
 * selected callback, and onLayout reads that index to place the row. populate rebuilds all
 * children whenever the adapter is set or reports a change. Both touch methods feed the gesture
 * detector, so a fling moves the selection by one.
 */
package com.sydanix.corelib.widget.wgallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

import com.sydanix.corelib.widget.ecogallery.EcoGalleryAdapterView;

/**
 * Horizontal gallery: the selected item sits in the middle with its neighbours beside it; a
 * horizontal fling or a tap on a neighbour selects another item, a tap on the selected item
 * (or on any item if callbackOnUnselectedItemClick is set) is an item click.
 */
public class WGallery extends EcoGalleryAdapterView<Adapter> {
	private Adapter mAdapter;
	/**
	 * Index of the selected child, or -1 when there is none; onLayout places nothing while it is
	 * out of range.
	 */
	private int mSelected = -1;
	private boolean mCallbackOnUnselectedItemClick = true;
	private final GestureDetector mGestureDetector;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}
	};

	public WGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A leftward fling (negative velocityX) targets the next item and a rightward one
				// the previous, e.g. from 2 with velocityX -900 the target is 3.
				int next = mSelected + (velocityX < 0 ? 1 : -1);
				// Only mostly horizontal flings count, and the target must be an existing child,
				// so flings past the first or last item are ignored.
				if (Math.abs(velocityX) > Math.abs(velocityY) && next >= 0 && next < getChildCount()) {
					setSelection(next);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		populate();
		// A non-empty adapter starts with its first item selected; an empty one leaves no
		// selection.
		setSelection(mAdapter.getCount() > 0 ? 0 : -1);
	}

	public void setCallbackOnUnselectedItemClick(boolean callback) {
		mCallbackOnUnselectedItemClick = callback;
	}

	public void setSelection(int position) {
		mSelected = position;
		requestLayout();
		fireSelected(position < 0 ? null : getChildAt(position), position);
	}

	private void populate() {
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			final View child = mAdapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the selected item always reports a click. A tap on another item
					// reports one only when mCallbackOnUnselectedItemClick is true, and in every
					// case it then selects that item.
					if (position == mSelected || mCallbackOnUnselectedItemClick) {
						performItemClick(child, position);
					}
					if (position != mSelected) {
						setSelection(position);
					}
				}
			});
			addView(child);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		// Feeding the detector without intercepting lets children still receive their taps while
		// flings are detected.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Consuming the stream keeps the later move and up events coming, so the detector sees the
		// whole fling.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mSelected < 0 || mSelected >= getChildCount()) {
			return;
		}
		View selected = getChildAt(mSelected);
		// The selected child starts at half the leftover width, and subtracting the widths of the
		// children before it gives the first child's x. E.g. width 600, selected index 2 of width
		// 200, and children 0 and 1 of 150 each: left = 200, then 50, then -100.
		int left = (r - l - selected.getMeasuredWidth()) / 2;
		for (int i = mSelected - 1; i >= 0; i--) {
			left -= getChildAt(i).getMeasuredWidth();
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}
}
