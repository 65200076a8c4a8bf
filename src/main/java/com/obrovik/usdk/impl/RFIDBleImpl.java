/*
 * Adapts the RFIDFactory operations to a reader reached over Bluetooth LE by forwarding each
 * supported call to the BTReaderManager object returned by getInstance(). Before forwarding, most
 * methods call isReaderInit(), which asks BleUtils whether the BLE link is up and logs the answer.
 * When the link is down, they return a failure value instead: -1 for int results, null or "" for
 * objects and strings, and false for booleans. Operations with no BLE path, such as the
 * serial-port connects, the iso180006B methods, sound, RF enable and baud rate, return fixed
 * values. The RFID callback is kept in a static field and mirrored into the manager, while the
 * barcode callback goes straight to the manager.
 */
package com.obrovik.usdk.impl;

import android.content.Context;

import com.obrovik.usdk.bean.AuthRes;
import com.obrovik.usdk.bean.CustomRegionBean;
import com.obrovik.usdk.bean.ParterInfo;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.Tag6B;
import com.obrovik.usdk.bean.Tag6C;
import com.obrovik.usdk.bean.WorkRegion;
import com.obrovik.usdk.ble.BleUtils;
import com.obrovik.usdk.ble.rfid.BTReaderManager;
import com.obrovik.usdk.ble.scan.BarcodeCallback;
import com.obrovik.usdk.listener.DataCallback;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;
import com.obrovik.usdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ble  rfid  operation interface
 */
public class RFIDBleImpl implements RFIDFactory {
    /**
     * Log tag that log() passes to LogUtils.v, so every message from this class appears under one
     * tag.
     */
    private static final String TAG = "RFIDBleImpl";
    /**
     * Gate for log(). It starts true and nothing in this class changes it, because enableLog() has
     * an empty body.
     */
    private boolean isDebug = true;
    /**
     * Static, so one registered RFID callback is shared by all instances. registerCallback
     * overwrites it, and unregisterCallback clears it only when the same instance is passed back.
     */
    private static IRfidCallback mIRfidCallback;

    @Override
    public boolean connectCom() {
        // Only logs and reports false. No connection is attempted here, so callers learn the link
        // state from isReaderInit() instead.
        log("connectCom");

        return false;
    }

    @Override
    public boolean connectComJust() {
        // Reports false without touching the BLE link; connectSerialPort below does the same.
        return false;
    }

    @Override
    public boolean connectSerialPort() {
        return false;
    }

    @Override
    public boolean isConnected() {
        // Reports true without asking BleUtils, so it says nothing about the BLE link;
        // isReaderInit() gives the real state.
        return true;
    }

    @Override
    public boolean disConnect() {
        log("disConnect() BT ");
        // After BleUtils closes the link, isReaderInit() reports whatever BleUtils.isConnect()
        // then returns, and guarded methods fall back to their failure values.
        BleUtils.getInstance().closeConnect();
        // Returns false even after closing, so the result cannot be read as the outcome of the
        // disconnect.
        return false;
    }

    @Override
    public int sendCommand(byte[] cmd) {
        // The command bytes are neither sent nor read. The result reflects only the link: 0 when
        // connected and -1 when not.
        int ret = 0;
        if (isReaderInit()) {
            return ret;
        }
        return -1;
    }

    @Override
    public int startInventory(int session) {
        log("startInventory()    Session:" + session);
        if (isReaderInit()) {
            // The session goes to the manager first, because the start call on the next line takes
            // no session argument of its own.
            BTReaderManager.getInstance().setSession(session);
            // Returns the manager's result unchanged; -1 on the line below is the only value
            // produced here.
            return BTReaderManager.getInstance().startInventory();
        }
        return -1;
    }

    @Override
    public int stopInventory() {
        log("stopInventory() ");
        if (isReaderInit()) {
            return BTReaderManager.getInstance().stopInventory();
        }
        return -1;
    }

    @Override
    public String getFirmwareVersion() {
        // The fallback here is "", not null as in most object-returning methods. A failure check
        // on this result must therefore test for an empty string.
        if (isReaderInit()) {
            log("getFirmwareVersion");
            return BTReaderManager.getInstance().getFirmwareVersion();
        }
        return "";
    }

    @Override
    public RfidDate getFrequencyRegion() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getFrequencyRegion();
        }
        // null means the BLE link was down; callers must check for it before reading the region.
        return null;

    }

    @Override
    public String getReaderTemperature() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getReaderTemperature();
        }
        // Same null-on-disconnect rule as getFrequencyRegion.
        return null;

    }

    @Override
    public ArrayList<Tag6B> iso180006BInventory() {
        // isReaderInit() is called only for its log line and its result is ignored. The iso180006B
        // methods return fixed values (null, -1 or "") whether or not the link is up.
        isReaderInit();
        return null;
    }

    @Override
    public Tag6B iso180006BInventorySingle() {
        // Unlike the other iso180006B methods, this one skips even the link check and returns null
        // directly.
        return null;
    }

    @Override
    public int iso180006BLockTag(String ucid, int filedAddr) {
        isReaderInit();
        return -1;
    }

    @Override
    public int iso180006BQueryLockTag(String ucid, int filedAddr, int readDataWay) {
        isReaderInit();
        return -1;
    }

    @Override
    public String iso180006BReadTag(String ucid, int filedAddr, int size) {
        isReaderInit();
        return "";
    }

    @Override
    public int iso180006BWriteTag(String ucid, int filedAddr, int size, String writeData) {
        isReaderInit();
        return -1;
    }

    @Override
    public int killTag(String epcBack, String accessPassword) {

        // Tag operations from here on follow one pattern: check the link, forward every argument
        // unchanged, and return the manager's result. A -1 can therefore come from a down link or
        // from the manager, if it also uses that value.
        if (isReaderInit()) {
            return BTReaderManager.getInstance().killTag(epcBack, accessPassword);
        }
        return -1;

    }

    @Override
    public int lockTag(String epcBack, String accessPassword, int sel, int lockType) {

        if (isReaderInit()) {
            // sel and lockType reach the manager exactly as given; no range checks are made in
            // this class.
            return BTReaderManager.getInstance().lockTag(epcBack, accessPassword, sel, lockType);
        }
        return -1;
    }

    @Override
    public String readTag(String epcBack, int sel, int startAddr, int readSize, String accessPassword) {
        if (isReaderInit()) {
            // null on disconnect; otherwise, the string from the manager is returned without
            // change.
            return BTReaderManager.getInstance().readTag(epcBack, sel, startAddr, readSize, accessPassword);
        }
        return null;
    }

    @Override
    public int setFrequencyRegion(int maxFre, int minFre, int beep) {
        if (isReaderInit()) {
            // maxFre, minFre and beep are passed in that order without validation, including
            // whether maxFre is at least minFre.
            return BTReaderManager.getInstance().setFrequencyRegion(maxFre, minFre, beep);
        }
        return -1;
    }

    @Override
    public int setOutputPower(int power) {
        if (isReaderInit()) {
            // The power value is forwarded as given; any limits are left to the manager.
            return BTReaderManager.getInstance().setOutputPower(power);
        }
        return -1;
    }

    @Override
    public int getOutputPower() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getOutputPower();
        }
        return -1;
    }

    @Override
    public int writeTag(String epcBack, String accessPassword, int sel, int startAddr, String data) {
        if (isReaderInit()) {
            // Same guard-and-forward rule as readTag, with -1 when the link is down.
            return BTReaderManager.getInstance().writeTag(epcBack, accessPassword, sel, startAddr, data);
        }
        return -1;
    }

    @Override
    public void registerCallback(IRfidCallback iRfidCallback, int types) {
        // A null callback is ignored and any earlier registration stays. The types argument is
        // neither used nor forwarded.
        if (iRfidCallback != null) {
            // Stored before the manager sees it, so unregisterCallback can later compare by
            // identity. Because the field is static, this replaces the callback registered through
            // any other instance.
            mIRfidCallback = iRfidCallback;
            // There is no isReaderInit() check, so a callback can be registered before the BLE
            // link is up.
            BTReaderManager.getInstance().registerCallback(mIRfidCallback);
        }
    }

    /**
     * Only clears the field when the same instance is passed in; a different or null callback
     * leaves it in place. When it matches, the manager is told to drop the callback as well.
     */
    @Override
    public void unregisterCallback(IRfidCallback iRfidCallback, int types) {
        try {
            if (iRfidCallback == null) {
                return;
            }
            if (mIRfidCallback != null && mIRfidCallback == iRfidCallback) {
                // The field is cleared before the manager call, so if that call throws, the local
                // state already shows no callback.
                mIRfidCallback = null;
                BTReaderManager.getInstance().unregisterCallback(iRfidCallback, types);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the caller gets no sign that unregistering
            // failed.
            e.printStackTrace();
        }
    }

    @Override
    public int setQueryMode(int EnFastInv) {
        if (isReaderInit()) {
            // The EnFastInv value is forwarded unchanged; getQueryMode below reads it back through
            // the manager.
            return BTReaderManager.getInstance().setQueryMode(EnFastInv);
        }
        return -1;
    }

    @Override
    public int getQueryMode() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getQueryMode();
        }
        return -1;
    }

    @Override
    public boolean isReaderInit() {
        //check ble is connected
        boolean isBleConnect = BleUtils.getInstance().isConnect();
        // Logs on every call, and nearly every method calls this, so each guarded operation leaves
        // a verbose log line while isDebug is true.
        log("isReaderInit() isBleConnect : "+isBleConnect);
        // The result depends only on BleUtils.isConnect(); the reader module itself is not
        // queried.
        return isBleConnect;
    }

    @Override
    public boolean isLive() {
        // Constant true, not tied to the link state.
        return true;
    }

    @Override
    public int writeEpcString(String hexBtoS, String newEPCStr) {
        if (isReaderInit()) {
            // Forwarded only while linked; -1 otherwise.
            return BTReaderManager.getInstance().writeEpcString(hexBtoS, newEPCStr);
        }
        return -1;
    }

    @Override
    public int writeEpc(int fbEPCRealLen, String hexBtoS, String newEPCStr) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().writeEpc(fbEPCRealLen, hexBtoS, newEPCStr);
        }
        return -1;
    }

    @Override
    public int writeTagByTid(String tidBack, int fbEPCRealLen, int fbTIDRealLen, String accessPassword, String writeData) {
        if (isReaderInit()) {
            // All five arguments, including both length values, pass through unchanged.
            return BTReaderManager.getInstance().writeTagByTid(tidBack, fbEPCRealLen, fbTIDRealLen, accessPassword, writeData);
        }
        return -1;
    }

    @Override
    public int setScanInterval(int interval) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setScanInterval(interval);
        }
        return -1;
    }

    @Override
    public int getScanInterval() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getScanInterval();
        }
        return -1;
    }

    @Override
    public int GetReaderType() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().GetReaderType();
        }
        return -1;
    }

    @Override
    public int startRead() {
        // Not guarded by isReaderInit(), so this reaches the manager even when the BLE link is
        // down and returns whatever the manager returns.
        return BTReaderManager.getInstance().startRead();
    }

    @Override
    public int scanRfid() {

        if (isReaderInit()) {
            return BTReaderManager.getInstance().scanRfid();
        }
        return -1;
    }

    @Override
    public int setInventoryParameter(RfidParameter parameter) {
        if (isReaderInit()) {
            // The RfidParameter object is handed to the manager as given, without a null check
            // here.
            return BTReaderManager.getInstance().setInventoryParameter(parameter);
        }
        return -1;
    }

    @Override
    public RfidParameter getInventoryParameter() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getInventoryParameter();
        }
        return null;
    }

    @Override
    public String getDeviceId() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getDeviceId();
        }
        return null;
    }

    @Override
    public int setCustomRegion(int top, int bottom, int step, int count, int beeper) {
        if (isReaderInit()) {
            // The five region values are forwarded in the same order without checks.
            return BTReaderManager.getInstance().setCustomRegion(top, bottom, step, count, beeper);
        }
        return -1;
    }

    @Override
    public CustomRegionBean getCustomRegion() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getCustomRegion();
        }
        return null;
    }

    @Override
    public byte[] getProfile() {
        if (isReaderInit()) {
            // The manager reports the profile as an int, but the interface expects bytes.
            int profile = BTReaderManager.getInstance().getProfile();
            // Narrowing keeps only the low 8 bits: a profile of 300 becomes (byte) 300 = 44,
            // returned as a one-element array.
            return new byte[]{(byte) profile};
        }
        return null;
    }

    @Override
    public int setProfile(int profile) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setProfile(profile);
        }
        return -1;
    }

    @Override
    public int addMask(int sel, int startAddr, int maskLen, String rMaskData) {
        if (isReaderInit()) {
            // The mask settings are forwarded unchanged; clearMask below removes them through the
            // manager.
            return BTReaderManager.getInstance().addMask(sel, startAddr, maskLen, rMaskData);
        }
        return -1;
    }

    @Override
    public int clearMask() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().clearMask();
        }
        return -1;
    }

    @Override
    public String readDataByTid(String tidBack, int sel, int startAddr, int readSize, String accessPassword) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().readDataByTid(tidBack, sel, startAddr, readSize, accessPassword);
        }
        return null;
    }

    /**
     * The empty body drops the requested setting, so isDebug keeps its initial value.
     */
    @Override
    public void enableLog(boolean isEnableLog) {

    }

    @Override
    public int setFocus(int focus) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setFocus(focus);
        }
        return -1;
    }

    @Override
    public int getFocus() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getFocus();
        }
        return -1;
    }

    @Override
    public int setRange(int range) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setRange(range);
        }
        return -1;
    }

    @Override
    public int getRange() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getRange();
        }
        return -1;
    }

    @Override
    public boolean soundInit(Context context) {
        // Sound is not available through this adapter: init reports false, and soundPlay reports
        // -1 without a link check.
        return false;
    }

    @Override
    public int soundPlay() {
        return -1;
    }

    @Override
    public String getModule() {
        // Fixed transport identifier, returned without checking the link.
        return "BLE";
    }

    @Override
    public int killTagByTid(int size, String tidBack, String accessPassword) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().killTagByTid(size, tidBack, accessPassword);
        }
        return -1;
    }

    @Override
    public int lockbyTID(int fbEPCRealLen, String tidBack, int fsLockType, int xLockParam, String accessPassword) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().lockbyTID(fbEPCRealLen, tidBack, fsLockType, xLockParam, accessPassword);
        }
        return -1;
    }

    @Override
    public int inventorySingle() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().inventorySingle();
        }
        return -1;
    }

    @Override
    public int setDwellTime(int dwellTime) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setDwellTime(dwellTime);
        }
        return -1;
    }

    @Override
    public int getDwellTime() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getDwellTime();
        }
        return -1;
    }

    @Override
    public int setSerialPortBaud(String serialPortId, int baud) {
        // Returns -6 rather than the usual -1 and skips the link check; the port id and baud are
        // ignored.
        return -6;
    }

    @Override
    public int startInventoryLed(int session, List<String> epcs) {
        if (isReaderInit()) {
            // The list is passed to the manager as given, without being copied or checked here.
            return BTReaderManager.getInstance().startInventoryLed(session, epcs);
        }
        return -1;
    }

    @Override
    public int startInventoryLedMix(int session, List<String> hexEpcList) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().startInventoryLedMix(session, hexEpcList);
        }
        return -1;
    }

    @Override
    public int stopInventoryLed() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().stopInventoryLed();
        }
        return -1;
    }

    @Override
    public int inventoryOnce(int session, int qValue, int repeatTimes, int fastInventory, int dwellTime, int flag) {
        if (isReaderInit()) {
            // All six inventory arguments are forwarded unchanged, with no range checks in this
            // class.
            return BTReaderManager.getInstance().inventoryOnce(session, qValue, repeatTimes, fastInventory, dwellTime, flag);
        }
        return -1;
    }

    @Override
    public int inventoryOnceMix(int session, int qValue, int enableRepeatInventory, int minQvalue, int maxQvalue, byte[] metadataFlag, int repeatOnceTimes, String filterTid) {
        if (isReaderInit()) {
            // The metadataFlag array and filterTid string are passed through by reference and
            // value as received.
            return BTReaderManager.getInstance().inventoryOnceMix(session, qValue, enableRepeatInventory, minQvalue, maxQvalue, metadataFlag, repeatOnceTimes, filterTid);
        }
        return -1;
    }

    @Override
    public String maskReadTag(int sel, int address, int length, String maskData, int maskBank, int maskOffSet, int maskLength, String password) {
        if (isReaderInit()) {
            // null on disconnect, as with the other read methods.
            return BTReaderManager.getInstance().maskReadTag(sel, address, length, maskData, maskBank, maskOffSet, maskLength, password);
        }
        return null;
    }

    @Override
    public int maskWriteTag(int sel, String password, int address, int lengthTemp, String strHexWarm, int maskBankTemp, int maskaddressTemp, int maskLengthTemp, String maskDataTemp) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().maskWriteTag(sel, password, address, lengthTemp, strHexWarm, maskBankTemp, maskaddressTemp, maskLengthTemp, maskDataTemp);
        }
        return -1;
    }

    @Override
    public int lightUpLedTag(String epc, String password, int time) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().lightUpLedTag(epc, password, time);
        }
        return -1;
    }

    @Override
    public int enableRF(boolean enable) {
        // Checks the link only for its log line, then returns -1 in every case; RF is not switched
        // here.
        isReaderInit();
        return -1;
    }

    @Override
    public int writeTagEpc(String writeData, String epcData, String authenticateData) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().writeTagEpc(writeData, epcData, authenticateData);
        }
        return -1;
    }


    @Override
    public int writeTagEpcByTid(String writeData, String tidDataStr, String authenticateData) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().writeTagEpcByTid(writeData,tidDataStr,authenticateData);
        }
        return -1;
    }

    @Override
    public Tag6C FindEPC(String EPC) {
        if (isReaderInit()) {
            // null means either no BLE link or whatever null result the manager gives; the two
            // cases are not told apart.
            return BTReaderManager.getInstance().FindEPC(EPC);
        }
         return null;
    }

    @Override
    public Tag6C FindTID(String TID) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().FindTID(TID);
        }
        return null;
    }

    @Override
    public AuthRes authenticate(String option, String pd) {
        if (isReaderInit()) {
            // The option and pd strings are forwarded unchanged; null when the link is down.
            return BTReaderManager.getInstance().authenticate( option,pd);
        }
        return null;
    }

    @Override
    public int getModuleType() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getModuleType();
        }
        return -1;
    }

    @Override
    public int  getCheckAnt(byte[] enableAnt) {

        if (isReaderInit()) {
            // The caller's array is handed to the manager unchanged, not copied.
            return BTReaderManager.getInstance().getCheckAnt(enableAnt);
        }
        return -1;
    }

    @Override
    public int  setCheckAnt(int antMap) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setCheckAnt(antMap);
        }
        return -1;
    }

    @Override
    public boolean  reConnect() {
        // Reports false without trying to reconnect.
        return false;
    }

    @Override
    public int  setBaudRate(int ibaudRate) {
        // Like enableRF, only logs the link state and returns -1; the baud rate is not applied.
        isReaderInit();
        return -1;
    }

    @Override
    public int measureReturnLoss( byte[] fdB) {
        if (isReaderInit()) {
            // The caller's array is passed to the manager as is.
            return BTReaderManager.getInstance().measureReturnLoss(fdB);
        }
        return -1;
    }

    @Override
    public int protectedMode(String EPC, int EPCControlByte, String pd) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().protectedMode( EPC, EPCControlByte,  pd);
        }
        return -1;
    }

    @Override
    public int setCfgParameter(int EnFastInv, int ScanTime, String workRegion, int frequencyHopTable) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setCfgParameter( EnFastInv,  ScanTime,  workRegion,  frequencyHopTable);
        }
        return -1;
    }

    @Override
    public int setCfgMask(int EnFastInv, int startAddr, int maskLen, String rMaskData) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setCfgMask( EnFastInv,  startAddr,  maskLen,  rMaskData);
        }
        return -1;
    }

    @Override
    public int clearCfgMask() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().clearCfgMask();
        }
        return -1;
    }

    @Override
    public int startSceneMode(int type) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().startSceneMode( type);
        }
        return -1;
    }

    @Override
    public int stopSceneMode( ) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().stopSceneMode( );
        }
        return -1;
    }

    @Override
    public String readTagExt( String epcBack, int sel, int startAddr, int readSize, String accessPassword) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().readTagExt( epcBack, sel,startAddr,readSize, accessPassword);
        }
        return null;
    }

    @Override
    public int writeTagExt( String epcBack, String accessPassword, int sel, int startAddr, String data) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().writeTagExt( epcBack, accessPassword,sel,startAddr, data);
        }
        return -1;
    }

    /**
     * The empty body means the data callback is neither stored nor passed on.
     */
    @Override
    public void  addDataCallback(DataCallback  dataCallback) {
    }

    @Override
    public int setInventoryWithTarget(int mode) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setInventoryWithTarget(mode);
        }
        return -1;
    }

    @Override
    public int getInventoryWithTarget()
    {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getInventoryWithTarget();
        }
        return -1;
    }

    @Override
    public int SetWorkRegion(byte region, byte argChannelStart, byte argChannelEnd, byte argChannelEnable) {
        if (isReaderInit()) {
            // Only region is forwarded. argChannelStart, argChannelEnd and argChannelEnable are
            // dropped, so channel settings given here have no effect.
            return BTReaderManager.getInstance().SetWorkRegion(region);
        }
        return -1;
    }

    @Override
    public WorkRegion getWorkRegion() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getWorkRegion();
        }
        // null when the link is down.
        return null;  
    }

    @Override
    public int SetWorkRegion(int region) {
        if (isReaderInit()) {
            // The int overload goes straight to the manager's matching overload.
            return BTReaderManager.getInstance().SetWorkRegion(region);
        }
        return -1;
    }

    @Override
    public int SetWorkRegion(String hexReginStr)
    {
        if (isReaderInit()) {
            // The hex string is forwarded unparsed; any parsing is left to the manager.
            return BTReaderManager.getInstance().SetWorkRegion(hexReginStr);
        }
        return -1;
    }

    @Override
    public ParterInfo getParterInfo() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getParterInfo();
        }
        return null;
    }

    @Override
    public int setEnergyMode(int mode) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setEnergyMode(mode);
        }
        return -1;
    }

    @Override
    public int setInventoryWithStartQvalue(int Qvalue) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setInventoryWithStartQvalue(Qvalue );
        }
        return -1;
    }

    @Override
    public int getInventoryWithStartQvalue() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getInventoryWithStartQvalue();
        }
        return -1;
    }

    @Override
    public int setInventoryWithStartQvalue(int startQvalue, int minQvalue, int maxQvalue) {
        if (isReaderInit()) {
            // The start, minimum and maximum Q values are forwarded in that order without checks
            // that min ≤ start ≤ max.
            return BTReaderManager.getInstance().setInventoryWithStartQvalue( startQvalue,  minQvalue,  maxQvalue );
        }
        return -1;
    }

    @Override
    public int getInventoryWithMinQvalue() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getInventoryWithMinQvalue();
        }
        return -1;
    }

    @Override
    public int getInventoryWithMaxQvalue() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getInventoryWithMaxQvalue();
        }
        return -1;
    }

    @Override
    public int eraseTag( String epcBack, String accessPassword, int sel, int startAddr, int blockCount) {
        if (isReaderInit()) {
            // blockCount and startAddr pass through unchanged.
            return BTReaderManager.getInstance().eraseTag(epcBack, accessPassword, sel, startAddr, blockCount);
        }
        return -1;
    }

    @Override
    public int setLBTforJPVaule(int onTime) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setLBTforJPVaule(onTime);
        }
        return -1;
    }

    @Override
    public int getLBTforJPVaule() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getLBTforJPVaule();
        }
        return -1;
    }

    @Override
    public int setDYNProfEspecEnable(boolean enable) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setDYNProfEspecEnable(enable);
        }
        return -1;
    }

    @Override
    public boolean getDYNProfEspecEnable() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getDYNProfEspecEnable();
        }
        // false doubles as the disconnected result, so false here does not prove the feature is
        // disabled.
        return false;
    }

    @Override
    public int setDYNProfEspecVaule(int value10) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setDYNProfEspecVaule(value10);
        }
        return -1;
    }

    @Override
    public int getDYNProfEspecVaule() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getDYNProfEspecVaule();
        }
        return -1;
    }

    @Override
    public int resetConfigToDefaults() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().resetConfigToDefaults();
        }
        return -1;
    }

    @Override
    public int moduleReboot() {
        if (isReaderInit()) {
            // Forwarded only while linked; the return value is the manager's.
            return BTReaderManager.getInstance().moduleReboot();
        }
        return -1;
    }

    @Override
    public int setInventorySingleEntryRssiLimit(int rssi) {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setInventorySingleEntryRssiLimit(rssi);
        }
        return -1;
    }

    @Override
    public void registerBarcodeCallback(BarcodeCallback callback) {
        // Null is ignored. The callback is not kept in this class, so there is no matching
        // unregister here.
        if (callback != null) {
            BTReaderManager.getInstance().registerBarcodeCallback(callback);
        }
    }

    private void log(String msg) {
        // The only gate on output: messages go to LogUtils at verbose level while isDebug is true.
        if (isDebug) {
            LogUtils.v(TAG, msg);
        }
    }

}
