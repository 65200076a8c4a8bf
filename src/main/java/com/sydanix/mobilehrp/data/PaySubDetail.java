/*
 * Holds one payment's fee breakdown as two parallel five-slot string arrays, one for detail words
 * and one for detail amounts. The slots are filled one at a time or the arrays are replaced whole,
 * and a fee count is kept on its own.
 */
package com.sydanix.mobilehrp.data;

import java.io.Serializable;

public class PaySubDetail implements Serializable {
    int feeNum;
    String[] feeDetailWords = new String[5];
    String [] feeDeatailNum = new String[5];

    /**
     * Position must be within the current array's length, which is 0 to 4 for the default array,
     * or an ArrayIndexOutOfBoundsException is thrown; the same holds for setSingleDetailNum.
     */
    public void setSingleDetailWords(String detailWord, int position) {

        this.feeDetailWords[position] = detailWord;

    }

    public void setSingleDetailNum(String detailNum, int position) {

        this.feeDeatailNum[position] = detailNum;
    }

    /**
     * Returns the live array, so writes through it change this object.
     */
    public String[] getFeeDetailWords() {
        return feeDetailWords;
    }

    public void setFeeDetailWords(String[] feeDetailWords) {
        this.feeDetailWords = feeDetailWords;
    }

    public String[] getFeeDeatailNum() {
        return feeDeatailNum;
    }

    public void setFeeDeatailNum(String[] feeDeatailNum) {
        this.feeDeatailNum = feeDeatailNum;
    }

    public int getFeeNum() {
        return feeNum;
    }

    public void setFeeNum(int feeNum) {
        this.feeNum = feeNum;
    }
}
