// Stand-in for the DCloud UTS runtime (io.dcloud.uts): UTSAndroid, the uni-app host's Android side (its context,
// activity, activity results and permission requests). The host sets its context and activity with setUniActivity.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

object UTSAndroid {
	private var activity: Activity? = null
	private val resultCallbacks = ArrayList<(Int, Int, Intent?) -> Unit>()

	@JvmStatic
	fun setUniActivity(uniActivity: Activity?) {
		activity = uniActivity
	}

	@JvmStatic
	fun getUniActivity(): Activity? = activity

	@JvmStatic
	fun getAppContext(): Context? = activity?.applicationContext

	@JvmStatic
	fun onAppActivityResult(callback: (Int, Int, Intent?) -> Unit) {
		resultCallbacks.add(callback)
	}

	@JvmStatic
	fun offAppActivityResult(callback: (Int, Int, Intent?) -> Unit) {
		resultCallbacks.remove(callback)
	}

	// the host hands each result of its activity to the modules that listen
	@JvmStatic
	fun dispatchAppActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		for (callback in ArrayList(resultCallbacks)) {
			callback(requestCode, resultCode, data)
		}
	}

	@JvmStatic
	fun requestSystemPermission(context: Activity, requestPermission: UTSArray<String>, success: (Boolean, UTSArray<String>) -> Unit, failure: (Boolean, UTSArray<String>) -> Unit, showConfirmDialog: Boolean) {
		// No dialog is ever shown: only the current grants are checked and answered at once, and
		// showConfirmDialog is ignored, where uni-app asks the user for the permissions still
		// missing.
		val granted = UTSArray<String>()
		for (p in requestPermission) {
			if (context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
				granted.add(p)
			}
		}
		if (granted.size == requestPermission.size) {
			success(true, granted)
		} else {
			failure(false, granted)
		}
	}
}
