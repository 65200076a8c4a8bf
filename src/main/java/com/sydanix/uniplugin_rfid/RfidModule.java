/*
 * Bridges uni-app JavaScript calls to two separate RFID reader stacks, ReaderHelp and
 * RFIDModuleController, and answers with JSON objects holding success, message and sometimes data.
 * ReaderHelp tag reads reach MsgCallback, which posts "epc,rssi" or "epc,mem,rssi" strings to
 * rfidHandler; its handleMessage splits them and calls addEPCToList. RFIDModuleController reads go
 * straight to addEPCToList from onScanTag. addEPCToList merges each read into the shared tagList,
 * counting repeats, and sends the whole list through a kept-alive callback. init or rfidOpen
 * creates readerHelp and tagList, so the other ReaderHelp methods depend on one of them running
 * first.
 */
package com.sydanix.uniplugin_rfid;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.prirotix.rfid.Connect;
import com.prirotix.rfid.DataListener;
import com.prirotix.rfid.RFIDModuleController;
import com.prirotix.rfid.TagScanData;
import com.rfid.transpacket.ReadTag;
import com.rfid.transpacket.ReaderHelp;
import com.rfid.transpacket.ReaderParameter;
import com.rfid.transpacket.TagCallback;
import com.talrovik.rfidservice.sdk.DataUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class RfidModule extends UniModule {

    /**
     * Message codes posted by MsgCallback to rfidHandler; only MSG_UPDATE_LISTVIEW leads to a
     * change in tagList, and MSG_UPDATE_STOP is the code StopReadCallBack sends.
     */
    private static final int MSG_UPDATE_LISTVIEW = 0;

    private static final int MSG_UPDATE_TIME = 1;

    private static final int MSG_UPDATE_ERROR = 2;

    private static final int MSG_UPDATE_STOP = 3;

    /**
     * Each entry maps tagUii to the displayed tag key, tagCount to a decimal count and tagRssi to
     * the latest signal value, all as strings, in order of first sighting.
     */
    private ArrayList<HashMap<String, String>> tagList;

    /**
     * Replaced by init and rfidOpen, each of which calls PowerControll(null, true) and registers a
     * new MsgCallback on the new instance.
     */
    private ReaderHelp readerHelp;

    /**
     * Replaced by every rfidScanRfid, rfidStartRead and rfidOpen call. MsgCallback reads this
     * field at each report, so reads go to the handler, and thus the JS callback, of the latest
     * such call.
     */
    private Handler rfidHandler;

    /**
     * Null until rfidStartRead or rfidOpen connects one, hence the null checks in rfidDisconnect,
     * rfidStopRead and onActivityDestroy.
     */
    private RFIDModuleController rfidModuleController;

    @UniJSMethod(uiThread = true)
    public void init(UniJSCallback callback) {
        // PowerControll runs before SetCallBack, and tagList is recreated here, so counts from any
        // earlier session are dropped.
        try {
            readerHelp = new ReaderHelp();
            readerHelp.PowerControll(null, true);
            tagList = new ArrayList<>();
            MsgCallback msgCallBack = new MsgCallback();
            readerHelp.SetCallBack(msgCallBack);
            JSONObject data = new JSONObject();
            data.put("success", true);
            data.put("message", "SDK初始化成功");
            callback.invoke(data);
        } catch (Exception e) {
            JSONObject data = new JSONObject();
            data.put("success", false);
            data.put("message", "SDK初始化失败: " + e.getMessage());
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void destroy(UniJSCallback callback) {
        try {
            // Clears tagList, disconnects and switches power off in that order;
            // RFIDModuleController is left untouched here, unlike in rfidDisconnect.
            tagList.clear();
            readerHelp.DisConnect();
            readerHelp.PowerControll(null, false);

            JSONObject data = new JSONObject();
            data.put("success", true);
            data.put("message", "SDK销毁成功");
            callback.invoke(data);
        } catch (Exception e) {
            JSONObject data = new JSONObject();
            data.put("success", false);
            data.put("message", "SDK销毁失败: " + e.getMessage());
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void rfidConnect(JSONObject param, UniJSCallback callback) {
        try {
            // Expects ComPort as a string and BaudRate and logswitch as integers. A missing
            // integer key unboxes null and throws, which lands in the catch and is reported as a
            // failure.
            String comPort = param.getString("ComPort");
            int baudRate = param.getInteger("BaudRate");
            int logSwitch = param.getInteger("logswitch");
            readerHelp.Connect(comPort, baudRate, logSwitch);
            
            JSONObject data = new JSONObject();
            data.put("success", true);
            data.put("message", "连接成功");
            callback.invoke(data);
        } catch (Exception e) {
            JSONObject data = new JSONObject();
            data.put("success", false);
            data.put("message", "连接失败: " + e.getMessage());
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void rfidDisconnect(UniJSCallback callback) {
        try {
            // Clearing tagList first means the next read session restarts every tag's count at 1.
            // The controller is only cleared and disconnected if one was created.
            tagList.clear();
            readerHelp.DisConnect();
            if (rfidModuleController != null) {
                rfidModuleController.clearTag();
                rfidModuleController.disconnect();
            }
            
            JSONObject data = new JSONObject();
            data.put("success", true);
            data.put("message", "关闭连接成功");
            callback.invoke(data);
        } catch (Exception e) {
            JSONObject data = new JSONObject();
            data.put("success", false);
            data.put("message", "关闭连接失败: " + e.getMessage());
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void rfidGetInventoryPatameter(UniJSCallback callback) {
        try {
            JSONObject result = new JSONObject();
            result.put("success", true);
            // Gson turns the ReaderParameter into a JSON string, so data is a string inside the
            // result and JS must parse it again before reading its fields.
            result.put("data", new Gson().toJson(readerHelp.GetInventoryPatameter()));
            result.put("message", "获取盘点参数成功");
            callback.invoke(result);
        } catch (Exception e) {
            JSONObject data = new JSONObject();
            data.put("success", false);
            data.put("message", "获取盘点参数失败: " + e.getMessage());
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void rfidSetInventoryPatameter(JSONObject param, UniJSCallback callback) {
        try {
            // param must be a JSON string whose keys match ReaderParameter's serialized fields,
            // such as the data string from rfidGetInventoryPatameter. Gson ignores unknown keys
            // and leaves missing ones at their defaults.
            String paramJson = param.getString("param");
            ReaderParameter readerParameter = new Gson().fromJson(paramJson, ReaderParameter.class);
            readerHelp.SetInventoryPatameter(readerParameter);
            
            JSONObject data = new JSONObject();
            data.put("success", true);
            data.put("message", "设置盘点参数成功");
            callback.invoke(data);
        } catch (Exception e) {
            JSONObject data = new JSONObject();
            data.put("success", false);
            data.put("message", "设置盘点参数失败: " + e.getMessage());
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void rfidScanRfid(UniJSCallback callback) {
        try {
            // 单次查询
            rfidHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case MSG_UPDATE_LISTVIEW:
                                // A two-part string is epc,rssi. Otherwise the first two parts are
                                // rejoined as the tag key and the third is the RSSI, so
                                // "E2001122,3000,-60" becomes addEPCToList("E2001122,3000",
                                // "-60").
                                String obj = msg.obj + "";
                                String[] split = obj.split(",");
                                if (split.length == 2) {
                                    //统计盘点标签
                                    addEPCToList(split[0], split[1], callback);
                                } else {
                                    String mem = split[0] + "," + split[1];
                                    //统计盘点标签
                                    addEPCToList(mem, split[2], callback);
                                }
                                break;

                            case MSG_UPDATE_TIME:
                                String time = msg.obj + "";
                                break;

                            case MSG_UPDATE_ERROR:

                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            readerHelp.ScanRfid();
        } catch (Exception e) {
            JSONObject data = new JSONObject();
            data.put("success", false);
            data.put("message", "单次查询失败: " + e.getMessage());
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void rfidStartRead(UniJSCallback callback) {
        try {
            //初始化对象
            Activity context = getActivity();
            // Replacing rfidHandler redirects ReaderHelp reads to this call's callback, parsed the
            // same way as in rfidScanRfid.
            rfidHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case MSG_UPDATE_LISTVIEW:
                                String obj = msg.obj + "";
                                String[] split = obj.split(",");
                                if (split.length == 2) {
                                    //统计盘点标签
                                    addEPCToList(split[0], split[1], callback);
                                } else {
                                    String mem = split[0] + "," + split[1];
                                    //统计盘点标签
                                    addEPCToList(mem, split[2], callback);
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Both stacks are started: ReaderHelp reads continuously from here, a fresh controller
            // connection follows below, and both feed the same tagList.
            readerHelp.StartRead();

            // The controller exists only after this call or rfidOpen.
            if (rfidModuleController != null) {
                // The previous controller is disconnected before a new one is created and assigned
                // to the field.
                rfidModuleController.disconnect();
            }
            rfidModuleController = RFIDModuleController.connect(context, new DataListener() {

                @Override
                public void onConnect(Connect connect) {
                    String errMsg = getErrorMsg(context, connect.getErr_status());
                    // Status 0 means connected. Any other code is logged with the text that
                    // getErrorMsg maps it to.
                    if (connect.getErr_status() == 0) {
                        Log.e("rfidConnect", "连接成功");
                        // Scanning starts 50 ms later from a posted task rather than inside
                        // onConnect. The lambda reads the rfidModuleController field when it runs,
                        // so it uses whichever controller is stored at that moment.
                        new Handler().postDelayed(() -> rfidModuleController.startScanTag(), 50);
                    } else {
                        Log.e("rfidConnect", errMsg);
                    }
                }

                @Override
                public void onScanTag(TagScanData tagScanData) {
                    //得到的tagScanData是十六进制的数据，需要进行处理，转成String
                    String epc = DataUtils.byteToHexStr(tagScanData.getEpc()).toUpperCase();
                    // This path gives no RSSI, so an empty string is passed. The single EPC field
                    // is kept as the tag key without the EPC:/Mem: form.
                    Log.e("rfidConnect", "rfid扫描结果：" + epc);
                    //统计盘点标签
                    addEPCToList(epc, "", callback);
                }
            });
        } catch (Exception e) {
            JSONObject data = new JSONObject();
            data.put("success", false);
            data.put("message", "开始循环读取失败: " + e.getMessage());
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void rfidStopRead(UniJSCallback callback) {
        try {
            // Stops both stacks but keeps tagList, so a later start continues counting from the
            // current values.
            readerHelp.StopRead();
            if (rfidModuleController != null) {
                rfidModuleController.stopScanTag();
            }

            JSONObject data = new JSONObject();
            data.put("success", true);
            data.put("message", "结束循环读取成功");
            callback.invoke(data);
        } catch (Exception e) {
            JSONObject data = new JSONObject();
            data.put("success", false);
            data.put("message", "结束循环读取失败: " + e.getMessage());
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = true)
    public void rfidOpen(UniJSCallback callback) {
        // tagList is recreated before either try, so it exists even if ReaderHelp setup fails.
        // Each stack has its own try, so a failure in one is only logged and the other still
        // starts. No direct result is sent; the callback only receives tag lists from
        // addEPCToList.
        tagList = new ArrayList<>();
        try {
            readerHelp = new ReaderHelp();
            readerHelp.PowerControll(null, true);
            MsgCallback msgCallBack = new MsgCallback();
            readerHelp.SetCallBack(msgCallBack);
            rfidHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case MSG_UPDATE_LISTVIEW:
                                String obj = msg.obj + "";
                                String[] split = obj.split(",");
                                if (split.length == 2) {
                                    //统计盘点标签
                                    addEPCToList(split[0], split[1], callback);
                                } else {
                                    String mem = split[0] + "," + split[1];
                                    //统计盘点标签
                                    addEPCToList(mem, split[2], callback);
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Round-trips the current parameters through Gson and fastjson to set Session to 255
            // while carrying the other fields over, then converts back. If ReaderParameter does
            // not serialize a field as Session, Gson ignores that key.
            JSONObject Parameter = JSONObject.parseObject(new Gson().toJson(readerHelp.GetInventoryPatameter()));
            Parameter.put("Session", 255);
            ReaderParameter parameter = new Gson().fromJson(Parameter.toString(), ReaderParameter.class);
            readerHelp.SetInventoryPatameter(parameter);

            // Unlike rfidConnect, the device path, baud rate and log switch are fixed here rather
            // than taken from JS.
            String dev = "/dev/ttyHSL0";
            int baudRate = 57600;
            int logSwitch = 0;
            readerHelp.Connect(dev, baudRate, logSwitch);
            // StartRead comes after Connect, and rfidHandler is already installed above, so the
            // first reports have a handler to go to.
            readerHelp.StartRead();
        } catch (Exception e) {
            Log.e("rfidOpen", "RFID厂家1一键开启失败：" + e);
        }
        try {
            //初始化对象
            Activity context = getActivity();
            rfidModuleController = RFIDModuleController.connect(context, new DataListener() {

                @Override
                public void onConnect(Connect connect) {
                    String errMsg = getErrorMsg(context, connect.getErr_status());
                    if (connect.getErr_status() == 0) {
                        Log.e("rfidConnect", "连接成功");
                        new Handler().postDelayed(() -> rfidModuleController.startScanTag(), 50);
                    } else {
                        Log.e("rfidConnect", errMsg);
                    }
                }

                @Override
                public void onScanTag(TagScanData tagScanData) {
                    //得到的tagScanData是十六进制的数据，需要进行处理，转成String
                    String epc = DataUtils.byteToHexStr(tagScanData.getEpc()).toUpperCase();
                    Log.e("rfidConnect", "rfid扫描结果：" + epc);
                    //统计盘点标签
                    addEPCToList(epc, "", callback);
                }

                @Override
                public void onError(com.prirotix.rfid.Error error) {
                    // Delegates to the interface's default onError, so errors get no handling of
                    // their own here.
                    DataListener.super.onError(error);
                }

            });
        } catch (Exception e1) {
            Log.e("rfidOpen", "RFID厂家2一键开启失败：" + e1);
        }
    }

    @UniJSMethod(uiThread = true)
    public void rfidClose(UniJSCallback callback) {
        // This runs outside any try, so tagList must already exist from init or rfidOpen.
        tagList.clear();

        try {
            readerHelp.StopRead();
            readerHelp.DisConnect();
        } catch (Exception e) {
            Log.e("rfidClose", "RFID厂家1一键关闭失败：" + e);
        }
        try {
            // With no controller, the null dereference throws into this catch and is only logged.
            rfidModuleController.stopScanTag();
            rfidModuleController.clearTag();
            rfidModuleController.disconnect();
        } catch (Exception e1) {
            Log.e("rfidClose", "RFID厂家2一键关闭失败：" + e1);
        }
        // Success is reported even when either close step above logged a failure.
        JSONObject data = new JSONObject();
        data.put("success", true);
        data.put("message", "一键关闭成功");
        callback.invoke(data);
    }


    private Activity getActivity() {
        // Checks the instance's context itself, then one ContextWrapper base level. Deeper
        // wrapping or no SDK instance yields null.
        if (mUniSDKInstance != null) {
            Context context = mUniSDKInstance.getContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    return (Activity) baseContext;
                }
            }
        }
        return null;
    }


    /**
     * @param tagUii    标签号
     * @param ReadCount rssi
     * @param callback  回调
     */
    private void addEPCToList(String tagUii, String ReadCount, UniJSCallback callback) {
        String ownerNum = "";
        // An empty tagUii leaves the list unchanged but still sends it. A single field is the key
        // as it is; two fields become "EPC:" + first + CRLF + "Mem:" + second, so "E200,3000" is
        // keyed "EPC:E200\r\nMem:3000". Only the first two comma parts are used.
        if (!TextUtils.isEmpty(tagUii)) {
            String[] split = tagUii.split(",");
            if (split.length == 1) {
                ownerNum = split[0];
            } else {
                ownerNum = "EPC:" + split[0] + "\r\n" + "Mem:" + split[1];
            }
            int index = checkIsExist(ownerNum);
            // A fresh map replaces any old entry, so tagRssi always holds the newest read's value.
            HashMap<String, String> tempData = new HashMap<>();
            tempData.put("tagUii", ownerNum);
            tempData.put("tagCount", String.valueOf(1));
            tempData.put("tagRssi", ReadCount);
            if (index == -1) {
                tagList.add(tempData);
            } else {
                // The previous count is parsed in base 10 and incremented, so a tag stored with
                // tagCount "2" is written back at the same index with "3".
                int tagFindCount = Integer.parseInt(Objects.requireNonNull(tagList.get(index).get("tagCount")), 10);
                tagFindCount++;
                tempData.put("tagCount", String.valueOf(tagFindCount));
                tagList.set(index, tempData);
            }
        }
        JSONObject data = new JSONObject();
        data.put("success", true);
        data.put("data", new Gson().toJson(tagList));
        data.put("message", "扫描成功");
        // invokeAndKeepAlive keeps the JS callback usable, so one call can deliver many updates as
        // tags keep arriving.
        callback.invokeAndKeepAlive(data);
    }

    /**
     * 检查这个标签在列表中是否存在
     *
     * @param tagUii String
     * @return int 在列表中的位置 -1为不存在
     */
    private int checkIsExist(String tagUii) {
        int existFlag = -1;
        if (tagUii == null || tagUii.isEmpty()) {
            //不能为空
            return existFlag;
        }
        // Linear scan that returns the first index whose tagUii equals the key exactly. Keys are
        // case-sensitive, and both read paths uppercase EPCs before they arrive.
        for (int i = 0; i < tagList.size(); i++) {
            if (tagUii.equals(tagList.get(i).get("tagUii"))) {
                existFlag = i;
                break;
            }
        }
        return existFlag;
    }

    /**
     * 返回错误码提示
     *
     * @param context ctx
     * @param errorCode errorCode
     * @return 错误码提示
     */
    public static String getErrorMsg(Context context, int errorCode) {
        String errMsg = "";
        // Codes -1 to -12 map to err_status_msg1 to err_status_msg12 by absolute value, so -3
        // gives err_status_msg3. Code 0 and any other code give an empty string, and context is
        // used only for those twelve codes.
        switch (errorCode) {
            case -1:
                errMsg = context.getResources().getString(R.string.err_status_msg1);
                break;
            case -2:
                errMsg = context.getResources().getString(R.string.err_status_msg2);
                break;
            case -3:
                errMsg = context.getResources().getString(R.string.err_status_msg3);
                break;
            case -4:
                errMsg = context.getResources().getString(R.string.err_status_msg4);
                break;
            case -5:
                errMsg = context.getResources().getString(R.string.err_status_msg5);
                break;
            case -6:
                errMsg = context.getResources().getString(R.string.err_status_msg6);
                break;
            case -7:
                errMsg = context.getResources().getString(R.string.err_status_msg7);
                break;
            case -8:
                errMsg = context.getResources().getString(R.string.err_status_msg8);
                break;
            case -9:
                errMsg = context.getResources().getString(R.string.err_status_msg9);
                break;
            case -10:
                errMsg = context.getResources().getString(R.string.err_status_msg10);
                break;
            case -11:
                errMsg = context.getResources().getString(R.string.err_status_msg11);
                break;
            case -12:
                errMsg = context.getResources().getString(R.string.err_status_msg12);
                break;
            default:
                break;
        }
        return errMsg;
    }

    /**
     * 销毁模块
     */
    @Override
    public void onActivityDestroy() {
        // Each part is null-checked because any of them may never have been created. ReaderHelp is
        // stopped, disconnected and powered off before the controller is shut down, and the
        // superclass runs last.
        if (tagList != null) {
            tagList.clear();
        }
        if (readerHelp != null) {
            readerHelp.StopRead();
            readerHelp.DisConnect();
            readerHelp.PowerControll(null, false);
        }
        if (rfidModuleController != null) {
            rfidModuleController.stopScanTag();
            rfidModuleController.clearTag();
            rfidModuleController.disconnect();
        }
        super.onActivityDestroy();

    }


    /**
     * Registered on readerHelp through SetCallBack. As an inner class it reaches the module's
     * current rfidHandler at each call, not one fixed at registration.
     */
    public class MsgCallback implements TagCallback {

        /**
         * 标签实时回调接口
         *
         * @param tag 标签数据包裹类
         */
        @Override
        public void tagCallback(ReadTag tag) {
            String epc = "";
            String mem = "";
            String rssi = "";
            // Missing EPC or memory fields become empty strings; present ones are uppercased, so
            // repeated reads of a tag produce the same key.
            if (tag.epcId != null) {
                epc = tag.epcId.toUpperCase();
            }
            if (tag.memId != null) {
                mem = tag.memId.toUpperCase();
            }
            rssi = String.valueOf(tag.rssi);

            // rfidHandler must be set by a scan, start or open call before the SDK reports;
            // obtainMessage takes a pooled Message tied to that handler.
            Message msgObj = RfidModule.this.rfidHandler.obtainMessage();
            msgObj.what = MSG_UPDATE_LISTVIEW;
            // Without memory data the message is "epc,rssi", for example "E200,-55"; with it the
            // message is "epc,mem,rssi". The handlers tell the two apart by the number of parts.
            if (mem.isEmpty()) {
                msgObj.obj = epc + "," + rssi;
            } else {
                msgObj.obj = epc + "," + mem + "," + rssi;
            }
            RfidModule.this.rfidHandler.sendMessage(msgObj);
        }



        /**
         * 停止读取回调接口
         */

        @Override
        public void StopReadCallBack() {
            // None of the installed handlers has a case for MSG_UPDATE_STOP, so it reaches their
            // default branch.
            Message msgObj = RfidModule.this.rfidHandler.obtainMessage();
            msgObj.what = MSG_UPDATE_STOP;
            msgObj.obj = "";
            RfidModule.this.rfidHandler.sendMessage(msgObj);
        }

    }

}
