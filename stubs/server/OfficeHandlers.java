// Part of the stand-in backend server (see StubServer): the office endpoints (office tab rights and badges, notices,
// meeting rooms, approval forms and the approval flow), computed from office.json and what the app posts.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class OfficeHandlers {

	static void register(StubServer s) {
		s.seed("office.json");

		// 工作台：通用服务权限（按单位；只给 employeeId 时用该员工的单位）
		s.on("/MOP/authority!fetchModuleAuthority.action", r -> {
			JSONObject e = r.store.first("employees", "opId", r.param("employeeId"));
			String orgId = r.param("orgId", e == null ? "" : e.getString("orgId"));
			return Json.ok(Json.arr(r.store.where("moduleAuthorities", "orgId", orgId)));
		});
		// 职员扩展信息（机型、系统、版本、IP）：存下所发的
		s.on("/MOP/employee!recordEmployeeExtInfo.action", r -> {
			r.store.add("employeeExtInfos", Json.obj("extInfo", r.param("extInfo"), "createTime", System.currentTimeMillis()), "opId");
			return Json.ok(null);
		});
		// 工作台角标：上月工资条、公告、待我审批数、我的会议数
		s.on("/MOP/user!fetchTodoAmount.action", OfficeHandlers::todoAmount);

		// 公告
		s.on("/MOP/notice!list.action", r -> {
			List<JSONObject> list = sortNotices(r.store.where("notices", "orgId", r.param("orgId")));
			return slice(list, r.intParam("start", 0), r.intParam("limit", 20));
		});
		s.on("/MOP/notice!detail.action", r -> {
			JSONObject n = r.store.first("notices", "opId", r.param("key"));
			return n == null ? Json.fail("公告不存在") : Json.ok(n);
		});

		// 会议室
		s.on("/MOP/meeting!fetchMeetingRoom.action", r -> Json.ok(Json.arr(r.store.where("meetingRooms", "orgId", r.param("orgId")))));
		s.on("/MOP/meeting!fetchMeetingOrderStatus.action", OfficeHandlers::orderStatus);
		s.on("/MOP/meeting!fetchMeetingOrderList.action", OfficeHandlers::orderList);
		s.on("/MOP/meeting!orderMeeting.action", OfficeHandlers::orderMeeting);
		s.on("/MOP/meeting!fetchMyOrder.action", OfficeHandlers::myOrders);
		s.on("/MOP/meeting!deleteMeeting.action", r -> r.store.remove("meetingOrders", "opId", r.param("opId")) > 0
				? Json.ok(null) : Json.fail("预订不存在"));

		// 审批：表单模板
		s.on("/MOP/approval!getFormTpl.action", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject tpl : r.store.where("formTpls", "orgId", r.param("orgId"))) {
				rows.add(Json.pick(tpl, "opId", "code", "title", "sys"));
			}
			return Json.rows(rows, 1, 0);
		});
		s.on("/MOP/approval!getFormTplDetail.action", r -> {
			for (JSONObject tpl : r.store.where("formTpls", "orgId", r.param("orgId"))) {
				if (tpl.getString("code").equals(r.param("code"))) {
					return Json.ok(tpl);
				}
			}
			return Json.fail("表单模板不存在");
		});
		s.on("/MOP/approval!getFormTplEleItems.action", r -> Json.ok(Json.arr(r.store.where("formTplEleItems", "eleId", r.param("eleId")))));
		s.on("/MOP/approval!getApproverAddressBook.action", r -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject e : r.store.where("employees", "orgId", r.param("orgId"))) {
				list.add(Json.obj("employeeId", e.getString("opId"), "name", e.getString("name"), "deptName", e.optString("deptName"),
						"jobTitle", e.optString("jobTitle"), "iconUrl", e.optString("userIconUrl")));
			}
			return Json.ok(Json.arr(list));
		});

		// 审批：我的申请、我的审批、详情
		s.on("/MOP/approval!getMyApply.action", OfficeHandlers::myApply);
		s.on("/MOP/approval!getMyApproval.action", OfficeHandlers::myApproval);
		s.on("/MOP/approval!getOrgFormDetail.action", r -> formDetail(r, r.param("detailId")));
		// 编号 11 的机构：OA 的列表、详情（executionId 即单据编号）与任务办理，同一批单据
		s.on("/MOP/oaDoc!getApplyList.action", OfficeHandlers::myApply);
		s.on("/MOP/oaDoc!getApproveList.action", OfficeHandlers::myApproval);
		s.on("/MOP/oaDoc!getApplyDetail.action", r -> formDetail(r, r.param("executionId")));
		s.on("/MOP/oaDoc!getApproveDetail.action", r -> {
			JSONObject reply = formDetail(r, r.param("executionId"));
			JSONObject a = r.store.first("approvals", "opId", r.param("executionId"));
			return a == null ? reply : reply.put("executionId", a.getString("opId")).put("docId", a.getString("opId"))
					.put("taskId", taskId(a)).put("nextFormUrl", OA_TASK_FORM);
		});
		s.on("/oaserver/process/" + OA_TASK_FORM, OfficeHandlers::oaHandle);

		// 审批：草稿、提交、撤回、重新提交、同意、不同意、退回
		s.on("/MOP/approval!saveDraft.action", r -> {
			JSONObject a = saveForm(r, 0);
			return Json.ok(a.getString("opId"));
		});
		s.on("/MOP/approval!submitApproval.action", r -> {
			JSONObject form = new JSONObject(r.param("formJsonData"));
			if (form.optJSONArray("flows") == null || form.getJSONArray("flows").length() == 0) {
				return Json.fail("请选择审批人");
			}
			saveForm(r, 1);
			return Json.ok(null);
		});
		s.on("/MOP/approval!withdrawApproval.action", r -> {
			JSONObject a = r.store.first("approvals", "opId", r.param("detailId"));
			if (a == null || a.getInt("status") != 1 || currentFlow(a) != a.getJSONArray("flows").optJSONObject(0)) {
				return Json.fail("该申请已在审批中，不能撤回");
			}
			a.put("status", 4);
			return Json.ok(null);
		});
		s.on("/MOP/approval!resubmitApproval.action", r -> {
			JSONObject form = new JSONObject(r.param("formJsonData"));
			JSONObject a = r.store.first("approvals", "opId", form.optString("detailId"));
			if (a == null || a.getInt("status") != 5) {
				return Json.fail("只有被退回的申请可以重新提交");
			}
			a.put("items", form.getJSONArray("items"));
			JSONArray flows = a.getJSONArray("flows");
			for (int i = 0; i < flows.length(); i++) {
				JSONObject f = flows.getJSONObject(i);
				f.put("checkResult", JSONObject.NULL);
				f.put("checkTime", JSONObject.NULL);
				f.put("checkSuggest", JSONObject.NULL);
			}
			a.put("status", 1);
			return Json.ok(null);
		});
		s.on("/MOP/approval!approvePass.action", r -> check(r, 1));
		s.on("/MOP/approval!approveReject.action", r -> check(r, 0));
		s.on("/MOP/approval!approveReturn.action", r -> check(r, 2));
	}

	/** OA 任务办理的表单地址（/oaserver/process/ 之下） */
	private static final String OA_TASK_FORM = "commonBpm_taskForm.action";

	private static Object todoAmount(Req r) throws Exception {
		String employeeId = r.param("employeeId");
		int salary = 0;
		for (JSONObject row : r.store.where("salarySlips", "employeeId", employeeId)) {
			if (row.getString("ym").equals(r.param("ym"))) {
				salary = 1;
			}
		}
		int approval = 0;
		for (JSONObject a : r.store.where("approvals", "orgId", r.param("orgId"))) {
			JSONObject f = currentFlow(a);
			if (a.getInt("status") == 1 && f != null && employeeId.equals(f.getString("checkerEmployeeId"))) {
				approval++;
			}
		}
		int meeting = 0;
		for (JSONObject o : r.store.where("meetingOrders", "orderEmployeeId", employeeId)) {
			if (!ended(o)) {
				meeting++;
			}
		}
		return Json.ok(Json.obj("salary", salary, "notices", Json.arr(r.store.where("notices", "orgId", r.param("orgId"))),
				"approval", approval, "meeting", meeting));
	}

	private static List<JSONObject> sortNotices(List<JSONObject> list) {
		list.sort((a, b) -> {
			if (a.optBoolean("top") != b.optBoolean("top")) {
				return a.optBoolean("top") ? -1 : 1;
			}
			return Long.compare(b.optLong("createTime"), a.optLong("createTime"));
		});
		return list;
	}

	/** {total, rows}：从第 start 行起取 limit 行 */
	private static JSONObject slice(List<JSONObject> all, int start, int limit) throws Exception {
		int from = Math.min(start, all.size());
		return Json.obj("total", all.size(), "rows", Json.arr(all.subList(from, Math.min(from + limit, all.size()))));
	}

	// ---- 会议室 ----

	/** 某会议室有预订的日子：{ymd: 当天 0 点毫秒, num: 已订时段数, full: 开放时段已订满} */
	private static Object orderStatus(Req r) throws Exception {
		int open = 0;
		for (JSONObject t : r.store.all("meetingTimes")) {
			if (t.getInt("status") == 1) {
				open++;
			}
		}
		List<String> days = new ArrayList<>();
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : r.store.where("meetingOrders", "roomId", r.param("roomId"))) {
			String day = o.getString("orderDate");
			if (days.contains(day)) {
				continue;
			}
			days.add(day);
			int num = 0;
			for (JSONObject o2 : r.store.where("meetingOrders", "roomId", r.param("roomId"))) {
				if (day.equals(o2.getString("orderDate"))) {
					num++;
				}
			}
			out.add(Json.obj("ymd", new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime(), "num", num, "full", num >= open));
		}
		return Json.ok(Json.arr(out));
	}

	/** 某会议室某天的时段：已订的带会议名称与申请人（status 2），其余为时段本身的开放状态 */
	private static Object orderList(Req r) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject t : r.store.all("meetingTimes")) {
			JSONObject order = findOrder(r, r.param("roomId"), r.param("ymd"), t.getString("opId"));
			out.add(Json.obj("opId", t.getString("opId"), "startTime", t.getString("startTime"), "endTime", t.getString("endTime"),
					"subject", order == null ? null : order.getString("subject"),
					"applyer", order == null ? null : order.getString("orderEmployeeName"),
					"status", order == null ? t.getInt("status") : 2));
		}
		return Json.ok(Json.arr(out));
	}

	private static JSONObject findOrder(Req r, String roomId, String day, String timeId) throws Exception {
		for (JSONObject o : r.store.where("meetingOrders", "roomId", roomId)) {
			if (day.equals(o.getString("orderDate")) && timeId.equals(o.getString("timeId"))) {
				return o;
			}
		}
		return null;
	}

	/** 预订：所选时段当天已被预订则拒绝；每个时段存一条预订 */
	private static Object orderMeeting(Req r) throws Exception {
		List<String> timesIds = values(r, "timesIds");
		String day = r.param("orderDate");
		if (timesIds.isEmpty()) {
			return Json.fail("请选择预订时段");
		}
		for (String timeId : timesIds) {
			if (findOrder(r, r.param("roomId"), day, timeId) != null) {
				return Json.fail("所选时段已被预订，请重新选择");
			}
		}
		for (String timeId : timesIds) {
			r.store.add("meetingOrders", Json.obj("roomId", r.param("roomId"), "orgId", r.param("orgId"), "timeId", timeId,
					"orderDate", day, "subject", r.param("subject"), "orderEmployeeId", r.param("orderEmployeeId"),
					"orderEmployeeName", r.param("orderEmployeeName"), "joinPersons", Json.arr(values(r, "joinPersons"))), "opId");
		}
		return Json.ok(null);
	}

	/** 我预订的与我参加的会议：status 1 未结束、2 已结束；belongs 1 我预订、2 我参加 */
	private static Object myOrders(Req r) throws Exception {
		String employeeId = r.param("employeeId");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : r.store.where("meetingOrders", "orgId", r.param("orgId"))) {
			boolean mine = employeeId.equals(o.getString("orderEmployeeId"));
			if (!mine && !o.optJSONArray("joinPersons").toString().contains("\"" + employeeId + ":")) {
				continue;
			}
			JSONObject t = r.store.first("meetingTimes", "opId", o.getString("timeId"));
			JSONObject room = r.store.first("meetingRooms", "opId", o.getString("roomId"));
			out.add(Json.obj("opId", o.getString("opId"), "subject", o.getString("subject"), "roomName", room.getString("name"),
					"startTime", t.getString("startTime"), "endTime", t.getString("endTime"), "orderDate", o.getString("orderDate"),
					"status", ended(o) ? 2 : 1, "belongs", mine ? 1 : 2));
		}
		return Json.ok(Json.arr(out));
	}

	private static boolean ended(JSONObject order) throws Exception {
		JSONObject t = null;
		StubServer s = StubServer.get();
		if (s != null) {
			t = s.store.first("meetingTimes", "opId", order.getString("timeId"));
		}
		String end = order.getString("orderDate") + " " + (t == null ? "23:59" : t.getString("endTime"));
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(end).before(new Date());
	}

	// ---- 审批 ----

	/** 当前待审的审批节点（第一个未审的），都已审则 null */
	private static JSONObject currentFlow(JSONObject a) throws Exception {
		JSONArray flows = a.optJSONArray("flows");
		for (int i = 0; flows != null && i < flows.length(); i++) {
			if (flows.getJSONObject(i).isNull("checkResult")) {
				return flows.getJSONObject(i);
			}
		}
		return null;
	}

	/** OA 的任务编号：单据编号-当前待审节点的序号；不在审批中时为空 */
	private static String taskId(JSONObject a) throws Exception {
		JSONArray flows = a.getJSONArray("flows");
		for (int i = 0; a.getInt("status") == 1 && i < flows.length(); i++) {
			if (flows.getJSONObject(i) == currentFlow(a)) {
				return a.getString("opId") + "-" + i;
			}
		}
		return "";
	}

	/** 列表行；OA（机构编号 11）还读 executionId、formUrl、taskId 与申请人 emp_guid */
	private static JSONObject listRow(JSONObject a, Object checkResult) throws Exception {
		return Json.obj("opId", a.getString("opId"), "title", a.getString("title"), "proposer", a.getString("proposer"),
				"proposerIconUrl", "", "createTime", a.getLong("createTime"), "status", a.getInt("status"), "checkResult", checkResult,
				"executionId", a.getString("opId"), "formUrl", OA_TASK_FORM, "taskId", taskId(a), "emp_guid", a.getString("proposerEmployeeId"));
	}

	/** OA 列表只取 startTime（yyyy-MM-dd HH:mm:ss）以来的单据；没给时全部 */
	private static boolean since(Req r, JSONObject a) throws Exception {
		String startTime = r.param("startTime", "");
		return startTime.isEmpty() || a.getLong("createTime") >= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime).getTime();
	}

	private static boolean typeMatches(JSONObject a, String type) {
		if (type == null || type.isEmpty()) {
			return true;
		}
		String code = a.optString("formCode");
		return "other".equals(type) ? !Arrays.asList("0001", "0002", "0003", "0004").contains(code) : type.equals(code);
	}

	private static List<JSONObject> newestFirst(List<JSONObject> list) {
		list.sort((x, y) -> Long.compare(y.optLong("createTime"), x.optLong("createTime")));
		return list;
	}

	private static Object myApply(Req r) throws Exception {
		String status = r.param("status", "");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : newestFirst(r.store.where("approvals", "proposerEmployeeId", r.param("employeeId")))) {
			if ((status.isEmpty() || status.equals(String.valueOf(a.getInt("status")))) && typeMatches(a, r.param("type")) && since(r, a)) {
				rows.add(listRow(a, null));
			}
		}
		return slice(rows, r.intParam("start", 0), r.intParam("limit", 20));
	}

	/** 我的审批：已轮到我的节点；status 1 待处理，2 同意，3 不同意，4 退回 */
	private static Object myApproval(Req r) throws Exception {
		String employeeId = r.param("employeeId");
		String status = r.param("status", "");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : newestFirst(r.store.where("approvals", "orgId", r.param("orgId")))) {
			if (a.getInt("status") == 0 || a.getInt("status") == 4 || !typeMatches(a, r.param("type")) || !since(r, a)) {
				continue;
			}
			JSONArray flows = a.getJSONArray("flows");
			JSONObject current = currentFlow(a);
			for (int i = 0; i < flows.length(); i++) {
				JSONObject f = flows.getJSONObject(i);
				if (!employeeId.equals(f.getString("checkerEmployeeId"))) {
					continue;
				}
				boolean pending = f == current && a.getInt("status") == 1;
				if (f.isNull("checkResult") && !pending) {
					continue;
				}
				String mine = pending ? "1" : String.valueOf(new int[] { 3, 2, 4 }[f.getInt("checkResult")]);
				if (status.isEmpty() || status.equals(mine)) {
					rows.add(listRow(a, pending ? null : f.get("checkResult")));
				}
				break;
			}
		}
		return slice(rows, r.intParam("start", 0), r.intParam("limit", 20));
	}

	private static JSONObject formDetail(Req r, String detailId) throws Exception {
		JSONObject a = r.store.first("approvals", "opId", detailId);
		if (a == null) {
			return Json.fail("单据不存在");
		}
		JSONObject tpl = r.store.first("formTpls", "opId", a.getString("formTemplateId"));
		// 审批记录：最新的在前，最后一条是申请人自己的（发起申请，时间为创建时间）
		JSONArray records = new JSONArray();
		JSONArray flows = a.getJSONArray("flows");
		for (int i = flows.length() - 1; i >= 0; i--) {
			JSONObject f = flows.getJSONObject(i);
			records.put(Json.obj("checker", f.getString("checker"), "checkerIconUrl", "", "checkResult", f.opt("checkResult"),
					"checkTime", f.opt("checkTime"), "checkSuggest", f.opt("checkSuggest")));
		}
		records.put(Json.obj("checker", a.getString("proposer"), "checkerIconUrl", "", "checkResult", null,
				"checkTime", a.getLong("createTime"), "checkSuggest", null));
		return Json.ok(Json.obj("tpl", tpl, "detail", Json.obj("opId", a.getString("opId"), "status", a.getInt("status"),
				"items", a.getJSONArray("items"), "flowNodeRecords", records), "photos", new JSONArray()));
	}

	/** 保存表单（草稿 status 0 或提交 status 1）：有 detailId 时更新那张单据 */
	private static JSONObject saveForm(Req r, int status) throws Exception {
		JSONObject form = new JSONObject(r.param("formJsonData"));
		JSONObject a = r.store.first("approvals", "opId", form.optString("detailId"));
		if (a == null) {
			a = r.store.add("approvals", Json.obj("orgId", form.getString("orgId"), "createTime", System.currentTimeMillis(),
					"flows", new JSONArray()), "opId");
		}
		a.put("title", form.getString("title"));
		a.put("formTemplateId", form.getString("formTemplateId"));
		a.put("formCode", form.getString("formCode"));
		a.put("formType", form.getInt("formType"));
		a.put("proposer", form.getString("proposer"));
		a.put("proposerEmployeeId", form.getString("proposerEmployeeId"));
		a.put("items", form.getJSONArray("items"));
		if (form.has("flows")) {
			JSONArray flows = new JSONArray();
			for (int i = 0; i < form.getJSONArray("flows").length(); i++) {
				JSONObject f = form.getJSONArray("flows").getJSONObject(i);
				flows.put(Json.obj("checker", f.getString("checker"), "checkerEmployeeId", f.getString("checkerEmployeeId"),
						"checkResult", null, "checkTime", null, "checkSuggest", null));
			}
			a.put("flows", flows);
		}
		a.put("status", status);
		return a;
	}

	/** 审批：结果 1 同意（全部同意后单据为同意），0 不同意，2 退回；只有当前待审人可以审 */
	private static Object check(Req r, int result) throws Exception {
		JSONObject a = r.store.first("approvals", "opId", r.param("detailId"));
		JSONObject f = a == null ? null : currentFlow(a);
		if (f == null || a.getInt("status") != 1 || !f.getString("checkerEmployeeId").equals(r.param("employeeId"))) {
			return Json.fail("该单据当前不需要您审批");
		}
		decide(a, f, result, r.param("suggest"));
		return Json.ok(null);
	}

	/** OA 任务办理：flag 1 同意，2 退回，3 不同意；taskId 须是单据当前的任务。回复 {sucess:1} */
	private static Object oaHandle(Req r) throws Exception {
		JSONObject a = r.store.first("approvals", "opId", r.param("executionId"));
		int flag = r.intParam("flag", 0);
		if (a == null || flag < 1 || flag > 3 || taskId(a).isEmpty() || !taskId(a).equals(r.param("taskId"))) {
			return Json.obj("sucess", 0, "msg", "该任务当前不需要办理");
		}
		decide(a, currentFlow(a), new int[] { 0, 1, 2, 0 }[flag], r.param("suggest"));
		return Json.obj("sucess", 1);
	}

	/** 当前节点记下结果（1 同意，0 不同意，2 退回）与意见，单据随之：不同意 3，退回 5，全部同意 2 */
	private static void decide(JSONObject a, JSONObject f, int result, String suggest) throws Exception {
		f.put("checkResult", result);
		f.put("checkSuggest", suggest);
		f.put("checkTime", System.currentTimeMillis());
		if (result == 0) {
			a.put("status", 3);
		} else if (result == 2) {
			a.put("status", 5);
		} else if (currentFlow(a) == null) {
			a.put("status", 2);
		}
	}

	/** 表单中同名的多个值（如 timesIds=a&timesIds=b） */
	private static List<String> values(Req r, String name) throws Exception {
		List<String> list = new ArrayList<>();
		String body = new String(r.body, StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0 && name.equals(URLDecoder.decode(pair.substring(0, i), "UTF-8"))) {
				list.add(URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return list;
	}
}
