/*
 * Shows two server-built ranking lists for a date range: one of names with counts, and one of
 * names with counts and a percentage. onCreate wires the views, fills the start and end fields
 * with the first and last day of the current month, builds one shared year/month/day picker dialog
 * and sends the first request. Tapping either date field opens that dialog, and timeType records
 * which field gets the confirmed or cleared value. The dates only reach the server when the search
 * area is tapped: that copies both fields into timeBegin and timeEnd and calls loadData. The
 * response listener turns each JSON array into a list of string maps and gives it to a new
 * adapter, or shows a no-data tip instead.
 */
package com.sydanix.mobilehrp.ui.repair;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
 * 医生报修排行&科室维修排行
 */

@SuppressWarnings("all")
public class RepairDocAndEvaRankActivity extends BaseActivity {
    private ListView lvDoc, lvEva;
    private LoadingDialog loadingDialog;
    private DisplayMetrics dm;
    private DocAdapter docAdapter;
    private EvaAdapter evaAdapter;
    private ArrayList<Map<String, String>> docList;
    private ArrayList<Map<String, String>> evaList;
    private EditText etStarttime, etEndtime;   //开始时间、结束时间
    private TextView tvTipDoc, tvTipEva;    //无数据提示
    private String timeBegin, timeEnd;  // 开始结束时间记录
    /**
     * 0 sends the dialog's result to the start field; any other value sends it to the end field.
     * Both dialog buttons read it.
     */
    private int timeType; //记录时间选择框的开启之前是哪个EditText点击事件触发的。

    private AlertDialog timeDialog;   //时间选择器对话框
    private NumberPicker npYear, npMonth, npDay;
    /**
     * One calendar shared by resetTime and the picker listeners. Each of them sets DAY_OF_MONTH to
     * 1 before changing year or month, so the day of month never rolls the date into the next
     * month.
     */
    private Calendar c;
    /**
     * Mirrors the pickers. month is 0-based when taken from Calendar or the month picker, but
     * 1-based right after resetTime parses a field. day is always 1-based.
     */
    private int year;
    private int month;
    private int day;
    private int maxDay;
    /**
     * Picker values are indexes into years, months and days, and the positive button reads the
     * labels back through them.
     */
    private String[] years;
    /**
     * Index 0..11 equals Calendar.MONTH, so the month picker's value can go straight into c.set.
     */
    private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    private String[] days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this precedes
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_doc_and_eva_rank);
        setLeftTitle(R.string.title_activity_doc_and_eva_rank);

        // init registers click listeners that use timeDialog and c, which only exist after
        // initTimeDialog; they cannot fire until onCreate returns. initDate must run before
        // loadData because it fills the timeBegin and timeEnd that the request sends.
        init();
        initDate();
        initTimeDialog();
        loadData();
    }

    private void init() {
        // Placeholders only; initDate overwrites both before the first request.
        timeBegin = "";
        timeEnd = "";
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);  //获取屏幕分辨率
        loadingDialog = new LoadingDialog(this);
        lvDoc = (ListView) findViewById(R.id.lv_repair_doc_and_eva_rank_doc);
        lvEva = (ListView) findViewById(R.id.lv_repair_doc_and_eva_rank_eva);
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.ll_repair_doc_and_eva_rank_search);
        etStarttime = (EditText) findViewById(R.id.et_repair_doc_and_eva_rank_starttime);
        etEndtime = (EditText) findViewById(R.id.et_repair_doc_and_eva_rank_endtime);
        tvTipDoc = (TextView) findViewById(R.id.tv_repair_doc_and_eva_rank_tip_doc);
        tvTipEva = (TextView) findViewById(R.id.tv_repair_doc_and_eva_rank_tip_eva);

        // Apart from initDate, this is the only place that updates timeBegin and timeEnd. A field
        // cleared in the dialog is therefore sent as an empty string.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeBegin = String.valueOf(etStarttime.getText());
                timeEnd = String.valueOf(etEndtime.getText());
                loadData();
            }
        });

        etStarttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = String.valueOf(etStarttime.getText());
                // An empty field, after 清空, leaves the pickers where they last were instead of
                // parsing.
                if (!"".equals(time)) {
                    resetTime(time);
                }
                timeType = 0;
                // The dialog is dismissed first if already showing, so show always starts from a
                // closed dialog.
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
                // Same flow as the start field, but the dialog's result goes to the end field.
                timeType = 1;
                if (timeDialog.isShowing()) {
                    timeDialog.dismiss();
                }
                timeDialog.show();
            }
        });
    }

    /**
     * 按输入框中的时间重新设置时间选择器
     */
    private void resetTime(String time) {
        // Expects the yyyy-MM-dd text the dialog and initDate write. The month is taken as
        // 1-based, which is why 1 is subtracted below.
        this.year = DateUtil.getYearByTime(time);
        this.month = DateUtil.getMonthByTime(time) ;
        this.day = DateUtil.getDayByTime(time) ;
        // Day 1 is set first. If c were on the 31st, setting a 30-day month would roll it into the
        // following month and give the wrong maxDay.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, this.year);
        c.set(Calendar.MONTH, this.month - 1);
        this.maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Labels are zero-padded to two digits: a 30-day month gives "01" through "09", then "10"
        // through "30".
        this.days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = String.valueOf((i + 1));
            }
        }

        // The year index is offset from the current year at index 50. A year three before the
        // current one maps to 47.
        npYear.setValue(this.year - Integer.valueOf(DateUtil.getCurrYear()) + 50);
        npMonth.setValue(this.month - 1);
        // NumberPicker needs its displayed array to cover min..max at every step. When growing,
        // say 28 to 31 days, the longer array is set before raising the max. When shrinking, the
        // max is lowered before the shorter array is set.
        if (this.days.length - 1 > npDay.getMaxValue()) {
            npDay.setDisplayedValues(this.days);
            npDay.setMaxValue(this.days.length - 1);
        } else {
            npDay.setMaxValue(this.days.length - 1);
            npDay.setDisplayedValues(this.days);
        }
        npDay.setMinValue(0);
        // Clamps to the month's last day. A day of 31 in a 30-day month selects index 29 and day
        // becomes 30.
        if (this.day > maxDay) {
            npDay.setValue(maxDay-1);
            this.day = maxDay;
        } else {
            npDay.setValue(this.day - 1);
        }
    }

    /**
     * 初始化日期信息
     */
    private void initDate() {
        Calendar cbegin = Calendar.getInstance();   //本月第一天是本月1号
        // Adding 0 months leaves the month unchanged, so this is simply the first day of the
        // current month.
        cbegin.add(Calendar.MONTH, 0);
        cbegin.set(Calendar.DATE, 1);
        timeBegin = DateUtil.getDateStr(cbegin.getTime(), "yyyy-MM-dd");

        Calendar cend = Calendar.getInstance();   //本月最后一天是本月最后一天
        // getActualMaximum gives the real last day, such as 30 for a 30-day month. The yyyy-MM-dd
        // format matches what the positive button writes and resetTime parses.
        cend.set(Calendar.DATE, cend.getActualMaximum(Calendar.DATE));
        timeEnd = DateUtil.getDateStr(cend.getTime(), "yyyy-MM-dd");

        etStarttime.setText(timeBegin);
        etEndtime.setText(timeEnd);
    }

    private void initTimeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_zcpd_plan_list_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);

        // The dialog starts at today. Calendar.MONTH is 0-based, so it can be used directly as the
        // month picker's index.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        npYear = (NumberPicker) view.findViewById(R.id.np_zcpd_plan_list_year);
        // 101 labels, from 50 years before the current year to 50 after, with the current year at
        // index 50.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        npYear.setDisplayedValues(years);
        npYear.setMinValue(0);
        npYear.setMaxValue(years.length - 1);
        npYear.setValue(50);
        // Blocking descendant focus stops the picker's inner text field from taking focus, so
        // values change by scrolling only and cannot be typed.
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
                days[i] = String.valueOf((i + 1));
            }
        }
        npDay.setDisplayedValues(days);
        npDay.setMinValue(0);
        npDay.setMaxValue(days.length - 1);
        npDay.setValue(day - 1);
        npDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // i1 is the new index into years. Only February's length depends on the year, so the day
        // list changes length only then, 29 against 28.
        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.YEAR, Integer.parseInt(years[i1]));
                year = c.get(Calendar.YEAR);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int j = 0; j < maxDay; j++) {
                    if (j < 9) {
                        days[j] = "0" + (j + 1);
                    } else {
                        days[j] = String.valueOf((j + 1));
                    }
                }
                // The same array-before-max ordering rule as in resetTime applies here.
                if (days.length - 1 > npDay.getMaxValue()) {
                    npDay.setDisplayedValues(days);
                    npDay.setMaxValue(days.length - 1);
                } else {
                    npDay.setMaxValue(days.length - 1);
                    npDay.setDisplayedValues(days);
                }
                npDay.setMinValue(0);
                // Keeps the chosen day where possible, otherwise moves it to the new last day.
                if (day > maxDay) {
                    npDay.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    npDay.setValue(day - 1);
                }
            }
        });
        // i1 is the new month index and equals the Calendar month, so it is set as is.
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, i1);
                month = c.get(Calendar.MONTH);
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int j = 0; j < maxDay; j++) {
                    if (j < 9) {
                        days[j] = "0" + (j + 1);
                    } else {
                        days[j] = String.valueOf((j + 1));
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
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Converts the 0-based picker index back to a 1-based day of month.
                day = i1 + 1;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Built from the label arrays, so padding matches yyyy-MM-dd. Year index 50, month
                // 2 and day 4 give the current year followed by "-03-05".
                String timeString = years[npYear.getValue()] + "-" + months[npMonth.getValue()] + "-" + days[npDay.getValue()];
                if (timeType == 0) {
                    etStarttime.setText(timeString);
                } else {
                    // Only the field text changes here; no request is sent until the search area
                    // is tapped.
                    etEndtime.setText(timeString);
                }
                timeDialog.dismiss();
            }
        });
        builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (timeType == 0) {
                    // Clearing leaves an empty field, which the next search sends as an empty
                    // beginTime or endTime.
                    etStarttime.setText("");
                } else {
                    etEndtime.setText("");
                }
                timeDialog.dismiss();
            }
        });
        timeDialog = builder.create();
    }

    private void loadData() {
        // Fresh lists on each call keep earlier results from being appended. Adapters already on
        // screen still hold their old lists until the response installs new ones.
        docList = new ArrayList<>();
        evaList = new ArrayList<>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("beginTime", timeBegin);
        params.put("endTime", timeEnd);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        // The request is queued and runs asynchronously; all results and errors arrive in
        // getListResponseListener.
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_DOC_AND_EVA_RANK, params, new getListResponseListener());
        Netroid.addRequest(request);
    }

    //	各科维修排行与报修排行 适配器
    private class EvaAdapter extends BaseAdapter {
        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        /**
         * The holder field is overwritten on every getView call; each row keeps its own holder in
         * its view's tag.
         */
        private ViewHolder holder = null;

        private EvaAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(RepairDocAndEvaRankActivity.this);
        }

        public int getCount() {
            return list.size();
        }

        public Map<String, String> getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means no recycled row exists, so one is inflated and its views
            // are cached in a new holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_repair_doc_and_eva_rank_eva, null);

                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_doc_and_eva_rank_eva_name);
                holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_item_repair_doc_and_eva_rank_eva_amount);
                holder.tvRate = (TextView) convertView.findViewById(R.id.tv_item_repair_doc_and_eva_rank_eva_rate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // String.valueOf turns a null map value into "null", and a JSON null read with
            // getString also arrives as "null", so both show the placeholder name.
            String name = String.valueOf(list.get(position).get("name"));
            if ("null".equals(name)) {
                name = "未知用户";
            }
            String amount = String.valueOf(list.get(position).get("amount"));
            // The rate is shown with a percent sign appended, so "95" is displayed as "95%".
            String rate = String.valueOf(list.get(position).get("rate")) + "%";

            holder.tvName.setText(name);
            holder.tvAmount.setText(amount);
            holder.tvRate.setText(rate);

            return convertView;
        }

        class ViewHolder {

            private TextView tvName;       //姓名
            private TextView tvAmount;    //数量
            private TextView tvRate;     //好评率

        }
    }

    //   医生（报修）排行 适配器
    private class DocAdapter extends BaseAdapter {
        private ArrayList<Map<String, String>> list;
        private LayoutInflater mInflater;
        private ViewHolder holder = null;

        private DocAdapter(ArrayList<Map<String, String>> list) {
            this.list = list;
            mInflater = LayoutInflater.from(RepairDocAndEvaRankActivity.this);
        }

        public int getCount() {
            return list.size();
        }

        public Map<String, String> getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_repair_doc_and_eva_rank_doc, null);

                holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_repair_doc_and_eva_rank_doc_name);
                holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_item_repair_doc_and_eva_rank_doc_amount);
                convertView.setTag(holder);
            } else {
                // Recycled rows reuse the holder stored in their tag instead of looking up the
                // views again.
                holder = (ViewHolder) convertView.getTag();
            }

            // A null or JSON-null name becomes "null" here, as in the other adapter, and is
            // swapped for the placeholder.
            String name = String.valueOf(list.get(position).get("name"));
            if ("null".equals(name)) {
                name = "未知用户";
            }
            String amount = String.valueOf(list.get(position).get("amount"));

            holder.tvName.setText(name);
            holder.tvAmount.setText(amount);

            return convertView;
        }

        class ViewHolder {

            private TextView tvName, tvAmount;  //姓名 //数量

        }
    }

    private class getListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog covers the request's lifetime and is dismissed in onFinish.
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
                // getBoolean, getString, getJSONObject and getJSONArray throw JSONException on
                // missing keys. Such a response ends in the catch below, and the lists on screen
                // are left as they were.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    //成功
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = Boolean.valueOf(data.getBoolean("flag"));
                    if (flag) {
                        JSONObject map = data.getJSONObject("map");
                        JSONArray doclist = map.getJSONArray("repair_toplist");
                        // loadData has just replaced docList with an empty list, so this branch is
                        // taken when the server array has items; otherwise the no-data tip
                        // replaces the list.
                        if ((doclist != null && doclist.length() > 0) ||
                                (docList != null && docList.size() > 0)) {
                            for (int i = 0; i < doclist.length(); i++) {
                                JSONObject intemObj = doclist.getJSONObject(i);
                                String truename = intemObj.getString("truename");
                                String repair_count = intemObj.getString("repair_count");

                                Map<String, String> itemMap = new HashMap<String, String>();
                                itemMap.put("name", truename);
                                itemMap.put("amount", repair_count);
                                docList.add(itemMap);
                            }
                            // A new adapter is set on each response instead of notifying the old
                            // one, which still holds the previous list.
                            docAdapter = new DocAdapter(docList);
                            lvDoc.setAdapter(docAdapter);
                            lvDoc.setVisibility(View.VISIBLE);
                            tvTipDoc.setVisibility(View.GONE);
                        } else {
                            lvDoc.setVisibility(View.GONE);
                            tvTipDoc.setVisibility(View.VISIBLE);
                        }
                        JSONArray evalist = map.getJSONArray("repair_depttoplist");
                        // The same empty check as above applies, this time for the second ranking.
                        if ((evalist != null && evalist.length() > 0) ||
                                (evaList != null && evaList.size() > 0)) {
                            for (int i = 0; i < evalist.length(); i++) {
                                JSONObject intemObj = evalist.getJSONObject(i);
                                //取第一个空格之后的姓名部分
                                String repair_user_name = intemObj.getString("repair_user_name");
                                // Keeps the text after the first space: "A B C" becomes "B C".
                                // With no space, indexOf returns -1, the start is 0 and the whole
                                // string is kept.
                                String trueName = repair_user_name.substring(repair_user_name.indexOf(" ")+1,repair_user_name.length());
                                String repair_count = intemObj.getString("repair_count");
                                String good_rate = intemObj.getString("good_rate");

                                Map<String, String> itemMap = new HashMap<String, String>();
                                itemMap.put("name", trueName);
                                itemMap.put("amount", repair_count);
                                itemMap.put("rate", good_rate);
                                evaList.add(itemMap);
                            }
                            // The new adapter is installed and the list is shown in place of its
                            // tip.
                            evaAdapter = new EvaAdapter(evaList);
                            lvEva.setAdapter(evaAdapter);
                            lvEva.setVisibility(View.VISIBLE);
                            tvTipEva.setVisibility(View.GONE);
                        } else {
                            lvEva.setVisibility(View.GONE);
                            tvTipEva.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The response reported success but the data flag is false, so only the
                        // server's message is shown and the lists are untouched.
                        ToastUtil.toast(RepairDocAndEvaRankActivity.this, msg);
                    }
                } else {
                    // The server's message is shown when success is false.
                    Toast.makeText(RepairDocAndEvaRankActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Parsing failures only print a stack trace; the user gets no message.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Three messages are shown: one for a timeout, one for a server error, and a general
            // one for any other failure.
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairDocAndEvaRankActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();

            } else if (error instanceof ServerError) {
                Toast.makeText(RepairDocAndEvaRankActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(RepairDocAndEvaRankActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
