/*
 * A full-screen popup that lets the user pick a date and time with up to five number pickers
 * (year, month, day, hour, minute) and hands the result, formatted as text, to a listener. One
 * Calendar, mCal, holds the selection. Each picker's change listener writes its field into mCal
 * and then refreshes a preview label through updateSnap, and the OK button formats mCal for the
 * listener. initViews sets default ranges around the current moment, and initValues supplies the
 * label and format that the preview and result use, which also decide which pickers are shown.
 * setOtherTime runs resetTimeViews, which, for titles marked as start or end, rebuilds ranges and
 * listeners so the choice cannot pass the other time, cascading the limit from year down to
 * minute.
 */
package com.sydanix.mobileoffice.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.MyNumberPicker;
import com.sydanix.mobileoffice.R;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Implements NumberPicker.Formatter itself, so the month, day, hour and minute pickers share
 * format(); the year picker keeps its default text.
 */
public class DatePickerPopupWindow extends PopupWindow implements NumberPicker.Formatter {

	/**
	 * Used only for debug traces of each picker's new value.
	 */
	private static final Log logger = LogFactory
			.getLog(DatePickerPopupWindow.class);
	/**
	 * Preview text view that updateSnap rewrites after every change to mCal.
	 */
	private TextView mSnapTv;
	private MyNumberPicker mYearNp;
	private MyNumberPicker mMonthNp;
	private MyNumberPicker mDateNp;
	private MyNumberPicker mHourNp;
	private MyNumberPicker mMinuteNp;
	private Button mCancelBtn;
	private Button mOkBtn;

	/**
	 * Pattern "00" pads to at least two digits, so 5 shows as 05 and 12 stays 12.
	 */
	private DecimalFormat mNumberFormatter = new DecimalFormat("00");

	/**
	 * Prefix of the preview text; null until initValues runs.
	 */
	private String mSnapLabel;
	/**
	 * Pattern passed to DateUtil for both the preview and the picked result; initValues also
	 * switches on it to choose the visible pickers. Null until initValues runs.
	 */
	private String mDateFormat;

	private View mOverlay;
	/**
	 * The selection being edited. Picker listeners write into it, and updateSnap and the OK button
	 * read it. resetTimeViews swaps in a new instance; every listener reads the field rather than
	 * a captured copy, so they all follow the replacement.
	 */
	private Calendar mCal;

	private Context mContext;

	/**
	 * Parent views of the five pickers; initValues hides or shows these rather than the pickers
	 * themselves.
	 */
	private View mYearNpContainer;
	private View mMonthNpContainer;
	private View mDateNpContainer;
	private View mHourNpContainer;
	private View mMinuteNpContainer;
	// 判断所要设置的时间的类型（开始/结束）
	private String title;
	// 本选择器的时间，已存在的另一个时间
	private String thisTime;
	private String otherTime;

	/**
	 * With no title, the OK button never appends seconds and resetTimeViews applies no boundary to
	 * the pickers.
	 */
	public DatePickerPopupWindow(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	/**
	 * 重载构造函数
	 */
	public DatePickerPopupWindow(Context context, String title) {
		// The title is searched for marker text. It decides whether the OK button appends seconds
		// and, in resetTimeViews, whether the other time acts as an upper bound (start marker) or
		// a lower bound (end marker).
		super(context);
		mContext = context;
		this.title = title;
		initViews();
	}

	/**
	 * resetTimeViews runs at once and reads thisTime, so setThisTime must come before this call
	 * for its value to be used; a later setThisTime only affects the next setOtherTime.
	 */
	public void setOtherTime(String otherTime) {
		this.otherTime = otherTime;
		resetTimeViews();// 根据另一个时间，重新设置各选择器的取值范围
	}
	/**
	 * Only stores the value; it takes effect when setOtherTime next runs resetTimeViews.
	 */
	public void setThisTime(String thisTime) {
		this.thisTime = thisTime;
	}


	/**
	 * Called from both constructors. It inflates the layout, looks up the pickers and buttons,
	 * seeds every picker from the current time, and installs the plain listeners that keep mCal in
	 * step with each picker. resetTimeViews may later replace those ranges and listeners.
	 */
	public void initViews() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_win_date_picker, null);

		mYearNpContainer = view.findViewById(R.id.year_np_container);
		mMonthNpContainer = view.findViewById(R.id.month_np_container);
		mDateNpContainer = view.findViewById(R.id.date_np_container);
		mHourNpContainer = view.findViewById(R.id.hour_np_container);
		mMinuteNpContainer = view.findViewById(R.id.minute_np_container);

		mSnapTv = (TextView) view.findViewById(R.id.snap_tv);
		mYearNp = (MyNumberPicker) view.findViewById(R.id.year_np);
		mMonthNp = (MyNumberPicker) view.findViewById(R.id.month_np);
		mDateNp = (MyNumberPicker) view.findViewById(R.id.date_np);
		mHourNp = (MyNumberPicker) view.findViewById(R.id.hour_np);
		mMinuteNp = (MyNumberPicker) view.findViewById(R.id.minute_np);
		mCancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		mOkBtn = (Button) view.findViewById(R.id.btn_ok);

		// Cancel closes the popup without calling the listener.
		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// OK formats mCal with mDateFormat and passes it to the listener if one is set, then
		// closes the popup either way.
		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnDatePickerListener != null) {
					// A missing title, or one containing either of the two marker strings checked
					// below, gets the formatted string as is. Every other title gets ":00"
					// appended, so a value formatted as 09:30 is delivered as 09:30:00.
					String time;
					// 没有标题，或是补卡/日期选择器时，不追加秒
					if (title == null || title.contains("补卡") || title.contains("日期")) {
						time = DateUtil.getDateStr(mCal.getTime(), mDateFormat);
					} else {
						time = DateUtil.getDateStr(mCal.getTime(), mDateFormat) + ":00";
					}
					mOnDatePickerListener.pick(time);
				}
				dismiss();
			}
		});

		// mCal starts at the current moment. The five values read from it seed the pickers, with
		// MONTH moved from Calendar's 0-based numbering to 1 through 12 for display.
		mCal = Calendar.getInstance();

		int year = mCal.get(Calendar.YEAR);
		int month = mCal.get(Calendar.MONTH) + 1;
		int date = mCal.get(Calendar.DATE);
		int hour = mCal.get(Calendar.HOUR_OF_DAY);
		int minute = mCal.get(Calendar.MINUTE);

		mYearNp.setMinValue(year - 100); // 年份范围：前后各100年
		mYearNp.setMaxValue(year + 100);
		mYearNp.setValue(year);
		mYearNp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mYearNp.setNumberPickerDividerColor(mYearNp);
		// Only YEAR is written, then the day picker's upper limit is recomputed from mCal so the
		// day range follows the new year.
		mYearNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				logger.debug("mYearNp.newVal====" + newVal);
				mCal.set(Calendar.YEAR, newVal);
				mDateNp.setMaxValue(mCal.getActualMaximum(Calendar.DATE));
				updateSnap();
			}
		});

		mMonthNp.setMinValue(1);
		mMonthNp.setMaxValue(12);
		mMonthNp.setValue(month);
		mMonthNp.setFormatter(this);
		mMonthNp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mMonthNp.setNumberPickerDividerColor(mMonthNp);
		mMonthNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				logger.debug("mMonthNp.newVal====" + newVal);

				// Day is set to 1 before the month changes so the lenient Calendar cannot roll
				// over: day 31 kept while moving to a 30-day month would land in the following
				// month. With day 1 the month is exact, getActualMaximum gives its length and caps
				// the day picker, and the picker's value is then written back as the day.
				mCal.set(Calendar.DATE, 1);
				mCal.set(Calendar.MONTH, newVal - 1);
				int dateMax = mCal.getActualMaximum(Calendar.DATE);
				mDateNp.setMaxValue(dateMax);
				mCal.set(Calendar.DATE, mDateNp.getValue());

				updateSnap();
			}
		});

		// The maximum is set before the minimum and value, so the current month's length (28 to
		// 31) bounds the day from the start.
		mDateNp.setMaxValue(mCal.getActualMaximum(Calendar.DATE));
		mDateNp.setMinValue(1);
		mDateNp.setValue(date);
		mDateNp.setFormatter(this);
		mDateNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				logger.debug("mDateNp.newVal====" + newVal);
				mCal.set(Calendar.DATE, newVal);
				updateSnap();
			}
		});
		mDateNp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mDateNp.setNumberPickerDividerColor(mDateNp);

		// Hour and minute use fixed 0 to 23 and 0 to 59 ranges; their listeners only copy the
		// value into mCal.
		mHourNp.setMinValue(0);
		mHourNp.setMaxValue(23);
		mHourNp.setValue(hour);
		mHourNp.setFormatter(this);
		mHourNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				logger.debug("mDateNp.newVal====" + newVal);
				mCal.set(Calendar.HOUR_OF_DAY, newVal);
				updateSnap();
			}
		});
		mHourNp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mHourNp.setNumberPickerDividerColor(mHourNp);

		mMinuteNp.setMinValue(0);
		mMinuteNp.setMaxValue(59);
		mMinuteNp.setValue(minute);
		mMinuteNp.setFormatter(this);
		mMinuteNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				logger.debug("mDateNp.newVal====" + newVal);
				mCal.set(Calendar.MINUTE, newVal);
				updateSnap();
			}
		});
		mMinuteNp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mMinuteNp.setNumberPickerDividerColor(mMinuteNp);

		// Fills the screen, takes focus and ignores outside touches. The ColorDrawable with color
		// 0 is fully transparent, so only the inflated layout is visible.
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setOutsideTouchable(false);
		this.setFocusable(true);
		this.setTouchable(true);
		this.update();
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setContentView(view);
	}

	/**
	 * 显示不同的时间组合
	 * 
	 * @param snapLable
	 * @param dateFormat
	 */
	public void initValues(String snapLable, String dateFormat) {
		// Stores the label and format that updateSnap and the OK button use, then shows only the
		// pickers the format needs. The switch throws NullPointerException on a null format, and
		// any format not listed, such as one with seconds, shows all five pickers.
		mSnapLabel = snapLable;
		mDateFormat = dateFormat;
		switch (mDateFormat) {
		case "yyyy-MM-dd HH:mm":
			mYearNpContainer.setVisibility(View.VISIBLE);
			mMonthNpContainer.setVisibility(View.VISIBLE);
			mDateNpContainer.setVisibility(View.VISIBLE);
			mHourNpContainer.setVisibility(View.VISIBLE);
			mMinuteNpContainer.setVisibility(View.VISIBLE);
			break;
		case "yyyy-MM-dd":
			mYearNpContainer.setVisibility(View.VISIBLE);
			mMonthNpContainer.setVisibility(View.VISIBLE);
			mDateNpContainer.setVisibility(View.VISIBLE);
			mHourNpContainer.setVisibility(View.GONE);
			mMinuteNpContainer.setVisibility(View.GONE);
			break;
		case "yyyy-MM":
			mYearNpContainer.setVisibility(View.VISIBLE);
			mMonthNpContainer.setVisibility(View.VISIBLE);
			mDateNpContainer.setVisibility(View.GONE);
			mHourNpContainer.setVisibility(View.GONE);
			mMinuteNpContainer.setVisibility(View.GONE);
			break;
		case "HH:mm":
			mYearNpContainer.setVisibility(View.GONE);
			mMonthNpContainer.setVisibility(View.GONE);
			mDateNpContainer.setVisibility(View.GONE);
			mHourNpContainer.setVisibility(View.VISIBLE);
			mMinuteNpContainer.setVisibility(View.VISIBLE);
			break;
		default:
			mYearNpContainer.setVisibility(View.VISIBLE);
			mMonthNpContainer.setVisibility(View.VISIBLE);
			mDateNpContainer.setVisibility(View.VISIBLE);
			mHourNpContainer.setVisibility(View.VISIBLE);
			mMinuteNpContainer.setVisibility(View.VISIBLE);
			break;
		}
		// Refreshes the preview so it matches the new format immediately.
		updateSnap();
	}

	/**
	 * Writes mSnapLabel, a space, and mCal formatted with mDateFormat into the preview view.
	 */
	private void updateSnap() {
		mSnapTv.setText(mSnapLabel + " "
				+ DateUtil.getDateStr(mCal.getTime(), mDateFormat));
	}

	/**
	 * Pads through mNumberFormatter, so 7 is shown as 07.
	 */
	@Override
	public String format(int value) {
		return mNumberFormatter.format(value);
	}

	/**
	 * Receives the formatted text when OK is pressed.
	 */
	public interface OnDatePickerListener {
		void pick(String date);
	}

	private OnDatePickerListener mOnDatePickerListener;

	/**
	 * With no listener set, OK only closes the popup.
	 */
	public void setOnDatePickerListener(OnDatePickerListener onDatePickerListener) {
		mOnDatePickerListener = onDatePickerListener;
	}

	/**
	 * 根据另一个时间，重新设置开始/结束时间选择器的取值范围
	 */
	private void resetTimeViews() {
		// A fresh Calendar replaces mCal. Its initial values come from thisTime if present, else
		// from otherTime, else from the current moment; the boundary is always read from
		// otherTime. A start-marker title caps each picker at the boundary, and an end-marker
		// title floors it there. Any other title only resets mCal and leaves the pickers
		// untouched. Seconds keep the value from the fresh Calendar throughout.
		mCal = Calendar.getInstance();

		int year,month,date,hour,minute;
		// thisTime takes priority over otherTime. Each parsed month is stored minus 1 because
		// Calendar months are 0-based.
		if (!StringUtils.isNull(thisTime)) {
			// 以本选择器已有的时间初始化
			year = DateUtil.getYearByTime(thisTime);
			month = DateUtil.getMonthByTime(thisTime);
			date = DateUtil.getDayByTime(thisTime);
			hour = DateUtil.getHourByTime(thisTime);
			minute = DateUtil.getMinByTime(thisTime);

			mCal.set(Calendar.YEAR, year);
			mCal.set(Calendar.MONTH, month - 1);
			mCal.set(Calendar.DATE, date);
			mCal.set(Calendar.HOUR_OF_DAY, hour);
			mCal.set(Calendar.MINUTE, minute);

		} else if (!StringUtils.isNull(otherTime)) {
			// 以另一个时间初始化
			year = DateUtil.getYearByTime(otherTime);
			month = DateUtil.getMonthByTime(otherTime);
			date = DateUtil.getDayByTime(otherTime);
			hour = DateUtil.getHourByTime(otherTime);
			minute = DateUtil.getMinByTime(otherTime);

			mCal.set(Calendar.YEAR, year);
			mCal.set(Calendar.MONTH, month - 1);
			mCal.set(Calendar.DATE, date);
			mCal.set(Calendar.HOUR_OF_DAY, hour);
			mCal.set(Calendar.MINUTE, minute);
			// Only this branch refreshes the preview here; the start and end branches refresh it
			// after committing their clamped values.
			updateSnap();
		} else {
			// 获得当前时间
			year = mCal.get(Calendar.YEAR);
			month = mCal.get(Calendar.MONTH) + 1;
			date = mCal.get(Calendar.DATE);
			hour = mCal.get(Calendar.HOUR_OF_DAY);
			minute = mCal.get(Calendar.MINUTE);
		}

		// 作为边界的另一个时间
		final int mYear = DateUtil.getYearByTime(otherTime);
		// These boundary values are captured by the listeners created below; each later
		// setOtherTime builds new listeners with its own boundary.
		final int mMonth = DateUtil.getMonthByTime(otherTime);
		final int mDate = DateUtil.getDayByTime(otherTime);
		final int mHour = DateUtil.getHourByTime(otherTime);
		final int mMinute = DateUtil.getMinByTime(otherTime);

		// 开始时间：不能晚于另一个时间
		if (title != null && title.contains("开始时间")) {

			// For a start time, a year past the boundary is pulled back to it, and the year
			// picker's range ends at the boundary year.
			if (year > mYear) {
				year = mYear;
			}

			// 设置年
			mYearNp.setMinValue(mYear - 100);
			mYearNp.setMaxValue(mYear);
			mYearNp.setValue(year);
			// Before the boundary year, month, day, hour and minute get their full ranges back. On
			// the boundary year the limit cascades downward: each lower unit is capped at the
			// boundary's value, and snapped to it when the unit above sits on the boundary.
			mYearNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					logger.debug("mYearNp.newVal====" + newVal);

					mCal.set(Calendar.YEAR, newVal);
					int m = mCal.get(Calendar.MONTH) + 1;
					int d = mCal.get(Calendar.DATE);
					int h = mCal.get(Calendar.HOUR_OF_DAY);
					int min = mCal.get(Calendar.MINUTE);

					// 年份小于边界年份时，其他选择器不限制最大值
					if (newVal < mYear) {
						// The day maximum comes from mCal after its year changed, so it is the
						// chosen month's real length.
						mMonthNp.setMaxValue(12);
						mDateNp.setMaxValue(mCal
								.getActualMaximum(Calendar.DATE));
						mHourNp.setMaxValue(23);
						mMinuteNp.setMaxValue(59);

					} else {
						// The month is capped at the boundary month. A current month below it
						// frees the lower units; otherwise the month is forced to the boundary and
						// the day is checked next, and so on down to minutes.
						mMonthNp.setMaxValue(mMonth);
						if (m < mMonth) {
							mDateNp.setMaxValue(mCal
									.getActualMaximum(Calendar.DATE));
							mHourNp.setMaxValue(23);
							mMinuteNp.setMaxValue(59);
						} else {
							// 先设置值，再设置Calendar对象
							mMonthNp.setValue(mMonth);
							mCal.set(Calendar.MONTH, mMonth - 1);
							mDateNp.setMaxValue(mDate);

							if (d < mDate) {
								mHourNp.setMaxValue(23);
								mMinuteNp.setMaxValue(59);

							} else {
								mDateNp.setValue(mDate);
								mCal.set(Calendar.DATE, mDate);
								mHourNp.setMaxValue(mHour);

								// Take a boundary of 14:20 on the boundary day. An hour of 15 is
								// pulled to 14, the minute maximum becomes 20, and a minute of 45
								// is pulled to 20 in both the picker and mCal.
								if (h < mHour) {
									mMinuteNp.setMaxValue(59);
								} else {
									mHourNp.setValue(mHour);
									mCal.set(Calendar.HOUR_OF_DAY, mHour);
									mMinuteNp.setMaxValue(mMinute);

									// A minute already at or below the boundary is kept as is.
									if (min > mMinute) {
										mMinuteNp.setValue(mMinute);
										mCal.set(Calendar.MINUTE, mMinute);
									}
								}
							}
						}
					}
					// The refresh comes after all clamping, so the preview shows the final mCal.
					updateSnap();
				}
			});

			// 设置月
			if (year == mYear) {
				// 同一年时，“月”的最大值设置为otherTime的月
				month = month > mMonth ? mMonth : month;
				// For example, boundary month 6 with a stored month 9 opens on 6.
				mMonthNp.setMinValue(1);
				mMonthNp.setMaxValue(mMonth);
				mMonthNp.setValue(month);
				mMonthNp.setFormatter(this);
			} else {
				mMonthNp.setMinValue(1);
				mMonthNp.setMaxValue(12);
				mMonthNp.setValue(month);
				mMonthNp.setFormatter(this);
			}

			// The boundary only matters when mCal's year equals the boundary year. There, a month
			// before the boundary frees day, hour and minute. The boundary month caps the day at
			// the boundary day and continues the same cascade into hour and minute.
			mMonthNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					logger.debug("mMonthNp.newVal====" + newVal);
					mCal.set(Calendar.MONTH, newVal - 1);
					int y = mCal.get(Calendar.YEAR);
					int d = mCal.get(Calendar.DATE);
					int h = mCal.get(Calendar.HOUR_OF_DAY);
					int min = mCal.get(Calendar.MINUTE);

					if (y == mYear) {
						if (newVal < mMonth) {
							mDateNp.setMaxValue(mCal
									.getActualMaximum(Calendar.DATE));
							mHourNp.setMaxValue(23);
							mMinuteNp.setMaxValue(59);

						} else {
							mDateNp.setMaxValue(mDate);

							if (d < mDate) {
								mHourNp.setMaxValue(23);
								mMinuteNp.setMaxValue(59);

							} else {
								mDateNp.setValue(mDate);
								mCal.set(Calendar.DATE, mDate);
								mHourNp.setMaxValue(mHour);

								if (h < mHour) {
									mMinuteNp.setMaxValue(59);
								} else {
									mHourNp.setValue(mHour);
									mCal.set(Calendar.HOUR_OF_DAY, mHour);
									mMinuteNp.setMaxValue(mMinute);

									if (min > mMinute) {
										mMinuteNp.setValue(mMinute);
										mCal.set(Calendar.MINUTE, mMinute);
									}
								}
							}
						}
					} else {
						mDateNp.setMaxValue(mCal
								.getActualMaximum(Calendar.DATE));
						mHourNp.setMaxValue(23);
						mMinuteNp.setMaxValue(59);
					}
					updateSnap();
				}
			});

			// 设置日
			if (year == mYear && month == mMonth) {
				// The day clamp applies only when both year and month sit on the boundary, and the
				// day range then ends at the boundary day.
				date = date > mDate ? mDate : date;
				mDateNp.setMaxValue(mDate);
				mDateNp.setMinValue(1);
				mDateNp.setValue(date);
				mDateNp.setFormatter(this);
			} else {
				// Otherwise the day range uses the month length held in mCal at this point, which
				// is the month of the initial values.
				mDateNp.setMaxValue(mCal.getActualMaximum(Calendar.DATE));
				mDateNp.setMinValue(1);
				mDateNp.setValue(date);
				mDateNp.setFormatter(this);
			}
			
			// Hour and minute are capped only on the boundary year and month. The boundary day
			// caps the hour at the boundary hour and, if the hour reaches it, caps the minute too.
			mDateNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					logger.debug("mDateNp.newVal====" + newVal);
					mCal.set(Calendar.DATE, newVal);
					int y = mCal.get(Calendar.YEAR);
					int m = mCal.get(Calendar.MONTH) + 1;
					int h = mCal.get(Calendar.HOUR_OF_DAY);
					int min = mCal.get(Calendar.MINUTE);
					if (y == mYear && m == mMonth) {
						if (newVal < mDate) {
							mHourNp.setMaxValue(23);
							mMinuteNp.setMaxValue(59);

						} else {
							mHourNp.setMaxValue(mHour);

							if (h < mHour) {
								mMinuteNp.setMaxValue(59);
							} else {
								mHourNp.setValue(mHour);
								mCal.set(Calendar.HOUR_OF_DAY, mHour);
								mMinuteNp.setMaxValue(mMinute);

								if (min > mMinute) {
									mMinuteNp.setValue(mMinute);
									mCal.set(Calendar.MINUTE, mMinute);
								}
							}
						}
					} else {
						// 不在边界所在的月份，小时和分钟不受限制
						mHourNp.setMaxValue(23);

						mMinuteNp.setMaxValue(59);
					}
					updateSnap();
				}
			});

			// 设置小时
			if (year == mYear && month == mMonth && date == mDate) {
				// The hour is clamped only when year, month and day all equal the boundary.
				hour = hour > mHour ? mHour : hour;
				mHourNp.setMinValue(0);
				mHourNp.setMaxValue(mHour);
				mHourNp.setValue(hour);
				mHourNp.setFormatter(this);
			} else {
				mHourNp.setMinValue(0);
				mHourNp.setMaxValue(23);
				mHourNp.setValue(hour);
				mHourNp.setFormatter(this);
			}
			
			// On the boundary day, an hour below the boundary hour frees minutes. The boundary
			// hour caps them and pulls an over-limit minute back.
			mHourNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					logger.debug("mDateNp.newVal====" + newVal);
					mCal.set(Calendar.HOUR_OF_DAY, newVal);
					int y = mCal.get(Calendar.YEAR);
					int m = mCal.get(Calendar.MONTH) + 1;
					int d = mCal.get(Calendar.DATE);
					int min = mCal.get(Calendar.MINUTE);

					if (y == mYear && m == mMonth && d == mDate) {
						if (newVal < mHour) {
							mMinuteNp.setMaxValue(59);
						} else {
							mMinuteNp.setMaxValue(mMinute);
							if (min > mMinute) {
								mMinuteNp.setValue(mMinute);
								mCal.set(Calendar.MINUTE, mMinute);
							}
						}

					} else {

						mMinuteNp.setMaxValue(59);
					}
					updateSnap();
				}
			});

			// 设置分钟
			if (year == mYear && month == mMonth && date == mDate
					&& hour == mHour) {
				// The minute clamp needs every higher unit on the boundary. For example, with
				// boundary 14:20, a stored 14:45 on that day opens at 14:20.
				minute = minute > mMinute ? mMinute : minute;
				mMinuteNp.setMinValue(0);
				mMinuteNp.setMaxValue(mMinute);
				mMinuteNp.setValue(minute);
				mMinuteNp.setFormatter(this);
			} else {
				mMinuteNp.setMinValue(0);
				mMinuteNp.setMaxValue(59);
				mMinuteNp.setValue(minute);
				mMinuteNp.setFormatter(this);
			}
			// One set call commits the clamped values, so the calendar matches the pickers before
			// the preview is refreshed.
			mCal.set(year, month - 1, date, hour, minute);
			updateSnap();

		} else { 
			// 结束时间：不能早于另一个时间
			if (title != null && title.contains("结束时间")) {
				// End time mirrors the start-time logic with minimums instead of maximums, so a
				// year before the boundary is raised to it.
				if (year < mYear) {
					year = mYear;
				}
				
				// 设置年，范围为：otherTime的年份 ~ 100年后
				mYearNp.setMinValue(mYear);
				mYearNp.setMaxValue(mYear + 100);
				mYearNp.setValue(year);
				// A year after the boundary lifts all lower minimums. On the boundary year the
				// month floor is the boundary month, and the cascade raises day, hour and minute
				// to the boundary whenever the unit above sits on it.
				mYearNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						logger.debug("mYearNp.newVal====" + newVal);

						mCal.set(Calendar.YEAR, newVal);
						int m = mCal.get(Calendar.MONTH) + 1;
						int d = mCal.get(Calendar.DATE);
						int h = mCal.get(Calendar.HOUR_OF_DAY);
						int min = mCal.get(Calendar.MINUTE);
						if (newVal > mYear) {
							// 年份大于边界年份时，其他选择器不限制最小值
							mMonthNp.setMinValue(1);
							mDateNp.setMinValue(1);
							mHourNp.setMinValue(0);
							mMinuteNp.setMinValue(0);

						} else {
							// 月份范围为otherTime中的月份~12月
							mMonthNp.setMinValue(mMonth);
							// A month earlier than mMonth is handled like mMonth and raised to it.
							if (m > mMonth) {
								mDateNp.setMinValue(1);
								mHourNp.setMinValue(0);
								mMinuteNp.setMinValue(0);

							} else {
								// 先设置值，再设置Calendar对象
								mMonthNp.setValue(mMonth);
								// Calendar MONTH is 0-based, so the boundary month is stored as
								// mMonth - 1.
								mCal.set(Calendar.MONTH, mMonth - 1);
								mDateNp.setMinValue(mDate);

								if (d > mDate) {
									mHourNp.setMinValue(0);
									mMinuteNp.setMinValue(0);

								} else {
									mDateNp.setValue(mDate);
									mCal.set(Calendar.DATE, mDate);
									mHourNp.setMinValue(mHour);

									if (h > mHour) {
										mMinuteNp.setMinValue(0);
									} else {
										mHourNp.setValue(mHour);
										mCal.set(Calendar.HOUR_OF_DAY, mHour);
										// Take a boundary of 09:15 on the boundary day. An hour of
										// 8 is raised to 9, the minute minimum becomes 15, and a
										// minute of 5 is raised to 15.
										mMinuteNp.setMinValue(mMinute);

										if (min < mMinute) {
											mMinuteNp.setValue(mMinute);
											mCal.set(Calendar.MINUTE, mMinute);
										}
									}
								}
							}
						}
						// The refresh comes after all raising, so the preview shows the final
						// mCal.
						updateSnap();
					}
				});
				// 设置月
				if (year == mYear) {
					// 同一年时，“月”的最小值设置为otherTime的月
					month = month < mMonth ? mMonth : month;
					// For example, boundary month 6 with a stored month 3 opens on 6.
					mMonthNp.setMinValue(mMonth);
					mMonthNp.setMaxValue(12);
					mMonthNp.setValue(month);
					mMonthNp.setFormatter(this);
				
				} else {
					mMonthNp.setMinValue(1);
					mMonthNp.setMaxValue(12);
					mMonthNp.setValue(month);
					mMonthNp.setFormatter(this);
				}

				// The month matters only on the boundary year. A later month frees the lower
				// units. The boundary month floors the day at the boundary day and raises hour and
				// minute as the units above reach the boundary.
				mMonthNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						logger.debug("mMonthNp.newVal====" + newVal);
						mCal.set(Calendar.MONTH, newVal - 1);
						int y = mCal.get(Calendar.YEAR);
						int d = mCal.get(Calendar.DATE);
						int h = mCal.get(Calendar.HOUR_OF_DAY);
						int min = mCal.get(Calendar.MINUTE);

						if (y == mYear) {
							if (newVal > mMonth) {
								mDateNp.setMinValue(1);
								mHourNp.setMinValue(0);
								mMinuteNp.setMinValue(0);

							} else {
								mDateNp.setMinValue(mDate);

								if (d > mDate) {
									mHourNp.setMinValue(0);
									mMinuteNp.setMinValue(0);

								} else {
									mDateNp.setValue(mDate);
									mCal.set(Calendar.DATE, mDate);
									mHourNp.setMinValue(mHour);

									if (h > mHour) {
										mMinuteNp.setMinValue(0);
									} else {
										mHourNp.setValue(mHour);
										mCal.set(Calendar.HOUR_OF_DAY, mHour);
										mMinuteNp.setMinValue(mMinute);

										if (min < mMinute) {
											mMinuteNp.setValue(mMinute);
											mCal.set(Calendar.MINUTE, mMinute);
										}
									}
								}
							}
						} else {
							mDateNp.setMinValue(1);
							mHourNp.setMinValue(0);
							mMinuteNp.setMinValue(0);

						}
						updateSnap();
					}
				});

				// 设置日
				if (year == mYear && month == mMonth) {
					// 同年同月时，“日”的最小值设置为otherTime的日
					date = date < mDate ? mDate : date;

					// The maximum is the month length from mCal and is set before the minimum, so
					// the value lands within both.
					mDateNp.setMaxValue(mCal.getActualMaximum(Calendar.DATE));
					mDateNp.setMinValue(mDate);
					mDateNp.setValue(date);
					mDateNp.setFormatter(this);

				} else {
					mDateNp.setMaxValue(mCal.getActualMaximum(Calendar.DATE));
					mDateNp.setMinValue(1);
					mDateNp.setValue(date);
					mDateNp.setFormatter(this);
				}
				// On the boundary year and month, the boundary day floors the hour at the boundary
				// hour and, once the hour is there, floors the minute too. A later day frees both.
				mDateNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						logger.debug("mDateNp.newVal====" + newVal);
						mCal.set(Calendar.DATE, newVal);
						int y = mCal.get(Calendar.YEAR);
						int m = mCal.get(Calendar.MONTH) + 1;
						int h = mCal.get(Calendar.HOUR_OF_DAY);
						int min = mCal.get(Calendar.MINUTE);
						if (y == mYear && m == mMonth) {
							if (newVal > mDate) {
								mHourNp.setMinValue(0);
								mMinuteNp.setMinValue(0);

							} else {
								mHourNp.setMinValue(mHour);

								if (h > mHour) {
									mMinuteNp.setMinValue(0);
								} else {
									mHourNp.setValue(mHour);
									mCal.set(Calendar.HOUR_OF_DAY, mHour);
									mMinuteNp.setMinValue(mMinute);

									if (min < mMinute) {
										mMinuteNp.setValue(mMinute);
										mCal.set(Calendar.MINUTE, mMinute);
									}
								}
							}
						} else {
							// 不在边界所在的月份，小时和分钟不受限制

							mHourNp.setMinValue(0);
							mMinuteNp.setMinValue(0);
						}
						updateSnap();
					}
				});

				// 设置小时
				if (year == mYear && month == mMonth && date == mDate) {
					// 同年同月同日时，“小时”的最小值设置为otherTime的小时
					hour = hour < mHour ? mHour : hour;
					// The hour floor applies only when year, month and day equal the boundary.
					mHourNp.setMinValue(mHour);
					mHourNp.setMaxValue(23);
					mHourNp.setValue(hour);
					mHourNp.setFormatter(this);

				} else {
					mHourNp.setMinValue(0);
					mHourNp.setMaxValue(23);
					mHourNp.setValue(hour);
					mHourNp.setFormatter(this);
				}
				// On the boundary day, the boundary hour floors the minute and raises a smaller
				// minute. Any later hour, or any other day, lets minutes start from 0.
				mHourNp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						logger.debug("mDateNp.newVal====" + newVal);
						mCal.set(Calendar.HOUR_OF_DAY, newVal);
						int y = mCal.get(Calendar.YEAR);
						int m = mCal.get(Calendar.MONTH) + 1;
						int d = mCal.get(Calendar.DATE);
						int min = mCal.get(Calendar.MINUTE);
						if (y == mYear && m == mMonth && d == mDate) {
							if (newVal > mHour) {
								mMinuteNp.setMinValue(0);
							} else {
								mMinuteNp.setMinValue(mMinute);
								if (min < mMinute) {
									mMinuteNp.setValue(mMinute);
									mCal.set(Calendar.MINUTE, mMinute);
								}
							}

						} else {
							mMinuteNp.setMinValue(0);
						}
						updateSnap();
					}
				});

				// 设置分钟
				if (year == mYear && month == mMonth && date == mDate
						&& hour == mHour) {
					// 同年同月同日同小时时，“分钟”的最小值设置为otherTime的分钟
					minute = minute < mMinute ? mMinute : minute;
					// The minute floor needs every higher unit on the boundary. For example, with
					// boundary 09:15, a stored 09:05 on that day opens at 09:15.
					mMinuteNp.setMinValue(mMinute);
					mMinuteNp.setMaxValue(59); 
					mMinuteNp.setValue(minute);
					mMinuteNp.setFormatter(this);
				} else {
					mMinuteNp.setMinValue(0);
					mMinuteNp.setMaxValue(59);
					mMinuteNp.setValue(minute);
					mMinuteNp.setFormatter(this);
				}
				// As in the start branch, one set call aligns mCal with the clamped picker values
				// before the preview refreshes.
				mCal.set(year, month - 1, date, hour, minute);
				updateSnap();
			}
		}
	}
}
