/*
 * Displays a paged list of repair records fetched from the repair-evaluate list endpoint. The user
 * can filter it by a start and end date, a repair code and a zicbh value, and can open an
 * evaluation or detail screen for a record. onCreate builds the views, the search dialog and the
 * date dialog in that order, then calls onRefresh. onRefresh and onLoadMore post a request whose
 * JSON reply goes to getListResponseListener, which either replaces the adapter or appends to
 * evaluateList depending on the shared mode field. The date pickers, their listeners and resetTime
 * all share the fields c, year, month, day, maxDay, years and days, so whichever code last set
 * them decides what the pickers show.
 */
package com.sydanix.mobilehrp.ui.repair.evaluate;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.ui.repair.RepairDetailActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the XListView listener, so pulling down calls onRefresh and pulling up at the end calls
 * onLoadMore.
 */
public class RepairEvaluateListActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private LoadingDialog loadingDialog;
    private LoadingView mLoadingView;

    /**
     * Either "refresh" or "loadmore". The response listener reads it to choose between building a
     * new adapter and notifying the existing one, so it must be set before each request is posted.
     */
    private String mode;
    /**
     * Rows loaded so far. onRefresh recreates it empty and each successful response appends to it.
     */
    private ArrayList<Detail> evaluateList;
    private EvaluateAdapter evaluateAdapter;
    private XListView mLv;
    private AlertDialog searchDialog;
    private AlertDialog timeDialog;
    private int timeType;// 0 开始时间,1 结束时间
    private EditText etStarttime;
    private EditText etEndtime;
    /**
     * Used only to work out how many days the chosen month has. The month listener and resetTime
     * keep its day field at 1, while the selected day lives in the day field.
     */
    private Calendar c;
    /**
     * year, month and day track the picker selection. day is one-based, so the day picker index is
     * always day - 1.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Number of days in the selected month, which is also the length of days and one more than the
     * day picker's maximum index.
     */
    private int maxDay;
    private NumberPicker npYear;
    private NumberPicker npMonth;
    private NumberPicker npDay;
    /**
     * years holds 101 labels centred on the current year, so index 50 is the current year. days
     * holds zero-padded labels from "01" up to maxDay.
     */
    private String[] years, days;
    private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08",
            "09", "10", "11", "12"};

    /**
     * Filter values copied from the search dialog on commit. They apply to every later refresh and
     * load-more until the next commit, and empty strings are sent as they are.
     */
    private String timeBegin = "";
    private String timeEnd = "";
    private String repairCode = "";
    private String code = "";

    /**
     * One-based page number. The request offset is (page - 1) * size, so page 3 with size 5 starts
     * at row 10.
     */
    private int page;
    /**
     * Page size, also used as the threshold for deciding whether more pages exist.
     */
    private int size = 5;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added, so this call comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_evaluate_list);
        setLeftTitle(R.string.title_activity_repair_evaluate);

        // init wires a header click that uses searchDialog, and the search fields' clicks use
        // timeDialog and the pickers. initSearch and initTimeDialog therefore both run before the
        // user can interact, and the first load starts only after all three.
        init();
        initSearch();
        initTimeDialog();
        onRefresh();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        // The loading view doubles as the list's empty view and shows the loading, empty or failed
        // state. Tapping it in the failed or empty state reloads from the first page.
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

        mLv = (XListView) findViewById(R.id.lv_repair_evaluate);
        mLv.setPullRefreshEnable(true);
        // Load-more starts enabled; the response listener turns it off once a page comes back
        // shorter than size.
        mLv.setPullLoadEnable(true);
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // XListView puts its pull-to-refresh header at position 0, so position - 1 is the
                // index into evaluateList.
                if (evaluateList.size() != 0) {
                    Intent intent = new Intent();
                    intent.setClass(RepairEvaluateListActivity.this,
                            RepairEvaluateActivity.class);
                    intent.putExtra("repairGuid",
                            evaluateList.get(position - 1).getRepair_guid());
                    // Request code 0 is matched in onActivityResult, where result code 4 triggers
                    // a reload.
                    startActivityForResult(intent, 0);
                }
            }
        });

        setOnHeaderRightClickListener(R.mipmap.zcpd_title_search,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The same dialog instance is reused for every search, so its fields keep
                        // the last entered values between opens.
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        searchDialog.show();
                    }
                });
    }

    private void initSearch() {
        // Inflated without a parent because the view belongs to the dialog, not to the activity
        // layout.
        View searchView = getLayoutInflater().inflate(
                R.layout.pop_repair_evaluate_list_search, null);
        searchDialog = new AlertDialog.Builder(this).create();
        searchDialog.setView(searchView);

        etStarttime = (EditText) searchView
                .findViewById(R.id.et_pop_repair_evaluate_list_search_starttime);
        etEndtime = (EditText) searchView
                .findViewById(R.id.et_pop_repair_evaluate_list_search_endtime);
        final EditText etId = (EditText) searchView
                .findViewById(R.id.et_pop_repair_evaluate_list_search_id);
        final EditText etCode = (EditText) searchView
                .findViewById(R.id.et_pop_repair_evaluate_list_search_code);
        TextView tvReset = (TextView) searchView
                .findViewById(R.id.tv_pop_repair_evaluate_list_search_reset);
        TextView tvCommit = (TextView) searchView
                .findViewById(R.id.tv_pop_repair_evaluate_list_search_commit);

        etStarttime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the field already holds a date, the pickers are moved to it first. Otherwise
                // they keep their last selection, which starts as today.
                String time = String.valueOf(etStarttime.getText());
                if (!"".equals(time)) {
                    resetTime(time);
                }
                // timeType tells the shared date dialog's buttons which field to write, so it must
                // be set before the dialog is shown.
                timeType = 0;
                if (timeDialog.isShowing()) {
                    timeDialog.dismiss();
                }
                timeDialog.show();
            }
        });

        etEndtime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String time = String.valueOf(etEndtime.getText());
                if (!"".equals(time)) {
                    resetTime(time);
                }
                // Same flow as the start field, with timeType 1 so the dialog writes to the end
                // field.
                timeType = 1;
                if (timeDialog.isShowing()) {
                    timeDialog.dismiss();
                }
                timeDialog.show();
            }
        });

        tvReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only clears the inputs; the stored filters and the list change only when the
                // user commits.
                etStarttime.setText("");
                etEndtime.setText("");
                etId.setText("");
                etCode.setText("");
            }
        });

        tvCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies all four inputs into the filter fields and shows the loading state in
                // place of the list. It then reloads from page 1, so rows from the old filter are
                // dropped.
                searchDialog.dismiss();
                timeBegin = String.valueOf(etStarttime.getText());
                timeEnd = String.valueOf(etEndtime.getText());
                repairCode = String.valueOf(etId.getText());
                code = String.valueOf(etCode.getText());

                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                onRefresh();
            }
        });
    }

    /**
     * Moves the three pickers to a date string that the date dialog wrote earlier, parsed with
     * DateUtil into year, one-based month and day. The year index is the year minus the current
     * year plus 50, so a date two years back selects index 48. This matches the labels built in
     * initTimeDialog while the year is within 50 of the current one.
     */
    private void resetTime(String time) {
        year = DateUtil.getYearByTime(time);
        month = DateUtil.getMonthByTime(time);
        day = DateUtil.getDayByTime(time);

        // Day 1 is set before year and month so that resolving the fields cannot carry an
        // overflowing day into the next month before the day count is read.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rebuilds the day labels for the target month, zero-padding days 1 to 9 so they read "01"
        // to "09".
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = String.valueOf(i + 1);
            }
        }

        // 设置年
        npYear.setValue(year - Integer.valueOf(DateUtil.getCurrYear()) + 50);
        // 设置月
        npMonth.setValue(month - 1);
        // 设置日
        if (days.length - 1 > npDay.getMaxValue()) {
            // NumberPicker rejects a displayed-values array shorter than its value range. When the
            // month has more days, the longer labels go in before the maximum is raised; when it
            // has fewer, the maximum is lowered first.
            npDay.setDisplayedValues(days);
            npDay.setMaxValue(days.length - 1);
        } else {
            npDay.setMaxValue(days.length - 1);
            npDay.setDisplayedValues(days);
        }
        npDay.setMinValue(0);
        // A remembered day that does not exist in the target month is clamped to the last day. For
        // example, day 31 moving to a 30-day month selects index 29 and sets day to 30.
        if (day > maxDay) {
            npDay.setValue(maxDay - 1);
            day = maxDay;
        } else {
            npDay.setValue(day - 1);
        }
    }

    /**
     * Builds the single reusable date dialog for both search fields, starting the pickers at
     * today's date. All three pickers are index-based with string labels. Their change listeners
     * keep the day picker's range in step with the chosen year and month, and the buttons write or
     * clear whichever field timeType selects.
     */
    private void initTimeDialog() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_repair_evaluate_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);

        // Seeds the shared fields with today. Here month is zero-based, matching the month picker
        // index directly.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        npYear = (NumberPicker) view.findViewById(R.id.np_repair_evaluate_year);
        // 101 labels from 50 years back to 50 years ahead, so index 50 is the current year and is
        // selected below.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length - 1);
        npYear.setValue(50);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change by scrolling rather than typing.
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npMonth = (NumberPicker) view.findViewById(R.id.np_repair_evaluate_mon);
        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length - 1);
        npMonth.setValue(month);
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npDay = (NumberPicker) view.findViewById(R.id.np_repair_evaluate_day);
        // One label per day of the current month, for example 30 labels for a 30-day month,
        // indexed from 0.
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
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                // A new year only matters through the month length, which differs for February in
                // leap years. The labels are rebuilt from the calendar with its current month.
                c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = c.get(Calendar.YEAR);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
                }
                // Same ordering of labels and maximum as in resetTime, so the labels always cover
                // the picker range.
                if (days.length - 1 > npDay.getMaxValue()) {
                    npDay.setDisplayedValues(days);
                    npDay.setMaxValue(days.length - 1);
                } else {
                    npDay.setMaxValue(days.length - 1);
                    npDay.setDisplayedValues(days);
                }
                npDay.setMinValue(0);
                // Clamps the remembered day. For example, day 29 with February of a non-leap year
                // selects index 27 and sets day to 28.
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
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                // Day 1 is set before the month so the calendar cannot carry an overflowing day
                // into the following month when it computes the maximum.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, newVal);
                // The picker index equals the zero-based Calendar.MONTH value.
                month = c.get(Calendar.MONTH);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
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

        npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                // Picker indexes are zero-based, so index 0 is day 1.
                day = newVal + 1;
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds a year-month-day string from the displayed labels. For example, year
                // index 50, month index 2 and day index 4 give the current year followed by
                // "-03-05". This string is what the search fields later hand to resetTime.
                String date = years[npYear.getValue()] + "-"
                        + months[npMonth.getValue()] + "-"
                        + days[npDay.getValue()];
                if (timeType == 0) {
                    etStarttime.setText(date);
                } else {
                    etEndtime.setText(date);
                }
                timeDialog.dismiss();
            }
        });
        // The negative button clears the field instead of just cancelling, leaving that bound of
        // the filter empty.
        builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {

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

        // Created once and reused. Later shows use the same pickers, so they keep the last
        // selection unless resetTime moves them.
        timeDialog = builder.create();
    }

    /**
     * Builds and shows a one-off date dialog whose buttons write straight into the given field,
     * titled for a start date when type is "start" and for an end date otherwise. It resets the
     * activity's shared calendar and label fields to today, so after it runs those fields describe
     * this dialog's pickers.
     */
    private void timeDialog(String type, EditText et) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_repair_evaluate_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                RepairEvaluateListActivity.this);
        builder.setCancelable(true);
        builder.setView(view);
        if (type.equals("start")) {
            builder.setTitle("选择报修开始时间");
        } else {
            builder.setTitle("选择报修结束时间");
        }

        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The pickers are local and final so the listeners below can reach them, while labels and
        // the day are still kept in the shared fields.
        final NumberPicker np_repair_evaluate_year = (NumberPicker) view
                .findViewById(R.id.np_repair_evaluate_year);
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        np_repair_evaluate_year.setDisplayedValues(years);
        np_repair_evaluate_year.setMinValue(0);
        np_repair_evaluate_year.setMaxValue(years.length - 1);
        np_repair_evaluate_year.setValue(50);
        np_repair_evaluate_year
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_repair_evaluate_mon = (NumberPicker) view
                .findViewById(R.id.np_repair_evaluate_mon);
        np_repair_evaluate_mon.setDisplayedValues(months);
        np_repair_evaluate_mon.setMinValue(0);
        np_repair_evaluate_mon.setMaxValue(months.length - 1);
        np_repair_evaluate_mon.setValue(month);
        np_repair_evaluate_mon
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_repair_evaluate_day = (NumberPicker) view
                .findViewById(R.id.np_repair_evaluate_day);
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = String.valueOf(i + 1);
            }
        }
        np_repair_evaluate_day.setDisplayedValues(days);
        np_repair_evaluate_day.setMinValue(0);
        np_repair_evaluate_day.setMaxValue(days.length - 1);
        np_repair_evaluate_day.setValue(day - 1);
        np_repair_evaluate_day
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        np_repair_evaluate_year
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                        year = c.get(Calendar.YEAR);
                        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                        days = new String[maxDay];
                        for (int i = 0; i < maxDay; i++) {
                            if (i < 9) {
                                days[i] = "0" + (i + 1);
                            } else {
                                days[i] = String.valueOf(i + 1);
                            }
                        }
                        // Same rule as the shared dialog: the displayed labels must never be
                        // shorter than the picker range.
                        if (days.length - 1 > np_repair_evaluate_day
                                .getMaxValue()) {
                            np_repair_evaluate_day.setDisplayedValues(days);
                            np_repair_evaluate_day.setMaxValue(days.length - 1);
                        } else {
                            np_repair_evaluate_day.setMaxValue(days.length - 1);
                            np_repair_evaluate_day.setDisplayedValues(days);
                        }
                        np_repair_evaluate_day.setMinValue(0);
                        if (day > maxDay) {
                            np_repair_evaluate_day.setValue(maxDay - 1);
                            day = maxDay;
                        } else {
                            np_repair_evaluate_day.setValue(day - 1);
                        }
                    }
                });

        np_repair_evaluate_mon
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        // Day 1 is set before the month, as in the shared dialog, so the day count
                        // stays within the chosen month.
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        c.set(Calendar.MONTH, newVal);
                        month = c.get(Calendar.MONTH);
                        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                        days = new String[maxDay];
                        for (int i = 0; i < maxDay; i++) {
                            if (i < 9) {
                                days[i] = "0" + (i + 1);
                            } else {
                                days[i] = String.valueOf(i + 1);
                            }
                        }
                        if (days.length - 1 > np_repair_evaluate_day
                                .getMaxValue()) {
                            np_repair_evaluate_day.setDisplayedValues(days);
                            np_repair_evaluate_day.setMaxValue(days.length - 1);
                        } else {
                            np_repair_evaluate_day.setMaxValue(days.length - 1);
                            np_repair_evaluate_day.setDisplayedValues(days);
                        }
                        np_repair_evaluate_day.setMinValue(0);
                        if (day > maxDay) {
                            np_repair_evaluate_day.setValue(maxDay - 1);
                            day = maxDay;
                        } else {
                            np_repair_evaluate_day.setValue(day - 1);
                        }
                    }
                });

        np_repair_evaluate_day
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        day = newVal + 1;
                    }
                });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the shared label arrays, which the listeners above keep matched to these
                // pickers.
                String date = years[np_repair_evaluate_year.getValue()] + "-"
                        + months[np_repair_evaluate_mon.getValue()] + "-"
                        + days[np_repair_evaluate_day.getValue()];
                et.setText(date);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                et.setText("");
                dialog.dismiss();
            }
        });
        // Each call creates a new dialog that nothing keeps a reference to, so only its buttons or
        // a cancel close it.
        builder.create().show();
    }

    @Override
    public void onRefresh() {
        // Resets to the first page and a new empty list. The old rows stay on screen until the
        // response installs a new adapter over this list.
        page = 1;
        mode = "refresh";
        evaluateList = new ArrayList<Detail>();

        Map<String, Object> map = new HashMap<String, Object>();
        // Sends paging as an offset and limit, the four filters (the date range under the keys
        // beginWaixiuPrice and endWaixiuPrice), the logged-in user's values from LoginMessage and
        // the value from getDate.
        map.put("isPhone", "1");
        map.put("pageStart", (page - 1) * size);
        map.put("pageLimit", size);
        map.put("beginWaixiuPrice", timeBegin);
        map.put("endWaixiuPrice", timeEnd);
        map.put("beginRepairCode", repairCode);
        map.put("zicbh", code);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        // A new getListResponseListener handles the reply asynchronously, and its mode check reads
        // the field as it is when the reply arrives.
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_REPAIR_EVALUATE_LIST, map, new getListResponseListener()));
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request so the offset skips rows already loaded. The first
        // load-more after a refresh asks from offset 5.
        page++;
        mode = "loadmore";

        // Same parameters as onRefresh, so the filters from the last commit apply to every page.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("isPhone", "1");
        map.put("pageStart", (page - 1) * size);
        map.put("pageLimit", size);
        map.put("beginWaixiuPrice", timeBegin);
        map.put("endWaixiuPrice", timeEnd);
        map.put("beginRepairCode", repairCode);
        map.put("zicbh", code);
        map.put("hrpId", LoginMessage.getUserId());
        map.put("hrpPwd", LoginMessage.getUserPwd());
        map.put("hrpUnitId", LoginMessage.getUserUnitId());
        map.put("authDate", getDate());
        map.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(
                AppConfig.NetWork.URI_REPAIR_EVALUATE_LIST, map, new getListResponseListener()));
    }

    /**
     * Adapts the list it is given, which is the same object as evaluateList, so rows appended
     * there appear after notifyDataSetChanged.
     */
    private class EvaluateAdapter extends BaseAdapter {

        private ArrayList<Detail> list;
        private LayoutInflater mInflater;
        /**
         * An adapter field reassigned on every getView call, so it always refers to the row
         * currently being bound.
         */
        private ViewHolder holder = null;

        private EvaluateAdapter(ArrayList<Detail> list) {
            this.list = list;
            mInflater = LayoutInflater.from(RepairEvaluateListActivity.this);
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
            // The position doubles as the id, since records have no stable id here.
            return position;
        }

        /**
         * Caches a row's child views in the row's tag so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            private TextView tvCode;
            private TextView tvUser;
            private TextView tvId;
            private TextView tvName;
            private TextView tvTime;
            private TextView tvDept;
            private LinearLayout llDetail;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its views cached. Otherwise the cached holder comes from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.listitem_repair_evaluate_list, null);
                holder.tvCode = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_evaluate_list_code);
                holder.tvUser = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_evaluate_list_user);
                holder.tvId = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_evaluate_list_id);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_evaluate_list_name);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_evaluate_list_time);
                holder.tvDept = (TextView) convertView
                        .findViewById(R.id.tv_item_repair_evaluate_list_dept);
                holder.llDetail = (LinearLayout) convertView
                        .findViewById(R.id.ll_item_repair_evaluate_list_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Final so the click listener below keeps this row's record.
            final Detail detail = getItem(position);
            holder.tvCode.setText(detail.getZicbh());
            holder.tvUser.setText(detail.getSendUser());
            holder.tvId.setText(detail.getRepair_code());
            holder.tvName.setText(detail.getZicmc());
            holder.tvTime.setText(detail.getRepair_endTime());
            holder.tvDept.setText(detail.getShiybm());

            // Tapping the detail area opens RepairDetailActivity for this record. A tap on the row
            // itself opens the evaluation screen and waits for its result.
            holder.llDetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(RepairEvaluateListActivity.this,
                            RepairDetailActivity.class);
                    intent.putExtra("repairGuid", detail.getRepair_guid());
                    startActivity(intent);
                }
            });

            return convertView;
        }

    }

    /**
     * Handles every list response from both onRefresh and onLoadMore. Which of the two it serves
     * is decided by the shared mode field.
     */
    private class getListResponseListener extends
            BasicResponseListener<JSONObject> {

        @Override
        public void onFinish() {
            super.onFinish();
            // Stops both the refresh and load-more indicators whatever the outcome, since the
            // listener does not track which one started the request.
            mLv.stopRefresh();
            mLv.stopLoadMore();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // The reply must carry success and msg, plus data.root as an array when
                // successful. A missing key throws and ends up in the catch as a failed load.
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    int length = data.getJSONArray("root").length();
                    // The empty state shows only when nothing has been loaded yet. An empty later
                    // page keeps the existing rows and just turns load-more off.
                    if (length <= 0 && evaluateList.size() == 0) {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        // A short page means no more data. With size 5, a page of 3 turns
                        // load-more off, while a full page of 5 leaves it on, and the next call
                        // may return 0 rows.
                        if (length < size) {
                            mLv.setPullLoadEnable(false);
                        } else {
                            mLv.setPullLoadEnable(true);
                        }
                        JSONArray root = data.getJSONArray("root");
                        // Gson maps each element of root to a Detail through a TypeToken, because
                        // a plain class literal cannot carry the element type of the ArrayList.
                        ArrayList<Detail> list = gson.fromJson(
                                String.valueOf(root),
                                new TypeToken<ArrayList<Detail>>() {
                                }.getType());
                        evaluateList.addAll(list);
                        // A refresh installs a new adapter over the newly created list. A
                        // load-more only notifies, because the existing adapter already holds
                        // evaluateList.
                        if (mode.equals("refresh")) {
                            evaluateAdapter = new EvaluateAdapter(evaluateList);
                            mLv.setAdapter(evaluateAdapter);
                        } else {
                            evaluateAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A server-reported failure shows its message and switches to the failed
                    // state, where a tap retries from page 1.
                    Toast.makeText(RepairEvaluateListActivity.this, msg,
                            Toast.LENGTH_SHORT).show();
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                // Any error while reading the reply is shown like a failed load.
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Picks the toast text by error type: timeout, server error or any other failure. All
            // three then show the failed state.
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairEvaluateListActivity.this, "访问超时，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairEvaluateListActivity.this, "服务端异常，请重新访问",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairEvaluateListActivity.this, "访问失败，请重新访问",
                        Toast.LENGTH_SHORT).show();
            }
            mLv.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the evaluation screen started with request code 0 and returning result code 4
        // causes a reload from page 1. Other results leave the list as it is.
        if (requestCode == 0 && resultCode == 4) {
            mLv.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
            onRefresh();
        }
    }

}
