/*
 * Abstract base for read-only form inputs that only forwards its two constructors, with or without
 * the edit flag, to FormInput.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.read;

import android.content.Context;

import com.sydanix.mobileoffice.ui.office.approval.form.FormInput;

public abstract class ReadInput extends FormInput {

    public ReadInput(Context context) {
        super(context);
    }

    public ReadInput(Context context, Boolean isEdit){
        super(context, isEdit);
    }
}
