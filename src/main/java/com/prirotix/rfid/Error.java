/*
 * Carries an integer error status delivered through DataListener.onError.
 */
package com.prirotix.rfid;

public class Error {
    private int err_status;

    public int getErr_status() {
        return err_status;
    }

    public void setErr_status(int err_status) {
        this.err_status = err_status;
    }

}
