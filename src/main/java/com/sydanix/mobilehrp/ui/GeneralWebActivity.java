/*
 * Hosts a web application in a BridgeWebView and exposes many native functions to its scripts
 * through an object registered as appMethod: photos, files, audio recording, QR scanning, a face
 * preview stream, an RFID reader, a local asset table, sharing and third-party authentication.
 * onCreate reads the launch extras. init then configures the WebView and its clients,
 * initPreviewWindow builds the camera popup, and initData assembles the user payload in mObj and
 * loads the page. Native results go back to the page by evaluating page functions such as
 * getBaseInfo, backtoresult, rfidCallBack and ecan.appMethodResult, so those functions are the
 * contract with the web side. A file chooser request parks its callback in uploadMessage or
 * uploadMessageAboveL until onActivityResult or a cancel path answers it. onDestroy tears down the
 * WebView, clears the working photo folders, powers the reader off and closes the database.
 */
package com.sydanix.mobilehrp.ui;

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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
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
import android.widget.ImageView;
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
import com.sydanix.corelib.util.Log;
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
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.Point;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.myInterface.DataCallback;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.DBHelper;
import com.sydanix.mobilehrp.util.Encrypt;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.MediaRecordUtil;
import com.sydanix.mobilehrp.util.PhotoBitmapUtils;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.util.Util;
import com.sydanix.mobilehrp.widget.MyTextureView;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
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
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * Implements the EasyPermissions callbacks so that granted or denied runtime permissions come back
 * into the same request codes checkPermissions uses: 0 opens the image chooser and 1 starts audio
 * recording.
 */
public class GeneralWebActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * The only WebView of this screen. Every native-to-page call goes through evaluateJavascript
     * on it, or through a javascript: URL passed to loadUrl below KitKat.
     */
    private BridgeWebView mWebView;
    private LoadingDialog loadingDialog;
    private DisplayMetrics dm;
    /**
     * db and database are opened together in init and closed together in onDestroy. The asset
     * query, insert and delete bridge methods all run on this one writable connection on the UI
     * thread.
     */
    private DBHelper db;
    private SQLiteDatabase database;
    public Log logger = LogFactory.getLog(getClass());

    private String title;
    private String appId;
    private String webUrl;
    private String isCollect;
    private String appType;
    private String scanResult;

    /**
     * mObj is rebuilt by every initData call and sent once per load as getBaseInfo's argument.
     * versionMap stays null when the extra is absent or is not valid JSON, and baseInfo then has
     * no versionMap key.
     */
    private JSONObject mObj, versionMap = null;
    /**
     * True until getBaseInfo has been sent for the current initData run. initData sets it back to
     * true, so a reload after the gateway login sends the payload again.
     */
    private Boolean isFirst = true;
    /**
     * Set by the page's takePhoto call and used by compressImage to choose the AffixInfo
     * subfolder, so photos taken for different indexes end up in separate folders.
     */
    private String mIndex;

    private ProgressBar progressBar;

    private MediaRecordUtil mediaRecordUtil;

    /**
     * Remembers which CA flow was last started ("ywx", "ysq" or "ecan"). onResume passes it to
     * getCAInfoForThird when a CA token is waiting in LoginMessage.
     */
    private String caSys;

    /**
     * Target file for the camera app. It is chosen before the capture intent is sent and read
     * again in onActivityResult, which is why it is written to the saved instance state.
     */
    private String photoPath;
    private int FILE_CHOOSER_RESULT_CODE = 1000;

    /**
     * Working folder for MediaRecordUtil recordings and compressed photos. onDestroy deletes the
     * whole folder, so nothing kept here outlives the screen.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";

    // for image files
    private ValueCallback<Uri> uploadMessage;
    // for above lollipop
    private ValueCallback<Uri[]> uploadMessageAboveL;

    // for approve get image files
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * affixArray is the attachment list handed over by the page's downloadPhotos call, and mArray
     * is the grouped list savePreviewFile builds from it. Both are replaced on every
     * downloadPhotos call.
     */
    private JSONArray mArray, affixArray;

    /**
     * Folder into which reimbursePrint decodes base64 content before opening it with a viewer app.
     */
    private String reimbursePrintUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimbursePrint/";

    /**
     * Folder into which downloadFile decodes base64 content before opening it with a viewer app.
     */
    private String downloadUrl = FileUtil.getFilesRootUri() + "/MobileOffice/Download/";

    /**
     * Checked with request code 1 before recording starts.
     */
    private String[] AUDIO_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Checked with request code 0 before the image chooser dialog opens.
     */
    private String[] IMAGE_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private RelativeLayout rlHeader;

    //是否拦截返回键
    private boolean shouldInterceptBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_web);
        title = getIntent().getStringExtra("title");
        appId = getIntent().getStringExtra("appId");
        webUrl = getIntent().getStringExtra("webUrl");
        try {
            // The extra arrives percent-encoded. Decoding turns, for example, %3F back into ?
            // before initData joins it to the server address and adds more query parameters.
            webUrl = URLDecoder.decode(webUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        isCollect = getIntent().getStringExtra("isCollect");
        appType = getIntent().getStringExtra("appType");
        scanResult = getIntent().getStringExtra("scanResult");
        // Optional extra. When it is present and parses as JSON it is forwarded to the page inside
        // baseInfo.versionMap.
        String versionMapStr = getIntent().getStringExtra("versionMap");
        if(!StringUtils.isNull(versionMapStr)){
            try {
                versionMap = new JSONObject(versionMapStr);
                logger.debug("版本信息==========="+versionMap.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Order matters: init creates mWebView, the clients and the RFID handler;
        // initPreviewWindow fills dm for the camera popup; initData then loads the page into the
        // already configured WebView.
        init();
        initPreviewWindow();
        initData();
        //初始化广播接收器
        initScanBroadcast();
    }

    // region Permission
    //申请权限
    private void checkPermissions(int requestCode, String[] permissions) {
        // When every permission is already held, the action for the request code runs at once.
        // Otherwise EasyPermissions shows the rationale text and asks, and the answer comes back
        // through onPermissionsGranted or onPermissionsDenied with the same code.
        try {
            if (EasyPermissions.hasPermissions(this, permissions)) {
                switch (requestCode) {
                    case 0:
                        openImageChooserActivity();
                        break;
                    case 1:
                        mediaRecordUtil.startRecord();
                        break;
                    default:
                        break;
                }

            } else {
                // requestCode is passed through unchanged, so the callbacks below can tell the
                // image chooser (0) from recording (1).
                EasyPermissions.requestPermissions(this, "请注意，该功能需要开启下列权限", requestCode, permissions);
            }
        } catch (Exception e) {
            // Any exception during the check only shows a toast. For code 0 the pending file
            // callback is not answered on this path.
            ToastUtil.toast(this, "权限获取失败，无法使用该功能，请检查相关权限是否开启");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Repeats checkPermissions' switch, because an action that had to wait for the permission
        // dialog resumes here instead.
        switch (requestCode) {
            case 0:
                openImageChooserActivity();
                break;
            case 1:
                mediaRecordUtil.startRecord();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        ToastUtil.toast(this, "未开启相关权限，无法使用该功能");
        // For the image chooser the pending file callback must be answered with null; otherwise
        // the page's file input stays waiting and will not open again.
        if (requestCode == 0) {
            cancelFileChooser();
        }
    }

    // 未选出文件：回传空值，网页的文件选择才能再次打开
    private void cancelFileChooser() {
        // At most one callback is answered. It is then cleared, because a ValueCallback from the
        // WebView is meant to receive exactly one value.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Creates the database, dialog and recorder helpers, installs the WebViewClient and
     * WebChromeClient, applies the WebView settings and wires the RFID reader callback to a
     * UI-thread handler.
     */
    private void init() {
        db = new DBHelper(GeneralWebActivity.this);
        database = db.getWritableDatabase();
        loadingDialog = new LoadingDialog(this);

        // Recordings are written under filesUri, so they are removed with that folder in
        // onDestroy.
        mediaRecordUtil = new MediaRecordUtil(this, filesUri + "/");

        mWebView = findViewById(R.id.wv_general_web);
        //清除缓存标志为true时，清除缓存
        if (!StringUtils.isNull(String.valueOf(LoginMessage.getIsClearH5Cache())) && LoginMessage.getIsClearH5Cache()) {
            mWebView.clearCache(true);
            LoginMessage.setIsClearH5Cache(false);
        }
        progressBar = findViewById(R.id.progressbar);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding, so a page whose
                // certificate fails validation does not open.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Dials instead of navigating. Everything after the last colon becomes the number;
                // for example "tel:010-8888" opens the dialer with 010-8888.
                if (url.contains("tel:")) {//若链接地址含tel:，则调用拨号
                    String mobileNo = url.substring(url.lastIndexOf(":") + 1);
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileNo));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else {
                    // When a ticket is stored and the link stays on the configured server host,
                    // the ticket cookie is written for that URL and returning false lets the
                    // WebView follow the link itself. flush persists the cookie store on Lollipop
                    // and later.
                    if(!TextUtils.isEmpty(AppPreference.getString("bmax_ticket_user", "")) && isSameHost(url)) {
                        CookieManager.getInstance().setCookie(url, "bmax_ticket_user=" + AppPreference.getString("bmax_ticket_user", "") + "; path=/");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().flush();
                        }
                        return false;
                    } else {
                        // Every other link, including all links when no ticket is stored, is
                        // loaded into this same WebView, so navigation never leaves the app here.
                        view.loadUrl(url);
                        return true;
                    }
                }
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    String path = url.replace("http://androidimg", "");
                    try {
                        File imageFile = new File(path.trim());
                        // Only files inside the app's MobileOffice folders are served. Any other
                        // path falls back to normal network handling of the URL.
                        if (!isInAppFolder(imageFile)) {
                            return super.shouldInterceptRequest(view, url);
                        }
                        // The file is streamed with the fixed type image/jpg whatever its real
                        // format. If the file does not exist, the FileNotFoundException is logged
                        // and the request falls through to default handling.
                        FileInputStream fis = new FileInputStream(imageFile);
                        /**  参数分别为: Content-Type,编码,输入流*/
                        return new WebResourceResponse("image/jpg", "UTF-8", fis);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is hidden again in onPageFinished or onReceivedError, and
                // onProgressChanged moves it in between.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The gateway SSO page is not shown to the user as such: its HTML is read back and
                // handed to dealGateway to start the native login.
                if (url.contains("/gatewaysso/index")) {
                    view.evaluateJavascript(
                            "(function() { return document.documentElement.outerHTML; })();",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String html) {
                                    // 这里的html包含整个页面HTML源代码，以字符串形式返回
                                    html = html.replace("\\\"", "\"").replace("\\u003C", "<").replace("\\u003E", ">");
                                    dealGateway(html);
                                }
                            }
                    );
                } else {
                    // For the loadinfo.html start page the payload is sent on the first finish
                    // whatever the progress. Other pages only send it once getProgress reports
                    // 100, so an earlier finish callback is skipped and a later one sends it.
                    if ((webUrl.contains("loadinfo.html"))) {
                        progressBar.setVisibility(View.GONE);
                        if (isFirst) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                // JSONObject.quote turns the payload into a JavaScript string
                                // literal, so getBaseInfo receives a string and not an object. For
                                // example, {"a":1} is passed as "{\"a\":1}".
                                mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")");
                            } else {
                                mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            }
                            // Cleared so that navigating to later pages in the same WebView does
                            // not send the login payload again.
                            isFirst = false;
                        }
                    } else if (mWebView.getProgress() == 100) {
                        progressBar.setVisibility(View.GONE);
                        if (isFirst) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")");
                            } else {
                                mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            }
                            isFirst = false;
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The WebResourceRequest overload is also called for failed sub-resources, so a
                // failed image or script hides the bar as well as a failed main page.
                progressBar.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Single-Uri file chooser entry. The callback is stored in uploadMessage and answered
            // later in onActivityResult or cancelFileChooser; the flow is the same as
            // onShowFileChooser's.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                // On Android 11 and later without all-files access, this dialog only offers to
                // open the system settings. It does not block: the permission check below runs
                // immediately, whichever button is pressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(GeneralWebActivity.this);
                    alert.setCancelable(false);
                    alert.setTitle("提示");
                    alert.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivity(intent);
                        }
                    });
                    alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = alert.create();
                    dialog.show();
                }
                // Runtime permissions exist from Marshmallow on. Older versions open the chooser
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
            }

            // Same flow as the overload above, with an accept type that is ignored.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(GeneralWebActivity.this);
                    alert.setCancelable(false);
                    alert.setTitle("提示");
                    alert.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivity(intent);
                        }
                    });
                    alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = alert.create();
                    dialog.show();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
            }

            // Same flow again, with accept type and capture hints that are ignored.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(GeneralWebActivity.this);
                    alert.setCancelable(false);
                    alert.setTitle("提示");
                    alert.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivity(intent);
                        }
                    });
                    alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = alert.create();
                    dialog.show();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
            }

            // Multi-Uri file chooser entry. The callback goes into uploadMessageAboveL, which
            // onActivityResult checks before the single-Uri one.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(GeneralWebActivity.this);
                    alert.setCancelable(false);
                    alert.setTitle("提示");
                    alert.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivity(intent);
                        }
                    });
                    alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = alert.create();
                    dialog.show();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
                // Returning true tells the WebView that this app now owns filePathCallback and
                // will answer it. Every exit path (picked, cancelled, permission denied, dialog
                // dismissed) therefore has to call onReceiveValue.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Drives the same bar that onPageStarted shows and onPageFinished hides.
                progressBar.setProgress(newProgress);
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        this.mWebView.requestFocusFromTouch();
        this.mWebView.setHorizontalFadingEdgeEnabled(true);
        this.mWebView.setVerticalFadingEdgeEnabled(false);
        this.mWebView.setVerticalScrollBarEnabled(false);
        // Off by default. Only debuggable builds switch it back on below.
        mWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = this.getApplicationInfo();
            // 可调试包时开启WebView调试
            if ((0 != (appInfo.flags & 2))) {
                mWebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // JavaScript must be on: the appMethod bridge, getBaseInfo and every other native-to-page
        // call depend on it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);// 设置支持缩放
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);
        // DOM storage and the database are enabled so that page scripts using localStorage or Web
        // SQL keep working inside this WebView.
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        String appCachePath = mWebView.getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // File access stays on for the WebView itself, but pages loaded from file URLs may not
        // read other files or cross origins. Local images reach the page through the androidimg
        // interception instead.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http sub-resources, such as images,
            // that would otherwise be blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        String userAgentString = webSettings.getUserAgentString();
        // The markers are appended with no space before the first one. For example, "...
        // Safari/537.36" becomes "... Safari/537.36mobile-office uuoffice", so page code has to
        // look for the substring.
        webSettings.setUserAgentString(userAgentString.concat("mobile-office").concat(" uuoffice"));

        // Registers the reader callback before any read can start, so tags reported by the reader
        // always reach rfidHandler.
        readerHelp.SetCallBack(rfidCallback);
        // Handler() with no arguments binds to the looper of the thread running init, which is the
        // main thread from onCreate. Tag messages posted from the reader callback are therefore
        // handled where mWebView may be used.
        rfidHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 在这里主线程中直接处理消息队列中的消息即可。
                try {
                    switch (msg.what) {
                        case MSG_UPDATE_LISTVIEW:
                            // msg.obj is "EPC,RSSI" or "EPC,MEM,RSSI" as built in MsgCallback. For
                            // example, "E200AB,-52" gives epc "E200AB" and rssi "-52", and
                            // "E200AB,0011,-52" gives epc "E200AB,0011" and rssi "-52".
                            String msgstr = msg.obj + "";
                            String[] msgs = msgstr.split(",");

                            if (msgs.length == 2) {
                                addEPCToList(msgs[0], msgs[1]);
                            } else {
                                addEPCToList(msgs[0] + "," + msgs[1], msgs[2]);
                            }

                            break;

                        case MSG_UPDATE_TIME:
                            String useTime = msg.obj + "";

                            break;

                    }
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        };
    }

    /**
     * Builds the payload the page receives through getBaseInfo, builds the start URL and loads it,
     * and registers the bridge. dealGateway calls it again after a successful login, which
     * rebuilds the payload and reloads the page.
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        // Rearms the single getBaseInfo call for the load started at the end of this method.
        isFirst = true;//标记页面加载完成初始化定义变量用于进行首次登录传值
        mObj = new JSONObject();
        try {
            // loadInfo carries the stored login fields plus the current authDate, so the page can
            // authenticate its own requests with the same identity.
            JSONObject loadObj = new JSONObject();
            loadObj.put("hrpId", LoginMessage.getUserId());
            loadObj.put("hrpPwd", LoginMessage.getUserPwd());
            loadObj.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadObj.put("orgNo", LoginMessage.getOrgNo());
            loadObj.put("authDate", getDate());
            // Interface type 3 marks the context "ygt". All other types send an empty context.
            if(LoginMessage.getOrgInterfaceType() == 3){
                loadObj.put("context", "ygt");
            }else {
                loadObj.put("context", "");
            }
            mObj.put("loadInfo", loadObj);

            JSONObject baseObj = new JSONObject();
            baseObj.put("userPhone", LoginMessage.getUserPhone());
            baseObj.put("userGuid", LoginMessage.getUserGuid());
            baseObj.put("deptId", LoginMessage.getDeptId());
            baseObj.put("departmentID", LoginMessage.getDeptGuid());
            baseObj.put("departmentName", LoginMessage.getDeptName());
            baseObj.put("hrpName", LoginMessage.getUserName());
            baseObj.put("userId", LoginMessage.getId());
            baseObj.put("dwbh", LoginMessage.getDwbh());
            baseObj.put("dwbhName", LoginMessage.getDwbhName());
            baseObj.put("employeeName", LoginMessage.getName());
            baseObj.put("dwbhList", LoginMessage.getDwbhList());
            // isCollect and appType come from the launch extras and may be null, in which case
            // org.json leaves those keys out.
            baseObj.put("isCollect", isCollect);
            baseObj.put("appType", appType);
            baseObj.put("isAdminSwitch", LoginMessage.getIsAdminSwitch());
            if(versionMap != null){
                baseObj.put("versionMap", versionMap);
            }
            mObj.put("baseInfo", baseObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The start URL is expected to already have a query string, since "&" is used. For
        // example, "/a/index.html?id=1" with scan result "A B" becomes
        // "/a/index.html?id=1&scanResult=A%20B".
        if(!StringUtils.isNull(scanResult)){
            webUrl = webUrl + "&scanResult=" + Uri.encode(scanResult);
        }
        String weburl;
        if("office.example".contains("gateway.example")) {
            weburl = com.sydanix.mobileoffice.AppConfig.server("http://office.example") + webUrl + "&v=" + System.currentTimeMillis();
        }else{
            // The server address prefixes the relative webUrl, and "&v=" plus the current
            // milliseconds makes every load URL different, so a cached copy of the start page is
            // not reused.
            weburl = com.sydanix.mobileoffice.AppConfig.server("https://office.example") + webUrl + "&v=" + System.currentTimeMillis();
        }
        // The ticket cookie is written for the start URL before loading it, so the first request
        // already carries it. flush persists the cookie store on Lollipop and later.
        if(!TextUtils.isEmpty(AppPreference.getString("bmax_ticket_user", ""))) {
            CookieManager.getInstance().setCookie(weburl, "bmax_ticket_user=" + AppPreference.getString("bmax_ticket_user", "") + "; path=/");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            }
        }
        mWebView.loadUrl(weburl);
        // Exposed to page scripts as window.appMethod. Its @JavascriptInterface methods are called
        // on a WebView background thread, which is why most of them move their work to the UI
        // thread with runOnUiThread.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        Object appMethods = new Object() {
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

            @JavascriptInterface
            public void closePage() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the first-install flag before closing, so later starts no longer
                        // treat the app as freshly installed.
                        AppPreference.putBoolean("app_first_install", false);
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void closeApp() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Finishes with result code 5 and without calling the page's delAll,
                        // unlike closeActivity, so the caller can tell this exit apart.
                        setResult(5);
                        finish();
                    }
                });
            }

            @JavascriptInterface
            public void toast(final String str) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(GeneralWebActivity.this, str);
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

            @JavascriptInterface
            public void takePhoto(String index) {
                // The index is stored on the bridge thread before the UI work runs, so
                // compressImage later uses the folder for this call.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new timestamped file name is used for each capture, for example
                        // rn1700000000000.jpg under MobileOffice/Photos.
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath = photoPath + "/rn" + (new Date()).getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // From Nougat on, the camera app needs a content URI from the
                            // FileProvider with read permission granted. Older versions accept a
                            // plain file URI.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(GeneralWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        // The result comes back in onActivityResult under code 3000. There it is
                        // only delivered to a pending file chooser callback; with none pending,
                        // nothing reaches the page.
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            // Uploads local photos as attachments of record sqdId. affixList is an array of {type,
            // names:[{name}], urls:[{url}]} in which names[j] and urls[j] belong together. The
            // request runs without retries, and handleResponseListener reports the outcome.
            @JavascriptInterface
            public void uploadPhotos(String sqdId, String affixList) {
                String attFileName = "", attType = "";
                ArrayList<File> photos = new ArrayList<>();
                try {
                    JSONArray attArr = new JSONArray(affixList);
                    // A JSON error in any entry stops the parsing there, but the catch below lets
                    // the upload continue with the photos collected so far.
                    for (int i = 0; i < attArr.length(); i++) {
                        JSONObject obj = attArr.getJSONObject(i);
                        String type = obj.getString("type");
                        JSONArray nArr = obj.getJSONArray("names");
                        JSONArray pArr = obj.getJSONArray("urls");
                        for (int j = 0; j < nArr.length(); j++) {
                            JSONObject nObj = nArr.getJSONObject(j);
                            JSONObject pObj = pArr.getJSONObject(j);
                            String nameStr = nObj.getString("name");
                            String urlStr = pObj.getString("url");
                            File photo = new File(urlStr);
                            // Files that are missing or outside the app's MobileOffice folders are
                            // skipped together with their names, so the three lists stay aligned.
                            if (photo.exists() && isInAppFolder(photo)) {
                                // Names and types are comma-joined in step with the photos list.
                                // For example, two kept files of types "invoice" and "receipt"
                                // give attFileName "a.jpg,b.jpg" and attType "invoice,receipt".
                                if (photos.isEmpty()) {
                                    attFileName = nameStr;
                                    attType = type;
                                } else {
                                    attFileName += "," + nameStr;
                                    attType += "," + type;
                                }
                                photos.add(photo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MultipartRequestParams mParams = new MultipartRequestParams();
                // Every request repeats the stored login fields, and the server authenticates it
                // with them.
                mParams.put("hrpId", LoginMessage.getUserId());
                mParams.put("hrpPwd", LoginMessage.getUserPwd());
                mParams.put("hrpUnitId", LoginMessage.getUserUnitId());
                mParams.put("authDate", getDate());
                mParams.put("orgNo", LoginMessage.getOrgNo());
                mParams.put("sqdId", sqdId);
                mParams.put("attFileName", attFileName);
                mParams.put("attType", attType);
                mParams.put("photos", photos);

                MultipartRequest request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, mParams, new handleResponseListener());
                // 60 second timeout, no retries and no backoff, so a slow upload fails once and
                // handleResponseListener.onError closes the screen.
                request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
                Netroid.addRequest(request);
            }

            // Downloads the listed attachments one by one through downloadPhoto and
            // savePreviewFile. The page receives them grouped by type through getAffixList once
            // the last one is saved.
            @JavascriptInterface
            public void downloadPhotos(String affixList) {
                try {
                    affixArray = new JSONArray(affixList);
                    // The result list is reset before the chain starts, so a new call does not add
                    // to an earlier result.
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Opens the in-app QR scanner with request code 0. A result with RESULT_CODE_SCAN goes
            // to returnScanResult.
            @JavascriptInterface
            public void scan() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent newIntent = new Intent();
                        newIntent.setClass(getApplicationContext(), CaptureActivity.class);
                        startActivityForResult(newIntent, 0);
                    }
                });
            }

            // Same as scan, but passes showPhoto through to the scanner activity as an extra.
            @JavascriptInterface
            public void scanForPhoto(String showPhoto) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent newIntent = new Intent();
                        newIntent.setClass(getApplicationContext(), CaptureActivity.class);
                        newIntent.putExtra("showPhoto", showPhoto);
                        startActivityForResult(newIntent, 0);
                    }
                });
            }

            // Replaces the header title with the text sent by the page.
            @JavascriptInterface
            public void changeTitle(final String str) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLeftTitle(str);
                    }
                });
            }

            // Shows a right header button. Each tap calls the page's back function with
            // {"type":"right"}.
            @JavascriptInterface
            public void showMenu() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setOnHeaderRightClickListener(R.mipmap.ic_zcpd_size, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JSONObject msg = new JSONObject();
                                try {
                                    msg.put("type", "right");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    // The JSONObject is concatenated as its JSON text, so back()
                                    // receives an object literal, not a string.
                                    mWebView.loadUrl("javascript:back(" + msg + ")");
                                } else {
                                    mWebView.evaluateJavascript("back(" + msg + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {

                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }

            // Removes the right header button that showMenu installed.
            @JavascriptInterface
            public void closeMenu() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeHeaderRightClickListener();
                    }
                });
            }

            // Expects {"value": {...}} and stores only the inner object as text under
            // assets_check_dept_info. Any other shape is logged and nothing is stored.
            @JavascriptInterface
            public void saveDeptInfo(String deptInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(deptInfo);
                            JSONObject receiveDeptInfo = obj.getJSONObject("value");
                            AppPreference.putString("assets_check_dept_info", String.valueOf(receiveDeptInfo));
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
                        // Qualified with GeneralWebActivity.this because a plain hideHeader() here
                        // would resolve to this bridge method and call itself.
                        GeneralWebActivity.this.hideHeader();
                    }
                });
            }

            // Opens a share board and shares the page's text as plain text, with umShareListener
            // reporting success.
            @JavascriptInterface
            public void share(String str) {
                //分享到微信
                final String shareStr = str;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The board lists only WEIXIN, so the QQ branch below runs only if the
                        // board ever reports that platform.
                        new ShareAction(GeneralWebActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN).setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                if (share_media == SHARE_MEDIA.QQ) {
                                    new ShareAction(GeneralWebActivity.this).setPlatform(SHARE_MEDIA.QQ)
                                            .withText(shareStr).setCallback(umShareListener).share();
                                } else if (share_media == SHARE_MEDIA.WEIXIN) {
                                    new ShareAction(GeneralWebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                            .withText(shareStr).setCallback(umShareListener).share();
                                }
                            }
                        }).open();
                    }
                });
            }

            // Starts audio recording into filesUri after the file access dialog and the audio
            // permission check, the same pattern the file chooser uses.
            @JavascriptInterface
            public void startRecord() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(GeneralWebActivity.this);
                                alert.setCancelable(false);
                                alert.setTitle("提示");
                                alert.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                                alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                        startActivity(intent);
                                    }
                                });
                                alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog dialog = alert.create();
                                dialog.show();
                            }

                            // With the permission already held, checkPermissions starts recording
                            // at once. Otherwise onPermissionsGranted starts it under request code
                            // 1.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                checkPermissions(1, AUDIO_PERMISSIONS);
                            else
                                mediaRecordUtil.startRecord();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Stops recording and sends the file to the page twice: as getRecordFile(base64,
            // times, name) and as a JSON payload through ecanCallBack.
            @JavascriptInterface
            public void stopRecord() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mediaRecordUtil.stopRecord();
                            // When getRecordFile returns null, nothing is sent to the page and
                            // ecanCallBack is not called.
                            if (mediaRecordUtil.getRecordFile() != null) {
                                Map<String, Object> mapMt = mediaRecordUtil.getRecordFile();
                                File file = (File) mapMt.get("file");
                                // The map holds the recorded File under "file" and its length
                                // under "times" as a long. Casting a different type here throws,
                                // and the catch below then reports failure.
                                long times = (long) mapMt.get("times");
                                String eString = Encrypt.file2base64(file);

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    mWebView.loadUrl("javascript:getRecordFile('" + eString + "','"
                                            + times + "','"
                                            + file.getName() + "')");
                                } else {
                                    mWebView.evaluateJavascript("getRecordFile('" + eString + "','"
                                            + times + "','"
                                            + file.getName() + "')", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {

                                        }
                                    });
                                }
                                // The same three values in one JSON object, so pages that only
                                // listen to ecan.appMethodResult also receive the recording.
                                JSONObject ewmDto = new JSONObject();
                                ewmDto.put("file64", eString);
                                ewmDto.put("times", times);
                                ewmDto.put("fileName", file.getName());
                                //录音结果
                                ecanCallBack(true, ewmDto.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any error, including JSON building, reaches the page as a failed
                            // result carrying the exception message.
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
                            // Plays the recording MediaRecordUtil holds. Errors are only logged.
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
                            // Passing true to playEndOrFail ends the current playback.
                            mediaRecordUtil.playEndOrFail(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            /**
             * 开启人脸识别摄像头预览
             */
            @JavascriptInterface
            public void startFacing() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Dismissing first makes a repeated call restart the preview:
                            // dismissing detaches the TextureView, which releases the camera in
                            // onSurfaceTextureDestroyed, and showing it again opens the camera in
                            // onSurfaceTextureAvailable.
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

            /**
             * 关闭网页中人脸识别摄像头预览
             */
            @JavascriptInterface
            public void stopFacing() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing detaches the TextureView, and onSurfaceTextureDestroyed then
                        // stops the frame loop and releases the camera.
                        if (previewWindow.isShowing()) {
                            previewWindow.dismiss();
                        }
                    }
                });
            }
            /**
             * 获取手机ip地址
             *
             */
            @JavascriptInterface
            public String getIpAddress() {
                // Runs on the bridge thread and returns the address straight to the calling
                // script, with no callback.
                return Util.getIPAddress(getApplicationContext());
            }
            /**
             * 获取手机ip地址，通过回调返回
             *
             */
            @JavascriptInterface
            public void getIpInfo() {
                // Callback variant of getIpAddress: the address goes to ecan.appMethodResult, or
                // the error message on failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String ip = Util.getIPAddress(getApplicationContext());
                            //IP地址
                            ecanCallBack(true, ip);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ecanCallBack(false, e.getMessage());
                        }
                    }
                });
            }

            //打印
            @JavascriptInterface
            public void reimbursePrint(String fileContent, String fileName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Decodes the page's base64 content into reimbursePrintUrl under fileName,
                        // then hands it to whatever app can view that MIME type.
                        File file = FileUtil.base64ToFile(fileContent, fileName, reimbursePrintUrl);
                        try {
                            //调用系统组件方式打开文件
                            Uri uri;
                            // The content URI uses the package name plus ".fileProvider" as
                            // authority, so it has to match the provider declared for this
                            // package.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(
                                        getApplicationContext(),
                                        getPackageName() + ".fileProvider",
                                        file);
                            } else uri = Uri.fromFile(file);
                            //指定特定应用有可读权限
                            grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, FileUtil.getMIMEtype(file.getPath()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when no installed app handles the MIME type, among other
                            // failures.
                            ToastUtil.toast(getApplicationContext(), "无法打开该类型文件，请先安装相应软件后再次尝试");
                        }
                    }
                });
            }

            //下载
            @JavascriptInterface
            public void downloadFile(String fileContent, String fileName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same flow as reimbursePrint, writing into downloadUrl instead, with a
                        // message that also suggests copying the file to another device.
                        File file = FileUtil.base64ToFile(fileContent, fileName, downloadUrl);
                        try {
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(
                                        getApplicationContext(),
                                        getPackageName() + ".fileProvider",
                                        file);
                            } else uri = Uri.fromFile(file);
                            //指定特定应用有可读权限
                            grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, FileUtil.getMIMEtype(file.getPath()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.toast(getApplicationContext(), "无法打开该类型文件，请先安装相应软件后再次尝试，或者拷贝文件到其他设备上查看");
                        }
                    }
                });
            }
            /**
             * rfid连接
             *
             * @param ComPort  串口
             * @param BaudRate 波特率
             * @param logswitch 开关
             */
            @JavascriptInterface
            public void rfidConnect(String ComPort, int BaudRate,int logswitch) {
                // Connects the reader on the given serial port and baud rate. Any failure only
                // shows the exception message as a toast.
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
            /**
             * rfid断开连接
             */
            @JavascriptInterface
            public void rfidDisconnect() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The tag list is cleared before disconnecting, so read counts start
                            // again from 1 on the next session.
                            tagList.clear();
                            readerHelp.DisConnect();
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                        }
                    }
                });
            }
            /**
             * rfid读取参数
             *
             */
            @JavascriptInterface
            public String rfidGetInventoryPatameter() {
                // Reads the inventory parameters twice: once on the UI thread, sending the result
                // through ecanCallBack, and once on the bridge thread, returning the JSON directly
                // to the script. On failure the direct return value is null.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ReaderParameter mRp = readerHelp.GetInventoryPatameter();
                            String s = new Gson().toJson(mRp);
                            ecanCallBack(true, s);
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                            ecanCallBack(false, e.getMessage());
                        }
                    }
                });
                try {
                    return new Gson().toJson(readerHelp.GetInventoryPatameter());
                } catch (Exception e) {
                    ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                    return null;
                }
            }
            /**
             * rfid设置参数
             *
             */
            @JavascriptInterface
            public void rfidSetInventoryPatameter(String reParam) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The page sends ReaderParameter as JSON in Gson's field naming. A
                            // parse or reader error only shows a toast.
                            ReaderParameter rp = new Gson().fromJson(reParam, ReaderParameter.class);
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
                            // Errors are reported only as a toast. Tags found arrive through
                            // MsgCallback like those from a continuous read.
                            readerHelp.ScanRfid();
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                        }
                    }
                });
            }

            /**
             * rfid开始读取
             *
             */
            @JavascriptInterface
            public void rfidStartRead() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Starts a continuous read. Each tag the reader reports comes through
                            // MsgCallback and rfidHandler into addEPCToList, which sends the whole
                            // list to the page.
                            readerHelp.StartRead();
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                        }
                    }
                });
            }

            /**
             * rfid停止读取
             *
             */
            @JavascriptInterface
            public void rfidStopRead() {
                // Stops the continuous read through RunnableReInitApp, which calls StopRead.
                runOnUiThread(new RunnableReInitApp());
            }

            // Calls StopRead. It is named RunnableReInitApp but serves rfidStopRead.
            class RunnableReInitApp implements Runnable {
                @Override
                public void run() {
                    try {
                        readerHelp.StopRead();
                    } catch (Exception e) {
                        ToastUtil.toast(GeneralWebActivity.this, e.getMessage());
                    }
                }
            };
            @JavascriptInterface
            public void reInitApp() {
            }
            /**
             * 获取WIFI连接信息
             *
             */
            @JavascriptInterface
            public String getWifiInfo() {
                // Read on the bridge thread and returned to the script directly; the same string
                // is also sent through ecanCallBack on the UI thread.
                String str = Util.getWifiInfo(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ecanCallBack(true, str);
                    }
                });
                return str;
            }
            /**
             * CA认证
             *
             */
            @JavascriptInterface
            public void CACheck(String caSystem, String agentId) {
                // Stored before branching so that onResume can finish the flow with the same
                // system when a token comes back. A value other than "ywx" or "ysq" starts nothing
                // and sends no callback.
                caSys = caSystem;
                // "ywx" runs two steps in a row: the certificate check, then getCAInfoForThird
                // with its result. Either step's error reaches the page as a failed result.
                if("ywx".equals(caSys)) {
                    Util.checkYWXCert(GeneralWebActivity.this, new DataCallback() {
                        @Override
                        public void onSuccess(String result) {
                            logger.error("sucess============" + result);
                            Util.getCAInfoForThird(caSys, result,GeneralWebActivity.this, new DataCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    logger.error("sucess============" + result);
                                    ecanCallBack(true, result);
                                }
                                @Override
                                public void onError(String errorMsg) {
                                    logger.error("error============" + errorMsg);
                                    ToastUtil.toast(GeneralWebActivity.this, errorMsg);
                                    ecanCallBack(false, errorMsg);
                                }
                            });
                        }

                        @Override
                        public void onError(String errorMsg) {
                            logger.error("error============" + errorMsg);
                            ToastUtil.toast(GeneralWebActivity.this, errorMsg);
                            ecanCallBack(false, errorMsg);
                        }
                    });
                }else if("ysq".equals(caSys)){
                    // "ysq" fetches launch info and opens a mini program. Its answer is not sent
                    // here; it comes back later through the CA token that onResume picks up.
                    Util.getAppletInfoForThird(caSys,"","","",GeneralWebActivity.this,agentId,new DataCallback() {
                        @Override
                        public void onSuccess(String result) {
                            logger.error("sucess============" + result);
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                IWXAPI api = WXAPIFactory.createWXAPI(GeneralWebActivity.this, "YOUR_WX_APP_ID");
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = resultObj.optString("userName");
                                // "&backType=App" is appended to the returned path as it stands,
                                // so the returned path is expected to already contain a query
                                // string.
                                req.path = resultObj.optString("path") + "&backType=App";
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                                api.sendReq(req);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ecanCallBack(false, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            logger.error("error============" + errorMsg);
                            ToastUtil.toast(GeneralWebActivity.this, errorMsg);
                            ecanCallBack(false, errorMsg);
                        }
                    });
                }
            }

            /***
             * 判断是否为ecanmo
             */
            @JavascriptInterface
            public void checkIfEcanMO() {
                // Always answers "true", so a page can detect that it runs inside this app.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ecanCallBack(true, "true");
                    }
                });
            }

            /**
             * 获取蓝牙信息
             *
             */
            @JavascriptInterface
            public void getBlueInfo() {
                // The Bluetooth info string is sent through ecanCallBack exactly as Util returns
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String str = Util.getBlueInfo();
                        ecanCallBack(true, str);
                    }
                });
            }

            // Opens the URL in a separate titled web activity; this screen stays underneath.
            @JavascriptInterface
            public void openNewPage(String weburl) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intents = new Intent();
                        intents.setClass(GeneralWebActivity.this, GeneralWithTitleWebActivity.class);
                        intents.putExtra("webUrl", weburl);
                        startActivity(intents);
                    }
                });
            }

            /**
             * 获取当前页面版本信息
             *
             */
            @JavascriptInterface
            public void getPageVersion() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the WebView's current URL, which differs from webUrl after in-page
                        // navigation.
                        String str = Util.getPageVersionFromUrl(mWebView.getUrl());
                        ecanCallBack(true, str);
                    }
                });
            }

            /**
             * 获取当前App版本信息
             *
             */
            @JavascriptInterface
            public void getAppVersion() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the installed app's version name through ecanCallBack.
                        String str = Util.getAppVersionName(GeneralWebActivity.this);
                        ecanCallBack(true, str);
                    }
                });
            }

            /**
             * 生物识别认证
             */
            @JavascriptInterface
            public void bioAuthCheck() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both outcomes are shown as a toast and sent to the page through
                        // ecanCallBack.
                        Util.bioAuthCheck(GeneralWebActivity.this, new DataCallback() {
                            @Override
                            public void onSuccess(String result) {
                                logger.error("sucess============" + result);
                                //认证成功
                                ToastUtil.toast(GeneralWebActivity.this, result);
                                ecanCallBack(true, result);
                            }

                            @Override
                            public void onError(String errorMsg) {
                                logger.error("error============" + errorMsg);
                                //认证失败
                                ToastUtil.toast(GeneralWebActivity.this, errorMsg);
                                ecanCallBack(false, errorMsg);
                            }
                        });
                    }
                });
            }
            /**
             * CA/V证认证
             */
            @JavascriptInterface
            public void pwdAuthCheck() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same pattern as bioAuthCheck, for the password or certificate check Util
                        // performs.
                        Util.pwdAuthCheck(GeneralWebActivity.this, new DataCallback() {
                            @Override
                            public void onSuccess(String result) {
                                logger.error("sucess============" + result);
                                //认证成功
                                ToastUtil.toast(GeneralWebActivity.this, result);
                                ecanCallBack(true, result);
                            }

                            @Override
                            public void onError(String errorMsg) {
                                logger.error("error============" + errorMsg);
                                //认证失败
                                ToastUtil.toast(GeneralWebActivity.this, errorMsg);
                                ecanCallBack(false, errorMsg);
                            }
                        });
                    }
                });
            }

            /***
             * 打开轻应用
             * @param userName
             * @param path
             * @param appId
             * @param miniprogramType
             * @param extInfo
             * @param needUserInfo
             */
            @JavascriptInterface
            public void openMiniProgram(String userName, String path, String appId, int miniprogramType, String extInfo, boolean needUserInfo) {
                // Uses the "ecan" system to fetch launch info for the given mini program, then
                // opens it with the page's extInfo. The page's mObj payload is appended when
                // needUserInfo is true.
                caSys ="ecan";
                Util.getAppletInfoForThird(caSys,userName,path,appId,GeneralWebActivity.this,"",new DataCallback() {
                    @Override
                    public void onSuccess(String result) {
                        logger.error("sucess============" + result);
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            IWXAPI api = WXAPIFactory.createWXAPI(GeneralWebActivity.this, "YOUR_WX_APP_ID");
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = resultObj.optString("userName");
                            // Nothing here URL-encodes the values. For example, path "pages/a",
                            // extInfo "x" and needUserInfo false give "pages/a?extInfo=x"; with
                            // true, "&userInfo=" plus mObj's JSON text is added.
                            req.path = resultObj.optString("path") + "?extInfo=" + extInfo + (needUserInfo ? "&userInfo=" + mObj.toString() : "");
                            req.miniprogramType = miniprogramType;
                            api.sendReq(req);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ecanCallBack(false, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        logger.error("error============" + errorMsg);
                        ToastUtil.toast(GeneralWebActivity.this, errorMsg);
                        ecanCallBack(false, errorMsg);
                    }
                });
            }

            /**
             * 资产库中查找信息
             *
             */
            @JavascriptInterface
            public void queryAssetsInfo(String hbdwbh, String cardNumbers) {
                // Returns the stored card_info objects for the organisation and unit as a JSON
                // array. An empty hbdwbh falls back to the user's unit id, and empty cardNumbers
                // returns every row of that unit.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String dwbh = hbdwbh;
                        if(StringUtils.isNull(dwbh)) dwbh = LoginMessage.getUserUnitId();
                        String orgId = LoginMessage.getOrgId();
                        // The trailing space lets the optional "and card_number in (...)" clause
                        // be appended directly.
                        StringBuilder sql = new StringBuilder("select * from hrp_assets_info where org_id=? and hbdwbh=? ");
                        List<String> params = new ArrayList<>();
                        params.add(orgId);
                        params.add(dwbh);
                        if (!StringUtils.isNull(cardNumbers)) {
                            List<String> cardArr = Arrays.asList(cardNumbers.split(","));
                            // One placeholder per card number. For example, "A1,B2" gives "in
                            // (?,?)" with parameters [orgId, dwbh, "A1", "B2"], so the numbers are
                            // bound and never spliced into the SQL.
                            String placeholders = TextUtils.join(",", Collections.nCopies(cardArr.size(), "?"));
                            sql.append("and card_number in (");
                            sql.append(placeholders);
                            sql.append(")");
                            params.addAll(cardArr);
                        }
                        String[] sqlParams = new String[params.size()];
                        sqlParams = params.toArray(sqlParams);

                        Cursor cursor = database.rawQuery(sql.toString(), sqlParams);
                        JSONArray resultArr = new JSONArray();
                        try {
                            while (cursor.moveToNext()) {
                                // Each row's card_info is the full JSON object addAssetsInfo
                                // stored, so it parses back into what the page sent.
                                @SuppressLint("Range") String json = cursor.getString(cursor.getColumnIndexOrThrow("card_info"));
                                JSONObject jsonObj = new JSONObject(json);
                                resultArr.put(jsonObj);
                            }
                        } catch (Exception e) {
                            // A row that fails to parse stops the loop, but the rows already
                            // collected are still returned as a success below.
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                        ecanCallBack(true, resultArr.toString());
                    }
                });
            }

            /**
             * 插入资产
             *
             */
            @JavascriptInterface
            public void addAssetsInfo(String hbdwbh, String cardInfo) {
                // Stores each object of the cardInfo array as one row keyed by organisation, unit
                // and card_number. The whole batch is one transaction that either commits or is
                // rolled back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        database.beginTransaction();
                        try {
                            String dwbh = hbdwbh;
                            if(StringUtils.isNull(hbdwbh)) dwbh = LoginMessage.getUserUnitId();
                            String orgId = LoginMessage.getOrgId();
                            JSONArray jsonArray = new JSONArray(cardInfo);
                            // OR IGNORE skips rows the table's constraints reject instead of
                            // failing the batch, so the reply below does not tell which cards were
                            // actually added.
                            SQLiteStatement stmt = database.compileStatement("insert OR IGNORE into hrp_assets_info (org_id, hbdwbh, card_number, card_info) values (?, ?, ?, ?)");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // A missing card_number becomes an empty string rather than an
                                // error.
                                String cardNumber = jsonObject.optString("card_number");
                                stmt.bindString(1, orgId);
                                stmt.bindString(2, dwbh);
                                stmt.bindString(3, cardNumber);
                                stmt.bindString(4, jsonObject.toString());
                                stmt.executeInsert();
                                // The compiled statement is reused for every row; bindings are
                                // cleared between rows.
                                stmt.clearBindings();
                            }
                            database.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ecanCallBack(false, e.getMessage());
                            // The finally block still runs endTransaction. Without
                            // setTransactionSuccessful every row inserted so far is rolled back.
                            return;
                        } finally {
                            database.endTransaction();
                        }
                        ecanCallBack(true, "插入成功");
                    }
                });
            }

            /**
             * 删除资产
             *
             */
            @JavascriptInterface
            public void deleteAssetsInfo(String hbdwbh, String cardNumbers) {
                // Deletes rows for the organisation and unit using the same placeholder scheme as
                // queryAssetsInfo. Empty cardNumbers deletes every row of that unit.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String dwbh = hbdwbh;
                        if(StringUtils.isNull(dwbh)) dwbh = LoginMessage.getUserUnitId();
                        String orgId = LoginMessage.getOrgId();
                        StringBuilder sql = new StringBuilder("delete from hrp_assets_info where org_id=? and hbdwbh=? ");
                        List<String> params = new ArrayList<>();
                        params.add(orgId);
                        params.add(dwbh);
                        if (!StringUtils.isNull(cardNumbers)) {
                            List<String> cardArr = Arrays.asList(cardNumbers.split(","));
                            String placeholders = TextUtils.join(",", Collections.nCopies(cardArr.size(), "?"));
                            sql.append("and card_number in (");
                            sql.append(placeholders);
                            sql.append(")");
                            params.addAll(cardArr);
                        }
                        String[] sqlParams = new String[params.size()];
                        sqlParams = params.toArray(sqlParams);

                        String sqlStr = sql.toString();
                        // Card numbers are bound as arguments. The reply is "删除成功" even when no
                        // row matched.
                        database.execSQL(sqlStr, sqlParams);
                        ecanCallBack(true, "删除成功");
                    }
                });
            }

            //是否拦截返回键
            @JavascriptInterface
            public void backControl(boolean flag) {
                // While true, the back key is handed to the page as a BackPressed event in
                // onKeyDown instead of navigating or closing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shouldInterceptBack = flag;
                    }
                });
            }
        };
        return appMethods;
    }

    private boolean isSameHost(String url) {
        String host = Uri.parse(com.sydanix.mobileoffice.AppConfig.server("https://office.example")).getHost();
        return url != null && host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * True only if the file's canonical path lies strictly below one of the app's MobileOffice
     * folders, the shared files root or the app's external files dir.
     */
    private boolean isInAppFolder(File file) {
        try {
            // Canonical paths resolve "..", "." and symbolic links, so "MobileOffice/../other.jpg"
            // is compared as its real location and does not match.
            String path = file.getCanonicalPath();
            List<String> bases = new ArrayList<>();
            bases.add(FileUtil.getFilesRootUri() + "/MobileOffice");
            File externalDir = getExternalFilesDir(null);
            if (externalDir != null) {
                bases.add(externalDir.getPath() + "/MobileOffice");
            }
            for (String base : bases) {
                String basePath = new File(base).getCanonicalPath();
                // Requiring the separator after the base stops a sibling such as
                // ".../MobileOfficeX/a.jpg" from matching ".../MobileOffice", and the base folder
                // itself is not accepted.
                if (path.startsWith(basePath + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests attachment i of affixArray. The response listener saves it and asks for i+1, so
     * attachments are fetched strictly one after another in list order. An empty list makes
     * getJSONObject(0) throw, which is logged and nothing reaches the page.
     */
    private void downloadPhoto(int i) {
        try {
            String attId = affixArray.getJSONObject(i).getString("id");
            Map<String, Object> params = new HashMap<>();
            params.put("attId", attId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            // The listener keeps the index i, so the saved file is matched to the right entry of
            // affixArray.
            Request<JSONObject> request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params,
                    new getDetailResponseListener(i));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a hex string into bytes, two digits per byte. For example, "0a1b" gives {10, 27}, and
     * "ff" gives 255, which narrows to -1. Returns null for null, empty or odd-length input, or
     * any non-hex pair.
     */
    public static byte[] hex2byte(String hex) {
        if (hex == null)
            return null;
        String h = hex.trim();
        int l = h.length();
        if (l == 0 || (l % 2) == 1)
            return null;
        byte[] b = new byte[l / 2];
        try {
            for (int i = 0; i < h.length();) {
                // The "0X" prefix makes Integer.decode read the pair as hexadecimal.
                b[i / 2] = (byte) Integer.decode("0X" + h.substring(i, i + 2)).intValue();
                i += 2;
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes attachment i's bytes to a timestamped file under mUrl and adds it to mArray, then
     * continues the chain or, after the last index, hands the grouped list to the page's
     * getAffixList.
     */
    private void savePreviewFile(byte[] data, int i) {
        try {
            JSONObject affixObj = affixArray.getJSONObject(i);
            String attType = affixObj.getString("attTypeName");
            String fileName = affixObj.getString("name");

            // The name is "rn" plus the current milliseconds with no extension, so it does not
            // reveal the attachment's type.
            String filePath = mUrl + "/rn" + (new Date()).getTime();
            InputStream inputStream = new ByteArrayInputStream(data);
            File fileFromBytes = new File(filePath);
            fileFromBytes.getParentFile().mkdirs();
            FileOutputStream os = new FileOutputStream(fileFromBytes);
            byte[] buffer = new byte[1024];
            int bytesRead;
            //read from is to buffer
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.flush();
            //close resources
            os.close();
            inputStream.close();

            // The first attachment always opens a new group of the shape uploadPhotos accepts:
            // {type, names:[{name}], urls:[{url}]}.
            if (i == 0) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("type", attType);
                JSONArray nArr = new JSONArray();
                JSONObject nObj = new JSONObject();
                nObj.put("name", fileName);
                nArr.put(nObj);
                itemObj.put("names", nArr);
                JSONArray pArr = new JSONArray();
                JSONObject pObj = new JSONObject();
                pObj.put("url", fileFromBytes.getPath());
                pArr.put(pObj);
                itemObj.put("urls", pArr);
                mArray.put(itemObj);
            } else {
                // Only consecutive attachments of the same type share a group. For example, types
                // [A, A, B] give two groups, but [A, B, A] give three.
                if (attType.equals(affixArray.getJSONObject(i - 1).getString("attTypeName"))) {
                    // 与上一个附件同类型时，追加到最后一组
                    JSONObject lastObj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nObj = new JSONObject();
                    nObj.put("name", fileName);
                    lastObj.getJSONArray("names").put(nObj);
                    JSONObject pObj = new JSONObject();
                    pObj.put("url", fileFromBytes.getPath());
                    lastObj.getJSONArray("urls").put(pObj);
                } else {
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("type", attType);
                    JSONArray nArr = new JSONArray();
                    JSONObject nObj = new JSONObject();
                    nObj.put("name", fileName);
                    nArr.put(nObj);
                    itemObj.put("names", nArr);
                    JSONArray pArr = new JSONArray();
                    JSONObject pObj = new JSONObject();
                    pObj.put("url", fileFromBytes.getPath());
                    pArr.put(pObj);
                    itemObj.put("urls", pArr);
                    mArray.put(itemObj);
                }
            }

            // The next download starts only after this one is saved. If any step fails, the chain
            // stops and getAffixList is never called.
            if (i < affixArray.length() - 1) {
                downloadPhoto(i + 1);
            } else {
                // The loading dialog is only dismissed here, after the last attachment.
                loadingDialog.dismiss();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:getAffixList(" + JSONObject.quote(mArray.toString()) + ")");
                } else {
                    mWebView.evaluateJavascript("getAffixList(" + JSONObject.quote(mArray.toString()) + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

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
     * Reports the uploadPhotos result. A loading dialog is shown while the request runs, a toast
     * reports success or failure, and the page is then sent back, or the screen closes on a
     * network error.
     */
    private class handleResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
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
                // Success needs both success=true and data.flag=true. When success is false, the
                // server's msg is shown.
                if (success) {
                    JSONObject dataObj = response.getJSONObject("data");
                    Boolean flag = dataObj.getBoolean("flag");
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
            // The page's back function runs after every parsed or unparsed success response,
            // including one where the server refused the upload.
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
            // Any network error closes the whole screen after the toast.
            closeActivity();
        }
    }

    /**
     * Handles one attachment download. It decodes the hex "image" field and passes the bytes with
     * its index to savePreviewFile, which continues the chain.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Index into affixArray of the attachment this request fetched.
         */
        private int i;

        public getDetailResponseListener(int i) {
            this.i = i;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject dataObj = response.getJSONObject("data");
                    String file = dataObj.getString("image");
                    // hex2byte returns null for odd-length or malformed hex. savePreviewFile then
                    // fails, the catch below only logs it, and the chain stops.
                    byte[] bytes = hex2byte(file);
                    savePreviewFile(bytes, i);
                } else {
                    // When the server reports failure, the chain stops here and the page receives
                    // nothing.
                    Toast.makeText(GeneralWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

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
     * Asks the page to run delAll, then finishes with RESULT_OK.
     */
    private void closeActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:delAll()");
        } else {
            mWebView.evaluateJavascript("delAll()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Sends the page's own back function rather than WebView.goBack, so the page decides what back
     * means. The cache mode is set back to the default first.
     */
    private void webBack() {
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:back()");
        } else {
            mWebView.evaluateJavascript("back()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    /**
     * Whether the user picked an option in the chooser dialog. Dismissing the dialog without a
     * pick answers the pending file callback with null.
     */
    private Boolean hasChoosed;
    /**
     * Offers camera, album or any file. The camera option writes to photoPath with code 3000;
     * album and file both return with code 3003.
     */
    private void openImageChooserActivity() {
        hasChoosed = false;
        // A fresh file name is chosen before the dialog opens, so a camera pick has its target
        // ready.
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath + "/rn" + (new Date()).getTime() + ".jpg";

        View view = LayoutInflater.from(GeneralWebActivity.this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWebActivity.this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        // Tapping outside or pressing back cancels the dialog without a pick, and the page's file
        // input is then released.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!hasChoosed) {
                    cancelFileChooser();
                }
            }
        });
        AlertDialog dialog = builder.create();
        LinearLayout fileLayout = view.findViewById(R.id.ll_dialog_asset_upload_type_file);
        fileLayout.setVisibility(View.VISIBLE);
        TextView tvCapture = view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvAlbum = view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        TextView tvFile = view.findViewById(R.id.tv_dialog_asset_upload_type_file);
        tvCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before dialog.dismiss, because dismissing runs the listener above, which
                // would otherwise cancel the callback being filled.
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(GeneralWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                // Multiple selection is allowed. Several picked images come back as ClipData,
                // which onActivityResultAboveL turns into several URIs.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");//选择图片
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });
        tvFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                // Accepts any MIME type, so non-image files can be attached too.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dispatches results by request code: 0 for the scanner, 3000 for the camera, 3003 for album
     * or file pickers, 666 for an authentication result. Anything else, including a cancelled 3000
     * or 3003, answers the pending file callback with null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The share SDK needs every activity result to finish its own flows, so this runs before
        // the local dispatch.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // A scan that returns any other result code falls to the final else and only cancels a
        // pending file callback.
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            //该条件判断是扫描之后返回的结果编码（1）
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            returnScanResult(scanResult);
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Nothing to answer when neither callback is pending.
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                Uri uri = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else if (requestCode == 3003
                && resultCode == RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                // The single-Uri callback receives only getData; a multi-selection that comes back
                // only as ClipData gives it null.
                Uri result = data.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if(requestCode == 666){
            if(resultCode == RESULT_OK){
                ToastUtil.toast(GeneralWebActivity.this, "认证成功");
                ecanCallBack(true, "认证成功");
            }else{
                ToastUtil.toast(GeneralWebActivity.this, "认证失败");
                ecanCallBack(false, "认证失败");
            }
        } else {
            // Releases the page's file input for cancelled pickers, so it can open again.
            cancelFileChooser();
        }
    }

    /**
     * Scales the image at path with PictureUtil, writes it compressed into
     * filesUri/AffixInfo<mIndex> under the same file name and adds it to the gallery. Returns null
     * on an IO error.
     */
    private File compressImage(String path) {
        try {
            File dir = new File(filesUri + "/AffixInfo" + mIndex);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Bitmap bm = PictureUtil.getSmallBitmap(path);
            String fileName = new File(path).getName();
            File file = new File(dir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // 150 is passed to BitmapCompressor as its size argument, and the result overwrites
            // the file created above.
            BitmapCompressor.compressBitmap(bm, 150, file);
            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // && binds tighter than ||, so this reads: an unknown request code, or no pending
        // multi-Uri callback, returns at once.
        if (requestCode != FILE_CHOOSER_RESULT_CODE  && requestCode != 3000 && requestCode != 3003 || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Priority: ClipData for multiple picks, then the single data URI, then the
                // photoPath file for a camera result, and finally Matisse's result list for any
                // other picker.
                if (clipData != null) {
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
                    List<Uri> list = Matisse.obtainResult(intent);
                    results = new Uri[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        Uri uri = list.get(i);
                        results[i] = uri;
                    }
                }
            } else {
                // A camera result with no intent still yields photoPath, since the camera wrote
                // there.
                if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                }
            }
        }
        // results stays null for a cancelled or failed pick, which releases the page's file input
        // without files.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Only a completed share shows feedback; start, error and cancel are silent.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtil.toast(GeneralWebActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Releases everything this screen set up: WebView, working folders, share SDK, recorder, face
     * loop, RFID power, scan receiver and database. It also records the exit with the launch title
     * and URL.
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The clients are removed first, so the blank load below does not run this screen's
            // callbacks.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            // Loads an empty page so the current page's scripts stop before the WebView is
            // destroyed.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.clearCache(false);
            mWebView.clearHistory();
            mWebView.clearFormData();
            // The WebView is removed from its parent before destroy, since a WebView still
            // attached to the view tree should not be destroyed.
            ViewParent viewGroup = mWebView.getParent();
            if (viewGroup != null) {
                ((ViewGroup) viewGroup).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // Deletes recordings, compressed photos and downloaded attachment previews, so these files
        // never outlive the screen.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
        UMShareAPI.get(this).release();
        mediaRecordUtil.releaseService();
        // Ends the face frame loop in faceRunnable at its next check.
        startFacing = false;
        try {
            // Powers the reader off. onResume switches it on again whenever this screen returns.
            readerHelp.PowerControll(null,false);
        } catch (Exception e) {
            ToastUtil.toast(this, e.getMessage());
        }

        // scanReceiver was registered in onCreate, so it is unregistered here to match.
        if(scanReceiver != null)
            unregisterReceiver(scanReceiver);

        // The last argument 1 is passed to Util.recordEmployeeOperateInfo together with the
        // employee, appId, title and the decoded webUrl.
        Util.recordEmployeeOperateInfo(LoginMessage.getEmployeeId(), appId, title, webUrl, 1);
        if (database != null) {
            database.close();
        }
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target across activity recreation, so a capture that finishes after the
        // activity was recreated still finds its file.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores only when nothing has set photoPath since recreation.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    // region 网页端人脸识别功能 + 网页端扫描二维码功能

    private PopupWindow previewWindow;
    /**
     * The camera the face preview opens on each surface creation and releases on each surface
     * destruction.
     */
    private Camera mCamera;

    /**
     * Builds a full-screen popup holding a TextureView. Showing it opens camera 1 and streams
     * frames; dismissing it releases the camera. startFacing and stopFacing control it from the
     * page.
     */
    private void initPreviewWindow() {
        dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            // Real metrics include the system bars, so the popup size below covers the whole
            // physical screen on Lollipop and later.
            this.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }
        View cv = getLayoutInflater().inflate(R.layout.pop_face_preview, null);
        MyTextureView textureView = cv.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Camera.open(1) opens the camera with id 1 each time the popup's surface appears.
                mCamera = Camera.open(1);
                if (mCamera != null) {
                    Camera.Parameters parameters = mCamera.getParameters();
                    // The sizes go in as 480 wide, 640 high, and the chosen size is applied with x
                    // and y swapped. For example, a best size of (640, 480) becomes a 480x640
                    // preview, matching the 90 degree display orientation set below.
                    Point screen = new Point(480.0F, 640.0F);
                    Point bestSize = PictureUtil.getBestCameraResolution(parameters, screen, dm);
                    textureView.setAspectRatio((int) bestSize.y, (int) bestSize.x);
                    parameters.setPreviewSize((int) bestSize.y, (int) bestSize.x);
                    List<String> focasModes = parameters.getSupportedFocusModes();
                    // Autofocus is used only when the device lists it. The parameters are also
                    // applied only in that case, so the preview size set above takes effect only
                    // together with it.
                    if (focasModes.contains("auto")) {
                        parameters.setFocusMode("auto");
                        mCamera.setParameters(parameters);
                    }
                    try {
                        // Rotates the on-screen preview by 90 degrees. This does not change the
                        // frame bytes, which is why faceRunnable rotates each picture itself.
                        mCamera.setDisplayOrientation(90);
                        mCamera.setPreviewTexture(surface);
                        mCamera.startPreview();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Starts frame capture once the preview runs. addCallBack does nothing if the
                // camera did not open.
                addCallBack();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Ends the frame loop before the camera is released, so faceRunnable stops reading
                // frames from a released camera.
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
        ImageView cancelImg = cv.findViewById(R.id.btn_pop_face_preview_cancel);
        cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewWindow.dismiss();
            }
        });
        int wms = dm.widthPixels;
        int hms = dm.heightPixels;
        // A full-screen popup that takes focus, so it receives touches and the cancel button while
        // shown.
        previewWindow = new PopupWindow(cv, wms, hms, true);
        // A background drawable is set on the popup, which lets touches outside it and the back
        // key dismiss it on older platform versions.
        previewWindow.setBackgroundDrawable(new BitmapDrawable());
        previewWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Latest preview frame and its camera, written by the preview callback and read by
     * faceRunnable on its own thread.
     */
    private byte[] faceData;
    private Camera faceCamera;
    private Boolean startFacing = false;

    /**
     * Records every preview frame into faceData and faceCamera, sets startFacing and starts
     * faceRunnable on a new thread one second later.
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
            // The one second delay gives the preview time to deliver a first frame. faceRunnable's
            // loop exits at once while faceData is still null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //开启子线程处理当前帧图片
                    new Thread(faceRunnable).start();
                }
            }, 1000);
        }
    }

    /**
     * Once a second, converts the latest frame to JPEG, rotates it by 270 degrees, base64-encodes
     * it and sends it to the page's getFacePic. Exceptions are logged and the loop goes on.
     */
    private Runnable faceRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs until startFacing is cleared by surface destruction or onDestroy, or until
            // frame data disappears.
            while (startFacing && faceCamera != null && faceData != null) {
                try {
                    Thread.sleep(1000);
                    Camera.Size localSize = faceCamera.getParameters().getPreviewSize();
                    // Preview frames are NV21, the camera preview's default format, sized by the
                    // current preview size.
                    YuvImage localYuvImage = new YuvImage(faceData, ImageFormat.NV21, localSize.width, localSize.height, null);
                    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 80 JPEG of the full frame.
                    localYuvImage.compressToJpeg(new Rect(0, 0, localSize.width, localSize.height), 80, localByteArrayOutputStream);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(localByteArrayOutputStream.toByteArray(), 0, localByteArrayOutputStream.size());
                    // The 270 degree rotation uprights the picture to match the rotated on-screen
                    // preview.
                    bitmap = PhotoBitmapUtils.rotaingImageView(270, bitmap);
                    String result = PhotoBitmapUtils.bitmapToBase64(bitmap);
                    logger.error("收到帧图片aaa" + new Date().getTime());
                    localByteArrayOutputStream.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //发送图片
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                // The base64 text is placed in a single-quoted JavaScript string
                                // as produced.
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
     * 初始化广播接收器，接收扫描结果
     */
    private BroadcastReceiver scanReceiver = null;
    /**
     * Registers one receiver for android.intent.ACTION_DECODE_DATA broadcasts and forwards their
     * barcode_string extra as a scan result, exactly like a scanner activity result.
     */
    private void initScanBroadcast(){
        if(scanReceiver == null) {
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    logger.error("扫码结果：" + intent.getStringExtra("barcode_string"));
                    returnScanResult(intent.getStringExtra("barcode_string"));
                }
            };
            //注册intent过滤条件
            registerReceiver(scanReceiver, new IntentFilter("android.intent.ACTION_DECODE_DATA"));
        }
    }

    // 二维码网页回调
    private void returnScanResult(String scanResult) {
        // Sends the result to the page twice: as backtoresult({"type":"result","result":...}) and
        // through ecanCallBack, so pages using either hook receive it.
        logger.error("二维码结果：" + scanResult);
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", "result");
            msg.put("result", scanResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // msg is concatenated as JSON text, so backtoresult receives an object literal.
            mWebView.loadUrl("javascript:backtoresult(" + msg + ")");
        } else {
            mWebView.evaluateJavascript("backtoresult(" + msg + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
        //扫码结果
        ecanCallBack(true, scanResult);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    //拦截返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event of a press is handled, which ignores auto-repeat. The back
        // key is always consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // With interception on, the page gets a BackPressed CustomEvent on window and decides
            // what happens.
            if (shouldInterceptBack) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:window.dispatchEvent(new CustomEvent('BackPressed'))");
                } else {
                    mWebView.evaluateJavascript("javascript:window.dispatchEvent(new CustomEvent('BackPressed'))", null);
                }
            } else {
                // Otherwise back runs the page's back function while the WebView has history, and
                // closes the screen when it has none.
                if (mWebView.canGoBack()) webBack();
                else closeActivity();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    // endregion

    //region RFID
    /**
     * INIT VARIABLE
     */
    private ReaderHelp readerHelp = new ReaderHelp();
    /**
     * Registered with readerHelp in init and turns each reader event into a rfidHandler message.
     */
    private MsgCallback rfidCallback = new MsgCallback();//回调函数
    /**
     * One map per distinct tag with tagUii, tagCount and tagRssi. Cleared on rfidDisconnect; the
     * full list is sent to the page after every read.
     */
    private ArrayList<HashMap<String, String>> tagList = new ArrayList<HashMap<String, String>>();//已经被扫描到的标签的集合

    // RFID JS方法回调
    private Handler rfidHandler;
    /**
     * The reader's event sink. Each callback only packs text into a Message for rfidHandler, so
     * all list and WebView work happens on the UI thread.
     */
    public class MsgCallback implements TagCallback {
        @Override
        public void tagCallback(ReadTag tag) {
            String epcStr = "";
            String memStr = "";

            // Both ids are uppercased, so the same tag always gives the same key in checkIsExist.
            if (tag.epcId != null) {
                epcStr = tag.epcId.toUpperCase();
            }

            if (tag.memId != null) {
                memStr = tag.memId.toUpperCase();
            }

            String rssi = String.valueOf(tag.rssi);

            Message msg = rfidHandler.obtainMessage();
            msg.what = MSG_UPDATE_LISTVIEW;

            // A tag without memory data gives "EPC,RSSI", otherwise "EPC,MEM,RSSI". The handler
            // decides how to split by counting the comma-separated parts.
            if (memStr.length() == 0) {
                msg.obj = epcStr + "," + rssi;
            } else {
                msg.obj = epcStr + "," + memStr + "," + rssi;
            }

            rfidHandler.sendMessage(msg);
        }

        /**
         * Posts a stop message with an empty payload to rfidHandler.
         */
        @Override
        public void StopReadCallBack() {
            Message msg = rfidHandler.obtainMessage();
            msg.what = MSG_UPDATE_STOP;
            msg.obj = "";
            rfidHandler.sendMessage(msg);
        }
    }
    /**
     * Adds a new tag with count 1, or replaces an existing entry with one whose count is one
     * higher and whose RSSI is the latest. The whole list then goes to the page as JSON through
     * rfidCallBack and ecanCallBack.
     */
    private void addEPCToList(final String epc, final String eRssi) {
        if (!TextUtils.isEmpty(epc)) {
            int index = -1;
            String[] epcArr = epc.split(",");
            String mEpc = "";
            String mMem = "";
            mEpc = "";
            mMem = "";
            // An EPC alone is the key as is. With memory data the key becomes
            // "EPC:<epc>\r\nMem:<mem>", so the same EPC with different memory counts as a
            // different tag.
            if (epcArr.length == 1) {
                mEpc = epcArr[0];
            } else {
                mEpc = "EPC:" + epcArr[0] + "\r\n" + "Mem:" + epcArr[1];
            }

            // 查找是否已存在
            index = checkIsExist(mEpc);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("tagUii", mEpc);
            map.put("tagCount", String.valueOf(1));
            map.put("tagRssi", eRssi);

            if (index == -1) // 若为列表中新标签,直接加入列表
            {
                tagList.add(map);

            } else // 若之前扫描过则在原始标签的次数上加一
            {
                // Example: a tag stored with count 3 and read again with RSSI -48 is replaced by a
                // map with count 4 and RSSI -48.
                int tagcount = Integer.parseInt(tagList.get(index).get("tagCount"), 10) + 1;
                map.put("tagCount", String.valueOf(tagcount));
                tagList.set(index, map);
            }
        }
        // An empty epc skips the list update, but the current list is still sent to the page.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:rfidCallBack('" + new Gson().toJson(tagList) + "')");
        } else {
            mWebView.evaluateJavascript("rfidCallBack('" + new Gson().toJson(tagList) + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
        //返回结果
        ecanCallBack(true, new Gson().toJson(tagList));
    }
    // Returns the position of the tagUii is in the tagList
    private int checkIsExist(String tagUii) {
        // Linear search by exact tagUii. Returns the list index, or -1 for a new tag or an empty
        // key.
        HashMap<String, String> temp = new HashMap<String, String>();

        int existflag = -1;

        if (tagUii == null || tagUii.length() == 0)
            return existflag;

        String tempUii = null;
        String tempUii2 = null;

        String spinnerUii = tagUii;

        for (int i = 0; i < tagList.size(); i++) {
            temp = tagList.get(i);
            tempUii = temp.get("tagUii");

            tempUii2 = spinnerUii;

            if (tempUii2.equals(tempUii)) {
                existflag = i;
                break;
            }
        }

        return existflag;
    }
    //endregion

    // region VARIABLE
    private final static int MSG_UPDATE_LISTVIEW = 0x00;
    /**
     * Handler codes: 0x00 carries a tag, 0x01 a time text. 0x02 and 0x03 are further codes;
     * StopReadCallBack sends 0x03.
     */
    private final static int MSG_UPDATE_TIME = 0x01;
    private final static int MSG_UPDATE_ERROR = 0x02;
    private final static int MSG_UPDATE_STOP = 0x03;

    /**
     * Powers the reader on every time the screen comes to the front. A CA token waiting in
     * LoginMessage is finished here with the system stored in caSys.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //打开电源开关
        try {
            readerHelp.PowerControll(null,true);
            // The token is cleared right after the lookup starts, so it is processed once even if
            // the screen resumes again.
            if(!StringUtils.isNull(LoginMessage.getCaInfoToken())) {
                logger.error("收到小程序的返回值（本地）");
                Util.getCAInfoForThird(caSys, LoginMessage.getCaInfoToken(), this, new DataCallback() {
                    @Override
                    public void onSuccess(String result) {
                        logger.error("sucess============" + result);
                        ecanCallBack(true, result);
                    }
                    @Override
                    public void onError(String errorMsg) {
                        logger.error("error============" + errorMsg);
                        ToastUtil.toast(GeneralWebActivity.this, errorMsg);
                        ecanCallBack(false, errorMsg);
                    }
                });
                LoginMessage.setCaInfoToken(null);
            }
        } catch (Exception e) {
            ToastUtil.toast(this, e.getMessage());
        }
    }
    /**
     * Delivers results to the page's ecan.appMethodResult as two single-quoted strings, the flag
     * as 'true' or 'false' and the message escaped so it cannot end the string early.
     */
    private void ecanCallBack(Boolean successFlag,String responstMsg){
        // 转义后再拼入JS单引号字符串
        String escapedMsg = responstMsg == null ? null : responstMsg.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Backslashes are doubled before quotes are escaped, so the added backslashes are not
        // doubled again. For example, it's becomes it\'s, and a null message arrives as the text
        // 'null'.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:ecan.appMethodResult('" + successFlag + "','" + escapedMsg + "')");
        } else {
            mWebView.evaluateJavascript("ecan.appMethodResult('" + successFlag + "','" + escapedMsg + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }
    /**
     * Pulls appid, redirect_uri and state from the gateway page's HTML and starts a native
     * work-app authorization. On success it posts the returned code to redirect_uri and, when that
     * succeeds, calls initData to reload the start page.
     */
    private void dealGateway(String html){
        try {
            // Each pattern takes the first quoted value after its key. For example, "appid" :
            // "wx1" gives wx1. A missing key leaves the value null, which is then concatenated
            // into the URL as the text null.
            Pattern pattern = Pattern.compile("\"appid\"\\s*:\\s*\"([^\"]+)\"");
            Pattern pattern2 = Pattern.compile("\"redirect_uri\"\\s*:\\s*\"([^\"]+)\"");
            Pattern pattern3 = Pattern.compile("\"state\"\\s*:\\s*\"([^\"]+)\"");
            Matcher matcher = pattern.matcher(html);
            Matcher matcher2 = pattern2.matcher(html);
            Matcher matcher3 = pattern3.matcher(html);
            final String appid = matcher.find() ? matcher.group(1) : null; // 提取第一个匹配到的app_id
            // redirect_uri is percent-decoded because it is embedded encoded in the page.
            final String redirect_uri = matcher2.find() ? java.net.URLDecoder.decode(matcher2.group(1), "UTF-8") : null; // 提取redirect_uri的值
            final String state = matcher3.find() ? matcher3.group(1) : null;// 提取state的值
            IWWAPI iwwapi = WWAPIFactory.createWWAPI(getApplicationContext());
            iwwapi.registerApp("YOUR_WWAUTH_SCHEME");
            WWAuthMessage.Req req = new WWAuthMessage.Req();
            req.sch = "YOUR_WWAUTH_SCHEME";
            req.appId = "YOUR_WEWORK_CORP_ID";
            req.agentId = "YOUR_WEWORK_AGENT_ID";
            // The authorization request always uses the state dd. The state read from the page is
            // only forwarded in the redirect call below.
            req.state = "dd";
            iwwapi.sendMessage(req, new IWWAPIEventHandler() {
                @Override
                public void handleResp(BaseMessage baseResp) {
                    if (baseResp instanceof WWAuthMessage.Resp) {
                        WWAuthMessage.Resp resp = (WWAuthMessage.Resp) baseResp;
                        // errCode 1 is handled as cancelled and 2 as failed; both are only logged
                        // and the page stays where it is.
                        if (resp.errCode == 1) {
                            //企业微信登录取消
                            logger.error("企业微信登录取消");
                        } else if (resp.errCode == 2) {
                            //企业微信登录失败
                            logger.error("企业微信登录失败");
                        } else if (resp.errCode == 0) {
                            //登录成功
                            logger.error("企业微信登录成功");
                            // The redirect request carries the code, the page's state and the
                            // appid in its query string with a null body.
                            Netroid.addRequest(new JsonObjectPostRequest(redirect_uri + "?code=" + resp.code + "&state=" + state + "&appid=" + appid, null,
                                    new BasicResponseListener<JSONObject>() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            logger.error("企业微信cookie获取成功：" + response.toString());
                                            // initData reloads the start page and rebuilds mObj,
                                            // so the page receives getBaseInfo again.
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // endregion
}
