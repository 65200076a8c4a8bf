/*
 * Forwards scanner settings and scan commands from this ReaderManager subclass to a system binder
 * service, which it looks up by name through ServiceManager and wraps with
 * ISimHwScanManager.Stub.asInterface. The binder proxy lives in a static field shared by every
 * instance, so constructing any instance, or calling Release, changes what all instances call
 * into. Each overridden method copies that field to a local, returns a fixed fallback when it is
 * null, and otherwise relays its arguments and the remote result unchanged. An exception from the
 * remote call is logged with its stack trace and replaced by the same fallback: false for boolean
 * results, -1 for int results and null for String or list results.
 */
package com.android.scanner.impl;

import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

import com.talrovik.scanner.honeywell.ISimHwScanManager;

import java.util.ArrayList;

public class QcmN6603ReaderManager extends ReaderManager {

    private final String TAG = "QcmN6603ReaderManager";

    /**
     * Created lazily by getInstance. It is volatile so a thread that sees a non-null value also
     * sees the object as the constructor left it, which the unlocked first check in getInstance
     * relies on. Release sets it back to null, so the next getInstance builds a new instance and
     * repeats the service lookup.
     */
    private volatile static QcmN6603ReaderManager instance = null;
    /**
     * Static, so it is shared by every instance rather than owned by one: each constructor call
     * overwrites it and Release clears it for all of them. A null value means no service was
     * found, and every forwarding method then returns its fallback without making a remote call.
     */
    private static ISimHwScanManager mService = null;

    /**
     * Public, so callers can bypass getInstance. Each call repeats the lookup and replaces the
     * shared proxy, and sets it to null when the lookup fails, which also affects instances made
     * earlier.
     */
    public QcmN6603ReaderManager() {
        // ServiceManager.getService returns null when nothing is registered under this name at the
        // moment of the call. There is no retry, so that state holds until the next construction.
        IBinder honeyService = ServiceManager.getService("honeywell_scanner_service");
        if (honeyService != null) {
            // asInterface turns the raw binder into the ISimHwScanManager calls used below. For a
            // binder owned by another process it returns a proxy whose calls cross the process
            // boundary and can throw RemoteException.
            mService = ISimHwScanManager.Stub.asInterface(honeyService);
            Log.e(TAG, "new ReaderManager mService is get =" + mService);
        } else {
            Log.e(TAG, "getService honeywell_scanner_service is error");
            // Cleared explicitly so a failed lookup does not leave a proxy from an earlier
            // construction in place. From here on, every method returns its fallback.
            mService = null;
        }
    }
    /**
     * 外部获取实例方法.<br>
     * Method of getting instance externally.
     *
     * @return QcmN6603ReaderManager instance
     */
    public static QcmN6603ReaderManager getInstance() {

        // Double-checked locking: the unlocked check skips the class lock once an instance exists.
        // The second check under the lock makes sure that when two threads both saw null, only the
        // first to take the lock constructs, and the second returns that same object. After
        // Release nulls the field, the next caller builds a fresh instance, which also re-runs the
        // service lookup.
        if (instance == null) {
            synchronized (QcmN6603ReaderManager.class) {
                if (instance == null) {
                    instance = new QcmN6603ReaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the shared proxy and the cached instance together. A reference to the old instance
     * held elsewhere stays usable but returns fallbacks, since it reads the same static field.
     * Once any new instance is constructed, the field is set again and that old reference forwards
     * calls again.
     */
    @Override
    public void Release() {
        mService = null;
        instance = null;
        Log.e(TAG, "Release mService is set null");
    }

    @Override
    public void setStatusBarExpansion(boolean bol) {
        // Reading the static field once into a local keeps the null check and the remote call on
        // the same reference. A Release on another thread between the two therefore cannot turn
        // the call into a NullPointerException. Every method below follows this pattern.
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }

        try {
            mServiceSub.setStatusBarExpansion(bol);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setStatusBarExpansion");
            e.printStackTrace();
        }
    }

    @Override
    public void setOutPutMode(int outPutMode) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }

        try {
            // The int is passed through without a range check, so which modes are accepted is
            // decided by the service alone. getOutPutMode reads it back and reports -1 on any
            // failure.
            mServiceSub.setOutPutMode(outPutMode);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setOutPutMode");
            e.printStackTrace();
        }
    }

    @Override
    public void setEndCharMode(int endCharMode) {

        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }

        try {
            // Like setOutPutMode, the value is relayed as is. A failure here leaves the previous
            // end-char mode, whatever the service held, in force.
            mServiceSub.setEndCharMode(endCharMode);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setEndCharMode");
            e.printStackTrace();
        }
    }

    @Override
    public void setPrefix(String prefix) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }

        try {
            // prefix is relayed as is, null included. How the service treats null or an empty
            // string is not decided here, and setPostfix below behaves the same way.
            mServiceSub.setPrefix(prefix);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setPrefix");
            e.printStackTrace();
        }
    }

    @Override
    public void setPostfix(String postfix) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }

        try {
            mServiceSub.setPostfix(postfix);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setPostfix");
            e.printStackTrace();
        }
    }

    @Override
    public void turnOnorOffSound(boolean turnon) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }

        try {
            // The sound, vibration, filter-space and scan-key switches each take a single boolean
            // and make one remote call. No copy of the flag is kept locally, so the matching
            // is...On getters always ask the service while the proxy is present.
            mServiceSub.turnOnorOffSound(turnon);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.turnOnorOffSound");
            e.printStackTrace();
        }
    }

    @Override
    public void turnOnorOffVibration(boolean turnon) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }

        try {
            mServiceSub.turnOnorOffVibration(turnon);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.turnOnorOffVibration");
            e.printStackTrace();
        }
    }

    @Override
    public void turnOnorOffFilterSpace(boolean b) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }

        try {
            mServiceSub.turnOnorOffFilterSpace(b);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.turnOnorOffFilterSpace");
            e.printStackTrace();
        }
    }

    @Override
    public void setEnableScankey(boolean b) {

        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return;
        }

        try {
            mServiceSub.setEnableScankey(b);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setEnableScankey");
            e.printStackTrace();
        }
    }

    @Override
    public boolean beginScanAndDeocde() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // The remote boolean is returned directly, so false can mean that the service declined
            // to start or that the call never reached it (a null proxy or an exception). Only the
            // log tells these cases apart.
            return mServiceSub.beginScanAndDeocde();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.beginScanAndDeocde");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean stopScanAndDecode() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // No local state tracks whether a scan is running. Calling stop without a prior begin
            // is therefore left to the service to handle.
            return mServiceSub.stopScanAndDecode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.stopScanAndDecode");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setCodeType(String codeType, int enable) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // codeType and enable are both forwarded unchanged. setCodeTypeByCodeNumb below does
            // the same by number instead of by name, and nothing here maps one form onto the
            // other.
            return mServiceSub.setCodeType(codeType, enable);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setCodeType");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean setCodeTypeByCodeNumb(int codeNumb, int enable) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            return mServiceSub.setCodeTypeByCodeNumb(codeNumb, enable);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setCodeTypeByCodeNumb");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public int getCodeTypeEnable(String codeType) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            // -1 is the local failure value, so a caller sees the same -1 whether the service is
            // absent, the call threw, or the service itself returned -1.
            return mServiceSub.getCodeTypeEnable(codeType);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getCodeTypeEnable");
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int getCodeTypeEnableByCodeNumb(int codeNumb) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            return mServiceSub.getCodeTypeEnableByCodeNumb(codeNumb);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getCodeTypeEnableByCodeNumb");
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public boolean SetActive(boolean bActive) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // SetActive and GetActive forward to remote methods of the same names. No active flag
            // is cached here, so GetActive asks the service each time the proxy is present and
            // reports false when it is not.
            return mServiceSub.SetActive(bActive);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.SetActive");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean GetActive() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            return mServiceSub.GetActive();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.GetActive");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getOutPutMode() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            // Returns -1 both when no proxy is set and when the call throws. A caller that feeds
            // this value back into setOutPutMode would forward that -1 unchanged.
            return mServiceSub.getOutPutMode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getOutPutMode");
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getEndCharMode() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            return mServiceSub.getEndCharMode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getEndCharMode");
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public String getPrefix() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return null;
        }

        try {
            // null here stands for a missing proxy, and after an exception the method also returns
            // null. A remote null comes back the same way, so callers handle null before using the
            // string; getPostfix follows the same rule.
            return mServiceSub.getPrefix();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getPrefix");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getPostfix() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return null;
        }

        try {
            return mServiceSub.getPostfix();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getPostfix");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isSoundOn() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // false doubles as the failure value, so without a service the sound is reported as
            // off rather than unknown. The vibration, filter-space, scan-key and save-image
            // getters share this behavior.
            return mServiceSub.isSoundOn();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isSoundOn");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isVibrationOn() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            return mServiceSub.isVibrationOn();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isVibrationOn");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isFilterSpaceOn() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            return mServiceSub.isFilterSpaceOn();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isFilterSpaceOn");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isEnableScankey() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            return mServiceSub.isEnableScankey();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isEnableScankey");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean resetInitScan() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // Forwards only the reset request. No local field is reset, since this class keeps no
            // settings of its own besides the proxy and the instance.
            return mServiceSub.resetInitScan();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.resetCodeType");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean setSaveDecodeImage(boolean bSave) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // The boolean result is the service's answer, and isSaveDecodeImage reads the flag
            // back. A false from either method may also mean the call failed.
            return mServiceSub.setSaveDecodeImage(bSave);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setSaveDecodeImage");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isSaveDecodeImage() {

        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            return mServiceSub.isSaveDecodeImage();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isSaveDecodeImage");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Unlike the boolean getters, this and the two 1D and 2D variants return int, so -1 stands for
     * failure. Any other value is whatever the service reports and is not interpreted here.
     */
    @Override
    public int isenableAllCodeTypes() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            return mServiceSub.isenableAllCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isenableAllCodeTypes");
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int isenableAll1DCodeTypes() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            return mServiceSub.isenableAll1DCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isenableAll1DCodeTypes");
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int isenableAll2DCodeTypes() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            return mServiceSub.isenableAll2DCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.isenableAll2DCodeTypes");
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public boolean setAimerIllumination(int brightness) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // brightness is not clamped here. A -1 read back from getAimerIllumination after a
            // failure would be forwarded as is if passed to this method.
            return mServiceSub.setAimerIllumination(brightness);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setAimerIllumination");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public int getAimerIllumination() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            return mServiceSub.getAimerIllumination();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getAimerIllumination");
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public boolean setTransmitCode(int nSelectCodeNum) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // nSelectCodeNum passes straight through. getTransmitCode returns -1 on failure in the
            // same way as the other int getters.
            return mServiceSub.setTransmitCode(nSelectCodeNum);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setTransmitCode");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public int getTransmitCode() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            return mServiceSub.getTransmitCode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getTransmitCode");
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public String getRenctDecodeType() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return null;
        }

        try {
            // Returns the remote string unchanged. null means one of three cases: no proxy, a
            // failed call, or a null from the service.
            return mServiceSub.getRenctDecodeType();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getRenctDecodeType");
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean setDecodeTimeOut(int outTime) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // outTime is forwarded without checks, and its unit is set by the service.
            // getDecodeTimeOut returns -1 when it cannot reach it.
            return mServiceSub.setDecodeTimeOut(outTime);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setDecodeTimeOut");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public int getDecodeTimeOut() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            return mServiceSub.getDecodeTimeOut();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getDecodeTimeOut");
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public ArrayList<String> getSupportCodeTypes() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return null;
        }

        try {
            // The cast sits inside the try block. If the remote call returns a List that is not an
            // ArrayList, the ClassCastException is caught, and the method returns null just as for
            // a failed call.
            return (ArrayList<String>) mServiceSub.getSupportCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getSupportCodeTypes");
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public ArrayList<String> getEnableCodeTypes() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return null;
        }

        try {
            // Handles the cast the same way as getSupportCodeTypes. A null result does not mean
            // that no code types are enabled, only that no list was obtained.
            return (ArrayList<String>) mServiceSub.getEnableCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getEnableCodeTypes");
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean enableAllCodeTypes() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // The enable and disable pairs for all, 1D and 2D code types each make one remote
            // call. Nothing here checks the result against isenableAllCodeTypes or the other int
            // getters.
            return mServiceSub.enableAllCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.enableAllCodeTypes");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean disableAllCodeTypes() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            return mServiceSub.disableAllCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.disableAllCodeTypes");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean enableAll1DCodeTypes() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            return mServiceSub.enableAll1DCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.enableAll1DCodeTypes");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean disableAll1DCodeTypes() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            return mServiceSub.disableAll1DCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.disableAll1DCodeTypes");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean enableAll2DCodeTypes() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            return mServiceSub.enableAll2DCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.enableAll2DCodeTypes");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean disableAll2DCodeTypes() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            return mServiceSub.disableAll2DCodeTypes();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.disableAll2DCodeTypes");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setRedundancyLevel(int level) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // level passes through without validation, and getRedundancyLevel reports -1 on any
            // failure.
            return mServiceSub.setRedundancyLevel(level);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setRedundancyLevel");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getRedundancyLevel() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            return mServiceSub.getRedundancyLevel();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getRedundancyLevel");
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public boolean setPicklistMode(int mode) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // mode is relayed unchecked. getPicklistMode reads it back, with -1 for a missing
            // proxy or a failed call.
            return mServiceSub.setPicklistMode(mode);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setPicklistMode");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public int getPicklistMode() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            return mServiceSub.getPicklistMode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getPicklistMode");
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public boolean setScanMode(int mode) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // isHandsFreeModel reports true exactly when getScanMode reads 1 back from the
            // service. The mode written here therefore decides that result only as far as the
            // service stores and returns it.
            return mServiceSub.setScanMode(mode);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setScanMode");
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean setContinueBetweenTime(int time) {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }

        try {
            // The local and remote names differ here: this method forwards to
            // setSoftContinuesoftbetweenTime, and getContinueBetweenTime reads the value back
            // through getSoftContinuesoftbetweenTime.
            return mServiceSub.setSoftContinuesoftbetweenTime(time);
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.setContinueBetweenTime");
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getScanMode() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            // Returns -1 when the proxy is missing or the call throws. isHandsFreeModel relies on
            // that -1 never equalling 1.
            return mServiceSub.getScanMode();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getScanMode");
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int getContinueBetweenTime() {
        ISimHwScanManager mServiceSub = mService;
        if (null == mServiceSub) {
            Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }

        try {
            // Reads back through the differently named remote getter. -1 cannot be told apart from
            // a remote -1.
            return mServiceSub.getSoftContinuesoftbetweenTime();
        } catch (Exception e) {
            Log.e(TAG, "failed to remote call IScannerManagerService.getContinueBetweenTime");
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Derived locally rather than asked of the service: it calls getScanMode and compares the
     * result with 1. With no proxy, getScanMode returns -1 and the result is false. If the service
     * reports 1 the result is true, and any other mode gives false.
     */
    @Override
    public boolean isHandsFreeModel() {
        return getScanMode() == 1;
    }
}
