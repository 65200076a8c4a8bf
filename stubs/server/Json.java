// Part of the stand-in backend server (see StubServer): the JSON reply shapes the app's callers read.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.List;

public class Json {

	/** {success:true, msg:"", data} */
	public static JSONObject ok(Object data) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("success", true);
		jo.put("msg", "");
		jo.put("data", data == null ? JSONObject.NULL : data);
		return jo;
	}

	/** {success:false, msg} */
	public static JSONObject fail(String msg) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("success", false);
			jo.put("msg", msg);
			return jo;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** {total, rows}：rows 取第 page 页（从 1 起）、每页 size 行；size<=0 时全部 */
	public static JSONObject rows(List<JSONObject> all, int page, int size) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("total", all.size());
		jo.put("rows", arr(page(all, page, size)));
		return jo;
	}

	/** HRP 形状 {success:true, data:{flag, message, root, map}} */
	public static JSONObject hrp(boolean flag, String message, Object root, JSONObject map) throws Exception {
		JSONObject data = new JSONObject();
		data.put("flag", flag);
		data.put("message", message == null ? "" : message);
		data.put("root", root == null ? new JSONArray() : root);
		data.put("map", map == null ? new JSONObject() : map);
		return ok(data);
	}

	/** 第 page 页（从 1 起）；size<=0 时全部 */
	public static <T> List<T> page(List<T> all, int page, int size) {
		if (size <= 0) {
			return all;
		}
		int from = Math.min(Math.max(page - 1, 0) * size, all.size());
		return all.subList(from, Math.min(from + size, all.size()));
	}

	/** obj("k1", v1, "k2", v2, ...) */
	public static JSONObject obj(Object... kv) throws Exception {
		JSONObject jo = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			jo.put(String.valueOf(kv[i]), kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		}
		return jo;
	}

	public static JSONArray arr(Collection<?> items) {
		JSONArray ja = new JSONArray();
		for (Object o : items) {
			ja.put(o);
		}
		return ja;
	}

	/** 行的副本，只留给出的字段 */
	public static JSONObject pick(JSONObject row, String... fields) throws Exception {
		JSONObject jo = new JSONObject();
		for (String f : fields) {
			if (row.has(f)) {
				jo.put(f, row.get(f));
			}
		}
		return jo;
	}
}
