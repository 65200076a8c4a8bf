// Stand-in for the DCloud uni-app runtime (io.dcloud.uniapp): the error object of uni-app APIs.
package io.dcloud.uniapp

import io.dcloud.uts.UTSError

open class UniError() : UTSError(), IUniError {
	override var errSubject: String = ""
	override var errCode: Number = 0
	override var errMsg: String = ""

	override val message: String
		get() = errMsg

	override fun toString(): String {
		return "{errSubject=" + errSubject + ", errCode=" + errCode + ", errMsg=" + errMsg + "}"
	}
}
