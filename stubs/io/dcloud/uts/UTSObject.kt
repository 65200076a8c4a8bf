// Stand-in for the DCloud UTS runtime (io.dcloud.uts), which the uni-app host provides: base of the typed UTS objects.
package io.dcloud.uts

open class UTSObject {
	// the host shows an object as its fields
	override fun toString(): String {
		val parts = ArrayList<String>()
		var c: Class<*>? = javaClass
		while (c != null && c != UTSObject::class.java) {
			val own = ArrayList<String>()
			for (f in c.declaredFields) {
				if (java.lang.reflect.Modifier.isStatic(f.modifiers)) continue
				f.isAccessible = true
				own.add(f.name + "=" + f.get(this))
			}
			parts.addAll(0, own)
			c = c.superclass
		}
		return "{" + parts.joinToString(", ") + "}"
	}
}
