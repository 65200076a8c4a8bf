/*
 * Builds a device-ID failure from a code, taking subject and message from the module tables; an
 * unknown code gets an empty message.
 */
package uts.sdk.modules.ecanGetdeviceid

import io.dcloud.uniapp.UniError

open class GetDeviceIdFailImpl(errCode: Number) : UniError(), GetDeviceIdFail {
    override lateinit var errCode: Number

    init {
        this.errSubject = UniErrorSubject
        this.errCode = errCode
        this.errMsg = UniErrors[errCode] ?: ""
    }
}
