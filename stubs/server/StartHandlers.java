// Part of the stand-in backend server (see StubServer): START's endpoints (login, employees, orgs, invite,
// reset password, device/YJ checks, version info), computed from start.json and what the app posts.
package server;

public class StartHandlers {

	static void register(StubServer s) {
		s.seed("start.json");
	}
}
