// Stand-in for the WeCom (企业微信) open SDK (com.tencent.wework.api): the API handle the app talks to WeCom through.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {
	boolean registerApp(String schema);

	boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler);
}
