package com.veldedex.demo;

public final class R {
    private R() {}

    public static final class string {
        public static final int APPID = 0x7f100000;
        public static final int APPLOVIN_SDK_KEY = 0x7f100001;
        public static final int AdjustID = 0x7f100002;
        public static final int BANNER_AD_ID = 0x7f100003;
        public static final int DebugMode = 0x7f100005;
        public static final int INTERSITITAL_AD_ID = 0x7f10000b;
        public static final int MREC_AD_ID = 0x7f10000c;
        public static final int NATIVE_AD_ID = 0x7f10000d;
        public static final int REWARDVIDEO_AD_ID = 0x7f10000e;
        public static final int inAppSKUSJson = 0x7f100092;
        public static final int privacyDesc = 0x7f1000d6;
        public static final int version = 0x7f10015a;

        private string() {}
    }

    public static final class xml {
        public static final int network_security_config = 0x7f130003;

        private xml() {}
    }
}
