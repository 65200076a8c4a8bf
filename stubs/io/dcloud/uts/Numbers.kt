// Stand-in for the DCloud UTS runtime (io.dcloud.uts): JS number rules over Kotlin Number and the JS helpers the modules import.
package io.dcloud.uts

object UTSNumber {
	fun from(value: Any): Number {
		return value as Number
	}
}

object Math {
	fun ceil(x: Number): Number = kotlin.math.ceil(x.toDouble())

	fun floor(x: Number): Number = kotlin.math.floor(x.toDouble())
}

fun numberEquals(a: Any?, b: Any?): Boolean {
	if (a is Number && b is Number) {
		return a.toDouble() == b.toDouble()
	}
	return a == b
}

operator fun Number.times(other: Number): Number = this.toDouble() * other.toDouble()

operator fun Number.div(other: Number): Number = this.toDouble() / other.toDouble()

operator fun Number.minus(other: Number): Number = this.toDouble() - other.toDouble()

operator fun Number.compareTo(other: Number): Int = this.toDouble().compareTo(other.toDouble())

fun String.toLowerCase(): String = this.lowercase()

fun Any.toString(radix: Number): String {
	if (this is Int || this is Long) {
		return java.lang.Long.toString((this as Number).toLong(), radix.toInt())
	}
	return this.toString()
}
