/*
 * Implements the reader interface for the RodinBell module. Almost every operation hands back a
 * fixed result without reaching any hardware: -6, -1, 0, null, an empty string or false. The only
 * state is one static callback, an inventory flag, and two runnables that are posted to a
 * main-thread Handler. startInventory and iso180006BInventory post these runnables, and
 * stopInventory clears the flag and removes both. Because isReaderInit is hard-wired to true, each
 * guarded method always takes its first branch, while the connection queries such as isConnected
 * report false.
 */
package com.obrovik.usdk.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.obrovik.usdk.bean.AuthRes;
import com.obrovik.usdk.bean.CustomRegionBean;
import com.obrovik.usdk.bean.ParterInfo;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.Tag6B;
import com.obrovik.usdk.bean.Tag6C;
import com.obrovik.usdk.bean.WorkRegion;
import com.obrovik.usdk.ble.scan.BarcodeCallback;
import com.obrovik.usdk.listener.DataCallback;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;
import com.obrovik.usdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RFIDRodinBellImpl implements RFIDFactory {
    private static final String TAG = "RFIDRodinBellImpl";
    /**
     * Static, so it is shared by every instance: registering on any instance replaces the callback
     * for all of them.
     */
    private static IRfidCallback mIRfidCallback;
    /**
     * This starts as true and nothing shown ever changes it, so log() always writes; enableLog
     * does not touch it.
     */
    private boolean isDebug = true;


    private int currentReadId = -1;

    // InventoryRunnable
    private InventoryRunnable mInventroyRunnable = new InventoryRunnable();
    private class InventoryRunnable implements Runnable {
        @Override
        public void run() {

            // Removes any further queued posts of this same runnable. It never posts itself again,
            // so one post produces exactly one run.
            mHandler.removeCallbacks(this);
        }
    }
    private Inventory6BRunnable mInventroy6BRunnable = new Inventory6BRunnable();
    private class Inventory6BRunnable implements Runnable {
        @Override
        public void run() {

            // Same pattern as the 6C runnable: each run drops any copies still queued and does not
            // reschedule.
            mHandler.removeCallbacks(this);
        }
    }
    /**
     * Set to true by startInventory and iso180006BInventory, and set back to false by
     * stopInventory.
     */
    private boolean inventoryFlag;

    /**
     * Bound to the main looper, so the posted runnables run on the UI thread whichever thread
     * calls start or stop.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    /**************************************************************************************/
    /*****************************************get module infor*****************************/
    /**************************************************************************************/

    @Override
    public String getModule() {
        return "RodinBell";
    }

    /**
     * The argument is ignored; logging is decided only by isDebug.
     */
    @Override
    public void enableLog(boolean mEnableLog) {
    }


    private void log(String text) {
        if (isDebug) LogUtils.v(TAG, text);
    }

    @Override
    public void registerCallback(IRfidCallback AIDLRfidCallBack, int callBacktype) {
        // A null argument leaves the existing callback in place, and callBacktype is ignored, so
        // only one callback is ever held.
        if (AIDLRfidCallBack != null) {
            mIRfidCallback = AIDLRfidCallBack;
        }
    }

    @Override
    public void unregisterCallback(IRfidCallback AIDLRfidCallBack, int callBacktype) {
        try {
            // Compares by reference: a different object, even an equal one, leaves the stored
            // callback untouched.
            if (AIDLRfidCallBack != null && mIRfidCallback == AIDLRfidCallBack) {
                mIRfidCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int scanRfid() {
        return -1;
    }


    @Override
    public int startInventory(int loc) {
        log("customizedSessionTargetInventory, btSession:" + loc);
        // Since isReaderInit always returns true, this branch always runs: the flag is set, the
        // runnable is posted, and 0 is returned.
        if (isReaderInit()) {
            inventoryFlag = true;
            mHandler.post(mInventroyRunnable);
            return 0;
        } else return -1;
    }

    @Override
    public int stopInventory() {
        // Both runnables are removed, so a pending 6B inventory post is cancelled here as well.
        inventoryFlag = false;
        this.mHandler.removeCallbacks(mInventroyRunnable);
        this.mHandler.removeCallbacks(mInventroy6BRunnable);
        return 0;
    }

    @Override
    public String getFirmwareVersion() {
        // Both paths return an empty string; the only difference is the extra log line.
        if (isReaderInit()) {
            log("getFirmwareVersion");
            return "";
        }
        return "";
    }


    @Override
    public int startRead() {
        return -1;
    }

    @Override
    public RfidDate getFrequencyRegion() {
        if (isReaderInit()) {
            return null;
        } else return null;
    }


    @Override
    public String getReaderTemperature() {
        if (isReaderInit()) {
            return null;
        } else return null;
    }


    @Override
    public int setInventoryWithStartQvalue(int loc) {
        return 0;
    }

    @Override
    public int getInventoryWithMaxQvalue() {
        return 0;
    }

    @Override
    public int getInventoryWithMinQvalue() {
        return 0;
    }

    @Override
    public AuthRes authenticate(String cardID, String authKey) {
        // Returns code -6 with two empty strings and does not use cardID or authKey.
        return new AuthRes(-6, "", "");
    }


    @Override
    public ArrayList<Tag6B> iso180006BInventory() {
        // Posts the 6B runnable but returns null instead of a list, so callers must expect null.
        if (isReaderInit()) {
            inventoryFlag = true;
            mHandler.post(mInventroy6BRunnable);
        }
        return null;
    }

    @Override
    public Tag6B iso180006BInventorySingle() {
        return null;
    }

    @Override
    public int iso180006BWriteTag(String uid, int startAddr, int length, String data) {
        if (isReaderInit()) {
        }
        return -1;
    }

    @Override
    public int killTag(String cardID, String pwd) {
        if (isReaderInit()) {
        }
        return -1;
    }

    @Override
    public int lockTag(String cardID, String pwd, int lockID1, int lockID2) {
        if (isReaderInit()) {
        }
        return -1;
    }

    @Override
    public int lockbyTID(int lockId1, String tid, int lockID2, int lockID3, String pwd) {
        return -6;
    }

    @Override
    public String readTag(String pass, int loc, int pAddr, int readbyteCount,
                          String pwd) {
        if (isReaderInit()) {
        }
        return "";
    }

    @Override
    public int writeTag(String pass, String bWirteStr, int loc, int pAddr, String pwd) {
        if (isReaderInit()) {
        }
        return -1;
    }

    @Override
    public int startInventoryLed(int loc, List<String> idlist) {
        return -6;
    }

    @Override
    public int startInventoryLedMix(int loc, List<String> idlist) {
        return -6;
    }

    @Override
    public int stopInventoryLed() {
        return -1;
    }

    @Override
    public boolean connectCom() {
        log("connectCom");
        // Blocks the calling thread for 150 ms before returning false; if called on the main
        // thread, the UI stalls for that time.
        SystemClock.sleep(150L);
        return false;
    }

    @Override
    public boolean connectComJust() {
        return false;
    }

    @Override
    public int setInventoryParameter(RfidParameter inventoryParameter) {
        return -1;
    }

    @Override
    public RfidParameter getInventoryParameter() {
        return null;
    }

    @Override
    public int inventorySingle() {
        return -1;
    }

    @Override
    public int getInventoryWithStartQvalue() {
        return 0;
    }

    @Override
    public int setInventorySingleEntryRssiLimit(int btArrValue) {
        return -6;
    }

    @Override
    public int resetConfigToDefaults() {
        return -6;
    }

    /**
     * The parameter names differ from the interface's; values bind by position.
     */
    @Override
    public int inventoryOnce(int signalValue, int timeoutUs, int tx, int freqCode, int blind, int changePowerDelay) {
        return -6;
    }

    @Override
    public int inventoryOnceMix(int signalValue, int timeoutUs, int tx, int freqCode, int blind, byte[] sad, int sadl, String iad) {
        return -6;
    }

    @Override
    public int setInventoryWithTarget(int enumMode) {
        return -6;
    }

    @Override
    public int getInventoryWithTarget() {
        return -6;
    }

    @Override
    public int getModuleType() {
        return -6;
    }

    @Override
    public boolean soundInit(Context context) {
        return false;
    }

    @Override
    public int soundPlay() {
        return -1;
    }

    @Override
    public int protectedMode(String accessPwd, int saveFlags, String protectCode) {
        return -6;
    }

    @Override
    public int iso180006BLockTag(String uid, int loc) {
        // Both branches return -1, so the guard does not change the result.
        if (isReaderInit()) {
            return -1;
        } else return -1;
    }

    @Override
    public int iso180006BQueryLockTag(String cardID, int startAddr, int loc) {
        if (isReaderInit()) {
            return -1;
        } else return -1;
    }

    @Override
    public String iso180006BReadTag(String uid, int startAddr, int readByteCount) {
        if (isReaderInit()) {
        }
        return "";
    }

    @Override
    public int setQueryMode(int mode) {
        return -1;
    }

    @Override
    public int getQueryMode() {
        return 0;
    }

    @Override
    public int sendCommand(byte[] sndCMD) {
        // Returns 0 every time, because isReaderInit is always true.
        if (isReaderInit()) {
            return 0;
        }
        return -1;
    }

    @Override
    public int enableRF(boolean onE) {
        return -6;
    }

    @Override
    public int setScanInterval(int value) {
        // Would return -1 if the reader were not initialised; with the fixed true guard, the
        // result is always -6.
        if (isReaderInit()) {
            return -6;
        }
        return -1;
    }

    @Override
    public int getScanInterval() {
        if (isReaderInit()) {
            return -6;
        }
        return -1;
    }

    @Override
    public int GetReaderType() {
        if (isReaderInit()) {
        }
        return -1;
    }

    @Override
    public String readTagExt(String psw, int loc, int pAddr, int readbyteCount,
                             String tid) {

        return "";
    }

    @Override
    public Tag6C FindEPC(String cEPC) {
        return null;
    }

    @Override
    public Tag6C FindTID(String cTID) {
        return null;
    }

    @Override
    public int SetWorkRegion(byte i, byte j, byte k, byte l) {
        return -6;
    }

    @Override
    public boolean isReaderInit() {
        // Hard-wired to true, so every isReaderInit branch in this class takes its first path and
        // every else branch is never reached.
        return true;
    }

    @Override
    public int writeEpcString(String buffersStr, String password) {
        // With the guard fixed at true, the result is -6; the -1 branch is never taken.
        if (isReaderInit()) {

            return -6;
        } else return -1;
    }

    @Override
    public int writeEpc(int pAddr, String data, String oldEpc) {
        if (isReaderInit()) {

            return -6;
        } else return -1;
    }

    @Override
    public int writeTagByTid(String psw, int loc, int pAddr, String data, String tid) {
        if (isReaderInit()) {
            return -6;
        } else return -1;
    }

    @Override
    public int writeTagEpc(String epcStr, String buffersStr, String password) {
        return -6;
    }

    @Override
    public int writeTagEpcByTid(String tidStr, String buffersStr, String password) {
        return -6;
    }

    @Override
    public int startSceneMode(int value) {
        return -6;
    }

    @Override
    public int stopSceneMode() {
        return -1;
    }

    @Override
    public int moduleReboot() {
        return -6;
    }

    @Override
    public ParterInfo getParterInfo() {
        return null;
    }

    @Override
    public boolean isConnected() {
        // Returns false even though isReaderInit reports true, so a caller that checks both gets
        // conflicting answers.
        return false;
    }

    @Override
    public void registerBarcodeCallback(BarcodeCallback barcodeCallback) {

    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean reConnect() {
        return false;
    }

    @Override
    public boolean connectSerialPort() {
        return false;
    }

    @Override
    public int setSerialPortBaud(String serialPort, int baud) {
        return -6;
    }

    @Override
    public String maskReadTag(int loc, int pAddr, int readbyteCount, String pwd, int low, int high, int mode, String mask) {
        return null;
    }

    @Override
    public int maskWriteTag(int loc, String pwd, int pAddr, int len, String content, int low, int high, int mode, String mask) {
        return -6;
    }

    @Override
    public boolean disConnect() {
        // Logs a fixed text and returns false without clearing the stored callback.
        log("disConnect()  RegisteredCallbackCount() == ");
        return false;
    }

    @Override
    public int killTagByTid(int lockId1, String s, String s1) {
        return -6;
    }

    @Override
    public int lightUpLedTag(String s, String s1, int i) {
        return -6;
    }

    @Override
    public int writeTagExt(String psw, String data, int loc, int pAddr, String tid) {
        return -6;
    }

    @Override
    public int setCfgParameter(int data, int slope, String rfu, int checkAnt) {
        return -6;
    }

    @Override
    public String readDataByTid(String password, int mb, int offset, int length, String tid) {
        return null;
    }

    /**
     * The set and get calls for frequency and power all return -1 after the guard, whatever value
     * is passed.
     */
    @Override
    public int setFrequencyRegion(int maxFre, int minFre, int band) {
        if (isReaderInit()) {
        }
        return -1;
    }

    @Override
    public int setOutputPower(int lv) {
        if (isReaderInit()) {
        }
        return -1;
    }

    @Override
    public int getOutputPower() {
        if (isReaderInit()) {
        }
        return -1;
    }

    @Override
    public int setEnergyMode(int modle) {
        return -6;
    }

    @Override
    public int addMask(int serialNo, int banks, int address, String mask) {
        return -6;
    }

    @Override
    public int clearMask() {
        return -6;
    }

    @Override
    public int setCfgMask(int s, int i, int len, String mask) {
        return -6;
    }

    @Override
    public int clearCfgMask() {
        return -6;
    }

    @Override
    public int setDYNProfEspecEnable(boolean btEndQValue) {
        return -6;
    }

    @Override
    public boolean getDYNProfEspecEnable() {
        return false;
    }

    @Override
    public int setDYNProfEspecVaule(int btEndQValue) {
        return -6;
    }

    @Override
    public int getDYNProfEspecVaule() {
        return -6;
    }

    @Override
    public byte[] getProfile() {
        return null;
    }

    @Override
    public int setProfile(int value) {
        return -1;
    }

    @Override
    public int setDwellTime(int time) {
        return -6;
    }

    @Override
    public int getDwellTime() {
        return -6;
    }

    @Override
    public int measureReturnLoss(byte[] antenna) {
        return -6;
    }

    @Override
    public int setFocus(int focus) {
        return -6;
    }

    @Override
    public int getFocus() {
        return -6;
    }

    @Override
    public int getRange() {
        return -6;
    }

    @Override
    public int setRange(int range) {
        return -6;
    }

    @Override
    public int setLBTforJPVaule(int value) {
        return -6;
    }

    @Override
    public int getLBTforJPVaule() {
        return -6;
    }

    @Override
    public int setInventoryWithStartQvalue(int btBegQValue, int btEndQValue, int btMaxQValue) {
        // Returns 0, the same as the one-int overload, so both overloads report the same result.
        return 0;
    }

    @Override
    public int eraseTag(String psw, String tid, int loc, int pAddr, int mallocLen) {
        return -6;
    }

    @Override
    public int getCheckAnt(byte[] endure) {
        return -6;
    }

    @Override
    public int setCheckAnt(int endure) {
        return -6;
    }

    @Override
    public int SetWorkRegion(String c) {
        return -6;
    }

    @Override
    public int SetWorkRegion(int i) {
        return -6;
    }

    @Override
    public int setBaudRate(int baudRate) {
        return -6;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public CustomRegionBean getCustomRegion() {
        return null;
    }

    @Override
    public int setCustomRegion(int fBase, int fMax, int fSpacing, int channels, int startHopChannelIndex) {
        // Returns -1, while getCustomRegion returns null.
        return -1;
    }

    @Override
    public WorkRegion getWorkRegion() {
        return null;
    }

    /**
     * The callback is dropped and never stored, just as in registerBarcodeCallback, so no data
     * reaches it.
     */
    @Override
    public void addDataCallback(DataCallback callback) {

    }
}
