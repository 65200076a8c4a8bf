/*
 * VPN-status failure built from a code, with subject and message from this module's tables; an
 * unknown code gets an empty message.
 */
package uts.sdk.modules.ecanVpnDetector

import io.dcloud.uniapp.UniError

open class GetDeviceIdFailImpl(errCode: Number) : UniError(), GetVPNStatusFail {
    override lateinit var errCode: Number

    init {
        this.errSubject = UniErrorSubject
        this.errCode = errCode
        this.errMsg = UniErrors[errCode] ?: ""
    }
}
