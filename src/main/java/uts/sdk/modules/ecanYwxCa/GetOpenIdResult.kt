/*
 * Result for GetOpenIdOptions.success, whose single openId field @JsonNotNull marks as required.
 */
package uts.sdk.modules.ecanYwxCa

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetOpenIdResult (
  /** 用户OpenID */
  @JsonNotNull
  open var openId: String,
) : UTSObject()
