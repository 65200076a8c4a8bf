package com.sydanix.mobileoffice.ui.main;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.GeneralWebActivity;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.ui.asset.purchaseApprove.AssetsPurchaseApproveWebActivity;
import com.sydanix.mobilehrp.ui.asset.purchaseApprove.AssetsPurchaseListWebActivity;
import com.sydanix.mobilehrp.ui.assetsCheck.AssetsCheckScanDetailWebActivity;
import com.sydanix.mobilehrp.ui.assetsCheck.AssetsCheckStorageListWebActivity;
import com.sydanix.mobilehrp.ui.cost.DeptDirectCostWebActivity;
import com.sydanix.mobilehrp.ui.logistics.approve.LogisticsPlanApproveWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaAttendanceInfoWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaMailDraftWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaMailReceiveWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaMailRecycleWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaMailSendWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaSchedulingInfoWebActivity;
import com.sydanix.mobilehrp.ui.oa.OaStampApproveWebActivity;
import com.sydanix.mobilehrp.ui.performance.once.PerformanceOnceMoneyActivity;
import com.sydanix.mobilehrp.ui.performance.score.PerformanceManageActivity;
import com.sydanix.mobilehrp.ui.performance.secondary.PerformanceSecondaryActivity;
import com.sydanix.mobilehrp.ui.repair.accept.RepairAcceptListWebActivity;
import com.sydanix.mobilehrp.ui.repair.apply.RepairApplyListWebActivity;
import com.sydanix.mobilehrp.ui.repair.approve.RepairApproveListWebActivity;
import com.sydanix.mobilehrp.ui.repair.back.AssetsBackListWebActivity;
import com.sydanix.mobilehrp.ui.repair.evaluate.RepairEvaluateListWebActivity;
import com.sydanix.mobilehrp.ui.repair.polling.RepairPollingListForLyWebActivity;
import com.sydanix.mobilehrp.ui.repair.polling.RepairPollingListWebActivity;
import com.sydanix.mobilehrp.ui.repair.process.RepairProcessListWebActivity;
import com.sydanix.mobilehrp.ui.repair.statement.AssetsStatementListWebActivity;
import com.sydanix.mobilehrp.ui.upload.AssetUploadListActivity;
import com.sydanix.mobilehrp.ui.zcpd.AssetsCheckPersonWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdPlanOfflineWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdPlanWebActivity;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.ui.office.salary.SalaryWebActivity;
import com.sydanix.mobileoffice.ui.user.PersonInfoWebActivity;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment holding the office entry lists built from the login permissions. It also receives the
 * EasyPermissions permission-result and rationale callbacks.
 */
public class OfficeFragment extends Fragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * This is static, so every instance shares it and it outlives a single fragment. It has an
     * effect only when the org interface type is 2. initNewHrpAppList sets it back to false as
     * soon as it acts on it.
     */
    public static boolean reloadAllHrpViews = false;

    /**
     * These code strings identify entries within their lists and are what the hasItem checks
     * compare against. Two entries in one list that share a code count as one for those checks.
     */
    public static String APP_CODE_BI_MONITOR = "bi_monitor";
    public static String APP_CODE_MEDICAL_WASTE = "medical_waste";

    public static String APP_CODE_ACCEPT = "repair_accept";
    public static String APP_CODE_APPLY = "repair_apply";
    public static String APP_CODE_APPROVE = "repair_approve";
    public static String APP_CODE_BACK = "repair_back";
    public static String APP_CODE_CHECK_OFFLINE = "assets_check_offline";
    public static String APP_CODE_CHECK_PERSON = "assets_check_person";
    public static String APP_CODE_EVALUATE = "repair_evaluate";
    public static String APP_CODE_POLLING = "assets_polling";
    public static String APP_CODE_POLLING_1 = "assets_polling_1";
    public static String APP_CODE_POLLING_2 = "assets_polling_2";
    public static String APP_CODE_POLLING_3 = "assets_polling_3";
    public static String APP_CODE_POLLING_4 = "assets_polling_4";
    public static String APP_CODE_REPAIR_PROCESS = "repair_process";
    public static String APP_CODE_REPORT = "repair_report";
    public static String APP_CODE_SEARCH = "assets_search";
    public static String APP_CODE_SEARCH_SCAN = "assets_search_scan";
    public static String APP_CODE_STATEMENT = "assets_statement";

    public static String APP_CODE_DEPT = "logistics_dept";
    public static String APP_CODE_LOGISTICS_APPLY = "logistics_apply";
    public static String APP_CODE_ORDER = "logistics_order";

    public static String APP_CODE_PERSON_INFO = "person_check";
    public static String APP_CODE_SALARY = "salary_check";

    public static String APP_CODE_BORROW = "reimburse_borrow";
    /**
     * APP_CODE_NORMAL is the code of two entries, the normal and the complex reimbursement, so any
     * lookup by this code can match either one.
     */
    public static String APP_CODE_NORMAL = "reimburse_normal";

    public static String APP_CODE_CHECK = "assets_check";
    public static String APP_CODE_ASSETS = "documents_assets";
    public static String APP_CODE_ASSETS_COLLECT = "documents_assets_collect";
    public static String APP_CODE_LOGISTICS = "documents_logistics";
    public static String APP_CODE_CONTRACT = "documents_contract";
    public static String APP_CODE_PROCESS = "documents_process";
    public static String APP_CODE_STAMP_APPROVE = "documents_stamp_approve";
    public static String APP_CODE_ASSETS_PURCHASE_LIST = "assets_purchase_list";
    public static String APP_CODE_ASSETS_SCRAP_APPLY = "assets_scrap_apply";
    public static String APP_CODE_ASSETS_SCRAP_APPROVE = "assets_scrap_approve";

    public static String APP_CODE_SCORE = "performance_score";
    public static String APP_CODE_ONCE = "performance_once";
    public static String APP_CODE_SECONDARY = "performance_secondary";

    public static String APP_CODE_DEPT_DIRECT_COST = "dept_direct_cost";
    public static String APP_CODE_REIMBURSE_SUMMARY = "reimburse_summary";
    public static String APP_CODE_OA_MAIL_RECEIVE = "oa_mail_receive";
    public static String APP_CODE_OA_MAIL_SEND = "oa_mail_send";
    public static String APP_CODE_OA_MAIL_DRAFT = "oa_mail_draft";
    public static String APP_CODE_OA_MAIL_RECYCLE = "oa_mail_recycle";
    public static String APP_CODE_OA_SCHEDULING_INFO = "oa_scheduling_info";
    public static String APP_CODE_OA_ATTENDANCE_INFO = "oa_attendance_info";

    public static String APP_CODE_OA_METTING_APPROVE = "oa_metting_approve";
    public static String APP_CODE_OA_METTING_SIGN = "oa_metting_sign";
    public static String APP_CODE_OA_METTING_ORDER = "oa_metting_order";
    public static String APP_CODE_OA_STAMP_APPLY = "oa_stamp_apply";
    public static String APP_CODE_OA_STAMP_APPLY_APPROVE = "oa_stamp_apply_approve";
    public static String APP_CODE_OA_START_PROCESS = "oa_start_process";
    public static String APP_CODE_OA_PERSONAL_PROCESS = "oa_personal_process";
    public static String APP_CODE_OA_ASK_PROCESS = "oa_ask_process";

    public static String APP_CODE_APPOINT_APPLY = "appoint_apply";
    public static String APP_CODE_APPOINT_APPROVE = "appoint_approve";
    public static String APP_CODE_ASK_LEAVE_APPLY = "ask_leave_apply";
    public static String APP_CODE_ASK_OUT_APPLY = "ask_out_apply";
    public static String APP_CODE_OA_APPROVE = "oa_approve";

    public static String APP_CODE_ASSETS_STOCK_OUT_VERIFY = "assets_stock_out_verify";
    public static String APP_CODE_ASSETS_ALLOT_OUT_VERIFY = "assets_allot_out_verify";
    public static String APP_CODE_ASSETS_ALLOT_IN_VERIFY = "assets_allot_in_verify";

    /**
     * Builds the entry list of each section from the LoginMessage permission flags. An entry is
     * appended only when hasItem reports that its code is not yet in the target list, so repeated
     * calls are meant to leave each code listed once. List order follows the order of the blocks
     * below on the first fill. An entry enabled on a later call is appended at the end of its
     * list, not at its block's position. Entries are never removed here except by the clear at the
     * top.
     */
    private void initNewHrpAppList() {
        // The lists are emptied only when the org interface type is 2 and reloadAllHrpViews is
        // set. The flag is reset before clearing, so one request causes one clear. In every other
        // case the lists keep what earlier calls put in them. An entry whose permission has since
        // been withdrawn therefore stays listed, and new entries depend on the hasItem checks
        // below to avoid being added a second time.
        if (LoginMessage.getOrgInterfaceType() == 2 && reloadAllHrpViews) {
            reloadAllHrpViews = false;
            biAppList.clear();
            approveAppList.clear();
            reimburseAppList.clear();
            assetsAppList.clear();
            logisticsAppList.clear();
            performanceAppList.clear();
            personnelAppList.clear();
            costAppList.clear();
            oaAppList.clear();
            oaMailAppList.clear();
        }
        if (LoginMessage.getBiPlatform()) {
            if (!hasItem(APP_CODE_BI_MONITOR, biAppList)) {
                // Every entry is a map with the keys name, icon, class, code and tips, plus webUrl
                // for web pages. name and icon hold resource ids. class holds the activity class
                // to open. tips always starts at 0 here. Values are stored as Object, so readers
                // must cast each one back to its type.
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_bi_monitor);
                itemInfo.put("icon", R.mipmap.ic_bi_monitor);
                itemInfo.put("class", GeneralWithTitleWebActivity.class);
                itemInfo.put("code", APP_CODE_BI_MONITOR);
                // For an org number other than these two, no webUrl key is put, so the entry
                // carries none.
                if ("11".equals(LoginMessage.getOrgNo()))
                    itemInfo.put("webUrl", "http://203.0.113.10:8088/#/Unify?type=app");
                else if ("3509020101".equals(LoginMessage.getOrgNo()))
                    itemInfo.put("webUrl", "http://203.0.113.10:8088/#/Unify?type=app");
                itemInfo.put("tips", 0);
                biAppList.add(itemInfo);
            }

            // Only org "11" gets this entry, and only inside the BI platform branch. It reuses the
            // BI monitor icon, and it goes into biAppList alongside the monitor entry.
            if ("11".equals(LoginMessage.getOrgNo()) && !hasItem(APP_CODE_MEDICAL_WASTE, biAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_medical_waste);
                itemInfo.put("icon", R.mipmap.ic_bi_monitor);
                itemInfo.put("class", GeneralWithTitleWebActivity.class);
                itemInfo.put("code", APP_CODE_MEDICAL_WASTE);
                itemInfo.put("webUrl", "http://portal.example/mwmp/?type=app");
                itemInfo.put("tips", 0);
                biAppList.add(itemInfo);
            }
        }

        if (LoginMessage.getApproveTodo() || LoginMessage.getApproveDone()) {
            if (!hasItem(APP_CODE_PROCESS, approveAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.document_approve);
                itemInfo.put("icon", R.mipmap.ic_documents_process);
                itemInfo.put("class", GeneralWebActivity.class);
                itemInfo.put("code", APP_CODE_PROCESS);
                itemInfo.put("webUrl", "/MOPW/html/hrp/approval/list.html?type=app");
                itemInfo.put("tips", 0);
                approveAppList.add(itemInfo);
            }
            if ("yxxyy".equals(LoginMessage.getOrgNo())) {
                if (!hasItem(APP_CODE_APPOINT_APPROVE, approveAppList)) {
                    Map<String, Object> itemInfo1 = new HashMap<>();
                    itemInfo1.put("name", R.string.appoint_approve);
                    itemInfo1.put("icon", R.mipmap.ic_personnel_appoint_approve);
                    itemInfo1.put("class", GeneralWebActivity.class);
                    itemInfo1.put("webUrl", "/MOPW/html/hrp/personnel/appointApprove/loadinfo.html?type=app");
                    itemInfo1.put("code", APP_CODE_APPOINT_APPROVE);
                    itemInfo1.put("tips", 0);
                    approveAppList.add(itemInfo1);
                }
                if (!hasItem(APP_CODE_OA_APPROVE, approveAppList)) {
                    Map<String, Object> itemInfo2 = new HashMap<>();
                    itemInfo2.put("name", R.string.oa_approve);
                    itemInfo2.put("icon", R.mipmap.ic_oa_ask_process);
                    itemInfo2.put("class", GeneralWebActivity.class);
                    itemInfo2.put("webUrl", "/MOPW/html/hrp/personnel/askApprove/loadinfo.html?type=app");
                    itemInfo2.put("code", APP_CODE_OA_APPROVE);
                    itemInfo2.put("tips", 0);
                    approveAppList.add(itemInfo2);
                }
            }
        }

        // This uses the same webUrl as the document approve entry but has its own code. Both can
        // therefore be listed side by side in approveAppList, and neither one's hasItem check
        // blocks the other.
        if (LoginMessage.getContractApproveTodo() || LoginMessage.getContractApproveDone()) {
            if (!hasItem(APP_CODE_CONTRACT, approveAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_activity_contract_approve);
                itemInfo.put("icon", R.mipmap.ic_contract_approve);
                itemInfo.put("class", GeneralWebActivity.class);
                itemInfo.put("code", APP_CODE_CONTRACT);
                itemInfo.put("webUrl", "/MOPW/html/hrp/approval/list.html?type=app");
                itemInfo.put("tips", 0);
                approveAppList.add(itemInfo);
            }
        }

        // getOaProcessHandle also drives the ask-process entry at the end of the method. Both
        // entries go into oaAppList, so turning this flag on or off affects both together.
        if (LoginMessage.getOaProcessHandle()) {
            if (!hasItem(APP_CODE_STAMP_APPROVE, oaAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_activity_document_stamp_approve);
                itemInfo.put("icon", R.mipmap.ic_documents_oa_stamp);
                itemInfo.put("code", APP_CODE_STAMP_APPROVE);
                itemInfo.put("class", OaStampApproveWebActivity.class);
                itemInfo.put("tips", 0);
                oaAppList.add(itemInfo);
            }
        }

        if (LoginMessage.getOaStampApplyApprove()) {
            if (!hasItem(APP_CODE_OA_STAMP_APPLY_APPROVE, oaAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_oa_stamp_apply_approve);
                itemInfo.put("icon", R.mipmap.ic_oa_stamp_apply_approve);
                itemInfo.put("class", GeneralWebActivity.class);
                itemInfo.put("code", APP_CODE_OA_STAMP_APPLY_APPROVE);
                itemInfo.put("webUrl", "/MOPW/html/hrp/stamp/manage/loadinfo.html?type=app");
                itemInfo.put("tips", 0);
                oaAppList.add(itemInfo);
            }
        }

        // Both asset approval entries are withheld while getHrpApproveCollect is true. Inside the
        // branch, "trsrmyy" loses only the purchase approval entry, and "fjsermyy" or
        // "fjsermyy_test" lose only the collect entry. Depending on the org number, an org can end
        // up with one entry, both, or neither.
        if (LoginMessage.getAssetPurchaseApprove() && !LoginMessage.getHrpApproveCollect()) {
            if (!"trsrmyy".equals(LoginMessage.getOrgNo()) && !hasItem(APP_CODE_ASSETS, approveAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_activity_assets_approve);
                itemInfo.put("icon", R.mipmap.ic_documents_assets);
                itemInfo.put("class", AssetsPurchaseApproveWebActivity.class);
                itemInfo.put("code", APP_CODE_ASSETS);
                itemInfo.put("tips", 0);
                approveAppList.add(itemInfo);
            }
            if (!"fjsermyy".equals(LoginMessage.getOrgNo()) && !"fjsermyy_test".equals(LoginMessage.getOrgNo()) &&
                    !hasItem(APP_CODE_ASSETS_COLLECT, approveAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_assets_approve_collect);
                itemInfo1.put("icon", R.mipmap.ic_documents_assets);
                itemInfo1.put("class", GeneralWebActivity.class);
                itemInfo1.put("code", APP_CODE_ASSETS_COLLECT);
                itemInfo1.put("webUrl", "/MOPW/html/hrp/approval/list.html?type=app");
                itemInfo1.put("tips", 0);
                approveAppList.add(itemInfo1);
            }
        }

        // Any one of the four logistics plan approval levels is enough. Like the asset approval
        // entries, though, the entry is withheld while getHrpApproveCollect is true.
        if ((LoginMessage.getLogisticsPlanApprove1() || LoginMessage.getLogisticsPlanApprove2()
                || LoginMessage.getLogisticsPlanApprove3() || LoginMessage.getLogisticsPlanApprove4()) && !LoginMessage.getHrpApproveCollect()) {
            if (!hasItem(APP_CODE_LOGISTICS, approveAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_activity_logistics_manage_approve);
                itemInfo.put("icon", R.mipmap.ic_documents_logistics);
                itemInfo.put("class", LogisticsPlanApproveWebActivity.class);
                itemInfo.put("code", APP_CODE_LOGISTICS);
                itemInfo.put("tips", 0);
                approveAppList.add(itemInfo);
            }
        }

        // The travel page path depends on the org number. Every org other than "fjsermyy" and
        // "fjsermyy_test" gets the travel_test path.
        if (LoginMessage.getReimburseTravel()) {
            if (!hasItem(APP_CODE_TRAVEL, reimburseAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_reimburse_travel);
                itemInfo1.put("icon", R.mipmap.ic_reimburse_travel);
                itemInfo1.put("code", APP_CODE_TRAVEL);
                itemInfo1.put("class", GeneralWebActivity.class);
                if ("fjsermyy".equals(LoginMessage.getOrgNo()))
                    itemInfo1.put("webUrl", "/MOPW/html/hrp/reimburse/travel_fjsermyy/list.html?type=app");
                else if ("fjsermyy_test".equals(LoginMessage.getOrgNo()))
                    itemInfo1.put("webUrl", "/MOPW/html/hrp/reimburse/travel_fjsermyy_test/list.html?type=app");
                else
                    itemInfo1.put("webUrl", "/MOPW/html/hrp/reimburse/travel_test/list.html?type=app");
                itemInfo1.put("tips", 0);
                reimburseAppList.add(itemInfo1);
            }
        }

        // As with travel, the first page path is picked by org number, and every other org falls
        // through to the plain normal path.
        if (LoginMessage.getReimburseNormal()) {
            if (!hasItem(APP_CODE_NORMAL, reimburseAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_reimburse_normal);
                itemInfo1.put("icon", R.mipmap.ic_reimburse_normal);
                itemInfo1.put("class", GeneralWebActivity.class);
                if ("fjsermyy".equals(LoginMessage.getOrgNo()))
                    itemInfo1.put("webUrl", "/MOPW/html/hrp/reimburse/normal_other/list.html?type=app");
                else if ("fjsermyy_test".equals(LoginMessage.getOrgNo()))
                    itemInfo1.put("webUrl", "/MOPW/html/hrp/reimburse/normal_other_test/list.html?type=app");
                else
                    itemInfo1.put("webUrl", "/MOPW/html/hrp/reimburse/normal/list.html?type=app");
                itemInfo1.put("code", APP_CODE_NORMAL);
                itemInfo1.put("tips", 0);
                reimburseAppList.add(itemInfo1);
                // Both reimbursement entries in this block use APP_CODE_NORMAL as their code. The
                // single hasItem check above therefore covers the pair: once they are in the list,
                // a later call adds neither. The _test page is chosen only for "fjsermyy_test".
                // "fjsermyy" gets the plain complex page here, although the first entry gives it a
                // path of its own.
                if ("fjsermyy_test".equals(LoginMessage.getOrgNo())) {
                    Map<String, Object> itemInfo2 = new HashMap<>();
                    itemInfo2.put("name", R.string.title_reimburse_normal_complex);
                    itemInfo2.put("icon", R.mipmap.ic_reimburse_normal);
                    itemInfo2.put("class", GeneralWebActivity.class);
                    itemInfo2.put("webUrl", "/MOPW/html/hrp/reimburse/normal_complex_test/list.html?type=app");
                    itemInfo2.put("code", APP_CODE_NORMAL);
                    itemInfo2.put("tips", 0);
                    reimburseAppList.add(itemInfo2);
                } else {
                    Map<String, Object> itemInfo2 = new HashMap<>();
                    itemInfo2.put("name", R.string.title_reimburse_normal_complex);
                    itemInfo2.put("icon", R.mipmap.ic_reimburse_normal);
                    itemInfo2.put("class", GeneralWebActivity.class);
                    itemInfo2.put("webUrl", "/MOPW/html/hrp/reimburse/normal_complex/list.html?type=app");
                    itemInfo2.put("code", APP_CODE_NORMAL);
                    itemInfo2.put("tips", 0);
                    reimburseAppList.add(itemInfo2);
                }
            }
            // contains matches any org number that holds this text, so "fjsermyy" and
            // "fjsermyy_test" both get the borrow entry. The check sits inside the
            // getReimburseNormal branch, so without that permission the borrow entry never
            // appears, whatever the org.
            if (LoginMessage.getOrgNo().contains("fjsermyy")) {
                if (!hasItem(APP_CODE_BORROW, reimburseAppList)) {
                    Map<String, Object> itemInfo = new HashMap<>();
                    itemInfo.put("name", R.string.title_reimburse_borrow);
                    itemInfo.put("icon", R.mipmap.ic_reimburse_normal);
                    itemInfo.put("class", GeneralWebActivity.class);
                    itemInfo.put("webUrl", "/MOPW/html/hrp/reimburse/borrow/list.html?type=app");
                    itemInfo.put("code", APP_CODE_BORROW);
                    itemInfo.put("tips", 0);
                    reimburseAppList.add(itemInfo);
                }
            }
        }

        if (LoginMessage.getReimburseSummary()) {
            if (!hasItem(APP_CODE_REIMBURSE_SUMMARY, reimburseAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_reimburse_summary);
                itemInfo.put("icon", R.mipmap.ic_assets_statement);
                itemInfo.put("code", APP_CODE_REIMBURSE_SUMMARY);
                itemInfo.put("class", GeneralWebActivity.class);
                itemInfo.put("webUrl", "/MOPW/html/hrp/approval/reimbursementSummaryLoadinfo.html?type=app");
                itemInfo.put("tips", 0);
                reimburseAppList.add(itemInfo);
            }
        }

        // Scrap apply goes into assetsAppList, while scrap approve below goes into approveAppList.
        // The org number excluded here is compared exactly, so no other org number is affected.
        if (LoginMessage.getAssetScrapApply() && !"fjsrmyy".equals(LoginMessage.getOrgNo())) {
            if (!hasItem(APP_CODE_ASSETS_SCRAP_APPLY, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_assets_scrap_apply);
                itemInfo1.put("icon", R.mipmap.ic_assets_allot_in_verify);
                itemInfo1.put("class", GeneralWebActivity.class);
                itemInfo1.put("code", APP_CODE_ASSETS_SCRAP_APPLY);
                itemInfo1.put("webUrl", "/MOPW/html/hrp/asset/scrap/assetScrapList.html?type=app");
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        // Unlike the apply entry above, this has no org exclusion and is not tied to
        // getHrpApproveCollect.
        if (LoginMessage.getAssetScrapApprove()) {
            if (!hasItem(APP_CODE_ASSETS_SCRAP_APPROVE, approveAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_activity_assets_scrap_approve);
                itemInfo.put("icon", R.mipmap.ic_assets_scrap_approve);
                itemInfo.put("class", GeneralWebActivity.class);
                itemInfo.put("code", APP_CODE_ASSETS_SCRAP_APPROVE);
                itemInfo.put("webUrl", "/MOPW/html/hrp/approval/assetScrapList.html?type=app");
                itemInfo.put("tips", 0);
                approveAppList.add(itemInfo);
            }
        }

        if (LoginMessage.getRepairApply()) {
            if (!hasItem(APP_CODE_APPLY, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_repair_apply);
                itemInfo1.put("icon", R.mipmap.ic_assets_apply);
                itemInfo1.put("class", RepairApplyListWebActivity.class);
                itemInfo1.put("code", APP_CODE_APPLY);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getRepairAccept()) {
            if (!hasItem(APP_CODE_ACCEPT, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_repair_accept);
                itemInfo1.put("icon", R.mipmap.ic_assets_accept);
                itemInfo1.put("class", RepairAcceptListWebActivity.class);
                itemInfo1.put("code", APP_CODE_ACCEPT);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        // getRepairAccept drives three entries: accept in the block above, and process and report
        // here. The report entry opens CaptureActivity directly instead of a list page, and like
        // the other activity-backed entries it has no webUrl.
        if (LoginMessage.getRepairAccept()) {
            if (!hasItem(APP_CODE_REPAIR_PROCESS, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_repair_process);
                itemInfo1.put("icon", R.mipmap.ic_assets_process);
                itemInfo1.put("class", RepairProcessListWebActivity.class);
                itemInfo1.put("code", APP_CODE_REPAIR_PROCESS);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
            if (!hasItem(APP_CODE_REPORT, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_repair_handle);
                itemInfo1.put("icon", R.mipmap.ic_assets_handle);
                itemInfo1.put("class", CaptureActivity.class);
                itemInfo1.put("code", APP_CODE_REPORT);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getRepairApprove()) {
            if (!hasItem(APP_CODE_APPROVE, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_repair_approve);
                itemInfo1.put("icon", R.mipmap.ic_assets_approve);
                itemInfo1.put("class", RepairApproveListWebActivity.class);
                itemInfo1.put("code", APP_CODE_APPROVE);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        // The evaluate permission also controls whether llRank is visible.
        if (LoginMessage.getRepairEvaluate()) {
            if (!hasItem(APP_CODE_EVALUATE, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_repair_evaluate);
                itemInfo1.put("icon", R.mipmap.ic_assets_evaluate);
                itemInfo1.put("class", RepairEvaluateListWebActivity.class);
                itemInfo1.put("code", APP_CODE_EVALUATE);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
            // llRank is shown or hidden on every call, whether or not the evaluate entry was just
            // added. This method therefore has to run only after the view holding llRank exists.
            llRank.setVisibility(View.VISIBLE);
        } else {
            llRank.setVisibility(View.GONE);
        }

        if (LoginMessage.getAssetBack()) {
            if (!hasItem(APP_CODE_BACK, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_assets_back);
                itemInfo1.put("icon", R.mipmap.ic_assets_back);
                itemInfo1.put("class", AssetsBackListWebActivity.class);
                itemInfo1.put("code", APP_CODE_BACK);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getAssetStatement()) {
            if (!hasItem(APP_CODE_STATEMENT, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_assets_statement);
                itemInfo1.put("icon", R.mipmap.ic_assets_statement);
                itemInfo1.put("class", AssetsStatementListWebActivity.class);
                itemInfo1.put("code", APP_CODE_STATEMENT);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        // getAssetCheck drives four entries: plan, offline plan, upload and check person. Each has
        // its own hasItem check, so an entry missing from the list is added even when the others
        // are already there.
        if (LoginMessage.getAssetCheck()) {
            if (!hasItem(APP_CODE_CHECK, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_zcpd);
                itemInfo1.put("icon", R.mipmap.ic_office_check);
                itemInfo1.put("class", ZcpdPlanWebActivity.class);
                itemInfo1.put("code", APP_CODE_CHECK);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
            if (!hasItem(APP_CODE_CHECK_OFFLINE, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_zcpd_offline);
                itemInfo1.put("icon", R.mipmap.ic_office_check_offline);
                itemInfo1.put("class", ZcpdPlanOfflineWebActivity.class);
                itemInfo1.put("code", APP_CODE_CHECK_OFFLINE);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
            if (!hasItem(APP_CODE_UPLOAD, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_assets_upload);
                itemInfo1.put("icon", R.mipmap.ic_office_upload);
                itemInfo1.put("class", AssetUploadListActivity.class);
                itemInfo1.put("code", APP_CODE_UPLOAD);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
            if (!hasItem(APP_CODE_CHECK_PERSON, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_assets_check_person);
                itemInfo1.put("icon", R.mipmap.ic_assets_check_person);
                itemInfo1.put("class", AssetsCheckPersonWebActivity.class);
                itemInfo1.put("code", APP_CODE_CHECK_PERSON);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        // getAssetsCheck is a separate flag from getAssetCheck above. This flag drives the search
        // and scan-search entries. The other flag drives the check, offline check, upload and
        // check-person entries. Either flag can be on without the other.
        if (LoginMessage.getAssetsCheck()) {
            if (!hasItem(APP_CODE_SEARCH, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_assets_check);
                itemInfo1.put("icon", R.mipmap.ic_assets_check);
                itemInfo1.put("class", AssetsCheckStorageListWebActivity.class);
                itemInfo1.put("code", APP_CODE_SEARCH);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
            if (!hasItem(APP_CODE_SEARCH_SCAN, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_assets_search_scan);
                itemInfo1.put("icon", R.mipmap.ic_assets_check_scan);
                itemInfo1.put("class", AssetsCheckScanDetailWebActivity.class);
                itemInfo1.put("code", APP_CODE_SEARCH_SCAN);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        // The plain polling entry opens a different activity from the four numbered types below,
        // and it is enabled by its own flag.
        if (LoginMessage.getRepairPolling()) {
            if (!hasItem(APP_CODE_POLLING, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_repair_polling);
                itemInfo1.put("icon", R.mipmap.ic_assets_polling);
                itemInfo1.put("class", RepairPollingListWebActivity.class);
                itemInfo1.put("code", APP_CODE_POLLING);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        // The four numbered polling types open the same activity. Apart from name and icon, the
        // code is the only field that tells them apart, so each type must keep its own code
        // constant.
        if (LoginMessage.getRepairPolling1()) {
            if (!hasItem(APP_CODE_POLLING_1, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_repair_polling_type1);
                itemInfo1.put("icon", R.mipmap.ic_assets_polling_1);
                itemInfo1.put("class", RepairPollingListForLyWebActivity.class);
                itemInfo1.put("code", APP_CODE_POLLING_1);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getRepairPolling2()) {
            if (!hasItem(APP_CODE_POLLING_2, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_repair_polling_type2);
                itemInfo1.put("icon", R.mipmap.ic_assets_polling_2);
                itemInfo1.put("class", RepairPollingListForLyWebActivity.class);
                itemInfo1.put("code", APP_CODE_POLLING_2);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getRepairPolling3()) {
            if (!hasItem(APP_CODE_POLLING_3, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_repair_polling_type3);
                itemInfo1.put("icon", R.mipmap.ic_assets_polling_3);
                itemInfo1.put("class", RepairPollingListForLyWebActivity.class);
                itemInfo1.put("code", APP_CODE_POLLING_3);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getRepairPolling4()) {
            if (!hasItem(APP_CODE_POLLING_4, assetsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_repair_polling_type4);
                itemInfo1.put("icon", R.mipmap.ic_assets_polling_4);
                itemInfo1.put("class", RepairPollingListForLyWebActivity.class);
                itemInfo1.put("code", APP_CODE_POLLING_4);
                itemInfo1.put("tips", 0);
                assetsAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getAssetPurchaseList()) {
            if (!hasItem(APP_CODE_ASSETS_PURCHASE_LIST, assetsAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_activity_assets_list);
                itemInfo.put("icon", R.mipmap.ic_assets_purchase_list);
                itemInfo.put("class", AssetsPurchaseListWebActivity.class);
                itemInfo.put("code", APP_CODE_ASSETS_PURCHASE_LIST);
                itemInfo.put("tips", 0);
                assetsAppList.add(itemInfo);
            }
        }

        // In every entry here, a full address goes with GeneralWithTitleWebActivity, and a path
        // starting with "/MOPW/" goes with GeneralWebActivity. The three verify entries follow the
        // full-address pattern.
        if (LoginMessage.getAssetStockOutVerify()) {
            if (!hasItem(APP_CODE_ASSETS_STOCK_OUT_VERIFY, assetsAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_activity_assets_stock_out_verify);
                itemInfo.put("icon", R.mipmap.ic_assets_stock_out_verify);
                itemInfo.put("class", GeneralWithTitleWebActivity.class);
                itemInfo.put("code", APP_CODE_ASSETS_STOCK_OUT_VERIFY);
                itemInfo.put("webUrl", "http://portal.example/asset-maintenance/#/pages/stock-out/verify-list?type=app");
                itemInfo.put("tips", 0);
                assetsAppList.add(itemInfo);
            }
        }

        if (LoginMessage.getAssetAllotOutVerify()) {
            if (!hasItem(APP_CODE_ASSETS_ALLOT_OUT_VERIFY, assetsAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_activity_assets_allot_out_verify);
                itemInfo.put("icon", R.mipmap.ic_assets_allot_out_verify);
                itemInfo.put("class", GeneralWithTitleWebActivity.class);
                itemInfo.put("code", APP_CODE_ASSETS_ALLOT_OUT_VERIFY);
                itemInfo.put("webUrl", "http://portal.example/asset-maintenance/#/pages/allot/out-verify-list?type=app");
                itemInfo.put("tips", 0);
                assetsAppList.add(itemInfo);
            }
        }

        if (LoginMessage.getAssetAllotInVerify()) {
            if (!hasItem(APP_CODE_ASSETS_ALLOT_IN_VERIFY, assetsAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_activity_assets_allot_in_verify);
                itemInfo.put("icon", R.mipmap.ic_assets_allot_in_verify);
                itemInfo.put("class", GeneralWithTitleWebActivity.class);
                itemInfo.put("code", APP_CODE_ASSETS_ALLOT_IN_VERIFY);
                itemInfo.put("webUrl", "http://portal.example/asset-maintenance/#/pages/allot/in-verify-list?type=app");
                itemInfo.put("tips", 0);
                assetsAppList.add(itemInfo);
            }
        }

        if (LoginMessage.getLogisticsDept()) {
            if (!hasItem(APP_CODE_DEPT, logisticsAppList)) {
                Map<String, Object> itemInfo = new HashMap<>();
                itemInfo.put("name", R.string.title_activity_logistics_manage_dept);
                itemInfo.put("icon", R.mipmap.ic_logistics_dept);
                itemInfo.put("code", APP_CODE_DEPT);
                itemInfo.put("class", GeneralWebActivity.class);
                itemInfo.put("webUrl", "/MOPW/html/hrp/logistics/dept_plan/list.html?type=app");
                itemInfo.put("tips", 0);
                logisticsAppList.add(itemInfo);
            }
        }

        if (LoginMessage.getLogisticsApply()) {
            if (!hasItem(APP_CODE_LOGISTICS_APPLY, logisticsAppList)) {
                Map<String, Object> itemInfo2 = new HashMap<>();
                itemInfo2.put("name", R.string.title_activity_logistics_manage_apply);
                itemInfo2.put("icon", R.mipmap.ic_logistics_apply);
                itemInfo2.put("code", APP_CODE_LOGISTICS_APPLY);
                itemInfo2.put("class", GeneralWebActivity.class);
                itemInfo2.put("webUrl", "/MOPW/html/hrp/logistics/apply/list.html?type=app");
                itemInfo2.put("tips", 0);
                logisticsAppList.add(itemInfo2);
            }
        }

        if (LoginMessage.getLogisticsStock()) {
            if (!hasItem(APP_CODE_STOCK, logisticsAppList)) {
                Map<String, Object> itemInfo5 = new HashMap<>();
                itemInfo5.put("name", R.string.title_activity_logistics_manage_stock);
                itemInfo5.put("icon", R.mipmap.ic_logistics_stock);
                itemInfo5.put("code", APP_CODE_STOCK);
                itemInfo5.put("class", GeneralWebActivity.class);
                itemInfo5.put("webUrl", "/MOPW/html/hrp/logistics/stock/list.html?type=app");
                itemInfo5.put("tips", 0);
                logisticsAppList.add(itemInfo5);
            }
        }

        if (LoginMessage.getLogisticsStockIn()) {
            if (!hasItem(APP_CODE_STOCK_IN, logisticsAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_logistics_manage_stock_in);
                itemInfo1.put("icon", R.mipmap.ic_logistics_stock_in);
                itemInfo1.put("code", APP_CODE_STOCK_IN);
                itemInfo1.put("class", GeneralWebActivity.class);
                itemInfo1.put("webUrl", "/MOPW/html/hrp/logistics/stock_in/list.html?type=app");
                itemInfo1.put("tips", 0);
                logisticsAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getLogisticsStockOut()) {
            if (!hasItem(APP_CODE_STOCK_OUT, logisticsAppList)) {
                Map<String, Object> itemInfo3 = new HashMap<>();
                itemInfo3.put("name", R.string.title_activity_logistics_manage_stock_out);
                itemInfo3.put("icon", R.mipmap.ic_logistics_stock_out);
                itemInfo3.put("code", APP_CODE_STOCK_OUT);
                itemInfo3.put("class", GeneralWebActivity.class);
                itemInfo3.put("webUrl", "/MOPW/html/hrp/logistics/stock_out/list.html?type=app");
                itemInfo3.put("tips", 0);
                logisticsAppList.add(itemInfo3);
            }
        }

        if (LoginMessage.getLogisticsOrder()) {
            if (!hasItem(APP_CODE_ORDER, logisticsAppList)) {
                Map<String, Object> itemInfo4 = new HashMap<>();
                itemInfo4.put("name", R.string.title_activity_logistics_manage_order);
                itemInfo4.put("icon", R.mipmap.ic_logistics_order);
                itemInfo4.put("code", APP_CODE_ORDER);
                itemInfo4.put("class", GeneralWebActivity.class);
                itemInfo4.put("webUrl", "/MOPW/html/hrp/logistics/order/list.html?type=app");
                itemInfo4.put("tips", 0);
                logisticsAppList.add(itemInfo4);
            }
        }

        // Any one of the record, personal or dept performance flags shows the single score entry.
        // The entry is added once, not once per flag.
        if (LoginMessage.getPerformanceRecord() || LoginMessage.getPerformancePersonal() || LoginMessage.getPerformanceDept()) {
            if (!hasItem(APP_CODE_SCORE, performanceAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_activity_performance_score);
                itemInfo1.put("icon", R.mipmap.ic_performance_score);
                itemInfo1.put("class", PerformanceManageActivity.class);
                itemInfo1.put("code", APP_CODE_SCORE);
                itemInfo1.put("tips", 0);
                performanceAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getPerformanceOnceMoney()) {
            if (!hasItem(APP_CODE_ONCE, performanceAppList)) {
                Map<String, Object> itemInfo2 = new HashMap<>();
                itemInfo2.put("name", R.string.title_activity_performance_once);
                itemInfo2.put("icon", R.mipmap.ic_performance_once);
                itemInfo2.put("class", PerformanceOnceMoneyActivity.class);
                itemInfo2.put("code", APP_CODE_ONCE);
                itemInfo2.put("tips", 0);
                performanceAppList.add(itemInfo2);
            }
        }

        // Either the dept or the personal secondary flag is enough, and the entry is added once.
        if (LoginMessage.getPerformanceSecondaryDept() || LoginMessage.getPerformanceSecondaryPersonal()) {
            if (!hasItem(APP_CODE_SECONDARY, performanceAppList)) {
                Map<String, Object> itemInfo3 = new HashMap<>();
                itemInfo3.put("name", R.string.title_activity_performance_secondary);
                itemInfo3.put("icon", R.mipmap.ic_performance_secondary);
                itemInfo3.put("class", PerformanceSecondaryActivity.class);
                itemInfo3.put("code", APP_CODE_SECONDARY);
                itemInfo3.put("tips", 0);
                performanceAppList.add(itemInfo3);
            }
        }

        if (LoginMessage.getPersonnelSalaryInfo()) {
            if (!hasItem(APP_CODE_SALARY, personnelAppList)) {
                Map<String, Object> itemInfo2 = new HashMap<>();
                itemInfo2.put("name", R.string.salary_check);
                itemInfo2.put("icon", R.mipmap.ic_personnel_salary);
                itemInfo2.put("class", SalaryWebActivity.class);
                itemInfo2.put("code", APP_CODE_SALARY);
                itemInfo2.put("tips", 0);
                personnelAppList.add(itemInfo2);
            }
        }

        if (LoginMessage.getPersonnelPersonInfo()) {
            if (!hasItem(APP_CODE_PERSON_INFO, personnelAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.person_check);
                itemInfo1.put("icon", R.mipmap.ic_personnel_personinfo);
                itemInfo1.put("class", PersonInfoWebActivity.class);
                itemInfo1.put("code", APP_CODE_PERSON_INFO);
                itemInfo1.put("tips", 0);
                personnelAppList.add(itemInfo1);
            }

            // This is nested in the person-info branch. The appoint, leave and out application
            // entries need both that permission and org number "yxxyy".
            if ("yxxyy".equals(LoginMessage.getOrgNo())) {
                if (!hasItem(APP_CODE_APPOINT_APPLY, personnelAppList)) {
                    Map<String, Object> itemInfo4 = new HashMap<>();
                    itemInfo4.put("name", R.string.appoint_apply);
                    itemInfo4.put("icon", R.mipmap.ic_personnel_appoint_apply);
                    itemInfo4.put("class", GeneralWebActivity.class);
                    itemInfo4.put("webUrl", "/MOPW/html/hrp/personnel/appointApply/loadinfo.html?type=app");
                    itemInfo4.put("code", APP_CODE_APPOINT_APPLY);
                    itemInfo4.put("tips", 0);
                    personnelAppList.add(itemInfo4);
                }

                if (!hasItem(APP_CODE_ASK_LEAVE_APPLY, personnelAppList)) {
                    Map<String, Object> itemInfo5 = new HashMap<>();
                    itemInfo5.put("name", R.string.ask_leave_apply);
                    itemInfo5.put("icon", R.mipmap.ic_oa_start_process);
                    itemInfo5.put("class", GeneralWebActivity.class);
                    itemInfo5.put("webUrl", "/MOPW/html/hrp/personnel/askLeave/loadinfo.html?type=app");
                    itemInfo5.put("code", APP_CODE_ASK_LEAVE_APPLY);
                    itemInfo5.put("tips", 0);
                    personnelAppList.add(itemInfo5);
                }

                if (!hasItem(APP_CODE_ASK_OUT_APPLY, personnelAppList)) {
                    Map<String, Object> itemInfo6 = new HashMap<>();
                    itemInfo6.put("name", R.string.ask_out_apply);
                    itemInfo6.put("icon", R.mipmap.ic_oa_start_process);
                    itemInfo6.put("class", GeneralWebActivity.class);
                    itemInfo6.put("webUrl", "/MOPW/html/hrp/personnel/askOut/loadinfo.html?type=app");
                    itemInfo6.put("code", APP_CODE_ASK_OUT_APPLY);
                    itemInfo6.put("tips", 0);
                    personnelAppList.add(itemInfo6);
                }
            }
        }

        if (LoginMessage.getDeptDirectCost()) {
            if (!hasItem(APP_CODE_DEPT_DIRECT_COST, costAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_cost_dept_direct);
                itemInfo1.put("icon", R.mipmap.ic_dept_direct_cost);
                itemInfo1.put("class", DeptDirectCostWebActivity.class);
                itemInfo1.put("code", APP_CODE_DEPT_DIRECT_COST);
                itemInfo1.put("tips", 0);
                costAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getOaMailReceive()) {
            if (!hasItem(APP_CODE_OA_MAIL_RECEIVE, oaMailAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_mail_receive);
                itemInfo1.put("icon", R.mipmap.ic_oa_mail_receive);
                itemInfo1.put("class", OaMailReceiveWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_MAIL_RECEIVE);
                itemInfo1.put("tips", 0);
                oaMailAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getOaMailSend()) {
            if (!hasItem(APP_CODE_OA_MAIL_SEND, oaMailAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_mail_send);
                itemInfo1.put("icon", R.mipmap.ic_oa_mail_send);
                itemInfo1.put("class", OaMailSendWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_MAIL_SEND);
                itemInfo1.put("tips", 0);
                oaMailAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getOaMailDraft()) {
            if (!hasItem(APP_CODE_OA_MAIL_DRAFT, oaMailAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_mail_draft);
                itemInfo1.put("icon", R.mipmap.ic_oa_mail_draft);
                itemInfo1.put("class", OaMailDraftWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_MAIL_DRAFT);
                itemInfo1.put("tips", 0);
                oaMailAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getOaMailRecycle()) {
            if (!hasItem(APP_CODE_OA_MAIL_RECYCLE, oaMailAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_mail_recycle);
                itemInfo1.put("icon", R.mipmap.ic_oa_mail_recycle);
                itemInfo1.put("class", OaMailRecycleWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_MAIL_RECYCLE);
                itemInfo1.put("tips", 0);
                oaMailAppList.add(itemInfo1);
            }
        }

        // Scheduling and attendance are gated by OA flags but placed in personnelAppList, so their
        // hasItem checks look in that list and not in oaAppList.
        if (LoginMessage.getOaSchedulingInfo()) {
            if (!hasItem(APP_CODE_OA_SCHEDULING_INFO, personnelAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_scheduling_info);
                itemInfo1.put("icon", R.mipmap.ic_oa_scheduling_info);
                itemInfo1.put("class", OaSchedulingInfoWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_SCHEDULING_INFO);
                itemInfo1.put("tips", 0);
                personnelAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getOaAttendanceInfo()) {
            if (!hasItem(APP_CODE_OA_ATTENDANCE_INFO, personnelAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_attendance_info);
                itemInfo1.put("icon", R.mipmap.ic_oa_attendance_info);
                itemInfo1.put("class", OaAttendanceInfoWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_ATTENDANCE_INFO);
                itemInfo1.put("tips", 0);
                personnelAppList.add(itemInfo1);
            }
        }

        // The meeting approve, sign and order entries each have their own flag, and all three go
        // into oaAppList as web pages.
        if (LoginMessage.getOaMettingApprove()) {
            if (!hasItem(APP_CODE_OA_METTING_APPROVE, oaAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_metting_approve);
                itemInfo1.put("icon", R.mipmap.ic_oa_metting_approve);
                itemInfo1.put("class", GeneralWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_METTING_APPROVE);
                itemInfo1.put("webUrl", "/MOPW/html/hrp/flowlist/loadinfo.html?type=app");
                itemInfo1.put("tips", 0);
                oaAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getOaMettingSign()) {
            if (!hasItem(APP_CODE_OA_METTING_SIGN, oaAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_metting_sign);
                itemInfo1.put("icon", R.mipmap.ic_oa_metting_sign);
                itemInfo1.put("class", GeneralWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_METTING_SIGN);
                itemInfo1.put("webUrl", "/MOPW/html/hrp/qiandao/loadinfo.html?type=app");
                itemInfo1.put("tips", 0);

                oaAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getOaMettingOrder()) {
            if (!hasItem(APP_CODE_OA_METTING_ORDER, oaAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_metting_order);
                itemInfo1.put("icon", R.mipmap.ic_oa_metting_order);
                itemInfo1.put("class", GeneralWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_METTING_ORDER);
                itemInfo1.put("webUrl", "/MOPW/html/hrp/huiyi/loadinfo.html?type=app");
                itemInfo1.put("tips", 0);

                oaAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getOaStampApply()) {
            if (!hasItem(APP_CODE_OA_STAMP_APPLY, oaAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_stamp_apply);
                itemInfo1.put("icon", R.mipmap.ic_oa_stamp_apply);
                itemInfo1.put("class", GeneralWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_STAMP_APPLY);
                itemInfo1.put("webUrl", "/MOPW/html/hrp/stamp/apply/loadinfo.html?type=app");
                itemInfo1.put("tips", 0);
                oaAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getOaStartProcess()) {
            if (!hasItem(APP_CODE_OA_START_PROCESS, oaAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_start_process);
                itemInfo1.put("icon", R.mipmap.ic_oa_start_process);
                itemInfo1.put("class", GeneralWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_START_PROCESS);
                itemInfo1.put("webUrl", "/MOPW/html/hrp/taskstart/loadinfo.html?type=app");
                itemInfo1.put("tips", 0);
                oaAppList.add(itemInfo1);
            }
        }

        if (LoginMessage.getOaPersonalTask()) {
            if (!hasItem(APP_CODE_OA_PERSONAL_PROCESS, oaAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_personal_process);
                itemInfo1.put("icon", R.mipmap.ic_oa_personal_process);
                itemInfo1.put("class", GeneralWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_PERSONAL_PROCESS);
                itemInfo1.put("webUrl", "/MOPW/html/hrp/task/loadinfo.html?type=app");
                itemInfo1.put("tips", 0);
                oaAppList.add(itemInfo1);
            }
        }

        // This is the second block gated by getOaProcessHandle. Its first use adds the stamp
        // approve entry near the top of the method.
        if (LoginMessage.getOaProcessHandle()) {
            if (!hasItem(APP_CODE_OA_ASK_PROCESS, oaAppList)) {
                Map<String, Object> itemInfo1 = new HashMap<>();
                itemInfo1.put("name", R.string.title_oa_ask_process);
                itemInfo1.put("icon", R.mipmap.ic_oa_ask_process);
                itemInfo1.put("class", GeneralWebActivity.class);
                itemInfo1.put("code", APP_CODE_OA_ASK_PROCESS);
                itemInfo1.put("webUrl", "/MOPW/html/hrp/taskapproval/loadinfo.html?type=app");
                itemInfo1.put("tips", 0);
                oaAppList.add(itemInfo1);
            }
        }
    }

}
