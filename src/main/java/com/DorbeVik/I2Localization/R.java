package com.DorbeVik.I2Localization;

public final class R {

    public static final class string {

        public static final int t = 0x7f050000;
    }
}
