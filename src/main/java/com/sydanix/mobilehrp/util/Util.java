/*
 * Static app helpers in three groups. The first collects device facts (version, IP, Wi-Fi,
 * Bluetooth) as JSON text or objects. The second resolves content URIs to file paths. The third
 * runs user checks and backend calls whose outcome goes back through a DataCallback. Network calls
 * are queued on Netroid with form maps built from LoginMessage data, and replies are unpacked by
 * the nested DataResponseListener. Certificate, biometric and password checks report through the
 * same callback, so callers handle every result in onSuccess and onError alone.
 */
package com.sydanix.mobilehrp.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.myInterface.DataCallback;
import com.sydanix.mobileoffice.data.UserInfo;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;

public class Util {

	/**    * 判断网络是否可用    */
	public static boolean netWorkAvaiable(Context context) {
		// Delegates to the Util class of the phone-record plugin module.
		return com.sydanix.uniplugin_phonerecord.Util.netWorkAvaiable(context);
	}

	/**    * 提示    * @param context    * @param showStr    */
	public static void tipDialog(Context context, String showStr) {
		com.sydanix.uniplugin_phonerecord.Util.tipDialog(context, showStr);
	}

	/**
	 * 应用版本名
	 */
	public static String getAppVersionName(Context context) {
		try {
			// Any failure, including a missing package, yields "".
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 本机IPv4地址(WiFi优先，否则取网卡地址)
	 */
	public static String getIPAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null
					&& wifiManager.getConnectionInfo().getIpAddress() != 0) {
				int ip = wifiManager.getConnectionInfo().getIpAddress();
				// The Wi-Fi address int holds the first octet in its lowest byte: 0x0101A8C0 reads
				// as 192.168.1.1.
				return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
			}
			// Returns the first non-loopback IPv4 address in enumeration order, which may belong
			// to any interface.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 当前WiFi信息(JSON)：ssid、bssid、ip
	 */
	public static String getWifiInfo(Context context) {
		JSONObject obj = new JSONObject();
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
			// The platform reports the SSID wrapped in double quotes, which are stripped here.
			obj.put("ssid", info == null ? "" : String.valueOf(info.getSSID()).replace("\"", ""));
			obj.put("bssid", info == null ? "" : String.valueOf(info.getBSSID()));
			obj.put("ip", getIPAddress(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If a put fails partway, the fields added before it are still returned.
		return obj.toString();
	}

	/**
	 * 蓝牙信息(JSON)：enabled、name
	 */
	public static String getBlueInfo() {
		JSONObject obj = new JSONObject();
		try {
			// A null adapter means the device has no Bluetooth; it reports enabled false and name
			// "".
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			obj.put("enabled", adapter != null && adapter.isEnabled());
			obj.put("name", adapter == null ? "" : String.valueOf(adapter.getName()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 页面地址中的版本参数v，没有时为""
	 */
	public static String getPageVersionFromUrl(String url) {
		if (url == null) {
			return "";
		}
		// For "index.html?v=2" this gives "2".
		String v = Uri.parse(url).getQueryParameter("v");
		return v == null ? "" : v;
	}

	/**
	 * RFID连接错误码(-1至-12)对应的提示，其他为""
	 */
	public static String getErrorMsg(Context context, int errorCode) {
		// The resource name is built from the code's absolute value, so -3 looks up
		// err_status_msg3; the lookup runs before the range check below.
		int id = context.getResources().getIdentifier("err_status_msg" + (-errorCode), "string", context.getPackageName());
		// Codes outside -1 to -12, or codes with no matching string resource, give "".
		return (errorCode < 0 && errorCode >= -12 && id != 0) ? context.getString(id) : "";
	}

	/**
	 * 图标地址能否取到图片
	 */
	public static boolean isImagesTrue(String url) {
		try {
			// This blocks for up to about 10 seconds (5 s connect plus 5 s read), so it must run
			// off the main thread.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// A null content type becomes "null" and fails the image prefix test.
			boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK && String.valueOf(conn.getContentType()).startsWith("image");
			conn.disconnect();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 职员扩展信息：设备品牌、型号、系统版本、应用版本、IP
	 */
	public static JSONObject getEmployeeExt(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("brand", Build.BRAND);
			obj.put("model", Build.MODEL);
			obj.put("osVersion", Build.VERSION.RELEASE);
			obj.put("appVersion", getAppVersionName(context));
			obj.put("ip", getIPAddress(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the JSONObject itself rather than its text, unlike the Wi-Fi and Bluetooth
		// helpers.
		return obj;
	}

	/**
	 * 由文档Uri取文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form type:id, for example "primary:DCIM/a.jpg".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// Only split[1] is used, so "primary:DCIM/a.jpg" maps to DCIM/a.jpg under the
				// external storage root.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				if ("raw".equals(split[0])) {
					// Drops the four-character "raw:" prefix, leaving the file path as stored in
					// the id.
					return DocumentsContract.getDocumentId(uri).substring(4);
				}
				// The last id segment must parse as a long; otherwise Long.valueOf throws
				// NumberFormatException.
				return queryData(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(split[split.length - 1])), null, null);
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				return queryData(context, contentUri, "_id=?", new String[]{split[1]});
			}
		}
		// Non-document URIs, and documents from other providers, go to FileUtil.
		return FileUtil.getRealPathFromUri(context, uri);
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		String path = null;
		// Asks only for the DATA column; the path is null when no row matches or the query returns
		// no cursor.
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 记录职员打开(type 0)/关闭(type 1)应用页面的信息
	 */
	public static void recordEmployeeOperateInfo(String employeeId, String appId, String title, String url, int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("employeeId", employeeId);
		map.put("appId", appId);
		map.put("title", title);
		map.put("url", url);
		// type is 0 when a page opens and 1 when it closes.
		map.put("type", type);
		// Fire and forget: the empty listener subclass overrides nothing, so replies get only
		// BasicResponseListener's default handling.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_RECORD_EMPLOYEE_OPERATE_INFO, map, new BasicResponseListener<JSONObject>() {
		}));
	}

	/**
	 * 医网信证书检测：本地有证书直接返回openId，否则先下载证书
	 */
	public static void checkYWXCert(Activity activity, DataCallback callback) {
		final BJCASDK sdk = BJCASDK.getInstance();
		if (sdk.existsCert(activity)) {
			// With a local certificate the callback runs at once, before this method returns.
			callback.onSuccess(sdk.getOpenId(activity));
			return;
		}
		// The download is keyed by the configured client id and the logged-in mobile number; its
		// reply JSON is parsed below.
		sdk.certDown(activity, AppConfig.AppInfo.YWX_CLIENT_ID, LoginMessage.getMobilePhone(), new YWXListener() {
			@Override
			public void callback(String msgJson) {
				try {
					JSONObject obj = new JSONObject(msgJson);
					// Only status "0" counts as success; the openId is read after the download has
					// stored the certificate.
					if ("0".equals(obj.optString("status"))) {
						callback.onSuccess(sdk.getOpenId(activity));
					} else {
						callback.onError(obj.optString("message"));
					}
				} catch (Exception e) {
					// Unparsable reply text is reported through onError as well.
					callback.onError(e.getMessage());
				}
			}
		});
	}

	/**
	 * 向服务端核对第三方CA信息，成功时返回data
	 */
	public static void getCAInfoForThird(String caSys, String token, Activity activity, DataCallback callback) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("caSys", caSys);
		map.put("token", token);
		// The employee id is added from the login session, so a user must be logged in.
		map.put("employeeId", LoginMessage.getEmployeeId());
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_CHECK_CA_INFO, map, new DataResponseListener(callback)));
	}

	/**
	 * 取第三方小程序信息(userName小程序原始id、path页面路径)，成功时返回data
	 */
	public static void getAppletInfoForThird(String caSys, String appletKey, String appletPath, String appletVersion,
											 Activity activity, String url, DataCallback callback) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("caSys", caSys);
		map.put("appletKey", appletKey);
		map.put("appletPath", appletPath);
		map.put("appletVersion", appletVersion);
		map.put("url", url);
		map.put("employeeId", LoginMessage.getEmployeeId());
		// The reply is unpacked by DataResponseListener like the CA check.
		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_APPLET_INFO, map, new DataResponseListener(callback)));
	}

	/**
	 * 生物认证(指纹/面容)
	 */
	public static void bioAuthCheck(Activity activity, DataCallback callback) {
		// The framework BiometricPrompt exists only from API 28, so older devices fail at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			callback.onError("当前设备不支持生物认证");
			return;
		}
		BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
				.setTitle("生物认证")
				.setNegativeButton("取消", activity.getMainExecutor(), (dialog, which) -> callback.onError("已取消认证"))
				.build();
		// onAuthenticationFailed is not overridden, so a rejected finger or face lets the user
		// retry and only success, an error or cancel reaches the callback.
		prompt.authenticate(new CancellationSignal(), activity.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
			@Override
			public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
				callback.onSuccess("认证成功");
			}

			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				callback.onError(String.valueOf(errString));
			}
		});
	}

	/**
	 * 密码认证：输入登录密码与本机保存的登录密码比对
	 */
	public static void pwdAuthCheck(Activity activity, DataCallback callback) {
		final EditText etPwd = new EditText(activity);
		etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPwd.setHint("请输入登录密码");
		// The dialog cannot be cancelled by back or an outside tap, so the callback always gets a
		// result from one of the two buttons.
		new AlertDialog.Builder(activity)
				.setTitle("密码认证")
				.setView(etPwd)
				.setCancelable(false)
				.setPositiveButton("确定", (dialog, which) -> {
					// Compares the typed text exactly with the password held by UserInfo.
					if (String.valueOf(etPwd.getText()).equals(UserInfo.getUserInfo().getPwd())) {
						callback.onSuccess("认证成功");
					} else {
						callback.onError("密码错误");
					}
				})
				.setNegativeButton("取消", (dialog, which) -> callback.onError("已取消认证"))
				.show();
	}

	/**
	 * HRP接口返回：success且data.flag不为false时把data交给onSuccess，否则onError(消息)
	 */
	private static class DataResponseListener extends BasicResponseListener<JSONObject> {
		/**
		 * Receives exactly one onSuccess or onError per reply.
		 */
		private DataCallback callback;

		DataResponseListener(DataCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(JSONObject response) {
			JSONObject data = response.optJSONObject("data");
			// optBoolean returns false when success is missing, and flag defaults to true when
			// absent; {"success":true,"data":{"flag":false,"message":"x"}} therefore goes to
			// onError("x").
			if (response.optBoolean("success") && data != null && data.optBoolean("flag", true)) {
				callback.onSuccess(data.toString());
			} else {
				// A data message wins over the top-level msg; {"success":false,"msg":"m"} with no
				// data yields onError("m").
				callback.onError(data != null && data.has("message") ? data.optString("message") : response.optString("msg"));
			}
		}

		@Override
		public void onError(NetroidError error) {
			// The base handling runs first; the caller then always gets the same fixed text,
			// whatever the network error was.
			super.onError(error);
			callback.onError("访问失败，请重新访问");
		}
	}
}
