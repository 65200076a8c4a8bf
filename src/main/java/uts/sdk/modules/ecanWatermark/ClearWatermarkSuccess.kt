package uts.sdk.modules.ecanWatermark

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Result passed to ClearWatermarkOptions.success.
 */
open class ClearWatermarkSuccess(
    @JsonNotNull open var errCode: Number,
    @JsonNotNull open var message: String,
) : UTSObject()
