/*
 * Shows a stock-in search form pre-filled from the launching intent's extras and sends the edited
 * filters back as the activity result. The storage spinner is filled from the login's unit list
 * and keeps dwbh set to the code part of the chosen entry. The two date fields open a
 * year/month/day picker dialog. The pickers share the calendar fields with their listeners, which
 * rebuild the day list whenever the year or month changes. Pressing search copies every field into
 * a result intent under the same keys it was opened with, sets result code 1 and finishes.
 */
package com.sydanix.mobilehrp.ui.logistics.stockin;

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
 * Meant to be started for a result: the caller passes the current filters as extras and reads back
 * the same seven keys when the result code is 1.
 */
public class LogisticsStockInSearchActivity extends BaseActivity {

    /**
     * Filter values arrive as intent extras, are overwritten from the form on search and are
     * returned under the same extra names.
     */
    private String beginDate;
    private String endDate;
    private String providerName;
    private String goodsName;
    private String wpgg;
    private String ph;
    /**
     * Holds only the code part of the selected storage entry, the text before its first space; the
     * spinner listener sets it.
     */
    private String dwbh;

    private Spinner spStorage;
    private EditText etTimeStart;
    private EditText etTimeEnd;
    private EditText etName;
    private EditText etCompany;
    private EditText etSize;
    private EditText etNum;
    private Button btnSearch;

    /**
     * Zero-padded labels indexed 0 to 11, which matches Calendar.MONTH, so a calendar month can be
     * used directly as the picker index.
     */
    private String[] months = {"01", "02", "03", "04", "05", "06", "07",
            "08", "09", "10", "11", "12"};
    /**
     * Working state of the date dialog, shared between timeDialog and its picker listeners; each
     * call to timeDialog resets it to today.
     */
    private int year, month, day, maxDay;
    private String[] days;
    private String[] years;
    /**
     * The year and month listeners move this calendar to compute how many days the chosen month
     * has.
     */
    private Calendar c;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before setContentView because window features have to be requested before any
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_stock_in_search);
        setLeftTitle("查询");
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        providerName = getIntent().getStringExtra("providerName");
        goodsName = getIntent().getStringExtra("goodsName");
        wpgg = getIntent().getStringExtra("wpgg");
        ph = getIntent().getStringExtra("ph");
        dwbh = getIntent().getStringExtra("dwbh");
        init();
    }

    private void init() {
        btnSearch = (Button) findViewById(R.id.btn_logistics_stock_in_search);
        etTimeStart = (EditText) findViewById(R.id.et_logistics_stock_in_search_time_start);
        etTimeEnd = (EditText) findViewById(R.id.et_logistics_stock_in_search_time_end);
        etName = (EditText) findViewById(R.id.et_logistics_stock_in_search_name);
        etCompany = (EditText) findViewById(R.id.et_logistics_stock_in_search_company);
        etSize = (EditText) findViewById(R.id.et_logistics_stock_in_search_size);
        etNum = (EditText) findViewById(R.id.et_logistics_stock_in_search_num);

        // Puts the previous filters back into the fields so the user edits the earlier search
        // instead of typing it again.
        etTimeStart.setText(beginDate);
        etTimeEnd.setText(endDate);
        etName.setText(goodsName);
        etCompany.setText(providerName);
        etSize.setText(wpgg);
        etNum.setText(ph);

        spStorage = (Spinner) findViewById(R.id.sp_logistics_stock_in_search_storage);
        final String[] storages;
        // The unit list comes in one of two shapes. A bracketed list such as "[A x, B y]" has its
        // brackets stripped and is split on ", ", giving "A x" and "B y". Any other string is
        // split on plain commas.
        if(LoginMessage.getDwbhList().contains("[")){
            storages = LoginMessage.getDwbhList().replace("[","").replace("]","").split(", ");
        }else{
            storages = LoginMessage.getDwbhList().split(",");
        }
        ArrayAdapter<String> storageAdapter = new ArrayAdapter<String>(
                this, R.layout.sp_logistics_orders_search_status, storages);
        storageAdapter.setDropDownViewResource(R.layout.sp_logistics_orders_search_status);
        spStorage.setAdapter(storageAdapter);
        // Preselects the first entry whose code (the text before its first space) equals the
        // incoming dwbh; "A x" matches "A". If nothing matches, the spinner stays on position 0.
        for (int i = 0; i < storages.length ; i++) {
            String newSt;
            if(storages[i].contains(" ")){
                newSt = storages[i].substring(0, storages[i].indexOf(" "));
            }else{
                newSt = storages[i];
            }
            if(dwbh.equals(newSt)) {
                spStorage.setSelection(i);
                break;
            }
        }
        // Keeps dwbh equal to the code of whatever entry is currently selected, using the same
        // first-space rule as the preselection loop, so the result carries the code rather than
        // the full label.
        spStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(storages[position].contains(" ")){
                    dwbh = storages[position].substring(0, storages[position].indexOf(" "));
                }else{
                    dwbh = storages[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Tapping the start field opens the date dialog, which writes its result straight into
        // this field.
        etTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog(etTimeStart);
            }
        });
        etTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end date can only be picked after a start date is present; if the start
                // field is empty, a toast asks for the start date first.
                if("".equals(String.valueOf(etTimeStart.getText()))){
                    Toast.makeText(LogisticsStockInSearchActivity.this, "请先选择开始日期", Toast.LENGTH_SHORT).show();
                }else {
                    timeDialog(etTimeEnd);
                }
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current text of every field; dwbh is not read here because the spinner
                // listener already keeps it current.
                beginDate = String.valueOf(etTimeStart.getText());
                endDate = String.valueOf(etTimeEnd.getText());
                goodsName = String.valueOf(etName.getText());
                providerName = String.valueOf(etCompany.getText());
                wpgg = String.valueOf(etSize.getText());
                ph = String.valueOf(etNum.getText());
                Intent intent = new Intent();
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("goodsName", goodsName);
                intent.putExtra("providerName", providerName);
                intent.putExtra("wpgg", wpgg);
                intent.putExtra("ph", ph);
                intent.putExtra("dwbh", dwbh);
                // Result code 1 is the signal the caller checks for before it reads the returned
                // filters.
                setResult(1, intent);
                // 关闭Activity
                finish();
            }
        });
    }

    /**
     * Builds a dialog with year, month and day pickers that starts at today's date. Confirming
     * writes the date into et as year-MM-dd, and the clear button empties et.
     */
    public void timeDialog(final EditText et) {
        View timeView = LayoutInflater.from(this).inflate(
                R.layout.dialog_logistics_stock_in_search_time, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true);
        dialog.setView(timeView);
        dialog.setTitle("选择时间");

        // A fresh calendar is taken on each opening, so the dialog always starts at today,
        // whatever the field holds and whatever was picked last time.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DATE);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        final NumberPicker np_logistics_stock_in_search_year = (NumberPicker) timeView
                .findViewById(R.id.np_logistics_stock_in_search_year);
        // Covers 101 years, from 50 before the current year to 50 after it. Index 50 is the
        // current year, which is why the picker value is set to 50.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        np_logistics_stock_in_search_year.setDisplayedValues(years);// 设置内容
        np_logistics_stock_in_search_year.setMinValue(0);
        np_logistics_stock_in_search_year.setMaxValue(years.length - 1);
        np_logistics_stock_in_search_year.setValue(50);// 设置中间值
        np_logistics_stock_in_search_year// 设置滚轮不可重新编辑
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_logistics_stock_in_search_mon = (NumberPicker) timeView
                .findViewById(R.id.np_logistics_stock_in_search_mon);
        np_logistics_stock_in_search_mon.setDisplayedValues(months);// 设置内容
        np_logistics_stock_in_search_mon.setMinValue(0);
        np_logistics_stock_in_search_mon.setMaxValue(months.length - 1);
        // Calendar.MONTH is zero-based, so the current month is already the right index into
        // months.
        np_logistics_stock_in_search_mon.setValue(month);
        np_logistics_stock_in_search_mon// 设置滚轮不可重新编辑
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_logistics_stock_in_search_day = (NumberPicker) timeView
                .findViewById(R.id.np_logistics_stock_in_search_day);
        // Builds labels "01" up to maxDay for the current month; the first nine get a leading zero
        // so every label has two digits.
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if(i<9){
                days[i] = "0"+(i+1);
            }else {
                days[i] = String.valueOf(i+1);
            }
        }
        np_logistics_stock_in_search_day.setDisplayedValues(days);// 设置内容
        np_logistics_stock_in_search_day.setMinValue(0);
        np_logistics_stock_in_search_day.setMaxValue(days.length - 1);
        // Picker indexes start at 0, so day 1 is index 0.
        np_logistics_stock_in_search_day.setValue(day - 1);
        np_logistics_stock_in_search_day// 设置滚轮不可重新编辑
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 设置日期改变监听
        np_logistics_stock_in_search_year
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        // 先置为1号，避免月末日期溢出到下个月
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        // Only the year changes here; c keeps the month set last. Changing the
                        // year while February is shown recomputes 28 or 29 days.
                        c.set(Calendar.YEAR,
                                Integer.parseInt(years[newVal]));
                        // 更新年份和月对应的最大天数
                        year = c.get(Calendar.YEAR);
                        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                        days = new String[maxDay];
                        for (int i = 0; i < maxDay; i++) {
                            if(i<9){
                                days[i] = "0"+(i+1);
                            }else {
                                days[i] = String.valueOf(i+1);
                            }
                        }
                        // 天数增加时先设内容再扩大范围，减少时先缩小范围再设内容
                        if ((days.length - 1) > np_logistics_stock_in_search_day
                                .getMaxValue()) {
                            np_logistics_stock_in_search_day
                                    .setDisplayedValues(days);
                            np_logistics_stock_in_search_day
                                    .setMaxValue(days.length - 1);
                        } else {
                            np_logistics_stock_in_search_day
                                    .setMaxValue(days.length - 1);
                            np_logistics_stock_in_search_day
                                    .setDisplayedValues(days);
                        }
                        // Sets the minimum again after the range change, keeping index 0 mapped to
                        // "01".
                        np_logistics_stock_in_search_day
                                .setMinValue(0);
                        // Clamps the chosen day to the new month length. For example, day 31
                        // followed by a switch to a 30-day month sets index 29 and day 30.
                        if (day > maxDay) {
                            np_logistics_stock_in_search_day
                                    .setValue(maxDay - 1);
                            day = maxDay;
                        } else {
                            np_logistics_stock_in_search_day
                                    .setValue(day - 1);
                        }
                    }
                });
        np_logistics_stock_in_search_mon
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        // 先置为1号，避免月末日期溢出到下个月
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        // newVal is the zero-based picker index, which is the same value
                        // Calendar.MONTH expects.
                        c.set(Calendar.MONTH, newVal);
                        // 更新年份和月对应的最大天数
                        month = c.get(Calendar.MONTH);
                        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                        days = new String[maxDay];
                        for (int i = 0; i < maxDay; i++) {
                            if(i<9){
                                days[i] = "0"+(i+1);
                            }else {
                                days[i] = String.valueOf(i+1);
                            }
                        }
                        // 天数增加时先设内容再扩大范围，减少时先缩小范围再设内容
                        if ((days.length - 1) > np_logistics_stock_in_search_day
                                .getMaxValue()) {
                            np_logistics_stock_in_search_day
                                    .setDisplayedValues(days);
                            np_logistics_stock_in_search_day
                                    .setMaxValue(days.length - 1);
                        } else {
                            np_logistics_stock_in_search_day
                                    .setMaxValue(days.length - 1);
                            np_logistics_stock_in_search_day
                                    .setDisplayedValues(days);
                        }
                        np_logistics_stock_in_search_day
                                .setMinValue(0);
                        // Same clamping as in the year listener, applied after a month change.
                        if (day > maxDay) {
                            np_logistics_stock_in_search_day
                                    .setValue(maxDay - 1);
                            day = maxDay;
                        } else {
                            np_logistics_stock_in_search_day
                                    .setValue(day - 1);
                        }
                    }
                });
        np_logistics_stock_in_search_day
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        // Records the chosen day (index plus one) so the year and month listeners
                        // can keep or clamp it when the month length changes.
                        day = newVal + 1;
                    }
                });

        dialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Joins the labels at the three picker positions; days is the array
                        // rebuilt by the last year or month change, so its length matches the day
                        // picker's range.
                        et.setText(years[np_logistics_stock_in_search_year
                                .getValue()]
                                + "-"
                                + months[np_logistics_stock_in_search_mon
                                .getValue()]
                                + "-"
                                + days[np_logistics_stock_in_search_day
                                .getValue()]);
                        dialog.dismiss();
                    }
                });
        // The clear button empties the field, so a later search sends an empty date for it; for
        // the start field, this also blocks the end-date picker until a start date is chosen
        // again.
        dialog.setNegativeButton("清空",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        et.setText("");
                        dialog.dismiss();
                    }
                });
        // Both buttons dismiss the dialog explicitly, and because it is cancelable, back or an
        // outside tap closes it without changing the field.
        dialog.create().show();
    }
}
