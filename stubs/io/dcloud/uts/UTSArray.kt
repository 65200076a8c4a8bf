// Stand-in for the DCloud UTS runtime (io.dcloud.uts): the JS-like array of UTS.
package io.dcloud.uts

open class UTSArray<E> : ArrayList<E>() {
	val length: Number
		get() = size

	fun push(vararg items: E): Number {
		for (i in items) {
			add(i)
		}
		return size
	}

	fun join(separator: String): String {
		return joinToString(separator)
	}
}

fun <E> _uA(vararg items: E): UTSArray<E> {
	val a = UTSArray<E>()
	for (i in items) {
		a.add(i)
	}
	return a
}
