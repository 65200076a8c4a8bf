// Stand-in for the DCloud UTS runtime (io.dcloud.uts): console of the host, written to standard output.
package io.dcloud.uts

object console {
	fun log(vararg args: Any?) {
		println(args.joinToString(" "))
	}

	fun error(vararg args: Any?) {
		System.err.println(args.joinToString(" "))
	}
}
