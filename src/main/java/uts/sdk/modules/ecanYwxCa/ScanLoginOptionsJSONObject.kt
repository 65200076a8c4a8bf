/*
 * Holds the options for a scan-login call: three optional strings plus success, fail and complete
 * callbacks, all nullable and null until set, as properties of a UTSJSONObject subclass.
 */
package uts.sdk.modules.ecanYwxCa

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

@Suppress("UNUSED")
open class ScanLoginOptionsJSONObject : UTSJSONObject() {

    /**
     * 第三方厂商标识id
     */
    var clientId: String? = null

    /**
     * 用户手机号码
     */
    var userPhone: String? = null

    /**
     * 扫码结果
     */
    var qrCode: String? = null

    /**
     * 接口调用成功的回调函数
     */
    var success: UTSCallback? = null

    /**
     * 接口调用失败的回调函数
     */
    var fail: UTSCallback? = null

    /**
     * 接口调用结束的回调函数（调用成功、失败都会执行）
     */
    var complete: UTSCallback? = null
}
