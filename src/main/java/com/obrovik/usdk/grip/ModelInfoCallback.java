/*
 * Callback interface that receives a type code, a version string and a BLE version number.
 */
package com.obrovik.usdk.grip;

public interface ModelInfoCallback {

    void  info(int type, String ver, int bleVer ) ;
}
