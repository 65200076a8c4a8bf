package uts.sdk.modules.ecanVpnDetector

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

/**
 * 获取是否开启VPN
 */
open class GetVPNStatusOptions(
    open var success: ((res: GetVPNStatusSuccess) -> Unit)? = null,
    open var fail: ((error: UniError) -> Unit)? = null,
    open var complete: ((result: Any) -> Unit)? = null
) : UTSObject();
