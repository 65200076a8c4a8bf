/*
 * Result holder for DataListener.onSetParameters: a success flag, an integer value, an error
 * status and an integer key, all plain fields whose setters store values without checks.
 */
package com.prirotix.rfid;

public class InformationSet {
    private boolean isSuccess;
    private int value;
    private int err_status;
    private int key;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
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

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
