/*
 * Shows one employee's attendance figures for a chosen month: eight day or count values with
 * matching progress bars, and a list of abnormal records below them. onCreate wires the views,
 * builds the year/month picker dialog and sends the first request. loadAttendanceStat is the
 * single path that posts orgId, employeeId, the month string mChooseYM and the filter code mType;
 * MonthAttendanceStat fills the screen from the reply. Filter rows, the picker's confirm button
 * and a RESULT_OK return from the approval or apply screens (request code 200) each change that
 * shared state and call loadAttendanceStat again. Tapping a list row opens either a form whose
 * title contains "补卡" or the approval screen, depending on the record type.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.AbnormalRecord;
import com.sydanix.mobileoffice.data.AttendanceMonthStat;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.office.approval.ApplyInputNewActivity;
import com.sydanix.mobileoffice.ui.office.approval.ApprovalActivity;
import com.sydanix.mobileoffice.widget.CustomizedProgressBar;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月考勤统计
 */
public class AttendanceStatActivity extends BaseActivity {

    private Log logger = LogFactory.getLog(AttendanceStatActivity.class);

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0; see getWeekDay.
     */
    private static final String[] DAYS = new String[]{"（星期日）", "（星期一）", "（星期二）", "（星期三）", "（星期四）", "（星期五）", "（星期六）"};

    private LoadingDialog mLoadingDialog;
    private AlertDialog timeDialog;
    /**
     * c, year and month hold the picker's pending selection. The picker listeners and resetTime
     * write them, and the dialog's confirm button reads year to build mChooseYM.
     */
    private Calendar c;
    private int year;
    private int month;
    /**
     * Filled in initTimeDialog with 101 consecutive years centred on the current year, so picker
     * index 50 is the current year.
     */
    private String[] years;
    /**
     * Two-digit month labels for the month picker. Picker index i maps to months[i], so index 0 is
     * "01", and the same string goes into mChooseYM.
     */
    private String[] months = {
            "01", "02", "03", "04",
            "05", "06", "07", "08",
            "09", "10", "11", "12"
    };
    private NumberPicker npYear;
    private NumberPicker npMonth;
    private TextView tvMember;
    private TextView tvYear;
    private TextView tvMon;

    private CustomizedProgressBar pbOfficialBusinessDays;
    private CustomizedProgressBar pbLateDays;
    private CustomizedProgressBar pbBusinessTripDays;
    private CustomizedProgressBar pbLeaveEarlyDays;
    private CustomizedProgressBar pbOffWorkDays;
    private CustomizedProgressBar pbAbsenteeismDays;
    private CustomizedProgressBar pbMakeUpClock;
    private CustomizedProgressBar pbLeaveForgetClock;
    private TextView mAttendanceDaysTv;
    private TextView mOfficialBusinessDaysTv;
    private TextView mLateDaysTv;
    private TextView mBusinessTripDaysTv;
    private TextView mLeaveEarlyDaysTv;
    private TextView mOffWorkDaysTv;
    private TextView mAbsenteeismDaysTv;
    private TextView tvMakeUpClock;
    private TextView tvLeaveForgetClock;

    private LinearLayout llLate;
    private LinearLayout llEarly;
    private LinearLayout llAbsenteeism;
    private LinearLayout llForget;
    private LinearLayout llAll;
    private LinearLayout llOut;
    private LinearLayout llTravel;
    private LinearLayout llLeave;
    private LinearLayout llRemake;
    private LinearLayout llTime;

    private ListView mListView;
    private TextView mEmptyTv;
    /**
     * A new adapter replaces this one after every successful load. It stays null until the first
     * reply, which is why AbnormalRecordResponseListener checks it for null.
     */
    private AbnormalRecordAdapter mAbnormalRecordAdapter;

    /** 选择月份 */
    private String mChooseYM;
    /**
     * Filter code sent as recordType. typeClickListener sets it to a value from 0 to 8, and
     * choosing a month resets it to 0. AbnormalRecordAdapter also reads it: for 1 to 4 it hides
     * both the process button and the status text.
     */
    private int mType = 0;
    private TextView tvTitle;

    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_stat);
        setLeftTitle(R.string.title_month_attendance);
        // init sets mChooseYM and finds the views that the dialog's confirm button and the load
        // both write to, so it must run before initTimeDialog and loadAttendanceStat.
        init();
        initTimeDialog();
        loadAttendanceStat();
    }

    private void init() {
        mLoadingDialog = new LoadingDialog(this);
        // The default is the current month as "yyyy-MM". This string is sent as ym and later
        // parsed back by resetTime.
        mChooseYM = DateUtil.getDateStr(GregorianCalendar.getInstance().getTime(), "yyyy-MM");

        mAttendanceDaysTv = (TextView) findViewById(R.id.attendance_days);
        mOfficialBusinessDaysTv = (TextView) findViewById(R.id.official_business_days);
        mLateDaysTv = (TextView) findViewById(R.id.late_days);
        mBusinessTripDaysTv = (TextView) findViewById(R.id.business_trip_days);
        mLeaveEarlyDaysTv = (TextView) findViewById(R.id.leave_early_days);
        mOffWorkDaysTv = (TextView) findViewById(R.id.off_work_days);
        mAbsenteeismDaysTv = (TextView) findViewById(R.id.absenteeism_days);
        tvLeaveForgetClock = (TextView) findViewById(R.id.tv_leave_forget_clock);
        tvMakeUpClock = (TextView) findViewById(R.id.tv_make_up_clock);

        tvTitle = (TextView) findViewById(R.id.tv_attendance_stat_title);
        // The initial title matches filter 0, the value mType starts with.
        tvTitle.setText(getString(R.string.attendance_record) + "-" + getString(R.string.abnormal));
        tvMember = (TextView) findViewById(R.id.tv_attendance_stat_member);
        // The link to the members' statistics screen is shown only when
        // LoginMessage.getMemberAtts() is true.
        if(LoginMessage.getMemberAtts()){
            tvMember.setVisibility(View.VISIBLE);
        }else{
            tvMember.setVisibility(View.GONE);
        }
        tvYear = (TextView) findViewById(R.id.tv_attendance_stat_year);
        tvYear.setText(DateUtil.getCurrYear()+"年");
        tvMon = (TextView) findViewById(R.id.tv_attendance_stat_mon);
        tvMon.setText(DateUtil.getCurrMonth()+"月");

        pbOfficialBusinessDays = (CustomizedProgressBar) findViewById(R.id.pb_official_business_days);
        pbLateDays = (CustomizedProgressBar) findViewById(R.id.pb_late_days);
        pbBusinessTripDays = (CustomizedProgressBar) findViewById(R.id.pb_business_trip_days);
        pbLeaveEarlyDays = (CustomizedProgressBar) findViewById(R.id.pb_leave_early_days);
        pbOffWorkDays = (CustomizedProgressBar) findViewById(R.id.pb_off_work_days);
        pbAbsenteeismDays = (CustomizedProgressBar) findViewById(R.id.pb_absenteeism_days);
        pbLeaveForgetClock = (CustomizedProgressBar) findViewById(R.id.pb_leave_forget_clock);
        pbMakeUpClock = (CustomizedProgressBar) findViewById(R.id.pb_make_up_clock);

        mListView = (ListView) findViewById(android.R.id.list);
        mEmptyTv = (TextView) findViewById(android.R.id.empty);
        // While the adapter is missing or empty, the list shows mEmptyTv instead.
        mListView.setEmptyView(mEmptyTv);

        llLate = (LinearLayout) findViewById(R.id.ll_attendance_stat_late);
        llEarly = (LinearLayout) findViewById(R.id.ll_attendance_stat_early);
        llAbsenteeism = (LinearLayout) findViewById(R.id.ll_attendance_stat_absenteeism);
        llForget = (LinearLayout) findViewById(R.id.ll_attendance_stat_forget);
        llAll = (LinearLayout) findViewById(R.id.ll_attendance_stat_all);
        llOut = (LinearLayout) findViewById(R.id.ll_attendance_stat_out);
        llTravel = (LinearLayout) findViewById(R.id.ll_attendance_stat_travel);
        llLeave = (LinearLayout) findViewById(R.id.ll_attendance_stat_leave);
        llRemake = (LinearLayout) findViewById(R.id.ll_attendance_stat_remake);
        llTime = (LinearLayout) findViewById(R.id.ll_attendance_stat_time);
        // Each row sets a recordType filter, and the codes do not follow layout order: late 5,
        // early 6, absenteeism 7, forget 8, all 0, out 1, travel 2, leave 3, remake 4.
        // typeClickListener maps the same codes to title strings.
        llLate.setOnClickListener(new typeClickListener(5));
        llEarly.setOnClickListener(new typeClickListener(6));
        llAbsenteeism.setOnClickListener(new typeClickListener(7));
        llForget.setOnClickListener(new typeClickListener(8));
        llAll.setOnClickListener(new typeClickListener(0));
        llOut.setOnClickListener(new typeClickListener(1));
        llTravel.setOnClickListener(new typeClickListener(2));
        llLeave.setOnClickListener(new typeClickListener(3));
        llRemake.setOnClickListener(new typeClickListener(4));
        llTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the dialog shows, the pickers are moved back to the month currently
                // loaded. Values scrolled earlier and then cancelled are therefore discarded.
                resetTime(mChooseYM);
                if (timeDialog.isShowing()) {
                    timeDialog.dismiss();
                }
                timeDialog.show();
            }
        });
        tvMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AttendanceStatActivity.this,MemberAttendanceStatActivity.class);
                startActivity(intent);


            }
        });
    }

    private void initTimeDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_attendance_stat_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceStatActivity.this);
        builder.setCancelable(true);
        builder.setView(view);

        // Calendar.MONTH is zero-based, so month here runs from 0 to 11 and matches the month
        // picker's index directly.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        npYear = (NumberPicker) view.findViewById(R.id.np_attendance_stat_time_year);
        // years[i] is the current year minus 50 plus i, so index 0 is fifty years back and index
        // 100 is fifty years ahead.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf((year - 50) + i);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length - 1);
        npYear.setValue(50);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npMonth = (NumberPicker) view.findViewById(R.id.np_attendance_stat_time_mon);
        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length - 1);
        npMonth.setValue(month);
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal is an index into the same years array the picker displays. It is written
                // through c and read back, so year stays in step with the calendar.
                c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = c.get(Calendar.YEAR);
            }
        });
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal is the zero-based picker index, which is also the range Calendar.MONTH
                // uses.
                c.set(Calendar.MONTH, newVal);
                month = c.get(Calendar.MONTH);
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The month text comes from the picker's current index rather than from the month
                // field. For example, index 2 appends "-03" to the year.
                mChooseYM = year+"-"+months[npMonth.getValue()];

                tvYear.setText(year+"年");
                tvMon.setText(months[npMonth.getValue()]+"月");
                // The bars are zeroed here because MonthAttendanceStat sets them only when work
                // days are above zero. Without this, a month with no work days would keep the
                // previous month's bars.
                pbOfficialBusinessDays.setCurrentCount(0, 500);
                pbLateDays.setCurrentCount(0, 500);
                pbBusinessTripDays.setCurrentCount(0, 500);
                pbLeaveEarlyDays.setCurrentCount(0, 500);
                pbOffWorkDays.setCurrentCount(0, 500);
                pbAbsenteeismDays.setCurrentCount(0, 500);
                pbMakeUpClock.setCurrentCount(0, 500);
                pbLeaveForgetClock.setCurrentCount(0, 500);
                // Choosing a month puts the record list back on filter 0 before reloading.
                mType = 0;
                loadAttendanceStat();
                timeDialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                timeDialog.dismiss();
            }
        });
        // The dialog is built once and reused; every show goes through resetTime first.
        timeDialog = builder.create();
    }

    /**
     * Turns a "yyyy-MM" string back into picker state. The month from DateUtil is treated as 1 to
     * 12, so 1 is subtracted for Calendar and for the month picker. The year index is the offset
     * from the current year plus 50: a year two before the current one gives index 48, which
     * matches the years array.
     */
    private void resetTime(String chooseYM){
        year = DateUtil.getYearByTime(chooseYM);
        month = DateUtil.getMonthByTime(chooseYM);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month-1);
        npYear.setValue((year - Integer.valueOf(DateUtil.getCurrYear()) + 50));
        npMonth.setValue(month-1);
    }

    /**
     * Puts placeholders in every figure, so a failed or unsuccessful reply leaves "--" instead of
     * the previous month's values. The progress bars are not touched here.
     */
    private void resetAttendanceStat() {
        mAttendanceDaysTv.setText(getString(R.string.work_days_value, "--", "--"));
        mOfficialBusinessDaysTv.setText("--");
        mLateDaysTv.setText("--");
        mBusinessTripDaysTv.setText("--");
        mLeaveEarlyDaysTv.setText("--");
        mOffWorkDaysTv.setText("--");
        mAbsenteeismDaysTv.setText("--");
        tvMakeUpClock.setText("--");
        tvLeaveForgetClock.setText("--");
    }

    /**
     * Each load clears the figures first and then posts the current month and filter. The reply is
     * handled asynchronously by a fresh MonthAttendanceStat listener.
     */
    private void loadAttendanceStat() {
        resetAttendanceStat();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getEmployeeId());
        params.put("ym", mChooseYM);
        params.put("recordType", mType);

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_MONTH_ATTENDANCE_STAT, params, new MonthAttendanceStat()));
    }

    /**
     * Parses the stat reply, but only when "success" is true. It then reads data.stat into
     * AttendanceMonthStat with Gson and data.records into AbnormalRecord beans. A JSONException
     * from a missing key or a wrong type is logged, and the "--" placeholders set by
     * resetAttendanceStat stay in place.
     */
    private class MonthAttendanceStat extends BasicResponseListener<JSONObject> {

        /**
         * df prints whole counts. fractionDf prints the day counts that can be fractional, so 1.5 shows
         * as "1.50".
         */
        private DecimalFormat df = new DecimalFormat("0");
        private DecimalFormat fractionDf = new DecimalFormat("0.00");

        public void onSuccess(JSONObject response) {
            try {
                logger.debug("1111");
                if (response.getBoolean("success")) {
                    JSONObject data = response.getJSONObject("data");
                    JSONObject statMap = data.getJSONObject("stat");
                    JSONArray abRecordList = data.getJSONArray("records");

                    AttendanceMonthStat stat = new Gson().fromJson(String.valueOf(statMap), AttendanceMonthStat.class);
                    logger.debug(stat.getOnDays());
                    logger.debug(df.format(stat.getOnDays()));
                    logger.debug(getString(R.string.work_days_value, df.format(stat.getOnDays()), df.format(stat.getWorkDays())));
                    // The attendance line shows on-days and work days, both printed through df as
                    // whole numbers.
                    mAttendanceDaysTv.setText(getString(R.string.work_days_value, df.format(stat.getOnDays()), df.format(stat.getWorkDays())));
                    // Official business, business trip and off-work are number objects read with
                    // floatValue(), so they use fractionDf. Late, early, absenteeism and the two
                    // clock counts are whole numbers and use df.
                    mOfficialBusinessDaysTv.setText(fractionDf.format(stat.getOfficialBusinessDays()));
                    mLateDaysTv.setText(df.format(stat.getLateDays()));
                    mBusinessTripDaysTv.setText(fractionDf.format(stat.getBusinessTripDays()));
                    mLeaveEarlyDaysTv.setText(df.format(stat.getLeaveEarlyDays()));
                    mOffWorkDaysTv.setText(fractionDf.format(stat.getOffWork()));
                    mAbsenteeismDaysTv.setText(df.format(stat.getAbsenteeismDays()));
                    tvMakeUpClock.setText(df.format(stat.getMakeUpClock()));
                    tvLeaveForgetClock.setText(df.format(stat.getLeaveForgetClock()));
                    // This guard avoids dividing by zero work days. When work days are zero, the
                    // bars keep whatever they last showed.
                    if(stat.getWorkDays()>0){
                        // Each bar gets a truncated whole percentage of work days. Float counts
                        // are multiplied by 100, cast to int, and then divided as integers. For
                        // example, 1.5 days out of 22 gives (int)150 / 22 = 6, and 3 late days out
                        // of 22 gives 300 / 22 = 13. Every call in this class passes 500 as the
                        // second argument.
                        pbOfficialBusinessDays.setCurrentCount((int) (stat.getOfficialBusinessDays().floatValue() * 100) / stat.getWorkDays(), 500);
                        pbLateDays.setCurrentCount(stat.getLateDays() * 100 / stat.getWorkDays(), 500);
                        pbBusinessTripDays.setCurrentCount((int) (stat.getBusinessTripDays().floatValue() * 100) / stat.getWorkDays(), 500);
                        pbLeaveEarlyDays.setCurrentCount(stat.getLeaveEarlyDays() * 100 / stat.getWorkDays(), 500);
                        pbOffWorkDays.setCurrentCount((int) (stat.getOffWork().floatValue() * 100) / stat.getWorkDays(), 500);
                        pbAbsenteeismDays.setCurrentCount(stat.getAbsenteeismDays() * 100 / stat.getWorkDays(), 500);
                        pbMakeUpClock.setCurrentCount(stat.getMakeUpClock() * 100 / stat.getWorkDays(), 500);
                        pbLeaveForgetClock.setCurrentCount(stat.getLeaveForgetClock() * 100 / stat.getWorkDays(), 500);
                    }
                    // The list is rebuilt from this reply's records, which were requested with the
                    // current recordType.
                    ArrayList<AbnormalRecord> records = JsonUtil.toBeanList(abRecordList, AbnormalRecord.class);
                    mAbnormalRecordAdapter = new AbnormalRecordAdapter(AttendanceStatActivity.this, records);
                    mListView.setAdapter(mAbnormalRecordAdapter);
                }
            } catch (JSONException e) {
                logger.debug(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers the current month and the five before it as buttons. Tapping one sets mChooseYM,
     * resets the filter to 0 and reloads. chooseMonthItem marks which item is drawn highlighted.
     */
    private class MonthChooserAdapter extends BaseAdapter {
        private DecimalFormat df = new DecimalFormat("00");
        private LayoutInflater mLayoutInflater;

        private List<MonthItem> items;
        private MonthItem chooseMonthItem;

        public MonthChooserAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            items = new ArrayList<MonthItem>();
            Calendar ca = GregorianCalendar.getInstance();
            // Each pass steps the calendar back one month, so items runs newest first.
            // Calendar.add rolls the year over, for example from January back to December of the
            // year before.
            for (int i = 0; i < 6; i++) {
                MonthItem monthItem = new MonthItem();
                monthItem.month = ca.get(Calendar.MONTH);
                monthItem.year = ca.get(Calendar.YEAR);
                monthItem.ym = DateUtil.getDateStr(ca.getTime(), "yyyy-MM");
                items.add(monthItem);
                ca.add(Calendar.MONTH, -1);
            }
            chooseMonthItem = items.get(0);
            logger.debug("chooseMonthItem==" + chooseMonthItem);
        }

        public int getCount() {
            return items.size();
        }

        public MonthItem getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.item_choose_month, parent, false);
                // The listener is attached only when a view is inflated. It reads the tag instead
                // of capturing position, so a recycled view always acts on the item it was bound
                // to last.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseMonthItem = (MonthItem) v.getTag();
                        mChooseYM = chooseMonthItem.ym;
                        mType = 0;
                        loadAttendanceStat();
                    }
                });
            }
            View monthBtn = convertView.findViewById(R.id.month_btn);
            TextView yearTv = (TextView) convertView.findViewById(R.id.year_tv);
            TextView monthTv = (TextView) convertView.findViewById(R.id.month_tv);
            MonthItem monthItem = getItem(position);
            convertView.setTag(monthItem);
            logger.debug("item=====" + monthItem);
            // A reference comparison is enough because every item is created once in the
            // constructor, and the selection always points into that same list.
            if (chooseMonthItem == monthItem) {
                logger.debug("-------------1");
                monthBtn.setBackgroundResource(R.drawable.shape_choose_month_p);
                yearTv.setTextColor(getResources().getColor(R.color.white));
                monthTv.setTextColor(getResources().getColor(R.color.white));
            } else {
                logger.debug("-------------2");
                monthBtn.setBackgroundResource(R.drawable.shape_choose_month_n);
                yearTv.setTextColor(getResources().getColor(R.color.main_color));
                monthTv.setTextColor(getResources().getColor(R.color.main_color));
            }
            yearTv.setText("" + monthItem.year);
            // MonthItem.month holds Calendar.MONTH (0 to 11). Adding one and formatting with "00"
            // turns 0 into "01".
            monthTv.setText("" + df.format(monthItem.month + 1));
            return convertView;
        }
    }

    /**
     * A plain holder: month is zero-based, and ym is the "yyyy-MM" string sent as the request
     * month.
     */
    private class MonthItem {
        private int month;
        private int year;
        private String ym;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so w - 1 indexes DAYS directly.
     */
    private String getWeekDay(Calendar calendar) {
        int w = calendar.get(Calendar.DAY_OF_WEEK);
        return DAYS[w - 1];
    }

    /**
     * Binds AbnormalRecord rows: an icon, a label and a date line per record type, plus either a
     * process button or status text depending on mType and the record's status. The list passed in
     * is stored as is, so updateItemStatus changes the same objects the rows read.
     */
    private class AbnormalRecordAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private List<AbnormalRecord> items;

        public AbnormalRecordAdapter(Context context, List<AbnormalRecord> items) {
            mLayoutInflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Matches records by equals on opId and updates only the first match before redrawing.
         * When nothing matches, the list is still redrawn.
         */
        public void updateItemStatus(AbnormalRecord abnormalRecord) {
            for (AbnormalRecord ab : items) {
                if (ab.getOpId().equals(abnormalRecord.getOpId())) {
                    ab.setStatus(abnormalRecord.getStatus());
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }

        public AbnormalRecord getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.item_abnormal_record, parent, false);
                // The button's listener is set once per inflated view. It reads the record from
                // the button's tag, which getView rewrites on every bind.
                convertView.findViewById(R.id.process_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    final AbnormalRecord item = (AbnormalRecord) v.getTag();
                    // A type 3 record first fetches the organisation's form templates, and
                    // FetchFormListResponseListener then opens the matching form. Every other type
                    // opens ApprovalActivity for that record's day.
                    if (item.getType() == 3) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("orgId", UserInfo.getOrgId());
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_FROM_TPL, params,
                                new FetchFormListResponseListener(item)));
                        return;
                    }else{
                        //其他异常类型跳转至审批界面
                        Intent intent = new Intent();
                        intent.setClass(AttendanceStatActivity.this, ApprovalActivity.class);
                        intent.putExtra("ymd", item.getYmd());
                        // Request code 200 is the value onActivityResult checks before reloading.
                        startActivityForResult(intent, 200);
                    }
                }

            });
            }
            TextView statusTv = (TextView) convertView.findViewById(R.id.status_tv);
                TextView processBtn = (TextView) convertView.findViewById(R.id.process_btn);
        ImageView iconTv = (ImageView) convertView.findViewById(R.id.icon_tv);
                TextView typeTv = (TextView) convertView.findViewById(R.id.type_tv);
                TextView timeTv = (TextView) convertView.findViewById(R.id.time_tv);
        AbnormalRecord ab = getItem(position);
            processBtn.setTag(ab);
            // ymd is a millisecond timestamp; this calendar supplies the weekday suffix.
            Calendar ca = GregorianCalendar.getInstance();
            ca.setTimeInMillis(ab.getYmd());
            String startTime = DateUtil.getDateStr(ab.getStartTime(), "HH:mm");
                    String endTime = DateUtil.getDateStr(ab.getEndTime(), "HH:mm");
                    // Record type codes use their own scale, which differs from the filter codes
                    // in mType: 0 absenteeism, 1 late, 2 leave early, 3 forgot to clock, 4
                    // official business, 5 business trip, 6 off work, 7 make-up clock. Types 4 to
                    // 7 reuse the icons of types 0 to 3.
                    if (ab.getType() == 0) {
                        iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_absenteeism);
                        typeTv.setText(getString(R.string.absenteeism));
                        timeTv.setText(DateUtil.getDateStr(ab.getYmd(), "yyyy-MM-dd") + getWeekDay(ca));
                    } else if (ab.getType() == 2) {
                        iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_leave_early);
                        typeTv.setText(getString(R.string.leave_early));
                        // Leave-early rows append the record's start time, and late rows below
                        // append its end time. Each is formatted as HH:mm and placed directly
                        // after the weekday with no separator.
                        timeTv.setText(DateUtil.getDateStr(ab.getYmd(), "yyyy-MM-dd") + getWeekDay(ca)+startTime);
                    } else if (ab.getType() == 1) {
                        iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_late);
                        typeTv.setText(getString(R.string.late));
                        timeTv.setText(DateUtil.getDateStr(ab.getYmd(), "yyyy-MM-dd") + getWeekDay(ca)+endTime);
                    } else if (ab.getType() == 3) {
                        iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_leave_forget_clock);
                        typeTv.setText(getString(R.string.leave_forget_clock));
                        timeTv.setText(DateUtil.getDateStr(ab.getYmd(), "yyyy-MM-dd") + getWeekDay(ca));
                    }else if (ab.getType() == 4) {
                        iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_absenteeism);
                        typeTv.setText(getString(R.string.official_business));
                        timeTv.setText(DateUtil.getDateStr(ab.getYmd(), "yyyy-MM-dd") + getWeekDay(ca));
                    }else if (ab.getType() == 5) {
                        iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_leave_early);
                        typeTv.setText(getString(R.string.business_trip));
                        timeTv.setText(DateUtil.getDateStr(ab.getYmd(), "yyyy-MM-dd") + getWeekDay(ca));
                    }else if (ab.getType() == 6){
                        iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_late);
                        typeTv.setText(getString(R.string.off_work));
                        timeTv.setText(DateUtil.getDateStr(ab.getYmd(), "yyyy-MM-dd") + getWeekDay(ca));
                    }else if (ab.getType() == 7){
                        iconTv.setBackgroundResource(R.drawable.shap_cicle_abnormal_leave_forget_clock);
                        typeTv.setText(getString(R.string.make_up_clock));
                        timeTv.setText(DateUtil.getDateStr(ab.getYmd(), "yyyy-MM-dd") + getWeekDay(ca));
                    } else {
                        return null;
                    }

                    // Filters 1 to 4 show neither the button nor the status. Otherwise, status 1
                    // shows the process button, 2 shows "processing" and 0 shows "processed".
                    if(mType == 1||mType == 2||mType == 3||mType == 4){
            processBtn.setVisibility(View.GONE);
                    statusTv.setVisibility(View.GONE);
                } else {
                        if(ab.getStatus() == 1){
                                processBtn.setVisibility(View.VISIBLE);
                                statusTv.setVisibility(View.GONE);
                            } else {
                                processBtn.setVisibility(View.GONE);
                                statusTv.setVisibility(View.VISIBLE);

                                if (ab.getStatus() == 2) {
                                        statusTv.setText(R.string.processing);
                                    } else if (ab.getStatus() == 0) {
                                        statusTv.setText(R.string.processed);
                                    }
                            }

                    }

            return convertView;
        }
    }

    /**
     * The approval screen and the apply form are both started with request code 200. Only a
     * RESULT_OK return reloads the month, and the current filter is kept.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            loadAttendanceStat();
        }
    }

    /**
     * Shows the loading dialog while its request runs. For a returned record with status 2 or 0,
     * it copies that status into the matching list row by opId and then shows a toast. Status 1
     * only shows a toast.
     */
    private class AbnormalRecordResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mLoadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                AbnormalRecord ar = JsonUtil.toBean(response.getJSONObject("data"), AbnormalRecord.class);
                if (ar.getStatus() == 2) {
                    if (mAbnormalRecordAdapter != null) {
                        mAbnormalRecordAdapter.updateItemStatus(ar);
                    }
                    ToastUtil.toast(AttendanceStatActivity.this, "该异常考勤正在处理中！");
                } else if (ar.getStatus() == 0) {
                    if (mAbnormalRecordAdapter != null) {
                        mAbnormalRecordAdapter.updateItemStatus(ar);
                    }
                    ToastUtil.toast(AttendanceStatActivity.this, "该异常考勤已处理结束！");
                } else if (ar.getStatus() == 1) {
                    ar.getType();
                    ToastUtil.toast(AttendanceStatActivity.this, "该功能暂未开放！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Keeps the tapped record so its day can be passed on to the form. On success, when total is
     * above zero, it scans rows in order and opens ApplyInputNewActivity for the first template
     * whose title contains "补卡". It passes title, code, sys and the record's ymd, using request
     * code 200. If no title matches, nothing opens.
     */
    private class FetchFormListResponseListener extends BasicResponseListener<JSONObject> {
        private AbnormalRecord mRecord;

        public FetchFormListResponseListener(AbnormalRecord record) {
            mRecord = record;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mLoadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                int total = response.getInt("total");
                if (total > 0) {
                    JSONArray array = response.getJSONArray("rows");
                    JSONObject jo = null;
                    for (int i = 0; i < array.length(); i++) {
                        jo = array.getJSONObject(i);
                        String title = jo.getString("title");
                        if (title.contains("补卡")) {
                            Intent intent = new Intent(AttendanceStatActivity.this, ApplyInputNewActivity.class);
                            intent.putExtra("title", jo.getString("title"));
                            intent.putExtra("code", jo.getString("code"));
                            intent.putExtra("sys", jo.getInt("sys"));
                            intent.putExtra("ymd", mRecord.getYmd());
                            startActivityForResult(intent, 200);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the filter code, appends the matching label to the attendance-record title and reloads
     * the month. A code outside 0 to 8 would leave the bare title, but init passes only 0 to 8.
     */
    private class typeClickListener implements View.OnClickListener{
        private int type;
        private typeClickListener(int type){
            this.type = type;
        }
        @Override
        public void onClick(View v) {
            mType = type ;
            String title = getString(R.string.attendance_record);
            switch (mType) {
                case 0:
                    title += "-"+getString(R.string.abnormal);
                    break ;
                case 1:
                    title += "-"+getString(R.string.official_business);
                    break ;
                case 2:
                    title += "-"+getString(R.string.business_trip);
                    break ;
                case 3:
                    title += "-"+getString(R.string.off_work);
                    break ;
                case 4:
                    title += "-"+getString(R.string.make_up_clock);
                    break ;
                case 5:
                    title += "-"+getString(R.string.late);
                    break ;
                case 6:
                    title += "-"+getString(R.string.leave_early);
                    break ;
                case 7:
                    title += "-"+getString(R.string.absenteeism);
                    break ;
                case 8:
                    title += "-"+getString(R.string.leave_forget_clock_1);
                    break ;
            }
            tvTitle.setText(title);
            loadAttendanceStat();
        }
    }
}
