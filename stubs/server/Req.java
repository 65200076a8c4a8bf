// Part of the stand-in backend server (see StubServer): one received request, parsed (query string, form post,
// JSON body, multipart upload).
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {

	/** 上传的文件 */
	public static class Part {
		public final String fileName;
		public final byte[] data;

		Part(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	public final String method, path;
	public final byte[] body;
	/** 查询串、表单字段、multipart 文本字段、JSON 对象顶层字段，合在一起 */
	public final Map<String, String> params = new LinkedHashMap<>();
	/** multipart 文件，按字段名 */
	public final Map<String, Part> files = new LinkedHashMap<>();
	/** 全部上传文件，按到达顺序（同名的多个文件都在） */
	public final List<Part> fileList = new ArrayList<>();
	public final Store store;
	private final HttpExchange exchange;

	Req(HttpExchange ex, Store store) throws Exception {
		this.exchange = ex;
		this.store = store;
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath();
		String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		body = readAll(ex.getRequestBody());
		parseForm(ex.getRequestURI().getRawQuery());
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (contentType.startsWith("multipart/")) {
			parseMultipart(contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else if (text.startsWith("{")) {
			JSONObject jo = new JSONObject(text);
			for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
				String k = it.next();
				params.put(k, jo.isNull(k) ? null : String.valueOf(jo.get(k)));
			}
		} else if (!text.startsWith("[")) {
			parseForm(text);
		}
	}

	/** 参数值，没有时为 null */
	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String defaultValue) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? defaultValue : v;
	}

	public int intParam(String name, int defaultValue) {
		String v = params.get(name);
		try {
			return v == null || v.isEmpty() ? defaultValue : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	@Override
	public String toString() {
		return method + " " + path + " " + params + (files.isEmpty() ? "" : " files=" + files.keySet());
	}

	private void parseForm(String s) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private void parseMultipart(String boundary) {
		// ISO-8859-1 keeps each byte as one char, so offsets match the raw body
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		int pos = raw.indexOf(sep);
		while (pos >= 0) {
			int start = pos + sep.length();
			if (raw.startsWith("--", start)) {
				break;
			}
			int headEnd = raw.indexOf("\r\n\r\n", start);
			int next = raw.indexOf("\r\n" + sep, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = raw.substring(start, headEnd);
			String name = headValue(head, "name");
			String fileName = headValue(head, "filename");
			byte[] data = new byte[next - headEnd - 4];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			if (fileName != null) {
				files.put(name, new Part(fileName, data));
				fileList.add(files.get(name));
			} else if (name != null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String headValue(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
