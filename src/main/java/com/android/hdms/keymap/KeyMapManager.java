/*
 * Keeps a table of key remappings behind a content provider at Constant.KEYMAP_CONTENT_URI, where
 * each row ties a keycode to a mapped keycode, activity and broadcast strings with extras, and a
 * type. Inserts, deletes and lookups all go through the ContentResolver, and lookups turn rows
 * into KeyEntry objects. Whether interception is on is held in the system property
 * persist.sys.map.enable, which is read and written through the DeviceControlManager module.
 * Private helpers turn JSON strings into Intents: an explicit or package launch intent for an
 * activity, or an action intent for a broadcast, each with optional string extras.
 */
package com.android.hdms.keymap;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.android.hdms.HDMSManager;
import com.android.hdms.device.DeviceControlManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyMapManager {
    private static final String TAG = "KeyMapManager";

    private Context mContext;
    private ArrayList<KeyEntry> mKeyList = new ArrayList<>();
    private ContentResolver mResolver;
    private static boolean DEBUG = true;
    private static boolean isInterception = false;

    private DeviceControlManager mDeviceControlManager;
    /**
     * The DeviceControlManager comes from the HDMSManager singleton and may be null. The two
     * interception methods check for that before every use, so a missing module only makes them
     * report false or -1.
     */
    public KeyMapManager(Context context) {
        mContext = context;
        mResolver = mContext.getContentResolver();

        mDeviceControlManager = (DeviceControlManager)HDMSManager.getInstance().getModuleManager(HDMSManager.MODULE_TYPE.DEVICE_CONTROL);
    }

    public void LogV(String info) {
        if (DEBUG) {
            Log.v(TAG, info);
        }
    }

    /**
     * Runs the full getKeyEntry query and only checks whether it returned an entry. A query error
     * therefore also reads as false.
     */
    public boolean hasKeyEntry(int keyCode) {
        boolean ret = false;
        KeyEntry entry = getKeyEntry(keyCode);
        if (entry != null) {
            ret = true;
        }
        return ret;
    }

    /* delete keyentry */
    public void delKeyEntry(int keyCode) {
        try {
            // Deletes every row whose keycode column equals the given code, so duplicate rows for
            // one key all go. Provider errors are printed and swallowed, and nothing reports how
            // many rows were removed.
            mResolver.delete(Constant.KEYMAP_CONTENT_URI,
                    "keycode=?", new String[]{String.valueOf(keyCode)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isInterception() {
        if (mDeviceControlManager != null) {
            // The property defaults to "false" when unset. Only the exact string "true" counts as
            // enabled, so "TRUE" or "1" read as disabled.
            String result =  mDeviceControlManager.getSystemProperty("persist.sys.map.enable", "false");
            return "true".equals(result);
        } else {
            return false;
        }
    }

    /**
     * Despite the name, passing true writes "true" and so enables interception, and false disables
     * it. Returns 0 when the property was written and -1 when no DeviceControlManager is
     * available.
     */
    public int disableInterception(boolean set) {
        isInterception = set;
        if (mDeviceControlManager != null) {
            mDeviceControlManager.setSystemProperty("persist.sys.map.enable", set?"true":"false");
            return 0;
        } else {
            return -1;
        }
    }

    public KeyEntry getKeyEntry(int keyCode) {
        KeyEntry keyEntry = null;
        Cursor cursor = null;
        try {
            // Columns are read below by position (0 to 8), so their order must match
            // Constant.allProProjection: keycode, map_keycode, activity, ac_extra, broadcast_down,
            // bc_extra_down, broadcast_up, bc_extra_up, type.
            cursor = mContext.getContentResolver().query(
                Constant.KEYMAP_CONTENT_URI, Constant.allProProjection,
                "keycode=?", new String[]{String.valueOf(keyCode)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Every matching row overwrites keyEntry, so with duplicate rows for one keycode
                // the last row the cursor returns wins. With no match, or when the query fails,
                // null is returned.
                do {
                    keyEntry = new KeyEntry();
                    keyEntry.KEYCODE =
                        cursor.getInt(0);
                    keyEntry.MAP_KEYCODE =
                        cursor.getInt(1);
                    keyEntry.ACTIVITY =
                        cursor.getString(2);
                    keyEntry.AC_EXTRA =
                        cursor.getString(3);
                    keyEntry.BROADCAST_DOWN =
                        cursor.getString(4);
                    keyEntry.BC_EXTRA_DOWN =
                        cursor.getString(5);
                    keyEntry.BROADCAST_UP =
                        cursor.getString(6);
                    keyEntry.BC_EXTRA_UP =
                        cursor.getString(7);
                    keyEntry.TYPE =
                        cursor.getInt(8);
                    Log.d("KeyMap","keycode = "+keyEntry.toString());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keyEntry;
    }

    public void clearKeyEntry() {
        try {
            // Removes all rows with _id greater than 0, which clears the table as long as ids
            // start at 1.
            mContext.getContentResolver().delete(
                Constant.KEYMAP_CONTENT_URI, "_id > ?", new String[]{String.valueOf(0)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same mKeyList instance is cleared and refilled on each call and then returned. A list a
     * caller got earlier is therefore emptied and replaced by the next call. On a query error it
     * holds whatever rows were read before the failure.
     */
    public List<KeyEntry> getKeyList() {
        mKeyList.clear();
        Cursor cursor = null;

        try {
            // A null projection returns all columns, so values are looked up by column name rather
            // than by position as getKeyEntry does.
            cursor = mContext.getContentResolver().query(Constant.KEYMAP_CONTENT_URI, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return mKeyList;
            }

            do {
                KeyEntry keyEntry = new KeyEntry();
                keyEntry.KEYCODE =
                    cursor.getInt(cursor.getColumnIndex("keycode"));
                keyEntry.MAP_KEYCODE =
                    cursor.getInt(cursor.getColumnIndex("map_keycode"));
                keyEntry.ACTIVITY =
                    cursor.getString(cursor.getColumnIndex("activity"));
                keyEntry.AC_EXTRA =
                    cursor.getString(cursor.getColumnIndex("ac_extra"));
                keyEntry.BROADCAST_DOWN =
                    cursor.getString(cursor.getColumnIndex("broadcast_down"));
                keyEntry.BC_EXTRA_DOWN =
                    cursor.getString(cursor.getColumnIndex("bc_extra_down"));
                keyEntry.BROADCAST_UP =
                    cursor.getString(cursor.getColumnIndex("broadcast_up"));
                keyEntry.BC_EXTRA_UP =
                    cursor.getString(cursor.getColumnIndex("bc_extra_up"));
                keyEntry.TYPE =
                    cursor.getInt(cursor.getColumnIndex("type"));
                Log.d("KeyMap","keycode = "+keyEntry.toString());
                mKeyList.add(keyEntry);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mKeyList;
    }

    /**
     * Returns -1 when KEYCODE is 0 and -2 when TYPE is not 1, 2 or 4, and in those cases nothing
     * is written. Otherwise it returns 0 after the insert attempt. For example, TYPE 3 gives -2
     * and TYPE 4 with KEYCODE 131 is inserted.
     */
    public int mapKeyEntry(KeyEntry keyEntry) {
        try {
            if (keyEntry.KEYCODE == 0)
                return -1;
            if (keyEntry.TYPE != 1 &&
                keyEntry.TYPE != 4 &&
                keyEntry.TYPE != 2)
                return -2;
            ContentValues values = new ContentValues();
            values.put("keycode", keyEntry.KEYCODE);
            values.put("map_keycode", keyEntry.MAP_KEYCODE);
            values.put("activity", keyEntry.ACTIVITY);
            values.put("ac_extra", keyEntry.AC_EXTRA);
            values.put("broadcast_down", keyEntry.BROADCAST_DOWN);
            values.put("bc_extra_down", keyEntry.BC_EXTRA_DOWN);
            values.put("broadcast_up", keyEntry.BROADCAST_UP);
            values.put("bc_extra_up", keyEntry.BC_EXTRA_UP);
            values.put("type", keyEntry.TYPE);
            mContext.getContentResolver().insert(Constant.KEYMAP_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private Intent getBroadcast(String input, String bc_type) {
        Intent intent = null;
        // Only "broadcast_down" or "broadcast_up" is accepted as bc_type, and any other value
        // returns null before the input is parsed.
        if (!"broadcast_down".equals(bc_type) &&
            !"broadcast_up".equals(bc_type)) {
            LogV("undefined broadcast type:"+bc_type);
            return null;
        }
        JSONObject jsonObject = getJSONObjectFromString(input);
        if  (jsonObject != null) {
            try {
                // The nested object named by bc_type must exist. If it does not, the outer catch
                // logs the error and intent is still null.
                JSONObject jsonObjectBroadcast = jsonObject.getJSONObject(bc_type);
                String action = jsonObjectBroadcast.getString("broadcast_down");
                LogV("broadcast type:"+bc_type +",broadcast action:"+action);
                // An empty action string yields no intent. JSONObject.getString throws rather than
                // returning null for a missing key, so that case lands in the outer catch.
                if (action != null && !action.isEmpty()) {
                    intent = new Intent(action);
                } else {
                    LogV("broadcast action:"+action+" 's=null");
                    return null;
                }
                // Extras are optional. A missing extras object only logs a warning, and the intent
                // is still returned without extras.
                try {
                    JSONObject jsonObjectExtras = jsonObjectBroadcast.getJSONObject("bc_extra_down");
                    Bundle bundle = getExtrasFromJSON(jsonObjectExtras);
                    printBundle(bundle, "broadcast-"+bc_type);
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "JSONException!!!");
                }
            } catch (JSONException e) {
                Log.w(TAG, "JSONException!!!");
            }
        }
        return intent;
    }

    private Intent getLauncherActivity(String str) {
        Intent intent = null;
        JSONObject jsonObject = getJSONObjectFromString(str);
        if  (jsonObject != null) {
            try {
                // The "action" value is first tried as "<class> <package>". If it has no usable
                // space it is treated as a package name and the PackageManager's launch intent is
                // used, which can be null when that package has no launcher activity.
                String activity = jsonObject.getString("action");
                ComponentName componentName = getComponentNameFromString(activity);
                if (componentName != null) {
                    intent = new Intent();
                    intent.setComponent(componentName);
                    // The explicit intent gets FLAG_ACTIVITY_NEW_TASK because it may be started
                    // from a non-activity Context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent = mContext.getPackageManager().getLaunchIntentForPackage(activity);
                }

                if (intent == null) {
                    LogV("activity action:"+activity+" 's=null");
                    return null;
                }
                try {
                    JSONObject jsonObjectExtras = jsonObject.getJSONObject("extras");
                    Bundle bundle = getExtrasFromJSON(jsonObjectExtras);
                    printBundle(bundle, "activity");
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "JSONException!!!");
                }
            } catch (JSONException e) {
                Log.w(TAG, "JSONException!!!");
            }
        }
        return intent;
    }

    private JSONObject getJSONObjectFromString(String input) {
        JSONObject jsonObject = null;
        // Null, empty or malformed input all give null, so callers need only one null check.
        if  (input != null && !input.isEmpty()) {
            try {
                jsonObject = new JSONObject(input);
            } catch (JSONException e) {
                Log.w(TAG, "JSONException!!!");
            }
        }
        return jsonObject;
    }

    private void printBundle(Bundle bundle, String tag) {
        if (DEBUG) {
            for (String key: bundle.keySet()) {
                Log.v(TAG, tag+"-Extra Key="+key+", value="+bundle.getString(key));
            }
        }
    }

    private Bundle getExtrasFromJSON(JSONObject jsonObject) {
        Bundle bundle = null;
        if (jsonObject != null) {
            try {
                bundle = new Bundle();
                // Every value is stored with Bundle.putString, so each JSON value is cast to
                // String. If any key fails with a JSONException, the whole bundle is dropped and
                // null is returned.
                for(Iterator<String> keys = jsonObject.keys(); keys.hasNext();){
                    String key = keys.next();
                    bundle.putString(key, (String)jsonObject.get(key));
                }
            } catch (JSONException e) {
                Log.w(TAG, "JSONException!!!");
                bundle = null;
            }
        }
        return bundle;
    }
    // Parses "<class> <package>"; a class starting with '.' is relative to the package.
    private ComponentName getComponentNameFromString(String componentName) {
        ComponentName temp = null;
        if (componentName == null)
            return temp;
        // The first space splits class from package. For example ".Main com.example.app" gives
        // package "com.example.app" and class "com.example.app.Main". A string with no space, or
        // with the space as its last character, gives null.
        int p = componentName.indexOf(' ');
        if (p >= 0 && (p+1) < componentName.length()) {
            String cls = componentName.substring(0, p);
            String pkg = componentName.substring(p+1);
            if (cls.length() > 0 && cls.charAt(0) == '.') {
                cls = pkg + cls;
            }
            temp = new ComponentName(pkg, cls);
        }
        return temp;
    }
}
