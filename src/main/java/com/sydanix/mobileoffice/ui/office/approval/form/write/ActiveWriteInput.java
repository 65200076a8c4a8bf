/*
 * Base for write inputs whose value is picked in another activity. setFormTplEle links this input
 * to the element and takes the element's InputActiveChannel. It then makes the subclass's click
 * view launch that channel's intent for a result, and finally hands the element to the superclass.
 */
package com.sydanix.mobileoffice.ui.office.approval.form.write;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.ui.office.approval.form.InputActiveChannel;

public abstract class ActiveWriteInput extends WriteInput {

    protected InputActiveChannel mInputActiveChannel;
    public ActiveWriteInput(Activity activity) {
        super(activity);
    }

    public abstract View getClickActiveView();

    @Override
    public void setFormTplEle(FormTplEle ele) {

        ele.setActiveWriteInput(this);
        mInputActiveChannel = ele.getInputActiveChannel();
        // Subclasses that return null get no click handling.
        View clickActiveView = getClickActiveView();
        if (clickActiveView != null) {
            clickActiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = mInputActiveChannel.startRequest();
                    // The cast requires the input's context to be an Activity.
                    Activity activity = (Activity) getContext();
                    // request codes of active inputs are offset by 1110
                    activity.startActivityForResult(intent, InputActiveChannel.BASE_REQUEST_START + mInputActiveChannel.getRequestCode());

                }
            });
        }

        super.setFormTplEle(ele);
    }

}
