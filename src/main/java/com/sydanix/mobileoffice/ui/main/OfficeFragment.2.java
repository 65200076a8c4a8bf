package com.sydanix.mobileoffice.ui.main;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.GeneralWebActivity;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.ui.HelpCenterActivity;
import com.sydanix.mobilehrp.ui.HrpSettingActivity;
import com.sydanix.mobilehrp.ui.assetsCheck.AssetsCheckScanDetailWebActivity;
import com.sydanix.mobilehrp.ui.director.DirectorSearchActivity;
import com.sydanix.mobilehrp.ui.repair.RepairDocAndEvaRankActivity;
import com.sydanix.mobilehrp.ui.repair.polling.RepairPollingListForLyWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdActivity;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import com.sydanix.mobileoffice.ui.office.approval.ApprovalActivity;
import com.sydanix.mobileoffice.ui.office.attendance.AttendanceTabActivity;
import com.sydanix.mobileoffice.ui.office.notice.ComNoticeActivity;
import com.sydanix.mobileoffice.ui.office.salary.SalaryWebActivity;
import com.sydanix.mobileoffice.util.DBhelper;
import com.sydanix.mobileoffice.util.MyDateUtil;
import com.sydanix.mobileoffice.util.Util;
import java.util.ArrayList;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Office tab fragment. It lays out service grids per section, routes item clicks to activities,
 * and tracks usage counts in the local database.
 */
public class OfficeFragment extends Fragment implements EasyPermissions.PermissionCallbacks,
		EasyPermissions.RationaleCallbacks{

	/**
	 * Function codes compared against each item's "code" entry to choose how it is launched.
	 */
	public static String APP_CODE_ACCEPT = "repair_accept";// 报修受理
	public static String APP_CODE_REPAIR_PROCESS = "repair_process";// 维修进度
	public static String APP_CODE_APPROVE = "repair_approve";// 维修审批
	public static String APP_CODE_PROCESS = "documents_process";// 公文处理
	public static String APP_CODE_CONTRACT = "documents_contract";// 合同审批
	public static String APP_CODE_ASSETS_COLLECT = "documents_assets_collect";// 资产采购汇总
	public static String APP_CODE_ASSETS = "documents_assets";// 固定资产申请处理
	public static String APP_CODE_LOGISTICS = "documents_logistics";// 后勤申请处理

	/**
	 * Request codes for startActivityForResult. Results arrive at the hosting activity, so these
	 * values must match what it checks.
	 */
	public static int RESULT_CODE_APPROVE = 6;// 维修审批返回值
	public static int RESULT_CODE_ACCEPT = 3;// 报修受理返回值
	public static int RESULT_CODE_LOGISTICS = 2;// 后勤申请处理返回值
	public static int RESULT_CODE_REPAIR_PROCESS = 4;// 维修进度返回值
	public static int RESULT_CODE_ASSETS = 1;// 固定资产申请处理返回值
	public static int RESULT_CODE_PROCESS = 0;// 公文处理返回值
	public static int RESULT_CODE_SEARCH_SCAN = 5;// 查询扫码
	/**
	 * Equals 7.
	 */
	public static int RESULT_CODE_SCAN = 0x07;// 扫码

	public Log logger = LogFactory.getLog(getClass());
	private DBHelper db;
	private String id;
	private View officeView;// 服务页面view
	private SwipeRefreshLayout mSwipeRefreshLayout;// 下拉刷新
	private GridView mGridView;// 服务gridview
	private GridView mGridViewHrp;// hrp服务gridview
	private PopupWindow myDirector;// 通讯录弹出页面
	private DisplayMetrics dm;//获取屏幕宽高


	private GridView mGridViewHrpUsual;// hrp常用服务gridview
	private GridView gvBi;// 智慧运营控制台
	private GridView gvReimburse;// 费用管理
	private GridView gvApprove;// 单证审批
	private GridView gvAssets;// 资产管理
	private GridView gvLogistics;// 后勤管理
	private GridView gvPerformance;// 绩效管理
	private GridView gvPersonnel;// 人事管理
	private GridView gvCost;// 成本管理
	private GridView gvOA;// OA办公
	private GridView gvOAMail;// OA邮箱
	private LinearLayout llUniversal;// 通用服务
	private LinearLayout llHrp;// HRP
	private LinearLayout llHrpUsual;// HRP常用
	private LinearLayout llBi;// 智慧运营控制台
	private LinearLayout llReimburse;// 费用管理
	private LinearLayout llApprove;// 单证审批
	private LinearLayout llAssets;// 资产管理
	private LinearLayout llLogistics;// 后勤管理
	private LinearLayout llPerformance;// 绩效管理
	private LinearLayout llPersonnel;// 人事管理
	private LinearLayout llCost;// 成本管理
	private LinearLayout llOA;// OA办公
	private LinearLayout llOAMail;// OA邮箱
	private TextView tvHrpHelpCenter;// HRP帮助中心入口
	private ArrayList<Map<String, Object>> commonAppList;// 服务列表
	private ArrayList<Map<String, Object>> tempCommonAppList;// 临时服务列表，用于处理数据
	private CommonAppAdapter commonAppAdapter;// 服务适配器
	private HrpAppAdapter hrpAppAdapter;// hrp服务适配器
	private ArrayList<Map<String, Object>> hrpAppList;// hrp服务列表
	private ArrayList<Map<String, Object>> biAppList;// 智慧运营控制台服务列表
	private ArrayList<Map<String, Object>> reimburseAppList;// 费用管理服务列表
	private ArrayList<Map<String, Object>> approveAppList;// 单证审批服务列表
	private ArrayList<Map<String, Object>> assetsAppList;// 资产管理服务列表
	private ArrayList<Map<String, Object>> logisticsAppList;// 后勤管理服务列表
	private ArrayList<Map<String, Object>> performanceAppList;// 绩效管理服务列表
	private ArrayList<Map<String, Object>> personnelAppList;// 人事管理服务列表
	private ArrayList<Map<String, Object>> costAppList;// 成本管理服务列表
	private ArrayList<Map<String, Object>> oaAppList;// OA办公服务列表
	private ArrayList<Map<String, Object>> oaMailAppList;// OA邮箱服务列表
	private ArrayList<Map<String, Object>> usualHrpAppList;// hrp常用服务列表

	private UsualHrpAppAdapter usualHrpAppAdapter;// hrp常用服务适配器
	private UsualHrpAppAdapter biAppAdapter;// 智慧运营控制台服务适配器
	private UsualHrpAppAdapter reimburseAppAdapter;// 费用管理服务适配器
	private UsualHrpAppAdapter approveAppAdapter;// 单证审批服务适配器
	private UsualHrpAppAdapter assetsAppAdapter;// 资产管理服务适配器
	private UsualHrpAppAdapter logisticsAppAdapter;// 后勤管理服务适配器
	private UsualHrpAppAdapter performanceAppAdapter;// 绩效管理服务适配器
	private UsualHrpAppAdapter personnelAppAdapter;// 人事管理服务适配器
	private UsualHrpAppAdapter costAppAdapter;// 成本管理服务适配器
	private UsualHrpAppAdapter oaAppAdapter;// OA办公服务适配器
	private UsualHrpAppAdapter oaMailAppAdapter;// OA邮箱服务适配器

	private LoadingDialog loadingDialog;// 加载框

	/**
	 * Being static, this holds the banner of whichever OfficeFragment instance ran init last.
	 */
	private static ImageView imgvBanner;// banner图片
	private ImageView imgvNoticeTip;// 通知提示图片
	private ImageView imgvNotice;// 通知图标

	private SQLiteDatabase database;
	private DBhelper dBhelper;

	private GdzcNotificationTask notifyTask;

	private LinearLayout llRank;// 绩效考核工单评分排行
	private RelativeLayout rlNotice;
	private RelativeLayout rlScan;
	private TextView tvDocTop;// 完成工单top1
	private TextView tvEvaTop;// 绩效考核top1
	private AMapLocationClient locationClient;

	/**
	 * Requires officeView to be inflated and the fragment attached, since every lookup goes
	 * through officeView and getActivity(). Lists are created before the adapters that are built
	 * on them.
	 */
	private void init() {
		notifyTask = new GdzcNotificationTask(getActivity());

		/** 判断是否需要重新对设备进行授权 **/
		String deviceId = AppPreference.getString("app_device_id", "");
		// The device counts as the bound one only when the same-device flag is set, a stored id
		// exists and it equals this device's id. An empty stored id always leads to the
		// authorisation check.
		if (AppPreference.getBoolean("app_same_device", false) 
				&& !StringUtils.isNull(deviceId) 
				&& deviceId.equals(Util.getDeviceId(getActivity()))) {// 判断该账号是否是绑定的
			// 设备未变动
			LoginMessage.setSameDevice(true);
		} else {
			// 设备不是同一设备
			LoginMessage.setSameDevice(false);
			// 判断是否要进行设备授权
			autoCheckDeviceId();
		}
		//获得当前版本信息
		LoginMessage.setVersionMap(AppPreference.getString("hrp_version_info", ""));

		db = new DBHelper(getActivity());
		// A single writable connection is opened here and shared by DBhelper and by every click
		// handler's queries and usage updates.
		database = db.getWritableDatabase();
		dBhelper = new DBhelper(getActivity(), database);

		dm = new DisplayMetrics();
		//获取屏幕信息
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		loadingDialog = new LoadingDialog(getActivity());
		// The adapters below are constructed with these same list objects. Reassigning a field
		// later would leave its grid showing the old list.
		hrpAppList = new ArrayList<Map<String, Object>>();
		biAppList = new ArrayList<Map<String, Object>>();
		approveAppList = new ArrayList<Map<String, Object>>();
		reimburseAppList = new ArrayList<Map<String, Object>>();
		assetsAppList = new ArrayList<Map<String, Object>>();
		logisticsAppList = new ArrayList<Map<String, Object>>();
		performanceAppList = new ArrayList<Map<String, Object>>();
		personnelAppList = new ArrayList<Map<String, Object>>();
		costAppList = new ArrayList<Map<String, Object>>();
		oaAppList = new ArrayList<Map<String, Object>>();
		oaMailAppList = new ArrayList<Map<String, Object>>();
		usualHrpAppList = new ArrayList<Map<String, Object>>();

		commonAppList = new ArrayList<Map<String, Object>>();
		tempCommonAppList = new ArrayList<Map<String, Object>>();

		mSwipeRefreshLayout = officeView.findViewById(R.id.swipe_refresh_layout);
		//下拉刷新的图标颜色
		mSwipeRefreshLayout.setColorSchemeResources(R.color.main_color);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				//hrp已经绑定或授权成功，否则无法获得用户信息
				if ("1".equals(LoginMessage.getIsHrpAuthorized()) && !StringUtils.isNull(LoginMessage.getUserId())) {
					initAuthorize();
					startRefreshAuthInfo();
				} else {
					//关闭下拉动画
					if (mSwipeRefreshLayout != null) {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}

			}
		});

		llUniversal = officeView.findViewById(R.id.ll_office_universal);
		// These org numbers hide the universal services section. All others show it.
		if("fjslyy".equals(LoginMessage.getOrgNo()) 
				|| "fjslyyny".equals(LoginMessage.getOrgNo())
				|| "fjsermyy".equals(LoginMessage.getOrgNo())
				|| "fjsermyy_test".equals(LoginMessage.getOrgNo())
				|| "3509020101".equals(LoginMessage.getOrgNo())){// 这些单位隐藏通用服务
			llUniversal.setVisibility(View.GONE);
		}else{
			llUniversal.setVisibility(View.VISIBLE);
		}
		llHrp = officeView.findViewById(R.id.ll_office_hrp);
		llHrpUsual = officeView.findViewById(R.id.ll_office_hrp_usual);
		llBi = officeView.findViewById(R.id.ll_office_bi);
		llApprove = officeView.findViewById(R.id.ll_office_documents_approve);
		llReimburse = officeView.findViewById(R.id.ll_office_reimburse_manager);
		llAssets = officeView.findViewById(R.id.ll_office_assets_manager);
		llLogistics = officeView.findViewById(R.id.ll_office_logistics_manager);
		llPerformance = officeView.findViewById(R.id.ll_office_performance_manager);
		llPersonnel = officeView.findViewById(R.id.ll_office_personnel_manager);
		llCost = officeView.findViewById(R.id.ll_office_cost_manager);
		llOA = officeView.findViewById(R.id.ll_office_oa_office);
		llOAMail = officeView.findViewById(R.id.ll_office_oa_mail);
		tvHrpHelpCenter = officeView.findViewById(R.id.tv_office_hrp_help_center);
		tvHrpHelpCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), HelpCenterActivity.class);
				startActivity(intent);
			}
		});
		imgvBanner = officeView.findViewById(R.id.imgv_office_banner);
		changeLogo();
		/* 服务 */
		mGridView = officeView.findViewById(R.id.grid_view);
		commonAppAdapter = new CommonAppAdapter(getActivity(), commonAppList);
		mGridView.setAdapter(commonAppAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item data is the map the adapter put in the view tag. "class" must be a Class,
				// and "tips" and "name" must be Integers, because unboxing a missing entry throws.
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				if (cls != null) {
					if (cls.equals(DirectorSearchActivity.class)) {// 通讯录
						// An open directory popup is dismissed first, so it is shown afresh,
						// centred on ll_office with no offset.
						if (myDirector.isShowing())
							myDirector.dismiss();
						myDirector.showAtLocation(getActivity().findViewById(R.id.ll_office), Gravity.CENTER, 0, 0);
						backgroundAlpha(0.8f);
					} else if (cls.equals(ApprovalActivity.class)) {
						int tips = (Integer) data.get("tips");
						Intent intent = new Intent(getActivity(), cls);
						// Approval always opens with ymd 0, and the pending count comes from the
						// item's "tips".
						intent.putExtra("ymd", 0);
						intent.putExtra("tips", tips);
						startActivity(intent);
					} else if (cls.equals(SalaryWebActivity.class)) {// 工资单
						// For these org numbers the payslip needs a bound HRP account. Only the
						// exact value "0" blocks, so any other value, null included, goes on to
						// the payslip.
						if("yncsyy".equals(LoginMessage.getOrgNo()) 
								|| "zzsyy".equals(LoginMessage.getOrgNo())
								|| "lysrmyy".equals(LoginMessage.getOrgNo())
								|| "qzrmyy".equals(LoginMessage.getOrgNo())
								|| "hmsrmyy".equals(LoginMessage.getOrgNo())
								|| "nasyy".equals(LoginMessage.getOrgNo()))
						{
							if("0".equals(LoginMessage.getIsHrpAuthorized())){
								ToastUtil.toast(getActivity(),"请先绑定HRP账户");
							}else
							{
								// Last month's SALARY_INFO row for this employee is marked read
								// before the payslip opens. The update runs only if such a row
								// exists. The same month string is passed as "ym".
								Cursor cur = database.rawQuery("select * from SALARY_INFO where ym=? and employee_id=?",
										new String[] { MyDateUtil.getLastMonthStr(), UserInfo.getEmployeeId() });
								if (cur.moveToFirst()) {
									database.execSQL("update SALARY_INFO set is_read=? where ym=? and employee_id=?",
											new String[] { "true", MyDateUtil.getLastMonthStr(), UserInfo.getEmployeeId() });
								}
								cur.close();
								Intent intent = new Intent(getActivity(), cls);
								intent.putExtra("ym", MyDateUtil.getLastMonthStr());
								startActivity(intent);
							}
						}else {
							Cursor cur = database.rawQuery("select * from SALARY_INFO where ym=? and employee_id=?",
									new String[] { MyDateUtil.getLastMonthStr(), UserInfo.getEmployeeId() });
							if (cur.moveToFirst()) {
								database.execSQL("update SALARY_INFO set is_read=? where ym=? and employee_id=?",
										new String[] { "true", MyDateUtil.getLastMonthStr(), UserInfo.getEmployeeId() });
							}
							cur.close();
							Intent intent = new Intent(getActivity(), cls);
							intent.putExtra("ym", MyDateUtil.getLastMonthStr());
							startActivity(intent);
						}
					} else if (cls.equals(AttendanceTabActivity.class)) {// 考勤
						Intent intent = new Intent(getActivity(), cls);
						// Attendance always opens on type 0.
						intent.putExtra("type", 0);
						startActivity(intent);
					}else if (cls.equals(GeneralWebActivity.class)
							||cls.equals(GeneralWithTitleWebActivity.class)) {// 通用H5
						logger.error("开始跳转----------------");
						// A missing webUrl becomes the string "null" rather than null.
						String webUrl = String.valueOf(data.get("webUrl"));
						Intent intent = new Intent(getActivity(), cls);
						intent.putExtra("webUrl", webUrl);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), cls);
						startActivity(intent);
					}
				}
			}
		});

		/* hrp服务 */
		mGridViewHrp = officeView.findViewById(R.id.grid_view_hrp);
		hrpAppAdapter = new HrpAppAdapter(getActivity(), hrpAppList);
		mGridViewHrp.setAdapter(hrpAppAdapter);
		mGridViewHrp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				if (cls != null) {
					logger.error("开始跳转----------------");
					Intent intent = new Intent(getActivity(), cls);
					startActivity(intent);
				}
			}
		});

		/* HRP常用服务 */
		mGridViewHrpUsual = officeView.findViewById(R.id.grid_view_hrp_usual);
		usualHrpAppAdapter = new UsualHrpAppAdapter(getActivity(), usualHrpAppList);
		mGridViewHrpUsual.setAdapter(usualHrpAppAdapter);
		mGridViewHrpUsual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				// String.valueOf turns a missing "code" into the string "null", and that string is
				// what gets counted.
				String code = String.valueOf(data.get("code"));
				if (cls != null) {
					// 更新本地功能点使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code,
							LoginMessage.getUserId());

					Intent intent = new Intent(getActivity(), cls);
					startActivity(intent);
				}
			}
		});

		/* 智慧运营控制台 */
		gvBi = officeView.findViewById(R.id.gv_bi);
		biAppAdapter = new UsualHrpAppAdapter(getActivity(), biAppList);
		gvBi.setAdapter(biAppAdapter);
		gvBi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				String code = String.valueOf(data.get("code"));
				String webUrl = String.valueOf(data.get("webUrl"));
				// "name" is a string resource id. It is resolved here to become the page title.
				int name = (Integer) data.get("name");
				if (cls != null) {
					// 更新本地功能点使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code,
							LoginMessage.getUserId());

					Intent intent = new Intent(getActivity(), cls);
					intent.putExtra("webUrl", webUrl);
					intent.putExtra("title", getString(name));
					startActivity(intent);
				}
			}
		});

		/* 单证审批 */
		gvApprove = officeView.findViewById(R.id.gv_documents_approve);
		approveAppAdapter = new UsualHrpAppAdapter(getActivity(), approveAppList);
		gvApprove.setAdapter(approveAppAdapter);
		gvApprove.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				String code = String.valueOf(data.get("code"));
				if (cls != null) {
					// 更新本地功能点使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code,
							LoginMessage.getUserId());

					Intent intent = new Intent(getActivity(), cls);
					// The three H5 approval entries differ only in appType: "all" for document
					// processing, "ht" for contracts, "cghz" for asset purchase summaries.
					// isCollect is "1" or "0" from the HRP approve-collect flag.
					if (APP_CODE_PROCESS.equals(code)) {// 公文处理
						intent.putExtra("webUrl", String.valueOf(data.get("webUrl")));
						intent.putExtra("isCollect",LoginMessage.getHrpApproveCollect()?"1":"0");
						intent.putExtra("appType","all");
						// getActivity().startActivityForResult is used, so the result goes to the
						// hosting activity's onActivityResult, not this fragment's. Process,
						// contract and asset-collect entries all use request code
						// RESULT_CODE_PROCESS (0), so the result alone cannot tell them apart.
						getActivity().startActivityForResult(intent,RESULT_CODE_PROCESS);
					} else if (APP_CODE_CONTRACT.equals(code)) {// 合同办理
						intent.putExtra("webUrl", String.valueOf(data.get("webUrl")));
						intent.putExtra("isCollect", LoginMessage.getHrpApproveCollect()?"1":"0");
						intent.putExtra("appType", "ht");
						getActivity().startActivityForResult(intent, RESULT_CODE_PROCESS);
					} else if (APP_CODE_ASSETS_COLLECT.equals(code)) {// 资产采购汇总
						intent.putExtra("webUrl", String.valueOf(data.get("webUrl")));
						intent.putExtra("isCollect", LoginMessage.getHrpApproveCollect()?"1":"0");
						intent.putExtra("appType", "cghz");
						getActivity().startActivityForResult(intent, RESULT_CODE_PROCESS);
					} else if (APP_CODE_ASSETS.equals(code)) {// 固定资产处理
						// Asset and logistics applications get no webUrl extra. They return under
						// request codes 1 and 2.
						getActivity().startActivityForResult(intent, RESULT_CODE_ASSETS);
					} else if (APP_CODE_LOGISTICS.equals(code)){//后勤资产处理
						getActivity().startActivityForResult(intent, RESULT_CODE_LOGISTICS);
					}else{
						intent.putExtra("webUrl", String.valueOf(data.get("webUrl")));
						startActivity(intent);
					}
				}
			}
		});

		/* 费用管理 */
		gvReimburse = officeView.findViewById(R.id.gv_reimburse_manager);
		reimburseAppAdapter = new UsualHrpAppAdapter(getActivity(), reimburseAppList);
		gvReimburse.setAdapter(reimburseAppAdapter);
		gvReimburse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				String code = String.valueOf(data.get("code"));
				String webUrl = String.valueOf(data.get("webUrl"));
				if (cls != null) {
					// 更新本地功能点使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code,
							LoginMessage.getUserId());

					Intent intent = new Intent(getActivity(), cls);
					intent.putExtra("webUrl", webUrl);
					startActivity(intent);
				}
			}
		});

		/* 资产管理 */
		gvAssets = officeView.findViewById(R.id.gv_assets_manager);
		assetsAppAdapter = new UsualHrpAppAdapter(getActivity(), assetsAppList);
		gvAssets.setAdapter(assetsAppAdapter);
		gvAssets.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				String name = getString((Integer) data.get("name"));
				String code = String.valueOf(data.get("code"));
				if (cls != null) {
					// 更新本地功能点使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code,
							LoginMessage.getUserId());

					// The repair-handle entry is matched by its display name before any class
					// check, so it always opens the code-type dialog whatever class it carries.
					// Both sides go through getString, so renaming the resource keeps the match.
					if (name.equals(getString(R.string.title_activity_repair_handle))) {
						chooseCodeTypeDialog();
					} else if (cls.equals(ZcpdActivity.class)) { // 资产盘点
						// Inventory needs the offline department table. If ZCPD_DEPTS has no rows,
						// the user is sent to the HRP settings page with a toast. The cursor is
						// closed on both paths.
						Cursor cursor = database.rawQuery("select * from ZCPD_DEPTS", null);
						if (cursor.moveToFirst()) {
							Intent intent = new Intent(getActivity(), cls);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(), HrpSettingActivity.class);// 跳转到设置界面
							startActivity(intent);
							Toast.makeText(getActivity(), "请先导入离线数据", Toast.LENGTH_SHORT).show();
						}
						cursor.close();
					} else if (cls.equals(AssetsCheckScanDetailWebActivity.class)) { // 智慧资产
						Intent intent = new Intent();
						intent.setClass(getActivity(), CaptureActivity.class);
						// Smart assets opens the scanner instead of the detail page. The scan
						// result comes back to the activity under RESULT_CODE_SEARCH_SCAN (5).
						getActivity().startActivityForResult(intent, RESULT_CODE_SEARCH_SCAN);
					} else if (cls.equals(RepairPollingListForLyWebActivity.class)) { // 巡检查询
						Intent intent = new Intent(getActivity(), cls);
						// The polling type is chosen by display name: type1 → "0404", type2 →
						// "0403", type3 → "0402", type4 → "0401". A name matching none of these
						// starts the activity with no "type" extra.
						if (name.equals(getString(R.string.title_activity_repair_polling_type1))) {
							intent.putExtra("type", "0404");
						} else if (name.equals(getString(R.string.title_activity_repair_polling_type2))) {
							intent.putExtra("type", "0403");
						} else if (name.equals(getString(R.string.title_activity_repair_polling_type3))) {
							intent.putExtra("type", "0402");
						} else if (name.equals(getString(R.string.title_activity_repair_polling_type4))) {
							intent.putExtra("type", "0401");
						}
						startActivity(intent);
					} else if (cls.equals(GeneralWebActivity.class)
							||cls.equals(GeneralWithTitleWebActivity.class)) {
						String webUrl = String.valueOf(data.get("webUrl"));
						Intent intent = new Intent(getActivity(), cls);
						intent.putExtra("webUrl", webUrl);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), cls);
						// Repair accept, progress and approve return to the activity under request
						// codes 3, 4 and 6. Any other code in this grid is started without a
						// result.
						if (APP_CODE_ACCEPT.equals(code)) {// 报修受理
							getActivity().startActivityForResult(intent, RESULT_CODE_ACCEPT);
						} else if (APP_CODE_REPAIR_PROCESS.equals(code)) {// 维修进度
							getActivity().startActivityForResult(intent, RESULT_CODE_REPAIR_PROCESS);
						} else if (APP_CODE_APPROVE.equals(code)) {// 维修审批
							getActivity().startActivityForResult(intent, RESULT_CODE_APPROVE);
						} else {
							startActivity(intent);
						}
					}
				}
			}
		});

		/* 后勤管理 */
		gvLogistics = officeView.findViewById(R.id.gv_logistics_manager);
		logisticsAppAdapter = new UsualHrpAppAdapter(getActivity(), logisticsAppList);
		gvLogistics.setAdapter(logisticsAppAdapter);
		gvLogistics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				String code = String.valueOf(data.get("code"));
				String webUrl = String.valueOf(data.get("webUrl"));
				if (cls != null) {
					// 更新本地功能点使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code,
							LoginMessage.getUserId());

					Intent intent = new Intent(getActivity(), cls);
					intent.putExtra("webUrl", webUrl);
					startActivity(intent);
				}
			}
		});

		/* 绩效管理 */
		gvPerformance = officeView.findViewById(R.id.gv_performance_manager);
		performanceAppAdapter = new UsualHrpAppAdapter(getActivity(), performanceAppList);
		gvPerformance.setAdapter(performanceAppAdapter);
		gvPerformance.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				String code = String.valueOf(data.get("code"));
				if (cls != null) {
					// 更新本地功能点使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code,
							LoginMessage.getUserId());

					Intent intent = new Intent(getActivity(), cls);
					startActivity(intent);
				}
			}
		});

		/* 人事管理*/
		gvPersonnel = officeView.findViewById(R.id.gv_personnel_manager);
		personnelAppAdapter = new UsualHrpAppAdapter(getActivity(), personnelAppList);
		gvPersonnel.setAdapter(personnelAppAdapter);
		gvPersonnel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				String code = String.valueOf(data.get("code"));
				String webUrl = String.valueOf(data.get("webUrl"));
				if (cls != null) {
					// 更新本地功能点使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code,
							LoginMessage.getUserId());

					Intent intent = new Intent(getActivity(), cls);
					intent.putExtra("webUrl", webUrl);
					startActivity(intent);
				}
			}
		});

		/* 成本管理 */
		gvCost = officeView.findViewById(R.id.gv_cost_manager);
		costAppAdapter = new UsualHrpAppAdapter(getActivity(), costAppList);
		gvCost.setAdapter(costAppAdapter);
		gvCost.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				String code = String.valueOf(data.get("code"));
				if (cls != null) {
					// 更新本地功能点使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code,
							LoginMessage.getUserId());

					Intent intent = new Intent(getActivity(), cls);
					startActivity(intent);
				}
			}
		});

		/* OA办公 */
		gvOA = officeView.findViewById(R.id.gv_oa_office);
		oaAppAdapter = new UsualHrpAppAdapter(getActivity(), oaAppList);
		gvOA.setAdapter(oaAppAdapter);
		gvOA.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				String code = String.valueOf(data.get("code"));
				String webUrl = String.valueOf(data.get("webUrl"));
				if (cls != null) {
					// 更新本地功能点使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code,
							LoginMessage.getUserId());

					Intent intent = new Intent(getActivity(), cls);
					intent.putExtra("webUrl", webUrl);
					startActivity(intent);
				}
			}
		});

		/* OA邮箱 */
		gvOAMail = officeView.findViewById(R.id.gv_oa_mail);
		oaMailAppAdapter = new UsualHrpAppAdapter(getActivity(), oaMailAppList);
		gvOAMail.setAdapter(oaMailAppAdapter);
		gvOAMail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> data = (Map<String, Object>) view.getTag();// 保存每个item的数据
				Class<?> cls = (Class<?>) data.get("class");// 获取class
				String code = String.valueOf(data.get("code"));
				if (cls != null) {
					// 更新本地功能点使用次数
					db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code,
							LoginMessage.getUserId());

					Intent intent = new Intent(getActivity(), cls);
					startActivity(intent);
				}
			}
		});

		/* 公告通知 */
		imgvNoticeTip =  officeView.findViewById(R.id.imgv_office_notice_tip);
		imgvNotice =  officeView.findViewById(R.id.imgv_office_notice);
		imgvNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ComNoticeActivity.class);
				startActivity(intent);
			}
		});
		rlNotice = (RelativeLayout) officeView.findViewById(R.id.rl_office_notice);
		rlNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ComNoticeActivity.class);
				startActivity(intent);
			}
		});

		/* 扫一扫 */
		rlScan =  officeView.findViewById(R.id.rl_office_scan);
		rlScan.setOnClickListener(new View.OnClickListener() {// 扫一扫

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CaptureActivity.class);
				// Scan results return to the activity under RESULT_CODE_SCAN (7).
				getActivity().startActivityForResult(intent, RESULT_CODE_SCAN);
			}
		});
		// For org "22" the scan entry is hidden and no location client is created. locationClient
		// then stays null, so any later use must check for it.
		if("22".equals(LoginMessage.getOrgNo())){
			rlScan.setVisibility(View.GONE);
		}else{
			locationClient = new AMapLocationClient(getContext());
			MyLocationListener mLocationListener = new MyLocationListener();
			locationClient.setLocationListener(mLocationListener);
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// The client keeps reporting at 1000 ms, about one fix per second, until stopped. It
			// uses high accuracy with address, no cache and mock locations disabled.
			option.setInterval(1000);
			option.setNeedAddress(true);
			option.setLocationCacheEnable(false);
			option.setMockEnable(false);
			// With this false the client does not wait to deliver only the latest fix once, so
			// updates keep coming at the interval.
			option.setOnceLocationLatest(false);
			locationClient.setLocationOption(option);
			locationClient.startLocation();
		}

		/**
		 * 绩效考核工单评分排行
		 */
		llRank = officeView.findViewById(R.id.ll_assets_rank);
		llRank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RepairDocAndEvaRankActivity.class);
				startActivity(intent);
			}
		});
		tvDocTop = officeView.findViewById(R.id.tv_assets_doc_top);
		tvEvaTop = officeView.findViewById(R.id.tv_assets_eva_top);

		// Interface type 3 empties the HRP section. This runs last, after its grid has been bound
		// above.
		if(LoginMessage.getOrgInterfaceType()==3){//巡检版
			llHrp.removeAllViews();
		}
	}


}
