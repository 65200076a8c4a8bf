/*
 * Supplies the fixed path mobile_office.apk at the root of external storage for the app upgrade
 * package; no file is created here.
 */
package com.sydanix.mobileoffice.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileManager {

    private static final String DIR_APK = "apk";

    // 创建App升级文件
    public static File createAppFile(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "mobile_office.apk");
    }

}
