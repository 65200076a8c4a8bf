// Part of the stand-in backend server (see StubServer): HRPWEB's endpoints, used by the HRP web shells and
// *WebActivity screens (affix download, page package versions; the affix upload reimburseManager!reimburseAffixHandle is HRPNAT's) and by mobilehrp.util.Util (third-party CA
// and mini-program info, page visit records), computed from hrpweb.json and what the app posts.
package server;

import org.json.JSONObject;

import java.util.List;

public class HrpWebHandlers {

	static void register(StubServer s) {
		s.seed("hrpweb.json");
		s.on("/MOP/reimburse!getReimburseAffixDetail.action", r -> {
			JSONObject affix = r.store.first("web_affixes", "id", r.param("attId"));
			return affix == null ? Json.fail("附件不存在") : Json.ok(Json.obj("image", affix.getString("image")));
		});
		s.onCodeBlock("getBusinessPackageInfo", r -> Json.ok(r.store.all("web_packages").get(0)));
		s.on("/MOP/hrp!checkCAInfoForThird.action", HrpWebHandlers::checkCaInfo);
		s.on("/MOP/hrp!getAppletInfoForThird.action", HrpWebHandlers::appletInfo);
		s.on("/MOP/employee!recordEmployeeOperateInfo.action", r -> {
			r.store.add("web_operate_records", Json.obj("employeeId", r.param("employeeId"), "appId", r.param("appId"),
					"title", r.param("title"), "url", r.param("url"), "type", r.param("type")), "id");
			return Json.ok(null);
		});
	}

	/** CA 信息核对：医网信(ywx)的 token 是证书 openId，须是本地下载过证书的 openId（openid_ 开头） */
	static Object checkCaInfo(Req r) throws Exception {
		String token = r.param("token", "");
		if (!token.startsWith("openid_")) {
			return Json.ok(Json.obj("flag", false, "message", "CA信息无效"));
		}
		return Json.ok(Json.obj("flag", true, "message", "认证成功", "caSys", r.param("caSys"), "openId", token,
				"employeeId", r.param("employeeId")));
	}

	/** 小程序信息：按 caSys(和 appletKey)在登记的小程序中查找 */
	static Object appletInfo(Req r) throws Exception {
		List<JSONObject> list = r.store.where("web_applets", "caSys", r.param("caSys"));
		for (JSONObject applet : list) {
			String key = r.param("appletKey", "");
			if (key.isEmpty() || key.equals(applet.optString("appletKey"))) {
				String path = r.param("appletPath", "");
				return Json.ok(Json.obj("flag", true, "userName", applet.getString("userName"),
						"path", path.isEmpty() ? applet.getString("path") : path));
			}
		}
		return Json.ok(Json.obj("flag", false, "message", "未找到小程序信息"));
	}
}
