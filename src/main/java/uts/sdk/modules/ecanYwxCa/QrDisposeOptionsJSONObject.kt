/*
 * JSON-object counterpart of QrDisposeOptions with the same two strings and its callbacks held as
 * UTSCallback values.
 */
package uts.sdk.modules.ecanYwxCa

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class QrDisposeOptionsJSONObject : UTSJSONObject() {
  open var clientId: String? = null
  open var qrCode: String? = null
  open var success: UTSCallback? = null
  open var fail: UTSCallback? = null
  open var complete: UTSCallback? = null
}
