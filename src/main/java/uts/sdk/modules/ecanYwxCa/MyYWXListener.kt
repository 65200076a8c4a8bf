/*
 * Adapts YWXListener to two string callbacks: every payload is logged first, then null goes to the
 * fail callback with a fixed message and any other string to success.
 */
package uts.sdk.modules.ecanYwxCa

import cn.org.bjca.sdk.core.kit.YWXListener
import io.dcloud.uts.console

open class MyYWXListener (
  success: (String) -> Unit,
  fail: (String) -> Unit,
): YWXListener {
  lateinit var successCb: (String) -> Unit
  lateinit var failCb: (String) -> Unit

  // 初始化块
  init {
    successCb = success
    failCb = fail
  }

  override fun callback(msgJson: String?) {
    console.log(">>>[YWX-SDK Android] 收到回调数据: ", msgJson)

    if (msgJson == null) {
      failCb("回调数据为空(null)")
      return
    }

    successCb(msgJson)
  }

}
