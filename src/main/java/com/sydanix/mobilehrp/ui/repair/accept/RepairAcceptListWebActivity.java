/*
 * Hosts an HTML page in a bridge web view and acts as its native side. Once the first load is
 * complete it pushes the logged-in user's identity into the page. It exposes an object named
 * appMethod, through which the page asks for toasts, a loading dialog, the camera, barcode
 * scanning, attachment upload and download, and closing. Results go back by calling page functions
 * such as getBaseInfo, getAffixList, backtoresult, back and delAll. File-chooser callbacks from
 * the page are held in two fields until onActivityResult answers them, and local photos are read
 * or uploaded only from a few photo directories, two of which are emptied in onDestroy.
 */
package com.sydanix.mobilehrp.ui.repair.accept;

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

/**
 * Several entry points share this activity's state: web view client callbacks, the JavaScript
 * interface methods (which the web view calls on its own worker thread, hence the runOnUiThread
 * wrappers) and onActivityResult. Fields such as photoPath, uploadMessage, affixArray and mArray
 * carry data from one entry point to the next.
 */
public class RepairAcceptListWebActivity extends BaseActivity {
    private LoadingView mLoadingView;
    private BridgeWebView mWebView;
    /**
     * Guards the one-time getBaseInfo call in onPageFinished, so later in-page navigations and
     * reloads do not push the identity to the page again.
     */
    private Boolean isFirst = true;
    /**
     * Set to false when the chooser dialog opens and to true once the user picks camera or album.
     * The dialog's dismiss listener reads it to decide whether the pending file callback must be
     * answered with null right away.
     */
    private Boolean hasChoosed;

    /**
     * Request code tested in onActivityResult for the generic chooser branch; the chooser dialog
     * itself launches the camera with 3000 and the album with 3003.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Pending callback from the openFileChooser overloads. Each branch that answers it calls
     * onReceiveValue once and then sets it to null, so it is never answered twice.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser. It takes an array so the album can return several
     * images, and null reports a cancel.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Three photo roots under the shared files root. isAppPhotoFile accepts files below any of
     * them, and onDestroy deletes filesUri and mUrl but leaves copyFilesUri.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Destination of attachments downloaded by savePreviewFile; the paths written here are what
     * the page receives through getAffixList.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";

    /**
     * Target file for the camera, fixed before the camera app starts. It is kept in the saved
     * instance state because the activity may be recreated while the camera app is in front.
     */
    private String photoPath;
    /**
     * Index string passed in by the page's takePhoto call; compressImage uses it to name the
     * subfolder AffixInfo followed by this value.
     */
    private String mIndex;

    /**
     * Identity payload built once in initData and handed to the page's getBaseInfo.
     */
    private JSONObject mObj;
    /**
     * Attachment list from the page's downloadPhotos call; downloadPhoto and savePreviewFile walk
     * it by index, one request at a time.
     */
    private JSONArray affixArray;
    /**
     * Result built while downloading: groups shaped {type, names, urls}, where consecutive
     * attachments with the same attTypeName share a group.
     */
    private JSONArray mArray;

    /**
     * One dialog shared by the page's startLoading and stopLoading, the upload listener and the
     * end of the download chain.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so this runs first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_accept_list_web);

        // init must come before initData, because initData loads the URL into the web view that
        // init sets up with its clients and settings.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(RepairAcceptListWebActivity.this);

        mWebView = (BridgeWebView) findViewById(R.id.wv_repair_accept_list_web);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // Both the failed and the empty state of the loading view retry by reloading the current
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
        // 当点击链接时,希望覆盖而不是打开新窗口
        mWebView.setWebViewClient(new WebViewClient() {

            // Navigation stays in this web view only for the host of the current page. A link with
            // no host, or to another host, is swallowed by returning true without loading
            // anything. Example: on a page from host A, a link to A/x loads here, while a link to
            // host B does nothing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // Puts back the cache mode that webBack may have switched to
                // LOAD_CACHE_ELSE_NETWORK, so forward navigation fetches normally again.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url); // 加载新的url
                return true; // 返回true,代表事件已处理,事件流到此终止
            }

            // Serves local photos to the page. A URL containing the androidimg prefix is turned
            // into a file path by deleting the prefix, so the prefix followed by /x/Photos/rn1.jpg
            // becomes /x/Photos/rn1.jpg.
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    String urlPath = url.replace("http://androidimg", "");
                    File imageFile = new File(urlPath.trim());
                    // Only files below the directories accepted by isAppPhotoFile are streamed;
                    // any other path falls through to the default handling.
                    if (!isAppPhotoFile(imageFile)) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    try {
                        // The open stream is handed to the response and read by the web view. If
                        // the file is missing, the exception is printed and the default handling
                        // below runs.
                        FileInputStream fis = new FileInputStream(imageFile);
                        return new WebResourceResponse("image/jpg", "UTF-8", fis);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            // onPageFinished can fire before loading is complete and more than once. The progress
            // check together with isFirst makes getBaseInfo run only once, after the first full
            // load.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mWebView.getProgress() == 100) {
                    if (isFirst) {
                        // evaluateJavascript exists from KitKat on; older versions inject a
                        // javascript: URL instead. JSONObject.quote wraps the JSON as an escaped
                        // string literal, so the page receives a string it must parse, not an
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
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }
        });
        // The three openFileChooser overloads are not overrides, which is why they carry no
        // @Override; older web view versions look them up by signature. Every entry point stores
        // its callback and shows the same chooser dialog.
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
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
        WebSettings settings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();

        //设置Web视图
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // Debugging is off by default and turned on only when the application flags mark the build
        // as debuggable.
        mWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                mWebView.setWebContentsDebuggingEnabled(true);
            }
        }

        settings.setJavaScriptEnabled(true);                    //将其设置为true以便启用JavaScript。
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//js可以自动打开窗口
        settings.setBuiltInZoomControls(true);                  //设置其是否应该使用其内置变焦机件。
        settings.setPluginState(WebSettings.PluginState.ON);    //将PluginState设置为ON。
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH); //设置一个值，表明WebView可以如何显示页面的一部分。
        settings.setUseWideViewPort(true);                      //支持任意的分辨率
        settings.setLoadWithOverviewMode(true);                  //缩放至屏幕的大小
        settings.setSupportZoom(true);                          //支持缩放，默认为true。是下面那个的前提。
        settings.setDisplayZoomControls(false);                 //隐藏原生的缩放控件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持内容重新布局
        // supportMultipleWindows() only reads the current flag; the next line is the one that sets
        // it.
        settings.supportMultipleWindows();                      // 多窗口
        settings.setSupportMultipleWindows(true);               //设置webview支持多窗口
        settings.setDomStorageEnabled(true);                    //设置是否开启DOM存储API权限
        settings.setDatabaseEnabled(true);                      //设置是否开启数据库存储API权限
        settings.setAppCacheEnabled(true);                      //设置是否开启应用缓存
        settings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath()); // 设置缓存路径
        settings.setAllowFileAccess(true);                      //设置是否允许访问系统文件
        settings.setNeedInitialFocus(true);                     //设置当webview调用requestFocus时是否应该有节点获取焦点
        // SDK 19 及以上自动加载图片，否则不自动加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        // https页面按兼容模式加载http内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 设置可以获取焦点
        settings.setNeedInitialFocus(true);
        //设置编码格式
        settings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {

        mObj = new JSONObject();
        try {
            JSONObject mLoadInfo = new JSONObject();
            mLoadInfo.put("hrpId", LoginMessage.getUserId());
            mLoadInfo.put("hrpPwd", LoginMessage.getUserPwd());
            mLoadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            mLoadInfo.put("orgNo", LoginMessage.getOrgNo());
            mLoadInfo.put("authDate", getDate());
            // Interface type 3 sends context "ygt"; every other type sends an empty string.
            if (LoginMessage.getOrgInterfaceType() == 3) {
                mLoadInfo.put("context", "ygt");
            } else {
                mLoadInfo.put("context", "");
            }
            mObj.put("loadInfo", mLoadInfo);

            JSONObject mBaseInfo = new JSONObject();
            mBaseInfo.put("userPhone", LoginMessage.getUserPhone());
            mBaseInfo.put("userGuid", LoginMessage.getUserGuid());
            mBaseInfo.put("deptId", LoginMessage.getDeptId());
            mBaseInfo.put("departmentID", LoginMessage.getDeptGuid());
            mBaseInfo.put("departmentName", LoginMessage.getDeptName());
            mBaseInfo.put("hrpName", LoginMessage.getUserName());
            mBaseInfo.put("userId", LoginMessage.getId());
            mBaseInfo.put("dwbh", LoginMessage.getDwbh());
            mBaseInfo.put("dwbhName", LoginMessage.getDwbhName());
            mBaseInfo.put("employeeName", LoginMessage.getName());
            mBaseInfo.put("dwbhList", LoginMessage.getDwbhList());
            mObj.put("baseInfo", mBaseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The current time in milliseconds is appended as the v parameter, so every opening
        // requests a new URL instead of reusing a cached copy.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/repair3/accepted/loadinfo.html?type=app&v=") + System.currentTimeMillis());
        // The page reaches the object returned by appMethod() under the global name appMethod, for
        // example appMethod.toast(text).
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        return new Object() {
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(RepairAcceptListWebActivity.this, "提交成功！");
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
                        ToastUtil.toast(RepairAcceptListWebActivity.this, msg);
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
                        // 准备好接收照片的文件
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        // The file name is rn followed by the current millisecond count and .jpg,
                        // so photos taken one after another get distinct names.
                        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";

                        // 调用相机拍照
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(RepairAcceptListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String affix) {
                String attName = "";
                String attType = "";
                ArrayList<File> fileList = new ArrayList<File>();
                try {
                    JSONArray array = new JSONArray(affix);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String type = item.getString("type");
                        JSONArray names = item.getJSONArray("names");
                        JSONArray urls = item.getJSONArray("urls");
                        for (int j = 0; j < names.length(); j++) {
                            JSONObject nameObj = names.getJSONObject(j);
                            JSONObject urlObj = urls.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");
                            // 准备好照片
                            File file = new File(url);
                            // A file that does not exist or lies outside the photo directories is
                            // skipped together with its name and type, which keeps attFileName,
                            // attType and photos aligned. Example: two kept files of types A and B
                            // give attName "n1,n2" and attType "A,B".
                            if (file.exists() && isAppPhotoFile(file)) {
                                if (fileList.isEmpty()) {
                                    attType = type;
                                    attName = name;
                                } else {
                                    attName = attName + "," + name;
                                    attType += "," + type;
                                }
                                fileList.add(file);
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
                params.put("attFileName", attName);
                params.put("attType", attType);
                params.put("photos", fileList);

                // MultipartRequest posts these fields and files to the affix handle URI.
                // handleResponseListener shows the dialog while the request runs and sends the
                // page back afterwards.
                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // 60-second timeout, zero retries and zero backoff multiplier, so a slow upload is
                // never sent a second time.
                request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
                Netroid.addRequest(request);
            }

            @JavascriptInterface
            public void downloadPhotos(String affix) {
                try {
                    affixArray = new JSONArray(affix);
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


            @JavascriptInterface
            public void scan1() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), CaptureActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });
            }
        };
    }

    /**
     * 判断文件是否位于本页面使用的照片目录中
     */
    private boolean isAppPhotoFile(File file) {
        try {
            String path = file.getCanonicalPath();
            List<String> bases = new ArrayList<String>();
            bases.add(filesUri);
            bases.add(copyFilesUri);
            bases.add(mUrl);
            // getExternalFilesDir returns null when external storage is unavailable, and the
            // camera directory is then left off the list.
            File externalDir = getExternalFilesDir(null);
            if (externalDir != null) {
                bases.add(externalDir.getPath() + "/MobileOffice/Photos");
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
     * 文件下载
     */
    private void downloadPhoto(int i) {
        try {
            String id = affixArray.getJSONObject(i).getString("id");

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("attId", id);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());

            Request<JSONObject> request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params,
                    new getDetailResponseListener(i));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 十六进制字符串转字节
     */
    public static byte[] hex2byte(String str) {
        if (str == null)
            return null;
        // Trimming happens before the length check, so surrounding whitespace does not make the
        // length odd.
        str = str.trim();
        int len = str.length();
        if (len == 0 || len % 2 == 1)
            return null;
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i = i + 2) {
                b[i / 2] = (byte) Integer.decode("0X" + str.substring(i, i + 2)).intValue();
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the decoded bytes to a new file under mUrl and records it in mArray. It then either
     * requests the next attachment or, at the last index, dismisses the dialog and calls the
     * page's getAffixList with mArray as a quoted JSON string.
     */
    private void savePreviewFile(byte[] bytes, int i) {
        try {
            JSONObject obj = affixArray.getJSONObject(i);
            String attType = obj.getString("attTypeName");
            String attName = obj.getString("name");
            JSONObject group;

            // The name is rn followed by the current milliseconds, with no extension.
            String imageName = mUrl + "/rn" + new Date().getTime();
            InputStream input = new ByteArrayInputStream(bytes);
            File file = new File(imageName);
            // Creates mUrl when needed, since onDestroy deletes it.
            file.getParentFile().mkdirs();
            FileOutputStream output = new FileOutputStream(file);
            byte buffer[] = new byte[1024];
            int iLength = 0;
            while ((iLength = input.read(buffer)) != -1) {
                output.write(buffer, 0, iLength);
            }
            output.flush();
            output.close();
            input.close();
            // Grouping compares each attachment only with the one before it in affixArray, so only
            // consecutive runs merge. Example: types A, A, B, A give three groups: A with two
            // entries, B with one, A with one.
            if (i == 0) {
                group = new JSONObject();
                group.put("type", attType);
                JSONArray mNameArray = new JSONArray();
                JSONObject mNameObj = new JSONObject();
                mNameObj.put("name", attName);
                mNameArray.put(mNameObj);
                group.put("names", mNameArray);
                JSONArray mUrlArray = new JSONArray();
                JSONObject mUrlObj = new JSONObject();
                mUrlObj.put("url", file.getPath());
                mUrlArray.put(mUrlObj);
                group.put("urls", mUrlArray);

                mArray.put(group);
            } else {
                if (attType.equals(affixArray.getJSONObject(i - 1).getString("attTypeName"))) {
                    // 与上一个附件同类型，追加到最后一组
                    group = mArray.getJSONObject(mArray.length() - 1);

                    JSONObject mNameObj = new JSONObject();
                    mNameObj.put("name", attName);
                    group.getJSONArray("names").put(mNameObj);

                    JSONObject mUrlObj = new JSONObject();
                    mUrlObj.put("url", file.getPath());
                    group.getJSONArray("urls").put(mUrlObj);
                } else {
                    group = new JSONObject();
                    group.put("type", attType);
                    JSONArray mNameArray = new JSONArray();
                    JSONObject mNameObj = new JSONObject();
                    mNameObj.put("name", attName);
                    mNameArray.put(mNameObj);
                    group.put("names", mNameArray);
                    JSONArray mUrlArray = new JSONArray();
                    JSONObject mUrlObj = new JSONObject();
                    mUrlObj.put("url", file.getPath());
                    mUrlArray.put(mUrlObj);
                    group.put("urls", mUrlArray);

                    mArray.put(group);
                }
            }
            // The next download starts only after this one has been saved, so attachments are
            // fetched in order, one at a time.
            if (i < affixArray.length() - 1) {
                downloadPhoto(i + 1);
            } else {
                // Closes the dialog the page may have opened with startLoading.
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
     * Carries the index of the attachment being fetched through to savePreviewFile.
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
                    // data.image holds the file as a hex string, and hex2byte decodes it.
                    String image = response.getJSONObject("data").getString("image");
                    byte[] bytes = hex2byte(image);
                    savePreviewFile(bytes, index);
                } else {
                    // When success is false, the server's msg is shown and the chain stops here.
                    Toast.makeText(RepairAcceptListWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // Timeout, server and other errors each show their own toast, and the download chain
            // ends.
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairAcceptListWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairAcceptListWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairAcceptListWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the page to run delAll and then finishes at once, without waiting for the script's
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

    private void webBack() {
        // Switches to LOAD_CACHE_ELSE_NETWORK so the page's back() can reuse cached content;
        // shouldOverrideUrlLoading resets it to LOAD_DEFAULT on the next link. Going back is left
        // to the page's own back function, not to mWebView.goBack.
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

    // 选择拍照或相册
    private void openImageChooserActivity() {
        // hasChoosed lets the dismiss listener tell a cancel from a pick. Dismissing after a pick
        // leaves the callback for onActivityResult; dismissing without one answers it with null at
        // once.
        hasChoosed = false;
        // 准备好接收照片的文件
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";


        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setTitle("选择方式");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // uploadMessage is tested first, and only the first non-null callback is answered.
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

        TextView captureTV = dialogView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView albumTV = dialogView.findViewById(R.id.tv_dialog_asset_upload_type_album);

        captureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // 调用相机拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(RepairAcceptListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3000);
                // dismiss runs after hasChoosed has been set to true, so the dismiss listener
                // leaves the pending callback alone.
                dialog.dismiss();
            }
        });

        albumTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // ACTION_OPEN_DOCUMENT with EXTRA_ALLOW_MULTIPLE can return several images as
                // ClipData, which onActivityResultAboveL reads. The legacy callback only gets
                // data.getData().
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0
                && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            // A result without a comma is treated as a plain barcode. An empty one shows the
            // barcode format error; otherwise it goes to the page as {type: "result", result:
            // text}.
            String result = data.getExtras().getString("result");
            if (!result.contains(",")) {
                if (result.equals("")) {
                    Toast.makeText(RepairAcceptListWebActivity.this, "条码格式错误", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject obj = new JSONObject();

                    try {
                        obj.put("type", "result");
                        obj.put("result", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        // obj is concatenated as JSON text, so the page receives an object
                        // literal, unlike the quoted strings passed to getBaseInfo and
                        // getAffixList.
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
                // A comma means a structured code that StringtoMap splits into a map. If the text
                // has 资产名称, the number comes from 资产编号 when present, otherwise from 设备编号; without
                // 资产名称, number and name are read from keys "6" and "7". String.valueOf turns a
                // missing key into the text "null", which is not empty, so only empty values fail
                // the check.
                try {
                    Map<String, String> m = StringtoMap.splitStringtoMap(result);
                    String deviceNum = "";
                    String deviceName = "";

                    if (result.contains("资产名称")) {
                        if (result.contains("资产编号")) {
                            deviceNum = String.valueOf(m.get("资产编号"));
                        } else {
                            deviceNum = String.valueOf(m.get("设备编号"));
                        }
                        deviceName = String.valueOf(m.get("资产名称"));
                    } else {
                        deviceNum = String.valueOf(m.get("6"));
                        deviceName = String.valueOf(m.get("7"));
                    }

                    if (deviceName.equals("") || deviceNum.equals("")) {
                        Toast.makeText(RepairAcceptListWebActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject obj = new JSONObject();

                        try {
                            obj.put("type", "result");
                            // The fields are only checked; the page receives the whole raw scan
                            // text.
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
                    Toast.makeText(RepairAcceptListWebActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 1
                && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            String result = data.getExtras().getString("result");
            if (!result.contains(",")) {
                if (result.equals("")) {
                    Toast.makeText(RepairAcceptListWebActivity.this, "条码格式错误", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject obj = new JSONObject();

                    try {
                        obj.put("type", "relavance");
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
                    Map<String, String> m = StringtoMap.splitStringtoMap(result);
                    String deviceNum = "";
                    String deviceName = "";

                    if (result.contains("资产名称")) {
                        if (result.contains("资产编号")) {
                            deviceNum = String.valueOf(m.get("资产编号"));
                        } else {
                            deviceNum = String.valueOf(m.get("设备编号"));
                        }
                        deviceName = String.valueOf(m.get("资产名称"));
                    } else {
                        deviceNum = String.valueOf(m.get("6"));
                        deviceName = String.valueOf(m.get("7"));
                    }

                    if (deviceName.equals("") || deviceNum.equals("")) {
                        Toast.makeText(RepairAcceptListWebActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject obj = new JSONObject();

                        try {
                            obj.put("type", "relavance");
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
                    Toast.makeText(RepairAcceptListWebActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no callback pending, there is nothing to answer.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000
                && resultCode == RESULT_OK) {
            // The array callback goes through onActivityResultAboveL, which falls back to
            // photoPath when the intent carries no data. In this branch the legacy callback is
            // always given photoPath.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003
                && resultCode == RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                // Only the first selected image reaches the legacy callback.
                Uri result = data.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            // Cancelled or unmatched results answer whichever callback is pending with null, so
            // the page's file input is released.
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
     * Scales the image down with PictureUtil and writes it with BitmapCompressor to
     * filesUri/AffixInfo<mIndex>, keeping the original file name. It then registers the file with
     * the gallery and returns it, or returns null on IOException.
     */
    private File compressImage(String filePath) {
        try {
            File file = new File(filesUri + "/AffixInfo" + mIndex);
            if (!file.exists()) {
                file.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(filePath);//压缩一点
            String name = new File(filePath).getName();
            final File bitmapFile = new File(file, name); //将要保存图片的路径
            if (!bitmapFile.exists()) {
                bitmapFile.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, bitmapFile);
            //将保存的图片更新到图库中
            PictureUtil.galleryAddPic(this, bitmapFile.getAbsolutePath());
            return bitmapFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

        // Accepts only the three chooser codes, and only while a callback is pending; past this
        // point the callback is answered once and cleared at the end.
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003) || uploadMessageAboveL == null)
            return;

        Uri[] results = null;
        if (resultCode == RESULT_OK) {

            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri selectedUri = item.getUri();
                        results[i] = selectedUri;
                    }
                } else if (dataString != null) {
                    results = new Uri[1];
                    results[0] = Uri.parse(dataString);
                } else if (requestCode == 3000) {
                    // 相机返回了不带数据的 intent，照片在 photoPath
                    results = new Uri[1];
                    results[0] = Uri.fromFile(new File(photoPath));
                } else {
                    List<Uri> mSelected;
                    mSelected = Matisse.obtainResult(intent);
                    results = new Uri[mSelected.size()];
                    for (int i = 0; i < mSelected.size(); i++) {
                        results[i] = mSelected.get(i);
                    }
                }
            } else {
                // Camera apps that write to EXTRA_OUTPUT may return no intent at all, so the photo
                // is taken from photoPath. For the album with no intent, results stays null.
                if (requestCode == 3000) {
                    results = new Uri[1];
                    results[0] = Uri.fromFile(new File(photoPath));
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Listener for uploadPhotos. It shows the shared dialog with its own text while the request
     * runs and dismisses it in onFinish.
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
                // success reports on the call and data.flag on the save; both must be true for the
                // success toast.
                if (success) {
                    JSONObject dataObj = response.getJSONObject("data");
                    Boolean flag = dataObj.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(RepairAcceptListWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(RepairAcceptListWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(RepairAcceptListWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairAcceptListWebActivity.this, "提交失败！");
            }

            // 回退
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // A timeout shows the network-check message; server and other errors share the
            // request-failed message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairAcceptListWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(RepairAcceptListWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(RepairAcceptListWebActivity.this, R.string.warn_request_fail);
            }

            // A network failure closes the whole activity instead of going back, which also runs
            // delAll in the page.
            closeActivity();
        }

    }

    @Override
    protected void onDestroy() {
        // Clients are detached first so no callback reaches this activity during teardown. The
        // page is then blanked and its history cleared, and the view is removed from its parent
        // before destroy.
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
        // Deletes uploaded-photo and downloaded-attachment files so they do not outlive this
        // screen.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the camera target path across recreation; see onRestoreInstanceState.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the path only if nothing has set photoPath since recreation, so a path chosen
        // in the new instance is kept.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    /**
     * 在收到返回事件的时候，webview无法实现goback（）这样返回到上一页而是直接退出了，
     * 如果想要webview直接返回上一个js页面，那就不要finish，而是让webview往回走一步
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press, not to auto-repeat. With web history
        // the page's back() handles the key; otherwise closeActivity runs. The back key is
        // consumed either way.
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

}
