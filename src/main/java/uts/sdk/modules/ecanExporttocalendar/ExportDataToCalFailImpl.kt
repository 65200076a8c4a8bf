/*
 * Builds the failure passed to fail and complete; errMsg comes from uniErrors by code, else
 * fallback text.
 */
package uts.sdk.modules.ecanExporttocalendar

import io.dcloud.uniapp.UniError

class ExportDataToCalFailImpl(errCode: Number) : UniError(), ExportDataToCalFail {
	override lateinit var errCode: Number
	
	init {
		this.errSubject = uniErrorSubject
		this.errCode = errCode
		this.errMsg = uniErrors[errCode] ?: "exportDataToCal:fail unknown error"
	}
}
