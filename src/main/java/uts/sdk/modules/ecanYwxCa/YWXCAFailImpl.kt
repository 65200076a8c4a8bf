/*
 * Builds a UniError that also implements YWXCAFail, setting its subject, code and message once, at
 * construction.
 */
package uts.sdk.modules.ecanYwxCa

import io.dcloud.uniapp.UniError

@Suppress("UNUSED")
internal open class YWXCAFailImpl(
    errCode: Number,
    errMsg: String?
) : UniError(), YWXCAFail {
    override lateinit var errCode: Number

    init {
        this.errSubject = UniErrorSubject
        this.errCode = errCode
        // A null or empty errMsg falls back to UniErrors.get(errCode), then to a fixed
        // unknown-error text when that lookup gives null.
        if (errMsg != null && errMsg != "") {
            this.errMsg = errMsg
        } else {
            val errMsg = UniErrors.get(errCode)
            if (errMsg != null) {
                this.errMsg = errMsg
            } else {
                this.errMsg = "ywxca:fail unknown error"
            }
        }
    }
}
