/*
 * Wraps one RFID reader backend behind a single facade. Most public operations check that a
 * backend object exists, forward their arguments to it unchanged, and turn a missing backend or a
 * thrown error into a fixed return value. initFactory builds the backend lazily from the mModule
 * string, and the object stays in place until connectBLE or a throwing disConnect clears it, so
 * changing mModule alone does not swap it. Serial start-up runs on a background thread (power up,
 * sleep, then connect) and reports to InitListener on that thread, while BLE start-up reports
 * through a main-thread Handler. Most integer results use a shared code: -2 for no backend, -3 for
 * an error or fallback, otherwise the backend's own value.
 */
package com.obrovik.usdk.rfid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.obrovik.usdk.bean.AuthRes;
import com.obrovik.usdk.bean.CustomRegionBean;
import com.obrovik.usdk.bean.ParterInfo;
import com.obrovik.usdk.bean.RfidParameter;
import com.obrovik.usdk.bean.Tag6B;
import com.obrovik.usdk.bean.Tag6C;
import com.obrovik.usdk.bean.WorkRegion;
import com.obrovik.usdk.ble.BleUtils;
import com.obrovik.usdk.ble.listener.BleGattListener;
import com.obrovik.usdk.ble.scan.BarcodeCallback;
import com.obrovik.usdk.ble.utils.LogHelper;
import com.obrovik.usdk.impl.RFIDBleImpl;
import com.obrovik.usdk.impl.RFIDFactory;
import com.obrovik.usdk.impl.RFIDRodinBellImpl;
import com.obrovik.usdk.impl.RFIDRoyalRayImpl;
import com.obrovik.usdk.listener.DataCallback;
import com.obrovik.usdk.listener.InitListener;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;
import com.obrovik.usdk.util.Handle53R;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.OtgUtils;

import java.util.ArrayList;
import java.util.List;

public class RfidManager {
    private final String TAG = RfidManager.class.getSimpleName();

    /**
     * Delay in milliseconds between the power steps and the connect step. Both start-up threads
     * overwrite it with the value that Handle53R.HandleEnableOtg(true) returns, so 1500 is only
     * the value before any start-up has run.
     */
    private int initSleepMS = 1500;
    /**
     * Shared by init, powerAndConnect and connectBLE. The start-up threads read this field when
     * they report, not when they start, so whichever listener was stored last receives the result,
     * even the result of a thread launched by an earlier call.
     */
    private InitListener mStatusListener;//连接状态监听

    /**
     * Chooses which backend initFactory builds: "rodinBell", "royalRay" or "BLE". Any other value
     * makes initFactory fail. initFactory reads it only while mRFIDFactory is null, and
     * isSerialDevice reads it directly whatever backend is in use.
     */
    private String mModule = "royalRay";//机型

    /**
     * The single backend that every forwarding method uses. Null means not initialised, which
     * isReaderInit reports and most wrappers turn into -2.
     */
    private RFIDFactory mRFIDFactory;//不同机型实现

    /**
     * Builds nothing and starts nothing: mModule stays "royalRay" and mRFIDFactory stays null, so
     * every guarded call returns its not-initialised value until a connect method creates a
     * backend.
     */
    public RfidManager() {
    }

    /**
     * The listener is stored before init starts its thread, so the thread can report to it. The
     * constructor returns before the connection result is known.
     */
    public RfidManager(InitListener listener) {
        mStatusListener = listener;
        init();
    }

    //设置串口和波特率
    public int setSerialPortBaud(String path, int baud) {
        // Arguments are checked before any backend is created. An empty or null path, or a baud of
        // zero or less, returns 255 and leaves mRFIDFactory untouched.
        if (TextUtils.isEmpty(path)) {
            return 255;
        } else if (baud <= 0) {
            return 255;
        }
        // -6 means no backend could be created, which happens only when mModule names none of the
        // three known modules.
        if (!initFactory()) {
            return -6;
        }

        // The backend may be created by this call, so the port and baud can be set while no
        // backend exists yet. The result is the backend's own code.
        return mRFIDFactory.setSerialPortBaud(path, baud);

    }

    /**
     * 以royalRay模块连接串口
     */
    public boolean connect() {
        // Setting mModule only matters when no backend exists yet. If a BLE backend is already in
        // place, connectSerialPort keeps using it and calls its connectSerialPort.
        mModule = "royalRay";
        return connectSerialPort();
    }

    //上电 && 连接
    public void powerAndConnect(InitListener listener) {
        mStatusListener = listener;
        mModule = "royalRay";
        // Start-up sleeps for the power delay, so it runs on a new thread and this method returns
        // at once. The listener is then called on that worker thread, not on the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The value returned here becomes the sleep below, so the connect step waits
                    // as long as this call reports.
                    initSleepMS = Handle53R.HandleEnableOtg(true);
                    OtgUtils.setPOGOPINEnable(true);
                    SystemClock.sleep(initSleepMS);
                    Handle53R.connect53RHandle();
                    // Unlike init, this path connects through connect(), that is
                    // connectSerialPort, rather than connectCom.
                    boolean connect = connect();
                    if (mStatusListener != null) {
                        mStatusListener.onStatus(connect);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //bluetooth连接
    public void connectBLE(Context context, String MAC, InitListener listener) {
        // The listener is replaced before the connection check. Even when BLE is already connected
        // and nothing else happens, later status reports from any path go to this listener.
        mStatusListener = listener;
        BleUtils.getInstance().init(context);
        // When BleUtils already reports a connection, no GATT listener is installed and no status
        // is sent, so the caller hears nothing back from this call.
        if (!BleUtils.getInstance().isConnect()) {
            BleUtils.getInstance().setGattListener(new BleGattListener() {
                @Override
                public void status(int status, String msg) {
                    // The status is posted to the main thread through mHandler, where 0 becomes
                    // onStatus(true) and any other value becomes onStatus(false). msg travels in
                    // message.obj, but handleMessage does not read it.
                    if (mHandler != null) {
                        Message message = mHandler.obtainMessage(MSG_INIT_STATUS);
                        message.arg1 = status;
                        message.obj = msg;
                        mHandler.sendMessage(message);
                    }
                    // Status 0 switches to the BLE backend. The old backend must be set to null
                    // first, because initFactory only builds when the field is null. This runs on
                    // the thread that calls status, after the message has been posted.
                    if (status == 0) {
                        mModule = "BLE";
                        mRFIDFactory = null;
                        initFactory();
                    }
                }
            });
            // The connection finishes later. Its result arrives only through the status callback
            // installed above.
            BleUtils.getInstance().connectToDevice(MAC);
        }

    }

    //获取sdk初始化状态
    public boolean isReaderInit() {
        // Reports only whether a backend object exists, not whether the reader is connected;
        // isConnected asks for the link state.
        if (mRFIDFactory == null) {
            LogHelper.info("isReaderInit()  RfidManager  mRFIDFactory == null");
            return false;
        }
        return true;
    }

    private void log(String msg) {
        LogUtils.v(TAG, msg);
    }

    /**
     * Same power-up sequence as powerAndConnect, but it keeps the current listener and connects
     * with connectCom. The constructor that takes a listener calls this method.
     */
    public void init() {
        mModule = "royalRay";
        new Thread() {
            @Override
            public void run() {
                try {
                    initSleepMS = Handle53R.HandleEnableOtg(true);
                    OtgUtils.setPOGOPINEnable(true);
                    SystemClock.sleep(initSleepMS);
                    long timeStamp = System.currentTimeMillis();
                    Handle53R.connect53RHandle();
                    // connectCom returns true at once when the backend already reports a
                    // connection, so a repeated init does not connect again.
                    boolean connect = connectCom();
                    if (mStatusListener != null) {
                        mStatusListener.onStatus(connect);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Creates the backend if it is missing, returns true early when it is already connected, and
     * otherwise asks it to connect by its com path. Returns false only when no backend can be made
     * or the backend's connect returns false.
     */
    public boolean connectCom() {
        if (!initFactory()) {
            return false;
        }
        // After initFactory returns true the field is non-null. The isConnected check is what
        // prevents a second connect.
        if (mRFIDFactory != null && mRFIDFactory.isConnected()) {
            LogUtils.v(TAG, "connectCom()     isConnected ");
            return true;
        }
        return mRFIDFactory.connectCom();

    }

    /**
     * Same guard order as connectCom, ending in the backend's connectSerialPort. Called from
     * connect(), and therefore from powerAndConnect.
     */
    public boolean connectSerialPort() {
        LogUtils.v(TAG, "connectSerialPort() ");
        if (!initFactory()) {
            LogUtils.v(TAG, "connectSerialPort()     initFactory()  --> false");
            return false;
        }
        if (mRFIDFactory != null && mRFIDFactory.isConnected()) {
            LogUtils.v(TAG, "connectSerialPort()     isConnected");
            return true;
        }
        return mRFIDFactory.connectSerialPort();

    }

    //连接通信层（已连接时直接返回true）
    public boolean connectComJust() {
        if (!initFactory()) {
            return false;
        }
        // Same early return as connectCom; only the backend method called at the end differs.
        if (mRFIDFactory != null && mRFIDFactory.isConnected()) {
            LogUtils.v(TAG, "connectComJust()     isConnected");
            return true;
        }
        return mRFIDFactory.connectComJust();
    }

    //按机型创建实现
    private boolean initFactory() {
        // Builds the backend once. While mRFIDFactory is non-null, mModule is ignored and true is
        // returned. Example: after connectBLE succeeds the field holds RFIDBleImpl, and a later
        // connect() that sets mModule to "royalRay" still gets the BLE backend.
        if (mRFIDFactory == null) {
            if (TextUtils.equals(mModule, "rodinBell")) {
                mRFIDFactory = new RFIDRodinBellImpl();
            } else if (TextUtils.equals(mModule, "royalRay")) {
                mRFIDFactory = new RFIDRoyalRayImpl();
            } else if (TextUtils.equals(mModule, "BLE")) {
                mRFIDFactory = new RFIDBleImpl();
            } else {
                LogUtils.v(TAG, " mRFIDFactory = null");
                mRFIDFactory = null;
                return false;
            }
        } else {
            LogUtils.v(TAG, "mRFIDFactory != null");
        }
        return true;
    }

    public boolean isSerialDevice() {
        // True for every mModule other than "BLE", unknown values included. It reads mModule, not
        // the backend in use, so it becomes false once connectBLE has set "BLE".
        return TextUtils.equals(mModule, "rodinBell") || TextUtils.equals(mModule, "royalRay") || !TextUtils.equals(mModule, "BLE");
    }

    /**
     * Shows the pattern most wrappers below follow: -2 when isReaderInit is false, the backend's
     * value when the call returns, and -3 when it throws anything. The separate
     * NullPointerException branch also returns -3.
     */
    public int sendCommand(byte[] cmd) {
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.sendCommand(cmd);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        // Reached only if mRFIDFactory is null after the init check passed.
        return -3;

    }

    //重连
    public boolean reConnect() {
        // Returns false both when there is no backend and when the backend throws. Unlike
        // disConnect, the backend object is kept in either case.
        if (!isReaderInit()) {
            LogUtils.e(TAG, " reConnect()    noInit");
            return false;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.reConnect();
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        LogUtils.e(TAG, " reconnect()     mRfidManager == null");
        return false;
    }

    //断开连接，失败时引用赋值为null
    public boolean disConnect() {
        // A normal return, true or false, keeps the backend. Only a thrown error falls through and
        // clears mRFIDFactory. After that, isReaderInit is false and the next connect builds a
        // fresh backend from mModule.
        if (!isReaderInit()) {
            LogUtils.e(TAG, " disConnect()    noInit");
            return false;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.disConnect();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mRFIDFactory = null;
        return false;
    }

    //获取连接状态
    public boolean isConnected() {
        // A missing backend and any error both read as not connected, so false does not say which
        // of these happened.
        if (!isReaderInit()) {
            LogUtils.e(TAG, " isConnected()    noInit");
            return false;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.isConnected();
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    //开始盘存
    public int startInventory(int antennaId) {
        // antennaId is passed through with no range check here.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.startInventory(antennaId);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    public int stopInventory() {
        // Same codes as startInventory: -2 when not initialised, -3 on error.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.stopInventory();
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    //获取固件版本
    public String getFirmwareVersion() {
        // An empty string stands for every failure, so it cannot be told apart from a backend that
        // returns an empty version.
        if (!isReaderInit()) {
            return "";
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.getFirmwareVersion();
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return "";
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return "";
            }
        }
        return "";

    }

    //获取频率区域
    public RfidDate getFrequencyRegion() {
        // Null both when not initialised and on any error, so callers must check for null before
        // use.
        if (!isReaderInit()) {
            return null;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.getFrequencyRegion();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //获取RF功率
    public int getOutputPower() {
        // -2 and -3 come back in the same int as the power value.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.getOutputPower();
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    //获取温度
    public String getReaderTemperature() {
        // Null on every failure path, not an empty string.
        if (!isReaderInit()) {
            return null;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.getReaderTemperature();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    //6B限定单次盘存
    public Tag6B iso180006BInventorySingle() {
        // Null when not initialised or on any error.
        if (!isReaderInit()) {
            return null;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.iso180006BInventorySingle();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    //6B限定盘存
    public ArrayList<Tag6B> iso180006BInventory() {
        // Null on failure, which is distinct from an empty list returned by the backend.
        if (!isReaderInit()) {
            return null;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.iso180006BInventory();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    //6B锁定标签
    public int iso180006BLockTag(String cardId, int offset) {
        // cardId and offset are forwarded unchecked; failures return -2 or -3.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.iso180006BLockTag(cardId, offset);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    //6B检查锁定
    public int iso180006BQueryLockTag(String cardId, int offset, int length) {
        // Same -2 and -3 codes; other values are the backend's answer.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.iso180006BQueryLockTag(cardId, offset, length);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    //6B读取
    public String iso180006BReadTag(String cardId, int offset, int length) {
        // An empty string on every failure, the same as readTag.
        if (!isReaderInit()) {
            return "";
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.iso180006BReadTag(cardId, offset, length);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return "";
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return "";
            }
        }
        return "";

    }

    //6B写入
    public int iso180006BWriteTag(String cardId, int offset, int length, String data) {
        // All four arguments are forwarded in order with no checks here.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.iso180006BWriteTag(cardId, offset, length, data);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    //销毁6C标签
    public int killTag(String epc, String accessPassword) {
        // epc and accessPassword are forwarded as given; an empty or null value is the backend's
        // to handle.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.killTag(epc, accessPassword);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    //锁定6C标签
    public int lockTag(String epc, String accessPassword, int lockArea, int lockType) {
        // lockArea and lockType are passed as raw ints with no range check.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.lockTag(epc, accessPassword, lockArea, lockType);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    //读取6C标签
    public String readTag(String epc, int memBank, int startAddress, int len, String password) {
        // An empty string when not initialised and on errors, matching getFirmwareVersion;
        // readDataByTid uses null instead.
        if (!isReaderInit()) {
            return "";
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.readTag(epc, memBank, startAddress, len, password);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return "";
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return "";
            }
        }
        return "";

    }


    //读取6C标签2
    public String readTagExt(String epc, int memBank, int startAddress, int len, String password) {
        // Same arguments and failure value as readTag, but forwarded to the backend's readTagExt.
        if (!isReaderInit()) {
            return "";
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.readTagExt(epc, memBank, startAddress, len, password);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return "";
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return "";
            }
        }
        return "";

    }


    //设置频率区域
    public int setFrequencyRegion(int area, int maxFre, int minFre) {
        // Forwarded in the order area, maxFre, minFre, with no check that maxFre is at least
        // minFre.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.setFrequencyRegion(area, maxFre, minFre);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    //设置RF功率
    public int setOutputPower(int value) {
        // value is forwarded unchecked; only the backend decides which powers are valid.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.setOutputPower(value);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    //写入6C标签
    public int writeTag(String epc, String accessPassword, int memBank, int startAddress, String data) {
        // Argument order is epc, accessPassword, memBank, startAddress, data.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.writeTag(epc, accessPassword, memBank, startAddress, data);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息

                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    //写入6C标签
    public int writeTagExt(String accessPassword, String epc, int memBank, int startAddress, String data) {
        // The argument order differs from writeTag: accessPassword comes before epc here and is
        // forwarded in that order, so swapping the two calls needs care.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.writeTagExt(accessPassword, epc, memBank, startAddress, data);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;
    }

    public String getModule() {
        // No init check. With no backend the call throws a NullPointerException, and the catch
        // returns "unknown", the same value it gives for any backend error.
        try {
            return mRFIDFactory.getModule();
        } catch (Throwable e) {
            e.printStackTrace();
            return "unknown";
        }

    }

    public String getModuleFirmware() {
        // Maps the backend's module name to a one-letter code: "rodinBell" gives "L" and
        // "royalRay" gives "R". An empty or null name gives "unknown", any other name gives "",
        // and a missing backend also gives "". Errors from the backend are not caught here, unlike
        // in getModule.
        if (mRFIDFactory == null) {
            return "";
        }
        String module = mRFIDFactory.getModule();
        if (TextUtils.isEmpty(module)) {
            return "unknown";
        }
        if (TextUtils.equals(module, "rodinBell")) {
            return "L";
        } else if (TextUtils.equals(module, "royalRay")) {
            return "R";
        }
        return "";
    }

    public void registerCallback(IRfidCallback callback) {
        // isReaderInit is called only for its log line, and its result is ignored; the null check
        // below decides. A callback registered here lives on the current backend only, so if
        // connectBLE later replaces the backend, the callback is not carried over.
        isReaderInit();

        if (mRFIDFactory != null) {
            try {
                // The callback's hashCode is sent with it, so unregisterCallback must get the same
                // instance to send the matching value. A null callback throws on hashCode, and the
                // catch swallows it.
                mRFIDFactory.registerCallback(callback, callback.hashCode());
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
            }
        }
    }

    public void unregisterCallback(IRfidCallback callback) {
        // Result ignored, as in registerCallback; only the null check matters.
        isReaderInit();
        if (mRFIDFactory != null) {
            try {
                mRFIDFactory.unregisterCallback(callback, callback.hashCode());
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    //添加数据回调接口
    public void addDataCallback(DataCallback callback) {
        // Does nothing when no backend exists, and nothing is stored here for later, so a callback
        // added before connecting is lost.
        isReaderInit();
        if (mRFIDFactory != null) {
            try {
                mRFIDFactory.addDataCallback(callback);
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
            }
        }
    }


    /**
     * 修改标签epc
     *
     * @param oldEpc old
     * @param newEpc new
     */
    public int writeEpcString(String oldEpc, String newEpc) {
        // oldEpc and newEpc are forwarded in that order; failures give -2 or -3.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.writeEpcString(oldEpc, newEpc);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息

                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    /**
     * 写入epc
     */
    public int writeEpc(int len, String password, String epc) {
        // len, password and epc go to the backend in that order, unchecked.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.writeEpc(len, password, epc);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息

                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    public int writeTagByTid(String tid, int memBank, int startAddress, String accessPassword, String data) {
        // Same codes as writeTag; the tag is chosen by tid instead of epc.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.writeTagByTid(tid, memBank, startAddress, accessPassword, data);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息

                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }


    /**
     * 设置扫描间隔
     */
    public int setScanInterval(int inventoryScisland) {
        // The interval value is forwarded unchecked.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.setScanInterval(inventoryScisland);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息

                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    /**
     * 获取扫描间隔
     */
    public int getScanInterval() {
        // -2 and -3 share the int with the interval value.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.getScanInterval();
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息

                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;


    }

    /**
     * 设置盘存查询模式
     */
    public int setQueryMode(int queryMode) {
        // queryMode is forwarded with no range check.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.setQueryMode(queryMode);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    /**
     * 获取盘存查询模式
     */
    public int getQueryMode() {
        // Same failure codes as the setter.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.getQueryMode();
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    /**
     * 获取读取器类型
     */
    public int getReaderType() {
        // Forwards to the backend's GetReaderType, which is capitalised differently from this
        // wrapper.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.GetReaderType();
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;


    }

    /**
     * 开始读取
     *
     * @return -2:没有初始化，-3:空
     */
    public int startRead() {
        // The backend's value is returned unchanged on success.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.startRead();
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }

    /**
     * 扫描
     *
     * @return -2 没有初始化； -3:空
     */
    public int scanRfid() {
        // Same guard and codes as startRead.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.scanRfid();
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;

    }


    /**
     * 设置盘存参数
     */
    public int setInventoryParameter(RfidParameter rfidParameter) {
        // rfidParameter is passed as given. If a null one makes the backend throw, the result is
        // -3.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.setInventoryParameter(rfidParameter);
            } catch (NullPointerException e) {
                // 捕获并处理NullPointerException异常
                e.printStackTrace();
                // 打印空指针异常堆栈信息
                return -3;
            } catch (Throwable e) {
                // 捕获并处理其他可能的异常
                e.printStackTrace();
                return -3;
            }
        }
        return -3;


    }

    /**
     * 获取盘存参数
     */
    public RfidParameter getInventoryParameter() {
        // Only a Throwable catch here, so every error becomes null.
        if (!isReaderInit()) {
            return null;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.getInventoryParameter();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;


    }

    /**
     * 获取设备ID
     */
    public String getDeviceId() {
        // An empty string on every failure path.
        if (!isReaderInit()) {
            return "";
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.getDeviceId();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return "";


    }

    /**
     * 设置自定义RF间隔频点和频点个数
     *
     * @param type       类型
     * @param firstFre   第一个频率
     * @param frequency  频点间隔
     * @param frequencys 频点个数
     */
    public int setCustomRegion(int type, int firstFre, int frequency, int frequencys) {
        // The backend call takes five values, and this wrapper fixes the second at 0xff, so
        // callers set only type, first frequency, spacing and count. Example: setCustomRegion(t,
        // f, s, n) forwards (t, 0xff, f, s, n).
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.setCustomRegion(type, 0xff, firstFre, frequency, frequencys);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -3;


    }

    /**
     * 获取自定义频段
     */
    public CustomRegionBean getCustomRegion() {
        // Null when not initialised or on error.
        if (!isReaderInit()) {
            return null;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.getCustomRegion();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;


    }

    /**
     * 获取Profile
     */
    public byte[] getProfile() {
        // Null on failure, not an empty array.
        if (!isReaderInit()) {
            return null;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.getProfile();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;


    }

    /**
     * 设置Profile
     */
    public int setProfile(int profile) {
        // profile is forwarded unchecked.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.setProfile(profile);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -3;


    }

    /**
     * 添加过滤标签
     *
     * @param type       类型
     * @param ptr        起始地址
     * @param len        长度
     * @param maskIdByte id
     * @return -3 空指针， -2 未初始化
     */
    public int addMask(int type, int ptr, int len, String maskIdByte) {
        // All four mask values are forwarded unchecked to the backend.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.addMask(type, ptr, len, maskIdByte);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -3;

    }

    /**
     * 清除过滤标签
     *
     * @return -2：没有初始化，-3： 空指针
     */
    public int clearMask() {
        // Clears through the backend; the codes match addMask.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.clearMask();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -3;

    }

    /**
     * 通过TID读取标签数据
     */
    public String readDataByTid(String tid, int memBank, int startAddress, int len, String password) {
        // Unlike readTag, failure here is null rather than an empty string.
        if (!isReaderInit()) {
            return null;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.readDataByTid(tid, memBank, startAddress, len, password);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * 设置聚焦
     *
     * @return -2 没有初始化； -3:空
     */
    public int setFocus(int value) {
        // value is forwarded unchecked.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.setFocus(value);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -3;

    }

    /**
     * 获取聚焦
     */
    public int getFocus() {
        // -2 and -3 share the int with the focus value.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.getFocus();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -3;

    }

    /**
     * 获取活体监测状态
     */
    public boolean isLive() {
        // A missing backend and any error both read as false.
        if (!isReaderInit()) {
            return false;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.isLive();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 设置量程
     *
     * @return -2 没有初始化； -3:空
     */
    public int setRange(int value) {
        // value is forwarded unchecked.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.setRange(value);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -3;

    }

    /**
     * 获取量程
     */
    public int getRange() {
        // Same codes as getFocus.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            try {
                return mRFIDFactory.getRange();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -3;

    }


    /**
     * Tid销毁标签
     */
    public int killTagByTid(int AccessPwd, String tid, String nowAddr) {
        // From here on, many wrappers have no try/catch. Exceptions from the backend reach the
        // caller instead of becoming -3, and -3 then means only that no backend exists.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.killTagByTid(AccessPwd, tid, nowAddr);
        }
        return -3;

    }

    /**
     * Tid锁定标签
     */
    public int lockbyTID(int pwdLen, String pwd, int nMembank, int nType, String nowAddr) {
        // Arguments are forwarded in order, and backend errors are not caught.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.lockbyTID(pwdLen, pwd, nMembank, nType, nowAddr);
        }
        return -3;

    }

    /**
     * 单次盘存
     *
     * @return -2 ：没有初始化
     */
    public int inventorySingle() {
        // The backend's result is returned directly, and exceptions propagate to the caller.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.inventorySingle();
        }
        return -3;

    }

    /**
     * 设置盘点驻留时间
     */
    public int setDwellTime(int DwellTime) {
        // DwellTime is forwarded unchecked, and exceptions propagate.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.setDwellTime(DwellTime);
        }
        return -3;

    }

    /**
     * 获取盘点驻留时间
     */
    public int getDwellTime() {
        // Same codes as setDwellTime.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.getDwellTime();
        }
        return -3;
    }

    /**
     * 开始灯位
     *
     * @return -1：memBank不在0~1之间
     */
    public int startInventoryLed(int memBank, List<String> pwd) {
        // memBank is checked only after the init check, so a bad memBank with no backend returns
        // -2, not -1. Example: memBank 2 with a backend returns -1 without calling the backend.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            if (memBank >= 0 && memBank <= 1) {
                return mRFIDFactory.startInventoryLed(memBank, pwd);
            } else {
                return -1;
            }
        }
        return -3;

    }

    /**
     * 开始灯位（混合）
     *
     * @return -1：memBank不在0~1之间
     */
    public int startInventoryLedMix(int memBank, List<String> pwd) {
        // Same memBank rule and order of checks as startInventoryLed.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            if (memBank >= 0 && memBank <= 1) {
                return mRFIDFactory.startInventoryLedMix(memBank, pwd);
            } else {
                return -1;
            }
        }
        return -3;
    }


    /**
     * 结束灯位
     */
    public int stopInventoryLed() {
        // No pairing check with the start calls; the request goes straight to the backend.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.stopInventoryLed();
        }
        return -3;
    }

    /**
     * 调试使用
     *
     * @param isLog 是否打印日志
     */
    public void enableLog(boolean isLog) {
        // Before a backend exists this does nothing, and the setting is not kept, so it has effect
        // only once a backend is in place.
        if (!isReaderInit()) {
            return;
        }
        if (mRFIDFactory != null) {
            mRFIDFactory.enableLog(isLog);

        }

    }


    //全盘存单次盘存读取标签
    public int inventoryOnce(int q, int session, int target, int sl, int ant, int mSingleTagTime) {
        // All six values go to the backend unchecked and in the same order.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.inventoryOnce(q, session, target, sl, ant, mSingleTagTime);
        }
        return -3;

    }

    /**
     * 混合盘存单次盘存
     */
    public int inventoryOnceMix(int q, int session, int target, int sl, int ant, byte[] userData, int phase_enable, String invPhaseTagPhase) {
        // userData and invPhaseTagPhase are passed as given, and exceptions propagate.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.inventoryOnceMix(q, session, target, sl, ant, userData, phase_enable, invPhaseTagPhase);
        }
        return -3;
    }

    /**
     * 盘存读取标签
     */
    public String maskReadTag(int maskType, int ptr, int rlen, String maskIdByte, int session, int q, int ant, String password) {
        // An empty string when not initialised or when there is no backend, like readTag.
        if (!isReaderInit()) {
            return "";
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.maskReadTag(maskType, ptr, rlen, maskIdByte, session, q, ant, password);
        }
        return "";


    }

    /**
     * 盘存写入标签
     */
    public int maskWriteTag(int type, String addr, int ptr, int len, String wdata, int mim_q, int mSession, int mAnt, String password) {
        // Nine arguments are forwarded in order, and backend errors are not caught.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.maskWriteTag(type, addr, ptr, len, wdata, mim_q, mSession, mAnt, password);
        }
        return -3;


    }

    /**
     * 点亮LED标签
     *
     * @param epc  epc
     * @param tid  tid
     * @param time 时长，传给模块前除以100
     */
    public int lightUpLedTag(String epc, String tid, int time) {
        if (!isReaderInit()) {
            return -2;
        }
        // Invalid input returns -1 only after the init check has passed; with no backend the
        // answer is -2 whatever the arguments.
        if (TextUtils.isEmpty(epc) || TextUtils.isEmpty(tid) || time <= 0) {
            Log.i(TAG, "lightUpLedTag: parameters is invalid");
            return -1;
        }
        if (mRFIDFactory != null) {
            // Integer division: 250 becomes 2 and 1000 becomes 10, while 50 becomes 0 even though
            // it passed the time > 0 check.
            time = time / 100;
            return mRFIDFactory.lightUpLedTag(epc, tid, time);
        }
        return -3;


    }

    /**
     * 使能或关闭无线功率
     *
     * @param status true使能，false关闭
     */
    public int enableRF(boolean status) {
        // status is passed straight through as a boolean.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.enableRF(status);
        }
        return -3;


    }


    /**
     * 更改epc
     */
    public int writeTagEpc(String epc, String pwd, String newEpc) {
        // epc, pwd and newEpc are forwarded in that order.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.writeTagEpc(epc, pwd, newEpc);
        }
        return -3;


    }

    public int writeTagEpcByTid(String tid, String pwd, String newEpc) {
        // Same as writeTagEpc, but the tag is chosen by tid.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.writeTagEpcByTid(tid, pwd, newEpc);
        }
        return -3;


    }


    //查找6C标签
    public Tag6C findEpc(String epc) {
        // Forwards to the backend's FindEPC; null on a missing backend.
        if (!isReaderInit()) {
            return null;
        }

        if (mRFIDFactory != null) {
            return mRFIDFactory.FindEPC(epc);
        }
        return null;

    }

    //查找6C TID
    public Tag6C findTID(String tid) {
        // Forwards to FindTID; null on a missing backend.
        if (!isReaderInit()) {
            return null;
        }

        if (mRFIDFactory != null) {
            return mRFIDFactory.FindTID(tid);
        }
        return null;

    }


    /**
     * 外部认证标签
     */
    public AuthRes authenticate(String key, String message) {
        // No init check: null when there is no backend, and backend errors are not caught.
        if (mRFIDFactory != null) {
            return mRFIDFactory.authenticate(key, message);
        }
        return null;

    }


    /**
     * 获取机型值
     */
    public int getModuleType() {
        // No -2 path here; -3 means no backend.
        if (mRFIDFactory != null) {
            return mRFIDFactory.getModuleType();
        }
        return -3;
    }

    /**
     * 获取检天线数据
     */
    public int getCheckAnt(byte[] anttenabledata) {
        // anttenabledata is handed to the backend as is, and -3 means no backend.
        if (mRFIDFactory != null) {
            return mRFIDFactory.getCheckAnt(anttenabledata);
        }

        return -3;

    }

    //设置波特率
    public int setBaudRate(int maxBaudRate) {
        // Works only on an existing backend and, unlike setSerialPortBaud, never creates one.
        if (mRFIDFactory != null) {
            return mRFIDFactory.setBaudRate(maxBaudRate);
        }

        return -3;

    }


    public int setCheckAnt(int status) {
        // No init check; -3 means no backend.
        if (mRFIDFactory != null) {
            return mRFIDFactory.setCheckAnt(status);
        }

        return -3;

    }

    /**
     * 测量回波
     */
    public int measureReturnLoss(byte[] returnloss) {
        // returnloss is handed to the backend as is.
        if (mRFIDFactory != null) {
            return mRFIDFactory.measureReturnLoss(returnloss);
        }

        return -3;

    }

    /**
     * 音效初始化
     */
    public boolean soundInit(Context context) {
        // Gives false both when not initialised and when the backend returns false.
        if (!isReaderInit()) {
            return false;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.soundInit(context);
        }

        return false;

    }

    /**
     * 播放音效
     */
    public int soundPlay() {
        // The backend's value is returned as is.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.soundPlay();
        }

        return -3;

    }


    public int protectedMode(String password, int mode, String epc) {
        // password, mode and epc are forwarded unchecked.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.protectedMode(password, mode, epc);
        }

        return -3;

    }

    /**
     * 设置配置参数
     */
    public int setCfgParameter(int cfgUserAddress, int cfgKey, String cfgSetting, int nWordNum) {
        // Four values are forwarded in order.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.setCfgParameter(cfgUserAddress, cfgKey, cfgSetting, nWordNum);
        }
        return -3;

    }

    /**
     * 设置配置过滤
     */
    public int setCfgMask(int cfgIndex, int cfgUserAddress, int cfgKey, String cfgSetting) {
        // cfgIndex is forwarded with no range check here.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.setCfgMask(cfgIndex, cfgUserAddress, cfgKey, cfgSetting);
        }
        return -3;

    }

    /**
     * 清除配置过滤
     */
    public int clearCfgMask() {
        // Codes match setCfgMask.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.clearCfgMask();
        }
        return -3;

    }

    //开始场景模式
    public int startSceneMode(int nWordNum) {
        // The no-backend fallback here is -1, not the -3 that most wrappers use.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.startSceneMode(nWordNum);
        }
        return -1;

    }

    //结束场景模式
    public int stopSceneMode() {
        // This one falls back to -3, unlike startSceneMode.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.stopSceneMode();
        }
        return -3;

    }

    //盘存带目标标签
    public int setInventoryWithTarget(int invAntTagTargetOpton) {
        // The option value is forwarded unchecked.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.setInventoryWithTarget(invAntTagTargetOpton);
        }
        return -3;

    }

    //盘存带目标标签获取
    public int getInventoryWithTarget() {
        // Same codes as the setter.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {
            return mRFIDFactory.getInventoryWithTarget();
        }
        return -3;

    }

    public int setWorkRegion(String value) {
        // Forwards to the backend's SetWorkRegion, which is capitalised differently.
        if (!isReaderInit()) {
            return -2;
        }
        if (mRFIDFactory != null) {

            return mRFIDFactory.SetWorkRegion(value);
        }
        return -3;
    }

    public WorkRegion getWorkRegion() {
        // No init check; null when there is no backend.
        if (mRFIDFactory != null) {

            return mRFIDFactory.getWorkRegion();
        }
        return null;
    }

    public int setInventoryWithStartQvalue(int value) {
        // The no-backend fallback is -1.
        if (mRFIDFactory != null) {

            return mRFIDFactory.setInventoryWithStartQvalue(value);
        }
        return -1;
    }

    public int getInventoryWithStartQvalue() {
        // -1 also shares the int with the returned Q value.
        if (mRFIDFactory != null) {

            return mRFIDFactory.getInventoryWithStartQvalue();
        }
        return -1;
    }

    public ParterInfo getParterInfo() {
        // Null when there is no backend.
        if (mRFIDFactory != null) {
            return mRFIDFactory.getParterInfo();
        }
        return null;
    }

    /**
     * 能量模式设置
     *
     * @param flag 模式
     */
    public int setEnergyMode(int flag) {
        // No init check; -1 means no backend.
        if (mRFIDFactory != null) {
            return mRFIDFactory.setEnergyMode(flag);
        }
        return -1;
    }

    public void registerBarcodeCallback(BarcodeCallback callback) {
        // A null callback or a missing backend is ignored, and there is no return value, so the
        // caller cannot tell whether the callback was registered.
        if (callback != null) {
            if (mRFIDFactory != null) {
                mRFIDFactory.registerBarcodeCallback(callback);
            }
        }

    }


    /**
     * Bound to the main looper when the object is built, so BLE status reports reach InitListener
     * on the main thread whichever thread posts them. Field initialisers run before any
     * constructor body, so the handler exists before init or connectBLE can run.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only MSG_INIT_STATUS is handled. arg1 carries the BLE status, and 0 maps to true.
            if (msg.what == MSG_INIT_STATUS) {
                int status = msg.arg1;
                if (mStatusListener != null) {
                    mStatusListener.onStatus(status == 0);
                }

            }
        }
    };
    /**
     * The what that connectBLE passes to obtainMessage for a BLE status.
     */
    private final int MSG_INIT_STATUS = 0;
}
