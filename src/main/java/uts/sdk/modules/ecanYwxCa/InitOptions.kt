package uts.sdk.modules.ecanYwxCa

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

/**
 * 初始化方法配置项 (Init)
 */
open class InitOptions (
  /** 接入环境类型 */
  open var envType: String? = null,
  /** 成功回调函数 */
  open var success: ((res: Any?) -> Unit)? = null,
  /** 失败回调函数 */
  open var fail: ((error: UniError) -> Unit)? = null,
  /** 完成回调函数 */
  open var complete: ((res: Any?) -> Unit)? = null,
) : UTSObject()
