/*
 * Lets the user edit a date range and a goods name for a purchase-plan search, then hands the
 * values back to the screen that opened it. The three values arrive as intent extras and fill the
 * fields. On search they are packed into a result intent before the activity finishes. Tapping a
 * date field opens a dialog with year, month and day NumberPickers that start on today. The year
 * and month listeners rebuild the day list to fit the chosen month, and they share the Calendar
 * and the year/month/day fields with the dialog code.
 */
package com.sydanix.mobilehrp.ui.logistics.dept;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

import java.util.Calendar;

public class LogisticsDeptBuyPlanSearchActivity extends BaseActivity {
    private EditText etTimeStart, etTimeEnd, etName;
    private Button btnSearch;

    /**
     * Carried in from and back to the caller under the keys "beginDate", "endDate" and
     * "goodsName"; getStringExtra gives null for any key the caller did not set.
     */
    private String beginDate, endDate, goodsName;

    /**
     * Recreated by each timeDialog call and then changed in place by the year and month listeners,
     * so it always describes the month the pickers show.
     */
    private Calendar c;
    /**
     * months is fixed, so index 0 is "01"; years and days are rebuilt every time a dialog opens,
     * and days is rebuilt again on each year or month change.
     */
    private String[] years, months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"}, days;
    /**
     * month is zero-based like Calendar.MONTH, so it is also the month picker index; day is
     * one-based, so the day picker index is day - 1; maxDay is the length of the month the pickers
     * show.
     */
    private int year, month, day, maxDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_dept_buy_plan_search);
        setLeftTitle("查询");
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        goodsName = getIntent().getStringExtra("goodsName");
        init();
    }

    private void init() {
        etTimeStart = (EditText) findViewById(R.id.et_logistics_dept_buy_plan_search_time_start);
        etTimeEnd = (EditText) findViewById(R.id.et_logistics_dept_buy_plan_search_time_end);
        etName = (EditText) findViewById(R.id.et_logistics_dept_buy_plan_search_name);
        
        etTimeStart.setText(beginDate);
        etTimeEnd.setText(endDate);
        etName.setText(goodsName);
        
        btnSearch = (Button) findViewById(R.id.btn_logistics_dept_buy_plan_search);


        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf on the Editable yields its text, which is an empty string when
                // the field has been cleared.
                beginDate = String.valueOf(etTimeStart.getText());
                endDate = String.valueOf(etTimeEnd.getText());
                goodsName = String.valueOf(etName.getText());
                Intent intent = new Intent();
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("goodsName", goodsName);
                // The result code is the literal 1, not RESULT_OK, so the caller has to check for
                // 1.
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
                // The end date cannot be picked until the start field has text; using "清空" on the
                // start date blocks the end date again.
                if ("".equals(String.valueOf(etTimeStart.getText()))) {
                    Toast.makeText(LogisticsDeptBuyPlanSearchActivity.this, "请先选择开始日期", Toast.LENGTH_SHORT).show();
                } else {
                    timeDialog(etTimeEnd);
                }
            }
        });
    }

    /**
     * Builds and shows the date dialog for the field et. The pickers always start on today, not on
     * the date already in the field. "确定" writes the picked date into et, and "清空" empties it.
     */
    public void timeDialog(EditText et) {
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_logistics_dept_buy_plan_search_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(rootView);
        builder.setTitle("选择时间");

        // A fresh Calendar means each dialog starts from the current date, whatever an earlier
        // dialog picked.
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);//当前年
        month = c.get(Calendar.MONTH);//当前月
        day = c.get(Calendar.DAY_OF_MONTH);//当前日期
        maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);//当月的最大值

        final NumberPicker np_logistics_dept_buy_plan_search_year = (NumberPicker) rootView.findViewById(R.id.np_logistics_dept_buy_plan_search_year);
        // Index i shows year - 50 + i, so the 101 entries run from 50 years back to 50 years
        // ahead, and index 50 is the current year.
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            years[i] = String.valueOf(year - 50 + i);
        }
        np_logistics_dept_buy_plan_search_year.setDisplayedValues(years);
        np_logistics_dept_buy_plan_search_year.setMinValue(0);
        np_logistics_dept_buy_plan_search_year.setMaxValue(years.length - 1);
        np_logistics_dept_buy_plan_search_year.setValue(50);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        np_logistics_dept_buy_plan_search_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_logistics_dept_buy_plan_search_mon = (NumberPicker) rootView.findViewById(R.id.np_logistics_dept_buy_plan_search_mon);
        np_logistics_dept_buy_plan_search_mon.setDisplayedValues(months);
        np_logistics_dept_buy_plan_search_mon.setMinValue(0);
        np_logistics_dept_buy_plan_search_mon.setMaxValue(months.length - 1);
        // Calendar months are zero-based, which matches the picker index directly: March is 2, and
        // index 2 shows "03".
        np_logistics_dept_buy_plan_search_mon.setValue(month);
        np_logistics_dept_buy_plan_search_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final NumberPicker np_logistics_dept_buy_plan_search_day = (NumberPicker) rootView.findViewById(R.id.np_logistics_dept_buy_plan_search_day);
        // Builds the labels "01" to maxDay, zero-padded to two digits for the first nine days; for
        // a 30-day month the last label is "30" at index 29.
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = String.valueOf(i + 1);
            }
        }
        np_logistics_dept_buy_plan_search_day.setDisplayedValues(days);
        np_logistics_dept_buy_plan_search_day.setMinValue(0);
        np_logistics_dept_buy_plan_search_day.setMaxValue(days.length - 1);
        np_logistics_dept_buy_plan_search_day.setValue(day - 1);
        np_logistics_dept_buy_plan_search_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        np_logistics_dept_buy_plan_search_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // keep the calendar from rolling into the next month
                c.set(Calendar.DAY_OF_MONTH, 1);
                // The year is read back from the displayed label, because the picker value is only
                // an index into years.
                c.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = c.get(Calendar.YEAR);//当前年
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);//当月的最大值
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
                }

                // NumberPicker reads displayed values by value minus min. The order here keeps the
                // picker range within the array at every step. Going from 28 to 31 days, the
                // longer array is set before the max rises; going from 31 to 30, the max drops
                // before the shorter array is set.
                if ((days.length - 1) > np_logistics_dept_buy_plan_search_day.getMaxValue()) {
                    np_logistics_dept_buy_plan_search_day.setDisplayedValues(days);
                    np_logistics_dept_buy_plan_search_day.setMaxValue(days.length - 1);
                } else {
                    np_logistics_dept_buy_plan_search_day.setMaxValue(days.length - 1);
                    np_logistics_dept_buy_plan_search_day.setDisplayedValues(days);
                }
                np_logistics_dept_buy_plan_search_day.setMinValue(0);

                // Keeps the remembered day inside the new month. A day of 31 moved to a 30-day
                // month sets the picker to index 29 and day to 30. A setValue call does not fire
                // the day listener, so day is updated here by hand.
                if (day > maxDay) {
                    np_logistics_dept_buy_plan_search_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_logistics_dept_buy_plan_search_day.setValue(day - 1);
                }
            }
        });

        np_logistics_dept_buy_plan_search_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // keep the calendar from rolling into the next month
                c.set(Calendar.DAY_OF_MONTH, 1);
                // newVal is the zero-based month index, the same numbering Calendar.MONTH uses.
                c.set(Calendar.MONTH, newVal);
                month = c.get(Calendar.MONTH);//当前月
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);//当月的最大值
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
                }

                if ((days.length - 1) > np_logistics_dept_buy_plan_search_day.getMaxValue()) {
                    np_logistics_dept_buy_plan_search_day.setDisplayedValues(days);
                    np_logistics_dept_buy_plan_search_day.setMaxValue(days.length - 1);
                } else {
                    np_logistics_dept_buy_plan_search_day.setMaxValue(days.length - 1);
                    np_logistics_dept_buy_plan_search_day.setDisplayedValues(days);
                }
                np_logistics_dept_buy_plan_search_day.setMinValue(0);

                if (day > maxDay) {
                    np_logistics_dept_buy_plan_search_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_logistics_dept_buy_plan_search_day.setValue(day - 1);
                }
            }
        });

        np_logistics_dept_buy_plan_search_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Converts the picker index back to a one-based day, so index 0 becomes day 1.
                day = newVal + 1;
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Joins the three displayed labels as year-month-day with zero-padded month and
                // day, such as "03" and "07". It reads days, which the listeners keep in step with
                // the day picker.
                et.setText(years[np_logistics_dept_buy_plan_search_year.getValue()] + "-"
                        + months[np_logistics_dept_buy_plan_search_mon.getValue()] + "-"
                        + days[np_logistics_dept_buy_plan_search_day.getValue()]);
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
        builder.create().show();
    }
}
