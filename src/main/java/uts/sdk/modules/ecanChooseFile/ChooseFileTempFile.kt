/*
 * A per-file record built for each picked item: display name, the URI string as path, byte size, a
 * coarse category from getFileTypeFromUri, and a base64 field that the chooser leaves empty.
 */
package uts.sdk.modules.ecanChooseFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ChooseFileTempFile(
	name: String,
	path: String,
	size: Number,
	type: String,
	base64: String
) : UTSObject() {
	/** 文件名 */
	@JsonNotNull
	open var name: String = name
	/** 本地文件路径  */
	@JsonNotNull
	open var path: String = path
	/** 大小(B) */
	@JsonNotNull
	open var size: Number = size
	/** 文件类型 */
	@JsonNotNull
	open var type: String = type
	/** 文件base64 */
	@JsonNotNull
	open var base64: String = base64
}
