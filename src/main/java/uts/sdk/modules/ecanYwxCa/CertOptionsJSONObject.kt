/*
 * JSON-object counterpart of CertOptions, holding the same client id and phone fields with each
 * callback stored as a UTSCallback value.
 */
package uts.sdk.modules.ecanYwxCa

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CertOptionsJSONObject : UTSJSONObject() {
  /** 平台分配给APP的唯一标识符 */
  open var clientId: String? = null
  /** 用户手机号 */
  open var userPhone: String? = null
  /** 成功回调函数 */
  open var success: UTSCallback? = null
  /** 失败回调函数 */
  open var fail: UTSCallback? = null
  /** 完成回调函数 */
  open var complete: UTSCallback? = null
}
