// Stand-in for the WeCom (企业微信) open SDK (com.tencent.wework.api). There is no WeCom app on this device:
// an auth request is answered at once with WWAuthMessage.Resp errCode 2 (登录失败).
package com.tencent.wework.api;

import android.content.Context;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

public class WWAPIFactory {

	public static IWWAPI createWWAPI(Context context) {
		return new IWWAPI() {
			@Override
			public boolean registerApp(String schema) {
				return true;
			}

			@Override
			public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) {
				if (message instanceof WWAuthMessage.Req && handler != null) {
					WWAuthMessage.Resp resp = new WWAuthMessage.Resp();
					resp.errCode = 2;
					resp.state = ((WWAuthMessage.Req) message).state;
					handler.handleResp(resp);
				}
				// Returns false for every message, where the WeCom SDK returns whether it could
				// hand the message to WeCom.
				return false;
			}
		};
	}
}
