/*
 * Optional input of a client id and phone number, with success, fail and complete callbacks where
 * success receives an untyped result.
 */
package uts.sdk.modules.ecanYwxCa

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

open class CertOptions (
    open var clientId: String? = null,
    open var userPhone: String? = null,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((error: UniError) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
) : UTSObject()
