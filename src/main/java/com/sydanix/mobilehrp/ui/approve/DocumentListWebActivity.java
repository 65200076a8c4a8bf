/*
 * Hosts a bridge WebView that runs the approval web pages and links them to native features.
 * initData builds a JSON object of login and department details, loads the page and registers the
 * appMethod object. When the first page finishes loading, onPageFinished hands that JSON to the
 * page's getBaseInfo function. The page then calls back through appMethod to show toasts and
 * dialogs, take photos, upload chosen files in one multipart request, or download attachments one
 * at a time through downloadPhoto and savePreviewFile, which return grouped local paths via
 * getAffixList. File inputs go through openImageChooserActivity and onActivityResult, and local
 * images reach the page only from folders that isInAttachmentFolders accepts.
 */
package com.sydanix.mobilehrp.ui.approve;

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
 * 单据审批(网页)
 */

public class DocumentListWebActivity extends BaseActivity {

    private BridgeWebView mWebView;
    private ProgressBar progressBar;
    private LoadingDialog loadingDialog;

    /**
     * Guards the one-time getBaseInfo call in onPageFinished; it is cleared after the first
     * finished load, so later in-page navigations do not resend the base info.
     */
    private Boolean isFirst = true;
    /**
     * Built in initData before the page is loaded, and read only when the first page finishes, so
     * it is always filled by then.
     */
    private JSONObject mObj;
    private String isCollect, appType;
    private String photoPath;   //拍照路径
    private String mIndex;  //列表项的索引
    /**
     * affixArray holds the attachment list sent by the page for downloadPhotos. mArray collects
     * the grouped results in the same shape that uploadPhotos reads: objects with type, names and
     * urls.
     */
    private JSONArray affixArray, mArray;
    /**
     * Pending file-input callback from the older openFileChooser overloads, which take one Uri; it
     * is answered once and then set back to null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, which takes a Uri array; it is answered once in
     * onActivityResultAboveL or on dialog dismiss, then cleared.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Set to false when the chooser dialog opens and to true when an option is tapped, so
     * onDismiss can tell a cancel from a pick.
     */
    private Boolean hasChoosed;
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    //进行_图片上传处理和进行_压缩时图片的路径
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    /**
     * Accepted by isInAttachmentFolders like the other two folders, but onDestroy does not empty
     * it.
     */
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    //下载的附件预览文件的保存路径
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";

    /**
     * requestWindowFeature has to run before setContentView, or the window throws. The two extras
     * are read before init and initData because initData copies them into baseInfo.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_list_web);
        setLeftTitle(R.string.title_document_approve);

        isCollect = getIntent().getStringExtra("isCollect");
        appType = getIntent().getStringExtra("appType");

        init();
        initData();
    }

    /**
     * 控件初始化
     */
    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_document_list_web);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // Links to another host are dropped: true is returned without loading anything. Same-host
        // links are loaded into this same WebView. A null host on either side counts as a
        // different host.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                String host = Uri.parse(s).getHost();
                if (host == null || webView.getUrl() == null || !host.equals(Uri.parse(webView.getUrl()).getHost())) {
                    return true;
                }
                webView.loadUrl(s);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                if (url.contains("http://androidimg")) {
                    String res = url.replace("http://androidimg", "");

                    File imageFile = new File(res.trim());
                    if (isInAttachmentFolders(imageFile)) {
                        try {
                            FileInputStream fis = new FileInputStream(imageFile);
                            return new WebResourceResponse("image/jpg", "UTF-8", fis);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                progressBar.setVisibility(View.GONE);

                // mObj is ready by now, because initData fills it before calling loadUrl.
                if (isFirst) {
                    // evaluateJavascript exists only from KitKat on, so older releases run the
                    // same call as a javascript: URL. Every call into the page in this class uses
                    // this split.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                        // 之前的版本调用该方法
                        mWebView.loadUrl("javascript:getBaseInfo('" + toJsString(mObj) + "')");
                    } else {
                        // toJsString escapes the JSON so it stays intact inside the single-quoted
                        // argument; the value the page returns is ignored.
                        mWebView.evaluateJavascript("getBaseInfo('" + toJsString(mObj) + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }

                    isFirst = false;
                }
            }

            // Hides the progress bar on a load error, so it does not stay visible while
            // onPageFinished may never run.
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                progressBar.setVisibility(View.GONE);
            }

        });

        // The three openFileChooser overloads are the callbacks older WebViews use for file inputs
        // and keep the single-Uri callback. onShowFileChooser is used from Lollipop on and gets a
        // Uri array. All of them store the callback and open the same chooser dialog, which later
        // has to answer it.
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
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true means this class now owns filePathCallback and has to call it
                // exactly once, with results or with null.
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                progressBar.setProgress(newProgress);
            }

        });

        WebSettings webSettings = mWebView.getSettings();

        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // Debugging is first switched off and then on again only when the app is built as
        // debuggable (FLAG_DEBUGGABLE set), from KitKat on.
        BridgeWebView.setWebContentsDebuggingEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //可调试版本开启WebView调试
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
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        //设置多个WebView使用同一个缓存文件来保存缓存
        String appCachePath = mWebView.getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

    }

    /**
     * 数据初始化
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        //json字符串拼接
        mObj = new JSONObject();
        // loadInfo carries the login id, password, unit, org number and the current date that the
        // page uses for its own requests. baseInfo carries the department, user and the two intent
        // extras. A JSONException leaves mObj only partly filled, and it is still passed to the
        // page.
        try {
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
            baseInfo.put("isCollect", isCollect);
            baseInfo.put("appType", appType);
            mObj.put("baseInfo", baseInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The current millisecond time is appended as the v value, so each opening requests a
        // different URL.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://approval.example/MOPW/html/hrp/approval/loadinfo.html?type=app&v=") + System.currentTimeMillis());

        //与H5交互
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    /**
     * 与H5通信的方法
     */
    public Object appMethod() {
        // Each @JavascriptInterface method is called from the page on a WebView background thread,
        // not the UI thread. Methods that touch views, dialogs or activity state therefore post
        // their work with runOnUiThread.
        return new Object() {
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(DocumentListWebActivity.this, "提交成功！");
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
                        ToastUtil.toast(DocumentListWebActivity.this, message);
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
                // mIndex is stored on the bridge thread before the capture is posted. photoPath
                // gets a fresh rn<millis>.jpg name under the app's external files folder.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/rn" + (new Date()).getTime() + ".jpg";

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = FileProvider.getUriForFile(DocumentListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }

                        // The photo is written to photoPath. onActivityResult with 3000 passes it
                        // on only if a file-input callback is waiting.
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String selectPhotos) {

                String attTypeName = "";
                String attName = "";
                ArrayList<File> files = new ArrayList<>();

                try {
                    JSONArray mArray = new JSONArray(selectPhotos);
                    for (int i = 0; i < mArray.length(); i++) {
                        JSONObject obj = mArray.getJSONObject(i);
                        String type = obj.getString("type");

                        JSONArray nArray = obj.getJSONArray("names");
                        JSONArray uArray = obj.getJSONArray("urls");
                        // names and urls are read in pairs at the same j. If urls is shorter,
                        // getJSONObject throws and parsing stops, but the files gathered up to
                        // that point are still uploaded.
                        for (int j = 0; j < nArray.length(); j++) {
                            JSONObject nObj = nArray.getJSONObject(j);
                            JSONObject uObj = uArray.getJSONObject(j);

                            String name = nObj.getString("name");
                            String url = uObj.getString("url");

                            File file = new File(url);
                            // Only files that exist inside an allowed folder are added, and the
                            // lists grow only for them, so entry k of each list matches file k.
                            // Example: group 1 with a and b plus group 2 with c gives attType
                            // 1,1,2 and attFileName a,b,c.
                            if (file.exists() && isInAttachmentFolders(file)) {
                                if (files.isEmpty()) {
                                    attTypeName = type;
                                    attName = name;
                                } else {
                                    attTypeName += "," + type;
                                    attName += "," + name;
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
                params.put("sqdId", sqdId);
                params.put("attFileName", attName);
                params.put("attType", attTypeName);
                params.put("photos", files);

                MultipartRequest request;
                request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params,
                        new handleResponseListener());

                // 60-second timeout, zero retries and no backoff multiplier, so an upload that
                // times out is sent only once.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        60 * 1000,
                        0,
                        0.0F));
                Netroid.addRequest(request);

            }

            @JavascriptInterface
            public void downloadPhotos(String affixArray) {

                try {
                    // The parameter shadows the field, hence the explicit outer reference. mArray
                    // is reset so groups from an earlier download do not mix in. With an empty
                    // array, downloadPhoto(0) fails on getJSONObject and only logs, so
                    // getAffixList is never called.
                    DocumentListWebActivity.this.affixArray = new JSONArray(affixArray);
                    mArray = new JSONArray();

                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Requests the detail of attachment i only. The listener keeps i, so savePreviewFile knows
     * which entry the bytes belong to and then asks for i + 1. Downloads therefore run strictly
     * one after another, never in parallel.
     */
    private void downloadPhoto(int i) {

        try {
            String id = affixArray.getJSONObject(i).getString("id");

            Map<String, Object> params = new HashMap<>();
            params.put("attId", id);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            Request<JSONObject> request;
            request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params,
                    new getDetailResponseListener(i));
            Netroid.addRequest(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a file only if its canonical path lies strictly inside one of the folders listed
     * below. Resolving the canonical path removes ".." parts and links first. Adding the separator
     * stops /x/Photos2/a from matching /x/Photos, and the folder itself does not match either. An
     * IOException yields false.
     */
    private boolean isInAttachmentFolders(File file) {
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
     * Turns each pair of hex characters into one byte after trimming. For example, 0aFF has length
     * 4 and gives two bytes: 0X0a decodes to 10, and 0XFF decodes to 255, which casts to -1.
     * Returns null for null, empty or odd-length input, or for any pair that Integer.decode
     * rejects.
     */
    public static byte[] hex2byte(String strhex) {
        if (strhex == null) {
            return null;
        }
        String hexstr = strhex.trim();
        int l = hexstr.length();
        if (l == 0 || l % 2 == 1) {
            return null;
        }
        byte[] b = new byte[l / 2];
        try {
            for (int i = 0; i < hexstr.length(); i = i + 2) {
                b[i / 2] = (byte) Integer
                        .decode("0X" + hexstr.substring(i, i + 2)).intValue();
            }
        } catch (Exception e) {
            return null;
        }

        return b;
    }

    /**
     * Backslashes are doubled first and quotes escaped second. Example: a\b'c becomes a\\b\'c. In
     * the other order, the backslash added before the quote would itself be doubled and leave the
     * quote unescaped. Null data becomes the text null.
     */
    private String toJsString(Object data) {
        return String.valueOf(data).replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Writes one downloaded attachment under mUrl and appends its path to mArray. Then it either
     * starts the next download or, after the last one, sends mArray to the page.
     */
    private void savePreviewFile(byte[] bytes, int i) {
        try {
            JSONObject fileObj = affixArray.getJSONObject(i);
            String attTypeName = fileObj.getString("attTypeName");
            String name = fileObj.getString("name");

            // The name is rn plus the millisecond time, with no extension. mkdirs creates the
            // folder on the first write and does nothing later.
            String fileName = mUrl + "/rn" + (new Date()).getTime();
            new File(mUrl).mkdirs();
            InputStream in = new ByteArrayInputStream(bytes);
            File myCaptureFile = new File(fileName);
            FileOutputStream out = new FileOutputStream(myCaptureFile);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
            out.close();
            in.close();

            // The first attachment always opens a new group holding one name and one url.
            if (i == 0) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("type", attTypeName);
                JSONArray nameArr = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", name);
                nameArr.put(nameObj);

                dataObj.put("names", nameArr);
                JSONArray urlArr = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", myCaptureFile.getPath());
                urlArr.put(urlObj);

                dataObj.put("urls", urlArr);

                mArray.put(dataObj);
            } else {
                // Grouping compares with the previous entry of affixArray, not with every group.
                // Types A, A, B give two groups (A with two files, B with one). A, B, A gives
                // three groups, because the second A does not follow an A.
                if (attTypeName.equals(affixArray.getJSONObject(i - 1).getString("attTypeName"))) {
                    // 与上一个附件同类型，追加到最后一个分组
                    JSONObject dataObj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    dataObj.getJSONArray("names").put(nameObj);
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", myCaptureFile.getPath());
                    dataObj.getJSONArray("urls").put(urlObj);
                } else {
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("type", attTypeName);
                    JSONArray nameArr = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    nameArr.put(nameObj);

                    dataObj.put("names", nameArr);
                    JSONArray urlArr = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", myCaptureFile.getPath());
                    urlArr.put(urlObj);

                    dataObj.put("urls", urlArr);
                    mArray.put(dataObj);
                }
            }

            // After the last index, the loading dialog is dismissed and the whole grouped array
            // goes to the page's getAffixList.
            if (i < affixArray.length() - 1) {
                downloadPhoto(i + 1);
            } else {
                loadingDialog.dismiss();
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    // 之前的版本调用该方法
                    mWebView.loadUrl("javascript:getAffixList('" + toJsString(mArray) + "')");
                } else {
                    mWebView.evaluateJavascript("getAffixList('" + toJsString(mArray) + "')", new ValueCallback<String>() {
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
     * 关闭当前Activity
     */
    private void closeActivity() {

        // The page's delAll runs first, then RESULT_OK is set and the activity finishes. close,
        // closePage, the back key with no history and a failed upload all end here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            // 之前的版本调用该方法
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
     * 返回上一页面
     */
    private void webBack() {
        // The cache mode is switched to cache-first before the page's own back() runs, so earlier
        // pages reload from cache. It is never set back to LOAD_DEFAULT for the rest of this
        // activity.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            // 之前的版本调用该方法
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
     * 选择文件上传操作
     */
    private void openImageChooserActivity() {

        // Reset on every opening so the dismiss listener starts by treating the dialog as
        // cancelled. photoPath gets a new timestamped name each time, so photos never overwrite
        // each other.
        hasChoosed = false;

        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + (new Date()).getTime() + ".jpg";

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismiss without a pick (back key, outside tap) answers the waiting callback
                // with null, which releases the page's file input. Tapping an option sets
                // hasChoosed before its own dismiss, which leaves the callback for
                // onActivityResult. Only one of the two callbacks is answered, the older one
                // first.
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

        TextView tvPhotograph = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvAlbum = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);

        tvPhotograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(DocumentListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                // Request code 3000 marks the camera result. The photo is written to photoPath,
                // not returned in the intent.
                startActivityForResult(intent, 3000);

                dialog.dismiss();
            }
        });

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;

                // ACTION_OPEN_DOCUMENT allows several images. Multiple picks come back as
                // ClipData, which onActivityResultAboveL reads. Request code 3003 marks this path.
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
    protected void onActivityResult(int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {

            // With no callback waiting there is nothing to answer, and the result is dropped.
            if (uploadMessage == null && uploadMessageAboveL == null)
                return;

            // A cancelled result or a missing intent gives null, which tells an old-style input
            // that nothing was picked.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

        } else if (requestCode == 3000 && resultCode == RESULT_OK) {
            //数码拍照
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            //从相册选择
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                // The older callback takes one Uri, so only intent.getData() is passed on, even if
                // several images were picked.
                Uri result = intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    //对选择的图片进行压缩
    private File compressImage(String pathName) {
        try {

            File file = new File(filesUri + "/AffixInfo" + mIndex);
            if (!file.exists()) {
                file.mkdirs();
            }
            Bitmap imgBitmap = PictureUtil.getSmallBitmap(pathName);

            String fileName = new File(pathName).getName(); // 文件名
            File compressedFile = new File(file, fileName);
            if (!compressedFile.exists()) {
                compressedFile.createNewFile();
            }

            BitmapCompressor.compressBitmap(imgBitmap, 150, compressedFile);
            //将文件添加到媒体库中
            PictureUtil.galleryAddPic(DocumentListWebActivity.this, compressedFile.getAbsolutePath());
            return compressedFile;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // 申明返回结果数组uris，
        Uri[] results = null;
        // The URIs are taken in this order: ClipData (several picks), then the data string (one
        // pick), then photoPath for a camera result without data, and last Matisse.obtainResult.
        // results stays null when the result is not OK or nothing is found.
        if (requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003)
            return;
        if (uploadMessageAboveL == null)
            return;
        // 处理选择文件返回的正常结果
        if (resultCode == RESULT_OK) {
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
                    List<Uri> uris = Matisse.obtainResult(intent);
                    if (uris != null) {
                        results = new Uri[uris.size()];
                        for (int i = 0; i < uris.size(); i++) {
                            Uri uri = uris.get(i);
                            results[i] = uri;
                        }
                    }
                }
            } else if (requestCode == 3000) {
                results = new Uri[]{Uri.fromFile(new File(photoPath))};
            }
        }
        // A null array tells the page that the choice was cancelled. The callback is cleared so it
        // is answered only once.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the clients first stops callbacks into the closing activity. Blank content and
        // cleared history come next, and the view leaves its parent before destroy.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }


        // The H5 cache, the upload folder and the preview folder are emptied. copyFilesUri and the
        // Photos folder are left as they are.
        FileUtil.clearH5Cache(this);
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoPath is saved because the activity may be recreated while the camera app is open.
        // The restore step keeps any value that is already set and loads the saved one only when
        // it is empty.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for repeat count zero means a held back key acts once. When the WebView has
        // history, the page's back() runs; otherwise the activity closes. Either way the key is
        // consumed.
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

    /**
     * Remembers the index of the attachment it fetched. On success it decodes data.image as hex
     * and hands the bytes to savePreviewFile, which continues the chain. On failure it shows msg
     * or an error toast, and no later attachment is requested.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {

                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject obj = response.getJSONObject("data");
                    String image = obj.getString("image");
                    byte[] bytes = hex2byte(image);

                    savePreviewFile(bytes, index);
                } else {
                    Toast.makeText(DocumentListWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts, server errors and other failures each get their own toast. The download
            // chain stops at this index.
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(DocumentListWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(DocumentListWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DocumentListWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog is shown in onPreExecute and dismissed in onFinish, around the whole multipart
     * upload.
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
         * Success needs both the outer success flag and data.flag. After any response, even an
         * unparseable one, webBack returns the page to its previous view.
         */
        @Override
        public void onSuccess(JSONObject response) {

            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    // This local object shadows the mObj field, so the base info sent to the page
                    // is left untouched.
                    JSONObject mObj = response.getJSONObject("data");
                    Boolean isSuccess = mObj.getBoolean("flag");
                    if (isSuccess) {
                        ToastUtil.toast(DocumentListWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(DocumentListWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(DocumentListWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(DocumentListWebActivity.this, "提交失败！");
            }

            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts show the network warning, and every other error shows the request-failed
            // warning. The activity then closes through closeActivity instead of going back a
            // page.
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(DocumentListWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(DocumentListWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(DocumentListWebActivity.this, R.string.warn_request_fail);
            }

            closeActivity();
        }
    }
}
