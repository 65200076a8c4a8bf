// Stand-in for the app's backends (mobileoffice and mobilehrp /MOP servers, the OA server and the other fixed
// hosts): a small HTTP server on 127.0.0.1 used by the tests and the start command. See README.md beside this file.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	/** 系统属性：app 的服务器地址（协议+主机+端口），AppConfig 读取它 */
	public static final String PROPERTY = "sydanix.server";
	/** Maven 测试（surefire）设置的地址；本次运行的实际地址见 address() */
	public static final String LOCAL_ADDRESS = "http://127.0.0.1:18731";
	/** 同一 JVM 中各 Robolectric 沙箱共用一个端口：正在监听的 HttpServer 存在系统属性表里 */
	private static final String HELD_KEY = "sydanix.server.instance";
	private static final String OWNER_KEY = "sydanix.server.owner";

	public interface Handler {
		/** 返回 JSONObject / JSONArray / String（html）/ byte[]；抛出异常时回复 500 */
		Object handle(Req req) throws Exception;
	}

	private static StubServer instance;

	public final Store store = new Store();
	private final Map<String, Handler> routes = new LinkedHashMap<>();
	private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
	private final List<String> seeds = new ArrayList<>();
	private final List<Req> requests = Collections.synchronizedList(new ArrayList<Req>());

	/** 每个部分的端点在这里登记（一部分一行） */
	private void register() {
		for (String prefix : new String[] {"/MOPW/", "/invoice/", "/mwmp/", "/asset-maintenance/"}) {
			onPrefix(prefix, StubServer::page);
		}
		on("/", StubServer::page);
		StartHandlers.register(this);
		OfficeHandlers.register(this);
		HrpNatHandlers.register(this);
		HrpWebHandlers.register(this);
		TabsHandlers.register(this);
		HrpPerformanceHandlers.register(this);
		HrpLogisticsHandlers.register(this);
		ContactsHandlers.register(this);
		TodoHandlers.register(this);
	}

	/** 在系统属性所指端口上启动（未设置时用空闲端口并设置该属性）；已启动时返回同一个 */
	public static synchronized StubServer start() throws Exception {
		if (instance != null && System.getProperties().get(OWNER_KEY) == instance) {
			return instance;
		}
		StubServer s = instance != null ? instance : new StubServer();
		if (instance == null) {
			s.register();
			s.reset();
		}
		Object held = System.getProperties().get(HELD_KEY);
		HttpServer http;
		if (held instanceof HttpServer) {
			http = (HttpServer) held;
			http.removeContext("/");
		} else {
			// 未设置时用一个空闲端口，并把地址写入系统属性（须在 AppConfig 载入之前）
			String address = System.getProperty(PROPERTY);
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", address == null ? 0 : URI.create(address).getPort()), 0);
			if (address == null) {
				System.setProperty(PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
			}
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			System.getProperties().put(HELD_KEY, http);
		}
		http.createContext("/", s::handle);
		System.getProperties().put(OWNER_KEY, s);
		instance = s;
		return s;
	}

	/** 本次运行的服务器地址（协议+主机+端口） */
	public static String address() {
		return System.getProperty(PROPERTY);
	}

	public static StubServer get() {
		return instance;
	}

	public void on(String path, Handler handler) {
		routes.put(path, handler);
	}

	public void onPrefix(String prefix, Handler handler) {
		prefixRoutes.put(prefix, handler);
	}

	private final Map<String, Handler> codeBlocks = new LinkedHashMap<>();

	/** /MOP/hrp!callCodeBlock.action 按参数 codeBlockName 分派：各部分登记自己的代码块 */
	public void onCodeBlock(String codeBlockName, Handler handler) {
		if (codeBlocks.isEmpty()) {
			on("/MOP/hrp!callCodeBlock.action", r -> {
				Handler h = codeBlocks.get(r.param("codeBlockName"));
				return h == null ? Json.fail("stand-in server: no code block " + r.param("codeBlockName")) : h.handle(r);
			});
		}
		codeBlocks.put(codeBlockName, handler);
	}

	/** 登记一个种子数据文件（stubs/server/ 下的 JSON：{表名:[行,...]}），reset 时重新装入 */
	public void seed(String fileName) {
		seeds.add(fileName);
	}

	/** 清空存储与请求记录，重新装入种子数据 */
	public synchronized void reset() throws Exception {
		store.clear();
		requests.clear();
		for (String name : seeds) {
			store.load(new JSONObject(new String(Files.readAllBytes(seedFile(name).toPath()), StandardCharsets.UTF_8)));
		}
	}

	private static File seedFile(String name) {
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		for (File d = dir; d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/server/" + name);
			if (f.exists()) {
				return f;
			}
		}
		throw new IllegalStateException("seed file not found: stubs/server/" + name + " (from " + dir + ")");
	}

	/** 收到的全部请求 */
	public List<Req> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** 发往该地址（完整 URL 或路径，按路径结尾比较）的请求 */
	public List<Req> requests(String url) {
		String path = url.startsWith("http") ? URI.create(url.replace(" ", "%20")).getPath() : url;
		List<Req> list = new ArrayList<>();
		for (Req r : requests()) {
			if (r.path.endsWith(path)) {
				list.add(r);
			}
		}
		return list;
	}

	/** 发往该地址的最后一个请求，没有则 null */
	public Req last(String url) {
		List<Req> list = requests(url);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	private void handle(HttpExchange ex) {
		try {
			Req req = new Req(ex, store);
			requests.add(req);
			Handler h = routes.get(req.path);
			if (h == null) {
				for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
					if (req.path.startsWith(e.getKey())) {
						h = e.getValue();
						break;
					}
				}
			}
			Object out;
			int status = 200;
			if (h == null) {
				System.err.println("stub-server: no handler for " + req.method + " " + req.path);
				status = 404;
				out = Json.fail("stand-in server: no handler for " + req.path);
			} else {
				try {
					out = h.handle(req);
				} catch (Exception e) {
					e.printStackTrace();
					status = 500;
					out = Json.fail(String.valueOf(e));
				}
			}
			byte[] body;
			String type;
			if (out instanceof byte[]) {
				body = (byte[]) out;
				type = "application/octet-stream";
			} else if (out instanceof JSONObject || out instanceof JSONArray) {
				body = out.toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json;charset=UTF-8";
			} else {
				body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
				type = "text/html;charset=UTF-8";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** 网页（.../MOPW/html/...，以及固定主机的 /invoice/、/mwmp/、/asset-maintenance/ 与根路径 /）：服务器自己的内容，一张只写明页面路径的页 */
	private static Object page(Req req) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + req.path + "</title></head><body>"
				+ req.path + "</body></html>";
	}
}
