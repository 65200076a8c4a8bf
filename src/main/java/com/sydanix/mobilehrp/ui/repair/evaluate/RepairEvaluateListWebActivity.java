/*
 * Hosts a repair-evaluation web page in a WebView and bridges it to native features. initData
 * builds the logged-in user's credentials and profile as JSON, loads the page and registers the
 * object from appMethod under the script name "appMethod". When the first load finishes, that JSON
 * goes to the page's getBaseInfo function. The page then calls back to show toasts and a loading
 * dialog, to take or choose photos, to upload attachments as a multipart request, and to download
 * existing attachments one at a time; savePreviewFile caches those and returns them through
 * getAffixList. Every file pick the page starts ends in onActivityResult, which must answer the
 * single pending upload callback.
 */
package com.sydanix.mobilehrp.ui.repair.evaluate;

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

public class RepairEvaluateListWebActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    private BridgeWebView mWebView;
    private LoadingView mLoadingView;
    /**
     * Cleared after the first complete load, so later reloads and in-page navigations never pass
     * the base info again.
     */
    private Boolean isFirst = true;//是否首次调用getBaseInfo
    /**
     * File the camera app writes to, set before each capture as MobileOffice/Photos/rn<millis>.jpg
     * under the external files folder; read again when the result arrives and kept across
     * recreation through onSaveInstanceState.
     */
    private String photoPath;
    /**
     * Pending chooser callback from the single-Uri openFileChooser overloads; set together with
     * uploadMessageAboveL at most one at a time, and nulled as soon as it is answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, answered by onActivityResultAboveL with an array
     * that may hold several Uris, or with null.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Holds loadInfo (credentials, org number, date, context) and baseInfo (user and department
     * fields); built in initData and handed once to getBaseInfo.
     */
    private JSONObject mObj;
    /**
     * affixArray is the attachment list given to downloadPhotos and read by index during the
     * download chain; mArray collects the grouped result that is sent to getAffixList.
     */
    private JSONArray affixArray,mArray;//存储编辑详情的附件列表
    /**
     * mIndex keeps the index from the last takePhoto call and names the AffixInfo subfolder in
     * compressImage. All three folders count as allowed roots in isLocalImageFile; filesUri and
     * mUrl are cleared in onDestroy.
     */
    private String mIndex,filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos",
            copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache",
            mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Set true when an option in the chooser dialog is tapped, so the dismiss listener leaves the
     * pending callback open.
     */
    private Boolean hasChoosed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_evaluate_list_web);
        // init must run first because initData loads the page into the WebView that init finds and
        // configures.
        init();
        initData();
    }

    /**
     * Finds the views, makes the empty and failed states of LoadingView reload the page, and
     * installs the clients and settings before anything is loaded.
     */
    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = findViewById(R.id.wv_repair_evaluate_list_web);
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
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigation is only allowed within the host of the page now shown. A missing host
                // on either side, or a different host, is dropped by returning true without
                // loading. Same-host links load here with the cache mode set back to LOAD_DEFAULT,
                // undoing the cache-first mode that webBack sets.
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
                // 以 http://androidimg 为前缀的地址映射到本地图片文件
                if (url.contains("http://androidimg")) {
                    // Every occurrence of the prefix is removed to leave a file path, e.g. the
                    // prefix followed by "/a/b/rn1.jpg" becomes "/a/b/rn1.jpg".
                    String path = url.replace("http://androidimg","");
                    try {
                        FileInputStream fis = null;
                        File image = new File(path.trim());
                        // The file is streamed as a JPEG only when its canonical path lies under a
                        // folder accepted by isLocalImageFile; otherwise, or when opening fails,
                        // the request falls through to the default handling.
                        if (isLocalImageFile(image)) {
                            fis = new FileInputStream(image);
                            return new WebResourceResponse("image/jpg", "UTF-8", fis);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {}

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress check skips onPageFinished calls for loads that are not complete,
                // and isFirst makes getBaseInfo run once. JSONObject.quote turns the JSON text
                // into a JavaScript string literal, so the page receives a string to parse, not an
                // object. Before KitKat there is no evaluateJavascript, so a javascript: URL is
                // loaded instead; every call into the page below uses the same pattern.
                if (mWebView.getProgress() == 100 && isFirst) {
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

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {}
        });

        // The openFileChooser overloads are not part of the public WebChromeClient; WebViews
        // before Lollipop look them up by signature, and all three store the single-Uri callback.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true takes charge of filePathCallback. It must be answered later, by
                // the dismiss listener or onActivityResultAboveL, or the page cannot open another
                // chooser.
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
        mWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is turned back on only for debuggable builds. The setting is
            // static, so it covers every WebView in the process.
            if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                mWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // JavaScript is required because all traffic with the page, in both directions, goes
        // through script calls and the "appMethod" interface.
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
        String appCacheDir = mWebView.getContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCacheDir);
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        // Compatibility mode lets a secure page still load some insecure subresources such as
        // images.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // If a JSONException occurs, the fields put so far stay and the page still loads. The
        // context field is "ygt" only when the org interface type is 3, and empty otherwise.
        mObj = new JSONObject();
        try {
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId",LoginMessage.getUserId());
            loadInfo.put("hrpPwd",LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId",LoginMessage.getUserUnitId());
            loadInfo.put("orgNo",LoginMessage.getOrgNo());
            loadInfo.put("authDate",getDate());
            if(LoginMessage.getOrgInterfaceType() == 3){
                loadInfo.put("context", "ygt");
            }else{
                loadInfo.put("context", "");
            }
            mObj.put("loadInfo",loadInfo);
            JSONObject baseInfo = new JSONObject();
            baseInfo.put("userPhone",LoginMessage.getUserPhone());
            baseInfo.put("userGuid",LoginMessage.getUserGuid());
            baseInfo.put("deptId",LoginMessage.getDeptId());
            baseInfo.put("departmentID",LoginMessage.getDeptGuid());
            baseInfo.put("departmentName",LoginMessage.getDeptName());
            baseInfo.put("hrpName",LoginMessage.getUserName());
            baseInfo.put("userId",LoginMessage.getId());
            baseInfo.put("dwbh",LoginMessage.getDwbh());
            baseInfo.put("dwbhName",LoginMessage.getDwbhName());
            baseInfo.put("employeeName", LoginMessage.getName());
            baseInfo.put("dwbhList",LoginMessage.getDwbhList());
            mObj.put("baseInfo",baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current time in milliseconds is appended as the v parameter, so each open requests a
        // new URL rather than a cached copy.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://repair.example/MOPW/html/hrp/repair3/evaluate/loadinfo.html?type=app&v=") + System.currentTimeMillis());
        // "appMethod" is the name the page's script uses to reach the object built below.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }
    public Object appMethod() {
        return new Object() {
            @JavascriptInterface
            public void close() {
                RepairEvaluateListWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(RepairEvaluateListWebActivity.this,"提交成功！");
                        closeActivity();
                    }
                });
            }
            @JavascriptInterface
            public void closePage() {
                RepairEvaluateListWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void toast(final String toast) {
                RepairEvaluateListWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(RepairEvaluateListWebActivity.this, toast);
                    }
                });
            }
            @JavascriptInterface
            public void startLoading() {
                RepairEvaluateListWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
            }
            @JavascriptInterface
            public void stopLoading() {
                RepairEvaluateListWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            @JavascriptInterface
            public void takePhoto(final String index) {
                mIndex = index;
                RepairEvaluateListWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 针对Android7.0，需要通过FileProvider封装过的路径，提供给外部调用
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//通过FileProvider创建一个content类型的Uri
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RepairEvaluateListWebActivity.this,
                                    "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        // Request code 3000 sends the result to the camera branch of
                        // onActivityResult.
                        startActivityForResult(intent, 3000);
                    }
                });
            }
            @JavascriptInterface
            public void uploadPhotos(String sqdId, String affixInfo) {
                String fileName = "";
                String AttType = "";
                ArrayList<File> photosFiles = new ArrayList<>();
                try {
                    JSONArray affixs = new JSONArray(affixInfo);
                    for (int i = 0; i < affixs.length(); i++) {
                        JSONObject typeObj = affixs.getJSONObject(i);
                        String type = typeObj.getString("type");
                        JSONArray namesList = typeObj.getJSONArray("names");
                        JSONArray urlsList = typeObj.getJSONArray("urls");
                        for (int j = 0; j < namesList.length(); j++) {
                            JSONObject nameObj = namesList.getJSONObject(j);
                            JSONObject urlObj = urlsList.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");
                            File mFile = new File(url);
                            if (mFile.exists() && isLocalImageFile(mFile)) {
                                // Testing the list rather than the loop indexes keeps the
                                // separators right when earlier entries were skipped.
                                if (photosFiles.isEmpty()) {
                                    fileName += name;
                                    AttType += type;
                                } else {
                                    fileName += "," + name;
                                    AttType += "," + type;
                                }
                                photosFiles.add(mFile);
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
                params.put("attType", AttType);
                params.put("photos", photosFiles);

                MultipartRequest multipartRequest = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params,
                        new handleResponseListener());
                // 设置超时时间以及重连次数
                multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
                Netroid.addRequest(multipartRequest);
            }
            @JavascriptInterface
            public void downloadPhotos(String Info) {
                try {
                    affixArray = new JSONArray(Info);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
    /**
     * Posts one detail request for the attachment at index i. Its listener saves the image, and
     * savePreviewFile then calls downloadPhoto(i + 1). Only one request is ever in flight, so
     * results arrive in list order, which the grouping in savePreviewFile depends on. A failed
     * request ends the chain.
     */
    private void downloadPhoto(int i) {
        String attId;
        try {
            attId = affixArray.getJSONObject(i).getString("id");
            Map<String,Object> map = new HashMap<>();
            map.put("attId",attId);
            map.put("hrpId",LoginMessage.getUserId());
            map.put("hrpPwd",LoginMessage.getUserPwd());
            map.put("hrpUnitId",LoginMessage.getUserUnitId());
            map.put("authDate",DateUtil.getCurrDate());
            map.put("orgNo",LoginMessage.getOrgNo());
            Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, map, new getDetailResponseListener(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns each pair of hex digits into one byte after trimming, e.g. "0A1F" gives {10, 31}, and
     * "FF" gives 255, which the cast wraps to -1. Returns null for null, empty or odd-length
     * input, or when any pair is not valid hex.
     */
    public static byte[] hex2byte(String inhex){
        if(inhex == null)
            return null;
        inhex = inhex.trim();
        int i = inhex.length();
        if(i == 0 || i%2 == 1)
            return null;
        byte[] b = new byte[inhex.length()/2];
        try{
            for(int j=0;j<inhex.length(); j+=2){
                // Integer.decode reads "0X" as a radix marker, so each two-character pair is
                // parsed in base 16.
                b[j/2] = (byte) Integer.decode("0X" + inhex.substring(j, j+2)).intValue();
            }
        }catch (Exception e){
            return null;
        }
        return b;
    }
    /**
     * Writes the bytes to a new file in the mUrl folder, named rn plus the current milliseconds
     * with no extension, then records the entry in mArray in the group shape that uploadPhotos
     * reads.
     */
    private void savePreviewFile(byte[] bytes,int position) {
        try {
            JSONObject obj = affixArray.getJSONObject(position);
            String typeName = obj.getString("attTypeName");
            String name = obj.getString("name");
            String absolutePath = mUrl + "/rn" + new Date().getTime();
            InputStream inputStream = new ByteArrayInputStream(bytes);
            File mFile = new File(absolutePath);
            mFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(mFile);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            fos.close();
            inputStream.close();
            // Entries are grouped by attTypeName. The first always opens a group; a later entry
            // joins the last group when its type equals the previous entry's, and opens a new
            // group otherwise. Types A, A, B give two groups holding two and one names; A, B, A
            // gives three groups, because only the neighbouring entry is compared.
            if(position == 0 ){
                JSONObject imgTypeObj = new JSONObject();
                imgTypeObj.put("type",typeName);
                JSONArray namesList = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name",name);
                namesList.put(nameObj);
                imgTypeObj.put("names",namesList);
                JSONArray urlsList = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url",mFile.getPath());
                urlsList.put(urlObj);
                imgTypeObj.put("urls",urlsList);
                mArray.put(imgTypeObj);
            }else{
                if(typeName.equals(affixArray.getJSONObject(position-1).getString("attTypeName"))){
                    // 与上一张同类型，追加到最后一个分组
                    JSONObject item = mArray.getJSONObject(mArray.length()-1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name",name);
                    item.getJSONArray("names").put(nameObj);
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url",mFile.getPath());
                    item.getJSONArray("urls").put(urlObj);
                }else{
                    JSONObject imgTypeObj = new JSONObject();
                    imgTypeObj.put("type",typeName);
                    JSONArray namesList = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name",name);
                    namesList.put(nameObj);
                    imgTypeObj.put("names",namesList);
                    JSONArray urlsList = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url",mFile.getPath());
                    urlsList.put(urlObj);
                    imgTypeObj.put("urls",urlsList);
                    mArray.put(imgTypeObj);
                }
            }
            // Any entry but the last moves the chain on. After the last one the dialog is
            // dismissed and the grouped array goes, as a quoted string, to getAffixList.
            if(position < affixArray.length() - 1){
                downloadPhoto(position+1);
            }else {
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
     * Accepts a file only when its canonical path, with ".." and links resolved, starts with an
     * allowed folder followed by a separator. For the base ".../Photos", ".../Photos/a.jpg"
     * passes, but ".../Photos2/a.jpg" and ".../Photos/../x.jpg" do not. The camera folder is added
     * only when getExternalFilesDir returns a folder, and any IOException gives false.
     */
    private boolean isLocalImageFile(File file) {
        try {
            String path = file.getCanonicalPath();
            List<String> bases = new ArrayList<>();
            bases.add(filesUri);
            bases.add(copyFilesUri);
            bases.add(mUrl);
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
     * Runs the page's delAll before finishing. Used by the back key when there is no page history,
     * by the bridge's close methods and after upload errors.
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
        RepairEvaluateListWebActivity.this.finish();
    }
    /**
     * Leaves history navigation to the page's own back function. Loading is switched to
     * cache-first first, so the earlier page can come from cache; shouldOverrideUrlLoading
     * restores LOAD_DEFAULT on the next same-host navigation.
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
     * Serves both callback kinds by offering camera or document picker in a dialog. photoPath is
     * fixed here, so the camera intent and onActivityResult use the same file.
     */
    private void openImageChooserActivity() {
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath = photoPath + "/rn" + new Date().getTime() + ".jpg";
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setTitle("选择方式");
        // Dismissing the dialog without a choice (back key or outside tap, since it is cancelable)
        // answers the pending callback with null, so the WebView can open another chooser.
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
        TextView capture = dialogView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView album = dialogView.findViewById(R.id.tv_dialog_asset_upload_type_album);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasChoosed is set before dialog.dismiss, which fires the dismiss listener, so
                // the callback stays open for onActivityResult.
                hasChoosed = true;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 针对Android7.0，需要通过FileProvider封装过的路径，提供给外部调用
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//通过FileProvider创建一个content类型的Uri
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RepairEvaluateListWebActivity.this,
                            "com.sydanix.mobileoffice.fileProvider", new File(photoPath)));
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
                // With EXTRA_ALLOW_MULTIPLE, several images may come back in ClipData, which only
                // onActivityResultAboveL reads; the single-Uri callback gets just data.getData().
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
     * Routes each result to whichever callback is pending. For a camera result (3000) the
     * single-Uri callback gets the file Uri of photoPath, since the camera wrote there; a document
     * result (3003) passes data.getData(). A cancel or any other code answers the pending callback
     * with null, so the page is never left waiting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With nothing pending there is nothing to answer; a cancelled result or missing data
            // gives null.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == RESULT_OK) {
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK){
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode,resultCode,data);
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
     * Writes a reduced copy of the image into filesUri/AffixInfo<mIndex> under the same file name,
     * so a file of that name in the folder is overwritten. The copy is then added to the gallery.
     * Returns null if creating the file throws.
     */
    private File compressImage (String path){
        try {
            File dirUri = new File(filesUri + "/AffixInfo" + mIndex);

            if (!dirUri.exists()) {
                dirUri.mkdirs();
            }
            // getSmallBitmap获取缩略图
            Bitmap smallBitmap = PictureUtil.getSmallBitmap(path);
            String name = new File(path).getName();
            File reFile = new File(dirUri, name);
            if (!reFile.exists()) {
                reFile.createNewFile();
            }
            BitmapCompressor.compressBitmap(smallBitmap, 150, reFile);
            // 修改后需要重新扫描媒体库才能显示出来。所以调用这个方法
            PictureUtil.galleryAddPic(this, reFile.getAbsolutePath());
            return reFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Builds the Uri array for the Lollipop callback. Checks run in order: ClipData (several
     * picks), then the data string (one pick), then the camera file for request 3000, then
     * Matisse's result list. A result that is not OK leaves the array null, which tells the
     * WebView the pick was cancelled. The callback is always answered and cleared.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003) || uploadMessageAboveL == null) {
            return;
        }

        Uri[] results = null;

        if (resultCode == RESULT_OK) {
            if (data == null) {
                // A camera app given EXTRA_OUTPUT may return no Intent, so the Uri of the photo's
                // own file is used.
                if (requestCode == 3000) {
                    results = new Uri[]{Uri.fromFile(new File(photoPath))};
                }
            } else {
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
                    List<Uri> uris = Matisse.obtainResult(data);
                    results = new Uri[uris.size()];
                    for(int i = 0; i < uris.size(); i++){
                        results[i] = uris.get(i);
                    }
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * The WebView is detached from its clients, blanked and removed from its parent before
     * destroy, since it must be out of the view hierarchy when destroyed. Afterwards the upload
     * and preview cache folders are cleared; copyFilesUri and the camera Photos folder are left as
     * they are.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWebView!=null){
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null,"", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }
    /**
     * photoPath is saved because the activity can be recreated while the camera app is in front,
     * and the result handler still needs the path.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved value is used only when no path is set yet, so a path assigned after
        // recreation is kept.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }
    /**
     * Only the first back-key event is handled: with page history the page's back runs, otherwise
     * the screen closes. Held-key repeats go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&event.getRepeatCount() == 0){
            if(mWebView.canGoBack())webBack();
            else closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Listens to the multipart upload, showing the dialog with submitting text while it runs and
     * dismissing it in onFinish.
     */
    private class handleResponseListener extends BasicResponseListener<org.json.JSONObject> {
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
        public void onSuccess(org.json.JSONObject json) {
            // The reply is expected as {success, msg, data:{flag}}. msg is read before success is
            // checked, so a reply without msg counts as a failure. Whatever the outcome, webBack
            // then asks the page to go back.
            try {
                Boolean success = json.getBoolean("success");
                String msg = json.getString("msg");
                if(success){
                    org.json.JSONObject jsonObject = json.getJSONObject("data");
                    Boolean flag = jsonObject.getBoolean("flag");
                    if(flag){
                        ToastUtil.toast(RepairEvaluateListWebActivity.this, "提交成功");
                    }else{
                        ToastUtil.toast(RepairEvaluateListWebActivity.this, "提交失败！");
                    }
                }else{
                    ToastUtil.toast(RepairEvaluateListWebActivity.this, msg);
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(RepairEvaluateListWebActivity.this, "提交失败！");
            }
            webBack();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            // A timeout shows the network warning and any other error the request-failed text; the
            // screen then closes.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(RepairEvaluateListWebActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(RepairEvaluateListWebActivity.this, R.string.warn_request_fail);
            } else
                ToastUtil.toast(RepairEvaluateListWebActivity.this, R.string.warn_request_fail);
            closeActivity();
        }
    }
    /**
     * 获取附件图片
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
        /**
         * Index into affixArray of the attachment this request fetched, handed on to
         * savePreviewFile.
         */
        private int i;
        public getDetailResponseListener(int i) {
            this.i = i;
        }
        @Override
        public void onSuccess(JSONObject response) {
            // data.image carries the picture as hex, which hex2byte turns into bytes. An
            // unsuccessful reply only shows msg, which ends the download chain. Exceptions that
            // escape savePreviewFile are caught here.
            try {
                Boolean success = response.getBoolean("success");
                String msg = response.getString("msg");
                if(success){
                    JSONObject data = response.getJSONObject("data");
                    byte[] bytes = hex2byte(data.getString("image"));
                    savePreviewFile(bytes, i);
                } else {
                    Toast.makeText(RepairEvaluateListWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            if (error instanceof TimeoutError) {
                Toast.makeText(RepairEvaluateListWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(RepairEvaluateListWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RepairEvaluateListWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
