/*
 * Shows a home screen of asset functions in three grids: repair service, asset management and
 * instrument inspection. Each grid is filled from permission flags in LoginMessage, and every tap
 * bumps a per-user usage counter in a local SQLite database before it opens the target screen,
 * sometimes after a barcode scan or dialog. A continuous AMap location client keeps the latest
 * coordinates and a readable address in fields that are sent with every trip report request.
 * Scanner and camera results return through onActivityResult, where the request code (0, 3000,
 * 3001, 5 or 6) picks the follow-up. Netroid requests are answered by inner listener classes that
 * update grid badges, the monthly rank labels or the trip-list popup, or open a follow-up dialog.
 * onResume reloads the rank and badge data, and onDestroy releases the database and the location
 * client.
 */
package com.sydanix.mobilehrp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.NoScrollGridView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.repair.apply.Detail;
import com.sydanix.mobilehrp.ui.assetsCheck.AssetsCheckScanDetailWebActivity;
import com.sydanix.mobilehrp.ui.assetsCheck.AssetsCheckStorageListActivity;
import com.sydanix.mobilehrp.ui.repair.RepairDocAndEvaRankActivity;
import com.sydanix.mobilehrp.ui.repair.accept.RepairAcceptListActivity;
import com.sydanix.mobilehrp.ui.repair.apply.RepairApplyListActivity;
import com.sydanix.mobilehrp.ui.repair.approve.RepairApproveListActivity;
import com.sydanix.mobilehrp.ui.repair.back.AssetsBackListActivity;
import com.sydanix.mobilehrp.ui.repair.evaluate.RepairEvaluateListActivity;
import com.sydanix.mobilehrp.ui.repair.polling.RepairPollingListActivity;
import com.sydanix.mobilehrp.ui.repair.polling.RepairPollingListForLyActivity;
import com.sydanix.mobilehrp.ui.repair.process.RepairProcessActivity;
import com.sydanix.mobilehrp.ui.repair.process.RepairProcessListActivity;
import com.sydanix.mobilehrp.ui.repair.statement.AssetsStatementListActivity;
import com.sydanix.mobilehrp.ui.upload.AssetUploadListActivity;
import com.sydanix.mobilehrp.ui.zcpd.AssetsCheckPersonWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdPlanOfflineWebActivity;
import com.sydanix.mobilehrp.ui.zcpd.ZcpdPlanWebActivity;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.util.ListviewUtility;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.sydanix.mobilehrp.util.StringtoMap;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetsActivity extends BaseActivity {
    /**
     * Menu codes stored under each grid item's "code" key; the value is passed to
     * DBHelper.updateFunctionCount on tap, and the badge listeners use it to find the item whose
     * "tips" count they update.
     */
    public static String APP_CODE_APPLY = "repair_apply";

    public static String APP_CODE_ACCEPT = "repair_accept";

    //报修审批
    public static String APP_CODE_APPROVE = "repair_approve";

    //维修处理
    public static String APP_CODE_PROCESS = "repair_process";
    public static String APP_CODE_REPORT = "repair_report";

    //维修评价
    public static String APP_CODE_EVALUATE = "repair_evaluate";

    //资产退库
    public static String APP_CODE_BACK = "repair_back";

    //资产报损
    public static String APP_CODE_STATEMENT = "assets_statement";

    //资产盘点
    public static String APP_CODE_CHECK = "assets_check";
    /**
     * Codes for the offline check and personal check items, both added only under the asset-check
     * permission.
     */
    public static String APP_CODE_CHECK_OFFLINE = "assets_check_offline";
    public static String APP_CODE_CHECK_PERSON = "assets_check_person";

    //资产上传
    public static String APP_CODE_UPLOAD = "assets_upload";

    //资产查询
    public static String APP_CODE_SEARCH = "assets_search";
    public static String APP_CODE_SEARCH_SCAN = "assets_search_scan";

    //仪器定检
    public static String APP_CODE_POLLING = "assets_polling";
    /**
     * Codes for the four typed inspection items, used instead of APP_CODE_POLLING when the
     * organisation number matches the special case in initAssetsAppList.
     */
    public static String APP_CODE_POLLING_1 = "assets_polling_1";
    public static String APP_CODE_POLLING_2 = "assets_polling_2";
    public static String APP_CODE_POLLING_3 = "assets_polling_3";
    public static String APP_CODE_POLLING_4 = "assets_polling_4";

    /**
     * Shared progress dialog; the trip-report, trip-handle and photo-upload listeners show it in
     * onPreExecute and dismiss it in onFinish.
     */
    private LoadingDialog loadingDialog;


    /**
     * Each grid has one adapter, and each adapter holds a reference to one of the lists below, so
     * refilling a list and calling notifyDataSetChanged is enough to redraw its grid.
     */
    private NoScrollGridView gvRepair;
    private NoScrollGridView gvAsset;
    private NoScrollGridView gvTest;

    private AssetsAppAdapter repairAppAdapter;
    private AssetsAppAdapter assetAppAdapter;
    private AssetsAppAdapter testAppAdapter;

    /**
     * Every item map uses the keys "name" (string resource id), "icon" (mipmap id), "class"
     * (target activity), "code" (an APP_CODE_* value) and "tips" (int badge count, 0 hides the
     * badge).
     */
    private ArrayList<Map<String, Object>> repairAppList; //维修服务list
    private ArrayList<Map<String, Object>> assetAppList;  //资产管理list
    private ArrayList<Map<String, Object>> testAppList;   //仪器定检list

    /**
     * Rank row and its two labels, filled by getRepairRankResponseListener; the row is visible
     * only when the user has the evaluate permission.
     */
    private LinearLayout llRank;
    private TextView tvDocTop;
    private TextView tvEvaTop;

    /**
     * Screen metrics filled in init; initDocListWindow reads widthPixels from them, so init must
     * run first.
     */
    private DisplayMetrics dm;
    /**
     * First and last day of the current month as yyyy-MM-dd, computed by initDate and sent as the
     * range of the rank request.
     */
    private String beginTime;
    private String endTime;

    /**
     * 定位
     */
    private AMapLocationClient locationClient = null;
    /**
     * Latest fix written by MyLocationListener; the fields stay null until the first successful
     * fix and are sent as they are with every trip request.
     */
    private Double mLat;
    private Double mLon;
    private String mPlace;

    /**
     * Trip list shown in the popup; reportListResponseListener replaces the contents of docList
     * and the adapter reads the same list instance.
     */
    private ListView lvDoc;
    private ArrayList<Detail> docList;
    private DocListAdapter docListAdapter;

    private PopupWindow docListWindow;

    /**
     * Hold the scanned asset between the scanner result (request 3000) and the camera result
     * (request 3001), because the camera round trip leaves no locals behind; number is set to "1".
     */
    private String assetId = "";
    private String name = "";
    private String number = "";

    /**
     * Helper and writable database opened in onCreate and closed in onDestroy; used for the usage
     * counters and for the ZCPD_DEPTS lookup.
     */
    private DBHelper db;
    private SQLiteDatabase database;

    /**
     * File the camera is told to write to; the 3001 branch compresses this same path, so it must
     * stay set while the camera is open.
     */
    private String photoPath;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, so it comes
        // ahead of setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets);

        setLeftTitle("固定资产");

        db = new DBHelper(this);
        database = db.getWritableDatabase();

        // Order matters: init finds llRank, creates the adapters and fills dm, which
        // initDocListWindow (popup width) and initAssetsAppList (rank visibility, notify calls)
        // depend on.
        init();
        initDate();
        initDocListWindow();
        initAssetsAppList();
        loadDocAndEvaRank();

        // Badge counts are fetched only for users with the accept permission, the same flag that
        // adds the accept and process items the badges belong to; onResume repeats these loads on
        // every return to the screen.
        if (LoginMessage.getRepairAccept()) {
            loadAssetsTips();
        }
    }

    private void init() {
        // Screen size is read once here and used later only to size the trip popup.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        repairAppList = new ArrayList<>();
        assetAppList = new ArrayList<>();
        testAppList = new ArrayList<>();

        loadingDialog = new LoadingDialog(this);

        // 初始化定位
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(new MyLocationListener());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(1000);
        option.setNeedAddress(true);
        option.setLocationCacheEnable(false);
        option.setMockEnable(false);
        option.setOnceLocationLatest(false);
        locationClient.setLocationOption(option);
        // Updates arrive on MyLocationListener, so a trip request sent before the first fix
        // carries null coordinates and place.
        locationClient.startLocation();

        llRank = (LinearLayout) findViewById(R.id.ll_assets_rank);
        tvDocTop = (TextView) findViewById(R.id.tv_assets_doc_top);
        tvEvaTop = (TextView) findViewById(R.id.tv_assets_eva_top);

        gvRepair = (NoScrollGridView) findViewById(R.id.gv_asset_repair);
        gvAsset = (NoScrollGridView) findViewById(R.id.gv_asset_asset);
        gvTest = (NoScrollGridView) findViewById(R.id.gv_asset_test);

        // Adapters wrap the still-empty lists created above; initAssetsAppList fills those same
        // list objects later.
        repairAppAdapter = new AssetsAppAdapter(this, repairAppList);
        assetAppAdapter = new AssetsAppAdapter(this, assetAppList);
        testAppAdapter = new AssetsAppAdapter(this, testAppList);

        gvRepair.setAdapter(repairAppAdapter);
        gvAsset.setAdapter(assetAppAdapter);
        gvTest.setAdapter(testAppAdapter);

        gvRepair.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the item map that AssetsAppAdapter.getView attached to the cell, so
                // all routing data comes from the map rather than from position.
                Map<String, Object> tagMap = (Map<String, Object>) view.getTag();
                Class clazz = (Class<?>) tagMap.get("class");
                // "name" holds a string resource id, so it is resolved to text here and compared
                // with resource strings below.
                String title = getString((int) tagMap.get("name"));
                String code = String.valueOf(tagMap.get("code"));
                if (clazz != null) {
                    // Usage is counted per phone, organisation, code and user before any
                    // navigation happens.
                    db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code, LoginMessage.getUserId());

                    // The handle item is declared with CaptureActivity as its class, but it is
                    // matched by title so the user is asked to scan or type the code instead of
                    // opening the scanner directly.
                    if (title.equals(getString(R.string.title_activity_repair_handle))) {

                        chooseCodeTypeDialog();

                    } else {
                        Intent intent = new Intent(AssetsActivity.this, clazz);
                        startActivity(intent);
                    }

                }
            }
        });
        gvAsset.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> tagMap = (Map<String, Object>) view.getTag();
                Class clazz = (Class<?>) tagMap.get("class");
                String title = getString((int) tagMap.get("name"));
                String code = String.valueOf(tagMap.get("code"));
                if (clazz != null) {
                    db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code, LoginMessage.getUserId());

                    // The offline check screen opens only if ZCPD_DEPTS has at least one row;
                    // otherwise the user is sent to HrpSettingActivity with a toast asking them to
                    // import offline data first.
                    if (clazz.equals(ZcpdActivity.class)) {//资产盘点（离线）
                        Cursor cursor = database.rawQuery("select * from ZCPD_DEPTS", null);
                        if (cursor.moveToFirst()) {
                            Intent intent = new Intent(AssetsActivity.this, clazz);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(AssetsActivity.this, HrpSettingActivity.class);
                            startActivity(intent);
                            Toast.makeText(AssetsActivity.this, "请先导入离线数据", Toast.LENGTH_SHORT).show();
                        }
                        // The cursor is closed after either branch, so both outcomes release it.
                        cursor.close();
                    } else if (clazz.equals(AssetsCheckScanDetailWebActivity.class)) {//资产扫描查询
                        Intent intent = new Intent();
                        intent.setClass(AssetsActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent(AssetsActivity.this, clazz);
                        startActivity(intent);
                    }

                }
            }
        });
        gvTest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> tagMap = (Map<String, Object>) view.getTag();
                Class clazz = (Class<?>) tagMap.get("class");
                String title = getString((int) tagMap.get("name"));
                String code = String.valueOf(tagMap.get("code"));
                if (clazz != null) {
                    db.updateFunctionCount(database, LoginMessage.getUserPhone(), LoginMessage.getOrgNo(), code, LoginMessage.getUserId());

                    // All four typed inspection items share RepairPollingListForLyActivity, so the
                    // localized title decides which "type" extra is sent; a title matching none of
                    // them starts the activity without the extra.
                    if (clazz.equals(RepairPollingListForLyActivity.class)) {

                        Intent intent = new Intent(AssetsActivity.this, clazz);

                        if (title.equals(getString(R.string.title_activity_repair_polling_type1))) {

                            intent.putExtra("type", "0404");

                        } else if (title.equals(getString(R.string.title_activity_repair_polling_type2))) {

                            intent.putExtra("type", "0403");

                        } else if (title.equals(getString(R.string.title_activity_repair_polling_type3))) {

                            intent.putExtra("type", "0402");

                        } else if (title.equals(getString(R.string.title_activity_repair_polling_type4))) {

                            intent.putExtra("type", "0401");

                        }
                        startActivity(intent);

                    } else {

                        Intent intent = new Intent(AssetsActivity.this, clazz);
                        startActivity(intent);

                    }

                }
            }
        });

        // Tapping the rank row opens the full doctor and evaluation ranking screen.
        llRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AssetsActivity.this, RepairDocAndEvaRankActivity.class);
                startActivity(intent);

            }
        });
    }

    private void initDate() {
        //获取从1号到最后一天
        Calendar lastCalendar = Calendar.getInstance();
        // Adding zero months leaves the date unchanged; setting day 1 then gives the first of the
        // current month.
        lastCalendar.add(Calendar.MONTH, 0);
        lastCalendar.set(Calendar.DAY_OF_MONTH, 1);
        beginTime = DateUtil.getDateStr(lastCalendar.getTime(), "yyyy-MM-dd");

        lastCalendar = Calendar.getInstance();
        // getActualMaximum gives the real length of the current month, so in a 30-day month the
        // end day is 30 and in a leap February it is 29.
        lastCalendar.set(Calendar.DATE, lastCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        endTime = DateUtil.getDateStr(lastCalendar.getTime(), "yyyy-MM-dd");

    }

    /****************************************** 资产 ******************************************/

    private void initAssetsAppList() {

        // Lists are cleared first so a repeated call rebuilds the grids instead of appending
        // duplicates.
        repairAppList.clear();
        assetAppList.clear();
        testAppList.clear();

        // Blocks run in a fixed order, so grid order follows this code and does not depend on the
        // server; each item starts with a zero badge.
        if (LoginMessage.getRepairApply()) {
            Map<String, Object> appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_repair_apply);
            appItem.put("icon", R.mipmap.ic_assets_apply);
            appItem.put("class", RepairApplyListActivity.class);
            appItem.put("code", APP_CODE_APPLY);
            appItem.put("tips", 0);
            repairAppList.add(appItem);
        }

        if (LoginMessage.getRepairAccept()) {
            Map<String, Object> appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_repair_accept);
            appItem.put("icon", R.mipmap.ic_assets_accept);
            appItem.put("class", RepairAcceptListActivity.class);
            appItem.put("code", APP_CODE_ACCEPT);
            appItem.put("tips", 0);
            repairAppList.add(appItem);
        }

        // The accept permission also adds the process item and the scan-driven handle item; the
        // badge listeners find the process item by APP_CODE_PROCESS.
        if (LoginMessage.getRepairAccept()) {
            Map<String, Object> appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_repair_process);
            appItem.put("icon", R.mipmap.ic_assets_process);
            appItem.put("class", RepairProcessListActivity.class);
            appItem.put("code", APP_CODE_PROCESS);
            appItem.put("tips", 0);
            repairAppList.add(appItem);

            appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_repair_handle);
            appItem.put("icon", R.mipmap.ic_assets_handle);
            appItem.put("class", CaptureActivity.class);
            appItem.put("code", APP_CODE_REPORT);
            appItem.put("tips", 0);
            repairAppList.add(appItem);
        }

        if (LoginMessage.getRepairApprove()) {
            Map<String, Object> appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_repair_approve);
            appItem.put("icon", R.mipmap.ic_assets_approve);
            appItem.put("class", RepairApproveListActivity.class);
            appItem.put("code", APP_CODE_APPROVE);
            appItem.put("tips", 0);
            repairAppList.add(appItem);
        }

        // The evaluate permission also controls whether the rank row is shown; without it the row
        // is set to GONE.
        if (LoginMessage.getRepairEvaluate()) {
            Map<String, Object> appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_repair_evaluate);
            appItem.put("icon", R.mipmap.ic_assets_evaluate);
            appItem.put("class", RepairEvaluateListActivity.class);
            appItem.put("code", APP_CODE_EVALUATE);
            appItem.put("tips", 0);
            repairAppList.add(appItem);
            llRank.setVisibility(View.VISIBLE);
        } else {
            llRank.setVisibility(View.GONE);
        }

        if (LoginMessage.getAssetBack()) {
            Map<String, Object> appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_assets_back);
            appItem.put("icon", R.mipmap.ic_assets_back);
            appItem.put("class", AssetsBackListActivity.class);
            appItem.put("code", APP_CODE_BACK);
            appItem.put("tips", 0);
            repairAppList.add(appItem);
        }

        if (LoginMessage.getAssetStatement()) {
            Map<String, Object> appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_assets_statement);
            appItem.put("icon", R.mipmap.ic_assets_statement);
            appItem.put("class", AssetsStatementListActivity.class);
            appItem.put("code", APP_CODE_STATEMENT);
            appItem.put("tips", 0);
            repairAppList.add(appItem);
        }

        // The asset-check permission adds six items to the asset grid: online check, offline
        // check, upload, storage search, personal check and scan query.
        if (LoginMessage.getAssetCheck()) {

            Map<String, Object> appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_zcpd);
            appItem.put("icon", R.mipmap.ic_office_check);
            appItem.put("class", ZcpdPlanWebActivity.class);
            appItem.put("code", APP_CODE_CHECK);
            appItem.put("tips", 0);
            assetAppList.add(appItem);

            appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_zcpd_offline);
            appItem.put("icon", R.mipmap.ic_office_check_offline);
            appItem.put("class", ZcpdPlanOfflineWebActivity.class);
            appItem.put("code", APP_CODE_CHECK_OFFLINE);
            appItem.put("tips", 0);
            assetAppList.add(appItem);

            appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_assets_upload);
            appItem.put("icon", R.mipmap.ic_office_upload);
            appItem.put("class", AssetUploadListActivity.class);
            appItem.put("code", APP_CODE_UPLOAD);
            appItem.put("tips", 0);
            assetAppList.add(appItem);

            appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_assets_check);
            appItem.put("icon", R.mipmap.ic_assets_check);
            appItem.put("class", AssetsCheckStorageListActivity.class);
            appItem.put("code", APP_CODE_SEARCH);
            appItem.put("tips", 0);
            assetAppList.add(appItem);

            appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_assets_check_person);
            appItem.put("icon", R.mipmap.ic_assets_check_person);
            appItem.put("class", AssetsCheckPersonWebActivity.class);
            appItem.put("code", APP_CODE_CHECK_PERSON);
            appItem.put("tips", 0);
            assetAppList.add(appItem);

            appItem = new HashMap<>();
            appItem.put("name", R.string.title_activity_assets_search_scan);
            appItem.put("icon", R.mipmap.ic_assets_check_scan);
            appItem.put("class", AssetsCheckScanDetailWebActivity.class);
            appItem.put("code", APP_CODE_SEARCH_SCAN);
            appItem.put("tips", 0);
            assetAppList.add(appItem);
        }

        if (LoginMessage.getRepairPolling()) {
            // A matching organisation number replaces the single generic inspection item with four
            // typed items that open the same activity and differ only by title and code.
            if ("11".equals(LoginMessage.getOrgNo()) || "lysdyyy".equals(LoginMessage.getOrgNo())) {
                Map<String, Object> appItem = new HashMap<>();
                appItem.put("name", R.string.title_activity_repair_polling_type1);
                appItem.put("icon", R.mipmap.ic_assets_polling_1);
                appItem.put("class", RepairPollingListForLyActivity.class);
                appItem.put("code", APP_CODE_POLLING_1);
                appItem.put("tips", 0);
                testAppList.add(appItem);

                appItem = new HashMap<>();
                appItem.put("name", R.string.title_activity_repair_polling_type2);
                appItem.put("icon", R.mipmap.ic_assets_polling_2);
                appItem.put("class", RepairPollingListForLyActivity.class);
                appItem.put("code", APP_CODE_POLLING_2);
                appItem.put("tips", 0);
                testAppList.add(appItem);

                appItem = new HashMap<>();
                appItem.put("name", R.string.title_activity_repair_polling_type3);
                appItem.put("icon", R.mipmap.ic_assets_polling_3);
                appItem.put("class", RepairPollingListForLyActivity.class);
                appItem.put("code", APP_CODE_POLLING_3);
                appItem.put("tips", 0);
                testAppList.add(appItem);

                appItem = new HashMap<>();
                appItem.put("name", R.string.title_activity_repair_polling_type4);
                appItem.put("icon", R.mipmap.ic_assets_polling_4);
                appItem.put("class", RepairPollingListForLyActivity.class);
                appItem.put("code", APP_CODE_POLLING_4);
                appItem.put("tips", 0);
                testAppList.add(appItem);
            } else {
                Map<String, Object> appItem = new HashMap<>();
                appItem.put("name", R.string.title_activity_repair_polling);
                appItem.put("icon", R.mipmap.ic_assets_polling);
                appItem.put("class", RepairPollingListActivity.class);
                appItem.put("code", APP_CODE_POLLING);
                appItem.put("tips", 0);
                testAppList.add(appItem);
            }

        }

        // The adapters already exist when onCreate calls this, because init creates them first;
        // the null checks only matter if this runs before init.
        if (repairAppAdapter != null) {
            repairAppAdapter.notifyDataSetChanged();
        }
        if (assetAppAdapter != null) {
            assetAppAdapter.notifyDataSetChanged();
        }
        if (testAppAdapter != null) {
            testAppAdapter.notifyDataSetChanged();
        }
    }

    private void loadAssetsTips() {
        // The two badge requests are independent; each listener updates only its own item, so the
        // replies may arrive in either order.
        loadRepairAcceptTips();
        loadRepairProcessTips();
    }

    private void initDocListWindow() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the view becomes the content of a PopupWindow, not
        // part of the activity layout.
        View viewList = inflater.inflate(R.layout.pop_assets_report_doc_list, null);
        docList = new ArrayList<>();

        lvDoc = (ListView) viewList.findViewById(R.id.lv_assets_report_doc_list);

        docListAdapter = new DocListAdapter(docList);
        lvDoc.setAdapter(docListAdapter);

        lvDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Submits the chosen trip: asset number and repair guid from the tapped item, the
                // current time, and whatever location the listener has stored so far.
                String zicbh = docList.get(position).getZicbh();
                String repairGuid = docList.get(position).getRepair_guid();
                Date date = GregorianCalendar.getInstance().getTime();
                String time = DateUtil.getDateStr(date, "yyyy-MM-dd HH:mm:ss");

                Map<String, Object> params = new HashMap<>();
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                params.put("userGuid", LoginMessage.getUserGuid());
                params.put("zicbh", zicbh);
                params.put("time", time);
                params.put("lat", mLat);
                params.put("lon", mLon);
                params.put("place", mPlace);
                params.put("repairGuid", repairGuid);

                // The reply goes to reportHandleResponseListener, which closes this popup and
                // shows the follow-up dialog on success.
                Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_TRAVEL_REPORT_HANDLE, params, new reportHandleResponseListener()));
            }
        });

        // Popup width is four fifths of the screen, e.g. 1080 px wide gives 1080 * 4 / 5 = 864 px;
        // the height wraps the list.
        int width = dm.widthPixels * 4 / 5;//设置popwindow大小
        docListWindow = new PopupWindow(viewList, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 需要设置一下此参数，点击外边可消失
        docListWindow.setBackgroundDrawable(new BitmapDrawable());

        // Undoes the 0.5 dimming that reportListResponseListener applies when it shows the popup,
        // whatever way the popup is closed.
        docListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Asks for unapproved records (isApprove "0") with a page size of 1, because
     * getRepairAcceptListResponseListener reads only totalSize; the empty filter fields leave the
     * query unfiltered.
     */
    private void loadRepairAcceptTips() {
        Map<String, Object> params = new HashMap<>();
        params.put("isApprove", "0");
        params.put("isPhone", "1");
        params.put("pageStart", 0);
        params.put("pageLimit", 1);
        params.put("zicmcId2", "");
        params.put("deptId2", "");
        params.put("beginWaixiuPrice", "");
        params.put("endWaixiuPrice", "");
        params.put("beginRepairCode", "");
        params.put("endRepairCode", "");
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_LIST, params, new getRepairAcceptListResponseListener()));
    }

    /**
     * Same endpoint and filters as the accept count but with isApprove "1"; the reply sets the
     * badge on the process item instead.
     */
    private void loadRepairProcessTips() {
        Map<String, Object> params = new HashMap<>();
        params.put("isApprove", "1");
        params.put("isPhone", "1");
        params.put("pageStart", 0);
        params.put("pageLimit", 1);
        params.put("zicmcId2", "");
        params.put("deptId2", "");
        params.put("beginWaixiuPrice", "");
        params.put("endWaixiuPrice", "");
        params.put("beginRepairCode", "");
        params.put("endRepairCode", "");
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_ACCEPT_LIST, params, new getRepairProcessListResponseListener()));
    }

    /**
     * Asks for the rankings over the current month range from initDate, with the same login fields
     * as the other requests.
     */
    private void loadDocAndEvaRank() {
        Map<String, Object> params = new HashMap<>();
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_DOC_AND_EVA_RANK, params, new getRepairRankResponseListener()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database is closed before its helper; the location client is stopped, destroyed and
        // set to null so a late callback in MyLocationListener returns early.
        if (database != null) {
            database.close();
        }
        if (db != null) {
            db.close();
        }
        // 销毁定位客户端，同时销毁本地定位服务。
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back, so the rank labels and badges reflect changes made
        // in the screens opened from here.
        loadDocAndEvaRank();

        if (LoginMessage.getRepairAccept()) {
            loadAssetsTips();
        }
    }

    /**
     * 选择维修条码方式弹框
     */
    private void chooseCodeTypeDialog() {

        // Two-choice dialog: scanning starts CaptureActivity with request code 5, typing opens
        // codeDialog; either way this dialog is dismissed once the choice is made.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_assets_code_type, null);

        AlertDialog.Builder codeTypeDialog = new AlertDialog.Builder(this);
        codeTypeDialog.setCancelable(true);
        codeTypeDialog.setView(dialogView);
        codeTypeDialog.setTitle("选择方式");
        final AlertDialog dialog = codeTypeDialog.create();

        TextView tvTypeScan = (TextView) dialogView.findViewById(R.id.tv_dialog_asset_upload_type_scan);
        TextView tvTypeInput = (TextView) dialogView.findViewById(R.id.tv_dialog_asset_upload_type_input);

        tvTypeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(AssetsActivity.this, CaptureActivity.class);
                // Request code 5 sends the scan result to the branch of onActivityResult that
                // pulls out the asset number and calls loadDocList.
                startActivityForResult(intent, 5);
                dialog.dismiss();

            }
        });

        tvTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                codeDialog();
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * 输入条码弹框
     */
    private void codeDialog() {

        // Only an exactly empty string is rejected below; any other text, including spaces, goes
        // to loadDocList unchanged as the asset number.
        final EditText etCode = new EditText(this);
        etCode.setText("");

        AlertDialog.Builder codeDialog = new AlertDialog.Builder(this);
        codeDialog.setTitle("请输入条码内容");
        codeDialog.setView(etCode);

        codeDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String codeStr = String.valueOf(etCode.getText());

                if ("".equals(codeStr)) {
                    ToastUtil.toast(AssetsActivity.this, "请输入条码内容！");
                } else {
                    dialog.dismiss();
                    loadDocList(codeStr);
                }

            }
        });

        codeDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        codeDialog.create().show();

    }

    /**
     * 条码回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Scan-and-photo flow: the scan text is split into a map by StringtoMap; labelled codes
        // supply the asset number (asset-number label, else equipment-number label) and the name,
        // and unlabelled codes use the keys "6" and "7".
        if (requestCode == 3000 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {

            String result = data.getStringExtra("result");
            Map<String, String> map;
            String code = "";
            String name = "";

            try {
                map = StringtoMap.splitStringtoMap(result);

                if (result.contains("资产名称")) {
                    if (result.contains("资产编号")) {
                        code = String.valueOf(map.get("资产编号"));
                    } else {
                        code = String.valueOf(map.get("设备编号"));
                    }
                    name = String.valueOf(map.get("资产名称"));
                } else {
                    code = String.valueOf(map.get("6"));
                    name = String.valueOf(map.get("7"));
                }

                // An empty code or name ends the flow with a format toast and no photo is taken.
                if (name.equals("") || code.equals("")) {
                    Toast.makeText(AssetsActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                } else {

                    assetId = code;
                    this.name = name;
                    number = "1";

                    // Photos go to MobileOffice/Photos under the app's external files directory;
                    // e.g. code A01 and name Pump give the file name A01#Pump#1.jpg.
                    photoPath = getExternalFilesDir(null).getPath() + "/" + "MobileOffice" + "/" + "Photos";

                    photoPath = photoPath + "/" + code + "#" + name + "#1.jpg";

                    //拍照
                    Intent intentP = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentP.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                    // Request code 3001 hands the camera result to the branch below, which reads
                    // photoPath and the stored asset fields.
                    startActivityForResult(intentP, 3001);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(AssetsActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 3001 && resultCode == RESULT_OK) {

            // The compressed copy is uploaded, not the camera's file; a null or missing result
            // stops the upload with a toast.
            File file = compressImage(photoPath);
            if (file == null || !file.exists()) {
                ToastUtil.toast(this, "文件不存在");
                return;
            }

            // The upload takes parallel arrays of ids, names and numbers; with one element each,
            // getStringParams returns that element unchanged.
            String[] ids = new String[1];
            String[] names = new String[1];
            String[] numbers = new String[1];
            File[] photos = new File[1];

            photos[0] = file;
            ids[0] = assetId;
            names[0] = name;
            numbers[0] = number;

            MultipartRequestParams params = new MultipartRequestParams();
            params.put("photos", photos);
            params.put("ids", getStringParams(ids));
            params.put("names", getStringParams(names));
            params.put("numbers", getStringParams(numbers));
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", getDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            Request<JSONObject> netroidRequest = new MultipartRequest(AppConfig.NetWork.URI_UPLOAD_ASSET_PHOTOS, params, new UploadPhotosResponseListener());
            // 60000 ms timeout, no retries and no backoff, so a failed upload is reported once
            // instead of being sent again.
            netroidRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
            Netroid.addRequest(netroidRequest);

        } else if (requestCode == 5 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            String result = data.getStringExtra("result");

            // Only text containing ":" is parsed into a map; plain text is used directly as the
            // asset number.
            if (result.contains(":")) {
                try {
                    Map<String, String> map = StringtoMap.splitStringtoMap(result);

                    // The extra is read again because result may already hold a parsed value; the
                    // label checks work on the original scan text.
                    if (data.getStringExtra("result").contains("资产名称")) {
                        if (data.getStringExtra("result").contains("资产编号")) {
                            result = String.valueOf(map.get("资产编号"));
                        } else {
                            result = String.valueOf(map.get("设备编号"));
                        }
                    } else {
                        result = String.valueOf(map.get("6"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toast(this, "条码内容有误");
                }

            }

            loadDocList(result);

        } else if (requestCode == 6 && resultCode == 1) {
            String result = data.getStringExtra("result");

            Intent intent = new Intent();
            intent.setClass(this, RepairProcessActivity.class);
            intent.putExtra("zicbh", result);
            intent.putExtra("repairGuid", "");
            intent.putExtra("dwbh", "");
            startActivity(intent);
        } else if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) { //资产扫描查询
            String result = data.getStringExtra("result");

            Intent intent = new Intent();
            intent.setClass(this, AssetsCheckScanDetailWebActivity.class);
            intent.putExtra("scanResult", result);
            startActivity(intent);
        }
    }

    /**
     * 加载行程列表
     */
    private void loadDocList(String zicbh) {
        // Trip lookup for an asset: the current time as yyyy-MM-dd HH:mm:ss plus the stored
        // location; reportListResponseListener either shows the trip popup or the "handle" dialog.
        Date date = GregorianCalendar.getInstance().getTime();
        String time = DateUtil.getDateStr(date, "yyyy-MM-dd HH:mm:ss");

        Map<String, Object> params = new HashMap<>();
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        params.put("userGuid", LoginMessage.getUserGuid());
        params.put("zicbh", zicbh);
        params.put("time", time);
        params.put("lat", mLat);
        params.put("lon", mLon);
        params.put("place", mPlace);
        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_REPAIR_TRAVEL_REPORT, params, new reportListResponseListener()));
    }

    /**
     * The dialog cannot be cancelled with back or outside taps. "upload" offers to start another
     * scan with request code 3000, repeating the scan-photo-upload loop, and "handle" only
     * confirms.
     */
    public void continueDialog(final String type) {
        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(this);
        customizeDialog.setCancelable(false);
        customizeDialog.setTitle("提示");

        if ("upload".equals(type)) {

            customizeDialog.setMessage("上传成功，继续扫描？");
            customizeDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent intent = new Intent();
                    intent.setClass(AssetsActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 3000);

                }

            });
            customizeDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else if ("handle".equals(type)) {

            customizeDialog.setMessage("行程上传成功，请在维修完成后扫描设备条码进行维修处理！");
            customizeDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }

            });
        }
        customizeDialog.create().show();
    }

    /**
     * 压缩图片
     */
    private File compressImage(String path) {
        // The bitmap is loaded from the camera file, then compressed into a file with the same
        // name in PictureUtil.getAlbumDir, which is created if missing.
        try {
            Bitmap originalImageBitmap = PictureUtil.getSmallBitmap(path);
            //从原路径截取文件名
            File f = new File(path);
            String photoName = f.getName();
            //定义压缩图片存储路径
            File cacheFile = new File(PictureUtil.getAlbumDir(this), photoName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
            //压缩图片
            BitmapCompressor.compressBitmap(originalImageBitmap, 500, cacheFile);
            //生成缩略图加入系统相册中
            PictureUtil.galleryAddPic(this, cacheFile.getAbsolutePath());
            return cacheFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 数组转换成字符串
     */
    private String getStringParams(String[] arr) {
        // Joins the array with commas, e.g. {"a","b","c"} becomes "a,b,c"; an empty array returns
        // the empty string.
        String str = "";

        for (int i = 0; i < arr.length; i++) {
            if (i == 0) {
                str = arr[i];
            } else {
                str = str + "," + arr[i];
            }
        }

        return str;
    }

    /**
     * Grid adapter over one shared item list; it never copies the list, so changes made by
     * initAssetsAppList and the badge listeners show up after notifyDataSetChanged.
     */
    private class AssetsAppAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private ArrayList<Map<String, Object>> list;

        private AssetsAppAdapter(Context context, ArrayList<Map<String, Object>> list) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; only a missing cell is inflated, attached to the grid's
            // layout params but not added to it.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_assets_apps, parent, false);
            }
            final ImageView iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
            final TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView tvTip = (TextView) convertView.findViewById(R.id.tv_assets_apps_tip);

            Map<String, Object> app = getItem(position);
            // The cell's tag is set to its item map so that the grid click listeners can route
            // without using position.
            convertView.setTag(app);
            nameTv.setText((int) app.get("name"));
            iconIv.setImageResource((int) app.get("icon"));
            // Badge rule: 0 hides it, 1 to 99 show the number, and anything above shows "99+",
            // e.g. 150 gives "99+" and 7 gives "7".
            int tip = (int) app.get("tips");
            if (tip == 0) {
                tvTip.setVisibility(View.GONE);
            } else {
                tvTip.setVisibility(View.VISIBLE);
                if (tip > 99) {
                    tvTip.setText("99+");
                } else {
                    tvTip.setText(String.valueOf(tip));
                }
            }
            return convertView;
        }
    }

    /**
     * Adapter for the trip popup; it reads the docList instance passed in, which
     * reportListResponseListener clears and refills.
     */
    @SuppressWarnings("unchecked")
    private class DocListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Detail> list;
        private ViewHolder holder = null;

        private DocListAdapter(ArrayList<Detail> list) {
            this.list = list;
            mInflater = LayoutInflater.from(AssetsActivity.this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Detail getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {

            // Uses the view-holder pattern; holder is a field, but each call reassigns it before
            // use, so only the current row's views are touched.
            if (v == null) {
                holder = new ViewHolder();

                v = mInflater.inflate(R.layout.listitem_assets_doc_list, null);
                holder.tvBehave = (TextView) v.findViewById(R.id.tv_item_assets_doc_list_behave);
                holder.tvTime = (TextView) v.findViewById(R.id.tv_item_assets_doc_list_time);

                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            Detail item = getItem(i);
            // Each row shows getGuzhangxx() in tvBehave and getStartTime() in tvTime of the Detail
            // item.
            holder.tvBehave.setText(item.getGuzhangxx());
            holder.tvTime.setText(item.getStartTime());

            return v;
        }

        class ViewHolder {
            private TextView tvBehave;
            private TextView tvTime;
        }
    }

    /**
     * Handles the trip lookup reply sent by loadDocList, showing the loading dialog for the
     * duration of the request.
     */
    @SuppressWarnings("unchecked")
    private class reportListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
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
                String message = response.getString("msg");
                // Outer "success" false shows "msg"; inside "data", "flag" false shows "message";
                // otherwise the inner "success" value picks between the "handle" dialog and
                // showing the trip list.
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String msg = data.getString("message");
                    Boolean sessionTime = data.getBoolean("success");

                    if (flag) {

                        if (sessionTime) {
                            continueDialog("handle");
                        } else {
                            // Trips from data.map.listRepair1 replace the old list, so the popup
                            // never mixes results from two scans.
                            docList.clear();
                            JSONArray listRepair1 = data.getJSONObject("map").getJSONArray("listRepair1");
                            ArrayList<Detail> list = gson.fromJson(String.valueOf(listRepair1), new TypeToken<ArrayList<Detail>>() {
                            }.getType());
                            docList.addAll(list);
                            docListAdapter.notifyDataSetChanged();

                            // The list height is set through ListviewUtility after the data
                            // changes and before showing, so the wrap-content popup is measured
                            // with the new rows.
                            ListviewUtility.setListViewHeight(lvDoc, 5);

                            //点击弹窗之后的处理
                            if (docListWindow.isShowing()) {
                                docListWindow.dismiss();
                            }
                            docListWindow.showAtLocation((View) findViewById(R.id.ll_assets), Gravity.CENTER, 0, 0);
                            backgroundAlpha(0.5f);
                        }
                    } else {
                        ToastUtil.toast(AssetsActivity.this, msg);
                    }
                } else {
                    Toast.makeText(AssetsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Network errors map to three toasts: timeout, server error and any other failure.
            if (error instanceof TimeoutError) {
                Toast.makeText(AssetsActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                if (error instanceof ServerError) {
                    Toast.makeText(AssetsActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AssetsActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Handles the reply to a trip chosen in the popup; it uses the same success, flag and message
     * layout as the trip lookup.
     */
    @SuppressWarnings("unchecked")
    private class reportHandleResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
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
                String message = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String msg = data.getString("message");
                    if (flag) {
                        // Closing the popup runs its dismiss listener, which restores full window
                        // alpha before the confirmation dialog appears.
                        docListWindow.dismiss();
                        continueDialog("handle");
                    } else {
                        ToastUtil.toast(AssetsActivity.this, msg);
                    }
                } else {
                    Toast.makeText(AssetsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(AssetsActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                if (error instanceof ServerError) {
                    Toast.makeText(AssetsActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AssetsActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it behind the trip popup and 1
     * restores it when the popup closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Puts data.totalSize into the "tips" of the first item whose code is APP_CODE_ACCEPT; an
     * empty list or a missing item leaves the badges unchanged.
     */
    @SuppressWarnings("unchecked")
    private class getRepairAcceptListResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    int totalSize = data.getInt("totalSize");

                    if (!repairAppList.isEmpty()) {

                        for (int i = 0; i < repairAppList.size(); i++) {

                            if (APP_CODE_ACCEPT.equals(String.valueOf(repairAppList.get(i).get("code")))) {
                                repairAppList.get(i).put("tips", totalSize);
                                // Codes are unique within repairAppList, so the loop stops at the
                                // first match.
                                break;
                            }

                        }

                        repairAppAdapter.notifyDataSetChanged();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the accept badge listener, but it updates the item coded APP_CODE_PROCESS with the
     * count of approved records.
     */
    @SuppressWarnings("unchecked")
    private class getRepairProcessListResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    int totalSize = data.getInt("totalSize");

                    if (!repairAppList.isEmpty()) {

                        for (int i = 0; i < repairAppList.size(); i++) {

                            if (APP_CODE_PROCESS.equals(String.valueOf(repairAppList.get(i).get("code")))) {
                                repairAppList.get(i).put("tips", totalSize);
                                break;
                            }

                        }

                        repairAppAdapter.notifyDataSetChanged();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the continuous updates from the location client and stores the latest successful
     * fix for the trip requests.
     */
    private class MyLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation location) {

            if (null != location) {


                // An error code of 0 is a successful fix; any other code is only logged, so the
                // previous coordinates and place stay in place.
                if (location.getErrorCode() == 0) {

                    // After onDestroy has set the client to null, late callbacks are ignored.
                    if (locationClient == null) {
                        return;
                    }

                    // Joins the non-empty address parts with no separators, e.g. only province P
                    // and city C give "PC"; if every part is empty the placeholder text below is
                    // used.
                    mPlace = (TextUtils.isEmpty(location.getProvince()) ? "" : location.getProvince())
                            + (TextUtils.isEmpty(location.getCity()) ? "" : location.getCity())
                            + (TextUtils.isEmpty(location.getDistrict()) ? "" : location.getDistrict())
                            + (TextUtils.isEmpty(location.getStreet()) ? "" : location.getStreet())
                            + (TextUtils.isEmpty(location.getStreetNum()) ? "" : location.getStreetNum())
                            + (TextUtils.isEmpty(location.getAoiName()) ? "" : location.getAoiName())
                            + (TextUtils.isEmpty(location.getPoiName()) ? "" : location.getPoiName());

                    mPlace = TextUtils.isEmpty(mPlace) ? "未知" : mPlace;

                    logger.debug(mPlace);

                    //可在其中解析amapLocation获取相应内容。
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

                    // Latitude and longitude are copied into the fields read by loadDocList and
                    // the popup click handler.
                    mLat = ll.latitude;
                    mLon = ll.longitude;

                } else {

                    //定位失败:

                    logger.debug("location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());

                }
            }

        }
    }

    /**
     * Fills the two rank labels from data.map when both "success" and "flag" are true; an empty
     * list leaves its label unchanged.
     */
    @SuppressWarnings("unchecked")
    private class getRepairRankResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    if (flag) {
                        JSONObject map = data.getJSONObject("map");

                        JSONArray repairTopList = map.getJSONArray("repair_toplist");
                        if (repairTopList.length() != 0) {
                            String docTopName = repairTopList.getJSONObject(0).getString("truename");
                            tvDocTop.setText(docTopName);
                        }

                        JSONArray repairDeptTopList = map.getJSONArray("repair_depttoplist");
                        if (repairDeptTopList.length() != 0) {
                            String evaTopName = repairDeptTopList.getJSONObject(0).getString("repair_user_name");
                            // Keeps the text after the first space, e.g. "01 ABC" gives "ABC";
                            // with no space indexOf returns -1, so the whole string is kept.
                            tvEvaTop.setText(evaTopName.substring(evaTopName.indexOf(" ") + 1, evaTopName.length()));
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传图片
     */
    private class UploadPhotosResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Photo upload listener: the loading dialog covers the multipart request from the 3001
         * branch until onFinish.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        /**
         * A successful upload with flag true opens the "upload" dialog, which can start the next
         * scan with request code 3000; a JSON error shows a request-failed toast.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String message = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    String msg = data.getString("message");
                    if (flag) {
                        continueDialog("upload");
                    } else {
                        Toast.makeText(AssetsActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AssetsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AssetsActivity.this, "请求失败！");
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // A timeout shows the check-network warning and every other error shows the
            // request-failed string.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(AssetsActivity.this, R.string.warn_check_network);
            } else {
                if (error instanceof ServerError) {
                    ToastUtil.toast(AssetsActivity.this, R.string.warn_request_fail);
                } else {
                    ToastUtil.toast(AssetsActivity.this, R.string.warn_request_fail);
                }
            }

        }
    }
}
