/*
 * Passes barcode scanner settings, queries and scan commands to a system binder service registered
 * under the name barcodescanner, using the interface returned by IScannerManager.Stub.asInterface.
 * The constructor looks the service up and stores the proxy in the static mService, which every
 * instance shares. getInstance hands out one lazily built instance, and Release clears both
 * statics so the next getInstance looks the service up again. Each forwarding method first checks
 * mService, then makes the remote call inside a try block; on a missing service or any exception
 * it logs and returns a fallback of false, -1, null, or nothing for void methods. No scanner state
 * is cached here, so every getter asks the service.
 */
package com.android.scanner.impl;

import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Implements the ReaderManager methods by delegating to the remote service; objects from the
 * public constructor and from getInstance both work, because the connection lives in a static
 * field.
 */
public class QcmReaderManager extends ReaderManager {
	/**
	 * Marked volatile so the unsynchronized first check in getInstance cannot see a reference to a
	 * partly constructed object under the Java memory model.
	 */
	private static volatile QcmReaderManager instance;
	/**
	 * Static, so it belongs to the class rather than to one object: each constructor call
	 * overwrites it, and Release nulls it for every existing instance at once. Null means the
	 * lookup failed or Release ran.
	 */
	private static IScannerManager mService;
	private final String TAG = "QcmReaderManager";
	
	/**
	 * Each call queries the service manager again and replaces the shared mService, even when an
	 * instance already exists; if the lookup fails, it also wipes a connection an earlier instance
	 * had set up.
	 */
	public QcmReaderManager() {
		// getService returns null when no service is registered under this name, and the branch
		// below handles that case.
		IBinder binder = ServiceManager.getService("barcodescanner");
		if (binder != null) {
			// asInterface returns the service object itself when it lives in this process and a
			// binder proxy otherwise, so the calls below may be local or cross-process.
			mService = IScannerManager.Stub.asInterface(binder);
			Log.e(TAG, "new ReaderManager mService is get =" + mService);
		} else {
			Log.e(TAG, "getService barcodescanner is error");
			// Set explicitly rather than left alone, so a stale proxy from an earlier construction
			// is dropped and all methods take their null-service fallback.
			mService = null;
		}
	}

	/**
	 * Double-checked locking: the outer test skips the lock once an instance exists, and the inner
	 * test stops a second thread that waited on the lock from building another. Example: threads A
	 * and B both see null at the first test; A takes the lock, constructs and leaves; B then takes
	 * the lock, finds the instance set and returns it.
	 */
	public static QcmReaderManager getInstance() {
		if (instance == null) {
			synchronized (QcmReaderManager.class) {
				if (instance == null) {
					instance = new QcmReaderManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Clears the singleton and the shared proxy without telling the service. Afterwards every
	 * method on any existing instance returns its fallback until a new instance is constructed,
	 * for example by the next getInstance call.
	 */
	@Override
	public void Release() {
		mService = null;
		instance = null;
		Log.e(TAG, "Release mService is set null");
	}

	/**
	 * Pattern for the void setters: a missing service or a failed call is only logged, so the
	 * caller gets no sign that the change did not reach the service.
	 */
	@Override
	public void setStatusBarExpansion(boolean isExpansion) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return;
		}
		// Catching Exception covers the checked RemoteException that AIDL methods declare for a
		// dead service process, plus any runtime exception raised during the call.
		try {
			mService.setStatusBarExpansion(isExpansion);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.setStatusBarExpansion");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The mode value is forwarded without a range check; which values are valid is decided by the
	 * service, and getOutPutMode reads it back.
	 */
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
	 * No null or length check is made on prefix before it is sent. setPostfix behaves the same
	 * way, and getPrefix and getPostfix read the stored values back from the service.
	 */
	@Override
	public void setPrefix(String prefix) {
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

	/**
	 * The flag is not stored locally, so isSoundOn reports what the service holds rather than the
	 * last value passed here. The vibration, filter-space and scan-key setters below work the same
	 * way.
	 */
	@Override
	public void turnOnorOffSound(boolean mode) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return;
		}
		try {
			mService.turnOnorOffSound(mode);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.turnOnorOffSound");
			e.printStackTrace();
		}
	}

	@Override
	public void turnOnorOffVibration(boolean mode) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return;
		}
		try {
			mService.turnOnorOffVibration(mode);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.turnOnorOffVibration");
			e.printStackTrace();
		}
	}

	@Override
	public void turnOnorOffFilterSpace(boolean mode) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return;
		}
		try {
			mService.turnOnorOffFilterSpace(mode);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.turnOnorOffFilterSpace");
			e.printStackTrace();
		}
	}

	@Override
	public void setEnableScankey(boolean mode) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return;
		}
		try {
			mService.setEnableScankey(mode);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.setEnableScankey");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the service's answer from inside the try. False can mean no service, a failed call
	 * or a false result from the service, and the caller cannot tell these apart.
	 */
	@Override
	public boolean beginScanAndDeocde() {
        if (mService == null) {
        	Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }
        try {
            return mService.beginScanAndDeocde();
        } catch (Exception e) {
        	Log.e(TAG, "failed to remote call IScannerManagerService.beginScanAndDeocde");
            e.printStackTrace();
        }
        // Reached only after the catch block runs, since every successful path returns inside the
        // try.
        return false;
    }

    /**
     * Same shape as beginScanAndDeocde; the service's boolean is passed through unchanged, with
     * false as the fallback.
     */
    @Override
    public boolean stopScanAndDecode() {
        if (mService == null) {
        	Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }
        try {
            return mService.stopScanAndDecode();
        } catch (Exception e) {
        	Log.e(TAG, "failed to remote call IScannerManagerService.stopScanAndDecode");
            e.printStackTrace();
        }
        return false;
    }
    
	/**
	 * Identifies the code type by its name string, whereas setCodeTypeByCodeNumb below takes a
	 * number; both pass mode through unchanged and return the service's boolean, or false.
	 */
	@Override
	public boolean setCodeType(String codeType, int mode) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.setCodeType(codeType, mode);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.setCodeType");
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean setCodeTypeByCodeNumb(int codeNumb, int mode) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.setCodeTypeByCodeNumb(codeNumb, mode);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.setCodeTypeByCodeNumb");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns -1 when the service is missing or the call throws, so a caller cannot tell a failure
	 * from a service that itself answers -1 for this code type.
	 */
	@Override
	public int getCodeTypeEnable(String codeType) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return -1;
		}
		try {
			return mService.getCodeTypeEnable(codeType);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getCodeTypeEnable");
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public int getCodeTypeEnableByCodeNumb(int codeNumb) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return -1;
		}
		try {
			return mService.getCodeTypeEnableByCodeNumb(codeNumb);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getCodeTypeEnableByCodeNumb");
			e.printStackTrace();
		}
		return -1;
	}
	
	
	/**
	 * Returns the service's result for the requested state; GetActive below asks the service for
	 * the current state rather than reading anything kept here.
	 */
	@Override
	public boolean SetActive(boolean mode) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.SetActive(mode);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.SetActive");
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean GetActive() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.GetActive();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.GetActive");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Int getters share the -1 fallback, so any caller comparing the result against a valid mode
	 * must treat -1 as "unknown" rather than as a mode.
	 */
	@Override
	public int getOutPutMode() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return -1;
		}
		try {
			return mService.getOutPutMode();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getOutPutMode");
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public int getEndCharMode() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return -1;
		}
		try {
			return mService.getEndCharMode();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getEndCharMode");
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Null is the fallback here, but a String result from the service can also be null, so a null
	 * prefix does not by itself show that the service is unreachable.
	 */
	@Override
	public String getPrefix() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return null;
		}
		try {
			return mService.getPrefix();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getPrefix");
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public String getPostfix() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return null;
		}
		try {
			return mService.getPostfix();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getPostfix");
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public boolean isSoundOn() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.isSoundOn();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.isSoundOn");
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean isVibrationOn() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.isVibrationOn();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.isVibrationOn");
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean isFilterSpaceOn() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.isFilterSpaceOn();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.isFilterSpaceOn");
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean isEnableScankey() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.isEnableScankey();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.isEnableScankey");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Forwards the reset and returns the service's boolean; nothing local needs clearing because
	 * this class keeps no state besides the connection.
	 */
	@Override
	public boolean resetInitScan() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.resetInitScan();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.resetCodeType");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sets a flag on the service and returns its boolean answer; isSaveDecodeImage reads that flag
	 * back across the binder.
	 */
	@Override
	public boolean setSaveDecodeImage(boolean mode) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.setSaveDecodeImage(mode);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.setSaveDecodeImage");
			e.printStackTrace();
		}
		return false;
	}
	
	
	@Override
	public boolean isSaveDecodeImage() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.isSaveDecodeImage();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.isSaveDecodeImage");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns an int rather than a boolean, with -1 as the failure fallback; the 1D and 2D
	 * variants below follow the same rule.
	 */
	@Override
	public int isenableAllCodeTypes() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return -1;
		}
		try {
			return mService.isenableAllCodeTypes();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.isenableAllCodeTypes");
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public int isenableAll1DCodeTypes() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return -1;
		}
		try {
			return mService.isenableAll1DCodeTypes();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.isenableAll1DCodeTypes");
			e.printStackTrace();
		}
		return -1;
	}
	
	@Override
	public int isenableAll2DCodeTypes() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return -1;
		}
		try {
			return mService.isenableAll2DCodeTypes();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.isenableAll2DCodeTypes");
			e.printStackTrace();
		}
		return -1;
	}
	

	/**
	 * The value goes across unchanged, and getAimerIllumination returns what the service stores,
	 * or -1 when the call cannot be made.
	 */
	@Override
	public boolean setAimerIllumination(int mAimerIllumination) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.setAimerIllumination(mAimerIllumination);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.setAimerIllumination");
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public int getAimerIllumination() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return -1;
		}
		try {
			return mService.getAimerIllumination();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getAimerIllumination");
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Paired with getTransmitCode below; neither side converts the int, so both use whatever
	 * encoding the service defines.
	 */
	@Override
	public boolean setTransmitCode(int mTransmitcode) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.setTransmitCode(mTransmitcode);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.setTransmitCode");
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public int getTransmitCode() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return -1;
		}
		try {
			return mService.getTransmitCode();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getTransmitCode");
			e.printStackTrace();
		}
		return -1;
	}
	
	
	/**
	 * Asks the service for its stored result and returns null on failure, so check for null before
	 * using the string.
	 */
	@Override
	public String getRenctDecodeType() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return null;
		}
		try {
			return mService.getRenctDecodeType();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getRenctDecodeType");
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * The timeout is passed as a raw int; its unit is whatever the service applies, since nothing
	 * here converts it. getDecodeTimeOut returns -1 on failure.
	 */
	@Override
	public boolean setDecodeTimeOut(int timeOut) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.setDecodeTimeOut(timeOut);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.setDecodeTimeOut");
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public int getDecodeTimeOut() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return -1;
		}
		try {
			return mService.getDecodeTimeOut();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getDecodeTimeOut");
			e.printStackTrace();
		}
		return -1;
	}
	

	/**
	 * The unchecked cast assumes the service returns an ArrayList. If it returns another List
	 * type, the ClassCastException is caught below and null is returned, the same as when the
	 * service is missing.
	 */
	@Override
	public ArrayList<String> getSupportCodeTypes() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return null;
		}
		try {
			return (ArrayList<String>) mService.getSupportCodeTypes();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getSupportCodeTypes");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same cast and null fallback as getSupportCodeTypes, so callers must handle null as well as
	 * an empty list.
	 */
	@Override
	public ArrayList<String> getEnableCodeTypes() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return null;
		}
		try {
			return (ArrayList<String>) mService.getEnableCodeTypes();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getEnableCodeTypes");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each bulk enable or disable call below maps to one remote call; the int-returning isenable
	 * methods above read the resulting state back.
	 */
	@Override
	public boolean enableAllCodeTypes() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.enableAllCodeTypes();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.enableAllCodeTypes");
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean disableAllCodeTypes() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.disableAllCodeTypes();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.disableAllCodeTypes");
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean enableAll1DCodeTypes() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.enableAll1DCodeTypes();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.enableAll1DCodeTypes");
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean disableAll1DCodeTypes() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.disableAll1DCodeTypes();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.disableAll1DCodeTypes");
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean enableAll2DCodeTypes() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.enableAll2DCodeTypes();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.enableAll2DCodeTypes");
			e.printStackTrace();
		}
		return false;
	}
	
	
	@Override
	public boolean disableAll2DCodeTypes() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.disableAll2DCodeTypes();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.disableAll2DCodeTypes");
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * The level is forwarded without a range check; getRedundancyLevel returns -1 when the call
	 * cannot be made.
	 */
	@Override
	public boolean setRedundancyLevel(int level) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.setRedundancyLevel(level);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.setRedundancyLevel");
			e.printStackTrace();
		}
		return false;
	}


	@Override
	public int getRedundancyLevel() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return -1;
		}
		try {
			return mService.getRedundancyLevel();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getRedundancyLevel");
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Uses the same null check and -1 fallback as the other int getters.
	 */
	@Override
	public int getUPCAModel() {
		if (mService == null) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getUPCAModel");
			return -1;
		}
		try {
			return mService.getUPCAModel();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getUPCAModel");
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns false on a missing service or a failed call, as the other boolean setters do; the
	 * parameter is forwarded unchanged.
	 */
	@Override
	public boolean setUPCAModel(int level) {
		if (mService == null) {
			Log.e(TAG, "failed to remote call IScannerManagerService.setUPCAModel");
			return false;
		}
		try {
			return mService.setUPCAModel(level);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.setUPCAModel");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Paired with getPicklistMode, which returns -1 on failure.
	 */
	@Override
	public boolean setPicklistMode(int mode) {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return false;
		}
		try {
			return mService.setPicklistMode(mode);
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.setPicklistMode");
			e.printStackTrace();
		}
		return false;
	}


	@Override
	public int getPicklistMode() {
		if (mService == null) {
			Log.e(TAG, "IScannerManagerService mService is null");
			return -1;
		}
		try {
			return mService.getPicklistMode();
		} catch (Exception e) {
			Log.e(TAG, "failed to remote call IScannerManagerService.getPicklistMode");
			e.printStackTrace();
		}
		return -1;
	}
	
    /**
     * isHandsFreeModel compares getScanMode with 1, so a mode set here is visible there once the
     * service reports it back.
     */
    @Override
    public boolean setScanMode(int mode) {
        if (mService == null) {
        	Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }
        try {
            return mService.setScanMode(mode);
        } catch (Exception e) {
        	Log.e(TAG, "failed to remote call IScannerManagerService.setScanMode");
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * The public name differs from the remote one: this forwards to
     * setSoftContinuesoftbetweenTime, and getContinueBetweenTime reads the value back through
     * getSoftContinuesoftbetweenTime.
     */
    @Override
    public boolean setContinueBetweenTime(int time) {
        if (mService == null) {
        	Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }
        try {
            return mService.setSoftContinuesoftbetweenTime(time);
        } catch (Exception e) {
        	Log.e(TAG, "failed to remote call IScannerManagerService.setContinueBetweenTime");
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Because isHandsFreeModel tests for 1, the -1 fallback here makes it report false when the
     * service is missing.
     */
    @Override
    public int getScanMode() {
        if (mService == null) {
        	Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }
        try {
            return mService.getScanMode();
        } catch (Exception e) {
        	Log.e(TAG, "failed to remote call IScannerManagerService.getScanMode");
            e.printStackTrace();
        }
        return -1;
    }
    
    
    @Override
    public int getContinueBetweenTime() {
        if (mService == null) {
        	Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }
        try {
            return mService.getSoftContinuesoftbetweenTime();
        } catch (Exception e) {
        	Log.e(TAG, "failed to remote call IScannerManagerService.getContinueBetweenTime");
            e.printStackTrace();
        }
        return -1;
    }
    

    /**
     * Same -1 fallback as the other int getters; the intensity is read from the service on each
     * call.
     */
    @Override
    public int  getLightIntensity() {
        if (mService == null) {
        	Log.e(TAG, "IScannerManagerService mService is null");
            return -1;
        }
        try {
        	Log.e(TAG, "mService.getLightIntensity:"+mService.getLightIntensity());
            return mService.getLightIntensity();
        } catch (Exception e) {
        	Log.e(TAG, "failed to remote call IScannerManagerService.getLightIntensity");
            e.printStackTrace();
        }
 
        return -1;
    }
    
    /**
     * Holds the service's result in a local so it can be logged before it is returned; false also
     * covers a missing service or a failed call.
     */
    @Override
    public boolean setLightIntensity(int mValues) {
        if (mService == null) {
        	Log.e(TAG, "IScannerManagerService mService is null");
            return false;
        }
        try {
        	boolean r = mService.setLightIntensity(mValues);
        	Log.e("scannerActivity", "result:"+r);
           return r;
        } catch (Exception e) {
        	Log.e(TAG, "failed to remote call IScannerManagerService.setLightIntensity");
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Has no null check of its own, because getScanMode supplies -1 when the service is missing or
     * the call fails. Example: mode 1 gives true, mode 0 gives false, and -1 also gives false.
     */
    @Override
    public boolean isHandsFreeModel() {
        // scan mode 1 is the hands-free mode
        return getScanMode() == 1;
    }

}
