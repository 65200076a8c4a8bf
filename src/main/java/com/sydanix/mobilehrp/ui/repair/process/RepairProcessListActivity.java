/*
 * Shows a paged list of repair requests and lets the user process, transfer or return them,
 * switching between a pending view (isApprove 1) and a handled view (isApprove 10). onRefresh and
 * onLoadMore build the same filter and login parameters. They post them either to a dedicated
 * endpoint, when the org interface type is 2, or to the code-block endpoint with the same map also
 * packed as a JSON string. getListResponseListener appends the parsed Detail rows to processList
 * and rebuilds or notifies ProcessAdapter. The search dialog and the date-picker dialog write the
 * filter fields that the next request reads. A scanned or typed barcode either opens
 * RepairProcessActivity directly or asks the server for matching requests through loadDocList, and
 * any child result with code 4 on request 0 triggers a full refresh.
 */
package com.sydanix.mobilehrp.ui.repair.process;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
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
import com.sydanix.mobilehrp.ui.repair.accept.RepairAcceptTransferActivity;
import com.sydanix.mobilehrp.ui.repair.apply.RepairApplyAddGdzcChooseDeptActivity;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobilehrp.util.StringtoMap;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the XListView listener so that pulling down calls onRefresh and pulling up calls
 * onLoadMore; both share the page, mode and filter fields declared below.
 */
public class RepairProcessListActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Serves as the list's empty view and switches between loading, empty and failed states;
     * tapping it in the failed or empty state reruns onRefresh.
     */
    private LoadingView mLoadingView;
    /**
     * Blocking progress dialog shown only while a return request or a barcode lookup is in flight,
     * not during list loading.
     */
    private LoadingDialog loadingDialog;

    private LinearLayout llDone; //已处理
    private LinearLayout llUndo; //待处理
    private TextView tvDone;
    private TextView tvDoneText;
    private TextView tvUndo;
    private TextView tvUndoText;
    private LinearLayout llHandle; //处理按钮
    private TextView tvScan; //扫码
    private TextView tvInput; //输入
    private TextView tvUnset; //无条码

    /**
     * One-based page number; each request sends pageStart = (page - 1) * size, so page 3 with size
     * 5 asks for rows starting at offset 10.
     */
    private int page; //页码
    /**
     * Also compared with the row count of each response: a page shorter than this disables pull-up
     * loading.
     */
    private int size = 5; //一页显示五项
    /**
     * Holds either "refresh" or "loadmore"; the list response listener reads it to choose between
     * installing a new adapter and notifying the existing one.
     */
    private String mode; //判断是否刷新

    /**
     * Takes the values 1 (pending) or 10 (handled); it is sent with every list request, decides
     * what a row tap opens, and decides which buttons each row shows.
     */
    private int isApprove = 1; //是否处理，默认待处理
    /**
     * The filter fields default to empty strings and are sent on every list request; only the
     * commit and reset buttons and the two tab headers change them.
     */
    private String zicmc = ""; //资产名称
    private String shiydept = ""; //申请部门名称
    private String timeBegin = ""; //申请开始时间
    private String timeEnd = ""; //申请结束时间
    private String repairCode = ""; //维修单号
    private String code = ""; //资产编码条码
    /**
     * Set by a row's scan or input button and passed on to RepairProcessActivity for the "lysdyyy"
     * org; they keep the values of the last row whose button was tapped.
     */
    private String mRepairGuid = ""; //维修信息guid
    private String mDwbh = ""; //维修单位编号

    //list列表
    private XListView mLv;
    /**
     * Replaced by a fresh list on every refresh, so the adapter installed for the previous refresh
     * keeps pointing at the old list until a successful response installs a new adapter.
     */
    private ArrayList<Detail> processList;
    private ProcessAdapter processAdapter;
    private Gson gson = new Gson();
    /**
     * True from a list request's onPreExecute to its onFinish; the tab headers ignore taps while
     * it is set, so two list loads cannot overlap from a tab switch.
     */
    private Boolean isLoading = false;

    /**
     * Filled once in init with the screen metrics; initDocListWindow reads its width, so init must
     * run first.
     */
    private DisplayMetrics dm;

    //查询弹框
    private AlertDialog searchDialog;
    private EditText etStarttime; //开始时间
    private EditText etEndtime; //结束时间
    private EditText etDept; //申请部门

    /**
     * Calendar shared by all three pickers; only its year and month matter, for computing how many
     * days the selected month has.
     */
    private Calendar c;
    private int year;
    private int month;
    private int day;
    /**
     * Length of the currently selected month; it sizes the days array and clamps the day picker.
     */
    private int maxDay;

    private NumberPicker npYear;
    private NumberPicker npMonth;
    private NumberPicker npDay;

    /**
     * Indexes 0 to 11 line up with Calendar.MONTH, so a picker index can be passed straight to
     * Calendar.set.
     */
    private String months[] = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    /**
     * Built in initTimeDialog as 101 consecutive years with the current year at index 50.
     */
    private String[] years;
    /**
     * Rebuilt whenever year or month changes, with two-digit entries such as "01" through "28" for
     * a 28-day month.
     */
    private String[] days;

    private AlertDialog timeDialog;
    /**
     * Tells the date dialog's buttons which search field to write: 0 for the start field, 1 for
     * the end field.
     */
    private int timeType;

    //条码查询弹窗
    private PopupWindow docListWindow;
    private ListView lvDoc;
    private DocListAdapter docListAdapter;
    private ArrayList<Detail> docList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before the content view is set, so it runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_process_list);

        setLeftTitle(R.string.title_activity_repair_process);

        // The header back arrow returns RESULT_OK, the same as the hardware back key in onKeyDown,
        // so the caller can react either way.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // init must run before initDocListWindow because the popup width comes from the metrics
        // init stores in dm; the initial load comes last, once all views exist.
        init();
        initSearch();
        initTimeDialog();
        initDocListWindow();

        // The first load uses the defaults: pending requests with every filter empty.
        onRefresh();
    }

    private void init() {
        // Stores the screen size in pixels; the barcode popup later takes four fifths of this
        // width.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        loadingDialog = new LoadingDialog(this);

        llDone = (LinearLayout) findViewById(R.id.ll_repair_process_done);
        llUndo = (LinearLayout) findViewById(R.id.ll_repair_process_undo);
        tvDone = (TextView) findViewById(R.id.tv_repair_process_list_done);
        tvDoneText = (TextView) findViewById(R.id.tv_repair_process_list_done_text);
        tvUndo = (TextView) findViewById(R.id.tv_repair_process_list_undo);
        tvUndoText = (TextView) findViewById(R.id.tv_repair_process_list_undo_text);

        // The loading view uses the platform's android.R.id.empty id and is registered below as
        // the list's empty view.
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                RepairProcessListActivity.this.onRefresh();
            }
        });
        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                RepairProcessListActivity.this.onRefresh();
            }
        });

        llHandle = (LinearLayout) findViewById(R.id.ll_repair_process_list_handle);
        // For the org number "lysdyyy" the top scan/input/no-barcode bar is hidden; getView shows
        // per-row buttons for that org instead.
        if ("lysdyyy".equals(LoginMessage.getOrgNo())) {
            llHandle.setVisibility(View.GONE);
        } else {
            llHandle.setVisibility(View.VISIBLE);
        }
        tvScan = (TextView) findViewById(R.id.tv_repair_process_list_scan);
        tvInput = (TextView) findViewById(R.id.tv_repair_process_list_input);
        tvUnset = (TextView) findViewById(R.id.tv_repair_process_list_unset);


        mLv = (XListView) findViewById(R.id.lv_repair_process_list);
        // Both pull gestures start enabled; the list response listener turns pull-up off once a
        // short page arrives.
        mLv.setPullRefreshEnable(true);
        mLv.setPullLoadEnable(true);
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //保证有数据存在
                if (processList.size() != 0) {
                    // Tap positions are shifted by one against processList, so the first data row,
                    // at position 1, maps to index 0.
                    final Detail detail = processList.get(position - 1);

                    //当isApprove为10的时候，说明来源已处理列表，点击需要跳转详情页
                    if (isApprove == 10) {
                        //跳转申请单详情
                        Intent intent = new Intent();
                        intent.setClass(RepairProcessListActivity.this, RepairDetailActivity.class);
                        intent.putExtra("repairGuid", detail.getRepair_guid());
                        startActivity(intent);
                    } else {
                        //非特定单位，点击列表进行跳转
                        if (!"lysdyyy".equals(LoginMessage.getOrgNo())) {
                            //跳转申请处理
                            Intent intent = new Intent();
                            intent.setClass(RepairProcessListActivity.this, RepairProcessActivity.class);
                            intent.putExtra("zicbh", detail.getZicbh());
                            intent.putExtra("repairGuid", detail.getRepair_guid());
                            intent.putExtra("dwbh", detail.getDwbh());
                            // Request code 0 is shared by every child screen that can change the
                            // list; onActivityResult refreshes when such a screen returns result
                            // code 4.
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            }
        });

        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转扫码界面
                Intent intent = new Intent();
                intent.setClass(RepairProcessListActivity.this, CaptureActivity.class);
                // Request code 6 marks a scan, and onActivityResult then reads the barcode from
                // the "result" extra.
                startActivityForResult(intent, 6);
            }
        });

        tvInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the top bar the dialog is opened without touching mRepairGuid or mDwbh, so
                // they still hold whatever a row button stored last.
                codeDialog();
            }
        });

        tvUnset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转申请处理
                Intent intent = new Intent();
                intent.setClass(RepairProcessListActivity.this, RepairProcessActivity.class);
                // Empty extras open the processing screen without any asset or repair request
                // selected.
                intent.putExtra("zicbh", "");
                intent.putExtra("repairGuid", "");
                intent.putExtra("dwbh", "");
                startActivityForResult(intent, 0);
            }
        });

        this.setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog that is already showing is dismissed first, so show always starts from
                // a closed dialog.
                if (searchDialog.isShowing()) {
                    searchDialog.dismiss();
                }
                searchDialog.show();
            }
        });

        llDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the handled tab presets both search dates to today's date from
                // DateUtil and writes them into the search fields, so the dialog shows the range
                // that is being sent.
                if (!isLoading) {
                    isApprove = 10;
                    timeBegin = DateUtil.getCurrDate();
                    timeEnd = DateUtil.getCurrDate();
                    etStarttime.setText(timeBegin);
                    etEndtime.setText(timeEnd);
                    //已处理文本变色
                    tvDoneText.setTextColor(getResources().getColor(R.color.main_color));
                    tvDone.setTextColor(getResources().getColor(R.color.main_color));
                    //待处理文本变色
                    tvUndoText.setTextColor(getResources().getColor(R.color.main_text));
                    tvUndo.setTextColor(getResources().getColor(R.color.main_text));
                    //处理按钮消失
                    llHandle.setVisibility(View.GONE);
                    //清空列表
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                    onRefresh();
                }
            }
        });

        llUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading) {
                    // Switching back to pending clears both dates in the fields and in the filter,
                    // but keeps the name, department, code and barcode filters.
                    isApprove = 1;
                    etStarttime.setText("");
                    etEndtime.setText("");
                    timeBegin = "";
                    timeEnd = "";
                    //已处理文本变色
                    tvDoneText.setTextColor(getResources().getColor(R.color.main_text));
                    tvDone.setTextColor(getResources().getColor(R.color.main_text));
                    //待处理文本变色
                    tvUndoText.setTextColor(getResources().getColor(R.color.main_color));
                    tvUndo.setTextColor(getResources().getColor(R.color.main_color));
                    //特定单位处理按钮消失
                    if ("lysdyyy".equals(LoginMessage.getOrgNo())) {
                        llHandle.setVisibility(View.GONE);
                    } else {
                        llHandle.setVisibility(View.VISIBLE);
                    }
                    //清空列表
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                    onRefresh();
                }
            }
        });
    }

    private void initSearch() {
        // etName, etId and etCode stay local finals captured by the button listeners, while the
        // department and date fields are kept in fields because onActivityResult and the date
        // dialog write them.
        View searchView = getLayoutInflater().inflate(R.layout.pop_repair_process_list_search, null);
        searchDialog = new AlertDialog.Builder(this).create();
        searchDialog.setView(searchView);
        final EditText etName = (EditText) searchView.findViewById(R.id.et_pop_repair_process_list_search_name);
        etDept = (EditText) searchView.findViewById(R.id.et_pop_repair_process_list_search_dept);
        etStarttime = (EditText) searchView.findViewById(R.id.et_pop_repair_process_list_search_starttime);
        etEndtime = (EditText) searchView.findViewById(R.id.et_pop_repair_process_list_search_endtime);
        final EditText etId = (EditText) searchView.findViewById(R.id.et_pop_repair_process_list_search_id);
        final EditText etCode = (EditText) searchView.findViewById(R.id.et_pop_repair_process_list_search_code);
        TextView tvReset = (TextView) searchView.findViewById(R.id.tv_pop_repair_process_list_search_reset);
        TextView tvCommit = (TextView) searchView.findViewById(R.id.tv_pop_repair_process_list_search_commit);

        etStarttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = String.valueOf(etStarttime.getText());
                // A date already in the field moves the pickers to it before opening; an empty
                // field leaves the pickers where they were last.
                if (!"".equals(time)) {
                    //更改时间选择器
                    resetTime(time);
                }

                // Set before showing so that the dialog's confirm and clear buttons know they
                // belong to the start field.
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
                    //更改时间选择器
                    resetTime(time);
                }

                timeType = 1;
                if (timeDialog.isShowing()) {
                    timeDialog.dismiss();
                }
                timeDialog.show();
            }
        });

        etDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转申请部门
                Intent intent = new Intent();
                intent.setClass(RepairProcessListActivity.this, RepairApplyAddGdzcChooseDeptActivity.class);
                // The department chooser reuses request code 0; it answers with result code 1 and
                // the department name in the "result" extra.
                startActivityForResult(intent, 0);
            }
        });

        //重置
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the six fields and four filters, then clicks the pending tab, which
                // also clears the dates, sets isApprove to 1 and reloads; while a list load is
                // running that click does nothing, so the cleared filters apply only from the next
                // refresh.
                searchDialog.dismiss();
                etName.setText("");
                etDept.setText("");
                etStarttime.setText("");
                etEndtime.setText("");
                etId.setText("");
                etCode.setText("");
                zicmc = "";
                shiydept = "";
                repairCode = "";
                code = "";
                //待处理赋值
                llUndo.performClick();
            }
        });

        //确认
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit copies all six fields into the filter fields at once, which is the only
                // way typed text in the dialog reaches a request.
                searchDialog.dismiss();
                //获取筛选条件
                zicmc = String.valueOf(etName.getText());
                shiydept = String.valueOf(etDept.getText());
                timeBegin = String.valueOf(etStarttime.getText());
                timeEnd = String.valueOf(etEndtime.getText());
                repairCode = String.valueOf(etId.getText());
                code = String.valueOf(etCode.getText());

                //刷新列表
                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                onRefresh();
            }
        });

    }

    private void resetTime(String time) {
        // Year, month and day are parsed from the field text by DateUtil; the steps below treat
        // the month as 1-based, hence the month - 1 for Calendar and for the picker index.
        year = DateUtil.getYearByTime(time);
        month = DateUtil.getMonthByTime(time);
        day = DateUtil.getDayByTime(time);

        // The day is set to 1 before the year and month so the lenient Calendar cannot roll over:
        // an earlier day of 31 combined with a 30-day month would otherwise move the date into the
        // next month and give the wrong length.
        c.set(Calendar.DATE, 1);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        maxDay = c.getActualMaximum(Calendar.DATE);
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = String.valueOf(i + 1);
            }
        }

        // Converts a year into a picker index around the current year at 50; a year two before the
        // current one gives index 48.
        npYear.setValue(year - Integer.valueOf(DateUtil.getCurrYear()) + 50);
        npMonth.setValue(month - 1);

        // NumberPicker rejects displayed values shorter than its range, so when the month grows
        // the longer array is set before the maximum is raised, and when it shrinks the maximum is
        // lowered before the shorter array is set.
        if (days.length - 1 > npDay.getMaxValue()) {
            npDay.setDisplayedValues(days);
            npDay.setMaxValue(days.length - 1);
        } else {
            npDay.setMaxValue(days.length - 1);
            npDay.setDisplayedValues(days);
        }
        npDay.setMinValue(0);
        // Clamps the day to the month's length, so day 31 moved into a 30-day month selects index
        // 29 and stores day 30.
        if (day > maxDay) {
            npDay.setValue(maxDay - 1);
            day = maxDay;
        } else {
            npDay.setValue(day - 1);
        }
    }

    private void initTimeDialog() {
        View timeDiaView = LayoutInflater.from(this).inflate(R.layout.dialog_repair_process_time, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(timeDiaView);

        // Starts from today; Calendar.MONTH is 0-based, which matches the month picker's index
        // directly.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DATE);

        maxDay = c.getActualMaximum(Calendar.DATE);

        npYear = (NumberPicker) timeDiaView.findViewById(R.id.np_repair_process_year);
        // Offers 50 years on each side of the current year; index 50 is the current year and is
        // selected below.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length - 1);
        npYear.setValue(50);
        // Blocking descendant focus keeps the picker's inner edit field from taking focus, so
        // values change only by scrolling and always stay within the displayed arrays.
        npYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npMonth = (NumberPicker) timeDiaView.findViewById(R.id.np_repair_process_mon);
        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length - 1);
        npMonth.setValue(month);
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npDay = (NumberPicker) timeDiaView.findViewById(R.id.np_repair_process_day);
        // The day list is sized for the current month, so a 30-day month gives "01" through "30"
        // and index day - 1 selects today.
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
                // Only the year changes here, but the length of the month can still change, as
                // with February in a leap year, so the day list is rebuilt the same way as in
                // resetTime.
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
                // The day is reset to 1 before the month so the lenient Calendar does not carry a
                // late day into the following month before the length is read.
                c.set(Calendar.DATE, 1);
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
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Picker indexes are 0-based while the day list starts at "01", so index 4 stores
                // day 5.
                day = newVal + 1;
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The date is built from the displayed strings, not from the fields, so year index
                // 50, month index 2 and day index 4 give the current year followed by "-03-05".
                String time = years[npYear.getValue()] + "-" + months[npMonth.getValue()] + "-" + days[npDay.getValue()];


                // Only the search field changes here; the filter itself picks up the new date when
                // the search dialog's commit button runs.
                if (timeType == 0) {
                    etStarttime.setText(time);
                } else {
                    etEndtime.setText(time);
                }
                timeDialog.dismiss();
            }
        });

        // The clear button empties only the field selected by timeType and leaves the other date
        // untouched.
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

        // The dialog is created only after both buttons are set, and it is reused for the start
        // and the end field.
        timeDialog = builder.create();
    }

    private void initDocListWindow() {
        View view = getLayoutInflater().inflate(R.layout.pop_assets_report_doc_list, null);

        // This list instance is shared with the adapter and is cleared and refilled in place by
        // the barcode lookup, so it must never be replaced.
        docList = new ArrayList<Detail>();
        lvDoc = (ListView) view.findViewById(R.id.lv_assets_report_doc_list);
        docListAdapter = new DocListAdapter(docList);
        lvDoc.setAdapter(docListAdapter);
        lvDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                docListWindow.dismiss();

                // Uses position directly because this plain ListView has no header row offset.
                Detail detail = docList.get(position);
                String zicbh = detail.getZicbh();
                String repairGuid = detail.getRepair_guid();
                String dwbh = detail.getDwbh();

                //跳转申请处理
                Intent intent = new Intent();
                intent.setClass(RepairProcessListActivity.this, RepairProcessActivity.class);
                intent.putExtra("zicbh", zicbh);
                intent.putExtra("repairGuid", repairGuid);
                intent.putExtra("dwbh", dwbh);
                startActivityForResult(intent, 0);
            }
        });

        // The popup is four fifths of the screen width, for example 864 pixels on a
        // 1080-pixel-wide screen.
        int width = dm.widthPixels * 4 / 5;
        docListWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets the focusable popup close on outside touches and the back
        // key.
        docListWindow.setBackgroundDrawable(new BitmapDrawable());
        docListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity, undoing the 0.5 dimming applied when the popup was
                // shown.
                backgroundAlpha(1);
            }
        });
    }


    private void codeDialog() {
        // A new edit box and dialog are built on each call, so the input always starts empty.
        final EditText editText = new EditText(this);
        editText.setText("");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("请输入条码内容");
        dialog.setView(editText);
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The local code shadows the code filter field, so typing a barcode here never
                // changes the list filter.
                String code = String.valueOf(editText.getText());
                // An empty entry only shows a toast and starts nothing.
                if ("".equals(code)) {
                    ToastUtil.toast(RepairProcessListActivity.this, "请输入条码内容！");
                } else {
                    dialog.dismiss();
                    // For "lysdyyy" the typed code goes straight to the processing screen with the
                    // guid and dwbh stored by the last row button; every other org first looks up
                    // matching requests through loadDocList.
                    if ("lysdyyy".equals(LoginMessage.getOrgNo())) {
                        //跳转申请处理
                        Intent intent = new Intent();
                        intent.setClass(RepairProcessListActivity.this, RepairProcessActivity.class);
                        intent.putExtra("zicbh", code);
                        intent.putExtra("repairGuid", mRepairGuid);
                        intent.putExtra("dwbh", mDwbh);
                        startActivityForResult(intent, 0);
                    } else {
                        loadDocList(code);
                    }
                }
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 4 from any child started with request code 0 closes the barcode popup if
        // open and reloads the list from page 1 with the current filters.
        if (requestCode == 0 && resultCode == 4) {
            if (docListWindow.isShowing()) {
                docListWindow.dismiss();
            }
            //清空列表
            mLv.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
            onRefresh();
        } else if (requestCode == 6 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            //获取扫码结果
            String result = data.getStringExtra("result");

            // A scan containing ":" is split by StringtoMap into keys and values, and the code is
            // taken from the "资产编号" entry, else from "设备编号" when "资产名称" is present, else from key
            // "6"; if the chosen key is absent, String.valueOf turns the null into the text
            // "null", which is then used as the code.
            if (result.contains(":")) {
                Map<String, String> sMap = StringtoMap.splitStringtoMap(result);
                if (result.contains("资产名称")) {
                    if (result.contains("资产编号")) {
                        result = String.valueOf(sMap.get("资产编号"));
                    } else {
                        result = String.valueOf(sMap.get("设备编号"));
                    }
                } else {
                    result = String.valueOf(sMap.get("6"));
                }
            }

            // The scan result is routed in the same way as a typed code in codeDialog.
            if ("lysdyyy".equals(LoginMessage.getOrgNo())) {
                //跳转申请处理
                Intent intent = new Intent();
                intent.setClass(RepairProcessListActivity.this, RepairProcessActivity.class);
                intent.putExtra("zicbh", result);
                intent.putExtra("repairGuid", mRepairGuid);
                intent.putExtra("dwbh", mDwbh);
                startActivityForResult(intent, 0);
            } else {
                loadDocList(result);
            }
        } else if (requestCode == 0 && resultCode == 1) {
            //选择部门回传
            String dept = data.getStringExtra("result");
            etDept.setText(dept);
        }
    }

    private void loadDocList(String zicbh) {
        //接口区分接口类型
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("userGuid", LoginMessage.getUserGuid());

            params.put("zicbh", zicbh);
            params.put("isApprove", 1);

            JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_REPAIR_PROCESS_SCAN_LIST, params,
                    new getScanListResponseListener(zicbh));
            Netroid.addRequest(jsonRequest);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("userGuid", LoginMessage.getUserGuid());

            params.put("zicbh", zicbh);
            params.put("isApprove", 1);

            params.put("context", "ygt");
            params.put("codeBlockName", "repair_getByZicbh");

            // The JSON string is built from the map before "params" is added, so it carries every
            // other entry but not itself.
            JSONObject json = new JSONObject(params);
            String jsonString = json.toString();
            params.put("params", jsonString);

            //使用代码块的请求接口
            JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_CODE_BLOCK, params,
                    new getScanListResponseListener(zicbh));
            Netroid.addRequest(jsonRequest);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1 and discards the accumulated rows; pageStart works
        // out to 0.
        page = 1;
        mode = "refresh";
        //空值处理
        processList = new ArrayList<Detail>();
        //接口区分接口类型
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("isApprove", isApprove);
            // Only the handled view adds isApproveNumber set to 1.
            if (isApprove == 10) {
                params.put("isApproveNumber", 1);
            }
            params.put("pageStart", (page - 1) * size);
            params.put("pageLimit", size);
            // The filters go out under the keys zicmcId2, deptId2 and beginRepairCode, and the two
            // dates under beginWaixiuPrice and endWaixiuPrice; empty strings are sent as they are.
            params.put("zicmcId2", zicmc);
            params.put("deptId2", shiydept);
            params.put("beginWaixiuPrice", timeBegin);
            params.put("endWaixiuPrice", timeEnd);
            params.put("beginRepairCode", repairCode);
            params.put("zicbh", code);

            // Each request repeats the user's login fields together with the date from getDate.
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_REPAIR_ACCEPT_LIST, params,
                    new getListResponseListener());
            // For interface type 2 both views use URI_REPAIR_ACCEPT_LIST, and isApprove alone
            // selects the view.
            Netroid.addRequest(jsonRequest);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("isApprove", isApprove);
            if (isApprove == 10) {
                params.put("isApproveNumber", 1);
            }
            params.put("pageStart", (page - 1) * size);
            params.put("pageLimit", size);
            params.put("zicmcId2", zicmc);
            params.put("deptId2", shiydept);
            params.put("beginWaixiuPrice", timeBegin);
            params.put("endWaixiuPrice", timeEnd);
            params.put("beginRepairCode", repairCode);
            params.put("zicbh", code);

            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            params.put("context", "ygt");
            // The code-block request names the repair_approveList block and sends the same map
            // both as form fields and inside the "params" JSON string.
            params.put("codeBlockName", "repair_approveList");

            JSONObject json = new JSONObject(params);
            String jsonString = json.toString();
            params.put("params", jsonString);

            //使用代码块的请求接口
            JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_CODE_BLOCK, params,
                    new getListResponseListener());
            Netroid.addRequest(jsonRequest);
        }
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request is built, so the second page asks for
        // pageStart 5 with size 5; processList is not reset, and rows are appended.
        page += 1;
        // The parameters below match onRefresh exactly except for the page, so a change to one
        // method needs the same change in the other.
        mode = "loadmore";

        //接口区分接口类型
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("isApprove", isApprove);
            if (isApprove == 10) {
                params.put("isApproveNumber", 1);
            }
            params.put("pageStart", (page - 1) * size);
            params.put("pageLimit", size);
            params.put("zicmcId2", zicmc);
            params.put("deptId2", shiydept);
            params.put("beginWaixiuPrice", timeBegin);
            params.put("endWaixiuPrice", timeEnd);
            params.put("beginRepairCode", repairCode);
            params.put("zicbh", code);

            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_REPAIR_ACCEPT_LIST, params,
                    new getListResponseListener());
            Netroid.addRequest(jsonRequest);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("isApprove", isApprove);
            if (isApprove == 10) {
                params.put("isApproveNumber", 1);
            }
            params.put("pageStart", (page - 1) * size);
            params.put("pageLimit", size);
            params.put("zicmcId2", zicmc);
            params.put("deptId2", shiydept);
            params.put("beginWaixiuPrice", timeBegin);
            params.put("endWaixiuPrice", timeEnd);
            params.put("beginRepairCode", repairCode);
            params.put("zicbh", code);

            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            params.put("context", "ygt");
            params.put("codeBlockName", "repair_approveList");

            JSONObject json = new JSONObject(params);
            String jsonString = json.toString();
            params.put("params", jsonString);

            //使用代码块的请求接口
            JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_CODE_BLOCK, params,
                    new getListResponseListener());
            Netroid.addRequest(jsonRequest);
        }
    }

    //列表请求数据
    private class getListResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Set here and cleared in onFinish so that the tab headers ignore taps while this
            // request runs.
            isLoading = true;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Both pull indicators are stopped whatever the mode, because the same listener serves
            // refresh and load-more.
            mLv.stopRefresh();
            mLv.stopLoadMore();
            isLoading = false;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The "msg" key is read before success is checked, so a response without it throws
                // a JSONException and ends in the catch block's failed state.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");

                    //获取当前页条数
                    int nums = data.getJSONArray("root").length();

                    int noapproveCount = 0;
                    // Both counters default to 0 when the server leaves them out, and they are
                    // written onto the two tab headers on every success.
                    if (data.has("noapproveCount")) {
                        noapproveCount = data.getInt("noapproveCount");
                    }
                    int approveCount = 0;
                    if (data.has("approveCount")) {
                        approveCount = data.getInt("approveCount");
                    }

                    tvDone.setText(String.valueOf(approveCount));
                    tvUndo.setText(String.valueOf(noapproveCount));

                    // The empty state is shown only when nothing has been loaded at all, so an
                    // empty later page keeps the rows already shown and only turns pull-up off.
                    if (nums <= 0 && processList.size() == 0) {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        //此页条数小于每页条数，禁止上拉加载
                        if (nums < size) {
                            mLv.setPullLoadEnable(false);
                        } else {
                            mLv.setPullLoadEnable(true);
                        }

                        JSONArray listArray = data.getJSONArray("root");
                        Type type = new TypeToken<ArrayList<Detail>>() {
                        }.getType();
                        // Gson needs the TypeToken to keep the generic element type, so the JSON
                        // array is parsed into Detail objects rather than maps.
                        ArrayList<Detail> list = gson.fromJson(String.valueOf(listArray), type);
                        processList.addAll(list);
                        // A refresh needs a new adapter because onRefresh replaced processList;
                        // load-more appended to the list the current adapter already holds, so
                        // notifying it is enough.
                        if (mode.equals("refresh")) {
                            processAdapter = new ProcessAdapter(processList);
                            mLv.setAdapter(processAdapter);
                        } else {
                            processAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A server-side failure shows its message and switches to the failed state,
                    // which reloads on tap.
                    Toast.makeText(RepairProcessListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                // Any parsing error, such as a missing "data" or "root" key, leaves the list
                // hidden in the failed state.
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // The toast depends on the Netroid error type: timeout, server error, or anything
            // else.
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairProcessListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairProcessListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(RepairProcessListActivity.this, "访问失败，请重新访问",
                        Toast.LENGTH_SHORT).show();
            }

            // Every network error hides the list and shows the failed state, even during load-more
            // when rows were already shown.
            mLv.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    //退回
    private class backResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up from the start of the return request until onFinish.
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");

                    // The outer success flag reports that the call went through; the inner flag
                    // and message report whether the return itself was accepted.
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    if (flag) {
                        ToastUtil.toast(RepairProcessListActivity.this, "退回成功");
                        //刷新列表
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                        // After a successful return the list reloads from page 1 so that the
                        // returned row leaves the handled view.
                        onRefresh();
                    } else {
                        ToastUtil.toast(RepairProcessListActivity.this, message);
                    }
                } else {
                    Toast.makeText(RepairProcessListActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A malformed response is only logged; the list is left as it was.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairProcessListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairProcessListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(RepairProcessListActivity.this, "访问失败，请重新访问",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    //维修单搜索
    private class getScanListResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * The code that was searched for, kept for the fallback that opens the processing screen
         * without a matched request.
         */
        private String mZicbh;

        private getScanListResponseListener(String zicbh) {
            mZicbh = zicbh;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");

                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    if (flag) {
                        // The shared list is cleared and refilled in place because the popup's
                        // adapter holds this same instance.
                        docList.clear();

                        JSONObject listObject = data.getJSONObject("map");
                        // Matches are read from data.map.listRepair1; a missing key throws and the
                        // lookup ends silently in the catch block.
                        JSONArray listArray = listObject.getJSONArray("listRepair1");
                        Type type = new TypeToken<ArrayList<Detail>>() {
                        }.getType();
                        ArrayList<Detail> list = gson.fromJson(String.valueOf(listArray), type);
                        docList.addAll(list);

                        docListAdapter.notifyDataSetChanged();
                        // Sets the popup list's height through ListviewUtility after the new rows
                        // are in place.
                        ListviewUtility.setListViewHeight(lvDoc, 5);
                        // Exactly one match skips the popup and opens the processing screen for
                        // it; zero or several matches show the popup instead.
                        if (docList.size() == 1) {
                            Detail detail = docList.get(0);
                            String zicbh = detail.getZicbh();
                            String repairGuid = detail.getRepair_guid();
                            String dwbh = detail.getDwbh();

                            //跳转申请处理
                            Intent intent = new Intent();
                            intent.setClass(RepairProcessListActivity.this, RepairProcessActivity.class);
                            intent.putExtra("zicbh", zicbh);
                            intent.putExtra("repairGuid", repairGuid);
                            intent.putExtra("dwbh", dwbh);
                            startActivityForResult(intent, 0);
                        } else {
                            //查询条码可能对应多个申请
                            if (docListWindow.isShowing()) {
                                docListWindow.dismiss();
                            }
                            // The popup is centred on the root layout and the window behind it is
                            // dimmed to half opacity until onDismiss restores it.
                            docListWindow.showAtLocation((View) findViewById(R.id.ll_repair_process_list),
                                    Gravity.CENTER, 0, 0);
                            backgroundAlpha(0.5f);
                        }
                    } else {
                        // When the server rejects the code, the org numbers "fjslyy", "fjslyyny"
                        // and "11" still open the processing screen with the scanned code and an
                        // empty guid and dwbh; every other org only sees the server's message.
                        if ("fjslyy".equals(LoginMessage.getOrgNo())
                                || "fjslyyny".equals(LoginMessage.getOrgNo())
                                || "11".equals(LoginMessage.getOrgNo())) {
                            //跳转申请处理
                            Intent intent = new Intent();
                            intent.setClass(RepairProcessListActivity.this, RepairProcessActivity.class);
                            intent.putExtra("zicbh", mZicbh);
                            intent.putExtra("repairGuid", "");
                            intent.putExtra("dwbh", "");
                            startActivityForResult(intent, 0);
                        } else {
                            ToastUtil.toast(RepairProcessListActivity.this, message);
                        }
                    }
                } else {
                    Toast.makeText(RepairProcessListActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairProcessListActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairProcessListActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(RepairProcessListActivity.this, "访问失败，请重新访问",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Renders processList rows; the holder field is overwritten on each getView call and only
     * serves that call.
     */
    private class ProcessAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Detail> list;
        private ViewHolder holder = null;

        private ProcessAdapter(ArrayList<Detail> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(RepairProcessListActivity.this);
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
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                holder = new ViewHolder();

                view = mInflater.inflate(R.layout.listitem_repair_process_list, null);
                holder.tvCode = (TextView) view.findViewById(R.id.tv_item_repair_process_list_code);
                holder.tvUser = (TextView) view.findViewById(R.id.tv_item_repair_process_list_user);
                holder.tvId = (TextView) view.findViewById(R.id.tv_item_repair_process_list_id);
                holder.tvName = (TextView) view.findViewById(R.id.tv_item_repair_process_list_name);
                holder.tvTime = (TextView) view.findViewById(R.id.tv_item_repair_process_list_time);
                holder.tvDept = (TextView) view.findViewById(R.id.tv_item_repair_process_list_dept);
                holder.tvScan = (TextView) view.findViewById(R.id.tv_item_repair_process_list_scan);
                holder.tvInput = (TextView) view.findViewById(R.id.tv_item_repair_process_list_input);
                holder.tvNon = (TextView) view.findViewById(R.id.tv_item_repair_process_list_non);
                holder.tvMove = (TextView) view.findViewById(R.id.tv_item_repair_process_list_move);
                holder.tvHours = (TextView) view.findViewById(R.id.tv_item_repair_process_list_hours);
                holder.tvRepairHours = (TextView) view.findViewById(R.id.tv_item_repair_process_list_repair_hours);
                holder.tvEmergency = (TextView) view.findViewById(R.id.tv_item_repair_process_list_emergency);
                holder.tvBack = (TextView) view.findViewById(R.id.tv_item_repair_process_list_back);

                holder.llHandle = (LinearLayout) view.findViewById(R.id.ll_item_repair_process_list_handle);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Detail detail = getItem(position);

            //加急
            String emergency = detail.getRepair_emergency() == null ? "" : "【" + detail.getRepair_emergency() + "】";

            // This local isApprove is the row's own status string and shadows the activity field;
            // the view check further down names the field through the outer class.
            String isApprove = detail.getIs_approve(); //处理状态
            String isRemind = detail.getIs_remind(); //是否催办了

            holder.tvCode.setText(detail.getZicbh());
            holder.tvUser.setText(detail.getSendUser());
            holder.tvId.setText(detail.getRepair_code());
            holder.tvName.setText(detail.getZicmc());
            holder.tvDept.setText(detail.getDept_id_name());
            // Null durations are shown as "0小时".
            holder.tvHours.setText(detail.getNoapprove_diffTime() == null ? "0小时" : detail.getNoapprove_diffTime() + "小时");
            holder.tvRepairHours.setText(detail.getRepair_diffTime() == null ? "0小时" : detail.getRepair_diffTime() + "小时");
            holder.tvEmergency.setText(emergency);

            // Only the exact text "【一般】" gets the main colour; every other level, including an
            // empty one, is shown in red.
            if ("【一般】".equals(emergency)) {
                //一般
                holder.tvEmergency.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                //其他加急程度
                holder.tvEmergency.setTextColor(getResources().getColor(R.color.money_red));
            }

            holder.tvScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's guid and dwbh are stored before scanning because the scan result
                    // arrives later in onActivityResult, which passes them on for the "lysdyyy"
                    // org.
                    mRepairGuid = detail.getRepair_guid();
                    mDwbh = detail.getDwbh();

                    Intent intent = new Intent();
                    intent.setClass(RepairProcessListActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 6);
                }
            });

            holder.tvInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored for the same reason as for scanning; codeDialog reads them when the
                    // entered code is confirmed.
                    mRepairGuid = detail.getRepair_guid();
                    mDwbh = detail.getDwbh();

                    codeDialog();
                }
            });

            holder.tvNon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转申请处理
                    Intent intent = new Intent();
                    intent.setClass(RepairProcessListActivity.this, RepairProcessActivity.class);
                    intent.putExtra("zicbh", detail.getZicbh());
                    intent.putExtra("repairGuid", detail.getRepair_guid());
                    intent.putExtra("dwbh", detail.getDwbh());
                    startActivityForResult(intent, 0);
                }
            });

            holder.tvMove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //现场流转
                    Intent intent = new Intent();
                    // The transfer screen receives the row's guid, code, name and start time with
                    // mode 1, and request code 0 lets a result of 4 refresh the list.
                    intent.setClass(RepairProcessListActivity.this, RepairAcceptTransferActivity.class);
                    intent.putExtra("repairGuid", detail.getRepair_guid());
                    intent.putExtra("repairCode", detail.getRepair_code());
                    intent.putExtra("zicmc", detail.getZicmc());
                    intent.putExtra("startTime", detail.getStartTime());
                    intent.putExtra("mode", 1);
                    startActivityForResult(intent, 0);
                }
            });

            holder.tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //接口区分接口类型
                    if (LoginMessage.getOrgInterfaceType() == 2) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("isApprove", 1);
                        params.put("repairGuid", detail.getRepair_guid());
                        params.put("hrpId", LoginMessage.getUserId());
                        params.put("hrpPwd", LoginMessage.getUserPwd());
                        params.put("hrpUnitId", LoginMessage.getUserUnitId());
                        params.put("authDate", getDate());
                        params.put("orgNo", LoginMessage.getOrgNo());

                        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(
                                AppConfig.NetWork.URI_REPAIR_PROCESS_BACK, params,
                                new backResponseListener());
                        Netroid.addRequest(jsonRequest);
                    } else {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("isApprove", 1);
                        params.put("repairGuid", detail.getRepair_guid());
                        params.put("hrpId", LoginMessage.getUserId());
                        params.put("hrpPwd", LoginMessage.getUserPwd());
                        params.put("hrpUnitId", LoginMessage.getUserUnitId());
                        params.put("authDate", getDate());
                        params.put("orgNo", LoginMessage.getOrgNo());
                        params.put("context", "ygt");
                        params.put("codeBlockName", "repair_back_apporach_save");

                        JSONObject json = new JSONObject(params);
                        String jsonString = json.toString();
                        params.put("params", jsonString);

                        //使用代码块的请求接口
                        JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(
                                AppConfig.NetWork.URI_CODE_BLOCK, params,
                                new backResponseListener());
                        Netroid.addRequest(jsonRequest);
                    }
                }
            });

            // The outer field is checked here because the local isApprove shadows it.
            if (RepairProcessListActivity.this.isApprove == 1) {
                holder.tvTime.setText(detail.getApprove_time());
                // In the pending view, rows show the approve time, the per-row handle bar appears
                // only for "lysdyyy", and only the transfer button is shown.
                if ("lysdyyy".equals(LoginMessage.getOrgNo())) {
                    holder.llHandle.setVisibility(View.VISIBLE);
                } else {
                    holder.llHandle.setVisibility(View.GONE);
                }
                //待处理可现场流转
                holder.tvMove.setVisibility(View.VISIBLE);
                holder.tvBack.setVisibility(View.GONE);
            } else {
                holder.tvTime.setText(detail.getRepair_endTime());
                // In the handled view, rows show the end time, and only a row whose status is "10"
                // and whose is_remind is neither "1" nor "2" offers the return button.
                if ("10".equals(isApprove)) {
                    //已处理可退回
                    if ("1".equals(isRemind) || "2".equals(isRemind)) {
                        //不能退回
                        holder.llHandle.setVisibility(View.GONE);
                        //已处理不可现场流转
                        holder.tvMove.setVisibility(View.GONE);
                        holder.tvBack.setVisibility(View.GONE);
                    } else {
                        //可以退回
                        holder.llHandle.setVisibility(View.GONE);
                        //已处理不可现场流转
                        holder.tvMove.setVisibility(View.GONE);
                        holder.tvBack.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.llHandle.setVisibility(View.GONE);
                    //已处理不可现场流转
                    holder.tvMove.setVisibility(View.GONE);
                    holder.tvBack.setVisibility(View.GONE);
                }
            }

            return view;
        }

        class ViewHolder {
            private TextView tvCode;  //资产编码
            private TextView tvUser;  //上报人
            private TextView tvId;    //维修申请编码
            private TextView tvName;  //资产名称
            private TextView tvTime;  //时间
            private TextView tvDept;  //申请部门
            private TextView tvHours; //维修等待时长

            private LinearLayout llHandle;
            private TextView tvScan; //扫码
            private TextView tvInput; //输入
            private TextView tvNon; //非条码
            private TextView tvBack; //退回
            private TextView tvMove; //现场流转
            private TextView tvRepairHours; //维修时长
            private TextView tvEmergency; //加急程度
        }
    }

    /**
     * Renders the barcode lookup matches with the fault description and start time of each; it
     * reads the shared docList.
     */
    private class DocListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Detail> list;
        private ViewHolder holder = null;

        private DocListAdapter(ArrayList<Detail> list) {
            this.list = list;
            this.mInflater = LayoutInflater.from(RepairProcessListActivity.this);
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
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                holder = new ViewHolder();

                view = mInflater.inflate(R.layout.listitem_assets_doc_list, null);
                holder.tvBehave = (TextView) view.findViewById(R.id.tv_item_assets_doc_list_behave);
                holder.tvTime = (TextView) view.findViewById(R.id.tv_item_assets_doc_list_time);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Detail detail = getItem(position);

            holder.tvBehave.setText(detail.getGuzhangxx());
            holder.tvTime.setText(detail.getStartTime());

            return view;
        }

        class ViewHolder {
            private TextView tvBehave;
            private TextView tvTime;
        }
    }

    /**
     * Sets the alpha of the whole activity window, from 0 transparent to 1 opaque; 0.5 dims it
     * while the popup is up and 1 restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, is consumed; it returns RESULT_OK like
        // the header back arrow, and held-key repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            setResult(RESULT_OK);
            RepairProcessListActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
