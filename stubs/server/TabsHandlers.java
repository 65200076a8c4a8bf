// Part of the stand-in backend server (see StubServer): the main tabs' endpoints (contacts, chat profile, attendance, employee
// distribution, Mine/settings, HRP binding (hrp!hrpLogin, getUserInfo, getRepairMenuList, add/get/deleteHrpAuthorizeInfo),
// to-do counts), computed from tabs.json, start.json's rows and what the app posts.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TabsHandlers {

	static void register(StubServer s) {
		s.seed("tabs.json");
		s.on("/MOP/contact!fetchContactBook.action", TabsHandlers::contactBook);
		s.on("/MOP/contact!fetchContactDetail.action", TabsHandlers::contactDetail);
		s.on("/MOP/contact!fetchContactImInfo.action", r -> {
			JSONObject e = r.store.first("employees", "im", r.param("im"));
			return e == null ? Json.fail("联系人不存在") : Json.ok(Json.obj("im", e.getString("im"), "name", e.getString("name"),
					"userIconUrl", e.optString("userIconUrl"), "opId", e.getString("opId")));
		});
		s.on("/MOP/user!updateUserName.action", saveEmployee("userName", "name", true));
		s.on("/MOP/user!updateEmployeeSex.action", saveEmployee("sex", "sex", false));
		s.on("/MOP/user!updateEmployeeBirthday.action", saveEmployee("birthday", "birthday", false));
		s.on("/MOP/user!updateUserPersonalizedSignature.action", saveEmployee("personalizedSignature", "personalizedSignature", true));
		s.on("/MOP/user!updateUserIcon.action", r -> {
			JSONObject user = r.store.first("users", "phone", r.param("phone"));
			if (user == null || r.fileList.isEmpty()) {
				return Json.fail("上传失败");
			}
			String iconUrl = StubServer.address() + "/MOPW/upload/" + user.getString("opId") + "/" + r.fileList.get(0).fileName;
			user.put("iconUrl", iconUrl);
			for (JSONObject e : r.store.where("employees", "userId", user.getString("opId"))) {
				e.put("userIconUrl", iconUrl);
			}
			return Json.ok(Json.obj("user", user));
		});
		s.on("/MOP/oaEmployee!getAnnualLeave.action", r -> {
			JSONObject leave = r.store.first("annualLeaves", "jobNum", r.param("employeeJobnum"));
			JSONObject reply = new JSONObject();
			reply.put("flag", leave != null);
			reply.put("resultMap", leave == null ? new JSONObject() : leave);
			return reply;
		});
		s.on("/MOP/employee!getAllEmployeeLocationsNew.action", TabsHandlers::allLocations);
		s.on("/MOP/employee!getRecentEmployeeLocationsNew.action", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject loc : r.store.where("locations", "orgId", r.param("orgId"))) {
				data.put(Json.obj("el", person(r, loc)));
			}
			return Json.ok(data);
		});
		s.on("/MOP/attendance!fetchMonthAttendanceStat.action", TabsHandlers::monthStat);
		s.on("/MOP/employee!fetchAppointEmployeesLocations.action", TabsHandlers::appointLocations);
		// 成员考勤统计可选的成员：机构的员工
		s.on("/MOP/attendance!getMembers.action", r -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject e : r.store.where("employees", "orgId", r.param("orgId"))) {
				list.add(Json.pick(e, "opId", "name"));
			}
			return Json.ok(Json.arr(list));
		});
		s.on("/MOP/attendance!getTodayWorkAndClockInfo.action", r -> Json.ok(Json.obj("todayWorkTime", todayWorkTime(r),
				"places", Json.arr(r.store.where("attendancePlaces", "orgId", r.param("orgId"))))));
		s.on("/MOP/attendance!fetchTodayClockRecord.action", r -> Json.ok(Json.obj("todayWorkTime", todayWorkTime(r),
				"records", Json.arr(todayClocks(r, "clocks")))));
		s.on("/MOP/employee!reportLocation.action", r -> {
			JSONObject loc = r.store.first("locations", "employeeId", r.param("employeeId"));
			if (loc == null) {
				loc = r.store.add("locations", Json.obj("employeeId", r.param("employeeId"), "orgId", r.param("orgId"),
						"province", "", "city", "", "district", ""), "opId");
			}
			loc.put("lat", Double.valueOf(r.param("lat"))).put("lng", Double.valueOf(r.param("lng"))).put("place", r.param("place"))
					.put("time", System.currentTimeMillis());
			return Json.ok(null);
		});
		s.on("/MOP/attendance!fetchTodayWorkoutClockRecord.action", r -> Json.ok(Json.obj("todayWorkTime", todayWorkTime(r),
				"records", Json.arr(todayClocks(r, "workoutClocks")))));
		s.on("/MOP/attendance!workoutClock.action", r -> {
			if (r.param("lat") == null || r.param("lon") == null) {
				return Json.fail("没有定位信息");
			}
			r.store.add("workoutClocks", Json.obj("orgId", r.param("orgId"), "employeeId", r.param("employeeId"), "type", 2,
					"lat", Double.valueOf(r.param("lat")), "lon", Double.valueOf(r.param("lon")), "place", r.param("place"),
					"fileId", r.param("fileId"), "createTime", System.currentTimeMillis()), "opId");
			return Json.obj("success", true, "msg", "外勤打卡成功");
		});
		s.on("/MOP/attendance!getTodayStatistics.action", TabsHandlers::todayStatistics);
		s.on("/MOP/attendance!getStatisticsDetail.action", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject d : dayOf(r)) {
				String type = r.param("type");
				boolean in = "0".equals(type) ? d.getJSONArray("records").length() > 0 : "1".equals(type) ? d.getJSONArray("records").length() == 0
						: "2".equals(type) ? d.getBoolean("late") : "3".equals(type) ? d.getBoolean("out") : d.optString("departmentId").equals(r.param("deptId"));
				if (in) {
					data.put(d);
				}
			}
			return Json.ok(data);
		});
		s.on("/MOP/attendance!clock.action", r -> {
			if (r.param("lat") == null || r.param("lon") == null) {
				return Json.fail("没有定位信息");
			}
			r.store.add("clocks", Json.obj("orgId", r.param("orgId"), "employeeId", r.param("employeeId"), "type", r.intParam("type", 0),
					"lat", Double.valueOf(r.param("lat")), "lon", Double.valueOf(r.param("lon")), "place", r.param("place"),
					"createTime", System.currentTimeMillis()), "opId");
			return Json.obj("success", true, "msg", "打卡成功");
		});
		s.onPrefix("/MOP/app/", r -> {
			// 安装包下载：appVersions 中 appUrl 指向此路径的版本，内容为一个小文件（写明版本）
			for (JSONObject v : r.store.all("appVersions")) {
				if (v.getString("appUrl").endsWith(r.path)) {
					return ("apk " + v.getString("versionName") + " " + v.getInt("versionCode")).getBytes("UTF-8");
				}
			}
			throw new IllegalArgumentException("no app file " + r.path);
		});
		s.on("/MOP/employee!unbind.action", r -> {
			JSONObject e = r.store.first("employees", "opId", r.param("employeeId"));
			if (e == null) {
				return Json.fail("员工不存在");
			}
			r.store.remove("devices", "employeeId", r.param("employeeId"));
			return Json.ok(null);
		});
		// HRP 账户绑定：登录核对 HRP 用户（nat3_hrp_users 的密码，hrpUsers 的单位与基本信息），授权按 手机号+机构 存取
		s.on("/MOP/hrp!hrpLogin.action", r -> Json.ok(Json.obj("flag", hrpUser(r, r.param("userid"), "1".equals(r.param("encrypt"))
				? des(r.param("password")) : r.param("password"), r.param("hbdwbh")) != null)));
		s.on("/MOP/hrp!getUserInfo.action", r -> {
			JSONObject u = hrpUser(r, r.param("hrpId"), r.param("hrpPwd"), r.param("hrpUnitId"));
			return u == null ? Json.fail("HRP账号、密码或单位编号错误") : Json.ok(u);
		});
		s.on("/MOP/hrp!getRepairMenuList.action", r -> {
			JSONObject u = r.store.first("hrpUsers", "user_guid", r.param("userGuid"));
			return u == null ? Json.fail("HRP用户不存在") : Json.ok(u.getJSONArray("menus"));
		});
		s.on("/MOP/hrp!addHrpAuthorizeInfo.action", r -> {
			r.store.remove("hrpAuthorizes", "key", r.param("opId") + "/" + r.param("orgId"));
			r.store.add("hrpAuthorizes", Json.obj("key", r.param("opId") + "/" + r.param("orgId"), "opId", r.param("opId"), "orgId", r.param("orgId"),
					"hrpId", r.param("hrpId"), "hrpPwd", r.param("hrpPwd"), "hrpUnitId", r.param("hrpUnitId"), "authDate", r.param("authDate"),
					"hrpUserGuid", r.param("hrpUserGuid")), null);
			return Json.obj("success", true, "msg", "授权成功");
		});
		s.on("/MOP/hrp!getHrpAuthorizeInfo.action", r -> {
			JSONObject a = r.store.first("hrpAuthorizes", "key", r.param("opId") + "/" + r.param("orgId"));
			return a == null ? Json.fail("未授权") : Json.ok(a);
		});
		s.on("/MOP/hrp!deleteHrpAuthorizeInfo.action", r -> r.store.remove("hrpAuthorizes", "key", r.param("opId") + "/" + r.param("orgId")) > 0
				? Json.obj("success", true, "msg", "解除授权成功") : Json.fail("未授权"));
	}

	/** HRP 用户的基本信息（hrpUsers），账号、密码（nat3_hrp_users）与单位编号都对上时；否则 null */
	static JSONObject hrpUser(Req r, String hrpId, String pwd, String unitId) {
		JSONObject account = r.store.first("nat3_hrp_users", "hrpId", hrpId);
		JSONObject u = r.store.first("hrpUsers", "hrpId", hrpId);
		return account != null && account.optString("pwd").equals(pwd) && u != null && u.optString("hbdwbh").equals(unitId) ? u : null;
	}

	/** app 用 3DES（DESede/ECB/PKCS5Padding，密钥取 24 字节）加密后 Base64 的密码，解出原文 */
	static String des(String src) throws Exception {
		byte[] key = java.util.Arrays.copyOf("3DES_KEY_PLACEHOLDER".getBytes("UTF-8"), 24);
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "DESede"));
		return new String(c.doFinal(java.util.Base64.getDecoder().decode(src)), "UTF-8");
	}

	/** 改员工的一个字段（员工行按 employeeId），其用户行的同名字段一并改 */
	static StubServer.Handler saveEmployee(String param, String field, boolean userToo) {
		return r -> {
			JSONObject e = r.store.first("employees", "opId", r.param("employeeId"));
			if (e == null) {
				return Json.fail("员工不存在");
			}
			String value = r.param(param);
			if (value == null) {
				return Json.fail("参数错误");
			}
			e.put(field, "sex".equals(field) ? (Object) Integer.valueOf(value) : value);
			JSONObject user = r.store.first("users", "opId", e.getString("userId"));
			if (userToo && user != null) {
				user.put(field, value);
			}
			return Json.ok(null);
		};
	}

	/** 一个员工的最近位置（locations 表的一行）及其最后一次打卡（clocks 表），字段同 DistributionPerson */
	static JSONObject person(Req r, JSONObject loc) throws Exception {
		JSONObject e = r.store.first("employees", "opId", loc.getString("employeeId"));
		long clockTime = 0;
		String clockPlace = null;
		for (JSONObject c : r.store.where("clocks", "employeeId", loc.getString("employeeId"))) {
			if (c.getLong("createTime") > clockTime) {
				clockTime = c.getLong("createTime");
				clockPlace = c.optString("place");
			}
		}
		return Json.obj("ei", e.getString("opId"), "en", e.getString("name"), "dn", e.optString("deptName"), "jt", e.optString("jobTitle"),
				"phone", e.optString("phone"), "url", e.optString("userIconUrl"), "iconPath", e.optString("userIconUrl"), "deptSort", 0,
				"lat", loc.getDouble("lat"), "lon", loc.getDouble("lng"), "time", loc.getLong("time"), "place", loc.getString("place"),
				"province", loc.getString("province"), "city", loc.getString("city"), "district", loc.getString("district"),
				"clockTime", clockTime == 0 ? null : clockTime, "clockPlace", clockPlace);
	}

	/** 机构员工的最近位置，按省、市、区县分组并计人数 */
	static JSONObject allLocations(Req r) throws Exception {
		java.util.Map<String, java.util.Map<String, java.util.Map<String, JSONArray>>> tree = new java.util.LinkedHashMap<>();
		for (JSONObject loc : r.store.where("locations", "orgId", r.param("orgId"))) {
			tree.computeIfAbsent(loc.getString("province"), k -> new java.util.LinkedHashMap<>())
					.computeIfAbsent(loc.getString("city"), k -> new java.util.LinkedHashMap<>())
					.computeIfAbsent(loc.getString("district"), k -> new JSONArray()).put(person(r, loc));
		}
		JSONArray provinces = new JSONArray();
		for (String p : tree.keySet()) {
			JSONArray cities = new JSONArray();
			int pCount = 0;
			for (String c : tree.get(p).keySet()) {
				JSONArray districts = new JSONArray();
				int cCount = 0;
				for (String d : tree.get(p).get(c).keySet()) {
					JSONArray people = tree.get(p).get(c).get(d);
					districts.put(Json.obj("name", d, "account", people.length(), "locations", people));
					cCount += people.length();
				}
				cities.put(Json.obj("name", c, "account", cCount, "districts", districts));
				pCount += cCount;
			}
			provinces.put(Json.obj("name", p, "account", pCount, "cities", cities));
		}
		return Json.ok(provinces);
	}

	/** 所选地点的员工位置：2 公里内的（type 0，按地点缩放）；没有时同一区县的（type 1），再没有时同一城市的（type 2）。
	 * 行的字段同 person，另有 opId、iconUrl、name、deptName、jobTitle */
	static JSONObject appointLocations(Req r) throws Exception {
		double lat = Double.parseDouble(r.param("lat")), lng = Double.parseDouble(r.param("lng"));
		List<JSONObject> locs = r.store.where("locations", "orgId", r.param("orgId"));
		for (int type = 0; ; type++) {
			JSONArray eses = new JSONArray();
			for (JSONObject loc : locs) {
				boolean in = type == 0 ? Math.hypot(lat - loc.getDouble("lat"), (lng - loc.getDouble("lng")) * Math.cos(Math.toRadians(lat))) * 111000 <= 2000
						: type == 1 ? !r.param("district", "").isEmpty() && r.param("district").equals(loc.getString("district"))
						: r.param("city", "").equals(loc.getString("city"));
				if (in) {
					JSONObject p = person(r, loc);
					eses.put(p.put("opId", p.get("ei")).put("iconUrl", p.get("url")).put("name", p.get("en")).put("deptName", p.get("dn"))
							.put("jobTitle", p.get("jt")));
				}
			}
			if (eses.length() > 0 || type == 2) {
				return Json.ok(Json.obj("type", type, "eses", eses));
			}
		}
	}

	/** 机构的今日班次（workTimes 表，时刻为 HH:mm），各时刻换成今天的毫秒数 */
	static JSONObject todayWorkTime(Req r) throws Exception {
		JSONObject w = r.store.first("workTimes", "orgId", r.param("orgId"));
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		JSONObject t = Json.obj("work", w == null ? 0 : w.getInt("work"), "workHour", w == null ? 0 : w.getDouble("workHour"),
				"info", w == null ? "今日无需上班" : w.opt("info"));
		for (String k : new String[]{"startTime", "endTime", "napStartTime", "napEndTime", "midTime"}) {
			t.put(k, f.parse(today + " " + (w == null ? "00:00" : w.getString(k))).getTime());
		}
		return t;
	}

	/** 员工今天的打卡（table 表），按时间先后 */
	static List<JSONObject> todayClocks(Req r, String table) throws Exception {
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(new java.util.Date());
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : r.store.where(table, "employeeId", r.param("employeeId"))) {
			if (day.format(new java.util.Date(c.getLong("createTime"))).equals(today)) {
				list.add(c);
			}
		}
		list.sort((a, b) -> Long.compare(a.optLong("createTime"), b.optLong("createTime")));
		return list;
	}

	/** 机构（或 deptName 部门）每个员工 ymd 这天的打卡：records 含考勤与外勤（type 2），workTime 为首末打卡相隔小时，
	 * late：首次考勤打卡晚于班次上班时间，out：有外勤打卡 */
	static List<JSONObject> dayOf(Req r) throws Exception {
		String ymd = r.param("ymd");
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		java.text.SimpleDateFormat hm = new java.text.SimpleDateFormat("HH:mm");
		JSONObject w = r.store.first("workTimes", "orgId", r.param("orgId"));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject e : r.store.where("employees", "orgId", r.param("orgId"))) {
			if (r.param("deptName") != null && !r.param("deptName").equals(e.optString("deptName"))) {
				continue;
			}
			List<JSONObject> records = new ArrayList<>();
			boolean out = false;
			for (String table : new String[]{"clocks", "workoutClocks"}) {
				for (JSONObject c : r.store.where(table, "employeeId", e.getString("opId"))) {
					if (day.format(new java.util.Date(c.getLong("createTime"))).equals(ymd)) {
						JSONObject rec = new JSONObject(c.toString());
						rec.put("type", "workoutClocks".equals(table) ? 2 : c.optInt("type"));
						// 照片：hrp!commitFiles 存下的文件（fileId 为其编号，多个时取第一个），给出服务器上它的地址
						String photo = c.isNull("fileId") ? "" : StubServer.address() + "/MOP/hrpFiles/" + c.getString("fileId").split(",")[0];
						rec.put("localRelativePath", photo).put("localRelativePathThumbnail", photo);
						records.add(rec);
						out |= "workoutClocks".equals(table);
					}
				}
			}
			records.sort((a, b) -> Long.compare(a.optLong("createTime"), b.optLong("createTime")));
			boolean late = false;
			for (JSONObject rec : records) {
				if (rec.getInt("type") != 2) {
					late = w != null && hm.format(new java.util.Date(rec.getLong("createTime"))).compareTo(w.getString("startTime")) > 0;
					break;
				}
			}
			double hours = records.size() < 2 ? 0 : (records.get(records.size() - 1).getLong("createTime") - records.get(0).getLong("createTime")) / 3600000.0;
			JSONObject dept = r.store.first("departments", "name", e.optString("deptName"));
			list.add(Json.obj("employeeId", e.getString("opId"), "employeeName", e.getString("name"), "workTime", String.format("%.1f", hours),
					"departmentId", dept == null ? "" : dept.getString("opId"), "departmentName", e.optString("deptName"),
					"records", Json.arr(records), "late", late, "out", out));
		}
		return list;
	}

	/** 今日统计：出勤、未出勤、迟到、外出人数，各部门人数、出勤人数与平均工时 */
	static JSONObject todayStatistics(Req r) throws Exception {
		List<JSONObject> days = dayOf(r);
		int clocked = 0, late = 0, out = 0;
		for (JSONObject d : days) {
			clocked += d.getJSONArray("records").length() > 0 ? 1 : 0;
			late += d.getBoolean("late") ? 1 : 0;
			out += d.getBoolean("out") ? 1 : 0;
		}
		JSONArray depts = new JSONArray();
		for (JSONObject dept : r.store.where("departments", "orgId", r.param("orgId"))) {
			int persons = 0, personsClock = 0;
			double hours = 0;
			for (JSONObject d : days) {
				if (d.getString("departmentId").equals(dept.getString("opId"))) {
					persons++;
					if (d.getJSONArray("records").length() > 0) {
						personsClock++;
						hours += Double.parseDouble(d.getString("workTime"));
					}
				}
			}
			if (persons > 0) {
				depts.put(Json.obj("opId", dept.getString("opId"), "name", dept.getString("name"), "persons", persons, "personsClock", personsClock,
						"avgWorkTime", String.format("%.1f", personsClock == 0 ? 0 : hours / personsClock)));
			}
		}
		return Json.ok(Json.obj("persons", days.size(), "personsClock", clocked, "personsUnclock", days.size() - clocked,
				"personsLate", late, "personsOut", out, "depts", depts));
	}

	/** 员工一个月的考勤统计：出勤天数取该月打卡的日数，各类天数取该月的考勤记录（类型见 AttendanceStatFragment），
	 * 记录按 recordType 过滤（0：迟到、早退、旷工、漏打卡） */
	static JSONObject monthStat(Req r) throws Exception {
		String employeeId = r.param("employeeId");
		String ym = r.param("ym");
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		java.util.Set<String> onDays = new java.util.HashSet<>();
		for (JSONObject c : r.store.where("clocks", "employeeId", employeeId)) {
			String d = day.format(new java.util.Date(c.getLong("createTime")));
			if (d.startsWith(ym)) {
				onDays.add(d);
			}
		}
		int[] counts = new int[9];
		int recordType = r.intParam("recordType", 0);
		JSONArray records = new JSONArray();
		for (JSONObject rec : r.store.where("attendanceRecords", "employeeId", employeeId)) {
			if (!day.format(new java.util.Date(rec.getLong("ymd"))).startsWith(ym)) {
				continue;
			}
			int type = rec.getInt("type");
			counts[type]++;
			if (recordType == 0 ? type >= 5 : type == recordType) {
				records.put(rec);
			}
		}
		JSONObject month = r.store.first("workMonths", "ym", ym);
		JSONObject stat = Json.obj("workDays", month == null ? 22 : month.getInt("workDays"), "onDays", onDays.size(),
				"officialBusinessDays", counts[1], "businessTripDays", counts[2], "makeUpClock", counts[4], "lateDays", counts[5],
				"leaveEarlyDays", counts[6], "absenteeismDays", counts[7], "leaveForgetClock", counts[8], "offWork", 0);
		return Json.ok(Json.obj("stat", stat, "records", records));
	}

	/** 员工所在机构的部门与员工（员工的部门按部门名对上），外部单位及其联系人 */
	static JSONObject contactBook(Req r) throws Exception {
		JSONObject me = r.store.first("employees", "opId", r.param("employeeId"));
		if (me == null) {
			return Json.fail("员工不存在");
		}
		String orgId = me.getString("orgId");
		List<JSONObject> depts = r.store.where("departments", "orgId", orgId);
		JSONArray employees = new JSONArray();
		for (JSONObject e : r.store.where("employees", "orgId", orgId)) {
			String deptId = null;
			for (JSONObject d : depts) {
				if (d.getString("name").equals(e.optString("deptName"))) {
					deptId = d.getString("opId");
				}
			}
			employees.put(Json.obj("opId", e.getString("opId"), "name", e.getString("name"), "jobTitle", e.opt("jobTitle"),
					"im", e.opt("im"), "departmentId", deptId, "iconUrl", e.optString("userIconUrl"), "phone", e.opt("phone"),
					"jobNum", e.opt("jobNum")));
		}
		return Json.ok(Json.obj("departments", Json.arr(depts), "employees", employees,
				"outterStructs", Json.arr(r.store.where("outterStructs", "orgId", orgId)),
				"outterContacts", Json.arr(r.store.where("outterContacts", "orgId", orgId))));
	}

	/** 员工详情（机构名取自 orgs） */
	static JSONObject contactDetail(Req r) throws Exception {
		JSONObject e = r.store.first("employees", "opId", r.param("employeeId"));
		if (e == null) {
			return Json.fail("联系人不存在");
		}
		JSONObject detail = new JSONObject(e.toString());
		JSONObject org = r.store.first("orgs", "opId", e.getString("orgId"));
		detail.put("orgName", org == null ? "" : org.getString("orgName"));
		return Json.ok(detail);
	}
}
