/*
 * Holds a minimum and a maximum RSSI value as floats; nothing here checks that the minimum stays
 * below the maximum.
 */
package com.prirotix.rfid;

public class RssiRange {

    private float rssiMax;
    private float rssiMin;

    public float getRssiMin() {
        return rssiMin;
    }

    public void setRssiMin(float rssiMin) {
        this.rssiMin = rssiMin;
    }

    public float getRssiMax() {
        return rssiMax;
    }

    public void setRssiMax(float rssiMax) {
        this.rssiMax = rssiMax;
    }
}
