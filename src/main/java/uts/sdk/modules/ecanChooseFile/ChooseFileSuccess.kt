/*
 * The result handed to the success and complete callbacks: a list of path strings and a list of
 * per-file records, both marked non-null for JSON.
 */
package uts.sdk.modules.ecanChooseFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ChooseFileSuccess(
	tempFilePaths: UTSArray<String>,
	tempFiles: UTSArray<ChooseFileTempFile>
) : UTSObject() {
	/** 文件的本地路径 (!注意是一个数组) */
	@JsonNotNull
	open var tempFilePaths: UTSArray<String> = tempFilePaths
	/** 文件列表 */
	@JsonNotNull
	open var tempFiles: UTSArray<ChooseFileTempFile> = tempFiles
}
