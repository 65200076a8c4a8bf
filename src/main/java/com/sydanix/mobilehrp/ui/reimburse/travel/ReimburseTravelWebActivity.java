/*
 * Hosts the travel reimbursement web pages in a bridge WebView and acts as their native side.
 * onCreate configures the view, builds a JSON payload of login and department data, loads one of
 * three page variants chosen by org number, and after the first complete load passes that payload
 * to the page's getBaseInfo. The page calls back through the object registered as appMethod to
 * show toasts and a loading dialog, close the screen, take photos, upload attachments as one
 * multipart request, and download attachments one at a time into a local cache that is then handed
 * back through getAffixList. File inputs in the page are answered through a camera-or-album dialog
 * and onActivityResult, which share photoPath and the two pending chooser callbacks. Local images
 * reach the page through a marker URL prefix, served only from a fixed set of app directories.
 */
package com.sydanix.mobilehrp.ui.reimburse.travel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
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
import android.widget.ProgressBar;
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

/**
 * 功能：    报销差旅页面
 */
public class ReimburseTravelWebActivity extends BaseActivity{
    /**
     * Created in init and used by every later step; onDestroy sets it to null after destroying it,
     * so nothing may touch it after that.
     */
    private BridgeWebView mWebView;
    private ProgressBar progressBar;
    /**
     * Payload built in initData and sent to the page once, after the first complete load. It holds
     * loadInfo (login fields and authDate) and baseInfo (department and user fields).
     */
    private JSONObject mObj;
    /**
     * Ensures getBaseInfo runs only after the first page finishes loading, not after later in-page
     * navigations.
     */
    private Boolean isFirst = true;
    /**
     * File-chooser callback from the older single-Uri openFileChooser hooks. It is held until a
     * result or a cancel arrives and is set to null once answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * File-chooser callback from onShowFileChooser, which takes an array of Uris. It follows the
     * same answer-once rule as uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private final static int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Target file for the camera app. It is set before each capture intent and read again in
     * onActivityResult, so it is saved in onSaveInstanceState in case the activity is recreated
     * while the camera is in front.
     */
    private String photoPath;
    private LoadingDialog loadingDialog;
    /**
     * False while the chooser dialog is open and true once the user picks camera or album. The
     * dismiss listener uses it to tell a cancel from a choice.
     */
    private Boolean hasChoosed;
    /**
     * filesUri, copyFilesUri and mUrl are among the directories isLocalImageFile accepts.
     * onDestroy clears filesUri and mUrl.
     */
    private String filesUri = FileUtil.getFilesRootUri()+"/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri()+"/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Cache directory for attachments downloaded by savePreviewFile.
     */
    private String mUrl = FileUtil.getFilesRootUri()+"/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * affixArray is the attachment list from the page and mArray the grouped result sent back to
     * it. Both are reset by each downloadPhotos call and filled by the download chain.
     */
    private JSONArray affixArray;
    private JSONArray mArray;
    /**
     * Index string passed in by the page's takePhoto call.
     */
    private String mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse_travel_web);
        setLeftTitle("差旅报销单");
        // init must run first because initData loads a URL into the WebView that init creates.
        init();
        initData();
    }

    /**
     * Wires up the WebView: navigation and resource interception, progress and file-chooser
     * handling, and the settings the pages need.
     */
    private void init(){
        loadingDialog = new LoadingDialog(ReimburseTravelWebActivity.this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_reimburse_travel_web);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mWebView.setWebViewClient(new WebViewClient(){
            // Only URLs on the same host as the current page load here. Any other host, or a URL
            // with no host, is consumed and ignored. For example, a link from the list page to
            // another page on the same host loads, while a link to a different host does nothing.
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            // 增加shouldInterceptRequest接口回调获取图片资源
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // For URLs containing the marker prefix, the prefix is stripped and the rest is
                // read as a file path. For example, the marker followed by a path under mUrl
                // yields that path, and the file is returned as an image response. Paths outside
                // the accepted directories, and files that cannot be opened, fall through to
                // normal loading.
                if (url.contains("http://androidimg")) {
                    String androidImg = url.replace("http://androidimg", "");
                    FileInputStream fis = null;
                    try {
                        File file = new File(androidImg.trim());
                        if (!isLocalImageFile(file)) {
                            return super.shouldInterceptRequest(view, url);
                        }
                        fis = new FileInputStream(file);
                        return new WebResourceResponse("image/jpg", "UTF-8", fis);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // onPageFinished can fire before the page is fully loaded, so the payload is sent only
            // at progress 100. JSONObject.quote turns the JSON into a quoted string literal, so
            // getBaseInfo receives a string it must parse itself. Before KitKat,
            // evaluateJavascript is not available, so a javascript: URL is loaded instead.
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view,url);
                if(mWebView.getProgress()==100){
                    progressBar.setVisibility(View.GONE);
                    if(isFirst){
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mWebView.loadUrl("javascript:getBaseInfo("+ JSONObject.quote(mObj.toString()) +")");
                        } else {
                            mWebView.evaluateJavascript("getBaseInfo("+ JSONObject.quote(mObj.toString()) +")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                        // Cleared only after the call is issued, so a load that never reaches 100
                        // leaves the payload pending for the next one.
                        isFirst = false;
                    }
                }
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
                progressBar.setVisibility(View.GONE);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            // Each of the three overloads stores its callback and opens the same camera-or-album
            // dialog. They differ only in the parameters the WebView passes in.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress){
                super.onProgressChanged(view,newProgress);
                // The bar is shown in onPageStarted and hidden at 100% in onPageFinished or when
                // an error is received.
                progressBar.setProgress(newProgress);
            }

        });

        WebSettings webSettings = mWebView.getSettings();

        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        // 去除WEBVIEW滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        //默认禁用  4.4以上进行debug
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        // Remote debugging is turned on only when the app is built debuggable, which is read from
        // the application flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // 是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞
        webSettings.setJavaScriptEnabled(true);
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持内置缩放
        webSettings.setBuiltInZoomControls(true);
        // 插件状态,默认OFF。这里已经废弃
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setUseWideViewPort(true);//设定支持viewport
        webSettings.setLoadWithOverviewMode(true);   // 缩放至屏幕的大小
        webSettings.setSupportZoom(true);            // 支持缩放，默认为true
        webSettings.setDisplayZoomControls(false);//隐藏缩放工具
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局

        //多窗口的问题
        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);

        //启用数据库
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        //启用缓存
        webSettings.setAppCacheEnabled(true);
        String cacheDirPath = mWebView.getContext().getCacheDir().getAbsolutePath();//设置  Application Caches 缓存目录
        webSettings.setAppCachePath(cacheDirPath);

        //支持文件读取
        webSettings.setAllowFileAccess(true);
        // 初始获取焦点
        webSettings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        // Allows http subresources on https pages under the platform's compatibility rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//同时加载_https和http的内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setNeedInitialFocus(true);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");
        //设置是否开启缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    @SuppressLint("JavascriptInterface")
    private void initData(){
        mObj = new JSONObject();
        try {
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId",LoginMessage.getUserId());
            loadInfo.put("hrpPwd",LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId",LoginMessage.getUserUnitId());
            loadInfo.put("orgNo",LoginMessage.getOrgNo());
            loadInfo.put("authDate",getDate());
            mObj.put("loadInfo",loadInfo);
            JSONObject baseInfo = new JSONObject();
            baseInfo.put("departmentID",LoginMessage.getDeptGuid());
            baseInfo.put("departmentName",LoginMessage.getDeptName());
            baseInfo.put("hrpName",LoginMessage.getUserName());
            baseInfo.put("userGuid",LoginMessage.getUserGuid());
            mObj.put("baseInfo",baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Two specific org numbers each get their own page; every other org gets the default one.
        // The current time in milliseconds is appended as v, so each launch requests a distinct
        // URL.
        if(("fjsermyy").equals(LoginMessage.getOrgNo())){
            mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp-portal.example/MOPW/html/hrp/reimburse/travel_fjsermyy/list.html")+"?type=app&v="+System.currentTimeMillis());
        }else if (("fjsermyy_test").equals(LoginMessage.getOrgNo())){
            mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp-portal.example/MOPW/html/hrp/reimburse/travel_fjsermyy_test/list.html") +"?type=app&v="+System.currentTimeMillis());
        }else {
            mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp-portal.example/MOPW/html/hrp/reimburse/travel_test/list.html") +"?type=app&v="+System.currentTimeMillis());
        }
        //支持js
        mWebView.addJavascriptInterface(appMethod(),"appMethod");
    }

    /**
     * Builds the object the page calls as appMethod. Bridge methods are invoked off the UI thread,
     * so every one that touches views or starts activities posts its work through runOnUiThread.
     */
    public Object appMethod() {
        return new Object() {
            @JavascriptInterface
            public void close(){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(ReimburseTravelWebActivity.this,"提交成功！");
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
            public void toast(final String msg){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(ReimburseTravelWebActivity.this,msg);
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

            /**拍摄照片*/
            @JavascriptInterface
            public void takePhoto(String index){
                // mIndex is set on the calling thread before the posted work runs. The capture
                // uses request code 3000, the same code as the chooser dialog's camera option.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Saves to the app's external files directory under a name built from the
                        // current time in milliseconds. On Android 7.0 and later, a FileProvider
                        // content Uri with read permission is passed, since file Uris cannot be
                        // shared with other apps there. Older versions get a plain file Uri.
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() +"/MobileOffice/Photos";
                        photoPath += "/rn" + new Date().getTime() + ".jpg";
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本是否在7.0以上
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = FileProvider.getUriForFile(ReimburseTravelWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        } else {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(takePictureIntent, 3000);
                    }
                });
            }

            /**上传照片*/
            @JavascriptInterface
            public void uploadPhotos(String sqdId,String attJson){
                // Expects attJson as an array of groups, each with type, names [{name}] and urls
                // [{url}], where names and urls line up by index. Only existing files inside the
                // accepted directories are sent. attType and attFileName are comma-joined in the
                // same order as files. For example, group A with two files and group B with one
                // give attType "A,A,B" and attFileName "n1,n2,n3".
                String attFileName = "";
                String attType ="";
                ArrayList<File> files=new ArrayList<>();
                JSONArray array = null;
                try {
                    array = new JSONArray(attJson);
                    for (int i=0;i<array.length();i++){
                        JSONObject obj = array.getJSONObject(i);
                        String type = obj.getString("type");
                        JSONArray nameArray = obj.getJSONArray("names");
                        JSONArray urlArray = obj.getJSONArray("urls");
                        for (int j=0;j<nameArray.length();j++){
                            JSONObject nameObj = nameArray.getJSONObject(j);
                            JSONObject urlObj = urlArray.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");
                            File file = new File(url);
                            if(file.exists() && isLocalImageFile(file)){
                                if(files.isEmpty()){
                                    attType = type;
                                    attFileName = name;
                                }else {
                                    attType += ","+type;
                                    attFileName += ","+name;
                                }
                                files.add(file);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MultipartRequestParams param=new MultipartRequestParams();
                param.put("hrpId", LoginMessage.getUserId());
                param.put("hrpPwd",LoginMessage.getUserPwd());
                param.put("hrpUnitId", LoginMessage.getUserUnitId());
                param.put("authDate",getDate());
                param.put("orgNo",LoginMessage.getOrgNo());
                param.put("sqdId",sqdId);
                param.put("attFileName", attFileName);
                param.put("attType", attType);
                param.put("photos", files);
                Request<JSONObject> mRequest = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, param, new ReimburseTravelWebActivity.handleResponseListener());
                // Each attempt gets a 60-second timeout, with no retries and no backoff.
                mRequest.setRetryPolicy(new DefaultRetryPolicy(60000,0,0.0f));
                Netroid.addRequest(mRequest);
            }

            /**下载查看附件--本地*/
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
     * Requests the attachment at index. The next request starts only after savePreviewFile has
     * stored this one, so attachments are fetched strictly in order.
     */
    private void downloadPhoto(final int index){
        try {
            String attId = affixArray.getJSONObject(index).getString("id");
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("attId", attId);
            objectMap.put("hrpId",LoginMessage.getUserId());
            objectMap.put("hrpPwd",LoginMessage.getUserPwd());
            objectMap.put("hrpUnitId",LoginMessage.getUserUnitId());
            objectMap.put("authDate",DateUtil.getCurrDate());
            objectMap.put("orgNo",LoginMessage.getOrgNo());
            Request<JSONObject> mRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, objectMap,new ReimburseTravelWebActivity.getDetailResponseListener(index));
            Netroid.addRequest(mRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one attachment download. It keeps the index so the saved file is matched with its
     * entry in affixArray.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index ;
        public getDetailResponseListener(int index){
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            boolean success;
            String error;
            try {
                success = response.getBoolean("success");
                // msg is read before success is checked, so a response without msg is treated as a
                // parse error even when it succeeds, and nothing is saved.
                error = response.getString("msg");
                if (success) {
                    JSONObject dataObj = response.getJSONObject("data");
                    String image = dataObj.getString("image");
                    byte[] bytes = hex2byte(image);
                    // A failed response shows its message and ends the chain here. The same holds
                    // for onError, so getAffixList is not called in either case.
                    savePreviewFile(bytes,index);
                }else {
                    Toast.makeText(ReimburseTravelWebActivity.this,error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(ReimburseTravelWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(ReimburseTravelWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ReimburseTravelWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Converts a hex string to bytes, two characters per byte, after trimming. For example, "1F80"
     * gives 0x1F then 0x80, which is stored as -128 because of the byte cast. It returns null for
     * null, empty or odd-length input and for any pair Integer.decode rejects.
     */
    public static byte[]  hex2byte(String str) {
        if (str == null){
            return null;
        }
        str = str.trim();
        int len = str.length();
        if (len == 0 || len % 2 == 1){
            return null;
        }
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i += 2) {
                String s = str.substring(i, i + 2);
                b[i / 2] = (byte) Integer.decode("0X" +s).intValue();
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 保存预览文件
     *
     * @param data
     */
    private void savePreviewFile(byte[] data, int index) {
        try {
            JSONObject obj = affixArray.getJSONObject(index);
            String attTypeName = obj.getString("attTypeName");
            String name = obj.getString("name");
            // The file is named after the current time in milliseconds, with no extension. Because
            // it sits under mUrl, it passes isLocalImageFile, so the page can both show it and
            // upload it again.
            String cacheImg = mUrl+"/rn"+new Date().getTime();
            InputStream is = new ByteArrayInputStream(data);
            File file = new File(cacheImg);
            FileOutputStream fos = null;
            new File(mUrl).mkdirs();
            fos = new FileOutputStream(file);
            byte[] b = new byte[1024];
            int nRead = 0;
            while ((nRead = is.read(b)) != -1) {
                fos.write(b, 0, nRead);
            }
            fos.flush();
            fos.close();
            is.close();

            // Grouping compares only with the previous attachment, so only consecutive runs merge.
            // For example, types A, A, B, A produce three groups: A with two entries, B with one
            // and A with one.
            if(index ==0){
                JSONObject newobj = new JSONObject();
                newobj.put("type",attTypeName);
                JSONArray nameArray = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name",name);
                nameArray.put(nameObj);
                newobj.put("names",nameArray);
                JSONArray urlArray = new JSONArray();
                JSONObject urlObject = new JSONObject();
                urlObject.put("url",file.getPath());
                urlArray.put(urlObject);
                newobj.put("urls",urlArray);
                mArray.put(newobj);
            }else {
                String lastType = affixArray.getJSONObject(index-1).getString("attTypeName");
                if(attTypeName.equals(lastType)){
                    // 与上一个附件同类型，追加到最后一个分组
                    JSONObject group = mArray.getJSONObject(mArray.length()-1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name",name);
                    group.getJSONArray("names").put(nameObj);
                    JSONObject urlObject = new JSONObject();
                    urlObject.put("url",file.getPath());
                    group.getJSONArray("urls").put(urlObject);
                }else {
                    JSONObject newobj = new JSONObject();
                    newobj.put("type",attTypeName);
                    JSONArray nameArray = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name",name);
                    nameArray.put(nameObj);
                    newobj.put("names",nameArray);
                    JSONArray urlArray = new JSONArray();
                    JSONObject urlObject = new JSONObject();
                    urlObject.put("url",file.getPath());
                    urlArray.put(urlObject);
                    newobj.put("urls",urlArray);
                    mArray.put(newobj);
                }
            }
            // Continues the chain or, after the last index, closes the loading dialog and passes
            // the grouped list to the page's getAffixList as a quoted JSON string.
            if(index<affixArray.length()-1){
                downloadPhoto(index+1);
            }else {
                loadingDialog.dismiss();
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:getAffixList("+ JSONObject.quote(mArray.toString())+")");
                } else {
                    mWebView.evaluateJavascript("getAffixList("+ JSONObject.quote(mArray.toString())+")", new ValueCallback<String>() {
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
     * Accepts a file only if its canonical path is strictly inside one of the allowed directories.
     * The separator is added before comparing, so the directory itself is not accepted, and
     * neither is a sibling with a longer name. For example, a path under
     * ReimburseUploadedPhotosCache does not count as being inside ReimburseUploadedPhotos.
     * Resolving paths first also removes any ".." segments. An IOException is treated as not
     * local.
     */
    private boolean isLocalImageFile(File file) {
        try {
            String path = file.getCanonicalPath();
            List<String> bases = new ArrayList<>();
            bases.add(filesUri);
            bases.add(copyFilesUri);
            bases.add(mUrl);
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
     * Asks the page to run delAll(), then finishes the activity. It is used by both close bridge
     * methods, by a failed upload and by the back key when there is no history.
     */
    private void closeActivity(){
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
     * Handles the attachment upload. It shows the loading dialog with upload text from start to
     * finish of the request.
     */
    private class handleResponseListener extends BasicResponseListener<JSONObject>{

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
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if(success){
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    // The upload counts as successful only when both success and data.flag are
                    // true. A response that fails to parse is reported as a failure.
                    Boolean flag = dataObj.getBoolean("flag");
                    if(flag){
                        ToastUtil.toast(ReimburseTravelWebActivity.this,"提交成功");
                    }else{
                        ToastUtil.toast(ReimburseTravelWebActivity.this,"提交失败！");
                    }
                }else {
                    ToastUtil.toast(ReimburseTravelWebActivity.this,msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(ReimburseTravelWebActivity.this,"提交失败！");
            }
            // The page is asked to navigate back after any parsed response, success or not, and
            // also after a parse error. In contrast, onError closes the whole screen.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(ReimburseTravelWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(ReimburseTravelWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(ReimburseTravelWebActivity.this, R.string.warn_request_fail);
            }
            closeActivity();
        }
    }

    /**
     * Switches the WebView to cache-first before calling the page's back(), so pages reached this
     * way load from cache when a copy exists. The mode stays cache-first for the rest of this
     * WebView's life.
     */
    private void webBack(){
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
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
     * Shows a camera-or-album dialog for a file input in the page. photoPath is chosen before the
     * dialog opens, so the camera option and onActivityResult read the same path.
     */
    private void openImageChooserActivity() {
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime() + ".jpg";

        View view = LayoutInflater.from(ReimburseTravelWebActivity.this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ReimburseTravelWebActivity.this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismissal without a choice (back key or tap outside) answers the pending
                // callback with null, so the page's file input is released. Only one callback is
                // answered, with the older one checked first.
                if(!hasChoosed){
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }else if(uploadMessageAboveL != null){
                        uploadMessageAboveL.onReceiveValue(null);
                        uploadMessageAboveL = null;
                    }
                }
            }
        });
        AlertDialog dialog = builder.create();

        TextView captureView = view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView albumView = view.findViewById(R.id.tv_dialog_asset_upload_type_album);

        captureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasChoosed is set before dialog.dismiss(); otherwise the dismiss listener would
                // cancel the callback that the camera result still has to answer.
                hasChoosed = true;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本是否在7.0以上
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(ReimburseTravelWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(takePictureIntent, 3000);
                dialog.dismiss();
            }
        });

        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // Opens the system document picker for images with multiple selection allowed,
                // under request code 3003. Several picked items come back as ClipData.
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setType("image/*");
                intent.addCategory("android.intent.category.OPENABLE");
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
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
            if (this.uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (this.uploadMessage != null) {
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode==3003 && resultCode == RESULT_OK){
            if (this.uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (this.uploadMessage != null) {
                Uri result = intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if(uploadMessageAboveL != null){
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    private File compressImage(String pathName) {
        try {
            File outputDir = new File(filesUri+"/AffixInfo" + mIndex);// 缓存目录
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(pathName);
            String name= new File(pathName).getName();
            File file = new File(outputDir, name);
            if (!file.exists()) {
                file.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, file);
            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将拍照或相册选择的结果回传给H5页面的文件选择回调
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if ((requestCode != FILE_CHOOSER_RESULT_CODE&&requestCode!=3000&&requestCode!=3003) || uploadMessageAboveL == null)
            return;

        Uri[] results = null;
        if (resultCode == RESULT_OK ) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();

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
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                } else {
                    List<Uri> list = Matisse.obtainResult(intent);
                    results=new Uri[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        Uri uri = list.get(i);
                        results[i] = uri;
                    }
                }
            } else if (requestCode == 3000) {
                        results = new Uri[]{Uri.fromFile(new File(photoPath))};
                    }

        }
        uploadMessageAboveL.onReceiveValue(results);
        // The callback is cleared after answering, since each chooser callback takes one answer.
        uploadMessageAboveL = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the value only when photoPath is still empty, so a value set after onCreate is
        // not overwritten.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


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
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    /**
     * Handles only the first back-key event, not held-key repeats, and always consumes it. With
     * web history the page is asked to go back through webBack; otherwise the screen closes
     * through closeActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 并在Back为true的时候控制本Activity结束
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if(mWebView.canGoBack()){
                webBack();
            }else {
                closeActivity();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
