/*
 * Hosts a web reimbursement form in a BridgeWebView and connects it to native features. The page
 * gets the logged-in user's identity once, on first load, and calls back through the "appMethod"
 * JavaScript object to show toasts and loading dialogs, take photos, upload attachments and fetch
 * stored attachments. Attachment download runs as a chain: downloadPhotos resets affixArray and
 * mArray, downloadPhoto(i) requests one attachment, its listener decodes the hex image, and
 * savePreviewFile writes and groups it before requesting i+1. A file-chooser request from the page
 * parks its callback in uploadMessage or uploadMessageAboveL, and onActivityResult or the dialog's
 * dismiss listener must answer it exactly once.
 */
package com.sydanix.mobilehrp.ui.reimburse.normal.paySubmit;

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

public class PaySubmitWebActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    /**
     * Folder checked by isLocalImageFile as a servable image location and emptied in onDestroy.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    /**
     * Only ever read as one of the allowed folders in isLocalImageFile; onDestroy does not clear
     * it.
     */
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Folder where savePreviewFile writes downloaded attachments; emptied in onDestroy. The local
     * variable of the same name inside uploadPhotos hides this field there.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Grouped attachment list that savePreviewFile builds; each element has the shape {type,
     * names:[{name}], urls:[{url}]} and is handed to the page's getAffixList.
     */
    private JSONArray mArray;
    /**
     * Raw attachment list from the page; each entry must have "id" (for the request), plus
     * "attTypeName" and "name" (for grouping).
     */
    private JSONArray affixArray;
    /**
     * Set by takePhoto and used by compressImage to name a per-index subfolder.
     */
    private String mIndex;

    /**
     * Target file for the camera app, rebuilt with a fresh millisecond timestamp each time the
     * chooser dialog opens or takePhoto runs, and saved across activity recreation.
     */
    private String photoPath;

    private BridgeWebView mWebView;
    private ProgressBar progressBar;

    /**
     * Single-URI callback from the legacy openFileChooser overloads; the page's file input stays
     * pending until it is answered, even with null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-URI callback from onShowFileChooser; only one of the two callbacks is set per chooser
     * request.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Stays false while the chooser dialog is open without a choice; the dismiss listener uses it
     * to decide whether to cancel the pending callback.
     */
    private Boolean hasChoosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_submit_web);
        setLeftTitle("通用报销单");
        // init must run before initData, because initData loads the URL and the page's first
        // onPageFinished relies on the clients installed here.
        init();
        initData();
    }

    /**
     * Identity payload built in initData and pushed to the page once by onPageFinished.
     */
    private JSONObject mObj;

    private void init() {
        loadingDialog = new LoadingDialog(this);

        mWebView = (BridgeWebView) findViewById(R.id.wv_pay_submit_web);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigation stays inside the current page's host. A link to another host, or any
                // link while the current URL is null, is swallowed by returning true without
                // loading anything.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // A same-host link is loaded explicitly in this WebView instead of being handed to
                // another app.
                view.loadUrl(url);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Requests carrying the local-image prefix are mapped to a file path by deleting
                // the prefix, so the rest of the URL is read as an absolute path on the device.
                if (url.contains("http://androidimg")) {
                    String path = url.replace("http://androidimg", "");
                    try {
                        File imageFile = new File(path.trim());
                        // Only files inside the allowed folders are streamed back. Any other path
                        // falls through to the default handling below.
                        if (isLocalImageFile(imageFile)) {
                            InputStream is = new FileInputStream(imageFile);
                            // The WebView reads and owns this stream. The MIME type is always jpg,
                            // whatever the file holds.
                            return new WebResourceResponse("image/jpg", "UTF-8", is);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire before the page has fully loaded, so the work waits
                // until progress reaches 100.
                if (mWebView.getProgress() == 100) {
                    progressBar.setVisibility(View.GONE);
                    // isFirst limits the getBaseInfo push to the first fully loaded page, so later
                    // in-app navigations do not resend it.
                    if (isFirst) {
                        // evaluateJavascript only exists from KitKat on, so older devices use a
                        // javascript: URL. JSONObject.quote turns the JSON into a JavaScript
                        // string literal, so the page receives a string to parse, not an object.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                            mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(String.valueOf(mObj)) + ")");
                        } else {
                            mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(String.valueOf(mObj)) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        }
                        isFirst = false;
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // The openFileChooser overloads are hidden hooks that older WebViews call, which is
            // why they carry no @Override. All three store a single-URI callback and open the same
            // dialog.
            public void openFileChooser(ValueCallback<Uri> callback) {
                uploadMessage = callback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback callback, String acceptType) {
                uploadMessage = callback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                uploadMessage = callback;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this code takes charge of the callback and
                // will invoke it later.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

        });

        WebSettings settings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Debugging is switched off first and then switched back on only for debuggable builds on
        // KitKat or later.
        mWebView.setWebContentsDebuggingEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                mWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // supportMultipleWindows() only reads the setting; the setter on the next line is what
        // enables it.
        settings.supportMultipleWindows();
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        String cacheDirPath = mWebView.getContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(cacheDirPath);
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        // Before KitKat, images are not loaded automatically; from KitKat on, they are.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(false);
        } else {
            settings.setLoadsImagesAutomatically(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some plain-http subresources, such as
            // images.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Resolves both the file and each folder to canonical paths, so ".." segments and links cannot
     * place a file outside a folder and still match. The added separator keeps a sibling such as
     * "Photos2" from matching "Photos" and excludes the folder itself. getCanonicalPath can throw
     * IOException, which callers catch.
     */
    private boolean isLocalImageFile(File file) throws IOException {
        List<String> folders = new ArrayList<>();
        folders.add(filesUri);
        folders.add(copyFilesUri);
        folders.add(mUrl);
        // getExternalFilesDir returns null when external storage is unavailable; the camera Photos
        // folder is then left out of the list.
        File externalDir = getExternalFilesDir(null);
        if (externalDir != null) {
            folders.add(externalDir.getPath() + "/MobileOffice/Photos");
        }
        String filePath = file.getCanonicalPath();
        for (String folder : folders) {
            String basePath = new File(folder).getCanonicalPath();
            if (filePath.startsWith(basePath + File.separator)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void initData() {
        // If any put throws, mObj keeps only the keys added before the failure, and that partial
        // object is still sent to the page.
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
            baseInfo.put("departmentID", LoginMessage.getDeptGuid());
            baseInfo.put("departmentName", LoginMessage.getDeptName());
            baseInfo.put("hrpName", LoginMessage.getUserName());
            baseInfo.put("userGuid", LoginMessage.getUserGuid());
            mObj.put("baseInfo", baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The current time is appended as the value of v, so each launch requests a distinct URL
        // and does not reuse a cached list page.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://reimburse.example/MOPW/html/hrp/reimburse/normal/list.html?type=app&v=") + System.currentTimeMillis());
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    private boolean isFirst = true;

    public Object appMethod() {
        return new Object() {
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows a success toast before closeActivity, which also tells the page to
                        // delAll.
                        ToastUtil.toast(PaySubmitWebActivity.this, "提交成功！");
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
                        ToastUtil.toast(PaySubmitWebActivity.this, msg);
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
                // mIndex is written on the bridge thread before the capture is posted; only
                // compressImage reads it.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        Date sDate = new Date();
                        photoPath += ("/rn" + sDate.getTime() + ".jpg");
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //设置7.0中共享文件
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri photoURI = FileProvider.getUriForFile(PaySubmitWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        // The result arrives in onActivityResult under 3000. If no chooser
                        // callback is pending, as when the page calls takePhoto directly, that
                        // branch answers nothing.
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String affixes) {
                String fileName = "";
                String fileType = "";
                ArrayList<File> files = new ArrayList<>();

                try {
                    JSONArray array = new JSONArray(affixes);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String mType = obj.getString("type");
                        JSONArray names = obj.getJSONArray("names");
                        JSONArray urls = obj.getJSONArray("urls");
                        // urls needs at least as many entries as names. Otherwise getJSONObject
                        // throws, parsing stops, and the request below is still sent with whatever
                        // was collected.
                        for (int j = 0; j < names.length(); j++) {
                            JSONObject nameObj = names.getJSONObject(j);
                            JSONObject urlObj = urls.getJSONObject(j);
                            String mName = nameObj.getString("name");
                            String mUrl = urlObj.getString("url");
                            File file = new File(mUrl);
                            if (file.exists() && isLocalImageFile(file)) {
                                // The first accepted file starts the strings without a leading
                                // comma; each later file adds one.
                                if (files.isEmpty()) {
                                    fileType = mType;
                                    fileName = mName;
                                } else {
                                    fileType += ("," + mType);
                                    fileName += ("," + mName);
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
                params.put("attFileName", fileName);
                params.put("attType", fileType);
                params.put("photos", files);

                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // 60-second timeout with zero retries, so a slow upload fails once rather than
                // being resent.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
                Netroid.addRequest(request);
            }

            @JavascriptInterface
            public void downloadPhotos(String json) {
                try {
                    // Each call replaces the attachment list and clears the grouped result before
                    // restarting the chain at index 0. An empty array makes getJSONObject(0) throw
                    // inside downloadPhoto, so no request is made and the page never gets
                    // getAffixList.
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
     * Sends one detail request for the attachment at i. The listener created with i continues the
     * chain through savePreviewFile, so requests run strictly one after another, never in
     * parallel.
     */
    private void downloadPhoto(int i) {
        try {
            String attId = affixArray.getJSONObject(i).getString("id");
            Map<String, Object> params = new HashMap<>();
            params.put("attId", attId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(i));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns every two hex characters into one byte. It returns null for null, empty or odd-length
     * input, and for any pair Integer.decode rejects. Example: "0aFF" gives "0X0a" = 10 and "0XFF"
     * = 255, which casts to -1, so the result is {10, -1}.
     */
    public static byte[] hex2byte(String inputString) {
        if (inputString == null) {
            return null;
        }
        inputString = inputString.trim();
        int len = inputString.length();
        if (len == 0 || (len % 2) == 1) {
            return null;
        }
        byte[] resultBytes = new byte[len / 2];
        try {
            for (int i = 0; i < inputString.length(); i = i + 2) {
                String byteStr = inputString.substring(i, i + 2);
                // The int is cast to byte, so values 128 to 255 wrap to negative bytes with the
                // same bit pattern.
                byte myByte = (byte) (Integer.decode("0X" + byteStr).intValue());
                resultBytes[i / 2] = myByte;
            }
            return resultBytes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes one downloaded attachment to a new file in mUrl, named "rn" plus the current
     * milliseconds with no extension. It then files the attachment into mArray and either requests
     * the next one or delivers the finished list to the page.
     */
    private void savePreviewFile(byte[] bytes, int index) {
        try {
            JSONObject obj = affixArray.getJSONObject(index);
            String attTypeName = obj.getString("attTypeName");
            String fileName = obj.getString("name");
            String picName = mUrl + "/rn" + new Date().getTime();
            InputStream in = new ByteArrayInputStream(bytes);
            File file = new File(picName);
            // Creates the target folder before the output stream is opened, since the stream
            // cannot create missing parents.
            new File(mUrl).mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int temp;
            while ((temp = in.read(buf)) != -1) {
                fos.write(buf, 0, temp);
            }
            fos.flush();
            fos.close();
            in.close();

            // Grouping compares only with the previous attachment, so runs of the same attTypeName
            // merge and non-adjacent repeats start new groups. Example: types A, A, B, A give
            // groups A(2), B(1), A(1).
            if (index == 0) {
                JSONObject mObj = new JSONObject();
                mObj.put("type", attTypeName);
                JSONArray names = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", fileName);
                names.put(nameObj);
                mObj.put("names", names);
                JSONArray urls = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", file.getPath());
                urls.put(urlObj);
                mObj.put("urls", urls);
                mArray.put(mObj);
            } else {
                if (attTypeName.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))) {
                    // 与上一个附件同类型，追加到最后一组
                    JSONObject oldObj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", fileName);
                    oldObj.getJSONArray("names").put(nameObj);
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    oldObj.getJSONArray("urls").put(urlObj);
                } else {
                    JSONObject mObj = new JSONObject();
                    mObj.put("type", attTypeName);
                    JSONArray names = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", fileName);
                    names.put(nameObj);
                    mObj.put("names", names);
                    JSONArray urls = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    urls.put(urlObj);
                    mObj.put("urls", urls);
                    mArray.put(mObj);
                }
            }
            // The chain continues until the last index. If any request fails or throws first, the
            // chain stops and getAffixList is never called.
            if (index < affixArray.length() - 1) {
                downloadPhoto(index + 1);
            } else {
                loadingDialog.dismiss();
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    // The grouped array is passed as a quoted string, just as getBaseInfo is.
                    mWebView.loadUrl("javascript:getAffixList(" + JSONObject.quote(String.valueOf(mArray)) + ")");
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
     * Asks the page to run delAll and then finishes without waiting, because evaluateJavascript is
     * asynchronous and its result is ignored.
     */
    private void closeActivity() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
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

    private void webBack() {
        // Switches to cache-first loading before asking the page to go back, so the earlier page
        // is served from cache where possible. The mode is not reset afterwards.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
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
     * Offers camera or document picker for a pending WebView file request. A fresh photoPath is
     * prepared up front so the camera branch has a target. Cancelling or dismissing the dialog
     * without a choice answers the pending callback with null.
     */
    private void openImageChooserActivity() {
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        Date sDate = new Date();
        photoPath += ("/rn" + sDate.getTime() + ".jpg");

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!hasChoosed) {
                    // uploadMessage is checked first; only one callback is expected to be pending.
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
        TextView takePhoto = view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView album = view.findViewById(R.id.tv_dialog_asset_upload_type_album);

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //设置7.0中共享文件
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri photoURI = FileProvider.getUriForFile(PaySubmitWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3000);
                // hasChoosed is set before dismissing, so the dismiss listener leaves the callback
                // for onActivityResult to answer.
                dialog.dismiss();
            }
        });

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                // ACTION_OPEN_DOCUMENT with EXTRA_ALLOW_MULTIPLE returns several picks in ClipData
                // and a single pick in getData, and onActivityResultAboveL handles both forms.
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

    private int FILE_CHOOSER_RESULT_CODE = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == this.uploadMessage && null == this.uploadMessageAboveL) {
                return;
            }
            // Reads the URI only when the result is OK and data exists; otherwise it is null.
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
                // The camera app writes to EXTRA_OUTPUT and usually returns no data, so the URI is
                // rebuilt from photoPath.
                Uri uri = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(uri);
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
     * Scales the photo with PictureUtil, writes it into a subfolder of filesUri named after
     * mIndex, keeping the original file name, and registers it with the gallery. Any IOException
     * returns null.
     */
    private File compressImage(String photoPath) {
        try {
            File photoBase = new File( filesUri + "/AffixInfo" + mIndex);
            if (!photoBase.exists()) {
                photoBase.mkdirs();
            }

            //获取压缩后的bitmap对象
            Bitmap bitmap = PictureUtil.getSmallBitmap(photoPath);

            //文件名
            String fileName = new File(photoPath).getName();
            File tempFile = new File(photoBase, fileName);
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, tempFile);
            PictureUtil.galleryAddPic(this, tempFile.getAbsolutePath());
            return tempFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // && binds tighter than ||, so this returns when the request code is not one of the three,
        // or when no multi-URI callback is pending.
        if (requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003 || uploadMessageAboveL == null)
            return;
        // results stays null unless the activity returned RESULT_OK, so a cancel is reported as
        // null.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Order of precedence: ClipData (multi-select), then the data string (single
                // pick), then photoPath for the camera, then Matisse's result. Example: picking
                // three documents gives a ClipData of three items and a three-element array.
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
                    List<Uri> mSelected = Matisse.obtainResult(intent);
                    results = new Uri[mSelected.size()];
                    for (int i = 0; i < mSelected.size(); i++) {
                        results[i] = mSelected.get(i);
                    }
                }
            } else if (requestCode == 3000){
                results = new Uri[]{Uri.fromFile(new File(photoPath))};
            }
        }
        // Answered on every path and then cleared, so the WebView can open a new chooser next
        // time.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app can cause this activity to be recreated, and without the saved path a
        // 3000 result could not locate the photo.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved value is used only if photoPath was not already set.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Carries the attachment index so the response is saved into the right slot and the chain can
     * continue from index + 1.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A missing key makes getBoolean or getString throw; the broad catch absorbs it,
                // and the download chain stops there.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    String image = data.getString("image");
                    byte[] picture = hex2byte(image);
                    // Any exception from hex2byte or savePreviewFile is also absorbed by the catch
                    // below.
                    savePreviewFile(picture, index);
                } else {
                    Toast.makeText(PaySubmitWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Every error ends the chain after a toast, and loadingDialog is not dismissed here.
            if (error instanceof TimeoutError) {
                Toast.makeText(PaySubmitWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(PaySubmitWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PaySubmitWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Listener for the attachment upload: it shows the loading dialog before the request and
     * dismisses it when the request finishes, whatever the outcome.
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
                    JSONObject object = response.getJSONObject("data");
                    // Success needs both the outer "success" and the inner data.flag to be true.
                    if (Boolean.valueOf(object.getBoolean("flag"))) {
                        ToastUtil.toast(PaySubmitWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(PaySubmitWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(PaySubmitWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(PaySubmitWebActivity.this, "提交失败！");
            }
            // Runs after every success response, including failures reported by the server, and
            // sends the page back to its previous screen.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(PaySubmitWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(PaySubmitWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(PaySubmitWebActivity.this, R.string.warn_request_fail);
            }
            // A network error closes the whole activity instead of going back inside the page.
            closeActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Clients are detached first, so no callbacks reach this activity while the WebView is
            // being torn down.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        // Only the upload folder and the download cache are cleared. copyFilesUri and the camera
        // Photos folder are left in place.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, and auto-repeats pass through. When the WebView
        // has history, the page's own back() handles it; otherwise the activity closes. Both paths
        // consume the key.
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
