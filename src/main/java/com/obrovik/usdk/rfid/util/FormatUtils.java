/*
 * Turns an ErrorCode value into a user-facing message read from the app's string resources, with
 * its own resource for each code in the switch and one shared message for anything else. Values
 * not in the switch, such as ERROR_FU_12 (-12) or the 1000 that ErrorCode.getECode returns when
 * parsing fails, get the unknown-code message.
 */
package com.obrovik.usdk.rfid.util;

import android.content.Context;

import com.obrovik.usdk.R;

public class FormatUtils {


    /**
     * 0x00	success
     * 0x01	inventory error
     * 0x05	access password is incorrect
     * 0x09	transaction overflow
     * 0x0A	OUT OF MEMORY OVERRUN while reading
     * 0x0B	MEMORY LOCKED ERROR
     * 0x0C	transponder has 0x00 as password
     * 0x0D	NON - SPECIFIC ERROR IN THE REQUESTED TAG
     * 0x0E	UNABLE TO DECODE TAG RESPONSE
     */
    public static String getErrorString(Context context, int ecode) {

        // Each case returns at once, so there is no fall-through; the labels compile only because
        // the ErrorCode fields are int constants with distinct values.
        switch (ecode) {
            case ErrorCode.SUCCESS:
                return context.getResources().getString(R.string.error_code_0);
            case ErrorCode.ERROR_1:
                return context.getResources().getString(R.string.error_code_1);
            case ErrorCode.ERROR_5:
                return context.getResources().getString(R.string.error_code_5);
            case ErrorCode.ERROR_9:
                return context.getResources().getString(R.string.error_code_9);
            case ErrorCode.ERROR_10:
                return context.getResources().getString(R.string.error_code_10);
            case ErrorCode.ERROR_11:
                return context.getResources().getString(R.string.error_code_11);
            case ErrorCode.ERROR_12:
                return context.getResources().getString(R.string.error_code_12);
            case ErrorCode.ERROR_13:
                return context.getResources().getString(R.string.error_code_13);
            case ErrorCode.ERROR_14:
                return context.getResources().getString(R.string.error_code_14);
            case ErrorCode.ERROR_16:
                return context.getResources().getString(R.string.error_code_16);
            case ErrorCode.ERROR_17:
                return context.getResources().getString(R.string.error_code_17);
            case ErrorCode.ERROR_18:
                return context.getResources().getString(R.string.error_code_18);
            case ErrorCode.ERROR_19:
                return context.getResources().getString(R.string.error_code_19);
            case ErrorCode.ERROR_20:
                return context.getResources().getString(R.string.error_code_20);
            case ErrorCode.ERROR_48:
                return context.getResources().getString(R.string.error_code_48);
            case ErrorCode.ERROR_248:
                return context.getResources().getString(R.string.error_code_248);
            case ErrorCode.ERROR_249:
                return context.getResources().getString(R.string.error_code_249);
            case ErrorCode.ERROR_250:
                return context.getResources().getString(R.string.error_code_250);
            case ErrorCode.ERROR_251:
                return context.getResources().getString(R.string.error_code_251);
            case ErrorCode.ERROR_252:
                return context.getResources().getString(R.string.error_code_252);
            case ErrorCode.ERROR_253:
                return context.getResources().getString(R.string.error_code_253);
            case ErrorCode.ERROR_254:
                return context.getResources().getString(R.string.error_code_254);
            case ErrorCode.ERROR_255:
                return context.getResources().getString(R.string.error_code_255);
            // Reached for negative codes and for gaps in the list such as 0x02 to 0x04, 0x06 to
            // 0x08, 0x0F, 0x15 to 0x2F and 0x31 to 0xF7; every path calls context.getResources(),
            // so a null context throws whatever the code.
            default:
                return context.getResources().getString(R.string.error_code_unknown);
        }
    }

}
