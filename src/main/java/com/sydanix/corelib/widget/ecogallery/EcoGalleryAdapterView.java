/*
 * Abstract adapter-backed ViewGroup; subclasses supply the adapter and call performItemClick or
 * fireSelected to reach the registered listeners.
 */
package com.sydanix.corelib.widget.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the gallery views: an adapter-backed view group with item click and selection
 * listeners.
 */
public abstract class EcoGalleryAdapterView<T extends Adapter> extends ViewGroup {
	private OnItemClickListener mOnItemClickListener;
	private OnItemSelectedListener mOnItemSelectedListener;

	public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must return an adapter whenever a listener can fire, since both fire methods read item ids
	 * from it.
	 */
	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	protected void performItemClick(View view, int position) {
		if (mOnItemClickListener != null) {
			// The id comes from the adapter, so an adapter must be set while a listener is
			// present.
			mOnItemClickListener.onItemClick(this, view, position, getAdapter().getItemId(position));
		}
	}

	protected void fireSelected(View view, int position) {
		if (mOnItemSelectedListener != null) {
			// A negative position means no selection and goes to onNothingSelected; the adapter is
			// not asked then.
			if (position < 0) {
				mOnItemSelectedListener.onNothingSelected(this);
			} else {
				mOnItemSelectedListener.onItemSelected(this, view, position, getAdapter().getItemId(position));
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(EcoGalleryAdapterView<?> parent);
	}
}
