/*
 * Hosts a web page about where staff are located in a BridgeWebView and connects it to native
 * features. onCreate runs init to build the views and web settings, then initData loads the page
 * and registers a JavaScript object named "appMethod". After the first complete load,
 * onPageFinished sends the account and organisation JSON to the page's getBaseInfo. The page calls
 * back to toast, show loading, close, take photos, upload or download attachments and open the
 * province screen. File inputs go through openImageChooserActivity and onActivityResult, which
 * answer whichever ValueCallback is pending, and onDestroy deletes the photo folders this screen
 * writes to.
 */
package com.sydanix.mobileoffice.ui.office.distribution;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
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
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Province;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhihu.matisse.Matisse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The EasyPermissions callbacks below are all empty, so granting or denying location access
 * changes nothing on this screen and the page loads either way.
 */
public class EmployeeDistributionWebActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * One dialog is shared by the bridge's startLoading/stopLoading, the upload listener's
     * onPreExecute/onFinish and the end of the download chain in savePreviewFile, so any of them
     * can hide a dialog another one showed.
     */
    private LoadingDialog loadingDialog;

    // 加载视图控件
    private LoadingView mLoadingView;

    private BridgeWebView mWebView;
    /**
     * Set to false after getBaseInfo is first sent and never reset, so a reload from mLoadingView
     * or a later same-host navigation does not send the base info again.
     */
    private Boolean isFirst = true;

    /**
     * Built in initData before the page is requested, so it is already filled in when
     * onPageFinished reads it.
     */
    private JSONObject mObj;
    private ImageView imgvBack;
    private ImageView imgvDepts;
    private ImageView imgvEmployees;
    private EditText etSearch;

    /**
     * At most one of these two is expected to be pending: the legacy openFileChooser overloads set
     * uploadMessage and onShowFileChooser sets uploadMessageAboveL. Every path that answers one
     * calls onReceiveValue once and then nulls it, because the page's file input waits until the
     * callback is answered.
     */
    private ValueCallback<Uri> uploadMessage; // H5回调
    private ValueCallback<Uri[]> uploadMessageAboveL; // H5回调
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Target file for a camera capture, rebuilt with a fresh timestamp name each time takePhoto or
     * openImageChooserActivity runs; onActivityResult reads it for request 3000 because the camera
     * writes to EXTRA_OUTPUT and may return no Uri.
     */
    private String photoPath;
    /**
     * Root for the images written by compressImage and deleted in onDestroy; copyFilesUri below is
     * read only as an allowed base in isInsideAppFolders.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * False while the chooser dialog is open and set to true when either option is tapped, so the
     * dismiss listener can tell a cancel from a choice.
     */
    private Boolean hasChoosed;

    /**
     * Set by the page through takePhoto and used only by compressImage to name its subfolder,
     * "AffixInfo" + mIndex.
     */
    private String mIndex;

    /**
     * Input list for the download chain, replaced on every downloadPhotos call; savePreviewFile
     * reads its entry by index for the type and name.
     */
    private JSONArray affixArray;

    /**
     * Output of the download chain: groups of {type, names, urls} built by savePreviewFile, the
     * same shape uploadPhotos parses.
     */
    private JSONArray mArray;
    /**
     * Folder where downloaded attachments are written; it is an allowed base in isInsideAppFolders
     * and is deleted in onDestroy.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";

    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_distribution_web);

        // init must run first: initData calls mWebView.loadUrl, and the bridge methods it
        // registers use loadingDialog, both created in init.
        init();
        initData();

        // Runtime permission requests exist only from API 23; on older versions permissions
        // declared in the manifest are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
    }

    private void checkPermissions() {
        // Both location permissions go in one request with request code 0; if they are already
        // held, nothing is shown.
        String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "请注意，该功能需要开启下列权限", 0, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions map the raw result onto the PermissionCallbacks methods
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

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

    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_employee_distribution_web);

        // Both the fail and empty taps on mLoadingView retry by reloading the web view's current
        // page.
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                mWebView.reload();
            }
        });

        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                mWebView.reload();
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links whose host is missing, or differs from the current page's host, are
                // consumed by returning true without loading, so the web view never leaves the
                // current host and no outside browser opens. For example, a link to another site
                // from a page on the app's H5 host is dropped. While view.getUrl() is still null,
                // every link is dropped.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 本地图片以 http://androidimg + 文件路径 的形式请求
                if (url.contains("http://androidimg")) {
                    String imgPath = url.replace("http://androidimg", "");
                    File imgFile = new File(imgPath.trim());
                    // isInsideAppFolders compares canonical paths, so a path using ".." to reach
                    // outside the image folders is refused and the request goes to the default
                    // handling in super.
                    if (isInsideAppFolders(imgFile)) {
                        try {
                            FileInputStream fis = new FileInputStream(imgFile);
                            // The stream is handed to the WebView, which reads it; the type is
                            // always image/jpg, whatever the file's real format.
                            return new WebResourceResponse("image/jpg", "UTF-8", fis);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Acts only when getProgress() reports a complete load and only the first time,
                // because onPageFinished can be called again for later loads of the same view.
                if (mWebView.getProgress() == 100 && isFirst) {

                    // Before KitKat there is no evaluateJavascript, so the call is made through a
                    // javascript: URL. JSONObject.quote wraps the JSON as a JS string literal, so
                    // getBaseInfo receives a string, not an object: {"type":"account"} arrives as
                    // "{\"type\":\"account\"}".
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

            // Load errors are ignored here, so mLoadingView is not switched to its failed state
            // from this client.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            // The three openFileChooser overloads carry no @Override because they match the
            // signatures that pre-Lollipop WebViews look up for file inputs; onShowFileChooser
            // below is the API 21+ path. All four open the same chooser dialog.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this app now owns filePathCallback and
                // will answer it, either in onActivityResult or in the dialog's dismiss listener.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        WebSettings settings = mWebView.getSettings();
        // Requests focus from touch so that inputs in the page can receive focus and the soft
        // keyboard.
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // 关闭chrome://inspect/#devices
        mWebView.setWebContentsDebuggingEnabled(false);
        // 是否是开发版本
        // FLAG_DEBUGGABLE : 当应用程序使用android:debuggable 设置为 "true"则为true，否则为false。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The flags AND FLAG_DEBUGGABLE is non-zero only for debuggable builds, so remote
            // debugging is turned back on only there. setWebContentsDebuggingEnabled is static and
            // applies to every WebView in the process.
            boolean isDebug = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
            if (isDebug) {
                // 仅在API >= 19(4.4)中才可用，打开chrome://inspect/#devices页面，然后可以调试你的web
                mWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // JavaScript is required both for the "appMethod" bridge and for the getBaseInfo,
        // getAffixList, delAll and back calls made from native code.
        settings.setJavaScriptEnabled(true);// 打开JavaScript
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 设定支持Javascript对弹窗的反应
        settings.setBuiltInZoomControls(true);
        settings
                .setPluginState(WebSettings.PluginState.ON); // 支持插件
        settings
                .setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
        settings.setUseWideViewPort(true); // 将图片调整到适合webView的大小
        settings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
        settings.setSupportZoom(true); // 支持缩放
        settings.setDisplayZoomControls(false); // 隐藏内置缩放按钮
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.supportMultipleWindows();
        settings.setSupportMultipleWindows(true); // 设定支持多窗体
        // DOM storage, database storage and the app cache are kept in the app's cache directory,
        // so page state persists between visits.
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(mWebView.getContext().getCacheDir()
                .getAbsolutePath());

        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);

        // 图片自动加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        // 允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page still load some insecure subresources that
            // MIXED_CONTENT_NEVER_ALLOW would block.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");

        imgvBack = (ImageView) findViewById(R.id.imgv_employee_distribution_web_back);
        imgvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button finishes directly without calling the page's delAll(), unlike the
                // hardware back key, which goes through closeActivity.
                finish();
            }
        });

        imgvDepts = (ImageView) findViewById(R.id.imgv_employee_distribution_web_depts);
        imgvDepts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EmployeeDistributionWebActivity.this, EmployeeDistributionDeptActivity.class);
                startActivity(intent);
            }
        });

        imgvEmployees = (ImageView) findViewById(R.id.imgv_employee_distribution_web_employees);
        imgvEmployees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EmployeeDistributionWebActivity.this, EmployeeDistributionProvinceActivity.class);
                startActivity(intent);
            }
        });

        etSearch = (EditText) findViewById(R.id.et_employee_distribution_web_search);
        // The search field only acts as a button: tapping it opens
        // EmployeeDistributionSearchActivity, so searching happens on that screen.
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EmployeeDistributionWebActivity.this, EmployeeDistributionSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The lint suppression covers the addJavascriptInterface call below.
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        mObj = new JSONObject();
        try {
            mObj.put("type", "account");
            // orgId comes from the logged-in session in LoginMessage; the page receives this
            // object once in onPageFinished.
            mObj.put("orgId", LoginMessage.getOrgId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Appending System.currentTimeMillis() as v= gives each launch a distinct URL, so a cached
        // copy of the page is not reused. The address is passed through AppConfig.server before
        // loading.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://h5.example/MOPW/html/hrp/staffwhere/placeinfo.html?type=app&v=") + System.currentTimeMillis());
        // The page reaches these methods through the global name "appMethod"; only the methods
        // marked @JavascriptInterface are callable from the page.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        // The WebView calls these methods on its own background thread, not the UI thread, which
        // is why the ones that touch views or dialogs post through runOnUiThread. uploadPhotos,
        // downloadPhotos and chooseProvince run directly on that thread.
        return new Object() {

            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // close() is the page's submit-done signal: it toasts success, then runs
                        // the same delAll-and-finish path as closePage().
                        ToastUtil.toast(EmployeeDistributionWebActivity.this, "提交成功！");
                        closeActivity();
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

            @JavascriptInterface
            public void toast(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(EmployeeDistributionWebActivity.this, message);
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
                // mIndex is stored right away, on the bridge thread, before the capture is set up
                // on the UI thread.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //Android 7.0以上要通过FileProvider将File转化为Uri
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = FileProvider.getUriForFile(EmployeeDistributionWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        // The result comes back to onActivityResult with request code 3000, where
                        // it is passed on only if a file-chooser callback is pending.
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String orderId, String photoArray) {
                String types = "";
                String names = "";
                ArrayList<File> files = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(photoArray);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String typeName = item.getString("type");
                        JSONArray nameArray = item.getJSONArray("names");
                        JSONArray urlArray = item.getJSONArray("urls");
                        for (int j = 0; j < nameArray.length(); j++) {
                            JSONObject nameObj = nameArray.getJSONObject(j);
                            JSONObject urlObj = urlArray.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");
                            //判断是不是第一个对象
                            File file = new File(url);
                            // Files that do not exist or lie outside the app's image folders are
                            // skipped and add no name or type, so attFileName, attType and photos
                            // stay aligned. For example, group A with valid n1 and n2 plus group B
                            // with valid n3 gives names "n1,n2,n3" and types "A,A,B".
                            if (file.exists() && isInsideAppFolders(file)) {
                                // The separator choice depends on files.isEmpty() rather than on j
                                // == 0, so skipped leading entries never produce a leading comma.
                                if (files.isEmpty()) {
                                    names += name;
                                    types += typeName;
                                } else {
                                    names += "," + name;
                                    types += "," + typeName;
                                }
                                files.add(file);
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
                params.put("sqdId", orderId);
                params.put("attFileName", names);
                params.put("attType", types);
                params.put("photos", files);

                // Uses the imported AppConfig for the endpoint, not the fully qualified one used
                // for the page URL in initData. handleResponseListener shows the dialog while the
                // request runs and reports the outcome.
                MultipartRequest request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // A 60000 ms timeout with zero retries and no backoff, so a slow upload fails once
                // rather than being sent again.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
                Netroid.addRequest(request);
            }

            @JavascriptInterface
            public void downloadPhotos(String photoArray) {
                try {
                    // Each call replaces both arrays and restarts at index 0. An empty array makes
                    // getJSONObject(0) throw inside downloadPhoto, so no request is sent and
                    // getAffixList is never called. The chain hides loadingDialog at its end but
                    // never shows it.
                    affixArray = new JSONArray(photoArray);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void chooseProvince(String provinceStr) {
                // 先组成数组
                ArrayList<Province> group = new ArrayList<>();
                // Gson maps the page's JSON onto a single Province. It is wrapped in an ArrayList
                // so that it travels as a Serializable extra under "groupList", which requires
                // Province itself to be serializable.
                Province group_item = gson.fromJson(provinceStr, new TypeToken<Province>() {
                }.getType());
                group.add(group_item);
                // 组装Intent
                Intent intent = new Intent();
                intent.setClass(EmployeeDistributionWebActivity.this, EmployeeDistributionProvinceActivity.class);
                intent.putExtra("groupList", group);
                // 跳转下一界面
                startActivity(intent);
            }

        };
    }

    /**
     * 判断文件是否位于本界面使用的图片目录中
     */
    private boolean isInsideAppFolders(File file) {
        try {
            String path = file.getCanonicalPath();
            List<String> bases = new ArrayList<>();
            bases.add(filesUri);
            bases.add(copyFilesUri);
            bases.add(mUrl);
            // getExternalFilesDir can return null when external storage is unavailable, in which
            // case the Photos base is left out.
            File externalDir = getExternalFilesDir(null);
            if (externalDir != null) {
                bases.add(externalDir.getPath() + "/MobileOffice/Photos");
            }
            for (String base : bases) {
                String basePath = new File(base).getCanonicalPath();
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
     * Sends one detail request for entry i of affixArray; the listener carries i so that
     * savePreviewFile knows which entry the bytes belong to. The next request is sent only after
     * the current file is saved, so attachments download strictly one at a time and in order.
     */
    private void downloadPhoto(int i) {
        try {
            JSONObject affixObj = affixArray.getJSONObject(i);
            String attId = affixObj.getString("id");
            Map<String, Object> params = new HashMap<>();
            params.put("attId", attId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(i));
            Netroid.addRequest(request);

        } catch (
                JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Any failure here stops the download chain: a false success flag, an error, a missing key or
     * unreadable hex all end without calling downloadPhoto again, so getAffixList is never sent.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean flag = response.getBoolean("success");
                // msg is read before the flag is checked, so a response without msg throws even
                // when success is true and is dropped by the catch below.
                String message = response.getString("msg");
                if (flag) {
                    JSONObject data = response.getJSONObject("data");
                    String hexStr = data.getString("image");
                    // hex2byte returns null for bad input; savePreviewFile then fails to build its
                    // ByteArrayInputStream, and the exception ends up in the catch (Exception)
                    // below.
                    byte[] bytes = hex2byte(hexStr);
                    savePreviewFile(bytes, index);
                } else {
                    Toast.makeText(EmployeeDistributionWebActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                // Each error class gives its own toast text. super.onError runs first, so any
                // shared handling in BasicResponseListener still happens.
                Toast.makeText(EmployeeDistributionWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(EmployeeDistributionWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(EmployeeDistributionWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decodes two characters per byte after trimming. For example "0aFF" becomes {0x0A,
     * (byte)0xFF}, which is -1. It returns null for null, empty or odd-length input such as "abc",
     * and also when any pair is not hex, such as "zz", because Integer.decode throws.
     */
    public static byte[] hex2byte(String s) {
        if (null == s) {
            return null;
        }

        s = s.trim();
        int size = s.length();
        if (size == 0 || size % 2 == 1) {
            return null;
        }

        byte[] b = new byte[size / 2];
        try {
            for (int n = 0; n < s.length(); n += 2) {
                String item = s.substring(n, n + 2);
                // The "0X" prefix makes Integer.decode read the pair as hexadecimal; the cast
                // keeps the low eight bits, so values 0x80 to 0xFF become negative bytes.
                b[n / 2] = (byte) (Integer.decode("0X" + item)).intValue();
            }
        } catch (Exception e) {
            return null;
        }

        return b;
    }

    private void savePreviewFile(byte[] bytes, int index) {
        try {
            JSONObject obj = affixArray.getJSONObject(index);
            String type = obj.getString("attTypeName");
            String fileName = obj.getString("name");
            //创建输入输出流对象
            String filePath = mUrl + "/rn" + new Date().getTime();
            InputStream in = new ByteArrayInputStream(bytes);

            File file = new File(filePath);
            //写入数据
            new File(mUrl).mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int size = 0;
            while ((size = in.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
            out.flush();
            out.close();
            in.close();

            // Consecutive entries with the same attTypeName share one group, and a type change
            // starts a new group. Types [A, A, B, A] give groups A with two files, B with one and
            // A with one, so a type that appears again later is not merged with its earlier group.
            if (index == 0) {
                JSONObject attObj = new JSONObject();
                attObj.put("type", type);
                JSONArray nameArray = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", fileName);
                nameArray.put(nameObj);
                attObj.put("names", nameArray);
                JSONArray urlArray = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", file.getPath());
                urlArray.put(urlObj);
                attObj.put("urls", urlArray);
                mArray.put(attObj);
            } else {
                // 与上一个附件类型相同则加入最后一个分组
                if (type.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))) {
                    JSONObject attObj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", fileName);
                    attObj.getJSONArray("names").put(nameObj);
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    attObj.getJSONArray("urls").put(urlObj);
                } else {
                    JSONObject attObj = new JSONObject();
                    attObj.put("type", type);
                    JSONArray nameArray = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", fileName);
                    nameArray.put(nameObj);
                    attObj.put("names", nameArray);
                    JSONArray urlArray = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    urlArray.put(urlObj);
                    attObj.put("urls", urlArray);
                    mArray.put(attObj);
                }
            }

            if (index < affixArray.length() - 1) {
                downloadPhoto(index + 1);
            } else {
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
     * Drives the dialog for the upload: onPreExecute sets its text and shows it, and onFinish
     * hides it, whatever the outcome.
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
                Boolean flag = response.getBoolean("success");
                String message = response.getString("msg");
                // There are two levels of success: the outer success means the call was accepted,
                // and data.flag says whether the attachments were stored. A false outer value
                // shows the server's msg instead.
                if (flag) {
                    JSONObject obj = response.getJSONObject("data");
                    Boolean success = obj.getBoolean("flag");
                    if (success) {
                        ToastUtil.toast(EmployeeDistributionWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(EmployeeDistributionWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(EmployeeDistributionWebActivity.this, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(EmployeeDistributionWebActivity.this, "提交失败！");
            }
            // webBack runs after every onSuccess, including failure toasts and a JSON error, so
            // the page always steps back once a response arrives.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(EmployeeDistributionWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(EmployeeDistributionWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(EmployeeDistributionWebActivity.this, R.string.warn_request_fail);
            }
            // A failed request closes the whole screen through closeActivity, which also calls the
            // page's delAll(). A timeout gets the network warning and every other error gets the
            // generic failure text.
            closeActivity();
        }
    }

    /**
     * 调用H5的delAll()后关闭Activity
     */
    private void closeActivity() {
        // delAll() is queued asynchronously and finish() runs immediately after, without waiting
        // for the script's result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:delAll()");
        } else {
            mWebView.evaluateJavascript("delAll()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }
        finish();
    }

    /**
     * 优先使用缓存，并调用H5的back()
     */
    private void webBack() {
        // Switches to cache-first before calling the page's back(), so the earlier page is served
        // from cache; the next same-host link in shouldOverrideUrlLoading restores LOAD_DEFAULT.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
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

    private void openImageChooserActivity() {
        // hasChoosed is reset and a fresh photoPath built on every open, so a capture never
        // overwrites an earlier photo.
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(contentView);
        builder.setTitle("选择方式");

        // The dismiss listener runs on every dismissal, including the dialog.dismiss() after a
        // choice, so the flag decides whether to cancel. A back press or outside tap answers the
        // pending callback with null, which lets the page open the chooser again.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!hasChoosed) {
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    } else if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(null);
                        uploadMessageAboveL = null;
                    }
                }
            }
        });
        AlertDialog dialog = builder.create();
        TextView camera = contentView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView storage = contentView.findViewById(R.id.tv_dialog_asset_upload_type_album);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dialog.dismiss(), so the dismiss listener does not cancel
                // the callback that the camera result will answer.
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //Android 7.0以上要通过FileProvider将File转化为Uri
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(EmployeeDistributionWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));

                }
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });

        storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;

                // ACTION_OPEN_DOCUMENT with EXTRA_ALLOW_MULTIPLE can return several images in
                // ClipData or a single one in getData; onActivityResultAboveL handles both.
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                i.setType("image/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(i, 3003);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Successful results for 3000 (camera) and 3003 (picker) are routed to the pending
        // callback. Every other case, including cancelled captures and picks, lands in the final
        // else and answers the callback with null.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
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
                // The legacy callback takes a single Uri; the camera wrote to photoPath, so that
                // file's Uri is returned rather than anything in data.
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
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            } else if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    /**
     * Writes a reduced copy of the image at path into filesUri/AffixInfo<mIndex> under the same
     * file name; for example ".../rn12.jpg" with mIndex "2" gives filesUri +
     * "/AffixInfo2/rn12.jpg". It adds the result to the gallery and returns null on IOException.
     */
    private File compressImage(String path) {
        try {
            File compressFilesUri = new File(filesUri + "/AffixInfo" + mIndex);
            if (!compressFilesUri.exists()) {
                compressFilesUri.mkdirs();
            }
            Bitmap bm = PictureUtil.getSmallBitmap(path);

            String name = new File(path).getName();

            File bmFile = new File(compressFilesUri, name);
            if (!bmFile.exists()) {
                bmFile.createNewFile();
            }

            BitmapCompressor.compressBitmap(bm, 150, bmFile);
            PictureUtil.galleryAddPic(EmployeeDistributionWebActivity.this, bmFile.getAbsolutePath());
            return bmFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 针对5.0+的onActivityResult
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Returns without answering when uploadMessageAboveL is already null. Otherwise results
        // stays null on any non-OK result code, and a null array tells the page the choice was
        // cancelled.
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003) || uploadMessageAboveL == null) return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Checks run in order: ClipData for multi-select (two picked images give two
                // Uris), then the single data string, then photoPath for a camera result that
                // carries no data, and finally Matisse.obtainResult.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri originUri = item.getUri();
                        results[i] = originUri;
                    }
                } else if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                } else {
                    List<Uri> uris = Matisse.obtainResult(intent);
                    results = new Uri[uris.size()];
                    for (int i = 0; i < uris.size(); i++) {
                        results[i] = uris.get(i);
                    }
                }
            } else if (requestCode == 3000) {
                results = new Uri[]{Uri.fromFile(new File(photoPath))};
            }
        }
        // The callback is answered once and then nulled, so the dismiss listener or a later result
        // cannot answer it a second time.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Detaching both clients first stops page callbacks from reaching this activity during
            // teardown. The WebView is blanked, cleared and removed from its parent before
            // destroy(), which must not be called while it is still attached.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        // Only the compressed-image root and the download cache are deleted here; camera photos in
        // the external Photos folder are left in place.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key always leaves the screen through closeActivity instead of stepping back in
        // the page's history. Repeat events from holding the key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
