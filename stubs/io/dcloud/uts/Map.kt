// Stand-in for the DCloud UTS runtime (io.dcloud.uts): the JS Map, built from [key, value] pairs.
package io.dcloud.uts

open class Map<K, V>(entries: Iterable<Iterable<*>>? = null) : LinkedHashMap<K, V>() {
	init {
		if (entries != null) {
			for (e in entries) {
				val kv = e.toList()
				@Suppress("UNCHECKED_CAST")
				put(kv[0] as K, kv[1] as V)
			}
		}
	}
}
