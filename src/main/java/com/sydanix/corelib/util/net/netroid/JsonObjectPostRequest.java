/*
 * Posts form parameters and parses the reply as a JSONObject, while tracking the server's session
 * and user-ticket cookies. parseNetworkResponse takes both cookies from Set-Cookie headers, saves
 * the ticket in AppPreference and hands the session id to the WrapListener. When the body is a
 * gateway login page instead of JSON, dealGateway runs an IWWAPI authorisation. It then requests
 * the redirect URI with the returned code to obtain a new ticket cookie, and re-queues this same
 * request with that cookie attached.
 */
package com.sydanix.corelib.util.net.netroid;

import android.text.TextUtils;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Response;
import com.sydanix.corelib.AppPreference;
import com.sydanix.corelib.ContextProvider;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectPostRequest extends PostRequest<JSONObject> {
	private String bmax_ticket_user = "";
	private String sessionId;
	public Log logger = LogFactory.getLog(getClass());
	/**
	 * Only the WrapListener constructor sets this. With the other constructors it stays null, so
	 * no session id is passed on and gateway failures are reported to no one.
	 */
	private Listener mListener;
	private String QY_APPID = "YOUR_QY_APPID";
	private String QY_AGENTID = "YOUR_QY_AGENTID";
	private String QY_SCHEMA = "YOUR_QY_SCHEMA";

	public JsonObjectPostRequest(String url, Listener<JSONObject> listener) {
		super(url, listener);
	}

	public JsonObjectPostRequest(String url, Map<String, ?> map,
			Listener<JSONObject> listener) {
		super(url, map, listener);
	}

	public JsonObjectPostRequest(String url, Map<String, ?> map,
			WrapListener<JSONObject> listener) {
		super(url, map, listener);
		mListener = listener;
		// Reuses the ticket saved from an earlier response, so requests made after a login carry
		// it without the caller adding the header.
		bmax_ticket_user = AppPreference.getString("bmax_ticket_user", "");
		if (!TextUtils.isEmpty(bmax_ticket_user)) {

			addHeader("Cookie", "bmax_ticket_user=" + bmax_ticket_user);
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		// Only Set-Cookie headers are scanned, element by element, for the two cookie names. If a
		// name repeats, the last match wins, and sessionId stays null when the cookie is absent.
		for (int i = 0; i < response.headers.length; i++) {
			if (String.valueOf(response.headers[i].getName()).equals(
					"Set-Cookie")) {
				for (int j = 0; j < response.headers[i].getElements().length; j++) {
					if (String.valueOf(
							response.headers[i].getElements()[j].getName())
							.equals("msm_ticket_sessionID")) {
						sessionId = String.valueOf(
								response.headers[i].getElements()[j].getValue());
					} else if (String.valueOf(
							response.headers[i].getElements()[j].getName())
							.equals("bmax_ticket_user")) {
						bmax_ticket_user = String.valueOf(
								response.headers[i].getElements()[j].getValue());
						// Saving the ticket here is what lets later requests, and the gateway
						// retry below, pick it up.
						AppPreference.putString("bmax_ticket_user",
								bmax_ticket_user);
					}
				}
			}
		}
		if (mListener instanceof WrapListener) {
			((WrapListener) mListener).setSessionId(sessionId);
		}
		String json;
		try {
			json = new String(response.data, response.charset);
			// This check runs before JSON parsing because the login page is not JSON. The error
			// result ends this attempt, and dealGateway may re-queue the request later.
			if (json.contains("网关登录页")) {
				dealGateway(json);
				return Response.error(new NetroidError("正在处理企业微信授权"));
			}
			if (json.contains("根据CODE获取用户信息错误")) {
				return Response.error(new NetroidError("根据CODE获取用户信息错误"));
			}
			// A body that has neither marker and is not a valid JSON object becomes a ParseError
			// through the JSONException branch.
			return Response.success(new JSONObject(json), response);
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		} catch (Exception ee) {
			return Response.error(new NetroidError(ee));
		}
	}

	private void dealGateway(String json) {
		try {
			// The three values are taken from the page text by regex rather than parsed as JSON. A
			// key that is absent leaves its value null.
			Pattern pappid = Pattern.compile("\"appid\"\\s*:\\s*\"([^\"]+)\"");
			Pattern predirecturi = Pattern.compile("\"redirect_uri\"\\s*:\\s*\"([^\"]+)\"");
			Pattern pstate = Pattern.compile("\"state\"\\s*:\\s*\"([^\"]+)\"");
			Matcher mappid = pappid.matcher(json);
			Matcher mredirecturi = predirecturi.matcher(json);
			Matcher mstate = pstate.matcher(json);
			final String appid = mappid.find() ? mappid.group(1) : null;
			// redirect_uri is URL-encoded in the page, so it is decoded before it becomes the base
			// of the follow-up request.
			final String redirecturi = mredirecturi.find() ? URLDecoder.decode(mredirecturi.group(1), "UTF-8") : null;
			final String state = mstate.find() ? mstate.group(1) : null;
			IWWAPI api = WWAPIFactory.createWWAPI(ContextProvider.get());
			api.registerApp(QY_SCHEMA);
			WWAuthMessage.Req req = new WWAuthMessage.Req();
			req.sch = QY_SCHEMA;
			req.appId = QY_APPID;
			req.agentId = QY_AGENTID;
			req.state = "dd";

			final JsonObjectPostRequest originalRequest = this;
			api.sendMessage(req, new IWWAPIEventHandler() {

				@Override
				public void handleResp(BaseMessage msg) {
					if (msg instanceof WWAuthMessage.Resp) {
						WWAuthMessage.Resp resp = (WWAuthMessage.Resp) msg;
						// errCode 1 and 2 are reported to mListener as cancel and failure, and 0
						// carries the authorisation code. Any other code gets no handling.
						if (resp.errCode == 1) {
							logger.error("企业微信登录取消");
							if (mListener != null) {
								mListener.onError(new NetroidError("企业微信登录取消"));
							}
						} else if (resp.errCode == 2) {
							logger.error("企业微信登录失败");
							if (mListener != null) {
								mListener.onError(new NetroidError("企业微信登录失败"));
							}
						} else if (resp.errCode == 0) {
							logger.error("企业微信登录成功");
							// The follow-up goes through the WrapListener constructor with no
							// parameters. Its own parseNetworkResponse therefore stores the new
							// ticket cookie in AppPreference before onSuccess reads it back.
							Netroid.addRequest(new JsonObjectPostRequest(redirecturi + "?code=" + resp.code + "&state=" + state + "&appid=" + appid, null, new BasicResponseListener<JSONObject>() {
								@Override
								public void onSuccess(JSONObject response) {
									logger.error("企业微信cookie获取成功："
											+ response.toString());
									String ticket = AppPreference.getString("bmax_ticket_user", "");
									// With no ticket stored, the original request is not sent
									// again.
									if (!TextUtils.isEmpty(ticket)) {
										originalRequest.bmax_ticket_user = ticket;
										// The original request object is re-queued with the ticket
										// added as a Cookie header.
										originalRequest.addHeader("Cookie", "bmax_ticket_user=" + ticket);
										Netroid.addRequest(originalRequest);
									}
								}

								@Override
								public void onError(NetroidError error) {
									super.onError(error);
									logger.error("企业微信cookie获取失败："
											+ error.getMessage());
									if (mListener != null) {
										mListener.onError(error);
									}
								}
							}));
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
