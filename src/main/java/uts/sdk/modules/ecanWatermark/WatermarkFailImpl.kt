/*
 * Concrete error raised by addWatermark, filling subject and message from its code.
 */
package uts.sdk.modules.ecanWatermark

import io.dcloud.uniapp.UniError

open class WatermarkFailImpl : UniError, WatermarkFail {
	constructor(errCode: Number) : super() {
		this.errSubject = UniErrorSubject
		this.errCode = errCode
		// A code missing from UniErrors gives an empty message.
		this.errMsg = UniErrors.get(errCode) ?: ""
	}

	override lateinit var errCode: Number
}
