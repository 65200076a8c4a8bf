/*
 * Keeps one shared manager that ties the RFID reader's connection life to a module monitor which
 * reports battery and module status. The monitor's callbacks are repackaged as Messages and posted
 * to a main-looper Handler. That Handler updates the shared flags, tells the registered status
 * callback, and, on some status codes, powers the module and reconnects the RfidManager. The flags
 * statusRFID, isNeedCallback, enableInvokeRFIDSDK and isConnectInit53R are shared between the init
 * methods, initListener, the Handler and reconnectRFID. Automatic reconnects happen only after
 * init(listener) or init(context, listener) has set enableInvokeRFIDSDK and monitorRFDT50Status
 * has started the monitor; release clears all of this.
 */
package com.obrovik.usdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obrovik.rfid.RfidModuleVersionInfoCallBack;
import com.obrovik.rfid.RfidReaderMange;
import com.obrovik.rfid.RfidReaderMangeModuleInfoCallBack;
import com.obrovik.usdk.bean.ParterInfo;
import com.obrovik.usdk.grip.ModelInfoCallback;
import com.obrovik.usdk.grip.RFID53RStatusCallBack;
import com.obrovik.usdk.grip.RFID53RVersionInfoCallBack;
import com.obrovik.usdk.listener.InitListener;
import com.obrovik.usdk.rfid.RfidManager;
import com.obrovik.usdk.util.Handle53R;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.OtgUtils;
import com.obrovik.usdk.util.ScanHeadUtils;

import java.util.Map;

/**
 * RFID SDK管理类
 * <Pre>
 * RFID上下电，以及其他模块状态协议管理
 * </Pre>
 */
public class USDKManager {
    private RfidManager mRfidManager;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile USDKManager mInstance;
    private InitListener mlistener;
    /**
     * Static, so it outlives release(), which only drops mInstance.
     */
    private static Context mContext;
    private static final int BATTERY_INFO = 1;
    private static final int BASE_STATUS = 2;

    /**
     * True after a successful connect report or reconnect. Cleared by a false status, a failed
     * reconnect, or any module status message.
     */
    private boolean statusRFID = false;
    /**
     * Gates the power-on and reconnect done by the Handler. Set by the listener-taking init
     * methods and cleared first in release.
     */
    private boolean enableInvokeRFIDSDK = false;
    private ModelInfoCallback modelInfoCallback;
    private RFID53RStatusCallBack mRFDT50StatusCallBack;
    private RFID53RVersionInfoCallBack mRFDT50VersionInfoCallBack;
    /**
     * Set once status "0" has been seen. Status "1" reconnects only after that, and the flag stays
     * true for the life of this instance.
     */
    private boolean isConnectInit53R = false;
    /**
     * Makes the user listener get onStatus(true) at most once per init call, whether the success
     * comes from initListener or from reconnectRFID.
     */
    private boolean isNeedCallback = true;

    private USDKManager() {
    }

    /**
     * 获取USDKManager实例
     *
     * @return USDKManager
     */
    public static USDKManager getInstance() {
        if (mInstance == null) {
            synchronized (USDKManager.class) {
                if (mInstance == null) {
                    mInstance = new USDKManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初化RfidManager，已存在但未连接时重新连接串口
     */
    public void init() {
        // Creates no listener chain, so a connect done here neither notifies mlistener nor sets
        // statusRFID.
        if (mRfidManager == null) {
            mRfidManager = new RfidManager();
        } else {
            if (!mRfidManager.isConnected()) {
                mRfidManager.connectSerialPort();
            }
        }
    }


    /**
     * 初始化RfidManager 并 上电、初始化模块
     *
     * @param listener 模块监听
     * @return void
     */
    public void init(InitListener listener) {
        // The flags and listener are set before the RfidManager is built, so any status it reports
        // through initListener sees the new values.
        enableInvokeRFIDSDK = true;
        isNeedCallback = true;
        mlistener = listener;
        mRfidManager = new RfidManager(initListener);
    }


    /**
     * 初化RfidManager 并 上电、初始化模
     */
    public void init(Context mContext, InitListener listener) {
        enableInvokeRFIDSDK = true;
        isNeedCallback = true;
        mlistener = listener;
        Log.v("USDKManager", "init()");
        // Only the first context is kept, stored as its application context; later calls do not
        // replace it.
        if (USDKManager.mContext == null) USDKManager.mContext = mContext.getApplicationContext();
        mRfidManager = new RfidManager(initListener);
        Log.i("USDKManager", "init()   mRfidManager:" + mRfidManager);
    }

    /**
     * A true status sets statusRFID every time, but only the first true after init reaches
     * mlistener and triggers callModelInfo. A false status only clears statusRFID.
     */
    InitListener initListener = new InitListener() {
        @Override
        public void onStatus(boolean status) {
            if (status) {
                statusRFID = true;
                if (isNeedCallback) {
                    isNeedCallback = false;
                    if (mlistener != null) {
                        mlistener.onStatus(status);
                    } else {
                        Log.e("USDKManager", "mlistener == null");
                    }
                    callModelInfo();
                }

            } else {
                statusRFID = false;
            }
        }
    };

    public void isSupport53R(boolean isSupport53R) {
        Handle53R.isSupport53R(isSupport53R);
    }


    /**
     * 模块支持的试频
     */
    public void setSwitchCallback(ModelInfoCallback callback) {
        // If the reader is already up, the info is delivered at once; otherwise it comes on the
        // next successful connect.
        modelInfoCallback = callback;
        if (statusRFID) {
            callModelInfo();
        }
    }

    /**
     * Maps readerType 0x60 to type 1 and any other value to 0. For example, readerType 0x60 leads
     * to info(1, firmare, power). Nothing is sent when either the callback or the parter info is
     * null.
     */
    private void callModelInfo() {
        if (mRfidManager != null) {
            ParterInfo parterInfo = mRfidManager.getParterInfo();
            if (modelInfoCallback != null && parterInfo != null) {
                int type = 0;
                if (parterInfo.readerType == 0x60) {
                    type = 1;
                }
                modelInfoCallback.info(type, parterInfo.firmare, parterInfo.power);
            }
        }
    }

    /**
     * 获取RfidManager
     * 打开APP时不应直接获取RfidManager需先上电连接   需要获取Rfid BLE时，可调用该方法获取RfidManager进行处理
     *
     * @return RfidManager
     */
    public RfidManager getRfidManager() {
        return mRfidManager;
    }


    /**
     * RFID模块状态
     *
     * @return true-正常 false-异常
     */
    public boolean getRFIDStatus() {
        return statusRFID;
    }

    /**
     * 关闭连接并下电，用于释放资源
     */
    public void release() {
        // Auto-reconnect is turned off first, so a status message handled during teardown does not
        // reconnect. Dropping mInstance makes the next getInstance build a fresh object with
        // default flags.
        enableInvokeRFIDSDK = false;
        closeModelStatus();
        if (mRfidManager != null) {
            mRfidManager.disConnect();
            mRfidManager = null;
        } else {
            LogUtils.v("USDKManager", "release()   mRfidManager = null");
        }
        OtgUtils.setPOGOPINEnable(false);
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * 启动\关闭扫头
     *
     * @param isOpen true-启动扫头 false-关闭扫头
     * @return void
     */
    public void enableScanHead(boolean isOpen) {
        ScanHeadUtils.enableScanHead(isOpen);
    }

    private final int STOP_FINISH = 3;
    /**
     * Last module status code, 0 to 3. Starts at 1 until the monitor reports.
     */
    public int modelStatus = 1;

    /**
     * 监听RFDT50模块状态
     */
    public void monitorRFDT50Status(Context context, RFID53RStatusCallBack rfdt50MonitorStatusCallBack) {
        Log.v("USDKManager", "monitorRFDT50Status()");
        // The given context is stored as-is, and only when none was set by init.
        if (mContext == null) mContext = context;
        mRFDT50StatusCallBack = rfdt50MonitorStatusCallBack;
        initModelStatus();
    }

    private RfidReaderMange rfidReaderMange;

    /**
     * 设置模块状态
     */
    private void initModelStatus() {
        // The monitor instance is reused if present, but initialize runs on every call.
        if (rfidReaderMange == null)
            rfidReaderMange = RfidReaderMange.getInstance();
        rfidReaderMange.initialize(mContext);
        try {
            rfidReaderMange.startMonitorModuleInfo(new RfidReaderMangeModuleInfoCallBack() {
                @Override
                public void onReadBatteryInfo(Map<String, Object> map) {
                    // Battery values are copied into a Bundle and posted, so the status callback
                    // runs on the main thread rather than the monitor's thread.
                    Message message = mHandler.obtainMessage();
                    message.what = BATTERY_INFO;
                    Bundle bundle = new Bundle();
                    bundle.putInt("level", (Integer) map.get("BatteryLevel"));
                    bundle.putInt("status", (Integer) map.get("BatteryStatus"));
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }

                @Override
                public void onModuleStatus(String s) {
                    Message message = mHandler.obtainMessage();
                    message.what = BASE_STATUS;
                    message.obj = s;
                    mHandler.sendMessage(message);
                }
            });

            // If starting the monitor throws, the exception is only printed, and no status or
            // battery messages will arrive.
            if (rfidReaderMange != null)
                rfidReaderMange.setEnableLog(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so every mRFDT50StatusCallBack call and every reconnect triggered
     * here runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String moduleStatus;
            switch (msg.what) {
                case BATTERY_INFO:
                    Bundle bundle = msg.getData();
                    int level = bundle.getInt("level");
                    int status = bundle.getInt("status");
                    if (mRFDT50StatusCallBack != null) {
                        // Only a raw status of 0 is passed as true. For example, level 80 with
                        // status 0 gives onReadBatteryInfo(80, true), and status 1 gives false.
                        mRFDT50StatusCallBack.onReadBatteryInfo(level, (status == 0));
                    }
                    break;
                case BASE_STATUS:
                    moduleStatus = (String) msg.obj;
                    // Cleared for every status message, including unknown codes, so getRFIDStatus
                    // reads false until a reconnect succeeds.
                    statusRFID = false;
                    switch (moduleStatus) {
                        case "0":
                            isConnectInit53R = true;
                            modelStatus = 0;
                            if (mRFDT50StatusCallBack != null)
                                mRFDT50StatusCallBack.onModuleStatus(modelStatus);
                            break;
                        case "1":
                            modelStatus = 1;
                            if (mRFDT50StatusCallBack != null)
                                mRFDT50StatusCallBack.onModuleStatus(modelStatus);
                            Log.e("USDKManager", "isConnectInit53R == " + isConnectInit53R);
                            // Reconnects on "1" only if an init requested the SDK and a "0" was
                            // seen before.
                            if (enableInvokeRFIDSDK && isConnectInit53R) {
                                reconnectRFID();
                            }
                            break;
                        case "2":
                            modelStatus = 2;
                            if (mRFDT50StatusCallBack != null)
                                mRFDT50StatusCallBack.onModuleStatus(modelStatus);
                            // "2" needs no earlier "0": the module is powered, then reconnected.
                            if (enableInvokeRFIDSDK) {
                                enableRFIDModule();
                                reconnectRFID();
                            }
                            break;
                        case "3":
                            modelStatus = STOP_FINISH;
                            if (mRFDT50StatusCallBack != null)
                                mRFDT50StatusCallBack.onModuleStatus(modelStatus);
                            break;
                        default:
                            break;
                    }

                    break;

            }
        }
    };

    /**
     * On success it fires the user listener if not yet done, sets statusRFID, and pushes model
     * info. On failure statusRFID stays false.
     */
    private void reconnectRFID() {
        Log.i("USDKManager", "reconnectRFID() ");
        if (mRfidManager != null) {
            if (mRfidManager.reConnect()) {
                if (isNeedCallback) {
                    isNeedCallback = false;
                    if (mlistener != null) {
                        mlistener.onStatus(true);
                    } else {
                        Log.e("USDKManager", "mlistener == null");
                    }

                }
                statusRFID = true;
                callModelInfo();
            } else {
                statusRFID = false;
            }
        } else {
            Log.e("USDKManager", "reconnectRFID()  mRfidManager  == null");
        }

    }

    /**
     * 启动rfid模块电源
     */
    public void enableRFIDModule() {
        // This and the related monitor methods do nothing before monitorRFDT50Status or after
        // closeModelStatus.
        if (rfidReaderMange != null)
            rfidReaderMange.enableRFIDModule();
    }

    /**
     * 关闭rfid模块电源
     */
    public void disableRFIDModule() {
        if (rfidReaderMange != null)
            rfidReaderMange.disableRFIDModule();
    }


    public String getRfidModel() {
        // Returns an empty string when no monitor exists.
        return rfidReaderMange != null ? rfidReaderMange.getRfidModel() : "";
    }

    public void rebootModule() {
        if (rfidReaderMange != null)
            rfidReaderMange.rebootModule();
    }

    public void setEnableLog(boolean isEnable) {
        if (rfidReaderMange != null)
            rfidReaderMange.setEnableLog(isEnable);
    }

    public void getModuleVersion(RFID53RVersionInfoCallBack mRFDT50VersionInfoCallBack) {
        // The callback is kept in a field that the inner callback reads, so a newer call also
        // redirects any earlier reply still pending.
        this.mRFDT50VersionInfoCallBack = mRFDT50VersionInfoCallBack;
        if (rfidReaderMange != null)
            rfidReaderMange.getModuleVersion(new RfidModuleVersionInfoCallBack() {
                @Override
                public void onVersionInfo(String s) {
                    if (USDKManager.this.mRFDT50VersionInfoCallBack != null)
                        USDKManager.this.mRFDT50VersionInfoCallBack.onVersionInfo(s);
                }
            });
    }

    public void closeModelStatus() {
        // Nulled after release so initModelStatus fetches the monitor again through getInstance.
        if (rfidReaderMange != null) {
            rfidReaderMange.release();
            rfidReaderMange = null;
        }
    }
}
