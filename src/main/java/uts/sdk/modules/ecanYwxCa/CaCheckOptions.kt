package uts.sdk.modules.ecanYwxCa

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

/**
 * 录入手机号确认方法配置项 (CaCheck)
 */
open class CaCheckOptions (
  /** 平台分配给APP的唯一标识符 */
  open var clientId: String? = null,
  /** 用户手机号 */
  open var userPhone: String? = null,
  /** 成功回调函数 */
  open var success: ((res: CaCheckResult) -> Unit)? = null,
  /** 失败回调函数 */
  open var fail: ((error: UniError) -> Unit)? = null,
  /** 完成回调函数 */
  open var complete: ((res: Any?) -> Unit)? = null,
) : UTSObject()
