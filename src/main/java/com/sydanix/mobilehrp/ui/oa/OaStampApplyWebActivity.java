package com.sydanix.mobilehrp.ui.oa;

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

public class OaStampApplyWebActivity extends BaseActivity {
    private BridgeWebView mWebView;

    /**
     * Lets getBaseInfo be sent only once; it is cleared after the first fully loaded page, so
     * later navigations in the same activity do not get it.
     */
    private boolean isFirst = true;

    private LoadingView mLoadingView;
    private LoadingDialog loadingDialog;

    /**
     * JSON with a loadInfo object (credentials, unit, org, date) and a baseInfo object (phone,
     * guid, department, name), built in initData before the first load and read in onPageFinished.
     */
    private JSONObject mObj;
    /**
     * Set by the page's takePhoto call and used by compressImage to pick the AffixInfo subfolder.
     */
    private String mIndex;

    /**
     * Camera output path, rebuilt with a millisecond timestamp before each capture;
     * onActivityResult reads it back for request code 3000, so it must not change between
     * launching the camera and getting the result.
     */
    private String photoPath;
    /**
     * Groups of downloaded attachments, rebuilt for each downloadPhotos call and filled in order
     * by savePreviewFile.
     */
    private JSONArray mArray;


    //图片上传
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback from onShowFileChooser; uploadMessage holds the one from the older openFileChooser
     * entry points. Each is answered once and then set to null.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private final static int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Set to true when the user taps a choice in the chooser dialog, so the dismiss listener can
     * tell a real choice from a cancel.
     */
    private Boolean hasChoosed;

    /**
     * Attachment list passed in by the page; downloadPhoto and savePreviewFile walk it by index.
     */
    private JSONArray affixArray;

    /**
     * This folder, copyFilesUri, mUrl and the Photos folder are the only roots isInAffixFolders
     * accepts; onDestroy empties only this one and mUrl.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Cache folder for downloaded attachments, written by savePreviewFile.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";

    /**
     * requestWindowFeature has to be called before any content is set, so it comes before
     * super.onCreate and setContentView.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_stamp_apply_web);

        // init installs the clients before initData starts the load, so the first onPageFinished
        // is caught and getBaseInfo is sent.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = findViewById(R.id.wv_oa_stamp_apply_web);
        mLoadingView = findViewById(android.R.id.empty);
        // Both the fail view and the empty view just reload the current page.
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
                // Any URL with no host, or with a host other than the current page's, returns true
                // without loading, so that navigation is dropped. A same-host link loads in this
                // view.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // Turns the cache mode back to default, because webBack switches it to
                // LOAD_CACHE_ELSE_NETWORK.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);

                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 本地图片以 http://androidimg 前缀加文件路径的形式请求
                if (url.contains("http://androidimg")) {
                    url = url.replace("http://androidimg", "");
                    File imageFile = new File(url.trim());
                    if (isInAffixFolders(imageFile)) {
                        try {
                            FileInputStream fis = new FileInputStream(imageFile);
                            return new WebResourceResponse("image/jpg", "UTF-8", fis);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap loadedIcon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // getProgress is checked because onPageFinished can fire before the page is fully
                // loaded; isFirst keeps the call to the first completed load.
                super.onPageFinished(view, url);

                // 首次加载完成后把登录信息传给页面
                if (mWebView.getProgress() == 100 && isFirst) {
                    // Before KitKat there is no evaluateJavascript, so the call is made as a
                    // javascript: URL. JSONObject.quote wraps the JSON as a JS string literal, so
                    // getBaseInfo gets a string, not an object.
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

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });

        // The three openFileChooser methods are not overrides; older WebView versions find and
        // call them by signature, while onShowFileChooser is the Lollipop and later entry. All of
        // them store the callback and open the same dialog.
        mWebView.setWebChromeClient(new WebChromeClient() {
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
                // Returning true means this activity now owns the callback and must answer it
                // later, with results or null.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true); // 设置水平滚动条的样式
        mWebView.setVerticalFadingEdgeEnabled(false); // 设置垂直滚动条的样式
        mWebView.setVerticalScrollBarEnabled(false); // 取消垂直滚动条显示
        // Remote debugging starts off and is turned on only when the app's FLAG_DEBUGGABLE bit is
        // set on KitKat and later.
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int i = getApplicationInfo().flags;
            i &= ApplicationInfo.FLAG_DEBUGGABLE;
            if (i != 0) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webSettings.setJavaScriptEnabled(true); // 允许执行js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON); // web插件触发
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
        webSettings.setUseWideViewPort(true);  //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setDisplayZoomControls(false);
        // 页面适应手机屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 支持多窗口（视窗和帧）
        webSettings.supportMultipleWindows();
        // Multiple windows are turned on here, but the code does not override onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        // 是否使用H5 storage存储(h5缓存)
        webSettings.setDomStorageEnabled(true);
        // 是否使用数据库存储
        webSettings.setDatabaseEnabled(true);
        // 是否使用应用缓存
        webSettings.setAppCacheEnabled(true);
        // The app cache is stored in the app's cache directory.
        webSettings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //开启焦点
        webSettings.setNeedInitialFocus(true);
        // 支持自动加载图片
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            webSettings.setLoadsImagesAutomatically(true);
        else
            webSettings.setLoadsImagesAutomatically(false);

        // 支持http与https混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http content in the WebView's compatibility mode.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setNeedInitialFocus(true);

        //设置字体编码
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    /**
     * Fills mObj before loading, so it is ready when onPageFinished reads it.
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        mObj = new JSONObject();
        try {
            JSONObject parm = new JSONObject();
            parm.put("hrpId", LoginMessage.getUserId());
            parm.put("hrpPwd", LoginMessage.getUserPwd());
            parm.put("hrpUnitId", LoginMessage.getUserUnitId());
            parm.put("orgNo", LoginMessage.getOrgNo());
            parm.put("authDate", getDate());
            mObj.put("loadInfo", parm);
            JSONObject baseInfo = new JSONObject();
            baseInfo.put("userPhone", LoginMessage.getUserPhone());
            baseInfo.put("userGuid", LoginMessage.getUserGuid());
            baseInfo.put("deptId", LoginMessage.getDeptId());
            baseInfo.put("departmentName", LoginMessage.getDeptName());
            baseInfo.put("hrpName", LoginMessage.getUserName());
            mObj.put("baseInfo", baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current time in milliseconds is added as the v parameter, so each launch asks for a
        // fresh URL instead of a cached page.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/stamp/apply/loadinfo.html?type=app&v=") + System.currentTimeMillis());
        // Registered right after loadUrl starts the load, so the loaded page can call it as
        // window.appMethod.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }


    public Object appMethod() {
        return new Object() {
            //提示提交成功并关闭当前界面
            @JavascriptInterface
            public void close() {
                // Shows the success toast, then closeActivity runs delAll in the page and
                // finishes.
                OaStampApplyWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(OaStampApplyWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            //关闭当前界面
            @JavascriptInterface
            public void closePage() {
                OaStampApplyWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }

            //弹出提示框
            @JavascriptInterface
            public void toast(final String msg) {
                OaStampApplyWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(OaStampApplyWebActivity.this, msg);
                    }
                });
            }

            //显示加载界面
            @JavascriptInterface
            public void startLoading() {
                OaStampApplyWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
            }

            //隐藏加载界面
            @JavascriptInterface
            public void stopLoading() {
                OaStampApplyWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            //打开系统相机
            @JavascriptInterface
            public void takePhoto(String index) {
                // mIndex is set on the bridge thread; the path and the camera intent are built on
                // the UI thread.
                mIndex = index;
                OaStampApplyWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getExternalFilesDir can return null when external storage is not
                        // available.
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/rn" + new Date().getTime() + ".jpg";
                        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = FileProvider.getUriForFile(OaStampApplyWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        } else {
                            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        // Request code 3000 sends the result to onActivityResult, which passes it
                        // to a pending file-chooser callback if there is one.
                        startActivityForResult(imageCaptureIntent, 3000);
                    }
                });
            }

            //上传图片
            @JavascriptInterface
            public void uploadPhotos(String sqdId, String json) {
                // The json is an array of groups {type, names:[{name}], urls:[{url}]}, where names
                // and urls match by position. attFileName and attType are comma-joined and kept in
                // step with files.
                String attFileName = "";
                String attType = "";
                ArrayList<File> files = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String type = object.getString("type");
                        JSONArray names = object.getJSONArray("names");
                        JSONArray urls = object.getJSONArray("urls");
                        for (int j = 0; j < names.length(); j++) {
                            JSONObject name = names.getJSONObject(j);
                            JSONObject url = urls.getJSONObject(j);
                            String temp = name.getString("name");
                            String path = url.getString("url");
                            File file = new File(path);
                            // Skips files that are missing or outside the affix folders. For
                            // example, with names a,b,c where b is missing, the result is
                            // attFileName "a,c" and attType "t,t", and files holds 2 entries. A
                            // JSON error stops the parsing, but whatever was collected is still
                            // sent.
                            if (file.exists() && isInAffixFolders(file)) {
                                if (files.isEmpty()) {
                                    attFileName = temp;
                                    attType = type;
                                } else {
                                    attFileName += "," + temp;
                                    attType += "," + type;
                                }
                                files.add(file);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The request still goes out when no files were collected, with empty attFileName
                // and attType.
                MultipartRequestParams params = new MultipartRequestParams();
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                params.put("sqdId", sqdId);
                params.put("attFileName", attFileName);
                params.put("attType", attType);
                params.put("photos", files);//附件
                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE,
                        params, new handleResponseListener());
                // 60 second timeout, no retries, backoff multiplier 0.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0f));
                Netroid.addRequest(request);
            }

            //下载图片
            @JavascriptInterface
            public void downloadPhotos(String json) {
                try {
                    // Resets the result array and starts the chain at index 0. An empty array
                    // makes getJSONObject(0) throw, which is caught and logged, so getAffixList is
                    // never called.
                    affixArray = new JSONArray(json);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Accepts a file only if its canonical path lies inside one of the cache roots. Canonical
     * paths resolve ".." and symlinks. The base plus separator check means /x/Photos2/a.jpg does
     * not match the /x/Photos root. An IOException gives false.
     */
    private boolean isInAffixFolders(File file) {
        try {
            String path = file.getCanonicalPath();
            List<String> bases = new ArrayList<>();
            bases.add(filesUri);
            bases.add(copyFilesUri);
            bases.add(mUrl);
            File externalDir = getApplicationContext().getExternalFilesDir(null);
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
     * Sends one detail request for affixArray[index]; its listener saves the image and calls the
     * next index, so only one request is in flight at a time.
     */
    private void downloadPhoto(int index) {
        try {
            JSONObject object = affixArray.getJSONObject(index);
            String attId = object.getString("id");

            Map<String, Object> params = new HashMap<>();
            params.put("attId", attId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL,
                    params, new getDetailResponseListener(index)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the attachment index so the response can be saved in the right place and can
     * continue the chain.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject json) {
            try {
                // If success is false, the message is shown and the chain stops at this index, so
                // getAffixList is not called. Any parse error is caught and logged the same way.
                Boolean flag = json.getBoolean("success");
                String msg = json.getString("msg");
                if (flag) {
                    JSONObject data = json.getJSONObject("data");
                    String image = data.getString("image");
                    // The server sends the image as a hex string, and it is turned into raw bytes
                    // before it is written.
                    byte[] bytes = hex2byte(image);
                    savePreviewFile(bytes, index);  //下载缓存并返回url， 名称，类型
                } else {
                    Toast.makeText(OaStampApplyWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A network error also stops the chain; the toast differs for a timeout, a server error
         * and any other failure.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(OaStampApplyWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(OaStampApplyWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OaStampApplyWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns a hex string into bytes, two characters per byte. For example, "0aFF" has length 4, so
     * the result is 2 bytes: "0X0a" decodes to 10, and "0XFF" gives 255, whose byteValue is -1.
     * Null, empty or odd-length input, or any pair that is not hex, returns null.
     */
    public static byte[] hex2byte(String strhex) {
        if (strhex == null) {
            return null;
        } else {
            strhex = strhex.trim();
            int l = strhex.length();
            if (l == 0 || l % 2 == 1) {
                return null;
            } else {
                byte[] b = new byte[l / 2];
                int i = 0;

                try {

                    while (i != strhex.length()) {
                        // Integer.decode reads the "0X" prefix as hex; byteValue keeps the low 8
                        // bits, so values above 127 become negative bytes.
                        b[i / 2] = Integer.decode("0X" + strhex.substring(i, i + 2)).byteValue();
                        i += 2;
                    }
                    return b;
                } catch (Exception ex) {
                    return null;
                }
            }
        }
    }

    /**
     * Writes the bytes to mUrl/rn<millis> with no extension, then adds the entry to mArray and
     * either calls the next download or, after the last one, hands the groups to the page.
     */
    private void savePreviewFile(byte[] bytes, int index) {
        try {
            JSONObject object = affixArray.getJSONObject(index);
            String type = object.getString("attTypeName");
            String name = object.getString("name");
            String path = mUrl + "/rn" + new Date().getTime();
            InputStream inputStream = new ByteArrayInputStream(bytes);
            File file = new File(path);
            // Creates the cache folder before the output stream is opened, because
            // FileOutputStream does not create parent folders.
            new File(mUrl).mkdirs();
            FileOutputStream outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();

            // Neighbouring attachments of the same attTypeName share one group; a change of type
            // starts a new one. For example, types A,A,B,A give three groups: A with 2 entries, B
            // with 1 and A with 1. Groups are not merged by type over the whole list.
            if (index == 0) {
                JSONObject group = new JSONObject();
                group.put("type", type);
                JSONArray jsonArray = new JSONArray();
                JSONObject entry = new JSONObject();
                entry.put("name", name);
                jsonArray.put(entry);
                group.put("names", jsonArray);
                jsonArray = new JSONArray();
                entry = new JSONObject();
                entry.put("url", file.getPath());
                jsonArray.put(entry);
                group.put("urls", jsonArray);
                mArray.put(group);
            } else {
                if (type.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))) {
                    JSONObject group = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject entry = new JSONObject();
                    entry.put("name", name);
                    group.getJSONArray("names").put(entry);
                    entry = new JSONObject();
                    entry.put("url", file.getPath());
                    group.getJSONArray("urls").put(entry);
                } else {
                    JSONObject group = new JSONObject();
                    group.put("type", type);
                    JSONArray jsonArray = new JSONArray();
                    JSONObject entry = new JSONObject();
                    entry.put("name", name);
                    jsonArray.put(entry);
                    group.put("names", jsonArray);
                    jsonArray = new JSONArray();
                    entry = new JSONObject();
                    entry.put("url", file.getPath());
                    jsonArray.put(entry);
                    group.put("urls", jsonArray);
                    mArray.put(group);
                }
            }

            // The next download starts only after this file is saved, so mArray keeps the order of
            // affixArray.
            if (index < affixArray.length() - 1) {
                downloadPhoto(index + 1);
            } else {
                loadingDialog.dismiss();
                // After the last attachment, the dialog is dismissed and getAffixList gets the
                // groups as one quoted JSON string.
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

    //关闭界面
    private void closeActivity() {
        // delAll is sent to the page and finish is called right away; evaluateJavascript does not
        // wait for the script to finish.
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

    private void webBack(){
        // Lets the previous page be read from the cache if it can; the next same-host navigation
        // sets the mode back to LOAD_DEFAULT.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//返回的时候尝试读数据

        // The back step is left to the page's own back() function rather than WebView.goBack.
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
     * Builds the camera path before the dialog opens, so the camera choice can use it. The dialog
     * offers camera (request 3000) or album (request 3003).
     */
    private void openImageChooserActivity() {
        hasChoosed = false;

        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime() + ".jpg";

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        // A pending chooser callback that is never answered keeps the page's file input from
        // working again, so closing the dialog without a choice sends null.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 未选择任何方式时需通知页面取消选择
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
        TextView camera = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView pic = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasChoosed is set before dialog.dismiss, so the dismiss listener does not cancel
                // the callback that the camera result will answer.
                hasChoosed = true;
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(OaStampApplyWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(imageCaptureIntent, 3000);
                dialog.dismiss();
            }
        });

        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;

                // ACTION_OPEN_DOCUMENT with multiple selection allowed; more than one pick comes
                // back as ClipData, which onActivityResultAboveL reads.
                Intent imageCaptureIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                imageCaptureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);//打开系统多选
                imageCaptureIntent.setType("image/*");
                imageCaptureIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(imageCaptureIntent, 3003);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Passes each result to whichever callback is pending and clears it. Cancelled or failed
     * requests, and unknown codes, fall to the last branch, which sends null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no pending callback there is no one to answer, so the result is ignored.
            if (null == uploadMessage && null == uploadMessageAboveL)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == RESULT_OK) {
            // When the camera is given EXTRA_OUTPUT, the photo is at photoPath. The older callback
            // gets that file URI; the newer one is handled by onActivityResultAboveL.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri uri = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                // The older single-file callback gets only the primary data URI, even if several
                // images were chosen.
                Uri uri = intent.getData();
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else {
            // Covers cancels from the camera and album and any other request code, so the page is
            // never left waiting.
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
     * Scales the image down with PictureUtil, writes it through BitmapCompressor with the value
     * 150 into filesUri/AffixInfo<mIndex> under the original file name, and adds it to the
     * gallery. Returns the new file, or null on an IOException.
     */
    private File compressImage(String filePath) {
        File cacheFiles = null;
        try {
            cacheFiles = new File(filesUri + "/AffixInfo" + mIndex);
            if (!cacheFiles.exists()) {
                cacheFiles.mkdirs();
            }
            int light = 150;
            Bitmap smallBitmap = PictureUtil.getSmallBitmap(filePath);

            File sourceFile = new File(filePath);
            String fileName = sourceFile.getName();

            File file = new File(cacheFiles, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            BitmapCompressor.compressBitmap(smallBitmap, light, file);

            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the Uri array for the Lollipop and later callback and always clears that callback at
     * the end, whether or not a result was found.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Returns early for other request codes, or when nothing is waiting.
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003) || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        // A non-OK result leaves results null, which tells the page the choice was cancelled.
        if(resultCode == RESULT_OK){
            if(intent != null){
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // The order of checks is: several album picks in ClipData, then a single data URI,
                // then the camera file, then Matisse's result list. For example, picking 3 images
                // gives ClipData with 3 items and an array of 3 URIs.
                if(clipData != null){
                    results = new Uri[clipData.getItemCount()];
                    for(int i = 0; i < clipData.getItemCount(); i++){
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                } else if(dataString != null){
                    results = new Uri[]{Uri.parse(dataString)};
                } else if(requestCode == 3000){
                    // A camera intent that returns extras but no data or ClipData still wrote its
                    // image to photoPath.
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                } else {
                    List<Uri> uris = Matisse.obtainResult(intent);
                    results = new Uri[uris.size()];
                    for(int i = 0; i < uris.size(); i++){
                        results[i] = uris.get(i);
                    }
                }
            } else if(requestCode == 3000) {
                // The camera often returns a null intent when EXTRA_OUTPUT was set, so the known
                // photoPath is used.
                results = new Uri[]{Uri.fromFile(new File(photoPath))};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            // The clients are removed first so no callbacks reach the finishing activity. The page
            // is blanked and its history cleared, and the view is removed from its parent before
            // destroy is called.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            // 清空页面内容
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // 清空所有的历史记录
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        // Empties the upload cache root and the download cache folder; copyFilesUri and the Photos
        // folder are left as they are.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press and not key repeats, and always returns true so the
        // activity is not closed by default. Back is sent to the page while there is history;
        // otherwise the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 返回键退回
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
     * Handles the attachment upload: it shows a loading dialog while the request runs, reports the
     * outcome, then steps the page back on a reply or closes the screen on an error.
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
        public void onSuccess(JSONObject json) {
            try {
                // Success needs both the top-level success and data.flag to be true. A false
                // success shows the server's msg, and a parse error shows the failure toast.
                Boolean success = json.getBoolean("success");
                String msg = json.getString("msg");
                if(success) {
                    JSONObject data = json.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");

                    if(flag) {
                        ToastUtil.toast(OaStampApplyWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(OaStampApplyWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(OaStampApplyWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(OaStampApplyWebActivity.this, "提交失败！");
            }

            // Runs after any reply, success or failure, to move the page back one step.
            webBack();
        }

        /**
         * The server-error and generic branches show the same message; a timeout asks the user to
         * check the network.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            if (error instanceof TimeoutError) {
                ToastUtil.toast(OaStampApplyWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(OaStampApplyWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(OaStampApplyWebActivity.this, R.string.warn_request_fail);
            }

            // On any network error the page gets delAll and the activity closes.
            closeActivity();
        }
    }
}
