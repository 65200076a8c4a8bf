/*
 * Hosts an asset-check web page in a bridge WebView and gives it native features. Once loading
 * reaches 100%, it injects login and department data into the page. It answers the page's
 * file-chooser requests with a dialog offering the camera or a multi-select picker, and exposes an
 * appMethod JavaScript object for toasts, loading dialogs, photo capture, multipart upload and
 * attachment download. Downloads run one request at a time: each reply's hex image is written to a
 * cache folder and grouped by type into mArray, and the last reply hands the whole list to the
 * page's getAffixList. Pending chooser callbacks live in two fields that the dialog's dismiss
 * listener or onActivityResult must answer and clear, and the local photo folders are emptied in
 * onDestroy.
 */
package com.sydanix.mobilehrp.ui.assetsCheck;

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
 * 盘点列表----拍照上传附件
 */

public class AssetsCheckStorageListWebActivity extends BaseActivity {

    /**
     * 是不是第一次加载
     */
    private Boolean                      isFirst               = true;
    /**
     * Request code checked first in onActivityResult; the chooser dialog itself starts its
     * activities with 3000 for the camera and 3003 for the document picker.
     */
    private int                          FILE_CHOOSER_RESULT_CODE = 1000;
    private BridgeWebView                mWebView;
    /**
     * Callback stored by the pre-5.0 openFileChooser overloads; it takes a single Uri, or null on
     * cancel, and is set back to null after one answer.
     */
    private ValueCallback<Uri>           uploadMessage;
    /**
     * Callback stored by onShowFileChooser; it takes an array of Uris, or null on cancel, and is
     * set back to null after one answer.
     */
    private ValueCallback<Uri[]>         uploadMessageAboveL;
    /**
     * 拍照地址
     */
    private String                       photoPath;
    /**
     * 加载框
     */
    private LoadingDialog                loadingDialog;
    /**
     * Payload with loadInfo and baseInfo objects, built in initData and passed once to the page's
     * getBaseInfo.
     */
    private JSONObject                   mObj;
    private LoadingView                  mLoadingView;

    /**
     * Root of the per-attachment folders written by compressImage; isLocalPhotoFile accepts files
     * under it and onDestroy empties it.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    /**
     * Another directory that isLocalPhotoFile accepts as a root for local photo files.
     */
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Folder where savePreviewFile writes downloaded attachments; isLocalPhotoFile accepts it and
     * onDestroy empties it.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Attachment list sent by the page's downloadPhotos call; each entry must carry id,
     * attTypeName and name, or the download chain stops at that entry.
     */
    private JSONArray affixArray;
    /**
     * Grouped list built by savePreviewFile, with one {type, names:[{name}], urls:[{url}]} object
     * per run of consecutive attachments that share a type.
     */
    private JSONArray mArray;
    /**
     * Id received by takePhoto; compressImage uses it to name its AffixInfo folder.
     */
    private String mIndex;
    /**
     * Set false when the picker dialog opens and true when an option is tapped, so the dismiss
     * listener can tell a cancel from a choice.
     */
    private Boolean hasChoosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_check_storage_list_web);
        // init must run first, since initData calls loadUrl on the WebView that init looks up and
        // configures.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_assets_check_storage_list_web);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);

        // Both the load-failed and the empty-state taps retry by reloading the current page.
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
                // Navigation stays in the WebView only when the target host equals the current
                // page's host; null hosts, a page with no URL, or another host are swallowed by
                // returning true without loading anything.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // Same-host loads reset caching to LOAD_DEFAULT, undoing the cache-first mode that
                // webBack sets.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @SuppressLint("NewApi")
            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, String str) {
                // 以 http://androidimg 开头的地址从本地文件读取图片
                if (str.contains("http://androidimg")) {
                    String imgPath = str.replace("http://androidimg", "");
                    File imgFile = new File(imgPath.trim());
                    // Only existing files under the app's photo roots are streamed back; any other
                    // path, or a file that cannot be opened, falls through to the default request
                    // handling.
                    if (isLocalPhotoFile(imgFile)) {
                        try {
                            FileInputStream fis = new FileInputStream(imgFile);
                            // WebView reads the open stream as the response body, and the MIME
                            // type is always image/jpg whatever the file holds.
                            return new WebResourceResponse("image/jpg", "UTF-8", fis);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.shouldInterceptRequest(view, str);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire before a page is fully loaded, so the payload is sent
                // only at full progress, and isFirst limits it to the first page that gets there.
                if (mWebView.getProgress() == 100) {
                    if (isFirst) {
                        //执行JS,获取一般信息

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            // Before KitKat there is no evaluateJavascript, so the call goes
                            // through a javascript: URL; JSONObject.quote makes the JSON a JS
                            // string literal, so getBaseInfo receives text rather than an object.
                            mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")");
                        } else {
                            // The returned value is ignored; the empty callback only satisfies the
                            // signature.
                            mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")", new ValueCallback<String>() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                        // Cleared so that later same-host navigations and reloads from the loading
                        // view do not send the payload again.
                        isFirst = false;
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            // WebView finds these pre-5.0 hooks by their signatures, so all three overloads do the
            // same thing: store the single-Uri callback and open the picker dialog.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String AcceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            //android 5.0+
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView that this callback will be answered; the dialog's
                // dismiss listener or onActivityResult answers it, with null when nothing was
                // chosen.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        // The settings below turn on JavaScript, DOM storage, database and app cache, and file
        // access, and make the page fit the screen with wide viewport, overview mode and zoom
        // without on-screen controls.
        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        //webview 设置
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        //不显示滚动条
        mWebView.setVerticalScrollBarEnabled(false);

        // 开启调试模式
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is switched on only for debuggable builds, overriding the false set
            // just above.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        /***
         * 支持JS
         */
        webSettings.setJavaScriptEnabled(true);


        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


        //扩大比例的缩放
        webSettings.setBuiltInZoomControls(true);
// 设置插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
// 加快渲染速度
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
//使用广域视口
        webSettings.setUseWideViewPort(true);
//自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
//设置支持缩放
        webSettings.setSupportZoom(true);
//隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        //setLayoutAlgorithm(WebSettings.NARROW_COLUMNS) : 可能的话使所有列的宽度不超过屏幕宽度
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
// 支持多窗口
        webSettings.supportMultipleWindows();
        // This is the call that enables multiple windows; supportMultipleWindows on the line above
        // only reads the setting.
        webSettings.setSupportMultipleWindows(true);
// html5 本地存储，不设置该属性就无法使用localsoage存储
        webSettings.setDomStorageEnabled(true);
// 数据库存储（webview 使用它自身的数据库接口）
        webSettings.setDatabaseEnabled(true);
// 设置应用缓存
        webSettings.setAppCacheEnabled(true);
        // The app cache lives in the app's private cache directory.
        String cacheDirPath = mWebView.getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);
//允许文件访问
        webSettings.setAllowFileAccess(true);
        //获得webview焦点
        webSettings.setNeedInitialFocus(true);
// 支持自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
// 允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setNeedInitialFocus(true);

        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // mObj is filled before loadUrl, so it is ready when onPageFinished fires; a JSONException
        // leaves it partly filled, and it is still sent.
        mObj = new JSONObject();
        try {
            JSONObject loadInfoObj = new JSONObject();
            loadInfoObj.put("hrpId", LoginMessage.getUserId());
            loadInfoObj.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfoObj.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfoObj.put("orgNo", LoginMessage.getOrgNo());
            loadInfoObj.put("authDate", getDate());
            // Interface type 3 sends context "ygt"; every other type sends an empty context.
            if (LoginMessage.getOrgInterfaceType() == 3) {
                loadInfoObj.put("context", "ygt");
            } else {
                loadInfoObj.put("context", "");
            }
            mObj.put("loadInfo", loadInfoObj);

            JSONObject baseObj = new JSONObject();
            baseObj.put("userPhone", LoginMessage.getUserPhone());
            baseObj.put("userGuid", LoginMessage.getUserGuid());
            baseObj.put("deptId", LoginMessage.getDeptId());
            baseObj.put("departmentID", LoginMessage.getDeptGuid());
            baseObj.put("departmentName", LoginMessage.getDeptName());
            baseObj.put("hrpName", LoginMessage.getUserName());
            baseObj.put("userId", LoginMessage.getId());
            baseObj.put("dwbh", LoginMessage.getDwbh());
            baseObj.put("dwbhName", LoginMessage.getDwbhName());
            baseObj.put("employeeName", LoginMessage.getName());
            baseObj.put("dwbhList", LoginMessage.getDwbhList());
            mObj.put("baseInfo", baseObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current time is appended after v= so each load has a new URL and skips any cached
        // copy of the page.
        String loadUrl = com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/asset/query3/loadinfo.html?type=app&v=") + System.currentTimeMillis();
        mWebView.loadUrl(loadUrl);
        // The page reaches this object under the name appMethod; its @JavascriptInterface methods
        // run on a WebView background thread, not the UI thread.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    /**
     * Anything that touches views, dialogs or activities is posted to the UI thread with
     * runOnUiThread, because bridge calls arrive on a background thread.
     */
    public Object appMethod() {
        return new Object() {
            @JavascriptInterface
            public void close() {
                AssetsCheckStorageListWebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // close shows a success toast before closing, while closePage below closes
                        // without a message; both go through closeActivity so the page's delAll
                        // runs first.
                        ToastUtil.toast(AssetsCheckStorageListWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void closePage() {
                AssetsCheckStorageListWebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void toast(final String msg) {
                AssetsCheckStorageListWebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.toast(AssetsCheckStorageListWebActivity.this, msg);
                    }
                });
            }

            @JavascriptInterface
            public void startLoading() {
                AssetsCheckStorageListWebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog.show();
                    }
                });
            }

            @JavascriptInterface
            public void stopLoading() {
                AssetsCheckStorageListWebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            @JavascriptInterface
            public void takePhoto(String id) {
                // mIndex is set on the bridge thread before the UI work is posted, so
                // compressImage can read the id later.
                mIndex = id;
                AssetsCheckStorageListWebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Each capture gets a new rn<milliseconds>.jpg name in the external Photos
                        // folder, which isLocalPhotoFile accepts.
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri photoUrl = FileProvider.getUriForFile(AssetsCheckStorageListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUrl);
                        } else {
                            Uri imageUri = Uri.fromFile(new File(photoPath));
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        }
                        // 3000 is the camera code that onActivityResult handles; the image is read
                        // back from photoPath, not from the returned intent.
                        startActivityForResult(takePictureIntent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String affixArray) {
                JSONArray array;
                // 附件名称
                String attFileName = "";
                // 附件类型
                String attType = "";
                // The collected files become the photos part, and their names and types are
                // comma-joined in the same order as the files.
                ArrayList<File> imgUrls = new ArrayList<>();
                try {
                    // The array has the shape that savePreviewFile builds: [{type, names:[{name}],
                    // urls:[{url}]}], with names and urls paired by index.
                    array = new JSONArray(affixArray);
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
                            File file = new File(url);
                            // Entries whose path is missing or lies outside the photo roots are
                            // dropped together with their name and type, keeping the three lists
                            // aligned; for example, kept photos n1 of type A and n2 of type B give
                            // attFileName "n1,n2" and attType "A,B".
                            if (file.exists() && isLocalPhotoFile(file)) {
                                if (imgUrls.isEmpty()) {
                                    attType = type;
                                    attFileName = name;
                                } else {
                                    attFileName = attFileName + "," + name;
                                    attType = attType + "," + type;
                                }
                                imgUrls.add(file);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON stops the parsing, but whatever was collected so far is still
                    // uploaded below.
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
                params.put("photos", imgUrls);
                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // 60-second timeout with zero retries and a zero backoff multiplier, so a slow
                // upload is not posted a second time.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
                // handleResponseListener shows progress during the upload and turns the reply into
                // a toast followed by webBack, or closeActivity on error.
                Netroid.addRequest(request);
            }

            @JavascriptInterface
            public void downloadPhotos(String json) {
                try {
                    // Both arrays are reset and the chain starts at index 0; each saved download
                    // calls the next one from savePreviewFile. With an empty array,
                    // downloadPhoto(0) hits a JSONException and getAffixList is never called.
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
     * Canonical paths resolve ".." and symbolic links before the prefix test, so a path is judged
     * by where it really points.
     */
    private boolean isLocalPhotoFile(File file) {
        try {
            String path = file.getCanonicalPath();
            File extDir = getExternalFilesDir(null);
            // Null when external storage is unavailable; the loop skips null roots.
            String photoDir = extDir == null ? null : extDir.getPath() + "/MobileOffice/Photos";
            String[] bases = {filesUri, copyFilesUri, mUrl, photoDir};
            for (String base : bases) {
                // Adding the separator keeps the root itself and siblings such as
                // ReimburseUploadedPhotosX from matching, so only files strictly inside a root
                // pass.
                if (base != null && path.startsWith(new File(base).getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // Any failure while resolving a path rejects the file.
            e.printStackTrace();
        }
        return false;
    }

    private void downloadPhoto(int i) {
        try {
            // A missing entry or id key throws JSONException, which ends the download chain
            // quietly.
            String attId = affixArray.getJSONObject(i).getString("id");
            Map<String, Object> map = new HashMap<>();
            map.put("attId", attId);
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", DateUtil.getCurrDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            // The listener keeps i so that savePreviewFile knows which affixArray entry the bytes
            // belong to.
            JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, map, new getDetailResponseListener(i));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts hex text to bytes two digits at a time; for example, "0aFF" becomes {10, -1},
     * because 0xFF wraps when cast to byte.
     */
    public static byte[] hex2byte(String hex) {
        if (hex == null) return null;
        String ret = hex.trim();
        int len = ret.length();
        // Null, empty or odd-length input returns null, and so does any pair that is not hex,
        // through the caught exception.
        if (len == 0 || len % 2 == 1) return null;
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < ret.length(); i += 2) {
                // Integer.decode of "0X" plus two digits yields 0 to 255, and the byte cast maps
                // 128 to 255 onto -128 to -1.
                b[i / 2] = (byte) (int) Integer.decode("0X" + ret.substring(i, i + 2));
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    private void savePreviewFile(byte[] bytes, int index) {
        try {
            JSONObject affix = affixArray.getJSONObject(index);
            String attType = affix.getString("attTypeName");
            String name = affix.getString("name");
            // Saved with no extension in mUrl, named rn followed by the current time in
            // milliseconds.
            String photoUrl = mUrl + "/rn" + new Date().getTime();
            InputStream inSream = new ByteArrayInputStream(bytes);
            File file = new File(photoUrl);
            new File(mUrl).mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inSream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            inSream.close();
            // Grouping: entry 0 always opens a new group; a later entry joins the last group when
            // its attTypeName equals the previous entry's, and otherwise opens a new one. For
            // example, types A, A, B, A give groups A with two files, B with one and A with one.
            if (index == 0) {
                JSONObject obj = new JSONObject();
                obj.put("type", attType);
                JSONArray names = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", name);
                names.put(nameObj);
                obj.put("names", names);
                JSONArray urls = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", file.getPath());
                urls.put(urlObj);
                obj.put("urls", urls);
                mArray.put(obj);
            } else {
                String lastAttType = affixArray.getJSONObject(index - 1).getString("attTypeName");
                if (attType.equals(lastAttType)) {
                    // 与上一个附件同类型，追加到最后一个分组
                    JSONObject obj = mArray.getJSONObject(mArray.length() - 1);
                    JSONArray names = obj.getJSONArray("names");
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    names.put(nameObj);
                    JSONArray urls = obj.getJSONArray("urls");
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    urls.put(urlObj);
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("type", attType);
                    JSONArray names = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    names.put(nameObj);
                    obj.put("names", names);
                    JSONArray urls = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    urls.put(urlObj);
                    obj.put("urls", urls);
                    mArray.put(obj);
                }
            }

            // Until the last index the chain moves on to the next download; after it, the loading
            // dialog closes and the grouped list is passed to the page's getAffixList as a quoted
            // JSON string.
            if (index < affixArray.length() - 1) {
                downloadPhoto(index + 1);
            } else {
                loadingDialog.dismiss();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:getAffixList(" + JSONObject.quote(mArray.toString()) + ")");
                } else {
                    mWebView.evaluateJavascript("getAffixList(" + JSONObject.quote(mArray.toString()) + ")", new ValueCallback<String>() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            }
        } catch (IOException e) {
            // Any IO or JSON failure stops the chain, so the page receives no getAffixList call
            // for this batch.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the page's delAll and then finishes at once; finish does not wait for the script's
     * result.
     */
    private void closeActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:delAll()");
        } else {
            mWebView.evaluateJavascript("delAll()", new ValueCallback<String>() {
                @SuppressLint("NewApi")
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
        finish();
    }

    /***
     * 网页后退
     */
    private void webBack() {
        // Cache-first mode lets the page's back() navigation reuse cached pages; the next
        // same-host link in shouldOverrideUrlLoading switches back to LOAD_DEFAULT.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:back()");
        } else {
            mWebView.evaluateJavascript("back()", new ValueCallback<String>() {
                @SuppressLint("NewApi")
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    private void openImageChooserActivity() {
        // Reset here so the dismiss listener treats the dialog as cancelled unless an option sets
        // it to true.
        hasChoosed = false;
        // The path is fixed before the dialog shows, so the camera, onSaveInstanceState and
        // onActivityResult all use the same file.
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
        View convertView = LayoutInflater.from(AssetsCheckStorageListWebActivity.this).inflate(R.layout.dialog_asset_upload_type, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(AssetsCheckStorageListWebActivity.this);
        builder.setCancelable(true);
        builder.setView(convertView);
        builder.setTitle("选择方式");
        // Dismissing without a choice answers the pending callback with null, so the page's file
        // input is not left waiting.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!hasChoosed) {
                    // Only one of the two callbacks is expected to be pending; the pre-5.0 one is
                    // checked first.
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

        TextView mTvCapture = (TextView) convertView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView mTvAlbum = (TextView) convertView.findViewById(R.id.tv_dialog_asset_upload_type_album);

        mTvCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before dialog.dismiss() below, because dismissing runs the listener,
                // which would otherwise cancel the callback.
                hasChoosed = true;
                // 调用照相机
                Intent captrueIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    captrueIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri photoUrl = FileProvider.getUriForFile(AssetsCheckStorageListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    captrueIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUrl);
                } else {
                    Uri imageUri = Uri.fromFile(new File(photoPath));
                    captrueIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                }
                // The dialog is dismissed only after the camera starts, and hasChoosed stops the
                // dismiss listener from answering the callback.
                startActivityForResult(captrueIntent, 3000);
                dialog.dismiss();
            }
        });

        mTvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // With multiple selection allowed, the picks can come back as ClipData, which
                // onActivityResultAboveL reads first.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // 3003 is the album code that onActivityResult handles.
                startActivityForResult(intent, 3003);

                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For this code, the old callback gets intent.getData() or null, while the 5.0+ callback
        // goes through onActivityResultAboveL.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == RESULT_OK) { // 拍照成功
            // The camera usually returns no data, so the old callback gets a file URI built from
            // the preset photoPath.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) { // 选择照片成功
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri imgs = intent.getData();
                uploadMessage.onReceiveValue(imgs);
                uploadMessage = null;
            }
        } else {
            // Any other code, or a cancelled camera or album result, answers whichever callback is
            // pending with null.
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
     * Scales the photo with PictureUtil, writes it under filesUri/AffixInfo<mIndex> with the
     * original file name, adds it to the gallery and returns it; on an IO failure it returns null.
     */
    private File compressImage(String path) {
        try {
            File dir = new File(filesUri + "/AffixInfo" + mIndex);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            String fileName = new File(path).getName();
            File newFile = new File(dir, fileName);
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, newFile);
            PictureUtil.galleryAddPic(this, newFile.getAbsolutePath());
            return newFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Returns without answering when the code is unknown or no 5.0+ callback is pending.
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003) || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        // Any non-OK result leaves results null, which the WebView treats as a cancelled choice.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Sources are tried in order: ClipData for multi-select, then the single data URI,
                // then the file at photoPath for the camera, and finally Matisse's result list.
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
            } else {
                // A camera result with no intent still counts as success and uses the preset
                // photoPath.
                if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                }
            }
        }
        // The callback is answered once and then cleared, so the next chooser starts with a fresh
        // one.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clients are detached first so no callbacks reach the finishing activity; the page is
        // blanked, history cleared and the view removed from its parent before destroy().
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        // Removes the compressed uploads and the downloaded previews; the Photos folder used by
        // the camera is not cleared here.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }


    /**
     * 在系统回收应用的资源时执行一些操作，比如拍照时，保存一些数据，防止重启时数据丢失
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoPath has to survive if the process dies while the camera is open, because
        // onActivityResult builds the result URI from it.
        outState.putString("photoPath", photoPath);
    }

    /**
     * 在系统重启资源时执行一些操作，比如上面保存好的数据可以使用
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A path already set in this instance wins over the saved one.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    /**
     * 处理回退事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, with a repeat count of 0; repeated events fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // When the WebView has history, the page's own back() script handles it; otherwise the
            // activity closes after calling delAll.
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
     * Follows the multipart upload: shows a loading dialog while it runs, reports the outcome as a
     * toast, then steps the page back on a reply or closes the activity on a network error.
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
                // A reply counts as success only when success is true and data.flag is true; a
                // false success shows the server's msg instead.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(AssetsCheckStorageListWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(AssetsCheckStorageListWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(AssetsCheckStorageListWebActivity.this, msg);
                }
            } catch (JSONException e) {
                // An unreadable reply is shown as a failure, and webBack still runs afterwards.
                e.printStackTrace();
                ToastUtil.toast(AssetsCheckStorageListWebActivity.this, "提交失败！");
            }
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeouts show the check-network string; server errors and all other errors show the
            // request-failed string.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(AssetsCheckStorageListWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AssetsCheckStorageListWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AssetsCheckStorageListWebActivity.this, R.string.warn_request_fail);
            }
            closeActivity();
        }
    }

    /**
     * Handles one attachment-detail reply; index ties it to its entry in affixArray.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

        private int index;

        public getDetailResponseListener(int i) {
            super();
            index = i;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                // A false success shows msg and stops, so later attachments are not fetched.
                if (success) {
                    JSONObject object = response.getJSONObject("data");
                    String imageHex = object.getString("image");
                    byte[] bytes = hex2byte(imageHex);
                    // If hex2byte returns null, savePreviewFile throws when it builds the stream;
                    // the catch below absorbs this and the chain ends.
                    savePreviewFile(bytes, index);
                } else {
                    Toast.makeText(AssetsCheckStorageListWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Errors only show a toast, and the download chain stops at this index.
            if (error instanceof TimeoutError) {
                Toast.makeText(AssetsCheckStorageListWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if ((error instanceof ServerError)) {
                Toast.makeText(AssetsCheckStorageListWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AssetsCheckStorageListWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
