// Stand-in for the BJCA 医网信 (YWX) CA SDK (cn.org.bjca.sdk.core.kit.BJCASDK): a plain local CA service.
// The certificate it "downloads" is kept in the app's preferences; each answer is {"status","message"} JSON,
// status "0" for success.
package cn.org.bjca.sdk.core.kit;

import android.content.Context;
import android.content.SharedPreferences;

import cn.org.bjca.sdk.core.values.EnvType;

public class BJCASDK {
	private static BJCASDK instance;
	private EnvType envType = EnvType.SZYX;

	public static synchronized BJCASDK getInstance() {
		if (instance == null) {
			instance = new BJCASDK();
		}
		return instance;
	}

	public void setServerUrl(EnvType envType) {
		this.envType = envType;
	}

	private SharedPreferences store(Context context) {
		return context.getSharedPreferences("bjca_cert_" + envType.name(), Context.MODE_PRIVATE);
	}

	public boolean existsCert(Context context) {
		return store(context).contains("openId");
	}

	public String getOpenId(Context context) {
		return store(context).getString("openId", null);
	}

	public void certDown(Context context, String clientId, String phone, YWXListener listener) {
		if (phone == null || phone.length() == 0) {
			listener.callback(answer("1", "手机号不能为空"));
			return;
		}
		// Stores an openId built from clientId and phone without contacting any server, where the
		// BJCA SDK downloads the certificate from its service.
		store(context).edit().putString("openId", "openid_" + clientId + "_" + phone).apply();
		listener.callback(answer("0", "证书下载成功"));
	}

	public void certUpdate(Context context, String clientId, YWXListener listener) {
		if (!existsCert(context)) {
			listener.callback(answer("1", "本地无证书"));
			return;
		}
		listener.callback(answer("0", "证书更新成功"));
	}

	public void qrDispose(Context context, String clientId, String qrCode, boolean firstSign, YWXListener listener) {
		if (!existsCert(context)) {
			listener.callback(answer("1", "本地无证书"));
			return;
		}
		if (qrCode == null || qrCode.length() == 0) {
			listener.callback(answer("1", "二维码无效"));
			return;
		}
		listener.callback(answer("0", "扫码处理成功"));
	}

	private static String answer(String status, String message) {
		return "{\"status\":\"" + status + "\",\"message\":\"" + message + "\"}";
	}
}
