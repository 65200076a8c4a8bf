/*
 * Builds a device identifier by joining the normalised secure Android ID with the hardware serial.
 * getDeviceId reports it through success then complete, or sends error 1001 to fail then complete
 * if there is no context or the lookup throws. getDeviceIdSync returns the ID directly, with an
 * empty ID in those cases. The ByJs functions only forward to these.
 */
package uts.sdk.modules.ecanGetdeviceid

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.console
import io.dcloud.uts.toLowerCase
import io.dcloud.uts.toString

val UniErrorSubject: String = "uni-getDeviceId";

val UniErrors = Map<Number, String>(
    _uA(
        _uA(1001, "getDeviceId:fail getAppContext is null"),
        _uA(1002, "getDeviceId:fail not support")
    )
)

/**
 * Turns a value into trimmed text and maps empty, "null", "unknown" or "undefined" in any letter
 * case to an empty string; for example " Unknown " gives "" and " ab1 " gives "ab1".
 */
fun getValue(value: Any): String {
    var target = value.toString(10);
    target = target.trim()
    val target_lowCase = target.toLowerCase()
    if (target == "" || target_lowCase == "null" || target_lowCase == "unknown" || target_lowCase == "undefined") {
        return ""
    } else {
        return target
    }
}

fun getSerialId(context: Context): String {
    var serialIdS = getValue(Build.SERIAL)
    if (ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        // getSerial is only tried when READ_PHONE_STATE is granted; if it throws, the error is
        // logged and the Build.SERIAL value is used instead.
        try {
            val serial = getValue(Build.getSerial())
            // an empty serial falls back to Build.SERIAL
            if (serial != "") {
                return serial
            }
        } catch (e: Throwable) {
            console.error("getSerial failed", e)
        }
    }

    return serialIdS
}

val getDeviceId: (options: GetDeviceIdOptions) -> Unit = fun(options: GetDeviceIdOptions): Unit {
    val context = UTSAndroid.getAppContext();
    if (context == null) {
        val errorOptions = GetDeviceIdFailImpl(1001)
        options.fail?.invoke(errorOptions)
        options.complete?.invoke(errorOptions)
    } else {
        try {
            var id: String = Settings.Secure.getString(context!!.getContentResolver(),Settings.Secure.ANDROID_ID)
            // Either part may be empty, so the ID can be just one of them or empty; for example
            // ANDROID_ID "a1" and no serial give "a1".
            id = getValue(id) + getSerialId(context)
            val result = GetDeviceIdSuccess("getDeviceId:ok", id)
            options.success?.invoke(result)
            options.complete?.invoke(result)
        } catch(e: Throwable) {
            val errorOptions = GetDeviceIdFailImpl(1001)
            options.fail?.invoke(errorOptions)
            options.complete?.invoke(errorOptions)
        }
    }
}

val getDeviceIdSync: () -> GetDeviceIdResult = fun(): GetDeviceIdResult {
    val context = UTSAndroid.getAppContext();
    if (context == null) {
        return GetDeviceIdResult("")
    } else {
        try {
            var id: String = Settings.Secure.getString(context!!.getContentResolver(),Settings.Secure.ANDROID_ID)
            id = getValue(id) + getSerialId(context)
            return GetDeviceIdResult(id)
        } catch(e: Throwable) {
            return GetDeviceIdResult("")
        }
    }
    
}

/**
 * 获取设备唯一标识
 */
@Suppress("UNUSED")
fun getDeviceIdByJs(options: GetDeviceIdOptionsJSONObject) {
    // Wraps each untyped script callback in a typed lambda so getDeviceId can call it; unset
    // callbacks are skipped by the null-safe invoke.
    getDeviceId(GetDeviceIdOptions(
        success = {
            result -> options.success?.invoke(result)
        },
        fail = {
            error -> options.fail?.invoke(error)
        },
        complete = {
            result -> options.complete?.invoke(result)
        }
    ))
}

/**
 * 获取设备唯一标识
 */
@Suppress("UNUSED")
fun getDeviceIdSyncByJs(): GetDeviceIdResult {
    return getDeviceIdSync();
}
