/*
 * JSON form of the clear options, which clearWatermarkByJs turns into ClearWatermarkOptions.
 */
package uts.sdk.modules.ecanWatermark

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ClearWatermarkOptionsJSONObject : UTSJSONObject() {
    /**
     * The wrapper lambdas skip null callbacks through safe calls.
     */
    var success: UTSCallback? = null
    /**
     * 接口调用失败的回调
     */
    var fail: UTSCallback? = null
    /**
     * 接口调用完成的回调
     */
    var complete: UTSCallback? = null
}
