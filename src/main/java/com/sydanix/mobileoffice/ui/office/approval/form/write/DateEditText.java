/*
 * Date field backed by a DatePickerPopupWindow; the text box is made non-focusable, so a tap opens
 * the picker at the bottom of the root view instead of a keyboard. The constructor that takes a
 * title and container also pairs a field whose title contains 开始时间 with the field whose title
 * contains 结束时间. On tap it passes the partner's value to the picker as the other time. After a
 * pick, the listener built in initView calls calDays to write a day count into a read-only field
 * of the same container.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.write;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.ui.office.approval.form.FormInput;
import com.sydanix.mobileoffice.ui.office.approval.form.read.ReadInput;
import com.sydanix.mobileoffice.widget.DatePickerPopupWindow;

import java.util.Date;

public class DateEditText extends SingleEditTextInput {

    private static final Log logger = LogFactory.getLog(DateEditText.class);

    private DatePickerPopupWindow mDatePickerPopupWindow;
    private DatePickerPopupWindow.OnDatePickerListener mOnDatePickerListener;
    private String mTitle;
    private Boolean isEdit = true;
    private LinearLayout container;


    public DateEditText(Context context) {
        super(context);

        mDatePickerPopupWindow = new DatePickerPopupWindow(context);

        // Without focus the keyboard never opens, but clicks still reach the listener below.
        mInputEt.setFocusable(false);
        mInputEt.setFocusableInTouchMode(false);

        mInputEt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDatePickerPopupWindow.showAtLocation(v.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });

    }

    public DateEditText(Context context, Boolean isEdit) {
        super(context, isEdit);

        mDatePickerPopupWindow = new DatePickerPopupWindow(context);

        mInputEt.setFocusable(false);
        mInputEt.setFocusableInTouchMode(false);

        mInputEt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDatePickerPopupWindow.showAtLocation(v.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });
    }

    public DateEditText(Context context, long thisTime, final String title, final LinearLayout mContainer) {
        super(context);
        // container and mTitle are set only here. The pick listener needs both to compute days, so
        // inputs built with the other constructors never trigger calDays.
        this.container = mContainer;
        this.mTitle = title;
        mDatePickerPopupWindow = new DatePickerPopupWindow(context, title);

        mInputEt.setFocusable(false);
        mInputEt.setFocusableInTouchMode(false);

        mInputEt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the current text to the picker before showing it.
                mDatePickerPopupWindow.setThisTime(String.valueOf(mInputEt.getText()));
                // Scans the sibling inputs for the first write input whose title names the
                // opposite end of the range. The loop stops at that match even when its value is
                // empty, and a title matching neither phrase finds nothing.
                for (int i = 0;i<mContainer.getChildCount();i++){
                    View child = mContainer.getChildAt(i);
                    FormInput input = (FormInput) child.getTag(R.id.input);
                    if (input != null && input instanceof WriteInput){
                        if (title.contains("开始时间")){
                            FormTplEle ele = input.getFormTplEle();
                            String eleTitle = ele.getTitle();
                            if (eleTitle.contains("结束时间")){
                                String value = input.getValue();
                                if (!StringUtils.isNull(value)){
                                    mDatePickerPopupWindow.setOtherTime(value);
                                }
                                break;
                            }

                        }else if (title.contains("结束时间")){
                            FormTplEle ele = input.getFormTplEle();
                            String eleTitle = ele.getTitle();
                            if (eleTitle.contains("开始时间")){
                                String value = input.getValue();
                                if (!StringUtils.isNull(value)){
                                    mDatePickerPopupWindow.setOtherTime(value);
                                }
                                break;
                            }

                        }
                    }
                }
                mDatePickerPopupWindow.showAtLocation(v.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });

        // A zero time leaves the field blank; any other value is shown as a yyyy-MM-dd date.
        if (thisTime != 0l) {
            mInputEt.setText(DateUtil.getDateStr(thisTime, "yyyy-MM-dd"));
        }
    }

    /**
     * Expects start and end as text with a space before the HH:mm time, because the part after the
     * first space is parsed as the time of day; a string without a space throws.
     */
    private void calDays(String start,String end,LinearLayout container){
        Date startTime = DateUtil.toDate(start, "yyyy-MM-dd");
        Date endTime = DateUtil.toDate(end, "yyyy-MM-dd");
        Date startDetailTime = DateUtil.toDate(start.split(" ")[1], "HH:mm");
        Date endDetailTime = DateUtil.toDate(end.split(" ")[1], "HH:mm");
        String dayCount = "";
        // Same day: starting before the value from LoginMessage.getNapEndTime() and ending at or
        // before it counts 0.5. Ending after it counts 1, and starting after it counts 0.5.
        if (startTime.getTime() == endTime.getTime()){
            if (startDetailTime.getTime() < LoginMessage.getNapEndTime()) {//在午休结束时间之前
                if (endDetailTime.getTime() <= LoginMessage.getNapEndTime()) {
                    dayCount = "0.5";
                } else {
                    dayCount = "1";
                }
            } else {//在午休结束时间之后
                dayCount = "0.5";
            }
        }else {
            //算了天数
            int i = (int) ((endTime.getTime() - startTime.getTime()) / 1000 / 60 / 60 / 24);
            //算了半天数
            double j = 0;
            // The start half adds 1 before nap end, else 0.5; the end half adds 0.5 at or before
            // nap end, else 1. Example: the morning of day D to the afternoon of D+2 gives i 2 and
            // j 2, total 3.0. The afternoon of D to the morning of D+1 gives i 1 and j 1, total
            // 1.0.
            if (startDetailTime.getTime() < LoginMessage.getNapEndTime()) {
                j += 1;
            } else {
                j += 0.5;
            }

            if (endDetailTime.getTime() <= LoginMessage.getNapEndTime()) {
                j += 0.5;
            } else {
                j += 1;
            }

            // j is a double, so the sum prints with a decimal point, such as 3.0, while the
            // same-day branch yields 0.5 or 1.
            dayCount = j + i - 1 + "";
        }
        // write the day count into the read-only days field
        for (int index = 0; index < container.getChildCount(); index++) {
            View childView = container.getChildAt(index);
            FormInput childInput = (FormInput) childView.getTag(R.id.input);
            // Only read inputs are checked, and only the first one whose op id equals the fixed id
            // receives the count with 天 appended.
            if (childInput != null && childInput instanceof ReadInput) {
                FormTplEle ele = childInput.getFormTplEle();
                if (ele.getOpId().equals("4ffe90f7d61943b0b361d9cb9f180d4e")) {
                    childInput.setValue(dayCount + "天");
                    break;
                }
            }
        }
    }
    @Override
    public void initView(FormTplEle ele) {
        super.initView(ele);


        // The listener is built only once, so a later initView neither clears the text again nor
        // reconfigures the picker.
        if (mOnDatePickerListener == null) {

            // Fields whose title contains 补卡 keep any text already present; all others start
            // empty.
            if(! ele.getTitle().contains("补卡")){
                mInputEt.setText("");
            }

            String title = ele.getTitle();
            // The picker is configured from the title and the element's data01 value.
            mDatePickerPopupWindow.initValues(title,ele.getData01());
            mOnDatePickerListener = new DatePickerPopupWindow.OnDatePickerListener() {

                @Override
                public void pick(String dateStr) {
                    mInputEt.setText(dateStr);
                    // Inputs made without a title and container stop after showing the picked
                    // date.
                    if (container == null || mTitle == null) {
                        return;
                    }
                    // Finds the partner as the click handler does and calls calDays with the start
                    // first. A picked start pairs with the end field's value, and a picked end
                    // pairs with the start field's value. Nothing is computed while the partner is
                    // empty.
                    for (int i = 0;i<container.getChildCount();i++){
                        View child = container.getChildAt(i);
                        FormInput input = (FormInput) child.getTag(R.id.input);
                        if (input != null && input instanceof WriteInput){
                            if (mTitle.contains("开始时间")){
                                FormTplEle ele = input.getFormTplEle();
                                String eleTitle = ele.getTitle();
                                if (eleTitle.contains("结束时间")){
                                    String value = input.getValue();
                                    if (!StringUtils.isNull(value)){
                                        calDays(dateStr,value,container);
                                    }
                                    break;
                                }

                            }else if (mTitle.contains("结束时间")){
                                FormTplEle ele = input.getFormTplEle();
                                String eleTitle = ele.getTitle();
                                if (eleTitle.contains("开始时间")){
                                    String value = input.getValue();
                                    if (!StringUtils.isNull(value)){
                                        calDays(value,dateStr,container);
                                    }
                                    break;
                                }

                            }
                        }
                    }
                }
            };

            mDatePickerPopupWindow.setOnDatePickerListener(mOnDatePickerListener);
        }


    }
}
