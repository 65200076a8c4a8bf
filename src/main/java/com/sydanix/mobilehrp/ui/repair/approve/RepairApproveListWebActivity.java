/*
 * Hosts a repair-approval web page in a BridgeWebView and connects it to native features in both
 * directions. Once the page first finishes loading, login and user data are sent as a JSON string
 * to the page's getBaseInfo. The page calls back through the object registered as "appMethod" to
 * show toasts and a loading dialog, take photos, upload attachments as one multipart request, or
 * download attachments one at a time. Downloaded hex-encoded images are written to a cache folder,
 * grouped by type and returned to the page's getAffixList. Page file inputs open a
 * camera-or-picker dialog, and onActivityResult answers whichever pending ValueCallback is set.
 */
package com.sydanix.mobilehrp.ui.repair.approve;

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

public class RepairApproveListWebActivity extends BaseActivity {

    /**
     * Pending callback from the older openFileChooser entry points; it is set before the chooser
     * dialog opens and set back to null after a Uri or null is delivered, so the page is answered
     * at most once.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; it may receive several Uris at once, and
     * onActivityResultAboveL delivers to it.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private LoadingDialog loadingDialog;
    /**
     * Set to false when the chooser dialog opens and to true as soon as camera or album is picked;
     * the dialog's dismiss listener reads it to tell a cancel from a choice.
     */
    private Boolean hasChoosed;
    private BridgeWebView mWebView;
    /**
     * Makes onPageFinished push base info only once, on the first complete load, and not again on
     * later in-page navigations.
     */
    private Boolean isFirst = true;
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    private LoadingView mLoadingView;

    /**
     * Built in initData with a loadInfo and a baseInfo section; it is only read when it is sent to
     * the page's getBaseInfo.
     */
    private JSONObject mObj;
    /**
     * Index string the page passes to takePhoto; compressImage uses it to name the per-attachment
     * folder "AffixInfo" + index.
     */
    private String mIndex;
    /**
     * Attachment list handed over by downloadPhotos; downloadPhoto, savePreviewFile and the detail
     * listener all address it by the same index.
     */
    private JSONArray affixArray;
    /**
     * Grouped result filled while downloading, with entries of the form {type, names:[{name}],
     * urls:[{url}]}; it is sent to getAffixList after the last attachment is saved.
     */
    private JSONArray mArray;
    /**
     * Camera output file, regenerated before each capture; it is saved in onSaveInstanceState, so
     * a camera result that arrives after the activity is recreated still finds the file.
     */
    private String photoPath;
    /**
     * This folder, the one below and mUrl are all on the isLocalImageFile whitelist; onDestroy
     * empties this one and mUrl.
     */
    private String filesUri = FileUtil.getFilesRootUri()+ "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri()+ "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Downloaded attachment previews are written here by savePreviewFile, and their paths are
     * handed to the page.
     */
    private String mUrl = FileUtil.getFilesRootUri()+ "/MobileOffice/ReimburseApprovePhotosCache";

    /**
     * The order matters: init installs the WebView clients before initData starts loading the
     * page, so onPageFinished is in place to push the base info.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, which is why this line comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_approve_list_web);
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_repair_approve_list_web);

        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // The failed state and the empty state both retry by reloading the current page.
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
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在自身控件加载跳转到的链接
                String host = Uri.parse(url).getHost();
                // Links to a different host are swallowed: the method returns true and loads
                // nothing. The same happens when either host is unknown. For example, a link to
                // another host from a page on host A does nothing. Same-host links load in this
                // WebView with LOAD_DEFAULT, which undoes the cache-first mode that webBack sets.
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 以 http://androidimg 开头的地址指向本地图片文件
                if (url.contains("http://androidimg")) {
                    url = url.replace("http://androidimg", "");
                    FileInputStream fis = null;
                    try {
                        File imageFile = new File(url.trim());
                        if (isLocalImageFile(imageFile)) {
                            fis = new FileInputStream(imageFile);
                            return new WebResourceResponse("image/jpg", "UTF-8", fis);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Waiting for progress 100 means getBaseInfo is called only on a fully loaded
                // page, where the script function exists.
                if (mWebView.getProgress() == 100 && isFirst){
                    // Before KitKat evaluateJavascript does not exist, so a javascript: URL is
                    // used instead. JSONObject.quote turns the JSON into a string literal, so the
                    // page gets a string it must parse itself. For example, {"a":1} is sent as
                    // "{\"a\":1}".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(String.valueOf(mObj)) + ")");
                    } else {
                        mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(String.valueOf(mObj)) + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                    isFirst = false;
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){

            // 低版本系统调用的文件选择回调
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // These overloads are not overrides: older WebViews find them by signature. All
                // three store the callback and open the same chooser.
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            // Returning true promises that the callback will be answered. Every path, whether the
            // dialog is dismissed, the picker is cancelled or a result arrives, must end in
            // onReceiveValue, or the page's file input stays blocked.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Any previous callback in uploadMessageAboveL is replaced without being answered.
                return true;
            }
        });
        WebSettings settings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Debugging is switched off first and switched on again below only when the installed app
        // is marked debuggable.
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        //4.4 以上的调试版本开启WebView调试
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            if ((0 != (getApplicationInfo().flags &
                    ApplicationInfo.FLAG_DEBUGGABLE))) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // 支持JS
        settings.setJavaScriptEnabled(true);
        // 允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用支持zoom
        settings.setBuiltInZoomControls(true);
        // 设置插件状态
        settings.setPluginState(WebSettings.PluginState.ON);
        //设置渲染的优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.supportMultipleWindows();
        // 设置支持多窗口
        settings.setSupportMultipleWindows(true);
        //开启DOM
        settings.setDomStorageEnabled(true);
        //开启数据库
        settings.setDatabaseEnabled(true);
        //开启缓存
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        //启动文件
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);

        // Automatic image loading is on only from KitKat upward; on older versions it stays off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources instead of
            // blocking all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    /**
     * Login and user details are gathered into mObj before the page is loaded, so they are ready
     * when onPageFinished fires. If a JSONException occurs, the partly filled object is still
     * sent.
     */
    @SuppressLint("JavascriptInterface")
    private void initData(){
        mObj = new JSONObject();
        try {
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId", LoginMessage.getUserId());
            loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfo.put("orgNo", LoginMessage.getOrgNo());
            loadInfo.put("authDate", getDate());
            // The context flag is "ygt" only for interface type 3; for every other type it is an
            // empty string.
            if (LoginMessage.getOrgInterfaceType() == 3){
                loadInfo.put("context", "ygt");
            }else {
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
            mObj.put("baseInfo", baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current time in milliseconds is appended after "v=", so every opening requests a
        // distinct URL instead of a cached copy. The bridge object is registered under the name
        // "appMethod", which the page uses to call back.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/repair3/approve/loadinfo.html?type=app&v=")+System.currentTimeMillis());
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    /**
     * WebView calls these bridge methods on a background thread, not the main thread. Methods that
     * touch views or the dialog therefore post their work with runOnUiThread.
     */
    public Object appMethod() {
        return new Object() {
            // Shows the success toast, then runs closeActivity, which asks the page to run delAll
            // and finishes the activity.
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(RepairApproveListWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void closePage(){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void toast(final String msg){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(RepairApproveListWebActivity.this, msg);
                    }
                });
            }

            @JavascriptInterface
            public void startLoading(){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
            }

            @JavascriptInterface
            public void stopLoading(){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            // Launches the camera directly, without the chooser dialog. It uses request code 3000,
            // the same code as the dialog's camera option, so the result goes through the same
            // onActivityResult branch.
            @JavascriptInterface
            public void takePhoto(String index){
                // Set on the bridge thread before the UI work is posted, so it is already stored
                // when the camera starts.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath = photoPath+"/rn" + new Date().getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//7.0以上要加入这句话
                            Uri fileUri = FileProvider.getUriForFile(RepairApproveListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }

                        startActivityForResult(intent, 3000);
                    }
                });
            }

            // Expects an array of {type, names:[{name}], urls:[{url}]}, where names and urls are
            // paired by position. Only existing files inside the whitelisted folders are sent.
            // Their names and types are joined into parallel comma lists. For example, files x and
            // y of type A followed by z of type B give attFileName "x,y,z" and attType "A,A,B".
            @JavascriptInterface
            public void uploadPhotos(String sqdId, String affixJson){
                String attFileName = "";
                String attType = "";
                ArrayList<File> files = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(affixJson);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String type = object.getString("type");
                        JSONArray namesArray = object.getJSONArray("names");
                        JSONArray urlsArray = object.getJSONArray("urls");
                        for (int j = 0; j < namesArray.length(); j++) {
                            JSONObject nameObj = namesArray.getJSONObject(j);
                            // If urls is shorter than names, this call throws. The parse stops,
                            // and whatever was collected up to that point is still uploaded below.
                            JSONObject urlObj = urlsArray.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");
                            File file = new File(url);
                            if (file.exists() && isLocalImageFile(file)){
                                if (files.isEmpty()){
                                    attType = type;
                                    attFileName = name;
                                }else {
                                    attFileName = attFileName + ","+ name;
                                    attType = attType + ","+ type;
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
                MultipartRequestParams params = new MultipartRequestParams();
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                params.put("sqdId", sqdId);
                params.put("attFileName", attFileName);
                params.put("attType", attType);
                params.put("photos", files);

                Request<JSONObject> request = new MultipartRequest(
                        AppConfig.NetWork.URI_PAY_AFFIX_HANDLE,
                        params,
                        new handleResponseListener()
                );

                // The timeout is 60 seconds with zero retries, so the multipart upload is sent
                // only once.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
                Netroid.addRequest(request);
            }

            // Resets the grouped result and starts a sequential chain at index 0. Each successful
            // response saves its file and only then requests the next one. If the array is empty,
            // downloadPhoto(0) throws a caught JSONException, and getAffixList is never called.
            @JavascriptInterface
            public void downloadPhotos(String affixJson){
                try {
                    affixArray = new JSONArray(affixJson);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Posts the attachment id together with the login fields. The listener carries the index, so
     * the response is saved against the matching entry in affixArray.
     */
    private void downloadPhoto(int index){
        try {
            String id = affixArray.getJSONObject(index).getString("id");
            Map<String, Object> params = new HashMap<>();
            params.put("attId", id);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            Request<JSONObject> request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(index));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 将字符串转换成byte数组
     * @param strIn
     *            16进制的字符串
     * @return byte[] 字节数组
     */
    public static byte[] hex2byte(String strIn) {
        // Returns null for null, empty or odd-length input, or if any pair is not hex. Surrounding
        // whitespace is trimmed first. For example, "0a1F" becomes {0x0A, 0x1F}.
        if (strIn == null) {
            return null;
        }
        strIn = strIn.trim();
        int l = strIn.length();
        if (l == 0 || l%2 == 1) {
            return null;
        }
        byte[] b = new byte[l / 2];
        try {
            for (int i = 0; i < strIn.length(); i = i + 2) {
                // Integer.decode reads the "0X" prefix as hexadecimal. Values from 0x80 to 0xFF
                // wrap around to negative bytes when cast.
                b[i / 2] = (byte) Integer.decode("0X" + strIn.substring(i, i + 2)).intValue();
            }
        } catch (Exception e) {
            return null;
        }
        return b;
    }

    /**
     * Writes one downloaded image and adds it to the grouped result. When the last index is
     * reached, it hands the whole result to the page.
     */
    private void savePreviewFile(byte[] bytes, int index){
        try {
            JSONObject object = affixArray.getJSONObject(index);
            String attTypeName = object.getString("attTypeName");
            String name = object.getString("name");

            // The file name is "rn" plus the current time in milliseconds, with no extension.
            String path = mUrl + "/rn"+new Date().getTime();

            // If hex2byte returned null, this constructor throws. The exception is caught in the
            // detail listener, so the download chain stops there.
            InputStream inputStream = new ByteArrayInputStream(bytes);
            File file = new File(path);
            // Creates the cache folder on first use.
            file.getParentFile().mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

            // 按附件类型分组，同类型的附件追加到上一组
            if (index == 0){
                JSONObject json = new JSONObject();
                json.put("type", attTypeName);
                JSONArray nameArray = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", name);
                nameArray.put(nameObj);
                json.put("names", nameArray);
                JSONArray urlArray = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", file.getPath());
                urlArray.put(urlObj);
                json.put("urls", urlArray);
                mArray.put(json);
            }else {
                // Only neighbouring entries with the same attTypeName are merged. For example,
                // types A, A, B, A give three groups: A with 2 files, B with 1 and A with 1.
                if (attTypeName.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))){
                    JSONObject lastObj =  mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    lastObj.getJSONArray("names").put(nameObj);
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    lastObj.getJSONArray("urls").put(urlObj);
                }else {
                    JSONObject json = new JSONObject();
                    json.put("type", attTypeName);
                    JSONArray nameArray = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    nameArray.put(nameObj);
                    json.put("names", nameArray);
                    JSONArray urlArray = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    urlArray.put(urlObj);
                    json.put("urls", urlArray);
                    mArray.put(json);
                }
            }
            // The next download starts only after this file is saved. After the last one, the
            // dialog is closed and the full result goes to getAffixList. A failure at any step
            // ends the chain before this point is reached.
            if (index < affixArray.length() - 1){
                downloadPhoto(index + 1);
            }else {
                loadingDialog.dismiss();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:getAffixList("+ JSONObject.quote(String.valueOf(mArray))+")");
                } else {
                    mWebView.evaluateJavascript("getAffixList(" + JSONObject.quote(String.valueOf(mArray)) + ")", new ValueCallback<String>() {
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
     * Handles one attachment-detail response. The stored index ties the response to its place in
     * affixArray and in the download chain.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index;
        public getDetailResponseListener(int index) {
            this.index = index;
        }

        /**
         * Expects "success", "msg" and "data.image", a hex string. msg is read before success is
         * checked, so a missing msg is caught as an exception. When success is false, the message
         * is shown and the chain stops.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success){
                    JSONObject object = response.getJSONObject("data");
                    String image = object.getString("image");
                    byte[] bytes = hex2byte(image);
                    savePreviewFile(bytes, index);
                }else {
                    Toast.makeText(RepairApproveListWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Picks the toast by error type: timeout, server error or anything else. No further
         * attachment is requested after an error.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApproveListWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            }else if (error instanceof ServerError) {
                Toast.makeText(RepairApproveListWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(RepairApproveListWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The loading dialog is shown in onPreExecute and closed in onFinish, so it stays visible for
     * the whole upload.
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

        /**
         * Success is reported only when both "success" and "data.flag" are true. After every
         * successful response, even a failure message or a parse error, the page is asked to go
         * back through webBack.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success){
                    JSONObject object = response.getJSONObject("data");
                    Boolean flag = object.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(RepairApproveListWebActivity.this, "提交成功");
                    }else {
                        ToastUtil.toast(RepairApproveListWebActivity.this, "提交失败！");
                    }
                }else {
                    ToastUtil.toast(RepairApproveListWebActivity.this, msg);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairApproveListWebActivity.this, "提交失败！");
            }
            webBack();
        }

        /**
         * A timeout shows the network warning, and every other error shows the request-failed
         * text. After any error the activity closes through closeActivity.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairApproveListWebActivity.this, R.string.warn_check_network);
            }else if (error instanceof ServerError) {
                ToastUtil.toast(RepairApproveListWebActivity.this, R.string.warn_request_fail);
            }else {
                ToastUtil.toast(RepairApproveListWebActivity.this, R.string.warn_request_fail);
            }
            closeActivity();
        }
    }

    /**
     * Accepts a file only if it lies strictly inside one of the whitelisted folders. Canonical
     * paths resolve ".." and symbolic links first. The separator after the base stops a sibling
     * from matching: ".../ReimburseUploadedPhotosCache/a.jpg" does not match the base
     * ".../ReimburseUploadedPhotos". The folder itself does not match either.
     */
    private boolean isLocalImageFile(File file) throws IOException {
        String path = file.getCanonicalPath();
        List<String> folders = new ArrayList<>();
        folders.add(mUrl);
        folders.add(filesUri);
        folders.add(copyFilesUri);
        File externalDir = getExternalFilesDir(null);
        if (externalDir != null) {
            folders.add(externalDir.getPath() + "/MobileOffice/Photos");
        }
        for (String folder : folders) {
            String base = new File(folder).getCanonicalPath();
            // Throws IOException if a path cannot be made canonical, and the callers catch it.
            if (path.startsWith(base + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the page to run delAll, then finishes the activity. The script runs asynchronously and
     * its result is not waited for.
     */
    private void closeActivity(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:delAll()");
        }else {
            mWebView.evaluateJavascript("delAll()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
        finish();
    }

    /**
     * Sets the cache mode to cache-first and calls the page's own back(). The WebView's history is
     * not used. The next same-host link sets the mode back to LOAD_DEFAULT.
     */
    private void webBack(){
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

    /**
     * Prepares a new camera file path, then offers camera or album in a dialog. The chosen
     * activity's result comes back through onActivityResult with code 3000 or 3003.
     */
    private void openImageChooserActivity() {
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath+"/rn" + new Date().getTime() + ".jpg";

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        // This listener also runs after a choice, because both click handlers dismiss the dialog.
        // hasChoosed is set to true before that, so the pending callback is kept for
        // onActivityResult. On a real cancel, the callback gets null.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!hasChoosed){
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
        TextView captureView = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView albumView = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        captureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//7.0以上要加入这句话
                    Uri fileUri = FileProvider.getUriForFile(RepairApproveListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });

        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                // The document picker allows several images. A multiple selection comes back as
                // ClipData, which onActivityResultAboveL reads.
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

    /**
     * Routes results by request code: 3000 for the camera, 3003 for the document picker. The
     * new-style callback is handled in full by onActivityResultAboveL. The old-style callback gets
     * a single Uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == this.uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == Activity.RESULT_OK){
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri uri = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == Activity.RESULT_OK){
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri selectedImage = intent.getData();
                uploadMessage.onReceiveValue(selectedImage);
                uploadMessage = null;
            }
        }else {
            // For any other code or an unsuccessful result, the pending callback is answered with
            // null, so it is never left waiting.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            } else if (uploadMessageAboveL != null){
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    /**
     * Shrinks the image through PictureUtil and writes it to filesUri/AffixInfo<mIndex>/ under the
     * same file name. It adds the result to the gallery and returns it, or returns null on
     * IOException.
     */
    private File compressImage(String filePath){
        try {
            File filePathFile = new File(filesUri + "/AffixInfo"+ mIndex);
            if (!filePathFile.exists()){
                filePathFile.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(filePath);
            String mFileName = new File(filePath).getName();
            File file = new File(filePathFile, mFileName);
            if (!file.exists()){
                file.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, file);
            PictureUtil.galleryAddPic(RepairApproveListWebActivity.this, file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the Uri array for the new-style callback and always answers it, with null when
     * nothing was chosen.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // && binds tighter than ||, so the method returns either when the code is none of the
        // three known codes or when no callback is pending.
        if (requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003 || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Sources are tried in order: ClipData, which holds multiple picks, then the
                // single data string, then Matisse results. For the camera, photoPath is the last
                // fallback.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                } else if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else {
                    List<Uri> list = Matisse.obtainResult(intent);
                    if (list == null && requestCode == 3000) {
                        results = new Uri[]{Uri.fromFile(new File(photoPath))};
                    } else if (list != null) {
                        results = new Uri[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            results[i] = list.get(i);
                        }
                    }
                }
            }else if (requestCode == 3000){
                // A camera that returns no intent still wrote its image to photoPath, so that file
                // is reported.
                results = new Uri[]{Uri.fromFile(new File(photoPath))};
            }

        }
        // Clearing the callback here means the next file input starts from a new callback.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * The clients are detached and a blank page is loaded before destroy, so no late callback
     * reaches the finished activity. The view is removed from its parent before it is destroyed.
     */
    @Override
    protected void onDestroy() {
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
        // Only the uploaded-photos folder and the preview cache are emptied. copyFilesUri and the
        // Photos folder are left as they are.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    /**
     * The saved path is restored only when no path is set yet, so a path created after recreation
     * is not overwritten.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    /**
     * The first Back press, not held repeats, is always consumed. If the WebView has history, the
     * page is asked to run back(); otherwise the activity closes through closeActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack()){
                webBack();
            }else {
                closeActivity();
            }
            return true;//已处理
        }
        return super.onKeyDown(keyCode, event);
    }
}
