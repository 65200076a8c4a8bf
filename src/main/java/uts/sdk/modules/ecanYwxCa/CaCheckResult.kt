/*
 * Result handed to CaCheckOptions.success; @JsonNotNull marks both openId and message as required.
 */
package uts.sdk.modules.ecanYwxCa

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CaCheckResult (
  /** 用户OpenID */
  @JsonNotNull
  open var openId: String,
  /** 成功回调信息 */
  @JsonNotNull
  open var message: String,
) : UTSObject()
