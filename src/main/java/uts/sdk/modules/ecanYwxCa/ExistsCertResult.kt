package uts.sdk.modules.ecanYwxCa

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Result passed to ExistsCertOptions.success; isExists tells whether a certificate is stored locally.
 */
open class ExistsCertResult (
  @JsonNotNull
  open var isExists: Boolean,
) : UTSObject()
