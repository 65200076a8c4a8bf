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
 * Activity state is shared between the WebView callbacks, the JavaScript interface, which runs off
 * the UI thread, and the network listeners, so each field below is written in one place and read
 * in another.
 */
public class OaMailReceiveWebActivity extends BaseActivity {

    /**
     * The page shows and hides this dialog through startLoading/stopLoading, the upload listener
     * shows it around a submit, and it is dismissed after the last attachment download is saved.
     */
    private LoadingDialog loadingDialog;

    private BridgeWebView mWebView;

    /**
     * onPageFinished can fire more than once, for example on redirects or later in-page
     * navigations, so this flag limits the getBaseInfo push to the first fully loaded page.
     */
    private Boolean isFirst = true;

    private LoadingView mLoadingView;

    /**
     * Set by takePhoto from the page; compressImage uses it to name the per-attachment folder
     * "AffixInfo" plus this value.
     */
    private String mIndex;

    /**
     * affixArray holds the attachment list given to downloadPhotos, each entry needing "id",
     * "attTypeName" and "name"; mArray collects the grouped results handed back to the page.
     */
    private JSONArray affixArray;
    private JSONArray mArray;

    /* ========================= 上传图片 ============================ */
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Pending callback from the legacy openFileChooser hooks, which take a single Uri; it is
     * answered once and then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, which takes a Uri array; it must be answered, with
     * null on cancel, before the page's file input can be used again.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Where the camera writes its picture; it is set before the camera is launched and read back
     * in onActivityResult, so it is also saved in onSaveInstanceState.
     */
    private String photoPath;
    /**
     * filesUri, copyFilesUri and mUrl, plus the camera Photos folder, are the only roots
     * isLocalImageFile accepts; filesUri and mUrl are deleted in onDestroy.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";

    /**
     * Reset to false when the chooser dialog opens and set to true when an option is tapped, so
     * the dismiss listener knows whether it still has to cancel the pending callback.
     */
    private Boolean hasChoosed;

    /**
     * Payload built in initData with "loadInfo" (credentials, unit, org, date) and "baseInfo"
     * (profile), sent to getBaseInfo as a JSON string.
     */
    private JSONObject mObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes first,
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_oa_mail_receive_web);
        // init must run before initData, because initData loads the URL into the WebView that init
        // finds and configures.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);

        mWebView = findViewById(R.id.wv_oa_mail_receive_web);
        mLoadingView = findViewById(android.R.id.empty);
        // The empty and failed states of the loading view both retry by reloading the current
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

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A navigation is followed only when its host equals the host of the current page.
                // A link to another host, a URL without a host, or no current page at all is
                // swallowed by returning true, so nothing loads.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // webBack switches to LOAD_CACHE_ELSE_NETWORK, so a new same-host navigation
                // resets the cache mode to the default before loading.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    String imgPath = url.replace("http://androidimg", "");
                    File imgFile = new File(imgPath.trim());
                    // Paths outside the allowed folders are not read here and fall through to
                    // normal loading.
                    if (!isLocalImageFile(imgFile)) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    try {
                        FileInputStream fis = new FileInputStream(imgFile);
                        // Every served file is labelled image/jpg, whatever its real format.
                        String contentType = "image/jpg";
                        return new WebResourceResponse(contentType,"UTF-8",fis);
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
                // Intermediate finishes can report progress below 100; requiring 100 together with
                // isFirst sends the user data once, after the page has fully loaded.
                if (mWebView.getProgress() == 100 && isFirst) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        // Before KitKat there is no evaluateJavascript, so the call goes through a
                        // javascript: URL. JSONObject.quote turns the JSON text into a JS string
                        // literal, so getBaseInfo receives a string rather than an object.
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

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });
        // The three openFileChooser methods are not overrides; older WebView versions look them up
        // by name, while onShowFileChooser serves Lollipop and later. All of them store the
        // callback and open the same chooser dialog.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser( ValueCallback valueCallback, String acceptType ) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            // Returning true tells the WebView that the app has taken the callback and will invoke
            // it, from the dismiss listener or from onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = valueCallback;
                openImageChooserActivity();
                return true;
            }
        });
        WebSettings mWebSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Debugging is switched off first and switched back on only for debuggable builds on
        // KitKat and later.
        mWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            mWebView.setWebContentsDebuggingEnabled(true);
        }
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        // 设置需要处理优先级，
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 当页面大小大于屏幕空间时是否使用此功能
        mWebSettings.setUseWideViewPort(true);
        // 当页面大小小于屏幕空间是否使用此功能
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.supportMultipleWindows();
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebSettings.setLoadsImagesAutomatically(true);
        } else {
            mWebSettings.setLoadsImagesAutomatically(false);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Compatibility mode lets a secure page load some insecure resources instead of
            // blocking all mixed content.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebSettings.setNeedInitialFocus(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");      // 设置默认解码器
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // mObj is built before the page loads, so it is complete by the time onPageFinished pushes
        // it. If a JSONException occurs, the fields put so far remain and the page still loads.
        mObj = new JSONObject();

        try {
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId", LoginMessage.getUserId());
            loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfo.put("orgNo", LoginMessage.getOrgNo());
            loadInfo.put("authDate",  getDate());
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

        // The current millisecond time is appended as the "v" parameter, so every opening requests
        // a distinct URL and does not reuse a cached copy of the page.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://mail-portal.example/MOPW/html/hrp/mail/loadinfo.html?type=app&v=") + System.currentTimeMillis());
        // Exposed to the page's scripts as window.appMethod.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");

    }

    public Object appMethod() {
        return new Object() {
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(OaMailReceiveWebActivity.this, "提交成功！");
                        // closeActivity also asks the page to run delAll before the activity
                        // finishes.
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
                        ToastUtil.toast(OaMailReceiveWebActivity.this, text);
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
                // Stored before the UI hop, for later use by compressImage.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 指定拍照保存图片的路径
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        // Each capture gets a unique name, "rn" plus the current milliseconds, for
                        // example rn1700000000000.jpg.
                        photoPath += "/rn" + new Date().getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(OaMailReceiveWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        // The result arrives with request code 3000. If no WebView file callback
                        // is pending at that point, onActivityResult passes the photo on to
                        // nothing.
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String data) {
                // Names and types are built as parallel comma-separated lists in file order.
                // Example: one group of type A with names x and y, both local, gives attFileName
                // "x,y" and attType "A,A".
                String fileNames = "";
                String fileType = "";

                ArrayList<File> filesList = new ArrayList<>();

                try {
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String type = obj.getString("type");
                        JSONArray nameArr = obj.getJSONArray("names");
                        JSONArray urlArr = obj.getJSONArray("urls");
                        for (int j = 0; j < nameArr.length(); j++) {
                            JSONObject name = nameArr.getJSONObject(j);
                            // Names and urls are paired by index. If urls has fewer entries,
                            // getJSONObject throws and the catch ends parsing, keeping the files
                            // collected so far.
                            JSONObject url = urlArr.getJSONObject(j);
                            String fileName = name.getString("name");
                            String path = url.getString("url");
                            File file = new File(path);
                            // Missing files and files outside the allowed folders are skipped, so
                            // they add no name, no type and no file.
                            if (file.exists() && isLocalImageFile(file)) {
                                if (filesList.isEmpty()) {
                                    fileType = type;
                                    fileNames = fileName;
                                } else {
                                    fileNames += "," + fileName;
                                    fileType += "," + type;
                                }
                                filesList.add(file);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed data only stops the collection; the request below is still sent
                    // with whatever was gathered, even an empty list.
                    e.printStackTrace();
                }

                MultipartRequestParams params = new MultipartRequestParams();
                params.put("hrpId", LoginMessage.getUserId());
                params.put("hrpPwd", LoginMessage.getUserPwd());
                params.put("hrpUnitId", LoginMessage.getUserUnitId());
                params.put("authDate", getDate());
                params.put("orgNo", LoginMessage.getOrgNo());
                params.put("sqdId", sqdId);
                params.put("attFileName", fileNames);
                params.put("attType", fileType);
                params.put("photos", filesList);

                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // A 60-second timeout with zero retries, so a slow upload is never sent twice.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
                Netroid.addRequest(request);
            }

            @JavascriptInterface
            public void downloadPhotos(String data) {
                try {
                    // Starts the download chain at index 0. If the array is empty,
                    // getJSONObject(0) throws inside downloadPhoto, the exception is caught there,
                    // and the page gets no list back.
                    affixArray = new JSONArray(data);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Canonical paths resolve ".." and symbolic links, so a path such as base/../other is judged
     * by where it really points. The trailing separator keeps a sibling folder like ".../PhotosX"
     * from matching ".../Photos".
     */
    private boolean isLocalImageFile(File file) {
        try {
            String path = file.getCanonicalPath();
            List<String> bases = new ArrayList<>();
            bases.add(mUrl);
            bases.add(filesUri);
            bases.add(copyFilesUri);
            File externalDir = getExternalFilesDir(null);
            if (externalDir != null) {
                bases.add(externalDir.getPath() + "/MobileOffice/Photos");
            }
            for (String base : bases) {
                String dir = new File(base).getCanonicalPath() + File.separator;
                if (path.startsWith(dir)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // Any failure to resolve a path counts as not local.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends one detail request per attachment. The next request is started only from
     * savePreviewFile after this one is saved, so downloads run in sequence and mArray follows
     * affixArray order. An error or an unsuccessful response stops the chain before getAffixList
     * is called.
     */
    private void downloadPhoto(int i) {
        try {
            JSONObject affixObj = affixArray.getJSONObject(i);
            String attId = affixObj.getString("id");

            Map<String, Object> params = new HashMap<>();
            params.put("attId", attId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            Request<JSONObject> request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(i));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 十六进制字符串转换为二进制
    public static byte[] hex2byte(String str) {
        if (str == null)
            return null;
        str = str.trim();
        int len = str.length();
        // Empty or odd-length input returns null, because every byte needs exactly two hex digits.
        if (len == 0 || len % 2 == 1)
            return null;
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i += 2) {
                // Each pair is parsed as a hex number and cast to a byte, which keeps the low 8
                // bits. For example, "4aff" gives 0x4a and then 255, which is stored as -1. A
                // non-hex character makes decode throw, and the method returns null.
                b[i / 2] = (byte) Integer.decode("0X" + str.substring(i, i + 2)).intValue();
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }




    /**
     * Writes one decoded attachment under mUrl, adds it to the grouped list, then either starts
     * the next download or returns the finished list to the page.
     */
    private void savePreviewFile(byte[] imageByte, int i) {
        JSONObject obj = null;
        try {
            obj = affixArray.getJSONObject(i);
            String type = obj.getString("attTypeName");
            String name = obj.getString("name");

            // Saved as "rn" plus the current milliseconds, with no extension; the path is what
            // gets reported to the page.
            String filePath = mUrl + "/rn" + new Date().getTime();

            InputStream inputStream = new ByteArrayInputStream(imageByte);
            File file = new File(filePath);
            // The folder is created before the stream is opened, so the first download succeeds
            // even after onDestroy has removed mUrl.
            new File(mUrl).mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            int bytesRead;
            byte[] buffer = new byte[1024];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
            out.close();
            inputStream.close();

            // Attachments are grouped only when they are adjacent and share an attTypeName. Types
            // A, A, B, A give three groups: A with two files, B with one, A with one. Each group
            // has the same type/names/urls shape that uploadPhotos reads.
            if (i == 0) {
                JSONObject o = new JSONObject();
                o.put("type", type);

                JSONArray namesArr = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", name);

                namesArr.put(nameObj);
                o.put("names", namesArr);

                JSONArray urlsArr = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", file.getPath());
                urlsArr.put(urlObj);
                o.put("urls", urlsArr);

                mArray.put(o);
            } else {
                if (type.equals(affixArray.getJSONObject(i - 1).getString("attTypeName"))) {
                    // 与上一个附件同类型时并入最后一组
                    JSONObject group = mArray.getJSONObject(mArray.length() - 1);

                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    JSONArray nameArr = group.getJSONArray("names");
                    nameArr.put(nameObj);

                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    JSONArray urlArr = group.getJSONArray("urls");
                    urlArr.put(urlObj);
                } else {
                    JSONObject o = new JSONObject();
                    o.put("type", type);

                    JSONArray namesArr = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    namesArr.put(nameObj);
                    o.put("names", namesArr);

                    JSONArray urlsArr = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    urlsArr.put(urlObj);
                    o.put("urls", urlsArr);

                    mArray.put(o);
                }
            }

            // Only the last attachment dismisses the dialog and calls getAffixList; every earlier
            // one starts the next download.
            if (i < (affixArray.length() - 1)) {
                downloadPhoto(i + 1);
            } else {
                loadingDialog.dismiss();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // The grouped list is passed as a quoted JSON string, the same way getBaseInfo
                    // receives its data.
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
     * 关闭界面
     */
    private void closeActivity() {
        // The page's delAll script is started before finish, and its result is not awaited.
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
     * 返回网页上一页
     */
    private void webBack() {

        // Going back prefers cached copies; the next same-host navigation resets the cache mode in
        // shouldOverrideUrlLoading.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Back navigation is left to the page's own back function rather than WebView.goBack.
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
        // Cleared for every new chooser, so the dismiss listener sees only this dialog's choice.
        this.hasChoosed = false;

        // 指定拍照保存图片的路径
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        // Fixed before the dialog is shown, so the camera option and the later result in
        // onActivityResult use the same path.
        photoPath += "/rn" + new Date().getTime() + ".jpg";
        // 自定义选择弹出框
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(OaMailReceiveWebActivity.this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        // Closing the dialog without picking an option, for example by tapping outside it or
        // pressing back, answers the pending callback with null. The option handlers set
        // hasChoosed first, leaving the callback for onActivityResult.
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

        TextView tvCapture = view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvAlbum = view.findViewById(R.id.tv_dialog_asset_upload_type_album);

        tvCapture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(OaMailReceiveWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // 本地相册
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // With multiple selection allowed, picked images come back in ClipData, which
                // onActivityResultAboveL reads first.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 选择图片之后的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This branch handles FILE_CHOOSER_RESULT_CODE and passes intent.getData() to the legacy
        // callback, or leaves the array callback to onActivityResultAboveL.
        if (requestCode==FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            Uri result = null;

            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }

            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);

            } else if (uploadMessage != null) {

                Uri uri = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(intent.getData());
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
     * Scales the image with PictureUtil, compresses it with the value 150 into filesUri/AffixInfo
     * plus mIndex under its original file name, and registers it with the gallery. It returns null
     * on an IO failure.
     */
    private File compressImage(String img) {
        try {
            File dir = new File(filesUri + "/AffixInfo" + mIndex);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            Bitmap bmp = PictureUtil.getSmallBitmap(img);

            String fileName = new File(img).getName();
            File file = new File(dir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            BitmapCompressor.compressBitmap(bmp, 150, file);

            PictureUtil.galleryAddPic(this, file.getAbsolutePath());

            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Only the three chooser request codes are handled, and only while an array callback is
        // pending.
        if ((requestCode != FILE_CHOOSER_RESULT_CODE
                && requestCode != 3000
                && requestCode != 3003)
                || uploadMessageAboveL == null)
            return;

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Lookup order: ClipData for multiple picks, then the single data URI, then
                // photoPath for a camera result with no data, and finally Matisse's result list.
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
                    // 从相册中选取图片
                    List<Uri> result = Matisse.obtainResult(intent);
                    results = new Uri[result.size()];
                    for (int i = 0; i < result.size(); i++) {
                        results[i] = result.get(i);
                    }
                }
            } else if (requestCode == 3000) {
                results = new Uri[]{Uri.fromFile(new File(photoPath))};
            }
        }

        // results stays null on cancel or on any other non-OK result, and the WebView treats null
        // as no file chosen.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The clients are detached and the page is blanked before the view is removed from its
            // parent and destroyed, so no callback reaches this finishing activity.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView=null;
        }
        // Deletes the uploaded-photo folder and the downloaded-preview folder; copyFilesUri and
        // the camera Photos folder are not cleared here.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app can cause this process to be killed, so the capture path must survive for
        // onActivityResult.
        outState.putString("photoPath", photoPath);//拍照调用的那个相机的路径
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //这个不会走除非曾经回收了app
        super.onRestoreInstanceState(savedInstanceState);
        // The saved path is used only when the field is empty, so a path set in this instance is
        // kept.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");//拍照调用的那个相机的路径
        }
    }

    // 获取返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press, not to auto-repeat while the key is
        // held.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Back moves within the page while it has history and closes the screen otherwise;
            // either way the key is consumed.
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
     * Handles the response to the attachment upload and shows the loading dialog for its whole
     * duration.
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
                // A successful response needs "success" and "msg", and when success is true also
                // "data.flag"; a missing key counts as a failed submit.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject dataObj = response.getJSONObject("data");
                    Boolean flag = dataObj.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(OaMailReceiveWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(OaMailReceiveWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(OaMailReceiveWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();

                ToastUtil.toast(OaMailReceiveWebActivity.this, "提交失败！");
            }

            // After any response that parses, and also after a JSON failure, the page is sent back
            // one step.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(OaMailReceiveWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(OaMailReceiveWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(OaMailReceiveWebActivity.this, R.string.warn_request_fail);
            }

            // A network or server error closes the whole screen after the toast.
            closeActivity();
        }
    }

    /**
     * Carries the attachment index, so savePreviewFile knows which affixArray entry and grouping
     * position the image belongs to.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

        private int index;

        public getDetailResponseListener(int i) {
            this.index = i;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    // If the hex data cannot be decoded, imageByte is null; the resulting
                    // exception is caught by the catch below, and the chain stops.
                    byte[] imageByte = hex2byte(data.getString("image"));

                    savePreviewFile(imageByte, index);
                } else {
                    // An unsuccessful response only shows the server message, and no further
                    // attachments are requested.
                    Toast.makeText(OaMailReceiveWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Each error type gets its own message, and no retry is started, so the page receives
            // no list for this batch.
            if (error instanceof TimeoutError) {
                Toast.makeText(OaMailReceiveWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(OaMailReceiveWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OaMailReceiveWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
