/*
 * Hosts a web page in a BridgeWebView and connects it to native screens. initData loads the page.
 * On the first completed load, onPageFinished pushes two JSON payloads into the page's getBaseInfo
 * function: the login account data and the stored department info. The page calls back through the
 * object registered as "appMethod" to close the screen, show toasts, change the title, toggle a
 * header menu, store department info or start a scanner. Scan results come back through
 * onActivityResult to the page's backtoresult function. Back presses first notify the page's back
 * function, then step the WebView back in history.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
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
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header back button and the hardware back key follow the same rule: step back inside the
 * WebView while it has history, otherwise finish the activity.
 */
public class AssetsCheckPersonWebActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    private BridgeWebView mWebView;
    /**
     * Account payload built in initData before the first loadUrl, so it is already set when
     * onPageFinished reads it.
     */
    private JSONObject mObj;
    /**
     * True until the first completed load has pushed the base info. Every later completed load
     * takes the showClose branch instead.
     */
    private Boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_check_person_web);
        setLeftTitle(R.string.title_activity_assets_check_person);

        // init must run first: initData uses mWebView, and the client must be installed before
        // loadUrl so that onPageFinished sees the very first load.
        init();
        initData();
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = (BridgeWebView) findViewById(R.id.wv_zcpd_person_web);
        OnBackClickListener listener = new OnBackClickListener() {

            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    webBack();
                } else {
                    closeActivity();
                }
            }
        };
        setOnBackClickListener(listener);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigations to another host, or made while the current URL is unknown, return
                // true without loading, so they are dropped. For example, a link from the current
                // host to /page2 on the same host loads here; a link to another host does nothing.
                String host = Uri.parse(url).getHost();
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // Restores normal caching, undoing the LOAD_CACHE_ELSE_NETWORK mode that webBack
                // sets before going back.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Requests carrying the marker prefix hold a local path after it. For example, the
                // marker followed by "/a/b.jpg" becomes "/a/b.jpg".
                if (url.contains("http://androidimg")) {
                    String imgPath = url.replace("http://androidimg", "");
                    try {
                        // Canonicalising resolves ".." segments and links before the folder check,
                        // so the check is made against the real location.
                        File imgFile = new File(imgPath.trim()).getCanonicalFile();
                        if (FileUtil.isInFolder(imgFile, getExternalFilesDir(null))) {
                            final FileInputStream fis = new FileInputStream(imgFile);
                            // The WebView reads and closes the stream. The response is always
                            // labelled image/jpg, whatever the file's extension.
                            return new WebResourceResponse("image/jpg", "UTF-8", fis);
                        }
                    } catch (IOException e) {
                        // return default WebResourceResponse
                        e.printStackTrace();
                    }
                }
                // Files that fail the folder check, and IOExceptions, fall through to normal
                // network handling.
                return super.shouldInterceptRequest(view, url);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire before loading is complete, so payloads are sent only at
                // full progress.
                if (mWebView.getProgress() == 100) {
                    if (isFirst) {
                        JSONObject obj = new JSONObject();
                        // Holds whatever saveDeptInfo stored last, with "" if nothing was stored.
                        // new JSONObject("") throws, so "type" is never added and the page
                        // receives "{}".
                        String info = AppPreference.getString("assets_check_dept_info", "");
                        try {
                            obj.put("pdInfo", new JSONObject(info));
                            obj.put("type", "pdInfo");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // evaluateJavascript exists only from KitKat, so older releases run the
                        // call through a javascript: URL. JSONObject.quote turns the JSON text
                        // into a JS string literal, so getBaseInfo receives strings, account first
                        // and pdInfo second.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")");
                            mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(obj.toString()) + ")");
                        } else {
                            mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                            mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(obj.toString()) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        }
                        // The only place the flag is cleared, so the base info is pushed once per
                        // activity instance.
                        isFirst = false;
                    } else {
                        showClose();
                    }
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {}
        });
        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Remote debugging is off by default and is switched on only for debuggable builds on
        // KitKat and later.
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webSettings.setJavaScriptEnabled(true);
        // 允许在WebView中使用js打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 打开页面时， 自适应屏幕
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSupportZoom(true);//设置可以支持缩放
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置WebView是否支持多屏窗口
        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);
        //设置WebView本地DOM存储 是否存储本地数据 默认值 false 打开本地存储限制，使用H5的本地存储
        webSettings.setDomStorageEnabled(true);
        //设置数据库的使用
        webSettings.setDatabaseEnabled(true);
        //数据缓存的使用
        webSettings.setAppCacheEnabled(true);
        //数据缓存的路径
        String appCachePath = mWebView.getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        // Images load automatically only on KitKat and later; older releases leave automatic image
        // loading off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some plain http subresources load inside an https page.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // Account fields come from LoginMessage and the date from getDate. The "type" key lets the
        // page's getBaseInfo tell this payload apart from the "pdInfo" one.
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
        // The current time is appended as the query value, so each opening requests a distinct URL
        // and does not get a cached copy.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/person-pandian/pandianplanlist.html?v=") + System.currentTimeMillis());
        // Page script reaches the methods below as appMethod.close(), appMethod.scan() and so on.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    /**
     * 添加js可调用的方法
     *
     */
    public Object appMethod() {
        // Only the @JavascriptInterface methods are callable from the page. They run on a WebView
        // background thread, which is why each one posts its work to the UI thread.
        Object obj = new Object() {
            /**
             * 关闭当前界面
             */
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the "submitted successfully" toast and then finishes. closePage
                        // finishes without the toast.
                        ToastUtil.toast(AssetsCheckPersonWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            /**
             * 关闭当前界面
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

            @JavascriptInterface
            public void toast(String str) {
                final String s = str;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(AssetsCheckPersonWebActivity.this, s);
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
                        // Request code 0 is the value that onActivityResult matches.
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
                        // Installs the header right icon. Each tap sends {"type":"right"} to the
                        // page's back function as an object literal, for example
                        // back({"type":"right"}).
                        setOnHeaderRightClickListener(R.mipmap.ic_zcpd_size, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("type", "right");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    String call = "javascript:back(" + obj + ")";
                                    mWebView.loadUrl(call);
                                } else {
                                    String call = "back(" + obj + ")";
                                    mWebView.evaluateJavascript(call, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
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
                        // Removes the right-hand header action that showMenu installed.
                        closeHeaderRightClickListener();
                    }
                });
            }

            @JavascriptInterface
            public void saveDeptInfo(final String str) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(str);
                            // Expects text such as {"value":{...}} and stores only the inner
                            // object as text. That text is read back the next time a first load
                            // finishes. Malformed input or a missing "value" key throws, is
                            // caught, and leaves the stored value unchanged.
                            AppPreference.putString("assets_check_dept_info", object.getJSONObject("value") + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        };
        return obj;
    }

    private void closeActivity() {
        AssetsCheckPersonWebActivity.this.finish();
    }

    /**
     * Tells the page with {"type":"back"} before navigating. Unlike getBaseInfo, the JSON is
     * passed as an object literal, not a quoted string.
     */
    private void webBack() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "back");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String call = "javascript:back(" + obj + ")";
            mWebView.loadUrl(call);
        } else {
            String call = "back(" + obj + ")";
            mWebView.evaluateJavascript(call, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }

        // Serves the previous page from cache where possible. The next same-host navigation in
        // shouldOverrideUrlLoading switches back to LOAD_DEFAULT.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.goBack();// 返回前一个页面
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only the scanner started by scan (request code 0) that returned a scan result.
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            String result = intent.getExtras().getString("result");

            // Text without a comma is treated as a plain barcode. An empty result shows "barcode
            // format error"; otherwise it is sent unchanged, for example "A123" becomes
            // backtoresult({"type":"result","result":"A123"}).
            if (!result.contains(",")) {
                if (result.equals("")) {
                    Toast.makeText(AssetsCheckPersonWebActivity.this, "条码格式错误", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type", "result");
                        obj.put("result", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        String call = "javascript:backtoresult(" + obj + ")";
                        mWebView.loadUrl(call);
                    } else {
                        String call = "backtoresult(" + obj + ")";
                        mWebView.evaluateJavascript(call, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    }
                }
            } else {
                try {
                    // Text with commas is split into a key map. If it contains the asset-name key,
                    // the code comes from the asset-number key, or the equipment-number key when
                    // that is absent. Otherwise keys "6" and "7" are used as code and name.
                    Map<String, String> map = StringtoMap.splitStringtoMap(result);
                    String code;
                    String name;
                    if (result.contains("资产名称")) {
                        if (result.contains("资产编号")) {
                            code = String.valueOf(map.get("资产编号"));
                        } else {
                            code = String.valueOf(map.get("设备编号"));
                        }

                        name = String.valueOf(map.get("资产名称"));
                    } else {
                        code = String.valueOf(map.get("6"));
                        name = String.valueOf(map.get("7"));
                    }
                    // Code and name only decide whether the scan is accepted; the page always
                    // receives the whole raw result text.
                    if (!name.equals("") && !code.equals("")) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("type", "result");
                            obj.put("result", result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            String call = "javascript:backtoresult(" + obj + ")";
                            mWebView.loadUrl(call);
                        } else {
                            String call = "backtoresult(" + obj + ")";
                            mWebView.evaluateJavascript(call, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        }
                    } else {
                        Toast.makeText(AssetsCheckPersonWebActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AssetsCheckPersonWebActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown detaches the clients, blanks the page, clears history and removes the view from
        // its parent before destroy. Nulling the field makes the check skip on a repeated call.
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
        // Auto-repeat events are ignored. Both branches consume the first press, so the default
        // back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack()) {
                webBack();
            } else {
                closeActivity();
                return true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
