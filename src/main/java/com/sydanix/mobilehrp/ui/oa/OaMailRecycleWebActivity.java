/*
 * Hosts an HTML page in a bridged WebView and acts as its native side. Once the first load
 * completes, the page receives login and user details through getBaseInfo; it then calls the
 * methods exposed as appMethod to show toasts and a loading dialog, take photos, upload local
 * images as a multipart request, and download attachments. Downloads run one at a time: each
 * detail response is decoded from hex, written under mUrl and grouped by type into mArray, and the
 * next index starts until the grouped list is pushed back through getAffixList. File inputs in the
 * page open a camera-or-album dialog, and onActivityResult hands the pick to whichever WebView
 * callback is pending. Image requests with a marker prefix are served from disk only for files
 * inside the activity's own photo folders, and onDestroy tears down the WebView and clears two of
 * those folders.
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OaMailRecycleWebActivity extends BaseActivity {
    private BridgeWebView mWebView;
    private LoadingView mLoadingView;
    /**
     * Makes sure getBaseInfo is pushed only once per activity, because onPageFinished runs again
     * for every reload and same-host navigation.
     */
    private Boolean isFirst = true;

    /**
     * Single-Uri callback from the legacy openFileChooser hooks. It is nulled as soon as it is
     * answered, so the WebView gets exactly one reply per file input.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Array callback from onShowFileChooser. It is cleared after each reply just like
     * uploadMessage, and when both are set it takes priority in onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Checked in onActivityResult alongside the camera request code 3000 and the album request
     * code 3003.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;//文件选择
    /**
     * Target file for the camera. It is set before a capture intent starts, so the result can be
     * rebuilt as a file Uri even when the camera returns no data. It is kept across recreation
     * through the saved instance state.
     */
    private String photoPath;
    private LoadingDialog loadingDialog;
    /**
     * Set by the page through takePhoto. compressImage uses it to name the AffixInfo subfolder.
     */
    private String mIndex;
    /**
     * Together with copyFilesUri, mUrl and the Photos folder, this forms the list of roots that
     * isLocalAffixFile accepts. filesUri and mUrl are wiped in onDestroy.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Downloaded attachments are written here by savePreviewFile, and the path of each one is
     * handed to the page.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";

    /**
     * mObj is the getBaseInfo payload. affixArray is the attachment list sent by the page. mArray
     * is the grouped result that savePreviewFile builds up entry by entry.
     */
    private JSONObject mObj;
    private JSONArray mArray;
    private JSONArray affixArray;

    /**
     * Lets the dialog's dismiss listener tell a real camera or album choice apart from a cancel.
     */
    private Boolean hasChoosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so it runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_mail_recycle_web);

        // init attaches the clients and settings first, so the load started by initData is handled
        // by them from its first page event.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_oa_mail_recycle_web);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);

        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                // The fail and empty views both retry by reloading the current page.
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
                // Navigation goes ahead only when the target host equals the current page's host.
                // A different host, a URL with no host, or no current URL is consumed by returning
                // true, and nothing loads. Example: on host A, a link to host B returns true and
                // the page stays put.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // Same-host navigation switches the cache mode back to default, undoing the
                // LOAD_CACHE_ELSE_NETWORK that webBack sets.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Local images are referenced as the marker prefix followed by an absolute file
                // path. Stripping the prefix leaves the path; for example, prefix +
                // "/…/MobileOffice/Photos/rn1.jpg" becomes "/…/MobileOffice/Photos/rn1.jpg".
                if (url.contains("http://androidimg")) {
                    url = url.replace("http://androidimg", "");
                    File imageFile = new File(url.trim());
                    // A file is streamed only when its canonical path lies inside an allowed
                    // folder. Anything else, including a file that cannot be opened, falls through
                    // to the default handling.
                    if (isLocalAffixFile(imageFile)) {
                        try {
                            FileInputStream fis = new FileInputStream(imageFile);
                            // Every served file gets the image/jpg type whatever its real format,
                            // and the WebView reads from and owns the stream.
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
                // onPageFinished can fire before the load is complete, so the progress check waits
                // for the final 100 before pushing data.
                if (mWebView.getProgress() == 100) {
                    if (isFirst) {
                        // evaluateJavascript exists only from KitKat on, so older devices go
                        // through a javascript: URL. JSONObject.quote makes the serialized object
                        // a JS string literal, so getBaseInfo receives JSON text rather than an
                        // object.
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

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // js上传文件的<input type="file" name="fileField" id="fileField" />事件捕获

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // These openFileChooser overloads are not public API and are found by name on
                // older WebViews, which is why they carry no @Override. All three store the
                // single-Uri callback and open the same dialog.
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

            // 上传文件
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true promises that filePathCallback will be called exactly once. Every
                // path in the dialog and in onActivityResult therefore answers it, with null on a
                // cancel.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        WebSettings webSettings = mWebView.getSettings();

        // Request focus on touch.
        mWebView.requestFocusFromTouch();

        // Show the horizontal fading edge.
        mWebView.setHorizontalFadingEdgeEnabled(true);

        // Hide the vertical fading edges.
        mWebView.setVerticalFadingEdgeEnabled(false);

        // Hide the scroll bar.
        mWebView.setVerticalScrollBarEnabled(false);

        // Allow debugging the web contents only in debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // The debugging switch is static and applies to every WebView in the process, so it is
            // set explicitly in both branches.
            BridgeWebView.setWebContentsDebuggingEnabled(true);
        } else {
            BridgeWebView.setWebContentsDebuggingEnabled(false);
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
        // The app cache lives in the app's cache directory.
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        }else{
            webSettings.setLoadsImagesAutomatically(false);
        }

        // http和https混合的问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, such as images,
            // instead of blocking all of them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // Built once and read only by the first full onPageFinished. The resulting shape is
        // {"loadInfo":{…},"baseInfo":{…}}.
        mObj = new JSONObject();

        try {
            JSONObject obj = new JSONObject();
            obj.put("hrpId", LoginMessage.getUserId());
            obj.put("hrpPwd", LoginMessage.getUserPwd());
            obj.put("hrpUnitId", LoginMessage.getUserUnitId());
            obj.put("orgNo", LoginMessage.getOrgNo());
            obj.put("authDate", getDate());
            mObj.put("loadInfo", obj);

            JSONObject baseInfo = new JSONObject();
            baseInfo.put("userPhone", LoginMessage.getUserPhone());
            baseInfo.put("userGuid", LoginMessage.getUserGuid());
            baseInfo.put("deptId", LoginMessage.getDeptId());
            baseInfo.put("departmentName", LoginMessage.getDeptName());
            baseInfo.put("hrpName", LoginMessage.getUserName());

            mObj.put("baseInfo", baseInfo);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // The current time is appended as the v parameter, so each open requests a distinct URL.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://oa.example/MOPW/html/hrp/mailrubbish/loadinfo.html?type=app&v=") + System.currentTimeMillis());

        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }
    public Object appMethod() {
        Object object = new Object() {
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // close shows a success toast before closing; closePage below closes
                        // without one.
                        ToastUtil.toast(OaMailRecycleWebActivity.this, "提交成功！");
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
            public void toast(final String text) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(OaMailRecycleWebActivity.this, text);
                    }
                });
            }

            @JavascriptInterface
            public void startLoading() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // startLoading and stopLoading share one loadingDialog with the upload
                        // listener and the download chain, so any of them can hide what another
                        // has shown.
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
                // Set on the bridge thread before the UI work is posted, so compressImage sees the
                // index of the latest request.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                          // Builds a path like …/MobileOffice/Photos/rn1700000000000.jpg. The
                          // millisecond timestamp keeps successive photos apart.
                          photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/rn" + (new Date().getTime()) + ".jpg";
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(OaMailRecycleWebActivity.this,"com.sydanix.mobileoffice.fileProvider",new File(photoPath)));
                        }else{

                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        // Shares request code 3000 with the dialog's camera option. The result
                        // reaches the page only if a file chooser callback is pending at that
                        // moment.
                        startActivityForResult(captureIntent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(final String sqdId, String photos) {
                String attFileName = "";
                String attType = "";
                ArrayList<File> files = new ArrayList<>();

                try {
                    // The expected input is an array of {type, names:[{name}], urls:[{url}]}, the
                    // same shape savePreviewFile builds. names and urls are paired by position. A
                    // parse error stops the loop, but the files gathered so far are still
                    // uploaded.
                    JSONArray jsonArray = new JSONArray(photos);
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String type = obj.getString("type");
                        JSONArray names = obj.getJSONArray("names");
                        JSONArray urls = obj.getJSONArray("urls");
                        for (int j=0; j<names.length(); j++) {
                            JSONObject name = names.getJSONObject(j);
                            JSONObject url = urls.getJSONObject(j);

                            String fileName = name.getString("name");
                            String path = url.getString("url");

                            File realFile = new File(path);

                            // Only existing files inside the allowed folders are sent. A skipped
                            // entry also drops its name and type, so the three lists stay aligned.
                            // Example: type A with a1 and a2 plus type B with b1 gives attFileName
                            // "a1,a2,b1", attType "A,A,B" and three files.
                            if (realFile.exists() && isLocalAffixFile(realFile)) {
                                // Whether files is empty, rather than j == 0, decides the first
                                // entry, so a skipped leading entry leaves no leading comma.
                                if (files.isEmpty()) {
                                    attFileName = fileName;
                                    attType = type;
                                } else {
                                    attFileName += ("," + fileName);
                                    attType += ("," + type);
                                }
                                files.add(realFile);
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

                params.put("photos", files);

                MultipartRequest request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // 60-second timeout, zero retries and no backoff, so a slow upload is never sent
                // twice.
                DefaultRetryPolicy policy = new DefaultRetryPolicy(60 * 1000, 0, 0f);

                request.setRetryPolicy(policy);

                Netroid.addRequest(request);
            }

            @JavascriptInterface
            public void downloadPhotos(String affix) {
                try {
                    // Both arrays are replaced on each call, and the sequential chain starts at
                    // index 0. With an empty list, getJSONObject(0) throws, the exception is
                    // caught, no request is sent and getAffixList is never called.
                    affixArray = new JSONArray(affix);
                    mArray = new JSONArray();

                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        return object;
    }

    private boolean isLocalAffixFile(File file) {
        try {
            // The canonical form resolves ".." and symbolic links, so a path such as base/../other
            // cannot pass the prefix test.
            String path = file.getCanonicalPath();
            File externalDir = getExternalFilesDir(null);
            List<String> bases = new ArrayList<>();
            bases.add(filesUri);
            bases.add(copyFilesUri);
            bases.add(mUrl);
            if (externalDir != null) {
                // Included only when getExternalFilesDir returned a directory, since it can return
                // null.
                bases.add(externalDir.getPath() + "/MobileOffice/Photos");
            }
            for (String base : bases) {
                String basePath = new File(base).getCanonicalPath();
                // Appending the separator stops a sibling such as …/PhotosOld from matching
                // …/Photos. The base folder itself never matches, only paths below it.
                if (path.startsWith(basePath + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when no base matches or canonicalisation fails, so an unresolvable path is
        // treated as outside.
        return false;
    }

    private void downloadPhoto(int index) {
        try {
            JSONObject obj = affixArray.getJSONObject(index);
            String attId = obj.getString("id");

            Map<String, Object> params = new HashMap<>();
            params.put("attId", attId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            // One request per index. The listener carries the index, so savePreviewFile knows
            // which entry it is writing and whether another request follows.
            JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(index));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 16进制表示的字符串转换为字节数组
     *
     * @param hexString 16进制表示的字符串
     * @return byte[] 字节数组
     */
    public static byte[] hex2byte(String hexString) {
        // Reads two characters at a time as a hex byte. For example, "0A1f" trims to length 4 and
        // gives {10, 31}, while "FF" gives 255, which the cast stores as -1. Null, empty,
        // odd-length or any non-hex input returns null.
        if (hexString == null) {
            return null;
        }
        hexString = hexString.trim();
        int len = hexString.length();
        if (len == 0 || len % 2 == 1) {
            return null;
        }
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < hexString.length(); i += 2) {
                b[i / 2] = (byte) Integer.decode(
                        "0X" + hexString.substring(i, i + 2)).intValue();
            }
            return b;
        } catch (Exception ex) {
            return null;
        }

    }

    private void savePreviewFile(byte[] fileContent, int index) {
        try {
            JSONObject obj = affixArray.getJSONObject(index);
            String attType = obj.getString("attTypeName");
            // The file is named rn plus the current milliseconds, with no extension, under mUrl.
            // The folder is created first because onDestroy deletes it.
            String path = mUrl + "/rn" + (new Date().getTime());
            String attFileName = obj.getString("name");

            InputStream input = new ByteArrayInputStream(fileContent);
            new File(mUrl).mkdirs();
            File dir = new File(path);
            OutputStream output = new FileOutputStream(dir);

            byte[] buffer = new byte[1024];
            int size = 0;

            // Copies the decoded bytes to the file in 1 KB chunks.
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            output.flush();
            output.close();
            input.close();

            // Grouping merges only adjacent entries of the same attTypeName. For example, types X,
            // X, Y, X give three groups: X with two files, Y with one and X with one. Index 0
            // always opens a new group.
            if (index == 0) {
                JSONObject attInfo = new JSONObject();
                attInfo.put("type", attType);

                JSONArray names = new JSONArray();
                JSONObject name = new JSONObject();
                name.put("name", attFileName);
                names.put(name);
                attInfo.put("names", names);

                JSONArray urls = new JSONArray();
                JSONObject url = new JSONObject();
                url.put("url", dir.getPath());
                urls.put(url);
                attInfo.put("urls", urls);

                mArray.put(attInfo);
            } else {
                if (attType.equals(affixArray.getJSONObject(index-1).getString("attTypeName"))) {
                    // Same type as the previous attachment: append to the last group
                    JSONObject detail = mArray.getJSONObject(mArray.length() - 1);

                    JSONObject name = new JSONObject();
                    name.put("name", attFileName);
                    detail.getJSONArray("names").put(name);

                    JSONObject url = new JSONObject();
                    url.put("url", dir.getPath());
                    detail.getJSONArray("urls").put(url);

                } else {
                    JSONObject attInfo = new JSONObject();
                    attInfo.put("type", attType);

                    JSONArray names = new JSONArray();
                    JSONObject name = new JSONObject();
                    name.put("name", attFileName);
                    names.put(name);
                    attInfo.put("names", names);

                    JSONArray urls = new JSONArray();
                    JSONObject url = new JSONObject();
                    url.put("url", dir.getPath());
                    urls.put(url);
                    attInfo.put("urls", urls);

                    mArray.put(attInfo);
                }
            }

            // Each saved file starts the next download. The list is pushed to the page only after
            // the last index, so an error response or an exception at any step ends the chain
            // without calling getAffixList.
            if (index < affixArray.length()-1) {
                int index1 = index + 1;
                downloadPhoto(index1);
            } else {
                // Hides the dialog the page may have opened with startLoading, then hands
                // getAffixList the grouped list as a quoted JSON string.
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
     * Asks the page to run its delAll() just before the activity finishes. Both the back key and
     * the bridge's close methods end here.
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

        OaMailRecycleWebActivity.this.finish();
    }

    private void webBack() {
        // Going back is left to the page's own back(). The cache-first mode lets earlier pages
        // come from cache, and the next same-host navigation restores LOAD_DEFAULT.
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

    private void openImageChooserActivity() {
        // Reset every time the dialog opens, so an earlier choice cannot hide a later cancel.
        hasChoosed = false;

        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + (new Date().getTime()) + ".jpg";

        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(contentView);
        builder.setTitle("选择方式");

        // Dismiss fires both on a cancel and when a button closes the dialog itself. Only when no
        // choice was made does the pending callback get null, which frees the page's file input
        // for another try.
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

        TextView capture = (TextView) contentView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView album = (TextView) contentView.findViewById(R.id.tv_dialog_asset_upload_type_album);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;

                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(OaMailRecycleWebActivity.this,"com.sydanix.mobileoffice.fileProvider",new File(photoPath)));
                }else{

                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(captureIntent, 3000);

                dialog.dismiss();
            }
        });

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;

                final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // With multiple selection, the picked images come back in the result's ClipData,
                // while a single pick may arrive only in getData.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                startActivityForResult(intent, 3003);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Routes each result to whichever callback is pending. The array callback always goes
        // through onActivityResultAboveL, and the single-Uri callback gets one Uri here.
        if(requestCode==FILE_CHOOSER_RESULT_CODE){
            if (null == uploadMessage&&null==uploadMessageAboveL){
                return;
            }
            Uri result =data==null||resultCode!=RESULT_OK?null:data.getData();
            if(uploadMessageAboveL!=null){
                onActivityResultAboveL(requestCode,resultCode,data);
            }else if(uploadMessage!=null){
                uploadMessage.onReceiveValue(result);
                uploadMessage=null;
            }

        } else if (requestCode==3000&&resultCode==RESULT_OK) {
            if(uploadMessageAboveL!=null){
                onActivityResultAboveL(requestCode,resultCode,data);
            }else if(uploadMessage != null){
                // A camera that writes to EXTRA_OUTPUT can return no data, so the Uri is rebuilt
                // from photoPath.
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage=null;
            }
        } else if (requestCode==3003&&resultCode==RESULT_OK) {
            if(uploadMessageAboveL!=null){
                onActivityResultAboveL(requestCode,resultCode,data);
            }else if(uploadMessage != null){
                Uri result = data.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage=null;
            }
        } else {
            // A cancelled camera or album, or any other request code, answers the pending callback
            // with null so the WebView is not left waiting.
            if(uploadMessage != null){
                uploadMessage.onReceiveValue(null);
                uploadMessage=null;
            } else if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL=null;
            }
        }
    }

    private File compressImage(final String sourceFile) {
        try {
            // Example: mIndex "2" places the copy at filesUri/AffixInfo2 under the source's file
            // name, for instance AffixInfo2/rn1.jpg.
            File dirFile = new File(filesUri + "/AffixInfo" + mIndex);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            Bitmap sourceBitmap = PictureUtil.getSmallBitmap(sourceFile);
            String fileName = new File(sourceFile).getName();
            File targetFile = new File(dirFile, fileName);
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }

            //压缩Bitmap并保存到targetFile中
            BitmapCompressor.compressBitmap(sourceBitmap, 150, targetFile);

            //通知系统更新相册
            PictureUtil.galleryAddPic(this, targetFile.getAbsolutePath());

            // Returns the compressed copy after adding it to the gallery, or null if creating the
            // file fails.
            return targetFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {

        // && binds tighter than ||, so this returns when the code is none of the three, or when no
        // array callback is pending.
        if (requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003 || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // With no data, only the camera has a known output, so the album case leaves results
            // null.
            if (data == null) {
                if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                }

            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // ClipData is checked first because multiple selection returns it. Only when it is
                // absent does the single data string, then the camera file, then Matisse's result
                // extras supply the Uris.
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
                    List<Uri> mSelectedUris = Matisse.obtainResult(data);
                    results = new Uri[mSelectedUris.size()];
                    for (int i = 0; i < mSelectedUris.size(); i++) {
                        results[i] = mSelectedUris.get(i);
                    }
                }
            }
        }
        // Always answered exactly once, with null when the result was not OK, and then cleared.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            // Detaches the clients so no more callbacks reach this activity, blanks the page, and
            // removes the view from its parent before destroy().
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }


        // Deletes the uploaded-photo copies and the downloaded previews. copyFilesUri and the
        // Photos folder are left in place.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target in case the process is recreated while the camera is open.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores only when no path is set yet, so a value set in this instance is not
        // overwritten.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat from a held key. When the WebView has history,
        // the page goes back; otherwise the activity closes. Either way the key is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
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
     * Handles one attachment's detail response and moves the download chain on by way of
     * savePreviewFile.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index;


        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The expected response is {success, msg, data:{image}}, with image as a hex
                // string. Any parse or write exception is caught below, and the chain stops there.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");

                if (success) {
                    JSONObject data = response.getJSONObject("data");

                    String image = data.getString("image");

                    byte[] fileContent = hex2byte(image);

                    savePreviewFile(fileContent, index);
                } else {
                    // A rejected detail shows the server's message, and no further index is
                    // requested.
                    Toast.makeText(OaMailRecycleWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            // A network failure also ends the chain, so the page never receives the list.
            if (error instanceof TimeoutError) {
                Toast.makeText(OaMailRecycleWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(OaMailRecycleWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OaMailRecycleWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the loading dialog for the lifetime of an upload and reports its outcome.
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

                // Success needs both the top-level success and data.flag. An outer failure shows
                // the server's msg instead.
                if (success) {
                    JSONObject obj = response.getJSONObject("data");
                    Boolean flag = obj.getBoolean("flag");

                    if (flag) {
                        ToastUtil.toast(OaMailRecycleWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(OaMailRecycleWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(OaMailRecycleWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(OaMailRecycleWebActivity.this, "提交失败！");
            }
            // Whatever the response said, the page is told to go back once it has been handled.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(OaMailRecycleWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(OaMailRecycleWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(OaMailRecycleWebActivity.this, R.string.warn_request_fail);
            }
            // After a failed upload the activity closes, and the page is told to run delAll first.
            closeActivity();
        }
    }
}
