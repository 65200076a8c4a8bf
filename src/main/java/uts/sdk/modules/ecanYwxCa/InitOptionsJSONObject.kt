/*
 * JSON-object counterpart of InitOptions: an optional environment type string plus three callbacks
 * held as UTSCallback values.
 */
package uts.sdk.modules.ecanYwxCa

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class InitOptionsJSONObject : UTSJSONObject() {
  /** 接入环境类型 */
  open var envType: String? = null
  /** 成功回调函数 */
  open var success: UTSCallback? = null
  /** 失败回调函数 */
  open var fail: UTSCallback? = null
  /** 完成回调函数 */
  open var complete: UTSCallback? = null
}
