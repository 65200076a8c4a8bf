/*
 * Read-only form field that fills its text view with DateUtil.getCurrTime() when initialised and
 * reports that text as its value. It has no picture grid and no separate real value.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.read;

import android.content.Context;
import android.widget.GridView;

import com.sydanix.corelib.util.DateUtil;

public class ApplyDateInput extends ReadTextInput {

    public ApplyDateInput(Context context) {
        super(context);
    }

    public ApplyDateInput(Context context, Boolean isEdit) {
        super(context, isEdit);
    }

    @Override
    public GridView getPicEle() {
        return null;
    }

    @Override
    public String getRealValue() {
        return null;
    }

    @Override
    public void setRealValue(String value) {

    }

    @Override
    public String getValue() {
        return mInputTv.getText().toString();
    }

    /**
     * Called from ReadTextInput.initView after the icon and title are set.
     */
    @Override
    public void initValue() {
        mInputTv.setText(DateUtil.getCurrTime());
    }

}
