/*
 * Read-only form field prefilled with the employee name held by UserInfo. getValue returns the
 * shown text, while getRealValue and getPicEle return null and setRealValue ignores its input.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.read;

import android.content.Context;
import android.widget.GridView;

import com.sydanix.mobileoffice.data.UserInfo;

public class ApplyerInput extends ReadTextInput {

    public ApplyerInput(Context context) {
        super(context);
    }

    public ApplyerInput(Context context, Boolean isEdit) {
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
     * Requires UserInfo to hold an employee, since the chain dereferences it directly.
     */
    @Override
    public void initValue() {
        mInputTv.setText(UserInfo.getUserInfo().getEmployee().getName());
    }

}
