/*
 * Drives a serial-port UHF RFID reader through a ReaderHelp object and implements the RFIDFactory
 * operations: Gen2 and ISO 18000-6B tag access, masks, regions, power and inventory control.
 * connect opens the port, optionally pushes default inventory parameters, registers the inner tag
 * callback and caches firmware, power and reader type. Nearly every public method first calls
 * isReaderInit, which needs both a helper object and the isConnected flag. Inventory settings live
 * in public fields, where -100 means unset, and reach the reader only when startInventory or
 * startRead runs setReaderInventoryParameter. Tags found during continuous reading go through
 * TagCallbackImpl, which filters by RSSI, forwards each tag to the registered listener and, in
 * energy mode, retunes the timing every five seconds. The end-of-read callback clears the flag
 * that blocks a second start.
 */
package com.obrovik.usdk.impl;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.rfid.transpacket.MaskClass;
import com.rfid.transpacket.ReadTag;
import com.rfid.transpacket.ReaderHelp;
import com.rfid.transpacket.ReaderParameter;
import com.rfid.transpacket.TagCallback;
import com.obrovik.usdk.R;
import com.obrovik.usdk.bean.AuthRes;
import com.obrovik.usdk.bean.CustomRegionBean;
import com.obrovik.usdk.bean.FBInfo;
import com.obrovik.usdk.bean.ParterInfo;
import com.obrovik.usdk.bean.RegionInfo;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.Tag6B;
import com.obrovik.usdk.bean.Tag6C;
import com.obrovik.usdk.bean.WorkRegion;
import com.obrovik.usdk.ble.scan.BarcodeCallback;
import com.obrovik.usdk.listener.DataCallback;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;
import com.obrovik.usdk.rfid.util.DataTransform;
import com.obrovik.usdk.rfid.util.FBCalculationUtils;
import com.obrovik.usdk.rfid.util.HardwareTool;
import com.obrovik.usdk.util.Applications;
import com.obrovik.usdk.util.ConvertUtils;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import com.obrovik.usdk.util.StringTool;
import com.obrovik.utils.ByteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;


public class RFIDRoyalRayImpl implements RFIDFactory {

    private final String TAG = RFIDRoyalRayImpl.class.getSimpleName();
    /**
     * Gates every call to log(); when false, nothing from this class reaches LogUtils through that
     * helper.
     */
    private boolean isDebug = true ;
    /**
     * Device path and baud rate that connect passes to ReaderHelp.Connect; setSerialPortBaud can
     * replace both, and a new path takes effect at the next connect.
     */
    private String serialPort = "/dev/ttyHSL0";
    private int baud = 115200;

    /**
     * Set to true only after a successful Connect and cleared by disConnect or a failed connect.
     * It is volatile because the tag callback thread and caller threads both reach code that reads
     * it through isReaderInit.
     */
    private volatile boolean isConnected = false;
    private ReaderHelp mReaderHelp;
    /**
     * One callback instance, registered with the helper again on every successful connect.
     */
    private TagCallbackImpl mTagCallback = new TagCallbackImpl();
    /**
     * Static, so all instances of this class share the same listener pair. registerCallback and
     * addDataCallback each clear the other field, so after either call only one listener is set.
     */
    private static IRfidCallback mIRfidCallback = null ;
    private static DataCallback mDataCallback = null ;

    /**
     * Last mode passed to setQueryMode; getQueryMode returns it without asking the reader.
     */
    private int mixQuery = 0 ;
    private int logswitch = 1;
    /**
     * Set when StartRead returns 0 and cleared only in StopReadCallBack. While it is set,
     * startInventory returns 0 and startRead returns -1, and neither restarts the reader.
     */
    private boolean inventorying = false;
    /**
     * Inventory settings copied into the reader parameters at each start. For IvtType, Memory,
     * ScanTime, dwellTime, TxoffTime, AddQueryCount, Profile and Power, the value -100 means keep
     * the reader's value. Interval, Length, masks, Password, QValue, WordPtr and Target are always
     * copied, and Session is copied unless DYNProfEspecSwitch is on.
     */
    public int IvtType=-100;
    public int Memory=-100;
    public String Password="00000000";
    public int WordPtr=0;
    public int Length=6;
    /**
     * Also decides whether energy mode runs: the tag callback adapts timing only when Session is
     * not 0, 2 or 3.
     */
    public int Session=1;
    public int QValue=4;
    public int ScanTime=-100;
    public int Interval=0;
    public int MaskMem=1;
    public byte[] MaskAdr = new byte[2];
    public int MaskLen=0;
    public byte[] MaskData = new byte[96];
    public int Target=0;
    /**
     * Overwritten with the reader's value by getFirmwareVersion and getOutputPower, and by
     * setOutputPower after a successful write.
     */
    public int Power =30;
    public int dwellTime=-100;
    public int TxoffTime=-100;
    public int AddQueryCount=-100;
    public int Profile=-100;
    private Context mContext ;
    private SoundPool soundPool;
    private Integer soundid = null ;
    private static final int MAX_SOUNDS=1;
    /**
     * Numeric form of the firmware string, written by checkVersion; e.g. "1.20" parses to 1.2.
     */
    private  double mfirmare = 1.20 ;
    private String mfirmareString = "";


    /**
     * Cached at connect and returned by getParterInfo. mPowerInt and mReaderType stay -1 until the
     * first successful connect. The reader type also decides which DYNProfEspec calls are
     * accepted.
     */
    private int mPowerInt = -1 ;
    private int mReaderType = -1 ;
    /**
     * Replaced by max_power_dbm from the region info when SetWorkRegion(String) succeeds, and also
     * stored in shared preferences.
     */
    private int mPowerLimit = 33 ;

    /**
     * 0 or 1, set only through setEnergyMode. 1 turns on the five-second timing adjustment in the
     * tag callback.
     */
    private int EnergyMode = 0 ;
    /**
     * Bounds stored by the three-argument setInventoryWithStartQvalue. They are held only in this
     * object and read back by their getters.
     */
    private int minQvalue = 0;
    private int maxQvalue = 15;
    private int LBTforJPValue = 0 ;
    /**
     * Switch and value for the dynamic-profile option. While the switch is on, connect,
     * setInventoryParameter and setReaderInventoryParameter leave the reader's Session alone.
     */
    private boolean DYNProfEspecSwitch = false ;
    private int DYNProfEspecVal = 0 ;

    /**
     * Tags with RSSI below this value are dropped in tagCallback. At -200 nothing is filtered;
     * StopReadCallBack resets it to -200, so a limit lasts only for the current run.
     */
    private int rssiLimit = -200 ;
    /**
     * Energy mode's current timing step: 0 (fastest), 20 or 50. It starts at 0.
     */
    private int interval = 0 ;
    /**
     * Sizing for the distinct-EPC map: 20000 / 0.75 = 26666.67, truncated to 26666, plus 1 gives
     * 26667. This lets about 20000 EPCs be held without the map resizing.
     */
    private int expectedSize = 20000 ;
    private float loadFactor = 0.75f ;
    private int initialCapacity = (int) (expectedSize / loadFactor) + 1 ;
    /**
     * Holds each distinct EPC seen during an energy-mode run; values are unused empty strings.
     * Cleared when a read stops.
     */
    private ConcurrentMap<String, String> map = new ConcurrentHashMap<>(initialCapacity, loadFactor) ;
    /**
     * Start of the current five-second energy-mode window, and the distinct-EPC count at the last
     * check. Both are reset by startInventory and startRead.
     */
    private long lastTime = 0 ;
    private long lastNum = 0 ;
    {
        // Starts the first window at construction, so a callback that arrives before any start
        // still has a reference time.
        lastTime = System.currentTimeMillis() ;
        lastNum = 0 ;
    }

    /**
     * Creates the helper but does not open the port. The frequency-band table is filled here so
     * that the later getfb and GetFrequencyBand lookups in the region methods find their entries.
     */
    public RFIDRoyalRayImpl() {
        mReaderHelp = new ReaderHelp();
        FBCalculationUtils.initHashMap();
    }

    /**
     * Sets a custom frequency plan. Returns -1 when not connected, -2 unless startFre, freNum and
     * freSpace are positive with freNum at most 60, 0xFF for an unsupported reader type or an
     * exception, and -3 when the spacing is not an exact multiple. Otherwise returns the helper's
     * result code.
     */
    @Override
    public int setCustomRegion(int flags, int band, int freSpace, int freNum, int startFre) {
        if(!isReaderInit()) return -1 ;
        Log.i(TAG,"setCustomRegion flags:" + flags + "  band:" + band
            + " FreSpace:" + freSpace + "  FreNum:" + freNum + "  StartFre:" + startFre );

        try {
            if (startFre > 0 && freNum > 0 && freSpace > 0 && freNum <= 60 ){
                // The reader type is queried fresh here, not taken from mReaderType.
                int readerType = GetReaderType();
                Log.i(TAG,"setCustomRegion reader type:" + Integer.toHexString(readerType)) ;
                if (readerType == 0x71 || readerType == 0x70 || readerType ==0x30 || readerType ==0x28) {
                }else {
                    Log.i(TAG,"setCustomRegion not support") ;
                    return 0xFF ;
                }
                // the spacing is sent as a multiple of 125 or 10, depending on the reader type
                if (freSpace != 0x01 || freNum != 0x01) {
                    // Worked example: freSpace 250 on type 0x71 is sent as 250/125 = 2, and on
                    // type 0x28 as 250/10 = 25. A request with both freSpace and freNum equal to 1
                    // is sent unscaled.
                    if (readerType == 0x71 || readerType == 0x70 || readerType ==0x30) {
                        if (freSpace%125 !=0) {
                            Log.i(TAG,"setCustomRegion The parameter needs to be an integer multiple of 125") ;
                            return -3 ;
                        }
                        freSpace = freSpace/125 ;
                    }else {
                        if (freSpace%10 !=0) {
                            Log.i(TAG,"setCustomRegion The parameter needs to be an integer multiple of 10") ;
                            return -3 ;
                        }
                        freSpace = freSpace/10 ;
                    }
                }
                int iRet = mReaderHelp.SetCustomRegion((byte) flags,band,freSpace,freNum,startFre);
                return iRet ;
            } else {
                Log.i(TAG,"setCustomRegion:  parameters is invalid") ;
                return -2 ;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0xFF ;
    }

    /**
     * Reads the custom plan back into the bean's one-element arrays and undoes the spacing scale
     * applied by setCustomRegion. Returns null when not connected, on a failed read, for any other
     * reader type, or on an exception.
     */
    @Override
    public CustomRegionBean getCustomRegion() {
        if(!isReaderInit()) return null;
        try {
            int readerType = GetReaderType();
            if (readerType == 0x71 || readerType == 0x28 || readerType == 0x70 || readerType ==0x30) {
                CustomRegionBean customRegion = new CustomRegionBean();
                int iRet = mReaderHelp.GetCustomRegion(customRegion.band,customRegion.FreSpace,customRegion.FreNum,customRegion.StartFre);
                if (iRet != 0) {
                    log("getCustomRegion fail:" + iRet) ;
                    return null ;
                } else {
                    Log.i(TAG,"getCustomRegion parameters:" + customRegion.FreSpace[0]  + " " + customRegion.FreNum[0]
                            + " " + customRegion.StartFre[0]) ;
                    // A spacing of 1 with one channel is returned raw, matching the pair that
                    // setCustomRegion sends without scaling.
                    if (customRegion.FreNum[0] == 1 && customRegion.FreSpace[0] == 1 ){
                        return customRegion ;
                    }
                    // Worked example: a stored spacing of 2 comes back as 250 on 0x71, 0x70 or
                    // 0x30, and as 20 on 0x28.
                    if (readerType == 0x71 || readerType == 0x70 ||readerType == 0x30) {
                        customRegion.FreSpace[0]  = customRegion.FreSpace[0]*125 ;
                    } else {
                        customRegion.FreSpace[0]  = customRegion.FreSpace[0]*10 ;
                    }
                    return customRegion ;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null ;
    }

    /**
     * Returns a one-byte array holding the reader's profile, or null when not connected or when
     * the read fails.
     */
    @Override
    public  byte[] getProfile() {
        if(!isReaderInit()) return null ;
        byte[] bProFile = new byte[1] ;
        int iRet =  mReaderHelp.GetProfile(bProFile);
        if (iRet == 0) {
            return bProFile ;
        }
        return null;
    }

    /**
     * The Profile field is updated only after a successful write and holds the byte-cast value, so
     * 200 is stored as -56. setReaderInventoryParameter copies it at the next start.
     */
    @Override
    public int setProfile(int btProfile) {
        if(!isReaderInit()) return -1 ;
        int iRet = mReaderHelp.SetProfile((byte)btProfile) ;
        if (iRet == 0) {
            Profile = (byte) btProfile;
        }
        return iRet;
    }

    /**
     * Adds one selection mask to the helper's list, which keeps growing until clearMask. adr and
     * maskLen count hex digits and are multiplied by 4 to give bits. For example, adr 8 and
     * maskLen 24 give bit address 32, sent as {0x00, 0x20}, and a 96-bit mask. Returns 0xFF when
     * maskLen is zero, negative or odd, -1 on an exception, and 0 otherwise.
     */
    @Override
    public int addMask(int mem, int adr, int maskLen, String data) {
        if(!isReaderInit()) return -1 ;
        try {
            if(maskLen > 0 && maskLen%2 ==0) {
                int btMaskAdr = adr*4 ;
                MaskClass mc = new MaskClass();
                // The bit address is split big-endian into two bytes.
                mc.MaskAdr[0] = (byte)(btMaskAdr >> 8) ;
                mc.MaskAdr[1] = (byte)(btMaskAdr ) ;
                mc.MaskMem = (byte)(mem) ;
                mc.MaskLen = (byte)(maskLen *4);
                mc.MaskData = DataTransform.hexStringToBytes(data);
                log("addMask: " + mc.MaskAdr[0] +"  "+ mc.MaskAdr[1] + " " + mc.MaskMem +" " + mc.MaskLen
                        +"  " + Arrays.toString(mc.MaskData)) ;
                mReaderHelp.AddMaskList(mc);
            } else {
                return 0xFF ;
            }
        }catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
        return 0 ;
    }

    /**
     * Empties the mask list built by addMask.
     */
    @Override
    public int clearMask() {
        if(!isReaderInit()) return -1 ;
        mReaderHelp.ClearMaskList();
        return 0 ;
    }

    /**
     * Writes a mask into reader configuration address 0x0B with flag 0x01, laid out as memory,
     * address high byte, address low byte, bit length, then the mask bytes. It uses the same
     * hex-digit units as addMask. Returns 0xFF for an invalid length or an exception, otherwise
     * the helper's code.
     */
    @Override
    public int setCfgMask(int mem, int adr, int maskLen, String data) {
        if(!isReaderInit()) return -1 ;
        int iRet = 0xFF ;
        try {
            if(maskLen > 0 && maskLen%2 ==0) {
                int btMaskAdr = adr * 4;
                int btMaskLen  = maskLen *4 ;
                byte[] bCfg = new byte[256];
                bCfg[0] = (byte) mem;
                bCfg[1] = (byte) (btMaskAdr >> 8);
                bCfg[2] = (byte) (btMaskAdr & 0xFF);
                bCfg[3] = (byte) btMaskLen;
                // Bytes needed for the mask, rounding up: maskLen 24 gives 96 bits and 12 bytes,
                // so 16 bytes are sent in total.
                byte l = (byte) ((btMaskLen + 7) / 8);

                byte[] bData = DataTransform.hexStringToBytes(data);
                if (bData != null) {
                    // Copies exactly l bytes, so data shorter than that throws. The exception is
                    // caught and the method returns 0xFF.
                    System.arraycopy(bData, 0, bCfg, 4, l);
                }
                iRet = mReaderHelp.SetCfgParameter((byte) 0x01, (byte) 0x0B, bCfg, 4 + l);
                log("setCfgMask: " + bCfg[0] + ","+ bCfg[1] + "," + bCfg[2] + ","
                        + bCfg[3] + "," + Arrays.toString(bData) + "  iRet == " + iRet);
            }
        }catch (Throwable e){
            e.printStackTrace();
            log("setCfgMask()   Throwable: "+e.getMessage());
        }
        return iRet ;
    }

    /**
     * Overwrites the configuration mask at address 0x0B with memory 1, bit address 0x0020 and bit
     * length 0, so only the 4 header bytes are sent.
     */
    @Override
    public int clearCfgMask() {
        int iRet = 0xFF ;
        if(!isReaderInit()) return -1 ;
        try {
            byte[] bCfg = new byte[256];
            bCfg[0] = (byte) 0x01;
            bCfg[1] = (byte) 0x00;
            bCfg[2] = (byte) 0x20;
            bCfg[3] = (byte) 0x00;
            iRet = mReaderHelp.SetCfgParameter((byte) 0x01, (byte) 0x0B, bCfg, 4 );
        }catch (Throwable e){
            e.printStackTrace();
            log("clearCfgMask()   Throwable: "+e.getMessage());
        }
        return iRet ;
    }

    /**
     * Converts the access password from hex and lets the helper find the tag by TID. Returns null
     * when not connected or on an exception.
     */
    @Override
    public  String readDataByTid(String wHexTID, int btMem, int btWordAdd, int btWordCnt, String btPsd) {
        if(!isReaderInit()) return null ;
        try {
            byte[] bAccessPassword = ConvertUtils.hexStringToBytes(btPsd);
            return mReaderHelp.ReadDataByTID(wHexTID, (byte) btMem, (byte) btWordAdd, (byte) btWordCnt, bAccessPassword);
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return null ;
    }

    /**
     * Focus is a single byte at configuration address 0x08, written with flag 0x00.
     */
    @Override
    public int setFocus(int value) {
        if (!isReaderInit()) return -1 ;
        byte[] b = new byte[1];
        b[0] = (byte) value;
        return mReaderHelp.SetCfgParameter((byte) 0x00, (byte) 0x08, b, 1);
    }

    /**
     * Succeeds only when exactly one byte comes back. That byte is returned signed, so -1 can also
     * be a real value.
     */
    @Override
    public int getFocus() {
        if (!isReaderInit()) return -1 ;
        byte[] b = new byte[250];
        int[] m = new int[1];
        int i = mReaderHelp.GetCfgParameter((byte) 0x08, b, m);
        if (i == 0 && m[0] == 1) {
            return b[0];
        }
        return -1;
    }

    /**
     * Treats any successful reader-information query as proof that the reader is alive; the
     * returned values are discarded.
     */
    @Override
    public boolean isLive() {
        if(!isReaderInit()) return false ;
        int iRet = mReaderHelp.GetReaderInformation(new byte[2],new byte[1],new byte[1],new byte[1],new byte[1]) ;
        if (iRet == 0) {
            return true ;
        }
        return false;
    }

    /**
     * Range is written as 4 bytes at configuration address 0x10 with the value in the last byte,
     * so only the low 8 bits of value are kept.
     */
    @Override
    public int setRange(int value) {
        if (!isReaderInit()) return -1 ;
        byte[] b = new byte[4];
        b[0] = (byte) 0;
        b[1] = (byte) 0;
        b[2] = (byte) 0;
        b[3] = (byte) value;
        return mReaderHelp.SetCfgParameter((byte) 0x00, (byte) 0x10, b, 4);
    }

    /**
     * Returns the last of 4 returned bytes as 0–255. A failed call returns the negated error code,
     * and a reply of some other length returns -48.
     */
    @Override
    public int getRange() {
        if (!isReaderInit()) return -1 ;
        byte[] b = new byte[250];
        int[] m = new int[1];
        int i = mReaderHelp.GetCfgParameter((byte) 0x10, b, m);
        log("getRange() i:"+i);
        if (i == 0 && m[0] == 4) {
            return b[3]&0xFF;
        }else{
            if(i!=0) {
                return -i;
            }else{
                return -48;
            }
        }
    }

    /**
     * The TID must be whole 16-bit words (hex length a multiple of 4, e.g. 24 chars), otherwise
     * 0xFF. A result of 0xFC is replaced by the tag error byte, with error 0x0B mapped to 2. An
     * exception returns 0xFF.
     */
    @Override
    public int killTagByTid(int btMemBank, String wHexTID, String wHexKillPsd) {
        if(!isReaderInit()) return -1 ;
        int iRet;
        byte[] pErrorCode = new byte[1];
        if (TextUtils.isEmpty(wHexTID)){
            log("killTagByTid:  255    isEmpty");
            return 0xFF;
        }
        int lenData = wHexTID.length() ;
        if ((lenData%4 !=0)){
            log("killTagByTid:  255    lenData == " + lenData);
            return 0xFF;
        }
        try {
            byte[] pbTID = ConvertUtils.hexStringToBytes(wHexTID);
            byte[] pbPsd = ConvertUtils.hexStringToBytes(wHexKillPsd);
            iRet = mReaderHelp.KillbyTID( (byte)btMemBank, pbTID, pbPsd, pErrorCode);
            log("killTagByTid():" + iRet );
            if (iRet == 0xFC) {
                if (pErrorCode[0] == 0x0B) {
                    iRet = 2 ;
                } else {
                    iRet = pErrorCode[0];
                }
            }
            return iRet ;
        }catch (Throwable e)  {
            e.printStackTrace();
        }
        return 0XFF ;
    }

    /**
     * Same validation and error mapping as killTagByTid. Lock type and lock object are passed
     * through as single bytes.
     */
    @Override
    public int lockbyTID(int btMemBank, String wHexTID, int btLockType, int btLockObject, String wHexLockPsd) {
        if(!isReaderInit()) return -1 ;
        int iRet ;
        byte[] pErrorCode = new byte[1];
        if (TextUtils.isEmpty(wHexTID)){
            log("lockbyTID:  255    isEmpty");
            return 0xFF;
        }
        int lenData = wHexTID.length() ;
        if ((lenData%4 !=0)){
            log("lockbyTID:  255    lenData == " + lenData);
            return 0xFF;
        }
        try {
            byte[] pbTID = ConvertUtils.hexStringToBytes(wHexTID);
            byte[] pbPsd = ConvertUtils.hexStringToBytes(wHexLockPsd);
            iRet = mReaderHelp.LockbyTID( (byte)btMemBank, pbTID, (byte)btLockType, (byte)btLockObject, pbPsd, pErrorCode);
            log("lockbyTID():" + iRet );
            if (iRet == 0xFC) {
                if (pErrorCode[0] == 0x0B) {
                    iRet = 2 ;
                } else {
                    iRet = pErrorCode[0];
                }
            }
            return iRet ;
        }catch (Throwable e)  {
            e.printStackTrace();
        }
        return 0XFF ;
    }

    /**
     * Starts one Gen2 inventory round through the helper. Once connected, the method returns 0
     * whether or not the call throws; iRet only feeds the log line.
     */
    @Override
    public int inventorySingle() {
        if(!isReaderInit()) return -1 ;
        int iRet = -1;
        try {
            mReaderHelp.InventorySingle_G2();
            iRet = 0 ;
        }catch (Throwable e){
            e.printStackTrace();
        }
        log("inventorySingle():" + iRet );
        return 0;
    }

    /**
     * Read-modify-write of the helper's parameter object, so all other settings stay as they are.
     * The dwellTime field is not changed, so a later start copies that field over this value when
     * the field is not -100.
     */
    @Override
    public int setDwellTime(int dwellTime) {
        if(!isReaderInit()) return -1 ;
        int iRet = -1;
        try {
            ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
            readerParameter.dwellTime = dwellTime ;
            mReaderHelp.SetInventoryPatameter(readerParameter);
            iRet = 0 ;
        }catch (Throwable e){
            e.printStackTrace();
        }
        log("setDwellTime():" + iRet );
        return iRet;
    }

    /**
     * Reads dwellTime from the helper's parameter object, not from this class's field; -1 when not
     * connected or on an exception.
     */
    @Override
    public int getDwellTime() {
        if(!isReaderInit()) return -1 ;
        int iRet = -1;
        try {
           iRet = mReaderHelp.GetInventoryPatameter().dwellTime ;
        }catch (Throwable e){
            e.printStackTrace();
        }
        log("getDwellTime():" + iRet );
        return iRet;
    }

    /**
     * Each filter string becomes a mask on memory 1 at bit address 0x0020. Its bit length is four
     * times its hex length, so "E2801160" gives 32 bits. A null or empty list starts with no
     * masks.
     */
    @Override
    public int startInventoryLed(int duration, List<String> filterList) {
        if(!isReaderInit()) return -1 ;
        List<MaskClass> maskList = new ArrayList<>() ;
        if (filterList != null && filterList.size()> 0) {
            for (String code : filterList) {
                MaskClass maskClass = new MaskClass();
                maskClass.MaskAdr[0] = (byte)0x00 ;
                maskClass.MaskAdr[1] = (byte)0x20 ;
                maskClass.MaskMem = (byte)0x01 ;
                maskClass.MaskLen = (byte) (code.length()*4);
                maskClass.MaskData = DataTransform.hexStringToBytes(code);
                maskList.add(maskClass);
            }
        }
        return mReaderHelp.StartInventoryLed(duration,maskList) ;
    }

    /**
     * Builds the same masks as startInventoryLed, then writes two configuration entries before
     * starting.
     */
    @Override
    public int startInventoryLedMix(int duration, List<String> filterList) {
        if(!isReaderInit()) return -1 ;
        List<MaskClass> maskList = new ArrayList<>() ;
        if (filterList != null && filterList.size()> 0) {
            for (String code : filterList) {
                MaskClass maskClass = new MaskClass();
                maskClass.MaskAdr[0] = (byte)0x00 ;
                maskClass.MaskAdr[1] = (byte)0x20 ;
                maskClass.MaskMem = (byte)0x01 ;
                maskClass.MaskLen = (byte) (code.length()*4);
                maskClass.MaskData = DataTransform.hexStringToBytes(code);
                maskList.add(maskClass);
            }
        }
        byte[] bCfg = new byte[256];
        bCfg[0] = (byte) 0x00;
        bCfg[1] = (byte) 0x32;
        bCfg[2] = (byte) 0x00;
        // Three bytes go to configuration address 0x07.
        mReaderHelp.SetCfgParameter((byte) 0x01, (byte) 0x07, bCfg, 3);
        // The buffer is reused: only its first byte, now 0x14, is sent to address 0x15.
        bCfg[0] = (byte) 0x14;
        mReaderHelp.SetCfgParameter((byte) 0x01, (byte) 0x15, bCfg, 1);
        return mReaderHelp.StartInventoryLed(duration,maskList) ;
    }

    /**
     * Always returns 0 once connected; the helper's outcome is not checked.
     */
    @Override
    public int stopInventoryLed() {
        if(!isReaderInit()) return -1 ;
        mReaderHelp.StopInventoryLed();
        return 0;
    }

    /**
     * Local logging is switched every time, while the reader-side log switch is sent only when
     * connected.
     */
    @Override
    public void enableLog(boolean enable) {
        LogUtils.enableLog(enable);
        if (isReaderInit() ) {
            if (enable) {
                mReaderHelp.SetLogSwitch(1);
            }else {
                mReaderHelp.SetLogSwitch(0);
            }
        }
    }


    /**
     * Each count is cast to a byte and passed with a fixed 0x80 argument between target and round.
     * Returns the helper's code, or -1 if it throws.
     */
    @Override
    public int inventoryOnce(int btAntCount, int btInventoryCount, int btSession,
                             int btTarget, int btRound, int btQValue) {
        if(!isReaderInit()) return -1 ;
        int iRet = -1 ;
        try {
            iRet = mReaderHelp.InventoryOnce((byte)btAntCount,(byte)btInventoryCount, (byte)btSession,(byte)btTarget,(byte)0x80,(byte)btRound,(byte)btQValue);
        }catch (Throwable e) {
            e.printStackTrace();
        }
        log("InventoryOnce():" + iRet );
        return iRet ;
    }

    /**
     * The access password is converted from hex and the Q parameter array is passed unchanged. The
     * log line reuses the InventoryOnce label.
     */
    @Override
    public int inventoryOnceMix(int btAntCount, int btInventoryCount, int btSession,
                                int btTarget, int btRound, byte[] btQParms, int btQValue, String wHexAccessPsd) {
        if(!isReaderInit()) return -1 ;
        int iRet = -1  ;
        try {
            byte[] pbAccessPassword = ConvertUtils.hexStringToBytes(wHexAccessPsd);
            iRet = mReaderHelp.InventoryMix_G2((byte)btAntCount,(byte)btInventoryCount,(byte)btSession,(byte)btTarget,(byte)btRound,btQParms,(byte)btQValue,pbAccessPassword);
        }catch (Throwable e) {
            e.printStackTrace();
        }
        log("InventoryOnce():" + iRet );
        return iRet ;
    }

    /**
     * Reads btWordCnt words from a tag chosen by a mask instead of an EPC. The mask uses the same
     * hex-digit units as addMask, so btMaskAdr 8 and btMaskLen 60 mean bit 32 and 240 bits.
     * Returns an empty string, never null, on bad mask length, bad password or a failed read.
     */
    @Override
    public String maskReadTag(int btMemBank, int btWordAdd, int btWordCnt, String btPsd, int btMaskMem, int btMaskAdr, int btMaskLen, String btMaskData) {
        if(!isReaderInit() || btMaskLen <= 0 || btMaskLen%2 != 0)  return "" ;
        byte[] pbAccessPassword = ConvertUtils.hexStringToBytes(btPsd);
        if (pbAccessPassword == null) return ""  ;
        // Two bytes per word, so 6 words fill 12 bytes and return 24 hex characters.
        byte[] pbData = new byte[btWordCnt*2];
        byte[] pErrorCode = new byte[1];

        int adr = btMaskAdr*4 ;
        byte[] pbADR = new byte[]{ (byte) (adr >> 8), (byte) (adr)};
        byte[] pbMaskData = DataTransform.hexStringToBytes2(btMaskData) ;
        int iRet = mReaderHelp.ReadData_G2((byte)-1,null,
                (byte)btMemBank,(byte)btWordAdd,(byte)btWordCnt,pbAccessPassword
                ,(byte)btMaskMem,pbADR,(byte)(btMaskLen*4),pbMaskData,pbData,pErrorCode);
        log("maskReadTag():" + iRet +"   "+ pErrorCode[0] );
        if (iRet == 0) {
            return ConvertUtils.bytesToHexString(pbData, 0, pbData.length)  ;
        }
        return "" ;
    }

    /**
     * Writes data to a tag chosen by a mask, in the same units as maskReadTag. Returns -1 when not
     * connected, 0xFF for a zero, negative or odd mask length or for a password or data string
     * that does not convert. Otherwise returns the helper's code, with the tag error byte only
     * logged.
     */
    @Override
    public int maskWriteTag(int btAntCount, String wHexData, int btMemBank, int btWordAdd, String wHexAccessPsd, int btMaskMem, int btMaskAdr, int btMaskLen, String btMaskData) {
        if (!isReaderInit() ) return-1 ;
        if (btMaskLen <= 0 || btMaskLen%2 != 0) return 0xFF ;
        byte[] pbAccessPassword = ConvertUtils.hexStringToBytes(wHexAccessPsd);
        if (pbAccessPassword == null) return 0xFF ;
        byte[] pbData = ConvertUtils.hexStringToBytes(wHexData);
        if (pbData == null) return 0xFF ;
        byte[] pErrorCode = new byte[1];
        int adr = btMaskAdr*4 ;
        byte[] pbADR = new byte[]{ (byte) (adr >> 8), (byte) (adr)};
        byte[] pbMaskData = DataTransform.hexStringToBytes2(btMaskData) ;
        int iRet = mReaderHelp.WriteData_G2((byte) btAntCount,
                (byte) -1, null,
                (byte) btMemBank, (byte) btWordAdd, pbData,pbAccessPassword,
                (byte)btMaskMem,pbADR,(byte)(btMaskLen*4),pbMaskData,pErrorCode);
        log("maskWriteTag():" + iRet +"   "+ pErrorCode[0] );
        return iRet ;
    }

    /**
     * Passes both hex passwords straight to the helper with the mode cast to a byte.
     */
    @Override
    public int lightUpLedTag(String wHexAccessPsd, String wHexTagPassword, int btMode) {
        if(!isReaderInit()) return -1 ;
        return mReaderHelp.LedOn_kx2005x(wHexAccessPsd,wHexTagPassword,(byte)btMode ) ;
    }

    /**
     * Sends 1 to enable RF output and 0 to disable it, and returns the helper's code.
     */
    @Override
    public int enableRF(boolean enable) {
        if(!isReaderInit()) return -1 ;
        if (enable) {
            return mReaderHelp.RFControll((byte)0x01);
        } else {
            return mReaderHelp.RFControll((byte)0x00);
        }
    }

    /**
     * Rewrites a tag's EPC. The new data must be whole words, and a PC word computed from it is
     * prepended. The result goes to memory 1 starting at word 1. For example, 24 hex chars become
     * the PC word plus 6 data words.
     */
    @Override
    public int writeTagEpc(String oldEPC, String antennaNum, String data) {
        if(!isReaderInit()) return -1 ;
        if (TextUtils.isEmpty(oldEPC) || TextUtils.isEmpty(antennaNum) || TextUtils.isEmpty(data)) {
            log("writeTagEpc:  255    isEmpty");
            return 0xFF ;
        }
        int lenData = data.length() ;
        if ((lenData%4 !=0)){
            log("writeTagEpc:  255    lenWrite == " + lenData);
            return 0xFF ;
        }
        String str = ConvertUtils.getPC(data) + data;
        int iRet = mReaderHelp.WriteData_G2(str, oldEPC, (byte) 1, 1, antennaNum);
        log("writeTagEpc:" + iRet );
        return iRet ;
    }

    /**
     * Same PC-plus-data layout as writeTagEpc, but the tag is selected by TID and the access
     * password is converted from hex first.
     */
    @Override
    public int writeTagEpcByTid(String wHexTID, String AccessPassword, String wHexData) {
        if(!isReaderInit()) return -1 ;
        if (TextUtils.isEmpty(wHexTID)|| TextUtils.isEmpty(AccessPassword) || TextUtils.isEmpty(wHexData)) {
            log("writeTagEpcByTid:  255    isEmpty");
            return 0xFF ;
        }

        int lenData = wHexData.length() ;
        if ((lenData%4 !=0)){
            log("writeTagEpcByTid:  255    lenData == " + lenData);
            return 0xFF ;
        }

        String newData = ConvertUtils.getPC(wHexData) + wHexData;
        byte[] pAccessPassword = ConvertUtils.hexStringToBytes(AccessPassword);
        int iRet = mReaderHelp.WriteDataByTID(wHexTID, (byte) 1, (byte) 1, pAccessPassword, newData);
        log("writeTagEpcByTid:" + iRet );
        return iRet ;
    }

    /**
     * Copies EPC, memory data, RSSI, antenna and phase into a new Tag6C. Returns null when not
     * connected, for an empty EPC, or when the helper finds nothing.
     */
    @Override
    public Tag6C FindEPC(String mEPC) {
        if(!isReaderInit()) return null ;
        if (TextUtils.isEmpty(mEPC)) {
            log("FindEPC   epc:  " + mEPC);
            return null;
        }
        ReadTag iTag = mReaderHelp.FindEPC(mEPC);
        Tag6C tag = null;
        if (iTag!=null) {
            tag = new Tag6C();
            tag.epcId = iTag.epcId;
            tag.memId = iTag.memId;
            tag.rssi = iTag.rssi;
            tag.antId = iTag.antId;
            tag.phase = iTag.phase;
        }
        return tag ;
    }

    /**
     * Same copy as FindEPC, but the helper searches by TID; the parameter is named mEPC but holds
     * the TID.
     */
    @Override
    public Tag6C FindTID(String mEPC) {
        if(!isReaderInit())  return null ;
        if (TextUtils.isEmpty(mEPC)) {
            log("FindTID   tid:  " + mEPC);
            return null;
        }
        ReadTag iTag = mReaderHelp.FindTID(mEPC);
        Tag6C tag = null;
        if (iTag!=null) {
            tag = new Tag6C();
            tag.epcId = iTag.epcId;
            tag.memId = iTag.memId;
            tag.rssi = iTag.rssi;
            tag.antId = iTag.antId;
            tag.phase = iTag.phase;
        }
        return tag;
    }

    /**
     * Creates a one-stream pool and starts loading the scan sound. soundPlay stays a no-op until
     * this has succeeded.
     */
    @Override
    public boolean soundInit(Context context) {
        try {
            soundPool = new SoundPool(MAX_SOUNDS, AudioManager.STREAM_MUSIC, 0);
            soundid = soundPool.load(context, R.raw.scan_new, 1);
            log("soundInit()    MAX_SOUNDS " + MAX_SOUNDS);
            return true ;
        }catch (Throwable e)  {
            e.printStackTrace();
            log("soundInit()   Throwable:  " + e.getMessage());
        }
        return false ;
    }

    /**
     * Returns the stream id from SoundPool.play (0 when Android could not play the sound), -1
     * before soundInit, and -2 when play throws.
     */
    @Override
    public int soundPlay() {
        if(soundid != null && soundPool != null) {
            try {
                return soundPool.play(soundid.intValue(), 1, 1, 1, 0, 1.0f);
            }catch (Throwable e){
                e.printStackTrace();
                log("soundPlay()   Throwable:  " + e.getMessage());
                return -2 ;
            }
        }
        return -1 ;
    }

    /**
     * Runs a Gen2 authenticate with a fresh 6-byte challenge. On success the result holds the
     * challenge as 12 hex characters and the tag's reply as hex. The result code is -1 when not
     * connected, 0xFF for a password that is not 8 hex characters, and otherwise the last helper
     * code.
     */
    @Override
    public AuthRes authenticate(String epc, String pwd) {
        AuthRes authRes = new AuthRes(-1,"","");
        if(!isReaderInit()) return authRes ;
        try {
            // random challenge sent to the tag
            SecureRandom random = new SecureRandom();
            byte[] auth_secured_id = new byte[6];
            for(int i=0;i<6;i++) {
                auth_secured_id[i] = (byte)random.nextInt(256);
            }
            // Keeps the low two bits of the first byte and sets bit 2, so it always lies in
            // 0x04–0x07. For example, 0xFE becomes 0x02 | 0x04 = 0x06.
            auth_secured_id[0] = (byte)((auth_secured_id[0]&0x3)|0x4);
            String accessCredential = ConvertUtils.bytesToHexString(auth_secured_id, 0, auth_secured_id.length);

            int iRet = 0xFF;
            byte[] response = new byte[16];
            byte[] btResDataLen = new byte[1];
            int[] pointerCast = new int[1];
            if (pwd == null || pwd.length() != 8) {
                authRes.setCode(0xFF);
                return authRes ;
            }
            byte[] password = ConvertUtils.hexStringToBytes(pwd);
            // Up to five attempts; iRet keeps the code of the last one.
            for(int i1=0;i1<5;i1++) {
                iRet = mReaderHelp.Authenticate_G2(epc,(byte) 0x01,
                            (byte) 0x01, (byte) 0x01, (byte) 48,auth_secured_id, password,
                            btResDataLen, response, pointerCast);
                if (iRet == 0) {
                    break;
                }
            }
            if (iRet == 0) {
                // The reply length is read unsigned, and that many bytes are copied out of the
                // 16-byte response buffer.
                int len =  (btResDataLen[0] & 0xFF);
                byte[] data = new byte[len];
                System.arraycopy(response,0,data,0,len);
                String accessInformation = ConvertUtils.bytesToHexString(data, 0, data.length);
                authRes.setCode(iRet);
                authRes.setRandom(accessCredential);
                authRes.setResponse(accessInformation);
                return  authRes ;
            }
            authRes.setCode(iRet);
            return authRes ;
        }catch (Throwable e){
            e.toString();
        }
        return authRes ;
    }

    /**
     * Reads the helper's ModuleType field directly; -1 when not connected.
     */
    @Override
    public int getModuleType(){
        if (isReaderInit()) {
            return mReaderHelp.ModuleType ;
        }
        return -1 ;
    }

    @Override
    public int setCheckAnt(int btCheckAnt) {
        if (isReaderInit()) {
            return mReaderHelp.SetCheckAnt((byte)btCheckAnt) ;
        }
        return -1 ;
    }

    @Override
    public int getCheckAnt(byte[] bReturn) {
        if (isReaderInit()) {
            return mReaderHelp.GetCheckAnt(bReturn) ;
        }
        return -1 ;
    }

    /**
     * Changes only the reader's baud rate. The baud used by the next connect stays as it is;
     * setSerialPortBaud updates both.
     */
    @Override
    public int setBaudRate(int iBaudRate) {
        if(isReaderInit()) {
            return mReaderHelp.SetBaudRate(iBaudRate);
        }
        return -1 ;
    }

    /**
     * On success returns the measured byte (signed), otherwise the helper's error code, so both
     * share one int.
     */
    @Override
    public int measureReturnLoss(byte[] bAntenna) {
        if (isReaderInit()) {
            byte[] pReturnData = new byte[1];
            int iRet =  mReaderHelp.MeasureReturnLoss(bAntenna, (byte)0x00,pReturnData);
            if (iRet == 0 ) {
                return pReturnData[0] ;
            } else {
                log("measureReturnLoss()   iRet:  " + iRet + "   " + pReturnData[0] );
                return iRet ;
            }
        }
        return -1 ;
    }

    /**
     * Passes the EPC string, mode byte and hex password to the helper. The tag handle it fills in
     * is not returned.
     */
    @Override
    public int protectedMode(String wStrCode, int modeSel, String wHexPassword) {
        if (isReaderInit()) {
            int[] bTag_Handle = new int[1];
            byte[] pwd = ConvertUtils.hexStringToBytes(wHexPassword);
            int iRet = mReaderHelp.Protected_mode_G2(wStrCode, (byte)modeSel, pwd, bTag_Handle) ;
            log("Protected_mode_G2()   iRet:  " + iRet);
            return iRet;
        }
        return -1 ;
    }

    /**
     * The hex data is converted to bytes and the address is masked to its low 8 bits. len is
     * passed as given and is not checked against the data length.
     */
    @Override
    public int setCfgParameter(int bCurFlag, int addr, String data, int len) {
        if (isReaderInit()) {
            byte[] dataBytes = ConvertUtils.hexStringToBytes(data);
            int iRet =  mReaderHelp.SetCfgParameter((byte)bCurFlag,(byte)(addr&0xFF),dataBytes,len) ;
            log("SetCfgParameter()   iRet:  " + iRet);
            return iRet ;
        }
        return -1;
    }

    /**
     * The mode is reduced to its low 8 bits before it is sent.
     */
    @Override
    public int startSceneMode(int Mode) {
        if (isReaderInit()) {
            int iRet =  mReaderHelp.StartSceneMode((byte)(Mode&0xFF)) ;
            log("startSceneMode()   iRet:  " + iRet);
            return iRet;
        }
        return -1;
    }

    /**
     * Always returns 0 once connected; the helper's outcome is not checked.
     */
    @Override
    public int stopSceneMode() {
        if (isReaderInit()) {
            mReaderHelp.StopSceneMode();
            return 0;
        }
        return -1;
    }

    /**
     * Only stores the target; setReaderInventoryParameter sends it as a byte at the next start.
     */
    @Override
    public int setInventoryWithTarget(int Target) {
        if (isReaderInit()) {
            this.Target = Target;
            return 0;
        }
        return -1;
    }

    @Override
    public int getInventoryWithTarget() {
        if (isReaderInit()) {
            return this.Target;
        }
        return -1;
    }

    /**
     * Lowest-level region write, which the int and String overloads call. Returns -1 when not
     * connected or on an exception, otherwise the helper's code.
     */
    @Override
    public int SetWorkRegion(byte bCurtFlag, byte bBand, byte bMaxFre, byte bMinFre) {
        int iRet = -1 ;
        if (!isReaderInit()) return iRet ;
        log("SetWorkRegion():   flag == " + (int)bCurtFlag + "   band == " + (int)bBand +"   MaxFre == " + (int)bMaxFre + "  MinFre == " + (int)bMinFre) ;
        try {
            iRet = mReaderHelp.SetWorkRegion(bCurtFlag, bBand,  bMaxFre,  bMinFre) ;
            log("SetWorkRegion():   iRet == " + iRet);
        }catch (Exception e){
            e.printStackTrace();
        }
        return iRet ;
    }

    /**
     * Reads band and channel bounds, adds frequency limits from the band table, and adds the saved
     * country name and maximum power from shared preferences. Returns null on failure or when not
     * connected.
     */
    @Override
    public WorkRegion getWorkRegion() {
        if (!isReaderInit()) return null ;
        byte [] bCurBand = new byte[1];
        byte [] bCurtFre = new byte[1];
        byte [] bCurtMinFre = new byte[1];
        WorkRegion workRegion = null;
        try {
            int iRet = mReaderHelp.GetWorkRegion(bCurBand, bCurtFre, bCurtMinFre);
            log("GetWorkRegion():   iRet == " + iRet ) ;
            if(iRet ==0) {
                workRegion = new WorkRegion() ;
                workRegion.setBand(bCurBand[0]);
                workRegion.setMaxfre(bCurtFre[0]);
                workRegion.setMinfre(bCurtMinFre[0]);
                // Bands missing from the band table leave the frequency fields unset; the maximum
                // frequency is rounded by formatDouble2.
                FBInfo fbInfo = FBCalculationUtils.getfb(bCurBand[0]);
                if (fbInfo!=null) {
                    workRegion.setMinFreq(fbInfo.minFreq);
                    workRegion.setMaxFreq(FBCalculationUtils.formatDouble2(fbInfo.maxFreq));
                }
                if (mContext !=null) {
                    String CNTY = SharedPreferencesUtils.getString(mContext, SPKey.KEY_CNTY,"");
                    int band = SharedPreferencesUtils.getInt(mContext,SPKey.KEY_BAND,0);
                    int maxpower =  SharedPreferencesUtils.getInt(mContext,SPKey.KEY_MAX_POWER,-1) ;
                    // The saved country is reported only if its saved band still equals the
                    // reader's band. Otherwise the region is an empty string, e.g. after a band
                    // was set through the int overload.
                    if (band == workRegion.getBand()) {
                        workRegion.setRegion(CNTY);
                    } else {
                        workRegion.setRegion("");
                    }
                    // Maximum power is the saved value, or -1 if none has been saved.
                    workRegion.setMaxPower(maxpower);
                } else {
                    log("getWorkRegion()    mContext == null  ");
                }
                return workRegion ;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return workRegion ;
    }

    /**
     * Looks up the channel bounds for the band and writes them with flag 0. A band missing from
     * the table or with a negative maxfre returns 0xFF.
     */
    @Override
    public int SetWorkRegion(int band) {
        if(!isReaderInit()) return -1 ;
        FBInfo fbInfo = FBCalculationUtils.getfb(band);
        if (fbInfo!=null && fbInfo.maxfre >=0){
            return SetWorkRegion((byte)0,(byte)band,(byte)fbInfo.maxfre,(byte)fbInfo.minfre) ;
        }
        return 0xFF ;
    }

    /**
     * Country code must be a key of the frequency-band map. The helper returns JSON region info
     * for it, which is parsed to get the band and power limit. Returns 0xFF when the code is
     * unknown, the JSON cannot be parsed or the band's maximum frequency is not positive. Returns
     * -1 when not connected.
     */
    @Override
    public int SetWorkRegion(String CNTY) {
        int iRet = -1 ;
        log("SetWorkRegion():   CNTY == " + CNTY);
        if (isReaderInit()) {
            iRet = 0xFF ;
            if (!TextUtils.isEmpty(CNTY) && FBCalculationUtils.GetFrequencyBand().containsKey(CNTY)) {
                String regionInformation = mReaderHelp.GetRegionInformation(CNTY) ;
                log("SetWorkRegion(String):       KEY_CNTY : " + CNTY);
                log("SetWorkRegion(String):       json : " + regionInformation) ;
                RegionInfo regionInfo = FBCalculationUtils.readLine(regionInformation) ;
                if (regionInfo != null) {
                    int band = regionInfo.region_enum ;
                    FBInfo fbInfo = FBCalculationUtils.getfb(band);
                    // The band's maximum frequency is rounded before the check; zero or negative
                    // skips the write and leaves iRet at 0xFF.
                    if (fbInfo!=null && FBCalculationUtils.formatDouble2(fbInfo.maxFreq)  >0){
                        iRet =  SetWorkRegion((byte)0,(byte)band,(byte)fbInfo.maxfre,(byte)fbInfo.minfre);
                        if(iRet ==0) {
                            // Power limit and preferences are updated only after the reader
                            // accepted the region. Without a context the preferences are skipped,
                            // but mPowerLimit is still updated.
                            mPowerLimit = regionInfo.max_power_dbm ;
                            if (mContext !=null) {
                                SharedPreferencesUtils.putString(mContext,SPKey.KEY_CNTY,CNTY);
                                SharedPreferencesUtils.putInt(mContext,SPKey.KEY_BAND,band);
                                SharedPreferencesUtils.putInt(mContext,SPKey.KEY_MAX_POWER,mPowerLimit);
                            } else {
                                log("SetWorkRegion()     mContext == null  ");
                            }
                        }
                    }
                    log("SetWorkRegion(String):       regionInfo:" + regionInfo.toString() );
                }else {
                    log("SetWorkRegion():   regionInfo == null");
                }
            }
        }
        log("SetWorkRegion(String):   iRet == " + iRet);
        return iRet ;
    }

    /**
     * Returns values cached by the last connect, not fresh reader data. Before any connect this is
     * an empty firmware string with power and type -1.
     */
    @Override
    public ParterInfo getParterInfo() {
        ParterInfo parterInfo = new ParterInfo() ;
        parterInfo.firmare = mfirmareString ;
        parterInfo.power = mPowerInt ;
        parterInfo.readerType = mReaderType ;
        log("getParterInfo() " + parterInfo.firmare +"   "+ parterInfo.power +"   "+ parterInfo.readerType );
        return parterInfo;
    }

    /**
     * Accepts only 0 or 1 and returns 0xFF otherwise. The tag callback picks up the new mode on
     * its next tag.
     */
    @Override
    public int setEnergyMode(int i){
        if  (!isReaderInit() )return -1 ;
        if (i < 0 || i >1 ) return 0xFF ;
        EnergyMode = i ;
        return 0;
    }

    /**
     * Accepts 0–15 and returns 0xFF otherwise. The value reaches the reader at the next start.
     */
    @Override
    public int setInventoryWithStartQvalue(int QValue) {
        if  (!isReaderInit() )return -1 ;
        if (QValue < 0 || QValue > 15 ) return 0xFF ;
        this.QValue=QValue ;
        return 0;
    }

    @Override
    public int getInventoryWithStartQvalue() {
        if (isReaderInit()) {
            return this.QValue ;
        }
        return -1;
    }

    /**
     * Valid ranges: QValue 0–15, minQ 0–14, maxQ 1–15, and minQ no larger than maxQ. For example
     * (4, 2, 10) is stored, while (4, 10, 2) returns 0xFF and changes nothing.
     */
    @Override
    public int setInventoryWithStartQvalue(int QValue, int minQ, int maxQ) {
        if (isReaderInit()) {
            if (QValue < 0 || QValue > 15 ) return 0xFF ;
            if (minQ < 0 || minQ >= 15 ) return 0xFF ;
            if (maxQ <= 0 || maxQ > 15 ) return 0xFF ;
            if (minQ > maxQ) return 0xFF ;
            this.QValue = QValue ;
            this.minQvalue = minQ ;
            this.maxQvalue = maxQ ;
            return 0 ;
        }
        return -1 ;
    }

    @Override
    public int getInventoryWithMinQvalue() {
        if (isReaderInit()) {
            return this.minQvalue ;
        }
        return -1;
    }

    @Override
    public int getInventoryWithMaxQvalue() {
        if (isReaderInit()) {
            return this.maxQvalue ;
        }
        return -1;
    }

    /**
     * The EPC length is sent in words: 24 hex characters give 12 bytes, which give 6 words. A null
     * EPC sends length 0. 0xFC is replaced by the tag error byte, with 0x0B mapped to 2.
     */
    @Override
    public int eraseTag(String wStrCode, String wHexAccessPassword, int wMemBank, int btWordPointer, int btWordLen) {
        if (isReaderInit()) {
            byte[] pbEPC = ConvertUtils.hexStringToBytes(wStrCode);
            byte[] pbPsd = ConvertUtils.hexStringToBytes(wHexAccessPassword);
            int lenEPC =0;
            if (pbEPC!=null) {
                lenEPC = pbEPC.length/2;
            }
            byte[] pErrorCode = new byte[1];
            int iRet = mReaderHelp.BlockErase_G2((byte)lenEPC, pbEPC, (byte)wMemBank, (byte)btWordPointer, (byte)btWordLen, pbPsd,pErrorCode);
            if (iRet == 0xFC) {
                if (pErrorCode[0] == 0x0B) {
                    return 2 ;
                } else {
                    iRet = pErrorCode[0];
                }
            }
            return iRet ;
        }
        return -1;
    }

    /**
     * Only stored and read back by getLBTforJPVaule; no reader call is made here.
     */
    @Override
    public int setLBTforJPVaule(int value) {
        if (isReaderInit()) {
            this.LBTforJPValue =value ;
            return 0;
        }
        return -1;
    }

    @Override
    public int getLBTforJPVaule() {
        if (isReaderInit()) {
            return this.LBTforJPValue;
        }
        return -1;
    }

    /**
     * Accepted only for reader types 0x71, 0x7E, 0x70, 0x31 and 0x6A, taken from the type cached
     * at connect; any other type returns 0xff.
     */
    @Override
    public int setDYNProfEspecEnable(boolean enable) {
        if (isReaderInit()) {
            if (mReaderType == 0x71 || mReaderType == 0x7E || mReaderType == 0x70
                    || mReaderType == 0x31 || mReaderType == 0x6A)  {
                DYNProfEspecSwitch = enable ;
            }else {
                return 0xff ;
            }
            return 0;
        }
        return -1  ;
    }

    @Override
    public boolean getDYNProfEspecEnable() {
        if (isReaderInit()) {
            return this.DYNProfEspecSwitch ;
        }
        return false;
    }

    /**
     * Accepts 0–5 and only for the same reader types as setDYNProfEspecEnable. Values 0 and 1 set
     * the reader's Session to 0xFE on types 0x31 and 0x6A and to 0xFD on the others. Values 2–5
     * are stored and the parameters are written back with Session unchanged.
     */
    @Override
    public int setDYNProfEspecVaule(int value) {
        if (isReaderInit()) {
            if(value <0 || value >5) {
                return 0xFF ;
            }
            if (mReaderType == 0x71 || mReaderType == 0x7E || mReaderType == 0x70 || mReaderType == 0x31 || mReaderType == 0x6A)  {
                this.DYNProfEspecVal = value;
            }else {
                return 0xff ;
            }
            ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
            if(value == 0) {
                if (mReaderType == 0x31||mReaderType == 0x6A){
                    readerParameter.Session = 0xFE	;
                }else {
                    readerParameter.Session = 0xFD	;
                }
            } else if (value == 1) {
                if (mReaderType == 0x31||mReaderType == 0x6A){
                    readerParameter.Session = 0xFE	;
                }else {
                    readerParameter.Session = 0xFD	;
                }
            }
            mReaderHelp.SetInventoryPatameter(readerParameter);
            return 0;
        }
        return -1;
    }

    @Override
    public int getDYNProfEspecVaule() {
        if (isReaderInit()) {
            return this.DYNProfEspecVal ;
        }
        return -1;
    }

    /**
     * Resets the stored inventory fields only; they reach the reader at the next start. Power,
     * Profile and AddQueryCount keep their values. Because Session becomes 0, energy mode stops
     * adjusting timing until Session changes.
     */
    @Override
    public int resetConfigToDefaults() {
        if (isReaderInit()) {
            this.IvtType = 1 ;
            this.Memory = 2 ;
            this.Password = "00000000" ;
            this.WordPtr = 0 ;
            this.Length = 6 ;
            this.Session = 0 ;
            this.QValue = 4 ;
            this.ScanTime = 20 ;
            this.Interval = 0 ;
            this.MaskMem = 1 ;
            this.MaskAdr = new byte[2] ;
            this.MaskLen = 0 ;
            this.MaskData = new byte[96] ;
            this.Target = 0 ;
            this.dwellTime = 50 ;
            this.TxoffTime = 3 ;
            return 0 ;
        }
        return -1 ;
    }

    @Override
    public int moduleReboot() {
        isReaderInit();
        return 0xFF;
    }

    /**
     * Accepts 31–100, otherwise 0xFF; -1 when not connected. The limit lasts until the current
     * read stops, when StopReadCallBack resets it to -200.
     */
    @Override
    public int setInventorySingleEntryRssiLimit(int value) {
        int iRet = -1 ;
        if (isReaderInit()) {
            if (value >= 31 && value <= 100 ) {
                rssiLimit = value ;
                iRet = 0 ;
            } else {
                iRet = 0xFF ;
            }
        }
        log("setInventorySingleEntryRssiLimit()  rssi : " + rssiLimit + "   ret : "+ iRet);

        return iRet;
    }

    @Override
    public void registerBarcodeCallback(BarcodeCallback barcodeCallback) {
    }

    /**
     * Receives tags and the end-of-read signal from the helper, and reads and writes the outer
     * instance's fields directly.
     */
    private class TagCallbackImpl implements TagCallback {

        @Override
        public void tagCallback(ReadTag iTag) {
            try {
                // Listeners always get a non-null memory string.
                if (iTag.memId==null){
                    iTag.memId = "";
                }
                // Worked example: with a limit of 50, a tag at RSSI 45 is dropped before any
                // listener or energy-mode counting sees it.
                if (iTag.rssi < rssiLimit  ){
                    return;
                }

                if (mIRfidCallback != null) {
                    log("mIRfidCallback    " + iTag.epcId +", "+ iTag.memId +", "+ iTag.rssi );
                    // The IRfidCallback form gets RSSI as a decimal string; the DataCallback form
                    // gets the whole ReadTag.
                    mIRfidCallback.onInventoryTag(iTag.epcId, iTag.memId, iTag.rssi + "");
                }
                if (mDataCallback != null) {
                    log("mDataCallback     " + iTag.epcId +", "+ iTag.memId +", "+ iTag.rssi +", "+ iTag.phase +", "+ iTag.FreqKhz );
                    mDataCallback.onInventoryTag(iTag);
                }
                if (mIRfidCallback == null && mDataCallback == null) {
                    log("callback == null " + iTag.epcId);
                }
                // energy mode: every 5 s adapt the inventory timing to the number of newly seen tags
                if (EnergyMode ==1 ){
                    // Energy mode runs only for sessions other than 0, 2 and 3, for example the
                    // session 1 set by connect(true).
                    if(Session !=0 && Session !=2 && Session !=3) {
                        // Only distinct EPCs are counted; repeated reads of one tag do not grow
                        // the map.
                        if (!map.containsKey(iTag.epcId)) {
                            map.put(iTag.epcId, "");
                        }
                        long currentTime = System.currentTimeMillis() ;
                        long elapsedTIme = currentTime -lastTime ;
                        // Adjusts at most once per window of at least 5000 ms, measured from
                        // lastTime.
                        if (elapsedTIme >= 5000) {
                            lastTime = currentTime ;
                            long size = map.size() ;
                            // New distinct tags since the last check; for example a map of 15
                            // against a lastNum of 12 gives 3.
                            long num = size - lastNum;
                            if(num >= 5 ) {
                                // Five or more new tags switch to the fastest timing (interval 0),
                                // unless that is already active.
                                if (interval != 0 ) {
                                    interval = 0 ;
                                    ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
                                    readerParameter.Interval  = interval ;
                                    readerParameter.TxoffTime  = 0 ;
                                    readerParameter.dwellTime  = 50 ;
                                    readerParameter.ScanTime  = 20 ;
                                    mReaderHelp.SetInventoryPatameter(readerParameter) ;
                                    log("parameter   " + interval) ;
                                }
                            } else if (num < 5 && num >= 1){
                                // One to four new tags move to interval 20 only while the interval
                                // is not 0, so from 50 it steps to 20 but from 0 it stays.
                                if(interval != 0) {
                                    interval = 20 ;
                                    ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
                                    readerParameter.Interval  = interval ;
                                    readerParameter.TxoffTime  = 6 ;
                                    readerParameter.dwellTime  = 3 ;
                                    readerParameter.ScanTime  = 5 ;
                                    mReaderHelp.SetInventoryPatameter(readerParameter) ;
                                    log("parameter   " + interval) ;
                                }
                            }else {
                                // No new tags move to the slowest timing, interval 50, unless that
                                // is already active.
                                if (interval != 50) {
                                    interval = 50 ;
                                    ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
                                    readerParameter.Interval  = interval ;
                                    readerParameter.TxoffTime  = 0 ;
                                    readerParameter.dwellTime  = 3 ;
                                    readerParameter.ScanTime  = 5 ;
                                    mReaderHelp.SetInventoryPatameter(readerParameter) ;
                                    log("parameter   " + interval) ;
                                }
                            }
                            // Each window compares against the count at the end of the previous
                            // one.
                            lastNum = size ;
                        }

                    }
                }

            }catch (Throwable e){
                e.printStackTrace();
            }
        }

        /**
         * Clears the running flag so a new start is allowed, removes any RSSI limit and empties
         * the EPC map before notifying the listener. Listener errors are caught so they cannot
         * stop the reset.
         */
        @Override
        public void StopReadCallBack() {
            inventorying = false ;
            rssiLimit = -200 ;
            log(" StopReadCallBack() ");
            map.clear();
            try {
                if (mIRfidCallback != null) {
                    mIRfidCallback.onInventoryTagEnd();
                }
                if (mDataCallback != null) {
                    mDataCallback.onInventoryTagEnd();
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by all connect methods. It clears the cached firmware and power, then opens the port,
     * retrying once after one second. With isSetParam it pushes session 1 (unless the
     * dynamic-profile switch is on) and Q 6. Returns the resulting isConnected.
     */
    private boolean connect(boolean isSetParam) {
        initContext();
        mfirmareString = "" ;
        mPowerInt = -1 ;

        inventorying = false;
        if (mReaderHelp == null) {
            mReaderHelp = new ReaderHelp();
        }
        int iRet = mReaderHelp.Connect(serialPort, baud, logswitch);
        if (iRet != 0) {
            SystemClock.sleep(1000);
            iRet = mReaderHelp.Connect(serialPort, baud, logswitch);
        }
        if (iRet == 0) {
            if(isSetParam) {
                // Session mirrors whatever the reader ends up with, so a later start sends the
                // same value back.
                ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
                if (DYNProfEspecSwitch == false) {
                    readerParameter.Session = 1;
                }
                readerParameter.QValue = 6;
                mReaderHelp.SetInventoryPatameter(readerParameter);
                Session = readerParameter.Session;
            }
            mReaderHelp.SetCallBack(mTagCallback);
            // Must be set before the following calls, since getFirmwareVersion, GetReaderType and
            // getOutputPower all check isReaderInit and would otherwise return early.
            isConnected = true;
            getFirmwareVersion();
            mReaderType = GetReaderType() ;
            SystemClock.sleep(50);
            // Applied after firmware and type are read; the short sleep spaces it from the
            // previous command.
            setOffsetPowerLimit();
        } else {
            isConnected = false;
        }

        log("connect()  :  serialPort:" + serialPort + "   baud == " + baud + "    iRet == " + iRet );
        return isConnected;
    }

    /**
     * Runs only when HardwareTool reports no power offset. If the reader reports a positive offset
     * byte, the offset is rewritten with the hardware power limit and 0. If the current power
     * exceeds the limit it is lowered, e.g. a reading of 33 with a limit of 30 sends 30.
     */
    private void setOffsetPowerLimit(){
        log("f-"+ (HardwareTool.getPowerOffset()));
        if(!HardwareTool.getPowerOffset()) {
            int powerlimit=HardwareTool.getPowerLimit();
            if(mReaderHelp != null && mReaderHelp.isConnect()) {
                byte rbyaddr[] = new byte[2];
                byte rby[] = new byte[2];
                int iRet = mReaderHelp.GetPowerOffset(rbyaddr, rby);
                int power = getOutputPower();
                log("f-get  " + iRet + "  " + rby[0] + "  " + power);
                if (rby[0] > 0) {
                    iRet = mReaderHelp.SetPowerOffset((byte) powerlimit, (byte) 0);
                    log("f-set  " + iRet);
                }
                if (power > powerlimit) {
                    iRet = mReaderHelp.SetRfPower((byte) powerlimit);
                    log("f-retP  " + iRet);
                }
            }
        }
    }

    /**
     * An empty name keeps the current port, and a positive baud is stored and also sent to the
     * reader when a helper exists. Returns 0xFF when the baud is not positive or there is no
     * helper; a new port name applies only at the next connect.
     */
    @Override
    public int setSerialPortBaud(String serialName, int baudrate) {
        if (!TextUtils.isEmpty(serialName)) {
            serialPort = serialName;
        }
        if (baudrate > 0) {
            baud = baudrate;
            if(mReaderHelp != null) {
                return mReaderHelp.SetBaudRate(baudrate);
            }
        }
        return 0xFF;
    }

    /**
     * Always runs a full connect with the default parameters, even when already connected.
     */
    @Override
    public boolean connectCom() {
        return connect(true);
    }

    /**
     * Skips the connect when the helper already reports an open connection; otherwise connects
     * with the default parameters.
     */
    @Override
    public boolean connectSerialPort() {
        if (mReaderHelp != null && mReaderHelp.isConnect()) {
            log("mReaderHelp   already  isConnect() ");
            return true;
        }
        return connect(true);
    }

    /**
     * Like connectSerialPort, but connects without pushing inventory parameters.
     */
    @Override
    public boolean connectComJust() {
        if (mReaderHelp != null && mReaderHelp.isConnect()) {
            log("mReaderHelp   already  isConnect() ");
            return true;
        }
        return connect(false);
    }

    /**
     * Always reconnects, without pushing inventory parameters.
     */
    @Override
    public boolean reConnect() {
        return connect(false);
    }

    /**
     * Returns false only when the helper's DisConnect returns non-zero; with no helper it returns
     * true. isConnected is cleared in every case, including after an exception.
     */
    @Override
    public boolean disConnect() {
        boolean isR = true;
        try {
            if (mReaderHelp != null) {
                int iRet = mReaderHelp.DisConnect();
                isR = (iRet == 0 ? true : false);
                log("disConnect:" + iRet);
            }else{
                log("disConnect()  mReaderHelp == null ");
            }
            // After this line isReaderInit returns false until the next connect creates a new
            // reader object.
            mReaderHelp = null;
        } catch (Throwable e) {
            e.printStackTrace();
            log("disConnect()  Throwable:" + e.getMessage() );
        }
        isConnected = false;
        return isR;
    }

    @Override
    public boolean isConnected() {
        log("isConnected:" + isConnected);
        return isConnected;
    }

    @Override
    public int sendCommand(byte[] cmd) {
        if (!isReaderInit()) return -1;
        log("sendCommand:" + StringTool.byteArrayToString(cmd, 0, cmd.length));
        isReaderInit();
        return -1;
    }

    /**
     * Stores the session, pushes all stored inventory settings, restarts the energy-mode window
     * and starts continuous reading. While a read is running it returns 0 without doing anything.
     */
    @Override
    public int startInventory(int btSession) {
        if (!isReaderInit()) return -1;
        if(!inventorying){
            this.Session = btSession;
            setReaderInventoryParameter();
            log("StartRead()   btSession:" + btSession);
            lastTime = System.currentTimeMillis() ;
            lastNum = 0 ;
            int k = mReaderHelp.StartRead();
            if(k==0){
                inventorying=true;
            }
            return k;
        }
        return 0;
    }

    /**
     * Only asks the helper to stop; inventorying stays set until the helper calls
     * StopReadCallBack.
     */
    @Override
    public int stopInventory() {
        if (isReaderInit()) {
            log("StopRead()");
            mReaderHelp.StopRead();
            return 0;
        }
        return -1;
    }

    /**
     * Also caches the reader's power into mPowerInt and Power, and the firmware text. Returns an
     * empty string when not connected or on failure.
     */
    @Override
    public String getFirmwareVersion() {
        if (!isReaderInit()) return "";
        log("getFirmwareVersion");
        try {
            byte[] btType = new byte[2];
            byte[] btPower = new byte[1];
            byte[] btRegion = new byte[1];
            byte[] btMaxRegion = new byte[1];
            byte[] btMinFrequency = new byte[1];
            int iRet = mReaderHelp.GetReaderInformation(btType, btPower, btRegion, btMaxRegion, btMinFrequency);
            if (iRet == 0 ) {
                try {
                    mPowerInt = btPower[0];
                    Power = btPower[0] ;
                }catch (Exception e) {
                    e.printStackTrace();
                }
                String temp1 = String.valueOf(btType[0]);
                String temp2 = String.valueOf(btType[1]);
                // Version is the two type bytes joined by a dot, e.g. bytes 1 and 20 give "1.20".
                String szFirmware = temp1 + "." + temp2;
                mfirmareString = szFirmware ;
                checkVersion(szFirmware);
                return szFirmware;
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An unparseable string keeps the previous numeric value.
     */
    private void checkVersion(String firmare ) {
        log("      checkVersion() --> firmare == " + firmare ) ;
        if(!TextUtils.isEmpty(firmare)) {
            try {
                mfirmare = Double.valueOf(firmare);
            }catch (Exception e ){
                e.printStackTrace();
            }
        }
    }

    /**
     * Packs region, channel bounds, version and power from one reader-information query; the work
     * antenna is always reported as 0xAA. Returns null when not connected or on failure.
     */
    @Override
    public RfidDate getFrequencyRegion() {
        boolean isReaderInit = isReaderInit();
        if (!isReaderInit) return null;
        log("getFrequencyRegion");
        try {
            byte[] btType = new byte[2];
            byte[] btPower = new byte[1];
            byte[] btRegion = new byte[1];
            byte[] btMaxRegion = new byte[1];
            byte[] btMinFrequency = new byte[1];
            int iRet = mReaderHelp.GetReaderInformation(btType, btPower, btRegion, btMaxRegion, btMinFrequency);
            if (iRet == 0) {
                RfidDate rfidDate = new RfidDate();
                rfidDate.setbtRegion(btRegion[0]);
                rfidDate.setbtWorkAntenna((byte) 0xAA);
                rfidDate.setbtFrequencyStart(btMinFrequency[0]);
                rfidDate.setbtFrequencyEnd(btMaxRegion[0]);
                String temp1 = String.valueOf(btType[0]);
                String temp2 = String.valueOf(btType[1]);
                String szFirmware = temp1 + "." + temp2;
                rfidDate.setVersion(szFirmware);
                rfidDate.setPower(btPower[0]);
                return rfidDate;
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the helper's temperature text, or an empty string when not connected or on an
     * exception.
     */
    @Override
    public String getReaderTemperature() {
        if (!isReaderInit()) return "";
        try {
            String temperature = mReaderHelp.GetRFIDTempreture();
            log("getReaderTemperature:" + temperature);
            return temperature;
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Tag6B iso180006BInventorySingle() {
        log("iso180006BInventorySingle()");
        boolean isReaderInit = isReaderInit();
        if (!isReaderInit) return null;
        byte[] uid = new byte[10];

        int iRet = mReaderHelp.InventorySingle_6B(uid);
        String uidStr = "";
        Tag6B tag = null;
        if (iRet == 0) {
            uidStr = StringTool.bytes2HexString(uid);
            tag = new Tag6B();
            // Of the 20-character hex string, characters 2–17 are the UID and 18–19 the RSSI; the
            // first byte is skipped.
            tag.setUid(uidStr.substring(2, 18));
            tag.setRssi(StringTool.hexStringToAlgorism(uidStr.substring(18)));
        }
        log("iso180006BInventory()     iso180006BInventorySingle()  ret == " + iRet + "    uidList:" + uidStr);
        return tag;
    }

    @Override
    public ArrayList<Tag6B> iso180006BInventory() {
        log("iso180006BInventory()");
        if (!isReaderInit()) return null;
        byte[] UID_EXTENTEFS = new byte[8];
        byte[] UIDS = new byte[256];
        int[] totallenAddr = new int[1];
        int ret = mReaderHelp.InventoryMutiple_6B((byte) 0X01, (byte) 0X00, (byte) 0X08, UID_EXTENTEFS, UIDS, totallenAddr);
        String uidStr = "";
        // Without a positive count the string stays empty and the loop below does not run, so an
        // empty list is returned.
        if (totallenAddr[0] > 0) {
            uidStr = StringTool.bytes2HexString(UIDS);
        }
        log("iso180006BInventory()     InventoryMutiple_6B()  ret == " + ret + "   count == " + totallenAddr[0] + "   uidStr:" + uidStr);
        ArrayList<Tag6B> list = new ArrayList<>();
        // each tag takes 10 bytes (20 hex chars): uid followed by rssi
        for (int i = 0; i < totallenAddr[0]; i++) {
            String str = uidStr.substring(20 * i, 20 * (i + 1));
            Tag6B tag = new Tag6B();
            tag.setUid(str.substring(2, 18));
            tag.setRssi(StringTool.hexStringToAlgorism(str.substring(18)));
            list.add(tag);
        }
        return list;
    }

    /**
     * Up to five lock attempts; returns the last code, or 0xff when an exception is thrown.
     */
    @Override
    public int iso180006BLockTag(String uidHex, int startAddr) {
        log("iso180006BLockTag()");
        boolean isReaderInit = isReaderInit();
        if (!isReaderInit) return -1;
        try {
            byte[] uid = ConvertUtils.hexStringToBytes(uidHex);
            int iRet = -1;
            for (int j = 0; j < 5; j++) {
                iRet = mReaderHelp.Lock_6B((byte) startAddr, uid);
                if (iRet == 0) {
                    break;
                }
            }
            return iRet;
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return 0xff;
    }

    /**
     * Up to five lock-state queries; returns the last result code, or 0xff when an exception is
     * thrown.
     */
    @Override
    public int iso180006BQueryLockTag(String uidHex, int startAddr, int lockState) {
        log("iso180006BQueryLockTag()");
        boolean isReaderInit = isReaderInit();
        if (!isReaderInit) return -1;
        int iRet = -1;
        byte[] btValue = new byte[1];

        try {
            byte[] uid = ConvertUtils.hexStringToBytes(uidHex);
            for (int j = 0; j < 5; j++) {
                iRet = mReaderHelp.CheckLock_6B((byte) startAddr, uid, btValue);
                if (iRet == 0) {
                    break;
                }
            }
            lockState = btValue[0];
            return iRet;
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return 0xff;
    }

    @Override
    public String iso180006BReadTag(String uidHex, int startAddr, int readByteCount) {
        log("iso180006BInventory()");
        boolean isReaderInit = isReaderInit();
        if (!isReaderInit) return "";
        int iRet = -1;
        String str = "";
        // The buffer size uses only the low 8 bits of readByteCount.
        byte[] pData = new byte[readByteCount & 0xFF];

        try {
            byte[] uid = ConvertUtils.hexStringToBytes(uidHex);
            for (int j = 0; j < 5; j++) {
                iRet = mReaderHelp.ReadData_6B((byte) startAddr, uid, (byte) readByteCount, pData);
                if (iRet == 0) {
                    break;
                }
            }
            if (iRet == 0) {
                // The result keeps only readByteCount bytes of the buffer, so the hex string has
                // twice that many characters.
                byte[] pData1 = new byte[readByteCount];
                System.arraycopy(pData, 0, pData1, 0, pData1.length);
                str = StringTool.bytes2HexString(pData1);
            }

            return str;
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Up to five write attempts, each logged; returns the last code, or 0xFF when an exception is
     * thrown.
     */
    @Override
    public int iso180006BWriteTag(String uidHex, int startAddr, int length, String str) {
        int iRet = -1;
            try {
                byte[] uid = ConvertUtils.hexStringToBytes(uidHex);
                byte[] pData1 = ConvertUtils.hexStringToBytes(str);
                for (int j = 0; j < 5; j++) {
                    iRet = mReaderHelp.WriteData_6B((byte) startAddr, uid, (byte) length, pData1);
                    log("WriteData_6B:" + iRet);
                    if (iRet == 0) {
                        break;
                    }
                }
            }catch (Throwable e) {
                e.printStackTrace();
                return 0xFF;
            }
        return iRet;
    }

    /**
     * The kill password is required (0xFF when empty); the EPC may be null, which sends length 0.
     * 0xFC is replaced by the tag error byte, with 0x0B mapped to 2.
     */
    @Override
    public int killTag(String wStrCode, String wHexKillPsd) {
        if (!isReaderInit()) return -1;
        if (TextUtils.isEmpty(wHexKillPsd)) {
            log("killTag:  255    isEmpty");
            return 0xFF ;
        }
        int iRet;
        try {
            byte[] pbEPC = ConvertUtils.hexStringToBytes(wStrCode);
            byte[] pbPsd = ConvertUtils.hexStringToBytes(wHexKillPsd);
            int lenEPC=0;
            if(pbEPC!=null){
                lenEPC = pbEPC.length/2;
            }
            byte[] pErrorCode = new byte[1];
            iRet = mReaderHelp.Kill_G2((byte)lenEPC, pbEPC, pbPsd, pErrorCode);
            log("killTag:" + iRet);
            if (iRet == 0xFC) {
                if (iRet == 0xFC && pErrorCode[0] == 0x0B) {
                    iRet = 2;
                } else {
                    iRet = pErrorCode[0];
                }
            }
            return iRet ;
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return 0xFF;
    }

    /**
     * The EPC length is sent in words. Unlike the kill methods, 0xFC is replaced by the raw error
     * byte with no 0x0B-to-2 mapping. An exception returns 0xFF.
     */
    @Override
    public int lockTag(String wStrCode, String wHexAccessPsd, int MemBank, int lockType) {
        if (!isReaderInit()) return -1;
        int iRet = -1;
        try {
            byte[] pbEPC = ConvertUtils.hexStringToBytes(wStrCode);
            byte[] pbPsd = ConvertUtils.hexStringToBytes(wHexAccessPsd);
            byte lenEPC = 0;
            if(pbEPC!=null){
                lenEPC = (byte) (pbEPC.length/2);
            }
            byte[] pErrorCode = new byte[2];
            iRet = mReaderHelp.Lock_G2(lenEPC, pbEPC, (byte) MemBank, (byte) lockType, pbPsd, pErrorCode);
            if (iRet == 0xFC) {
                iRet = pErrorCode[0];
            }
        }catch (Throwable e) {
            e.printStackTrace();
            iRet = 0xFF;
        }
        log("lockTag:" + iRet);
        return iRet;
    }

    /**
     * Writes word data to a tag selected by EPC. Password and data must be non-empty, and the data
     * must be whole words (hex length a multiple of 4), else 0xFF. Long data goes in 32-word
     * blocks and short data in one call. An EPC longer than 60 hex characters is selected through
     * maskWriteTag instead.
     */
    @Override
    public int writeTag(String wStrCode, String wHexAccessPsd, int idtype, int resetLen, String wHexWriteData) {
        if (!isReaderInit()) return -1;
        int iRet = -1;
        if (TextUtils.isEmpty(wHexAccessPsd) || TextUtils.isEmpty(wHexWriteData)) {
            iRet = 0xFF;
            log("writeTag:  255    isEmpty");
            return iRet;
        }
        int lenData = wHexWriteData.length();
        try {
            int yushu = lenData%4 ;
            int beishu = lenData/4 ;
            if(yushu!=0 ) {
                iRet = 0xFF ;
                log("writeTag:  255    lenData == " + lenData);
                return iRet;
            }
            // long data is written in blocks of 32 words
            if (lenData > 128) {
                // Worked example: 300 hex characters give 2 blocks of 128 characters and 44 left
                // over. The blocks are written at resetLen and resetLen+32, and the 11 remaining
                // words at resetLen+64.
                int bei = lenData/128 ;
                int yu =  lenData%128 ;
                for (int i = 0; i < bei; i++) {
                    String spl = wHexWriteData.substring(i*128,(i+1)*128) ;
                    int startAdd  = resetLen+(i*32) ;
                    // Each block gets two attempts; a block that still fails stops the loop and
                    // skips the remainder.
                    for (int j = 0 ; j <2 ;j++ ){
                        iRet = mReaderHelp.WriteData_G2(spl, wStrCode, (byte) idtype,  startAdd, wHexAccessPsd);
                        if (iRet == 0) {
                            break;
                        }
                        log("writeTag:  writeTag " + iRet +
                                "   i == " + i +
                                "     startAdd == " + startAdd +
                                "     spl:" + spl) ;
                    }
                    if(iRet !=0) {
                        break;
                    }
                }
                if(iRet ==0 ){
                    if( yu>0 ) {
                        String spl = wHexWriteData.substring(bei*128) ;
                        for (int j = 0 ; j <2 ;j++ ) {
                            iRet = mReaderHelp.WriteData_G2(spl, wStrCode, (byte) idtype, resetLen + (bei * 32), wHexAccessPsd);
                            if (iRet == 0) {
                                break;
                            }
                            log("writeTag:  WriteData_G2 " + iRet + "   bei == " + bei) ;
                        }
                    }
                }
            }else {
                if (!TextUtils.isEmpty(wStrCode))  {
                    if(wStrCode.length()>60) {
                        // Masks memory 1 at hex offset 8 (bit 32) over the first 60 hex characters
                        // (240 bits) of the EPC. The word count beishu is passed as maskWriteTag's
                        // first argument.
                        iRet = maskWriteTag(beishu, wHexWriteData, idtype, resetLen, wHexAccessPsd,0x01, 0x08, 60, wStrCode.substring(0, 60));
                    }else {
                        iRet = mReaderHelp.WriteData_G2(wHexWriteData, wStrCode, (byte) idtype,resetLen, wHexAccessPsd);
                    }
                }else {
                    iRet = mReaderHelp.WriteData_G2(wHexWriteData, wStrCode, (byte) idtype,resetLen, wHexAccessPsd);
                }

            }
            log("writeTag:" + iRet + "   lenWrite == " + lenData);
        }catch (Throwable e){
            e.printStackTrace();
            log("writeTag:" + iRet + "   Throwable:" + e.getMessage());
        }
        return iRet;
    }

    /**
     * Extended write with a two-byte word address, for example resetLen 300 sent as {0x01, 0x2C}.
     * An EPC longer than 60 hex characters is selected by a mask; otherwise the EPC itself is sent
     * with its length in words.
     */
    @Override
    public int writeTagExt(String wStrCode, String wHexAccessPsd, int idtype, int resetLen, String wHexWriteData) {
        if (!isReaderInit()) return -1;
        int iRet = -1;
        if (TextUtils.isEmpty(wHexAccessPsd) || TextUtils.isEmpty(wHexWriteData)) {
            iRet = 0xFF;
            log("writeTagExt:  255    isEmpty");
            return iRet;
        }
        int lenData = wHexWriteData.length();
        try {
            int yushu = lenData%4 ;
            if(yushu!=0 ) {
                iRet = 0xFF ;
                log("writeTag:  255    lenData == " + lenData);
                return iRet;
            }
            // long EPCs are selected by a mask on their first 60 hex chars
            if (!TextUtils.isEmpty(wStrCode) && wStrCode.length() > 60) {
                // The mask starts at bit 0x0020 of memory 1 (the following byte argument) and is
                // 0xF0 = 240 bits long, matching the 60 hex characters taken from the EPC.
                byte[] btMaskMem = new byte[]{0x00 ,0x20};
                byte[] pbMaskData = DataTransform.hexStringToBytes(wStrCode.substring(0, 60)) ;
                int lenwrite = lenData/4;
                byte[] pbEPC = ConvertUtils.hexStringToBytes(wStrCode);
                byte[] pbPsd = ConvertUtils.hexStringToBytes(wHexAccessPsd);
                int lenEPC = 0;
                if (pbEPC != null) {
                    lenEPC = pbEPC.length / 2;
                }
                byte[] pErrorCode = new byte[1];
                byte[] btWordAdd = new byte[]{(byte)(resetLen>>8),(byte)resetLen};
                byte[] pbData = ConvertUtils.hexStringToBytes(wHexWriteData);
                iRet = mReaderHelp.ExtWriteData_G2((byte)lenwrite, (byte)-1, null, (byte)idtype, btWordAdd, pbData, pbPsd, (byte)1,btMaskMem,(byte)0xF0,pbMaskData, pErrorCode);
                log("writeTagExt()  btWordAdd : " + resetLen + "      ret : " +iRet +"       "+pErrorCode[0]);
            }else {
                int lenwrite = lenData/4;
                byte[] pbEPC = ConvertUtils.hexStringToBytes(wStrCode);
                byte[] pbPsd = ConvertUtils.hexStringToBytes(wHexAccessPsd);
                byte lenEPC = 0;
                if (pbEPC != null) {
                    lenEPC = (byte)(pbEPC.length / 2);
                }
                byte[] pErrorCode = new byte[1];
                byte[] btWordAdd = new byte[]{(byte)(resetLen>>8),(byte)resetLen};
                byte[] pbData = ConvertUtils.hexStringToBytes(wHexWriteData);
                iRet = mReaderHelp.ExtWriteData_G2((byte)lenwrite, lenEPC, pbEPC, (byte)idtype, btWordAdd, pbData, pbPsd, (byte)0,null,(byte)0,null, pErrorCode);
                log("writeTagExt()  btWordAdd : " + resetLen + "      ret : " +iRet +"       "+pErrorCode[0]);
            }
        }catch (Throwable e){
            e.printStackTrace();
            log("writeTagExt:" + iRet + "   Throwable:" + e.getMessage());
        }
        return iRet;
    }

    /**
     * Reads readLen words from a tag selected by EPC. More than 32 words are read in 32-word
     * blocks, each tried twice, and joined; any block that stays empty makes the whole result an
     * empty string. Short reads with an EPC longer than 60 hex characters go through maskReadTag.
     */
    @Override
    public String readTag(String wStrCode, int idtype, int resetLen, int readLen, String wHexAccessPsd) {
        log("readTag：  btMemBank:"+idtype +", btWordAdd:"+resetLen +", epc:"+wStrCode +", btWordCnt:"+readLen ) ;
        if (!isReaderInit()) return "";
        int bei,yu;

        String strData = "";

        try {
            byte btWordCnt = (byte) (readLen & 0xff);
            // long reads are split into blocks of 32 words
            if (readLen > 32) {
                // Worked example: readLen 70 gives two 32-word reads at resetLen and resetLen+32,
                // then 6 words at resetLen+64.
                bei = (readLen/ 32);
                yu = (readLen % 32);
                StringBuilder builder = new StringBuilder() ;
                boolean succ = true ;
                for (int i = 0; i < bei; i++) {
                    int startAdd = resetLen + (i * 32);
                    String readStr = null;
                    for (int j = 0; j < 2; j++) {
                        readStr = mReaderHelp.ReadData_G2(wStrCode, (byte) idtype, startAdd, (byte) 32, wHexAccessPsd);
                        if (TextUtils.isEmpty(readStr)) {
                            log("readTag:      i == " + i + "     startAdd == " + startAdd + "     readStr:" + readStr);
                        } else {
                            builder.append(readStr);
                            break;
                        }
                    }
                    if(TextUtils.isEmpty(readStr)) {
                        succ = false ;
                        break;
                    }
                }
                if (succ && yu > 0) {
                    int startAdd = resetLen + (bei * 32);
                    String readStr = null;
                    for (int j = 0 ;j< 2;j++ ) {
                        readStr = mReaderHelp.ReadData_G2(wStrCode, (byte) idtype, startAdd, (byte) yu, wHexAccessPsd);
                        if (TextUtils.isEmpty(readStr)) {
                            log("readTag:  ReadData_G2    yu == " + yu);
                        } else {
                            builder.append(readStr) ;
                            break;
                        }
                    }
                    if(TextUtils.isEmpty(readStr)) {
                        succ = false ;
                    }
                }
                if (succ) {
                    return builder.toString() ;
                }
                return "";
            }else{

                if (!TextUtils.isEmpty(wStrCode) && wStrCode.length()>60)  {
                    // Same mask as writeTag: memory 1, hex offset 8, first 60 hex characters of
                    // the EPC.
                    strData = maskReadTag(idtype, resetLen, readLen, wHexAccessPsd,0x01, 0x08, 60, wStrCode.substring(0, 60));
                    log("readTag:  StrData : " + strData) ;
                    return strData ;
                }else {
                    strData = mReaderHelp.ReadData_G2(wStrCode, (byte) idtype, resetLen, btWordCnt, wHexAccessPsd);
                    log("readTag:  strData:" + strData);
                    return  strData ;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
            log("readTag:   Throwable:" + e.getMessage());
        }
        return strData;
    }

    /**
     * Extended read with a two-byte word address. wHexAccessPsd is converted into the EPC bytes
     * and wStrCode into the password bytes. Returns null when the reader reports a failure, and an
     * empty string when not connected or on an exception.
     */
    @Override
    public String readTagExt(String wHexAccessPsd, int idtype, int resetLen, int readLen, String wStrCode){

        int iRet = -1;
        log("readTagExt：  btMemBank:"+idtype +", btWordAdd:"+resetLen +", epc:"+wHexAccessPsd +", btWordCnt:"+readLen ) ;

        String strData = "";

        if (!isReaderInit()) return "";
        byte[] pbEPC = ConvertUtils.hexStringToBytes(wHexAccessPsd);
        byte[] pbPsd = ConvertUtils.hexStringToBytes(wStrCode);
        byte lenEPC = 0;
        if (pbEPC != null) {
            lenEPC = (byte)(pbEPC.length / 2);
        }
        try {
            byte btWordCnt = (byte) (readLen & 0xff);
            // An EPC longer than 60 hex characters is selected by the same 240-bit mask at bit
            // 0x0020 that writeTagExt uses.
            if (!TextUtils.isEmpty(wHexAccessPsd) && wHexAccessPsd.length() > 60) {
                byte[] btMaskMem = new byte[]{0x00 ,0x20};
                byte[] pbMaskData = DataTransform.hexStringToBytes(wHexAccessPsd.substring(0, 60)) ;
                byte[] pErrorCode = new byte[1];
                byte[] pbData = new byte[btWordCnt*2];
                byte[] btWordAdd = new byte[]{(byte)(resetLen>>8),(byte)resetLen};
                iRet = mReaderHelp.ExtReadData_G2((byte)-1, null, (byte) idtype, btWordAdd,  btWordCnt, pbPsd, (byte)1,btMaskMem,(byte)0xF0,pbMaskData,pbData, pErrorCode);
                log("readTagExt:  strData:" +"    ret : " +iRet+"   "+pErrorCode[0] );
                if(iRet!=0){
                    return null ;
                }
                strData = ByteUtil.bytes2HexString(pbData) ;
            }else {
                byte[] pErrorCode = new byte[1];
                byte[] pbData = new byte[btWordCnt*2];
                byte[] btWordAdd = new byte[]{(byte)(resetLen>>8),(byte)resetLen};
                iRet = mReaderHelp.ExtReadData_G2(lenEPC, pbEPC, (byte) idtype, btWordAdd, btWordCnt, pbPsd,(byte)0 ,null ,(byte)0 ,null , pbData,pErrorCode);
                log("readTagExt:  strData:" +"    ret : " +iRet+"   "+pErrorCode[0] );
                if(iRet!=0){
                    return null ;
                }
                strData = ByteUtil.bytes2HexString(pbData) ;
            }
        }catch (Throwable e){
            e.printStackTrace();
            log("readTagExt:   Throwable:" + e.getMessage());
        }
        return strData;
    }

    /**
     * The helper receives the region, then the end channel, then the start channel.
     */
    @Override
    public int setFrequencyRegion(int btRegion, int btStartRegion, int btEndRegion) {
        if (!isReaderInit()) return -1;
        log("setFrequencyRegion btRegion:" + btRegion + ", btStartRegion:" + btStartRegion + ", btEndRegion:" + btEndRegion);
        int iRet = -1;
        try {
            iRet = mReaderHelp.SetRegion(((byte) btRegion), (byte) btEndRegion, (byte) btStartRegion);
            log("setFrequencyRegion:" + iRet);
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return iRet;
    }

    /**
     * Mode 0 reads EPC only. 1 adds 6 words from memory 2 starting at word 0, and 2 does the same
     * from memory 3. 3 sets IvtType 2. Any other value is stored but leaves the parameters
     * unchanged. The next start copies WordPtr and Length, plus IvtType and Memory when not -100,
     * from the fields over these values.
     */
    @Override
    public int setQueryMode(int mode) {
        if (!isReaderInit()) return -1;
        mixQuery = mode;
        ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
        if (mixQuery == 1) {
            log("setQueryMode()  混合查询TID");
            readerParameter.IvtType = 1;
            readerParameter.Memory = 2;
            readerParameter.WordPtr = 0;
            readerParameter.Length = 6;
        }else if(mixQuery == 0){
            log("setQueryMode()  查询EPC");
            readerParameter.IvtType = 0;
        }else if(mixQuery == 3){
            log("setQueryMode()  查询EPC");
            readerParameter.IvtType = 2;
        } else if (mixQuery == 2) {
            readerParameter.IvtType = 1;
            readerParameter.Memory = 3;
            readerParameter.WordPtr = 0;
            readerParameter.Length = 6;
        }
        mReaderHelp.SetInventoryPatameter(readerParameter);
        return 0;
    }

    @Override
    public int getQueryMode() {
        log("getQueryMode");
        return mixQuery;
    }

    /**
     * Queries the helper each time instead of returning the cached mReaderType.
     */
    @Override
    public int GetReaderType() {
        if (!isReaderInit()) return -1;
        return mReaderHelp.GetReaderType() ;
    }

    /**
     * Accepts 0 up to the hardware power limit, else 0xFF. When HardwareTool reports no
     * write-power hardware, bit 0x80 is added, so 25 is sent as 0x99. Power is updated only on
     * success.
     */
    @Override
    public int setOutputPower(int value) {
        if (isReaderInit()) {
            int iPower = value;
            int powerLimit = HardwareTool.getPowerLimit();
            if (iPower < 0 || iPower > powerLimit) {
                log("setOutputPower    255      " + iPower +"           " + powerLimit);
                return 0xFF;
            }
            int iRet ;
            if(HardwareTool.getWritePowerHardware() ){
                iRet = mReaderHelp.SetRfPower((byte) iPower);
            }else {
                iRet = mReaderHelp.SetRfPower((byte) (iPower | 0x80));
            }
            if (iRet == 0) {
                Power = iPower;
            }
            log("setOutputPower:" + value + ", iRet:" + iRet + "     " + HardwareTool.getWritePowerHardware() ) ;
            return iRet;
        }
        return -1;
    }

    /**
     * Updates Power from the reader. Returns the helper's code when it is negative, and -1 for any
     * other failure.
     */
    @Override
    public int getOutputPower() {
        if (isReaderInit()) {
            log("getOutputPower");
            byte[] btType = new byte[2];
            byte[] btPower = new byte[1];
            byte[] btRegion = new byte[1];
            byte[] btMaxRegion = new byte[1];
            byte[] btMinFrequency = new byte[1];
            int iRet = mReaderHelp.GetReaderInformation(btType, btPower, btRegion, btMaxRegion, btMinFrequency);
            if (iRet == 0) {
                log("getOutputPower:" + iRet + "  " + btPower[0]);
                Power = btPower[0] ;
                return btPower[0];
            } else {
                log("getOutputPower:" + iRet);
                return iRet < 0 ? iRet : -1;
            }
        }
        return -1;
    }

    /**
     * Replaces any listener and clears the DataCallback, so only this one receives tags; a null
     * callback changes nothing.
     */
    @Override
    public void registerCallback(IRfidCallback callback, int flag) {
        if (callback != null) {
            mIRfidCallback = callback ;
            mDataCallback = null ;
        }
    }

    /**
     * Replaces any listener and clears the IRfidCallback; a null callback changes nothing.
     */
    @Override
    public void addDataCallback(DataCallback callback) {
        if (callback != null) {
            mDataCallback = callback ;
            mIRfidCallback = null ;
        }
    }

    /**
     * Clears the IRfidCallback only when the same object is passed in; a DataCallback stays
     * registered.
     */
    @Override
    public void unregisterCallback(IRfidCallback callback, int flag) {
        try {
            if (callback != null) {
                if (mIRfidCallback == callback) {
                    mIRfidCallback = null ;
                }
            }
        }catch (Throwable e ) {
            e.printStackTrace();
        }
    }

    @Override
    public String getModule() {
        return "royalRay" ;
    }

    /**
     * Copies the stored fields onto the helper's current parameter object and writes it back.
     * Fields holding -100 keep the reader's value, and Session is left alone while the
     * dynamic-profile switch is on. Called by both start methods before reading begins.
     */
    private void setReaderInventoryParameter() {
        if(isReaderInit() ) {
            ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
            if(IvtType != -100){
                readerParameter.IvtType = IvtType;
            }
            readerParameter.Interval = Interval;
            readerParameter.Length = Length;
            readerParameter.MaskLen = (byte)MaskLen;
            readerParameter.MaskMem = (byte)MaskMem;
            if(Memory != -100){
                readerParameter.Memory = Memory;
            }
            readerParameter.Password = Password;
            readerParameter.QValue = QValue;
            if(ScanTime != -100){
                readerParameter.ScanTime = ScanTime;
            }
            if(DYNProfEspecSwitch == false) {
                readerParameter.Session = Session;
            }
            readerParameter.WordPtr = WordPtr;
            readerParameter.MaskAdr = MaskAdr;
            readerParameter.MaskData = MaskData;
            if(Power !=-100){
                readerParameter.Power = Power;
            }
            if(dwellTime !=-100){
                readerParameter.dwellTime = dwellTime;
            }
            if(TxoffTime !=-100){
                readerParameter.TxoffTime = TxoffTime;
            }
            if(AddQueryCount !=-100){
                readerParameter.AddQueryCount = AddQueryCount;
            }
            if(Profile !=-100){
                readerParameter.Profile = Profile;
            }
            readerParameter.Target =(byte) Target;
            mReaderHelp.SetInventoryPatameter(readerParameter);
        }
    }

    /**
     * True only when a helper exists and the connected flag is set. It also fills in the
     * application context on first use, so region and preference code can find it.
     */
    @Override
    public boolean isReaderInit() {
        boolean isReaderInit = mReaderHelp != null && isConnected ;
        if (!isReaderInit) {
            log("isReaderInit() isConnected == " + isConnected + "    mReader:" + mReaderHelp);
        }
        initContext();
        return isReaderInit;
    }

    private void log(String log){
        if(isDebug){
            LogUtils.v(TAG, log);
        }
    }

    /**
     * Passes both strings straight to the helper's string overload.
     */
    @Override
    public int writeEpcString(String wHexAccessPsd, String wStrCode) {
        if (!isReaderInit()) return -1;
        int iRet = mReaderHelp.WriteEPC_G2(wHexAccessPsd, wStrCode);
        log("writeEpcString:" + iRet);
        return iRet;
    }

    /**
     * The first string must be non-empty whole words; its word count and bytes are sent together
     * with the converted second string, e.g. 24 hex characters give length 6. 0xFC is replaced by
     * the tag error byte, with 0x0B mapped to 2.
     */
    @Override
    public int writeEpc(int btMemBank, String wHexAccessPsd, String wStrCode) {
        if (!isReaderInit()) return -1;
        if (TextUtils.isEmpty(wHexAccessPsd)){
            log("writeEpc:  255    isEmpty");
            return 0xFF ;
        }
        int lenData = wHexAccessPsd.length() ;
        if ((lenData%4 !=0)){
            log("writeEpc:  255    lenData == " + lenData);
            return 0xFF ;
        }
        int iRet = -1;
        byte[] pErrorCode = new byte[1];
        try {
            iRet = mReaderHelp.WriteEPC_G2( (byte)(wHexAccessPsd.length()/4), ConvertUtils.hexStringToBytes(wHexAccessPsd), ConvertUtils.hexStringToBytes(wStrCode), pErrorCode);
            log("writeEpc:"+  iRet);
            if (iRet == 0xFC){
                if (iRet == 0xFC && pErrorCode[0] == 0x0B) {
                    iRet = 2;
                } else {
                    iRet = pErrorCode[0];
                }
            }
            return iRet;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return 0xFF;
    }

    /**
     * Same 32-word blocking and two-attempt retry as writeTag, but the tag is selected by TID.
     * Each block's word address is cast to a byte.
     */
    @Override
    public int writeTagByTid(String wStrTID, int btMemBank, int btWordAdd, String wHexAccessPsd, String wHexWriteEPC) {
        if (!isReaderInit()) return -1;
        int iRet = 0xFF;
        if (TextUtils.isEmpty(wStrTID) || TextUtils.isEmpty(wHexAccessPsd) || TextUtils.isEmpty(wHexWriteEPC)) {
            iRet = 0xFF;
            return iRet;
        }
        int lenData = wHexWriteEPC.length();
        if ((lenData%4 !=0)){
            log("writeTagByTid:  255    lenData == " + lenData);
            return 0xFF ;
        }
        byte[] pbPsd = ConvertUtils.hexStringToBytes(wHexAccessPsd);
        // long data is written in blocks of 32 words
        if (lenData > 128) {
            int bei = lenData/128 ;
            int yu =  lenData%128 ;
            for (int i = 0; i < bei; i++) {
                String spl = wHexWriteEPC.substring(i*128,(i+1)*128) ;
                int startAdd = btWordAdd+(i*32) ;
                for (int j = 0 ; j <2 ;j++ ) {
                    iRet = mReaderHelp.WriteDataByTID(wStrTID,(byte)btMemBank,(byte)startAdd,pbPsd,spl);
                    if (iRet == 0) {
                        break;
                    }
                    log("writeTagByTid:  WriteDataByTID " + iRet +
                            "   i == " + i +
                            "     startAdd == " + startAdd +
                            "     spl:" + spl) ;
                }
                if(iRet !=0) {
                    break;
                }
            }
            if(iRet ==0 ){
                if( yu>0 ) {
                    String spl = wHexWriteEPC.substring(bei*128) ;
                    for (int j = 0 ; j <2 ;j++ ) {
                        iRet = mReaderHelp.WriteDataByTID(wStrTID,(byte)btMemBank,(byte)(btWordAdd+(bei*32)),pbPsd,spl);
                        if (iRet == 0) {
                            break;
                        }
                        log("writeTagByTid:  WriteDataByTID " + iRet + "   bei == " + bei) ;
                    }
                }
            }
        }else {
            iRet = mReaderHelp.WriteDataByTID(wStrTID,(byte)btMemBank,(byte)btWordAdd,pbPsd,wHexWriteEPC);
        }
        log("writeTagByTid:" + iRet + "   lenWrite == " + lenData);
        return iRet;
    }

    /**
     * Accepts any non-negative interval, otherwise 0xFF; the value reaches the reader at the next
     * start.
     */
    @Override
    public int setScanInterval(int btInterval) {
        int iRet = 0xFF ;
        if (!isReaderInit()) return -1;
        if (btInterval >= 0x00) {
            Interval = btInterval;
            iRet = 0;
        }
        return iRet;
    }

    @Override
    public int getScanInterval() {
        if (!isReaderInit()) return -1;
        return Interval;
    }

    /**
     * Same start sequence as startInventory but keeps the stored Session. While a read is running
     * it returns -1 instead of 0.
     */
    @Override
    public int startRead() {
        if (!isReaderInit()) return -1;
        if(!inventorying){
            log("StartRead() ");
            if (mReaderHelp != null) {
                lastTime = System.currentTimeMillis() ;
                lastNum = 0 ;
                setReaderInventoryParameter();
                int iRet = mReaderHelp.StartRead();
                if (iRet == 0) {
                    inventorying = true ;
                }
                return iRet;
            }
        }
        return -1;
    }

    /**
     * Triggers the helper's scan and returns 0 once connected, whatever the outcome.
     */
    @Override
    public int scanRfid() {
        if (!isReaderInit()) return -1;
        log("ScanRfid() ");
        if (mReaderHelp != null) {
            mReaderHelp.ScanRfid();
        }
        return 0;
    }

    /**
     * Stores only the fields of set that differ from the -100 sentinel; nothing is sent until the
     * next start. A password equal to "00000000" is ignored. Session is ignored while the
     * dynamic-profile switch is on. Always returns 0 once connected.
     */
    @Override
    public int setInventoryParameter(RfidParameter set) {
        if (!isReaderInit()) return -1;
        if( set.IvtType!=-100){
            IvtType =set.IvtType;
        }
        if( set.Interval!=-100){
            Interval =set.Interval;
        }
        if( set.Length!=-100){
            Length =set.Length;
        }
        if( set.MaskLen!=-100 ){
            MaskLen =set.MaskLen;
        }
        if( set.MaskMem!=-100){
            MaskMem=set.MaskMem;
        }
        if( set.Memory!=-100){
            Memory =set.Memory;
        }
        if( !set.Password.equals("00000000")){
            Password =set.Password;
        }
        if( set.QValue!=-100){
            QValue =set.QValue;
        }
        if( set.ScanTime!=-100){
            ScanTime =set.ScanTime;
        }
        if( set.Session!=-100){
            if ( DYNProfEspecSwitch == false ){
                Session =set.Session;
            }
        }
        if( set.WordPtr!=-100){
            WordPtr =set.WordPtr;
        }
        if( set.MaskAdr!=null){
            MaskAdr =set.MaskAdr;
        }
        if( set.MaskData!=null){
            MaskData =set.MaskData;
        }
        if( set.dwellTime!=-100){
            dwellTime =set.dwellTime;
        }
        if( set.Profile!=-100){
            Profile =set.Profile;
        }
        if( set.Target!=-100){
            Target =(byte)set.Target;
        }
        return 0;
    }

    /**
     * Builds an RfidParameter from the helper's current parameter object, except Session, which
     * comes from this class's field.
     */
    @Override
    public RfidParameter getInventoryParameter(){
        if (!isReaderInit()) return null;
        ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
        if(readerParameter!=null){
            RfidParameter r = new RfidParameter();
            r.MaskData = readerParameter.MaskData;
            r.WordPtr = readerParameter.WordPtr;
            r.Session = Session;
            r.MaskAdr = readerParameter.MaskAdr;
            r.ScanTime = readerParameter.ScanTime;
            r.QValue = readerParameter.QValue;
            r.Password = readerParameter.Password;
            r.Memory = readerParameter.Memory;
            r.MaskMem = readerParameter.MaskMem;
            r.MaskLen = readerParameter.MaskLen;
            r.ComAddr = readerParameter.ComAddr;
            r.Length = readerParameter.Length;
            r.Interval = readerParameter.Interval;
            r.IvtType = readerParameter.IvtType;
            r.Antenna = readerParameter.Antenna;
            r.dwellTime = readerParameter.dwellTime;
            r.Profile = readerParameter.Profile;
            return r;
        }
        return null;
    }

    @Override
    public String getDeviceId() {
        if (!isReaderInit()) return "";
        // Returns the helper's device id directly; an empty string when not connected.
        return mReaderHelp.GetDeviceID();
    }

    /**
     * Runs only while no context is held and asks Applications for it up to twice; a null result
     * is logged and retried on the next call.
     */
    private void initContext() {
        if( mContext==null ){
            Application applications = Applications.context();
            if(applications != null ) {
                mContext = applications.getApplicationContext();
            }else {
                applications = Applications.context();
                if(applications != null){
                    mContext = applications.getApplicationContext();
                }
            }
            if(mContext == null) LogUtils.v(TAG,"return  context == null ");
        }
    }
}
