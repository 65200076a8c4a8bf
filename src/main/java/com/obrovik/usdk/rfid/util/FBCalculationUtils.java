/*
 * Holds lookup data and parsing helpers for reader region settings. getfb turns a numeric index
 * into a new FBInfo holding an index range and, for most indices, a lower and upper frequency
 * bound, picked from a fixed if-else chain. initHashMap fills one static code-to-country-name map
 * that GetFrequencyBand returns, so initHashMap has to run first or callers see an empty map.
 * readLine pulls a region's name, enum and power limit out of multi-line text into a RegionInfo,
 * and formatDouble2 rounds a double half-up to two decimal places.
 */
package com.obrovik.usdk.rfid.util;

import android.text.TextUtils;

import com.obrovik.usdk.bean.FBInfo;
import com.obrovik.usdk.bean.RegionInfo;
import com.obrovik.usdk.util.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.HashMap;

public class FBCalculationUtils {
    private static final String TAG = FBCalculationUtils.class.getSimpleName();
    /**
     * Shared by all callers and never replaced: initHashMap clears and refills this instance and
     * GetFrequencyBand hands out the same object, so a change made through either is seen
     * everywhere.
     */
    private static HashMap<String, String> hashMap = new HashMap<>();

    /**
     * Every branch sets minfre and maxfre, but branches 5, 7, 10, 11, 13, 14, 15, 20 and any num
     * outside 0 to 35 (negatives included) leave minFreq and maxFreq at whatever a new FBInfo
     * holds; -1 in both index fields marks a num with no table entry, e.g. getfb(40) and getfb(7)
     * both give -1 and -1.
     */
    public static FBInfo getfb(int num) {
        FBInfo fbinfo = new FBInfo();
        if (num == 0) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 60;
            fbinfo.minFreq = 840;
            fbinfo.maxFreq = 960;
        } else if (num == 1) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 19;
            fbinfo.minFreq = 920.125;
            fbinfo.maxFreq = 924.875;
        } else if (num == 2) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 49;
            fbinfo.minFreq = 902.75;
            fbinfo.maxFreq = 927.25;
        } else if (num == 3) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 31;
            fbinfo.minFreq = 917.1;
            // Stored as written; formatDouble2 would turn this into 923.3, since its exact binary
            // value rounds half-up at two places to 923.30.
            fbinfo.maxFreq = 923.3000000000001;
        } else if (num == 4) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 14;
            fbinfo.minFreq = 865.1;
            fbinfo.maxFreq = 867.9;
        } else if (num == 5) {
            fbinfo.minfre = 0;
            // The index range is the single index 0 while minFreq and maxFreq are left unset,
            // unlike num 28, which also has one index but sets both bounds.
            fbinfo.maxfre = 0;
        } else if (num == 6) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 6;
            fbinfo.minFreq = 868.0;
            fbinfo.maxFreq = 868.6;
        } else if (num == 7) {
            fbinfo.minfre = -1;
            fbinfo.maxfre = -1;
        } else if (num == 8) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 19;
            fbinfo.minFreq = 840.125;
            fbinfo.maxFreq = 844.875;
        } else if (num == 9) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 3;
            fbinfo.minFreq = 865.7;
            fbinfo.maxFreq = 867.5;
        } else if (num == 10) {
            fbinfo.minfre = -1;
            fbinfo.maxfre = -1;
        } else if (num == 11) {
            fbinfo.minfre = -1;
            fbinfo.maxfre = -1;
        } else if (num == 12) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 52;
            fbinfo.minFreq = 902;
            fbinfo.maxFreq = 928;
        } else if (num == 13) {
            fbinfo.minfre = -1;
            fbinfo.maxfre = -1;
        } else if (num == 14) {
            fbinfo.minfre = -1;
            fbinfo.maxfre = -1;
        } else if (num == 15) {
            fbinfo.minfre = -1;
            fbinfo.maxfre = -1;
        } else if (num == 16) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 9;
            // Branches 16, 22, 23 and 24 set identical values, so getfb returns equal FBInfo
            // contents for all four.
            fbinfo.minFreq = 920.25;
            fbinfo.maxFreq = 924.75;
        } else if (num == 17) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 13;
            fbinfo.minFreq = 920.75;
            fbinfo.maxFreq = 927.25;
        } else if (num == 18) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 2;
            fbinfo.minFreq = 916.3;
            fbinfo.maxFreq = 918.6999999999999;
        } else if (num == 19) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 7;
            fbinfo.minFreq = 919.25;
            fbinfo.maxFreq = 922.75;
        } else if (num == 20) {
            fbinfo.minfre = -1;
            fbinfo.maxfre = -1;
        } else if (num == 21) {
            fbinfo.minfre = 0;
            // Same frequency bounds as num 2 but indices 0 to 34 instead of 0 to 49, so the bounds
            // alone don't tell which num produced an FBInfo.
            fbinfo.maxfre = 34;
            fbinfo.minFreq = 902.75;
            fbinfo.maxFreq = 927.25;
        } else if (num == 22) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 9;
            fbinfo.minFreq = 920.25;
            fbinfo.maxFreq = 924.75;
        } else if (num == 23) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 9;
            fbinfo.minFreq = 920.25;
            fbinfo.maxFreq = 924.75;
        } else if (num == 24) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 9;
            fbinfo.minFreq = 920.25;
            fbinfo.maxFreq = 924.75;
        } else if (num == 25) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 3;
            fbinfo.minFreq = 865.1;
            fbinfo.maxFreq = 866.9;
        } else if (num == 26) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 22;
            fbinfo.minFreq = 916.25;
            fbinfo.maxFreq = 927.25;
        } else if (num == 27) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 7;
            fbinfo.minFreq = 918.75;
            fbinfo.maxFreq = 922.25;

        } else if (num == 28) {
            fbinfo.minfre = 0;
            // One index whose lower and upper bound are both 916.25.
            fbinfo.maxfre = 0;
            fbinfo.minFreq = 916.25;
            fbinfo.maxFreq = 916.25;
        } else if (num == 29) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 3;
            fbinfo.minFreq = 917.25;
            fbinfo.maxFreq = 921.25;

        } else if (num == 30) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 9;
            fbinfo.minFreq = 922.25;
            fbinfo.maxFreq = 926.75;
        } else if (num == 31) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 3;
            fbinfo.minFreq = 916.8;
            fbinfo.maxFreq = 920.4;
        } else if (num == 32) {
            fbinfo.minfre = 0;
            // Identical to num 26, so those two nums give equal FBInfo contents.
            fbinfo.maxfre = 22;
            fbinfo.minFreq = 916.25;
            fbinfo.maxFreq = 927.25;
        } else if (num == 33) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 3;
            fbinfo.minFreq = 916.2;
            fbinfo.maxFreq = 919.8000000000001;
        } else if (num == 34) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 16;
            fbinfo.minFreq = 915.6;
            fbinfo.maxFreq = 918.8000000000001;
        } else if (num == 35) {
            fbinfo.minfre = 0;
            fbinfo.maxfre = 3;
            fbinfo.minFreq = 918.25;
            fbinfo.maxFreq = 919.75;
        } else {
            // Covers every num above 35 and every negative num.
            fbinfo.minfre = -1;
            fbinfo.maxfre = -1;
        }
        return fbinfo;
    }

    public static void initHashMap() {
        // Clearing first means repeated calls rebuild the same contents and drop any entries a
        // caller added through GetFrequencyBand.
        hashMap.clear();
        hashMap.put("ALB", "Albania");
        hashMap.put("ARG", "Argentina");
        hashMap.put("ARM", "Armenia");
        hashMap.put("AUT", "Austria");
        hashMap.put("AZE", "Azerbaijan");

        hashMap.put("BLR", "Belarus");
        hashMap.put("BEL", "Belgium");
        hashMap.put("BIH", "Bosnia and Herzegovina");
        hashMap.put("BRA", "Brazil");
        hashMap.put("BUL", "Bulgaria");

        hashMap.put("CAN", "Canada");
        hashMap.put("CHI", "Chile");
        hashMap.put("CHN", "China");
        hashMap.put("COL", "Colombia");
        hashMap.put("CRC", "Costa Rica");

        hashMap.put("CRO", "Croatia");
        hashMap.put("CYP", "Cyprus");
        hashMap.put("CZE", "Czech Republic");
        hashMap.put("DEN", "Denmark");
        hashMap.put("DOM", "Dominican Republic");

        hashMap.put("EST", "Estonia");
        hashMap.put("FIN", "Finland");

        hashMap.put("FRA", "France");
        hashMap.put("GER", "Germany");
        hashMap.put("GRE", "Greece");

        hashMap.put("HUN", "Hungary");
        hashMap.put("ISL", "Iceland");
        hashMap.put("IRI", "Iran, Islamic Rep.");
        hashMap.put("ITA", "Italy");

        hashMap.put("KOR", "Korea, Rep.");
        hashMap.put("LIE", "Liechtenstein");
        hashMap.put("LTU", "Lithuania");
        hashMap.put("LUX", "Luxembourg");
        hashMap.put("MKD", "Macedonia, FYR");

        hashMap.put("MLT", "Malta");
        hashMap.put("MEX", "Mexico");
        hashMap.put("MDA", "Moldova");

        hashMap.put("NED", "Netherlands");
        hashMap.put("NZL", "New Zealand");
        hashMap.put("NGR", "Nigeria");
        hashMap.put("NOR", "Norway");

        // CHN is already present with the same value, so this put leaves the map unchanged.
        hashMap.put("CHN", "China");
        hashMap.put("PAN", "Panama");
        hashMap.put("PER", "Peru");
        hashMap.put("POL", "Poland");
        hashMap.put("POR", "Portugal");
        hashMap.put("ROM", "Romania");
        hashMap.put("RUS", "Russian Federation");

        hashMap.put("KSA", "Saudi Arabia");

        // Replaced by the later USA put, so after initHashMap the USA key maps to United States,
        // not America.
        hashMap.put("USA", "America");

        hashMap.put("SVK", "Slovak Republic");
        hashMap.put("SLO", "Slovenia");
        hashMap.put("RSA", "South Africa");
        hashMap.put("ESP", "Spain");
        hashMap.put("SWE", "Sweden");
        hashMap.put("SUI", "Switzerland");

        hashMap.put("HKG", "Hong Kong");
        hashMap.put("THA", "Thailand");
        hashMap.put("TUN", "Tunisia");
        hashMap.put("TUR", "Turkey");

        hashMap.put("UAE", "United Arab Emirates");
        hashMap.put("GBR", "United Kingdom");
        hashMap.put("USA", "United States");
        hashMap.put("URU", "Uruguay");
        hashMap.put("VEN", "Venezuela, RB");

        hashMap.put("UKR", "Ukraine");
        hashMap.put("MAS", "Malaysia");
        hashMap.put("SIN", "Singapore");
        hashMap.put("AUS", "Australia");
        hashMap.put("IND", "India");
        hashMap.put("VIE", "Vietnam");
        hashMap.put("ISR", "Israel");
        hashMap.put("INA", "Indonesia");
        hashMap.put("JPN", "Japan");
        hashMap.put("PHI", "Philippines");
    }

    public static HashMap<String, String> GetFrequencyBand() {
        // Returns the static map itself, not a copy, so it is empty until initHashMap runs and a
        // caller's edits persist until the next initHashMap call clears them.
        return hashMap;
    }

    /**
     * 解析区域信息文本
     */
    public static RegionInfo readLine(String regionInfoString) {
        // -1 and null mean not found; because -1 is the sentinel, a parsed region_enum or
        // max_power_dbm of -1 counts as missing and makes the result null.
        int max_power_dbm = -1;
        int region_enum = -1;
        String name = null;
        RegionInfo regionInfo = null;
        // The string is encoded to UTF-8 bytes and read back line by line as UTF-8; a null
        // argument throws here, before the try, so that exception reaches the caller.
        BufferedReader bf = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(regionInfoString.getBytes(Charset.forName("utf8"))), Charset.forName("utf8")));
        try {
            String line = null;
            // Keys are tested in the order name, region_enum, max_power_dbm, so a line containing
            // more than one key is only read as the first.
            while ((line = bf.readLine()) != null) {
                if (line.trim().equals("")) {
                    // 空字符串
                } else if (line.contains(".name")) {
                    // Strips every space, double quote, equals sign and comma plus the key, so '
                    // .name = "Test Zone",' becomes 'TestZone' and spaces inside the name are lost
                    // as well.
                    name = line.replaceAll(" ", "").replace(".name", "").replaceAll("\"", "").replace("=", "").replace(",", "");

                } else if (line.contains(".region_enum")) {
                    // E.g. '.region_enum = 3,' gives 3; a non-integer value throws
                    // NumberFormatException, which ends the loop through the catch below.
                    region_enum = Integer.parseInt(line.replaceAll(" ", "").replace(".region_enum", "").replace("=", "").replace(",", ""));
                } else if (line.contains(".max_power_dbm")) {
                    max_power_dbm = Integer.parseInt(line.replaceAll(" ", "").replace(".max_power_dbm", "").replace("=", "").replace(",", ""));
                    // Reading stops at the first max_power_dbm line, so a name or region_enum that
                    // appears after it is never seen and the method returns null.
                    break;
                }
            }
        } catch (Exception e) {
            // The loop exits only at end of input, by exception, or right after max_power_dbm is
            // assigned, so any exception leaves max_power_dbm at -1 and the result null.
            e.printStackTrace();
            LogUtils.v(TAG, "readLine():   Exception == " + e.getMessage());
        }
        // TextUtils.isEmpty rejects both null and an empty name, e.g. '.name = "",' strips to an
        // empty string and fails here.
        if (!TextUtils.isEmpty(name) && region_enum != -1 && max_power_dbm != -1) {
            regionInfo = new RegionInfo();
            regionInfo.name = name;
            regionInfo.region_enum = region_enum;
            regionInfo.max_power_dbm = max_power_dbm;
        }
        // Null whenever any of the three values was missing, unparsable or -1.
        return regionInfo;
    }


    /**
     * 保留两位小数（四舍五入）
     */
    public static double formatDouble2(double d) {
        // 四舍五入
        BigDecimal bg = new BigDecimal(d);
        // new BigDecimal(d) uses the exact binary value, so half-up applies to that:
        // 923.3000000000001 gives 923.3, but 1.005, stored slightly under 1.005, gives 1.0 rather
        // than 1.01.
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
