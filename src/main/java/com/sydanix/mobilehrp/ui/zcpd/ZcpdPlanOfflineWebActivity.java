/*
 * Hosts a locally bundled HTML page in a BridgeWebView and connects it to native features for an
 * offline asset-count workflow. initData builds an account payload into mObj and loads the page.
 * When the first load fully finishes, the WebViewClient pushes that payload and the department
 * info saved in AppPreference to the page's getBaseInfo function. The page calls back through the
 * "appMethod" object to show toasts, change the title, toggle a header menu, save department info,
 * launch the scanner or close the screen. Scan results come back through onActivityResult and are
 * sent to backtoresult, and back presses reach the page as a "back" event before history
 * navigation.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppPreference;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringtoMap;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobilehrp.util.FileUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation and data exchange rely on init running before initData, and on the isFirst and mObj
 * fields shared between initData, the page-finished callback and the back handlers.
 */
public class ZcpdPlanOfflineWebActivity extends BaseActivity {

    private LoadingDialog loadingDialog;

    private BridgeWebView mWebView;
    /**
     * Account payload built once in initData; it is sent to the page with type "account" when the
     * first page load completes.
     */
    private JSONObject mObj;
    /**
     * Stays true until the first complete load has received its data, so later loads do not resend
     * the account and department payloads.
     */
    private Boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set, so this runs ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcpd_plan_offline_web);
        setLeftTitle(R.string.title_activity_zcpd_plan_list);
        // init must run first: the WebViewClient has to be installed before initData loads the
        // URL, or the first page's finish callback and image interception would not run.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_zcpd_plan_web);

        // The header back button uses the same logic as the hardware back key in onKeyDown: step
        // back in web history if possible, otherwise close.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView.canGoBack()) {
                    webBack();
                } else {
                    closeActivity();
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {
                // Each in-page navigation resets the cache mode to LOAD_DEFAULT, undoing the
                // LOAD_CACHE_ELSE_NETWORK mode that webBack sets before goBack; returning true
                // after loadUrl keeps links inside this WebView.
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                mWebView.loadUrl(url);
                return true;
            }

            // 将 http://androidimg 前缀的请求映射为本地图片文件
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    url = url.replace("http://androidimg", "");
                    // The file is served only if its header decodes as a bitmap and
                    // FileUtil.isInFolder accepts it against the app's external files directory;
                    // otherwise the request goes to default handling with the stripped URL.
                    if (!isImageFile(new File(url.trim())) || !FileUtil.isInFolder(new File(url.trim()), getExternalFilesDir(null))) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    try {
                        FileInputStream fileInputStream = new FileInputStream(new File(url.trim()));
                        // The MIME type is always image/jpg, whatever the file's real format; the
                        // open stream is handed to the WebView to read.
                        return new WebResourceResponse("image/jpg", "UTF-8", fileInputStream);
                    } catch (FileNotFoundException e) {
                        // If the file disappears between the checks and the open, the request
                        // falls through to default handling below.
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire before the page is fully loaded, so data is only pushed
                // once progress reports 100.
                if (mWebView.getProgress() == 100) {
                    if(isFirst) {
                        JSONObject obj = new JSONObject();
                        try {
                            // With the empty default, new JSONObject("") throws JSONException, so
                            // obj stays empty and "{}" is still sent to the page.
                            String assets_check_dept_info = AppPreference.getString("assets_check_dept_info", "");
                            JSONObject json = new JSONObject(assets_check_dept_info);
                            obj.put("pdInfo", json);
                            obj.put("type", "pdInfo");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 以 JS 字符串字面量传入，避免数据中的引号破坏脚本
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            // Two separate calls: account first, then department info; the page
                            // tells them apart by their "type" field. Because of the quoting,
                            // getBaseInfo receives a JSON string, e.g.
                            // "{\"type\":\"account\",...}", not an object.
                            mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(String.valueOf(mObj)) + ")");
                            mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(String.valueOf(obj)) + ")");
                        } else {
                            // evaluateJavascript exists only from API 19 (KitKat), hence the
                            // loadUrl("javascript:...") branch above; the returned values are
                            // ignored.
                            mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(String.valueOf(mObj)) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                            mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(String.valueOf(obj)) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        }
                        // Cleared only after both payloads are dispatched, so any later full load
                        // takes the else branch below.
                        isFirst = false;
                    }
                    else{
                        // Every full page load after the first goes here instead of resending the
                        // payloads.
                        showAssetsCheckClose();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });

        WebSettings webSetting = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        // 支持横向拖动出阴影
        mWebView.setHorizontalFadingEdgeEnabled(true);
        // 不支持纵向滚动出阴影
        mWebView.setVerticalFadingEdgeEnabled(false);
        // 不显示纵向滚动条
        mWebView.setVerticalScrollBarEnabled(false);

        // 使能 chrome 对 webview 的调试
        mWebView.setWebContentsDebuggingEnabled(false);
        // The unconditional false above is overridden only on API 19+ when the app is built
        // debuggable, so remote debugging stays off otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                mWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // 启用javascript
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置可以支持缩放
        webSetting.setBuiltInZoomControls(true);
        // 设置插件
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 设置此属性，可任意比例缩放
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.supportMultipleWindows();
        webSetting.setSupportMultipleWindows(true);
        // 允许localStorage
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        webSetting.setAllowFileAccess(true);

        webSetting.setNeedInitialFocus(true);
        // Images load automatically only on API 19 and above; older devices start with automatic
        // image loading disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSetting.setLoadsImagesAutomatically(true);
        } else {
            webSetting.setLoadsImagesAutomatically(false);
        }
        // android 5.0+ 允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSetting.setNeedInitialFocus(true);
        // 编码
        webSetting.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // Rebuilt on each activity creation; authDate comes from getDate at that moment.
        mObj = new JSONObject();
        try {
            JSONObject account = new JSONObject();
            account.put("hrpId", LoginMessage.getUserId());
            account.put("hrpPwd", LoginMessage.getUserPwd());
            account.put("hrpUnitId", LoginMessage.getUserUnitId());
            account.put("orgNo", LoginMessage.getOrgNo());
            account.put("authDate", getDate());
            account.put("truename", LoginMessage.getUserName());
            mObj.put("account", account);
            mObj.put("type", "account");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The changing v query parameter makes every launch request a distinct URL, so a cached
        // copy of the page is not reused.
        mWebView.loadUrl("file:////android_asset/html/hrp/pandian-nonet/pandianplan/zicdatalist.html?v=" + System.currentTimeMillis());
        // "appMethod" is the name the page uses in script to reach the object returned below, e.g.
        // appMethod.scan().
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, not the main thread, so each
     * method posts its UI work through runOnUiThread.
     */
    public Object appMethod() {
        return new Object() {
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows a success toast before finishing, unlike closePage, which closes
                        // silently.
                        ToastUtil.toast(ZcpdPlanOfflineWebActivity.this, "提交成功！");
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
            public void toast(final String tips) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(ZcpdPlanOfflineWebActivity.this, tips);
                    }
                });
            }

            @JavascriptInterface
            public void scan() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), CaptureActivity.class);
                        // Request code 0 is the value onActivityResult checks to recognise the
                        // scanner's reply.
                        startActivityForResult(intent, 0);
                    }
                });
            }

            @JavascriptInterface
            public void changeTitle(final String title) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLeftTitle(title);
                    }
                });
            }

            @JavascriptInterface
            public void showMenu() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tapping the header icon sends {"type":"right"} to the same back function
                        // used for back navigation, so the page tells the two apart by type; here
                        // the object is inlined as a literal, not passed as a quoted string.
                        setOnHeaderRightClickListener(R.mipmap.ic_zcpd_size, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("type", "right");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    mWebView.loadUrl("javascript:back(" + obj + ")");
                                } else {
                                    mWebView.evaluateJavascript("back(" + obj + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {

                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }

            @JavascriptInterface
            public void closeMenu() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the header right-button listener that showMenu installed.
                        closeHeaderRightClickListener();
                    }
                });
            }

            @JavascriptInterface
            public void saveDeptInfo(final String unitInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expects input shaped like {"value":{...}} and stores only the inner
                            // object; that stored text becomes pdInfo the next time the page first
                            // loads. Malformed input or a missing "value" key only logs, leaving
                            // the saved preference unchanged.
                            JSONObject json = new JSONObject(unitInfo);
                            JSONObject value = json.getJSONObject("value");
                            AppPreference.putString("assets_check_dept_info", String.valueOf(value));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }


    /**
     * Every exit path (header back, hardware back, close and closePage from the page) ends here.
     */
    private void closeActivity() {
        finish();
    }

    /**
     * Tells the page about the back step first, then moves back in history with
     * LOAD_CACHE_ELSE_NETWORK so the earlier page can come from cache; the next link click resets
     * the mode in shouldOverrideUrlLoading.
     */
    private void webBack() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "back");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.loadUrl("javascript:back(" + obj + ")");
        } else {
            mWebView.evaluateJavascript("back(" + obj + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.goBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when both the request code from scan and the scanner's own
        // result code match; anything else, including a cancelled scan, is ignored.
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            String result = data.getExtras().getString("result");
            // A comma marks a QR code made of several fields; text without one is treated as a
            // barcode.
            if (!result.contains(","))  //条形码
            {
                // An empty barcode shows a format error toast and sends nothing to the page.
                if (result.equals("")) {
                    Toast.makeText(ZcpdPlanOfflineWebActivity.this, "条码格式错误", Toast.LENGTH_SHORT).show();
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
            } else {  //二维码
                try {
                    Map<String, String> data_map = StringtoMap.splitStringtoMap(result);
                    String assetName = "";
                    String assetCode = "";
                    // Two QR layouts are accepted: labelled fields (asset code, with the
                    // equipment-code label as fallback, plus the asset name label) or positional
                    // keys "6" for the code and "7" for the name.
                    if (result.contains("资产名称")) {
                        if (result.contains("资产编号")) {
                            assetCode = String.valueOf(data_map.get("资产编号"));
                        } else {
                            assetCode = String.valueOf(data_map.get("设备编号"));
                        }
                        assetName = String.valueOf(data_map.get("资产名称"));
                    } else {
                        assetCode = String.valueOf(data_map.get("6"));
                        assetName = String.valueOf(data_map.get("7"));
                    }
                    if (assetName.equals("") || assetCode.equals("")) {
                        Toast.makeText(ZcpdPlanOfflineWebActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", "result");
                            // The parsed name and code only decide whether to accept the scan; the
                            // page receives the whole raw scanned string.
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
                    // Any exception from splitting or reading the QR text gives the same format
                    // error toast as empty fields.
                    e.printStackTrace();
                    Toast.makeText(ZcpdPlanOfflineWebActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its client, blanked, cleared of history and removed from
        // its parent before destroy; nulling the field afterwards means a later access fails
        // instead of touching a destroyed view.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking repeatCount 0 means a held back key acts only once; the key is consumed even
        // when the activity closes.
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
     * inJustDecodeBounds reads only the image header without allocating pixels; a missing or
     * undecodable file leaves the width and height non-positive, so the result is false.
     */
    private static boolean isImageFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
