/*
 * Keeps one BLE GATT link to a reader chosen by MAC address, driven by the platform callback
 * object gattCallback. Connecting resolves the device and calls connectGatt. On link-up the
 * callback starts service discovery, and on success it saves the address, enables notifications on
 * the read characteristic and sets the state to 0. Incoming notifications are counted and handed
 * raw to the data listener, and outgoing bytes go to the write characteristic. On disconnect the
 * state returns to -1 and, when auto-connect is on and an address is saved, a delayed reconnect
 * task is queued on ConnectQueue. init must supply a Context before connecting or closing, because
 * both connectGatt and the preference store use it.
 */
package com.obrovik.usdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obrovik.usdk.ble.listener.BleCmdResListener;
import com.obrovik.usdk.ble.listener.BleGattListener;
import com.obrovik.usdk.ble.queue.ConnectQueue;
import com.obrovik.usdk.ble.queue.RequestTask;
import com.obrovik.usdk.util.SPKey;
import com.obrovik.usdk.util.SharedPreferencesUtils;

import java.util.UUID;

public class BleUtils {

    /**
     * Delay in milliseconds given to each queued reconnect task.
     */
    public static final long DEFAULT_CONNECT_DELAY = 2000L;
    private static BleUtils mBleUtils;

    private final String TAG = "BleUtils";

    /**
     * Lazy creation with no lock; callers are expected to reach it from one thread.
     */
    public static BleUtils getInstance() {
        if (mBleUtils == null) {
            mBleUtils = new BleUtils();
        }
        return mBleUtils;
    }

    private Context mContext;

    public void init(Context context) {
        this.mContext = context;
    }

    private BleGattListener mBleGattListener;

    public void setGattListener(BleGattListener bleGattListener) {
        this.mBleGattListener = bleGattListener;
    }

    private BleCmdResListener mBleCmdResListener;

    public void setDataListener(BleCmdResListener onNotifyListener) {
        this.mBleCmdResListener = onNotifyListener;
    }

    private BluetoothAdapter bluetoothAdapter;// 获得蓝牙适配器
    private BluetoothDevice bluetoothDevice;  // 获得蓝牙设备
    private BluetoothGatt bluetoothGatt;

    private BluetoothGattService service;  // 连接服务
    private BluetoothGattCharacteristic characteristic;  // 连接特征
    private BluetoothGattCharacteristic characteristicWrite;

    /**
     * Connection state: 0 after successful service discovery, -1 idle or disconnected, -2 while an
     * attempt started by autoConnectToDevice is pending.
     */
    private int isRetBleConnect = -1;

    /**
     * Running totals of notification bytes and packets, only ever increased in this class.
     */
    public int bytes = 0;
    public int pkgs = 0;


    public boolean isConnect() {
        if (isRetBleConnect == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empty string when no device is held or the state is not 0.
     */
    public String getMacAddress() {
        String addr = "";
        if (bluetoothDevice != null && isConnect()) {
            return bluetoothDevice.getAddress();
        }
        return addr;
    }

    /**
     * Drops any live link first through closeConnect, which also clears the saved address and
     * turns auto-connect off.
     */
    public boolean connectToDevice(String address) {
        if(isConnect()){
            closeConnect();
        }
        toMACDevice(address);
        return connGatt();
    }

    /**
     * Unlike connectToDevice, leaves the current link, saved address and auto-connect flag
     * untouched.
     */
    public boolean reConnectToDevice(String address) {
        toMACDevice(address);
        return connGatt();
    }

    /**
     * True means the connect request was issued and a GATT handle exists; the actual outcome
     * arrives later in gattCallback.
     */
    private boolean connGatt() {
        boolean ret = true;
        if (bluetoothDevice != null) {
            try {
                bluetoothGatt = bluetoothDevice.connectGatt(mContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            }
        } else {
            isRetBleConnect = -1;
        }
        return ret && bluetoothGatt != null;
    }

    /**
     * Runs only from state -1 and moves to -2, so repeated calls are ignored until the callback
     * sets 0 or -1; an empty address puts the state back to -1.
     */
    public void autoConnectToDevice(String address) {
        if (isRetBleConnect == -1) {
            isRetBleConnect = -2;
            if (!TextUtils.isEmpty(address)) {
                toMACDevice(address);
                connGatt();
            } else {
                isRetBleConnect = -1;
            }
        }
    }

    /**
     * An invalid MAC makes getRemoteDevice throw; the exception is caught and logged, and the
     * state drops to -1 if no device is held afterwards.
     */
    private void toMACDevice(String mac) {
        Log.i(TAG, "toMACDevice()   mac : " + mac);
        initBleAdapter();
        try {
            if (bluetoothAdapter != null) {
                bluetoothDevice = bluetoothAdapter.getRemoteDevice(mac);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "toMACGetDevice: " + "device : " + bluetoothDevice);
        if (bluetoothDevice == null) {
            isRetBleConnect = -1;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // The state stays unchanged here; it becomes 0 only once onServicesDiscovered succeeds.
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.e(TAG, "onConnectionStateChange()  status : " + status + "    newState : " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) { // 蓝牙连接成功
                gatt.discoverServices();// 进行服务的发现

            } else {    // 连接断开
                // Closes the handle, forgets the device and offers the saved address for
                // reconnection; addAutoPool ignores it unless auto-connect is on.
                isRetBleConnect = -1;
                if (mBleGattListener != null) mBleGattListener.status(isRetBleConnect,"ble disconnnect");
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                bluetoothDevice = null;
                String address = SharedPreferencesUtils.getString(mContext, SPKey.KEY_ADDRESS, "");
                if (!TextUtils.isEmpty(address)) {
                    addAutoPool(address);
                } else {
                    Log.e(TAG, "onConnectionStateChange()   SharedPref   address == null   ");
                }
            }
        }

        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.e(TAG, "onServicesDiscovered()  status : " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Saved so that later disconnects and setAutoConnect can find the address to
                // reconnect to.
                SharedPreferencesUtils.putString(mContext, SPKey.KEY_ADDRESS, bluetoothDevice.getAddress()); // 保存蓝牙连接信息
                service = gatt.getService(serviceUuid);
                // Cleared so that writeDataToCharacteristic looks the write characteristic up
                // again from the newly discovered service.
                characteristicWrite = null;
                if (service != null) {
                    characteristic = service.getCharacteristic(characteristicUuid);
                    // Notifications must be enabled both on the local handle and by writing the
                    // descriptor to the device before onCharacteristicChanged fires.
                    bluetoothGatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(characteristicNotiyUuid);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    bluetoothGatt.writeDescriptor(descriptor);
                    Log.e(TAG, "onServicesDiscovered  =================>   characteristic == " + characteristic);
                } else {
                    Log.e(TAG, "onServicesDiscovered  =================>   service == null ");
                }

                // Set whenever discovery succeeds, even if the service was not found; writes then
                // fail at the service check in writeDataToCharacteristic.
                isRetBleConnect = 0;
                if (mBleGattListener != null)
                    mBleGattListener.status(isRetBleConnect,bluetoothDevice.getAddress());
                Log.d(TAG, "Services discovered");
            }
        }

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e(TAG, "onCharacteristicRead()  status : " + status);
        }

        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Counters are updated before the raw bytes reach the listener, so a listener can read
            // totals that include the current packet.
            byte[] respdata = characteristic.getValue();
            //进行接收
            bytes += respdata.length;
            pkgs++;
            Log.d(TAG, "onCharacteristicChanged()   pkgs : " + pkgs);
            if (mBleCmdResListener != null) {
                mBleCmdResListener.result(respdata);
            }
        }
    };
    /**
     * Service, notify characteristic, write characteristic and the descriptor written to switch
     * notifications on, matched by the lookups in the discovery callback and the write path.
     */
    private UUID serviceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private UUID characteristicUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");//蓝牙发送消息
    private UUID characteristicWriteUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");//蓝牙接收消息
    private UUID characteristicNotiyUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private void initBleAdapter() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Device does not support Bluetooth");
        }
    }


    /****
     * 写数据到Characteristic
     * 将传过来的字节数据写进Characteristic
     */
    public boolean writeDataToCharacteristic(byte[] value) {
        // Returns false without touching the link when there is no GATT handle or no service; true
        // only means the stack accepted the write.
        boolean bWrite;
        if (bluetoothGatt == null) {
            Log.e(TAG, "writeDataToCharacteristic()   bluetoothGatt == null  ");
            return false;
        }

        if(service==null){
            Log.e(TAG, "writeDataToCharacteristic()   service == null  ");
            return false;
        }

        // Looked up once per connection and then reused.
        if (characteristicWrite == null) {
            characteristicWrite = service.getCharacteristic(characteristicWriteUuid);
        }
        characteristicWrite.setValue(value);
        bWrite = bluetoothGatt.writeCharacteristic(characteristicWrite);
        Log.e(TAG, "writeDataToCharacteristic()   write : " + bWrite);

        return bWrite;
    }


    /******
     * 断开连接
     */
    public void closeConnect() {
        // The address is cleared before auto-connect is turned off, so setAutoConnect finds
        // nothing to queue and no reconnect is scheduled.
        SharedPreferencesUtils.putString(mContext, SPKey.KEY_ADDRESS, "");  // 清除上次连接的蓝牙地址
        setAutoConnect(false);
        if (bluetoothGatt != null) bluetoothGatt.close();
        bluetoothDevice = null;
        isRetBleConnect = -1;
        if (mBleGattListener != null) mBleGattListener.status(isRetBleConnect,"ble disconnnect");
    }

    private boolean mAutoConnect = false;

    /**
     * Returns 0 only when disconnected with a saved address; for example, with the flag true and a
     * saved address, a task with a 2000 ms delay is queued and 0 is returned. With the flag false
     * it still returns 0, but nothing is queued.
     */
    public int setAutoConnect(boolean autoConnect) {
        mAutoConnect = autoConnect;
        Log.v(TAG, "setAutoConnect:   mAutoConnect : " + mAutoConnect);
        if (!isConnect()) {
            String address = SharedPreferencesUtils.getString(mContext, SPKey.KEY_ADDRESS, "");
            Log.v(TAG, "address : " + address);
            if (!TextUtils.isEmpty(address)) {
                addAutoPool(address);
                return 0;
            }
        }
        return -1;
    }

    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    /**
     * Each call queues a new task, since no check against tasks already in the queue happens here.
     */
    private void addAutoPool(String address) {
        if (mAutoConnect) {
            Log.d(TAG, "addAutoPool: Add automatic connection device to the connection pool");
            RequestTask task = new RequestTask.Builder()
                    .address(address)
                    .delay(DEFAULT_CONNECT_DELAY)
                    .build();
            ConnectQueue.getInstance().put(task);
        } else {
            Log.d(TAG, "addAutoPool:   mAutoConnect  " + mAutoConnect);
        }
    }



}
