package com.veldedex.demo;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int APPID = 2131755008;

        public static final int APPLOVIN_SDK_KEY = 2131755009;

        public static final int AdjustID = 2131755010;

        public static final int BANNER_AD_ID = 2131755011;

        public static final int DebugMode = 2131755013;

        public static final int INTERSITITAL_AD_ID = 2131755019;

        public static final int MREC_AD_ID = 2131755020;

        public static final int NATIVE_AD_ID = 2131755021;

        public static final int REWARDVIDEO_AD_ID = 2131755022;

        public static final int inAppSKUSJson = 2131755195;

        public static final int privacyDesc = 2131755259;

        public static final int version = 2131755392;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 2131951620;
    }
}
