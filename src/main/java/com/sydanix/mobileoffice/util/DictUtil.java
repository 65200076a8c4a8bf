/*
 * Turns stored codes into Chinese display text, with 未知 for an unknown value.
 */
package com.sydanix.mobileoffice.util;

import com.sydanix.corelib.util.DateUtil;

public class DictUtil {

    // 性别说明
    public static String getSexDesc(int sex) {
        String desc = "未知";
        // Only 1 and 2 are mapped; any other code, including 0, gives 未知.
        if (sex == 1) {
            desc = "男";
        } else if (sex == 2) {
            desc = "女";
        }
        
        return desc;
    }
    
    // 生日说明
    public static String getBirthdayDesc(long birthday) {
        // Zero means no birthday; any other value goes to DateUtil with the pattern yyyy-MM-dd.
        if (birthday == 0) {
            return "未知";
        }
        
        return DateUtil.getDateStr(birthday, "yyyy-MM-dd");
    }
}
