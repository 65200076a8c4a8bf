// Stand-in for the DCloud UTS runtime (io.dcloud.uts): a JS function handed to a UTS module.
package io.dcloud.uts

abstract class UTSCallback {
	abstract fun invoke(vararg args: Any?): Any?
}
