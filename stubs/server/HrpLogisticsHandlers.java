// Part of the stand-in backend server (see StubServer): the endpoints of the HRP logistics screens
// (logistics{Orders,Stock,StockIn,StockOut,Apply,DeptPlan,PlanApprove}!*) and the document approval screens
// (documents!*, the detail and handle of each kind), computed from hrplogistics.json and what the app posts. Lists answer
// {success,msg,data:{root}}, filtered by the screen's search fields and cut at the row offset "page" with "size" rows.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HrpLogisticsHandlers {

	private static final String P = "/MOP/";

	static void register(StubServer s) {
		s.seed("hrplogistics.json");
		s.on(P + "logisticsOrders!getLogisticsOrdersList.action", r -> {
			List<JSONObject> rows = filter(r, "lg_orders", "lading_time", "providerName", "provider_name", "ischeck", "=ischeck");
			if (!r.param("goodsName", "").isEmpty()) {
				rows.removeIf(o -> noGoods(r, "lg_order_goods", "lading_guid", o.optString("lading_guid"), r.param("goodsName")));
			}
			return root(r, rows);
		});
		s.on(P + "logisticsOrders!getLogisticsOrdersGoods.action", r -> root(r, r.store.where("lg_order_goods", "lading_guid", r.param("ladingGuid"))));
		s.on(P + "logisticsStock!getLogisticsStockList.action", r -> root(r, filter(r, "lg_stock", null, "dwbh", "=dwbh",
				"goodsName", "goods_name", "providerName", "provider_name", "wpgg", "wpgg", "ph", "ph")));
		s.on(P + "logisticsStockIn!getLogisticsStockInList.action", r -> root(r, filter(r, "lg_stock_in", "thedate",
				"goodsName", "goods_name", "providerName", "dwname", "wpgg", "wpgg", "ph", "ph")));
		s.on(P + "logisticsStockOut!getLogisticsStockOutList.action", r -> root(r, filter(r, "lg_stock_out", "thedate",
				"goodsName", "goods_name", "bmname", "bmname", "wpgg", "wpgg", "ph", "ph")));
		s.on(P + "logisticsApply!getLogisticsApplyList.action", r -> root(r, filter(r, "lg_apply", "thedate",
				"status", "=status", "bmName", "bm_name", "mxlx", "mxlx_name", "djh", "djh", "inputName", "inputname")));
		s.on(P + "logisticsApply!getLogisticsApplyGoods.action", r -> root(r, r.store.where("lg_apply_goods", "applyId", r.param("applyId"))));
		s.on(P + "logisticsDeptPlan!getLogisticsDeptPlanList.action", r -> {
			List<JSONObject> rows = filter(r, "lg_dept_plan", "thedate", "bmid", "=bmid");
			if (!r.param("goodsName", "").isEmpty()) {
				rows.removeIf(o -> noGoods(r, "lg_dept_plan_goods", "bmyszbid", o.optString("bmyszbid"), r.param("goodsName")));
			}
			return root(r, rows);
		});
		s.on(P + "logisticsDeptPlan!getLogisticsDeptPlanGoods.action", r -> root(r, r.store.where("lg_dept_plan_goods", "bmyszbid", r.param("bmyszbid"))));
		s.on(P + "logisticsPlanApprove!getLogisticsPlanApproveWarehouseList.action", r -> {
			JSONObject data = new JSONObject();
			for (JSONObject w : r.store.all("lg_warehouses")) {
				data.put(w.getString("dwbh"), w.getString("dw_name"));
			}
			return Json.ok(data);
		});
		s.on(P + "logisticsPlanApprove!getLogisticsPlanApproveList.action", r -> {
			// the menu's stage (0 仓库保存, 1 仓库审核, 3 采购审核, 5 主管审核) shows the plans of its group: 0, 1-2, 3-4, 5-6
			int stage = r.intParam("status", 0);
			List<JSONObject> rows = filter(r, "lg_plan_approve", "thedate", "searchdwbh", "=dwbh");
			rows.removeIf(o -> stage == 0 ? o.optInt("status") != 0 : o.optInt("status") != stage && o.optInt("status") != stage + 1);
			if (!r.param("goodsName", "").isEmpty()) {
				rows.removeIf(o -> noGoods(r, "lg_plan_approve_goods", "yshzzb_guid", o.optString("yshzzb_guid"), r.param("goodsName")));
			}
			return root(r, rows);
		});
		s.on(P + "logisticsPlanApprove!getLogisticsPlanApproveDetail.action",
				r -> Json.ok(Json.arr(r.store.where("lg_plan_approve_goods", "yshzzb_guid", r.param("yshzzbGuid")))));
		s.on(P + "logisticsPlanApprove!logisticsPlanApproveHandle.action", HrpLogisticsHandlers::planApprove);
		// 单据审批：待办/已办 (page from 1, pageSize); a handled task leaves the todo list and shows in done
		s.on(P + "documents!getTodoDocuments.action", r -> documents(r, "todo"));
		s.on(P + "documents!getDoneDocuments.action", r -> documents(r, "done"));
		for (String handle : new String[]{"wastingInfo!wastingInfoHandle", "borrowInfo!borrowInfoHandle", "contractInfo!contractInfoHandle",
				"deviceInfo!deviceInfoHandle", "reimburse!reimburseHandle", "reimburseTravelApprove!handle", "summary!summaryHandle",
				"businessApply!handle"}) {
			s.on(P + handle + ".action", HrpLogisticsHandlers::handle);
		}
		// 单据类型 (the list's type picker): the kinds the stored tasks belong to
		s.on(P + "documents!getAllDocuments.action", r -> {
			java.util.Map<String, JSONObject> kinds = new java.util.LinkedHashMap<>();
			for (JSONObject t : r.store.all("doc_tasks")) {
				JSONObject k = kinds.computeIfAbsent(t.optString("processName"), n -> new JSONObject());
				k.put("processIds", t.optString("processName")).put("processName", t.optString("processName"))
						.put("taskNum", String.valueOf(k.optInt("taskNum") + ("todo".equals(t.optString("state")) ? 1 : 0)));
			}
			return Json.ok(Json.obj("root", Json.arr(kinds.values())));
		});
		// 单据详情: the task's stored document ("info", "items") with its process from the tasks of the same document
		s.on(P + "wastingInfo!getWastingInfoDetail.action", r -> {
			JSONObject t = task(r);
			JSONArray passed = steps(r, t, "done", "USER_NAME", "operator"), waiting = steps(r, t, "todo", "assignee", "assignee");
			JSONArray hists = hists(r, t);
			return Json.ok(Json.obj("flag", true, "data", Json.obj("documentsInfo", t.getJSONObject("info"),
					"secondSort", Json.obj("data", t.optJSONArray("items")), "task", nodes(t),
					"auditHistory", Json.obj("size", passed.length(), "data", passed), "assigne", Json.obj("size", waiting.length(), "data", waiting),
					"auditHistsInfo", Json.obj("size", hists.length(), "data", hists))));
		});
		s.on(P + "deviceInfo!getDeviceInfoDetail.action", r -> {
			JSONObject t = task(r);
			JSONArray passed = steps(r, t, "done", "USER_NAME", "operator"), waiting = steps(r, t, "todo", "assignee", "assignee");
			return Json.ok(Json.obj("payBean", t.getJSONObject("info"), "pay_guid", t.optString("id"), "secondSortList", t.optJSONArray("items"),
					"auditHists1", passed, "assigneList", waiting, "auditHists", hists(r, t), "taskList", nodes(t)));
		});
		s.on(P + "borrowInfo!getBorrowInfoDetail.action", r -> {
			JSONObject t = task(r);
			JSONObject d = counted(r, t, "auditHists", "assigneList");
			d.put("historyList", records(r, t, "time", "trueName", "opinion", "nodeName")).put("bxdBean", t.getJSONObject("info"));
			return Json.ok(d.put("docId", t.optString("id")).put("isNeedKjkm", t.optString("isNeedKjkm", "0")).put("applyMan", t.optString("creator")));
		});
		s.on(P + "contractInfo!getContractInfoDetail.action", r -> {
			JSONObject t = task(r);
			JSONObject d = counted(r, t, "auditHists", "assigneList");
			d.put("recordList", records(r, t, "time", "emp_name", "record", "nodeFlag")).put("counterSign", t.getJSONObject("info"));
			return Json.ok(d.put("docId", t.optString("id")).put("isNextFgld", "0").put("isNextEnd", "0")
					.put("applyDept", t.getJSONObject("info").optString("cbDept")).put("useDepts", t.getJSONObject("info").optString("cbDept")));
		});
		for (String detail : new String[]{"reimburse!getReimburseDetail", "reimburseTravelApprove!getDetail", "businessApply!getDetail"}) {
			s.on(P + detail + ".action", HrpLogisticsHandlers::bxd);
		}
		s.on(P + "summary!getSummaryDetail.action", r -> {
			JSONObject t = task(r);
			return Json.ok(Json.obj("zyBiaoBean", t.getJSONObject("info"), "auditHists1", steps(r, t, "done", "USER_NAME", "operator"),
					"assigneList", steps(r, t, "todo", "assignee", "assignee"), "auditHists", hists(r, t), "taskList", nodes(t)));
		});
		s.on(P + "reimburse!getReimburseAffixList.action", r -> Json.ok(Json.arr(r.store.where("doc_affixes", "sqdId", r.param("sqdId")))));
		// 借款单转会计科目: the subjects under the given node ("" = the top level)
		s.on(P + "borrowInfo!getBorrowInfoAccountant.action",
				r -> Json.ok(Json.arr(r.store.where("doc_accountants", "parentId", r.param("node", "")))));
	}

	/**
	 * auditType: even = save, odd = submit, by stage 0/1 (仓库), 2/3 (采购), 4/5 (主管), 6/7 (最终). The quantities go
	 * to the stage's field of each goods row (bmysmxId and quantitys are parallel comma lists); a submit moves the
	 * plan to the next stage (status = auditType).
	 */
	private static JSONObject planApprove(Req r) throws Exception {
		JSONObject plan = r.store.first("lg_plan_approve", "yshzzb_guid", r.param("yshzzbGuid"));
		if (plan == null) {
			return Json.hrp(false, "计划不存在", null, null);
		}
		int auditType = r.intParam("auditType", 0);
		String[] qField = {"ckHzQuantity", "cgHzQuantity", "zgHzQuantity", "finalQuantity"};
		String[] ids = r.param("bmysmxId", "").split(",");
		String[] qs = r.param("quantitys", "").split(",");
		for (int i = 0; i < ids.length && i < qs.length; i++) {
			JSONObject g = r.store.first("lg_plan_approve_goods", "bmysmxId", ids[i]);
			if (g != null) {
				g.put(qField[auditType / 2], qs[i]);
				g.put("amount" + (auditType / 2 + 1), String.valueOf(Double.parseDouble(qs[i]) * g.optDouble("price", 0)));
			}
		}
		if (auditType % 2 == 1) {
			plan.put("status", String.valueOf(auditType));
		}
		return Json.hrp(true, "", null, null);
	}

	private static JSONObject documents(Req r, String state) throws Exception {
		List<JSONObject> rows = filter(r, "doc_tasks", null, "documentId", "danjuNum", "taskName", "taskName", "creator", "creator");
		// 按单据类型：processIds 为所选类型的 processIds（逗号分隔），空时全部
		String processIds = r.param("processIds", "");
		List<String> kinds = java.util.Arrays.asList(processIds.split(","));
		rows.removeIf(o -> !state.equals(o.optString("state")) || !processIds.isEmpty() && !kinds.contains(o.optString("processName")));
		int size = r.intParam("pageSize", 10);
		JSONObject data = new JSONObject();
		data.put("root", Json.arr(Json.page(rows, r.intParam("page", 1), size)));
		data.put("totalSize", rows.size());
		return Json.ok(data);
	}

	/** the task a detail asks for: by taskId, or (the done list sends the document's id as taskId) by document */
	private static JSONObject task(Req r) {
		JSONObject t = r.store.first("doc_tasks", "taskId", r.param("taskId"));
		return t != null ? t : r.store.first("doc_tasks", "id", r.param("taskId"));
	}

	/** 报销、差旅、业务申请单 (bxdBean): the stored document, its process, records, back nodes and the stored "detail" fields */
	private static JSONObject bxd(Req r) throws Exception {
		JSONObject t = task(r);
		JSONObject d = counted(r, t, "auditHists", "assigneList");
		d.put("historyList", records(r, t, "time", "trueName", "opinion", "nodeName")).put("bxdBean", t.getJSONObject("info"));
		JSONObject extra = t.optJSONObject("detail");
		for (java.util.Iterator<String> k = extra == null ? null : extra.keys(); k != null && k.hasNext(); ) {
			String key = k.next();
			d.put(key, extra.get(key));
		}
		return Json.ok(d.put("docId", t.optString("id")).put("applyMan", t.optString("creator")));
	}

	/** the document's steps in the given state as {num, nameKey: the task's field} */
	private static JSONArray steps(Req r, JSONObject t, String state, String nameKey, String field) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : r.store.where("doc_tasks", "id", t.optString("id"))) {
			if (state.equals(o.optString("state"))) {
				out.put(Json.obj("num", String.valueOf(out.length() + 1), nameKey, o.optString(field), "nodeName", o.optString("taskName")));
			}
		}
		return out;
	}

	/** the opinions given on the document's done tasks, as OPINION_RESULT/USER_NAME/OPINION/OPINION_TIME/OPINION_TASKNAME */
	private static JSONArray hists(Req r, JSONObject t) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : r.store.where("doc_tasks", "id", t.optString("id"))) {
			if ("done".equals(o.optString("state"))) {
				String h = o.optString("handle");
				out.put(Json.obj("OPINION_RESULT", "next".equals(h) || "agree".equals(h) || "1".equals(h) ? "通过" : "stop".equals(h) ? "终止" : "退回",
						"USER_NAME", o.optString("operator"), "OPINION", o.optString("opinion"), "OPINION_TIME", o.optString("finish_time"),
						"OPINION_TASKNAME", o.optString("taskName")));
			}
		}
		return out;
	}

	/** the nodes a task can be returned to: the document's earlier (done) tasks */
	private static JSONArray nodes(JSONObject t) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray names = t.optJSONArray("nodes");
		for (int i = 0; names != null && i < names.length(); i++) {
			out.put(Json.obj("DISPLAY_NAME", names.getString(i), "TASK_NAME", "node" + i, "sort", String.valueOf(i)));
		}
		return out;
	}

	/** back nodes with histCnt/assigneCnt and their lists (passed and waiting steps by nodeName) */
	private static JSONObject counted(Req r, JSONObject t, String histKey, String assigneKey) throws Exception {
		JSONArray passed = steps(r, t, "done", "userName", "operator"), waiting = steps(r, t, "todo", "userName", "assignee");
		return Json.obj("backTaskList", nodes(t), "histCnt", passed.length(), histKey, passed, "assigneCnt", waiting.length(), assigneKey, waiting);
	}

	/** the opinions given on the document's done tasks, under the screen's names (flag: 1 通过, 2 退回, 3 终止) */
	private static JSONArray records(Req r, JSONObject t, String time, String user, String opinion, String node) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : r.store.where("doc_tasks", "id", t.optString("id"))) {
			if ("done".equals(o.optString("state"))) {
				out.put(Json.obj(time, o.optString("finish_time"), user, o.optString("operator"), opinion, o.optString("opinion"),
						node, o.optString("taskName"), "remark", "", "flag", o.optString("handle")));
			}
		}
		return out;
	}

	/**
	 * pass or return a task with an opinion (under each screen's names: handle/result/buttonId/apssNot,
	 * opinionContent/description/suggestion): it moves to done with the operator and time
	 */
	private static JSONObject handle(Req r) throws Exception {
		JSONObject task = r.store.first("doc_tasks", "taskId", r.param("taskId"));
		if (task == null) {
			return Json.fail("任务不存在");
		}
		task.put("state", "done");
		task.put("operator", r.param("inputName", r.param("hrpId", r.param("userName"))));
		task.put("opinion", r.param("opinionContent", r.param("description", r.param("suggestion", ""))));
		task.put("handle", r.param("handle", r.param("result", r.param("buttonId", r.param("apssNot", "")))));
		task.put("finish_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		return Json.ok(Json.obj("flag", true, "message", "", "success", "处理成功", "checkfail", "", "data", Json.obj("result", "处理成功")));
	}

	/** {success,msg,data:{root}}: rows from the offset "page", "size" of them */
	static JSONObject root(Req r, List<JSONObject> rows) throws Exception {
		int from = Math.min(r.intParam("page", 0), rows.size());
		int size = r.intParam("size", 20);
		JSONObject data = new JSONObject();
		data.put("root", Json.arr(rows.subList(from, Math.min(from + size, rows.size()))));
		return Json.ok(data);
	}

	/**
	 * Rows of a table kept by the request: each given param (when not empty) must be contained in its field
	 * ("=field": equal to it; "-1" = all); beginDate/endDate bound dateField (yyyy-MM-dd prefix).
	 */
	static List<JSONObject> filter(Req r, String table, String dateField, String... pairs) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : r.store.all(table)) {
			boolean keep = true;
			for (int i = 0; i < pairs.length; i += 2) {
				String v = r.param(pairs[i], "");
				if (v.isEmpty() || "null".equals(v) || "-1".equals(v)) {
					continue;
				}
				String f = pairs[i + 1];
				keep &= f.startsWith("=") ? v.equals(o.optString(f.substring(1))) : o.optString(f).contains(v);
			}
			if (dateField != null) {
				String d = o.optString(dateField);
				String b = r.param("beginDate", ""), e = r.param("endDate", "");
				keep &= (b.isEmpty() || d.compareTo(b) >= 0) && (e.isEmpty() || d.substring(0, Math.min(10, d.length())).compareTo(e) <= 0);
			}
			if (keep) {
				out.add(o);
			}
		}
		return out;
	}

	/** true when no row of table with field = value has a goods_name containing name */
	private static boolean noGoods(Req r, String table, String field, String value, String name) {
		for (JSONObject g : r.store.where(table, field, value)) {
			if (g.optString("goods_name").contains(name)) {
				return false;
			}
		}
		return true;
	}
}
