// Stand-in for the DCloud UTS runtime (io.dcloud.uts): the Error of UTS.
package io.dcloud.uts

open class UTSError(message: String? = null) : Exception(message)
