/*
 * Writes events from a JSON array string into the device calendar through the calendar content
 * provider. exportDataToCal checks the app context and requests READ_CALENDAR and WRITE_CALENDAR.
 * Once both are granted, insertEvents picks a calendar via getDefaultCalendarId, validates the
 * whole array and inserts one row per element. Each failure path calls fail and then complete with
 * an ExportDataToCalFailImpl code, while success calls success and then complete with an ok
 * result. exportDataToCalByJs adapts JS callback objects to this path.
 */
package uts.sdk.modules.ecanExporttocalendar

import android.content.ContentResolver
import android.content.ContentValues
import android.provider.CalendarContract
import io.dcloud.uniapp.UniError
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals
import java.util.TimeZone
import org.json.JSONArray

val uniErrorSubject = "uni-exporttocalendar"

/**
 * Maps failure codes to errMsg. Only 1001, 1003, 2001 and 2002 are raised in this file.
 */
val uniErrors = Map<Number, String>(
	_uA(
		_uA(1001, "exportDataToCal:fail getAppContext is null"),
		_uA(1002, "exportDataToCal:fail not support"),
		_uA(1003, "exportDataToCal:fail exportData formal error"),
		_uA(2001, "exportDataToCal:fail android permission denied"),
		_uA(2002, "exportDataToCal:fail android no calendar found"),
		_uA(3001, "exportDataToCal:fail ios permission denied"),
		_uA(3002, "exportDataToCal:fail ios no calendar found"),
		_uA(4001, "exportDataToCal:fail harmony permission denied"),
		_uA(4002, "exportDataToCal:fail harmony no calendar account"),
	)
)

fun insertEvents(resolver: ContentResolver, options: ExportDataToCalOptions) {
	val calId = getDefaultCalendarId(resolver)
	// -1 means no calendar row or a null cursor, so this reports 2002 before exportData is even
	// parsed.
	if (numberEquals(calId, -1)) {
		val error = ExportDataToCalFailImpl(2002)
		options.fail?.invoke(error)
		options.complete?.invoke(error)
		return
	}
	var jsonArray: JSONArray
	try {
		jsonArray = JSONArray(options.exportData)
		// Checks every element up front, so a non-object entry, such as a number at index 2, fails
		// with 1003 before any event is written instead of after earlier ones were inserted.
		for (i in 0 until jsonArray.length()) jsonArray.getJSONObject(i)
	} catch (e: Throwable) {
		val error = ExportDataToCalFailImpl(1003)
		options.fail?.let { fail ->
			fail(error)
		}
		options.complete?.invoke(error);
		return
	}
	for (i in 0 until jsonArray.length()) {
		val json = jsonArray.getJSONObject(i)
		val values = ContentValues()
		// getDefaultCalendarId returns an Int as Number, so this cast holds.
		values.put(CalendarContract.Events.CALENDAR_ID, calId as Int)
		// Missing keys fall back to an empty title and description and to start and end times of 0
		// epoch milliseconds.
		values.put(CalendarContract.Events.TITLE, json.optString("title", ""))
		values.put(CalendarContract.Events.DESCRIPTION, json.optString("description", ""))
		values.put(CalendarContract.Events.DTSTART, json.optLong("startTime", 0L))
		values.put(CalendarContract.Events.DTEND, json.optLong("endTime", 0L))
		values.put(
			CalendarContract.Events.EVENT_TIMEZONE,
			TimeZone.getDefault().id
		)
		resolver.insert(CalendarContract.Events.CONTENT_URI, values)
	}
	val successRes = ExportDataToCalSuccess("exportDataToCal:ok")
	options.success?.invoke(successRes)
	options.complete?.invoke(successRes)
}

/**
 * Returns the _ID of the first row from an unfiltered, unsorted query, so the chosen calendar
 * follows the provider's order. Returns -1 for a null or empty cursor, and closes the cursor on
 * both paths.
 */
fun getDefaultCalendarId(resolver: ContentResolver): Number {
	val uri = CalendarContract.Calendars.CONTENT_URI
	val cursor = resolver.query(uri, arrayOf(CalendarContract.Calendars._ID), null, null, null)
	if (cursor != null && cursor.moveToFirst()) {
		// The Long is narrowed to Int to match the cast in insertEvents.
		val id = cursor.getLong(0).toInt()
		cursor.close()
		return id
	}
	cursor?.close()
	return -1
}

/**
 * 导入数据到日历，可以通过 JSON 对象的格式生成要导入的日历
 * @param {ExportDataToCalOptions} options
 * @param {string} options.exportData 要导入日历的数据对象
 * @param {function} [options.success] 接口调用成功的回调函数
 * @param {function} [options.fail] 接口调用失败的回调函数
 * @param {function} [options.complete] 接口调用结束的回调函数（调用成功、失败都会执行）
 * @returns {void}
 */
val exportDataToCal = fun(options: ExportDataToCalOptions) {
	val context = UTSAndroid.getAppContext()
	// Without a context no resolver can be obtained, so this reports 1001.
	if (context == null) {
		val error = ExportDataToCalFailImpl(1001)
		options.fail?.invoke(error);
		options.complete?.invoke(error);
		return
	}
	try {
		val resolver = context.getContentResolver()
		val activity = UTSAndroid.getUniActivity()
		val permissions = _uA(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)
		// If activity is null, the throw from activity!! is caught below and reported as 1001.
		// insertEvents runs only when allRight is true, and the second callback also reports 2001.
		UTSAndroid.requestSystemPermission(activity!!, permissions, { allRight, _ ->
			if (allRight) {
				insertEvents(resolver!!, options)
			} else {
				val error = ExportDataToCalFailImpl(2001)
				options.fail?.invoke(error);
				options.complete?.invoke(error);
			}
		}, { _, _ ->
			val error = ExportDataToCalFailImpl(2001)
			options.fail?.invoke(error);
			options.complete?.invoke(error);
		}, false)
	} catch (e: Throwable) {
		console.log("exportDataToCal异常======", e)
		val error = ExportDataToCalFailImpl(1001)
		options.fail?.invoke(error);
		options.complete?.invoke(error);
	}
}

/**
 * The wrappers call the getters at callback time, so a callback that was never set is simply
 * skipped.
 */
fun exportDataToCalByJs(options: ExportDataToCalOptionsJSONObject) {
	val exportOptions = ExportDataToCalOptions(
		exportData = options.exportData,
		success = fun(res: ExportDataToCalSuccess) {
			options.getSuccess()?.invoke(res)
		},
		fail = fun(error: UniError) {
			options.getFail()?.invoke(error)
		},
		complete = fun(res: Any) {
			options.getComplete()?.invoke(res)
		}
	)
	exportDataToCal(exportOptions)
}
