/*
 * Result holder for DecodeListener.onSetDecode; unlike ObtainedInformation, its key is a String,
 * kept alongside the success flag, integer value and error status, all stored without checks.
 */
package com.prirotix.rfid;

public class ObtainedInformationBarCode {
    private boolean isSuccess;
    private int value;
    private int err_status;
    private String key;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getErr_status() {
        return err_status;
    }

    public void setErr_status(int err_status) {
        this.err_status = err_status;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
