/*
 * Routes activity results back to the input channels of custom form elements. registerChannel
 * records each element's channel along with its write input. onActivityResult matches the incoming
 * request code against each registered channel's offset code, and hands the data to that channel
 * only on RESULT_OK. Channels must be registered before the result arrives, or nothing is
 * dispatched.
 */
package com.sydanix.mobileoffice.ui.base;

import android.content.Intent;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.mobileoffice.data.FormTplEle;
import com.sydanix.mobileoffice.ui.office.approval.form.InputActiveChannel;
import com.sydanix.mobileoffice.ui.office.approval.form.write.ActiveWriteInput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFormBaseActivity extends BaseActivity {

    private static final Log logger = LogFactory.getLog(CustomFormBaseActivity.class);

    /**
     * Channels in registration order. The result loop stops at the first match, so an earlier
     * entry wins over any later one with the same code.
     */
    private List<InputActiveChannel> mChannels = new ArrayList<InputActiveChannel>();
    /**
     * Keyed by channel. Registering an equal channel again replaces its write input.
     */
    private Map<InputActiveChannel, ActiveWriteInput> mMap = new HashMap<InputActiveChannel, ActiveWriteInput>();

    public void registerChannel(List<FormTplEle> formTplItems) {
        for (FormTplEle ei : formTplItems) {
            if (ei.getInputActiveChannel() != null) {
                mChannels.add(ei.getInputActiveChannel());
                mMap.put(ei.getInputActiveChannel(), ei.getActiveWriteInput());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (InputActiveChannel channel : mChannels) {
            // 自定义表单请求码在通道请求码上偏移 1110
            if (requestCode == channel.getRequestCode() + InputActiveChannel.BASE_REQUEST_START) {
                if (resultCode == RESULT_OK) {
                    ActiveWriteInput afi = mMap.get(channel);
                    if (afi != null) {
                        channel.onActive(afi, data);
                    }
                }
                // Stops at the first matching channel even when the result was not OK, so no later
                // channel is checked.
                break;
            }
        }
        // Forwarded to the superclass whether or not a channel matched.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
