/*
 * Hosts a repair-process web page in a bridge WebView and connects it to the native camera,
 * picture and file pickers, barcode scanner, and attachment upload and download. When the first
 * page finishes loading, the activity passes it a login and user payload built in initData. After
 * that, the page drives everything through the object registered as appMethod. Native results go
 * back into the page by calling its global functions getBaseInfo, getAffixList, backtoresult, back
 * and delAll. Attachment downloads run one request at a time: each success saves its file and
 * starts the next request. File chooser callbacks from the WebView are held in fields until the
 * chooser dialog or onActivityResult answers them.
 */
package com.sydanix.mobilehrp.ui.repair.process;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import com.sydanix.mobilehrp.util.StringtoMap;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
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

/**
 * The fields carry state between the asynchronous steps of each flow: a photo path between camera
 * launch and result, chooser callbacks between the page and onActivityResult, and attachment
 * arrays across the chained downloads.
 */
public class RepairProcessListWebActivity extends BaseActivity {

    /**
     * Index passed by the page to takePhoto; compressImage uses it to pick the AffixInfo
     * subfolder, so photos of different indexes land in separate directories.
     */
    private String mIndex;
    private BridgeWebView mWebView;
    private LoadingView mLoadingView;
    /**
     * Guards onPageFinished so getBaseInfo is sent only for the first page that reaches full
     * progress; later same-host navigations do not resend it.
     */
    private Boolean isFirst = true;
    /**
     * Attachment list received from the page in downloadPhotos; downloadPhoto reads item i's id,
     * and savePreviewFile reads its attTypeName and name.
     */
    private JSONArray affixArray;
    /**
     * Grouped result built by savePreviewFile, in the same type/names/urls shape that uploadPhotos
     * parses; it is sent to the page through getAffixList after the last download.
     */
    private JSONArray mArray;
    /**
     * Payload holding the loadInfo and baseInfo objects, built in initData before the page loads
     * and read once in onPageFinished.
     */
    private JSONObject mObj;
    /**
     * One dialog shared by the page's startLoading and stopLoading, the upload listener and the
     * end of the download chain; whichever runs last decides whether it is visible.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_process_list_web);

        // init must run first: initData loads the URL into mWebView, which init looks up and
        // configures with its clients.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = findViewById(R.id.wv_repair_process_list_web);
        mLoadingView = findViewById(android.R.id.empty);
        // Both the load-fail and empty states retry by reloading whatever page the WebView
        // currently holds.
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
                // Only links to the same host as the current page are loaded here. A null host, no
                // current URL or a different host returns true with no load, so such links go
                // nowhere. A link followed this way resets the cache mode to LOAD_DEFAULT, undoing
                // the cache-first mode that webBack sets.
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
                if (url.contains("http://androidimg")) {
                    String path = url.replace("http://androidimg", "");
                    File imageFile = new File(path.trim());
                    if (isInAppFolder(imageFile)) {
                        try {
                            FileInputStream in = new FileInputStream(imageFile);
                            return new WebResourceResponse("image/jpg", "UTF-8", in);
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
                // Progress of 100 with isFirst still set marks the first completed load; the flag
                // is cleared after the call so reloads and later pages do not call getBaseInfo
                // again.
                if (mWebView.getProgress() == 100 && isFirst){
                    // 以 JS 字符串字面量传递 JSON，避免引号破坏脚本
                    String baseInfo = JSONObject.quote(String.valueOf(mObj));
                    // Before KITKAT there is no evaluateJavascript, so the call goes through a
                    // javascript: URL; on newer versions the return value is ignored. Every call
                    // into the page below uses the same split.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        mWebView.loadUrl("javascript:getBaseInfo(" + baseInfo + ")");
                    } else {
                        mWebView.evaluateJavascript("getBaseInfo(" + baseInfo + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                    isFirst = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            // These overloads are matched by name rather than by @Override. The single-Uri
            // callback is stored in uploadMessage and later answered in onActivityResult or in the
            // chooser dialog's dismiss listener.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            // Stores the multi-Uri callback and returns true, which tells the WebView the app will
            // answer it. onActivityResultAboveL or the dismiss listener in
            // openImageChooserActivity must then call it.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        WebSettings webSettings = mWebView.getSettings();

        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // 设置webView支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // 设置是否能够打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否支持变焦
        webSettings.setBuiltInZoomControls(true);
        // 设置WebView是否支持多窗口
        webSettings.supportMultipleWindows();
        // supportMultipleWindows() above only reads the setting; this call is the one that turns
        // it on.
        webSettings.setSupportMultipleWindows(true);
        // 不显示屏幕上的缩放控件
        webSettings.setDisplayZoomControls(false);
        // 设置扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        // 设置是否使用overview模式加载页面
        webSettings.setLoadWithOverviewMode(true);
        // 设置是否支持缩放
        webSettings.setSupportZoom(true);
        // 设置图片加载与显示方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        } else {
            webSettings.setLoadsImagesAutomatically(false); // 不支持
        }

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置布局方式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // HTML5 支持
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        /*
         * 判断当前版本是否是LOLLIPOP及以上 是则执行
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources, such as
            // images, instead of blocking them all.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);

        //开启调试
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        // Debugging was switched off just above; it is turned back on only when the application
        // info carries the debuggable flag, so it stays on only for debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
                BridgeWebView.setWebContentsDebuggingEnabled(true);
        }

    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // loadInfo carries the login credentials and auth date, and baseInfo the user and
        // department details, all read from LoginMessage. A JSONException leaves mObj partly
        // filled, and the page still receives whatever was added.
        mObj = new JSONObject();
        try {
            JSONObject loadInfoObj = new JSONObject();
            loadInfoObj.put("hrpId",LoginMessage.getUserId());
            loadInfoObj.put("hrpPwd",LoginMessage.getUserPwd());
            loadInfoObj.put("hrpUnitId",LoginMessage.getUserUnitId());
            loadInfoObj.put("orgNo",LoginMessage.getOrgNo());
            loadInfoObj.put("authDate",getDate());
            // Interface type 3 sets context to "ygt"; every other type sends an empty context.
            if (LoginMessage.getOrgInterfaceType() == 3){
                loadInfoObj.put("context","ygt");
            }else {
                loadInfoObj.put("context","");
            }
            mObj.put("loadInfo",loadInfoObj);

            JSONObject baseInfoObj = new JSONObject();
            baseInfoObj.put("userPhone",LoginMessage.getUserPhone());
            baseInfoObj.put("userGuid",LoginMessage.getUserGuid());
            baseInfoObj.put("deptId",LoginMessage.getDeptId());
            baseInfoObj.put("departmentID",LoginMessage.getDeptGuid());
            baseInfoObj.put("departmentName",LoginMessage.getDeptName());
            baseInfoObj.put("hrpName",LoginMessage.getUserName());
            baseInfoObj.put("userId",LoginMessage.getId());
            baseInfoObj.put("dwbh",LoginMessage.getDwbh());
            baseInfoObj.put("dwbhName",LoginMessage.getDwbhName());
            baseInfoObj.put("employeeName",LoginMessage.getName());
            baseInfoObj.put("dwbhList",LoginMessage.getDwbhList());
            mObj.put("baseInfo",baseInfoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current millisecond count is appended as the v parameter, so every open asks for a
        // distinct URL.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://repair.example/MOPW/html/hrp/repair3/deal/loadinfo.html?type=app&v=") + System.currentTimeMillis());
        // The bridge object is exposed to page scripts under the name appMethod; only its
        // @JavascriptInterface methods can be called from the page.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    /**
     * Page JavaScript invokes these methods on a thread other than the main one. Methods that
     * touch views, dialogs or activities therefore post their work with runOnUiThread.
     * uploadPhotos and downloadPhotos only parse JSON and queue Netroid requests, so they run
     * directly.
     */
    public Object appMethod() {
        return new Object() {
            // close shows a success toast before closing, whereas closePage closes silently; both
            // go through closeActivity, so the page's delAll runs first.
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(RepairProcessListWebActivity.this,"提交成功！");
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
                        ToastUtil.toast(RepairProcessListWebActivity.this, msg);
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

            // Records the index for compressImage, then, on the UI thread, builds a photo path
            // made unique by the current time and starts the camera with request code 3000. The
            // chooser dialog's camera option uses the same code. From Android N a file URI handed
            // to another app is rejected, so the file is passed as a FileProvider content URI with
            // read permission granted; earlier versions get a plain file URI.
            @JavascriptInterface
            public void takePhoto(String index) {
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            File newfile = new File(photoPath);
                            Uri contentUri = FileProvider.getUriForFile(RepairProcessListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", newfile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                        } else {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(takePictureIntent, 3000);
                    }
                });
            }

            // Expects a JSON array of groups such as
            // [{"type":"A","names":[{"name":"n1"}],"urls":[{"url":"/p/1.jpg"}]}], pairing names[j]
            // with urls[j]. Only files that exist and lie inside the app folders are sent. attName
            // and attType grow in step with the file list, so two valid A files and one B file
            // give "n1,n2,n3" and "A,A,B".
            @JavascriptInterface
            public void uploadPhotos(String sqdId, String affixArray) {
                String attName = "";
                String attType = "";
                ArrayList<File> fileArrayList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(affixArray);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json_data = array.getJSONObject(i);
                        String type = json_data.getString("type");
                        JSONArray nameArray = json_data.getJSONArray("names");
                        JSONArray urlArray = json_data.getJSONArray("urls");

                        for (int j = 0; j < nameArray.length(); j++) {
                            JSONObject nameObj = nameArray.getJSONObject(j);
                            JSONObject urlObj = urlArray.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");

                            File file = new File(url);
                            if (file.exists() && isInAppFolder(file)){
                                if (fileArrayList.isEmpty()) {
                                    attName = name;
                                    attType = type;
                                } else {
                                    attName = attName + "," + name;
                                    attType = attType + "," + type;
                                }
                                fileArrayList.add(file);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error stops the scan, but the request below is still sent with the
                    // files gathered so far, possibly none.
                    e.printStackTrace();
                }
                // The form repeats the login fields from initData, plus sqdId, the parallel name
                // and type lists, and the files under photos.
                MultipartRequestParams params = new MultipartRequestParams();
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                params.put("sqdId", sqdId);
                params.put("attFileName", attName);
                params.put("attType", attType);
                params.put("photos", fileArrayList);
                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // 60-second timeout with no retries, so a slow upload fails once instead of being
                // resent.
                DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(60 * 1000, 0, 0);
                request.setRetryPolicy(defaultRetryPolicy);
                Netroid.addRequest(request);
            }

            // Replaces both arrays before starting, so any previous result is discarded. An empty
            // array makes downloadPhoto(0) hit a JSONException, which is logged, and nothing is
            // sent to the page.
            @JavascriptInterface
            public void downloadPhotos(String array) {
                try {
                    affixArray = new JSONArray(array);
                    mArray = new JSONArray();

                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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
        };
    }

    /**
     * Requests detail for attachment i only. savePreviewFile requests the next index after this
     * one is saved, so at most one download is in flight and results are stored in list order. The
     * listener carries i so the response is stored against the right item.
     */
    private void downloadPhoto(int i) {
        try {
            String attId = affixArray.getJSONObject(i).getString("id");
            Map<String, Object> params = new HashMap<>();
            params.put("attId", attId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            // Unlike the other requests in this class, the auth date here comes from
            // DateUtil.getCurrDate rather than getDate.
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            Request<JSONObject> request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(i));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a file only if its canonical path lies strictly below one of four bases: the preview
     * cache, the upload folder, the upload cache and the camera photo folder. Canonical paths
     * resolve ".." and symbolic links before comparing, so "/base/../other/f.jpg" is rejected.
     * Adding the separator avoids bare prefix matches, so "/x/Cache2/f.jpg" does not count as
     * under "/x/Cache". Any IOException returns false.
     */
    private boolean isInAppFolder(File file) {
        try {
            String path = file.getCanonicalPath();
            List<String> bases = new ArrayList<>();
            bases.add(mUrl);
            bases.add(filesUri);
            bases.add(copyFilesUri);
            // getExternalFilesDir may return null when external storage is unavailable; the photo
            // folder is then not a base.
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
     * Decodes a hex string two characters per byte after trimming, e.g. "4aFF" gives {0x4A, -1},
     * since 0xFF is 255 and the byte cast wraps it. Null, blank or odd-length input returns null,
     * and so does any pair that Integer.decode rejects.
     */
    public static byte[] hex2byte(String hex) {
        if (hex == null || hex.trim().length() == 0 || hex.trim().length() % 2 == 1) {
            return null;
        }
        byte[] bytes = new byte[hex.trim().length() / 2];
        try {
            for (int i = 0; i < hex.trim().length(); i += 2) {
                bytes[(i / 2)] = (byte) Integer.decode("0X" + hex.trim().substring(i, i + 2)).intValue();
            }
        } catch (Exception e) {
            return null;
        }
        return bytes;
    }

    /**
     * Writes the bytes for item i to a new file under the preview cache, named from the current
     * millisecond with no extension. The file is then grouped with neighbouring items of the same
     * attTypeName. Item 0 opens a group; an item whose type equals the previous item's is appended
     * to the last group; any other item opens a new group. Types A, A, B, A thus give three
     * groups: A with two files, B, and A with one; only neighbours merge.
     */
    private void savePreviewFile(byte[] content, int i) {
        try {
            String type = affixArray.getJSONObject(i).getString("attTypeName");
            String name = affixArray.getJSONObject(i).getString("name");
            String filePath = mUrl + "/rn" + new Date().getTime();
            InputStream input = new ByteArrayInputStream(content);
            File file = new File(filePath);
            // Creates the cache folder if needed; mkdirs simply returns false when it already
            // exists.
            new File(mUrl).mkdirs();
            // The file is written and closed before any JSON work, so the path placed in mArray
            // names a complete file. A write failure lands in the IOException handler and ends the
            // chain.
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            input.close();
            if (i == 0) {
                JSONObject obj = new JSONObject();
                obj.put("type", type);
                JSONArray nameArray = new JSONArray();
                JSONObject jsonName = new JSONObject();
                jsonName.put("name", name);
                nameArray.put(jsonName);
                obj.put("names", nameArray);

                JSONArray urlArray = new JSONArray();
                JSONObject jsonUrl = new JSONObject();
                jsonUrl.put("url", file.getPath());
                urlArray.put(jsonUrl);
                obj.put("urls", urlArray);

                mArray.put(obj);
            } else if (type.equals(affixArray.getJSONObject(i - 1).getString("attTypeName"))) {
                // 与上一个附件同类型，追加到最后一个分组
                JSONObject obj = mArray.getJSONObject(mArray.length() - 1);

                JSONObject jsonName = new JSONObject();
                jsonName.put("name", name);
                obj.getJSONArray("names").put(jsonName);

                JSONObject jsonUrl = new JSONObject();
                jsonUrl.put("url", file.getPath());
                obj.getJSONArray("urls").put(jsonUrl);
            } else {
                JSONObject obj = new JSONObject();
                obj.put("type", type);
                JSONArray nameArray = new JSONArray();
                JSONObject jsonName = new JSONObject();
                jsonName.put("name", name);
                nameArray.put(jsonName);
                obj.put("names", nameArray);

                JSONArray urlArray = new JSONArray();
                JSONObject jsonUrl = new JSONObject();
                jsonUrl.put("url", file.getPath());
                urlArray.put(jsonUrl);
                obj.put("urls", urlArray);
                mArray.put(obj);
            }
            // Continues with the next item until the last one. After the last, it dismisses the
            // loading dialog and sends the grouped array to getAffixList. An IOException or
            // JSONException anywhere above skips this step, so the chain stops and the page gets
            // no list.
            if (i < affixArray.length() - 1) {
                downloadPhoto(i + 1);
            } else {
                loadingDialog.dismiss();
                // Passed as a string literal, e.g. [{"type":"A"}] arrives as "[{\"type\":\"A\"}]",
                // so the page must parse it itself.
                String affixList = JSONObject.quote(String.valueOf(mArray));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:getAffixList(" + affixList + ")");
                } else {
                    mWebView.evaluateJavascript("getAffixList(" + affixList + ")", new ValueCallback<String>() {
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
     * Asks the page to run delAll and finishes at once; the script result is not awaited.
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

        finish();
    }

    /**
     * Switches to cache-first loading so the previous page can come from cache, then lets the
     * page's own back() decide where to go. The next same-host link followed in
     * shouldOverrideUrlLoading restores LOAD_DEFAULT.
     */
    private void webBack(){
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

    /**
     * False while the chooser dialog is open; each option sets it to true before dismissing, so
     * the dismiss listener can tell a choice from a cancel.
     */
    private Boolean hasChoosed;
    // openFileChooser 回调
    private ValueCallback<Uri> uploadMessage;
    // onShowFileChooser 回调
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code checked in onActivityResult and onActivityResultAboveL. The launches in
     * openImageChooserActivity use 3000 for the camera and 3003 for picture and file picks.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /*
     * 上传文件
     */
    private void openImageChooserActivity() {
        // Computes the camera target path before showing the dialog, because the camera option and
        // the 3000 branches of the result handlers all read photoPath.
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");

        // Runs on every dismissal, including the dismiss each option calls itself. Without a
        // choice, the pending callback is answered with null so the WebView is not left with an
        // unanswered chooser; the legacy uploadMessage is checked first.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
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

        LinearLayout ll_file = view.findViewById(R.id.ll_dialog_asset_upload_type_file);
        // The file row is made visible here so all three options show.
        ll_file.setVisibility(View.VISIBLE);
        TextView tvCamera = view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvAlbum = view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        TextView tvFile = view.findViewById(R.id.tv_dialog_asset_upload_type_file);

        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    File newfile = new File(photoPath);
                    Uri contentUri = FileProvider.getUriForFile(RepairProcessListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", newfile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(takePictureIntent, 3000);
                dialog.dismiss();
            }
        });

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                // Picture option: lets the document picker return several images; they come back
                // in ClipData and are read in onActivityResultAboveL.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });

        tvFile.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                // File option: ACTION_PICK with any MIME type returns one item through getData; it
                // shares code 3003 with the picture option.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("*/*");
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Scan result. Text without a comma is taken as a plain code: empty text shows a format
        // error, and anything else is sent to backtoresult as {"type":"result","result":...}.
        // Unlike the other page calls, the object here is inserted as a JSON literal, not as a
        // quoted string.
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            Bundle bundle = intent.getExtras();
            String result = bundle.getString("result");
            if (!result.contains(",")){
                if (result.equals("")) {
                    Toast.makeText(RepairProcessListWebActivity.this, "条码格式错误", Toast.LENGTH_SHORT).show();
                }else {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type","result");
                        obj.put("result",result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        mWebView.loadUrl("javascript:backtoresult("+obj+")");
                    } else {
                        mWebView.evaluateJavascript("backtoresult("+obj+")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                }
            }else{
                // Comma-separated text is split into a map by StringtoMap. If the text contains
                // the asset-name key, the number comes from the asset-number key or, failing that,
                // the device-number key; otherwise keys "6" and "7" supply number and name. Empty
                // values, or any exception while splitting, show a QR format error; otherwise the
                // raw text is sent as in the plain case.
                try {
                    Map map = StringtoMap.splitStringtoMap(result);
                    String assetsNo = "";
                    String assetsName = "";
                    if (result.contains("资产名称")) {
                        if (result.contains("资产编号")){
                            assetsNo = String.valueOf(map.get("资产编号"));
                        }else {
                            assetsNo = String.valueOf(map.get("设备编号"));
                        }
                        assetsName = String.valueOf(map.get("资产名称"));
                    }else {
                        assetsNo = String.valueOf(map.get("6"));
                        assetsName = String.valueOf(map.get("7"));
                    }
                    if (assetsName.equals("") || assetsNo.equals("")){
                        Toast.makeText(RepairProcessListWebActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                    }else {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type","result");
                            obj.put("result",result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mWebView.loadUrl("javascript:backtoresult("+obj+")");
                        } else {
                            mWebView.evaluateJavascript("backtoresult("+obj+")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RepairProcessListWebActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Nothing to answer if neither callback is pending. The single-Uri path gets the
            // returned data, or null when the result was not OK or no intent came back.
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

        } else if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            // Camera success: the picture is at photoPath, since the camera wrote to EXTRA_OUTPUT;
            // the legacy callback gets its file URI.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri uri = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {
            // Picture or file pick success: the legacy callback gets only the single URI from
            // getData.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri uri = intent.getData();
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else {
            // Every other result, including a cancelled camera or picker, answers whichever
            // callback is pending with null; the legacy callback is checked first.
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
     * Camera output path shared by takePhoto, the chooser dialog and the result handlers; it is
     * saved and restored with instance state.
     */
    private String photoPath;
    /**
     * Folders under FileUtil's files root; these three plus the camera folder are the bases
     * isInAppFolder accepts. onDestroy deletes filesUri and mUrl but leaves copyFilesUri.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    private String[] mimeTypes = {"application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/pdf",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel application/x-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "image/*"};
    /**
     * Decodes a reduced bitmap of the image at path and writes a compressed copy with the same
     * file name under filesUri/AffixInfo followed by mIndex, then registers the copy with the
     * gallery. An IOException returns null.
     */
    private File compressImage(String path) {
        try {
            File dir = new File(filesUri + "/AffixInfo" + mIndex);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            Bitmap smallBitmap = PictureUtil.getSmallBitmap(path);
            File file = new File(path);
            String fileName = file.getName();

            File outFile = new File(dir, fileName);
            if (!outFile.exists()) {
                outFile.createNewFile();
            }

            BitmapCompressor.compressBitmap(smallBitmap, 150, outFile);
            PictureUtil.galleryAddPic(this, outFile.getAbsolutePath());
            return outFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Answers the multi-Uri callback for codes 1000, 3000 and 3003 only. On success, sources are
     * tried in order: ClipData items from a multi-select, the single data string, the photoPath
     * file for the camera, and finally Matisse's result list. A camera that returns no intent
     * still yields photoPath. A non-OK result sends null, which the WebView reads as a cancel. The
     * callback is cleared either way so it is never answered twice.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003)
                || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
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
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        // Detaches both clients so no callback reaches the activity during teardown, blanks the
        // page and history, removes the view from its parent and destroys it. It then deletes the
        // upload and preview cache folders, so files from this screen do not persist.
        super.onDestroy();
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoPath must survive the activity being recreated while the camera app is in front;
        // otherwise the 3000 result could not find the picture.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps a path already set and falls back to the saved one only when it is empty.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled (repeat count 0), so a held key does not fire
        // repeatedly. With history, the page handles going back; otherwise the screen closes.
        // Returning true consumes the key either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack()) {
                webBack();
            } else {
                closeActivity();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //上传表单回调
    private class handleResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Upload listener: shows the dialog with a submitting label before the request and hides
         * it when the request finishes, whatever the outcome.
         */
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
            // Reads success and msg first, so a response without msg throws and shows the failure
            // toast even when success is true. When success is true, data.flag picks the success
            // or failure toast; otherwise the server's msg is shown. webBack runs after every
            // response, parsed or not.
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success){
                    JSONObject obj = response.getJSONObject("data");
                    Boolean flag = obj.getBoolean("flag");
                    if (flag){
                        ToastUtil.toast(RepairProcessListWebActivity.this, "提交成功");
                    }else {
                        ToastUtil.toast(RepairProcessListWebActivity.this, "提交失败！");
                    }
                }else{
                    ToastUtil.toast(RepairProcessListWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairProcessListWebActivity.this, "提交失败！");
            }

            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // A timeout gets the network warning; server and other errors share the
            // request-failure message. Any error then closes the screen through closeActivity.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairProcessListWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(RepairProcessListWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(RepairProcessListWebActivity.this, R.string.warn_request_fail);
            }

            closeActivity();
        }
    }

    //请求附件回调
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Position in affixArray that this response belongs to; it is passed on to
         * savePreviewFile.
         */
        private int index;

        public getDetailResponseListener(int i) {
            index = i;
        }

        @Override
        public void onSuccess(JSONObject response) {
            // The image field holds hex text, which is decoded by hex2byte and saved under index;
            // saving in turn requests the next item. A non-success response shows msg and ends the
            // chain, and exceptions are only logged.
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject obj = response.getJSONObject("data");
                    String content = obj.getString("image");
                    byte[] bytes = hex2byte(content);
                    savePreviewFile(bytes, index);
                } else {
                    Toast.makeText(RepairProcessListWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Shows one of three messages by error type; the chain of downloads stops here and
            // getAffixList is not called.
            super.onError(error);

            //处理错误情况
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairProcessListWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof com.duowan.mobile.netroid.ServerError) {
                Toast.makeText(RepairProcessListWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairProcessListWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
