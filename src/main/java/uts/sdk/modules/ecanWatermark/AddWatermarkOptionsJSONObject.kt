/*
 * Untyped JSON form of the add options; addWatermarkByJs copies it field by field into
 * AddWatermarkOptions and wraps each callback.
 */
package uts.sdk.modules.ecanWatermark

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AddWatermarkOptionsJSONObject : UTSJSONObject() {
    /**
     * Being lateinit, text must be set before addWatermarkByJs reads it, or that read throws.
     */
    lateinit var /**
     * 水印文本数组
     */
    text: UTSArray<String>
    var /**
     * 水印字体颜色，16进制
     */
    color: String? = null
    var /**
     * 字体大小
     */
    fontSize: Number? = null
    var /**
     * 旋转角度，负数为逆时针
     */
    rotate: Number? = null
    var /**
     * 水印间距
     */
    spacing: Number? = null
    var /**
     * 透明度
     */
    opacity: Number? = null
    /**
     * Each callback may stay null and, when set, gets the same result object as the typed callback
     * it stands behind.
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
