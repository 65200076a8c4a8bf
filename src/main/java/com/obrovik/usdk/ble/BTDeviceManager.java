/*
 * Bluetooth reader facade in which each device call first checks that the BLE link is up and only
 * then forwards to the BTReaderManager singleton, or to BleUtils for auto-connect. Shared state is
 * the connection flag held by the BleUtils singleton: until its service discovery has finished,
 * each guarded method returns a failure value instead of calling through. That value is -1 for
 * ints, a two-element array of -1 for the offline count, an empty array for the offline records
 * and an empty string for versions. Only the key listener is forwarded without the connection
 * check.
 */
package com.obrovik.usdk.ble;

import com.obrovik.usdk.ble.listener.KeyEventListener;
import com.obrovik.usdk.ble.rfid.BTReaderManager;
import com.obrovik.usdk.util.LogUtils;

/**
 * 蓝牙外设管理类
 */
public class BTDeviceManager
{
    private final String TAG="BTDeviceManager";
    /**
     * Volatile so a thread that reads a non-null reference sees a fully built instance.
     */
    private static volatile BTDeviceManager mInstance;
    public BTDeviceManager() {
    }
    /**
     * Creates the shared instance lazily when the field is still null, under a lock on the class;
     * later calls return the stored object.
     */
    public static BTDeviceManager getInstance() {
        if (mInstance == null) {
            synchronized (BTDeviceManager.class) {
                mInstance = new BTDeviceManager();
            }
        }
        return mInstance;
    }

    /** RFID 事件响应监听 **/
    public void setKeyEventListener(KeyEventListener keyEventListener) {
        // No connection check here, so the listener can be registered before the BLE link exists.
        BTReaderManager.getInstance().setKeyEventListener(keyEventListener);
    }



    /** 打印是否开启日志调试 **/
    private boolean isDebug = true;
    private void log(String msg) {
        if (isDebug) {
            LogUtils.v(TAG, msg);
        }
    }

    /** 判断外设是否初始化成功 **/
    public boolean isReaderInit() {
        // True only when BleUtils reports state 0, which it sets after GATT services are
        // discovered, not merely when the link comes up.
        boolean isBleConnect=BleUtils.getInstance().isConnect();
        log("isReaderInit() isBleConnect : "+isBleConnect);
        return isBleConnect;
    }


    /** 蓝牙自动连接 **/
    public int setAutoConnect(boolean autoConnect){
        if(isReaderInit()){
            // Reached only while connected; BleUtils stores the flag but returns -1 in that state
            // because it only queues a reconnect when disconnected.
            return BleUtils.getInstance().setAutoConnect(autoConnect);
        }else{
            return -1;
        }
    }



    /** 启动离线盘点模式 **/
    public int offlineModeOpen(int isEnable){
        if (isReaderInit()) {
            return BTReaderManager.getInstance().offlineModeOpen(isEnable);
        }else{
            return -1;
        }
    }

    /** 清除离线数据传输标志位 **/
    public int offlineTransferClearData(int transferType){
        if (isReaderInit()) {
            return BTReaderManager.getInstance().offlineTransferClearData(transferType);
        }else{
            return -1;
        }
    }

    /** 离线数据补传延时设置 **/
    public int offlineTransferDelay(int nTimes){
        if (isReaderInit()) {
            return BTReaderManager.getInstance().offlineTransferDelay(nTimes);
        }else{
            return -1;
        }
    }

    /** 离线数据传输数据数量查询 **/
    public int[] offlineQueryNum() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().offlineQueryNum();
        }else{
            // Two -1 entries stand for failure, so callers reading either element get the error
            // value.
            return new int[]{-1,-1};
        }
    }

    /** 查询离线数据 **/
    public  String[] offlineQueryMem() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().offlineQueryMem();
        }else{
            // An empty array rather than null, so callers can loop over the result without a null
            // check.
            return new String[]{};
        }
    }

    /** 离线数据传输开始-RFID **/
    public int offlineStartTransferRFID(){
        if (isReaderInit()) {
            return BTReaderManager.getInstance().offlineStartTransferRFID();
        }else{
            return -1;
        }
    }

    /** 离线数据传输开始-二维码 **/
    public int offlineStartTransferScan(){
        if (isReaderInit()) {
            return BTReaderManager.getInstance().offlineStartTransferScan();
        }else{
            return -1;
        }
    }


    /** 设置休眠时间 **/
    public int setSleepTime(int nTimes){
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setSleepTime(nTimes);
        }else{
            return -1;
        }
    }

    /** 获取休眠时间 **/
    public int getSleepTime(){
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getSleepTime();
        }else{
            return -1;
        }
    }

    /** 设置关机时间 **/
    public int setPowerOffTime(int nTimes){
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setPowerOffTime(nTimes);
        }else{
            return -1;
        }
    }

    /** 获取关机时间 **/
    public int getPowerOffTime(){
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getPowerOffTime();
        }else{
            return -1;
        }
    }


    /** 设置蜂鸣器范围 **/
    public int setBeepRange(int range){
        if (isReaderInit()) {
            return BTReaderManager.getInstance().setBeepRange(range);
        }else{
            return -1;
        }
    }

    /** 获取蜂鸣距离 **/
    public int getBeepRange(){
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getBeepRange();
        }else{
            return -1;
        }
    }


    /** 获取蓝牙读写器电量
     *  @return 电量，-1出错
     */
    public int getElectricQuantity() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getElectricQuantity();
        }
        // Unlike the setters above, these getters log their disconnected path before returning -1.
        String info = "getElectricQuantity: " + " ret:-1";
        log(info);
        return -1;
    }

    /** 获取蓝牙motion的值
     *   @return motion，-1出错
     */
    public int getIsChange() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getIsChange();
        }
        String info = "getIsChange: " + " ret:-1";
        log(info);
        return -1;
    }


    /** 获取蓝牙系统版本号
     *   @return SystemVersion
     */
    public String getVersionSystem() {
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getVersionSystem();
        }
        String info = "getVersionSystem: " + " ret:-1";
        log(info);
        // An empty string, not null, marks the failure so callers can use the result directly.
        return "";
    }
    /** 获取蓝牙的版本号 */
    public String getVersionBLE(){
        if (isReaderInit()) {
            return BTReaderManager.getInstance().getVersionBLE();
        }
        String info = "getVersionSystem: " + " ret:-1";
        log(info);
        return "";
    }


}
