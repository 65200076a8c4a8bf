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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OaMailSendWebActivity extends BaseActivity {
    private BridgeWebView mWebView;
    private JSONObject mObj;
    /**
     * Guards the one-time call to getBaseInfo. It is cleared after the first load that finishes at
     * full progress, so later same-host navigations do not send mObj again.
     */
    private Boolean isFirst = true;
    private LoadingView mLoadingView;
    /**
     * Single-URI callback stored by the openFileChooser variants. Each file callback is answered
     * once and then nulled, so a later activity result cannot answer it twice.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Array callback stored by onShowFileChooser. onActivityResultAboveL fills it from the camera
     * file, the picker's clip data or its data URI.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Upload folder. It is one of the bases isInAppFolder accepts, and onDestroy deletes it.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    /**
     * Also accepted by isInAppFolder, but onDestroy does not clear it, unlike filesUri and mUrl.
     */
    private String copyFilesUri = FileUtil.getFilesRootUri()+"/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Destination for attachments downloaded by savePreviewFile. It is accepted by isInAppFolder,
     * so those files can be served back to the page, and it is deleted in onDestroy.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Target file for the camera, rebuilt with a fresh millisecond timestamp by takePhoto and
     * openImageChooserActivity. It is saved in onSaveInstanceState so a camera result can still
     * find the file after the activity is recreated.
     */
    private String photoPath;
    /**
     * Set true when the user taps camera or album. If the dialog is dismissed while it is still
     * false, the pending file callback is answered with null.
     */
    private Boolean hasChoosed;
    /**
     * Attachment list passed to downloadPhotos, read by index during the sequential download
     * chain.
     */
    private JSONArray affixArray;
    /**
     * Downloaded attachments grouped by type, in the same {type, names, urls} shape that
     * uploadPhotos reads. It is sent to getAffixList after the last file is saved.
     */
    private JSONArray mArray;
    /**
     * Index string received from the page's takePhoto call.
     */
    private String mIndex;
    /**
     * Shown and dismissed by the page's startLoading/stopLoading, by the upload listener, and at
     * the end of the download chain.
     */
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so the title is removed ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_mail_send_web);
        // init must run first: initData starts the page load, which depends on the WebView clients
        // and settings being in place. onPageFinished also reads mObj, which initData builds
        // before it loads the page.
        init();
        initData();
    }

    private void init() {
        loadingDialog=new LoadingDialog(OaMailSendWebActivity.this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_oa_mail_send_web);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        // Both the failure and the empty states retry by reloading the current page.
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
            // Only links on the current page's host are loaded, and they load in this same
            // WebView. A link with no host, or any link while the current URL is unknown, is
            // consumed and nothing opens. Example: on hrp.example, a link to hrp.example/x loads,
            // while other.example/y is dropped. Before loading, the cache mode is reset to
            // LOAD_DEFAULT, undoing the cache-first mode that webBack sets.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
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

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    String filePath = url.replace("http://androidimg", "");
                    File imageFile = new File(filePath.trim());
                    if (isInAppFolder(imageFile)) {
                        try {
                            FileInputStream stream = new FileInputStream(imageFile);
                            return new WebResourceResponse("image/jpg", "UTF-8", stream);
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
                // Only a finished load at full progress counts, and isFirst limits the getBaseInfo
                // call to the first such load.
                if (mWebView.getProgress() == 100) {
                    if (isFirst) {
                        // evaluateJavascript exists only from KitKat, so older versions run the
                        // call as a javascript: URL. The result is ignored on both paths.
                        // toJsString keeps quotes in the JSON inside the single-quoted argument.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mWebView.loadUrl("javascript:getBaseInfo('" + toJsString(mObj) + "')");
                        } else {
                            mWebView.evaluateJavascript("getBaseInfo('" + toJsString(mObj) + "')", new ValueCallback<String>() {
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
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }
        });

        // The openFileChooser overloads store the single-URI callback. onShowFileChooser stores
        // the array callback and returns true, which tells the WebView that the chooser is handled
        // here and the callback will be answered later. Every path then opens the same
        // camera-or-album dialog.
        mWebView.setWebChromeClient(new WebChromeClient() {
            //js上传文件，异步返回filePathCallback的完整数据，需通过 onActivityResult 回调，将数据返回给filePathCallback变量
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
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

        // Set WebView debug mode
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        // Remote debugging is turned off unconditionally just before this, and turned on here only
        // when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // JavaScript must be enabled for both the bridge and the "appMethod" interface to work.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);//关键点,如果被设置为false, HTML中的viewport 就失效了.默认值是false。
        settings.setLoadWithOverviewMode(true);// 关键点
        settings.setSupportZoom(true);// 支持缩放
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.supportMultipleWindows();
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // 启动缓存
        settings.setAppCacheEnabled(true);
        // 设置缓存路径
        settings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        // 设置application可以访问文件
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //当前系统版本 4.4
            settings.setLoadsImagesAutomatically(true);
        } else {
            //当前系统版本 4.4以前
            settings.setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 设置isFocus
        settings.setNeedInitialFocus(true);
        // 设置编码格式
        settings.setDefaultTextEncodingName("UTF-8");
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String toJsString(Object value) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled. Example: a'b\c becomes a\'b\\c. A null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    // Whether a file lies inside one of the folders this page stores its photos in
    private boolean isInAppFolder(File file) {
        // Accepts a file only if its canonical path lies strictly below one of the photo folders.
        // getExternalFilesDir can return null when external storage is unavailable, so the camera
        // folder is added only when present.
        List<String> bases = new ArrayList<>();
        bases.add(filesUri);
        bases.add(copyFilesUri);
        bases.add(mUrl);
        File external = getExternalFilesDir(null);
        if (external != null) {
            bases.add(external.getPath() + "/MobileOffice/Photos");
        }
        try {
            // Canonical paths resolve ".." segments and symlinks before the comparison. Appending
            // the separator stops "/a/Photos" from matching "/a/PhotosOld" and rejects the base
            // folder itself. An IOException rejects the file.
            String path = file.getCanonicalPath();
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
     * mObj carries "loadInfo" (login fields and authDate) and "baseInfo" (user details), and is
     * handed whole to getBaseInfo. A JSONException leaves mObj partly filled, but the page still
     * loads.
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        mObj = new JSONObject();
        try {
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId",LoginMessage.getUserId());
            loadInfo.put("hrpPwd",LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId",LoginMessage.getUserUnitId());
            loadInfo.put("orgNo",LoginMessage.getOrgNo());
            loadInfo.put("authDate",getDate());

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

        // The current time is appended as the v parameter, so every opening requests a distinct
        // URL instead of reusing a cached copy.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/mailsend/loadinfo.html?type=app&v=")+System.currentTimeMillis());
        // "appMethod" is the name the page's script uses to reach the object below.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        return new Object() {
            // Shows a submit-success toast, then closes through closeActivity, which first calls
            // the page's delAll.
            @JavascriptInterface
            public void close(){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(OaMailSendWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            /**
             * 关闭页面
             */
            @JavascriptInterface
            public void closePage(){
                // Closes without a toast, through the same delAll-then-finish path.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }

            /**
             * Toast
             */
            @JavascriptInterface
            public void toast(final String msg){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(OaMailSendWebActivity.this,msg);
                    }
                });
            }

            /**
             * Loading
             */
            @JavascriptInterface
            public void startLoading(){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
            }

            @JavascriptInterface
            public void stopLoading(){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            // Stores the index, then starts the camera with request code 3000, writing to a
            // timestamped file in the Photos folder. From Android N, file URIs cannot be passed to
            // other apps, so a FileProvider content URI with a read grant is used instead. The
            // result arrives in onActivityResult's 3000 branch.
            @JavascriptInterface
            public void takePhoto(String index){
                mIndex = index;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/rn" + new Date().getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri=FileProvider.getUriForFile(OaMailSendWebActivity.this,"com.sydanix.mobileoffice.fileProvider",new File(photoPath));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                        }else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(intent, 3000);
                    }
                });
            }

            // data is an array of groups {type, names:[{name}], urls:[{url}]}, where names and
            // urls match by index. Only existing files that isInAppFolder accepts are sent, and
            // their names and group types are comma-joined in the same order. Example: group A
            // with n1 and n2 plus group B with n3 gives attFileName "n1,n2,n3" and attType
            // "A,A,B". A skipped file leaves all three lists. A JSONException stops parsing, but
            // whatever was collected is still sent.
            @JavascriptInterface
            public void uploadPhotos(final String sqdId, String data) {
                String attFileName="";
                String attType="";
                ArrayList<File> files=new ArrayList<>();
                JSONArray mArray = null;
                try {
                    mArray=new JSONArray(data);
                    for(int i=0;i<mArray.length();i++){
                        JSONObject obj=mArray.getJSONObject(i);
                        String type=obj.getString("type");
                        JSONArray names=obj.getJSONArray("names");
                        JSONArray urls=obj.getJSONArray("urls");
                        for(int j=0;j<names.length();j++){
                            JSONObject jsonObject=names.getJSONObject(j);
                            JSONObject urlObj=urls.getJSONObject(j);
                            String name=jsonObject.getString("name");
                            String url=urlObj.getString("url");
                            File file=new File(url);
                            if(file.exists() && isInAppFolder(file)){
                                if(files.isEmpty()){
                                    attType=type;
                                    attFileName = name;
                                }else {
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
                MultipartRequestParams mParams = new MultipartRequestParams();
                mParams.put("hrpId", LoginMessage.getUserId());
                mParams.put("hrpPwd", LoginMessage.getUserPwd());
                mParams.put("hrpUnitId", LoginMessage.getUserUnitId());
				mParams.put("authDate", getDate());
                mParams.put("orgNo", LoginMessage.getOrgNo());
                mParams.put("sqdId", sqdId);
                mParams.put("attFileName", attFileName);
                mParams.put("attType", attType);
                mParams.put("photos", files);
                Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, mParams, new handleResponseListener());
                // 60-second timeout, no retries and no backoff multiplier.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
                Netroid.addRequest(request);
            }

            // Resets both arrays and starts the chain at index 0. Each successful response saves
            // its file and requests the next one, so downloads run one at a time. An empty list
            // throws inside downloadPhoto, is caught there, and nothing is requested.
            @JavascriptInterface
            public void downloadPhotos(String attArray){
                try {
                    affixArray=new JSONArray(attArray);
                    mArray=new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Posts the attachment's "id" as attId together with the login fields. The listener carries
     * the index, so savePreviewFile knows which entry the image belongs to.
     */
    private void downloadPhoto(int index){
        try {
            JSONObject mObj=affixArray.getJSONObject(index);
            String id=mObj.getString("id");
            Map<String, Object> mParams = new HashMap<String, Object>();
            mParams.put("attId",id);
            mParams.put("hrpId", LoginMessage.getUserId());
            mParams.put("hrpPwd", LoginMessage.getUserPwd());
            mParams.put("hrpUnitId", LoginMessage.getUserUnitId());
            mParams.put("authDate", DateUtil.getCurrDate());
            mParams.put("orgNo", LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, mParams, new getDetailResponseListener(index)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //16进制字符串转byte[]
    public static byte[] hex2byte(String hex) {
        // Returns null for null, empty or odd-length input. Each two-character pair is parsed with
        // Integer.decode("0X" + pair), and any pair that is not two hex digits makes the whole
        // result null.
        if (hex == null) {
            return null;
        }

        String trimmedHex = hex.trim();
        int length = trimmedHex.length();
        if (length % 2 == 1 || length == 0) {
            return null;
        }
        byte[] bs = new byte[length / 2];

        int temp;
        try {
            for (int i = 0; i < trimmedHex.length(); i = i + 2) {
                temp = Integer.decode("0X"+trimmedHex.substring(i, i+2));
                // The cast keeps the low eight bits, so values 128 to 255 become negative.
                // Example: "0aff" gives {10, -1}.
                bs[i / 2] = (byte) temp;
            }
            return bs;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the bytes to mUrl/rn<millis>, with no extension, creating the folder if needed. It
     * then records the file path under the entry's attTypeName and name.
     */
    private void savePreviewFile(byte[] bytes,int index) {
        OutputStream os;
        InputStream ins;
        try {
            JSONObject mObj=affixArray.getJSONObject(index);
            String type=mObj.getString("attTypeName");
            String name=mObj.getString("name");
            long time = new Date().getTime();
            String mFile = mUrl + "/rn" + time + "";

            ins=new ByteArrayInputStream(bytes);
            File mUrlFile=new File(mFile);
            new File(mUrl).mkdirs();
            os = new FileOutputStream(mUrlFile);
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            while ((bytesRead = ins.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.flush();
            os.close();
            ins.close();

            // The first attachment always starts a new group.
            if(index == 0){
                JSONObject obj=new JSONObject();
                obj.put("type",type);
                JSONArray nameArray=new JSONArray();
                JSONObject nameObj=new JSONObject();
                nameObj.put("name",name);
                nameArray.put(nameObj);
                obj.put("names",nameArray);
                JSONArray urlsArray=new JSONArray();
                JSONObject urlObj=new JSONObject();
                urlObj.put("url",mUrlFile.getPath());
                urlsArray.put(urlObj);
                obj.put("urls",urlsArray);
                mArray.put(obj);
            }else {
                // Only consecutive entries are merged. Example: types A, A, B, A give three
                // groups: A with two files, B with one, and A with one.
                if(type.equals(affixArray.getJSONObject(index-1).getString("attTypeName"))){
                    // Same type as the previous attachment: append to the last group
                    JSONObject obj=mArray.getJSONObject(mArray.length()-1);
                    JSONObject nameObj=new JSONObject();
                    nameObj.put("name",name);
                    obj.getJSONArray("names").put(nameObj);
                    JSONObject urlObj=new JSONObject();
                    urlObj.put("url",mUrlFile.getPath());
                    obj.getJSONArray("urls").put(urlObj);
                }else {
                    JSONObject obj=new JSONObject();
                    obj.put("type",type);
                    JSONArray nameArray=new JSONArray();
                    JSONObject nameObj=new JSONObject();
                    nameObj.put("name",name);
                    nameArray.put(nameObj);
                    obj.put("names",nameArray);
                    JSONArray urlsArray=new JSONArray();
                    JSONObject urlObj=new JSONObject();
                    urlObj.put("url",mUrlFile.getPath());
                    urlsArray.put(urlObj);
                    obj.put("urls",urlsArray);
                    mArray.put(obj);
                }
            }
            // Continues the chain with the next index. After the last one, it dismisses the
            // loading dialog and passes the grouped list to getAffixList. If any download fails,
            // the chain stops at that entry and getAffixList is never called.
            if(index<affixArray.length()-1){
                downloadPhoto(index+1);
            }else {
                loadingDialog.dismiss();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mWebView.loadUrl("javascript:getAffixList('" + toJsString(mArray) + "')");
                } else {
                    mWebView.evaluateJavascript("getAffixList('" + toJsString(mArray) + "')", new ValueCallback<String>() {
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
     * 关闭页面
     */
    private void closeActivity(){
        // The page's delAll is triggered, but finish runs immediately and does not wait for the
        // script's result.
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
     * Sets the cache mode to cache-first, so the page's back() navigation prefers cached pages.
     * shouldOverrideUrlLoading restores LOAD_DEFAULT on the next link.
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
     * Resets hasChoosed and prepares a fresh camera path, then shows a dialog offering camera
     * (request 3000) or album (request 3003).
     */
    private void openImageChooserActivity() {
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime() + ".jpg";

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle("选择方式");
        // If the dialog closes without a choice, for example by cancelling, the pending callback
        // is answered with null so the WebView is not left waiting.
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
                    Uri uri = FileProvider.getUriForFile(OaMailSendWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                startActivityForResult(intent, 3000);
                // The dialog is dismissed after hasChoosed is set, so the dismiss listener leaves
                // the callback for onActivityResult to answer.
                dialog.dismiss();
            }
        });

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChoosed = true;
                // The document picker allows multiple selection. Several picks arrive as clip
                // data, which onActivityResultAboveL turns into an array.
                Intent intent=new Intent(Intent.ACTION_OPEN_DOCUMENT);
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
                Uri uri = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        }else if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {
          if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                Uri data=intent.getData();
                uploadMessage.onReceiveValue(data);
                uploadMessage = null;
            }
        } else {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            } else if(uploadMessageAboveL != null){
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    private File compressImage(String path) {
        try {
            File dir = new File(filesUri+"/AffixInfo"+mIndex);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            File file = new File(path);
            String str = file.getName();
            File compressed = new File(dir, str);
            if (!compressed.exists()) {
                compressed.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, compressed);
            PictureUtil.galleryAddPic(this, compressed.getAbsolutePath());
            return compressed;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Answers the array callback and then clears it, unless the request code is not one of the
     * three or no callback is pending. Multi-select clip data gives every URI, and a plain data
     * string gives one. A camera result without either gives photoPath's file URI, and any other
     * intent goes to Matisse.obtainResult. A result that is not OK gives null. Example: three
     * picked images give an array of three.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003) || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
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
                }else if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                }else {
                    List<Uri> uris = Matisse.obtainResult(data);
                    results = new Uri[uris.size()];
                    for (int i = 0; i < uris.size(); i++) {
                        results[i] = uris.get(i);
                    }
                }
            }else {
                if(requestCode==3000){
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Clients are detached and a blank page is loaded before the WebView is removed from its
     * parent and destroyed. Afterwards the upload folder and the download folder are deleted with
     * their contents.
     */
    @Override
    protected void onDestroy() {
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

    /**
     * Keeps the camera path across recreation, because the camera app may be in front when the
     * activity is destroyed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    /**
     * A surviving instance keeps its own photoPath. Only a recreated one, whose path is empty,
     * takes it from the bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    /**
     * Acts only on the first back event, so holding the key does not repeat. With history, the
     * page's back() runs; otherwise the activity closes. Returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    /**
     * Handles the result of uploadPhotos. The loading dialog is shown before the request and
     * dismissed when it finishes.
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
         * Expects {success, msg, data:{flag}}. It toasts success or failure, or the server's msg
         * when success is false. Any parse error also toasts failure. webBack runs in every case,
         * returning the page one step.
         */
        @Override
        public void onSuccess(JSONObject response) {
            JSONObject obj;
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if (success) {
                    obj = response.getJSONObject("data");
                    boolean flag = obj.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(OaMailSendWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(OaMailSendWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(OaMailSendWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(OaMailSendWebActivity.this, "提交失败！");
            }
            webBack();
        }

        /**
         * A timeout asks the user to check the network, and every other error shows the
         * request-failed text. The activity then closes through closeActivity.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                ToastUtil.toast(OaMailSendWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(OaMailSendWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(OaMailSendWebActivity.this, R.string.warn_request_fail);
            }
            closeActivity();
        }
    }

    /**
     * Each download request gets its own listener holding the attachment's index.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        private int index;
        public getDetailResponseListener(int index) {
            this.index = index;
        }
        /**
         * Expects data.image as a hex string, decoded by hex2byte and saved by savePreviewFile,
         * which requests the next attachment. When success is false, the server's msg is shown and
         * the chain stops.
         */
        @Override
        public void onSuccess(JSONObject response) {
            try {
                Boolean success = response.getBoolean("success");
                String msg=response.getString("msg");
                if (success) {
                    JSONObject data=response.getJSONObject("data");
                    byte[] bytes=hex2byte(data.getString("image"));
                    savePreviewFile(bytes,index);
                }else{
                    Toast.makeText(OaMailSendWebActivity.this,msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows a timeout, server-error or general-failure toast. No further attachment is
         * requested, so the chain ends here.
         */
        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(OaMailSendWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(OaMailSendWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OaMailSendWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
