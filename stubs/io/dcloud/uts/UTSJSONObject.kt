// Stand-in for the DCloud UTS runtime (io.dcloud.uts): the untyped JSON object of UTS.
package io.dcloud.uts

open class UTSJSONObject {
	val values = LinkedHashMap<String, Any?>()

	fun set(key: String, value: Any?) {
		values[key] = value
	}

	fun getString(key: String): String? {
		val v = values[key]
		return if (v == null) null else v.toString()
	}

	override fun toString(): String {
		return values.toString()
	}
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject {
	val o = UTSJSONObject()
	for (p in pairs) {
		o.set(p.first, p.second)
	}
	return o
}
