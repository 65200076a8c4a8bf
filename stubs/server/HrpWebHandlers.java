// Part of the stand-in backend server (see StubServer): the endpoints used by the HRP web shells and
// *WebActivity screens (affix download, page package versions; the affix upload reimburseManager!reimburseAffixHandle is in HrpPerformanceHandlers) and by mobilehrp.util.Util (third-party CA
// and mini-program info, page visit records), and the HRP 3.0 code blocks of the office tab and the main screen (menu grid,
// badges, click counts, password check, HRP photo, asset-code report), computed from hrpweb.json and what the app posts.
package server;

import org.json.JSONArray;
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
		// HRP 3.0（接口类型不是 2 的机构）：工作台菜单、角标、点击统计、密码校验、HRP 照片
		s.onCodeBlock("app_menulist", r -> hrp3User(r) == null ? Json.ok(Json.obj("flag", false, "message", "HRP用户名或密码错误"))
				: Json.ok(Json.obj("flag", true, "data", Json.arr(r.store.where("web_menus", "hrpId", r.param("hrpId"))))));
		s.onCodeBlock("app_getBadge", HrpWebHandlers::badges);
		s.onCodeBlock("app_statisticsForClick", HrpWebHandlers::clicks);
		s.onCodeBlock("common_密码校验", HrpWebHandlers::checkPassword);
		s.onCodeBlock("hrp_app_getPhotoByUserid", r -> {
			JSONObject photo = r.store.first("web_user_photos", "hrpId", r.param("hrpId"));
			return Json.ok(photo == null ? Json.obj("success", false, "message", "未上传照片") : Json.obj("success", true, "data", photo.getString("photo")));
		});
		// 扫码报到：同接口 2 的 repairHandle!getDocList / repairHandle!commit
		s.onCodeBlock("repair_repairByzicbh", HrpNatHandlers::reportDocList);
		s.onCodeBlock("repair_saverepairtrack", HrpNatHandlers::report);
	}

	/** HRP 3.0 账号（hrp3Users）：账号、md5 密码与单位编号都对上时；否则 null */
	static JSONObject hrp3User(Req r) {
		JSONObject u = r.store.first("hrp3Users", "userid", r.param("hrpId"));
		return u != null && u.optString("password").equals(r.param("hrpPwd")) && u.optString("hbdwbh").equals(r.param("hrpUnitId")) ? u : null;
	}

	/** 菜单标题与其计数的维修单阶段（HrpNatHandlers 的 nat_repairs） */
	static final String[][] BADGES = {{"维修受理", "apply"}, {"维修处理", "process"}, {"维修审批", "approve"}};

	/** 角标 [{tag, rsCount}]：params.tagName 给出时只答这一项（没有计数的标题为 0），否则答全部 */
	static Object badges(Req r) throws Exception {
		String tag = new JSONObject(r.param("params", "{}")).optString("tagName");
		JSONArray data = new JSONArray();
		for (String[] b : BADGES) {
			if (tag.isEmpty() || tag.equals(b[0])) {
				data.put(Json.obj("tag", b[0], "rsCount", HrpNatHandlers.repairs(r, b[1]).size()));
			}
		}
		if (!tag.isEmpty() && data.length() == 0) {
			data.put(Json.obj("tag", tag, "rsCount", 0));
		}
		return Json.ok(Json.obj("flag", true, "data", data));
	}

	/** 菜单点击统计：params.clickArray 的 {app_id, click} 累加到该 HRP 用户的 web_app_clicks */
	static Object clicks(Req r) throws Exception {
		JSONArray list = new JSONObject(r.param("params", "{}")).optJSONArray("clickArray");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			String key = r.param("hrpId") + "/" + c.getString("app_id");
			JSONObject row = r.store.first("web_app_clicks", "key", key);
			if (row == null) {
				row = r.store.add("web_app_clicks", Json.obj("key", key, "hrpId", r.param("hrpId"), "app_id", c.getString("app_id"), "click", 0), null);
			}
			row.put("click", row.getInt("click") + c.getInt("click"));
		}
		return Json.hrp(true, "", null, null);
	}

	/** 密码校验：HRP 登录密码（params.password 原文）不少于 8 位，且数字、字母、其他字符至少含两类 */
	static Object checkPassword(Req r) throws Exception {
		String pwd = new JSONObject(r.param("params", "{}")).optString("password");
		int kinds = (pwd.matches(".*\\d.*") ? 1 : 0) + (pwd.matches(".*[a-zA-Z].*") ? 1 : 0) + (pwd.matches(".*[^a-zA-Z\\d].*") ? 1 : 0);
		boolean strong = pwd.length() >= 8 && kinds >= 2;
		return Json.hrp(strong, strong ? "" : "HRP密码强度不足", null, null);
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
