/*
 * Hosts an asset purchase approval web page in a WebView and connects it to native features. Once
 * the first load finishes, the page receives login and department data through getBaseInfo. It
 * calls back through the appMethod object to show toasts and a loading dialog, take photos, upload
 * attachments and download existing ones. Captured or picked images are compressed into a folder
 * under filesUri and returned through the WebChromeClient file callbacks, and local images are
 * streamed to the page from shouldInterceptRequest. Downloads run one request at a time, each
 * saved file starting the next, until the grouped list goes to getAffixList; closing always calls
 * delAll before finishing.
 */
package com.sydanix.mobilehrp.ui.asset.purchaseApprove;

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
import android.webkit.PermissionRequest;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产购置审批页面
 */

public class AssetsPurchaseApproveWebActivity extends BaseActivity {
    /**
     * Bridge-capable WebView found in init; onDestroy detaches it, destroys it and sets this field
     * to null.
     */
    private BridgeWebView mWebView;

    /**
     * Payload for getBaseInfo. It has a loadInfo part with credentials, unit, org and auth date,
     * and a baseInfo part with department and user identity. initData builds it before the page
     * loads, and onPageFinished sends it once.
     */
    private JSONObject mObj;

    /**
     * Pending single-Uri callback from the older openFileChooser variants; onActivityResult or the
     * chooser's dismiss listener invokes it exactly once and then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending Uri-array callback from onShowFileChooser; it is always invoked, with null on cancel
     * or failure, and then cleared, so the page's file input is released.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * onActivityResult checks this code first, before the camera (3000) and gallery (3003) request
     * codes that this activity starts itself.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;

    /**
     * Target file for the next camera capture or gallery copy. A fresh timestamped name is set
     * before each launch, and it is saved across recreation because the camera app may run while
     * this activity is killed.
     */
    private String photoPath;

    /**
     * Limits the getBaseInfo call to the first complete page load; later loads, reloads and
     * in-page navigations do not send it again.
     */
    private Boolean isFirst = true;

    /**
     * Single dialog shared by startLoading, stopLoading, the upload listener and the last step of
     * the download chain.
     */
    private LoadingDialog loadingDialog;
    private LoadingView mLoadingView;

    /**
     * Index passed by the page to takePhoto. compressImage appends it to the AffixInfo folder
     * name, so each index keeps its images apart; until takePhoto sets it, the folder name ends in
     * "null".
     */
    private String mIndex;

    /**
     * filesUri holds compressed images to upload and mUrl holds downloaded previews. onDestroy
     * empties both, and all three roots are the only folders isInsidePhotoFolders accepts.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";

    /**
     * Reset to false when the chooser dialog opens and set to true when capture or album is
     * tapped; the dismiss listener uses it to tell a cancel apart from a choice.
     */
    private Boolean hasChoosed;

    /**
     * Attachment metadata from the page for the running download chain; every element must carry
     * id, attTypeName and name.
     */
    private JSONArray affixArray;
    /**
     * Result handed to getAffixList: groups of {type, names[], urls[]}, where each group covers
     * one run of consecutive attachments of the same type.
     */
    private JSONArray mArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_purchase_approve_web);
        // init must run before initData, because initData loads the page into the WebView that
        // init finds and configures.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);

        mWebView = (BridgeWebView) findViewById(R.id.wv_asset_purchase_approve_web);

        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // Both the load-fail tap and the empty tap simply reload the current page.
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
                // A link to another host, or a link whose host or current page URL is unknown, is
                // swallowed: returning true without loading keeps navigation inside the same host.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // Same-host links load here with default caching, which undoes the
                // cache-else-network mode that webBack sets.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A URL made of this prefix followed by an absolute path is turned into that
                // trimmed path and streamed as a JPEG, but only if the file lies under one of the
                // photo folders. Otherwise, or if it cannot be opened, the request falls through
                // to the default network handling.
                if (url.contains("http://androidimg")) {
                    String imgPath = url.replace("http://androidimg", "");
                    File imgFile = new File(imgPath.trim());
                    if (isInsidePhotoFolders(imgFile)) {
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(imgFile);
                            return new WebResourceResponse("image/jpg", "UTF-8", fis);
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
                // onPageFinished can fire before the page is fully loaded, so both 100% progress
                // and isFirst are required. JSONObject.quote turns the JSON text into a JavaScript
                // string literal, so getBaseInfo receives a string to parse rather than an object.
                if (mWebView.getProgress() == 100 && isFirst) {
                    // evaluateJavascript exists only from KitKat, so older versions run the same
                    // call through a javascript: URL; the returned value is ignored either way.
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

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            //扩展浏览器上传文件
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true promises the WebView that filePathCallback will be invoked later,
                // which onActivityResultAboveL or the dismiss listener always does.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }
        });

        WebSettings settings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // Remote debugging starts off and is turned on only for debuggable builds on KitKat or
        // later.
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // JavaScript must be on for the bridge interface and for the getBaseInfo, getAffixList,
        // delAll and back calls made from native code.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);        // 缩放至屏幕的大小
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.supportMultipleWindows();            //多窗口
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        // File access stays enabled together with DOM storage and the app cache, and the cache is
        // placed in the app's cache directory.
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true );

        // Automatic image loading is enabled only from KitKat on; older versions start with it
        // off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }//支持自动加载图片

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources, which WebView
            // blocks by default from Lollipop.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setNeedInitialFocus(true);     // 当webview调用requestFocus时为webview设置节点
        settings.setDefaultTextEncodingName("UTF-8");

    }

    @SuppressLint("JavascriptInterface")
    private void initData() {

        // The credentials and identity come from LoginMessage at the moment the activity is
        // created; a JSON error leaves mObj partly filled and the page still loads.
        mObj = new JSONObject();
        try {
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId", LoginMessage.getUserId());
            loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfo.put("orgNo",LoginMessage.getOrgNo());
            loadInfo.put("authDate", getDate());
            // Only org interface type 3 adds the context field to loadInfo.
            if (LoginMessage.getOrgInterfaceType() == 3) {
                loadInfo.put("context", "ygt");
            }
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

        // The current millisecond timestamp is appended as the v parameter, so each launch
        // requests a new URL and a cached copy of the page is not reused.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://portal.example/MOPW/html/hrp/asset/purchase-approve/loadhrpinfo.html?type=app&v=") + System.currentTimeMillis());

        // Exposes the object from appMethod to page scripts under the name appMethod; only its
        // @JavascriptInterface methods can be called from JavaScript.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        // WebView calls these methods on a background bridge thread, so every step that touches
        // views, dialogs or activity launch is posted to the UI thread.
        return new Object() {
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // close is the page's "submitted" exit: it shows a success toast and then
                        // shuts down through closeActivity; closePage does the same without the
                        // toast.
                        ToastUtil.toast(AssetsPurchaseApproveWebActivity.this, "提交成功！");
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
                        ToastUtil.toast(AssetsPurchaseApproveWebActivity.this, msg);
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
                // mIndex is set on the bridge thread before the capture starts. compressImage
                // reads it when the 3000 result returns and writes into AffixInfo<index>. With no
                // chooser callback pending, the compressed file only stays on disk.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/rn" + new Date().getTime() + ".jpg";

                        Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            takePhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AssetsPurchaseApproveWebActivity.this,
                                    "com.sydanix.mobileoffice.fileProvider",
                                    new File(photoPath)));
                        } else {
                            takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(takePhoto, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String jsonData) {
                String attFileName = "";
                String attType = "";
                ArrayList<File> mPhoto = new ArrayList<>();

                try {
                    JSONArray resultArray = new JSONArray(jsonData);
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject resultObj = resultArray.getJSONObject(i);
                        String type = resultObj.getString("type");
                        JSONArray namesArray = resultObj.getJSONArray("names");
                        JSONArray urlsArray = resultObj.getJSONArray("urls");

                        for (int j = 0; j < namesArray.length(); j++) {
                            JSONObject nameObj = namesArray.getJSONObject(j);
                            JSONObject urlObj =  urlsArray.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");

                            File file = new File(url);
                            if (file.exists() && isInsidePhotoFolders(file)) {
                                if (mPhoto.isEmpty()) {
                                    attFileName = name;
                                    attType = type;
                                } else {
                                    attFileName = attFileName + "," + name;
                                    attType = attType + "," + type;
                                }
                                mPhoto.add(file);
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
                params.put("authDate",getDate());
                params.put("orgNo",LoginMessage.getOrgNo());
                params.put("sqdId",sqdId);
                params.put("attFileName",attFileName);
                params.put("attType",attType);
                params.put("photos",mPhoto);

                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE,
                        params,
                        new handleResponseListener());
                // A 60-second timeout with zero retries, so a slow multipart upload is not sent a
                // second time.
                request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                        0,
                        0.0F));
                Netroid.addRequest(request);
            }

            @JavascriptInterface
            public void downloadPhotos(String affixJson) {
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
     * Canonical paths resolve ".." and symbolic links before the prefix test, so a path that
     * climbs out of a base folder is rejected. Adding the separator keeps a sibling such as
     * "<base>X" from matching "<base>" and excludes the base folder itself. An IOException while
     * resolving counts as outside.
     */
    private boolean isInsidePhotoFolders(File file) {
        try {
            String path = file.getCanonicalPath();
            for (String base : new String[]{filesUri, copyFilesUri, mUrl}) {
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
     * Sends one detail request per attachment. The listener carries the index so savePreviewFile
     * can find the metadata and then chain index + 1. Because requests are strictly sequential,
     * mArray is built in metadata order, which the grouping in savePreviewFile depends on.
     */
    private void downloadPhoto (int index) {
        try {
            JSONObject obj = affixArray.getJSONObject(index);
            String attId = obj.getString("id");

            Map<String, Object> params = new HashMap<>();
            params.put("attId", attId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo",LoginMessage.getOrgNo());

            Request<JSONObject> request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL,
                    params,
                    new getDetailResponseListener(index));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads two hex digits per byte through Integer.decode with a 0X prefix; for example, "0aFF"
     * becomes {0x0A, (byte) 0xFF = -1}. It returns null for null, empty or odd-length input, and
     * for any pair that is not valid hex.
     */
    public static byte[] hex2byte(String str) { //字符串转二进制
        if (str == null)
            return null;
        str = str.trim();
        int len = str.length();
        if (len == 0 || len % 2 == 1)
            return null;
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i += 2) {
                b[i / 2] = (byte) Integer
                        .decode("0X" + str.substring(i, i + 2)).intValue();
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the bytes to mUrl/rn<millis>, with no extension, and records the file under its
     * attachment type in mArray. If bytes is null, the stream constructor throws outside these
     * catches and the chain stops in the listener's catch.
     */
    private void savePreviewFile(byte[] b, int index) {
        try {
            JSONObject obj = affixArray.getJSONObject(index);
            String type = obj.getString("attTypeName");
            String name = obj.getString("name");

            File file = null;
            String uri = mUrl + "/rn" + new Date().getTime();
            InputStream in = new ByteArrayInputStream(b);
            file = new File(uri);
            // Creates the preview folder on the first save, since onDestroy deletes it.
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length = 0;
            while (-1 != (length = in.read(buffer))) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            fos.close();
            in.close();

            // Index 0 always opens a new group. A later attachment joins the last group only when
            // its attTypeName equals that of the attachment just before it, so types A,A,B,A
            // produce the groups A(2), B(1), A(1) rather than merging the two A runs.
            if (index == 0) {
                JSONObject result = new JSONObject();
                result.put("type", type);

                JSONArray namesArray = new JSONArray();
                JSONObject nameInfo = new JSONObject();
                nameInfo.put("name", name);
                namesArray.put(nameInfo);
                result.put("names", namesArray);

                JSONArray urlsArray = new JSONArray();
                JSONObject urlInfo = new JSONObject();
                urlInfo.put("url",file.getPath());
                urlsArray.put(urlInfo);
                result.put("urls", urlsArray);
                mArray.put(result);
            } else {
                if (type.equals(affixArray.getJSONObject(index -1).getString("attTypeName"))) {
                    // 与上一附件同类型时并入最后一组
                    JSONObject result = mArray.getJSONObject(mArray.length() - 1);

                    JSONObject nameInfo = new JSONObject();
                    nameInfo.put("name", name);
                    result.getJSONArray("names").put(nameInfo);

                    JSONObject urlInfo = new JSONObject();
                    urlInfo.put("url",file.getPath());
                    result.getJSONArray("urls").put(urlInfo);
                } else {
                    JSONObject result = new JSONObject();
                    result.put("type", type);

                    JSONArray namesArray = new JSONArray();
                    JSONObject nameInfo = new JSONObject();
                    nameInfo.put("name", name);
                    namesArray.put(nameInfo);
                    result.put("names", namesArray);

                    JSONArray urlsArray = new JSONArray();
                    JSONObject urlInfo = new JSONObject();
                    urlInfo.put("url",file.getPath());
                    urlsArray.put(urlInfo);
                    result.put("urls", urlsArray);
                    mArray.put(result);
                }
            }

            // Either continues the chain or, after the last attachment, dismisses the dialog and
            // passes the whole grouped array to getAffixList as a quoted JSON string. Any
            // exception here stops the chain, and the page never receives the list.
            if (index < affixArray.length() - 1) {
                downloadPhoto(index + 1);
            } else {
                loadingDialog.dismiss();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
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
     * Every exit path (close, closePage, back with no history, upload error) asks the page to run
     * delAll and returns RESULT_OK to the caller. evaluateJavascript is asynchronous, so finish
     * does not wait for delAll to complete.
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
        setResult(RESULT_OK);
        finish();
    }

    private void webBack() {
        // Back navigation is left to the page's own back() function instead of WebView.goBack.
        // Cache-else-network lets the previous view reuse cached resources until the next
        // same-host link resets the mode.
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
        // Each chooser session starts with hasChoosed false and a new photoPath. The camera writes
        // to that path and a gallery pick is copied there, so both choices end in the same
        // compression step.
        hasChoosed = false;

        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime() + ".jpg";

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // When the dialog closes without a choice (back key or outside tap), the pending
                // callback gets null so the page can open the chooser again. A tap on capture or
                // album sets hasChoosed first, so its own dismiss keeps the callback for
                // onActivityResult.
                if (!hasChoosed) {
                    if (null != uploadMessage) {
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

        TextView capture = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView album = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    takePhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AssetsPurchaseApproveWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(takePhoto, 3000);
                dialog.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                Intent photo = new Intent(Intent.ACTION_PICK);
                photo.setType("image/*");
                startActivityForResult(photo, 3003);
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
            // For the camera, the image is already at photoPath; it is compressed into the upload
            // folder before being handed to the page.
            Uri result = null;
            File imageFile = compressImage(photoPath);
            if (imageFile != null && imageFile.exists()) {
                result = Uri.fromFile(imageFile);
            }

            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            // For the gallery, the picked content Uri is resolved to a file path and copied to
            // photoPath, so compressImage always reads a local copy.
            Uri result = null;
            if (intent != null) {
                String path = FileUtil.getRealPathFromUri(this, intent.getData());

                FileUtil.CopySdcardFile(path, photoPath);
                File imageFile = compressImage(photoPath);
                if (imageFile != null && imageFile.exists()) {
                    result = Uri.fromFile(imageFile);
                }
            }

            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            // A cancelled capture or pick, or any other request code, delivers null to whichever
            // callback is pending, so the page is not left waiting.
            if (null != uploadMessage) {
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
     *
     * @param path 原始图片路径
     * @return 压缩后的图片文件，失败时为null
     */
    private File compressImage(String path) {

        try {
            // 如果没有目录先创建目录
            File dir = new File(filesUri + "/AffixInfo" + mIndex);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 获取小图
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);

            // 获取名字
            String fileName = new File(path).getName();
            File file = new File(dir, fileName);

            // 创建文件
            if (!file.exists()) {
                file.createNewFile();
            }

            // 压缩并保存
            BitmapCompressor.compressBitmap(bitmap, 150, file);
            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
            return file;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 接收图片（多文件回调）
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003) || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            // The camera result is handled separately because its intent may be null or carry no
            // data; the image is read from photoPath.
            if (intent != null && requestCode != 3000) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // ClipData holds the Uris of a multi-select pick. If the intent also carries a
                // single data string, that later branch replaces this array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    // For a gallery pick, the page gets only the compressed local copy; for a
                    // request on FILE_CHOOSER_RESULT_CODE, it gets the returned Uri unchanged.
                    if (requestCode == 3003) {
                        String path = FileUtil.getRealPathFromUri(this, intent.getData());

                        FileUtil.CopySdcardFile(path, photoPath);
                        File imageFile = compressImage(photoPath);
                        if (imageFile != null && imageFile.exists()) {
                            results = new Uri[]{Uri.fromFile(imageFile)}
                            ;
                        } else {
                            results = null;
                        }
                    } else {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            } else if (requestCode == 3000) {
                File imageFile = compressImage(photoPath);
                if (imageFile != null && imageFile.exists()) {
                    results = new Uri[]{Uri.fromFile(imageFile)}
                    ;
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clients are detached first so no callbacks reach a finishing activity. A blank
        // document is then loaded and the view is removed from its parent before destroy is
        // called.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        // The compressed uploads and the downloaded previews are deleted, so these images do not
        // outlive the activity.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only photoPath is saved, because a pending capture writes to it even if the activity is
        // recreated. On restore, it is read back only when the field is still empty.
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
        // Only the first back press is handled (repeat count 0). If the WebView has history, the
        // page navigates back on its own; otherwise the activity closes through delAll and
        // RESULT_OK. Returning true consumes the key.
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
     * Listener for the multipart attachment upload. It shows the shared dialog with a submit
     * message and dismisses it when the request finishes.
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

                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data.getBoolean("flag")) {
                        ToastUtil.toast(AssetsPurchaseApproveWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(AssetsPurchaseApproveWebActivity.this, "提交失败！");
                    }

                } else {
                    ToastUtil.toast(AssetsPurchaseApproveWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AssetsPurchaseApproveWebActivity.this, "提交失败！");
            }
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeout errors show the network warning and all other errors show the
            // request-failure message; either way the activity closes, unlike the success path,
            // which stays open.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(AssetsPurchaseApproveWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AssetsPurchaseApproveWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AssetsPurchaseApproveWebActivity.this, R.string.warn_request_fail);
            }
            closeActivity();
        }
    }

    /**
     * Detail listener for one attachment. The index it was created with drives savePreviewFile and
     * therefore the next request.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject>{

        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");

                // On success, data.image holds the file as hex text, which is decoded and saved,
                // and the chain moves on. On success false, or on any exception, only the message
                // or the stack trace appears and no further attachment is requested.
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String imgStr = data.getString("image");

                    byte[] bytes = hex2byte(imgStr);

                    savePreviewFile(bytes, index);
                } else {
                    Toast.makeText(AssetsPurchaseApproveWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Each error kind shows its own retry message; the chain stops here, so getAffixList
            // is not called for this download.
            if (error instanceof TimeoutError) {
                Toast.makeText(AssetsPurchaseApproveWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(AssetsPurchaseApproveWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AssetsPurchaseApproveWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
