/*
 * Wraps the same profile service as ApplicationManagerEx for system configuration and peripheral
 * control: reading and writing configuration keys, MTP-only USB mode, storage mounting, the
 * camera, system broadcasts and a custom Intent-based call. It connects in the same two ways,
 * either by a reflective service-manager lookup on Android 10 and above or by an asynchronous
 * bindService that reports to an InitListener. Each public method calls checkServiceAlive,
 * forwards to the device sub-interface, and returns a fixed default when that interface is missing
 * or the remote call fails.
 */
package android.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.obrovik.usdkplus.IApplicationManager;
import com.obrovik.usdkplus.IDeviceManagerEx;
import com.obrovik.usdkplus.IProfileManagerPlus;

import java.lang.reflect.Method;

public class DeviceManagerEx {
    /**
     * Root binder; checkServiceAlive reconnects when it is null or no longer alive.
     */
    private IBinder mIBinder;
    private IProfileManagerPlus profileManagerPlus;
    private IDeviceManagerEx deviceManagerEx;
    private IApplicationManager applicationManager;

    /**
     * Saved so that both the death recipient and checkServiceAlive can rebind with the caller's
     * original callback.
     */
    private InitListener mListener;
    private Context mContext;
    /**
     * On service death it drops the profile interface and rebinds with the stored context and
     * listener; the null check stops a repeat rebind once the field is already cleared.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            if (profileManagerPlus == null) {
                LogUtil.e("profileManagerPlus is null");
                return;
            }

            profileManagerPlus.asBinder().unlinkToDeath(mDeathRecipient, 0);
            profileManagerPlus = null;
            LogUtil.d("binderDied");
            Intent mIntent = new Intent("com.obrovik.usdkplus.profileserviceplus").setPackage("com.obrovik.usdk.profile");
            bindService(mContext, mListener);
        }
    };

    /**
     * Only Android 10 and above connect here; older versions print a created exception and leave
     * all interfaces null.
     */
    public DeviceManagerEx() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getService();
            return;
        } else {
            try {
                throw new Exception("Android 9.0 and below can only be initialized using the " +
                        "DeviceManagerEx(Context context) method");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the context only; bindService must follow, since checkServiceAlive rebinds only when
     * a listener is also set.
     */
    public DeviceManagerEx(Context context) {
        this.mContext = context;
    }

    /**
     * Binding is asynchronous, so interfaces stay null until onServiceConnected runs; a null
     * context is ignored and nothing is stored.
     */
    public void bindService(Context context, InitListener listener) {
        if (context == null) {
            return;
        }
        mContext = context;
        mListener = listener;
        Intent mIntent = new Intent("com.obrovik.usdkplus.profileserviceplus").setPackage("com.obrovik.usdk.profile");
        mContext.bindService(mIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mIBinder = service;
                try {
                    LogUtil.d("bindService linkToDeath");
                    mIBinder.linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException e) {
                    LogUtil.e("Unable to linkToDeath" + e);
                }
                try {
                    if (mIBinder == null) {
                        LogUtil.e("DeviceManager USDKProfileServicePlus is null");
                        return;
                    }
                    profileManagerPlus = IProfileManagerPlus.Stub.asInterface(mIBinder);
                    if (profileManagerPlus == null) {
                        LogUtil.e("DeviceManager IProfileManagerPlus is null");
                        return;
                    }
                    //获取deviceManagerEx
                    IBinder deviceBinder = profileManagerPlus.getDeviceManagerExIBinder();
                    deviceManagerEx = IDeviceManagerEx.Stub.asInterface(deviceBinder);
                    IBinder appBinder = profileManagerPlus.getApplicationManagerIBinder();
                    applicationManager = IApplicationManager.Stub.asInterface(appBinder);
                    //绑定成功回调
                    mListener.onState(InitListener.STATUS.SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reflective lookup of the hidden ServiceManager.getService by registered name; exceptions are
     * printed and swallowed, so a partial failure leaves fields set up to that point.
     */
    private void getService() {
        try {
            Class serviceManager = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManager.getMethod("getService", String.class);
            //使用反射调用方法
            mIBinder = (IBinder) getServiceMethod.invoke(serviceManager, "USDKPlus");

            if (mIBinder != null) {
                profileManagerPlus = IProfileManagerPlus.Stub.asInterface(mIBinder);
                if (profileManagerPlus != null) {
                    //获取deviceManagerEx和applicationManager
                    IBinder deviceBinder = profileManagerPlus.getDeviceManagerExIBinder();
                    if (deviceBinder != null) {
                        deviceManagerEx = IDeviceManagerEx.Stub.asInterface(deviceBinder);
                    }
                    IBinder appBinder = profileManagerPlus.getApplicationManagerIBinder();
                    if (appBinder != null) {
                        applicationManager = IApplicationManager.Stub.asInterface(appBinder);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides reconnection by context and listener: no context gives a synchronous lookup, both
     * present give an asynchronous rebind that the current call cannot wait for, and a context
     * alone only logs.
     */
    private void checkServiceAlive() {
        if (mIBinder == null || !mIBinder.isBinderAlive()) {
            if (mContext == null) {
                LogUtil.e("checkServiceAlive mContext is null getService");
                getService();
            } else if (mListener != null) {
                LogUtil.e("checkServiceAlive bindService");
                bindService(mContext, mListener);
            } else {
                try {
                    throw new Exception("The 'bindService' method must be called first");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //************************以下是系统配置相关******************************

    public String getSystemCongfig(String key) {
        checkServiceAlive();
        if (deviceManagerEx != null) {
            try {
                return deviceManagerEx.getSystemCongfig(key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // An empty string stands for no connection or a failed call, so it cannot be told apart
        // from a key whose value really is empty.
        return "";
    }

    public void setSystemConfig(String key, String value) {
        checkServiceAlive();
        if (deviceManagerEx != null) {
            try {
                // Dropped silently when unconnected or when the remote call throws; the caller
                // gets no result either way.
                deviceManagerEx.setSystemConfig(key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

//********************以下是外设相关******************************

    public void controlUSBOnlyMtp(boolean isMtp) {
        checkServiceAlive();
        if (deviceManagerEx != null) {
            try {
                // Passes the flag straight to the service; no local state records the USB mode.
                deviceManagerEx.controlUSBOnlyMtp(isMtp);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void enableMount(boolean isMount) {
        checkServiceAlive();
        if (deviceManagerEx != null) {
            try {
                // Same forwarding pattern: the mount flag is sent only when the device interface
                // exists.
                deviceManagerEx.enableMount(isMount);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean sendSystemBroadcast(Intent intent) {
        checkServiceAlive();
        if (deviceManagerEx != null) {
            try {
                // Returns the service's result for the broadcast, or false when unconnected or on
                // a RemoteException.
                return deviceManagerEx.sendSystemBroadcast(intent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void controlCamera(boolean isOpen) {
        checkServiceAlive();
        if (deviceManagerEx != null) {
            try {
                // The open or closed flag is forwarded as is; failures are printed, not reported.
                deviceManagerEx.controlCamera(isOpen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setCustomApi(Intent intent) {
        checkServiceAlive();
        if (deviceManagerEx != null) {
            try {
                // The whole Intent is handed to the service to interpret; nothing is read from it
                // locally.
                deviceManagerEx.setCustomApi(intent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public Intent getCustomApi(String method) {
        checkServiceAlive();
        if (deviceManagerEx != null) {
            try {
                return deviceManagerEx.getCustomApi(method);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // When unconnected or failing, a fresh empty Intent is returned instead of null, so
        // callers should check its contents rather than test for null.
        return new Intent();
    }
}
