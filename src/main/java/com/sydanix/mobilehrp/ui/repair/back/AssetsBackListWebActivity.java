/*
 * Hosts a bridge-enabled WebView page for returning assets and connects it to native camera,
 * gallery, barcode scanning and attachment upload and download. On create, the page is loaded, and
 * once it first finishes loading, the login data built in initData is pushed to it through
 * getBaseInfo. The page calls back through the object registered as appMethod. Uploads post the
 * chosen local files with Netroid. Downloads run as a chain of one request at a time, fill mArray,
 * and then hand it to getAffixList. Photo and file-chooser results return through onActivityResult
 * to whichever pending ValueCallback is set, and onDestroy tears down the WebView and empties two
 * cache folders.
 */
package com.sydanix.mobilehrp.ui.repair.back;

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
 * The fields below are shared between the WebView callbacks, the JavaScript bridge object and the
 * activity result handlers, so their values depend on the order in which those callbacks fire.
 */
public class AssetsBackListWebActivity extends BaseActivity {

    private BridgeWebView mWebView;
    private LoadingView mLoadingView;
    private LoadingDialog loadingDialog;
    /**
     * Holds the loadInfo and baseInfo JSON objects built in initData and read once in
     * onPageFinished.
     */
    private JSONObject mObj;
    /**
     * Makes sure getBaseInfo is sent only after the first full page load, not after later
     * same-host navigations.
     */
    private Boolean isFirst = true;
    /**
     * Target file of the latest camera request; it is rebuilt with a fresh timestamp before each
     * capture and read back when the result arrives.
     */
    private String photoPath;

    /**
     * Set to false when the source dialog opens and to true when an option is tapped, so the
     * dismiss listener can tell a cancel from a choice.
     */
    private Boolean hasChoosed;//判断是否选择了文件
    /**
     * Pending callback from the legacy openFileChooser overloads; it takes a single Uri.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; it takes a Uri array. At most one of the two
     * callbacks is answered per result.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code matched in onActivityResult and onActivityResultAboveL for a plain file-chooser
     * result.
     */
    private int FILE_CHOOSER_RESULT_CODE = 1000;

    //根文件目录位置
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    /**
     * Together with filesUri and mUrl, this folder is one of the roots that isInAppPhotoFolder
     * accepts.
     */
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Index set by takePhoto; compressImage uses it to name the AffixInfo sub-folder.
     */
    private String mIndex;
    /**
     * Attachment descriptors from the page for the current download chain; downloadPhoto and
     * savePreviewFile both index into it by position.
     */
    private JSONArray affixArray;
    /**
     * Folder that downloaded attachments are written to; onDestroy empties it.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Grouped result of the download chain, in the same type/names/urls shape that uploadPhotos
     * reads.
     */
    private JSONArray mArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before setContentView adds the content, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_back_list_web);
        // init must run first, because initData loads the URL into the mWebView that init looks up
        // and configures.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_assets_back_list_web);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                // A tap on the failure or empty state simply reloads the current page.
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
                // Links to another host, or any link while the current URL is unknown, are
                // consumed without loading. Only same-host links load in this view.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // Resets the cache mode that webBack may have switched to cache-first, so a fresh
                // navigation goes to the network again.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    url = url.replace("http://androidimg", "");
                    File image = new File(url.trim());
                    // Only files that resolve inside the app's photo folders are served as
                    // image/jpg. Anything else, or a missing file, falls through to the default
                    // WebView handling.
                    if (isInAppPhotoFolder(image)) {
                        try {
                            FileInputStream bitmapStram = new FileInputStream(image);
                            return new WebResourceResponse("image/jpg", "UTF-8", bitmapStram);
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
                // onPageFinished can fire before loading completes, so the progress check plus
                // isFirst make sure the base info is delivered exactly once. JSONObject.quote
                // turns the JSON into a JavaScript string literal, so the page receives a string
                // to parse.
                if (mWebView.getProgress() == 100) {
                    if (isFirst) {
                        // Below KITKAT there is no evaluateJavascript, so a javascript: URL is
                        // loaded instead. The same split recurs for every call into the page.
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
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            // These overloads have no @Override. Each stores the single-Uri callback and opens the
            // same source dialog as onShowFileChooser.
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
                // Returning true commits to invoking filePathCallback later, which the dismiss
                // listener or onActivityResult does, with null on cancel.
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
        // Remote debugging starts off and is switched on only when the installed app carries the
        // debuggable flag.
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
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
        settings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the page load some http subresources from an https page.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // loadInfo carries the login credentials and organisation, and baseInfo carries the user
        // and department fields. If a put throws, the rest of the object is left unfilled and mObj
        // is still sent.
        mObj = new JSONObject();
        try {
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId", LoginMessage.getUserId());
            loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfo.put("orgNo", LoginMessage.getOrgNo());
            loadInfo.put("authDate", getDate());
            // Interface type 3 is the only case that sends a non-empty context value.
            if (LoginMessage.getOrgInterfaceType() == 3) {
                loadInfo.put("context", "ygt");
            } else {
                loadInfo.put("context", "");
            }
            mObj.put("loadInfo", loadInfo);

            JSONObject baseInfo = new JSONObject();
            baseInfo.put("userPhone", LoginMessage.getUserPhone());         //手机号码
            baseInfo.put("userGuid", LoginMessage.getUserGuid());
            baseInfo.put("deptId", LoginMessage.getDeptId());
            baseInfo.put("departmentID", LoginMessage.getDeptGuid());       //部门guid
            baseInfo.put("departmentName", LoginMessage.getDeptName());     //部门名称
            baseInfo.put("hrpName", LoginMessage.getUserName());            //员工名称
            baseInfo.put("userId", LoginMessage.getId());
            baseInfo.put("dwbh", LoginMessage.getDwbh());
            baseInfo.put("dwbhName", LoginMessage.getDwbhName());
            baseInfo.put("employeeName", LoginMessage.getName());
            baseInfo.put("dwbhList", LoginMessage.getDwbhList());
            mObj.put("baseInfo", baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The current time is appended after v= so each launch requests a distinct URL and skips
        // cached copies. The bridge object is registered as appMethod for the page to call.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/repair3/back/loadinfo.html?type=app&v=") + System.currentTimeMillis());
        //将自定义的API接口暴露给webview,第一个参数是之前写java的对象，第二个参数就是前端需要调用的对象
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        Object insertObj = new Object() {

            @JavascriptInterface
            public void close() {
                // Shows the success toast, then goes through closeActivity so the page's delAll
                // runs before finish.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(AssetsBackListWebActivity.this, "提交成功！");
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
                        ToastUtil.toast(AssetsBackListWebActivity.this, msg);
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
                // mIndex is set on the bridge thread before posting, so compressImage sees the
                // index for this capture.
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The photo file name carries a millisecond timestamp so that each capture
                        // gets a new file in the Photos folder, which isInAppPhotoFolder accepts.
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //设置7.0中共享文件
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AssetsBackListWebActivity.this,
                                    "com.sydanix.mobileoffice.fileProvider",
                                    new File(photoPath)));
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        // Request code 3000 brings the result back to the camera branch of
                        // onActivityResult.
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            //上传附件
            @JavascriptInterface
            public void uploadPhotos(final String sqdId, String list) {

                // Expected list shape is [{type, names:[{name}], urls:[{url}]}], where names and
                // urls are parallel by position.
                String typeStr = "";
                String nameStr = "";
                ArrayList<File> files = new ArrayList<>();
                try {
                    JSONArray lists = new JSONArray(list);
                    for (int i = 0; i < lists.length(); i++) {
                        JSONObject obj = lists.getJSONObject(i);
                        String type = obj.getString("type");
                        JSONArray names = obj.getJSONArray("names");
                        JSONArray urls = obj.getJSONArray("urls");
                        // Loops over names, so a urls array shorter than names throws
                        // JSONException and ends parsing. Files gathered before that point are
                        // still uploaded.
                        for (int j = 0; j < names.length(); j++) {
                            JSONObject nameObject = names.getJSONObject(j);
                            JSONObject urlObject = urls.getJSONObject(j);
                            String name = nameObject.getString("name");
                            String url = urlObject.getString("url");
                            File local = new File(url);
                            // Files that are missing or lie outside the app photo folders are
                            // skipped along with their name and type, so the three lists stay
                            // aligned.
                            if (local.exists() && isInAppPhotoFolder(local)) {
                                // Builds comma-joined strings with one type per file. For example,
                                // group A with files n1 and n2 plus group B with n3 gives attType
                                // "A,A,B" and attFileName "n1,n2,n3".
                                if (files.isEmpty()) {
                                    typeStr = type;
                                    nameStr = name;
                                } else {
                                    nameStr = nameStr + "," + name;
                                    typeStr = typeStr + "," + type;
                                }
                                files.add(local);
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
                params.put("attFileName", nameStr);
                params.put("attType", typeStr);
                params.put("photos", files);

                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // Allows a 60-second timeout, 0 retries and no backoff, so a slow multipart upload
                // is not resent.
                request.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 0, 0.0F));
                Netroid.addRequest(request);
            }

            //下载附件
            @JavascriptInterface
            public void downloadPhotos(String list) {
                // Clears any earlier result and starts the sequential chain at index 0. Each later
                // step is started only by a successful save. An empty list throws at index 0
                // inside downloadPhoto and is caught, so getAffixList is never called.
                try {
                    affixArray = new JSONArray(list);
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
                        Intent openCameraIntent = new Intent();
                        openCameraIntent.setClass(getApplicationContext(), CaptureActivity.class);
                        // Request code 0 with CaptureActivity.RESULT_CODE_SCAN brings control to
                        // the barcode branch of onActivityResult.
                        startActivityForResult(openCameraIntent, 0);
                    }
                });

            }
        };
        return insertObj;
    }

    /**
     * Compares canonical paths, so symlinks and .. segments are resolved first. A path such as
     * Photos/../x resolves outside the base and is rejected.
     */
    private boolean isInAppPhotoFolder(File file) {
        try {
            String path = file.getCanonicalPath();
            List<String> bases = new ArrayList<>();
            bases.add(filesUri);
            bases.add(copyFilesUri);
            bases.add(mUrl);
            // The Photos folder is added only when external storage is available. Otherwise it
            // cannot match.
            File externalDir = getExternalFilesDir(null);
            if (externalDir != null) {
                bases.add(externalDir.getPath() + "/MobileOffice/Photos");
            }
            for (String base : bases) {
                String basePath = new File(base).getCanonicalPath();
                // Appending the separator requires the file to be strictly inside a base. The base
                // folder itself, or a sibling such as PhotosOld, does not match.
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
     * Requests one attachment's details by its id. The listener carries index i so that the
     * response can be saved and grouped at the right position.
     */
    private void downloadPhoto(int i) {
        JSONObject obj = null;
        try {
            obj = affixArray.getJSONObject(i);
            String attId = obj.getString("id");

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("attId", attId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            // The response is handled by getDetailResponseListener, which continues the chain
            // through savePreviewFile.
            JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(i));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //16进制的字符串表示转成字节数组
    public static byte[] hex2byte(String hexString) {
        // Returns null for null, empty or odd-length input, or for any pair that Integer.decode
        // rejects. For example, "0A1F" has length 4 and gives 2 bytes, 10 and 31, and "FF" decodes
        // to 255, which the cast stores as -1.
        if (hexString == null)
            return null;
        String str = hexString.trim();
        int len = str.length();
        if (len == 0 || len % 2 == 1)
            return null;
        byte[] b = new byte[len / 2];
        try {
            for (int i = 0; i < str.length(); i += 2) {
                // Reads each two-character pair as a hex literal. i/2 maps pair positions 0, 2, 4
                // to bytes 0, 1, 2.
                b[i / 2] = (byte) Integer.decode("0X" + str.substring(i, i + 2)).intValue();
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Carries the attachment index from downloadPhoto to savePreviewFile, so responses stay tied
     * to their descriptor.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index;

        public getDetailResponseListener(int i) {
            this.index = i;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // The image arrives hex-encoded in data.image. A false success only shows msg, and
                // the chain stops there.
                Boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("msg");
                if (success) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    String image = dataObj.getString("image");
                    byte[] bytes = hex2byte(image);
                    savePreviewFile(bytes, index);
                } else {
                    Toast.makeText(AssetsBackListWebActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Any network failure shows a toast and ends the chain, so the page gets no getAffixList
         * for this batch.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(AssetsBackListWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(AssetsBackListWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AssetsBackListWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the decoded bytes to a timestamped file under mUrl, then adds that file to mArray
     * before either requesting the next attachment or delivering the whole list.
     */
    private void savePreviewFile(byte[] bytes, int i) {
        File file;
        String type;
        String name;
        JSONObject object;
        try {
            object = affixArray.getJSONObject(i);
            type = object.getString("attTypeName");
            name = object.getString("name");

            // The file name has no extension and uses the current millisecond.
            String mUrlPath = mUrl + "/rn" + new Date().getTime();
            InputStream in = new ByteArrayInputStream(bytes);
            file = new File(mUrlPath);
            // Creates the download folder on first use, because onDestroy deletes its contents.
            file.getParentFile().mkdirs();
            //创建一个输出流 把输入的流通过输出流输出
            FileOutputStream out = new FileOutputStream(file);
            //创建一个缓存区读入
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                //通过输出流输入到file
                out.write(buffer, 0, len);
            }

            //关闭
            out.flush();
            out.close();
            in.close();

            // Only runs of adjacent entries with the same attTypeName share a group. Types X, X, Y
            // give two groups holding 2 and 1 files, while X, Y, X give three groups.
            if (i == 0) {
                JSONObject group = new JSONObject();
                group.put("type", type);

                JSONArray nameArray = new JSONArray();
                JSONObject nameObject = new JSONObject();
                nameObject.put("name", name);
                nameArray.put(nameObject);
                group.put("names", nameArray);

                JSONArray urlArray = new JSONArray();
                JSONObject urlObject = new JSONObject();
                urlObject.put("url", file.getPath());
                urlArray.put(urlObject);
                group.put("urls", urlArray);
                mArray.put(group);
            } else {
                // Compares with the previous descriptor rather than with the last group. This
                // matches only because groups are created in the same order as the descriptors.
                if (type.equals(affixArray.getJSONObject(i - 1).getString("attTypeName"))) {
                    // 与上一个附件同类型，追加到最后一组
                    JSONObject group = mArray.getJSONObject(mArray.length() - 1);

                    JSONObject nameObject = new JSONObject();
                    nameObject.put("name", name);
                    group.getJSONArray("names").put(nameObject);

                    JSONObject urlObject = new JSONObject();
                    urlObject.put("url", file.getPath());
                    group.getJSONArray("urls").put(urlObject);
                } else {
                    JSONObject group = new JSONObject();
                    group.put("type", type);

                    JSONArray nameArray = new JSONArray();
                    JSONObject nameObject = new JSONObject();
                    nameObject.put("name", name);
                    nameArray.put(nameObject);
                    group.put("names", nameArray);

                    JSONArray urlArray = new JSONArray();
                    JSONObject urlObject = new JSONObject();
                    urlObject.put("url", file.getPath());
                    urlArray.put(urlObject);
                    group.put("urls", urlArray);
                    mArray.put(group);
                }
            }
            // The next request is issued only after this file is saved, so downloads run strictly
            // one at a time.
            if (i < affixArray.length() - 1) {
                downloadPhoto(i + 1);
            } else {
                // After the last attachment, the loading dialog is hidden and the grouped list is
                // passed to the page's getAffixList as a quoted JSON string.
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
     * Calls the page's delAll before finish. evaluateJavascript is asynchronous, so the activity
     * does not wait for the script to complete.
     */
    private void closeActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:delAll()");
        } else {
            mWebView.evaluateJavascript("delAll()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
        finish();
    }

    /**
     * Switches to cache-first so the page's own back() navigation can reuse cached pages.
     * shouldOverrideUrlLoading switches back to LOAD_DEFAULT on the next same-host link.
     */
    private void webBack() {
        // 设置 缓存模式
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
     * Opens a dialog to choose between camera and gallery for a pending file-chooser callback. The
     * matching activity result answers that callback.
     */
    private void openImageChooserActivity() {
        hasChoosed = false;
        // A new target path is prepared even if the gallery is chosen. In that case it simply goes
        // unused.
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setTitle("选择方式");
        // The WebView waits until its callback is invoked, so a dialog closed without a choice
        // answers null to the pending callback and clears it.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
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
            public void onClick(View view) {
                // hasChoosed must be set before dialog.dismiss(). Otherwise the dismiss listener
                // would cancel the callback that the camera result still needs.
                hasChoosed = true;
                //打开相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //设置7.0中共享文件
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AssetsBackListWebActivity.this,
                            "com.sydanix.mobileoffice.fileProvider",
                            new File(photoPath)));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3000);
                dialog.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                //打开相册
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // Allows several images to be picked. onActivityResultAboveL reads them from
                // ClipData.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Request code 3003 brings the result back to the gallery branch.
                startActivityForResult(intent, 3003);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //回传数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles a scan result. Text without a comma is forwarded as it is unless it is empty,
        // while comma-separated text is parsed into key/value pairs and checked first.
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {                  // 扫一扫的条码
            String result = intent.getExtras().getString("result");
            // The payload sent to backtoresult is {"type":"result","result":<scanned text>}. It is
            // concatenated as an object literal, not as a quoted string.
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
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                }
            } else {
                try {
                    // If the text names an asset, the number comes from the asset-number key, or
                    // else from the equipment-number key. Otherwise, keys "6" and "7" supply the
                    // number and name.
                    Map<String, String> map = StringtoMap.splitStringtoMap(result);
                    String barcode;
                    String goodsName;
                    if (result.contains("资产名称")) {
                        if (result.contains("资产编号")) {
                            barcode = String.valueOf(map.get("资产编号"));
                        } else {
                            barcode = String.valueOf(map.get("设备编号"));
                        }
                        goodsName = String.valueOf(map.get("资产名称"));
                    } else {
                        barcode = String.valueOf(map.get("6"));
                        goodsName = String.valueOf(map.get("7"));
                    }
                    // Sends the original scanned text, not the extracted fields. The extraction
                    // only decides between forwarding it and showing the error toast.
                    if (goodsName.equals("")||barcode.equals("")){
                        Toast.makeText(this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                    }else {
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
                                public void onReceiveValue(String s) {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {              // 选择文件
            // With no pending callback, a chooser result is ignored.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == RESULT_OK) {       // 拍照
            // The array-based callback takes priority. The legacy path uses the file written to
            // photoPath, because the camera returns no data Uri when EXTRA_OUTPUT is set.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri uri = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }

        } else if (requestCode == 3003 && resultCode == RESULT_OK) {       // 从相册选择图片
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri result = intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            // Any cancelled or unmatched result answers null to whichever callback is pending, so
            // the page can open the chooser again. A cancelled scan also lands here.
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
     * 拍照，压缩图片
     * @param imagePath
     */
    private File compressImage(String imagePath) {
        try {
            // Writes a reduced copy under filesUri/AffixInfo plus mIndex, keeping the original
            // file name. It adds the copy to the gallery and returns it, or returns null on
            // IOException.
            File baseFile = new File(filesUri + "/AffixInfo" + mIndex);
            if (!baseFile.exists()) {
                baseFile.mkdirs();
            }
            // The image is first decoded at reduced size, and the result is then written through
            // BitmapCompressor with the parameter 150.
            Bitmap oldBitmap = PictureUtil.getSmallBitmap(imagePath);
            String fileName = new File(imagePath).getName();
            File file = new File(baseFile, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // 压缩图片
            BitmapCompressor.compressBitmap(oldBitmap, 150, file);
            // 保存到手机相册
            PictureUtil.galleryAddPic(this, file.getAbsolutePath());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Response handler for uploadPhotos. The loading dialog is shown in onPreExecute and always
     * hidden in onFinish.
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
        public void onSuccess(JSONObject jsonObject) {
            //处理数据
            try {
                // Success needs both success=true and data.flag=true. A false success shows the
                // server's msg, and a parse failure shows the submit-failed toast.
                Boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("msg");
                if (success) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    Boolean flag = dataObject.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(AssetsBackListWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(AssetsBackListWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(AssetsBackListWebActivity.this, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(AssetsBackListWebActivity.this, "提交失败！");
            }
            // Every success callback, whatever the outcome, ends by sending the page back through
            // webBack.
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(AssetsBackListWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(AssetsBackListWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(AssetsBackListWebActivity.this, R.string.warn_request_fail);
            }
            // A network error closes the activity, after the page's delAll runs.
            closeActivity();
        }
    }

    /**
     * 安卓 4.1以上
     * 处理返回值
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // && binds tighter than ||, so it returns when the request code is none of 1000, 3000 or
        // 3003, or when no array callback is pending.
        if (requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000
                && requestCode != 3003 || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select result fills the array from ClipData. A single pick uses the data
                // string, and a camera result with an empty intent falls back to the file at
                // photoPath.
                if (clipData != null) {                       // 多选照片
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) { // 返回数据
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else if (dataString != null) {              // 选择一张照片
                    results = new Uri[]{Uri.parse(dataString)};
                } else if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                } else {                                      // Matisse选取多图
                    // The remaining case reads the selection from Matisse.
                    List<Uri> mSelected = Matisse.obtainResult(intent);
                    results = new Uri[mSelected.size()];
                    for (int i = 0; i < mSelected.size(); i++) { // 返回数据
                        results[i] = mSelected.get(i);
                    }
                }
            } else {                                                  // 拍照
                if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                }
            }
        }
        // The callback is answered even when results is null, for example when the result was not
        // OK. It is then cleared so that a later result cannot reuse it.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {//销毁WebView
            // Detaches the clients first so no callbacks reach this activity during teardown. The
            // view is then blanked and removed from its parent before destroy.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        // Only the upload and download folders are emptied. The camera Photos folder and
        // copyFilesUri are left as they are.
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path across activity recreation, so a capture result can still
        // locate its file.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // Restores the path only if none is set, so a path chosen after recreation is not
        // overwritten.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = outState.getString("photoPath");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back press and not on repeats. The event is consumed in both
        // branches.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Checks the WebView history but delegates the navigation to the page's back() through
            // webBack. Without history, the activity closes through closeActivity.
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
