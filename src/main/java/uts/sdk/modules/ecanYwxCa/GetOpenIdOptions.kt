package uts.sdk.modules.ecanYwxCa

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

/**
 * 获取OpenID方法配置项 (GetOpenId)
 */
open class GetOpenIdOptions (
  /** 成功回调函数 */
  open var success: ((res: GetOpenIdResult) -> Unit)? = null,
  /** 失败回调函数 */
  open var fail: ((error: UniError) -> Unit)? = null,
  /** 完成回调函数 */
  open var complete: ((res: Any?) -> Unit)? = null,
) : UTSObject()
