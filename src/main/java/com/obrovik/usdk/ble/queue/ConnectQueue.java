/*
 * Single shared queue whose tasks restore the BLE link. Each request's address goes to
 * BleUtils.reConnectToDevice only when BleUtils reports no connection.
 */
package com.obrovik.usdk.ble.queue;

import android.util.Log;

import com.obrovik.usdk.ble.BleUtils;

public final class ConnectQueue extends Queue {

    private static volatile ConnectQueue sInstance;

    private ConnectQueue() {

    }

    public static ConnectQueue getInstance() {
        if (sInstance != null)
            return sInstance;

        synchronized (ConnectQueue.class) {
            if (sInstance == null) {
                sInstance = new ConnectQueue();
            }
        }
        return sInstance;
    }

    @Override
    public void execute(RequestTask task) {
        String address = task.getAddress();
        if (!BleUtils.getInstance().isConnect()) {
            // The reconnect call sits inside the log string, so deleting this log line would also
            // delete the reconnect.
            Log.i("ConnectQueue", "正在重新连接设备:>>>>>>>address:" + address + ">>>" + BleUtils.getInstance().reConnectToDevice(address));
        }  else {
            Log.i("ConnectQueue", "设备已连接，无需重连 :************" + "  address:" + address);
        }
    }
}
