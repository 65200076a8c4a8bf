/*
 * Binds the signed-in employee to an HRP account: the form collects account, password and unit
 * number, a login request checks them, follow-up requests load user details and menu permissions,
 * and a final request records the binding before the activity closes. Interface type 2 sends a
 * 3DES-encrypted password to URI_LOGIN and may need extra base-info and menu-list calls. Every
 * other type MD5-hashes the password, posts to URI_LOGIN_3 and fetches a 3.0 menu list through a
 * code-block request. Each listener starts the next request from its onSuccess, so the steps run
 * strictly in order and share the id, pwd, unitId and date fields set on the click. Permissions
 * are kept as LoginMessage flags and, on a first binding, written as one row of the HRP_INFO
 * table.
 */
package com.sydanix.mobileoffice.ui.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.util.DBhelper;
import com.sydanix.mobileoffice.util.Encrypt;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * HRP用户授权页面
 */
public class HrpAuthorizeActivity extends BaseActivity {
    // 用户菜单权限
    // 授权审批菜单
    public static String ADDRESS_REPAIR_APPROVE = "/E_Gdzc_3/gdzc/repair_waixiuAction!verifyList.action";

    // 资产报修申请菜单
    public static String ADDRESS_REPAIR_APPLY = "/E_Gdzc_3/gdzc/repairAction!list.action";

    // 报修受理菜单
    public static String ADDRESS_REPAIR_ACCEPT = "/E_Gdzc_3/gdzc/repairAction!approveIndex.action";

    // 评估菜单
    public static String ADDRESS_REPAIR_EVALUATE = "/E_Gdzc_3/gdzc/repairAction!leaderValuateList.action";

    // 盘点菜单
    public static String ADDRESS_ASSET_CHECK = "/E_Gdzc_3/gdzc/pandianCheck!list.action";

    // 资产查询菜单
    public static String ADDRESS_ASSET_SEARCH = "/E_Gdzc_3/gdzc/cardSearch!list.action";

    // 资产保养菜单
    public static String ADDRESS_REPAIR_POLLING = "/E_Gdzc_3/gdzc/baoyangAction!list.action";

    // 资产保养-保养列表
    public static String ADDRESS_REPAIR_POLLING_1 = "/E_Gdzc_3/gdzc/baoyangAction!inspect_list.action?baoyang_type=0401";

    // 资产保养-巡检列表
    public static String ADDRESS_REPAIR_POLLING_2 = "/E_Gdzc_3/gdzc/baoyangAction!inspect_list.action?baoyang_type=0402";

    // 资产保养-点检列表
    public static String ADDRESS_REPAIR_POLLING_3 = "/E_Gdzc_3/gdzc/baoyangAction!inspect_list.action?baoyang_type=0403";

    // 资产保养-小修列表
    public static String ADDRESS_REPAIR_POLLING_4 = "/E_Gdzc_3/gdzc/baoyangAction!inspect_list.action?baoyang_type=0404";

    // 资产退库菜单
    public static String ADDRESS_ASSET_BACK = "/E_Gdzc_3/gdzc/repairAction!handOverList.action";

    // 资产统计菜单
    public static String ADDRESS_ASSET_STATEMENT = "/E_Gdzc_3/gdzc/repairReportAction!repair_zicmc.action";

    // 绩效硬件
    public static String ADDRESS_PERFORMANCE_RECORD = "/Ecan_JX/recordAction!list.action";

    // 我的绩效
    public static String ADDRESS_PERFORMANCE_PERSONAL = "/Ecan_JX/gradeAction!list.action";

    // 科室绩效
    public static String ADDRESS_PERFORMANCE_DEPT = "/Ecan_JX/gradeAction!listDept.action";

    // 物流科室权限
    public static String ADDRESS_LOGISTICS_DEPT = "/E_WZ/planMakeAction!show.action";

    // 物流领料申请
    public static String ADDRESS_LOGISTICS_APPLY = "/E_WZ/applyAction2!showApplyForGoodsPage.action?mxlx=61";

    // 物流库存查询
    public static String ADDRESS_LOGISTICS_STOCK = "/E_WZ/SskcAction!SskcView.action";

    // 物流入库管理
    public static String ADDRESS_LOGISTICS_STOCK_IN = "/E_WZ/inStorageAction!list.action";

    // 物流出库管理
    public static String ADDRESS_LOGISTICS_STOCK_OUT = "/E_WZ/outStorageAction!list.action";

    // 物流合同执行
    public static String ADDRESS_LOGISTICS_ORDER = "/E_WZ/purchaseAction!executeCaig.action";

    // 组长采购计划审核
    public static String ADDRESS_LOGISTICS_PLAN_APPROVE_1 = "/E_WZ/planAuditAction!ckshow.action";

    // 具体负责人采购计划审核
    public static String ADDRESS_LOGISTICS_PLAN_APPROVE_2 = "/E_WZ/planAuditAction!cgshow.action";

    // 主管采购计划审核
    public static String ADDRESS_LOGISTICS_PLAN_APPROVE_3 = "/E_WZ/planAuditAction!zgshow.action";

    // 财务采购计划审核
    public static String ADDRESS_LOGISTICS_PLAN_APPROVE_4 = "/E_WZ/planAuditAction!cwshow.action";

    // 二级系数-员工列表
    public static String ADDRESS_PERFORMANCE_SECONDARY_PERSONAL = "/E_HRIS_NEW/bonus/bonusAction!empSearch.action";

    // 二级系数-科室列表
    public static String ADDRESS_PERFORMANCE_SECONDARY_DEPT = "/E_HRIS_NEW/bonus/bonusAction!lowSearch.action";

    // 一次分配
    public static String ADDRESS_PERFORMANCE_ONCE_MONEY = "/Ecan_JX/bonusOptAction!moneyDeptBonusList.action";

    // 日常报销菜单
    public static String ADDRESS_REIMBURSE_NORMAL = "/Ecan_YS/ptbx/PtBxAction_listPtBxd.action?flag=0";
    /**
     * Matched by exact equality against menu_address in the array form of dealMenuArray, and its
     * code counterpart sets the same reimburse-summary flag when the object form is used.
     */
    public static String ADDRESS_REIMBURSE_SUMMARY = "/Ecan_YS/ptbx/bxhz";

    // 出差报销菜单
    public static String ADDRESS_REIMBURSE_TRAVEL = "/Ecan_YS/clsq/TravelAction_listCld.action?flag=0";

    // 资产采购审批菜单
    public static String ADDRESS_ASSET_PURCHASE_APPROVE = "/E_Gdzc_3/gdzc/purchaseAction!checkList.action";

    // 资产采购列表菜单
    public static String ADDRESS_ASSET_PURCHASE_LIST = "/E_Gdzc_3/gdzc/purchaseAction!listPurchase_bmkz.action";

    // 待办事宜菜单
    public static String ADDRESS_APPROVE_TODO = "/WORK_FLOW/workflowAction!showlist.action";

    // 已办事宜菜单
    public static String ADDRESS_APPROVE_DONE = "/WORK_FLOW/workflowAction!yiban.action";

    // 合同待办事宜菜单
    public static String ADDRESS_CONTRACT_APPROVE_TODO = "/WORK_FLOW/workflowAction!showlist.action?app_type=ht";

    // 合同已办事宜菜单
    public static String ADDRESS_CONTRACT_APPROVE_DONE = "/WORK_FLOW/workflowAction!yiban.action?app_type=ht";

    // 科室直接成本权限
    public static String ADDRESS_DEPT_DIRECT_COST = "/Ecan_CB/report/ReportAction.action?repID=1005&isStop=0";

    // 人员信息菜单
    public static String ADDRESS_PERSONNEL_PERSON_INFO = "/E_HRIS_NEW/emp/empAction!selfSearch.action";

    // 资产出库-验收
    public static String ADDRESS_ASSET_STOCK_OUT_VERIFY = "/E_Gdzc_3/gdzc/outputAction!listGrid_check.action";

    // 资产调拨-调出-验收
    public static String ADDRESS_ASSET_ALLOT_OUT_VERIFY = "/E_Gdzc_3/gdzc/change_deptAction!listNeedConfirm_deptOut.action";

    // 资产调拨-调入-验收
    public static String ADDRESS_ASSET_ALLOT_IN_VERIFY = "/E_Gdzc_3/gdzc/change_deptAction!listNeedConfirm.action";

    // 资产报废-申请
    public static String ADDRESS_ASSET_SCRAP_APPLY = "/E_Gdzc_3/gdzc/destroyRequest!list.action";

    // 资产报废-审核
    public static String ADDRESS_ASSET_SCRAP_APPROVE = "/E_Gdzc_3/gdzc/destroyRequest!verify_list.action";

    // 权限码
    public static String CODE_REPAIR_APPROVE = "15020206";
    /**
     * These numeric codes are the keys looked up in the object form of dealMenuArray: a key that
     * is absent or null turns the matching flag off, any other value turns it on.
     */
    public static String CODE_REPAIR_APPLY = "15020201";
    public static String CODE_REPAIR_ACCEPT = "15020202";
    public static String CODE_REPAIR_EVALUATE = "15020203";
    public static String CODE_ASSET_CHECK = "98150805";
    public static String CODE_ASSET_SEARCH = "15130404";
    public static String CODE_REPAIR_POLLING = "15021002";
    public static String CODE_REPAIR_POLLING_1 = "15021402";
    public static String CODE_REPAIR_POLLING_2 = "15021403";
    public static String CODE_REPAIR_POLLING_3 = "15021404";
    public static String CODE_REPAIR_POLLING_4 = "15021405";
    public static String CODE_ASSET_BACK = "15020204";
    public static String CODE_ASSET_STATEMENT = "15020237";
    public static String CODE_PERFORMANCE_RECORD = "220702";
    public static String CODE_PERFORMANCE_PERSONAL = "220704";
    public static String CODE_PERFORMANCE_DEPT = "220705";
    public static String CODE_LOGISTICS_DEPT = "160102";
    public static String CODE_LOGISTICS_APPLY = "160201";
    public static String CODE_LOGISTICS_STOCK = "169607";
    public static String CODE_LOGISTICS_STOCK_IN = "160401";
    public static String CODE_LOGISTICS_STOCK_OUT = "160402";
    public static String CODE_LOGISTICS_ORDER = "160315";
    public static String CODE_LOGISTICS_PLAN_APPROVE_1 = "160106";
    public static String CODE_LOGISTICS_PLAN_APPROVE_2 = "160107";
    public static String CODE_LOGISTICS_PLAN_APPROVE_3 = "160108";
    public static String CODE_LOGISTICS_PLAN_APPROVE_4 = "160109";
    public static String CODE_PERFORMANCE_ONCE_MONEY = "220811";
    public static String CODE_PERFORMANCE_SECONDARY_PERSONAL = "221805";
    public static String CODE_PERFORMANCE_SECONDARY_DEPT = "221804";
    public static String CODE_REIMBURSE_NORMAL = "121201";
    public static String CODE_REIMBURSE_SUMMARY = "121214";
    public static String CODE_REIMBURSE_TRAVEL = "121210";
    public static String CODE_ASSET_PURCHASE_APPROVE = "15010303";
    public static String CODE_ASSET_PURCHASE_LIST = "15010301";
    public static String CODE_APPROVE_TODO = "990902";
    public static String CODE_APPROVE_DONE = "990903";
    public static String CODE_CONTRACT_APPROVE_TODO = "380701";
    public static String CODE_CONTRACT_APPROVE_DONE = "380702";
    public static String CODE_DEPT_DIRECT_COST = "2050201";
    public static String CODE_PERSONNEL_PERSON_INFO = "132502";
    public static String CODE_ASSET_STOCK_OUT_VERIFY = "15130817";
    public static String CODE_ASSET_ALLOT_IN_VERIFY = "15130824";
    public static String CODE_ASSET_ALLOT_OUT_VERIFY = "15130827";
    public static String CODE_ASSET_SCRAP_APPLY = "15130715";
    public static String CODE_ASSET_SCRAP_APPROVE = "15130715";

    // 权限码（3.0平台）
    public static String CODE_3_ASSET_CHECK = "c4a8fdb72737478094f4e46399202d54";
    /**
     * These ids are compared only against the id of leaf menu nodes in deal3MenuArray; nodes that
     * carry a children array are never checked themselves.
     */
    public static String CODE_3_ASSETS_CHECK = "3526d37e8795480bb88f09bc16994b47";
    public static String CODE_3_REPAIR_APPLY = "e0310e2136bc4c1e8919b43dff1b0e2d";
    public static String CODE_3_REPAIR_ACCEPT = "15504c00605f49a5b8be195604559cbf";
    public static String CODE_3_ASSET_BACK = "7c71606fe0ae441bab1771718a884a70";
    public static String CODE_3_DEPT_DIRECT_COST = "d4ad848e0a8346ff9abe4175f4761687";
    public static String CODE_3_REPAIR_EVALUATE = "3afa6f95c9404ced94796c4932f1dbaf";
    public static String CODE_3_ASSET_PURCHASE_APPROVE = "c9ead8b43b5e416b87445c622dde6644";
    public static String CODE_3_OA_ATTENDANCE_INFO = "7283532834b049c9a7d035a657177b24";
    public static String CODE_3_OA_SCHEDULING_INFO = "ab89846201de4db0bddec920df810fe9";
    public static String CODE_3_OA_MAIL_SEND = "5983202694c94d66801513fcad448326";
    public static String CODE_3_OA_MAIL_RECEIVE = "5ffcc33ce4a14315983d503a5bd7013b";
    public static String CODE_3_OA_MAIL_RECYCLE = "edafbd9325cc4eccbde05629b1ffb5c9";
    public static String CODE_3_OA_MAIL_DRAFT = "22b9b3816c6e45218dcf00d2934913cf";
    public static String CODE_3_OA_START_PROCESS = "5aed21a5cd5642208e93de35dfc5d5c5";
    public static String CODE_3_PERSONNEL_PERSON_INFO = "ab89846201de4db0bddec920df810fe9";
    public static String CODE_3_OA_PERSONAL_TASK = "a5380efe522c426196908b99e920dd32";
    public static String CODE_3_OA_PROCESS_HANDLE = "0ff3c6a1154640d3ac12bfcf6136d750";
    public static String CODE_3_OA_METTING_SIGN = "ab89846201de4db0bddec920df810fe9";
    public static String CODE_3_OA_METTING_ORDER = "861622b6fd0f4346ae4a66fc013f1853";
    public static String CODE_3_OA_DOCUMENT_TODO = "ab89846201de4db0bddec920df810fe9";
    public static String CODE_3_DOCUMENT_PROGRESS = "a0095341-805b-11ea-ad88-8c89a5c3f3a0";
    public static String CODE_3_OA_METTING_APPROVE = "a0095341-805b-11ea-ad88-8c89a5c3f3a0";
    public static String CODE_3_OA_STAMP_APPLY = "d365350e77464cc0a1c59f8829d8fbfc";
    public static String CODE_3_OA_STAMP_APPLY_APPROVE = "c549d8deb036411f96d29e6a844c0073";
    public static String CODE_3_BI_PLATFORM = "002619a9e880482cb1ed1b41a927f876";

    /**
     * Shown from a login listener's onPreExecute and dismissed on every failure path; on success
     * it stays up until the final authorisation request finishes in addResponseListener.onFinish.
     */
    private LoadingDialog loadingDialog;
    /**
     * Opened in onCreate and closed in onDestroy together with database; the same writable handle
     * is shared with DBhelper and used for the HRP_INFO query and insert.
     */
    private DBHelper db;
    private SQLiteDatabase database;
    private DBhelper dBhelper;
    /**
     * Captured from the form when the commit button is clicked and read by every later listener.
     * On the non-type-2 path pwd is overwritten with its MD5 hash and id is replaced by the
     * username the server returns, so later requests and the stored row use those values;
     * originPwd keeps the typed text.
     */
    private String id, pwd, originPwd, unitId, date;
    /**
     * Tracks whether the password field currently shows plain text; each tap on the eye icon flips
     * it and sets the matching input type and icon.
     */
    private Boolean showPwd = false;

    // UI
    private EditText etId, etPwd, etUnitId;
    private ImageView imgvEye;
    private Button btnCommit;
    /**
     * Set when a binding starts and subtracted from the finish time in addResponseListener to log
     * how long the whole request chain took.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrp_authorize);
        db = new DBHelper(this);
        // One writable handle is taken here and handed to DBhelper, so the helper and this
        // activity work on the same connection until onDestroy closes it.
        database = db.getWritableDatabase();
        dBhelper = new DBhelper(this, database);
        // Views and listeners are wired only after the database is ready, because the success path
        // at the end of the chain writes to it.
        init();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        etId = (EditText) findViewById(R.id.et_hrp_authorize_id);
        // Interface type 3 accepts either the HRP account or a phone number, so only the hint text
        // changes; the request that follows is the same as for every other non-type-2 value.
        if (LoginMessage.getOrgInterfaceType() == 3){
            etId.setHint("请输入HRP账号/手机号");
        }
        etPwd = (EditText) findViewById(R.id.et_hrp_authorize_pwd);
        etUnitId = (EditText) findViewById(R.id.et_hrp_authorize_unit_id);
        // The unit number field is prefilled from the employee's default HRP unit, so users
        // normally only type account and password.
        etUnitId.setText(UserInfo.getUserInfo().getEmployee().getDefaultHrpUnitId());
        imgvEye = (ImageView) findViewById(R.id.imgv_hrp_authorize_eye);
        btnCommit = (Button) findViewById(R.id.btn_hrp_authorize_commit);

        // 立即授权
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four values are read once per click and kept in fields, because the chained
                // listeners need them long after this handler returns.
                id = String.valueOf(etId.getText());
                pwd = String.valueOf(etPwd.getText());
                originPwd = String.valueOf(etPwd.getText());
                unitId = String.valueOf(etUnitId.getText());
                // The timestamp taken here is sent as operatorTime and later as authDate in the
                // final authorisation request, so the whole chain reports the click time.
                date = getDateTime();
                // All three fields must pass StringUtils.isNull before any request is sent;
                // otherwise only a toast asks the user to complete the form and nothing else
                // happens.
                if (!StringUtils.isNull(id) && !StringUtils.isNull(pwd) && !StringUtils.isNull(unitId)) {
                    logger.error("------------开始绑定------------");
                    startTime = new Date().getTime();
                    // Type 2 uses the older login endpoint. The password is encrypted only inside
                    // the request map, so the pwd field itself keeps the typed text and that text
                    // is what the final request and the stored row receive.
                    if (LoginMessage.getOrgInterfaceType() == 2){
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("hbdwbh" , unitId);
                        params.put("userid" , id);
                        params.put("password" , Encrypt.get3DESEncrypt(pwd,"3DES_KEY_PLACEHOLDER"));
                        params.put("operatorTime" , date);
                        params.put("orgNo" ,UserInfo.getUserInfo().getEmployee().getOrgNum());
                        // The encrypt flag tells the server that the password parameter is the
                        // 3DES form rather than the typed text.
                        params.put("encrypt" ,"1");
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LOGIN, params, new loginResponseListener()));
                    }
                    else{
                        // Every interface type other than 2, including type 3, takes this branch.
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("hbdwbh" , unitId);
                        params.put("userid" , id);
                        // The hash replaces the field, not just the parameter: login3,
                        // repairList3NewResponseListener and addResponseListener all send or store
                        // this hash, while originPwd still holds the typed password for
                        // LoginMessage.setOriginPwd.
                        pwd = Encrypt.md5(pwd);
                        params.put("password" , pwd);
                        params.put("operatorTime" , date);
                        params.put("context" , "ygt");
                        params.put("orgNo" ,UserInfo.getUserInfo().getEmployee().getOrgNum());
                        // login3ResponseListener continues the chain; nothing else is started
                        // here.
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LOGIN_3, params, new login3ResponseListener()));
                    }
                }
                else ToastUtil.toast(HrpAuthorizeActivity.this,  "请将信息填写完整");
            }
        });

        // 查看密码
        imgvEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input type is switched between visible and hidden password variations on the
                // same field, so the typed text is kept and only its display changes.
                if (showPwd) {
                    // 隐藏密码
                    showPwd = false;
                    // 设置EditText的显示方式
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgvEye.setImageResource(R.mipmap.ic_modifypwd_viewoff);
                } else {
                    // 显示密码
                    showPwd = true;
                    // 设置EditText的显示方式
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imgvEye.setImageResource(R.mipmap.ic_modifypwd_view);
                }
            }
        });
    }

    // 新get菜单
    private class repairList3NewResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * Handles the 3.0 menu response from the code-block request. The outer success flag covers
         * the call itself and data.flag covers the HRP side; only when both are true is the raw
         * menu array stored under hrp_MENU_info and the authorisation request sent. This listener
         * sets no LoginMessage flags, and every failure path dismisses the dialog.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean flag = response.getBoolean("success");
                String message = response.getString("msg");
                if (flag) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean hrpFlag = data.getBoolean("flag");
                    if (hrpFlag){
                        JSONArray arrayData = data.getJSONArray("data");
                        // The array is stored as JSON text, so later readers get the exact server
                        // structure.
                        AppPreference.putString("hrp_MENU_info", arrayData.toString());
                        loadingDialog.setLoadingText("信息获取完毕，授权中");
                        UserInfo userInfo = UserInfo.getUserInfo();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("opId", userInfo.getPhone());
                        params.put("orgId", userInfo.getEmployee().getOrgId());
                        params.put("hrpId", id);
                        params.put("hrpPwd", pwd);
                        params.put("hrpUnitId", unitId);
                        params.put("authDate", date);
                        // hrpUserGuid was set from the user's userId in login3ResponseListener,
                        // which always runs before this listener.
                        params.put("hrpUserGuid", LoginMessage.getUserGuid());
                        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ADD_HRP_AUTHORIZE_INFO, params, new addResponseListener()));
                    }
                    else {
                        loadingDialog.dismiss();
                        ToastUtil.toast(HrpAuthorizeActivity.this, "HRP菜单权限信息获取失败");
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(HrpAuthorizeActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                Toast.makeText(HrpAuthorizeActivity.this, "获取HRP菜单权限失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        /**
         * All response listeners share this pattern: a timeout and a server error get their own
         * message, anything else gets a general one, and the dialog is always dismissed so the
         * user can retry.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(HrpAuthorizeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(HrpAuthorizeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(HrpAuthorizeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }

    }

    // 新权限处理
    private void dealMenuArray(Object obj) {
        // Sets permission flags from a menu list that may be a JSONObject keyed by permission code
        // or a JSONArray of entries with menu_address, then always sends the authorisation
        // request. A value of any other type sets no flags but still goes on to that request. Any
        // exception, including a missing key, dismisses the dialog and stops the chain.
        try {
            // In object form every flag is written explicitly, true or false, so flags from an
            // earlier binding cannot survive.
            if (obj instanceof JSONObject) {
                JSONObject menuObj = ((JSONObject) obj);
                // isNull is true both for a missing key and for a JSON null value, so either case
                // turns the permission off.
                if (menuObj.isNull(CODE_REPAIR_APPROVE)) LoginMessage.setRepairApprove(false);
                else LoginMessage.setRepairApprove(true);
                if (menuObj.isNull(CODE_REPAIR_APPLY)) LoginMessage.setRepairApply(false);
                else LoginMessage.setRepairApply(true);
                if (menuObj.isNull(CODE_REPAIR_ACCEPT)) LoginMessage.setRepairAccept(false);
                else LoginMessage.setRepairAccept(true);
                if (menuObj.isNull(CODE_REPAIR_EVALUATE)) LoginMessage.setRepairEvaluate(false);
                else LoginMessage.setRepairEvaluate(true);
                if (menuObj.isNull(CODE_ASSET_CHECK)) LoginMessage.setAssetCheck(false);
                else LoginMessage.setAssetCheck(true);
                if (menuObj.isNull(CODE_ASSET_SEARCH)) LoginMessage.setAssetsCheck(false);
                else LoginMessage.setAssetsCheck(true);
                if (menuObj.isNull(CODE_REPAIR_POLLING)) LoginMessage.setRepairPolling(false);
                else LoginMessage.setRepairPolling(true);
                if (menuObj.isNull(CODE_REPAIR_POLLING_1)) LoginMessage.setRepairPolling1(false);
                else LoginMessage.setRepairPolling1(true);
                if (menuObj.isNull(CODE_REPAIR_POLLING_2)) LoginMessage.setRepairPolling2(false);
                else LoginMessage.setRepairPolling2(true);
                if (menuObj.isNull(CODE_REPAIR_POLLING_3)) LoginMessage.setRepairPolling3(false);
                else LoginMessage.setRepairPolling3(true);
                if (menuObj.isNull(CODE_REPAIR_POLLING_4)) LoginMessage.setRepairPolling4(false);
                else LoginMessage.setRepairPolling4(true);
                if (menuObj.isNull(CODE_ASSET_BACK)) LoginMessage.setAssetBack(false);
                else LoginMessage.setAssetBack(true);
                if (menuObj.isNull(CODE_ASSET_STATEMENT)) LoginMessage.setAssetStatement(false);
                else LoginMessage.setAssetStatement(true);
                if (menuObj.isNull(CODE_PERFORMANCE_RECORD)) LoginMessage.setPerformanceRecord(false);
                else LoginMessage.setPerformanceRecord(true);
                if (menuObj.isNull(CODE_PERFORMANCE_PERSONAL)) LoginMessage.setPerformancePersonal(false);
                else LoginMessage.setPerformancePersonal(true);
                if (menuObj.isNull(CODE_PERFORMANCE_DEPT)) LoginMessage.setPerformanceDept(false);
                else LoginMessage.setPerformanceDept(true);
                if (menuObj.isNull(CODE_LOGISTICS_DEPT)) LoginMessage.setLogisticsDept(false);
                else LoginMessage.setLogisticsDept(true);
                if (menuObj.isNull(CODE_LOGISTICS_APPLY)) LoginMessage.setLogisticsApply(false);
                else LoginMessage.setLogisticsApply(true);
                if (menuObj.isNull(CODE_LOGISTICS_STOCK)) LoginMessage.setLogisticsStock(false);
                else LoginMessage.setLogisticsStock(true);
                if (menuObj.isNull(CODE_LOGISTICS_STOCK_IN)) LoginMessage.setLogisticsStockIn(false);
                else LoginMessage.setLogisticsStockIn(true);
                if (menuObj.isNull(CODE_LOGISTICS_STOCK_OUT)) LoginMessage.setLogisticsStockOut(false);
                else LoginMessage.setLogisticsStockOut(true);
                if (menuObj.isNull(CODE_LOGISTICS_ORDER)) LoginMessage.setLogisticsOrder(false);
                else LoginMessage.setLogisticsOrder(true);
                if (menuObj.isNull(CODE_LOGISTICS_PLAN_APPROVE_1)) LoginMessage.setLogisticsPlanApprove1(false);
                else LoginMessage.setLogisticsPlanApprove1(true);
                if (menuObj.isNull(CODE_LOGISTICS_PLAN_APPROVE_2)) LoginMessage.setLogisticsPlanApprove2(false);
                else LoginMessage.setLogisticsPlanApprove2(true);
                if (menuObj.isNull(CODE_LOGISTICS_PLAN_APPROVE_3)) LoginMessage.setLogisticsPlanApprove3(false);
                else LoginMessage.setLogisticsPlanApprove3(true);
                if (menuObj.isNull(CODE_LOGISTICS_PLAN_APPROVE_4)) LoginMessage.setLogisticsPlanApprove4(false);
                else LoginMessage.setLogisticsPlanApprove4(true);
                if (menuObj.isNull(CODE_PERFORMANCE_SECONDARY_DEPT)) LoginMessage.setPerformanceSecondaryDept(false);
                else LoginMessage.setPerformanceSecondaryDept(true);
                if (menuObj.isNull(CODE_PERFORMANCE_SECONDARY_PERSONAL)) LoginMessage.setPerformanceSecondaryPersonal(false);
                else LoginMessage.setPerformanceSecondaryPersonal(true);
                if (menuObj.isNull(CODE_PERFORMANCE_ONCE_MONEY)) LoginMessage.setPerformanceOnceMoney(false);
                else LoginMessage.setPerformanceOnceMoney(true);
                if (menuObj.isNull(CODE_REIMBURSE_NORMAL)) LoginMessage.setReimburseNormal(false);
                else LoginMessage.setReimburseNormal(true);
                if (menuObj.isNull(CODE_REIMBURSE_TRAVEL)) LoginMessage.setReimburseTravel(false);
                else LoginMessage.setReimburseTravel(true);
                if (menuObj.isNull(CODE_REIMBURSE_SUMMARY)) LoginMessage.setReimburseSummary(false);
                else LoginMessage.setReimburseSummary(true);
                if (menuObj.isNull(CODE_ASSET_PURCHASE_APPROVE)) LoginMessage.setAssetPurchaseApprove(false);
                else LoginMessage.setAssetPurchaseApprove(true);
                if (menuObj.isNull(CODE_ASSET_PURCHASE_LIST)) LoginMessage.setAssetPurchaseList(false);
                else LoginMessage.setAssetPurchaseList(true);
                if (menuObj.isNull(CODE_APPROVE_TODO)) LoginMessage.setApproveTodo(false);
                else LoginMessage.setApproveTodo(true);
                if (menuObj.isNull(CODE_APPROVE_DONE)) LoginMessage.setApproveDone(false);
                else LoginMessage.setApproveDone(true);
                if (menuObj.isNull(CODE_CONTRACT_APPROVE_TODO))
                    LoginMessage.setContractApproveTodo(false);
                else LoginMessage.setContractApproveTodo(true);
                if (menuObj.isNull(CODE_CONTRACT_APPROVE_DONE))
                    LoginMessage.setContractApproveDone(false);
                else LoginMessage.setContractApproveDone(true);
                if (menuObj.isNull(CODE_DEPT_DIRECT_COST))
                    LoginMessage.setDeptDirectCost(false);
                else LoginMessage.setDeptDirectCost(true);
                // One code controls two flags: personal info and salary info are always on or off
                // together.
                if (menuObj.isNull(CODE_PERSONNEL_PERSON_INFO)) {
                    LoginMessage.setPersonnelPersonInfo(false);
                    LoginMessage.setPersonnelSalaryInfo(false);
                } else {
                    LoginMessage.setPersonnelPersonInfo(true);
                    LoginMessage.setPersonnelSalaryInfo(true);
                }
                if (menuObj.isNull(CODE_ASSET_STOCK_OUT_VERIFY))
                    LoginMessage.setAssetStockOutVerify(false);
                else LoginMessage.setAssetStockOutVerify(true);
                if (menuObj.isNull(CODE_ASSET_ALLOT_OUT_VERIFY))
                    LoginMessage.setAssetAllotOutVerify(false);
                else LoginMessage.setAssetAllotOutVerify(true);
                if (menuObj.isNull(CODE_ASSET_ALLOT_IN_VERIFY))
                    LoginMessage.setAssetAllotInVerify(false);
                else LoginMessage.setAssetAllotInVerify(true);
                if (menuObj.isNull(CODE_ASSET_SCRAP_APPLY))
                    LoginMessage.setAssetScrapApply(false);
                else LoginMessage.setAssetScrapApply(true);
                if (menuObj.isNull(CODE_ASSET_SCRAP_APPROVE))
                    LoginMessage.setAssetScrapApprove(false);
                else LoginMessage.setAssetScrapApprove(true);
            } else if (obj instanceof JSONArray) {
                // In array form flags are only ever set to true; a flag with no matching entry
                // keeps whatever value it had before. Addresses are compared with equals, except
                // the two scrap entries, which use contains, so an address that contains one of
                // those constants plus extra text still matches.
                JSONArray menuJSONArray = ((JSONArray) obj);
                // Example: entries with menu_address equal to ADDRESS_APPROVE_TODO and
                // ADDRESS_APPROVE_DONE set approveTodo and approveDone; an entry with any other
                // address is skipped without error.
                for (int i = 0; i < menuJSONArray.length(); i++) {
                    JSONObject menuListObject = menuJSONArray.getJSONObject(i);
                    // getString throws when an entry has no menu_address, which aborts the whole
                    // loop and the authorisation request through the catch below.
                    String address = menuListObject.getString("menu_address");
                    if (address.equals(ADDRESS_REPAIR_APPROVE))
                        LoginMessage.setRepairApprove(true);
                    else if (address.equals(ADDRESS_REPAIR_APPLY))
                        LoginMessage.setRepairApply(true);
                    else if (address.equals(ADDRESS_REPAIR_ACCEPT))
                        LoginMessage.setRepairAccept(true);
                    else if (address.equals(ADDRESS_REPAIR_EVALUATE))
                        LoginMessage.setRepairEvaluate(true);
                    else if (address.equals(ADDRESS_ASSET_CHECK))
                        LoginMessage.setAssetCheck(true);
                    else if (address.equals(ADDRESS_ASSET_SEARCH))
                        LoginMessage.setAssetsCheck(true);
                    else if (address.equals(ADDRESS_REPAIR_POLLING))
                        LoginMessage.setRepairPolling(true);
                    else if (address.equals(ADDRESS_REPAIR_POLLING_1))
                        LoginMessage.setRepairPolling1(true);
                    else if (address.equals(ADDRESS_REPAIR_POLLING_2))
                        LoginMessage.setRepairPolling2(true);
                    else if (address.equals(ADDRESS_REPAIR_POLLING_3))
                        LoginMessage.setRepairPolling3(true);
                    else if (address.equals(ADDRESS_REPAIR_POLLING_4))
                        LoginMessage.setRepairPolling4(true);
                    else if (address.equals(ADDRESS_ASSET_BACK))
                        LoginMessage.setAssetBack(true);
                    else if (address.equals(ADDRESS_ASSET_STATEMENT))
                        LoginMessage.setAssetStatement(true);
                    else if (address.equals(ADDRESS_PERFORMANCE_RECORD))
                        LoginMessage.setPerformanceRecord(true);
                    else if (address.equals(ADDRESS_PERFORMANCE_PERSONAL))
                        LoginMessage.setPerformancePersonal(true);
                    else if (address.equals(ADDRESS_PERFORMANCE_DEPT))
                        LoginMessage.setPerformanceDept(true);
                    else if (address.equals(ADDRESS_LOGISTICS_DEPT))
                        LoginMessage.setLogisticsDept(true);
                    else if (address.equals(ADDRESS_LOGISTICS_APPLY))
                        LoginMessage.setLogisticsApply(true);
                    else if (address.equals(ADDRESS_LOGISTICS_STOCK))
                        LoginMessage.setLogisticsStock(true);
                    else if (address.equals(ADDRESS_LOGISTICS_STOCK_IN))
                        LoginMessage.setLogisticsStockIn(true);
                    else if (address.equals(ADDRESS_LOGISTICS_STOCK_OUT))
                        LoginMessage.setLogisticsStockOut(true);
                    else if (address.equals(ADDRESS_LOGISTICS_ORDER))
                        LoginMessage.setLogisticsOrder(true);
                    else if (address.equals(ADDRESS_LOGISTICS_PLAN_APPROVE_1))
                        LoginMessage.setLogisticsPlanApprove1(true);
                    else if (address.equals(ADDRESS_LOGISTICS_PLAN_APPROVE_2))
                        LoginMessage.setLogisticsPlanApprove2(true);
                    else if (address.equals(ADDRESS_LOGISTICS_PLAN_APPROVE_3))
                        LoginMessage.setLogisticsPlanApprove3(true);
                    else if (address.equals(ADDRESS_LOGISTICS_PLAN_APPROVE_4))
                        LoginMessage.setLogisticsPlanApprove4(true);
                    else if (address.equals(ADDRESS_PERFORMANCE_SECONDARY_DEPT))
                        LoginMessage.setPerformanceSecondaryDept(true);
                    else if (address.equals(ADDRESS_PERFORMANCE_SECONDARY_PERSONAL))
                        LoginMessage.setPerformanceSecondaryPersonal(true);
                    else if (address.equals(ADDRESS_PERFORMANCE_ONCE_MONEY))
                        LoginMessage.setPerformanceOnceMoney(true);
                    else if (address.equals(ADDRESS_REIMBURSE_NORMAL))
                        LoginMessage.setReimburseNormal(true);
                    else if (address.equals(ADDRESS_REIMBURSE_TRAVEL))
                        LoginMessage.setReimburseTravel(true);
                    else if (address.equals(ADDRESS_REIMBURSE_SUMMARY))
                        LoginMessage.setReimburseSummary(true);
                    else if (address.equals(ADDRESS_ASSET_PURCHASE_APPROVE))
                        LoginMessage.setAssetPurchaseApprove(true);
                    else if (address.equals(ADDRESS_ASSET_PURCHASE_LIST))
                        LoginMessage.setAssetPurchaseList(true);
                    else if (address.equals(ADDRESS_APPROVE_TODO))
                        LoginMessage.setApproveTodo(true);
                    else if (address.equals(ADDRESS_APPROVE_DONE))
                        LoginMessage.setApproveDone(true);
                    else if (address.equals(ADDRESS_CONTRACT_APPROVE_TODO))
                        LoginMessage.setContractApproveTodo(true);
                    else if (address.equals(ADDRESS_CONTRACT_APPROVE_DONE))
                        LoginMessage.setContractApproveDone(true);
                    else if (address.equals(ADDRESS_DEPT_DIRECT_COST))
                        LoginMessage.setDeptDirectCost(true);
                    else if (address.equals(ADDRESS_PERSONNEL_PERSON_INFO)) {
                        // As in the object form, the personnel address grants both personal info
                        // and salary info.
                        LoginMessage.setPersonnelPersonInfo(true);
                        LoginMessage.setPersonnelSalaryInfo(true);
                    } else if (address.equals(ADDRESS_ASSET_STOCK_OUT_VERIFY))
                        LoginMessage.setAssetStockOutVerify(true);
                    else if (address.equals(ADDRESS_ASSET_ALLOT_OUT_VERIFY))
                        LoginMessage.setAssetAllotOutVerify(true);
                    else if (address.equals(ADDRESS_ASSET_ALLOT_IN_VERIFY))
                        LoginMessage.setAssetAllotInVerify(true);
                    else if (address.contains(ADDRESS_ASSET_SCRAP_APPLY))
                        LoginMessage.setAssetScrapApply(true);
                    else if (address.contains(ADDRESS_ASSET_SCRAP_APPROVE))
                        LoginMessage.setAssetScrapApprove(true);
                }
            }
            // 授权信息添加
            loadingDialog.setLoadingText("信息获取完毕，授权中");
            // The authorisation request sends the HRP account, password field, unit number and
            // click time; addResponseListener saves the binding when it succeeds.
            UserInfo userInfo = UserInfo.getUserInfo();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("opId", userInfo.getPhone());
            params.put("orgId", userInfo.getEmployee().getOrgId());
            params.put("hrpId", id);
            params.put("hrpPwd", pwd);
            params.put("hrpUnitId", unitId);
            params.put("authDate", date);
            params.put("hrpUserGuid", LoginMessage.getUserGuid());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ADD_HRP_AUTHORIZE_INFO, params, new addResponseListener()));
        } catch (Exception e) {
            // This catch takes any exception, so a malformed entry, a missing key or a failure
            // while building the request all end with the dialog closed and a failure toast.
            loadingDialog.dismiss();
            Toast.makeText(HrpAuthorizeActivity.this, "获取HRP菜单权限失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // 3.0版
    private class repairList3ResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * Parses a 3.0 menu tree with deal3MenuArray before sending the authorisation request.
         * Unlike repairList3NewResponseListener it reads the array directly from data, applies
         * flags, and sends no hrpUserGuid.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean flag = response.getBoolean("success");
                String message = response.getString("msg");
                if (flag) {
                    JSONArray menuArray = response.getJSONArray("data");
                    // The raw tree is saved first, so the stored copy is kept even if
                    // deal3MenuArray later stops partway.
                    AppPreference.putString("hrp_MENU_info", menuArray.toString());
                    deal3MenuArray(menuArray);
                    loadingDialog.setLoadingText("信息获取完毕，授权中");
                    UserInfo userInfo = UserInfo.getUserInfo();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("opId", userInfo.getPhone());
                    params.put("orgId", userInfo.getEmployee().getOrgId());
                    params.put("hrpId", id);
                    params.put("hrpPwd", pwd);
                    params.put("hrpUnitId", unitId);
                    params.put("authDate", date);
                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_ADD_HRP_AUTHORIZE_INFO, params, new addResponseListener()));
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(HrpAuthorizeActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                Toast.makeText(HrpAuthorizeActivity.this, "获取HRP菜单权限失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(HrpAuthorizeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(HrpAuthorizeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(HrpAuthorizeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }

    }

    // 权限处理
    private void deal3MenuArray(JSONArray menuArray) {
        // Walks a 3.0 menu tree depth first. A node with a children array is descended into and
        // its own id is ignored; a leaf with an id is compared against each CODE_3 constant in
        // independent ifs, so one id can match more than one check. Flags are only ever set to
        // true, never cleared.
        try {
            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject menuObj = menuArray.getJSONObject(i);
                // Each recursive call has its own try, so a bad node inside a children array stops
                // only that array and the parent loop carries on with its next sibling.
                if (menuObj.has("children")) {
                    deal3MenuArray(menuObj.getJSONArray("children"));
                } else {
                    // Leaves without an id are skipped silently.
                    if (menuObj.has("id")) {
                        String code = menuObj.getString("id");
                        if (code.equals(CODE_3_OA_START_PROCESS))
                            LoginMessage.setOaStartProcess(true);
                        if (code.equals(CODE_3_OA_PERSONAL_TASK))
                            LoginMessage.setOaPersonalTask(true);
                        // The process-handle permission also grants meeting approval.
                        if (code.equals(CODE_3_OA_PROCESS_HANDLE)) {
                            LoginMessage.setOaProcessHandle(true);
                            LoginMessage.setOaMettingApprove(true);
                        }
                        if (code.equals(CODE_3_OA_METTING_ORDER))
                            LoginMessage.setOaMettingOrder(true);
                        if (code.equals(CODE_3_OA_MAIL_SEND))
                            LoginMessage.setOaMailSend(true);
                        if (code.equals(CODE_3_OA_MAIL_RECEIVE))
                            LoginMessage.setOaMailReceive(true);
                        if (code.equals(CODE_3_OA_MAIL_DRAFT))
                            LoginMessage.setOaMailDraft(true);
                        if (code.equals(CODE_3_OA_MAIL_RECYCLE))
                            LoginMessage.setOaMailRecycle(true);
                        if (code.equals(CODE_3_ASSET_CHECK))
                            LoginMessage.setAssetCheck(true);
                        if (code.equals(CODE_3_ASSETS_CHECK)) LoginMessage.setAssetsCheck(true);
                        if (code.equals(CODE_3_REPAIR_APPLY)) LoginMessage.setRepairApply(true);
                        // The 3.0 repair-accept permission grants both accept and approve flags,
                        // since no separate approve code is checked here.
                        if (code.equals(CODE_3_REPAIR_ACCEPT)) {
                            LoginMessage.setRepairAccept(true);
                            LoginMessage.setRepairApprove(true);
                        }
                        if (code.equals(CODE_3_ASSET_BACK)) LoginMessage.setAssetBack(true);
                        if (code.equals(CODE_3_DEPT_DIRECT_COST)) LoginMessage.setDeptDirectCost(true);
                        // A single id here switches on personal info, salary info, scheduling info
                        // and meeting sign-in.
                        if (code.equals(CODE_3_PERSONNEL_PERSON_INFO)) {
                            LoginMessage.setPersonnelPersonInfo(true);
                            LoginMessage.setPersonnelSalaryInfo(true);
                            LoginMessage.setOaSchedulingInfo(true);
                            LoginMessage.setOaMettingSign(true);
                        }
                        if (code.equals(CODE_3_OA_STAMP_APPLY)) LoginMessage.setOaStampApply(true);
                        if (code.equals(CODE_3_DOCUMENT_PROGRESS)) LoginMessage.setApprove3Todo(true);
                        if (code.equals(CODE_3_BI_PLATFORM)) LoginMessage.setBiPlatform(true);
                        if (code.equals(CODE_3_OA_STAMP_APPLY_APPROVE)) LoginMessage.setOaStampApplyApprove(true);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the caller still goes on to send the authorisation
            // request with whatever flags were set before the failure.
            e.printStackTrace();
        }
    }

    // 获取权限
    private class repairListResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * Final step of the type 2 path when login did not return user info: the menu list arrives
         * as a string and is handed to dealMenuArray, which sends the authorisation request.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean flag = response.getBoolean("success");
                String message = response.getString("msg");
                if (flag) {
                    // nextValue turns the text into whatever JSON type it starts with: text
                    // beginning with [ becomes a JSONArray and text beginning with { a JSONObject,
                    // which chooses the branch in dealMenuArray. Any other value sets no flags but
                    // the authorisation request is still sent.
                    Object json = new JSONTokener(response.getString("data"))
                            .nextValue();
                    AppPreference.putString("hrp_MENU_info", json.toString());
                    dealMenuArray(json);
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(HrpAuthorizeActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                Toast.makeText(HrpAuthorizeActivity.this, "获取HRP菜单权限失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(HrpAuthorizeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(HrpAuthorizeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(HrpAuthorizeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles the base-info response on the type 2 path: it stores and applies the user details,
     * then asks for the menu list with the user guid those details supplied.
     */
    private class baseInfoResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean flag = response.getBoolean("success");
                String message = response.getString("msg");
                if (flag) {
                    JSONObject data = response.getJSONObject("data");
                    AppPreference.putString("hrp_user_info", data.toString());
                    // dealUserInfo must run before the menu request below because it sets the user
                    // guid that request sends.
                    dealUserInfo(data);
                    // 获取权限
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userGuid", LoginMessage.getUserGuid());
                    params.put("orgNo" ,UserInfo.getUserInfo().getEmployee().getOrgNum());
                    // repairListResponseListener carries the chain on to dealMenuArray.
                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_MENU_LIST, params, new repairListResponseListener()));
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(HrpAuthorizeActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                Toast.makeText(HrpAuthorizeActivity.this, "获取HRP用户信息失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(HrpAuthorizeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(HrpAuthorizeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(HrpAuthorizeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }

    }

    // 存储信息
    private void dealUserInfo(JSONObject userObj) {
        // Copies HRP user fields from the server object into LoginMessage. A missing or null
        // dept_name becomes an empty string; any other missing field throws and lands in the
        // catch. The exception is handled here, so the caller's next steps still run.
        try {
            LoginMessage.setUserName(userObj.getString("truename"));
            LoginMessage.setUserGuid(userObj.getString("user_guid"));
            LoginMessage.setDeptName(userObj.isNull("dept_name") ? "" : userObj.getString("dept_name"));
            LoginMessage.setDwbh(userObj.getString("default_login_dwbh"));
            LoginMessage.setDwbhName(userObj.getString("default_login_dwbh_name"));
            LoginMessage.setMobilePhone(userObj.getString("mobile_phone"));
            LoginMessage.setHbdwbh(userObj.getString("hbdwbh"));
            LoginMessage.setDeptId(userObj.getString("dept_guid"));
            LoginMessage.setDeptGuid(userObj.getString("dept_id"));
            // The unit list is built from names only when login_dwhb_list_name exists and is not
            // null; otherwise login_dwbh is stored as the server sent it.
            Boolean hasExtraData = userObj.has("login_dwhb_list_name") && !userObj.isNull("login_dwhb_list_name");
            if (hasExtraData) {
                String dwbh = userObj.getString("login_dwbh");
                JSONArray dwbhListName = userObj.getJSONArray("login_dwhb_list_name");
                // The comma-separated codes and the name array are joined pairwise by
                // dealDwbhList.
                LoginMessage.setDwbhList(dealDwbhList(dwbh, dwbhListName));
            } else LoginMessage.setDwbhList(userObj.getString("login_dwbh"));
        } catch (JSONException e) {
            loadingDialog.dismiss();
            Toast.makeText(HrpAuthorizeActivity.this, "获取HRP用户信息失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // 授权单位名称与单位编号合并
    private String dealDwbhList(String dwbh, JSONArray dwbhListName) {
        // Pairs each code from the comma-separated string with the name at the same index and
        // returns Arrays.toString of the result. Example: codes "001,002" with names ["A","B"]
        // give "[001 A, 002 B]"; with names ["A"] the second code stays bare, giving "[001 A,
        // 002]".
        String temp[] = dwbh.split(",");
        try {
            for (int i = 0; i < dwbhListName.length(); i++) {
                String dwbhN = dwbhListName.getString(i);
                // A JSONException stops the pairing, and the codes already joined are kept in the
                // result.
                temp[i] = temp[i] + " " + dwbhN;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Arrays.toString adds the square brackets and the ", " separators, so the stored list is
        // a display string rather than the original comma list.
        return Arrays.toString(temp);
    }

    /**
     * Handles the type 2 login response. When login and the HRP check both succeed, it either uses
     * the user info and menu list embedded in the response or starts the base-info request to
     * fetch them.
     */
    private class loginResponseListener extends BasicResponseListener<JSONObject> {

        /**
         * The dialog opens when this request starts, and each later listener in the chain just
         * changes its text.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // 加载对话框
            loadingDialog.setLoadingText("验证中");
            loadingDialog.show();
        }

        /**
         * response.success reports the call and data.flag reports the credential check; the same
         * error toast is shown when either is false.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean flag = response.getBoolean("success");
                String message = response.getString("msg");
                if (flag) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean ywflag = Boolean.valueOf(data.getBoolean("flag"));
                    if (ywflag) {
                        loadingDialog.setLoadingText("验证成功，正在获取HRP相关信息，请稍候");
                        // When userInfo is present the menu list is read from userMenuList in the
                        // same response, so the base-info and menu-list calls are skipped.
                        if (data.has("userInfo")) {
                            JSONObject userInfoObj = data.getJSONObject("userInfo");
                            AppPreference.putString("hrp_user_info", userInfoObj.toString());
                            dealUserInfo(userInfoObj);
                            // As in repairListResponseListener, the list text may parse to an
                            // object or an array, and dealMenuArray handles both.
                            Object json = new JSONTokener(data.getString("userMenuList")).nextValue();
                            AppPreference.putString("hrp_MENU_info", json.toString());
                            dealMenuArray(json);
                        } else {
                            // 获取授权用户信息并存储
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("hrpId", id);
                            params.put("hrpPwd", pwd);
                            params.put("hrpUnitId", unitId);
                            // This request carries a fresh timestamp rather than the click-time
                            // date field, which the final authorisation request still uses.
                            params.put("authDate", getDateTime());
                            params.put("orgNo",UserInfo.getUserInfo().getEmployee().getOrgNum());
                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_BASEINFO, params, new baseInfoResponseListener()));
                        }

                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(HrpAuthorizeActivity.this, "账号、密码或单位编号错误,请确认后再次尝试！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(HrpAuthorizeActivity.this, "账号、密码或单位编号错误,请确认后再次尝试！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any exception, such as a missing data field, closes the dialog with no toast,
                // and the chain stops.
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(HrpAuthorizeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(HrpAuthorizeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(HrpAuthorizeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }

    }

    /**
     * Handles the login response for every interface type except 2. It stores the user object,
     * sets admin and identity fields, requires HRP warehouse data, then requests the 3.0 menu list
     * through the code-block endpoint.
     */
    private class login3ResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // 加载对话框
            loadingDialog.setLoadingText("验证中");
            loadingDialog.show();
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean flag = response.getBoolean("success");
                String message = response.getString("msg");
                if (flag) {
                    JSONObject data = response.getJSONObject("data");
                    // The response nests two results: the outer success for the call and
                    // data.success for the HRP login; on the inner failure the server's own
                    // message is shown.
                    Boolean ywflag = data.getBoolean("success");
                    if (ywflag) {
                        JSONObject dataData = data.getJSONObject("data");
                        JSONObject userObj =dataData.getJSONObject("user");
                        AppPreference.putString("hrp_user_info", userObj.toString());
                        // Admin status is chosen by whether roleName contains the
                        // system-administrator role text; optString gives an empty string when
                        // roleName is missing, which sets admin to false.
                        if (userObj.optString("roleName").contains("系统管理员角色")){
                            LoginMessage.setIsAdmin(true);
                        }else {
                            LoginMessage.setIsAdmin(false);
                        }
                        // id is replaced by the server username, so if a phone number was typed,
                        // later requests and the stored binding use the username.
                        id = userObj.getString("username");
                        LoginMessage.setUserName(userObj.getString("trueName"));
                        LoginMessage.setUserGuid(userObj.getString("userId"));
                        LoginMessage.setDeptName(userObj.isNull("deptName") ? "" : userObj.getString("deptName"));
                        LoginMessage.setMobilePhone(userObj.getString("mobile"));
                        LoginMessage.setHbdwbh(userObj.getString("businessOfficeId"));
                        LoginMessage.setHbdwbhName(userObj.getString("businessOfficeName"));
                        LoginMessage.setDeptId(userObj.getString("deptId"));
                        LoginMessage.setDeptGuid(userObj.getString("deptCode"));
                        // Without a userHrp object the user has no warehouse data and binding
                        // stops with a toast; with it, the warehouse id and name fill dwbh,
                        // dwbhName and a single-entry dwbhList.
                        Boolean hasExtraData = !userObj.isNull("userHrp");
                        if (hasExtraData) {
                            JSONObject userHrpObj = userObj.getJSONObject("userHrp");
                            LoginMessage.setDwbh(userHrpObj.getString("warehouseId"));
                            LoginMessage.setDwbhName(userHrpObj.getString("warehouseName"));
                            // The list entry uses the same "code name" pairing that dealDwbhList
                            // produces, but without brackets.
                            LoginMessage.setDwbhList(userHrpObj.getString("warehouseId") +" "+userHrpObj.getString("warehouseName"));

                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("hrpId", id);
                            params.put("hrpPwd", pwd);
                            params.put("context" ,"ygt");
                            params.put("hrpUnitId", unitId);
                            // The code-block request names the block app_menulist and passes its
                            // own parameters as a JSON string, which is built here.
                            params.put("authDate", getDate());
                            params.put("orgNo" ,UserInfo.getUserInfo().getEmployee().getOrgNum());
                            // 3新增
                            params.put("codeBlockName" , "app_menulist");
                            JSONObject paramsObj = new JSONObject();
                            // The key is spelled as written; the request sends exactly "vesion"
                            // with value "3.0".
                            paramsObj.put("vesion" , "3.0");
                            params.put("params" , paramsObj.toString());
                            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new repairList3NewResponseListener()));
                        }
                        else {
                            loadingDialog.dismiss();
                            Toast.makeText(HrpAuthorizeActivity.this, "该账户无仓库数据，请确认后再次尝试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        loadingDialog.dismiss();
                        // data.message is read only on the failure branch; if it is missing the
                        // exception closes the dialog with no toast.
                        String mes = data.getString("message");
                        Toast.makeText(HrpAuthorizeActivity.this, mes, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(HrpAuthorizeActivity.this, "网络开小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(HrpAuthorizeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(HrpAuthorizeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(HrpAuthorizeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }

    }

    /**
     * Handles the final authorisation request, shared by every path. On success it stores the
     * binding, applies organisation-specific overrides, writes the HRP_INFO row when the table is
     * empty, and closes the activity; on failure it resets the authorisation state.
     */
    private class addResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * The dialog is dismissed here, so onSuccess never dismisses it itself.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        /**
         * The values stored below come from the activity fields, so pwd is the MD5 hash on the 3.0
         * path and the typed text on the type 2 path.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean flag = response.getBoolean("success");
                String message = response.getString("msg");
                if (flag) {
                    LoginMessage.setIsHrpAuthorized("1");
                    LoginMessage.setUserId(id);
                    LoginMessage.setUserPwd(pwd);
                    LoginMessage.setUserUnitId(unitId);
                    // 指定机构隐藏物流及绩效菜单
                    if ("fjsermyy".equals(LoginMessage.getOrgNo()) || "fjsermyy_test".equals(LoginMessage.getOrgNo())) {
                        // For the two organisation numbers in the condition, every logistics and
                        // performance flag is forced off after the menu parsing, so those menus
                        // stay hidden whatever the server granted.
                        LoginMessage.setLogisticsPlanApprove1(false);
                        LoginMessage.setLogisticsPlanApprove2(false);
                        LoginMessage.setLogisticsPlanApprove3(false);
                        LoginMessage.setLogisticsPlanApprove4(false);
                        LoginMessage.setLogisticsDept(false);
                        LoginMessage.setLogisticsApply(false);
                        LoginMessage.setLogisticsStock(false);
                        LoginMessage.setLogisticsStockIn(false);
                        LoginMessage.setLogisticsStockOut(false);
                        LoginMessage.setLogisticsOrder(false);
                        LoginMessage.setPerformanceRecord(false);
                        LoginMessage.setPerformancePersonal(false);
                        LoginMessage.setPerformanceDept(false);
                        LoginMessage.setPerformanceOnceMoney(false);
                        LoginMessage.setPerformanceSecondaryDept(false);
                        LoginMessage.setPerformanceSecondaryPersonal(false);
                    }
                    // Only the presence of any row is checked: if HRP_INFO already holds a row,
                    // nothing is inserted or updated, and the flags set above exist only in
                    // LoginMessage.
                    Cursor cursor = database.rawQuery("select * from HRP_INFO", null);
                    boolean isExit = cursor.moveToFirst();
                    if (!isExit) {
                        String userId = LoginMessage.getUserId();
                        String userPwd = LoginMessage.getUserPwd();
                        String userUnitId = LoginMessage.getUserUnitId();
                        String userName = LoginMessage.getUserName();
                        String userDept = LoginMessage.getDeptName();
                        String userGuid = LoginMessage.getUserGuid();
                        String dwbh = LoginMessage.getDwbh();
                        String dwbhName = LoginMessage.getDwbhName();
                        String mobilePhone = LoginMessage.getMobilePhone();
                        String dwbhList = LoginMessage.getDwbhList();
                        String hbdwbh = LoginMessage.getHbdwbh();
                        String deptId = LoginMessage.getDeptId();
                        String deptGuid = LoginMessage.getDeptGuid();
                        // Each boolean flag is stored as the text "true" or "false", so readers of
                        // HRP_INFO must compare strings.
                        String showRepairApprove = LoginMessage.getRepairApprove() ? "true" : "false";
                        String showRepairApply = LoginMessage.getRepairApply() ? "true" : "false";
                        String showRepairAccept = LoginMessage.getRepairAccept() ? "true" : "false";
                        String showRepairEvaluate = LoginMessage.getRepairEvaluate() ? "true" : "false";
                        String showAssetCheck = LoginMessage.getAssetCheck() ? "true" : "false";
                        String showAssetsCheck = LoginMessage.getAssetsCheck() ? "true" : "false";
                        String showRepairPolling = LoginMessage.getRepairPolling() ? "true" : "false";
                        String showRepairPolling1 = LoginMessage.getRepairPolling1() ? "true" : "false";
                        String showRepairPolling2 = LoginMessage.getRepairPolling2() ? "true" : "false";
                        String showRepairPolling3 = LoginMessage.getRepairPolling3() ? "true" : "false";
                        String showRepairPolling4 = LoginMessage.getRepairPolling4() ? "true" : "false";
                        String showAssetBack = LoginMessage.getAssetBack() ? "true" : "false";
                        String showAssetStatement = LoginMessage.getAssetStatement() ? "true" : "false";
                        String showPerformanceRecord = LoginMessage.getPerformanceRecord() ? "true" : "false";
                        String showPerformancePersonal = LoginMessage.getPerformancePersonal() ? "true" : "false";
                        String showPerformanceDept = LoginMessage.getPerformanceDept() ? "true" : "false";
                        String showLogisticsDept = LoginMessage.getLogisticsDept() ? "true" : "false";
                        String showLogisticsApply = LoginMessage.getLogisticsApply() ? "true" : "false";
                        String showLogisticsStock = LoginMessage.getLogisticsStock() ? "true" : "false";
                        String showLogisticsStockIn = LoginMessage.getLogisticsStockIn() ? "true" : "false";
                        String showLogisticsStockOut = LoginMessage.getLogisticsStockOut() ? "true" : "false";
                        String showLogisticsOrder = LoginMessage.getLogisticsOrder() ? "true" : "false";
                        String showLogisticsPlanApprove1 = LoginMessage.getLogisticsPlanApprove1() ? "true" : "false";
                        String showLogisticsPlanApprove2 = LoginMessage.getLogisticsPlanApprove2() ? "true" : "false";
                        String showLogisticsPlanApprove3 = LoginMessage.getLogisticsPlanApprove3() ? "true" : "false";
                        String showLogisticsPlanApprove4 = LoginMessage.getLogisticsPlanApprove4() ? "true" : "false";
                        String showPerformanceSecondaryPersonal = LoginMessage.getPerformanceSecondaryPersonal() ? "true" : "false";
                        String showPerformanceSecondaryDept = LoginMessage.getPerformanceSecondaryDept() ? "true" : "false";
                        String showPerformanceOnceMoney = LoginMessage.getPerformanceOnceMoney() ? "true" : "false";
                        String showReimburseNormal = LoginMessage.getReimburseNormal() ? "true" : "false";
                        String showReimburseTravel = LoginMessage.getReimburseTravel() ? "true" : "false";
                        String showReimburseSummary = LoginMessage.getReimburseSummary() ? "true" : "false";
                        String showAssetPurchaseApprove = LoginMessage.getAssetPurchaseApprove() ? "true" : "false";
                        String showAssetPurchaseList = LoginMessage.getAssetPurchaseList() ? "true" : "false";
                        String showApproveTodo = LoginMessage.getApproveTodo() ? "true" : "false";
                        String showApproveDone = LoginMessage.getApproveDone() ? "true" : "false";
                        String showContractApproveTodo = LoginMessage.getContractApproveTodo() ? "true" : "false";
                        String showContractApproveDone = LoginMessage.getContractApproveDone() ? "true" : "false";
                        String showDeptDirectCost = LoginMessage.getDeptDirectCost() ? "true" : "false";
                        String showPersonnelPersonInfo = LoginMessage.getPersonnelPersonInfo() ? "true" : "false";
                        String showPersonnelSalaryInfo = LoginMessage.getPersonnelSalaryInfo() ? "true" : "false";
                        String showOaStartProcess = LoginMessage.getOaStartProcess() ? "true" : "false";
                        String showOaSchedulingInfo = LoginMessage.getOaSchedulingInfo() ? "true" : "false";
                        String showOaAttendanceInfo = LoginMessage.getOaAttendanceInfo() ? "true" : "false";
                        String showOaMettingSign = LoginMessage.getOaMettingSign() ? "true" : "false";
                        String showOaMettingOrder = LoginMessage.getOaMettingOrder() ? "true" : "false";
                        String showOaMettingApprove = LoginMessage.getOaMettingApprove() ? "true" : "false";
                        String showOaMailSend = LoginMessage.getOaMailSend() ? "true" : "false";
                        String showOaMailReceive = LoginMessage.getOaMailReceive() ? "true" : "false";
                        String showOaMailDraft = LoginMessage.getOaMailDraft() ? "true" : "false";
                        String showOaMailRecycle = LoginMessage.getOaMailRecycle() ? "true" : "false";
                        String showOaStampApply = LoginMessage.getOaStampApply() ? "true" : "false";
                        String showOaStampApplyApprove = LoginMessage.getOaStampApplyApprove() ? "true" : "false";
                        String showApprove3Todo = LoginMessage.getApprove3Todo() ? "true" : "false";
                        String showOaPersonalTask = LoginMessage.getOaPersonalTask() ? "true" : "false";
                        String showOaProcessHandle = LoginMessage.getOaProcessHandle() ? "true" : "false";
                        String showBiPlatform = LoginMessage.getBiPlatform() ? "true" : "false";
                        String showAssetStockOutVerify = LoginMessage.getAssetStockOutVerify() ? "true" : "false";
                        String showAssetAllotOutVerify = LoginMessage.getAssetAllotOutVerify() ? "true" : "false";
                        String showAssetAllotInVerify = LoginMessage.getAssetAllotInVerify() ? "true" : "false";
                        String showAssetScrapApply = LoginMessage.getAssetScrapApply() ? "true" : "false";
                        String showAssetScrapApprove = LoginMessage.getAssetScrapApprove() ? "true" : "false";

                        // The values array is bound by position, so its order must match the
                        // column list exactly; adding a column means adding it in the same place
                        // in both lists, with 75 entries in each.
                        database.execSQL("insert into HRP_INFO(hrpId,hrpPwd,hrpUnitId,userName,userDept,userGuid,showRepairApprove,showRepairAccept,showRepairEvaluate,dwbh,hbdwbh,deptId,deptGuid,showPerformanceRecord,showPerformancePersonal,showPerformanceDept,dwbhList,showLogisticsDept,showLogisticsApply,showLogisticsStock,showLogisticsStockIn,showLogisticsStockOut,showLogisticsOrder,showLogisticsPlanApprove1,showLogisticsPlanApprove2,showLogisticsPlanApprove3,showLogisticsPlanApprove4,showPerformanceSecondaryDept,showPerformanceSecondaryPersonal,showPerformanceOnceMoney,showRepairApply,showAssetCheck,showRepairPolling,showAssetBack,showAssetStatement,showReimburseNormal,showReimburseTravel,showAssetPurchaseApprove,showAssetPurchaseList,showApproveTodo,showApproveDone,dwbhName,mobilePhone,showDeptDirectCost,showPersonnelPersonInfo,showPersonnelSalaryInfo,showOaStartProcess,showOaSchedulingInfo,showOaAttendanceInfo,showRepairPolling1,showRepairPolling2,showRepairPolling3,showRepairPolling4,showOaMettingSign,showOaMettingOrder,showContractApproveTodo,showContractApproveDone,showAssetsCheck,showOaMailSend,showOaMailReceive,showOaMailDraft,showOaMailRecycle,showOaStampApply,showApprove3Todo,showOaPersonalTask,showOaProcessHandle,showBiPlatform,showOaMettingApprove,showOaStampApplyApprove,showReimburseSummary,showAssetStockOutVerify,showAssetAllotOutVerify,showAssetAllotInVerify,showAssetScrapApply,showAssetScrapApprove) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new String[]{userId, userPwd, userUnitId, userName, userDept, userGuid, showRepairApprove, showRepairAccept, showRepairEvaluate, dwbh, hbdwbh, deptId, deptGuid, showPerformanceRecord, showPerformancePersonal, showPerformanceDept, dwbhList, showLogisticsDept, showLogisticsApply, showLogisticsStock, showLogisticsStockIn,
                                        showLogisticsStockOut, showLogisticsOrder, showLogisticsPlanApprove1, showLogisticsPlanApprove2, showLogisticsPlanApprove3, showLogisticsPlanApprove4, showPerformanceSecondaryDept, showPerformanceSecondaryPersonal, showPerformanceOnceMoney, showRepairApply, showAssetCheck, showRepairPolling, showAssetBack, showAssetStatement, showReimburseNormal, showReimburseTravel,
                                        showAssetPurchaseApprove, showAssetPurchaseList, showApproveTodo, showApproveDone, dwbhName, mobilePhone, showDeptDirectCost, showPersonnelPersonInfo, showPersonnelSalaryInfo, showOaStartProcess, showOaSchedulingInfo, showOaAttendanceInfo, showRepairPolling1, showRepairPolling2,
                                        showRepairPolling3, showRepairPolling4, showOaMettingSign, showOaMettingOrder, showContractApproveTodo, showContractApproveDone, showAssetsCheck, showOaMailSend, showOaMailReceive, showOaMailDraft, showOaMailRecycle, showOaStampApply, showApprove3Todo, showOaPersonalTask, showOaProcessHandle, showBiPlatform,
                                        showOaMettingApprove, showOaStampApplyApprove, showReimburseSummary, showAssetStockOutVerify, showAssetAllotOutVerify, showAssetAllotInVerify, showAssetScrapApply, showAssetScrapApprove});
                    }
                    // The cursor is closed on both branches, whether or not a row was inserted.
                    cursor.close();
                    // Default functions are set after the row is written, so they can use the new
                    // binding.
                    dBhelper.setDefaultFunctions();
                    Toast.makeText(HrpAuthorizeActivity.this, "授权成功，可以开始HRP操作", Toast.LENGTH_SHORT).show();
                    // needRefresh tells other screens to reload, and originPwd keeps the typed
                    // password next to the possibly hashed stored one.
                    LoginMessage.setNeedRefresh(true);
                    LoginMessage.setOriginPwd(originPwd);
                    finish();
                    // finish only schedules the close, so the elapsed time is still measured and
                    // logged after it.
                    long endTime = new Date().getTime();
                    logger.error("------------结束绑定，耗时" + (endTime - startTime) + "毫秒------------");
                } else {
                    // A rejected binding clears the authorised flag, both admin flags and the
                    // version map, so no partial state is left from login3ResponseListener.
                    LoginMessage.setIsHrpAuthorized("0");
                    LoginMessage.setIsAdmin(false);
                    LoginMessage.setIsAdminSwitch(false);
                    LoginMessage.setVersionMap("");
                    Toast.makeText(HrpAuthorizeActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Exceptions here are only printed; the dialog is still closed by onFinish.
                e.printStackTrace();
            }
        }

        /**
         * Same error handling as the other listeners; the extra dismiss is harmless alongside
         * onFinish.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(HrpAuthorizeActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(HrpAuthorizeActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(HrpAuthorizeActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();

            loadingDialog.dismiss();
        }

    }

    /**
     * Formats the current time as four-digit year, month, day, then 24-hour hours, minutes and
     * seconds, always 19 characters; a new SimpleDateFormat is built on each call.
     */
    private String getDateTime() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = new java.util.Date();
        return sf.format(date);
    }

    /**
     * The shared database handle is closed before its helper, because the handle was taken from
     * that helper in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
        if (db != null) {
            db.close();
        }
    }
}
