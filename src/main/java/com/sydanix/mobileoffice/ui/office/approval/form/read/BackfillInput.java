/*
 * Read-only text field that shows the template element's default value and returns the displayed
 * text as its value. Its real value and picture grid are null.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.read;

import android.content.Context;
import android.widget.GridView;

public class BackfillInput extends ReadTextInput {

    public BackfillInput(Context context) {
        super(context);
    }

    public BackfillInput(Context context, Boolean isEdit) {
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
     * mEle is a base-class field and must already hold the element when initView calls this.
     */
    @Override
    public void initValue() {
        mInputTv.setText(mEle.getDefaultValue());
    }
}
