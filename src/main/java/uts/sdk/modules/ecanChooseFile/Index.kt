/*
 * Opens the system content picker from the uni app activity and turns its result into
 * ChooseFileTempFile records, and separately reads byte ranges of a file as Base64 text.
 * chooseFile keeps one module-wide listener in resultCallBack. It removes the old listener,
 * registers a new one, then starts the picker. The listener unregisters itself on a matching
 * request code and builds one record per URI. The ByJs functions pass script-side arguments to
 * these lambdas.
 */
package uts.sdk.modules.ecanChooseFile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64

import io.dcloud.uniapp.UniError
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSNumber
import io.dcloud.uts._uA
import io.dcloud.uts.numberEquals

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * Holds the listener currently registered for activity results, so the next chooseFile call can
 * remove it before installing its own.
 */
var resultCallBack: ((Int, Int, Intent?) -> Unit)? = null

val UniErrors: Map<Number, String> = Map<Number, String>(
	_uA(
		_uA(1101001, "用户取消"),
		_uA(1101002, "urls至少包含一张图片地址"),
		_uA(1101003, "文件不存在"),
		_uA(1101004, "图片加载失败"),
		_uA(1101005, "未获取权限"),
		_uA(1101006, "图片或视频保存失败"),
		_uA(1101007, "图片裁剪失败"),
		_uA(1101008, "拍照或录像失败"),
		_uA(1101009, "图片压缩失败"),
		_uA(1101010, "其他错误")
	)
)
/**
 * The listener ignores results with any other request code, so other activity results seen by the
 * app pass through it untouched.
 */
val REQUEST_CODE = 10 // 选择文件的请求码

val chooseFile: (ChooseFileOptions) -> Unit = { options: ChooseFileOptions ->
	if (resultCallBack != null) {
		// Without this step, an earlier pick that never finished would also match REQUEST_CODE and
		// answer the new result with its old options. count is used only for the multi-select flag
		// below. Selection is single only when count equals 1, and larger values do not cap how
		// many files can be picked.
		UTSAndroid.offAppActivityResult(resultCallBack!!)
	}
	val type = options.type ?: "all"
	val intent = Intent(Intent.ACTION_GET_CONTENT)
	if (type == "all" || type == "file") {
		// "all" is the default when type is null, and like "file" it accepts any MIME type.
		intent.setType("*/*")
	} else if (type == "video") {
		intent.setType("video/*")
	} else if (type == "image") {
		intent.setType("image/*")
	} else if (type == "audio") {
		intent.setType("audio/*")
	}
	// 设置是否需要多选
	intent.addCategory(Intent.CATEGORY_OPENABLE)
	intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !numberEquals(options.count, 1))

	resultCallBack = { lRequestCode: Int, lResultCode: Int, dataIntent: Intent? ->
		if (lRequestCode == REQUEST_CODE) {
			// 根据requestCode可以在组件多个返回值时，绑定不同的回调处理
			UTSAndroid.offAppActivityResult(resultCallBack!!)
			// resultCode为Activity.RESULT_OK时表示数据返回成功
			if (lResultCode == Activity.RESULT_OK && dataIntent != null) {
				// Multi-select results arrive as ClipData, while a single pick may come only
				// through getData, so both paths are checked.
				val clipData = dataIntent.getClipData()
				val tempFiles: UTSArray<ChooseFileTempFile> = UTSArray()
				if (clipData != null) {
					// 处理多个文件
					for (i in 0 until clipData.getItemCount()) {
						val fileUri = clipData.getItemAt(i).getUri()
						// Each item runs a content-resolver query on the thread that delivers the
						// activity result.
						val filentity = getFilePathEntry(fileUri!!)
						tempFiles.push(filentity)
					}
				} else {
					// 处理单个文件
					val fileUri = dataIntent.getData()
					if (fileUri != null) {
						// 处理选择的文件
						tempFiles.push(getFilePathEntry(fileUri))
					}
				}
				// The path list is always empty, so callers read each location from
				// tempFiles[i].path. success and complete get the same data. A non-OK or empty
				// result calls no callback, fail included.
				options.success?.invoke(ChooseFileSuccess(UTSArray(), tempFiles))
				options.complete?.invoke(ChooseFileSuccess(UTSArray(), tempFiles))
			}
		}
	}
	UTSAndroid.onAppActivityResult(resultCallBack!!)
	// 启动文件选择器
	UTSAndroid.getUniActivity()!!.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE)
}

/**
 * 从 offset 开始读取文件中 length 个字节，返回其 Base64 字符串
 */
val getFileChunk: (String, Number, Number) -> String = fun(path: String, offset: Number, length: Number): String {
	val context: Context? = UTSAndroid.getAppContext()
	var inputStream: InputStream? = null

	try {
		val fileName = path
		if (fileName.startsWith("content://")) {
			val fileUri = Uri.parse(fileName)
			inputStream = context!!.getContentResolver().openInputStream(fileUri)
		} else {
			var filePath = fileName
			if (fileName.startsWith("file://")) {
				filePath = fileName.substring(7)
			}
			// 否则，是普通的文件路径
			val file = File(filePath)
			inputStream = FileInputStream(file)
		}
		// openInputStream can return null for a content URI. A missing plain file throws instead
		// and ends in the catch.
		if (inputStream == null) {
			return ""
		}

		// 跳过从offset开始
		inputStream!!.skip(offset.toLong())

		// 读取指定长度数据
		var buffer = ByteArray(length.toInt())
		// skip may move past fewer than offset bytes, and read may return fewer bytes than asked.
		// The loop keeps reading until the buffer is full or read returns 0 or -1.
		var bytesRead = 0
		while (bytesRead < buffer.size) {
			val n = inputStream!!.read(buffer, bytesRead, buffer.size - bytesRead)
			if (n <= 0) break
			bytesRead += n
		}
		inputStream!!.close()

		if (bytesRead > 0) {
			// Near the end of a file the result is shorter. For example, a 10-byte file read with
			// offset 8 and length 4 gives 2 bytes, which are trimmed and encoded as 4 Base64
			// characters.
			if (bytesRead < length.toInt()) {
				buffer = buffer.copyOf(bytesRead)
			}
			val base64String = Base64.encodeToString(buffer, Base64.NO_WRAP)

			return base64String
		} else {
			// A length of 0, or an offset at or past the end, gives an empty string.
			return ""
		}
	} catch (e: Exception) {
		e.printStackTrace()
		// Every failure, including a negative length or a missing file, returns the same empty
		// string as an empty read.
		return "" // 处理异常
	} finally {
		// Closes the stream when an exception happened before the close above.
		try {
			if (inputStream != null) {
				inputStream!!.close()
			}
		} catch (e: Exception) {
			// 关闭资源的异常处理
		}
	}
}

/**
 * Starts from defaults of an empty name, size 0 and an empty base64 field, with the URI string as
 * path. It then fills in name and size from the resolver's first row, or from the filesystem for
 * file: URIs.
 */
fun getFilePathEntry(uri: Uri): ChooseFileTempFile {
	val ext = getFileTypeFromUri(uri)
	val filename = uri.toString()
	val fileInf = ChooseFileTempFile("", filename, 0, ext, "")
	val context: Context = UTSAndroid.getAppContext()!!
	val cursor = context.getContentResolver().query(uri, null, null, null, null)
	if (cursor != null && cursor.moveToFirst()) {
		// These calls throw if the provider lacks a name or size column. The exception then leaves
		// the activity-result listener.
		val displayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
		val fieldOffset = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
		val displayName: String = cursor.getString(displayNameIndex)
		fileInf.name = displayName
		val size = cursor.getLong(fieldOffset)
		fileInf.size = UTSNumber.from(size)

		cursor.close()
	} else {
		// For other schemes with no row, the name stays empty and the size stays 0.
		if ("file" == uri.getScheme()) {
			val displayName = uri.getLastPathSegment()
			fileInf.name = displayName ?: ""
			val eusize = File(uri.getPath() ?: "")
			fileInf.size = UTSNumber.from(eusize.length())
		}

	}
	return fileInf
}

/**
 * 最终获取文件类型
 */
fun getFileTypeFromUri(uri: Uri): String {
	// Maps the MIME type by its prefix. For example, "image/png" gives "image", while
	// "application/pdf" or no type at all gives "file".
	val context: Context = UTSAndroid.getAppContext()!!
	val mimeType = context.getContentResolver().getType(uri)
	if (mimeType == null) {
		return "file"
	}
	if (mimeType.startsWith("video")) {
		return "video"
	}
	if (mimeType.startsWith("image")) {
		return "image"
	}
	if (mimeType.startsWith("audio")) {
		return "audio"
	}
	return "file"
}

fun chooseFileByJs(options: ChooseFileOptionsJSONObject) {
	// A missing script callback becomes a no-op through the safe call.
	chooseFile(ChooseFileOptions(
		options.count,
		options.type,
		options.extension,
		{ res: ChooseFileSuccess ->
			options.success?.invoke(res)
		},
		{ err: UniError ->
			options.fail?.invoke(err)
		},
		{ res: Any? ->
			options.complete?.invoke(res)
		}
	))
}

/**
 * 读取文件
 * path 文件路径
 * offset 开始读取的位置
 * length 读取长度
 */
fun getFileChunkByJs(path: String, offset: Number, length: Number): String {
	// Lets script callers reach the lambda-valued getFileChunk.
	return getFileChunk(path, offset, length)
}
