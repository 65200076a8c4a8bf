/*
 * Shows a salary web page in a BridgeWebView after a password gate, then passes the logged-in
 * user's account data to that page. onCreate sets up the WebView in init, then picks a path from
 * LoginMessage settings: load directly (initData), prompt for a locally stored MD5 password
 * (checkPassword), or verify the password with the server (checkHrpPassword, verifyPassword,
 * verifyResponseListener). initData builds mObj, loads the page and registers the "appMethod"
 * JavaScript object; the first full page load pushes mObj into the page through getBaseInfo. Back
 * presses, the header menu and scan results reach the page through its back and backtoresult
 * functions.
 */
package com.sydanix.mobileoffice.ui.office.salary;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.AppPreference;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.office.attendance.AttendanceTabActivity;
import com.sydanix.mobileoffice.util.Encrypt;
import com.sydanix.mobilehrp.util.FileUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 描 述：工资条
 */
public class SalaryWebActivity extends BaseActivity {

    /**
     * Shown only while the server password check runs; it is created in init before any prompt can
     * trigger a request.
     */
    private LoadingDialog loadingDialog;
    private BridgeWebView mWebView;
    /**
     * Filled by initData before the page is loaded, so it is set by the time onPageFinished
     * serializes it for getBaseInfo.
     */
    private JSONObject mObj;
    private String ym;//传入的时间
    private RelativeLayout rlHeader;
    /**
     * Stays true until the first full page load has received getBaseInfo; after that, full loads
     * call showClose instead of sending the data again.
     */
    private Boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // ahead of super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_salary_web);
        setLeftTitle(R.string.salary);
        Intent intent = getIntent();
        ym = intent.getStringExtra("ym");

        init();

        // Chooses the entry path: switch 1 with interface type 3 loads directly, and switch 1 with
        // any other type asks the server. Otherwise org "11" always uses the local password; type
        // 3 loads directly only when a user id exists. For example, switch 0, org "12", type 3 and
        // user id "abc" go straight to initData.
        if (LoginMessage.getSalaryPwdSwitch() == 1) {// 是否弹出工资密码
            if (LoginMessage.getOrgInterfaceType() == 3) {// 亿广通
                initData();
            } else {// HRP
                checkHrpPassword();
            }
        } else {
            if ("11".equals(LoginMessage.getOrgNo())) {
                checkPassword();
            } else {
                if (LoginMessage.getOrgInterfaceType() == 3) {// 亿广通
                    if (StringUtils.isNull(LoginMessage.getUserId())) {
                        checkPassword();
                    } else {
                        initData();
                    }
                } else {
                    checkPassword();
                }
            }
        }
    }

    /**
     * Must run before any load: it creates the loading dialog, binds the views, installs back
     * handling and the WebViewClient, and configures WebSettings.
     */
    private void init() {
        loadingDialog = new LoadingDialog(this);
        mWebView = findViewById(R.id.wv_salary_web);
        rlHeader = findViewById(R.id.base_header);
        // For interface type 3 outside org "11", the native header with its back button and title
        // is hidden.
        if (LoginMessage.getOrgInterfaceType() == 3 && !"11".equals(LoginMessage.getOrgNo())) {// 亿广通
            rlHeader.setVisibility(View.GONE);
        }

        setOnBackClickListener(new OnBackClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the page to go back only when the WebView has history and the title is not
                // "工资"; on that top-level title the activity closes even if history exists. The
                // title itself is set by the page through changeTitle.
                if (mWebView.canGoBack() && !"工资".equals(getMyTitle())) {
                    webBack();
                } else {
                    closeActivity();
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to another host, or any link while the current URL or host is unknown, are
                // swallowed, because returning true loads nothing. Same-host links are loaded in
                // this WebView with the default cache mode.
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
                if (url.contains("http://androidimg")) {//本地图片url
                    String filePath = url.replace("http://androidimg", "");
                    FileInputStream fis = null;
                    if (!isImageFile(new File(filePath.trim())) || !FileUtil.isInFolder(new File(filePath.trim()), getExternalFilesDir(null))) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    try {
                        fis = new FileInputStream(new File(filePath.trim()));
                        // The MIME type is fixed to image/jpg whatever the real format is; the
                        // opened stream is handed to the WebView to read.
                        return  new WebResourceResponse("image/" + "jpg", "UTF-8", fis);
                    } catch (FileNotFoundException e) {
                        // A file that cannot be opened falls through to the default handling
                        // below.
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // onPageFinished can fire before loading completes, so all work here is limited to
                // callbacks that arrive at progress 100.
                if (mWebView.getProgress() == 100) {
                    if (isFirst) {
                        // 转义后放入JS字符串
                        String baseInfo = JSONObject.quote(String.valueOf(mObj));
                        // evaluateJavascript exists only from API 19, so older devices run the
                        // call as a javascript: URL; the result is ignored in both cases.
                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 4.4以下
                            mWebView.loadUrl("javascript:getBaseInfo(" + baseInfo + ")");
                        } else {// 4.4及以上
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
                    // Checked on every full load: the title "工资明细" adds a "考勤" header action that
                    // opens AttendanceTabActivity, and any other title removes it.
                    if ("工资明细".equals(getMyTitle())) {
                        setOnHeaderRightTextClickListener("考勤", true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(SalaryWebActivity.this, AttendanceTabActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        closeHeaderRightTextClickListener();
                    }
                }
            }
        });

        WebSettings ws = mWebView.getSettings();
        mWebView.requestFocusFromTouch();

        mWebView.setHorizontalFadingEdgeEnabled(true);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Debugging is off by default and is switched back on below only for debuggable APKs on
        // API 19 and up; this static setting affects every WebView in the process.
        BridgeWebView.setWebContentsDebuggingEnabled(false);// 默认关闭调试模式

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4及4.4以上
            // APK可调试时开启WebView调试
            int apkFlags = getApplicationInfo().flags;
            // The &= writes the masked value back into apkFlags; only the non-zero test is used.
            boolean isDebug = (apkFlags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;

            if (isDebug) {
                BridgeWebView.setWebContentsDebuggingEnabled(true);
            }
        }

        /** 设置支持js脚本 */
        ws.setJavaScriptEnabled(true);
        /** 允许js自动打开窗口 */
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        /** 支持内置缩放 */
        ws.setBuiltInZoomControls(true);
        /** 支持插件 */
        ws.setPluginState(WebSettings.PluginState.ON);
        /** 提高渲染优先级 */
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        /** 支持viewport */
        ws.setUseWideViewPort(true);
        // 缩放至屏幕大小
        ws.setLoadWithOverviewMode(true);
        // 支持缩放
        ws.setSupportZoom(true);
        ws.setDisplayZoomControls(false);

        /** 布局算法 */
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        /** 多窗口 */
        ws.supportMultipleWindows();
        // The supportMultipleWindows() call on the previous line only reads the setting; this line
        // is what enables multiple windows.
        ws.setSupportMultipleWindows(true);
        /** 设置是否开启本地DOM存储 */
        ws.setDomStorageEnabled(true);
        /** 开启数据库 */
        ws.setDatabaseEnabled(true);
        /** 开启 Application Caches 功能 */
        ws.setAppCacheEnabled(true);
        /** 设置 Application Caches 缓存目录 */
        ws.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
        /** 设置localhtml能开启文件读取 */
        ws.setAllowFileAccess(true);
        /** 在打开界面的时候允许键盘事件的发生 */
        ws.setNeedInitialFocus(true);
        /** 支持自动加载图片 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4及以上
            ws.setLoadsImagesAutomatically(true);
        } else {
            ws.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 mixed content is blocked by default; compatibility mode lets an HTTPS
            // page load some HTTP subresources.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        ws.setNeedInitialFocus(true);
        // 设置编码
        ws.setDefaultTextEncodingName("UTF-8");
    }

    /**
     * 检查密码
     */
    private void checkPassword() {
        final EditText et = new EditText(this);
        // Combining the text class with the password variation masks what is typed.
        et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        et.setText("");

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // With no stored password the dialog sets a new one; otherwise it checks the entry against
        // the stored one.
        if (StringUtils.isNull(LoginMessage.getSalaryPwd())) {
            builder.setTitle("设置查询密码");
        } else {
            builder.setTitle("输入查询密码\n（可在设置菜单里重置）");
        }
        builder.setView(et);
        builder.setCancelable(false);
        // An empty listener still makes the button appear; the real handler is attached after
        // show() so that a click does not dismiss the dialog, which stays open on empty or wrong
        // input.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Because the dialog is not cancelable, back and outside taps are ignored; the user must
        // confirm or cancel, and cancel closes the activity.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // getButton returns the button only after show(), so create, show and then attach the
        // handler, in that order.
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = String.valueOf(et.getText());
                if ("".equals(password)) {
                    ToastUtil.toast(SalaryWebActivity.this, "密码不能为空！");
                } else {
                    // On first use, the MD5 of the entry is saved to LoginMessage and to the
                    // "salary_pwd_info" preference before loading. Later entries are hashed and
                    // compared with it: a match loads the page, and a mismatch shows a toast and
                    // keeps the dialog open.
                    if (StringUtils.isNull(LoginMessage.getSalaryPwd())) {
                        dialog.dismiss();
                        LoginMessage.setSalaryPwd(Encrypt.md5(password));
                        AppPreference.putString("salary_pwd_info", LoginMessage.getSalaryPwd());
                        initData();
                    } else {
                        if (LoginMessage.getSalaryPwd().equals(Encrypt.md5(password))) {
                            dialog.dismiss();
                            initData();
                        } else {
                            ToastUtil.toast(SalaryWebActivity.this, "密码错误，请重新输入！");
                        }
                    }
                }
            }
        });
    }

    /**
     * 检查HRP密码
     */
    private void checkHrpPassword() {
        // Same dialog as checkPassword, but with no local comparison: any non-empty entry closes
        // it and goes to verifyPassword. Each failure path in verifyResponseListener calls this
        // again, so the prompt repeats until the password is accepted or the user cancels.
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        et.setText("");

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("输入HRP工资查询密码\n（可在设置菜单里修改）");
        builder.setView(et);
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = String.valueOf(et.getText());
                if ("".equals(password)) {
                    ToastUtil.toast(SalaryWebActivity.this, "密码不能为空！");
                } else {
                    dialog.dismiss();
                    verifyPassword(password);
                }
            }
        });
    }

    /**
     * 验证密码
     *
     * @param password
     */
    private void verifyPassword(String password) {
        // Sends the HRP credentials, the date, the org number, the user guid and the entered
        // password as gz_pwd in one POST; verifyResponseListener handles the answer.
        Map<String, Object> params = new HashMap<>();
        params.put("hrpId", LoginMessage.getUserId());
        params.put("hrpPwd", LoginMessage.getUserPwd());
        params.put("hrpUnitId", LoginMessage.getUserUnitId());
        params.put("authDate", getDate());
        params.put("orgNo", LoginMessage.getOrgNo());
        params.put("user_guid", LoginMessage.getUserGuid());
        params.put("gz_pwd", password);

        Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_VERIFY_SALARY_PASSWORD, params, new verifyResponseListener()));
    }

    /**
     * Shows the loading dialog before the request and hides it when the request finishes,
     * whichever way it ends.
     */
    private class verifyResponseListener extends BasicResponseListener<JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setLoadingText("验证密码中");
            loadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(JSONObject reseponse) {
            try {
                // Two levels decide the result: success means the request was handled, and
                // data.flag means the password was accepted. For example,
                // {"success":true,"data":{"flag":false,"message":"m"}} prompts again and shows
                // "m". A missing key throws and prompts again with no toast.
                Boolean success = reseponse.getBoolean("success");
                String message = reseponse.getString("msg");
                if (success) {
                    JSONObject object = reseponse.getJSONObject("data");
                    Boolean flag = object.getBoolean("flag");
                    String msg = object.getString("message");
                    if (flag) {
                        initData();
                    } else {
                        checkHrpPassword();
                        Toast.makeText(SalaryWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    checkHrpPassword();
                    Toast.makeText(SalaryWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                checkHrpPassword();

                e.printStackTrace();
            }

        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);

            // The error type only chooses the toast text; every error leads back to the password
            // prompt.
            if (error instanceof TimeoutError) {
                Toast.makeText(SalaryWebActivity.this, "访问超时，请重新访问", Toast.LENGTH_SHORT).show();
            } else if (error instanceof ServerError) {
                Toast.makeText(SalaryWebActivity.this, "服务端异常，请重新访问", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SalaryWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
            }

            checkHrpPassword();
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // Builds three sections read by the page: account (credentials, name, employee op id,
        // guid, with type "account"), loadInfo (credentials, plus context "ygt" for interface type
        // 3) and baseInfo (name and guid). A JSONException leaves a partly filled mObj that is
        // still sent.
        mObj = new JSONObject();
        try {
            // 用户账户信息
            JSONObject accountObj = new JSONObject();
            accountObj.put("hrpId", LoginMessage.getUserId());
            accountObj.put("hrpPwd", LoginMessage.getUserPwd());
            accountObj.put("hrpUnitId", LoginMessage.getUserUnitId());
            accountObj.put("orgNo", LoginMessage.getOrgNo());
            accountObj.put("authDate", getDate());
            accountObj.put("truename", UserInfo.getUserInfo().getEmployee().getName());
            accountObj.put("orgId", LoginMessage.getOrgId());
            accountObj.put("employeeId", UserInfo.getUserInfo().getEmployee().getOpId());
            accountObj.put("userGuid", LoginMessage.getUserGuid());

            mObj.put("account", accountObj);
            mObj.put("type", "account");

            //加载信息
            JSONObject ldObj = new JSONObject();
            ldObj.put("hrpId", LoginMessage.getUserId());
            ldObj.put("hrpPwd", LoginMessage.getUserPwd());
            ldObj.put("hrpUnitId", LoginMessage.getUserUnitId());
            ldObj.put("orgNo", LoginMessage.getOrgNo());
            ldObj.put("authDate", getDate());
            if (LoginMessage.getOrgInterfaceType() == 3) {// 亿广通
                ldObj.put("context", "ygt");
            }

            mObj.put("loadInfo", ldObj);

            //账户基本信息
            JSONObject baseObj = new JSONObject();
            baseObj.put("hrpName", LoginMessage.getUserName());
            baseObj.put("userGuid", LoginMessage.getUserGuid());

            mObj.put("baseInfo", baseObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The current time is appended as the v query value, so each load requests a new URL
        // rather than a cached copy.
        mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://salary.example/MOPW/html/hrp/salary/getaccount.html?v=") + System.currentTimeMillis());
        // The page reaches the returned object as the global "appMethod"; each call to appMethod()
        // creates a fresh object.
        mWebView.addJavascriptInterface(appMethod(), "appMethod");
    }

    public Object appMethod() {
        return new Object() {
            @JavascriptInterface
            public void close() {// 关闭
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // close shows a success toast before finishing; closePage finishes without
                        // one.
                        ToastUtil.toast(SalaryWebActivity.this, "提交成功！");
                        closeActivity();
                    }
                });
            }

            @JavascriptInterface
            public void closePage() {// 关闭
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
                        ToastUtil.toast(SalaryWebActivity.this, msg);
                    }
                });
            }

            @JavascriptInterface
            public void scan() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 跳转到扫描二维码的Activity
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), CaptureActivity.class);
                        // Request code 0x00 is the value that onActivityResult checks before it
                        // forwards the scan result.
                        startActivityForResult(intent, 0x00);
                    }
                });
            }

            @JavascriptInterface
            public void changeTitle(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The title set here drives the back-button rule and the "考勤" header check
                        // in onPageFinished.
                        setLeftTitle(msg);
                    }
                });
            }

            @JavascriptInterface
            public void showMenu() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The header icon calls the page's back with {"type":"right"}, which tells
                        // it apart from the {"type":"back"} that webBack sends.
                        setOnHeaderRightClickListener(R.mipmap.ic_zcpd_size, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                JSONObject type = new JSONObject();
                                try {
                                    type.put("type", "right");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 4.4以下
                                    mWebView.loadUrl("javascript:back(" + type + ")");
                                } else {// 4.4及以上
                                    mWebView.evaluateJavascript("back(" + type + ")", new ValueCallback<String>() {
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
                        closeHeaderRightClickListener();
                    }
                });
            }

            @JavascriptInterface
            public void saveDeptInfo(final String deptInfo) {// 保存选择部门信息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(deptInfo);
                            // deptInfo must be a JSON object holding an object under "value"; only
                            // that inner object is stored under "assets_check_dept_info".
                            // Malformed input is logged and nothing is stored.
                            AppPreference.putString("assets_check_dept_info", String.valueOf(object.getJSONObject("value")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }

    /**
     * 关闭
     */
    private void closeActivity() {
        finish();
    }

    /**
     * WebView返回
     */
    private void webBack() {
        // Leaves navigation to the page: it calls back({"type":"back"}) instead of WebView.goBack,
        // so the page decides what going back means.
        JSONObject type = new JSONObject();
        try {
            type.put("type", "back");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 4.4以下
            mWebView.loadUrl("javascript:back(" + type + ")");
        } else {// 4.4及以上
            mWebView.evaluateJavascript("back(" + type + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 0 with RESULT_CODE_SCAN; the scanned text is sent as
        // {"type":"result","result":...} to the page's backtoresult.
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

        // Teardown detaches the clients, loads a blank page, clears history and removes the view
        // from its parent before destroy; nulling the field drops the last reference.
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
        // Handles only the first back-key event and not its repeats, using the same rule as the
        // header back button, and consumes it in both branches.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mWebView.canGoBack() && !"工资".equals(getMyTitle())) {
                webBack();
            } else {
                closeActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Decodes only the bounds, so no pixels are allocated; a file that cannot be decoded leaves a
     * non-positive size, and the check returns false.
     */
    private static boolean isImageFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
