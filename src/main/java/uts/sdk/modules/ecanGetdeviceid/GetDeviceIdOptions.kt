package uts.sdk.modules.ecanGetdeviceid

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

/**
 * 获取设备唯一标识
 */
open class GetDeviceIdOptions(
    open var success: ((res: GetDeviceIdSuccess) -> Unit)? = null,
    open var fail: ((error: UniError) -> Unit)? = null,
    open var complete: ((result: Any) -> Unit)? = null
) : UTSObject();
