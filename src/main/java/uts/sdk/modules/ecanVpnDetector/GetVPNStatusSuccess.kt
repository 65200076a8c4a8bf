/*
 * Success payload; isActive is true when any network carries VPN transport.
 */
package uts.sdk.modules.ecanVpnDetector

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetVPNStatusSuccess(
    @JsonNotNull open var errMsg: String,
    @JsonNotNull open var isActive: Boolean = false,
) : UTSObject()
