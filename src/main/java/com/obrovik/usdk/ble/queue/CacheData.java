/*
 * Process-wide cache from int keys to strings, held in one static ConcurrentHashMap shared by all
 * callers. Every method catches exceptions and prints them instead of throwing.
 */
package com.obrovik.usdk.ble.queue;

import android.util.Log;

import com.obrovik.usdk.ble.utils.LogHelper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CacheData {
    public static ConcurrentMap<Integer, String> mapCache = new ConcurrentHashMap<>();

    public static void remove(int key) {
        Log.e("CacheData"," remove "+key );
        if (mapCache.containsKey(key))
            try {
                mapCache.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static void add(int key, String data) {
        LogHelper.info("CacheData  "+" add " + key + "   " + data);
        try {
            // ConcurrentHashMap rejects null, so a null data value throws NullPointerException
            // here; it is caught, and nothing is stored.
            mapCache.put(key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isContains(int key) {
        boolean isContains = false;
        try {
            isContains = mapCache.containsKey(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isContains;
    }

    public static String getContent(int key) {
        String mapValue = "";
        try {
            // The empty default is overwritten by the map's result, so an absent key yields null,
            // not "".
            mapValue = mapCache.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapValue;
    }

    public static void clearMap() {
        try {
            mapCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static long lastTime = 0l;

}
