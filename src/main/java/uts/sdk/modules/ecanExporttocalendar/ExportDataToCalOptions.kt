package uts.sdk.modules.ecanExporttocalendar

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 导入数据到日历，可以通过 JSON 对象的格式生成要导入的日历.
 */
open class ExportDataToCalOptions (
	@JsonNotNull
	/**
	 * 要导入日历的数据对象.
	 */
	var exportData: String,
	/**
	 * 接口调用成功的回调函数.
	 */
	var success: ((res: ExportDataToCalSuccess) -> Unit)?=null,
	/**
	 * 接口调用失败的回调函数.
	 */
	var fail: ((error: UniError) -> Unit)?=null,
	/**
	 * 接口调用结束的回调函数（调用成功、失败都会执行）.
	 */
	var complete: ((res: Any) -> Unit)?=null,
) : UTSObject()
