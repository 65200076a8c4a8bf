package com.sydanix.mobileoffice.ui.main;
import androidx.fragment.app.Fragment;
import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class OfficeFragment extends Fragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks{
	public static String APP_CODE_ASSETS = "documents_assets";
	public static String APP_CODE_ASSETS_COLLECT = "documents_assets_collect";
	public static String APP_CODE_CONTRACT = "documents_contract";
	public static String APP_CODE_LOGISTICS = "documents_logistics";	///后勤物品计划
	public static String APP_CODE_PROCESS = "documents_process";		///流程单
	public static String APP_CODE_APPROVE = "repair_approve";			///报修审核
	public static String APP_CODE_ACCEPT = "repair_accept";				///报修确认
	public static String APP_CODE_APPOINT_APPROVE = "appoint_approve";	///任命审批
	public static String APP_CODE_REPAIR_PROCESS = "repair_process";		///报修任务
	public static String APP_CODE_ASSETS_ALLOT_IN_VERIFY = "assets_allot_in_verify";		///资产调拨入库审核
	public static String APP_CODE_ASSETS_ALLOT_OUT_VERIFY = "assets_allot_out_verify";		///资产调拨出库审核
	public static String APP_CODE_ASSETS_STOCK_OUT_VERIFY = "assets_stock_out_verify";		///资产出库审核
	public static String APP_CODE_ASSETS_SCRAP_APPROVE = "assets_scrap_approve";			///资产报废审核
	private GdzcNotificationTask notifyTask;
	private ArrayList<Map<String, Object>> commonAppList;
	private ArrayList<Map<String, Object>> assetsAppList;
	private ArrayList<Map<String, Object>> approveAppList;
	private String beginTime;
	private String endTime;
	
	///按各应用的待办数更新通知和角标，第二个参数为通知类型
	private void setBadges() {
		for(int i = 0;i < commonAppList.size();i++) {
			String code = String.valueOf(commonAppList.get(i).get("code"));
			if("1003".equals(code)) {
				int tips = Integer.valueOf(String.valueOf(commonAppList.get(i).get("tips")));
				notifyTask.startNotify(tips, 10012, null);
				updateAllTips(10012, tips);
				break;
			}
		}
		if(LoginMessage.getRepairAccept()) {
			for(int i = 0;i < assetsAppList.size();i++) {
				String code = String.valueOf(assetsAppList.get(i).get("code"));
				if(APP_CODE_ACCEPT.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(assetsAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10005, null);
					updateAllTips(10005, tips);
					break;
				}
			}
			for(int i = 0;i < assetsAppList.size();i++) {
				String code = String.valueOf(assetsAppList.get(i).get("code"));
				if(APP_CODE_REPAIR_PROCESS.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(assetsAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10006, null);
					updateAllTips(10006, tips);
					break;
				}
			}
		}
		if(LoginMessage.getRepairApprove()) {
			for(int i = 0;i < assetsAppList.size();i++) {
				String code = String.valueOf(assetsAppList.get(i).get("code"));
				if(APP_CODE_APPROVE.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(assetsAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10010, null);
					updateAllTips(10010, tips);
					break;
				}
			}
		}
		if(LoginMessage.getApproveTodo()) {///流程单审批
			for(int i = 0;i < approveAppList.size();i++) {
				String code = String.valueOf(approveAppList.get(i).get("code"));
				if(APP_CODE_PROCESS.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(approveAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10007, null);
					updateAllTips(10007, tips);
					break;
				}
			}
			for(int i = 0;i < approveAppList.size();i++) {///任命审批
				String code = String.valueOf(approveAppList.get(i).get("code"));
				if(APP_CODE_APPOINT_APPROVE.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(approveAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10024, null);
					updateAllTips(10024, tips);
					break;
				}
			}
		}
		if(LoginMessage.getContractApproveTodo()) { ///合同审批
			for(int i = 0;i < approveAppList.size();i++) {
				String code = String.valueOf(approveAppList.get(i).get("code"));
				if(APP_CODE_CONTRACT.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(approveAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10011, null);
					updateAllTips(10011, tips);
					break;
				}
			}
		}
		if(LoginMessage.getAssetPurchaseApprove()) {///采购审核
			for(int i = 0;i < approveAppList.size();i++) {
				String code = String.valueOf(approveAppList.get(i).get("code"));
				if(APP_CODE_ASSETS.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(approveAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10008, null);
					updateAllTips(10008, tips);
					break;
				}
			}
			for(int i = 0;i < approveAppList.size();i++) {///采购汇总审批
				String code = String.valueOf(approveAppList.get(i).get("code"));
				if(APP_CODE_ASSETS_COLLECT.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(approveAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10013, null);
					updateAllTips(10013, tips);
					break;
				}
			}
		}
		if(LoginMessage.getAssetScrapApprove()) {///资产报废审核
			for(int i = 0;i < approveAppList.size();i++) {
				String code = String.valueOf(approveAppList.get(i).get("code"));
				if(APP_CODE_ASSETS_SCRAP_APPROVE.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(approveAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10037, null);
					updateAllTips(10037, tips);
					break;
				}
			}
		}
		if(LoginMessage.getLogisticsPlanApprove1() || LoginMessage.getLogisticsPlanApprove2() || 
				LoginMessage.getLogisticsPlanApprove3() || LoginMessage.getLogisticsPlanApprove4()) {     ///后勤物品计划
			for(int i = 0;i < approveAppList.size();i++) {
				String code = String.valueOf(approveAppList.get(i).get("code"));
				if(APP_CODE_LOGISTICS.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(approveAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10009, null);
					updateAllTips(10009, tips);
					break;
				}
			}
		}
		if(LoginMessage.getAssetStockOutVerify()) {		///资产出库审核
			for(int i = 0;i < assetsAppList.size();i++) {		
				String code = String.valueOf(assetsAppList.get(i).get("code"));
				if(APP_CODE_ASSETS_STOCK_OUT_VERIFY.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(assetsAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10030, null);
					updateAllTips(10030, tips);
					break;
				}
			}
		}
		if(LoginMessage.getAssetAllotOutVerify()) {		///资产调拨出库审核
			for(int i = 0;i < assetsAppList.size();i++) {		
				String code = String.valueOf(assetsAppList.get(i).get("code"));
				if(APP_CODE_ASSETS_ALLOT_OUT_VERIFY.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(assetsAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10031, null);
					updateAllTips(10031, tips);
					break;
				}
			}
		}
		if(LoginMessage.getAssetAllotInVerify()) {		///资产调拨入库审核
			for(int i = 0;i < assetsAppList.size();i++) {
				String code = String.valueOf(assetsAppList.get(i).get("code"));
				if(APP_CODE_ASSETS_ALLOT_IN_VERIFY.equals(code)) {
					int tips = Integer.valueOf(String.valueOf(assetsAppList.get(i).get("tips")));
					notifyTask.startNotify(tips, 10032, null);
					updateAllTips(10032, tips);
					break;
				}
			}
		}
		if(LoginMessage.getOrgInterfaceType() == 3) {
    		String string = AppPreference.getString("hrp_MENU_info", "");
    		if(!StringUtils.isNull(string)) {
				try {
					deal3MenuArray(new JSONArray(string));
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
		}
	}
	
	private void loadRepairAcceptTips() {///请求报修确认待办数
		if(LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("is_approve", "0");
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSET_REPAIR_ACCEPT_AMOUNT,
					params, new getRepairAcceptListResponseListener());
			objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
			Netroid.addRequest(objectPostRequest);
		}
	}
	private void loadRepairProcessTips() {///请求报修任务单待办数
		if(LoginMessage.getOrgInterfaceType() == 2) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("is_approve", "1");
			params.put("hrpId", LoginMessage.getUserId());
			params.put("hrpPwd", LoginMessage.getUserPwd());
			params.put("hrpUnitId", LoginMessage.getUserUnitId());
			params.put("authDate", getDate());
			params.put("orgNo", LoginMessage.getOrgNo());
			JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSET_REPAIR_ACCEPT_AMOUNT,
					params, new getRepairProcessListResponseListener());
			objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
			Netroid.addRequest(objectPostRequest);
		}
	}
	
	private void loadRepairApproveTips() {///请求报修审核待办数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSET_REPAIR_APPROVE_AMOUNT,
				params, new getRepairApproveListResponseListener());
		objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
		Netroid.addRequest(objectPostRequest);
	}
	
	private void loadAssetStockOutVerifyTips() {///资产出库审核待办数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());

		JSONObject obj = new JSONObject();
		try {
			obj.put("is_check", "4");
			obj.put("is_badge", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params.put("params", obj.toString());
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSET_STOCK_OUT_VERIFY_AMOUNT,
				params, new getAssetStockOutVerifyTipsResponseListener());
		objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
		Netroid.addRequest(objectPostRequest);
	}
	
	private void loadAssetAllotOutVerifyTips() {///资产调拨出库审核待办数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());

		JSONObject obj = new JSONObject();
		try {
			obj.put("is_check", "3");	///调拨单
			obj.put("is_badge", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params.put("params", obj.toString());
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSET_ALLOT_OUT_VERIFY_AMOUNT,
				params, new getAssetAllotOutVerifyTipsResponseListener());
		objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
		Netroid.addRequest(objectPostRequest);
	}
	
	private void loadAssetAllotInVerifyTips() {///资产调拨入库审核待办数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());

		JSONObject obj = new JSONObject();
		try {
			obj.put("is_check", "3");
			obj.put("is_badge", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params.put("params", obj.toString());
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSET_ALLOT_IN_VERIFY_AMOUNT,
				params, new getAssetAllotInVerifyTipsResponseListener());
		objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
		Netroid.addRequest(objectPostRequest);
	}
	
	private void loadPersonnelApproveTips() {///人员审核请求待办数据
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		params.put("userGuid", LoginMessage.getUserGuid());
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_PERSONNEL_APPROVE_AMOUNT,
				params, new getPersonnelApproveListResponseListener());
		objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
		Netroid.addRequest(objectPostRequest);
	}
	
	///查询维修评价和维修响应时间
	private void loadDocAndEvaRank() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_DOC_AND_EVA_RANK, params, new getRepairRankResponseListener());
		request.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
		Netroid.addRequest(request);
	}
	
	private void loadDocumentsTips() { ///请求单据待办数据
		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("userGuid", LoginMessage.getUserGuid());
		httpParams.put("orgNo", LoginMessage.getOrgNo());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_APPROVE_ALLDOCUMENTS, httpParams,
				new allDocumentsResponseListener()));
	}
	
	private void loadReimburseApproveTips() {///请求报销审批单待办
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		params.put("user_guid", LoginMessage.getUserGuid());
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_REIMBURSE_APPROVE_AMOUNT,
				params, new getReimburseApproveAmountResponseListener());
		objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
		Netroid.addRequest(objectPostRequest);
	}
	
	private void loadContractApproveTips() {///请求合同审批待办数据
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		params.put("user_guid", LoginMessage.getUserGuid());
		params.put("flowName", "httj");
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_CONTRACT_APPROVE_AMOUNT,
				params, new getContractApproveAmountResponseListener());
		objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
		Netroid.addRequest(objectPostRequest);
	}
	
	private void loadAssetsPurchaseTips() {///请求资产采购审批待办数据
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSET_PURCHASE_APPROVE_TODO_AMOUNT,
				params, new getAssetsPurchaseApproveTodoListResponseListener());
		objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
		Netroid.addRequest(objectPostRequest);
	}
	
	private void loadAssetsScrapApproveTips() {///请求资产报废单待办数据
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSET_SCRAP_APPROVE_AMOUNT,
				params, new getAssetsScrapApproveTodoListResponseListener());
		objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
		Netroid.addRequest(objectPostRequest);
	}
	
	private void loadAssetsPurchaseCollectTips() {///请求资产采购汇总单待办数据
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_ASSET_PURCHASE_COLLECT_APPROVE_TODO_AMOUNT,
				params, new getAssetsPurchaseCollectApproveTodoListResponseListener());
		objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
		Netroid.addRequest(objectPostRequest);
	}
	private void loadLogisticsPurchaseTips() {///请求物品计划单待办
		int approveType;
		if(LoginMessage.getLogisticsPlanApprove1()) {	///审批1
			approveType = 0;
		} else if(LoginMessage.getLogisticsPlanApprove2()) {///审批2
			approveType = 1;
		} else if(LoginMessage.getLogisticsPlanApprove3()) {///审批3
			approveType = 3;
		} else if(LoginMessage.getLogisticsPlanApprove4()) {///审批4
			approveType = 5;
		} else {
			approveType = 0;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hbdwbh", LoginMessage.getHbdwbh());
		params.put("status", approveType);			///单据状态
		params.put("searchdwbh", "");			///搜索申请单位
		params.put("beginDate", "");			///开始日期
		params.put("endDate", "");			///结束日期
		params.put("goodsName", "");			///搜索物品名称
		params.put("userGuid", LoginMessage.getUserGuid());
		params.put("page", 0);					///请求页数
		params.put("size", 1);				///请求数量
		params.put("hrpId", LoginMessage.getUserId());
		params.put("hrpPwd", LoginMessage.getUserPwd());
		params.put("hrpUnitId", LoginMessage.getUserUnitId());
		params.put("authDate", getDate());
		params.put("orgNo", LoginMessage.getOrgNo());
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_LOGISTICS_PLAN_APPROVE_LIST,
				params, new getLogisticsPurchaseApproveListResponseListener());
		objectPostRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1f));
		Netroid.addRequest(objectPostRequest);
	}
}
