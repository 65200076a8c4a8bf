package com.sydanix.mobilehrp.ui.repair.statement;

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

/**
 * The layout must contain the WebView wv_assets_statement_list_web and a LoadingView with id
 * android.R.id.empty, because init calls methods on both straight after looking them up.
 */
public class AssetsStatementListWebActivity extends BaseActivity {

    private LoadingView mLoadingView;

    private BridgeWebView mWebView;
    /**
     * Makes sure getBaseInfo is pushed only once per activity instance, even though onPageFinished
     * fires again for every same-host navigation and every reload.
     */
    private Boolean isFirst = true;
    private LoadingDialog loadingDialog;
    /**
     * This is one of the request codes that onActivityResult and onActivityResultAboveL check. The
     * chooser dialog and takePhoto start their activities with 3000 for the camera and 3003 for
     * the document picker.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Holds the single-Uri callback from the legacy openFileChooser overloads. It is answered at
     * most once and then set to null, so the WebView never gets a second value for the same
     * request.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Holds the Uri[] callback from onShowFileChooser. It follows the same once-then-null rule as
     * uploadMessage, and whichever of the two is non-null decides which result format is
     * delivered.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * This is the camera output file. It is given a fresh "rn" plus milliseconds plus ".jpg" name
     * each time the chooser or takePhoto starts, and it is kept in the saved instance state so it
     * survives if the activity is recreated while the camera is open.
     */
    private String photoPath;
    /**
     * Directory that receives the hex-decoded attachment previews. It is one of the roots accepted
     * by isLocalImageFile and is emptied in onDestroy.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Payload sent to the page's getBaseInfo, holding the loadInfo and baseInfo objects that
     * initData builds.
     */
    private JSONObject mObj;
    /**
     * Cleared when the chooser dialog opens and set when either option is tapped. The dismiss
     * listener uses it to tell a plain dismissal, which cancels the pending callback, from a real
     * choice.
     */
    private Boolean hasChoosed;
    /**
     * Root of the AffixInfo<mIndex> folders written by compressImage. It is accepted by
     * isLocalImageFile and emptied in onDestroy.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";

    /**
     * Accepted as a local image root by isLocalImageFile, so files under it can be served to the
     * page and uploaded.
     */
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";

    /**
     * Index string passed in by the page through takePhoto; compressImage adds it to the AffixInfo
     * folder name.
     */
    private String mIndex;

    /**
     * Attachment list passed to downloadPhotos. Each entry needs id, attTypeName and name, and
     * downloadPhoto and savePreviewFile share its positions as indices.
     */
    private JSONArray affixArray;

    /**
     * Grouped result that the download chain fills up. Each element is {type, names:[{name}],
     * urls:[{url}]}, the same shape uploadPhotos reads back.
     */
    private JSONArray mArray;

    /**
     * Host of the start URL. shouldOverrideUrlLoading drops navigation to any other host.
     */
    private String mStartHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because a window feature requested after the content is
        // set causes an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_statement_list_web);
        // init must come before initData, since initData loads the URL into mWebView and registers
        // the JavaScript interface, and both need the WebView and its clients to exist.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_assets_statement_list_web);

        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // Both the fail tap and the empty tap reload the current page. After the first finished
        // load isFirst is already false, so a reload does not send getBaseInfo again.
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
                // Both branches return true, so the WebView never handles navigation by itself.
                // URLs with no host, or with a host other than mStartHost, are ignored without
                // notice, and same-host URLs are loaded here.
                String host = Uri.parse(url).getHost();
                if (host == null || !host.equalsIgnoreCase(mStartHost)) {
                    return true;
                }
                // Resets the cache mode to LOAD_DEFAULT, undoing the LOAD_CACHE_ELSE_NETWORK mode
                // that webBack sets, so ordinary forward navigation fetches fresh content.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The page refers to device images by putting this prefix before an absolute path.
                // Removing the prefix gives back the file path, which is opened here instead of
                // being sent to the network.
                if (url.contains("http://androidimg")) {
                    // 去掉前缀，还原成本地文件路径
                    String sdpath = url.replace("http://androidimg", "");
                    File imgFile = new File(sdpath.trim());
                    // Only files under the directories checked by isLocalImageFile are served. Any
                    // other path falls back to normal WebView loading.
                    if (!isLocalImageFile(imgFile)) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    try {
                        FileInputStream in = new FileInputStream(imgFile);
                        // The WebView reads and closes the stream. The MIME type is always
                        // image/jpg whatever the file holds, and a missing file falls through to
                        // default loading.
                        return new WebResourceResponse("image/jpg", "UTF-8", in);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire before the page is complete, so base info is sent only
                // when progress reports 100.
                if (mWebView.getProgress() == 100) {
                    // 首次加载完毕后把基础信息传给页面
                    if (isFirst) {
                        // evaluateJavascript exists only from KitKat on, so older versions use a
                        // javascript: URL. In both cases JSONObject.quote wraps the JSON in a
                        // JavaScript string literal, so the page receives a string to parse rather
                        // than an object.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")");
                        } else {
                            mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    //此处为 js 返回的结果
                                }
                            });
                        }
                        isFirst = false;
                    }
                }
            }

            // Load errors and page starts are ignored, so the LoadingView is not switched by the
            // WebView's own events.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }
        });
        // 设置WebChromeClient类，处理文件选择
        mWebView.setWebChromeClient(new WebChromeClient() {
            // The openFileChooser overloads are not part of the public WebChromeClient API, so
            // they carry no @Override. Older WebViews call them by name. Each stores the
            // single-Uri callback and opens the same chooser dialog.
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
                return true;
            }
        });

        WebSettings settings = mWebView.getSettings();
        //获取焦点
        mWebView.requestFocusFromTouch();
        //水平方向的渐隐边缘
        mWebView.setHorizontalFadingEdgeEnabled(true);
        //竖直方向的渐隐边缘
        mWebView.setVerticalFadingEdgeEnabled(false);
        //滚动条是否可用
        mWebView.setVerticalScrollBarEnabled(false);

        //开启WebView的远程调试功能
        mWebView.setWebContentsDebuggingEnabled(false);
        // Remote debugging of page content is switched on only when the app is built debuggable.
        // setWebContentsDebuggingEnabled is static and affects every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            // 可调试的构建中允许调试页面内容
            mWebView.setWebContentsDebuggingEnabled(true);
        }

        // 设置是否开启 JavaScript , 默认为 false (is disabled by default)
        settings.setJavaScriptEnabled(true);

        // 设置是否允许JavaScript打开window新窗口, 默认为 false
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置是否支持缩放
        settings.setBuiltInZoomControls(true);

        // 设置是否支持插件 (Flash, Java等)
        settings.setPluginState(WebSettings.PluginState.ON);

        // 设置渲染优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 设置是否允许WebView使用 "Viewport"模式加载页面, 默认为 false
        settings.setUseWideViewPort(true);

        // 设置是否加载页面到概览模式, 默认为 false
        // 注意：同时需要先调用setUseWideViewPort(true)
        settings.setLoadWithOverviewMode(true);

        // 设置是否支持缩放
        settings.setSupportZoom(true);

        // 设置是否显示缩放控件
        settings.setDisplayZoomControls(false);

        // 布局方式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 支持多窗口
        settings.supportMultipleWindows();
        // supportMultipleWindows() on the line above only reads the flag; this call is the one
        // that sets it.
        settings.setSupportMultipleWindows(true); // 支持多窗口

        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        // 开启数据库存储 API
        settings.setDatabaseEnabled(true);
        // 开启应用缓存
        settings.setAppCacheEnabled(true);
        // 设置应用缓存文件路径
        settings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());

        // Lets the WebView open file: URLs. Images under the allowed roots are served separately
        // through the androidimg interception above.
        settings.setAllowFileAccess(true);

        settings.setNeedInitialFocus(true);

        // 4.4 及以上自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        //5.0 https页面按兼容模式加载非https内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        settings.setNeedInitialFocus(true);
        // 设置 WebView 的字符集
        settings.setDefaultTextEncodingName("UTF-8");
    }

    /**
     * 判断文件是否位于本页面使用的图片目录中
     */
    private boolean isLocalImageFile(File file) {
        // Builds the list of allowed roots: the preview cache, the two upload folders and, when
        // external storage is available, the camera Photos folder.
        List<String> bases = new ArrayList<String>();
        bases.add(mUrl);
        bases.add(filesUri);
        bases.add(copyFilesUri);
        File externalDir = getExternalFilesDir(null);
        if (externalDir != null) {
            bases.add(externalDir.getPath() + "/MobileOffice/Photos");
        }
        try {
            // The canonical path resolves ".." and symbolic links, so a path like Photos/../../x
            // is judged by where it really points. Adding the separator keeps a sibling such as
            // Photos2 from matching Photos. The root itself is not accepted, only files below it,
            // and an IOException gives false.
            String path = file.getCanonicalPath();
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

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // If a JSONException occurs, mObj keeps whatever was added before it and the page still
        // loads with that partial payload.
        mObj = new JSONObject();
        try {
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId", LoginMessage.getUserId());
            loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfo.put("orgNo", LoginMessage.getOrgNo());
            loadInfo.put("authDate", getDate());
            // The context field is "ygt" only when the organisation interface type is 3; otherwise
            // it is an empty string.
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
            mObj.put("baseInfo", baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The current milliseconds are appended as the v parameter, so each launch requests a
        // distinct URL. This AppConfig is named with its full package and is a different class
        // from the imported one used for the network URIs.
        String startUrl = com.sydanix.mobileoffice.AppConfig.server("http://hrp-web.example/MOPW/html/hrp/repair3/summary/loadinfo.html?type=app&v=") + System.currentTimeMillis();
        mStartHost = Uri.parse(startUrl).getHost();
        mWebView.loadUrl(startUrl);
        // Exposes the object returned by appMethod to page JavaScript under the name appMethod.
        // The SuppressLint annotation only silences the lint warning about adding this interface.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        return new Object() {

            @JavascriptInterface
            public void close() {
                AssetsStatementListWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(AssetsStatementListWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void closePage() {
                AssetsStatementListWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void toast(final String msg) {
                AssetsStatementListWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(AssetsStatementListWebActivity.this, msg);
                    }
                });
            }

            @JavascriptInterface
            public void startLoading() {
                AssetsStatementListWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
            }

            @JavascriptInterface
            public void stopLoading() {
                AssetsStatementListWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            @JavascriptInterface
            public void takePhoto(String index) {
                mIndex = index;
                AssetsStatementListWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";

                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AssetsStatementListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                        } else {
                            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(i, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String json) {
                String attFileName = "";
                String attType = "";
                ArrayList<File> photos = new ArrayList<File>();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String type = obj.getString("type");

                        JSONArray names = obj.getJSONArray("names");
                        JSONArray urls = obj.getJSONArray("urls");

                        for (int j = 0; j < names.length(); j++) {
                            JSONObject nameObj = names.getJSONObject(j);
                            JSONObject urlObj = urls.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");

                            File photo = new File(url);
                            if (photo.exists() && isLocalImageFile(photo)) {
                                if (photos.isEmpty()) {
                                    attFileName = name;
                                    attType = type;
                                } else {
                                    attFileName = attFileName + "," + name;
                                    attType = attType + "," + type;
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
                params.put("attFileName", attFileName);
                params.put("attType", attType);
                params.put("photos", photos);

                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // 60 second timeout, zero retries and no backoff, so a slow upload fails once and
                // is never sent again automatically.
                request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
                Netroid.addRequest(request);
            }

            @JavascriptInterface
            public void downloadPhotos(String affixArrayStr) {
                try {
                    affixArray = new JSONArray(affixArrayStr);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 下载附件详细信息
     *
     * @param i 索引
     */
    private void downloadPhoto(int i) {
        // Fetches one attachment at a time. The next index is requested only from savePreviewFile
        // after the previous file is written, so mArray follows the order of affixArray.
        try {
            JSONObject jsonObject = affixArray.getJSONObject(i);
            String id = jsonObject.getString("id");

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("attId", id);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(i));
            Netroid.addRequest(jsonObjectPostRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the attachment index through the asynchronous request so savePreviewFile knows which
     * affixArray entry the response belongs to.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

        private int index;

        public getDetailResponseListener(int i) {
            index = i;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    // A successful response carries the file as a hex string in data.image.
                    JSONObject data = jsonObject.getJSONObject("data");
                    String image = data.getString("image");
                    // hex2byte returns null for input that is not valid hex. savePreviewFile then
                    // fails on the null array, the catch below absorbs the error, and the chain
                    // ends at this index.
                    byte[] imgByte = hex2byte(image);
                    savePreviewFile(imgByte, index);
                } else {
                    // When the server reports failure, its message is shown and no further
                    // attachments are requested.
                    Toast.makeText(AssetsStatementListWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Any network error also ends the chain. The toast only tells timeout and server
            // errors apart from other failures.
            if (error instanceof TimeoutError) {
                Toast.makeText(AssetsStatementListWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(AssetsStatementListWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AssetsStatementListWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns each pair of hex digits into one byte by decoding "0X" plus the pair. For example,
     * "0aFF" gives {0x0A, (byte)0xFF}, which is 10 and -1. Input that is null, empty after
     * trimming or of odd length returns null, and so does any pair that Integer.decode rejects.
     */
    public static byte[] hex2byte(String str) {
        if (str == null)
            return null;
        str = str.trim();
        int len = str.length();
        if (len == 0 || len % 2 == 1)
            return null;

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
     * 保存预览图片文件
     *
     * @param content 图片数据
     * @param i      索引
     */
    private void savePreviewFile(byte[] content, int i) {
        try {
            JSONObject jsonObject = affixArray.getJSONObject(i);
            String attTypeName = jsonObject.getString("attTypeName");
            String name = jsonObject.getString("name");

            String imgPath = mUrl + "/rn" + new Date().getTime();
            InputStream in = new ByteArrayInputStream(content);

            File f = new File(imgPath);
            // Creates the mUrl directory the first time a preview is saved.
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            byte[] buff = new byte[1024];
            int len = 0;
            // Copies the data in 1024 byte blocks until read returns -1.
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            out.flush();
            out.close();
            in.close();

            if (i == 0) {
                JSONObject typeObj = new JSONObject();
                typeObj.put("type", attTypeName);
                JSONArray nameArray = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", name);
                nameArray.put(nameObj);
                typeObj.put("names", nameArray);

                JSONArray urlArray = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", f.getPath());
                urlArray.put(urlObj);
                typeObj.put("urls", urlArray);
                mArray.put(typeObj);
            } else {
                if (attTypeName.equals(affixArray.getJSONObject(i - 1).getString("attTypeName"))) {
                    // 与上一个附件同类型，追加到当前最后一个分组
                    JSONObject object = mArray.getJSONObject(mArray.length() - 1);

                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    object.getJSONArray("names").put(nameObj);

                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", f.getPath());
                    object.getJSONArray("urls").put(urlObj);
                } else {
                    JSONObject typeObj = new JSONObject();
                    typeObj.put("type", attTypeName);
                    JSONArray nameArray = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    nameArray.put(nameObj);
                    typeObj.put("names", nameArray);

                    JSONArray urlArray = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", f.getPath());
                    urlArray.put(urlObj);
                    typeObj.put("urls", urlArray);
                    mArray.put(typeObj);
                }
            }

            // The chain continues from here until the last index. After that the loading dialog is
            // closed and the whole grouped array is passed to the page's getAffixList as a quoted
            // JSON string.
            if (i < affixArray.length() - 1) {
                downloadPhoto(i + 1);
            } else {
                loadingDialog.dismiss();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:getAffixList(" + JSONObject.quote(mArray.toString()) + ")");
                } else {
                    mWebView.evaluateJavascript("getAffixList(" + JSONObject.quote(mArray.toString()) + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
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
     * Listener for the multipart upload. The loading dialog is shown in onPreExecute and dismissed
     * in onFinish.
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
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                // Both the outer success flag and data.flag must be true for the success toast. If
                // success is false, the server's msg is shown instead.
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(AssetsStatementListWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(AssetsStatementListWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(AssetsStatementListWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AssetsStatementListWebActivity.this, "提交失败！");
            }
            // Runs after every successful response, whatever the outcome, so the page is always
            // asked to go back once the server has answered.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(AssetsStatementListWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AssetsStatementListWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AssetsStatementListWebActivity.this, R.string.warn_request_fail);
            }
            // An upload network error does not go back within the page. It clears page data
            // through closeActivity and finishes the activity.
            closeActivity();
        }
    }

    /**
     * Queues the page's delAll before finish. The evaluateJavascript result is ignored, so the
     * activity does not wait for the script.
     */
    private void closeActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:delAll()");
        } else {
            mWebView.evaluateJavascript("delAll()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    //此处为 js 返回的结果
                }
            });
        }
        finish();
    }

    private void webBack() {
        // Makes the back step within the page use cached resources when it can. The next same-host
        // navigation through shouldOverrideUrlLoading sets LOAD_DEFAULT again.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:back()");
        } else {
            mWebView.evaluateJavascript("back()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    //此处为 js 返回的结果
                }
            });
        }
    }

    /**
     * 选择拍照或从相册选取
     */
    private void openImageChooserActivity() {
        hasChoosed = false;

        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";

        final View v = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(v);
        builder.setTitle("选择方式");

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismissal without a choice answers the pending callback with null. The legacy
                // callback is checked first, and only one of the two is answered.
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

        TextView tvCapture = (TextView) v.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvAlbum = (TextView) v.findViewById(R.id.tv_dialog_asset_upload_type_album);

        tvCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasChoosed is set before dismiss so the dismiss listener does not cancel the
                // callback that the camera result is about to answer.
                hasChoosed = true;
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AssetsStatementListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(i, 3000);

                dialog.dismiss();
            }
        });

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                // The document picker allows several images. Multiple selections come back as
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only results for the file chooser, the camera and the document picker. For
        // example, a camera result of RESULT_CANCELED skips the 3000 branch and reaches the final
        // else, which answers the pending callback with null.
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
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                // The camera writes to the EXTRA_OUTPUT file and may return no data, so the legacy
                // callback is given the URI of photoPath instead.
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                // The legacy callback holds one URI, so only the primary data URI is passed even
                // when several images were picked.
                Uri result = intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            // Covers cancelled camera or picker results and any other request code, so a pending
            // callback is still answered with null.
            if (uploadMessage != null) {//Handle cases for both saying "Take Photo" and "Choose Existing"
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            } else if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    /**
     * Scales the photo with PictureUtil.getSmallBitmap and writes it, under the same file name, to
     * filesUri/AffixInfo<mIndex>. It passes the value 150 to BitmapCompressor and adds the result
     * to the gallery. It returns null if creating the file fails.
     */
    private File compressImage(String photoPath) {
        try {
            File file = new File(filesUri + "/AffixInfo" + mIndex);
            if (!file.exists()) {
                file.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(photoPath);
            String name = new File(photoPath).getName();
            // 保存文件
            File compressedFile = new File(file, name);
            if (!compressedFile.exists()) {
                compressedFile.createNewFile();
            }
            int SIZE = 150;
            BitmapCompressor.compressBitmap(bitmap, SIZE, compressedFile);
            PictureUtil.galleryAddPic(this, compressedFile.getAbsolutePath());
            return compressedFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // && binds tighter than ||, so the method returns when the code is none of the three or
        // when there is no Uri[] callback.
        if (requestCode != FILE_CHOOSER_RESULT_CODE
                && requestCode != 3000
                && requestCode != 3003
                || uploadMessageAboveL == null) return;
        Uri[] results = null;
        // Any result other than RESULT_OK leaves results null, which tells the WebView the
        // selection was cancelled.
        if (resultCode == RESULT_OK) {
            if (intent == null) {
                if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                }
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // When ClipData is present, one URI is taken per item, so picking three images
                // gives an array of length 3. Without ClipData, a data string gives one URI, a
                // camera result falls back to photoPath, and any other case reads the URIs through
                // Matisse.obtainResult.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        results[i] = uri;
                    }
                } else {
                    if (dataString != null) {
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
                }
            }
        }
        // Always called once before being cleared, even with null, so the WebView never keeps a
        // pending chooser request from this path.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The clients are removed before the blank page loads so that the teardown load does
            // not trigger the callbacks above.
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
        // Keeps the camera target path so a result that arrives after the activity is recreated
        // still points to the file the camera wrote.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A photoPath already set on the new instance is kept; the saved value is used only when
        // the field is empty.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, not auto-repeat. If the WebView has history, the page's
        // own back() is called instead of WebView.goBack; otherwise the activity closes through
        // closeActivity. Returning true consumes the key either way.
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
}
