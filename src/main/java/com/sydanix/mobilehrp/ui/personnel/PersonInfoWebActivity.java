/*
 * Shows the personnel basic-information page in a BridgeWebView and connects it with native code.
 * onCreate runs init, which sets up the WebView client and settings, and then initData, which
 * builds the login payload into mObj, loads one of two pages and registers appMethod as a
 * JavaScript object. When the first page finishes loading, the payload goes to the page's
 * getBaseInfo, and later full loads call showClose. Back from the title bar or the key goes
 * through webBack while history exists, and otherwise through closeActivity, which calls the
 * page's delAll before finishing. The page can ask to close, show a toast, scan a code (the result
 * comes back through onActivityResult) or change the title.
 */
package com.sydanix.mobilehrp.ui.personnel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.annotation.Nullable;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobilehrp.util.FileUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员基本信息-自帮系
 */
public class PersonInfoWebActivity extends BaseActivity {

    private BridgeWebView mWebView;
    /**
     * Payload built by initData and handed to the page once, in onPageFinished. It holds a
     * loadInfo object and a baseInfo object.
     */
    private JSONObject mObj;
    /**
     * True until the first fully loaded page has received mObj; after that, each full load calls
     * showClose instead.
     */
    private Boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is set, so it comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_web);
        setLeftTitle(R.string.title_personnel_person_info);

        // init must run first, because initData uses mWebView, which init looks up.
        init();
        initData();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        mWebView = (BridgeWebView) findViewById(R.id.wv_person_info_web);

        // Title-bar back mirrors onKeyDown: it steps back in the page's history when it can, and
        // closes otherwise.
        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    webBack();
                } else {
                    closeActivity();
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // Navigation stays on the host of the current page. A link whose host is null or
                // differs from the host of view.getUrl(), or one that arrives when no URL is
                // loaded, returns true with nothing loaded, so it is dropped. For example, from a
                // page on host A a link to host B is ignored, while another path on host A loads
                // here.
                if (host == null || view.getUrl() == null || !host.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                // webBack switches to cache-first before going back, and a forward navigation here
                // restores normal cache behaviour.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.loadUrl(url);
                return true;
            }

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    // Requests whose URL contains the marker prefix are served from local files.
                    // Every occurrence of the prefix is removed, so the prefix followed by
                    // /a/b.jpg leaves the path /a/b.jpg.
                    String realPath = url.replace("http://androidimg", "");
                    FileInputStream fin = null;
                    File file = new File(realPath.trim());
                    // A file is served only if it decodes as an image and lies within the app's
                    // external files directory; anything else falls through to the default
                    // handling.
                    if (!isImageFile(file) || !FileUtil.isInFolder(file, getExternalFilesDir(null))) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    try {
                        fin = new FileInputStream(file);
                        // The WebView reads the stream. Every served file is labelled image/jpg
                        // whatever its actual format.
                        return new WebResourceResponse("image/jpg", "UTF-8", fin);
                    } catch (FileNotFoundException e) {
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
                // onPageFinished can fire before loading is complete, so checking for progress 100
                // limits the action to a complete load.
                if (mWebView.getProgress() == 100) {
                    if (isFirst) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            // JSONObject.quote turns the JSON text into a JavaScript string
                            // literal, so getBaseInfo receives a string: {"a":1} is passed as
                            // "{\"a\":1}". evaluateJavascript does not exist below KitKat, so a
                            // javascript: URL is loaded instead.
                            mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")");
                        } else {
                            mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                        isFirst = false;
                    } else {
                        showClose();
                    }
                }
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        //允许webview对文件的操作
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        // Automatic image loading is on only from KitKat onward; older versions start with it off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        //5.0以上开启混合模式加载
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setNeedInitialFocus(true);
        //打开调试设置,仅debug包开启
        mWebView.setWebContentsDebuggingEnabled(false);
        // Content debugging is turned on only when the installed app is flagged debuggable and the
        // platform version supports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            mWebView.setWebContentsDebuggingEnabled(true);
        }
        //设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // mObj is recreated here. A JSONException keeps only what was put before the failure.
        mObj = new JSONObject();
        try {
            JSONObject loadInfo = new JSONObject();
            loadInfo.put("hrpId", LoginMessage.getUserId());
            loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
            loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
            loadInfo.put("orgNo", LoginMessage.getOrgNo());
            loadInfo.put("authDate", getDate());
            // Interface type 3 both adds the context field and selects the loadinfo page below;
            // every other type gets personInfo.
            if (LoginMessage.getOrgInterfaceType() == 3) {
                loadInfo.put("context", "ygt");
            }
            mObj.put("loadInfo", loadInfo);
            JSONObject baseInfo = new JSONObject();
            baseInfo.put("hrpName", LoginMessage.getUserName());
            baseInfo.put("userGuid", LoginMessage.getUserGuid());
            baseInfo.put("userPhone", LoginMessage.getUserPhone());
            mObj.put("baseInfo", baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //加载web文件
        if (LoginMessage.getOrgInterfaceType() == 3) {
            // The v parameter carries the current time, so each open requests a distinct URL
            // rather than reusing a cached copy.
            mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp-server.example/MOPW/html/hrp/personnel/loadinfo.html") + "?type=app&v=" + System.currentTimeMillis());
        } else {
            mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp-server.example/MOPW/html/hrp/personnel/personInfo.html") + "?type=app&v=" + System.currentTimeMillis());
        }
        //与web交互 appMethod为H5中使用的全局对象，java代码与其交互
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    /**
     * Methods marked JavascriptInterface are called on a WebView thread, not the main thread, so
     * each one posts its UI work with runOnUiThread.
     */
    public Object appMethod() {
        return new Object() {
            //提交成功，关闭页面
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(PersonInfoWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            //关闭页面
            @JavascriptInterface
            public void closePage() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }

            //显示toast
            @JavascriptInterface
            public void toast(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.toast(PersonInfoWebActivity.this, msg);
                    }
                });
            }

            //扫描二维码
            @JavascriptInterface
            public void scan() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(PersonInfoWebActivity.this.getApplicationContext(), CaptureActivity.class);
                        // onActivityResult checks request code 0 to recognise the scan result.
                        startActivityForResult(intent, 0);
                    }
                });
            }

            //修改titlebar名称
            @JavascriptInterface
            public void changeTitle(final String title) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLeftTitle(title);
                    }
                });
            }
        };
    }


    /**
     * 关闭当前activity
     */
    private void closeActivity() {
        // The page's delAll is called before finish, and its return value is ignored.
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
     * 调用H5的后退，再调用java的后退，强制修改此web的缓存模式为优先加载缓存
     */
    private void webBack() {
        // The page's back receives {"type":"back"} as an object literal before the WebView itself
        // steps back.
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
        // The previous page loads cache-first, and shouldOverrideUrlLoading restores LOAD_DEFAULT
        // on the next same-host link.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.goBack();
    }

    private static boolean isImageFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the header without allocating pixels. For a missing or
        // non-image file the decoded size stays non-positive, so the method returns false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the scanner that scan started with request code 0 is passed on.
        // Unlike for getBaseInfo, the JSON object goes in directly as an unquoted argument.
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            // 将扫描结果传递到页面
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", "result");
                obj.put("result", data.getExtras().getString("result"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mWebView.evaluateJavascript("backtoresult(" + obj + ")", null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Teardown order: first detach the clients so no callback reaches the finished
            // activity, then blank the page and clear the history, then remove the view from its
            // parent, and only then destroy it. WebView expects destroy after it has left the view
            // hierarchy.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            // 将webView中移除
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 acts only on the first event of a press, so holding the key does not
        // step back through several pages.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (mWebView.canGoBack()) {
                webBack();
            } else {
                closeActivity();
            }
            // Returning true consumes the back key, so the default finish does not also run.
            return true;
        }
        // All other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

}
