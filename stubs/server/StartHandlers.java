// Part of the stand-in backend server (see StubServer): the start endpoints (login by password, SMS code and demo
// account, employees, device/YJ checks, org info, invite validate and join, SMS codes, password reset and change,
// version info), computed from start.json and what the app posts.
package server;

import org.apache.shiro.crypto.hash.SimpleHash;
import org.apache.shiro.util.ByteSource;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StartHandlers {

	/** 短信登录时加密密码所用的 3DES 密钥（与 app 的 UserLoginActivity 相同） */
	static final String LOGIN_KEY = "YOUR_3DES_KEY";

	static void register(StubServer s) {
		s.seed("start.json");
		s.on("/MOP/user!login.action", StartHandlers::login);
		s.on("/MOP/user!expLogin.action", r -> loginReply(r, r.store.first("users", "exp", true), null));
		s.on("/MOP/user!loginBySms.action", StartHandlers::loginBySms);
		s.on("/MOP/safe!checkWxIdSendSms.action", r -> sendSms(r, "login", r.param("userPhone")));
		s.on("/MOP/safe!getResetPwdSendSms.action", r -> sendSms(r, "reset", r.param("userPhone")));
		s.on("/MOP/safe!resetPwd.action", StartHandlers::resetPwd);
		s.on("/MOP/safe!getAlterPwdSendSms.action", r -> {
			JSONObject user = r.store.first("users", "opId", r.param("userId"));
			return user == null ? Json.fail("用户不存在") : sendSms(r, "alter", user.getString("phone"));
		});
		s.on("/MOP/safe!updatePwd.action", StartHandlers::updatePwd);
		s.on("/MOP/user!fetchEmployees.action", StartHandlers::fetchEmployees);
		s.on("/MOP/user!fetchEmployee.action", StartHandlers::fetchEmployee);
		s.on("/MOP/user!checkDeviceId.action", StartHandlers::checkDeviceId);
		s.on("/MOP/user!getYJAuthorityStatus.action", r -> {
			JSONObject user = r.store.first("users", "opId", r.param("userId"));
			return user == null ? Json.fail("用户不存在") : Json.ok(user.optBoolean("yjAuthority"));
		});
		s.on("/MOP/user!authorityLogin.action", r -> {
			JSONObject user = r.store.first("users", "phone", r.param("userPhone"));
			if (user == null || !user.getString("pwd").equals(r.param("userPassword"))) {
				return Json.fail("用户名或密码错误");
			}
			if (!user.optBoolean("yjAuthority")) {
				return Json.fail("您没有月结授权");
			}
			return Json.ok(Json.obj("userPhone", user.getString("phone"), "ujPassword", user.getString("yjPassword")));
		});
		s.on("/MOP/user!getOrgInfo.action", r -> {
			JSONObject org = r.store.first("orgs", "opId", r.param("orgId"));
			return org == null ? Json.fail("组织不存在") : Json.ok(org);
		});
		s.on("/MOP/user!inviteValidate.action", StartHandlers::inviteValidate);
		s.on("/MOP/user!employeeJoinOnExistUser.action", StartHandlers::joinOnExistUser);
		s.on("/MOP/user!employeeJoinOnNotExistUser.action", StartHandlers::joinOnNotExistUser);
		s.on("/MOP/appInfo!fetchLastAppInfo.action", r -> {
			JSONObject latest = null;
			for (JSONObject v : r.store.where("appVersions", "type", r.param("type", "0"))) {
				if (latest == null || v.getInt("versionCode") > latest.getInt("versionCode")) {
					latest = v;
				}
			}
			if (latest == null) {
				return Json.ok(null);
			}
			// 相对路径的安装包地址前加上本次运行的服务器地址（下载器只打开完整地址）
			JSONObject v = new JSONObject(latest.toString());
			if (v.optString("appUrl").startsWith("/")) {
				v.put("appUrl", StubServer.address() + v.getString("appUrl"));
			}
			return Json.ok(v);
		});
	}

	/** 密码登录：encryptedPwd = md5 两次迭代的 SimpleHash(md5(密码), 盐 = 手机号 + md5(密码)) */
	private static Object login(Req r) throws Exception {
		JSONObject user = r.store.first("users", "phone", r.param("phone"));
		if (user == null) {
			return Json.fail("该手机号尚未注册");
		}
		if (!encryptedPwd(user.getString("phone"), user.getString("pwd")).equals(r.param("encryptedPwd"))) {
			return Json.fail("用户名或密码错误");
		}
		return loginReply(r, user, null);
	}

	private static Object loginBySms(Req r) throws Exception {
		JSONObject user = r.store.first("users", "phone", r.param("phone"));
		if (user == null) {
			return Json.fail("该手机号尚未注册");
		}
		if (!takeSmsCode(r, "login", r.param("phone"), r.param("smsCode"))) {
			return Json.fail("验证码错误或已过期");
		}
		return loginReply(r, user, encrypt3DES(user.getString("pwd"), LOGIN_KEY));
	}

	/** {user:{opId,name,phone,iconUrl,personalizedSignature,userToken}, employees:[...], key} */
	private static Object loginReply(Req r, JSONObject user, String key) throws Exception {
		if (user == null) {
			return Json.fail("体验账号不存在");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		r.store.add("tokens", Json.obj("token", token, "userId", user.getString("opId")), null);
		JSONObject userJo = Json.pick(user, "opId", "name", "phone", "iconUrl", "personalizedSignature");
		userJo.put("userToken", token);
		JSONObject data = Json.obj("user", userJo, "employees", employeesOf(r, user.getString("opId")));
		if (key != null) {
			data.put("key", key);
		}
		return Json.ok(data);
	}

	private static Object fetchEmployees(Req r) throws Exception {
		JSONObject user = r.store.first("users", "phone", r.param("phone"));
		if (user == null || !authorized(r, user)) {
			return Json.fail("鉴权失败，请重新登录");
		}
		return Json.ok(employeesOf(r, user.getString("opId")));
	}

	private static Object fetchEmployee(Req r) throws Exception {
		JSONObject user = r.store.first("users", "phone", r.param("phone"));
		if (user == null || !authorized(r, user)) {
			return Json.fail("鉴权失败，请重新登录");
		}
		for (JSONObject e : r.store.where("employees", "userId", user.getString("opId"))) {
			if (e.getString("orgId").equals(r.param("orgId"))) {
				return Json.ok(withOrg(r, e));
			}
		}
		return Json.fail("您已不在该组织中");
	}

	/** 请求头 Authorization: Bearer <登录时给出的 userToken> */
	private static boolean authorized(Req r, JSONObject user) throws Exception {
		String auth = r.header("Authorization");
		JSONObject t = auth == null ? null : r.store.first("tokens", "token", auth.replaceFirst("^Bearer ", ""));
		return t != null && t.getString("userId").equals(user.getString("opId"));
	}

	/** 第一次检测时绑定设备，之后检测是否为同一设备 */
	private static Object checkDeviceId(Req r) throws Exception {
		JSONObject bound = r.store.first("devices", "userId", r.param("userId"));
		if (bound == null) {
			r.store.add("devices", Json.obj("userId", r.param("userId"), "deviceId", r.param("deviceId")), null);
			return Json.ok(true);
		}
		return Json.ok(bound.getString("deviceId").equals(r.param("deviceId")));
	}

	private static Object sendSms(Req r, String type, String phone) throws Exception {
		if (r.store.first("users", "phone", phone) == null) {
			return Json.fail("该手机号尚未注册");
		}
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		r.store.add("smsCodes", Json.obj("phone", phone, "type", type, "code", code), null);
		return Json.ok(null);
	}

	/** 最后发出的该类验证码相符时用掉它 */
	private static boolean takeSmsCode(Req r, String type, String phone, String code) {
		JSONObject last = null;
		for (JSONObject c : r.store.where("smsCodes", "phone", phone)) {
			if (type.equals(c.optString("type"))) {
				last = c;
			}
		}
		if (last == null || !last.optString("code").equals(code)) {
			return false;
		}
		r.store.remove("smsCodes", "phone", phone);
		return true;
	}

	private static Object resetPwd(Req r) throws Exception {
		JSONObject user = r.store.first("users", "phone", r.param("userPhone"));
		if (user == null) {
			return Json.fail("该手机号尚未注册");
		}
		if (!takeSmsCode(r, "reset", r.param("userPhone"), r.param("code"))) {
			return Json.fail("验证码错误或已过期");
		}
		user.put("pwd", r.param("newPwd"));
		return Json.ok(null);
	}

	/** 修改密码：originPwd 为原密码的 md5 */
	private static Object updatePwd(Req r) throws Exception {
		JSONObject user = r.store.first("users", "opId", r.param("userId"));
		if (user == null) {
			return Json.fail("用户不存在");
		}
		if (!md5(user.getString("pwd")).equals(r.param("originPwd"))) {
			return Json.fail("原密码错误");
		}
		if (!takeSmsCode(r, "alter", user.getString("phone"), r.param("code"))) {
			return Json.fail("验证码错误或已过期");
		}
		user.put("pwd", r.param("newPwd"));
		return Json.ok(null);
	}

	private static Object inviteValidate(Req r) throws Exception {
		for (JSONObject inv : r.store.where("invites", "phone", r.param("phone"))) {
			if (!inv.optBoolean("used") && inv.getString("inviteCode").equals(r.param("inviteCode", ""))) {
				JSONObject org = r.store.first("orgs", "opId", inv.getString("orgId"));
				JSONObject user = r.store.first("users", "phone", inv.getString("phone"));
				return Json.ok(Json.obj("opId", inv.getString("opId"), "orgName", org.getString("orgName"),
						"employeeName", inv.getString("employeeName"), "userId", user == null ? null : user.getString("opId")));
			}
		}
		return Json.fail("邀请码无效或已使用");
	}

	private static Object joinOnExistUser(Req r) throws Exception {
		JSONObject inv = r.store.first("invites", "opId", r.param("inviteId"));
		JSONObject user = inv == null ? null : r.store.first("users", "phone", inv.getString("phone"));
		if (inv == null || inv.optBoolean("used") || user == null) {
			return Json.fail("邀请无效");
		}
		join(r, inv, user);
		return Json.ok(null);
	}

	/** 新用户：multipart 字段 inviteId、pwd 和头像文件 data */
	private static Object joinOnNotExistUser(Req r) throws Exception {
		JSONObject inv = r.store.first("invites", "opId", r.param("inviteId"));
		if (inv == null || inv.optBoolean("used") || r.store.first("users", "phone", inv.getString("phone")) != null) {
			return Json.fail("邀请无效");
		}
		Req.Part icon = r.files.get("data");
		JSONObject user = r.store.add("users", Json.obj("name", inv.getString("employeeName"), "phone", inv.getString("phone"),
				"pwd", r.param("pwd"), "iconUrl", icon == null ? "" : "/MOP/upload/" + icon.fileName,
				"personalizedSignature", null, "yjAuthority", false, "yjPassword", ""), "opId");
		join(r, inv, user);
		return loginReply(r, user, null);
	}

	private static void join(Req r, JSONObject inv, JSONObject user) throws Exception {
		inv.put("used", true);
		r.store.add("employees", Json.obj("userId", user.getString("opId"), "orgId", inv.getString("orgId"),
				"name", inv.getString("employeeName"), "phone", inv.getString("phone"), "im", "im_" + r.store.newId(),
				"imPwd", "", "sex", 0, "birthday", 0, "deptName", inv.optString("deptName"),
				"jobTitle", inv.optString("jobTitle"), "jobStatus", 1, "orgInterfaceType", 2, "modelContact", "1",
				"modelAttendance", "1", "hrpId", "", "hrpUnitId", "", "defaultHrpUnitId", ""), "opId");
	}

	private static JSONArray employeesOf(Req r, String userId) throws Exception {
		JSONArray ja = new JSONArray();
		for (JSONObject e : r.store.where("employees", "userId", userId)) {
			ja.put(withOrg(r, e));
		}
		return ja;
	}

	/** 员工行加上所在组织的编号、名称和图标 */
	private static JSONObject withOrg(Req r, JSONObject employee) throws Exception {
		JSONObject e = new JSONObject(employee.toString());
		JSONObject org = r.store.first("orgs", "opId", employee.getString("orgId"));
		if (org != null) {
			e.put("orgNum", org.getString("orgNum"));
			e.put("orgName", org.getString("orgName"));
			e.put("orgIconUrl", org.optString("orgIconUrl"));
		}
		return e;
	}

	static String encryptedPwd(String phone, String pwd) throws Exception {
		return new SimpleHash("md5", md5(pwd), ByteSource.Util.bytes(phone + md5(pwd)), 2).toHex();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** DESede/ECB/PKCS5Padding，密钥 UTF-8 字节补足为 24 字节，结果 Base64 */
	static String encrypt3DES(String src, String key) throws Exception {
		byte[] k = new byte[24];
		byte[] kb = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(kb, 0, k, 0, Math.min(kb.length, k.length));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(src.getBytes(StandardCharsets.UTF_8)));
	}
}
