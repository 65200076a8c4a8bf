/*
 * Typed options for adding a watermark: the text lines, optional style values, and success, fail
 * and complete callbacks that addWatermark calls with its result.
 */
package uts.sdk.modules.ecanWatermark

import io.dcloud.uniapp.UniError
import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * When a style field is null, Index.kt uses 14 for font size, #333333 for color, -30 for rotation,
 * 120 dp for spacing and 0.1 for opacity.
 */
open class AddWatermarkOptions(
    @JsonNotNull
    var /**
     * 水印文本数组
     */
    text: UTSArray<String>,
    var /**
     * 水印字体颜色，16进制
     */
    color: String? = null,
    var /**
     * 字体大小
     */
    fontSize: Number? = null,
    var /**
     * 旋转角度，负数为逆时针
     */
    rotate: Number? = null,
    var /**
     * 水印间距
     */
    spacing: Number? = null,
    var /**
     * 透明度
     */
    opacity: Number? = null,
    var success: ((options: AddWatermarkSuccess) -> Unit)? = null,
    /**
     * 接口调用失败的回调
     */
    var fail: ((error: UniError) -> Unit)? = null,
    /**
     * 接口调用完成的回调
     */
    var complete: ((res: Any) -> Unit)? = null
) : UTSObject()
