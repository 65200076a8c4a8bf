/*
 * Pairs an integer signal level with an integer error status, both zero until set; the class gives
 * neither value a meaning.
 */
package com.prirotix.rfid;

public class SearchData {

    private int signalLevel;
    private int err_status;

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public int getErr_status() {
        return err_status;
    }

    public void setErr_status(int err_status) {
        this.err_status = err_status;
    }

}
