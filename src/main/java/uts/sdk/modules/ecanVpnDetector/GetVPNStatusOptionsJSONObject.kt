/*
 * Callback holder for script callers; getVPNStatusByJs forwards each typed result into these
 * untyped callbacks.
 */
package uts.sdk.modules.ecanVpnDetector

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * 获取是否开启VPN
 */
open class GetVPNStatusOptionsJSONObject : UTSJSONObject() {
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
