/*
 * Wraps several handheld UHF RFID reader back ends behind one singleton API and picks the back end
 * from the device model string that PhoneModuleController returns. connect() stores the context,
 * reads the model and calls create(), which opens the matching driver, hooks its callbacks and
 * runs a license signature check. Every public operation checks isNull() and then
 * isConnectSuccess, calls the driver and reports through the caller's DataListener, either
 * directly or from driver callbacks. Several R10 getters send a request, sleep up to 500 ms and
 * return a static field that the callback fills. For R20, a background thread polls the tag list.
 */
package com.prirotix.rfid;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemProperties;
import android.util.Log;

import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;

import com.dsj.sm.DsjSM2;
import com.gg.reader.api.utils.HexUtils;
import com.seuic.uhf.EPC;
import com.seuic.uhf.UHFService;
import com.speedata.libuhf.IUHFService;
import com.speedata.libuhf.UHFManager;
import com.speedata.libuhf.bean.SpdInventoryData;
import com.speedata.libuhf.bean.SpdReadData;
import com.speedata.libuhf.bean.SpdWriteData;
import com.speedata.libuhf.interfaces.OnSpdInventoryListener;
import com.speedata.libuhf.interfaces.OnSpdReadListener;
import com.speedata.libuhf.interfaces.OnSpdWriteListener;
import com.speedata.libuhf.utils.SharedXmlUtil;
import com.talrovik.rfidservice.sdk.DataUtils;
import com.talrovik.rfidservice.sdk.ModuleController;
import com.obrovik.usdk.RFIDSDKManager;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds one handle per back end: moduleController for R10 and PDA, iuhfService for R15, mDevice
 * for R20, and the RFIDSDKManager singleton for R35 and R30. create() creates only the handle that
 * matches model. Apart from connect(), no method is synchronized. The R20 inventory thread and the
 * driver callbacks read fields such as isSearch, search_epc and mDataListener while caller threads
 * are also using them.
 */
public class RFIDModuleController {
    private static final String TAG = "RFIDModuleController";
    // 初始化时传入的变量
    private static Context mContext;
    // 检测线程
    private Thread mainThread = Thread.currentThread();
    /**
     * connect() sets this before create(), and every dispatch compares it with equals(), so
     * calling any method before connect() throws a NullPointerException. R10 and PDA share one
     * path, as do R35 and R30. Any other value makes create() report err_status -9 and makes
     * isNull() return true.
     */
    private static String model;                //设备型号
    /**
     * power, region, session, qValue, enableTid, temperature and HandlerBettery are static caches.
     * The R10 onGetParameters callback writes them by key 0 to 6, and the R10 getters read them
     * back after their 500 ms wait. A reply that arrives later than that leaves the previous value
     * in the result. Some R15 and R20 paths also write region, qValue or session.
     */
    private static int power;                   //功率
    private static int region;                  //地区
    /**
     * Starts at 1. create() pushes session 1 to an R20 device at open only while this is still 1.
     * setSession() updates it after an R20 change, and getSession() returns it for R20 without
     * asking the device.
     */
    private static int session = 1;             //session
    private static int qValue;                  //q
    private static int HandlerBettery;          //电池电量百分比
    private static int enableTid;               //Tid附加的读取
    private static int temperature;             //温度
    private static int isLock = -1;             //是否锁定
    /**
     * connect() creates the instance on its first call and reuses it afterwards. It still re-runs
     * create() on it each time, which reopens the driver and registers a fresh set of callbacks.
     */
    private static RFIDModuleController instance = null;    //内部实例
    /**
     * Bank of the latest readTag() call. The R15 read listener reads it when the reply arrives, so
     * a second readTag() before that reply changes the value the first one sees.
     */
    int bank;                                   //导入的 bank
    private DataListener mDataListener;         //数据监听回调
    private Context context;                    //上下文对象
    /**
     * Snapshot of the R20 tag list. The inventory thread replaces it on each pass and is the only
     * code that reads it.
     */
    private List<EPC> mEPCList;                 //R20 用于临时存储读取的EPC
    /**
     * Both are filled by the R10 onGetRssiRange callback and read by getRssiRange() after its
     * fixed wait.
     */
    private float rssiMAX;                      //R10 最大的RSSI值
    private float rssiMIN;                      //R10 最小的RSSI值

    /*===R10===*/
    //模块实例
    private ModuleController moduleController;

    /*===R15===*/
    //模块实例
    private IUHFService iuhfService;

    /**
     * Static sound flag set by setBeep(), where 0 means on. While it is true, the R15 and R35/R30
     * inventory callbacks and the R20 inventory thread play the laser sound for each reported tag.
     * R10 passes the setting to the module instead.
     */
    private static boolean isBeeP;              //是否开启声音

    /*===R20===*/
    private UHFService mDevice;                 //UHF 设备
    /**
     * create() builds this once per R20 open. Each startScanTag() or startSearchEpc() wraps the
     * same runnable in a new Thread, whose loop runs while mInventoryStart is true.
     */
    private InventoryRunable mInventoryRunable; //盘点线程
    /**
     * Current R20 polling thread. The stop methods interrupt it and set it to null, but the loop
     * ends only because mInventoryStart is cleared; run() checks only that flag.
     */
    private Thread mInventoryThread;            //查询句柄
    /**
     * Duplicate filter for the R20 thread. Each entry is the EPC hex with the read count appended,
     * so a tag is reported again whenever its count changes. For example, EPC hex 1234 seen with
     * counts 2, 2 and 3 adds 12342 and 12343, which gives two reports. startScanTag() clears it.
     */
    private HashSet<String> R20List = new HashSet<String>();

    /*===R35||R30===*/
    boolean isInitSuccess = false;

    /*===内部变量===*/
    private boolean mInventoryStart = false;    //是否开启盘点
    List<EPC> mEPCListC = new ArrayList<EPC>(); //R20标签列表临时存储EPC
    private long startTime = 0;                 //记录启动时间
    /*===共有变量===*/
    boolean isSearch = false;                   //是否开启搜索
    /**
     * Target EPC for search mode, compared without regard to case. It is set only by
     * startSearchEpc() and never cleared. searchInventoryEpc() and the R20 thread dereference it,
     * so search mode must be entered through startSearchEpc().
     */
    private String search_epc = null;           //搜索的EPC
    /**
     * Set to true for R15, R20, R35 and R30 inside create(). For R10 and PDA it is set only when
     * the module's onConnect callback reports, so R10 calls made right after connect() can get
     * err_status -4. disconnect() clears it.
     */
    private boolean isConnectSuccess;           //是否连接成功

    /**
     * 获取手机型号
     */
    private static String getPhoneModule() {
        // Stores the model in the static field as well as returning it; connect() relies only on
        // the stored value.
        model = PhoneModuleController.getPDAModule();
        return model;
    }

    /**
     * 连接 模块
     * @return 模块对象
     */
    public static synchronized RFIDModuleController connect(Context context, DataListener dataListener) {
        // The class lock from synchronized stops two first calls from building two instances.
        // Every call then replaces the static context and model and re-runs create(), so a later
        // connect() with a new listener rebinds every callback to that listener.
        if (instance == null) {
            instance = new RFIDModuleController();
        }
        // The static context must be set before this log line, which resolves its string resources
        // through it.
        mContext = context;
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " connect");
        getPhoneModule();
        instance.create(context, dataListener);
        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " connect");
        return instance;
    }

    /**
     * 验签
     */
    private void verifyLicense() {
        // The serial number read here must equal the text signed inside the license file. The
        // result reaches the listener as onConnect with err_status 0 (valid), -6 (file unreadable)
        // or -1 (bad signature, serial mismatch or empty file). On -6 or -1 the driver handles are
        // set to null, so later calls on models whose isNull() tests those handles return early. A
        // malformed decrypted payload throws out of create(), because nothing here catches parse
        // errors.
        String localSN = PhoneModuleController.getSN();
        // readLicenseFile() uses its return value for the error message, so the buffer comes back
        // through this holder.
        ObjectRef<ByteBuffer> byteBufferObjectRef = new ObjectRef<>();
        String errors = readLicenseFile(byteBufferObjectRef);
        if (errors != null) {
            //-6 license 文件读取失败
            Connect connect = new Connect();
            connect.setErr_status(-6);
            mDataListener.onConnect(connect);
            moduleController = null;
            iuhfService = null;
            mDevice = null;
        } else {
            Connect connect = new Connect();
            // An empty file allocates a zero-length buffer and ends in the -1 branch below rather
            // than in the -6 one.
            if (byteBufferObjectRef.getRef().array().length > 0) {
                String hexStr;

                // The file holds hex text. It is decoded as UTF-8, turned back into bytes by
                // hexStrToByte and decrypted with SM2, and the plaintext is re-encoded as hex for
                // the slicing below.
                String b64Str = new String(byteBufferObjectRef.getRef().array(), StandardCharsets.UTF_8);

                hexStr = DataUtils.byteToHexStr(DsjSM2.decrypt(DataUtils.hexStrToByte(b64Str)));

                // 首字节为授权码长度，随后为授权码，再跳过一个字节为签名
                int ocodeLen = Integer.parseInt(hexStr.substring(0, 2), 16);
                // Worked example: a payload that starts with byte 05 gives ocodeLen 10 hex
                // characters. oauthCode is then characters 2 to 11, the byte at characters 12 and
                // 13 is skipped, and signEnc runs from character 14 to the end.
                ocodeLen *= 2;
                String signEnc = hexStr.substring(ocodeLen + 4, hexStr.length());
                String oauthCode = hexStr.substring(2, ocodeLen + 2);
                // DsjSM2.verify returns 0 when the signature over the raw code bytes is valid. The
                // code is then decoded as GB2312 text and must equal the serial exactly. If
                // characters() returns null, equals() is false and the result is -1.
                int verify = DsjSM2.verify(DataUtils.hexStrToByte(oauthCode), DataUtils.hexStrToByte(signEnc));
                if (verify == 0 && localSN.equals(characters(oauthCode))) {
                    //回调连接成功 err_status==0
                    connect.setErr_status(0);
                    mDataListener.onConnect(connect);
                } else {
                    //验签失败
                    connect.setErr_status(-1);
                    mDataListener.onConnect(connect);
                    moduleController = null;
                    iuhfService = null;
                    mDevice = null;
                }
            } else {
                //验签失败
                connect.setErr_status(-1);
                mDataListener.onConnect(connect);
                moduleController = null;
                iuhfService = null;
                mDevice = null;
            }
        }
    }

    /**
     * Decrypts a BCD-encoded SM2 ciphertext with the given private key through Hutool and decodes
     * the plaintext bytes as UTF-8.
     */
    private String decrypt(String text, String privateKey) {
        SM2 sm2 = SmUtil.sm2(privateKey, null);
        byte[] bytes = sm2.decryptFromBcd(text, KeyType.PrivateKey);
        return StrUtil.utf8Str(bytes);
    }

    /**
     * Reads the license file from the external storage root into a buffer sized by available(),
     * then flips the buffer so position is 0 and limit is the number of bytes read. Returns null
     * on success. On an IOException, such as a missing file, it returns the exception message and
     * leaves the holder unset.
     */
    private String readLicenseFile(ObjectRef<ByteBuffer> byteBufferObjectRef) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/newLicense.bin";
        try (FileInputStream fis = new FileInputStream(path)) {
            ByteBuffer buff = ByteBuffer.allocate(fis.available());      // 分配字节大小
            fis.getChannel().read(buff);
            ((Buffer) buff).flip();
            byteBufferObjectRef.setRef(buff);
            return null;
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    /**
     * Turns a hex string into bytes two characters at a time and decodes them as GB2312. For
     * example, 4142 becomes bytes 0x41 0x42 and the text AB. Returns null if the charset is
     * unavailable. An odd-length string makes the last substring run past the end and throw.
     */
    private String characters(String hexStr) {
        byte[] bytes = new byte[hexStr.length() / 2];
        // The extra i++ in the body plus the loop's own i++ gives a step of 2, so i / 2 is the
        // byte index.
        for (int i = 0; i >= 0 && i < hexStr.length(); i++) {
            String substring = hexStr.substring(i, i + 2);
            bytes[i / 2] = (byte) Integer.parseInt(substring, 16);

            i++;
        }
        String valueOfChar = null;
        try {
            valueOfChar = new String(bytes, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            valueOfChar = null;
        }
        return valueOfChar;
    }

    /**
     * 断开连接模块
     */
    public void disconnect() {
        // Closes whichever driver matches model and calls onDisConnect. If not connected, it
        // reports err_status -4 through onError instead. When isNull() is true it returns without
        // any callback.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " disconnect");

        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " disconnect isNull");
            return;
        }
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                if (moduleController != null) {
                    // The R10 controller is closed but kept. isNull() therefore stays false, and a
                    // later call reaches the isConnectSuccess check and gets -4.
                    moduleController.close();
                }
            }
            /*===R15===*/
            if (model.equals("R15")) {
                if (iuhfService != null) {
                    // Setting iuhfService to null makes isNull() true, so R15 calls return
                    // silently until connect() creates a new handle.
                    iuhfService.closeDev();
                    iuhfService = null;
                    UHFManager.closeUHFService();
                }
            }
            /*===R20===*/
            if (model.equals("R20")) {
                if (mDevice != null) {
                    mDevice.close();
                    mDevice = null;
                }
            } else
                /*===R35||R30===*/
                if (model.equals("R35") || model.equals("R30")) {
                    RFIDSDKManager.getInstance().disConnect();
                    RFIDSDKManager.getInstance().release();
                }
            // Cleared for every model. R10 calls then reach the -4 branch because the controller
            // is kept, while R15 and R20 calls return early on isNull().
            isConnectSuccess = false;
            if (mDataListener != null) {
                mDataListener.onDisConnect();
            }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " disconnect");
        } else {
            Error error = new Error();
            error.setErr_status(-4); //未连接
            if (mDataListener != null) {
                mDataListener.onError(error);
            }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " disconnect not connect");
        }
    }

    /**
     * 开始盘点标签
     */
    public void startScanTag() {
        // Starts a continuous inventory on the current back end. Tags then arrive through
        // onScanTag, either from the driver callbacks or, for R20, from the polling thread. If not
        // connected it reports -4 through onError; if isNull() is true it returns without
        // reporting.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " startScanTag");
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " startScanTag isNull");
            return;
        }

        if (isConnectSuccess) {

            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                if (moduleController != null) {
                    moduleController.moduleInventoryTag();
                }
            }
            /*===R15===*/
            if (model.equals("R15")) {
                if (iuhfService != null) {
                    // An empty EPC with false is how this class starts an unfiltered R15
                    // inventory. readTag() and writeTag() instead pass a real EPC with true to
                    // address one tag.
                    iuhfService.selectCard(1, "", false);
                    iuhfService.inventoryStart();
                }
            }
            /*===R20===*/
            if (model.equals("R20")) {
                if (mDevice != null) {
                    // Clearing the duplicate filter lets every tag be reported again in this run.
                    R20List.clear();
                    boolean ret = mDevice.inventoryStart();
                    if (ret) {
                        // The flag must be set before start(), because run() loops only while it
                        // is true; in the reverse order the thread could exit at once. If
                        // inventoryStart() fails, no thread starts and nothing is reported.
                        mInventoryStart = true;
                        mInventoryThread = new Thread(mInventoryRunable);
                        mInventoryThread.start();
                    }
                }
            } else
                /*===R35||R30===*/
                if (model.equals("R35") || model.equals("R30")) {
                    // R35/R30 start with the session stored in the SDK's inventory parameters,
                    // which setSession() updates.
                    RfidParameter params = RFIDSDKManager.getInstance().getRfidManager().getInventoryParameter();
                    RFIDSDKManager.getInstance().getRfidManager().startInventory(params.Session);
                }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " startScanTag");
        } else {
            Error errInfo = new Error();
            errInfo.setErr_status(-4);
            if (mDataListener != null) {
                mDataListener.onError(errInfo);
            }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " startScanTag not connect");
        }
    }

    /**
     * 停止盘点标签
     */
    public void stopScanTag() {
        // Stops inventory and, once connected, calls onStopScanTag for every model. isSearch is
        // left unchanged, so if a search was running, later callbacks still go to search handling.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " stopScanTag");

        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " stopScanTag isNull");
            return;
        }

        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                if (moduleController != null) {
                    moduleController.moduleStopInventoryTag();
                }
            }

            /*===R15===*/
            if (model.equals("R15")) {
                if (iuhfService != null) {
                    iuhfService.inventoryStop();
                }
            }
            /*===R20===*/
            if (model.equals("R20")) {
                if (mDevice != null) {
                    if (mInventoryThread != null) {
                        // Clearing mInventoryStart is what ends the loop; the interrupt and the
                        // null assignment only drop the reference. The device is stopped after the
                        // thread has been told to finish.
                        mInventoryThread.interrupt();
                        mInventoryThread = null;
                        mInventoryStart = false;
                    }
                    mDevice.inventoryStop();
                }
            } else
                /*===R35||R30===*/
                if (model.equals("R35") || model.equals("R30")) {
                    RFIDSDKManager.getInstance().getRfidManager().stopInventory();
                }
            if (mDataListener != null) {
                mDataListener.onStopScanTag();
            }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " stopScanTag");
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " stopScanTag not connect");
            Error errInfo = new Error();
            errInfo.setErr_status(-4);
            if (mDataListener != null) {
                mDataListener.onError(errInfo);
            }
        }
    }

    /**
     * 读取标签数据
     *
     * @param bank      bank 位置
     * @param address   起始地址
     * @param length    读取 Word
     * @param originEpc 原始EPC
     * @param password  密码 8 个 16 进制
     */
    public void readTag(int bank, int address, int length, byte[] originEpc, byte[] password) {

        // Reads length words from bank, starting at word address, on the tag with originEpc. R10
        // and R15 results arrive later through driver callbacks. R20 and R35/R30 read
        // synchronously and call onReadTag only when the read succeeds, so a failed read reports
        // nothing. The password is masked in the log: printDataLog returns null for a null or
        // empty array, so only a present password appears as ******.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " readTag" + " readBank:" + bank +
                " address:" + address + " blockcount:" + length +
                " originEpc:" + printDataLog(originEpc) + " password:" + (printDataLog(password) == null ? null : "******"));
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readTag isNull");
            return;
        }
        if (isConnectSuccess) {

            // Saved before dispatch so the asynchronous R15 listener can tell which bank was read.
            this.bank = bank;
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                if (moduleController == null) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readTag moduleController is null");
                    return;
                }
                this.bank = bank;
                // R10 accepts a null password directly. The module's onReadTag callback later
                // forwards the data, or null, to the listener.
                if (password == null) {
                    moduleController.moduleReadTag(bank, address, length, null, originEpc);
                } else {
                    moduleController.moduleReadTag(bank, address, length, password, originEpc);
                }
            }

            /*===R15===*/
            if (model.equals("R15")) {
                if (iuhfService == null) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readTag iuhfService is null");
                    return;
                }
                String epc = DataUtils.byteToHexStr(originEpc);
                // selectCard with true addresses the tag that has this EPC. A nonzero result skips
                // the read, and no callback follows.
                int ret = iuhfService.selectCard(1, epc, true);
                if (ret == 0) {
                    if (password == null) {
                        // A null password is sent as eight hex zeros, which is four zero bytes.
                        iuhfService.readArea(bank, address, length, "00000000");
                    } else {
                        String pa = DataUtils.byteToHexStr(password);
                        iuhfService.readArea(bank, address, length, pa);
                    }
                    // The listener is set after readArea() and replaced on every call. It reports
                    // only replies with status 0, so a failed read gives no callback. Banks 0 to 3
                    // are all handled the same way; any other bank leaves the result's data unset.
                    iuhfService.setOnReadListener(new OnSpdReadListener() {
                        @Override
                        public void getReadData(SpdReadData spdReadData) {
                            if (spdReadData.getStatus() == 0) {
                                byte[] data = spdReadData.getReadData();//读取数据集合

                                ReadData result = new ReadData();
                                if (RFIDModuleController.this.bank == 1) {
                                    result.setData(data);
                                } else if (RFIDModuleController.this.bank == 2) {
                                    result.setData(data);
                                } else if (RFIDModuleController.this.bank == 0) {
                                    result.setData(data);
                                } else if (RFIDModuleController.this.bank == 3) {
                                    result.setData(data);
                                }
                                if (data == null) {
                                    if (mDataListener != null) {
                                        mDataListener.onReadTag(result);
                                    }
                                } else {
                                    if (mDataListener != null) {
                                        mDataListener.onReadTag(result);
                                    }
                                }
                                DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readTag " + printDataLog(result.getData()));
                            }
                        }
                    });
                }
            }

            /*===R20===*/
            if (model.equals("R20")) {
                if (mDevice == null) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readTag mDevice is null");
                    return;
                }
                // R20 works in bytes, so address and length are doubled from words. For example,
                // address 2 with length 4 reads 8 bytes, starting at byte 4, into this 255-byte
                // buffer. A null password is replaced by 16 zero bytes.
                byte[] readBuff = new byte[255];
                boolean ret = false;
                if (password == null) {
                    byte[] pwd = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    ret = mDevice.readTagData(originEpc, pwd, bank, address * 2, length * 2, readBuff);
                } else {

                    ret = mDevice.readTagData(originEpc, password, bank, address * 2, length * 2, readBuff);
                }
                if (ret) {
                    // The hex round trip copies the first length * 2 bytes of readBuff into an
                    // array of exactly that size, dropping the unused tail of the buffer.
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < length * 2; i++) {
                        String hex = Integer.toHexString(readBuff[i] & 0xFF);
                        if (hex.length() == 1) {
                            sb.append("0" + hex);
                        } else {
                            sb.append(hex);
                        }
                    }
                    String[] sprites = StringToArr(sb.toString());
                    byte[] bytes = new byte[sprites.length];
                    for (int i = 0; i < sprites.length; i++) {
                        byte b = (byte) StringToHex(sprites[i]);
                        bytes[i] = b;
                    }
                    ReadData result = new ReadData();
                    result.setData(bytes);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readTag " + printDataLog(result.getData()));
                    mDataListener.onReadTag(result);
                }
            } else
                /*===R35||R30===*/
                if (model.equals("R35") || model.equals("R30")) {
                    // The SDK takes hex strings and the word address and length unchanged. It
                    // returns hex text, or null, which gives no callback. Pairs that are not valid
                    // hex become 0 through StringToHex.
                    String epc = DataUtils.byteToHexStr(originEpc);
                    String pwd = "00000000";
                    if (password != null) {
                        pwd = DataUtils.byteToHexStr(password);
                    }
                    String readStr = RFIDSDKManager.getInstance().getRfidManager().readTag(epc, this.bank, address, length, pwd);
                    if (readStr != null) {
                        String[] sprites = StringToArr(readStr);
                        byte[] bytes = new byte[sprites.length];
                        for (int i = 0; i < sprites.length; i++) {
                            byte b = (byte) StringToHex(sprites[i]);
                            bytes[i] = b;
                        }
                        ReadData result = new ReadData();
                        result.setData(bytes);
                        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readTag " + printDataLog(result.getData()));
                        mDataListener.onReadTag(result);
                    }
                }
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readTag not connect");
            Error errInfo = new Error();
            errInfo.setErr_status(-4);
            if (mDataListener != null) {
                mDataListener.onError(errInfo);
            }
        }
    }

    /**
     * 读取亮灯的标签数据
     *
     * @param originEpc 原始EPC
     * @param password  密码 8 个 16 进制
     */
    public void readLightTag(String originEpc, String password) {

        // For R35/R30 this calls the SDK's lightUpLedTag with a fixed last argument of 500 and
        // sends no listener callback. Other models read two words from bank 0 at word 4 through
        // readTag(), which performs the connection checks. This method itself checks neither
        // isNull() nor isConnectSuccess.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " readLightTag" +
                " originEpc:" + originEpc + " password:" + (password == null ? null : "******"));
        if (model.equals("R35") || model.equals("R30")) {
            if (password == null) {
                password = "00000000";
            }
            RFIDSDKManager.getInstance().getRfidManager().lightUpLedTag(originEpc, password, 500);
        } else {
            //读取两个字数据，起始地址为 4
            if (password == null) {
                // originEpc and password arrive as hex strings and are converted to bytes for
                // readTag().
                readTag(0, 4, 2, DataUtils.hexStrToByte(originEpc), null);
            } else {
                byte[] pwd = DataUtils.hexStrToByte(password);
                readTag(0, 4, 2, DataUtils.hexStrToByte(originEpc), pwd);
            }
        }
        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " readLightTag");
    }

    /**
     * 写入标签
     *
     * @param bank      bank 位置
     * @param address   起始地址
     * @param length    写入 Word
     * @param writeData 写入数据
     * @param password  密码 8 个 16 进制
     * @param originEpc 原始EPC
     */
    public void writeTag(int bank, int address, int length, byte[] writeData, byte[] password, byte[] originEpc) {

        // Writes writeData to bank at word address on the tag with originEpc, where length is the
        // word count. R10 reports through the module's onWriteTag callback. The other back ends
        // call onWriteTag directly with true or false.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " writeTag" + " bank:" + bank + " address:" + address + " blockcount:" + length +
                " originEpc:" + printDataLog(originEpc) + " password:" + (printDataLog(password) == null ? null : "******") + " writeData:" + printDataLog(writeData));

        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " writeTag isNull");
            return;
        }
        if (isConnectSuccess) {

            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                if (moduleController == null) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " writeTag moduleController is null");
                    return;
                }
                // R10 and R20 require exactly two bytes per word; for example, length 3 needs a
                // 6-byte writeData. Otherwise onWriteTag(false) is sent and nothing is written.
                // R15 and R35/R30 skip this check.
                if (writeData.length != length * 2) {
                    mDataListener.onWriteTag(false);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " writeTag data false");
                    return;
                }
                moduleController.moduleWriteTag(bank, address, writeData, password, originEpc);
            }

            /*===R20===*/
            if (model.equals("R20")) {
                if (mDevice == null) {
                    return;
                }
                boolean ret = false;
                byte[] pwd = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                if (password != null) {
                    pwd = password;
                }
                if (writeData.length != length * 2) {
                    mDataListener.onWriteTag(false);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " writeTag password false");
                    return;
                }
                // R20 works in bytes here too, so the word address and count are doubled. The
                // boolean result goes straight to the listener.
                ret = mDevice.writeTagData(originEpc, pwd, bank, address * 2, length * 2, writeData);
                mDataListener.onWriteTag(ret);
            }
            /*===R15===*/
            if (model.equals("R15")) {
                if (iuhfService == null) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " writeTag iuhfService is null");
                    return;
                }
                // Selection uses the EPC bytes directly. If it fails, no write happens and no
                // callback is sent.
                int select = iuhfService.selectCard(1, originEpc, true);
                if (select == 0) {
                    String pas = "00000000";
                    if (password != null) {
                        pas = DataUtils.byteToHexStr(password);
                    }

                    // writeArea returns 0 on success, which becomes onWriteTag(true).
                    int writeResult = iuhfService.writeArea(bank, address, length, pas, writeData);
                    if (writeResult == 0) {
                        mDataListener.onWriteTag(true);
                    } else {
                        mDataListener.onWriteTag(false);
                    }
                }
            } else
                /*===R35||R30===*/
                if (model.equals("R35") || model.equals("R30")) {
                    String pwd = "00000000";
                    if (password != null) {
                        pwd = DataUtils.byteToHexStr(password);
                    }
                    String epc = DataUtils.byteToHexStr(originEpc);
                    String data = DataUtils.byteToHexStr(writeData);

                    // The address is passed in words and the data as hex. The SDK returns 0 on
                    // success.
                    int resCode = RFIDSDKManager.getInstance().getRfidManager().writeTag(epc, pwd, bank, address, data);
                    if (resCode == 0) {
                        mDataListener.onWriteTag(true);
                    } else {
                        mDataListener.onWriteTag(false);
                    }
                }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " writeTag");
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " writeTag not connect");
            Error errInfo = new Error();
            errInfo.setErr_status(-4);
            if (mDataListener != null) {
                mDataListener.onError(errInfo);
            }
        }
    }

    /**
     * 写入EPC 标签
     *
     * @param writeData 要写入的数据
     * @param password  密码 8 个 16 进制
     * @param originEpc 原始EPC
     */
    public void writeTagEPC(byte[] writeData, byte[] password, byte[] originEpc) {

        // Writes a new EPC to bank 1 starting at word 1, with a PC word built from the EPC's word
        // count placed in front. writeTag() then performs the connection checks and reports the
        // result. Empty data, or data that is not a whole number of 16-bit words, gives
        // onWriteTag(false) without writing.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " writeTagEPC" + " writeData:" + printDataLog(writeData) + " password:" + (printDataLog(password) == null ? null : "******")
                + " originEpc:" + printDataLog(originEpc));

        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + "writeTagEPC isNull");
            return;
        }
        if (writeData == null || writeData.length <= 0) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + "writeTagEPC writeData false");
            mDataListener.onWriteTag(false);
            return;
        }
        String str = DataUtils.byteToHexStr(writeData);
        // Each word is four hex characters, so a 5-byte EPC (10 hex characters) is rejected.
        if (str.length() % 4 != 0) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + "writeTagEPC writeTag false");
            mDataListener.onWriteTag(false);
            return;
        }
        // 在数据前加上 PC 字，其中包含 EPC 的字长度
        int sum = str.length() / 4;
        // The word count is shifted left by 3 into the PC high byte. For example, a 12-byte EPC
        // gives sum 6, and 6 << 3 = 48 = 0x30, so the prefix is 3000 and writeTag writes 7 words.
        // A result below 16 has one hex digit and is padded; sum 1 gives 08.
        String eW = Integer.toString((sum & 0xFF) << 3, 16);

        if (eW.length() == 2) {
            eW = Integer.toString((sum & 0xFF) << 3, 16);
        } else {
            eW = "0" + Integer.toString((sum & 0xFF) << 3, 16);
        }
        // The low byte of the PC word is always written as 00.
        eW += "00";
        str = eW + str;
        if (password == null) {
            writeTag(1, 1, sum + 1, DataUtils.hexStrToByte(str), null, originEpc);
        } else {
            writeTag(1, 1, sum + 1, DataUtils.hexStrToByte(str), password, originEpc);
        }

        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " writeTagEPC");
    }

    /**
     * 锁定标签
     *
     * @param lockBank  位置
     * @param lockType  锁定或解锁
     * @param password  密码 8 个 16 进制
     * @param originEpc 原始EPC
     */
    public void lockTag(int lockBank, int lockType, byte[] password, byte[] originEpc) {

        // Locks or unlocks lockBank on the tag with originEpc. Every back end except R10 calls
        // onLockTag with lockType 0 for success and 1 for failure, not with the requested lock
        // state. R10's module callback maps its own code into the same 0-or-1 field.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " lockTag" + " bank:" + lockBank + " lockType:" + lockType +
                " password:" + (printDataLog(password) == null ? null : "******") + " originEpc:" + printDataLog(originEpc));
        LockTag lock = new LockTag();
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " lockTag isNull");
            return;
        }
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                if (moduleController == null) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " lockTag moduleController is null");
                    return;
                }
                moduleController.moduleLockTag(lockBank, lockType, password, originEpc);
            } else
                /*===R20===*/
                if (model.equals("R20")) {
                    if (mDevice == null) {
                        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " lockTag mDevice is null");
                        return;
                    }
                    // 解锁时参数在锁定参数基础上加 10
                    int lockStatus;
                    // lockType 1 selects the lock codes; any other value selects the unlock codes.
                    // Bank 3 gives 0 or 10, bank 0 gives 3 or 13, and banks 1, 2 and any other
                    // bank give 1 or 11.
                    if (lockType == 1) {
                        switch (lockBank) {
                            case 1:
                                lockStatus = 1;
                                break;
                            case 2:
                                lockStatus = 1;
                                break;
                            case 3:
                                lockStatus = 0;
                                break;
                            case 0:
                                lockStatus = 3;
                                break;
                            default:
                                lockStatus = 1;
                                break;
                        }
                    } else {
                        switch (lockBank) {
                            case 1:
                                lockStatus = 11;
                                break;
                            case 2:
                                lockStatus = 11;
                                break;
                            case 0:
                                lockStatus = 13;
                                break;
                            case 3:
                                lockStatus = 10;
                                break;
                            default:
                                lockStatus = 11;
                                break;
                        }
                    }
                    // The password is passed as given, without a zero default when it is null.
                    boolean ret = mDevice.lockTag(originEpc, password, lockStatus);
                    if (ret) {
                        lock.setLockType(0);
                        mDataListener.onLockTag(lock);
                    } else {
                        lock.setLockType(1);
                        mDataListener.onLockTag(lock);
                    }
                } else
                    /*===R15===*/
                    if (model.equals("R15")) {
                        if (iuhfService == null) {
                            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " lockTag iuhfService is null");
                            return;
                        }
                        // This R15 path fetches a second service from UHFManager and opens it
                        // before locking, rather than using iuhfService. It hex-encodes the
                        // password without a null default.
                        String pwd = DataUtils.byteToHexStr(password);
                        int lockStatus = 0;
                        if (lockType == 1) {
                            lockStatus = 0;
                        } else {
                            lockStatus = 1;
                        }
                        IUHFService local = UHFManager.getUHFService(context);
                        local.openDev();
                        // Banks are renumbered for the driver: 3 becomes 1, 0 becomes 4, and 1 and
                        // 2 are unchanged. The R35/R30 branch below uses the same mapping.
                        int bank = lockBank;
                        if (lockBank == 3) {
                            bank = 1;
                        } else if (lockBank == 0) {
                            bank = 4;
                        }

                        int ret = local.setLock(lockStatus, bank, pwd);
                        if (ret == 0) {
                            lock.setLockType(0);
                            mDataListener.onLockTag(lock);
                        } else {
                            lock.setLockType(1);
                            mDataListener.onLockTag(lock);
                        }
                    } else
                        /*===R35||R30===*/
                        if (model.equals("R35") || model.equals("R30")) {
                            int bank = lockBank;
                            if (lockBank == 3) {
                                bank = 1;
                            } else if (lockBank == 0) {
                                bank = 4;
                            }
                            // The lock status is 0 for lockType 1 and 2 for anything else. A
                            // result of 0 from the SDK means success.
                            int lockStatus = 2;
                            if (lockType == 1) {
                                lockStatus = 0;
                            }
                            String epc = DataUtils.byteToHexStr(originEpc);
                            String pwd = "00000000";
                            if (password != null) {
                                pwd = DataUtils.byteToHexStr(password);
                            }
                            int ret = RFIDSDKManager.getInstance().getRfidManager().lockTag(epc, pwd, bank, lockStatus);
                            if (ret == 0) {
                                lock.setLockType(0);
                                mDataListener.onLockTag(lock);
                            } else {
                                lock.setLockType(1);
                                mDataListener.onLockTag(lock);
                            }
                        }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " lockTag");
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " lockTag not connect");
            Error errInfo = new Error();
            errInfo.setErr_status(-4);
            if (mDataListener != null) {
                mDataListener.onError(errInfo);
            }

        }
    }

    /**
     * 搜索EPC
     *
     * @param epc   对应 EPC
     * @param power 搜索时需要调整的功率
     */
    public void startSearchEpc(String epc, int power) {

        // Starts an inventory in search mode. Setting the flag and target first makes every later
        // tag callback go to searchInventoryEpc(), which reports only the target's signal level
        // through onSearchData. Each back end applies power before its inventory starts.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " startSearchEpc" + " epc:" + epc + " power:" + power);
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " startSearchEpc isNull");
            return;
        }
        if (isConnectSuccess) {
            isSearch = true;
            search_epc = epc;
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                if (moduleController == null) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " startSearchEpc moduleController is null");
                    return;
                }
                // Key 0 is power, as in setPower(). stopSearchEpc() does not restore the previous
                // power, so the new value stays in effect after the search.
                moduleController.moduleSetParameters(0, power);
                moduleController.moduleInventoryTag();
            }
            /*===R15===*/
            if (model.equals("R15")) {
                if (iuhfService == null) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " startSearchEpc iuhfService is null");
                    return;
                }
                iuhfService.setAntennaPower(power);
                iuhfService.selectCard(1, "", false);
                iuhfService.inventoryStart();
            } else
                /*===R20===*/
                if (model.equals("R20")) {
                    if (mDevice == null) {
                        return;
                    }
                    // R20List is not cleared here. In search mode the thread uses m_count, not
                    // R20List, to decide when to report the target.
                    mDevice.setPower(power);
                    boolean ret = mDevice.inventoryStart();
                    if (ret) {
                        mInventoryStart = true;
                        mInventoryThread = new Thread(mInventoryRunable);
                        mInventoryThread.start();
                    }
                } else
                    /*===R35||R30===*/
                    if (model.equals("R35") || model.equals("R30")) {
                        RFIDSDKManager.getInstance().getRfidManager().setOutputPower(power);
                        RfidParameter params = RFIDSDKManager.getInstance().getRfidManager().getInventoryParameter();
                        RFIDSDKManager.getInstance().getRfidManager().startInventory(params.Session);
                    }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " startSearchEpc");
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " startSearchEpc not connect");
            Error errInfo = new Error();
            errInfo.setErr_status(-4);
            if (mDataListener != null) {
                mDataListener.onError(errInfo);
            }

        }
    }

    /**
     * 停止搜索EPC
     */
    public void stopSearchEpc() {

        // Leaves search mode and stops the inventory, with no onStopScanTag. Once connected,
        // isSearch is cleared on every model except R20 when no polling thread exists. R10 also
        // empties the module's tag list.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " stopSearchEpc");

        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " stopSearchEpc");
            return;
        }
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                if (moduleController == null) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " stopSearchEpc moduleController is null");
                    return;
                }
                isSearch = false;
                moduleController.moduleStopInventoryTag();
                moduleController.tagList.clear();
            }
            /*===R15===*/
            if (model.equals("R15")) {
                if (iuhfService == null) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " stopSearchEpc iuhfService is null");
                    return;
                }
                isSearch = false;
                iuhfService.inventoryStop();
            } else
                /*===R20===*/
                if (model.equals("R20")) {
                    if (mDevice == null) {
                        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " stopSearchEpc mDevice is null");
                        return;
                    }
                    if (mInventoryThread != null) {
                        mInventoryThread.interrupt();
                        mInventoryThread = null;
                        mInventoryStart = false;
                        isSearch = false;
                        // Resetting m_count means the next search reports the target again as soon
                        // as its read count is above 0.
                        m_count = 0;
                    }
                    mDevice.inventoryStop();
                } else
                    /*===R35||R30===*/
                    if (model.equals("R35") || model.equals("R30")) {
                        isSearch = false;
                        RFIDSDKManager.getInstance().getRfidManager().stopInventory();
                    }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " stopSearchEpc");
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " stopSearchEpc not connect");
            Error errInfo = new Error();
            errInfo.setErr_status(-4);
            if (mDataListener != null) {
                mDataListener.onError(errInfo);
            }

        }
    }

    /**
     * R10 模块复位操作
     *
     * @return InformationSet 复位结果信息
     */
    public InformationSet refreshRFIDModule() {

        // Only R10 and PDA support a reset. It calls moduleRefreshModule() and reports key 99 as
        // success. Other connected models get -5, and not-connected gets -4; each is also sent
        // through onSetParameters. A null R10 controller returns the object with only key 99 set
        // and no callback.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " refreshRFIDModule");
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " refreshRFIDModule isNull");
            return null;
        }
        InformationSet set = new InformationSet();
        if (isConnectSuccess) {
            set.setKey(99);
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                if (moduleController == null) {
                    return set;
                }
                moduleController.moduleRefreshModule();
                set.setErr_status(0);
                set.setSuccess(true);
                set.setValue(0);
                mDataListener.onSetParameters(set);

                DsLog.SetDsDataLog(mContext.getString(R.string.out) + " refreshRFIDModule");
                return set;
            }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " refreshRFIDModule -5");
            set.setErr_status(-5);
            set.setSuccess(false);
            set.setValue(0);
            mDataListener.onSetParameters(set);
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " refreshRFIDModule not connect");
            set.setErr_status(-4);
            set.setSuccess(false);
            set.setValue(0);
            mDataListener.onSetParameters(set);
        }
        return set;
    }

    /**
     * R10 清除当前标签
     */
    public void clearTag() {
        // Empties the R10 module's tag list. On other connected models it does nothing and reports
        // nothing.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " clearTag");
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " clearTag isNull");
            return;
        }
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                if (moduleController == null) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " clearTag moduleController is null");
                    return;
                }
                moduleController.tagList.clear();
            }
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " clearTag not connect");
            Error errInfo = new Error();
            errInfo.setErr_status(-4);
            if (mDataListener != null) {
                mDataListener.onError(errInfo);
            }

        }
    }

    /**
     * 配置模块信息
     *
     * @param key   对应       key
     * @param value 对应     value
     * @return InformationSet 操作结果
     */
    public InformationSet setRFIDConfig(int key, int value) {
        // Dispatches key to one setter; most setters also call onSetParameters themselves. An
        // unknown key returns an empty InformationSet with no callback.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " setRFIDConfig" + " key:" + key + " value:" + value);
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setRFIDConfig isNull");
            return null;
        }
        InformationSet set = new InformationSet();
        if (isConnectSuccess) {
            switch (key) {
                case Config.PARA_POWER:
                    set = setPower(value);
                    break;
                case Config.PARA_REGION:
                    set = setRegion(value);
                    break;
                case Config.PARA_SESSION:
                    set = setSession(value);
                    break;
                case Config.PARA_QVALUE:
                    set = SetQ(value);
                    break;
                case Config.PARA_ENABLE_TID:
                    set = setEnableTID(value);
                    break;
                case Config.PARA_BEEP:
                    set = setBeep(value);
                    break;
            }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setRFIDConfig err_status:" + set.getErr_status());
            return set;
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setRFIDConfig not connect");
            set.setSuccess(false);
            set.setErr_status(-4);
            mDataListener.onSetParameters(set);
        }
        return set;
    }

    /**
     * 获取模块信息
     *
     * @param key 查询 key
     * @return ObtainedInformation 查询 key获取结果
     */
    public ObtainedInformation getRFIDConfig(int key) {
        // Dispatches key to one getter. Most R10 getters return after their wait and leave the
        // listener notice to the module's onGetParameters callback. Other back ends call
        // onGetParameters directly. An unknown key returns an empty ObtainedInformation.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " getRFIDConfig key:" + key);
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " getRFIDConfig isNull");
            return null;
        }
        ObtainedInformation obtainedInformation = new ObtainedInformation();
        if (isConnectSuccess) {
            switch (key) {
                case Config.PARA_POWER:
                    obtainedInformation = getPower();
                    break;
                case Config.PARA_REGION:
                    obtainedInformation = getRegion();
                    break;
                case Config.PARA_SESSION:
                    obtainedInformation = getSession();
                    break;
                case Config.PARA_QVALUE:
                    obtainedInformation = GetQ();
                    break;
                case Config.PARA_ENABLE_TID:
                    obtainedInformation = getEnableTID();
                    break;
                case Config.PARA_TEMPERATURE:
                    obtainedInformation = getTemperature();
                    break;
                case Config.PARA_HANDLER_BATTERY:
                    obtainedInformation = getHandlerBettery();
                    break;
            }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " getRFIDConfig err_status:" + obtainedInformation.getErr_status()
                    + " value:" + obtainedInformation.getValue() + " key:" + obtainedInformation.getKey());
            return obtainedInformation;
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " getRFIDConfig not connect");
            obtainedInformation.setSuccess(false);
            obtainedInformation.setErr_status(-4);
            mDataListener.onGetParameters(obtainedInformation);
            return obtainedInformation;
        }
    }

    /**
     * 获取电池电量信息
     *
     * @return 电池电量
     */
    private int ReceiverLevelInfo(android.content.Context context) {
        // 获得广播中的电量信息
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Registering a null receiver for the sticky battery broadcast returns its last Intent
        // without keeping a registration. The raw EXTRA_LEVEL is returned without scaling, and is
        // 0 when the extra is absent.
        return intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    /**
     * R10 单独获取 天线开启状态
     *
     * @return 操作结果
     */
    public ObtainedInformation getAntennasEnable() {
        // For R10 this only triggers the query: the antenna states arrive later through
        // onCheckAntennasEnable, and the returned object holds defaults. Other models get -5, and
        // not-connected gets -4; both return without any listener call.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " getAntennasEnable ");
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " getAntennasEnable isNull");
            return null;
        }
        ObtainedInformation obtainedInformation = new ObtainedInformation();
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                moduleController.moduleCheckAntennasEnable();
                DsLog.SetDsDataLog(mContext.getString(R.string.out) + " getAntennasEnable");
                return obtainedInformation;
            }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " getAntennasEnable err_status:-5");
            obtainedInformation.setErr_status(-5);
            obtainedInformation.setSuccess(false);
            obtainedInformation.setValue(0);
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " getAntennasEnable not connect");
            obtainedInformation.setErr_status(-4);
            obtainedInformation.setSuccess(false);
            obtainedInformation.setValue(0);
        }
        return obtainedInformation;
    }

    /**
     * R10 设置天线开启状态
     *
     * @param ants 天线数组
     * @return 操作结果
     */
    public InformationSet setAntennasEnable(int[] ants) {
        // The byte copy feeds only the log line; the module receives the original int array. ants
        // must not be null.
        byte[] ants_byte = new byte[ants.length];
        for (int i = 0; i < ants.length; i++) {
            ants_byte[i] = (byte) ants[i];
        }
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " setAntennasEnable ants_byte:" + printDataLog(ants_byte));
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setAntennasEnable isNull");
            return null;
        }
        InformationSet set = new InformationSet();
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                // R10 returns success at once without a listener call; the module's actual result
                // comes through onSetAntennasEnable. Other connected models get -5 through
                // onSetParameters. Not-connected returns -4 without a callback.
                moduleController.moduleSetAntennasEnable(ants);
                set.setErr_status(0);
                set.setSuccess(true);
                set.setValue(0);
                DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setAntennasEnable");
                return set;
            }
            set.setErr_status(-5);
            set.setSuccess(false);
            set.setValue(0);
            mDataListener.onSetParameters(set);
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setAntennasEnable -5");
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setAntennasEnable not connect");
            set.setErr_status(-4);
            set.setSuccess(false);
            set.setValue(0);
        }
        return set;
    }

    /**
     * R10 设置 RSSi 范围
     *
     * @param rssiMin 最小值
     * @param rssiMax 最大值
     * @return InformationSet 操作结果
     */
    public InformationSet setRssiRange(float rssiMin, float rssiMax) {
        // Only R10 and PDA pass the range to the module. They call onSetRssiRange at once, and the
        // module's onSetRssiRange callback also forwards to the listener. Every other connected
        // model, named here or not, ends with -5 through onSetParameters.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " setRssiRange" + " rssiMin:" + rssiMin + " rssiMax:" + rssiMax);
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setRssiRange isNull");
            return null;
        }
        InformationSet set = new InformationSet();
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setRssiRange errstatus:" + 0);
                moduleController.moduleSetRssiRange(rssiMin, rssiMax);
                mDataListener.onSetRssiRange();
                return set;
            } else
                /*===R15===*/
                if (model.equals("R15")) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setRssiRange errstatus:" + -5);
                } else
                    /*===R20===*/
                    if (model.equals("R20")) {
                        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setRssiRange errstatus:" + -5);
                    } else
                        /*===R35||R30===*/
                        if (model.equals("R35") || model.equals("R30")) {
                            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setRssiRange errstatus:" + -5);
                        } else {
                            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setRssiRange errstatus:" + -5);
                        }
            set.setErr_status(-5);
            set.setSuccess(false);
            set.setValue(0);
            mDataListener.onSetParameters(set);
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setRssiRange not connect");
            set.setErr_status(-4);
            set.setSuccess(false);
            set.setValue(0);
            mDataListener.onSetParameters(set);
        }
        return set;
    }

    /**
     * R10 获取 RSSI 范围
     *
     * @return ObtainedInformation 操作结果
     */
    public ObtainedInformation getRssiRange() {
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " getRssiRange");
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " getRssiRange isNull");
            return null;
        }
        ObtainedInformation obtainedInformation = new ObtainedInformation();
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                // Uses the same wait as the R10 getters: the request is sent, the thread sleeps
                // 500 ms, and the range is read from rssiMIN and rssiMAX. onGetRssiRange does not
                // interrupt this thread, and it notifies the listener itself, so the listener
                // hears the range twice. Other connected models return a default object with no
                // error code and no callback.
                mainThread = Thread.currentThread();
                moduleController.moduleGetRssiRange();
                sleep(500);
                RssiRange rssiRange = new RssiRange();
                rssiRange.setRssiMin(rssiMIN);
                rssiRange.setRssiMax(rssiMAX);
                mDataListener.onGetRssiRange(rssiRange);
                obtainedInformation.setSuccess(true);
                DsLog.SetDsDataLog(mContext.getString(R.string.out) + " getRssiRange");
                return obtainedInformation;
            }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " getRssiRange -5");
        } else {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " getRssiRange not connect");
            obtainedInformation.setErr_status(-4);
            obtainedInformation.setSuccess(false);
        }
        return obtainedInformation;
    }


    /**
     * 设置单个筛选条件
     *
     * @param matchingData 匹配数据
     * @param bank         bank 位置，取值 1~3
     * @param startAddr    开始地址
     * @param enable       是否启用
     * @param matchingLen  匹配长度
     * @return 操作结果
     */
    public boolean setSingleSelectors(String matchingData, int bank, int startAddr, boolean enable, int matchingLen) {

        // Sets or clears one tag filter. Only R20 and R15 support it; other models return false.
        // R20 packs bank, start address, byte length of matchingData, matchingLen and then the
        // data bytes into parameter 31.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " setSingleSelectors ");
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setSingleSelectors isNull");
            return false;
        }
        if (isConnectSuccess) {
            /*===R20===*/
            if (model.equals("R20")) {
                boolean ret = false;
                if (enable) {
                    // When enabling on R20, only banks 1 to 3 are accepted.
                    if (bank < 1 || bank > 3) {
                        return false;
                    }
                    byte[] data = new byte[255];
                    data[0] = (byte) bank;
                    data[1] = (byte) startAddr;
                    // This is the byte count of the hex data; 8 hex characters give 4. data[2] is
                    // a signed byte, so data longer than 127 bytes gives a negative count that
                    // cannot match temp.length, and the method returns false. Both sides drop an
                    // odd trailing hex character.
                    data[2] = (byte) (matchingData.length() / 2);
                    data[3] = (byte) matchingLen;
                    byte[] temp = getHexByteArray(matchingData);
                    if (data[2] == temp.length) {
                        System.arraycopy(temp, 0, data, 4, data[2]);
                        ret = mDevice.setParamBytes(31, data);
                        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setSingleSelectors " + ret);
                        return ret;
                    }
                    return false;
                } else {
                    // Disabling sends null for parameter 31.
                    ret = mDevice.setParamBytes(31, null);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setSingleSelectors " + ret);
                    return ret;
                }
            } else
                /*===R15===*/
                if (model.equals("R15")) {
                    // R15 numbers banks one lower: 1 becomes 0, 2 becomes 1, 3 becomes 2, and any
                    // other bank returns false. setFil reports success as 1, not 0.
                    int selectBank = -1;
                    if (bank == 1) {//bank 与用户输入 bank 不一致时，需要转换
                        selectBank = 0;
                    } else if (bank == 2) {
                        selectBank = 1;
                    } else if (bank == 3) {
                        selectBank = 2;
                    } else {
                        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setSingleSelectors false");
                        return false;
                    }
                    int res = iuhfService.setFil(selectBank, matchingData, String.valueOf(startAddr), enable, matchingLen);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setSingleSelectors " + (res == 1));
                    return res == 1;
                }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setSingleSelectors false");
            return false;
        }
        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setSingleSelectors not connect");
        return false;
    }

    /**
     * Upper-cases the text and parses each pair of hex digits; for example, a1ff gives 0xA1 0xFF.
     * An odd trailing digit is ignored. An empty string returns null. The array is sized before
     * the null check, so a null argument throws.
     */
    private static byte[] getHexByteArray(String value) {
        byte[] bytes = new byte[value.length() / 2];
        if (value != null && !value.equals("")) {
            value = value.toUpperCase();
            int iLen = value.length() / 2;
            char[] charValue = value.toCharArray();

            for (int i = 0; i < iLen; i++) {
                int iValue = (HexUtils.charToByte(charValue[i * 2]) << 4) | HexUtils.charToByte(charValue[i * 2 + 1]);
                bytes[i] = (byte) iValue;
            }
            return bytes;
        } else {
            return null;
        }
    }

    /**
     * Passes the selector strings to R15 with a fixed second argument of 0; a result of 0 means
     * success. Every other case returns false, including not connected.
     */
    public boolean setMultiSelectors(String[] params) {
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " setMultiSelectors false");
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setMultiSelectors isNull");
            return false;
        }
        if (isConnectSuccess) {
            /*===R15===*/
            if (model.equals("R15")) {
                int res = iuhfService.setMultiSelectors(params, 0);
                if (res == 0) {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setMultiSelectors true");
                    return true;
                } else {
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setMultiSelectors false");
                    return false;
                }
            }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setMultiSelectors false");
            return false;
        }
        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setMultiSelectors false");
        return false;
    }

    /**
     * 切换盘点模式
     *
     * @param invMode 盘点方式
     * @return 结果
     */
    public int switchInvMode(int invMode) {
        // R15 only. Returns the driver's code, -1 for other models or a missing handle, and -4
        // when not connected. Mode 3 first sets Gen2 target 2, maximum antenna power and query
        // group (0, 1, 0), waits 100 ms and then switches. Power stays at maximum afterwards.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " switchInvMode" + " mode:" + invMode);
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " switchInvMode isNull");
            return -1;
        }
        if (isConnectSuccess) {
            /*===R15===*/
            if (model.equals("R15")) {
                if (invMode == 3) {
                    iuhfService.setGen2Target(2);
                    int maxPower = iuhfService.getMaxAntennaPower();
                    iuhfService.setAntennaPower(maxPower);
                    iuhfService.setQueryTagGroup(0, 1, 0);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int res = iuhfService.switchInvMode(3);
                    System.out.println("设置" + invMode);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " switchInvMode " + res);
                    return res;

                } else {
                    int res = iuhfService.switchInvMode(invMode);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " switchInvMode " + res);
                    return res;
                }
            }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " switchInvMode err_status:" + -1);
            return -1;
        }
        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " switchInvMode not connect");
        return -4;
    }

    /**
     * 设置盘点区域扩展
     *
     * @param bank        bank 位置
     * @param startWord   开始地址
     * @param wordLength  选取长度
     * @param accessPsd   访问密码
     * @param reverse_cmp 是否启用
     * @return 操作结果
     */
    public boolean setParamBytes(int bank, int startWord, int wordLength, byte[] accessPsd, boolean reverse_cmp) {
        // Enables (reverse_cmp true) or clears the inventory area extension on R20, R15 and
        // R35/R30; other models return false. Each back end numbers banks differently, as remapped
        // below. The access password is logged unmasked.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " setParamBytes" + " bank:" + bank + " startAddress:" + startWord + " length:" + wordLength + " password:" + printDataLog(accessPsd) + " isAdd:" + reverse_cmp);
        if (isNull()) {
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setParamBytes isNull");
            return false;
        }
        if (isConnectSuccess) {
            /*===R20===*/
            if (model.equals("R20")) {
                boolean ret = false;
                if (reverse_cmp) {
                    // R20 renumbers banks: 1 becomes 0, 4 becomes 1, and others are unchanged.
                    int iBank = bank;
                    if (bank == 1) {//bank 与用户输入 bank 不一致时，需要转换
                        iBank = 0;
                    }
                    if (bank == 4) {
                        iBank = 1;
                    }

                    byte[] data = new byte[255];
                    data[0] = (byte) iBank;
                    // The start word is doubled to a byte offset; word 3 gives 6. The byte cast on
                    // 2 does not change the product. accessPsd must not be null and is copied from
                    // index 3 onward.
                    data[1] = (byte) (startWord * (byte) 2);
                    data[2] = (byte) wordLength;

                    for (int i = 0; i < accessPsd.length; i++) {
                        data[i + 3] = accessPsd[i];
                    }
                    ret = mDevice.setParamBytes(30, data);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setParamBytes " + ret);
                    return ret;
                } else {
                    // Sending null for parameter 30 clears it.
                    ret = mDevice.setParamBytes(30, null);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setParamBytes " + ret);
                    return ret;
                }
            }
            /*===R15===*/
            if (model.equals("R15")) {
                int invResult = -1;
                if (reverse_cmp) {
                    // R15 rejects bank 4 and maps 1 to -1, 2 to 1 and 3 to 2.
                    if (bank == 4) {
                        return false;
                    }
                    if (bank == 1) {
                        bank = -1;
                    } else if (bank == 2) {
                        bank = 1;
                    } else if (bank == 3) {
                        bank = 2;
                    }

                    invResult = iuhfService.setInvMode(bank, startWord, wordLength);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setParamBytes " + (invResult == 0));
                    return invResult == 0;
                } else {
                    // A clear on R15 sends zeros for bank, start and length.
                    invResult = iuhfService.setInvMode(0, 0, 0);
                    DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setParamBytes " + (invResult == 0));
                    return invResult == 0;
                }
            } else
                /*===R35||R30===*/
                if (model.equals("R35") || model.equals("R30")) {
                    if (reverse_cmp) {
                        // R35/R30 accept only banks 2 and 3 as Memory. Banks 1 and 4 return false,
                        // and any other bank leaves Memory unassigned. Length is wordLength halved
                        // (6 gives 3), while WordPtr takes startWord unchanged. This path writes
                        // no exit log.
                        RfidParameter params = new RfidParameter();
                        params.IvtType = 1;
                        if (bank == 4) {
                            return false;
                        }
                        if (bank == 1) {
                            return false;
                        }
                        if (bank == 2) {
                            params.Memory = 2;
                        } else if (bank == 3) {
                            params.Memory = 3;
                        }
                        params.Length = wordLength / 2;
                        params.WordPtr = startWord;
                        int resCode = RFIDSDKManager.getInstance().getRfidManager().setInventoryParameter(params);
                        return resCode == 0;
                    } else {
                        // Unlike setSession(), which edits the current parameters, clearing builds
                        // a new RfidParameter with only IvtType and Memory set to 0.
                        RfidParameter params = new RfidParameter();
                        params.IvtType = 0;
                        params.Memory = 0;
                        int resCode = RFIDSDKManager.getInstance().getRfidManager().setInventoryParameter(params);
                        return resCode == 0;
                    }
                }
            DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setParamBytes false");
            return false;
        }
        DsLog.SetDsDataLog(mContext.getString(R.string.out) + " setParamBytes not connect");
        return false;
    }


    /**
     * 创建实例
     *
     * @param context             上下文对象
     * @param dataListener         获取各类操作结果监听
     */
    private void create(android.content.Context context, final DataListener dataListener) {

        // Binds context and listener, then opens the back end for model and runs verifyLicense().
        // That check's onConnect is the outcome the caller receives. Only R10 learns
        // isConnectSuccess asynchronously; the others set it before the license check. Unknown
        // models get onConnect with -9. If the R35/R30 SDK's connect() returns false, no onConnect
        // is sent.
        DsLog.SetDsDataLog(mContext.getString(R.string.enter) + " create");

        this.context = context;
        mDataListener = dataListener;
        /*===R10===*/
        if (model.equals("R10") || model.equals("PDA")) {
            // The adapter turns each ModuleController callback into DataListener calls. They all
            // read mDataListener at call time, so a later connect() with a new listener takes
            // over.
            moduleController = ModuleController.getInstance(context, new ModuleController.DataListener() {

                /**
                 *  服务启动
                 */
                @Override
                public void onServiceStarted() {
                    super.onServiceStarted();
                    DsLog.SetDsDataLog("onServiceStarted");
                    mDataListener.onServiceStarted();
                }

                /**
                 * 连接失败
                 */
                @Override
                public void onError() {
                    Error errInfo = new Error();
                    // -6 here is the module's connect error, the same code verifyLicense() uses
                    // for an unreadable license file.
                    errInfo.setErr_status(-6);
                    DsLog.SetDsDataLog("onError -6");
                    mDataListener.onError(errInfo);
                }

                /**
                 * 连接结果
                 *
                 * @param flag 是否连接成功
                 */
                @Override
                public void onConnect(boolean flag) {
                    // This is the only place R10 sets isConnectSuccess; until the module calls it,
                    // operations report -4.
                    isConnectSuccess = flag;

                    DsLog.SetDsDataLog("onConnect " + flag);
                }

                /**
                 * 断开结果
                 *
                 * @param flag 是否断开
                 */
                @Override
                public void onDisConnect(boolean flag) {
                    if (mDataListener != null) {
                        mDataListener.onDisConnect();
                    }
                    DsLog.SetDsDataLog("onDisConnect " + flag);
                }

                // Unlike onInventoryTag, this handler ignores search mode and converts rssi
                // through getSignalLevel before reporting.
                @Deprecated
                @Override
                public void onInventoryNewTag(byte[] epc_tid, byte[] epc, byte[] tid, byte[] userData, byte userData_len, float rssi, float frequency) {
                    super.onInventoryNewTag(epc_tid, epc, tid, userData, userData_len, rssi, frequency);
                    TagScanData tagData;
                    int levelInfo = getSignalLevel(rssi);
                    tagData = new TagScanData(epc, tid, userData, userData_len, levelInfo, null);

                    DsLog.SetDsDataLog("onInventoryNewTag" + " epcTid:" + printDataLog(epc_tid) +
                            " epc:" + printDataLog(epc) + " tid:" + printDataLog(tid) +
                            " pc:" + printDataLog(userData) + " count:" + userData_len + " rssi:" + rssi + " freq:" + frequency);

                    mDataListener.onScanTag(tagData);
                }

                @Override
                public void onInventoryTag(byte[] epc_tid, byte[] epc, byte[] tid, byte[] userData, byte userData_len, float rssi, float frequency) {
                    super.onInventoryTag(epc_tid, epc, tid, userData, userData_len, rssi, frequency);
                    TagScanData tagData;

                    DsLog.SetDsDataLog("onInventoryTag" + " epcTid:" + printDataLog(epc_tid) + " epc:" + printDataLog(epc)
                            + " tid:" + printDataLog(tid) + " pc:" + printDataLog(userData)
                            + " count:" + userData_len + " rssi:" + rssi + " freq:" + frequency);
                    // In search mode only the target EPC is reported, through onSearchData.
                    // Otherwise the raw rssi is truncated to int and passed on with the tag.
                    if (isSearch) {
                        searchInventoryEpc(epc, rssi);
                    } else {
                        tagData = new TagScanData(epc, tid, userData, userData_len, (int) rssi, null);
                        mDataListener.onScanTag(tagData);
                    }
                }

                /**
                 * 读结果
                 *
                 * @param tagData 读到的数据
                 */
                @Override
                public void onReadTag(byte[] tagData) {
                    super.onReadTag(tagData);
                    DsLog.SetDsDataLog("onInventoryTag" + " tagData:" + printDataLog(tagData));
                    // A null read result is forwarded as a null ReadData rather than an empty one,
                    // so listeners must handle null.
                    if (tagData == null) {
                        if (mDataListener != null) {
                            mDataListener.onReadTag(null);
                        }
                    } else {
                        ReadData result = new ReadData();
                        result.setData(tagData);
                        if (mDataListener != null) {
                            mDataListener.onReadTag(result);
                        }
                    }
                }

                /**
                 * 设置蜂鸣器
                 */
                @Override
                public void onSetBeep() {
                    super.onSetBeep();
                    DsLog.SetDsDataLog("onSetBeep");
                }

                /**
                 * 读取参数
                 *
                 * @param key 哪一个参数
                 * @param value 参数值
                 */
                @Override
                public void onGetParameters(int key, int value) {
                    super.onGetParameters(key, value);
                    DsLog.SetDsDataLog("onGetParameters: key=" + key + ", value=" + value);
                    // Keys 0 to 6 match the setter keys and the static caches that the R10 getters
                    // read. Any other key still reaches the listener but updates nothing.
                    switch (key) {
                        case 0:
                            power = value;
                            break;
                        case 1:
                            region = value;
                            // The module's region code is stored raw and mapped for the listener:
                            // 0 stays 0, 1 stays 1, and 4 becomes 2, mirroring setRegion(). Any
                            // other code is passed through unchanged.
                            if (value == 0) {
                                value = 0;
                            } else if (region == 1) {
                                value = 1;
                            } else if (region == 4) {
                                value = 2;
                            }
                            break;
                        case 2:
                            session = value;
                            break;
                        case 3:
                            qValue = value;
                            break;
                        case 4:
                            enableTid = value;
                            break;
                        case 5:
                            temperature = value;
                            break;
                        case 6:
                            HandlerBettery = value;
                            break;
                    }
                    // The cache is written before this interrupt, which wakes the last R10 getter
                    // from its 500 ms sleep so it reads the fresh value. Reversing the order would
                    // let the getter read a stale value.
                    mainThread.interrupt();
                    ObtainedInformation information = new ObtainedInformation();
                    information.setKey(key);
                    information.setErr_status(0);
                    information.setSuccess(true);
                    information.setValue(value);
                    mDataListener.onGetParameters(information);
                }

                /**
                 * 读取 power范围
                 *
                 * @param powerMin 最小功率
                 * @param powerMax 最大功率
                 */
                @Override
                public void onGetPowerRange(int powerMin, int powerMax) {
                    // The power range is only logged, not forwarded.
                    DsLog.SetDsDataLog("onGetPowerRange: powerMin=" + powerMin + ", powerMax=" + powerMax);
                }

                /**
                 * 设置单个参数结果
                 *
                 * @param paraKey   哪一个参数
                 * @param isSuccess 操作结果
                 */
                @Override
                public void onSetParameters(int paraKey, boolean isSuccess) {
                    super.onSetParameters(paraKey, isSuccess);
                    DsLog.SetDsDataLog("onSetParameters: paraKey=" + paraKey + ", isSuccess=" + isSuccess);
                    InformationSet set = new InformationSet();
                    set.setKey(paraKey);
                    // A failure is reported as -7, the same code the direct setters use when a
                    // setting is rejected.
                    if (isSuccess) {
                        set.setErr_status(0);
                    } else {
                        set.setErr_status(-7);
                    }
                    set.setSuccess(isSuccess);
                    mDataListener.onSetParameters(set);
                }

                /**
                 * 写入单个标签结果
                 *
                 * @param isSuccess 操作结果
                 */
                @Override
                public void onWriteTag(boolean isSuccess) {
                    super.onWriteTag(isSuccess);
                    DsLog.SetDsDataLog("onWriteTag: isSuccess=" + isSuccess);
                    mDataListener.onWriteTag(isSuccess);
                }

                /**
                 * 锁定标签结果
                 *
                 * @param lockType 锁定状态
                 */
                @Override
                public void onLockTag(int lockType) {
                    super.onLockTag(lockType);
                    // Module lock codes 1 and 0 both become 0, and any other code becomes 1, so
                    // the listener sees 0 or 1 as on the other back ends.
                    if (lockType == 1) {
                        lockType = 0;
                    } else if (lockType == 0) {
                        lockType = 0;
                    } else {
                        lockType = 1;
                    }
                    DsLog.SetDsDataLog("onWriteTag: lockType=" + lockType);
                    LockTag lock = new LockTag();
                    lock.setLockType(lockType);
                    mDataListener.onLockTag(lock);
                }

                /**
                 * 查询天线开启状态结果
                 *
                 * @param ants 天线开启状态
                 */
                @Override
                public void onCheckAntennasEnable(int[] ants) {
                    super.onCheckAntennasEnable(ants);
                    AntennasEnable enable = new AntennasEnable();
                    enable.setAnts(ants);
                    DsLog.SetDsDataLog("onCheckAntennasEnable");
                    mDataListener.onCheckAntennasEnable(enable);
                }

                /**
                 * 设置天线开启状态结果
                 *
                 * @param isSuccess 操作结果
                 */
                @Override
                public void onSetAntennasEnable(boolean isSuccess) {
                    super.onSetAntennasEnable(isSuccess);
                    DsLog.SetDsDataLog("onSetAntennasEnable is:" + isSuccess);
                    mDataListener.onSetAntennasEnable(isSuccess);
                }

                /**
                 * 查询 RSSI范围结果
                 *
                 * @param rssiMin 最小值
                 * @param rssiMax 最大值
                 */
                @Override
                public void onGetRssiRange(float rssiMin, float rssiMax) {
                    DsLog.SetDsDataLog("onGetRssiRange rssiMin:" + rssiMin + " rssiMax:" + rssiMax);
                    super.onGetRssiRange(rssiMin, rssiMax);
                    RssiRange rssiRange = new RssiRange();
                    rssiRange.setRssiMax(rssiMax);
                    rssiRange.setRssiMin(rssiMin);
                    // getRssiRange() reads these fields after its wait.
                    rssiMAX = rssiMax;
                    rssiMIN = rssiMin;
                    mDataListener.onGetRssiRange(rssiRange);
                }

                @Override
                public void onSetRssiRange() {
                    DsLog.SetDsDataLog("onSetRssiRange");
                    super.onSetRssiRange();
                    mDataListener.onSetRssiRange();
                }
            });
            verifyLicense();
        } else
            /*===R15===*/
            if (model.equals("R15")) {
                // The R15 service is opened and its listeners set before isConnectSuccess is
                // raised. openDev's result is only printed.
                iuhfService = UHFManager.getUHFService(context);
                int res = iuhfService.openDev();
                System.out.println(res);
                iuhfService.setOnInventoryListener(new OnSpdInventoryListener() {
                    @Override
                    public void getInventoryData(SpdInventoryData data) {
                        // Search mode parses the RSSI as a float. The scan path below uses
                        // Integer.valueOf, which accepts only whole-number text.
                        if (isSearch) {
                            searchInventoryEpc(DataUtils.hexStrToByte(data.getEpc()), Float.parseFloat(data.getRssi()));
                        } else {
                            TagScanData tagData;
                            byte[] epc = DataUtils.hexStrToByte(data.getEpc());
                            byte[] tid = DataUtils.hexStrToByte(data.getTid());
                            if (isBeeP) {
                                // The shared PlaySoundPool is fetched again for each reported tag
                                // while isBeeP is true.
                                playSoundPool = PlaySoundPool.getPlaySoundPool(context);
                                playSoundPool.playLaser();
                            }
                            // The R15 record's EPC and TID are hex and converted to bytes. PC and
                            // read count are passed through. The TID goes in the last TagScanData
                            // slot, and the second slot stays null.
                            tagData = new TagScanData(epc, null, data.getPc(), data.getReadCnt(), Integer.valueOf(data.getRssi()).intValue(), tid);
                            mDataListener.onScanTag(tagData);
                        }
                    }

                    @Override
                    public void onInventoryStatus(int i) {

                    }
                });
                iuhfService.setOnWriteListener(new OnSpdWriteListener() {
                    @Override
                    public void getWriteData(SpdWriteData data) {
                    }
                });
                isConnectSuccess = true;
                verifyLicense();

            } else
                /*===R20===*/
                if (model.equals("R20")) {
                    // UHFService is a singleton and is opened only when it is not already open, so
                    // repeated connect() calls reuse the open device.
                    mDevice = UHFService.getInstance();
                    try {
                        if (!mDevice.isOpen()) {
                            mDevice.open();
                        }
                        // The runnable is created here, but the polling thread is started only by
                        // startScanTag() or startSearchEpc().
                        mInventoryRunable = new InventoryRunable();
                        // Session 1 is pushed to the device only while the cached session is still
                        // 1. Parameter 7 is set to 1 on every open. setSession() writes the same
                        // parameter 1.
                        if (session == 1) {
                            mDevice.setParameters(1, 1);
                            session = 1;
                        }
                        mDevice.setParameters(7, 1);
                        isConnectSuccess = true;
                        verifyLicense();
                    } catch (NullPointerException e) {
                        // A NullPointerException from the driver during open is reported as
                        // err_status -8. isConnectSuccess is not set and the license check does
                        // not run.
                        Connect errInfo = new Connect();
                        errInfo.setErr_status(-8);   //R20 设备连接异常
                        mDataListener.onConnect(errInfo);
                    }
                } else
                    /*===R35||R30===*/
                    if (model.equals("R35") || model.equals("R30")) {
                        // The module is powered on before connecting.
                        RFIDSDKManager.getInstance().power(true);
                        boolean connect = RFIDSDKManager.getInstance().connect();
                        if (connect) {
                            //连接成功
                            if (connect) {
                                isConnectSuccess = true;
                                verifyLicense();
                                RFIDSDKManager.getInstance().getRfidManager().registerCallback(new IRfidCallback() {
                                    @Override
                                    public void onInventoryTag(String epc, String tid, String rssi) {
                                        Log.d("DevTag", epc + "   " + tid + " " + rssi);
                                        // EPC and TID arrive as hex strings and are parsed with
                                        // StringToByte, which throws on non-hex text.
                                        byte[] epcByte = StringToByte(epc);

                                        if (isSearch) {
                                            searchInventoryEpc(epcByte, Float.valueOf(rssi));
                                        } else {
                                            if (isBeeP) {
                                                playSoundPool = PlaySoundPool.getPlaySoundPool(context);
                                                playSoundPool.playLaser();
                                            }
                                            byte[] tidByte = StringToByte(tid);
                                            // The scan path negates the SDK's RSSI and fixes the
                                            // count at 1. The search path above passes the value
                                            // unnegated to getSignalLevel, whose R35/R30 scale
                                            // runs from 55 to 95.
                                            TagScanData tagData = new TagScanData(epcByte, null, null, 1, -Integer.valueOf(rssi), tidByte);
                                            mDataListener.onScanTag(tagData);
                                        }
                                    }

                                    @Override
                                    public void onInventoryTagEnd() {

                                    }
                                });
                            }
                        }
                    } else {
                        // 不支持的设备型号
                        Connect errInfo = new Connect();
                        // -9 marks a model that has no branch here. No driver is opened, and
                        // isNull() stays true.
                        errInfo.setErr_status(-9);
                        mDataListener.onConnect(errInfo);
                    }
    }

    /**
     * Splits the hex into pairs and parses each one; for example, E2 parses to 226, stored as byte
     * -30. Unlike StringToHex, invalid hex throws NumberFormatException. An odd last character
     * becomes a one-digit byte, and a null string throws at strs.length.
     */
    private byte[] StringToByte(String str) {

        String[] strs = StringToArr(str);
        byte[] bytes = new byte[strs.length];
        for (int i = 0; i < strs.length; i++) {
            byte b = (byte) StringToTenHex(strs[i]);
            bytes[i] = b;
        }
        return bytes;
    }

    /**
     * Parses base-16 text and throws NumberFormatException on invalid input.
     */
    public static int StringToTenHex(String str) {
        return Integer.parseInt(str, 16);
    }

    /**
     * Parses base-16 text and returns 0 for anything unparsable, so invalid hex becomes zero bytes
     * in readTag() and getR20Byte().
     */
    private static int StringToHex(String str) {
        try {
            return Integer.parseInt(str, 16);
        } catch (Exception e) {
            return 0;
        }
    }


    // 每两个字符拆分为一组
    private static String[] StringToArr(String data) {
        // A null string returns null, and an empty string gives an empty array.
        if (data == null) return null;

        // The pair count is rounded up for an odd length: ABC gives 2 slots, holding AB and C.
        int len = data.length() / 2;
        len = len * 2 < data.length() ? len + 1 : len;
        String[] sprites = new String[len];

        // An even index starts a slot, and an odd index completes it and advances pos.
        for (int i = 0, pos = 0; i < data.length(); i++) {
            if (i % 2 == 0) {
                sprites[pos] = "" + data.charAt(i);
            } else {
                sprites[pos] = sprites[pos] + data.charAt(i);
                pos++;
            }
        }
        return sprites;
    }

    /**
     * 搜索到目标 EPC 时回调其信号强度
     */
    private void searchInventoryEpc(byte[] epc, float rssi) {

        // Compares the hex EPC with search_epc without regard to case. On a match it sends the
        // signal level with err_status 0 through onSearchData; other tags are dropped. search_epc
        // must be set, or the call throws.
        String epc_temp = DataUtils.byteToHexStr(epc).toUpperCase();
        if (epc_temp.equals(search_epc.toUpperCase())) {
            int levelInfo = getSignalLevel(rssi);
            SearchData searchData = new SearchData();
            searchData.setSignalLevel(levelInfo);
            searchData.setErr_status(0);
            mDataListener.onSearchData(searchData);
        }
    }

    /**
     * 将标签的 RSSI 值换算为信号等级
     *
     * @return 信号等级
     */
    private int getSignalLevel(float rssi) {
        /*===R20===*/
        if (model.equals("R20")) {
            // R20 RSSI is banded in 4-unit steps from -8 down to -40. For example, -13 falls in
            // [-16, -12) and gives 8, and anything below -40 gives 1.
            if (rssi >= -8) {
                return 10;
            } else if (rssi < -8 && rssi >= -12) {
                return 9;
            } else if (rssi < -12 && rssi >= -16) {
                return 8;
            } else if (rssi < -16 && rssi >= -20) {
                return 7;
            } else if (rssi < -20 && rssi >= -24) {
                return 6;
            } else if (rssi < -24 && rssi >= -28) {
                return 5;
            } else if (rssi < -28 && rssi >= -32) {
                return 4;
            } else if (rssi < -32 && rssi >= -36) {
                return 3;
            } else if (rssi < -36 && rssi >= -40) {
                return 2;
            } else if (rssi < -40) {
                return 1;
            }

        } else
            /*===R35||R30===*/
            if (model.equals("R35") || model.equals("R30")) {
                // R35/R30 values are positive and banded in steps of 5 from 95 down to 55; 87
                // gives 8.
                if (rssi >= 95) {
                    return 10;
                } else if (rssi >= 90) {
                    return 9;
                } else if (rssi >= 85) {
                    return 8;
                } else if (rssi >= 80) {
                    return 7;
                } else if (rssi >= 75) {
                    return 6;
                } else if (rssi >= 70) {
                    return 5;
                } else if (rssi >= 65) {
                    return 4;
                } else if (rssi >= 60) {
                    return 3;
                } else if (rssi >= 55) {
                    return 2;
                } else if (rssi < 55) {
                    return 1;
                }
            } else {
                // R10, PDA and R15: -30 and above gives 10, -40 up to -30 gives 9, then bands of 5
                // run down to -75. For example, -47 gives 7.
                if (rssi >= -30) {
                    return 10;
                } else if (rssi < -30 && rssi >= -40) {
                    return 9;
                } else if (rssi < -40 && rssi >= -45) {
                    return 8;
                } else if (rssi < -45 && rssi >= -50) {
                    return 7;
                } else if (rssi < -50 && rssi >= -55) {
                    return 6;
                } else if (rssi < -55 && rssi >= -60) {
                    return 5;
                } else if (rssi < -60 && rssi >= -65) {
                    return 4;
                } else if (rssi < -65 && rssi >= -70) {
                    return 3;
                } else if (rssi < -70 && rssi >= -75) {
                    return 2;
                } else if (rssi < -75) {
                    return 1;
                }
            }
        // Reached only when no comparison holds; since the ranges are complete, that means a NaN
        // rssi.
        return 0;
    }

    public void test() {
        // Sets a system property through SystemProperties and logs the value read back.
        SystemProperties.set("com.setscan.showdecode", "true");
        Log.d("DevTag", "showdecode " + SystemProperties.get("com.setscan.showdecode"));
    }

    /**
     * Read count last seen for the search target on R20. The target is reported only when its
     * count exceeds this value, and stopSearchEpc() resets it to 0.
     */
    private int m_count = 0;

    /**
     * R20 盘点线程，不断获取 R20 列表里面的标签
     */
    private class InventoryRunable implements Runnable {
        @Override
        public void run() {
            // Polls getTagIDs() in a tight loop, with no sleep, while mInventoryStart is true.
            // Each record's id holds the EPC (len bytes), then one TID length byte, then the TID.
            // For example, len 12 puts the EPC in bytes 0 to 11, the TID length in byte 12 and the
            // TID from byte 13. An exception while decoding a record skips only that record.
            while (mInventoryStart) {
                mEPCList = mDevice.getTagIDs();

                if (mEPCList.size() > 0) {
                    for (int i = 0; i < mEPCList.size(); i++) {
                        try {
                            int epcLength = mEPCList.get(i).len;    //获取EPC 长度
                            byte[] epcByte = mEPCList.get(i).id;
                            byte[] epc = getR20Byte(epcByte, epcLength);    //获取 EPC
                            // A length byte of 128 or more is negative, so the TID copy runs zero
                            // times and gives an empty array.
                            byte tidLength = epcByte[epcLength]; //获取TID 长度
                            byte[] tid = getR20Byte(epcByte, tidLength, epcLength + 1);
                            // Search mode reports only the target, and only when its read count
                            // rises above m_count, so repeated polls at the same count stay quiet.
                            if (isSearch) {
                                String epc_temp = DataUtils.byteToHexStr(epc).toUpperCase();
                                int count = mEPCList.get(i).count;
                                String epcStr = DataUtils.byteToHexStr(epc);
                                R20List.add(epcStr + count);
                                if (epc_temp.equals(search_epc.toUpperCase())) { //获取标签，如果和输入的即可，回调操作结果
                                    if (mEPCList.get(i).count > m_count) {
                                        searchInventoryEpc(epc, Float.valueOf(mEPCList.get(i).rssi));
                                    }
                                    m_count = mEPCList.get(i).count;
                                }
                            } else if (!isBeeP) { //不使能声音
                                // A tag is reported when adding its EPC-plus-count key grows the
                                // set, which happens for a new tag or a new count.
                                int k = R20List.size();
                                int count = mEPCList.get(i).count;
                                String epcStr = DataUtils.byteToHexStr(epc);
                                R20List.add(epcStr + count);
                                if (R20List.size() != k) {
                                    TagScanData tagData = new TagScanData(epc, null, null, mEPCList.get(i).count,
                                            mEPCList.get(i).rssi, tid);
                                    mDataListener.onScanTag(tagData);
                                }

                            } else { //使能声音
                                int k = R20List.size();
                                int count = mEPCList.get(i).count;
                                String epcStr = DataUtils.byteToHexStr(epc);
                                R20List.add(epcStr + count);
                                if (R20List.size() != k) {
                                    if (isBeeP) {
                                        playSoundPool = PlaySoundPool.getPlaySoundPool(context);
                                        playSoundPool.playLaser();
                                    }
                                    TagScanData tagData = new TagScanData(epc, null, null, mEPCList.get(i).count,
                                            mEPCList.get(i).rssi, tid);
                                    mDataListener.onScanTag(tagData);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * R20 从标签数据中截取 EPC 或 TID
     *
     * @return epc,或者 tid
     */
    private byte[] getR20Byte(byte[] byteTid, int tidLength) {
        // Copies the first tidLength bytes of the record through a hex round trip; tidLength 12
        // returns id[0] to id[11]. The inventory thread uses it for the EPC.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tidLength; i++) {
            String hex = Integer.toHexString(byteTid[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0" + hex);
            } else {
                sb.append(hex);
            }
        }
        String[] sprites = StringToArr(sb.toString());
        byte[] bytes = new byte[sprites.length];
        for (int i = 0; i < sprites.length; i++) {
            byte b = (byte) StringToHex(sprites[i]);
            bytes[i] = b;
        }
        return bytes;
    }

    /**
     * R20 从标签数据的指定偏移处截取 EPC 或 TID
     *
     * @return epc,或者 tid
     */
    private byte[] getR20Byte(byte[] byteTid, int Len, int epcLen) {
        // Copies Len bytes starting at offset epcLen; Len 6 and epcLen 13 return id[13] to id[18].
        // A record shorter than that throws ArrayIndexOutOfBoundsException, which the inventory
        // loop catches.
        StringBuffer sb = new StringBuffer();
        for (int i = epcLen; i < Len + epcLen; i++) {
            String hex = Integer.toHexString(byteTid[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0" + hex);
            } else {
                sb.append(hex);
            }
        }
        String[] sprites = StringToArr(sb.toString());
        byte[] bytes = new byte[sprites.length];
        for (int i = 0; i < sprites.length; i++) {
            byte b = (byte) StringToHex(sprites[i]);
            bytes[i] = b;
        }

        return bytes;
    }

    /**
     * 判断当前 RFID 模块是否不可用
     *
     * @return 不可用时为 true
     */
    private boolean isNull() {

        /*===R15===*/
        if (model.equals("R15")) {
            // True when the handle for model is missing. R35/R30 instead ask the SDK whether it is
            // connected, and unknown models are always unavailable.
            return iuhfService == null;
        } else
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                return moduleController == null;
            } else
                /*===R20===*/
                if (model.equals("R20")) {
                    return mDevice == null;
                } else
                    /*===R35||R30===*/
                    if (model.equals("R35") || model.equals("R30")) {
                        return !RFIDSDKManager.getInstance().getRfidManager().isConnected();
                    } else {
                        return true;
                    }
    }

    /**
     * 设置 power
     *
     * @return 操作结果 key,value,err_status
     */
    private InformationSet setPower(int power) {
        // R10 only sends the request: the returned set holds key 0 with no status, and the
        // module's onSetParameters callback delivers the real outcome. The other back ends report
        // at once, either success with the power value or -7. Unknown models get -10.
        if (isNull()) {
            return null;
        }
        InformationSet set = new InformationSet();
        set.setKey(0);
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                moduleController.moduleSetParameters(0, power);
            } else
                /*===R15===*/
                if (model.equals("R15")) {
                    int outPutPower = iuhfService.setAntennaPower(power);
                    if (outPutPower == 0) {
                        set.setValue(power);
                        set.setErr_status(0);
                        set.setSuccess(true);
                        mDataListener.onSetParameters(set);
                    } else {
                        set.setErr_status(-7);
                        set.setSuccess(false);
                        mDataListener.onSetParameters(set);
                    }
                } else
                    /*===R20===*/
                    if (model.equals("R20")) {
                        boolean ret = mDevice.setPower(power);
                        if (ret) {
                            set.setValue(power);
                            set.setErr_status(0);
                            set.setSuccess(true);
                            mDataListener.onSetParameters(set);
                        } else {
                            set.setErr_status(-7);
                            set.setSuccess(false);
                            mDataListener.onSetParameters(set);
                        }
                    } else
                        /*===R35||R30===*/
                        if (model.equals("R35") || model.equals("R30")) {
                            int res = RFIDSDKManager.getInstance().getRfidManager().setOutputPower(power);
                            if (res == 0) {
                                set.setValue(power);
                                set.setErr_status(0);
                                set.setSuccess(true);
                                mDataListener.onSetParameters(set);
                            } else {
                                set.setErr_status(-7);
                                set.setSuccess(false);
                                mDataListener.onSetParameters(set);
                            }
                        } else {
                            set.setErr_status(-10);
                            set.setSuccess(false);
                            mDataListener.onSetParameters(set);
                        }
        } else {
            set.setErr_status(-4);
            set.setSuccess(false);
            mDataListener.onSetParameters(set);
        }
        return set;
    }

    /**
     * 获取当前 power
     *
     * @return 操作结果 key,value,err_status
     */
    private ObtainedInformation getPower() {

        if (isNull()) {
            return null;
        }
        ObtainedInformation information = new ObtainedInformation();
        information.setKey(0);
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                // Records the calling thread, sends the request and sleeps up to 500 ms.
                // onGetParameters stores the reply in the static cache and interrupts this thread.
                // The cached value is returned, and it may come from an earlier reply if none
                // arrived in time. The listener hears the value from the callback, not from here.
                mainThread = Thread.currentThread();
                moduleController.moduleGetParameters(0);
                sleep(500);
                information.setErr_status(0);
                information.setSuccess(true);
                information.setValue(power);
                return information;
            } else
                /*===R15===*/
                if (model.equals("R15")) {
                    int antennaPower = iuhfService.getAntennaPower();
                    information.setErr_status(0);
                    information.setSuccess(true);
                    information.setValue(antennaPower);
                    mDataListener.onGetParameters(information);
                } else
                    /*===R20===*/
                    if (model.equals("R20")) {
                        int power = mDevice.getPower();
                        information.setErr_status(0);
                        information.setSuccess(true);
                        information.setValue(power);
                        mDataListener.onGetParameters(information);
                    } else
                        /*===R35||R30===*/
                        if (model.equals("R35") || model.equals("R30")) {
                            int power = RFIDSDKManager.getInstance().getRfidManager().getOutputPower();
                            information.setErr_status(0);
                            information.setSuccess(true);
                            information.setValue(power);
                            mDataListener.onGetParameters(information);
                        } else {
                            information.setErr_status(-10);
                            information.setSuccess(false);
                            information.setValue(0);
                            mDataListener.onGetParameters(information);
                        }
        } else {
            information.setErr_status(-4);
            information.setSuccess(false);
            information.setValue(0);
            mDataListener.onGetParameters(information);
        }
        return information;
    }

    /**
     * 设置 Q值
     *
     * @return 操作结果 key,value,err_status
     */
    private InformationSet SetQ(int q) {
        if (isNull()) {
            return null;
        }
        InformationSet set = new InformationSet();
        set.setKey(3);
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                // R10 reports success before the module answers. The module's onSetParameters
                // callback later brings the real result.
                moduleController.moduleSetParameters(3, q);
                set.setSuccess(true);
                mDataListener.onSetParameters(set);
                return set;
            } else
                /*===R15===*/
                if (model.equals("R15")) {
                    // R15 stores Q one higher: q 4 is written as 5, and GetQ() subtracts one to
                    // get it back.
                    int result = iuhfService.setGen2QValue(q + 1);
                    if (result == 0) {
                        set.setSuccess(true);
                        set.setErr_status(0);
                        mDataListener.onSetParameters(set);
                        return set;
                    } else {
                        set.setSuccess(false);
                        set.setErr_status(-7);
                        mDataListener.onSetParameters(set);
                        return set;
                    }
                } else
                    /*===R20===*/
                    if (model.equals("R20")) {
                        // R20 reports -11 and falls through to the final return.
                        set.setSuccess(false);
                        set.setErr_status(-11);
                        mDataListener.onSetParameters(set);
                    } else
                        /*===R35||R30===*/
                        if (model.equals("R35") || model.equals("R30")) {
                            set.setErr_status(-5);
                            set.setSuccess(false);
                            mDataListener.onSetParameters(set);
                            return set;
                        } else {
                            set.setErr_status(-10);
                            set.setSuccess(false);
                            mDataListener.onSetParameters(set);
                            return set;
                        }
        } else {
            set.setErr_status(-4);
            set.setSuccess(false);
            mDataListener.onSetParameters(set);
            return set;
        }
        return set;
    }

    /**
     * 获取当前 Q值
     *
     * @return 操作结果 key,value,err_status
     */
    private ObtainedInformation GetQ() {

        if (isNull()) {
            return null;
        }
        ObtainedInformation information = new ObtainedInformation();
        information.setKey(3);
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                // The R10 path waits 500 ms and returns the cached qValue. The listener hears it
                // from the module callback.
                moduleController.moduleGetParameters(3);
                sleep(500);
                information.setErr_status(0);
                information.setSuccess(true);
                information.setValue(qValue);
            } else
                /*===R15===*/
                if (model.equals("R15")) {
                    // array[0] holds the driver's Q, which is reported minus one. A null array
                    // sets qValue to -1, so the reported value is -2 with err_status -12, while
                    // success stays true.
                    int[] array = iuhfService.getGen2AllValue();
                    sleep(500);
                    if (array != null) {
                        qValue = array[0];
                        information.setErr_status(0);
                    } else {
                        qValue = -1;
                        information.setErr_status(-12);
                    }
                    information.setSuccess(true);
                    information.setValue(qValue - 1);
                    mDataListener.onGetParameters(information);

                } else
                    /*===R20===*/
                    if (model.equals("R20")) {
                        // R20 does not query the device. After the same wait it returns the cached
                        // qValue, which only the R10 and R15 paths write.
                        sleep(500);
                        information.setErr_status(0);
                        information.setSuccess(true);
                        information.setValue(qValue);
                    } else
                        /*===R35||R30===*/
                        if (model.equals("R35") || model.equals("R30")) {
                            information.setErr_status(-5);
                            information.setSuccess(false);
                            information.setValue(0);
                            mDataListener.onGetParameters(information);
                            return information;
                        } else {
                            information.setErr_status(-10);
                            information.setSuccess(false);
                            information.setValue(0);
                            mDataListener.onGetParameters(information);
                            return information;
                        }
        } else {
            information.setErr_status(-4);
            information.setSuccess(false);
            information.setValue(0);
            mDataListener.onGetParameters(information);
        }
        return information;
    }

    /**
     * 获取当前 session值
     *
     * @return 操作结果 key,value,err_status
     */
    private ObtainedInformation getSession() {

        if (isNull()) {
            return null;
        }
        ObtainedInformation information = new ObtainedInformation();
        information.setKey(2);
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                mainThread = Thread.currentThread();
                moduleController.moduleGetParameters(2);
                sleep(500);
                information.setErr_status(0);
                information.setSuccess(true);
                information.setValue(session);
                return information;
            } else
                /*===R15===*/
                if (model.equals("R15")) {
                    // R15 reads the session back from the query tag group setting that
                    // setSession() writes.
                    int res = iuhfService.getQueryTagGroup();
                    information.setErr_status(0);
                    information.setSuccess(true);
                    information.setValue(res);
                    mDataListener.onGetParameters(information);
                    return information;
                } else
                    /*===R20===*/
                    if (model.equals("R20")) {
                        // R20 returns the cached session, either from setSession() or the initial
                        // 1, without asking the device.
                        information.setErr_status(0);
                        information.setSuccess(true);
                        information.setValue(session);
                        mDataListener.onGetParameters(information);
                        return information;
                    } else
                        /*===R35||R30===*/
                        if (model.equals("R35") || model.equals("R30")) {
                            // R35/R30 read the session from the SDK's inventory parameters, the
                            // same ones startScanTag() starts with.
                            RfidParameter params = RFIDSDKManager.getInstance().getRfidManager().getInventoryParameter();
                            information.setErr_status(0);
                            information.setSuccess(true);
                            information.setValue(params.Session);
                            mDataListener.onGetParameters(information);
                            return information;
                        } else {
                            information.setErr_status(-10);
                            information.setSuccess(false);
                            information.setValue(0);
                            mDataListener.onGetParameters(information);
                            return information;
                        }
        } else {
            information.setErr_status(-4);
            information.setSuccess(false);
            information.setValue(0);
            mDataListener.onGetParameters(information);
        }
        return information;
    }

    /**
     * 设置模块地区
     *
     * @return 操作结果 key,value,err_status
     */
    private InformationSet setRegion(int region) {
        if (isNull()) {
            return null;
        }
        InformationSet set = new InformationSet();
        set.setKey(1);
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                // The parameter hides the static region, so these assignments change only the
                // local copy. The static field is updated by onGetParameters and by the R15 and
                // R20 getRegion() paths. R10 maps index 0, 1, 2 to module codes 0, 1, 4 and
                // reports the index back.
                if (region >= 0 && region <= 2) {
                    int value = 0;
                    if (region == 0) {
                        region = 0;
                        value = 0;
                    } else if (region == 1) {
                        region = 1;
                        value = 1;
                    } else if (region == 2) {
                        region = 4;
                        value = 2;
                    }
                    moduleController.moduleSetParameters(1, region);
                    set.setValue(value);
                    set.setErr_status(0);
                    set.setSuccess(true);
                    mDataListener.onSetParameters(set);
                    return set;
                } else {
                    set.setValue(region);
                    set.setErr_status(-7);
                    set.setSuccess(false);
                    mDataListener.onSetParameters(set);
                    return set;
                }
            } else
                /*===R15===*/
                if (model.equals("R15")) {
                    // R15 accepts 0 to 4 and maps index 0, 1, 2, 3 to driver codes 1, 3, 2, 0.
                    // Index 4 passes the check without mapping and is sent as 4 with value 0. The
                    // setFreqRegion result is not read, so success is reported after the call
                    // whatever it returns.
                    if (region < 0 || region > 4) {
                        set.setValue(region);
                        set.setErr_status(-7);
                        set.setSuccess(false);
                        mDataListener.onSetParameters(set);
                        return set;
                    }
                    int value = 0;
                    if (region == 0) {
                        value = 0;
                        region = 1;
                    } else if (region == 1) {
                        value = 1;
                        region = 3;
                    } else if (region == 2) {
                        value = 2;
                        region = 2;
                    } else if (region == 3) {
                        region = 0;
                        value = 3;
                    }
                    iuhfService.setFreqRegion(region);
                    set.setErr_status(0);
                    set.setSuccess(true);
                    set.setValue(value);
                    mDataListener.onSetParameters(set);
                    return set;
                } else
                    /*===R20===*/
                    if (model.equals("R20")) {
                        int value = 0;
                        if (region < 0 || region > 2) {
                            set.setValue(region);
                            set.setErr_status(-7);
                            set.setSuccess(false);
                            mDataListener.onSetParameters(set);
                            return set;
                        }
                        // R20 accepts 0 to 2. Only index 1 selects FCC, so 0 and 2 both select
                        // China1 and report value 0.
                        String region_str = "China1";
                        if (region == 1) {
                            value = 1;
                            region_str = "FCC";
                        }
                        boolean ret = mDevice.setRegion(region_str);
                        if (ret) {
                            set.setValue(value);
                            set.setErr_status(0);
                            set.setSuccess(true);
                            mDataListener.onSetParameters(set);
                            return set;
                        } else {
                            set.setValue(value);
                            set.setErr_status(-7);
                            set.setSuccess(false);
                            mDataListener.onSetParameters(set);
                            return set;
                        }
                    } else
                        /*===R35||R30===*/
                        if (model.equals("R35") || model.equals("R30")) {
                            int res = -1;
                            // Each index sends a fixed triple of arguments to setFrequencyRegion.
                            // An index outside 0 to 3 leaves res at -1 and reports -7. On success
                            // the reported value is the index itself.
                            if (region == 0) {
                                res = RFIDSDKManager.getInstance().getRfidManager().setFrequencyRegion(1, 0, 19);
                                Log.d("DevTag", "");
                            } else if (region == 1) {
                                res = RFIDSDKManager.getInstance().getRfidManager().setFrequencyRegion(2, 0, 49);
                            } else if (region == 2) {
                                res = RFIDSDKManager.getInstance().getRfidManager().setFrequencyRegion(9, 0, 3);
                            } else if (region == 3) {
                                res = RFIDSDKManager.getInstance().getRfidManager().setFrequencyRegion(8, 0, 19);
                            }

                            if (res == 0) {
                                set.setValue(region);
                                set.setErr_status(0);
                                set.setSuccess(true);
                                mDataListener.onSetParameters(set);
                                return set;
                            } else {
                                set.setErr_status(-7);
                                set.setSuccess(false);
                                mDataListener.onSetParameters(set);
                                return set;
                            }

                        } else {
                            set.setErr_status(-10);
                            set.setSuccess(false);
                            mDataListener.onSetParameters(set);
                            return set;
                        }
        } else {
            set.setErr_status(-4);
            set.setSuccess(false);
            mDataListener.onSetParameters(set);
        }
        return set;
    }

    /**
     * 获取当前地区
     *
     * @return 操作结果 key,value,err_status
     */
    private ObtainedInformation getRegion() {
        if (isNull()) {
            return null;
        }
        ObtainedInformation information = new ObtainedInformation();
        information.setKey(1);
        int value = 0;
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                mainThread = Thread.currentThread();
                moduleController.moduleGetParameters(1);
                sleep(500);
                // Maps the cached module code back to an index: 0 gives 0, 1 gives 1, 4 gives 2,
                // and anything else gives 0.
                if (region == 0) {
                    value = 0;
                } else if (region == 1) {
                    value = 1;
                } else if (region == 4) {
                    value = 2;
                } else {
                    value = 0;
                }
                information.setErr_status(0);
                information.setSuccess(true);
                information.setValue(value);
                return information;
            } else
                /*===R15===*/
                if (model.equals("R15")) {
                    // Inverse of the R15 branch of setRegion(): driver code 1 gives 0, 3 gives 1,
                    // 2 gives 2 and 0 gives 3. The raw code is also cached in region.
                    int result = iuhfService.getFreqRegion();
                    sleep(500);
                    region = result;
                    if (region == 0) {
                        value = 3;
                    } else if (region == 1) {
                        value = 0;
                    } else if (region == 2) {
                        value = 2;
                    } else if (region == 3) {
                        value = 1;
                    } else {
                        value = 0;
                    }
                    information.setErr_status(0);
                    information.setSuccess(true);
                    information.setValue(value);
                    mDataListener.onGetParameters(information);
                    return information;
                } else
                    /*===R20===*/
                    if (model.equals("R20")) {
                        // A null region string gives -12. Any string other than China1 is reported
                        // as 1.
                        String region_str = mDevice.getRegion();
                        if (region_str == null) {
                            information.setErr_status(-12);
                            information.setSuccess(false);
                            information.setValue(value);
                            mDataListener.onGetParameters(information);
                            return information;
                        }
                        if (region_str.equals("China1")) {
                            region = 1;
                            value = 0;
                        } else {
                            region = 2;
                            value = 1;
                        }
                        information.setErr_status(0);
                        information.setSuccess(true);
                        information.setValue(value);
                        mDataListener.onGetParameters(information);
                        return information;
                    } else
                        /*===R35||R30===*/
                        if (model.equals("R35") || model.equals("R30")) {
                            // btRegion 1, 2, 9 and 8 map back to indexes 0, 1, 2 and 3, matching
                            // setRegion(). Other codes give -1 with err_status 0.
                            int res = RFIDSDKManager.getInstance().getRfidManager().getFrequencyRegion().getbtRegion();
                            if (res == 1) {
                                value = 0;
                            } else if (res == 2) {
                                value = 1;
                            } else if (res == 8) {
                                value = 3;
                            } else if (res == 9) {
                                value = 2;
                            } else {
                                value = -1;
                            }
                            information.setErr_status(0);
                            information.setSuccess(true);
                            information.setValue(value);
                            mDataListener.onGetParameters(information);
                            return information;
                        } else {
                            information.setErr_status(-10);
                            information.setSuccess(false);
                            information.setValue(0);
                            mDataListener.onGetParameters(information);
                            return information;
                        }
        } else {
            information.setErr_status(-4);
            information.setSuccess(false);
            information.setValue(0);
            mDataListener.onGetParameters(information);
        }
        return information;
    }

    /**
     * 设置使能 Tid
     *
     * @return 操作结果 key,value,err_status
     */
    private InformationSet setEnableTID(int isEnableTid) {
        if (isNull()) {
            return null;
        }
        InformationSet set = new InformationSet();
        set.setKey(4);
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                // Any value other than 1 disables TID. The R10 path returns without a listener
                // call and leaves that to the module callback. R15 and R20 report -11, and R35/R30
                // fall into the -10 branch.
                if (isEnableTid == 1) {
                    moduleController.moduleSetParameters(4, 1);
                } else {
                    moduleController.moduleSetParameters(4, 0);
                }
                set.setValue(0);
                set.setErr_status(0);
                set.setSuccess(true);
                return set;
            } else {
                /*===R15===*/
                if (model.equals("R15")) {

                    set.setErr_status(-11);
                    set.setSuccess(false);
                    set.setValue(0);
                    mDataListener.onSetParameters(set);
                    return set;
                } else
                    /*===R20===*/
                    if (model.equals("R20")) {
                        set.setErr_status(-11);
                        set.setSuccess(false);
                        set.setValue(0);
                        mDataListener.onSetParameters(set);
                        return set;
                    } else {
                        set.setErr_status(-10);
                        set.setSuccess(false);
                        mDataListener.onSetParameters(set);
                        return set;
                    }
            }

        } else {
            set.setErr_status(-4);
            set.setSuccess(false);
            mDataListener.onSetParameters(set);
        }
        return set;
    }

    /**
     * 获取使能 Tid
     *
     * @return 操作结果 key,value,err_status
     */
    private ObtainedInformation getEnableTID() {

        if (isNull()) {
            return null;
        }
        ObtainedInformation information = new ObtainedInformation();
        information.setKey(4);
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                moduleController.moduleGetParameters(4);
                sleep(500);
                // Any positive cached value is reported as 1. Besides the module callback, this
                // path also calls onGetParameters itself.
                if (enableTid > 0) {
                    information.setErr_status(0);
                    information.setSuccess(true);
                    information.setValue(1);
                    mDataListener.onGetParameters(information);
                    return information;
                } else {
                    information.setErr_status(0);
                    information.setSuccess(true);
                    information.setValue(0);
                    mDataListener.onGetParameters(information);
                    return information;
                }
            } else
                /*===R15===*/
                if (model.equals("R15")) {
                    information.setErr_status(-11);
                    information.setSuccess(false);
                    information.setValue(0);
                    mDataListener.onGetParameters(information);
                    return information;
                } else
                    /*===R20===*/
                    if (model.equals("R20")) {
                        information.setErr_status(-11);
                        information.setSuccess(false);
                        information.setValue(0);
                        mDataListener.onGetParameters(information);
                        return information;
                    } else {
                        information.setErr_status(-10);
                        information.setSuccess(false);
                        information.setValue(0);
                        mDataListener.onGetParameters(information);
                        return information;
                    }
        } else {
            information.setErr_status(-4);
            information.setKey(4);
            information.setSuccess(false);
            information.setValue(0);
            mDataListener.onGetParameters(information);
        }
        return information;
    }

    /**
     * 设置 Session
     *
     * @return 操作结果 key,value,err_status
     */
    private InformationSet setSession(int session) {

        if (isNull()) {
            return null;
        }
        InformationSet set = new InformationSet();
        set.setKey(2);
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                moduleController.moduleSetParameters(2, session);
                set.setErr_status(0);
                set.setSuccess(true);
                mDataListener.onSetParameters(set);
                return set;
            } else
                /*===R15===*/
                if (model.equals("R15")) {
                    // Writes the session into the query tag group with the first and third
                    // arguments 0. On success it persists the session under uhf_session through
                    // SharedXmlUtil.
                    int res = iuhfService.setQueryTagGroup(0, session, 0);
                    if (res == 0) {
                        SharedXmlUtil.getInstance(context).write("uhf_session", session);
                        set.setErr_status(0);
                        set.setSuccess(true);
                        mDataListener.onSetParameters(set);
                        return set;
                    } else {
                        set.setErr_status(-7);
                        set.setSuccess(false);
                        mDataListener.onSetParameters(set);
                        return set;
                    }
                } else
                    /*===R20===*/
                    if (model.equals("R20")) {
                        // R20 accepts sessions 0 to 3 and caches the value in the static field
                        // that getSession() reads.
                        if (session > 3 || session < 0) {
                            set.setErr_status(-7);
                            set.setSuccess(false);
                            mDataListener.onSetParameters(set);
                            return set;
                        }
                        mDevice.setParameters(1, session);
                        RFIDModuleController.session = session;
                        set.setErr_status(0);
                        set.setSuccess(true);
                        mDataListener.onSetParameters(set);
                        return set;
                    } else
                        /*===R35||R30===*/
                        if (model.equals("R35") || model.equals("R30")) {
                            // R35/R30 edit the current inventory parameters, so the other fields
                            // keep their values.
                            RfidParameter params = RFIDSDKManager.getInstance().getRfidManager().getInventoryParameter();
                            params.Session = session;
                            int res = RFIDSDKManager.getInstance().getRfidManager().setInventoryParameter(params);
                            if (res == 0) {
                                set.setErr_status(0);
                                set.setSuccess(true);
                                mDataListener.onSetParameters(set);
                                return set;
                            } else {
                                set.setErr_status(-7);
                                set.setSuccess(false);
                                mDataListener.onSetParameters(set);
                                return set;
                            }
                        } else {
                            set.setErr_status(-10);
                            set.setSuccess(false);
                            mDataListener.onSetParameters(set);
                            return set;
                        }
        } else {
            set.setErr_status(-4);
            set.setSuccess(false);
            mDataListener.onSetParameters(set);
        }
        return set;
    }


    /**
     * 设置 蜂鸣器
     *
     * @return 操作结果 key,value,err_status
     */
    private InformationSet setBeep(int isEnable) {

        if (isNull()) {
            return null;
        }
        InformationSet set = new InformationSet();
        set.setKey(10);
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                // 0 turns sound on and any other value turns it off. R10 also sends the setting to
                // the module; other models only change the flag their tag callbacks check. Both
                // paths report key 10.
                if (isEnable == 0) {
                    moduleController.moduleSetBeep(true);
                    isBeeP = true;
                } else {
                    moduleController.moduleSetBeep(false);
                    isBeeP = false;
                }
                set.setErr_status(0);
                set.setSuccess(true);
                mDataListener.onSetParameters(set);
                return set;
            } else {
                if (isEnable == 0) {
                    isBeeP = true;
                } else {
                    isBeeP = false;
                }
                set.setErr_status(0);
                set.setSuccess(true);
                mDataListener.onSetParameters(set);
                return set;
            }
        } else {
            set.setErr_status(-4);
            set.setSuccess(false);
            mDataListener.onSetParameters(set);
        }
        return set;
    }

    /**
     * 获取当前温度
     *
     * @return 操作结果 key,value,err_status
     */
    private ObtainedInformation getTemperature() {

        if (isNull()) {
            return null;
        }
        ObtainedInformation information = new ObtainedInformation();
        information.setKey(5);
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                mainThread = Thread.currentThread();
                moduleController.moduleGetParameters(5);
                sleep(500);
                information.setErr_status(0);
                information.setSuccess(true);
                information.setValue(temperature);
                return information;
            } else
                /*===R20===*/
                if (model.equals("R20")) {
                    // The driver returns text. null gives -12 with value -273, and text that is
                    // not an integer makes parseInt throw.
                    String temp = mDevice.getTemperature();
                    if (temp == null) {
                        information.setErr_status(-12);
                        information.setSuccess(false);
                        information.setValue(-273);
                        mDataListener.onGetParameters(information);
                        return information;
                    } else {
                        information.setErr_status(0);
                        information.setSuccess(true);
                        information.setValue(Integer.parseInt(temp));
                        mDataListener.onGetParameters(information);
                        return information;
                    }
                } else {
                    // R15, R35/R30 and unknown models get -11.
                    information.setErr_status(-11);
                    information.setSuccess(false);
                    information.setValue(0);
                    mDataListener.onGetParameters(information);
                    return information;
                }
        } else {
            information.setErr_status(-4);
            information.setSuccess(false);
            information.setValue(0);
            mDataListener.onGetParameters(information);
        }
        return information;
    }

    /**
     * 获取手持电量
     *
     * @return 操作结果 key,value,err_status
     */
    private ObtainedInformation getHandlerBettery() {

        if (isNull()) {
            return null;
        }
        ObtainedInformation information = new ObtainedInformation();
        information.setKey(6);
        if (isConnectSuccess) {
            /*===R10===*/
            if (model.equals("R10") || model.equals("PDA")) {
                mainThread = Thread.currentThread();
                moduleController.moduleGetParameters(6);
                sleep(500);
                information.setErr_status(0);
                information.setSuccess(true);
                information.setValue(HandlerBettery);
                return information;
            } else {
                // Non-R10 models read the phone's battery level from the system broadcast instead
                // of asking the reader.
                int batteryLevel = ReceiverLevelInfo(context);
                information.setErr_status(0);
                information.setSuccess(true);
                information.setValue(batteryLevel);
                mDataListener.onGetParameters(information);
                return information;
            }
        } else {
            information.setErr_status(-4);
            information.setSuccess(false);
            information.setValue(0);
            mDataListener.onGetParameters(information);
        }
        return information;
    }

    /**
     * Swallows InterruptedException, which is how onGetParameters ends a 500 ms wait early. The
     * thread's interrupt status is not restored.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 返回一个空实现的回调接口
     *
     * @return 回调接口
     */
    public DataListener getDataListener() {
        // Returns an anonymous DataListener that overrides nothing.
        return new DataListener() {};
    }


    /**
     * byte转换成十六进制的方法
     *
     * @param b 目标值
     */
    public static String byteToHexStr(byte[] b) {
        // Same as DataUtils.byteToHexStr, but the result is upper-cased.
        return DataUtils.byteToHexStr(b).toUpperCase();
    }

    public static byte[] hexStrToByte(String b) {
        return DataUtils.hexStrToByte(b);
    }

    /**
     * Shared sound player, fetched again from PlaySoundPool.getPlaySoundPool on each use by the
     * tag callbacks and by playSoundPool().
     */
    PlaySoundPool playSoundPool;

    /**
     * Plays the laser sound once, using the static context saved by connect().
     */
    public void playSoundPool() {
        playSoundPool = PlaySoundPool.getPlaySoundPool(mContext);
        playSoundPool.playLaser();
    }

    /**
     * 将字节数组转换为用于日志输出的十六进制字符串
     */
    public static String printDataLog(byte[] data) {
        // Formats bytes as two-digit lowercase hex separated by spaces, with a trailing space;
        // {0x0A, 0xFF} gives "0a ff ". A null or empty array gives null, which callers use to log
        // a missing password as null instead of ******.
        String[] data_temp;
        if (data != null && data.length > 0) {
            data_temp = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                String hex = Integer.toHexString(data[i] & 0xFF);
                if (hex.length() < 2) {
                    data_temp[i] = "0";
                }
                data_temp[i] = hex;
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < data_temp.length; i++) {
                if (data_temp[i].length() == 1) {
                    sb.append("0" + data_temp[i] + " ");
                } else {
                    sb.append(data_temp[i] + " ");
                }
            }
            return sb.toString();
        } else {
            return null;
        }
    }
}
