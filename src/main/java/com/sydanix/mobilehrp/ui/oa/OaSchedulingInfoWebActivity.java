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
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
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
 * 调度信息详情
 */
public class OaSchedulingInfoWebActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    private LoadingView mLoadingView;
    private BridgeWebView mWebView;
    /**
     * Makes sure getBaseInfo is sent only once, on the first page load that reaches 100% progress,
     * and not again after later same-host navigations or reloads.
     */
    private Boolean isFirst = true;
    /**
     * Built in initData before the page URL is loaded, so it is already filled in when
     * onPageFinished sends it to the page.
     */
    private JSONObject mObj;

    /**
     * Pending callback from the openFileChooser overloads, which take a single Uri. It is set to
     * null once answered, and at most one of the two callbacks is expected to be pending at a
     * time.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, which takes an array of Uris. It is answered
     * through onActivityResultAboveL.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Set to false each time the chooser dialog opens and to true when an option is tapped, so the
     * dismiss listener can tell a cancel from a choice.
     */
    private Boolean hasChoosed;
    /**
     * Set by the page's takePhoto call and used by compressImage as the suffix of its "AffixInfo"
     * subfolder.
     */
    private String mIndex;
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * The upload folder and the downloaded-preview folder (mUrl) are deleted in onDestroy.
     * isInImageFolders also accepts files under copyFilesUri.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Target file for the camera app. A new timestamped name is created before every capture, and
     * the value is saved with the instance state so the result can still find it.
     */
    private String photoPath;
    /**
     * Output list built by savePreviewFile: entries of {type, names:[{name}], urls:[{url}]}, the
     * same shape uploadPhotos reads.
     */
    private JSONArray mArray;
    /**
     * Folder where downloaded attachments are written, so they can be served back to the page
     * through the androidimg prefix.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Attachment list from the page's downloadPhotos call. downloadPhoto and savePreviewFile read
     * it by index while the chain runs.
     */
    private JSONArray affixArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, which onCreate calls after
        // this.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_scheduling_info_web);
        // init installs the WebView clients and settings before initData starts loading the URL,
        // so the first page load already uses them.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(OaSchedulingInfoWebActivity.this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_oa_scheduling_info_web);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // Both the failed and the empty state of the loading view reload the current page when
        // tapped.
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
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                String host = Uri.parse(s).getHost();
                if (host == null || webView.getUrl() == null || !host.equals(Uri.parse(webView.getUrl()).getHost())) {
                    return true;
                }
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.loadUrl(s);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                // Local images are requested through the "http://androidimg" prefix followed by the file path
                if (s.contains("http://androidimg")) {
                    String replace = s.replace("http://androidimg", "");
                    File imageFile = new File(replace.trim());
                    // Only files whose canonical path lies inside one of the image roots are
                    // streamed. Anything else, or a missing file, falls through to the default
                    // network handling.
                    if (isInImageFolders(imageFile)) {
                        try {
                            FileInputStream fileInputStream = new FileInputStream(imageFile);
                            // The stream is given to the WebView as the response body, and the
                            // WebView reads it from there.
                            return new WebResourceResponse("image/jpg", "UTF-8", fileInputStream);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.shouldInterceptRequest(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {

            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Pre-KitKat WebViews have no evaluateJavascript, so a javascript: URL is used
                // instead. JSONObject.quote wraps the JSON text as a quoted, escaped string
                // literal, so the page's getBaseInfo receives a string, not an object.
                if (mWebView.getProgress() == 100 && isFirst) {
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
        });
        // Android calls different openFileChooser overloads on older WebViews and
        // onShowFileChooser on newer ones. All of them store their callback and open the same
        // capture-or-album dialog.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType) {
                OaSchedulingInfoWebActivity.this.uploadMessage = uploadMessage;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true tells the WebView that this activity will answer filePathCallback
                // itself.
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Debugging is turned off first and turned back on only for builds marked debuggable in
        // the application flags.
        mWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            mWebView.setWebContentsDebuggingEnabled(true);
        }

        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许window.open
        webSettings.setBuiltInZoomControls(true); // 支持缩放
        webSettings.setPluginState(PluginState.ON); // 支持插件
        webSettings.setRenderPriority(RenderPriority.HIGH);// 提高渲染优先级
        webSettings.setUseWideViewPort(true);// 使用webview推荐的窗口
        webSettings.setLoadWithOverviewMode(true);// 自适应屏幕
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);
        // 启动缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        // 设置缓存路径
        webSettings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        // Images load automatically only on KitKat and later. On older versions the page has to
        // load its images itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources, such as
            // images, instead of blocking all of them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");// 设置编码格式
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // mObj gets a loadInfo object with credentials and authDate and a baseInfo object with
        // profile fields. If a put fails, whatever was added up to that point is still sent to the
        // page.
        mObj = new JSONObject();
        JSONObject loadInfoObj = null;
        JSONObject baseInfoObj = null;
        try {
            loadInfoObj = new JSONObject();
            loadInfoObj.put("hrpId", LoginMessage.getUserId());
            loadInfoObj.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfoObj.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfoObj.put("orgNo", LoginMessage.getOrgNo());
            loadInfoObj.put("authDate", getDate());
            mObj.put("loadInfo", loadInfoObj);

            baseInfoObj = new JSONObject();
            baseInfoObj.put("userPhone", LoginMessage.getUserPhone());
            baseInfoObj.put("userGuid", LoginMessage.getUserGuid());
            baseInfoObj.put("deptId", LoginMessage.getDeptId());
            baseInfoObj.put("departmentName", LoginMessage.getDeptName());
            baseInfoObj.put("hrpName", LoginMessage.getUserName());
            mObj.put("baseInfo", baseInfoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Appending the current time as the "v" parameter gives each launch a distinct URL, so a
        // cached copy of the page is not reused.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://portal.example/MOPW/html/hrp/scheduling/loadinfo.html?type=app&v=") + System.currentTimeMillis());
        // The returned object's @JavascriptInterface methods become callable from the page as
        // appMethod.close(), appMethod.takePhoto(index) and so on.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");

    }

    public Object appMethod() {
        // The WebView calls these bridge methods on a background thread, not the main thread, so
        // every one that touches views or starts activities posts its work with runOnUiThread.
        return new Object() {
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(OaSchedulingInfoWebActivity.this, "提交成功！");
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
                        ToastUtil.toast(OaSchedulingInfoWebActivity.this, msg);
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
                        photoPath += "/rn" + new Date().getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = FileProvider.getUriForFile(OaSchedulingInfoWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        } else {
                            Uri uri = Uri.fromFile(new File(photoPath));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        }
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String affixes) {
                String attTypes = "";
                String attFileNames = "";
                ArrayList<File> photoFiles = new ArrayList<>();
                try {
                    JSONArray affixArray = new JSONArray(affixes);
                    for (int i = 0; i < affixArray.length(); i++) {
                        JSONObject affixObj = affixArray.getJSONObject(i);
                        String type = affixObj.getString("type");
                        JSONArray nameArray = affixObj.getJSONArray("names");
                        JSONArray urlArray = affixObj.getJSONArray("urls");
                        for (int j = 0; j < nameArray.length(); j++) {
                            JSONObject nameObj = nameArray.getJSONObject(j);
                            JSONObject urlObj = urlArray.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");
                            File file = new File(url);
                            // Files that are missing or outside the image roots are skipped, and
                            // so are their name and type. The three collected lists therefore stay
                            // the same length and in the same order.
                            if (file.exists() && isInImageFolders(file)) {
                                if (photoFiles.isEmpty()) {
                                    // The comma-joined strings are built in the same order as
                                    // photoFiles. For example, two kept files "a" and "b" of types
                                    // "1" and "2" give attFileName "a,b" and attType "1,2".
                                    attTypes = type;
                                    attFileNames = name;
                                } else {
                                    attFileNames += "," + name;
                                    attTypes += "," + type;
                                }
                                photoFiles.add(file);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // If parsing stops partway, the files collected before the failing entry are
                    // still uploaded.
                    e.printStackTrace();
                }
                MultipartRequestParams params = new MultipartRequestParams();
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                params.put("sqdId", sqdId);
                params.put("attFileName", attFileNames);
                params.put("attType", attTypes);
                params.put("photos", photoFiles);
                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // The 60-second timeout applies to each attempt. A retry count of 0 means a
                // timed-out upload is not sent again.
                request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0f));
                Netroid.addRequest(request);
            }

            @JavascriptInterface
            public void downloadPhotos(String affixes) {
                try {
                    affixArray = new JSONArray(affixes);
                    mArray = new JSONArray();
                    // For an empty list, getJSONObject(0) throws a JSONException, which
                    // downloadPhoto catches, so nothing is requested and getAffixList is not
                    // called.
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Posts one detail request for the attachment at index. The listener keeps the index so that
     * savePreviewFile can store the result under that index and then request index + 1.
     */
    private void downloadPhoto(int index) {
        try {
            JSONObject object = affixArray.getJSONObject(index);
            String id = object.getString("id");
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
     * Result of the multipart upload. A reply counts as a success only when both "success" and
     * data.flag are true.
     */
    private class handleResponseListener extends BasicResponseListener<JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the request runs, and onFinish dismisses it after either
            // outcome.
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
                Boolean success = json.getBoolean("success");
                // "msg" is read before "success" is checked, so a reply without it goes to the
                // catch and shows the failure toast even when "success" is true.
                String msg = json.getString("msg");
                if (success) {
                    JSONObject jsonData = json.getJSONObject("data");
                    boolean flag = jsonData.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(OaSchedulingInfoWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(OaSchedulingInfoWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(OaSchedulingInfoWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(OaSchedulingInfoWebActivity.this, "提交失败！");
            }
            // The page is sent back through webBack after every parsed or failed reply. A network
            // error instead closes the whole activity.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(OaSchedulingInfoWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(OaSchedulingInfoWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(OaSchedulingInfoWebActivity.this, R.string.warn_request_fail);
            }
            closeActivity();
        }
    }

    /**
     * Result of one attachment download. Only a successful save continues the chain. A failure
     * reply or a network error stops it with a toast, and getAffixList is not called.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject json) {
            try {
                Boolean success = json.getBoolean("success");
                String msg = json.getString("msg");
                if (success) {
                    JSONObject jsonData = json.getJSONObject("data");
                    // The server sends the image as a hex string. hex2byte turns each pair of
                    // characters into one byte.
                    String image = jsonData.getString("image");
                    byte[] bytes = hex2byte(image);
                    savePreviewFile(bytes, index);
                } else {
                    Toast.makeText(OaSchedulingInfoWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(OaSchedulingInfoWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(OaSchedulingInfoWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OaSchedulingInfoWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns null for null, empty or odd-length input, and for any pair that is not valid hex.
     * Each pair is parsed with Integer.decode and cut down to a signed byte, so "0aff" gives {10,
     * -1}, because 0xff is 255 and becomes -1.
     */
    public static byte[] hex2byte(String hex) {
        if (hex == null) {
            return null;
        }
        hex = hex.trim();
        int length = hex.length();
        if (length == 0 || length % 2 == 1) {
            return null;
        }
        byte[] bytes = new byte[length / 2];
        try {
            for (int i = 0; i < hex.length(); i = i + 2) {
                Integer decode = Integer.decode("0X" + hex.substring(i, i + 2));
                bytes[i / 2] = decode.byteValue();
            }
        } catch (Exception e) {
            return null;
        }

        return bytes;
    }

    private void savePreviewFile(byte[] bys, int index) {
        try {
            JSONObject affixObj = affixArray.getJSONObject(index);
            String type = affixObj.getString("attTypeName");
            String name = affixObj.getString("name");
            // Each file is named "rn" plus the current time in milliseconds, with no extension.
            // The folder is created just before the output stream is opened.
            String filePath = mUrl + "/rn" + new Date().getTime();
            InputStream inputStream = new ByteArrayInputStream(bys);
            File file = new File(filePath);
            new File(mUrl).mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Copies the decoded bytes to the file in 1024-byte chunks.
            byte[] bytes = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, len);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

            // Affixes of the same type as the previous one are grouped into the last entry
            if (index == 0) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("type", type);
                JSONArray namesArray = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", name);
                namesArray.put(nameObj);
                itemObj.put("names", namesArray);
                JSONArray urlArray = new JSONArray();
                JSONObject urlObj = new JSONObject();
                // The stored url is a plain path under mUrl, so the page can show it through the
                // androidimg prefix and pass it back to uploadPhotos, which accepts files in that
                // folder.
                urlObj.put("url", file.getPath());
                urlArray.put(urlObj);
                itemObj.put("urls", urlArray);
                mArray.put(itemObj);
            } else {
                if (type.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))) {
                    JSONObject itemObj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    itemObj.getJSONArray("names").put(nameObj);
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    itemObj.getJSONArray("urls").put(urlObj);
                } else {
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("type", type);
                    JSONArray namesArray = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    namesArray.put(nameObj);
                    itemObj.put("names", namesArray);
                    JSONArray urlArray = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    urlArray.put(urlObj);
                    itemObj.put("urls", urlArray);
                    mArray.put(itemObj);
                }
            }

            // Starts the next download only after this file is saved, which keeps the requests in
            // order. After the last one, the grouped list goes to the page's getAffixList as a
            // quoted JSON string.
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
     * Allowed roots are the upload folder, its cache copy, the preview folder and the camera
     * Photos folder. Comparing canonical paths resolves ".." and links first, for example
     * "Photos/../../x" is rejected.
     */
    private boolean isInImageFolders(File file) {
        List<String> roots = new ArrayList<>();
        roots.add(filesUri);
        roots.add(copyFilesUri);
        roots.add(mUrl);
        File externalDir = getExternalFilesDir(null);
        if (externalDir != null) {
            roots.add(externalDir.getPath() + "/MobileOffice/Photos");
        }
        try {
            String path = file.getCanonicalPath();
            for (String root : roots) {
                String base = new File(root).getCanonicalPath();
                // Adding the separator means only files strictly inside a root match. A folder
                // named "PhotosOld" next to "Photos" and the root folder itself are both rejected.
                if (path.startsWith(base + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the page to run delAll() and then finishes. On KitKat and later the script runs
     * asynchronously, so finish() does not wait for it.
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
        finish();
    }

    private void webBack() {
        // Switches to cache-first loading before calling the page's back(), so going back can
        // reuse cached pages. The next same-host link in shouldOverrideUrlLoading switches it back
        // to LOAD_DEFAULT.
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
        // Every file chooser request passes through here. The pending upload callback stays set
        // until onActivityResult or the dismiss listener answers it.
        hasChoosed = false;
        /***拍照*/
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime() + ".jpg";
        View selectDialog = LayoutInflater.from(OaSchedulingInfoWebActivity.this).inflate(R.layout.dialog_asset_upload_type, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(OaSchedulingInfoWebActivity.this).setCancelable(true).setView(selectDialog).setTitle("选择方式");

        // If the dialog closes without a choice, the pending callback gets null. The WebView needs
        // every chooser callback answered, or it may not ask for a file again.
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

        AlertDialog dialog = builder.create();
        TextView tvCapture = (TextView) selectDialog.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvAlbum = (TextView) selectDialog.findViewById(R.id.tv_dialog_asset_upload_type_album);

        tvCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasChoosed is set before dismiss() so that the dismiss listener does not cancel
                // the request that was just started.
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(OaSchedulingInfoWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    Uri uri = Uri.fromFile(new File(photoPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // Multiple selection is allowed, so picked images may come back as ClipData rather
                // than a single data Uri. onActivityResultAboveL handles both.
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
                // The legacy callback takes a single Uri. For the camera it gets a file Uri for
                // photoPath, since the capture intent usually returns no data when EXTRA_OUTPUT is
                // set.
                Uri uri = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                // For a multi-select pick, only the single data Uri goes to the legacy callback.
                Uri uri = intent.getData();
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

    /**
     * Scales the image down with PictureUtil, writes it into a per-index "AffixInfo" folder under
     * the upload folder through BitmapCompressor, and registers the result with the gallery. It
     * returns null on an IOException.
     */
    private File compressImage(String imagePath) {
        try {
            File photoFileDir = new File(filesUri + "/AffixInfo" + mIndex);
            if (!photoFileDir.exists()) {
                photoFileDir.mkdirs();
            }

            Bitmap bitmap = PictureUtil.getSmallBitmap(imagePath);
            File file = new File(imagePath);
            String name = file.getName();
            File photoFile = new File(photoFileDir, name);
            if (!photoFile.exists()) {
                boolean newFile = photoFile.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, photoFile);
            PictureUtil.galleryAddPic(this, photoFile.getAbsolutePath());

            return photoFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == FILE_CHOOSER_RESULT_CODE || requestCode == 3000 || requestCode == 3003) && uploadMessageAboveL != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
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
                        List<Uri> obtainResult = Matisse.obtainResult(intent);
                        results = new Uri[obtainResult.size()];
                        for (int i = 0; i < obtainResult.size(); i++) {
                            results[i] = obtainResult.get(i);
                        }
                    }
                } else if (requestCode == 3000) {
                    // Camera apps often return no intent when EXTRA_OUTPUT was given, so the file
                    // at photoPath is used directly.
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                }
            }
            // The callback is cleared after use, so a later result or dismiss does not answer it a
            // second time.
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both clients and loads a blank page before removing the WebView from its parent
        // and destroying it. No page callbacks or scripts run after this, and the view is no
        // longer in the hierarchy when it is destroyed.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        // Deletes the upload folder and the downloaded previews, so attachment files last only for
        // the life of this screen.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path across process death, so a photo taken while the activity
        // was killed can still be found on return.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A path already set before restoring is kept. The saved one is used only when the field
        // is empty.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key is handled. If the WebView has history, the page's
        // back() is called through webBack, otherwise the page is told to clear up and the
        // activity finishes. In both cases the key is consumed.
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
}
