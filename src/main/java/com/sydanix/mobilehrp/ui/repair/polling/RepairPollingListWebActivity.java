/*
 * Hosts a server-loaded web page in a WebView, hands it the login data once on first load, and
 * exposes a JavaScript bridge so the page can show toasts and a loading dialog, close the screen,
 * take photos, upload attachments and download attachments. File inputs on the page are answered
 * through a camera-or-album dialog whose results come back through onActivityResult into whichever
 * pending WebView callback exists. Downloaded attachments arrive one at a time as hex strings, are
 * decoded and written to a local folder, and are grouped by type into JSON for the page's
 * getAffixList. The page then shows local files through URLs carrying the androidimg marker, which
 * shouldInterceptRequest serves from disk. photoPath, the two file callbacks, affixArray and
 * mArray are shared across these asynchronous steps.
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

public class RepairPollingListWebActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    private BridgeWebView mWebView;

    /**
     * Index string supplied by takePhoto; it becomes part of the AffixInfo folder name that
     * compressImage writes into.
     */
    private String mIndex;
    private LoadingView mLoadingView;
    /**
     * Set false each time the chooser dialog opens and true once camera or album is picked; the
     * dismiss listener reads it to decide whether the pending file callback must be answered with
     * null.
     */
    private Boolean hasChoosed;
    /**
     * Target file of the latest camera capture, rebuilt with a fresh millisecond timestamp on each
     * request and saved with the instance state so a camera result can still be resolved after the
     * activity is recreated.
     */
    private String photoPath;
    /**
     * Guards the one-time getBaseInfo call; after the first fully loaded page it stays false for
     * the life of the activity, so reloads and later navigations do not resend the data.
     */
    private Boolean isFirst = true;
    /**
     * Request code checked by onActivityResult alongside 3000, used for the camera, and 3003, used
     * for the document picker.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Pending file-input callbacks: the single-Uri form comes from the openFileChooser overloads,
     * the array form from onShowFileChooser. Each is answered at most once and then set to null.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Payload for the page's getBaseInfo, built in initData: a loadInfo object with the login
     * fields and date, and a baseInfo object with the user's phone.
     */
    private JSONObject mObj;
    /**
     * Local folders under the app's file root; isInLocalFolder accepts only files beneath one of
     * them or the camera Photos folder.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";

    /**
     * affixArray holds the attachment list from downloadPhotos and is walked by index; mArray
     * collects the grouped result for getAffixList. Both are replaced on every downloadPhotos
     * call.
     */
    private JSONArray affixArray;
    private JSONArray mArray;
    /**
     * Folder where downloaded attachments are written as rn plus millisecond files before their
     * paths go to the page.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content view is set, so it comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repair_polling_list_web);

        // init must run first because initData loads the page into the WebView and registers the
        // bridge on it.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);

        mWebView = this.findViewById(R.id.wv_repair_polling_list_web);
        mLoadingView = findViewById(android.R.id.empty);

        // Both the load-failed and the empty state of the loading view retry by reloading the
        // current page.
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                mWebView.reload(); // 重新加载
            }
        });
        mLoadingView.setOnLoadEmptyClickListener(new LoadingView.OnLoadEmptyClickListener() {
            @Override
            public void onClick() {
                mWebView.reload(); // 重新加载
            }
        });


        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links on the same host as the page currently shown are followed, inside
                // this WebView; a null host, a missing current URL or another host is swallowed by
                // returning true, so nothing opens. Following a link also resets the cache mode
                // that webBack switches to cache-first.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    String imgPath = url.replace("http://androidimg", "");
                    File localFile = new File(imgPath.trim());
                    // Served only if the canonical path lies under one of the app's attachment or
                    // photo folders; otherwise, or if opening fails, the request falls through to
                    // the default handling.
                    if (isInLocalFolder(localFile)) {
                        try {
                            InputStream localCopy = new FileInputStream(localFile);
                            // Always labelled image/jpg, whatever the file holds.
                            return new WebResourceResponse("image/jpg", "UTF-8", localCopy);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once, so the data is sent only when progress
                // reports 100 and only the first time. JSONObject.quote turns the JSON text into a
                // quoted JavaScript string literal, so getBaseInfo receives a string rather than
                // an object; before KitKat there is no evaluateJavascript, so a javascript: URL is
                // loaded instead.
                if (mWebView.getProgress() == 100 && isFirst) {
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

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }


        });
        // The openFileChooser overloads are not overrides of the public API; they match the
        // methods older WebView versions look up by name, while onShowFileChooser serves Lollipop
        // and later. Each stores its callback and opens the camera-or-album dialog; returning true
        // commits to invoking the array callback later.
        mWebView.setWebChromeClient(new WebChromeClient() {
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

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Remote debugging of page content is turned on only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setWebContentsDebuggingEnabled(false);
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                mWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        else {
            mWebView.setWebContentsDebuggingEnabled(false);
        }
        // 允许使用js
        webSettings.setJavaScriptEnabled(true);
        // js能打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);// 支持插件
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setUseWideViewPort(true); // 默认预览全图
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setDisplayZoomControls(false); // 隐藏缩放控件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // supportMultipleWindows only reads the setting; the call below is what enables it.
        webSettings.supportMultipleWindows();

        // 允許多窗口
        webSettings.setSupportMultipleWindows(true);

        // 允许本地存储
        webSettings.setDomStorageEnabled(true);

        // 开启数据库
        webSettings.setDatabaseEnabled(true);

        // 开启Application Cache权限
        webSettings.setAppCacheEnabled(true);

        // 设置Application Cache的缓存路径
        webSettings.setAppCachePath(mWebView.getContext().getCacheDir()
                .getAbsolutePath());

        webSettings.setAllowFileAccess(true);

        webSettings.setNeedInitialFocus(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true); // 开启自动加载图片
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        // Compatibility mode lets a secure page load some insecure sub-resources such as images
        // instead of blocking all of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // If any put fails the exception is only logged and the page still loads, later receiving
        // whatever was filled in so far.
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
            mObj.put("baseInfo", baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current time in milliseconds is appended to the v parameter so each visit requests a
        // distinct URL instead of a cached copy; the address goes through AppConfig.server from
        // the mobileoffice package, not the AppConfig imported here.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/baoyang/loadinfo.html?type=app&v=") + System.currentTimeMillis());

        // Page script reaches the bridge object under the name appMethod; only its
        // @JavascriptInterface methods can be called from JavaScript.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    /**
     * Builds the bridge object. WebView calls these methods on a background thread, not the main
     * thread, so each one that touches views, dialogs or activity starts hops to the UI thread
     * with runOnUiThread; uploadPhotos and downloadPhotos only parse JSON and queue network
     * requests, so they run on the calling thread.
     */
    public Object appMethod() {
        Object obj = new Object() {

            // Shows the success toast and leaves through closeActivity, which also makes the page
            // run delAll; closePage does the same without the toast.
            @JavascriptInterface
            public void close() {
                RepairPollingListWebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.toast(RepairPollingListWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void closePage() {
                RepairPollingListWebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void toast(final String msg) {
                RepairPollingListWebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.toast(RepairPollingListWebActivity.this, msg);
                    }
                });
            }

            @JavascriptInterface
            public void startLoading() {
                RepairPollingListWebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog.show();
                    }
                });
            }

            @JavascriptInterface
            public void stopLoading() {
                RepairPollingListWebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            @JavascriptInterface
            public void takePhoto(final String index) {
                // mIndex is stored before the UI hop. The capture returns through onActivityResult
                // under request code 3000, where only a pending chooser callback receives the
                // file.
                mIndex = index;
                RepairPollingListWebActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // From Android N a file URI handed to another app throws
                        // FileUriExposedException, so the camera gets a FileProvider content URI
                        // with read permission; older versions take the plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RepairPollingListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            @JavascriptInterface
            public void uploadPhotos(final String sqdId, final String json) {
                // json is an array of groups, each with a type and names and urls arrays matched
                // by position. Only files that exist and lie under the app's folders are attached,
                // and each accepted file adds its name and its group's type to comma-joined lists
                // in the same order, e.g. group A with n1, n2 and group B with n3 give attFileName
                // n1,n2,n3 and attType A,A,B.
                String attFileName = "";
                String attType = "";
                ArrayList<File> files = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String type = object.getString("type");
                        JSONArray names = object.getJSONArray("names");
                        JSONArray urls = object.getJSONArray("urls");
                        for (int k = 0; k < names.length(); k++) {
                            JSONObject nameObj = names.getJSONObject(k);
                            JSONObject urlObj = urls.getJSONObject(k);
                            String nameValue = nameObj.getString("name");
                            String urlValue = urlObj.getString("url");
                            File file = new File(urlValue);
                            if (file.exists() && isInLocalFolder(file)) {
                                if (files.isEmpty()) {
                                    attFileName = nameValue;
                                    attType = type;
                                } else {
                                    attFileName = attFileName + "," + nameValue;
                                    attType = attType + "," + type;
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
                // The listener shows and hides the loading dialog, reports the outcome and then
                // steps the page back.
                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // One attempt with a 60-second timeout, no retries and no backoff multiplier.
                request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
                Netroid.addRequest(request);
            }

            @JavascriptInterface
            public void downloadPhotos(final String affixArrayStr) {
                try {
                    affixArray = new JSONArray(affixArrayStr);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        return obj;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test. The base plus a separator must prefix the path, so /x/Photos2/a.jpg does not match
     * base /x/Photos, and the base folder itself never matches. If canonicalisation fails the file
     * is rejected.
     */
    private boolean isInLocalFolder(File file) {
        List<File> bases = new ArrayList<>();
        bases.add(new File(mUrl));
        bases.add(new File(filesUri));
        bases.add(new File(copyFilesUri));
        File external = getExternalFilesDir(null);
        if (external != null) {
            bases.add(new File(external, "MobileOffice/Photos"));
        }
        try {
            String path = file.getCanonicalPath();
            for (File base : bases) {
                if (path.startsWith(base.getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests one attachment by its id along with the login fields; the listener is given the
     * index so the saved image can be matched to its entry and the next index requested.
     */
    private void downloadPhoto(int index) {
        try {
            JSONObject affixObj = affixArray.getJSONObject(index);
            String id = affixObj.getString("id");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("attId", id);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(index)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a hex string two characters at a time, e.g. "0aFF" gives bytes 0x0A and 0xFF, which
     * is -1 as a Java byte. Surrounding whitespace is trimmed; null, empty or odd-length input, or
     * any pair that is not hex, returns null instead of throwing.
     */
    public static byte[] hex2byte(String inputString) {
        if (inputString == null) {
            return null;
        }
        inputString = inputString.trim();
        int inputStringLength = inputString.length();
        if (inputStringLength == 0 || inputStringLength % 2 == 1) {
            return null;
        }
        byte[] b = new byte[inputStringLength / 2];
        try {
            for (int i = 0; i < inputString.length(); i = i + 2) {
                // Integer.decode reads the 0X prefix as hexadecimal, and it rejects a sign after
                // the prefix, so "-1" fails; the cast keeps the low 8 bits, so values 128 to 255
                // become negative bytes.
                b[(i / 2)] = ((byte) (Integer.decode("0X" + inputString.substring(i, i + 2)).intValue()));
            }
            return b;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes the decoded image to a new rn plus millisecond file, without extension, in mUrl and
     * records it in mArray. Entries are grouped by attTypeName only with the entry just before
     * them, so types A, A, B, A give three groups: A with two files, B with one, A with one. After
     * the last index it dismisses the loading dialog and passes the whole list to getAffixList as
     * a quoted JSON string; otherwise it requests the next index.
     */
    private void savePreviewFile(byte[] content, int index) {
        try {
            JSONObject affixObj = affixArray.getJSONObject(index);
            String attTypeStr = affixObj.getString("attTypeName");
            String attNameStr = affixObj.getString("name");

            String path = mUrl + "/rn" + new Date().getTime();
            InputStream input = new ByteArrayInputStream(content);
            File file = new File(path);
            // Creates mUrl on first use; the result is not checked, and a missing folder surfaces
            // as an exception from the stream.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            byte[] bs = new byte[1024];
            int l;
            while ((l = input.read(bs)) != -1) {
                out.write(bs, 0, l);
            }
            out.flush();
            out.close();
            input.close();
            if (index == 0) {
                JSONObject obj = new JSONObject();
                obj.put("type", attTypeStr);
                JSONArray nameArray = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", attNameStr);
                nameArray.put(nameObj);
                obj.put("names", nameArray);
                JSONArray urlArray = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", file.getPath());
                urlArray.put(urlObj);
                obj.put("urls", urlArray);
                mArray.put(obj);
            } else {
                if (attTypeStr.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))) {
                    // same type as the previous attachment: append to the last group
                    JSONObject obj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", attNameStr);
                    obj.getJSONArray("names").put(nameObj);
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", file.getPath());
                    obj.getJSONArray("urls").put(urlObj);
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("type", attTypeStr);
                    JSONArray nameArray = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", attNameStr);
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
            if (index < affixArray.length() - 1) {
                downloadPhoto(index + 1);
            } else {
                loadingDialog.dismiss();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:getAffixList(" + JSONObject.quote(mArray.toString()) + ")");
                } else {
                    mWebView.evaluateJavascript("getAffixList(" + JSONObject.quote(mArray.toString()) + ")", new ValueCallback<String>() {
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
     * Asks the page to run delAll before finishing; the call is not awaited and its result is
     * ignored.
     */
    private void closeActivity(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:delAll()");
        } else {
            mWebView.evaluateJavascript("delAll()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
        this.finish();
    }

    /**
     * Switches to cache-first loading before asking the page to go back with its own back
     * function, so the earlier page can come from cache; the next followed same-host link restores
     * LOAD_DEFAULT.
     */
    private void webBack(){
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

    /**
     * Prepares a fresh camera target path and shows a cancelable dialog offering the camera,
     * request 3000, or the document picker, request 3003.
     */
    private void openImageChooserActivity() {
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setTitle("选择方式");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissing without a choice, by back or by tapping outside, answers the pending
                // callback with null so the page's file input is not left waiting.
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
        AlertDialog dialog = builder.create();
        TextView tv_dialog_asset_upload_type_capture = (TextView) dialogView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView tv_dialog_asset_upload_type_album = (TextView) dialogView.findViewById(R.id.tv_dialog_asset_upload_type_album);
        tv_dialog_asset_upload_type_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dialog.dismiss so the dismiss listener does not cancel the callback
                // that the activity result will answer.
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RepairPollingListWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });
        tv_dialog_asset_upload_type_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ordering as for the camera option.
                hasChoosed = true;
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // Multiple picks come back in the intent's ClipData, which onActivityResultAboveL
                // reads first.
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
     * Routes each result to whichever file callback is pending, the array form through
     * onActivityResultAboveL. A camera result carries no data, so the single-Uri path reports the
     * file at photoPath. A cancelled camera or picker, or any other request code, lands in the
     * last branch and answers null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent
                    .getData();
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
                File image = new File(photoPath);
                Uri result = Uri.fromFile(image);
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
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
     * Scales the photo with PictureUtil, writes it through BitmapCompressor, passing 150, into
     * filesUri/AffixInfo plus mIndex under the original file name, and registers it with the
     * gallery. Returns null if the folder or file cannot be set up.
     */
    private File compressImage(String photoPath) {
        try {
            File mfile = new File(filesUri + "/AffixInfo" + mIndex);
            if (!mfile.exists()) {
                mfile.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(photoPath);
            String photoName = new File(photoPath).getName();
            File file = new File(mfile, photoName);
            if (!file.exists()) {
                file.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, file);
            // 把文件插入到系统图库
            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode,
                                        Intent intent) {
        // Because && binds tighter than ||, this returns when the request code is none of the
        // three chooser codes, or when no array callback is pending.
        if (requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003 || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        // Sources are tried in order: ClipData for several picks, the data URI for a single pick,
        // the photoPath file for a camera result without data, and finally Matisse's result
        // extras. Any result other than RESULT_OK sends null, which the WebView treats as a
        // cancelled choice.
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
                } else if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                } else {
                    List<Uri> uris = Matisse.obtainResult(intent);
                    results = new Uri[uris.size()];
                    for (int i = 0; i < uris.size(); i++) {
                        results[i] = uris.get(i);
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
        // The WebView is detached from its clients, blanked, cleared, removed from its parent and
        // only then destroyed, as WebView expects; afterwards filesUri and mUrl are handed to
        // FileUtil.clearFolderAndFile.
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
        // Keeps photoPath so a camera result delivered to a recreated activity still finds its
        // file.
        outState.putString("photoPath", photoPath);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Fills photoPath only when it is empty, so a value already set is not overwritten.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press of back goes back inside the page when the WebView has history, otherwise
        // closes the screen; either way the event is consumed. Repeats from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(mWebView.canGoBack()){
                webBack();
            }else{
                closeActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the upload response: onPreExecute shows the loading dialog and onFinish hides it. A
     * success toast needs both success and data.flag to be true, and a false success shows the
     * server's msg. After any response the page is stepped back with webBack; a network error
     * closes the whole screen instead.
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
                // A missing or mistyped field throws and is reported as a failed submission.
                Boolean result = response.getBoolean("success");
                String msg = response.getString("msg");
                if (result) {
                    JSONObject data = response.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(RepairPollingListWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(RepairPollingListWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(RepairPollingListWebActivity.this, msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairPollingListWebActivity.this, "提交失败！");
            }
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairPollingListWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(RepairPollingListWebActivity.this, R.string.warn_request_fail);
            } else {
                // other error
                ToastUtil.toast(RepairPollingListWebActivity.this, R.string.warn_request_fail);
            }
            closeActivity();
        }
    }

    /**
     * Carries the attachment index through the asynchronous request so savePreviewFile can match
     * the image to its entry. A false success, a decoding or saving failure, or a network error
     * ends the download chain at this index, so getAffixList is not called.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean result = response.getBoolean("success");
                String msg = response.getString("msg");
                if (result) {
                    JSONObject data = response.getJSONObject("data");
                    String imgHex = data.getString("image");
                    // hex2byte returns null for a malformed string; savePreviewFile then fails
                    // with an exception that is caught below and only logged.
                    byte[] imgByte = hex2byte(imgHex);
                    savePreviewFile(imgByte, index);
                } else {
                    Toast.makeText(RepairPollingListWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairPollingListWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairPollingListWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                // other error
                Toast.makeText(RepairPollingListWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
