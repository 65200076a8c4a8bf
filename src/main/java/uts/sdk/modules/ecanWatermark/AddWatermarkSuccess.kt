package uts.sdk.modules.ecanWatermark

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Result passed to AddWatermarkOptions.success.
 */
open class AddWatermarkSuccess(
    @JsonNotNull open var errCode: Number,
    @JsonNotNull open var message: String,
) : UTSObject()
