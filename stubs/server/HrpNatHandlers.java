// Part of the stand-in backend server (see StubServer): the endpoints of the HRP native repair and asset
// screens (repairApply/Accept/Process/Approve/Evaluate/Polling, repair!*, assetsCheck!*, assetUpload!*,
// hrp!commitFiles/getFiles/deleteFiles), computed from hrpnat.json and what the app posts.
// A repair moves by its stage: apply (待受理) -> process (已受理) -> approve (待审批, when its cost needs approval)
// -> evaluate (已完成) -> done (已评价).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HrpNatHandlers {

	private static final String P = "/MOP/";

	static void register(StubServer s) {
		s.seed("hrpnat.json");
		// 报修
		s.on(P + "repairApply!getRepairApplyAddInfo.action", HrpNatHandlers::applyAddInfo);
		s.on(P + "repairApply!getTroubleList.action", r -> hrpData(Json.obj("treeList", Json.arr(r.store.all("nat_faults")))));
		s.on(P + "repairApply!getRepairApplyGdzcList.action", HrpNatHandlers::cardList);
		s.on(P + "repairApply!getRepairApplyScanInfo.action", HrpNatHandlers::applyScanInfo);
		s.on(P + "repairApply!repairApplyCommit.action", HrpNatHandlers::applyCommit);
		s.on(P + "repairApply!repairApplySave.action", HrpNatHandlers::applySave);
		s.on(P + "repairApply!getRepairApplyList.action", HrpNatHandlers::applyList);
		s.on(P + "repairApply!repairApplyEdit.action", HrpNatHandlers::applyEdit);
		s.on(P + "repairApply!repairApplyDelete.action", HrpNatHandlers::applyDelete);
		s.on(P + "repairApply!getRepairApplyDeptList.action", r -> hrpData(Json.obj("deptList", Json.arr(r.store.all("nat_depts")))));
		s.on(P + "repairApply!getRepairApplySavePlaceList.action", r -> Json.ok(Json.arr(r.store.all("nat_stores"))));
		s.on(P + "repairApply!getPersonList.action", HrpNatHandlers::personList);
		// 受理
		s.on(P + "repairAccept!getAssetsList.action", HrpNatHandlers::deptCards);
		s.on(P + "repairAccept!getRepairAcceptList.action", HrpNatHandlers::acceptList);
		s.on(P + "repairAccept!handleForList.action", HrpNatHandlers::accept);
		s.on(P + "repairAccept!repairAcceptHandle.action", HrpNatHandlers::acceptHandle);
		s.on(P + "repairAccept!getRepairAcceptTransferDetail.action", HrpNatHandlers::transferDetail);
		s.on(P + "repairAccept!repairAcceptTransferHandle.action", HrpNatHandlers::transfer);
		s.on(P + "repairAccept!getStatementList.action", HrpNatHandlers::statementList);
		s.on(P + "repairAccept!getBackedList.action", HrpNatHandlers::backedList);
		s.on(P + "repairAccept!getBackByDoc.action", HrpNatHandlers::backByDoc);
		// 处理
		s.on(P + "repairProcess!getRepairProcessDetail.action", HrpNatHandlers::processDetail);
		s.on(P + "repairProcess!getRepairProcessFittingList.action", HrpNatHandlers::fittingList);
		s.on(P + "repairProcess!repairProcessNoCostHandle.action", r -> process(r, false));
		s.on(P + "repairProcess!repairProcessCostHandle.action", r -> process(r, true));
		// 审批
		s.on(P + "repairApprove!getRepairApproveMenuList.action", r -> hrpData(Json.obj("role_id_str", r.store.all("nat_approve_roles").get(0).getString("role_id_str"))));
		s.on(P + "repairApprove!getRepairApproveTodoList.action", r -> repairRows(r, "approve"));
		s.on(P + "repairApprove!getRepairApproveDoneList.action", r -> repairRows(r, "approved"));
		s.on(P + "repairApprove!getRepairApproveTodoDetail.action", HrpNatHandlers::approveDetail);
		s.on(P + "repairApprove!repairApproveTodoHandle.action", HrpNatHandlers::approve);
		// 评价
		s.on(P + "repairEvaluate!getRepairEvaluateList.action", r -> repairRows(r, "evaluate"));
		s.on(P + "repairEvaluate!getRepairEvaluateDetail.action", HrpNatHandlers::evaluateDetail);
		s.on(P + "repairEvaluate!repairEvaluateHandle.action", HrpNatHandlers::evaluate);
		// 现场报到（扫码后带位置提交）
		s.on(P + "repairHandle!getDocList.action", HrpNatHandlers::reportDocList);
		s.on(P + "repairHandle!commit.action", HrpNatHandlers::report);
		// 维修单详情、排行
		s.on(P + "repair!getRepairDetailInfo.action", HrpNatHandlers::detail);
		s.on(P + "repair!getRepairHistoryDetailInfo.action", HrpNatHandlers::history);
		s.on(P + "repair!getPhotos.action", r -> flag(true, "", Json.obj("file_content", Json.arr(r.store.where("nat_repair_photos", "repair_guid", r.param("repairGuid"))))));
		s.on(P + "repairAccept!getRepairAcceptDetail.action", HrpNatHandlers::acceptDetail);
		s.on(P + "repair!getRank.action", HrpNatHandlers::rank);
		// 巡检保养
		s.on(P + "repairPolling!getRepairPollingPlan.action", r -> hrpData(Json.obj("root", Json.arr(r.store.all("nat_polling_plans")))));
		s.on(P + "repairPolling!getRepairPollingType.action", r -> hrpData(Json.obj("baoyang_leixingList", Json.arr(r.store.all("nat_polling_types")))));
		s.on(P + "repairPolling!getRepairPollingList.action", HrpNatHandlers::pollingList);
		s.on(P + "repairPolling!getRepairPollingDetail.action", HrpNatHandlers::pollingDetail);
		s.on(P + "repairPolling!repairPollingHandle.action", HrpNatHandlers::pollingHandle);
		s.on(P + "repairPolling!getListForLy.action", r -> hrpData(Json.obj("root", Json.arr(page(r, r.store.all("nat_inspections"))))));
		s.on(P + "repairPolling!getAssetsListForLy.action", HrpNatHandlers::inspectionAssets);
		// 资产查询
		s.on(P + "assetsCheck!getStorageList.action", HrpNatHandlers::storageList);
		s.on(P + "assetsCheck!getAssetsList.action", HrpNatHandlers::assetsList);
		// 在线盘点计划
		s.on(P + "assetCheck!getPlanList.action", HrpNatHandlers::planList);
		s.on(P + "assetCheck!getDept.action", HrpNatHandlers::planDepts);
		s.on(P + "assetCheck!getPlanDetail.action", HrpNatHandlers::planDetail);
		s.on(P + "assetCheck!handle.action", HrpNatHandlers::planCheck);
		s.on(P + "assetCheck!update.action", HrpNatHandlers::planCheck);
		s.on(P + "assetCheck!delete.action", HrpNatHandlers::planUncheck);
		// 资产图片上传
		s.on(P + "assetUpload!getDeptList.action", r -> hrpData(Json.obj("root", Json.arr(r.store.all("nat_depts")))));
		s.on(P + "assetUpload!getAssetList.action", HrpNatHandlers::uploadAssetList);
		s.on(P + "assetUpload!upload.action", HrpNatHandlers::uploadAsset);
		s.on(P + "assetUpload!check.action", HrpNatHandlers::checkAsset);
		// 附件
		s.on(P + "hrp!commitFiles.action", HrpNatHandlers::commitFiles);
		s.on(P + "hrp!getFiles.action", HrpNatHandlers::getFiles);
		s.on(P + "hrp!deleteFiles.action", HrpNatHandlers::deleteFiles);
		s.onPrefix(P + "hrpFiles/", HrpNatHandlers::fileContent);
		// 其他接口类型：同样的参数经 hrp!callCodeBlock.action 按 codeBlockName 调用，回复形状相同
		s.onCodeBlock("repair_add", HrpNatHandlers::applyAddInfo);
		s.onCodeBlock("repair_getFaultsList", r -> hrpData(Json.obj("treeList", Json.arr(r.store.all("nat_faults")))));
		s.onCodeBlock("repair_getAsstCard", HrpNatHandlers::cardList);
		s.onCodeBlock("repair_getAsstByCode", HrpNatHandlers::applyScanInfo);
		s.onCodeBlock("repair_save", HrpNatHandlers::applyCommit);
		s.onCodeBlock("repair_modify", HrpNatHandlers::applySave);
		s.onCodeBlock("repair_list", HrpNatHandlers::applyList);
		s.onCodeBlock("repair_edit", HrpNatHandlers::applyEdit);
		s.onCodeBlock("repair_deleteRepair", HrpNatHandlers::applyDelete);
		s.onCodeBlock("repair_DeptGridByApp", r -> hrpData(Json.obj("root", Json.arr(r.store.all("nat_depts")))));
		s.onCodeBlock("repair_approveList", HrpNatHandlers::acceptList);
		s.onCodeBlock("repair_approveDirect", HrpNatHandlers::accept);
		s.onCodeBlock("repair_getChange", HrpNatHandlers::transferDetail);
		s.onCodeBlock("repair_transferSave", HrpNatHandlers::transfer);
		s.onCodeBlock("repair_getFittingList", HrpNatHandlers::fittingList);
		s.onCodeBlock("repair_approachSave_second", r -> process(r, false));
		s.onCodeBlock("repair_waixiu_save", r -> process(r, true));
		s.onCodeBlock("repair_verify_daiban_listJson", r -> repairRows(r, "approve"));
		s.onCodeBlock("repair_verify_yiban_listJson", r -> repairRows(r, "approved"));
		s.onCodeBlock("repair_verifyMoreIOS", HrpNatHandlers::approveDetail);
		s.onCodeBlock("repair_verifySave", HrpNatHandlers::approve);
		s.onCodeBlock("repair_getStoreList", r -> Json.ok(Json.arr(r.store.all("nat_stores"))));
		s.onCodeBlock("repair_getDeptTaker", HrpNatHandlers::personList);
		s.onCodeBlock("repair_getCardListByDept", HrpNatHandlers::deptCards);
		s.onCodeBlock("repair_viewRepair", HrpNatHandlers::detail);
		s.onCodeBlock("repair_history", HrpNatHandlers::history);
		s.onCodeBlock("repair_forApprove", HrpNatHandlers::acceptDetail);
		s.onCodeBlock("repair_approve", HrpNatHandlers::acceptHandle);
		s.onCodeBlock("ns_repair_getReturnedList", HrpNatHandlers::backedList);
		// 取回（扫码确认、扫码或输入编号取回、按单据取回）、统计、巡检任务中一项资产的保养
		s.on(P + "repairAccept!getBackedDetail.action", HrpNatHandlers::backDetail);
		s.onCodeBlock("ns_repair_getInfoByScan", HrpNatHandlers::backDetail);
		s.on(P + "repairAccept!getBackByScan.action", HrpNatHandlers::backByDoc);
		s.onCodeBlock("ns_repair_transfer", HrpNatHandlers::backByDoc);
		s.on(P + "repairAccept!getBack.action", HrpNatHandlers::backByDoc);
		s.onCodeBlock("repair_transfer", HrpNatHandlers::backByDoc);
		s.onCodeBlock("repair_accept_dept", HrpNatHandlers::backByDoc);
		s.onCodeBlock("repair_zicmc", HrpNatHandlers::statementList);
		s.on(P + "repairPolling!getDetailForLy.action", HrpNatHandlers::inspectionDetail);
		s.on(P + "repairPolling!handleForLy.action", HrpNatHandlers::pollingHandle);
		s.onCodeBlock("repair_CardSearchDWBHForApp", HrpNatHandlers::storageList);
		s.onCodeBlock("repair_CardSearchForApp", HrpNatHandlers::assetsList);
		s.onCodeBlock("repair_cardListByApp", HrpNatHandlers::uploadAssetList);
		// 扫码查资产和维修单、受理后关联资产、退回、处理页图片、作废已审批
		s.on(P + "repairAccept!getScanInfo.action", HrpNatHandlers::scanInfo);
		s.on(P + "repairProcess!getScanList.action", HrpNatHandlers::scanList);
		s.on(P + "repairAccept!relevance.action", HrpNatHandlers::relevance);
		s.on(P + "repairProcess!back.action", HrpNatHandlers::back);
		s.on(P + "repairProcess!approveBack.action", HrpNatHandlers::back);
		s.on(P + "repairProcess!uploadPhotos.action", r -> storePhotos(r, "nat_repair_photos", "repair_guid", "repairGuid"));
		s.on(P + "logisticsStockOut!upload.action", r -> storePhotos(r, "nat_stock_out_photos", "ioid", "id"));
		s.on(P + "repairApprove!repairApproveDoneHandle.action", HrpNatHandlers::approveCancel);
		s.onCodeBlock("repair_getInfoByScan", HrpNatHandlers::scanInfo);
		s.onCodeBlock("repair_getByZicbh", HrpNatHandlers::scanList);
		s.onCodeBlock("repair_dengji_save", HrpNatHandlers::relevance);
		s.onCodeBlock("repair_back_apporach_save", HrpNatHandlers::back);
		s.onCodeBlock("repair_backByApp", HrpNatHandlers::back);
		s.onCodeBlock("repair_handleAdd", HrpNatHandlers::processDetail);
		s.onCodeBlock("repair_cancelMore", HrpNatHandlers::approveCancel);
	}

	// ---------------------------------------------------------------- 形状

	/** {success:true, msg:"", data:{...}} */
	static JSONObject hrpData(JSONObject data) throws Exception {
		return Json.ok(data);
	}

	/** {success:true, data:{flag, message, root:[], map}} */
	static JSONObject flag(boolean flag, String message, JSONObject map) throws Exception {
		return Json.hrp(flag, message, null, map);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** pageStart/pageLimit 分页 */
	static List<JSONObject> page(Req r, List<JSONObject> all) {
		int start = r.intParam("pageStart", 0);
		int limit = r.intParam("pageLimit", 0);
		if (limit <= 0) {
			return all;
		}
		int from = Math.min(start, all.size());
		return all.subList(from, Math.min(from + limit, all.size()));
	}

	static boolean contains(JSONObject row, String field, String value) {
		return value == null || value.isEmpty() || row.optString(field).contains(value);
	}

	// ---------------------------------------------------------------- 维修单

	static JSONObject repair(Req r) {
		return r.store.first("nat_repairs", "repair_guid", r.param("repairGuid"));
	}

	static final String[][] STAGES = {
			{"apply", "0", "待受理"}, {"process", "1", "已受理"}, {"approve", "3", "待审批"},
			{"evaluate", "10", "已完成"}, {"done", "14", "已评价"}};

	static void stage(JSONObject row, String stage) throws Exception {
		for (String[] s : STAGES) {
			if (s[0].equals(stage)) {
				row.put("stage", stage);
				row.put("is_approve", s[1]);
				row.put("repair_state", s[2]);
			}
		}
	}

	/** 维修单加上默认字段（种子 repair_defaults）后的副本 */
	static JSONObject view(JSONObject row) throws Exception {
		if (row == null) {
			return new JSONObject();
		}
		JSONObject v = new JSONObject();
		StubServer srv = StubServer.get();
		for (JSONObject d : srv.store.all("nat_repair_defaults")) {
			for (Iterator<String> it = d.keys(); it.hasNext(); ) {
				String k = it.next();
				v.put(k, d.get(k));
			}
		}
		for (Iterator<String> it = row.keys(); it.hasNext(); ) {
			String k = it.next();
			v.put(k, row.get(k));
		}
		return v;
	}

	static List<JSONObject> repairs(Req r, String... stages) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : r.store.all("nat_repairs")) {
			for (String s : stages) {
				if (s.equals(row.optString("stage")) && contains(row, "zicbh", r.param("zicbh"))
						&& contains(row, "zicmc", r.param("zicmc", r.param("zicmcId2")))) {
					list.add(view(row));
				}
			}
		}
		return list;
	}

	/** {data:{root:[...], total}}，stage 为 approved 时是审批过的单据 */
	static Object repairRows(Req r, String stage) throws Exception {
		List<JSONObject> list;
		if ("approved".equals(stage)) {
			list = new ArrayList<>();
			for (JSONObject row : r.store.all("nat_repairs")) {
				if (row.has("verify_state_str")) {
					list.add(view(row));
				}
			}
		} else {
			list = repairs(r, stage);
		}
		return hrpData(Json.obj("root", Json.arr(page(r, list)), "total", list.size()));
	}

	static Object applyAddInfo(Req r) throws Exception {
		JSONObject user = r.store.first("nat_hrp_user", "hrpId", r.param("hrpId"));
		if (user == null) {
			return Json.fail("HRP用户不存在");
		}
		int n = r.store.all("nat_repairs").size() + 1;
		JSONObject bean = Json.obj("repair_code", "WX" + String.format("%04d", n), "repair_code_int", String.valueOf(n),
				"repair_guid", "R" + r.store.newId(), "sendUser", user.getString("truename"),
				"destroyTime", now(), "startTime", now(), "shiybm", user.getString("shiybm"), "card_guid", "");
		return hrpData(Json.obj("repairBean", bean, "repairUserList", Json.arr(r.store.all("nat_repair_users")),
				"templateList", new JSONArray(), "is_FenPeiDept", user.getInt("is_FenPeiDept")));
	}

	/** 资产卡片（固定资产） */
	static Object cardList(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : r.store.all("nat_cards")) {
			if (contains(c, "zicbh", r.param("zicbh")) && contains(c, "zicmc", r.param("zicmc"))) {
				list.add(c);
			}
		}
		return hrpData(Json.obj("cardList", Json.arr(page(r, list)), "is_FenPeiDept", 0));
	}

	static Object applyScanInfo(Req r) throws Exception {
		JSONObject c = r.store.first("nat_cards", "zicbh", r.param("zicbh"));
		if (c == null) {
			return hrpData(new JSONObject());
		}
		JSONObject d = new JSONObject(c.toString());
		d.put("bm_name", c.optString("shiybm_name"));
		d.put("is_add", 1);
		return hrpData(d);
	}

	/** 登记报修时可选的维修人员，带各自的维修单数 */
	static Object personList(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject u : r.store.all("nat_repair_users")) {
			int yes = 0, no = 0;
			for (JSONObject x : r.store.where("nat_repairs", "fenpei_user_guid", u.getString("user_guid"))) {
				if ("evaluate".equals(x.optString("stage")) || "done".equals(x.optString("stage"))) {
					yes++;
				} else {
					no++;
				}
			}
			list.put(Json.obj("truename", u.getString("truename"), "user_guid", u.getString("user_guid"), "userid", u.getString("userid"),
					"repair_count_yes", String.valueOf(yes), "repair_count_no", String.valueOf(no), "repair_count_all", String.valueOf(yes + no),
					"is_fuzeren", "0", "repair_group_id", ""));
		}
		return hrpData(Json.obj("repairUserListAll", list));
	}

	/** 受理时关联资产：科室的资产卡片 */
	static Object deptCards(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		String key = r.param("keyWord", "");
		for (JSONObject c : r.store.all("nat_cards")) {
			if (contains(c, "shiybm", r.param("shiybm")) && (key.isEmpty() || c.optString("zicmc").contains(key) || c.optString("zicbh").contains(key))) {
				list.add(c);
			}
		}
		return flag(true, "", Json.obj("cardlist", Json.arr(page(r, list))));
	}

	static Object applyCommit(Req r) throws Exception {
		String zicbh = r.param("zicbh", "");
		if (!zicbh.isEmpty() && "1".equals(r.param("isAdd"))) {
			for (JSONObject row : r.store.where("nat_repairs", "zicbh", zicbh)) {
				if (!"done".equals(row.optString("stage")) && !"evaluate".equals(row.optString("stage"))) {
					return flag(false, "该资产正在维修中", null);
				}
			}
		}
		JSONObject row = new JSONObject();
		row.put("repair_guid", r.param("repairGuid"));
		row.put("repair_code", r.param("repairCode"));
		fillApply(r, row);
		row.put("is_me", "1");
		row.put("dengji_user_guid", "");
		stage(row, "apply");
		r.store.add("nat_repairs", row, null);
		return flag(true, "", null);
	}

	static void fillApply(Req r, JSONObject row) throws Exception {
		String mode = r.param("mode", "1");
		for (String f : new String[]{"zicbh", "zicmc", "zicgg", "sendUser", "linkUser", "linkUserPhone", "shiybm", "cunfdd", "guzhangxx",
				"destroyTime", "startTime", "remark"}) {
			row.put(f, r.param(f, ""));
		}
		row.put("repair_zicjz", r.param("repairZicjz", ""));
		String dept = row.getString("shiybm");
		row.put("shiybm_name", dept.contains(" ") ? dept.substring(dept.indexOf(' ') + 1) : dept);
		row.put("dept_id_name", dept);
		row.put("repair_emergency", r.param("emergency", "一般"));
		String person = r.param("fenpeiUserGuid", "");
		row.put("fenpei_user_guid", person);
		JSONObject user = r.store.first("nat_repair_users", "user_guid", person);
		row.put("fenpei_user_name", user == null ? "" : user.getString("truename"));
		// 非固定资产（mode 2）受理后还需关联资产，列表中以 card_guid "1" 标出
		row.put("card_guid", "2".equals(mode) ? "1" : r.param("cardGuid", ""));
		row.put("mode", mode);
	}

	static Object applySave(Req r) throws Exception {
		JSONObject row = repair(r);
		if (row == null) {
			return flag(false, "无对应维修单", null);
		}
		fillApply(r, row);
		return flag(true, "", null);
	}

	static Object applyList(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : r.store.all("nat_repairs")) {
			if (contains(row, "zicmc", r.param("zicmc")) && contains(row, "is_approve", r.param("isApprove"))) {
				list.add(view(row));
			}
		}
		JSONObject states = new JSONObject();
		for (String[] s : STAGES) {
			states.put(s[1], s[2]);
		}
		return hrpData(Json.obj("listRepair", Json.arr(page(r, list)), "repairUserList", Json.arr(r.store.all("nat_repair_users")),
				"stateMap", states, "is_dengjiuser", 0));
	}

	static Object applyEdit(Req r) throws Exception {
		return hrpData(Json.obj("is_repairSelectDisabled", 0, "repairBean", view(repair(r)),
				"repairUserList", Json.arr(r.store.all("nat_repair_users")), "templateList", new JSONArray()));
	}

	static Object applyDelete(Req r) throws Exception {
		JSONObject row = repair(r);
		if (row == null || !"apply".equals(row.optString("stage"))) {
			return flag(false, "该单据已受理，不能删除", null);
		}
		r.store.remove("nat_repairs", "repair_guid", r.param("repairGuid"));
		return flag(true, "", null);
	}

	// ---------------------------------------------------------------- 受理

	/**
	 * 受理、处理、取回三处共用的列表。isApprove 0：未受理；1：待处理；10：已受理（带 isApproveNumber 1 为已处理，
	 * 再带 isNotice 1 为已完成待取回）
	 */
	static Object acceptList(Req r) throws Exception {
		String isApprove = r.param("isApprove", "0");
		boolean processed = "1".equals(r.param("isApproveNumber"));
		List<JSONObject> list;
		List<JSONObject> todo;
		List<JSONObject> done;
		if ("1".equals(r.param("isNotice"))) {
			todo = new ArrayList<>();
			for (JSONObject row : repairs(r, "evaluate", "done")) {
				if (!"2".equals(row.optString("is_remind"))) {
					todo.add(row);
				}
			}
			done = todo;
			list = todo;
		} else if ("1".equals(isApprove) || processed) {
			todo = repairs(r, "process");
			done = repairs(r, "approve", "evaluate", "done");
			list = "1".equals(isApprove) ? todo : done;
		} else {
			todo = repairs(r, "apply");
			done = repairs(r, "process", "approve", "evaluate", "done");
			list = "0".equals(isApprove) ? todo : done;
		}
		return hrpData(Json.obj("root", Json.arr(page(r, list)), "noapproveCount", todo.size(), "approveCount", done.size()));
	}

	static Object accept(Req r) throws Exception {
		JSONObject row = repair(r);
		if (row == null || !"apply".equals(row.optString("stage"))) {
			return flag(false, "该单据已受理", null);
		}
		stage(row, "process");
		row.put("accept_time", now());
		return flag(true, "", null);
	}

	static Object acceptDetail(Req r) throws Exception {
		JSONArray group = new JSONArray();
		for (JSONObject u : r.store.all("nat_repair_users")) {
			group.put(Json.obj("user_guid", u.getString("user_guid"), "user_id_name", u.getString("user_guid") + " " + u.getString("truename")));
		}
		return hrpData(Json.obj("RepairBean", view(repair(r)), "repair_groupList", group));
	}

	/** 单据受理页：isApprove 2 为退回申请人，其他为受理并派给所选维修人员 */
	static Object acceptHandle(Req r) throws Exception {
		JSONObject row = repair(r);
		if (row == null || !"apply".equals(row.optString("stage"))) {
			return flag(false, "该单据已受理", null);
		}
		row.put("approve_opinion", r.param("approveOpinion", ""));
		row.put("approve_time", r.param("approveTime", now()));
		if ("2".equals(r.param("isApprove"))) {
			row.put("is_approve", "2");
			row.put("repair_state", "已退回");
			return flag(true, "", null);
		}
		JSONObject user = r.store.first("nat_repair_users", "user_guid", r.param("repairRepairUser"));
		if (user != null) {
			row.put("fenpei_user_guid", user.getString("user_guid"));
			row.put("fenpei_user_name", user.getString("truename"));
		}
		stage(row, "process");
		return flag(true, "", null);
	}

	static Object transferDetail(Req r) throws Exception {
		JSONObject row = r.store.first("nat_repairs", "repair_guid", r.param("totalRepairGuid"));
		return hrpData(Json.obj("change_time", now(), "total_repair_guid", r.param("totalRepairGuid"),
				"repairList", Json.arr(row == null ? new ArrayList<>() : java.util.Collections.singletonList(view(row))),
				"userList", Json.arr(r.store.all("nat_repair_users"))));
	}

	static Object transfer(Req r) throws Exception {
		JSONObject row = r.store.first("nat_repairs", "repair_guid", r.param("totalRepairGuid"));
		JSONObject user = r.store.first("nat_repair_users", "user_guid", r.param("newFenpeiUserGuid"));
		if (row == null || user == null) {
			return flag(false, "无对应维修单或维修人员", null);
		}
		row.put("fenpei_user_guid", user.getString("user_guid"));
		row.put("fenpei_user_name", user.getString("truename"));
		row.put("fenpei_change_reason", r.param("changeRemark", ""));
		return flag(true, "", null);
	}

	// ---------------------------------------------------------------- 现场报到

	/** 该资产处理中的维修单：一张时直接报到（data.success true），多张时列出供选择 */
	static Object reportDocList(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : r.store.where("nat_repairs", "zicbh", r.param("zicbh"))) {
			if ("process".equals(row.optString("stage"))) {
				list.add(view(row));
			}
		}
		if (list.isEmpty()) {
			return flag(false, "该资产没有处理中的维修单", null);
		}
		if (list.size() == 1) {
			report(r);
		}
		JSONObject out = flag(true, "", Json.obj("listRepair1", Json.arr(list),
				"repair_guid", list.get(0).getString("repair_guid")));
		out.getJSONObject("data").put("success", list.size() == 1);
		return out;
	}

	static Object report(Req r) throws Exception {
		JSONObject row = repair(r);
		if (row == null) {
			for (JSONObject x : r.store.where("nat_repairs", "zicbh", r.param("zicbh"))) {
				if ("process".equals(x.optString("stage"))) {
					row = x;
				}
			}
		}
		if (row == null) {
			return flag(false, "无对应维修单", null);
		}
		row.put("report_time", r.param("time", now()));
		row.put("report_lat", r.param("lat", ""));
		row.put("report_lon", r.param("lon", ""));
		row.put("report_place", r.param("place", ""));
		return flag(true, "报到成功", null);
	}

	// ---------------------------------------------------------------- 处理

	static Object processDetail(Req r) throws Exception {
		JSONObject row = repair(r);
		if (row == null) {
			return flag(false, "", null);
		}
		JSONObject map = view(row);
		map.put("min_waixiu_price", r.store.all("nat_hrp_user").get(0).optString("min_waixiu_price", "500"));
		map.put("is_filter_danwei", "1");
		map.put("waixiu_typeList", Json.arr(r.store.all("nat_waixiu_types")));
		return flag(true, "", map);
	}

	static Object fittingList(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject f : r.store.all("nat_fittings")) {
			if (contains(f, "cailiao_name", r.param("keyWord"))) {
				list.add(f);
			}
		}
		return hrpData(Json.obj("root", Json.arr(list)));
	}

	/** 提交处理结果：超出免审金额的进入审批，否则完成待评价 */
	static Object process(Req r, boolean cost) throws Exception {
		JSONObject row = repair(r);
		if (row == null || !"process".equals(row.optString("stage"))) {
			return flag(false, "该单据不在处理中", null);
		}
		JSONArray fittings = new JSONArray(r.param("cailiaoJsonArray", "[]"));
		JSONArray details = new JSONArray();
		double total = 0;
		for (int i = 0; i < fittings.length(); i++) {
			JSONObject f = fittings.getJSONObject(i);
			double money = Double.parseDouble(f.optString("cailiao_price", "0")) * Double.parseDouble(f.optString("cailiao_count", "0"));
			total += money;
			JSONObject d = new JSONObject(f.toString());
			d.put("detail_type", 1);
			d.put("detail_guid", r.store.newId());
			d.put("cailiao_total", String.valueOf(money));
			d.put("cailiao_code", "0");
			details.put(d);
		}
		row.put("detailList", details.toString());
		row.put("cailiao_price", String.valueOf(total));
		row.put("repair_totalPrice", r.param("repairTotalPrice", String.valueOf(total)));
		row.put("waixiu_price", r.param("repairTotalPrice", String.valueOf(total)));
		row.put("repair_guzhangyy", r.param("repairGuzhangyy", ""));
		row.put("repair_jiezff", r.param("repairJiezff", ""));
		row.put("waixiu_reason", r.param("waixiuReason", ""));
		row.put("repair_endTime", r.param("repairEndTime", now()));
		row.put("repair_endtime", r.param("repairEndTime", now()));
		row.put("is_scrap", r.param("isScrap", "0"));
		// 用了配件时出一张出库单（ioid），处理页随后上传它的图片
		row.put("ioid", details.length() == 0 ? "" : "CK" + r.store.newId());
		JSONObject map = Json.obj("repair_guid", row.getString("repair_guid"), "ioid", row.getString("ioid"));
		if (cost) {
			row.put("waixiu_guid", "W" + r.store.newId());
			row.put("waixiu_time", now());
			stage(row, "approve");
			map.put("waixiu_guid", row.getString("waixiu_guid"));
		} else {
			stage(row, "evaluate");
		}
		return flag(true, "", map);
	}

	// ---------------------------------------------------------------- 扫码关联、退回、处理图片、作废审批

	/** 扫到的资产卡片，shiybm 为“编号 名称” */
	static Object scanInfo(Req r) throws Exception {
		JSONObject c = r.store.first("nat_cards", "zicbh", r.param("zicbh"));
		if (c == null) {
			return flag(false, "无对应资产", null);
		}
		JSONObject map = new JSONObject(c.toString());
		map.put("shiybm", c.optString("shiybm") + " " + c.optString("shiybm_name"));
		return flag(true, "", map);
	}

	/** 扫到的资产的维修单（listRepair1）：isApprove 0 为待受理的，1 为处理中的 */
	static Object scanList(Req r) throws Exception {
		boolean apply = "0".equals(r.param("isApprove"));
		List<JSONObject> list = repairs(r, apply ? "apply" : "process");
		if (list.isEmpty()) {
			return flag(false, apply ? "该资产没有待受理的维修单" : "该资产没有处理中的维修单", null);
		}
		return flag(true, "", Json.obj("listRepair1", Json.arr(list)));
	}

	/**
	 * 受理后关联资产：type 1 为资产卡片，isRelevance 0 时非维修单科室（shiybm）的资产不关联、回复 data.success false
	 * 请用户确认；type 2 为非固定资产
	 */
	static Object relevance(Req r) throws Exception {
		JSONObject row = repair(r);
		JSONObject c = "1".equals(r.param("type")) ? r.store.first("nat_cards", "zicbh", r.param("zicbh")) : null;
		if (row == null || ("1".equals(r.param("type")) && c == null)) {
			return flag(false, "无对应维修单或资产", null);
		}
		boolean other = c != null && "0".equals(r.param("isRelevance")) && !c.optString("shiybm").equals(r.param("shiybm"));
		if (!other && c != null) {
			for (String f : new String[]{"card_guid", "zicbh", "zicmc", "zicgg", "dwbh"}) {
				row.put(f, c.optString(f));
			}
		} else if (!other) {
			// 非固定资产：不再待关联
			row.put("card_guid", "");
		}
		JSONObject out = flag(true, "", null);
		out.getJSONObject("data").put("success", !other);
		return out;
	}

	/** 退回重新处理：已完成（未评价、未取回）的维修单（repairGuid），或待审批的外修申请（waixiuGuid） */
	static Object back(Req r) throws Exception {
		boolean approve = r.param("waixiuGuid") != null;
		JSONObject row = approve ? r.store.first("nat_repairs", "waixiu_guid", r.param("waixiuGuid")) : repair(r);
		if (row == null || !(approve ? "approve" : "evaluate").equals(row.optString("stage")) || "2".equals(row.optString("is_remind"))) {
			return flag(false, "该单据不能退回", null);
		}
		stage(row, "process");
		return flag(true, "", null);
	}

	/** 处理页的图片（十六进制）存入 table，替换 field 为参数 param 的维修单原有的：维修图片按 repair_guid，出库单图片按 ioid */
	static Object storePhotos(Req r, String table, String field, String param) throws Exception {
		String key = r.param(param, "");
		if (r.fileList.isEmpty() || r.store.first("nat_repairs", field, key) == null) {
			return flag(false, "没有上传的图片或无对应单据", null);
		}
		r.store.remove(table, field, key);
		for (Req.Part p : r.fileList) {
			r.store.add(table, Json.obj(field, key, "file_content", hex(p.data)), null);
		}
		return flag(true, "上传成功", null);
	}

	/** 作废已审批的外修申请：维修单回到待审批（isApprove 3），不再列在已审批中；已评价的不能作废 */
	static Object approveCancel(Req r) throws Exception {
		JSONObject row = r.store.first("nat_repairs", "waixiu_guid", r.param("waixiuGuid"));
		if (row == null || !row.has("verify_state_str") || "done".equals(row.optString("stage"))) {
			return flag(false, "该单据不能作废", null);
		}
		row.remove("verify_state_str");
		row.remove("verify_opinions");
		stage(row, "approve");
		return flag(true, "", null);
	}

	// ---------------------------------------------------------------- 审批

	static Object approveDetail(Req r) throws Exception {
		JSONObject row = r.store.first("nat_repairs", "waixiu_guid", r.param("waixiuGuid"));
		if (row == null) {
			return Json.fail("无对应外修申请");
		}
		JSONObject bean = view(row);
		return hrpData(Json.obj("repairBean", bean, "waixiuBean", bean, "workflowList", "[]",
				"verify_stateList", Json.arr(r.store.all("nat_verify_states"))));
	}

	static Object approve(Req r) throws Exception {
		JSONObject form = new JSONObject(r.param("formData", "{}"));
		JSONObject row = r.store.first("nat_repairs", "waixiu_guid", form.optString("waixiu_guid"));
		if (row == null || !"approve".equals(row.optString("stage"))) {
			return flag(false, "该单据不在审批中", null);
		}
		String state = form.optString("verify_state");
		row.put("verify_opinions", form.optString("verify_opinions"));
		row.put("approve_time", now());
		if (r.store.all("nat_verify_states").get(0).getString("verify_state_value").equals(state)) {
			row.put("verify_state_str", "同意");
			JSONArray cost = new JSONArray(r.param("cailiaoJsonArray", "[]"));
			if (cost.length() > 0) {
				row.put("detailList", cost.toString());
			}
			stage(row, "evaluate");
		} else {
			row.put("verify_state_str", "不同意");
			stage(row, "process");
		}
		return flag(true, "", null);
	}

	// ---------------------------------------------------------------- 评价

	static Object evaluateDetail(Req r) throws Exception {
		return hrpData(Json.obj("repairBean", view(repair(r)), "lmListClient", Json.arr(r.store.all("nat_evaluate_client")),
				"lmListGroup", Json.arr(r.store.all("nat_evaluate_group"))));
	}

	static Object evaluate(Req r) throws Exception {
		JSONObject row = repair(r);
		if (row == null || !"evaluate".equals(row.optString("stage"))) {
			return flag(false, "该单据不能评价", null);
		}
		row.put("repair_fuwtd_score", r.param("repairFuwtd", ""));
		row.put("repair_fuwtd_content", r.param("repairFuwtdContent", ""));
		row.put("repair_yanshouTime", now());
		stage(row, "done");
		return flag(true, "", null);
	}

	// ---------------------------------------------------------------- 维修单详情

	static Object detail(Req r) throws Exception {
		JSONObject bean = view(repair(r));
		return hrpData(Json.obj("repairBean", bean, "waixiuBean", bean, "hasToldUserList", new JSONArray(),
				"workflowList", new JSONArray(), "if_need_manypeople", "0",
				"dic_fuwtdList", r.store.all("nat_evaluate_client").get(1).getJSONArray("lm_name_value"),
				"dic_fuwtdListZu", r.store.all("nat_evaluate_group").get(0).getJSONArray("lm_name_value")));
	}

	/** 资产卡片 cardGuid 的维修记录，sumMap 为次数与维修费合计 */
	static Object history(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		double price = 0;
		for (JSONObject x : r.store.where("nat_repairs", "card_guid", r.param("cardGuid"))) {
			list.add(view(x));
			price += x.optDouble("repair_totalPrice", 0);
		}
		return hrpData(Json.obj("listRepair", Json.arr(list),
				"sumMap", Json.obj("totalCount", String.valueOf(list.size()), "totalPrice", String.valueOf(price))));
	}

	// ---------------------------------------------------------------- 统计、取回、排行

	/** isApprove：0 未完成、10 已完成（is_approve 10 起）；isRemind：0 未移交、2 已移交；空为不限 */
	static Object statementList(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		String state = r.param("isApprove", ""), remind = r.param("isRemind", "");
		for (JSONObject row : r.store.all("nat_repairs")) {
			if (contains(row, "zicmc", r.param("zicmc")) && (state.isEmpty() || "10".equals(state) == row.optInt("is_approve") >= 10)
					&& (remind.isEmpty() || "2".equals(remind) == "2".equals(row.optString("is_remind")))) {
				JSONObject v = view(row);
				v.put("is_remind_str", "2".equals(row.optString("is_remind")) ? "已取回" : "未取回");
				v.put("starttime", row.optString("startTime"));
				v.put("repair_repairuserstr", row.optString("fenpei_user_name"));
				list.add(v);
			}
		}
		return hrpData(Json.obj("map", Json.obj("cardList", Json.arr(page(r, list)))));
	}

	static Object backedList(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : r.store.where("nat_repairs", "is_remind", "2")) {
			if (contains(row, "zicbh", r.param("zicbh")) && contains(row, "zicmc", r.param("zicmcId2"))) {
				list.add(view(row));
			}
		}
		return hrpData(Json.obj("root", Json.arr(page(r, list)), "map", Json.obj("list", Json.arr(list))));
	}

	/** 资产编号 zicbh 的已完成（待评价、已评价）而未取回的维修单 */
	static JSONObject backRow(Req r) {
		for (JSONObject row : r.store.where("nat_repairs", "zicbh", r.param("zicbh"))) {
			String stage = row.optString("stage");
			if (("evaluate".equals(stage) || "done".equals(stage)) && !"2".equals(row.optString("is_remind"))) {
				return row;
			}
		}
		return null;
	}

	/** 扫码取回前确认的资产信息：它待取回的维修单 */
	static Object backDetail(Req r) throws Exception {
		JSONObject row = backRow(r);
		return row == null ? flag(false, "该资产没有待取回的维修单", null) : flag(true, "", view(row));
	}

	/** 取回：按单据（repairGuid），或按扫码、输入的资产编号（zicbh）取该资产待取回的维修单 */
	static Object backByDoc(Req r) throws Exception {
		JSONObject row = r.param("repairGuid") == null ? backRow(r) : repair(r);
		if (row == null || "2".equals(row.optString("is_remind"))) {
			return flag(false, r.param("repairGuid") == null ? "该资产没有待取回的维修单" : "该资产已取回", null);
		}
		// 取回状态：0、1 未取回，2 已取回
		row.put("is_remind", "2");
		row.put("back_user", r.param("userName", ""));
		row.put("back_phone", r.param("userPhone", ""));
		return flag(true, "取回成功", null);
	}

	/** 维修人员接单数排行和科室评价排行 */
	static Object rank(Req r) throws Exception {
		JSONArray users = new JSONArray();
		JSONArray depts = new JSONArray();
		for (JSONObject u : r.store.all("nat_repair_users")) {
			int count = 0, good = 0, evaluated = 0;
			for (JSONObject row : r.store.where("nat_repairs", "fenpei_user_guid", u.getString("user_guid"))) {
				count++;
				if ("done".equals(row.optString("stage"))) {
					evaluated++;
					if (row.optString("repair_fuwtd_score").compareTo("3") >= 0) {
						good++;
					}
				}
			}
			users.put(Json.obj("truename", u.getString("truename"), "repair_count", String.valueOf(count)));
			depts.put(Json.obj("repair_user_name", u.getString("user_guid") + " " + u.getString("truename"), "truename", u.getString("truename"),
					"repair_count", String.valueOf(evaluated),
					"good_rate", evaluated == 0 ? "0%" : (good * 100 / evaluated) + "%"));
		}
		return flag(true, "", Json.obj("repair_toplist", sortByCount(users), "repair_depttoplist", sortByCount(depts)));
	}

	static JSONArray sortByCount(JSONArray a) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		list.sort((x, y) -> Integer.parseInt(y.optString("repair_count")) - Integer.parseInt(x.optString("repair_count")));
		return Json.arr(list);
	}

	// ---------------------------------------------------------------- 巡检保养

	static Object pollingList(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : r.store.all("nat_polling_cards")) {
			if (contains(c, "zicmc", r.param("zicmc")) && contains(c, "baoyang_type", r.param("type"))) {
				list.add(c);
			}
		}
		return hrpData(Json.obj("root", Json.arr(page(r, list))));
	}

	static Object pollingDetail(Req r) throws Exception {
		JSONObject c = r.store.first("nat_polling_cards", "card_guid", r.param("cardGuid"));
		if (c == null) {
			return Json.fail("无对应资产");
		}
		JSONObject card = new JSONObject(c.toString());
		card.put("baoyang_code", "BY" + r.store.newId());
		card.put("baoyang_time", now().substring(0, 10));
		return hrpData(Json.obj("cardMap", card, "userList", Json.arr(r.store.all("nat_repair_users")),
				"baoyang_typeList", Json.arr(r.store.all("nat_polling_types")), "baoyang_stateList", Json.arr(r.store.all("nat_polling_states")),
				"baoyang_itemList", Json.arr(r.store.all("nat_polling_items"))));
	}

	/** 保存一次巡检：记下记录，资产的上次巡检时间改为本次；巡检任务中的（带 inspect_guid）以明细编号记下，再次提交时替换 */
	static Object pollingHandle(Req r) throws Exception {
		JSONObject form = new JSONObject(r.param("formData", "{}"));
		JSONObject c = r.store.first("nat_polling_cards", "card_guid", form.optString("card_guid"));
		if (c == null) {
			return flag(false, "无对应资产", null);
		}
		if (form.has("inspect_guid")) {
			form.put("detail_guid", form.getString("inspect_guid") + "-" + c.getString("card_guid"));
			r.store.remove("nat_polling_records", "detail_guid", form.getString("detail_guid"));
		}
		r.store.add("nat_polling_records", form, null);
		c.put("prev_time", form.optString("baoyang_time"));
		return flag(true, "", null);
	}

	/** 一次巡检任务的资产：巡检卡片中同类型的，is_finish_app 1 为本次已巡检 */
	static Object inspectionAssets(Req r) throws Exception {
		JSONObject in = r.store.first("nat_inspections", "inspect_guid", r.param("inspectGuid"));
		List<JSONObject> list = new ArrayList<>();
		String key = r.param("keyWord", "");
		for (JSONObject c : r.store.all("nat_polling_cards")) {
			if (in != null && in.optString("baoyang_type").equals(c.optString("baoyang_type"))
					&& (key.isEmpty() || c.optString("zicmc").contains(key) || c.optString("zicbh").contains(key))) {
				boolean done = !r.store.where("nat_polling_records", "detail_guid", in.getString("inspect_guid") + "-" + c.getString("card_guid")).isEmpty();
				list.add(Json.obj("zicmc", c.getString("zicmc"), "zicbh", c.getString("zicbh"), "zicgg", c.optString("zicgg"),
						"cunfdd", c.optString("cunfdd"), "card_guid", c.getString("card_guid"), "is_finish_app", done ? 1 : 0,
						"detail_guid", in.getString("inspect_guid") + "-" + c.getString("card_guid")));
			}
		}
		return hrpData(Json.obj("root", Json.arr(page(r, list))));
	}

	/** 巡检任务中一项资产的保养单：同巡检保养明细，带本次已提交的时间、状态、班组、备注与各条目（是否型）结果
	 * （baoyangitemyesnos 形如 "I1_yes,I2_no"，未填的条目为 "I3_"） */
	static Object inspectionDetail(Req r) throws Exception {
		JSONObject out = (JSONObject) pollingDetail(r);
		if (!out.has("data")) {
			return out;
		}
		JSONObject card = out.getJSONObject("data").getJSONObject("cardMap");
		JSONObject rec = r.store.first("nat_polling_records", "detail_guid", r.param("detailGuid"));
		JSONObject form = rec == null ? new JSONObject() : rec;
		for (String f : new String[]{"baoyang_time", "baoyang_state", "baoyang_manager", "baoyang_remark"}) {
			card.put(f, form.optString(f, card.optString(f)));
		}
		List<String> items = new ArrayList<>();
		for (JSONObject i : r.store.all("nat_polling_items")) {
			items.add(form.optString(i.getString("item_id") + "_baoyangitemyesno", i.getString("item_id") + "_"));
		}
		card.put("baoyangitemyesnos", String.join(",", items));
		return out;
	}

	// ---------------------------------------------------------------- 资产查询

	static Object storageList(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		int count = 0;
		double sum = 0;
		for (JSONObject s : r.store.all("nat_storages")) {
			int n = 0;
			double money = 0;
			for (JSONObject c : r.store.where("nat_cards", "dwbh", s.getString("dwbh"))) {
				n++;
				money += c.optDouble("zicjz", 0);
			}
			list.add(Json.obj("dwbh", s.getString("dwbh"), "dw_name", s.getString("dw_name"), "countcard", String.valueOf(n),
					"sumzicjz", String.valueOf(money)));
			count += n;
			sum += money;
		}
		return hrpData(Json.obj("root", Json.arr(list), "sumcard",
				Json.arr(java.util.Collections.singletonList(Json.obj("countcardall", String.valueOf(count), "sumzicjzall", String.valueOf(sum))))));
	}

	static Object assetsList(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		String storage = r.param("storage", "");
		String key = r.param("keyWord", "");
		for (JSONObject c : r.store.all("nat_cards")) {
			if ((storage.isEmpty() || storage.equals(c.optString("dwbh")))
					&& (key.isEmpty() || c.optString("zicmc").contains(key) || c.optString("zicbh").contains(key))) {
				list.add(c);
			}
		}
		return hrpData(Json.obj("root", Json.arr(page(r, list)), "total", list.size()));
	}

	// ---------------------------------------------------------------- 在线盘点计划（card_count 1 为已盘点）

	static List<JSONObject> planRows(Req r, String plan) {
		return r.store.where("nat_zcpd_plan_details", "plan_guid", plan);
	}

	static Object planList(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : r.store.all("nat_zcpd_plans")) {
			if (contains(p, "plan_no", r.param("planNo"))) {
				JSONObject v = new JSONObject(p.toString());
				int done = 0;
				for (JSONObject d : planRows(r, p.getString("plan_guid"))) {
					done += "1".equals(d.optString("card_count")) ? 1 : 0;
				}
				v.put("plan_total", String.valueOf(planRows(r, p.getString("plan_guid")).size()));
				v.put("pandian_total", String.valueOf(done));
				list.add(v);
			}
		}
		return hrpData(Json.obj("root", Json.arr(page(r, list)), "total", list.size()));
	}

	/** 计划中的科室；pandian_str 0 未盘点、1 盘点中、2 已盘点 */
	static Object planDepts(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject d : r.store.where("nat_zcpd_plan_depts", "plan_guid", r.param("planGuid"))) {
			int all = 0, done = 0;
			for (JSONObject x : planRows(r, r.param("planGuid"))) {
				if (d.getString("dept_id").equals(x.optString("dept_id"))) {
					all++;
					done += "1".equals(x.optString("card_count")) ? 1 : 0;
				}
			}
			JSONObject v = new JSONObject(d.toString());
			v.put("pandian_str", done == 0 ? 0 : (done < all ? 1 : 2));
			list.add(v);
		}
		return hrpData(Json.obj("root", Json.arr(list)));
	}

	/** isMxresult 1：已盘点的明细；0：未盘点的（带 zicbh 时只查这张卡片，deptId 为空时查所有科室）；totalSize 为查到的行数，
	 * pandian_sum、nopandian_count 为所选科室（未选时整个计划）的资产数与未盘点数 */
	static Object planDetail(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		String checked = "1".equals(r.param("isMxresult")) ? "1" : "0";
		String zicbh = r.param("zicbh", "");
		String key = r.param("keyWord", "");
		String dept = r.param("deptId", "");
		int sum = 0, undone = 0;
		for (JSONObject x : planRows(r, r.param("planGuid"))) {
			if (dept.isEmpty() || dept.equals(x.optString("dept_id"))) {
				sum++;
				undone += "1".equals(x.optString("card_count")) ? 0 : 1;
			}
			if (!zicbh.isEmpty()) {
				if ((zicbh.equals(x.optString("zicbh")) || zicbh.equals(x.optString("shebeibh"))) && checked.equals(x.optString("card_count"))
						&& (dept.isEmpty() || dept.equals(x.optString("dept_id")))) {
					list.add(x);
				}
			} else if (checked.equals(x.optString("card_count")) && dept.equals(x.optString("dept_id"))
					&& (key.isEmpty() || x.optString("zicmc").contains(key) || x.optString("zicbh").contains(key))) {
				list.add(x);
			}
		}
		return hrpData(Json.obj("root", Json.arr(page(r, list)), "totalSize", list.size(), "pandian_sum", sum, "nopandian_count", undone));
	}

	/** 盘点：计划中的卡片记为已盘；手工录入的资产（card_guid "1"，不在计划中）作为已盘的一行加入所填科室 */
	static Object planCheck(Req r) throws Exception {
		JSONArray grid = new JSONArray(r.param("gridData", "[]"));
		int n = 0;
		for (int i = 0; i < grid.length(); i++) {
			JSONObject g = grid.getJSONObject(i);
			if ("1".equals(g.optString("card_guid"))) {
				JSONObject x = new JSONObject(g.toString());
				x.remove("card_cunfdd");
				x.remove("deptidname");
				x.put("plan_guid", r.param("planGuid"));
				x.put("plan_detail_guid", "PD-" + r.store.newId());
				x.put("dept_id", g.optString("deptidname").split(" ")[0]);
				x.put("cunfdd", g.optString("card_cunfdd"));
				x.put("card_count", "1");
				r.store.add("nat_zcpd_plan_details", x, null);
				n++;
				continue;
			}
			for (JSONObject x : planRows(r, r.param("planGuid"))) {
				if (x.optString("card_guid").equals(g.optString("card_guid")) || x.optString("zicbh").equals(g.optString("zicbh"))) {
					x.put("card_count", "1");
					x.put("card_remark", g.optString("card_remark"));
					if (g.has("card_cunfdd")) {
						x.put("cunfdd", g.optString("card_cunfdd"));
					}
					n++;
				}
			}
		}
		return n == 0 ? flag(false, "计划中没有该资产", null) : flag(true, "盘点成功", null);
	}

	/** 取消盘点：计划中的卡片记回未盘；手工录入的（card_guid "1"）按资产编号删去 */
	static Object planUncheck(Req r) throws Exception {
		boolean input = "1".equals(r.param("cardGuid"));
		for (JSONObject x : planRows(r, r.param("planGuid"))) {
			if (x.optString("card_guid").equals(r.param("cardGuid")) && (!input || x.optString("zicbh").equals(r.param("zicbh")))) {
				if (input) {
					r.store.remove("nat_zcpd_plan_details", "plan_detail_guid", x.getString("plan_detail_guid"));
				} else {
					x.put("card_count", "0");
				}
				return flag(true, "删除成功", null);
			}
		}
		return flag(false, "计划中没有该资产", null);
	}

	// ---------------------------------------------------------------- 资产图片

	static Object uploadAssetList(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		String dept = r.param("deptIdName", "");
		for (JSONObject c : r.store.all("nat_cards")) {
			if (dept.isEmpty() || dept.equals(c.optString("shiybm"))) {
				JSONObject v = Json.obj("zicmc", c.getString("zicmc"), "zicbh", c.getString("zicbh"),
						"dept_name", c.optString("shiybm_name"),
						"is_upfile", r.store.where("nat_asset_photos", "zicbh", c.getString("zicbh")).isEmpty() ? "0" : "1");
				list.add(v);
			}
		}
		return hrpData(Json.obj("root", Json.arr(page(r, list))));
	}

	static Object uploadAsset(Req r) throws Exception {
		String zicbh = r.param("ids", "").replace("[", "").replace("]", "").replace("\"", "");
		String name = r.param("names", "").replace("[", "").replace("]", "").replace("\"", "");
		String number = r.param("numbers", "").replace("[", "").replace("]", "").replace("\"", "");
		if (r.fileList.isEmpty() || zicbh.isEmpty()) {
			return flag(false, "没有上传的图片", null);
		}
		for (Req.Part p : r.fileList) {
			r.store.add("nat_asset_photos", Json.obj("zicbh", zicbh, "zicmc", name, "number", number.isEmpty() ? "1" : number,
					"file_content", hex(p.data)), null);
		}
		return flag(true, "上传成功", null);
	}

	static Object checkAsset(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : r.store.where("nat_asset_photos", "zicbh", r.param("zicbh"))) {
			list.add(Json.obj("zicbh", p.getString("zicbh"), "zicmc", p.getString("zicmc"),
					"number", Integer.parseInt(p.getString("number")), "file_content", p.getString("file_content")));
		}
		return flag(!list.isEmpty(), list.isEmpty() ? "该资产尚未上传图片" : "", Json.obj("file_content", Json.arr(list)));
	}

	static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- 附件

	static Object commitFiles(Req r) throws Exception {
		if (r.fileList.isEmpty()) {
			return Json.fail("没有上传的文件");
		}
		// 回复存下的文件编号（多个时以逗号分隔），打卡等用它作 fileId
		List<String> ids = new ArrayList<>();
		for (Req.Part p : r.fileList) {
			String id = r.store.newId();
			r.store.add("nat_hrp_files", Json.obj("opId", id, "docId", r.param("docId"), "mode", r.param("mode", ""),
					"fileName", p.fileName, "data", hex(p.data)), null);
			ids.add(id);
		}
		return Json.ok(String.join(",", ids));
	}

	static Object getFiles(Req r) throws Exception {
		JSONArray list = new JSONArray();
		String host = r.header("Host");
		for (JSONObject f : r.store.where("nat_hrp_files", "docId", r.param("docId"))) {
			list.put(Json.obj("opId", f.getString("opId"), "localRelativePath", "http://" + host + P + "hrpFiles/" + f.getString("opId")));
		}
		return Json.ok(list);
	}

	static Object deleteFiles(Req r) throws Exception {
		int n = 0;
		for (String id : r.param("fileIds", "").split(",")) {
			n += r.store.remove("nat_hrp_files", "opId", id.trim());
		}
		return n > 0 ? Json.ok("删除成功") : Json.fail("文件不存在");
	}

	static Object fileContent(Req r) throws Exception {
		JSONObject f = r.store.first("nat_hrp_files", "opId", r.path.substring(r.path.lastIndexOf('/') + 1));
		if (f == null) {
			return new byte[0];
		}
		String hex = f.getString("data");
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
