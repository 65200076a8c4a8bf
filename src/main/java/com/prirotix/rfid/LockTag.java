/*
 * Carries one integer lock type for DataListener.onLockTag.
 */
package com.prirotix.rfid;

public class LockTag {
    private int lockType;

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }


}
