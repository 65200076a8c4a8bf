/*
 * Hosts an HTML page for the asset purchase list in a bridge WebView and acts as its native side.
 * After the first full load it passes the signed-in user's login and department data to the page's
 * getBaseInfo. It also exposes an appMethod object that the page calls to close, show toasts and
 * loading, take or pick photos, upload them and download attachments. Camera or album photos go to
 * photoPath, are shrunk by compressImage into a folder under filesUri, and are answered to
 * whichever WebView file callback is pending. Attachments download one at a time into mUrl, and
 * the grouped list goes to getAffixList after the last one; onDestroy deletes the upload and
 * preview folders.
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
 * State is shared between the WebView callbacks, the JavaScript bridge object and activity
 * results: photoPath and the two upload callbacks are written before an external activity starts
 * and read when its result comes back.
 */
public class AssetsPurchaseListWebActivity extends BaseActivity {
    //控件
    private BridgeWebView mWebView;
    private LoadingView mLoadingView;
    private LoadingDialog loadingDialog;

    //数据
    private Boolean isFirst = true;
    /**
     * Set false each time the source dialog opens and true when an option is tapped; the dismiss
     * listener reads it to tell a cancel from a choice.
     */
    private Boolean hasChoosed;
    /**
     * Index passed by the page to takePhoto; compressImage appends it to the AffixInfo folder
     * name, so each index writes to its own output folder.
     */
    private String mIndex;
    /**
     * Request code that both result handlers accept, besides 3000 for the camera and 3003 for the
     * album.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Target for the next camera shot or album copy: rn plus current milliseconds plus .jpg in the
     * app's external Photos folder. It is set before the external activity starts, read in
     * onActivityResult, and kept across recreation by onSaveInstanceState.
     */
    private String photoPath;
    /**
     * Pending callback from the openFileChooser overloads; it is answered once and then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; it takes an array of URIs, or null to cancel.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Root for compressed photos, which compressImage writes into AffixInfo subfolders; it is one
     * of the roots local image access is limited to, and onDestroy deletes it.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    /**
     * Read only as one of the roots accepted by isInLocalPhotoFolders.
     */
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Folder that savePreviewFile writes downloaded attachments into; it is also an accepted local
     * image root and is deleted in onDestroy.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Login and department payload built in initData and passed once to the page's getBaseInfo.
     */
    private JSONObject mObj;
    /**
     * Attachment list from the last downloadPhotos call; downloadPhoto and savePreviewFile index
     * into it.
     */
    private JSONArray affixArray;
    /**
     * Grouped result built by savePreviewFile, with one entry per run of equal attTypeName, each
     * holding parallel names and urls arrays.
     */
    private JSONArray mArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set, or the
        // framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_purchase_list_web);

        // init must run first, because initData loads the page and binds the bridge on the
        // mWebView that init looks up and configures.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) this.findViewById(R.id.wv_asset_purchase_list_web);
        mLoadingView = (LoadingView) this.findViewById(android.R.id.empty);
        // 加载失败时的重新加载
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                // Both the fail and empty states retry by reloading the current page.
                mWebView.reload();
            }
        });
        // 加载为空时的重新加载
        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                mWebView.reload();
            }
        });
        // Navigation stays inside this WebView, and only on the current page's host.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // A link to another host, or any URL whose host or current page URL is missing, is
                // swallowed: returning true without loading means nothing happens. Example: from a
                // page on host h, a link to h/x.html loads here, while a link to another host
                // opens nowhere.
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                WebSettings webSettings = view.getSettings();
                // Resets the cache mode to default, undoing the cache-first mode that webBack
                // sets.
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 本地图片以 http://androidimg 前缀加文件路径的形式请求
                if (url.contains("http://androidimg")) {
                    // Everything after the prefix is taken as a file path; replace removes every
                    // occurrence of the prefix, not only the leading one.
                    String imgPath = url.replace("http://androidimg", "");
                    File imageFile = new File(imgPath.trim());
                    // The file is streamed back only if its canonical path lies inside one of the
                    // local photo folders; otherwise, or if opening fails, the request falls
                    // through to default handling.
                    if (isInLocalPhotoFolders(imageFile)) {
                        try {
                            FileInputStream fis = new FileInputStream(imageFile);
                            // The open stream is handed to the WebView as the response body,
                            // labelled image/jpg whatever the file holds.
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
                // isFirst makes the base info go to the page only once, on the first load that
                // reports full progress; later reloads or navigations don't resend it.
                if (mWebView.getProgress() == 100 && isFirst) {
                    // quote turns the JSON text into an escaped JavaScript string literal, so
                    // getBaseInfo receives a string rather than an object, and quotes inside
                    // values stay within that string.
                    String baseInfo = JSONObject.quote(String.valueOf(mObj));
                    // Before KitKat there is no evaluateJavascript, so a javascript: URL is loaded
                    // instead; every call into the page in this class uses the same pattern.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        mWebView.loadUrl("javascript:getBaseInfo(" + baseInfo + ")");
                    else
                        mWebView.evaluateJavascript("getBaseInfo(" + baseInfo + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    isFirst = false;
                }
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // All three openFileChooser overloads store the single-URI callback and open the same
            // source dialog; onShowFileChooser does the same with the array callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg,
                                        String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public boolean onShowFileChooser(
                    WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true tells the WebView that the callback will be answered, which the
                // dismiss listener or onActivityResult does, with null on cancel.
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }
        });
        WebSettings webSettings = mWebView.getSettings();//获取网页的设置项
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Debugging is switched off first and turned back on only for debuggable builds on KitKat
        // and later.
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        // 仅在可调试的构建中开启网页调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webSettings.setJavaScriptEnabled(true);//开启JavaScript支持
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);//支持缩放
        webSettings.setPluginState(WebSettings.PluginState.ON); // 启用插件
        // try to accelerate the HTML rendering
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);  //support zoom
        webSettings.setDisplayZoomControls(false);//标记是否显示扩大、缩小按钮
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);

        //extend the database for web H5
        webSettings.setDomStorageEnabled(true);//允许DOM存储
        webSettings.setDatabaseEnabled(true);//允许数据库应用
        webSettings.setAppCacheEnabled(true);//启动缓存
        webSettings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());//设置缓存位置

        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        // Automatic image loading is on from KitKat and off below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, compatibility mode lets a secure page load some insecure content
            // instead of blocking all of it.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // mObj is filled before the page loads, so it is ready when onPageFinished passes it on; a
        // JSONException leaves it partly filled.
        mObj = new JSONObject();
        try {
            JSONObject loadInfoObj = new JSONObject();
            // loadInfo carries the stored user id, password, unit id, org number and getDate(),
            // the same credential set that the upload and download requests send.
            loadInfoObj.put("hrpId", LoginMessage.getUserId());
            loadInfoObj.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfoObj.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfoObj.put("orgNo", LoginMessage.getOrgNo());
            loadInfoObj.put("authDate", getDate());
            mObj.put("loadInfo", loadInfoObj);

            JSONObject baseInfoObj = new JSONObject();
            baseInfoObj.put("departmentID", LoginMessage.getDeptGuid());
            baseInfoObj.put("departmentName", LoginMessage.getDeptName());
            baseInfoObj.put("hrpName", LoginMessage.getUserName());
            baseInfoObj.put("userGuid", LoginMessage.getUserGuid());
            mObj.put("baseInfo", baseInfoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A current-millisecond v parameter makes each opening load a distinct URL.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://app.example/MOPW/html/hrp/asset/purchase-list/loadhrpinfo.html?type=app&v=")
                + System.currentTimeMillis());
        // The bridge object is exposed to page scripts under the name appMethod.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    /**
     * Builds the object the page calls; bridge methods run off the UI thread, so each one that
     * touches views or starts activities posts its work to runOnUiThread.
     */
    public Object appMethod() {
        return new Object() {
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(AssetsPurchaseListWebActivity.this, "提交成功！");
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
            public void toast(final String info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(AssetsPurchaseListWebActivity.this, info);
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
                        //要保存为文件的文件路径名称
                        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // From Android N a file URI can't be handed to another app, so a
                        // FileProvider content URI with a read grant is used; older versions take
                        // the file URI directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(AssetsPurchaseListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                        } else
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(photoPath)));
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String photosJson) {
                // Expects photosJson as an array of objects with type, names of {name} and urls of
                // {url}, and pairs names[j] with urls[j].
                String attFileName = "";
                String attType = "";
                ArrayList<File> files = new ArrayList<>();
                try {
                    JSONArray photosArray = new JSONArray(photosJson);
                    for (int i = 0; i < photosArray.length(); i++) {
                        JSONObject photoObj = photosArray.getJSONObject(i);
                        String type = photoObj.getString("type");
                        JSONArray namesArray = photoObj.getJSONArray("names");
                        JSONArray urlsArray = photoObj.getJSONArray("urls");
                        for (int j = 0; j < namesArray.length(); j++) {
                            JSONObject nameObj = namesArray.getJSONObject(j);
                            JSONObject urlObj = urlsArray.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");
                            File file = new File(url);
                            // Only existing files inside the local photo folders are sent, and
                            // skipped entries leave no gap, so attFileName, attType and files keep
                            // the same order. Example: type A with valid n1 and n2, then type B
                            // with valid n3, gives attFileName n1,n2,n3 and attType A,A,B.
                            if (file.exists() && isInLocalPhotoFolders(file)) {
                                if (files.isEmpty()) {
                                    attFileName = name;
                                    attType = type;
                                } else {
                                    attFileName += "," + name;
                                    attType += "," + type;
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
                params.put("attFileName", attFileName);
                params.put("attType", attType);
                params.put("photos", files);
                Request<JSONObject> request = new MultipartRequest(
                        AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // 60-second timeout, no retries.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
                // Queued directly from the bridge thread; the listener shows the loading dialog
                // before the request and hides it at the end.
                Netroid.addRequest(request);
            }

            @JavascriptInterface
            public void downloadPhotos(String photosJson) {
                try {
                    affixArray = new JSONArray(photosJson);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved before the prefix test, and
     * the separator added after each base keeps a sibling folder with a longer name from matching.
     * Example: a file in ReimburseUploadedPhotosCache does not match the ReimburseUploadedPhotos
     * base; it is accepted only through its own base.
     */
    private boolean isInLocalPhotoFolders(File file) {
        try {
            String path = file.getCanonicalPath();
            for (String base : new String[]{filesUri, copyFilesUri, mUrl}) {
                String basePath = new File(base).getCanonicalPath();
                if (path.startsWith(basePath + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // An IOException while resolving paths counts as not inside.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts attachment i's id with the login fields; getDetailResponseListener carries i forward
     * so the saved file lands in the right place in the chain. The date here comes from
     * DateUtil.getCurrDate, not getDate.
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
            JsonObjectPostRequest request = new JsonObjectPostRequest(
                    AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(i));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 16进制表示的字符串转换为字节数组
     *
     * @param s string
     * @return byte[]
     */
    public static byte[] hex2byte(String s) {
        if (s == null) return null;
        s = s.trim();
        int len = s.length();
        // Null, blank or odd-length input gives null, as does any non-hex pair, because the
        // exception from decode is caught below. Example: 0aFF gives two bytes, 0x0A and 0xFF, the
        // second stored as -1.
        if (len == 0 || len % 2 == 1) return null;
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < s.length(); i += 2) {
                // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
                b[i / 2] = (byte) Integer
                        .decode("0X" + s.substring(i, i + 2)).intValue();
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes attachment index's bytes to a new mUrl file named rn plus milliseconds with no
     * extension, adds it to mArray, then either requests the next attachment or hands the finished
     * list to the page. Null bytes make ByteArrayInputStream throw, which is not caught here and
     * reaches the listener's catch-all.
     */
    private void savePreviewFile(byte[] bytes, int index) {
        try {
            JSONObject affixObj = affixArray.getJSONObject(index);
            String attTypeName = affixObj.getString("attTypeName");
            String affixName = affixObj.getString("name");
            String path = mUrl + "/rn" + new Date().getTime();
            InputStream inputStream = new ByteArrayInputStream(bytes);
            File file = new File(path);
            // Creates mUrl on the first save; onDestroy removes it again.
            file.getParentFile().mkdirs();
            FileOutputStream outputStream = new FileOutputStream(file);
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // 按附件类型分组，同类型的附件追加到上一组
            if (index == 0) {
                JSONObject obj = new JSONObject();
                obj.put("type", attTypeName);
                JSONArray nameArray = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", affixName);
                nameArray.put(nameObj);
                obj.put("names", nameArray);
                JSONArray urlArray = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", file.getPath());
                urlArray.put(urlObj);
                obj.put("urls", urlArray);
                mArray.put(obj);
            } else {
                // Only the previous attachment's type is compared, so groups follow runs: types A,
                // A, B, A give three groups, A with two files, then B, then A again.
                String lastTypeName = affixArray.getJSONObject(index - 1).getString("attTypeName");
                if (attTypeName.equals(lastTypeName)) {
                    JSONObject obj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", affixName);
                    obj.getJSONArray("names").put(nameObj);

                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    obj.getJSONArray("urls").put(urlObj);
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("type", attTypeName);
                    JSONArray nameArray = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", affixName);
                    nameArray.put(nameObj);
                    obj.put("names", nameArray);
                    JSONArray urlArray = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    urlArray.put(urlObj);
                    obj.put("urls", urlArray);
                    mArray.put(obj);
                }
            }
            // The chain recurses through the network: the next download starts from this success
            // callback. At the last index the dialog is dismissed and the quoted mArray is passed
            // to getAffixList.
            if (index < affixArray.length() - 1)
                downloadPhoto(index + 1);
            else {
                loadingDialog.dismiss();
                String affixList = JSONObject.quote(String.valueOf(mArray));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    mWebView.loadUrl("javascript:getAffixList(" + affixList + ")");
                else
                    mWebView.evaluateJavascript("getAffixList(" + affixList + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
            }
        } catch (IOException e) {
            // An error here ends the chain: no further attachments are fetched and getAffixList is
            // not called.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the page to run delAll, then finishes without waiting for the script's result.
     */
    private void closeActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            mWebView.loadUrl("javascript:delAll()");
        else
            mWebView.evaluateJavascript("delAll()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        this.finish();
    }

    /**
     * Switches to cache-first loading and leaves the navigation to the page's back(); the next
     * same-host link resets the cache mode to default.
     */
    private void webBack() {
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            mWebView.loadUrl("javascript:back()");
        else
            mWebView.evaluateJavascript("back()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
    }

    private void openImageChooserActivity() {
        // photoPath is fixed before the choice, so the camera output and the album copy use the
        // same target.
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        //要保存为文件的文件路径名称
        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(contentView);
        builder.setTitle("选择方式");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismissal without a choice answers the pending callback with null and clears
                // it, so the page's file input is not left waiting.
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
        TextView tvCapture = (TextView) contentView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvAlbum = (TextView) contentView.findViewById(R.id.tv_dialog_asset_upload_type_album);
        tvCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasChoosed is set before dismiss so the dismiss listener doesn't cancel the
                // chosen action; the callback is answered later in onActivityResult.
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(AssetsPurchaseListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                } else
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(photoPath)));
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatches by request code: a pending array callback is always handed to
        // onActivityResultAboveL, otherwise the single-URI callback gets one URI or null.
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
            // Camera success compresses the shot at photoPath. When no callback is pending, as
            // after takePhoto, the compressed file stays in its folder and no one is notified.
            File file = compressImage(photoPath);
            Uri result = file == null || !file.exists() ? null : Uri.fromFile(file);
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            Uri uri;
            if (intent == null)
                uri = null;
            else {
                // The picked image is copied from its real path to photoPath before compressing,
                // so the album case ends the same way as the camera case.
                FileUtil.CopySdcardFile(FileUtil.getRealPathFromUri(AssetsPurchaseListWebActivity.this, intent.getData()), photoPath);
                File file = compressImage(photoPath);
                uri = file == null || !file.exists() ? null : Uri.fromFile(file);
            }
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else {
            // A cancel, or any code not matched above, answers whichever callback is pending with
            // null.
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
     * Reads a reduced bitmap from path, writes it under filesUri/AffixInfo plus mIndex with the
     * same file name, adds it to the gallery and returns the new file, or null on IOException; 150
     * is passed through to BitmapCompressor unchanged.
     */
    private File compressImage(String path) {
        try {
            File outputDir = new File(filesUri + "/AffixInfo" + mIndex);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            String imageFileName = new File(path).getName();
            File file = new File(outputDir, imageFileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, file);
            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Equivalent to returning unless uploadMessageAboveL is set and requestCode is 1000, 3000
        // or 3003.
        if ((requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) && (requestCode != 3000 || uploadMessageAboveL == null) && (requestCode != 3003 || uploadMessageAboveL == null)) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            // Camera results take the file from photoPath, since the intent may carry no data; a
            // non-camera result with no intent leaves results null.
            if (intent == null || requestCode == 3000) {
                if (requestCode == 3000) { // If there is not data, then we may have taken a photo
                    File file = compressImage(photoPath);
                    results = file == null || !file.exists() ? null : new Uri[]{Uri.fromFile(file)};
                }
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive in ClipData; a data string, when present, then
                // replaces that array with a single URI, and the album case goes through copy and
                // compression.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    if (requestCode == 3003) {
                        FileUtil.CopySdcardFile(FileUtil.getRealPathFromUri(AssetsPurchaseListWebActivity.this, intent.getData()), photoPath);
                        File file = compressImage(photoPath);
                        results = file == null || !file.exists() ? null : new Uri[]{Uri.fromFile(file)};
                    } else
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // The callback is answered here, with null when the result was not OK, and then cleared so
        // a new chooser can start.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        // Detaches the clients, blanks the WebView and removes it from its parent before
        // destroying it, then deletes the compressed upload folder and the preview download
        // folder.
        super.onDestroy();
        if (mWebView != null) {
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
        // photoPath has to survive a recreated activity while the camera or album app is open;
        // otherwise onActivityResult would have no path to read.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the saved path only when none is set yet.
        if (TextUtils.isEmpty(photoPath))
            photoPath = savedInstanceState.getString("photoPath");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled: it steps back in the page if the WebView has
        // history, and closes otherwise. Returning true stops the default finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack())
                webBack();
            else
                closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Upload response handler: it shows the loading dialog while the request runs and hides it
     * when the request is done.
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
         * Expects success, msg and, on success, data.flag. Whatever the outcome, including a parse
         * error, it calls webBack afterwards.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String info = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(AssetsPurchaseListWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(AssetsPurchaseListWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(AssetsPurchaseListWebActivity.this, info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AssetsPurchaseListWebActivity.this, "提交失败！");
            }
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeouts get the network warning and every other error gets the request-failed text;
            // in every case the activity then closes.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(AssetsPurchaseListWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AssetsPurchaseListWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AssetsPurchaseListWebActivity.this, R.string.warn_request_fail);
            }
            closeActivity();
        }
    }

    /**
     * Handles one attachment detail response; index ties it to its place in affixArray.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String info = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    // data.image is a hex string, which hex2byte turns into bytes for
                    // savePreviewFile.
                    String image = data.getString("image");
                    byte[] bytes = hex2byte(image);
                    savePreviewFile(bytes, index);
                } else {
                    // A server-side failure shows msg and ends the chain, as does any exception
                    // caught below; getAffixList is then not called.
                    Toast.makeText(AssetsPurchaseListWebActivity.this, info, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            // Errors also end the chain, with a toast that depends on the error type and no retry.
            if (error instanceof TimeoutError) {
                Toast.makeText(AssetsPurchaseListWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(AssetsPurchaseListWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AssetsPurchaseListWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
