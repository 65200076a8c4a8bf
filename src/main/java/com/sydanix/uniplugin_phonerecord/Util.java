/*
 * Helpers for an Android app: a network connectivity check, a one-button notice dialog, and
 * extraction of a phone number from free text.
 */
package com.sydanix.uniplugin_phonerecord;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {


    /**    * 判断网络是否可用    */
    public static boolean netWorkAvaiable(Context context) {
        // Returns true only when an active network exists and reports both isConnected and the
        // CONNECTED state; any exception thrown here gives false.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }


    /**    * 提示    * @param context    * @param showStr    */
    public static void tipDialog(Context context, String showStr) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        // Cancelable, so the back key also closes the dialog; the button only dismisses it.
        b.setCancelable(true);
        b.setTitle("提示");
        b.setMessage(showStr);
        b.setPositiveButton("确定", (dialog, id) -> dialog.dismiss());
        b.create().show();
    }

    //提取手机号非手机号
    public static String getPhoneNumberByStr(String phoneStr) {
        // Matches an optional leading 0, then a 1, a digit from 3 to 9 and nine more digits, which
        // is 11 or 12 digits in all. find takes the first hit anywhere, so "tel 13812345678"
        // yields "13812345678".
        String phoneRegex = "0?1[3-9][0-9]{9}";
        Pattern p = Pattern.compile(phoneRegex);
        Matcher m = p.matcher(phoneStr);

        // Stays empty when neither pattern matches, so callers get "" rather than null.
        String phoneNumber = "";
        if (m.find()) {
            phoneNumber = m.group();
        } else {
            // This is tried only when no mobile number matched. The undashed forms need 11 or 12
            // digits in a row.
            phoneRegex = "\\d{3}-\\d{8}|\\d{4}-\\d{7,8}|\\d{4}\\d{7,8}|\\d{3}\\d{8}";
            p = Pattern.compile(phoneRegex);
            m = p.matcher(phoneStr);
            if (m.find()) {
                phoneNumber = m.group();
            }
        }
        // Dashes are stripped, so "010-12345678" fails the first pattern, matches \d{3}-\d{8} and
        // returns "01012345678".
        return phoneNumber.replaceAll("-", "");
    }
}
