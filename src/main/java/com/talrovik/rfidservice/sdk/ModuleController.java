/*
 * Connects an app to a separate RFID service app using broadcasts only. The module* methods pack
 * their arguments into Intent extras and broadcast command actions. One BroadcastReceiver decodes
 * the matching "reply" actions and forwards them to the caller's DataListener. A single shared
 * instance is rebound on every getInstance call through create, which swaps the receiver
 * registration, resets inventory state and asks the service to start. Inventory runs as a loop:
 * each inventorytagend reply re-sends the inventory command while isInventory is true, and tag
 * replies are merged into tagList by their epcTid hex string. After close, mContext is null, so
 * every send helper returns without broadcasting.
 */
package com.talrovik.rfidservice.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModuleController {
    /**
     * Shared instance, created lazily inside the class-level lock of getInstance and then reused
     * for every later caller.
     */
    private static ModuleController instance = null;
    private Context mContext = null;
    /**
     * Throttle gate used only when currInterval > 0. It is cleared after a tag is recorded and set
     * back by a delayed runnable, so at most one tag reaches tagList per interval.
     */
    private boolean isReceiveMsg=true;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * instance. The gate-reopen runnable and the delayed onConnect callback run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set optimistically by moduleConnect before any reply arrives, then overwritten by the
     * connect reply's isSuccess. create does not reset it, which lets a rebinding caller receive a
     * synthetic onConnect(true).
     */
    private boolean isConnected = false; // 是否已连接模块

    /**
     * Throttle period in milliseconds, passed to postDelayed. A value of 0 records every tag.
     * refreshInterval raises it according to the size of tagList.
     */
    private int currInterval = 0;

    /**
     * Every call runs create, even when the instance already exists. That replaces the context and
     * listener, unregisters the old receiver, clears tagList and re-broadcasts the service start,
     * so the most recent caller owns all callbacks.
     */
    public static synchronized ModuleController getInstance(Context context, DataListener dataListener){
        if(instance == null){
            instance = new ModuleController();
        }
        instance.create(context, dataListener);
        return instance;
    }

    /**
     * True from moduleInventoryTag until moduleStopInventoryTag, close or create. It controls
     * whether tag replies are accepted and whether the inventory command is re-sent at the end of
     * a round.
     */
    private boolean isInventory=false;
    /**
     * Remembered beep preference, applied again at each inventory start. Stopping turns the beep
     * off without changing this value.
     */
    private boolean isBeep=false;
    private DataListener mDataListener=null;
    /**
     * Replies are all dropped when no listener is set (after close) or when the intent has no
     * action. Cases that need extras also break without notifying the listener when the intent
     * carries no bundle.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (mDataListener == null || action == null) {
                return;
            }
            switch (action){
                case "com.talrovik.rfid.reply.servicestart":
                    // moduleConnect sets isConnected at once, so repeated servicestart replies do
                    // not send connect again. The listener is still told the service started each
                    // time.
                    if (!isConnected) {
                        moduleConnect();
                    }
                    mDataListener.onServiceStarted();
                    break;
                case "com.talrovik.rfid.reply.error":
                    mDataListener.onError();
                    break;
                case "com.talrovik.rfid.reply.connect":
                    if (bundle == null) {
                        break;
                    }
                    // Replaces the optimistic flag set by moduleConnect. After a failed connect
                    // the flag is false, so the next servicestart reply sends connect again.
                    isConnected = bundle.getBoolean("isSuccess", false);
                    mDataListener.onConnect(isConnected);
                    break;
                case "com.talrovik.rfid.reply.disconnect":
                    if (bundle == null) {
                        break;
                    }
                    mDataListener.onDisConnect(bundle.getBoolean("isSuccess", false));
                    break;
                case "com.talrovik.rfid.reply.readtag":
                    if (bundle == null) {
                        break;
                    }
                    mDataListener.onReadTag(bundle.getByteArray("tagData"));
                    break;
                case "com.talrovik.rfid.reply.writetag":
                    if (bundle == null) {
                        break;
                    }
                    mDataListener.onWriteTag(bundle.getBoolean("isSuccess", false));
                    break;
                case "com.talrovik.rfid.reply.locktag":
                    if (bundle == null) {
                        break;
                    }
                    mDataListener.onLockTag(bundle.getInt("lockType"));
                    break;
                case "com.talrovik.rfid.reply.inventorytag":
                    // Tag replies that arrive after stopping are discarded completely, including
                    // the onInventoryTag callback.
                    if (bundle == null || !isInventory) {
                        break;
                    }
                    byte[] epcTid = bundle.getByteArray("epcTid");
                    byte[] pc = bundle.getByteArray("pc");
                    byte count = bundle.getByte("count");
                    float rssi = bundle.getFloat("rssi");
                    float freq = bundle.getFloat("freq");
                    byte[] epc = bundle.getByteArray("epc");
                    byte[] tid = bundle.getByteArray("tid");
                    // Example with currInterval 20: the first tag is recorded and the gate closes.
                    // Tags within the next 20 ms skip tagList, but they still reach onInventoryTag
                    // below. With currInterval 0 every tag is recorded.
                    if (currInterval == 0 || isReceiveMsg) {
                        HashMap<String, String> tag = new HashMap<>();
                        if (epcTid != null) {
                            tag.put("epcTid", DataUtils.byteToHexStr(epcTid));
                        }
                        if (epc != null) {
                            tag.put("epc", DataUtils.byteToHexStr(epc));
                        }
                        if (tid != null) {
                            tag.put("tid", DataUtils.byteToHexStr(tid));
                        }
                        if (pc != null) {
                            tag.put("pc", DataUtils.byteToHexStr(pc));
                        }
                        // count is a byte, so it is stored as a signed decimal string. addTagList
                        // later parses it back with Integer.valueOf.
                        tag.put("count", String.valueOf(count));
                        tag.put("rssi", String.valueOf(rssi));
                        tag.put("freq", String.valueOf(freq));
                        addTagList(tag, epcTid, epc, tid, pc, count, rssi, freq);
                        if (currInterval > 0) {
                            isReceiveMsg = false;
                            // Reopens the gate after currInterval milliseconds, on mHandler's
                            // thread.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isReceiveMsg = true;
                                }
                            },currInterval);
                        }
                    }
                    // Runs for every accepted tag reply, whether it was recorded, merged or
                    // throttled.
                    mDataListener.onInventoryTag(epcTid, epc, tid, pc, count, rssi, freq);
                    break;
                case "com.talrovik.rfid.reply.inventorytagend":
                    // Keeps inventory continuous: each end-of-round reply starts another round
                    // while inventory is still on. Stopping only clears the flag and sends the
                    // stop command.
                    if (isInventory) {
                        sendMsg("com.talrovik.rfid.action.inventorytag");
                    }
                    break;
                //指令数据返回的action
                case "com.talrovik.rfid.reply.refreshmodule":
                    mDataListener.onRefreshModule();
                    break;
                case "com.talrovik.rfid.reply.setbeep":
                    mDataListener.onSetBeep();
                    break;
                case "com.talrovik.rfid.reply.setparameters":
                    if (bundle == null) {
                        break;
                    }
                    mDataListener.onSetParameters(bundle.getInt("paraKey"), bundle.getBoolean("isSuccess"));
                    break;
                case "com.talrovik.rfid.reply.getparameters":
                    if (bundle == null) {
                        break;
                    }
                    mDataListener.onGetParameters(bundle.getInt("paraKey"), bundle.getInt("paraValue"));
                    break;
                case "com.talrovik.rfid.reply.info":
                    if (bundle == null) {
                        break;
                    }
                    mDataListener.onGetInfo(bundle.getString("info"));
                    break;
                case "com.talrovik.rfid.reply.setrssirange":
                    mDataListener.onSetRssiRange();
                    break;
                case "com.talrovik.rfid.reply.getrssirange":
                    if (bundle == null) {
                        break;
                    }
                    mDataListener.onGetRssiRange(bundle.getFloat("rssiMin"),bundle.getFloat("rssiMax"));
                    break;
                case "com.talrovik.rfid.reply.getpowerrange":
                    if (bundle == null) {
                        break;
                    }
                    mDataListener.onGetPowerRange(bundle.getInt("powerMin"),bundle.getInt("powerMax"));
                    break;
                case "com.talrovik.rfid.reply.checkantennasenable":
                    if (bundle == null) {
                        break;
                    }
                    mDataListener.onCheckAntennasEnable(bundle.getIntArray("antEnable"));
                    break;
                case "com.talrovik.rfid.reply.setantennasenable":
                    if (bundle == null) {
                        break;
                    }
                    mDataListener.onSetAntennasEnable(bundle.getBoolean("isSuccess"));
                    break;
                // Forwarded through onGetParameters with key 6, so the listener receives this
                // value on the same path as a parameter query reply.
                case "android.intent.action.returnHandLevel":
                    if (bundle == null) {
                        break;
                    }

                    mDataListener.onGetParameters(6,bundle.getInt("handlevel"));
                    Log.e("handlevel ","handlevel " +bundle.getInt("handlevel"));
                    break;
            }
        }
    };

    /**
     * Base class with empty bodies; subclasses override only the callbacks they need. The receiver
     * calls these from onReceive. The receiver is registered without a Handler, so Android runs
     * onReceive on the main thread.
     */
    public static class DataListener {
        // 模块服务开启完成回调
        public void onServiceStarted() {}
        // 模块服务错误回调
        public void onError() {}

        // 连接回调
        public void onConnect(boolean isSuccess) {}
        // 断开连接回调
        public void onDisConnect(boolean isSuccess) {}

        // 读标签返回数据
        public void onReadTag(byte[] tagData) {}
        // 写标签结果
        public void onWriteTag(boolean isSuccess) {}
        // 锁定标签结果
        public void onLockTag(int lockType) {}
        // 盘存标签返回数据
        public void onInventoryTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc,
                                   byte count, float rssi, float freq) {}
        // 盘存时的第一次数据
        public void onInventoryNewTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc,
                                      byte count, float rssi, float freq) {}

        // 刷新模块结果
        public void onRefreshModule() {}
        // 设置哔哔声结果
        public void onSetBeep() {}
        // 参数设置结果
        public void onSetParameters(int para, boolean isSuccess) {}
        // 参数查询结果
        public void onGetParameters(int para, int value) {}
        // 获取模块信息结果
        public void onGetInfo(String info) {}
        // 设置RSSI上下限
        public void onSetRssiRange() {}
        // 获取RSSI上下限
        public void onGetRssiRange(float rssiMin, float rssiMax) {}
        //获取功率大小
        public void onGetPowerRange(int powerMin, int powerMax) {}
        // 天线检测回调
        public void onCheckAntennasEnable(int[] antEnable) {}
        // 配置天线回调
        public void onSetAntennasEnable(boolean isSuccess) {}

    }


    /**
     * Maps the size of tagList to a throttle period: 3000 entries give 20 ms, 7000 give 45 ms and
     * 12000 give 65 ms. Sizes outside these open ranges leave currInterval unchanged, and nothing
     * here lowers it back to 0.
     */
    private void refreshInterval() {
        int num = tagList.size();
        if ( num > 2000 &&  num < 6000) {
            currInterval = 20;
        } else if ( num > 6000 &&  num < 10000) {
            currInterval = 45;
        } else if ( num > 10000) {
            currInterval = 65;
        }
    }

    /**
     * Public and mutated from the receiver. It holds one map per distinct epcTid, with hex or
     * decimal string values under the keys epcTid, epc, tid, pc, count, rssi and freq.
     */
    public List<HashMap<String, String>> tagList = new ArrayList<HashMap<String, String>>();
    /**
     * Scans the list linearly for an entry with the same epcTid. On a match it adds the counts and
     * overwrites rssi and freq, keeping the first epc, tid and pc seen. A tag with no epcTid never
     * matches, so it is always appended and reported as new.
     */
    private void addTagList(HashMap<String,String> tag,
                            byte[] epcTid, byte[] epc, byte[] tid, byte[] pc,
                            byte count, float rssi, float freq) {
        if (tagList == null || tag == null) {
            return;
        }
        for (HashMap<String ,String> item : tagList) {
            if (tag.get("epcTid") != null && tag.get("epcTid").equals(item.get("epcTid"))) {
                // Example: a stored "3" plus an incoming "2" becomes "5". Parsing works because
                // both strings were written by String.valueOf.
                item.put("count", String.valueOf(
                        Integer.valueOf(item.get("count"))
                                + Integer.valueOf(tag.get("count"))));
                item.put("rssi", String.valueOf(rssi));
                item.put("freq", String.valueOf(freq));
                return;
            }
        }
        tagList.add(tag);
        // Fires only on the first sighting of an epcTid. Repeat sightings return early from the
        // loop above.
        mDataListener.onInventoryNewTag(epcTid, epc, tid, pc, count, rssi, freq);
    }

    /**
     * Sent without a package, so any receiver registered for the action can get it. The send is
     * skipped when no context is bound.
     */
    private void sendMsg(String action) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Same as the single-argument form, but the bundle's entries are copied into the intent
     * extras.
     */
    private void sendMsg(String action, Bundle bundle) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * setPackage limits delivery to the service app. The read, write and lock commands use this
     * path, and their bundles carry passwords and tag EPCs.
     */
    private void sendServiceMsg(String action, Bundle bundle) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage("com.talrovik.rfidservice");
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * The old receiver must be unregistered while the old context is still held, because it is
     * registered on that context.
     */
    private void create(Context context, DataListener dataListener){
        //关联上下文和回调函数
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                // IllegalArgumentException here means the receiver was not registered on that
                // context. It is logged and rebinding continues.
                e.printStackTrace();
            }
        }
        mContext = context;
        mDataListener = dataListener;
        // 置初始化状态变量
        isInventory=false;
        // Drops tags collected in an earlier session, so the new caller starts with an empty list
        // and fresh onInventoryNewTag events.
        tagList.clear();
        // 注册接收消息
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talrovik.rfid.reply.servicestart");
        filter.addAction("com.talrovik.rfid.reply.error");
        filter.addAction("com.talrovik.rfid.reply.connect");
        filter.addAction("com.talrovik.rfid.reply.disconnect");
        filter.addAction("com.talrovik.rfid.reply.readtag");
        filter.addAction("com.talrovik.rfid.reply.writetag");
        filter.addAction("com.talrovik.rfid.reply.locktag");
        filter.addAction("com.talrovik.rfid.reply.inventorytag");
        filter.addAction("com.talrovik.rfid.reply.inventorytagend");
        filter.addAction("com.talrovik.rfid.reply.refreshmodule");
        filter.addAction("com.talrovik.rfid.reply.setbeep");
        filter.addAction("com.talrovik.rfid.reply.setparameters");
        filter.addAction("com.talrovik.rfid.reply.getparameters");
        filter.addAction("com.talrovik.rfid.reply.info");
        filter.addAction("com.talrovik.rfid.reply.setrssirange");
        filter.addAction("com.talrovik.rfid.reply.getrssirange");
        filter.addAction("com.talrovik.rfid.reply.getpowerrange");
        filter.addAction("com.talrovik.rfid.reply.checkantennasenable");
        filter.addAction("com.talrovik.rfid.reply.setantennasenable");
        filter.addAction("android.intent.action.returnHandLevel");
        mContext.registerReceiver(mReceiver, filter);
        // 发送启动service消息
        Intent intent = new Intent("com.talrovik.rfid.action.startservice");
        // Two sends: this implicit one, then the same intent addressed by component to the
        // service's StartServiceReceiver. An explicit component broadcast can reach a receiver
        // declared in a manifest even where implicit broadcasts are not delivered.
        mContext.sendBroadcast(intent);
        intent.setComponent(new ComponentName("com.talrovik.rfidservice",
                "com.talrovik.rfidservice.receiver.StartServiceReceiver"));
        intent.setComponent(new ComponentName("com.talrovik.rfidservice",
                "com.talrovik.rfidservice.receiver.StartServiceReceiver"));
        mContext.sendBroadcast(intent);
        // 该模块之前如果已经连接，则返回连接成功事件
        if (isConnected) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDataListener.onConnect(true);
                }
            }, 100);
        }
    }

    /**
     * The listener is cleared first, so replies that arrive during shutdown are dropped. The stop
     * and disconnect commands are sent before mContext is cleared, because sendMsg needs the
     * context. The instance survives, and getInstance can rebind it.
     */
    public void close(){
        // 置初始化状态变量
        mDataListener = null;
        isInventory = false;
        isConnected = false;
        tagList.clear();
        if (mContext != null) {
            // 注销接收消息
            moduleStopInventoryTag();
            moduleDisconnect();
            mContext.unregisterReceiver(mReceiver);
        }
        mContext = null;
    }

    /**
     * Marks the module connected when the command is sent, not when the reply arrives. The connect
     * reply then corrects the flag.
     */
    private void moduleConnect() {
        sendMsg("com.talrovik.rfid.action.connect");
        isConnected = true;
    }

    private void moduleDisconnect() {
        sendMsg("com.talrovik.rfid.action.disconnect");
        isConnected = false;
    }

    /**
     * Fire-and-forget. The data comes back later in the readtag reply, through onReadTag.
     */
    public void moduleReadTag(int bank, int address, int blockCount,
                              byte[] password, byte[] tagEPC) {
        Bundle bundle = new Bundle();
        bundle.putInt("bank", bank);
        bundle.putInt("address", address);
        bundle.putInt("blockCount", blockCount);
        bundle.putByteArray("password", password);
        bundle.putByteArray("tagEPC", tagEPC);
        sendServiceMsg("com.talrovik.rfid.action.readtag", bundle);
    }

    /**
     * The result comes back in the writetag reply, through onWriteTag.
     */
    public void moduleWriteTag(int bank, int address, byte[] tagData,
                               byte[] password, byte[] tagEPC) {
        Bundle bundle = new Bundle();
        bundle.putInt("bank", bank);
        bundle.putInt("address", address);
        bundle.putByteArray("tagData", tagData);
        bundle.putByteArray("password", password);
        bundle.putByteArray("tagEPC", tagEPC);
        sendServiceMsg("com.talrovik.rfid.action.writetag", bundle);
    }

    /**
     * The lockType comes back in the locktag reply, through onLockTag.
     */
    public void moduleLockTag(int memBank, int lockType,
                              byte[] password, byte[] tagEPC) {
        Bundle bundle = new Bundle();
        bundle.putInt("memBank", memBank);
        bundle.putInt("lockType", lockType);
        bundle.putByteArray("password", password);
        bundle.putByteArray("tagEPC", tagEPC);
        sendServiceMsg("com.talrovik.rfid.action.locktag", bundle);
    }

    /**
     * The flag must be set before the command goes out, or the first tag replies and the
     * end-of-round reply would be ignored. The stored beep preference is applied on each start.
     */
    public void moduleInventoryTag() {
        isInventory = true;
        setBeep(isBeep);
        sendMsg("com.talrovik.rfid.action.inventorytag");
    }

    /**
     * Forces the beep off but keeps isBeep, so the next start restores the user's choice.
     */
    public void moduleStopInventoryTag() {
        isInventory = false;
        setBeep(false);
        sendMsg("com.talrovik.rfid.action.inventorytagstop");
    }

    public void moduleRefreshModule() {
        sendMsg("com.talrovik.rfid.action.refreshmodule");
    }

    /**
     * Saves the preference for later inventory starts and applies it right away.
     */
    public void moduleSetBeep(boolean on_off) {
        this.isBeep = on_off;
        setBeep(on_off);
    }

    private void setBeep(boolean on_off) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("on_off", on_off);
        sendMsg("com.talrovik.rfid.action.setbeep", bundle);
    }

    /**
     * The outcome arrives as a setparameters reply carrying the same paraKey and an isSuccess
     * flag.
     */
    public void moduleSetParameters(int paraKey, int paraValue) {
        Bundle bundle = new Bundle();
        bundle.putInt("paraKey", paraKey);
        bundle.putInt("paraValue", paraValue);
        sendMsg("com.talrovik.rfid.action.setparameters", bundle);
    }

    /**
     * The value arrives as a getparameters reply, passed on to onGetParameters.
     */
    public void moduleGetParameters(int paraKey) {
        Bundle bundle = new Bundle();
        bundle.putInt("paraKey", paraKey);
        sendMsg("com.talrovik.rfid.action.getparameters", bundle);
    }

    public void moduleGetInfo() {
        sendMsg("com.talrovik.rfid.action.info");
    }

    /**
     * The service replies with setrssirange, which carries no data, only the onSetRssiRange
     * callback.
     */
    public void moduleSetRssiRange(float rssiMin, float rssiMax) {
        Bundle bundle = new Bundle();
        bundle.putFloat("rssiMin", rssiMin);
        bundle.putFloat("rssiMax", rssiMax);
        sendMsg("com.talrovik.rfid.action.setrssirange", bundle);
    }

    public void moduleGetRssiRange() {
        sendMsg("com.talrovik.rfid.action.getrssirange");
    }

    public void moduleGetPowerRange() {
        sendMsg("com.talrovik.rfid.action.getpowerrange");
    }

    public void moduleCheckAntennasEnable() {
        sendMsg("com.talrovik.rfid.action.checkantennasenable");
    }

    /**
     * The array is sent as-is, and the outcome arrives through onSetAntennasEnable.
     */
    public void moduleSetAntennasEnable(int[] antEnable) {
        Bundle bundle = new Bundle();
        bundle.putIntArray("antEnable", antEnable);
        sendMsg("com.talrovik.rfid.action.setantennasenable", bundle);
    }

    private long lastTimeMill = 0;
    private PrintWriter pw = null;
    /**
     * Writes to logcat, then appends to a file that is opened once, on the first call. Later calls
     * reuse that writer whatever logName they pass. FileOutputStream opened this way truncates an
     * existing file.
     */
    private void writeLog(String str, String logName) {
        Log.e("RFIDSERVICE",str);
        if (pw == null) {
            try {
                String path = "/sdcard/log" + logName + ".txt";
                pw = new PrintWriter(new FileOutputStream(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            pw.println(str);
            pw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
