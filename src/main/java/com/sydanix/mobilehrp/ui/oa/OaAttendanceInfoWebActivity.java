/*
 * Hosts an attendance web page in a bridge WebView and acts as the native side for it. onCreate
 * builds a JSON of login and profile fields, loads the page, and hands that JSON to the page's
 * getBaseInfo once the first load reaches full progress. The page calls back through the object
 * registered as "appMethod" to show toasts and loading, take photos, upload attachments as one
 * multipart request, or download attachments one at a time; the saved downloads are grouped by
 * type and passed to getAffixList. File inputs in the page open a chooser dialog, and the camera
 * or document-picker result is delivered to whichever pending ValueCallback is set. Local images
 * are served or uploaded only when they sit under one of the app's own photo folders, and two of
 * those folders are wiped in onDestroy.
 */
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

public class OaAttendanceInfoWebActivity extends BaseActivity {

	/**
	 * Shared by the page's startLoading/stopLoading calls, the upload listener and the end of the
	 * download chain.
	 */
	private LoadingDialog loadingDialog;
	private BridgeWebView mWebView;
	private LoadingView mLoadingView;

	//定义成员变量
	private JSONObject mObj;
	/**
	 * Makes getBaseInfo run only once, after the first page that finishes at 100% progress; later
	 * reloads and same-host navigations do not resend it.
	 */
	private Boolean isFirst = true;
	/**
	 * Set by takePhoto from the page and used by compressImage to name its AffixInfo subfolder.
	 */
	private String mIndex;

	/**
	 * Single-Uri callback from the older openFileChooser overloads. At most one of the two
	 * callbacks is expected to be pending, and each is nulled after it is answered so WebView can
	 * open another chooser.
	 */
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageAboveL;

	/**
	 * Camera output file, rebuilt with a new timestamp for each chooser or takePhoto call and
	 * saved in onSaveInstanceState, since the camera result may reach a recreated activity.
	 */
	private String photoPath;
	/**
	 * Tells a dismissal caused by picking camera or album apart from a cancel; the dismiss
	 * listener answers the pending callback with null only in the second case.
	 */
	private Boolean hasChoosed;
	/**
	 * Request code checked in onActivityResult alongside 3000 and 3003.
	 */
	private int FILE_CHOOSER_RESULT_CODE = 1000;
	/**
	 * filesUri, copyFilesUri and mUrl are all roots that isLocalImage accepts; filesUri and mUrl
	 * are also emptied in onDestroy.
	 */
	private String filesUri = FileUtil.getFilesRootUri()+"/MobileOffice/ReimburseUploadedPhotos";
	private String copyFilesUri = FileUtil.getFilesRootUri()+"/MobileOffice/ReimburseUploadedPhotosCache";
	/**
	 * Folder where savePreviewFile writes downloaded attachments.
	 */
	private String mUrl = FileUtil.getFilesRootUri()+"/MobileOffice/ReimburseApprovePhotosCache";

	/**
	 * Set by downloadPhotos and read by index throughout the download chain, while mArray collects
	 * the grouped result; both are replaced on every downloadPhotos call.
	 */
	private JSONArray affixArray;
	private JSONArray mArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_oa_attendance_info_web);

		// init must run first because initData loads the URL into, and registers the bridge object
		// on, the WebView that init looks up.
		init();
		initData();
	}

	/**
	 * 初始化 
	 */
	private void init() {

		loadingDialog = new LoadingDialog(this);
		mWebView = (BridgeWebView) findViewById(R.id.wv_oa_attendance_info_web);
		mLoadingView = (LoadingView) findViewById(android.R.id.empty);

		// Both retry taps simply reload the current page.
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
				// Only same-host navigation is allowed. A link to another host, or one where
				// either host is unknown, is swallowed by returning true without loading it.
				// Same-host loads reset the cache mode to LOAD_DEFAULT, undoing the cache-first
				// mode that webBack sets.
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
				if(url.contains("http://androidimg")){
					String path = url.replace("http://androidimg","");
					path = path.trim();//获取文件所在地址
					File imageFile = new File(path);
					if (isLocalImage(imageFile)) {
						try {
							FileInputStream fis = new FileInputStream(imageFile);
							// WebView reads and owns the stream. The MIME type is always
							// image/jpg, whatever the file holds.
							return new WebResourceResponse("image/jpg", "UTF-8",fis);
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
				// onPageFinished can fire more than once per load, so the progress check waits for
				// a full load, when getBaseInfo should exist. JSONObject.quote turns the JSON text
				// into a JavaScript string literal, so the page receives a string to parse rather
				// than an object.
				if(mWebView.getProgress() == 100){
					if(isFirst){
						// evaluateJavascript only exists from KitKat on, so older devices get a
						// javascript: URL; every call into the page in this class follows the same
						// pattern.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							mWebView.loadUrl("javascript:getBaseInfo("+ JSONObject.quote(mObj.toString()) +")");
						} else {
							mWebView.evaluateJavascript("getBaseInfo("+ JSONObject.quote(mObj.toString()) +")", new ValueCallback<String>() {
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
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			// These three overloads are not overrides; they are the hidden hooks that older
			// WebViews find by reflection, and all of them store the single-Uri callback.
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			public void openFileChooser(ValueCallback valueCallback, String acceptType){
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture){
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			// On Lollipop and later the array callback is used instead. Returning true commits to
			// answering it later, either in onActivityResult or in the dismiss listener.
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams){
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

		//远程js调试启用
		BridgeWebView.setWebContentsDebuggingEnabled(false);
		// Remote debugging is switched off first and then turned on again only for debuggable
		// builds on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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
		settings.setAppCachePath(mWebView.getContext().getCacheDir().getAbsolutePath());
		settings.setAllowFileAccess(true);
		settings.setNeedInitialFocus(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setLoadsImagesAutomatically(true);
		} else {
			settings.setLoadsImagesAutomatically(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		settings.setNeedInitialFocus(true);
		settings.setDefaultTextEncodingName("UTF-8");

	}

	@SuppressLint("JavascriptInterface")
	private void initData() {
		// loadInfo holds the identity and auth-date fields that the server requests also send, and
		// baseInfo holds profile fields. If a put throws, mObj keeps only what was added before
		// the exception.
		mObj = new JSONObject();
		try {
			JSONObject loadInfo = new JSONObject();
			loadInfo.put("hrpId", LoginMessage.getUserId());
			loadInfo.put("hrpPwd", LoginMessage.getUserPwd());
			loadInfo.put("hrpUnitId", LoginMessage.getUserUnitId());
			loadInfo.put("orgNo",LoginMessage.getOrgNo());
			loadInfo.put("authDate", getDate());

			mObj.put("loadInfo", loadInfo);

			JSONObject baseInfo = new JSONObject();
			baseInfo.put("userPhone",LoginMessage.getUserPhone());
			baseInfo.put("userGuid",LoginMessage.getUserGuid());
			baseInfo.put("deptId",LoginMessage.getDeptId());
			baseInfo.put("departmentName",LoginMessage.getDeptName());
			baseInfo.put("hrpName",LoginMessage.getUserName());

			mObj.put("baseInfo", baseInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 展示webView 页面
		mWebView.loadUrl(com.sydanix.mobileoffice.AppConfig.server("http://hrp.example/MOPW/html/hrp/attendance/loadinfo.html?type=app&v=")+System.currentTimeMillis());

		// Exposes the object to page scripts as appMethod; only methods marked
		// @JavascriptInterface can be called.
		mWebView.addJavascriptInterface(appMethod(),"appMethod");
	}

	/**
	 * Returns a new anonymous object on each call. Its methods run on a WebView binder thread, so
	 * any work that touches views is posted with runOnUiThread.
	 */
	public Object appMethod(){
		return new Object(){

			/**
			 * js 中关闭 APP 窗口方法
			 */
			@JavascriptInterface
			public void close(){
				// Toasts success and then closes, which also asks the page to run delAll.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.toast(OaAttendanceInfoWebActivity.this, "提交成功！");

						closeActivity();
					}
				});
			}

			/**
			 * js 中关闭 APP 窗口方法
			 */
			@JavascriptInterface
			public void closePage(){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeActivity();
					}
				});
			}

			@JavascriptInterface
			/*toast方法*/
			public void toast(final String str){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.toast(OaAttendanceInfoWebActivity.this, str);
					}
				});
			}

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

			@JavascriptInterface
			public void takePhoto(String index){
				// mIndex is written on the bridge thread before posting. The millisecond timestamp
				// gives each shot a new name of the form Photos/rn<millis>.jpg.
				mIndex = index;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						photoPath = getApplicationContext().getExternalFilesDir(null).getPath()+"/MobileOffice/Photos";
						photoPath = photoPath + "/rn" + (new Date()).getTime() + ".jpg";
						Intent i = new Intent("android.media.action.IMAGE_CAPTURE");

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							Uri uri = FileProvider.getUriForFile(OaAttendanceInfoWebActivity.this,"com.sydanix.mobileoffice.fileProvider",new File(photoPath));
							i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						} else {
							i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
						}
						// The result returns to onActivityResult as request 3000, which passes it
						// on only to a chooser callback that is already pending.
						startActivityForResult(i,3000);
					}
				});
			}

			/**
			 *1.上传图片 [hrpId, hrpPwd, hrpUnitId, authDate, orgNo, sqdId, attFileName, attType, photos]
			 * @param sqdId
			 * @param attJson
			 */
			@JavascriptInterface
			public void uploadPhotos(final String sqdId,String attJson){
				// attFileName and attType are joined with commas in step with acceptedPhotos, so
				// the nth name and type match the nth file. For example, group {type:"A",
				// names:[n1,n2], urls:[u1,u2]} with u2 missing gives "n1", "A" and one file. If
				// the JSON is malformed, parsing stops at the bad entry, but whatever was already
				// collected is still sent.
				String attFileName = "";
				String attType = "";
				ArrayList<File> acceptedPhotos = new ArrayList<>();

				try {
					JSONArray affixArray = new JSONArray(attJson);
					for(int i=0;i<affixArray.length();i++){
						JSONObject affix = affixArray.getJSONObject(i);
						String type = affix.getString("type");
						JSONArray names = affix.getJSONArray("names");
						JSONArray urls = affix.getJSONArray("urls");
						// names and urls are paired by index; a urls array shorter than names
						// throws and ends parsing there.
						for(int j=0;j<names.length();j++){
							JSONObject nameStr = names.getJSONObject(j);
							JSONObject urlStr = urls.getJSONObject(j);
							String name = nameStr.getString("name");
							String rUrl = urlStr.getString("url");
							File file = new File(rUrl);
							// Files that don't exist or fall outside the allowed folders are
							// dropped together with their name and type.
							if(file.exists() && isLocalImage(file)){
								if(acceptedPhotos.isEmpty()){
									attFileName = name;
									attType = type;
								}else{
									attFileName += "," + name;
									attType += "," + type;
								}
								acceptedPhotos.add(file);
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
				params.put("sqdId",sqdId);
				params.put("attFileName",attFileName);
				params.put("attType",attType);
				params.put("photos", acceptedPhotos);

				final Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_PAY_AFFIX_HANDLE, params, new handleResponseListener());
				// 60-second timeout with zero retries, so a slow multipart upload is never sent
				// twice.
				request.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, 0.0f));
				Netroid.addRequest(request);
			}

			/**
			 *2.下载附件
			 * @param affixJson
			 */
			@JavascriptInterface
			public void downloadPhotos(String affixJson){
				try {
					// Starts a chain at index 0: each successful response downloads the next
					// entry, so downloads run one after another. An empty array throws at
					// getJSONObject(0), which is caught, so the page gets no getAffixList call.
					affixArray = new JSONArray(affixJson);
					mArray = new JSONArray();
					downloadPhoto(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
	}

	/**
	 * Posts the attachment id with the auth fields. The listener carries the index so its response
	 * saves the right entry and continues from there.
	 */
	private void downloadPhoto(int index){
		try {
			JSONObject obj = affixArray.getJSONObject(index);
			String id = obj.getString("id");
			/*
			 * 3.下载附件
			 */
			Map<String,Object> map = new HashMap<>();
			map.put("attId",id);
			map.put("hrpId",LoginMessage.getUserId());
			map.put("hrpPwd",LoginMessage.getUserPwd());
			map.put("hrpUnitId",LoginMessage.getUserUnitId());
			map.put("authDate",DateUtil.getCurrDate());
			map.put("orgNo",LoginMessage.getOrgNo());

			Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_REIMBURSE_AFFIX_DETAIL, map,new getDetailResponseListener(index)));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the dialog in onPreExecute and dismisses it in onFinish around the upload. A success
	 * toast needs both the top-level success flag and data.flag to be true.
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
		public void onSuccess(JSONObject response) {
			try {
				// A response missing success or msg throws and is reported as a failed submit.
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject obj = response.getJSONObject("data");
					if(obj.getBoolean("flag")){
						ToastUtil.toast(OaAttendanceInfoWebActivity.this,"提交成功");
					}else{
						ToastUtil.toast(OaAttendanceInfoWebActivity.this,"提交失败！");
					}
				}else{
					ToastUtil.toast(OaAttendanceInfoWebActivity.this,msg);
				}

			}catch (JSONException e){
				e.printStackTrace();
				ToastUtil.toast(OaAttendanceInfoWebActivity.this,"提交失败！");
			}
			// Runs on every JSON outcome, returning the page to its previous view.
			webBack();
		}

		@Override
		public void onError(NetroidError e) {
			super.onError(e);
			if(e instanceof TimeoutError){
				ToastUtil.toast(OaAttendanceInfoWebActivity.this,R.string.warn_check_network);
			}else if(e instanceof ServerError){
				ToastUtil.toast(OaAttendanceInfoWebActivity.this,R.string.warn_request_fail);
			}else{
				ToastUtil.toast(OaAttendanceInfoWebActivity.this,R.string.warn_request_fail);
			}
			// Any network error closes the whole activity, which also triggers the page's delAll.
			closeActivity();
		}
	}


	/*4.下载回调*/
	private class getDetailResponseListener extends BasicResponseListener<JSONObject> {
		/**
		 * Position in affixArray that this response belongs to.
		 */
		private int index;
		public getDetailResponseListener(int index){
			this.index = index;
		}

		@Override
		public void onSuccess(JSONObject response) {

			// On success the hex image is decoded and saved, and savePreviewFile continues the
			// chain. If success is false or anything throws (a null decode result included, once
			// it is streamed), the chain stops: no further downloads and no getAffixList call.
			try {
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject obj = response.getJSONObject("data");
					byte[] photos = hex2byte(obj.getString("image"));


					savePreviewFile(photos,index);
				}else{
					Toast.makeText(OaAttendanceInfoWebActivity.this, msg, Toast.LENGTH_SHORT).show();
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onError(NetroidError e) {
			super.onError(e);
			// An error also ends the chain at this index.
			if(e instanceof TimeoutError){
				Toast.makeText(OaAttendanceInfoWebActivity.this,"访问超时，请重新访问",Toast.LENGTH_SHORT).show();
			}else if(e instanceof ServerError){
				Toast.makeText(OaAttendanceInfoWebActivity.this,"服务端异常，请重新访问",Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(OaAttendanceInfoWebActivity.this, "访问失败，请重新访问", Toast.LENGTH_SHORT).show();
			}
		}
	}

	//hex2byte函数
	public static byte[] hex2byte(String inHex) {

		if (inHex == null) {

			return null;

		}

		// After trimming, an empty or odd-length string returns null. For example, "0aff" has
		// length 4 and gives two bytes, 0x0a and 0xff.
		inHex = inHex.trim();

		int length = inHex.length();

		if (length == 0 || length%2 == 1) {
			return null;
		}

		byte[] result = new byte[length/2];
		try{
			for (int i = 0; i < inHex.length(); i = i + 2) {
				// The "0X" prefix makes Integer.decode read each pair as hex, so "ff" gives 255
				// and the cast keeps the low 8 bits, -1. Any non-hex pair throws, and the whole
				// input then returns null.
				int a = (Integer.decode("0X"+ inHex.substring(i, i + 2)));
				result[i/2] = (byte) a;
			}
		}catch (Exception e){
			return null;
		}

		return result;

	}

	//向目标文件夹写文件
	private void savePreviewFile(byte[] photo, int index) {
		try {

			// Reads the type and display name of the entry being saved; a missing key throws and
			// ends the chain.
			JSONObject objA = affixArray.getJSONObject(index);
			String lType = objA.getString("attTypeName"); //附件类型
			String lName = objA.getString("name");//名称

			// Each download is named rn<millis> with no extension, inside mUrl.
			String tempImage = mUrl +"/rn" + (new Date()).getTime();
			//以下为byte数组转文件：
			InputStream sbs = new ByteArrayInputStream(photo);
			//前面加input 后面加output
			new File(mUrl).mkdirs();
			// The 1024-byte loop copies the decoded bytes into the new file.
			OutputStream os = new FileOutputStream(new File(tempImage));//输出流
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			while ((bytesRead = sbs.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.flush();
			os.close();
			sbs.close();

			File mFile = new File(tempImage);


			//mArray
			if(index==0){
				// The first entry always opens a new group.
				JSONObject group = new JSONObject();
				group.put("type", lType);
				JSONArray names = new JSONArray();
				JSONObject nameObj = new JSONObject();
				nameObj.put("name", lName);
				names.put(nameObj);
				group.put("names", names);
				//urls
				JSONArray urls = new JSONArray();
				JSONObject urlObj = new JSONObject();
				urlObj.put("url", mFile.getPath());
				urls.put(urlObj);


				group.put("urls", urls);


				mArray.put(group);
			}else{
				// Only the previous entry's type is compared, so only consecutive entries with the
				// same type merge. Types A, A, B, A produce three groups: A with two files, then
				// B, then A.
				if(lType.equals(affixArray.getJSONObject(index - 1).getString("attTypeName"))){
					// 同类型附件追加到最后一组
					int nLast = mArray.length() - 1;
					JSONObject group = mArray.getJSONObject(nLast);
					JSONObject nameObj = new JSONObject();
					nameObj.put("name", lName);
					JSONArray names = group.getJSONArray("names");
					names.put(nameObj);

					//urls
					JSONObject urlObj = new JSONObject();
					urlObj.put("url", mFile.getPath());

					JSONArray urls = group.getJSONArray("urls");
					urls.put(urlObj);


				}else{
					JSONObject group = new JSONObject();
					group.put("type", lType);

					//names
					JSONArray names = new JSONArray();
					JSONObject nameObj = new JSONObject();
					nameObj.put("name", lName);
					names.put(nameObj);
					group.put("names", names);

					//urls
					JSONArray urls = new JSONArray();
					JSONObject urlObj = new JSONObject();
					urlObj.put("url", mFile.getPath());
					urls.put(urlObj);
					group.put("urls", urls);

					mArray.put(group);
				}
			}

			// Moves on to the next entry through another request; after the last one it dismisses
			// the dialog and passes mArray to the page as a quoted JSON string.
			if(index < affixArray.length() - 1){
				downloadPhoto(index + 1);
			}else{
				loadingDialog.dismiss();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					mWebView.loadUrl("javascript:getAffixList("+JSONObject.quote(mArray.toString())+")");
				} else {
					mWebView.evaluateJavascript("getAffixList("+JSONObject.quote(mArray.toString())+")", new ValueCallback<String>() {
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
	 * Accepts a file only if its canonical path lies strictly inside one of the base folders.
	 */
	private boolean isLocalImage(File file) {
		List<String> bases = new ArrayList<>();
		bases.add(mUrl);
		bases.add(filesUri);
		bases.add(copyFilesUri);
		File external = getExternalFilesDir(null);
		if (external != null) {
			// The camera folder is included only while external storage is available.
			bases.add(external.getPath() + "/MobileOffice/Photos");
		}
		try {
			// Canonical paths resolve ".." and symlinks, so ".../Photos/../x.jpg" is rejected.
			String filePath = file.getCanonicalPath();
			for (String base : bases) {
				String basePath = new File(base).getCanonicalPath();
				// The appended separator stops a sibling folder such as ".../PhotosX/a.jpg" from
				// matching ".../Photos", and stops the base folder itself from matching.
				if (filePath.startsWith(basePath + File.separator)) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Asks the page to run delAll and then finishes without waiting, since evaluateJavascript runs
	 * asynchronously.
	 */
	private void closeActivity(){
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

	private void webBack(){
		// Cache-first mode lets the page reuse cached content while its back() navigates; the next
		// same-host link restores LOAD_DEFAULT.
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

	private void openImageChooserActivity() {
		// Resets the choice flag and prepares a new camera path before the dialog opens.
		hasChoosed = false;
		photoPath = getExternalFilesDir(null).getPath() + "/MobileOffice/Photos";
		photoPath = photoPath + "/rn" + (new Date()).getTime() + ".jpg";

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_asset_upload_type, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		builder.setTitle("选择方式");
		// Cancel, the back key or an outside touch all arrive here with hasChoosed false, so the
		// pending callback gets null and WebView can open another chooser.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!hasChoosed) {
					if (uploadMessage != null) {
						uploadMessage.onReceiveValue(null);
						uploadMessage = null;
					}else if (uploadMessageAboveL != null) {
						uploadMessageAboveL.onReceiveValue(null);
						uploadMessageAboveL = null;
					}
				}
			}
		});
		final AlertDialog dialog = builder.create();

		TextView capture = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_capture);
		TextView album = (TextView) view.findViewById(R.id.tv_dialog_asset_upload_type_album);
		capture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before dialog.dismiss so the dismiss listener does not cancel the callback.
				hasChoosed = true;
				Intent i = new Intent("android.media.action.IMAGE_CAPTURE");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = FileProvider.getUriForFile(OaAttendanceInfoWebActivity.this,"com.sydanix.mobileoffice.fileProvider",new File(photoPath));
					i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} else {
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
				}
				startActivityForResult(i,3000);
				dialog.dismiss();
			}
		});
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hasChoosed = true;
				// The document picker allows several images; these come back as ClipData, which
				// onActivityResultAboveL reads first.
				Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				i.setType("image/*");
				i.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(i, 3003);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			if (uploadMessage == null && uploadMessageAboveL == null)
				return;
			// A cancelled result or a missing intent gives null.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			if (uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
			} else if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		} else if (requestCode == 3000 && resultCode == RESULT_OK) {
			if (uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
			}
			else if (uploadMessage != null) {
				Uri result = Uri.fromFile(new File(photoPath));
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		} else if (requestCode == 3003 && resultCode == RESULT_OK) {
			if (uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
			}
			else if (uploadMessage != null) {
				Uri result = intent.getData();
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		}else {
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}else if (uploadMessageAboveL != null) {
				uploadMessageAboveL.onReceiveValue(null);
				uploadMessageAboveL = null;
			}
		}
	}

	/**
	 * Writes a scaled copy of the image under filesUri/AffixInfo<mIndex> with the source's file
	 * name, compresses it into that file, registers it with the gallery and returns it; on an I/O
	 * error it returns null.
	 */
	private File compressImage(String path) {

		try {
			File mfile = new File(filesUri+"/AffixInfo"+mIndex);
			if (!mfile.exists()) {
				mfile.mkdirs();
			}

			Bitmap bmp = PictureUtil.getSmallBitmap(path);
			File file = new File(path);
			String filePath = file.getName();
			file = new File(mfile,filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			BitmapCompressor.compressBitmap(bmp, 150, file); // 压缩后保存到file

			PictureUtil.galleryAddPic(this, file.getAbsolutePath());

			return file;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		// && binds tighter than ||, so this returns when the code is not one of the three, or when
		// no array callback is pending.
		if (requestCode != FILE_CHOOSER_RESULT_CODE && requestCode != 3000 && requestCode != 3003 || uploadMessageAboveL == null)
			return;
		Uri[] results = null;
		// Precedence: ClipData (multi-select, e.g. three picks give three URIs), then a single
		// data URI, then the camera file for 3000, and otherwise the Matisse result list. A non-OK
		// result delivers null.
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						Uri path = item.getUri();
						results[i] = path;
					}
				}
				else if (dataString != null){
					Uri path = Uri.parse(dataString);
					results = new Uri[]{path};
				}
				else if (requestCode == 3000){
					results = new Uri[]{Uri.fromFile(new File(photoPath))};
				}
				else{
					List<Uri> mlist = Matisse.obtainResult(intent);
					results = new Uri[mlist.size()];
					for(int i=0;i<mlist.size();i++){
						Uri path = mlist.get(i);
						results[i] = path;
					}
				}
			}else{
				// Some camera apps return no intent at all; the known output file is used then.
				if(requestCode == 3000){
					Uri result = Uri.fromFile(new File(photoPath));
					results = new Uri[]{result};
				}
			}
		}
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the clients and blanks the page before removing the view from its parent and
		// destroying it.
		if (mWebView != null) {
			mWebView.setWebViewClient(null);
			mWebView.setWebChromeClient(null);
			mWebView.loadDataWithBaseURL(null, "","text/html","utf-8",null);
			mWebView.clearHistory();
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}

		// Deletes the compressed copies and downloaded attachments; copyFilesUri and the camera
		// folder are not cleared here.
		File files = new File(filesUri);
		FileUtil.clearFolderAndFile(files);

		File files1 = new File(mUrl);
		FileUtil.clearFolderAndFile(files1);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores only when no path is set yet, so a path chosen since recreation wins.
		if (TextUtils.isEmpty(photoPath)) {
			photoPath = savedInstanceState.getString("photoPath");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of Back lets the page go back while WebView has history; otherwise the
		// activity closes. Either way the key is consumed.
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
}
