/*
 * Uni error contract for VPN-status failures, with a writable numeric code.
 */
package uts.sdk.modules.ecanVpnDetector

import io.dcloud.uniapp.IUniError

interface GetVPNStatusFail : IUniError {
    override var errCode: Number;
}
