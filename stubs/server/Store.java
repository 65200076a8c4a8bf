// Part of the stand-in backend server (see StubServer): the data it holds, as named tables of JSON rows
// (seed files plus what the app posts).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
	private long nextId = 1000;

	synchronized void clear() {
		tables.clear();
		nextId = 1000;
	}

	/** 装入 {表名:[行,...]}，与已有的表合并 */
	synchronized void load(JSONObject seed) throws Exception {
		for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
			String name = it.next();
			JSONArray rows = seed.getJSONArray(name);
			for (int i = 0; i < rows.length(); i++) {
				table(name).add(rows.getJSONObject(i));
			}
		}
	}

	private List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<>();
			tables.put(name, t);
		}
		return t;
	}

	/** 表中全部行（副本列表，行本身可改） */
	public synchronized List<JSONObject> all(String table) {
		return new ArrayList<>(table(table));
	}

	/** field 的值（按字符串比较）等于 value 的行 */
	public synchronized List<JSONObject> where(String table, String field, Object value) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(row.optString(field, null))) {
				list.add(row);
			}
		}
		return list;
	}

	/** 第一条匹配的行，没有则 null */
	public synchronized JSONObject first(String table, String field, Object value) {
		List<JSONObject> list = where(table, field, value);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 加一行；idField 不为 null 且行中没有时，给它一个新编号 */
	public synchronized JSONObject add(String table, JSONObject row, String idField) throws Exception {
		if (idField != null && !row.has(idField)) {
			row.put(idField, String.valueOf(nextId++));
		}
		table(table).add(row);
		return row;
	}

	/** 删除匹配的行，返回删除的行数 */
	public synchronized int remove(String table, String field, Object value) {
		List<JSONObject> t = table(table);
		int before = t.size();
		t.removeAll(where(table, field, value));
		return before - t.size();
	}

	/** 新编号 */
	public synchronized String newId() {
		return String.valueOf(nextId++);
	}
}
