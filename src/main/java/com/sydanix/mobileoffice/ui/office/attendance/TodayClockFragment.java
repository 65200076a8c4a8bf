/*
 * Runs today's attendance screen. It shows a ticking clock, four punch slots (morning start,
 * midday leave, afternoon return, evening leave) and a live AMap location, with a regular and an
 * outside ("workout") punch mode switched through ClockActionView. onViewCreated checks the device
 * binding, starts location updates and requests today's schedule and attendance places; that
 * response fills mTodayWorkTime, workHour and the place lists, then chains the regular record
 * fetch, whose listener grades each punch against the schedule. ClockActionListener gates each
 * punch on device binding, a current fix and either a WiFi BSSID match or distance to a place. An
 * outside punch instead runs a POI search, photo capture, upload and a final post. Each location
 * fix updates mLastLatLng, mPlace and the two-slot history in places that checkIsAbnormal
 * compares.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.TelecomUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.setting.GeneralSettingActivity;
import com.sydanix.mobileoffice.util.Util;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 考勤打卡
 */

public class TodayClockFragment extends Fragment
        implements PoiSearch.OnPoiSearchListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private Log logger = LogFactory.getLog(TodayClockFragment.class);

    /**
     * Camera and storage permissions for the outside punch. workoutClock requests them with
     * request code 1, and only code 1 moves on to initPOISearch, either at once in
     * checkPermissions or later in onPermissionsGranted.
     */
    private String[] IMAGE_PERMISSIONS = new String[]{
            android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Location permissions, requested with request code 0 at the end of onViewCreated. Code 0 has
     * no follow-up in checkPermissions or onPermissionsGranted, and the location client has
     * already been started before this request is made.
     */
    private String[] LOCATION_PERMISSIONS = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * One dialog is shared by the POI search, the photo upload, the outside punch and the regular
     * punch. Each network listener shows it in onPreExecute and dismisses it in onFinish; the POI
     * search dismisses it in onPoiSearched.
     */
    private LoadingDialog mLoadingDialog;
    private LayoutInflater mLayoutInflater;
    /**
     * Runs on the main thread and drives the one-second clock tick posted in onViewCreated;
     * removeCallbacksAndMessages(null) there and in onDestroy stops that tick.
     */
    private Handler mHandler = new Handler();

    /**
     * Full-screen popup that lists the nearby POIs for an outside punch. It is built once in
     * initPoiResultsWindow and shown from onPoiSearched.
     */
    private PopupWindow popPoiResults;
    private ListView lvPoiResults;
    private PoiResultsAdapter poiResultsAdapter;
    /**
     * The list the adapter displays. The search box rebuilds it from tempPoiResultList on every
     * edit, so it always holds a subset of the latest search.
     */
    private ArrayList<PoiItem> poiResultList;
    /**
     * Full result of the latest POI search, kept so that clearing the search text can restore
     * every item.
     */
    private ArrayList<PoiItem> tempPoiResultList;

    /**
     * Set true by the regular record listener once any record exists; clock() reads it to choose
     * the confirmation message.
     */
    private Boolean isClocked = false;
    /**
     * Set true by the outside record listener once any outside record exists; onPoiSearched reads
     * it to choose its confirmation message.
     */
    private Boolean isOutClocked = false;
    /**
     * Stays true until the first schedule request finishes. While it is true, page changes in
     * ClockActionView do not fetch records, because the schedule response already calls
     * fetchTodayClockRecord itself.
     */
    private Boolean isFirst = true;
    /**
     * Path the camera app writes the outside-punch photo to. It is saved in onSaveInstanceState
     * and restored in onViewStateRestored, because onActivityResult needs it after the camera
     * returns, possibly to a recreated fragment.
     */
    private String photoPath;
    /**
     * Address built from the POI the user picked, sent as the place of the outside punch after the
     * photo upload succeeds.
     */
    private String outPlace;

    private ImageView imgvSetting;
    private ImageView imgvStat;
    private LinearLayout llWorkUpAddress;
    private LinearLayout llWorkUpNapAddress;
    private LinearLayout llWorkDownAddress;
    private LinearLayout llWorkDownNapAddress;
    private ClockActionView mClockActionView;
    private TextView tvTime;
    private TextView tvDate;
    private TextView tvWorkUpTime;// 上班时间
    private TextView tvWorkUpState;// 上班考勤状态
    private TextView tvWorkUpAddress;// 上班考勤地址
    private TextView tvWorkUpNapTime;// 中午下班时间
    private TextView tvWorkUpNapState;// 中午下班考勤状态
    private TextView tvWorkUpNapAddress;// 中午下班考勤地址
    private TextView tvWorkDownTime;// 下班时间
    private TextView tvWorkDownState;// 下班考勤状态
    private TextView tvWorkDownAddress;// 下班考勤地址
    private TextView tvWorkDownNapTime;// 中午上班时间
    private TextView tvWorkDownNapState;// 中午上班考勤状态
    private TextView tvWorkDownNapAddress;// 中午上班考勤地址
    /**
     * Starts as the scheduled end time; in elastic mode the record listener overwrites it with the
     * computed time the employee may leave.
     */
    private TextView tvWorkDownTimeReal;// 应下班时间
    private ScrollView svTime;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday as 1 and Saturday
     * as 7.
     */
    private static final String[] DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Zoom used both for the initial camera and for the locate-self button.
     */
    private static final float DEFAULT_ZOOM = 18;
    /**
     * Latitude then longitude of the camera centre shown before the first location fix arrives.
     */
    private static float[] DEFAULT_CENTER_POINT = {26.091522f, 119.31297f};
    /**
     * One hour in milliseconds (3,600,000); multiplied by workHour to get the required daily work
     * time, for example 8 hours gives 28,800,000.
     */
    private static long DEFAULT_TIME_INMILLIS = 1000 * 60 * 60;

    private MapView mapView;
    private AMap aMap;
    private ImageButton mLocateSelfIb;// 定位按钮
    /**
     * Latest successful fix. Every failed fix resets it to null, and every punch path checks it
     * for null before reading coordinates.
     */
    private LatLng mLastLatLng;
    /**
     * Address joined from the parts of the latest fix, or "未知" when no part is present or the fix
     * failed; reportLocation refuses that value.
     */
    private String mPlace;
    private TextView mLocationTv;

    private LinearLayout llNapStart;
    private LinearLayout llNapEnd;
    private LinearLayout llLineNapStart;
    private LinearLayout llLineNapEnd;
    private ImageView imgvLine;

    /**
     * Counts consecutive fixes identical to the previous one and is reset by any movement. Once it
     * exceeds 3, checkIsAbnormal compares against the stored clock_address and onDestroy saves the
     * current position there.
     */
    private int samePlaceTimes = 0;

    private TextView mWorkTv;
    private TextView mYMDTv;
    private TextView mWorkTimeTv;
    private TextView mStatusTv;

    private AMapLocationClient locationClient;
    private LinearLayout llMapContainer;

    /**
     * Location history of two {lat, lon} pairs: index 0 is the previous fix and index 1 the
     * latest. It is kept in LoginMessage so the comparison carries across screens.
     */
    private Double[][] places;

    /**
     * Set true once the schedule response has been parsed along with its attendance places.
     */
    private boolean mFetched = false;
    /**
     * Equals the 300-metre jump threshold written as a literal in checkIsAbnormal.
     */
    public static final int METER_300 = 300;

    /**
     * Radius of the last place examined in the distance loop. The out-of-range toast shows it, so
     * with several places the message names the radius of the last one checked.
     */
    private int mDistance;

    /**
     * Compared against the string TelecomUtil.getNetworkType returns; any other non-empty value is
     * treated as a mobile network.
     */
    public static final String NETWORK_WIFI = "WIFI";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only logs touches on the parent container; returning false leaves event handling
        // unchanged.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                logger.debug("TodayClockFragment.container:" + event);
                return false;
            }
        });

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.frag_today_clock, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both objects need a Context, so they are created here and not at field initialisation.
        mLayoutInflater = LayoutInflater.from(getContext());
        mLoadingDialog = new LoadingDialog(getContext());

        // 获取设备标识
        String appDeviceId = AppPreference.getString("app_device_id", "");
        boolean appSameDevice = AppPreference.getBoolean("app_same_device", false);
        // The cached binding is used only when an earlier server check said the device matches and
        // the stored device id equals this device's id. In every other case the device is first
        // marked unbound, and autoCheckDeviceId asks the server, whose answer may bind it.
        if (!appSameDevice || StringUtils.isNull(appDeviceId) || !appDeviceId.equals(Util.getDeviceId(getActivity()))) {
            LoginMessage.setSameDevice(false);
            autoCheckDeviceId();
        } else {
            LoginMessage.setSameDevice(true);
        }

        // Built before any search can run, so that onPoiSearched always finds the popup, its lists
        // and its adapter.
        initPoiResultsWindow();

        // Falls back to {0, 0} and {null, null}. The null in slot 1 tells the location listener
        // that no fix has been recorded; the zeros in slot 0 tell it there is no earlier fix to
        // compare against.
        places = LoginMessage.getPlaces() != null ? LoginMessage.getPlaces() : new Double[][]{{0d, 0d}, {null, null}};// 首次为 null：旧、新两次定位

        mLocationTv = view.findViewById(R.id.location_tv);

        mLocateSelfIb = view.findViewById(R.id.locate_self_btn);
        // Recentres on the latest fix; it does nothing until a fix has arrived.
        mLocateSelfIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLastLatLng != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLastLatLng, DEFAULT_ZOOM));
                }
            }
        });

        mClockActionView = view.findViewById(R.id.clock_action_view);
        // Page 0 is the regular punch and any other page is the outside punch; each selection
        // reloads that mode's records, except before the first schedule response.
        mClockActionView.setOnPageSelectListener(new ClockActionView.OnPageSelectListener() {
            @Override
            public void select(int position) {
                if (!isFirst) {// 首次加载时已经请求过数据，此处无需重复请求
                    if (position == 0) {
                        fetchTodayClockRecord();
                    } else {
                        fetchTodayWorkoutClockRecord();
                    }
                }
            }
        });
        mClockActionView.setOnClockActionListener(new ClockActionListener());
        mClockActionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                logger.debug("ClockActionView.onTouch:" + event);
                return false;
            }
        });

        tvTime = view.findViewById(R.id.tv_attendance_time);
        // Clears pending callbacks first, so that a recreated view never runs two ticking loops.
        // The runnable updates the time and reposts itself every 1000 ms, starting one second
        // after the view is created.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Calendar now = GregorianCalendar.getInstance();
                tvTime.setText(DateUtil.getDateStr(now.getTime(), "HH:mm:ss"));
                mHandler.postDelayed(this, 1000);
            }
        }, 1000);
        tvDate = view.findViewById(R.id.tv_attendance_date);
        // Shows today's date plus the weekday from getWeekkDay.
        tvDate.setText(DateUtil.getCurrDate1() + " " + getWeekkDay());
        tvWorkUpTime = view.findViewById(R.id.tv_attendance_work_up_time);
        tvWorkUpState = view.findViewById(R.id.tv_attendance_work_up_state);
        tvWorkUpAddress = view.findViewById(R.id.tv_attendance_work_up_address);
        tvWorkUpNapTime = view.findViewById(R.id.tv_attendance_work_up_nap_time);
        tvWorkUpNapState = view.findViewById(R.id.tv_attendance_work_up_nap_state);
        tvWorkUpNapAddress = view.findViewById(R.id.tv_attendance_work_up_nap_address);
        tvWorkDownTime = view.findViewById(R.id.tv_attendance_work_down_time);
        tvWorkDownState = view.findViewById(R.id.tv_attendance_work_down_state);
        tvWorkDownAddress = view.findViewById(R.id.tv_attendance_work_down_address);
        tvWorkDownNapTime = view.findViewById(R.id.tv_attendance_work_down_nap_time);
        tvWorkDownNapState = view.findViewById(R.id.tv_attendance_work_down_nap_state);
        tvWorkDownNapAddress = view.findViewById(R.id.tv_attendance_work_down_nap_address);
        tvWorkDownTimeReal = view.findViewById(R.id.tv_attendance_work_down_time_real);
        svTime = view.findViewById(R.id.sv_frag_today_clock_time);
        llWorkUpAddress = view.findViewById(R.id.ll_attendance_work_up_address);
        llWorkUpNapAddress = view.findViewById(R.id.ll_attendance_work_up_nap_address);
        llWorkDownAddress = view.findViewById(R.id.ll_attendance_work_down_address);
        llWorkDownNapAddress = view.findViewById(R.id.ll_attendance_work_down_nap_address);
        llNapStart = view.findViewById(R.id.ll_frag_today_clock_nap_start);
        llNapEnd = view.findViewById(R.id.ll_frag_today_clock_nap_end);
        llLineNapStart = view.findViewById(R.id.ll_frag_today_clock_line_nap_start);
        llLineNapEnd = view.findViewById(R.id.ll_frag_today_clock_line_nap_end);
        imgvLine = view.findViewById(R.id.imgv_frag_today_clock_line);
        // Org "fjswjw" and elastic schedules (getIsElas() == 1) use four punches a day. The midday
        // rows are shown, and the connecting line image is stretched to 220dp so that it spans all
        // four rows.
        if ("fjswjw".equals(LoginMessage.getOrgNo()) || 1 == LoginMessage.getIsElas()) {
            // 显示午休的两次打卡
            llNapStart.setVisibility(View.VISIBLE);
            llNapEnd.setVisibility(View.VISIBLE);
            llLineNapStart.setVisibility(View.VISIBLE);
            llLineNapEnd.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelOffset(R.dimen.distance_220dp));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imgvLine.setLayoutParams(layoutParams);
        }
        imgvSetting = view.findViewById(R.id.imgv_attendance_setting);
        // Opens the general settings screen.
        imgvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GeneralSettingActivity.class);
                startActivity(intent);
            }
        });

        imgvStat = view.findViewById(R.id.imgv_attendance_stat);
        // Opens the attendance statistics screen with extra "type" = 1.
        imgvStat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AttendanceTabActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        llMapContainer = view.findViewById(R.id.ll_map_container);

        // For org "22" the location side is skipped entirely: no network monitoring, a hidden map,
        // no location client and no schedule fetch. For other orgs the current network is read
        // once, and the receiver keeps it current.
        if (!"22".equals(LoginMessage.getOrgNo())) {
            updateNetworkType();

            // 接收网络类型变化事件
            mNetworkChangeReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver stays registered until onDestroy unregisters it, which happens only
            // when it was created here.
            getContext().registerReceiver(mNetworkChangeReceiver, intentFilter);
        } else {
            llMapContainer.setVisibility(View.GONE);
        }

        ViewGroup mapContainer = view.findViewById(R.id.map_container);
        // Builds the map view in code with its scale bar and zoom buttons switched off.
        final AMapOptions aMapOptions = new AMapOptions();
        // 不显示比例尺
        aMapOptions.scaleControlsEnabled(false);
        // 不显示缩放按钮
        aMapOptions.zoomControlsEnabled(false);
        mapView = new MapView(getContext(), aMapOptions);
        // MapView must receive onCreate with the saved state; the later lifecycle calls are
        // forwarded in onResume, onPause, onStop and onDestroy.
        mapView.onCreate(savedInstanceState);
        // While a finger is down or moving on the map, the parent is told not to intercept
        // touches, so dragging pans the map instead of scrolling the enclosing ScrollView. Up and
        // cancel hand scrolling back to the parent.
        mapView.getMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下时禁止父ScrollView滑动
                        mapView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 抬起时允许父ScrollView滑动
                        mapView.requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 移动时禁止父ScrollView滑动
                        mapView.requestDisallowInterceptTouchEvent(true);
                        break;
                    default:
                        break;
                }
            }
        });
        // The map is added only after its touch listener is set, so the first gesture already uses
        // it.
        mapContainer.addView(mapView);

        // 初始化map
        aMap = mapView.getMap();

        if (!"22".equals(LoginMessage.getOrgNo())) {
            // 显示我的位置小蓝点
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(5);
            aMap.setMyLocationStyle(myLocationStyle);
            // Shows the device's own position on the map as soon as the map has it.
            aMap.setMyLocationEnabled(true);

            LatLng centerPoint = new LatLng(DEFAULT_CENTER_POINT[0], DEFAULT_CENTER_POINT[1]);

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerPoint, DEFAULT_ZOOM));

            // A continuous client: a high-accuracy fix every 1000 ms with address details, no
            // cached results and mock locations disabled. Each fix goes to MyLocationListener.
            locationClient = new AMapLocationClient(getContext());
            locationClient.setLocationListener(new MyLocationListener());
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            // 高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setInterval(1000);
            // 设置返回地址信息
            locationOption.setNeedAddress(true);
            // 关闭缓存机制
            locationOption.setLocationCacheEnable(false);
            // 不允许模拟位置
            locationOption.setMockEnable(false);
            locationOption.setOnceLocationLatest(false);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();

            // Its success handler stores the schedule and places, then calls
            // fetchTodayClockRecord, so the first record fetch always sees mTodayWorkTime.
            fetchTodayWorkAndClockInfo();
        }

        // 标题：今日上班
        View workTimeHeaderView = mLayoutInflater.inflate(R.layout.header_today_work_time, null);
        mWorkTv = workTimeHeaderView.findViewById(R.id.icon_tv);
        mYMDTv = workTimeHeaderView.findViewById(R.id.ymd_tv);
        mWorkTimeTv = workTimeHeaderView.findViewById(R.id.work_time_tv);
        mYMDTv.setText(DateUtil.getCurrDate() + " " + getWeekkDay());
        mStatusTv = workTimeHeaderView.findViewById(R.id.status_tv);

        // Requested for every org, including "22"; it sets the flags that allow viewing everyone's
        // attendance and payslips.
        getMenuList();

        if (!"22".equals(LoginMessage.getOrgNo())) {
            // Runtime permission requests exist only from Android 6.0 (M) onwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions(0, LOCATION_PERMISSIONS);
            }
        }
    }

    /**
     * If every permission is already held, only request code 1 acts at once by starting the POI
     * search. Otherwise EasyPermissions shows the rationale and asks, and the answer arrives
     * through onRequestPermissionsResult and then onPermissionsGranted or onPermissionsDenied. Any
     * exception becomes a toast.
     */
    private void checkPermissions(int requestCode, String[] permissions) {
        try {
            if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
                if (requestCode == 1) {
                    initPOISearch();
                }
            } else {
                EasyPermissions.requestPermissions(getActivity(), "请注意，考勤功能涉及到定位信息获取，因此需要开启下列权限：\n1、位置权限", requestCode,
                        permissions);
            }
        } catch (Exception e) {
            ToastUtil.toast(getActivity(), "权限获取失败，无法使用该功能，请检查相关权限是否开启");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 1) {
            initPOISearch();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        ToastUtil.toast(getActivity(), "未开启相关权限，无法使用该功能");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    /**
     * Skipped for org "22". Sends the user id and this device's id; CheckDeviceIdResponseListener
     * stores the verdict.
     */
    private void autoCheckDeviceId() {
        if (!"22".equals(LoginMessage.getOrgNo())) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("userId", UserInfo.getUserId());
            parameters.put("deviceId", Util.getDeviceId(getActivity()));
            JsonObjectPostRequest checkDeviceIdReq = new JsonObjectPostRequest(AppConfig.NetWork.URI_CHECK_DEVICE_ID,
                    parameters, new CheckDeviceIdResponseListener());
            Netroid.addRequest(checkDeviceIdReq);
        }
    }

    /**
     * On success it saves the server's verdict in LoginMessage and in preferences, together with
     * this device's id, so that the next onViewCreated can skip the request. If success is false
     * nothing changes, and the device stays marked as unbound by onViewCreated.
     */
    private class CheckDeviceIdResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject resp) {
            try {
                boolean success = resp.getBoolean("success");
                if (success) {
                    LoginMessage.setSameDevice(resp.getBoolean("data"));
                    AppPreference.putBoolean("app_same_device", LoginMessage.getSameDevice());
                    AppPreference.putString("app_device_id", Util.getDeviceId(getActivity()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks which menus the employee may see; the response decides the two view-all flags.
     */
    private void getMenuList() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("employeeId", UserInfo.getEmployeeId());
        JsonObjectPostRequest getMenuListReq = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_COMMON_AUTHORIZE_INFO,
                parameters, new getMenuListResponseListener());
        Netroid.addRequest(getMenuListReq);
    }

    /**
     * Scans the menu list and stops at the first entry that has officeModel true and code "1004";
     * that entry sets both view-all flags to true. This listener never sets them to false.
     */
    private class getMenuListResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject resp) {
            try {
                Boolean success = resp.getBoolean("success");// 请求状态：true=成功，false=失败
                if (success) {
                    JSONArray menus = resp.getJSONArray("data");
                    for (int i = 0; i < menus.length(); i++) {
                        JSONObject menu = menus.getJSONObject(i);
                        Boolean officeModel = menu.getBoolean("officeModel");// 是否显示常用模块：true=显示，false=不显示
                        if (officeModel && "1004".equals(menu.getString("code"))) {// 菜单编码
                            // 查看所有人的考勤信息
                            LoginMessage.setMemberAtts(true);
                            // 查看所有人的工资条信息
                            LoginMessage.setAllSalarys(true);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the POI popup once. Picking an item leads to the photo prompt, typing filters the
     * list, the close button dismisses it, and dismissing restores the window alpha.
     */
    private void initPoiResultsWindow() {
        poiResultList = new ArrayList<>();
        tempPoiResultList = new ArrayList<>();

        View popView = getLayoutInflater().inflate(R.layout.pop_poi_results, null);
        final EditText etSearch = (EditText) popView.findViewById(R.id.et_pop_poi_results_search);
        ImageView closeBtn = (ImageView) popView.findViewById(R.id.imgv_pop_poi_results_close);
        lvPoiResults = (ListView) popView.findViewById(R.id.lv_pop_poi_results);
        poiResultsAdapter = new PoiResultsAdapter(poiResultList);
        lvPoiResults.setAdapter(poiResultsAdapter);
        lvPoiResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // The position indexes the filtered list the adapter shows, not the full search
                // result. The chosen place becomes outPlace, which is the province, city,
                // district, snippet and title joined together.
                PoiItem poiItem = poiResultList.get(i);
                outPlace = poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName()
                        + poiItem.getSnippet() + poiItem.getTitle();
                popPoiResults.dismiss();

                AlertDialog.Builder builderOutClock = new AlertDialog.Builder(getActivity());
                builderOutClock.setCancelable(true);
                builderOutClock.setTitle("提示");
                builderOutClock.setMessage("请拍摄在客户现场办公的照片（若在途，则拍摄当前所在位置）");
                builderOutClock.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Photo file under the app's external files directory, named with the
                        // current epoch milliseconds, for example rn1700000000000.jpg, so each
                        // capture gets a new file.
                        photoPath = getActivity().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/rn" + new Date().getTime() + ".jpg";

                        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // 对目标应用临时授权该Uri所代表的文件
                            takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri outputUri;
                            outputUri = FileProvider.getUriForFile(getActivity(),
                                    "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                        } else {
                            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        // Request code 4000 is the value onActivityResult checks before it
                        // compresses and uploads the photo.
                        getActivity().startActivityForResult(takeIntent, 4000);
                    }
                });
                builderOutClock.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builderOutClock.create().show();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilds poiResultList from the full result on every edit. An empty keyword
                // restores every item; otherwise only titles containing the keyword as a
                // case-sensitive substring remain.
                String keyword = String.valueOf(etSearch.getText());
                poiResultList.clear();

                if (keyword.equals("")) {
                    poiResultList.addAll(tempPoiResultList);
                    poiResultsAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < tempPoiResultList.size(); i++) {
                        PoiItem poiItem = tempPoiResultList.get(i);
                        String title = poiItem.getTitle();
                        if (title.contains(keyword)) {
                            poiResultList.add(poiItem);
                        }
                    }
                    poiResultsAdapter.notifyDataSetChanged();
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popPoiResults.dismiss();
            }
        });

        // Screen metrics; only the width is derived from them.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int popWidth = width * 4 / 5;

        // Full-screen and focusable, so it takes key events and the search box can receive input.
        // Setting a background drawable lets the back key and outside touches dismiss it.
        popPoiResults = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popPoiResults.setBackgroundDrawable(new BitmapDrawable());
        popPoiResults.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming that onPoiSearched applies when it shows the popup.
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Posts the org and employee ids; FetchTodayClockRecordResponseListener clears the slots and
     * then fills them from the returned records.
     */
    private void fetchTodayClockRecord() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("orgId", UserInfo.getOrgId());
        parameters.put("employeeId", UserInfo.getEmployeeId());
        JsonObjectPostRequest fetchTodayClockRecordReq = new JsonObjectPostRequest(AppConfig.NetWork.URI_FETCH_TODAY_CLOCK_RECORD,
                parameters, new FetchTodayClockRecordResponseListener());
        Netroid.addRequest(fetchTodayClockRecordReq);
    }

    private class FetchTodayClockRecordResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Clears all four slots back to their scheduled state before the request, so records
            // of the other punch mode do not stay on screen.
            resetClockTime();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * Parses today's schedule times and the punch records. The records are used in the order
         * the server sends them: index 0 is taken as the earliest and the last index as the
         * latest. The listener then chooses one of three layouts: fixed schedule (elastic flag 0,
         * org not "fjswjwyw_test"), a four-slot grid around an 08:00 split (elastic flag 0, org
         * "fjswjwyw_test"), or the elastic schedule with computed work time. JSON errors are only
         * printed.
         */
        @Override
        public void onSuccess(JSONObject resp) {
            try {
                JSONObject data = resp.getJSONObject("data");
                JSONObject todayWorkTime = data.getJSONObject("todayWorkTime");

                int work = todayWorkTime.getInt("work");// 今日上班状态
                long startTime = todayWorkTime.getLong("startTime");// 上班时间
                long endTime = todayWorkTime.getLong("endTime");// 下班时间
                long napStartTime = todayWorkTime.getLong("napStartTime");// 午休开始时间
                long napEndTime = todayWorkTime.getLong("napEndTime");// 午休结束时间
                long midTime = todayWorkTime.getLong("midTime");// 中间时间

                String info = "";
                if (!todayWorkTime.isNull("info")) {
                    info = todayWorkTime.getString("info");// 说明信息
                }

                JSONArray records = data.getJSONArray("records");
                List<WorkClockRecord> recordList = new ArrayList<>();
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    WorkClockRecord wcr = new WorkClockRecord();

                    wcr.createTime = record.getLong("createTime");// 考勤时间
                    wcr.lat = record.getDouble("lat");// 纬度
                    wcr.lon = record.getDouble("lon");// 经度
                    wcr.place = record.getString("place");// 地址
                    wcr.type = record.getInt("type");// 打卡类型
                    recordList.add(wcr);
                }

                if (LoginMessage.getIsElas() == 0) {
                    if (!"fjswjwyw_test".equals(LoginMessage.getOrgNo())) {
                        int upState;// 上班签到状态：0=正常，1=迟到，2=旷工
                        if (recordList.size() > 0) {
                            isClocked = true;
                            WorkClockRecord clr = recordList.get(0);// 上班签到
                            Calendar clc = GregorianCalendar.getInstance();
                            clc.setTimeInMillis(clr.createTime);
                            Calendar sc = GregorianCalendar.getInstance();
                            sc.setTimeInMillis(startTime);
                            Calendar ec = GregorianCalendar.getInstance();
                            ec.setTimeInMillis(endTime);

                            // Moves every calendar to the same fixed date (Calendar months are
                            // zero-based, so this is 1 February 1970), leaving only the time of
                            // day to compare. Server times from any day can then be compared with
                            // punches made today.
                            clc.set(1970, 1, 1);
                            sc.set(1970, 1, 1);
                            ec.set(1970, 1, 1);
                            logger.error("-1-" + DateUtil.getDateStr(clc.getTime(), "yyyy/MM/dd HH:mm"));
                            logger.error("-2-" + DateUtil.getDateStr(sc.getTime(), "yyyy/MM/dd HH:mm"));
                            logger.error("-3-" + DateUtil.getDateStr(ec.getTime(), "yyyy/MM/dd HH:mm"));

                            tvWorkUpTime.setText(DateUtil.getDateStr(clc.getTime(), "HH:mm"));

                            // The first record grades the start. Before startTime it is normal
                            // (0), after endTime it is absenteeism (2), and anything between is
                            // late (1). For example, with a start of 09:00 and an end of 18:00, a
                            // punch at 09:10 is late.
                            if (clc.getTimeInMillis() < sc.getTimeInMillis()) {// 正常签到
                                clr.status = "正常签到";
                                tvWorkUpState.setText(R.string.normal_clock);
                                tvWorkUpState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                tvWorkUpState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                upState = 0;
                            } else if (clc.getTimeInMillis() > ec.getTimeInMillis()) {// 旷工
                                clr.status = "旷工";
                                tvWorkUpState.setText(R.string.absenteeism);
                                tvWorkUpState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkUpState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                upState = 2;
                            } else {// 迟到
                                clr.status = "迟到";
                                tvWorkUpState.setText(R.string.late);
                                tvWorkUpState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkUpState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                upState = 1;
                            }
                            tvWorkUpAddress.setText(clr.place);
                            llWorkUpAddress.setVisibility(View.VISIBLE);
                        } else {
                            // With no records the start counts as absent, but no other slot is
                            // touched, because the second-record block needs at least two records.
                            upState = 2;
                        }
                        if (recordList.size() > 1) {
                            // Outside org "fjswjw" the last record is the evening leave. It is
                            // absent when the start was absent; otherwise it is early when it
                            // falls before endTime, else normal. For example, with a start of
                            // 08:50 and an end of 18:00, a last punch at 17:30 is an early leave.
                            if (!"fjswjw".equals(LoginMessage.getOrgNo())) {
                                WorkClockRecord cdr = recordList.get(recordList.size() - 1);// 下班签到
                                Calendar clc2 = GregorianCalendar.getInstance();
                                clc2.setTimeInMillis(cdr.createTime);
                                Calendar ec = GregorianCalendar.getInstance();
                                ec.setTimeInMillis(endTime);
                                clc2.set(1970, 1, 1);
                                ec.set(1970, 1, 1);
                                tvWorkDownTime.setText(DateUtil.getDateStr(clc2.getTime(), "HH:mm"));
                                if (upState != 0 && upState != 1) {// 旷工
                                    cdr.status = "旷工";
                                    tvWorkDownState.setText(R.string.absenteeism);
                                    tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                    tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                } else if (clc2.getTimeInMillis() < ec.getTimeInMillis()) {// 早退
                                    cdr.status = "早退";
                                    tvWorkDownState.setText(R.string.leave_early);
                                    tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                    tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                } else {
                                    cdr.status = "正常签退";
                                    tvWorkDownState.setText(R.string.normal_clock_down);
                                    tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                    tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                }
                                tvWorkDownAddress.setText(cdr.place);
                                llWorkDownAddress.setVisibility(View.VISIBLE);
                            } else {
                                // Org "fjswjw" fills the midday slots from the second and third
                                // records and always marks them normal. Only with four or more
                                // records does the last one become the evening leave, graded like
                                // the branch above.
                                WorkClockRecord cdr = recordList.get(1);// 中午下班签到
                                Calendar clc = GregorianCalendar.getInstance();
                                clc.setTimeInMillis(cdr.createTime);
                                clc.set(1970, 1, 1);
                                tvWorkUpNapTime.setText(DateUtil.getDateStr(clc.getTime(), "HH:mm"));
                                cdr.status = "正常签到";
                                tvWorkUpNapState.setText(R.string.normal_clock);
                                tvWorkUpNapState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                tvWorkUpNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                tvWorkUpNapAddress.setText(cdr.place);
                                llWorkUpNapAddress.setVisibility(View.VISIBLE);

                                if (recordList.size() > 2) {
                                    WorkClockRecord cdr2 = recordList.get(2);// 中午上班签到
                                    Calendar clc2 = GregorianCalendar.getInstance();
                                    clc2.setTimeInMillis(cdr2.createTime);
                                    clc2.set(1970, 1, 1);
                                    tvWorkDownNapTime.setText(DateUtil.getDateStr(clc2.getTime(), "HH:mm"));
                                    cdr2.status = "正常签到";
                                    tvWorkDownNapState.setText(R.string.normal_clock);
                                    tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                    tvWorkDownNapState
                                            .setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                    tvWorkDownNapAddress.setText(cdr2.place);
                                    llWorkDownNapAddress.setVisibility(View.VISIBLE);
                                }

                                if (recordList.size() > 3) {
                                    WorkClockRecord cdr2 = recordList.get(recordList.size() - 1);// 下班签到
                                    Calendar clc2 = GregorianCalendar.getInstance();
                                    clc2.setTimeInMillis(cdr2.createTime);
                                    Calendar ec = GregorianCalendar.getInstance();
                                    ec.setTimeInMillis(endTime);
                                    clc2.set(1970, 1, 1);
                                    ec.set(1970, 1, 1);
                                    tvWorkDownTime.setText(DateUtil.getDateStr(clc2.getTime(), "HH:mm"));
                                    if (upState != 0 && upState != 1) {// 旷工
                                        cdr2.status = "旷工";
                                        tvWorkDownState.setText(R.string.absenteeism);
                                        tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                        tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                    } else if (clc2.getTimeInMillis() < ec.getTimeInMillis()) {// 早退
                                        cdr2.status = "早退";
                                        tvWorkDownState.setText(R.string.leave_early);
                                        tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                        tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                    } else {
                                        cdr2.status = "正常签退";
                                        tvWorkDownState.setText(R.string.normal_clock_down);
                                        tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                        tvWorkDownState
                                                .setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                    }
                                    tvWorkDownAddress.setText(cdr2.place);
                                    llWorkDownAddress.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (recordList.size() > 0) {
                        // Four-slot layout. Records before midTime are split at 08:00: the first
                        // one before 08:00 is the start, and the first one at or after 08:00 is
                        // the midday leave. From midTime on, the first record is the afternoon
                        // return, and the last one after it is the evening leave.
                        isClocked = true;
                        Calendar sc = GregorianCalendar.getInstance();
                        sc.setTimeInMillis(startTime);
                        Calendar amc = GregorianCalendar.getInstance();// 上午两次签到的分界时间
                        // 08:00 is parsed as a time of day only, then moved to the same fixed date
                        // as the others, so it compares by clock time.
                        amc.setTimeInMillis(DateUtil.toDate("08:00:00", "HH:mm:ss").getTime());
                        Calendar nsc = GregorianCalendar.getInstance();
                        nsc.setTimeInMillis(napStartTime);
                        Calendar mc = GregorianCalendar.getInstance();
                        mc.setTimeInMillis(midTime);
                        Calendar nec = GregorianCalendar.getInstance();
                        nec.setTimeInMillis(napEndTime);
                        Calendar ec = GregorianCalendar.getInstance();
                        ec.setTimeInMillis(endTime);
                        sc.set(1970, 1, 1);
                        amc.set(1970, 1, 1);
                        nsc.set(1970, 1, 1);
                        mc.set(1970, 1, 1);
                        nec.set(1970, 1, 1);
                        ec.set(1970, 1, 1);

                        Calendar clc8 = GregorianCalendar.getInstance();
                        Calendar clc12 = GregorianCalendar.getInstance();
                        Calendar clc13 = GregorianCalendar.getInstance();
                        Calendar clc17 = GregorianCalendar.getInstance();

                        Boolean early = true, morning = true, noon = true;
                        WorkClockRecord clr8 = null, clr12 = null, clr13 = null, clr17 = null;

                        // For example, with midTime 12:30, records at 07:55, 08:02, 13:20, 17:20
                        // and 17:40 fill the start with 07:55, the midday leave with 08:02 and the
                        // afternoon return with 13:20. The evening leave takes 17:40, because each
                        // later record replaces the one before it.
                        for (int i = 0; i < recordList.size(); i++) {
                            WorkClockRecord clr = recordList.get(i);
                            Calendar cc = GregorianCalendar.getInstance();
                            cc.setTimeInMillis(clr.createTime);
                            cc.set(1970, 1, 1);

                            if (cc.getTimeInMillis() < mc.getTimeInMillis()) {
                                if (cc.getTimeInMillis() < amc.getTimeInMillis()) {
                                    if (early) {// 分界时间前的第一次签到
                                        early = false;
                                        clc8.setTimeInMillis(clr.createTime);
                                        clc8.set(1970, 1, 1);
                                        clr8 = clr;
                                    }
                                } else if (morning) {// 分界时间后的第一次签到
                                    morning = false;
                                    clc12.setTimeInMillis(clr.createTime);
                                    clc12.set(1970, 1, 1);
                                    clr12 = clr;
                                }
                            } else if (noon) {
                                noon = false;
                                clc13.setTimeInMillis(clr.createTime);
                                clc13.set(1970, 1, 1);
                                // Once an afternoon record exists, the time panel is scrolled to
                                // the bottom so that the afternoon rows are visible.
                                svTime.fullScroll(ScrollView.FOCUS_DOWN);
                                clr13 = clr;
                            } else {
                                clc17.setTimeInMillis(clr.createTime);
                                clc17.set(1970, 1, 1);
                                clr17 = clr;
                            }
                        }

                        logger.error("-1-" + DateUtil.getDateStr(sc.getTime(), "yyyy/MM/dd HH:mm"));
                        logger.error("-2-" + DateUtil.getDateStr(nsc.getTime(), "yyyy/MM/dd HH:mm"));
                        logger.error("-3-" + DateUtil.getDateStr(mc.getTime(), "yyyy/MM/dd HH:mm"));
                        logger.error("-4-" + DateUtil.getDateStr(nec.getTime(), "yyyy/MM/dd HH:mm"));
                        logger.error("-5-" + DateUtil.getDateStr(ec.getTime(), "yyyy/MM/dd HH:mm"));

                        if (clr8 != null) {
                            tvWorkUpTime.setText(DateUtil.getDateStr(clc8.getTime(), "HH:mm"));
                            // Start grading here has no absenteeism case: before startTime it is
                            // normal, otherwise late.
                            if (clc8.getTimeInMillis() < sc.getTimeInMillis()) {// 正常签到
                                clr8.status = "正常签到";
                                tvWorkUpState.setText(R.string.normal_clock);
                                tvWorkUpState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                tvWorkUpState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                            } else {// 迟到
                                clr8.status = "迟到";
                                tvWorkUpState.setText(R.string.late);
                                tvWorkUpState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkUpState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                            }
                            tvWorkUpAddress.setText(clr8.place);
                            llWorkUpAddress.setVisibility(View.VISIBLE);
                        }
                        if (clr12 != null) {
                            tvWorkUpNapTime.setText(DateUtil.getDateStr(clc12.getTime(), "HH:mm"));
                            // The midday slot is normal when its punch comes before napStartTime,
                            // otherwise late.
                            if (clc12.getTimeInMillis() < nsc.getTimeInMillis()) {// 正常签到
                                clr12.status = "正常签到";
                                tvWorkUpNapState.setText(R.string.normal_clock);
                                tvWorkUpNapState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                tvWorkUpNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                            } else {// 迟到
                                clr12.status = "迟到";
                                tvWorkUpNapState.setText(R.string.late);
                                tvWorkUpNapState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkUpNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                            }
                            tvWorkUpNapAddress.setText(clr12.place);
                            llWorkUpNapAddress.setVisibility(View.VISIBLE);
                        }
                        int napState;// 中午上班签到状态：0=正常，1=迟到，2=旷工
                        // The afternoon return is normal before napEndTime and absent at or after
                        // endTime, and late in between. The resulting napState decides the evening
                        // grade.
                        if (clr13 != null) {// 中午上班
                            tvWorkDownNapTime.setText(DateUtil.getDateStr(clc13.getTime(), "HH:mm"));
                            if (clc13.getTimeInMillis() < nec.getTimeInMillis()) {// 正常打卡
                                clr13.status = "正常签到";
                                tvWorkDownNapState.setText(R.string.normal_clock);
                                tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                tvWorkDownNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                napState = 0;
                            } else if (clc13.getTimeInMillis() >= ec.getTimeInMillis()) {// 旷工
                                clr13.status = "旷工";
                                tvWorkDownNapState.setText(R.string.absenteeism);
                                tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkDownNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                napState = 2;
                            } else {// 迟到
                                clr13.status = "迟到";
                                tvWorkDownNapState.setText(R.string.late);
                                tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkDownNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                napState = 1;
                            }
                            tvWorkDownNapAddress.setText(clr13.place);
                            llWorkDownNapAddress.setVisibility(View.VISIBLE);
                        } else {
                            napState = 2;
                        }
                        if (clr17 != null) {// 下班
                            tvWorkDownTime.setText(DateUtil.getDateStr(clc17.getTime(), "HH:mm"));
                            // The evening leave is absent when the afternoon return is missing or
                            // absent. Otherwise it is normal at or after endTime and an early
                            // leave before it.
                            if (napState != 0 && napState != 1) {// 旷工
                                clr17.status = "旷工";
                                tvWorkDownState.setText(R.string.absenteeism);
                                tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                            } else if (clc17.getTimeInMillis() >= ec.getTimeInMillis()) {
                                clr17.status = "正常签退";
                                tvWorkDownState.setText(R.string.normal_clock_down);
                                tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                            } else {// 早退
                                clr17.status = "早退";
                                tvWorkDownState.setText(R.string.leave_early);
                                tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                            }
                            tvWorkDownAddress.setText(clr17.place);
                            llWorkDownAddress.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (recordList.size() > 0) {
                    // Elastic schedule. Before midTime, the first record is the start and the last
                    // later one is the midday leave. From midTime on, the first record is the
                    // afternoon return and the last one is the evening leave. The code tracks
                    // worked time in milliseconds to grade the leaves and to compute the earliest
                    // leave time shown in tvWorkDownTimeReal.
                    isClocked = true;
                    Calendar sc = GregorianCalendar.getInstance();
                    sc.setTimeInMillis(startTime);
                    Calendar nsc = GregorianCalendar.getInstance();
                    nsc.setTimeInMillis(napStartTime);
                    Calendar mc = GregorianCalendar.getInstance();
                    mc.setTimeInMillis(midTime);
                    Calendar nec = GregorianCalendar.getInstance();
                    nec.setTimeInMillis(napEndTime);
                    Calendar ec = GregorianCalendar.getInstance();
                    ec.setTimeInMillis(endTime);
                    sc.set(1970, 1, 1);
                    nsc.set(1970, 1, 1);
                    mc.set(1970, 1, 1);
                    nec.set(1970, 1, 1);
                    ec.set(1970, 1, 1);

                    Calendar clc8 = GregorianCalendar.getInstance();
                    Calendar clc12 = GregorianCalendar.getInstance();
                    Calendar clc13 = GregorianCalendar.getInstance();
                    Calendar clc17 = GregorianCalendar.getInstance();

                    Boolean morning = true, noon = true;
                    WorkClockRecord clr8 = null, clr12 = null, clr13 = null, clr17 = null;

                    for (int i = 0; i < recordList.size(); i++) {
                        WorkClockRecord clr = recordList.get(i);
                        Calendar cc = GregorianCalendar.getInstance();
                        cc.setTimeInMillis(clr.createTime);
                        cc.set(1970, 1, 1);

                        if (cc.getTimeInMillis() < mc.getTimeInMillis()) {
                            // Only the first morning record sets morning to false; each later
                            // morning record overwrites the midday-leave slot, so that slot ends
                            // up holding the last punch before midTime.
                            if (morning) {// 上午的第一次签到
                                morning = false;
                                clc8.setTimeInMillis(clr.createTime);
                                clc8.set(1970, 1, 1);
                                clr8 = clr;
                            } else {
                                clc12.setTimeInMillis(clr.createTime);
                                clc12.set(1970, 1, 1);
                                clr12 = clr;
                            }
                        } else if (noon) {
                            noon = false;
                            clc13.setTimeInMillis(clr.createTime);
                            clc13.set(1970, 1, 1);
                            svTime.fullScroll(ScrollView.FOCUS_DOWN);
                            clr13 = clr;
                        } else {
                            clc17.setTimeInMillis(clr.createTime);
                            clc17.set(1970, 1, 1);
                            clr17 = clr;
                        }
                    }

                    logger.error("-1-" + DateUtil.getDateStr(sc.getTime(), "yyyy/MM/dd HH:mm"));
                    logger.error("-2-" + DateUtil.getDateStr(nsc.getTime(), "yyyy/MM/dd HH:mm"));
                    logger.error("-3-" + DateUtil.getDateStr(mc.getTime(), "yyyy/MM/dd HH:mm"));
                    logger.error("-4-" + DateUtil.getDateStr(nec.getTime(), "yyyy/MM/dd HH:mm"));
                    logger.error("-5-" + DateUtil.getDateStr(ec.getTime(), "yyyy/MM/dd HH:mm"));

                    // 上班时间后1小时内签到视为正常
                    sc.add(GregorianCalendar.HOUR_OF_DAY, 1);

                    int upState;// 上班签到状态：0=正常，1=迟到，2=旷工
                    long workTime;// 上午已工作时长
                    if (clr8 != null) {
                        tvWorkUpTime.setText(DateUtil.getDateStr(clc8.getTime(), "HH:mm"));
                        if (clc8.getTimeInMillis() < sc.getTimeInMillis()) {// 正常签到
                            clr8.status = "正常签到";
                            tvWorkUpState.setText(R.string.normal_clock);
                            tvWorkUpState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                            tvWorkUpState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                            upState = 0;
                        } else if (clc8.getTimeInMillis() >= nsc.getTimeInMillis()) {// 旷工
                            clr8.status = "旷工";
                            tvWorkUpState.setText(R.string.absenteeism);
                            tvWorkUpState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                            tvWorkUpState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                            upState = 2;
                        } else {// 迟到
                            clr8.status = "迟到";
                            tvWorkUpState.setText(R.string.late);
                            tvWorkUpState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                            tvWorkUpState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                            upState = 1;
                        }
                        tvWorkUpAddress.setText(clr8.place);
                        llWorkUpAddress.setVisibility(View.VISIBLE);

                        // For a normal start, morning work runs from the later of the punch and
                        // startTime minus 30 minutes up to napStartTime. The remaining hours after
                        // lunch are capped at endTime + 1 h - napEndTime. For example, with start
                        // 08:30, nap 12:00 to 13:30, end 17:30, workHour 8 and a punch at 08:10:
                        // worked 3h50m, still needed 4h10m, cap 5h, so the leave time is 17:40:00.
                        if (upState == 0) {
                            sc.add(GregorianCalendar.HOUR_OF_DAY, -1);
                            sc.add(GregorianCalendar.MINUTE, -30);
                            if (clc8.getTimeInMillis() < sc.getTimeInMillis()) {
                                workTime = nsc.getTimeInMillis() - sc.getTimeInMillis();
                            } else {
                                workTime = nsc.getTimeInMillis() - clc8.getTimeInMillis();
                            }
                            sc.add(GregorianCalendar.HOUR_OF_DAY, 1);
                            sc.add(GregorianCalendar.MINUTE, 30); // 恢复初始状态
                            long needToWork = (long) (DEFAULT_TIME_INMILLIS * workHour) - workTime;
                            ec.add(GregorianCalendar.HOUR_OF_DAY, 1);
                            long remain = needToWork > ec.getTimeInMillis() - nec.getTimeInMillis()
                                    ? ec.getTimeInMillis() - nec.getTimeInMillis() : needToWork;
                            ec.add(GregorianCalendar.HOUR_OF_DAY, -1);// 恢复初始状态
                            tvWorkDownTimeReal.setText(DateUtil.getDateStr(nec.getTimeInMillis() + remain, "HH:mm:ss"));
                        } else {
                            // After a late or absent start, no worked time is credited and the
                            // shown leave time is endTime plus one hour.
                            ec.add(GregorianCalendar.HOUR_OF_DAY, 1);
                            tvWorkDownTimeReal.setText(DateUtil.getDateStr(ec.getTimeInMillis(), "HH:mm:ss"));
                            ec.add(GregorianCalendar.HOUR_OF_DAY, -1);
                            workTime = 0;
                        }
                    } else {
                        // Without a morning record the start counts as absent, with no worked
                        // time.
                        upState = 2;
                        workTime = 0;
                    }
                    if (clr12 != null) {// 中午下班
                        // With an absent start, the midday leave is marked absent, whatever its
                        // time.
                        if (upState != 0 && upState != 1) {// 旷工
                            tvWorkUpNapTime.setText(DateUtil.getDateStr(clc12.getTime(), "HH:mm"));
                            clr12.status = "旷工";
                            tvWorkUpNapState.setText(R.string.absenteeism);
                            tvWorkUpNapState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                            tvWorkUpNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                            tvWorkUpNapAddress.setText(clr12.place);
                            llWorkUpNapAddress.setVisibility(View.VISIBLE);
                        } else {
                            tvWorkUpNapTime.setText(DateUtil.getDateStr(clc12.getTime(), "HH:mm"));
                            sc.add(GregorianCalendar.HOUR_OF_DAY, -1);
                            sc.add(GregorianCalendar.MINUTE, -30);
                            // A midday leave at or after napStartTime is normal and credits the
                            // morning up to napStartTime. An earlier leave is an early leave and
                            // credits only up to the punch itself. The credit starts from the
                            // later of the start punch and startTime minus 30 minutes.
                            if (clc12.getTimeInMillis() >= nsc.getTimeInMillis()) {// 正常
                                workTime = clc8.getTimeInMillis() < sc.getTimeInMillis()
                                        ? nsc.getTimeInMillis() - sc.getTimeInMillis()
                                        : nsc.getTimeInMillis() - clc8.getTimeInMillis();
                                clr12.status = "正常签退";
                                tvWorkUpNapState.setText(R.string.normal_clock_down);
                                tvWorkUpNapState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                tvWorkUpNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                            } else {// 早退
                                workTime = clc8.getTimeInMillis() < sc.getTimeInMillis()
                                        ? clc12.getTimeInMillis() - sc.getTimeInMillis()
                                        : clc12.getTimeInMillis() - clc8.getTimeInMillis();
                                clr12.status = "早退";
                                tvWorkUpNapState.setText(R.string.leave_early);
                                tvWorkUpNapState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkUpNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                            }
                            sc.add(GregorianCalendar.HOUR_OF_DAY, 1);
                            sc.add(GregorianCalendar.MINUTE, 30); // 恢复初始状态
                            tvWorkUpNapAddress.setText(clr12.place);
                            llWorkUpNapAddress.setVisibility(View.VISIBLE);
                        }
                        // For a normal start, the leave time is recomputed from the actual midday
                        // leave. For example, with the numbers above and a midday leave at 11:40,
                        // the morning credit is 3h30m, 4h30m remain, the cap is 5h, and the result
                        // is 18:00:00.
                        if (upState == 0) {
                            sc.add(GregorianCalendar.HOUR_OF_DAY, -1);
                            sc.add(GregorianCalendar.MINUTE, -30);
                            if (clc12.getTimeInMillis() >= nsc.getTimeInMillis()) {
                                if (clc8.getTimeInMillis() < sc.getTimeInMillis()) {
                                    workTime = nsc.getTimeInMillis() - sc.getTimeInMillis();
                                } else {
                                    workTime = nsc.getTimeInMillis() - clc8.getTimeInMillis();
                                }
                            } else if (clc8.getTimeInMillis() < sc.getTimeInMillis()) {
                                workTime = clc12.getTimeInMillis() - sc.getTimeInMillis();
                            } else {
                                workTime = clc12.getTimeInMillis() - clc8.getTimeInMillis();
                            }
                            sc.add(GregorianCalendar.HOUR_OF_DAY, 1);
                            sc.add(GregorianCalendar.MINUTE, 30); // 恢复初始状态
                            long needToWork = (long) (workHour * DEFAULT_TIME_INMILLIS) - workTime;
                            ec.add(GregorianCalendar.HOUR_OF_DAY, 1);
                            long remain = needToWork > ec.getTimeInMillis() - nec.getTimeInMillis()
                                    ? ec.getTimeInMillis() - nec.getTimeInMillis() : needToWork;
                            ec.add(GregorianCalendar.HOUR_OF_DAY, -1);
                            tvWorkDownTimeReal.setText(DateUtil.getDateStr(nec.getTimeInMillis() + remain, "HH:mm:ss"));
                        } else {
                            ec.add(GregorianCalendar.HOUR_OF_DAY, 1);
                            tvWorkDownTimeReal.setText(DateUtil.getDateStr(ec.getTimeInMillis(), "HH:mm:ss"));
                            ec.add(GregorianCalendar.HOUR_OF_DAY, -1);
                        }
                    } else if (upState == 0 || upState == 1) {
                        sc.add(GregorianCalendar.HOUR_OF_DAY, -1);
                        sc.add(GregorianCalendar.MINUTE, -30);
                        if (clc8.getTimeInMillis() < sc.getTimeInMillis()) {
                            workTime = nsc.getTimeInMillis() - sc.getTimeInMillis();
                        } else {
                            workTime = nsc.getTimeInMillis() - clc8.getTimeInMillis();
                        }
                        sc.add(GregorianCalendar.HOUR_OF_DAY, 1);
                        sc.add(GregorianCalendar.MINUTE, 30);
                    }
                    int napState;// 中午上班签到状态：0=正常，1=迟到，2=旷工
                    if (clr13 != null) {// 中午上班
                        tvWorkDownNapTime.setText(DateUtil.getDateStr(clc13.getTime(), "HH:mm"));
                        // After a normal start, the absence cutoff for the afternoon return is
                        // endTime + 1 h + offset, where offset is the credited start minus
                        // (startTime + 1 h). For example, with start 08:30, end 17:30 and a punch
                        // at 08:10: offset is -1h20m, so a return at or after 17:10 is absent, one
                        // before napEndTime is normal, and one between is late.
                        if (upState != 1 && upState != 2) {
                            ec.add(GregorianCalendar.HOUR_OF_DAY, 1);
                            Calendar shifted = GregorianCalendar.getInstance();
                            shifted.setTimeInMillis(sc.getTimeInMillis());
                            shifted.add(GregorianCalendar.HOUR_OF_DAY, -1);
                            shifted.add(GregorianCalendar.MINUTE, -30);
                            long offset;// 上午签到相对上班时间的偏移
                            if (clc8.getTimeInMillis() < shifted.getTimeInMillis()) {
                                offset = shifted.getTimeInMillis() - sc.getTimeInMillis();
                            } else {
                                offset = clc8.getTimeInMillis() - sc.getTimeInMillis();
                            }
                            // The offset is cast to int milliseconds for Calendar.add; it is added
                            // here and subtracted again after grading, so ec goes back to endTime.
                            ec.add(GregorianCalendar.MILLISECOND, (int) offset);
                            if (clc13.getTimeInMillis() < nec.getTimeInMillis()) {// 正常打卡
                                clr13.status = "正常签到";
                                tvWorkDownNapState.setText(R.string.normal_clock);
                                tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                tvWorkDownNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                napState = 0;
                            } else if (clc13.getTimeInMillis() >= ec.getTimeInMillis()) {// 旷工
                                clr13.status = "旷工";
                                tvWorkDownNapState.setText(R.string.absenteeism);
                                tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkDownNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                napState = 2;
                            } else {// 迟到
                                clr13.status = "迟到";
                                tvWorkDownNapState.setText(R.string.late);
                                tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkDownNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                napState = 1;
                            }
                            ec.add(GregorianCalendar.MILLISECOND, (int) -offset);
                            ec.add(GregorianCalendar.HOUR_OF_DAY, -1);
                        } else {
                            // After a late or absent start, the absence cutoff for the afternoon
                            // return is a fixed endTime plus one hour.
                            ec.add(GregorianCalendar.HOUR_OF_DAY, 1);
                            if (clc13.getTimeInMillis() < nec.getTimeInMillis()) {// 正常打卡
                                clr13.status = "正常签到";
                                tvWorkDownNapState.setText(R.string.normal_clock);
                                tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                tvWorkDownNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                napState = 0;
                            } else if (clc13.getTimeInMillis() >= ec.getTimeInMillis()) {// 旷工
                                clr13.status = "旷工";
                                tvWorkDownNapState.setText(R.string.absenteeism);
                                tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkDownNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                napState = 2;
                            } else {// 迟到
                                clr13.status = "迟到";
                                tvWorkDownNapState.setText(R.string.late);
                                tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                tvWorkDownNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                napState = 1;
                            }
                            ec.add(GregorianCalendar.HOUR_OF_DAY, -1);
                        }
                        tvWorkDownNapAddress.setText(clr13.place);
                        llWorkDownNapAddress.setVisibility(View.VISIBLE);
                        // For a normal start, the leave time is recomputed once more. If the
                        // afternoon return is absent, the leave time shown is endTime + 1 h.
                        // Otherwise the morning credit is rebuilt from the midday leave, and the
                        // remaining time is counted from the later of the return and napEndTime,
                        // capped at endTime + 1 h.
                        if (upState == 0) {
                            if (napState != 0 && napState != 1) {
                                ec.add(GregorianCalendar.HOUR_OF_DAY, 1);
                                tvWorkDownTimeReal.setText(DateUtil.getDateStr(ec.getTimeInMillis(), "HH:mm:ss"));
                                ec.add(GregorianCalendar.HOUR_OF_DAY, -1);
                            } else {
                                sc.add(GregorianCalendar.HOUR_OF_DAY, -1);
                                sc.add(GregorianCalendar.MINUTE, -30);
                                if (clc12.getTimeInMillis() >= nsc.getTimeInMillis()) {
                                    if (clc8.getTimeInMillis() < sc.getTimeInMillis()) {
                                        workTime = nsc.getTimeInMillis() - sc.getTimeInMillis();
                                    } else {
                                        workTime = nsc.getTimeInMillis() - clc8.getTimeInMillis();
                                    }
                                } else if (clc8.getTimeInMillis() < sc.getTimeInMillis()) {
                                    workTime = clc12.getTimeInMillis() - sc.getTimeInMillis();
                                } else {
                                    workTime = clc12.getTimeInMillis() - clc8.getTimeInMillis();
                                }
                                sc.add(GregorianCalendar.HOUR_OF_DAY, 1);
                                sc.add(GregorianCalendar.MINUTE, 30);
                                // A late return moves the count's starting point. For example,
                                // with a 3h50m morning credit and a return at 13:45: 4h10m remain,
                                // the cap is 18:30 - 13:45 = 4h45m, so the leave time is 17:55:00.
                                if (clc13.getTimeInMillis() >= nec.getTimeInMillis()) {
                                    long needToWork = (long) (workHour * DEFAULT_TIME_INMILLIS) - workTime;
                                    ec.add(GregorianCalendar.HOUR_OF_DAY, 1);
                                    long remain = needToWork > ec.getTimeInMillis() - clc13.getTimeInMillis()
                                            ? ec.getTimeInMillis() - clc13.getTimeInMillis() : needToWork;
                                    ec.add(GregorianCalendar.HOUR_OF_DAY, -1);
                                    tvWorkDownTimeReal.setText(DateUtil.getDateStr(clc13.getTimeInMillis() + remain,
                                            "HH:mm:ss"));
                                } else {
                                    long needToWork = (long) (workHour * DEFAULT_TIME_INMILLIS) - workTime;
                                    ec.add(GregorianCalendar.HOUR_OF_DAY, 1);
                                    long remain = needToWork > ec.getTimeInMillis() - nec.getTimeInMillis()
                                            ? ec.getTimeInMillis() - nec.getTimeInMillis() : needToWork;
                                    ec.add(GregorianCalendar.HOUR_OF_DAY, -1);
                                    tvWorkDownTimeReal.setText(DateUtil.getDateStr(nec.getTimeInMillis() + remain,
                                            "HH:mm:ss"));
                                }
                            }
                        } else {
                            ec.add(GregorianCalendar.HOUR_OF_DAY, 1);
                            tvWorkDownTimeReal.setText(DateUtil.getDateStr(ec.getTimeInMillis(), "HH:mm:ss"));
                            ec.add(GregorianCalendar.HOUR_OF_DAY, -1);
                        }
                    } else {
                        napState = 2;
                    }
                    if (clr17 != null) {// 下班
                        // The evening leave is absent whenever the afternoon return is missing or
                        // absent.
                        if (napState != 0 && napState != 1) {// 旷工
                            tvWorkDownTime.setText(DateUtil.getDateStr(clc17.getTime(), "HH:mm"));
                            clr17.status = "旷工";
                            tvWorkDownState.setText(R.string.absenteeism);
                            tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                            tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                            tvWorkDownAddress.setText(clr17.place);
                            llWorkDownAddress.setVisibility(View.VISIBLE);
                        } else {
                            tvWorkDownTime.setText(DateUtil.getDateStr(clc17.getTime(), "HH:mm"));
                            // After a normal start, ec becomes endTime + 1 h + offset, as in the
                            // afternoon grading. The evening grade then depends on the afternoon
                            // return: a late return follows one of two rules below, an on-time one
                            // compares total worked time with workHour.
                            if (upState != 1 && upState != 2) {
                                ec.add(GregorianCalendar.HOUR_OF_DAY, 1);
                                Calendar shifted = GregorianCalendar.getInstance();
                                shifted.setTimeInMillis(sc.getTimeInMillis());
                                shifted.add(GregorianCalendar.HOUR_OF_DAY, -1);
                                shifted.add(GregorianCalendar.MINUTE, -30);
                                long offset;// 上午签到相对上班时间的偏移
                                if (clc8.getTimeInMillis() < shifted.getTimeInMillis()) {
                                    offset = shifted.getTimeInMillis() - sc.getTimeInMillis();
                                } else {
                                    offset = clc8.getTimeInMillis() - sc.getTimeInMillis();
                                }
                                ec.add(GregorianCalendar.MILLISECOND, (int) offset);
                                if (clc13.getTimeInMillis() >= nec.getTimeInMillis()) {
                                    // lateness is how far the return falls after napEndTime, and
                                    // negOffset is how early the start punch was relative to
                                    // startTime + 1 h (0 to 1.5 h). Because 3,600,000 cancels out,
                                    // the condition reads: the start was no earlier than
                                    // startTime, and the return was later than negOffset. Then
                                    // only a leave at or after endTime + 1 h is normal.
                                    long lateness = clc13.getTimeInMillis() - nec.getTimeInMillis();
                                    long negOffset = -offset;
                                    if (negOffset <= 3600000L && 3600000L + offset + lateness > 3600000L) {
                                        ec.add(GregorianCalendar.MILLISECOND, (int) negOffset);
                                        if (clc17.getTimeInMillis() >= ec.getTimeInMillis()) {
                                            clr17.status = "正常签退";
                                            tvWorkDownState.setText(R.string.normal_clock_down);
                                            tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                            tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                        } else {// 早退
                                            clr17.status = "早退";
                                            tvWorkDownState.setText(R.string.leave_early);
                                            tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                            tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                        }
                                        ec.add(GregorianCalendar.MILLISECOND, (int) -negOffset);
                                    } else {
                                        // Otherwise the cutoff moves by the lateness, or by
                                        // negOffset when lateness + offset is positive. The
                                        // afternoon is counted from the return up to the earlier
                                        // of the leave and that cutoff, and added to the morning
                                        // credit. A total under workHour hours is an early leave.
                                        if (offset + lateness > 0L) {
                                            lateness = negOffset;
                                        }
                                        ec.add(GregorianCalendar.MILLISECOND, (int) lateness);
                                        long afternoon = clc17.getTimeInMillis() > ec.getTimeInMillis()
                                                ? ec.getTimeInMillis() - clc13.getTimeInMillis()
                                                : clc17.getTimeInMillis() - clc13.getTimeInMillis();
                                        ec.add(GregorianCalendar.MILLISECOND, (int) -lateness);
                                        long total = workTime + afternoon;
                                        if (total >= workHour * DEFAULT_TIME_INMILLIS) {
                                            clr17.status = "正常签退";
                                            tvWorkDownState.setText(R.string.normal_clock_down);
                                            tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                            tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                        } else {// 早退
                                            clr17.status = "早退";
                                            tvWorkDownState.setText(R.string.leave_early);
                                            tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                            tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                            // Converts milliseconds to hours, rounded half-up to
                                            // two decimals, for the warning; for example,
                                            // 27,000,000 ms shows as 7.5.
                                            Double base = new BigDecimal("" + total)
                                                    .divide(new BigDecimal("3600000"), 2, RoundingMode.HALF_UP)
                                                    .doubleValue();
                                            tipDialog("今日工时：" + base + "小时，不满足每日"
                                                    + String.valueOf(workHour) + "小时工作时长，请注意考勤时间");
                                        }
                                    }
                                } else {
                                    // On-time return: the afternoon counts from napEndTime to the
                                    // earlier of the leave and endTime + 1 h + offset. For
                                    // example, with start 08:30, end 17:30, a punch at 08:10
                                    // (cutoff 17:10), a 3h50m morning and a leave at 17:00, the
                                    // total is 7h20m, below 8 h, so the result is an early leave
                                    // and a warning showing 7.33 hours.
                                    long total = workTime + (clc17.getTimeInMillis() > ec.getTimeInMillis()
                                            ? ec.getTimeInMillis() - nec.getTimeInMillis()
                                            : clc17.getTimeInMillis() - nec.getTimeInMillis());
                                    if (total >= workHour * DEFAULT_TIME_INMILLIS) {
                                        clr17.status = "正常签退";
                                        tvWorkDownState.setText(R.string.normal_clock_down);
                                        tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                        tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                    } else {// 早退
                                        clr17.status = "早退";
                                        tvWorkDownState.setText(R.string.leave_early);
                                        tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                        tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                        Double base = new BigDecimal("" + total)
                                                .divide(new BigDecimal("3600000"), 2, RoundingMode.HALF_UP)
                                                .doubleValue();
                                        tipDialog("今日工时：" + base + "小时，不满足每日"
                                                + String.valueOf(workHour) + "小时工作时长，请注意考勤时间");
                                    }
                                }
                                // Undoes the offset and the extra hour, so ec holds endTime again.
                                ec.add(GregorianCalendar.MILLISECOND, (int) -offset);
                                ec.add(GregorianCalendar.HOUR_OF_DAY, -1);
                            } else {
                                // After a late start, the evening leave is normal only at or after
                                // endTime plus one hour.
                                ec.add(GregorianCalendar.HOUR_OF_DAY, 1);
                                if (clc17.getTimeInMillis() >= ec.getTimeInMillis()) {
                                    clr17.status = "正常签退";
                                    tvWorkDownState.setText(R.string.normal_clock_down);
                                    tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                    tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                } else {// 早退
                                    clr17.status = "早退";
                                    tvWorkDownState.setText(R.string.leave_early);
                                    tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_unusual));
                                    tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_unusual);
                                }
                                ec.add(GregorianCalendar.HOUR_OF_DAY, -1);
                            }
                            tvWorkDownAddress.setText(clr17.place);
                            llWorkDownAddress.setVisibility(View.VISIBLE);
                        }
                    }
                    sc.add(GregorianCalendar.HOUR_OF_DAY, -1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request body as the regular record fetch, sent to the outside-punch endpoint; its
     * listener fills the same four slots.
     */
    private void fetchTodayWorkoutClockRecord() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("orgId", UserInfo.getOrgId());
        parameters.put("employeeId", UserInfo.getEmployeeId());
        JsonObjectPostRequest fetchTodayWorkoutClockRecordReq = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_FETCH_TODAY_WORKOUT_CLOCK_RECORD, parameters,
                new FetchTodayWorkoutClockRecordResponseListener());
        Netroid.addRequest(fetchTodayWorkoutClockRecordReq);
    }

    private class FetchTodayWorkoutClockRecordResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Clears the slots first, for the same reason as the regular listener.
            resetClockTime();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(JSONObject resp) {
            try {
                JSONObject data = resp.getJSONObject("data");
                JSONObject todayWorkTime = data.getJSONObject("todayWorkTime");

                int work = todayWorkTime.getInt("work");// 今日上班状态
                long startTime = todayWorkTime.getLong("startTime");// 上班时间
                long endTime = todayWorkTime.getLong("endTime");// 下班时间
                long napStartTime = todayWorkTime.getLong("napStartTime");// 午休开始时间
                long napEndTime = todayWorkTime.getLong("napEndTime");// 午休结束时间
                long midTime = todayWorkTime.getLong("midTime");// 中间时间

                String info = "";
                if (!todayWorkTime.isNull("info")) {
                    info = todayWorkTime.getString("info");// 说明信息
                }

                JSONArray records = data.getJSONArray("records");
                List<WorkClockRecord> recordList = new ArrayList<>();
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    WorkClockRecord wcr = new WorkClockRecord();

                    wcr.createTime = record.getLong("createTime");// 考勤时间
                    wcr.lat = record.getDouble("lat");// 纬度
                    wcr.lon = record.getDouble("lon");// 经度
                    wcr.place = record.getString("place");// 地址
                    wcr.type = record.getInt("type");// 打卡类型
                    recordList.add(wcr);
                }

                // Non-elastic outside records. The first record fills the start slot. A punch
                // whose HH:mm, parsed by DateUtil.toDate, is at or before mTodayWorkTime.endTime
                // is labelled clock-in, and a later one clock-out. The label reads mTodayWorkTime,
                // which the schedule response fills.
                if (LoginMessage.getIsElas() == 0) {
                    if (recordList.size() > 0) {
                        isOutClocked = true;
                        WorkClockRecord clr = recordList.get(0);
                        Calendar clc = GregorianCalendar.getInstance();
                        clc.setTimeInMillis(clr.createTime);
                        clc.set(1970, 1, 1);

                        tvWorkUpTime.setText(DateUtil.getDateStr(clc.getTime(), "HH:mm"));
                        if (DateUtil.toDate(DateUtil.getDateStr(clc.getTime(), "HH:mm"), "HH:mm").getTime()
                                <= mTodayWorkTime.endTime) {
                            tvWorkUpState.setText(R.string.normal_clock);
                        } else {
                            tvWorkUpState.setText(R.string.normal_clock_down);
                        }
                        tvWorkUpState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                        tvWorkUpState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                        tvWorkUpAddress.setText(clr.place);
                        llWorkUpAddress.setVisibility(View.VISIBLE);
                    }
                    if (recordList.size() > 1) {
                        // Outside org "fjswjw", the last record fills the evening slot and is
                        // labelled by the same end-time rule. For "fjswjw", the second and third
                        // records fill the midday slots marked as outside punches, and with four
                        // or more records the last one fills the evening slot.
                        if (!"fjswjw".equals(LoginMessage.getOrgNo()) && LoginMessage.getIsElas() != 1) {
                            WorkClockRecord cdr = recordList.get(recordList.size() - 1);
                            Calendar clc2 = GregorianCalendar.getInstance();
                            clc2.setTimeInMillis(cdr.createTime);
                            clc2.set(1970, 1, 1);
                            tvWorkDownTime.setText(DateUtil.getDateStr(clc2.getTime(), "HH:mm"));
                            if (DateUtil.toDate(DateUtil.getDateStr(clc2.getTime(), "HH:mm"), "HH:mm").getTime()
                                    <= mTodayWorkTime.endTime) {
                                tvWorkDownState.setText(R.string.normal_clock);
                            } else {
                                tvWorkDownState.setText(R.string.normal_clock_down);
                            }
                            tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                            tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                            tvWorkDownAddress.setText(cdr.place);
                            llWorkDownAddress.setVisibility(View.VISIBLE);
                        } else {
                            WorkClockRecord cdr = recordList.get(1);
                            Calendar clc = GregorianCalendar.getInstance();
                            clc.setTimeInMillis(cdr.createTime);
                            clc.set(1970, 1, 1);
                            tvWorkUpNapTime.setText(DateUtil.getDateStr(clc.getTime(), "HH:mm"));
                            cdr.status = "外勤打卡";
                            tvWorkUpNapState.setText(R.string.normal_clock_out);
                            tvWorkUpNapState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                            tvWorkUpNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                            tvWorkUpNapAddress.setText(cdr.place);
                            llWorkUpNapAddress.setVisibility(View.VISIBLE);

                            if (recordList.size() > 2) {
                                WorkClockRecord cdr2 = recordList.get(2);
                                Calendar clc2 = GregorianCalendar.getInstance();
                                clc2.setTimeInMillis(cdr2.createTime);
                                clc2.set(1970, 1, 1);
                                tvWorkDownNapTime.setText(DateUtil.getDateStr(clc2.getTime(), "HH:mm"));
                                cdr2.status = "外勤打卡";
                                tvWorkDownNapState.setText(R.string.normal_clock_out);
                                tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                tvWorkDownNapState
                                        .setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                tvWorkDownNapAddress.setText(cdr2.place);
                                llWorkDownNapAddress.setVisibility(View.VISIBLE);
                            }

                            if (recordList.size() > 3) {
                                WorkClockRecord cdr2 = recordList.get(recordList.size() - 1);
                                Calendar clc2 = GregorianCalendar.getInstance();
                                clc2.setTimeInMillis(cdr2.createTime);
                                clc2.set(1970, 1, 1);
                                tvWorkDownTime.setText(DateUtil.getDateStr(clc2.getTime(), "HH:mm"));
                                if (DateUtil.toDate(DateUtil.getDateStr(clc2.getTime(), "HH:mm"), "HH:mm").getTime()
                                        <= mTodayWorkTime.endTime) {
                                    tvWorkDownState.setText(R.string.normal_clock);
                                } else {
                                    tvWorkDownState.setText(R.string.normal_clock_down);
                                }
                                tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                                tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                                tvWorkDownAddress.setText(cdr2.place);
                                llWorkDownAddress.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (recordList.size() > 0) {
                    // Elastic outside records are bucketed into the four slots as in the regular
                    // elastic branch, without scrolling. Each filled slot is marked as an outside
                    // punch, with no grading.
                    isOutClocked = true;
                    Calendar sc = GregorianCalendar.getInstance();
                    sc.setTimeInMillis(startTime);
                    Calendar nsc = GregorianCalendar.getInstance();
                    nsc.setTimeInMillis(napStartTime);
                    Calendar mc = GregorianCalendar.getInstance();
                    mc.setTimeInMillis(midTime);
                    Calendar nec = GregorianCalendar.getInstance();
                    nec.setTimeInMillis(napEndTime);
                    Calendar ec = GregorianCalendar.getInstance();
                    ec.setTimeInMillis(endTime);
                    sc.set(1970, 1, 1);
                    nsc.set(1970, 1, 1);
                    mc.set(1970, 1, 1);
                    nec.set(1970, 1, 1);
                    ec.set(1970, 1, 1);

                    Calendar clc8 = GregorianCalendar.getInstance();
                    Calendar clc12 = GregorianCalendar.getInstance();
                    Calendar clc13 = GregorianCalendar.getInstance();
                    Calendar clc17 = GregorianCalendar.getInstance();

                    Boolean morning = true, noon = true;
                    WorkClockRecord clr8 = null, clr12 = null, clr13 = null, clr17 = null;

                    for (int i = 0; i < recordList.size(); i++) {
                        WorkClockRecord clr = recordList.get(i);
                        Calendar cc = GregorianCalendar.getInstance();
                        cc.setTimeInMillis(clr.createTime);
                        cc.set(1970, 1, 1);

                        if (cc.getTimeInMillis() < mc.getTimeInMillis()) {
                            if (morning) {// 上午的第一次打卡
                                morning = false;
                                clc8.setTimeInMillis(clr.createTime);
                                clc8.set(1970, 1, 1);
                                clr8 = clr;
                            } else {
                                clc12.setTimeInMillis(clr.createTime);
                                clc12.set(1970, 1, 1);
                                clr12 = clr;
                            }
                        } else if (noon) {
                            noon = false;
                            clc13.setTimeInMillis(clr.createTime);
                            clc13.set(1970, 1, 1);
                            clr13 = clr;
                        } else {
                            clc17.setTimeInMillis(clr.createTime);
                            clc17.set(1970, 1, 1);
                            clr17 = clr;
                        }
                    }

                    logger.error("-1-" + DateUtil.getDateStr(sc.getTime(), "yyyy/MM/dd HH:mm"));
                    logger.error("-2-" + DateUtil.getDateStr(nsc.getTime(), "yyyy/MM/dd HH:mm"));
                    logger.error("-3-" + DateUtil.getDateStr(mc.getTime(), "yyyy/MM/dd HH:mm"));
                    logger.error("-4-" + DateUtil.getDateStr(nec.getTime(), "yyyy/MM/dd HH:mm"));
                    logger.error("-5-" + DateUtil.getDateStr(ec.getTime(), "yyyy/MM/dd HH:mm"));

                    if (clr8 != null) {
                        tvWorkUpTime.setText(DateUtil.getDateStr(clc8.getTime(), "HH:mm"));
                        clr8.status = "外勤打卡";
                        tvWorkUpState.setText(R.string.normal_clock_out);
                        tvWorkUpState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                        tvWorkUpState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                        tvWorkUpAddress.setText(clr8.place);
                        llWorkUpAddress.setVisibility(View.VISIBLE);
                    }
                    if (clr12 != null) {
                        tvWorkUpNapTime.setText(DateUtil.getDateStr(clc12.getTime(), "HH:mm"));
                        clr12.status = "外勤打卡";
                        tvWorkUpNapState.setText(R.string.normal_clock_out);
                        tvWorkUpNapState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                        tvWorkUpNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                        tvWorkUpNapAddress.setText(clr12.place);
                        llWorkUpNapAddress.setVisibility(View.VISIBLE);
                    }
                    if (clr13 != null) {
                        tvWorkDownNapTime.setText(DateUtil.getDateStr(clc13.getTime(), "HH:mm"));
                        clr13.status = "外勤打卡";
                        tvWorkDownNapState.setText(R.string.normal_clock_out);
                        tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                        tvWorkDownNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                        tvWorkDownNapAddress.setText(clr13.place);
                        llWorkDownNapAddress.setVisibility(View.VISIBLE);
                    }
                    if (clr17 != null) {
                        tvWorkDownTime.setText(DateUtil.getDateStr(clc17.getTime(), "HH:mm"));
                        clr17.status = "外勤打卡";
                        tvWorkDownState.setText(R.string.normal_clock_out);
                        tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_done));
                        tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_done);
                        tvWorkDownAddress.setText(clr17.place);
                        llWorkDownAddress.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Today's schedule from the schedule response, as epoch milliseconds from the server.
     * resetClockTime formats it for the slot labels, and the outside record listener compares
     * against endTime.
     */
    private class TodayWorkTime {
        private int work;// 上班状态
        private long startTime;// 上班时间
        private long endTime;// 下班时间
        private long napStartTime;// 午休开始时间
        private long napEndTime;// 午休结束时间
        private long midTime;// 中间时间
        private String info;// 说明信息
    }

    /**
     * Adapter that shows each WorkClockRecord as its time, place and the status text the grading
     * code assigned; the list passed to the constructor is kept as given.
     */
    private class TodayClockRecordAdapter extends BaseAdapter {
        private List<WorkClockRecord> items = new ArrayList<>();

        public TodayClockRecordAdapter() {
            items = new ArrayList<>();
        }

        public TodayClockRecordAdapter(List<WorkClockRecord> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public WorkClockRecord getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is offered, but looks up its three text views again
            // on every call.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_clock_record, parent, false);
            }

            TextView timeTv = convertView.findViewById(R.id.time_tv);
            TextView statusTv = convertView.findViewById(R.id.status_tv);
            TextView placeTv = convertView.findViewById(R.id.place_tv);

            WorkClockRecord item = getItem(position);
            timeTv.setText(DateUtil.getDateStr(item.createTime, "HH:mm"));
            placeTv.setText(item.place);
            statusTv.setText(item.status);

            return convertView;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the pending photo path across recreation while the camera app is in front.
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restores the path only when this instance has none of its own, so a value set after
        // recreation is not overwritten.
        if (TextUtils.isEmpty(photoPath) && savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful capture for request 4000 is handled; a cancelled capture does nothing.
        // The photo is compressed first, and a null result stops with a toast.
        if (requestCode == 4000) {
            if (resultCode == Activity.RESULT_OK) {
                File compressFile = compressImage(photoPath);
                if (compressFile == null) {
                    ToastUtil.toast(getActivity(), "图片压缩处理失败");
                    return;
                }

                ArrayList<String> pathList = new ArrayList<>();
                pathList.add(compressFile.getName());

                MultipartRequestParams params = new MultipartRequestParams();
                params.put("data", compressFile);
                params.put("docId", "clock");
                // The file name list is cast to Object, so the list itself, not a String, is what
                // gets put into the params.
                params.put("dataFileName", (Object) pathList);
                params.put("mode", "clock");

                // 登录用户的手机号
                params.put("userPhone", LoginMessage.getUserPhone());
                params.put("employeeId", LoginMessage.getEmployeeId());
                params.put("orgNo", LoginMessage.getOrgNo());

                MultipartRequest uploadClockPhotosReq = new MultipartRequest(
                        com.sydanix.mobilehrp.AppConfig.NetWork.URI_HRP_UPLOAD_FILES,
                        params, new uploadClockPhotosResponseListener());
                // Allows the upload 60 seconds, with zero retries and no backoff multiplier.
                uploadClockPhotosReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));

                Netroid.addRequest(uploadClockPhotosReq);
            }
        }
    }

    /**
     * Shows the loading dialog during the upload. On success it needs a non-empty file id in data
     * and a current fix, then posts the outside punch with the coordinates, outPlace and that file
     * id. A failure returns the server's msg as a toast.
     */
    private class uploadClockPhotosResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            mLoadingDialog.setLoadingText("正在上传图片");
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();

            mLoadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject resp) {
            try {
                Boolean success = resp.getBoolean("success");
                String msg = resp.getString("msg");
                if (success) {
                    String fileId = resp.getString("data");
                    if (StringUtils.isNull(fileId)) {
                        ToastUtil.toast(getActivity(), "上传图片异常，请重试");
                        return;
                    }

                    if (mLastLatLng == null) {
                        ToastUtil.toast(getActivity(), R.string.no_location_info);
                        return;
                    }

                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("orgId", UserInfo.getOrgId());
                    parameters.put("employeeId", UserInfo.getEmployeeId());
                    parameters.put("lon", mLastLatLng.longitude);
                    parameters.put("lat", mLastLatLng.latitude);
                    parameters.put("place", outPlace);
                    parameters.put("update", 4);
                    parameters.put("fileId", fileId);
                    parameters.put("mapType", "1");

                    JsonObjectPostRequest workoutClockReq = new JsonObjectPostRequest(
                            AppConfig.NetWork.URI_WORKOUT_CLOCK, parameters, new WorkoutClockResponseListener());
                    Netroid.addRequest(workoutClockReq);
                } else {
                    ToastUtil.toast(getActivity(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(getActivity(), "请求失败！");
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            // Timeouts ask the user to check the network; server errors and any other error show
            // the same generic failure text.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(getActivity(), R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(getActivity(), R.string.warn_request_fail);
            } else {
                ToastUtil.toast(getActivity(), R.string.warn_request_fail);
            }
        }
    }

    /**
     * Downsamples the photo to fit 1080x1920 and rotates it by the degree PictureUtil reads from
     * the file. It then writes the result, compressed with a 2048 limit, into a cache subfolder
     * under the photo's own name, and adds it to the gallery. An IOException gives a toast and
     * null, which onActivityResult treats as a failure.
     */
    private File compressImage(String filePath) {
        try {
            File cacheFolder = new File(getActivity().getExternalFilesDir(null) + "/MobileOffice/Photos/cache");
            // mkdirs creates every missing parent under the external files directory.
            if (!cacheFolder.exists()) {
                cacheFolder.mkdirs();
            }

            Bitmap bitmap = PictureUtil.getSmallBitmap(filePath, 1080, 1920);
            int degree = PictureUtil.readPictureDegree(filePath);
            if (degree != 0) {
                bitmap = PictureUtil.rotaingImageView(degree, bitmap);
            }

            String fileName = new File(filePath).getName();
            File cacheFile = new File(cacheFolder, fileName);
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }

            BitmapCompressor.compressBitmap(bitmap, 2048, cacheFile);

            String path = cacheFile.getAbsolutePath();
            PictureUtil.galleryAddPic(getActivity(), path);

            return cacheFile;
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toast(getActivity(), e.toString());
            return null;
        }
    }

    /**
     * On success it shows the server message and reloads the outside records, so the new punch
     * appears; on failure it only shows the message.
     */
    private class WorkoutClockResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();

            mLoadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject resp) {
            try {
                Boolean success = resp.getBoolean("success");
                if (success) {
                    String msg = resp.getString("msg");
                    ToastUtil.toast(getContext(), msg);

                    fetchTodayWorkoutClockRecord();
                } else {
                    String msg = resp.getString("msg");
                    ToastUtil.toast(getContext(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            ToastUtil.toast(getContext(), R.string.warn_check_network);
        }
    }

    private class ClockActionListener implements ClockActionView.OnClockActionListener {
        @Override
        public void clock(int type) {
            // Punching requires the device to be bound; an unbound device only sees the warning
            // dialog. startLocation is called again so that fixes keep arriving.
            if (LoginMessage.getSameDevice()) {
                locationClient.startLocation();
                if (type == 0) {// 考勤打卡
                    if (mLastLatLng != null) {
                        // Regular punch (type 0). It needs a fix and at least one configured
                        // place. A WiFi place matches when its MAC equals the connected BSSID,
                        // ignoring case, and that punch is sent as TYPE_CLOCK_WIFI.
                        if (mWifiPlaces.size() == 0 && mNetPlaces.size() == 0) {
                            ToastUtil.toast(getActivity(), R.string.no_attendance_place);
                            return;
                        }

                        if (!TextUtils.isEmpty(mWifiMac)) {// 已连接到wifi
                            for (AttendancePlace place : mWifiPlaces) {
                                if (mWifiMac.equalsIgnoreCase(place.wifiMac)) {// 符合条件，则可以打卡
                                    TodayClockFragment.this.clock(TYPE_CLOCK_WIFI);
                                    return;
                                }
                            }
                        }

                        // Coordinate places are stored in the BAIDU coordinate type and converted
                        // to the map's own system before the straight-line distance is measured.
                        // The first place within its radius, or with radius 0, allows the punch as
                        // TYPE_CLOCK_GNET. For example, with a radius of 300, a distance of 250 m
                        // passes and one of 320 m does not.
                        if (mNetPlaces.size() > 0) {
                            for (AttendancePlace place : mNetPlaces) {
                                mDistance = place.distance;

                                CoordinateConverter converter = new CoordinateConverter(getActivity().getApplicationContext());
                                converter.from(CoordinateConverter.CoordType.BAIDU);
                                converter.coord(new LatLng(place.lat, place.lon));
                                double distance = (double) AMapUtils
                                        .calculateLineDistance(mLastLatLng, converter.convert());
                                if (distance <= place.distance || place.distance == 0) {
                                    TodayClockFragment.this.clock(TYPE_CLOCK_GNET);
                                    return;
                                }
                            }
                            // No coordinate place matched, so the toast names mDistance, the
                            // radius of the last place checked.
                            ToastUtil.toast(getActivity(), "不在" + mDistance + "米打卡范围内");
                        } else if (mWifiPlaces.size() > 0) {
                            ToastUtil.toast(getActivity(), "您需要连接指定WIFI打卡！");
                        }
                    } else {
                        ToastUtil.toast(getActivity(), R.string.no_location_info);
                    }
                } else if (1 == type) {// 外勤打卡
                    if (mLastLatLng != null) {
                        if (mNetPlaces.size() > 0) {
                            for (AttendancePlace place : mNetPlaces) {
                                mDistance = place.distance;

                                CoordinateConverter converter = new CoordinateConverter(getActivity().getApplicationContext());
                                converter.from(CoordinateConverter.CoordType.BAIDU);
                                converter.coord(new LatLng(place.lat, place.lon));
                                double distance = (double) AMapUtils
                                        .calculateLineDistance(mLastLatLng, converter.convert());
                                if (distance <= place.distance || place.distance == 0) {
                                    tipDialog("当前距离过近，无需打外出卡！");
                                    return;
                                }
                            }
                            workoutClock();
                        } else {
                            ToastUtil.toast(getActivity(), R.string.no_attendance_place);
                            return;
                        }
                    } else {
                        ToastUtil.toast(getActivity(), R.string.no_location_info);
                    }
                }
            } else {// 非法设备
                tipDialog("该设备异常，若更换了手机或恢复了出厂设置，请联系人力资源部的考勤管理员解绑！");
            }

        }
    }

    /**
     * Sent as the "type" field of the regular punch request: 0 for a WiFi match, 1 for a
     * coordinate match.
     */
    public int TYPE_CLOCK_GNET = 1;
    public int TYPE_CLOCK_WIFI = 0;

    /**
     * Asks for confirmation, then posts the punch with the type, the coordinates of the latest fix
     * and mPlace. The fix is checked again on confirm, because it may have been lost while the
     * dialog was open. ClockResponseListener reloads the records on success.
     */
    private void clock(int type) {
        AlertDialog.Builder builderClock = new AlertDialog.Builder(getActivity());
        if (isClocked) {// 已签到
            builderClock.setMessage("是否确认打卡？");
        } else {// 未上班签到
            builderClock.setMessage("是否确认打卡？");
        }
        builderClock.setTitle("提示");
        builderClock.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mLastLatLng == null) {
                    tipDialog(getString(R.string.no_location_info));
                    return;
                }

                dialog.dismiss();

                Map<String, Object> parameters = new HashMap<>();
                parameters.put("orgId", UserInfo.getOrgId());
                parameters.put("employeeId", UserInfo.getEmployeeId());
                parameters.put("type", type);
                parameters.put("lon", mLastLatLng.longitude);
                parameters.put("lat", mLastLatLng.latitude);
                parameters.put("place", mPlace);
                parameters.put("update", 4);
                parameters.put("mapType", "1");

                JsonObjectPostRequest clockReq = new JsonObjectPostRequest(
                        AppConfig.NetWork.URI_CLOCK, parameters, new ClockResponseListener());
                Netroid.addRequest(clockReq);
            }
        });
        builderClock.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialogClock = builderClock.create();
        dialogClock.show();
        // getButton returns the buttons only after show(), so the styling has to come after it.
        dialogClock.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
        dialogClock.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(getResources().getColor(R.color.main_text_unchecked));
    }

    /**
     * On success it shows the server message as a toast and reloads the regular records. A
     * rejection is shown in a dialog, which stays until dismissed.
     */
    private class ClockResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();

            mLoadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject resp) {
            try {
                Boolean success = resp.getBoolean("success");
                if (success) {
                    String msg = resp.getString("msg");
                    ToastUtil.toast(getContext(), msg);

                    fetchTodayClockRecord();
                } else {
                    String msg = resp.getString("msg");
                    tipDialog(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            ToastUtil.toast(getContext(), R.string.warn_check_network);
        }
    }

    /**
     * A cancelable dialog with one confirm button, used for warnings and server rejections.
     */
    private void tipDialog(String msg) {
        AlertDialog.Builder activeDialog = new AlertDialog.Builder(getActivity());
        activeDialog.setCancelable(true);
        activeDialog.setTitle("提示");
        activeDialog.setMessage(msg);
        activeDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        activeDialog.create().show();
    }

    /**
     * Needs a fix first. From Android 11 (R), when all-files access is missing, a non-cancelable
     * dialog offers the system settings screen. The flow does not wait for that dialog: the
     * permission check and then the POI search start right after it is shown.
     */
    private void workoutClock() {
        try {
            if (mLastLatLng == null) {
                tipDialog(getString(R.string.no_location_info));
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // 先判断有没有权限
                if (!Environment.isExternalStorageManager()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setCancelable(false);
                    dialog.setTitle("提示");
                    dialog.setMessage("该功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(popPoiResults.isShowing()) {
                                popPoiResults.dismiss();
                            }
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivity(intent);
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(popPoiResults.isShowing()) {
                                popPoiResults.dismiss();
                            }
                        }
                    });
                    dialog.create().show();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android 6.0 (M) the camera and storage permissions gate the search through
                // request code 1; earlier versions search at once.
                checkPermissions(1, IMAGE_PERMISSIONS);
            } else {
                initPOISearch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches POIs within 500 m of the latest fix, with an empty keyword and the type codes in
     * POI_SEARCH_CODES, asking for one page of up to 10000 items. The result comes back
     * asynchronously in onPoiSearched, which dismisses the loading dialog shown here. Any
     * exception is only printed.
     */
    private void initPOISearch() {
        try {
            mLoadingDialog.show();

            PoiSearch.Query query = new PoiSearch.Query("", POI_SEARCH_CODES, "");

            query.setPageSize(10000);
            query.setPageNum(0);

            PoiSearch poiSearch = new PoiSearch(getActivity(), query);
            poiSearch.setOnPoiSearchListener(this);

            LatLonPoint latLonPoint = new LatLonPoint(mLastLatLng.latitude, mLastLatLng.longitude);
            int radius = 500;
            PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(latLonPoint, radius);
            poiSearch.setBound(searchBound);

            poiSearch.searchPOIAsyn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pipe-separated POI type codes, passed as the type filter of the search query.
     */
    private String POI_SEARCH_CODES = "090000|090100|090101|090102|090200|090201|090202|090203|090204|090205|090206|090207|090208|090209"
            + "|090210|090211|090300|090400|090500|090600|090601|090602|090700|090701|090702"
            + "|120000|120100|120200|120201|120202|120203|170000|170100|170200|170201|170202|170203|170204|170205|170206|170207|170208"
            + "|150000|150100|150101|150102|150104|150105|150106|150107|150200|150201|150202|150203|150204|150205|150206|150207|150208|150209|150210"
            + "|150300|150301|150302|150303|150304|150400|150500|150501|150600|150700|150701|150702|150703|150800|150900|150903|150904|150905|150906|150907|150908|150909"
            + "|151000|151100|151200|151300";

    /**
     * Sends the first fix of this screen to the server once. It is skipped when either coordinate
     * is exactly 0 or the address is unknown. The response is ignored.
     */
    private void reportLocation(double lat, double lon, String place) {
        if (lat == 0 || lon == 0 || "未知".equals(place)) {
            return;
        }

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("orgId", UserInfo.getOrgId());
        parameters.put("employeeId", UserInfo.getEmployeeId());
        parameters.put("lat", lat);
        parameters.put("lng", lon);
        parameters.put("place", place);
        parameters.put("mapType", "1");
        JsonObjectPostRequest reportLocationReq = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_REPORT_LOCATION, parameters, new ReportLocationResponse());
        Netroid.addRequest(reportLocationReq);
    }

    private class ReportLocationResponse extends BasicResponseListener<JSONObject> {
        /**
         * The report response is not read.
         */
        @Override
        public void onSuccess(JSONObject resp) {
        }
    }

    /**
     * Keeps the same list object that the fragment fills, so clearing and refilling poiResultList
     * and then calling notifyDataSetChanged updates the view.
     */
    private class PoiResultsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<PoiItem> list;

        private PoiResultsAdapter(ArrayList<PoiItem> list) {
            this.list = list;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PoiItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Standard view-holder reuse: new rows inflate the layout and cache their two text
            // views in the tag, and recycled rows read them back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_pop_poi_results, null);

                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_pop_poi_results_title);
                holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_item_pop_poi_results_detail);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PoiItem poiItem = getItem(position);
            // Shows the title and, below it, the province, city, district and snippet, the same
            // parts outPlace joins with the title.
            String detail = poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet();
            holder.tvTitle.setText(poiItem.getTitle());
            holder.tvDetail.setText(detail);

            return convertView;
        }

        class ViewHolder {
            private TextView tvTitle;
            private TextView tvDetail;
        }
    }

    /**
     * One punch from the server. status starts null and is set by the grading code to the label
     * shown for that punch.
     */
    private class WorkClockRecord {
        private int type;// 打卡类型
        private double lat;// 纬度
        private double lon;// 经度
        private String place;// 打卡位置
        private long createTime;// 打卡时间
        private String status;
    }

    /**
     * Does nothing until the schedule response has set mTodayWorkTime. Org "11" gets plain labels
     * without times; other orgs see the scheduled start, nap start, nap end and end times. Every
     * slot is then set to not punched, and its address row is hidden.
     */
    private void resetClockTime() {
        if (mTodayWorkTime != null) {
            if ("11".equals(LoginMessage.getOrgNo())) {// 只显示考勤记录
                tvWorkUpTime.setText("上班记录：");
                tvWorkUpNapTime.setText("下班记录：");

                tvWorkDownNapTime.setText("上班记录：");
                tvWorkDownTime.setText("下班记录：");
            } else {
                tvWorkUpTime.setText("上班时间：" + DateUtil.getDateStr(mTodayWorkTime.startTime, "HH:mm"));
                tvWorkUpNapTime.setText("下班时间：" + DateUtil.getDateStr(mTodayWorkTime.napStartTime, "HH:mm"));

                tvWorkDownNapTime.setText("上班时间：" + DateUtil.getDateStr(mTodayWorkTime.napEndTime, "HH:mm"));
                tvWorkDownTime.setText("下班时间：" + DateUtil.getDateStr(mTodayWorkTime.endTime, "HH:mm"));
            }

            tvWorkUpState.setText(R.string.normal_clock_undo);
            tvWorkUpState.setTextColor(getResources().getColor(R.color.clock_state_color_undo));
            tvWorkUpState.setBackgroundResource(R.drawable.shape_attendance_clock_state_undo);
            tvWorkUpAddress.setText("");
            llWorkUpAddress.setVisibility(View.GONE);

            tvWorkUpNapState.setText(R.string.normal_clock_undo);
            tvWorkUpNapState.setTextColor(getResources().getColor(R.color.clock_state_color_undo));
            tvWorkUpNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_undo);
            tvWorkUpNapAddress.setText("");
            llWorkUpNapAddress.setVisibility(View.GONE);

            tvWorkDownNapState.setText(R.string.normal_clock_undo);
            tvWorkDownNapState.setTextColor(getResources().getColor(R.color.clock_state_color_undo));
            tvWorkDownNapState.setBackgroundResource(R.drawable.shape_attendance_clock_state_undo);
            tvWorkDownNapAddress.setText("");
            llWorkDownNapAddress.setVisibility(View.GONE);

            tvWorkDownState.setText(R.string.normal_clock_undo);
            tvWorkDownState.setTextColor(getResources().getColor(R.color.clock_state_color_undo));
            tvWorkDownState.setBackgroundResource(R.drawable.shape_attendance_clock_state_undo);
            tvWorkDownAddress.setText("");
            llWorkDownAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Maps today's Calendar.DAY_OF_WEEK (1 for Sunday to 7 for Saturday) onto DAYS; for example, a
     * Wednesday gives 4, which reads DAYS[3].
     */
    private String getWeekkDay() {
        Calendar clc = GregorianCalendar.getInstance();
        int day = clc.get(Calendar.DAY_OF_WEEK);
        return DAYS[day - 1];
    }

    /**
     * Requests today's schedule and the attendance places; the listener stores both and then
     * fetches the regular records.
     */
    private void fetchTodayWorkAndClockInfo() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("orgId", UserInfo.getOrgId());
        parameters.put("employeeId", UserInfo.getEmployeeId());

        JsonObjectPostRequest fetchTodayWorkAndClockInfoReq = new JsonObjectPostRequest(
                AppConfig.NetWork.URI_FETCH_TODAY_WORK_AND_CLOCK_INFO, parameters,
                new FetchTodayWorkAndClockResponseListener());
        Netroid.addRequest(fetchTodayWorkAndClockInfoReq);
    }

    private class FetchTodayWorkAndClockResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onFinish() {
            super.onFinish();

            // Runs after success or failure, so from then on page switches always reload records.
            isFirst = false;
        }

        /**
         * Stores the schedule and workHour; punching is enabled only when work equals WORK_ON. It
         * fills the header, shows endTime as the default leave time and resets the slots. Places
         * are sorted by type into the coordinate and WiFi lists; other types are dropped. Last, it
         * chains the regular record fetch. Any exception stops the parsing partway, and the
         * records are then not fetched.
         */
        @SuppressLint("StringFormatInvalid")
        @Override
        public void onSuccess(JSONObject resp) {
            try {
                JSONObject data = resp.getJSONObject("data");
                JSONObject todayWorkTime = data.getJSONObject("todayWorkTime");
                JSONArray places = data.getJSONArray("places");
                int work = todayWorkTime.getInt("work");// 今日上班状态
                long startTime = todayWorkTime.getLong("startTime");// 上班时间
                long endTime = todayWorkTime.getLong("endTime");// 下班时间
                long napStartTime = todayWorkTime.getLong("napStartTime");// 午休开始时间
                long napEndTime = todayWorkTime.getLong("napEndTime");// 午休结束时间
                long midTime = todayWorkTime.getLong("midTime");// 中间时间
                String info = "";
                if (!todayWorkTime.isNull("info")) {
                    info = todayWorkTime.getString("info");// 说明信息
                }
                workHour = todayWorkTime.getDouble("workHour");// 每日需要工作的时长（小时）

                mTodayWorkTime = new TodayWorkTime();
                mTodayWorkTime.work = work;
                mTodayWorkTime.startTime = startTime;
                mTodayWorkTime.endTime = endTime;
                mTodayWorkTime.napStartTime = napStartTime;
                mTodayWorkTime.napEndTime = napEndTime;
                mTodayWorkTime.midTime = midTime;
                mTodayWorkTime.info = info;

                // Only a schedule that requires work lets ClockActionView accept punches.
                mClockActionView.setWorkable(mTodayWorkTime.work == WORK_ON);// 只有需要上班才能打卡

                if (mTodayWorkTime.work == WORK_ON) {
                    mWorkTv.setText(R.string.has_work);
                } else {
                    mWorkTv.setText(R.string.nohas_work);
                }
                mWorkTimeTv.setText(getString(R.string.work_time,
                        DateUtil.getDateStr(mTodayWorkTime.startTime, "HH:mm"),
                        DateUtil.getDateStr(mTodayWorkTime.endTime, "HH:mm")
                ));
                mStatusTv.setText(info);

                tvWorkDownTimeReal.setText(DateUtil.getDateStr(mTodayWorkTime.endTime, "HH:mm:ss"));

                resetClockTime();

                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.getJSONObject(i);
                    AttendancePlace attendancePlace = new AttendancePlace();
                    attendancePlace.type = place.getInt("type");
                    attendancePlace.lat = place.getDouble("lat");
                    attendancePlace.lon = place.getDouble("lon");
                    attendancePlace.wifiMac = place.getString("wifiMac");
                    attendancePlace.wifiName = place.getString("wifiName");
                    attendancePlace.distance = place.getInt("distance");

                    if (attendancePlace.type == AttendancePlace.TYPE_COORDINATE) {
                        mNetPlaces.add(attendancePlace);
                    } else if (attendancePlace.type == AttendancePlace.TYPE_WIFI) {
                        mWifiPlaces.add(attendancePlace);
                    }
                }
                mFetched = true;

                fetchTodayClockRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One configured punching place. A coordinate place uses lat, lon and distance; a WiFi place
     * uses wifiMac. A distance of 0 accepts any distance in ClockActionListener.
     */
    private class AttendancePlace {
        private int type;// 考勤地址类型：0=考勤点，1=WIFI
        private double lat;// 纬度
        private double lon;// 经度
        private String wifiName;// WIFI名称
        private String wifiMac;// WIFI的MAC地址
        private int distance;// 打卡范围，单位：米

        public static final int TYPE_COORDINATE = 0;
        public static final int TYPE_WIFI = 1;
    }

    /**
     * Compares the previous and latest fixes. A jump of more than 300 m sets the cheat flag at
     * once. An identical position increments samePlaceTimes; after more than three in a row, the
     * flag is also set when the stored clock_address equals the previous fix as "lat,lon" text.
     * Any other distance resets the count. This method only ever sets the flag to true.
     */
    private void checkIsAbnormal() {
        if ((double) AMapUtils.calculateLineDistance(
                new LatLng(places[0][0], places[0][1]), new LatLng(places[1][0], places[1][1])) > 300) {
            LoginMessage.setIsCheat(true);
        } else if (AMapUtils.calculateLineDistance(
                new LatLng(places[0][0], places[0][1]), new LatLng(places[1][0], places[1][1])) == 0) {
            samePlaceTimes++;
            String clockAddress = AppPreference.getString("clock_address", "");
            if (samePlaceTimes > 3) {
                if (!"".equals(clockAddress)) {
                    // clock_address is written by onDestroy as String.valueOf of both coordinates
                    // joined by a comma, so a plain string comparison here matches it exactly.
                    String[] address = clockAddress.split(",");
                    if (address[0].equals(String.valueOf(places[0][0]))
                            && address[1].equals(String.valueOf(places[0][1]))) {
                        LoginMessage.setIsCheat(true);
                    }
                }
            }
        } else {
            samePlaceTimes = 0;
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        mLoadingDialog.dismiss();

        // When the search succeeds but finds nothing, the user can confirm an outside punch
        // straight away. That punch has no photo or file id, and uses mPlace instead of outPlace.
        // When results exist, they replace both lists and the popup is shown again, centred on the
        // fragment's root layout, with the window dimmed to 0.8. A failed search shows a toast.
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult.getPois().size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                if (isOutClocked) {
                    builder.setMessage("是否确认打卡？");
                } else {
                    builder.setMessage("是否确认打卡？");
                }
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (mLastLatLng == null) {
                            tipDialog(getString(R.string.no_location_info));
                            return;
                        }

                        Map<String, Object> parameters = new HashMap<>();
                        parameters.put("orgId", UserInfo.getOrgId());
                        parameters.put("employeeId", UserInfo.getEmployeeId());
                        parameters.put("lon", mLastLatLng.longitude);
                        parameters.put("lat", mLastLatLng.latitude);
                        parameters.put("place", mPlace);
                        parameters.put("update", 4);
                        parameters.put("mapType", "1");

                        JsonObjectPostRequest workoutClockReq = new JsonObjectPostRequest(
                                AppConfig.NetWork.URI_WORKOUT_CLOCK, parameters, new WorkoutClockResponseListener());
                        Netroid.addRequest(workoutClockReq);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.main_text_unchecked));
            } else {
                tempPoiResultList.clear();
                tempPoiResultList.addAll(poiResult.getPois());

                poiResultList.clear();
                poiResultList.addAll(tempPoiResultList);
                poiResultsAdapter.notifyDataSetChanged();

                // Dismisses the popup before showing it again, so it is never shown twice.
                if (popPoiResults.isShowing()) {
                    popPoiResults.dismiss();
                }
                popPoiResults.showAtLocation((View) getActivity().findViewById(R.id.ll_frag_today_clock), Gravity.CENTER, 0, 0);
                backgroundAlpha(0.8f);
            }
        } else {
            ToastUtil.toast(getActivity(), "附近地点检索失败，请检查网络或者定位开关是否开启，然后重试！");
        }
    }

    /**
     * Sets the alpha of the whole activity window; 0.8 dims it while the POI popup is open, and 1
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    // 上班状态
    public int WORK_OFF = 0;
    /**
     * Values compared with the schedule's work field; only WORK_ON enables punching.
     */
    public int WORK_ON = 1;

    /**
     * Both lists are filled by the schedule response; when both are empty, regular punching is
     * refused.
     */
    private List<AttendancePlace> mWifiPlaces = new ArrayList<>();
    private List<AttendancePlace> mNetPlaces = new ArrayList<>();
    private NetworkChangeReceiver mNetworkChangeReceiver;
    /**
     * Set by updateNetworkType: false only when no network type is reported.
     */
    private boolean mConnected = false;
    /**
     * The first successful fix centres the camera and is reported to the server once.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * BSSID of the connected WiFi network, or null on mobile data or with no network; the regular
     * punch compares it with each WiFi place's MAC.
     */
    private String mWifiMac;

    /**
     * Null until the schedule response arrives; resetClockTime checks for null, so the slots stay
     * untouched until then.
     */
    private TodayWorkTime mTodayWorkTime;
    /**
     * Required daily hours from the schedule; the elastic grading multiplies it by
     * DEFAULT_TIME_INMILLIS.
     */
    private Double workHour;

    /**
     * Handles each fix from the location client. A valid fix updates the address text, mLastLatLng
     * and the two-slot history, and saves that history into LoginMessage. A failed fix clears
     * mPlace and mLastLatLng, which blocks punching.
     */
    private class MyLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    // onDestroy nulls both fields, so a fix arriving after the screen is destroyed
                    // only clears the state.
                    if (locationClient == null || mapView == null) {// 页面已销毁
                        mPlace = "未知";
                        mLastLatLng = null;
                        mLocationTv.setText(mPlace);
                        return;
                    }
                    String address = "";
                    // Joins the province, city, district, street, street number, AOI and POI name,
                    // skipping empty parts.
                    address += TextUtils.isEmpty(aMapLocation.getProvince()) ? ""
                            : aMapLocation.getProvince();
                    address += TextUtils.isEmpty(aMapLocation.getCity()) ? "" : aMapLocation.getCity();
                    address += TextUtils.isEmpty(aMapLocation.getDistrict()) ? ""
                            : aMapLocation.getDistrict();
                    address += TextUtils.isEmpty(aMapLocation.getStreet()) ? ""
                            : aMapLocation.getStreet();
                    address += TextUtils.isEmpty(aMapLocation.getStreetNum()) ? ""
                            : aMapLocation.getStreetNum();
                    address += TextUtils.isEmpty(aMapLocation.getAoiName()) ? ""
                            : aMapLocation.getAoiName();
                    address += TextUtils.isEmpty(aMapLocation.getPoiName()) ? ""
                            : aMapLocation.getPoiName();
                    mPlace = address;
                    mPlace = TextUtils.isEmpty(mPlace) ? "未知" : mPlace;
                    logger.debug(mPlace);
                    mLocationTv.setText(mPlace);

                    mLastLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                    if (isFirstLoc) {// 首次定位
                        isFirstLoc = false;

                        aMap.moveCamera(CameraUpdateFactory.newLatLng(mLastLatLng));

                        reportLocation(mLastLatLng.latitude, mLastLatLng.longitude, mPlace);
                    }

                    // The first fix of a fresh history fills slot 1, and is compared only when
                    // slot 0 holds a real earlier position. After that, each fix moves slot 1 into
                    // slot 0, takes slot 1 itself and is compared.
                    if (places[1][0] == null) {
                        places[1][0] = mLastLatLng.latitude;
                        places[1][1] = mLastLatLng.longitude;

                        if (places[0][0] != 0 || places[0][1] != 0) {
                            checkIsAbnormal();
                        }
                    } else {
                        double placeLat = places[1][0];
                        double placeLng = places[1][1];

                        places[0][0] = placeLat;
                        places[0][1] = placeLng;
                        places[1][0] = mLastLatLng.latitude;
                        places[1][1] = mLastLatLng.longitude;

                        checkIsAbnormal();
                    }
                    LoginMessage.setPlaces(places);
                    LoginMessage.setCurrentCity(aMapLocation.getCity());
                } else {// 定位失败
                    logger.debug("location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    mPlace = "未知";
                    mLastLatLng = null;
                    mLocationTv.setText(mPlace);
                }
            } else {// 定位失败
                mPlace = "未知";
                mLastLatLng = null;
                mLocationTv.setText(mPlace);
            }
        }
    }

    /**
     * Updates the network state on every connectivity broadcast, so the WiFi BSSID match uses the
     * current connection.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                updateNetworkType();
            }
        }
    }

    /**
     * An empty type means disconnected. "WIFI" stores the access point's BSSID. Any other value
     * counts as a mobile network with no BSSID.
     */
    private void updateNetworkType() {
        String network = TelecomUtil.getNetworkType(getContext());
        if (TextUtils.isEmpty(network)) {// 网络不通
            mConnected = false;
            mWifiMac = null;
        } else if (NETWORK_WIFI.equals(network)) {
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            String ssid = connectionInfo.getSSID();
            mConnected = true;
            mWifiMac = connectionInfo.getBSSID();
            logger.debug("连接WIFI信息：" + connectionInfo);
        } else {// 移动网络
            mConnected = true;
            mWifiMac = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the host lifecycle forwarded to it; resume here, pause in onPause and
        // onStop.
        mapView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Stops the clock tick and unregisters the network receiver if it was registered. It turns off
     * the location layer, then destroys and nulls the map, which the location listener checks. It
     * stops and releases the location client. After more than three identical fixes it stores the
     * previous position as clock_address for checkIsAbnormal.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mHandler.removeCallbacksAndMessages(null);

        if (mNetworkChangeReceiver != null) {
            getContext().unregisterReceiver(mNetworkChangeReceiver);
        }

        aMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;

        if(samePlaceTimes > 3) {
            AppPreference.putString("clock_address", places[0][0] + "," + places[0][1]);
        }
    }
}
