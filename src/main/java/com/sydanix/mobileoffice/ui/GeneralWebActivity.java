/*
 * Hosts a web page in a bridged WebView and exposes native device features to it: camera and file
 * picking, audio recording, attachment upload and download, QR and broadcast barcode scans, RFID
 * reading, a front-camera frame feed, sharing, and WeChat or WeCom hand-offs. onCreate reads the
 * intent extras, then init configures the WebView and the RFID handler, initPreviewWindow builds
 * the camera popup, and initData loads the page and registers the "appMethod" bridge. Bridge calls
 * arrive off the UI thread and hop onto it with runOnUiThread before touching views or the
 * WebView. Results go back to the page as JavaScript calls, mostly through ecanCallBack. State is
 * held in fields shared by these paths: the pending file-chooser callbacks, photoPath, mObj, caSys
 * and tagList.
 */
package com.sydanix.mobileoffice.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.CookieManager;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.AppPreference;
import com.sydanix.mobilehrp.bean.Point;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.myInterface.DataCallback;
import com.sydanix.mobilehrp.ui.GeneralWithTitleWebActivity;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.Encrypt;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.MediaRecordUtil;
import com.sydanix.mobilehrp.util.PhotoBitmapUtils;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.util.Util;
import com.sydanix.mobilehrp.widget.MyTextureView;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.rfid.trans.ReadTag;
import com.rfid.trans.ReaderHelp;
import com.rfid.trans.ReaderParameter;
import com.rfid.trans.TagCallback;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhihu.matisse.Matisse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Both EasyPermissions callback interfaces are implemented so that permission results from
 * checkPermissions come back here as onPermissionsGranted or onPermissionsDenied.
 */
public class GeneralWebActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    /**
     * webUrl, title, appId, isCollect and appType come from intent extras in onCreate; photoPath
     * is rebuilt for every camera launch and is saved across process recreation.
     */
    private String webUrl, isCollect, title, photoPath, appId, appType;
    /**
     * Set to false when the chooser dialog opens and to true by any option click; the dialog's
     * dismiss listener reads it to decide whether the page's file input must be released empty.
     */
    private Boolean hasChoosed;
    private ProgressBar progressBar;
    private BridgeWebView mWebView;
    public com.sydanix.corelib.util.Log logger = LogFactory.getLog(getClass());
    /**
     * affixArray holds the attachment list given to downloadPhotos and is walked by index; mArray
     * collects the grouped result that is handed to the page once the last file is saved.
     */
    private JSONArray affixArray, mArray;
    /**
     * Remembers which CA or mini-program flow was started, so that onResume can pass the same
     * system name to getCAInfoForThird when a token comes back.
     */
    private String caSys;
    /**
     * Index string from the page's takePhoto call; compressImage builds the folder name
     * AffixInfo<mIndex> under filesUri from it.
     */
    private String mIndex;
    private LoadingDialog loadingDialog;
    /**
     * Parsed from the "versionMap" extra and added to baseInfo in initData only when parsing
     * succeeded; it stays null otherwise.
     */
    private JSONObject versionMap = null;
    private MediaRecordUtil mediaRecordUtil;
    private RelativeLayout rlHeader;
    /**
     * Payload pushed to the page's getBaseInfo after load and optionally appended to mini-program
     * paths; it holds a loadInfo object with the login credentials and a baseInfo object with user
     * and department data.
     */
    private JSONObject mObj;
    /**
     * Makes sure getBaseInfo is pushed only once per initData call, even though onPageFinished can
     * fire several times for one load.
     */
    private Boolean isFirst = true;

    /**
     * Request code checked in onActivityResult and onActivityResultAboveL next to the 3000
     * (camera) and 3003 (album or file) codes used by openImageChooserActivity.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;

    /**
     * Working folder for recordings and compressed photos; onDestroy deletes it, so nothing
     * written here outlives the activity.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Folder where downloaded attachment previews are written by savePreviewFile; onDestroy also
     * deletes it.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";

    /**
     * Target folders for the base64 files decoded by reimbursePrint and downloadFile; unlike
     * filesUri and mUrl, onDestroy does not clear them.
     */
    private String reimbursePrintUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimbursePrint/";
    private String downloadUrl = FileUtil.getFilesRootUri() + "/MobileOffice/Download/";

    /**
     * Permission sets that checkPermissions checks for request code 1 (recording) and request code
     * 0 (image picking) respectively.
     */
    private String[] AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] IMAGE_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Callback for the legacy openFileChooser overloads, which accept a single Uri; it is nulled
     * once it has been answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback from onShowFileChooser, which accepts an array of Uris; onActivityResult prefers it
     * over uploadMessage when both are set.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * These codes are the values of Message.what posted from MsgCallback to rfidHandler.
     */
    private static final int MSG_UPDATE_LISTVIEW = 0;   //刷新列表
    private static final int MSG_UPDATE_TIME = 1;   //刷新读取时间显示
    private static final int MSG_UPDATE_ERROR = 2;       //错误信息显示
    private static final int MSG_UPDATE_STOP = 3;       //STOP刷新
    //for rfid
    private ReaderHelp readerHelp = new ReaderHelp();
    /**
     * Registered with readerHelp in init; it turns every tag the reader reports into a message for
     * rfidHandler.
     */
    private MsgCallback rfidCallback = new MsgCallback();
    /**
     * Created in init on the main thread, so the tag messages it handles update tagList and the
     * WebView on that thread.
     */
    private Handler rfidHandler;
    //扫描信息buff
    private ArrayList<HashMap<String, String>> tagList = new ArrayList<HashMap<String, String>>();

    //扫描广播
    private BroadcastReceiver scanReceiver = null;

    /**
     * 是否拦截回退事件
     */
    private boolean shouldInterceptBack = false;
    /**
     * Passed to the QQ and WeChat share actions in share(); only a successful share shows
     * feedback, while start, error and cancel are ignored.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Shows a toast reporting a successful share.
            ToastUtil.toast(GeneralWebActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_web);
        title = getIntent().getStringExtra("title");
        appId = getIntent().getStringExtra("appId");
        webUrl = getIntent().getStringExtra("webUrl");
        isCollect = getIntent().getStringExtra("isCollect");
        appType = getIntent().getStringExtra("appType");
        // A missing extra skips parsing, and malformed JSON is only logged, so versionMap stays
        // null and initData leaves it out of baseInfo.
        String versionMapStr = getIntent().getStringExtra("versionMap");
        if (!StringUtils.isNull(versionMapStr)) {
            try {
                versionMap = new JSONObject(versionMapStr);
                logger.debug("版本信息===========" + versionMap.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The order matters: init configures the WebView and handlers, initPreviewWindow needs the
        // inflated layout, initData loads the page with the fields read above, and the scan
        // receiver starts listening last.
        init();
        initPreviewWindow();
        initData();
        initScanBroadcast();
    }

    /**
     * flag doubles as the EasyPermissions request code: 0 opens the image chooser and 1 starts
     * recording. If permissions are missing, a request is made, and the same action runs later
     * from onPermissionsGranted with that code.
     */
    private void checkPermissions(int flag, String[] permissions) {
        try {
            // Any exception while checking or requesting only shows a toast; a pending file
            // chooser callback is not released on this path.
            if (EasyPermissions.hasPermissions(GeneralWebActivity.this, permissions)) {
                //已经打开权限
                switch (flag) {
                    case 0:
                        openImageChooserActivity();
                        break;
                    case 1:
                        mediaRecordUtil.startRecord();
                        break;
                }
            } else {
                //没有打开相关权限、申请权限
                EasyPermissions.requestPermissions(GeneralWebActivity.this, "请注意，该功能需要开启下列权限", flag, permissions);
            }
        } catch (Exception e) {
            ToastUtil.toast(GeneralWebActivity.this, "权限获取失败，无法使用该功能，请检查相关权限是否开启");
        }
    }

    /**
     * Mirrors the switch in checkPermissions, so a granted request resumes exactly the action that
     * asked for it.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case 0:
                openImageChooserActivity();
                break;
            case 1:
                mediaRecordUtil.startRecord();
                break;
        }
    }

    /**
     * Denial shows a toast, and for code 0 it also answers the page's file input with null.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        ToastUtil.toast(GeneralWebActivity.this, "未开启相关权限，无法使用该功能");
        // Only the image flow has a pending WebView callback; recording (code 1) has nothing to
        // release.
        if (requestCode == 0) {
            cancelFileChooser();
        }
    }

    // 未选出文件：回传空值，网页的文件选择才能再次打开
    private void cancelFileChooser() {
        // Only one callback is answered, and uploadMessage is checked first; both fields are
        // nulled after use so that a later result cannot answer them twice.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    /**
     * Forwarding to EasyPermissions is what triggers onPermissionsGranted or onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, GeneralWebActivity.this);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    /**
     * Builds the long-lived helpers, wires the WebView clients and settings, and creates the RFID
     * handler; initData later relies on mWebView and loadingDialog set here.
     */
    private void init() {
        loadingDialog = new LoadingDialog(this);
        mediaRecordUtil = new MediaRecordUtil(this, filesUri + "/");
        mWebView = findViewById(R.id.wv_general_web);
        // When the login layer flags an H5 cache reset, the WebView cache is wiped once and the
        // flag is cleared, so later pages keep their cache.
        if (!StringUtils.isNull(String.valueOf(LoginMessage.getIsClearH5Cache())) && LoginMessage.getIsClearH5Cache()) {
            mWebView.clearCache(true);
            LoginMessage.setIsClearH5Cache(false);
        }
        progressBar = findViewById(R.id.progressbar);
        // The client routes navigation, serves local images to the page, and pushes base info or
        // starts the gateway login when a page finishes loading.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书校验失败时不继续加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing "tel:" opens the dialer instead of loading. The number is the
                // text after the last colon, so "tel:10086" yields "10086".
                if (url.contains("tel:")) {//如果页面中有电话链接
                    String number = url.substring(url.lastIndexOf(":") + 1);
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else if (!TextUtils.isEmpty(AppPreference.getString("bmax_ticket_user","")) && isSameHost(url)) {
                    // When a ticket is stored and the target is on the configured server host, the
                    // ticket cookie is set for that URL before the WebView loads it itself (return
                    // false), so the request carries the ticket.
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setCookie(url, "bmax_ticket_user=" + AppPreference.getString("bmax_ticket_user","") + "; path=/");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // flush writes the cookie store to disk at once, so the cookie is in place
                        // before the navigation continues.
                        CookieManager.getInstance().flush();
                    }
                    return false;
                } else {
                    // All other URLs are loaded by this same WebView and the default handling is
                    // cancelled, so links never open an external browser.
                    view.loadUrl(url);
                    return true;
                }
            }
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    String imageName = url.replace("http://androidimg", "");
                    try {
                        File imageFile = new File(imageName.trim());
                        File extDir = getExternalFilesDir(null);
                        // The file is served only if its canonical path lies inside one of the two
                        // MobileOffice roots; any other path, or an IOException, falls through to
                        // the default handling.
                        if (isWithinDir(imageFile, FileUtil.getFilesRootUri() + "/MobileOffice")
                                || (extDir != null && isWithinDir(imageFile, extDir.getPath() + "/MobileOffice"))) {
                            FileInputStream inputStream = new FileInputStream(imageFile);
                            // The stream is handed to the WebView, which reads from it; every file
                            // is labelled image/jpg whatever its real type.
                            return new WebResourceResponse("image/jpg", "UTF-8", inputStream);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown on every navigation; onPageFinished or onReceivedError hides it
                // again.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The gateway SSO page is not shown to the user: its HTML is read back with
                // evaluateJavascript and parsed for the WeCom login parameters.
                if (url.contains("/gatewaysso/index")) {
                    view.evaluateJavascript(
                            "(function() { return document.documentElement.outerHTML; })();",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    String cleanedHtml = s.replace("\\\"", "\"").replace("\\u003C", "<").replace("\\u003E", ">");
                                    dealGateway(cleanedHtml);
                                }
                            });
                } else if (webUrl.contains("loadinfo.html")) {
                    // The check is on the initial webUrl, not the finished url, so on a
                    // loadinfo.html entry page every finished load hides the bar without waiting
                    // for progress 100.
                    progressBar.setVisibility(View.GONE);
                    // getBaseInfo receives mObj as one quoted JS string literal; isFirst keeps
                    // later page loads from getting it again until initData resets the flag.
                    if (isFirst) {
                        // Before KitKat evaluateJavascript does not exist, so a javascript: URL is
                        // loaded instead; this pattern repeats for every call into the page.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")");
                        } else {
                            mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                        isFirst = false;
                    }
                } else if (mWebView.getProgress() == 100) {
                    // Other pages get their base info only once loading reports 100 percent, so
                    // finish events fired at lower progress are skipped.
                    progressBar.setVisibility(View.GONE);
                    if (isFirst) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")");
                        } else {
                            mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                        isFirst = false;
                    }
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the bar is hidden on a load error; no message reaches the user or the page.
                progressBar.setVisibility(View.GONE);
            }
        });
        // The chrome client captures the page's file input callbacks and feeds loading progress to
        // the bar.
        mWebView.setWebChromeClient(new WebChromeClient() {
            //Android5.0以下版本
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // This and the next two overloads are not overrides; older WebViews find them by
                // name, and all three store the single-Uri callback.
                uploadMessage = valueCallback;
                // On Android 11+ without all-files access, a dialog offers to open the settings
                // screen; it does not block, and the permission check below runs at once either
                // way.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {   // Android 11 R 30
                    if (!Environment.isExternalStorageManager()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWebActivity.this);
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
                }
                // Below Android 6.0 permissions are granted at install time, so the chooser opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
            }

            // Raw ValueCallback variant taking an accept type; the accept type is ignored and the
            // flow is the same as above.
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {   // Android 11 R 30
                    if (!Environment.isExternalStorageManager()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWebActivity.this);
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
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
            }

            // Variant with accept type and capture hint; both are ignored.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {   // Android 11 R 30
                    if (!Environment.isExternalStorageManager()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWebActivity.this);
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
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
            }

            // Handles file inputs on Android 5.0 and later by keeping the array callback in
            // uploadMessageAboveL; the request's accept types and mode are not read.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = valueCallback;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {   // Android 11 R 30
                    if (!Environment.isExternalStorageManager()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWebActivity.this);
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
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
                // Returning true tells the WebView that this activity will answer the callback,
                // which onActivityResultAboveL or cancelFileChooser later does.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView progress runs from 0 to 100 and is mirrored straight onto the progress
                // bar.
                progressBar.setProgress(newProgress);
            }
        });

        WebSettings settings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        // Debugging is first turned off and then turned back on only for builds whose application
        // info carries FLAG_DEBUGGABLE.
        mWebView.setVerticalScrollBarEnabled(false);
        // 以下5行代码仅用于调试Webview
        mWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                mWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // JavaScript must be on for both the jsbridge and the appMethod interface.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口，如window.open()，默认为false
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        settings.setUseWideViewPort(true);// 使用宽视口
        settings.setLoadWithOverviewMode(true);// 自适应宽度
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);// 设置缩放控制表示隐藏
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局
        settings.supportMultipleWindows();// 多窗口
        settings.setSupportMultipleWindows(true);// 设置支持多窗口
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);// 应用可以有缓存
        settings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());// 缓存路径
        // file: URLs may be loaded, but pages loaded from file: may not read other files or other
        // origins.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setNeedInitialFocus(true); // 当webview调用requestFocus时为webview设置节点
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP resources instead of blocking
            // all mixed content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");// 设置编码格式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        String ua = settings.getUserAgentString();// userAgent中添加标识
        // The markers let the page detect that it runs inside this app. No space is added before
        // the first marker, so a user agent ending "Safari/537.36" becomes
        // "Safari/537.36mobile-office uuoffice".
        ua = ua.concat("mobile-office").concat(" uuoffice");
        settings.setUserAgentString(ua);

        //rfid
        readerHelp.SetCallBack(rfidCallback);
        // Runs on the main thread and turns reader messages into list updates; any exception
        // inside is swallowed so that one bad message cannot crash the activity.
        rfidHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case MSG_UPDATE_TIME: {
                            String time = "" + msg.obj;
                        }
                        break;
                        // The payload is "epc,rssi", or "epc,mem,rssi" when memory data was read
                        // (see MsgCallback).
                        case MSG_UPDATE_LISTVIEW: {
                            String  tagCallbackMsg = ""+msg.obj;
                            String[] strValue = tagCallbackMsg.split(",");
                            // Two parts mean no memory data. With three parts the first two are
                            // joined again, so "E1,M1,-60" becomes addEPCToList("E1,M1", "-60").
                            if(strValue.length == 2) {
                                addEPCToList(strValue[0],strValue[1]);
                            }
                            else {
                                addEPCToList(strValue[0]+","+strValue[1],strValue[2]);
                            }
                        }
                        break;
                    }
                }
                catch(Exception ex) {
                    String s = ex.toString();
                }

            }
        };
    }

    /**
     * Called from onCreate and again after a successful WeCom login in dealGateway; each call
     * rebuilds mObj, resets isFirst and reloads the page, so the page receives getBaseInfo once
     * more.
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        isFirst = true;
        mObj = new JSONObject();
        try {
            // loadInfo carries the login credentials and an auth date; its "context" value is
            // "ygt" only for org interface type 3 and empty otherwise.
            JSONObject loadObj = new JSONObject();
            loadObj.put("hrpId", LoginMessage.getUserId());
            loadObj.put("hrpPwd", LoginMessage.getUserPwd());
            loadObj.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadObj.put("orgNo", LoginMessage.getOrgNo());
            loadObj.put("authDate", getDate());
            if (LoginMessage.getOrgInterfaceType() == 3) {
                loadObj.put("context", "ygt");
            } else {
                loadObj.put("context", "");
            }
            mObj.put("loadInfo", loadObj);
            // 请求体拼接当前登录人信息
            JSONObject obj = new JSONObject();
            // baseInfo describes the logged-in user and department, plus the isCollect and appType
            // extras passed to this activity.
            obj.put("userPhone", LoginMessage.getUserPhone());
            obj.put("userGuid", LoginMessage.getUserGuid());
            obj.put("deptId", LoginMessage.getDeptId());
            obj.put("departmentID", LoginMessage.getDeptGuid());
            obj.put("departmentName", LoginMessage.getDeptName());
            obj.put("hrpName", LoginMessage.getUserName());
            obj.put("userId", LoginMessage.getId());
            obj.put("dwbh", LoginMessage.getDwbh());
            obj.put("dwbhName", LoginMessage.getDwbhName());
            obj.put("employeeName", LoginMessage.getName());
            obj.put("dwbhList", LoginMessage.getDwbhList());
            obj.put("isCollect", isCollect);
            obj.put("appType", appType);
            obj.put("isAdminSwitch", LoginMessage.getIsAdminSwitch());
            if (versionMap != null) {
                obj.put("versionMap", versionMap);
            }
            mObj.put("baseInfo", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // webUrl is expected to already hold a query string, since "&v=" plus the current millis
        // is appended to defeat caching, e.g. "/app/a.html?id=1" gains "&v=" followed by the
        // timestamp.
        String url = com.sydanix.mobileoffice.AppConfig.server("https://office.example") + webUrl + "&v=" + System.currentTimeMillis();
        // The ticket cookie is set before loadUrl so that the very first request already carries
        // it.
        if (!TextUtils.isEmpty(AppPreference.getString("bmax_ticket_user",""))) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(url, "bmax_ticket_user=" + AppPreference.getString("bmax_ticket_user","") + "; path=/");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            }
        }
        mWebView.loadUrl(url);
        // Page scripts reach the methods of appMethod() under the global name "appMethod".
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        return new Object() {

            // Page signal after a successful submit: shows a success toast, then closeActivity
            // clears page data and finishes with RESULT_OK.
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(GeneralWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            // Clears the app_first_install preference, then closes the page the same way as close.
            @JavascriptInterface
            public void closePage() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppPreference.putBoolean("app_first_install",false);
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void closeApp() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Result code 5, unlike the RESULT_OK of closeActivity, lets the calling
                        // activity tell an app-level close from a normal one.
                        setResult(5);
                        finish();
                    }
                });
            }

            @JavascriptInterface
            public void toast(String text) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(GeneralWebActivity.this, text);
                    }
                });
            }

            @JavascriptInterface
            public void startLoading() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
            }

            @JavascriptInterface
            public void stopLoading() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            // Opens the camera directly, without the chooser dialog; the capture comes back under
            // request code 3000 in onActivityResult.
            @JavascriptInterface
            public void takePhoto(String index) {
                // Set on the bridge thread before the UI hop, so compressImage sees the index of
                // the latest request.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each capture gets a fresh name "rn<millis>.jpg" under the app's external
                        // files dir, so earlier photos are not overwritten.
                        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(GeneralWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            // Runs on the bridge thread. affixList is an array of groups {type, names:[{name}],
            // urls:[{url}]}; names and urls are matched by index, and every existing file inside a
            // MobileOffice root joins the multipart upload.
            @JavascriptInterface
            public void uploadPhotos(String sqdId, String affixList) {
                String affixNames = "";
                String affixTypes = "";
                ArrayList<File> files = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(affixList);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String type = jsonObject.getString("type");
                        JSONArray names = jsonObject.getJSONArray("names");
                        JSONArray urls = jsonObject.getJSONArray("urls");
                        for (int j = 0; j < names.length(); j++) {
                            JSONObject name = names.getJSONObject(j);
                            JSONObject url = urls.getJSONObject(j);
                            String affixName = name.getString("name");
                            String affixUrl = url.getString("url");
                            File file = new File(affixUrl);
                            File extDir = getExternalFilesDir(null);
                            // Files that are missing or outside both MobileOffice roots are
                            // skipped, and so are their name and type, which keeps the three lists
                            // aligned.
                            if (file.exists() && (isWithinDir(file, FileUtil.getFilesRootUri() + "/MobileOffice")
                                    || (extDir != null && isWithinDir(file, extDir.getPath() + "/MobileOffice")))) {
                                // Names and types are built as parallel comma lists, e.g. two
                                // files of type "T" named a and b give attFileName "a,b" and
                                // attType "T,T".
                                if (files.isEmpty()) {
                                    affixTypes = type;
                                    affixNames = affixName;
                                } else {
                                    affixNames = affixNames + "," + affixName;
                                    affixTypes = affixTypes + "," + type;
                                }
                                files.add(file);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If affixList fails to parse, the request is still sent with whatever was
                // collected before the error, which may be nothing.
                MultipartRequestParams params = new MultipartRequestParams();
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate()); // 日期
                params.put("orgNo", LoginMessage.getOrgNo());
                params.put("sqdId", sqdId);
                params.put("attFileName", affixNames);
                params.put("attType", affixTypes);
                params.put("photos", files);
                // handleResponseListener shows the loading dialog, reports the outcome and then
                // either calls the page's back() or closes the activity.
                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // A 60000 ms timeout with zero retries, so a slow upload fails once instead of
                // being sent again.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
                Netroid.addRequest(request);
            }

            // Starts a sequential download: downloadPhoto(0) fetches the first attachment, and
            // each save triggers the next. An empty array throws at index 0 and is only logged.
            @JavascriptInterface
            public void downloadPhotos(String affixList) {
                try {
                    affixArray = new JSONArray(affixList);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Opens the QR scanner with request code 0; onActivityResult hands the result to
            // returnScanResult.
            @JavascriptInterface
            public void scan() {
                // scan qrcode
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), CaptureActivity.class);
                        startActivityForResult(intent, 0);
                    }
                });
            }

            // Same as scan, but passes the page's showPhoto flag on to the scanner as an extra.
            @JavascriptInterface
            public void scanForPhoto(String showPhoto) {
                // scan qrcode
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), CaptureActivity.class);
                        intent.putExtra("showPhoto", showPhoto);
                        startActivityForResult(intent, 0);
                    }
                });
            }

            @JavascriptInterface
            public void changeTitle(String param) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLeftTitle(param);
                    }
                });
            }

            // Installs a right header button that calls the page's back({"type":"right"}), so the
            // page can tell it apart from a plain back().
            @JavascriptInterface
            public void showMenu() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setOnHeaderRightClickListener(R.mipmap.ic_zcpd_size, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("type", "right");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    mWebView.loadUrl("javascript:back(" + object + ")");
                                } else {
                                    mWebView.evaluateJavascript("back(" + object + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }

            @JavascriptInterface
            public void closeMenu() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeHeaderRightClickListener();
                    }
                });
            }

            // Keeps only the "value" object of the JSON param under assets_check_dept_info;
            // malformed input is logged and nothing is stored.
            @JavascriptInterface
            public void saveDeptInfo(String param) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(param);
                            JSONObject valueObj = jsonObject.getJSONObject("value");
                            AppPreference.putString("assets_check_dept_info", String.valueOf(valueObj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @JavascriptInterface
            public void hideHeader() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GeneralWebActivity.this.hideHeader();
                    }
                });
            }

            // Opens a share board listing only WeChat, then shares param as plain text to the
            // picked platform; the QQ branch is kept in the click handler.
            @JavascriptInterface
            public void share(String param) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ShareAction(GeneralWebActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN).setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                if (share_media == SHARE_MEDIA.QQ) {
                                    new ShareAction(GeneralWebActivity.this).setPlatform(SHARE_MEDIA.QQ).withText(param).setCallback(umShareListener).share();
                                } else if (share_media == SHARE_MEDIA.WEIXIN) {
                                    new ShareAction(GeneralWebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withText(param).setCallback(umShareListener).share();
                                }
                            }
                        }).open();
                    }
                });
            }

            // Same storage notice as the file chooser, then records once the audio permissions are
            // granted (request code 1).
            @JavascriptInterface
            public void startRecord() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {   // Android 11 R 30
                                if (!Environment.isExternalStorageManager()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWebActivity.this);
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
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkPermissions(1, AUDIO_PERMISSIONS);
                            } else {
                                mediaRecordUtil.startRecord();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // After stopping, the recording is sent to the page twice: as getRecordFile(base64,
            // times, name) and as JSON through ecanCallBack.
            @JavascriptInterface
            public void stopRecord() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mediaRecordUtil.stopRecord();
                            // getRecordFile returns a map with "file" (File) and "times" (long);
                            // when no recording exists, nothing is sent to the page.
                            if (mediaRecordUtil.getRecordFile() != null) {
                                Map<String, Object> returnMap = mediaRecordUtil.getRecordFile();
                                File f = (File) returnMap.get("file");
                                long time = (long) returnMap.get("times");
                                // The whole file is base64-encoded into one string and placed
                                // inside a single-quoted JS literal.
                                String result = Encrypt.file2base64(f);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    mWebView.loadUrl("javascript:getRecordFile('" + result + "','" + time + "','" + f.getName() + "')");
                                } else {
                                    mWebView.evaluateJavascript("getRecordFile('" + result + "','" + time + "','" + f.getName() + "')", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                        }
                                    });
                                }
                                JSONObject object = new JSONObject();
                                object.put("file64", result);
                                object.put("times", time);
                                object.put("fileName", f.getName());
                                ecanCallBack(true, object.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ecanCallBack(false, e.getMessage());
                        }
                    }

                });
            }

            @JavascriptInterface
            public void playRecord() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mediaRecordUtil.playAudio();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            }

            @JavascriptInterface
            public void stopPlayRecord() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mediaRecordUtil.playEndOrFail(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            }

            // Shows the full-screen camera popup; showing it makes its TextureView surface
            // available, which opens the camera and starts the frame feed.
            @JavascriptInterface
            public void startFacing() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Dismissing first resets a popup that is already open, so the camera
                            // is released and then opened again.
                            if (previewWindow.isShowing()) {
                                previewWindow.dismiss();
                            }
                            previewWindow.showAtLocation((View) findViewById(R.id.ll_general_web), Gravity.CENTER, 0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Dismissing the popup destroys the surface, which clears startFacing and releases the
            // camera, ending the frame loop.
            @JavascriptInterface
            public void stopFacing() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (previewWindow.isShowing()) {
                            previewWindow.dismiss();
                        }
                    }
                });
            }

            // Returns the address synchronously to the calling script, while getIpInfo delivers
            // the same value through ecanCallBack.
            @JavascriptInterface
            public String getIpAddress() {
                return Util.getIPAddress(getApplicationContext());
            }

            @JavascriptInterface
            public void getIpInfo() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String ipInfo = Util.getIPAddress(getApplicationContext());
                            ecanCallBack(true, ipInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ecanCallBack(false, e.getMessage());
                        }
                    }
                });
            }

            // Decodes the base64 data into reimbursePrintUrl/fileName and opens it with whichever
            // app handles its MIME type.
            @JavascriptInterface
            public void reimbursePrint(String dataBase64, String fileName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        File file = FileUtil.base64ToFile(dataBase64, fileName, reimbursePrintUrl);
                        Intent openFile = new Intent(Intent.ACTION_VIEW);
                        try {
                            Uri contentUri;
                            // A FileProvider content URI is required from Android 7.0; older
                            // versions accept a plain file URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android7.0
                                contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", file);
                            } else {
                                contentUri = Uri.fromFile(file);
                            }
                            grantUriPermission(getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION); //给予权限
                            openFile.addCategory(Intent.CATEGORY_DEFAULT);
                            openFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            openFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            openFile.setDataAndType(contentUri, FileUtil.getMIMEtype(file.getPath()));
                            startActivity(openFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when no installed app can open the type, or when the file
                            // could not be written.
                            ToastUtil.toast(getApplicationContext(), "无法打开该类型文件，请先安装相应软件后再次尝试");
                        }
                    }
                });
            }

            // Same flow as reimbursePrint, but the file goes to the download folder and the error
            // toast suggests copying the file to another device.
            @JavascriptInterface
            public void downloadFile(String dataBase64, String fileName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        File file = FileUtil.base64ToFile(dataBase64, fileName, downloadUrl);
                        Intent openFile = new Intent(Intent.ACTION_VIEW);
                        try {
                            Uri contentUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android7.0
                                contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", file);
                            } else {
                                contentUri = Uri.fromFile(file);
                            }
                            grantUriPermission(getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION); //给予权限
                            openFile.addCategory(Intent.CATEGORY_DEFAULT);
                            openFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            openFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            openFile.setDataAndType(contentUri, FileUtil.getMIMEtype(file.getPath()));
                            startActivity(openFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.toast(getApplicationContext(), "无法打开该类型文件，请先安装相应软件后再次尝试，或者拷贝文件到其他设备上查看");
                        }
                    }
                });
            }

            // Thin wrappers around ReaderHelp follow; each runs on the UI thread and turns library
            // exceptions into toasts instead of page callbacks.
            @JavascriptInterface
            public void rfidConnect(String ComPort,int BaudRate,int logswitch) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readerHelp.Connect(ComPort, BaudRate,logswitch);
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                        }
                    }
                });
            }

            @JavascriptInterface
            public void rfidDisconnect() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The tag list is emptied before disconnecting, so counts start from
                            // zero on the next session.
                            tagList.clear();
                            readerHelp.DisConnect();
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                        }
                    }
                });
            }

            // The parameters are both pushed asynchronously through ecanCallBack and returned
            // directly to the caller as JSON; null is returned when reading them fails.
            @JavascriptInterface
            public String rfidGetInventoryPatameter() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ecanCallBack(true,new Gson().toJson(readerHelp.GetInventoryPatameter()));
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                            ecanCallBack(false,e.getMessage());
                        }
                    }
                });
                try {
                    return new Gson().toJson(readerHelp.GetInventoryPatameter());
                } catch (Exception e) {
                    ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                }
                return null;
            }

            // json is mapped by Gson onto ReaderParameter, so its field names must match that
            // class; parse errors are shown as a toast.
            @JavascriptInterface
            public void rfidSetInventoryPatameter(String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ReaderParameter rp = new Gson().fromJson(json, ReaderParameter.class);
                            readerHelp.SetInventoryPatameter(rp);
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                        }
                    }
                });
            }

            @JavascriptInterface
            public void rfidScanRfid() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readerHelp.ScanRfid();
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                        }
                    }
                });
            }

            @JavascriptInterface
            public void rfidStartRead() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readerHelp.StartRead();
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                        }
                    }
                });
            }

            @JavascriptInterface
            public void rfidStopRead() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readerHelp.StopRead();
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                        }
                    }
                });
            }

            // Clears the stored salary, user and menu data, then restarts from InitAppActivity in
            // a new task that replaces the whole back stack.
            @JavascriptInterface
            public void reInitApp() {
                try {
                    com.sydanix.mobileoffice.AppPreference.putString("salary_pwd_info", "");
                    com.sydanix.mobileoffice.AppPreference.putString("hrp_user_info", "");
                    com.sydanix.mobileoffice.AppPreference.putString("hrp_MENU_info", "");
                    Intent intent = new Intent(GeneralWebActivity.this, InitAppActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("isAdminSwitch","true");
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Like getIpAddress, the value is returned to the caller and also pushed through
            // ecanCallBack.
            @JavascriptInterface
            public String getWifiInfo() {
                String info = Util.getWifiInfo(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ecanCallBack(true, info);
                    }
                });
                return info;
            }

            // Starts a CA flow chosen by sys: "ywx" checks the certificate and then fetches CA
            // info, while "ysq" opens a WeChat mini program. Any other value does nothing but
            // still overwrite caSys.
            @JavascriptInterface
            public void CACheck(String sys, String param) {
                caSys = sys;
                if ("ywx".equals(caSys)) {
                    // Results come back through the nested DataCallbacks, and both failures are
                    // shown as a toast and also sent to the page as ecanCallBack(false, error).
                    Util.checkYWXCert(GeneralWebActivity.this, new DataCallback() {
                        @Override
                        public void onSuccess(String result) {
                            logger.error("sucess============" + result);
                            Util.getCAInfoForThird(caSys, result, GeneralWebActivity.this, new DataCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    logger.error("sucess============" + result);
                                    ecanCallBack(true, result);
                                }

                                @Override
                                public void onError(String error) {
                                    logger.error("error============" + error);
                                    ToastUtil.toast(GeneralWebActivity.this, error);
                                    ecanCallBack(false, error);
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            logger.error("error============" + error);
                            ToastUtil.toast(GeneralWebActivity.this, error);
                            ecanCallBack(false, error);
                        }
                    });
                } else if ("ysq".equals(caSys)) {
                    // The mini program's answer does not return here; a token stored later is
                    // picked up in onResume and exchanged using the caSys saved above.
                    Util.getAppletInfoForThird(caSys, "", "", "", GeneralWebActivity.this, param, new DataCallback() {
                        @Override
                        public void onSuccess(String result) {
                            logger.error("sucess============" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                IWXAPI api = WXAPIFactory.createWXAPI(GeneralWebActivity.this, "YOUR_WX_APP_ID");
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = jsonObject.optString("userName");
                                // "&backType=App" is appended as is, so the path from the server
                                // must already contain a query string.
                                req.path = jsonObject.optString("path") + "&backType=App";
                                req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
                                api.sendReq(req);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ecanCallBack(false, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(String error) {
                            logger.error("error============" + error);
                            ToastUtil.toast(GeneralWebActivity.this, error);
                            ecanCallBack(false, error);
                        }
                    });
                }
            }

            // Lets a page detect the app by always answering ecanCallBack(true, "true").
            @JavascriptInterface
            public void checkIfEcanMO() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ecanCallBack(true, "true");
                    }
                });
            }

            // 回调蓝牙信息
            @JavascriptInterface
            public void getBlueInfo() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String result = Util.getBlueInfo();
                        ecanCallBack(true, result);
                    }
                });
            }

            // Opens url in GeneralWithTitleWebActivity, a separate screen, leaving this page in
            // place.
            @JavascriptInterface
            public void openNewPage(String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(GeneralWebActivity.this, GeneralWithTitleWebActivity.class);
                        intent.putExtra("webUrl", url);
                        startActivity(intent);
                    }
                });
            }

            //获取当前加载的页面的版本号
            @JavascriptInterface
            public void getPageVersion() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The version is parsed from the WebView's current URL, which may differ
                        // from webUrl after navigation.
                        String version = Util.getPageVersionFromUrl(mWebView.getUrl());
                        ecanCallBack(true, version);
                    }
                });
            }

            //获取app的版本号
            @JavascriptInterface
            public void getAppVersion() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String version = Util.getAppVersionName(GeneralWebActivity.this);
                        ecanCallBack(true, version);
                    }
                });
            }

            /**
             * 唤起微信小程序并传参数
             * @param mode      小程序类型（miniprogramType）
             * @param needUserInfo 是否需要传用户信息
             * @param extDate   传输的参数
             */
            @JavascriptInterface
            public void openMiniProgram(String appletId, String appletPath, String appletType, int mode, String extDate, boolean needUserInfo ) {
                // Sets caSys to "ecan" so that a token arriving in onResume is exchanged under
                // that system.
                caSys = "ecan";
                Util.getAppletInfoForThird(caSys, appletId, appletPath, appletType, GeneralWebActivity.this, "", new DataCallback() {
                    @Override
                    public void onSuccess(String result) {
                        logger.error("sucess============" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            IWXAPI api = WXAPIFactory.createWXAPI(GeneralWebActivity.this, "YOUR_WX_APP_ID");
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = jsonObject.optString("userName");
                            // extDate is appended without URL-encoding, and the whole mObj JSON is
                            // added when asked, e.g. extDate "a=1" without user info gives
                            // "<path>?extInfo=a=1".
                            req.path = jsonObject.optString("path") + "?extInfo=" + extDate + (needUserInfo ? "&userInfo=" + mObj.toString() : "");
                            req.miniprogramType = mode;
                            api.sendReq(req);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ecanCallBack(false, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        logger.error("error============" + error);
                        ToastUtil.toast(GeneralWebActivity.this, error);
                        ecanCallBack(false, error);
                    }
                });
            }

            // android系统返回拦截控制
            @JavascriptInterface
            public void backControl(boolean isControl) {
                // Sets the flag that onKeyDown reads: true hands the back key to the page as a
                // BackPressed event, false restores history or close handling.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shouldInterceptBack = isControl;
                    }
                });
            }

        };
    }

    private boolean isSameHost(String url) {
        String host = Uri.parse(com.sydanix.mobileoffice.AppConfig.server("https://office.example")).getHost();
        return url != null && host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Canonical paths resolve ".." and symlinks first, so "/r/MobileOffice/../x" becomes "/r/x"
     * and is rejected.
     */
    private boolean isWithinDir(File file, String baseDir) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator check rejects siblings that share the prefix: with base "/r/MobileOffice",
        // "/r/MobileOfficeX/a" fails while "/r/MobileOffice/a" passes.
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * Requests the detail of attachment index; its listener saves the file and calls
     * downloadPhoto(index + 1), so downloads run strictly one after another.
     */
    private void downloadPhoto(int index) {
        try {
            String imageId = affixArray.getJSONObject(index).getString("id");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("attId", imageId);
            params.put("hrpId", LoginMessage.getUserId());// 当前登录人Id
            params.put("hrpPwd", LoginMessage.getUserPwd());// 当前登录人密码
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(index)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the attachment index so the saved file can be matched to its entry in affixArray.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    String image = data.getString("image");
                    // The server sends the image as a hex string, which hex2byte turns into bytes
                    // before saving.
                    savePreviewFile(hex2byte(image), index);
                } else {
                    Toast.makeText(GeneralWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A failed request shows a toast and ends the chain, so the page never receives
         * getAffixList for this batch.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(GeneralWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(GeneralWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(GeneralWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns a hex string into bytes, two characters per byte, e.g. "0aFF" gives {10, -1}; null,
     * empty, odd-length or non-hex input returns null.
     */
    public static byte[] hex2byte(String src) {
        if (src == null) {
            return null;
        }
        src = src.trim();
        int l = src.length();
        if (l == 0 || l % 2 == 1) {// 长度为零或是奇数的字符串不需要转换
            return null;
        }

        byte[] ret = new byte[l / 2];
        try {
            for (int i = 0; i < src.length(); ) {
                // i advances by 2 inside the substring call, so i/2 addresses the target byte; the
                // "0X" prefix makes Integer.decode read base 16, and the byte cast wraps 255 to
                // -1.
                ret[i / 2] = (byte) Integer.decode("0X" + src.substring(i, i += 2)).intValue();
            }
        } catch (Exception e) {
            return null;
        }
        return ret;
    }

    /**
     * Writes bytes to a new file under mUrl and appends it to mArray, grouping runs of attachments
     * that share attTypeName. When the last index is reached, the whole list goes to the page's
     * getAffixList.
     */
    private void savePreviewFile(byte[] bytes, int index) {
        try {
            JSONObject obj = affixArray.getJSONObject(index);
            String type = obj.getString("attTypeName");
            String name = obj.getString("name");
            // The file name is only "rn" plus the current millis, with no extension; type and name
            // are kept in mArray, not in the file.
            String fileUrl = mUrl + "/rn" + new Date().getTime();
            InputStream is = new ByteArrayInputStream(bytes);
            File apkFile = new File(fileUrl);
            // Creates mUrl and any missing parents before the first write.
            apkFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(apkFile);
            int ch = 0;
            byte[] buffer = new byte[1024];
            while ((ch = is.read(buffer)) != -1) {
                fos.write(buffer, 0, ch);
            }
            fos.flush();
            fos.close();
            is.close();

            // The first attachment always starts a group of the form {type, names:[{name}],
            // urls:[{url}]}, the same shape that uploadPhotos reads.
            if (index == 0) {
                JSONObject aObj = new JSONObject();
                aObj.put("type", type);
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("name", name);
                array.put(object);
                aObj.put("names", array);
                JSONArray file = new JSONArray();
                JSONObject fObj = new JSONObject();
                fObj.put("url", apkFile.getPath());
                file.put(fObj);
                aObj.put("urls", file);
                mArray.put(aObj);
            } else {
                // Only consecutive entries are merged: types A, A, B give two groups, while A, B,
                // A give three.
                if (type.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))) {
                    JSONObject aObj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject object = new JSONObject();
                    object.put("name", name);
                    aObj.getJSONArray("names").put(object);
                    JSONObject fObj = new JSONObject();
                    fObj.put("url", apkFile.getPath());
                    aObj.getJSONArray("urls").put(fObj);
                } else {
                    JSONObject aObj = new JSONObject();
                    aObj.put("type", type);
                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("name", name);
                    array.put(object);
                    aObj.put("names", array);
                    JSONArray file = new JSONArray();
                    JSONObject fObj = new JSONObject();
                    fObj.put("url", apkFile.getPath());
                    file.put(fObj);
                    aObj.put("urls", file);
                    mArray.put(aObj);
                }
            }
            // On an IOException or JSONException the chain stops here, so neither later downloads
            // nor getAffixList happen.
            if (index < affixArray.length() - 1) {
                downloadPhoto(index + 1);
            } else {
                loadingDialog.dismiss();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:getAffixList(" + JSONObject.quote(mArray.toString()) + ")");
                } else {
                    mWebView.evaluateJavascript("getAffixList(" + JSONObject.quote(mArray.toString()) + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭当前界面
     */
    private void closeActivity() {
        // The page's delAll() is called first so it can clear its own data, then the activity
        // finishes with RESULT_OK.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:delAll()");
        } else {
            mWebView.evaluateJavascript("delAll()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 后退
     */
    private void webBack() {
        // Back navigation is handed to the page's back() function rather than WebView.goBack,
        // after the cache mode is reset to default.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:back()");
        } else {
            mWebView.evaluateJavascript("back()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    /**
     * Shows a capture, album or file dialog for a pending file input; each option starts an
     * activity whose result is routed by its request code in onActivityResult.
     */
    private void openImageChooserActivity() {
        hasChoosed = false;
        // photoPath is set before the dialog opens, because a camera result only comes back as
        // this path when EXTRA_OUTPUT is used.
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
        View view = LayoutInflater.from(GeneralWebActivity.this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWebActivity.this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        // Closing the dialog without a choice (back or outside tap) answers the WebView with null;
        // without that the page's file input would not open again.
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
        TextView tv_capture = view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tv_album = view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        TextView tv_file = view.findViewById(R.id.tv_dialog_asset_upload_type_file);
        tv_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasChoosed is set before dialog.dismiss so that the dismiss listener does not
                // cancel the callback that the started activity is about to answer.
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(GeneralWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // The album uses ACTION_OPEN_DOCUMENT with multiple selection, so picks come back
                // in ClipData under code 3003.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });
        tv_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // Any file type can be picked; the file option shares code 3003 with the album,
                // and onActivityResultAboveL handles both the same way.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, 3003);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Routes results: code 0 is the QR scanner, and 1000, 3000 and 3003 answer a pending file
     * input. Anything else, including a cancelled camera or picker, releases the pending input
     * with null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first passed to the share SDK, which needs it to finish share callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 处理扫码结果
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            // Only the scanner's own RESULT_CODE_SCAN is read here; a scanner closed another way
            // falls to the final branch.
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            returnScanResult(result);
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no pending callback nothing is answered, which avoids calling a callback that
            // was already used.
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            // A cancelled result or missing data gives null, which still releases a legacy
            // callback.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == RESULT_OK) {
            // For the camera, the single-Uri path answers with the file at photoPath, because the
            // camera writes there instead of returning data.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                Uri result = data.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            // Also reached for a cancelled 3000 or 3003 result; cancelFileChooser does nothing
            // when no callback is pending.
            cancelFileChooser();
        }
    }

    /**
     * Scales the image at filePath down, compresses it into filesUri/AffixInfo<mIndex>/<same name>
     * and adds it to the gallery; returns null on an IOException.
     */
    private File compressImage(String filePath) {
        File file = null;
        String fileName;
        try {
            // The folder name depends on mIndex, so photos for different page indexes are kept
            // apart.
            file = new File(filesUri + "/AffixInfo" + mIndex);
            if (!file.exists()) {
                file.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(filePath);
            fileName = new File(filePath).getName();
            file = new File(file, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, file);
            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Answers uploadMessageAboveL with an array of Uris, or with null when the result is not OK;
     * the callback is always nulled afterwards so it is used only once.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Guards against other request codes and against a callback that was already answered.
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003)
                || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Sources are tried in order: ClipData (multiple picks, e.g. 3 album images give a
                // Uri array of 3), then the single data URI, then the camera file, and finally
                // Matisse's result.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                } else if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (requestCode == 3000) {
                    // The camera often returns a non-null intent without data when EXTRA_OUTPUT
                    // was given, so the file at photoPath is used.
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                } else {
                    // 处理文件选择器
                    List<Uri> selected = Matisse.obtainResult(intent);
                    // Reached only for an OK result with neither ClipData nor a data URI on a
                    // non-camera code.
                    results = new Uri[selected.size()];
                    for (int i = 0; i < selected.size(); i++) {
                        results[i] = selected.get(i);
                    }
                }
            } else if (requestCode == 3000) {
                // A null intent for a camera capture still means success: the picture is at
                // photoPath.
                results = new Uri[]{Uri.fromFile(new File(photoPath))};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Tears down the WebView, clears the temporary folders, releases the share SDK, recorder, face
     * feed, RFID power and scan receiver, and logs that the page was left.
     */
    @Override
    protected void onDestroy() {
        // 释放WebView
        if (mWebView != null) {
            // The clients are detached first so that the blank load and cleanup below cannot fire
            // page callbacks into a dying activity.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.clearCache(false);
            mWebView.clearHistory();
            mWebView.clearFormData();
            // The WebView is removed from its parent before destroy, since it must not be attached
            // to the window when destroyed.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // Recordings, compressed photos and downloaded previews exist only for this session.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
        UMShareAPI.get(this).release();
        mediaRecordUtil.releaseService();
        // Clearing the flag ends the faceRunnable loop if it is still running.
        startFacing = false;
        try {
            readerHelp.PowerControll(null,false);
        } catch (Exception e) {
            ToastUtil.toast(this, e.getMessage());
        }
        if (scanReceiver!=null) {
            unregisterReceiver(scanReceiver);
        }
        //记录用户退出页面
        Util.recordEmployeeOperateInfo(LoginMessage.getEmployeeId(),appId,title,webUrl, 1);
        // super.onDestroy runs last, after all cleanup that uses this activity.
        super.onDestroy();
    }

    /**
     * photoPath is saved because the camera app can cause this process to be recreated before the
     * result arrives.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A path already set in this instance takes precedence over the saved one.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    /**
     * previewWindow, dm and mCamera are created by initPreviewWindow and used by the face-preview
     * bridge methods.
     */
    private PopupWindow previewWindow;
    private DisplayMetrics dm;
    private Camera mCamera;

    /**
     * Builds the full-screen popup whose TextureView, once visible, opens the camera and starts
     * addCallBack; it runs once from onCreate, and the popup is then only shown or dismissed.
     */
    private void initPreviewWindow() {
        dm = new DisplayMetrics();
        // getRealMetrics includes the system bars, so the popup covers the whole screen; before
        // Lollipop only the app area is measured.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }
        // 获取界面中显示的组件
        View contentView = getLayoutInflater().inflate(R.layout.pop_face_preview, null);
        MyTextureView textureView = (MyTextureView) contentView.findViewById(R.id.texture_view);
        // 监听TextureView的SurfaceTexture状态变化
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Camera id 1 is opened each time the surface appears, and is released when the
                // surface is destroyed.
                mCamera = Camera.open(1);//打开前置摄像头
                if (mCamera != null) {
                    Camera.Parameters parameters = mCamera.getParameters();
                    Point point = PictureUtil.getBestCameraResolution(parameters, new Point(480.0F, 640.0F), dm);
                    // Width and height are swapped (y, x) for both the view ratio and the preview
                    // size, matching the 90-degree display rotation set below.
                    textureView.setAspectRatio((int) point.y, (int) point.x);
                    parameters.setPreviewSize((int) point.y, (int) point.x);
                    // 获取摄像头支持的对焦模式列表
                    List<String> focusList = parameters.getSupportedFocusModes();
                    if (focusList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        mCamera.setParameters(parameters);
                    }
                    try {
                        // The sensor image is rotated 90 degrees for the portrait preview; frames
                        // sent to the page are rotated separately in faceRunnable.
                        mCamera.setDisplayOrientation(90);
                        mCamera.setPreviewTexture(surface);
                        mCamera.startPreview();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                // Runs even when no camera was opened, but addCallBack does nothing while mCamera
                // is null.
                addCallBack();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Stops the frame loop before releasing the camera, so faceRunnable stops reading
                // new parameters.
                startFacing = false;
                mCamera.stopPreview();
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.release();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        contentView.findViewById(R.id.btn_pop_face_preview_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewWindow.dismiss();
            }
        });
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The popup is focusable and sized to the full display metrics; the background drawable
        // lets it react to outside touches and back.
        previewWindow = new PopupWindow(contentView, width, height, true);
        previewWindow.setBackgroundDrawable(new BitmapDrawable());
        previewWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Shared with the worker thread in faceRunnable: true while frames should be sent, cleared
     * when the surface is destroyed or the activity is destroyed.
     */
    private Boolean startFacing = false;
    /**
     * The latest NV21 preview frame and its camera, overwritten by every preview callback; the
     * loop reads whichever frame is current.
     */
    private byte[] faceData;
    private Camera faceCamera;

    /**
     * Stores each preview frame and, after a 1 s delay, starts faceRunnable on a new thread; the
     * delay makes sure a first frame has arrived before the loop checks faceData.
     */
    private void addCallBack() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    faceData = data;
                    faceCamera = camera;
                }
            });
            startFacing = true;
            // 每隔一秒获取一帧图像
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The worker thread keeps the JPEG and base64 work off the main thread.
                    new Thread(faceRunnable).start();
                }
            }, 1000);
        }
    }

    /**
     * Every second, converts the latest frame to JPEG at quality 80, rotates it 270 degrees,
     * base64-encodes it and sends it to the page's getFacePic; errors for one frame are logged and
     * the loop continues.
     */
    private Runnable faceRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends when startFacing is cleared or no frame is available; a later
            // addCallBack starts a new thread.
            while (startFacing && faceCamera != null && faceData != null) {
                try {
                    Thread.sleep(1000);
                    Camera.Size size = faceCamera.getParameters().getPreviewSize(); //获取预览大小
                    final int w = size.width;  //宽度
                    final int h = size.height;
                    // Preview frames use NV21 by default, and the current preview size is needed
                    // to read the buffer correctly.
                    final YuvImage image = new YuvImage(faceData, ImageFormat.NV21, w, h, null);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    image.compressToJpeg(new Rect(0, 0, w, h), 80, os);
                    byte[] tmp = os.toByteArray();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
                    Bitmap imageBitmap = PhotoBitmapUtils.rotaingImageView(270, bitmap);
                    final String result = PhotoBitmapUtils.bitmapToBase64(imageBitmap);
                    logger.error("收到帧图片aaa" + new Date().getTime());
                    os.close();
                    // The WebView may only be called on the UI thread, so the base64 string is
                    // posted there.
                    GeneralWebActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                mWebView.loadUrl("javascript:getFacePic('" + result + "')");
                            } else {
                                mWebView.evaluateJavascript("getFacePic('" + result + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Listens for scanner broadcasts with the action below and the "barcode_string" extra; the
     * null check keeps a second call from registering twice. onDestroy unregisters it.
     */
    private void initScanBroadcast() {
        if (scanReceiver == null) {
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // barcode_string
                    logger.error("扫码结果：" + intent.getStringExtra("barcode_string"));
                    returnScanResult(intent.getStringExtra("barcode_string"));
                }
            };
            registerReceiver(scanReceiver, new IntentFilter("android.intent.ACTION_DECODE_DATA"));
        }
    }

    /**
     * Sends a scan, from the camera scanner or the broadcast, to the page twice: as
     * backtoresult({type:"result", result}) and through ecanCallBack(true, result).
     */
    private void returnScanResult(String result) {
        logger.error("二维码结果：" + result);
        JSONObject object = new JSONObject();
        try {
            object.put("type", "result");
            object.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:backtoresult(" + object + ")");
        } else {
            mWebView.evaluateJavascript("backtoresult(" + object + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
        ecanCallBack(true, result);
    }

    /**
     * 设置back键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event is handled, so holding back does not repeat the action;
        // the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The page takes over back handling and receives a BackPressed event on window.
            if (shouldInterceptBack) {
                // 拦截系统的back事件，由网页接管
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:window.dispatchEvent(new CustomEvent('BackPressed'))");
                } else {
                    mWebView.evaluateJavascript("javascript:window.dispatchEvent(new CustomEvent('BackPressed'))",null);
                }
            } else {
                // With history the page's back() function runs; otherwise the page is closed and
                // the activity finishes with RESULT_OK.
                if (mWebView.canGoBack()) {
                    webBack();
                } else {
                    closeActivity();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Linear search of tagList by tagUii; returns the index of the first match, or -1 for null,
     * empty or unknown ids.
     */
    private int checkIsExist(String tagUii) {
        int existFlag = -1;
        if ((tagUii == null) || (tagUii.length() <= 0))
            return existFlag;

        for (int i = 0; i < tagList.size(); i++) {
            HashMap<String,String> temp = new HashMap<String,String>();
            temp = tagList.get(i);
            String uii;
            uii = temp.get("tagUii");
            if (tagUii.equals(uii)) {
                existFlag = i;
                break;
            }
        }
        return existFlag;
    }

    /**
     * Merges one read into tagList, keyed by EPC or EPC plus memory, then sends the whole list to
     * the page's rfidCallBack and through ecanCallBack.
     */
    private void addEPCToList(String epc,String tagRssi) {
        if (!TextUtils.isEmpty(epc))
        {
            String[] strValue = epc.split(",");
            String tagUii = "";

            // "E1" stays "E1", while "E1,M1" becomes "EPC:E1\r\nMem:M1", so the same EPC with
            // different memory data counts as a separate tag.
            if(strValue.length == 1 ){
                tagUii = strValue[0];
            }
            else {
                tagUii = "EPC:" + strValue[0] + "\r\n" + "Mem:" + strValue[1];
            }

            int existFlag = checkIsExist(tagUii);

            HashMap<String,String> map = new HashMap<String,String>();
            map.put("tagUii", tagUii);
            // A new entry starts at count 1 with this read's RSSI.
            map.put("tagCount", String.valueOf(1));
            map.put("tagRssi", tagRssi);

            if (existFlag == -1) {
                //列表中不存在的
                tagList.add(map);
            }
            else {
                //列表中已存在的
                HashMap<String,String> temp = new HashMap<String,String>();
                temp = tagList.get(existFlag);
                String tagCount = temp.get("tagCount");
                // The stored count grows by one and the whole entry is replaced, so RSSI always
                // holds the latest read, e.g. a third read of E1 stores tagCount "3".
                int nowCount = Integer.parseInt(tagCount,10);
                nowCount = nowCount + 1;
                map.put("tagCount", String.valueOf(nowCount));

                //替换
                tagList.set(existFlag, map);
            }
        }
        // Runs even when epc was empty and nothing changed, so every reader message results in one
        // push of the full list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:rfidCallBack('"+new Gson().toJson(tagList)+"')");
        } else {
            mWebView.evaluateJavascript("rfidCallBack('"+new Gson().toJson(tagList)+"')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
        ecanCallBack(true,new Gson().toJson(tagList));
    }

    /**
     * Receives reads from the reader library and forwards them as messages to rfidHandler, so that
     * list and WebView updates happen on the main thread.
     */
    public class MsgCallback implements TagCallback{
        @Override
        public void tagCallback(ReadTag tag) {
            String epc = "";
            String mem = "";

            if (tag.epcId != null) {
                epc = tag.epcId.toUpperCase();
            }
            if (tag.memId != null) {
                mem = tag.memId.toUpperCase();
            }

            // Missing ids become empty strings; an empty mem picks the two-part "epc,rssi"
            // message, and an empty epc and mem give ",rssi", which addEPCToList skips.
            String rssi = String.valueOf(tag.rssi);
            //发送epc内容
            Message message = rfidHandler.obtainMessage();
            message.what = MSG_UPDATE_LISTVIEW;

            if(mem.length() == 0) {
                message.obj = epc + "," + rssi;
            }
            else {
                message.obj = epc + "," + mem + "," + rssi;
            }

            rfidHandler.sendMessage(message);
        }

        /**
         * Posts MSG_UPDATE_STOP when the reader stops reading; handleMessage has no branch for
         * that code.
         */
        @Override public void StopReadCallBack() {
            Message message = rfidHandler.obtainMessage();
            message.what = MSG_UPDATE_STOP;
            message.obj = "";
            rfidHandler.sendMessage(message);
        }
    }

    /**
     * Powers the reader on each time the page returns to the front and finishes any mini-program
     * CA flow whose token was stored while the app was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onDestroy powers the reader off again.
            readerHelp.PowerControll(null,true);
            // The token is exchanged with the caSys saved by CACheck or openMiniProgram, and the
            // result goes to the page through ecanCallBack.
            if (!StringUtils.isNull(LoginMessage.getCaInfoToken())) {  // 返回小程序的token
                logger.error("小程序的返回值（本地）已获取");
                Util.getCAInfoForThird(caSys, LoginMessage.getCaInfoToken(), this, new DataCallback() {
                    @Override
                    public void onSuccess(String result) {
                        logger.error("sucess============" + result);
                        ecanCallBack(true, result);
                    }

                    @Override
                    public void onError(String error) {
                        logger.error("error============" + error);
                        ToastUtil.toast(GeneralWebActivity.this, error);
                        ecanCallBack(false, error);
                    }
                });
                // Clearing the token right after the request is sent means a later resume does not
                // send it again.
                LoginMessage.setCaInfoToken(null);
            }
        } catch (Exception e) {
            ToastUtil.toast(this, e.getMessage());
        }
    }

    /**
     * Common reply channel to the page: calls ecan.appMethodResult with two quoted strings, e.g.
     * (true, "a'b") gives ecan.appMethodResult("true","a'b"); a null message arrives as "null".
     */
    private void ecanCallBack(Boolean result, String message) {
        // 参数转义为JS字符串字面量
        String args = JSONObject.quote(String.valueOf(result)) + "," + JSONObject.quote(String.valueOf(message));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:ecan.appMethodResult(" + args + ")");
        } else {
            mWebView.evaluateJavascript("ecan.appMethodResult(" + args + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    /**
     * Response handler for uploadPhotos: shows a loading dialog while the request runs, toasts the
     * outcome, then calls the page's back() on success or closes the activity on error.
     */
    private class handleResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Replaces the dialog's text before showing it, since loadingDialog is shared with the
            // page's startLoading and stopLoading.
            loadingDialog.setLoadingText("提交附件中...");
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
                    // The server can accept the request (success true) and still report failure
                    // through data.flag.
                    if (flag) {
                        ToastUtil.toast(GeneralWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(GeneralWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(GeneralWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(GeneralWebActivity.this, "提交失败！");
            }
            // Runs after every response, whatever its content, so the page always gets back() once
            // a response arrives.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(GeneralWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(GeneralWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(GeneralWebActivity.this, R.string.warn_request_fail);
            }
            // Any network error leaves the page through closeActivity, which also calls the page's
            // delAll().
            closeActivity();
        }
    }

    /**
     * Reads appid, redirect_uri and state from the gateway page's HTML, runs WeCom authorization,
     * and on success calls redirect_uri with the code; once that call succeeds, initData reloads
     * the page.
     */
    private void dealGateway(String result) {
        try {
            // Each pattern takes the first "key":"value" pair with a value free of quotes; a
            // missing key leaves its value null.
            Pattern p = Pattern.compile("\"appid\"\\s*:\\s*\"([^\"]+)\"");
            Pattern p1 = Pattern.compile("\"redirect_uri\"\\s*:\\s*\"([^\"]+)\"");
            Pattern p2 = Pattern.compile("\"state\"\\s*:\\s*\"([^\"]+)\"");
            Matcher m = p.matcher(result);
            Matcher m1 = p1.matcher(result);
            Matcher m2 = p2.matcher(result);
            String appid = null, redirect = null, state = null;
            if (m.find()) {
                appid = m.group(1);
            }
            if (m1.find()) {
                // redirect_uri is URL-encoded in the page, so it is decoded before it is used as
                // the request URL.
                redirect = URLDecoder.decode(m1.group(1), "UTF-8");
            }
            if (m2.find()) {
                state = m2.group(1);
            }
            final String finalAppid = appid;
            final String finalRedirect = redirect;
            final String finalState = state;
            // The SDK instance is registered with the app's schema before the auth request is
            // sent.
            IWWAPI wwAPI = WWAPIFactory.createWWAPI(getApplicationContext());
            wwAPI.registerApp("YOUR_WW_SCHEMA");
            WWAuthMessage.Req req = new WWAuthMessage.Req();
            req.sch = "YOUR_WW_SCHEMA";
            req.appId = "YOUR_WW_CORP_ID";
            req.agentId = "YOUR_WW_AGENT_ID";
            req.state = "dd";
            wwAPI.sendMessage(req, new IWWAPIEventHandler() {
                @Override
                public void handleResp(BaseMessage baseResp) {
                    if (baseResp instanceof WWAuthMessage.Resp) {
                        WWAuthMessage.Resp resp = (WWAuthMessage.Resp) baseResp;
                        // errCode 1 (cancelled) and 2 (failed) are only logged, so the page stays
                        // on the gateway screen.
                        if (resp.errCode == 1) {
                            logger.error("企业微信登录取消");
                        } else if (resp.errCode == 2) {
                            logger.error("企业微信登录失败");
                        } else if (resp.errCode == 0) {
                            logger.error("企业微信登录成功");
                            // The extracted state and appid are sent back only here, in the
                            // redirect query, next to the WeCom code.
                            String url = finalRedirect + "?code=" + resp.code + "&state=" + finalState + "&appid=" + finalAppid;
                            Netroid.addRequest(new JsonObjectPostRequest(url, null, new BasicResponseListener<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    logger.error("企业微信cookie获取成功：" + response.toString());
                                    // A successful response is expected to have set the login
                                    // cookie, so initData rebuilds mObj and loads webUrl again.
                                    initData();
                                }

                                @Override
                                public void onError(NetroidError error) {
                                    super.onError(error);
                                    logger.error("企业微信cookie获取失败：" + error.getMessage());
                                }
                            }));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
