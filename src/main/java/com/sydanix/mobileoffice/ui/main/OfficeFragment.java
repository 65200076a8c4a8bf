package com.sydanix.mobileoffice.ui.main;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.amap.api.location.AMapLocationClient;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import com.sydanix.mobileoffice.util.DBhelper;
import com.sydanix.mobileoffice.util.Util;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import org.json.JSONObject;
import android.database.Cursor;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.Toast;
import com.amap.api.location.AMapLocationClientOption;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobilehrp.ui.GeneralWebActivity;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.ui.HelpCenterActivity;
import com.sydanix.mobilehrp.ui.HrpSettingActivity;
import com.sydanix.mobilehrp.ui.assetsCheck.AssetsCheckScanDetailWebActivity;
import com.sydanix.mobilehrp.ui.director.DirectorSearchActivity;
import com.sydanix.mobilehrp.ui.repair.RepairDocAndEvaRankActivity;
import com.sydanix.mobilehrp.ui.repair.polling.RepairPollingListForLyWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdActivity;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.office.approval.ApprovalActivity;
import com.sydanix.mobileoffice.ui.office.attendance.AttendanceTabActivity;
import com.sydanix.mobileoffice.ui.office.notice.ComNoticeActivity;
import com.sydanix.mobileoffice.ui.office.salary.SalaryWebActivity;
import com.sydanix.mobileoffice.util.MyDateUtil;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import com.sydanix.mobilehrp.ui.AssetsActivity;
import com.sydanix.mobilehrp.ui.CostActivity;
import com.sydanix.mobilehrp.ui.DocumentsActivity;
import com.sydanix.mobilehrp.ui.LogisticsActivity;
import com.sydanix.mobilehrp.ui.PerformanceActivity;
import com.sydanix.mobilehrp.ui.ReimburseActivity;
import com.sydanix.mobilehrp.ui.director.DirectorSearchTransferActivity;
import com.sydanix.mobileoffice.ui.office.PersonnelActivity;
import com.sydanix.mobileoffice.ui.office.distribution.EmployeeDistributionWebActivity;
import com.sydanix.mobileoffice.ui.office.room.MeetingRoomOrderActivity;
import com.sydanix.mobilehrp.ui.asset.purchaseApprove.AssetsPurchaseApproveWebActivity;
import com.sydanix.mobilehrp.ui.asset.purchaseApprove.AssetsPurchaseListWebActivity;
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
import com.sydanix.mobilehrp.ui.repair.polling.RepairPollingListWebActivity;
import com.sydanix.mobilehrp.ui.repair.process.RepairProcessListWebActivity;
import com.sydanix.mobilehrp.ui.repair.statement.AssetsStatementListWebActivity;
import com.sydanix.mobilehrp.ui.upload.AssetUploadListActivity;
import com.sydanix.mobilehrp.ui.zcpd.AssetsCheckPersonWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdPlanOfflineWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdPlanWebActivity;
import com.sydanix.mobileoffice.ui.user.PersonInfoWebActivity;
import android.view.WindowManager;
import java.text.SimpleDateFormat;
import android.app.Activity;
import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;
import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.mobilehrp.myInterface.DataCallback;
import com.sydanix.mobilehrp.util.StringtoMap;
import java.util.List;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout.LayoutParams;
import com.sydanix.corelib.widget.NoScrollGridView;
import com.sydanix.mobileoffice.ui.user.HrpAuthorizeActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import androidx.annotation.NonNull;
import com.sydanix.mobileoffice.broadcast.PhoneStateReceiver;
import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import org.json.JSONTokener;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobileoffice.data.ComNotice;
import com.google.gson.reflect.TypeToken;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Workbench fragment. It implements the EasyPermissions callbacks so that results of its
 * permission requests and the outcome of the rationale dialog are delivered back here.
 */
public class OfficeFragment extends Fragment implements EasyPermissions.PermissionCallbacks,
		EasyPermissions.RationaleCallbacks {
	public Log logger = LogFactory.getLog(getClass());
	private View officeView;

	private GridView gvApprove,gvReimburse,gvAssets,gvLogistics,gvPerformance,gvPersonnel,gvCost,gvOA,gvOAMail,gvBi;
	private LinearLayout llApprove,llReimburse,llAssets,llLogistics,llPerformance,llPersonnel,llCost,llUniversal,llHrpUsual,llHrp,llOA,llOAMail,llBi,llRank;
	private ImageView imgvNotice,imgvNoticeTip;
	private RelativeLayout rlNotice,rlScan;
	private TextView tvDocTop,tvEvaTop,tvHrpHelpCenter;

	private String iconIds;

	private ArrayList<Detail> docList;
	private DocListAdapter docListAdapter;
	private ListView lvDoc;
	private PopupWindow myDirector;
	private int directorWidth;
	private PopupWindow myWlManage;
	private int wlManageWidth;
	private PopupWindow myPerformance;
	private int performanceWidth;
	private PopupWindow docListWindow;
	private GridView mGridView,mGridViewHrpUsual,mGridViewHrp;
	private DisplayMetrics dm;

	private String name, number, beginTime, endTime, id, photoPath, mPlace;

	// 定位
	private AMapLocationClient locationClient;
	private Double mLat, mLon;
	private String[] necessaryPermissions = {
			Manifest.permission.PROCESS_OUTGOING_CALLS,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_CALL_LOG,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_PHONE_NUMBERS,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};
	private int REQUEST_CODE_WRITE_SETTINGS = 11;
	private int REQUEST_CODE_OVERLAY = 12;
	private DisplayImageOptions mDisplayImageOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private LoadingDialog loadingDialog;
	private static ImageView imgvBanner;

	private ArrayList<Map<String, Object>> reimburseAppList, assetsAppList, logisticsAppList, performanceAppList, personnelAppList, costAppList, oaAppList, oaMailAppList, biAppList,approveAppList;
	private ArrayList<Map<String, Object>> usualHrpAppList;
	private UsualHrpAppAdapter reimburseAppAdapter, assetsAppAdapter, logisticsAppAdapter, performanceAppAdapter, personnelAppAdapter, costAppAdapter, oaAppAdapter, oaMailAppAdapter, biAppAdapter,approveAppAdapter, usualHrpAppAdapter;
	private ArrayList<Map<String, Object>> hrpAppList;
	private HrpAppAdapter hrpAppAdapter;


	/**
	 * Public and static, so these flags are shared by every instance and can be set from other
	 * classes. A value set elsewhere is seen the next time this fragment checks it.
	 */
	public static boolean reloadAllHrpViews = false;
	public static String APP_CODE_APPLY = "repair_apply";
	public static String APP_CODE_APPROVE = "repair_approve";
	public static String APP_CODE_REPAIR_APPROVE_COMMIT = "repair_approve_commit";
	public static String APP_CODE_CONTRACT = "documents_contract";
	public static String APP_CODE_PROCESS = "documents_process";
	public static String APP_CODE_STAMP_APPROVE = "documents_stamp_approve";
	public static String APP_CODE_REIMBURSE_SUMMARY = "reimburse_summary";
	public static String APP_CODE_ASSETS_ALLOT_OUT_VERIFY = "assets_allot_out_verify";
	public static String APP_CODE_ASSETS_ALLOT_IN_VERIFY = "assets_allot_in_verify";
	public static String APP_CODE_ASSETS_COLLECT = "documents_assets_collect";
	public static String APP_CODE_REPAIR_PROCESS = "repair_process";
	public static String APP_CODE_REPAIR_PROCESS_WRITE = "repair_process_write";
	public static String APP_CODE_ASSETS = "documents_assets";
	public static String APP_CODE_LOGISTICS_APPLY = "logistics_apply";
	public static String APP_CODE_LOGISTICS = "documents_logistics";
	public static String APP_CODE_ASSETS_PURCHASE_LIST = "assets_purchase_list";
	public static String APP_CODE_ACCEPT = "repair_accept";
	public static String APP_CODE_APPOINT_APPLY = "appoint_apply";
	public static String APP_CODE_APPOINT_APPROVE = "appoint_approve";
	public static String APP_CODE_NORMAL = "reimburse_normal";
	public static String APP_CODE_BORROW = "reimburse_borrow";
	public static String APP_CODE_WORK = "reimburse_work";
	public static String APP_CODE_TRAVEL = "reimburse_travel";
	public static String APP_CODE_MATERIAL = "reimburse_material";
	public static String APP_CODE_MAIL = "reimburse_mail";
	public static String APP_CODE_PAGE = "reimburse_page";
	public static String APP_CODE_ANALYZE = "reimburse_analyze";
	public static String APP_CODE_PRINT = "reimburse_print";
	public static String APP_CODE_ASSETS_SCRAP_APPLY = "assets_scrap_apply";
	public static String APP_CODE_ASSETS_SCRAP_APPROVE = "assets_scrap_approve";
	public static String APP_CODE_ASSETS_STOCK_OUT_VERIFY = "assets_stock_out_verify";
	public static String APP_CODE_MEDICAL_WASTE = "medical_waste";
	public static String APP_CODE_ORDER = "logistics_order";//物流单派单
	public static String APP_CODE_STOCK = "logistics_stock";//库管
	public static String APP_CODE_STOCK_IN = "logistics_stock_in";//入库
	public static String APP_CODE_STOCK_OUT = "logistics_stock_out";//出库

	public static String APP_CODE_ASK_LEAVE_APPLY = "ask_leave_apply";
	public static String APP_CODE_ASK_OUT_APPLY = "ask_out_apply";

	public static String APP_CODE_CHECK_OFFLINE = "assets_check_offline";//离线盘点
	public static String APP_CODE_CHECK = "assets_check";
	public static String APP_CODE_CHECK_PERSON = "assets_check_person";//人员盘点
	public static String APP_CODE_PERSON_INFO = "person_check";//人员信息查询
	public static String APP_CODE_SEARCH = "assets_search";//信息查询
	public static String APP_CODE_SCORE = "performance_score";//评分
	public static String APP_CODE_ONCE = "performance_once";//单次任务
	public static String APP_CODE_SECONDARY = "performance_secondary";
	public static String APP_CODE_POLLING = "assets_polling";//资产巡检
	public static String APP_CODE_POLLING_1 = "assets_polling_1";
	public static String APP_CODE_POLLING_2 = "assets_polling_2";
	public static String APP_CODE_POLLING_3 = "assets_polling_3";
	public static String APP_CODE_POLLING_4 = "assets_polling_4";
	public static String APP_CODE_EVALUATE = "repair_evaluate";
	public static String APP_CODE_DEPT = "logistics_dept";//物流-转科
	public static String APP_CODE_UPLOAD = "assets_upload";//资产上传
	public static String APP_CODE_STATEMENT = "assets_statement";
	public static String APP_CODE_SALARY = "salary_check";//工资查询
	public static String APP_CODE_SEARCH_SCAN = "assets_search_scan";//资产信息查询扫码
	public static String APP_CODE_BACK = "repair_back";
	public static String APP_CODE_REPORT = "repair_report";//应急报障
	public static String APP_CODE_DEPT_DIRECT_COST = "dept_direct_cost";

	public static String APP_CODE_OA_ASK_PROCESS = "oa_ask_process";//OA请假
	public static String APP_CODE_OA_START_PROCESS = "oa_start_process";//OA启动流程
	public static String APP_CODE_OA_APPROVE = "oa_approve";//OA审批
	public static String APP_CODE_OA_PERSONAL_PROCESS = "oa_personal_process";//OA个人流程
	public static String APP_CODE_OA_MAIL_RECEIVE = "oa_mail_receive";//OA-收件箱
	public static String APP_CODE_OA_MAIL_SEND = "oa_mail_send";//OA-发件箱
	public static String APP_CODE_OA_MAIL_DRAFT = "oa_mail_draft";//OA-草稿箱
	public static String APP_CODE_OA_MAIL_RECYCLE = "oa_mail_recycle";//OA-回收站
	public static String APP_CODE_OA_SCHEDULING_INFO = "oa_scheduling_info";//OA-排班查询
	public static String APP_CODE_OA_ATTENDANCE_INFO = "oa_attendance_info";
	public static String APP_CODE_OA_METTING_SIGN = "oa_metting_sign";//OA-会议签到
	public static String APP_CODE_OA_METTING_ORDER = "oa_metting_order";//OA-预约会议
	public static String APP_CODE_OA_METTING_APPROVE = "oa_metting_approve";//OA-会议审批
	public static String APP_CODE_OA_STAMP_APPLY = "oa_stamp_apply";//OA-申请印章
	public static String APP_CODE_OA_STAMP_APPLY_APPROVE = "oa_stamp_apply_approve";//OA-申请印章审批
	public static String APP_CODE_BI_MONITOR = "bi_monitor";

	/**
	 * These start as true. Being static, they keep their value for the life of the process, not
	 * just the life of one fragment.
	 */
	public static boolean reloadAssets = true;
	public static boolean reloadAssetsCollectApprove = true;
	public static boolean reloadRepairProcess = true;
	public static boolean reloadLogistics = true;
	public static boolean reloadContract = true;
	public static boolean reloadProcess = true;
	public static boolean reloadApprove = true;
	public static boolean reloadAccept = true;

	/**
	 * Keep these codes distinct so a returned result can be told apart. RESULT_CODE_PROCESS uses
	 * 0.
	 */
	public static int RESULT_CODE_ASSETS = 1;
	public static int RESULT_CODE_LOGISTICS = 2;
	public static int RESULT_CODE_ACCEPT = 3;
	public static int RESULT_CODE_REPAIR_PROCESS = 4;
	public static int RESULT_CODE_SEARCH_SCAN = 5;
	public static int RESULT_CODE_APPROVE = 6;
	public static int RESULT_CODE_SCAN = 7;
	public static int RESULT_CODE_REPAIR_TRAVEL = 8;
	public static int RESULT_CODE_PROCESS = 0;


	private SQLiteDatabase database;
	private DBhelper dBhelper;

	private GdzcNotificationTask notifyTask;

	private ArrayList<Map<String, Object>> commonAppList;
	private ArrayList<Map<String, Object>> tempCommonAppList;
	private CommonAppAdapter commonAppAdapter;
	private ArrayList<Map<String, Object>> clickList = new ArrayList<>();


	private ArrayList<Map<String, Object>> tipsList = new ArrayList<>();
	private Gson gson = new Gson();
	private Boolean checkIconEnable = true;
	private String tagName = "";
	private String tagCodeBlock = "";
	private String tagAppId = "";
	private JSONObject versionMap  = new JSONObject();
	private int reimburseApproveTips = 0;
	private int assetsApproveTips = 0;
	private int assetsCollectApproveTips = 0;
	private int logisticsApproveTips = 0;
	private int contractApproveTips = 0;
	/**
	 * Epoch milliseconds taken when the fragment is constructed, not when it is first shown.
	 */
	private Long firstClickTime = new Date().getTime();
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private DBHelper db;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		officeView = inflater.inflate(R.layout.frag_main_office, container, false);
		// With null placeholders, nothing is shown while an image is missing or has failed to
		// load. Loaded images are cached on disk so they survive restarts.
		mDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(null).showImageOnFail(null).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();

		//初始化控件
		init();
		initDate();
		initDocListWindow();
		initCommonAppList();
		initData();

		return officeView;
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// onHiddenChanged can arrive before the views are set up. This block runs only once every
		// one of these grid views has been assigned, so the calls below can touch the layout.
		if (mGridViewHrp != null &&  gvApprove != null && gvReimburse != null && gvAssets != null && gvLogistics != null &&
				gvPerformance != null && gvPersonnel != null && gvCost != null && gvOA != null && gvOAMail != null) {
			if (!hidden) {//创建完成后才加载页面
				logger.error("OfficeFragment：工作台触发页面显示");

				loadTodoAmount();
				// Any value other than "0" shows the HRP section. The block further down instead
				// requires exactly "1".
				if (LoginMessage.getIsHrpAuthorized().equals("0")) {
					llHrp.setVisibility(View.GONE);
				} else {
					llHrp.setVisibility(View.VISIBLE);
				}

				// The device counts as the same one only when all three hold: the preference flag
				// is true, the stored id is non-empty, and the stored id equals the current device
				// id. Any other case clears the flag and runs the automatic device check.
				String deviceIdInSp = AppPreference.getString("app_device_id", "");
				if (AppPreference.getBoolean("app_same_device", false) && !StringUtils.isNull(deviceIdInSp) && deviceIdInSp.equals(Util.getDeviceId(getActivity()))) {
					LoginMessage.setSameDevice(true);
				} else{
					LoginMessage.setSameDevice(false);
					autoCheckDeviceId();
				}
			}
		}

		// This block sits outside the view guard above, so it also runs on a show that happens
		// before the views exist. Putting the constant first means a null authorization value just
		// skips the block.
		if(!hidden&&("1".equals(LoginMessage.getIsHrpAuthorized()))){
			// From Android 11 (API 30), all-files access cannot be granted through a runtime
			// permission request. The user has to turn it on in system settings, so the dialog is
			// shown whenever access is still missing.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
				if(!Environment.isExternalStorageManager()){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					// Not cancelable by back or outside touch, so the user must pick one of the
					// two buttons. Choosing cancel only closes it, and it will appear again at the
					// next show.
					builder.setCancelable(false);
					builder.setTitle("提示");
					builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// This is the action value of
							// Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION. It opens the
							// system screen where all-files access is switched on.
							Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
							startActivity(intent);
						}
					});
					// 设置按钮，取消操作
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}

			// Runtime permission requests exist only from Android 6.0 (API 23). Below that,
			// permissions are granted at install time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkPermissions();
			}
		}
	}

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
						myDirector.showAtLocation((View) getActivity().findViewById(R.id.ll_office), Gravity.CENTER, 0, 0);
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

    /**
     * This method builds the popup listing repair documents for a scanned code. Tapping a row
     * reports travel for that row's zicbh and repair_guid.
     */
    private void initDocListWindow() {
        View view = getLayoutInflater().inflate(R.layout.pop_assets_report_doc_list, null);
        docList = new ArrayList<>();
        lvDoc = (ListView) view.findViewById(R.id.lv_assets_report_doc_list);
        docListAdapter = new DocListAdapter(docList);
        lvDoc.setAdapter(docListAdapter);
        lvDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String zicbh = docList.get(position).getZicbh();
                String repairGuid = docList.get(position).getRepair_guid();
                String date = DateUtil.getDateStr(GregorianCalendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");
                // Interface type 2 posts straight to the repair-travel handle endpoint. Every
                // other type goes through the code-block endpoint with fixed context and block
                // name, plus a JSON copy of all fields.
                if (LoginMessage.getOrgInterfaceType() == 2) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("hrpId", LoginMessage.getUserId());
                    params.put("hrpPwd", LoginMessage.getUserPwd());
                    params.put("hrpUnitId", LoginMessage.getUserUnitId());
                    params.put("authDate", getDate());
                    params.put("orgNo", LoginMessage.getOrgNo());
                    params.put("userGuid", LoginMessage.getUserGuid());
                    params.put("zicbh", zicbh);
                    params.put("time", date);
                    // mLat, mLon and mPlace are sent as they stand and may still be null if no
                    // location has been stored yet.
                    params.put("lat", mLat);
                    params.put("lon", mLon);
                    params.put("place", mPlace);
                    params.put("repairGuid", repairGuid);

                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_TRAVEL_REPORT_HANDLE, params, new reportHandleResponseListener()));
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("hrpId", LoginMessage.getUserId());
                    params.put("hrpPwd", LoginMessage.getUserPwd());
                    params.put("hrpUnitId", LoginMessage.getUserUnitId());
                    params.put("authDate", getDate());
                    params.put("orgNo", LoginMessage.getOrgNo());
                    params.put("userGuid", LoginMessage.getUserGuid());
                    params.put("zicbh", zicbh);
                    params.put("time", date);
                    params.put("lat", mLat);
                    params.put("lon", mLon);
                    params.put("place", mPlace);
                    params.put("repairGuid", repairGuid);
                    //固定传值
                    params.put("context", "ygt");
                    params.put("codeBlockName", "repair_saverepairtrack");
                    // The JSONObject is built before "params" is added, so the nested copy holds
                    // every field above, including context and codeBlockName, but not itself.
                    // Building it after the put would nest the params entry inside its own value.
                    JSONObject jsonObject = new JSONObject(params);
                    params.put("params", jsonObject.toString());
                    Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new reportHandleResponseListener()));
                }

            }
        });
        // The popup is four fifths of the screen width, for example 864 px on a 1080 px screen. dm
        // must be set before this runs.
        int w = dm.widthPixels * 4 / 5;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        docListWindow = new PopupWindow(view, w, h, true);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it on older platform versions.
        docListWindow.setBackgroundDrawable(new BitmapDrawable());
        docListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores full opacity, undoing the dimming applied while the popup is shown.
                backgroundAlpha(1f);
            }
        });
    }

     /**
      * The user chooses between scanning a barcode and typing it. Either choice closes this
      * chooser.
      */
     private void chooseCodeTypeDialog() {
        View scanView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_assets_code_type, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(true);
        dialog.setView(scanView);
        dialog.setTitle("选择方式");
        final AlertDialog ad = dialog.create();
        TextView tvScan = scanView.findViewById(R.id.tv_dialog_asset_upload_type_scan);
        TextView tvInput = scanView.findViewById(R.id.tv_dialog_asset_upload_type_input);
        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                // Started from the activity, so request code RESULT_CODE_REPAIR_TRAVEL (8) comes
                // back to the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, RESULT_CODE_REPAIR_TRAVEL);
                ad.dismiss();
            }
        });

        tvInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeDialog();
                ad.dismiss();
            }
        });
        ad.show();
    }

    private void codeDialog() {
        final EditText e = new EditText(getActivity());
        e.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请输入条码内容");
        builder.setView(e);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content = String.valueOf(e.getText());
                // Only an empty string is rejected. Input made of spaces is passed to loadDocList
                // unchanged.
                if ("".equals(content)) {
                    ToastUtil.toast(getActivity(), "请输入条码内容！");
                } else {
                    dialog.dismiss();
                    loadDocList(content);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fetches the repair documents for the given asset code, stamped with the current time and
     * location. It uses the same endpoint choice as the row-tap handler.
     */
    private void loadDocList(String zicbh) {
        // Request time is the device's local clock at call time, at second precision.
        String date = DateUtil.getDateStr(GregorianCalendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");
        if (LoginMessage.getOrgInterfaceType() == 2) {
            Map<String, Object> params = new HashMap<>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("userGuid", LoginMessage.getUserGuid());
            params.put("zicbh", zicbh);
            params.put("time", date);
            params.put("lat", mLat);
            params.put("lon", mLon);
            params.put("place", mPlace);

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_TRAVEL_REPORT, params, new reportListResponseListener()));
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("userGuid", LoginMessage.getUserGuid());
            params.put("zicbh", zicbh);
            params.put("time", date);
            params.put("lat", mLat);
            params.put("lon", mLon);
            params.put("place", mPlace);
            //固定传值
            params.put("context", "ygt");
            params.put("codeBlockName", "repair_repairByzicbh");
            //参数
            JSONObject jsonObject = new JSONObject(params);
            params.put("params", jsonObject.toString());

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new reportListResponseListener()));
        }
    }

    public void continueDialog(String type) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        dialog.setTitle("提示");
        // Only "upload" and "handle" add a message and buttons. Any other type shows just the
        // title.
        if ("upload".equals(type)) {
            dialog.setMessage("上传成功，继续扫描？");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CaptureActivity.class);
                    // Request code 3000 is kept apart from 8 so the activity can tell a follow-up
                    // scan from a repair-travel scan.
                    getActivity().startActivityForResult(intent, 3000);
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if ("handle".equals(type)) {
            dialog.setMessage("行程上传成功，请在维修完成后扫描设备条码进行维修处理！");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        dialog.create().show();
    }

    private void initDate() {
        // beginTime is the first day of the current month and endTime the last. In a leap-year
        // February, getActualMaximum gives 29, so endTime ends in -29.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.MONTH, 0);
        calendar1.set(Calendar.DAY_OF_MONTH, 1);
        beginTime = DateUtil.getDateStr(calendar1.getTime(), "yyyy-MM-dd");
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMaximum(Calendar.DAY_OF_MONTH));
        endTime = DateUtil.getDateStr(calendar2.getTime(), "yyyy-MM-dd");
    }

    private void tipDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle("条码内容");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void initData() {
        Map<String, Object> params = new HashMap<>();
        params.put("employeeId", UserInfo.getEmployeeId());
        params.put("orgId", LoginMessage.getOrgId());
        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobileoffice.AppConfig.NetWork.URI_GET_COMMON_AUTHORIZE_INFO, params, new getMenuListResponseListener()));
    }

    private void loadApproveTips() {
        Map<String, Object> params = new HashMap<>();
        params.put("start", 0);
        // start 0 with a limit of 1000000 asks for every pending item in one page. Only the
        // returned total is used.
        params.put("limit", 1000000);
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getEmployeeId());
        params.put("type", "");
        params.put("status", 1);
        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobileoffice.AppConfig.NetWork.URI_FETCH_MY_APPROVAL, params, new FetchMyApproveResponseListener()));
    }

    private void loadMeetingOrders() {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getEmployeeId());
        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobileoffice.AppConfig.NetWork.URI_FETCH_MEETING_MY_ORDER, params, new OrderRecordResponseListener()));
    }

    private void loadSalary() {
        // Drops the salary row for the month before last, but only when one exists. The cursor is
        // closed whether or not a delete ran.
        Cursor cursor = database.rawQuery("select * from SALARY_INFO where ym=? and employee_id=?", new String[]{MyDateUtil.getLastLastMonthStr(), UserInfo.getEmployeeId()});
        if (cursor.moveToFirst()) {
            database.execSQL("delete from SALARY_INFO where ym=? and employee_id=?", new String[]{MyDateUtil.getLastLastMonthStr(), UserInfo.getEmployeeId()});
        }
        cursor.close();

        Cursor cursor1 = database.rawQuery("select * from SALARY_INFO where ym=? and employee_id=?", new String[]{MyDateUtil.getLastMonthStr(), UserInfo.getEmployeeId()});
        if (cursor1.moveToFirst()) {
            String isRead = cursor1.getString(cursor1.getColumnIndexOrThrow("is_read"));
            int tips = 0;
            // Boolean.valueOf is true only for "true" in any letter case. A null, empty or other
            // is_read value counts as unread and sets the badge to 1.
            if (!Boolean.valueOf(isRead)) {
                tips = 1;
            }
            // Only the first entry with code "1001" gets the badge. An empty list skips the
            // adapter refresh.
            if (!commonAppList.isEmpty()) {
                for (int i = 0; i < commonAppList.size(); i++) {
                    if ("1001".equals(String.valueOf(commonAppList.get(i).get("code")))) {
                        commonAppList.get(i).put("tips", tips);
                        break;
                    }
                }
                commonAppAdapter.notifyDataSetChanged();
            }
        }
        cursor1.close();
    }

    private void deleteOldNotices() {
        // Clears this employee's notices whose create_time is at or before the one-year-back
        // cutoff. Each delete matches op_id alone, so every row with that op_id is removed,
        // whatever its employee_id.
        Cursor cursor3 = database.rawQuery("select * from NOTICE_INFO where create_time<=? and employee_id=?", new String[]{MyDateUtil.getLastYearInMillisStr(), UserInfo.getEmployeeId()});
        while (cursor3.moveToNext()) {
            String opId = cursor3.getString(cursor3.getColumnIndexOrThrow("op_id"));
            database.execSQL("delete from NOTICE_INFO where op_id=?", new String[]{opId});
        }
        cursor3.close();
    }

    private void loadTodoAmount() {
        // Local salary and notice cleanup runs synchronously on the calling thread before the
        // to-do request is queued, so database must already be open.
        loadSalary();
        deleteOldNotices();

        Map<String, Object> params = new HashMap<>();
        params.put("orgId", UserInfo.getOrgId());
        params.put("employeeId", UserInfo.getEmployeeId());
        params.put("ym", MyDateUtil.getLastMonthStr());
        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobileoffice.AppConfig.NetWork.URI_FETCH_TODO_AMOUNT, params, new getTodoAmountResponse()));
    }

    private void loadAssetsTips() {
        if (LoginMessage.getRepairAccept()) {
            loadRepairAcceptTips();
        }
        // Process tips are gated by the same accept permission as accept tips.
        if (LoginMessage.getRepairAccept()) {
            loadRepairProcessTips();
        }
        if (LoginMessage.getRepairApprove()) {
            loadRepairApproveTips();
        }
        if (LoginMessage.getAssetStockOutVerify()) {
            loadAssetStockOutVerifyTips();
        }
        if (LoginMessage.getAssetAllotOutVerify()) {
            loadAssetAllotOutVerifyTips();
        }
        if (LoginMessage.getAssetAllotInVerify()) {
            loadAssetAllotInVerifyTips();
        }
    }

      private void loadDocumentsApproveTips() {
        if (LoginMessage.getApproveTodo()) {
            loadReimburseApproveTips();
            loadPersonnelApproveTips();
        }
        if (LoginMessage.getContractApproveTodo()) {
            loadContractApproveTips();
        }
        if (LoginMessage.getAssetPurchaseApprove()) {
            loadAssetsPurchaseTips();
            loadAssetsPurchaseCollectTips();
        }
        if (LoginMessage.getAssetScrapApprove()) {
            loadAssetsScrapApproveTips();
        }
        // Logistics purchase tips load if any one of the four plan-approval levels is granted.
        if (LoginMessage.getLogisticsPlanApprove1() || LoginMessage.getLogisticsPlanApprove2() ||
                LoginMessage.getLogisticsPlanApprove3() || LoginMessage.getLogisticsPlanApprove4()) {
            loadLogisticsPurchaseTips();
        }
    }

    private void load3Tips() {
        // Badges are requested only when the login is HRP-authorized with the value "1".
        if ("1".equals(LoginMessage.getIsHrpAuthorized())) {
            Map<String, Object> params = new HashMap<>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("context", "ygt");
            params.put("codeBlockName", "app_getBadge");
            JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK, params, new get3TipsListResponseListener());
            // Timeout of 20000 ms with zero retries and a backoff multiplier of 1, so a slow badge
            // call is tried only once.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
            Netroid.addRequest(request);
        }
    }

    /**
     * Initial badge count for every app entry.
     */
    private static final int TIPS = 0;

    /**
     * Loads badge counts in one of three ways, chosen by the arguments. With tag and
     * badgeCodeBlock both empty, it scans the cached menu and calls itself once for each item that
     * shows a badge. With a non-empty appId, it queries the code block named by badgeCodeBlock.
     * Otherwise it asks the generic badge block by menu title. Nothing happens unless the user is
     * HRP-authorized. Any exception, including a JSON field missing from a single menu item, ends
     * the whole call and is only printed.
     */
    private void load3TipsByTag(String tag,String badgeCodeBlock,String appId) {
        try {

            if("1".equals(LoginMessage.getIsHrpAuthorized())) {
                if("".equals(tag) && "".equals(badgeCodeBlock)){
                    String hrpMenuInfo = AppPreference.getString("hrp_MENU_info","");
                    if (!StringUtils.isNull(hrpMenuInfo)) {
                        JSONArray array = new JSONArray(hrpMenuInfo);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject one = array.getJSONObject(i);
                            // A group whose is_stop is not 0 is skipped together with every item
                            // inside it.
                            if(one.getInt("is_stop") == 0){
                                JSONArray two = one.getJSONArray("list");
                                for (int j = 0; j < two.length(); j++) {
                                    JSONObject three = two.getJSONObject(j);
                                    int is_stop = three.getInt("is_stop");
                                    // A missing is_show_badge counts as "1", so only an explicit
                                    // value other than "1" hides the badge.
                                    String is_show_badge = "1";
                                    if(three.has("is_show_badge")){
                                        is_show_badge = three.optString("is_show_badge");
                                    }
                                    if (is_stop == 0 && "1".equals(is_show_badge)) {
                                        tag = three.getString("title");
                                        badgeCodeBlock = three.optString("badge_code_block");
                                        appId = three.optString("app_id");
                                        // Items without their own badge code block get a badge
                                        // only if their title is on this fixed list. Titles not
                                        // listed are skipped silently.
                                        if (StringUtils.isNull(badgeCodeBlock)){
                                            if ("维修受理".equals(tag) || "维修处理".equals(tag) || "报销审批".equals(tag) ||
                                                    "资产采购审批".equals(tag) || "科室申购审批".equals(tag) || "维修审批".equals(tag) || "采购汇总审批".equals(tag)
                                                    || "会议签到".equals(tag) || "消息收件箱".equals(tag) || "印章审批".equals(tag) || "流程督办".equals(tag) || "考勤审核".equals(tag)
                                                    || "会议室审批".equals(tag) || "发文审批".equals(tag) || "收文审批".equals(tag) || "公文阅读".equals(tag) || "印章申请审核".equals(tag)
                                                    || "申购汇总审批".equals(tag) || "资产验收审批".equals(tag) || "会议纪要审批".equals(tag) || "汇总会议纪要审批".equals(tag)|| "维修申请审批".equals(tag)
                                                    || "资产报废审批".equals(tag) || "部门间调拨审批".equals(tag) || "维修申请".equals(tag) || "付款通知书审批".equals(tag) ) {
                                                // This recursive call always carries a non-empty
                                                // title, so it never re-enters the scan branch.
                                                // Which request it makes depends on whether appId is
                                                // empty.
                                                load3TipsByTag(tag, "",appId);
                                            }
                                        } else {
                                            load3TipsByTag("", badgeCodeBlock,appId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The scan branch only fans out to recursive calls and never sends a request
                    // itself.
                    return;
                }else if(!"".equals(appId)){
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("hrpId", LoginMessage.getUserId());
                    params.put("hrpPwd", LoginMessage.getUserPwd());
                    params.put("hrpUnitId", LoginMessage.getUserUnitId());
                    params.put("authDate", getDate());
                    params.put("orgNo", LoginMessage.getOrgNo());
                    params.put("context", "ygt");
                    params.put("codeBlockName", badgeCodeBlock);
                    params.put("params", new JSONObject());

                    JsonObjectPostRequest request = new JsonObjectPostRequest(
                            AppConfig.NetWork.URI_CODE_BLOCK, params, new get3TipsByCodeBlockResponseListener(appId));
                    // 20-second timeout, no retries, backoff multiplier 1. A slow or failed
                    // request is not repeated; the other requests in this class use the same
                    // policy.
                    request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
                    Netroid.addRequest(request);
                } else {
                    // This title is sent as 流程督办, and the listener is also built with 流程督办, so
                    // both titles share one badge result.
                    if ("出差申请审批".equals(tag)) {
                        tag = "流程督办";
                    }
                    logger.error("开始获取菜单：" + tag + "，的角标");
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("hrpId", LoginMessage.getUserId());
                    params.put("hrpPwd", LoginMessage.getUserPwd());
                    params.put("hrpUnitId", LoginMessage.getUserUnitId());
                    params.put("authDate", getDate());
                    params.put("orgNo", LoginMessage.getOrgNo());
                    params.put("context", "ygt");
                    params.put("codeBlockName", "app_getBadge");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tagName", tag);
                    params.put("params", jsonObject);

                    JsonObjectPostRequest request = new JsonObjectPostRequest(
                            AppConfig.NetWork.URI_CODE_BLOCK, params, new get3TipsByNameResponseListener(tag));
                    request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
                    Netroid.addRequest(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches business-package version info. Nothing is sent unless the user is HRP-authorized.
     */
    private void load3Version() {
        if("1".equals(LoginMessage.getIsHrpAuthorized())) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("context", "ygt");
            params.put("codeBlockName", "getBusinessPackageInfo");

            JsonObjectPostRequest request = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_CODE_BLOCK, params, new get3VersionResponseListener());
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            Netroid.addRequest(request);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化查询弹出窗口
     */
    private void initDirectorWindow() {
        // Requires an attached activity and an already filled dm. Both are used without null
        // checks.
        View directorView = getActivity().getLayoutInflater().inflate(R.layout.pop_office_director_search, null);
        LinearLayout llVillage = (LinearLayout) directorView.findViewById(R.id.ll_office_director_search_village);
        LinearLayout llTransfer = (LinearLayout) directorView.findViewById(R.id.ll_office_director_search_transfer);

        llVillage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DirectorSearchActivity.class);
                startActivity(intent);
                // Dismissed after the activity is started. The dismiss listener below restores
                // opacity.
                myDirector.dismiss();
            }
        });

        llTransfer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DirectorSearchTransferActivity.class);
                startActivity(intent);
                myDirector.dismiss();
            }
        });

        // Integer math multiplies before dividing: a 1080-pixel-wide screen gives 720, and a
        // 1000-pixel one gives 666.
        directorWidth = dm.widthPixels * 2 / 3;
        // Passing true makes the popup focusable, so it receives key events and the back key can
        // close it.
        myDirector = new PopupWindow(directorView, directorWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // An empty background drawable is set because older platform versions only dismiss a
        // PopupWindow on outside touch or back when it has a background.
        myDirector.setBackgroundDrawable(new BitmapDrawable());

        // Runs on every dismissal, including the two item clicks above, so opacity is reset
        // however the popup closes.
        myDirector.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //更改窗口的透明度
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Rebuilds the fixed common app list from scratch; clearing first keeps repeated calls from
     * duplicating entries. Each entry holds a string resource id under "name", a mipmap id under
     * "icon", the activity class, a code, and a badge count starting at TIPS. Web entries also
     * hold a "webUrl".
     */
    private void initCommonAppList() {
        tempCommonAppList.clear();
        //考勤统计
        Map<String, Object> attendanceMap = new HashMap<>();
        attendanceMap.put("name", R.string.title_attendance_statistics);
        attendanceMap.put("icon", R.mipmap.ic_office_attendance);
        attendanceMap.put("class", AttendanceTabActivity.class);
        attendanceMap.put("code", "1000");
        attendanceMap.put("tips", TIPS);
        tempCommonAppList.add(attendanceMap);
        //工资查询
        Map<String, Object> salaryMap = new HashMap<>();
        salaryMap.put("name", R.string.title_salary);
        salaryMap.put("icon", R.mipmap.ic_office_salary);
        salaryMap.put("class", SalaryWebActivity.class);
        salaryMap.put("code", "1001");
        salaryMap.put("tips", TIPS);
        tempCommonAppList.add(salaryMap);
        //审批
        Map<String, Object> shenpiMap = new HashMap<>();
        shenpiMap.put("name", R.string.title_approval);
        shenpiMap.put("icon", R.mipmap.ic_office_shenpi);
        shenpiMap.put("class", ApprovalActivity.class);
        shenpiMap.put("code", "1003");
        shenpiMap.put("tips", TIPS);
        tempCommonAppList.add(shenpiMap);
        //员工分布
        Map<String, Object> distributionMap = new HashMap<>();
        distributionMap.put("name", R.string.title_employee_distribution);
        distributionMap.put("icon", R.mipmap.ic_office_location);
        distributionMap.put("class", EmployeeDistributionWebActivity.class);
        distributionMap.put("code", "1004");
        distributionMap.put("tips", TIPS);
        tempCommonAppList.add(distributionMap);
        //会议室预订
        Map<String, Object> meetingMap = new HashMap<>();
        meetingMap.put("name", R.string.title_meeting_room_order);
        meetingMap.put("icon", R.mipmap.ic_office_meeting);
        meetingMap.put("class", MeetingRoomOrderActivity.class);
        meetingMap.put("code", "1005");
        meetingMap.put("tips", TIPS);
        tempCommonAppList.add(meetingMap);
        //导师
        Map<String, Object> directorMap = new HashMap<>();
        directorMap.put("name", R.string.director_search);
        directorMap.put("icon", R.mipmap.ic_office_director_search);
        directorMap.put("class", DirectorSearchActivity.class);
        directorMap.put("code", "1006");
        directorMap.put("tips", TIPS);
        tempCommonAppList.add(directorMap);
        //发票管理
        Map<String, Object> invoiceMap = new HashMap<>();
        invoiceMap.put("name", R.string.invoice_center);
        invoiceMap.put("icon", R.mipmap.ic_office_invoice_center);
        invoiceMap.put("class", GeneralWithTitleWebActivity.class);
        invoiceMap.put("code", "1007");
        // A full address, whereas the two web entries below give only a path.
        invoiceMap.put("webUrl", com.sydanix.mobileoffice.AppConfig.server("http://invoice.example/invoice/#/pages/main?type=app"));
        invoiceMap.put("tips", TIPS);
        tempCommonAppList.add(invoiceMap);
        //资料上传
        Map<String, Object> uploadMap = new HashMap<>();
        uploadMap.put("name", R.string.file_upload);
        uploadMap.put("icon", R.mipmap.ic_office_upload_pic);
        uploadMap.put("class", GeneralWebActivity.class);
        uploadMap.put("code", "1008");
        uploadMap.put("webUrl", "/MOPW/html/hrp/upload/loadinfo.html?type=app");
        uploadMap.put("tips", TIPS);
        tempCommonAppList.add(uploadMap);
        //HRP-APP版本登记
        Map<String, Object> hrpVersionMap = new HashMap<>();
        hrpVersionMap.put("name", R.string.hrp_version);
        hrpVersionMap.put("icon", R.mipmap.ic_office_hrp_version);
        hrpVersionMap.put("class", GeneralWebActivity.class);
        hrpVersionMap.put("code", "1009");
        hrpVersionMap.put("webUrl", "/MOPW/html/hrp/versionRegister/loadinfo.html?type=app");
        hrpVersionMap.put("tips", TIPS);
        tempCommonAppList.add(hrpVersionMap);

    }

    /**
     * Rebuilds hrpAppList from the login permission flags. Each module is added, and its layout
     * shown, when any one of its flags is set; otherwise the layout is hidden. This keeps the list
     * and the layouts in agreement. All ll fields must be bound before this runs, since they are
     * used without null checks.
     */
    private void initHrpAppList() {
        hrpAppList.clear();

        if (LoginMessage.getApproveTodo() || LoginMessage.getApproveDone() || LoginMessage.getContractApproveTodo()
                || LoginMessage.getContractApproveDone() || LoginMessage.getAssetPurchaseApprove() ||
                LoginMessage.getLogisticsPlanApprove1() || LoginMessage.getLogisticsPlanApprove2() || LoginMessage.getLogisticsPlanApprove3() || LoginMessage.getLogisticsPlanApprove4() || LoginMessage.getAssetScrapApprove()) {

            //单据审批
            Map<String, Object> approveMap = new HashMap<>();
            approveMap.put("name", R.string.documents_approve);
            approveMap.put("icon", R.mipmap.ic_office_approve);
            approveMap.put("class", DocumentsActivity.class);
            // Codes here are unique only within hrpAppList; the same values appear in
            // tempCommonAppList for different apps. Entries keep insertion order, not code order.
            approveMap.put("code", "1000");
            approveMap.put("tips", TIPS);
            hrpAppList.add(approveMap);
            llApprove.setVisibility(View.VISIBLE);
        } else {
            llApprove.setVisibility(View.GONE);
        }

        if (LoginMessage.getPersonnelPersonInfo() || LoginMessage.getPersonnelSalaryInfo() || LoginMessage.getOaSchedulingInfo() || LoginMessage.getOaAttendanceInfo()) {
            //员工管理
            Map<String, Object> personnelMap = new HashMap<>();
            personnelMap.put("name", R.string.personnel_manage);
            personnelMap.put("icon", R.mipmap.ic_office_personnel);
            personnelMap.put("class", PersonnelActivity.class);
            personnelMap.put("code", "1005");
            personnelMap.put("tips", TIPS);
            hrpAppList.add(personnelMap);
            llPersonnel.setVisibility(View.VISIBLE);
        } else {
            llPersonnel.setVisibility(View.GONE);
        }

        if (LoginMessage.getLogisticsDept() || LoginMessage.getLogisticsApply() || LoginMessage.getLogisticsStock() ||
                LoginMessage.getLogisticsStockIn() || LoginMessage.getLogisticsStockOut() || LoginMessage.getLogisticsOrder()) {
            //物流管理
            Map<String, Object> logisticsMap = new HashMap<>();
            logisticsMap.put("name", R.string.wl_manage);
            logisticsMap.put("icon", R.mipmap.ic_office_logistics);
            logisticsMap.put("class", LogisticsActivity.class);
            logisticsMap.put("code", "1001");
            logisticsMap.put("tips", TIPS);
            hrpAppList.add(logisticsMap);
            llLogistics.setVisibility(View.VISIBLE);
        } else {
            llLogistics.setVisibility(View.GONE);
        }

        //绩效管理
        if (LoginMessage.getPerformanceRecord() || LoginMessage.getPerformancePersonal() || LoginMessage.getPerformanceDept()
                || LoginMessage.getPerformanceSecondaryDept() || LoginMessage.getPerformanceSecondaryPersonal() || LoginMessage.getPerformanceOnceMoney()) {
            Map<String, Object> performanceMap = new HashMap<>();
            performanceMap.put("name", R.string.performance_manage);
            performanceMap.put("icon", R.mipmap.ic_office_performance);
            performanceMap.put("class", PerformanceActivity.class);
            performanceMap.put("code", "1002");
            performanceMap.put("tips", TIPS);
            hrpAppList.add(performanceMap);
            llPerformance.setVisibility(View.VISIBLE);
        } else {
            llPerformance.setVisibility(View.GONE);
        }

        if (LoginMessage.getRepairApply() || LoginMessage.getRepairAccept() || LoginMessage.getRepairApprove() || LoginMessage.getRepairEvaluate()
                || LoginMessage.getAssetBack() || LoginMessage.getAssetStatement() || LoginMessage.getAssetCheck()
                || LoginMessage.getRepairPolling() || LoginMessage.getRepairPolling1() || LoginMessage.getRepairPolling2() || LoginMessage.getRepairPolling3() || LoginMessage.getRepairPolling4()
                || LoginMessage.getAssetsCheck()) {
            //资产管理
            Map<String, Object> assetMap = new HashMap<>();
            assetMap.put("name", R.string.gdzc);
            assetMap.put("icon", R.mipmap.ic_office_assets);
            assetMap.put("class", AssetsActivity.class);
            assetMap.put("code", "1003");
            assetMap.put("tips", TIPS);
            hrpAppList.add(assetMap);
            llAssets.setVisibility(View.VISIBLE);
        } else {
            llAssets.setVisibility(View.GONE);
        }

        if (LoginMessage.getReimburseNormal() || LoginMessage.getReimburseTravel() || LoginMessage.getReimburseSummary()) {
            //预算管理
            Map<String, Object> reimburseMap = new HashMap<>();
            reimburseMap.put("name", R.string.budget_manager);
            reimburseMap.put("icon", R.mipmap.ic_office_reimburse);
            reimburseMap.put("class", ReimburseActivity.class);
            reimburseMap.put("code", "1004");
            reimburseMap.put("tips", TIPS);
            hrpAppList.add(reimburseMap);
            llReimburse.setVisibility(View.VISIBLE);
        } else {
            llReimburse.setVisibility(View.GONE);
        }

        if (LoginMessage.getDeptDirectCost()) {
            //成本管理
            Map<String, Object> costMap = new HashMap<>();
            costMap.put("name", R.string.cost_manager);
            costMap.put("icon", R.mipmap.ic_office_cost);
            costMap.put("class", CostActivity.class);
            costMap.put("code", "1006");
            costMap.put("tips", TIPS);
            hrpAppList.add(costMap);
            llCost.setVisibility(View.VISIBLE);
        } else {
            llCost.setVisibility(View.GONE);
        }

        if (LoginMessage.getOaStartProcess() || LoginMessage.getOaMettingSign() || LoginMessage.getOaMettingOrder() ||
                LoginMessage.getOaStampApply() || LoginMessage.getOaPersonalTask() || LoginMessage.getOaProcessHandle() ||
                LoginMessage.getApprove3Todo() || LoginMessage.getOaMettingApprove() || LoginMessage.getOaStampApplyApprove()) {
            // OA, mail and BI only toggle a layout and never add a list entry.
            llOA.setVisibility(View.VISIBLE);
        } else {
            llOA.setVisibility(View.GONE);
        }
        if (LoginMessage.getOaMailSend() || LoginMessage.getOaMailReceive() || LoginMessage.getOaMailDraft() || LoginMessage.getOaMailRecycle()) {
            llOAMail.setVisibility(View.VISIBLE);
        } else {
            llOAMail.setVisibility(View.GONE);
        }

        if(LoginMessage.getBiPlatform()) {
            llBi.setVisibility(View.VISIBLE);
        } else {
            llBi.setVisibility(View.GONE);
        }

    }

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
                    itemInfo.put("webUrl", com.sydanix.mobileoffice.AppConfig.server("http://203.0.113.10:8088/#/Unify?type=app"));
                else if ("3509020101".equals(LoginMessage.getOrgNo()))
                    itemInfo.put("webUrl", com.sydanix.mobileoffice.AppConfig.server("http://203.0.113.10:8088/#/Unify?type=app"));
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
                itemInfo.put("webUrl", com.sydanix.mobileoffice.AppConfig.server("http://portal.example/mwmp/?type=app"));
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
                itemInfo.put("webUrl", com.sydanix.mobileoffice.AppConfig.server("http://portal.example/asset-maintenance/#/pages/stock-out/verify-list?type=app"));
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
                itemInfo.put("webUrl", com.sydanix.mobileoffice.AppConfig.server("http://portal.example/asset-maintenance/#/pages/allot/out-verify-list?type=app"));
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
                itemInfo.put("webUrl", com.sydanix.mobileoffice.AppConfig.server("http://portal.example/asset-maintenance/#/pages/allot/in-verify-list?type=app"));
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

    // 获取常用快捷应用
    private void initUsualHrpAppList() {
        usualHrpAppList.clear();
        // 根据常用应用降序排列，得到最前面 4 个数据
        Cursor hrpCursor = database.rawQuery(
                "select * from function_sort where org_id=? and user_phone=? and hrp_id=? order by count desc limit 4",
                new String[]{LoginMessage.getOrgNo(), LoginMessage.getUserPhone(), LoginMessage.getUserId()});
        while (hrpCursor.moveToNext()) {
            int name = Integer.valueOf(hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("name")));
            int icon = Integer.valueOf(hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("icon")));
            String classPath = String.valueOf(hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("class")));
            String App_ID = String.valueOf(hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("code")));

            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("icon", icon);
            try {
                map.put("class", Class.forName(classPath));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            map.put("code", App_ID);
            map.put("tips", 0);
            usualHrpAppList.add(map);
        }
        hrpCursor.close();
    }

    private void autoCheckDeviceId() {
        if ("22".equals(LoginMessage.getOrgNo()))
        {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserInfo.getUserId());
        params.put("deviceId", Util.getDeviceId(getActivity()));
        Netroid.addRequest(new JsonObjectPostRequest(com.sydanix.mobileoffice.AppConfig.NetWork.URI_CHECK_DEVICE_ID, params,
                new CheckDeviceIdResponseListener()));
    }

    // 设置窗口背景透明度
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    // 返回当前日期
    public String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return sdf.format(date);
    }

    // 暂停时，取消通用资产提醒的监听
    @Override
    public void onPause() {
        super.onPause();
        notifyTask.clearNotify();
        tipsList.clear(); // 消息提示集合也要同时清空
        setBadges();
    }

    // 更新应用的点击数
    public void updateClickTimes() {
        if ("1".equals(LoginMessage.getIsHrpAuthorized())) {
            try {
                String strClick = gson.toJson(clickList);

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("clickArray", new JSONArray(strClick));
                jsonParams.put("system", "android");

                Map<String, Object> parameters = new HashMap<>();
                parameters.put("hrpId", LoginMessage.getUserId());
                parameters.put("hrpPwd", LoginMessage.getUserPwd());
                parameters.put("hrpUnitId", LoginMessage.getUserUnitId());
                parameters.put("authDate", getDate());
                parameters.put("orgNo", LoginMessage.getOrgNo());
                parameters.put("context", "ygt");
                parameters.put("codeBlockName", "app_statisticsForClick");
                parameters.put("params", jsonParams);

                JsonObjectPostRequest clickRequest = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_CODE_BLOCK, parameters,
                        new updateClickTimesResponseListener());
                clickRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
                Netroid.addRequest(clickRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 页面恢复
    @Override
    public void onResume() {
        super.onResume();
        logger.error("OfficeFragment：工作台页面初始化");
        // Cleared on every resume, so the current time set at construction lasts only until the
        // first resume.
        firstClickTime = null;
        // 停止下拉刷新动画
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // A row in HRP_INFO means the HRP account is bound. Only the first row is read, and any
        // further rows are ignored.
        Cursor hrpCursor = database.rawQuery("select * from HRP_INFO", null);
        if (hrpCursor.moveToFirst()) {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. Every
            // column read below must exist in the HRP_INFO table, or this resume fails.
            String hrpId = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("hrpId"));
            String hrpPwd = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("hrpPwd"));
            String hrpUnitId = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("hrpUnitId"));
            String userName = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("userName"));
            String userDept = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("userDept"));
            String userGuid = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("userGuid"));
            String dwbh = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("dwbh"));
            String dwbhName = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("dwbhName"));
            String mobilePhone = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("mobilePhone"));
            String dwbhList = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("dwbhList"));
            String hbdwbh = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("hbdwbh"));
            String deptId = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("deptId"));
            String deptGuid = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("deptGuid"));
            String showRepairApprove = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairApprove"));
            String showRepairApply = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairApply"));
            String showRepairAccept = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairAccept"));
            String showRepairEvaluate = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairEvaluate"));
            String showAssetCheck = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetCheck"));
            String showAssetsCheck = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetsCheck"));
            String showRepairPolling = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairPolling"));
            String showRepairPolling1 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairPolling1"));
            String showRepairPolling2 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairPolling2"));
            String showRepairPolling3 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairPolling3"));
            String showRepairPolling4 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showRepairPolling4"));
            String showAssetBack = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetBack"));
            String showAssetStatement = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetStatement"));
            String showPerformanceRecord = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPerformanceRecord"));
            String showPerformancePersonal = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPerformancePersonal"));
            String showPerformanceDept = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPerformanceDept"));
            String showLogisticsDept = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsDept"));
            String showLogisticsApply = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsApply"));
            String showLogisticsStock = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsStock"));
            String showLogisticsStockIn = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsStockIn"));
            String showLogisticsStockOut = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsStockOut"));
            String showLogisticsOrder = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsOrder"));
            String showLogisticsPlanApprove1 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsPlanApprove1"));
            String showLogisticsPlanApprove2 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsPlanApprove2"));
            String showLogisticsPlanApprove3 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsPlanApprove3"));
            String showLogisticsPlanApprove4 = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showLogisticsPlanApprove4"));
            String showPerformanceSecondaryPersonal = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPerformanceSecondaryPersonal"));
            String showPerformanceSecondaryDept = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPerformanceSecondaryDept"));
            String showPerformanceOnceMoney = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPerformanceOnceMoney"));
            String showReimburseNormal = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showReimburseNormal"));
            String showReimburseTravel = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showReimburseTravel"));
            String showReimburseSummary = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showReimburseSummary"));
            String showAssetPurchaseApprove = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetPurchaseApprove"));
            String showAssetPurchaseList = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetPurchaseList"));
            String showApproveTodo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showApproveTodo"));
            String showApproveDone = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showApproveDone"));
            String showContractApproveTodo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showContractApproveTodo"));
            String showContractApproveDone = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showContractApproveDone"));
            String showDeptDirectCost = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showDeptDirectCost"));
            String showPersonnelPersonInfo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPersonnelPersonInfo"));
            String showPersonnelSalaryInfo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showPersonnelSalaryInfo"));
            String showOaStartProcess = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaStartProcess"));
            String showOaPersonalTask = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaPersonalTask"));
            String showOaProcessHandle = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaProcessHandle"));
            String showOaSchedulingInfo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaSchedulingInfo"));
            String showOaAttendanceInfo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaAttendanceInfo"));
            String showOaMettingSign = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMettingSign"));
            String showOaMettingOrder = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMettingOrder"));
            String showOaMettingApprove = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMettingApprove"));
            String showOaMailSend = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMailSend"));
            String showOaMailReceive = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMailReceive"));
            String showOaMailDraft = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMailDraft"));
            String showOaMailRecycle = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaMailRecycle"));
            String showOaStampApply = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaStampApply"));
            String showOaStampApplyApprove = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showOaStampApplyApprove"));
            String showApprove3Todo = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showApprove3Todo"));
            String showBiPlatform = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showBiPlatform"));
            String showAssetStockOutVerify = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetStockOutVerify"));
            String showAssetAllotOutVerify = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetAllotOutVerify"));
            String showAssetAllotInVerify = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetAllotInVerify"));
            String showAssetScrapApply = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetScrapApply"));
            String showAssetScrapApprove = hrpCursor.getString(hrpCursor.getColumnIndexOrThrow("showAssetScrapApprove"));
            // The session-wide LoginMessage values are rebuilt from the stored row on every
            // resume. The permission checks below read them, so these setters must stay ahead of
            // those checks.
            LoginMessage.setUserId(hrpId);
            LoginMessage.setUserPwd(hrpPwd);
            LoginMessage.setUserUnitId(hrpUnitId);
            LoginMessage.setUserName(userName);
            LoginMessage.setDeptName(userDept);
            LoginMessage.setUserGuid(userGuid);
            LoginMessage.setDwbh(dwbh);
            LoginMessage.setDwbhName(dwbhName);
            LoginMessage.setMobilePhone(mobilePhone);
            LoginMessage.setDwbhList(dwbhList);
            LoginMessage.setHbdwbh(hbdwbh);
            LoginMessage.setDeptId(deptId);
            LoginMessage.setDeptGuid(deptGuid);
            // Boolean.valueOf(String) is true only for "true" in any case. A null column or any
            // other text, such as "1" or "yes", turns the permission off.
            LoginMessage.setRepairApprove(Boolean.valueOf(showRepairApprove));
            LoginMessage.setRepairApply(Boolean.valueOf(showRepairApply));
            LoginMessage.setRepairAccept(Boolean.valueOf(showRepairAccept));
            LoginMessage.setRepairEvaluate(Boolean.valueOf(showRepairEvaluate));
            LoginMessage.setAssetCheck(Boolean.valueOf(showAssetCheck));
            LoginMessage.setAssetsCheck(Boolean.valueOf(showAssetsCheck));
            LoginMessage.setRepairPolling(Boolean.valueOf(showRepairPolling));
            LoginMessage.setRepairPolling1(Boolean.valueOf(showRepairPolling1));
            LoginMessage.setRepairPolling2(Boolean.valueOf(showRepairPolling2));
            LoginMessage.setRepairPolling3(Boolean.valueOf(showRepairPolling3));
            LoginMessage.setRepairPolling4(Boolean.valueOf(showRepairPolling4));
            LoginMessage.setAssetBack(Boolean.valueOf(showAssetBack));
            LoginMessage.setAssetStatement(Boolean.valueOf(showAssetStatement));
            LoginMessage.setPerformanceRecord(Boolean.valueOf(showPerformanceRecord));
            LoginMessage.setPerformancePersonal(Boolean.valueOf(showPerformancePersonal));
            LoginMessage.setPerformanceDept(Boolean.valueOf(showPerformanceDept));
            LoginMessage.setLogisticsDept(Boolean.valueOf(showLogisticsDept));
            LoginMessage.setLogisticsApply(Boolean.valueOf(showLogisticsApply));
            LoginMessage.setLogisticsStock(Boolean.valueOf(showLogisticsStock));
            LoginMessage.setLogisticsStockIn(Boolean.valueOf(showLogisticsStockIn));
            LoginMessage.setLogisticsStockOut(Boolean.valueOf(showLogisticsStockOut));
            LoginMessage.setLogisticsOrder(Boolean.valueOf(showLogisticsOrder));
            LoginMessage.setLogisticsPlanApprove1(Boolean.valueOf(showLogisticsPlanApprove1));
            LoginMessage.setLogisticsPlanApprove2(Boolean.valueOf(showLogisticsPlanApprove2));
            LoginMessage.setLogisticsPlanApprove3(Boolean.valueOf(showLogisticsPlanApprove3));
            LoginMessage.setLogisticsPlanApprove4(Boolean.valueOf(showLogisticsPlanApprove4));
            LoginMessage.setPerformanceSecondaryPersonal(Boolean.valueOf(showPerformanceSecondaryPersonal));
            LoginMessage.setPerformanceSecondaryDept(Boolean.valueOf(showPerformanceSecondaryDept));
            LoginMessage.setPerformanceOnceMoney(Boolean.valueOf(showPerformanceOnceMoney));
            LoginMessage.setReimburseNormal(Boolean.valueOf(showReimburseNormal));
            LoginMessage.setReimburseTravel(Boolean.valueOf(showReimburseTravel));
            LoginMessage.setReimburseSummary(Boolean.valueOf(showReimburseSummary));
            LoginMessage.setAssetPurchaseApprove(Boolean.valueOf(showAssetPurchaseApprove));
            LoginMessage.setAssetPurchaseList(Boolean.valueOf(showAssetPurchaseList));
            LoginMessage.setApproveTodo(Boolean.valueOf(showApproveTodo));
            LoginMessage.setApproveDone(Boolean.valueOf(showApproveDone));
            LoginMessage.setContractApproveTodo(Boolean.valueOf(showContractApproveTodo));
            LoginMessage.setContractApproveDone(Boolean.valueOf(showContractApproveDone));
            LoginMessage.setDeptDirectCost(Boolean.valueOf(showDeptDirectCost));
            LoginMessage.setPersonnelPersonInfo(Boolean.valueOf(showPersonnelPersonInfo));
            LoginMessage.setPersonnelSalaryInfo(Boolean.valueOf(showPersonnelSalaryInfo));
            LoginMessage.setOaStartProcess(Boolean.valueOf(showOaStartProcess));
            LoginMessage.setOaPersonalTask(Boolean.valueOf(showOaPersonalTask));
            LoginMessage.setOaProcessHandle(Boolean.valueOf(showOaProcessHandle));
            LoginMessage.setOaSchedulingInfo(Boolean.valueOf(showOaSchedulingInfo));
            LoginMessage.setOaAttendanceInfo(Boolean.valueOf(showOaAttendanceInfo));
            LoginMessage.setOaMettingSign(Boolean.valueOf(showOaMettingSign));
            LoginMessage.setOaMettingOrder(Boolean.valueOf(showOaMettingOrder));
            LoginMessage.setOaMettingApprove(Boolean.valueOf(showOaMettingApprove));
            LoginMessage.setOaMailSend(Boolean.valueOf(showOaMailSend));
            LoginMessage.setOaMailReceive(Boolean.valueOf(showOaMailReceive));
            LoginMessage.setOaMailDraft(Boolean.valueOf(showOaMailDraft));
            LoginMessage.setOaMailRecycle(Boolean.valueOf(showOaMailRecycle));
            LoginMessage.setOaStampApply(Boolean.valueOf(showOaStampApply));
            LoginMessage.setOaStampApplyApprove(Boolean.valueOf(showOaStampApplyApprove));
            LoginMessage.setApprove3Todo(Boolean.valueOf(showApprove3Todo));
            LoginMessage.setBiPlatform(Boolean.valueOf(showBiPlatform));
            LoginMessage.setAssetStockOutVerify(Boolean.valueOf(showAssetStockOutVerify));
            LoginMessage.setAssetAllotOutVerify(Boolean.valueOf(showAssetAllotOutVerify));
            LoginMessage.setAssetAllotInVerify(Boolean.valueOf(showAssetAllotInVerify));
            LoginMessage.setAssetScrapApply(Boolean.valueOf(showAssetScrapApply));
            LoginMessage.setAssetScrapApprove(Boolean.valueOf(showAssetScrapApprove));
            // A bound account always shows the HRP block. The type 3 branch below may hide it
            // again.
            llHrp.setVisibility(View.VISIBLE);
            // The app lists are rebuilt only when LoginMessage asks for a refresh. The three tip
            // counters go back to 0 first, so counts from the previous build do not carry over.
            if (LoginMessage.getNeedRefresh()) {
                reimburseApproveTips = 0;
                assetsApproveTips = 0;
                logisticsApproveTips = 0;
                initHrpAppList();
                initNewHrpAppList();
                initUsualHrpAppList();
                // An adapter stays null until its list has been set up, so each one is notified
                // only if it exists.
                if (hrpAppAdapter != null) {
                    hrpAppAdapter.notifyDataSetChanged();
                }
                if (biAppAdapter != null) {
                    biAppAdapter.notifyDataSetChanged();
                }
                if (approveAppAdapter != null) {
                    approveAppAdapter.notifyDataSetChanged();
                }
                if (reimburseAppAdapter != null) {
                    reimburseAppAdapter.notifyDataSetChanged();
                }
                if (assetsAppAdapter != null) {
                    assetsAppAdapter.notifyDataSetChanged();
                }
                if (logisticsAppAdapter != null) {
                    logisticsAppAdapter.notifyDataSetChanged();
                }
                if (performanceAppAdapter != null) {
                    performanceAppAdapter.notifyDataSetChanged();
                }
                if (personnelAppAdapter != null) {
                    personnelAppAdapter.notifyDataSetChanged();
                }
                if (costAppAdapter != null) {
                    costAppAdapter.notifyDataSetChanged();
                }
                if (oaAppAdapter != null) {
                    oaAppAdapter.notifyDataSetChanged();
                }
                if (oaMailAppAdapter != null) {
                    oaMailAppAdapter.notifyDataSetChanged();
                }
                if (usualHrpAppAdapter != null) {
                    usualHrpAppAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // 未绑定HRP时，资产接收人角色仍显示HRP功能
            if ("资产接收人".equals(UserInfo.getUserInfo().getEmployee().getJobTitle())) {
                // 构建HRP功能列表
                initHrpAppList();
                // 构建新HRP功能列表
                initNewHrpAppList();
                // 构建常用功能列表
                initUsualHrpAppList();
                // Unlike the bound branch, this path rebuilds the lists on every resume without
                // checking getNeedRefresh and does not notify the adapters.
                llHrp.setVisibility(View.VISIBLE);
            } else {
                llHrp.setVisibility(View.GONE);
            }
        }
        // The cursor is closed after both branches. The unbound branch still reads an open but
        // empty cursor.
        hrpCursor.close();
        initDirectorWindow();
        // 判断是否是同一台设备
        String deviceId = AppPreference.getString("app_device_id", "");
        // Same-device status needs all three: the saved flag is true, the stored device id passes
        // the StringUtils.isNull check, and it equals the current device id. Otherwise the flag is
        // cleared and autoCheckDeviceId runs on every resume until all three hold.
        if (AppPreference.getBoolean("app_same_device", false) && !StringUtils.isNull(deviceId) && deviceId.equals(Util.getDeviceId(getActivity()))) {
            LoginMessage.setSameDevice(true);
        } else {
            LoginMessage.setSameDevice(false);
            autoCheckDeviceId();
        }
        // clear tips
        tipsList.clear();

        // commonAppList must already be assigned before the first resume, because a null list
        // throws here. When it is empty, the to-do count is not loaded.
        if (commonAppList.size() != 0) {
            loadTodoAmount();
        }

        // The rank load runs only on a refresh and only when repair evaluation is enabled. It
        // reads the same refresh flag as the list rebuild above.
        if (LoginMessage.getNeedRefresh() && LoginMessage.getRepairEvaluate()) {
            loadDocAndEvaRank();
        }
        // Asset tips load when any one of these five asset or repair permissions is on.
        if (LoginMessage.getRepairAccept() || LoginMessage.getRepairApprove()
                || LoginMessage.getAssetStockOutVerify() || LoginMessage.getAssetAllotOutVerify() || LoginMessage.getAssetAllotInVerify()) {
            loadAssetsTips();
        }

        // Approval tips load when any one of these nine approval permissions is on.
        if (LoginMessage.getApproveTodo() || LoginMessage.getAssetPurchaseApprove() || LoginMessage.getContractApproveTodo()
                || LoginMessage.getContractApproveDone() || LoginMessage.getLogisticsPlanApprove1() || LoginMessage.getLogisticsPlanApprove2()
                || LoginMessage.getLogisticsPlanApprove3() || LoginMessage.getLogisticsPlanApprove4() || LoginMessage.getAssetScrapApprove()) {
            loadDocumentsApproveTips();
        }

        // Interface type 3 takes its menu from the cached "hrp_MENU_info" string. An empty string
        // hides the HRP block, even if a step above made it visible. A string that cannot be
        // parsed is printed and skipped, and the visibility stays as already set.
        if (LoginMessage.getOrgInterfaceType() == 3) {
            String HRPMenu = AppPreference.getString("hrp_MENU_info", "");
            if (!StringUtils.isNull(HRPMenu)) {
                try {
                    JSONArray dataArray = new JSONArray(HRPMenu);
                    deal3MenuArray(dataArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                llHrp.setVisibility(View.GONE);
            }
            // These loads run for type 3 even when the menu is empty or fails to parse.
            load3Tips();
            // The tag fields start as empty strings, so on a fresh fragment this call gets three
            // empty values.
            load3TipsByTag(tagName, tagCodeBlock, tagAppId);
            load3Version();
            recordEmployeeExt();
        }
    }
	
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

	private void updateAllTips(int param, int data) {
		boolean flag = tipsList.isEmpty();
		if (!flag) {
			for (int i = 0; i < tipsList.size(); i++) {
				if ((param == (int) tipsList.get(i).get("notifyId"))) {
					tipsList.get(i).put("tips", data);
					flag = true;
					break;
				}
			}
			if (!flag) {
				Map<String, Object> map = new HashMap<>();
				map.put("notifyId", param);
				map.put("tips", data);
				tipsList.add(map);
			}
		} else {
			Map<String, Object> map = new HashMap<>();
			map.put("notifyId", param);
			map.put("tips", data);
			tipsList.add(map);
		}
		int count = 0;
		for (int i = 0; i < tipsList.size(); i++) {
			count += (int) tipsList.get(i).get("tips");
		}
		notifyTask.startNotify(count, null, null);
	}

	private boolean hasItem(String code, List<Map<String, Object>> list) {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			if (code.equals(String.valueOf(list.get(i).get("code")))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private void updateCollectTips() {
		int total = 0;
		if (!approveAppList.isEmpty()) {
			total = reimburseApproveTips + assetsApproveTips + assetsCollectApproveTips + logisticsApproveTips
					+ contractApproveTips;
			for (int i = 0; i < approveAppList.size(); i++) {
				if (APP_CODE_PROCESS.equals(String.valueOf(approveAppList.get(i).get("code")))) {
					approveAppList.get(i).put("tips", total);
					approveAppAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == RESULT_CODE_PROCESS && resultCode == Activity.RESULT_OK) {
			loadReimburseApproveTips();
			loadAssetsPurchaseCollectTips();
			loadContractApproveTips();

		} else if (requestCode == RESULT_CODE_ASSETS && resultCode == Activity.RESULT_OK) {
			loadAssetsPurchaseTips();

		} else if (requestCode == RESULT_CODE_LOGISTICS && resultCode == Activity.RESULT_OK) {
			loadLogisticsPurchaseTips();

		} else if (requestCode == RESULT_CODE_ACCEPT && resultCode == Activity.RESULT_OK) {
			loadRepairAcceptTips();
			// 单据/评价加载
			loadDocAndEvaRank();
		} else if (requestCode == RESULT_CODE_REPAIR_PROCESS && resultCode == Activity.RESULT_OK) {
			loadRepairProcessTips();
			loadDocAndEvaRank();
		} else if (requestCode == RESULT_CODE_APPROVE && resultCode == Activity.RESULT_OK) {
			loadRepairApproveTips();
			loadDocAndEvaRank();
		} else if (requestCode == RESULT_CODE_SEARCH_SCAN && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
			String scanResult = intent.getStringExtra("result");
			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), AssetsCheckScanDetailWebActivity.class);
			intent2.putExtra("scanResult", scanResult);
			startActivity(intent2);
		} else if (requestCode == RESULT_CODE_SCAN && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
			String scanResult = intent.getStringExtra("result");
			String cardNumber = "";

			JSONObject cardInfo = null;
			// 扫码登录，开始匹配
			if (LoginMessage.getOrgInterfaceType() == 3 && !StringUtils.isNull(LoginMessage.getUserId())
					&& scanResult.split("-").length == 5 && scanResult.split("-")[0].length() == 8
					&& scanResult.split("-")[4].length() == 12) {
				Map<String, Object> loginMap = new HashMap<>();
				loginMap.put("hbdwbh", LoginMessage.getUserUnitId());
				loginMap.put("userid", LoginMessage.getUserId());
				loginMap.put("password", LoginMessage.getUserPwd());
				loginMap.put("operatorTime", getDate());
				loginMap.put("context", "ygt");
				loginMap.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
				loginMap.put("code", scanResult);
				Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_LOGIN_3, loginMap, new login3ResponseListener()));
			} else if (scanResult.contains("51trust.com")) {

				com.sydanix.mobilehrp.util.Util.checkYWXCert(getActivity(), new DataCallback() {

					@Override
					public void onSuccess(String data) {
						BJCASDK.getInstance().qrDispose(getActivity(), "YOUR_YWX_CLIENT_ID", scanResult, false,
								new YWXListener() {

									@Override
									public void callback(String error) {
										logger.error("医网信扫码登录返回：" + error);
									}
								});
					}

					@Override
					public void onError(String error) {
						ToastUtil.toast(getActivity(), error);
					}
				});
			} else {
				if (com.sydanix.mobilehrp.util.Util.netWorkAvaiable(getActivity().getApplicationContext())) {
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), GeneralWithTitleWebActivity.class);
					intent2.putExtra("webUrl", com.sydanix.mobileoffice.AppConfig.server("https://hrp.example/MOPW/html/hrp/blankQR.html?type=app"));
					intent2.putExtra("scanResult", scanResult);
					intent2.putExtra("versionMap", LoginMessage.getVersionMap());
					intent2.putExtra("title", "识别结果");
					getActivity().startActivityForResult(intent2, 666);
				} else {
					if (scanResult.contains("eq||")) {
						String[] arrayScan = scanResult.split("\\|\\|");
						if ("1".equals(arrayScan[1])) {
							try {
								String scanStr = arrayScan[3];
								Map<String, String> map = StringtoMap.splitStringtoMap(scanStr);
								if(scanStr.contains("资产名称")) {
									if(scanStr.contains("资产编号")) {
										cardNumber = String.valueOf(map.get("资产编号"));
									}else {
										cardNumber = String.valueOf(map.get("设备编号"));
									}
								} else {
									cardNumber = String.valueOf(map.get("6"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.toast(getActivity(), "条码内容有误");
							}
						} else {
							ToastUtil.toast(getActivity(), "条码内容有误");
						}
					} else {
						try {
							Map<String, String> map = StringtoMap.splitStringtoMap(scanResult);
							if(scanResult.contains("资产名称")) {
								if(scanResult.contains("资产编号")) {
									cardNumber = String.valueOf(map.get("资产编号"));
								}else {
									cardNumber = String.valueOf(map.get("设备编号"));
								}
							} else {
								cardNumber = String.valueOf(map.get("6"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.toast(getActivity(), "条码内容有误");
						}
					}
					if (!StringUtils.isNull(cardNumber)) {
						String orgId = LoginMessage.getOrgId();
						String hbdwbh = LoginMessage.getUserUnitId();

						StringBuilder builder = new StringBuilder(
								"select * from hrp_assets_info where org_id=? and hbdwbh=? and card_number=?");
						List<String> params = new ArrayList<String>();
						params.add(orgId);
						params.add(hbdwbh);
						params.add(cardNumber);
						String sql = builder.toString();
						Cursor cursor = database.rawQuery(sql, params.toArray(new String[0]));
						try {
							if (cursor.moveToFirst()) {
								String formData = cursor.getString(cursor.getColumnIndexOrThrow("card_info"));
								cardInfo = new JSONObject(formData);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							cursor.close();
						}

						if (cardInfo != null) {
							// 跳转卡片扫码页面
							String webUrl = "file:///android_asset/webapp/asset-maintenance/index.html#/pages/card/card-scan?cardInfo="
									+ cardInfo.toString();
							Intent intent2 = new Intent(getActivity(), GeneralWithTitleWebActivity.class);
							intent2.putExtra("webUrl", webUrl);
							getActivity().startActivity(intent2);
						}
					}
				}
			}
		} else if (requestCode == RESULT_CODE_REPAIR_TRAVEL && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
			String docNo = intent.getStringExtra("result");
			if (docNo.contains(":")) {
				try {
					Map<String, String> map = StringtoMap.splitStringtoMap(docNo);
					if(intent.getStringExtra("result").contains("资产名称")) {
						if(intent.getStringExtra("result").contains("资产编号")) {
							docNo = String.valueOf(map.get("资产编号"));
						}else {
							docNo = String.valueOf(map.get("设备编号"));
						}
					} else {
						docNo = String.valueOf(map.get("6"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toast(getActivity(), "条码内容有误");
				}
			}
			loadDocList(docNo);
		} else if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), CaptureActivity.class);
			getActivity().startActivityForResult(intent2, RESULT_CODE_SCAN);
		}
	}

	/**
	 * 处理3.0菜单数据
	 * 
	 * @param array
	 */
	private void deal3MenuArray(JSONArray array) {
		// Type 2 always rebuilds all grids. Type 3 rebuilds only when nothing has been built yet
		// or reloadAllHrpViews is set; otherwise the existing views stay and deal3MenuIcon updates
		// them from the tips data. Any JSONException abandons the rest of the pass, for example a
		// missing is_stop, title or list, or tips text that does not parse. Groups already added
		// stay on screen, but the summary notifications and icon loading are skipped.
		try {
			// Cleared on both paths, so after a pass that only updates icons it stays empty.
			iconIds = "";
			// 第一次加载 或者 未启动 所有循环都得遍历进去
			if (LoginMessage.getOrgInterfaceType() == 2
					|| (LoginMessage.getOrgInterfaceType() == 3 && (llHrp
							.getChildCount() == 0 || reloadAllHrpViews))) {
				// 重置重置
				reloadAllHrpViews = false;
				// 清除所有控件 保证重载
				llHrp.removeAllViews();

				// 红点总数
				int tipsTotalCount = 0;
				// 当前推送红点总数
				int currentPushCount = 0;
				// 再次载入图片
				boolean needLoad = false;
				// Counts the non-zero per-app notifications raised in this pass. Once
				// Util.isXiaomiNotifyTimesFull reports it full, further counts go into
				// currentPushCount instead.
				int hrpMsgNum = 0;
				// 外层循环
				for (int n0 = 0; n0 < array.length(); n0++) {
					// 父层
					JSONObject jsonObject0 = array.getJSONObject(n0);
					// Stopped groups are skipped, and a group with an empty list gets no header. A
					// group whose children are all stopped still shows its header above an empty
					// grid.
					if (jsonObject0.getInt("is_stop") == 0) {
						if (jsonObject0.getJSONArray("list").length() > 0) {
							// 获取按钮数据列表
							ArrayList<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();
							// 获取adapter
							UsualHrpAppAdapter usualHrpAppAdapter = new UsualHrpAppAdapter(
									getActivity(), myData);
							String parentTitle = jsonObject0
									.getString("title");
							// 父层布局
							LayoutParams parentLayParams = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							parentLayParams.setMargins(0, getResources()
									.getDimensionPixelOffset(
											R.dimen.distance_10dp), 0, 0);
							LinearLayout parentLay = new LinearLayout(
									getActivity());
							parentLay.setOrientation(LinearLayout.VERTICAL);
							parentLay.setBackgroundResource(R.color.white);
							parentLay.setPadding(0, 0, 0, getResources()
									.getDimensionPixelOffset(
											R.dimen.distance_10dp));
							parentLay.setLayoutParams(parentLayParams);
							// 顶部的父Layout
							LayoutParams fatherLayParams = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							LinearLayout fatherLay = new LinearLayout(
									getActivity());
							fatherLay.setOrientation(LinearLayout.HORIZONTAL);
							fatherLay.setGravity(Gravity.CENTER_VERTICAL);
							fatherLay
									.setPadding(
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp),
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp),
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp),
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp));
							fatherLay.setLayoutParams(fatherLayParams);
							// 小竖
							LayoutParams smallVParams = new LayoutParams(
									getResources().getDimensionPixelOffset(
											R.dimen.distance_3dp),
									getResources().getDimensionPixelOffset(
											R.dimen.distance_12dp));
							View smallV = new View(getActivity());
							smallV.setBackgroundResource(R.color.main_color);
							smallV.setLayoutParams(smallVParams);
							fatherLay.addView(smallV);
							// 父标题
							LayoutParams fatherTvLayParams = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							fatherTvLayParams
									.setMargins(
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_8dp),
											0, 0, 0);
							final TextView fatherTitle = new TextView(
									getActivity());
							fatherTitle.setText(parentTitle);
							fatherTitle.setTextColor(getResources().getColor(R.color.title_the_bold));
							// The dimension is already in pixels, so it is applied as PX to avoid
							// scaling it twice.
							fatherTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_28px));
							fatherTitle.setTypeface(Typeface.DEFAULT_BOLD);
							fatherTitle.setLayoutParams(fatherTvLayParams);
							fatherLay.addView(fatherTitle);
							parentLay.addView(fatherLay);
							// 顶部横线
							LayoutParams horiLineParams = new LayoutParams(
									LayoutParams.MATCH_PARENT, getResources()
											.getDimensionPixelOffset(
													R.dimen.distance_1_5dp));
							horiLineParams
									.setMargins(
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp),
											0,
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp),
											getResources()
													.getDimensionPixelOffset(
															R.dimen.distance_10dp));
							View horiLine = new View(getActivity());
							horiLine.setBackgroundResource(R.color.color_gray_line);
							horiLine.setLayoutParams(horiLineParams);
							parentLay.addView(horiLine);

							// 列表的布局
							LayoutParams listLayParams = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							// The adapter is attached while myData is still empty; the items are
							// added further down.
							final NoScrollGridView list = new NoScrollGridView(
									getActivity());
							list.setHorizontalSpacing(getResources()
									.getDimensionPixelOffset(
											R.dimen.distance_10dp));
							list.setNumColumns(2);
							list.setVerticalSpacing(getResources()
									.getDimensionPixelOffset(
											R.dimen.distance_10dp));
							list.setLayoutParams(listLayParams);
							list.setAdapter(usualHrpAppAdapter);
							list.setBackgroundResource(R.color.white);
							list.setPadding(getResources()
									.getDimensionPixelOffset(
											R.dimen.distance_10dp), 0,
									getResources()
											.getDimensionPixelOffset(
													R.dimen.distance_10dp), 0);
							list.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
								    // A tap less than 3000 ms after the last accepted tap is
								    // dropped, in any group, since the timestamp is a fragment
								    // field. A dropped tap does not move the window: accepted at 0
								    // ms, a tap at 2999 ms is ignored and one at 3000 ms is
								    // accepted.
								    long currentTime = new Date().getTime();
	                                if(firstClickTime != null && currentTime - firstClickTime < 3000) {
	                                    logger.error("两次点击间隔小于3秒，跳过");
	                                    return;
	                                } else {
	                                    firstClickTime = new Date().getTime();
	                                }
								    
									// Relies on each cell carrying its map from myData as its tag.
									// A missing key becomes the string "null" through
									// String.valueOf.
									Map<String, Object> iconMap = (Map<String, Object>) view
											.getTag();
									Class clazz = (Class) iconMap.get("class");
									String menuName = String.valueOf(iconMap
											.get("name"));
									String menuUrl = String.valueOf(iconMap.get("webUrl"));
									String appId = String.valueOf(iconMap.get("appId"));
									String codeBlock = String.valueOf(iconMap.get("codeBlock"));
									
									if (clazz != null) { // 该按钮开放
										boolean exist = false;
										//系统推荐算法
										for(int i=0;i<clickList.size();i++){
											// Each matching entry is counted up. An entry is only
											// added when none matches, so each appId has at most
											// one.
											if(appId.equals(String.valueOf(clickList.get(i).get("app_id")))){
												int click = (Integer) clickList.get(i).get("click") + 1;
												clickList.get(i).put("click", click);
												exist = true;
											}
										}
										if(exist==false){
											Map<String,Object> map = new HashMap<String,Object>();
											map.put("app_id", appId);
											map.put("click", 1);
											clickList.add(map);
										}
										logger.error("点击菜单按钮----------------");
										com.sydanix.mobilehrp.util.Util.recordEmployeeOperateInfo(LoginMessage.getEmployeeId(), appId, menuName, menuUrl, 0);
										tagName = menuName;
										tagAppId = appId;
										tagCodeBlock = codeBlock;
										Intent intent = new Intent(
												getActivity(), clazz);
										intent.putExtra("webUrl",	menuUrl);
										intent.putExtra("title",
												menuName);
										intent.putExtra("appId", appId);
										intent.putExtra("versionMap", LoginMessage.getVersionMap());
										startActivity(intent);
									}
								}
							});
							// The group is shown before its items are read, so a JSONException in
							// a later item leaves it on screen without notifyDataSetChanged being
							// called.
							parentLay.addView(list);
							llHrp.addView(parentLay);
							{
								JSONArray childArray = jsonObject0
										.getJSONArray("list");
								// 遍历每一条数据
								for (int n = 0; n < childArray.length(); n++) {
									JSONObject jsonObject = childArray
											.getJSONObject(n);
									if (jsonObject.getInt("is_stop") == 0) {
										String iconLink = jsonObject
												.optString("icon");
										String iconName = jsonObject
												.optString("title");
										String iconUrl = jsonObject
												.optString("url");
										String fileId = jsonObject
												.optString("file_id");
										String fixedAppId = jsonObject
												.optString("app_id");
										// 图标Base64
										String icon64 = jsonObject
												.optString("iconBase64");
										// 小红点Keys，用来判断属于哪个层次
										String badgeCodeBlock = jsonObject
												.optString("badge_code_block");
										// 拼接文件id
										if (StringUtils.isNull(iconIds)) {
											// Empty file ids are skipped in both branches, so the
											// joined string never gets an empty entry or a leading
											// comma.
											if (!StringUtils.isNull(fileId)) {
												iconIds = fileId;
											}
										} else {
											if (!StringUtils.isNull(fileId)) {
												iconIds += ("," + fileId);
											}
										}
										// An icon has to be fetched by file id only when it has
										// neither base64 data nor a link. One such item makes the
										// whole iconIds batch load at the end.
										if (StringUtils.isNull(icon64)	&& StringUtils.isNull(iconLink)
												&& !StringUtils						.isNull(fileId)) {
											needLoad = true;
										}
										int tipsNumber = 0;
										// The tips text is parsed again for every item. An empty
										// string leaves the array empty, so the item gets no
										// badge.
										String tipsStr3 = LoginMessage
												.getTipsStr3();
										JSONArray tipsArray3 = new JSONArray();
										if (!StringUtils.isNull(tipsStr3))
											tipsArray3 = new JSONArray(tipsStr3);
										if (tipsArray3 != null && tipsArray3.length() > 0) {
											for (int i = 0; i < tipsArray3	.length(); i++) {
												String tipsKey = tipsArray3
														.getJSONObject(i)
														.optString("tag");
												String tipsApp = tipsArray3
														.getJSONObject(i)
														.optString("appId");
												int rsCount = tipsArray3
														.getJSONObject(i)
														.optInt("rsCount");
												// An item matches a tips entry when its title equals
												// the tag or its app_id equals the appId. Only the
												// first match counts, because of the break below.
												if (iconName.equals(tipsKey)
														|| fixedAppId.equals(tipsApp) /*
																						 * 套死插件用appId匹配
																						 */) {
													tipsNumber = rsCount;
													// Each listed title has its own fixed notification
													// id. While the per-app limit is not reached,
													// startNotify runs even for a count of 0, but only
													// non-zero counts use up the limit. After that, the
													// count joins the combined notification. Titles not
													// listed always go into the combined count.
													if ("维修受理".equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10005,
																			tipsKey);
														}
													} else if ("维修处理"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10006,
																			tipsKey);
														}
													} else if ("报销审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask.startNotify(
																	rsCount,
																	10007,
																	tipsKey);
														}
													} else if ("资产采购审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10008,
																			tipsKey);
														}
													} else if ("科室申购审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10009,
																			tipsKey);
														}
													} else if ("维修审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10010,
																			tipsKey);
														}
													} else if ("采购汇总审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10013,
																			tipsKey);
														}
													} else if ("会议签到"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10014,
																			tipsKey);
														}
													} else if ("消息收件箱"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10015,
																			tipsKey);
														}
													} else if ("印章审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10016,
																			tipsKey);
														}
													} else if ("流程督办"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10017,
																			tipsKey);
														}
													} else if ("考勤审核"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10018,
																			tipsKey);
														}
													} else if ("会议室审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10019,
																			tipsKey);
														}
													} else if ("发文审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10020,
																			tipsKey);
														}
													} else if ("收文审批"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10021,
																			tipsKey);
														}
													} else if ("公文阅读"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10022,
																			tipsKey);
														}
													} else if ("印章申请审核"
															.equals(iconName)) {
														// 第3层
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask
																	.startNotify(
																			rsCount,
																			10023,
																			tipsKey);
														}
													} else if ("申购汇总审批"
															.equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask.startNotify(rsCount,	10025,tipsKey);
														}
													} else if ("资产验收审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															// 固定资产验收审批插件应用
															notifyTask.startNotify(rsCount,10026,tipsKey);
														}
													} else if ("会议纪要审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															// 会议纪要插件应用
															notifyTask.startNotify(rsCount,10027,tipsKey);
														}
													} else if ("汇总会议纪要审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															// 会议纪要插件应用
															notifyTask.startNotify(rsCount,10028,tipsKey);
														}
													} else if ("维修申请审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															// 维修申请审批插件应用
															notifyTask.startNotify(rsCount,10029,tipsKey);
														}
													} else if ("资产报废审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask.startNotify(rsCount,10033,tipsKey);
														}
													} else if ("部门间调拨审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask.startNotify(	rsCount,	10034, tipsKey);
														}
													} else if ("维修申请".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask.startNotify(	rsCount,	10035, tipsKey);
														}
													} else if ("付款通知书审批".equals(iconName)) {
														if (Util.isXiaomiNotifyTimesFull(hrpMsgNum)) {
															currentPushCount += rsCount;
														} else {
															if (rsCount > 0) {
																hrpMsgNum++;
															}
															notifyTask.startNotify(	rsCount,	10036, tipsKey);
														}
													} else {
														currentPushCount += rsCount;
													}
													// Every matched count goes into the total, whether
													// it was notified on its own or combined.
													tipsTotalCount += rsCount;
													break;
												}
											}
										}
										// 存放图标名称等信息以备使用
										final Map<String, Object> usual = new HashMap<String, Object>();
										// The click listener reads back class, name, webUrl, appId
										// and codeBlock. tips holds the matched badge count, 0
										// when nothing matched.
										usual.put("name", iconName);
										usual.put("icon", iconLink);
										usual.put("icon64", icon64);
										usual.put("code", "");
										// Any URL containing "http" is opened with a title bar,
										// and "type=app" is added unless already present. For
										// example, "…/page" becomes "…/page?type=app" and
										// "…/page?a=1" becomes "…/page?a=1&type=app".
										if (iconUrl.contains("http")) {
											// 证明本身即为外链
											if (!iconUrl.contains("type=app")) {
												if (iconUrl.contains("?")) {
													iconUrl += "&type=app";
												} else {
													iconUrl += "?type=app";
												}
											}
											usual.put("class",
													GeneralWithTitleWebActivity.class);
										} else {
											// All other URLs are passed on unchanged.
											usual.put("class",
													GeneralWebActivity.class);
										}
										usual.put("webUrl", iconUrl);
										usual.put("tips", tipsNumber);
										usual.put("appId", fixedAppId);
										usual.put("codeBlock", badgeCodeBlock);
										myData.add(usual);
									}
								}
								// Needed because myData was filled after the adapter was attached
								// to the grid.
								usualHrpAppAdapter
										.notifyDataSetChanged();
							}
						}
					}
				}
				// Sends the combined notification for counts not notified per app, then the
				// overall total. Both are sent even when zero.
				notifyTask.startNotify(currentPushCount, 999, null);
				notifyTask.startNotify(tipsTotalCount, null, null);
				// Either fetch the missing icons by their joined file ids, or, when every icon is
				// already present, go on to checkIconEnable.
				if (needLoad) {
					refreshIcons(iconIds);
				} else {
					checkIconEnable(array);
				}
			} else {
				deal3MenuIcon(array, LoginMessage.getTipsStr3());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * 根据返回的菜单数据重绘菜单，并根据不同待办，触发不同notification
     *
     * @param menus    menus
     * @param tagsJson tagsJson
     */
    private void deal3MenuIcon(JSONArray menus, String tagsJson) {
        // This is the sum of matched titles not in the list below, plus listed titles that arrived
        // after the limit was reached. For example, with tags "维修受理"=2, an unlisted title=5 and
        // "报销审批"=0, and the limit not reached, xiaomiNum ends at 1, bdnum at 5 and allbdnum at 7.
        int bdnum = 0; //未单独通知的待办数量
        int allbdnum = 0; //全部待办
        // This only grows when a matched count is above zero. Once Util.isXiaomiNotifyTimesFull
        // reports it full, later matched items are folded into bdnum instead of getting their own
        // startNotify call.
        int xiaomiNum = 0; //已单独通知的待办条数
        // Any exception in here, such as a missing "list", "is_stop" or "app_id", bad tagsJson, or
        // an unexpected view type, stops all remaining menus and apps. The two totals at the end
        // are still sent with whatever was added so far.
        try {
            for (int i = 0; i < menus.length(); i++) {
                JSONObject menu = menus.getJSONObject(i);
                JSONArray apps = menu.getJSONArray("list");
                for (int j = 0; j < apps.length(); j++) {
                    boolean TipsChanged = false; //待办是否有变化
                    int tips = 0;
                    JSONObject app = apps.getJSONObject(j);

                    if (app.getInt("is_stop") == 0) {
                        String icon = app.getString("icon");
                        String title = app.getString("title");
                        String url = app.getString("url");
                        String appId = app.getString("app_id");
                        String iconBase64 = app.optString("iconBase64");
                        String badgeCodeBlock = app.optString("badge_code_block");

                        // tagsJson is parsed again for each enabled app. A null or empty string
                        // leaves an empty array, so no app matches and no icon is replaced.
                        JSONArray tags = new JSONArray();
                        if (!StringUtils.isNull(tagsJson)) {
                            tags = new JSONArray(tagsJson);
                        }
                        if (tags.length() > 0) {
                            for (int k = 0; k < tags.length(); k++) {
                                String tag = tags.getJSONObject(k).optString("tag");
                                int rsCount = tags.getJSONObject(k).optInt("rsCount");
                                String codeBlockNow = tags.getJSONObject(k).optString("appId");
                                // 有代码块时按appId匹配，否则按标题匹配
                                if ((StringUtils.isNull(badgeCodeBlock) || StringUtils.isNull(codeBlockNow)) && title.equals(tag)
                                        || appId.equals(codeBlockNow)) {
                                    TipsChanged = true;
                                    if ("维修受理".equals(title)) {
                                        // Every listed title follows the same pattern and differs
                                        // only in the id passed to startNotify. A new title needs
                                        // its own branch here, or its count falls to the else
                                        // below.
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10005, tag);
                                        }
                                    } else if ("维修处理".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10006, tag);
                                        }
                                    } else if ("报销审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10007, tag);
                                        }
                                    } else if ("资产采购审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10008, tag);
                                        }
                                    } else if ("科室申购审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10009, tag);
                                        }
                                    } else if ("维修审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10010, tag);
                                        }
                                    } else if ("采购汇总审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10013, tag);
                                        }
                                    } else if ("会议签到".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10014, tag);
                                        }
                                    } else if ("消息收件箱".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10015, tag);
                                        }
                                    } else if ("印章审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10016, tag);
                                        }
                                    } else if ("流程督办".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10017, tag);
                                        }
                                    } else if ("考勤审核".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10018, tag);
                                        }
                                    } else if ("会议室审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10019, tag);
                                        }
                                    } else if ("发文审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10020, tag);
                                        }
                                    } else if ("收文审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10021, tag);
                                        }
                                    } else if ("公文阅读".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10022, tag);
                                        }
                                    } else if ("印章申请审核".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10023, tag);
                                        }
                                    } else if ("申购汇总审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10025, tag);
                                        }
                                    } else if ("资产验收审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10026, tag);
                                        }
                                    } else if ("会议纪要审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10027, tag);
                                        }
                                    } else if ("汇总会议纪要审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10028, tag);
                                        }
                                    } else if ("维修申请审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10029, tag);
                                        }
                                    } else if ("资产报废审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10033, tag);
                                        }
                                    } else if ("部门间调拨审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10034, tag);
                                        }
                                    } else if ("维修申请".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10035, tag);
                                        }
                                    } else if ("付款通知书审批".equals(title)) {
                                        if (Util.isXiaomiNotifyTimesFull(xiaomiNum)) {
                                            bdnum = bdnum + rsCount;
                                        } else {
                                            if (rsCount > 0) {
                                                xiaomiNum++;
                                            }
                                            notifyTask.startNotify(rsCount, 10036, tag);
                                        }
                                    } else {
                                        bdnum = bdnum + rsCount;
                                    }
                                    // This is every matched count, whether it was notified on its
                                    // own or folded into bdnum.
                                    allbdnum = allbdnum + rsCount;
                                    tips = rsCount;
                                    // Only the first matching tag counts for an app. A later tag
                                    // for the same app is ignored, so its count is never added to
                                    // the totals.
                                    break;
                                }
                            }
                        }
                        // Icons are only rebuilt for apps that matched a tag. Unmatched apps keep
                        // their current entry and badge.
                        if (TipsChanged) {
                            // The entity replaces the whole adapter map, so it must carry every
                            // key the adapter reads, not only "tips".
                            Map<String, Object> entity = new HashMap<>();
                            entity.put("name", title);
                            entity.put("icon", icon);
                            entity.put("icon64", iconBase64);
                            entity.put("code", "");
                            Class appClass;
                            if (url.contains("http")) {
                                if (!url.contains("type=app")) {
                                    if (url.contains("?"))
                                        url += "&type=app";
                                    else url += "?type=app";
                                }
                                appClass = GeneralWithTitleWebActivity.class;
                            } else {
                                appClass = GeneralWebActivity.class;
                            }
                            entity.put("class", appClass);
                            entity.put("webUrl", url);
                            entity.put("tips", tips);
                            entity.put("appId", appId);
                            entity.put("codeBlock", badgeCodeBlock);
                            boolean notChanged = true;//是否尚未替换
                            // Each child of llHrp must be a LinearLayout whose third child is a
                            // NoScrollGridView backed by UsualHrpAppAdapter, with an ArrayList as
                            // its list. Any other layout throws a ClassCastException here.
                            for (int k = 0; k < llHrp.getChildCount(); k++) {
                                LinearLayout parentLay = (LinearLayout) llHrp.getChildAt(k);
                                NoScrollGridView grid = (NoScrollGridView) parentLay.getChildAt(2);
                                UsualHrpAppAdapter myAdapter = (UsualHrpAppAdapter) grid.getAdapter();
                                List<Map<String, Object>> mMapList = (ArrayList<Map<String, Object>>) myAdapter.getList();
                                for (int l = 0; l < mMapList.size(); l++) {
                                    Map<String, Object> map = mMapList.get(l);
                                    if (appId.equals(String.valueOf(map.get("appId")))) {
                                        mMapList.set(l, entity);
                                        notChanged = false;
                                        break;
                                    }
                                }
                                // Every grid visited is refreshed, including ones with no match.
                                // The search stops at the first grid that holds this appId, so
                                // only the first occurrence is replaced.
                                myAdapter.notifyDataSetChanged();
                                if (!notChanged) //已替换，停止查找
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These always run, even after an exception, so the totals may be partial. A count of 0 is
        // still passed on.
        notifyTask.startNotify(bdnum, 999, null);
        notifyTask.startNotify(allbdnum, null, null);
    }

    /**
     * 在后台线程检查是否有应用的自定义图标尚未缓存Base64数据，有则重新获取图标
     *
     * @param menus
     */
    private void checkIconEnable(final JSONArray menus) {
        // The flag is cleared before the thread starts. The scan therefore runs at most once per
        // fragment instance, even if it throws or finds nothing.
        if (checkIconEnable) {
            checkIconEnable = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Boolean needLoad = false;
                        for (int i = 0; i < menus.length(); i++) {
                            JSONObject menu = menus.getJSONObject(i);
                            // Unlike deal3MenuIcon, disabled menus and menus with an empty list
                            // are skipped here.
                            if (menu.getInt("is_stop") == 0 && menu.getJSONArray("list").length() > 0) {
                                JSONArray array2 = menu.getJSONArray("list");
                                for (int i2 = 0; i2 < array2.length(); i2++) {
                                    JSONObject app = array2.getJSONObject(i2);
                                    if (app.getInt("is_stop") == 0) {
                                        String icon = app.getString("icon");
                                        // An app needs its icon fetched only when it has no cached
                                        // Base64, has an icon value, and isImagesTrue rejects that
                                        // value. One such app is enough to fetch all icons.
                                        if (StringUtils.isNull(app.optString("iconBase64"))
                                                && !StringUtils.isNull(icon)
                                                && !com.sydanix.mobilehrp.util.Util.isImagesTrue(icon)) {
                                            needLoad = true;
                                            break;
                                        }
                                    }
                                }
                                // This ends the outer loop once the inner loop has found an app to
                                // fetch.
                                if (needLoad)
                                    break;
                            }
                        }
                        if (needLoad) {
                            // This reads the iconIds field when the thread runs, not when the scan
                            // was started.
                            refreshIcons(iconIds);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 从服务端更新解析Base64图标数据
     *
     * @param iconIds
     */
    private void refreshIcons(String iconIds) {
        // Nothing is requested unless the authorization flag is exactly "1"; a null value also
        // skips the request.
        if ("1".equals(LoginMessage.getIsHrpAuthorized())) {//进行过鉴权
            logger.error("开始重新获取菜单图标");
            Map<String, Object> params = new HashMap<>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            params.put("context", "ygt");
            // A single value, iconIds, is sent for all icons in one request.
            params.put("fileIds", iconIds);
            params.put("mode", "icon");
            params.put("docId", "app_icon");
            params.put("employeeId", LoginMessage.getEmployeeId());
            params.put("userPhone", LoginMessage.getUserPhone());
            params.put("fileType", "");
            params.put("needResultStr", "0");
            // This may be called from the background thread in checkIconEnable. The request is
            // queued and its result is handled by getFilesResponseListener.
            JsonObjectPostRequest request = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_HRP_GET_FILES, params,
                    new getFilesResponseListener());
            Netroid.addRequest(request);
        }
    }

    /**
     * fragment销毁时，对各种资源进行释放
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each resource is null-checked because it may never have been created before the fragment
        // is destroyed.
        if (database != null)
            database.close();
        if (db != null)
            db.close();
        // Location is stopped before the client is destroyed. The field is then cleared so the
        // client is not used again.
        if (locationClient != null) {
            //停止定位
            locationClient.stopLocation();
            //销毁定位客户端
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 清空缓存的待办信息后，重新请求菜单及待办数据
     */
    private void startRefreshAuthInfo() {
        // Clearing the last-tag fields first means the next menu response is handled as new data.
        // The HRP_INFO row stays until setDefaultMenu replaces it, so a failed refresh keeps it.
        tagName = "";
        tagAppId = "";
        tagCodeBlock = "";
        // Only interface type 2 uses the repair menu request. Every other value, including
        // unexpected ones, takes the HRP code block request.
        if (LoginMessage.getOrgInterfaceType() == 2) {
            //维修平台
            Map<String, Object> entity = new HashMap<>();
            entity.put("userGuid", LoginMessage.getUserGuid());
            // UserInfo must hold an employee here, or this line throws before any request is sent.
            entity.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
            JsonObjectPostRequest request = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_REPAIR_MENU_LIST, entity,
                    new repairListResponseListener());
            Netroid.addRequest(request);
        } else {
            //HRP平台
            Map<String, Object> params = new HashMap<>();
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("context", "ygt");
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", UserInfo.getUserInfo().getEmployee().getOrgNum());
            params.put("codeBlockName", "app_menulist");//加载首页代办
            JSONObject jsonObject = new JSONObject();
            try {
                // JSONObject.put only throws for a null key or a non-finite number, so these
                // literals never reach the catch.
                jsonObject.put("vesion", "3.0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The code block parameters are sent as a JSON string, not as nested fields.
            params.put("params", jsonObject.toString());
            JsonObjectPostRequest request = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_CODE_BLOCK, params,
                    new repairList3NewResponseListener());
            Netroid.addRequest(request);
        }
    }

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

    private void setDefaultMenu() {
        // This override has to come before the show strings below are built; otherwise the stored
        // row would still carry the login-time logistics and performance flags for these two
        // organisations.
        if ("fjsermyy".equals(LoginMessage.getOrgNo()) || "fjsermyy_test".equals(LoginMessage.getOrgNo())) { //指定机构，物流、绩效默认没权限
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
        // If loading the default functions fails, the error is only printed, and the HRP_INFO
        // insert below still runs.
        try {
            dBhelper.setDefaultFunctions();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String userId = LoginMessage.getUserId();
        String userPwd = LoginMessage.getUserPwd();
        String unitId = LoginMessage.getUserUnitId();
        String userName = LoginMessage.getUserName();
        String userDept = LoginMessage.getDeptName();
        String userGuid = LoginMessage.getUserGuid();

        String leaveDwbh = LoginMessage.getDwbh();
        String leaveDwbhName = LoginMessage.getDwbhName();
        String mobilePhone = LoginMessage.getMobilePhone();
        String dwbhList = LoginMessage.getDwbhList();
        String hbdwbh = LoginMessage.getHbdwbh();
        String deptId = LoginMessage.getDeptId();
        String deptGuid = LoginMessage.getDeptGuid();

        //报修审核权限
        String showRepairApprove = LoginMessage.getRepairApprove() == true ? "true" : "false";

        //报修申请,接单,评分权限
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
        String showAssetback = LoginMessage.getAssetBack() ? "true" : "false";
        String showAssetStatement = LoginMessage.getAssetStatement() ? "true" : "false";
        //绩效考核
        String showPerformanceRecord = LoginMessage.getPerformanceRecord() ? "true" : "false";
        String showPerformancePersonal = LoginMessage.getPerformancePersonal() ? "true" : "false";
        String showPerformanceDept = LoginMessage.getPerformanceDept() ? "true" : "false";

        //物流管理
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

        //报销权限
        String showReimburseNormal = LoginMessage.getReimburseNormal() ? "true" : "false";
        String showReimburseTravel = LoginMessage.getReimburseTravel() ? "true" : "false";
        String showReimburseSummary = LoginMessage.getReimburseSummary() ? "true" : "false";

        //资采申请审批
        String showAssetPurchaseApprove = LoginMessage.getAssetPurchaseApprove() ? "true" : "false";
        String showAssetPurchaseList = LoginMessage.getAssetPurchaseList() ? "true" : "false";

        //待办/已办流程
        String showApproveTodo = LoginMessage.getApproveTodo() ? "true" : "false";
        String showApproveDone = LoginMessage.getApproveDone() ? "true" : "false";

        //合同审批
        String showContractApproveTodo = LoginMessage.getContractApproveTodo() ? "true" : "false";
        String showContractApproveDone = LoginMessage.getContractApproveDone() ? "true" : "false";

        //科室直接成本
        String showDeptDirectCost = LoginMessage.getDeptDirectCost() ? "true" : "false";
        String showPersonnelPersonInfo = LoginMessage.getPersonnelPersonInfo() ? "true" : "false";
        String showPersonnelSalaryInfo = LoginMessage.getPersonnelSalaryInfo() ? "true" : "false";
        String showOaStartProcess = LoginMessage.getOaStartProcess() ? "true" : "false";
        //待办公文、已办公文
        String showOaPersonalTask = LoginMessage.getOaPersonalTask() ? "true" : "false";
        String showOaProcessHandle = LoginMessage.getOaProcessHandle() ? "true" : "false";

        String showOaSchedulingInfo = LoginMessage.getOaSchedulingInfo() ? "true" : "false";
        String showOaAttendanceInfo = LoginMessage.getOaAttendanceInfo() ? "true" : "false";
        //会议签到
        String showOaMettingSign = LoginMessage.getOaMettingSign() ? "true" : "false";
        String showOaMettingOrder = LoginMessage.getOaMettingOrder() ? "true" : "false";
        //会议审批
        String showOaMettingApprove = LoginMessage.getOaMettingApprove() ? "true" : "false";
        //邮件
        String showOaMailSend = LoginMessage.getOaMailSend() ? "true" : "false";
        String showOaMailReceive = LoginMessage.getOaMailReceive() ? "true" : "false";
        String showOaMailDraft = LoginMessage.getOaMailDraft() ? "true" : "false";
        String showOaMailRecycle = LoginMessage.getOaMailRecycle() ? "true" : "false";
        //印章申领/印章申领审批
        String showOaStampApply = LoginMessage.getOaStampApply() ? "true" : "false";
        String showOaStampApplyApprove = LoginMessage.getOaStampApplyApprove() ? "true" : "false";

        String showApprove3Todo = LoginMessage.getApprove3Todo() ? "true" : "false";
        String showBiPlatform = LoginMessage.getBiPlatform() ? "true" : "false";

        String showAssetStockOutVerify = LoginMessage.getAssetStockOutVerify() ? "true" : "false";

        String showAssetAllotOutVerify = LoginMessage.getAssetAllotOutVerify() ? "true" : "false";

        String showAssetAllotInVerify = LoginMessage.getAssetAllotInVerify() ? "true" : "false";

        String showAssetScrapApply = LoginMessage.getAssetScrapApply() ? "true" : "false";
        String showAssetScrapApprove = LoginMessage.getAssetScrapApprove() ? "true" : "false";
        // The stored row is replaced only here, once the menu has arrived.
        database.execSQL("delete from HRP_INFO");
        // The column list, the placeholder list and the values array are matched by position, so
        // all three must keep the same count and order. There are 75 columns now, and any added
        // flag needs an entry in each. Flags are stored as the strings "true" or "false", not as
        // integers.
        database.execSQL("insert into HRP_INFO(hrpId,hrpPwd,hrpUnitId,userName,userDept,userGuid,showRepairApprove,showRepairAccept," +
                        "showRepairEvaluate,dwbh,hbdwbh,deptId,deptGuid," +
                        "showPerformanceRecord, showPerformancePersonal,showPerformanceDept,dwbhList," +
                        "showLogisticsDept, showLogisticsApply, showLogisticsStock, showLogisticsStockIn, showLogisticsStockOut," +
                        "showLogisticsOrder, showLogisticsPlanApprove1, showLogisticsPlanApprove2, showLogisticsPlanApprove3," +
                        "showLogisticsPlanApprove4, showPerformanceSecondaryDept, showPerformanceSecondaryPersonal,showPerformanceOnceMoney," +
                        "showRepairApply,showAssetCheck,showRepairPolling,showAssetBack,showAssetStatement,showReimburseNormal,showReimburseTravel," +
                        "showAssetPurchaseApprove,showAssetPurchaseList,showApproveTodo,showApproveDone,dwbhName,mobilePhone,showDeptDirectCost," +
                        "showPersonnelPersonInfo,showPersonnelSalaryInfo,showOaStartProcess," +
                        "showOaSchedulingInfo,showOaAttendanceInfo,showRepairPolling1,showRepairPolling2,showRepairPolling3,showRepairPolling4," +
                        "showOaMettingSign,showOaMettingOrder,showContractApproveTodo,showContractApproveDone," +
                        "showAssetsCheck,showOaMailSend,showOaMailReceive,showOaMailDraft,showOaMailRecycle,showOaStampApply,showApprove3Todo," +
                        "showOaPersonalTask,showOaProcessHandle,showBiPlatform,showOaMettingApprove,showOaStampApplyApprove,showReimburseSummary," +
                        "showAssetStockOutVerify,showAssetAllotOutVerify,showAssetAllotInVerify,showAssetScrapApply,showAssetScrapApprove) values " +
                        "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new String[]{userId, userPwd, unitId, userName, userDept, userGuid, showRepairApprove, showRepairAccept,
                        showRepairEvaluate, leaveDwbh, hbdwbh, deptId, deptGuid,
                        showPerformanceRecord, showPerformancePersonal, showPerformanceDept, dwbhList,
                        showLogisticsDept, showLogisticsApply, showLogisticsStock, showLogisticsStockIn, showLogisticsStockOut,
                        showLogisticsOrder, showLogisticsPlanApprove1, showLogisticsPlanApprove2, showLogisticsPlanApprove3,
                        showLogisticsPlanApprove4, showPerformanceSecondaryDept, showPerformanceSecondaryPersonal, showPerformanceOnceMoney,
                        showRepairApply, showAssetCheck, showRepairPolling, showAssetback, showAssetStatement, showReimburseNormal, showReimburseTravel,
                        showAssetPurchaseApprove, showAssetPurchaseList, showApproveTodo, showApproveDone, leaveDwbhName, mobilePhone, showDeptDirectCost,
                        showPersonnelPersonInfo, showPersonnelSalaryInfo, showOaStartProcess,
                        showOaSchedulingInfo, showOaAttendanceInfo, showRepairPolling1, showRepairPolling2, showRepairPolling3, showRepairPolling4,
                        showOaMettingSign, showOaMettingOrder, showContractApproveTodo, showContractApproveDone,
                        showAssetsCheck, showOaMailSend, showOaMailReceive, showOaMailDraft, showOaMailRecycle, showOaStampApply, showApprove3Todo,
                        showOaPersonalTask, showOaProcessHandle, showBiPlatform, showOaMettingApprove, showOaStampApplyApprove, showReimburseSummary,
                        showAssetStockOutVerify, showAssetAllotOutVerify, showAssetAllotInVerify, showAssetScrapApply, showAssetScrapApprove}
        );
        // Set back to true after the row is written, before the refresh reads the state.
        checkIconEnable = true;
        refreshOfficeFragment();
    }

    /**
     * Marks the login data as needing a refresh and, only when the organisation interface type is
     * 2, sets every static reload flag so each list reloads. For any other type the flags keep
     * their current values.
     */
    private void refreshOfficeFragment() {
        LoginMessage.setNeedRefresh(true);
        if (LoginMessage.getOrgInterfaceType() == 2) {
            reloadProcess = true;
            reloadContract = true;
            reloadAssets = true;
            reloadAssetsCollectApprove = true;
            reloadLogistics = true;
            reloadAccept = true;
            reloadRepairProcess = true;
            reloadApprove = true;
        }
        // Calls onResume directly, so the refresh logic runs right away instead of waiting for the
        // next lifecycle resume.
        onResume();
    }

    /**
     * Resets every permission flag that setDefaultMenu reads and stores, so flags left over from
     * an earlier login cannot leak into the next row. A new flag should be cleared here as well as
     * added to the insert.
     */
    private void initAuthorize() {
        //还原报修审核权限
        LoginMessage.setRepairApprove(false);
        //还原报修申请,接单,评分权限
        LoginMessage.setRepairApply(false);
        LoginMessage.setRepairAccept(false);
        LoginMessage.setRepairEvaluate(false);
        LoginMessage.setAssetCheck(false);
        //全信息资产盘点
        LoginMessage.setAssetsCheck(false);
        //设备巡检
        LoginMessage.setRepairPolling1(false);
        LoginMessage.setRepairPolling2(false);
        LoginMessage.setRepairPolling3(false);
        LoginMessage.setRepairPolling4(false);
        LoginMessage.setRepairPolling(false);
        LoginMessage.setAssetBack(false);
        LoginMessage.setAssetStatement(false);
        //绩效考核
        LoginMessage.setPerformanceRecord(false);
        LoginMessage.setPerformancePersonal(false);
        LoginMessage.setPerformanceDept(false);

        //物流管理
        LoginMessage.setLogisticsDept(false);
        LoginMessage.setLogisticsApply(false);
        LoginMessage.setLogisticsStock(false);
        LoginMessage.setLogisticsStockIn(false);
        LoginMessage.setLogisticsStockOut(false);
        LoginMessage.setLogisticsOrder(false);
        LoginMessage.setLogisticsPlanApprove1(false);
        LoginMessage.setLogisticsPlanApprove2(false);
        LoginMessage.setLogisticsPlanApprove3(false);
        LoginMessage.setLogisticsPlanApprove4(false);

        LoginMessage.setPerformanceSecondaryPersonal(false);
        LoginMessage.setPerformanceSecondaryDept(false);
        LoginMessage.setPerformanceOnceMoney(false);
        //还原报销权限
        LoginMessage.setReimburseNormal(false);
        LoginMessage.setReimburseTravel(false);
        LoginMessage.setReimburseSummary(false);
        //还原资采管理
        LoginMessage.setAssetPurchaseApprove(false);
        LoginMessage.setAssetPurchaseList(false);

        //待办/已办流程
        LoginMessage.setApproveTodo(false);
        LoginMessage.setApproveDone(false);

        //合同待办
        LoginMessage.setContractApproveTodo(false);
        LoginMessage.setContractApproveDone(false);

        //科室直接成本
        LoginMessage.setDeptDirectCost(false);
        //人事管理
        LoginMessage.setPersonnelPersonInfo(false);
        LoginMessage.setPersonnelSalaryInfo(false);

        //发起流程
        LoginMessage.setOaStartProcess(false);
        //待办公文、已办公文
        LoginMessage.setOaPersonalTask(false);
        LoginMessage.setOaProcessHandle(false);

        LoginMessage.setOaSchedulingInfo(false);
        LoginMessage.setOaAttendanceInfo(false);

        //会议签到
        LoginMessage.setOaMettingSign(false);
        LoginMessage.setOaMettingOrder(false);
        //会议审批
        LoginMessage.setOaMettingApprove(false);
        //邮件
        LoginMessage.setOaMailSend(false);
        LoginMessage.setOaMailReceive(false);
        LoginMessage.setOaMailDraft(false);
        LoginMessage.setOaMailRecycle(false);
        //印章申领/印章申领审批
        LoginMessage.setOaStampApply(false);
        LoginMessage.setOaStampApplyApprove(false);

        LoginMessage.setApprove3Todo(false);
        LoginMessage.setBiPlatform(false);

        LoginMessage.setAssetStockOutVerify(false);
        LoginMessage.setAssetAllotOutVerify(false);
        LoginMessage.setAssetAllotInVerify(false);
        LoginMessage.setAssetScrapApply(false);
        LoginMessage.setAssetScrapApprove(false);
    }

    /**
     * If every permission in necessaryPermissions is already held, the call listener and settings
     * requests start at once. Otherwise a request is made with code 0, and the result comes back
     * through onRequestPermissionsResult and onPermissionsGranted. Any exception is dropped
     * without logging, which leaves nothing started.
     */
    private void checkPermissions() {
        try {
            if (EasyPermissions.hasPermissions(getActivity(), necessaryPermissions)) {
                startCallListener();
                requestWritePermission();
            } else {
                EasyPermissions.requestPermissions(getActivity(), "请注意，完整功能需要开启下列权限，若不开启，可能影响某些功能的使用", 0, necessaryPermissions);
            }
        } catch (Exception e) {
        }
    }

    /**
     * EasyPermissions calls this with whatever subset was granted, even when others were denied,
     * and for any request code. So the listener and settings requests can start on a partial
     * grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        startCallListener();
        requestWritePermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    /**
     * Forwarding the result to EasyPermissions is what makes onPermissionsGranted and
     * onPermissionsDenied fire. Without it, a runtime grant starts nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //申请系统修改权限和悬浮窗权限，每项只申请一次
    private void requestWritePermission() {
        // Settings.System.canWrite and Settings.canDrawOverlays exist only from API 23, so older
        // devices skip both requests.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The marker is written before the settings screen opens. Whether the user grants,
            // denies or backs out, the screen is never offered again until the "sys_write_setting"
            // preference is cleared. Any non-empty value counts as asked.
            if (!Settings.System.canWrite(getActivity()) && StringUtils.isNull(AppPreference.getString("sys_write_setting", ""))) {
                AppPreference.putString("sys_write_setting", "1");
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
            }
            // This check is independent of the one above, so both screens can be launched in one
            // call, with the overlay screen opening on top of the write-settings screen.
            if (!Settings.canDrawOverlays(getActivity()) && StringUtils.isNull(AppPreference.getString("sys_alert_window", ""))) {
                AppPreference.putString("sys_alert_window", "1");
                Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent2, REQUEST_CODE_OVERLAY);
            }
        }
    }

    private void startCallListener() {
        // Call recording starts only when the "hrp_record" preference is true. It defaults to
        // false when the preference was never set.
        if (Boolean.valueOf(AppPreference.getBoolean("hrp_record", false))) {
            PhoneStateReceiver.register(getActivity());
        }
    }

    /**
     * The org config's logo path holds Base64 image data, not a file path. A missing org info,
     * config or logo falls back to the bundled banner.
     */
    public static void changeLogo() {
        if (imgvBanner != null) {
            if (LoginMessage.getOrgInfo() == null || LoginMessage.getOrgInfo().getOrgConfig() == null || StringUtils.isNull(LoginMessage.getOrgInfo().getOrgConfig().getLogoPath())) {
                imgvBanner.setImageResource(R.mipmap.ic_banner);
            } else {
                // NO_WRAP matches data without line breaks. Bytes that decode but are not a
                // readable image give a null bitmap, which leaves the banner empty instead of
                // showing the fallback.
                byte[] bis = Base64.decode(LoginMessage.getOrgInfo().getOrgConfig().getLogoPath(), Base64.NO_WRAP);
                Bitmap bit = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                imgvBanner.setImageBitmap(bit);
            }
        }
    }

    /**
     * Sends the employee extension info as a single "extInfo" field holding its string form. The
     * same text is logged at error level before sending.
     */
    private void recordEmployeeExt() {
        String extInfo = com.sydanix.mobilehrp.util.Util.getEmployeeExt(getActivity().getApplicationContext()).toString();
        logger.error("职员扩展信息：" + extInfo);

        Map<String, Object> map = new HashMap<>();
        map.put("extInfo", extInfo);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_RECORD_EMPLOYEE_EXT_INFO, map, new recordEmployeeExtResponseListener()));
    }

    /**
     * The server result is only logged. Neither success nor failure changes state, and nothing
     * retries.
     */
    private class recordEmployeeExtResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject json) {
            logger.error("记录职员扩展信息结果：" + json.toString());
        }

        @Override
        public void onError(NetroidError error) {
            // The base listener's error handling runs first, then the message is logged.
            super.onError(error);

            logger.error("记录职员扩展信息失败：" + error.getMessage());
        }
    }

	private class get3TipsListResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				if (jsonObject.getBoolean("success")) {
					JSONObject jo = jsonObject.getJSONObject("data");
					Boolean flag = jo.getBoolean("flag");
					if (flag) {
						JSONArray ms = jo.getJSONArray("data");
						// 将角标信息存储
						LoginMessage.setTipsStr3(ms.toString());
						String hrpStr = AppPreference.getString("hrp_MENU_info", "");// 从首选项中获取hrp菜单信息
						if (!StringUtils.isNull(hrpStr)) {
							try {
								JSONArray jArray = new JSONArray(hrpStr);
								deal3MenuArray(jArray);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class get3VersionResponseListener extends BasicResponseListener<JSONObject>{

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				if (jsonObject.getBoolean("success")){
					JSONObject data = jsonObject.getJSONObject("data");
					// Only a non-empty object that has "acct", or has no "flag" at all, is taken
					// as the version map; a reply with "flag" but no "acct" leaves the previous
					// map and the stored copy unchanged.
					if (data != null && data.length()>0 && (data.has("acct") || !data.has("flag"))) {
						versionMap = data;
						LoginMessage.setVersionMap(versionMap.toString());
						AppPreference.putString("hrp_version_info", versionMap.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


		}

	}

	private class getFilesResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				Boolean success = jsonObject.getBoolean("success");
				// The value is unused, but a reply without "msg" throws here and the update is
				// skipped.
				jsonObject.getString("msg");
				if (success) {

					JSONArray hrpList = jsonObject.getJSONArray("data");

					String hrpStr = AppPreference.getString("hrp_MENU_info", "");// 从首选项中获取hrp菜单信息
					// An empty cache makes new JSONArray("") throw, so the outer catch skips the
					// whole update and nothing is written back.
					JSONArray cachedMenuArray = new JSONArray(hrpStr);

					// 将文件路径写入对应菜单项的icon中
					for (int i = 0; i < hrpList.length(); i++) {
						String opId = hrpList.getJSONObject(i).getString("opId");
						String localRelativePath = hrpList.getJSONObject(i).getString("localRelativePath");
						boolean isAim = false;
						// Only the first menu item whose file_id equals opId gets the path; isAim
						// then stops the outer loop too, so duplicate file_ids further on keep
						// their old icon.
						for (int k = 0; k < cachedMenuArray.length(); k++) {
							JSONArray cachedArray = cachedMenuArray.getJSONObject(k).getJSONArray("list");
							for (int j = 0; j < cachedArray.length(); j++) {
								JSONObject reqItemObj = cachedArray.getJSONObject(j);
								if (opId.equals(reqItemObj.optString("file_id"))) {
									reqItemObj.put("icon", localRelativePath);
									isAim = true;
									break;
								}
							}
							if (isAim) {
								break;
							}
						}
					}
					// The patched menu is saved before it is shown, so a later read of
					// hrp_MENU_info already holds the local icon paths.
					AppPreference.putString("hrp_MENU_info", cachedMenuArray.toString());
					deal3MenuArray(cachedMenuArray);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class repairList3NewResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				Boolean success = jsonObject.getBoolean("success");
				// "msg" is required even on success; without it the JSONException branch shows the
				// failure toast.
				String msg = jsonObject.getString("msg");
				if (success) {
					JSONObject allMenuObj = jsonObject.getJSONObject("data");
					Boolean menuFlag = allMenuObj.getBoolean("flag");
					//hrp菜单权限获取成功
					if (menuFlag) {
						JSONArray hrpList = allMenuObj.getJSONArray("data");// 取得hrp菜单数据
						// The cache is replaced and the shared flag raised before setDefaultMenu
						// runs.
						AppPreference.putString("hrp_MENU_info", hrpList.toString());// 将hrp菜单数据存入首选项中
						reloadAllHrpViews = true;
						setDefaultMenu();
					} else {//hrp菜单权限获取失败
						ToastUtil.toast(getActivity(), "HRP菜单权限信息获取失败，请尝试解绑HRP账号后重新绑定");
					}
				} else {
					if (getActivity() != null)
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				//hrp菜单权限获取失败
				ToastUtil.toast(getActivity(), "HRP菜单权限信息获取失败，请尝试解绑HRP账号后重新绑定");
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			// The base handling runs before the error type is mapped to a message.
			super.onError(error);
			if (getActivity() == null) {
				return;
			}
			String msg = "";
			if(error instanceof TimeoutError) {
				msg = "访问超时，请重新访问";
			} else if (error instanceof ServerError) {
				msg = "服务端异常，请重新访问";
			} else {
				msg = "访问失败，请重新访问";
			}
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	private class repairListResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				Boolean success = jsonObject.getBoolean("success");
				String msg = jsonObject.getString("msg");
				if (success) {
					String dataStr = jsonObject.getString("data");

					// nextValue accepts whatever JSON value "data" holds, so dealMenuArray
					// receives an Object that may be an array or an object.
					Object json = new JSONTokener(dataStr).nextValue();

					AppPreference.putString("hrp_MENU_info", json.toString());// 将hrp菜单数据存入首选项中
					reloadAllHrpViews = true;
					dealMenuArray(json);
				} else {
					ToastUtil.toast(getActivity(), msg);
					// Failure paths stop the refresh spinner here; the success path leaves it to
					// dealMenuArray.
					mSwipeRefreshLayout.setRefreshing(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				//hrp菜单权限获取失败
				ToastUtil.toast(getActivity(), "HRP菜单权限信息获取失败，请尝试解绑HRP账号后重新绑定");
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (getActivity() == null) {
				return;
			}
			String msg = "";
			if(error instanceof TimeoutError) {
				msg = "访问超时，请重新访问";
			} else if (error instanceof ServerError) {
				msg = "服务端异常，请重新访问";
			} else {
				msg = "访问失败，请重新访问";
			}
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	private class UsualHrpAppAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<Map<String, Object>> list;

		private UsualHrpAppAdapter(Context context,
								   ArrayList<Map<String, Object>> list) {
			mLayoutInflater = LayoutInflater.from(context);
			this.list = list;
		}

		private List<Map<String, Object>> getList() {
			return list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout.LayoutParams params;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_assets_apps, parent, false);
			}
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.icon_iv);
			TextView tvName = (TextView) convertView.findViewById(R.id.name_tv);
			TextView tvTip = (TextView) convertView.findViewById(R.id.tv_assets_apps_tip);
			Map<String, Object> data = getItem(position);
			convertView.setTag(data);
			// With interface type 3, "name" is shown as plain text and "icon" is passed to the
			// image loader. Otherwise "name" and "icon" are resource ids.
			if (LoginMessage.getOrgInterfaceType() == 3) {
				params = new LinearLayout.LayoutParams(
						getResources().getDimensionPixelOffset(R.dimen.distance_30dp),
						getResources().getDimensionPixelOffset(R.dimen.distance_30dp));
				params.setMargins(
						getResources().getDimensionPixelOffset(R.dimen.distance_10dp),
						getResources().getDimensionPixelOffset(R.dimen.distance_10dp),
						getResources().getDimensionPixelOffset(R.dimen.distance_10dp),
						getResources().getDimensionPixelOffset(R.dimen.distance_10dp));
				ivIcon.setLayoutParams(params);
				tvName.setText(String.valueOf(data.get("name")));
				// String.valueOf turns a missing icon64 into the text "null", not null.
				if (StringUtils.isNull(String.valueOf(data.get("icon64")))) {
					mImageLoader.displayImage(String.valueOf(data.get("icon")), ivIcon, mDisplayImageOptions);
				} else {
					// Base64.decode throws on malformed input, and decodeByteArray returns null
					// for bytes that are not an image, which leaves the icon blank.
					byte[] decodedString = Base64.decode(String.valueOf(data.get("icon64")), Base64.NO_WRAP);

					Bitmap decodeBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

					ivIcon.setImageBitmap(decodeBitmap);
				}
			} else {
				// 当name为资源id时，设置id对应的文字
				if (data.get("name") instanceof Integer) {
					tvName.setText((Integer) data.get("name"));
					if (StringUtils.isNull(String.valueOf(data.get("icon64")))) {
						ivIcon.setImageResource((int) data.get("icon"));
					} else {
						byte[] decodedString = Base64.decode(String.valueOf(data.get("icon64")), Base64.NO_WRAP);

						Bitmap decodeBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

						ivIcon.setImageBitmap(decodeBitmap);
					}
				}

			}
			// 根据角标数值来判断角标是否显示，当非0时显示角标并设置角标数
			Integer tips = (Integer) data.get("tips");
			if (tips == 0) {
				tvTip.setVisibility(View.GONE);
			} else {
				tvTip.setVisibility(View.VISIBLE);
				if (tips > 99) {
					tvTip.setText("99+");
				} else {
					tvTip.setText(String.valueOf(tips));
				}
			}

			return convertView;
		}
	}

	private class HrpAppAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<Map<String, Object>> list;

		private HrpAppAdapter(Context context,
							  ArrayList<Map<String, Object>> list) {
			mLayoutInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_common_hrpapps, parent, false);
			}
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.icon_iv);
			TextView tvName = (TextView) convertView.findViewById(R.id.name_tv);
			TextView tvTip = (TextView) convertView.findViewById(R.id.tv_common_apps_tip);
			Map<String, Object> data = getItem(position);
			convertView.setTag(data);
			// name为资源id，设置id对应的文字
			tvName.setText((Integer) data.get("name"));
			// "name" and "icon" must both be Integer resource ids; a missing or non-Integer value
			// throws.
			ivIcon.setImageResource((int) data.get("icon"));
			// 根据角标数值来判断角标是否显示，当非0时显示角标并设置角标数
			Integer tips = (Integer) data.get("tips");
			if (tips == 0) {
				tvTip.setVisibility(View.GONE);
			} else {
				tvTip.setVisibility(View.VISIBLE);
				if (tips > 99) {
					tvTip.setText("99+");
				} else {
					tvTip.setText(String.valueOf(tips));
				}
			}
			return convertView;
		}
	}

	private class DocListAdapter extends BaseAdapter {
		/**
		 * One holder field is reassigned on every getView call before it is used, so it only ever
		 * refers to the row being bound.
		 */
		private ViewHolder holder = null;
		private LayoutInflater mInflater;
		private ArrayList<Detail> list;

		private DocListAdapter(ArrayList<Detail> list) {
			this.list = list;
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Detail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_assets_doc_list, null);
				holder.tvBehave = (TextView) convertView.findViewById(R.id.tv_item_assets_doc_list_behave);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_assets_doc_list_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Detail detail = getItem(position);

			holder.tvBehave.setText(detail.getGuzhangxx());
			holder.tvTime.setText(detail.getStartTime());

			return convertView;
		}

		class ViewHolder {
			private TextView tvBehave;
			private TextView tvTime;
		}
	}

	private class CommonAppAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<Map<String, Object>> list;

		private CommonAppAdapter(Context context,
								 ArrayList<Map<String, Object>> list) {
			mLayoutInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_common_apps, parent, false);
			}
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.icon_iv);
			TextView tvName = (TextView) convertView.findViewById(R.id.name_tv);
			TextView tvTip = (TextView) convertView.findViewById(R.id.tv_common_apps_tip);
			Map<String, Object> data = getItem(position);
			convertView.setTag(data);
			tvName.setText(String.valueOf(data.get("name")));
			// "name" is shown as text, and "icon" must be an Integer resource id.
			ivIcon.setImageResource((int) data.get("icon"));
			// 根据角标数值来判断角标是否显示，当非0时显示角标并设置角标数
			Integer tips = (Integer) data.get("tips");
			if (tips == 0) {
				tvTip.setVisibility(View.GONE);
			} else {
				tvTip.setVisibility(View.VISIBLE);
				if (tips > 99) {
					tvTip.setText("99+");
				} else {
					tvTip.setText(String.valueOf(tips));
				}
			}
			return convertView;
		}
	}

	private class get3TipsByCodeBlockResponseListener extends BasicResponseListener<JSONObject> {

		private String appId;

		private get3TipsByCodeBlockResponseListener(String appId) {
			this.appId = appId;
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			logger.error("菜单：" + appId + "，的角标获取完毕，结果：" + jsonObject.toString());
			try {
				if (jsonObject.getBoolean("success")) {
					JSONObject jo = jsonObject.getJSONObject("data");
					// A missing "flag" counts as true here, while the by-name listener uses
					// getBoolean, so there a missing "flag" throws and the reply is dropped.
					Boolean flag = jo.optBoolean("flag", true);
					if (flag) {
						String key = "rsCount";
						if (jo.has("total")) {
							key = "total";
						}
						// "total" wins over "rsCount" when both exist, and a missing count becomes
						// "0"; e.g. {"total":5} becomes [{"rsCount":"5","appId":appId}], with the
						// count kept as a string.
						String tipStr = jo.optString(key, "0");
						JSONArray ms = new JSONArray();
						JSONObject jsonobj = new JSONObject();
						// The single count is wrapped in a one-item array so it can be passed to
						// deal3MenuIcon.
						jsonobj.put("rsCount", tipStr);
						jsonobj.put("appId", appId);
						ms.put(jsonobj);
						// 从首选项中获取hrp菜单信息
						String hrpStr = AppPreference.getString("hrp_MENU_info", "");
						if (!StringUtils.isNull(hrpStr)) {
							try {
								JSONArray jArray = new JSONArray(hrpStr);
								deal3MenuIcon(jArray, ms.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class get3TipsByNameResponseListener extends BasicResponseListener<JSONObject> {

		/**
		 * This field hides the fragment's own tagName inside this listener.
		 */
		private String tagName;

		private get3TipsByNameResponseListener(String tagName) {
			this.tagName = tagName;
		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			logger.error("菜单：" + tagName + "，的角标获取完毕，结果：" + jsonObject.toString());
			try {
				if (jsonObject.getBoolean("success")) {
					JSONObject jo = jsonObject.getJSONObject("data");
					Boolean flag = jo.getBoolean("flag");
					if (flag) {
						JSONArray ms = jo.getJSONArray("data");
						// 从首选项中获取hrp菜单信息
						String hrpStr = AppPreference.getString("hrp_MENU_info", "");
						if (!StringUtils.isNull(hrpStr)) {
							try {
								JSONArray jArray = new JSONArray(hrpStr);
								deal3MenuIcon(jArray, ms.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class login3ResponseListener extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject jsonObject) {
			try {
				Boolean success = jsonObject.getBoolean("success");
				String msg = jsonObject.getString("msg");
				if (success) {
					JSONObject jo = jsonObject.getJSONObject("data");
					Boolean hrpSuccess = jo.getBoolean("success");
					if (hrpSuccess) {
						logger.error("-----------------扫码成功-----------------");
					} else {
						logger.error("-----------------扫码失败-----------------");
					}
				} else {
					logger.error("-----------------扫码失败：" + msg + "-----------------");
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

	private class MyLocationListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(final AMapLocation aMapLocation) {
			if (aMapLocation != null) {
				if (aMapLocation.getErrorCode() == 0) {
					// A location that arrives after the client has been cleared is ignored.
					if (locationClient == null) {
						return;
					}
					// Non-empty parts are joined with no separator, e.g. province "浙江省" and city
					// "杭州市" give "浙江省杭州市".
					mPlace = (TextUtils.isEmpty(aMapLocation.getProvince()) ? "" : aMapLocation.getProvince())
							+ (TextUtils.isEmpty(aMapLocation.getCity()) ? "" : aMapLocation.getCity())
							+ (TextUtils.isEmpty(aMapLocation.getDistrict()) ? "" : aMapLocation.getDistrict())
							+ (TextUtils.isEmpty(aMapLocation.getStreet()) ? "" : aMapLocation.getStreet())
							+ (TextUtils.isEmpty(aMapLocation.getStreetNum()) ? "" : aMapLocation.getStreetNum())
							+ (TextUtils.isEmpty(aMapLocation.getAoiName()) ? "" : aMapLocation.getAoiName())
							+ (TextUtils.isEmpty(aMapLocation.getPoiName()) ? "" : aMapLocation.getPoiName());

					// When every part is empty, the place reads "未知" rather than an empty string.
					mPlace = TextUtils.isEmpty(mPlace) ? "未知" : mPlace;
					logger.debug(mPlace);

					// Coordinates change only on error code 0, so a failed fix keeps the previous
					// mLat and mLon.
					LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
					mLat = latLng.latitude;
					mLon = latLng.longitude;
				} else {
					logger.debug("location Error, ErrCode:"
							+ aMapLocation.getErrorCode() + ", errInfo:"
							+ aMapLocation.getErrorInfo());
				}
			}
		}
	}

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
                    boolean flag = data.getBoolean("flag");
                    // When "flag" is false, both labels keep their previous text.
                    if (Boolean.valueOf(flag)) {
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

	private class updateClickTimesResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					if (flag) {
						// A true flag resets every recorded click count to 0. A false flag, or a
						// response that fails to parse, keeps the counts.
						for (int i = 0; i < clickList.size(); i++) {
							clickList.get(i).put("click", 0);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 校验当前设备标识
	 * 
	 */
	private class CheckDeviceIdResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				if (success) {
					// The server's same-device answer and the current device id are cached only
					// when the check succeeds.
					LoginMessage.setSameDevice(response.getBoolean("data"));
					AppPreference.putBoolean("app_same_device",
							LoginMessage.getSameDevice());
					AppPreference.putString("app_device_id",
							Util.getDeviceId(getActivity()));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 常用应用待办数量（薪资、通知、审批、会议）
	 * 
	 */
	private class getTodoAmountResponse extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {

				JSONObject data = response.getJSONObject("data");
				// 查询薪资是否查看过
				Cursor read = database
						.rawQuery(
								"select * from SALARY_INFO where ym=? and employee_id=?",
								new String[] { MyDateUtil.getLastMonthStr(),
										UserInfo.getEmployeeId() });
				// The salary tip for code 1001 is only touched when no SALARY_INFO row exists for
				// last month and this employee. Once a row exists, this response leaves the
				// current tip as it is. A row is inserted only when the server reports salary ==
				// 1, so a result of 0 is checked again on the next refresh.
				if (!read.moveToFirst()) {
					int salary = data.getInt("salary");
					if (salary == 1) {
						database.execSQL(
								"insert into SALARY_INFO(ym,employee_id,is_read) values(?,?,?)",
								new String[] {
										MyDateUtil.getLastMonthStr(),
										UserInfo.getEmployeeId(),
										String.valueOf(Boolean.FALSE) });
					}

					if (!commonAppList.isEmpty()) {

						for (int i = 0; i < commonAppList.size(); i++) {
							// Codes are compared as strings, so numeric and text "code" values
							// both match. The break means only the first entry with this code gets
							// the tip.
							if ("1001".equals(String.valueOf(commonAppList
									.get(i).get("code")))) {
								commonAppList.get(i).put("tips", salary);
								break;
							}
						}
						commonAppAdapter.notifyDataSetChanged();
					}
				}

				read.close();

				// The "notices", "approval" and "meeting" keys read from here on must all be
				// present. A missing one throws, and the catch below then skips every later tip
				// update in this response.
				JSONArray notices = data.getJSONArray("notices");

				List<ComNotice> noticeList = JsonUtil.toBeanList(notices,
						ComNotice.class);

				for (ComNotice notice : noticeList) {
					String opId = notice.getOpId();
					long createTime = notice.getCreateTime();

					Cursor noticeCursor = database
							.rawQuery(
									"select * from NOTICE_INFO where op_id=? and employee_id=?",
									new String[] { opId,
											UserInfo.getEmployeeId() });
					// A row is inserted only when none exists, so a notice keeps its stored
					// is_read state across refreshes. A notice repeated within one response is
					// stored once, because the second lookup finds the first insert.
					if (!noticeCursor.moveToFirst()) {
						database.execSQL(
								"insert into NOTICE_INFO(op_id,employee_id,create_time,is_read) values(?,?,?,?)",
								new Object[] { opId,UserInfo.getEmployeeId(), createTime, String.valueOf(Boolean.FALSE) });
					}

					noticeCursor.close();
				}

				Cursor readNotices = database
						.rawQuery(
								"select * from NOTICE_INFO where employee_id=?",
								new String[] { UserInfo.getEmployeeId() });
				
				int notReadSize = 0;
				
				while (readNotices.moveToNext()) {

					// is_read is stored as text, written as String.valueOf(Boolean.FALSE), which
					// is "false". Boolean.valueOf treats only "true" in any case as read, so a
					// null or any other value counts as unread.
					boolean isRead = Boolean.valueOf(readNotices
							.getString(readNotices.getColumnIndexOrThrow("is_read")));
					
					if(!isRead){
						notReadSize ++;
					}
				}
				
				readNotices.close();
				
				// The notice dot is shown whenever at least one stored notice for this employee is
				// unread.
				if(notReadSize == 0){
					imgvNoticeTip.setVisibility(View.GONE);
				}else{
					imgvNoticeTip.setVisibility(View.VISIBLE);
				}
				
				if (!commonAppList.isEmpty()) {
					
					for (int i = 0; i < commonAppList.size(); i++) {
						if ("1002".equals(String.valueOf(commonAppList
								.get(i).get("code")))) {
							commonAppList.get(i).put("tips", notReadSize);
							break;
						}
					}
					commonAppAdapter.notifyDataSetChanged();
				}
				
				int approve = data.getInt("approval");
				if (!commonAppList.isEmpty()) {

					for (int i = 0; i < commonAppList.size(); i++) {
						if ("1003".equals(String.valueOf(commonAppList
								.get(i).get("code")))) {
							// The system notification is raised only when approval entry 1003 is
							// in the common list. The same 10012 value is passed to updateAllTips
							// along with the count.
							notifyTask.startNotify(approve, 10012, null);
							commonAppList.get(i).put("tips", approve);
							updateAllTips(10012,approve);
							break;
						}
					}
					commonAppAdapter.notifyDataSetChanged();
				}

				int meeting = data.getInt("meeting");
				if (!commonAppList.isEmpty()) {
					for (int i = 0; i < commonAppList.size(); i++) {
						if ("1005".equals(String.valueOf(commonAppList
								.get(i).get("code")))) {
							commonAppList.get(i).put("tips", meeting);
							break;
						}
					}
					commonAppAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * This is the offline path. It recounts unread notices from the local table only, and the
		 * salary, approval and meeting tips keep their previous values.
		 */
		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// 离线读取通知消息
			Cursor readNotices = database
					.rawQuery(
							"select * from NOTICE_INFO where employee_id=?",
							new String[] { UserInfo.getEmployeeId() });

			int notReadSize = 0;

			while (readNotices.moveToNext()) {

				boolean isRead = Boolean.valueOf(readNotices
						.getString(readNotices.getColumnIndexOrThrow("is_read")));

				if (!isRead) {
					notReadSize++;
				}
			}

			readNotices.close();

			if (notReadSize == 0) {
				imgvNoticeTip.setVisibility(View.GONE);
			} else {
				imgvNoticeTip.setVisibility(View.VISIBLE);
			}

			if (!commonAppList.isEmpty()) {

				for (int i = 0; i < commonAppList.size(); i++) {
					if ("1002".equals(String.valueOf(commonAppList.get(i).get(
							"code")))) {
						commonAppList.get(i).put("tips", notReadSize);
						break;
					}
				}
				commonAppAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 通知公告
	 *
	 */
	private class ComNoticeResponse extends BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				JSONArray notices = response.getJSONArray("rows");

				List<ComNotice> noticeList = JsonUtil.toBeanList(notices,
						ComNotice.class);

				for (ComNotice notice : noticeList) {
					String opId = notice.getOpId();
					long createTime = notice.getCreateTime();

					Cursor noticeCursor = database
							.rawQuery(
									"select * from NOTICE_INFO where op_id=? and employee_id=?",
									new String[] { opId,
											UserInfo.getEmployeeId() });
					if (!noticeCursor.moveToFirst()) {
						database.execSQL(
								"insert into NOTICE_INFO(op_id,employee_id,create_time,is_read) values(?,?,?,?)",
								new Object[] { opId,UserInfo.getEmployeeId(), createTime, String.valueOf(Boolean.FALSE) });
					}

					noticeCursor.close();
				}

				Cursor readNotices = database
						.rawQuery(
								"select * from NOTICE_INFO where employee_id=?",
								new String[] { UserInfo.getEmployeeId() });

				int notReadSize = 0;

				while (readNotices.moveToNext()) {

					boolean isRead = Boolean.valueOf(readNotices
							.getString(readNotices.getColumnIndexOrThrow("is_read")));

					if (!isRead) {
						notReadSize++;
					}
				}

				readNotices.close();

				if (notReadSize == 0) {
					imgvNoticeTip.setVisibility(View.GONE);
				} else {
					imgvNoticeTip.setVisibility(View.VISIBLE);
				}

				if (!commonAppList.isEmpty()) {

					for (int i = 0; i < commonAppList.size(); i++) {
						if ("1002".equals(String.valueOf(commonAppList.get(i)
								.get("code")))) {
							commonAppList.get(i).put("tips", notReadSize);
							break;
						}
					}
					commonAppAdapter.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 发薪业务，记录工资信息并更新提示
	 * 
	 */
	private class SalaryResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// isNull covers both a missing "data" key and a JSON null. In that case the salary
				// tip is reset to 0 instead of being left unchanged.
				JSONObject data = response.isNull("data") ? null : response
						.getJSONObject("data");

				int salaryCount = 0;
				if (data != null) {
					String ym = data.getString("ym");
					String employeeId = data.getString("employeeId");
					database.execSQL(
							"insert into SALARY_INFO(ym,employee_id,is_read) values(?,?,?)",
							new String[] {ym,employeeId,String.valueOf(Boolean.FALSE) });
					salaryCount = 1;
				}

				if (!commonAppList.isEmpty()) {

					for (int i = 0; i < commonAppList.size(); i++) {
						if ("1001".equals(String.valueOf(commonAppList.get(i)
								.get("code")))) {
							commonAppList.get(i).put("tips", salaryCount);
							break;
						}
					}
					commonAppAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 会议待处理的指令数
	 *
	 */
	private class OrderRecordResponseListener extends BasicResponseListener<JSONObject>{

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				if(success){
					JSONArray array = response.getJSONArray("data");
					int orderCount = 0;
					// Only orders with status 1 are counted as pending.
					for(int i = 0;i<array.length();i++){
						JSONObject order = array.getJSONObject(i);
						int status = order.getInt("status");
						if(status==1){
							orderCount += 1;
						}
					}
					if(!commonAppList.isEmpty()){
						for(int i =0;i<commonAppList.size();i++){
							if("1005".equals(String.valueOf(commonAppList.get(i).get("code")))){
								commonAppList.get(i).put("tips", orderCount);
								break;
							}
						}
						commonAppAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	/**
	 * OA审批业务
	 *
	 */
	private class FetchMyApproveResponseListener extends BasicResponseListener<JSONObject>{

		@Override
		public void onSuccess(JSONObject response) {
			try {
				int total = response.getInt("total");
				
				if(!commonAppList.isEmpty()){
					for(int i = 0;i < commonAppList.size();i++){
						if("1003".equals(String.valueOf(commonAppList.get(i).get("code")))){
							commonAppList.get(i).put("tips", total);
							break;
						}
					}
					commonAppAdapter.notifyDataSetChanged();
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**********************************  Common Event  ***********************************************/

	private class getMenuListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					// The visible list is rebuilt in server order from the preset entries in
					// tempCommonAppList. Codes with officeModel false, or with no preset entry,
					// are dropped. The map objects are shared, so setting "name" also changes the
					// preset entry.
					commonAppList.clear();
					JSONArray jsonArray = response.getJSONArray("data");

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jobj = jsonArray.getJSONObject(i);
						
						boolean h5Module = Boolean.valueOf(jobj.getBoolean("officeModel"));
						
						if (!h5Module) {
							continue;
						}
						
						String code = jobj.getString("code");
						String name = jobj.getString("name");
												
						// Code 1004 sets both LoginMessage flags before the preset lookup, so they
						// are set even when no preset entry matches it.
						if("1004".equals(code)){
							LoginMessage.setMemberAtts(true);
							LoginMessage.setAllSalarys(true);
						}
						for (int j = 0; j < tempCommonAppList.size(); j++) {

							if (code.equals(String.valueOf(tempCommonAppList
									.get(j).get("code")))) {

								tempCommonAppList.get(j).put("name", name);
								commonAppList.add(tempCommonAppList.get(j));
								break;
							}

						}

					}

					if (commonAppAdapter != null) {
						commonAppAdapter.notifyDataSetChanged();
					}
					
					// This only hides the section. Nothing here shows it again when a later
					// response returns entries.
					if(commonAppList.isEmpty()){
						llUniversal.setVisibility(View.GONE);
					}
					
					// Tips are requested only after the list is rebuilt, because each tip update
					// finds its entry by code in commonAppList.
					loadTodoAmount();
					
				} else {

					ToastUtil.toast(getActivity(), msg);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (getActivity() == null) {
				return;
			}
			if (error instanceof TimeoutError) {
				Toast.makeText(getActivity(), "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(getActivity(), "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	private class reportHandleResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown here and dismissed in onFinish, so it stays up for the whole
			// request.
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					if (flag) {
						// When handling succeeds, the document list window is closed before the
						// handle dialog continues.
						docListWindow.dismiss();
						continueDialog("handle");
					} else {
						ToastUtil.toast(getActivity(), message);
					}
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(getActivity(), "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(getActivity(), "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class reportListResponseListener extends
			BasicResponseListener<JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// This is the same pairing as above, with the dialog dismissed in onFinish.
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject data = response.getJSONObject("data");
					Boolean flag = data.getBoolean("flag");
					String message = data.getString("message");
					Boolean done = data.getBoolean("success");
					// There are three outcomes. If flag is false, the server message is shown. If
					// flag and success are both true, the handle dialog follows directly. If flag
					// is true and success is false, the pending documents from map.listRepair1 are
					// listed in the popup.
					if (flag) {
						if (done) {
							continueDialog("handle");
						} else {
							// 弹出待处理单据列表
							docList.clear();
							JSONArray repairs = data.getJSONObject("map").getJSONArray("listRepair1");
							ArrayList<Detail> list = gson.fromJson(String.valueOf(repairs),
									new TypeToken<ArrayList<Detail>>() {}.getType());
							// docList was cleared first, so the popup shows only this response's
							// documents.
							docList.addAll(list);
							docListAdapter.notifyDataSetChanged();
							ListviewUtility.setListViewHeight(lvDoc, 5);
							// PopupWindow.showAtLocation does nothing while the window is already
							// showing, so it is dismissed first and then shown again with the
							// refreshed list.
							if (docListWindow.isShowing()) {
								docListWindow.dismiss();
							}
							docListWindow.showAtLocation((View) officeView.findViewById(R.id.ll_office),
									Gravity.CENTER, 0, 0);
							backgroundAlpha(0.5F);
						}
					} else {
						ToastUtil.toast(getActivity(), message);
					}
				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			if (error instanceof TimeoutError) {
				Toast.makeText(getActivity(), "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(getActivity(), "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
