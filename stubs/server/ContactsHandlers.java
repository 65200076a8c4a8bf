// Part of the stand-in backend server (see StubServer): the HRP 3.0 login that gives the token of the AI assistant page
// (hrp!hrp3Login.action), computed from contacts.json's HRP 3.0 accounts.
package server;

import org.json.JSONObject;

import java.util.UUID;

public class ContactsHandlers {

	static void register(StubServer s) {
		s.seed("contacts.json");
		s.on("/MOP/hrp!hrp3Login.action", ContactsHandlers::hrp3Login);
	}

	/** HRP 3.0 统一认证：单位编号、用户名与 md5 密码对上 hrp3Users 的一行时给出新 token（记在 hrp3Tokens）与用户信息 */
	static JSONObject hrp3Login(Req r) throws Exception {
		JSONObject u = r.store.first("hrp3Users", "userid", r.param("userid"));
		if (u == null || !u.getString("hbdwbh").equals(r.param("hbdwbh")) || !u.getString("password").equals(r.param("password"))) {
			return Json.ok(Json.obj("success", false, "code", 400, "message", "用户名或密码错误"));
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		r.store.add("hrp3Tokens", Json.obj("token", token, "userid", u.getString("userid"), "orgNo", r.param("orgNo")), null);
		return Json.ok(Json.obj("success", true, "code", 200, "message", "", "data", Json.obj("token", token, "user", u.getJSONObject("user"))));
	}
}
