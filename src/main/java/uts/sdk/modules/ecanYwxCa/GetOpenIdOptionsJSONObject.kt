/*
 * JSON-object options with no input fields, only success, fail and complete callbacks held as
 * UTSCallback values.
 */
package uts.sdk.modules.ecanYwxCa

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetOpenIdOptionsJSONObject : UTSJSONObject() {
  /** 成功回调函数 */
  open var success: UTSCallback? = null
  /** 失败回调函数 */
  open var fail: UTSCallback? = null
  /** 完成回调函数 */
  open var complete: UTSCallback? = null
}
