/*
 * Shows a two-item gallery of clock actions, built once in init by every constructor, with the
 * work action at position 0 and the workout action at position 1. A tap on an item reaches the
 * OnClockActionListener with its position only while setWorkable(true) is in force. Selection
 * changes reach the OnPageSelectListener whatever the flag is. setWorkable also asks the adapter
 * to redraw the icons.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.widget.ecogallery.EcoGalleryAdapterView;
import com.sydanix.corelib.widget.wgallery.WGallery;
import com.sydanix.mobileoffice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡操作按钮
 *
 */
public class ClockActionView extends RelativeLayout {
	private static final Log logger = LogFactory.getLog(ClockActionView.class);

	private WGallery mWGallery;
	private ClockActionAdapter mClockActionAdapter;
	private Handler mHandler = new Handler();
	private OnClockActionListener mOnClockActionListener;
	private OnPageSelectListener mOnPageSelectListener;
	/**
	 * Starts false, so taps are dropped until setWorkable(true) is called.
	 */
	private boolean mWorkable = false;

	public ClockActionView(Context context) {
		super(context);
		init(context);
	}

	public ClockActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClockActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context c) {
		inflate(c, R.layout.widget_clock_action_view_pager, this);
		mWGallery = (WGallery) findViewById(R.id.wgallery);

		// List order fixes the gallery positions: index 0 is the work action and index 1 the
		// workout action, matching OnClockActionListener.POS_WORK_CLOCK and POS_WORKOUT_CLOCK.
		List<ClockAction> clockActions = new ArrayList<>();
		ClockAction workClock = new ClockAction();
		workClock.action = ClockAction.ACTION_WORK_CLOCK;
		clockActions.add(workClock);

		ClockAction workoutClock = new ClockAction();
		workoutClock.action = ClockAction.ACTION_WORKOUT_CLOCK;
		clockActions.add(workoutClock);

		mClockActionAdapter = new ClockActionAdapter(clockActions);
		mWGallery.setAdapter(mClockActionAdapter);
		mWGallery.setCallbackOnUnselectedItemClick(false);
		mWGallery.setOnItemClickListener(new EcoGalleryAdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
				// A tap is forwarded only when mWorkable is true and a listener is registered;
				// otherwise it is silently ignored.
				if (mWorkable && mOnClockActionListener != null) {
					mOnClockActionListener.clock(position);
				}
			}
		});

		mWGallery.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
				// Forwarded regardless of mWorkable; with no listener registered, nothing is
				// reported.
				if(mOnPageSelectListener != null){
					mOnPageSelectListener.select(position);
				}
			}

			@Override
			public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
			}
		});
	}

	/**
	 * 设置打卡按钮是否可点击
	 */
	public void setWorkable(boolean workable) {
		mWorkable = workable;
		// Redraws the visible items so that getView runs again with the new flag.
		mClockActionAdapter.notifyDataSetChanged();
	}

	private class ClockAction {
		public static final int ACTION_WORK_CLOCK = 0;
		public static final int ACTION_WORKOUT_CLOCK = 1;

		/**
		 * Defaults to 0, which isWorkClock treats as the work action if the field is left unset.
		 */
		private int action;

		public boolean isWorkClock() {
			return action == ACTION_WORK_CLOCK;
		}

		public boolean isWorkoutClock() {
			return action == ACTION_WORKOUT_CLOCK;
		}
	}

	private class ClockActionAdapter extends BaseAdapter {
		private List<ClockAction> mActions;

		public ClockActionAdapter(List<ClockAction> as) {
			mActions = as;
		}

		@Override
		public int getCount() {
			// A null list yields zero items instead of an exception.
			return mActions == null ? 0 : mActions.size();
		}

		@Override
		public ClockAction getItem(int position) {
			return mActions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused and only its icon is reset, so inflation happens just once
			// per view.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clock_action, parent, false);
			}
			ImageView iconImageView = (ImageView) convertView.findViewById(R.id.imgv_attendance_clock_icon);
			ClockAction a = getItem(position);
			// The work action shows the green circle in both mWorkable states, and the workout
			// action shows the orange circle.
			if (a.isWorkClock()) {
				if (mWorkable) {
					iconImageView.setImageResource(R.mipmap.ic_attendance_greencircle);
				} else {
					iconImageView.setImageResource(R.mipmap.ic_attendance_greencircle);
				}
			} else if (a.isWorkoutClock()) {
				iconImageView.setImageResource(R.mipmap.ic_attendance_orangecircle);
			} else {
				// This branch is reached only for an action value other than 0 or 1, and the list
				// built in init holds no such value.
				return null;
			}
			return convertView;
		}
	}

	public interface OnClockActionListener {
		/**
		 * These are the positions passed to clock(); they equal the list indexes set up in init.
		 */
		int POS_WORK_CLOCK = 0;
		int POS_WORKOUT_CLOCK = 1;

		void clock(int pos);
	}

	public void setOnClockActionListener(OnClockActionListener l) {
		mOnClockActionListener = l;
	}

	public interface OnPageSelectListener{
		void select(int pos);
	}

	public void setOnPageSelectListener(OnPageSelectListener l) {
		mOnPageSelectListener = l;
	}
}
