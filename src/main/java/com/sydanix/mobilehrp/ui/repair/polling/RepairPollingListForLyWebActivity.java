/*
 * Hosts a web page for listing and submitting equipment inspections inside a BridgeWebView. The
 * page gets the login and inspection-type data once, after its first full load. It then drives the
 * app through the "appMethod" JavaScript object, which closes the screen, shows toasts and the
 * loading dialog, starts the camera, uploads attachments as a multipart request and downloads
 * attachments. Downloads run one request at a time: each response is written to a cache file and
 * added to a grouped JSON array, which is passed back to the page's getAffixList. File inputs on
 * the page open a camera/album choice dialog, and onActivityResult delivers the result to
 * whichever WebView callback is pending.
 */
package com.sydanix.mobilehrp.ui.repair.polling;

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
 * 设备巡检列表界面(Web)
 */
public class RepairPollingListForLyWebActivity extends BaseActivity {
    /**
     * Ensures the login data goes to getBaseInfo only after the first fully loaded page;
     * onPageFinished clears it after that call.
     */
    private Boolean isFirst = true;
    private BridgeWebView mWebView;
    private LoadingDialog loadingDialog;
    /**
     * Built in initData and sent to the page unchanged: a "loadInfo" object with credentials and
     * date, and a "baseInfo" object with the phone number and inspection type.
     */
    private JSONObject mObj;
    /**
     * Pending single-Uri file-chooser callback set by the openFileChooser overloads. It must
     * receive exactly one value, a Uri or null, and is then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-Uri callback from onShowFileChooser. It follows the same one-value-then-clear
     * rule and takes priority over uploadMessage in onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code checked in onActivityResult and onActivityResultAboveL. The chooser intents
     * started here use 3000 (camera) and 3003 (album).
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Index string passed by the page to takePhoto; compressImage appends it to its output
     * directory name.
     */
    private String mIndex;
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";//附件缓存地址
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";//附件拷贝地址
    /**
     * Directory where downloaded attachment previews are written; onDestroy deletes it.
     */
    private String mUrl = FileUtil.getFilesRootUri()
            + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Target file for the camera, chosen before the camera starts so the result can be found when
     * the camera returns no data. It is kept across recreation by onSaveInstanceState.
     */
    private String photoPath;
    /**
     * Set when the user taps either option in the choice dialog, so the dismiss listener does not
     * cancel the pending callback.
     */
    private Boolean hasChoosed;
    private LoadingView mLoadingView;

    /**
     * Attachment list from the page's last downloadPhotos call, read by index as each download
     * finishes.
     */
    private JSONArray affixArray;
    /**
     * Grouped result of the current download pass, with one object per run of equal attTypeName
     * holding parallel "names" and "urls" arrays.
     */
    private JSONArray mArray;

    /**
     * Read from the launching intent and sent to the page as baseInfo.xunjianType.
     */
    private String type;//记录巡检类型

    /**
     * The title feature must be requested before content is set. The type extra is read before
     * initData because initData copies it into baseInfo, and init must run first because initData
     * uses mWebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去除窗口标题 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_polling_list_for_ly_web);
        type = getIntent().getStringExtra("type");
        init();
        initData();
    }

    /**
     * Sets up the WebView clients and settings; nothing is loaded here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_repair_polling_list_for_ly_web);
        mLoadingView = (LoadingView) this.findViewById(android.R.id.empty);
        // Both the failure state and the empty state of the loading view retry by reloading
        // whatever page the WebView currently holds.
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
                // Navigation is allowed only within the current page's host. A null host, no
                // current URL or a different host returns true without loading, so the link is
                // dropped. Same-host links reset the cache mode that webBack may have set to
                // cache-first, then load in this WebView.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 本地图片以 http://androidimg 前缀请求，直接返回本地文件
                if (url.contains("http://androidimg")) {
                    String filePath = url.replace("http://androidimg", "");
                    File file = new File(filePath.trim());
                    // Only files whose canonical path lies under one of the app's attachment
                    // folders are served. Any other path, or a missing file, falls through to the
                    // default network handling.
                    if (isInAppFolder(file)) {
                        try {
                            FileInputStream is = new FileInputStream(file);
                            return new WebResourceResponse("image/jpg", "UTF-8", is);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This String overload is the one the WebView calls on older platforms; newer ones
                // route through the request-based overload, whose default delegates here.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire several times and before loading is complete. Requiring
                // progress 100 plus isFirst makes getBaseInfo run once. JSONObject.quote turns
                // mObj into a JavaScript string literal, so the page receives a JSON string, not
                // an object.
                if (mWebView.getProgress() == 100 && isFirst) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")");
                    } else {
                        mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });

                    }
                    // Cleared only after the call is issued, so later same-host navigations do not
                    // resend the login data.
                    isFirst = false;
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            // These overloads are not overrides; older WebViews find them by name. All of them
            // store the single-Uri callback and open the same choice dialog.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                uploadMessage = uploadFile;
                openImageChooserActivity();
            }

            // Returning true takes ownership of filePathCallback, which must later receive exactly
            // one value (null to cancel) from the dismiss listener or from onActivityResultAboveL.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
        WebSettings settings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // Remote debugging is switched off first and turned back on only for debuggable builds on
        // KitKat and later.
        mWebView.setWebContentsDebuggingEnabled(false);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                mWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // JavaScript is required both for the bridge object and for the evaluateJavascript calls
        // made by this class.
        settings.setJavaScriptEnabled(true);
        //允许JavaScript打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置WebView是否支持手势屏幕缩放
        settings.setBuiltInZoomControls(true);
        //设置插件是否加载
        settings.setPluginState(WebSettings.PluginState.ON);
        //设置网页加载优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        //缩放至屏幕大小
        settings.setLoadWithOverviewMode(true);
        //设置布局类型
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置webView可以多视窗显示
        settings.supportMultipleWindows();
        settings.setSupportMultipleWindows(true);
        //支持缩放，隐藏缩放控件
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        //允许webView持有数据库功能
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        //启用缓存
        settings.setAppCacheEnabled(true);
        //设置缓存路径
        String mCacheDirPath = mWebView.getContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(mCacheDirPath);
        //允许webView有访问文件功能
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        // Images are loaded automatically only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4或以上系统，直接设置true加载图片
            settings.setLoadsImagesAutomatically(true);
        } else {//4.4以下系统，默认不加载网络图片
            settings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // If a put throws, mObj keeps whatever was added before the failure and is still sent to
        // the page.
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
            baseInfo.put("xunjianType", type);
            mObj.put("baseInfo", baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current time appended to the "v" parameter gives each launch a distinct URL, so a
        // cached copy of the page is not reused.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/xunjian/loadinfo.html?type=app&v=")
                + System.currentTimeMillis());
        // The page reaches the object returned by appMethod as window.appMethod.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        Object insert = new Object() {
            // 退出界面
            @JavascriptInterface
            public void close() {
                // Called by the page after a successful submission: it shows a success toast, then
                // clears the page and finishes.
                RepairPollingListForLyWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(RepairPollingListForLyWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            // 退出平台界面
            @JavascriptInterface
            public void closePage() {
                RepairPollingListForLyWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void toast(final String s) {
                RepairPollingListForLyWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(RepairPollingListForLyWebActivity.this, s);
                    }
                });
            }

            @JavascriptInterface
            public void startLoading() {
                RepairPollingListForLyWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
            }

            @JavascriptInterface
            public void stopLoading() {
                RepairPollingListForLyWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            @JavascriptInterface
            public void takePhoto(String index) {
                // Stored on the bridge thread before the UI hop; compressImage later uses it to
                // name its directory.
                mIndex = index;
                RepairPollingListForLyWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new millisecond-stamped file under the app's external Photos folder,
                        // which isInAppFolder accepts. On N and later a FileProvider URI is
                        // required, because a file URI passed to another app throws there.
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/rn" + new Date().getTime()
                                + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // 将拍取的照片保存到指定URI
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RepairPollingListForLyWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                        } else {
                            // 将拍取的照片保存到指定URI
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        // The result arrives in onActivityResult with code 3000, which hands it
                        // only to a pending file-chooser callback.
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String obj) {
                // Runs on the bridge thread; it only builds the request, and Netroid performs the
                // network work.
                String attFileName = "";
                String attType = "";
                ArrayList<File> filesArr = new ArrayList<>();
                try {
                    // Expected input: [{"type":t,"names":[{"name":n}],"urls":[{"url":path}]}].
                    // names and urls are paired by index, so a urls array shorter than names
                    // throws and stops collecting, but the files gathered so far are still sent.
                    JSONArray array = new JSONArray(obj);
                    for (int i = 0; i < array.length(); i++) {// array为传入的附件信息字符串
                        JSONObject tempObj = array.getJSONObject(i);
                        String type = tempObj.getString("type");
                        JSONArray names = tempObj.getJSONArray("names");
                        JSONArray urls = tempObj.getJSONArray("urls");
                        for (int j = 0; j < names.length(); j++) {
                            JSONObject nameObj = names.getJSONObject(j);
                            JSONObject urlObj = urls.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");
                            File file = new File(url);
                            // Files that are missing or outside the app folders are skipped, and
                            // their names and types are skipped with them, so the three lists stay
                            // aligned.
                            if (file.exists() && isInAppFolder(file)) {
                                // Builds comma-joined lists in file order. For example, files "a"
                                // and "b" of type "x" followed by "c" of type "y" give attFileName
                                // "a,b,c" and attType "x,x,y".
                                if (filesArr.isEmpty()) {
                                    attType = type;
                                    attFileName = name;
                                } else {
                                    attFileName += "," + name;
                                    attType += "," + type;
                                }
                                filesArr.add(file);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 请求参数
                MultipartRequestParams params = new MultipartRequestParams();
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                params.put("sqdId", sqdId);
                params.put("attFileName", attFileName);
                params.put("attType", attType);
                params.put("photos", filesArr);
                Request<JSONObject> request = new MultipartRequest(
                        AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params,
                        new handleResponseListener());
                // The 60-second timeout with zero retries means a slow upload is not submitted a
                // second time.
                request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
                Netroid.addRequest(request);
            }

            @JavascriptInterface
            public void downloadPhotos(String affixArr) {
                try {
                    // Replaces any previous list and resets the grouped result, then starts the
                    // chain at index 0. Each later index is requested only after the previous file
                    // has been saved.
                    affixArray = new JSONArray(affixArr);
                    mArray = new JSONArray();
                    // With an empty list, getJSONObject(0) throws, so no request is sent and
                    // getAffixList is not called.
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        return insert;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Adding the separator
     * makes "/base2/x" fail to match "/base" and excludes the base directory itself. If
     * canonicalization throws, the answer is false.
     */
    private boolean isInAppFolder(File file) {
        try {
            String path = file.getCanonicalPath();
            List<String> bases = new ArrayList<>();
            bases.add(filesUri);
            bases.add(copyFilesUri);
            bases.add(mUrl);
            File extDir = getExternalFilesDir(null);
            if (extDir != null) {
                bases.add(extDir.getPath() + "/MobileOffice/Photos");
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
     * Requests the detail of attachment i by its "id". The listener carries i so the saved file is
     * matched to the right entry and the next index can be chained.
     */
    private void downloadPhoto(int i) {
        try {
            String attId = affixArray.getJSONObject(i).getString("id");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("attId", attId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            Request<JSONObject> loadOfferRequest = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(i));
            Netroid.addRequest(loadOfferRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one attachment download: it decodes the hex "image" field into bytes and passes them
     * to savePreviewFile. On a "success" of false, a parse failure or a network error, the chain
     * stops at this index, and neither getAffixList nor the dialog dismissal in savePreviewFile
     * runs.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }


        @Override
        public void onSuccess(JSONObject object) {
            try {
                Boolean success = object.getBoolean("success");
                String msg = object.getString("msg");
                if (success) {
                    object = object.getJSONObject("data");
                    String image = object.getString("image");
                    // hex2byte returns null for bad input; savePreviewFile then throws on the null
                    // array. That exception is caught below, which also stops the chain.
                    byte[] bytes = hex2byte(image);
                    savePreviewFile(bytes, index);
                } else {
                    Toast.makeText(RepairPollingListForLyWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Timeouts, server errors and all other failures each get their own toast; none of
            // them retries.
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairPollingListForLyWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairPollingListForLyWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairPollingListForLyWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decodes a hex string two characters per byte. For example, "0a1F" becomes {10, 31} and "ff"
     * becomes {-1}, because Integer.decode gives 255 and the byte cast wraps it. Null, empty or
     * odd-length input such as "abc" returns null, and so does any non-hex pair.
     */
    public static byte[] hex2byte(String hex) {
        if (hex == null) {
            return null;
        }
        hex = hex.trim();
        int len = hex.length();
        if (len == 0 || len % 2 == 1) {
            return null;
        }
        byte[] b = new byte[len / 2];
        try {
            // Byte i/2 comes from characters i and i+1, so the array length is exactly half the
            // trimmed length.
            for (int i = 0; i < hex.length(); i += 2) {
                //两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
                b[(i / 2)] = ((byte) Integer
                        .decode("0X" + hex.substring(i, i + 2)).intValue());
            }
            return b;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Writes attachment i into mUrl under a millisecond-stamped name with no extension, then adds
     * it to mArray. Consecutive entries with the same attTypeName share a group. For example,
     * types [A, A, B] give two groups, {A, names[n0, n1]} and {B, names[n2]}. Because only the
     * previous entry is compared, [A, B, A] gives three groups.
     */
    private void savePreviewFile(byte[] bytes, int i) {

        //将图片保存在本地
        try {
            JSONObject obj = affixArray.getJSONObject(i);
            String attTypeName = obj.getString("attTypeName");
            String name = obj.getString("name");
            String filePath = mUrl + "/rn" + new Date().getTime();
            InputStream input = new ByteArrayInputStream(bytes);
            File newFile = new File(filePath);
            // Creates the cache directory on the first download. Directories that already exist
            // are left as they are.
            newFile.getParentFile().mkdirs();
            FileOutputStream fout = new FileOutputStream(newFile);
            byte[] BUFFER = new byte[1024];
            int length = -1;
            while ((length = input.read(BUFFER)) != -1) {
                fout.write(BUFFER, 0, length);
            }
            fout.flush();
            fout.close();
            input.close();
            // The first entry always starts a new group, because there is no previous entry to
            // compare with.
            if (i == 0) {
                JSONObject tempObj = new JSONObject();
                tempObj.put("type", attTypeName);
                JSONArray names = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", name);
                names.put(nameObj);
                tempObj.put("names", names);
                JSONArray urls = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", newFile.getPath());
                urls.put(urlObj);
                tempObj.put("urls", urls);
                mArray.put(tempObj);
            } else {
                // 与上一个附件同类型时，追加到最后一个分组中
                if (attTypeName.equals(affixArray.getJSONObject(i - 1).getString("attTypeName"))) {
                    // Appends to the newest group, which is the one created for the previous
                    // entry.
                    JSONObject tempObj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    tempObj.getJSONArray("names").put(nameObj);
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", newFile.getPath());
                    tempObj.getJSONArray("urls").put(urlObj);
                } else {
                    JSONObject tempObj = new JSONObject();
                    tempObj.put("type", attTypeName);
                    JSONArray names = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    names.put(nameObj);
                    tempObj.put("names", names);
                    JSONArray urls = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", newFile.getPath());
                    urls.put(urlObj);
                    tempObj.put("urls", urls);
                    mArray.put(tempObj);
                }
            }

            // Chains the next download from inside this callback so requests run strictly one
            // after another. After the last entry, the dialog is dismissed and the page receives
            // the grouped array as a quoted JSON string.
            if (i < affixArray.length() - 1) {
                downloadPhoto(i + 1);
            } else {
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
     * Asks the page to run delAll, then finishes; the activity does not wait for the script's
     * result.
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
     * Switches to cache-first loading before asking the page to run its own back(), so pages
     * revisited that way come from the cache. The WebView's own history is not used here.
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
     * Both dialog options write to photoPath, chosen up front. The dialog is the only place a
     * pending chooser callback is cancelled when the user backs out.
     */
    private void openImageChooserActivity() {
        // Reset on every open so an earlier choice does not suppress the cancel.
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime()
                + ".jpg";
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        // Dismissing without a choice passes null to the pending callback. Without that call, the
        // WebView keeps waiting and later file inputs do nothing. The single-Uri callback is
        // checked first.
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
        // Created as final so the option click handlers can dismiss it after starting their
        // activity.
        final AlertDialog dialog = builder.create();
        TextView capture = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView album = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // 将拍取的照片保存到指定URI
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RepairPollingListForLyWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    // 将拍取的照片保存到指定URI
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_OPEN_DOCUMENT with EXTRA_ALLOW_MULTIPLE can return several images in
                // ClipData, which only onActivityResultAboveL reads; the single-Uri path takes
                // just getData.
                hasChoosed = true;
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Routes results from the chooser, the camera (3000) and the album (3003). A cancelled camera
     * or album result falls through to the final branches, which pass null and clear the callback.
     * For example, backing out of the camera gives requestCode 3000 with RESULT_CANCELED and the
     * callback receives null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Nothing is pending, so there is nothing to deliver.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (null != uploadMessageAboveL) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (null != uploadMessage) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;

            }
        } else if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {  // 拍照
            // The multi-Uri callback takes priority. For the single-Uri callback, the photo is
            // reported by its known file path, since a camera given EXTRA_OUTPUT may return no
            // data intent.
            if (null != uploadMessageAboveL) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (null != uploadMessage) {
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;

            }
        } else if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {  // 相册
            if (null != uploadMessageAboveL) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (null != uploadMessage) {
                // Only the first selected image is delivered on this path.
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

    /**
     * Scales the image at path with PictureUtil, writes it through BitmapCompressor into filesUri
     * + "/AffixInfo" + mIndex under the same file name, and adds it to the gallery. For example,
     * mIndex "2" gives ".../AffixInfo2/rn….jpg". Returns null if any step throws IOException.
     */
    private File compressImage(String path) {
        File tempFile = null;
        try {
            // 首先判断缓存目录是否存在，不存在就创建
            File dir = new File(filesUri + "/AffixInfo" + mIndex);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            String filename = new File(path).getName();
            tempFile = new File(dir, filename);
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            // An existing file of the same name in that directory is reused and overwritten.
            BitmapCompressor.compressBitmap(bitmap, 150, tempFile);
            // 把相片保存到系统相册
            PictureUtil.galleryAddPic(this, tempFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return tempFile;
    }

    /**
     * Builds the Uri array for the multi-Uri callback, checking in order: ClipData (several album
     * picks), the data string (one pick), a Matisse result, then the camera's photoPath. For
     * example, two album images give an array of two. A non-OK result leaves the array null, which
     * tells the WebView the choice was cancelled.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Returns without delivering for unknown request codes or when no multi-Uri callback is
        // pending.
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003) || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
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
                } else {
                    List<Uri> result = Matisse.obtainResult(intent);
                    if (result != null) {
                        results = new Uri[result.size()];
                        for (int i = 0; i < result.size(); i++) {
                            results[i] = result.get(i);
                        }
                    } else if (requestCode == 3000) {
                        // For a camera result whose intent carries no data, the saved file path is
                        // the answer.
                        results = new Uri[]{Uri.fromFile(new File(photoPath))};
                    }
                }
            } else {
                // Some camera apps return no intent at all when EXTRA_OUTPUT is set.
                if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                }
            }
        }
        // Called exactly once per chooser request, then cleared so a later result is not delivered
        // twice.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Detaches the clients first so no callback reaches the finishing activity. It then blanks the
     * page and removes the view from its parent before destroy, so the WebView is destroyed
     * detached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止加载，避免webView在onDestroy()方法后仍播放视频或音频
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        // 删除拍照的照片本地缓存
        FileUtil.clearFolderAndFile(new File(filesUri));

        // Only filesUri and mUrl are cleared; copyFilesUri and the Photos folder are left in
        // place.
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    /**
     * The activity may be recreated while the camera is open; saving photoPath lets the camera
     * result be located afterwards.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A path already set in this instance is not overwritten by the saved one.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    /**
     * Back presses go to the page first: if the WebView has history, the page's back() runs;
     * otherwise the page is cleared and the activity finishes. Repeated key events from holding
     * the key are passed to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
     * Drives the dialog around an attachment upload: it shows the dialog before the request and
     * hides it when the request finishes, whether it succeeded or failed.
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
         * Success requires both "success" and data.flag to be true; otherwise a failure or the
         * server's msg is shown. In every case, including a parse failure, the page is then sent
         * back with webBack.
         */
        @Override
        public void onSuccess(JSONObject object) {
            Boolean success;
            String msg;
            try {
                success = object.getBoolean("success");
                msg = object.getString("msg");
                if (success) {
                    object = object.getJSONObject("data");
                    Boolean flag = object.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(RepairPollingListForLyWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(RepairPollingListForLyWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(RepairPollingListForLyWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairPollingListForLyWebActivity.this, "提交失败！");
            }
            webBack();
        }

        /**
         * Every network failure closes the screen after its toast; timeouts get a check-network
         * message, and all other errors get the request-failed message.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairPollingListForLyWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(RepairPollingListForLyWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(RepairPollingListForLyWebActivity.this, R.string.warn_request_fail);
            }
            closeActivity();
        }
    }
}
