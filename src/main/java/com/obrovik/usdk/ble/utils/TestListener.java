/*
 * Callback that receives one string result through resultTest.
 */
package com.obrovik.usdk.ble.utils;

public interface TestListener {
      void resultTest(String s);
}
