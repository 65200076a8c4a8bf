/*
 * Groups key-name strings as static fields, read through the class without an instance.
 */
package com.obrovik.usdk.util;

public class SPKey {
    public static String KEY_BAND = "BAND";
    public static String KEY_CNTY = "CNTY";
    public static String KEY_MAX_POWER = "MAX_POWER";

    public static String KEY_ADDRESS = "address";
}
