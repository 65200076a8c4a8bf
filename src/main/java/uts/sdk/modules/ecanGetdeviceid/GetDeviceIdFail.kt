/*
 * Uni error contract for device-ID lookup failures, with a writable numeric code.
 */
package uts.sdk.modules.ecanGetdeviceid

import io.dcloud.uniapp.IUniError

interface GetDeviceIdFail : IUniError {
    override var errCode: Number;
}
