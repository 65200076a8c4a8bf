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

public class OaMettingOrderWebActivity extends BaseActivity {

    private BridgeWebView mWebView;
    private LoadingView mLoadingView;
    /**
     * Payload with "loadInfo" (credentials and authDate) and "baseInfo" (user and department)
     * objects, filled in initData and sent to the page only once, by onPageFinished.
     */
    private JSONObject mObj;
    /**
     * Stays true until the first load that reaches progress 100, so later navigations inside the
     * page never call getBaseInfo again.
     */
    private Boolean isFirst = true;
    /**
     * Target file of the camera intent, set just before each capture and read again when request
     * 3000 returns, so it must not change between launch and result.
     */
    private String photoPath;
    /**
     * Folder where compressImage writes its copies in per-index subfolders; it is also an allowed
     * root in isLocalImageFile and is deleted in onDestroy.
     */
    private String filesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotos";
    private String copyFilesUri = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseUploadedPhotosCache";
    /**
     * Folder where savePreviewFile writes downloaded attachments; its files are sent to the page
     * as local paths and the folder is deleted in onDestroy.
     */
    private String mUrl = FileUtil.getFilesRootUri() + "/MobileOffice/ReimburseApprovePhotosCache";
    /**
     * Set by the page through takePhoto; compressImage uses it to name the subfolder "AffixInfo" +
     * mIndex.
     */
    private String mIndex;
    /**
     * Pending single-Uri callback from the legacy openFileChooser overloads; every path that
     * answers it also sets it to null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending Uri-array callback from onShowFileChooser, answered by onActivityResultAboveL or by
     * the dialog's dismiss listener.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Attachment list received by downloadPhotos; downloadPhoto and savePreviewFile read it by
     * index while the download chain runs.
     */
    private JSONArray affixArray;
    /**
     * Grouped result built by savePreviewFile and passed to getAffixList after the last attachment
     * is saved.
     */
    private JSONArray mArray;
    private LoadingDialog loadingDialog;
    /**
     * Reset to false when the chooser dialog opens and set true by either button, so the dismiss
     * listener can tell a cancel from a real choice.
     */
    private Boolean hasChoosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_metting_order_web);
        // init must run first, because initData loads the page into mWebView and registers the
        // bridge object on it.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_oa_metting_order_web);
        mLoadingView = (LoadingView) findViewById(android.R.id.empty);
        mLoadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
            @Override
            public void onClick() {
                // Both the fail and the empty states retry by reloading the current page.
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
                // Only links on the same host as the current page load in this view; a link to
                // another host, or a URL with no host, returns true with no load, so it is
                // dropped.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // Sets the cache mode back to LOAD_DEFAULT, undoing the cache-first mode that
                // webBack sets for the back navigation.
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
                    FileInputStream fis = null;
                    if (!isLocalImageFile(new File(url.trim()))) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    try {
                        fis = new FileInputStream(new File(url.trim()));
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
                // onPageFinished can run more than once for one page, so full progress together
                // with isFirst makes sure only the first finished load sends the base info.
                if (mWebView.getProgress() == 100 && isFirst) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        // Versions before KitKat have no evaluateJavascript, so the call goes
                        // through a javascript: URL. JSONObject.quote turns the JSON text into a
                        // JavaScript string literal, so getBaseInfo gets a string to parse, not an
                        // object.
                        mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(String.valueOf(mObj)) + ")");
                    } else {
                        mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(String.valueOf(mObj)) + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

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
        mWebView.setWebChromeClient(new WebChromeClient() {
            // These overloads have no @Override because they are not part of the public
            // WebChromeClient API; older WebViews call them by name, and each one keeps the
            // single-Uri callback and opens the same dialog.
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

            // For Android 5.0+
            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true takes ownership of the callback, so it has to be answered later,
                // with null on cancel, through onActivityResultAboveL or the dismiss listener.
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

        // Debugging is switched off first and switched on again only when the application info has
        // the debuggable flag.
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        // Remote debugging only for debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            BridgeWebView.setWebContentsDebuggingEnabled(true);
        }

        // JavaScript must be on for the bridge object and for the getBaseInfo, back, delAll and
        // getAffixList calls.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);          // 设定支持缩放
        settings.setDisplayZoomControls(false);   // 去掉缩放控件
        // 支持内容重新布局
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.supportMultipleWindows();       // 多窗口
        settings.setSupportMultipleWindows(true);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        // 应用可以有缓存
        settings.setAppCacheEnabled(true);
        // The app cache is stored in the context's cache directory.
        settings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());

        // File access stays on for the page.
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4及以上加载图片，小于4.4不加载图片
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        // Compatibility mode lets an HTTPS page still load HTTP images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0及以上支持http图片
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    /**
     * Credentials and profile come from LoginMessage; if a put throws, the exception is printed
     * and mObj keeps whatever was added before it.
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        mObj = new JSONObject();
        try {
            JSONObject loadInfoObj = new JSONObject();
            loadInfoObj.put("hrpId", LoginMessage.getUserId());
            loadInfoObj.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfoObj.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfoObj.put("orgNo", LoginMessage.getOrgNo());
            loadInfoObj.put("authDate", getDate());
            mObj.put("loadInfo", loadInfoObj);
            JSONObject baseInfoObj = new JSONObject();
            baseInfoObj.put("userPhone", LoginMessage.getUserPhone());
            baseInfoObj.put("userGuid", LoginMessage.getUserGuid());
            baseInfoObj.put("deptId", LoginMessage.getDeptId());
            baseInfoObj.put("departmentName", LoginMessage.getDeptName());
            baseInfoObj.put("hrpName", LoginMessage.getUserName());
            mObj.put("baseInfo", baseInfoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current time in milliseconds is added after "v=", so each launch asks for a
        // different URL and does not reuse a cached copy of the page.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://app.example/MOPW/html/hrp/huiyi/loadinfo.html?type=app&v=") + System.currentTimeMillis());
        // Page scripts reach the anonymous object from appMethod as the global "appMethod".
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    /**
     * The cache-first mode lets the page shown by the page's own back() come from cache; the next
     * same-host link sets the mode back in shouldOverrideUrlLoading.
     */
    private void webBack() {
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
     * evaluateJavascript returns at once, so finish runs without waiting for the page's delAll()
     * to complete.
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
        OaMettingOrderWebActivity.this.finish();
    }

    /**
     * Each opening builds a new camera target "/MobileOffice/Photos/rn<millis>.jpg" under the
     * external files directory, even if the album is chosen.
     */
    private void openImageChooserActivity() {
        hasChoosed = false;
        photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
        photoPath += "/rn" + new Date().getTime() + ".jpg";
        final View localView = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(localView);
        builder.setTitle("选择方式");
        // The dialog can be cancelled, so a back press or an outside tap ends here with hasChoosed
        // still false. Answering null lets the page open the chooser again, because the WebView
        // does not offer a new chooser while a callback is unanswered.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!hasChoosed) {
                    if (uploadMessage != null){
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    } else if (uploadMessageAboveL != null){
                        uploadMessageAboveL.onReceiveValue(null);
                        uploadMessageAboveL = null;
                    }
                }
            }
        });
        final AlertDialog dialog = builder.create();
        TextView capture = localView.findViewById(R.id.tv_dialog_asset_upload_type_capture);
        TextView album = localView.findViewById(R.id.tv_dialog_asset_upload_type_album);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(OaMettingOrderWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                } else {
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                }
                // Request code 3000 marks a camera result in onActivityResult.
                startActivityForResult(intentFromCapture, 3000);
                dialog.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChoosed = true;
                // With EXTRA_ALLOW_MULTIPLE, several picks come back in ClipData and a single pick
                // in getData; onActivityResultAboveL reads both.
                Intent intentFromAlbum = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intentFromAlbum.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intentFromAlbum.setType("image/*");
                intentFromAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intentFromAlbum, 3003);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Request codes are 1000 (FILE_CHOOSER_RESULT_CODE), 3000 for the camera and 3003 for the
     * album. The camera and album branches need RESULT_OK; for example, backing out of the camera
     * gives 3000 with RESULT_CANCELED, which falls to the last branch and sends null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // For the single-Uri callback, a missing intent or a result that is not OK gives null,
            // meaning nothing was chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3000 && resultCode == RESULT_OK) {
            if (null != uploadMessageAboveL) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (null != uploadMessage) {
                // With EXTRA_OUTPUT set, the camera may return no data, so the Uri is built from
                // photoPath, which was set when the intent was launched.
                Uri result = Uri.fromFile(new File(photoPath));
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            if (null != uploadMessageAboveL) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (null != uploadMessage) {
                // The single-Uri callback gets only getData, so a multi-pick from the album yields
                // at most one image here.
                Uri result = intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            // Any other code, or a camera or album result that is not OK, cancels whichever
            // callback is pending.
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
     * Writes a copy of the image at path to filesUri/AffixInfo<mIndex>/<original file name>.
     * PictureUtil.getSmallBitmap makes the bitmap, BitmapCompressor writes it with argument 150,
     * and the copy is added to the gallery. It returns the copy, or null when an IOException
     * occurs.
     */
    private File compressImage(String path) {
        try {
            File file = new File(filesUri + "/AffixInfo" + mIndex);
            if (!file.exists()) {
                // mkdirs creates the parent folders as well, so the first use for a new mIndex
                // works.
                file.mkdirs();
            }
            Bitmap bitmap = PictureUtil.getSmallBitmap(path);
            String filename = new File(path).getName();
            File father = new File(file, filename);
            if (!father.exists()) {
                father.createNewFile();
            }
            BitmapCompressor.compressBitmap(bitmap, 150, father);
            PictureUtil.galleryAddPic(OaMettingOrderWebActivity.this, father.getAbsolutePath());
            return father;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(16)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Any other request code, or no pending array callback, returns without answering
        // anything.
        if ((requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003) || uploadMessageAboveL == null)
            return;
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // For example, picking three images fills ClipData with three items, and the
                    // array gets three Uris in pick order.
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
                    for (int j = 0; j < uris.size(); j++) {
                        results[j] = uris.get(j);
                    }
                }
            } else if (requestCode == 3000) {
                // A camera result with no intent at all is still answered with the file written at
                // photoPath.
                results = new Uri[]{Uri.fromFile(new File(photoPath))};
            }

        }
        uploadMessageAboveL.onReceiveValue(results);
        // Clearing the field after answering keeps a later result from reaching a callback that
        // was already used.
        uploadMessageAboveL = null;
    }

    public Object appMethod() {
        return new Object() {

            @JavascriptInterface
            public void close() {
                OaMettingOrderWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Called by the page after it submits: it shows the success toast, then
                        // runs closeActivity, which calls delAll() and finishes.
                        ToastUtil.toast(OaMettingOrderWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void closePage() {
                OaMettingOrderWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void toast(final String msg) {
                OaMettingOrderWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(OaMettingOrderWebActivity.this, msg);
                    }
                });
            }

            @JavascriptInterface
            public void startLoading() {
                OaMettingOrderWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                    }
                });
            }

            @JavascriptInterface
            public void stopLoading() {
                OaMettingOrderWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }

            @JavascriptInterface
            public void takePhoto(String index) {
                // mIndex is set on the calling thread before the capture is posted; compressImage
                // reads it later.
                mIndex = index;
                OaMettingOrderWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Builds the same kind of camera target as the chooser dialog, but with no
                        // dialog. The result arrives under 3000, and if no chooser callback is
                        // pending, onActivityResult has nothing to answer.
                        photoPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
                        photoPath += "/rn" + new Date().getTime() + ".jpg";
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(OaMettingOrderWebActivity.this, "com.sydanix.mobileoffice.fileProvider", new File(photoPath));
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                        } else {
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        startActivityForResult(intentFromCapture, 3000);
                    }
                });
            }

            // affixInfo is a JSON array of groups shaped {type, names:[{name}], urls:[{url}]}, the
            // same shape savePreviewFile builds. names[j] and urls[j] belong together, and only
            // files that exist and lie in allowed folders are kept.
            @JavascriptInterface
            public void uploadPhotos(String djId, String affixInfo) {
                String attFileName = "";
                String attType = "";
                ArrayList<File> files = new ArrayList<>();
                try {
                    JSONArray uploadedPhotos = new JSONArray(affixInfo);
                    for (int i = 0; i < uploadedPhotos.length(); i++) {
                        JSONObject jsonObject = uploadedPhotos.getJSONObject(i);
                        String type = jsonObject.getString("type");
                        JSONArray nameArray = jsonObject.getJSONArray("names");
                        JSONArray urlArray = jsonObject.getJSONArray("urls");
                        for (int j = 0; j < nameArray.length(); j++) {
                            JSONObject nameObj = nameArray.getJSONObject(j);
                            JSONObject urlObj = urlArray.getJSONObject(j);
                            String name = nameObj.getString("name");
                            String url = urlObj.getString("url");
                            File file = new File(url);
                            if(file.exists() && isLocalImageFile(file)){
                                // Names and types are joined with commas in the order of kept
                                // files, so entry i of each list matches files.get(i). For
                                // example, group A keeping x and y and group B keeping z gives
                                // "x,y,z" and "A,A,B".
                                if (files.isEmpty()) {
                                    attType = type;
                                    attFileName = name;
                                } else {
                                    attFileName = attFileName + "," + name;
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
                params.put("sqdId", djId);
                params.put("attFileName", attFileName);// 附件名称
                params.put("attType", attType);// 附件类型
                params.put("photos", files);// 要上传的图片
                Request<JSONObject> mRequest = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
                // The timeout is 60 seconds with zero retries and no backoff, so an upload that
                // times out is not sent a second time.
                mRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0));
                Netroid.addRequest(mRequest);
            }

            // Resets mArray and starts the chain at index 0; each response starts the next
            // request, so attachments download one at a time and in order. An empty array makes
            // downloadPhoto(0) fail in getJSONObject, so getAffixList is not called.
            @JavascriptInterface
            public void downloadPhotos(String jsonResult) {
                try {
                    affixArray = new JSONArray(jsonResult);
                    mArray = new JSONArray();
                    downloadPhoto(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Posts one detail request for attachment k. The listener keeps k so savePreviewFile knows
     * which entry it is saving and can go on to k + 1. An error or a false "success" stops the
     * chain.
     */
    private void downloadPhoto(int k) {
        try {
            String currentId = affixArray.getJSONObject(k).getString("id");
            Map<String, Object> params = new HashMap<>();
            params.put("attId", currentId);
            params.put("hrpId", LoginMessage.getUserId());
            params.put("hrpPwd", LoginMessage.getUserPwd());
            params.put("hrpUnitId", LoginMessage.getUserUnitId());
            params.put("authDate", DateUtil.getCurrDate());
            params.put("orgNo", LoginMessage.getOrgNo());
            JsonObjectPostRequest request = new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, params, new getDetailResponseListener(k));
            Netroid.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a hex string into bytes, two characters per byte, using Integer.decode with a "0X"
     * prefix. For example, "0aFF" gives {0x0A, (byte) 0xFF}, which is {10, -1}. null, an empty
     * string after trim, an odd length, or any pair that will not parse returns null.
     */
    public static byte[] hex2byte(String hex) {
        if (hex == null)
            return null;
        hex = hex.trim();
        int len = hex.length();
        if ((len == 0) || (len % 2 == 1))
            return null;
        byte[] bytes = new byte[len / 2];
        // The loop has no exit condition of its own and ends only through a return once i reaches
        // the length.
        for (int i = 0; ; i += 2) {
            if (i >= hex.length())
                return bytes;
            try {
                bytes[(i / 2)] = ((byte) Integer.decode("0X" + hex.substring(i, i + 2)).intValue());
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Writes the bytes to mUrl/rn<millis> with no extension, then adds the file to mArray. An
     * attachment whose attTypeName matches the one just before it joins the last group, otherwise
     * it starts a new group. For example, types A, A, B, A give groups A(2), B(1), A(1); same
     * types that are not next to each other are not merged.
     */
    private void savePreviewFile(byte[] bytes, int index) {
        try {
            JSONObject currentObj = affixArray.getJSONObject(index);
            String attType = currentObj.getString("attTypeName");
            String fileName = currentObj.getString("name");
            String path = mUrl + "/rn" + new Date().getTime();
            InputStream inputStream = new ByteArrayInputStream(bytes);
            File Picfile = new File(path);
            // The folder must exist before FileOutputStream opens the file, or opening it throws
            // FileNotFoundException.
            new File(mUrl).mkdirs();
            FileOutputStream fos = new FileOutputStream(Picfile);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            inputStream.close();
            if (index == 0) {
                JSONObject obj = new JSONObject();
                obj.put("type", attType);
                JSONArray nameArray = new JSONArray();
                JSONObject nameObj = new JSONObject();
                nameObj.put("name", fileName);
                nameArray.put(nameObj);
                obj.put("names", nameArray);
                JSONArray urlArray = new JSONArray();
                JSONObject urlObj = new JSONObject();
                urlObj.put("url", Picfile.getPath());
                urlArray.put(urlObj);
                obj.put("urls", urlArray);
                mArray.put(obj);
            } else {
                if (attType.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))) {
                    // Same type as the previous attachment: append to the last group
                    JSONObject obj = mArray.getJSONObject(mArray.length() - 1);
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", fileName);
                    obj.getJSONArray("names").put(nameObj);
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", Picfile.getPath());
                    obj.getJSONArray("urls").put(urlObj);
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("type", attType);
                    JSONArray nameArray = new JSONArray();
                    JSONObject nameObj = new JSONObject();
                    nameObj.put("name", fileName);
                    nameArray.put(nameObj);
                    obj.put("names", nameArray);
                    JSONArray urlArray = new JSONArray();
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("url", Picfile.getPath());
                    urlArray.put(urlObj);
                    obj.put("urls", urlArray);
                    mArray.put(obj);
                }
            }
            // Each save starts the next download; only after the last index does the loading
            // dialog close and the grouped list go to getAffixList as a quoted JSON string.
            if(index < affixArray.length() - 1){
                downloadPhoto(index + 1);
            } else{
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
     * The WebView's clients are removed, a blank page is loaded, its history is cleared and it is
     * detached from its parent before destroy. After that the upload and download folders are
     * deleted, so their files last only as long as this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            // 加载null内容
            mWebView.loadDataWithBaseURL(null, "",
                    "text/html", "utf-8", null);
            // 清除历史记录
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);

            mWebView.destroy();
            mWebView = null;
        }
        FileUtil.clearFolderAndFile(new File(filesUri));
        FileUtil.clearFolderAndFile(new File(mUrl));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means holding the back key acts only once. If the page has history,
        // going back is left to the page's back(); otherwise the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack()) {
                webBack();
            } else {
                closeActivity();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows the loading dialog while an upload runs and hides it at the end. A success toast needs
     * both "success" and data.flag to be true, and a false "success" shows the server's msg.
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
        public void onSuccess(JSONObject json) {
            try {
                Boolean success = json.getBoolean("success");
                String msg = json.getString("msg");
                if (success) {
                    JSONObject data = json.getJSONObject("data");
                    Boolean flag = data.getBoolean("flag");
                    if (flag) {
                        ToastUtil.toast(OaMettingOrderWebActivity.this, "提交成功");
                    } else {
                        ToastUtil.toast(OaMettingOrderWebActivity.this, "提交失败！");
                    }
                } else {
                    ToastUtil.toast(OaMettingOrderWebActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toast(OaMettingOrderWebActivity.this, "提交失败！");
            }
            // After any success response, even one that failed to parse, the page is sent back one
            // step.
            webBack();
        }

        @Override
        public void onError(NetroidError rn) {
            super.onError(rn);
            if (rn instanceof TimeoutError) {
                ToastUtil.toast(OaMettingOrderWebActivity.this, R.string.warn_check_network);
            } else if (rn instanceof ServerError) {
                ToastUtil.toast(OaMettingOrderWebActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(OaMettingOrderWebActivity.this, R.string.warn_request_fail);
            }
            // Any upload error closes the whole screen after the toast, instead of returning the
            // page.
            closeActivity();
        }

    }

    /**
     * Receives one attachment detail and passes the decoded image bytes with the stored index to
     * savePreviewFile.
     */
    private class getDetailResponseListener extends BasicResponseListener<JSONObject> {

        private int index;

        public getDetailResponseListener(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                Boolean success = jsonObject.getBoolean("success");
                String msg = jsonObject.getString("msg");
                if (success) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String value = data.getString("image");
                    // If hex2byte returns null, savePreviewFile throws, and the catch below ends
                    // the chain without calling getAffixList.
                    byte[] bytes = hex2byte(value);
                    savePreviewFile(bytes, index);
                } else {
                    Toast.makeText(OaMettingOrderWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(NetroidError rn) {
            super.onError(rn);
            if (rn instanceof TimeoutError) {
                Toast.makeText(OaMettingOrderWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (rn instanceof ServerError) {
                Toast.makeText(OaMettingOrderWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OaMettingOrderWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a path such as mUrl + "/../x" resolves
     * outside mUrl and fails the prefix test. The separator added to each base makes sure
     * ".../Photos" does not match ".../PhotosOther/a.jpg". An IOException counts as not allowed.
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
            e.printStackTrace();
        }
        return false;
    }
}
