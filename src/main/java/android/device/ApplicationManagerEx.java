/*
 * Wraps a system-side profile service so callers can enable or disable apps, change app-op modes,
 * allow installs from unknown sources and grant runtime permissions. Binder handles come from one
 * of two paths: on Android 10 and above the no-argument constructor fetches the service directly
 * from the service manager by reflection, while the Context path needs bindService, which connects
 * asynchronously and reports through the InitListener. Both paths fill the same fields: the root
 * binder, the profile interface, and two sub-interfaces obtained from it. Every public operation
 * first calls checkServiceAlive, then forwards to a sub-interface and falls back to a default when
 * it is missing or the remote call fails.
 */
package android.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.obrovik.usdkplus.IApplicationManagerEx;
import com.obrovik.usdkplus.IDeviceManagerEx;
import com.obrovik.usdkplus.IProfileManagerPlus;

import java.lang.reflect.Method;

public class ApplicationManagerEx {
    /**
     * Root binder of the profile service; checkServiceAlive treats null or a dead binder as the
     * signal to reconnect.
     */
    private IBinder mIBinder;
    private IProfileManagerPlus profileManagerPlus;
    private IDeviceManagerEx deviceManagerEx;
    /**
     * Null until a connection succeeds; while it is null every application operation does nothing
     * or returns false.
     */
    private IApplicationManagerEx applicationManagerEx;

    /**
     * Kept so the death recipient and checkServiceAlive can rebind with the same callback; its
     * presence is what makes checkServiceAlive choose rebinding over the reflection lookup.
     */
    private InitListener mListener;
    private Context mContext;
    /**
     * Linked to the root binder in onServiceConnected; when the service process dies it clears the
     * profile interface and starts a new bind with the saved context and listener. It returns
     * early when the profile interface is already null, so a second notice after the field was
     * cleared does not start another bind.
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
     * Below Android 10 no lookup is attempted; the exception is created only to be printed, so the
     * object is still built, with every interface null.
     */
    public ApplicationManagerEx() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getService();
            return;
        } else {
            try {
                throw new Exception("Android 9.0 and below can only be initialized using the " +
                        "ApplicationManagerEx(Context context) method");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only stores the context; nothing connects until bindService also supplies a listener, and
     * before that checkServiceAlive can only log, because a context without a listener matches
     * neither reconnect path.
     */
    public ApplicationManagerEx(Context context) {
        this.mContext = context;
    }

    /**
     * Starts an asynchronous bind with auto-create and returns before any interface is set, so
     * operations called before the listener reports SUCCESS fall back to their defaults. A null
     * context returns without storing anything. Each call replaces the stored context and listener
     * and registers a new connection object.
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
                    // A failed link is only logged; setup continues, but a later death is then
                    // noticed only when checkServiceAlive finds the binder dead.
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
                    IBinder appBinder = profileManagerPlus.getApplicationManagerExIBinder();
                    applicationManagerEx = IApplicationManagerEx.Stub.asInterface(appBinder);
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
     * Synchronous path: ServiceManager.getService is hidden from the public SDK, so it is reached
     * by reflection with the service's registered name. Any failure is printed and swallowed;
     * fields assigned before it stay set and the rest keep their previous values.
     */
    private void getService() {
        try {
            Class serviceManager = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManager.getMethod("getService", String.class);
            //使用反射调用方法
            mIBinder = (IBinder) getServiceMethod.invoke(serviceManager, "USDKPlus");

            // A null lookup leaves the interfaces untouched, and each sub-binder is converted only
            // when non-null, so one missing sub-service does not block the other.
            if (mIBinder != null) {
                profileManagerPlus = IProfileManagerPlus.Stub.asInterface(mIBinder);
                if (profileManagerPlus != null) {
                    //获取deviceManagerEx和applicationManagerEx
                    IBinder deviceBinder = profileManagerPlus.getDeviceManagerExIBinder();
                    if (deviceBinder != null) {
                        deviceManagerEx = IDeviceManagerEx.Stub.asInterface(deviceBinder);
                    }
                    IBinder appBinder = profileManagerPlus.getApplicationManagerExIBinder();
                    if (appBinder != null) {
                        applicationManagerEx = IApplicationManagerEx.Stub.asInterface(appBinder);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the root binder is alive. Otherwise: no context leads to the synchronous
     * getService; a context plus listener leads to a rebind, which is asynchronous, so the current
     * call still sees the old interfaces and may return its default; a context without a listener
     * only logs.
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

    /**
     * 设置某个应用的启用或者禁用
     */
    public void setApplicationEnabledSetting(String pkg, boolean enable) {
        checkServiceAlive();
        // Null here means no connection yet or a rebind still pending; the request is then dropped
        // without any signal to the caller, as it is on a RemoteException.
        if (applicationManagerEx != null) {
            try {
                applicationManagerEx.setApplicationEnabledSetting(pkg, enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置某个应用集合的启用或者禁用
     */
    public void setApplicationsEnabledSetting(String[] pkgs, boolean enable) {
        checkServiceAlive();
        if (applicationManagerEx != null) {
            try {
                // The whole array goes to the service in one remote call instead of one call per
                // package.
                applicationManagerEx.setApplicationsEnabledSetting(pkgs, enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取是否禁用了某个应用
     */
    public boolean getApplicationEnabledSetting(String pkg) {
        checkServiceAlive();
        if (applicationManagerEx != null) {
            try {
                return applicationManagerEx.getApplicationEnabledSetting(pkg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // False is returned for the remote answer and also when unconnected or on failure, so
        // callers cannot tell these cases apart.
        return false;
    }

    public boolean setMode(String pkg, int appopCode, boolean newState) {
        checkServiceAlive();
        if (applicationManagerEx != null) {
            try {
                // Passes the app-op code and new state through unchanged and returns the service's
                // own result.
                return applicationManagerEx.setMode(pkg, appopCode, newState);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 允许安装第三方应用
     */
    public void allowInstallFromUnknown(boolean allow) {
        checkServiceAlive();
        if (applicationManagerEx != null) {
            try {
                applicationManagerEx.allowInstallFromUnknown(allow);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启用所有禁用的应用
     */
    public void enableAllDisabledApps() {
        checkServiceAlive();
        if (applicationManagerEx != null) {
            try {
                applicationManagerEx.enableAllDisabledApps();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean grantRuntimePermission(String pkg, String permission) {
        checkServiceAlive();
        // Unlike the other operations this uses the device sub-interface, so it works whenever
        // that sub-binder was obtained, even if the application one was not.
        if (deviceManagerEx != null) {
            try {
                return deviceManagerEx.grantRuntimePermission(pkg, permission);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
