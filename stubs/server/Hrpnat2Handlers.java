// Part of the stand-in backend server (see StubServer): HRPNAT2's endpoints, the HRP logistics screens
// (logistics{Orders,Stock,StockIn,StockOut,Apply,DeptPlan,PlanApprove}!*), computed from hrpnat2.json and what
// the app posts. Lists answer {success,msg,data:{root}}, filtered by the screen's search fields and cut at the
// row offset "page" with "size" rows.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Hrpnat2Handlers {

	private static final String P = "/MOP/";

	static void register(StubServer s) {
		s.seed("hrpnat2.json");
		s.on(P + "logisticsOrders!getLogisticsOrdersList.action", r -> {
			List<JSONObject> rows = filter(r, "lg_orders", "lading_time", "providerName", "provider_name", "ischeck", "=ischeck");
			if (!r.param("goodsName", "").isEmpty()) {
				rows.removeIf(o -> noGoods(r, "lg_order_goods", "lading_guid", o.optString("lading_guid"), r.param("goodsName")));
			}
			return root(r, rows);
		});
		s.on(P + "logisticsOrders!getLogisticsOrdersGoods.action", r -> root(r, r.store.where("lg_order_goods", "lading_guid", r.param("ladingGuid"))));
		s.on(P + "logisticsStock!getLogisticsStockList.action", r -> root(r, filter(r, "lg_stock", null,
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
		s.on(P + "logisticsPlanApprove!logisticsPlanApproveHandle.action", Hrpnat2Handlers::planApprove);
		// 单据审批：待办/已办 (page from 1, pageSize); a handled task leaves the todo list and shows in done
		s.on(P + "documents!getTodoDocuments.action", r -> documents(r, "todo"));
		s.on(P + "documents!getDoneDocuments.action", r -> documents(r, "done"));
		for (String handle : new String[]{"wastingInfo!wastingInfoHandle", "borrowInfo!borrowInfoHandle", "contractInfo!contractInfoHandle"}) {
			s.on(P + handle + ".action", Hrpnat2Handlers::handle);
		}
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
		rows.removeIf(o -> !state.equals(o.optString("state")));
		int size = r.intParam("pageSize", 10);
		JSONObject data = new JSONObject();
		data.put("root", Json.arr(Json.page(rows, r.intParam("page", 1), size)));
		return Json.ok(data);
	}

	/** pass (handle 1) or return (handle 0) a task with an opinion: it moves to done with the operator and time */
	private static JSONObject handle(Req r) throws Exception {
		JSONObject task = r.store.first("doc_tasks", "taskId", r.param("taskId"));
		if (task == null) {
			return Json.fail("任务不存在");
		}
		task.put("state", "done");
		task.put("operator", r.param("inputName", r.param("hrpId")));
		task.put("opinion", r.param("opinionContent", ""));
		task.put("handle", r.param("handle", ""));
		task.put("finish_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		return Json.ok(Json.obj("flag", true, "message", "", "data", Json.obj("result", "处理成功")));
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
