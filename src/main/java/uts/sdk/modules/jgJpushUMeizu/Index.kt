/*
 * Logs a tagged init message whenever initByJs invokes the stored init lambda.
 */
package uts.sdk.modules.jgJpushUMeizu

import io.dcloud.uts.console

val TAG: String = "JPUSH-uni-"

val init: () -> Unit = fun() {
	console.log(TAG, "init meizu")
}

fun initByJs() {
	init()
}
