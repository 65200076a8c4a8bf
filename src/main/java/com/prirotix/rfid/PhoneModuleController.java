/*
 * Resolves the device model into an internal module name and reads the device serial number
 * through the vendor API that module uses. getPDAModule renames some Build.MODEL values and passes
 * all others through unchanged; getSN branches on that name, logs the result through DsLog and
 * returns it.
 */
package com.prirotix.rfid;

import android.annotation.SuppressLint;
import android.device.DeviceManager;
import android.os.Build;

import com.android.hdms.HDMSManager;
import com.android.hdms.device.DeviceControlManager;
import com.seuic.misc.Misc;

import java.lang.reflect.Method;

public class PhoneModuleController {

    public static String getPDAModule()
    {
        String type = Build.MODEL;
        // Each check sees the value left by the one before, and no renamed value matches a later
        // check, so at most one rename applies.
        if ("R-10".equals(type))
        {
            type = "R10";
        }

        if (type.equals("T60RT") || type.equals("ST55RT"))
        {
            type = "R15";
        }
        if (type.equals("DT50_5G"))
        {
            type = "R35";
        }
        if (type.equals("DT50"))
        {
            type = "R30";
        }

        return type;
    }

    /**
     * 获取设备序列号
     * @return 设备序列号
     */
    public static String getSN() {
        String l_model = PhoneModuleController.getPDAModule();
        String sn = "";
        // Models not listed in these branches leave sn as the empty string.
        if (l_model.equals("R10") || l_model.equals("PDA")) {
            sn = Build.SERIAL;
        } else if (l_model.equals("R15") || l_model.equals("T60RT") || l_model.equals("ST55RT")) {
            try {
                @SuppressLint("PrivateApi") Class<?> clz = Class.forName("android.os.SystemProperties");
                @SuppressLint("DiscouragedPrivateApi") Method mtd = clz.getMethod("get", String.class);
                // ro.serialno is read through reflection on the hidden
                // SystemProperties.get(String) method; invoke ignores the receiver argument for a
                // static method.
                sn = (String) mtd.invoke(clz, "ro.serialno");
            } catch (Exception e) {
                e.printStackTrace();
                // On any reflection failure the empty string is returned at once, without the log
                // line below.
                return sn;
            }
        } else if (l_model.equals("R20")) {
            sn = new Misc().getSN();
        } else if (l_model.equals("D-6500") || l_model.equals("M40") || l_model.equals("D-6400")){
            DeviceControlManager manager = (DeviceControlManager) HDMSManager.getInstance().getModuleManager(HDMSManager.MODULE_TYPE.DEVICE_CONTROL);
            sn = manager.getDeviceSN();
        } else if (l_model.equals("R35") || l_model.equals("R30")) {
            DeviceManager manager = new DeviceManager();
            sn = manager.getDeviceId();
            // An empty device ID falls back to Build.SERIAL.
            if (sn.equals("")) {
                sn = Build.SERIAL;
            }
        }
        DsLog.SetDsDataLog(" getSN " + sn);
        return sn;
    }


}
