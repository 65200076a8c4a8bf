/*
 * Hosts a business H5 page in a BridgeWebView and gives that page native features through a
 * JavaScript object named appMethod. onCreate reads the page URL and options from the launching
 * Intent and may ask the server for module versions. init then configures the WebView, location
 * and RFID plumbing, and initData builds the user-info JSON, rewrites the URL, loads it and
 * registers the bridge. The page calls bridge methods on a WebView background thread, and most of
 * them hop to the UI thread and answer through ecanCallBack (ecan.appMethodResult in the page) or
 * through named page functions such as getBaseInfo, getAffixList, backtoresult, rfidCallBack and
 * getFacePic. Shared fields tie the asynchronous steps together: the file-chooser callbacks and
 * photoPath link a chooser launch to onActivityResult, tagList collects RFID reads, placeObject
 * holds the latest location, and the SQLite database caches asset cards until onDestroy releases
 * everything.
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
import android.content.res.AssetFileDescriptor;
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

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
import com.sydanix.mobilehrp.widget.zxing.camera.CameraManager;
import com.sydanix.mobilehrp.widget.zxing.decoding.CaptureActivityHandler;
import com.sydanix.mobilehrp.widget.zxing.decoding.InactivityTimer;
import com.sydanix.mobilehrp.widget.zxing.view.ViewfinderView;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.prirotix.rfid.Connect;
import com.prirotix.rfid.DataListener;
import com.prirotix.rfid.PhoneModuleController;
import com.prirotix.rfid.RFIDModuleController;
import com.prirotix.rfid.TagScanData;
import com.rfid.trans.ReadTag;
import com.rfid.trans.ReaderHelp;
import com.rfid.trans.ReaderParameter;
import com.rfid.trans.TagCallback;
import com.talrovik.rfidservice.sdk.DataUtils;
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
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity that hosts the page. It is its own EasyPermissions callback, so camera, storage and
 * audio grants come back to onPermissionsGranted and onPermissionsDenied here. It is also its own
 * SurfaceHolder.Callback, so the half-screen scanner opens the camera only once surfaceCreated
 * reports a surface.
 */
public class GeneralWithTitleWebActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks,SurfaceHolder.Callback {
    /**
     * Request code that onActivityResult and onActivityResultAboveL accept as a file-chooser
     * result. They accept it next to 3000 for a camera capture and 3003 for the album and file
     * picks that openImageChooserActivity launches.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;

    /**
     * Target file of the next camera capture, a timestamped .jpg under the app's external files
     * dir. It is set before the camera intent starts and read back when the camera returns without
     * data, so onSaveInstanceState keeps it across activity recreation.
     */
    private String photoPath;
    /**
     * CA system name from the last CACheck or openMiniProgram call. onResume passes it to
     * Util.getCAInfoForThird when a CA token has been left in LoginMessage, so it must still hold
     * the value of the call that started the external step.
     */
    private String caSys;

    /**
     * Working folder for voice recordings, which MediaRecordUtil writes here, and for
     * compressImage output. onDestroy deletes it together with mUrl, so nothing stored here
     * outlives the page.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Cache folder for the attachment images that downloadPhoto fetches; savePreviewFile writes
     * timestamped files here and onDestroy deletes the folder.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Output folders for reimbursePrint and downloadFile. Unlike filesUri and mUrl, onDestroy does
     * not clear them, so printed and downloaded files stay on the device.
     */
    private String reimbursePrintUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimbursePrint/";
    private String downloadUrl = FileUtil.getFilesRootUri() + "/MobileOffice/Download/";

    private BridgeWebView mWebView;
    private SQLiteDatabase database;
    /**
     * Local SQLite helper and its writable database, both opened in init. The asset bridge methods
     * query, insert into and delete from hrp_assets_info through database, and onDestroy closes
     * both.
     */
    private DBHelper db;
    private LoadingDialog loadingDialog;

    private MediaRecordUtil mediaRecordUtil;
    /**
     * Base64 recording handed in through LoginMessage at launch. getRecordFile returns it to the
     * page; it stays empty when no recording was passed.
     */
    private String recordFile64 = "";

    /**
     * Permission sets used by checkPermissions. The audio set goes with request code 1 and starts
     * recording when granted; the image set goes with request code 0 and opens the chooser.
     */
    private String[] AUDIO_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] IMAGE_PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * affixArray is the attachment list given to downloadPhotos, which downloadPhoto walks one
     * entry at a time. mArray collects the saved files grouped by type, in the same shape
     * uploadPhotos accepts, and is handed to getAffixList after the last entry.
     */
    private JSONArray mArray, affixArray;

    /**
     * Index string given to takePhoto. compressImage appends it to the AffixInfo folder name, so
     * compressed photos for different entries land in separate folders.
     */
    private String mIndex;
    /**
     * User and context JSON built in initData, holding loadInfo and baseInfo objects. It is pushed
     * to the page through getBaseInfo after the first full load, appended raw to non-MOPW URLs as
     * userInfo, and optionally appended to a mini program path.
     */
    private JSONObject mObj;

    /**
     * Scanner feedback flags. initCapture turns playBeep off when the ringer is not in normal mode
     * and always sets vibrate; playBeepSoundAndVibrate reads both on each decode.
     */
    private boolean vibrate;
    private boolean playBeep;
    private MediaPlayer mediaPlayer;
    /**
     * True while the half-scan SurfaceView has a surface. surfaceCreated opens the camera only on
     * the change from false to true, and surfaceDestroyed resets it.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private InactivityTimer inactivityTimer;
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    private String characterSet;
    private SeekBar sb;
    /**
     * Decode handler for the half-screen scanner, created by initCamera once the driver opens.
     * onPause quits and nulls it so the next initCamera builds a fresh one; initCapture and
     * handleDecode send it restart_preview messages.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Set false when the chooser dialog opens and true when the user taps one of its options; the
     * dialog's dismiss listener cancels the file chooser only while it is still false.
     */
    private Boolean hasChoosed;
    /**
     * Pending file-chooser callbacks: uploadMessage comes from the single-Uri openFileChooser
     * overloads and uploadMessageAboveL from onShowFileChooser. Every path that answers one nulls
     * it afterwards, and each must be answered, even with null, before the page can open its
     * chooser again.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ProgressBar progressBar;

    /**
     * Module version table from the Intent extra, keyed by short module names or by product codes.
     * It stays null when the extra is missing or fails to parse, and onCreate forces it to null
     * when the server check is skipped; null leaves the URL without a version segment.
     */
    private JSONObject versionMap = null;

    private String appId;
    private String title;
    private String webUrl;
    private String appType;
    private String isCollect;
    private String scanResult;
    /**
     * Makes onPageFinished push getBaseInfo only once per initData call, even though the page may
     * report several finished loads.
     */
    private Boolean isFirst = true;
    private String model;
    private RFIDModuleController rfidModuleController;
    /**
     * Reader driver for the first RFID module. rfidCallback receives its tag reads and posts them
     * to rfidHandler, which turns them into tagList entries.
     */
    private ReaderHelp readerHelp = new ReaderHelp();
    private MsgCallback rfidCallback = new MsgCallback();
    private Handler rfidHandler;
    /**
     * RFID tags seen since the last clear, each a map with tagUii, tagCount and tagRssi.
     * addEPCToList updates it and sends the whole list to the page; rfidDisconnect, rfidClose and
     * onDestroy clear it.
     */
    private ArrayList<HashMap<String, String>> tagList = new ArrayList<HashMap<String, String>>();
    private BroadcastReceiver scanReceiver = null;
    /**
     * Set by the page through backControl. When true, onKeyDown hands the back key to the page as
     * a BackPressed event instead of navigating.
     */
    private boolean shouldInterceptBack = false;
    private AMapLocationClient locationClient;
    /**
     * Latest location as latitude, longitude, address and rotate, overwritten by
     * MyLocationListener on each successful fix. receiveAppLocation returns it, and it is an empty
     * object until the first fix.
     */
    private JSONObject placeObject = new JSONObject();
    private FrameLayout flGeneralWebCapture;
    private FrameLayout flGeneralWeb;
    private RelativeLayout rl_capture;
    /**
     * A third of the screen height, set in initCapture and used to place the scan hint text.
     */
    private int mHeight;
    private ImageView imgvFlash;
    private Boolean openFlash = false;

    /**
     * Share result listener for the share bridge method; only a successful share shows a toast,
     * while start, error and cancel are ignored.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtil.toast(GeneralWithTitleWebActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };


    /**
     * Handles the module-version response that load3Version requests. Every failure path,
     * including a false success flag or a JSON problem, falls through to checkVersion with an
     * empty object.
     */
    private class get3VersionResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                if (success) {
                    JSONObject dataObj = response.getJSONObject("data");
                    // Treats the data as missing when it is empty, or when it lacks acct but has
                    // flag; anything else is taken as a version table.
                    if (dataObj == null || dataObj.length() <= 0 || !dataObj.has("acct") && dataObj.has("flag")) {
                        throw new Exception("获取不到版本信息");
                    } else {
                        checkVersion(dataObj);
                    }
                } else {
                    throw new Exception("获取不到版本信息");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // With an empty table every newVersion lookup in checkVersion comes out empty, so
                // the page's version is compared against an empty latest version.
                checkVersion(new JSONObject());
            }
        }
    }

    /**
     * Compares the version this page was opened with, taken from versionMap, with the server's
     * version from dataObj for the same module, chosen by the module path segment in webUrl. Each
     * module accepts a short key or a product-code key and prefers the short key. If the two
     * strings differ, a non-cancelable dialog tells the user to re-enter from the workbench and
     * finishes the activity; equal strings, including both empty, leave the page alone. Exceptions
     * are only logged.
     */
    private void checkVersion(JSONObject dataObj) {
        try {
            String version = "";
            String newVersion = "";
            // Both chains test path segments without the #/ suffix, so the URL only has to contain
            // a segment such as /reimbursement/ anywhere; at most one branch runs, checked in the
            // order listed.
            if (webUrl.contains("/reimbursement/") && (versionMap.has("er") || versionMap.has("CW-20-V3.0"))) {
                if (versionMap.has("er")) {
                    version = versionMap.getJSONObject("er").optString("version");
                } else {
                    version = versionMap.getJSONObject("CW-20-V3.0").optString("version");
                }
            } else if (webUrl.contains("/asset-maintenance/") && (versionMap.has("asst") || versionMap.has("ZC-10-V3.0"))) {
                if (versionMap.has("asst")) {
                    version = versionMap.getJSONObject("asst").optString("version");
                } else {
                    version = versionMap.getJSONObject("ZC-10-V3.0").optString("version");
                }
            } else if (webUrl.contains("/contract-apply/") && (versionMap.has("om") || versionMap.has("SX-10-V3.0"))) {
                if (versionMap.has("om")) {
                    version = versionMap.getJSONObject("om").optString("version");
                } else {
                    version = versionMap.getJSONObject("SX-10-V3.0").optString("version");
                }
            } else if (webUrl.contains("/srms/") && (versionMap.has("srms") || versionMap.has("SX-20--V3.0"))) {
                if (versionMap.has("srms")) {
                    version = versionMap.getJSONObject("srms").optString("version");
                } else {
                    version = versionMap.getJSONObject("SX-20--V3.0").optString("version");
                }
            } else if (webUrl.contains("/purchase/") && (versionMap.has("ml") || versionMap.has("ZC-20-V3.0"))) {
                if (versionMap.has("ml")) {
                    version = versionMap.getJSONObject("ml").optString("version");
                } else {
                    version = versionMap.getJSONObject("ZC-20-V3.0").optString("version");
                }
            } else if (webUrl.contains("/zcg/") && versionMap.has("zcg")) {
                version = versionMap.getJSONObject("zcg").optString("version");
            } else if (webUrl.contains("/hr/") && (versionMap.has("hr")||versionMap.has("RL-10-V1.0"))) {
                if (versionMap.has("hr")) {
                    version = versionMap.getJSONObject("hr").optString("version");
                } else {
                    version = versionMap.getJSONObject("RL-10-V1.0").optString("version");
                }
            } else if (webUrl.contains("/hr_wmp/") && versionMap.has("hr_wmp")) {
                version = versionMap.getJSONObject("hr_wmp").optString("version");
            }
            // Same module selection applied to the server data, so both values come from the same
            // key family. Example: webUrl contains /hr/, versionMap has hr at 1.0 and dataObj has
            // only RL-10-V1.0 at 1.1; version is 1.0, newVersion is 1.1 and the dialog appears.
            if (webUrl.contains("/reimbursement/") && (dataObj.has("er") || dataObj.has("CW-20-V3.0"))) {
                if (dataObj.has("er")) {
                    newVersion = dataObj.getJSONObject("er").optString("version");
                } else {
                    newVersion = dataObj.getJSONObject("CW-20-V3.0").optString("version");
                }
            } else if (webUrl.contains("/asset-maintenance/") && (dataObj.has("asst") || dataObj.has("ZC-10-V3.0"))) {
                if (dataObj.has("asst")) {
                    newVersion = dataObj.getJSONObject("asst").optString("version");
                } else {
                    newVersion = dataObj.getJSONObject("ZC-10-V3.0").optString("version");
                }
            } else if (webUrl.contains("/contract-apply/") && (dataObj.has("om") || dataObj.has("SX-10-V3.0"))) {
                if (dataObj.has("om")) {
                    newVersion = dataObj.getJSONObject("om").optString("version");
                } else {
                    newVersion = dataObj.getJSONObject("SX-10-V3.0").optString("version");
                }
            } else if (webUrl.contains("/srms/") && (dataObj.has("srms") || dataObj.has("SX-20--V3.0"))) {
                if (dataObj.has("srms")) {
                    newVersion = dataObj.getJSONObject("srms").optString("version");
                } else {
                    newVersion = dataObj.getJSONObject("SX-20--V3.0").optString("version");
                }
            } else if (webUrl.contains("/purchase/") && (dataObj.has("ml") || dataObj.has("ZC-20-V3.0"))) {
                if (dataObj.has("ml")) {
                    newVersion = dataObj.getJSONObject("ml").optString("version");
                } else {
                    newVersion = dataObj.getJSONObject("ZC-20-V3.0").optString("version");
                }
            } else if (webUrl.contains("/zcg/") && dataObj.has("zcg")) {
                newVersion = dataObj.getJSONObject("zcg").optString("version");
            } else if (webUrl.contains("/hr/") && (dataObj.has("hr")||dataObj.has("RL-10-V1.0"))) {
                if (dataObj.has("hr")) {
                    newVersion = dataObj.getJSONObject("hr").optString("version");
                } else {
                    newVersion = dataObj.getJSONObject("RL-10-V1.0").optString("version");
                }
            } else if (webUrl.contains("/hr_wmp/") && dataObj.has("hr_wmp")) {
                newVersion = dataObj.getJSONObject("hr_wmp").optString("version");
            }
            // Plain string comparison with no version ordering, so any difference, newer or older,
            // triggers the dialog.
            if (!version.equals(newVersion)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle("提示");
                builder.setMessage("当前页面版本为：" + version + "，最新版本为：" + newVersion + "，请返回工作台重新进入");
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        GeneralWithTitleWebActivity.this.finish();
                    }
                });
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the Intent extras, decides whether to check versions, then builds the page. init must
     * run before initData because initData loads the URL into the WebView that init finds and
     * configures. initPreviewWindow sets up the popup and the display metrics that startFacing and
     * stopHalfScan use later.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        logger.error("进入共享H5----------------");
        // Title suppression has to be requested before setContentView, since Android rejects
        // requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_with_title_web);
        showClose();

        title = getIntent().getStringExtra("title");
        setLeftTitle(title);
        webUrl = getIntent().getStringExtra("webUrl");
        appId = getIntent().getStringExtra("appId");
        try {
            // The URL extra is decoded once, so the contains, indexOf and substring checks later
            // on see plain characters such as # and /.
            webUrl = URLDecoder.decode(webUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        isCollect = getIntent().getStringExtra("isCollect");
        appType = getIntent().getStringExtra("appType");
        scanResult = getIntent().getStringExtra("scanResult");
        String versionMapStr = getIntent().getStringExtra("versionMap");
        // A missing or malformed versionMap extra leaves versionMap null; parse errors are only
        // logged.
        if (!StringUtils.isNull(versionMapStr)) {
            try {
                versionMap = new JSONObject(versionMapStr);
                logger.debug("版本信息===========" + versionMap.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        model = PhoneModuleController.getPDAModule();

        // The server version check runs only for organisations other than one specific
        // organisation number, and only when a network is available. Otherwise versionMap is
        // dropped, so initData loads the URL without a version segment and checkVersion never
        // runs. load3Version is asynchronous, and checkVersion runs whenever its response arrives,
        // independent of the page load started below.
        if (!"fjxhyy".equals(LoginMessage.getOrgNo()) && Util.netWorkAvaiable(getApplicationContext())) {
            load3Version();
        } else {
            versionMap = null;
        }

        init();
        initPreviewWindow();
        initData();
        initScanBroadcast();
    }

    /**
     * Creates the database and helpers, installs the back handler and the WebView clients and
     * settings, starts location for most pages and prepares the RFID message handler. It must run
     * before initData, which uses mWebView.
     */
    private void init() {
        db = new DBHelper(this);
        database = db.getWritableDatabase();
        loadingDialog = new LoadingDialog(this);

        // Recordings are written under filesUri, which onDestroy deletes.
        mediaRecordUtil = new MediaRecordUtil(this, filesUri + "/");

        // A recording handed over through LoginMessage is used once. The base64 copy is kept for
        // getRecordFile, the file path from the Intent is loaded for playback, the shared value is
        // cleared so a later page does not pick it up again, and the header is hidden.
        if (!StringUtils.isNull(LoginMessage.getRecordFile64())) {
            recordFile64 = LoginMessage.getRecordFile64();
            String recordFilePath = getIntent().getStringExtra("recordFilePath");
            mediaRecordUtil.setAudioFileByUrl(recordFilePath);
            LoginMessage.setRecordFile64("");

            hideHeader();
        }

        // The header back button steps back inside the page while WebView history exists and
        // closes the activity only from the first page, matching onKeyDown when back is not
        // intercepted.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    webBack();
                } else
                    closeActivity();
            }
        });

        mWebView = (BridgeWebView) findViewById(R.id.wv_general_web);
        //true:清除缓存
        if (!StringUtils.isNull(String.valueOf(LoginMessage.getIsClearH5Cache())) && LoginMessage.getIsClearH5Cache()) {
            // One-shot flag from LoginMessage: the WebView cache is wiped once and the flag reset,
            // so later pages keep their cache.
            mWebView.clearCache(true);
            LoginMessage.setIsClearH5Cache(false);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // Decides how navigations, local image URLs and finished loads are handled.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing tel: goes to the dialer with the text after the last colon as
                // the number, and the WebView does not navigate. Example: tel:12345 dials 12345.
                if (url.contains("tel:")) {
                    String phone = url.substring(url.lastIndexOf(":") + 1);
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else {
                    // When a ticket is stored and the target has the same host as the start page,
                    // the ticket is written as a cookie for that URL, and false lets the WebView
                    // load it itself with the cookie. Every other URL is loaded explicitly through
                    // loadUrl and reported as handled.
                    if (!TextUtils.isEmpty(AppPreference.getString("bmax_ticket_user", "")) && isSameHost(url)) {//直接加上token
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setCookie(url, "bmax_ticket_user=" + AppPreference.getString("bmax_ticket_user", "") + "; path=/");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cookieManager.flush();
                        }
                        return false;
                    } else {//通过webview加载url
                        view.loadUrl(url);
                        return true;
                    }
                }
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Image URLs made of the marker prefix plus a local path are served from disk.
                // Removing the prefix leaves the file path, which must lie inside one of the app's
                // MobileOffice folders according to isAppFilePath; other paths and missing files
                // fall back to normal loading. The stream is labelled image/jpg whatever the
                // file's real type.
                if (url.contains("http://androidimg")) {
                    String filePath = url.replace("http://androidimg", "");// 将这个内容替换空
                    try {
                        if (!isAppFilePath(filePath.trim())) {
                            return super.shouldInterceptRequest(view, url);
                        }
                        FileInputStream fis = new FileInputStream(new File(filePath.trim()));
                        return new WebResourceResponse("image/jpg", "UTF-8", fis);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The SSO gateway page carries the enterprise login parameters in its HTML, so the
                // page source is read here instead of running the usual first-load step.
                if (url.contains("/gatewaysso/index")) {
                    view.evaluateJavascript("(function() { return document.documentElement.outerHTML; })();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {
                            // 处理HTML内容
                            html = html.replace("\\\"", "\"").replace("\\u003C", "<").replace("\\u003E", ">");
                            // 在这里处理获取到的HTML内容
                            dealGateway(html);
                        }
                    });
                } else {
                    // Progress must be 100 before the base info is pushed, and isFirst limits the
                    // push to once per initData. JSONObject.quote wraps the JSON in a JavaScript
                    // string literal, so getBaseInfo receives it as a string rather than as an
                    // object.
                    if (mWebView.getProgress() == 100) {
                        logger.error("加载完成H5----------------");
                        if (isFirst) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")");
                            } else {
                                mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        //此处为 js 返回的结果
                                    }
                                });
                            }
                            isFirst = false;
                        }
                    }
                }
            }
        });

        // Routes the page's file inputs to the native chooser. The three openFileChooser overloads
        // match signatures that older WebViews call by name, and onShowFileChooser is the current
        // entry point; all four store their callback and run the same permission and chooser
        // steps.
        mWebView.setWebChromeClient(new WebChromeClient() {
            // webview的文件选择回调（文件上传）
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Kept until onActivityResultAboveL or cancelFileChooser answers it.
                uploadMessageAboveL = filePathCallback;

                // On Android 11 and later without all-files access, a dialog offers the system
                // settings screen; the permission check below runs whatever the user picks in that
                // dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWithTitleWebActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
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

                // From Android 6 the runtime permissions are checked with request code 0, which
                // opens openImageChooserActivity once they are granted; older versions open it
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }

                // Returning true tells the WebView that this method owns the callback and will
                // answer it.
                return true;
            }

            // Legacy single-file entry point; its result is delivered through uploadMessage.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWithTitleWebActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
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

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWithTitleWebActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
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

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWithTitleWebActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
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

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions(0, IMAGE_PERMISSIONS);
                } else {
                    openImageChooserActivity();
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });


        // JavaScript, DOM storage, databases and the app cache are enabled for the H5 pages. Pages
        // scale to the wide viewport, and zoom works without on-screen controls.
        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebContentsDebuggingEnabled(false);

        // Remote debugging is first switched off and then turned back on only when the installed
        // package is marked debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 可调试的安装包开启WebView远程调试
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //缩放
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);

        //设置可以支持localStorage
        webSettings.setDomStorageEnabled(true);
        //应用可以有数据库
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启用应用缓存
        webSettings.setAppCacheEnabled(true);

        // File access stays on for the WebView itself, while file URLs get no access to other file
        // URLs or to other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setNeedInitialFocus(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        // Compatibility mode lets a secure page load some insecure content, such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The appended tokens let the page tell that it runs inside this app.
        String ua = webSettings.getUserAgentString();
        webSettings.setUserAgentString(ua.concat("mobile-office").concat(" uuoffice"));

        // Location starts for every page except MOPW pages, and a blankQR.html page still gets it.
        // Fixes are requested every 1000 ms with address lookup and the direction sensor on, and
        // MyLocationListener stores each fix in placeObject.
        if (!webUrl.contains("MOPW") || webUrl.contains("blankQR.html")) {
            //声明AMapLocationClient类对象
            locationClient = new AMapLocationClient(getApplicationContext());
            //声明定位回调监听器
            locationClient.setLocationListener(new MyLocationListener());

            AMapLocationClientOption option = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            option.setInterval(1000);
            //设置是否返回地址信息
            option.setNeedAddress(true);
            // 设置是否开启方向传感器
            option.setSensorEnable(true);
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(option);
            //启动定位
            locationClient.startLocation();
        }

        // Tag reads from readerHelp reach MsgCallback, which posts them to rfidHandler. The
        // handler is built here on the main thread, so the addEPCToList calls it makes start
        // there.
        readerHelp.SetCallBack(rfidCallback);
        rfidHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case MSG_UPDATE_TIME:
                            String val = msg.obj + "";
                            break;
                        case MSG_UPDATE_LISTVIEW:
                            String info = msg.obj + "";
                            String[] arr = info.split(",");
                            // A message holds epc,rssi or epc,mem,rssi. Example: E200,ABCD,-55
                            // splits into three parts and becomes addEPCToList("E200,ABCD",
                            // "-55"), which later shows EPC and Mem on separate lines.
                            if (arr.length == 2) {
                                addEPCToList(arr[0], arr[1]);
                            } else {
                                addEPCToList(arr[0] + "," + arr[1], arr[2]);
                            }
                            break;
                    }
                } catch (Exception ex) {
                    String err = ex.toString();
                }
            }
        };
    }

    /**
     * Opens the scanner camera once per surface: the first callback after hasSurface was reset
     * opens it, and repeat callbacks are ignored.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    /**
     * Builds mObj from LoginMessage and the Intent options, derives the final URL, sets the ticket
     * cookie, loads the page and registers the appMethod bridge. It resets isFirst so
     * onPageFinished pushes base info again; dealGateway calls it a second time after an
     * enterprise login so the page is rebuilt and reloaded.
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        isFirst = true;

        mObj = new JSONObject();
        try {
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId", LoginMessage.getUserId());
            loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfo.put("orgNo", LoginMessage.getOrgNo());
            loadInfo.put("authDate", getDate());
            // Interface type 3 marks the context as ygt; any other type sends an empty context.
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
            baseInfo.put("isCollect", isCollect);
            baseInfo.put("appType", appType);
            baseInfo.put("isAdminSwitch", LoginMessage.getIsAdminSwitch());
            // versionMap goes into baseInfo only when it was parsed in onCreate and not dropped
            // there.
            if (versionMap != null) {
                baseInfo.put("versionMap", versionMap);
            }
            mObj.put("baseInfo", baseInfo);

            String finalWebUrl = webUrl;
            // MOPW URLs keep their path and only get the percent-encoded scanResult and a
            // timestamp v, which makes each load a distinct URL. They skip version insertion and
            // the userInfo parameters.
            if (webUrl.contains("MOPW")) {
                finalWebUrl += "&scanResult=" + Uri.encode(scanResult);
                finalWebUrl += "&v=" + System.currentTimeMillis();
            } else {
                if (versionMap != null) {
                    // For a known module with a recorded version, the version is inserted as a
                    // path segment right after the module segment and before the #/ route. Each
                    // offset is the length of the module segment with both slashes, for example 15
                    // for /reimbursement/ and 19 for /asset-maintenance/.
                    if (webUrl.contains("/reimbursement/#/") && (versionMap.has("er") || versionMap.has("CW-20-V3.0"))) {
                        String version = "";
                        if (versionMap.has("er")) {
                            version = versionMap.getJSONObject("er").optString("version");
                        } else {
                            version = versionMap.getJSONObject("CW-20-V3.0").optString("version");
                        }
                        // Example: a URL ending in /reimbursement/#/list?a=1 with version 2.0.1
                        // becomes /reimbursement/2.0.1/#/list?a=1.
                        finalWebUrl = webUrl.substring(0, webUrl.indexOf("/reimbursement/#/") + 15) + version + "/" + webUrl.substring(webUrl.indexOf("/reimbursement/#/") + 15, webUrl.length());
                    } else if (webUrl.contains("/asset-maintenance/#/") && (versionMap.has("asst") || versionMap.has("ZC-10-V3.0"))) {
                        String version = "";
                        if (versionMap.has("asst")) {
                            version = versionMap.getJSONObject("asst").optString("version");
                        } else {
                            version = versionMap.getJSONObject("ZC-10-V3.0").optString("version");
                        }
                        finalWebUrl = webUrl.substring(0, webUrl.indexOf("/asset-maintenance/#/") + 19) + version + "/" + webUrl.substring(webUrl.indexOf("/asset-maintenance/#/") + 19, webUrl.length());
                    } else if (webUrl.contains("/contract-apply/#/") && (versionMap.has("om") || versionMap.has("SX-10-V3.0"))) {
                        String version = "";
                        if (versionMap.has("om")) {
                            version = versionMap.getJSONObject("om").optString("version");
                        } else {
                            version = versionMap.getJSONObject("SX-10-V3.0").optString("version");
                        }
                        finalWebUrl = webUrl.substring(0, webUrl.indexOf("/contract-apply/#/") + 16) + version + "/" + webUrl.substring(webUrl.indexOf("/contract-apply/#/") + 16, webUrl.length());
                    } else if (webUrl.contains("/srms/#/") && (versionMap.has("srms") || versionMap.has("SX-20--V3.0"))) {
                        String version = "";
                        if (versionMap.has("srms")) {
                            version = versionMap.getJSONObject("srms").optString("version");
                        } else {
                            version = versionMap.getJSONObject("SX-20--V3.0").optString("version");
                        }
                        finalWebUrl = webUrl.substring(0, webUrl.indexOf("/srms/#/") + 6) + version + "/" + webUrl.substring(webUrl.indexOf("/srms/#/") + 6, webUrl.length());
                    } else if (webUrl.contains("/purchase/#/") && (versionMap.has("ml") || versionMap.has("ZC-20-V3.0"))) {
                        String version = "";
                        if (versionMap.has("ml")) {
                            version = versionMap.getJSONObject("ml").optString("version");
                        } else {
                            version = versionMap.getJSONObject("ZC-20-V3.0").optString("version");
                        }
                        finalWebUrl = webUrl.substring(0, webUrl.indexOf("/purchase/#/") + 10) + version + "/" + webUrl.substring(webUrl.indexOf("/purchase/#/") + 10, webUrl.length());
                    } else if (webUrl.contains("/zcg/#/") && versionMap.has("zcg")) {
                        String version = versionMap.getJSONObject("zcg").optString("version");
                        finalWebUrl = webUrl.substring(0, webUrl.indexOf("/zcg/#/") + 5) + version + "/" + webUrl.substring(webUrl.indexOf("/zcg/#/") + 5, webUrl.length());
                    } else if (webUrl.contains("/hr/#/") && (versionMap.has("hr") || versionMap.has("RL-10-V1.0"))) {
                        String version = "";
                        if (versionMap.has("hr")) {
                            version = versionMap.getJSONObject("hr").optString("version");
                        } else {
                            version = versionMap.getJSONObject("RL-10-V1.0").optString("version");
                        }
                        finalWebUrl = webUrl.substring(0, webUrl.indexOf("/hr/#/") + 4) + version + "/" + webUrl.substring(webUrl.indexOf("/hr/#/") + 4, webUrl.length());
                    } else if (webUrl.contains("/hr_wmp/#/") && versionMap.has("hr_wmp")) {
                        String version = versionMap.getJSONObject("hr_wmp").optString("version");
                        finalWebUrl = webUrl.substring(0, webUrl.indexOf("/hr_wmp/#/") + 8) + version + "/" + webUrl.substring(webUrl.indexOf("/hr_wmp/#/") + 8, webUrl.length());
                    }
                }
                // Non-MOPW URLs get userInfo as the raw JSON text, a timestamp v, and the
                // organisation code and name. Each parameter is joined with &, never with ?.
                logger.error("开始加载H5----------------");
                //原生传参数，动态加载网页
                finalWebUrl += "&userInfo=" + mObj.toString() + "&v=" + System.currentTimeMillis() + "&orgCode=" + LoginMessage.getHbdwbh() + "&orgName=" + LoginMessage.getHbdwbhName();
            }

            //直接加上token
            if (!TextUtils.isEmpty(AppPreference.getString("bmax_ticket_user", ""))) {
                // Unlike in shouldOverrideUrlLoading, the ticket cookie is set for the start URL
                // without a host check; flush persists it from Android 5 on.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setCookie(finalWebUrl, "bmax_ticket_user=" + AppPreference.getString("bmax_ticket_user", "") + "; path=/");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.flush();
                }
            }

            // The page is loaded first, and the bridge object is registered afterwards under the
            // name appMethod, which is the name the page calls it by.
            mWebView.loadUrl(finalWebUrl);

            //原生把方法暴露出来，让前端自己调用
            mWebView.addJavascriptInterface(appMethod(), "appMethod");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public Object appMethod() {
        return new Object() {
            // Page-side submit finished: a success toast is shown, then closeActivity runs the
            // page's delAll and finishes with RESULT_OK.
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(GeneralWithTitleWebActivity.this, "提交成功！");
                        GeneralWithTitleWebActivity.this.closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void closePage() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }

            // Finishes with result code 5 instead of RESULT_OK and skips the page's delAll cleanup
            // that close and closePage run.
            @JavascriptInterface
            public void closeApp() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(5);
                        GeneralWithTitleWebActivity.this.finish();
                    }
                });
            }

            @JavascriptInterface
            public void toast(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(GeneralWithTitleWebActivity.this, message);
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

            // Starts the system camera for an attachment entry. mIndex is stored before the hop to
            // the UI thread, so it is set by the time the capture returns with request code 3000.
            @JavascriptInterface
            public void takePhoto(String index) {
                mIndex = index;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each capture gets a fresh timestamped file name. From Android 7 the
                        // camera app gets the file through a FileProvider URI with read
                        // permission, since plain file URIs cannot be shared there.
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/rn" + new Date().getTime() + ".jpg";

                        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri photoOutputUri = FileProvider.getUriForFile(GeneralWithTitleWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
                        } else {
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(intent1, 3000);
                    }
                });
            }

            // Uploads attachment photos for request sqdId. affixList is an array of {type,
            // names:[{name}], urls:[{url}]} objects whose names and urls arrays are parallel.
            // Files that no longer exist are skipped, and the names and types of the kept files
            // are sent as comma-joined lists in the same order as the photos. A JSON error stops
            // collecting, but whatever was gathered is still sent.
            @JavascriptInterface
            public void uploadPhotos(String sqdId, String affixList) {
                String attNames = "";
                String attTypes = "";

                ArrayList<File> photos = new ArrayList<>();
                try {
                    JSONArray affixArray = new JSONArray(affixList);
                    for (int i = 0; i < affixArray.length(); i++) {
                        JSONObject obj0 = affixArray.getJSONObject(i);
                        String type = obj0.getString("type");
                        JSONArray names = obj0.getJSONArray("names");
                        JSONArray urls = obj0.getJSONArray("urls");
                        for (int j = 0; j < names.length(); j++) {
                            JSONObject name = names.getJSONObject(j);
                            JSONObject url = urls.getJSONObject(j);
                            String name_ = name.getString("name");
                            String url_ = url.getString("url");

                            File photo = new File(url_);
                            // Example: type 1 with a.jpg and b.jpg, of which only b.jpg exists,
                            // gives attFileName b.jpg and attType 1; two existing files would give
                            // a.jpg,b.jpg and 1,1.
                            if (photo.exists()) {
                                if (photos.isEmpty()) {
                                    attNames = name_;
                                    attTypes = type;
                                } else {
                                    attNames += "," + name_;
                                    attTypes += "," + type;
                                }
                                photos.add(photo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MultipartRequestParams params = new MultipartRequestParams();
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());

                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                params.put("sqdId", sqdId);
                params.put("attFileName", attNames);
                params.put("attType", attTypes);
                params.put("photos", photos);

                // handleResponseListener shows the loading dialog during the request, reports the
                // result, and then steps the page back or, on a network error, closes it.
                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // 60 s timeout with no retries and no backoff, so a slow upload fails once instead
                // of being sent again.
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000, 0, 0.0f);
                request.setRetryPolicy(retryPolicy);
                Netroid.addRequest(request);
            }

            // Downloads attachment images one after another. affixArray and a fresh mArray are
            // set, then downloadPhoto(0) starts a chain in which each saved file requests the next
            // index. With an empty list downloadPhoto(0) hits a JSONException, which is logged,
            // and getAffixList is never called.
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

            // Opens CaptureActivity with request code 0; onActivityResult forwards a
            // RESULT_CODE_SCAN result to returnScanResult.
            @JavascriptInterface
            public void scan() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), CaptureActivity.class);
                        startActivityForResult(intent, 0);
                    }
                });
            }

            // Same as scan, but passes showPhoto on to CaptureActivity.
            @JavascriptInterface
            public void scanForPhoto(String showPhoto) {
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
            public void changeTitle(String title) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLeftTitle(title);
                    }
                });
            }

            // Puts an icon on the header's right side. Tapping it calls the page's back function
            // with type right, the same function that webBack calls with type back.
            @JavascriptInterface
            public void showMenu() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GeneralWithTitleWebActivity.this.setOnHeaderRightClickListener(R.mipmap.ic_zcpd_size, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("type", "right");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    mWebView.loadUrl("javascript:back(" + json + ")");
                                } else {
                                    mWebView.evaluateJavascript("back(" + json + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            //此处为 js 返回的结果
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

            // Stores the value member of the given JSON under assets_check_dept_info in
            // AppPreference. Input without value, or invalid JSON, is only logged and nothing is
            // stored.
            @JavascriptInterface
            public void saveDeptInfo(String deptInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(deptInfo);
                            String value_ = String.valueOf(obj.getJSONObject("value"));
                            AppPreference.putString("assets_check_dept_info", value_);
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
                        GeneralWithTitleWebActivity.this.hideHeader();
                    }
                });
            }

            // Opens a share board with WEIXIN in its display list and shares content as plain text
            // to the platform picked there; umShareListener reports the outcome.
            @JavascriptInterface
            public void share(String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ShareAction(GeneralWithTitleWebActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN)
                                .setShareboardclickCallback(new ShareBoardlistener() {
                                    @Override
                                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                        if (share_media == SHARE_MEDIA.QQ) {
                                            new ShareAction(GeneralWithTitleWebActivity.this).setPlatform(SHARE_MEDIA.QQ).withText(content)
                                                    .setCallback(umShareListener).share();
                                        } else if (share_media == SHARE_MEDIA.WEIXIN) {
                                            new ShareAction(GeneralWithTitleWebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withText(content)
                                                    .setCallback(umShareListener).share();
                                        }
                                    }
                                }).open();
                    }
                });
            }

            // Starts voice recording after the same all-files access prompt that file choosing
            // uses. From Android 6 it goes through checkPermissions with request code 1, which
            // starts the recorder once audio and storage permissions are held.
            @JavascriptInterface
            public void startRecord() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(GeneralWithTitleWebActivity.this);
                                builder.setCancelable(false);
                                builder.setTitle("提示");
                                builder.setMessage("业务功能需要额外开启文件访问权限，请点击确定前往应用列表，找到《悠悠办公》，点击进入后开启权限");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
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

            // Stops the recorder and, when a file was produced, sends its base64 content, duration
            // and name to the page's getRecordFile function. It also sends them through
            // ecanCallBack as a JSON object with file64, times and fileName. Any failure is
            // reported through ecanCallBack with success false.
            @JavascriptInterface
            public void stopRecord() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mediaRecordUtil.stopRecord();
                            if (mediaRecordUtil.getRecordFile() != null) {
                                Map<String, Object> map = mediaRecordUtil.getRecordFile();
                                File file = (File) map.get("file");
                                long times = (long) map.get("times");
                                // The whole file is held in memory as base64 and embedded in the
                                // script text.
                                String recordBase64File = Encrypt.file2base64(file);

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    mWebView.loadUrl("javascript:getRecordFile('" + recordBase64File + "','" + times + "','" + file.getName() + "')");
                                } else {
                                    mWebView.evaluateJavascript("getRecordFile('" + recordBase64File + "','" + times + "','" + file.getName() + "')", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            //此处为 js 返回的结果
                                        }
                                    });
                                }

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("file64", recordBase64File);
                                jsonObject.put("times", times);
                                jsonObject.put("fileName", file.getName());

                                ecanCallBack(true, jsonObject.toString());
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

            // Shows the full-screen face preview popup. Dismissing an open one first removes its
            // TextureView from the screen, so showing it again brings a new surface and opens the
            // camera afresh through onSurfaceTextureAvailable.
            @JavascriptInterface
            public void startFacing() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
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

            // Dismissing the popup removes the TextureView, whose destroy callback stops the frame
            // loop and releases the camera.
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

            // Synchronous: the IP string goes straight back to the JavaScript caller, while
            // getIpInfo delivers the same value through ecanCallBack instead.
            @JavascriptInterface
            public String getIpAddress() {
                String ipAddress = Util.getIPAddress(getApplicationContext());
                return ipAddress;
            }

            @JavascriptInterface
            public void getIpInfo() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String ipAddress = Util.getIPAddress(getApplicationContext());
                            ecanCallBack(true, ipAddress);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ecanCallBack(false, e.getMessage());
                        }
                    }
                });
            }

            // Writes the base64 print content to a file under reimbursePrintUrl and opens it in an
            // external viewer chosen by the MIME type of the file name. From Android 7 the file is
            // shared through the package's FileProvider. When no app can open the type,
            // startActivity throws and a toast asks the user to install one.
            @JavascriptInterface
            public void reimbursePrint(String printContent, String fileName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        File file = FileUtil.base64ToFile(printContent, fileName, reimbursePrintUrl);
                        try {
                            Uri photoOutputUri = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                photoOutputUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", file);
                            } else {
                                photoOutputUri = Uri.fromFile(file);
                            }
                            grantUriPermission(getPackageName(), photoOutputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(photoOutputUri, FileUtil.getMIMEtype(file.getPath()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.toast(getApplicationContext(), "无法打开该类型文件，请先安装相应软件后再次尝试");
                        }
                    }
                });
            }

            @JavascriptInterface
            public void downloadFile(String downloadContent, String fileName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        File file = FileUtil.base64ToFile(downloadContent, fileName, downloadUrl);
                        try {
                            Uri photoOutputUri = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                photoOutputUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", file);
                            } else {
                                photoOutputUri = Uri.fromFile(file);
                            }
                            grantUriPermission(getPackageName(), photoOutputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(photoOutputUri, FileUtil.getMIMEtype(file.getPath()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.toast(getApplicationContext(), "无法打开该类型文件，请先安装相应软件后再次尝试，或者拷贝文件到其他设备上查看");
                        }
                    }
                });
            }

            // Connects both RFID back ends: readerHelp on the given serial port and baud rate,
            // then RFIDModuleController. Each connection sits in its own try, so a device with
            // only one module still connects that one, and failures show as toasts. Tags from the
            // second module arrive in onScanTag as bytes and go to addEPCToList as upper-case hex
            // with an empty RSSI.
            @JavascriptInterface
            public void rfidConnect(String comPort, int baudRate, int logSwitch) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readerHelp.Connect(comPort, baudRate, logSwitch);
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWithTitleWebActivity.this, e.getMessage());
                        }

                        try {
                            rfidModuleController = RFIDModuleController.connect(GeneralWithTitleWebActivity.this, new DataListener() {
                                @Override
                                public void onConnect(Connect connect) {
                                    String errmsg = Util.getErrorMsg(getApplicationContext(), connect.getErr_status());
                                    logger.debug("rfid连接结果------" + errmsg);
                                    if (connect.getErr_status() == 0) {
                                        Toast.makeText(GeneralWithTitleWebActivity.this, getResources().getString(R.string.connect_success), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(GeneralWithTitleWebActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onScanTag(TagScanData scanData) {
                                    String epc = DataUtils.byteToHexStr(scanData.getEpc()).toUpperCase();
                                    logger.debug("rfid扫描结果------" + epc);
                                    addEPCToList(epc, "");
                                }
                            });
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWithTitleWebActivity.this, e.getMessage());
                        }
                    }
                });
            }

            // Clears the collected tags and disconnects both modules; any exception is shown as a
            // toast.
            @JavascriptInterface
            public void rfidDisconnect() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tagList.clear();
                            readerHelp.DisConnect();
                            rfidModuleController.clearTag();
                            rfidModuleController.disconnect();
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWithTitleWebActivity.this, e.getMessage());
                        }
                    }
                });
            }

            // Answers twice: the UI-thread task sends the reader parameters as JSON through
            // ecanCallBack, and the method also returns the JSON directly.
            @JavascriptInterface
            public String rfidGetInventoryPatameter() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ReaderParameter rp = readerHelp.GetInventoryPatameter();
                            Gson gson = new Gson();
                            String rfidInfo = gson.toJson(rp);
                            ecanCallBack(true, rfidInfo);
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWithTitleWebActivity.this, e.getMessage());
                            ecanCallBack(false, e.getMessage());
                        }
                    }
                });
                // The direct return reads the parameters again on the bridge thread, so the
                // JavaScript caller gets the JSON, or null on failure, without waiting for the
                // callback.
                try {
                    ReaderParameter rp = readerHelp.GetInventoryPatameter();
                    Gson gson = new Gson();
                    String rfidInfo = gson.toJson(rp);
                    return rfidInfo;
                } catch (Exception e) {
                    ToastUtil.toast(GeneralWithTitleWebActivity.this, e.getMessage());
                    return null;
                }
            }

            // Expects the JSON shape that Gson produces from ReaderParameter, as
            // rfidGetInventoryPatameter returns it, and writes it back to the reader.
            @JavascriptInterface
            public void rfidSetInventoryPatameter(String rpStr) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            ReaderParameter rpNew = gson.fromJson(rpStr, ReaderParameter.class);
                            readerHelp.SetInventoryPatameter(rpNew);
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWithTitleWebActivity.this, e.getMessage());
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
                            ToastUtil.toast(GeneralWithTitleWebActivity.this, e.getMessage());
                        }
                    }
                });
            }

            // Starts reading on both modules in order. readerHelp reads arrive through
            // MsgCallback, and controller reads through the DataListener given at connect time.
            @JavascriptInterface
            public void rfidStartRead() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            readerHelp.StartRead();
                            rfidModuleController.startScanTag();
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWithTitleWebActivity.this, e.getMessage());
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
                            rfidModuleController.stopScanTag();
                        } catch (Exception e) {
                            ToastUtil.toast(GeneralWithTitleWebActivity.this, e.getMessage());
                        }
                    }
                });
            }

            // One-step start for both modules. For readerHelp it copies the current parameters
            // through JSON, overrides only Session with 0xff, applies them, connects to
            // /dev/ttyHSL0 at 57600 baud with logging off and starts reading. The controller is
            // then connected and starts scanning once its connect callback reports status 0.
            // Failures of either part are only logged, so the page gets no error.
            @JavascriptInterface
            public void rfidOpen() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            ReaderParameter rpOld = readerHelp.GetInventoryPatameter();
                            String rpStr = gson.toJson(rpOld);
                            JSONObject rpJson = new JSONObject(rpStr);
                            rpJson.put("Session", 0xff);
                            ReaderParameter rpNew = gson.fromJson(rpJson.toString(), ReaderParameter.class);
                            readerHelp.SetInventoryPatameter(rpNew);
                            readerHelp.Connect("/dev/ttyHSL0", 57600, 0);
                            readerHelp.StartRead();
                        } catch (Exception e) {
                            logger.debug("RFID厂家1一键开启失败：" + e);
                        }

                        try {
                            rfidModuleController = RFIDModuleController.connect(GeneralWithTitleWebActivity.this, new DataListener() {
                                @Override
                                public void onConnect(Connect connect) {
                                    String errmsg = Util.getErrorMsg(getApplicationContext(), connect.getErr_status());
                                    logger.debug("rfid连接结果------" + errmsg);
                                    if (connect.getErr_status() == 0) {
                                        Toast.makeText(GeneralWithTitleWebActivity.this, getResources().getString(R.string.connect_success), Toast.LENGTH_SHORT).show();
                                        // Scanning starts only after a successful connect status.
                                        rfidModuleController.startScanTag();
                                    } else {
                                        Toast.makeText(GeneralWithTitleWebActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onScanTag(TagScanData scanData) {
                                    String epc = DataUtils.byteToHexStr(scanData.getEpc()).toUpperCase();
                                    logger.debug("rfid扫描结果------" + epc);
                                    addEPCToList(epc, "");
                                }
                            });
                        } catch (Exception e) {
                            logger.debug("RFID厂家2一键开启失败：" + e);
                        }
                    }
                });
            }

            // One-step stop mirroring rfidOpen: the tags are cleared first, then each module is
            // stopped and disconnected in its own try, so a failure in one does not leave the
            // other running.
            @JavascriptInterface
            public void rfidClose() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tagList.clear();

                        try {
                            readerHelp.StopRead();
                            readerHelp.DisConnect();
                        } catch (Exception e) {
                            logger.debug("RFID厂家1一键关闭失败：" + e);
                        }

                        try {
                            rfidModuleController.stopScanTag();
                            rfidModuleController.clearTag();
                            rfidModuleController.disconnect();
                        } catch (Exception e) {
                            logger.debug("RFID厂家2一键关闭失败：" + e);
                        }
                    }
                });
            }

            // Read on the calling thread and returned directly, and also delivered through
            // ecanCallBack, so the page may use either path.
            @JavascriptInterface
            public String getWifiInfo() {
                String wifiInfo = Util.getWifiInfo(getApplicationContext());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ecanCallBack(true, wifiInfo);
                    }
                });

                return wifiInfo;
            }

            // Returns the latest placeObject, which is an empty object before the first fix or
            // when location was not started for this page.
            @JavascriptInterface
            public String receiveAppLocation() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ecanCallBack(true, placeObject.toString());
                    }
                });

                return placeObject.toString();
            }

            @JavascriptInterface
            public String getRecordFile() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ecanCallBack(true, recordFile64);
                    }
                });

                return recordFile64;
            }

            // Starts a CA step for caSysName. ywx first checks the certificate and then fetches CA
            // info, while ysq fetches applet info and launches the mini program it names; any
            // other name does nothing. Results return through ecanCallBack, and caSys is kept for
            // onResume, which completes the flow when a CA token appears in LoginMessage.
            @JavascriptInterface
            public void CACheck(String caSysName, String url) {
                caSys = caSysName;
                if ("ywx".equals(caSys)) {
                    Util.checkYWXCert(GeneralWithTitleWebActivity.this, new DataCallback() {
                        @Override
                        public void onSuccess(String successMsg) {
                            logger.error("sucess============" + successMsg);
                            Util.getCAInfoForThird(caSys, successMsg, GeneralWithTitleWebActivity.this, new DataCallback() {
                                @Override
                                public void onSuccess(String successMsg) {
                                    logger.error("sucess============" + successMsg);
                                    ecanCallBack(true, successMsg);
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    logger.error("error============" + errorMsg);
                                    ToastUtil.toast(GeneralWithTitleWebActivity.this, errorMsg);
                                    ecanCallBack(false, errorMsg);
                                }
                            });
                        }

                        @Override
                        public void onError(String errorMsg) {
                            logger.error("error============" + errorMsg);
                            ToastUtil.toast(GeneralWithTitleWebActivity.this, errorMsg);
                            ecanCallBack(false, errorMsg);
                        }
                    });
                } else if ("ysq".equals(caSys)) {
                    Util.getAppletInfoForThird(caSys, "", "", "", GeneralWithTitleWebActivity.this, url, new DataCallback() {
                        @Override
                        public void onSuccess(String successMsg) {
                            logger.error("sucess============" + successMsg);

                            try {
                                JSONObject miniObj = new JSONObject(successMsg);
                                IWXAPI api = WXAPIFactory.createWXAPI(GeneralWithTitleWebActivity.this, "WECHAT_APP_ID_PLACEHOLDER");
                                WXLaunchMiniProgram.Req miniProgramReq = new WXLaunchMiniProgram.Req();
                                miniProgramReq.userName = miniObj.optString("userName"); // 填小程序原始id
                                // The path from the server gets &backType=App appended, and the
                                // request is sent with mini program type 0.
                                miniProgramReq.path = miniObj.optString("path")+"&backType=App";//拉起小程序页面的可带参路径
                                miniProgramReq.miniprogramType = 0;
                                api.sendReq(miniProgramReq);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ecanCallBack(false, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            logger.error("error============" + errorMsg);
                            ToastUtil.toast(GeneralWithTitleWebActivity.this, errorMsg);
                            ecanCallBack(false, errorMsg);
                        }
                    });
                }
            }

            // Lets a page detect this app: the answer true is sent through ecanCallBack.
            @JavascriptInterface
            public void checkIfEcanMO() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ecanCallBack(true, "true");
                    }
                });
            }

            @JavascriptInterface
            public void getBlueInfo() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String blueInfo = Util.getBlueInfo();
                        ecanCallBack(true, blueInfo);
                    }
                });
            }

            // Opens a URL in a new instance of this activity, but only when its host matches the
            // start page's host. The new instance receives only webUrl, so it has no title, appId,
            // versionMap or other Intent options.
            @JavascriptInterface
            public void openNewPage(String url) {
                if (!isSameHost(url)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(GeneralWithTitleWebActivity.this, GeneralWithTitleWebActivity.class);
                        intent.putExtra("webUrl", url);
                        startActivity(intent);
                    }
                });
            }

            // Passes the WebView's current URL, including any version segment that initData
            // inserted, to Util.getPageVersionFromUrl and sends the result through ecanCallBack.
            @JavascriptInterface
            public void getPageVersion() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String pageVersion = Util.getPageVersionFromUrl(mWebView.getUrl());
                        ecanCallBack(true, pageVersion);
                    }
                });
            }

            @JavascriptInterface
            public void getAppVersion() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String versionName = Util.getAppVersionName(GeneralWithTitleWebActivity.this);
                        ecanCallBack(true, versionName);
                    }
                });
            }

            // Runs Util.bioAuthCheck; both outcomes are shown as toasts and sent to the page
            // through ecanCallBack.
            @JavascriptInterface
            public void bioAuthCheck() {//生物认证检测方法
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.bioAuthCheck(GeneralWithTitleWebActivity.this, new DataCallback() {
                            @Override
                            public void onSuccess(String successMsg) {
                                logger.error("sucess============" + successMsg);
                                ToastUtil.toast(GeneralWithTitleWebActivity.this, successMsg);
                                ecanCallBack(true, successMsg);
                            }

                            @Override
                            public void onError(String errorMsg) {
                                logger.error("error============" + errorMsg);
                                ToastUtil.toast(GeneralWithTitleWebActivity.this, errorMsg);
                                ecanCallBack(false, errorMsg);
                            }
                        });
                    }
                });
            }

            // Same pattern as bioAuthCheck, using Util.pwdAuthCheck.
            @JavascriptInterface
            public void pwdAuthCheck() {//密码认证检测方法
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.pwdAuthCheck(GeneralWithTitleWebActivity.this, new DataCallback() {
                            @Override
                            public void onSuccess(String successMsg) {
                                logger.error("sucess============" + successMsg);
                                ToastUtil.toast(GeneralWithTitleWebActivity.this, successMsg);
                                ecanCallBack(true, successMsg);
                            }

                            @Override
                            public void onError(String errorMsg) {
                                logger.error("error============" + errorMsg);
                                ToastUtil.toast(GeneralWithTitleWebActivity.this, errorMsg);
                                ecanCallBack(false, errorMsg);
                            }
                        });
                    }
                });
            }

            // Turns on the half-screen scanner. The flag lets handleDecode report results, and
            // initCapture shrinks the page area and either restarts an existing preview or sets
            // the camera up.
            @JavascriptInterface
            public void startHalfScan() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startHalfScan = true;
                        initCapture();
                    }
                });
            }

            // Stops reporting decodes, hides the camera area and gives the page frame the full
            // height from dm, the display metrics taken in initPreviewWindow. This method does not
            // close the camera driver; onPause does.
            @JavascriptInterface
            public void stopHalfScan() {
                runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startHalfScan = false;
                                flGeneralWebCapture.setVisibility(View.GONE);
                                ViewGroup.LayoutParams params = flGeneralWeb.getLayoutParams();
                                params.height = dm.heightPixels;
                                flGeneralWeb.setLayoutParams(params);
                            }
                        });
            }

            // Fetches applet launch data for appletKey, appletPath and appletVersion with caSys
            // set to ecan, then launches the mini program. The path gets extInfo from
            // additionalInfo and, when userInfo is true, the raw mObj JSON; appletMode is passed
            // as the mini program type.
            @JavascriptInterface
            public void openMiniProgram(String appletKey, String appletPath, String appletVersion,int appletMode,String additionalInfo,boolean userInfo) {
                caSys = "ecan";
                Util.getAppletInfoForThird(caSys, appletKey, appletPath, appletVersion, GeneralWithTitleWebActivity.this, "", new DataCallback() {
                    @Override
                    public void onSuccess(String successMsg) {
                        logger.error("sucess============" + successMsg);

                        try {
                            JSONObject miniObj = new JSONObject(successMsg);
                            IWXAPI api = WXAPIFactory.createWXAPI(GeneralWithTitleWebActivity.this, "WECHAT_APP_ID_PLACEHOLDER");
                            WXLaunchMiniProgram.Req miniProgramReq = new WXLaunchMiniProgram.Req();
                            miniProgramReq.userName = miniObj.optString("userName"); // 填小程序原始id
                            // Example: path pages/a with additionalInfo x and userInfo false
                            // becomes pages/a?extInfo=x.
                            miniProgramReq.path = miniObj.optString("path")+"?extInfo="+additionalInfo+(userInfo ? "&userInfo="+mObj.toString() : "");//拉起小程序页面的可带参路径
                            miniProgramReq.miniprogramType = appletMode;// 可选打开 开发版，体验版和正式版
                            api.sendReq(miniProgramReq);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ecanCallBack(false, e.getMessage());
                        }

                    }

                    @Override
                    public void onError(String errorMsg) {
                        logger.error("error============" + errorMsg);
                        ToastUtil.toast(GeneralWithTitleWebActivity.this, errorMsg);
                        ecanCallBack(false, errorMsg);
                    }
                });
            }

            // Returns the cached asset cards for the organisation and unit as a JSON array through
            // ecanCallBack. An empty hbdwbh falls back to the user's unit id, and an empty
            // cardNumbers returns every card of that unit.
            @JavascriptInterface
            public void queryAssetsInfo(String hbdwbh, String cardNumbers) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String lbdwbh = hbdwbh;
                        if (StringUtils.isNull(lbdwbh)) {
                            lbdwbh = LoginMessage.getUserUnitId();
                        }

                        String orgId = LoginMessage.getOrgId();
                        StringBuilder sql = new StringBuilder("select * from hrp_assets_info where org_id=? and hbdwbh=? ");
                        List<String> params = new ArrayList<>();
                        params.add(orgId);
                        params.add(lbdwbh);

                        // Each card number becomes its own bound parameter. Example: A1,A2 appends
                        // "and card_number in (?,?)" with parameters orgId, unit, A1 and A2, so no
                        // value is spliced into the SQL.
                        if (!StringUtils.isNull(cardNumbers)) {
                            List<String> cardNumberList = Arrays.asList(cardNumbers.split(","));
                            String placeholders = TextUtils.join(",", Collections.nCopies(cardNumberList.size(), "?"));
                            sql.append("and card_number in (").append(placeholders).append(")");
                            params.addAll(cardNumberList);
                        }

                        Cursor cursor = database.rawQuery(sql.toString(), params.toArray(new String[0]));

                        JSONArray jsonArray = new JSONArray();
                        // Rows store card_info as JSON text. A row that fails to parse ends the
                        // loop, but the cards read before it are still returned, and the cursor is
                        // closed either way.
                        try {
                            while (cursor.moveToNext()) {
                                String cardInfoStr = cursor.getString(cursor.getColumnIndexOrThrow("card_info"));
                                JSONObject cardInfo = new JSONObject(cardInfoStr);
                                jsonArray.put(cardInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }

                        ecanCallBack(true, jsonArray.toString());
                    }
                });
            }

            // Inserts cards from a JSON array in one transaction. card_number comes from each
            // object, empty when missing, and the whole object is stored as card_info. insert OR
            // IGNORE skips a row that would violate a table constraint instead of failing the
            // batch.
            @JavascriptInterface
            public void addAssetsInfo(String hbdwbh, String cardInfos) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        database.beginTransaction();
                        try {
                            String lbdwbh = hbdwbh;
                            if (StringUtils.isNull(hbdwbh)) {
                                lbdwbh = LoginMessage.getUserUnitId();
                            }
                            String orgId = LoginMessage.getOrgId();
                            JSONArray jsonArray = new JSONArray(cardInfos);

                            String insertSql = "insert OR IGNORE into hrp_assets_info (org_id, hbdwbh, card_number, card_info) values (?, ?, ?, ?)";

                            SQLiteStatement statement = database.compileStatement(insertSql);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject cardInfo = jsonArray.getJSONObject(i);
                                String cardNumber = cardInfo.optString("card_number");

                                statement.bindString(1, orgId);
                                statement.bindString(2, lbdwbh);
                                statement.bindString(3, cardNumber);
                                statement.bindString(4, cardInfo.toString());

                                statement.executeInsert();
                                statement.clearBindings();
                            }

                            // Reached only when every row went through. If anything throws before
                            // this point, endTransaction rolls the batch back, the page gets
                            // success false, and the early return skips the success callback.
                            database.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ecanCallBack(false, e.getMessage());
                            return;
                        } finally {
                            database.endTransaction();
                        }

                        ecanCallBack(true, "插入成功");
                    }
                });
            }

            // Deletes cached cards with the same filter as queryAssetsInfo. An empty cardNumbers
            // deletes every card of the organisation and unit, not none.
            @JavascriptInterface
            public void deleteAssetsInfo(String hbdwbh, String cardNumbers) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String lbdwbh = hbdwbh;
                        if (StringUtils.isNull(lbdwbh)) {
                            lbdwbh = LoginMessage.getUserUnitId();
                        }

                        String orgId = LoginMessage.getOrgId();
                        StringBuilder sql = new StringBuilder("delete from hrp_assets_info where org_id=? and hbdwbh=? ");

                        List<String> params = new ArrayList<>();
                        params.add(orgId);
                        params.add(lbdwbh);

                        if (!StringUtils.isNull(cardNumbers)) {
                            List<String> cardNumberList = Arrays.asList(cardNumbers.split(","));
                            String placeholders = TextUtils.join(",", Collections.nCopies(cardNumberList.size(), "?"));
                            sql.append("and card_number in (").append(placeholders).append(")");
                            params.addAll(cardNumberList);
                        }

                        database.execSQL(sql.toString(), params.toArray(new String[0]));

                        ecanCallBack(true, "删除成功");
                    }
                });
            }

            // Stores whether the page wants to handle the back key itself; onKeyDown reads it on
            // the next press.
            @JavascriptInterface
            public void backControl(boolean isInterceptBack) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shouldInterceptBack = isInterceptBack;
                    }
                });
            }
        };
    }

    /**
     * Requests the attachment at this index of affixArray by its id, together with the login
     * credentials. getDetailResponseListener saves the image and calls downloadPhoto for the next
     * index, so requests run strictly one at a time and a failed one stops the chain.
     */
    private void downloadPhoto(int index) {
        try {
            String id = affixArray.getJSONObject(index).getString("id");

            Map<String, Object> params = new HashMap<>();
            params.put("attId", id);

            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());

            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());


            JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL,
                    params, new getDetailResponseListener(index));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the attachment index through the asynchronous request, so savePreviewFile knows
     * which affixArray entry the bytes belong to.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index;

        public getDetailResponseListener(int index) {
            super();
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject dataObj = response.getJSONObject("data");
                    // The image arrives as a hex string. hex2byte returns null for empty,
                    // odd-length or invalid input, which makes savePreviewFile throw; the
                    // exception is logged here and the chain stops.
                    byte[] hex = hex2byte(dataObj.getString("image"));
                    savePreviewFile(hex, index);
                } else {
                    Toast.makeText(GeneralWithTitleWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each error type shows its own toast, and the download chain is not continued.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            if (error instanceof TimeoutError) {
                Toast.makeText(GeneralWithTitleWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(GeneralWithTitleWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(GeneralWithTitleWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Listener for the uploadPhotos request: the loading dialog is shown before the request starts
     * and dismissed when it finishes.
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
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean isSuccess = data.getBoolean("flag");
                    if (isSuccess) {
                        ToastUtil.toast(GeneralWithTitleWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(GeneralWithTitleWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(GeneralWithTitleWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(GeneralWithTitleWebActivity.this, "提交失败！");
            }

            // The page steps back after any success response, whether the server reported a
            // successful submit, a failure, or an answer that did not parse.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            if (error instanceof TimeoutError) {
                ToastUtil.toast(GeneralWithTitleWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(GeneralWithTitleWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(GeneralWithTitleWebActivity.this, R.string.warn_request_fail);
            }

            // Network failures close the whole page through closeActivity after the toast.
            closeActivity();
        }
    }

    /**
     * Turns a hex string into bytes, two characters per byte. Example: 0aFF gives the bytes 10 and
     * -1, since 0xFF is 255 cast to byte. Null, empty or odd-length input and any invalid pair
     * give null.
     */
    public static byte[] hex2byte(String str) {
        if (str == null) {
            return null;
        }
        str = str.trim();
        int len = str.length();

        if (len == 0 || len % 2 == 1) {
            return null;
        }

        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i += 2) {
                b[i / 2] = (byte) Integer.decode("0X" + str.substring(i, i + 2)).intValue();
            }

            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the downloaded bytes to a timestamped file under mUrl and adds it to mArray.
     * Consecutive entries with the same attTypeName share one group: the first of a run creates
     * {type, names, urls}, and later ones append to the last group. Example: types A, A, B give
     * two groups, A with two files and B with one, while A, B, A give three. After the last index
     * mArray goes to the page's getAffixList; otherwise the next index is requested.
     */
    private void savePreviewFile(byte[] img, int index) {
        try {
            JSONObject obj0 = affixArray.getJSONObject(index);
            String attTypeName = obj0.getString("attTypeName");
            String name = obj0.getString("name");
            // Files are named from the current time in milliseconds and have no extension.
            String filename = mUrl + "/rn" + new Date().getTime();
            InputStream inputStream = new ByteArrayInputStream(img);

            File file = new File(filename);
            file.getParentFile().mkdirs();

            FileOutputStream outputStream = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = (inputStream.read(buf))) != -1) {
                outputStream.write(buf, 0, len);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

            if (index == 0) {
                JSONObject object = new JSONObject();
                object.put("type", attTypeName);

                JSONArray names = new JSONArray();
                JSONObject obj1 = new JSONObject();
                obj1.put("name", name);
                names.put(obj1);
                object.put("names", names);

                JSONArray urls = new JSONArray();
                JSONObject obj2 = new JSONObject();
                obj2.put("url", file.getPath());
                urls.put(obj2);

                object.put("urls", urls);
                mArray.put(object);
            } else {
                if (attTypeName.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))) {
                    JSONObject object = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject obj1 = new JSONObject();
                    obj1.put("name", name);
                    object.getJSONArray("names").put(obj1);
                    JSONObject obj2 = new JSONObject();
                    obj2.put("url", file.getPath());
                    object.getJSONArray("urls").put(obj2);
                } else {
                    JSONObject object = new JSONObject();
                    object.put("type", attTypeName);

                    JSONArray names = new JSONArray();
                    JSONObject obj1 = new JSONObject();
                    obj1.put("name", name);
                    names.put(obj1);
                    object.put("names", names);

                    JSONArray urls = new JSONArray();
                    JSONObject obj2 = new JSONObject();
                    obj2.put("url", file.getPath());
                    urls.put(obj2);
                    object.put("urls", urls);

                    mArray.put(object);
                }
            }

            // Continues the chain started by downloadPhotos until the last index.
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
                            //此处为 js 返回的结果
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
     * Lets the page clean up through delAll, then finishes with RESULT_OK.
     */
    private void closeActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:delAll()");
        } else {
            mWebView.evaluateJavascript("delAll()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //此处为 js 返回的结果
                }
            });
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Tells the page through back({type: back}) and then pops one entry of WebView history.
     */
    private void webBack() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "back");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:back(" + json + ")");
        } else {
            mWebView.evaluateJavascript("back(" + json + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //此处为 js 返回的结果
                }
            });
        }
        mWebView.goBack();
    }

    // 弹出一个框架，用户选择拍照、相册还是文件
    private void openImageChooserActivity() {
        // Each opening resets the choice flag and picks a new timestamped photo file, so a capture
        // never overwrites an earlier one.
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime() + ".jpg";

        View view = LayoutInflater.from(GeneralWithTitleWebActivity.this).inflate(R.layout.dialog_asset_upload_type, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(GeneralWithTitleWebActivity.this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        // Closing the dialog without picking an option, by back or by tapping outside, answers the
        // pending callback with null through cancelFileChooser.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!hasChoosed) {
                    cancelFileChooser();
                }
            }
        });

        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        LinearLayout llFile = (LinearLayout) view.findViewById(R.id.ll_dialog_asset_upload_type_file);
        llFile.setVisibility(View.VISIBLE);

        TextView tpCapture = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvAlbum = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        TextView tvFile = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_file);

        // Camera option: the photo is written to photoPath and returns with request code 3000;
        // from Android 7 the URI is granted through FileProvider.
        tpCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri photoOutputUri = FileProvider.getUriForFile(GeneralWithTitleWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
                } else {
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent1, 3000);

                dialog.dismiss();
            }
        });

        // Album option: the document picker limited to images, with multiple selection allowed, so
        // results may come back as ClipData; request code 3003.
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;

                Intent intent1 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent1.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent1.setType("image/*");
                intent1.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent1, 3003);

                dialog.dismiss();
            }
        });

        // File option: any type through ACTION_GET_CONTENT with a single selection, also request
        // code 3003.
        tvFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;

                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                intent1.setType("*/*");
                intent1.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent1, 3003);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Routes results in this order: share callbacks, then scanner, file chooser, camera, album or
     * file, and CA results. Any other combination, including a cancelled camera or picker, falls
     * to cancelFileChooser, so a waiting page callback is never left unanswered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);

        // Only a real scan result is forwarded; a cancelled scan reaches the final else.
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            String result = intent.getExtras().getString("result");
            returnScanResult(result);
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Without a pending callback there is nothing to answer.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == RESULT_OK) {
            // Array callbacks go through onActivityResultAboveL, and the single-Uri callback gets
            // the file URI of photoPath, since the camera writes there instead of returning data.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri result = Uri.fromFile(new File(photoPath));

                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri result = intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 666) {//CA认证回调参数
            if (resultCode == RESULT_OK) {
                ToastUtil.toast(GeneralWithTitleWebActivity.this, "认证成功");
                ecanCallBack(true, "认证成功");
            } else {
                ToastUtil.toast(GeneralWithTitleWebActivity.this, "认证失败");
                ecanCallBack(false, "认证失败");
            }
        } else {
            cancelFileChooser();
        }
    }

    /**
     * Makes a reduced copy of a photo under filesUri/AffixInfo plus mIndex, keeping the original
     * file name, and adds it to the gallery. Returns the new file, or null when the folder or file
     * cannot be written.
     */
    private File compressImage(String filePath) {
        try {
            File outDir = null;
            outDir = new File(filesUri + "/AffixInfo" + mIndex);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }

            Bitmap bitmap01 = PictureUtil.getSmallBitmap(filePath);

            String oldName = new File(filePath).getName();
            File outputFile = new File(outDir, oldName);
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            BitmapCompressor.compressBitmap(bitmap01, 150, outputFile);
            PictureUtil.galleryAddPic(GeneralWithTitleWebActivity.this, outputFile.getAbsolutePath());
            return outputFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the Uri array for the array-style callback and answers it, with null when the result
     * was not OK, then clears it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and the case where no array callback is pending.
        if (requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003 ||
                uploadMessageAboveL == null) return;

        Uri[] results = null;

        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // Order of preference: several picks as ClipData first, then a single data URI,
                // then photoPath for a camera result, and finally Matisse's result extras.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        results[i] = uri;
                    }
                } else if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (requestCode == 3000) {
                    // The camera returned an Intent without data, so the file it wrote to
                    // photoPath is used.
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                } else {
                    List<Uri> uris = Matisse.obtainResult(data);

                    results = new Uri[uris.size()];
                    for (int i = 0; i < uris.size(); i++) {
                        results[i] = uris.get(i);
                    }
                }
            } else if (requestCode == 3000) {
                Uri result = Uri.fromFile(new File(photoPath));
                results = new Uri[]{result};
            }
        }

        // A non-OK result still answers with null, and the field is cleared so the next chooser
        // gets a fresh callback.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * 请求权限
     */
    private void checkPermissions(int type, String[] PERMISSIONS) {
        // type doubles as the EasyPermissions request code: 0 opens the file chooser and 1 starts
        // recording. Both run immediately when the permissions are already held, and otherwise
        // after onPermissionsGranted with the same code.
        try {
            if (EasyPermissions.hasPermissions(this, PERMISSIONS)) {
                // Already have permission, do the thing
                if (type == 0) {
                    openImageChooserActivity();
                } else if (type == 1) {
                    mediaRecordUtil.startRecord();
                }
            } else {
                EasyPermissions.requestPermissions(this, "请注意，该功能需要开启下列权限", type, PERMISSIONS);
            }
        } catch (Exception e) {
            ToastUtil.toast(GeneralWithTitleWebActivity.this, "权限获取失败，无法使用该功能，请检查相关权限是否开启");
        }
    }

    /**
     * 申请权限的回调方法
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Repeats the action that checkPermissions deferred for this request code.
        if (requestCode == 0) {
            openImageChooserActivity();
        } else if (requestCode == 1) {
            mediaRecordUtil.startRecord();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        ToastUtil.toast(GeneralWithTitleWebActivity.this, "未开启相关权限，无法使用该功能");
        // A denied chooser request must still answer the page's callback; a denied recording
        // request only shows the toast.
        if (requestCode == 0) {
            cancelFileChooser();
        }
    }

    // 未选出文件：回传空值，网页的文件选择才能再次打开
    private void cancelFileChooser() {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }

    /**
     * Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将权限申请结果返回到EasyPermissions框架进行处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Releases what the page set up. The WebView is cleared, detached from its parent and
     * destroyed, and the temporary photo and preview folders are deleted. Location, recorder, RFID
     * modules, scan receiver, inactivity timer and scanner camera are then shut down before the
     * visit is recorded and the database closed.
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);

            // Loading blank content replaces the current page before the WebView is torn down.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.clearCache(false);
            mWebView.clearHistory();
            mWebView.clearFormData();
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

        // Deletes the recording and compressed-photo folder and the attachment preview cache;
        // print and download output is kept.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));

        UMShareAPI.get(this).release();

        // 销毁定位客户端，同时销毁本地定位服务。
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;

        mediaRecordUtil.releaseService();
        startFacing = false;

        // The first module is powered off here, the counterpart of PowerControll(null, true) in
        // onResume.
        try {
            tagList.clear();
            if (readerHelp != null) {
                readerHelp.DisConnect();
                readerHelp.PowerControll(null, false);
            }
            if (rfidModuleController != null) {
                rfidModuleController.clearTag();
                rfidModuleController.disconnect();
            }
        } catch (Exception ex) {
            ToastUtil.toast(GeneralWithTitleWebActivity.this, ex.getMessage());
        }

        // Unregisters the receiver that initScanBroadcast registered once.
        if (scanReceiver != null) unregisterReceiver(scanReceiver);

        if (inactivityTimer != null)
            inactivityTimer.shutdown();

        if (CameraManager.get() != null)
            CameraManager.get().destroy();

        // 页面关闭/销毁时记录访问信息
        Util.recordEmployeeOperateInfo(LoginMessage.getEmployeeId(), appId, title, webUrl, 1);

        if (database != null)
            database.close();
        if (db != null)
            db.close();
        super.onDestroy();
    }

    /**
     * Saves photoPath, so a camera capture that returns after the activity was recreated can still
     * be found.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // photoPath is filled only while it is still empty, so a value set after recreation takes
        // precedence.
        if (TextUtils.isEmpty(photoPath))
            photoPath = savedInstanceState.getString("photoPath");
    }


    /**
     * Display metrics from initPreviewWindow, the real size including system bars from Android 5.
     * They size the preview popup, and stopHalfScan uses them to restore the page height.
     */
    private DisplayMetrics dm;
    /**
     * Full-screen popup with the face camera preview, shown by startFacing.
     */
    private PopupWindow previewWindow;
    private MyTextureView textureView;
    /**
     * Camera opened when the preview surface appears and released when the surface is destroyed.
     */
    private Camera mCamera;

    /**
     * Builds the face preview popup once. The camera opens only when the TextureView's surface
     * becomes available, which happens when the popup is shown, and it is released when that
     * surface is destroyed on dismissal.
     */
    private void initPreviewWindow() {
        dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }

        LayoutInflater lif = getLayoutInflater();
        View view = lif.inflate(R.layout.pop_face_preview, null);

        textureView = (MyTextureView) view.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Opens camera id 1. A null result skips the setup, and addCallBack then does
                // nothing without a camera.
                mCamera = Camera.open(1);
                if (mCamera != null) {
                    Camera.Parameters parameters = mCamera.getParameters();
                    // Picks a supported preview size near 480 by 640 for this display. The point
                    // is used with y as width and x as height, both for the view's aspect ratio
                    // and for the preview size.
                    Point point = PictureUtil.getBestCameraResolution(parameters, new Point(480, 640), dm);//width, height
                    textureView.setAspectRatio((int) point.y, (int) point.x);
                    parameters.setPreviewSize((int) point.y, (int) point.x);

                    List<String> focusModes = parameters.getSupportedFocusModes();
                    // The parameters, including the preview size set above, are applied only when
                    // auto focus is supported.
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        mCamera.setParameters(parameters);
                    }

                    try {
                        mCamera.setDisplayOrientation(90);//若不调用则为横屏显示
                        mCamera.setPreviewTexture(surface);
                        mCamera.startPreview();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Frame capture starts after the preview is running.
                addCallBack();
            }

            // Stops the frame loop first, then stops the preview, removes the frame callback and
            // releases the camera.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                startFacing = false;
                mCamera.stopPreview();//停止预览
                mCamera.setPreviewCallbackWithBuffer(null);//停止回调
                mCamera.release();
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        ImageView imgvCancel = (ImageView) view.findViewById(R.id.btn_pop_face_preview_cancel);

        imgvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewWindow.dismiss();
            }
        });

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Focusable popup covering the whole display.
        previewWindow = new PopupWindow(view, width, height, true);
        previewWindow.setBackgroundDrawable(new BitmapDrawable());
        previewWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Latest preview frame and its camera, overwritten for every frame by the preview callback and
     * read by faceRunnable.
     */
    private byte[] faceData;
    private Camera faceCamera;

    /**
     * Stores every preview frame, sets startFacing and, after a 1000 ms delay on the main thread,
     * starts a background thread running faceRunnable. The delay gives the preview time to deliver
     * a first frame, since faceRunnable exits at once while faceData is still null.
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
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(faceRunnable).start();
                }
            }, 1000);
        }
    }

    /**
     * Keeps faceRunnable looping. addCallBack sets it, and it is cleared when the preview surface
     * is destroyed or the activity is destroyed.
     */
    private Boolean startFacing = false;

    /**
     * Roughly once a second, converts the latest NV21 frame to a JPEG at quality 80, decodes it,
     * rotates it 270 degrees, encodes it as base64 and hands it to the page's getFacePic on the
     * main thread. An error in one round is logged and the loop goes on.
     */
    private Runnable faceRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop runs while capture is on and both a frame and its camera exist; it reads
            // whatever frame is current after each one-second sleep.
            while (startFacing && faceCamera != null && faceData != null) {
                try {
                    Thread.sleep(1000);

                    Camera.Size size = faceCamera.getParameters().getPreviewSize();
                    YuvImage image = new YuvImage(faceData, ImageFormat.NV21, size.width, size.height, null);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, stream);
                    Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
                    bmp = PhotoBitmapUtils.rotaingImageView(270, bmp);

                    String result = PhotoBitmapUtils.bitmapToBase64(bmp);
                    logger.error("收到帧图片aaa" + new Date().getTime());

                    stream.close();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                mWebView.loadUrl("javascript:getFacePic('" + result + "')");
                            } else {
                                mWebView.evaluateJavascript("getFacePic('" + result + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        //此处为 js 返回的结果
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
     * Registers once for hardware scanner broadcasts with action
     * android.intent.ACTION_DECODE_DATA. The code in the barcode_string extra is handled like a
     * camera scan through returnScanResult.
     */
    private void initScanBroadcast() {
        if (scanReceiver == null) {
            //注册广播
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    logger.error("扫码结果：" + intent.getStringExtra("barcode_string"));
                    returnScanResult(intent.getStringExtra("barcode_string"));
                }
            };
            registerReceiver(scanReceiver, new IntentFilter("android.intent.ACTION_DECODE_DATA"));
        }
    }

    /**
     * Delivers a scan result twice: to the page's backtoresult as {type: result, result} and
     * through ecanCallBack. Camera scans, hardware scanner broadcasts and half-screen decodes all
     * end here.
     */
    private void returnScanResult(String result) {
        logger.error("二维码结果：" + result);

        JSONObject json = new JSONObject();
        try {
            json.put("type", "result");
            json.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:backtoresult(" + json + ")");
        } else {
            mWebView.evaluateJavascript("backtoresult(" + json + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //此处为 js 返回的结果
                }
            });
        }
        ecanCallBack(true, result);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats from a held key are ignored, and a handled press returns true so the activity
        // does not close by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // When the page has claimed the back key, a BackPressed CustomEvent is dispatched on
            // window and nothing else happens.
            if (shouldInterceptBack) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:window.dispatchEvent(new CustomEvent('BackPressed'))");
                } else {
                    mWebView.evaluateJavascript("javascript:window.dispatchEvent(new CustomEvent('BackPressed'))",null);
                }
            } else {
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
     * Receives tags from readerHelp and posts them to rfidHandler instead of touching tagList
     * directly. The message text is epc,rssi, or epc,mem,rssi when memory data was read; both IDs
     * are upper-cased, and a missing one becomes empty.
     */
    public class MsgCallback implements TagCallback {
        @Override
        public void tagCallback(ReadTag objReadTag) {
            String epc = "";
            String mem = "";
            if (objReadTag.epcId != null) epc = objReadTag.epcId.toUpperCase();
            if (objReadTag.memId != null) mem = objReadTag.memId.toUpperCase();
            String rssi = String.valueOf(objReadTag.rssi);
            Message msg = rfidHandler.obtainMessage();
            msg.what = MSG_UPDATE_LISTVIEW;
            if (mem.length() == 0) {
                msg.obj = epc + "," + rssi;
            } else {
                msg.obj = epc + "," + mem + "," + rssi;
            }
            rfidHandler.sendMessage(msg);
        }

        @Override
        public void StopReadCallBack() {
            Message msg = rfidHandler.obtainMessage();
            msg.what = MSG_UPDATE_STOP;
            msg.obj = "";
            rfidHandler.sendMessage(msg);
        }
    }

    /**
     * Message codes for rfidHandler; MSG_UPDATE_LISTVIEW carries the tag text.
     */
    private static final int MSG_UPDATE_LISTVIEW = 0;
    private static final int MSG_UPDATE_TIME = 1;
    private static final int MSG_UPDATE_ERROR = 2;
    private static final int MSG_UPDATE_STOP = 3;

    /**
     * Updates tagList on the main thread and sends the whole list as JSON to the page's
     * rfidCallBack and through ecanCallBack. Tag text with a comma is shown as EPC and Mem on two
     * lines. A known tag keeps its slot, its count grows by one and it takes the latest RSSI,
     * while a new tag is appended with count 1. An empty epc changes nothing, but the list is
     * still sent.
     */
    private void addEPCToList(final String epc, final String rssi) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!TextUtils.isEmpty(epc)) {
                    String showepc = "";
                    String[] result = epc.split(",");
                    if (result.length == 1) {
                        showepc = result[0];
                    } else {
                        showepc = "EPC:" + result[0] + "\r\n" + "Mem:" + result[1];
                    }

                    int index = checkIsExist(showepc);
                    HashMap<String, String> tag = new HashMap<String, String>();
                    tag.put("tagUii", showepc);
                    tag.put("tagCount", String.valueOf(1));
                    tag.put("tagRssi", rssi);
                    if (index == -1) {
                        tagList.add(tag);
                    } else {
                        // Example: E200 read twice gives one entry with tagCount 2, and a third
                        // read makes it 3.
                        int tagcount = Integer.parseInt(tagList.get(index).get("tagCount"), 10) + 1;
                        tag.put("tagCount", String.valueOf(tagcount));
                        tagList.set(index, tag);
                    }
                }
                // API level 19 is Android 4.4, the first level with evaluateJavascript.
                int versions = Build.VERSION.SDK_INT;
                if (versions < 19) {
                    mWebView.loadUrl("javascript:rfidCallBack('" + new Gson().toJson(tagList) + "')");
                } else {
                    mWebView.evaluateJavascript("rfidCallBack('" + new Gson().toJson(tagList) + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //此处为 js 返回的结果
                        }
                    });
                }
                ecanCallBack(true, new Gson().toJson(tagList));
            }
        });
    }

    /**
     * Linear search by tagUii; returns -1 when there is no match and for null or empty input.
     */
    private int checkIsExist(String strEPC) {
        int existflag = -1;
        if (strEPC == null || strEPC.length() == 0) {
            return existflag;
        }

        String tempStr = "";
        for (int i = 0; i < tagList.size(); i++) {
            HashMap<String, String> temp = new HashMap<String, String>();
            temp = tagList.get(i);
            tempStr = temp.get("tagUii");
            if (strEPC.equals(tempStr)) {
                existflag = i;
                break;
            }
        }
        return existflag;
    }

    /**
     * Powers the first RFID module on each time the page returns to the foreground, then completes
     * external steps. A CA token left in LoginMessage is exchanged for CA info using caSys;
     * otherwise a stored mini program response is passed to the page. Both values are cleared
     * after use, so each is handled once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            readerHelp.PowerControll(null, true);
            if (!StringUtils.isNull(LoginMessage.getCaInfoToken())) {
                Util.getCAInfoForThird(caSys, LoginMessage.getCaInfoToken(), this, new DataCallback() {
                    @Override
                    public void onSuccess(String successMsg) {
                        logger.error("sucess============" + successMsg);
                        ecanCallBack(true, successMsg);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        logger.error("error============" + errorMsg);
                        ToastUtil.toast(GeneralWithTitleWebActivity.this, errorMsg);
                        ecanCallBack(false, errorMsg);
                    }
                });
                LoginMessage.setCaInfoToken(null);
            } else if (!StringUtils.isNull(LoginMessage.getMiniProgramResp())) {
                ecanCallBack(true, LoginMessage.getMiniProgramResp());
                LoginMessage.setMiniProgramResp(null);
            }
        } catch (Exception ex) {
            ToastUtil.toast(GeneralWithTitleWebActivity.this, ex.getMessage());
        }
    }

    /**
     * Sends a result to the page as ecan.appMethodResult with both arguments as single-quoted
     * strings, so success arrives as 'true' or 'false' and a null message as the text null.
     * Example: the message it's becomes it\'s inside the literal and reads back as it's.
     */
    private void ecanCallBack(Boolean isSuccess, String msg) {
        // 转义后再拼入js字符串，避免内容破坏脚本或注入代码
        String safeMsg = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Before Android 4.4 the call goes through a javascript: URL, later through
        // evaluateJavascript.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:ecan.appMethodResult('" + isSuccess + "','" + safeMsg + "')");
        } else {
            mWebView.evaluateJavascript("ecan.appMethodResult('" + isSuccess + "','" + safeMsg + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //此处为 js 返回的结果
                }
            });
        }
    }

    /**
     * True only when url is not null, the start page has a host and both hosts match ignoring
     * case; schemes, ports and paths are not compared. It limits the ticket cookie in
     * shouldOverrideUrlLoading and the targets of openNewPage.
     */
    private boolean isSameHost(String url) {
        String host = Uri.parse(webUrl).getHost();
        return url != null && host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Accepts only paths strictly inside one of two MobileOffice roots: one on the shared files
     * root and one in the app's external files dir. Canonical paths resolve .. and links first,
     * and the trailing separator excludes the root itself and sibling names such as MobileOfficeX.
     * An IOException counts as outside.
     */
    private boolean isAppFilePath(String filePath) {
        try {
            String path = new File(filePath).getCanonicalPath();
            File ext = getExternalFilesDir(null);
            String[] roots = {FileUtil.getFilesRootUri() + "/MobileOffice", ext == null ? null : ext.getPath() + "/MobileOffice"};
            for (String root : roots) {
                if (root != null && path.startsWith(new File(root).getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the code-block endpoint, with the user's credentials, for business package info, the
     * module version table; get3VersionResponseListener passes it on to checkVersion.
     */
    private void load3Version() {
        Map<String, Object> params = new HashMap<>();
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        params.put("context", "ygt");
        params.put("codeBlockName", "getBusinessPackageInfo");

        JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_CODE_BLOCK,
                params, new get3VersionResponseListener());
        // 20 s timeout with no retries.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(20 * 1000, 0, 1.0f);
        request.setRetryPolicy(retryPolicy);
        Netroid.addRequest(request);
    }

    /**
     * True while the page wants half-screen scanning; handleDecode ignores decodes while it is
     * false.
     */
    private boolean startHalfScan = false;

    /**
     * Shows the camera area and gives the page half the screen. When a decode handler and camera
     * already exist, a restart_preview message resumes scanning and the rest of the setup is
     * skipped. Otherwise it adds the hint text, flash and zoom controls, initialises CameraManager
     * in half mode and opens the camera through surfaceCreated.
     */
    private void initCapture() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1920 px screen gives a 960 px page frame and an mHeight of 640.
        mHeight = dm.heightPixels / 3;

        flGeneralWebCapture = (FrameLayout) findViewById(R.id.fl_general_web_capture);
        flGeneralWebCapture.setVisibility(View.VISIBLE);
        flGeneralWeb = (FrameLayout) findViewById(R.id.fl_general_web);
        ViewGroup.LayoutParams params = flGeneralWeb.getLayoutParams();
        params.height = dm.heightPixels / 2;
        flGeneralWeb.setLayoutParams(params);

        // handleMessage is called directly, so the restart runs synchronously on this thread.
        if (handler != null && CameraManager.get() != null && startHalfScan) {
            Message restartMessage = new Message();
            restartMessage.what = R.id.restart_preview;
            handler.handleMessage(restartMessage);
            return;
        }

        rl_capture = (RelativeLayout) findViewById(R.id.rl_capture);

        final TextView tv_capture_tips = new TextView(this);
        tv_capture_tips.setText("将二维码放入框内 即可自动扫描");
        tv_capture_tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_30px));
        tv_capture_tips.setTextColor(getResources().getColor(R.color.white));

        // 布局完成后再按实际高度设置位置
        tv_capture_tips.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The bottom margin is mHeight minus the text height, taken after layout. Example:
                // mHeight 640 and a 40 px text give a margin of 600.
                params.setMargins(0, 0, 0, mHeight - tv_capture_tips.getHeight());
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tv_capture_tips.setLayoutParams(params);
                tv_capture_tips.setGravity(Gravity.CENTER);
            }
        });

        rl_capture.addView(tv_capture_tips);

        imgvFlash = (ImageView) findViewById(R.id.imgv_capture_flash);
        imgvFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the torch and swaps the icon; openFlash tracks the current state.
                if (!openFlash) {
                    openFlash = true;
                    // 开启闪光灯
                    CameraManager.get().openLight();
                    imgvFlash.setBackgroundResource(R.mipmap.flashlight_open);
                } else {
                    openFlash = false;
                    CameraManager.get().offLight();
                    imgvFlash.setBackgroundResource(R.mipmap.flashlight_close);
                }
            }
        });

        // 初始化照相机管理
        CameraManager.init(getApplication());

        // Half mode is set right after CameraManager.init and before the camera driver is opened.
        CameraManager.get().setHalf(true);

        sb = (SeekBar) findViewById(R.id.sb_capture);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CameraManager.get().zoomChange(progress);
            }
        });

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        // hasSurface is reset just before the check below, so the setup always waits for
        // surfaceCreated on this holder.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        // 24 * 60 * 60 is 86400 seconds, a full day.
        inactivityTimer.setDelaySeconds(24 * 60 * 60);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // 等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        // Beep only in normal ringer mode; vibration is always on.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    /**
     * Receives each decode result. It is ignored unless half scanning is on; otherwise it beeps,
     * vibrates, reports the text through returnScanResult, waits 1000 ms and restarts the preview.
     * An empty text shows a toast and does not restart.
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        if (!startHalfScan) return;

        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();

        String resultString = obj.getText();
        if (resultString.equals("")) {
            Toast.makeText(GeneralWithTitleWebActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
        } else {
            returnScanResult(resultString);

            //等待后再重新开始预览
            try {
                // The sleep blocks the calling thread for the pause before scanning resumes.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Message restartMessage = new Message();
            restartMessage.what = R.id.restart_preview;
            handler.handleMessage(restartMessage);
        }
    }

    /**
     * Opens the camera for the given surface; if the driver fails to open, nothing else is set up.
     * The decode handler is created only when none exists, and the zoom bar is sized to the
     * camera's zoom range and current zoom.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet, 1);
        }
        sb.setMax(CameraManager.get().getMaxZoom());
        sb.setProgress(CameraManager.get().getZoom());

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * Prepares the beep from R.raw.beep on the music stream at volume 0.10, once and only while
     * playBeep is on. A failure leaves mediaPlayer null, and scans then stay silent.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // play on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Beep plus a 200 ms vibration.
     */
    @SuppressLint("MissingPermission")
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };


    /**
     * Stops the decode handler and closes the camera driver whenever the activity leaves the
     * foreground; handler is nulled so initCamera builds a new one later.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        if (CameraManager.get() != null)
            CameraManager.get().closeDriver();
    }

    /**
     * Turns each successful fix into placeObject. The address joins province, city, district,
     * street, number, AOI and POI names without separators, skipping empty parts, and falls back
     * to 未知 when all are empty. Failed fixes are only logged, and fixes arriving after onDestroy
     * cleared locationClient are ignored.
     */
    private class MyLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {
                    if(locationClient == null)return;

                    String address = "";
                    address += TextUtils.isEmpty(aMapLocation.getProvince()) ? "":aMapLocation.getProvince();
                    address += TextUtils.isEmpty(aMapLocation.getCity()) ? "":aMapLocation.getCity();
                    address += TextUtils.isEmpty(aMapLocation.getDistrict()) ? "":aMapLocation.getDistrict();
                    address += TextUtils.isEmpty(aMapLocation.getStreet()) ? "":aMapLocation.getStreet();
                    address += TextUtils.isEmpty(aMapLocation.getStreetNum()) ? "":aMapLocation.getStreetNum();
                    address += TextUtils.isEmpty(aMapLocation.getAoiName()) ? "":aMapLocation.getAoiName();
                    address += TextUtils.isEmpty(aMapLocation.getPoiName()) ? "":aMapLocation.getPoiName();

                    if(TextUtils.isEmpty(address)){
                        address = "未知";
                    }

                    float bearing = aMapLocation.getBearing();

                    logger.debug(address);
                    LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                    try {
                        placeObject.put("latitude", latLng.latitude);
                        placeObject.put("longitude", latLng.longitude);
                        placeObject.put("address", address);
                        placeObject.put("rotate", bearing);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    logger.debug("location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                }
            }
        }
    }

    private void dealGateway(String html) {
        try {
            // 解析HTML内容并提取参数
            Pattern appidPattern = Pattern.compile("\"appid\"\\s*:\\s*\"([^\"]+)\"");
            // Each pattern takes the first JSON-style string value of its key from the page HTML;
            // a missing key leaves that value null.
            Pattern redirectUriPattern = Pattern.compile("\"redirect_uri\"\\s*:\\s*\"([^\"]+)\"");
            Pattern statePattern = Pattern.compile("\"state\"\\s*:\\s*\"([^\"]+)\"");

            Matcher appidMatcher = appidPattern.matcher(html);
            Matcher redirectUriMatcher = redirectUriPattern.matcher(html);
            Matcher stateMatcher = statePattern.matcher(html);

            String appid = null;
            String redirectUri = null;
            String state = null;

            if (appidMatcher.find()) {
                appid = appidMatcher.group(1);
            }

            if (redirectUriMatcher.find()) {
                // redirect_uri is URL-decoded because it is used as the request address below.
                redirectUri = java.net.URLDecoder.decode(redirectUriMatcher.group(1), "UTF-8");
            }

            if (stateMatcher.find()) {
                state = stateMatcher.group(1);
            }

            final String finalAppid = appid;
            final String finalRedirectUri = redirectUri;
            final String finalState = state;

            // Starts the enterprise login through the WWAPI SDK's auth message and waits for its
            // response.
            IWWAPI wwapi = WWAPIFactory.createWWAPI(getApplicationContext());
            wwapi.registerApp("WWAUTH_SCHEMA_PLACEHOLDER");
            WWAuthMessage.Req req = new WWAuthMessage.Req();
            req.sch = "WWAUTH_SCHEMA_PLACEHOLDER";             // 授权schema
            req.appId = "WEWORK_CORP_ID_PLACEHOLDER";                  // 企业微信ID
            req.agentId = "WEWORK_AGENT_ID_PLACEHOLDER";                    // 授权方的网页应用id
            req.state = "dd";
            wwapi.sendMessage(req, new IWWAPIEventHandler() {
                @Override
                public void handleResp(BaseMessage resp) {
                    if (resp instanceof WWAuthMessage.Resp) {
                        WWAuthMessage.Resp authResp = (WWAuthMessage.Resp) resp;
                        // errCode 0 means success, 1 cancel and 2 failure, as the log texts state;
                        // only success continues.
                        if (authResp.errCode == 1) {
                            logger.error("企业微信登录取消");
                        } else if (authResp.errCode == 2) {
                            logger.error("企业微信登录失败");
                        } else if (authResp.errCode == 0) {
                            logger.error("企业微信登录成功");
                            // Sends the auth code, the state read from the page and the appid to
                            // redirect_uri. A successful answer reruns initData, which rebuilds
                            // the user info and reloads the start URL.
                            JsonObjectPostRequest request = new JsonObjectPostRequest(finalRedirectUri + "?code=" + authResp.code + "&state=" + finalState + "&appid=" + finalAppid, null, new BasicResponseListener<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    logger.error("企业微信cookie获取成功：" + response.toString());
                                    initData();
                                }

                                @Override
                                public void onError(NetroidError error) {
                                    super.onError(error);
                                    logger.error("企业微信cookie获取失败：" + error.getMessage());
                                }
                            });
                            Netroid.addRequest(request);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
