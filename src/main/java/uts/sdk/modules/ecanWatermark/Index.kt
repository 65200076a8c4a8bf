/*
 * Draws a full-screen grid of rotated, faint text views over the current Activity's content view,
 * and removes that grid again. addWatermark and clearWatermark share the one watermarkLayer
 * reference, so a new watermark replaces the old one and clearing detaches whichever layer is
 * stored. Both do their view work through runOnMain, which runs the task at once on the main
 * thread and otherwise posts it to mainHandler. createWatermarkText builds each grid cell, and the
 * ByJs functions adapt JSON options to the typed entry points.
 */
package uts.sdk.modules.ecanWatermark

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import io.dcloud.uniapp.UniError
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts.Math
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.div
import io.dcloud.uts.minus
import io.dcloud.uts.times

/**
 * Set as errSubject on every WatermarkFailImpl.
 */
val UniErrorSubject = "ecan-watermark"

/**
 * WatermarkFailImpl looks up errMsg here by code; this file raises only 1002 for empty text and
 * 1004 for any failure inside the main-thread add block.
 */
val UniErrors: Map<Number, String> = Map<Number, String>(
	_uA(
		_uA(
			1001,
			"水印操作失败"
		),
		_uA(
			1002,
			"水印数组不能为空或全为空白文本"
		),
		_uA(
			1003,
			"获取应用上下文失败"
		),
		_uA(
			1004,
			"创建像素图失败"
		)
	)
)

// 存储当前水印层
var watermarkLayer: View? = null
/**
 * Bound to the main looper, so posted tasks run on the UI thread where views may be changed.
 */
val mainHandler = Handler(Looper.getMainLooper())

/**
 * 添加水印
 */
val addWatermark: (options: AddWatermarkOptions) -> Unit = fun(options: AddWatermarkOptions) {
	// This check runs on the caller's thread before any thread switch, so an empty array reports
	// 1002 at once, calling fail and then complete.
	if (options.text.length <= 0) {
		val error = WatermarkFailImpl(errCode = 1002)
		options.fail?.invoke(error)
		options.complete?.invoke(error)
		return
	}
	// Every step below touches views, so it must run on the main thread.
	runOnMain {
		try {
			val activity = getActivity()
			// Throwing sends a missing or finishing Activity to the catch below, which reports it
			// as 1004.
			if (activity == null) {
				throw UTSError("无可用Activity")
			}
			// 移除旧水印
			watermarkLayer?.let {
				try {
					val parent = it.parent
					if (parent is android.view.ViewGroup) {
						parent.removeView(it)
					}
				} catch (e: Throwable) {
					console.error("清除旧水印失败", e)
				} finally {
					// Cleared in finally, so a failed removal still leaves no stale reference.
					watermarkLayer = null
				}
			}
			// 创建水印容器
			val container = FrameLayout(activity)
			container.layoutParams = ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
			// Not clickable or focusable, so the overlay does not take touches or focus from the
			// content beneath.
			container.isClickable = false
			container.isFocusable = false
			container.isFocusableInTouchMode = false
			// 计算屏幕宽高
			val displayMetrics = activity.resources.displayMetrics
			val width = displayMetrics.widthPixels
			val height = displayMetrics.heightPixels
			// Density turns the dp spacing into pixels.
			val density = displayMetrics.density
			// 水印间距
			val spacing = (options.spacing ?: 120) * density
			// 计算列数和行数，保证铺满全屏
			val cols = Math.ceil((width / spacing).toDouble()).toInt() + 2
			val rows = Math.ceil((height / spacing).toDouble()).toInt() + 2
			for (row in 0 until rows) {
				for (col in 0 until cols) {
					val textView = createWatermarkText(activity, options.text, options)
					val layoutParams = FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT
					)
					// Each cell moves back by half a spacing: at 360 px, column 0 sits at -180 and
					// column 4 at 1260, so the grid starts off-screen.
					layoutParams.leftMargin = Math.floor((col * spacing - spacing / 2)).toInt()
					layoutParams.topMargin = Math.floor((row * spacing - spacing / 2)).toInt()
					container.addView(textView, layoutParams)
				}
			}
			// 添加到内容视图
			val decorView = activity.findViewById<ViewGroup>(android.R.id.content)
			// If the content view is missing, the !! throws and the catch reports 1004.
			decorView!!.addView(container)
			// Stored only after the container is attached, so a failed add leaves no layer for
			// clearWatermark to remove.
			watermarkLayer = container
			val result = AddWatermarkSuccess(errCode = 0, message = "水印添加成功")
			options.success?.invoke(result)
			options.complete?.invoke(result)
		} catch (e: Throwable) {
			console.error("添加水印异常: ", e)
			// Every exception in this block ends here as code 1004, including an unparsable color
			// string.
			val error = WatermarkFailImpl(errCode = 1004)
			options.fail?.invoke(error)
			options.complete?.invoke(error)
		}
	}
}

/**
 * 清除水印
 */
val clearWatermark: (options: ClearWatermarkOptions) -> Unit = fun(options: ClearWatermarkOptions) {
	runOnMain {
		if (watermarkLayer != null) {
			try {
				val parent = watermarkLayer!!.parent
				if (parent is android.view.ViewGroup) {
					parent.removeView(watermarkLayer)
				}
			} catch (e: Throwable) {
				console.error("清除旧水印失败", e)
			} finally {
				// Because this sits in finally, success is reported even when removal threw;
				// clearWatermark never calls fail.
				watermarkLayer = null
				val result = ClearWatermarkSuccess(errCode = 0, message = "水印清除成功")
				options.success?.invoke(result)
				options.complete?.invoke(result)
			}
		} else {
			// With no stored layer, clearing still succeeds, only with a different message.
			val result = ClearWatermarkSuccess(errCode = 0, message = "无水印")
			options.success?.invoke(result)
			options.complete?.invoke(result)
		}
	}
}

/**
 * 主线程运行
 */
fun runOnMain(task: () -> Unit) {
	if (Looper.myLooper() == Looper.getMainLooper()) {
		task()
	} else {
		// Posted tasks run later, so callers off the main thread get their callbacks
		// asynchronously.
		mainHandler.post(task)
	}
}

/**
 * 获取当前Activity
 */
fun getActivity(): Activity? {
	try {
		val activity = UTSAndroid.getUniActivity()
		// A finishing Activity is treated like a missing one, and both give null.
		if (activity == null || activity.isFinishing) {
			throw UTSError("Activity为空或已销毁")
		}
		return activity
	} catch (e: Throwable) {
		console.error("获取Activity失败: ", e)
		return null
	}
}

/**
 * 创建单个水印TextView
 */
fun createWatermarkText(activity: Activity, texts: UTSArray<String>, options: AddWatermarkOptions): TextView {
	// Defaults apply per cell, so every cell from one call is styled the same.
	val fontSize = options.fontSize ?: 14
	val color = options.color ?: "#333333"
	val rotation = options.rotate ?: -30
	val textView = TextView(activity)
	textView.text = texts.join("\n")
	// The plain setter reads the value in scaled pixels (sp).
	textView.textSize = fontSize.toFloat()
	// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
	// IllegalArgumentException otherwise, which addWatermark reports as 1004.
	textView.setTextColor(Color.parseColor(color))
	textView.alpha = (options.opacity ?: 0.1).toFloat()
	// In degrees around the view's center; negative values turn counterclockwise.
	textView.rotation = rotation.toFloat()
	textView.setSingleLine(false)
	// All lines share one TextView, joined by newlines, and maxLines equals the array length.
	textView.maxLines = texts.length.toInt()
	textView.gravity = Gravity.CENTER
	textView.isClickable = false
	textView.isFocusable = false
	return textView
}

/**
 * 添加水印
 */
fun addWatermarkByJs(options: AddWatermarkOptionsJSONObject) {
	// Wraps each JSON callback in a typed lambda that passes on the same result; the labeled
	// returns only end each lambda.
	addWatermark(AddWatermarkOptions(text = options.text, color = options.color, fontSize = options.fontSize, rotate = options.rotate, spacing = options.spacing, opacity = options.opacity, success = { res: AddWatermarkSuccess ->
		options.success?.invoke(res);
		return@AddWatermarkOptions
	}, fail = { err: UniError ->
		options.fail?.invoke(err);
		return@AddWatermarkOptions
	}, complete = { res: Any ->
		options.complete?.invoke(res);
		return@AddWatermarkOptions
	}))
}

/**
 * 清除水印
 */
fun clearWatermarkByJs(options: ClearWatermarkOptionsJSONObject) {
	// The same adaptation for clearing, where the options hold only callbacks.
	clearWatermark(ClearWatermarkOptions(success = { res: ClearWatermarkSuccess ->
		options.success?.invoke(res);
		return@ClearWatermarkOptions
	}, fail = { err: UniError ->
		options.fail?.invoke(err);
		return@ClearWatermarkOptions
	}, complete = { res: Any ->
		options.complete?.invoke(res);
		return@ClearWatermarkOptions
	}))
}
