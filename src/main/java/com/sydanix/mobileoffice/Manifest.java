/*
 * Collects custom permission names as string constants in a nested permission class, so code
 * refers to them by field rather than repeating the text.
 */
package com.sydanix.mobileoffice;

public final class Manifest {
    public static final class permission {
        /**
         * Each value is matched as a whole string, so code that uses one must keep its exact
         * spelling.
         */
        public static final String C2D_MESSAGE = "com.sydanix.mobileoffice.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.sydanix.mobileoffice.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.sydanix.mobileoffice.permission.MIPUSH_RECEIVE";
        public static final String MY_BROADCAST = "com.sydanix.mobileoffice.permissions.MY_BROADCAST";
        public static final String PROCESS_PUSH_MSG = "com.sydanix.mobileoffice.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.sydanix.mobileoffice.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.sydanix.mobileoffice.permission.PUSH_WRITE_PROVIDER";
        public static final String mobileoffice = "getui.permission.GetuiService.com.ecan.mobileoffice";
    }
}
