/*
 * Holds the app's configuration: a server base address resolved when the class loads, fixed IDs
 * for third-party app integrations, and a large table of endpoint URLs. The base address comes
 * from passing the Release address to server() in the mobileoffice AppConfig class. Every URL in
 * NetWork is that result joined to a fixed path, so all endpoints follow one host choice.
 * NetWork's fields are built when NetWork is first touched, which forces this class's static
 * initializer, and with it the server() call, to run first. AppInfo, Debug and Release hold only
 * literal constants, so reading them needs no particular initialization order.
 */
package com.sydanix.mobilehrp;

/*
应用程序配置类：用于保存服务器地址及第三方应用设置
 */
public class AppConfig {
    /**
     * Set once, when AppConfig is initialized, by passing Release.BASE_SERVER_ADDRESS to server()
     * of the mobileoffice AppConfig. That class must be fully qualified, because the simple name
     * AppConfig here means this class. A method call result is not a compile-time constant. So
     * every NetWork URL that concatenates this field is computed at run time, not inlined into
     * callers. Each URL keeps whatever value the field held when NetWork was initialized. If
     * server() returned null, Java string concatenation would give URLs beginning with the text
     * "null".
     */
    private static  String BASE_SERVER_ADDRESS = com.sydanix.mobileoffice.AppConfig.server(Release.BASE_SERVER_ADDRESS);
    /**
     * A compile-time constant, so its value is fixed at build time and changing it takes a
     * rebuild. The address initializer above reads Release.BASE_SERVER_ADDRESS directly and does
     * not test this flag. Its value alone therefore does not change which address the NetWork URLs
     * use. Being private, it can be read only by code inside AppConfig and its nested types.
     */
    private final static boolean DEBUG = false; //true表示测试地址，发布时改为false

    //appId、schema、agentId均需要申请才有
    public static class AppInfo {
        // 云问讯的AppID
        public final static String YWX_CLIENT_ID = "YOUR_YWX_CLIENT_ID"; //正式ID
        /**
         * Test counterpart of the ID on the line above. Like every AppInfo field, it is a public
         * static final String set from a literal, so Java inlines the value into each class that
         * reads it. Editing it means recompiling those callers. Reading it never initializes
         * AppInfo or AppConfig, so it never triggers the server() call that sets the base address.
         */
        public final static String YWX_CLIENT_ID_TEST = "YOUR_YWX_CLIENT_ID_TEST"; //测试ID

        /**
         * Used alongside QY_SCHEMA and QY_AGENTID below. The three are independent literals, and
         * nothing in this class checks that they match one another. Because they are constants
         * inlined at compile time, all three must be changed, and their readers rebuilt, together.
         */
        public final static String QY_APPID = "YOUR_QY_APPID"; //企业微信id
        /**
         * Kept as a plain literal. No code here checks the prefix that the trailing comment
         * requires, so whatever is written here is used exactly as written by any caller that
         * reads it.
         */
        public final static String QY_SCHEMA = "YOUR_QY_SCHEMA"; //企业微信schema，以wwauth开头

        //企业微信自建应用的AgentId
        public final static String QY_AGENTID="YOUR_QY_AGENTID";

        //微信的AppID
        public final static String WX_ID="YOUR_WX_APPID"; //微信id
    }

    /**
     * Fields in an interface are implicitly public static final, so this literal address is a
     * compile-time constant that readers can reach without any initialization. The NetWork URLs
     * are built only from AppConfig's private base address, which the initializer above sets from
     * Release. This address therefore reaches those URLs only if it is passed to that initializer
     * instead.
     */
    public interface Debug{
        //调试环境
        String BASE_SERVER_ADDRESS_LOCAL = "http://192.168.6.217:9090/MOP";
    }

    /**
     * Interface fields here are implicitly public static final literals. BASE_SERVER_ADDRESS is
     * the argument given to server() when AppConfig's base address is set. BASE_SERVER_IP_PORT
     * holds only the host part, with no scheme or path, for callers that need the host alone. Both
     * names are resolved by scope. Inside NetWork, the unqualified BASE_SERVER_ADDRESS resolves to
     * AppConfig's private field, not to this one, because NetWork is nested in AppConfig and not
     * in Release. That is why the initializer above must qualify this one as
     * Release.BASE_SERVER_ADDRESS.
     */
    public interface Release{
        //正式服务器地址
        String BASE_SERVER_ADDRESS = "https://server.example/MOP";
        //服务器地址ip
        String BASE_SERVER_IP_PORT = "server.example";

    }

    /**
     * Each field is the resolved base address B followed by a path of the form
     * "/name!operation.action". For example, login is B + "/hrp!hrpLogin.action". Since every path
     * starts with "/", a B that ended in "/" would give a double slash. The fields are not
     * compile-time constants, so they cannot be case labels or annotation values. They are
     * computed once, in textual order, when NetWork is first initialized. All of them read the
     * same B, so their order does not affect their values. The enclosing class's private field is
     * reachable here because NetWork is nested inside AppConfig.
     */
    public static class NetWork{
        //登录地址
        public static final String URI_LOGIN = BASE_SERVER_ADDRESS + "/hrp!hrpLogin.action";
        //获取登录用户
        public static final String URI_BASEINFO = BASE_SERVER_ADDRESS + "/hrp!getUserInfo.action";
        //获取菜单
        public static final String URI_REPAIR_MENU_LIST =BASE_SERVER_ADDRESS+ "/hrp!getRepairMenuList.action";
        //核对工资密码
        public static final String URI_VERIFY_SALARY_PASSWORD = BASE_SERVER_ADDRESS + "/hrp!verifySalaryPassword.action";
        //修改工资密码
        public static final String URI_MODIFY_SALARY_PASSWORD = BASE_SERVER_ADDRESS + "/hrp!modifySalaryPassword.action";
        //修改密码
        public static final String URI_MODIFY_PASSWORD = BASE_SERVER_ADDRESS + "/hrp!modifyPassword.action";
        //记录合同用印用户信息
        public static final String URI_RECORD_EMPLOYEE_EXT_INFO = BASE_SERVER_ADDRESS + "/employee!recordEmployeeExtInfo.action";

        //**************************************对接HRP3.0********************************************//


        //获取登录地址
        public static final String URI_LOGIN_3=BASE_SERVER_ADDRESS + "/hrp!hrp3Login.action";
        //获取菜单
        public static final String URI_REPAIR_MENU_LIST_3 = BASE_SERVER_ADDRESS+"/hrp!hrp3AuthorityInfo.action";

        //执行存储过程调用
        public static final String URI_CODE_BLOCK = BASE_SERVER_ADDRESS + "/hrp!callCodeBlock.action";


        //**********************************************公共*****************************************//
        //公共审核查询
        public static final String URI_APPROVE_ALLDOCUMENTS = BASE_SERVER_ADDRESS + "/documents!getAllDocuments.action";
        //公共审核查询待审核单据list
        public static final String URI_APPROVE_TODO_DOCUMENTSLIST = BASE_SERVER_ADDRESS + "/documents!getTodoDocuments.action";
        //公共审核查询已审核单据list
        public static final String URI_APPROVE_DONE_DOCUMENTSLIST = BASE_SERVER_ADDRESS + "/documents!getDoneDocuments.action";

        //********************************************资产模块****************************************//
        ///////////////////////////////////////资产报废/////////////////////////////////////////////
        //资产报废详情
        public static final String URI_WASTING_INFO_DETAIL = BASE_SERVER_ADDRESS + "/wastingInfo!getWastingInfoDetail.action";
        //资产报废责任人提交(处室主任 专职院领导共用)
        public static final String URI_WASTING_INFO_HANDLE = BASE_SERVER_ADDRESS + "/wastingInfo!wastingInfoHandle.action";

        ///////////////////////////////////////资产借用/////////////////////////////////////////////
        //资产借用详情
        public static final String URI_BORROW_INFO_DETAIL = BASE_SERVER_ADDRESS + "/borrowInfo!getBorrowInfoDetail.action";
        //资产借用责任人提交
        public static final String URI_BORROW_INFO_HANDLE = BASE_SERVER_ADDRESS + "/borrowInfo!borrowInfoHandle.action";
        //资产借用的财务外出审核提交
        public static final String URI_BORROW_INFO_ACCOUNTANT = BASE_SERVER_ADDRESS + "/borrowInfo!getBorrowInfoAccountant.action";

        //********************************************资产模块****************************************//

        //--------------------------------------财务模块-----------------------------------------------//
        ///////////////////////////////////////合同/////////////////////////////////////////////
        //合同详情
        public static final String URI_CONTRACT_INFO_DETAIL = BASE_SERVER_ADDRESS + "/contractInfo!getContractInfoDetail.action";
        //合同审核提交
        public static final String URI_CONTRACT_INFO_HANDLE = BASE_SERVER_ADDRESS + "/contractInfo!contractInfoHandle.action";

        ///////////////////////////////////////报销/////////////////////////////////////////////
        //报销详情
        public static final String URI_REIMBURSE_DETAIL = BASE_SERVER_ADDRESS + "/reimburse!getReimburseDetail.action";
        //报销审核提交
        public static final String URI_REIMBURSE_HANDLE = BASE_SERVER_ADDRESS + "/reimburse!reimburseHandle.action";
        //报销的财务支付环节分录查看
        public static final String URI_REIMBURSE_FINANCE_ITEM = BASE_SERVER_ADDRESS + "/reimburse!getReimburseFinanceItemDetail.action";
        //报销的核算会计环节分录查看
        public static final String URI_REIMBURSE_ACCOUNTANT_ITEM = BASE_SERVER_ADDRESS + "/reimburse!getReimburseAccountantItemDetail.action";
        //获取报销单的预算余额
        public static final String URI_GET_BUDGET_BALANCE = BASE_SERVER_ADDRESS + "/reimburse!getReimburseBudgetBalanceDetail.action";
        //获取报销单的附件列表
        public static final String URI_GET_REIMBURSE_AFFIX_LIST = BASE_SERVER_ADDRESS + "/reimburse!getReimburseAffixList.action";
        //获取录入人的附件扫描资料
        public static final String URI_GET_REIMBURSE_AFFIX_DETAIL = BASE_SERVER_ADDRESS + "/reimburse!getReimburseAffixDetail.action";

        ///////////////////////////////////////因公出经费申请/////////////////////////////////////////////
        //因公出经费申请详情
        public static final String URI_REIMBURSE_TRAVEL_APPROVE_DETAIL = BASE_SERVER_ADDRESS + "/reimburseTravelApprove!getDetail.action";
        //因公出经费申请提交
        public static final String URI_REIMBURSE_TRAVEL_APPROVE_HANDLE = BASE_SERVER_ADDRESS + "/reimburseTravelApprove!handle.action";

        ///////////////////////////////////////摘要/////////////////////////////////////////////
        //摘要详情
        public static final String URI_SUMMARY_DETAIL = BASE_SERVER_ADDRESS + "/summary!getSummaryDetail.action";
        //摘要审核提交
        public static final String URI_SUMMARY_HANDLE = BASE_SERVER_ADDRESS + "/summary!summaryHandle.action";

        ///////////////////////////////////////设备商/////////////////////////////////////////////
        //设备商详情
        public static final String URI_DEVICE_DETAIL = BASE_SERVER_ADDRESS + "/deviceInfo!getDeviceInfoDetail.action";
        //设备商审核提交
        public static final String URI_DEVICE_HANDLE = BASE_SERVER_ADDRESS + "/deviceInfo!deviceInfoHandle.action";


        ///////////////////////////////////////业务申请/////////////////////////////////////////////
        //业务申请详情
        public static final String URI_BUSINESS_APPLY_DETAIL = BASE_SERVER_ADDRESS + "/businessApply!getDetail.action";
        //业务申请审核提交
        public static final String URI_BUSINESS_APPLY_HANDLE = BASE_SERVER_ADDRESS + "/businessApply!handle.action";
        //业务申请预算项目详情查看
        public static final String URI_BUSINESS_APPLY_BUDGET_ITEM = BASE_SERVER_ADDRESS + "/businessApply!getBudgetItemDetail.action";
        //获取业务申请的预算余额信息
        public static final String URI_GET_BUSINESS_APPLY_BUDGET_BALANCE = BASE_SERVER_ADDRESS + "/businessApply!getBudgetBalanceDetail.action";

        //--------------------------------------财务模块-----------------------------------------------//

        //********************************************维修模块****************************************//
        //维修审批详情
        public static final String URI_REPAIR_APPROVE_DETAIL_INFO = BASE_SERVER_ADDRESS + "/repair!getRepairDetailInfo.action";
        //维修历史审批详情
        public static final String URI_REPAIR_APPROVE_DETAIL_HISTORY = BASE_SERVER_ADDRESS + "/repair!getRepairHistoryDetailInfo.action";
        //维修审批菜单
        public static final String URI_REPAIR_APPROVE_MENU_LIST = BASE_SERVER_ADDRESS + "/repairApprove!getRepairApproveMenuList.action";
        //维修审批待办
        public static final String URI_REPAIR_APPROVE_TODO = BASE_SERVER_ADDRESS + "/repairApprove!getRepairApproveTodoList.action";
        //维修审批待办详情
        public static final String URI_REPAIR_APPROVE_TODO_DETAIL = BASE_SERVER_ADDRESS + "/repairApprove!getRepairApproveTodoDetail.action";
        //维修审批待办操作
        public static final String URI_REPAIR_APPROVE_TODO_OPERATE = BASE_SERVER_ADDRESS + "/repairApprove!repairApproveTodoHandle.action";
        //维修审批已办
        public static final String URI_REPAIR_APPROVE_DONE = BASE_SERVER_ADDRESS + "/repairApprove!getRepairApproveDoneList.action";
        //维修审批已办删除
        public static final String URI_REPAIR_APPROVE_DONE_DELETE = BASE_SERVER_ADDRESS + "/repairApprove!repairApproveDoneHandle.action";
        //维修验收列表
        public static final String URI_REPAIR_ACCEPT_LIST = BASE_SERVER_ADDRESS + "/repairAccept!getRepairAcceptList.action";
        //维修验收详情
        public static final String URI_REPAIR_ACCEPT_DETAIL = BASE_SERVER_ADDRESS + "/repairAccept!getRepairAcceptDetail.action";
        //维修验收详情扫一扫及保存
        public static final String URI_REPAIR_ACCEPT_OPERATE = BASE_SERVER_ADDRESS + "/repairAccept!repairAcceptHandle.action";
        //维修验收转入详情
        public static final String URI_REPAIR_ACCEPT_TRANSFER_DETAIL = BASE_SERVER_ADDRESS + "/repairAccept!getRepairAcceptTransferDetail.action";
        //维修验收转入详情提交
        public static final String URI_REPAIR_ACCEPT_TRANSFER_COMMIT = BASE_SERVER_ADDRESS + "/repairAccept!repairAcceptTransferHandle.action";
        //维修验收列表扫一扫
        public static final String URI_REPAIR_ACCEPT_OPERATE_FOR_LIST = BASE_SERVER_ADDRESS + "/repairAccept!handleForList.action";
        //维修验收关联单据
        public static final String URI_REPAIR_ACCEPT_RELEVANCE = BASE_SERVER_ADDRESS + "/repairAccept!relevance.action";
        //维修验收关联清单
        public static final String URI_REPAIR_ACCEPT_ASSETS_LIST = BASE_SERVER_ADDRESS + "/repairAccept!getAssetsList.action";
        //维修验收扫一扫信息获取
        public static final String URI_REPAIR_ACCEPT_SCAN_INFO = BASE_SERVER_ADDRESS + "/repairAccept!getScanInfo.action";

        //维修评价列表
        public static final String URI_REPAIR_EVALUATE_LIST = BASE_SERVER_ADDRESS + "/repairEvaluate!getRepairEvaluateList.action";
        //维修评价详情
        public static final String URI_REPAIR_EVALUATE_DETAIL = BASE_SERVER_ADDRESS + "/repairEvaluate!getRepairEvaluateDetail.action";
        //维修评价提交
        public static final String URI_REPAIR_EVALUATE_COMMIT = BASE_SERVER_ADDRESS + "/repairEvaluate!repairEvaluateHandle.action";

        //维修出差报告
        public static final String URI_REPAIR_TRAVEL_REPORT = BASE_SERVER_ADDRESS + "/repairHandle!getDocList.action";
        //维修出差报告提交
        public static final String URI_REPAIR_TRAVEL_REPORT_HANDLE = BASE_SERVER_ADDRESS + "/repairHandle!commit.action";

        //维修申请列表
        public static final String URI_REPAIR_APPLY_LIST = BASE_SERVER_ADDRESS + "/repairApply!getRepairApplyList.action";
        //维修申请删除
        public static final String URI_REPAIR_APPLY_LIST_DELETE = BASE_SERVER_ADDRESS + "/repairApply!repairApplyDelete.action";
        //维修申请编辑
        public static final String URI_REPAIR_APPLY_LIST_EDIT = BASE_SERVER_ADDRESS + "/repairApply!repairApplyEdit.action";
        //维修申请编辑提交或保存
        public static final String URI_REPAIR_APPLY_EDIT_GDZC_SAVE = BASE_SERVER_ADDRESS + "/repairApply!repairApplySave.action";
        //维修申请扫描固定资产添加
        public static final String URI_REPAIR_APPLY_ADD_ZC_INFO = BASE_SERVER_ADDRESS + "/repairApply!getRepairApplyAddInfo.action";
        //维修申请编辑扫一扫查询资产
        public static final String URI_REPAIR_APPLY_SCAN_ZC_INFO = BASE_SERVER_ADDRESS + "/repairApply!getRepairApplyScanInfo.action";
        //维修申请扫描固定资产提交
        public static final String URI_REPAIR_APPLY_ADD_ZC_COMMIT = BASE_SERVER_ADDRESS + "/repairApply!repairApplyCommit.action";
        //维修申请收藏固定资产list
        public static final String URI_REPAIR_APPLY_ADD_ZC_List = BASE_SERVER_ADDRESS + "/repairApply!getRepairApplyGdzcList.action";
        //维修申请收藏固定资产放置地点of固定资产list
        public static final String URI_REPAIR_APPLY_ADD_ZC_PLACE_List = BASE_SERVER_ADDRESS + "/repairApply!getRepairApplyPlaceList.action";
        //维修申请收藏固定资产使用部门of固定资产list
        public static final String URI_REPAIR_APPLY_ADD_ZC_DEPT_List = BASE_SERVER_ADDRESS + "/repairApply!getRepairApplyDeptList.action";
        //维修申请收藏固定资产放置地点list
        public static final String URI_REPAIR_APPLY_ADD_ZC_SAVE_PLACE_List = BASE_SERVER_ADDRESS + "/repairApply!getRepairApplySavePlaceList.action";
        //故障类型list
        public static final String URI_REPAIR_APPLY_TROUBLE_LIST = BASE_SERVER_ADDRESS + "/repairApply!getTroubleList.action";
        //登记固定资产维修人员list
        public static final String URI_REPAIR_APPLY_REGISTER_ZC_PERSON_LIST = BASE_SERVER_ADDRESS + "/repairApply!getPersonList.action";
        //维修处理单
        //维修处理单-详情
        public static final String URI_REPAIR_PROCESS_DETAIL = BASE_SERVER_ADDRESS + "/repairProcess!getRepairProcessDetail.action";
        //维修处理单-配件清单
        public static final String URI_REPAIR_PROCESS_FITTING_LIST = BASE_SERVER_ADDRESS + "/repairProcess!getRepairProcessFittingList.action";
        //维修处理单-报单-有费用
        public static final String URI_REPAIR_PROCESS_COST_HANDLE = BASE_SERVER_ADDRESS + "/repairProcess!repairProcessCostHandle.action";
        //维修处理单-报单-无费用
        public static final String URI_REPAIR_PROCESS_NO_COST_HANDLE = BASE_SERVER_ADDRESS + "/repairProcess!repairProcessNoCostHandle.action";
        //维修处理单-退回
        public static final String URI_REPAIR_PROCESS_BACK = BASE_SERVER_ADDRESS + "/repairProcess!back.action";
        //维修处理单已报单-退回
        public static final String URI_REPAIR_PROCESS_APPROVE_BACK = BASE_SERVER_ADDRESS + "/repairProcess!approveBack.action";
        //维修处理单-扫一扫：查询
        public static final String URI_REPAIR_PROCESS_SCAN_LIST = BASE_SERVER_ADDRESS + "/repairProcess!getScanList.action";
        //维修处理单-报单上传维修单据照片
        public static final String URI_REPAIR_PROCESS_UPLOAD_PHOTOS = BASE_SERVER_ADDRESS + "/repairProcess!uploadPhotos.action";



        //资产采购待审核审核单据列表(新)
        public static final String URI_ASSET_PURCHASE_APPROVE_TODO = BASE_SERVER_ADDRESS + "/assetPurchaseApprove!getTodoListNew.action";
        //资产采购待审（报审）
        public static final String URI_ASSET_PURCHASE_APPROVE_TODO_AMOUNT = BASE_SERVER_ADDRESS + "/hrp!getAssetsPurchaseApproveAmount.action";
        //资产采购待审（采审）
        public static final String URI_ASSET_PURCHASE_COLLECT_APPROVE_TODO_AMOUNT = BASE_SERVER_ADDRESS + "/hrp!getAssetsPurchaseCollectApproveAmount.action";
        //资产维修待验收
        public static final String URI_ASSET_REPAIR_ACCEPT_AMOUNT = BASE_SERVER_ADDRESS + "/hrp!getAssetsRepairAcceptAmount.action";
        //财务报销待审核
        public static final String URI_REIMBURSE_APPROVE_AMOUNT = BASE_SERVER_ADDRESS + "/hrp!getReimburseApproveAmount.action";
        //合同待审核
        public static final String URI_CONTRACT_APPROVE_AMOUNT = BASE_SERVER_ADDRESS + "/hrp!getContractApproveAmount.action";
        //维修待审核
        public static final String URI_ASSET_REPAIR_APPROVE_AMOUNT = BASE_SERVER_ADDRESS + "/hrp!getAssetsRepairApproveAmount.action";
        //人事待审（人事）
        public static final String URI_PERSONNEL_APPROVE_AMOUNT = BASE_SERVER_ADDRESS + "/hrp!getPersonnelApproveAmount.action";
        //出库核实
        public static final String URI_ASSET_STOCK_OUT_VERIFY_AMOUNT = BASE_SERVER_ADDRESS + "/assetStockOut!getVerifyList.action";
        //调拨（出）核实
        public static final String URI_ASSET_ALLOT_OUT_VERIFY_AMOUNT = BASE_SERVER_ADDRESS + "/assetAllot!getOutVerifyList.action";
        //调拨（入）核实
        public static final String URI_ASSET_ALLOT_IN_VERIFY_AMOUNT = BASE_SERVER_ADDRESS + "/assetAllot!getInVerifyList.action";
        //资产报废待审
        public static final String URI_ASSET_SCRAP_APPROVE_AMOUNT = BASE_SERVER_ADDRESS + "/hrp!getAssetsScrapApproveAmount.action";

        //上传附件
        public static final String URI_HRP_UPLOAD_FILES=BASE_SERVER_ADDRESS + "/hrp!commitFiles.action";
        //获取附件
        public static final String URI_HRP_GET_FILES=BASE_SERVER_ADDRESS + "/hrp!getFiles.action";
        //删除附件
        public static final String URI_HRP_DELETE_FILES=BASE_SERVER_ADDRESS + "/hrp!deleteFiles.action";

        //维修单据评价查询
        public static final String URI_REPAIR_DOC_AND_EVA_RANK=BASE_SERVER_ADDRESS + "/repair!getRank.action";
        //维修照片获取
        public static final String URI_GET_REPAIR_PHOTOS=BASE_SERVER_ADDRESS + "/repair!getPhotos.action";

        //特殊权限模块获取人员
        public static final String URI_GET_HRP_AUTHORIZE_INFO=BASE_SERVER_ADDRESS + "/hrp!getHrpAuthorizeInfo.action";
        //特殊权限添加授权人员
        public static final String URI_ADD_HRP_AUTHORIZE_INFO=BASE_SERVER_ADDRESS + "/hrp!addHrpAuthorizeInfo.action";
        //删除特殊权限模块人员
        public static final String URI_DELETE_HRP_AUTHORIZE_INFO=BASE_SERVER_ADDRESS + "/hrp!deleteHrpAuthorizeInfo.action";

        //********************************************后勤保障模块****************************************//
        //订货单
        public static final String URI_GET_LOGISTICS_ORDERS_LIST=BASE_SERVER_ADDRESS + "/logisticsOrders!getLogisticsOrdersList.action";
        /**
         * Shares the logisticsOrders path group with the order list URL just above and differs
         * only after the "!". Both are built from the same base address at NetWork initialization,
         * so a change to that address moves them together.
         */
        public static final String URI_GET_LOGISTICS_ORDERS_GOODS=BASE_SERVER_ADDRESS + "/logisticsOrders!getLogisticsOrdersGoods.action";
        //入库单/备货单
        public static final String URI_GET_LOGISTICS_STOCK_LIST=BASE_SERVER_ADDRESS + "/logisticsStock!getLogisticsStockList.action";
        /**
         * Sits under its own path group, logisticsStockIn, while the URL above uses
         * logisticsStock, even though one heading comment covers both. The two requests therefore
         * go to different server-side groups, and changing one path does not affect the other.
         */
        public static final String URI_GET_LOGISTICS_STOCK_IN_LIST=BASE_SERVER_ADDRESS + "/logisticsStockIn!getLogisticsStockInList.action";
        //出库单
        public static final String URI_GET_LOGISTICS_STOCK_OUT_LIST=BASE_SERVER_ADDRESS + "/logisticsStockOut!getLogisticsStockOutList.action";
        /**
         * Same logisticsStockOut path group as the stock-out list above, with upload as the
         * operation. Like every NetWork field, it is a string computed once from the base address
         * when NetWork is initialized. It holds only the target URL; the request payload is up to
         * the caller.
         */
        public static final String URI_GET_LOGISTICS_STOCK_OUT_UPLOAD=BASE_SERVER_ADDRESS + "/logisticsStockOut!upload.action";
        //申请单
        public static final String URI_GET_LOGISTICS_APPLY_LIST=BASE_SERVER_ADDRESS + "/logisticsApply!getLogisticsApplyList.action";
        /**
         * Pairs with the application list URL above under the logisticsApply path group and
         * differs only in the operation after the "!". It is fixed once NetWork has been
         * initialized.
         */
        public static final String URI_GET_LOGISTICS_APPLY_GOODS=BASE_SERVER_ADDRESS + "/logisticsApply!getLogisticsApplyGoods.action";

        //科室申领计划
        public static final String URI_GET_LOGISTICS_DEPT_PLAN_LIST=BASE_SERVER_ADDRESS + "/logisticsDeptPlan!getLogisticsDeptPlanList.action";
        /**
         * Companion to the department plan list URL above, sharing the logisticsDeptPlan path
         * group. Only the operation name after the "!" differs, so both follow the same base
         * address.
         */
        public static final String URI_GET_LOGISTICS_DEPT_PLAN_GOODS=BASE_SERVER_ADDRESS + "/logisticsDeptPlan!getLogisticsDeptPlanGoods.action";

        //员工绩效考核修改查看等待考核人员
        public static final String URI_GET_PERFORMANCE_DEPT_LIST=BASE_SERVER_ADDRESS + "/performance!getDeptList.action";
        /**
         * Shares the performance path group with the department list URL above. Both are covered
         * by the heading comment about staff waiting to be assessed, and they differ only in the
         * operation after the "!".
         */
        public static final String URI_GET_PERFORMANCE_PERSON_LIST=BASE_SERVER_ADDRESS + "/performance!getPersonList.action";
        //员工绩效评分
        public static final String URI_PERFORMANCE_GRADE_COMMIT=BASE_SERVER_ADDRESS + "/performance!gradeCommit.action";
        /**
         * A separate endpoint from gradeCommit above, though both sit under the performance group
         * and the scoring heading. They are distinct URLs, so choosing between them is the
         * caller's decision and not something derived here.
         */
        public static final String URI_PERFORMANCE_GRADE_SAVE=BASE_SERVER_ADDRESS + "/performance!gradeSave.action";
        //员工绩效评分修改
        public static final String URI_PERFORMANCE_GRADE_EDIT=BASE_SERVER_ADDRESS + "/performance!gradeEdit.action";

        //费用记录操作类型
        public static final String URI_PERFORMANCE_RECORD_TYPE_HANDLE=BASE_SERVER_ADDRESS + "/performanceRecord!chooseType.action";
        //费用记录等级别相关信息
        public static final String URI_GET_PERFORMANCE_RECORD_LEVEL_INFO=BASE_SERVER_ADDRESS + "/performanceRecord!getLevelInfo.action";
        //绩效费用记录当前用户：我的本月记录、我的今日记录
        public static final String URI_GET_PERFORMANCE_PERSONAL_RECORD=BASE_SERVER_ADDRESS + "/performancePersonalRecord!getRecordList.action";
        /**
         * Shares the performancePersonalRecord path group with the record list URL above. Per the
         * heading comment, that group serves both the monthly and the daily views, and this URL
         * reaches the daily one through its getTodayRecordList operation.
         */
        public static final String URI_GET_PERFORMANCE_PERSONAL_TODAY_RECORD=BASE_SERVER_ADDRESS + "/performancePersonalRecord!getTodayRecordList.action";
        /**
         * Delete operation in the same performancePersonalRecord path group as the two record
         * queries above. All three are built from one base address at NetWork initialization, so
         * they always point at the same server.
         */
        public static final String URI_PERFORMANCE_PERSONAL_RECORD_DELETE=BASE_SERVER_ADDRESS + "/performancePersonalRecord!delete.action";
        //绩效费用记录科室查询
        public static final String URI_GET_PERFORMANCE_DEPT_RECORD=BASE_SERVER_ADDRESS + "/performanceDeptRecord!getRecordList.action";

        //********************************************值班搜索主任模块****************************************//
        //值班搜索主任院区
        public static final String URI_GET_DIRECTOR_SEARCH_SCHEDULE_HOSPITAL_LIST=BASE_SERVER_ADDRESS + "/workOutside!fetchBranchOrg.action";
        //值班搜索主任人员
        public static final String URI_GET_DIRECTOR_SEARCH_SCHEDULE_PERSON_LIST=BASE_SERVER_ADDRESS + "/workOutside!fetchOrgDoctor.action";
        //值班搜索主任值班表详情
        public static final String URI_GET_DIRECTOR_SEARCH_SCHEDULE_DETAIL=BASE_SERVER_ADDRESS + "/workOutside!fetchWorkOutside.action";
        //工分查询
        public static final String URI_GET_DIRECTOR_SEARCH_WORKPOINT_DETAIL=BASE_SERVER_ADDRESS + "/workOutside!fetchBranchWorkStatData.action";
        //转诊查询
        public static final String URI_GET_DIRECTOR_SEARCH_TRANSFER=BASE_SERVER_ADDRESS + "/ttxStat!ttxStat.action";

        //********************************************二次绩效模块****************************************//
        //绩效二次获取类型
        public static final String URI_GET_PERFORMANCE_SECONDARY_INDEX_TYPE=BASE_SERVER_ADDRESS + "/performanceSecondary!getIndexType.action";
        //绩效二次人员、专科组收入获取组别
        public static final String URI_GET_PERFORMANCE_SECONDARY_GROUP=BASE_SERVER_ADDRESS + "/performanceSecondary!getGroup.action";
        //绩效二次人员查询获取指标
        public static final String URI_GET_PERFORMANCE_SECONDARY_INDEX_NAME=BASE_SERVER_ADDRESS + "/performanceSecondary!getIndexName.action";
        //绩效二次行政科总和（人、专科组）
        public static final String URI_GET_PERFORMANCE_SECONDARY_COMMON_LIST=BASE_SERVER_ADDRESS + "/performanceSecondary!getCommonList.action";
        //绩效二次专科组收入
        public static final String URI_GET_PERFORMANCE_SECONDARY_COMMON_DETAIL=BASE_SERVER_ADDRESS + "/performanceSecondary!getCommonDetail.action";
        //绩效二次人员查询，不同类型指标列表
        public static final String URI_GET_PERFORMANCE_SECONDARY_PERSONAL_DETAIL=BASE_SERVER_ADDRESS + "/performanceSecondary!getPersonalDetail.action";
        //绩效二次人员查询，具体某种指标
        public static final String URI_GET_PERFORMANCE_SECONDARY_DETAIL_ITEM=BASE_SERVER_ADDRESS + "/performanceSecondary!getDetailItem.action";

        //********************************************一次绩效模块****************************************//
        //查询绩效一次统计信息
        public static final String URI_GET_PERFORMANCE_ONCE_MONEY_DETAIL= BASE_SERVER_ADDRESS + "/performanceOnce!getMoneyDetail.action";
        //查询绩效一次指标明细信息
        public static final String URI_GET_PERFORMANCE_ONCE_MONEY_ITEM= BASE_SERVER_ADDRESS + "/performanceOnce!getMoneyItem.action";

        //********************************************上传固定资产照片模块****************************************//
        //上传固定资产照片
        public static final String URI_UPLOAD_ASSET_PHOTOS=BASE_SERVER_ADDRESS + "/assetUpload!upload.action";
        //检查上传固定资产照片
        public static final String URI_CHECK_UPLOAD_ASSET_PHOTOS=BASE_SERVER_ADDRESS + "/assetUpload!check.action";
        //上传固定资产组合照片查询部门列表
        public static final String URI_GET_ASSET_UPLOAD_DEPT=BASE_SERVER_ADDRESS + "/assetUpload!getDeptList.action";
        //上传固定资产组合照片查询资产列表
        public static final String URI_GET_ASSET_UPLOAD_List=BASE_SERVER_ADDRESS + "/assetUpload!getAssetList.action";

        //********************************************报销模块****************************************//
        //报销 缴款提交 列表
        public static final String URI_GET_PAY_SUBMIT_LIST=BASE_SERVER_ADDRESS + "/reimburseManager!getReimburseList.action";
        //报销 缴款提交 缴款详情
        public static final String URI_GET_PAY_SUBMIT_DETAIL=BASE_SERVER_ADDRESS + "/reimburseManager!getDetail.action";
        //报销 缴款提交科室
        public static final String URI_GET_PAY_SUBMIT_DEPARTMENT=BASE_SERVER_ADDRESS + "/reimburseManager!getReimburseDeptList.action";
        //报销 职能科室
        public static final String URI_GET_PAY_ZN_DEPARTMENT=BASE_SERVER_ADDRESS + "/reimburseManager!getReimburseFunctionDeptList.action";
        //报销 缴款提交缴款人
        public static final String URI_GET_PAY_SUBMIT_CUSTOMER=BASE_SERVER_ADDRESS + "/reimburseManager!getReimbursePersonList.action";
        //报销 缴款提交缴款方式
        public static final String URI_GET_PAY_SUBMIT_PAY_WAY=BASE_SERVER_ADDRESS + "/reimburseManager!getReimbursePayWay.action";
        //报销 缴款提交提交
        public static final String URI_GET_PAY_SUBMIT_SUPPLY=BASE_SERVER_ADDRESS + "/reimburseManager!reimburseCommit.action";
        //报销  缴款提交附件资料类型
        public static final String URI_GET_PAY_AFFIX_TYPE=BASE_SERVER_ADDRESS + "/reimburseManager!getReimburseAffixType.action";
        //报销 附件资料提交
        public static final String URI_PAY_AFFIX_HANDLE=BASE_SERVER_ADDRESS + "/reimburseManager!reimburseAffixHandle.action";

        //因公出申请开户行信息获取
        public static final String URI_GET_REIMBURSE_TRAVEL_BANK_LIST=BASE_SERVER_ADDRESS + "/reimburseTravel!getBankInfo.action";
        //因公出申请自动填充缴款申请
        public static final String URI_GET_REIMBURSE_TRAVEL_DETAIL=BASE_SERVER_ADDRESS + "/reimburseTravel!getDetail.action";
        //因公出经费省份信息
        public static final String URI_GET_REIMBURSE_TRAVEL_PROVINCE_LIST=BASE_SERVER_ADDRESS + "/reimburseTravel!getProvince.action";;
        //因公出经费费用类型
        public static final String URI_GET_REIMBURSE_TRAVEL_FEE_TYPE=BASE_SERVER_ADDRESS + "/reimburseTravel!getFeeType.action";;
        //因公出经费不同费用标准
        public static final String URI_GET_REIMBURSE_TRAVEL_FEE_STANDARD=BASE_SERVER_ADDRESS + "/reimburseTravel!getAid.action";;
        //因公出经费开单选择人员
        public static final String URI_GET_REIMBURSE_TRAVEL_DEPT_BILL=BASE_SERVER_ADDRESS + "/reimburseTravel!getDeptBillInfo.action";
        //因公出经费开单提交/保存
        public static final String URI_REIMBURSE_TRAVEL_DEPT_BILL_HANDLE=BASE_SERVER_ADDRESS + "/reimburseTravel!deptBillHandle.action";
        //因公出经费提交
        public static final String URI_REIMBURSE_TRAVEL_HANDLE=BASE_SERVER_ADDRESS + "/reimburseTravel!handle.action";

        //********************************************轮询设备模块****************************************//
        //轮询设备申请单列表
        public static final String URI_GET_REPAIR_POLLING_LIST=BASE_SERVER_ADDRESS + "/repairPolling!getRepairPollingList.action";
        //轮询设备申请单详情
        public static final String URI_GET_REPAIR_POLLING_DETAIL=BASE_SERVER_ADDRESS + "/repairPolling!getRepairPollingDetail.action";
        //轮询设备申请单（新增，编辑保存，删除，提交）
        public static final String URI_REPAIR_POLLING_HANDLE=BASE_SERVER_ADDRESS + "/repairPolling!repairPollingHandle.action";
        //轮询设备申请单（计划名称，途径类型）
        public static final String URI_GET_REPAIR_POLLING_PLAN=BASE_SERVER_ADDRESS + "/repairPolling!getRepairPollingPlan.action";
        //轮询设备申请单（申请部门）
        public static final String URI_GET_REPAIR_POLLING_DEPT=BASE_SERVER_ADDRESS + "/repairPolling!getRepairPollingDept.action";
        //轮询设备申请单（轮询时段）
        public static final String URI_GET_REPAIR_POLLING_TYPE=BASE_SERVER_ADDRESS + "/repairPolling!getRepairPollingType.action";

        //轮询设备接收单列表
        public static final String URI_GET_REPAIR_POLLING_LIST_FOR_LY=BASE_SERVER_ADDRESS + "/repairPolling!getListForLy.action";
        //轮询设备接收单扫一扫查询
        public static final String URI_GET_REPAIR_POLLING_ASSETS_LIST_FOR_LY=BASE_SERVER_ADDRESS + "/repairPolling!getAssetsListForLy.action";
        //轮询设备接收单详情
        public static final String URI_GET_REPAIR_POLLING_DETAIL_FOR_LY=BASE_SERVER_ADDRESS + "/repairPolling!getDetailForLy.action";
        //轮询设备接收单接收、拒绝
        public static final String URI_REPAIR_POLLING_HANDLE_FOR_LY=BASE_SERVER_ADDRESS + "/repairPolling!handleForLy.action";

        //********************************************后勤计划审批模块****************************************//
        //后勤计划审批-下库房列表
        public static final String URI_GET_LOGISTICS_PLAN_APPROVE_WAREHOUSE_LIST=BASE_SERVER_ADDRESS + "/logisticsPlanApprove!getLogisticsPlanApproveWarehouseList.action";
        //后勤计划审批列表
        public static final String URI_GET_LOGISTICS_PLAN_APPROVE_LIST=BASE_SERVER_ADDRESS + "/logisticsPlanApprove!getLogisticsPlanApproveList.action";
        //后勤计划审批详情
        public static final String URI_GET_LOGISTICS_PLAN_APPROVE_DETAIL=BASE_SERVER_ADDRESS + "/logisticsPlanApprove!getLogisticsPlanApproveDetail.action";
        //后勤计划审批提交
        public static final String URI_LOGISTICS_PLAN_APPROVE_HANDLE=BASE_SERVER_ADDRESS + "/logisticsPlanApprove!logisticsPlanApproveHandle.action";

        //********************************************资产盘点计划模块****************************************//
        //制定资产盘点计划列表
        public static final String URI_GET_ZCPD_PLAN_LIST=BASE_SERVER_ADDRESS + "/assetCheck!getPlanList.action";
        //资产盘点计划详情
        public static final String URI_GET_ZCPD_PLAN_DETAIL=BASE_SERVER_ADDRESS + "/assetCheck!getPlanDetail.action";
        //资产盘点计划提交/保存
        public static final String URI_ZCPD_PLAN_HANDLE=BASE_SERVER_ADDRESS + "/assetCheck!handle.action";
        //资产盘点计划（部门）
        public static final String URI_GET_ZCPD_PLAN_DEPT_LIST=BASE_SERVER_ADDRESS + "/assetCheck!getDept.action";
        //资产盘点计划删除
        public static final String URI_ZCPD_PLAN_DELETE=BASE_SERVER_ADDRESS + "/assetCheck!delete.action";
        //资产盘点计划更新
        public static final String URI_ZCPD_PLAN_UPDATE=BASE_SERVER_ADDRESS + "/assetCheck!update.action";

        //********************************************执行盘点模块****************************************//
        //执行盘点列表
        public static final String URI_GET_ASSETS_CHECK_STORAGE_LIST=BASE_SERVER_ADDRESS + "/assetsCheck!getStorageList.action";
        //执行盘点固定资产list
        public static final String URI_GET_ASSETS_CHECK_LIST=BASE_SERVER_ADDRESS + "/assetsCheck!getAssetsList.action";

        //********************************************维修验收模块****************************************//
        //维修验收发放单列表
        public static final String URI_GET_ASSETS_STATEMENT_LIST=BASE_SERVER_ADDRESS + "/repairAccept!getStatementList.action";
        //维修验收前扫一扫信息获取
        public static final String URI_ASSETS_BACK_HANDLE=BASE_SERVER_ADDRESS + "/repairAccept!getBack.action";
        //维修验收扫描发放单信息获取
        public static final String URI_ASSETS_BACK_BY_DOC_HANDLE=BASE_SERVER_ADDRESS + "/repairAccept!getBackByDoc.action";
        //维修回收列表
        public static final String URI_ASSETS_BACKED_LIST=BASE_SERVER_ADDRESS + "/repairAccept!getBackedList.action";
        //维修验收提交固定资产卡片上查询的信息
        public static final String URI_ASSETS_BACK_BY_SCAN_HANDLE=BASE_SERVER_ADDRESS + "/repairAccept!getBackByScan.action";
        //维修回收详情
        public static final String URI_ASSETS_BACKED_DETAIL=BASE_SERVER_ADDRESS + "/repairAccept!getBackedDetail.action";

        //********************************************小程序合同签署模块****************************************//
        //获取小程序信息
        public static final String URI_GET_APPLET_INFO=BASE_SERVER_ADDRESS + "/hrp!getAppletInfoForThird.action";
        //获取CA信息
        public static final String URI_CHECK_CA_INFO=BASE_SERVER_ADDRESS + "/hrp!checkCAInfoForThird.action";
        //记录第三方用户信息
        public static final String URI_RECORD_EMPLOYEE_OPERATE_INFO=BASE_SERVER_ADDRESS + "/employee!recordEmployeeOperateInfo.action";
    }
}
