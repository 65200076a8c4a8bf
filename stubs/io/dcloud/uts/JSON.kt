// Stand-in for the DCloud UTS runtime (io.dcloud.uts): JSON.parse of UTS (objects become UTSJSONObject).
package io.dcloud.uts

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object JSON {
	fun parse(text: String): Any? {
		try {
			return convert(JSONTokener(text).nextValue())
		} catch (e: Exception) {
			return null
		}
	}

	private fun convert(v: Any?): Any? {
		if (v is JSONObject) {
			val o = UTSJSONObject()
			for (k in v.keys()) {
				o.set(k, convert(v.get(k)))
			}
			return o
		}
		if (v is JSONArray) {
			val a = UTSArray<Any?>()
			for (i in 0 until v.length()) {
				a.add(convert(v.get(i)))
			}
			return a
		}
		return if (v == JSONObject.NULL) null else v
	}
}
