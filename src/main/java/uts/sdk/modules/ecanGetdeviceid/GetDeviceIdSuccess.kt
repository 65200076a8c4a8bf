/*
 * Payload passed to the success and complete callbacks, holding the ok message and the combined
 * ID.
 */
package uts.sdk.modules.ecanGetdeviceid

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetDeviceIdSuccess(
    @JsonNotNull open var errMsg: String,
    @JsonNotNull open var deviceId: String,
) : UTSObject()
