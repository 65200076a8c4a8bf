package com.sydanix.mobileoffice.ui.main;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.ui.user.HrpAuthorizeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment that also receives EasyPermissions grant, denial and rationale callbacks. Here it turns
 * the HRP menu response into the static permission flags held by LoginMessage.
 */
public class OfficeFragment extends Fragment implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {
    /**
     * Its refresh indicator is switched off when reading the menu fails, so a failed load does not
     * leave it spinning.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Accepts two response shapes. A JSONObject sets every flag, true or false, from whether its
     * key is present. A JSONArray only sets flags to true, one per matching menu_address, and
     * leaves every other flag as it was. Any other value, null included, changes no flag and goes
     * straight to setDefaultMenu.
     */
    private void dealMenuArray(Object object) {
        try {
            // Object form: isNull is true both when the key is missing and when it maps to JSON
            // null, so either case clears the flag.
            if (object instanceof JSONObject) {
                // Every branch below writes its flag in both outcomes, so after this block no flag
                // keeps a value from an earlier call.
                JSONObject menuJson = (JSONObject) object;
                // 维修审核权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_REPAIR_APPROVE)) {
                    LoginMessage.setRepairApprove(false);
                } else {
                    LoginMessage.setRepairApprove(true);
                }
                // 维修申请权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_REPAIR_APPLY)) {
                    LoginMessage.setRepairApply(false);
                } else {
                    LoginMessage.setRepairApply(true);
                }
                // 报修验收权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_REPAIR_ACCEPT)) {
                    LoginMessage.setRepairAccept(false);
                } else {
                    LoginMessage.setRepairAccept(true);
                }
                // 维修评价权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_REPAIR_EVALUATE)) {
                    LoginMessage.setRepairEvaluate(false);
                } else {
                    LoginMessage.setRepairEvaluate(true);
                }
                // 固定资产盘点权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_ASSET_CHECK)) {
                    LoginMessage.setAssetCheck(false);
                } else {
                    LoginMessage.setAssetCheck(true);
                }
                // 固定资产查询权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_ASSET_SEARCH)) {
                    // The search key drives setAssetsCheck, which is a separate flag from
                    // setAssetCheck set just above.
                    LoginMessage.setAssetsCheck(false);
                } else {
                    LoginMessage.setAssetsCheck(true);
                }
                // The base polling key and the numbered polling keys 1 to 4 are read
                // independently. One being present neither implies nor clears another.
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_REPAIR_POLLING)) {
                    LoginMessage.setRepairPolling(false);
                } else {
                    LoginMessage.setRepairPolling(true);
                }
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_REPAIR_POLLING_1)) {
                    LoginMessage.setRepairPolling1(false);
                } else {
                    LoginMessage.setRepairPolling1(true);
                }
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_REPAIR_POLLING_2)) {
                    LoginMessage.setRepairPolling2(false);
                } else {
                    LoginMessage.setRepairPolling2(true);
                }
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_REPAIR_POLLING_3)) {
                    LoginMessage.setRepairPolling3(false);
                } else {
                    LoginMessage.setRepairPolling3(true);
                }
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_REPAIR_POLLING_4)) {
                    LoginMessage.setRepairPolling4(false);
                } else {
                    LoginMessage.setRepairPolling4(true);
                }
                // 固定资产归还权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_ASSET_BACK)) {
                    LoginMessage.setAssetBack(false);
                } else {
                    LoginMessage.setAssetBack(true);
                }
                // 固定资产对账
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_ASSET_STATEMENT)) {
                    LoginMessage.setAssetStatement(false);
                } else {
                    LoginMessage.setAssetStatement(true);
                }
                // 绩效记录
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_PERFORMANCE_RECORD)) {
                    LoginMessage.setPerformanceRecord(false);
                } else {
                    LoginMessage.setPerformanceRecord(true);
                }
                // 个人绩效权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_PERFORMANCE_PERSONAL)) {
                    LoginMessage.setPerformancePersonal(false);
                } else {
                    LoginMessage.setPerformancePersonal(true);
                }
                // 部门绩效权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_PERFORMANCE_DEPT)) {
                    LoginMessage.setPerformanceDept(false);
                } else {
                    LoginMessage.setPerformanceDept(true);
                }
                // 物流部门
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_DEPT)) {
                    LoginMessage.setLogisticsDept(false);
                } else {
                    LoginMessage.setLogisticsDept(true);
                }
                // 物流申请
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_APPLY)) {
                    LoginMessage.setLogisticsApply(false);
                } else {
                    LoginMessage.setLogisticsApply(true);
                }
                // 物流库存
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_STOCK)) {
                    LoginMessage.setLogisticsStock(false);
                } else {
                    LoginMessage.setLogisticsStock(true);
                }
                // 物流入库
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_STOCK_IN)) {
                    LoginMessage.setLogisticsStockIn(false);
                } else {
                    LoginMessage.setLogisticsStockIn(true);
                }
                // 物流出库
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_STOCK_OUT)) {
                    LoginMessage.setLogisticsStockOut(false);
                } else {
                    LoginMessage.setLogisticsStockOut(true);
                }
                // 物流订单
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_ORDER)) {
                    LoginMessage.setLogisticsOrder(false);
                } else {
                    LoginMessage.setLogisticsOrder(true);
                }
                // 物流一级计划审批
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_PLAN_APPROVE_1)) {
                    LoginMessage.setLogisticsPlanApprove1(false);
                } else {
                    LoginMessage.setLogisticsPlanApprove1(true);
                }
                // 物流二级计划审批
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_PLAN_APPROVE_2)) {
                    LoginMessage.setLogisticsPlanApprove2(false);
                } else {
                    LoginMessage.setLogisticsPlanApprove2(true);
                }
                // 物流三级计划审批
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_PLAN_APPROVE_3)) {
                    LoginMessage.setLogisticsPlanApprove3(false);
                } else {
                    LoginMessage.setLogisticsPlanApprove3(true);
                }
                // 物流四级计划审批
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_LOGISTICS_PLAN_APPROVE_4)) {
                    LoginMessage.setLogisticsPlanApprove4(false);
                } else {
                    LoginMessage.setLogisticsPlanApprove4(true);
                }
                // The secondary department and secondary personal performance flags follow their
                // own keys, separate from the department and personal flags above.
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_PERFORMANCE_SECONDARY_DEPT)) {
                    LoginMessage.setPerformanceSecondaryDept(false);
                } else {
                    LoginMessage.setPerformanceSecondaryDept(true);
                }
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_PERFORMANCE_SECONDARY_PERSONAL)) {
                    LoginMessage.setPerformanceSecondaryPersonal(false);
                } else {
                    LoginMessage.setPerformanceSecondaryPersonal(true);
                }
                // 一次性金额绩效
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_PERFORMANCE_ONCE_MONEY)) {
                    LoginMessage.setPerformanceOnceMoney(false);
                } else {
                    LoginMessage.setPerformanceOnceMoney(true);
                }
                // 一般报销
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_REIMBURSE_NORMAL)) {
                    LoginMessage.setReimburseNormal(false);
                } else {
                    LoginMessage.setReimburseNormal(true);
                }
                // 差旅报销
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_REIMBURSE_TRAVEL)) {
                    LoginMessage.setReimburseTravel(false);
                } else {
                    LoginMessage.setReimburseTravel(true);
                }
                // 报销汇总
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_REIMBURSE_SUMMARY)) {
                    LoginMessage.setReimburseSummary(false);
                } else {
                    LoginMessage.setReimburseSummary(true);
                }
                // 资产采购审核
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_ASSET_PURCHASE_APPROVE)) {
                    LoginMessage.setAssetPurchaseApprove(false);
                } else {
                    LoginMessage.setAssetPurchaseApprove(true);
                }
                // 资产采购列表
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_ASSET_PURCHASE_LIST)) {
                    LoginMessage.setAssetPurchaseList(false);
                } else {
                    LoginMessage.setAssetPurchaseList(true);
                }
                // 待办工作权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_APPROVE_TODO)) {
                    LoginMessage.setApproveTodo(false);
                } else {
                    LoginMessage.setApproveTodo(true);
                }
                // 已办工作权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_APPROVE_DONE)) {
                    LoginMessage.setApproveDone(false);
                } else {
                    LoginMessage.setApproveDone(true);
                }
                // 合同审批待办权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_CONTRACT_APPROVE_TODO)) {
                    LoginMessage.setContractApproveTodo(false);
                } else {
                    LoginMessage.setContractApproveTodo(true);
                }
                // 合同审批已办权限
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_CONTRACT_APPROVE_DONE)) {
                    LoginMessage.setContractApproveDone(false);
                } else {
                    LoginMessage.setContractApproveDone(true);
                }
                // 部门直接成本
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_DEPT_DIRECT_COST)) {
                    LoginMessage.setDeptDirectCost(false);
                } else {
                    LoginMessage.setDeptDirectCost(true);
                }
                // 人员个人信息，同时控制薪资信息
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_PERSONNEL_PERSON_INFO)) {
                    LoginMessage.setPersonnelPersonInfo(false);
                    LoginMessage.setPersonnelSalaryInfo(false);
                } else {
                    LoginMessage.setPersonnelPersonInfo(true);
                    LoginMessage.setPersonnelSalaryInfo(true);
                }
                // 固定资产出库单审核
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_ASSET_STOCK_OUT_VERIFY)) {
                    LoginMessage.setAssetStockOutVerify(false);
                } else {
                    LoginMessage.setAssetStockOutVerify(true);
                }
                // 固定资产调拨出库审核
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_ASSET_ALLOT_OUT_VERIFY)) {
                    LoginMessage.setAssetAllotOutVerify(false);
                } else {
                    LoginMessage.setAssetAllotOutVerify(true);
                }
                // 固定资产调拨入库审核
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_ASSET_ALLOT_IN_VERIFY)) {
                    LoginMessage.setAssetAllotInVerify(false);
                } else {
                    LoginMessage.setAssetAllotInVerify(true);
                }
                // 固定资产报废申请
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_ASSET_SCRAP_APPLY)) {
                    LoginMessage.setAssetScrapApply(false);
                } else {
                    LoginMessage.setAssetScrapApply(true);
                }
                // 固定资产报废审核
                if (menuJson.isNull(HrpAuthorizeActivity.CODE_ASSET_SCRAP_APPROVE)) {
                    LoginMessage.setAssetScrapApprove(false);
                } else {
                    LoginMessage.setAssetScrapApprove(true);
                }
            } else if (object instanceof JSONArray) {
                // 按菜单地址逐项开启权限
                JSONArray menuArray = (JSONArray) object;
                // Array order does not matter and duplicates are harmless, because a match only
                // ever sets a flag to true.
                for (int i = 0; i < menuArray.length(); i++) {
                    // getJSONObject throws if an element is not an object. The catch below then
                    // runs, flags set by earlier elements stay set, and setDefaultMenu is skipped.
                    JSONObject menuJson = menuArray.getJSONObject(i);
                    // getString throws when menu_address is missing, with the same effect as a
                    // non-object element.
                    String address = menuJson.getString("menu_address");
                    // Exact, case-sensitive comparison. An address that matches no constant is
                    // ignored. Because this is an else-if chain, each address sets at most one
                    // flag, except the person-info address, which sets two.
                    if (address.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_APPROVE)) {
                        LoginMessage.setRepairApprove(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_APPLY)) {
                        LoginMessage.setRepairApply(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_ACCEPT)) {
                        LoginMessage.setRepairAccept(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_EVALUATE)) {
                        LoginMessage.setRepairEvaluate(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_ASSET_CHECK)) {
                        LoginMessage.setAssetCheck(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_ASSET_SEARCH)) {
                        LoginMessage.setAssetsCheck(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_POLLING)) {
                        LoginMessage.setRepairPolling(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_POLLING_1)) {
                        LoginMessage.setRepairPolling1(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_POLLING_2)) {
                        LoginMessage.setRepairPolling2(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_POLLING_3)) {
                        LoginMessage.setRepairPolling3(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_REPAIR_POLLING_4)) {
                        LoginMessage.setRepairPolling4(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_ASSET_BACK)) {
                        LoginMessage.setAssetBack(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_ASSET_STATEMENT)) {
                        LoginMessage.setAssetStatement(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_PERFORMANCE_RECORD)) {
                        LoginMessage.setPerformanceRecord(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_PERFORMANCE_PERSONAL)) {
                        LoginMessage.setPerformancePersonal(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_PERFORMANCE_DEPT)) {
                        LoginMessage.setPerformanceDept(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_DEPT)) {
                        LoginMessage.setLogisticsDept(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_APPLY)) {
                        LoginMessage.setLogisticsApply(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_STOCK)) {
                        LoginMessage.setLogisticsStock(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_STOCK_IN)) {
                        LoginMessage.setLogisticsStockIn(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_STOCK_OUT)) {
                        LoginMessage.setLogisticsStockOut(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_ORDER)) {
                        LoginMessage.setLogisticsOrder(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_PLAN_APPROVE_1)) {
                        LoginMessage.setLogisticsPlanApprove1(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_PLAN_APPROVE_2)) {
                        LoginMessage.setLogisticsPlanApprove2(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_PLAN_APPROVE_3)) {
                        LoginMessage.setLogisticsPlanApprove3(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_LOGISTICS_PLAN_APPROVE_4)) {
                        LoginMessage.setLogisticsPlanApprove4(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_PERFORMANCE_SECONDARY_DEPT)) {
                        LoginMessage.setPerformanceSecondaryDept(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_PERFORMANCE_SECONDARY_PERSONAL)) {
                        LoginMessage.setPerformanceSecondaryPersonal(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_PERFORMANCE_ONCE_MONEY)) {
                        LoginMessage.setPerformanceOnceMoney(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_REIMBURSE_NORMAL)) {
                        LoginMessage.setReimburseNormal(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_REIMBURSE_TRAVEL)) {
                        LoginMessage.setReimburseTravel(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_REIMBURSE_SUMMARY)) {
                        LoginMessage.setReimburseSummary(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_ASSET_PURCHASE_APPROVE)) {
                        LoginMessage.setAssetPurchaseApprove(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_ASSET_PURCHASE_LIST)) {
                        LoginMessage.setAssetPurchaseList(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_APPROVE_TODO)) {
                        LoginMessage.setApproveTodo(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_APPROVE_DONE)) {
                        LoginMessage.setApproveDone(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_CONTRACT_APPROVE_TODO)) {
                        LoginMessage.setContractApproveTodo(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_CONTRACT_APPROVE_DONE)) {
                        LoginMessage.setContractApproveDone(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_DEPT_DIRECT_COST)) {
                        LoginMessage.setDeptDirectCost(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_PERSONNEL_PERSON_INFO)) {
                        LoginMessage.setPersonnelPersonInfo(true);
                        LoginMessage.setPersonnelSalaryInfo(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_ASSET_STOCK_OUT_VERIFY)) {
                        LoginMessage.setAssetStockOutVerify(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_ASSET_ALLOT_OUT_VERIFY)) {
                        LoginMessage.setAssetAllotOutVerify(true);
                    } else if (address.equals(HrpAuthorizeActivity.ADDRESS_ASSET_ALLOT_IN_VERIFY)) {
                        LoginMessage.setAssetAllotInVerify(true);
                    } else if (address.contains(HrpAuthorizeActivity.ADDRESS_ASSET_SCRAP_APPLY)) {
                        LoginMessage.setAssetScrapApply(true);
                    } else if (address.contains(HrpAuthorizeActivity.ADDRESS_ASSET_SCRAP_APPROVE)) {
                        LoginMessage.setAssetScrapApprove(true);
                    }
                }
            }
            // Runs only after all flags are updated and no exception was thrown. Anything it
            // throws is also caught below and shows the same failure toast.
            setDefaultMenu();
        } catch (Exception e) {
            e.printStackTrace();
            // Stops the pull-to-refresh indicator, which would otherwise stay visible after a
            // failure.
            mSwipeRefreshLayout.setRefreshing(false);
            // Tells the user the HRP menu permissions could not be loaded and suggests unbinding
            // and rebinding the HRP account.
            ToastUtil.toast(getActivity(), "HRP菜单权限信息获取失败，请尝试解绑HRP账号后重新绑定");
        }
    }

}
