/*
 * Wraps the BJCASDK certificate SDK as callback-style functions for a uni-app Android module. Each
 * function gets the current uni activity, reports code 1001 through fail if there is none, then
 * calls the SDK singleton and reports the outcome through the caller's success and fail callbacks.
 * Some functions also call complete. caCheck and scanLogin chain several steps: they check for a
 * local certificate, update or download it, then either read the OpenId or run QR processing. The
 * shared state is the SDK singleton's server URL, which initYwx sets and which caCheck and
 * scanLogin reset to SZYX. The ByJs functions copy JSON-object options into the typed option
 * classes and forward every callback.
 */
package uts.sdk.modules.ecanYwxCa

import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.values.EnvType

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO

// -----------------------------------------------------------------------------
// 错误主题
// -----------------------------------------------------------------------------
public val UniErrorSubject: String = "uni-ywx-ca"

// -----------------------------------------------------------------------------
// 统一错误码表
// -----------------------------------------------------------------------------
public val UniErrors: Map<Number, String> = Map(_uA(
  _uA(1001, "Context acquisition failed"),
  _uA(1002, "SDK Internal Error"),
  _uA(1003, "Certificate Download Failed"),
  _uA(1004, "Parameter Error")
))

// =============================================================================
// 接口实现: init
// 初始化 SDK，设置环境地址
// =============================================================================
public val initYwx: (options: InitOptions) -> Unit = { options ->
  try {
    // SZYX is the default, so a null or unrecognised envType also selects it.
    var envType = EnvType.SZYX
    // Both "INTEGRATE" and "TEST" map to the same environment. For example, envType "TEST" ends
    // with setServerUrl(EnvType.INTEGRATE).
    if (options.envType == "INTEGRATE" || options.envType == "TEST") {
      envType = EnvType.INTEGRATE
    }
    
    // The setting lives in the SDK singleton, so every later call in this module uses it until
    // caCheck or scanLogin overrides it with SZYX.
    BJCASDK.getInstance().setServerUrl(envType)
    
    options.success?.invoke(_uO("errMsg" to "init:ok"))
  } catch (e: Throwable) {
    // Any Throwable from the block above, including one thrown by the success callback, is
    // reported here with code 1002.
    options.fail?.invoke(YWXCAFailImpl(1002, "SDK初始化异常: ${e}"))
  }
  options.complete?.invoke(_uO("errMsg" to "init:complete"))
}

// =============================================================================
// 接口实现: existsCert
// 判断本地证书是否存在
// =============================================================================
public val existsCert: (options: ExistsCertOptions) -> Unit = { options ->
  var ctx = UTSAndroid.getUniActivity()
  if (ctx == null) {
    // This early return path skips complete. complete fires only once an activity was found.
    options.fail?.invoke(YWXCAFailImpl(1001, null))
  } else {
    try {
      // The SDK checks the local certificate store through the activity context.
      var isExists = BJCASDK.getInstance().existsCert(ctx)
      options.success?.invoke(ExistsCertResult(isExists))
    } catch (e: Throwable) {
      options.fail?.invoke(YWXCAFailImpl(1002, "检查证书异常: ${e}"))
    }
    // Runs after either success or fail in this branch.
    options.complete?.invoke(_uO())
  }
}

// =============================================================================
// 接口实现: certUpdate
// 更新证书
// =============================================================================
public val certUpdate: (options: CertOptions) -> Unit = { options ->
  var ctx = UTSAndroid.getUniActivity()
  var clientId = options.clientId ?: ""
  
  if (ctx == null) {
    // certUpdate never calls complete on any path. Callers get exactly one of success or fail.
    options.fail?.invoke(YWXCAFailImpl(1001, null))
  } else {
    // The first lambda receives the SDK's result string and the second receives a failure message.
    val listener = MyYWXListener(
      { data ->
        // 尝试解析 data
        val parsedData = safeParseJSON(data)
        // data becomes a parsed JSON value when possible, otherwise the raw string.
        options.success?.invoke(_uO("errMsg" to "certUpdate:ok", "data" to parsedData))
      },
      { msg ->
        options.fail?.invoke(YWXCAFailImpl(1003, "更新证书失败: ${msg}"))
      }
    )
    // A missing clientId is sent as an empty string rather than rejected.
    BJCASDK.getInstance().certUpdate(ctx, clientId, listener)
  }
}

// =============================================================================
// 接口实现: certDown
// 下载证书
// =============================================================================
public val certDown: (options: CertOptions) -> Unit = { options ->
  var ctx = UTSAndroid.getUniActivity()
  var clientId = options.clientId ?: ""
  var phone = options.userPhone ?: ""
  
  if (ctx == null) {
    options.fail?.invoke(YWXCAFailImpl(1001, null))
  } else if (phone == "") {
    // Only the phone is checked. An empty clientId is still passed to the SDK.
    options.fail?.invoke(YWXCAFailImpl(1004, "手机号不能为空"))
  } else {
    val listener = MyYWXListener(
      { data ->
        val parsedData = safeParseJSON(data)
        options.success?.invoke(_uO("errMsg" to "certDown:ok", "data" to parsedData))
      },
      { msg ->
        options.fail?.invoke(YWXCAFailImpl(1003, "下载证书失败: ${msg}"))
      }
    )
    // The result arrives through the listener. Like certUpdate, this function never calls
    // complete.
    BJCASDK.getInstance().certDown(ctx, clientId, phone, listener)
  }
}

// =============================================================================
// 接口实现: getOpenId
// 获取 OpenId
// =============================================================================
public val getOpenId: (options: GetOpenIdOptions) -> Unit = { options ->
  var ctx = UTSAndroid.getUniActivity()
  if (ctx == null) {
    options.fail?.invoke(YWXCAFailImpl(1001, null))
  } else {
    try {
      var openId = BJCASDK.getInstance().getOpenId(ctx)
      // A null or empty OpenId counts as a failure, with code 1002 rather than a success carrying
      // "".
      if (openId == null || openId == "") {
        options.fail?.invoke(YWXCAFailImpl(1002, "获取到的OpenId为空"))
      } else {
        options.success?.invoke(GetOpenIdResult(openId))
      }
    } catch (e: Throwable) {
      options.fail?.invoke(YWXCAFailImpl(1002, "获取OpenId异常: ${e}"))
    }
    // Runs after success or fail, but not when no activity was available.
    options.complete?.invoke(_uO())
  }
}

// =============================================================================
// 接口实现: qrDispose
// 扫码签名/登录接口
// =============================================================================
public val qrDispose: (options: QrDisposeOptions) -> Unit = { options ->
  var ctx = UTSAndroid.getUniActivity()
  var clientId = options.clientId ?: ""
  var qrCode = options.qrCode ?: ""
  
  if (ctx == null) {
    options.fail?.invoke(YWXCAFailImpl(1001, null))
  } else {
    val listener = MyYWXListener(
      { data ->
        val parsedData = safeParseJSON(data)
        // Unlike the certificate functions, the success payload here has no errMsg, only result.
        options.success?.invoke(_uO("result" to parsedData))
      },
      { msg ->
        options.fail?.invoke(YWXCAFailImpl(1002, "扫码处理失败: ${msg}"))
      }
    )
    // A missing qrCode is sent as an empty string. The boolean argument is passed as false on this
    // path.
    BJCASDK.getInstance().qrDispose(ctx, clientId, qrCode, false, listener)
  }
}

// =============================================================================
// 接口实现: caCheck
// 一键校验 (更新/下载证书 + 获取 OpenId)
// =============================================================================
public val caCheck: (options: CaCheckOptions) -> Unit = { options ->
  val ctx = UTSAndroid.getUniActivity()
  var clientId = options.clientId ?: ""
  var phone = options.userPhone ?: ""
  
  if (ctx == null) {
    options.fail?.invoke(YWXCAFailImpl(1001, null))
  } else {
    try {
      // This overrides whatever environment initYwx selected, so caCheck always talks to SZYX.
      BJCASDK.getInstance().setServerUrl(EnvType.SZYX)
      
      // The local certificate's existence decides which branch runs: update when one is present,
      // download when it is not.
      var exists = BJCASDK.getInstance().existsCert(ctx)
      
      // 内部闭包，获取 OpenId 并返回
      val fetchId = { message: String ->
         var openId = BJCASDK.getInstance().getOpenId(ctx)
         options.success?.invoke(CaCheckResult(openId ?: "", message))
      }

      // In the update branch every outcome still ends in fetchId, because a local certificate
      // already exists. Only the message text differs.
      if (exists) {
        // 更新证书
        val listener = MyYWXListener(
          { data ->
            val json = JSON.parse(data) as UTSJSONObject
            // data 中 status 为 "0" 表示更新成功
            if (json.getString("status") == "0") {
              // The status field is read from the parsed response. Exactly "0" selects the updated
              // message.
              fetchId("一键校验成功(已更新)")
            } else {
              fetchId("一键校验成功(更新失败但本地存在)")
            }
          },
          { msg ->
             // 更新失败仍继续返回 OpenId
             fetchId("一键校验成功(更新失败但本地存在)")
          }
        )
        BJCASDK.getInstance().certUpdate(ctx, clientId, listener)
      } else {
        // 下载证书
        val listener = MyYWXListener(
          { data ->
            try {
              // A download response of {"status":"0"} leads to fetchId. Any other status reports
              // fail with the response's message field, falling back to a default text.
              val json = JSON.parse(data) as UTSJSONObject
              if (json.getString("status") == "0") {
                fetchId("一键校验成功(新下载)")
              } else {
                options.fail?.invoke(YWXCAFailImpl(1003, json.getString("message") ?: "下载证书响应错误"))
              }
            } catch (e: Throwable) {
              // If the download response cannot be parsed or cast, it is treated as a successful
              // download and the OpenId is still fetched.
              fetchId("一键校验成功(新下载)")
            }
          },
          { msg ->
            options.fail?.invoke(YWXCAFailImpl(1003, "下载证书失败: ${msg}"))
          }
        )
        BJCASDK.getInstance().certDown(ctx, clientId, phone, listener)
      }
    } catch (e: Throwable) {
      // Catches exceptions raised while this function itself runs the setup and SDK calls,
      // reporting them with code 1002. Like certUpdate, caCheck never calls complete.
      options.fail?.invoke(YWXCAFailImpl(1002, "一键校验异常: ${e}"))
    }
  }
}

// =============================================================================
// 接口实现: scanLogin
// 一键校验+扫码取证
// =============================================================================
public val scanLogin: (options: ScanLoginOptions) -> Unit = { options ->
  val ctx = UTSAndroid.getUniActivity()
  var clientId = options.clientId ?: ""
  var phone = options.userPhone ?: ""
  var qrCode = options.qrCode ?: ""
  
  if (ctx == null) {
    options.fail?.invoke(YWXCAFailImpl(1001, null))
  } else if (clientId == "" || phone == "" || qrCode == "") {
    // All three inputs must be non-empty before any SDK call is made, so a missing value fails
    // with code 1004.
    options.fail?.invoke(YWXCAFailImpl(1004, "clientId, userPhone, qrCode 不能为空"))
  } else {
    // Forces the SZYX environment, as caCheck does. This call sits outside any try block.
    BJCASDK.getInstance().setServerUrl(EnvType.SZYX)
    
    // 内部闭包，执行扫码
    val doScan = { initialMessage: String ->
       // 调用 qrDispose 进行实际扫码/取证动作
       val listener = MyYWXListener(
         { data ->
            val json = JSON.parse(data) as UTSJSONObject
            // On status "0" the result object has a fixed code "1001" and the SDK response's
            // message text.
            if (json.getString("status") == "0") {
              // result 字段结构固定
              options.success?.invoke(_uO(
                "errMsg" to "scanLogin:ok",
                "message" to initialMessage,
                "result" to _uO("code" to "1001", "msg" to json.getString("message"))
              ))
            } else {
              // A non-zero scan status reports code 1003 with the response message, or a default
              // text when message is absent.
              options.fail?.invoke(YWXCAFailImpl(1003, json.getString("message") ?: "新下载证书响应错误"))
            }
         },
         { msg ->
            options.fail?.invoke(YWXCAFailImpl(1002, "扫码登录处理失败: ${msg}"))
         }
       )
       BJCASDK.getInstance().qrDispose(ctx, clientId, qrCode, false, listener)
    }

    // As in caCheck, an existing certificate triggers an update and a missing one triggers a
    // download. Both branches can reach doScan.
    var exists = BJCASDK.getInstance().existsCert(ctx)
    
    if (exists) {
       // 更新证书
       val listener = MyYWXListener(
         { data ->
           val json = JSON.parse(data) as UTSJSONObject
           // Every update outcome, including the failure callback below, still proceeds to doScan
           // with a message naming the outcome.
           if (json.getString("status") == "0") {
             doScan("扫码登录成功(已更新证书)")
           } else {
             // 更新失败也继续扫码登录
             doScan("扫码登录成功(更新失败但尝试登录)")
           }
         },
         { msg ->
            doScan("扫码登录成功(更新失败但尝试登录)")
         }
       )
       // The update result reaches the listener above, which then starts the QR step.
       BJCASDK.getInstance().certUpdate(ctx, clientId, listener)
    } else {
       // 下载证书
       val listener = MyYWXListener(
         { data ->
           try {
             val json = JSON.parse(data) as UTSJSONObject
             // A download with status "0" proceeds to the scan. Any other status stops with fail
             // code 1003 and no scan.
             if (json.getString("status") == "0") {
               doScan("扫码登录成功(新下载证书)")
             } else {
               options.fail?.invoke(YWXCAFailImpl(1003, json.getString("message") ?: "新下载证书响应错误"))
             }
           } catch (e: Throwable) {
             // An unparseable download response is treated as success and the scan still runs.
             doScan("扫码登录成功(新下载证书)")
           }
         },
         { msg ->
            options.fail?.invoke(YWXCAFailImpl(1003, "新下载证书失败: ${msg}"))
         }
       )
       // The download result reaches the listener above, which decides whether doScan runs.
       BJCASDK.getInstance().certDown(ctx, clientId, phone, listener)
    }
  }
}

// =============================================================================
// 辅助工具: 安全解析 JSON
// =============================================================================
public fun safeParseJSON(jsonStr: String): Any {
  // Any exception from JSON.parse is turned into null so the caller gets a value instead of an
  // exception.
  var parsed = try {
    JSON.parse(jsonStr)
  } catch (e: Throwable) {
    null
  }
  
  // If parse succeeds, the parsed value is returned. If it threw or returned null, the original
  // text comes back, so "{\"a\":1}" yields an object while unparseable text yields itself.
  if (parsed != null) {
    return parsed
  } else {
    return jsonStr
  }
}

// =============================================================================
// 导出接口供外部调用
// =============================================================================

fun initYwxByJs(options: InitOptionsJSONObject) {
  // Copies envType and wraps each callback so results reach the JS-facing options object
  // unchanged.
  initYwx(InitOptions(
    envType = options.envType,
    success = { res -> options.success?.invoke(res) },
    fail = { err -> options.fail?.invoke(err) },
    complete = { res -> options.complete?.invoke(res) }
  ))
}

fun existsCertByJs(options: ExistsCertOptionsJSONObject) {
  // Builds ExistsCertOptions from the JS object, copying userPhone and forwarding the three
  // callbacks.
  existsCert(ExistsCertOptions(
    userPhone = options.userPhone,
    success = { res -> options.success?.invoke(res) },
    fail = { err -> options.fail?.invoke(err) },
    complete = { res -> options.complete?.invoke(res) }
  ))
}

fun certUpdateByJs(options: CertOptionsJSONObject) {
  // Copies clientId and userPhone. Null values stay null until certUpdate substitutes empty
  // strings.
  certUpdate(CertOptions(
    clientId = options.clientId,
    userPhone = options.userPhone,
    success = { res -> options.success?.invoke(res) },
    fail = { err -> options.fail?.invoke(err) },
    complete = { res -> options.complete?.invoke(res) }
  ))
}

fun certDownByJs(options: CertOptionsJSONObject) {
  // Same mapping as certUpdateByJs. The empty-phone check happens inside certDown.
  certDown(CertOptions(
    clientId = options.clientId,
    userPhone = options.userPhone,
    success = { res -> options.success?.invoke(res) },
    fail = { err -> options.fail?.invoke(err) },
    complete = { res -> options.complete?.invoke(res) }
  ))
}

fun getOpenIdByJs(options: GetOpenIdOptionsJSONObject) {
  // No fields are copied because GetOpenIdOptions is built here from callbacks only.
  getOpenId(GetOpenIdOptions(
    success = { res -> options.success?.invoke(res) },
    fail = { err -> options.fail?.invoke(err) },
    complete = { res -> options.complete?.invoke(res) }
  ))
}

fun qrDisposeByJs(options: QrDisposeOptionsJSONObject) {
  // Copies clientId and qrCode. qrDispose itself replaces nulls with empty strings.
  qrDispose(QrDisposeOptions(
    clientId = options.clientId,
    qrCode = options.qrCode,
    success = { res -> options.success?.invoke(res) },
    fail = { err -> options.fail?.invoke(err) },
    complete = { res -> options.complete?.invoke(res) }
  ))
}

fun caCheckByJs(options: CaCheckOptionsJSONObject) {
  // Copies clientId and userPhone. The certificate and OpenId chain runs entirely inside caCheck.
  caCheck(CaCheckOptions(
    clientId = options.clientId,
    userPhone = options.userPhone,
    success = { res -> options.success?.invoke(res) },
    fail = { err -> options.fail?.invoke(err) },
    complete = { res -> options.complete?.invoke(res) }
  ))
}

fun scanLoginByJs(options: ScanLoginOptionsJSONObject) {
  // Copies all three inputs. scanLogin rejects the call with code 1004 if any of them ends up
  // empty.
  scanLogin(ScanLoginOptions(
    clientId = options.clientId,
    userPhone = options.userPhone,
    qrCode = options.qrCode,
    success = { res -> options.success?.invoke(res) },
    fail = { err -> options.fail?.invoke(err) },
    complete = { res -> options.complete?.invoke(res) }
  ))
}
