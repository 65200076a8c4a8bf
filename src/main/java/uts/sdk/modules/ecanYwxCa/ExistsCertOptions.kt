package uts.sdk.modules.ecanYwxCa

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSObject

/**
 * 查询证书是否存在方法配置项 (ExistsCert)
 */
open class ExistsCertOptions(
  /** 用户手机号 */
  open var userPhone: String? = null,
  open var success: ((res: ExistsCertResult) -> Unit)? = null,
  /** 失败或异常回调函数 */
  open var fail: ((error: UniError) -> Unit)? = null,
  /** 接口调用结束的回调函数 */
  open var complete: ((res: Any?) -> Unit)? = null,
) : UTSObject()
