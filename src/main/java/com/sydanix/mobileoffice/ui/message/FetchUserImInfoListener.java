/*
 * For each incoming message batch, every one-to-one chat message whose sender has no stored
 * profile with a non-empty opId triggers a POST to the contact-info endpoint, carrying the
 * sender's im id. The inner response listener parses the returned data object, saves im, name,
 * icon URL and opId through the EaseUI user profile provider, and then broadcasts a
 * conversation-refresh action. The constructor's context is used only to send that broadcast.
 * Requests are not de-duplicated, so three messages from one unknown sender in a batch send three
 * requests.
 */
package com.sydanix.mobileoffice.ui.message;

import android.content.Context;
import android.content.Intent;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobileoffice.AppConfig;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 更新用户IM信息 **/
public class FetchUserImInfoListener implements EaseUI.UserMessageReceivedListener {

    private static final Log logger = LogFactory.getLog(FetchUserImInfoListener.class);
    private Context mContext;

    public FetchUserImInfoListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            if (message.getChatType() == EMMessage.ChatType.Chat) {
                // message.getFrom()对方im
                EaseUser easeUser = EaseUI.getInstance().getUserProfileProvider().getUser(message.getFrom());
                // A sender counts as known only when a profile exists and its opId is neither
                // empty nor null; "".equals(null) returns false, so testing for empty first does
                // not throw on a null opId.
                if (easeUser != null && !"".equals(easeUser.getOpId()) && easeUser.getOpId() != null) {
                    // 若存在该联系人
                    logger.debug("已经存在用户信息");
                } else {
                    // 获取其它联系人信息
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("im", message.getFrom());
                    // Netroid.addRequest queues the request, and each request gets its own
                    // LoadResponseListener, which receives the reply later and asynchronously.
                    JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_CONTACT_IM_INFO, params,
                            new LoadResponseListener());
                    logger.debug("from=====" + message.getFrom());
                    logger.debug("username=====" + message.getUserName());
                    Netroid.addRequest(request);
                }
            }
        }
    }

    private class LoadResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onError(NetroidError error) {
            // Errors are only passed to the base listener, so a failed lookup is not retried until
            // another message from that sender arrives.
            super.onError(error);
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Any missing key (success, data, im, name, userIconUrl, opId) throws
                // JSONException, which skips both the save and the broadcast.
                if (response.getBoolean("success")) {
                    JSONObject data = response.getJSONObject("data");
                    String im = data.getString("im");// 对方im
                    String name = data.getString("name");// 对方名字
                    String iconUrl = data.getString("userIconUrl");// 对方头像
                    String opId = data.getString("opId");// 用户id
                    // When EaseUI or its provider is null the profile is not saved, but the
                    // refresh broadcast below is still sent.
                    if (EaseUI.getInstance() != null && EaseUI.getInstance().getUserProfileProvider() != null)
                        EaseUI.getInstance().getUserProfileProvider().saveUser(im, name, iconUrl, opId);
                    logger.debug("====已记录======");
                    // 通知刷新会话列表
                    Intent intentRefresh = new Intent("BROADCAST.DATA.CONVERSATION.REFRESH");
                    mContext.sendBroadcast(intentRefresh);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
