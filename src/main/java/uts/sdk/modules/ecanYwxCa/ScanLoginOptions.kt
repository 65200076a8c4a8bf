/*
 * Optional input of client id, phone number and QR code string, with success, fail and complete
 * callbacks; success receives an untyped result.
 */
package uts.sdk.modules.ecanYwxCa

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

open class ScanLoginOptions (
    open var clientId : String? = null,
    open var userPhone: String? = null,
    open var qrCode: String? = null,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((error: UniError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
) : UTSObject()
