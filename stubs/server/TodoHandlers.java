// Part of the stand-in backend server (see StubServer): the HRP to-do counts the reminder (GdzcNotificationTask) and
// the office tab's badges (OfficeFragment) ask for, each {success,msg,data:{<field>: n}} with the field its listener
// reads. Counted from what the other parts store: HrpLogisticsHandlers' todo documents (doc_tasks) by process name, HrpNatHandlers'
// repairs (nat_repairs) by stage; the kinds only web pages handle count their rows of todo.json's "todo_web".
package server;

import org.json.JSONObject;

import java.util.function.ToIntFunction;

public class TodoHandlers {

	static void register(StubServer s) {
		s.seed("todo.json");
		count(s, "hrp!getReimburseApproveAmount", "taskNumber", docs("通用报销", "普通报销", "差旅", "接待报销"));
		count(s, "hrp!getContractApproveAmount", "taskNum", docs("合同"));
		count(s, "hrp!getPersonnelApproveAmount", "amount", docs("人事"));
		count(s, "hrp!getAssetsRepairApproveAmount", "totalSize", r -> r.store.where("nat_repairs", "stage", "approve").size());
		// is_approve 0: 待受理, 1: 已受理待处理
		count(s, "hrp!getAssetsRepairAcceptAmount", "rsCount",
				r -> r.store.where("nat_repairs", "stage", "1".equals(r.param("is_approve")) ? "process" : "apply").size());
		count(s, "hrp!getAssetsPurchaseApproveAmount", "rsCount", web("purchase"));
		count(s, "hrp!getAssetsPurchaseCollectApproveAmount", "count", web("purchaseCollect"));
		count(s, "hrp!getAssetsScrapApproveAmount", "totalSize", web("scrap"));
		count(s, "assetStockOut!getVerifyList", "totalSize", web("stockOut"));
		count(s, "assetAllot!getOutVerifyList", "totalSize", web("allotOut"));
		count(s, "assetAllot!getInVerifyList", "totalSize", web("allotIn"));
	}

	private static void count(StubServer s, String path, String field, ToIntFunction<Req> counter) {
		s.on("/MOP/" + path + ".action", r -> Json.ok(Json.obj(field, counter.applyAsInt(r))));
	}

	/** the todo documents whose process name holds one of the words */
	private static ToIntFunction<Req> docs(String... words) {
		return r -> {
			int n = 0;
			for (JSONObject t : r.store.where("doc_tasks", "state", "todo")) {
				for (String w : words) {
					if (t.optString("processName").contains(w)) {
						n++;
						break;
					}
				}
			}
			return n;
		};
	}

	private static ToIntFunction<Req> web(String kind) {
		return r -> r.store.where("todo_web", "kind", kind).size();
	}
}
