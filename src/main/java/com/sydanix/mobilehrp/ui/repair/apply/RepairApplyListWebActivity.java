/*
 * Hosts a repair-application web page in a BridgeWebView and acts as the native side of its
 * JavaScript bridge. After the first page load it hands the page login and user details through
 * getBaseInfo. The page then calls back through the "appMethod" object to take photos, scan codes,
 * upload attachments, download attachment previews and close the screen. Native results go back to
 * the page by calling global JavaScript functions (getBaseInfo, getAffixList, backtoresult, back,
 * delAll). File-chooser requests from the page share one dialog and one onActivityResult dispatch,
 * so the pending upload callbacks and photoPath are state shared across those calls.
 */
package com.sydanix.mobilehrp.ui.repair.apply;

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
import com.sydanix.mobilehrp.util.StringtoMap;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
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

public class RepairApplyListWebActivity extends BaseActivity {

    /**
     * Attachment list last sent by the page to downloadPhotos; downloadPhoto and savePreviewFile
     * read it by index while the chain of downloads runs.
     */
    private JSONArray affixArray;
    /**
     * Login and user details built in initData and passed to the page once, after the first full
     * load.
     */
    private JSONObject mObj;
    private LoadingView mLoadingView;
    /**
     * Set by takePhoto and used by compressImage to pick the AffixInfo subfolder.
     */
    private String mIndex;
    private BridgeWebView mWebView;
    private LoadingDialog loadingDialog;
    /**
     * Tells the chooser dialog's dismiss listener whether the user picked camera or album; if not,
     * the pending callback is cancelled.
     */
    private Boolean hasChoosed;

    private static final int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * File-chooser callback from the older openFileChooser entry points, which take a single Uri.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * File-chooser callback from onShowFileChooser, which takes an array of Uris; it must be
     * answered once, with null on cancel, before the page can open another chooser.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Grouped attachment list built by savePreviewFile and sent to the page through getAffixList
     * when every download is done.
     */
    private JSONArray mArray;
    /**
     * Makes onPageFinished call getBaseInfo only for the first fully loaded page, not after
     * reloads or navigation.
     */
    private Boolean isFirst = true;
    /**
     * Target file for the camera; takePhoto and openImageChooserActivity each set a new
     * timestamped name, and onSaveInstanceState keeps it across recreation.
     */
    private String photoPath;
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";//需要压缩的附件文件存放地址
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";//需要压缩的附件文件存放的缓存地址
    /**
     * Downloaded previews are written here; it is one of the folders that isLocalImageFile
     * accepts, and onDestroy clears it.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";//预览图片缓存地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before super.onCreate and setContentView, because window features
        // cannot be changed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_apply_list_web);

        // init must run first: initData loads the page into the mWebView that init finds and
        // configures.
        init();
        initData();
    }

    private void init() {

        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_repair_apply_list_web);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);

        // Both the failure and the empty states of the loading view retry by reloading the current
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
            // A URL containing "tel:" opens the dialer with the text after the last colon, so
            // "tel:123" dials 123. Any other URL loads in this WebView only when its host matches
            // the current page's host; otherwise returning true drops it. Before loading, the
            // cache mode goes back to LOAD_DEFAULT, which undoes the cache-first mode set by
            // webBack.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("tel:")) {
                    //分割出电话号码
                    String tel = url.substring(url.lastIndexOf(":") + 1);
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else {
                    String host = Uri.parse(url).getHost();
                    if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                        return true;
                    }
                    view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    view.loadUrl(url);
                    return true;
                }
            }

            //将页面中以 http://androidimg 开头的地址映射为本地图片文件
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    String content = url.replace("http://androidimg", "");
                    try {
                        File file = new File(content.trim());
                        if (isLocalImageFile(file)) {
                            FileInputStream input = new FileInputStream(file);
                            return new WebResourceResponse("image/jpg", "UTF-8", input);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            // The progress check skips onPageFinished calls made before the page is fully loaded.
            // JSONObject.quote turns the serialized mObj into a JavaScript string literal, so
            // getBaseInfo gets a string, not an object. Below KitKat, where evaluateJavascript
            // does not exist, a javascript: URL is loaded instead.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mWebView.getProgress() == 100) {
                    if (isFirst) {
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
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            //旧版 WebView 的文件选择回调
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Older WebView versions call these openFileChooser overloads by signature, so
                // they carry no @Override; all three store the single-Uri callback and open the
                // same dialog.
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

            // Returning true means this activity will answer filePathCallback later, through
            // onActivityResultAboveL or the dismiss listener.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        // Lets the WebView take focus on touch, so inputs in the page can get the keyboard.
        mWebView.requestFocusFromTouch();            //支持获取手势焦点

        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        mWebView.setWebContentsDebuggingEnabled(false);
        // WebView remote debugging is turned on only on KitKat and later, and only when the
        // application is built as debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                mWebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // 设置WebView 支持Javascript
        webSettings.setJavaScriptEnabled(true);            // 支持js

        // 允许 JS 自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setBuiltInZoomControls(true);                   //显示放大缩小 controler
        webSettings.setPluginState(WebSettings.PluginState.ON);     //支持插件
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Wide viewport together with overview mode makes the page lay out at its own width and
        // then scale down to fit the screen.
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSupportZoom(true);//设置可以支持缩放
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);

        // HTML5 API flags
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The app cache is kept in the app's private cache directory.
        webSettings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load HTTP resources the way the browser's compatibility mode
            // does.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//Https页面按兼容模式加载Http资源
        }

        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // mObj has the shape {loadInfo:{...}, baseInfo:{...}}, and onPageFinished reads it, so it
        // must be filled before the page finishes loading. A JSONException stops filling at the
        // failing key, and whatever was filled is still sent.
        mObj = new JSONObject();
        try {
            //登录认证信息
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId", LoginMessage.getUserId());
            loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfo.put("orgNo", LoginMessage.getOrgNo());
            loadInfo.put("authDate", getDate());
            // For interface type 3 the page gets the context "ygt"; for every other type it gets
            // an empty string.
            if (LoginMessage.getOrgInterfaceType() == 3) {
                loadInfo.put("context", "ygt");
            } else {
                loadInfo.put("context", "");
            }

            mObj.put("loadInfo", loadInfo);

            //基础信息
            JSONObject baseInfo = new JSONObject();
            baseInfo.put("userPhone", LoginMessage.getUserPhone());
            baseInfo.put("userGuid", LoginMessage.getUserGuid());
            baseInfo.put("deptId", LoginMessage.getDeptId());
            baseInfo.put("departmentID", LoginMessage.getDeptGuid());
            baseInfo.put("departmentName", LoginMessage.getDeptName());
            baseInfo.put("hrpName", LoginMessage.getUserName());
            baseInfo.put("userId", LoginMessage.getId());
            baseInfo.put("dwbh", LoginMessage.getDwbh());
            baseInfo.put("dwbhName", LoginMessage.getDwbhName());
            baseInfo.put("employeeName", LoginMessage.getName());
            baseInfo.put("dwbhList", LoginMessage.getDwbhList());
            mObj.put("baseInfo", baseInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current time in milliseconds is appended as the "v" query value, so each opening
        // asks for a fresh page instead of a cached copy.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://repair.example/MOPW/html/hrp/repair3/apply/loadinfo.html?type=app&v=") + System.currentTimeMillis());
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        return new Object() {

            @JavascriptInterface
            public void close() {
                // Shows the success toast and then closes the screen; closePage closes without the
                // toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(RepairApplyListWebActivity.this, "提交成功！");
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
            public void toast(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(RepairApplyListWebActivity.this, message);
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

            // mIndex is set right away on the bridge thread; the rest runs on the UI thread.
            @JavascriptInterface
            public void takePhoto(String index) {
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * 开启摄像头拍照
                         */
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/rn" + new Date().getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RepairApplyListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(intent, 3000);
                    }
                });

            }

            // str is a list of groups shaped {type, names:[{name}], urls:[{url}]}, the same shape
            // that savePreviewFile builds, and names and urls are matched by index. Only files
            // that exist inside the accepted local folders are sent. Their names and types are
            // joined with commas in the same order as the files, so two type-A files n1 and n2
            // give attFileName "n1,n2" and attType "A,A". A JSONException stops the scan, but
            // whatever was collected is still uploaded.
            @JavascriptInterface
            public void uploadPhotos(String sqdId, String str) {
                String fileName = "";
                String fileType = "";
                ArrayList<File> files = new ArrayList<>();
                try {
                    JSONArray affixList = new JSONArray(str);
                    for (int i = 0; i < affixList.length(); i++) {
                        JSONObject obj = affixList.getJSONObject(i);
                        String type = obj.getString("type");
                        JSONArray names = obj.getJSONArray("names");
                        JSONArray urls = obj.getJSONArray("urls");
                        for (int j = 0; j < names.length(); j++) {
                            JSONObject name = names.getJSONObject(j);
                            JSONObject url = urls.getJSONObject(j);
                            String fn = name.getString("name");
                            String path = url.getString("url");
                            File pic = new File(path);
                            if (pic.exists() && isLocalImageFile(pic)) {
                                // The first accepted file starts both lists without a leading
                                // comma; each later file appends ",name" and ",type", so the lists
                                // stay in step with files.
                                if (files.isEmpty()) {
                                    fileType = type;
                                    fileName = fn;
                                } else {
                                    fileName += "," + fn;
                                    fileType += "," + type;
                                }
                                files.add(pic);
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
                params.put("attFileName", fileName);
                params.put("attType", fileType);
                params.put("photos", files);

                MultipartRequest request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                //超时 60 秒，不重试
                request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0f));
                Netroid.addRequest(request);
            }

            // Resets both arrays and starts the sequential download at index 0. An empty list
            // makes the first getJSONObject throw inside downloadPhoto, which logs it, and
            // getAffixList is not called.
            @JavascriptInterface
            public void downloadPhotos(final String result) {
                try {
                    affixArray = new JSONArray(result);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void scan() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), CaptureActivity.class);
                        startActivityForResult(intent, 0);
                    }
                });
            }
        };
    }

    //判断文件是否位于本页面使用的图片目录中
    private boolean isLocalImageFile(File file) {
        // Accepts a file only when its canonical path lies inside one of the preview, upload,
        // upload-cache or camera folders. Canonical paths resolve ".." and symbolic links before
        // the comparison. Appending the separator to the root keeps a sibling folder from
        // matching: ".../Photos2/a.jpg" does not match the root ".../Photos". An IOException while
        // resolving gives false.
        List<String> bases = new ArrayList<>();
        bases.add(mUrl);
        bases.add(filesUri);
        bases.add(copyFilesUri);
        File externalDir = getExternalFilesDir(null);
        if (externalDir != null) {
            bases.add(externalDir.getPath() + "/MobileOffice/Photos");
        }
        try {
            String target = file.getCanonicalPath();
            for (String base : bases) {
                String root = new File(base).getCanonicalPath();
                if (target.startsWith(root + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests one attachment's detail by its "id". The listener carries the index, so the reply
     * is saved against the right entry. The next index is requested only after savePreviewFile has
     * stored this one, which keeps mArray in the same order as affixArray.
     */
    private void downloadPhoto(int index) {
        try {
            JSONObject jsonObject = affixArray.getJSONObject(index);
            String attId = jsonObject.getString("id");

            Map<String, Object> params = new HashMap<>();
            params.put("attId", attId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params,
                    new getDetailResponseListener(index));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads each pair of characters as one hexadecimal byte, so "1fff" becomes {0x1f, (byte)0xff},
     * that is {31, -1}. It returns null for null, empty or odd-length input, and for any pair that
     * Integer.decode rejects.
     */
    public static byte[] hex2byte(String str) { // 字符串转二进制
        if (str == null)
            return null;
        str = str.trim();
        int len = str.length();
        if (len == 0 || len % 2 == 1)
            return null;
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i += 2) {
                b[i / 2] = (byte) Integer.decode("0X" + str.substring(i, i + 2)).intValue();
            }
            return b;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Writes the bytes to a timestamped file with no extension under mUrl. It then adds the entry
     * to mArray and either requests the next attachment or, after the last one, sends the whole
     * list to the page. Any exception is only logged, so the chain stops at that index.
     */
    private void savePreviewFile(byte[] bfile, int index) {
        try {
            FileOutputStream fileOutputStream = null;
            InputStream ins = null;
            JSONObject object = affixArray.getJSONObject(index);
            String type = object.getString("attTypeName");
            String name = object.getString("name");

            String fileName = mUrl + "/rn" + new Date().getTime();

            ins = new ByteArrayInputStream(bfile);
            File file = new File(fileName);
            // Creates the preview folder on first use, since onDestroy deletes it.
            file.getParentFile().mkdirs();
            fileOutputStream = new FileOutputStream(file);
            byte[] b = new byte[1024];
            int nRead = 0;
            while ((nRead = ins.read(b)) != -1) {
                fileOutputStream.write(b, 0, nRead);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            ins.close();

            // An entry joins the last group only when its attTypeName equals the previous entry's;
            // any other entry starts a new group. Types A, A, B, A therefore give three groups: A
            // with two files, B with one, and A with one.
            if (index == 0) {
                JSONObject photoItem = new JSONObject();
                photoItem.put("type", type);
                JSONArray names = new JSONArray();
                JSONObject item = new JSONObject();
                item.put("name", name);
                names.put(item);
                photoItem.put("names", names);
                JSONArray urls = new JSONArray();
                JSONObject urlItem = new JSONObject();
                urlItem.put("url", file.getPath());
                urls.put(urlItem);
                photoItem.put("urls", urls);
                mArray.put(photoItem);
            } else {
                if (type.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))) {
                    //与上一个附件同类型，追加到最后一组
                    JSONObject photoItem = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject item = new JSONObject();
                    item.put("name", name);
                    photoItem.getJSONArray("names").put(item);
                    JSONObject urlItem = new JSONObject();
                    urlItem.put("url", file.getPath());
                    photoItem.getJSONArray("urls").put(urlItem);
                } else {
                    JSONObject photoItem = new JSONObject();
                    photoItem.put("type", type);
                    JSONArray names = new JSONArray();
                    JSONObject item = new JSONObject();
                    item.put("name", name);
                    names.put(item);
                    photoItem.put("names", names);
                    JSONArray urls = new JSONArray();
                    JSONObject urlItem = new JSONObject();
                    urlItem.put("url", file.getPath());
                    urls.put(urlItem);
                    photoItem.put("urls", urls);
                    mArray.put(photoItem);
                }
            }
            // The recursion ends at the last index, where the loading dialog is dismissed and the
            // grouped list is passed to getAffixList as a quoted JSON string.
            if (index < affixArray.length() - 1) {
                downloadPhoto(index + 1);
            } else {
                loadingDialog.dismiss();
                //将附件列表回传给页面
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
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the page to run delAll and then finishes right away. evaluateJavascript does not wait,
     * so finish does not depend on the script's result.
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
     * The cache-first mode makes the page's own back() navigation reuse cached pages; the next
     * same-host link in shouldOverrideUrlLoading sets LOAD_DEFAULT again.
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

    //弹出拍照/相册选择对话框
    private void openImageChooserActivity() {
        // hasChoosed is reset for each dialog, and photoPath gets a fresh timestamped name before
        // the camera may need it.
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime() + ".jpg";
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setTitle("选择方式");
        // When the dialog closes without a choice (back key, touch outside), the pending callback
        // gets null, which ends the page's chooser request so it can open another one later.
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
        TextView capture = (TextView) dialogView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView album = (TextView) dialogView.findViewById(R.id.tv_dialog_asset_upload_type_album);

        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //改变hasChoosed的值
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RepairApplyListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // The document picker allows multiple images; several selected images arrive as
                // ClipData, which onActivityResultAboveL reads.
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
     * Dispatches on the request code: 0 is the scanner, FILE_CHOOSER_RESULT_CODE and 3003 are
     * pickers, and 3000 is the camera. Any code or result code not matched, including a cancelled
     * camera or album, falls to the last branch, which answers the pending callback with null.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            // 扫码结果
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            // Text without a comma is sent as a plain barcode, and an empty result shows a format
            // error. Text with commas is parsed as key-value pairs: labelled keys when the
            // asset-name label is present, otherwise positional keys "6" and "7". Either way the
            // page's backtoresult gets {type:"result", result:<raw text>}, inserted as an object
            // literal, not as a quoted string.
            if (!result.contains(",")) {
                if (result.equals("")) {
                    Toast.makeText(this, "条码格式错误", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type", "result");
                        obj.put("result", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        mWebView.loadUrl("javascript:backtoresult(" + obj + ")");
                    } else {
                        mWebView.evaluateJavascript("backtoresult(" + obj + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                }
            } else {
                try {
                    Map<String, String> resultMap = StringtoMap.splitStringtoMap(result);
                    String assetId;
                    String assetName;
                    if (result.contains("资产名称")) {
                        // When the text has no asset-number label, the equipment-number label is
                        // used for the id.
                        assetId = result.contains("资产编号") ? String.valueOf(resultMap.get("资产编号")) : String.valueOf(resultMap.get("设备编号"));
                        assetName = String.valueOf(resultMap.get("资产名称"));
                    } else {
                        assetId = String.valueOf(resultMap.get("6"));
                        assetName = String.valueOf(resultMap.get("7"));
                    }
                    if (assetName.equals("") || assetId.equals("")) {
                        Toast.makeText(this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", "result");
                            obj.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mWebView.loadUrl("javascript:backtoresult(" + obj + ")");
                        } else {
                            mWebView.evaluateJavascript("backtoresult(" + obj + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // The single Uri is null when the picker returned no data or was not RESULT_OK; the
            // array callback builds its own result in onActivityResultAboveL.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            // 系统相机回调处理
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                // For the single-Uri callback the camera result is always the file at photoPath,
                // because the camera writes there and returns no data.
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {
            // 相册回调处理
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                Uri uri = data.getData();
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
     * Scales the image at oldPath down and writes it to filesUri/AffixInfo<mIndex>/<same file
     * name>, so images from the same index share a folder and a repeated name overwrites the
     * earlier file. The new file is then registered with the gallery. It returns null on
     * IOException.
     */
    private File compressImage(String oldPath) {
        try {

            File compressedImage = new File(filesUri + "/AffixInfo" + mIndex);
            if (!compressedImage.exists()) {
                compressedImage.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(oldPath);
            File file = new File(oldPath);
            File outputFile = new File(compressedImage, file.getName());
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            // The value 150 is passed unchanged to BitmapCompressor.compressBitmap.
            BitmapCompressor.compressBitmap(bitmap, 150, outputFile);

            PictureUtil.galleryAddPic(this, outputFile.getAbsolutePath());

            return outputFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the Uri array for onShowFileChooser. The order of preference is: ClipData for
     * multiple picks, then the data string for a single pick, then the photoPath file for the
     * camera, then Matisse's result list. A camera result with no intent also uses photoPath. A
     * result that is not RESULT_OK sends null, and the callback is cleared in every case so it is
     * answered once.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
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
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (requestCode == 3000) {
                        results = new Uri[]{Uri.fromFile(new File(photoPath))};
                    } else {
                        List<Uri> uris = Matisse.obtainResult(intent);
                        results = new Uri[uris.size()];
                        for (int i = 0; i < uris.size(); i++) {
                            results[i] = uris.get(i);
                        }
                    }
                }
            } else if (requestCode == 3000) {
                results = new Uri[]{Uri.fromFile(new File(photoPath))};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The clients are removed and a blank page loaded so no callbacks reach this activity. The
        // view is detached from its parent before destroy(), because a WebView should not be
        // destroyed while it is still attached.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        // Only the upload folder and the preview folder are cleared here; the cache folder and
        // camera photos are left in place.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path, because the activity can be recreated while the camera app
        // is in front.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // The restored path is used only when photoPath has not already been set.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = outState.getString("photoPath");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, so a held key does not navigate several times.
        // If the WebView has history, the page's back() runs; otherwise the screen closes. Either
        // way the event is consumed.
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
     * Handles one attachment-detail reply. On success it decodes the hex "image" field and saves
     * it, which continues the download chain. If "success" is false it shows the server message
     * and requests nothing more.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Missing fields or a decode failure land in the catch, which only logs the error.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject result = response.getJSONObject("data");
                    String img = result.getString("image");
                    byte[] bfile = hex2byte(img);
                    savePreviewFile(bfile, index);
                } else {
                    Toast.makeText(RepairApplyListWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Timeouts, server errors and every other error each get their own toast; none of them
            // requests the next attachment.
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairApplyListWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairApplyListWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairApplyListWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the loading dialog for the whole upload and dismisses it in onFinish. The toast
     * depends on two checks: the top-level "success" and then data.flag.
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
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(RepairApplyListWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(RepairApplyListWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(RepairApplyListWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairApplyListWebActivity.this, "提交失败！");
            }
            // The page goes back one step after every reply that reaches onSuccess, whatever the
            // server's flags were.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairApplyListWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(RepairApplyListWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(RepairApplyListWebActivity.this, R.string.warn_request_fail);
            }
            // A network or server failure closes the whole screen after the toast, unlike
            // onSuccess, which only goes back within the page.
            closeActivity();
        }
    }
}
