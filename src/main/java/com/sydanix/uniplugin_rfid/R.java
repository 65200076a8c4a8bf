package com.sydanix.uniplugin_rfid;

public final class R {


    private R() {}

    public static final class drawable {

        public static int icon = 2131165463;

        public static int push = 2131165555;

        public static int splash = 2131165576;

        private drawable() {}
    }

    public static final class string {

        public static int additional_data = 2131820574;

        public static int connect_failed = 2131820710;

        public static int connect_success = 2131820711;

        public static int err_status_msg1 = 2131821015;

        public static int err_status_msg10 = 2131821016;

        public static int err_status_msg11 = 2131821017;

        public static int err_status_msg12 = 2131821018;

        public static int err_status_msg2 = 2131821019;

        public static int err_status_msg3 = 2131821020;

        public static int err_status_msg4 = 2131821021;

        public static int err_status_msg5 = 2131821022;

        public static int err_status_msg6 = 2131821023;

        public static int err_status_msg7 = 2131821024;

        public static int err_status_msg8 = 2131821025;

        public static int err_status_msg9 = 2131821026;

        public static int module_disconnect = 2131821161;

        public static int no_module = 2131821230;

        public static int refresh_successful = 2131821240;

        public static int rfid_module = 2131821241;

        public static int scan_save_pic = 2131821242;

        public static int search = 2131821243;

        public static int setting_failed = 2131821248;

        public static int string73 = 2131821253;

        public static int tag_unit = 2131821255;

        public static int temperature = 2131821256;

        private string() {}
    }
}
