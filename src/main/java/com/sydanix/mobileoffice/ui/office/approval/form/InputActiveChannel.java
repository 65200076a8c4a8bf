/*
 * Contract for an input that is activated through an Intent: it supplies a request code and that
 * Intent, and it receives the returned data through onActive.
 */
package com.sydanix.mobileoffice.ui.office.approval.form;

import android.content.Intent;

import com.sydanix.mobileoffice.ui.office.approval.form.write.ActiveWriteInput;

public interface InputActiveChannel {

    int BASE_REQUEST_START = 1110; //请求码的初始值

    int getRequestCode();

    Intent startRequest();

    /**
     * 输入框被激活后通知己方进行操作的回调
     *
     * @param aWi        输入框被激活的输入框
     * @param returnData 激活后接收的数据
     */
    void onActive(ActiveWriteInput aWi, Intent returnData);

}
