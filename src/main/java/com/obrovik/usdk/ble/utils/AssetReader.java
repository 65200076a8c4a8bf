/*
 * Reads an asset file into a byte array in one read call, with the buffer sized from available().
 * It returns an empty array if the stream is already at its end and null after an IOException. The
 * stream is closed in finally on every path.
 */
package com.obrovik.usdk.ble.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    public static byte[] readBinFileFromAssets(Context mContext, String fileName) {
        InputStream ais = null;
        try {
            ais = mContext.getAssets().open(fileName);
            byte[] buffer = new byte[ais.available()];
            if (ais.read(buffer) == -1) {
                return new byte[]{};
            }
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (ais != null)
                    ais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
