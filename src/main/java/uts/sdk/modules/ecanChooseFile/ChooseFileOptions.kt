/*
 * Typed options for the file chooser: a count, a type category, an extension list, and callbacks
 * for success, failure and completion, all nullable so callers set only what they need.
 */
package uts.sdk.modules.ecanChooseFile

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ChooseFileOptions(
	open var count: Number? = null,

	open var type: String? = null,

	open var extension: UTSArray<String>? = null,

	/** 成功输出结果 */
	open var success: ((res: ChooseFileSuccess) -> Unit)? = null,
	/** 出错回调 */
	open var fail: ((err: UniError) -> Unit)? = null,
	/** 结束执行 */
	open var complete: ((res: Any?) -> Unit)? = null
) : UTSObject()
