// Part of the stand-in backend server (see StubServer): the endpoints of the HRP native performance,
// reimbursement, director search and HRP account screens (hrp!modifyPassword/modifySalaryPassword/
// verifySalaryPassword, performance*!*, performanceOnce!*, performanceSecondary!*, workOutside!*, ttxStat!*,
// reimburseManager!*, reimburseTravel!*), computed from hrpperformance.json and what the app posts.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HrpPerformanceHandlers {

	private static final String P = "/MOP/";

	static void register(StubServer s) {
		s.seed("hrpperformance.json");
		// HRP 账号：登录密码、工资查询密码
		s.on(P + "hrp!modifyPassword.action", HrpPerformanceHandlers::modifyPassword);
		s.on(P + "hrp!modifySalaryPassword.action", HrpPerformanceHandlers::modifySalaryPassword);
		s.on(P + "hrp!verifySalaryPassword.action", HrpPerformanceHandlers::verifySalaryPassword);
		// 绩效考核：科室、指标层级、记录（打分）、个人与科室得分
		s.on(P + "performance!getDeptList.action", r -> Json.ok(Json.arr(r.store.all("nat3_perf_depts"))));
		s.on(P + "performanceRecord!getLevelInfo.action", r -> Json.ok(Json.obj("root", Json.arr(r.store.where("nat3_perf_indexes", "parentId", r.param("anode"))))));
		s.on(P + "performanceRecord!chooseType.action", r -> Json.ok(Json.obj("success", true, "message", "")));
		s.on(P + "performance!gradeCommit.action", HrpPerformanceHandlers::gradeCommit);
		s.on(P + "performance!gradeSave.action", r -> Json.hrp(true, "", null, null));
		s.on(P + "performance!getPersonList.action", HrpPerformanceHandlers::personScores);
		s.on(P + "performanceDeptRecord!getRecordList.action", HrpPerformanceHandlers::deptScores);
		s.on(P + "performancePersonalRecord!getRecordList.action", HrpPerformanceHandlers::gradeRecords);
		s.on(P + "performancePersonalRecord!delete.action", HrpPerformanceHandlers::gradeDelete);
		s.on(P + "performance!gradeEdit.action", HrpPerformanceHandlers::gradeEdit);
		// 一次性绩效
		s.on(P + "performanceOnce!getMoneyDetail.action", HrpPerformanceHandlers::onceMoney);
		s.on(P + "performanceOnce!getMoneyItem.action", r -> Json.ok(Json.obj("root", Json.arr(r.store.all("nat3_once_items")))));
		// 二次分配
		s.on(P + "performanceSecondary!getPersonalDetail.action", HrpPerformanceHandlers::secondaryPersonal);
		s.on(P + "performanceSecondary!getCommonList.action", HrpPerformanceHandlers::secondaryDept);
		s.on(P + "performanceSecondary!getCommonDetail.action", r -> {
			JSONArray data = new JSONArray();
			for (JSONObject share : r.store.where("nat3_secondary", "fpId", r.param("fpId"))) {
				data.put(lmColumns(Json.pick(share, "emp_card", "emp_name", "amount"), share));
			}
			return Json.ok(data);
		});
		s.on(P + "performanceSecondary!getDetailItem.action", r -> Json.ok(Json.arr(r.store.where("nat3_secondary_items", "dwbh", r.param("dwbh")))));
		s.on(P + "performanceSecondary!getIndexType.action", r -> Json.ok(Json.arr(r.store.all("nat3_secondary_types"))));
		s.on(P + "performanceSecondary!getGroup.action", HrpPerformanceHandlers::secondaryGroups);
		s.on(P + "performanceSecondary!getIndexName.action", r -> Json.ok(distinct(secondaryOf(r, r.store.where("nat3_secondary_dists", "dwbh", r.param("dwbh"))), "zbId", "zbName")));
		// 主任查询：外出日程、工作点统计、转诊统计
		s.on(P + "workOutside!fetchOrgDoctor.action", r -> Json.ok(Json.arr(r.store.all("nat3_doctors"))));
		s.on(P + "workOutside!fetchBranchOrg.action", r -> Json.ok(Json.arr(r.store.all("nat3_branches"))));
		s.on(P + "workOutside!fetchWorkOutside.action", HrpPerformanceHandlers::workOutside);
		s.on(P + "workOutside!fetchBranchWorkStatData.action", HrpPerformanceHandlers::workStat);
		s.on(P + "ttxStat!ttxStat.action", HrpPerformanceHandlers::transferStat);
		// 普通报销
		s.on(P + "reimburseManager!getReimbursePayWay.action", r -> Json.ok(Json.arr(r.store.all("nat3_pay_ways"))));
		s.on(P + "reimburseManager!getReimburseDeptList.action", r -> Json.ok(Json.obj("rows", Json.arr(match(r.store.all("nat3_pay_depts"),
				r.param("keyWord", ""), "dept_name", "zjm")))));
		s.on(P + "reimburseManager!getReimburseFunctionDeptList.action", r -> Json.ok(Json.arr(r.store.where("nat3_pay_depts", "functional", true))));
		s.on(P + "reimburseManager!getReimbursePersonList.action", r -> Json.ok(Json.obj("rows", Json.arr(offset(match(r.store.all("nat3_pay_persons"),
				r.param("keyWord", ""), "truename", "userid"), r.intParam("page", 0), r.intParam("size", 20))))));
		s.on(P + "reimburseManager!getReimburseAffixType.action", r -> Json.ok(Json.arr(r.store.all("nat3_affix_types"))));
		s.on(P + "reimburseManager!reimburseCommit.action", HrpPerformanceHandlers::reimburseCommit);
		s.on(P + "reimburseManager!reimburseAffixHandle.action", HrpPerformanceHandlers::reimburseAffix);
		// 差旅报销
		s.on(P + "reimburseTravel!getProvince.action", r -> Json.ok(Json.obj("placeData", Json.arr(r.store.all("nat3_places")))));
		s.on(P + "reimburseTravel!getFeeType.action", r -> Json.ok(Json.arr(r.store.all("nat3_travel_fee_types"))));
		s.on(P + "reimburseTravel!getAid.action", HrpPerformanceHandlers::travelStandard);
		s.on(P + "reimburseTravel!getBankInfo.action", HrpPerformanceHandlers::bankInfo);
		s.on(P + "reimburseTravel!handle.action", HrpPerformanceHandlers::travelCommit);
		s.on(P + "reimburseTravel!getDeptBillInfo.action", HrpPerformanceHandlers::deptBillInfo);
		s.on(P + "reimburseTravel!deptBillHandle.action", HrpPerformanceHandlers::deptBillHandle);
		s.on(P + "reimburseManager!getReimburseList.action", r -> Json.ok(Json.arr(offset(
				r.store.where("nat3_reimbursements", "hrpId", r.param("hrpId")), r.intParam("page", 0), r.intParam("size", 20)))));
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

	/** 本人（userId）在各次分配中的金额与各 lm 列，按分配的月份区间、工作组、指标、指标类型过滤 */
	static JSONObject secondaryPersonal(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject share : r.store.where("nat3_secondary", "hrpId", r.param("userId"))) {
			JSONObject d = r.store.first("nat3_secondary_dists", "fpId", share.optString("fpId"));
			if (d != null && !secondaryOf(r, java.util.Collections.singletonList(d)).isEmpty()) {
				JSONObject row = Json.pick(d, "zbMonth", "groupName", "zbName");
				row.put("amount", share.optString("amount"));
				list.put(lmColumns(row, share));
			}
		}
		return Json.ok(Json.obj("empSearchResult", list));
	}

	/** 单位（dwbh）的各次分配，按期间、工作组、指标、指标类型、状态过滤，金额为各人金额之和；page 从 1 起 */
	static JSONObject secondaryDept(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject d : secondaryOf(r, r.store.where("nat3_secondary_dists", "dwbh", r.param("dwbh")))) {
			if (!"".equals(r.param("status", "")) && !r.param("status").equals(d.optString("status"))) {
				continue;
			}
			java.math.BigDecimal total = java.math.BigDecimal.ZERO;
			for (JSONObject share : r.store.where("nat3_secondary", "fpId", d.optString("fpId"))) {
				total = total.add(new java.math.BigDecimal(share.optString("amount", "0")));
			}
			JSONObject row = Json.pick(d, "fpId", "zbMonth", "groupName", "zbName", "status");
			row.put("totalAmount", total.toPlainString());
			list.add(row);
		}
		return Json.ok(Json.arr(Json.page(list, r.intParam("page", 1), r.intParam("size", 20))));
	}

	/** 查询页的工作组：期间内单位的分配中的工作组；isPersonal 为 1 时为本人（hrpId）有金额的分配中的 */
	static JSONObject secondaryGroups(Req r) throws Exception {
		List<JSONObject> dists = new ArrayList<>();
		if ("1".equals(r.param("isPersonal"))) {
			for (JSONObject share : r.store.where("nat3_secondary", "hrpId", r.param("hrpId"))) {
				dists.addAll(r.store.where("nat3_secondary_dists", "fpId", share.optString("fpId")));
			}
		} else {
			dists = r.store.where("nat3_secondary_dists", "dwbh", r.param("dwbh"));
		}
		return Json.ok(distinct(secondaryOf(r, dists), "groupId", "groupName"));
	}

	/** 符合所传月份区间（yyyy-MM）、工作组编号、指标编号、指标类型（guid，逗号分隔）的分配 */
	static List<JSONObject> secondaryOf(Req r, List<JSONObject> dists) {
		List<JSONObject> list = new ArrayList<>();
		String types = r.param("zbTypeId", "");
		for (JSONObject d : dists) {
			String m = d.optString("zbMonth");
			if (!"".equals(r.param("beginDate", "")) && m.compareTo(r.param("beginDate")) < 0
					|| !"".equals(r.param("endDate", "")) && m.compareTo(r.param("endDate")) > 0
					|| !"".equals(r.param("group", "")) && !r.param("group").equals(d.optString("groupId"))
					|| !"".equals(r.param("zb", "")) && !r.param("zb").equals(d.optString("zbId"))
					|| !"".equals(types) && !java.util.Arrays.asList(types.split(",")).contains(d.optString("zbTypeGuid"))) {
				continue;
			}
			list.add(d);
		}
		return list;
	}

	/** 把一人金额行的各 lm 列（lm01、lm02…）抄到 row 上 */
	static JSONObject lmColumns(JSONObject row, JSONObject share) throws Exception {
		for (java.util.Iterator<String> it = share.keys(); it.hasNext(); ) {
			String k = it.next();
			if (k.startsWith("lm")) {
				row.put(k, share.get(k));
			}
		}
		return row;
	}

	/** 按 id 字段去重，每个只留 id、name 两个字段 */
	static JSONArray distinct(List<JSONObject> rows, String id, String name) throws Exception {
		Map<String, JSONObject> map = new LinkedHashMap<>();
		for (JSONObject row : rows) {
			if (!map.containsKey(row.optString(id))) {
				map.put(row.optString(id), Json.pick(row, id, name));
			}
		}
		return Json.arr(map.values());
	}

	/** ym 月的外出日程；type 0 按人（searchs 为医生编号）分组，1 按院（searchs 为分院编号）分组 */
	static JSONObject workOutside(Req r) throws Exception {
		boolean byPerson = !"1".equals(r.param("type"));
		String search = r.param("searchs", "");
		Map<String, JSONArray> groups = new LinkedHashMap<>();
		for (JSONObject row : r.store.all("nat3_work_outsides")) {
			if (!row.optString("sheduleDate").startsWith(r.param("ym", ""))
					|| !"".equals(search) && !search.equals(row.optString(byPerson ? "doctorId" : "branchId"))) {
				continue;
			}
			String name = row.optString(byPerson ? "doctorName" : "workBranch");
			if (!groups.containsKey(name)) {
				groups.put(name, new JSONArray());
			}
			groups.get(name).put(Json.pick(row, "sheduleDate", "signInTime", "signOutTime", "statusDesc", "doctorName", "workBranch"));
		}
		JSONArray data = new JSONArray();
		for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
			data.put(Json.obj(byPerson ? "doctorName" : "workBranch", g.getKey(), "workOutsides", g.getValue()));
		}
		return Json.ok(data);
	}

	/** ym 月各分院的工作量：表头为统计项，每院下列出每次外出的各项数值 */
	static JSONObject workStat(Req r) throws Exception {
		List<JSONObject> items = r.store.all("nat3_work_items");
		Map<String, JSONArray> groups = new LinkedHashMap<>();
		for (JSONObject row : r.store.all("nat3_work_outsides")) {
			if (!row.optString("sheduleDate").startsWith(r.param("ym", ""))) {
				continue;
			}
			JSONArray values = new JSONArray();
			for (JSONObject item : items) {
				values.put(Json.obj("name", item.getString("name"), "value", row.optString(item.getString("key"), "0")));
			}
			String branch = row.optString("workBranch");
			if (!groups.containsKey(branch)) {
				groups.put(branch, new JSONArray());
			}
			groups.get(branch).put(Json.obj("name", row.optString("doctorName"), "scheduleDate", row.optString("sheduleDate"), "items", values));
		}
		JSONArray stats = new JSONArray();
		for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
			stats.put(Json.obj("name", g.getKey(), "details", g.getValue()));
		}
		JSONArray names = new JSONArray();
		for (JSONObject item : items) {
			names.put(Json.obj("name", item.getString("name")));
		}
		return Json.ok(Json.obj("items", names, "stats", stats));
	}

	/** startTime 至 endTime（yyyy-MM-dd）间的转诊记录，按方向（toDown/toUp/toOut）和机构计门诊、住院人数 */
	static JSONObject transferStat(Req r) throws Exception {
		String start = r.param("startTime", ""), end = r.param("endTime", "");
		JSONObject data = new JSONObject();
		for (String direction : new String[]{"toDown", "toUp", "toOut"}) {
			Map<String, int[]> orgs = new LinkedHashMap<>();
			int mz = 0, zy = 0;
			for (JSONObject row : r.store.where("nat3_transfers", "direction", direction)) {
				String date = row.optString("date");
				if (date.compareTo(start) < 0 || date.compareTo(end) > 0) {
					continue;
				}
				if (!orgs.containsKey(row.optString("orgName"))) {
					orgs.put(row.optString("orgName"), new int[2]);
				}
				boolean isMz = "mz".equals(row.optString("kind"));
				orgs.get(row.optString("orgName"))[isMz ? 0 : 1]++;
				if (isMz) {
					mz++;
				} else {
					zy++;
				}
			}
			JSONArray items = new JSONArray();
			for (Map.Entry<String, int[]> o : orgs.entrySet()) {
				items.put(Json.obj("orgName", o.getKey(), "mzCount", String.valueOf(o.getValue()[0]), "zyCount", String.valueOf(o.getValue()[1])));
			}
			data.put(direction, Json.obj("items", items, "mzTotalCount", String.valueOf(mz), "zyTotalCount", String.valueOf(zy),
					"allTotalCount", String.valueOf(mz + zy)));
		}
		return Json.ok(data);
	}

	/** 存一张报销单（新单状态 0，待审批）：金额为各明细金额之和，科室、经办人以 "编号_名称" 传来 */
	static JSONObject reimburseCommit(Req r) throws Exception {
		java.math.BigDecimal total = java.math.BigDecimal.ZERO;
		for (String fee : r.param("sqquantity", "").split(",")) {
			if (!"".equals(fee.trim())) {
				total = total.add(new java.math.BigDecimal(fee.trim()));
			}
		}
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		String no = "BX" + now.substring(0, 10).replace("-", "") + String.format("%04d", r.store.all("nat3_reimbursements").size() + 1);
		r.store.add("nat3_reimbursements", Json.obj("id", r.param("sqdId"), "hrpId", r.param("hrpId"), "djh", no,
				"quantity", total.setScale(2).toPlainString(), "status", 0, "summary", r.param("summary", ""),
				"thedate", now.substring(0, 10), "bm_name", after(r.param("deptName", "")), "bmname", after(r.param("glbm", "")),
				"newtime", now, "rs_name", after(r.param("applyMan", "")), "skdw", r.param("skdw", ""), "theyear", now.substring(0, 4),
				"walla", r.param("walla", ""), "payLx", r.param("payLx", ""), "bank", r.param("bank", ""),
				"bankAccount", r.param("bankAccount", ""), "fundType", r.param("fundType", ""), "fjzs", r.param("fjzs", "")), "id");
		return Json.hrp(true, "", null, null);
	}

	/** 报销单的附件：attFileName、attType 与上传的文件按位置对应 */
	static JSONObject reimburseAffix(Req r) throws Exception {
		JSONObject bill = r.store.first("nat3_reimbursements", "id", r.param("sqdId"));
		if (bill == null) {
			return Json.hrp(false, "报销单不存在", null, null);
		}
		String[] names = r.param("attFileName", "").split(",");
		String[] types = r.param("attType", "").split(",");
		for (int i = 0; i < r.fileList.size(); i++) {
			r.store.add("nat3_reimburse_affixes", Json.obj("sqdId", r.param("sqdId"), "name", i < names.length ? names[i] : "",
					"type", i < types.length ? types[i] : "", "size", r.fileList.get(i).data.length), "id");
		}
		return Json.hrp(true, "", null, null);
	}

	/** 地区（省、市或区县编码，按所属省）的住宿、伙食标准 */
	static JSONObject travelStandard(Req r) throws Exception {
		String code = r.param("placeCode", "");
		for (JSONObject p : r.store.all("nat3_places")) {
			if (code.length() >= 2 && p.optString("code").startsWith(code.substring(0, 2))) {
				return Json.ok(Json.obj("accStandard", p.opt("accStandard"), "foodStandard", p.opt("foodStandard")));
			}
		}
		return Json.ok(Json.obj("accStandard", JSONObject.NULL, "foodStandard", JSONObject.NULL));
	}

	/** 领款人银行账户，按姓名、银行、账号中的关键字过滤，page 为行偏移 */
	static JSONObject bankInfo(Req r) throws Exception {
		String keyWord = r.param("keyWord", "");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject b : r.store.all("nat3_banks")) {
			if ((b.optString("provname") + b.optString("bank") + b.optString("bankaccout")).contains(keyWord)) {
				list.add(b);
			}
		}
		return Json.ok(Json.obj("total", list.size(), "rows", Json.arr(offset(list, r.intParam("page", 0), r.intParam("size", 20)))));
	}

	/** 存一张差旅报销单（docId 为单号），各项费用原样保存，新单状态 0 */
	static JSONObject travelCommit(Req r) throws Exception {
		if ("".equals(r.param("summary", ""))) {
			return Json.hrp(false, "出差事由不能为空", null, null);
		}
		JSONObject bill = new JSONObject(r.params);
		bill.remove("hrpPwd");
		bill.put("id", r.param("docId"));
		bill.put("status", 0);
		r.store.add("nat3_travel_reimbursements", bill, "id");
		return Json.hrp(true, "", null, null);
	}

	/** 差旅单（docId）一项费用（feeType，即 lxCode）的部门账：存过的各行、费用名称与该费用可选的会计科目 */
	static JSONObject deptBillInfo(Req r) throws Exception {
		String code = r.param("feeType", "");
		JSONObject type = r.store.first("nat3_travel_fee_types", "lxCode", code);
		String fyName = type != null ? type.optString("name") : "1001".equals(code) ? "交通费" : "1002".equals(code) ? "住宿费" : "1003".equals(code) ? "伙食补助" : "";
		JSONObject bill = r.store.first("nat3_travel_dept_bills", "bill", r.param("docId", "") + "-" + code);
		JSONArray kjkm = new JSONArray();
		for (JSONObject k : r.store.where("nat3_travel_kjkm", "lxCode", code)) {
			kjkm.put(Json.pick(k, "kjkmh", "kjkm_name"));
		}
		return Json.ok(Json.obj("fyName", fyName, "deptAccountList", bill == null ? new JSONArray() : bill.getJSONArray("deptAccountList"), "kjkmLink", kjkm));
	}

	/** 存部门账，替换该单该项费用原有的：各字段为 ", " 分隔、按位置对应的列表，部门 "编号_名称"，会计科目、预算项目 "编号 名称" */
	static JSONObject deptBillHandle(Req r) throws Exception {
		String[] depts = r.param("dept", "").split(", ", -1);
		String[] fees = r.param("quantity", "").split(", ", -1);
		String[] froms = r.param("fundType", "").split(", ", -1);
		String[] budgets = r.param("budget", "").split(", ", -1);
		String[] accountants = r.param("accountant", "").split(", ", -1);
		if ("".equals(r.param("docId", "")) || "".equals(depts[0]) || depts.length != fees.length) {
			return Json.hrp(false, "部门账有误", null, null);
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < depts.length; i++) {
			String budget = i < budgets.length ? budgets[i] : "", accountant = i < accountants.length ? accountants[i] : "";
			list.put(Json.obj("bmbh", depts[i].substring(0, Math.max(depts[i].indexOf('_'), 0)), "bm_name", after(depts[i]), "quantity", fees[i],
					"fundType", i < froms.length ? froms[i] : "", "ysxmh", budget.substring(0, Math.max(budget.indexOf(' '), 0)),
					"ysxm_name", budget.substring(budget.indexOf(' ') + 1), "leftOutYs", "",
					"kjkmh", accountant.substring(0, Math.max(accountant.indexOf(' '), 0)), "kjkm_name", accountant.substring(accountant.indexOf(' ') + 1)));
		}
		String key = r.param("docId") + "-" + r.param("feeType", "");
		r.store.remove("nat3_travel_dept_bills", "bill", key);
		r.store.add("nat3_travel_dept_bills", Json.obj("bill", key, "userId", r.param("userId", ""), "deptAccountList", list), null);
		return Json.hrp(true, "", null, null);
	}

	/** 字段之一含关键字的行（关键字为空时全部） */
	static List<JSONObject> match(List<JSONObject> rows, String keyWord, String... fields) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : rows) {
			for (String f : fields) {
				if (row.optString(f).contains(keyWord)) {
					list.add(row);
					break;
				}
			}
		}
		return list;
	}

	/** "编号_名称" 中的名称 */
	static String after(String idName) {
		return idName.substring(idName.indexOf('_') + 1);
	}

	/** 记一条加/扣分：指标 zbbh 的 recordType（1 扣分，其他加分）随记录保存 */
	static JSONObject gradeCommit(Req r) throws Exception {
		JSONObject index = r.store.first("nat3_perf_indexes", "id", r.param("zbbh"));
		if (index == null) {
			return Json.hrp(false, "指标不存在", null, null);
		}
		r.store.add("nat3_perf_records", Json.obj("zbbh", r.param("zbbh"), "bmid", r.param("bmid"), "deptGrade", r.param("deptGrade", "0"),
				"personId", r.param("personId", ""), "personGrade", r.param("personGrade", "0"), "remark", r.param("remark", ""),
				"jlsj", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()),
				"recordType", index.optString("recordType"), "hrpId", r.param("hrpId")), "flag");
		return Json.hrp(true, "", null, null);
	}

	/** 打分记录：按科室（bmKey）、人员（grKey）、指标名称（zbKey）、月份区间（time1、time2）或今天（today 为 1）过滤 */
	static JSONObject gradeRecords(Req r) throws Exception {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		String t1 = r.param("time1", ""), t2 = r.param("time2", "");
		JSONArray root = new JSONArray();
		for (JSONObject rec : r.store.all("nat3_perf_records")) {
			JSONObject index = r.store.first("nat3_perf_indexes", "id", rec.optString("zbbh"));
			JSONObject dept = r.store.first("nat3_perf_depts", "dept_id", rec.optString("bmid"));
			List<String> ids = java.util.Arrays.asList(rec.optString("personId").split(","));
			String month = rec.optString("jlsj").substring(0, 7);
			if (index == null || !"".equals(r.param("bmKey", "")) && !r.param("bmKey").equals(rec.optString("bmid"))
					|| !"".equals(r.param("grKey", "")) && !ids.contains(r.param("grKey"))
					|| !index.optString("zbmc").contains(r.param("zbKey", ""))
					|| !"".equals(t1) && month.compareTo(t1) < 0 || !"".equals(t2) && month.compareTo(t2) > 0
					|| "1".equals(r.param("today")) && !rec.optString("jlsj").startsWith(today)) {
				continue;
			}
			List<String> names = new ArrayList<>();
			for (String id : ids) {
				JSONObject p = r.store.first("nat3_perf_persons", "bh", id);
				if (p != null) {
					names.add(p.optString("mc"));
				}
			}
			root.put(Json.obj("flag", rec.optString("flag"), "zbbh", rec.optString("zbbh"), "zbmc", index.optString("zbmc"),
					"recordType", rec.optString("recordType"), "ksbh", rec.optString("bmid"), "ksmc", dept == null ? "" : dept.optString("dept_name"),
					"ksjf", signed(rec, "deptGrade"), "grbh", rec.optString("personId"), "grmc", String.join(",", names),
					"grjf", signed(rec, "personGrade"), "sxsm", rec.optString("remark"), "jlsj", rec.optString("jlsj")));
		}
		return Json.ok(Json.obj("root", root));
	}

	/** 改一条打分记录（flag 为记录编号）的分值、人员与备注 */
	static JSONObject gradeEdit(Req r) throws Exception {
		JSONObject rec = r.store.first("nat3_perf_records", "flag", r.param("flag"));
		if (rec == null) {
			return Json.hrp(false, "记录不存在", null, null);
		}
		for (String f : new String[]{"deptGrade", "personId", "personGrade", "remark"}) {
			rec.put(f, r.param(f, ""));
		}
		return Json.hrp(true, "", null, null);
	}

	/** 删除打分记录：ids 为记录编号，逗号分隔 */
	static JSONObject gradeDelete(Req r) throws Exception {
		int n = 0;
		for (String id : r.param("ids", "").split(",")) {
			n += r.store.remove("nat3_perf_records", "flag", id);
		}
		return Json.hrp(n > 0, n > 0 ? "" : "记录不存在", null, null);
	}

	/** 记录是否落在所选期间：theYear 为空时全部；类型 1（按月）再比月份 */
	static boolean inPeriod(JSONObject rec, String year, String month, String type) {
		String t = rec.optString("jlsj");
		if ("".equals(year)) {
			return true;
		}
		if ("1".equals(type) && !"".equals(month)) {
			return t.startsWith(year + "-" + (month.length() == 1 ? "0" + month : month));
		}
		return t.startsWith(year);
	}

	/** 记录的带符号分值（扣分为负） */
	static java.math.BigDecimal signed(JSONObject rec, String field) {
		java.math.BigDecimal v = new java.math.BigDecimal(rec.optString(field, "0").isEmpty() ? "0" : rec.optString(field));
		return "1".equals(rec.optString("recordType")) ? v.negate() : v;
	}

	/** 科室（bmid，空为全部）人员的得分：所选期间内记到本人的个人分之和 */
	static JSONObject personScores(Req r) throws Exception {
		JSONArray root = new JSONArray();
		String keyWord = r.param("keyWord", "");
		for (JSONObject p : r.store.all("nat3_perf_persons")) {
			if (!"".equals(r.param("bmid", "")) && !p.optString("bmbh").equals(r.param("bmid")) || !p.optString("mc").contains(keyWord)) {
				continue;
			}
			java.math.BigDecimal df = java.math.BigDecimal.ZERO;
			for (JSONObject rec : r.store.all("nat3_perf_records")) {
				if (java.util.Arrays.asList(rec.optString("personId").split(",")).contains(p.optString("bh"))
						&& inPeriod(rec, r.param("theYear", ""), r.param("theMonth", ""), r.param("type", ""))) {
					df = df.add(signed(rec, "personGrade"));
				}
			}
			root.put(Json.obj("mc", p.optString("mc"), "bh", p.optString("bh"), "bmbh", p.optString("bmbh"), "df", df.toPlainString()));
		}
		return Json.ok(Json.obj("root", root));
	}

	/** 各科室的得分：所选期间内记到科室的科室分之和 */
	static JSONObject deptScores(Req r) throws Exception {
		JSONArray root = new JSONArray();
		for (JSONObject d : r.store.all("nat3_perf_depts")) {
			if (!d.optString("dept_name").contains(r.param("keyWord", ""))) {
				continue;
			}
			java.math.BigDecimal df = java.math.BigDecimal.ZERO;
			for (JSONObject rec : r.store.where("nat3_perf_records", "bmid", d.optString("dept_id"))) {
				if (inPeriod(rec, r.param("theYear", ""), r.param("theMonth", ""), r.param("dType", ""))) {
					df = df.add(signed(rec, "deptGrade"));
				}
			}
			root.put(Json.obj("mc", d.optString("dept_name"), "bh", d.optString("dept_id"), "df", df.toPlainString()));
		}
		return Json.ok(Json.obj("root", root));
	}

	/** 行偏移分页：从第 from 行起取 size 行 */
	static <T> List<T> offset(List<T> all, int from, int size) {
		from = Math.min(Math.max(from, 0), all.size());
		return all.subList(from, Math.min(from + size, all.size()));
	}
}
