package com.prirotix.rfid;

public final class R {
    private R() {
    }

    public static final class raw {
        private raw() {
        }

        public static int ding = 2131755009;
    }

    public static final class string {
        private string() {
        }

        public static int enter = 2131821014;
        public static int no_support = 2131821231;
        public static int out = 2131821232;
    }
}
