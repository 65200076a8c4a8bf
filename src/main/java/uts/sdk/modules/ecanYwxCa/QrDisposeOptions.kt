/*
 * Optional input of a client id and a QR code string, plus success, fail and complete callbacks
 * with an untyped success result.
 */
package uts.sdk.modules.ecanYwxCa

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

open class QrDisposeOptions (
    open var clientId: String? = null,
    open var qrCode: String? = null,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((error: UniError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
) : UTSObject()
