/*
 * Hosts a web form in a BridgeWebView and acts as its native side. After the first full page load
 * it hands the page a JSON string of login and user details through getBaseInfo. It also exposes
 * an "appMethod" object that scripts use to close the screen, show toasts and a loading dialog,
 * take photos, and upload or download attachments. File inputs go through
 * openImageChooserActivity, which stores the WebView's callback in uploadMessage or
 * uploadMessageAboveL until onActivityResult answers it. Downloads run one request per attachment,
 * save each image under mUrl, group the results in mArray and pass them to the page's
 * getAffixList.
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

public class OaStartProcessWebActivity extends BaseActivity {

    /**
     * Built by initData with a "loadInfo" object (credentials, unit, org, date) and a "baseInfo"
     * object (phone, guid, department, name). It is sent to the page once, quoted as a single
     * JavaScript string literal, so the page receives text it must parse itself.
     */
    private JSONObject mObj;
    /**
     * Set from the page by takePhoto. compressImage uses it to name a per-index subfolder
     * "AffixInfo" + mIndex under filesUri, so it stays null until takePhoto has run.
     */
    private String mIndex;
    /**
     * The attachment list parsed in downloadPhotos. downloadPhoto and savePreviewFile read entry i
     * by position, so replacing it while a download chain is running mixes two lists.
     */
    private JSONArray affixArray;
    /**
     * Grouped download result filled by savePreviewFile. Each element holds a "type" plus "names"
     * and "urls" arrays of equal length, matched by position; uploadPhotos parses this same shape.
     */
    private JSONArray mArray;

    private BridgeWebView mWebView;


    private LoadingDialog loadingDialog;
    private LoadingView mLoadingView;

    /**
     * Makes onPageFinished inject getBaseInfo only once. Reloads and same-host navigations inside
     * the WebView do not send the payload again.
     */
    private Boolean isFirst = true;

    /**
     * Target file of the next camera capture, rebuilt with a millisecond timestamp for each
     * request. onActivityResult reads it back under request code 3000, because the camera writes
     * to EXTRA_OUTPUT instead of returning the image as data.
     */
    private String photoPath;
    /**
     * False while the chooser dialog is open and true once an option is tapped. The dialog's
     * dismiss listener relies on it so that it does not cancel a callback that onActivityResult
     * must still answer.
     */
    private Boolean hasChoosed;
    /**
     * Single-URI callback from the older openFileChooser overloads; uploadMessageAboveL is the
     * array callback from onShowFileChooser. Each is set to null right after it is answered,
     * because a WebView file callback must be answered exactly once.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * onActivityResult handles this code separately from the chooser's own codes, 3000 for the
     * camera and 3003 for the document picker.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;

    /**
     * Folder for compressed copies made by compressImage, one "AffixInfo<index>" subfolder per
     * index. onDestroy deletes it.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    /**
     * Appears here only as one of the folders isInImageFolders accepts.
     */
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Despite its name, a directory path. savePreviewFile writes downloaded attachment images
     * here, isInImageFolders accepts it, and onDestroy deletes it.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, or Android throws.
        // init must run before initData, because initData loads the page into the mWebView that
        // init looks up.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_start_process_web);
        init();
        initData();

    }


    private void init() {

        loadingDialog = new LoadingDialog(this);

        mWebView = (BridgeWebView) findViewById(R.id.wv_oa_start_process_web);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // Both the failed and the empty retry action simply reload the page the WebView currently
        // shows.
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
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // webBack switches the cache mode to LOAD_CACHE_ELSE_NETWORK. A forward navigation
                // resets it to the default so new pages are fetched normally again.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Image URLs built on this prefix carry an absolute local path after it. Removing
                // the prefix leaves the path, for example the prefix followed by "<mUrl>/rn123"
                // gives "<mUrl>/rn123". The file is served straight from disk.
                if (url.contains("http://androidimg")) {
                    String path = url.replace("http://androidimg", "");
                    FileInputStream fis = null;
                    try {
                        File file = new File(path.trim());
                        // Paths outside the accepted folders fall back to the normal network load
                        // and are never opened. A missing file is logged and falls through the
                        // same way.
                        if (!isInImageFolders(file)) {
                            return super.shouldInterceptRequest(view, url);
                        }
                        fis = new FileInputStream(file);
                        // Every file is labelled image/jpg whatever its real format. The open
                        // stream is handed to the WebView, which reads it.
                        return new WebResourceResponse("image/jpg", "UTF-8", fis);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {


            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // onPageFinished can fire more than once, so the payload is sent only at full
                // progress and only while isFirst is true. JSONObject.quote turns the JSON text
                // into a string literal, so {"a":1} is passed as "{\"a\":1}".
                if (mWebView.getProgress() == 100 && isFirst) {
                    // evaluateJavascript exists only from KitKat on. Older devices run the same
                    // call as a javascript: URL, and the result is ignored either way.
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
        });





        // The three openFileChooser methods carry no @Override. Older WebView versions find them
        // by signature, so their parameter lists must stay exactly as they are. All three store
        // the callback in uploadMessage.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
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

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this code owns the callback. It must later
                // call onReceiveValue, even with null, or the page's file input stays blocked.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        WebSettings settings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();          //将触摸事件从控件开始到子控件开始,以获得焦点
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Remote debugging is off by default. It is turned on only for builds marked debuggable,
        // and only from KitKat on, where the static setter exists.
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // JavaScript is needed both for the bridge and for the injected appMethod object.
        settings.setJavaScriptEnabled(true);//支持js
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);//设置支持缩放变焦
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.supportMultipleWindows();
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);

        // The app cache is stored in the app's private cache directory.
        settings.setAppCachePath(mWebView.getContext().getCacheDir()
                .getAbsolutePath());


        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        // From KitKat on images load with the page. Older versions keep automatic image loading
        // off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the WebView uses its compatibility mode for plain HTTP resources
            // inside an HTTPS page.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8"); //设置编码
    }

    /**
     * Returns true only for a file strictly inside one of four folders: mUrl, filesUri,
     * copyFilesUri and the external "MobileOffice/Photos" directory. That last entry is null, and
     * skipped, when external storage is unavailable.
     */
    private boolean isInImageFolders(File file) {
        File externalDir = getExternalFilesDir(null);
        String[] folders = {mUrl, filesUri, copyFilesUri,
                externalDir == null ? null : externalDir.getPath() + "/MobileOffice/Photos"};
        try {
            // Canonical paths resolve ".." and links, so "<mUrl>/../x" is rejected. The appended
            // separator keeps a sibling with a longer name from matching. For example, a file in
            // "ReimburseUploadedPhotosCache" does not match "ReimburseUploadedPhotos" + "/". The
            // folder itself never matches, only files inside it.
            String target = file.getCanonicalPath();
            for (String folder : folders) {
                if (folder != null && target.startsWith(new File(folder).getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside every folder.
            e.printStackTrace();
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("JavascriptInterface")
    private void initData() {
        // A JSONException only logs, so mObj can reach the page partly filled.
        mObj = new JSONObject();
        try {
            JSONObject o = new JSONObject();
            o.put("hrpId", LoginMessage.getUserId());
            o.put("hrpPwd", LoginMessage.getUserPwd());
            o.put("hrpUnitId", LoginMessage.getUserUnitId());
            o.put("orgNo",LoginMessage.getOrgNo());
            o.put("authDate", getDate());
            mObj.put("loadInfo", o);
            JSONObject bo = new JSONObject();
            bo.put("userPhone",LoginMessage.getUserPhone());
            bo.put("userGuid",LoginMessage.getUserGuid());
            bo.put("deptId",LoginMessage.getDeptId());
            bo.put("departmentName",LoginMessage.getDeptName());
            bo.put("hrpName", LoginMessage.getUserName());
            mObj.put("baseInfo", bo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This uses the fully qualified AppConfig, not the imported one. The current time in
        // milliseconds is appended as the "v" query value, so every open requests a fresh URL.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/oa/loadinfo.html?type=app&v=") + System.currentTimeMillis());
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }


    public Object appMethod() {
        return new Object() {
            @android.webkit.JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(OaStartProcessWebActivity.this, "提交成功！");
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
            public void toast(final String result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.toast(OaStartProcessWebActivity.this, result);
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
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/rn" + new Date().getTime() + ".jpg";
                        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //大于等于版本24（7.0）的场合
                            mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
                            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(OaStartProcessWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                        } else {
                            //小于版本24（7.0）的场合
                            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(mIntent, 3000);
                    }
                });
            }

            @android.webkit.JavascriptInterface
            public void uploadPhotos(String sqdId, String json) {
                String names = "";
                String types = "";
                ArrayList<File> photoList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        String type = o.getString("type");
                        JSONArray nameArray = o.getJSONArray("names");
                        JSONArray urlArray = o.getJSONArray("urls");
                        for (int j = 0; j < nameArray.length(); j++) {
                            JSONObject nameObj = nameArray.getJSONObject(j);
                            JSONObject urlObj = urlArray.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");
                            File file = new File(url);
                            if (file.exists() && isInImageFolders(file)) {
                                if (photoList.isEmpty()) {
                                    names = name;
                                    types = type;
                                } else {
                                    names += "," + name;
                                    types += "," + type;
                                }
                                photoList.add(file);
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
                params.put("orgNo",LoginMessage.getOrgNo());
                params.put("sqdId", sqdId);
                params.put("attFileName", names);
                params.put("attType", types);
                params.put("photos", photoList);
                Request<JSONObject> request = new MultipartRequest(
                        AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params,
                        new handleResponseListener());
                // Sets a 60-second socket timeout, no retries and no backoff multiplier, so a slow
                // upload fails once instead of being sent twice.
                request.setRetryPolicy(
                        new DefaultRetryPolicy(60000, 0, 0)
                );
                // The result goes to handleResponseListener. It shows the loading dialog, then
                // either steps the page back on a server reply or closes the screen on a network
                // error.
                Netroid.addRequest(request);
            }


            @android.webkit.JavascriptInterface
            public void downloadPhotos(String json) {
                try {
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
     * 下载图片
     */
    private void downloadPhoto(int i) {
        // Requests one attachment's detail by its "id" and hands the index to the listener, so
        // each response is saved to its own slot. A failed request or a false "success" stops the
        // chain.
        try {
            JSONObject obj = affixArray.getJSONObject(i);
            String id = obj.getString("id");
            Map<String, Object> params = new HashMap<>();
            params.put("attId", id);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo",LoginMessage.getOrgNo());

            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL,
                    params,
                    new getDetailResponseListener(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    //字符串转换byte[]
    public static byte[] hex2byte(String hex) {
        if (hex == null) {
            return null;
        }
        hex = hex.trim();
        int len = hex.length();
        if (len == 0 || len % 2 == 1) {
            return null;
        }
        byte[] bytes = new byte[len / 2];
        try {
            for (int i = 0; i < hex.length(); i += 2) {
                int bit = Integer.decode("0X" + (hex.substring(i, i + 2))).intValue();
                bytes[i / 2] = (byte) bit;
            }
        } catch (Exception e) {
            return null;
        }
        return bytes;
    }

    /**
     * 保存本地文件
     */
    private void savePreviewFile(byte[] bytes,int i) {
        try {
            JSONObject obj = affixArray.getJSONObject(i);
            String type = obj.getString("attTypeName");
            String name = obj.getString("name");
            // The name is "rn" plus the current milliseconds, with no file extension. The
            // intercepted image requests do not depend on the extension, since they always answer
            // as image/jpg.
            String url = mUrl + "/rn" + new Date().getTime();//创建需要保存的文件，以时间为名，避免重复
            InputStream inputStream = new ByteArrayInputStream(bytes);//二进制流
            File file = new File(url);
            // The folder is created before the output stream opens, because onDestroy may have
            // deleted it in an earlier session.
            new File(mUrl).mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            inputStream.close();
            if (i == 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", type);
                JSONArray nameArray = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", name);
                nameArray.put(nameObj);
                jsonObject.put("names", nameArray);
                JSONArray urlArray = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", file.getPath());
                urlArray.put(urlObj);
                jsonObject.put("urls", urlArray);
                mArray.put(jsonObject);
            } else {
                // An entry joins the last group only when its attTypeName equals that of the entry
                // just before it, so only neighbouring types merge. For example, types A, A, B, A
                // give three groups: A with 2 files, B with 1, A with 1.
                if (type.equals(affixArray.getJSONObject(i - 1).getString("attTypeName"))){
                    // same type as the previous affix: append to the last group
                    JSONObject group = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    group.getJSONArray("names").put(nameObj);
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    group.getJSONArray("urls").put(urlObj);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", type);
                    JSONArray nameArray = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    nameArray.put(nameObj);
                    jsonObject.put("names", nameArray);
                    JSONArray urlArray = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    urlArray.put(urlObj);
                    jsonObject.put("urls", urlArray);
                    mArray.put(jsonObject);
                }
            }
            // downloadPhoto only queues a request, so the next step runs later from the listener
            // callback and the stack does not grow with the number of attachments. mArray keeps
            // the order of affixArray.
            if (i < affixArray.length() - 1) {
                downloadPhoto(i + 1);
            } else {
                // After the last attachment the dialog is dismissed and the whole grouped array is
                // passed to the page as one quoted string.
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
     * 关闭当前页面
     */
    private void closeActivity() {
        // Asks the page to run delAll, then finishes. The script runs asynchronously and its
        // result is ignored, so finish does not wait for it.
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
     * 返回上一页面
     */
    private void webBack() {
        // Going back is done by the page's own back() function, not by WebView history. The cache
        // mode prefers cached copies meanwhile, and shouldOverrideUrlLoading restores the default
        // on the next navigation.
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
        // hasChoosed is reset and a fresh photoPath prepared before the dialog appears, because
        // the camera option needs the path at the moment it is tapped.
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime() + ".jpg";
        View view = LayoutInflater.from(OaStartProcessWebActivity.this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(OaStartProcessWebActivity.this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dialog closed without a choice answers the pending callback with null, which
                // lets the page's file input be used again.
                if (!hasChoosed) {
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    } else {
                        if (uploadMessageAboveL != null) {
                            uploadMessageAboveL.onReceiveValue(null);
                            uploadMessageAboveL = null;
                        }
                    }
                }
            }
        });
        final AlertDialog dialog = builder.create();
        TextView tvOne = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tvTwo = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasChoosed is set before dialog.dismiss, so the dismiss listener leaves the
                // callback for onActivityResult to answer.
                hasChoosed = true;
                Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //大于等于版本24（7.0）的场合
                    mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(OaStartProcessWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    //小于版本24（7.0）的场合
                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(mIntent, 3000);
                dialog.dismiss();
            }
        });
        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // The system document picker is asked for images, with multiple selection allowed.
                // The picked items come back in ClipData under code 3003.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            // result is used only by the older single-URI callback. The array callback works out
            // its own value in onActivityResultAboveL.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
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
                // The older callback always gets photoPath here, because the camera wrote to that
                // file rather than returning data.
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri result = intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            // Any other request code, or a cancelled or failed result, answers the pending
            // callback with null. For example, backing out of the camera returns code 3000 with
            // RESULT_CANCELED and ends up here.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            } else {
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        }
    }

    /**
     * Decodes a reduced bitmap from filePath and writes a compressed copy with the same file name
     * into "AffixInfo" + mIndex under filesUri. It then registers the copy with the gallery and
     * returns it, or null on an IOException.
     */
    private File compressImage(String filePath) {
        try {
            File cacheFiles = new File(filesUri + "/AffixInfo" + mIndex);
            if (!cacheFiles.exists()) {
                cacheFiles.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(filePath);
            String fileName = new File(filePath).getName();
            File file = new File(cacheFiles, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, file);

            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Only the three known request codes are answered. A missing callback means there is
        // nothing to deliver.
        if (requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003)
            return;
        if (uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                // If there is not data, then we may have taken a photo
                if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                }
            } else {

                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multi-select ClipData takes priority over the single data URI. For example,
                // picking three images yields an array of three URIs.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                } else if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else {
                    // Falls back to a URI list read from the intent by Matisse. If that is null
                    // and the request came from the camera, it uses photoPath; otherwise the array
                    // is empty.
                    List<Uri> imagePathList = Matisse.obtainResult(intent);
                    if (imagePathList == null) {
                        imagePathList = new ArrayList<>();
                        if (requestCode == 3000) {
                            imagePathList.add(Uri.fromFile(new File(photoPath)));
                        }
                    }
                    //将图片转换为数组
                    results = new Uri[imagePathList.size()];
                    for (int i = 0; i < imagePathList.size(); i++) {
                        results[i] = imagePathList.get(i);
                    }
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clients are detached first so no callback reaches a finishing activity. The page is
        // blanked and the history cleared. The view is removed from its parent before destroy,
        // because a WebView still attached to the view tree should not be destroyed.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        // Deletes the compressed copies and the downloaded attachment images made during this
        // session.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first back event, not to key repeats while the key is held. If the
        // WebView has history, the page's back() runs; otherwise the screen closes. Returning true
        // stops the default finish.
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
     * Handles the upload reply. Success needs both "success" and "data.flag" to be true, and any
     * other reply shows a message. The page is stepped back after every server reply, while a
     * network error closes the screen.
     */
    private class handleResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading text is set before show so that the dialog opens with the upload
            // message.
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
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    if (flag){
                        ToastUtil.toast(OaStartProcessWebActivity.this,"提交成功");
                    } else {
                        ToastUtil.toast(OaStartProcessWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(OaStartProcessWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(OaStartProcessWebActivity.this, "提交失败！");
            }
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // A timeout shows the network warning. A server error and every other failure show the
            // same request-failure message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(OaStartProcessWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(OaStartProcessWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(OaStartProcessWebActivity.this, R.string.warn_request_fail);
            }
            closeActivity();
        }
    }



    /**
     * index carries the attachment position from downloadPhoto to savePreviewFile, which saves the
     * image and starts the next request. A false "success" or a network error only shows a toast,
     * so no further request is made and getAffixList is not called.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index;

        public getDetailResponseListener(int i) {
            index = i;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    // The image arrives as a hex string and is turned into raw bytes by hex2byte.
                    String image = data.getString("image");
                    byte[] bytes = hex2byte(image);
                    savePreviewFile(bytes, index);
                } else {
                    Toast.makeText(OaStartProcessWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(OaStartProcessWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(OaStartProcessWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OaStartProcessWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
