/*
 * Builds the server URLs the app calls, and fixes all of them once when the class loads. DEBUG
 * picks a debug or a release base. server() can then swap that base's scheme and host for the
 * value of the sydanix.server system property, while keeping the path. NetWork appends per-action
 * paths to the result, while its OA entries name their own host and pass through server()
 * separately. Because everything runs in static initializers, the property must be set before
 * AppConfig or NetWork is first read; later changes have no effect.
 */
package com.sydanix.mobileoffice;

/**
 * Has only static members. BASE_SERVER_ADDRESS is assigned once, during class initialization, and
 * nothing in the class writes it again.
 */
public class AppConfig {

	/**
	 * Being a compile-time constant, this flag alone chooses between the Debug and Release bases;
	 * either choice still goes through server().
	 */
	private static final boolean DEBUG = false;

	/**
	 * Interface fields are implicitly public, static and final, so these act as named constants.
	 */
	public interface Debug {
		/**
		 * Read only when DEBUG is true.
		 */
		String BASE_SERVER_ADDRESS_LOCAL = "http://192.168.6.217:9090/MOP";

	}

	/**
	 * Used whenever DEBUG is false, which is its current value, so these are the bases in effect.
	 */
	public interface Release {
		/**
		 * NetWork appends paths that begin with a slash, so this base must not end with one, or
		 * every URL would gain a double slash.
		 */
		String BASE_SERVER_ADDRESS = "https://app-server.example/MOP";

		/**
		 * Holds just the host, with no scheme or path. It is not passed through server(), so the
		 * system property leaves it unchanged.
		 */
		String BASE_SERVER_IP_PORT = "app-server.example"; // 服务器地址

	}

	/** 正式服务器URL */
	private static String BASE_SERVER_ADDRESS = server(DEBUG ? Debug.BASE_SERVER_ADDRESS_LOCAL : Release.BASE_SERVER_ADDRESS);

	/** 系统属性 sydanix.server（协议+主机+端口，如 http://127.0.0.1:18731）设置时替换给定地址的协议与主机，未设置时用给定地址 */
	public static String server(String address) {
		// Looked up on every call, but in this class calls happen only during static
		// initialization, so a value set afterwards reaches none of the stored URLs.
		String server = System.getProperty("sydanix.server");
		return server == null ? address : address.replaceFirst("^https?://[^/]+", server);
	}

	/**
	 * Loading this nested class first initializes AppConfig, whose BASE_SERVER_ADDRESS its fields
	 * concatenate. Almost every entry is the base plus a path of the form /module!method.action,
	 * so moving the main server only means editing the base. Because these values depend on a
	 * method call, they are not compile-time constants; they are computed at run time rather than
	 * copied into callers.
	 */
	public static class NetWork {
		/** 用户登录 */
		public static final String URI_EXP_USER_LOGIN = BASE_SERVER_ADDRESS + "/user!login.action";

		/** 探访登录 */
		public static final String URI_EXP_USER_EXP_LOGIN = BASE_SERVER_ADDRESS + "/user!expLogin.action";

		/** 获取员工列表 */
		public static final String URI_FETCH_EMPLOYEES = BASE_SERVER_ADDRESS + "/user!fetchEmployees.action";

		/** 获取员工信息 */
		public static final String URI_FETCH_EMPLOYEE = BASE_SERVER_ADDRESS + "/user!fetchEmployee.action";

		/** 邀请码验证 */
		public static final String URI_INVITE_VALIDATE = BASE_SERVER_ADDRESS + "/user!inviteValidate.action";

		/** 不存在用户的人加入组织 */
		public static final String URI_EMPLOYEE_JOIN_ON_NOT_EXIST_USER = BASE_SERVER_ADDRESS
				+ "/user!employeeJoinOnNotExistUser.action";

		/** 已经存在用户的人加入组织 */
		public static final String URI_EMPLOYEE_JOIN_ON_EXIST_USER = BASE_SERVER_ADDRESS
				+ "/user!employeeJoinOnExistUser.action";

		/** 检测辅助登录帐号设备ID合法性 */
		public static final String URI_CHECK_DEVICE_ID = BASE_SERVER_ADDRESS + "/user!checkDeviceId.action";

		/** 获取YJ授权状态 */
		public static final String URI_GET_YJ_AUTHORITY_STATUS = BASE_SERVER_ADDRESS + "/user!getYJAuthorityStatus.action";

		/** YJ授权登录 */
		public static final String URI_YJ_AUTHORITY_LOGIN = BASE_SERVER_ADDRESS + "/user!authorityLogin.action";

		/** 获取组织信息 */
		public static final String URI_GET_ORG_INFO = BASE_SERVER_ADDRESS + "/user!getOrgInfo.action";

		/** OA单据信息接口 **/
		public static final String URI_GET_OA_DOC_HEADER = server("http://oa-server.example:6060/oaserver/process/");
		/**
		 * Unlike the other entries, the OA endpoints name their own host and port, which server()
		 * also rewrites when the property is set. Each one spells out the same process/ prefix
		 * held by URI_GET_OA_DOC_HEADER instead of building on it, so moving that server means
		 * editing every one.
		 */
		public static final String URI_GET_OA_DOC_APPLY_LIST = server("http://oa-server.example:6060/oaserver/process/commonBpm_processInstanceViewData.action");
		/**
		 * The separate list and detail entries ending in _1 further down point at oaDoc actions on
		 * the main base, not at this host.
		 */
		public static final String URI_GET_OA_DOC_APPROVE_LIST = server("http://oa-server.example:6060/oaserver/process/commonBpm_personalTaskListData.action");
		public static final String URI_GET_OA_DOC_APPLY_DETAIL = server("http://oa-server.example:6060/oaserver/process/commonBpm_getDocDetail.action");
		/**
		 * These paths use the commonBpm_ name style rather than the module!method form of the main
		 * base, so they cannot be built by the same concatenation.
		 */
		public static final String URI_OA_DOC_HANDLE = server("http://oa-server.example:6060/oaserver/process/commonBpm_startProcessAction.action");


		/** 获取企业通讯录IM信息 */
		public static final String URI_FETCH_CONTACT_IM_INFO = BASE_SERVER_ADDRESS + "/contact!fetchContactImInfo.action";

		/** 获取通讯录通的数据 */
		public static final String URI_FETCH_CONTACT_BOOK = BASE_SERVER_ADDRESS + "/contact!fetchContactBook.action";

		/** 获取通讯录人员详细信息 */
		public static final String URI_FETCH_CONTACT_DETAIL = BASE_SERVER_ADDRESS + "/contact!fetchContactDetail.action";

		/** 获取当日的工作任务信息 */
		public static final String URI_FETCH_DAILY_TASK_NOTIFY = BASE_SERVER_ADDRESS
				+ "/work!fetchDailyTaskNotify.action";

		/** 关闭工作任务信息 */
		public static final String URI_CLOSE_NOTIFY = BASE_SERVER_ADDRESS + "/work!closeNotify.action";

		/** 获取通知列表 */
		public static final String URI_FETCH_NOTIFY_LIST = BASE_SERVER_ADDRESS
				+ "/work!fetchDailyTaskNotifyHis.action";

		/** 获取当日的上班信息 */
		public static final String URI_FETCH_TODAY_WORK_AND_CLOCK_INFO = BASE_SERVER_ADDRESS
				+ "/attendance!getTodayWorkAndClockInfo.action";

		/** 上下班打卡 */
		public static final String URI_CLOCK = BASE_SERVER_ADDRESS + "/attendance!clock.action";

		/** 获取上下班打卡记录 */
		public static final String URI_FETCH_TODAY_CLOCK_RECORD = BASE_SERVER_ADDRESS
				+ "/attendance!fetchTodayClockRecord.action";

		/** 外勤打卡 */
		public static final String URI_WORKOUT_CLOCK = BASE_SERVER_ADDRESS + "/attendance!workoutClock.action";

		/** 获取外勤打卡记录 */
		public static final String URI_FETCH_TODAY_WORKOUT_CLOCK_RECORD = BASE_SERVER_ADDRESS
				+ "/attendance!fetchTodayWorkoutClockRecord.action";

		/** 获取异常记录 */
		public static final String URI_FETCH_ABNORMAL_RECORD = BASE_SERVER_ADDRESS
				+ "/attendance!getAbnormalRecord.action";

		/** 获取月度考勤统计 */
		public static final String URI_FETCH_MONTH_ATTENDANCE_STAT = BASE_SERVER_ADDRESS
				+ "/attendance!fetchMonthAttendanceStat.action";

		/** 获取考勤人员列表 */
		public static final String URI_FETCH_MEMBERS = BASE_SERVER_ADDRESS + "/attendance!getMembers.action";

		/** 获取考勤统计信息 */
		public static final String URI_FETCH_TODAY_STATISTICS = BASE_SERVER_ADDRESS
				+ "/attendance!getTodayStatistics.action";

		/** 获取考勤统计详情 */
		public static final String URI_FETCH_TODAY_STATISTICS_DETAIL = BASE_SERVER_ADDRESS
				+ "/attendance!getStatisticsDetail.action";

		/** 获取工资条月份 */
		public static final String URI_FETCH_SALARY_MONTH = BASE_SERVER_ADDRESS + "/salary!fetchSalaryMonth.action";

		/** 公告通知列表 */
		public static final String URI_FETCH_NOTICE = BASE_SERVER_ADDRESS + "/notice!list.action";

		/** 公告详情 */
		public static final String URI_FETCH_NOTICE_DETAIL = BASE_SERVER_ADDRESS + "/notice!detail.action";

		/** 我的申请 */
		public static final String URI_FETCH_MY_APPLY = BASE_SERVER_ADDRESS + "/approval!getMyApply.action";

		/** 待我审批 */
		public static final String URI_FETCH_MY_APPROVAL = BASE_SERVER_ADDRESS + "/approval!getMyApproval.action";

		/** 浏览记录 */
		public static final String URI_FETCH_MY_BROWSE = BASE_SERVER_ADDRESS + "/approval!getMyBrowse.action";

		/** 办结记录 */
		public static final String URI_FETCH_MY_HISTORY = BASE_SERVER_ADDRESS + "/approval!getMyHistory.action";

		/** 获取审批单模板 */
		public static final String URI_FETCH_FROM_TPL = BASE_SERVER_ADDRESS + "/approval!getFormTpl.action";

		/** 获取审批单模板详情 */
		public static final String URI_FETCH_FROM_TPL_DETAIL = BASE_SERVER_ADDRESS + "/approval!getFormTplDetail.action";

		/** 获取单个审批单信息 */
		public static final String URI_FETCH_ORG_FROM_DETAIL = BASE_SERVER_ADDRESS + "/approval!getOrgFormDetail.action";

		/** 获取审批人列表 */
		public static final String URI_FETCH_APPROVER_ADDRESS_BOOK = BASE_SERVER_ADDRESS
				+ "/approval!getApproverAddressBook.action";

		/** 保存草稿 */
		public static final String URI_SAVE_DRAFT = BASE_SERVER_ADDRESS + "/approval!saveDraft.action";

		/** 撤回审批 */
		public static final String URI_WITHDRAW_APPROVAL = BASE_SERVER_ADDRESS + "/approval!withdrawApproval.action";

		/** 重新提交审批 */
		public static final String URI_RESUBMIT_APPROVAL = BASE_SERVER_ADDRESS + "/approval!resubmitApproval.action";

		/** 提交审批 */
		public static final String URI_SUBMIT_APPROVAL = BASE_SERVER_ADDRESS + "/approval!submitApproval.action";

		/** 同意 */
		public static final String URI_APPROVE_PASS = BASE_SERVER_ADDRESS + "/approval!approvePass.action";

		/** 驳回 */
		public static final String URI_APPROVE_REJECT = BASE_SERVER_ADDRESS + "/approval!approveReject.action";

		/** 退回 */
		public static final String URI_APPROVE_RETURN = BASE_SERVER_ADDRESS + "/approval!approveReturn.action";

		/** 获取表单设计模板元素项 */
		public static final String URI_FETCH_FROM_TPL_ELE_ITEMS = BASE_SERVER_ADDRESS + "/approval!getFormTplEleItems.action";

		/** 会议室列表 */
		public static final String URI_FETCH_MEETING_ROOM = BASE_SERVER_ADDRESS + "/meeting!fetchMeetingRoom.action";

		/** 会议室状态 */
		public static final String URI_FETCH_MEETING_ORDER_STATUS = BASE_SERVER_ADDRESS
				+ "/meeting!fetchMeetingOrderStatus.action";

		/** 预定列表 */
		public static final String URI_FETCH_MEETING_ORDER_LIST = BASE_SERVER_ADDRESS
				+ "/meeting!fetchMeetingOrderList.action";

		/** 预定会议 */
		public static final String URI_ORDER_MEETING = BASE_SERVER_ADDRESS + "/meeting!orderMeeting.action";
		
		/** 会议室-我的预约 */
		public static final String URI_FETCH_MEETING_MY_ORDER = BASE_SERVER_ADDRESS + "/meeting!fetchMyOrder.action";
		
		/** 会议室-取消预定 */
		public static final String URI_DELETE_MEETING = BASE_SERVER_ADDRESS + "/meeting!deleteMeeting.action";
		
		/** 获取地图最近上报定位的员工位置 */
		public static final String URI_FETCH_EMPLOYEE_RECENT_LOCATIONS = BASE_SERVER_ADDRESS + "/employee!getRecentEmployeeLocations.action";
		
		/** V2获取地图最近上报定位的员工位置 */
		public static final String URI_FETCH_EMPLOYEE_RECENT_LOCATIONS_NEW = BASE_SERVER_ADDRESS + "/employee!getRecentEmployeeLocationsNew.action";
		
		/** 获取地图上所有员工位置 */
		public static final String URI_FETCH_ALL_EMPLOYEE_LOCATIONS_NEW = BASE_SERVER_ADDRESS + "/employee!getAllEmployeeLocationsNew.action";
		
		/** 获取地图上指定员工位置 */
		public static final String URI_FETCH_APPOINTMENT_EMPLOYEES_LOCATIONS = BASE_SERVER_ADDRESS + "/employee!fetchAppointEmployeesLocations.action";
		
		/** 获取附近员工位置 */
		public static final String URI_FETCH_NEARBY_EMPLOYEE_LOCATIONS = BASE_SERVER_ADDRESS + "/employee!fetchNearbyEmployeesLocations.action";
		
		/** 更新员工GPS位置信息 */
		public static final String URI_REPORT_LOCATION = BASE_SERVER_ADDRESS + "/employee!reportLocation.action";
		
		/** 解除员工设备绑定 */
		public static final String URI_UNBIND = BASE_SERVER_ADDRESS + "/employee!unbind.action";
		
		/** APP 更新用户个性签名 */
		public static final String URI_USER_SAVE_PERSONALIZED_SIGNATURE = BASE_SERVER_ADDRESS + "/user!updateUserPersonalizedSignature.action";
		
		/** APP 更新用户性别 */
		public static final String URI_EMPLOYEE_SAVE_SEX = BASE_SERVER_ADDRESS + "/user!updateEmployeeSex.action";
		
		/** APP 更新用户生日 */
		public static final String URI_EMPLOYEE_SAVE_BIRTHDAY = BASE_SERVER_ADDRESS + "/user!updateEmployeeBirthday.action";
		
		/** APP 更新用户姓名 */
		public static final String URI_EMPLOYEE_SAVE_NAME = BASE_SERVER_ADDRESS + "/user!updateUserName.action";
		
		/** APP 更新用户头像 */
		public static final String URI_EMPLOYEE_SAVE_ICON = BASE_SERVER_ADDRESS + "/user!updateUserIcon.action";
		
		/** APP 获取修改密码短信验证码 **/
		public static final String URI_GET_ALTER_PWD_SEND_SMS = BASE_SERVER_ADDRESS + "/safe!getAlterPwdSendSms.action";
		
		/** APP 修改密码 **/
		public static final String URI_UPDATE_PWD = BASE_SERVER_ADDRESS + "/safe!updatePwd.action";
		
		/** APP 获取重置密码短信验证码 **/
		public static final String URI_GET_RESET_PWD_SEND_SMS = BASE_SERVER_ADDRESS + "/safe!getResetPwdSendSms.action";
		
		/** APP 重置密码 **/
		public static final String URI_RESET_PWD = BASE_SERVER_ADDRESS + "/safe!resetPwd.action";
		
		/** 设备辅助账号登录-获取验证码 **/
		public static final String URI_LOGIN_SEND_SMS = BASE_SERVER_ADDRESS + "/safe!checkWxIdSendSms.action";
		
		/** APP 短信验证登录 **/
		public static final String URI_LOGIN_BY_SMS = BASE_SERVER_ADDRESS + "/user!loginBySms.action"; 
		
		/** 获取APPlastInfo **/
		public static final String URI_FETCH_LAST_APP_INFO = BASE_SERVER_ADDRESS + "/appInfo!fetchLastAppInfo.action";
		
		/** App相关路径 **/
		public static final String URI_GET_FILE_PATH = BASE_SERVER_ADDRESS + "/appInfo!getFilePath.action";
		
		/** 用户公用模块授权 **/
		public static final String URI_GET_COMMON_AUTHORIZE_INFO = BASE_SERVER_ADDRESS + "/authority!fetchModuleAuthority.action";
		
		/** 获取HRP用户授权 **/
		public static final String URI_GET_HRP_AUTHORIZE_INFO = BASE_SERVER_ADDRESS + "/hrp!getHrpAuthorizeInfo.action";
		
		/** 添加HRP用户授权 **/
		public static final String URI_ADD_HRP_AUTHORIZE_INFO = BASE_SERVER_ADDRESS + "/hrp!addHrpAuthorizeInfo.action";
		
		/** 删除HRP用户授权 **/
		public static final String URI_DELETE_HRP_AUTHORIZE_INFO = BASE_SERVER_ADDRESS + "/hrp!deleteHrpAuthorizeInfo.action";
		
		/** 获取用户待办数量 **/
		public static final String URI_FETCH_TODO_AMOUNT = BASE_SERVER_ADDRESS + "/user!fetchTodoAmount.action";
		
		/** 上传资产附件 **/
		public static final String URI_UPLOAD_ASSET_PHOTOS= BASE_SERVER_ADDRESS + "/assetUpload!upload.action";
		
		/** 获取个人工资信息 **/
		public static final String URI_GET_HRP_SALARY_INFO = BASE_SERVER_ADDRESS + "/hrpSalary!getSalary.action";
		
		/** 获取部门工资信息 **/
		public static final String URI_GET_HRP_DEPT_SALARY_INFO = BASE_SERVER_ADDRESS + "/hrpSalary!getDeptSalary.action";

		/** 获取我的申请列表 **/
		public static final String URI_GET_OA_DOC_APPLY_LIST_1 = BASE_SERVER_ADDRESS + "/oaDoc!getApplyList.action";
		/** 获取待办列表 **/
		public static final String URI_GET_OA_DOC_APPROVE_LIST_1 = BASE_SERVER_ADDRESS + "/oaDoc!getApproveList.action";
		/** 我的申请详情 **/
		public static final String URI_GET_OA_DOC_APPLY_DETAIL_1 = BASE_SERVER_ADDRESS + "/oaDoc!getApplyDetail.action";
		/** 待办详情 **/
		public static final String URI_GET_OA_DOC_APPROVE_DETAIL_1 = BASE_SERVER_ADDRESS + "/oaDoc!getApproveDetail.action";

		/** 获取公出的预定地点 **/
		public static final String URI_GET_OA_TRAVEL_PLACES = BASE_SERVER_ADDRESS + "/oaDoc!getTravelPlaces.action";
		/** 获取年假的信息 **/
		public static final String URI_GET_OA_YEAR_HOLIDAY = BASE_SERVER_ADDRESS + "/oaEmployee!getAnnualLeave.action";
	}
}
