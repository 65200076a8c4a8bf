/*
 * Hosts a mail-draft web page in a bridge-enabled WebView and serves as its native side: it sends
 * the page the logged-in user's data, answers its file-chooser requests with camera or album
 * pictures, and uploads or downloads attachment images. Control flows from page scripts into the
 * object exposed as "appMethod", then into Netroid requests whose listeners call back into the
 * page with JavaScript such as getBaseInfo, getAffixList, back and delAll. Local images reach the
 * page as marker-prefixed URLs that shouldInterceptRequest turns into file streams, limited to the
 * photo folders checked by isInPhotoFolders. Pending chooser callbacks and photoPath are shared
 * fields that the dialog, the JS camera call and onActivityResult hand between them, and each
 * callback must be answered exactly once and then cleared.
 */
package com.sydanix.mobilehrp.ui.oa;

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

/**
 * Activity whose page logic lives in the web page; the native code only bridges storage, camera,
 * dialogs and HTTP requests for it.
 */
public class OaMailDraftWebActivity extends BaseActivity {
    private BridgeWebView mWebView;
    private LoadingView mLoadingView;
    /**
     * Makes sure the base info is injected only after the first fully loaded page, not after later
     * in-page navigations.
     */
    private Boolean isFirst = true;
    /**
     * False while the picture-source dialog is open without a choice; the dismiss listener reads
     * it to decide whether to cancel the pending chooser callback.
     */
    private Boolean hasChoosed;
    /**
     * Pending callback from the single-file openFileChooser signatures; null when no chooser is
     * waiting.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, which takes an array of URIs; null when no chooser
     * is waiting.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Compared in onActivityResult, next to the camera (3000) and album (3003) request codes used
     * in this class.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Root for compressed upload copies; cleared in onDestroy and one of the folders
     * isInPhotoFolders allows.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Folder that holds downloaded attachment previews written by savePreviewFile; cleared in
     * onDestroy.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Target file for the camera, set before each capture intent and read back in
     * onActivityResult, so it must survive until the result arrives.
     */
    private String photoPath;
    /**
     * Index supplied by the page's takePhoto call; compressImage puts it in its folder name.
     */
    private String mIndex;

    private LoadingDialog loadingDialog;
    /**
     * Payload for the page's getBaseInfo, built in initData and sent once from onPageFinished.
     */
    private JSONObject mObj;
    /**
     * Attachment list from the page's downloadPhotos call; downloadPhoto and savePreviewFile index
     * into it.
     */
    private JSONArray affixArray;
    /**
     * Attachments grouped by type, filled in download order and handed to getAffixList when the
     * last one is saved.
     */
    private JSONArray mArray;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_mail_draft_web);

        // init must run first because initData loads the page into the WebView that init
        // configures.
        init();
        initData();
    }

    /**
     * Wires the retry handlers, the WebView and Chrome clients, and the WebSettings; it does not
     * load a page.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = findViewById(R.id.wv_oa_mail_draft_web);
        mLoadingView = findViewById(android.R.id.empty);
        // Both the failure and the empty state of the loading view retry by reloading the current
        // page.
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
                // Links to another host, or any link when the current URL or the target host is
                // unknown, are consumed without loading; only same-host links load in this
                // WebView.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // Restores normal caching, because webBack switches the WebView to cache-first
                // before asking the page to go back.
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
                // The page points at local images by putting a marker prefix before an absolute
                // file path; stripping the prefix and trimming leaves that path.
                if (url.contains("http://androidimg")) {
                    String replace = url.replace("http://androidimg", "");
                    FileInputStream fileInputStream = null;
                    try {
                        File imageFile = new File(replace.trim());
                        // Paths outside the photo folders fall through to the default handling and
                        // are not read from disk.
                        if (!isInPhotoFolders(imageFile)) {
                            return super.shouldInterceptRequest(view, url);
                        }
                        fileInputStream = new FileInputStream(imageFile);
                        // The open stream is owned by the WebView from here; a missing file just
                        // logs and falls through.
                        return new WebResourceResponse("image/jpg", "UTF-8", fileInputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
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
                // Waits for full progress because onPageFinished can fire more than once during
                // one load.
                if (mWebView.getProgress() == 100 && isFirst == true) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        // JSONObject.quote turns the JSON text into a quoted, escaped JavaScript
                        // string literal, so the page receives a string, not an object; older
                        // platforms lack evaluateJavascript and use a javascript: URL.
                        mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(String.valueOf(mObj)) + ")");
                    } else {
                        mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(String.valueOf(mObj)) + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                    // Cleared after the first injection so later same-host page loads do not call
                    // getBaseInfo again.
                    isFirst = false;
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Older WebView versions call these hidden openFileChooser signatures instead of
            // onShowFileChooser; all three store the single-URI callback and open the same dialog.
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
                // Returning true tells the WebView the app will answer filePathCallback, so every
                // path out of the dialog or the activity result must call onReceiveValue once.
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
        // Debugging is off by default and switched back on only on KitKat or later when the app is
        // built debuggable.
        mWebView.setWebContentsDebuggingEnabled(false);
        // 判断如果 >= 4.4 则 开启可调试模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            mWebView.setWebContentsDebuggingEnabled(true);
        }
        webSettings.setJavaScriptEnabled(true);

        // 打开js弹出的窗口 添加这一行
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 启用内置缩放放大
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);

        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        // 开启 database storage 和 Application Caches 功能
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        // The app cache lives under the app's own cache directory.
        String cacheDirPath = mWebView.getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);

        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);

        // Images load automatically only on KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        // Lets an HTTPS page load some HTTP content, on Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    /**
     * Builds the login and user payload, then loads the page with the current time appended to its
     * URL so each launch asks for a fresh copy.
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        // If any put throws, the error is only logged and mObj keeps whatever was added before it.
        mObj = new JSONObject();
        try {
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId", LoginMessage.getUserId());
            loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfo.put("orgNo", LoginMessage.getOrgNo());
            loadInfo.put("authDate", getDate());
            mObj.put("loadInfo", loadInfo);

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

        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/maildraft/loadinfo.html?type=app&v=") + System.currentTimeMillis());
        // Makes the object from appMethod reachable from page scripts under the name appMethod.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        Object appMethod = new Object() {
            @JavascriptInterface
            public void close() {
                // Shows a success toast and then closes, which also asks the page to run delAll.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(OaMailDraftWebActivity.this, "提交成功！");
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
                        ToastUtil.toast(OaMailDraftWebActivity.this, msg);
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
            public void takePhoto(final String index) {
                // Stored before the UI hop so compressImage can later name its folder after this
                // index.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Each capture gets a fresh time-stamped file under the external files
                        // directory, overwriting photoPath from any earlier capture.
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        // 上传照片的临时缓存目录
                        photoPath += ("/rn" + (new Date()).getTime() + ".jpg");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = FileProvider.getUriForFile(OaMailDraftWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        // Uses the same request code as the dialog's camera button, so
                        // onActivityResult handles both the same way.
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            // Sends the page's local photos to the server as one multipart request tied to sqdId.
            @JavascriptInterface
            public void uploadPhotos(String sqdId, String photoArray) {
                String attFileNames = "";
                String attTypeNames = "";

                ArrayList<File> files = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(photoArray);
                    // photoArray is a list of groups shaped like {type, names:[{name}],
                    // urls:[{url}]}; names and urls are paired by position.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String type = obj.getString("type");
                        JSONArray nameArray = obj.getJSONArray("names");
                        JSONArray urlArray = obj.getJSONArray("urls");
                        // A urls array shorter than names throws JSONException, which ends
                        // parsing, but the request is still sent with the files already collected.
                        for (int j = 0; j < nameArray.length(); j++) {
                            JSONObject nameObj = nameArray.getJSONObject(j);
                            JSONObject urlObj = urlArray.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");
                            File file = new File(url);
                            // Skips files that are missing or outside the photo folders, so names
                            // and types only list files that are really attached.
                            if (file.exists() && isInPhotoFolders(file)) {
                                // Builds parallel comma lists: group A with names a1,a2 and group
                                // B with b1 gives attFileName "a1,a2,b1" and attType "A,A,B".
                                if (files.isEmpty()) {
                                    attTypeNames = type;
                                    attFileNames = name;
                                } else {
                                    attFileNames += ("," + name);
                                    attTypeNames += ("," + type);
                                }
                                files.add(file);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The same login fields as the page payload authenticate the upload, along with
                // sqdId and the lists built above.
                MultipartRequestParams params = new MultipartRequestParams();
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                params.put("sqdId", sqdId);
                params.put("attFileName", attFileNames);
                params.put("attType", attTypeNames);
                params.put("photos", files);

                Request<JSONObject> loadRequest = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE,
                        params, new handleResponseListener());
                // A 60-second timeout with zero retries, so a slow upload is not sent twice.
                loadRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
                Netroid.addRequest(loadRequest);
            }

            @JavascriptInterface
            public void downloadPhotos(String infoArray) {
                try {
                    // Resets both arrays and starts the chain at index 0; invalid JSON only logs,
                    // and no request is made.
                    affixArray = new JSONArray(infoArray);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        return appMethod;
    }

    /**
     * Accepts a file only if its canonical path lies strictly inside one of the photo roots;
     * canonical paths resolve ".." and symbolic links before the check.
     */
    private boolean isInPhotoFolders(File file) {
        try {
            String path = file.getCanonicalPath();
            List<String> bases = new ArrayList<>();
            bases.add(filesUri);
            bases.add(copyFilesUri);
            bases.add(mUrl);
            File externalDir = getExternalFilesDir(null);
            if (externalDir != null) {
                // The external files directory can be unavailable, in which case the camera folder
                // is left out.
                bases.add(externalDir.getPath() + "/MobileOffice/Photos");
            }
            for (String base : bases) {
                String basePath = new File(base).getCanonicalPath();
                // Appending the separator rejects the root itself and siblings that share its
                // prefix, such as a folder named PhotosOld next to Photos.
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
     * Requests the detail for entry i of affixArray; its listener saves the result and calls this
     * again with i+1, so downloads run one at a time in list order.
     */
    private void downloadPhoto(int i) {
        try {
            JSONObject obj = affixArray.getJSONObject(i);
            String attId = obj.getString("id");
            Map<String, Object> postParams = new HashMap<>();
            postParams.put("attId", attId);
            postParams.put("hrpId", LoginMessage.getUserId());
            postParams.put("hrpPwd", LoginMessage.getUserPwd());
            postParams.put("hrpUnitId", LoginMessage.getUserUnitId());
            postParams.put("authDate", DateUtil.getCurrDate());
            postParams.put("orgNo", LoginMessage.getOrgNo());
            // If affixArray is empty or entry i has no id, JSONException is logged and no request
            // or page callback follows.
            Request<JSONObject> loadRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL,
                    postParams, new getDetailResponseListener(i));
            Netroid.addRequest(loadRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes two hex characters per byte after trimming; null input, an empty or odd-length
     * string, or a non-hex pair gives null. Example: "0a1F" gives {10, 31}; "abc" gives null.
     */
    public static byte[] hex2byte(String inHex) {
        if (inHex == null) {
            return null;
        }
        inHex = inHex.trim();
        int L = inHex.length();
        if (L == 0 || L % 2 == 1) {
            return null;
        }
        byte[] bTxt = new byte[L / 2];
        try {
            for (int i = 0; i < inHex.length(); i += 2) {
                // Integer.decode reads the "0X" prefix as hexadecimal, and the cast keeps the low
                // 8 bits, so "FF" becomes -1.
                bTxt[i / 2] = (byte) Integer.decode("0X" + inHex.substring(i, i + 2)).intValue();
            }
            return bTxt;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes one downloaded attachment into the preview folder, records it in mArray, then either
     * starts the next download or hands the finished list to the page.
     */
    private void savePreviewFile(byte[] bytes, int index) {
        try {
            JSONObject object = affixArray.getJSONObject(index);
            String attTypeName = object.getString("attTypeName");
            String name = object.getString("name");

            // The file name is "rn" plus the current milliseconds, with no extension; the page
            // gets this path as the url.
            File previewFle = new File(mUrl + "/rn" + (new Date()).getTime());
            InputStream inputStream = new ByteArrayInputStream(bytes);
            // Creates the preview folder before opening the stream, because FileOutputStream does
            // not create parent directories.
            new File(mUrl).mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(previewFle);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

            // Consecutive entries with the same attTypeName share one group. Example: types A, A,
            // B give mArray [{A, 2 names, 2 urls}, {B, 1 name, 1 url}]; a later A after B starts a
            // new group.
            if (index == 0) {
                JSONObject obj = new JSONObject();
                obj.put("type", attTypeName);

                JSONArray nameArray = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", name);
                nameArray.put(nameObj);
                obj.put("names", nameArray);

                JSONArray urlArray = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", previewFle.getPath());
                urlArray.put(urlObj);
                obj.put("urls", urlArray);

                mArray.put(obj);
            } else {
                // Compares with the previous entry in affixArray rather than scanning mArray, so
                // only neighbouring entries merge.
                String lastAttTypeName = affixArray.getJSONObject(index - 1).getString("attTypeName");
                if (attTypeName.equals(lastAttTypeName)) {
                    // 同类型附件追加到最后一组
                    JSONObject lastObj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    lastObj.getJSONArray("names").put(nameObj);

                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", previewFle.getPath());
                    lastObj.getJSONArray("urls").put(urlObj);
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("type", attTypeName);

                    JSONArray nameArray = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    nameArray.put(nameObj);
                    obj.put("names", nameArray);

                    JSONArray urlArray = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", previewFle.getPath());
                    urlArray.put(urlObj);
                    obj.put("urls", urlArray);

                    mArray.put(obj);
                }
            }

            // Only the last index ends the chain; a failed request or save for any entry stops it,
            // and getAffixList is then not called.
            if (index < affixArray.length() - 1) {
                downloadPhoto(index + 1);
            } else {
                // Hands the grouped list to the page as a quoted JSON string, the same way
                // getBaseInfo is sent.
                loadingDialog.dismiss();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:getAffixList(" + JSONObject.quote(String.valueOf(mArray)) + ")");
                } else {
                    mWebView.evaluateJavascript("getAffixList(" + JSONObject.quote(String.valueOf(mArray)) + ")", new ValueCallback<String>() {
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
     * Asks the page to run delAll and then finishes; finish runs at once, without waiting for the
     * script's result.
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
     * Handles the upload response: shows the loading dialog while the request runs, then returns
     * to the page's previous view on success, or closes on a network error.
     */
    private class handleResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Changes the dialog text before showing it, so later startLoading calls from the page
            // reuse this text.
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
                // Outer "success" is the request status and "msg" its message; on success the
                // inner data.flag decides which toast appears.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject jsonObject = response.getJSONObject("data");
                    Boolean flag = jsonObject.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(OaMailDraftWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(OaMailDraftWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(OaMailDraftWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(OaMailDraftWebActivity.this, "提交失败！");
            }
            // Runs whatever the toast said, including after a JSON error, so the page always goes
            // back after a response.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(OaMailDraftWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(OaMailDraftWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(OaMailDraftWebActivity.this, R.string.warn_request_fail);
            }
            // Any network error ends the activity after the toast; timeouts get the network-check
            // message and other errors the request-failed message.
            closeActivity();
        }
    }

    /**
     * Switches to cache-first so the previous page comes back from cache, then lets the page run
     * its own back function instead of WebView.goBack; shouldOverrideUrlLoading restores normal
     * caching on the next same-host link.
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

    /**
     * Handles the detail response for one attachment; index is carried so savePreviewFile knows
     * which affixArray entry it has.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            JSONObject data = null;
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    data = response.getJSONObject("data");
                    String image = data.getString("image");
                    // A bad hex string gives null bytes, and the save fails; that exception is
                    // caught below and the chain stops.
                    byte[] bytes = hex2byte(image);
                    savePreviewFile(bytes, index);
                } else {
                    // A server-side failure shows its message, and the remaining downloads are not
                    // requested.
                    Toast.makeText(OaMailDraftWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(OaMailDraftWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(OaMailDraftWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OaMailDraftWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 选择拍照或相册
     */
    private void openImageChooserActivity() {
        //false为放开关闭对话框触发回调函数
        hasChoosed = false;

        // A fresh time-stamped target is set each time the dialog opens, whether or not the camera
        // is chosen.
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += ("/rn" + (new Date()).getTime() + ".jpg");
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setTitle("选择方式");
        // The dismiss listener runs on every dismissal, including after a button click; hasChoosed
        // keeps it from cancelling a choice already made, while back or an outside tap answers the
        // pending callback with null.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                //auto call even if there is a selection
                if (!hasChoosed) {
                    // Only one callback kind is pending at a time, so the first non-null one is
                    // answered and cleared.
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
        TextView tv_capture = dialogView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tv_album = dialogView.findViewById(R.id.tv_dialog_asset_upload_type_album);

        tv_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked before dismiss, because dismiss fires the listener above at once.
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // From Android N on, the camera gets a content URI with read permission
                    // instead of a file URI.
                    Uri uri = FileProvider.getUriForFile(OaMailDraftWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });

        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // Opens the system document picker for images; the result arrives under request
                // code 3003.
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // Multiple selection returns its items through ClipData, which
                // onActivityResultAboveL reads first.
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
     * Routes each result to whichever chooser callback is pending; the array callback goes through
     * onActivityResultAboveL, the single one is answered here, and every branch clears it after
     * use.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The chooser-code branch answers even a cancelled result, passing null when there is no
        // data or the result is not OK.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            Uri result = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            // 拍照带回的photo
            if (uploadMessageAboveL != null) {
                // Camera result for the array callback; onActivityResultAboveL falls back to
                // photoPath when the intent has no data.
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                // The single callback gets a file URI for the capture target, even on versions
                // where the camera was given a content URI.
                Uri pictureUri = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(pictureUri);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {
            // 相册带回的photo
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri pictureUri = intent.getData();
                uploadMessage.onReceiveValue(pictureUri);
                uploadMessage = null;
            }
        } else {
            // Any other code, or a cancelled camera or album result, answers the pending callback
            // with null so the page's chooser is released.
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
     * 压缩图片
     */
    private File compressImage(String path) {
        // Scales the picture, writes it into a per-index folder under filesUri with the same file
        // name, and registers it with the gallery; returns null on IOException.
        try {
            // The folder name joins "AffixInfo" with mIndex, so pictures for different page
            // indexes land in separate folders.
            File folder = new File(filesUri + "/AffixInfo" + mIndex);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            File file = new File(path);
            String fileName = file.getName();
            File uploadFile = new File(folder, fileName);
            if (!uploadFile.exists()) {
                uploadFile.createNewFile();
            }
            // Writes the compressed bitmap over the created file, passing 150 to the compressor.
            BitmapCompressor.compressBitmap(bitmap, 150, uploadFile);
            PictureUtil.galleryAddPic(this, uploadFile.getAbsolutePath());

            return uploadFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the URI array for onShowFileChooser's callback and always answers and clears it, with
     * null when nothing was picked or the result was not OK.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // && binds tighter than ||, so this returns when the code is none of the three, or when no
        // array callback is waiting.
        if (requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003 || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                // 相册带回的photo
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks come back as ClipData items, one URI each.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        results[i] = uri;
                    }
                } else if (dataString != null) {
                    // A single pick comes back as the intent's data string.
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (requestCode == 3000) {
                    // A camera intent without data means the picture was written to photoPath.
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                } else {
                    // Otherwise the result is read as a Matisse selection list.
                    List<Uri> mSelected = Matisse.obtainResult(intent);
                    results = new Uri[mSelected.size()];
                    for (int i = 0; i < mSelected.size(); i++) {
                        results[i] = mSelected.get(i);
                    }
                }
            } else if (requestCode == 3000) {
                // 拍照带回的photo
                results = new Uri[]{Uri.fromFile(new File(photoPath))};
            }
        }
        // A null results array tells the WebView the choice was cancelled.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Tears down the WebView, then empties the upload and preview folders, so files saved during
     * this session do not persist.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            // Clients are removed first so no callback reaches this activity while the view is
            // being torn down.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            // Loading a blank page stops any running content before the view is removed and
            // destroyed.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
                    null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent())
                    .removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    /**
     * Keeps the camera target path in case the activity is recreated while the camera app is in
     * front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only fills photoPath when it is empty, so a path set after recreation is not
        // overwritten.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    /**
     * The first back press is handled here, and repeats from a held key fall through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // With history, the page's own back function runs; without it, the activity closes
            // after the page runs delAll.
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
