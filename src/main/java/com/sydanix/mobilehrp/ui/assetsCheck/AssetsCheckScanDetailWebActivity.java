/*
 * Shows a web page for one scanned asset code and links it to native features through a JavaScript
 * bridge. onCreate reads the "scanResult" extra, init configures the WebView and its client, and
 * initData builds a JSON payload of login fields plus the scan value, then loads the page and
 * registers the "appMethod" object. When the first load completes, the payload goes to the page's
 * getBaseInfo; each later completed load calls showClose. The page calls back into appMethod to
 * close, toast, scan, retitle, manage the header's right button or store department info. Scan
 * results return through onActivityResult to the page's backtoresult.
 */
package com.sydanix.mobilehrp.ui.assetsCheck;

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
import com.sydanix.mobilehrp.AppPreference;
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

public class AssetsCheckScanDetailWebActivity extends BaseActivity {
    /**
     * Filled from the "scanResult" intent extra and sent as the payload's "value"; when the extra
     * is absent it is null and JSONObject.put leaves "value" out.
     */
    private String scanResult;

    private BridgeWebView mWebView;
    /**
     * Built in initData before the page starts loading, and read only by onPageFinished for the
     * first completed load.
     */
    private JSONObject mObj;
    /**
     * True until the first fully loaded page has received the payload; later completed loads take
     * the showClose branch instead.
     */
    private Boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_check_scan_detail_web);
        // Read before initData, which copies it into the payload.
        scanResult = getIntent().getStringExtra("scanResult");
        // init must run first, because initData uses mWebView.
        init();
        initData();
    }

    private void init() {
        mWebView = findViewById(R.id.wv_assets_check_scan_detail_web);

        // The header back button follows the same rule as the hardware back key in onKeyDown.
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

        //html页面交互
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Only links to the current page's host are followed. A link to another host, a
                // URL with no host, or a view with no current URL returns true, so nothing loads.
                String host = Uri.parse(url).getHost();
                if (host == null || webView.getUrl() == null || !host.equals(Uri.parse(webView.getUrl()).getHost())) {
                    return true;
                }
                // Resets the cache mode to LOAD_DEFAULT, undoing the LOAD_CACHE_ELSE_NETWORK mode
                // that webBack sets, so forward navigation fetches fresh content.
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.loadUrl(url);
                return true;
            }

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                //不拦截时native查找不到文件
                if(url.contains("http://androidimg")) {
                    FileInputStream fis;
                    String realUrl = url.replace("http://androidimg", "");
                    try {
                        File imgFile = new File(realUrl.trim());
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // A bounds-only decode reads the image size without loading pixels; a
                        // non-image or missing file leaves the width and height at zero or below.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imgFile.getPath(), opts);
                        // A file is served only if it decodes as an image and FileUtil.isInFolder
                        // accepts it against the app's external files directory. It is always
                        // labelled image/jpg, whatever its format.
                        if (opts.outWidth > 0 && opts.outHeight > 0 && FileUtil.isInFolder(imgFile, getExternalFilesDir(null))) {
                            fis = new FileInputStream(imgFile);
                            return new WebResourceResponse("image/jpg", "UTF-8", fis);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Requests without the marker, and marker requests that fail the checks, fall
                // through to WebView's normal loading.
                return super.shouldInterceptRequest(view, url);
            }

            // Load errors are ignored, so no error page or retry is shown.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire before loading is complete, so only loads at full
                // progress are acted on.
                if (mWebView.getProgress() == 100) {
                    if(isFirst) {
                        // quote wraps the JSON text as a JavaScript string literal, so getBaseInfo
                        // receives a string; {"type":"info"} becomes "{\"type\":\"info\"}".
                        String baseInfo = JSONObject.quote(String.valueOf(mObj));
                        // Before KitKat, evaluateJavascript does not exist, so the call is sent as
                        // a javascript: URL instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            //小于4.4
                            mWebView.loadUrl("javascript:getBaseInfo(" + baseInfo + ")");
                        } else {
                            mWebView.evaluateJavascript("getBaseInfo(" + baseInfo + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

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

        WebSettings mWebSettings = mWebView.getSettings();

        mWebView.requestFocusFromTouch();//触摸屏幕后获得焦点
        mWebView.setHorizontalFadingEdgeEnabled(true);//设置水平滚动条是否有渐变效果
        mWebView.setVerticalFadingEdgeEnabled(false);//设置垂直滚动栏是否有渐变效果
        mWebView.setVerticalScrollBarEnabled(false);//是否显示垂直滚动栏

        // The flag is static and applies to every WebView in the process. It is cleared first and
        // then enabled only for debuggable builds.
        BridgeWebView.setWebContentsDebuggingEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = getApplicationInfo();
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }


        mWebSettings.setJavaScriptEnabled(true);//设置支持javascript
        // Allows page script to open windows without a user gesture; the multi-window settings
        // below apply to those windows.
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setBuiltInZoomControls(true);//设置是否支持支持缩放按钮
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染优先级
        mWebSettings.setUseWideViewPort(true);//设置是否继承"网站的宽度"
        mWebSettings.setLoadWithOverviewMode(true);//设置页面是否和webview view一样宽,[只在UseWideViewPort设置为true时候才有效] 默认为false

        // 支持缩放
        mWebSettings.setSupportZoom(true);// Enable pinch to zoom without the zoom buttons

        // 关闭WebView的内部缩放控制
        mWebSettings.setDisplayZoomControls(false);// Remove default control
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.supportMultipleWindows(); //多窗口
        mWebSettings.setSupportMultipleWindows(true);//设置web页面是否可以打开多窗口
        mWebSettings.setDomStorageEnabled(true);//设置是否使用localStore

        //大部分网页需要自己保存一些数据,这个时候就的设置下面方面了
        mWebSettings.setDatabaseEnabled(true);//开启数据库存储
        mWebSettings.setAppCacheEnabled(true);//开启缓存机制
        // The app cache is kept in the app's private cache directory.
        mWebSettings.setAppCachePath(mWebView.getContext()
                .getCacheDir().getAbsolutePath());//缓存目录地址
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setNeedInitialFocus(true);
        // Images load automatically only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebSettings.setLoadsImagesAutomatically(true);
        } else {
            mWebSettings.setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content, such as images, while
            // blocking the riskier kinds.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebSettings.setNeedInitialFocus(true);//当webview调用requestFocus时为webview设置节点
        mWebSettings.setDefaultTextEncodingName("UTF-8");
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {

        // The payload has the shape {"account":{...},"type":"info","value":scanResult}; the
        // account fields come from LoginMessage and getDate.
        mObj = new JSONObject();
        try {
            JSONObject mAccountObj = new JSONObject();
            //账号验证
            mAccountObj.put("hrpId", LoginMessage.getUserId());
            mAccountObj.put("hrpPwd", LoginMessage.getUserPwd());
            mAccountObj.put("hrpUnitId", LoginMessage.getUserUnitId());
            mAccountObj.put("orgNo", LoginMessage.getOrgNo());
            mAccountObj.put("authDate", getDate());
            mAccountObj.put("truename", LoginMessage.getUserName());

            mObj.put("account", mAccountObj);
            mObj.put("type", "info");
            mObj.put("value", scanResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Adding the current time as the v parameter gives every opening a different URL, so a
        // cached copy of the page is not reused.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/scanZC/zicinfo.html?v=") + System.currentTimeMillis());
        // The page reaches the methods below as window.appMethod.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }


    /**
     * Bridge calls arrive on a WebView background thread, so every method posts its work to the UI
     * thread with runOnUiThread before touching views or the activity.
     */
    public Object appMethod() {
        return new Object() {
            @JavascriptInterface
            public void close() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows a success toast and then finishes; closePage below finishes
                        // without the toast.
                        ToastUtil.toast(AssetsCheckScanDetailWebActivity.this, "提交成功！");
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
                        ToastUtil.toast(AssetsCheckScanDetailWebActivity.this, msg);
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
                        // Request code 0 is the one onActivityResult checks for when it forwards
                        // the scan back to the page.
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
                        // Shows the header's right icon. Each tap sends back({"type":"right"}) to
                        // the page, using the same version branch as webBack.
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
                                    mWebView.loadUrl("javascript:back(" + obj + ")");
                                } else {
                                    mWebView.evaluateJavascript("back(" + obj + ")", new ValueCallback<String>() {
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
                        // Removes the right button's listener that showMenu set.
                        closeHeaderRightClickListener();
                    }
                });
            }

            @JavascriptInterface
            public void saveDeptInfo(final String info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expects text such as {"value":{"id":1}} and stores only the inner
                            // object, here {"id":1}, under "assets_check_dept_info". Bad JSON or a
                            // missing "value" is caught, and nothing is stored.
                            JSONObject obj = new JSONObject(info);
                            AppPreference.putString("assets_check_dept_info", String.valueOf(obj.getJSONObject("value")));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        };
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Tells the page through back({"type":"back"}), then goes back while preferring cached
     * content. The cache mode stays in force until the next same-host link resets it.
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
                public void onReceiveValue(String s) {

                }
            });
        }

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//使用缓存
        mWebView.goBack();//返回上一页面
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for the request from scan() when the capture screen reports RESULT_CODE_SCAN;
        // the scanned text is read from the "result" extra.
        if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
            // 将扫描结果传递到页面
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", "result");
                obj.put("result", data.getExtras().getString("result"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Unlike getBaseInfo, the object is inserted unquoted, so backtoresult receives a
            // JavaScript object such as {"type":"result","result":"ABC"}.
            mWebView.evaluateJavascript("backtoresult(" + obj + ")", null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Detaches the clients and loads a blank document so the old page stops calling back
            // into this activity while the view is torn down.
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            // destroy is called only after the view has been removed from its parent, the order
            // WebView requires.
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, so holding the key does not step back repeatedly;
        // returning true keeps the default back action from finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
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
