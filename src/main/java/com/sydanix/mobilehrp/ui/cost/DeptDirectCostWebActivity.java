/*
 * Hosts a BridgeWebView showing a cost list page and links it to native code in both directions.
 * initData builds a JSON payload from login data, and the first page that finishes loading
 * receives it through the page function getBaseInfo. Pages call back through the object registered
 * as "appMethod" to close, toast, scan or retitle. Back navigation first calls the page's back()
 * and then goBack, closing first calls delAll() and then finish, and scan results return through
 * backtoresult.
 */
package com.sydanix.mobilehrp.ui.cost;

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

import androidx.annotation.Nullable;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.widget.zxing.CaptureActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeptDirectCostWebActivity extends BaseActivity {
	private BridgeWebView mWebView;
	/**
	 * Marks whether the first fully loaded page has yet received mObj; it starts true and is
	 * cleared after one getBaseInfo call.
	 */
	private Boolean isFirst = true;
	/**
	 * Payload holding "loadInfo" and "baseInfo", built in initData before the first page load
	 * starts, so onPageFinished can read it.
	 */
	private JSONObject mObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dept_direct_cost_web);

		setLeftTitle(R.string.title_cost_dept_direct);

		init();
		// init must run first because initData uses mWebView.
		initData();
	}

	private void init() {
		mWebView = (BridgeWebView) findViewById(R.id.wv_dept_direct_cost_web);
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
			// Always returns true, so the WebView never follows a link by itself. Only a URL whose
			// host equals the current page's host is loaded here, with LOAD_DEFAULT to undo the
			// cache mode set by webBack. A null host, no current page, or another host drops the
			// navigation silently.
			public boolean shouldOverrideUrlLoading(WebView wView, String url) {
				String host = Uri.parse(url).getHost();
				if (host == null || wView.getUrl() == null || !host.equals(Uri.parse(wView.getUrl()).getHost())) {
					return true;
				}
				wView.getSettings().setCacheMode(
						WebSettings.LOAD_DEFAULT);
				wView.loadUrl(url);
				return true;
			}

			@Nullable
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// Serve local image files requested through the "http://androidimg" prefix
				if (url.contains("http://androidimg")) {
					String filePath = url.replace("http://androidimg", "");

					try {
						// Canonicalizing resolves ".." and links, so the extension check below
						// tests the real file name.
						File file = new File(filePath.trim()).getCanonicalFile();
						String name = file.getName().toLowerCase(Locale.ROOT);
						if (!(name.endsWith(".jpg") || name.endsWith(".jpeg")
								|| name.endsWith(".png") || name.endsWith(".gif")
								|| name.endsWith(".bmp") || name.endsWith(".webp"))) {
							// A file without an image extension gets a response with no data
							// stream rather than its contents.
							return new WebResourceResponse("image/jpg", "UTF-8", null);
						}
						FileInputStream fis = new FileInputStream(file);
						// Every image type is labelled "image/jpg"; the stream is handed to the
						// WebView to read.
						return new WebResourceResponse(
								"image/jpg", "UTF-8", fis);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Reached for any other URL, and also when opening or resolving the file throws.
				return super.shouldInterceptRequest(view, url);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Acts only when the reported progress is 100, so finish events for partial loads
				// are ignored.
				if (mWebView.getProgress() == 100) {
					if (isFirst) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							// JSONObject.quote turns the JSON text into a JavaScript string
							// literal, so getBaseInfo receives a string to parse, not an object.
							// Before KitKat evaluateJavascript does not exist, so a javascript:
							// URL is used.
							mWebView.loadUrl("javascript:getBaseInfo(" + JSONObject.quote(mObj.toString())
									+ ")");
						} else {
							mWebView.evaluateJavascript("getBaseInfo(" + JSONObject.quote(mObj.toString())
									+ ")", new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {
								}
							});
						}
						isFirst = false;
					} else {
						// Every fully loaded page after the first calls showClose instead of
						// resending the payload.
						showClose();
					}
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
					WebResourceError error) {
			}
		});
		WebSettings settings = mWebView.getSettings();
		mWebView.requestFocusFromTouch();
		mWebView.setHorizontalFadingEdgeEnabled(true);
		mWebView.setVerticalFadingEdgeEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		BridgeWebView.setWebContentsDebuggingEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of the page is switched on only when the app carries the debuggable
			// flag.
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
		settings.setAppCachePath(mWebView.getContext().getCacheDir()
				.getAbsolutePath());
		settings.setAllowFileAccess(true);
		settings.setNeedInitialFocus(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setLoadsImagesAutomatically(true); // 加载图片
		} else {
			settings.setLoadsImagesAutomatically(false); // 限制图片加载
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets an https page load some http resources instead of blocking all of them.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		settings.setNeedInitialFocus(true);
		settings.setDefaultTextEncodingName("UTF-8");
	}

	@SuppressLint("JavascriptInterface")
	private void initData() {
		mObj = new JSONObject();
		try {
			JSONObject loadInfo = new JSONObject();
			loadInfo.put("hrpId", LoginMessage.getUserId());
			loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
			loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
			loadInfo.put("orgNo", LoginMessage.getOrgNo());
			loadInfo.put("authDate", getDate());
			// The "context" key is added only when the interface type is 3.
			if (LoginMessage.getOrgInterfaceType() == 3) {
				loadInfo.put("context", "ygt");
			}
			mObj.put("loadInfo", loadInfo);

			JSONObject baseInfo = new JSONObject();
			baseInfo.put("dwbh", LoginMessage.getDwbh());
			baseInfo.put("userGuid", LoginMessage.getUserGuid());
			mObj.put("baseInfo", baseInfo);
		} catch (JSONException e) {
			// On a JSON failure mObj keeps whatever keys were already put.
			e.printStackTrace();
		}
		mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/cost/list.html?type=app&v=")
				+ System.currentTimeMillis());
		mWebView.addJavascriptInterface(appMethod(), "appMethod");
	}

	public Object appMethod() {
		// Each bridge method posts its work with runOnUiThread, because WebView calls
		// JavaScript-interface methods on a background thread while views and activities must be
		// touched on the UI thread.
		return new Object() {
			@JavascriptInterface
			public void close() {
				// Shows a success toast and then closes; closePage closes without the toast.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.toast(DeptDirectCostWebActivity.this, "提交成功！");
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
						ToastUtil.toast(DeptDirectCostWebActivity.this, msg);
					}
				});
			}

			@JavascriptInterface
			public void scan() {
				runOnUiThread(new Runnable() {
					public void run() {
						Intent openCameraIntent = new Intent();
						openCameraIntent.setClass(getApplicationContext(),
								CaptureActivity.class);
						// Request code 0 is what onActivityResult matches to recognize a scan
						// result.
						startActivityForResult(openCameraIntent, 0);
					}
				});
			}

			@JavascriptInterface
			public void changeTitle(final String value) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLeftTitle(value);
					}
				});
			}
		};
	}

	private void closeActivity() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Gives the page a chance to run delAll() before finish; its return value is ignored.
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

	private void webBack() {
		JSONObject objInfo = new JSONObject();
		try {
			objInfo.put("type", "back");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// objInfo goes into the script unquoted, so back() receives the object literal
			// {"type":"back"}.
			mWebView.loadUrl("javascript:back(" + objInfo + ")");
		} else {
			mWebView.evaluateJavascript("back(" + objInfo + ")",
					new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
						}
					});
		}
		// Prefers cached content so the previous page comes back from cache when it can; the next
		// same-host link restores LOAD_DEFAULT.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.goBack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
			// 将扫描结果传递到页面
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", "result");
				// Assumes the scan activity returns extras; the text goes to the page as
				// {"type":"result","result":...}.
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
			// Clearing the clients first stops callbacks from reaching this activity while the
			// view is torn down.
			mWebView.setWebViewClient(null);
			mWebView.setWebChromeClient(null);
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mWebView.clearHistory();
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			// The view is detached from its parent before destroy, and the field is nulled so the
			// check above skips repeat cleanup.
			mWebView.destroy();
			mWebView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count of 0 makes a held key act once. The same branch as the title-bar back
		// button is used, and true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
}
