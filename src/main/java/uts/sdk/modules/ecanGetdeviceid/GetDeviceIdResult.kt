/*
 * Synchronous device-ID result; the ID is empty when there is no context or the lookup fails.
 */
package uts.sdk.modules.ecanGetdeviceid

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class GetDeviceIdResult(@JsonNotNull open var deviceId: String) : UTSObject();
