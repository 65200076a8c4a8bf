/*
 * Lets the user edit the filter for a logistics application list and hands it back to the caller.
 * onCreate reads the current filter from the launching intent's extras, and init fills the text
 * fields and two spinners from them. The search button packs the edited values into a result
 * intent with result code 1 and finishes. Status and storage code live in fields that the spinner
 * listeners update, while the other values are read from the text fields at click time. Tapping a
 * date field opens timeDialog, which builds a year/month/day picker dialog and writes the chosen
 * date back as year-MM-dd.
 */
package com.sydanix.mobilehrp.ui.logistics.apply;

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

public class LogisticsApplySearchActivity extends BaseActivity {

    private EditText etTimeStart, etTimeEnd, etName, etDept, etId, etPerson;
    private Spinner spStatus, spStorage;
    private Button btnSearch;
    /**
     * Current filter values; they start from the launching intent and are returned as extras of
     * the same names, so the caller should supply all of them, and dwbh must not be null because
     * init calls equals on it.
     */
    private String beginDate, endDate, goodsName, deptName, code, person, status, dwbh;
    /**
     * Working date state for timeDialog: c drives maxDay, month is zero-based as Calendar returns
     * it, and day is one-based and kept in step with the day picker so it can be clamped when the
     * month length shrinks.
     */
    private Calendar c;
    private int year, month, day, maxDay;
    /**
     * Display arrays indexed by picker value: index 0 of months is "01", so a zero-based Calendar
     * month is its own index; years and days are rebuilt on every dialog.
     */
    private String[] years, months = new String[]{"01", "02", "03", "04", "05", "06",
            "07", "08", "09", "10", "11", "12"}, days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_apply_search);
        setLeftTitle("查询");

        // A missing extra leaves its field null, and setText shows a null value as an empty field.
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        status = getIntent().getStringExtra("status");
        deptName = getIntent().getStringExtra("deptName");
        goodsName = getIntent().getStringExtra("goodsName");
        code = getIntent().getStringExtra("code");
        person = getIntent().getStringExtra("person");
        dwbh = getIntent().getStringExtra("dwbh");

        init();
    }

    private void init() {
        etTimeStart = (EditText) findViewById(R.id.et_logistics_apply_search_time_start);
        etTimeEnd = (EditText) findViewById(R.id.et_logistics_apply_search_time_end);
        etName = (EditText) findViewById(R.id.et_logistics_apply_search_name);
        etDept = (EditText) findViewById(R.id.et_logistics_apply_search_dept);
        etId = (EditText) findViewById(R.id.et_logistics_apply_search_id);
        etPerson = (EditText) findViewById(R.id.et_logistics_apply_search_person);

        etTimeStart.setText(beginDate);
        etTimeEnd.setText(endDate);
        etName.setText(goodsName);
        etDept.setText(deptName);
        etId.setText(code);
        etPerson.setText(person);

        spStatus = (Spinner) findViewById(R.id.sp_logistics_apply_search_status);
        spStorage = (Spinner) findViewById(R.id.sp_logistics_apply_search_storage);
        btnSearch = (Button) findViewById(R.id.btn_logistics_apply_search);

        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Free-text values are re-read here rather than tracked; String.valueOf of an
                // empty field gives an empty string, so the caller receives "" rather than null.
                beginDate = String.valueOf(etTimeStart.getText());
                endDate = String.valueOf(etTimeEnd.getText());
                goodsName = String.valueOf(etName.getText());
                deptName = String.valueOf(etDept.getText());
                code = String.valueOf(etId.getText());
                person = String.valueOf(etPerson.getText());

                Intent intent = new Intent();
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("goodsName", goodsName);
                intent.putExtra("deptName", deptName);
                intent.putExtra("code", code);
                intent.putExtra("person", person);
                // status and dwbh come from the spinner listeners, not from text fields.
                intent.putExtra("status", status);
                intent.putExtra("dwbh", dwbh);

                // The caller must check for result code 1, not RESULT_OK, to apply the new filter;
                // leaving by back returns no data.
                setResult(1, intent);
                finish();
            }
        });

        etTimeStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timeDialog(etTimeStart);
            }
        });

        etTimeEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An end date can only be chosen once a start date is set; the check looks only at
                // emptiness, not at whether the end comes after the start.
                if ("".equals(String.valueOf(etTimeStart.getText()))) {
                    Toast.makeText(LogisticsApplySearchActivity.this, "请先选择开始日期", Toast.LENGTH_SHORT).show();
                } else {
                    timeDialog(etTimeEnd);
                }
            }
        });

        // Position 0 means no status filter (""), position 1 maps to status "0" and position 2 to
        // "1"; the same mapping is used in both directions below and must stay in sync.
        String[] mItems = {"全部", "保存", "提交"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.sp_logistics_apply_search, mItems);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(R.layout.sp_logistics_apply_search);
        // 将adapter 添加到spinner中
        spStatus.setAdapter(adapter);

        // A status other than "", "0" or "1", including null, matches no branch and leaves the
        // spinner at its default position.
        if ("".equals(status)) {
            spStatus.setSelection(0);
        } else if ("0".equals(status)) {
            spStatus.setSelection(1);
        } else if ("1".equals(status)) {
            spStatus.setSelection(2);
        }

        // 添加事件Spinner事件监听
        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    status = "";
                } else if (position == 1) {
                    status = "0";
                } else if (position == 2) {
                    status = "1";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // 得到可选的仓库列表
        String list;
        String[] storages;
        // Builds the storage choices from the login's dwbh list: a bracketed form such as "[A, B]"
        // has its brackets stripped and is split on ", ", while a plain string is split on ","; an
        // empty list yields one empty entry.
        if (LoginMessage.getDwbhList().contains("[")) {
            list = LoginMessage.getDwbhList().replace("[", "");
            list = list.replace("]", "");
            storages = list.split(", ");
        } else {
            list = LoginMessage.getDwbhList();
            storages = list.split(",");
        }

        // 将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapterStorage = new ArrayAdapter<String>(this, R.layout.sp_logistics_orders_search_status,
                storages);
        // 设置下拉列表的风格
        adapterStorage.setDropDownViewResource(R.layout.sp_logistics_orders_search_status);
        // 将adapter 添加到spinner中
        spStorage.setAdapter(adapterStorage);

        // Each entry may carry a label after its code, so only the text before the first space is
        // compared: "01 Main" gives "01". The first entry that matches dwbh becomes the selection;
        // with no match the spinner stays on its default.
        for (int i = 0; i < storages.length; i++) {
            String d;
            if (storages[i].contains(" ")) {
                d = storages[i].substring(0, storages[i].indexOf(" "));
            } else {
                d = storages[i];
            }

            if (dwbh.equals(d)) {
                spStorage.setSelection(i);
                break;
            }
        }

        // 添加事件Spinner事件监听
        spStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the code part of the chosen entry, using the same first-space rule as the
                // loop above.
                dwbh = storages[position].contains(" ") ? storages[position].substring(0,
                        storages[position].indexOf(" ")) : storages[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * 选择日期弹框
     *
     * @param et 显示所选日期的输入框
     */
    public void timeDialog(final EditText et) {
        // Builds a fresh dialog on each call. The pickers always open on today's date, not on the
        // date already in et, and et changes only through the two buttons.
        View view = LayoutInflater.from(LogisticsApplySearchActivity.this).inflate(
                R.layout.dialog_logistics_apply_search_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(LogisticsApplySearchActivity.this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择时间");

        final NumberPicker np_logistics_apply_search_year = (NumberPicker) view
                .findViewById(R.id.np_logistics_apply_search_year);
        final NumberPicker np_logistics_apply_search_mon = (NumberPicker) view
                .findViewById(R.id.np_logistics_apply_search_mon);
        final NumberPicker np_logistics_apply_search_day = (NumberPicker) view
                .findViewById(R.id.np_logistics_apply_search_day);

        // Resets the shared calendar and date fields to now, so values left over from an earlier
        // dialog do not carry over.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);// 获取当前月份
        day = c.get(Calendar.DAY_OF_MONTH);
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 101 years centred on the current year: index i shows year - 50 + i, so index 50 is this
        // year, index 0 is fifty years back and index 100 is fifty ahead.
        years = new String[101];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        np_logistics_apply_search_year.setDisplayedValues(years);
        np_logistics_apply_search_year.setMinValue(0);
        np_logistics_apply_search_year.setMaxValue(years.length - 1);
        np_logistics_apply_search_year.setValue(50);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value changes only by scrolling or tapping and no keyboard opens.
        np_logistics_apply_search_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        np_logistics_apply_search_mon.setDisplayedValues(months);
        np_logistics_apply_search_mon.setMinValue(0);
        np_logistics_apply_search_mon.setMaxValue(months.length - 1);
        // Calendar months are zero-based, which matches the index into months.
        np_logistics_apply_search_mon.setValue(month);
        np_logistics_apply_search_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // One entry per day of the current month, zero-padded below 10: index 0 is "01", index 8
        // is "09" and index 9 is "10".
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = String.valueOf(i + 1);
            }
        }
        np_logistics_apply_search_day.setDisplayedValues(days);
        np_logistics_apply_search_day.setMinValue(0);
        np_logistics_apply_search_day.setMaxValue(days.length - 1);
        // The picker value is the day minus one.
        np_logistics_apply_search_day.setValue(day - 1);
        np_logistics_apply_search_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        np_logistics_apply_search_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Changing the year can change February's length, so the day list is rebuilt from
                // the calendar's new maximum.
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

                // Order matters. When the month gets longer, the longer array is set before the
                // maximum is raised; when it gets shorter, the maximum is lowered first. This
                // keeps the displayed array from ever being shorter than the picker's range.
                if (days.length - 1 > np_logistics_apply_search_day.getMaxValue()) {
                    np_logistics_apply_search_day.setDisplayedValues(days);
                    np_logistics_apply_search_day.setMaxValue(days.length - 1);
                } else {
                    np_logistics_apply_search_day.setMaxValue(days.length - 1);
                    np_logistics_apply_search_day.setDisplayedValues(days);
                }

                np_logistics_apply_search_day.setMinValue(0);
                // Clamps the kept day to the new month length: day 31 moving to a 30-day month
                // selects index 29 and sets day to 30. Otherwise the previous day stays selected.
                if (day > maxDay) {
                    np_logistics_apply_search_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_logistics_apply_search_day.setValue(day - 1);
                }
            }
        });

        np_logistics_apply_search_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The day is set to 1 before the month so a lenient calendar cannot roll over;
                // from the 31st, setting a 30-day month would otherwise spill into the next month
                // and give the wrong maximum.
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

                if (days.length - 1 > np_logistics_apply_search_day.getMaxValue()) {
                    np_logistics_apply_search_day.setDisplayedValues(days);
                    np_logistics_apply_search_day.setMaxValue(days.length - 1);
                } else {
                    np_logistics_apply_search_day.setMaxValue(days.length - 1);
                    np_logistics_apply_search_day.setDisplayedValues(days);
                }

                np_logistics_apply_search_day.setMinValue(0);
                if (day > maxDay) {
                    np_logistics_apply_search_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_logistics_apply_search_day.setValue(day - 1);
                }
            }
        });

        np_logistics_apply_search_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Keeps day one-based so the other listeners can compare it with maxDay when
                // clamping.
                day = newVal + 1;
            }
        });

        // 确定
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Joins the three displayed strings, giving year-MM-dd with a zero-padded month
                // and day.
                et.setText(years[np_logistics_apply_search_year.getValue()] + "-"
                        + months[np_logistics_apply_search_mon.getValue()] + "-"
                        + days[np_logistics_apply_search_day.getValue()]);

                dialog.dismiss();
            }
        });

        // 清空
        builder.setNegativeButton("清空", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the start date leaves any end date in place.
                et.setText("");
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
