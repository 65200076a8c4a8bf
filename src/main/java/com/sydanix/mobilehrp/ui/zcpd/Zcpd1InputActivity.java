/*
 * Lets the user enter one asset record by hand for an inventory plan and post it to the server.
 * onCreate reads the plan guid, department name, year and month from the launching intent, and
 * init then binds the form views and their listeners. The commit button copies the field texts
 * into the string fields, checks the required ones and calls handle, which wraps them in a one-row
 * JSON array and posts them together with the logged-in user's values. handleResponseListener
 * shows a loading dialog while the request runs. The two date fields are filled through
 * timeDialog, whose three pickers share the calendar, year, month, day and days fields.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Zcpd1InputActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    /**
     * These fields are a copy of the form contents. Each commit click refreshes them from the
     * EditTexts before handle reads them.
     */
    private String id = "";
    private String name = "";
    private String size = "";
    private String money = "";
    private String time = "";
    private String date = "";
    private String remark = "";
    /**
     * Set from intent extras in onCreate. planGuid is sent both inside the row and as its own
     * request parameter.
     */
    private String planGuid = "";
    private String deptName = "";
    private String place = "";

    private Button btnCommit;
    private EditText etId;
    private EditText etName;
    private EditText etSize;
    private EditText etMoney;
    private EditText etPlace;
    private EditText etDept;
    private EditText etTime;
    private EditText etDate;
    private EditText etRemark;
    private CheckBox cbRemark;
    /**
     * These are taken from the intent and sent unchanged as theyear and themonth in the row.
     */
    private String theYear = "";
    private String theMonth = "";

    /**
     * Picker state shared by timeDialog and its listeners, and reset to the current date each time
     * the dialog opens. month is zero-based as in Calendar, day is one-based, and maxDay is the
     * day count of the month the pickers currently show.
     */
    private Calendar calendar;

    private int year;
    private int month;
    private int day;
    private int maxDay;

    /**
     * Picker labels. years gets 101 entries with the current year at index 50. months is indexed
     * like Calendar.MONTH. days holds maxDay zero-padded entries and is rebuilt whenever the year
     * or month changes.
     */
    private String[] years;
    private String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    private String[] days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcpd_input);
        setLeftTitle("手工录入盘盈单");
        // Extras are read before init because init writes deptName into etDept.
        planGuid = getIntent().getStringExtra("planGuid");
        deptName = getIntent().getStringExtra("deptName");
        theYear = getIntent().getStringExtra("theYear");
        theMonth = getIntent().getStringExtra("theMonth");
        init();

    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        btnCommit = (Button) findViewById(R.id.btn_zcpd_input_commit);
        etId = (EditText) findViewById(R.id.et_zcpd_input_id);
        etName = (EditText) findViewById(R.id.et_zcpd_input_name);
        etSize = (EditText) findViewById(R.id.et_zcpd_input_size);
        etMoney = (EditText) findViewById(R.id.et_zcpd_input_money);
        etDept = (EditText) findViewById(R.id.et_zcpd_input_dept);
        etDept.setText(deptName);
        etPlace = (EditText) findViewById(R.id.et_zcpd_input_place);
        etTime = (EditText) findViewById(R.id.et_zcpd_input_time);
        etDate = (EditText) findViewById(R.id.et_zcpd_input_date);
        etRemark = (EditText) findViewById(R.id.et_zcpd_input_remark);
        cbRemark = (CheckBox) findViewById(R.id.cb_zcpd1_input_remark);

        btnCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Snapshot all inputs first so that handle, which reads the fields rather than the
                // views, sees this click's values.
                id = String.valueOf(etId.getText());
                name = String.valueOf(etName.getText());
                size = String.valueOf(etSize.getText());
                money = String.valueOf(etMoney.getText());
                time = String.valueOf(etTime.getText());
                date = String.valueOf(etDate.getText());
                // The remark goes through StringUtils.replaceBlank before being stored.
                remark = StringUtils.replaceBlank(String.valueOf(etRemark.getText()));
                place = String.valueOf(etPlace.getText());

                // Checks run in order and only the first empty required field is reported. Id,
                // value, both dates and remark may be left empty.
                if ("".equals(name)) {
                    ToastUtil.toast(Zcpd1InputActivity.this, "名称不能为空");
                } else if ("".equals(size)) {
                    ToastUtil.toast(Zcpd1InputActivity.this, "规格不能为空");
                } else if ("".equals(deptName)) {
                    ToastUtil.toast(Zcpd1InputActivity.this, "使用科室不能为空");
                } else if ("".equals(place)) {
                    ToastUtil.toast(Zcpd1InputActivity.this, "存放地点不能为空");
                } else {
                    handle();
                }
            }

        });

        // Both date fields open the same dialog, and the picked date is written back into
        // whichever field was tapped.
        etTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timeDialog(etTime);
            }

        });

        etDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timeDialog(etDate);
            }

        });

        // Checking the box copies the checkbox's own label into the remark field, and unchecking
        // it clears the field, including any typed text. The cursor is then moved to the end of
        // the new text.
        cbRemark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                String remark = String.valueOf(cbRemark.getText());
                if (isChecked) {
                    etRemark.setText(remark);
                } else {
                    etRemark.setText("");
                }
                etRemark.setSelection(String.valueOf(etRemark.getText()).length());
            }
        });

    }

    /**
     * Builds the single-row payload from the fields set by the commit click and queues the POST.
     * The reply is handled by handleResponseListener.
     */
    private void handle() {
        JsonArray gridData = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        // card_guid, plan_detail_guid, card_count, zhangmian_count and shiystate_name are fixed
        // values, not taken from the form.
        jsonObject.addProperty("card_guid", "1");
        jsonObject.addProperty("plan_guid", planGuid);
        jsonObject.addProperty("plan_detail_guid", "1");
        jsonObject.addProperty("zicbh", id);
        jsonObject.addProperty("zicmc", name);
        jsonObject.addProperty("zicgg", size);
        jsonObject.addProperty("deptidname", deptName);
        jsonObject.addProperty("card_count", "1");
        jsonObject.addProperty("luzdate", time);
        jsonObject.addProperty("shiydate", date);
        jsonObject.addProperty("zicjz", money);
        jsonObject.addProperty("shiystate_name", "在用");
        jsonObject.addProperty("theyear", theYear);
        jsonObject.addProperty("themonth", theMonth);
        jsonObject.addProperty("zhangmian_count", "0");
        jsonObject.addProperty("card_cunfdd", place);
        jsonObject.addProperty("card_remark", remark);
        gridData.add(jsonObject);

        Map<String, Object> params = new HashMap<>();
        params.put("planGuid", planGuid);
        // The array is serialized to JSON text, for example [{"card_guid":"1",...}], so it travels
        // as one string parameter.
        params.put("gridData", String.valueOf(gridData));
        // The user id, password, unit id and org number come from LoginMessage, and authDate comes
        // from getDate.
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(
                new JsonObjectPostRequest(AppConfig.NetWork.URI_ZCPD_PLAN_HANDLE, params, new handleResponseListener()));
    }

    /**
     * Shows a year, month and day picker dialog starting at today. On confirm it writes the chosen
     * date into et as year-MM-dd. Cancelling leaves et unchanged.
     */
    public void timeDialog(final EditText et) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_zcpd_input_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择时间");
        // A fresh Calendar each time, so a previous dialog's choice never carries over into the
        // initial values.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        final NumberPicker np_zcpd_input_year = (NumberPicker) view.findViewById(R.id.np_zcpd_input_year);
        years = new String[101];
        for (int i = 0; i < 101; i++) {
            // Index i maps to year - 50 + i, so index 0 is fifty years before the current year and
            // index 100 is fifty years after it.
            years[i] = String.valueOf(year - 50 + i);
        }
        np_zcpd_input_year.setDisplayedValues(years);
        np_zcpd_input_year.setMinValue(0);
        np_zcpd_input_year.setMaxValue(years.length - 1);
        // Index 50 is the current year.
        np_zcpd_input_year.setValue(50);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change by scrolling and the soft keyboard is not opened.
        np_zcpd_input_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final NumberPicker np_zcpd_input_mon = (NumberPicker) view.findViewById(R.id.np_zcpd_input_mon);
        np_zcpd_input_mon.setDisplayedValues(months);
        np_zcpd_input_mon.setMinValue(0);
        np_zcpd_input_mon.setMaxValue(months.length - 1);
        // The Calendar month is zero-based and matches the months array index, so month 0 shows
        // "01".
        np_zcpd_input_mon.setValue(month);
        np_zcpd_input_mon.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final NumberPicker np_zcpd_input_day = (NumberPicker) view.findViewById(R.id.np_zcpd_input_day);
        // Zero-padded labels: i = 0 gives "01", i = 8 gives "09", i = 9 gives "10".
        days = new String[maxDay];
        for (int i = 0; i < maxDay; i++) {
            if (i < 9) {
                days[i] = "0" + (i + 1);
            } else {
                days[i] = String.valueOf(i + 1);
            }
        }
        np_zcpd_input_day.setDisplayedValues(days);
        np_zcpd_input_day.setMinValue(0);
        np_zcpd_input_day.setMaxValue(days.length - 1);
        // The picker index is one less than the day of the month.
        np_zcpd_input_day.setValue(day - 1);
        np_zcpd_input_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_zcpd_input_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // keep the calendar from rolling into the next month (e.g. Feb 29 in a non-leap year)
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The picker index is turned back into a real year through the label array.
                calendar.set(Calendar.YEAR, Integer.parseInt(years[newVal]));
                year = calendar.get(Calendar.YEAR);
                maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
                }
                // When the month grows, the longer labels go in before the max is raised. When it
                // shrinks, the max is lowered before the shorter labels go in. Either way the
                // picker never has more values than labels.
                if (days.length - 1 > np_zcpd_input_day.getMaxValue()) {
                    np_zcpd_input_day.setDisplayedValues(days);
                    np_zcpd_input_day.setMaxValue(days.length - 1);
                } else {
                    np_zcpd_input_day.setMaxValue(days.length - 1);
                    np_zcpd_input_day.setDisplayedValues(days);
                }
                np_zcpd_input_day.setMinValue(0);
                // Clamps the kept day to the new month. For example, day 31 moving into a 30-day
                // month sets the picker to index 29 and day to 30.
                if (day > maxDay) {
                    np_zcpd_input_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_zcpd_input_day.setValue(day - 1);
                }
            }
        });
        np_zcpd_input_mon.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // keep the calendar from rolling into the next month (e.g. the 31st into February)
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The picker index 0 to 11 is used directly as a Calendar month. The year comes
                // from this shared calendar, so a year changed earlier is respected.
                calendar.set(Calendar.MONTH, newVal);
                month = calendar.get(Calendar.MONTH);
                maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                days = new String[maxDay];
                for (int i = 0; i < maxDay; i++) {
                    if (i < 9) {
                        days[i] = "0" + (i + 1);
                    } else {
                        days[i] = String.valueOf(i + 1);
                    }
                }
                // Uses the same label and max order as the year listener, for the same reason.
                if (days.length - 1 > np_zcpd_input_day.getMaxValue()) {
                    np_zcpd_input_day.setDisplayedValues(days);
                    np_zcpd_input_day.setMaxValue(days.length - 1);
                } else {
                    np_zcpd_input_day.setMaxValue(days.length - 1);
                    np_zcpd_input_day.setDisplayedValues(days);
                }
                np_zcpd_input_day.setMinValue(0);
                // For example, day 30 moving into a 28-day February gives index 27 and day 28. A
                // shorter kept day is restored unchanged.
                if (day > maxDay) {
                    np_zcpd_input_day.setValue(maxDay - 1);
                    day = maxDay;
                } else {
                    np_zcpd_input_day.setValue(day - 1);
                }
            }

        });

        np_zcpd_input_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Stores the one-based day so later year or month changes can keep it or clamp it.
                day = newVal + 1;
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the three labels at the current indices. For example, indices 50, 2 and 4
                // give the current year followed by "-03-05". days is the latest rebuilt array, so
                // its size matches the day picker.
                et.setText(years[np_zcpd_input_year.getValue()] + "-" + months[np_zcpd_input_mon.getValue()] + "-"
                        + days[np_zcpd_input_day.getValue()]);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Sets the transparency of the whole activity window.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 触摸事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches no view consumed. It hides the soft keyboard of whichever view
        // has focus.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 按键响应
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes without setting a result, so the caller gets the default
        // result. Repeated key events fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Listens to the commit request. The loading dialog is shown before it starts and dismissed
     * when it finishes, whether it succeeded or failed.
     */
    private class handleResponseListener extends BasicResponseListener<JSONObject> {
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
                // getBoolean and getString throw if a key is missing or has the wrong type. The
                // catch below turns that into a generic toast.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                // The outer success flag covers the request itself, and the inner data.flag covers
                // the save. Each failure shows its own server message.
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String message = data.getString("message");
                    if (flag) {
                        ToastUtil.toast(Zcpd1InputActivity.this, "操作成功");
                        // Result code 2 tells the caller the record was saved. This is the only
                        // path that sets a result before finishing.
                        setResult(2);
                        Zcpd1InputActivity.this.finish();
                    } else {
                        ToastUtil.toast(Zcpd1InputActivity.this, message);
                    }
                } else {
                    ToastUtil.toast(Zcpd1InputActivity.this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.toast(Zcpd1InputActivity.this, "数据异常");
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            // Timeouts, server errors and all other failures each get their own retry prompt.
            if (error instanceof TimeoutError) {
                Toast.makeText(Zcpd1InputActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(Zcpd1InputActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Zcpd1InputActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
