package com.obrovik.usdk;

import android.content.Context;
import android.os.SystemClock;

import com.obrovik.usdk.listener.InitListener;
import com.obrovik.usdk.rfid.RfidManager;
import com.obrovik.usdk.util.Handle53R;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.OtgUtils;
import com.obrovik.usdk.util.ScanHeadUtils;

/**
 * RFID SDK管理类
 *  <Pre>
 *  初始化并调用RFIDSDKManager实例   当app使用RFID模块时才调用
 *  在不需要使用RFID模块时释放RFIDSDKManager实例    app退出时也需要调用
 *  </Pre>
 */


public class RFIDSDKManager {
    private RfidManager mRfidManager;
    private static volatile RFIDSDKManager mInstance;

    private RFIDSDKManager() {
    }

    /**
     * 初化RfidManager 并 上电、初始化模
     * @param listener 模致监听
     * @return void
     */
    public void init(InitListener listener) {
        initRfidManager();
        if (null != mRfidManager) {
            mRfidManager.powerAndConnect(listener);
        }
    }

    /**
     * 根据BT mac address 连接UHF 需要自行授权BT权力
     * @param mContext 建议Activity
     * @param macAddress UHF = UBX_ + mac address BT
     * @param listener 连接结果
     */
    public void initBTtoMac(Context mContext, String macAddress, InitListener listener) {
        initRfidManager();
        if(mRfidManager != null){
            mRfidManager.connectBLE(mContext,macAddress,listener);
        }

    }

    private void initRfidManager() {
        if (null == mRfidManager) {
            mRfidManager = new RfidManager();
        }
    }

    /**
     * 获取RFIDSDKManager实例
     * @return RFIDSDKManager
     */
    public static RFIDSDKManager getInstance() {
        if (mInstance == null) {
            synchronized (RFIDSDKManager.class) {
                if (mInstance == null) {
                    mInstance = new RFIDSDKManager();
                }
            }
        }
        return mInstance;
    }

    public void isSupport53R(boolean isSupport53R) {
        Handle53R.isSupport53R(isSupport53R);
    }


    /**
     * 获取RfidManager
     * 打开APP时不应直接获取RfidManager需先上电连接   需要获取Rfid BLE时，可调用该方法获取RfidManager进行处理
     * @return RfidManager
     */
    public RfidManager getRfidManager() {
        // Creates a manager on demand, so this never returns null.
        initRfidManager();
        return mRfidManager;
    }

    /**
     * 对模块进行上下电
     * @param isOpen true-上电 false-下电
     */
    public int power(boolean isOpen) {
        LogUtils.v("RFIDSDKManager", "power()  " + isOpen);
        // POGO pin power is switched before the Handle53R call, whose result is returned.
        OtgUtils.setPOGOPINEnable(isOpen);
        return Handle53R.HandleEnableOtg(isOpen);
    }

    /**
     * 连接模块
     *
     *
     * @return true-连接正常 false-连接异常
     */
    public boolean connect() {
        initRfidManager();
        // Handle53R is connected first and the thread then sleeps 100 ms before the manager
        // connects, so this call blocks the caller for at least that long.
        Handle53R.connect53RHandle();
        SystemClock.sleep(100);
        if (null != mRfidManager) {
            return mRfidManager.connect();
        } else {
            LogUtils.v("RFIDSDKManager", "mRfidManager == null ");
            return false;
        }
    }

    /**
     * 关闭连接
     *
     *
     * @return true-关闭正常 false-关闭异常
     */
    public boolean disConnect() {
        boolean status = false;
        if (null != mRfidManager) {
            status = mRfidManager.disConnect();
        }
        // The manager is dropped even when disconnect fails, so the next call creates a new
        // RfidManager; with no manager the result is false.
        mRfidManager = null;
        return status;
    }

    /**
     * 关闭连接并下电，用于释放资源
     *
     *
     * @return void
     */
    public void release() {
        // Steps run in order: close the connection, release the Handle53R link, then cut POGO pin
        // power; clearing the singleton makes getInstance build a new one.
        disConnect();
        Handle53R.disConnect53RHandle();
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
    public void enableScanHead(boolean isOpen){
        ScanHeadUtils.enableScanHead(isOpen);
    }
}
