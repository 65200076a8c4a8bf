/*
 * Typed callbacks for clearWatermark, since clearing takes no other input.
 */
package uts.sdk.modules.ecanWatermark

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

/**
 * Success and complete both get a ClearWatermarkSuccess, even when there was no watermark to
 * remove.
 */
open class ClearWatermarkOptions(
    var success: ((options: ClearWatermarkSuccess) -> Unit)? = null,
    /**
     * 接口调用失败的回调
     */
    var fail: ((error: UniError) -> Unit)? = null,
    /**
     * 接口调用完成的回调
     */
    var complete: ((res: Any) -> Unit)? = null
) : UTSObject()
