/*
 * Connects client code to a barcode scanner system service registered as "barcodescanner" and
 * forwards each ReaderManager operation to it over Binder. The constructor looks up the binder
 * once and stores the typed proxy in a static field that every method reads. getInstance hands out
 * one lazily created instance, and Release clears both the proxy and that instance so the next
 * getInstance does a fresh lookup. Every forwarding method has the same shape: with no proxy it
 * logs and returns a fallback at once, otherwise it makes the remote call and turns any exception
 * into a log entry plus the same fallback. The fallbacks are false for booleans, -1 for ints and
 * null for strings and lists.
 */
package com.android.scanner.impl;

import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

import java.util.ArrayList;

public class MtkReaderManager extends ReaderManager {
    /**
     * Holds the shared instance; volatile so the unsynchronized null check in getInstance sees a
     * fully constructed object published by another thread.
     */
    private static volatile MtkReaderManager instance = null;
    /**
     * Binder proxy shared by all instances because it is static, so each constructor run
     * overwrites it; while it is null every method below returns its fallback without contacting
     * the service.
     */
    private static Ibarcodescanner mService = null;
    private final String TAG = "MtkReaderManager";

    public static MtkReaderManager getInstance() {
        // Double-checked locking: the outer check skips the lock once an instance exists, and the
        // inner check under the class lock stops two threads that both saw null from each
        // constructing one.
        if (instance == null) {
            synchronized (MtkReaderManager.class) {
                if (instance == null) {
                    instance = new MtkReaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * constructor for MtkReaderManager of barcodescanner
     **/
    public MtkReaderManager() {
        /**init barcodescanner service of MTK**/
        IBinder binder = ServiceManager.getService("barcodescanner");
        // ServiceManager.getService yields null when nothing is registered under that name; the
        // object is still created, so callers get an instance whose methods all return their
        // fallbacks.
        if (binder != null) {
            // asInterface wraps the raw binder in the typed proxy; every later remote call goes
            // through this one object.
            mService = Ibarcodescanner.Stub.asInterface(binder);
            Log.e(TAG, "new ReaderManager mService is get =" + mService);
        } else {
            Log.e(TAG, "getService barcodescanner is error");
            // Set explicitly because the field is static: a failed lookup must also clear a proxy
            // left behind by an earlier instance.
            mService = null;
        }
    }

    @Override
    public void Release() {
        // Only drops references and makes no remote call. Because instance is cleared too, the
        // next getInstance builds a new object and repeats the lookup, while a caller still
        // holding the old instance now sees a null proxy and gets fallbacks.
        mService = null;
        instance = null;
        Log.e(TAG, "Release mService is set null");
    }

    /**
     * set this propery setStatusBarExpansion
     **/
    @Override
    public void setStatusBarExpansion(boolean enable) {
        // Guard repeated in every forwarding method: without a proxy it logs and returns before
        // any remote call, which for the void setters means the setting is dropped without the
        // caller knowing.
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }
        // Any exception, including a RemoteException when the service process is gone, is caught
        // and logged here, so callers of the void setters never learn whether the change reached
        // the service.
        try {
            mService.setStatusBarExpansion(enable);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setStatusBarExpansion");
            e.printStackTrace();
        }
    }

    @Override
    public void setOutPutMode(int mode) {
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }
        try {
            mService.setOutPutMode(mode);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setOutPutMode");
            e.printStackTrace();
        }
    }

    @Override
    public void setEndCharMode(int mode) {
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }
        try {
            mService.setEndCharMode(mode);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setEndCharMode");
            e.printStackTrace();
        }
    }

    /**
     * setPrefix
     *
     * @param prefix prefix
     **/
    @Override
    public void setPrefix(String prefix) {
        // The string, null or empty included, goes to the service unchanged; getPrefix reads it
        // back.
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }
        try {
            mService.setPrefix(prefix);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setPrefix");
            e.printStackTrace();
        }
    }

    /**
     * setPostfix
     *
     * @param postfix postfix
     **/
    @Override
    public void setPostfix(String postfix) {
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }
        try {
            mService.setPostfix(postfix);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setPostfix");
            e.printStackTrace();
        }
    }

    @Override
    public void turnOnorOffSound(boolean soundOn) {
        // Like the other void toggles, its effect can only be confirmed through the matching
        // getter, here isSoundOn.
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }
        try {
            mService.turnOnorOffSound(soundOn);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.turnOnorOffSound");
            e.printStackTrace();
        }
    }

    @Override
    public void turnOnorOffVibration(boolean vibrationOn) {
        // Confirmed only through isVibrationOn, which also returns false when no answer is
        // available.
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }
        try {
            mService.turnOnorOffVibration(vibrationOn);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.turnOnorOffVibration");
            e.printStackTrace();
        }
    }

    @Override
    public void turnOnorOffFilterSpace(boolean filter) {
        // Read back through isFilterSpaceOn; the void return gives no success signal.
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }
        try {
            mService.turnOnorOffFilterSpace(filter);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.turnOnorOffFilterSpace");
            e.printStackTrace();
        }
    }

    @Override
    public void setEnableScankey(boolean enable) {
        // Read back through isEnableScankey, which reports false both when the key is off and when
        // the service cannot be reached.
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }
        try {
            mService.setEnableScankey(enable);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setEnableScankey");
            e.printStackTrace();
        }
    }

    /**
     * beginScanAndDeocde
     * @return boolean default false;
     */
    @Override
    public boolean beginScanAndDeocde() {
        // The fallback is set before the guard so the no-proxy return and a caught failure both
        // report false, the same value as a scan start the service declined.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.beginScanAndDeocde();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.beginScanAndDeocde");
            e.printStackTrace();
        }
        return result;
    }

    /**stopScanAndDecode
     *  @return boolean default false
     */
    @Override
    public boolean stopScanAndDecode() {
        // Same pattern as beginScanAndDeocde: false covers a refusal, a missing proxy and a failed
        // call alike.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.stopScanAndDecode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.stopScanAndDecode");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean setCodeType(String codeType, int enable) {
        // The code type name and the enable value, an int rather than a boolean, are forwarded
        // unchanged; getCodeTypeEnable reads the value back by the same name.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.setCodeType(codeType, enable);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setCodeType");
            e.printStackTrace();
        }
        return result;
    }

    /**set code128 length range
     */
    @Override
    public boolean setCode128Length(boolean enable, int length) {
        // Both arguments go to the service unchanged; what the boolean selects is decided there,
        // and getCode128Length takes the same boolean to read the value back.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.setCode128Length(enable, length);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setCodeType");
            e.printStackTrace();
        }
        return result;
    }

    /**get code128 length
     */
    @Override
    public int getCode128Length(boolean enable) {
        // -1 marks no answer, whether the proxy is missing or the call threw.
        int codeLen = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return codeLen;
        }
        try {
            codeLen = mService.getCode128Length(enable);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setCodeType");
            e.printStackTrace();
        }
        return codeLen;
    }

    @Override
    public boolean setCodeTypeByCodeNumb(int codeNumb, int enable) {
        // Counterpart of setCodeType that names the type by number instead of by string; read back
        // through getCodeTypeEnableByCodeNumb.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.setCodeTypeByCodeNumb(codeNumb, enable);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setCodeTypeByCodeNumb");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getCodeTypeEnable(String codeType) {
        // -1 comes back without a proxy or after a failure; only values produced by the service
        // carry the enable state.
        int result = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.getCodeTypeEnable(codeType);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getCodeTypeEnable");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getCodeTypeEnableByCodeNumb(int codeNumb) {
        // Numeric twin of getCodeTypeEnable, with the same -1 fallback.
        int result = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.getCodeTypeEnableByCodeNumb(codeNumb);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getCodeTypeEnableByCodeNumb");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean SetActive(boolean enable) {
        // Returns the service's boolean answer; since false is also the no-proxy and failure
        // value, a false result alone can't tell a refusal from an unreachable service.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.SetActive(enable);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.SetActive");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean GetActive() {
        // false here may mean inactive or unanswered; the two cannot be told apart from the return
        // value.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.GetActive();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.GetActive");
            e.printStackTrace();
        }
        return result;
    }

    /**getOutPutMode
     *  @return  -1 default
     */
    @Override
    public int getOutPutMode() {
        // -1 is returned when no mode could be read; any other value comes from the service.
        int mode = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return mode;
        }
        try {
            mode = mService.getOutPutMode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getOutPutMode");
            e.printStackTrace();
        }
        return mode;
    }

    @Override
    public int getEndCharMode() {
        int mode = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return mode;
        }
        try {
            mode = mService.getEndCharMode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getEndCharMode");
            e.printStackTrace();
        }
        return mode;
    }

    @Override
    public String getPrefix() {
        // Starts at null, so callers must handle null both when no proxy exists and when the call
        // throws.
        String prefix = null;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return prefix;
        }
        try {
            prefix = mService.getPrefix();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getPrefix");
            e.printStackTrace();
        }
        return prefix;
    }

    @Override
    public String getPostfix() {
        String postfix = null;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return postfix;
        }
        try {
            postfix = mService.getPostfix();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getPostfix");
            e.printStackTrace();
        }
        return postfix;
    }

    @Override
    public boolean isSoundOn() {
        // Getter for turnOnorOffSound; false doubles as the no-answer value.
        boolean flag = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return flag;
        }
        try {
            flag = mService.isSoundOn();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isSoundOn");
            e.printStackTrace();
        }
        return flag;
    }

    /**isVibrationOn
     * @return boolean  default false
     */
    @Override
    public boolean isVibrationOn() {
        boolean flag = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return flag;
        }
        try {
            flag = mService.isVibrationOn();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isVibrationOn");
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public boolean isFilterSpaceOn() {
        boolean flag = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return flag;
        }
        try {
            flag = mService.isFilterSpaceOn();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isFilterSpaceOn");
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public boolean isEnableScankey() {
        boolean flag = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return flag;
        }
        try {
            flag = mService.isEnableScankey();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isEnableScankey");
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * resetInitScan
     * @return boolean default false
     */
    @Override
    public boolean resetInitScan() {
        // Forwarded with no arguments; the caller sees only the service's boolean answer, or false
        // without a proxy or after a failure.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.resetInitScan();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.resetCodeType");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean setSaveDecodeImage(boolean enable) {
        // Paired with isSaveDecodeImage; both fall back to false.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.setSaveDecodeImage(enable);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setSaveDecodeImage");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean isSaveDecodeImage() {
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.isSaveDecodeImage();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isSaveDecodeImage");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * isenableAllCodeTypes
     * @return int  default -1
     */
    @Override
    public int isenableAllCodeTypes() {
        // Returns the service's int rather than a boolean; -1 is what comes back without a proxy
        // or after a failure.
        int result = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.isenableAllCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isenableAllCodeTypes");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int isenableAll1DCodeTypes() {
        // Same int result and -1 fallback as isenableAllCodeTypes, limited to the 1D group.
        int result = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.isenableAll1DCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isenableAll1DCodeTypes");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int isenableAll2DCodeTypes() {
        // Same int result and -1 fallback, for the 2D group.
        int result = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.isenableAll2DCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isenableAll2DCodeTypes");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean setAimerIllumination(int level) {
        // The level is forwarded unchecked; getAimerIllumination reads it back with -1 as
        // fallback.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.setAimerIllumination(level);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setAimerIllumination");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getAimerIllumination() {
        int mode = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return mode;
        }
        try {
            mode = mService.getAimerIllumination();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getAimerIllumination");
            e.printStackTrace();
        }
        return mode;
    }

    @Override
    public boolean setTransmitCode(int transmit) {
        // Paired with getTransmitCode, which returns -1 when no answer is available.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.setTransmitCode(transmit);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setTransmitCode");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getTransmitCode() {
        int mode = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return mode;
        }
        try {
            mode = mService.getTransmitCode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getTransmitCode");
            e.printStackTrace();
        }
        return mode;
    }

    @Override
    public String getRenctDecodeType() {
        // Whatever name the service reports is passed through; null covers both a missing proxy
        // and a failed call.
        String result = null;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.getRenctDecodeType();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getRenctDecodeType");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean setDecodeTimeOut(int timeout) {
        // The timeout's unit and valid range are set by the service; this side forwards the int
        // unchanged and getDecodeTimeOut reads it back.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.setDecodeTimeOut(timeout);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setDecodeTimeOut");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getDecodeTimeOut() {
        int timeout = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return timeout;
        }
        try {
            timeout = mService.getDecodeTimeOut();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getDecodeTimeOut");
            e.printStackTrace();
        }
        return timeout;
    }

    @Override
    public ArrayList<String> getSupportCodeTypes() {
        ArrayList<String> lists = null;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return lists;
        }
        try {
            // The cast sits inside the try: if the service hands back a list that is not an
            // ArrayList, the ClassCastException is caught like a remote failure and null is
            // returned.
            lists = (ArrayList<String>) mService.getSupportCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getSupportCodeTypes");
            e.printStackTrace();
        }
        return lists;
    }

    @Override
    public ArrayList<String> getEnableCodeTypes() {
        ArrayList<String> lists = null;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return lists;
        }
        try {
            // Same cast-inside-try handling as getSupportCodeTypes, so callers must null-check
            // before iterating.
            lists = (ArrayList<String>) mService.getEnableCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getEnableCodeTypes");
            e.printStackTrace();
        }
        return lists;
    }

    @Override
    public boolean enableAllCodeTypes() {
        // Like the disable and 1D/2D variants below, returns the service's answer or false; the
        // isenableAll getters read the group state back as ints.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.enableAllCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.enableAllCodeTypes");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean disableAllCodeTypes() {
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.disableAllCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.disableAllCodeTypes");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean enableAll1DCodeTypes() {
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.enableAll1DCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.enableAll1DCodeTypes");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean disableAll1DCodeTypes() {
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.disableAll1DCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.disableAll1DCodeTypes");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean enableAll2DCodeTypes() {
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.enableAll2DCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.enableAll2DCodeTypes");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean disableAll2DCodeTypes() {
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.disableAll2DCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.disableAll2DCodeTypes");
            e.printStackTrace();
        }
        return result;
    }

    /**   setRedundancyLevel
     * @param redLevel
     * @return boolean  default false
    **/
    @Override
    public boolean setRedundancyLevel(int redLevel) {
        // The level goes to the service unchecked; getRedundancyLevel reads it back with -1 as
        // fallback.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.setRedundancyLevel(redLevel);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setRedundancyLevel");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getRedundancyLevel() {
        int redLevel = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return redLevel;
        }
        try {
            redLevel = mService.getRedundancyLevel();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getRedundancyLevel");
            e.printStackTrace();
        }
        return redLevel;
    }

    @Override
    public boolean setPicklistMode(int picklistMode) {
        // Paired with getPicklistMode, which returns -1 when it cannot read the mode.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.setPicklistMode(picklistMode);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setPicklistMode");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getPicklistMode() {
        int pickMode = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return pickMode;
        }
        try {
            pickMode = mService.getPicklistMode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getPicklistMode");
            e.printStackTrace();
        }
        return pickMode;
    }

    /*** set scan mode
           @param scanModel 1 is hands free mode
           */
    @Override
    public boolean setScanMode(int scanModel) {
        // The mode number is forwarded as is; isHandsFreeModel below depends on the service
        // reporting 1 from getScanMode for that mode.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.setScanMode(scanModel);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setScanMode");
            e.printStackTrace();
        }
        return result;
    }
    /** set continue time
     * @param time  time between continuous scans
     * **/
    @Override
    public boolean setContinueBetweenTime(int time) {
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            // Calls the service method setSoftContinuesoftbetweenTime, whose name differs from
            // this client method, so trace the setting into the service by that name.
            result = mService.setSoftContinuesoftbetweenTime(time);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setContinueBetweenTime");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getScanMode() {
        int scanModel = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return scanModel;
        }
        try {
            scanModel = mService.getScanMode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getScanMode");
            e.printStackTrace();
        }
        return scanModel;
    }

    @Override
    public int getContinueBetweenTime() {
        int betweenTime = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return betweenTime;
        }
        try {
            // Reads back through getSoftContinuesoftbetweenTime, the counterpart of the call made
            // in setContinueBetweenTime.
            betweenTime = mService.getSoftContinuesoftbetweenTime();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getContinueBetweenTime");
            e.printStackTrace();
        }
        return betweenTime;
    }

    @Override
    public int getLightIntensity() {
        // -1 fallback; setLightIntensity below is the matching setter.
        int intensity = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return intensity;
        }
        try {
            intensity = mService.getLightIntensity();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getLightIntensity");
            e.printStackTrace();
        }
        return intensity;
    }

    /**
     * Unlike the other setters, the service's result is returned directly from inside the try.
     * Without a binder, or when the call fails, it returns false.
     */
    @Override
    public boolean setLightIntensity(int intensity) {
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }
        try {
            boolean result = mService.setLightIntensity(intensity);
            // This success log uses a separate tag, so filtering the log by this class's TAG does
            // not show it.
            Log.e("scannerActivity","result:"+result);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setLightIntensity");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getUPCAModel() {
        int intensity = -1;
        if (mService == null) {
            // The no-proxy branch logs the same text as the failure branch, so the log alone does
            // not show which path produced the -1.
            Log.e(TAG, "failed to remote call IScannerManagerService.getUPCAModel");
            return intensity;
        }
        try {
            intensity = mService.getUPCAModel();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getUPCAModel");
            e.printStackTrace();
        }
        return intensity;
    }

    @Override
    public boolean setUPCAModel(int model) {
        boolean result = false;
        if (mService == null) {
            // Same shared message for both paths as in getUPCAModel; either way false is returned.
            Log.e(TAG, "failed to remote call IScannerManagerService.setUPCAModel");
            return result;
        }
        try {
            result = mService.setUPCAModel(model);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setUPCAModel");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * is hansFreeModel
     * @return boolean  default false
     */
    @Override
    public boolean isHandsFreeModel() {
        // Derived locally instead of asked of the service: it calls getScanMode and compares with
        // 1. Without a proxy getScanMode returns -1, giving false; a reported mode of 1 gives
        // true, and any other value, such as 0 or 2, gives false.
        if (getScanMode() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *  setExposureValue
     */
    @Override
    public boolean setExposureValue(boolean mode, int Value) {
        // Sends a boolean mode and an int value in one call; getExposureMode and getExposureValue
        // read them back separately, each with -1 as fallback.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.setExposureValue(mode, Value);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setExposureValue");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getExposureMode() {
        int mode = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return mode;
        }
        try {
            mode = mService.getExposureMode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getExposureMode");
            e.printStackTrace();
        }
        return mode;
    }

    @Override
    public int getExposureValue() {
        int mValue = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return mValue;
        }
        try {
            mValue = mService.getExposureValue();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getExposureValue");
            e.printStackTrace();
        }
        return mValue;
    }
    /**enableMenuBarSettings
     * @return boolean default false
     */
    @Override
    public boolean enableMenuBarSettings(boolean enable) {
        // Paired with isEnableMenuBarSettings; both return false without a proxy or after a
        // failure.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.enableMenuBarSettings(enable);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.enableMenuBarSettings");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean isEnableMenuBarSettings() {
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.isEnableMenuBarSettings();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isEnableMenuBarSettings");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean setEnCodeValue(int value) {
        // The value goes to the service unchecked; getEnCodeValue reads it back with -1 as
        // fallback.
        boolean result = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return result;
        }
        try {
            result = mService.setEnCodeValue(value);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setEnCodeValue");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getEnCodeValue() {
        int value = -1;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return value;
        }
        try {
            value = mService.getEnCodeValue();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getEnCodeValue");
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Void like turnOnorOffFilterSpace; isFilterChineseOn is the only way to confirm the change.
     */
    @Override
    public void turnOnorOffFilterChinese(boolean filter) {
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }
        try {
            mService.turnOnorOffFilterChinese(filter);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.turnOnorOffFilterChinese");
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFilterChineseOn() {
        boolean flag = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return flag;
        }
        try {
            flag = mService.isFilterChineseOn();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isFilterChineseOn");
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public boolean isActivityOnForeground(String packgeName) {
        // The package name is passed to the service, which decides the answer; false is returned
        // both when the service says false and when it cannot be reached.
        boolean flag = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return flag;
        }
        try {
            flag = mService.isActivityOnForeground(packgeName);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isActivityOnForeground");
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public boolean SetActiveByCamera(boolean active) {
        // A separate remote call from SetActive with the same result handling: false on a missing
        // proxy or a failed call.
        boolean flag = false;
        if (mService == null) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return flag;
        }
        try {
            flag = mService.SetActiveByCamera(active);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.SetActiveByCamera");
            e.printStackTrace();
        }
        return flag;
    }
}
