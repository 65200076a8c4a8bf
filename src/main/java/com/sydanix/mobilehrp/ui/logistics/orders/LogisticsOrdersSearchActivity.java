/*
 * Lets the user edit the filter criteria for a logistics purchase-order list, then hands them back
 * to the screen that opened it. onCreate reads the current criteria from the launching Intent, and
 * init fills the text fields and two spinners from them. init also wires listeners that keep
 * ischeck and dwbh in step with the spinner selections. Tapping either date field opens
 * timeDialog, a three-wheel date picker that writes a yyyy-MM-dd string into that field. The
 * search button packs all six values into a result Intent with result code 1 and closes the
 * screen.
 */
package com.sydanix.mobilehrp.ui.logistics.orders;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;

import java.util.Calendar;

/**
 * 物流采购进度搜索
 */
public class LogisticsOrdersSearchActivity extends BaseActivity {
    private Button btnSearch;
    private EditText etTimeStart;// 开始时间
    private EditText etTimeEnd;// 结束时间
    private EditText etName;// 货品名称
    private EditText etCompany;// 供应商
    private Spinner spStorage;// 仓库选择
    private Spinner spStatus;// 状态

    /**
     * Criteria passed in and returned. ischeck and dwbh are updated live by the spinner listeners;
     * the other four are refreshed from the text fields only when search is pressed.
     */
    private String beginDate;
    private String endDate;
    private String goodsName;
    private String providerName;
    private String ischeck;
    private String dwbh;

    // 时间
    private Calendar calendar;
    /**
     * State shared between timeDialog and its picker listeners. month is zero-based like
     * Calendar.MONTH, day is one-based, and maxDay is the length of the month currently shown.
     */
    private int year, month, day, maxDay;
    /**
     * years is rebuilt on every dialog, and days is replaced whenever year or month changes. The
     * confirm button indexes these arrays by picker value, so picker values must stay inside their
     * bounds.
     */
    private String[] years;
    /**
     * Index i is the zero-based Calendar month, so a Calendar.MONTH value can be used directly as
     * the picker value and maps to its two-digit label.
     */
    private String[] months = {"01", "02", "03", "04", "05", "06",
            "07", "08", "09", "10", "11", "12"};
    private String[] days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除title栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_orders_search);
        setLeftTitle("查询");

        // The six extra keys match the keys put into the result Intent by the search button, so
        // the calling screen can send the last result straight back in.
        Intent data = getIntent();// 获取上个界面传递的参数
        beginDate = data.getStringExtra("beginDate");
        endDate = data.getStringExtra("endDate");
        ischeck = data.getStringExtra("ischeck");
        providerName = data.getStringExtra("providerName");
        goodsName = data.getStringExtra("goodsName");
        dwbh = data.getStringExtra("dwbh");
        init();
    }

    private void init() {
        btnSearch = findViewById(R.id.btn_logistics_orders_search);

        etTimeStart = findViewById(R.id.et_logistics_orders_search_time_start);
        etTimeStart.setText(beginDate);
        etTimeEnd = findViewById(R.id.et_logistics_orders_search_time_end);
        etTimeEnd.setText(endDate);
        etName = findViewById(R.id.et_logistics_orders_search_name);
        etName.setText(goodsName);
        etCompany = findViewById(R.id.et_logistics_orders_search_company);
        etCompany.setText(providerName);
        spStatus = findViewById(R.id.sp_logistics_orders_search_status);
        spStorage = findViewById(R.id.sp_logistics_orders_search_storage);

        // 设置时间
        etTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog(etTimeStart);
            }
        });

        // 设置时间
        etTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An end date can only be picked once the start field is non-empty. Clearing the
                // start date with the dialog's clear button turns this guard back on.
                if ("".equals(String.valueOf(etTimeStart.getText()))) {
                    Toast.makeText(LogisticsOrdersSearchActivity.this, "请先选择开始日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                timeDialog(etTimeEnd);
            }
        });

        // 状态
        String[] status = {"全部", "未完成采购", "完成采购"};
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(this, R.layout.sp_logistics_orders_search_status, status);
        statusAdapter.setDropDownViewResource(R.layout.sp_logistics_orders_search_status);
        spStatus.setAdapter(statusAdapter);

        if ("-1".equals(ischeck)) {
            spStatus.setSelection(0);
        }
        if ("1".equals(ischeck)) {
            spStatus.setSelection(1);
        }
        if ("9".equals(ischeck)) {
            spStatus.setSelection(2);
        }

        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {//选择item的选择点击监听事件
                if (position == 0) {
                    ischeck = "-1";
                } else if (position == 1) {
                    ischeck = "1";
                } else if (position == 2) {
                    ischeck = "9";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 仓库
        String[] storages;
        // A value containing "[" is treated as a list's text form, e.g. "[A01 Main, B02 Spare]":
        // the brackets are stripped and the rest is split on ", " into "A01 Main" and "B02 Spare".
        // Otherwise the value is split on a bare comma.
        if (LoginMessage.getDwbhList().contains("[")) {
            storages = LoginMessage.getDwbhList().replace("[", "")
                    .replace("]", "").split(", ");
        } else {
            storages = LoginMessage.getDwbhList().split(",");
        }
        ArrayAdapter<String> storageAdapter = new ArrayAdapter<>(this, R.layout.sp_logistics_orders_search_status, storages);
        storageAdapter.setDropDownViewResource(R.layout.sp_logistics_orders_search_status);
        spStorage.setAdapter(storageAdapter);

        // 设置已选仓库
        for (int i = 0; i < storages.length; i++) {
            String s = storages[i];
            if (s.contains(" ")) {
                s = s.substring(0, s.indexOf(" "));
            }
            if (dwbh.equals(s)) {
                spStorage.setSelection(i);
                break;
            }
        }

        spStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the same code extraction as the preselect loop, so dwbh always holds just
                // the code and never the label after the space.
                dwbh = storages[i].contains(" ") ? storages[i].substring(0, storages[i].indexOf(" ")) : storages[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text fields are read only here, so the values returned are whatever the fields
                // show now, including untouched initial values.
                beginDate = String.valueOf(etTimeStart.getText());
                endDate = String.valueOf(etTimeEnd.getText());
                goodsName = String.valueOf(etName.getText());
                providerName = String.valueOf(etCompany.getText());

                Intent intent = new Intent();
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("goodsName", goodsName);
                intent.putExtra("providerName", providerName);
                intent.putExtra("ischeck", ischeck);
                intent.putExtra("dwbh", dwbh);

                // The calling screen receives result code 1 rather than RESULT_OK, so it has to
                // test for 1 to pick up these extras.
                setResult(1, intent);
                finish();
            }
        });
    }

    /**
     * Always opens on today's date, not on the date already in et. The chosen date is written to
     * et only when the confirm button is pressed.
     */
    public void timeDialog(final EditText et) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_logistics_orders_search_time, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择时间");
        // Reset to now on each call. The year and month listeners then mutate this same instance,
        // so the day count always reflects both wheels together.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        final NumberPicker np_logistics_orders_search_year = view.findViewById(R.id.np_logistics_orders_search_year);
        // 设置表盘上可以显示的内容
        // 1. 创建字符串数组
        years = new String[101];
        // 101 entries, from fifty years before the current year to fifty after. Index 50 is
        // therefore the current year, which is why 50 is the default value below.
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        // 2. 设置该字符串数组显示到表盘上
        np_logistics_orders_search_year.setDisplayedValues(years);
        // 3.设置最小值
        np_logistics_orders_search_year.setMinValue(0);
        // 4. 设置最大值
        np_logistics_orders_search_year.setMaxValue(years.length - 1);
        // 5. 设置默认值
        np_logistics_orders_search_year.setValue(50);
        // 6. 禁止通过键盘编辑表盘中的值
        np_logistics_orders_search_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_logistics_orders_search_mon = view.findViewById(R.id.np_logistics_orders_search_mon);
        np_logistics_orders_search_mon.setDisplayedValues(months);
        np_logistics_orders_search_mon.setMinValue(0);
        np_logistics_orders_search_mon.setMaxValue(months.length - 1);
        // Calendar.MONTH is zero-based, matching the index of months, so January selects "01".
        np_logistics_orders_search_mon.setValue(month);
        np_logistics_orders_search_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_logistics_orders_search_day = view.findViewById(R.id.np_logistics_orders_search_day);
        // Days 1 to 9 are zero-padded: a 30-day month gives "01" through "09", then "10" through
        // "30".
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
                continue;
            }
            days[i] = String.valueOf(i + 1);// 小于10补0，10以上默认俩位
        }
        np_logistics_orders_search_day.setDisplayedValues(days);
        np_logistics_orders_search_day.setMinValue(0);
        np_logistics_orders_search_day.setMaxValue(days.length - 1);
        // Subtracts one because index 0 shows day 1.
        np_logistics_orders_search_day.setValue(day - 1);
        np_logistics_orders_search_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        np_logistics_orders_search_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 先置为1号，避免切换年份时日期溢出到下个月
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Only the year changes here; the month already set on calendar is kept, so
                // switching to a leap year while February is shown gives 29 days.
                calendar.set(Calendar.YEAR, Integer
                        .parseInt(years[newVal]));
                year = calendar.get(Calendar.YEAR);
                maxDay = calendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                        continue;
                    }
                    days[i] = String.valueOf(i + 1);// 小于10补0，10以上默认俩位
                }
                // setDisplayedValues rejects an array shorter than the picker's range. So when the
                // month grows, the longer array is installed before the maximum is raised; when it
                // shrinks, the maximum is lowered first.
                if ((days.length - 1) > np_logistics_orders_search_day.getMaxValue()) {
                    np_logistics_orders_search_day.setDisplayedValues(days);
                    np_logistics_orders_search_day.setMaxValue(days.length - 1);
                } else {
                    np_logistics_orders_search_day.setMaxValue(days.length - 1);
                    np_logistics_orders_search_day.setDisplayedValues(days);
                }
                np_logistics_orders_search_day.setMinValue(0);
                if (day > maxDay) {// 超过当前月最大天数的切换到最后一天，例如当前30号切换到2月间切换到28/29号
                    np_logistics_orders_search_day.setValue(maxDay - 1);// 设置为该月的最后一天
                    // day is overwritten with the clamped value. Going from the 31st to a 30-day
                    // month and back therefore leaves the 30th, not the 31st.
                    day = maxDay;
                } else {
                    np_logistics_orders_search_day.setValue(day - 1);
                }
            }
        });
        np_logistics_orders_search_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 先置为1号，避免切换月份时日期溢出到下个月
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Uses the year already held by calendar, which the year listener keeps current.
                // Choosing "02" after picking a leap year therefore yields maxDay 29.
                calendar.set(Calendar.MONTH, newVal);
                month = calendar.get(Calendar.MONTH);
                maxDay = calendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                        continue;
                    }
                    days[i] = String.valueOf(i + 1);// 小于10补0，10以上默认俩位
                }
                if ((days.length - 1) > np_logistics_orders_search_day.getMaxValue()) {
                    np_logistics_orders_search_day.setDisplayedValues(days);
                    np_logistics_orders_search_day.setMaxValue(days.length - 1);
                } else {
                    np_logistics_orders_search_day.setMaxValue(days.length - 1);
                    np_logistics_orders_search_day.setDisplayedValues(days);
                }// 天数减少时须先设置最大值，否则setDisplayedValues报错数组越界
                np_logistics_orders_search_day.setMinValue(0);
                if (day > maxDay) {// 超过当前月最大天数的切换到最后一天，例如当前30号切换到2月间切换到28/29号
                    np_logistics_orders_search_day.setValue(maxDay - 1);// 设置为该月的最后一天
                    day = maxDay;
                } else {
                    np_logistics_orders_search_day.setValue(day - 1);
                }
            }
        });
        np_logistics_orders_search_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Converts the zero-based picker index back to a one-based day, so the month and
                // year listeners can compare it with maxDay.
                day = newVal + 1;
            }
        });

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Joins the three labels by picker index. For example, year index 50,
                        // month index 0 and day index 4 give "<current year>-01-05".
                        et.setText(years[np_logistics_orders_search_year.getValue()]
                                + "-" + months[np_logistics_orders_search_mon.getValue()]
                                + "-" + days[np_logistics_orders_search_day.getValue()]);
                        dialog.dismiss();
                    }
                });

        // Empties the target field instead of setting a date; for the start field this re-arms the
        // end-date guard.
        builder.setNegativeButton("清空",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        et.setText("");
                        dialog.dismiss();
                    }
                });

        // A new dialog is built and shown on every tap, and no reference to it is kept.
        AlertDialog alert = builder.create();
        alert.show();
    }


}
