/*
 * Hosts a web page for approving logistics plans inside a BridgeWebView and gives that page native
 * features. onCreate runs init, which sets up the WebView, its clients and settings, and then
 * initData. initData builds a JSON of login and approval-role data, loads the page and registers
 * the appMethod object that the page's JavaScript calls. After the first complete page load, that
 * JSON is passed to the page's getBaseInfo. Photos from the camera or the album go through a
 * chooser dialog, onActivityResult and compressImage, and are handed back through whichever
 * file-chooser callback is pending. Attachments download one at a time through a chain of request,
 * listener and savePreviewFile, and are finally passed to getAffixList; uploads go out as a single
 * multipart request.
 */
package com.sydanix.mobilehrp.ui.logistics.approve;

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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.corelib.widget.dialog.LoadingView;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.BitmapCompressor;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobilehrp.util.PictureUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state is shared between WebView callbacks on the main thread, JavaScript-interface methods
 * (which WebView calls on its own bridge thread) and network listeners.
 */
public class LogisticsPlanApproveWebActivity extends BaseActivity {

    private BridgeWebView mWebView;
    private JSONObject mObj;
    /**
     * Ensures getBaseInfo is sent only once, after the first load that reaches 100% progress;
     * later reloads and in-page navigations do not resend it.
     */
    private Boolean isFirst = true;

    /**
     * Target file for the camera and the copy destination for album picks. It is regenerated with
     * a millisecond timestamp on every chooser or takePhoto call, and it is kept across recreation
     * through the saved instance state.
     */
    private String photoPath;
    /**
     * Pending single-Uri callback from the openFileChooser overloads, while uploadMessageAboveL
     * holds the API 21+ Uri-array callback. Each is answered once and then nulled, because WebView
     * expects exactly one reply per chooser request.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Checked in onActivityResult next to the camera code 3000 and the album code 3003.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Set false when the chooser dialog opens and true once the user picks camera or album; if the
     * dialog is dismissed while it is still false, the pending callback gets null so the page's
     * file input is not left waiting.
     */
    private Boolean hasChoosed;
    /**
     * Group index sent by the page's takePhoto call; compressImage appends it to the AffixInfo
     * folder name, so each attachment group gets its own folder.
     */
    private String mIndex;
    /**
     * Root for compressed photos. Together with copyFilesUri and mUrl it forms the set of folders
     * that isInAffixFolder accepts, and onDestroy deletes it.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Folder for downloaded attachment previews; savePreviewFile writes here and onDestroy clears
     * it.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";

    private LoadingView mLoadingView;
    private LoadingDialog loadingDialog;

    /**
     * Attachment list received from downloadPhotos; the download chain reads it by index, and
     * savePreviewFile compares each entry's type with the previous entry's.
     */
    private JSONArray affixArray;
    /**
     * Download results grouped by consecutive type as objects of the form type, names[{name}],
     * urls[{url}]; this is the same shape uploadPhotos parses.
     */
    private JSONArray mArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_plan_approve_web);
        // init must run first, because initData loads the URL into mWebView, which init assigns.
        init();
        initData();
    }

    private void init() {
        // 加载框
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_logistics_plan_approve_web);
        // Both the load-failure and the empty-state taps simply reload the current page.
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
                // Only navigation to the same host as the current page is loaded here. A link to
                // another host, a URL with no host, or an unknown current URL is consumed by
                // returning true, so nothing opens. Same-host loads put the cache mode back to
                // LOAD_DEFAULT, undoing the cache-first mode that webBack sets.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 将 http://androidimg 前缀的地址映射为本地图片文件
                if (url.contains("http://androidimg")) {
                    // Stripping the image prefix leaves a local file path. For example, the prefix
                    // followed by a path under ReimburseUploadedPhotos/AffixInfo0/rn123.jpg
                    // becomes that path.
                    String imgCache = url.replace("http://androidimg", "");
                    File imgFile = new File(imgCache.trim());
                    // Only files inside the three photo folders are served, always as JPEG; any
                    // other path, or a missing file, falls through to normal network loading.
                    if (isInAffixFolder(imgFile)) {
                        try {
                            FileInputStream fis = new FileInputStream(imgFile);
                            return new WebResourceResponse("image/jpg", "UTF-8", fis);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once per load and before progress reaches 100,
                // so both checks are needed to send the data exactly once.
                if (mWebView.getProgress() == 100 && isFirst) {
                    // 传输相对应的数据
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        // JSONObject.quote turns the JSON into a JavaScript string literal, so
                        // getBaseInfo receives a string, not an object. evaluateJavascript exists
                        // only from KitKat on, so older versions run the call through a
                        // javascript: URL.
                        mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(String.valueOf(mObj)) + ")");
                    } else {
                        mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(String.valueOf(mObj)) + ")",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                    }

                    isFirst = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // These overloads carry no @Override; they are the methods older WebViews look up for
            // file inputs. onShowFileChooser below serves API 21 and later.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true takes ownership of filePathCallback, so the code must later call
                // it exactly once, which the dialog-dismiss handler and onActivityResult do.
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // The base implementation denies the request, so the page gets no camera or
                // microphone access through WebRTC.
                super.onPermissionRequest(request);

            }
        });

        // 初始化设置
        final WebSettings settings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Debugging stays off unless the app is built debuggable and runs on KitKat or later.
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                BridgeWebView.setWebContentsDebuggingEnabled(true);
        }

        // JavaScript is required for the bridge object and for the getBaseInfo, getAffixList,
        // delAll and back calls.
        settings.setJavaScriptEnabled(true);
        //设置为true表示支持使用js打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //缩放操作
        settings.setBuiltInZoomControls(true); //设置支持缩放
        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.supportMultipleWindows();
        settings.setSupportMultipleWindows(true);
        //打开本地缓存提供JS调用,至关重要
        settings.setDomStorageEnabled(true);
        //开启数据库存储
        settings.setDatabaseEnabled(true);
        //开启Application Cached功能
        settings.setAppCacheEnabled(true);
        // Application cache files go into the app's own cache directory.
        String cacheDirPath = mWebView.getContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(cacheDirPath);
        //设置允许访问文件数据
        settings.setAllowFileAccess(true);

        settings.setNeedInitialFocus(true);
        // 4.4 以上自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, images load with the page; on older versions they are not loaded
            // automatically.
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP sub-resources, as the browser
            // does.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 适用于 21 或更高的版本：
        }
        settings.setNeedInitialFocus(true);
        //设置编码
        settings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        mObj = new JSONObject();
        try {

            // The loadInfo credentials come from LoginMessage; the page uses them for its own
            // authenticated requests.
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId", LoginMessage.getUserId());
            loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfo.put("orgNo", LoginMessage.getOrgNo());
            loadInfo.put("authDate", getDate());
            mObj.put("loadInfo", loadInfo);

            JSONObject baseInfo = new JSONObject();
            baseInfo.put("departmentID", LoginMessage.getDeptGuid());
            baseInfo.put("departmentName", LoginMessage.getDeptName());
            baseInfo.put("hrpName", LoginMessage.getUserName());
            baseInfo.put("userGuid", LoginMessage.getUserGuid());
            // Status is 0 when the user holds approve1; otherwise the first granted level among 2,
            // 3 and 4 gives 1, 3 or 5, and none gives 0. For example, approve1 false, approve2
            // false and approve3 true gives status 3.
            int status = 0;
            if(!LoginMessage.getLogisticsPlanApprove1()){
                if(LoginMessage.getLogisticsPlanApprove2()){
                    status = 1;
                }else if(LoginMessage.getLogisticsPlanApprove3()){
                    status = 3;
                }else if(LoginMessage.getLogisticsPlanApprove4()){
                    status = 5;
                }
            }
            baseInfo.put("status", status);
            baseInfo.put("approve1", LoginMessage.getLogisticsPlanApprove1());
            baseInfo.put("approve2", LoginMessage.getLogisticsPlanApprove2());
            baseInfo.put("approve3", LoginMessage.getLogisticsPlanApprove3());
            baseInfo.put("approve4", LoginMessage.getLogisticsPlanApprove4());
            mObj.put("baseInfo", baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current time is appended as the version parameter, so every launch requests a fresh
        // copy of the page instead of a cached one.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/logistics/plan/approveList.html?type=app&v=") + System.currentTimeMillis());
        // Exposes the object under the name appMethod to page JavaScript; from API 17 on, only the
        // @JavascriptInterface methods are callable.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    /**
     * WebView calls these methods on its bridge thread, not the main thread, so every UI action is
     * posted with runOnUiThread.
     */
    public Object appMethod() {
        return new Object() {

            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(LogisticsPlanApproveWebActivity.this, "提交成功！");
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
            public void toast(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(LogisticsPlanApproveWebActivity.this, msg);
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
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath = photoPath + "/rn" + (new Date()).getTime() + ".jpg";

                        // 跳转相机
                        Intent takePhoneIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // From Android 7.0 on, passing a file Uri to another app throws
                        // FileUriExposedException, so a FileProvider content Uri is used there.
                        // The authority must match the provider declared for the app.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            takePhoneIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(photoPath)));
                        } else {
                            // 7.0 以上通过 FileProvider 提供输出 Uri
                            takePhoneIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            //加入uri权限
                            String authority = "com.sydanix.mobileoffice.fileProvider";
                            takePhoneIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(LogisticsPlanApproveWebActivity.this, authority,
                                            new File(photoPath)));
                        }
                        startActivityForResult(takePhoneIntent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String attList) {
                // attList is an array of objects with type, names and urls, where names[j] and
                // urls[j] describe the same photo. Only existing files inside the photo folders
                // are sent. Names and types are comma-joined in the same order as photos; for
                // example, photos x and y of type A and z of type B give attFileName x,y,z and
                // attType A,A,B.
                String attFileName = "";
                String attType = "";
                ArrayList<File> photos = new ArrayList<>();
                try {
                    JSONArray mTypes = new JSONArray(attList);
                    for (int i = 0; i < mTypes.length(); i++) {
                        JSONObject mPhotos = mTypes.getJSONObject(i);
                        String typeName = mPhotos.getString("type");
                        JSONArray names = mPhotos.getJSONArray("names");
                        JSONArray urls = mPhotos.getJSONArray("urls");
                        for (int j = 0; j < names.length(); j++) {
                            JSONObject m = names.getJSONObject(j);
                            JSONObject n = urls.getJSONObject(j);
                            String name = m.getString("name");
                            String url = n.getString("url");
                            File file = new File(url);
                            if (file.exists() && isInAffixFolder(file)) {
                                if (photos.isEmpty()) {
                                    attFileName = name;
                                    attType = typeName;
                                } else {
                                    attFileName = attFileName + "," + name;
                                    attType = attType + "," + typeName;
                                }
                                photos.add(file);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MultipartRequestParams reqParams = new MultipartRequestParams();
                reqParams.put("hrpId", LoginMessage.getUserId());
                reqParams.put("hrpPwd", LoginMessage.getUserPwd());
                reqParams.put("hrpUnitId", LoginMessage.getUserUnitId());
                reqParams.put("authDate", getDate());
                reqParams.put("orgNo", LoginMessage.getOrgNo());
                reqParams.put("sqdId", sqdId);
                reqParams.put("attFileName", attFileName);
                reqParams.put("attType", attType);
                reqParams.put("photos", photos);

                Request<JSONObject> addRequest = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, reqParams, new handleResponseListener());
                // A 60-second timeout with zero retries, so the upload is never sent twice.
                addRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
                Netroid.addRequest(addRequest);
            }

            @JavascriptInterface
            public void downloadPhotos(String affixList) {
                // Resets both arrays and starts the chain at index 0. With an empty list,
                // getJSONObject(0) throws a JSONException inside downloadPhoto, so no request is
                // made and getAffixList is never called.
                try {
                    affixArray = new JSONArray(affixList);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Canonical paths resolve dot-dot segments and symbolic links before comparing, so a path that
     * climbs out of a folder is rejected. Adding the separator also matters:
     * ReimburseUploadedPhotos would otherwise prefix-match the sibling
     * ReimburseUploadedPhotosCache, and the base folder itself does not match. An IOException
     * yields false.
     */
    private boolean isInAffixFolder(File file) {
        try {
            String path = file.getCanonicalPath();
            for (String base : new String[]{filesUri, copyFilesUri, mUrl}) {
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
     * Sends one detail request for the attachment at index. Its listener calls savePreviewFile,
     * which calls downloadPhoto(index + 1), so downloads run strictly in order and mArray follows
     * the list order. An error or a success=false reply at any index ends the chain.
     */
    private void downloadPhoto(final int index) {
        try {
            JSONObject json = affixArray.getJSONObject(index);
            String attId = json.getString("id");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("attId", attId);
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", DateUtil.getCurrDate());
            map.put("orgNo", LoginMessage.getOrgNo());

            JsonObjectPostRequest addRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, map, new getDetailResponseListener(index));
            Netroid.addRequest(addRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads two hex digits per byte through Integer.decode with a hex prefix; byteValue wraps
     * values above 0x7F. For example, 0AFF gives the bytes 10 and -1. Surrounding whitespace is
     * trimmed first. Null, empty, odd-length or non-hex input returns null.
     */
    public static byte[] hex2byte(String hex) {
        if (hex == null) return null;
        String trimmedHex = hex.trim();
        int length = trimmedHex.length();
        if (length == 0 || length % 2 == 1)
            return null;
        byte[] bytes = new byte[length / 2];
        try {
            for (int i = 0; i < trimmedHex.length(); i += 2) {
                //每次截取2位16进制数
                String subStr = trimmedHex.substring(i, i + 2);
                subStr = "0X" + subStr;
                byte byteStr = Integer.decode(subStr).byteValue();
                bytes[i / 2] = byteStr;
            }
        } catch (Exception e) {
            return null;
        }

        return bytes;
    }

    /**
     * Writes the bytes to a timestamp-named file with no extension in mUrl. Because mUrl is an
     * allowed folder, the page can show the file through the image prefix in
     * shouldInterceptRequest.
     */
    private void savePreviewFile(byte[] buffer, int index) {
        try {
            JSONObject affix = affixArray.getJSONObject(index);
            String attType = affix.getString("attTypeName");
            String fileName = affix.getString("name");
            String path = mUrl + "/rn" + (new Date()).getTime();
            InputStream in = new ByteArrayInputStream(buffer);
            File file = new File(path);
            // mkdirs is called before the stream is opened, because FileOutputStream does not
            // create missing parent folders.
            new File(mUrl).mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            out.flush();
            out.close();
            in.close();

            // Consecutive entries of the same type share one group; a change of type starts a new
            // group. For example, the types A, A, B, A give three groups: A with two files, B with
            // one, A with one.
            if (index == 0) {
                JSONObject obj = new JSONObject();
                obj.put("type", attType);
                JSONArray names = new JSONArray();
                JSONObject name = new JSONObject();
                name.put("name", fileName);
                names.put(name);
                obj.put("names", names);
                JSONArray urls = new JSONArray();
                JSONObject url = new JSONObject();
                url.put("url", file.getPath());
                urls.put(url);
                obj.put("urls", urls);
                mArray.put(obj);
            } else {
                if (attType.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))) {
                    // 与上一个附件同类型，追加到最后一组
                    JSONObject obj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject name = new JSONObject();
                    name.put("name", fileName);
                    obj.getJSONArray("names").put(name);
                    JSONObject url = new JSONObject();
                    url.put("url", file.getPath());
                    obj.getJSONArray("urls").put(url);
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("type", attType);
                    JSONArray names = new JSONArray();
                    JSONObject name = new JSONObject();
                    name.put("name", fileName);
                    names.put(name);
                    obj.put("names", names);
                    JSONArray urls = new JSONArray();
                    JSONObject url = new JSONObject();
                    url.put("url", file.getPath());
                    urls.put(url);
                    obj.put("urls", urls);
                    mArray.put(obj);
                }
            }
            // Only the last index ends the chain: it dismisses the loading dialog and passes the
            // grouped result to the page's getAffixList as a quoted string.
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
     * Asks the page to run delAll and then finishes at once, without waiting for the script's
     * result. The caller always gets RESULT_OK, whether the page reported success or the upload
     * failed.
     */
    private void closeActivity() {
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
     * Page navigation is handled by the page's own back function rather than WebView.goBack. The
     * cache-first mode lets the previous page come back from cache, and the next same-host load in
     * shouldOverrideUrlLoading sets the mode back to LOAD_DEFAULT.
     */
    private void webBack() {
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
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

    // 打开图片选择器
    private void openImageChooserActivity() {
        // Called for every chooser request; a new photoPath each time gives every capture a unique
        // rn-timestamp file name.
        hasChoosed = false;

        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath + "/rn" + (new Date()).getTime() + ".jpg";

        final LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_asset_upload_type, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including the one the click handlers trigger. The click
                // handlers set hasChoosed first, so in that case the callback is left for
                // onActivityResult to answer.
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

        final AlertDialog dialog = builder.create();

        TextView tvCapture = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvAlbum = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);

        tvCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                Intent takePhoneIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    takePhoneIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(photoPath)));
                } else {
                    // 7.0 以上通过 FileProvider 提供输出 Uri
                    takePhoneIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    //加入uri权限
                    String authority = "com.sydanix.mobileoffice.fileProvider";
                    takePhoneIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(LogisticsPlanApproveWebActivity.this, authority,
                                    new File(photoPath)));
                }
                startActivityForResult(takePhoneIntent, 3000);
                dialog.dismiss();
            }
        });

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                Intent contentSelectionIntent = new Intent(
                        Intent.ACTION_PICK);
                contentSelectionIntent.setType("image/*");

                startActivityForResult(contentSelectionIntent, 3003);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled camera or album result does not match the 3000 or 3003 branches, because
        // they require RESULT_OK. It falls through to the last branch, which answers any pending
        // callback with null.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {

            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

        } else if (requestCode == 3000 && resultCode == RESULT_OK) {

            // Compresses the captured file into AffixInfo plus mIndex; the page's takePhoto path
            // also ends up here.
            File file = compressImage(photoPath);
            Uri uri = file != null && file.exists() ? Uri.fromFile(file) : null;
            if (uploadMessageAboveL != null) {
                // The API 21+ callback is answered by onActivityResultAboveL, which builds its own
                // Uri array for the page.
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            Uri uri;
            if (intent == null) {
                uri = null;
            } else {
                // The picked image is first copied to photoPath, so compression reads from an
                // app-owned path and the output keeps the rn-timestamp name.
                String path = FileUtil.getRealPathFromUri(LogisticsPlanApproveWebActivity.this, intent.getData());

                FileUtil.CopySdcardFile(path, photoPath);

                File file = compressImage(photoPath);
                uri = file != null && file.exists() ? Uri.fromFile(file) : null;
            }

            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uri);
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

    private File compressImage(String filePath) {
        // If takePhoto has never run, mIndex is null, and string concatenation makes the folder
        // name AffixInfonull.
        File dir = new File(filesUri + "/AffixInfo" + mIndex);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(filePath);
            String fileName = new File(filePath).getName();
            // The output keeps the source file's name, so compressing the same photo again
            // overwrites the earlier result.
            File file = new File(dir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // 通过压缩将扫描到的图片保存
            BitmapCompressor.compressBitmap(bitmap, 150, file);
            // 刷新媒体文件到相册，不刷新的话无法立即从相册查询到新拍/保存的图片。
            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null on an IOException; callers then pass a null Uri to the page.
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Returns without answering for unknown request codes or when no array callback is
        // pending.
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000
                && requestCode != 3003)
                || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null && requestCode != 3000) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // ClipData covers multi-selection. When the intent also carries a data string, the
                // result is replaced by that single entry (the compressed copy for album picks).
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    if (requestCode == 3003) {
                        FileUtil.CopySdcardFile(FileUtil.getRealPathFromUri(LogisticsPlanApproveWebActivity.this, intent.getData()), photoPath);

                        File file = compressImage(photoPath);

                        results = file != null && file.exists() ? new Uri[]{Uri.fromFile(file)} : null;
                    } else {
                        results = new Uri[]{Uri.parse(dataString)};

                    }
                }
            } else if (requestCode == 3000) {
                File file = compressImage(photoPath);

                results = file != null && file.exists() ? new Uri[]{Uri.fromFile(file)} : null;
            }
        }
        // Always replies, with null for a non-OK result, and then clears the callback so it is
        // never answered twice.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Detaching the clients and loading a blank page stops further callbacks into this
            // activity. The WebView is removed from its parent before destroy, as destroying an
            // attached WebView is not allowed.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        // Deletes the compressed photos and downloaded previews once the screen is gone.
        FileUtil.clearFolderAndFile(new File(filesUri));

        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app can cause this process to be killed; saving photoPath lets the capture
        // result find its file after recreation.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After recreation, photoPath starts out null, so the saved value is restored; a path
        // already set in this instance is not overwritten.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat from a held key. The key is consumed: it goes
        // back inside the page while WebView history exists, and closes the screen otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack()) {
                webBack();
            } else {
                closeActivity();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Carries the attachment's position so the result is saved at the right index and the chain
     * can continue from it.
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
                    JSONObject obj = response.getJSONObject("data");
                    // The image field holds the file's bytes as a hex string, which hex2byte turns
                    // back into bytes.
                    String val = obj.getString("image");
                    byte[] buffer = hex2byte(val);
                    savePreviewFile(buffer, index);
                } else {
                    Toast.makeText(LogisticsPlanApproveWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            // Each failure shows a toast and ends the download chain without calling getAffixList.
            if (error instanceof TimeoutError) {
                Toast.makeText(LogisticsPlanApproveWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(LogisticsPlanApproveWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LogisticsPlanApproveWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the loading dialog for the upload's lifetime: it is shown in onPreExecute and
     * dismissed in onFinish.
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
                    JSONObject result = response.getJSONObject("data");
                    // Even when success is true, data.flag decides whether the upload counts as
                    // submitted.
                    Boolean flag = result.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(LogisticsPlanApproveWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(LogisticsPlanApproveWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(LogisticsPlanApproveWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(LogisticsPlanApproveWebActivity.this, "提交失败！");
            }
            // Runs after every reply, good or bad, returning the page to its previous view; a
            // network error instead closes the whole screen.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            if (error instanceof TimeoutError) {
                ToastUtil.toast(LogisticsPlanApproveWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(LogisticsPlanApproveWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(LogisticsPlanApproveWebActivity.this, R.string.warn_request_fail);
            }
            closeActivity();
        }
    }
}
