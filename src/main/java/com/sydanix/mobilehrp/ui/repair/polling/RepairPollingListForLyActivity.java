/*
 * Shows a paged list of repair polling records for the type code passed in the launching Intent,
 * filtered by a begin and end date. onRefresh and onLoadMore post the same request with different
 * page offsets. Their shared response listener reads the mode and page fields to decide whether to
 * replace the adapter or append rows. Both date fields are edited through one reusable
 * three-picker dialog. Its pickers share the Calendar and the year, month, day and maxDay fields,
 * and timeType tells the confirm button which field to fill. Tapping a row opens
 * RepairPollingAssetsListForLyActivity with the row's inspect guid and the same type.
 */
package com.sydanix.mobilehrp.ui.repair.polling;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.polling.Detail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity acting as the XListView listener, so pull-down calls onRefresh and pull-up calls
 * onLoadMore; the LoadingView doubles as the list's empty view and shows the loading, empty and
 * failed states.
 */
@SuppressLint("ClickableViewAccessibility")
public class RepairPollingListForLyActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private XListView mLv;
    private LoadingView mLoadingView;
    /**
     * Recreated on every refresh response and kept for load-more responses, which only notify it
     * of appended rows.
     */
    private DocAdapter docAdapter;
    private LoadingDialog loadingDialog;

    /**
     * The same list object is handed to DocAdapter, so appending to it in the response listener
     * and calling notifyDataSetChanged is enough to show new rows; onRefresh swaps in a fresh list
     * before each first-page request.
     */
    private ArrayList<Detail> docList;

    private EditText etStarttime;
    private EditText etEndtime;

    /**
     * Type code from the Intent; it picks the title and is forwarded both in every request and to
     * the asset list activity.
     */
    private String type;
    /**
     * Filter values actually sent to the server; they change only in initDate and on a search tap,
     * not while the user edits the fields.
     */
    private String timeBegin = "";
    private String timeEnd = "";

    /**
     * Single dialog built once in initTimeDialog and reused for both the start and end fields.
     */
    private AlertDialog timeDialog;
    /**
     * 0 makes the confirm and clear buttons act on the start field, any other value on the end
     * field.
     */
    private int timeType;
    /**
     * Calendar shared by the picker listeners and resetTime to work out how many days the chosen
     * month has.
     */
    private Calendar c;
    private NumberPicker npYear, npMonth, npDay;
    /**
     * 101 year labels, with the current year at index 50, so index 50 + n is n years from now.
     */
    private String[] years;
    /**
     * Index 0 to 11 matches Calendar's zero-based month numbering, so a picker index can be passed
     * straight to Calendar.MONTH.
     */
    private String[] months = new String[]{"01", "02", "03", "04", "05", "06",
            "07", "08", "09", "10", "11", "12"};
    /**
     * Day labels for the selected month, rebuilt whenever year or month changes; its length always
     * equals maxDay.
     */
    private String[] days;
    private int year;
    private int month;
    /**
     * One-based day of month, so the day picker index is day - 1.
     */
    private int day;
    private int maxDay;

    /**
     * Page size sent as pageLimit and used to detect the last page.
     */
    private int size = 20;
    /**
     * One-based page number; pageStart is derived as (page - 1) * size.
     */
    private int page;
    private String mode;// 判断是下拉刷新还是上拉加载更多的变量
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_polling_list_for_ly);

        type = this.getIntent().getStringExtra("type");
        // Each known code selects its own title resource; any other code leaves the title
        // unchanged.
        if ("0404".equals(type)) {
            setLeftTitle(R.string.title_activity_repair_polling_type1);
        } else if ("0403".equals(type)) {
            setLeftTitle(R.string.title_activity_repair_polling_type2);
        } else if ("0402".equals(type)) {
            setLeftTitle(R.string.title_activity_repair_polling_type3_1);
        } else if ("0401".equals(type)) {
            setLeftTitle(R.string.title_activity_repair_polling_type4);
        }

        // Order matters: initDate writes into the EditTexts found by init, and onRefresh sends the
        // timeBegin and timeEnd set by initDate.
        init();
        initDate();
        initTimeDialog();

        onRefresh();
    }

    private void init() {

        loadingDialog = new LoadingDialog(RepairPollingListForLyActivity.this);

        // LoadingView retry taps for both the failed and empty states start again from page one.
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mLoadingView
                .setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
                    @Override
                    public void onClick() {
                        onRefresh();
                    }
                });
        mLoadingView
                .setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
                    @Override
                    public void onClick() {
                        onRefresh();
                    }
                });

        mLv = (XListView) findViewById(R.id.lv_repair_polling_list_for_ly);
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(true);
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        // The list reports positions one higher than the adapter index, so position 1 maps to
        // adapter item 0.
        mLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                intent.setClass(RepairPollingListForLyActivity.this,
                        RepairPollingAssetsListForLyActivity.class);
                intent.putExtra("inspectGuid",
                        docAdapter.getItem(position - 1).getInspect_guid());
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });

        LinearLayout llSearch = (LinearLayout) findViewById(R.id.ll_repair_polling_list_for_ly_search);
        etStarttime = (EditText) findViewById(R.id.et_repair_polling_list_for_ly_starttime);
        etEndtime = (EditText) findViewById(R.id.et_repair_polling_list_for_ly_endtime);

        // A search tap copies the field text into the filters. An empty field therefore sends an
        // empty beginTime or endTime. It then hides the list behind the loading view and reloads
        // from page one.
        llSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timeBegin = String.valueOf(etStarttime.getText());
                timeEnd = String.valueOf(etEndtime.getText());

                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                onRefresh();
            }
        });

        etStarttime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = String.valueOf(etStarttime.getText());
                // If the field already holds a date, the pickers are moved to it first; otherwise
                // they keep their last selection.
                if (!"".equals(str)) {
                    resetTime(str);
                }
                // Remembered here so the dialog buttons, which are shared, know this tap came from
                // the start field.
                timeType = 0;
                if (timeDialog.isShowing()) {
                    timeDialog.dismiss();
                }
                timeDialog.show();
            }
        });
        etEndtime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = String.valueOf(etEndtime.getText());
                if (!"".equals(str)) {
                    resetTime(str);
                }
                timeType = 1;
                if (timeDialog.isShowing()) {
                    timeDialog.dismiss();
                }
                timeDialog.show();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void resetTime(String time) {
        // The month from DateUtil is treated as one-based here, hence the month - 1 for Calendar
        // and the month picker.
        year = DateUtil.getYearByTime(time);
        month = DateUtil.getMonthByTime(time);
        day = DateUtil.getDayByTime(time);

        // Day is set to 1 before the month changes so a lenient Calendar cannot roll over; for
        // example a stored 31st moved into a 30-day month would otherwise land in the next month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);

        // For example, February in a leap year gives maxDay 29 and labels "01" to "29".
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            // Indexes 0 to 8 get a leading zero ("01" to "09"); index 9 onward gives "10" and up,
            // so the confirm button always builds two-digit days.
            if (i < 9)
                days[i] = "0" + (i + 1);
            else
                days[i] = String.valueOf(i + 1);
        }
        // Converts the year into a picker index relative to the current year; a date three years
        // ahead gives 53, matching the years array built in initTimeDialog.
        npYear.setValue(year
                - Integer.valueOf(DateUtil.getCurrYear()).intValue() + 50);
        npMonth.setValue(month - 1);
        // NumberPicker rejects a displayed-values array shorter than its range. So when the month
        // grows, the labels go in before the max is raised. When it shrinks, the max is lowered
        // before the shorter labels go in.
        if (days.length - 1 > npDay.getMaxValue()) {
            npDay.setDisplayedValues(days);
            npDay.setMaxValue(days.length - 1);
        } else {
            npDay.setMaxValue(days.length - 1);
            npDay.setDisplayedValues(days);
        }
        npDay.setMinValue(0);
        // Clamps a day past the month's end; for example day 31 with maxDay 30 selects index 29
        // and stores day 30.
        if (day > maxDay) {
            npDay.setValue(maxDay - 1);
            day = maxDay;
        } else {
            npDay.setValue(day - 1);
        }
    }

    private void initDate() {
        // Default range is the whole current month: the start is day 01, and the end is the
        // month's actual last day, so 30, 31, 28 or 29.
        Calendar cale = Calendar.getInstance();
        cale.add(Calendar.MONTH, 0);
        cale.set(Calendar.DAY_OF_MONTH, 1);
        timeBegin = DateUtil.getDateStr(cale.getTime(), "yyyy-MM-dd");

        Calendar cend = Calendar.getInstance();
        cend.set(Calendar.DAY_OF_MONTH,
                cend.getActualMaximum(Calendar.DAY_OF_MONTH));
        timeEnd = DateUtil.getDateStr(cend.getTime(), "yyyy-MM-dd");

        etStarttime.setText(timeBegin);
        etEndtime.setText(timeEnd);

    }

    @SuppressLint("InflateParams")
    private void initTimeDialog() {

        // 创建对话框

        View dialogLayout = LayoutInflater.from(this).inflate(
                R.layout.dialog_zcpd_plan_list_time, null);// 获取自定义布局
        AlertDialog.Builder timeBuilder = new AlertDialog.Builder(this);// 创建消息框

        timeBuilder.setCancelable(true);// 设置是否可以通过点击Back键取消
        timeBuilder.setView(dialogLayout);// 设置消息框的布局

        // Seeds the shared picker state from today; month here is Calendar's zero-based month,
        // which is also the month picker index.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DATE);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 获取控件
        npYear = (NumberPicker) dialogLayout
                .findViewById(R.id.np_zcpd_plan_list_year);
        // 创建一个字符串参数时间
        years = new String[101];
        // Index i holds the year i - 50 relative to today, from 50 years back to 50 years ahead.
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length - 1);
        npYear.setValue(50);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling.
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npMonth = (NumberPicker) dialogLayout
                .findViewById(R.id.np_zcpd_plan_list_mon);
        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length - 1);
        npMonth.setValue(month);
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npDay = (NumberPicker) dialogLayout
                .findViewById(R.id.np_zcpd_plan_list_day);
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
        // Changing the year keeps c's month, so only February can change length; the day labels
        // are rebuilt and the selected day clamped the same way as in resetTime.
        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // years[newVal] is the label at the new index, so the Calendar gets the real year,
                // not the index.
                c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = c.get(Calendar.YEAR);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9)
                        days[i] = "0" + (i + 1);
                    else
                        days[i] = String.valueOf(i + 1);
                }
                if (days.length - 1 > npDay.getMaxValue()) {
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
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Day reset to 1 first so setting the month cannot roll c into the following month
                // before getActualMaximum is read.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, newVal);
                month = c.get(Calendar.MONTH);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9)
                        days[i] = "0" + (i + 1);
                    else
                        days[i] = String.valueOf(i + 1);
                }
                if (days.length - 1 > npDay.getMaxValue()) {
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
        // Keeps the one-based day in step with the picker so later year or month changes can clamp
        // it.
        npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day = newVal + 1;
            }
        });

        // Builds the date from the three label arrays at the current picker indexes; year index
        // 50, month index 2 and day index 4 give the current year followed by "-03-05".
        timeBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String dateTime = years[npYear.getValue()]
                                + "-"
                                + months[npMonth.getValue()]
                                + "-"
                                + days[npDay.getValue()];
                        // timeType was set by whichever field opened the dialog.
                        if (timeType == 0) {
                            etStarttime.setText(dateTime);
                        } else {
                            etEndtime.setText(dateTime);
                        }

                        timeDialog.dismiss();
                    }
                });
        // Empties only the field that opened the dialog; the filters change only on the next
        // search tap.
        timeBuilder.setNegativeButton("清空",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (timeType == 0) {
                            etStarttime.setText("");
                        } else {
                            etEndtime.setText("");
                        }
                        timeDialog.dismiss();
                    }
                });
        timeDialog = timeBuilder.create();
    }

    /**
     * Builds and shows a separate date dialog tied to the given EditText, titled by whether type
     * is "start". It reassigns the shared c, year, month, day, maxDay, years and days fields,
     * which the member dialog's pickers and buttons also read.
     */
    @SuppressLint("InflateParams")
    private void timeDialog(final String type, final EditText et) {

        // 创建对话框

        View dialogLayout = LayoutInflater.from(this).inflate(
                R.layout.dialog_zcpd_plan_list_time, null);// 获取自定义布局
        AlertDialog.Builder timeBuilder = new AlertDialog.Builder(this);// 创建消息框

        timeBuilder.setCancelable(true);// 设置是否可以通过点击Back键取消
        timeBuilder.setView(dialogLayout);// 设置消息框的布局
        // Any type other than "start" gets the end-time title.
        if (type.equals("start")) {
            timeBuilder.setTitle("选择开始时间");
        } else {
            timeBuilder.setTitle("选择结束时间");
        }

        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DATE);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 获取控件
        final NumberPicker np_zcpd_plan_list_year = (NumberPicker) dialogLayout
                .findViewById(R.id.np_zcpd_plan_list_year);
        // 创建一个字符串参数时间
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        np_zcpd_plan_list_year.setDisplayedValues(years);
        np_zcpd_plan_list_year.setMinValue(0);
        np_zcpd_plan_list_year.setMaxValue(years.length - 1);
        np_zcpd_plan_list_year.setValue(50);
        np_zcpd_plan_list_year
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_zcpd_plan_list_mon = (NumberPicker) dialogLayout
                .findViewById(R.id.np_zcpd_plan_list_mon);
        np_zcpd_plan_list_mon.setDisplayedValues(months);
        np_zcpd_plan_list_mon.setMinValue(0);
        np_zcpd_plan_list_mon.setMaxValue(months.length - 1);
        np_zcpd_plan_list_mon.setValue(month);
        np_zcpd_plan_list_mon
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_zcpd_plan_list_day = (NumberPicker) dialogLayout
                .findViewById(R.id.np_zcpd_plan_list_day);
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = String.valueOf(i + 1);
            }
        }
        np_zcpd_plan_list_day.setDisplayedValues(days);
        np_zcpd_plan_list_day.setMinValue(0);
        np_zcpd_plan_list_day.setMaxValue(days.length - 1);
        np_zcpd_plan_list_day.setValue(day - 1);
        np_zcpd_plan_list_day
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Same rebuild-and-clamp logic as the member dialog, but aimed at this method's local day
        // picker captured by the listener.
        np_zcpd_plan_list_year
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {

                        c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                        year = c.get(Calendar.YEAR);
                        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                        days = new String[maxDay];
                        for (int i = 0; i < maxDay; i++) {
                            if (i < 9)
                                days[i] = "0" + (i + 1);
                            else
                                days[i] = String.valueOf(i + 1);
                        }
                        if (days.length - 1 > np_zcpd_plan_list_day
                                .getMaxValue()) {
                            np_zcpd_plan_list_day.setDisplayedValues(days);
                            np_zcpd_plan_list_day.setMaxValue(days.length - 1);
                        } else {
                            np_zcpd_plan_list_day.setMaxValue(days.length - 1);
                            np_zcpd_plan_list_day.setDisplayedValues(days);
                        }
                        np_zcpd_plan_list_day.setMinValue(0);
                        if (day > maxDay) {
                            np_zcpd_plan_list_day.setValue(maxDay - 1);
                            day = maxDay;
                        } else {
                            np_zcpd_plan_list_day.setValue(day - 1);
                        }
                    }
                });
        np_zcpd_plan_list_mon
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        c.set(Calendar.MONTH, newVal);
                        month = c.get(Calendar.MONTH);
                        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                        days = new String[maxDay];
                        for (int i = 0; i < maxDay; i++) {
                            if (i < 9)
                                days[i] = "0" + (i + 1);
                            else
                                days[i] = String.valueOf(i + 1);
                        }
                        if (days.length - 1 > np_zcpd_plan_list_day
                                .getMaxValue()) {
                            np_zcpd_plan_list_day.setDisplayedValues(days);
                            np_zcpd_plan_list_day.setMaxValue(days.length - 1);
                        } else {
                            np_zcpd_plan_list_day.setMaxValue(days.length - 1);
                            np_zcpd_plan_list_day.setDisplayedValues(days);
                        }
                        np_zcpd_plan_list_day.setMinValue(0);
                        if (day > maxDay) {
                            np_zcpd_plan_list_day.setValue(maxDay - 1);
                            day = maxDay;
                        } else {
                            np_zcpd_plan_list_day.setValue(day - 1);
                        }
                    }

                });
        np_zcpd_plan_list_day
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        day = newVal + 1;
                    }
                });

        timeBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String dateTime = years[np_zcpd_plan_list_year
                                .getValue()]
                                + "-"
                                + months[np_zcpd_plan_list_mon.getValue()]
                                + "-"
                                + days[np_zcpd_plan_list_day.getValue()];
                        // Writes straight into the EditText passed in, instead of choosing a field
                        // by timeType.
                        et.setText(dateTime);
                        dialog.dismiss();
                    }
                });
        timeBuilder.setNegativeButton("清空",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        et.setText("");
                        dialog.dismiss();
                    }
                });
        // This local dialog hides the field of the same name, so the member dialog is left
        // untouched.
        AlertDialog timeDialog = timeBuilder.create();
        timeDialog.show();
    }

    @Override
    public void onRefresh() {
        page = 1;
        mode = "refresh";
        // A fresh list is installed before the request, so the response's rows become the whole
        // content.
        docList = new ArrayList<>();
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("type", this.type);
        postParams.put("beginTime", this.timeBegin);
        postParams.put("endTime", this.timeEnd);
        // Page 1 gives pageStart 0 and pageLimit 20; the request also carries the login
        // credentials, unit, organisation and an authDate from getDate().
        postParams.put("pageStart", (page - 1) * size);
        postParams.put("pageLimit", size);
        postParams.put("hrpId", LoginMessage.getUserId());
        postParams.put("hrpPwd", LoginMessage.getUserPwd());
        postParams.put("hrpUnitId", LoginMessage.getUserUnitId());
        postParams.put("authDate", getDate());
        postParams.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_REPAIR_POLLING_LIST_FOR_LY,
                postParams, new getListResponseListener()));
    }

    /**
     * Advances the page before posting, so the second page asks for pageStart 20 and the third for
     * 40, using the filters from the last search.
     */
    @Override
    public void onLoadMore() {
        page += 1;
        // Mode "loadmore" makes the listener append to docList and notify the existing adapter.
        mode = "loadmore";
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("type", type);
        postParams.put("beginTime", timeBegin);
        postParams.put("endTime", timeEnd);
        postParams.put("pageStart", (page - 1) * size);
        postParams.put("pageLimit", size);
        postParams.put("hrpId", LoginMessage.getUserId());
        postParams.put("hrpPwd", LoginMessage.getUserPwd());
        postParams.put("hrpUnitId", LoginMessage.getUserUnitId());
        postParams.put("authDate", getDate());
        postParams.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_GET_REPAIR_POLLING_LIST_FOR_LY,
                postParams, new getListResponseListener()));
    }

    /**
     * Shared by refresh and load-more requests; which one it is answering comes only from the mode
     * field at the time of the response.
     */
    private class getListResponseListener extends
            BasicResponseListener<JSONObject> {
        @Override
        public void onFinish() {
            super.onFinish();
            // Both indicators are stopped because the listener cannot tell which gesture started
            // the request.
            mLv.stopRefresh();
            mLv.stopLoadMore();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Expects a top-level success flag and msg, with the rows in data.root.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    int length = data.getJSONArray("root").length();
                    // The empty state shows only when this page is empty and nothing is loaded
                    // yet; an empty load-more page falls through to the else branch and disables
                    // pulling up.
                    if (length <= 0 && docList.size() == 0) {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setLoadingState(
                                String.valueOf(LoadingView.STATE_LOAD_EMPTY), "无检验单，点击重新加载");
                    } else {
                        // A short page marks the end: with size 20, a page of 7 rows turns off
                        // load-more, while a full 20 rows keeps it on.
                        if (length < size) {
                            mLv.setPullLoadEnable(false);
                        } else {
                            mLv.setPullLoadEnable(true);
                        }
                        JSONArray datas = data.getJSONArray("root");
                        ArrayList<Detail> res = gson.fromJson(
                                String.valueOf(datas), new TypeToken<ArrayList<Detail>>() {
                                }.getType());
                        // Appending to the list shared with the adapter is what makes load-more
                        // rows appear below the existing ones.
                        docList.addAll(res);
                        if (mode.equals("refresh")) {
                            docAdapter = new DocAdapter(docList);
                            mLv.setAdapter(docAdapter);
                        } else {
                            docAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A false success flag shows the server's msg and switches to the failed
                    // state, hiding rows already loaded.
                    Toast.makeText(RepairPollingListForLyActivity.this, msg,
                            Toast.LENGTH_SHORT).show();
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setLoadingState(
                            String.valueOf(LoadingView.STATE_LOAD_FAIL),
                            R.string.load_fail);
                }
            } catch (Exception e) {
                // Any parse error, such as a missing field or bad row JSON, ends in the same
                // failed state as a server failure.
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                mLoadingView.setLoadingState(
                        String.valueOf(LoadingView.STATE_LOAD_FAIL),
                        R.string.load_fail);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairPollingListForLyActivity.this, "访问超时，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairPollingListForLyActivity.this, "服务端异常，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairPollingListForLyActivity.this, "访问失败，请重新访问",
                        Toast.LENGTH_SHORT).show();
            }
            mLv.setVisibility(View.GONE);
            mLoadingView.setLoadingState(
                    String.valueOf(LoadingView.STATE_LOAD_FAIL), R.string.load_fail);
        }
    }

    /**
     * Binds each Detail row to the list item: its code, creation time, creator name and
     * maintenance manager name.
     */
    private class DocAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Detail> list;
        /**
         * Holder for the row being bound; it is reassigned on every getView call.
         */
        private DocAdapter.ViewHolder holder = null;

        private DocAdapter(ArrayList<Detail> list) {
            this.list = list;
            this.mInflater = LayoutInflater
                    .from(RepairPollingListForLyActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Detail getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            // A new row view is inflated and its TextViews looked up once, then kept in the view's
            // tag; recycled views reuse that holder.
            if (arg1 == null) {
                holder = new DocAdapter.ViewHolder();
                arg1 = mInflater.inflate(
                        R.layout.listitem_repair_polling_list_for_ly, null);
                holder.tvId = (TextView) arg1
                        .findViewById(R.id.tv_item_repair_polling_list_for_ly_id);
                holder.tvTime = (TextView) arg1
                        .findViewById(R.id.tv_item_repair_polling_list_for_ly_time);
                holder.tvMaker = (TextView) arg1
                        .findViewById(R.id.tv_item_repair_polling_list_for_ly_maker);
                holder.tvUser = (TextView) arg1
                        .findViewById(R.id.tv_item_repair_polling_list_for_ly_user);
                arg1.setTag(holder);
            } else {
                holder = (DocAdapter.ViewHolder) arg1.getTag();
            }
            Detail doc = getItem(position);
            holder.tvId.setText(doc.getInspect_code());
            holder.tvTime.setText(doc.getCreate_time());
            holder.tvMaker.setText(doc.getCreate_user_name());
            holder.tvUser.setText(doc.getBaoyang_manager_name());

            return arg1;
        }

        class ViewHolder {
            private TextView tvId;
            private TextView tvTime;
            private TextView tvMaker;
            private TextView tvUser;
        }
    }

}
