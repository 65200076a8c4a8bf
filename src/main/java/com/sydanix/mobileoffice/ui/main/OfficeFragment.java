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
	private int REQUEST_CODE1 = 11;
	private int REQUEST_CODE2 = 12;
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

}
