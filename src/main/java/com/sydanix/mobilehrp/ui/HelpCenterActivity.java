/*
 * Hosts a help-center web page in a bridged WebView and gives it native services. After the page's
 * first full load it receives the signed-in user's credentials and department info, and it calls
 * back through the appMethod object to close the screen, show toasts and a loading dialog, take
 * photos, upload attachments and download them. Photo selection goes through the WebView
 * file-chooser callbacks, a capture-or-album dialog and onActivityResult, which compresses the
 * chosen image into a per-index folder and hands its file URI to the page. Downloads run as a
 * chain: downloadPhoto requests one attachment, its listener decodes the hex image, and
 * savePreviewFile writes it and starts the next, until the grouped list goes to the page's
 * getAffixList.
 */
package com.sydanix.mobilehrp.ui;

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
import android.view.WindowManager;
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
 * Shared mutable fields below are written from JavaScript bridge calls, WebView callbacks and
 * network listeners, so their values at any moment depend on the order in which the page triggers
 * those paths.
 */
public class HelpCenterActivity extends BaseActivity {
    private BridgeWebView mWebView;
    private LoadingView mLoadingView;
    private LoadingDialog loadingDialog;

    /**
     * Pending callback from the openFileChooser overloads; set before the choice dialog opens and
     * set back to null once a Uri or null has been delivered, so each callback is answered once.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; answered with an array, or null on cancel, in
     * onActivityResultAboveL, onActivityResult's fallback branch or the dialog's dismiss listener.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private int FILE_CHOOSER_RESULT_CODE = 1000;

    /**
     * Target file for the camera and destination of the album copy; rebuilt with a millisecond
     * timestamp whenever a choice dialog opens or takePhoto runs, and read again in
     * onActivityResult, so a second request before a result arrives replaces it.
     */
    private String photoPath;
    /**
     * Root for compressed photos: compressImage writes under AffixInfo<mIndex> subfolders here,
     * uploadPhotos and the image interceptor accept only files below it or mUrl, and onDestroy
     * empties it.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos"; //压缩后的图片存放路径
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Folder for attachments written by savePreviewFile; isAppImageFile also accepts files below
     * it, and onDestroy empties it.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache"; //附件存放路径

    /**
     * Payload pushed once to the page's getBaseInfo: loadInfo holds the login fields plus
     * authDate, and baseInfo holds department and user identity.
     */
    private JSONObject mObj;
    private Boolean hasChoosed;
    /**
     * Lets getBaseInfo run only on the first page finish that reports 100 percent progress; later
     * navigations and reloads do not resend it.
     */
    private Boolean isFirst = true;
    /**
     * Index passed by the page to takePhoto; compressImage appends it to the folder name, and a
     * null value turns into the text null by string concatenation.
     */
    private String mIndex;
    /**
     * Host of the home URL; shouldOverrideUrlLoading keeps only navigations to exactly this host
     * inside the WebView.
     */
    private String mHomeHost;

    /**
     * Attachment list from the latest downloadPhotos call; each entry needs id, attTypeName and
     * name, and downloadPhoto and savePreviewFile read it by index.
     */
    private JSONArray affixArray;
    /**
     * Grouped download result being built for getAffixList; reset to empty at the start of each
     * downloadPhotos call.
     */
    private JSONArray mArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // init installs the WebView clients before initData loads the first URL, so interception
        // and the first-finish hook are already active for that load.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);

        mWebView = (BridgeWebView) findViewById(R.id.wv_office_hrp_help_center_web);
        // Uses the platform empty id; tapping it in either its failed or its empty state just
        // reloads the current page.
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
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
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // getHost returns null for URLs without an authority, such as javascript: or
                // mailto: links, and those are swallowed like links to other hosts.
                String host = Uri.parse(url).getHost();
                if (host == null || !host.equals(mHomeHost)) {
                    // Returning true without loading means links to any other host do nothing;
                    // they are neither shown here nor handed to another app.
                    return true;
                }
                // Undoes the cache-first mode that webBack sets, so forward in-host navigation
                // fetches normally again.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    String imgurl = url.replace("http://androidimg", "");
                    try {
                        File imgFile = new File(imgurl.trim());
                        // Paths outside the two app image folders fall through to normal handling
                        // instead of being read from disk.
                        if (!isAppImageFile(imgFile)) {
                            return super.shouldInterceptRequest(view, url);
                        }
                        // The stream is handed to the WebView, which reads it; a missing file
                        // lands in the catch and also falls through to the default.
                        FileInputStream fis = new FileInputStream(imgFile);
                        return new WebResourceResponse("image/jpg", "UTF-8", fis);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire for frames or redirects while progress is still below
                // 100, so both conditions gate the single base-info push.
                if (mWebView.getProgress() == 100 && isFirst) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        // quote turns the JSON text into a JavaScript string literal, so
                        // getBaseInfo receives a string that the page must parse itself, not an
                        // object.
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

        mWebView.setWebChromeClient(new WebChromeClient() {
            // These openFileChooser overloads carry no override; older WebView versions find them
            // by signature, so their exact parameter lists matter.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @SuppressWarnings("all")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // The default implementation denies the request, so the page gets no
                // web-permission access such as camera or microphone through this route.
                super.onPermissionRequest(request);
            }
        });

        //WebView设置
        WebSettings settings = mWebView.getSettings();

        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        mWebView.setWebContentsDebuggingEnabled(false);
        // Remote debugging is switched on only for debuggable builds; the unconditional false call
        // above leaves it off for all others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4版本以上
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                mWebView.setWebContentsDebuggingEnabled(true);
            }
        }

        //WebView中JavaScript的使用
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setBuiltInZoomControls(true);//设置WebView缩放图标
        settings.setPluginState(WebSettings.PluginState.ON);//设置插件启用状态
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//设置网页渲染优选级
        settings.setUseWideViewPort(true);// 让webView读取网页设置的viewport
        settings.setLoadWithOverviewMode(true);//页面宽度大于屏幕宽度时缩放网页内容
        settings.setSupportZoom(true);//支持缩放
        settings.setDisplayZoomControls(false);//隐藏webview缩放按钮
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 关键点，用于优化H5的布局定义的。
        settings.supportMultipleWindows();
        settings.setSupportMultipleWindows(true); // 设置支持多窗口
        settings.setDomStorageEnabled(true);// 开启 DOM storage API（HTML5本地存储功能）
        settings.setDatabaseEnabled(true);// 开启 database storage API
        settings.setAppCacheEnabled(true);// 开启 Application Caches 功能
        // App-cache files are kept in this app's internal cache directory.
        settings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);// 允许访问文件
        settings.setNeedInitialFocus(true);//当webview调用requestFocus时为webview设置节点
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);// 加载图片资源（系统大于4.4）
        } else {
            settings.setLoadsImagesAutomatically(false);//不自动加载图片
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//https页面按兼容模式加载http资源
        }
        settings.setNeedInitialFocus(true);//当webview调用requestFocus时为webview设置节点
        settings.setDefaultTextEncodingName("UTF-8");//设置编码格式

    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // mObj must be complete before the page finishes loading, because onPageFinished reads it;
        // a JSONException keeps whatever keys were already added.
        mObj = new JSONObject();
        try {
            JSONObject pamObj = new JSONObject();
            pamObj.put("hrpId", LoginMessage.getUserId());
            pamObj.put("hrpPwd", LoginMessage.getUserPwd());
            pamObj.put("hrpUnitId", LoginMessage.getUserUnitId());
            pamObj.put("orgNo", LoginMessage.getOrgNo());
            pamObj.put("authDate", getDate());
            mObj.put("loadInfo", pamObj);

            JSONObject userObj = new JSONObject();
            userObj.put("departmentID", LoginMessage.getDeptGuid());
            userObj.put("departmentName", LoginMessage.getDeptName());
            userObj.put("hrpName", LoginMessage.getUserName());
            userObj.put("userGuid", LoginMessage.getUserGuid());
            mObj.put("baseInfo", userObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The current time in milliseconds fills the v parameter, so every launch asks for a
        // distinct URL and the first load is not answered from cache.
        String homeUrl = com.sydanix.mobileoffice.AppConfig.server("http://helpcenter.example/MOPW/html/hrp/helpCenter.html?type=app&v=") + System.currentTimeMillis();
        // Taken from the very string that is loaded, so the host check in shouldOverrideUrlLoading
        // matches the home page.
        mHomeHost = Uri.parse(homeUrl).getHost();
        mWebView.loadUrl(homeUrl);
        // 添加接口给web调用
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        return new Object() {
            /**
             * 关闭页面
             */
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the success toast and then closes through closeActivity, which
                        // also calls the page's delAll before finishing.
                        ToastUtil.toast(HelpCenterActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            /**
             * 关闭页面
             */
            @JavascriptInterface
            public void closePage() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }

            /**
             * toast提示
             *
             * @param msg
             */
            @JavascriptInterface
            public void toast(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(HelpCenterActivity.this, msg);
                    }
                });
            }

            /**
             * 加载中
             */
            @JavascriptInterface
            public void startLoading() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
            }

            /**
             * 加载完毕
             */
            @JavascriptInterface
            public void stopLoading() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            /**
             * 拍照
             *
             * @param index
             */
            @JavascriptInterface
            public void takePhoto(String index) {
                // mIndex is stored before the camera opens, so that compressImage, run later from
                // onActivityResult, files the photo under AffixInfo<index>.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent it;
                        // Same path scheme as openImageChooserActivity; onActivityResult reads
                        // photoPath again to find the captured image.
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/rn" + new Date().getTime() + ".jpg";
                        it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // From Android N a file URI inside an intent raises
                        // FileUriExposedException, so a FileProvider content URI is passed
                        // instead, with the read-permission flag added.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(HelpCenterActivity.this, "com.sydanix.mobileoffice" + ".fileProvider", new File(photoPath)));
                        } else {
                            it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        // Request code 3000 routes the result to the camera branch of
                        // onActivityResult; with no chooser callback pending, the photo is
                        // compressed there but nothing is delivered to the page.
                        startActivityForResult(it, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String data) {
                // Names and types are built as comma-joined strings in the same order as photos,
                // so the n-th name and n-th type describe the n-th file.
                String fileNames = "";
                String fileTypes = "";
                ArrayList<File> photos = new ArrayList<>();
                try {
                    // This local array is separate from the affixArray field used by downloads;
                    // the expected shape is [{type, names:[{name}], urls:[{url}]}], the same shape
                    // savePreviewFile builds for getAffixList.
                    JSONArray affixArray = new JSONArray(data);
                    for (int i = 0; i < affixArray.length(); i++) {
                        JSONObject typeObj = affixArray.getJSONObject(i);
                        String type = typeObj.getString("type");
                        JSONArray attNameArray = typeObj.getJSONArray("names");
                        JSONArray attUrlArray = typeObj.getJSONArray("urls");
                        for (int j = 0; j < attNameArray.length(); j++) {
                            JSONObject nameObj = attNameArray.getJSONObject(j);
                            // urls is read at the same position j as names, so the two arrays must
                            // be equally long; a shorter urls array throws and ends parsing.
                            JSONObject urlObj = attUrlArray.getJSONObject(j);
                            String attName = nameObj.getString("name");
                            String url = urlObj.getString("url");
                            File file = new File(url);
                            // Only existing files inside the app image folders are sent; e.g.
                            // entries A:[p0,p1] and B:[p2] with p1 missing give photos [p0,p2],
                            // attFileName n0,n2 and attType A,B.
                            if (file.exists() && isAppImageFile(file)) {
                                if (photos.isEmpty()) {
                                    fileTypes = type;
                                    fileNames = attName;
                                } else {
                                    fileNames += ("," + attName);
                                    fileTypes += ("," + type);
                                }
                                photos.add(file);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure keeps what was gathered so far, and the upload is still
                    // sent, possibly with no photos at all.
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
                params.put("attType", fileTypes);
                params.put("photos", photos);
                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // A 60-second timeout with zero retries and a zero backoff multiplier, so a slow
                // upload is never sent a second time.
                request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
                Netroid.addRequest(request);
            }

            /**
             * 下载附件
             *
             * @param data
             */
            @JavascriptInterface
            public void downloadPhotos(String data) {
                try {
                    // A new download replaces the list and clears the grouped result; from here
                    // the chain is driven one item at a time by the response listener.
                    affixArray = new JSONArray(data);
                    mArray = new JSONArray();
                    // An empty list makes getJSONObject(0) throw inside downloadPhoto, which
                    // catches it, so nothing is requested and the page gets no callback.
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 请求后台获取附件
     *
     * @param index
     */
    private void downloadPhoto(int index) {
        // Posts one detail request for the attachment at index, carrying its id and the login
        // fields; the listener is bound to the same index so the reply is saved in order and the
        // next item can follow.
        try {
            String attId = affixArray.getJSONObject(index).getString("id");
            Map<String, Object> map = new HashMap<>();
            map.put("attId", attId);
            map.put("hrpId", LoginMessage.getUserId());
            map.put("hrpPwd", LoginMessage.getUserPwd());
            map.put("hrpUnitId", LoginMessage.getUserUnitId());
            map.put("authDate", DateUtil.getCurrDate());
            map.put("orgNo", LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, map, new getDetailResponseListener(index)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将16进制字符串转为byte[]
     *
     * @param hex 16进制字符串
     * @return byte[]，无效输入时为null
     */
    public static byte[] hex2byte(String hex) {
        // Each pair of hex characters makes one byte: "0aff" gives {0x0a, (byte) 0xff}, that is
        // {10, -1}. Null input, input that is empty after trimming, and odd-length input all
        // return null.
        if (hex == null) {
            return null;
        }
        String newHex = hex.trim();
        int len = newHex.length();
        if (len == 0 || len % 2 == 1) {
            return null;
        }
        byte[] bytes = new byte[len / 2];

        try {
            for (int i = 0; i < newHex.length(); i = i + 2) {
                // Integer.decode with the 0X prefix reads the pair as hex; a pair that is not hex,
                // such as "zz", throws, and the whole result becomes null.
                bytes[i / 2] = (byte) Integer.decode("0X" + newHex.substring(i, i + 2)).intValue();
            }
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 保存图片附件
     *
     * @param data
     * @param index
     */
    private void savePreviewFile(byte[] data, int index) {
        try {
            // Writes one downloaded image to a new file under mUrl and merges its name and path
            // into mArray, then either fetches the next index or, after the last one, hands the
            // grouped list to the page.
            JSONObject jsonObject = affixArray.getJSONObject(index);
            String type = jsonObject.getString("attTypeName");
            String name = jsonObject.getString("name");
            // The file name is rn plus the current millisecond time, with no extension.
            String url = mUrl + "/rn" + new Date().getTime();
            // A null array from hex2byte makes this constructor throw a NullPointerException; it
            // is not caught here but in the listener's onSuccess, so no later items are fetched.
            InputStream is = new ByteArrayInputStream(data);
            File tempFile = new File(url);
            // Creates mUrl on first use; the file itself is created by the output stream.
            tempFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(tempFile);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
            // Consecutive attachments with the same attTypeName share one entry: types A, A, B
            // give [{A, names [n0,n1], urls [u0,u1]}, {B, [n2], [u2]}], while A, B, A give three
            // entries, because only the previous item is compared.
            if (index == 0) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("type", type);
                JSONArray nameArr = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", name);
                nameArr.put(nameObj);
                dataObj.put("names", nameArr);
                JSONArray urlArr = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", tempFile.getPath());
                urlArr.put(urlObj);
                dataObj.put("urls", urlArr);
                mArray.put(dataObj);
            } else {
                if (type.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))) {
                    // 与上一个附件同类型，追加到最后一个分组
                    JSONObject dataObj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    dataObj.getJSONArray("names").put(nameObj);
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", tempFile.getPath());
                    dataObj.getJSONArray("urls").put(urlObj);
                } else {
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("type", type);
                    JSONArray nameArr = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", name);
                    nameArr.put(nameObj);
                    dataObj.put("names", nameArr);
                    JSONArray urlArr = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", tempFile.getPath());
                    urlArr.put(urlObj);
                    dataObj.put("urls", urlArr);
                    mArray.put(dataObj);
                }
            }

            // Each save starts the next request, so downloads run strictly in sequence and a
            // failed item stops the rest.
            if (index < affixArray.length() - 1) {
                downloadPhoto(index + 1);
            } else {
                // After the last item the loading dialog is dismissed and the grouped list goes to
                // getAffixList as a quoted JSON string.
                loadingDialog.dismiss();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    //4.4之前html上方法调用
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
            // An I/O or JSON failure prints the trace and stops the chain; the page is not told.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isAppImageFile(File file) {
        try {
            // Canonical paths resolve .. segments and symbolic links, so a path like
            // <filesUri>/../other is judged by where it really points.
            String path = file.getCanonicalPath();
            // The appended separator makes this a folder test: a sibling such as
            // ReimburseUploadedPhotosX does not match, and only files below a folder count, not
            // the folder itself.
            return path.startsWith(new File(filesUri).getCanonicalPath() + File.separator)
                    || path.startsWith(new File(mUrl).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside both folders.
            return false;
        }
    }

    /**
     * 关闭当前界面
     */
    private void closeActivity() {
        // The page's delAll is invoked before finish; evaluateJavascript runs asynchronously, so
        // finish does not wait for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //4.4之前html上方法调用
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
     * 返回
     */
    private void webBack() {
        // Cache-first mode makes the page's back navigation prefer cached copies;
        // shouldOverrideUrlLoading sets LOAD_DEFAULT again on the next in-host link.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //4.4之前html上方法调用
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
     * 拍照或者从图库中选择
     */
    private void openImageChooserActivity() {
        // hasChoosed tells the dismiss listener whether a camera or album intent was started; it
        // is reset here so an earlier choice cannot suppress the cancel path.
        hasChoosed = false;
        // A fresh timestamped path is chosen before the dialog appears; the camera writes there,
        // and the album branch later copies the picked image there.
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        // Dismissing by back or an outside tap leaves hasChoosed false, so the pending callback is
        // answered with null and the page's chooser is released.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!hasChoosed) {
                    // The older callback is checked first; only one of the two is answered.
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
        TextView mCapture = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView mAlbum = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);
        mCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(HelpCenterActivity.this, "com.sydanix.mobileoffice" + ".fileProvider", new File(photoPath)));
                } else {
                    it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(it, 3000);
                // hasChoosed is already true, so this dismiss does not cancel the callback, which
                // stays pending until onActivityResult.
                dialog.dismiss();
            }
        });
        mAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                Intent it = new Intent(Intent.ACTION_PICK);
                it.setType("image/*");
                // Request code 3003 sends the picked image to the album branch, which copies it to
                // photoPath before compressing.
                startActivityForResult(it, 3003);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Three result paths: the chooser code, camera (3000) and album (3003); any other code, or
        // a camera or album result that is not RESULT_OK, lands in the last branch and answers the
        // pending callback with null.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancelled result or a missing intent gives a null Uri for the older callback.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == RESULT_OK) {
            Uri result;
            // The camera wrote to photoPath; the page receives the compressed copy under filesUri
            // as a file URI, or null if compression failed.
            File file = compressImage(photoPath);
            if (file == null || !file.exists()) {
                result = null;
            } else {
                result = Uri.fromFile(file);
            }
            // The array callback builds its own answer in onActivityResultAboveL; the Uri computed
            // here serves only the older single-Uri callback.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            Uri result;
            if (intent == null) {
                result = null;
            } else {
                // The picked content URI is resolved to a real path and copied to photoPath, so it
                // can be compressed like a camera photo.
                FileUtil.CopySdcardFile(FileUtil.getRealPathFromUri(HelpCenterActivity.this, intent.getData()), photoPath);
                File file = compressImage(photoPath);
                if (file == null || !file.exists()) {
                    result = null;
                } else {
                    result = Uri.fromFile(file);
                }
            }
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            // Covers cancellation and unknown codes; clearing the field after answering keeps the
            // same callback from being called twice.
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
     * Writes a reduced copy of the image at path into filesUri/AffixInfo<mIndex>/ under the same
     * file name, e.g. Photos/rn123.jpg becomes AffixInfo2/rn123.jpg for mIndex "2", registers it
     * with the gallery and returns it; an IOException returns null, and a later image with the
     * same name in the same folder overwrites the earlier one.
     */
    private File compressImage(String path) {
        try {
            File decodeFile = new File(filesUri + "/AffixInfo" + mIndex);
            if (!decodeFile.exists()) {
                decodeFile.mkdirs();
            }
            // The bitmap is decoded from the original path; the original file under Photos is not
            // deleted here.
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            File oldFile = new File(path);
            String picName = oldFile.getName();
            decodeFile = new File(decodeFile, picName);
            if (!decodeFile.exists()) {
                decodeFile.createNewFile();
            }
            //压缩图片并写入文件
            BitmapCompressor.compressBitmap(bitmap, 150, decodeFile);
            PictureUtil.galleryAddPic(this, decodeFile.getAbsolutePath());
            return decodeFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the Uri[] answer for the onShowFileChooser callback and clears uploadMessageAboveL
     * after answering. Camera results give the compressed photo, album results give a compressed
     * copy of the picked image, other codes give the ClipData URIs or the single data URI
     * unchanged, and anything else gives null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Returns without answering for unknown codes, or when no array callback is pending.
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003)
                || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null && requestCode != 3000) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections arrive as ClipData; when a single data string is also
                // present, it replaces that array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    // For the album, the picked image is copied into photoPath and compressed, so
                    // the page gets a file URI under filesUri instead of the gallery's content
                    // URI.
                    if (requestCode == 3003) {
                        FileUtil.CopySdcardFile(FileUtil.getRealPathFromUri(HelpCenterActivity.this, intent.getData()), photoPath);
                        File file = compressImage(photoPath);
                        if (file == null || !file.exists()) {
                            results = null;
                        } else {
                            results = new Uri[]{Uri.fromFile(file)};
                        }
                    } else {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            } else if (requestCode == 3000) {
                File file = compressImage(photoPath);
                if (file == null || !file.exists()) {
                    results = null;
                } else {
                    results = new Uri[]{Uri.fromFile(file)};
                }
            }
        }
        // A null array tells the page that the choice was cancelled or that compression failed.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    // 响应文件上传的回调
    private class handleResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Shows the loading dialog with its own text while the multipart upload runs; onFinish
         * hides it.
         */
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
                // Two levels of success: success false shows the server's msg, while success true
                // still needs data.flag true to count as submitted; a missing key falls into the
                // JSONException branch.
                Boolean isSuccess = response.getBoolean("success");
                String msg = response.getString("msg");
                if (isSuccess) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(HelpCenterActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(HelpCenterActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(HelpCenterActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(HelpCenterActivity.this, "提交失败！");
            }
            // The page's back is invoked after every successful HTTP response, whatever the flags
            // said.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(HelpCenterActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(HelpCenterActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(HelpCenterActivity.this, R.string.warn_request_fail);
            }
            // Any network error toasts a message and closes the whole screen, while download
            // errors only toast.
            closeActivity();
        }
    }

    // 获取附件详情的回调
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

        private int index;

        /**
         * Carries the attachment index, so the reply is saved at the right position and the chain
         * can continue from it.
         */
        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // On success, data.image holds the attachment bytes as a hex string, which
                // hex2byte decodes for savePreviewFile; on failure the server's msg is shown and
                // no further item is fetched. Any exception, including a null decode result, ends
                // in the catch below.
                Boolean isSuccess = response.getBoolean("success");
                String msg = response.getString("msg");

                if (isSuccess) {
                    JSONObject dataObj = response.getJSONObject("data");
                    String image = dataObj.getString("image");
                    byte[] imgBytes = hex2byte(image);
                    savePreviewFile(imgBytes, index);
                } else {
                    Toast.makeText(HelpCenterActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            // A download error only shows a toast; the chain stops at this index.
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(HelpCenterActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(HelpCenterActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(HelpCenterActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both clients so no callback reaches a finished activity, loads a blank page and
        // clears history, then removes the view from its parent before destroying it.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        // Deletes the compressed photos and the downloaded attachments, so files served to the
        // page go with the screen; the originals under Photos are not touched here.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled; held-key repeats go to the default handler.
        // With web history the page's back() runs, otherwise the screen closes through delAll and
        // finish.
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
