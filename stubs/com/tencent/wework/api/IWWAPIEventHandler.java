// Stand-in for the WeCom (企业微信) open SDK (com.tencent.wework.api): receives WeCom's answer to a sent message.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
	void handleResp(BaseMessage resp);
}
