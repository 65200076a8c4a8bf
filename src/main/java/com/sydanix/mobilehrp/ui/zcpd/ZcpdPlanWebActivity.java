/*
 * Hosts a server-hosted asset inventory plan page in a bridge-enabled WebView and exchanges data
 * with it both ways. onCreate configures the WebView in init, builds the login payload in mObj and
 * loads the page in initData, then registers a receiver for hardware scanner broadcasts. The first
 * completed page load pushes mObj and the stored department info to the page's getBaseInfo
 * function; later completed loads call showAssetsCheckClose instead. The page calls back through
 * the object registered as appMethod, and scan results reach the page's backtoresult function.
 * Back presses first notify the page through back(), then step back in WebView history, or finish
 * when there is none.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * @Title ZcpdPlanWebActivity.java
 * @Package com.sydanix.mobilehrp.ui.zcpd
 * @Description 资产盘点计划网页页面
 */

public class ZcpdPlanWebActivity extends BaseActivity {
    //加载进度条
    private LoadingDialog loadingDialog;
    // 内部浏览器控件
    private BridgeWebView mWebView;
    // 首次加载
    private Boolean isFirst = true;
    // 以JSONObject方式加载网页
    private JSONObject mObj;
    // 扫描广播接收器
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置此方法,去掉默认的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before content is added, so requestWindowFeature
        // precedes this call; init must then run before initData, because initData loads the URL
        // into the mWebView that init finds and configures.
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.activity_zcpd_plan_web);
        // 设置左侧标题
        setLeftTitle(R.string.title_activity_zcpd_plan_list);
        // 初始化页面基础数据
        init();
        // 初始化页面数据
        initData();
        // 初始化广播接受器
        initScanBroadcast();

    }

    /**
     * @param
     * @return void
     * @throws
     * @Title: init
     * @Description: 初始化页面基础数据
     */

    private void init() {
        // 以加载框的形式实例化加载进度条
        loadingDialog = new LoadingDialog(this);
        // 显示HTML页面的webview
        mWebView = (BridgeWebView) findViewById(R.id.wv_zcpd_plan_web);
        //页面左上角返回键将会以返回网页的形式回退到上一页
        setOnBackClickListener(new BaseActivity.OnBackClickListener() {
            @Override
            public void onClick(View v) {//处理返回事件,返回到上一页
                // With WebView history, webBack notifies the page and steps back; without it, the
                // header back button finishes the activity, matching onKeyDown.
                if (mWebView.canGoBack())
                    webBack();
                else {//跳转到资产盘点主页面，将此页面关闭
                    closeActivity();
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            // 点击webview中的连接
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                String host = Uri.parse(url).getHost();
                // A link whose host is unknown, or differs from the current page's host, is
                // consumed by returning true without loading, so the WebView stays where it is and
                // no other app is launched; for example, a link to another host while on the
                // server's page does nothing.
                if (host == null || webView.getUrl() == null || !host.equals(Uri.parse(webView.getUrl()).getHost())) {
                    return true;
                }
                // 使用默认缓存模式在当前webview中加载
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                // Same-host links load with LOAD_DEFAULT, which resets the LOAD_CACHE_ELSE_NETWORK
                // mode that webBack leaves on the settings.
                webView.loadUrl(url);
                return true;
            }

            // 将本地图片地址映射为文件读取
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("http://androidimg")) {
                    String imgPath = url.replace("http://androidimg", "");
                    File file = new File(imgPath.trim());
                    // A file is served only if it decodes as an image with positive dimensions and
                    // FileUtil.isInFolder accepts it against the app's external files directory;
                    // anything else goes to default WebView handling.
                    if (!isImageFile(file) || !FileUtil.isInFolder(file, getExternalFilesDir(null))) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    try {
                        FileInputStream inputStream = new FileInputStream(file);
                        // Every served file is labelled "image/jpg" whatever its real format, and
                        // the open stream is handed to the WebView; a missing file falls through
                        // to the default handling below.
                        return new WebResourceResponse("image/jpg", "UTF-8", inputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            //开始加载网页时不做处理
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            //网页加载完成后向页面传递基础数据
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Only loads that have reached 100 percent progress act here, so earlier finish
                // callbacks do nothing.
                if (mWebView.getProgress() == 100) {
                    if (isFirst) {
                        JSONObject obj = new JSONObject();
                        try {
                            // The default "" makes new JSONObject throw, and the catch skips both
                            // puts, so before saveDeptInfo has ever run the page receives "{}" as
                            // its department info.
                            String unitInfo = AppPreference.getString("assets_check_dept_info", "");
                            obj.put("pdInfo", new JSONObject(unitInfo));
                            obj.put("type", "pdInfo");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            // Without evaluateJavascript below KitKat, the calls go through
                            // javascript: URLs; JSONObject.quote turns the JSON text into a
                            // JavaScript string literal, so getBaseInfo receives a string rather
                            // than an object.
                            mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(mObj.toString()) + ")");
                            mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(obj.toString()) + ")");
                        } else { // 页面加载完后，往页面中传递基础数据
                            // mObj, filled by initData before any page can finish, is sent first,
                            // and the department info second, in that order.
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
                        // Clearing the flag means the base data is sent once per activity; every
                        // later completed load takes the else branch.
                        isFirst = false;
                    } else {//已经加载过
                        showAssetsCheckClose();
                    }
                }
            }

            // 加载网页错误时不做处理
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {


            }
        });

        //WebView设置
        WebSettings settings = mWebView.getSettings();
        //初始化对象焦点
        mWebView.requestFocusFromTouch();
        //水平方向滚动边框是否阴影
        mWebView.setHorizontalFadingEdgeEnabled(true);
        //垂直方向
        mWebView.setVerticalFadingEdgeEnabled(false);
        //垂直方向展不全去掉滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        //设置debug调试模式,4.4以上才有次方法
        BridgeWebView.setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                // The forced false above stands unless the installed app carries the debuggable
                // manifest flag.
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }
        //设置Web视图
        //支持js脚本
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否在webview内部放大
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        //设置网页渲染优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //不显示缩放按钮
        settings.setDisplayZoomControls(false);
        //自适应屏幕
        settings.setUseWideViewPort(true);
        //默认占屏幕比例
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);              //支持缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.supportMultipleWindows(); // 多窗口
        // supportMultipleWindows on the line before only reads the setting; this call is what
        // enables it.
        settings.setSupportMultipleWindows(true);
        //启用或禁用文档存储API
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        // The app cache is stored in the app's internal cache directory.
        settings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        //启用或禁用文件访问
        settings.setAllowFileAccess(true);
        //加载时，是否有焦点
        settings.setNeedInitialFocus(true);
        //4.4以上自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            // Below KitKat images are not loaded automatically, so only text loads unless the page
            // requests images otherwise.
            settings.setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //指定允许访问https和http混合模式的内容
        }
        // 焦点
        settings.setNeedInitialFocus(true);
        // 编码
        settings.setDefaultTextEncodingName("UTF-8");
    }

    /**
     * @param
     * @return void
     * @throws
     * @Title: initData
     * @Description: 初始化页面数据
     * 根据获取的用户信息判断是以哪种方式加载
     */
    @SuppressLint("JavascriptInterface")
    private void initData() {
        // 参数集合
        mObj = new JSONObject();

        // Two payload shapes exist: interface type 3 gives {"loadInfo": {..., "context":"ygt"}}
        // with no type key, any other type gives {"account": {..., "truename"}, "type":"account"};
        // both load the same page with the current time in milliseconds appended, so each launch
        // requests a distinct URL.
        try {
            //LoginMessage.getOrgInterfaceType()=3,网址以loadinfo的方式拼接
            if (LoginMessage.getOrgInterfaceType() == 3) {
                JSONObject obj = new JSONObject();
                obj.put("hrpId", LoginMessage.getUserId());
                obj.put("hrpPwd", LoginMessage.getUserPwd());
                obj.put("hrpUnitId", LoginMessage.getUserUnitId());
                obj.put("orgNo", LoginMessage.getOrgNo());

                obj.put("authDate", getDate());
                obj.put("context", "ygt");
                mObj.put("loadInfo", obj);
                //加载服务端的页面
                mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://mobile-hrp.example/MOPW/html/hrp/pandian-net/pandianplan/pandianplanlist.html?v=") + System.currentTimeMillis());
            } else {
                JSONObject obj = new JSONObject();
                obj.put("hrpId", LoginMessage.getUserId());
                obj.put("hrpPwd", LoginMessage.getUserPwd());
                obj.put("hrpUnitId", LoginMessage.getUserUnitId());
                obj.put("orgNo", LoginMessage.getOrgNo());
                obj.put("authDate", getDate());
                obj.put("truename", LoginMessage.getUserName());
                mObj.put("account", obj);
                mObj.put("type", "account");
                //加载服务端的页面
                mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://mobile-hrp.example/MOPW/html/hrp/pandian-net/pandianplan/pandianplanlist.html?v=") + System.currentTimeMillis());
            }
        } catch (JSONException e) {
            // loadUrl follows the puts inside the try, so any put that throws skips the page load
            // and leaves mObj partly filled.
            e.printStackTrace();
        }

        // 注册的方法名可以被web页面通过js代码调用
        mWebView.addJavascriptInterface(appMethod(), "appMethod");

    }


    /**
     * @param
     * @return Object
     * @throws
     * @Title: appMethod
     * @Description: WEB交互
     * webview控件可调用的方法
     * close:关闭
     * closePage:关闭页面
     * toast：吐司
     * scan：条码扫描
     * changeTitle：改变标题
     * showMenu:显示右上角菜单
     * closeMenu：关闭右上角菜单
     * saveDeptInfo：记录部门数据
     */

    public Object appMethod() {
        // Bridge methods run on a WebView background thread, so each one posts its work through
        // runOnUiThread before touching views or the activity.
        Object insertObj = new Object() {
            @JavascriptInterface
            public void close() {
                // 提示提交成功并关闭页面
                runOnUiThread(new Runnable() {
                    public void run() {
                        // close shows a submit-success toast and then finishes, whereas closePage
                        // finishes without a message.
                        ToastUtil.toast(ZcpdPlanWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void closePage() {           //关闭页面

                runOnUiThread(new Runnable() {
                    public void run() {
                        closeActivity();

                    }
                });

            }

            @JavascriptInterface
            public void toast(final String s) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.toast(ZcpdPlanWebActivity.this, s);
                    }
                });

            }

            @JavascriptInterface
            public void scan() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // 跳转到扫描二维码
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), CaptureActivity.class);
                        // Request code 0 is the one onActivityResult checks; any other code is
                        // ignored there.
                        startActivityForResult(intent, 0);
                    }
                });
            }

            @JavascriptInterface
            public void changeTitle(final String title) {
                // 更新标题
                runOnUiThread(new Runnable() {
                    public void run() {
                        setLeftTitle(title);
                    }
                });

            }

            @JavascriptInterface
            public void showMenu() {
                // 显示右上角菜单
                runOnUiThread(new Runnable() {

                    public void run() {
                        // Each call replaces the header's right button listener; a tap calls
                        // back({"type":"right"}), where the JSON text is concatenated in directly
                        // and so arrives as an object literal, unlike the quoted strings given to
                        // getBaseInfo.
                        setOnHeaderRightClickListener(R.mipmap.ic_zcpd_size, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // 调用JS中的反馈方法,将内容传递到页面显示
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
                // 关闭右上角菜单
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The right header button stays until the page calls closeMenu.
                        closeHeaderRightClickListener();
                    }
                });

            }

            @JavascriptInterface
            public void saveDeptInfo(final String unitInfo) {
                // 记录部门数据
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(unitInfo);
                            // The argument must be JSON holding an object under "value", and only
                            // that inner object is stored: '{"value":{"dept":"x"}}' stores
                            // '{"dept":"x"}'. Bad JSON or a missing "value" throws, is caught, and
                            // keeps the earlier stored value; onPageFinished reads it on the next
                            // first load.
                            AppPreference.putString("assets_check_dept_info", jsonObject.getJSONObject("value") + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        };
        return insertObj;
    }


    // 关闭当前页面
    private void closeActivity() {
        finish();
    }

    // 返回上一级
    private void webBack() {
        // 调用JS中的反馈方法,将内容传递到页面显示
        JSONObject obj = new JSONObject();
        try {
            // The page is told {"type":"back"} before the WebView navigates, so it can react to
            // the step back.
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
        //如果不添加此句,在单据页面执行返回时可能会出现空白页面,
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The cache mode set just above stays in effect until a same-host link resets it in
        // shouldOverrideUrlLoading.
        mWebView.goBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only camera scans started by scan() with a RESULT_CODE_SCAN outcome are handled;
        // cancelled or other results are ignored.
        if (requestCode == 0) {
            if (resultCode == CaptureActivity.RESULT_CODE_SCAN) {                    // 成功
                String result = data.getExtras().getString("result");
                // Text without a comma counts as a plain code: empty text gets the barcode-format
                // toast, and anything else is sent to the page unchanged.
                if (!result.contains(",")) {
                    if (result.equals("")) {
                        Toast.makeText(ZcpdPlanWebActivity.this, "条码格式错误", Toast.LENGTH_SHORT).show();
                    } else {
                        returnScanResult(result);
                    }
                } else {
                    try {
                        // Comma-separated text is split into key/value pairs; when the Chinese
                        // asset-name label is present, the labelled asset-number field or else the
                        // equipment-number field gives the code, otherwise keys "6" and "7" give
                        // code and name.
                        Map<String, String> map = StringtoMap.splitStringtoMap(result);
                        String assetCode = "";
                        String assetName = "";
                        if (result.contains("资产名称")) {
                            if (result.contains("资产编号")) {
                                assetCode = String.valueOf(map.get("资产编号"));
                            } else {
                                assetCode = String.valueOf(map.get("设备编号"));
                            }
                            assetName = String.valueOf(map.get("资产名称"));
                        } else {
                            assetCode = String.valueOf(map.get("6"));
                            assetName = String.valueOf(map.get("7"));
                        }
                        // String.valueOf turns a missing key into "null", not "", so only present
                        // but empty values fail this check; on success the full raw text, not the
                        // extracted fields, is sent to the page.
                        if (assetName.equals("") || assetCode.equals("")) {
                            Toast.makeText(ZcpdPlanWebActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                        } else {
                            returnScanResult(result);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure, including an exception from StringtoMap, ends with
                        // the QR-format toast and nothing is sent to the page.
                        Toast.makeText(ZcpdPlanWebActivity.this, "二维码格式错误", Toast.LENGTH_SHORT).show();
                    }


                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        // 注意：webView也要跟着destroy,否则会有内存泄露
        super.onDestroy();
        // 注销扫描广播接收器
        if (mBroadcastReceiver != null) {
            // Nulling the field after unregistering keeps a second onDestroy pass from
            // unregistering the receiver again.
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            // Clearing the clients first stops further callbacks into the finishing activity, and
            // loading a blank document replaces the current page before the history is cleared.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            // The WebView is detached from its parent before destroy, and the field is nulled so
            // the mWebView null check here skips this block afterwards.
            mWebView.destroy();
            mWebView = null;
        }
    }

    // 初始化扫描广播接收器
    private void initScanBroadcast() {
        // Registered in onCreate and removed in onDestroy, this receiver listens for
        // "android.intent.ACTION_DECODE_DATA" broadcasts and forwards the "barcode_string" extra
        // to the page directly, without the checks camera results get in onActivityResult.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The scanned text is logged at error level through the inherited logger.
                logger.error("扫码结果：" + intent.getStringExtra("barcode_string"));
                returnScanResult(intent.getStringExtra("barcode_string"));

            }
        };
        registerReceiver(mBroadcastReceiver, new IntentFilter("android.intent.ACTION_DECODE_DATA"));
    }

    // 返回扫描数据
    private void returnScanResult(String result) {
        // 调用JS中的反馈方法,将内容传递到页面显示
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "result");
            // JSONObject escapes the scanned text, so quotes inside a code stay within the string;
            // a null result makes put drop the key, and the page then gets only {"type":"result"}.
            obj.put("result", result);

        } catch (JSONException e1) {
            e1.printStackTrace();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event counts, so holding the key does not step back repeatedly;
        // returning true consumes it, and all other keys go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // 处理返回页面事件,点击返回按钮时候执行回到上一页
            if (mWebView.canGoBack())
                webBack();
            else//否则直接页面执行关闭操作
                closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static boolean isImageFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header and allocates no pixels; a missing or
        // non-image file leaves the bounds non-positive, so the check fails.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
