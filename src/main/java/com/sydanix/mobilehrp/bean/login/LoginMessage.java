/*
 * Keeps the signed-in session in static fields: strings named for the user, organisation and
 * department, password strings, dozens of Boolean flags named after app features, work-time
 * numbers, and a few cached strings, an array and a map. Each value goes in through its static
 * setter and comes back unchanged from its static getter, so every caller in the process reads and
 * writes one shared copy. No method checks, derives, copies or clears anything, and a value stays
 * until its setter is called again. No field is volatile and no access is synchronized, so callers
 * on different threads must order their own reads and writes.
 */
package com.sydanix.mobilehrp.bean.login;

import java.util.Map;

/**
 * Only static members are declared, so an instance made through the implicit public no-argument
 * constructor holds no state of its own; call the methods on the class, as in
 * LoginMessage.getUserId(). Object fields with no initializer start as null, and numeric
 * primitives start as 0.
 */
public class LoginMessage {
    /**
     * String fields here and below are stored exactly as passed in: nothing trims them, checks
     * their format or rejects null, so a getter returns null until its setter has run.
     */
    private static String url;                  //请求地址
    private static String id;                   //用户id
    private static String userGuid;             //用户唯一标识
    /**
     * Only setSessionId replaces this value, and the class keeps no expiry for it, so an old value
     * stays readable until it is overwritten.
     */
    private static String sessionId;            //口令
    private static String userPhone;            //用户手机号码
    private static String name;                 //用户姓名
    private static String userId;               //用户编号
    /**
     * This value lasts as long as the class stays loaded unless setUserPwd is called again. No
     * method resets a group of fields, so ending a session means calling each setter that matters
     * with null.
     */
    private static String userPwd;              //用户密码
    private static String userUnitId;           //单位代码
    private static String userName;             //用户名
    /**
     * The flags use the Boolean wrapper, so each has three states: null before any set, then true
     * or false. Unboxing an unset flag, as in if (LoginMessage.getRepairApprove()), throws
     * NullPointerException, while Boolean.TRUE.equals(LoginMessage.getRepairApprove()) just yields
     * false.
     */
    private static Boolean repairApprove;       //一卡通维修审批
    private static Boolean repairAccept;        //一卡通维修受理
    private static Boolean repairEvaluate;      //一卡通维修评价
    /**
     * This is the only field with an initializer, so getIsHrpAuthorized() returns "0" before any
     * set while every other String getter returns null. Because it is a String, tests need equals,
     * for example "1".equals(LoginMessage.getIsHrpAuthorized()), not ==.
     */
    private static String isHrpAuthorized = "0";    //是否进行HRP用户身份绑定 0否 1是

    private static String salaryPwd; //工资密码
    private static String orgNo;//单位编企业码、guid
    private static String orgId;//企业码、guid对应单位编码dwbh
    private static String deptName;//科室
    private static String dwbh;//单位编码
    private static String hbdwbh;//核算单位编号
    private static String deptId;//科室（部门code）
    private static String deptGuid;//科室（部门guid）
    private static Boolean  performanceRecord;//一卡通绩效填报
    private static Boolean performancePersonal;//一卡通个人绩效查询
    private static Boolean performanceDept;//一卡通科室绩效查询
    private static Boolean performanceSecondaryDept;//一卡通二级科室查询
    private static Boolean performanceSecondaryPersonal;//一卡通二级核算主体个人
    private static Boolean performanceOnceMoney;//一次性发放查询
    /**
     * The value is kept as one String. The class does not split it or check its separators, so any
     * parsing into separate codes is left to the caller.
     */
    private static String dwbhList;//单位编码（多个）

    private static Boolean logisticsDept;//科室后勤保障明细
    private static Boolean logisticsApply;//后勤保障申请单据
    private static Boolean logisticsStock;//出入库单据管理
    private static Boolean logisticsStockIn;//入库单据管理
    private static Boolean logisticsStockOut;//出库单据管理
    private static Boolean logisticsOrder;//后勤保障订单
    private static Boolean logisticsPlanApprove1;//后勤采购计划审批
    private static Boolean logisticsPlanApprove2;//后勤采买计划审批
    private static Boolean logisticsPlanApprove3;//后勤品管计划审批
    private static Boolean logisticsPlanApprove4;//后勤申领计划审批

   private static Boolean repairApply;//一卡通维修申请
   private static Boolean assetCheck;//固定资产核查
   private static Boolean assetsCheck;//低值资产盘点

   private static Boolean repairPolling;//一卡通维修巡检

   /**
    * The four numbered flags are independent of each other and of repairPolling; setting one
    * leaves all the others unchanged.
    */
   private static Boolean repairPolling1;//CT机巡检
   private static Boolean repairPolling2;//MR机巡检
   private static Boolean repairPolling3;//核磁巡检
   private static Boolean repairPolling4;//高压巡检

    private static Boolean sameDevice;//同一设备确认

    private static Boolean memberAtts;//公章借用申请
    private static Boolean assetBack;//资产退库
    private static Boolean assetStatement;//资产对账单
    private static Boolean allSalarys;//全员工资

    private static Boolean reimburseNormal;//日常报销
    private static Boolean reimburseTravel;//差旅报销

    /**
     * These five long fields start at 0 and are stored as given. No code here checks their order,
     * such as start before end, and a stored 0 cannot be told apart from a value that was never
     * set.
     */
    private static long workStartTime;//上班时间，以秒为单位
    private static long workEndTime;//收工时间，以秒为单位
    private static long napStartTime;//午休开始时间，以秒为单位
    private static long napEndTime;//午休结束时间，以秒为单位
    private static long midTime;//中间时间，以秒为单位
    /**
     * This is held in hours while the time fields above are in seconds, and nothing here converts
     * between them: a span of 28800 seconds matches a workHour of 8.0 (28800 / 3600). As a Double
     * it is null until set.
     */
    private static Double workHour;//上班时长，以小时为单位

    private static Boolean isRoot;//是否root
    /**
     * The field holds the array reference itself, so its rows and values belong to whoever built
     * the array; see setPlaces and getPlaces for the sharing this causes.
     */
    private static Double[][] places;//位置坐标

    private static Boolean isCheat;//是否作弊

    /**
     * Unlike the other fields, this name starts with capitals, which lets setYJAuthority assign it
     * without the class prefix.
     */
    private static Boolean YJAuthority;//是否绩拟申请单、预算申请单权限

    private static Boolean deptDirectCost;//科室直接成本查询权限

    private static Boolean assetScrapApply;//资产报废申请
    private static Boolean assetScrapApprove;//资产报废审批

    private static String dwbhName;
    private static String mobilePhone; //登录手机号码
    private static Boolean personnelPersonInfo; //人员信息查询

    private static Boolean personnelSalaryInfo; //薪资信息查询

    private static Boolean oaProcessHandle;//OA经办流程综合查询
    private static Boolean oaStartProcess;//OA启动流程综合查询
    private static Boolean oaPersonalTask;
    private static Boolean oaSchedulingInfo;//OA排班请假查询
    private static Boolean oaAttendanceInfo;//OA考勤记录查询

    /**
     * A primitive int, so it reads 0 until set; the class gives no meaning to particular numbers.
     */
    private static int orgInterfaceType;//企业码接口来源

    private static String currentCity;
    /**
     * Holds a reference to one Org object. The getter returns that same object, so changes made
     * through it are seen by every later reader.
     */
    private static Org orgInfo;//当前组织
    private static Boolean isAdmin;//全模块权限
    private static Boolean isYYAdmin;//医院管理员
    /**
     * The field is null before any set, which is neither true nor false, so code that treats false
     * as hidden must also decide what to do with null.
     */
    private static Boolean isAdminSwitch;//模块集合父权限控制  false-不可见

    private static String orgName;//企业码接口来源名称
    private static String caInfoToken;//ca信息标记
    private static String originPwd;//原密码
    private static int salaryPwdSwitch;//工资密码开关

    /**
     * A primitive int that starts at 0; the class defines no meaning for its values.
     */
    private static int isElas;

    /**
     * This reads oaMettingSign, which is declared further down. A method body may use a static
     * field before its written declaration, so the placement has no effect on behaviour.
     */
    public static Boolean getOaMettingSign() {
        return oaMettingSign;
    }

    public static void setOaMettingSign(Boolean oaMettingSign) {
        LoginMessage.oaMettingSign = oaMettingSign;
    }

    public static Boolean getOaMettingOrder() {
        return oaMettingOrder;
    }

    public static void setOaMettingOrder(Boolean oaMettingOrder) {
        LoginMessage.oaMettingOrder = oaMettingOrder;
    }

    /**
     * These are declared between accessor methods. Field order does not change initialisation here
     * because neither field has an initializer.
     */
    private static Boolean oaMettingSign;
    private static Boolean oaMettingOrder;
    private static String employeeId;//人员Id

    private static Boolean contractApproveTodo;   //合同审查审批管理-待审批经办台账
    private static Boolean contractApproveDone;   //合同审查审批管理-已审批经办台账

    private static Boolean oaMailSend;   //OA邮箱-发件箱
    private static Boolean oaMailReceive;   //OA邮箱-收件箱
    private static Boolean oaMailDraft;   //OA邮箱-草稿箱
    private static Boolean oaMailRecycle;   //OA邮箱-回收站

    private static Boolean oaStampApply;   //电子印章申请
    private static Boolean approve3Todo;   //待审批数量标识
    private static Boolean biPlatform;   //BI驾驶仓

    public static String getEmployeeId() {
        return employeeId;
    }

    public static void setEmployeeId(String employeeId) {
        LoginMessage.employeeId = employeeId;
    }

    public static String getSalaryPwd() {
        return salaryPwd;
    }

    public static void setSalaryPwd(String salaryPwd) {
        LoginMessage.salaryPwd = salaryPwd;
    }

    public static Boolean getYJAuthority() {
        return YJAuthority;
    }

    /**
     * The parameter yJAuthority differs from the field YJAuthority in case, so it does not hide
     * the field and this unqualified assignment writes the static field. Renaming the parameter to
     * match exactly would need the LoginMessage. prefix that the other setters use.
     */
    public static void setYJAuthority(Boolean yJAuthority) {
        YJAuthority = yJAuthority;
    }

    public static Boolean getIsCheat() {
        return isCheat;
    }

    public static void setIsCheat(Boolean isCheat) {
        LoginMessage.isCheat = isCheat;
    }

    /**
     * Returns the stored array itself, not a copy, so writing getPlaces()[0][1] = 2.0 changes what
     * every later caller sees. It returns null before setPlaces runs, and any inner element may be
     * null because elements are Double objects.
     */
    public static Double[][] getPlaces() {
        return places;
    }

    /**
     * Stores the caller's array reference, so edits the caller later makes to that array also show
     * up here. Passing null clears the stored places.
     */
    public static void setPlaces(Double[][] places) {
        LoginMessage.places = places;
    }

    public static Boolean getIsRoot() {
        return isRoot;
    }

    public static void setIsRoot(Boolean isRoot) {
        LoginMessage.isRoot = isRoot;
    }

    /**
     * Returns the wrapper, so assigning it to a primitive, as in double h =
     * LoginMessage.getWorkHour(), throws NullPointerException when nothing has been set.
     */
    public static Double getWorkHour() {
        return workHour;
    }

    public static void setWorkHour(Double workHour) {
        LoginMessage.workHour = workHour;
    }

    /**
     * Returns 0 when midTime was never set, which is the same as a deliberately stored 0.
     */
    public static long getMidTime() {
        return midTime;
    }

    public static void setMidTime(long midTime) {
        LoginMessage.midTime = midTime;
    }

    public static long getWorkStartTime() {
        return workStartTime;
    }

    public static void setWorkStartTime(long workStartTime) {
        LoginMessage.workStartTime = workStartTime;
    }

    public static long getWorkEndTime() {
        return workEndTime;
    }

    public static void setWorkEndTime(long workEndTime) {
        LoginMessage.workEndTime = workEndTime;
    }

    public static long getNapStartTime() {
        return napStartTime;
    }

    public static void setNapStartTime(long napStartTime) {
        LoginMessage.napStartTime = napStartTime;
    }

    public static long getNapEndTime() {
        return napEndTime;
    }

    public static void setNapEndTime(long napEndTime) {
        LoginMessage.napEndTime = napEndTime;
    }

    public static Boolean getReimburseNormal() {
        return reimburseNormal;
    }

    public static void setReimburseNormal(Boolean reimburseNormal) {
        LoginMessage.reimburseNormal = reimburseNormal;
    }

    public static Boolean getReimburseTravel() {
        return reimburseTravel;
    }

    public static void setReimburseTravel(Boolean reimburseTravel) {
        LoginMessage.reimburseTravel = reimburseTravel;
    }

    public static Boolean getAllSalarys() {
        return allSalarys;
    }

    public static void setAllSalarys(Boolean allSalarys) {
        LoginMessage.allSalarys = allSalarys;
    }

    public static Boolean getAssetStatement() {
        return assetStatement;
    }

    public static void setAssetStatement(Boolean assetStatement) {
        LoginMessage.assetStatement = assetStatement;
    }

    public static Boolean getAssetBack() {
        return assetBack;
    }

    public static void setAssetBack(Boolean assetBack) {
        LoginMessage.assetBack = assetBack;
    }

    public static Boolean getMemberAtts() {
        return memberAtts;
    }

    public static void setMemberAtts(Boolean memberAtts) {
        LoginMessage.memberAtts = memberAtts;
    }

    public static Boolean getSameDevice() {
        return sameDevice;
    }

    public static void setSameDevice(Boolean sameDevice) {
        LoginMessage.sameDevice = sameDevice;
    }

    public static String getUrl() {
        return url;
    }

    public static void setUrl(String url) {
        LoginMessage.url = url;
    }

    /**
     * id, userGuid and userId are separate fields with separate setters. Setting one does not
     * update the others, so callers must keep them consistent.
     */
    public static String getId() {
        return id;
    }

    public static void setId(String id) {
        LoginMessage.id = id;
    }

    public static String getUserGuid() {
        return userGuid;
    }

    public static void setUserGuid(String userGuid) {
        LoginMessage.userGuid = userGuid;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        LoginMessage.sessionId = sessionId;
    }

    public static String getUserPhone() {
        return userPhone;
    }

    public static void setUserPhone(String userPhone) {
        LoginMessage.userPhone = userPhone;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        LoginMessage.name = name;
    }

    /**
     * These one-line accessors behave exactly like the multi-line ones: each is a direct read or
     * write of the static field.
     */
    public static String getUserId() { return userId; }

    public static void setUserId(String userId) { LoginMessage.userId = userId; }

    public static String getUserPwd() { return userPwd; }

    public static void setUserPwd(String userPwd) { LoginMessage.userPwd = userPwd; }

    public static String getUserUnitId() { return userUnitId; }

    public static void setUserUnitId(String userUnitId) { LoginMessage.userUnitId = userUnitId; }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        LoginMessage.userName = userName;
    }

    public static void setRepairApprove(Boolean repairApprove) {
        LoginMessage.repairApprove = repairApprove;
    }

    public static Boolean getRepairApprove() {
        return repairApprove;
    }

    public static void setRepairAccept(Boolean repairAccept) {
        LoginMessage.repairAccept = repairAccept;
    }

    public static Boolean getRepairAccept() {
        return repairAccept;
    }

    public static void setRepairEvaluate(Boolean repairEvaluate) {
        LoginMessage.repairEvaluate = repairEvaluate;
    }

    public static Boolean getRepairEvaluate() {
        return repairEvaluate;
    }

    /**
     * Accepts any String, including null, which replaces the "0" default; after that,
     * getIsHrpAuthorized() returns null rather than "0".
     */
    public static void setIsHrpAuthorized(String isHrpAuthorized) {
        LoginMessage.isHrpAuthorized = isHrpAuthorized;
    }

    public static String getIsHrpAuthorized() {
        return isHrpAuthorized;
    }

    public static String getOrgNo() {
        return orgNo;
    }

    public static void setOrgNo(String orgNo) {
        LoginMessage.orgNo = orgNo;
    }

    public static String getOrgId() {
        return orgId;
    }

    public static void setOrgId(String orgId) {
        LoginMessage.orgId = orgId;
    }

    public static String getDeptName() {
        return deptName;
    }

    public static void setDeptName(String deptName) {
        LoginMessage.deptName = deptName;
    }

    public static String getDwbh() {
        return dwbh;
    }

    public static void setDwbh(String dwbh) {
        LoginMessage.dwbh = dwbh;
    }

    public static String getHbdwbh() {
        return hbdwbh;
    }

    public static void setHbdwbh(String hbdwbh) {
        LoginMessage.hbdwbh = hbdwbh;
    }

    public static String getDeptId() {
        return deptId;
    }

    public static void setDeptId(String deptId) {
        LoginMessage.deptId = deptId;
    }

    public static String getDeptGuid() {
        return deptGuid;
    }

    public static void setDeptGuid(String deptGuid) {
        LoginMessage.deptGuid = deptGuid;
    }

    public static Boolean getPerformanceRecord() {
        return performanceRecord;
    }

    public static void setPerformanceRecord(Boolean performanceRecord) {
        LoginMessage.performanceRecord = performanceRecord;
    }

    public static Boolean getPerformancePersonal() {
        return performancePersonal;
    }

    public static void setPerformancePersonal(Boolean performancePersonal) {
        LoginMessage.performancePersonal = performancePersonal;
    }

    public static Boolean getPerformanceDept() {
        return performanceDept;
    }

    public static void setPerformanceDept(Boolean performanceDept) {
        LoginMessage.performanceDept = performanceDept;
    }

    public static Boolean getPerformanceSecondaryDept() {
        return performanceSecondaryDept;
    }

    public static void setPerformanceSecondaryDept(Boolean performanceSecondaryDept) {
        LoginMessage.performanceSecondaryDept = performanceSecondaryDept;
    }

    public static Boolean getPerformanceSecondaryPersonal() {
        return performanceSecondaryPersonal;
    }

    public static void setPerformanceSecondaryPersonal(Boolean performanceSecondaryPersonal) {
        LoginMessage.performanceSecondaryPersonal = performanceSecondaryPersonal;
    }

    public static Boolean getPerformanceOnceMoney() {
        return performanceOnceMoney;
    }

    public static void setPerformanceOnceMoney(Boolean performanceOnceMoney) {
        LoginMessage.performanceOnceMoney = performanceOnceMoney;
    }

    public static String getDwbhList() {
        return dwbhList;
    }

    public static void setDwbhList(String dwbhList) {
        LoginMessage.dwbhList = dwbhList;
    }

    public static Boolean getLogisticsDept() {
        return logisticsDept;
    }

    public static void setLogisticsDept(Boolean logisticsDept) {
        LoginMessage.logisticsDept = logisticsDept;
    }

    public static Boolean getLogisticsApply() {
        return logisticsApply;
    }

    public static void setLogisticsApply(Boolean logisticsApply) {
        LoginMessage.logisticsApply = logisticsApply;
    }

    public static Boolean getLogisticsStock() {
        return logisticsStock;
    }

    public static void setLogisticsStock(Boolean logisticsStock) {
        LoginMessage.logisticsStock = logisticsStock;
    }

    public static Boolean getLogisticsStockIn() {
        return logisticsStockIn;
    }

    public static void setLogisticsStockIn(Boolean logisticsStockIn) {
        LoginMessage.logisticsStockIn = logisticsStockIn;
    }

    public static Boolean getLogisticsStockOut() {
        return logisticsStockOut;
    }

    public static void setLogisticsStockOut(Boolean logisticsStockOut) {
        LoginMessage.logisticsStockOut = logisticsStockOut;
    }

    public static Boolean getLogisticsOrder() {
        return logisticsOrder;
    }

    public static void setLogisticsOrder(Boolean logisticsOrder) {
        LoginMessage.logisticsOrder = logisticsOrder;
    }

    public static Boolean getLogisticsPlanApprove1() {
        return logisticsPlanApprove1;
    }

    public static void setLogisticsPlanApprove1(Boolean logisticsPlanApprove1) {
        LoginMessage.logisticsPlanApprove1 = logisticsPlanApprove1;
    }

    public static Boolean getLogisticsPlanApprove2() {
        return logisticsPlanApprove2;
    }

    public static void setLogisticsPlanApprove2(Boolean logisticsPlanApprove2) {
        LoginMessage.logisticsPlanApprove2 = logisticsPlanApprove2;
    }

    public static Boolean getLogisticsPlanApprove3() {
        return logisticsPlanApprove3;
    }

    public static void setLogisticsPlanApprove3(Boolean logisticsPlanApprove3) {
        LoginMessage.logisticsPlanApprove3 = logisticsPlanApprove3;
    }

    public static Boolean getLogisticsPlanApprove4() {
        return logisticsPlanApprove4;
    }

    public static void setLogisticsPlanApprove4(Boolean logisticsPlanApprove4) {
        LoginMessage.logisticsPlanApprove4 = logisticsPlanApprove4;
    }

    public static Boolean getRepairApply() {
        return repairApply;
    }

    public static void setRepairApply(Boolean repairApply) {
        LoginMessage.repairApply = repairApply;
    }

    public static Boolean getAssetCheck() {
        return assetCheck;
    }

    public static void setAssetCheck(Boolean assetCheck) {
        LoginMessage.assetCheck = assetCheck;
    }

    public static Boolean getAssetsCheck() {
        return assetsCheck;
    }

    public static void setAssetsCheck(Boolean assetsCheck) {
        LoginMessage.assetsCheck = assetsCheck;
    }

    public static Boolean getRepairPolling() {
        return repairPolling;
    }

    public static void setRepairPolling(Boolean repairPolling) {
        LoginMessage.repairPolling = repairPolling;
    }

    public static Boolean getRepairPolling1() {
        return repairPolling1;
    }

    public static void setRepairPolling1(Boolean repairPolling1) {
        LoginMessage.repairPolling1 = repairPolling1;
    }

    public static Boolean getRepairPolling2() {
        return repairPolling2;
    }

    public static void setRepairPolling2(Boolean repairPolling2) {
        LoginMessage.repairPolling2 = repairPolling2;
    }

    public static Boolean getRepairPolling3() {
        return repairPolling3;
    }

    public static void setRepairPolling3(Boolean repairPolling3) {
        LoginMessage.repairPolling3 = repairPolling3;
    }

    public static Boolean getRepairPolling4() {
        return repairPolling4;
    }

    public static void setRepairPolling4(Boolean repairPolling4) {
        LoginMessage.repairPolling4 = repairPolling4;
    }

    /**
     * approveTodo and several other fields used from here on are declared near the end of the
     * class. Reading a static field inside a method before its declaration is legal.
     */
    public static Boolean getApproveTodo() { return approveTodo; }

    public static void setApproveTodo(Boolean approveTodo) { LoginMessage.approveTodo = approveTodo; }

    public static Boolean getApproveDone() { return approveDone; }

    public static void setApproveDone(Boolean approveDone) { LoginMessage.approveDone = approveDone; }

    /**
     * Reading needRefresh does not reset it. A flag set to true stays true for every later reader
     * until some caller sets it to false or null.
     */
    public static Boolean getNeedRefresh() { return needRefresh; }

    public static void setNeedRefresh(Boolean needRefresh) { LoginMessage.needRefresh = needRefresh; }

    public static Boolean getAssetPurchaseApprove() {
        return assetPurchaseApprove;
    }

    public static void setAssetPurchaseApprove(Boolean assetPurchaseApprove) {
        LoginMessage.assetPurchaseApprove = assetPurchaseApprove;
    }

    public static Boolean getAssetAllotInVerify() { return assetAllotInVerify; }

    public static void setAssetAllotInVerify(Boolean assetAllotInVerify) { LoginMessage.assetAllotInVerify = assetAllotInVerify; }

    public static Boolean getAssetAllotOutVerify() { return assetAllotOutVerify; }

    public static void setAssetAllotOutVerify(Boolean assetAllotOutVerify) { LoginMessage.assetAllotOutVerify = assetAllotOutVerify; }

    public static Boolean getAssetStockOutVerify() { return assetStockOutVerify; }

    public static void setAssetStockOutVerify(Boolean assetStockOutVerify) { LoginMessage.assetStockOutVerify = assetStockOutVerify; }

    public static Boolean getAssetPurchaseList() { return assetPurchaseList; }

    public static void setAssetPurchaseList(Boolean assetPurchaseList) { LoginMessage.assetPurchaseList = assetPurchaseList; }

    /**
     * Returns the stored String unchanged, or null until setModelContact runs.
     */
    public static String getModelContact() { return modelContact; }

    public static void setModelContact(String modelContact) { LoginMessage.modelContact = modelContact; }

    public static String getModelAttendance() { return modelAttendance; }

    public static void setModelAttendance(String modelAttendance) { LoginMessage.modelAttendance = modelAttendance;}

    public static Boolean getHrpApproveCollect() {
        return hrpApproveCollect;
    }

    public static void setHrpApproveCollect(Boolean hrpApproveCollect) {
        LoginMessage.hrpApproveCollect = hrpApproveCollect;
    }

    public static String getDwbhName() {
        return dwbhName;
    }

    public static void setDwbhName(String dwbhName) {
        LoginMessage.dwbhName = dwbhName;
    }

    public static Boolean getDeptDirectCost() {
        return deptDirectCost;
    }

    public static void setDeptDirectCost(Boolean deptDirectCost) {
        LoginMessage.deptDirectCost = deptDirectCost;
    }

    /**
     * mobilePhone and userPhone are separate fields, and setting one leaves the other unchanged.
     */
    public static String getMobilePhone() {
        return mobilePhone;
    }

    public static void setMobilePhone(String mobilePhone) {
        LoginMessage.mobilePhone = mobilePhone;
    }

    public static Boolean getPersonnelPersonInfo() {
        return personnelPersonInfo;
    }

    public static void setPersonnelPersonInfo(Boolean personnelPersonInfo) {
        LoginMessage.personnelPersonInfo = personnelPersonInfo;
    }

    public static Boolean getPersonnelSalaryInfo() {
        return personnelSalaryInfo;
    }

    public static void setPersonnelSalaryInfo(Boolean personnelSalaryInfo) {
        LoginMessage.personnelSalaryInfo = personnelSalaryInfo;
    }

    public static Boolean getOaStartProcess() {
        return oaStartProcess;
    }

    public static void setOaStartProcess(Boolean oaStartProcess) {
        LoginMessage.oaStartProcess = oaStartProcess;
    }

    public static Boolean getOaPersonalTask() {
        return oaPersonalTask;
    }

    public static void setOaPersonalTask(Boolean oaPersonalTask) {
        LoginMessage.oaPersonalTask = oaPersonalTask;
    }

    public static Boolean getOaProcessHandle() {
        return oaProcessHandle;
    }

    public static void setOaProcessHandle(Boolean oaProcessHandle) {
        LoginMessage.oaProcessHandle = oaProcessHandle;
    }

    public static Boolean getOaSchedulingInfo() {
        return oaSchedulingInfo;
    }

    public static void setOaSchedulingInfo(Boolean oaSchedulingInfo) {
        LoginMessage.oaSchedulingInfo = oaSchedulingInfo;
    }

    public static Boolean getOaAttendanceInfo() {
        return oaAttendanceInfo;
    }

    public static void setOaAttendanceInfo(Boolean oaAttendanceInfo) {
        LoginMessage.oaAttendanceInfo = oaAttendanceInfo;
    }

    public static String getCurrentCity() {
        return currentCity;
    }

    public static void setCurrentCity(String currentCity) {
        LoginMessage.currentCity = currentCity;
    }

    public static String getOrgName() {
        return orgName;
    }

    public static void setOrgName(String orgName) {
        LoginMessage.orgName = orgName;
    }

    public static int getOrgInterfaceType() {
        return orgInterfaceType;
    }

    public static void setOrgInterfaceType(int orgInterfaceType) {
        LoginMessage.orgInterfaceType = orgInterfaceType;
    }

    /**
     * Returns an int that is 0 until set. The class does not limit it to 0 or 1 and does not link
     * it to salaryPwd.
     */
    public static int getSalaryPwdSwitch() {
        return salaryPwdSwitch;
    }

    public static void setSalaryPwdSwitch(int salaryPwdSwitch) {
        LoginMessage.salaryPwdSwitch = salaryPwdSwitch;
    }

    public static int getIsElas() {
        return isElas;
    }

    public static void setIsElas(int isElas) {
        LoginMessage.isElas = isElas;
    }

    public static Boolean getContractApproveTodo() {
        return contractApproveTodo;
    }

    public static void setContractApproveTodo(Boolean contractApproveTodo) {
        LoginMessage.contractApproveTodo = contractApproveTodo;
    }

    public static Boolean getContractApproveDone() {
        return contractApproveDone;
    }

    public static void setContractApproveDone(Boolean contractApproveDone) {
        LoginMessage.contractApproveDone = contractApproveDone;
    }

    public static Boolean getOaMailSend() {
        return oaMailSend;
    }

    public static void setOaMailSend(Boolean oaMailSend) {
        LoginMessage.oaMailSend = oaMailSend;
    }

    public static Boolean getOaMailReceive() {
        return oaMailReceive;
    }

    public static void setOaMailReceive(Boolean oaMailReceive) {
        LoginMessage.oaMailReceive = oaMailReceive;
    }

    public static Boolean getOaMailDraft() {
        return oaMailDraft;
    }

    public static void setOaMailDraft(Boolean oaMailDraft) {
        LoginMessage.oaMailDraft = oaMailDraft;
    }

    public static Boolean getOaMailRecycle() {
        return oaMailRecycle;
    }

    public static void setOaMailRecycle(Boolean oaMailRecycle) {
        LoginMessage.oaMailRecycle = oaMailRecycle;
    }

    public static Boolean getOaStampApply() {
        return oaStampApply;
    }

    public static void setOaStampApply(Boolean oaStampApply) {
        LoginMessage.oaStampApply = oaStampApply;
    }

    public static Boolean getApprove3Todo() {
        return approve3Todo;
    }

    public static void setApprove3Todo(Boolean approve3Todo) {
        LoginMessage.approve3Todo = approve3Todo;
    }

    /**
     * Returns the string exactly as it was set; the class does not parse or check its content.
     */
    public static String getMenuStr3() {
        return menuStr3;
    }

    public static void setMenuStr3(String menuStr3) {
        LoginMessage.menuStr3 = menuStr3;
    }

    public static String getHbdwbhName() {
        return hbdwbhName;
    }

    public static void setHbdwbhName(String hbdwbhName) {
        LoginMessage.hbdwbhName = hbdwbhName;
    }

    public static Boolean getBiPlatform() {
        return biPlatform;
    }

    public static void setBiPlatform(Boolean biPlatform) {
        LoginMessage.biPlatform = biPlatform;
    }

    public static Boolean getOaMettingApprove() {
        return oaMettingApprove;
    }

    public static void setOaMettingApprove(Boolean oaMettingApprove) {
        LoginMessage.oaMettingApprove = oaMettingApprove;
    }

    public static Boolean getOaStampApplyApprove() {
        return oaStampApplyApprove;
    }

    public static void setOaStampApplyApprove(Boolean oaStampApplyApprove) {
        LoginMessage.oaStampApplyApprove = oaStampApplyApprove;
    }

    public static String getTipsStr3() {
        return tipsStr3;
    }

    public static void setTipsStr3(String tipsStr3) {
        LoginMessage.tipsStr3 = tipsStr3;
    }

    public static String getUserIdCard() {
        return userIdCard;
    }

    public static void setUserIdCard(String userIdCard) {
        LoginMessage.userIdCard = userIdCard;
    }

    public static Boolean getReimburseSummary() {
        return reimburseSummary;
    }

    public static void setReimburseSummary(Boolean reimburseSummary) {
        LoginMessage.reimburseSummary = reimburseSummary;
    }

    /**
     * Returns the wrapper, which is null until setIsMainTabOpen runs, so unboxing it before then
     * throws NullPointerException.
     */
    public static Boolean getIsMainTabOpen(){
        return isMainTabOpen;
    }

    public static void setIsMainTabOpen(Boolean isMainTabOpen){
        LoginMessage.isMainTabOpen=isMainTabOpen;
    }

    public static Boolean getAssetScrapApply() {
        return assetScrapApply;
    }

    public static void setAssetScrapApply(Boolean assetScrapApply) {
        LoginMessage.assetScrapApply = assetScrapApply;
    }

    public static Boolean getAssetScrapApprove() {
        return assetScrapApprove;
    }

    public static void setAssetScrapApprove(Boolean assetScrapApprove) {
        LoginMessage.assetScrapApprove = assetScrapApprove;
    }

    public static Boolean getIsAdmin() {
        return isAdmin;
    }

    public static void setIsAdmin(Boolean isAdmin) {
        LoginMessage.isAdmin = isAdmin;
    }

    public static Boolean getIsYYAdmin() {
        return isYYAdmin;
    }

    public static void setIsYYAdmin(Boolean isYYAdmin) {
        LoginMessage.isYYAdmin = isYYAdmin;
    }

    public static Boolean getIsAdminSwitch() {
        return isAdminSwitch;
    }

    public static void setIsAdminSwitch(Boolean isAdminSwitch) {
        LoginMessage.isAdminSwitch = isAdminSwitch;
    }

    /**
     * Despite its name, this holds a String, not a Map, so any lookup by key requires the caller
     * to parse it first.
     */
    public static String getVersionMap() {
        return versionMap;
    }

    public static void setVersionMap(String versionMap) {
        LoginMessage.versionMap = versionMap;
    }

    public static String getRecordFile64() {
        return recordFile64;
    }

    public static void setRecordFile64(String recordFile64) {
        LoginMessage.recordFile64 = recordFile64;
    }

    /**
     * As with needRefresh, reading this flag leaves it unchanged; every later read returns the
     * same value until a caller sets it again.
     */
    public static Boolean getIsClearH5Cache() {
        return isClearH5Cache;
    }

    public static void setIsClearH5Cache(Boolean isClearH5Cache) {
        LoginMessage.isClearH5Cache = isClearH5Cache;
    }

    /**
     * Stored apart from userPwd and salaryPwd; the class never compares these values or keeps them
     * in step.
     */
    public static String getOriginPwd() {
        return originPwd;
    }

    public static void setOriginPwd(String originPwd) {
        LoginMessage.originPwd = originPwd;
    }

    public static String getCaInfoToken() {
        return caInfoToken;
    }

    public static void setCaInfoToken(String caInfoToken) {
        LoginMessage.caInfoToken = caInfoToken;
    }

    public static String getMyHospitalJsonStr() {
        return myHospitalJsonStr;
    }

    public static void setMyHospitalJsonStr(String myHospitalJsonStr) {
        LoginMessage.myHospitalJsonStr = myHospitalJsonStr;
    }

    public static String getMyProviderJsonStr() {
        return myProviderJsonStr;
    }

    public static void setMyProviderJsonStr(String myProviderJsonStr) {
        LoginMessage.myProviderJsonStr = myProviderJsonStr;
    }

    public static Org getOrgInfo() {
        return orgInfo;
    }

    public static void setOrgInfo(Org orgInfo) {
        LoginMessage.orgInfo = orgInfo;
    }

    /**
     * Returns the live map, not a copy, or null if setPwdSavedMap never ran. Before a map is set,
     * LoginMessage.getPwdSavedMap().put(key, value) throws NullPointerException; after that, the
     * same call changes the stored map directly.
     */
    public static Map<String, Long> getPwdSavedMap() {
        return pwdSavedMap;
    }

    /**
     * Keeps the caller's map reference. This class adds no locking, so whether concurrent updates
     * are allowed depends on the Map implementation passed in.
     */
    public static void setPwdSavedMap(Map<String, Long> pwdSavedMap) {
        LoginMessage.pwdSavedMap = pwdSavedMap;
    }

    /**
     * Returns a Long that is null until set, so an expression such as now -
     * LoginMessage.getLastOperateTime() unboxes it and throws NullPointerException in that case.
     */
    public static Long getLastOperateTime() {
        return lastOperateTime;
    }

    public static void setLastOperateTime(Long lastOperateTime) {
        LoginMessage.lastOperateTime = lastOperateTime;
    }

    /**
     * The response text is stored raw; nothing here parses it or checks that it is well formed.
     */
    public static String getMiniProgramResp() {
        return miniProgramResp;
    }

    public static void setMiniProgramResp(String miniProgramResp) {
        LoginMessage.miniProgramResp = miniProgramResp;
    }

    public static String getBmaxTicketUser() {
        return bmaxTicketUser;
    }

    public static void setBmaxTicketUser(String bmaxTicketUser) {
        LoginMessage.bmaxTicketUser = bmaxTicketUser;
    }

    /**
     * These fields back accessors declared above. Placing them after the methods changes nothing
     * at runtime because none of them has an initializer.
     */
    private static String versionMap;                  //升级Map
    private static String miniProgramResp;                   //小程序列表
    private static String bmaxTicketUser;                   //BmaxTicket用户
    private static String recordFile64;              //人脸识别照片Base64
    private static String modelAttendance;//自定义考勤URL
    private static String modelContact;//自定义租户中台URL

    /**
     * Boolean fields without comments follow the same rule as the flags above: null until set,
     * then true or false.
     */
    private static Boolean approveTodo;
    private static Boolean approveDone;
    private static Boolean needRefresh;
    private static Boolean assetPurchaseApprove;
    private static Boolean assetPurchaseList;
    private static Boolean assetStockOutVerify;
    private static Boolean assetAllotOutVerify;
    private static Boolean assetAllotInVerify;
    private static Boolean hrpApproveCollect;
    private static String hbdwbhName;
    private static String menuStr3;
    private static String tipsStr3;
    private static Boolean oaMettingApprove;
    private static Boolean oaStampApplyApprove;
    private static String userIdCard;
    private static Boolean reimburseSummary;
    private static Boolean isMainTabOpen;
    private static Boolean isClearH5Cache;
    private static String myHospitalJsonStr;
    private static String myProviderJsonStr;
    /**
     * The Map import at the top exists for this field's type. Through get, a missing key and a key
     * mapped to null both read as null.
     */
    private static Map<String, Long> pwdSavedMap;
    /**
     * A wrapper Long rather than long, so unlike the primitive time fields it starts as null
     * instead of 0.
     */
    private static Long lastOperateTime;

}
