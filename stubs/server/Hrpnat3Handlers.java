// Part of the stand-in backend server (see StubServer): HRPNAT3's endpoints, the HRP native performance,
// reimbursement, director search and HRP account screens (hrp!modifyPassword/modifySalaryPassword/
// verifySalaryPassword, performance*!*, performanceOnce!*, performanceSecondary!*, workOutside!*, ttxStat!*,
// reimburseManager!*, reimburseTravel!*), computed from hrpnat3.json and what the app posts.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Hrpnat3Handlers {

	private static final String P = "/MOP/";

	static void register(StubServer s) {
		s.seed("hrpnat3.json");
		// HRP 账号：登录密码、工资查询密码
		s.on(P + "hrp!modifyPassword.action", Hrpnat3Handlers::modifyPassword);
		s.on(P + "hrp!modifySalaryPassword.action", Hrpnat3Handlers::modifySalaryPassword);
		s.on(P + "hrp!verifySalaryPassword.action", Hrpnat3Handlers::verifySalaryPassword);
		// 一次性绩效
		s.on(P + "performanceOnce!getMoneyDetail.action", Hrpnat3Handlers::onceMoney);
		s.on(P + "performanceOnce!getMoneyItem.action", r -> Json.ok(Json.obj("root", Json.arr(r.store.all("nat3_once_items")))));
		// 二次分配
		s.on(P + "performanceSecondary!getPersonalDetail.action", Hrpnat3Handlers::secondaryPersonal);
	}

	/** 按 hrpId + hrpPwd 找到的 HRP 用户，没有则 null */
	static JSONObject hrpUser(Req r) {
		JSONObject u = r.store.first("nat3_hrp_users", "hrpId", r.param("hrpId"));
		return u != null && u.optString("pwd").equals(r.param("hrpPwd")) ? u : null;
	}

	static JSONObject modifyPassword(Req r) throws Exception {
		JSONObject u = hrpUser(r);
		if (u == null) {
			return Json.hrp(false, "HRP用户名或密码错误", null, null);
		}
		u.put("pwd", r.param("new_pwd"));
		return Json.hrp(true, "修改成功", null, null);
	}

	static JSONObject modifySalaryPassword(Req r) throws Exception {
		JSONObject u = hrpUser(r);
		if (u == null || !u.optString("gzPwd").equals(r.param("gz_pwd_old"))) {
			return Json.hrp(false, "原工资查询密码错误", null, null);
		}
		u.put("gzPwd", r.param("gz_pwd_new"));
		return Json.hrp(true, "修改成功", null, null);
	}

	static JSONObject verifySalaryPassword(Req r) throws Exception {
		JSONObject u = hrpUser(r);
		boolean ok = u != null && u.optString("gzPwd").equals(r.param("gz_pwd"));
		return Json.hrp(ok, ok ? "" : "工资查询密码错误", null, null);
	}

	/** time 为 "yyyy-MM,yyyy-MM"（空为全部），keyWord 按科室名称过滤；page 是行偏移，size 是行数 */
	static JSONObject onceMoney(Req r) throws Exception {
		String time = r.param("time", "");
		String keyWord = r.param("keyWord", "");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : r.store.all("nat3_once_money")) {
			if (!"".equals(time)) {
				String[] t = time.split(",");
				String m = row.optString("ffsj");
				if (m.compareTo(t[0]) < 0 || m.compareTo(t[t.length - 1]) > 0) {
					continue;
				}
			}
			if (!"".equals(keyWord) && !row.optString("dept_name").contains(keyWord)) {
				continue;
			}
			list.add(row);
		}
		return Json.ok(Json.obj("root", Json.arr(offset(list, r.intParam("page", 0), r.intParam("size", 20)))));
	}

	/** 本人的二次分配明细，按月份区间（yyyy-MM）、组、指标名、指标类型过滤 */
	static JSONObject secondaryPersonal(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : r.store.where("nat3_secondary", "hrpId", r.param("userId"))) {
			String m = row.optString("zbMonth");
			if (!"".equals(r.param("beginDate", "")) && m.compareTo(r.param("beginDate")) < 0
					|| !"".equals(r.param("endDate", "")) && m.compareTo(r.param("endDate")) > 0
					|| !"".equals(r.param("group", "")) && !row.optString("groupName").contains(r.param("group"))
					|| !"".equals(r.param("zb", "")) && !row.optString("zbName").contains(r.param("zb"))
					|| !"".equals(r.param("zbTypeId", "")) && !row.optString("zbTypeId").equals(r.param("zbTypeId"))) {
				continue;
			}
			list.add(row);
		}
		return Json.ok(Json.obj("empSearchResult", Json.arr(list)));
	}

	/** 行偏移分页：从第 from 行起取 size 行 */
	static <T> List<T> offset(List<T> all, int from, int size) {
		from = Math.min(Math.max(from, 0), all.size());
		return all.subList(from, Math.min(from + size, all.size()));
	}
}
