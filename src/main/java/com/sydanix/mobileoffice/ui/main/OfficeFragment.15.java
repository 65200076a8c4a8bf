package com.sydanix.mobileoffice.ui.main;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Each listener below reads one pending count from a server reply, finds the entry in
 * approveAppList or assetsAppList whose "code" equals its APP_CODE constant, stores the count
 * under "tips", and passes it to notifyTask.startNotify and updateAllTips under a numeric id fixed
 * for that listener.
 */
public class OfficeFragment extends Fragment implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    /**
     * These values must equal the "code" values in the app lists; if a code has no matching entry,
     * its listener changes no badge. They are public and not final, so reassigning one changes
     * which entry later responses update.
     */
    public static String APP_CODE_APPROVE = "repair_approve";
    public static String APP_CODE_ACCEPT = "repair_accept";
    public static String APP_CODE_PROCESS = "documents_process";
    public static String APP_CODE_REPAIR_PROCESS = "repair_process";
    public static String APP_CODE_CONTRACT = "documents_contract";
    public static String APP_CODE_ASSETS = "documents_assets";
    public static String APP_CODE_LOGISTICS = "documents_logistics";
    public static String APP_CODE_ASSETS_COLLECT = "documents_assets_collect";
    public static String APP_CODE_APPOINT_APPROVE = "appoint_approve";
    public static String APP_CODE_ASSETS_ALLOT_OUT_VERIFY = "assets_allot_out_verify";
    public static String APP_CODE_ASSETS_ALLOT_IN_VERIFY = "assets_allot_in_verify";
    public static String APP_CODE_ASSETS_STOCK_OUT_VERIFY = "assets_stock_out_verify";
    public static String APP_CODE_ASSETS_SCRAP_APPROVE = "assets_scrap_approve";

    /**
     * Each entry is a map holding at least "code" and "tips". Counts for approvals go to
     * approveAppList and counts for repairs and assets go to assetsAppList, and each list is
     * redrawn through its own adapter.
     */
    private ArrayList<Map<String, Object>> approveAppList, assetsAppList;
    private UsualHrpAppAdapter approveAppAdapter, assetsAppAdapter;

    /**
     * These are written only while LoginMessage.getHrpApproveCollect() is true, and
     * updateCollectTips reads them. They start at 0 and keep the last value received, so a failed
     * request leaves the earlier count in place.
     */
    private int reimburseApproveTips = 0;
    private int assetsApproveTips = 0;
    private int assetsCollectApproveTips = 0;
    private int logisticsApproveTips = 0;
    private int contractApproveTips = 0;
    private TextView tvDocTop;
    private TextView tvEvaTop;
    private GdzcNotificationTask notifyTask;

    /**
     * 物流采购
     */
    private class getLogisticsPurchaseApproveListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Nothing changes unless "success" is true. getInt throws when "total" is missing
                // or not a number, and the catch then leaves the badge as it was. Each listener
                // reads a count field with a different name.
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    int amount = data.getInt("total");
                    // On an empty list both the badge and the collected total are skipped, so
                    // updateCollectTips is not called for this reply.
                    if (!approveAppList.isEmpty()) {
                        for (int i = 0; i < approveAppList.size(); i++) {
                            // String.valueOf turns a missing "code" into "null", which matches no
                            // constant, so entries without a code are skipped instead of throwing.
                            // Because of the break, only the first matching entry is updated.
                            if (APP_CODE_LOGISTICS.equals(String.valueOf(approveAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10009, null);
                                approveAppList.get(i).put("tips", amount);
                                updateAllTips(10009, amount);
                                break;
                            }
                        }
                        // This runs even when no entry matched, and the list is then redrawn with
                        // unchanged data.
                        approveAppAdapter.notifyDataSetChanged();
                        if (LoginMessage.getHrpApproveCollect()) {
                            logisticsApproveTips = amount;
                            updateCollectTips();
                        }
                    }
                }
            } catch (Exception e) {
                // Every JSON or view exception ends here and is only printed, so all earlier
                // counts stay as they were.
                e.printStackTrace();
            }
        }
    }

    /**
     * 资产采购
     */
    private class getAssetsPurchaseCollectApproveTodoListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    // This count comes from "count", not "total".
                    int amount = data.getInt("count");

                    if (!approveAppList.isEmpty()) {
                        for (int i = 0; i < approveAppList.size(); i++) {
                            if (APP_CODE_ASSETS_COLLECT.equals(String.valueOf(approveAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10013, null);
                                approveAppList.get(i).put("tips", amount);
                                updateAllTips(10013, amount);
                                break;
                            }
                        }
                        approveAppAdapter.notifyDataSetChanged();
                        if (LoginMessage.getHrpApproveCollect()) {
                            assetsCollectApproveTips = amount;
                            updateCollectTips();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 资产采购
     */
    private class getAssetsPurchaseApproveTodoListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    // optInt gives 0 when "rsCount" is missing or not numeric. A reply without the
                    // field therefore clears the badge, whereas the getInt listeners keep the old
                    // value.
                    int amount = data.optInt("rsCount");
                    if (!approveAppList.isEmpty()) {
                        for (int i = 0; i < approveAppList.size(); i++) {
                            if (APP_CODE_ASSETS.equals(String.valueOf(approveAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10008, null);
                                approveAppList.get(i).put("tips", amount);
                                updateAllTips(10008, amount);
                                break;
                            }
                        }
                        approveAppAdapter.notifyDataSetChanged();
                        if (LoginMessage.getHrpApproveCollect()) {
                            assetsApproveTips = amount;
                            updateCollectTips();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }
    }

    /**
     * 资产报废待审批
     */
    private class getAssetsScrapApproveTodoListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    int amount = data.getInt("totalSize");
                    // Scrap approvals only set their badge and are never added to the collected
                    // total.
                    if (!approveAppList.isEmpty()) {
                        for (int i = 0; i < approveAppList.size(); i++) {
                            if (APP_CODE_ASSETS_SCRAP_APPROVE.equals(String.valueOf(approveAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10037, null);
                                approveAppList.get(i).put("tips", amount);
                                updateAllTips(10037, amount);
                                break;
                            }
                        }
                        approveAppAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
        }
    }

    /**
     * 报销
     */
    private class getReimburseApproveAmountResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    int amount = data.getInt("taskNumber");
                    if (!approveAppList.isEmpty()) {
                        for (int i = 0; i < approveAppList.size(); i++) {
                            if (APP_CODE_PROCESS.equals(String.valueOf(approveAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10007, null);
                                approveAppList.get(i).put("tips", amount);
                                updateAllTips(10007, amount);
                                break;
                            }
                        }
                        approveAppAdapter.notifyDataSetChanged();
                        if (LoginMessage.getHrpApproveCollect()) {
                            reimburseApproveTips = amount;
                            updateCollectTips();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 合同签批
     */
    private class getContractApproveAmountResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    // This count comes from "taskNum".
                    int amount = data.getInt("taskNum");
                    if (!approveAppList.isEmpty()) {
                        for (int i = 0; i < approveAppList.size(); i++) {
                            if (APP_CODE_CONTRACT.equals(String.valueOf(approveAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10011, null);
                                approveAppList.get(i).put("tips", amount);
                                updateAllTips(10011, amount);
                                break;
                            }
                        }
                        approveAppAdapter.notifyDataSetChanged();
                        if (LoginMessage.getHrpApproveCollect()) {
                            contractApproveTips = amount;
                            updateCollectTips();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 收集报销类流程并请求待办个数
     */
    private class allDocumentsResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray array = data.getJSONArray("root");
                    // The processIds of matching processes are joined with commas, for example "a"
                    // then "b,c" gives "a,b,c". No separator is added before the first one.
                    String processIds = "";
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        String pids = json.getString("processIds");
                        String pname = json.getString("processName");
                        // The match is by substring of the process name, so any name containing
                        // one of these four words is included.
                        if (pname.contains("通用报销") || pname.contains("普通报销") || pname.contains("差旅") || pname.contains("接待报销")) {
                            if ("".equals(processIds))
                                processIds = pids;
                            else
                                processIds = processIds + "," + pids;
                        }
                    }

                    // When no process name matched, no count request is sent and the reimbursement
                    // badge keeps its last value.
                    if (!StringUtils.isNull(processIds)) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("userGuid", LoginMessage.getUserGuid());
                        params.put("processIds", processIds);
                        // Only totalSize is read from the reply, so a single row on page 1 is
                        // enough to get the count.
                        params.put("page", 1);
                        params.put("pageSize", 1);
                        // Empty strings leave the time, document, task, creator and keyword
                        // filters unset, so all pending documents of these processes are counted.
                        params.put("startTime", "");
                        params.put("endTime", "");
                        params.put("documentId", "");
                        params.put("taskName", "");
                        params.put("creator", "");
                        params.put("keyWord", "");
                        params.put("orgNo", LoginMessage.getOrgNo());
                        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_APPROVE_TODO_DOCUMENTSLIST, params, new todoDocumentsListResponseListener());
                        Netroid.addRequest(request);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 报销待办信息
     */
    private class todoDocumentsListResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    // getString returns a number as its text and an array as its JSON text. For
                    // example, totalSize 7 gives "7", and an array of two items gives text
                    // starting with "[", which is counted as 2.
                    String totalSize = data.getString("totalSize");
                    int size = 0;
                    // totalSize may come back either as a number or as an array
                    if (totalSize.contains("[")) {
                        JSONArray json = data.getJSONArray("totalSize");
                        size = json.length();
                    } else {
                        // Integer.valueOf accepts only whole-number text. A value such as "3.0"
                        // throws NumberFormatException, which is caught, and the badge is not
                        // changed.
                        size = Integer.valueOf(totalSize);
                    }
                    // This listener never updates reimburseApproveTips or calls updateCollectTips,
                    // so the collected total keeps the value last stored by
                    // getReimburseApproveAmountResponseListener.
                    if (!approveAppList.isEmpty()) {
                        for (int i = 0; i < approveAppList.size(); i++) {
                            if (APP_CODE_PROCESS.equals(String.valueOf(approveAppList.get(i).get("code")))) {
                                notifyTask.startNotify(size, 10007, null);
                                approveAppList.get(i).put("tips", size);
                                updateAllTips(10007, size);
                                break;
                            }
                        }
                        approveAppAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class getRepairProcessListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    // A missing "rsCount" gives 0 here as well, which clears the repair-process
                    // badge.
                    int amount = data.optInt("rsCount");
                    if (!assetsAppList.isEmpty()) {
                        for (int i = 0; i < assetsAppList.size(); i++) {
                            if (APP_CODE_REPAIR_PROCESS.equals(String.valueOf(assetsAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10006, null);
                                assetsAppList.get(i).put("tips", amount);
                                updateAllTips(10006, amount);
                                break;
                            }
                        }
                        assetsAppAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 待我审批报修
     */
    private class getRepairApproveListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    // Unlike the accept count, this count uses getInt on "totalSize", so a missing
                    // field leaves the old badge.
                    int amount = data.getInt("totalSize");
                    if (!assetsAppList.isEmpty()) {
                        for (int i = 0; i < assetsAppList.size(); i++) {
                            if (APP_CODE_APPROVE.equals(String.valueOf(assetsAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10010, null);
                                assetsAppList.get(i).put("tips", amount);
                                updateAllTips(10010, amount);
                                break;
                            }
                        }
                        assetsAppAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 待我接单报修
     */
    private class getRepairAcceptListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    int amount = data.optInt("rsCount");
                    if (!assetsAppList.isEmpty()) {
                        for (int i = 0; i < assetsAppList.size(); i++) {
                            if (APP_CODE_ACCEPT.equals(String.valueOf(assetsAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10005, null);
                                assetsAppList.get(i).put("tips", amount);
                                updateAllTips(10005, amount);
                                break;
                            }
                        }
                        assetsAppAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 报修排名信息
     */
    private class getRepairRankResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    boolean jsonObject = data.getBoolean("flag");
                    // When "flag" is false, both labels keep their previous text.
                    if (Boolean.valueOf(jsonObject)) {
                        JSONObject data2 = data.getJSONObject("map");
                        JSONArray jsonArray = data2.getJSONArray("repair_toplist");//报修工单数量排名
                        // Only the first entry of each ranking is shown. An empty ranking leaves
                        // the label unchanged.
                        if (jsonArray.length() != 0) {
                            JSONObject json = jsonArray.getJSONObject(0);
                            tvDocTop.setText(json.getString("truename"));
                        }
                        JSONArray jsonArray2 = data2.getJSONArray("repair_depttoplist");//部门报修工单数量排名
                        if (jsonArray2.length() != 0) {
                            JSONObject json2 = jsonArray2.getJSONObject(0);
                            String ev = json2.getString("repair_user_name");
                            // Only the text after the first space is kept, for example "X Y Z"
                            // becomes "Y Z". With no space, indexOf returns -1 and the whole name
                            // is shown.
                            tvEvaTop.setText(ev.substring(ev.indexOf(" ") + 1, ev.length()));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 人员委派待审批
     */
    private class getPersonnelApproveListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    // This count comes from "amount". It only sets its badge and is never added to
                    // the collected total.
                    int amount = data.getInt("amount");
                    if (!approveAppList.isEmpty()) {
                        for (int i = 0; i < approveAppList.size(); i++) {
                            if (APP_CODE_APPOINT_APPROVE.equals(String.valueOf(approveAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10024, null);
                                approveAppList.get(i).put("tips", amount);
                                updateAllTips(10024, amount);
                                break;
                            }
                        }
                        approveAppAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private class getAssetAllotInVerifyTipsResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    // The three verify listeners below use the same "totalSize" field with getInt
                    // and each has its own id. None of them feeds the collected total.
                    int amount = data.getInt("totalSize");
                    if (!assetsAppList.isEmpty()) {
                        for (int i = 0; i < assetsAppList.size(); i++) {
                            if (APP_CODE_ASSETS_ALLOT_IN_VERIFY.equals(String.valueOf(assetsAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10032, null);
                                assetsAppList.get(i).put("tips", amount);
                                updateAllTips(10032, amount);
                                break;
                            }
                        }
                        assetsAppAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class getAssetAllotOutVerifyTipsResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    int amount = data.getInt("totalSize");
                    if (!assetsAppList.isEmpty()) {
                        for (int i = 0; i < assetsAppList.size(); i++) {
                            if (APP_CODE_ASSETS_ALLOT_OUT_VERIFY.equals(String.valueOf(assetsAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10031, null);
                                assetsAppList.get(i).put("tips", amount);
                                updateAllTips(10031, amount);
                                break;
                            }
                        }
                        assetsAppAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class getAssetStockOutVerifyTipsResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (Boolean.valueOf(response.getBoolean("success"))) {
                    JSONObject data = response.getJSONObject("data");
                    int amount = data.getInt("totalSize");
                    if (!assetsAppList.isEmpty()) {
                        for (int i = 0; i < assetsAppList.size(); i++) {
                            if (APP_CODE_ASSETS_STOCK_OUT_VERIFY.equals(String.valueOf(assetsAppList.get(i).get("code")))) {
                                notifyTask.startNotify(amount, 10030, null);
                                assetsAppList.get(i).put("tips", amount);
                                updateAllTips(10030, amount);
                                break;
                            }
                        }
                        assetsAppAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
