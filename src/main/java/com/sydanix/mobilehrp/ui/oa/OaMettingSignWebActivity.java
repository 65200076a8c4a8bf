/*
 * Hosts a web sign-in page in a bridge WebView and acts as its native side. After the first full
 * page load it injects the login and profile data as a quoted JSON string through getBaseInfo. The
 * page then calls back through the "appMethod" object to close, show toasts or loading, take
 * photos, upload attachments or download them. File inputs on the page open a capture/album
 * dialog; the result returns in onActivityResult and goes to whichever ValueCallback the chrome
 * client stored. Downloads run one at a time through downloadPhoto, getDetailResponseListener and
 * savePreviewFile, which groups the saved files into mArray and hands it to getAffixList after the
 * last one.
 */
package com.sydanix.mobilehrp.ui.oa;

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
 * 会议签到
 */

public class OaMettingSignWebActivity extends BaseActivity {

    /**
     * Shown and hidden by the page through startLoading/stopLoading, by the upload listener around
     * its request, and dismissed after the last download.
     */
    private LoadingDialog loadingDialog;
    private BridgeWebView mWebView;
    private LoadingView mLoadingView;
    /**
     * Built once in initData and sent to the page only after the first complete load, so init must
     * register the client before initData starts loading.
     */
    private JSONObject mObj;

    /**
     * Target file for a camera capture, renamed with the current millis on every takePhoto or
     * chooser call; onActivityResult reads it for request 3000 because the camera writes to
     * EXTRA_OUTPUT and returns no data.
     */
    private String photoPath;
    /**
     * Exactly one of these two callbacks is pending per file chooser; each is set to null right
     * after its onReceiveValue, so the WebView is answered only once.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Reset to false whenever the dialog opens and set to true when an option is tapped; the
     * dismiss listener cancels the pending callback only while it is still false.
     */
    private Boolean hasChoosed;
    /**
     * Keeps getBaseInfo from being sent again when later in-page navigations or reloads finish.
     */
    private Boolean isFirst = true;
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * These three folders, plus the external Photos folder, are the only places isInImageFolders
     * accepts; onDestroy clears filesUri and mUrl but not copyFilesUri.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Set by the page's takePhoto call; compressImage uses it to name its AffixInfo subfolder.
     */
    private String mIndex;
    /**
     * Input list from downloadPhotos, indexed by the download chain; mArray is the grouped result
     * built alongside it and replaced on each downloadPhotos call.
     */
    private JSONArray affixArray;
    private JSONArray mArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, which would otherwise make Android reject the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_metting_sign_web);

        // init has to come first: initData loads the URL into mWebView, and the WebViewClient must
        // already be in place to catch the first onPageFinished.
        init();

        initData();
    }

    /**
     * Wires the loading view retries, the navigation and request interception client, the
     * file-chooser chrome client, and the WebView settings.
     */
    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = findViewById(R.id.wv_oa_metting_sign_web);
        mLoadingView = findViewById(android.R.id.empty);
        // Both the failure and the empty state retry by reloading the current page.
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
                // Only links to the same host as the current page are loaded in place; a link with
                // no host, to another host, or followed before any page has loaded is swallowed by
                // returning true. Example: on host a, a link to host b returns true and nothing
                // opens.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // Switches back to LOAD_DEFAULT so forward navigation is fetched normally again
                // after webBack set cache-first mode.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            //页面开始
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            //拦截图片加载拦截器
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    String replace = url.replace("http://androidimg", "");
                    FileInputStream fis = null;
                    File imageFile = new File(replace.trim());
                    // Only files under the accepted photo folders are streamed back; any other
                    // path, or a missing file, falls through to the default loading.
                    if (isInImageFolders(imageFile)) {
                        try {
                            fis = new FileInputStream(imageFile);
                            // The WebView reads the stream itself; the content type is always
                            // reported as image/jpg whatever the file holds.
                            return new WebResourceResponse("image/jpg", "UTF-8", fis);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire before the page is fully loaded, so the injection waits
                // until progress reports 100.
                if (mWebView.getProgress() == 100) {
                    if (isFirst) {
                        // 以转义后的 JS 字符串字面量传递 JSON
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            // JSONObject.quote turns the JSON text into a JavaScript string
                            // literal, so getBaseInfo receives a string to parse; before KitKat
                            // there is no evaluateJavascript, so a javascript: URL is used.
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
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            // These openFileChooser overloads are not in the public API, which is why they carry
            // no @Override; older WebViews call them by name. All three store the single-Uri
            // callback and open the same dialog.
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

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits to calling filePathCallback exactly once, which either
                // the dialog's dismiss listener or onActivityResultAboveL does.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        WebSettings settings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();//支持获取手势焦点，输入用户名、密码或其他
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // 默认关闭 WebView 调试，可调试构建下开启
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is first turned off and then enabled only when the installed app
            // carries the debuggable flag.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        settings.setJavaScriptEnabled(true);// 设置可以支持JavaScript脚本
        // With multiple windows supported but no onCreateWindow override in the chrome client,
        // links that open new windows do not navigate this view.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);//设置支持缩放
        settings.setPluginState(WebSettings.PluginState.ON);//设置支持插件
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);	//提高渲染的优先级
        settings.setUseWideViewPort(true);	//将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);	// 缩放至屏幕的大小
        settings.setSupportZoom(true);	//支持缩放，默认为true。是下面那个的前提。
        settings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局
        settings.supportMultipleWindows();	//多窗口
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        settings.setDatabaseEnabled(true);   //开启 database storage API 功能
        settings.setAppCacheEnabled(true);//开启 Application Caches 功能
        String cacheDirPath = mWebView.getContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(cacheDirPath);  //设置  Application Caches 缓存目录
        // Lets the view read local files, alongside the androidimg interception, for the image
        // paths the page works with.
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        } else {
            settings.setLoadsImagesAutomatically(false); // 不自动加载图片
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows http subresources on an https page in compatibility mode.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//防止网页中含有http
        }
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");	//设置编码格式
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved before the check. The
     * separator appended to each base means "/a/Photos2/x" does not count as inside "/a/Photos",
     * and the base folder itself never matches. An IOException while resolving gives false.
     */
    private boolean isInImageFolders(File file) {
        try {
            String path = file.getCanonicalPath();
            List<String> bases = new ArrayList<>();
            bases.add(filesUri);
            bases.add(copyFilesUri);
            bases.add(mUrl);
            File external = getExternalFilesDir(null);
            if (external != null) {
                // The camera writes its captures to this folder in takePhoto and
                // openImageChooserActivity; it is accepted only when external storage is
                // available.
                bases.add(external.getPath() + "/MobileOffice/Photos");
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
     * Builds the login and profile payload for getBaseInfo, starts loading the page, and exposes
     * the bridge object as "appMethod".
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        // 传递给H5页面的用户相关信息
        mObj = new JSONObject();
        try {
            JSONObject loginInfo = new JSONObject();
            // The same identity fields are also sent as parameters with every upload and download
            // request below.
            loginInfo.put("hrpId", LoginMessage.getUserId());
            loginInfo.put("hrpPwd", LoginMessage.getUserPwd());
            loginInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            loginInfo.put("orgNo", LoginMessage.getOrgNo());
            loginInfo.put("authDate", getDate());
            mObj.put("loadInfo", loginInfo);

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

        // The current millis appended after "v=" makes every open request a distinct URL.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://sign.example/MOPW/html/hrp/qiandao/loadinfo.html?type=app&v=") + System.currentTimeMillis());
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    /**
     * The annotated methods of this object are called by the page on a WebView background thread,
     * so every one that touches views posts its work with runOnUiThread.
     */
    public Object appMethod() {
        return new Object() {
            @JavascriptInterface
            public void close() {
                // Shows the success toast and then tears down like closePage.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(OaMettingSignWebActivity.this, "提交成功！");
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
                        ToastUtil.toast(OaMettingSignWebActivity.this, msg);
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
                // Stored on the bridge thread before the UI work is posted.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The capture result returns to onActivityResult as request 3000, which
                        // forwards it only if a file-chooser callback is pending.
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(OaMettingSignWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(String sqdId, String photosJson) {

                String attFileName = "";
                String attType = "";
                ArrayList<File> photos = new ArrayList<>();
                try {
                    JSONArray photosArray = new JSONArray(photosJson);
                    for (int i = 0; i < photosArray.length(); i++) {
                        JSONObject photo = photosArray.getJSONObject(i);
                        String type = photo.getString("type");
                        JSONArray names = photo.getJSONArray("names");
                        JSONArray urls = photo.getJSONArray("urls");
                        for (int j = 0; j < names.length(); j++) {
                            JSONObject name = names.getJSONObject(j);
                            JSONObject urlJson = urls.getJSONObject(j);
                            String fileName = name.getString("name");
                            String url = urlJson.getString("url");

                            File file = new File(url);
                            if (file.exists() && isInImageFolders(file)) {
                                if (photos.isEmpty()) {
                                    attType = type;
                                    attFileName = fileName;
                                } else {
                                    attType += "," + type;
                                    attFileName += "," + fileName;
                                }
                                photos.add(file);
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
                params.put("photos", photos);

                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE,
                        params, new handleResponseListener());
                // 60-second timeout with zero retries, so a timed-out multipart upload is not sent
                // a second time.
                request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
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
     * Requests the detail of one attachment; the next request starts only from savePreviewFile, so
     * downloads are strictly sequential and mArray follows the order of affixArray. A JSON error,
     * a failed response or a network error ends the chain without calling getAffixList.
     */
    private void downloadPhoto(int index) {
        try {
            JSONObject jsonObject = affixArray.getJSONObject(index);
            String activityInfoId = jsonObject.getString("id");
            Map<String, Object> params = new HashMap<>();
            params.put("attId", activityInfoId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            Request<JSONObject> getDetailRequest = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(index));
            Netroid.addRequest(getDetailRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 十六进制字符串转字节数组
     *
     * @param hex
     * @return
     */
    public static byte[] hex2byte(String hex) {
        // Returns null for null input, for empty or odd-length text after trimming, or for any
        // pair that is not hex. Each pair is read with Integer.decode("0X"+pair) and cast to byte,
        // e.g. "0aff" gives {10, -1}.
        byte[] hexbytes = null;
        int sec = 0;
        String tn = null;

        if (hex == null) {
            return null;
        }
        tn = hex.trim();
        sec = tn.length();
        if (sec == 0 || (sec % 2) == 1) {
            return null;
        } else {
            hexbytes = new byte[sec / 2];
            try {
                for (int i = 0; i < tn.length(); i += 2) {
                    hexbytes[i / 2] = (byte) (Integer.decode("0X" + tn.substring(i, i + 2)).intValue());
                }
            } catch (Exception ex) {
                return null;
            }
        }
        return hexbytes;
    }

    /**
     * Carries the affixArray index so the response can be matched to its entry and the chain can
     * continue from it.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                // When success is false the server message is shown and the chain stops at this
                // entry.
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    String image = data.getString("image");
                    byte[] imgBytes = hex2byte(image);
                    // Any exception thrown while saving, including from a null decode result, is
                    // caught below and ends the chain.
                    savePreviewFile(imgBytes, index);
                } else {
                    Toast.makeText(OaMettingSignWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // Every error shows a toast chosen by its type and ends the download chain.
            if (error instanceof TimeoutError) {
                Toast.makeText(OaMettingSignWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(OaMettingSignWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OaMettingSignWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the decoded bytes to mUrl/rn<millis> with no extension, appends the file to mArray,
     * then starts the next download or, after the last one, sends mArray to getAffixList.
     */
    private void savePreviewFile(byte[] imgBytes, int index) {
        try {
            JSONObject jsonObject = affixArray.getJSONObject(index);
            String attTypeName = jsonObject.getString("attTypeName");
            String name = jsonObject.getString("name");

            // Files are named by the current millis, so two saves within the same millisecond
            // would share a path.
            String url = mUrl + "/rn" + new Date().getTime();
            InputStream inputStream = new ByteArrayInputStream(imgBytes);

            File file = new File(url);
            // Creates the folder on first use; if it already exists nothing changes.
            new File(mUrl).mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            int temp = 0;
            byte[] data = new byte[1024];
            // Copies in 1 KB chunks from the in-memory stream.
            while ((temp = inputStream.read(data)) != -1) {
                out.write(data, 0, temp);
            }
            out.flush();
            out.close();
            inputStream.close();

            // Groups consecutive entries that share attTypeName, using the same {type, names,
            // urls} shape uploadPhotos reads. Only the previous entry is compared, so types A, A,
            // B, A give three groups: A with two files, B, then A again.
            if (index == 0) {
                JSONObject object = new JSONObject();
                object.put("type", attTypeName);
                JSONArray nameArray = new JSONArray();
                JSONObject nameObject = new JSONObject();
                nameObject.put("name", name);
                nameArray.put(nameObject);
                object.put("names", nameArray);
                JSONArray urlArray = new JSONArray();
                JSONObject urlObject = new JSONObject();
                urlObject.put("url", file.getPath());
                urlArray.put(urlObject);
                object.put("urls", urlArray);
                mArray.put(object);
            } else {

                if (attTypeName.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))) {
                    // 与上一附件同类型，追加到最后一个分组
                    JSONObject group = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject object = new JSONObject();
                    object.put("name", name);
                    JSONArray array = group.getJSONArray("names");
                    array.put(object);

                    JSONObject urlObject = new JSONObject();
                    urlObject.put("url", file.getPath());
                    JSONArray urlArray = group.getJSONArray("urls");
                    urlArray.put(urlObject);
                } else {
                    JSONObject object = new JSONObject();
                    object.put("type", attTypeName);
                    JSONArray nameArray = new JSONArray();
                    JSONObject nameObject = new JSONObject();
                    nameObject.put("name", name);
                    nameArray.put(nameObject);
                    object.put("names", nameArray);
                    JSONArray urlArray = new JSONArray();
                    JSONObject urlObject = new JSONObject();
                    urlObject.put("url", file.getPath());
                    urlArray.put(urlObject);
                    object.put("urls", urlArray);
                    mArray.put(object);
                }
            }

            // Continues with the next entry; the last one closes the loading dialog and hands the
            // grouped list to the page as a quoted string.
            if (index < affixArray.length() - 1) {
                downloadPhoto(index + 1);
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
     * Shows the loading dialog before the upload and dismisses it when the request finishes.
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
                // Success requires both the top-level success flag and data.flag; when success is
                // false the server's own message is shown.
                if (success) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(OaMettingSignWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(OaMettingSignWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(OaMettingSignWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(OaMettingSignWebActivity.this, "提交失败！");
            }
            // Runs after every response, including failures and parse errors, to send the page
            // back.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(OaMettingSignWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(OaMettingSignWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(OaMettingSignWebActivity.this, R.string.warn_request_fail);
            }
            // A network or server error closes the whole screen instead of going back inside the
            // page.
            closeActivity();
        }
    }

    /**
     * Asks the page to run delAll and then finishes; used by the bridge close calls, the upload
     * error path and the back key when there is no web history.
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
     * Sets cache-first loading so the page returned to can come from cache, then lets the page's
     * own back() do the navigation; the next followed link restores LOAD_DEFAULT.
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
     * 上传个人照片
     */
    private void openImageChooserActivity() {
        // A new capture path is chosen for every dialog, so an earlier photo is never overwritten.
        hasChoosed = false;

        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime() + ".jpg";

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");

        // Runs on every dismissal, including the explicit dismiss after a tap, which is why each
        // option sets hasChoosed first. Cancelling with back or an outside tap answers the pending
        // callback with null so later file inputs on the page still open.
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
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                            OaMettingSignWebActivity.this,
                            "com.sydanix.mobileoffice.fileProvider",
                            new File(photoPath)));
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

                // With multiple selection allowed, several images come back in ClipData and a
                // single one in getData; onActivityResultAboveL handles both.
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
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // The Uri is computed here but only used for the single-Uri callback.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

        } else if (requestCode == 3000 && resultCode == RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                // The camera writes to photoPath and returns no data, so the single-Uri callback
                // gets that file's URI.
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                // The single-Uri callback receives only getData, so extra images sent back in
                // ClipData are not passed on.
                Uri result = intent.getData();
                uploadMessage.onReceiveValue(result);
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
     * Scales the photo with PictureUtil.getSmallBitmap, compresses it into
     * filesUri/AffixInfo<mIndex> under the same file name and adds it to the gallery. Returns the
     * new file, or null if the folder or file cannot be created.
     */
    private File compressImage(String photoPath) {
        try {
            File file = new File(filesUri + "/AffixInfo" + mIndex);
            if (!file.exists()) {
                file.mkdirs();
            }

            // 压缩图片
            Bitmap bitmap = PictureUtil.getSmallBitmap(photoPath);
            File nameFile = new File(photoPath);
            String name = nameFile.getName();
            File newFile = new File(file, name);
            if (!newFile.exists())
                newFile.createNewFile();
            BitmapCompressor.compressBitmap(bitmap, 150, newFile);
            PictureUtil.galleryAddPic(this, newFile.getAbsolutePath());
            return newFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the Uri array in order of preference: ClipData for several picks, then the data
     * string, then photoPath for the camera, then Matisse's result. Example: two album picks give
     * a ClipData of two items and two URIs. A non-OK result sends null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {

        // && binds tighter than ||, so this returns when the code is none of the three, or when no
        // multi-Uri callback is pending.
        if (requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003 || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {

                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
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
                    List<Uri> images = Matisse.obtainResult(data);
                    results = new Uri[images.size()];
                    for (int i = 0; i < images.size(); i++) {
                        results[i] = images.get(i);
                    }
                }
            } else if (requestCode == 3000) {
                // The camera can return no Intent at all, in which case the capture file is used
                // directly.
                Uri result = Uri.fromFile(new File(photoPath));
                results = new Uri[]{result};
            }
        }
        // Always answers the callback, then clears it so it is never answered twice.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Detaches the clients so no callbacks reach this finishing activity, blanks and clears the
     * page, removes the view from its parent before destroy, then deletes the compressed and
     * downloaded image folders.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            //屏蔽网页,停止加载
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //清空历史
            mWebView.clearHistory();
            //移除浏览器
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            // The WebView is still attached here, so its parent is not null.
            parent.removeView(mWebView);
            //解除引用关系
            mWebView.destroy();
            mWebView = null;
        }
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    /**
     * 重写监听返回键事件（返回键后退操作）
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here, and returning true stops the default finish;
        // held-key repeats fall through to super. With web history the page is sent back, and
        // without it the screen closes through closeActivity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack()) {
                webBack();
            } else {
                closeActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);    //返回false表示事件继续传递，触发系统默认的后退操作；返回true表示拦截该事件，不再触发系统默认事件；
    }

}
