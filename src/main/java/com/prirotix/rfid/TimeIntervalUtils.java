/*
 * Enforces a minimum gap between actions: updateTime records the wall-clock time, then waitTime
 * blocks, or getWaitTime reports, until interval milliseconds have passed since then.
 */
package com.prirotix.rfid;

import android.os.SystemClock;

class TimeIntervalUtils {

    private long time;

    private long interval;


    public TimeIntervalUtils() {
    }


    public TimeIntervalUtils(long interval) {
        this.interval = interval;
    }

    public void updateTime() {
        this.time = System.currentTimeMillis();
    }


    public void waitTime() {
        long diff = System.currentTimeMillis() - this.time;
        // With interval 500 and 200 ms elapsed, this sleeps 300 ms, and getWaitTime returns 300.
        if (diff <= this.interval) {
            SystemClock.sleep(this.interval - diff);
        }
    }

    public long getWaitTime() {
        long diff = System.currentTimeMillis() - this.time;
        if (diff > this.interval) {
            return 0L;
        }
        return this.interval - diff;
    }


}
