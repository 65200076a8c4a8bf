/*
 * Shows per-department salary totals for a month range of the current year as a paged,
 * pull-to-refresh list, with grand totals above it and a drill-down to per-person salaries when a
 * row is tapped. A month dialog writes the start or end month into the shared startTime and
 * endTime fields, and a keyword dialog sets keyWord; the search bar and the keyword dialog both
 * lead to onRefresh. onRefresh and onLoadMore post the same parameters to the department-salary
 * endpoint and differ only in page and mode. getListResponseListener parses the reply into
 * deptList, which DeptAdapter holds by reference. Loading, empty and failure states are shown on a
 * LoadingView that takes the list's place, and tapping it retries from page one.
 */
package com.sydanix.mobileoffice.ui.office.salary;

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
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.corelib.widget.xlistview.XListView;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.MoneyUtil;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.CollectSalaryItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing IXListViewListener makes the list's pull-down gesture call onRefresh and its
 * pull-up gesture call onLoadMore.
 */
public class DeptSalaryActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private LoadingView mLoadingView;
    private XListView mLv;
    private LinearLayout llSearch;
    private EditText etStarttime;
    private EditText etEndtime;
    /**
     * Replaced by a new list on every refresh. Response listeners compare their captured list
     * against this field by identity to tell whether they are stale.
     */
    private ArrayList<CollectSalaryItem> deptList;
    private DeptAdapter deptAdapter;
    private LoadingDialog loadingDialog;
    private TextView tvTotalPay;
    private TextView tvTotalDeduct;
    private TextView tvFinalPay;
    /**
     * 1-based page number. onRefresh resets it to 1 and onLoadMore increments it before sending.
     */
    private int page;
    /**
     * Either "refresh" or "loadmore". The response reads it to decide between binding a new
     * adapter and only notifying the existing one.
     */
    private String mode;
    /**
     * Labels shown by the month picker. Index 0..11 lines up with Calendar.MONTH, so picker value
     * 2 displays "03".
     */
    private String[] months = {"01", "02", "03", "04", "05", "06",
            "07", "08", "09", "10", "11", "12"};
    private AlertDialog timeDialog;
    /**
     * 0 means the dialog is editing the start field and 1 means the end field. The dialog's
     * confirm button reads it.
     */
    private int timeType;
    /**
     * Calendar behind the month picker. It is created in initTimeDialog, so resetTime and the
     * picker listener rely on that having run.
     */
    private Calendar c;
    /**
     * Set once from the current date in initTimeDialog and sent with every request. It stays 0
     * until then.
     */
    private int year;
    /**
     * 0-based month that the picker last moved to. The confirm button adds one to get startTime or
     * endTime.
     */
    private int month;
    private NumberPicker npMonth;
    /**
     * Page size sent as pageSize. A reply with fewer rows than this marks the last page.
     */
    private int size = 10;
    private String timeBegin = "";
    private String timeEnd = "";
    private String keyWord = "";
    private Gson gson = new Gson();
    /**
     * 1-based month with no leading zero, for example "3" for March. This, not the field text, is
     * what the request sends.
     */
    private String startTime = "";
    private String endTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_salary);
        setLeftTitle("科室汇总");
        // init binds the fields that initDate writes to. initTimeDialog sets year, which onRefresh
        // sends, so the first request carries the real year only because it runs after
        // initTimeDialog.
        init();
        initDate();
        initTimeDialog();
        onRefresh();
    }

    private void init() {

        loadingDialog = new LoadingDialog(this);
        // The list shows this view whenever its adapter is empty. Both retry taps restart from
        // page one.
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
        etStarttime = (EditText) findViewById(R.id.et_dept_salary_starttime);
        etEndtime = (EditText) findViewById(R.id.et_dept_salary_endtime);
        llSearch = (LinearLayout) findViewById(R.id.ll_dept_salary_search);
        tvTotalPay = (TextView) findViewById(R.id.tv_dept_salary_total_pay);
        tvTotalDeduct = (TextView) findViewById(R.id.tv_dept_salary_total_decuct);
        tvFinalPay = (TextView) findViewById(R.id.tv_dept_salary_final_pay);
        mLv = (XListView) findViewById(R.id.lv_dept_salary);
        mLv.setPullRefreshEnable(true);
        // Starts enabled and is switched off by the response once a short page arrives.
        mLv.setPullLoadEnable(true);
        mLv.setEmptyView(mLoadingView);
        mLv.setXListViewListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(DeptSalaryActivity.this, PersonSalaryActivity.class);
                // year, startTime and endTime are passed exactly as the request used them, as
                // strings such as "3" for the months.
                intent.putExtra("year", String.valueOf(year));
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                // position counts the list header
                intent.putExtra("deptGuid", String.valueOf(deptAdapter.getItem(position - 1).getGuid()));
                startActivity(intent);
            }
        });
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is copied here, but the request itself takes its months from
                // startTime and endTime.
                timeBegin = String.valueOf(etStarttime.getText());
                timeEnd = String.valueOf(etEndtime.getText());
                // The list is hidden behind the loading state until getListResponseListener shows
                // a result or a failure.
                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                onRefresh();
            }
        });
        etStarttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = String.valueOf(etStarttime.getText());
                // An empty field leaves the picker at its previous value. Otherwise the picker is
                // moved to the field's month.
                if (!"".equals(time)) {
                    resetTime(time);
                }
                // Records which field the confirm button should write to.
                timeType = 0;
                // Dismissing first means a dialog that is already open is reopened rather than
                // stacked.
                if (timeDialog.isShowing()) timeDialog.dismiss();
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
                timeType = 1;
                if (timeDialog.isShowing()) timeDialog.dismiss();
                timeDialog.show();
            }
        });
        setOnHeaderRightClickListener(R.mipmap.zcpd_title_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog();
            }
        });
    }

    private void resetTime(String time) {
        // Subtracting one turns the month from the text into the picker's 0-based index, so
        // "year-03" sets index 2.
        month = DateUtil.getMonthByTime(time) - 1;
        c.set(Calendar.MONTH, month);
        npMonth.setValue(month);
    }

    private void initDate() {
        Calendar curCalendar = Calendar.getInstance();
        timeBegin = DateUtil.getDateStr(curCalendar.getTime(), "yyyy-MM");
        timeEnd = DateUtil.getDateStr(curCalendar.getTime(), "yyyy-MM");
        // Format "M" has no leading zero. For March, timeBegin reads "year-03" while startTime is
        // "3".
        startTime = DateUtil.getDateStr(curCalendar.getTime(), "M");
        endTime = DateUtil.getDateStr(curCalendar.getTime(), "M");
        etStarttime.setText(timeBegin);
        etEndtime.setText(timeEnd);
    }

    private void initTimeDialog() {
        View view = LayoutInflater.from(DeptSalaryActivity.this).inflate(R.layout.dialog_dept_salary_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so the picker starts on the current month's label.
        month = c.get(Calendar.MONTH);
        TextView tvYear = (TextView) view.findViewById(R.id.tv_dialog_dept_salary_year);
        tvYear.setText(String.valueOf(year));
        npMonth = (NumberPicker) view.findViewById(R.id.np_dept_salary_mon);
        npMonth.setDisplayedValues(months);
        npMonth.setMinValue(0);
        npMonth.setMaxValue(months.length - 1);
        npMonth.setValue(month);
        // Blocking descendants stops the keyboard from editing the picker's text, so the value
        // changes only by scrolling.
        npMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                                      int newVal) {
                // Moving to day 1 first stops the month from rolling over. On the 31st, setting
                // February without this would resolve to March, and month would become 2 instead
                // of 1.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, newVal);
                month = c.get(Calendar.MONTH);
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The year is always the current one, because the dialog only picks a month.
                String strYear = String.valueOf(year);
                // The label uses the picker's value and the sent month uses the month field. Both
                // are kept in step by the value listener and resetTime.
                String strMonth = months[npMonth.getValue()];
                String time = strYear + "-" + strMonth;
                if (timeType == 0) {
                    // For example, picker index 2 gives startTime "3" and field text "year-03".
                    startTime = String.valueOf(month + 1);
                    etStarttime.setText(time);
                } else {
                    endTime = String.valueOf(month + 1);
                    etEndtime.setText(time);
                }
                timeDialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                timeDialog.dismiss();
            }
        });
        timeDialog = builder.create();
    }

    private void searchDialog() {
        final EditText editText = new EditText(this);
        editText.setText("");
        editText.setHint("输入科室名称或科室编号");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入搜索条件");
        builder.setView(editText);
        builder.setCancelable(true);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The keyword is kept for later refreshes and load-mores until Reset clears it.
                keyWord = String.valueOf(editText.getText());
                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                onRefresh();
            }
        });
        builder.setNegativeButton("重置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reset clears the keyword and reloads immediately, without waiting for the user
                // to search again.
                keyWord = "";
                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOADING);
                onRefresh();
            }
        });
        builder.create().show();
    }

    @Override
    public void onRefresh() {
        page = 1;
        mode = "refresh";
        // The new list makes any listener created before this point stale. This must happen before
        // the listener below is constructed so that the listener captures the new list.
        deptList = new ArrayList<>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userGuid", "");
        params.put("year", year);
        params.put("deptGuid", "");
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("flag", 1);
        params.put("page", page);
        params.put("pageSize", size);
        params.put("keyWord", keyWord);
        // Unit and organisation identifiers come from the logged-in user's session.
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("orgNo", LoginMessage.getOrgNo());
        params.put("key", "YOUR_API_KEY");
        // Each request gets its own listener, which takes a snapshot of deptList when it is
        // created.
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_HRP_DEPT_SALARY_INFO, params, new getListResponseListener()));
    }

    @Override
    public void onLoadMore() {
        // deptList is left as it is, so this request's listener captures the same list and appends
        // to it.
        page++;
        mode = "loadmore";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userGuid", "");
        params.put("year", year);
        params.put("deptGuid", "");
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("flag", 1);
        params.put("page", page);
        params.put("pageSize", size);
        params.put("keyWord", keyWord);
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("orgNo", LoginMessage.getOrgNo());
        params.put("key", "YOUR_API_KEY");
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_HRP_DEPT_SALARY_INFO, params, new getListResponseListener()));
    }

    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        // The list that was current when this request was made.
        private final ArrayList<CollectSalaryItem> requestList = deptList;

        @Override
        public void onFinish() {
            // The spinners are stopped on every outcome, including stale responses.
            super.onFinish();
            mLv.stopRefresh();
            mLv.stopLoadMore();
        }

        @Override
        public void onSuccess(JSONObject response) {
            // A response to a request made before the last refresh belongs to a replaced list.
            if (requestList != deptList) {
                return;
            }
            try {
                // getBoolean and getString throw if a key is missing, and the catch below turns
                // that into the failure state.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    int lenght = data.getJSONArray("sms").length();
                    // The empty state appears only when the first page is empty. An empty later
                    // page leaves the rows already shown in place.
                    if (lenght <= 0 && deptList.size() == 0) {
                        mLv.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setLoadingState(LoadingView.STATE_LOAD_EMPTY);
                    } else {
                        // With size 10, a page of 7 rows turns off load-more. A full page of 10
                        // keeps it on, and if the next page then returns 0 rows, load-more is
                        // turned off with nothing added.
                        if (lenght < size) {
                            mLv.setPullLoadEnable(false);
                        } else {
                            mLv.setPullLoadEnable(true);
                        }
                        JSONArray result = data.getJSONArray("sms");
                        ArrayList<CollectSalaryItem> tempList = new ArrayList<>();
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject itemData = result.getJSONObject(i);
                            CollectSalaryItem item = new CollectSalaryItem();
                            item.setName(itemData.getString("name"));
                            item.setGuid(itemData.getString("guid"));
                            item.setTitle(itemData.getString("title"));
                            item.setTotalPayAmount(itemData.getString("totalPayAmount"));
                            item.setTotalDeductedAmount(itemData.getString("totalDeductedAmount"));
                            item.setFinalPayingAmount(itemData.getString("finalPayingAmount"));
                            tempList.add(item);
                        }
                        // The adapter holds this same list object, so appending here is enough for
                        // notifyDataSetChanged to show the new rows.
                        deptList.addAll(tempList);

                        if (mode.equals("refresh")) {
                            // A refresh needs a new adapter because deptList is a new object that
                            // the old adapter does not hold.
                            deptAdapter = new DeptAdapter(deptList);
                            mLv.setAdapter(deptAdapter);
                        } else {
                            deptAdapter.notifyDataSetChanged();
                        }
                        // The grand totals come from the server's data object, not from summing
                        // the loaded rows, so they cover every page.
                        tvTotalPay.setText(MoneyUtil.getMoneyWith2Decimal(data.getString("allTotalPayAmount")));
                        tvTotalDeduct.setText(MoneyUtil.getMoneyWith2Decimal(data.getString("allTotalDeductedAmount")));
                        tvFinalPay.setText(MoneyUtil.getMoneyWith2Decimal(data.getString("allFinalPayingAmount")));

                    }
                } else {
                    // The server's msg is shown as it stands before switching to the failure view.
                    ToastUtil.toast(DeptSalaryActivity.this, msg);
                    mLv.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
                }
            } catch (Exception e) {
                // Any parsing error, such as a missing field in a row, discards the whole reply
                // and shows the failure view.
                e.printStackTrace();
                mLv.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // The toast text depends on the error type: a timeout, a server error, or any other
            // failure.
            if (error instanceof TimeoutError) {
                Toast.makeText(DeptSalaryActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(DeptSalaryActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DeptSalaryActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
            // Every network error shows the failure view, and tapping it retries through
            // onRefresh.
            mLv.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setLoadingState(LoadingView.STATE_LOAD_FAIL);
        }
    }

    /**
     * Renders one row per department with name, total pay, total deductions and final pay. It
     * reads the list passed in, which is deptList itself.
     */
    private class DeptAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Reused across getView calls, where it is set again each time before use.
         */
        private ViewHolder holder = null;
        private ArrayList<CollectSalaryItem> list;

        private DeptAdapter(ArrayList<CollectSalaryItem> list) {
            this.list = list;
            mInflater = LayoutInflater.from(DeptSalaryActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CollectSalaryItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position. The department guid is read from the adapter's list instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // Row views are inflated only when there is nothing to recycle. Recycled rows get
            // their holder back from the tag, which avoids repeated findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_dept_salary, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_dept_salary_name);
                holder.tvTotalPay = (TextView) convertView.findViewById(R.id.tv_item_dept_salary_total_pay);
                holder.tvTotalDeduct = (TextView) convertView.findViewById(R.id.tv_item_dept_salary_total_deduct);
                holder.tvFinalPay = (TextView) convertView.findViewById(R.id.tv_item_dept_salary_final_pay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is rewritten on each call, because a recycled row still shows the
            // previous department.
            CollectSalaryItem item = getItem(position);
            holder.tvName.setText(item.getName());
            holder.tvTotalPay.setText(MoneyUtil.getMoneyWith2Decimal(item.getTotalPayAmount()));
            holder.tvTotalDeduct.setText(MoneyUtil.getMoneyWith2Decimal(item.getTotalDeductedAmount()));
            holder.tvFinalPay.setText(MoneyUtil.getMoneyWith2Decimal(item.getFinalPayingAmount()));
            return convertView;
        }

        class ViewHolder {
            private TextView tvName;
            private TextView tvTotalPay;
            private TextView tvTotalDeduct;
            private TextView tvFinalPay;
        }
    }
}
