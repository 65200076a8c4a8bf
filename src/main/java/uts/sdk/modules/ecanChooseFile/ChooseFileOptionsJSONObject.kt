/*
 * Loosely typed copy of the chooser options for script callers; chooseFileByJs wraps its generic
 * UTSCallback values into typed lambdas.
 */
package uts.sdk.modules.ecanChooseFile

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ChooseFileOptionsJSONObject : UTSJSONObject() {
	open var count: Number? = null
	open var type: String? = null
	open var extension: UTSArray<String>? = null
	open var success: UTSCallback? = null
	open var fail: UTSCallback? = null
	open var complete: UTSCallback? = null
}
