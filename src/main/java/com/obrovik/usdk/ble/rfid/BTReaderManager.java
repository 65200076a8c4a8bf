/*
 * Drives an RFID reader that also scans barcodes over Bluetooth LE, by sending text commands and
 * matching the text replies back to the caller. Most command methods build an argument string with
 * SendToPacket and CMDPkg and send it through writeBle. They then block the calling thread,
 * polling CacheData under a numeric slot id until the reply appears or a timeout passes. Replies
 * flow the other way: result() receives raw BLE bytes and queues them as hex strings. A single
 * DataProcessor task parses each one and either files it in CacheData under the slot its command
 * token maps to, or forwards tag reads, barcodes and key events to the registered callbacks. A
 * method's slot id must match the slot DataProcessor uses for that token, and methods that share
 * an id (writeTag and writeTagEpc on slot 6, for example) read the same slot.
 */
package com.obrovik.usdk.ble.rfid;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.obrovik.usdk.R;
import com.obrovik.usdk.bean.AuthRes;
import com.obrovik.usdk.bean.CustomRegionBean;
import com.obrovik.usdk.bean.FBInfo;
import com.obrovik.usdk.bean.ParterInfo;
import com.obrovik.usdk.bean.RegionInfo;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.Tag6C;
import com.obrovik.usdk.bean.WorkRegion;
import com.obrovik.usdk.ble.BleUtils;
import com.obrovik.usdk.ble.bean.ResultBean;
import com.obrovik.usdk.ble.listener.BleCmdResListener;
import com.obrovik.usdk.ble.listener.DataListener;
import com.obrovik.usdk.ble.listener.KeyEventListener;
import com.obrovik.usdk.ble.packet.ByteUtils;
import com.obrovik.usdk.ble.packet.CMDPkg;
import com.obrovik.usdk.ble.packet.DecryUtils;
import com.obrovik.usdk.ble.packet.SendToPacket;
import com.obrovik.usdk.ble.queue.CacheData;
import com.obrovik.usdk.ble.scan.BarcodeCallback;
import com.obrovik.usdk.ble.utils.TestListener;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;
import com.obrovik.usdk.rfid.util.ErrorCode;
import com.obrovik.usdk.rfid.util.FBCalculationUtils;
import com.obrovik.usdk.rfid.util.HardwareTool;
import com.obrovik.usdk.util.Applications;
import com.obrovik.usdk.util.ConvertUtils;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import com.obrovik.usdk.util.StringTool;
import com.obrovik.utils.ByteUtil;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Singleton-style facade for the reader. It implements BleCmdResListener so that BleUtils delivers
 * incoming packets to result(). Its public fields mirror the last inventory settings chosen by the
 * app, and some of them are read back by DataProcessor and callbackOnInventoryTag, so they steer
 * behaviour as well as record it.
 */
public class BTReaderManager implements  BleCmdResListener {
    private final  String  TAG = BTReaderManager.class.getSimpleName();

    /**
     * Gates log(). While true, every log() message goes to Logcat at verbose level; initContext
     * also checks it before logging a missing context.
     */
    private boolean isDebug = true;
    //是否连接
    private volatile boolean isConnected;

    private int logswitch = 1;

    /**
     * Static, so a callback registered through one instance is seen by all instances. It receives
     * onInventoryTag on the DataProcessor thread and onInventoryTagEnd on the main looper through
     * mHandler.
     */
    private static IRfidCallback mIRfidCallback;
    /**
     * True from a sent start command until stop. startInventory uses it to ignore a second start
     * and startRead uses it to refuse one; stopInventory and StopReadCallBack clear it.
     */
    private boolean inventorying = false;
    /**
     * setQueryMode also accepts 3, which maps to IvtType 2. The stored value is returned unchanged
     * by getQueryMode even when it matched none of the mode branches.
     */
    private int mixQuery = 0;       //0表示查询EPC，1表示查询TID+EPC，2表示查询User+EPC
    // 盘存/读取参数
    public int IvtType =-100; //盘存类型：EPC，TID ,用户区 [FASTID]
    public int WordPtr = 0;  //开始地址：
    public int QValue = 4;     // Q值取值范围 0 - 15
    public int Length = 6;  //地址长度
    public int Memory=-100;//存储区
    public int ScanTime =-100;  //扫描时间：
    public int Session = 1;   //Session
    public String Password="00000000";
    public int Interval=0;    //轮询间隔
    public int TxoffTime=-100;     //  TXOFF TIME
    /**
     * 0 leaves scan timing alone. 1, set through setEnergyMode, lets callbackOnInventoryTag retune
     * Interval, TxoffTime, dwellTime and ScanTime every five seconds from the tag arrival rate.
     */
    private int EnergyMode = 0;
    private int minQvalue = 0;
    private int maxQvalue = 15;
    private int LBTforJPValue = 0;

    public int Target = 0;
    public int MaskMem = 1;
    public byte[] MaskAdr = new byte[2];
    public int MaskLen = 0;
    public byte[] MaskData = new byte[96];
    /**
     * Updated by setOutputPower as soon as the command is sent, before the reader's
     * acknowledgement is known; resetConfigToDefaults puts it back to 30.
     */
    public int Power = 30;
    public int dwellTime = -100;
    public int Profile = -100;

    /**
     * Created lazily by getInstance. The constructor is public, and each extra instance also
     * starts its own DataProcessor and registers itself with BleUtils as the data listener again.
     */
    private static BTReaderManager mBTReaderManager;

    /**
     * Static barcode sink. DataProcessor hands it the barcode of each type-01 packet, with empty
     * strings for the other two arguments.
     */
    private static BarcodeCallback mBarcodeCallback;
    public int AddQueryCount = -100;

    /**
     * The message code for the delayed end-of-inventory message; when it fires, the handler runs
     * StopReadCallBack.
     */
    private final int MSG_DELAY_CLEAR_INV_FILED = 0;
    /**
     * Bound to the main looper, so StopReadCallBack and the onInventoryTagEnd callback run on the
     * UI thread, whichever thread posted the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_DELAY_CLEAR_INV_FILED) {
                StopReadCallBack();
            }
        }
    };

    /**
     * Creates the shared instance on the first call. Starting DataProcessor and registering with
     * BleUtils therefore happen at that first getInstance call.
     */
    public static BTReaderManager getInstance() {
        if (mBTReaderManager == null) {
            mBTReaderManager = new BTReaderManager();
        }
        return mBTReaderManager;
    }

    /**
     * Application context used only for the SharedPreferences reads and writes in getWorkRegion
     * and SetWorkRegion(String). initContext fills it lazily, and those methods skip the
     * preference work while it is null.
     */
    private Context  mContext;
    /**
     * Wait limit for the polling helpers that take no timeout argument. TestSendCmdResult uses its
     * own 500 ms, and getCmdResultDataUpgrades passes 5000 ms.
     */
    private long mReplyTimeoutMs = 700L;

    /**
     * Most public methods call this first. It refreshes the cached isConnected flag from BleUtils
     * and lazily fills mContext, so isConnected() reports the state at the last call here, not the
     * live state.
     */
    public boolean isReaderInit() {
        isConnected = BleUtils.getInstance().isConnect();
        if(!isConnected)
            log("isReaderInit() isConnected == false");
        initContext();
        return isConnected;
    }

    /**
     * Asks Applications.context() and, if that returns null, asks once more. If both return null,
     * mContext stays null and the next isReaderInit call tries again.
     */
    private void initContext() {
        if (mContext == null) {
            Application application = Applications.context();
            if(application != null ){
                mContext = application.getApplicationContext();
            }else{
                application = Applications.context();
                if(application != null ){
                    mContext = application.getApplicationContext();
                }
            }
            if(null == mContext && isDebug){
                Log.v(TAG, "return  context == null ");
                return;
            }
        }
    }

    /**
     * Returns the flag cached by the last isReaderInit call without querying BleUtils.
     */
    public boolean isConnected() {
        log("isConnected:" + isConnected);
        return isConnected;
    }



    /**
     * Sets up the EPC set that energy mode counts, starts the single reply consumer and hooks into
     * BleUtils. This runs before any command can be sent, so replies always have a consumer.
     */
    public BTReaderManager() {
        //确定去重前缓存集合的期望个数
        interval = 0;
        // Worked sizing: 20000 / 0.75 = 26666.67, cast to 26666, plus 1 gives an initial capacity
        // of 26667. At load factor 0.75 this holds the expected 20000 EPCs without a resize.
        expectedSize = 20000;
        //加载因子
        loadFactor = 0.75f;
        //初始化分配个数
        initialCapacity=(int)(expectedSize/loadFactor)+1;
        // 建立一个线程安全的HashMap实例
        map = new ConcurrentHashMap<>(initialCapacity, loadFactor);

        // Submits the only DataProcessor task. It loops forever on dataQueue, so one pool thread
        // is held for the life of the object and packets are handled one at a time in arrival
        // order.
        executorService.submit(new DataProcessor( ));
        // From here on, BleUtils delivers incoming packets to result().
        BleUtils.getInstance().setDataListener(this);
        // Builds the frequency-band tables that SetWorkRegion and getWorkRegion look up through
        // FBCalculationUtils.getfb.
        FBCalculationUtils.initHashMap();
    }



    public int sendCommand(byte[] cmd) {
        int ret = -1;
        if(!isReaderInit())
            return -1;
        log("sendCommand:"+StringTool.byteArrayToString(cmd, 0, cmd.length));

        if(!isReaderInit())
            return -1;
        return ret;
    }



    /**
     * Starts continuous inventory. Returns 0 when the reader acknowledges, the errorReturn code
     * when it refuses, -1 when not connected or when no reply comes within 700 ms, or the writeBle
     * code when sending fails. A second call while inventory is running returns 0 without sending.
     */
    public int startInventory()
    {

        // Drops all stale replies first, so the wait on slot 3 cannot pick up an acknowledgement
        // left over from an earlier start that timed out. This runs even when the reader turns out
        // to be disconnected.
        CacheData.clearMap();
        log("startInventory() ");
        if(!isReaderInit())
            return -1;

        // Cancels an end-of-inventory message still pending from a recent stop. Otherwise
        // StopReadCallBack could fire after this new run has begun and clear inventorying.
        if(mHandler != null)
            mHandler.removeMessages(MSG_DELAY_CLEAR_INV_FILED);
        int ret;
        if(!inventorying ) {
            // Restarts the energy-mode measurement window: the first rate check happens five
            // seconds from now, with a baseline of zero EPCs.
            lastTime = System.currentTimeMillis();
            lastNum = 0L;

            ret=	writeBle(CMDPkg.SetCMD("RFDSTARTIVT!", ""));
            if(ret == 0)
            {
                // Set before the acknowledgement is checked, so it stays true even when the reader
                // refuses or the wait times out.
                inventorying = true;

                ret = forSetResultReturnInts(3);
            }
            return ret;
        }
        else
        {
            log("startInventory()  inventorying  "+inventorying);
            return 0;
        }

    }

    /**
     * Stops inventory, and clears inventorying on every path. When the command was sent, it waits
     * for slot 4 and then schedules StopReadCallBack 100 ms later. If sending fails while
     * connected, it still schedules it, after 1500 ms, so listeners get onInventoryTagEnd either
     * way unless a new start cancels it.
     */
    public int stopInventory() {
        int ret =-1;
        if(!isReaderInit()){
            inventorying =false;
            return  ret;
        }

        ret= writeBle(CMDPkg.SetCMD("RFDSTOPIVT!", ""));
        if(ret == 0)
        {
            inventorying = false;
            ret = forSetResultReturnInts(4);
            // Posted after the wait so the callback follows the acknowledgement. In the normal
            // order, DataProcessor's removal of this message on the stop acknowledgement happens
            // during the wait, before this post.
            mHandler.sendEmptyMessageDelayed(MSG_DELAY_CLEAR_INV_FILED,100);

        } else {
            if (mHandler != null)
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_CLEAR_INV_FILED,1500);
            log("stopInventory()  ret : " + ret);

        }
        inventorying =false;
        return ret;
    }

    /**
     * Queries RFDINF? and returns the version text with every 'V' removed. Returns an empty string
     * on no connection, send failure, timeout, refusal or parse error.
     */
    public String getFirmwareVersion() {
        if(isReaderInit() ) {
            log("getFirmwareVersion");
            try {
                int ret = writeBle(CMDPkg.GetCMD("RFDINF?"));
                if (ret == 0) {
                    String content = forGetResultReturnStrings(27);
                    if (!TextUtils.isEmpty(content)) {
                        RfidDate date = new RfidDate();
                        try {

                            // DataProcessor stores this slot as 'OK' plus the hex tail of the
                            // reply, and the waiter strips the 'OK', so content is hex.
                            // parseHexString splits it into segments, each decoded below as text,
                            // in the order version, power, region, frequency end, frequency start.
                            List<String> list  = DecryUtils.parseHexString(content);
                            for (int i = 0; i < list.size(); i++) {
                                String lasStr = list.get(i);
                                try {
                                    // A segment that fails to decode or parse is skipped on its
                                    // own and leaves its RfidDate field unset; the loop carries on
                                    // with the next segment.
                                    String value = new String(ByteUtils.hexStr2Bytes(lasStr));
                                    if(i == 0){
                                        date.setVersion(value);
                                    }else if(i == 1){
                                        date.setPower(Integer.parseInt(value));
                                    }else if(i == 2){
                                        date.setbtRegion( (byte) Integer.parseInt(value));
                                    }else if(i == 3){
                                        date.setbtFrequencyEnd((byte) Integer.parseInt(value));
                                    }else if(i == 4){
                                        date.setbtFrequencyStart( (byte) Integer.parseInt(value));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            content = date.getVersion();
                            if (!TextUtils.isEmpty(content)) {
                                // Example: a version segment 'V1.2' becomes '1.2'. replace removes
                                // every 'V', not only a leading one.
                                content = content.replace("V", "");
                                return content;
                            }
                            return "";
                        } catch (Exception e) {
                            Log.e(TAG, "解析错误: " + e.getMessage());
                            return "";
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Parses a version string such as '1.2' into mfirmare. An empty string leaves mfirmare
     * unchanged, and a non-numeric one is logged and ignored.
     */
    private void checkVersion(String firmare) {
        log("      checkVersion() --> firmare == "+firmare);
        if(!TextUtils.isEmpty(firmare)){
            try {
                mfirmare = Double.valueOf(firmare);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Returns the text after 'OK' from the RFDTEM? reply. A refusal or timeout gives an empty
     * string; no connection or a failed send gives null.
     */
    public String getReaderTemperature() {
        String temp = null;
        if (isReaderInit()) {
            try {
                int ret = writeBle(CMDPkg.GetCMD("RFDTEM?"));
                if (ret == 0) {
                    return forGetResultReturnStrings(28);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Kills the tag with the given EPC using the kill password. Returns 255 for an empty password
     * or any exception, -1 when not connected, and otherwise the writeBle code or the slot-30
     * acknowledgement result.
     */
    public int killTag(String epc, String password){
        byte[] arrRespDataEPC;
        if (!isReaderInit()) {
            return -1;

        }

        int iRet = 255;
        if (TextUtils.isEmpty(password)) {
            log("killTag:  255    isEmpty");
            return iRet;
        }

        try {
            arrRespDataEPC = ConvertUtils.hexStringToBytes(epc);
            byte[] AccessPWD = ConvertUtils.hexStringToBytes(password);
            int LenEPC = 0;
            if (arrRespDataEPC != null) {
                // EPC word count: hex bytes divided by two. For example, a 24-character EPC is 12
                // bytes, which is 6 words, sent as '06'. A failed conversion leaves it 0.
                LenEPC = arrRespDataEPC.length / 2;
            }
            byte[] ret = new byte[1];
            String str = SendToPacket.pack(toHex2Len(LenEPC), epc, password);
            iRet = writeBle(CMDPkg.SetCMDAndArg("RFDKTG!",str));
            log("killTag:  iRet:" + iRet);
            if(iRet == 0)
            {
                iRet = forSetResultReturnInts(30);

            }
            else
            {
                log("killTag:" + iRet);
                if(iRet == 0xFC){
                    iRet = ret[0];
                    if(iRet == 0x0B){
                        iRet = 2;
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            iRet = 255;
        }

        return iRet;
    }

    /**
     * Locks a memory bank of the tag with the given EPC. memBank and lockType are sent as two hex
     * digits and the EPC length as its word count; the result comes from slot 31.
     */
    public int lockTag(String epc, String password, int memBank, int lockType)
    {
        byte[] arrRespDataEPC;
        int LenEPC;
        if (!isReaderInit()) {
            return -1;

        }
        int iRet;
        try {

            arrRespDataEPC = ConvertUtils.hexStringToBytes(epc);
            byte[] AccessPWD = ConvertUtils.hexStringToBytes(password);
            LenEPC = 0;
            if (arrRespDataEPC != null) {
                LenEPC = (byte) (arrRespDataEPC.length / 2);
            }
            byte[] ret = new byte[2];
            // Order on the wire: EPC word count, EPC, bank, lock type, password.
            String str = SendToPacket.pack(toHex2Len(LenEPC),epc,toHex2Len(memBank),toHex2Len(lockType),password);
            iRet = writeBle(CMDPkg.SetCMDAndArg("RFDLKG!",str));

            log("lockTag:  iRet:" + iRet);

            if(iRet == 0)
            {
                return forSetResultReturnInts(31);

            }
            else if (iRet == 0xFC) {
                iRet = ret[0];
            }

        } catch (Throwable e) {
            e.printStackTrace();
            iRet = 255;
        }
        log("lockTag:" + iRet);

        return iRet;
    }

    /**
     * Writes hex data to a tag selected by EPC. The data must be a whole number of 16-bit words,
     * i.e. a multiple of 4 hex characters ('ABCD1234' is 2 words). Otherwise, or for an empty EPC
     * or data, it returns 255 without sending.
     */
    public int writeTag(String passwrd, String epc, int memBank, int startAddr, String inData) {
        int lenWrite;
        int iRet = -1;

        if (!isReaderInit()) {
            return iRet;
        }

        if (TextUtils.isEmpty(epc) || TextUtils.isEmpty(inData)) {
            iRet = 255;
            log("writeTag:  255    isEmpty");
            return iRet;
        }

        lenWrite = inData.length();
        try {
            if (lenWrite % 4 == 0) {
                // A passwrd longer than 60 characters switches to maskWriteTag. Its first 60
                // characters go in as mask data, with mask bank 1, mask start 8 and mask length
                // 60, and epc goes in the password position. The word count is lenWrite / 4, so 8
                // data characters give 2.
                if ((!TextUtils.isEmpty(passwrd)) && (passwrd.length() > 60)) {
                    String password = passwrd.substring(0, 60);
                    iRet = maskWriteTag((byte) (lenWrite / 4 & 0x00ff), inData,
                            memBank, startAddr, epc, 1, 8, 60, password);
                } else {
                    // Normal-path order: data, password, bank and start word as two hex digits,
                    // then the EPC. The acknowledgement is read from slot 6, which writeTagEpc
                    // shares.
                    String str = SendToPacket.pack(inData, passwrd,
                            toHex2Len(memBank), toHex2Len(startAddr), epc);
                    iRet = writeBle(CMDPkg.SetCMDAndArg("RFDWDG!", str));
                    log("writeTag:  iRet:" + iRet);
                    if (iRet == 0) {
                        iRet = forSetResultReturnInts(6);

                    }
                }
            } else {
                iRet = 255;
                log("writeTag:  255    lenData == " + lenWrite);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            log("writeTag:" + iRet + "   Throwable:" + e.getMessage());

        }

        return iRet;
    }

    /**
     * Extended write through RFDEWD!, acknowledged on slot 32. The start address is sent as two
     * bytes, so it may exceed 255. Same input rules as writeTag: 255 for empty input or data that
     * is not a multiple of 4 hex characters.
     */
    public int writeTagExt(String passwrd, String epc, int memBank,
                           int startAddr, String inData) {
        byte[] arrRespData;
        int iRet = -1;
        int lenWrite;
        byte btWordCnt, bt_EPCWL;
        int btWordCntHeight, btWordCntLow;

        if (!isReaderInit()) {
            return iRet;
        }
        try {
            if (TextUtils.isEmpty(epc) || TextUtils.isEmpty(inData)) {
                iRet = 255;
                log("writeTagExt:  255    isEmpty");
                return iRet;
            }

            lenWrite = inData.length();
            if (lenWrite % 4 == 0) {
                if ((!TextUtils.isEmpty(passwrd)) && (passwrd.length() > 60)) {
                    String password = passwrd.substring(0, 60);
                    byte NewWordAddr1, NewWordAddr2;
                    btWordCntHeight = 0;
                    // Mask form: the EPC length field is 255 with an empty EPC. After the data and
                    // epc come mask bank 1, a two-byte mask address of 32 (0x0020), mask length
                    // 240 (0xF0) and the first 60 characters of passwrd as mask data.
                    btWordCntLow = 32;
                    byte[] NewWA = new byte[2];
                    NewWA[0] = (byte) btWordCntHeight;
                    NewWA[1] = (byte) btWordCntLow;
                    btWordCnt = (byte) (lenWrite / 4 & 0x00ff);
                    NewWordAddr1 = (byte) (startAddr >> 8);
                    NewWordAddr2 = (byte) (startAddr & 0xFF);
                    byte[] arr = new byte[2];
                    arr[0] = NewWordAddr1;
                    arr[1] = NewWordAddr2;
                    String str = SendToPacket.pack(toHex2Len(btWordCnt), toHex2Len(255),
                            "", toHex2Len(memBank), ByteUtil.bytes2HexString(arr),
                            inData, epc, toHex2Len(1), ByteUtil.bytes2HexString(NewWA), toHex2Len(240), password);
                    iRet = writeBle(CMDPkg.SetCMDAndArg("RFDEWD!", str));
                    log("writeTagExt:  iRet:" + iRet);
                    if (iRet == 0x00) {
                        iRet = forSetResultReturnInts(32);

                    }
                } else {
                    byte[] ret = new byte[1];
                    int LenEPC;
                    arrRespData = ConvertUtils.hexStringToBytes(passwrd);
                    ConvertUtils.hexStringToBytes(epc);
                    LenEPC = 0;
                    if (arrRespData != null) {
                        LenEPC = arrRespData.length / 2;
                    }
                    byte[] arr = new byte[2];
                    // Big-endian split of the start address: 300, for example, becomes bytes 0x01
                    // and 0x2C, sent as '012C'.
                    arr[0] = (byte) (startAddr >> 8);
                    arr[1] = (byte) startAddr;
                    ConvertUtils.hexStringToBytes(inData);

                    btWordCnt = (byte) (lenWrite / 4 & 0x00ff);
                    // The length field here is passwrd's byte count halved, e.g. an 8-character
                    // value gives 4 bytes and a field of 2. The trailing mask fields are sent as
                    // '00', '', '00', '' (no mask).
                    bt_EPCWL = (byte) LenEPC;

                    String str = SendToPacket.pack(toHex2Len(btWordCnt), toHex2Len(bt_EPCWL),
                            passwrd, toHex2Len(memBank), ByteUtil.bytes2HexString(arr),
                            inData, epc, toHex2Len(0), "", toHex2Len(0), "");
                    iRet = writeBle(CMDPkg.SetCMDAndArg("RFDEWD!", str));
                    log("writeTagExt:  iRet:" + iRet);
                    if (iRet == 0) {
                        iRet = forSetResultReturnInts(32);
                    } else {

                        log("writeTagExt()  btWordAdd : " + startAddr + "      ret : " + iRet + "       " + ret[0]);
                    }
                }
            } else {
                iRet = 255;
                log("writeTagExt:  255    lenData == " + lenWrite);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            log("writeTagExt:" + iRet + "   Throwable:" + e.getMessage());

        }

        return iRet;
    }

    /**
     * Reads btWordCnt1 words from a bank of the tag with the given EPC. Returns the hex after 'OK'
     * from slot 5, or an empty string on any failure. The count is masked to a byte first, so 260
     * becomes 4.
     */
    public String readTag(String epc, int btMemBank, int btWordAdd,
                          int btWordCnt1, String passwrd) {
        log("readTag：  btMemBank:" + btMemBank + ", btWordAdd:" + btWordAdd + ", epc:" + epc + ", btWordCnt:" + btWordCnt1);
        if (!isReaderInit()) {
            return "";
        }

        byte btWordCnt = (byte) (btWordCnt1 & 0x00ff);

        try {
            // An epc longer than 60 characters is treated as mask data: its first 60 characters go
            // to maskReadTag with mask bank 1, mask start 8 and mask length 60.
            if ((!TextUtils.isEmpty(epc)) && (epc.length() > 60)) {
                return maskReadTag(btMemBank, btWordAdd, btWordCnt, passwrd,
                        1, 8, 60, epc.substring(0, 60));
            } else {
                // Slot 5 holds 'OK' plus the hex payload after the reply marker, so the string
                // returned here is the tag data in hex.
                int iRet = writeBle(CMDPkg.SetCMDAndArg("RFDRDG!", SendToPacket.pack(epc, toHex2Len(btMemBank), toHex2Len(btWordAdd), toHex2Len(btWordCnt), passwrd)));
                log("readTag:  ret:" + iRet);
                if (iRet == 0) {
                    return forGetResultReturnStrings(5);
                } else {
                    return "";
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            log("readTag:   Throwable:" + e.getMessage());

        }
        return "";
    }

    /**
     * Formats with at least two uppercase hex digits: 5 gives '05', 255 gives 'FF' and 300 gives
     * '12C'. A negative int, including a negative byte passed in, prints as eight digits, e.g. -1
     * gives 'FFFFFFFF'.
     */
    private String toHex2Len(int value) {
        return String.format("%02X", value);
    }

    private String toHex4Len(int value) {
        return String.format("%04X", value);
    }

    /**
     * Eight-digit uppercase hex, used for the start frequency: 902750 gives '000DC65E'.
     */
    private String toHex8Len(int value) {
        return String.format("%08X", value);
    }

    /**
     * Converts the hex command to bytes and writes it to the BLE characteristic. Returns -101 when
     * BleUtils reports no connection, -102 when the write call returns false, and 0 once the write
     * is accepted. A 0 says nothing about the reader's reply, which callers wait for next.
     */
    private int writeBle(String cmdHex) {

        int ret = -101;
        Log.v("TAG","writeBle : "+cmdHex);
       if(!BleUtils.getInstance().isConnect()) {
           return ret;
       }
        ret = -102;
        byte[] bytes = ByteUtils.hexStr2Bytes(cmdHex);
        if(BleUtils.getInstance().writeDataToCharacteristic(bytes)) {
            ret = 0;

        }
        Log.v("TAG","writeBle   ret  == "+ret);
        return ret;
    }

    /**
     * Extended read through RFDERD!, with the reply on slot 33. Returns the hex data after 'OK',
     * or null when not connected, on send failure, on an empty result or on an exception. Unlike
     * readTag, it does not return an empty string.
     */
    public String readTagExt(String epc, int btMemBank, int btWordAdd,
                             int btWordCnt1, String passwrd) {
        log("readTagExt：  btMemBank:" + btMemBank + ", btWordAdd:" + btWordAdd + ", epc:" + epc + ", btWordCnt:" + btWordCnt1);
        if (!isReaderInit()) {
            return null;
        }
        byte[] arrRespDataEPC;
        int LenEPC;
        int iRet;
        arrRespDataEPC = ConvertUtils.hexStringToBytes(epc);
        byte[] AccessPWD = ConvertUtils.hexStringToBytes(passwrd);
        byte btWordCnt = (byte) (btWordCnt1 & 0x00ff);
        LenEPC = 0;
        if (arrRespDataEPC != null) {
            // EPC word count, e.g. a 24-character EPC gives 6; a string that does not convert
            // leaves it 0.
            LenEPC = (byte) (arrRespDataEPC.length / 2);
        }

        try {
            if ((!TextUtils.isEmpty(epc)) && (epc.length() > 60)) {
                epc = epc.substring(0, 60);
                byte NewWordAddr1, NewWordAddr2, NewWL;

                // Mask form: the EPC field is 255 with an empty EPC, the mask is bank 1 at address
                // 0x0020 with length 240 (0xF0), and the first 60 characters of epc are the mask
                // data.
                NewWL = 32;// 256bit
                NewWordAddr1 = (byte) (btWordAdd >> 8);
                NewWordAddr2 = (byte) (btWordAdd & 0xFF);
                byte[] arr = new byte[2];
                arr[0] = NewWordAddr1;
                arr[1] = NewWordAddr2;
                byte[] arr2 = new byte[2];
                arr2[0] = 0;
                arr2[1] = NewWL;
                String str = SendToPacket.pack(toHex2Len(255), "", toHex2Len(btMemBank), ByteUtil.bytes2HexString(arr), toHex2Len((byte) (btWordCnt1 & 0xFF)), passwrd, toHex2Len(1), ConvertUtils.bytesToHexString(arr2), toHex2Len(240), epc);
                iRet = writeBle(CMDPkg.SetCMDAndArg("RFDERD!", str));
                log("readTagExt:  ret:" + iRet);
                if (iRet == 0) {
                    String content = forGetResultReturnStrings(33);

                    if (!TextUtils.isEmpty(content)) {
                        log("readTagExt:  strData:" + content + "    ret : " + iRet);
                        return content;
                    } else {
                        log("readTagExt:  strData:" + content + "    ret : " + iRet);
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                byte ADR1, ADR2;
                byte[] arr = new byte[2];
                ADR1 = (byte) (btWordAdd >> 8);
                ADR2 = (byte) (btWordAdd & 0xFF);
                arr[0] = ADR1;
                arr[1] = ADR2;
                byte b1 = (byte) (btWordCnt & 0x00ff);

                // Plain form: EPC word count and EPC, bank, two-byte start word, one-byte count
                // and password, then empty mask fields ('00', '', '00', '').
                String str = SendToPacket.pack(toHex2Len(LenEPC), epc, toHex2Len(btMemBank), ByteUtil.bytes2HexString(arr), toHex2Len(b1), passwrd, toHex2Len(0), "", toHex2Len(0), "");
                iRet = writeBle(CMDPkg.SetCMDAndArg("RFDERD!", str));
                log("readTagExt:  ret:" + iRet);

                if (iRet == 0) {
                    String content = forGetResultReturnStrings(33);
                    if (!TextUtils.isEmpty(content)) {
                        log("readTagExt:  strData:" + content + "    ret : " + iRet);
                        return content;
                    } else {
                        log("readTagExt:  strData:" + content + "    ret : " + iRet);
                        return null;
                    }

                } else {
                    return null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            log("readTagExt:   Throwable:" + e.getMessage());

        }
        return null;
    }

    /**
     * Sends the region and channel range as decimal text joined by dashes, so (2, 10, 20) goes as
     * '2-10-20'. The acknowledgement comes from slot 13.
     */
    public int setFrequencyRegion(int btRegion, int btStartRegion, int btEndRegion) {

        int iRet = -1;
        if (!isReaderInit()) {

            return iRet;
        }
        log("setFrequencyRegion btRegion:" + btRegion
                + ", btStartRegion:" + btStartRegion
                + ", btEndRegion:" + btEndRegion);

        try {
            String str = btRegion+"-"+btStartRegion+"-"+btEndRegion;
            Log.v(TAG,"setStandFrequency() : "+str );
            iRet = writeBle(CMDPkg.SetCMD("RFDFRE!", btRegion+"-"+btStartRegion+"-"+btEndRegion));
            if (iRet == 0) {
                iRet = forSetResultReturnInts(13);


            } else {
                log("setFrequencyRegion:" + iRet);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return iRet;
    }

    /**
     * Returns a new RfidDate only when the slot-14 reply has exactly three dash-separated numbers,
     * such as '2-10-20'; each number is cast to a byte. Any other shape, a timeout or a parse
     * exception gives null.
     */
    public RfidDate getFrequencyRegion() {
        RfidDate rfidDate = null;

        if (isReaderInit()) {
            log("getFrequencyRegion");

            try {
                int ret = writeBle(CMDPkg.GetCMD("RFDFRE?"));
                if (ret == 0) {
                    String content = forGetResultReturnStrings(14);
                    if (!TextUtils.isEmpty(content)) {
                        String[] hzArr = content.split("-");
                        if (hzArr != null && hzArr.length == 3) {
                            rfidDate = new RfidDate();
                            rfidDate.setbtRegion( (byte) Integer.parseInt(hzArr[0]));
                            rfidDate.setbtFrequencyStart( (byte) Integer.parseInt(hzArr[1]));
                            rfidDate.setbtFrequencyEnd( (byte) Integer.parseInt(hzArr[2]));
                        }
                    }

                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return rfidDate;
    }

    /**
     * Maps a query mode to inventory settings, stores them in the public fields and pushes them
     * with setInventoryParameter. Mode 0 reads EPC only (IvtType 0). Mode 1 sets IvtType 1 with
     * bank 2, start word 0 and 6 words. Mode 2 is the same with bank 3. Mode 3 sets IvtType 2.
     * Returns -1 when not connected.
     */
    public int setQueryMode(int m) {
        if(!isReaderInit()) {
            return  -1;
        }
        // Stored before the branch, so an unrecognised value is still remembered and returned by
        // getQueryMode; the parameter sent then carries only the unchanged fields of a new
        // RfidParameter.
        mixQuery =m;
        RfidParameter parameter = new RfidParameter();
        if(mixQuery == 1){
            log("setQueryMode()  混合查询TID");

            parameter.IvtType =1;
            parameter.Memory =2;
            parameter.WordPtr =0;
            parameter.Length =6;


            IvtType =1;
            Memory =2;
            WordPtr =0;
            Length =6;

        }
        else if(mixQuery == 0){
            log("setQueryMode()  查询EPC");
            parameter.IvtType =0;

            IvtType =0;
        }
        else if(mixQuery == 3){
            log("setQueryMode()  FastID");
            parameter.IvtType =2;
            IvtType =2;
        }
        else if(mixQuery == 2){
            parameter.IvtType =1;
            parameter.Memory =3;
            parameter.WordPtr =0;
            parameter.Length =6;


            IvtType =1;
            Memory =3;
            WordPtr =0;
            Length =6;
        }

        // Returns 255 when the parameter holds no field other than -100, because
        // setInventoryParameter then sends nothing.
        return setInventoryParameter(parameter);
    }

    public int getQueryMode() {
        log("getQueryMode");
        return mixQuery;
    }

    /**
     * Sends RFDEVR? and logs the slot-34 reply. setCustomRegion and getCustomRegion branch on the
     * value returned here to choose the 125 or the 10 frequency step.
     */
    public int GetReaderType() {
        if(isReaderInit()){
            int rece = writeBle(CMDPkg.GetCMD("RFDEVR?"));
            if (rece == 0) {
                String content = forGetResultReturnStrings(34);
                log("GetReaderType  " + content);
            }
        }
        // the reported type is only logged, the reader type is always 0x71
        return  113;
    }


    /**
     * A null argument is ignored and keeps the previous callback. A non-null one replaces it,
     * since only one IRfidCallback is held.
     */
    public void registerCallback(IRfidCallback callBack) {
        if (null != callBack) {
            mIRfidCallback = callBack;
        }
    }

    public void registerBarcodeCallback(BarcodeCallback callBack) {
        if (null != callBack) {
            mBarcodeCallback = callBack;
        }
    }

    /**
     * Clears the callback only when the same instance is passed; btWorkAnt is not used.
     */
    public void unregisterCallback(IRfidCallback callBack, int btWorkAnt ) {
        try {
            if (null != callBack) {
                if(mIRfidCallback == callBack ) {
                    mIRfidCallback = null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getModule() {
        return "royalRay";

    }

    private void log(String msg) {
        if(isDebug)
            Log.v(TAG,msg);
    }

    /**
     * Writes a new EPC with RFDWRE!, packing msg and password in that order, and returns the
     * slot-35 acknowledgement. Unlike writeEpc, no length check is made.
     */
    public int writeEpcString(String msg, String password){
        if (!isReaderInit()) {
            return -1;

        }

        int iRet;

        msg = SendToPacket.pack(msg, password);
        iRet = writeBle(CMDPkg.SetCMDAndArg("RFDWRE!",msg));
        if (iRet == 0x0) {
            iRet = forSetResultReturnInts(35);
        } else {
            log("writeEpcString:" + iRet);
        }

        return iRet;
    }

    /**
     * Writes a new EPC; old_StartAddr is not sent. Returns 255 for an empty EPC, for one that is
     * not a multiple of 4 hex characters, or on an exception. Otherwise it returns the writeBle
     * code or the slot-35 result.
     */
    public int writeEpc(int old_StartAddr, String new_EPC, String password)
    {
        if(!isReaderInit()) {
            return -1;

        }

        int iRet = 255;
        int len;
        if (TextUtils.isEmpty(new_EPC)) {
            log("writeEpc:  255    isEmpty");
            return iRet;
        }

        len = new_EPC.length();
        if (len%4!=0) {
            log("writeEpc:  255    lenData == " + len);
            return iRet;
        }

        byte[] ret = new byte[1];


        try {
            String str = SendToPacket.pack(new_EPC, password);
            iRet = writeBle(CMDPkg.SetCMDAndArg("RFDWRE!",str));
            if(iRet == 0x0)
            {
                iRet = forSetResultReturnInts(35);
            }
            else
            {
                log("writeEpc:"+iRet);
                if(iRet == 0xFC){
                    iRet = ret[0];
                    if(iRet == 0x0B){
                        iRet = 2;
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            iRet = 255;
        }

        return iRet;
    }

    /**
     * Writes data to a tag selected by TID through RFDWDT!. Every string argument must be
     * non-empty and the data a multiple of 4 hex characters, else it returns 255. The
     * acknowledgement comes from slot 36, which writeTagEpcByTid shares.
     */
    public int writeTagByTid(String epc, int memBank, int wordAdd, String password, String data) {
        byte[] arrRespData;
        int lenData;
        if (!isReaderInit()) {
            return -1;

        }
        if ((TextUtils.isEmpty(epc)) ||
                TextUtils.isEmpty(password)||
                TextUtils.isEmpty(data)) {

            return 255;
        }

        lenData = data.length();
        if (lenData%4!=0) {
            log("writeTagByTid:  255    lenData == " + lenData);
            return 255;
        }

        arrRespData = ConvertUtils.hexStringToBytes(password);

        String str = SendToPacket.pack(epc, toHex2Len(memBank), toHex2Len(wordAdd), password, data);
        int iRet = writeBle(CMDPkg.SetCMDAndArg("RFDWDT!", str));
        log("writeTag:  iRet:" + iRet);
        if(iRet == 0)
        {

            iRet = forSetResultReturnInts(36);
        }
        else
        {
            log("writeTagByTid:" + iRet + "   lenWrite == " + lenData);
        }

        return iRet;
    }

    /**
     * Uses the same start command and slot 3 as startInventory, with three differences. It returns
     * -1 if inventory is already running. It does not cancel a pending end-of-inventory message.
     * It does not restart the energy-mode window.
     */
    public int startRead()
    {
        CacheData.clearMap();
        if(!isReaderInit())
            return -1;
        int ret = -1;

        if(!inventorying)
        {

            ret=	writeBle(CMDPkg.SetCMD("RFDSTARTIVT!", ""));
            if(ret == 0)
            {
                inventorying = true;
                ret = forSetResultReturnInts(3);
            }
            log("StartRead() ret : "+ret);
            return ret;
        }
        else
        {
            return -1;
        }

    }

    public int scanRfid( ) {
        if(!isReaderInit()) {
            return  -1;
        }
        log("ScanRfid() ");

        int iRet =writeBle(CMDPkg.GetCMD("XXXXXXXXXXXXXXXXX"));

        if(iRet == 0)
        {
            return forGetResultReturnInts(37);


        }
        return iRet;

    }

    /**
     * Builds one RFDPAR! argument from every parameter field not equal to -100: the tag text from
     * ByteUtils.stringToHex, followed by the value as two hex digits. It also mirrors the sent
     * values into this object's fields. Field order is IV, IT, LE, MM, QV, ST, SS, WD, DT, TF, PF,
     * TG; no other field is sent.
     */
    public int setInventoryParameter(RfidParameter parameter) {
        if(!isReaderInit()){
            return  -1;
        }


        StringBuilder builder = new StringBuilder();
        if(parameter.IvtType != -100 ){
            IvtType = parameter.IvtType;
            builder.append( ByteUtils.stringToHex( F_IvtType ) +toHex2Len(parameter.IvtType));
        }
        if(parameter.Interval != -100 ){
            Interval = parameter.Interval;
            builder.append( ByteUtils.stringToHex( F_Interval ) +toHex2Len(parameter.Interval));
        }
        if(parameter.Length != -100 ){
            Length = parameter.Length;
            builder.append( ByteUtils.stringToHex( F_Length ) +toHex2Len(parameter.Length));
        }
        if(parameter.Memory != -100 ){
            Memory = parameter.Memory;
            builder.append( ByteUtils.stringToHex( F_Memory ) +toHex2Len(parameter.Memory));
        }
        // The password is kept only locally and is never added to the command. The value
        // '00000000' counts as 'leave unchanged'.
        if(!parameter.Password.equals("00000000") ){
            Password = parameter.Password;
        }
        if(parameter.QValue != -100 ){
            QValue = parameter.QValue;
            builder.append( ByteUtils.stringToHex( F_QValue ) +toHex2Len(parameter.QValue));

        }
        if(parameter.ScanTime != -100 ){
            ScanTime = parameter.ScanTime;
            builder.append( ByteUtils.stringToHex( F_ScanTime ) +toHex2Len(parameter.ScanTime));
        }
        // The session is always sent when set. While DYNProfEspecSwitch is on, the local Session
        // field keeps its old value, and callbackOnInventoryTag uses that field to decide whether
        // energy mode applies.
        if(parameter.Session != -100 ){
            builder.append(ByteUtils.stringToHex( F_Session ) +toHex2Len(parameter.Session));
            if(!DYNProfEspecSwitch) {
                Session = parameter.Session;
            }
        }
        if(parameter.WordPtr != -100 ){
            WordPtr = parameter.WordPtr;
            builder.append( ByteUtils.stringToHex( F_WordPtr ) +toHex2Len(parameter.WordPtr));
        }

        if(parameter.dwellTime != -100 ){
            dwellTime = parameter.dwellTime;
            builder.append( ByteUtils.stringToHex( F_dwellTime ) +toHex2Len(parameter.dwellTime));
        }
        if(parameter.TxoffTime != -100 ){
            TxoffTime = parameter.TxoffTime;
            builder.append( ByteUtils.stringToHex( F_TxoffTime ) +toHex2Len(parameter.TxoffTime));
        }
        if(parameter.Profile != -100 ){
            Profile = parameter.Profile;
            builder.append( ByteUtils.stringToHex( F_Profile ) +toHex2Len (parameter.Profile));
        }
        if(parameter.Target != -100 ){
            Target = (byte) parameter.Target;
            builder.append( ByteUtils.stringToHex( F_Target ) +toHex2Len(parameter.Target));
        }


        int ret = 255;
        String msg = builder.toString();
        // With nothing to send, the method returns 255 without touching the radio. Otherwise it
        // returns the writeBle code or the slot-9 result.
        if(!TextUtils.isEmpty(msg)) {
            ret = writeBle(CMDPkg.SetCMDAndArg("RFDPAR!",msg ));
            log("setInventoryParameter:  iRet:"+ret);

            if(ret == 0 ){
                ret = forSetResultReturnInts(9);
            }

        }

        return ret;
    }

    /**
     * Reads RFDPAR? from slot 10 and fills a new RfidParameter from a comma-separated list of
     * tag-plus-decimal items; 'IV1,SS0,QV4', for example, gives IvtType 1, Session 0, QValue 4.
     * Fields missing from the reply keep RfidParameter's defaults. Returns null when not
     * connected, on send failure, or on an empty reply.
     */
    public RfidParameter getInventoryParameter() {
        if(!isReaderInit())
            return null;
        RfidParameter parameter = null;


        int ret = writeBle(CMDPkg.GetCMD("RFDPAR?"));
        if(ret == 0  ){
            String content = forGetResultReturnStrings(10);
            if (!TextUtils.isEmpty(content)) {
                parameter = new RfidParameter();

                String[] valueArray = content.split(",");
                if (valueArray != null && valueArray.length > 0) {
                    for (int j = 0; j < valueArray.length ; j++) {
                        String string = valueArray[j];
                        // Each item is matched by the first tag it contains, in this order, and
                        // the tag text is removed before parsing. A non-numeric remainder throws
                        // NumberFormatException out of the method, since nothing here catches it.
                        // MM, PW, TF and AQ items are ignored.
                        if (string.contains(F_IvtType)) {
                            parameter.IvtType = Integer.parseInt(string.replace(F_IvtType, ""));
                        } else if (string.contains(F_Session)) {
                            parameter.Session  = Integer.parseInt(string.replace(F_Session, ""));
                        } else if (string.contains(F_QValue)) {
                            parameter.QValue =Integer.parseInt(string.replace(F_QValue, ""));
                        } else if (string.contains(F_Target)) {
                            parameter.Target = Integer.parseInt(string.replace(F_Target, ""));
                        } else if (string.contains(F_ScanTime)) {
                            parameter.ScanTime = Integer.parseInt(string.replace(F_ScanTime, ""));
                        }else if (string.contains(F_Antenna)) {
                            parameter.Antenna = Integer.parseInt(string.replace(F_Antenna, ""));
                        }else if (string.contains(F_Interval)) {
                            parameter.Interval = Integer.parseInt(string.replace(F_Interval, ""));
                        }else if (string.contains(F_dwellTime)) {
                            parameter.dwellTime = Integer.parseInt(string.replace(F_dwellTime, ""));
                        }else if (string.contains(F_WordPtr)) {
                            parameter.WordPtr = Integer.parseInt(string.replace(F_WordPtr, ""));
                        }else if (string.contains(F_Length)) {
                            parameter.Length = Integer.parseInt(string.replace(F_Length, ""));
                        }else if (string.contains(F_Profile)) {
                            parameter.Profile = Integer.parseInt(string.replace(F_Profile, ""));
                        }
                    }
                } else {
                    Log.e(TAG,"参数获取结果 空集合 XXXXXXXXXXXXXXXXX ");
                    return null;
                }
            } else {

                return null;
            }
        } else {
            return null;
        }

        return parameter;
    }

    /**
     * Programs a custom channel plan. It sends rfU and board as two hex digits, the step converted
     * to units, the channel count, and the start frequency as eight hex digits, acknowledged on
     * slot 38. Returns -1 when not connected, -2 for a non-positive freq, num or interval or for
     * num above 60, -3 for a step that is not a multiple of the unit, and 255 on an exception.
     */
    public int setCustomRegion(int rfU, int board, int interval, int num, int freq) {
        if(!isReaderInit())
            return -1;
        Log.i(TAG, "setCustomRegion flags:" + rfU + "  band:"+ board + " FreSpace:" + interval + "  FreNum:" + num + "  StartFre:" + freq);
        int ret = 255;

        try {

            if (freq <= 0 || num <= 0 || interval <= 0 || num > 60) {
                Log.i(TAG, "setCustomRegion:  parameters is invalid");
                return -2;
            }

            // The type picks the step unit: 125 for 0x71, 0x70 and 0x30, and 10 for 0x28. Any
            // other type returns 255 before anything is sent.
            int type = GetReaderType();
            Log.i(TAG, "setCustomRegion reader type:" + Integer.toHexString(type));

            if (type != 0x71 && type != 0x70 && type != 0x30 && type!=0x28) {
                Log.i(TAG, "setCustomRegion not support");
                return ret;
            }

            // A single channel (interval 1 and num 1) skips the conversion and sends interval as
            // given. Otherwise, with type 0x71, 250 becomes 2 and 300 returns -3.
            if(interval != 1 || num != 1) {
                if (type == 0x71 || type == 0x70 || type == 0x30) {
                    if (interval % 125 != 0) {
                        Log.i(TAG, "setCustomRegion The parameter needs to be an integer multiple of 125");
                        return -3;
                    }
                    interval = interval / 125;
                }else{
                    if (interval % 10 != 0) {
                        Log.i(TAG, "setCustomRegion The parameter needs to be an integer multiple of 10");
                        return -3;
                    }
                    interval = interval / 10;
                }
            }

            log("setCustomRegion:  StartFre :" + toHex8Len(freq));
            // Order: rfU, board, step units, count, start frequency. For example, (0, 1, 250, 10,
            // 902750) goes as '00', '01', '02', '0A', '000DC65E'.
            ret	= writeBle(CMDPkg.SetCMDAndArg("RFDCRG!",
                    SendToPacket.pack( toHex2Len(rfU), toHex2Len(board), toHex2Len(interval),toHex2Len(num),toHex8Len(freq))));

            log("setCustomRegion:  iRet:"+ret);

            if(ret == 0 ){
                ret = forSetResultReturnInts(38);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            ret = 255;
        }
        return ret;
    }

    /**
     * Reads the custom plan from slot 39 as 'step,count,startHex'. For example, '2,10,000DC65E'
     * gives FreSpace 2, FreNum 10 and StartFre 902750, and the step is then scaled back by the
     * unit, 2 × 125 = 250, unless step and count are both 1. Returns null for any other shape, a
     * failure or an exception.
     */
    public CustomRegionBean getCustomRegion() {
        if(!isReaderInit())
            return null;
        CustomRegionBean customRegionBean = null;
        try {
            int type = GetReaderType();
            if (type == 0x71 || type == 0x28 || type == 0x70 || type == 0x30) {
                int rece = -1;
                try {
                    rece = writeBle(CMDPkg.GetCMD("RFDCRG?"));
                    if (rece == 0) {

                        String content = forGetResultReturnStrings(39);
                        if (!TextUtils.isEmpty(content)) {
                            String arr[] = content.split(",");
                            if (arr != null && arr.length == 3) {
                                customRegionBean = new CustomRegionBean();
                                customRegionBean.FreSpace = new int[]{Integer.parseInt(arr[0])};
                                customRegionBean.FreNum = new int[]{Integer.parseInt(arr[1])};
                                customRegionBean.StartFre = new int[]{Integer.parseInt(arr[2],16)};
                            } else {
                                return null;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }


                if (customRegionBean == null) {

                    log("getCustomRegion fail:" + rece);
                    return null;
                } else {
                    Log.i(TAG, "getCustomRegion parameters:" + customRegionBean.FreSpace[0] +" "+ customRegionBean.FreNum[0] +" "+ customRegionBean.StartFre[0]);

                    // Mirrors setCustomRegion, which sends the step undivided in the
                    // single-channel case.
                    if (customRegionBean.FreNum[0] != 1 || customRegionBean.FreSpace[0] != 1) {
                        if (type == 0x71 || type == 0x70 || type == 0x30) {
                            customRegionBean.FreSpace[0] *= 125;
                        }else{
                            customRegionBean.FreSpace[0] *= 10;
                        }
                    }
                    return customRegionBean;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the integer after 'OK' in the slot-26 reply, -12 when the reply has no 'OK', -1 on
     * timeout or when not connected, or else the writeBle code. The other int getters below follow
     * the same pattern with their own slots.
     */
    public int getProfile() {
        int ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("RFDPRF?"));
            if(ret == 0 ){
                return forGetResultReturnInts(26);
            }
        }

        log("getProfile:  ret:" + ret);
        return ret;
    }

    /**
     * Profile is updated as soon as the command is sent, before the slot-25 acknowledgement, so it
     * changes even if the reader refuses.
     */
    public int setProfile(int board) {
        int ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.SetCMD("RFDPRF!", String.valueOf(board)));
            if(ret == 0 ){
                Profile = board;
                return forSetResultReturnInts(25);
            }
        }
        log("setProfile:  ret:" + ret);
        return ret;
    }

    public int setOutputPower(int ucPwr) {
        int ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            int limit = HardwareTool.getPowerLimit();
            // Rejects powers below 0 or above HardwareTool.getPowerLimit() with 255 before
            // sending; with a limit of 30, for example, 33 returns 255. The acknowledgement comes
            // from slot 11.
            if(ucPwr < 0 || 	ucPwr > limit){
                log("setOutputPower    255      "+ucPwr+"           "+limit);
                return 255;
            }
            boolean read = HardwareTool.getWritePowerHardware();
            ret	= writeBle(CMDPkg.SetCMD("RFDPWR!", String.valueOf(ucPwr)));
            if(ret == 0){
                Power = ucPwr;
                return forSetResultReturnInts(11);
            }else {
                log("setOutputPower:"+ucPwr+", iRet:"+ret+"     "+HardwareTool.getWritePowerHardware());
            }
        }
        return ret;

    }

    public int getOutputPower() {
        int ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("RFDPWR?"));
            if(ret == 0 ){
                return forGetResultReturnInts(12);
            }
        }
        log("getPower:  ret:" + ret);
        return ret;
    }

    /**
     * Waits up to mReplyTimeoutMs (700 ms) and checks CacheData every 20 ms. Because it sleeps first,
     * even an immediate reply costs at least 20 ms. The reply is removed when read. The result is
     * 0 if it contains "OK", otherwise the errorReturn code, and -1 on timeout. A reply arriving
     * after the timeout stays in CacheData until clearMap() runs or the next wait on the same id
     * takes it.
     */
    private int forSetResultReturnInts(int datId) {
        long s = System.currentTimeMillis();
        while (true) {
            if (System.currentTimeMillis() - s >= mReplyTimeoutMs) {
                break;
            }
            SystemClock.sleep(20);
            if (CacheData.isContains(datId)) {
                String valueStr = CacheData.getContent(datId);
                log("valueStr : " + valueStr);
                CacheData.remove(datId);

                if (valueStr.contains("OK")) {
                    return 0;
                } else {
                    return errorReturn(valueStr);
                }
            }
        }
        return -1;
    }

    /**
     * Waits like forSetResultReturnInts but parses the text after the last 'OK' as an integer:
     * 'OK27' gives 27. A reply without 'OK' gives -12, and a timeout or a non-numeric tail,
     * including a bare 'OK', gives -1.
     */
    private int forGetResultReturnInts(int datId) {
        long s = System.currentTimeMillis();
        while (true) {
            if (System.currentTimeMillis() - s >= mReplyTimeoutMs) {
                break;
            }
            SystemClock.sleep(20);
            if (CacheData.isContains(datId)) {
                String valueStr = CacheData.getContent(datId);
                CacheData.remove(datId);
                log("valueStr : " + valueStr);
                if (valueStr.contains("OK")) {
                    String tmp = valueStr.substring(valueStr.lastIndexOf("OK") + 2);
                    try {
                        return Integer.valueOf(tmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -1;
                    }
                } else {
                    return -12;
                }
            }
        }
        return -1;
    }

    /**
     * String form of the wait: returns the text after the last 'OK', so 'OK1-5-7' gives '1-5-7'. A
     * reply without 'OK' and a timeout both give an empty string.
     */
    private String forGetResultReturnStrings(int datId) {
        long s = System.currentTimeMillis();
        while (true) {
            if (System.currentTimeMillis() - s >= mReplyTimeoutMs) {
                break;
            }
            SystemClock.sleep(20);
            if (CacheData.isContains(datId)) {
                String valueStr = CacheData.getContent(datId);
                CacheData.remove(datId);
                log("valueStr : " + valueStr);
                if (valueStr.contains("OK")) {
                    return valueStr.substring(valueStr.lastIndexOf("OK") + 2);
                } else {
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * Returns the raw reply with its status text intact, leaving callers to check for 'OK' and to
     * call errorReturn; returns an empty string on timeout.
     */
    private String forGetResultReturnData(int datId) {
        long s = System.currentTimeMillis();
        while (true) {
            if (System.currentTimeMillis() - s >= mReplyTimeoutMs) {
                break;
            }
            SystemClock.sleep(20);
            if (CacheData.isContains(datId)) {
                String valueStr = CacheData.getContent(datId);
                CacheData.remove(datId);
                log("valueStr : " + valueStr);
                return valueStr;
            }
        }
        return "";
    }

    /**
     * Same as the raw form, but with a limit in milliseconds supplied by the caller;
     * getCmdResultDataUpgrades passes 5000.
     */
    private String forGetResultReturnData(int datId , int timeout) {
        long s = System.currentTimeMillis();
        while (true) {
            if (System.currentTimeMillis() - s >= timeout) {
                break;
            }
            SystemClock.sleep(20);
            if (CacheData.isContains(datId)) {
                String valueStr = CacheData.getContent(datId);
                CacheData.remove(datId);
                log("valueStr : " + valueStr);
                return valueStr;
            }
        }
        return "";
    }

    /**
     * QValue is updated as soon as the command is sent, before the slot-15 acknowledgement is
     * known.
     */
    public int setQValue(int m) {
        int ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.SetCMD("RFDQVL!", String.valueOf(m)));

            if(ret == 0 ){
                QValue =m;
                return forSetResultReturnInts(15);
            }

        }
        log("setQValue:  ret:" + ret);
        return ret;
    }

    public int getQValue() {
        int ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("RFDQVL?"));
            if(ret == 0 ){
                return forGetResultReturnInts(16);
            }
        }
        log("getQValue:  ret:" + ret);
        return ret;
    }

    /**
     * The sleep-time, power-off-time and beep-volume pairs below are filed by DataProcessor in
     * slots 290 to 295, set before get for each.
     */
    public int setSleepTime(int value) {
        int ret = -1;
        if (!isReaderInit()) {
            ;
        } else {
            ret = writeBle(CMDPkg.SetCMD("SLPTIM!", String.valueOf(value)));
            if (ret == 0) {
                return forSetResultReturnInts(290);
            }
        }
        log("setSleepTime:  ret:" + ret);
        return ret;
    }

    public int getSleepTime() {
        int ret = -1;
        if (!isReaderInit()) {
            ;
        } else {
            ret = writeBle(CMDPkg.GetCMD("SLPTIM?"));
            if (ret == 0) {
                return forGetResultReturnInts(291);
            }
        }
        log("getSleepTime:  ret:" + ret);
        return ret;
    }

    public int setPowerOffTime(int value) {
        int ret = -1;
        if (!isReaderInit()) {
            ;
        } else {
            ret = writeBle(CMDPkg.SetCMD("PWRTIM!", String.valueOf(value)));
            if (ret == 0) {
                QValue = value;
                return forSetResultReturnInts(292);
            }
        }
        log("setPowerOffTime:  ret:" + ret);
        return ret;
    }

    public int getPowerOffTime() {
        int ret = -1;
        if (!isReaderInit()) {
            ;
        } else {
            ret = writeBle(CMDPkg.GetCMD("PWRTIM?"));
            if (ret == 0) {
                return forGetResultReturnInts(293);
            }
        }
        log("getPowerOffTime:  ret:" + ret);
        return ret;
    }

    public int setBeepRange(int m) {
        int ret = -1;
        if (!isReaderInit()) {
            ;
        } else {
            ret = writeBle(CMDPkg.SetCMD("BEPVOL!", String.valueOf(m)));

            if(ret == 0){
                QValue =m;
                return forSetResultReturnInts(294);
            }

        }
        log("setBeepRange:  ret:" + ret);
        return ret;
    }

    public int getBeepRange() {
        int ret = -1;
        if (!isReaderInit()) {
            ;
        } else {
            ret = writeBle(CMDPkg.GetCMD("BEPVOL?"));
            if (ret == 0) {
                return forGetResultReturnInts(295);
            }
        }
        log("getBeepRange:  ret:" + ret);
        return ret;
    }

    public int setDwellTime(int dwellTime) {
        int ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.SetCMD("RFDDWE!", String.valueOf(dwellTime)));
            if(ret == 0 ){
                this.dwellTime = (byte) dwellTime;
                return forSetResultReturnInts(17);
            }
        }
        log("setDwellTime:  ret:" + ret);
        return ret;
    }

    public int getDwellTime() {
        int ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("RFDDWE?"));
            if(ret == 0 ){
                return forGetResultReturnInts(18);
            }
        }
        log("getDwellTime:  ret:" + ret);
        return ret;
    }

    /**
     * Sent as decimal text. The local Session is updated once the command is written, and energy
     * mode in callbackOnInventoryTag reads it.
     */
    public int setSession(int m) {
        int ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.SetCMD("RFDSES!", String.valueOf(m)));
            if(ret == 0 ){
                Session = (byte) m;
                return forSetResultReturnInts(19);
            }

        }
        log("setSession:  ret:" + ret);
        return ret;
    }

    public int getSession() {
        int ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("RFDSES?"));
            if(ret == 0 ){
                return forGetResultReturnInts(20);
            }
        }
        log("getSession:  ret:" + ret);
        return ret;
    }

    public int setScanInterval(int m) {
        int ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.SetCMD("RFDITV!", String.valueOf(m)));
            if(ret == 0 ){
                Interval = (byte) m;
                return forSetResultReturnInts(21);
            }
        }
        log("setScanInterval:  ret:" + ret);
        return ret;
    }

    public int getScanInterval() {
        int ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("RFDITV?"));
            if(ret == 0 ){
                return forGetResultReturnInts(22);
            }
        }
        log("getScanInterval:  ret:" + ret);
        return ret;
    }

    /**
     * Adds an inventory mask. startAddr and maskLen count hex characters and are multiplied by 4
     * into bits, so startAddr 8 and maskLen 8 both go as '20' (32 bits). maskLen must be positive
     * and even, i.e. whole bytes, or 0xFF is returned without sending. Acknowledged on slot 40.
     */
    public int addMask(int memBank, int startAddr, int maskLen,
                       String maskData) {
        int iRet = -1;
        if(!isReaderInit()) {
            return  iRet;
        }
        try {

            if(maskLen <= 0 || (maskLen % 2) != 0){
                return 0xff;
            }
            String sendStr =
                    SendToPacket.pack(
                            toHex2Len(memBank),toHex2Len(startAddr*4),toHex2Len(maskLen*4),maskData);
            iRet = writeBle(CMDPkg.SetCMDAndArg("RFDAMK!",sendStr));
            log("writeTag:  iRet:"+iRet);
            if (iRet == 0) {
                iRet = forSetResultReturnInts(40);

            }

        } catch (Throwable e) {
            e.printStackTrace();
            iRet = -1;
        }

        return iRet;

    }

    /**
     * Sends RFDCMK! with no argument and returns the slot-41 acknowledgement.
     */
    public int clearMask() {
        int iRet = -1;
        if(!isReaderInit()) {
            return  iRet;
        }
        iRet = writeBle(CMDPkg.GetCMD("RFDCMK!"));
        if(iRet == 0)
        {
            iRet = forSetResultReturnInts(41);
        }

        return iRet;
    }

    /**
     * Builds a binary mask block for config item 11 of group 1 and sends it with RFDCFP!,
     * acknowledged on slot 63. maskLen counts hex characters and must be positive and even, or
     * 0xFF is returned without sending.
     */
    public int setCfgMask(int mask, int startAddr, int maskLen, String maskData) {
        int iRet = -1;
        if(!isReaderInit()) {
            return  iRet;
        }
        byte[] cfg = null;

        try {

            if(maskLen <= 0 || (maskLen % 2) != 0){
                return 0xff;
            }

            // Worked case: startAddr 8 and maskLen 8 give startAddrBit 32 and maskLenBit 32, so
            // maskBytes = (32 + 7) / 8 = 4 and the header is mask, 0x00, 0x20, 0x20.
            int startAddrBit = startAddr * 4;
            int maskLenBit = maskLen*4;

            int maskBytes = (maskLenBit+7)/8;

            // 4 header bytes followed by the mask bytes
            cfg = new byte[4 + maskBytes];
            cfg[0] = (byte) mask;
            cfg[1] = (byte) (startAddrBit >> 8 );
            cfg[2] = (byte) (startAddrBit & 0xFF);
            cfg[3] = (byte) (maskLenBit);

            byte[] maskArr = ByteUtil.hexStringToBytes(maskData);
            if(maskArr != null) {
                // Copies exactly maskBytes bytes, so maskData must hold at least that many; a
                // shorter value throws, and the catch turns that into 255.
                System.arraycopy(maskArr, 0, cfg, 4, maskBytes);
            }

            // The length sent is header plus mask, which is 8 in the worked case.
            maskBytes += 4;


            iRet = writeBle(CMDPkg.SetCMDAndArg("RFDCFP!",
                    SendToPacket.pack(toHex2Len(1),toHex2Len(11),ByteUtil.bytes2HexString(cfg),toHex2Len(maskBytes))));
            log("writeTag:  iRet:"+iRet);


            if(iRet == 0)
            {
                iRet = forSetResultReturnInts(63);
            }
            else
            {
                log("setCfgMask: "+cfg[0]+","+cfg[1]+","+cfg[2]+","+cfg[3]+","+ Arrays.toString(maskArr) +"  iRet == "+iRet);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            log("setCfgMask()   Throwable: "+e.getMessage());

            iRet = 255;
        }

        return iRet;
    }

    /**
     * Sends the same item-11 block layout as setCfgMask but with no mask bytes: bank 1, bit
     * address 32, length 0, total length 4. Returns 255 on an exception.
     */
    public int clearCfgMask() {
        int iRet = -1;
        if(!isReaderInit()) {
            return  iRet;
        }
        byte[] cfg = null;

        try {

            cfg = new byte[4];
            cfg[0] = 1;
            cfg[1] = 0;
            cfg[2] = 32;
            cfg[3] = 0;


            iRet = writeBle(CMDPkg.SetCMDAndArg("RFDCFP!",
                    SendToPacket.pack(toHex2Len(1),toHex2Len(11),ByteUtil.bytes2HexString(cfg),
                            toHex2Len(4))));
            log("writeTag:  iRet:"+iRet);
            if(iRet == 0)
            {
                iRet = forSetResultReturnInts(63);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            log("clearCfgMask()   Throwable: "+e.getMessage());
            iRet= 255;
        }

        return iRet;
    }

    /**
     * Reads data from a tag selected by TID. DataProcessor stores the slot-44 reply as 'OK' plus
     * hex, so the returned text is hex. Returns null on no connection, send failure, an empty
     * result or an exception.
     */
    public String readDataByTid(String tid, int memBank, int startAddr,
                                int dataLen, String passwrd) {
        int iRet;
        if (!isReaderInit()) {
            return null;
        }
        try {
            byte[] AccessPWD = ConvertUtils.hexStringToBytes(passwrd);

            String str = SendToPacket.pack(tid,toHex2Len(memBank),toHex2Len(startAddr),toHex2Len(dataLen),passwrd);
            iRet = writeBle(CMDPkg.SetCMDAndArg("RFDRDT!",str));
            log("readTag:  ret:" + iRet);
            if (iRet == 0x0) {
                String content = forGetResultReturnStrings(44);
                if (!TextUtils.isEmpty(content)) {

                    return content;
                } else {
                    return null;
                }

            } else {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Writes one byte f to config item 8 of group 0 with length 1. The acknowledgement comes from
     * slot 63, which the other RFDCFP! setters share.
     */
    public int setFocus(int f) {
        int iRet = -1;
        if(!isReaderInit()) {
            return  iRet;
        }

        iRet = writeBle(CMDPkg.SetCMDAndArg("RFDCFP!",
                SendToPacket.pack(toHex2Len(0),toHex2Len(8),ByteUtil.bytes2HexString(new byte[]{(byte)
                        f}),toHex2Len(1))));
        log("setFocus:  iRet:"+iRet);


        if(iRet == 0)
        {
            iRet = forSetResultReturnInts(63);
        }

        return iRet;
    }

    /**
     * Reads config item 8 from slot 70. Returns the first byte of the second hex segment as a
     * signed byte, or the errorReturn code for a non-empty reply without 'OK'. Returns 0, the
     * write result, when the reply is empty (timeout) or is 'OK' with no usable segment.
     */
    public int getFocus() {
        int iRet = -1;
        if(!isReaderInit()) {
            return  iRet;
        }

        iRet = writeBle(CMDPkg.SetCMDAndArg("RFDCFP?", SendToPacket.pack(toHex2Len(8))));
        if(iRet == 0)
        {
            String valueStr = forGetResultReturnData(70);
            log("getFocus:   valueStr "+valueStr);
            if(!TextUtils.isEmpty(valueStr)){
                if(valueStr.contains("OK")){
                    String tmp = valueStr.substring(valueStr.lastIndexOf("OK") + 2);
                    if (!TextUtils.isEmpty(tmp)) {

                        try {
                            List<String> list = DecryUtils.parseHexString(tmp);
                            byte[] flagBack = null;
                            for (int i = 0; i < list.size(); i++) {
                                String lasStr = list.get(i);
                                LogUtils.v(TAG, "segment : " + lasStr);

                                try {
                                    String value = new String(ByteUtils.hexStr2Bytes(lasStr));
                                    LogUtils.v(TAG, "segment : " + lasStr + "    vvl : " + value);
                                    if (i == 0) {
                                        // Segment 0 only has to parse as a decimal number. A
                                        // failure is caught, and the loop moves on to segment 1.
                                        int power = Integer.parseInt(lasStr);
                                    } else if (i == 1) {
                                        flagBack = ByteUtils.hexStr2Bytes(lasStr);
                                    }
                                    // Until segment 1 has been decoded there is nothing to return,
                                    // so the loop continues.
                                    if (flagBack == null || flagBack.length <= 0) {
                                        continue;
                                    }

                                    byte f = flagBack[0];
                                    log("getFocus:  f : " + f);
                                    return f;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "解析错误: " + e.getMessage());
                        }


                    }
                }else{
                    return errorReturn(valueStr);
                }
            }
        }
        log("getFocus:   "+iRet);

        return iRet;
    }

    public boolean isLive(){
        isReaderInit();
        return  false;
    }

    /**
     * Sends the range f as a four-byte value with f in the last byte to config item 16, so 5 goes
     * as '00000005'. Acknowledged on slot 63.
     */
    public int setRange(int f) {
        int iRet = -1;
        if(!isReaderInit()) {
            return  iRet;

        }
        byte[] a = new byte[4];
        a[0]=0;
        a[1]=0;
        a[2]=0;
        a[3]=(byte) f;

        iRet = writeBle(CMDPkg.SetCMDAndArg("RFDCFP!",
                SendToPacket.pack(toHex2Len(0),toHex2Len(16),ByteUtil.bytes2HexString(a),toHex2Len(4))));
        if(iRet == 0)
        {
            return forSetResultReturnInts(63);
        }
        log("setRange:   "+iRet);

        return iRet;
    }

    /**
     * Reads item 16 from slot 70 and returns the last of four bytes as 0–255. A reply without
     * 'OK', including the empty string left by a timeout, goes to errorReturn and so gives 1000
     * unless it contains FA, ER or ET.
     */
    public int getRange() {
        int iRet = -1;
        if(!isReaderInit()) {
            return  iRet;
        }
        iRet = writeBle(CMDPkg.SetCMDAndArg("RFDCFP?", SendToPacket.pack(toHex2Len(16))));
        if(iRet == 0)
        {
            String valueStr = forGetResultReturnData(70);
            log("getRange:   valueStr "+valueStr);
            if(valueStr.contains("OK")){
                String tmp = valueStr.substring(valueStr.lastIndexOf("OK") + 2);
                if (!TextUtils.isEmpty(tmp)) {

                    try {
                        List<String> list = DecryUtils.parseHexString(tmp);
                        byte[] flagBack = null;
                        for (int i = 0; i < list.size(); i++) {
                            String lasStr = list.get(i);
                            LogUtils.v(TAG, "segment : " + lasStr);

                            try {
                                String value = new String(ByteUtils.hexStr2Bytes(lasStr));
                                LogUtils.v(TAG, "segment : " + lasStr + "    vvl : " + value);
                                if (i == 0) {
                                    int power = Integer.parseInt(lasStr);
                                } else if (i == 1) {
                                    flagBack = ByteUtils.hexStr2Bytes(lasStr);
                                }
                                if (flagBack == null || flagBack.length < 4) {
                                    continue;
                                }

                                int r = flagBack[3] &0xFF;
                                log("getRange:  r : "+r);

                                return r;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析错误: " + e.getMessage());
                    }


                }
                // Reached when the reply is 'OK' but no segment holds four bytes, or when nothing
                // follows the 'OK'.
                return -48;
            }
            return errorReturn(valueStr);
        }
        return iRet;
    }

    /**
     * Kills a tag selected by TID. The TID must be non-empty and a multiple of 4 hex characters,
     * else the result is 255. Bank, TID and password are packed in that order, and the result
     * comes from slot 49.
     */
    public int killTagByTid(int btMemBank, String btAryTid, String btAryPwd) {
        byte[] arrRespDataEPC;
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        byte[] ret = new byte[1];
        iRet = 255;
        int len;
        if (TextUtils.isEmpty(btAryTid)) {
            log("killTagByTid:  255    isEmpty");
            return iRet;
        }

        len = btAryTid.length();
        if (len%4!=0) {
            log("killTagByTid:  255    lenData == " + len);
            return iRet;
        }

        try {

            arrRespDataEPC = ConvertUtils.hexStringToBytes(btAryTid);
            byte[] AccessPWD = ConvertUtils.hexStringToBytes(btAryPwd);
            String str = SendToPacket.pack(toHex2Len(btMemBank),btAryTid,btAryPwd);
            iRet = writeBle(CMDPkg.SetCMDAndArg("RFDKLT!",str));
            log("killTagByTid:  iRet:"+iRet);
            if (iRet == 0x00) {
                iRet = forSetResultReturnInts(49);
            } else {
                log("killTagByTid():"+iRet);
                if(iRet == 0xFC){
                    iRet = ret[0];
                    if(iRet == 0x0B){
                        iRet = 2;
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            iRet = 255;
        }

        return iRet;
    }

    /**
     * Locks a tag selected by TID, with the same TID checks as killTagByTid. Argument order is
     * bank, TID, lock type, option, password; the result comes from slot 50.
     */
    public int lockbyTID(int memorybank, String tid, int lockType, int option, String accessPassword) {
        byte[] arrRespDataEPC;
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }
        byte[] ret = new byte[1];
        iRet = 255;
        int len;
        if (TextUtils.isEmpty(tid)) {
            log("lockbyTID:  255    isEmpty");
            return iRet;
        }

        len = tid.length();
        if (len%4!=0) {
            log("lockbyTID:  255    lenData == " + len);
            return iRet;
        }

        try {

            arrRespDataEPC = ConvertUtils.hexStringToBytes(tid);
            byte[] AccessPWD = ConvertUtils.hexStringToBytes(accessPassword);
            String str = SendToPacket.pack(toHex2Len(memorybank),tid,toHex2Len(lockType),toHex2Len(option),accessPassword);

            iRet = writeBle(CMDPkg.SetCMDAndArg("RFDLKT!",str));
            log("lockbyTID:  iRet:"+iRet);

            if (iRet == 0x00) {

                iRet = forSetResultReturnInts(50);
            } else {
                log("lockbyTID():"+iRet);
                if(iRet == 0xFC){
                    iRet = ret[0];
                    if(iRet == 0x0B){
                        iRet = 2;
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            iRet = 255;
        }

        return iRet;


    }

    /**
     * Requests one inventory round and returns the slot-51 acknowledgement when the command was
     * sent. A failed send or an exception returns 0.
     */
    public int inventorySingle() {
        if(!isReaderInit()) {
            return  -1;
        }
        int iRet = -1;
        try {
            iRet	= writeBle(CMDPkg.GetCMD("RFDSTIVT!"));
            if(iRet == 0x0)
            {
                return forSetResultReturnInts(51);
            }
            else
            {
                iRet = 0;
            }
        } catch (Throwable e) {
            try {
                e.printStackTrace();
                iRet = 0;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        log("inventorySingle():"+iRet);
        return 0;
    }

    /**
     * Sends one RFDSTARTLEDIVT! per password without waiting for acknowledgements. The first field
     * is '00' for every entry except the last, which gets '01', so three passwords go with 00, 00,
     * 01. Returns the last writeBle code, or -1 for a null or empty list.
     */
    public int startInventoryLed(int btAryEpcLeds, List<String> pwdList) {
        if(!isReaderInit()) {
            return  -1;
        }
        int iRet = -1;
        if(pwdList == null || pwdList.size() <= 0) {
            return -1;
        }

        for (int i = 0; i < pwdList.size(); i++) {
            boolean isLast = (i == pwdList.size()-1) ;
            iRet	= writeBle(CMDPkg.SetCMDAndArg("RFDSTARTLEDIVT!",
                    SendToPacket.pack(toHex2Len(!isLast?0:1),toHex2Len(btAryEpcLeds),pwdList.get(i))));
            log("startInventoryLed:  iRet:"+iRet);
        }
        return iRet;
    }

    /**
     * First writes config item 7 of group 1 with bytes 0, 50, 0 and waits on slot 63; a non-zero
     * result is returned at once. It then sends one RFDSTARTLEDIVT! per password, without the
     * last-entry flag, and returns the last writeBle code. With an empty list it returns 0 from
     * the config write.
     */
    public int startInventoryLedMix(int btAryEpcLeds, List<String> pwdList) {
        if(!isReaderInit()) {
            return  -1;
        }
        int iRet = -1;

        iRet = writeBle(CMDPkg.SetCMDAndArg("RFDCFP!",
                SendToPacket.pack(toHex2Len(1),toHex2Len(7),ByteUtil.bytes2HexString(new byte[]{0, (byte) 50, 0}),
                toHex2Len(3))));
        log("startInventoryLedMix:  iRet:"+iRet);

        if(iRet == 0){
            int cfgRet = forSetResultReturnInts(63);
            if(cfgRet != 0){
                return cfgRet;
            }

            if(pwdList != null  && pwdList.size() >0 ){
                for (int i = 0; i < pwdList.size(); i++) {
                    iRet  = writeBle(CMDPkg.SetCMDAndArg("RFDSTARTLEDIVT!",
                            SendToPacket.pack(toHex2Len(btAryEpcLeds),pwdList.get(i))));
                    log("startInventoryLedMix:  iRet:"+iRet);
                }
            }
        }

        return iRet;
    }

    /**
     * Reads slot 54 as the integer after 'OK', so a bare 'OK' fails to parse and returns -1.
     */
    public int stopInventoryLed()
    {
        if(!isReaderInit()) {
            return  -1;
        }
        int iRet = writeBle(CMDPkg.GetCMD("RFDSTOPLEDIVT!"));
        if (iRet == 0x0) {
            iRet = forGetResultReturnInts(54);
        }
        return iRet;
    }

    public void enableLog(boolean enable)
    {
        isReaderInit();
    }

    public int inventoryOnce(int btInventoryType, int btMemBank, int btWordAdd, int btWordCnt, int btAntenna, int btSession) {
        if(isReaderInit()) {
            log("InventoryOnce():-1");
        }

        return -1;
    }

    public int inventoryOnceMix(int btInventoryType, int btMemBank, int btWordAdd, int btWordCnt, int btAntenna, byte[] accessPassword, int btSession, String strMask) {
        if(isReaderInit()) {
            try {
                byte[] AccessPWD = ConvertUtils.hexStringToBytes(strMask);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            log("InventoryOnce():-1");
        }
        return -1;
    }

    /**
     * Reads through a mask instead of an EPC. mLen must be positive and even and btAryPwd must
     * convert from hex, or an empty string is returned without sending. addrM and mLen are scaled
     * by 4: addrM 8 and mLen 60 give address 0x0020 and length 240 (0xF0). The EPC field is 255
     * with an empty EPC, and the result comes from slot 55.
     */
    public String maskReadTag(int btMemBank, int btWordAdd, int btWordCnt, String btAryPwd, int Mem_M, int addrM, int mLen, String maskData) {
        byte[] arrRespData;
        byte[] arrRespDataEPC;
        int iRet = -1;

        if(!isReaderInit()) {
            return  "";
        }

        if(mLen <= 0 || (mLen % 2) != 0){
            iRet = 0xFF;
            log("maskReadTag: 1 iRet:"+iRet);
            return "";
        }

        if (ConvertUtils.hexStringToBytes(btAryPwd) == null) {
            iRet = 255;
            log("maskReadTag: 2 iRet:"+iRet);
            return  "";
        }

        arrRespData = new byte[btWordCnt * 2];
        byte[] ret = new byte[1];

        byte Ptr1 = (byte) ((addrM*4) >> 8); // mask addr
        byte Ptr2 = (byte) ((addrM*4) & 0xFF);
        byte[] arr = new byte[2];
        arr[0] = Ptr1;
        arr[1] = Ptr2;

        arrRespDataEPC = ByteUtil.hexStringToBytes2(maskData);


        iRet = writeBle(CMDPkg.SetCMDAndArg("XXXXXXXXXXXXXXXXX",
                SendToPacket.pack(toHex2Len(255),"",toHex2Len(btMemBank),toHex2Len(btWordAdd),
                        toHex2Len(btWordCnt),btAryPwd,
                        toHex2Len((byte) (Mem_M & 0xFF)),
                        ByteUtil.bytes2HexString(arr),
                        toHex2Len((mLen*4) & 0xFF),maskData)));
        log("maskReadTag:  iRet:"+iRet);



        if (iRet == 0) {
            return forGetResultReturnStrings(55);
        } else {
            log("maskReadTag():"+iRet+"   "+ret[0]);
        }

        return "";
    }

    /**
     * Writes through a mask, with the same mask rules as maskReadTag; btAryData must also convert
     * from hex, else 0xFF. Argument order: word count, 255, empty EPC, bank, start word, data,
     * password, mask bank, two-byte mask address, mask length, mask data. The acknowledgement
     * comes from slot 56.
     */
    public int maskWriteTag(int btWordCnt, String btAryData, int btMemBank, int btWordAdd, String btAryPwd, int Mem_M, int addrM, int mLen, String maskData) {
        byte[] arrRespDataEPC;
        int iRet = -1;
        if(!isReaderInit()) {
            return  iRet;
        }

        if(mLen <= 0 || (mLen % 2) != 0){
            iRet = 0xFF;
            return iRet;
        }

        if (ConvertUtils.hexStringToBytes(btAryPwd) == null) {
            iRet = 0xFF;
            return iRet;
        }

        if (ConvertUtils.hexStringToBytes(btAryData) == null) {
            iRet = 0xFF;
            return iRet;
        }

        byte[] ret = new byte[1];

        byte Ptr1 = (byte) ((addrM*4) >> 8); // mask addr
        byte Ptr2 = (byte) ((addrM*4) & 0xFF);
        byte[] arr = new byte[2];
        arr[0] = Ptr1;
        arr[1] = Ptr2;

        arrRespDataEPC = ByteUtil.hexStringToBytes2(maskData);


        iRet = writeBle(CMDPkg.SetCMDAndArg("XXXXXXXXXXXXXXXXX",
                SendToPacket.pack(toHex2Len(btWordCnt),toHex2Len(255),"",toHex2Len(btMemBank),toHex2Len(btWordAdd),
                        btAryData,
                        btAryPwd,
                        toHex2Len((byte) (Mem_M & 0xFF)),
                        ByteUtil.bytes2HexString(arr), toHex2Len((mLen * 4) & 0xFF), maskData)));
        log("maskWriteTag:  iRet:" + iRet);


        if (iRet == 0x00) {
            iRet = forSetResultReturnInts(56);
        } else {
            log("maskWriteTag():"+iRet+"   "+ret[0]);
        }

        return iRet;
    }

    /**
     * Lights a tag's LED, sending password, EPC and option as two hex digits, acknowledged on slot
     * 57. Returns -1 when not connected or when the send fails.
     */
    public int lightUpLedTag(String btAryPwd, String btAryEpc, int option) {
        if (isReaderInit()) {
            String str = SendToPacket.pack(btAryPwd,btAryEpc,toHex2Len(option));
            int iRet = writeBle(CMDPkg.SetCMDAndArg("RFDKLWLEDCTRL!", str));
            log("lightUpLedTag:  iRet:" + iRet);
            if(iRet == 0)
            {
                return forSetResultReturnInts(57);
            }
        }

        return -1;
    }

    public int enableRF(boolean enable)
    {
        isReaderInit();
        return -1;
    }

    /**
     * Replaces an EPC. It prefixes newEpc with the PC word from ConvertUtils.getPC and writes the
     * result to bank 1 from word 1 on the tag found by backupEpc, through the same RFDWDG! command
     * and slot 6 as writeTag. All three strings must be non-empty and newEpc a multiple of 4 hex
     * characters, else it returns 255.
     */
    public int writeTagEpc(String psd, String backupEpc, String newEpc) {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }

        if (TextUtils.isEmpty(backupEpc)
                || TextUtils.isEmpty(psd)
                || TextUtils.isEmpty(newEpc)) {

            iRet = 255;
            log("writeTagEpc:  255    isEmpty");
            return iRet;
        }

        int lenWrite = newEpc.length();

        if (lenWrite % 4 != 0) {
            iRet = 255;
            log("writeTagEpc:  255    lenWrite == " + lenWrite);
            return iRet;
        }

        String epc = ConvertUtils.getPC(newEpc);
        newEpc = epc + newEpc;

        iRet = writeBle(CMDPkg.SetCMDAndArg("RFDWDG!",
                SendToPacket.pack(newEpc,psd ,toHex2Len(1),toHex2Len(1),backupEpc)));
        log("writeTag:  iRet:"+iRet);
        if (iRet == 0) {
            iRet = forSetResultReturnInts(6);
        } else {
            log("writeTagEpc:" + iRet);
        }

        return iRet;

    }

    /**
     * TID variant of writeTagEpc. It applies the same checks and PC prefix and writes to bank 1
     * word 1 through RFDWDT!, acknowledged on slot 36.
     */
    public int writeTagEpcByTid(String tid, String psd, String newEpc) {
        byte[] arrRespDataEPC;
        int iRet = -1;
        int lenData;
        if (!isReaderInit()) {
            return iRet;
        }

        if (TextUtils.isEmpty(tid)
                || TextUtils.isEmpty(psd)
                || TextUtils.isEmpty(newEpc)) {

            iRet = 255;
            log("writeTagEpcByTid:  255    isEmpty");
            return iRet;
        }

        lenData = newEpc.length();
        if (lenData%4!=0) {
            log("writeTagEpcByTid:  255    lenData == " + lenData);
            return 255;
        }

        newEpc = ConvertUtils.getPC(newEpc) + newEpc;


        arrRespDataEPC = ConvertUtils.hexStringToBytes(psd);

        iRet = writeBle(CMDPkg.SetCMDAndArg("RFDWDT!",
                SendToPacket.pack(tid,toHex2Len(1),toHex2Len(1),psd,newEpc)));
        log("writeTagEpcByTid:  iRet:" + iRet);

        if(iRet == 0)
        {
            iRet = forSetResultReturnInts(36);
        }
        else
        {
            log("writeTagEpcByTid:"+iRet);
        }

        return iRet;
    }

    public Tag6C FindEPC(String backupEpc) {
        int iRet;
        if(isReaderInit()) {
            if (TextUtils.isEmpty(backupEpc)) {
                log("FindEPC   epc:  " + backupEpc);
                return null;
            }
            iRet = writeBle(CMDPkg.SetCMDAndArg("RFDFINDEPC!",
                    SendToPacket.pack(backupEpc)));
            log("FindEPC:  iRet:"+iRet);

            if(iRet == 0)
            {
                String res = forGetResultReturnStrings(58);
                log("FindEPC:  resSplit : " + res);
            }
        }

        return null;
    }

    public Tag6C FindTID(String tid) {
        int iRet;
        if(isReaderInit()) {
            if (TextUtils.isEmpty(tid)) {
                log("FindEPC   epc:  " + tid);
                return null;
            }
            iRet = writeBle(CMDPkg.SetCMDAndArg("RFDFINDTID!",
                    SendToPacket.pack(tid)));
            log("FindEPC:  iRet:"+iRet);

            if(iRet == 0)
            {
                String res = forGetResultReturnStrings(59);
                log("FindEPC:  resSplit : " + res);
            }
        }

        return null;
    }

    /**
     * Created by soundInit with room for one stream (MAX_SOUNDS) on the music stream.
     */
    private SoundPool soundPool;

    private static final int MAX_SOUNDS = 1;
    private Integer soundid = null;
    /**
     * Loads the scan sound into a new SoundPool and returns true once load has been called.
     * SoundPool loads asynchronously, so a soundPlay call right after this may not produce sound
     * yet.
     */
    public boolean soundInit(Context context) {
        boolean isPlay = false;

        try {
            soundPool = new SoundPool(MAX_SOUNDS, AudioManager.STREAM_MUSIC, 0);
            soundid = soundPool.load(context, R.raw.scan_new, 1);
            isPlay = true;
            log("soundInit()    MAX_SOUNDS " + MAX_SOUNDS);
        } catch (Throwable e) {
            e.printStackTrace();
            log("soundInit()   Throwable:  " + e.getMessage());

        }
        return isPlay;
    }

    /**
     * Plays at full volume on both channels, priority 1, no loop, normal rate. Returns SoundPool's
     * stream id (0 when it could not play), -1 before soundInit has succeeded, or -2 on an
     * exception.
     */
    public int soundPlay() {
        if (soundid != null && soundPool != null) {
            try {

                //参数：1 2 左右声道设置
                return soundPool.play(soundid, 1, 1, 1, 0, 1);
            } catch (Throwable e) {
                e.printStackTrace();
                log("soundPlay()   Throwable:  " + e.getMessage());
                return -2;
            }
        }
        return -1;
    }

    /**
     * Runs tag authentication with a fresh 6-byte random challenge. On success the returned
     * AuthRes has code 0, the challenge hex and the reply payload. The code is 255 if key is not
     * exactly 8 characters, and -1 in every other case, including no connection, timeout and
     * exceptions, which are swallowed.
     */
    public AuthRes authenticate(String epc, String key)  {
        AuthRes authRes = new AuthRes(-1 , "" , "");
        if(!isReaderInit()) {
            return  authRes;
        }
        try {
            Random rand = new SecureRandom();
            byte[] randomBytes = new byte[6]; // 定义一个byte数组

            for (int i = 0; i < 6; i++) {
                randomBytes[i] = (byte) rand.nextInt(256);
            }
            // keep the two low bits of byte 0 and set bit 2
            randomBytes[0] = (byte) ((randomBytes[0] & 0b11) | 0b100);
            // Worked values for the byte-0 step above: 0xFF becomes 0x07 and 0x00 becomes 0x04, so
            // the challenge starts with 04 to 07. The hex string is 12 characters long.
            String random = ConvertUtils.bytesToHexString(randomBytes, 0, 6);

            if(TextUtils.isEmpty(key) || key.length() != 8 ){
                authRes.setCode(255);
                return authRes;
            }

            byte[] keyBytes = ConvertUtils.hexStringToBytes(key);
            // Sent as the EPC, three '01' fields, '30', the challenge hex and the key.
            int iRet = writeBle(CMDPkg.SetCMDAndArg("RFDAUT!",
                    SendToPacket.pack(epc,toHex2Len(1),toHex2Len(1),
                            toHex2Len(1),toHex2Len(0x30),ByteUtil.bytes2HexString(randomBytes),key)));

            if(iRet == 0)
            {
                // Slot 69 holds 'OK' plus the hex after the reply marker, so the response set
                // below is that hex. An 'OK' with nothing after it leaves the code at -1.
                String valueStr = forGetResultReturnData(69);
                log("authenticate:   valueStr "+valueStr);
                if(!TextUtils.isEmpty(valueStr)){
                    if(valueStr.contains("OK")){
                        String tmp = valueStr.substring(valueStr.lastIndexOf("OK") + 2);
                        if (!TextUtils.isEmpty(tmp)) {
                            authRes.setCode(0);
                            authRes.setRandom(random);
                            authRes.setResponse(tmp);
                        }
                    }
                }
            }
        }catch (Throwable e){
            e.toString();
        }
        return authRes;
    }

    public int getModuleType()
    {
        isReaderInit();
        return -1;
    }

    /**
     * Appends ant as decimal text to the command and returns the integer after 'OK' from slot 60.
     */
    public int setCheckAnt(int ant)
    {
        int iRet = -1;
        if(isReaderInit()) {
            iRet = writeBle(CMDPkg.GetCMD("XXXXXXXXXXXXXXXXX"+ant));
            if(iRet == 0)
            {
                return forGetResultReturnInts(60);
            }
        }
        log("setCheckAnt:  iRet:"+iRet);

        return iRet;
    }

    public int getCheckAnt(byte[] ant)
    {
        int iRet = -1;
        if (isReaderInit()) {

            iRet = writeBle(CMDPkg.GetCMD("XXXXXXXXXXXXXXXXX"));
            if (iRet == 0) {
                iRet = forGetResultReturnInts(61);

            }
        }
        return iRet;
    }

    public int setBaudRate(int baudRate) {
        isReaderInit();
        return -1;
    }

    public int measureReturnLoss(byte[] data) {
        int iRet = -1;
        if(!isReaderInit()) {
            ;
        }else{
            byte[] arr = new byte[1];
            log("measureReturnLoss()   iRet:  "+iRet+"   "+arr[0]);
        }
        return iRet;
    }

    /**
     * Sends the EPC, mode as two hex digits and the password, and returns the slot-62
     * acknowledgement.
     */
    public int protectedMode(String epc, int mode, String accessPassword) {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }

        byte[] passwrd = ConvertUtils.hexStringToBytes(accessPassword);

        iRet = writeBle(CMDPkg.SetCMDAndArg("XXXXXXXXXXXXXXXXX",
                SendToPacket.pack(epc,toHex2Len(mode),accessPassword)));
        log("Protected_mode_G2()   iRet:  "+iRet);
        if (iRet == 0) {
            iRet = forSetResultReturnInts(62);

        }

        return iRet;
    }

    /**
     * Generic RFDCFP! write: group memBank, item startAddr masked to one byte, the data hex and
     * its length. Acknowledged on slot 63 like the other config setters.
     */
    public int setCfgParameter(int memBank, int startAddr, String mData, int dataLen )
    {
        int iRet = -1;
        if (!isReaderInit()) {
            return iRet;
        }

        byte[] maskArr = ConvertUtils.hexStringToBytes(mData);
        iRet = writeBle(CMDPkg.SetCMDAndArg("RFDCFP!",
                SendToPacket.pack(toHex2Len(memBank),toHex2Len((byte)(startAddr & 0xFF)),mData,toHex2Len(dataLen))));
        log("SetCfgParameter:  iRet:"+iRet);
        if (iRet == 0x00) {
            iRet = forSetResultReturnInts(63);

        }else
        {
            log("SetCfgParameter()   iRet:  "+iRet);
        }

        return iRet;
    }

    /**
     * The mode is masked to a byte and sent as decimal text, so 300 goes as '44'. Acknowledged on
     * slot 64.
     */
    public int startSceneMode(int mode)
    {
        int iRet = -1;
        if (isReaderInit()) {
            iRet = writeBle(CMDPkg.SetCMD("RFDSTARTSCE!",String.valueOf((byte)(mode & 0xFF))));
            if (iRet == 0) {
                iRet = forSetResultReturnInts(64);
            }else
            {
                log("startSceneMode()   iRet:  "+iRet);
            }
        }

        return iRet;
    }

    /**
     * Once the stop command is sent, it waits for slot 65 and schedules StopReadCallBack after 100
     * ms, as stopInventory does, so callbacks get onInventoryTagEnd. A failed send schedules
     * nothing.
     */
    public int stopSceneMode()
    {
        int iRet = -1;
        if(!isReaderInit()) {

            ;
        }else{
            log("stopSceneMode()   iRet:  "+iRet);
            iRet = writeBle(CMDPkg.GetCMD("RFDSTOPSCE!"));
            if(iRet == 0x0)
            {
                iRet = forSetResultReturnInts(65);
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_CLEAR_INV_FILED,100);
            }
        }
        return iRet;
    }

    /**
     * Stores Target locally for getInventoryWithTarget. Nothing is sent, and -1 is returned in
     * every case.
     */
    public int setInventoryWithTarget(int Target) {
        if (isReaderInit()) {
            this.Target = Target;
        }
        return -1;
    }

    public int getInventoryWithTarget() {
        if (isReaderInit()) {
            return Target;
        }
        return -1;
    }

    /**
     * Sends flag, band and channel bounds as two hex digits each, acknowledged on slot 66. Returns
     * -1 when not connected or on an exception.
     */
    public int SetWorkRegion(byte flag, byte band, byte maxFre, byte minFre) {
        int iRet = -1;
        if(isReaderInit()) {
            log("SetWorkRegion():   flag == " + flag + "   band == " + band + "   MaxFre == " + maxFre + "  MinFre == " + minFre);
            try {

                iRet = writeBle(CMDPkg.SetCMDAndArg("XXXXXXXXXXXXXXXXX", SendToPacket.pack(toHex2Len(flag),
                        toHex2Len(band), toHex2Len(maxFre), toHex2Len(minFre))));
                log("SetWorkRegion():  iRet:" + iRet);
                if (iRet == 0) {
                    iRet = forSetResultReturnInts(66);
                } else {
                    log("SetWorkRegion():   iRet == " + iRet);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iRet;
    }

    /**
     * Builds a WorkRegion whenever the query is sent, even if the slot-67 reply is empty or
     * malformed. Band and bounds are filled only from a reply of exactly four dash-separated
     * fields, and the frequency range comes from the FBInfo for that band. Returns null when not
     * connected or when the send fails.
     */
    public WorkRegion getWorkRegion() {
        WorkRegion workRegion = null;
        int iRet = -1;
        if (isReaderInit()) {
            try {
                iRet = writeBle(CMDPkg.GetCMD("XXXXXXXXXXXXXXXXX"));
                log("GetWorkRegion():   iRet == " + iRet);
                if (iRet == 0) {
                    workRegion = new WorkRegion();
                    String content = forGetResultReturnStrings(67);
                    if (!TextUtils.isEmpty(content)) {
                        String[] valueArray = content.split("-");
                        if (valueArray != null && valueArray.length == 4) {
                            int band = Integer.parseInt(valueArray[0]);
                            workRegion.setBand(band);
                            workRegion.setMaxfre(Integer.parseInt(valueArray[1]));
                            workRegion.setMinfre(Integer.parseInt(valueArray[2]));
                            FBInfo fb = FBCalculationUtils.getfb(band);
                            if (fb != null) {
                                workRegion.setMinFreq(fb.minFreq);
                                workRegion.setMaxFreq(FBCalculationUtils.formatDouble2(fb.maxFreq));
                            }
                        }
                    }
                    // The region name and max power come from values saved by
                    // SetWorkRegion(String). The name is reported only when the saved band equals
                    // the band just read, and is empty otherwise; max power is -1 if it was never
                    // saved.
                    if (mContext != null) {
                        String cnty = SharedPreferencesUtils.getString(mContext, SPKey.KEY_CNTY, "");
                        int lastBand = SharedPreferencesUtils.getInt(mContext, SPKey.KEY_BAND, 0);
                        int maxPower = SharedPreferencesUtils.getInt(mContext, SPKey.KEY_MAX_POWER, -1);
                        if (lastBand == workRegion.getBand()) {
                            workRegion.setRegion(cnty);
                        } else {
                            workRegion.setRegion("");
                        }
                        workRegion.setMaxPower(maxPower);
                    } else {
                        log("getWorkRegion()    mContext == null  ");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return workRegion;
    }

    /**
     * Looks up the channel bounds for band and delegates to the four-argument form with flag 0.
     * Returns 255 if the band is unknown or its maxfre is negative.
     */
    public int SetWorkRegion(int band) {
        int iRet = -1;
        if (isReaderInit()) {
            FBInfo fb = FBCalculationUtils.getfb(band);
            if (fb == null || fb.maxfre < 0) {
                iRet = 255;
                return iRet;
            }
            int maxfre = fb.maxfre;
            int minfre = fb.minfre;
            iRet = SetWorkRegion((byte) 0, (byte) band, (byte) maxfre, (byte) minfre);
        }
        return iRet;
    }

    /**
     * Sets the region by country key, which must be a key of
     * FBCalculationUtils.GetFrequencyBand(); otherwise it returns 255. On success it keeps the
     * region's max power in mPowerLimit and, when mContext is set, saves the key, band and power
     * in SharedPreferences. Those saved values are what getWorkRegion reads back.
     */
    public int SetWorkRegion(String cnty) {
        int iRet = -1;
        String jsonStr = null;
        log("SetWorkRegion():   CNTY == " + cnty);
        if (isReaderInit()) {
            iRet = 255;
            if (!TextUtils.isEmpty(cnty) && FBCalculationUtils.GetFrequencyBand().containsKey(cnty)) {
                log("SetWorkRegion(String):       KEY_CNTY : " + cnty);
                log("SetWorkRegion(String):       json : " + jsonStr);
                RegionInfo regionInfo = FBCalculationUtils.readLine(jsonStr);
                if (regionInfo != null) {

                    int region_enum = regionInfo.region_enum;

                    FBInfo fb = FBCalculationUtils.getfb(region_enum);
                    if (fb == null || FBCalculationUtils.formatDouble2(fb.maxFreq) <= 0) {
                        iRet = 255;
                    } else {
                        int maxfre = fb.maxfre;
                        int minfre = fb.minfre;
                        iRet = SetWorkRegion((byte) 0, (byte) region_enum, (byte) maxfre, (byte) minfre);
                        if (iRet == 0) {
                            mPowerLimit = regionInfo.max_power_dbm;
                            if (mContext != null) {
                                SharedPreferencesUtils.putString(mContext,SPKey.KEY_CNTY,cnty);
                                SharedPreferencesUtils.putInt(mContext,SPKey.KEY_BAND,region_enum);
                                SharedPreferencesUtils.putInt(mContext,SPKey.KEY_MAX_POWER,mPowerLimit);
                            } else {
                                log("SetWorkRegion()     mContext == null  ");
                            }
                        }
                    }
                    log("SetWorkRegion(String):       regionInfo:" + regionInfo.toString());
                } else {
                    log("SetWorkRegion():   regionInfo == null");
                }
            }
        }
        log("SetWorkRegion(String):   iRet == " + iRet);
        return iRet;
    }

    /**
     * Returns the cached firmware string, power and reader type without sending anything to the
     * reader.
     */
    public ParterInfo getParterInfo() {
        ParterInfo parterInfo = new ParterInfo();
        parterInfo.firmare = mfirmareString;
        parterInfo.power = mPowerInt;
        parterInfo.readerType = mReaderType;
        log("getParterInfo() " + parterInfo.firmare + "   " + parterInfo.power + "   " + parterInfo.readerType );
        return parterInfo;
    }

    /**
     * checkVersion sets mfirmare; SetWorkRegion(String) sets mPowerLimit.
     */
    private double mfirmare = 1.2;
    private String mfirmareString = "";
    private int mPowerInt = -1, mReaderType = -1;
    private int mPowerLimit = 33;



    /**
     * Accepts only 0 and 1, else 255. Nothing is sent; the mode takes effect at the next tag
     * report.
     */
    public int setEnergyMode(int mode) {
        if (isReaderInit()) {
            if (mode < 0 || mode > 1) {
                return 255;
            }
            EnergyMode = mode;
            return 0;
        }
        return -1;
    }



    /**
     * Accepts 0–15 and stores the value locally only; 16, for example, returns 255.
     */
    public int setInventoryWithStartQvalue(int Qvalue) {
        if (isReaderInit()) {
            if (Qvalue < 0 || Qvalue > 15) {
                return 255;
            }
            QValue = Qvalue;
            return 0;
        }
        return -1;
    }

    public int getInventoryWithStartQvalue() {
        if (isReaderInit()) {
            return QValue;
        }
        return -1;
    }

    /**
     * Validates a start value of 0–15, qmin of 0–14, qmax of 1–15 and qmin ≤ qmax, returning 255
     * otherwise; (4, 10, 5), for example, fails. Only the start value is stored.
     */
    public int setInventoryWithStartQvalue(int startQvalue, int qmin, int qmax) {
        if (isReaderInit()) {
            if (startQvalue < 0 || startQvalue > 15 ||
                    qmin < 0 || qmin >= 15 ||
                    qmax > 15 || qmax <= 0 ||
                    qmin > qmax) {
                return 255;
            }
            QValue = startQvalue;
            return 0;
        }
        return -1;
    }

    public int getInventoryWithMinQvalue() {
        if (isReaderInit()) {
            return minQvalue;
        }
        return -1;
    }

    public int getInventoryWithMaxQvalue() {
        if (isReaderInit()) {
            return maxQvalue;
        }
        return -1;
    }

    /**
     * Erases dataLen words from startAddr in a bank of the tag with the given EPC. backupEpc is
     * sent last, in the password position, and the acknowledgement comes from slot 68.
     */
    public int eraseTag(String epc, String backupEpc, int memBank, int
            startAddr, int dataLen) {
        byte[] arrRespDataEPC;
        int iRet = 0;
        int LenEPC;
        if (!isReaderInit()) {
            return -1;

        }
        arrRespDataEPC = ConvertUtils.hexStringToBytes(epc);
        byte[] AccessPWD = ConvertUtils.hexStringToBytes(backupEpc);
        LenEPC = 0;
        if (arrRespDataEPC != null) {
            LenEPC = (byte) (arrRespDataEPC.length / 2);
        }
        byte[] ret = new byte[1];
        iRet = writeBle(CMDPkg.SetCMDAndArg("XXXXXXXXXXXXXXXXX",
                SendToPacket.pack(toHex2Len(LenEPC),epc,toHex2Len(memBank),
                        toHex2Len(startAddr),toHex2Len(dataLen),backupEpc)));
        log("eraseTag:  iRet:"+iRet);
        if (iRet == 0x0) {
            iRet = forSetResultReturnInts(68);
        } else {

            if(iRet == 0xFC){
                iRet = ret[0];
                if(iRet == 0x0B){
                    iRet = 2;
                }
            }
        }
        return iRet;
    }

    /**
     * Stored locally only; returns -1 in every case.
     */
    public int setLBTforJPVaule(int value) {
        if (isReaderInit()) {
            LBTforJPValue = value;
        }
        return -1;
    }

    public int getLBTforJPVaule() {
        if (isReaderInit()) {
            return LBTforJPValue;
        }
        return -1;
    }

    /**
     * While true, setInventoryParameter still sends a new session but leaves the local Session
     * field unchanged.
     */
    private boolean DYNProfEspecSwitch = false;
    private int DYNProfEspecVal = 0;

    /**
     * Accepted only when mReaderType is one of the listed types, else 255.
     */
    public int setDYNProfEspecEnable(boolean enable) {
        if (isReaderInit()) {
            if (mReaderType == 0x71 || mReaderType == 0x7E|| mReaderType == 0x70 || mReaderType == 0x31|| mReaderType == 0x6a) {
                DYNProfEspecSwitch = enable;
                return 0;
            }
            return 255;
        }
        return -1;
    }

    public boolean getDYNProfEspecEnable() {
        if (isReaderInit()) {
            return DYNProfEspecSwitch;
        }
        return false;
    }

    public int setDYNProfEspecVaule(int value) {
        if (isReaderInit()) {
            if (value < 0 || value > 5) {
                return 255;
            }
            if (mReaderType == 0x71 || mReaderType == 0x7E|| mReaderType == 0x70 || mReaderType == 0x31|| mReaderType == 0x6a) {
                DYNProfEspecVal = value;
                return -1;
            } else {
                return 255;
            }
        }
        return -1;
    }

    public int getDYNProfEspecVaule() {
        if (isReaderInit()) {
            return DYNProfEspecVal;
        }
        return -1;
    }

    /**
     * Resets only the local copy of the settings. Nothing is sent, so the reader keeps its own
     * values until the next set call.
     */
    public int resetConfigToDefaults() {
        if (isReaderInit()) {
            IvtType = 1; //盘存类型：EPC，TID ,用户区 [FASTID]
            Memory = 2;
            Password = "00000000";
            WordPtr = 0;
            Length = 6;
            Session = 0;
            QValue = 4;
            ScanTime = 20;
            Interval = 0;
            MaskMem = 1;
            MaskAdr = new byte[2];
            MaskLen = 0;
            MaskData = new byte[96];
            Target = 0;
            Power = 30;
            dwellTime = 50;
            TxoffTime = 3;
            return 0;
        }
        return -1;
    }

    /**
     * The minimum RSSI a tag needs in order to be reported. -200 lets tags through however weak,
     * and StopReadCallBack restores it after each inventory.
     */
    private int rssiLimit = -200;

    /**
     * Accepts 31–100 inclusive, else 255. The limit lasts until the next StopReadCallBack.
     */
    public int setInventorySingleEntryRssiLimit(int rssi) {
        int iRet = -1;
        if (isReaderInit()) {
            iRet = 255;
            if (rssi >= 31 && rssi <= 100) {
                rssiLimit = rssi;
                iRet = 0;
            }
        }
        log("setInventorySingleEntryRssiLimit()  rssi : " + rssiLimit + "   ret : " + iRet);
        return iRet;
    }

    /**
     * Battery level, read as the integer after 'OK' in the BATQPW? reply that DataProcessor files
     * in slot 101.
     */
    public int getElectricQuantity() {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("BATQPW?"));
            if(ret == 0 ){
                return forGetResultReturnInts(101);
            }
        }

        log("getElectricQuantity:  ret:" + ret);
        return ret;
    }

    /**
     * Sends any command text and waits on the given slot. The caller must pick the slot
     * DataProcessor uses for that command's reply, or the call times out with -1.
     */
    public int setCmdResult(String cmd,int resultID) {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret = writeBle( CMDPkg.GetCMD(cmd));
            if(ret == 0 ){
                ret = forSetResultReturnInts(resultID);
            }
        }

        log("setCmdResult()   ret: " + ret);
        return ret;

    }

    /**
     * String form of setCmdResult: the text after 'OK', empty on refusal or timeout, and null when
     * not connected or when the send fails.
     */
    public String getCmdResult(String cmd,int resultID) {
        String  ret = null;
        if(!isReaderInit()){
            ;
        }else{
            boolean isSuc = writeBle( CMDPkg.GetCMD(cmd)) == 0 ;
            if(isSuc){
                ret = forGetResultReturnStrings(resultID);
            }
        }

        log("getCmdResult()  result: " + ret);
        return ret;

    }

    /**
     * Sends cmd and waits up to 500 ms for any text reply. While isTestFlag is set, DataProcessor
     * files every text reply in slot type_Test whatever its command, so this returns the first one
     * to arrive, or null.
     */
    public  String TestSendCmdResult(String cmd){
        String  ret = null;
        isTestFlag = true;
        if(!isReaderInit()){
            ;
        }else{
            boolean isSuc = writeBle( CMDPkg.GetCMD(cmd)) == 0 ;
            if(isSuc){
                long s = System.currentTimeMillis();
                while(true)
                {
                    if(System.currentTimeMillis()-s>=500 ){
                        break;
                    }
                    SystemClock.sleep(20);
                    if( CacheData.isContains( type_Test) ){
                        ret =CacheData.getContent( type_Test);
                        CacheData.remove( type_Test);
                        break;
                    }
                }
            }
        }
        log("TestSendCmdResult()  result: " + ret);
        isTestFlag = false;
        return ret;
    }

    /**
     * Slot id for test replies, above every other slot used here.
     */
    private final int type_Test = 1000000;
    private boolean isTestFlag = false;
    public String getCmdResultData(String cmd,int resultID) {
        String  ret = null;
        if(!isReaderInit()){
            ;
        }else{
            boolean isSuc = writeBle( CMDPkg.GetCMD(cmd)) == 0 ;
            if(isSuc){
                ret = forGetResultReturnData(resultID);
            }
        }

        log("getCmdResultData()  result: " + ret);
        return ret;

    }

    /**
     * Uses CMDPkg.GetCMDUpgrades to combine the command and parameter, then waits up to 5000 ms
     * for the raw reply.
     */
    public String getCmdResultDataUpgrades(String cmd,String param ,int resultID) {
        String  ret = null;
        if(!isReaderInit()){
            ;
        }else{
            boolean isSuc = writeBle( CMDPkg.GetCMDUpgrades(cmd,param)) == 0 ;
            if(isSuc){
                ret = forGetResultReturnData(resultID,5000);
            }
        }

        log("getCmdResultData()  result: " + ret);
        return ret;

    }

    public int getIsChange() {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("BATCGS?"));
            if(ret == 0 ){
                return forGetResultReturnInts(104);
            }
        }

        log("getIsChange:  ret:" + ret);
        return ret;
    }

    /**
     * The four identity queries share one pattern. Each sends its query and returns the text
     * DataProcessor filed after the '?' with its 'OK' removed (slots 216, 217, 218, 215), or an
     * empty string.
     */
    public String getVersionSystem() {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("VERSON?"));
            if(ret == 0 ){
                return forGetResultReturnStrings(216);
            }
        }

        log("getVersionSystem:  ret:" + ret);
        return "";
    }

    public String getVersionBLE() {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("BTFVER?"));
            if(ret == 0 ){
                return forGetResultReturnStrings(217);
            }
        }

        log("getVersionBLE:  ret:" + ret);
        return "";
    }

    public String getVersionRFID() {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("RFDVER?"));
            if(ret == 0 ){
                return forGetResultReturnStrings(218);
            }
        }

        log("getVersionRFID:  ret:" + ret);
        return "";
    }

    public String getDeviceId() {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("SNOGET?"));
            if(ret == 0 ){
                return forGetResultReturnStrings(215);
            }
        }

        log("getDeviceId:  ret:" + ret);
        return "";
    }

    /**
     * Sends PWROFF!1 and returns the slot-219 acknowledgement.
     */
    public int modePowerOff() {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("PWROFF!1"));
            if(ret == 0 ){
                return forSetResultReturnInts(219);
            }
        }

        log("getVersionRFID:  ret:" + ret);
        return ret;
    }

    /**
     * Sends 1 to switch the buzzer on and 0 to switch it off; acknowledged on slot 207.
     */
    public int switchBeep(boolean isOpen) {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle( CMDPkg.GetCMD("TSTBZR!"+ (isOpen?"1":"0")));
            if(ret == 0 ){
                return forSetResultReturnInts(207);
            }
        }

        log("switchBeep:  ret:" + ret);
        return ret;
    }

    /**
     * The mode goes as decimal text after MODCHG!, acknowledged on slot 212.
     */
    public int switchScanMode(int mode) {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("MODCHG!"+ mode));
            if(ret == 0 ){
                return forSetResultReturnInts(212);
            }
        }

        log("switchScanMode:  ret:" + ret);
        return ret;
    }

    /**
     * 1 switches the trigger on and 0 off, acknowledged on slot 213. Scanned barcodes arrive
     * separately, as type-01 packets passed to the BarcodeCallback.
     */
    public int startScanBarcode(boolean  isOpen) {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("SCNTRG!"+(isOpen?"1":"0")));
            if(ret == 0 ){
                return forSetResultReturnInts(213);
            }
        }

        log("startScanBarcode:  ret:" + ret);
        return ret;
    }

    /**
     * These offline setters read an integer after 'OK' from slots 244, 246 and 245, so a bare 'OK'
     * gives -1.
     */
    public int offlineModeOpen(int  isOpen) {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("WLSBAT!"+isOpen));
            if(ret == 0 ){
                return forGetResultReturnInts(244);
            }
        }
        log("offlineModeOpen:  ret:" + ret);
        return ret;
    }

    public int offlineTransferClearData(int btIncomingFeeType) {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("WLSCLE!"+btIncomingFeeType));
            if(ret == 0 ){
                return forGetResultReturnInts(246);
            }
        }
        log("offlineTransferClearData:  ret:" + ret);
        return ret;
    }

    public int offlineTransferDelay(int delay) {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("WLSBTD!"+delay));
            if(ret == 0 ){
                return forGetResultReturnInts(245);
            }
        }
        log("offlineTransferDelay:  ret:" + ret);
        return ret;
    }





    /**
     * Reads WLSQUS? from slot 284 as two comma-separated integers, so '12,3' gives {12, 3}.
     * Anything else leaves {-1, -1}.
     */
    public int[] offlineQueryNum() {
        int[] num   = new int[]{-1,-1};
        if(!isReaderInit()) {
            ;
        }else{
            log("offlineQueryNum");
            try {
                int ret = writeBle(CMDPkg.GetCMD("WLSQUS?"));
                if(ret == 0 ){
                    String content = forGetResultReturnStrings(284);
                    if (!TextUtils.isEmpty(content)) {
                        String[] valueArray = content.split(",");
                        if (valueArray != null && valueArray.length == 2) {
                            num[0] = Integer.parseInt(valueArray[0]);
                            num[1] = Integer.parseInt(valueArray[1]);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * Same query as offlineQueryNum, but keeps both values as text. The entries stay null unless
     * the reply has exactly two fields.
     */
    public String[] offlineQueryMem() {
        String[] num   = new String[2];
        if(!isReaderInit()) {
            ;
        }else{
            log("offlineQueryMem");
            try {
                int ret = writeBle(CMDPkg.GetCMD("WLSQUS?"));
                if(ret == 0 ){
                    String content = forGetResultReturnStrings(284);
                    if (!TextUtils.isEmpty(content)) {
                        String[] valueArray = content.split(",");
                        if (valueArray != null && valueArray.length == 2) {
                            num[0] = valueArray[0];
                            num[1] = valueArray[1];
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return num;
    }


    /**
     * The RFID and scan transfers share WLSSBT!, with argument 1 or 2, and both wait on slot 241.
     */
    public int offlineStartTransferRFID( ) {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("WLSSBT!"+"1"));
            if(ret == 0 ){
                return forGetResultReturnInts(241);
            }
        }
        log("offlineStartTransferRFID:  ret:" + ret);
        return ret;
    }

    public int offlineStartTransferScan( ) {
        int  ret = -1;
        if(!isReaderInit()){
            ;
        }else{
            ret	= writeBle(CMDPkg.GetCMD("WLSSBT!"+"2"));
            if(ret == 0 ){
                return forGetResultReturnInts(241);
            }
        }
        log("offlineStartTransferScan:  ret:" + ret);
        return ret;
    }


    /**
     * Listeners called on the DataProcessor thread: key events for the TSTKY* replies, and
     * DataListener for every text reply.
     */
    private KeyEventListener mKeyEventListener;
    private DataListener mDataListener;
    private TestListener mTestListener;

    // 通知应用层KEY回调
    public void setKeyEventListener(KeyEventListener mKeyEventListener) {
        this.mKeyEventListener = mKeyEventListener;
    }

    public void setDataListener(DataListener mDataListener) {
        this.mDataListener = mDataListener;
    }

    public void setTestListener(TestListener mTestListener) {
        this.mTestListener = mTestListener;
    }

    /**
     * Turns a non-OK reply into a numeric code through ErrorCode, checking FA, then ER, then ET. A
     * reply with none of them, such as the empty string, gives 1000.
     */
    private int errorReturn(String valueStr) {
        if (valueStr.contains("FA")) {
            return ErrorCode.getECode(valueStr , "FA");
        } else if (valueStr.contains("ER")) {
            return ErrorCode.getECode(valueStr , "ER");
        } else if (valueStr.contains("ET")) {
            return ErrorCode.getECode(valueStr , "ET");
        }
        return 1000;
    }

    /**
     * Reports a reply to DataListener: 0 for 'OK', the ErrorCode value for FA, ER or ET, and no
     * call at all for a reply with none of these.
     */
    private void evaCallback( String valueStr ,int datid , String dataType) {
        if (mDataListener == null) {
            log("DataListener == null  ");
            return;
        }
        if (valueStr.contains("OK")) {
            mDataListener.result(datid,0,dataType);
        } else if (valueStr.contains("FA")) {
            mDataListener.result(datid,ErrorCode.getECode(valueStr , "FA"),dataType);
        } else if (valueStr.contains("ER")) {
            mDataListener.result(datid,ErrorCode.getECode(valueStr , "ER"),dataType);
        } else if (valueStr.contains("ET")) {
            mDataListener.result(datid,ErrorCode.getECode(valueStr , "ET"),dataType);
        }
    }

    /**
     * Called by BleUtils for each incoming packet. It only converts and queues, so parsing does
     * not hold up the BLE callback thread; DataProcessor does the rest.
     */
    @Override
    public void result(byte[] data) {
        String str  =   ByteUtils.bytes2HexStr(data).toUpperCase();
        Log.v(TAG,"Data hex : "+str);
        // Counts bytes from the hex length: a 20-byte packet is 40 hex characters and adds 20.
        bytes +=str.length()/2;
        pkgs++;
        Log.v(TAG,"count --> pkgs : "+pkgs);

        try {
            // dataQueue has no capacity bound, so add does not block.
            dataQueue.add(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main looper via mHandler and ends the inventory locally. It clears inventorying,
     * restores the RSSI filter, empties the energy-mode EPC set and tells the callback the
     * inventory ended; callback exceptions are caught.
     */
    public void StopReadCallBack( ) {

        inventorying = false;
        rssiLimit = -200;
        log(" StopReadCallBack() " );
        map.clear();
        try {
            if (null !=	mIRfidCallback) {
                mIRfidCallback.onInventoryTagEnd();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Called on the DataProcessor thread for each tag in a type-02 packet. An empty TID is passed
     * on as an empty string and rssi as decimal text. Tags below rssiLimit are dropped before both
     * the callback and the energy-mode count.
     */
    private void callbackOnInventoryTag(String epc, String tid ,int rssi ) {
        try {

            if(TextUtils.isEmpty(tid))
                tid = "";
            boolean isCallBak = rssi >= rssiLimit ;
            if(isCallBak){
                if (null !=	mIRfidCallback) {
                    mIRfidCallback.onInventoryTag(  epc,   tid ,   rssi +"");
                }else{
                    log("mIRfidCallback == null " );
                }
                if (EnergyMode == 1) {
                    // Energy mode applies only while Session is not 0, 2 or 3.
                    if (Session != 0 && Session != 2 && Session != 3) {
                        if (!map.containsKey(epc)) {
                            map.put(epc, "");
                        }
                        long now = System.currentTimeMillis();
                        // Every five seconds, the growth in distinct EPCs picks a band: a set
                        // growing from 12 to 15 gives c = 3, the middle band. Traced from interval
                        // 0, c ≥ 5 and 1–4 change nothing, while c ≤ 0 moves to 50. From 50, c ≥ 5
                        // moves to 0 and 1–4 to 20. From 20, 1–4 resends the same settings and c ≤
                        // 0 moves to 50.
                        if (now - lastTime >= 5000) {
                            lastTime = now;
                            long tempSize = map.size();
                            long c = tempSize - lastNum;
                            if (c >= 5) {//高频
                                if (interval != 0) {
                                    interval = 0;
                                    RfidParameter parameter = new RfidParameter();
                                    parameter.Interval = interval;
                                    parameter.TxoffTime = 0;
                                    parameter.dwellTime = 50;
                                    parameter.ScanTime = 20;
                                    // This call runs on the DataProcessor thread, which is also
                                    // the thread that files replies. Its wait for slot 9 therefore
                                    // ends by the 700 ms timeout, and the acknowledgement is filed
                                    // afterwards.
                                    setInventoryParameter(parameter);
                                    log("EnergyMode  parameter   "+interval);
                                }
                            } else if (c < 5 && c >= 1) {//中频
                                if (interval != 0) {
                                    interval = 20;
                                    RfidParameter parameter = new RfidParameter();
                                    parameter.Interval = interval;
                                    parameter.TxoffTime = 6;
                                    parameter.dwellTime = 3;
                                    parameter.ScanTime = 5;
                                    setInventoryParameter(parameter);
                                    log("EnergyMode   parameter   "+interval);
                                }
                            } else {//低频
                                if (interval != 50) {
                                    interval = 50;
                                    RfidParameter parameter = new RfidParameter();
                                    parameter.Interval = interval;
                                    parameter.TxoffTime = 0;
                                    parameter.dwellTime = 3;
                                    parameter.ScanTime = 5;
                                    setInventoryParameter(parameter);
                                    log("EnergyMode  parameter   "+interval);
                                }
                            }
                            // The baseline moves only when a check runs, so the next window
                            // measures growth from this size.
                            lastNum = tempSize;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }






    /**
     * Start of the current five-second window; startInventory resets it.
     */
    private long lastTime = System.currentTimeMillis();
    private long lastNum = 0;
    public int moduleReboot() {
        return 255;
    }

    private int expectedSize ;
    private float loadFactor;
    private int initialCapacity;
    /**
     * Distinct EPCs seen while energy mode is active. Only the keys matter; the values are empty
     * strings. Cleared by StopReadCallBack.
     */
    private ConcurrentMap<String, String> map;
    /**
     * The last interval pushed by energy mode, compared before resending; 0 at start.
     */
    private int interval = 0;


    /**
     * Two-letter tags used both to build RFDPAR! arguments, through ByteUtils.stringToHex, and to
     * pick values out of the RFDPAR? reply.
     */
    private String F_IvtType = "IV";
    private String F_WordPtr = "WD";
    private String F_Length = "LE";
    private String F_Memory = "MM";
    private String F_Session = "SS";
    private String F_QValue = "QV";
    private String F_Target = "TG";
    private String F_ScanTime = "ST";
    private String F_Antenna = "AN";
    private String F_Interval = "IT";
    private String F_Power = "PW";
    private String F_dwellTime = "DT";
    private String F_TxoffTime = "TF";
    private String F_AddQueryCount = "AQ";
    private String F_Profile = "PF";
    /**
     * Running totals of received bytes and packets, used only for logging.
     */
    private int bytes = 0;
    private int pkgs = 0;
    /**
     * Hand-off from the BLE callback, the producer, to DataProcessor, the consumer; each packet is
     * held as uppercase hex.
     */
    private final LinkedBlockingQueue<String> dataQueue = new LinkedBlockingQueue<>();
    /**
     * Only one task is ever submitted, so one of the twenty threads is used.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(20);

    /**
     * Consumes dataQueue forever, parsing each packet with DecryUtils.parseProtocolData using
     * IvtType == 1 as it stands at that moment. Type 00 goes to slot 501, 01 to the barcode
     * callback, and 02 to per-tag callbacks. Type 03, a text reply, is matched by command token
     * into the CacheData slot its command method waits on. An exception on one packet is logged,
     * and the loop moves on.
     */
    private  class DataProcessor implements Runnable {
        @Override
        public void run() {

            while (true) {

                try {
                    // take blocks while the queue is empty; an interruption lands in the catch
                    // below, and the loop continues.
                    String value = dataQueue.take();
                    ResultBean resultBean =  DecryUtils.parseProtocolData( IvtType == 1 , value);
                    if (resultBean != null) {
                        if (resultBean.type.equals("00")) {
                            CacheData.add(501,resultBean.askNone);
                        } else if (resultBean.type.equals("01")) {
                            String barcode = resultBean.barcode;
                            if (null != mBarcodeCallback) {
                                mBarcodeCallback.onResult( barcode,"","");
                            }
                        } else if (resultBean.type.equals("02")) {
                            // Each tag goes through callbackOnInventoryTag in packet order; the
                            // builder only feeds one log line per packet.
                            if(resultBean.tagList != null&& resultBean.tagList.size()>0){
                                int len = resultBean.tagList.size();
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < len; i++) {
                                    String ss = resultBean.tagList.get(i).epc +"  "+resultBean.tagList.get(i).data + "  "+resultBean.tagList.get(i).rssi;
                                    builder.append(ss + "\n");
                                    callbackOnInventoryTag(resultBean.tagList.get(i).epc ,resultBean.tagList.get(i).data , resultBean.tagList.get(i).rssi);
                                }
                                Log.i(TAG, "DataProcessor()  EPC : \n" + builder.toString());
                            }
                        } else if (resultBean.type.equals("03")) {
                            String box = resultBean.res03;
                            Log.v(TAG, "03  ====> res : " + box);
                            // Every text reply, even an empty one, is first passed raw to
                            // DataListener under id 19999.
                            if (mDataListener != null) mDataListener.result(19999,0,box);

                            if (TextUtils.isEmpty(box)) {
                                Log.e(TAG, "03   return  res : " + box);
                                continue;
                            }

                            // While TestSendCmdResult is running, every text reply goes to its
                            // slot and none reaches the command slots below.
                            if(isTestFlag){
                                Log.e(TAG, "03  >>>>>>>>>  isTestFlag " + isTestFlag);
                                CacheData.add(type_Test,box);
                            }else if (box.contains("TSTENT!")) {
                                CacheData.add(200, box.substring(box.lastIndexOf("!") + 1));
                            }else if (box.contains("TSTSLG!")) {
                                CacheData.add(201, box.substring(box.lastIndexOf("!") + 1));
                            }else if (box.contains("TSTSLR!")) {
                                CacheData.add(202, box.substring(box.lastIndexOf("!") + 1));
                            }else if (box.contains("TSTMLG!")) {
                                CacheData.add(203, box.substring(box.lastIndexOf("!") + 1));
                            }else if (box.contains("TSTMLR!")) {
                                CacheData.add(204, box.substring(box.lastIndexOf("!") + 1));
                            }else if (box.contains("TSTDLG!")) {
                                CacheData.add(205, box.substring(box.lastIndexOf("!") + 1));
                            }else if (box.contains("TSTDLR!")) {
                                CacheData.add(206, box.substring(box.lastIndexOf("!") + 1));
                            }else if (box.contains("SCNTRG!")) {//触发条码
                                CacheData.add(213, box.substring(box.lastIndexOf("!") + 1));
                            }else if (box.contains("RFDTRG!")) {
                                CacheData.add(214, box.substring(box.lastIndexOf("!") + 1));
                            }else if (box.contains("TSTBZR!")) {//开关蜂鸣器ACK
                                CacheData.add(207, box.substring(box.lastIndexOf("!") + 1));
                            } else  if(box.contains("PWROFF!") ){
                                CacheData.add( 219, box.substring(box.lastIndexOf("!") + 1));
                            } else  if(box.contains("RFDVER?") ){
                                CacheData.add( 218, box.substring(box.lastIndexOf("?") + 1));
                            } else  if(box.contains("VERSON?") ){
                                CacheData.add( 216, box.substring(box.lastIndexOf("?") + 1));
                            } else  if(box.contains("BTFVER?") ){
                                CacheData.add( 217, box.substring(box.lastIndexOf("?") + 1));
                            } else  if(box.contains("SNOGET?") ){
                                CacheData.add( 215, box.substring(box.lastIndexOf("?") + 1));
                            } else  if(box.contains("SCNVER?") ){
                                CacheData.add( 220, box.substring(box.lastIndexOf("?") + 1));
                            } else  if(box.contains("SCNSNO?") ){
                                CacheData.add( 221, box.substring(box.lastIndexOf("?") + 1));
                            } else  if(box.contains("RFDSNO?") ){
                                CacheData.add( 222, box.substring(box.lastIndexOf("?") + 1));
                            } else  if(box.contains("MODCHG!") ){
                                CacheData.add( 212, box.substring(box.lastIndexOf("!") + 1));
                            }else if (box.contains("TSTKYP!")) {
                                String keyBox = box.substring(box.lastIndexOf("!") + 1);
                                if (mKeyEventListener != null) {
                                    if (keyBox.contains("OK1")) {
                                        mKeyEventListener.event(530 ,true);
                                    } else if (keyBox.contains("OK0")) {
                                        mKeyEventListener.event(530 ,false);
                                    }
                                }
                            }else if (box.contains("TSTKYM!")) {
                                String keyBox = box.substring(box.lastIndexOf("!") + 1);
                                if (mKeyEventListener != null) {
                                    if (keyBox.contains("OK1")) {
                                        mKeyEventListener.event(532 ,true);
                                    } else if (keyBox.contains("OK0")) {
                                        mKeyEventListener.event(532 ,false);
                                    }
                                }
                            }else if (box.contains("TSTKYB!")) {
                                String keyBox = box.substring(box.lastIndexOf("!") + 1);
                                if (mKeyEventListener != null) {
                                    if (keyBox.contains("OK1")) {
                                        mKeyEventListener.event(531 ,true);
                                    } else if (keyBox.contains("OK0")) {
                                        mKeyEventListener.event(531 ,false);
                                    }
                                }
                            }else if (box.contains("TSTKYT!")) {
                                String keyBox = box.substring(box.lastIndexOf("!") + 1);
                                if (mKeyEventListener != null) {
                                    if (keyBox.contains("OK1")) {
                                        mKeyEventListener.event(523 ,true);
                                    } else if (keyBox.contains("OK0")) {
                                        mKeyEventListener.event(523 ,false);
                                    }
                                }
                            }else if (box.contains("BATQPW?")) {
                                CacheData.add( 101 ,box.substring(box.lastIndexOf("?") + 1));
                            }else if (box.contains("BATCGV?")) {
                                CacheData.add( 102 ,box.substring(box.lastIndexOf("?") + 1));
                            }else if (box.contains("BATCGI?")) {
                                CacheData.add( 103 ,box.substring(box.lastIndexOf("?") + 1));
                            }else if (box.contains("BATCGS?")) {
                                CacheData.add( 104 ,box.substring(box.lastIndexOf("?") + 1));
                            }else if (box.contains("BATCGT?")) {
                                CacheData.add( 100 ,box.substring(box.lastIndexOf("?") + 1));
                            } else if (box.contains("RFDPWR!")) {
                                String[] arr = box.split("!");
                                CacheData.add(11, arr[1]);
                            } else if (box.contains("RFDPWR?")) {
                                String[] arr = box.split("\\?");
                                CacheData.add( 12, arr[1]);
                            } else if (box.contains("RFDQVL!")) {
                                String[] arr = box.split("!");
                                CacheData.add( 15, arr[1]);

                            } else if (box.contains("RFDQVL?")) {
                                String[] arr = box.split("\\?");
                                CacheData.add( 16, arr[1]);

                            } else if (box.contains("RFDDWE!")) {
                                String[] arr = box.split("!");
                                CacheData.add( 17, arr[1]);

                            } else if (box.contains("RFDDWE?")) {
                                String[] arr = box.split("\\?");
                                CacheData.add( 18, arr[1]);

                            } else if (box.contains("RFDITV!")) {
                                String[] arr = box.split("!");
                                CacheData.add( 21, arr[1]);

                            } else if (box.contains("RFDITV?")) {
                                String[] arr = box.split("\\?");
                                CacheData.add( 22, arr[1]);

                            } else if (box.contains("RFDSES!")) {
                                String[] arr = box.split("!");
                                CacheData.add( 19, arr[1]);

                            } else if (box.contains("RFDSES?")) {
                                String[] arr = box.split("\\?");
                                CacheData.add( 20, arr[1]);

                            } else if (box.contains("RFDPRF!")) {
                                String[] arr = box.split("!");
                                CacheData.add( 25, arr[1]);

                            } else if (box.contains("RFDPRF?")) {
                                String[] arr = box.split("\\?");
                                CacheData.add( 26, arr[1]);

                            } else if (box.contains("RFDFRE!")) {
                                String[] arr = box.split("!");
                                CacheData.add( 13, arr[1]);
                            } else if (box.contains("RFDFRE?")) {
                                String[] arr = box.split("\\?");
                                CacheData.add( 14, arr[1]);

                            } else if (box.contains("RFDINF?")) {
                                String[] arr = box.split("\\?");
                                String deduceBox = arr[1];
                                // Binary payload: instead of the text, the slot gets 'OK' plus the
                                // hex of res03Hex after the 18-character marker that precedes the
                                // data, so readers of this slot decode hex segments. A refusal is
                                // stored as the status text.
                                if (deduceBox.contains("OK")) {
                                    String tmp = resultBean.res03Hex;
                                    CacheData.add( 27, "OK" + tmp.substring(tmp.indexOf("524644494E463F4F4B") + 18 ));
                                } else {
                                    CacheData.add(27, arr[1]);
                                }
                            } else if (box.contains("RFDTEM?")) {
                                String[] arr = box.split("\\?");
                                CacheData.add( 28, arr[1]);

                            } else if (box.contains("RFDRDG!")) {
                                String[] arr = box.split("!");
                                String deduceBox = arr[1];
                                // Same hex hand-off as RFDINF?, here for readTag on slot 5.
                                if (deduceBox.contains("OK")) {
                                    String tmp = resultBean.res03Hex;
                                    CacheData.add(5, "OK" + tmp.substring(tmp.indexOf("524644524447214F4B") + 18 ));
                                } else {
                                    CacheData.add(5, deduceBox);
                                }
                            } else if (box.contains("RFDWDG!")) {
                                String[] arr = box.split("!");
                                CacheData.add(6, arr[1]);

                            } else if (box.contains("RFDPAR?")) {
                                String[] arr = box.split("\\?");
                                String deduceBox = arr[1];
                                Log.e(TAG, "valueStr : " + deduceBox);
                                CacheData.add(10, deduceBox);
                            } else if (box.contains("RFDPAR!")) {
                                String[] arr = box.split("!");
                                CacheData.add(9, arr[1]);
                            } else if (box.contains("RFDSTARTIVT!")) {
                                String[] arr = box.split("!");
                                CacheData.add(3, arr[1]);
                            } else if (box.contains("RFDSTOPIVT!")) {
                                // Cancels any pending delayed StopReadCallBack. If this
                                // acknowledgement arrives while stopInventory is still waiting,
                                // its message is not yet posted, so only a message posted earlier
                                // is affected.
                                if (mHandler != null)
                                    mHandler.removeMessages(MSG_DELAY_CLEAR_INV_FILED);

                                String[] arr = box.split("!");
                                CacheData.add( 4, arr[1]);
                            }
                            else if (box.contains("WLSSBT!")) {
                                String[] arr = box.split("!");
                                CacheData.add(241, arr[1]);
                            }
                            else if (box.contains("WLSQFC?")) {
                                String[] arr = box.split("\\?");
                                CacheData.add( 242, arr[1]);
                            }
                            else if (box.contains("WLSCLF!")) {
                                String[] arr = box.split("!");
                                CacheData.add( 243, arr[1]);
                            }
                            else if (box.contains("WLSBAT!")) {
                                String[] arr = box.split("!");
                                CacheData.add( 244, arr[1]);
                            }
                            else if (box.contains("WLSBTD!")) {
                                String[] arr = box.split("!");
                                CacheData.add( 245, arr[1]);
                            }
                            else if (box.contains("WLSCLE!")) {
                                String[] arr = box.split("!");
                                CacheData.add( 246, arr[1]);
                            } else if (box.contains("ack none")) {
                                CacheData.add(501,box);
                            } else if (box.contains("ack none")) {
                                CacheData.add(502,box);
                            } else if(box.contains("RFDKTG!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 30, arr[1]);

                            }  else if(box.contains("RFDLKG!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 31, arr[1]);
                            }  else if(box.contains("RFDEWD!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 32, arr[1]);
                            }  else if(box.contains("RFDERD!") ){
                                String[] arr = box.split("!");

                                // Extended-read data is stored as 'OK' plus the hex after
                                // str2HexStr of the 9-character 'RFDERD!OK', which is 18 hex
                                // characters long.
                                String deduceBox = arr[1];
                                if (deduceBox.contains("OK")) {
                                    String tmp = resultBean.res03Hex;
                                    CacheData.add( 33, "OK" + tmp.substring(tmp.indexOf(ByteUtil.str2HexStr("RFDERD!OK")) + 18 ));
                                } else {
                                    CacheData.add( 33, deduceBox);
                                }

                            }  else if(box.contains("RFDEVR?") ){
                                String[] arr = box.split("\\?");
                                CacheData.add( 34, arr[1]);

                            }else if(box.contains("RFDWRE!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 35, arr[1]);

                            } else if(box.contains("RFDWDT!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 36, arr[1]);

                            } else if(box.contains("XXXXXXXXXXXXXXXXX") ){
                                String[] arr = box.split("!");
                                CacheData.add( 37, arr[1]);

                            }else if(box.contains("RFDCRG!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 38, arr[1]);

                            }  else if(box.contains("RFDCRG?") ){
                                String[] arr = box.split("\\?");
                                CacheData.add( 39, arr[1]);

                            } else if(box.contains("RFDAMK!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 40, arr[1]);

                            } else if(box.contains("RFDCMK!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 41, arr[1]);

                            } else if(box.contains("XXXXXXXXXXXXXXXXX") ){
                                String[] arr = box.split("!");
                                CacheData.add( 42, arr[1]);

                            } else if(box.contains("XXXXXXXXXXXXXXXXX") ){
                                String[] arr = box.split("!");
                                CacheData.add( 43, arr[1]);

                            } else if( box.contains("RFDRDT!") ){
                                log("READ_DATA_BY_TID ++++++++++++++++++  " + box);

                                String[] arr = box.split("!");
                                String deduceBox = arr[1];
                                // Same hand-off for readDataByTid on slot 44; the marker is again
                                // 9 characters, so 18 hex characters.
                                if (deduceBox.contains("OK")) {
                                    String tmp = resultBean.res03Hex;
                                    String rp = tmp.substring(tmp.indexOf(ByteUtil.str2HexStr("RFDRDT!OK")) + 18);
                                    log("rp  rp  "+rp + "    "+tmp);
                                    CacheData.add( 44, "OK" + rp);

                                } else {
                                    CacheData.add(44, deduceBox);
                                }

                            } else if(box.contains("RFDKLT!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 49, arr[1]);

                            } else if(box.contains("RFDLKT!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 50, arr[1]);

                            }  else if(box.contains("RFDSTIVT!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 51, arr[1]);

                            }  else if(box.contains("RFDSTARTLEDIVT!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 52, arr[1]);

                            }  else if(box.contains("XXXXXXXXXXXXXXXXX") ){
                                String[] arr = box.split("!");
                                CacheData.add( 53, arr[1]);

                            }  else if(box.contains("RFDSTOPLEDIVT!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 54, arr[1]);

                            }else if(box.contains("XXXXXXXXXXXXXXXXX") ){
                                String[] arr = box.split("!");

                                String deduceBox = arr[1];
                                if (deduceBox.contains("OK")) {
                                    String tmp = resultBean.res03Hex;
                                    CacheData.add( 55, "OK" + tmp.substring(tmp.indexOf(ByteUtil.str2HexStr("XXXXXXXXXXXXXXXXXOK")) + 18 ));
                                } else {
                                    CacheData.add( 55, deduceBox);
                                }
                            } else if(box.contains("XXXXXXXXXXXXXXXXX") ){
                                String[] arr = box.split("!");
                                CacheData.add( 56, arr[1]);

                            }  else if(box.contains("RFDKLWLEDCTRL!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 57, arr[1]);

                            } else if(box.contains("RFDFINDEPC!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 58, arr[1]);

                            }  else if(box.contains("RFDFINDTID!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 59, arr[1]);

                            }else if(box.contains("XXXXXXXXXXXXXXXXX") ){
                                String[] arr = box.split("!");
                                CacheData.add( 60, arr[1]);

                            }else if(box.contains("XXXXXXXXXXXXXXXXX") ){
                                String[] arr = box.split("\\?");
                                CacheData.add( 61, arr[1]);
                            }else if(box.contains("XXXXXXXXXXXXXXXXX") ){
                                String[] arr = box.split("!");
                                CacheData.add( 62, arr[1]);

                            }else if(box.contains("RFDCFP!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 63, arr[1]);

                            } else if(box.contains("RFDCFP?") ){
                                String[] arr = box.split("\\?");

                                // Config read replies for getFocus and getRange: 'OK' plus the hex
                                // tail, or the status text.
                                String deduceBox = arr[1];
                                if (deduceBox.contains("OK")) {
                                    String tmp = resultBean.res03Hex;
                                    CacheData.add( 70, "OK" + tmp.substring(tmp.indexOf("5246444346503F4F4B") + 18 ));

                                } else {
                                    CacheData.add(70, deduceBox);
                                }

                            } else if(box.contains("RFDSTARTSCE!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 64, arr[1]);

                            }  else if(box.contains("RFDSTOPSCE!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 65, arr[1]);

                            }else if(box.contains("XXXXXXXXXXXXXXXXX") ){
                                String[] arr = box.split("!");
                                CacheData.add( 66, arr[1]);

                            }else if(box.contains("XXXXXXXXXXXXXXXXX") ){
                                String[] arr = box.split("\\?");
                                CacheData.add( 67, arr[1]);

                            }else if(box.contains("XXXXXXXXXXXXXXXXX") ){
                                String[] arr = box.split("!");
                                CacheData.add( 68, arr[1]);

                            } else if(box.contains("RFDAUT!") ){
                                String[] arr = box.split("!");

                                // Authentication payload for authenticate on slot 69, stored as
                                // 'OK' plus hex like the other binary replies.
                                String deduceBox = arr[1];
                                if (deduceBox.contains("OK")) {
                                    String tmp = resultBean.res03Hex;
                                    CacheData.add( 69, "OK" + tmp.substring(tmp.indexOf("524644415554214F4B") + 18 ));
                                } else {
                                    CacheData.add(69, deduceBox);
                                }

                            }
                             else if(box.contains("WLSQFC?") ){
                                String[] arr = box.split("\\?");
                                CacheData.add( 283, arr[1]);

                            }else if(box.contains("WLSQUS?") ){
                                // The query reply read by both offlineQueryNum and
                                // offlineQueryMem.
                                String[] arr = box.split("\\?");
                                CacheData.add( 284, arr[1]);

                            }
                             else if(box.contains("WLSBAT!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 280, arr[1]);
                            } else if(box.contains("WLSCLE!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 281, arr[1]);

                            } else if(box.contains("WLSBTD!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 282, arr[1]);

                            }else if(box.contains("WLSSBT!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 285, arr[1]);

                            } else if(box.contains("WLSSBT!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 285, arr[1]);

                            }
                            else if(box.contains("SLPTIM!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 290, arr[1]);

                            }else if(box.contains("SLPTIM?") ){
                                String[] arr = box.split("\\?");
                                CacheData.add( 291, arr[1]);

                            }else if(box.contains("PWRTIM!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 292, arr[1]);

                            }else if(box.contains("PWRTIM?") ){
                                String[] arr = box.split("\\?");
                                CacheData.add( 293, arr[1]);

                            }else if(box.contains("BEPVOL!") ){
                                String[] arr = box.split("!");
                                CacheData.add( 294, arr[1]);

                            }else if(box.contains("BEPVOL?") ){
                                String[] arr = box.split("\\?");
                                CacheData.add( 295, arr[1]);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



}
