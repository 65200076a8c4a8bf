/*
 * Embeds a web page in a fragment and connects it to native features: building the view creates
 * the WebView, starts location updates, builds a JSON of login and profile data in mObj, registers
 * a JavaScript bridge and posts a login request. The login reply decides which URL is loaded, with
 * a token when the reply succeeds and the bare webUrl otherwise. Web file inputs go through a
 * storage dialog, a permission check and a chooser dialog (camera, image picker, file manager);
 * the pending ValueCallback in uploadMessage or uploadMessageAboveL is answered from
 * onActivityResult, the permission-denied path or cancelFileChooser. Location fixes fill
 * placeObject, which the page reads through the bridge, while scan results and user info are
 * pushed back to the page by evaluating script. onDestroy tears down the WebView, clears two photo
 * folders and stops location.
 */
package com.sydanix.mobileoffice.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.myInterface.DataCallback;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.util.Util;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The EasyPermissions callbacks are keyed by request code: 0 is the image-chooser set, which opens
 * the chooser when granted and cancels the pending web callback when denied, and 2 is the broader
 * set requested by the no-argument checkPermissions, which leads on to requestWritePermission.
 */
public class AiAgentFragment extends Fragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    public Log logger = LogFactory.getLog(getClass());

    private View aiAgentView;
    private BridgeWebView mWebView;
    /**
     * Single-Uri upload callback stored by the three openFileChooser overloads; it stays set until
     * onActivityResult or cancelFileChooser passes it a value, after which it is set back to null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Array upload callback stored by onShowFileChooser; onActivityResult prefers it over
     * uploadMessage, and onActivityResultAboveL passes it a value and clears it.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Set to false each time the chooser dialog opens and to true by any of its three buttons, so
     * the dismiss listener can tell a choice apart from a plain dismissal.
     */
    private Boolean hasChoosed;
    /**
     * Output file for the camera capture; it is saved in onSaveInstanceState so the camera result
     * can still locate the photo if the fragment is recreated while the camera is in front.
     */
    private String photoPath;

    /**
     * Requested with code 2 by the no-argument checkPermissions; when every entry is already held,
     * that method goes straight on to requestWritePermission.
     */
    private String[] necessaryPermissions = {Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * REQUEST_CODE_WRITE_SETTINGS and REQUEST_CODE_OVERLAY are used only as request codes in
     * requestWritePermission; onActivityResult has no branch for 11 or 12, so those results reach
     * its last else, which acts only when an upload callback is pending.
     */
    private int REQUEST_CODE_WRITE_SETTINGS = 11;
    private int REQUEST_CODE_OVERLAY = 12;
    /**
     * Used as the request code for the scanner launched after result 666, and compared against the
     * result code CaptureActivity.RESULT_CODE_SCAN in onActivityResult.
     */
    private int RESULT_CODE_SCAN = 7;

    /**
     * Built once in initData with a loadInfo and a baseInfo section; it reaches the page only
     * through getUserInfo.
     */
    private JSONObject mObj;

    /**
     * filesUri and mUrl are set in init to folders under the app's external files directory, and
     * onDestroy clears both folders.
     */
    private String filesUri;
    private String mUrl; // 选择上传图片的本地路径
    /**
     * Created and started in init and set to null in onDestroy; MyLocationListener checks for null
     * so that a fix delivered after teardown is ignored.
     */
    private AMapLocationClient locationClient = null;

    /**
     * Shared between the location listener, which overwrites its keys on each good fix, and
     * receiveAppLocation, which serialises it; until the first fix it serialises as an empty
     * object.
     */
    private JSONObject placeObject = new JSONObject();

    /**
     * Accepted by onActivityResult and by onActivityResultAboveL together with the camera code
     * 3000 and the picker code 3003.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 1000;

    /* 登陆加载H5接口地址 */
    private String webUrl = com.sydanix.mobileoffice.AppConfig.server("https://ai.office.example/MOPW/html/app/aiAuth.html");
    /**
     * Returned unchanged by the bridge method getRecordFile, so the page receives an empty string
     * until something assigns a value.
     */
    private String recordFile64 = "";

    /**
     * Requested with code 0 before the chooser dialog is shown, because that dialog offers the
     * camera and reads and writes photo files.
     */
    private String[] IMAGE_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * init must run before initData: init assigns mWebView, and initData registers the bridge on
     * it and sends the login request whose listener calls loadUrl on it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        aiAgentView = inflater.inflate(R.layout.frag_main_ai_agent, container, false);

        init();
        initData();

        return aiAgentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs each time a show/hide transaction makes this fragment visible again, so the
        // permission prompts and the token refresh repeat on every return to this tab.
        super.onHiddenChanged(hidden);
        if(!hidden){
            logger.error("AiAgentFragment：触发页面显示");
            // The storage and runtime permission prompts run only when the authorized flag is
            // exactly "1"; the token refresh below runs whatever the flag holds.
            if("1".equals(LoginMessage.getIsHrpAuthorized())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // On API 30 and later all-files access is a separate setting that cannot be
                    // granted by a runtime request, so the dialog sends the user to the system
                    // settings screen; no result is awaited, and the check repeats the next time
                    // the fragment is shown.
                    if(!Environment.isExternalStorageManager()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // Not cancelable, so the dialog closes only through one of its two
                        // buttons.
                        builder.setCancelable(false);
                        builder.setTitle("提示");
                        builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The dialog above does not block, so the runtime permission check runs
                    // straight away, whatever the user later picks in the dialog.
                    checkPermissions();
                }
            }
            // Sends the login request again; its reply reloads the page with a fresh token unless
            // the current URL contains the chat-window path.
            getHrpUserToken();
        }
    }

    private void init(){
        // Both paths are built from getExternalFilesDir(null), so they sit inside the app's own
        // external storage area; for example, if that directory is /x, filesUri becomes
        // /x/MobileOffice/ReimburseUploadedPhotos.
        filesUri = getActivity().getExternalFilesDir(null).getPath() + "/MobileOffice/ReimburseUploadedPhotos";// 上传图片的本地路径
        mUrl = getActivity().getExternalFilesDir(null).getPath() + "/MobileOffice/ReimburseApprovePhotosCache";// 上传图片的本地路径
        mWebView = (BridgeWebView) aiAgentView.findViewById(R.id.wv_ai_agent);
        mWebView.setWebViewClient(new WebViewClient() {
            //加载开始
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            //加载结束
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once during a load, so the log line is written
                // only when the WebView reports a progress of 100.
                if (mWebView.getProgress() == 100) {
                    logger.error("加载完成H5----------------");

                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// 证书校验失败时不继续加载
            }

            // 主要是拦截 tel 相关的 url
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("tel:")) {// 判断跳转的链接 是否含有 tel
                    String tel_num = url.substring(url.lastIndexOf(":") + 1);// 获取 对方电话号码
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel_num));  // 跳转到拨号
                    // NEW_TASK lets the dial intent start as a task of its own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    view.loadUrl(url); // 其余链接由 webView 加载
                }
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")){
                    String newUrl = url.replace("http://androidimg","");
                    InputStream is = null;
                    // A file is served only if it decodes as an image with positive dimensions and
                    // FileUtil.isInFolder places it inside the external files directory; with no
                    // Context the folder argument is null. Any other path goes to the default
                    // handling.
                    if (!isImageFile(new File(newUrl.trim())) || !FileUtil.isInFolder(new File(newUrl.trim()), getContext() == null ? null : getContext().getExternalFilesDir(null))) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    try {
                        is = new FileInputStream(new File(newUrl.trim()));
                        // The MIME type is fixed at image/jpg whatever the file's real format; the
                        // open stream is passed to WebView, which reads from it.
                        return new WebResourceResponse("image/jpg","UTF-8",is);
                    } catch (FileNotFoundException e) {
                        // A file that disappears between the check and the open falls through to
                        // the default handling below.
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            // The three openFileChooser overloads carry no @Override; each stores its callback in
            // uploadMessage and runs the same flow as onShowFileChooser: an all-files-access
            // prompt on API 30 and later, then a permission check or the chooser directly.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {

                uploadMessage = valueCallback;

                //获取访问存储权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if(!Environment.isExternalStorageManager()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle("提示");
                        builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
                // On API 23 and later, checkPermissions(0, ...) either opens the chooser at once
                // or requests the permissions, and the chooser is then opened from
                // onPermissionsGranted; below API 23 permissions are granted at install time, so
                // the chooser opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    checkPermissions(0, IMAGE_PERMISSIONS);
                }else {
                    openImageChooserActivity();
                }
            }

            // Same flow as the one-argument overload; acceptType is not consulted.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;

                //获取访问存储权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if(!Environment.isExternalStorageManager()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle("提示");
                        builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    checkPermissions(0, IMAGE_PERMISSIONS);
                }else {
                    openImageChooserActivity();
                }
            }

            // Same flow again; neither acceptType nor capture changes which chooser options are
            // offered.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                //获取访问存储权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if(!Environment.isExternalStorageManager()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle("提示");
                        builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    checkPermissions(0, IMAGE_PERMISSIONS);
                }else {
                    openImageChooserActivity();
                }
            }

            // Returning true tells WebView that the callback will be answered later. Each path
            // must give filePathCallback a value, either a result array or null, for the page's
            // file input to work again; fileChooserParams are not consulted, so the same three-way
            // dialog is offered for every input.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                //获取访问存储权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if(!Environment.isExternalStorageManager()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle("提示");
                        builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    checkPermissions(0, IMAGE_PERMISSIONS);
                }else {
                    openImageChooserActivity();
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
            }


        });

        //初始化定位

        locationClient = new AMapLocationClient(getContext());

        //设置定位回调监听
        locationClient.setLocationListener(new MyLocationListener());

        // High-accuracy mode with a 1000 ms interval gives continuous updates. Addresses are
        // requested so the listener can build a readable place name, and cached and mock locations
        // are turned off so each reported fix is a fresh one.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(1000);
        option.setNeedAddress(true);
        option.setLocationCacheEnable(false);
        option.setMockEnable(false);
        option.setOnceLocationLatest(false);
        locationClient.setLocationOption(option);
        // Updates start as soon as the view is built and continue until onDestroy; hiding the
        // fragment does not pause them.
        locationClient.startLocation();

        WebSettings settings = mWebView.getSettings();
        // Asks for focus on touch so that text fields in the page can receive keyboard input.
        mWebView.requestFocusFromTouch();

        mWebView.setHorizontalFadingEdgeEnabled(true);//设置水平衰减遮罩
        mWebView.setVerticalFadingEdgeEnabled(false);// 取消竖直方向上的渐变效果
        mWebView.setVerticalScrollBarEnabled(false);// 取消scroll bar

        // Debugging is switched off first and switched on again only when the app is built as
        // debuggable, so a release build never leaves remote inspection on.
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 可调试包才开启 WebView 调试
            if (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }

        settings.setJavaScriptEnabled(true);//支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        settings.setBuiltInZoomControls(true);//显示放大缩小及支持手动缩放
        settings.setPluginState(WebSettings.PluginState.ON);//启用插件支持
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setSupportZoom(true); // 设置支持缩放
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.supportMultipleWindows(); // 设置支持多窗口
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());// 设置应用缓存目录,路径
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//使用默认的缓存策略，缓存可用时使用缓存数据。
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setNeedInitialFocus(true);// 当WebView调用requestFocus时为webview设置节点

        // Images load automatically only on KitKat and later; on older versions automatic image
        // loading is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images,
            // instead of blocking all mixed content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // The two tokens are appended with no separator before the first one; if the default agent
        // ends in "X", the result ends in "Xmobile-office uuoffice". The page sees this string in
        // its User-Agent header and in navigator.userAgent.
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent.concat("mobile-office").concat(" uuoffice"));
    }

    /**
     * 初始化ecan数据及js接口
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        mObj = new JSONObject();
        try {
            //登录信息
            JSONObject mLoadInfoObj = new JSONObject();
            mLoadInfoObj.put("hrpId", LoginMessage.getUserId());
            mLoadInfoObj.put("hrpPwd", LoginMessage.getUserPwd());
            mLoadInfoObj.put("hrpUnitId", LoginMessage.getUserUnitId());
            mLoadInfoObj.put("orgNo", LoginMessage.getOrgNo());
            mLoadInfoObj.put("authDate", DateUtil.getCurrDate());
            // loadInfo.context is "ygt" only when the organisation interface type equals 3 and is
            // an empty string otherwise, whereas getHrpUserToken always sends "ygt".
            if(LoginMessage.getOrgInterfaceType() == 3){
                mLoadInfoObj.put("context", "ygt");
            }else {
                mLoadInfoObj.put("context", "");
            }
            mObj.put("loadInfo", mLoadInfoObj);

            //基本信息
            JSONObject mBaseObj = new JSONObject();
            mBaseObj.put("userPhone", LoginMessage.getUserPhone());
            mBaseObj.put("userGuid", LoginMessage.getUserGuid());
            mBaseObj.put("deptId", LoginMessage.getDeptId());
            mBaseObj.put("departmentID", LoginMessage.getDeptGuid());
            mBaseObj.put("departmentName", LoginMessage.getDeptName());
            mBaseObj.put("hrpName", LoginMessage.getUserName());
            mBaseObj.put("userId", LoginMessage.getId());
            mBaseObj.put("dwbh", LoginMessage.getDwbh());
            mBaseObj.put("dwbhName", LoginMessage.getDwbhName());
            mBaseObj.put("employeeName", LoginMessage.getName());
            mBaseObj.put("dwbhList", LoginMessage.getDwbhList());
            mBaseObj.put("isAdminSwitch", LoginMessage.getIsAdminSwitch());
            // An empty stored string is sent as "" rather than as an object; a non-empty string is
            // parsed, and parsing fails if the stored text is not valid JSON.
            mBaseObj.put("hospitalInfo", StringUtils.isNull(LoginMessage.getMyHospitalJsonStr()) ? "" : new JSONObject(LoginMessage.getMyHospitalJsonStr()));
            mBaseObj.put("providerInfo", StringUtils.isNull(LoginMessage.getMyProviderJsonStr()) ? "" : new JSONObject(LoginMessage.getMyProviderJsonStr()));
            mObj.put("baseInfo", mBaseObj);

            logger.error("开始加载H5----------------");
            // The request is asynchronous and the page is first loaded only from its reply, so the
            // bridge registered on the next line is in place for that first load.
            getHrpUserToken();

            // The page reaches the bridge as the global object appMethod, for example through
            // appMethod.getUserInfo().
            mWebView.addJavascriptInterface(appMethod(), "appMethod");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新获取3.0token和登录H5页面
     */
    private void getHrpUserToken(){
        //统一认证登陆、
        Map<String, Object> params = new HashMap<>();
        params.put("hbdwbh", LoginMessage.getUserUnitId());
        params.put("userid", LoginMessage.getUserId());
        params.put("password", LoginMessage.getUserPwd());
        params.put("operatorTime", DateUtil.getCurrDate());
        params.put("context", "ygt");
        params.put("orgNo", LoginMessage.getOrgNo());
        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_LOGIN_3, params, new login3ResponseListener());
        // 添加到请求队列
        Netroid.addRequest(request);
    }

    public Object appMethod() {
        return new Object() {

            @JavascriptInterface
            public void close() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void closePage() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void closeApp() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void toast(final String data) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // 弹Toast消息
                        ToastUtil.toast(getActivity(), data);
                    }
                });
            }

            @JavascriptInterface
            public void startLoading() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void stopLoading() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void scan() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // 扫描二维码
                        Intent openCameraIntent = new Intent();
                        openCameraIntent.setClass(getActivity(), CaptureActivity.class);
                        startActivityForResult(openCameraIntent, 0);

                    }
                });
            }

            @JavascriptInterface
            public void scanForPhoto(final String data) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // 扫描二维码读取图片
                        Intent openCameraIntent = new Intent();
                        openCameraIntent.setClass(getActivity(), CaptureActivity.class);
                        openCameraIntent.putExtra("showPhoto", data);
                        startActivityForResult(openCameraIntent, 0);
                    }
                });
            }

            @JavascriptInterface
            public void changeTitle(String data) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void showMenu() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void closeMenu() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void saveDeptInfo(String data) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void hideHeader() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }

                });
            }

            @JavascriptInterface
            public void share(String data) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void startRecord() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void stopRecord() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void playRecord() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void stopPlayRecord() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void startFacing() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void stopFacing() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }


            @JavascriptInterface
            public void CACheck(String data, String mode) {

            }

            @JavascriptInterface
            public void getIpInfo() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void reimbursePrint(String baseinfo, String detailinfo) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            // 下载文件
            @JavascriptInterface
            public void downloadFile(final String url, final String name) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            // 下载图片
            @JavascriptInterface
            public void downloadPhotos(final String urlarr) {

            }

            @JavascriptInterface
            public String getIpAddress() {
                return "";
            }

            @JavascriptInterface
            public String getWifiInfo() {
                return "";
            }

            // RFID蓝牙连接
            @JavascriptInterface
            public void rfidConnect(final String bro, final int factoryID, final int rfidID) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            // RFID蓝牙断开
            @JavascriptInterface
            public void rfidDisconnect() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            // 获取RFID盘查功率、标签、ECC校验、PDC颜色、温度值
            @JavascriptInterface
            public String rfidGetInventoryPatameter() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });

                return null;
            }

            // 设置RFID盘查功率、标签、ECC校验、PDC颜色、温度值
            @JavascriptInterface
            public void rfidSetInventoryPatameter(String rfid) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            // RFID扫码
            @JavascriptInterface
            public void rfidScanRfid() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            // RFID开始读取标签
            @JavascriptInterface
            public void rfidStartRead() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            // RFID结束读取标签
            @JavascriptInterface
            public void rfidStopRead() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }



            // 传位置信息给web
            @JavascriptInterface
            public String receiveAppLocation() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
                return placeObject.toString();
            }

            // 传递录音录像媒体文件路径集合
            @JavascriptInterface
            public String getRecordFile() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
                return recordFile64;
            }

            @JavascriptInterface
            public void checkIfEcanMO() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void getBlueInfo() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            @JavascriptInterface
            public void openNewPage(String url) {
                final String data = url;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // 打开新页面
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), GeneralWithTitleWebActivity.class);
                        intent.putExtra("webUrl", data);
                        startActivity(intent);
                    }
                });
            }

            @JavascriptInterface
            public void getUserInfo() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // 回传用户信息
                        Uri page = Uri.parse(String.valueOf(mWebView.getUrl()));
                        Uri trusted = Uri.parse(webUrl);
                        if (!TextUtils.equals(trusted.getScheme(), page.getScheme()) || !TextUtils.equals(trusted.getHost(), page.getHost())) {
                            return;
                        }
                        String userInfo = mObj.toString();
                        ecanCallBack(true, userInfo);
                    }
                });
            }

            @JavascriptInterface
            public void takePhoto(String url) {

            }

            @JavascriptInterface
            public void uploadPhotos(String fileArr, String url) {

            }

            @JavascriptInterface
            public void openMiniProgram(String appId, String userName, String path, int type, String data, boolean trial){

            }
        };
    }

    /**
     * 定位监听
     */
    private class MyLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if(null != location){
                if(location.getErrorCode() == 0){//可在其中解析amapLocation获取相应内容。

                    // Guards against a fix delivered after onDestroy has already set the client to
                    // null.
                    if(locationClient == null){
                        return;
                    }

                    // The address joins the non-empty parts from province down to POI name with no
                    // separators; for example, province "P" and city "C" with all other parts
                    // empty gives "PC". If every part is empty, the fixed placeholder text below
                    // is used.
                    String addr =
                            (TextUtils.isEmpty(location.getProvince()) ? "" : location.getProvince())
                                    + (TextUtils.isEmpty(location.getCity()) ? "" : location.getCity())
                                    + (TextUtils.isEmpty(location.getDistrict()) ? "" : location.getDistrict())
                                    + (TextUtils.isEmpty(location.getStreet()) ? "" : location.getStreet())
                                    + (TextUtils.isEmpty(location.getStreetNum()) ? "" : location.getStreetNum())
                                    + (TextUtils.isEmpty(location.getAoiName()) ? "" : location.getAoiName())
                                    + (TextUtils.isEmpty(location.getPoiName()) ? "" : location.getPoiName());
                    if (TextUtils.isEmpty(addr)) {
                        addr = "未知";
                    }

                    float rotate = location.getBearing();

                    logger.debug(addr);
                    LatLng lngLat = new LatLng(location.getLatitude(), location.getLongitude());
                    // The four keys are overwritten one by one on the shared object, and a reader
                    // on another thread can see a mix of the old and new fix.
                    try {
                        placeObject.put("latitude", lngLat.latitude);
                        placeObject.put("longitude", lngLat.longitude);
                        placeObject.put("address", addr);
                        placeObject.put("rotate", rotate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    //定位失败
                    logger.debug("location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
                }
            }
        }
    }

    /**
     * Prepares a new camera target, MobileOffice/Photos/rn<current millis>.jpg under the external
     * files directory, and shows a three-option dialog. The dialog is cancelable, so a back press
     * or an outside tap dismisses it without any button being used; hasChoosed is still false
     * then, so the pending web callback is answered with null.
     */
    private void openImageChooserActivity() {
        hasChoosed = false;
        photoPath = getActivity().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime() + ".jpg";

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!hasChoosed) {
                    cancelFileChooser();
                }
            }
        });

        AlertDialog dialog = builder.create();

        LinearLayout ll_file = view.findViewById(R.id.ll_dialog_asset_upload_type_file);
        ll_file.setVisibility(View.VISIBLE);

        // The view held in tv_cancel has the capture id and starts the camera; the one held in
        // tv_sure has the album id and opens the image picker.
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        TextView tv_file = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_file);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasChoosed is set before dismiss so that the dismiss listener, which runs when
                // dismiss is called, does not cancel the callback that the activity result will
                // fill.
                hasChoosed = true;
                //方式一：拍照
                Intent takePhotoIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(getActivity(), "com.sydanix.mobileoffice" + ".fileProvider", new File(photoPath));
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    Uri uri = Uri.fromFile(new File(photoPath));
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                // The camera writes to EXTRA_OUTPUT, so the result may carry no data, and both
                // result paths fall back to photoPath for request 3000.
                startActivityForResult(takePhotoIntent, 3000);
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;

                //方式二：打开系统图片选择器，调用 Intent.ACTION_OPEN_DOCUMENT 来触发选择器，可以设置多选
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                i.setType("image/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, 3003);
                dialog.dismiss();
            }

        });

        tv_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // Uses the same request code 3003 as the image picker, so a file from the file
                // manager goes through the same result branch.
                Intent selectFileIntent = new Intent(Intent.ACTION_GET_CONTENT);//调用系统文件管理器
                selectFileIntent.setType("*/*"); //设置文件类型
                selectFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(selectFileIntent, 3003); //回调上传文件的请求码 3003
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 自动检测是否在同一台设备上
     */
    private void autoCheckDeviceId(){
        if(!"22".equals(LoginMessage.getOrgNo())){
            Map<String, Object> mParams = new HashMap<>();
            mParams.put("userId", UserInfo.getUserId());
            mParams.put("deviceId", Util.getDeviceId(getActivity()));

            JsonObjectPostRequest mRequest = new JsonObjectPostRequest(com.sydanix.mobileoffice.AppConfig.NetWork.URI_CHECK_DEVICE_ID, mParams, new CheckDeviceIdResponseListener());
            // 添加到请求队列
            Netroid.addRequest(mRequest);
        }
    }

    /**
     * 检测deviceId
     */
    private class CheckDeviceIdResponseListener extends BasicResponseListener<JSONObject>{
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Only a reply with success true updates the flag and the preferences; success
                // false leaves both unchanged, and a missing key throws a JSONException, which is
                // caught here.
                if (response.getBoolean("success")) {//成功，否则解析失败
                    LoginMessage.setSameDevice(response.getBoolean("data"));//保存设备一致标记

                    // The "same device" flag and the current device id are stored together, so the
                    // flag saved in the preferences refers to the device id saved next to it.
                    AppPreference.putBoolean("app_same_device", LoginMessage.getSameDevice());
                    //保存最后一次登陆的deviceId号
                    AppPreference.putString("app_device_id", Util.getDeviceId(getActivity()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.error("AiAgentFragment：工作台页面初始化");
        if(!StringUtils.isNull(String.valueOf(LoginMessage.getIsClearH5Cache()))){
            // When the flag is set, the WebView cache is cleared, including files on disk, and the
            // flag is reset before the reload, so the clearing happens once per request.
            if(LoginMessage.getIsClearH5Cache()){
                mWebView.clearCache(true);
                LoginMessage.setIsClearH5Cache(false);
                mWebView.reload();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN){//扫码
            // A result code equal to CaptureActivity.RESULT_CODE_SCAN is treated as always
            // carrying an intent with a "result" string.
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            returnScanResult(result);
        }else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no callback pending there is nothing to answer, so the result is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            // A null intent or any result other than RESULT_OK gives null, which still answers the
            // single-Uri callback so the page's input works again.
            Uri result = data == null || resultCode != getActivity().RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

        } else if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            // The array callback takes priority; onActivityResultAboveL falls back to photoPath
            // when the camera returns no data.
            if (null != uploadMessageAboveL) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                Uri uri = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {
            if (null != uploadMessageAboveL) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                // With RESULT_OK the picker is expected to return an intent carrying one data URI;
                // for a multiple selection on this older path, only getData is read.
                Uri uri = data.getData();
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else if(requestCode == RESULT_CODE_SCAN && resultCode == CaptureActivity.RESULT_CODE_SCAN){
            String scanResult = data.getStringExtra("result");
            // Only scan results containing the domain checked here are acted on: the certificate
            // check runs first, and on success the scanned text is passed to the SDK's qrDispose,
            // whose reply is only logged. Other results under this code are ignored.
            if(scanResult.contains("51trust.com")){
                com.sydanix.mobilehrp.util.Util.checkYWXCert(getActivity(), new DataCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        BJCASDK.getInstance().qrDispose(getActivity(), "YOUR_BJCA_CLIENT_ID", scanResult, false, new YWXListener() {
                            @Override
                            public void callback(String resp) {
                                logger.error("医网信扫码登录返回：" + resp);
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.toast(getActivity(), msg);
                    }
                });

            }
        }else if(requestCode == 666 && resultCode == Activity.RESULT_OK){
            // Unlike scan(), this starts the scanner through the host activity, so the result is
            // delivered to the activity's onActivityResult; the request-code-7 branch above runs
            // only if that result is forwarded here.
            Intent openCameraIntent = new Intent();
            openCameraIntent.setClass(getActivity(), CaptureActivity.class);
            getActivity().startActivityForResult(openCameraIntent, RESULT_CODE_SCAN);
        } else {
            cancelFileChooser();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003) || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                // The single data URI is read first but used only when there is no ClipData,
                // because a multiple selection puts every chosen item in ClipData.
                String dataString = intent.getDataString();

                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // One entry per ClipData item, so choosing three images gives an array of
                    // three URIs.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                } else if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                } else {
                    // The last fallback asks the image-selection library to read its list of
                    // selected URIs from the intent extras.
                    List<Uri> mSelected = Matisse.obtainResult(intent);
                    results = new Uri[mSelected.size()];
                    for (int i = 0; i < mSelected.size(); i++) {
                        Uri item = mSelected.get(i);
                        results[i] = item;
                    }
                }
            } else {
                // When the camera returns no intent at all, its photo is still recovered from
                // photoPath; for the picker codes, results stays null.
                if (requestCode == 3000) {
                    File imgFile = new File(photoPath);
                    results = new Uri[]{Uri.fromFile(imgFile)};
                }
            }
        }
        // The callback receives a value on every path that gets this far, null included, which the
        // page's file input needs before it can be used again.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //清空    webview
        if (mWebView != null) {
            // The clients are detached first so that teardown calls do not reach this fragment. A
            // blank page is loaded, and the view is removed from its parent before destroy,
            // because WebView must be out of the view hierarchy when it is destroyed.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
            // Setting the field to null makes a login reply that arrives later return early in
            // login3ResponseListener.
            mWebView = null;
        }

        // Both folders are cleared through FileUtil.clearFolderAndFile, which is given the paths
        // that init built.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
        if (null != locationClient) {//定位销毁
            // Updates are stopped before the client is destroyed, and the field is then set to
            // null so that a late fix is ignored.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Only photoPath is saved, as a camera result after the fragment is recreated needs it
            // to find the captured file.
            outState.putString("photoPath", photoPath);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The saved path is restored only when the current field is empty, so a path set by this
        // instance takes precedence over the one in the bundle.
        if (TextUtils.isEmpty(photoPath) && savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    private void checkPermissions(){
        try{
            // If every permission is already held, it goes on to the write-settings and overlay
            // screens. Otherwise it requests them with code 2 through the host activity, so the
            // result goes to the activity's onRequestPermissionsResult; any exception is silently
            // discarded.
            if(EasyPermissions.hasPermissions(getActivity(), necessaryPermissions)){
                requestWritePermission();
            }else{
                EasyPermissions.requestPermissions(getActivity(), "请注意，完整功能需要开启下列权限，若不开启，可能影响某些功能的使用", 2, necessaryPermissions);
            }
        }catch (Exception e){

        }
    }

    private void checkPermissions(int code, String[] permissions){
        try{
            // If all permissions are held, code 0 opens the chooser immediately. Otherwise they
            // are requested through this fragment, so the answer comes back through
            // onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied with the
            // same code.
            if(EasyPermissions.hasPermissions(getActivity(), permissions)){
                switch (code) {
                    case 0:
                        openImageChooserActivity();
                        break;
                }
            }else{
                EasyPermissions.requestPermissions(this, "请注意，该功能需要开启下列权限", code, permissions);
            }
        }catch (Exception e){
            // An exception here shows a toast but does not answer the pending upload callback.
            ToastUtil.toast(getActivity(), "权限获取失败，无法使用该功能，请检查相关权限是否开启");
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // EasyPermissions calls this with the granted subset, so it can run even when some
        // permissions in the same request were refused.
        switch (requestCode) {
            case 0:
                openImageChooserActivity();
                break;
            case 2:
                requestWritePermission();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Codes 0 and 2 show the same toast, but only code 0 also answers the pending web callback
        // with null, so the page's file input can be used again.
        switch (requestCode) {
            case 0:
            case 2:
                ToastUtil.toast(getActivity(), "未开启相关权限，无法使用该功能");
                break;
        }
        if (requestCode == 0) {
            cancelFileChooser();
        }
    }

    // 未选出文件：回传空值，网页的文件选择才能再次打开
    private void cancelFileChooser() {
        // Answers at most one callback per call, checking uploadMessage before
        // uploadMessageAboveL; with neither pending, it does nothing.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 分发权限申请的结果
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Each settings screen is opened at most once per preference store: the marker "1" is saved
     * before launching, so later calls skip the screen whether or not the user granted the
     * permission. If both permissions are missing, both screens are launched one after the other.
     */
    private void requestWritePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getActivity())) {//验证是否已经有了修改的权限
                if(StringUtils.isNull(AppPreference.getString("sys_write_setting", ""))){
                    AppPreference.putString("sys_write_setting", "1");
                    Intent intent1 = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));  //注意这里是有个package的 不然就是全部app都弄
                    startActivityForResult(intent1, REQUEST_CODE_WRITE_SETTINGS);  //这个方法跳转到修改系统设置的页面，用户手动给该app添加权限
                }
            }

            if (!Settings.canDrawOverlays(getActivity())) {//验证悬浮窗权限
                if(StringUtils.isNull(AppPreference.getString("sys_alert_window", ""))){
                    AppPreference.putString("sys_alert_window", "1");
                    Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));  //注意这里是有个package的 不然就是全部app都弄
                    startActivityForResult(intent2, REQUEST_CODE_OVERLAY);  //这个方法跳转到悬浮窗权限设置页面，用户手动给该app添加权限
                }
            }
        }
    }

    /**
     * Loads the page from the login reply. The top-level "success" and data's "success" must both
     * be true; then, unless the current URL contains "embedjs/chatwindow" (the page is then left
     * as it is), webUrl is loaded with the organisation number and token, so org "A1" and token
     * "t" give webUrl?orgNo=A1&token=t. Every failure path falls back to loading the bare webUrl.
     */
    private class login3ResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onSuccess(JSONObject response) {
            if (mWebView == null) {
                return;
            }
            try {
                // getBoolean and getString throw when a key is missing, which also leads to the
                // fallback load in the catch block.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");

                if (!success) {    // 操作失败
                    throw new Exception(msg);    // 跳转异常处理
                } else {
                    JSONObject data = response.getJSONObject("data");
                    Boolean result = data.getBoolean("success");

                    if(!result){
                        throw new Exception(data.optString("message"));
                    } else {

                        String url;
                        if(mWebView.getUrl() != null && mWebView.getUrl().contains("embedjs/chatwindow")){

                        } else {
                            // optJSONObject returns null when "data" has no object, and the
                            // resulting NullPointerException is caught below, where the bare
                            // webUrl is loaded.
                            String token = data.optJSONObject("data").optString("token");
                            url = webUrl + "?orgNo="+UserInfo.getUserInfo().getEmployee().getOrgNum()+"&token=" + token;
                            mWebView.loadUrl(url);
                        }
                    }

                }
            } catch (Exception e) {    // JSON解析异常及其他异常
                logger.error("-----------------登录失败："+e+"-----------------");
                mWebView.loadUrl(webUrl);
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            logger.error("-----------------登录失败："+error+"-----------------");
            if (mWebView == null) {
                return;
            }
            mWebView.loadUrl(webUrl);
        }
    }

    /**
     * Sends a scan result to the page twice: as an object to backtoresult and as raw text to
     * ecanCallBack. JSONObject.toString escapes the text, so scanning abc runs
     * backtoresult({"type":"result","result":"abc"}).
     */
    private void returnScanResult(final String result){
        logger.error("二维码结果：" + result);
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "result");
            obj.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // evaluateJavascript requires API 19 (KitKat); older versions run the script through a
        // javascript: URL instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            mWebView.loadUrl("javascript:backtoresult("+obj+")");
        }else{
            mWebView.evaluateJavascript("backtoresult("+obj+")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
        ecanCallBack(true, result);
    }

    /**
     * Calls ecan.appMethodResult with both values inside single-quoted script strings. Backslashes
     * are escaped first so that the escapes added afterwards are not doubled: it's becomes it\'s
     * and a\b becomes a\\b. A null data value becomes the text "null".
     */
    private void ecanCallBack(Boolean success, String data){
        // 转义后再放入 JS 单引号字符串，避免数据内容被当作脚本执行
        String escaped = String.valueOf(data).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            mWebView.loadUrl("javascript:ecan.appMethodResult('"+success+"','"+escaped+"')");
        }else{
            mWebView.evaluateJavascript("ecan.appMethodResult('"+success+"','"+escaped+"')",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
        }
    }

    /**
     * inJustDecodeBounds reads only the header dimensions, without allocating pixels; a missing or
     * undecodable file leaves the width and height non-positive, so the method returns false.
     */
    private static boolean isImageFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
