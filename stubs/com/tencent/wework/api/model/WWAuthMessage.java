// Stand-in for the WeCom (企业微信) open SDK (com.tencent.wework.api.model): the login-authorisation request and answer.
package com.tencent.wework.api.model;

public class WWAuthMessage {

	public static class Req extends BaseMessage {
		public String sch;
		public String appId;
		public String agentId;
		public String state;
	}

	public static class Resp extends BaseMessage {
		/** 0 成功，1 取消，2 失败 */
		public int errCode;
		public String code;
		public String state;
	}
}
