/*
 * Error contract for this module: an IUniError whose code is a Number.
 */
package uts.sdk.modules.ecanWatermark

import io.dcloud.uniapp.IUniError

interface WatermarkFail : IUniError {
	override var errCode: Number
}
