/*
 * Declares the operations that every RFID reader backend in this SDK must offer: module identity
 * and logging, callback registration, connecting and disconnecting, starting and stopping
 * inventory, reading, writing, locking, killing and erasing tags, ISO 18000-6B tag access, and
 * radio and region settings. Nearly every operation returns an int status code, and the tag reads
 * return a String. Callers work through this type, so a different reader can be plugged in by
 * supplying another implementation such as RFIDRodinBellImpl.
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
import com.obrovik.usdk.ble.scan.BarcodeCallback;
import com.obrovik.usdk.listener.DataCallback;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;

import java.util.ArrayList;
import java.util.List;

public interface RFIDFactory {
    /**************************************************************************************/
    /***************************************common*****************************************/
    /**************************************************************************************/

    /**
     * Get module.
     *
     * @return the module
     */
    String getModule();


    /**
     * Enable log.
     *
     * @param mEnableLog the enable log
     */
    void enableLog(boolean mEnableLog);


    /**
     * Light up the LED of a tag.
     */
    int lightUpLedTag(String password, String epcAry, int time);


    /**
     * The callback type is passed to both calls, so a caller should unregister with the same
     * object it registered; the RodinBell implementation clears its stored callback only when the
     * very same instance is passed back.
     */
    void registerCallback(IRfidCallback AIDLRfidCallBack, int callBacktype);
    void unregisterCallback(IRfidCallback AIDLRfidCallBack, int callBacktype);


    int scanRfid();


    /**
     * Pair each start with stopInventory; in the RodinBell implementation stopInventory also
     * cancels work queued by iso180006BInventory, so one stop ends both kinds of inventory.
     */
    int startInventory(int loc);

    int stopInventory();

    /**
     * The LED variants have their own stop method, stopInventoryLed, separate from stopInventory.
     */
    int startInventoryLed(int loc, List<String> idlist);

    int startInventoryLedMix(int loc, List<String> idlist);

    int stopInventoryLed();

    int inventorySingle();

    String getFirmwareVersion();

    /**
     * Returns the read data as a String instead of a status code, so a failure can only be
     * signalled through the string itself, for example an empty value.
     */
    String readTag(String pass, int loc, int pAddr, int readbyteCount,
                   String pwd);

    int startRead();

    int writeTag(String pass, String bWirteStr, int loc, int pAddr, String pwd);

    int killTag(String cardID, String pwd);

    int lockTag(String cardID, String pwd, int lockID1, int lockID2);

    int lockbyTID(int lockId1, String tid, int lockID2, int lockID3, String pwd);

    RfidDate getFrequencyRegion();

    String getReaderTemperature();

    int setFrequencyRegion(int maxFre, int minFre, int band);

    int setOutputPower(int lv);

    int getOutputPower();

    int setLBTforJPVaule(int value);

    int getLBTforJPVaule();

    int setInventoryWithStartQvalue(int btBegQValue, int btEndQValue,
                                    int btMaxQValue);

    /**
     * The one-int overload and the three-value overload share a name, so callers choose between
     * them only by argument count.
     */
    int setInventoryWithStartQvalue(int loc);

    int getInventoryWithStartQvalue();

    int getModuleType();

    int getInventoryWithMaxQvalue();

    int getInventoryWithMinQvalue();

    int setInventoryWithTarget(int enumMode);

    int getInventoryWithTarget();

    /**
     * The three connect methods report success as a boolean, not as an int code like most other
     * calls.
     */
    boolean connectCom();

    boolean connectSerialPort();

    boolean connectComJust();

    int setSerialPortBaud(String serialPort, int baud);

    int setInventoryParameter(
            RfidParameter inventoryParameter);

    RfidParameter getInventoryParameter();

    int setDwellTime(int time);

    int getDwellTime();

    int resetConfigToDefaults();

    /**
     * Implementations may give these parameters different names, as RodinBell does with timeoutUs,
     * tx and freqCode, so values are matched by position only and the argument order must be kept.
     */
    int inventoryOnce(int signalValue, int q, int d, int s, int mode, int l);

    int inventoryOnceMix(int signalValue, int q, int d, int s, int mode, byte[] sad, int sadl, String iad);

    int setInventorySingleEntryRssiLimit(int signalValue);

    ArrayList<Tag6B> iso180006BInventory();

    Tag6B iso180006BInventorySingle();

    int iso180006BWriteTag(String uid, int startAddr, int length, String data);

    int iso180006BLockTag(String uid, int loc);

    int iso180006BQueryLockTag(String cardID, int startAddr, int loc);

    String iso180006BReadTag(String uid, int startAddr, int readByteCount);

    int setQueryMode(int mode);

    int getQueryMode();


    int protectedMode(String accessPwd, int saveFlags, String protectCode);

    int sendCommand(byte[] sndCMD);

    int setEnergyMode(int modle);

    int addMask(int serialNo, int banks, int address, String mask);

    int clearMask();

    int setCfgMask(int serialNo, int banks, int address, String mask);

    int clearCfgMask();

    int setDYNProfEspecEnable(boolean enable);

    boolean getDYNProfEspecEnable();

    int setDYNProfEspecVaule(int value);

    int getDYNProfEspecVaule();

    byte[] getProfile();

    int setProfile(int value);

    int setScanInterval(int value);// 设置扫标时间

    int getScanInterval();

    int GetReaderType();

    int stopSceneMode();

    int startSceneMode(int value);

    int writeTagEpc(String epcStr, String buffersStr,
                    String password);

    int writeTagEpcByTid(String tidStr, String buffersStr,
                         String password);

    int measureReturnLoss(byte[] antenna);

    int setFocus(int focus);

    int getFocus();

    int getRange();

    int setRange(int range);

    int getCheckAnt(byte[] endure);

    int setCheckAnt(int endure);

    int moduleReboot();

    int writeTagByTid(String psw, int loc, int pAddr, String data, String tid);

    int writeEpc(int pAddr, String data, String oldEpc);

    int writeEpcString(String buffersStr, String password);

    int eraseTag(String psw, String tid, int loc, int pAddr, int mallocLen);

    int setBaudRate(int baudRate);



    String getDeviceId();



    CustomRegionBean getCustomRegion();

    int setCustomRegion(int fBase, int fMax, int fSpacing, int channels, int startHopChannelIndex);

    /**
     * Returns a result object rather than a bare code, so a status and its data come back
     * together.
     */
    AuthRes authenticate(String cardID, String authKey);

    WorkRegion getWorkRegion();

    Tag6C FindEPC(String cEPC);

    Tag6C FindTID(String cTID);

    /**
     * SetWorkRegion has three overloads that differ in how the region is given: a String, an int,
     * or four separate bytes.
     */
    int SetWorkRegion(String c);

    int SetWorkRegion(int i);

    int SetWorkRegion(byte i, byte j, byte k, byte l);

    ParterInfo getParterInfo();

    /**
     * Implementations can test this flag before they touch the reader, and RodinBell uses it as
     * the guard in many of its methods.
     */
    boolean isReaderInit();

    void addDataCallback(DataCallback callback);

    void registerBarcodeCallback(BarcodeCallback callback);

    /**
     * isConnected, isLive and isReaderInit are three separate queries, and an implementation may
     * answer them differently at the same moment.
     */
    boolean isConnected();

    boolean isLive();

    boolean reConnect();

    boolean disConnect();

    int killTagByTid(int lockId1, String s, String s1);

    String readTagExt(String psw, int loc, int pAddr, int readbyteCount,
                      String tid);

    int writeTagExt(String psw, String data, int loc, int pAddr, String tid);

    String maskReadTag(int loc, int pAddr, int readbyteCount, String pwd, int low, int high, int mode, String mask);

    int maskWriteTag(int loc, String pwd, int pAddr, int len, String content, int low, int high, int mode, String mask);

    int setCfgParameter(int data, int slope, String rfu, int checkAnt);

    String readDataByTid(String password, int mb, int offset, int length, String tid);

    boolean soundInit(Context applicationContext);

    int soundPlay();

    int enableRF(boolean onE);

}
