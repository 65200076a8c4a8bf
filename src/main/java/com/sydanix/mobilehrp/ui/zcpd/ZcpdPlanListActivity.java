/*
 * Shows a paged list of inventory-count plans filtered by a start and end date, and opens a plan's
 * detail screen when a row is tapped. onCreate wires the views, fills the date fields with the
 * first and last day of the current month, builds a reusable year/month/day picker dialog, then
 * calls onRefresh. onRefresh and onLoadMore post the same filter and login parameters with a
 * different page offset, and one response listener either rebuilds the adapter or appends rows,
 * depending on the shared mode field. The date pickers, the Calendar c and the year, month, day,
 * days and maxDay fields are shared state that every picker listener reads and rewrites.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 盘点计划列表
 */
public class ZcpdPlanListActivity extends BaseActivity implements XListView.IXListViewListener {
	
	/**
	 * Pull-to-refresh list whose listener is this activity, so pulling down calls onRefresh and
	 * pulling up calls onLoadMore.
	 */
	private XListView mLv;//盘点计划列表
	private LoadingView mLoadingView;
	/**
	 * One-based page number; onRefresh resets it to 1 and onLoadMore increments it before building
	 * the request offset.
	 */
	private int page;//当前页码
	/**
	 * Read by the response listener to choose between replacing the adapter ("refresh") and
	 * notifying it of appended rows.
	 */
	private String mode;//列表刷新模式：refresh-刷新，loadmore-加载更多
	/**
	 * Each row is a String map filled in onSuccess; onRefresh replaces it with a new empty list
	 * before every first-page request.
	 */
	private ArrayList<Map<String, String>> planList;//主列表数据
	private PlanAdapter planAdapter;//计划列表适配器
	
	private DisplayMetrics dm;//屏幕信息
	private EditText etStarttime;//开始时间
	private EditText etEndtime;//结束时间
	private AlertDialog timeDialog;//时间对话框
	private NumberPicker npYear;
	private NumberPicker npMonth;
	private NumberPicker npDay;
	
	/**
	 * The picker fields below are shared by initTimeDialog, resetTime and timeDialog, and each
	 * listener rewrites them as the user scrolls.
	 */
	private int year;//当前年
	private int month;//当前月
	private int day;//当前日
	/**
	 * Bounds the day picker, so its index runs from 0 to maxDay - 1.
	 */
	private int maxDay;//当前最大日，28，29，30或31
	private String[] days;//日期列表
	private String[] months = {"01","02","03","04","05","06","07","08","09","10","11","12"};//月份
	/**
	 * 101 year labels centred on the current year, so index 50 is the current year.
	 */
	private String[] years;//年
	/**
	 * Scratch Calendar used to work out how many days the chosen year and month have.
	 */
	private Calendar c;
	private int timeType;//0-开始时间，1-结束时间
	
	/**
	 * planNo and planUser are private, are never reassigned in this class, and are always sent as
	 * empty strings.
	 */
	private String planNo = "";
	private String planUser = "";
	private String timeBegin = "";
	private String timeEnd = "";
	/**
	 * Rows per request; a page that returns fewer rows than this turns off load-more.
	 */
	private int size = 5;//每次请求数量

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, which is why this
		// comes before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcpd_plan_list);
		setLeftTitle(R.string.title_activity_zcpd_plan_list);
				
		// The order matters: init finds the date fields that initDate writes to, initTimeDialog
		// creates the calendar and pickers that resetTime uses, and onRefresh sends the dates that
		// initDate sets.
		init();//初始化
		initDate();
		initTimeDialog();
		
		onRefresh();//向服务端请求数据并刷新界面
	}

	private void init() {
		// Screen metrics are stored in dm here, but nothing else in this class reads dm.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The loading view doubles as the list's empty view, and tapping it in its failed or empty
		// state retries the first page.
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);
		mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
			
			@Override	
			public void onClick() {
				onRefresh();
			}
		});
		mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
			
			@Override
			public void onClick() {
				onRefresh();
			}
		});
		
		mLv = (XListView)findViewById(R.id.lv_zcpd_plan_list);
		mLv.setPullRefreshEnable(true);
		mLv.setPullLoadEnable(true);
		mLv.setEmptyView(mLoadingView);
		mLv.setXListViewListener(this);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {				
				// Position is shifted down by one before planList is indexed, so a tap at position
				// 1 opens the first plan; only planGuid, theYear and theMonth are passed on.
				if(planList.size() != 0){
					Intent intent = new Intent();
					intent.setClass(ZcpdPlanListActivity.this, Zcpd1Activity.class);
					intent.putExtra("planGuid", String.valueOf(planList.get(position-1).get("planGuid")));
					intent.putExtra("theYear", String.valueOf(planList.get(position-1).get("theYear")));
					intent.putExtra("theMonth", String.valueOf(planList.get(position-1).get("theMonth")));
					startActivity(intent);
				}
			}
		});
		
		LinearLayout llSearch = (LinearLayout)findViewById(R.id.ll_zcpd_plan_list_search);
		LinearLayout llCondition = (LinearLayout)findViewById(R.id.ll_zcpd_plan_list_condition);
		etStarttime = (EditText)findViewById(R.id.et_zcpd_plan_list_starttime);
		etEndtime = (EditText)findViewById(R.id.et_zcpd_plan_list_endtime);
		
		llSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the visible dates into the request filters before refreshing, so edits
				// take effect only when search is tapped.
				timeBegin = String.valueOf(etStarttime.getText());
				timeEnd = String.valueOf(etEndtime.getText());
				// Hides the list and shows the spinner so stale rows are not visible while the new
				// query runs.
				mLv.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
				onRefresh();
			}
		});
		
		etStarttime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-empty field moves the pickers to its date before the dialog opens; an
				// empty field leaves them wherever they were last set.
				String beginTime = String.valueOf(etStarttime.getText());
				if(!"".equals(beginTime)){
					resetTime(beginTime);
				}
				// timeType tells the shared dialog's buttons which field to write: 0 for the start
				// field, 1 for the end field.
				timeType = 0;
				if(timeDialog.isShowing()){
					timeDialog.dismiss();
				}
				timeDialog.show();
			}
		});
		
		etEndtime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String endTime = String.valueOf(etEndtime.getText());
				if(!"".equals(endTime)){
					resetTime(endTime);
				}
				timeType = 1;
				if(timeDialog.isShowing()){
					timeDialog.dismiss();
				}
				timeDialog.show();
			}
		});
	}
	
	
	/**
	 * Moves the shared pickers to the date in time, which DateUtil splits into year, month and
	 * day. It requires initTimeDialog to have run, because it uses c and the picker fields.
	 */
	private void resetTime(String time) {
		year = DateUtil.getYearByTime(time);
		month = DateUtil.getMonthByTime(time);
		day = DateUtil.getDayByTime(time);
		
		// The day is set to 1 before the year and month change, so a day that does not exist in
		// the target month, such as 31, cannot roll the calendar into the next month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		
		// Rebuilds the zero-padded day labels for the target month, for example "01" to "30" when
		// the month has 30 days.
		maxDay = c.getActualMaximum(Calendar.DATE);
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		
		// Turns the year into an index in years: a year three before the current one gives 50 - 3
		// = 47.
		npYear.setValue(year - (Integer.valueOf(DateUtil.getCurrYear())) + 50);
		npMonth.setValue(month - 1);
		// When the range grows, the longer label array is set before the maximum is raised; when
		// it shrinks, the maximum is lowered before the shorter array is set. This keeps the
		// labels covering the picker's range at every step.
		if ((days.length - 1) > npDay.getMaxValue()) {
			npDay.setDisplayedValues(days);
			npDay.setMaxValue(days.length - 1);
		} else {
			npDay.setMaxValue(days.length - 1);
			npDay.setDisplayedValues(days);
		}
		npDay.setMinValue(0);
		// Clamps the day to the end of the month. For example, day 31 in a 30-day month selects
		// index 29 and stores 30.
		if (day > maxDay) {
			npDay.setValue(maxDay - 1);
			day = maxDay;
		} else {
			npDay.setValue(day - 1);
		}
	}
	
	
	private void initDate() {
		Calendar beginCalendar = Calendar.getInstance();
		// Adding zero months changes nothing, so the start is the first day of the current month.
		beginCalendar.add(Calendar.MONTH, 0);
		beginCalendar.set(Calendar.DAY_OF_MONTH, 1);
		timeBegin = DateUtil.getDateStr(beginCalendar.getTime(), "yyyy-MM-dd");
	
		Calendar endCalendar = Calendar.getInstance();
		// The end is the last day of the current month, found with getActualMaximum, so a 28-day
		// month ends on the 28th.
		endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		timeEnd = DateUtil.getDateStr(endCalendar.getTime(), "yyyy-MM-dd");		
		
		etStarttime.setText(timeBegin);
		etEndtime.setText(timeEnd);
	}
	
	/**
	 * Builds the single dialog that both date fields reuse; its pickers are stored in fields so
	 * that resetTime and the buttons can reach them.
	 */
	private void initTimeDialog() {
		View view = LayoutInflater.from(ZcpdPlanListActivity.this).inflate(R.layout.dialog_zcpd_plan_list_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ZcpdPlanListActivity.this);
		builder.setCancelable(true);
		builder.setView(view);
		
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which matches the index of months directly.
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		maxDay = c.getActualMaximum(Calendar.DATE);

		npYear = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_year);
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		// Index 50 in years is the current year.
		npYear.setValue(50);
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npMonth = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_mon);
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		npDay = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_day);
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		npDay.setDisplayedValues(days);
		npDay.setMinValue(0);
		npDay.setMaxValue(days.length - 1);
		// The picker index is the day minus one, so the 15th is index 14.
		npDay.setValue(day - 1);
		npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Only the year changes here; the month and the maxDay and days recalculation use
				// the shared calendar's current month.
				c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));

				year = c.get(Calendar.YEAR);
				maxDay = c.getActualMaximum(Calendar.DATE);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf(i + 1);
					}
				}
				// The same ordering as in resetTime keeps the label array at least as long as the
				// picker's range while the range changes.
				if ((days.length - 1) > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}
				npDay.setMinValue(0);
				if (day > maxDay) {
					npDay.setValue(maxDay - 1);
					day = maxDay;
				} else {
					npDay.setValue(day - 1);
				}
			}
		});
		
		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
				// The day is reset to 1 first so that changing the month cannot overflow. For
				// example, the 31st moved to a 30-day month would otherwise roll into the month
				// after.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, newVal);

				month = c.get(Calendar.MONTH);
				maxDay = c.getActualMaximum(Calendar.DATE);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf(i + 1);
					}
				}
				if ((days.length - 1) > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}
				npDay.setMinValue(0);
				if (day > maxDay) {
					npDay.setValue(maxDay - 1);
					day = maxDay;
				} else {
					npDay.setValue(day - 1);
				}
			}
		});

		npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Stores the one-based day, so the clamping in the year and month listeners can
				// compare it with maxDay.
				day = newVal + 1;
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Joins the picker labels into yyyy-MM-dd; index 1 in months and index 4 in days
				// give "<year>-02-05".
				String dateTime = years[npYear.getValue()] + "-"
						+ months[npMonth.getValue()] + "-"
						+ days[npDay.getValue()];
				if(timeType == 0){
					etStarttime.setText(dateTime);	
				}else{
					etEndtime.setText(dateTime);	
				}
				timeDialog.dismiss();
			}
		});
		
		// The negative button clears the chosen field, so an empty date string is sent as that
		// bound at the next search.
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(timeType == 0){
					etStarttime.setText("");	
				}else{
					etEndtime.setText("");	
				}
				timeDialog.dismiss();
			}
		});
		timeDialog = builder.create();
	}
	
	
	/**
	 * Builds and shows a new dialog each time it is called, with its own local pickers, and uses
	 * type "start" or anything else to choose the title and the target field. It still overwrites
	 * the shared c, years, days and date fields.
	 */
	private void timeDialog(final String type){
		View view = LayoutInflater.from(ZcpdPlanListActivity.this).inflate(R.layout.dialog_zcpd_plan_list_time, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(ZcpdPlanListActivity.this);
		builder.setCancelable(true);
		builder.setView(view);
		if(type.equals("start")){
			builder.setTitle("选择开始时间");
		}else{
			builder.setTitle("选择结束时间");
		}
		
		c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		maxDay = c.getActualMaximum(Calendar.DATE);

		// This local picker hides the npYear field, so the listeners and buttons below work with
		// this dialog's pickers and not with the shared ones.
		final NumberPicker npYear = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_year);
		years = new String[101];
		for (int i = 0; i < 101; i++) {
			years[i] = String.valueOf(year - 50 + i);
		}
		npYear.setDisplayedValues(years);
		npYear.setMinValue(0);
		npYear.setMaxValue(years.length - 1);
		npYear.setValue(50);
		npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker npMonth = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_mon);
		npMonth.setDisplayedValues(months);
		npMonth.setMinValue(0);
		npMonth.setMaxValue(months.length - 1);
		npMonth.setValue(month);
		npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		final NumberPicker npDay = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_day);
		days = new String[maxDay];
		for (int i = 0; i < maxDay; i++) {
			if (i < 9) {
				days[i] = "0" + (i + 1);
			} else {
				days[i] = String.valueOf(i + 1);
			}
		}
		npDay.setDisplayedValues(days);
		npDay.setMinValue(0);
		npDay.setMaxValue(days.length - 1);
		npDay.setValue(day - 1);
		npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));

				year = c.get(Calendar.YEAR);
				maxDay = c.getActualMaximum(Calendar.DATE);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf(i + 1);
					}
				}
				if ((days.length - 1) > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}
				npDay.setMinValue(0);
				if (day > maxDay) {
					npDay.setValue(maxDay - 1);
					day = maxDay;
				} else {
					npDay.setValue(day - 1);
				}
			}
		});
		
		npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.MONTH, newVal);

				month = c.get(Calendar.MONTH);
				maxDay = c.getActualMaximum(Calendar.DATE);
				days = new String[maxDay];
				for (int i = 0; i < maxDay; i++) {
					if (i < 9) {
						days[i] = "0" + (i + 1);
					} else {
						days[i] = String.valueOf(i + 1);
					}
				}
				if ((days.length - 1) > npDay.getMaxValue()) {
					npDay.setDisplayedValues(days);
					npDay.setMaxValue(days.length - 1);
				} else {
					npDay.setMaxValue(days.length - 1);
					npDay.setDisplayedValues(days);
				}
				npDay.setMinValue(0);
				if (day > maxDay) {
					npDay.setValue(maxDay - 1);
					day = maxDay;
				} else {
					npDay.setValue(day - 1);
				}
			}
		});

		npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				day = newVal + 1;
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String dateTime = years[npYear.getValue()] + "-"
						+ months[npMonth.getValue()] + "-"
						+ days[npDay.getValue()];
				if(type.equals("start")){
					etStarttime.setText(dateTime);	
				}else{
					etEndtime.setText(dateTime);	
				}
				// This dismisses the dialog that was clicked, because no reference to this dialog
				// is kept anywhere.
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(type.equals("start")){
					etStarttime.setText("");	
				}else{
					etEndtime.setText("");	
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 列表数据适配器
	 */
	private class PlanAdapter extends BaseAdapter {

		/**
		 * The adapter keeps a reference to the list and does not copy it, so rows that onSuccess
		 * appends appear after notifyDataSetChanged.
		 */
		private ArrayList<Map<String, String>> list;
		private LayoutInflater mInflater;
		/**
		 * One holder field is shared by the adapter and reassigned on every getView call; it only
		 * carries the current row's views.
		 */
		private ViewHolder holder = null;

		private PlanAdapter(ArrayList<Map<String, String>> list) {
			this.list = list;
			mInflater = LayoutInflater.from(ZcpdPlanListActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated only when no recycled view is passed in; recycled rows reuse
			// the TextViews stored in their tag.
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.listitem_zcpd_plan_list, null);
				holder.tvId = (TextView) view.findViewById(R.id.tv_item_zcpd_plan_list_id);
				holder.tvStatus = (TextView) view.findViewById(R.id.tv_item_zcpd_plan_list_status);
				holder.tvUser = (TextView) view.findViewById(R.id.tv_item_zcpd_plan_list_user);
				holder.tvWarehouse = (TextView) view.findViewById(R.id.tv_item_zcpd_plan_list_warehouse);
				holder.tvTime = (TextView) view.findViewById(R.id.tv_item_zcpd_plan_list_time);
				holder.tvCheckTotal = (TextView) view.findViewById(R.id.tv_item_zcpd_plan_list_check_total);
				holder.tvTotal = (TextView) view.findViewById(R.id.tv_item_zcpd_plan_list_total);
				view.setTag(holder);
			}else {
				holder = (ViewHolder) view.getTag();
			}
			
			// The state is parsed back from the string the listener stored; only state 2 is drawn
			// in the main colour.
			int state = Integer.valueOf(list.get(position).get("state"));
			holder.tvId.setText(list.get(position).get("planNo"));
			holder.tvStatus.setText(list.get(position).get("stateStr"));
			holder.tvUser.setText(list.get(position).get("name"));
			holder.tvWarehouse.setText(list.get(position).get("warehouse"));
			holder.tvTime.setText(list.get(position).get("time"));
			
			holder.tvCheckTotal.setText(list.get(position).get("checkTotal"));
			holder.tvTotal.setText(list.get(position).get("planTotal"));
			
			if(state == 2){
				holder.tvStatus.setTextColor(getResources().getColor(R.color.main_color));
			}else{
				holder.tvStatus.setTextColor(getResources().getColor(R.color.main_text));
			}
			
			return view;
		}

		class ViewHolder {
			private TextView tvId;
			private TextView tvStatus;
			private TextView tvUser;
			private TextView tvWarehouse;
			private TextView tvTime;
			private TextView tvCheckTotal;
			private TextView tvTotal;
		}
	}
	
	@Override
	public void onRefresh() {
		// Starting again at page 1 gives pageStart (1 - 1) * 5 = 0. The list is replaced here,
		// before the response arrives, so onSuccess fills an empty list.
		page = 1;
		mode = "refresh";
        planList = new ArrayList<>();
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("planNo", planNo);
		params.put("planUser", planUser);
		params.put("timeBegin", timeBegin);
		params.put("timeEnd", timeEnd);
		params.put("pageStart", (page-1) * size);
		params.put("pageLimit", size);
		// Every request carries the logged-in user's id, password, unit and organisation, together
		// with the value from getDate.
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ZCPD_PLAN_LIST, params, new getListResponseListener()));
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request is built, so the second page sends pageStart (2
		// - 1) * 5 = 5 and appends to the existing planList.
		page ++;
		mode = "loadmore";

		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("planNo", planNo);
		params.put("planUser", planUser);
		params.put("timeBegin", timeBegin);
		params.put("timeEnd", timeEnd);
		params.put("pageStart", (page-1) * size);
		params.put("pageLimit", size);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_ZCPD_PLAN_LIST, params, new getListResponseListener()));
	}

	/**
	 * Turns one list response into rows, or into the empty or failed state, for both refresh and
	 * load-more requests.
	 */
	private class getListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onFinish() {
			super.onFinish();
			// Both indicators are stopped because either kind of request may have started this
			// one.
			mLv.stopRefresh();
			mLv.stopLoadMore();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				boolean success = response.getBoolean("success");
				String msg = response.getString("msg");

				if (success) {
					JSONObject data = response.getJSONObject("data");
					int len = data.getJSONArray("root").length();
					// The empty state is shown only if this page has no rows and nothing was
					// loaded before, so an empty load-more page keeps the current rows.
					if (len <= 0 && planList.size() == 0) {
						mLv.setVisibility(View.GONE);
						mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_EMPTY), "无盘点计划");
					}else{
						// Uses the raw row count, including rows that are filtered out below; for
						// example, 3 rows with size 5 disables pulling up for more.
						if (len < size) {// 数据不足一页
							mLv.setPullLoadEnable(false);
						} else {
							mLv.setPullLoadEnable(true);
						}
						
						JSONArray root = data.getJSONArray("root");
						for (int i = 0; i < root.length(); i++) {
							JSONObject planData = root.getJSONObject(i);

							String planGuid = planData.getString("plan_guid");
							String warehouse = planData.getString("dwbh_str");
							String name = planData.getString("plan_user_str");
							String time = planData.getString("plan_time");
							String stateStr = planData.getString("is_state_str");
							String theYear = planData.getString("theYear");
							String theMonth = planData.getString("theMonth");
							String planNo = planData.getString("plan_no");
							int state = planData.getInt("is_state");
							String planTotal = planData.getString("plan_total");
							String checkTotal = planData.getString("pandian_total");
							
							// Plans with is_state 1 are left out of the list, but they still count
							// towards len above.
							if(state != 1){
								Map<String, String> map = new HashMap<String, String>();
								map.put("planGuid", planGuid);
								map.put("warehouse", warehouse);
								map.put("name", name);
								map.put("stateStr", stateStr);
								map.put("state", String.valueOf(state));
								map.put("time", time);
								map.put("theYear", theYear);
								map.put("theMonth", theMonth);
								map.put("planNo", planNo);
								map.put("planTotal", planTotal);
								map.put("checkTotal", checkTotal);
								planList.add(map);
							}	
						}
						// A refresh attaches a new adapter to the new list, while load-more only
						// notifies the existing adapter, which shares the same list.
						if (mode.equals("refresh")) {
							planAdapter = new PlanAdapter(planList);
							mLv.setAdapter(planAdapter);
						} else {
							planAdapter.notifyDataSetChanged();
						}				
					}
				} else {
					Toast.makeText(ZcpdPlanListActivity.this, msg, Toast.LENGTH_SHORT).show();
					
					mLv.setVisibility(View.GONE);
					mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_FAIL), R.string.load_fail);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				mLv.setVisibility(View.GONE);
				mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_FAIL), R.string.load_fail);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			
			// The toast text depends on the error type: timeout, server error, or any other
			// failure. In every case the list is hidden and the tap-to-retry failed state is
			// shown.
			if(error instanceof TimeoutError){
				Toast.makeText(ZcpdPlanListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
			}else if(error instanceof ServerError){
				Toast.makeText(ZcpdPlanListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(ZcpdPlanListActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
			
			mLv.setVisibility(View.GONE);
			mLoadingView.setLoadingState(String.valueOf(LoadingView.STATE_LOAD_FAIL), R.string.load_fail);
		}

	}
}
