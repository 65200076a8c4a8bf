/*
 * Callback pair that delivers either a result string or an error string.
 */
package com.sydanix.mobilehrp.myInterface;

public interface DataCallback {
    void onSuccess(String data);
    void onError(String error);
}
