package uts.sdk.modules.ecanYwxCa

import io.dcloud.uniapp.IUniError

/**
 * YWXCA 接口回调错误结果(失败)
 */
@Suppress("UNUSED")
interface YWXCAFail : IUniError {
    /**
     * 错误码
     */
    override var errCode: Number;
}
