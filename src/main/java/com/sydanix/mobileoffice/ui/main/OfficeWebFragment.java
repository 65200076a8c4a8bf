/*
 * Hosts the main web workbench page in a BridgeWebView and connects it to native features:
 * location, QR scanning, photo and file picking, permission prompts and a device-binding check.
 * onCreateView runs init first, which builds the WebView, its clients, the scan bar and a
 * continuous location client. It then runs initData, which packs the logged-in user into mObj,
 * loads webUrl and registers the object built by appMethod. The page calls into that object on a
 * WebView bridge thread, and results go back to the page through returnScanResult and
 * ecanCallBack. A page upload parks its ValueCallback in uploadMessage or uploadMessageAboveL
 * across a permission request, a choice dialog and onActivityResult, and every path must end by
 * handing it a value or null.
 */
package com.sydanix.mobileoffice.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.myInterface.DataCallback;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.service.GdzcNotificationTask;
import com.sydanix.mobileoffice.util.Util;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * EasyPermissions results arrive through onRequestPermissionsResult, which forwards them to
 * onPermissionsGranted and onPermissionsDenied. Request code 0 stands for the upload chooser and 2
 * for the startup permission set, so both switch statements must keep those codes in step with the
 * callers.
 */
public class OfficeWebFragment extends Fragment implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {
    public Log logger = LogFactory.getLog(getClass());
    /**
     * Root view inflated in onCreateView; init looks up the refresh layout, the WebView and the
     * scan bar from it, so it must be set before init runs.
     */
    private View officeWebView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    //需要申请的权限
    private String[] necessaryPermissions = {
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code for the system write-settings screen opened by requestWritePermission. No
     * branch of onActivityResult matches it, so its result reaches the final else, which only
     * clears a pending chooser callback.
     */
    private int REQUEST_CODE_WRITE_SETTINGS = 11;
    /**
     * Request code for the overlay-permission screen; like the write-settings code, its result
     * falls through to the final else of onActivityResult.
     */
    private int REQUEST_CODE_OVERLAY = 12;
    /**
     * Created in init and cleared in onPause, so it must exist before the fragment first pauses.
     */
    private GdzcNotificationTask notifyTask;
    /**
     * Request code 7 for CaptureActivity when it is started from the scan bar or after a 666
     * result. onActivityResult only acts when this code arrives together with
     * CaptureActivity.RESULT_CODE_SCAN as the result code.
     */
    private int RESULT_CODE_SCAN = 7;

    /**
     * Set in init and nulled at the end of onDestroy; every other method here uses it without a
     * null check, so none of them may run after destroy.
     */
    private BridgeWebView mWebView;

    /**
     * Pending single-file callback from the legacy openFileChooser overloads. It must be answered
     * exactly once, with a Uri or null, and then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser. onActivityResultAboveL or
     * cancelFileChooser answers it and then sets it to null.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Boxed flag: openImageChooserActivity sets it to false when the dialog opens, and each option
     * sets it to true before dismissing. The dismiss listener cancels the upload only while it is
     * still false.
     */
    private Boolean hasChoosed;
    /**
     * Target file for the camera capture; its name is fixed before the camera starts, so the 3000
     * result can rebuild the same file Uri even when the returned intent is empty.
     */
    private String photoPath;

    /**
     * Parsed from the "hrp_version_info" preference in init; it stays null when the preference is
     * empty or does not parse, and initData then leaves versionMap out of baseInfo.
     */
    private JSONObject versionMap = null;
    /**
     * Latest location fix, updated in place by MyLocationListener and read as a string by
     * receiveAppLocation. Until the first successful fix it serialises as "{}".
     */
    private JSONObject placeObject = new JSONObject();

    private RelativeLayout rlScan;
    /**
     * Request code 1000, accepted by onActivityResult and onActivityResultAboveL as a chooser
     * result next to 3000 (camera) and 3003 (gallery or file).
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;

    //H5地址
    private String webUrl = AppConfig.server("https://h5.workbench.example/web");
    /**
     * User payload built once in initData with the keys loadInfo and baseInfo; getUserInfo sends
     * its JSON text to the page.
     */
    private JSONObject mObj;

    /**
     * Value that getRecordFile returns to the page.
     */
    private String recordFile64 = "";

    //定位相关字段信息
    private AMapLocationClient locationClient;
    private String mPlace;

    private DataCallback dataCallback;
    /**
     * Folder for uploaded photos, built in init; onDestroy deletes it together with its contents.
     */
    private String filesUri;
    private String mUrl;
    private String reimbursePrintUrl;
    private String downloadUrl;

    //用于调起录音功能
    private String[] AUDIO_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //用于调起照相功能
    private String[] IMAGE_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * init must run before initData, because initData loads the page through mWebView and reads
     * versionMap, and init sets both.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        officeWebView = inflater.inflate(R.layout.frag_main_office_web, container, false);
        init();
        initData();
        return officeWebView;
    }

    /**
     * Runs when this fragment is shown or hidden among sibling fragments. Only the show case
     * repeats the device check, and only users whose getIsHrpAuthorized returns "1" also get the
     * storage-access dialog and the permission check.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            logger.error("OfficeFragment：工作台触发页面显示");
            String appDeviceId = AppPreference.getString("app_device_id", "");
            // The device counts as the same one only when the cached flag is true and the cached
            // id equals the current device id. For example, a cached id that differs from the
            // current one (after a reinstall or a device change) resets the flag and asks the
            // server again.
            if (!AppPreference.getBoolean("app_same_device", false) || StringUtils.isNull(appDeviceId) || !appDeviceId.equals(Util.getDeviceId(getActivity()))) {
                LoginMessage.setSameDevice(false);
                //自动检查登录设备号是否一致
                autoCheckDeviceId();
            } else {
                LoginMessage.setSameDevice(true);
            }
            if("1".equals(LoginMessage.getIsHrpAuthorized())){
                // On Android 11 and later, without all-files access, a non-cancelable dialog
                // offers the system settings screen. The dialog does not block, so the permission
                // check below runs straight away either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivity(intent);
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
                //6.0才用动态权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions();
                }
            }
        }
    }

    /**
     * Sets up the storage paths, the device check, the saved version info, the pull-to-refresh
     * handler, both WebView clients, the scan bar, location updates and the WebView settings.
     * Everything here uses getActivity() and assumes the fragment is attached.
     */
    private void init() {
        notifyTask = new GdzcNotificationTask(getActivity());
        //文件存储路径（一些拍照、下载的文件统一在这）
        filesUri = getActivity().getExternalFilesDir(null).getPath() + "/MobileOffice/ReimburseUploadedPhotos";
        // Cache folder for approval photos; onDestroy deletes it together with filesUri.
        mUrl = getActivity().getExternalFilesDir(null).getPath() + "/MobileOffice/ReimburseApprovePhotosCache";
        // This path and downloadUrl end with "/", so a file name can be appended directly.
        reimbursePrintUrl = getActivity().getExternalFilesDir(null).getPath() + "/MobileOffice/ReimbursePrint/";
        downloadUrl = getActivity().getExternalFilesDir(null).getPath() + "/MobileOffice/Download/";
        String appDeviceId = AppPreference.getString("app_device_id", "");
        // Same device check as in onHiddenChanged and onResume; here it runs once for each created
        // view.
        if (!AppPreference.getBoolean("app_same_device", false) || StringUtils.isNull(appDeviceId) || !appDeviceId.equals(Util.getDeviceId(getActivity()))) {
            LoginMessage.setSameDevice(false);
            //自动检查登录设备号是否一致
            autoCheckDeviceId();
        } else {
            LoginMessage.setSameDevice(true);
        }

        // A stored value that fails to parse is only logged, and versionMap stays null.
        String savedVersionMap = AppPreference.getString("hrp_version_info", "");
        if (!StringUtils.isNull(savedVersionMap)) {
            try {
                this.versionMap = new JSONObject(savedVersionMap);
                logger.debug("版本信息===========" + versionMap.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) officeWebView.findViewById(R.id.swipe_refresh_layout_web);
        //为 SwipeRefreshLayout 布局容器设置滑动刷新数据的监听器
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        // Pull-to-refresh reloads the current page, not webUrl, so the user stays on the page they
        // navigated to.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                mWebView.reload();

                // The spinner is turned off at once instead of after the reload finishes, so it
                // only marks the gesture.
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mWebView = officeWebView.findViewById(R.id.wv_office_web);
        // Routes navigation: dial links go to the dialer, other origins go to an external app, and
        // same-origin pages stay in this WebView. It also serves local images for the androidimg
        // prefix.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时不继续加载
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            // 页面中点击拨打电话时，跳转到拨号界面
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                // Any URL containing "tel:" is cut after its last colon; for example
                // "tel:010-1234" becomes "010-1234" and opens the dialer without calling.
                if (s.contains("tel:")) {
                    String tel = s.substring(s.lastIndexOf(":") + 1);
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
                // Scheme, host and port must all equal those of webUrl to stay inside the WebView.
                // Ports are compared as parsed, so an omitted port (-1) and an explicit 443 count
                // as different.
                Uri target = Uri.parse(s);
                Uri home = Uri.parse(webUrl);
                if (!TextUtils.equals(target.getScheme(), home.getScheme())
                        || !TextUtils.equals(target.getHost(), home.getHost())
                        || target.getPort() != home.getPort()) {
                    try {
                        // A different origin goes to whatever app handles ACTION_VIEW. If none
                        // exists, the exception is only logged, and true is still returned, so the
                        // WebView does not load the link either.
                        Intent intent = new Intent(Intent.ACTION_VIEW, target);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Same-origin links are loaded here by hand, and true tells the WebView not to
                // load them a second time.
                view.loadUrl(s);
                return true;
            }

            // 以 http://androidimg 开头的地址从本地文件读取图片
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    String content = url.replace("http://androidimg", "");
                    File imageFile = new File(content.trim());
                    // Only files under the app's external files directory are served; anything
                    // else, or a missing file, falls through to the default handling below.
                    if (isInAppFilesDir(imageFile)) {
                        try {
                            FileInputStream localCopy = new FileInputStream(imageFile);
                            // Every file is served as "image/jpg" whatever its real type. The open
                            // stream is handed to the WebView inside the response and is not
                            // closed here.
                            return new WebResourceResponse("image/jpg", "UTF-8", localCopy);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                int progress = mWebView.getProgress();
                if (progress == 100) {
                    logger.error("加载完成H5----------------");
                }
            }
        });
        // File chooser entry points: each one stores the page's callback, may prompt for all-files
        // access, then asks for camera and storage permission before showing the choice dialog.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            /**
             * 网页选择文件
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackList, FileChooserParams fileChooserParams) {
                // The callback is stored before any prompt, so a later grant, denial, dialog
                // dismissal or activity result can still answer it.
                uploadMessageAboveL = filePathCallbackList;
                //判断是否是Android 11，以及是否拥有所有权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    // This dialog only offers the settings screen; it does not stop the chooser
                    // flow below from going on.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivity(intent);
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
                //6.0才用动态权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 0: if the permissions are already held,
                    // openImageChooserActivity opens at once, otherwise onPermissionsGranted or
                    // onPermissionsDenied finishes the flow. Returning true promises the WebView
                    // that the callback will be answered.
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
                return true;
            }

            /**
             * 旧版本网页选择文件
             */
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // The openFileChooser overloads are not part of the public WebChromeClient API, so
                // they carry no @Override; older WebView versions looked them up by signature and
                // passed a single-Uri callback.
                uploadMessage = valueCallback;
                //判断是否是Android 11，以及是否拥有所有权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivity(intent);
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
                //6.0才用动态权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
            }

            /**
             * 旧版本网页选择文件
             */
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                // Same flow as the three-argument overload; only the legacy signature differs.
                uploadMessage = valueCallback;
                //判断是否是Android 11，以及是否拥有所有权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivity(intent);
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
                //6.0才用动态权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
            }

            /**
             * 旧版本网页选择文件
             */
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // Same flow as the other legacy overloads, for the one-argument signature.
                uploadMessage = valueCallback;
                //判断是否是Android 11，以及是否拥有所有权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivity(intent);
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
                //6.0才用动态权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
            }
        });

        // The scan bar starts CaptureActivity through the host activity with request code 7, so
        // the result reaches the activity's onActivityResult first.
        rlScan = officeWebView.findViewById(R.id.rl_office_web_scan);
        rlScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                getActivity().startActivityForResult(intent, RESULT_CODE_SCAN);
            }
        });

        //初始化定位功能，获取位置信息
        locationClient = new AMapLocationClient(getContext());
        // The listener writes every successful fix into placeObject, and the page reads it later
        // through receiveAppLocation.
        MyLocationListener locationListener = new MyLocationListener();
        locationClient.setLocationListener(locationListener);
        //配置定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A 1000 ms interval with setOnceLocationLatest(false) gives continuous updates until
        // onDestroy stops the client.
        locationOption.setInterval(1000);
        //返回逆地理位置信息
        locationOption.setNeedAddress(true);
        // Cached positions are turned off, so each fix is fresh; setMockEnable(false) also refuses
        // mock locations.
        locationOption.setLocationCacheEnable(false);
        locationOption.setMockEnable(false);
        locationOption.setOnceLocationLatest(false);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();

        //初始化设置
        WebSettings webSettings = mWebView.getSettings();
        // requestFocusFromTouch lets the page's input fields take focus when touched.
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // setWebContentsDebuggingEnabled is static and applies to every WebView in the process: it
        // is switched off first and then back on only for debuggable builds.
        mWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //判断当前app是否开启的可调试模式
            if (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                // The FLAG_DEBUGGABLE bit is set only when the app's manifest marks it debuggable.
                mWebView.setWebContentsDebuggingEnabled(true);
            }
        }

        //开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        // The page may open windows from script; together with setSupportMultipleWindows below,
        // window opening depends on the chrome client.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 缩放操作
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // 不显示webview缩放按钮
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 支持多窗口
        webSettings.supportMultipleWindows();
        // supportMultipleWindows on the line above is only a getter; this setter is what turns the
        // feature on.
        webSettings.setSupportMultipleWindows(true);

        // 启用DOM存储和数据库
        webSettings.setDomStorageEnabled(true);
        // DOM storage and the database are needed for the page to keep state in localStorage or
        // the database across loads.
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        // 开启 Application Caches 功能
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        //支持文件链接
        webSettings.setAllowFileAccess(true);
        // Initial focus is requested here and again further down; the second call has the same
        // effect.
        webSettings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Images load automatically on KitKat and newer; older versions keep it off.
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许https和http同时加载
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The markers are appended with no space before the first one. For example
        // "...Safari/537.36" becomes "...Safari/537.36mobile-office uuoffice", and the page can
        // look for either token.
        String defaultUserAgent = webSettings.getUserAgentString();
        defaultUserAgent += "mobile-office";
        defaultUserAgent += " uuoffice";
        webSettings.setUserAgentString(defaultUserAgent);
    }

    //判断文件是否位于应用的外部文件目录内
    private boolean isInAppFilesDir(File file) {
        // Returns false when the fragment is detached or external storage is unavailable, so
        // shouldInterceptRequest then falls back to the normal load.
        android.content.Context context = getContext();
        if (context == null) {
            return false;
        }
        File baseDir = context.getExternalFilesDir(null);
        if (baseDir == null) {
            return false;
        }
        try {
            // Both sides use canonical paths, and the base ends with a separator. For example,
            // "/a/files/../b.jpg" resolves to "/a/b.jpg" and is rejected, and "/a/files2/x" does
            // not match the base "/a/files/".
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    //定位监听器，获取位置信息
    private class MyLocationListener implements AMapLocationListener {
        /**
         * Error code 0 means a successful fix. Any other code is only logged, and placeObject
         * keeps the last good fix.
         */
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    // locationClient is null after onDestroy, so a fix that arrives late does not
                    // touch placeObject.
                    if (locationClient == null) {
                        return;
                    }
                    // Empty parts are skipped, not replaced. For example province "A", empty city
                    // and district "C" give "AC", and when every part is empty the address becomes
                    // "未知".
                    String addressStr = new StringBuilder()
                            .append(TextUtils.isEmpty(amapLocation.getProvince()) ? "" : amapLocation.getProvince())
                            .append(TextUtils.isEmpty(amapLocation.getCity()) ? "" : amapLocation.getCity())
                            .append(TextUtils.isEmpty(amapLocation.getDistrict()) ? "" : amapLocation.getDistrict())
                            .append(TextUtils.isEmpty(amapLocation.getStreet()) ? "" : amapLocation.getStreet())
                            .append(TextUtils.isEmpty(amapLocation.getStreetNum()) ? "" : amapLocation.getStreetNum())
                            .append(TextUtils.isEmpty(amapLocation.getAoiName()) ? "" : amapLocation.getAoiName())
                            .append(TextUtils.isEmpty(amapLocation.getPoiName()) ? "" : amapLocation.getPoiName()).toString();

                    if (TextUtils.isEmpty(addressStr)) {
                        addressStr = "未知";
                    }
                    float rotate = amapLocation.getBearing();
                    logger.debug(addressStr);

                    LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    try {
                        // The keys are overwritten in the same object on each fix, so
                        // receiveAppLocation always returns the latest position, address and
                        // bearing.
                        placeObject.put("latitude", latLng.latitude);
                        placeObject.put("longitude", latLng.longitude);
                        placeObject.put("address", addressStr);
                        placeObject.put("rotate", rotate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    logger.debug("location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
        }
    }

    /**
     * Builds mObj from LoginMessage, then loads webUrl and registers the bridge object. Everything
     * sits in one try block, so a JSONException anywhere here also skips the page load and the
     * interface registration.
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        mObj = new JSONObject();
        try {
            JSONObject loadInfo = new JSONObject();
            //获取悠悠办公的用户信息，传递到H5
            loadInfo.put("hrpId", LoginMessage.getUserId());
            loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfo.put("orgNo", LoginMessage.getOrgNo());
            // authDate is the current date at the time initData runs, so it is not refreshed while
            // this view lives.
            loadInfo.put("authDate", DateUtil.getCurrDate());
            // Interface type 3 marks the context as "ygt"; every other type sends an empty string.
            if (LoginMessage.getOrgInterfaceType() == 3) {
                loadInfo.put("context", "ygt");
            } else {
                loadInfo.put("context", "");
            }

            mObj.put("loadInfo", loadInfo);

            JSONObject baseInfo = new JSONObject();
            baseInfo.put("userPhone", LoginMessage.getUserPhone());
            baseInfo.put("userGuid", LoginMessage.getUserGuid());
            baseInfo.put("deptId", LoginMessage.getDeptId());
            baseInfo.put("departmentID", LoginMessage.getDeptGuid());
            baseInfo.put("departmentName", LoginMessage.getDeptName());
            baseInfo.put("hrpName", LoginMessage.getUserName());
            baseInfo.put("userId", LoginMessage.getId());
            baseInfo.put("dwbh", LoginMessage.getDwbh());
            baseInfo.put("dwbhName", LoginMessage.getDwbhName());
            baseInfo.put("employeeName", LoginMessage.getName());
            baseInfo.put("dwbhList", LoginMessage.getDwbhList());
            baseInfo.put("isAdminSwitch", LoginMessage.getIsAdminSwitch());

            if (versionMap != null) {
                baseInfo.put("versionMap", versionMap);
            }
            // An empty stored string becomes "" and anything else is parsed as a JSON object. A
            // malformed string throws and ends the whole block.
            baseInfo.put("hospitalInfo", StringUtils.isNull(LoginMessage.getMyHospitalJsonStr()) ? "" : new JSONObject(LoginMessage.getMyHospitalJsonStr()));
            baseInfo.put("providerInfo", StringUtils.isNull(LoginMessage.getMyProviderJsonStr()) ? "" : new JSONObject(LoginMessage.getMyProviderJsonStr()));
            mObj.put("baseInfo", baseInfo);
            logger.error("开始加载H5----------------");
            mWebView.loadUrl(webUrl);

            // 添加js交互接口类，别名appMethod
            mWebView.addJavascriptInterface(appMethod(), "appMethod");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 与H5交互的方法
    public Object appMethod() {
        // Returns a new anonymous object whose @JavascriptInterface methods are the only ones the
        // page can call. The WebView calls them on its own background thread, which is why UI work
        // inside them goes through runOnUiThread.
        return new Object() {

            @JavascriptInterface
            public void close() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void closePage() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void closeApp() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            // 客户端显示toast
            @JavascriptInterface
            public void toast(final String msg) {
                // The toast must run on the main thread, while this bridge method is called from
                // the WebView's bridge thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(getActivity(), msg);
                    }
                });
            }

            // 开启客户端加载动画
            @JavascriptInterface
            public void startLoading() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            // 客户端结束加载动画
            @JavascriptInterface
            public void stopLoading() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            // 客户端调用本地扫码
            @JavascriptInterface
            public void scan() {
                // Uses the fragment's own startActivityForResult with request code 0, so the
                // result comes back to the first branch of onActivityResult and goes to the page
                // through returnScanResult.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CaptureActivity.class);
                        startActivityForResult(intent, 0);
                    }
                });
            }

            // 客户端调用本地扫码，附带showPhoto参数
            @JavascriptInterface
            public void scanForPhoto(final String showPhoto) {
                // Same as scan, but also passes showPhoto to CaptureActivity as a String extra;
                // the result also returns under request code 0.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CaptureActivity.class);
                        intent.putExtra("showPhoto", showPhoto);
                        startActivityForResult(intent, 0);
                    }
                });
            }

            // 修改Title
            @JavascriptInterface
            public void changeTitle(final String title) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 显示菜单按钮
            @JavascriptInterface
            public void showMenu() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 缩起菜单按钮
            @JavascriptInterface
            public void closeMenu() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 保存部门信息文件
            @JavascriptInterface
            public void saveDeptInfo(final String info) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 隐藏header
            @JavascriptInterface
            public void hideHeader() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 分享
            @JavascriptInterface
            public void share(final String json) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 开始语音录制
            @JavascriptInterface
            public void startRecord() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 停止语音录制
            @JavascriptInterface
            public void stopRecord() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 开始语音播放
            @JavascriptInterface
            public void playRecord() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 停止语音播放
            @JavascriptInterface
            public void stopPlayRecord() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 注册人脸识别服务
            @JavascriptInterface
            public void startFacing() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 解注册人脸识别服务
            @JavascriptInterface
            public void stopFacing() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 获取ip地址
            @JavascriptInterface
            public String getIpAddress() {
                return "";
            }

            // 获取Wifi网络信息
            @JavascriptInterface
            public String getWifiInfo() {
                return "";
            }

            // 获取ip信息
            @JavascriptInterface
            public void getIpInfo() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void reimbursePrint(String imgUrl, String printParam) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void downloadFile(String fileUrl, String fileName) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 打开新页面
            @JavascriptInterface
            public void openNewPage(final String json) {
                // The page's argument is passed as the webUrl extra exactly as received, so the
                // page must send the address itself, not a JSON wrapper.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 打开新页面
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), GeneralWithTitleWebActivity.class);
                        intent.putExtra("webUrl", json);
                        startActivity(intent);
                    }
                });
            }

            // 选择图片
            @JavascriptInterface
            public void uploadPhotos(final String business, final String pkid) {
            }

            // 下载图片
            @JavascriptInterface
            public void downloadPhotos(final String business) {
            }

            // 拍照
            @JavascriptInterface
            public void takePhoto(String data) {
            }

            // RFID连接
            @JavascriptInterface
            public void rfidConnect(String address, int port, int timeout) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // RFID断开连接
            @JavascriptInterface
            public void rfidDisconnect() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // 获取RFID盘点参数
            @JavascriptInterface
            public String rfidGetInventoryPatameter() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });

                return null;
            }

            // RFID设置设备参数
            @JavascriptInterface
            public void rfidSetInventoryPatameter(String json) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // RFID扫描
            @JavascriptInterface
            public void rfidScanRfid() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void rfidStartRead() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void rfidStopRead() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            // getRecordFile 获取本地Record File
            @JavascriptInterface
            public String getRecordFile() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });

                return recordFile64;
            }

            // 获取定位信息
            @JavascriptInterface
            public String receiveAppLocation() {
                // The returned string is read synchronously from placeObject, for example
                // {"latitude":..,"longitude":..,"address":"..","rotate":..}, or "{}" before the
                // first fix.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });

                return placeObject.toString();
            }

            // 检测app是否为客户端
            @JavascriptInterface
            public void checkIfEcanMO() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }

            // 获取蓝牙信息
            @JavascriptInterface
            public void getBlueInfo() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void CACheck(String specificInfo, String randomString) {
            }

            @JavascriptInterface
            public void openMiniProgram(String appId, String params, String userName, int type, String envVersion, boolean enableBackBtn) {
            }

            // Sends the whole mObj payload to the page through ecanCallBack on the main thread,
            // where evaluateJavascript must run.
            @JavascriptInterface
            public void getUserInfo() {
                getActivity().runOnUiThread(() -> {
                    String info = mObj.toString();
                    ecanCallBack(true, info);
                });
            }
        };

    }

    /**
     * Shows the camera, gallery or file dialog for a pending upload. Whichever option is chosen,
     * or a dismissal, is what eventually answers the stored callback.
     */
    private void openImageChooserActivity() {
        hasChoosed = false;
        // Each opening picks a new timestamped name, such as "rn<millis>.jpg" under
        // MobileOffice/Photos, so an earlier capture is never overwritten.
        photoPath = getActivity().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime() + ".jpg";

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        // A tap outside, Back or any other dismissal without a choice answers the pending callback
        // with null. The option handlers set hasChoosed before dismissing, so they skip this.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!hasChoosed) {
                    cancelFileChooser();
                }
            }
        });
        AlertDialog dialog = builder.create();

        // The layout's file row is hidden by default and made visible here, so all three options
        // show.
        LinearLayout contentLayout = view.findViewById(R.id.ll_dialog_asset_upload_type_file);
        contentLayout.setVisibility(View.VISIBLE);

        TextView tvOne = view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvTwo = view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        TextView tvThree = view.findViewById(R.id.tv_dialog_asset_upload_type_file);

        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // On Android 7 and later the camera gets a FileProvider content Uri with read
                // permission, because handing a file Uri to another app is rejected there. Older
                // versions use the file Uri directly.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                // The camera result comes back under 3000; with EXTRA_OUTPUT set, the returned
                // intent may be empty, which is why photoPath is rebuilt later.
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });
        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // The gallery allows several images, which come back in ClipData under request
                // code 3003.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });
        tvThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // Any file type can be picked; it shares request code 3003 with the gallery, so
                // onActivityResult handles both the same way.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    //自动检查设备号是否一致
    private void autoCheckDeviceId() {
        //机构号为22时不检查设备号
        if (!"22".equals(LoginMessage.getOrgNo())) {
            // Sends the login user id and the current device id to URI_CHECK_DEVICE_ID. Netroid
            // queues the request, and CheckDeviceIdResponseListener receives the answer later.
            Map<String, Object> map = new HashMap<>();
            map.put("userId", UserInfo.getUserId());
            map.put("deviceId", Util.getDeviceId(getActivity()));
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CHECK_DEVICE_ID, map, new CheckDeviceIdResponseListener()));
        }
    }

    /**
     * Handles only the success callback. On a failed request, or when "success" is false, nothing
     * is cached, so the next show or resume asks the server again.
     */
    private class CheckDeviceIdResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getBoolean("success")) {
                    LoginMessage.setSameDevice(response.getBoolean("data"));
                    AppPreference.putBoolean("app_same_device", LoginMessage.getSameDevice());
                    // The current id is cached next to the server's flag. When the flag is true,
                    // the quick check in init, onHiddenChanged and onResume passes without a
                    // request until the device id changes.
                    AppPreference.putString("app_device_id", Util.getDeviceId(getActivity()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the notifications of notifyTask whenever the workbench loses the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        notifyTask.clearNotify();
        setBadges();
    }

    /**
     * Repeats the device check on every resume and applies a pending cache-clear request from
     * LoginMessage.
     */
    @Override
    public void onResume() {
        super.onResume();
        logger.error("OfficeFragment：工作台页面初始化");
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        String appDeviceId = AppPreference.getString("app_device_id", "");
        if (!AppPreference.getBoolean("app_same_device", false) || StringUtils.isNull(appDeviceId) || !appDeviceId.equals(Util.getDeviceId(getActivity()))) {
            LoginMessage.setSameDevice(false);
            //自动检查登录设备号是否一致
            autoCheckDeviceId();
        } else {
            LoginMessage.setSameDevice(true);
        }

        // When the flag is set, the cache is cleared, the flag is reset so this runs only once,
        // and the page reloads so it is fetched again.
        if (!StringUtils.isNull(String.valueOf(LoginMessage.getIsClearH5Cache())) && LoginMessage.getIsClearH5Cache()) {
            mWebView.clearCache(true);
            LoginMessage.setIsClearH5Cache(false);
            mWebView.reload();
        }
    }

    /**
     * Branches in this order: scan for the page (0), chooser (1000), camera (3000 OK), gallery or
     * file (3003 OK), scan bar (7), repeat scan (666 OK). Anything else, including a cancelled
     * camera or picker, ends in cancelFileChooser so the page's upload is never left waiting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫码之后处理回调结果
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            // Request code 0 with the scanner's result code carries the text in the "result"
            // extra.
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            //调用H5方法
            returnScanResult(scanResult);
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Without a pending callback there is nothing to answer. Otherwise the multi-file
            // callback wins over the single one.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = null;
            if (data != null) {
                result = (resultCode != Activity.RESULT_OK) ? null : data.getData();
            }
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
        // 拍照时回调
        else if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK reaches this branch; a cancelled capture goes to the final else. The
            // legacy callback gets the file at photoPath, since the camera writes there.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
        // 选择图库或文件时回调
        else if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {
            // The legacy callback receives only the first Uri from getData, even when the gallery
            // allowed several.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                Uri result = data.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == RESULT_CODE_SCAN && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            // Scan bar result: only texts that contain the matched domain are handled. They first
            // pass a certificate check and then go to BJCASDK.qrDispose, whose reply is only
            // logged; errors from the check are shown as a toast.
            String scanResult = data.getStringExtra("result");
            if (scanResult.contains("51trust.com")) {
                com.sydanix.mobilehrp.util.Util.checkYWXCert(getActivity(), new DataCallback() {
                    @Override
                    public void onSuccess(String result) {
                        BJCASDK.getInstance().qrDispose(getActivity(), "YOUR_YWX_CLIENT_ID", scanResult, false, new YWXListener() {
                            @Override
                            public void callback(String result) {
                                logger.error("医网信扫码登录返回：" + result);
                            }
                        });
                    }

                    @Override
                    public void onError(String errMsg) {
                        ToastUtil.toast(getActivity(), errMsg);
                    }
                });
            }
        } else if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CaptureActivity.class);
            getActivity().startActivityForResult(intent, RESULT_CODE_SCAN);
        } else {
            // This also runs for scans, settings screens and cancelled pickers; cancelFileChooser
            // does nothing when no callback is pending.
            cancelFileChooser();
        }
    }

    /**
     * Builds the Uri array for onShowFileChooser. Any code other than 1000, 3000 or 3003, or a
     * missing callback, returns without answering.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003) || uploadMessageAboveL == null) {
            return;
        }
        // results stays null for any result other than OK, and a null array tells the WebView the
        // user picked nothing.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive in ClipData; for example three selected images give an
                // array of three Uris in their ClipData order.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                } else {
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (requestCode == 3000) {
                        results = new Uri[]{Uri.fromFile(new File(photoPath))};
                    } else {
                        // With neither ClipData nor a data string, the picker result is read as
                        // Matisse's selection list.
                        List<Uri> list = Matisse.obtainResult(intent);
                        results = new Uri[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            results[i] = list.get(i);
                        }
                    }
                }
            } else if (requestCode == 3000) {
                results = new Uri[]{Uri.fromFile(new File(photoPath))};
            }
        }
        // The callback is answered exactly once and then cleared, so the page can open the chooser
        // again.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Tears down the WebView, deletes the upload and cache folders, then stops location.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除webview
        if (null != mWebView) {
            // Clients are detached first, so no page or chooser callback reaches this fragment
            // during teardown; the blank load then replaces the current page.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.clearCache(false);
            mWebView.clearHistory();
            mWebView.clearFormData();
            ViewParent parent = mWebView.getParent();
            // The WebView is removed from its parent before destroy, because destroy must run on a
            // WebView that is no longer attached to the window.
            if (null != parent) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        //退出时删除上传未完成的图片、文件等文件夹
        FileUtil.clearFolderAndFile(new File(filesUri));
        //退出时，删除Cache内的文件
        FileUtil.clearFolderAndFile(new File(mUrl));

        // Stops the updates before onDestroy; locationClient is then nulled, which the listener
        // checks before writing.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * photoPath is saved because the camera activity may outlive a recreation of this fragment,
     * and the 3000 result needs the same file path.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("photoPath", photoPath);
        }
    }

    /**
     * The saved path is restored only when the field is empty, so a path set in this instance is
     * never replaced.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (TextUtils.isEmpty(photoPath) && savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    /**
     * Startup check for necessaryPermissions with request code 2, through the host activity. When
     * all are held it goes straight to the special settings permissions; any exception is ignored.
     */
    private void checkPermissions() {
        try {
            // Have permissions, do the thing!
            if (EasyPermissions.hasPermissions(getActivity(), necessaryPermissions)) {
                //获取修改系统设置+悬浮框权限
                requestWritePermission();
            } else {
                //提醒文字赋值
                String permissionString = "请注意，完整功能需要开启下列权限，若不开启，可能影响某些功能的使用";
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(getActivity(), permissionString, 2, necessaryPermissions);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Request code 0 opens the chooser at once when the permissions are held. Otherwise it asks
     * through this fragment, so the answer comes back through onRequestPermissionsResult here. An
     * exception shows a toast.
     */
    private void checkPermissions(int requestCode, String[] checkPermissions) {
        try {
            // Have permissions, do the thing!
            if (EasyPermissions.hasPermissions(getActivity(), checkPermissions)) {
                switch (requestCode) {
                    case 0:
                        // 权限成功之后的方法
                        openImageChooserActivity();
                        break;
                    default:
                        break;
                }
            } else {
                //提醒文字赋值
                String permissionString = "请注意，该功能需要开启下列权限";
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this, permissionString, requestCode, checkPermissions);
            }
        } catch (Exception e) {
            ToastUtil.toast(getActivity(), "权限获取失败，无法使用该功能，请检查相关权限是否开启");
        }
    }

    /**
     * Code 0 continues the upload with the choice dialog, and code 2 goes on to the write-settings
     * and overlay requests.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case 0:
                // 权限成功之后的方法
                openImageChooserActivity();
                break;
            case 2:
                //请求获取悬浮框和写的权限
                requestWritePermission();
                break;
            default:
                break;
        }
    }

    /**
     * Both codes show the same toast. Only code 0 has a pending upload, which is answered with
     * null so the page's chooser can open again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case 0:
            case 2:
                ToastUtil.toast(getActivity(), "未开启相关权限，无法使用该功能");
                break;
            default:
                break;
        }
        if (requestCode == 0) {
            cancelFileChooser();
        }
    }

    // 未选出文件：回传空值，网页的文件选择才能再次打开
    private void cancelFileChooser() {
        // Only one callback is answered per call; when both are set, the legacy one is handled and
        // the other stays pending.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    /**
     * The super call keeps the default handling, and EasyPermissions turns the raw arrays into the
     * granted and denied callbacks above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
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
     * Each special permission is requested at most once: the "1" marker is stored before the
     * system screen opens, so later calls skip it even if the user refused. Both screens can be
     * started one after the other.
     */
    private void requestWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //没有修改系统设置权限且未申请过时，申请
            if (!Settings.System.canWrite(getActivity()) && StringUtils.isNull(AppPreference.getString("sys_write_setting", ""))) {
                AppPreference.putString("sys_write_setting", "1");
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName())), REQUEST_CODE_WRITE_SETTINGS);
            }
            //再判断是否有悬浮框权限，没有，申请
            if (!Settings.canDrawOverlays(getActivity()) && StringUtils.isNull(AppPreference.getString("sys_alert_window", ""))) {
                AppPreference.putString("sys_alert_window", "1");
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())), REQUEST_CODE_OVERLAY);
            }
        }
    }

    /**
     * 调用H5前端扫码结果函数
     *
     * @param scanResult
     */
    private void returnScanResult(String scanResult) {
        // Sends the scan to the page in two ways: backtoresult with
        // {"type":"result","result":<text>}, and then ecanCallBack with the raw text.
        logger.error("二维码结果：" + scanResult);
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("type", "result");
            dataJson.put("result", scanResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //调用H5方法
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat a javascript: URL is the only way to call page code. The JSONObject
            // text is used directly as an object literal in the call.
            mWebView.loadUrl("javascript:backtoresult(" + dataJson + ")");
        } else {
            // The page's return value is ignored.
            mWebView.evaluateJavascript("backtoresult(" + dataJson + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }

        //调用H5方法
        ecanCallBack(true, scanResult);
    }

    private void setBadges() {
    }

    /**
     * 调用H5前端ECAN方法
     *
     * @param isSuccess
     * @param info
     */
    private void ecanCallBack(Boolean isSuccess, String info) {
        //info 作为JS字符串字面量传入，避免内容中的引号破坏脚本
        String quotedInfo = JSONObject.quote(info);
        //调用H5方法
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // isSuccess is wrapped in single quotes, so the page receives the string 'true' or
            // 'false'. quotedInfo is already a JSON string literal; for example a"b becomes
            // "a\"b".
            mWebView.loadUrl("javascript:ecan.appMethodResult('" + isSuccess + "'," + quotedInfo + ")");
        } else {
            // KitKat and newer run the same call through evaluateJavascript, which has to be
            // called on the main thread, and the returned value is not used.
            mWebView.evaluateJavascript("ecan.appMethodResult('" + isSuccess + "'," + quotedInfo + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }
}
