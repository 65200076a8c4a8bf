/*
 * Callback holder for script callers; getDeviceIdByJs forwards each typed result into these
 * untyped callbacks.
 */
package uts.sdk.modules.ecanGetdeviceid

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * 获取设备唯一标识
 */
open class GetDeviceIdOptionsJSONObject : UTSJSONObject() {
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
