/*
 * Holds one int array, stored by reference, for DataListener.onCheckAntennasEnable.
 */
package com.prirotix.rfid;

public class AntennasEnable {
    private int[] ants;
    public int[] getAnts(){
        return ants;
    }

    public void setAnts(int[] ants){
        this.ants= ants;
    }
}
