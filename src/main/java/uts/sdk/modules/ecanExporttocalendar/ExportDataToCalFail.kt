package uts.sdk.modules.ecanExporttocalendar

import io.dcloud.uniapp.IUniError

/**
 * exportDataToCal 调用失败回调参数。
 */
interface ExportDataToCalFail : IUniError {
	/** 错误码。 */
	override var errCode: Number
}
