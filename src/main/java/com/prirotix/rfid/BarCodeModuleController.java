/*
 * Drives the barcode scanner of several handheld models behind one API, picking a vendor SDK from
 * the model string that connect reads. connect builds or reuses the singleton and runs create,
 * which opens that model's scanner and hooks its decode callback or broadcast receiver. create
 * then checks a license file on external storage, reports through onConnect, and releases the
 * scanner when the file is empty or the check throws. Decoded barcodes go from each vendor hook to
 * DecodeListener.onScanDecode, while setBarCodeConfig and getBarCodeConfig map the persist.* keys
 * onto SDK calls, system properties or local fields. startScan and stopScan toggle a shared stop
 * flag that makes most hooks drop data while stopped.
 */
package com.prirotix.rfid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.Vibrator;

import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.KeyType;

import com.android.hdms.HDMSManager;
import com.android.hdms.scanner.ScanManager;
import com.android.scanner.DecodeCallback;
import com.android.scanner.impl.ReaderManager;
import com.dsj.sm.DsjSM2;
import com.scandecode.inf.ScanInterface;
import com.seuic.scanner.DecodeInfo;
import com.seuic.scanner.DecodeInfoCallBack;
import com.seuic.scanner.Scanner;
import com.seuic.scanner.ScannerFactory;
import com.talrovik.rfidservice.sdk.DataUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/// 所有的set方法，都会触发onSetDecode回调。所有的set方法，要关注key和value的具体内容
/// 有的仪器，部分设置无法通过api实现，但是会回调onSetDecode，错误码为-11
/// persist.sys.keyreport： true,false   扫描键设置
/// persist.scan.vibrator： true,false   振动设置
/// persist.scan.sound： true,false      声音设置
/// persist.scan.picture :  true,false   照片设置
/// persist.scan.prefix :   "value" 前缀设置
/// persist.scan.suffix :   "value" 后缀设置
/// persist.sys.scanmode :  "one", "two", "three"  扫描模式设置
public class BarCodeModuleController {

    /**
     * Set by create and used for log strings, receiver registration and resources, so every public
     * method needs connect to have run first.
     */
    private Context context;
    /**
     * Used only on R20 and R35/R30, where this class plays the decode beep itself instead of
     * leaving it to the device SDK.
     */
    private PlaySoundPool playSoundPool;
    /**
     * Obtained from the system service on R20 and R35/R30. Each decode on those models vibrates
     * for 1000 ms while isVibrator is true.
     */
    private Vibrator vibrator;

    /**
     * create registers both actions for R10/PDA, and scanDataReceiver handles them;
     * BARCODE_CUSTOM_EX_DATA is the extra it reads first, with "data" as the fallback.
     */
    private final static String R10_CUSTOM_ACTION_SCAN1 = "com.android.server.scannerservice.broadcast";
    private final static String R10_CUSTOM_ACTION_SCAN2 = "com.scanner.broadcast";
    private final static String BARCODE_CUSTOM_EX_DATA = "scannerdata";

    /**
     * Receives every result: onSetDecode after configuration calls, onScanDecode once per barcode,
     * and onConnect once per create after the license check.
     */
    private DecodeListener mDecodeListener;

    /**
     * Made lazily under the lock of the synchronized connect. disconnect never clears it.
     */
    private static BarCodeModuleController instance = null;
    /**
     * Re-read from PhoneModuleController on every connect, and nearly every method branches on it.
     * For a value outside the listed models, isNull is true, so scans and reads do nothing and
     * setBarCodeConfig only logs.
     */
    private static String model;
    /**
     * On R20 and R35/R30 this class wraps each barcode with prefix and suffix itself; the other
     * models store them in the device through setBarCodeConfig. Both are static, so they survive
     * reconnection.
     */
    private static String prefix = "";
    private static String suffix = "";

    /**
     * Local switches that default to true. On R20 and R35/R30 they gate the beep and vibration in
     * the decode hooks. On D-6500/M40/D-6400 they only record the last request, which
     * getBarCodeConfig returns and create uses to choose the initial decodeSound.
     */
    private boolean isSound = true;
    private boolean isVibrator = true;
    /**
     * startScan checks this gate for R10/PDA, the R15 group and R35/R30, and stopScan checks it
     * for the R15 group. Only the R10/PDA keyreport setting with a value other than "true" turns
     * it off.
     */
    private boolean isScan = true;

    /**
     * After create, only the handle that matches the model is non-null, and isNull picks that one
     * to decide whether the scanner can be used.
     */
    private ReaderManager readerManager;//R10使用
    private ScanR20 mScanR20;//R20使用
    private Thread mScanThread;//R20使用
    private Scanner scanner;//R20使用
    private ScanManager scanManager;//6500使用
    private R15Scanner scanDecode;//15
    R35Scanner r35Scanner;//R35、R30使用
    /**
     * True while an R15-group scan runs in mode "three". While it stays set, the R15 listener
     * restarts a scan after every barcode, and stopScan clears it.
     */
    private boolean isLongScan = false;

    /**
     * stopScan calls updateTime and startScan calls waitTime on this helper, which is built with
     * 50L. A start that follows a stop therefore goes through the helper's wait before the
     * hardware is triggered.
     */
    private final TimeIntervalUtils timeIntervalUtils = new TimeIntervalUtils(50L);
    /**
     * Starts false. stopScan sets it, and startScan clears it after triggering the hardware. The
     * R10/PDA receiver, the D-6500 callback and the R15 listener drop results while it is set; the
     * R20 and R35/R30 hooks never read it. It is atomic because those hooks run on broadcast,
     * binder or SDK threads.
     */
    private final AtomicBoolean scanStop = new AtomicBoolean();

    /**
     * Every call, not only the first, re-reads the model and runs create again on the same
     * instance. So each connect opens the scanner, registers the hooks and checks the license
     * anew.
     */
    public static synchronized BarCodeModuleController connect(Context context, DecodeListener mDecodeListener) {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " connect");
        if (instance == null) {
            instance = new BarCodeModuleController();
        }
        // This must come before create, because create and the setBarCodeConfig calls inside it
        // branch on the static model.
        model = getPhoneModule();
        instance.create(context, mDecodeListener);

        DsLog.SetDsDataLog(context.getString(R.string.out) + " connect");
        return instance;
    }

    private static String getPhoneModule() {
        return PhoneModuleController.getPDAModule();
    }

    /**
     * Applies one persist.* key for the current model and reports through onSetDecode. err_status
     * is 0 on success, -7 when the SDK call returns failure, and -11 where the model cannot do it.
     * On R10/PDA, R20 and the D-6500 group, a key with no case gets no callback at all.
     */
    public void setBarCodeConfig(String key, String value) {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " setBarCodeConfig key:" + key + " value:" + value);
        ObtainedInformationBarCode _result = new ObtainedInformationBarCode();
        // R15, T60RT and ST55RT route to the R15Scanner wrapper or to system properties. This
        // block then reports success for any key, including ones it does not recognise.
        if (model.equals("R15") || model.equals("T60RT") || model.equals("ST55RT")) {
            if (scanDecode != null) {
                // keyreport, prefix and suffix are written verbatim as system properties. Sound,
                // vibrator, picture and mode go to the wrapper instead.
                if ("persist.sys.keyreport".equals(key)) {
                    if (value.equals("true")) {
                        SystemProperties.set(key, value);
                    } else {
                        SystemProperties.set(key, value);
                    }
                }
                if ("persist.scan.sound".equals(key)) {
                    // Boolean.parseBoolean returns true only for "true", ignoring case, so any
                    // other text turns the feature off.
                    scanDecode.setBeef(Boolean.parseBoolean(value));
                }
                if ("persist.scan.vibrator".equals(key)) {
                    scanDecode.setVibrator(Boolean.parseBoolean(value));
                }
                if ("persist.scan.picture".equals(key)) {
                    scanDecode.setPicture(Boolean.parseBoolean(value));
                }
                if ("persist.scan.prefix".equals(key)) {
                    SystemProperties.set(key, value);
                }
                if ("persist.scan.suffix".equals(key)) {
                    SystemProperties.set(key, value);
                }
                if ("persist.sys.scanmode".equals(key)) {
                    // The mode text "one", "two" or "three" reaches the wrapper unchanged. On this
                    // group, getBarCodeConfig reads it back through getScanMode, and startScan
                    // compares it with "three".
                    scanDecode.setScanMode(value);
                }

                _result.setErr_status(0);
                _result.setSuccess(true);
                _result.setKey(key);
                mDecodeListener.onSetDecode(_result);
            }
        }

        // The R15 check above is a separate if, but the model strings are distinct, so at most one
        // model branch runs per call.
        if (model.equals("R10") || model.equals("PDA")) {
            if (readerManager != null) {
                switch (key) {
                    // On R10/PDA this also updates isScan. With any value other than "true",
                    // startScan stops triggering the scanner.
                    case "persist.sys.keyreport":
                        //说明：true为硬件键杆控制，false为app控制
                        if (value.equals("true")) {
                            readerManager.setEnableScankey(true);
                            isScan = true;
                        } else {
                            readerManager.setEnableScankey(false);
                            isScan = false;
                        }
                        _result.setErr_status(0);
                        _result.setSuccess(true);
                        _result.setKey(key);
                        mDecodeListener.onSetDecode(_result);
                        break;

                    case "persist.scan.vibrator":

                        // The comparison is case-sensitive: anything other than the exact text
                        // "true" switches vibration off and still reports success.
                        if (value.equals("true")) {
                            readerManager.turnOnorOffVibration(true);
                        } else {
                            readerManager.turnOnorOffVibration(false);
                        }
                        _result.setErr_status(0);
                        _result.setSuccess(true);
                        _result.setKey(key);
                        mDecodeListener.onSetDecode(_result);
                        break;

                    case "persist.scan.sound":
                        if (value.equals("true")) {
                            readerManager.turnOnorOffSound(true);
                        } else {
                            readerManager.turnOnorOffSound(false);
                        }
                        _result.setErr_status(0);
                        _result.setSuccess(true);
                        _result.setKey(key);
                        mDecodeListener.onSetDecode(_result);
                        break;

                    case "persist.scan.picture":
                        // setSaveDecodeImage reports whether the SDK accepted the change, so this
                        // key can answer -7. Sound and vibration cannot, because they always
                        // report success.
                        boolean b = false;
                        if (value.equals("true")) {
                            b = readerManager.setSaveDecodeImage(true);
                        } else {
                            b = readerManager.setSaveDecodeImage(false);
                        }

                        if (b) {
                            _result.setErr_status(0);
                            _result.setSuccess(true);
                            _result.setKey(key);
                            mDecodeListener.onSetDecode(_result);
                        } else {
                            _result.setErr_status(-7);
                            _result.setSuccess(false);
                            _result.setKey(key);
                            mDecodeListener.onSetDecode(_result);
                        }
                        break;

                    case "persist.scan.prefix":
                        readerManager.setPrefix(value);
                        _result.setErr_status(0);
                        _result.setSuccess(true);
                        _result.setKey(key);
                        mDecodeListener.onSetDecode(_result);
                        break;

                    case "persist.scan.suffix":
                        readerManager.setPostfix(value);
                        _result.setErr_status(0);
                        _result.setSuccess(true);
                        _result.setKey(key);
                        mDecodeListener.onSetDecode(_result);
                        break;

                    case "persist.sys.scanmode":
                        // Maps mode names to the R10 SDK codes: "one"→0, "two"→6, "three"→5. Any
                        // other value goes to Integer.parseInt unchanged, so "6" works directly
                        // while non-numeric text throws NumberFormatException out of this method
                        // with no callback.
                        if (value.equals("two"))
                            value = "6";
                        else if (value.equals("three"))
                            value = "5";
                        else if (value.equals("one"))
                            value = "0";
                        // A false return from the SDK becomes -7 with success false.
                        boolean flg = readerManager.setScanMode(Integer.parseInt(value));
                        if (flg) {
                            _result.setErr_status(0);
                            _result.setSuccess(true);
                            _result.setKey(key);
                            mDecodeListener.onSetDecode(_result);
                        } else {
                            _result.setErr_status(-7);
                            _result.setSuccess(false);
                            _result.setKey(key);
                            mDecodeListener.onSetDecode(_result);
                        }
                        break;
                }
            }
        } else if (model.equals("R20")) {
            if (scanner != null) {
                switch (key) {
                    // On R20, keyreport enables or disables the whole scanner object rather than
                    // only the trigger key.
                    case "persist.sys.keyreport":
                        if (value.equals("true"))
                            scanner.enable();
                        else
                            scanner.disable();
                        _result.setErr_status(0);
                        _result.setSuccess(true);
                        _result.setKey(key);
                        mDecodeListener.onSetDecode(_result);
                        break;

                    // On R20, vibrator and sound only flip the local flags that
                    // ScanR20.onDecodeComplete reads before each beep and vibration.
                    case "persist.scan.vibrator":
                        if (value.equals("true")) {
                            isVibrator = true;
                        } else {
                            isVibrator = false;
                        }
                        _result.setErr_status(0);
                        _result.setSuccess(true);
                        _result.setKey(key);
                        mDecodeListener.onSetDecode(_result);
                        break;

                    case "persist.scan.sound":
                        if (value.equals("true")) {
                            isSound = true;
                        } else {
                            isSound = false;
                        }
                        _result.setErr_status(0);
                        _result.setSuccess(true);
                        _result.setKey(key);
                        mDecodeListener.onSetDecode(_result);
                        break;

                    // R20 offers neither picture capture nor scan mode here, so both keys report
                    // -11 with success false.
                    case "persist.scan.picture":
                    case "persist.sys.scanmode":
                        _result.setErr_status(-11);
                        _result.setSuccess(false);
                        _result.setKey(key);
                        mDecodeListener.onSetDecode(_result);
                        break;

                    // Stored in the static field and added by ScanR20.onDecodeComplete to each
                    // later barcode. For example, prefix "A" with suffix "#" turns 123 into A123#.
                    case "persist.scan.prefix":
                        prefix = value;
                        _result.setErr_status(0);
                        _result.setSuccess(true);
                        _result.setKey(key);
                        mDecodeListener.onSetDecode(_result);
                        break;

                    case "persist.scan.suffix":
                        suffix = value;
                        _result.setErr_status(0);
                        _result.setSuccess(true);
                        _result.setKey(key);
                        mDecodeListener.onSetDecode(_result);
                        break;

                }
            }

        } else if (model.equals("D-6500") || model.equals("M40") || model.equals("D-6400")) {
            if (scanManager != null) {
                switch (key) {
                    // disableScanKey takes the opposite sense: keyreport "true" calls
                    // disableScanKey(false) to keep the key active, and any other value calls
                    // disableScanKey(true).
                    case "persist.sys.keyreport":
                        if (value.equals("true")) {
                            if (scanManager.disableScanKey(false)) {
                                _result.setErr_status(0);
                                _result.setSuccess(true);
                                _result.setKey(key);
                                mDecodeListener.onSetDecode(_result);
                            } else {
                                _result.setErr_status(-7);
                                _result.setSuccess(false);
                                _result.setKey(key);
                                mDecodeListener.onSetDecode(_result);
                            }

                        } else {
                            if (scanManager.disableScanKey(true)) {
                                _result.setErr_status(0);
                                _result.setSuccess(true);
                                _result.setKey(key);
                                mDecodeListener.onSetDecode(_result);
                            } else {
                                _result.setErr_status(-7);
                                _result.setSuccess(false);
                                _result.setKey(key);
                                mDecodeListener.onSetDecode(_result);
                            }
                        }
                        break;

                    // The local flag follows the request whatever the SDK returns, so
                    // getBarCodeConfig reports the requested value even after a -7.
                    case "persist.scan.vibrator":
                        if (value.equals("true")) {
                            if (scanManager.decodeVibration(true)) {
                                _result.setErr_status(0);
                                _result.setSuccess(true);
                                _result.setKey(key);
                                mDecodeListener.onSetDecode(_result);
                            } else {
                                _result.setErr_status(-7);
                                _result.setSuccess(false);
                                _result.setKey(key);
                                mDecodeListener.onSetDecode(_result);
                            }
                            isVibrator = true;
                        } else {
                            isVibrator = false;
                            if (scanManager.decodeVibration(false)) {
                                _result.setErr_status(0);
                                _result.setSuccess(true);
                                _result.setKey(key);
                                mDecodeListener.onSetDecode(_result);
                            } else {
                                _result.setErr_status(-7);
                                _result.setSuccess(false);
                                _result.setKey(key);
                                mDecodeListener.onSetDecode(_result);
                            }
                        }
                        break;

                    // On this group, prefix and suffix live in the device. getBarCodeConfig reads
                    // them back with getParameterString.
                    case "persist.scan.prefix":
                        if (scanManager.barcodePrefix(value)) {
                            _result.setErr_status(0);
                            _result.setSuccess(true);
                            _result.setKey(key);
                            mDecodeListener.onSetDecode(_result);
                        } else {
                            _result.setErr_status(-7);
                            _result.setSuccess(false);
                            _result.setKey(key);
                            mDecodeListener.onSetDecode(_result);
                        }
                        break;

                    case "persist.scan.suffix":
                        if (scanManager.barcodeSuffix(value)) {
                            _result.setErr_status(0);
                            _result.setSuccess(true);
                            _result.setKey(key);
                            mDecodeListener.onSetDecode(_result);
                        } else {
                            _result.setErr_status(-7);
                            _result.setSuccess(false);
                            _result.setKey(key);
                            mDecodeListener.onSetDecode(_result);
                        }
                        break;

                    case "persist.scan.sound":
                        if (value.equals("true")) {
                            // decodeSound takes 1 for on and 0 for off. isSound is set before the
                            // result is checked, so it follows the request even when the call
                            // fails.
                            boolean b = scanManager.decodeSound(1);
                            isSound = true;
                            if (b) {
                                _result.setErr_status(0);
                                _result.setSuccess(true);
                                _result.setKey(key);
                                mDecodeListener.onSetDecode(_result);
                            } else {
                                _result.setErr_status(-7);
                                _result.setSuccess(false);
                                _result.setKey(key);
                                mDecodeListener.onSetDecode(_result);
                            }
                        } else {
                            isSound = false;
                            if (scanManager.decodeSound(0)) {
                                _result.setErr_status(0);
                                _result.setSuccess(true);
                                _result.setKey(key);
                                mDecodeListener.onSetDecode(_result);
                            } else {
                                _result.setErr_status(-7);
                                _result.setSuccess(false);
                                _result.setKey(key);
                                mDecodeListener.onSetDecode(_result);
                            }
                        }
                        break;

                    case "persist.scan.picture":
                        _result.setErr_status(-11);
                        _result.setSuccess(false);
                        _result.setKey(key);
                        mDecodeListener.onSetDecode(_result);
                        break;

                    // The names are the same as on R10, but the codes differ: "one"→0, "two"→1,
                    // "three"→2. Other text goes straight to parseInt.
                    case "persist.sys.scanmode":
                        if (value.equals("two"))
                            value = "1";
                        else if (value.equals("three"))
                            value = "2";
                        else if (value.equals("one"))
                            value = "0";
                        // setScanMode returns an int here rather than a boolean, and only 0 counts
                        // as success.
                        int status = scanManager.setScanMode(Integer.parseInt(value));
                        if (status == 0) {
                            _result.setErr_status(0);
                            _result.setSuccess(true);
                            _result.setKey(key);
                            mDecodeListener.onSetDecode(_result);
                        } else {
                            _result.setErr_status(-7);
                            _result.setSuccess(false);
                            _result.setKey(key);
                            mDecodeListener.onSetDecode(_result);
                        }
                        break;

                }
            }
        } else if (model.equals("R35") || model.equals("R30")) {
            // On R35/R30, keyreport goes to scanService as text, with no per-key callback. Sound,
            // vibrator, prefix and suffix change the local state that the listener set in create
            // reads. The closing callback of this block fires for every key, so picture and
            // scanmode also report success.
            if (r35Scanner != null) {
                if ("persist.sys.keyreport".equals(key)) {
                    r35Scanner.scanService(value);
                }
                if ("persist.scan.sound".equals(key)) {
                    if (value.equals("true")) {
                        isSound = true;
                    } else {
                        isSound = false;
                    }
                    _result.setErr_status(0);
                    _result.setSuccess(true);
                    _result.setKey(key);
                    mDecodeListener.onSetDecode(_result);
                }
                if ("persist.scan.vibrator".equals(key)) {
                    if (value.equals("true")) {
                        isVibrator = true;
                    } else {
                        isVibrator = false;
                    }
                    _result.setErr_status(0);
                    _result.setSuccess(true);
                    _result.setKey(key);
                    mDecodeListener.onSetDecode(_result);
                }
                if ("persist.scan.picture".equals(key)) {

                }
                if ("persist.scan.prefix".equals(key)) {
                    prefix = value;
                    _result.setErr_status(0);
                    _result.setSuccess(true);
                    _result.setKey(key);
                    mDecodeListener.onSetDecode(_result);
                }

                if ("persist.scan.suffix".equals(key)) {
                    suffix = value;
                    _result.setErr_status(0);
                    _result.setSuccess(true);
                    _result.setKey(key);
                    mDecodeListener.onSetDecode(_result);
                }

                if ("persist.sys.scanmode".equals(key)) {

                }
                _result.setErr_status(0);
                _result.setSuccess(true);
                _result.setKey(key);
                mDecodeListener.onSetDecode(_result);
            }
        }
        DsLog.SetDsDataLog(context.getString(R.string.out) + " setBarCodeConfig model:" + model);
    }

    /**
     * Reports whether the current model's handle is missing. That happens when create never opened
     * it, or when disconnect or a license release cleared it. Unknown models always count as
     * missing, so callers treat them as unusable.
     */
    private boolean isNull() {
        switch (model) {
            case "R10":
            case "PDA":
                return readerManager == null;
            case "R20":
                return scanner == null;
            case "D-6500":
            case "M40":
            case "D-6400":
                return scanManager == null;
            case "R15":
            case "T60RT":
            case "ST55RT":
                return scanDecode == null;
            case "R35":
            case "R30":
                return r35Scanner == null;
            default:
                return true;
        }
    }

    /**
     * Returns the current value of a persist.* key as text. Boolean keys come back as "true" or
     * "false" and modes as "one", "two" or "three". It returns null when the handle is gone, the
     * model is unknown, or the key has no case for that model, such as keyreport on every model or
     * scanmode on R20.
     */
    public String getBarCodeConfig(String key) {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " getBarCodeConfig key:" + key);

        if (isNull()) {
            DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig isNull");
            return null;
        }

        // The R15 group answers from the wrapper's getters, returning whatever text they give.
        if (model.equals("R15") || model.equals("T60RT") || model.equals("ST55RT")) {

            if ("persist.sys.scanmode".equals(key)) {
                String mode = scanDecode.getScanMode();
                DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_mode:" + mode + " model:" + model);
                return mode;
            }
            if ("persist.scan.sound".equals(key)) {
                String soud = scanDecode.getBeef();
                DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig PS_SOUND:" + soud + " model:" + model);
                return soud;
            }
            if ("persist.scan.vibrator".equals(key)) {
                String vib = scanDecode.getVibrator();
                DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig PS_VIBRATOR:" + vib + " model:" + model);
                return vib;
            }
            if ("persist.scan.picture".equals(key)) {
                String pic = scanDecode.getPicture();
                DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig PS_PICTURE:" + pic + " model:" + model);
                return pic;
            }
            if ("persist.scan.prefix".equals(key)) {
                String prefix = scanDecode.getPrefix();
                DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig prefix:" + prefix + " model:" + model);
                return prefix;
            }
            if ("persist.scan.suffix".equals(key)) {
                String suffix = scanDecode.getSuffix();
                DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig suffix:" + suffix + " model:" + model);
                return suffix;
            }

        } else if (model.equals("R10") || model.equals("PDA")) {

            // R10/PDA values are read from the SDK on each call rather than from local fields.
            switch (key) {
                case "persist.scan.vibrator":
                    if (readerManager.isVibrationOn()) {
                        DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_vibrator:true model:" + model);
                        return "true";
                    } else {
                        DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_vibrator:false model:" + model);
                        return "false";
                    }

                case "persist.scan.sound":
                    if (readerManager.isSoundOn()) {
                        DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_sound:true model:" + model);
                        return "true";
                    } else {
                        DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_sound:false model:" + model);
                        return "false";
                    }

                case "persist.scan.picture":
                    if (readerManager.isSaveDecodeImage()) {
                        DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_picture:true model:" + model);
                        return "true";
                    } else {
                        DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_picture:false model:" + model);
                        return "false";
                    }

                case "persist.scan.prefix":
                    String prefix = readerManager.getPrefix();
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_prefix:" + prefix + " model:" + model);
                    return prefix;

                case "persist.scan.suffix":
                    String suffix = readerManager.getPostfix();
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_suffix:" + suffix + " model:" + model);
                    return suffix;

                // This reverses the setBarCodeConfig mapping: 5→"three", 6→"two", 0→"one". Any
                // other code returns "9".
                case "persist.sys.scanmode":
                    int status = readerManager.getScanMode();
                    String modeName = "9";
                    switch (status) {
                        case 5:
                            modeName = "three";
                            break;
                        case 6:
                            modeName = "two";
                            break;
                        case 0:
                            modeName = "one";
                            break;
                    }
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig PS_MODE:" + modeName + " model:" + model);
                    return modeName;
            }

        } else if (model.equals("R20")) {
            switch (key) {
                case "persist.scan.vibrator":
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig vibrator:" + isVibrator + " model:" + model);
                    return String.valueOf(isVibrator);

                case "persist.scan.sound":
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_sound:" + isSound + " model:" + model);
                    return String.valueOf(isSound);

                // Unsupported keys on R20 and the D-6500 group return a message built from the
                // model and a localized resource, not null. So a picture value here is neither
                // "true" nor "false".
                case "persist.scan.picture":
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig" + model + " " + context.getResources().getString(R.string.no_support));
                    return model + " " + context.getResources().getString(R.string.no_support);

                case "persist.scan.prefix":
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig prefix:" + prefix + " model:" + model);
                    return prefix;

                case "persist.scan.suffix":
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig suffix:" + suffix + " model:" + model);
                    return suffix;


            }

        } else if (model.equals("D-6500") || model.equals("M40") || model.equals("D-6400")) {
            switch (key) {
                case "persist.scan.vibrator":
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig vibrator:" + isVibrator + " model:" + model);
                    return String.valueOf(isVibrator);

                case "persist.scan.sound":
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig sound:" + isSound + " model:" + model);
                    return String.valueOf(isSound);

                case "persist.scan.picture":
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig" + model + " " + context.getResources().getString(R.string.no_support));
                    return model + " " + context.getResources().getString(R.string.no_support);
                case "persist.scan.prefix":
                    // Read from the device parameters, which is where setBarCodeConfig stored them
                    // for this group.
                    String prefix = scanManager.getParameterString("BARCODE_PREFIX");
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig model:" + model + " prefix:" + prefix);
                    return prefix;

                case "persist.scan.suffix":
                    String suffix = scanManager.getParameterString("BARCODE_SUFFIX");
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig model:" + model + " suffix:" + suffix);
                    return suffix;

                case "persist.sys.scanmode":
                    // "9" again marks a code outside 0, 1 and 2. For example, getScanMode
                    // returning 2 yields "three".
                    String s = "9";
                    int mode = scanManager.getScanMode();
                    if (mode == 0) {
                        s = "one";
                    } else if (mode == 1) {
                        s = "two";
                    } else if (mode == 2) {
                        s = "three";
                    }
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig model:" + model + " mode:" + s);
                    return s;

            }

        } else if (model.equals("R35") || model.equals("R30")) {
            // R35/R30 answers from the static and instance fields; picture and scanmode fall
            // through to null.
            switch (key) {
                case "persist.scan.vibrator":
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig vibrator:" + isVibrator + " model:" + model);
                    return String.valueOf(isVibrator);

                case "persist.scan.sound":
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig ps_sound:" + isSound + " model:" + model);
                    return String.valueOf(isSound);

                case "persist.scan.prefix":
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig prefix:" + prefix + " model:" + model);
                    return prefix;

                case "persist.scan.suffix":
                    DsLog.SetDsDataLog(context.getString(R.string.out) + " getBarCodeConfig suffix:" + suffix + " model:" + model);
                    return suffix;


            }
        }
        return null;
    }

    /**
     * Binds the listener and context first, because the setBarCodeConfig calls below read both. It
     * then opens the model's scanner and its data hook, and finally runs verifyLicense, which may
     * undo all of it. An unknown model opens nothing but still runs the license check.
     */
    private void create(Context context, DecodeListener mDecodeListener) {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " create");
        this.mDecodeListener = mDecodeListener;
        this.context = context;
        if (model.equals("R10") || model.equals("PDA")) {
            readerManager = ReaderManager.getInstance();

            // Activates the reader, enables the scan key and sets output mode 2, each only when
            // the current state differs; end-char mode 3 is set unconditionally.
            if (!readerManager.GetActive())
                readerManager.SetActive(true);
            if (!readerManager.isEnableScankey())
                readerManager.setEnableScankey(true);
            if (readerManager.getOutPutMode() != 2)
                readerManager.setOutPutMode(2);
            readerManager.setEndCharMode(3);
            // Besides setting isScan to true, this fires an onSetDecode callback while connect is
            // still running.
            setBarCodeConfig("persist.sys.keyreport", "true");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(R10_CUSTOM_ACTION_SCAN1);
            intentFilter.addAction(R10_CUSTOM_ACTION_SCAN2);
            // The R10/PDA branch of disconnect unregisters this receiver.
            context.registerReceiver(scanDataReceiver, intentFilter);

        } else if (model.equals("R20")) {
            // Opens the scanner and blocks the calling thread for 500 ms before wiring feedback
            // and the callback. An interrupt only prints the trace, and setup continues.
            scanner = ScannerFactory.getScanner(context);
            scanner.open();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The sound pool and vibrator are needed here because ScanR20.onDecodeComplete plays
            // feedback itself.
            playSoundPool = PlaySoundPool.getPlaySoundPool(context);
            //开启振动器
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // ScanR20.run attaches the decode callback on a separate thread, so results can start
            // only after that thread has run.
            mScanR20 = new ScanR20();
            mScanThread = new Thread(mScanR20);
            mScanThread.start();

        } else if (model.equals("D-6500") || model.equals("M40") || model.equals("D-6400")) {
            // decodeSound(1) runs only if isSound is still true, from its default or an earlier
            // setting. The flag is an instance field, so it survives reconnection.
            scanManager = (ScanManager) HDMSManager.getInstance().getModuleManager(HDMSManager.MODULE_TYPE.SCANNER);
            scanManager.open();
            if (isSound)
                // 开启声音提示
                scanManager.decodeSound(1);
            // 注册扫描返回数据监听
            scanManager.setDecodeCallback(callback);

        } else if (model.equals("R15") || model.equals("T60RT") || model.equals("ST55RT")) {
            // The wrapper is initialised, then its static receiver is registered for the
            // decode-complete action before the listener is set.
            scanDecode = new R15Scanner(context);
            scanDecode.initService();
            IntentFilter f = new IntentFilter();
            f.addAction("com.se4500.onDecodeComplete");
            //动态注册广播
            context.registerReceiver(R15Scanner.receiver, f);
            scanDecode.getBarCode(new ScanInterface.OnScanListener() {
                @Override
                public void getBarcode(String barcode) {
                    // Results that arrive while stopped are dropped, and no continuous restart
                    // follows them.
                    if (scanStop.get()) {
                        return;
                    }

                    ScanDecodeResult _result = new ScanDecodeResult();
                    _result.setBarcode(barcode);
                    _result.setErr_status(0);
                    BarCodeModuleController.this.mDecodeListener.onScanDecode(_result);
                    // In continuous mode, set when startScan saw mode "three", each delivered
                    // barcode triggers the next scan on a fresh thread, off the listener's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLongScan) {
                                scanDecode.starScan();
                            }
                        }
                    }).start();
                }

                @Override
                public void getBarcodeByte(byte[] barcode) {
                }
            });

            // For the R15 group this only writes the keyreport system property and sends a success
            // onSetDecode.
            setBarCodeConfig("persist.sys.keyreport", "true");
        } else if (model.equals("R35") || model.equals("R30")) {
            //开启振动器
            playSoundPool = PlaySoundPool.getPlaySoundPool(context);
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // The R35 wrapper is initialised and its static receiver registered for the decode
            // action; the listener set below builds each result.
            r35Scanner = new R35Scanner();
            r35Scanner.initService();
            IntentFilter f = new IntentFilter();
            f.addAction("android.intent.ACTION_DECODE_DATA");
            //动态注册广播
            context.registerReceiver(R35Scanner.mReceiver, f);

            r35Scanner.setOnGetBarCodeListener(new R35Scanner.OnGetBarCodeListener() {
                @Override
                public void getBarCode(String barCode) {
                    // Here this class produces the feedback: a beep if isSound, a 1000 ms
                    // vibration if isVibrator. The stop flag is not checked, and the static prefix
                    // and suffix wrap the barcode.
                    if (isSound)
                        playSoundPool.playLaser();
                    if (isVibrator)
                        vibrator.vibrate(1000);
                    String builer = "";
                    builer = prefix + barCode + suffix;
                    ScanDecodeResult _result = new ScanDecodeResult();
                    _result.setBarcode(builer);
                    _result.setErr_status(0);
                    BarCodeModuleController.this.mDecodeListener.onScanDecode(_result);
                }
            });
        }
        // Runs after the hardware is open, so that a failed check can release it through
        // disconnect.
        verifyLicense();
        DsLog.SetDsDataLog(context.getString(R.string.out) + " create");
    }

    //校验授权文件，结果通过onConnect回调
    private void verifyLicense() {
        // The result sent to onConnect carries 0 for a valid license and -1 for an empty file or a
        // signature or SN mismatch. It carries -6 for any exception, including a missing or
        // unreadable file raised as MessageException.
        Connect _result = new Connect();
        try {
            String sn = PhoneModuleController.getSN();

            //读取内置SD卡的授权文件
            ObjectRef<ByteBuffer> fileBuffer = new ObjectRef<>();
            // readLicenseFile returns an error message instead of throwing. Turning that message
            // into an exception routes missing or unreadable files into the -6 path.
            String errorMsg = readLicenseFile(fileBuffer);
            if (errorMsg != null) {
                throw new MessageException(errorMsg);
            }
            // array() is the whole backing array, sized from available(). A zero-byte file
            // therefore gives length 0, takes the -1 path, and then falls through to the release
            // below.
            if (fileBuffer.getRef().array().length <= 0) {
                _result.setErr_status(-1);
                mDecodeListener.onConnect(_result);
            } else {
                // The file holds hex text read as UTF-8. It is hex-decoded, decrypted with DsjSM2,
                // and turned back into hex in t.
                String buffer = new String(fileBuffer.getRef().array(), StandardCharsets.UTF_8);

                //解密授权文件，校验签名并比较SN是否一致，不一致则返回错误信息
                String t = DataUtils.byteToHexStr(DsjSM2.decrypt(DataUtils.hexStrToByte(buffer)));

                // Layout of t in hex characters: the first byte gives the SN length n in bytes,
                // then 2n characters of SN, then one skipped byte, then the signature to the end.
                // For example, t starting "0A" gives i=20, snContent=t[2,22), skips characters
                // 22–23, and takes sign from 24.
                String s = t.substring(0, 2);
                int i = Integer.parseInt(s, 16);
                i *= 2;
                String snContent = t.substring(2, 2 + i);
                String sign = t.substring(i + 4);
                // The license is valid only when DsjSM2.verify returns 0 for the SN bytes and
                // signature, and the SN decoded by characters equals the device SN. A null from
                // characters makes equals false and yields -1.
                if ((DsjSM2.verify(DataUtils.hexStrToByte(snContent), DataUtils.hexStrToByte(sign)) != 0) || (!sn.equals(characters(snContent)))) {
                    _result.setErr_status(-1);
                    mDecodeListener.onConnect(_result);
                } else {
                    _result.setErr_status(0);
                    mDecodeListener.onConnect(_result);
                }
                // Both outcomes of the check return here, so only the empty-file and exception
                // paths reach the release below.
                return;
            }

        } catch (Exception e) {
            //防止crash
            _result.setErr_status(-6);
            mDecodeListener.onConnect(_result);
        }

        //授权文件为空或校验异常时释放扫码资源
        disconnect();

        // disconnect has no R35/R30 branch, so nulling every handle here is what makes isNull true
        // for every model afterwards.
        scanDecode = null;
        readerManager = null;
        scanManager = null;
        scanner = null;
        r35Scanner = null;
    }

    /**
     * The R10/PDA receiver for both registered actions. The type comes from "codetype" or "type"
     * and is used only in the log. The barcode comes from scannerdata, else "data", and is null
     * when neither extra is present.
     */
    private final BroadcastReceiver scanDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (scanStop.get()) {
                return;//不接受扫码数据
            }
            String type = intent.getStringExtra("codetype");
            if (type == null) {
                type = intent.getStringExtra("type");
            }
            String action = intent.getAction();
            String tempData = intent.getStringExtra(BARCODE_CUSTOM_EX_DATA);
            if (tempData == null) {
                tempData = intent.getStringExtra("data");
            }
            DsLog.SetDsDataLog("onReceive action:" + action + ",type:" + type + ",data:" + tempData);
            ScanDecodeResult _result = new ScanDecodeResult();
            _result.setBarcode(tempData);
            _result.setErr_status(0);
            mDecodeListener.onScanDecode(_result);
        }
    };

    /**
     * Binder stub for D-6500/M40/D-6400 that reads the barcode from "scandata" in the Bundle. No
     * prefix or suffix is added, because this group stores them in the device.
     */
    private final DecodeCallback callback = new DecodeCallback.Stub() {
        @Override
        public void onDecodeComplete(Bundle bundle) {
            if (scanStop.get()) {
                return;//不接受扫码数据
            }
            String barcode = bundle.getString("scandata");
            DsLog.SetDsDataLog("onDecodeComplete barcode:" + barcode);

            ScanDecodeResult _result = new ScanDecodeResult();
            _result.setBarcode(barcode);
            _result.setErr_status(0);
            mDecodeListener.onScanDecode(_result);
        }
    };

    /**
     * Triggers a decode for the current model, but returns before touching the stop flag when the
     * handle is missing. On R10/PDA, the R15 group and R35/R30, nothing is triggered while isScan
     * is false, yet the stop flag is still cleared.
     */
    public void startScan() {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " startScan");
        if (isNull()) {
            DsLog.SetDsDataLog(context.getString(R.string.out) + " isNull");
            return;
        }
        // Pairs with updateTime in stopScan; this runs before any hardware call.
        timeIntervalUtils.waitTime();
        if (model.equals("R10") || model.equals("PDA")) {
            if (isScan)
                readerManager.beginScanAndDeocde();

        } else if (model.equals("R20")) {
            scanner.startScan();

        } else if (model.equals("D-6500") || model.equals("M40") || model.equals("D-6400")) {
            scanManager.startDecode();

        } else if (model.equals("R15") || model.equals("T60RT") || model.equals("ST55RT")) {

            if (isScan) {
                // The mode is read through getBarCodeConfig, which also logs it. "three" turns on
                // continuous restart in the R15 listener, and any other mode turns it off.
                String s = getBarCodeConfig("persist.sys.scanmode");
                if (s.equals("three")) {
                    isLongScan = true;
                } else {
                    isLongScan = false;
                }

                scanDecode.starScan();
            }
        } else if (model.equals("R35") || model.equals("R30")) {
            if (isScan)
                r35Scanner.starScan();
        }

        // Clearing the flag lets the hooks that check it deliver results again.
        scanStop.set(false);
        DsLog.SetDsDataLog(context.getString(R.string.out) + " startScan");
    }

    private void sendBroadcasts(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * Stops decoding if the model's handle exists, then always sets the stop flag and stamps the
     * interval helper, even when nothing was open. For the R15 group, isLongScan is cleared only
     * when isScan is true.
     */
    public void stopScan() {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " stopScan");
        if (model.equals("R10") || model.equals("PDA")) {
            if (readerManager != null)
                readerManager.stopScanAndDecode();

        } else if (model.equals("R20")) {
            if (scanner != null)
                scanner.stopScan();

        } else if (model.equals("D-6500") || model.equals("M40") || model.equals("D-6400")) {
            if (scanManager != null)
                scanManager.stopDecode();

        } else if (model.equals("R15") || model.equals("T60RT") || model.equals("ST55RT")) {

            if (scanDecode != null && isScan) {
                scanDecode.stopScan();
                isLongScan = false;
            }
        } else if (model.equals("R35") || model.equals("R30")) {
            if (r35Scanner != null) {
                r35Scanner.stopScan();
            }
        }

        // From here on, every hook that checks scanStop discards results until the next startScan.
        scanStop.set(true);
        timeIntervalUtils.updateTime();
        DsLog.SetDsDataLog(context.getString(R.string.out) + " stopScan");
    }

    /**
     * Releases the current model's handle and nulls it, so isNull turns true. A second call finds
     * the handle null and only logs. R35/R30 has no branch here.
     */
    public void disconnect() {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " disconnect");
        if (model.equals("R10") || model.equals("PDA")) {
            if (readerManager != null) {
                // The reader is released, and then the receiver registered in create is
                // unregistered.
                readerManager.Release();
                context.unregisterReceiver(scanDataReceiver);
                readerManager = null;
            }

        } else if (model.equals("R20")) {
            if (scanner != null) {
                // The scanner is closed first, and then the decode callback that ScanR20.run
                // attached is detached.
                scanner.close();
                scanner.setDecodeInfoCallBack(null);
                scanner = null;
            }

        } else if (model.equals("D-6500") || model.equals("M40") || model.equals("D-6400")) {
            if (scanManager != null) {
                // release runs before close, and the field is then nulled so later calls see
                // isNull.
                scanManager.release();
                scanManager.close();
                scanManager = null;
            }

        } else if (model.equals("R15") || model.equals("T60RT") || model.equals("ST55RT")) {
            if (scanDecode != null) {
                scanDecode.onDestroy();
                scanDecode = null;
            }

        }

        DsLog.SetDsDataLog(context.getString(R.string.out) + " disconnect");
    }

    /**
     * The R20 decode callback, together with the Runnable that attaches it. The callback adds the
     * static prefix and suffix and plays feedback according to the local flags.
     */
    private class ScanR20 implements DecodeInfoCallBack, Runnable {

        @Override
        public void onDecodeComplete(DecodeInfo info) {
            if (isSound)
                playSoundPool.playLaser();
            if (isVibrator)
                vibrator.vibrate(1000);
            // For example, prefix "P", barcode "123" and an empty suffix give "P123".
            String builer = prefix + info.barcode + suffix;
            DsLog.SetDsDataLog("onDecodeComplete " + builer);
            ScanDecodeResult _result = new ScanDecodeResult();
            _result.setBarcode(builer);
            _result.setErr_status(0);
            mDecodeListener.onScanDecode(_result);
        }

        @Override
        public void run() {
            // The field is read once into a local. If disconnect has already nulled it, the
            // callback is simply not attached.
            Scanner s = scanner;
            if (s != null)
                s.setDecodeInfoCallBack(this);
        }
    }

    private String decrypt(String data, String privateKey) {
        return StrUtil.utf8Str(SmUtil.sm2(privateKey, null).decryptFromBcd(data, KeyType.PrivateKey));
    }

    /**
     * Reads newLicense.bin from the root of external storage into a ByteBuffer stored in the
     * holder. Returns null on success, or a message when the file is absent or reading fails; the
     * holder is set only on success.
     */
    private String readLicenseFile(ObjectRef<ByteBuffer> byteBufferObjectRef) {
        String icsFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/newLicense.bin";
        File fileL = new File(icsFile);
        if (fileL.isFile() && fileL.exists()) {
            //有授权文件
            try (FileInputStream fis = new FileInputStream(icsFile)) {

                // The buffer is sized from available(), filled by one channel read, and flipped.
                // The caller uses array(), so the position and limit set by flip do not change
                // what it sees.
                ByteBuffer buffer = ByteBuffer.allocate(fis.available());
                fis.getChannel().read(buffer);
                ((Buffer) buffer).flip();

                byteBufferObjectRef.setRef(buffer);
            } catch (IOException iox) {
                return "读取文件失败，请确认是否授予存储权限";
            }
            return null;
        } else {
            return "校验文件不存在";
        }
    }


    /**
     * Turns a hex string into bytes two characters at a time and decodes them as GB2312. For
     * example, "4142" gives 0x41 and 0x42, which decode to "AB". An odd length makes the last
     * substring run past the end and throw, which verifyLicense maps to -6. Returns null only when
     * the charset is unavailable.
     */
    private String characters(String content) {
        byte[] baKeyword = new byte[content.length() / 2];
        int i = 0;
        for (int j = 0; j < content.length(); j = j + 2) {
            // Masking with 0xff keeps the low eight bits; values 0x80–0xFF become negative when
            // cast to byte.
            baKeyword[i] = (byte) (0xff & Integer.parseInt(content.substring(j, j + 2), 16));
            i++;
        }
        try {
            return new String((baKeyword), "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
