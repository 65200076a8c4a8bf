/*
 * Reports whether a VPN is active by scanning the connectivity manager's networks for VPN
 * transport. With no app context it sends error 1001 to fail and then to complete. Otherwise
 * success and then complete receive the result. getVPNStatusByJs wraps script callbacks into typed
 * options for this path.
 */
package uts.sdk.modules.ecanVpnDetector

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA

val UniErrorSubject: String = "uni-getVPNStatus";

val UniErrors = Map<Number, String>(
    _uA(
        _uA(1001, "getVPNStatus:fail getAppContext is null"),
        _uA(1002, "getVPNStatus:fail not support")
    )
)

val getVPNStatus: (options: GetVPNStatusOptions) -> Unit = fun(options: GetVPNStatusOptions): Unit {
    val context = UTSAndroid.getAppContext();
    if (context == null) {
        val errorOptions = GetDeviceIdFailImpl(1001)
        options.fail?.invoke(errorOptions)
        options.complete?.invoke(errorOptions)
    } else {
        val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager;
        val networks = cm.allNetworks
        var hasVPN = false
        // Stops at the first VPN network; a network whose capabilities are null counts as non-VPN,
        // so an empty network list gives false.
        for (network in networks) {
            val netCap = cm.getNetworkCapabilities(network)
            if (netCap?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
                hasVPN = true;
                break;
            }
        }
        val result = GetVPNStatusSuccess("getVPNStatus:ok", hasVPN)
        options.success?.invoke(result)
        options.complete?.invoke(result)
    }
}

/**
 * 获取是否开启VPN
 */
@Suppress("UNUSED")
fun getVPNStatusByJs(options: GetVPNStatusOptionsJSONObject) {
    // Each untyped script callback is wrapped in a typed lambda; unset callbacks are skipped by
    // the null-safe invoke.
    getVPNStatus(GetVPNStatusOptions(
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
