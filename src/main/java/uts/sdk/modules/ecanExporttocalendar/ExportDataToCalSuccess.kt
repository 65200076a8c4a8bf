package uts.sdk.modules.ecanExporttocalendar

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * exportDataToCal 调用成功回调参数。
 */
open class ExportDataToCalSuccess (
	@JsonNotNull
	/** 错误码信息。 */
	var errMsg: String,
) : UTSObject()
